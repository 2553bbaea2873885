/*
 * Models the station's data JSON as a plain object: capacity, address, coordinates, area code,
 * online and subsidy prices, a combined Price, owner id and pictures. Since the field names are
 * the JSON keys, renaming a field changes the key written on save and stops the old key from being
 * read. The primitive fields read 0 when their key is absent, while address, price, owner_user and
 * pic stay null. toString prints every field for logging and uses Arrays.toString, so pic shows
 * its elements instead of an array identity.
 */
package com.evdalor.app.bean.response.powerstation;

import java.util.Arrays;

/**
 * The station "data" JSON text of SingleStationInfoResponse, parsed by the app and sent back as
 * JSON when the station is saved; field names are the JSON keys, and keys not declared here are
 * dropped on save.
 */
public class SingleStationData {

    /**
     * 装机容量,单位W
     */
    private int installed_capacity;
    /**
     * 地址
     */
    private Address address;
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 区域编码
     */
    private long areaid;
    /**
     * 上网电价
     */
    private double price_online;
    /**
     * 补贴电价
     */
    private double price_subsidy;
    /**
     * 电价
     */
    private Price price;
    /**
     * 业主用户ID
     */
    private String owner_user;
    /**
     * 电站图片
     */
    private String[] pic;

    /**
     * Watts in an int, so the largest capacity it can hold is 2,147,483,647 W, about 2.1 GW.
     */
    public int getInstalled_capacity() {
        return installed_capacity;
    }

    public void setInstalled_capacity(int installed_capacity) {
        this.installed_capacity = installed_capacity;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * A latitude or longitude of 0 is both the default for a missing key and a real coordinate, so
     * 0 alone does not show whether a position was set.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getAreaid() {
        return areaid;
    }

    public void setAreaid(long areaid) {
        this.areaid = areaid;
    }

    public double getPrice_online() {
        return price_online;
    }

    public void setPrice_online(double price_online) {
        this.price_online = price_online;
    }

    public double getPrice_subsidy() {
        return price_subsidy;
    }

    public void setPrice_subsidy(double price_subsidy) {
        this.price_subsidy = price_subsidy;
    }

    /**
     * price.value is not derived from price_online and price_subsidy by this class; a caller that
     * changes either price must also set price to keep them matched, for example 0.40 online plus
     * 0.42 subsidy gives a value of 0.82.
     */
    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }

    public String getOwner_user() {
        return owner_user;
    }

    public void setOwner_user(String owner_user) {
        this.owner_user = owner_user;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object and the
     * pictures that a later save writes out.
     */
    public String[] getPic() {
        return pic;
    }

    public void setPic(String[] pic) {
        this.pic = pic;
    }

    @Override
    public String toString() {
        return "SingleStationData{" +
                "installed_capacity=" + installed_capacity +
                ", address=" + address +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", areaid=" + areaid +
                ", price_online=" + price_online +
                ", price_subsidy=" + price_subsidy +
                ", price=" + price +
                ", owner_user='" + owner_user + '\'' +
                ", pic=" + Arrays.toString(pic) +
                '}';
    }

    /**
     * Same fields as bean.common.Address.
     */
    public static class Address extends com.evdalor.app.bean.common.Address {
    }

    /**
     * value is the online price plus the subsidy price; unit is "￥" or "$".
     */
    public static class Price {
        private double value;
        private String unit;

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        @Override
        public String toString() {
            return "Price{" +
                    "value=" + value +
                    ", unit='" + unit + '\'' +
                    '}';
        }
    }
}
