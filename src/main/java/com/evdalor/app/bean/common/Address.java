/*
 * Plain value holder for a station address in parts; each setter stores the value as given, with
 * no checks, so any part may be null.
 */
package com.evdalor.app.bean.common;

/**
 * Address of a station in its parts; remark holds the detailed street address.
 */
public class Address {

    //国家
    private String country;
    //省
    private String province;
    //市
    private String city;
    //区县
    private String county;
    //乡镇
    private String town;
    //详细地址
    private String remark;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Prints every part, a null part as null, e.g. Address{country='null', province='null', ...}.
     */
    @Override
    public String toString() {
        return "Address{" +
                "country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", county='" + county + '\'' +
                ", town='" + town + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
