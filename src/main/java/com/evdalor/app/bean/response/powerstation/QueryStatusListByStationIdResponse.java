/*
 * Returns a list of NodeStatusBean entries alongside the BaseResponse fields.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.powerstation.pojo.NodeStatusBean;

import java.util.ArrayList;
import java.util.List;

public class QueryStatusListByStationIdResponse extends BaseResponse {

    /**
     * Starts empty, so callers can iterate without a null check unless setStatus stores null.
     */
    private List<NodeStatusBean> status = new ArrayList<NodeStatusBean>();

    public List<NodeStatusBean> getStatus() {
        return status;
    }

    public void setStatus(List<NodeStatusBean> status) {
        this.status = status;
    }
}
