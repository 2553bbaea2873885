/*
 * Holds one station entry for a map: name, coordinates, output figures, status code, address and
 * weather fields. Several setters replace a null argument with a fixed default, so once set, id,
 * lat, lng, errCode and stationCount are never null. A field that was never set still reads as
 * null. The other boxed setters keep whatever they are given, null included. toString prints every
 * field.
 */
package com.evdalor.app.bean.response.mapbean;

public class MapDataBean {

    /**
     * Boxed, so getId returns null until setId runs, even though setId itself never stores null.
     */
    private Long id;

    /** 电站名称 */
    private String name;

    /** 电站位置 纬度 */
    private Float lat;

    /** 电站位置 经度 */
    private Float lng;

    /** 装机容量 */
    private Integer installedCapacity;

    /** 当天发电量 */
    private Float todayKwh;

    /** 当前发电功率 */
    private float currentKw;


    /** 运行状态 */
    private Integer errCode;

    /** 详细地址 */
    private String address;


    private Integer stationCount;

    /**
     * Primitive float, so it reads 0.0 before any setter call, unlike the boxed todayKwh, which
     * reads null.
     */
    private float totalKwh;

    private String pic;

    /** 更新时间 */
    private String updateTime;

    private String weatherPictureUrl;

    private String temperature;

    /**
     * Primitive int, so an unset index reads 0 and cannot be told apart from a real index of 0.
     */
    private int aqiIndex;

    private String aqiDesc;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        // A null argument is stored as 0L, for example setId(null) followed by getId() returns 0.
        this.id = id == null ? 0L : id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getLat() {
        return lat;
    }

    public void setLat(Float lat) {
        // Null becomes 0.0f, so a missing latitude reads as 0.0 and unboxing the getter result
        // cannot throw once this setter has run.
        this.lat = lat == null ? 0.0f : lat;
    }

    public Float getLng() {
        return lng;
    }

    public void setLng(Float lng) {
        // Applies the same null-to-0.0f rule as setLat.
        this.lng = lng == null ? 0.0f : lng;
    }

    public Integer getInstalledCapacity() {
        return installedCapacity;
    }

    public void setInstalledCapacity(Integer installedCapacity) {
        // Unlike the id and coordinate setters, this keeps null, so callers that unbox this value
        // must check for null first.
        this.installedCapacity = installedCapacity;
    }

    public Float getTodayKwh() {
        return todayKwh;
    }

    public void setTodayKwh(Float todayKwh) {
        this.todayKwh = todayKwh;
    }

    public float getCurrentKw() {
        return currentKw;
    }

    public void setCurrentKw(float currentKw) {
        this.currentKw = currentKw;
    }

    public Integer getErrCode() {
        return errCode;
    }

    public void setErrCode(Integer errCode) {
        // A null code is stored as -1, so a missing status reads as -1 rather than null.
        this.errCode = errCode == null ? -1 : errCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getStationCount() {
        return stationCount;
    }

    public void setStationCount(Integer stationCount) {
        // Null becomes 0, so getStationCount returns null only if this setter was never called.
        this.stationCount = stationCount == null ? 0 : stationCount;
    }

    public float getTotalKwh() {
        return totalKwh;
    }

    public void setTotalKwh(float totalKwh) {
        this.totalKwh = totalKwh;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getWeatherPictureUrl() {
        return weatherPictureUrl;
    }

    public void setWeatherPictureUrl(String weatherPictureUrl) {
        this.weatherPictureUrl = weatherPictureUrl;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getAqiIndex() {
        return aqiIndex;
    }

    public void setAqiIndex(int aqiIndex) {
        this.aqiIndex = aqiIndex;
    }

    public String getAqiDesc() {
        return aqiDesc;
    }

    public void setAqiDesc(String aqiDesc) {
        this.aqiDesc = aqiDesc;
    }

    /**
     * Strings are wrapped in single quotes and numbers are printed bare, and a null field prints
     * as the text null.
     */
    @Override
    public String toString() {
        return "MapDataBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", installedCapacity=" + installedCapacity +
                ", todayKwh=" + todayKwh +
                ", currentKw=" + currentKw +
                ", errCode=" + errCode +
                ", address='" + address + '\'' +
                ", stationCount=" + stationCount +
                ", totalKwh=" + totalKwh +
                ", pic='" + pic + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", weatherPictureUrl='" + weatherPictureUrl + '\'' +
                ", temperature='" + temperature + '\'' +
                ", aqiIndex=" + aqiIndex +
                ", aqiDesc='" + aqiDesc + '\'' +
                '}';
    }
}
