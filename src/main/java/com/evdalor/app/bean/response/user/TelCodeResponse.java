package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * The verification code sent by SMS or e-mail. This code is a top-level field, apart from
 * head.code.
 */
public class TelCodeResponse extends BaseResponse {

    //验证码
    private int code;

    /**
     * Zero when the key is absent. An int drops leading zeros, so compare codes as numbers.
     */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
