/*
 * Plays one camera in a SurfaceView, either live or as a recorded clip found around an alarm time,
 * and lists that camera's recent alarm events below the video. Every start goes through
 * showPlayVedioConfirmDialog, which may ask before using mobile data. It then calls startRealPlay
 * or startHistoryPlay, which create the SDK player on a new thread and give it mHandler and the
 * current surface holder. Player progress and results, history search results and PTZ arrow hiding
 * all come back as Messages on mHandler, which updates views. STATE_PLAY, HISTORY_PLAY_STATE,
 * playMode, recordFile and mEZPlayer are shared between the UI thread and these worker threads.
 * Pan, tilt and zoom are driven by on-screen buttons through HTTP calls, and by swipe and pinch
 * gestures on the video through EZPTZController.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ezviz.player.EZMediaPlayer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.VedioAlarmInfoAdapter;
import com.evdalor.app.api.ApiUtil;
import com.evdalor.app.api.BaseServerApiCallBack;
import com.evdalor.app.api.HttpApi;
import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.event.QueryDeviceEventResponse;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.common.ServerApiEnum;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.dialog.WaitDialog;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.NetUtil;
import com.evdalor.app.util.SPUtil;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.videogo.exception.BaseException;
import com.videogo.main.EZPTZController;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.DateTimeUtil;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放页面
 */
public class MediaPlayerActivity extends BaseActivity implements SurfaceHolder.Callback, OnClickListener {

    /**
     * The four arrow-hide codes are posted by the swipe tasks in handPointEvent about 500 ms after
     * a PTZ start. They hide the matching arrow image on the handler's thread, because those tasks
     * run on pool threads and cannot touch views.
     */
    final int MSG_PTZ_ARROW_LEFT_HIDE = 20001;
    final int MSG_PTZ_ARROW_RIGHT_HIDE = 20002;
    final int MSG_PTZ_ARROW_UP_HIDE = 20003;
    final int MSG_PTZ_ARROW_DOWN_HIDE = 20004;
    // 回放MSG
    // 远程回放播放成功
    public final static int MSG_REMOTEPLAYBACK_PLAY_SUCCUSS = 205;
    // 远程回放播放失败
    public final static int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    // 远程回放码率流量统计
    public final static int MSG_REMOTEPLAYBACK_RATIO_CHANGED = 207;
    // 远程回放连接异常
    public final static int MSG_REMOTEPLAYBACK_CONNECTION_EXCEPTION = 208;
    // 远程回放加密密码错误
    public final static int MSG_REMOTEPLAYBACK_ENCRYPT_PASSWORD_ERROR = 209;
    // 远程回放密码错误
    public final static int MSG_REMOTEPLAYBACK_PASSWORD_ERROR = 210;
    // 远程回放连接成功
    public final static int MSG_REMOTEPLAYBACK_CONNECTION_SUCCESS = 219;
    // 远程回放开始录像成功
    public final static int MSG_START_RECORD_SUCCESS = 212;
    // 远程回放开始录像失败
    public final static int MSG_START_RECORD_FAIL = 213;
    // 远程回放搜索文件成功
    public final static int MSG_REMOTEPLAYBACK_SEARCH_FILE_SUCCUSS = 214;
    // 远程回放搜索文件失败
    public final static int MSG_REMOTEPLAYBACK_SEARCH_FILE_FAIL = 215;
    // 远程回放没有搜索到文件
    public final static int MSG_REMOTEPLAYBACK_SEARCH_NO_FILE = 216;
    // 远程回放开始播放
    public final static int MSG_REMOTEPLAYBACK_PLAY_START = 217;
    // 远程回放开始连接
    public final static int MSG_REMOTEPLAYBACK_CONNECTION_START = 218;
    // 远程回放播放完成
    public final static int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
    // 获取摄像头信息
    public static final int MSG_GET_CAMERA_INFO_SUCCESS = 220;
    // 播放状态更新
    public static final int MSG_PLAY_UI_UPDATE = 100001;
    /**
     * Carries a ready-made string in msg.obj. The play threads use it to put error text into
     * loadingMsg, since they cannot set view text from their own thread.
     */
    public static final int MSG_UPDATE_LOADDING_TEXT_VIEW = 1;
    // 设置清晰度成功
    public static final int MSG_SET_VEDIOMODE_SUCCESS = 105;
    // 设置清晰度失败
    public static final int MSG_SET_VEDIOMODE_FAIL = 106;
    // 查询历史视频成功
    public static final int MSG_START_PLAY_HISTORY = 10000;
    // 查询历史视频
    public static final int MSG_QUERY_HISTORY_RECORD = 10001;
    // 报警时间参数错误
    public static final int MSG_ERROR_ALARM_TIME_IS_WRONG = 10002;
    /**
     * Sent by queryHistoryRecord when neither the cloud search nor the device search returns a
     * file. Besides the toast, the handler deletes the stored access token and calls
     * initAccessToken.
     */
    public static final int MSG_ERROR_HISTORY_RECORD_NOT_FOUND = 10003;
    // 播放模式：实时播放
    enum PLAYER_PLAY_MODE {
        REAL_PLAY,
        // 历史视频
        HISTORY_PLAY
    }

