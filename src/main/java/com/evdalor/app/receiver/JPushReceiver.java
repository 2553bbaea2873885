/*
 * Handles broadcasts from the push service and branches on the intent action. Registration, custom
 * message, rich push callback and connection actions are only logged. A received workOrder
 * notification adds its raw extra JSON to a per-user SharedPreferences file, along with the latest
 * title and the receipt time. An opened notification first looks up the stored user id. Without
 * one, tracked screens are closed and login starts; with one, the payload's message type picks
 * which screen starts.
 */
package com.evdalor.app.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.activity.frombase.EventMessageActivity;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.activity.frombase.OptionalNoticeActivity;
import com.evdalor.app.activity.frombase.StationReportActivity;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.util.ActivityCollectUtil;
import com.evdalor.app.util.ConfigFileUtil;
import com.evdalor.app.util.SPUtil;

import java.util.List;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    /**
     * Recreated each time a notification is opened, and used there only to read the stored user
     * id.
     */
    private DatabaseHelper dbhelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息" + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
            String jsonStr = bundle.getString("cn.jpush.android.EXTRA");
            // Gson returns null for a null or empty extra string, and the null check below covers
            // that case.
            JpushExtraBean extrasBean = HuaJieApplition.mGson.fromJson(jsonStr, JpushExtraBean.class);
            if (null != extrasBean) {
                String messageType = extrasBean.getMessageType();
                if ("workOrder".equals(messageType)) {
                    // The file name depends on the server flag and the current uId, so each user
                    // on each server keeps a separate queue; uId 42 on the test server uses
                    // workorder_sp_42, otherwise workorder_sp_work_42.
                    SharedPreferences sp = SPUtil.getSp(context, HuaJieApplition.IS_TEST_SERVER ?
                            "workorder_sp_" + HuaJieApplition.uId : "workorder_sp_work_" + HuaJieApplition.uId);
                    // Payloads pile up in one string joined by "##": the first stored one becomes
                    // "##{...}", so splitting on "##" gives an empty first entry. Nothing here
                    // trims or caps the list.
                    SPUtil.putString(sp, "work_order_json", SPUtil.getString(sp, "work_order_json", "") + "##" + jsonStr);
                    SPUtil.putString(sp, "work_order_last", extrasBean.getMessageTitle());
                    // Receipt time is stored as epoch milliseconds in string form.
                    SPUtil.putString(sp, "work_order_time", String.valueOf(System.currentTimeMillis()));
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            dbhelper = new DatabaseHelper(context, HuaJieApplition.DB_NAME);
            // Login is judged only by whether the key-value table holds a user id; null and empty
            // both count as logged out.
            String userId = dbhelper.kv_find_by_key(ConfigFileUtil.USER_ID);//用户id
            if (TextUtils.isEmpty(userId)) {
                Log.d(TAG, "[JPushReceiver] 用户点击打开了通知：未登录跳至登录");
                //打开自定义的Activity
                ActivityCollectUtil.finishAll();
                Intent i = new Intent(context, LoginActivity.class);
                // A receiver has no activity task of its own, so starting an activity from its
                // context needs FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Log.d(TAG, "[JPushReceiver] 用户点击打开了通知：已登录直接跳转");
                String jsonStr = bundle.getString("cn.jpush.android.EXTRA");
                JpushExtraBean extrasBean = HuaJieApplition.mGson.fromJson(jsonStr, JpushExtraBean.class);
                // A payload without a message type opens nothing, like an unknown type.
                if (null != extrasBean && null != extrasBean.getMessageType()) {
                    String messageType = extrasBean.getMessageType();
                    // event opens EventMessageActivity, stationReport opens StationReportActivity
                    // and workOrder opens OptionalNoticeActivity. Each one closes tracked screens
                    // first and passes fromJpush as true.
                    switch (messageType) {
                        case "event":
                            ActivityCollectUtil.finishAll();
                            Intent eventIntent = new Intent(context, EventMessageActivity.class);
                            eventIntent.putExtra("fromJpush", true);
                            eventIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(eventIntent);
                            break;
                        case "stationReport":
                            ActivityCollectUtil.finishAll();
                            Intent reportIntent = new Intent(context, StationReportActivity.class);
                            reportIntent.putExtra("fromJpush", true);
                            reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(reportIntent);
                            break;
                        case "workOrder":
                            ActivityCollectUtil.finishAll();
                            Intent workOrderIntent = new Intent(context, OptionalNoticeActivity.class);
                            workOrderIntent.putExtra("fromJpush", true);
                            workOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(workOrderIntent);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // When the extra is absent, the state reads as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Asks for at most one running task and returns its top activity's ComponentName in toString
     * form; returns null when the system gives no list.
     */
    public static String getTopActivity(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            return (runningTaskInfos.get(0).topActivity).toString();
        } else {
            return null;
        }
    }



    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        return bundle.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        Intent i = new Intent();
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Resolves the class to a component, then checks up to 10 running tasks for one whose base
     * activity matches. Returns false when the class does not resolve or no task matches.
     */
    private boolean isExsitMianActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
        boolean flag = false;
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
