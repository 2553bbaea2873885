/*
 * Adds an in-app upgrade flow on top of BaseActivity. checkVersion asks the server for the newest
 * version code and compares it with the installed one. When the server's code is higher it opens
 * UpgradeReminderActivity; otherwise it reports through checkVersionCallBack once at least two
 * seconds have passed since the request. If the user confirms, onActivityResult calls
 * doDownloading, which reads the download URL from the stored response res. The file is downloaded
 * with InstallUtils, progress is shown in a notification updated through handler, and the APK is
 * then installed. The static downloading flag is shared by every instance and stops a second
 * reminder from opening while one flow is active.
 */
package com.evdalor.app.activity.base;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.UpgradeReminderActivity;
import com.evdalor.app.bean.response.base.QueryApkUpgradeResponse;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.ActivityCollectUtil;
import com.evdalor.app.util.Logger;
import com.maning.updatelibrary.InstallUtils;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public abstract class UpgradeActivity extends BaseActivity {
    /**
     * Holds the last response that had code 0; doDownloading reads its download URL, so
     * checkVersion must succeed before a download starts.
     */
    private QueryApkUpgradeResponse res;
    /**
     * Version code as text, appended to the saved file name.
     */
    private String updateVersion = "";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private Notification notification;
    /**
     * Set when the reminder opens. It is cleared when the user declines, when the URL is
     * malformed, when installation succeeds, and when the download or installation fails.
     */
    public static boolean downloading = false;

    /**
     * Request code that onActivityResult matches to recognise the reminder's result.
     */
    private static final int RQD_SHOW_REMINDER = 505;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0) {    //此处根据返回值来更新notification的进度
                //提示更新进度
                builder.setProgress(100, msg.what, false);
                builder.setContentText("下载进度:" + msg.what + "%");
                notification = builder.build();
                notificationManager.notify(1, notification);
            }
        }
    };

    protected void checkVersion() {
        // The start time feeds the minimum two-second wait before the no-update callback runs.
        final long startTime = System.currentTimeMillis();
        EventService eventService = ViseHttp.RETROFIT().create(EventService.class);
        eventService.checkVersion(HuaJieApplition.uId, HuaJieApplition.pwd, "huajie", String.valueOf(HuaJieApplition.PLATFORM_CODE)).compose(ApiTransformer.<QueryApkUpgradeResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryApkUpgradeResponse>(new ACallback<QueryApkUpgradeResponse>() {
                    @Override
                    public void onSuccess(QueryApkUpgradeResponse queryApkUpgradeResponse) {
                        if (queryApkUpgradeResponse != null && queryApkUpgradeResponse.getHead().getCode() == 0) {
                            res = queryApkUpgradeResponse;
                            // A successful response with no data reports no update at once,
                            // without the two-second wait.
                            if (res.getData() == null) {
                                checkVersionCallBack(false, res, false);
                                return;
                            }

                            Logger.d("BBB:download dir:" + res.getData().getAppDownloadUrl());
                            QueryApkUpgradeResponse.UpgradeBean upgradeBean = res.getData();
                            String reminderStr = "";
                            boolean isForceUpgrade = false;

                            int intCurrentVersionCode = 0;
                            int intNeedUpgradeVersion = 0;
                            if (upgradeBean != null) {
                                //设置版本名
                                updateVersion = "" + upgradeBean.getAppVersion();
                                reminderStr = upgradeBean.getUpdateDetailMsg();
                                String reminderStrEn = upgradeBean.getUpdateDetailMsgEn();
                                Locale locale = Locale.getDefault();
                                String language = locale.getLanguage();
                                // For an English default locale the English detail text replaces
                                // the other one. If that text is null or empty, a string resource
                                // is shown instead.
                                if (language.equals("en")) {
                                    reminderStr = reminderStrEn;
                                }
                                isForceUpgrade = upgradeBean.getForceUpdate();
                                intCurrentVersionCode = ((HuaJieApplition) activity.getApplication()).getVersionCode();
                                Integer intAppVersion = upgradeBean.getAppVersion();
                                // Example: the server returns 25 and the installed code is 23, so
                                // 25 - 23 = 2 > 0 and the reminder opens; an equal or lower server
                                // code gives 0 or less and no reminder.
                                intNeedUpgradeVersion = intAppVersion - intCurrentVersionCode;
                            }

                            if (intNeedUpgradeVersion > 0) {
                                // Forced and optional updates each fall back to their own string
                                // resource when the server text is null or empty.
                                if (isForceUpgrade) { //强制更新
                                    if (reminderStr != null && !"".equals(reminderStr)) {
                                        openReminder(true, reminderStr);
                                    } else {
                                        openReminder(true, activity.getString(R.string.isuse_update_notice));
                                    }
                                } else {    //非强制更新
                                    if (reminderStr != null && !"".equals(reminderStr)) {
                                        openReminder(false, reminderStr);
                                    } else {
                                        openReminder(false, activity.getString(R.string.found_new_version_notice));
                                    }
                                }
                            } else {
                                // Example: a reply after 800 ms posts the callback with a 2000 -
                                // 800 = 1200 ms delay; a reply after 2500 ms calls it right away.
                                long useTime = System.currentTimeMillis() - startTime;
                                if (useTime > 2000) {
                                    checkVersionCallBack(false, res, false);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkVersionCallBack(false, res, false);
                                        }
                                    }, 2000 - useTime);
                                }
                            }
                        } else {
                            checkVersionCallBack(false, null, false);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // After a request failure the code waits 500 ms and then reports no update
                        // with a null response.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        checkVersionCallBack(false, null, false);
                    }
                }));
    }

    /**
     * Call patterns: (false, res, false) no update; (false, null, false) request failed or
     * non-zero code; (true, null, true) a flow is already active; (true, null, false) the user
     * declined; (true, res, false) a download is starting.
     */
    abstract protected void checkVersionCallBack(boolean isUpdating, QueryApkUpgradeResponse res, boolean isDownloading);

    private void openReminder(boolean isForceUpgrade, String reminderStr) {
        // While a flow is active, no second reminder opens; the subclass is told instead.
        if (downloading) {
            checkVersionCallBack(true, null, true);
            return;
        }
        // The flag is set before the reminder starts, so a check arriving while it is open takes
        // the branch above.
        downloading = true;
        Intent intent = new Intent(mContext, UpgradeReminderActivity.class);
        intent.putExtra("isForceUpgrade", isForceUpgrade);
        intent.putExtra("reminderStr", reminderStr);
        startActivityForResult(intent, RQD_SHOW_REMINDER);
        // Plays a custom enter animation and no exit animation.
        overridePendingTransition(R.anim.pop_enter_anim, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("DDDD", "onActivityResult at UpgradeActivity");
        // Only an OK result with data is handled; any other result leaves downloading unchanged.
        if (requestCode == RQD_SHOW_REMINDER && resultCode == RESULT_OK && data != null) {
            // A missing isConfirm extra counts as a decline.
            boolean result = data.getBooleanExtra("isConfirm", false);
            Logger.i("DDDD", "onActivityResult at UpgradeActivity result = " + result);
            if (result) {
                doDownloading();
            } else {
                downloading = false;
                checkVersionCallBack(true, null, false);
            }
        }
    }

    protected void doDownloading() {
        URL url = null;
        try {
            // Building the URL validates the server address. When it is malformed, url stays null
            // and only the flag is cleared, with no callback.
            url = new URL(res.getData().getAppDownloadUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url != null) {
            checkVersionCallBack(true, res, false);
            Toast.makeText(mContext, getString(R.string.start_download), Toast.LENGTH_SHORT).show();
            downloadApkFunction(url.toString());
        } else {
            downloading = false;
        }
    }

    void downloadApkFunction(String downloadUrl) {
        // Example: with updateVersion "25" the saved name is "app_huajie_update25".
        final String RX_SAVED_FILENAME = "app_" + "huajie_update" + updateVersion;

        // The builder and manager must exist before the first progress message reaches handler,
        // which uses both.
        initNotification();
        new InstallUtils(this, downloadUrl, RX_SAVED_FILENAME, new InstallUtils.DownloadCallBack() {

            @Override
            public void onStart() {
                Logger.i(TAG, "InstallUtils---onStart");
            }

            @Override
            public void onComplete(String path) {
                Logger.i(TAG, "InstallUtils---onComplete:" + path);
                InstallUtils.installAPK(mContext, path, new InstallUtils.InstallCallBack() {

                    @Override
                    public void onSuccess() {
                        // Forces 100% on the notification and clears the flag. It then waits one
                        // second, drops pending handler messages, cancels notification 1 and sets
                        // MainActivity's first-check flag. Finally it finishes every collected
                        // activity.
                        Message message = new Message();
                        message.what = 100;
                        handler.sendMessage(message);

                        downloading = false;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.removeCallbacksAndMessages(null);
                        notificationManager.cancel(1);
                        MainActivity.setIsFirstCheck(true);
                        ActivityCollectUtil.finishAll();

                    }

                    @Override
                    public void onFail(Exception e) {
                        Toast.makeText(mContext, "安装失败:" + e.toString(), Toast.LENGTH_SHORT).show();
                        downloading = false;
                    }
                });
            }

            @Override
            public void onLoading(long total, long current) {
                Message message = new Message();
                // Example: 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25. The int cast
                // truncates, so any value below 1% is sent as 0 and skipped by handler.
                message.what = (int) ((double) current / total * 100);//此处计算当前的完成进度
                handler.sendMessage(message);    //发送message
            }

            @Override
            public void onFail(Exception e) {
                // A download failure shows a toast and clears the flag, so a later check can open
                // the reminder again.
                Logger.i("DDDD", "InstallUtils---onFail:" + e.getMessage());
                Toast.makeText(mContext, "下载更新失败", Toast.LENGTH_SHORT).show();
                downloading = false;
            }
        }).downloadAPK();
    }

    //初始化通知栏
    private void initNotification() {
        notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
        String channelId = "huajie_notify_01";
        String channelName = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }

        // The notification is built here at 0% with maximum priority and no auto-cancel. It is
        // first posted when handler receives a non-zero percentage.
        builder = new NotificationCompat.Builder(getApplication());
        builder.setContentTitle("正在更新...")
                .setSmallIcon(R.drawable.ic_launcher0)
                .setLargeIcon(BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.ic_launcher))
                .setChannelId(channelId)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false)
                .setContentText("下载进度:" + 0 + "%")
                .setProgress(100, 0, false);
        notification = builder.build();
    }
}
