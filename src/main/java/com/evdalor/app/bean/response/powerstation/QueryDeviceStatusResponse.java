/*
 * Carries device counts for a status summary, as a total plus counts by condition, on top of the
 * BaseResponse fields. Every counter is a primitive int, so any count the sender leaves out reads
 * as 0. Nothing here checks that the parts add up to the total.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;

public class QueryDeviceStatusResponse extends BaseResponse {

    /**
     * This class does not fix whether the other counts overlap, such as a running device also
     * being counted as normal.
     */
    private int deviceTotalCount;   // 设备总数数目

    private int normalCount;        // 正常设备数目

    private int commnutionErrCount; // 通讯故障设备数目

    private int runningCount;       // 设备运行数目

    private int errCount;           // 设备故障数目

    public int getDeviceTotalCount() {
        return deviceTotalCount;
    }

    public void setDeviceTotalCount(int deviceTotalCount) {
        this.deviceTotalCount = deviceTotalCount;
    }

    public int getNormalCount() {
        return normalCount;
    }

    public void setNormalCount(int normalCount) {
        this.normalCount = normalCount;
    }

    public int getCommnutionErrCount() {
        return commnutionErrCount;
    }

    public void setCommnutionErrCount(int commnutionErrCount) {
        this.commnutionErrCount = commnutionErrCount;
    }

    public int getRunningCount() {
        return runningCount;
    }

    public void setRunningCount(int runningCount) {
        this.runningCount = runningCount;
    }

    public int getErrCount() {
        return errCount;
    }

    public void setErrCount(int errCount) {
        this.errCount = errCount;
    }
}
