// Stand-in for the Baidu location SDK's BDAbstractLocationListener (not served here): what the app's service.LocationService uses.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
