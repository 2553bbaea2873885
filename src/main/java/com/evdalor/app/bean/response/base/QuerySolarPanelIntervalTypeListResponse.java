/*
 * Response wrapping a list of SolarPanelIntervalTypeBean entries.
 */
package com.evdalor.app.bean.response.base;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.base.pojo.SolarPanelIntervalTypeBean;

import java.util.ArrayList;
import java.util.List;

public class QuerySolarPanelIntervalTypeListResponse extends BaseResponse {

    /**
     * Starts as an empty list so a response that is never filled still carries a list rather than
     * null; setTypeList can replace it with null.
     */
    private List<SolarPanelIntervalTypeBean> typeList = new ArrayList<>();

    public List<SolarPanelIntervalTypeBean> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<SolarPanelIntervalTypeBean> typeList) {
        this.typeList = typeList;
    }
}
