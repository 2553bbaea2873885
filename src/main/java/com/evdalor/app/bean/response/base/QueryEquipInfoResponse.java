package com.evdalor.app.bean.response.base;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.base.pojo.SolarPanelIntervalTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand or model list of querySolarPanelIntervalTypeList.do; the list starts empty.
 */
public class QueryEquipInfoResponse extends BaseResponse {

    /**
     * The list starts empty, so an absent list reads as no entries. setTypeList stores its
     * argument as given, null included.
     */
    private List<Info> typeList = new ArrayList<>();

    public List<Info> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<Info> typeList) {
        this.typeList = typeList;
    }

    /**
     * Same fields as SolarPanelIntervalTypeBean: id and name.
     */
    public static class Info extends SolarPanelIntervalTypeBean {
    }
}
