/*
 * Response that adds a list of operation reports to the BaseResponse fields. The list starts
 * empty, and the setter replaces it wholesale and also accepts null.
 */
package com.evdalor.app.bean.response.report;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.report.pojo.OperationReportBean;

import java.util.ArrayList;
import java.util.List;

public class QueryPushReportListResponse extends BaseResponse {
    private List<OperationReportBean> beanList = new ArrayList<>();

    public List<OperationReportBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<OperationReportBean> beanList) {
        this.beanList = beanList;
    }
}
