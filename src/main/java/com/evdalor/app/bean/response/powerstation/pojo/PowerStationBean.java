/*
 * Holds a power station's profile, live output and weather for a response, as a mutable record
 * filled through setters. Five setters (current power, status, today's energy, total energy and
 * efficiency) turn a null argument into zero, so once set these read back non-null. Before any set
 * call they are still null. Coordinates, air quality index and the top flag are primitives and
 * start at 0.0, 0 and false.
 */
package com.evdalor.app.bean.response.powerstation.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable holds because every field is a String, a wrapper, a Date or a primitive, and Java
 * can serialize all of these.
 */
public class PowerStationBean implements Serializable {


    /**
     * 天气图片URL
     */
    private String weatherPictureUrl;
    /**
     * 温度
     */
    private String temperature;
    /**
     * 电站ID
     */
    private Integer id;
    /**
     * 电站名称
     */
    private String name;
    /**
     * 电站主名称
     */
    private String ownerName;
    /**
     * 装机容量
     */
    private Integer installCapacity;
    /**
     * 安装日期
     */
    private Date installDate;
    /**
     * 光伏板类型
     */
    private String solarPanelType;
    /**
     * 逆变器类型
     */
    private String inverterType;
    /**
     * 当前功率,单位Kw
     */
    private Float currentKw;
    /**
     * 当前状态
     */
    private Integer currentStatus;
    /**
     * 今日发电量
     */
    private Float dayKwh;
    /**
     * 总发电量,单位Kwh
     */

    private Float totalKwh;
    /**
     * 系统效率
     */
    private Float dayEfficiency;
    /**
     * 地址
     */
    private String address;
    /**
     * 详细地址
     */
    private String detailAddress;
    /**
     * 更新时间
     */
    private Date updateTime;
    /**
     * 图片路径
     */
    private String pic;
    /**
     * 电站简介
     */
    private String shareDesc;
    /**
     * 纬度
     */
    private float latitude;
    /**
     * 经度
     */
    private float longitude;
    /**
     * 安装公司
     */
    private String installCompany;

    /**
     * 空气质量指数
     */
    private int aqiIndex;
    /**
     * 空气质量指数描述
     */
    private String aqiDesc;

    /**
     * A primitive boolean, so it stays false until setTop is called.
     */
    private boolean top;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTemperature() {
        return temperature;
    }

    /**
     * Temperature is kept as text, so whatever form the caller passes, with or without a unit,
     * comes back unchanged.
     */
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getWeatherPictureUrl() {
        return weatherPictureUrl;
    }

    public void setWeatherPictureUrl(String weatherPictureUrl) {
        this.weatherPictureUrl = weatherPictureUrl;
    }

    public String getInstallCompany() {
        return installCompany;
    }

    public void setInstallCompany(String installCompany) {
        this.installCompany = installCompany;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getInstallCapacity() {
        return installCapacity;
    }

    /**
     * Unlike the power and energy setters below, this one keeps a null argument as null.
     */
    public void setInstallCapacity(Integer installCapacity) {
        this.installCapacity = installCapacity;
    }

    public Date getInstallDate() {
        return installDate;
    }

    /**
     * Stores the caller's Date reference itself, so later changes to that Date object show up
     * here. setUpdateTime behaves the same way.
     */
    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    public String getSolarPanelType() {
        return solarPanelType;
    }

    public void setSolarPanelType(String solarPanelType) {
        this.solarPanelType = solarPanelType;
    }

    public String getInverterType() {
        return inverterType;
    }

    public void setInverterType(String inverterType) {
        this.inverterType = inverterType;
    }

    public Float getCurrentKw() {
        return currentKw;
    }

    /**
     * A null argument is stored as 0.0f, so setCurrentKw(null) followed by getCurrentKw() returns
     * 0.0. A field never passed through this setter still reads null.
     */
    public void setCurrentKw(Float currentKw) {
        this.currentKw = currentKw == null ? 0.0f : currentKw;
    }

    public Integer getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(Integer currentStatus) {
        // Same null rule, with 0 stored as the status.
        this.currentStatus = currentStatus == null ? 0 : currentStatus;
    }

    public Float getDayKwh() {
        return dayKwh;
    }

    public void setDayKwh(Float dayKwh) {
        this.dayKwh = dayKwh == null ? 0.0f : dayKwh;
    }

    public Float getTotalKwh() {
        return totalKwh;
    }

    /**
     * With this null-to-zero rule, a station whose total energy arrives as null reads 0.0, the
     * same as one that really produced nothing.
     */
    public void setTotalKwh(Float totalKwh) {
        this.totalKwh = totalKwh == null ? 0.0f : totalKwh;
    }

    public Float getDayEfficiency() {
        return dayEfficiency;
    }

    public void setDayEfficiency(Float dayEfficiency) {
        // Efficiency follows the same rule and is stored as 0.0f when null.
        this.dayEfficiency = dayEfficiency == null ? 0.0f : dayEfficiency;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public float getLatitude() {
        return latitude;
    }

    /**
     * Latitude and longitude are primitive floats, so an unplaced station reads 0.0, 0.0 rather
     * than null. A float keeps about seven significant digits, so a longitude near 120 keeps
     * roughly five decimal places.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public int getAqiIndex() {
        return aqiIndex;
    }

    /**
     * A primitive int, so it reads 0 both when unset and when set to 0. aqiDesc is set separately,
     * and nothing here keeps the two consistent.
     */
    public void setAqiIndex(int aqiIndex) {
        this.aqiIndex = aqiIndex;
    }

    public String getAqiDesc() {
        return aqiDesc;
    }

    public void setAqiDesc(String aqiDesc) {
        this.aqiDesc = aqiDesc;
    }

    @Override
    public String toString() {
        // Fields print in an order different from their declaration: installCompany follows
        // address, top follows pic, and detailAddress follows longitude. Strings are
        // single-quoted, unset wrapper fields print as null, and primitives print 0.0, 0 or false.
        return "PowerStationBean{" +
                "weatherPictureUrl='" + weatherPictureUrl + '\'' +
                ", temperature='" + temperature + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", installCapacity=" + installCapacity +
                ", installDate=" + installDate +
                ", solarPanelType='" + solarPanelType + '\'' +
                ", inverterType='" + inverterType + '\'' +
                ", currentKw=" + currentKw +
                ", currentStatus=" + currentStatus +
                ", dayKwh=" + dayKwh +
                ", totalKwh=" + totalKwh +
                ", dayEfficiency=" + dayEfficiency +
                ", address='" + address + '\'' +
                ", installCompany='" + installCompany + '\'' +
                ", updateTime=" + updateTime +
                ", pic='" + pic + '\'' +
                ", top=" + top +
                ", shareDesc='" + shareDesc + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", detailAddress='" + detailAddress + '\'' +
                ", aqiIndex=" + aqiIndex +
                ", aqiDesc='" + aqiDesc + '\'' +
                '}';
    }
}
