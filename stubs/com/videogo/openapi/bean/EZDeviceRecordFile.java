// Stand-in for the Ezviz SDK's device record file bean, a recording on the camera's SD card (not served here): only the members the app calls.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZDeviceRecordFile {
    private final long startTime;
    private final long stopTime;

    public EZDeviceRecordFile(long startTime, long stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        return c;
    }

    public Calendar getStopTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(stopTime);
        return c;
    }
}
