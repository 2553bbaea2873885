// Stand-in for the Ezviz SDK's player (not served here): only the members the app calls; it posts the SDK's handler messages and renders no video.
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;

public class EZPlayer {
    // Real play messages.
    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;
    private static final int MSG_REALPLAY_PLAY_START = 125;
    private static final int MSG_REALPLAY_CONNECTION_START = 126;
    private static final int MSG_REALPLAY_CONNECTION_SUCCESS = 127;
    private static final int MSG_REALPLAY_STOP_SUCCESS = 133;
    // Playback messages.
    private static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
    private static final int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
    private static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    private static final int MSG_REMOTEPLAYBACK_SEARCH_FILE_SUCCUSS = 214;
    private static final int MSG_REMOTEPLAYBACK_PLAY_START = 217;
    private static final int MSG_REMOTEPLAYBACK_CONNECTION_START = 218;
    private static final int MSG_REMOTEPLAYBACK_CONNECTION_SUCCESS = 219;
    /** Time between the connection steps. */
    private static final long STEP = 150;
    /** Capture widths for the video levels 0 (fluent), 1 (balanced) and 2 (HD); 16:9. */
    private static final int[] CAPTURE_WIDTHS = {160, 240, 320};

    private final String deviceSerial;
    private final int cameraNo;
    private Handler handler;
    private EZCameraInfo cameraInfo;
    /** Uptime from which frames are shown; -1 when stopped. */
    private long framesFrom = -1;
    private boolean playback;
    private long fileStart;
    private long fileLength;

    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public synchronized boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    /** The stand-in draws no video, so the holder (or null) is only accepted. */
    public boolean setSurfaceHold(SurfaceHolder holder) {
        return true;
    }

    /** Posts 125, 126, 127, then 102 (play success); 103 (play fail, arg1 = error code) when the channel does not exist. */
    public synchronized boolean startRealPlay() {
        stop();
        long now = SystemClock.uptimeMillis();
        try {
            cameraInfo = StandInCamera.get(deviceSerial).camera(cameraNo);
        } catch (BaseException e) {
            post(MSG_REALPLAY_PLAY_FAIL, e.getErrorCode(), now);
            return false;
        }
        playback = false;
        post(MSG_REALPLAY_PLAY_START, 0, now);
        post(MSG_REALPLAY_CONNECTION_START, 0, now + STEP);
        post(MSG_REALPLAY_CONNECTION_SUCCESS, 0, now + 2 * STEP);
        framesFrom = now + 3 * STEP;
        post(MSG_REALPLAY_PLAY_SUCCESS, 0, framesFrom);
        return true;
    }

    /** Posts 133 (stop success). */
    public synchronized boolean stopRealPlay() {
        stop();
        post(MSG_REALPLAY_STOP_SUCCESS, 0, SystemClock.uptimeMillis());
        return true;
    }

    public synchronized boolean startPlayback(EZCloudRecordFile file) {
        return file == null ? startPlayback(0, -1)
                : startPlayback(file.getStartTime().getTimeInMillis(), file.getStopTime().getTimeInMillis());
    }

    public synchronized boolean startPlayback(EZDeviceRecordFile file) {
        return file == null ? startPlayback(0, -1)
                : startPlayback(file.getStartTime().getTimeInMillis(), file.getStopTime().getTimeInMillis());
    }

    public synchronized boolean stopPlayback() {
        stop();
        return true;
    }

    /** The stand-in camera sends no audio; sound on and off are only accepted. */
    public boolean openSound() {
        return true;
    }

    public boolean closeSound() {
        return true;
    }

    /** A frame of the shown picture, sized by the channel's video level; null while no frame is shown. */
    public synchronized Bitmap capturePicture() {
        if (!showingFrames()) {
            return null;
        }
        int level = Math.max(0, Math.min(CAPTURE_WIDTHS.length - 1, cameraInfo.getVideoLevel()));
        int width = CAPTURE_WIDTHS[level];
        Bitmap bitmap = Bitmap.createBitmap(width, width * 9 / 16, Bitmap.Config.ARGB_8888);
        // The picture is one flat colour taken from the serial, the same for each capture, rather
        // than a frame of the video as the SDK's capture gives.
        bitmap.eraseColor(0xFF000000 | (deviceSerial.hashCode() & 0x7F7F7F));
        return bitmap;
    }

    /** The time of the shown frame: now in real play, the position in the file in playback; null while no frame is shown. */
    public synchronized Calendar getOSDTime() {
        if (!showingFrames()) {
            return null;
        }
        Calendar time = Calendar.getInstance();
        if (playback) {
            time.setTimeInMillis(fileStart + Math.min(SystemClock.uptimeMillis() - framesFrom, fileLength));
        }
        return time;
    }

    /** Posts 214, 217, 218, 219, 205 (play success), then 201 (play finish) when the file has played; 206 (play fail) for a bad file or channel. */
    private boolean startPlayback(long start, long stopTime) {
        stop();
        long now = SystemClock.uptimeMillis();
        try {
            cameraInfo = StandInCamera.get(deviceSerial).camera(cameraNo);
        } catch (BaseException e) {
            post(MSG_REMOTEPLAYBACK_PLAY_FAIL, e.getErrorCode(), now);
            return false;
        }
        if (stopTime < start) {
            post(MSG_REMOTEPLAYBACK_PLAY_FAIL, StandInCamera.ERROR_PARAMETER, now);
            return false;
        }
        playback = true;
        fileStart = start;
        fileLength = stopTime - start;
        post(MSG_REMOTEPLAYBACK_SEARCH_FILE_SUCCUSS, 0, now);
        post(MSG_REMOTEPLAYBACK_PLAY_START, 0, now + STEP);
        post(MSG_REMOTEPLAYBACK_CONNECTION_START, 0, now + 2 * STEP);
        post(MSG_REMOTEPLAYBACK_CONNECTION_SUCCESS, 0, now + 3 * STEP);
        framesFrom = now + 4 * STEP;
        post(MSG_REMOTEPLAYBACK_PLAY_SUCCUSS, 0, framesFrom);
        post(MSG_REMOTEPLAYBACK_PLAY_FINISH, 0, framesFrom + fileLength);
        return true;
    }

    private boolean showingFrames() {
        return framesFrom >= 0 && SystemClock.uptimeMillis() >= framesFrom;
    }

    /** Drops this player's pending messages and stops showing frames. */
    private void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
        framesFrom = -1;
    }

    private void post(int what, int arg1, long uptime) {
        if (handler != null) {
            handler.sendMessageAtTime(Message.obtain(handler, what, arg1, 0, this), uptime);
        }
    }
}
