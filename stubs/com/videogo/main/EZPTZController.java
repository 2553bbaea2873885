// Stand-in for the Ezviz SDK's PTZ controller (not served here): only the members the app calls; the stand-in camera does not move.
package com.videogo.main;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

public class EZPTZController {
    private final String deviceSerial;
    private final int cameraNo;

    public EZPTZController(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    /** true when the camera has PTZ and takes the command (an EZPTZCommand code) and action (an EZPTZAction code). */
    public boolean ptzControl(int command, int action, int speed, int presetIndex) {
        EZDeviceInfo info;
        try {
            info = EZOpenSDK.getInstance().getDeviceInfo(deviceSerial);
        } catch (BaseException e) {
            return false;
        }
        if (!info.isSupportPTZ() || cameraNo < 1 || cameraNo > info.getCameraInfoList().size()) {
            return false;
        }
        boolean knownAction = false;
        for (EZConstants.EZPTZAction a : EZConstants.EZPTZAction.values()) {
            knownAction |= a.getAction() == action;
        }
        for (EZConstants.EZPTZCommand c : EZConstants.EZPTZCommand.values()) {
            if (c.getCommand() == command) {
                return knownAction;
            }
        }
        return false;
    }
}
