/*
 * Plain holder for one user's id, name and phone number; being Serializable, it can be put in an
 * Intent extra or a Bundle.
 */
package com.evdalor.app.bean.common;

import java.io.Serializable;

/**
 * One user account as the user lists show it.
 */
public class UserInfo implements Serializable {

    private String id;
    //用户名称
    private String name;
    //手机号
    private String tel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
