// Stand-in for the AMap 3D map SDK's Marker (the real map draws nothing here): a marker kept in AMap.markers; its info window is the view the map's InfoWindowAdapter gives.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        View view = null;
        if (map.infoWindowAdapter != null) {
            view = map.infoWindowAdapter.getInfoWindow(this);
            if (view == null) {
                view = map.infoWindowAdapter.getInfoContents(this);
            }
        }
        map.infoWindowMarker = this;
        map.infoWindow = view;
    }

    public void hideInfoWindow() {
        if (map.infoWindowMarker == this) {
            map.infoWindowMarker = null;
            map.infoWindow = null;
        }
    }

    public void remove() {
        hideInfoWindow();
        map.markers.remove(this);
    }
}
