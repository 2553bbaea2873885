/*
 * Wraps a single Baidu LocationClient created for the given context and set to report bd09ll
 * coordinates. Listeners are added to and removed from that same client, and start and stop pass
 * straight through to it. A caller therefore registers a listener before start and stops the
 * client once it has a result.
 */
package com.evdalor.app.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位（普通类，不是android Service）：单次定位，百度坐标 bd09ll
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        // bd09ll asks for Baidu coordinates; CoodinateCovertor.bd_decrypt turns them into GCJ-02.
        option.setCoorType("bd09ll");
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
