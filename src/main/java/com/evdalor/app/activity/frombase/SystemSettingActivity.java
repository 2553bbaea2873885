/*
 * Shows the system settings screen, with a network notice switch and an entry to the push settings
 * screen. The switch state is read from the local key-value store under "keyNetWorkNotice", shown
 * by swapping the switch image and saved again on each toggle in onClick. On start it also fetches
 * the user's push settings from UserService and caches them in the same store as "1"/"0" flags and
 * an event class. When the server gives no report setting, it writes all-on defaults with class 3
 * instead.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.user.PushSettingResponse;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

public class SystemSettingActivity extends BaseActivity implements  OnClickListener {
    private LinearLayout pushSetting;
    private TextView tvTitle;
    private ImageView keyNetWork;
    private DatabaseHelper dbhelper;
    /**
     * True unless a stored value exists and is not "true".
     */
    private boolean networkNotice = false;
    private boolean msgNotice = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_setting;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);

        String btn_network = dbhelper.kv_find_by_key("keyNetWorkNotice");
        // A missing key counts as on: null or "true" gives true, while "false" or any other text
        // leaves it false.
        if (btn_network == null || "true".equals(btn_network)) {
            networkNotice = true;
        }

        // The flag is read before super.onCreate so it holds the stored value whenever initView
        // runs.
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initView() {
        pushSetting = (LinearLayout) findViewById(R.id.push_settings);
        pushSetting.setVisibility(View.VISIBLE);

        keyNetWork = (ImageView) findViewById(R.id.image_network_notice);
        // Only the off state changes the image here.
        if (!networkNotice) {
            keyNetWork.setImageResource(R.drawable.key_off);
        }

    }

    @Override
    protected void initHeader() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        setBackEvent(back);

        tvTitle = (TextView) findViewById(R.id.header_tv2);
        tvTitle.setText(R.string.system_setting);
    }

    @Override
    protected void initEvent() {
        pushSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettingActivity.this, PushSettingActivity.class);
                // Opens the push settings screen with request code 1.
                startActivityForResult(intent,1);
            }
        });

        //获取推送设置
        ViseHttp.RETROFIT().create(UserService.class)
                .getPushSetting(HuaJieApplition.uId,HuaJieApplition.pwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<PushSettingResponse>(new ACallback<PushSettingResponse>() {
                    @Override
                    public void onSuccess(PushSettingResponse data) {
                        // The cache is written only when the head code is 0; on other codes or a
                        // failed request the stored flags stay as they were.
                        if (data.getHead().getCode() == 0){
                            PushSettingResponse.PushSettingData pushSetting = data.getData();
                            // An empty or missing receive-report value is taken to mean no saved
                            // settings, so the defaults below are written instead.
                            if (pushSetting != null && !TextUtils.isEmpty(pushSetting.getReceiveReport())){
                                // Each flag stores "1" only for the exact text "true"; anything
                                // else, null included, stores "0".
                                if ("true".equals(pushSetting.getReceiveDeviceEvent())){
                                    dbhelper.kv_save("devicePush", "1");
                                }else {
                                    dbhelper.kv_save("devicePush", "0");
                                }

                                if ("true".equals(pushSetting.getReceiveVideoEvent())){
                                    dbhelper.kv_save("videoPush", "1");
                                }else {
                                    dbhelper.kv_save("videoPush", "0");
                                }

                                if ("true".equals(pushSetting.getReceiveReport())){
                                    dbhelper.kv_save("reportPush", "1");
                                }else {
                                    dbhelper.kv_save("reportPush", "0");
                                }

                                // Classes 1 to 3 are stored as their digit; any other value falls
                                // back to "3", the same as the default.
                                switch (pushSetting.getEventClass()){
                                    case 1: dbhelper.kv_save("classPush", "1");
                                        break;
                                    case 2: dbhelper.kv_save("classPush", "2");
                                        break;
                                    case 3: dbhelper.kv_save("classPush", "3");
                                        break;
                                    default: dbhelper.kv_save("classPush", "3");
                                        break;
                                }
                            }else {
                                //默认推送设置
                                dbhelper.kv_save("devicePush", "1");
                                dbhelper.kv_save("videoPush", "1");
                                dbhelper.kv_save("reportPush", "1");
                                dbhelper.kv_save("classPush", "3");
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Either id toggles the switch: the flag flips, the image follows and the new value is
            // saved as "true" or "false".
            case R.id.key_network_notice:
            case R.id.image_network_notice:
                if (networkNotice) {
                    dbhelper.kv_save("keyNetWorkNotice", "false");
                    keyNetWork.setImageResource(R.drawable.key_off);
                    networkNotice = false;
                } else {
                    dbhelper.kv_save("keyNetWorkNotice", "true");
                    keyNetWork.setImageResource(R.drawable.key_on);
                    networkNotice = true;
                }
                break;
            default:
                break;
        }
    }

}
