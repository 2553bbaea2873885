/*
 * Response wrapping a list of PeriodPricePlan entries. The list starts empty so callers can add to
 * it at once, but setPlanList may replace it with any list, null included.
 */
package com.evdalor.app.bean.response.base;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.base.pojo.PeriodPricePlan;

import java.util.ArrayList;
import java.util.List;

public class QueryPeriodPricePlanResponse extends BaseResponse {
    private List<PeriodPricePlan> planList = new ArrayList<>();

    public List<PeriodPricePlan> getPlanList() {
        return planList;
    }

    public void setPlanList(List<PeriodPricePlan> planList) {
        this.planList = planList;
    }
}
