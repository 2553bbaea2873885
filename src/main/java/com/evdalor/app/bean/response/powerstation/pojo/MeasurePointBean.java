package com.evdalor.app.bean.response.powerstation.pojo;

/**
 * One measure point of an inverter. No member is read by the app.
 */
public class MeasurePointBean {
}
