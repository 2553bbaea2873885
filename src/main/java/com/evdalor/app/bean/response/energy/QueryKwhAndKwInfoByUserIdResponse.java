/*
 * Response bean with aggregate figures: current power, installed capacity, today's and total kWh,
 * and counts of stations and of active stations. Every field is a primitive, so a field that is
 * never set reads as 0, and a 0 in the output cannot be told apart from a real zero.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.response.BaseResponse;

public class QueryKwhAndKwInfoByUserIdResponse extends BaseResponse {
    //基本响应信息由BaseResponse类提供

    private float currentKw;

    private int   installedCapacity;

    private float todayKwh;

    private float totalKwh;

    private int   stationCount;

    /**
     * No code here ties activeStationCount to stationCount, so any bound between the two must be
     * kept by whoever fills this bean.
     */
    private int   activeStationCount;

    public float getCurrentKw() {
        return currentKw;
    }

    public void setCurrentKw(float currentKw) {
        this.currentKw = currentKw;
    }

    public int getInstalledCapacity() {
        return installedCapacity;
    }

    public void setInstalledCapacity(int installedCapacity) {
        this.installedCapacity = installedCapacity;
    }

    public float getTodayKwh() {
        return todayKwh;
    }

    public void setTodayKwh(float todayKwh) {
        this.todayKwh = todayKwh;
    }

    public float getTotalKwh() {
        return totalKwh;
    }

    public void setTotalKwh(float totalKwh) {
        this.totalKwh = totalKwh;
    }

    public int getStationCount() {
        return stationCount;
    }

    public void setStationCount(int stationCount) {
        this.stationCount = stationCount;
    }

    public int getActiveStationCount() {
        return activeStationCount;
    }

    public void setActiveStationCount(int activeStationCount) {
        this.activeStationCount = activeStationCount;
    }
}
