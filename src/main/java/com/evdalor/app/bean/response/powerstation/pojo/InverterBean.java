/*
 * Carries one inverter's name and numeric ids as a plain mutable record, with no checks. Every
 * field is a wrapper or a String, so any field that is never set reads as null.
 */
package com.evdalor.app.bean.response.powerstation.pojo;

public class InverterBean {
    private String name;
    private Integer inverterId;
    private Integer deviceTypeId;
    private Integer channelId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getInverterId() {
        return inverterId;
    }

    public void setInverterId(Integer inverterId) {
        this.inverterId = inverterId;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }
}
