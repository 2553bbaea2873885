/*
 * Response pairing an average price, kept as text, with a list of PriceAndCostBean rows that
 * starts empty.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.energy.pojo.PriceAndCostBean;

import java.util.ArrayList;
import java.util.List;

public class QueryPeriodPriceCostResponse extends BaseResponse {

    //基本响应信息由BaseResponse类提供
    private String averagePrice;

    /**
     * Rows stay in the order they are added. PriceAndCostBean is Comparable, so a caller can sort
     * the list before setting it.
     */
    private List<PriceAndCostBean> infoList = new ArrayList<>();

    public String getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public List<PriceAndCostBean> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<PriceAndCostBean> infoList) {
        this.infoList = infoList;
    }
}
