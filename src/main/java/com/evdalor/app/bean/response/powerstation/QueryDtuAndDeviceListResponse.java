/*
 * Returns DTU and device rows as a flat list of SetupTableBean entries alongside the BaseResponse
 * fields.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.powerstation.pojo.SetupTableBean;

import java.util.ArrayList;
import java.util.List;

public class QueryDtuAndDeviceListResponse extends BaseResponse {

    /**
     * Starts empty rather than null, for replies with no rows.
     */
    private List<SetupTableBean> nodeList = new ArrayList<>();

    public List<SetupTableBean> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<SetupTableBean> nodeList) {
        this.nodeList = nodeList;
    }
}
