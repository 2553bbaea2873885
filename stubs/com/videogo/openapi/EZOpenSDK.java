// Stand-in for the Ezviz open SDK entry point (not served here): only the members the app calls, over the stand-in camera; no network.
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;
import java.util.List;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private volatile String accessToken;

    private EZOpenSDK() {
    }

    /** Nothing to load here; false without an application or an app key. */
    public static boolean initLib(Application application, String appKey) {
        return application != null && appKey != null && !appKey.isEmpty();
    }

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** null until a token is set. */
    public EZAccessToken getEZAccessToken() {
        String token = accessToken;
        return token == null ? null : new EZAccessToken(token);
    }

    /** null for an empty serial. */
    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        if (deviceSerial == null || deviceSerial.trim().isEmpty()) {
            return null;
        }
        return new EZPlayer(deviceSerial, cameraNo);
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        return StandInCamera.get(deviceSerial).deviceInfo;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        return StandInCamera.get(deviceSerial).searchCloud(cameraNo, startTime, endTime);
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        return StandInCamera.get(deviceSerial).searchDevice(cameraNo, startTime, endTime);
    }
}
