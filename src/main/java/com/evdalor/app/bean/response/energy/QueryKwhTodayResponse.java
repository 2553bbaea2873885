/*
 * Response carrying today's and total kWh plus co2 and tree values. today, total and co2 are boxed
 * Floats that stay null until set, while tree is text.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.response.BaseResponse;

public class QueryKwhTodayResponse extends BaseResponse {

    //基本响应信息由BaseResponse类提供
    private Float today;

    public Float getToday() {
        return today;
    }

    public void setToday(Float today) {
        this.today = today;
    }

    public Float getTotal() {
        return total;
    }

    public void setTotal(Float total) {
        this.total = total;
    }

    public Float getCo2() {
        return co2;
    }

    public void setCo2(Float co2) {
        this.co2 = co2;
    }

    private Float total;

    private Float co2;

    private String tree;

    public String getTree() {
        return tree;
    }

    public void setTree(String tree) {
        this.tree = tree;
    }
}
