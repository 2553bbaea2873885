package com.evdalor.app.bean.response.base.pojo;

/**
 * One plan of period electricity prices. No member is read by the app.
 */
public class PeriodPricePlan {
}
