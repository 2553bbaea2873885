package com.evdalor.app.bean.response.powerstation.pojo;

/**
 * One station on the map. No member is read by the app.
 */
public class MapStationInfo {
}
