/*
 * Three device class identifiers; name() returns them exactly as written, in lowercase.
 */
package com.evdalor.app.bean.enumberation;

public enum  DeviceClassId {

    inverter,
    inverter_ammeter,
    power_ammeter;
}
