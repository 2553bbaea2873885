// Stand-in for the Baidu location SDK's LocationClient (not served here): a device that reports once per start(), on the main looper, the position of the system property stub.location ("latitude,longitude", GCJ-02), converted to BD-09 for coordinate type "bd09ll".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    static final String DEFAULT_LOCATION = "30.25961254,120.15142847";
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    /**
     * Without a setLocOption call, this stub reports coordinates as bd09ll, whereas Baidu's
     * LocationClientOption defaults to gcj02.
     */
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = fix();
            for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation fix() {
        String[] parts = System.getProperty("stub.location", DEFAULT_LOCATION).split(",");
        double lat = Double.parseDouble(parts[0].trim());
        double lng = Double.parseDouble(parts[1].trim());
        BDLocation location = new BDLocation();
        if ("bd09ll".equals(option.coorType)) {
            double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
            double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
            location.latitude = z * Math.sin(theta) + 0.006;
            location.longitude = z * Math.cos(theta) + 0.0065;
        } else {
            location.latitude = lat;
            location.longitude = lng;
        }
        return location;
    }
}
