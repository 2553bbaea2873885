// Stand-in for the Baidu location SDK's BDLocation (not served here): only the members the app calls, written from its callers.
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
