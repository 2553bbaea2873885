package com.evdalor.app.bean.response.powerstation.pojo;

/**
 * One DTU or device row of a station's setup. No member is read by the app.
 */
public class SetupTableBean {
}
