package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * Login result: the user id and the permission codes of the user.
 */
public class UserLoginResponse extends BaseResponse {

    private String userId;
    //权限列表
    private Set<String> permissionList = new HashSet<>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The set starts empty, so contains works before any login data. Being a Set, it drops
     * duplicate codes and keeps no order.
     */
    public Set<String> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(Set<String> permissionList) {
        this.permissionList = permissionList;
    }
}
