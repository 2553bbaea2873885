package com.evdalor.app.bean.response.review_bean;

import com.evdalor.app.bean.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Station counts by run status, in the order total, normal, comm-error, standby, error, unknown.
 */
public class QueryStationStatusResponse extends BaseResponse {

    /**
     * Position carries the meaning: 0 is the total, 1 normal, up to 5 unknown. A shorter list
     * throws on get(5), so check size first.
     */
    private List<StatusBean> listData = new ArrayList<>();

    public List<StatusBean> getListData() {
        return listData;
    }

    public void setListData(List<StatusBean> listData) {
        this.listData = listData;
    }

    public static class StatusBean {
        //电站数量
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
