/*
 * Response wrapping a list of DataLogValue entries that starts empty, so an unfilled response
 * still carries a list.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.common.DataLogValue;
import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryStationLogResponse extends BaseResponse {

/**
 * The explicit no-argument constructor does no work beyond the field initializer.
 */
public QueryStationLogResponse() {
    }


    //基本响应信息由BaseResponse类提供
    private List<DataLogValue> logList = new ArrayList<>();

    public List<DataLogValue> getLogList() {
        return logList;
    }

    public void setLogList(List<DataLogValue> logList) {
        this.logList = logList;
    }
}
