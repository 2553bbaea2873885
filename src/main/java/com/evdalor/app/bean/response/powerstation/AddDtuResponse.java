/*
 * Returns the id given to a newly added DTU alongside the BaseResponse fields; the id is boxed and
 * stays null until set.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

public class AddDtuResponse extends BaseResponse {

    private Integer dtuId;

    public Integer getDtuId() {
        return dtuId;
    }

    public void setDtuId(Integer dtuId) {
        this.dtuId = dtuId;
    }

}
