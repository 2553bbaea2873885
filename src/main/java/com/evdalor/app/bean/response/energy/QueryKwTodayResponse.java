/*
 * Response carrying the current power reading, a capacity and today's list of TimeValue points.
 * currentKW and kwCapacity are primitives, so an unset value reads as 0, while the list starts
 * empty.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.common.TimeValue;
import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryKwTodayResponse extends BaseResponse {

    public float getCurrentKW() {
        return currentKW;
    }

    public void setCurrentKW(float currentKW) {
        this.currentKW = currentKW;
    }

    private float currentKW;
    private int kwCapacity;
    private List<TimeValue> todayKwList = new ArrayList<>();

    public int getKwCapacity() {
        return kwCapacity;
    }

    public void setKwCapacity(int kwCapacity) {
        this.kwCapacity = kwCapacity;
    }

    public List<TimeValue> getTodayKwList() {
        return todayKwList;
    }

    public void setTodayKwList(List<TimeValue> todayKwList) {
        this.todayKwList = todayKwList;
    }
}
