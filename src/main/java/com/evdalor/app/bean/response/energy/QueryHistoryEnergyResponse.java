/*
 * Response wrapping a list of EnergyTimeValueBean entries. The list starts empty, and setEnergys
 * may replace it with any list, including null.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.energy.pojo.EnergyTimeValueBean;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryEnergyResponse extends BaseResponse {

    private List<EnergyTimeValueBean>   energys   = new ArrayList<>();

    public List<EnergyTimeValueBean> getEnergys() {
        return energys;
    }

    public void setEnergys(List<EnergyTimeValueBean> energys) {
        this.energys = energys;
    }
}
