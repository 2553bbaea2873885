/*
 * Carries one user's account data beside the head: phone number, nickname, e-mail and login name,
 * all strings that stay null when the server omits them.
 */
package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * Account data of one user, at the top level of the response.
 */
public class GetUserInfoResponse extends BaseResponse {

    private String tel;
    //昵称
    private String userName;
    private String email;
    private String loginName;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginName() {
        return loginName;
    }
}
