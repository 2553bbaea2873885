// Stand-in for an Ezviz camera device and its cloud storage (no network): device info, cloud clips and SD-card recordings per serial.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every non-empty serial is an online one-channel camera with PTZ. It is set up when first named: the cloud
 * holds four 30 s alarm clips (2 h, 1 d 3 h, 3 d 5 h and 5 d 9 h before that moment, on whole minutes) and
 * the SD card records without a break from seven days before that moment on, in 10-minute files.
 */
final class StandInCamera {
    static final int ERROR_PARAMETER = 400;
    static final int ERROR_NO_CAMERA = 404;

    private static final long HOUR = 3600L * 1000;
    private static final long DAY = 24 * HOUR;
    private static final long CLOUD_CLIP_LENGTH = 30L * 1000;
    private static final long DEVICE_FILE_LENGTH = 10L * 60 * 1000;
    private static final long[] CLOUD_CLIP_AGES = {5 * DAY + 9 * HOUR, 3 * DAY + 5 * HOUR, DAY + 3 * HOUR, 2 * HOUR};

    private static final Map<String, StandInCamera> CAMERAS = new HashMap<>();

    final EZDeviceInfo deviceInfo;
    private final List<EZCloudRecordFile> cloudFiles = new ArrayList<>();
    private final long recordingSince;

    private StandInCamera() {
        long now = System.currentTimeMillis() / 60000 * 60000;
        List<EZCameraInfo> cameras = new ArrayList<>();
        cameras.add(new EZCameraInfo(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()));
        deviceInfo = new EZDeviceInfo(1, true, cameras);
        for (long age : CLOUD_CLIP_AGES) {
            cloudFiles.add(new EZCloudRecordFile(now - age, now - age + CLOUD_CLIP_LENGTH));
        }
        recordingSince = now - 7 * DAY;
    }

    static StandInCamera get(String serial) throws BaseException {
        if (serial == null || serial.trim().isEmpty()) {
            throw new BaseException("device serial is empty", ERROR_PARAMETER);
        }
        synchronized (CAMERAS) {
            StandInCamera camera = CAMERAS.get(serial);
            if (camera == null) {
                camera = new StandInCamera();
                CAMERAS.put(serial, camera);
            }
            return camera;
        }
    }

    EZCameraInfo camera(int cameraNo) throws BaseException {
        List<EZCameraInfo> cameras = deviceInfo.getCameraInfoList();
        if (cameraNo < 1 || cameraNo > cameras.size()) {
            throw new BaseException("no camera " + cameraNo + " on this device", ERROR_NO_CAMERA);
        }
        return cameras.get(cameraNo - 1);
    }

    /** Clips overlapping [start, end], oldest first. */
    List<EZCloudRecordFile> searchCloud(int cameraNo, Calendar start, Calendar end) throws BaseException {
        checkSearch(cameraNo, start, end);
        long from = start.getTimeInMillis();
        long to = end.getTimeInMillis();
        List<EZCloudRecordFile> found = new ArrayList<>();
        for (EZCloudRecordFile file : cloudFiles) {
            if (file.getStartTime().getTimeInMillis() <= to && file.getStopTime().getTimeInMillis() >= from) {
                found.add(file);
            }
        }
        return found;
    }

    /** SD-card files overlapping [start, end], oldest first; the newest one ends now. */
    List<EZDeviceRecordFile> searchDevice(int cameraNo, Calendar start, Calendar end) throws BaseException {
        checkSearch(cameraNo, start, end);
        long now = System.currentTimeMillis();
        long from = Math.max(start.getTimeInMillis(), recordingSince);
        long to = Math.min(end.getTimeInMillis(), now);
        List<EZDeviceRecordFile> found = new ArrayList<>();
        for (long s = from / DEVICE_FILE_LENGTH * DEVICE_FILE_LENGTH; s <= to; s += DEVICE_FILE_LENGTH) {
            long fileStart = Math.max(s, recordingSince);
            long fileStop = Math.min(s + DEVICE_FILE_LENGTH, now);
            if (fileStop > fileStart) {
                found.add(new EZDeviceRecordFile(fileStart, fileStop));
            }
        }
        return found;
    }

    private void checkSearch(int cameraNo, Calendar start, Calendar end) throws BaseException {
        camera(cameraNo);
        if (start == null || end == null || start.after(end)) {
            throw new BaseException("bad search time range", ERROR_PARAMETER);
        }
    }
}
