/*
 * Returns map station entries as MapStationInfo objects under the same powstalist field name that
 * MapDataResponse uses for MapDataBean.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.powerstation.pojo.MapStationInfo;

import java.util.ArrayList;
import java.util.List;

public class QueryMapStationInfoResponse extends BaseResponse {

    /**
     * Empty by default, and null only if setPowstalist is given null.
     */
    private List<MapStationInfo> powstalist = new ArrayList<>();

    public List<MapStationInfo> getPowstalist() {
        return powstalist;
    }

    public void setPowstalist(List<MapStationInfo> powstalist) {
        this.powstalist = powstalist;
    }
}
