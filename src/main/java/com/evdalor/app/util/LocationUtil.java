/*
 * Singleton that runs one-shot locations on the LocationService passed to the first getInstance
 * call; later calls keep that first service and ignore their argument. getLocation registers a
 * listener and then starts the client. On its first callback the listener unregisters itself,
 * stops the client and posts any non-null result to the handler.
 */
package com.evdalor.app.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.evdalor.app.R;
import com.evdalor.app.service.LocationService;

/**
 * 百度单次定位：定位成功后向handler发送 R.id.location_success，obj 为 BDLocation
 */
public class LocationUtil {

    public static LocationService locationService;
    public static LocationUtil locationUtil;

    private LocationUtil() {
    }

    public static LocationUtil getInstance(LocationService service) {
        if (locationUtil == null) {
            locationService = service;
            locationUtil = new LocationUtil();
        }
        return locationUtil;
    }

    public void getLocation(final Handler handler) {
        final LocationService service = locationService;
        service.registerListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Unregistering and stopping before posting ensures that each getLocation call
                // delivers at most one result.
                service.unregisterListener(this);
                service.stop();
                // A null location sends nothing, so in that case the handler receives no message
                // at all.
                if (location != null) {
                    handler.sendMessage(handler.obtainMessage(R.id.location_success, location));
                }
            }
        });
        service.start();
    }
}
