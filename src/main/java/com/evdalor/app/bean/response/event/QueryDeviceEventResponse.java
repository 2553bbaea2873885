/*
 * Holds one page of device events on top of the paging fields inherited from BasePagination.
 */
package com.evdalor.app.bean.response.event;

import com.evdalor.app.bean.response.BasePagination;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;

import java.util.ArrayList;
import java.util.List;

public class QueryDeviceEventResponse extends BasePagination {

    /**
     * Starts as an empty list, so a fresh response reads as having no events, though setEventList
     * can still store null.
     */
    private List<DeviceEventBean> eventList = new ArrayList<>();


    public List<DeviceEventBean> getEventList() {
        return eventList;
    }

    public void setEventList(List<DeviceEventBean> eventList) {
        this.eventList = eventList;
    }
}
