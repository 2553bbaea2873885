// Stand-in for the Ezviz SDK's device bean (not served here): only the members the app calls.
package com.videogo.openapi.bean;

import java.util.Collections;
import java.util.List;

public class EZDeviceInfo {
    private final int status;
    private final boolean supportPTZ;
    private final List<EZCameraInfo> cameraInfoList;

    /** status: 1 online, 2 offline. */
    public EZDeviceInfo(int status, boolean supportPTZ, List<EZCameraInfo> cameraInfoList) {
        this.status = status;
        this.supportPTZ = supportPTZ;
        this.cameraInfoList = Collections.unmodifiableList(cameraInfoList);
    }

    public int getStatus() {
        return status;
    }

    public boolean isSupportPTZ() {
        return supportPTZ;
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }
}
