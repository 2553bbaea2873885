// Stand-in for the Baidu location SDK's LocationClientOption (not served here): what the app's service.LocationService uses.
package com.baidu.location;

public class LocationClientOption {

    /**
     * Defaults to bd09ll here; Baidu's option defaults to gcj02.
     */
    String coorType = "bd09ll";

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
