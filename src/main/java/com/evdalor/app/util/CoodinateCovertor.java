/*
 * Converts between GCJ-02 and BD-09 coordinates. Each direction adds or removes a fixed shift
 * (0.0065 in longitude, 0.006 in latitude) and a small sine/cosine change to the radius and the
 * angle.
 */
package com.evdalor.app.util;

import com.amap.api.maps.model.LatLng;

/**
 * 坐标转换：高德(GCJ-02)与百度(BD-09)互转
 */
public class CoodinateCovertor {

    /**
     * Scale applied to the coordinates inside the sine and cosine terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * GCJ-02 → BD-09
     */
    public static LatLng bd_encrypt(LatLng gg) {
        double x = gg.longitude, y = gg.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // LatLng takes latitude first, so the sine term becomes the latitude.
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * BD-09 → GCJ-02
     */
    public static LatLng bd_decrypt(LatLng bd) {
        // Reverses bd_encrypt: the shift is removed first and the small terms are subtracted, so a
        // round trip lands close to the starting point but not exactly on it.
        double x = bd.longitude - 0.0065, y = bd.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
