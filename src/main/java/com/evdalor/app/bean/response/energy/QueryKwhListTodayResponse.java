/*
 * Response wrapping today's list of TimeValue points. The list starts empty and can be swapped
 * out, or set to null, through setKwhList.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.common.TimeValue;
import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryKwhListTodayResponse extends BaseResponse {
    private List<TimeValue> kwhList = new ArrayList<>();

    public List<TimeValue> getKwhList() {
        return kwhList;
    }

    public void setKwhList(List<TimeValue> kwhList) {
        this.kwhList = kwhList;
    }
}
