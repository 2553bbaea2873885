package com.evdalor.app.bean.response.report.pojo;

import java.util.Date;

/**
 * One month or year operation report of a station. A higher id is a newer report; data is itself a
 * JSON text holding the report summary.
 */
public class OperationReportBean {

    /**
     * A higher id is a newer report, so sorting by id descending lists the newest first.
     */
    private int id;
    /**
     * 电站名称
     */
    private String stationName;
    /**
     * 报表时间
     */
    private Date reportTime;
    /**
     * "month" 或 "year"
     */
    private String reportType;
    private String url;
    /**
     * data is JSON text, not an object. Parse it again to read the summary, and expect null when
     * the key is absent.
     */
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public Date getReportTime() {
        return reportTime;
    }

    public void setReportTime(Date reportTime) {
        this.reportTime = reportTime;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
