/*
 * Plain data holder for the extras of a push: eleven text fields, each with a getter and a setter
 * and no checks or conversion. A field that is never set stays null, and any value, empty or not,
 * is kept exactly as given. Nothing here interprets messageType or decides which other fields
 * apply to it.
 */
package com.evdalor.app.receiver;

/**
 * The extras JSON of a push. Every field is text; messageType tells event, report and work-order
 * pushes apart.
 */
public class JpushExtraBean {

    //消息类型
    private String messageType;
    /**
     * Kept separate from title, and neither one falls back to the other when it is missing.
     */
    private String messageTitle;
    private String title;
    /**
     * Kept as text as received; no date parsing or format check happens here.
     */
    private String time;
    /**
     * Stored as text, so an id with leading zeros or letters keeps its exact form.
     */
    private String id;
    private String description;
    private String stationName;
    private String deviceName;
    private String executor;
    /**
     * Kept as text as received; no set of allowed states is enforced here.
     */
    private String workOrderState;
    private String url;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public String getWorkOrderState() {
        return workOrderState;
    }

    public void setWorkOrderState(String workOrderState) {
        this.workOrderState = workOrderState;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
