// Stand-in for the AMap location SDK's AMapLocationListener (the real device never reports here): only the members the app calls, written from its callers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
