package com.evdalor.app.bean.common;

/**
 * One row of a station ranking. No member is read by the app.
 */
public class StationOrderBean {
}
