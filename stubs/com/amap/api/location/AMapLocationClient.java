// Stand-in for the AMap location SDK's AMapLocationClient (the real device never reports here): a device that reports, on the main looper, the position of the system property stub.location ("latitude,longitude", GCJ-02), with the address of the nearest place of the search stand-in's place list (its name as POI name when within 200 m).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.Places;

public class AMapLocationClient {

    static final String DEFAULT_LOCATION = "30.25961254,120.15142847";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastKnownLocation;
    private boolean pending;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            pending = false;
            lastKnownLocation = fix();
            if (listener != null) {
                listener.onLocationChanged(lastKnownLocation);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    // A request still waiting for its fix is answered once.
    public void startLocation() {
        // Reports once per call and ignores the option; the SDK, unless told to locate once, keeps
        // reporting at the option's interval until stopLocation.
        if (!pending) {
            pending = true;
            handler.post(report);
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
        pending = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    private static AMapLocation fix() {
        String[] parts = System.getProperty("stub.location", DEFAULT_LOCATION).split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(30f);
        location.setTime(System.currentTimeMillis());
        Places.Place place = Places.nearest(lat, lng);
        location.setCountry("中国");
        location.setProvince(place.province);
        location.setCity(place.city);
        location.setDistrict(place.district);
        location.setStreet(place.township);
        location.setPoiName(place.distanceTo(lat, lng) <= 200 ? place.name : "");
        location.setAdCode(place.adcode);
        return location;
    }
}
