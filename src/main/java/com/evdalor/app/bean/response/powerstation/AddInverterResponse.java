/*
 * Returns the id given to a newly added inverter with the BaseResponse fields; the id is boxed, so
 * it is null until set.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

public class AddInverterResponse extends BaseResponse {

    private Integer inverterId;

    public Integer getInverterId() {
        return inverterId;
    }

    public void setInverterId(Integer inverterId) {
        this.inverterId = inverterId;
    }
}
