/*
 * Groups where and when a station was installed: region id, an Address object, coordinates,
 * grid-connection time, installer and capacity. It is a mutable record with no checks. The
 * coordinates are Float wrappers, so they can be null when unknown.
 */
package com.evdalor.app.bean.response.powerstation.pojo;

import com.evdalor.app.bean.common.Address;

import java.util.Date;

public class StationDataBean {


    /**
     * Long rather than Integer, so area ids beyond the int range fit. It is null when unset.
     */
    private Long areaId;
    /**
     * 地址对象
     */
    private Address address;
    /**
     * 纬度
     */
    private Float latitude;
    /**
     * 经度
     */
    private Float longitude;
    /**
     * 并网时间
     */
    private Date install_time;
    /**
     * 安装公司
     */
    private String install_company;
    /**
     * 装机容量
     */
    private Integer installed_capacity;

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Stores the given Address object itself, so the bean and the caller share it.
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    /**
     * Accessor names keep the underscores, so bean-style tools see properties named install_time,
     * install_company and installed_capacity.
     */
    public Date getInstall_time() {
        return install_time;
    }

    public void setInstall_time(Date install_time) {
        this.install_time = install_time;
    }

    public String getInstall_company() {
        return install_company;
    }

    public void setInstall_company(String install_company) {
        this.install_company = install_company;
    }

    public Integer getInstalled_capacity() {
        return installed_capacity;
    }

    public void setInstalled_capacity(Integer installed_capacity) {
        this.installed_capacity = installed_capacity;
    }
}
