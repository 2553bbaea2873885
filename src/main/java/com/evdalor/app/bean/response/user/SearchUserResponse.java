package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.common.UserInfo;
import com.evdalor.app.bean.response.BaseResponse;

/**
 * The user found by tel or name; data stays null when none is found.
 */
public class SearchUserResponse extends BaseResponse {

    private UserData data;

    /**
     * Null when no user matched. Check it before reading id, name or tel.
     */
    public UserData getData() {
        return data;
    }

    public void setData(UserData data) {
        this.data = data;
    }

    /**
     * Same fields as UserInfo: id, name and tel.
     */
    public static class UserData extends UserInfo {
    }
}