    //刷新方式
    enum Mode {FRESH, LOAD_MORE;}

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates it.
     * Activities are constructed on the main thread, so every case below runs there and may update
     * views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Codes without a named constant (102, 103, 107, 108, 125, 126, 127, 133) are matched
            // by value only. The player is given this handler through setHandler in both start
            // methods, and the worker threads and the timer post here too.
            switch (msg.what) {
                case MSG_UPDATE_LOADDING_TEXT_VIEW:
                    String load_text = (String) msg.obj;
                    loadingMsg.setText(load_text);
                    break;

                // handlePlaySuccess runs for this live-play code. handlerHistoryPlaySuccess also
                // calls it, so success handling is shared by both modes.
                case 102:
                    handlePlaySuccess();
                    break;

                case 103:
                    handlePlayFail();
                    break;

                case MSG_SET_VEDIOMODE_SUCCESS:
                    handleSetVedioModeSuccess();
                    break;

                case MSG_SET_VEDIOMODE_FAIL:
                    handleSetVedioModeFail(msg.arg1);
                    break;

                case 107:
                case MSG_REMOTEPLAYBACK_RATIO_CHANGED:
                    break;

                case 108:
                    Toast.makeText(MediaPlayerActivity.this, activity.getString(R.string.record_failed),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 125:
                    updateLoadingProgress(40);
                    break;

                // This step sets 60%. After 500 ms the runnable checks whether process is still
                // 60, so a later step that has already written 80 or a playback percentage is not
                // overwritten. If it is still 60, a random figure is shown instead:
                // Math.random()*20 lies in [0, 20), so Math.round gives 60 to 80. process itself
                // stays at 60.
                case 126:
                    updateLoadingProgress(60);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (process == 60) {
                                long r = Math.round(60 + Math.random() * 20);
                                loadingMsg.setText(r + "%");
                            }
                        }
                    }, 500);
                    break;

                case 127:
                    updateLoadingProgress(80);
                    break;

                case 133:
                    Logger.d("视频成功停止了");
                    break;

                case MSG_REMOTEPLAYBACK_PLAY_FINISH:
                    handleHistoryPlayFinish();
                    break;

                case MSG_REMOTEPLAYBACK_PLAY_SUCCUSS:
                    handlerHistoryPlaySuccess();
                    break;

                case MSG_REMOTEPLAYBACK_SEARCH_FILE_SUCCUSS:
                    updateLoadingProgress(20);
                    break;

                case MSG_REMOTEPLAYBACK_PLAY_START:
                    updateLoadingProgress(40);
                    break;

                case MSG_REMOTEPLAYBACK_CONNECTION_START:
                    updateLoadingProgress(60);
                    break;

                case MSG_REMOTEPLAYBACK_CONNECTION_SUCCESS:
                    updateLoadingProgress(80);
                    break;

                // msg.obj is the first cloud or device record file found by queryHistoryRecord. It
                // is stored in recordFile before the dialog opens, because startHistoryPlay shows
                // a parameter error and returns while recordFile is null.
                case MSG_START_PLAY_HISTORY:
                    Logger.d("MSG_START_PLAY_HISTORY");
                    Object obj = msg.obj;
                    // 初始化播放文件
                    recordFile = obj;
                    long startTime = 0;
                    long stopTime = 0;
                    if (obj instanceof EZCloudRecordFile) {
                        EZCloudRecordFile file = (EZCloudRecordFile) obj;
                        startTime = file.getStartTime().getTimeInMillis();
                        stopTime = file.getStopTime().getTimeInMillis();
                    } else if (obj instanceof EZDeviceRecordFile) {
                        EZDeviceRecordFile file = (EZDeviceRecordFile) obj;
                        startTime = file.getStartTime().getTimeInMillis();
                        stopTime = file.getStopTime().getTimeInMillis();
                    }
                    // The clip length in whole seconds becomes the progress bar maximum, the same
                    // unit updateProgressUI uses for progress. Example: a clip from 10:00:00 to
                    // 10:03:25 gives 205000 ms, then 205 s, min 3 and sec 25, shown as "00:03:25".
                    // If obj is neither file type, both times stay 0 and length is 0.
                    int length = Long.valueOf(stopTime - startTime).intValue() / 1000;
                    progressBarPlayback.setMax(length);
                    int min = length / 60;
                    int sec = length - min * 60;
                    tvHistoryRecordTimeLength.setText(String.format("%s:%s:%s", "00", String.format("%02d", min), String.format("%02d", sec)));
                    progressBarPlayback.setProgress(0);
                    // 弹出确认框
                    showPlayVedioConfirmDialog(PLAYER_PLAY_MODE.HISTORY_PLAY);
                    break;

                case MSG_QUERY_HISTORY_RECORD:
                    queryHistoryRecord();
                    break;

                case MSG_ERROR_ALARM_TIME_IS_WRONG:
                    Toast.makeText(activity, activity.getString(R.string.alarm_time_is_wrong), Toast.LENGTH_SHORT).show();
                    break;

                case MSG_ERROR_HISTORY_RECORD_NOT_FOUND:
                    Toast.makeText(activity, activity.getString(R.string.history_vedio_not_found),
                            Toast.LENGTH_SHORT).show();
                    // The stored "accessToken" entry is deleted before initAccessToken runs. The
                    // play threads use the same two steps after player or device lookups fail.
                    dbhelper.kv_delete("accessToken");
                    MediaPlayerActivity.this.initAccessToken();
                    break;

                case MSG_PTZ_ARROW_LEFT_HIDE:
                    ptzArrowLeft.setVisibility(View.GONE);
                    break;

                case MSG_PTZ_ARROW_RIGHT_HIDE:
                    ptzArrowRight.setVisibility(View.GONE);
                    break;

                case MSG_PTZ_ARROW_UP_HIDE:
                    ptzArrowUp.setVisibility(View.GONE);
                    break;

                case MSG_PTZ_ARROW_DOWN_HIDE:
                    ptzArrowDown.setVisibility(View.GONE);
                    break;

                // Posted every 300 ms by the Timer started in handlerHistoryPlaySuccess. This lets
                // the timer thread drive view updates through the handler.
                case MSG_PLAY_UI_UPDATE:
                    //更新历史视频播放进度
                    updateProgressUI();
                    break;

                // Unmatched codes are only logged, so a new player code does nothing until a case
                // is added for it.
                default:
                    Logger.d("what=" + msg.what);
                    break;
            }
        }
    };
    private TextView emptyText;
    private XRecyclerView recyclerView;
    /**
     * Both defaults are overwritten when the intent has extras. serialId and cameraNo together
     * address the camera in SDK calls, PTZ requests, the cover upload and the adapter.
     */
    private String cameraId = "cameraId";
    private String serialId = "serialId";
    /**
     * Parsed from the "nodeId" extra and sent as the node id of the alarm event query.
     */
    private Integer nodeId;
    private VedioAlarmInfoAdapter mAdapter;
    /**
     * Set only in history mode. queryHistoryRecord parses it as "yyyy-MM-dd HH:mm:ss", and a null
     * parse result leads to MSG_ERROR_ALARM_TIME_IS_WRONG.
     */
    private String alarmTime;
    // 底部工具栏
    private ImageButton btnPlay;

    private DatabaseHelper dbhelper;

    /**
     * Paging fields written by the refresh and load-more listeners in initView.
     */
    int start = 0;
    int size = 10;
    Calendar beginTime = null;
    Calendar endTime = null;
    Mode mode = Mode.FRESH;
    private TextView loadingMsg;
    private LinearLayout layoutLoadingMsg;

    /**
     * Holds the last percentage written by updateLoadingProgress. The delayed runnable in case 126
     * reads it to see whether a later step has already replaced the text.
     */
    private int process;
    private void updateLoadingProgress(int n) {
        process = n;
        loadingMsg.setText(n + "%");

    }

    // 播放配置
    private EZMediaPlayer mEZMediaPlayer;
    /**
     * A play thread replaces this with a new player on each start. It is read on the main thread
     * by sound, quality, capture and progress code, so it can still be null before the first play
     * thread assigns it.
     */
    private EZPlayer mEZPlayer;
    /**
     * Holds the current surface holder, or null while the surface is destroyed. The play threads
     * hand it to the player. When the surface appears after the player exists, surfaceCreated
     * attaches it instead.
     */
    private SurfaceHolder mRealPlaySh = null;
    private SurfaceView mRealPlaySv = null;
    /**
     * Flipped by the sound button. openSound applies it both to the player and to the button icon.
     */
    private boolean IS_MUTE = false;

    // 播放UI
    private Button btnQuality;
    private PopupWindow mQualityPopupWindow = null;

    private Button ptzUp;
    private Button ptzDown;
    private Button ptzLeft;
    private Button ptzRight;
    private Button ptzZoomIn;
    private Button ptzZoomOut;

    /**
     * Starts at HD. Only the worker thread in setQualityMode changes it, and setVideoLevel shows
     * it on btnQuality.
     */
    private EZConstants.EZVideoLevel mCurrentQulityMode = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;
    private ImageButton btnSound;

    private ProgressBar progressBarPlayback = null;
    private TextView tvHistoryRecordTimeLength;
    private TextView tvHistoryRecordStartTime;

    private LinearLayout layoutProgressBarPlayback;
    // 缓存历史视频进度变化定时器，更新历史视频时使用
    private Timer progressBarUpdateTimer = null;

    private ScaleGestureDetector mScaleGestureDetector;

    private SharedPreferences mSp;

    private String cameraName = null;
    /**
     * Fetched by the first live-play thread and then reused. handlePlaySuccess and onClick use it
     * to decide whether PTZ controls are offered.
     */
    private EZDeviceInfo mDeviceInfo = null;
    /**
     * True from the moment a play thread starts, in either mode, until stopRealPlay or
     * stopHistoryPlay clears it. startRealPlay returns early while it is set, so a second live
     * thread is not started.
     */
    private boolean STATE_PLAY = false;
    /**
     * Starts true. The first stopHistoryPlay call, made by startRealPlay, therefore passes its
     * guard even though nothing has played yet. With mEZPlayer still null, that call only
     * interrupts any thread and clears both flags.
     */
    private boolean HISTORY_PLAY_STATE = true;

    /**
     * The most recent play thread. Both stop methods interrupt it.
     */
    private Thread threadPlayer;

    /**
     * Set by the fullscreen button. onBackPressed clears it, and while it is set, back returns to
     * portrait instead of leaving.
     */
    private boolean SCREEN_LANDSCAPE = false;
    private ImageButton btnBackToRealPlay;
    /**
     * A 1-based channel number. It stays 1 when the "cameraNo" extra is missing or not all digits.
     * startRealPlay uses cameraNo - 1 to index the device's camera list.
     */
    private int cameraNo = 1;
    private EZCameraInfo mCameraInfo = null;
    /**
     * Switched by startRealPlay and startHistoryPlay. onClick reads it to decide which start or
     * stop the play button runs, and handlePlaySuccess reads it to decide on the cover upload.
     */
    private PLAYER_PLAY_MODE playMode = PLAYER_PLAY_MODE.REAL_PLAY;
    //当前监控点是不是已经确认过在流量情况下使用流量进行播放
    private boolean WIFI_MODE_PLAY_VEDIO_CONFIRMED = false;
    // 非wifi情况下播放，是否需要提示用户
    private boolean networkNotice = false;

    private List<DeviceEventBean> eventList = new ArrayList<>();
    /**
     * Holds either an EZCloudRecordFile or an EZDeviceRecordFile. Other code tells them apart with
     * instanceof. startRealPlay sets it back to null.
     */
    private Object recordFile = null;

    /**
     * These arrow images are shown while a swipe-driven PTZ move runs and hidden by the
     * MSG_PTZ_ARROW_*_HIDE messages.
     */
    private ImageView ptzArrowUp;
    private ImageView ptzArrowDown;
    private ImageView ptzArrowLeft;
    private ImageView ptzArrowRight;

    /**
     * Extra touch areas that share mOnTouchListener and its id cases with the ptz buttons, so
     * pressing either one moves the camera in the same direction.
     */
    private View ptzViewUp;
    private View ptzViewDown;
    private View ptzViewLeft;
    private View ptzViewRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The preferences file name includes the user id, so the last-read time stored by
        // getVideoEventList is kept per user.
        dbhelper = new DatabaseHelper(MediaPlayerActivity.this, HuaJieApplition.DB_NAME);
        mSp = SPUtil.getSp(this, "display_sp_uid" + HuaJieApplition.uId);
        // 得到参数
        Bundle extras = MediaPlayerActivity.this.getIntent().getExtras();
        if (extras != null) {
            cameraId = extras.getString("cameraId");
            serialId = extras.getString("serialId");
            cameraName = extras.getString("cameraName");
            nodeId = Integer.valueOf(extras.getString("nodeId"));
            String str_cameraNo = extras.getString("cameraNo");
            // Only an all-digit value replaces the default. Example: "2" gives cameraNo 2, while
            // "2a", an empty string or a missing extra keep 1.
            if (str_cameraNo != null && str_cameraNo.matches("[0-9]+")) {
                cameraNo = Integer.valueOf(str_cameraNo);
            }

            String playMode = extras.getString("playMode");
            // The extra must equal the enum name "HISTORY_PLAY". Any other value keeps REAL_PLAY
            // and leaves alarmTime null.
            if (playMode != null && playMode.equals(PLAYER_PLAY_MODE.HISTORY_PLAY.toString())) {
                this.playMode = PLAYER_PLAY_MODE.HISTORY_PLAY;
                alarmTime = extras.getString("alarmTime");
            }
            Logger.d("serialId = " + serialId);
            Logger.d("cameraId = " + cameraId);
            Logger.d("nodeId = " + nodeId);
            Logger.d("cameraNo = " + cameraNo);

        }
        // wifi模式播放是否通知用户标志
        String keyNetWorkNotice = dbhelper.kv_find_by_key("keyNetWorkNotice");
        // A missing key counts the same as "true". The mobile-data prompt is therefore on unless
        // the stored value is something other than "true".
        if (keyNetWorkNotice == null) {
            networkNotice = true;
        } else if ("true".equals(keyNetWorkNotice)) {
            networkNotice = true;
        } else {
            networkNotice = false;
        }
        // The fields are read from the extras before super.onCreate. The base class calls
        // initHeader, initView and initEvent there, which read cameraName, playMode and the ids.
        super.onCreate(savedInstanceState);
    }

    /**
     * Called for both live and history success. It hides the loading overlay, applies the current
     * mute state and, in live mode only, uploads a frame as the camera cover.
     */
    private void handlePlaySuccess() {
        layoutLoadingMsg.setVisibility(View.INVISIBLE);
        openSound();
        if (playMode == PLAYER_PLAY_MODE.REAL_PLAY) {
            //上传摄像头截图
            getCapture();
        }
        // The PTZ touch listeners are attached only here, so buttons and swipes do nothing until a
        // stream reports success. Four conditions must all hold: device info is loaded, the device
        // supports PTZ, it has exactly one camera, and the user's permission list contains the PTZ
        // code.
        if (null != mDeviceInfo&&mDeviceInfo.isSupportPTZ()&&mDeviceInfo.getCameraInfoList().size()==1&& HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.CAMERA_PTZ.getCode())) {
            mRealPlaySv.setOnTouchListener(mPalyerScreenOnTouchListener);
            ptzUp.setOnTouchListener(mOnTouchListener);
            ptzViewUp.setOnTouchListener(mOnTouchListener);

            ptzDown.setOnTouchListener(mOnTouchListener);
            ptzViewDown.setOnTouchListener(mOnTouchListener);

            ptzLeft.setOnTouchListener(mOnTouchListener);
            ptzViewLeft.setOnTouchListener(mOnTouchListener);

            ptzRight.setOnTouchListener(mOnTouchListener);
            ptzViewRight.setOnTouchListener(mOnTouchListener);

            ptzZoomIn.setOnTouchListener(mOnTouchListener);
            ptzZoomOut.setOnTouchListener(mOnTouchListener);
        }
    }

    /**
     * Retries capturePicture until it returns a bitmap, sleeping 35 ms between tries. indexTime
     * runs from 0 to 30, giving at most 31 captures and 30 sleeps, so about 1050 ms of waiting.
     * The result is still null if every try fails.
     */
    private Bitmap getBitmap(int indexTime) {
        Bitmap bitmap = mEZPlayer.capturePicture();
        if (bitmap == null && indexTime < 30) {
            try {
                Thread.sleep(35);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            indexTime++;
            return getBitmap(indexTime);
        } else {
            return bitmap;
        }

    }

    /**
     * Captures a frame from the live player and uploads it as a multipart request with "sn",
     * "cameraNo" and "file" (JPEG bytes). The response is ignored by the empty callback. Upload
     * exceptions are logged, and the bitmap is recycled whether or not the upload succeeds.
     */
    private void getCapture() {
        final Bitmap bmp = getBitmap(0);

        if (bmp != null) {
            try {
                Map<String, Object> params = new HashMap<>();
                params.put("sn", serialId);
                params.put("cameraNo", cameraNo);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                Logger.d("getBitmap:w = " + w + " h = " + h);
                // Wide frames are compressed harder. Example: a frame 1280 px wide uses JPEG
                // quality 10, while one 640 px wide uses 40.
                if (w > 720) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 10, bos);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                }
                byte[] bytes = bos.toByteArray();
                params.put("file", bytes);
                bos.close();
                ApiUtil util = new ApiUtil(this, new BaseServerApiCallBack() {
                    @Override
                    protected void callback(BaseResponse responseData) {

                    }
                });
                util.sendMultiFormRequest(ServerApiEnum.STATION_CAMERA_UPDATE_COVER, params);
                Thread.sleep(400);
            } catch (Exception e1) {
                Logger.e(e1.getMessage(), e1);
            } finally {
                // After recycle the bitmap cannot be drawn again. It exists only for this upload.
                bmp.recycle();
            }
        } else {
            Logger.e("摄象头抓屏失败");
        }
    }

    /**
     * Reads one Java-serialized object from the byte array. Any exception, including a wrong class
     * or corrupt data, is printed and null is returned.
     */
    public static Object byteToObject(byte[] bytes) {
        Object obj = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            obj = ois.readObject();
            bis.close();
            ois.close();
        } catch (Exception e) {
            System.out.println("translation" + e.getMessage());
            e.printStackTrace();
        }
        return obj;
    }

    private void handlePlayFail() {
        loadingMsg.setText(getString(R.string.play_failed_try_again));
        stopRealPlay();
    }

    /**
     * Any earlier timer is cancelled first, so only one timer posts progress updates. The new one
     * fires after 300 ms and then every 300 ms. It posts a message rather than calling
     * updateProgressUI, because TimerTask runs on the timer's own thread.
     */
    private void handlerHistoryPlaySuccess() {
        handlePlaySuccess();
        if (progressBarUpdateTimer != null) {
            progressBarUpdateTimer.cancel();
        }
        progressBarUpdateTimer = new Timer();
        progressBarUpdateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_PLAY_UI_UPDATE);
            }
        }, 300, 300);

    }

    /**
     * 历史播放状态播放完成硬件处理
     */
    private void handleHistoryPlayFinish() {
        // stopHistoryPlay writes the paused text. The finished text is set after it so that it is
        // the one left showing.
        stopHistoryPlay();
        loadingMsg.setText(getString(R.string.play_over));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If a player already exists it gets the new surface at once. Otherwise the holder is only
        // kept, and the next play thread passes it on.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(holder);
        }
        mRealPlaySh = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from the surface that is going away and cancels the progress timer,
        // so no more history progress updates are posted until playback succeeds again.
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(null);
        }
        if (progressBarUpdateTimer != null) {
            progressBarUpdateTimer.cancel();
        }
        mRealPlaySh = null;
    }

    @Override
    protected void initView() {
        // The detector is fed only from handPointEvent, and only while two or more pointers are
        // down.
        mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
        mRealPlaySv = (SurfaceView) findViewById(R.id.realplay_sv);
        // Registering this activity as the surface callback keeps mRealPlaySh current for the play
        // threads.
        mRealPlaySv.getHolder().addCallback(this);
        loadingMsg = (TextView) findViewById(R.id.loadingMsg);
        //播放控制布局
        layoutLoadingMsg = (LinearLayout) findViewById(R.id.layout_loadingMsg);
        btnPlay = (ImageButton) findViewById(R.id.realplay_play_btn);
        btnBackToRealPlay = (ImageButton) findViewById(R.id.btn_back_to_real_play);
        btnSound = (ImageButton) findViewById(R.id.realplay_sound_btn);
        btnQuality = (Button) findViewById(R.id.realplay_quality_btn);
        progressBarPlayback = (ProgressBar) findViewById(R.id.remoteplayback_progressbar);
        layoutProgressBarPlayback = (LinearLayout) findViewById(R.id.layout_remoteplayback_progressbar);
        tvHistoryRecordTimeLength = (TextView) findViewById(R.id.tv_history_record_time_length);
        tvHistoryRecordStartTime = (TextView) findViewById(R.id.tv_history_record_start_time);

        // The wait dialog cannot be cancelled by the user. Only handleSetVedioModeSuccess or
        // handleSetVedioModeFail dismiss it.
        mWaitDialog = new WaitDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mWaitDialog.setCancelable(false);

        ptzUp = (Button) findViewById(R.id.ptz_up);
        ptzDown = (Button) findViewById(R.id.ptz_down);
        ptzLeft = (Button) findViewById(R.id.ptz_left);
        ptzRight = (Button) findViewById(R.id.ptz_right);
        ptzZoomIn = (Button) findViewById(R.id.ptz_zoomin);
        ptzZoomOut = (Button) findViewById(R.id.ptz_zoomout);

        ptzArrowUp = (ImageView) findViewById(R.id.ptz_arrow_up);
        ptzArrowDown = (ImageView) findViewById(R.id.ptz_arrow_down);
        ptzArrowLeft = (ImageView) findViewById(R.id.ptz_arrow_left);
        ptzArrowRight = (ImageView) findViewById(R.id.ptz_arrow_right);
        ptzViewUp = findViewById(R.id.ptz_view_up);
        ptzViewDown = findViewById(R.id.ptz_view_down);
        ptzViewLeft = findViewById(R.id.ptz_view_left);
        ptzViewRight = findViewById(R.id.ptz_view_right);

        //报警上报事件
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        emptyText = (TextView) findViewById(R.id.empty_event_pic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Both listeners post their work 500 ms later on a Handler created on the main thread, so
        // eventList and the paging fields are changed on that thread.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.FRESH;
                        Logger.d("onPullDownToRefresh,重新加载,");
                        if (eventList.isEmpty()) {
                            beginTime = Calendar.getInstance();
                            beginTime.add(Calendar.YEAR, -1);
                            endTime = Calendar.getInstance();
                            start = 0;
                            size = 10;
                        } else {
                            // The first entry is the newest event, because the query orders by
                            // event_time DESC.
                            Date lastEventDate = eventList.get(0).getDateTime();
                            beginTime.setTime(lastEventDate);
                            beginTime.add(Calendar.SECOND, 1);
                            endTime = Calendar.getInstance();
                            start = 0;
                            size = Integer.MAX_VALUE;
                        }
                        // Passing 0 as start makes the success callback clear eventList and
                        // replace it with the first page.
                        getVideoEventList(0);
                    }
                }, 500);

            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.LOAD_MORE;
                        start += size;
                        Logger.d("onPullUpToRefresh,加载更多");
                        // When the list is empty, the listener returns without sending a request.
                        if (eventList.isEmpty()) {
                            return;
                        } else {
                            Date lastEventDate = eventList.get(eventList.size() - 1).getDateTime();
                            endTime.setTime(lastEventDate);
                            endTime.set(Calendar.SECOND, -1);
                            beginTime = Calendar.getInstance();
                            beginTime.setTime(endTime.getTime());
                            beginTime.add(Calendar.DAY_OF_MONTH, -7);
                            start = 0;
                            size = 10;
                        }
                        // The current list size is the offset, so the callback appends. Example:
                        // after 15 events are loaded, the next request uses start 15.
                        getVideoEventList(eventList.size());
                    }
                }, 500);

            }
        });

        ImageButton btnShowPtz = (ImageButton) findViewById(R.id.btn_show_ptz);
        // Only the icon changes here. onClick separately checks the same permission before opening
        // the PTZ panel.
        if (!HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.CAMERA_PTZ.getCode())) {
            btnShowPtz.setBackgroundResource(R.drawable.ptz_key_disabled);
        } else {
            btnShowPtz.setBackgroundResource(R.drawable.ptz_key);
        }
        recyclerView.setRefreshing(true);
    }

    @Override
    protected void initEvent() {

        // History mode searches for a recording first, through the handler, and the confirm dialog
        // appears only after a file is found. Live mode goes straight to the confirm dialog.
        if (playMode == PLAYER_PLAY_MODE.HISTORY_PLAY) {
            mHandler.sendEmptyMessage(MSG_QUERY_HISTORY_RECORD);
        } else {
            showPlayVedioConfirmDialog(PLAYER_PLAY_MODE.REAL_PLAY);
        }

        btnQuality.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openQualityPopupWindow(btnQuality);
            }
        });
        btnBackToRealPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayVedioConfirmDialog(PLAYER_PLAY_MODE.REAL_PLAY);
            }
        });
        // The adapter receives mHandler, eventList, the camera ids and the item layout.
        // getVideoEventList changes eventList and then calls notifyDataSetChanged.
        mAdapter = new VedioAlarmInfoAdapter(this, eventList,mHandler, cameraId, R.layout.adapter_vedio_alarm_list_item,serialId,cameraNo);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    /**
     * 查询历史视频
     */
    private void queryHistoryRecord() {
        // The recording searches run on THREAD_POOL, off the main thread. The outcome always
        // returns as one Message to mHandler.
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                Date date = DateTimeUtil.parseStringToDate(alarmTime, "yyyy-MM-dd HH:mm:ss");
                if (null != date) {
                    List<EZCloudRecordFile> ezCloudRecordFiles = null;
                    try {
                        // The cloud search window is narrow, from 1 s before to 5 s after the
                        // alarm. Example: an alarm at 12:00:00 searches 11:59:59 to 12:00:05, and
                        // the first file returned is used.
                        Calendar beginCalendar = Calendar.getInstance();
                        beginCalendar.setTime(date);
                        beginCalendar.add(Calendar.SECOND, -1);
                        Calendar endCalendar = Calendar.getInstance();
                        endCalendar.setTime(date);
                        endCalendar.add(Calendar.SECOND, +5);
                        ezCloudRecordFiles = mEZOpenSDK.searchRecordFileFromCloud(serialId, cameraNo, beginCalendar, endCalendar);
                    } catch (Exception e) {
                        Logger.e(e.getMessage(), e);
                        // A failed cloud search counts as an empty list, so the device search is
                        // tried next.
                        ezCloudRecordFiles = new ArrayList<>();
                    }
                    if (!ezCloudRecordFiles.isEmpty()) {
                        message.what = MSG_START_PLAY_HISTORY;
                        message.obj = ezCloudRecordFiles.get(0);
                    } else {
                        // 在设备上查询历史录像
                        List<EZDeviceRecordFile> ezDeviceRecordFiles;
                        try {
                            // The device search window is wider, from 60 s before to 60 s after.
                            // Example: an alarm at 12:00:00 searches 11:59:00 to 12:01:00.
                            Calendar beginCalendar = Calendar.getInstance();
                            beginCalendar.setTime(date);
                            beginCalendar.add(Calendar.SECOND, -60);
                            Calendar endCalendar = Calendar.getInstance();
                            endCalendar.setTime(date);
                            endCalendar.add(Calendar.SECOND, +60);
                            ezDeviceRecordFiles = mEZOpenSDK.searchRecordFileFromDevice(serialId, cameraNo, beginCalendar, endCalendar);
                        } catch (Exception e) {
                            Logger.e(e.getMessage(), e);
                            ezDeviceRecordFiles = new ArrayList<>();
                        }
                        if (ezDeviceRecordFiles != null && !ezDeviceRecordFiles.isEmpty()) {
                            message.what = MSG_START_PLAY_HISTORY;
                            message.obj = ezDeviceRecordFiles.get(0);
                        } else {
                            message.what = MSG_ERROR_HISTORY_RECORD_NOT_FOUND;
                        }
                    }
                } else {
                    message.what = MSG_ERROR_ALARM_TIME_IS_WRONG;

                }
                // The message is always sent.
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * 获得上报记录
     *
     * @param start 开始
     */
    public void getVideoEventList(final int start) {
        // Fetches one page of alarm events for this camera node. start 0 replaces the list and any
        // other value appends to it. The request always uses a page of 15, event class "2" and
        // event type "3", ordered by event_time DESC.
        Map params = new HashMap();
        params.put("start", String.valueOf(start));
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        // The time window ends one day after now and begins seven days before now. Example: if it
        // is day D at 09:30, end is day D+1 at 09:30 and begin is day D-7 at 09:30.
        c.add(Calendar.DATE, 1);
        String end = formatter.format(c.getTime());
        c.add(Calendar.DATE, -8);
        String begin = formatter.format(c.getTime());
        params.put("endTime", end);
        params.put("beginTime", begin);
        params.put("eventClass", "2");
        params.put("nodeType", "cameraNode");
        Logger.d("****camernodeId=" + nodeId + "*******camerId:" + cameraId);
        params.put("nodeId", String.valueOf(nodeId));
        params.put("eventType", "3");
        params.put("size", "15");
        params.put("orderField", "event_time");
        params.put("orderType", "DESC");
        ViseHttp.RETROFIT().create(EventService.class)
                .queryEvent(HuaJieApplition.uId, HuaJieApplition.pwd, String.valueOf(start), "15",
                        (String) params.get("beginTime"), (String) params.get("endTime"),
                        (String) params.get("orderField"), (String) params.get("orderType"),
                        (String) params.get("eventClass"), (String) params.get("eventType"),
                        (String) params.get("nodeId"))
                .compose(ApiTransformer.<QueryDeviceEventResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<QueryDeviceEventResponse>() {

                    @Override
                    public void onSuccess(QueryDeviceEventResponse data) {
                        // Only a head code of 0 changes the list. Other codes leave eventList and
                        // the view as they are.
                        if (data.getHead().getCode() == 0) {
                            List<DeviceEventBean> events;
                            if (start == 0) {// 默认列表
                                eventList.clear();
                                events = data.getEventList();
                                Logger.d("camerId:" + cameraId + "....." + events.toString());
                                eventList.addAll(events);
                                if (!eventList.isEmpty()) {// 重置是否读取过消息
                                    // The newest event time plus one second is stored, in
                                    // milliseconds, as "last_msg_read_time". Example: an event at
                                    // t ms stores t + 1000. The global new-message flag is then
                                    // cleared.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(eventList.get(0).getDateTime().getTime());
                                    calendar.add(Calendar.SECOND, 1);
                                    SPUtil.putString(mSp, "last_msg_read_time",
                                            String.valueOf(calendar.getTimeInMillis()));
                                    HuaJieApplition.HAVE_NEW_MSG_INVERTER = false;
                                }
                                recyclerView.setIsnomore(false);
                                recyclerView.refreshComplete();// 刷新完成
                            } else {// 加载更多
                                events = data.getEventList();
                                eventList.addAll(events);
                                // 判断是否有更多数据
                                if (events.size() < 15) {
                                    recyclerView.noMoreLoading();// 没有更多数据
                                } else {
                                    recyclerView.loadMoreComplete();// 加载更多完成
                                }
                            }
                            // The empty placeholder follows the whole list, not just the page that
                            // arrived, so an empty load-more page still shows the list if it
                            // already has events.
                            if (eventList.size() > 0) {
                                emptyText.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }));
    }

    /**
     * Applies IS_MUTE to the player when one exists and always updates the button icon. It runs on
     * each play success and on each sound button press.
     */
    private void openSound() {
        if (!IS_MUTE) {
            if (mEZPlayer != null) {
                mEZPlayer.openSound();
            }
            btnSound.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_selector);
        } else {
            if (mEZPlayer != null) {
                mEZPlayer.closeSound();
            }
            btnSound.setBackgroundResource(R.drawable.ezopen_vertical_preview_sound_off_selector);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_player;
    }

    /**
     * The title falls back to the my_vedio string when no "cameraName" extra was given. The left
     * header area acts like the back button.
     */
    @Override
    protected void initHeader() {
        ((TextView) findViewById(R.id.header_tv2))
                .setText(cameraName == null ? getString(R.string.my_vedio) : cameraName);

        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.header_left_layout);
        layout.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MediaPlayerActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Starts live play on a new thread. First it shows the loading text and hides the playback
     * bar. Then it stops any playback, checks the network, keeps the screen on and refuses to
     * start twice. The thread creates the player, loads device info once, attaches handler and
     * surface, and starts the stream.
     */
    private void startRealPlay() {

        loadingMsg.setVisibility(View.VISIBLE);
        layoutProgressBarPlayback.setVisibility(View.GONE);

        // Any running history playback is stopped before live play starts. stopHistoryPlay also
        // clears STATE_PLAY when playback was active, so the guard below does not block the
        // switch.
        stopHistoryPlay();
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            loadingMsg.setText(getString(R.string.network_error));
            return;
        }
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The guard sits after the network check and the keep-screen flag. A press while a stream
        // is already starting or playing only refreshes those.
        if (STATE_PLAY) {
            return;
        }

        loadingMsg.setText(getString(R.string.is_loading));

        // Clearing recordFile and switching playMode makes the play button and the quality button
        // act on live play from now on.
        recordFile = null;
        playMode = PLAYER_PLAY_MODE.REAL_PLAY;
        btnQuality.setVisibility(View.VISIBLE);
        btnBackToRealPlay.setVisibility(View.GONE);

        Runnable realPlayRunnable = new Runnable() {
            @Override
            public void run() {
                STATE_PLAY = true;
                // 初始化播放器
                mEZPlayer = getEZPlayer(0);

                // getEZPlayer returns null only after all its retries fail. The error text is
                // posted to the handler, because this worker thread cannot set it directly.
                if (mEZPlayer == null) {
                    Message message = new Message();
                    message.what = MSG_UPDATE_LOADDING_TEXT_VIEW;
                    message.obj = MediaPlayerActivity.this.activity.getString(R.string.connect_server_failed);
                    mHandler.sendMessage(message);
                    dbhelper.kv_delete("accessToken");
                    // Looper.prepare gives this worker thread a message loop for initAccessToken.
                    // Looper.loop blocks until that loop quits, so the return below runs only
                    // afterwards.
                    Looper.prepare();
                    MediaPlayerActivity.this.initAccessToken();
                    Looper.loop();
                    return;
                }

                if (mDeviceInfo == null) {
                    try {
                        // 通过设备ID得到设备对象
                        mDeviceInfo = getDeviceInfoById(0);
                        // Status 2 shows the device_is_not_online text and ends the thread without
                        // starting the player.
                        if (mDeviceInfo.getStatus() == 2) {
                            Message message = new Message();
                            message.what = MSG_UPDATE_LOADDING_TEXT_VIEW;
                            message.obj = MediaPlayerActivity.this.activity.getString(R.string.device_is_not_online);
                            mHandler.sendMessage(message);
                            return;
                        }
                        Logger.d("Heihei...serialId=" + serialId + ",cameraNo=" + cameraNo);
                        // cameraNo is 1-based and the list is 0-based. Example: cameraNo 1 reads
                        // index 0.
                        mCameraInfo = mDeviceInfo.getCameraInfoList().get(cameraNo - 1);
                        if (mCameraInfo == null) {
                            Logger.e("camera not exist");
                            return;
                        }
                    } catch (BaseException e) {
                        String errorInfo = "code======!======" + e.getErrorCode();
                        Logger.e(errorInfo, e.getMessage());
                        Message message = new Message();
                        message.what = MSG_UPDATE_LOADDING_TEXT_VIEW;
                        message.obj = MediaPlayerActivity.this.activity.getString(R.string.get_camera_info_failed);
                        mHandler.sendMessage(message);
                        dbhelper.kv_delete("accessToken");
                        try {
                            Looper.prepare();
                            MediaPlayerActivity.this.initAccessToken();
                            Looper.loop();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return;
                    }

                }
                // 设置播放器回调
                mEZPlayer.setHandler(mHandler);
                // 如果在surfaceCreated中mRealPlaySh为空可能存在的情况
                // 1、surfacecreate == > 2、初始化当前类 == > 3、invateUI显示surfaceview == >如果此时没收到surfacecreate，mRealPlaySh为空
                mEZPlayer.setSurfaceHold(mRealPlaySh);
                // 开始播放
                mEZPlayer.startRealPlay();
            }
        };
        // Each start makes a new thread. threadPlayer keeps only the latest, which is the one the
        // stop methods interrupt.
        threadPlayer = new Thread(realPlayRunnable);
        threadPlayer.start();
        btnPlay.setBackgroundResource(R.drawable.play_stop_selector);
    }

    /**
     * The same retry pattern applies here: up to 11 tries, 20 ms apart. Exceptions from
     * getDeviceInfo are logged and count as a null result, except the last try's BaseException,
     * which is thrown so that the caller asks for a new token.
     */
    private EZDeviceInfo getDeviceInfoById(int indexTime) throws BaseException {
        Logger.i("AAAA", "getDeviceInfoById : " + indexTime);
        EZDeviceInfo device = null;
        try {
            device = mEZOpenSDK.getDeviceInfo(serialId);
        } catch (Exception e) {
            Logger.i("AAAA", "getDeviceInfoById exception:" + e.toString());
            if (indexTime >= 10 && e instanceof BaseException) {
                throw (BaseException) e;
            }
        }
        if (device == null && indexTime < 10) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            indexTime++;
            return getDeviceInfoById(indexTime);
        } else {
            return device;
        }

    }

    /**
     * Calls createPlayer up to 11 times (indexTime 0 to 10), sleeping 20 ms after each null. That
     * is at most 200 ms of waiting before null is returned.
     */
    private EZPlayer getEZPlayer(int indexTime) {
        Logger.d("getgetget.....serialID = " + serialId);
        Logger.d("getgetget.....camaraNO = " + cameraNo);
        EZPlayer ezPlayer = mEZOpenSDK.createPlayer(serialId, cameraNo);
        if (ezPlayer == null && indexTime < 10) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            indexTime++;
            return getEZPlayer(indexTime);
        } else {
            return ezPlayer;
        }
    }

    private void stopRealPlay() {
        // The paused text and overlay are shown even when nothing is playing. Only the player stop
        // below depends on STATE_PLAY.
        loadingMsg.setText(getString(R.string.vedio_is_paused));
        layoutLoadingMsg.setVisibility(View.VISIBLE);
        if (!STATE_PLAY) {
            return;
        }
        if (mEZPlayer != null) {
            mEZPlayer.closeSound();
            mEZPlayer.stopRealPlay();
            btnPlay.setBackgroundResource(R.drawable.play_play_selector);
        }

        // An interrupt ends a current Thread.sleep in the retry helpers early. They catch it and
        // carry on with the next try.
        if (threadPlayer != null) {
            threadPlayer.interrupt();
        }

        STATE_PLAY = false;
    }

    /**
     * Plays the clip in recordFile. It needs a file set by MSG_START_PLAY_HISTORY, stops both
     * modes first, then creates a player on a new thread and starts playback of the cloud or
     * device file.
     */
    private void startHistoryPlay() {
        if (recordFile == null) {
            Toast.makeText(this, getString(R.string.param_is_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        layoutProgressBarPlayback.setVisibility(View.VISIBLE);
        loadingMsg.setVisibility(View.VISIBLE);
        // stopRealPlay clears STATE_PLAY left from live play, and stopHistoryPlay stops any
        // earlier clip. Only then do the flags below describe the new playback.
        stopRealPlay();
        stopHistoryPlay();

        if (!ConnectionDetector.isNetworkAvailable(this)) {
            loadingMsg.setText(getString(R.string.network_error));
            return;
        }
        loadingMsg.setText(getString(R.string.is_loading));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The flag is set on the main thread before the worker starts. An immediate play-button
        // press therefore stops playback instead of starting another one.
        HISTORY_PLAY_STATE = true;
        playMode = PLAYER_PLAY_MODE.HISTORY_PLAY;
        btnQuality.setVisibility(View.INVISIBLE);
        btnBackToRealPlay.setVisibility(View.VISIBLE);

        Runnable playbackRunnable = new Runnable() {
            @Override
            public void run() {
                STATE_PLAY = true;
                // 初始化播放器
                mEZPlayer = getEZPlayer(0);
                if (mEZPlayer == null) {
                    return;
                }
                // 设置播放器回调
                mEZPlayer.setHandler(mHandler);
                // 如果在surfaceCreated中mRealPlaySh为空可能存在的情况
                // 1、surfacecreate == > 2、初始化当前类 == > 3、invateUI显示surfaceview == >如果此时没收到surfacecreate，mRealPlaySh为空
                mEZPlayer.setSurfaceHold(mRealPlaySh);
                // The startPlayback overload is chosen by the runtime type of recordFile. Any
                // other type starts nothing.
                if (recordFile instanceof EZCloudRecordFile) {
                    mEZPlayer.startPlayback((EZCloudRecordFile) recordFile);
                } else if (recordFile instanceof EZDeviceRecordFile) {
                    mEZPlayer.startPlayback((EZDeviceRecordFile) recordFile);
                }
            }
        };
        threadPlayer = new Thread(playbackRunnable);
        threadPlayer.start();
        btnPlay.setBackgroundResource(R.drawable.play_stop_selector);
    }

    private void stopHistoryPlay() {
        // As in stopRealPlay, the paused text and overlay are shown even when nothing is playing.
        // Only the player stop below depends on HISTORY_PLAY_STATE.
        loadingMsg.setText(getString(R.string.vedio_is_paused));
        layoutLoadingMsg.setVisibility(View.VISIBLE);
        if (!HISTORY_PLAY_STATE) {
            return;
        }
        HISTORY_PLAY_STATE = false;

        if (mEZPlayer != null) {
            mEZPlayer.closeSound();
            mEZPlayer.stopPlayback();
            btnPlay.setBackgroundResource(R.drawable.play_play_selector);
        }

        if (threadPlayer != null) {
            threadPlayer.interrupt();
        }

        // STATE_PLAY is cleared as well, so a later startRealPlay is not blocked by its guard.
        STATE_PLAY = false;

    }

    /**
     * 屏幕方向切换...
     */
    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait. onConfigurationChanged then restores the
        // header and controls.
        if (SCREEN_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            SCREEN_LANDSCAPE = false;
        } else {
            stopRealPlay();
            stopHistoryPlay();
            this.setResult(RESULT_OK, null);
            MediaPlayerActivity.this.finish();
        }

    }

    @Override
    protected void onStop() {
        Logger.d("stop");
        super.onStop();
        // Stopping both modes in onStop means nothing keeps playing or updating while the activity
        // is not visible.
        stopRealPlay();
        stopHistoryPlay();
    }

    /**
     * Opens the HD, balanced and fluent choices just above the anchor button. Nothing happens
     * without a player, and any popup already open is closed first.
     */
    private void openQualityPopupWindow(View view) {
        if (mEZPlayer == null) {
            return;
        }

        closeQualityPopupWindow();

        ViewGroup qualityView = (ViewGroup) ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.realplay_quality_items, null, true);

        Button btnHDQuality = (Button) qualityView.findViewById(R.id.quality_hd_btn);
        btnHDQuality.setOnClickListener(mOnPopWndClickListener);
        Button btnBQuality = (Button) qualityView.findViewById(R.id.quality_balanced_btn);
        btnBQuality.setOnClickListener(mOnPopWndClickListener);
        Button btnLowQuality = (Button) qualityView.findViewById(R.id.quality_flunet_btn);
        btnLowQuality.setOnClickListener(mOnPopWndClickListener);

        btnLowQuality.setVisibility(View.VISIBLE);
        btnBQuality.setVisibility(View.VISIBLE);
        btnHDQuality.setVisibility(View.VISIBLE);
        // 150 dp in pixels. Example: at density 2 this is 300 px.
        int height = Utils.dip2px(this, 150);

        mQualityPopupWindow = new PopupWindow(qualityView, ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
        // A non-null background lets touches outside the popup and the back key dismiss it.
        mQualityPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mQualityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The field is cleared before closeQualityPopupWindow runs, so that call does
                // nothing and dismiss is not entered again from inside onDismiss.
                mQualityPopupWindow = null;
                closeQualityPopupWindow();
            }
        });
        try {
            // The popup opens above the anchor, not below it. Example at density 2: height 300, an
            // anchor 80 px tall and 16 px of gap give a y offset of -396 and an x offset of -10.
            mQualityPopupWindow.showAsDropDown(view, -Utils.dip2px(this, 5.0F), -(height + view.getHeight() + Utils.dip2px(this, 8.0F)));
        } catch (Exception e) {
            e.printStackTrace();
            closeQualityPopupWindow();
        }
    }

    private void closeQualityPopupWindow() {
        if (mQualityPopupWindow != null) {
            dismissPopWindow(mQualityPopupWindow);
            mQualityPopupWindow = null;
        }
    }

    private void dismissPopWindow(PopupWindow popWindow) {
        // Nothing is dismissed while the activity is finishing, and dismiss exceptions are
        // swallowed.
        if (popWindow != null && !this.isFinishing()) {
            try {
                popWindow.dismiss();
            } catch (Exception e) {

            }
        }

    }

    private OnClickListener mOnPopWndClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button maps to one EZVideoLevel and ends up in setQualityMode.
            switch (v.getId()) {
                case R.id.quality_hd_btn:
                    setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
                    break;
                case R.id.quality_balanced_btn:
                    setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED);
                    break;
                case R.id.quality_flunet_btn:
                    setQualityMode(EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET);
                    break;
                default:
                    break;
            }
        }
    };

    private WaitDialog mWaitDialog = null;

    /**
     * Shows the wait dialog and, on a worker thread, stores the level on mCameraInfo and in
     * mCurrentQulityMode, then posts MSG_SET_VEDIOMODE_SUCCESS. Nothing happens without network or
     * without a player.
     */
    private void setQualityMode(final EZConstants.EZVideoLevel mode) {
        if (!ConnectionDetector.isNetworkAvailable(MediaPlayerActivity.this)) {
            Utils.showToast(MediaPlayerActivity.this, getString(R.string.network_error));
            return;
        }
        if (mEZPlayer != null) {
            mWaitDialog.setWaitText(getString(R.string.is_setting_vedio_qualtity));
            mWaitDialog.show();

            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Success is always reported; this thread never sends MSG_SET_VEDIOMODE_FAIL.
                    mCameraInfo.setVideoLevel(mode.getVideoLevel());
                    mCurrentQulityMode = mode;
                    Message msg = Message.obtain();
                    msg.what = MSG_SET_VEDIOMODE_SUCCESS;
                    mHandler.sendMessage(msg);
                    LogUtil.i(TAG, "setQualityMode success");
                }
            };
            thread.start();
        }
    }

    /**
     * Closes the popup, relabels the button and dismisses the wait dialog. Then, if a stream is
     * running, it restarts live play so the new level is used.
     */
    private void handleSetVedioModeSuccess() {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (STATE_PLAY) {
            stopRealPlay();
            // The 500 ms pause runs on the handler's thread, between stopping the old stream and
            // offering the new one.
            SystemClock.sleep(500);
            showPlayVedioConfirmDialog(PLAYER_PLAY_MODE.REAL_PLAY);
        }
    }

    /**
     * Levels are compared by their integer values. A level other than the three listed leaves the
     * button text unchanged.
     */
    private void setVideoLevel() {
        if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET.getVideoLevel()) {
            btnQuality.setText(R.string.quality_flunet);
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_BALANCED.getVideoLevel()) {
            btnQuality.setText(R.string.quality_balanced);
        } else if (mCurrentQulityMode.getVideoLevel() == EZConstants.EZVideoLevel.VIDEO_LEVEL_HD.getVideoLevel()) {
            btnQuality.setText(R.string.quality_hd);
        }
    }

    private void handleSetVedioModeFail(int errorCode) {
        closeQualityPopupWindow();
        setVideoLevel();
        try {
            mWaitDialog.setWaitText(null);
            mWaitDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // errorCode comes from msg.arg1 of MSG_SET_VEDIOMODE_FAIL and is passed to the toast.
        Utils.showToast(MediaPlayerActivity.this, R.string.realplay_set_vediomode_fail, errorCode);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The requested orientation is read, not newConfig. onClick sets it for fullscreen and
        // onBackPressed resets it.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenLandscape();
        } else {
            screenPortrait();
        }
    }

    /**
     * 横屏
     */
    private void screenLandscape() {
        // Hides the controls and header, then sizes the video frame to the full display. Example:
        // a 1920x1080 display in landscape gets a 1920x1080 frame.
        fullScreen(true);
        ((LinearLayout) findViewById(R.id.realplay_control_rl)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.activity_header)).setVisibility(View.GONE);

        FrameLayout surfaceLayout = (FrameLayout) findViewById(R.id.layout_surface);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        surfaceLayout.setLayoutParams(layoutParams);
    }

    /**
     * 竖屏
     */
    private void screenPortrait() {
        // Shows the header and controls again, and gives the frame the full display width with a
        // fixed height.
        fullScreen(false);
        ((LinearLayout) findViewById(R.id.realplay_control_rl)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.activity_header)).setVisibility(View.VISIBLE);

        FrameLayout surfaceLayout = (FrameLayout) findViewById(R.id.layout_surface);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Example: at density 3 the frame is 600 px tall.
        int height = Utils.dip2px(this, 200.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        surfaceLayout.setLayoutParams(layoutParams);
    }

    /**
     * 全屏方式
     *
     * @param enable boolean
     */
    private void fullScreen(boolean enable) {
        // Both flag changes are undone symmetrically. Fullscreen hides the status bar and
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    /**
     * Sends one SDK PTZ command on THREAD_POOL after waiting delay ms. Callers queue a START with
     * delay 0 and a STOP with delay 500, which gives a half-second move.
     */
    public void controlPTZ(final int command, final EZConstants.EZPTZAction action, final int speed, final long delay) {
        final EZPTZController controller = new EZPTZController(serialId, cameraNo);

        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
                //云台控制的操作（开始转动/停止转动）
                //云台控制的命令
                controller.ptzControl(command, action.getAction(), speed, 0);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each click looks up the PTZ panel and the alarm list. The panel and the list take turns
        // being visible.
        LinearLayout layoutPtz = (LinearLayout) findViewById(R.id.layout_camera_ptz);
        LinearLayout layoutAlarmInfo = (LinearLayout) findViewById(R.id.layout_alarm_info);
        switch (v.getId()) {
            case R.id.btn_ptz_close:// 关闭
                layoutPtz.setVisibility(View.GONE);
                layoutAlarmInfo.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_show_ptz:
            case R.id.layout_show_ptz:
                if (!HuaJieApplition.PERMISSION_LIST.contains(PermissionCode.CAMERA_PTZ.getCode())) {
                    return;
                }
                // The PTZ panel opens only in live mode, and only for a device that supports PTZ
                // and has exactly one camera. In history mode the press does nothing.
                if (playMode == PLAYER_PLAY_MODE.REAL_PLAY) {
                    if (mDeviceInfo == null||!mDeviceInfo.isSupportPTZ()||mDeviceInfo.getCameraInfoList().size()!=1) {
                        Toast.makeText(this, R.string.device_not_support_ptz, Toast.LENGTH_SHORT).show();
                        return;
                    } else {// 显示云台控制界面
                        layoutPtz.setVisibility(View.VISIBLE);
                        layoutAlarmInfo.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.fullscreen_button:
            case R.id.fullscreen_layout:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                SCREEN_LANDSCAPE = true;
                break;
            case R.id.realplay_play_btn:
            case R.id.realplay_play_layout:
                // The same button starts or stops whichever mode is active. Starts go through the
                // mobile-data confirm dialog.
                if (playMode == PLAYER_PLAY_MODE.REAL_PLAY) {
                    if (STATE_PLAY) {
                        stopRealPlay();
                    } else {
                        showPlayVedioConfirmDialog(PLAYER_PLAY_MODE.REAL_PLAY);
                    }
                } else {
                    if (HISTORY_PLAY_STATE) {
                        stopHistoryPlay();
                    } else {
                        showPlayVedioConfirmDialog(PLAYER_PLAY_MODE.HISTORY_PLAY);
                    }
                }
                break;
            case R.id.realplay_sound_btn:
            case R.id.realplay_sound_layout:
                IS_MUTE = !IS_MUTE;
                openSound();
                break;
            default:
                break;
        }
    }

    /**
     * Touch state for handPointEvent: x1 and y1 are where the first finger went down, downTime is
     * when the last finger went down, zoomMode marks a gesture that ever had a second finger, and
     * downPointCount is the number of fingers down.
     */
    float x1;
    float x2;
    float y1;
    float y2;
    long downTime = 0;
    boolean zoomMode = false;
    int downPointCount = 0;

    /**
     * Turns a finished pinch into one zoom step. Spreading the fingers (factor above 1) sends
     * zoom-in START and then STOP 500 ms later, pinching sends the zoom-out pair, and an exact
     * factor of 1 sends nothing.
     */
    class ScaleGestureListener implements OnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (scaleFactor > 1) {
                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandZoomIn.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTART, 1, 0);
                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandZoomIn.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTOP, 1, 500);
            } else if (scaleFactor < 1) {
                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandZoomOut.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTART, 1, 0);
                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandZoomOut.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTOP, 1, 500);
            }
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the detector measuring from the gesture start. getScaleFactor
            // in onScaleEnd then gives the overall ratio, not the last step.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

    }

    private OnTouchListener mPalyerScreenOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            handPointEvent(event);
            return true;
        }
    };
    /**
     * Turns a quick one-finger swipe on the video into a short PTZ move, and passes multi-finger
     * events to the scale detector. Swipes need at least 100 px on one axis and must finish within
     * 1 s of the last finger going down.
     */
    private void handPointEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                x1 = event.getX();
                y1 = event.getY();
                zoomMode = false;
                downPointCount = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                downTime = System.currentTimeMillis();
                downPointCount++;
                zoomMode = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // The detector is fed before the count drops, so it still sees the lifting finger
                // while two are down and can end the pinch.
                if (downPointCount > 1) mScaleGestureDetector.onTouchEvent(event);
                downPointCount--;
                // A gesture held longer than 1 s is ignored (a pinch was ended just above).
                if (System.currentTimeMillis() - downTime > 1000) {
                    return;
                }
                if (downPointCount <= 0 && !zoomMode) {
                    x2 = event.getX();
                    y2 = event.getY();
                    float dx = Math.abs(x1 - x2);
                    float dy = Math.abs(y1 - y2);
                    // The larger movement picks the axis, and its sign picks the direction.
                    // Example: down at (100, 300) and up at (350, 320) give dx 250 and dy 20, so
                    // the move is horizontal with x2 > x1, which runs the left-arrow branch.
                    if (dx >= 100 || dy >= 100) {
                        if (dx > dy) {
                            if (x2 < x1) {
                                ptzArrowRight.setVisibility(View.VISIBLE);
                                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandRight.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTART, 1, 0);
                                // The STOP is sent from a pool task after 500 ms, and the arrow is
                                // hidden through the handler, because this task cannot touch
                                // views.
                                THREAD_POOL.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                        }
                                        controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandRight.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTOP, 1, 0);
                                        mHandler.sendEmptyMessage(MSG_PTZ_ARROW_RIGHT_HIDE);
                                    }
                                });
                            } else {
                                ptzArrowLeft.setVisibility(View.VISIBLE);
                                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandLeft.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTART, 1, 0);
                                THREAD_POOL.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                        }
                                        controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandLeft.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTOP, 1, 0);
                                        mHandler.sendEmptyMessage(MSG_PTZ_ARROW_LEFT_HIDE);
                                    }
                                });
                            }
                        } else {
                            if (y2 < y1) {
                                ptzArrowDown.setVisibility(View.VISIBLE);
                                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandDown.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTART, 1, 0);
                                THREAD_POOL.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                        }
                                        controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandDown.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTOP, 1, 0);
                                        mHandler.sendEmptyMessage(MSG_PTZ_ARROW_DOWN_HIDE);
                                    }
                                });
                            } else {
                                ptzArrowUp.setVisibility(View.VISIBLE);
                                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandUp.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTART, 1, 0);
                                THREAD_POOL.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                        } catch (Exception e) {
                                        }
                                        controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandUp.getCommand(), EZConstants.EZPTZAction.EZPTZActionSTOP, 1, 0);
                                        mHandler.sendEmptyMessage(MSG_PTZ_ARROW_UP_HIDE);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        // DOWN, POINTER_DOWN and MOVE events reach the detector here while two or more fingers are
        // down. UP events either returned above or were fed before the count dropped, so no event
        // is fed twice.
        if (downPointCount > 1) {
            mScaleGestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Pressing a PTZ button or its extra touch area shows the pressed image and starts a move over
     * HTTP. Lifting the finger stops the move and restores the normal image.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, final MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    switch (v.getId()) {
                        case R.id.ptz_up:
                        case R.id.ptz_view_up:
                            ptzUp.setBackgroundResource(R.drawable.contro_up_a);
                            startPtz(EZConstants.EZPTZCommand.EZPTZCommandUp.getCommand(),1);
                            break;
                        case R.id.ptz_down:
                        case R.id.ptz_view_down:
                            ptzDown.setBackgroundResource(R.drawable.contro_down_a);
                            startPtz(EZConstants.EZPTZCommand.EZPTZCommandDown.getCommand(),1);
                            break;
                        case R.id.ptz_left:
                        case R.id.ptz_view_left:
                            ptzLeft.setBackgroundResource(R.drawable.contro_left_a);
                            startPtz(EZConstants.EZPTZCommand.EZPTZCommandLeft.getCommand(),1 );
                            break;
                        case R.id.ptz_right:
                        case R.id.ptz_view_right:
                            ptzRight.setBackgroundResource(R.drawable.contro_right_a);
                            startPtz(EZConstants.EZPTZCommand.EZPTZCommandRight.getCommand(),1);
                            break;
                        case R.id.ptz_zoomin:
                            ptzZoomIn.setBackgroundResource(R.drawable.contro_zoomin_a);
                            startPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomOut.getCommand(),1);
                            break;
                        case R.id.ptz_zoomout:
                            ptzZoomOut.setBackgroundResource(R.drawable.contro_zoomout_a);
                            startPtz(EZConstants.EZPTZCommand.EZPTZCommandZoomIn.getCommand(),1);
                            break;
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    stoptPtz();
                    switch (v.getId()) {
                        case R.id.ptz_up:
                        case R.id.ptz_view_up:
                            ptzUp.setBackgroundResource(R.drawable.contro_up_n);
                            break;
                        case R.id.ptz_down:
                        case R.id.ptz_view_down:
                            ptzDown.setBackgroundResource(R.drawable.contro_down_n);
                            break;
                        case R.id.ptz_left:
                        case R.id.ptz_view_left:
                            ptzLeft.setBackgroundResource(R.drawable.contro_left_n);
                            break;
                        case R.id.ptz_right:
                        case R.id.ptz_view_right:
                            ptzRight.setBackgroundResource(R.drawable.contro_right_n);
                            break;
                        case R.id.ptz_zoomin:
                            ptzZoomIn.setBackgroundResource(R.drawable.contro_zoomin);
                            break;
                        case R.id.ptz_zoomout:
                            ptzZoomOut.setBackgroundResource(R.drawable.contro_zoomout);
                            stoptPtz();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // The listener returns true for every event so the view keeps receiving the stream,
            // including ACTION_UP, which sends the stop.
            return true;
        }
    };

    /**
     * Posts a PTZ start to the cloud API using the SDK's current access token, the serial,
     * cameraNo as channel, the command value as direction, and the speed.
     */
    private void startPtz(int type,int speed){
        Map<String, Object> param = new HashMap<>();
        param.put("accessToken", mEZOpenSDK.getEZAccessToken().getAccessToken());
        param.put("deviceSerial", serialId);
        param.put("channelNo", cameraNo);
        param.put("direction", type);
        param.put("speed", speed);
        HttpApi.postToYs7Api("https://open.ys7.com/api/lapp/device/ptz/start",param);
    }

    /**
     * Posts the matching stop for this serial and channel. It takes no direction, so it ends
     * whatever move is running.
     */
    private void stoptPtz(){
        Map<String, Object> param = new HashMap<>();
        param.put("accessToken", mEZOpenSDK.getEZAccessToken().getAccessToken());
        param.put("deviceSerial", serialId);
        param.put("channelNo", cameraNo);
        HttpApi.postToYs7Api("https://open.ys7.com/api/lapp/device/ptz/stop",param);
    }

    /**
     * Starts the requested mode directly, or first asks when on mobile data. The question is asked
     * only while three conditions hold: no Wi-Fi, no earlier confirmation in this activity, and
     * the stored notice setting is on.
     */
    public void showPlayVedioConfirmDialog(final PLAYER_PLAY_MODE playMode) {

        if (!NetUtil.isWifiConnected(this) && !WIFI_MODE_PLAY_VEDIO_CONFIRMED&&networkNotice) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.play_in_3g_netword_and_notice));
            builder.setPositiveButton(getString(R.string.continue_play), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After one confirmation, later plays in this activity skip the dialog,
                    // because WIFI_MODE_PLAY_VEDIO_CONFIRMED stays true.
                    WIFI_MODE_PLAY_VEDIO_CONFIRMED = true;
                    if (playMode == PLAYER_PLAY_MODE.REAL_PLAY) {
                        startRealPlay();
                    } else if (playMode == PLAYER_PLAY_MODE.HISTORY_PLAY) {
                        startHistoryPlay();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.paused_play), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing pause stops the requested mode and leaves the loading text visible.
                    if (playMode == PLAYER_PLAY_MODE.REAL_PLAY) {
                        stopRealPlay();
                    } else if (playMode == PLAYER_PLAY_MODE.HISTORY_PLAY) {
                        stopHistoryPlay();
                    }
                    loadingMsg.setVisibility(View.VISIBLE);
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            if (playMode == PLAYER_PLAY_MODE.REAL_PLAY) {
                startRealPlay();
            } else if (playMode == PLAYER_PLAY_MODE.HISTORY_PLAY) {
                startHistoryPlay();
            }
        }

    }

    /**
     * Shows the playback position as the player's OSD time minus the clip start, in seconds.
     * Example: a clip starting at 10:00:00 with OSD time 10:01:05 gives 65, so the bar shows 65
     * and the label "00:01:05". It returns early when there is no OSD time or no start time.
     */
    private void updateProgressUI() {
        Calendar ezTime = mEZPlayer.getOSDTime();
        long startTime = 0;
        if (recordFile != null) {
            if (recordFile instanceof EZCloudRecordFile) {
                startTime = ((EZCloudRecordFile) recordFile).getStartTime().getTimeInMillis();
            } else if (recordFile instanceof EZDeviceRecordFile) {
                startTime = ((EZDeviceRecordFile) recordFile).getStartTime().getTimeInMillis();
            }
            if (ezTime == null || startTime == 0) {
                return;
            }
            // 计算开始时间开始到现在的秒数，得到当前播放时间
            int nCurrentSeconds = Long.valueOf(ezTime.getTimeInMillis() - startTime).intValue() / 1000;
            progressBarPlayback.setProgress(nCurrentSeconds);
            tvHistoryRecordStartTime.setText(getTimeLineString(nCurrentSeconds));
        }

    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds. Example: 3725 gives hour 1,
     * remainder 125, minute 2 and second 5, so "01:02:05".
     */
    private String getTimeLineString(int time) {
        int hour;
        int minute;
        int second;
        hour = time / 3600;
        int leaveSecond = time - (hour * 3600);
        minute = leaveSecond / 60;
        second = leaveSecond % 60;
        DecimalFormat df = new DecimalFormat("00");
        return df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
    }

}
