/*
 * Holds one device event of a power station as a plain mutable record. Callers fill it through
 * setters and read it back through getters, and nothing checks or derives a value in between. Each
 * field is a wrapper type, a String or a Date, so any field that is never set reads back as null.
 * toString lists every field on one line.
 */
package com.evdalor.app.bean.response.powerstation.pojo;

import java.util.Date;

/**
 * Description:电站事件实体
 */
public class DeviceEventBean {
    /**
     * Integer rather than int, so a missing event number stays null instead of reading as 0.
     */
    private Integer eventId;         //事件流水号
    private Integer stationId;        //所属电站号
    private Integer nodeType;         //设备类型
    private Integer nodeId;           //设备号
    private String stationAddr;       //所属电站地址
    private String stationName;       //所属电站名
    private String nodeName;          //设备名
    /**
     * Kept as a mutable java.util.Date, and the setter stores the caller's reference, so changing
     * that Date object afterwards also changes this event.
     */
    private Date dateTime;       //事件产生时间
    /**
     * state, eventType and eventClass are raw codes that nothing here maps to a meaning, so any
     * Integer is accepted, including null.
     */
    private Integer state;            //事件状态
    private Integer eventType;        //事件类型
    private Integer eventClass;       //事件类别
    private String eventDescription;  //事件描述
    private String confirmUserName;   //确认人

    public String getConfirmUserName() {
        return confirmUserName;
    }

    public void setConfirmUserName(String confirmUserName) {
        this.confirmUserName = confirmUserName;
    }

    public Integer getStationId() {
        return stationId;
    }

    public void setStationId(Integer stationId) {
        this.stationId = stationId;
    }

    public String getStationAddr() {
        return stationAddr;
    }

    public void setStationAddr(String stationAddr) {
        this.stationAddr = stationAddr;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public void setNodeType(Integer nodeType) {
        this.nodeType = nodeType;
    }

    public Integer getNodeId() {
        return nodeId;
    }

    public void setNodeId(Integer nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * No copy is taken here, so the bean and the caller share the same Date instance.
     */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public Integer getEventClass() {
        return eventClass;
    }

    public void setEventClass(Integer eventClass) {
        this.eventClass = eventClass;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers and the Date are not. A null node
        // name prints as nodeName='null', while a null id prints as eventId=null, and the Date
        // appears in its default toString form.
        return "DeviceEventBean{" +
                "eventId=" + eventId +
                ", stationId=" + stationId +
                ", nodeType=" + nodeType +
                ", nodeId=" + nodeId +
                ", stationAddr='" + stationAddr + '\'' +
                ", stationName='" + stationName + '\'' +
                ", nodeName='" + nodeName + '\'' +
                ", dateTime=" + dateTime +
                ", state=" + state +
                ", eventType=" + eventType +
                ", eventClass=" + eventClass +
                ", eventDescription='" + eventDescription + '\'' +
                ", confirmUserName='" + confirmUserName + '\'' +
                '}';
    }
}
