/*
 * Holds one WorkOrderListBean; with no setter, data stays null unless it is set through
 * reflection, such as by a JSON mapper.
 */
package com.evdalor.app.bean.response.workorder;

import com.evdalor.app.bean.response.BaseResponse;

public class QueryToDoWoResponse extends BaseResponse {

    private WorkOrderListBean data;

    public WorkOrderListBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "QueryToDoWoResponse{" +
                "data=" + data +
                '}';
    }
}
