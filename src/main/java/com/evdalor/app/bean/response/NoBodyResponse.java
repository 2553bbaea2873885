/*
 * A response with no fields beyond those it inherits from BaseResponse.
 */
package com.evdalor.app.bean.response;

public class NoBodyResponse extends BaseResponse{

    public NoBodyResponse() {
    }
}
