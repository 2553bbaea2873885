/*
 * Returns a list of InverterBean entries alongside the BaseResponse fields.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.powerstation.pojo.InverterBean;

import java.util.ArrayList;
import java.util.List;

public class QueryInverterByStationIdResponse extends BaseResponse {

    /**
     * Starts as an empty list, so callers get no inverters rather than null unless the setter
     * stores null.
     */
    private List<InverterBean> inverterList = new ArrayList<>();

    public List<InverterBean> getInverterList() {
        return inverterList;
    }

    public void setInverterList(List<InverterBean> inverterList) {
        this.inverterList = inverterList;
    }
}
