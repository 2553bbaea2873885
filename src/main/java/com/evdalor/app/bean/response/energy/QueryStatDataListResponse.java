/*
 * Response wrapping a list of StationOrderBean entries. The list starts empty, and setDataList may
 * replace it with any list, null included.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.common.StationOrderBean;
import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryStatDataListResponse extends BaseResponse {

    private List<StationOrderBean> dataList = new ArrayList<>();

    public List<StationOrderBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<StationOrderBean> dataList) {
        this.dataList = dataList;
    }
}
