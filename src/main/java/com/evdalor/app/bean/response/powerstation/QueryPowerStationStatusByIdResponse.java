/*
 * Returns a station's run status and its last update time, on top of the BaseResponse fields.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.Date;

public class QueryPowerStationStatusByIdResponse extends BaseResponse {

    /**
     * Boxed, so a missing status reads as null rather than as a status code.
     */
    private Integer runStatus;

    /**
     * A Date, unlike the String update time in MapDataBean, so its text form depends on how it is
     * serialized.
     */
    private Date updateTime;

    public Integer getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(Integer runStatus) {
        this.runStatus = runStatus;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
