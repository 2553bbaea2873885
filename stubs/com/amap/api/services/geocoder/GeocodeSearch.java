// Stand-in for the AMap search SDK's GeocodeSearch (AMap's servers are not reachable here): reverse geocoding over the place list in places.txt, answered on the main looper with AMap's success code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    // The district comes from the nearest place; the POIs are the places within the query's radius, nearest first.
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The query's latLonType is ignored here; AMap's GeocodeSearch uses it to read the
                // point as GPS or AMap coordinates.
                final double lat = query.point.getLatitude();
                final double lng = query.point.getLongitude();
                List<Places.Place> near = new ArrayList<>();
                for (Places.Place p : Places.all()) {
                    if (p.distanceTo(lat, lng) <= query.radius) {
                        near.add(p);
                    }
                }
                Collections.sort(near, new Comparator<Places.Place>() {
                    @Override
                    public int compare(Places.Place a, Places.Place b) {
                        return Double.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
                    }
                });
                List<PoiItem> pois = new ArrayList<>();
                for (Places.Place p : near) {
                    pois.add(p.toPoiItem());
                }
                Places.Place area = Places.nearest(lat, lng);
                RegeocodeAddress address = new RegeocodeAddress(area.province, area.city, area.district,
                        area.township, area.towncode, pois);
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
