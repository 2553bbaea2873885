/*
 * Wraps a list of station entries for a fault-station reply. The list starts empty rather than
 * null, unless the setter replaces it.
 */
package com.evdalor.app.bean.response.powerstation.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:故障电站返回对象
 */
public class ErrorPowerStation {

    private List<MapStationInfo> powstalist = new ArrayList<>();

    public List<MapStationInfo> getPowstalist() {
        return powstalist;
    }

    public void setPowstalist(List<MapStationInfo> powstalist) {
        this.powstalist = powstalist;
    }
}
