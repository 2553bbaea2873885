// Stand-in for the Ezviz SDK's cloud record file bean, a clip in the camera's cloud storage (not served here): only the members the app calls.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile {
    private final long startTime;
    private final long stopTime;

    public EZCloudRecordFile(long startTime, long stopTime) {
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
