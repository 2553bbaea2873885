// Stand-in for the AMap location SDK's AMapLocationClientOption (the real device never reports here): only the members the app calls, written from its callers.
package com.amap.api.location;

public class AMapLocationClientOption {

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocationLatest;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean once) {
        onceLocationLatest = once;
        return this;
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }
}
