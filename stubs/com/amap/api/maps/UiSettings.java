// Stand-in for the AMap 3D map SDK's UiSettings (the real map draws nothing here): only the members the app calls, written from its callers.
package com.amap.api.maps;

public class UiSettings {

    boolean myLocationButtonEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }
}
