package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * Whether a mobile number already belongs to a user.
 */
public class CheckMobileRegisteredResponse extends BaseResponse {

    /**
     * This is a primitive, so a response without the key reads as false, meaning not registered.
     */
    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
