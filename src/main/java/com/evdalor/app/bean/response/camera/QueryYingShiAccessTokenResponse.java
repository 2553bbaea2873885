package com.evdalor.app.bean.response.camera;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * Access token of the camera cloud and the time it expires.
 */
public class QueryYingShiAccessTokenResponse extends BaseResponse {

    private String accessToken;
    //过期时间
    private Long expiredTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * This is a boxed Long, so it is null when absent. Unboxing it for an expiry comparison would
     * then throw, so check it first.
     */
    public Long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(Long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
