package com.evdalor.app.bean.common;

/**
 * Navigation target built by the app; stringLatLng is "lat,lng" in the same coordinate system as
 * lat and lng.
 */
public class CustomLocation {

    private String address;
    private double lat;
    private double lng;
    private String stringLatLng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getStringLatLng() {
        return stringLatLng;
    }

    /**
     * Not derived from lat and lng here; the caller keeps them in step, e.g. lat 30.5 and lng
     * 114.3 give "30.5,114.3".
     */
    public void setStringLatLng(String stringLatLng) {
        this.stringLatLng = stringLatLng;
    }
}
