// Stand-in for the Ezviz SDK's camera (channel) bean (not served here): the video level the app sets; the player reads it.
package com.videogo.openapi.bean;

public class EZCameraInfo {
    private volatile int videoLevel;

    public EZCameraInfo(int videoLevel) {
        this.videoLevel = videoLevel;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public void setVideoLevel(int videoLevel) {
        this.videoLevel = videoLevel;
    }
}
