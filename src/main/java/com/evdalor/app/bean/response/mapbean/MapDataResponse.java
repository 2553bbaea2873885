/*
 * Wraps a list of map station entries, as MapDataBean objects, in the BaseResponse envelope.
 */
package com.evdalor.app.bean.response.mapbean;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class MapDataResponse extends BaseResponse {

    /**
     * Starts empty, so a reply with no stations still has a list to iterate.
     */
    private List<MapDataBean> powstalist = new ArrayList<>();

    public List<MapDataBean> getPowstalist() {
        return powstalist;
    }

    public void setPowstalist(List<MapDataBean> powstalist) {
        this.powstalist = powstalist;
    }
}
