/*
 * Returns one page of power stations: the station list plus the paging fields inherited from
 * BasePagination.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BasePagination;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;

import java.util.ArrayList;
import java.util.List;

public class QueryPowerStationResponse extends BasePagination {

    /**
     * Starts empty, so a page with no stations still returns a list that can be used.
     */
    private List<PowerStationBean> powerStations = new ArrayList<>();

    public List<PowerStationBean> getPowerStations() {
        return powerStations;
    }

    public void setPowerStations(List<PowerStationBean> powerStations) {
        this.powerStations = powerStations;
    }
}
