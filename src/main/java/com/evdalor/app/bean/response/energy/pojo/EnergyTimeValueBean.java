package com.evdalor.app.bean.response.energy.pojo;

/**
 * A time and energy value of the history curve. No member is read by the app.
 */
public class EnergyTimeValueBean {
}
