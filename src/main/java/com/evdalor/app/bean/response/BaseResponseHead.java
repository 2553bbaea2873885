/*
 * Holds a response's numeric code and message. setResponseStatus fills both from a ResponseResult
 * so they match that status, but setCode and setMsg can later overwrite either one on its own.
 */
package com.evdalor.app.bean.response;

import com.evdalor.app.bean.enumberation.ResponseResult;

public class BaseResponseHead {
    private Integer code;
    private String msg;

    public ResponseResult getResponseStatus() {
        return responseStatus;
    }

    /**
     * The status must not be null, because its code and message are read straight away; the
     * one-argument constructor passes its argument here too.
     */
    public void setResponseStatus(ResponseResult responseStatus) {
        this.responseStatus = responseStatus;
        this.code = responseStatus.getCode();
        this.msg = responseStatus.getMsg();
    }

    private ResponseResult responseStatus;

    public BaseResponseHead(ResponseResult responseStatus) {
        setResponseStatus(responseStatus);
    }

    public BaseResponseHead() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        // A null code is stored as -100 rather than null.
        this.code = code == null ? -100 : code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
