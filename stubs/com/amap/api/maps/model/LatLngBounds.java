// Stand-in for the AMap 3D map SDK's LatLngBounds (the real map draws nothing here): only the members the app calls, written from its callers.
package com.amap.api.maps.model;

public class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
