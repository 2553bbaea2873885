/*
 * Returns a list of MeasurePointBean entries on top of the BaseResponse fields.
 */
package com.evdalor.app.bean.response.powerstation;

import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.powerstation.pojo.MeasurePointBean;

import java.util.ArrayList;
import java.util.List;

public class QueryInterverMeasurePointResponse extends BaseResponse {

    /**
     * Starts empty, so a reply without points can be iterated, though setPointList can still
     * replace it with null.
     */
    private List<MeasurePointBean> pointList = new ArrayList<>();

    public List<MeasurePointBean> getPointList() {
        return pointList;
    }

    public void setPointList(List<MeasurePointBean> pointList) {
        this.pointList = pointList;
    }
}
