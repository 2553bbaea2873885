/*
 * Abstract base activity that sets up the window, inflates the subclass layout, registers the
 * activity and then runs the subclass hooks initHeader, initView and initEvent in that order. It
 * also tracks a paused flag across onPause and onResume, reports both lifecycle points to the
 * analytics agent, and removes the activity again in onDestroy. initAccessToken fetches a camera
 * access token from the server, stores it and its expiry in the local key-value table, and hands
 * it to the shared SDK instance. It falls back to the cached token when the server returns a
 * non-zero code.
 */
package com.evdalor.app.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.bean.response.camera.QueryYingShiAccessTokenResponse;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.ActivityCollectUtil;
import com.evdalor.app.util.Logger;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseActivity extends AppCompatActivity {
    public static String TAG = "hj";
    /**
     * One static SDK instance is shared by every subclass; onCreate reassigns it from getInstance
     * before any hook runs.
     */
    protected static EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();
    protected Context mContext;
    /**
     * Lets anonymous listeners and callbacks reach the activity without a qualified this.
     */
    protected BaseActivity activity = this;
    /**
     * True between onPause and onResume, and reset to false in onDestroy.
     */
    protected boolean paused;
    /**
     * Static pool of three threads shared by all activities, not tied to any single activity's
     * lifecycle.
     */
    public static ExecutorService THREAD_POOL = Executors.newFixedThreadPool(3);
    /**
     * Stays 0 unless the translucent scheme is chosen and the platform exposes a status_bar_height
     * dimension.
     */
    protected int statusBarHeight = 0;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initHeader();

    /**
     * Subclasses returning true skip layout inflation, registration and all three init hooks in
     * onCreate.
     */
    protected boolean isSplash() {
        return false;
    }

    /**
     * 是否颜色方案
     *
     * @return true 是颜色方案， false 是透明方案
     */
    protected boolean colorOrTranslucent() {
        // Returning false makes onCreate request translucent status and navigation bars and
        // measure the status bar height.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mEZOpenSDK = EZOpenSDK.getInstance();
        if (!colorOrTranslucent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // getIdentifier returns 0 when the resource is absent, so the resourceId > 0 check
            // keeps statusBarHeight at 0 in that case.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        super.onCreate(savedInstanceState);
        // mContext is assigned before the hooks run, and initEvent runs last, after the header and
        // views are set up.
        if (!isSplash()) {
            setContentView(getLayoutId());
            ActivityCollectUtil.addActivity(this);
            mContext = this;
            initHeader();
            initView();
            // 设置监听器
            initEvent();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        paused = false;
        super.onDestroy();
        ActivityCollectUtil.removeActiviy(this);
    }

    /**
     * Any view passed here finishes this activity when clicked.
     */
    protected void setBackEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    //初始化海康萤石云token
    protected void initAccessToken() {
        final DatabaseHelper dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        // The cached token is read before the request so it can be reapplied if the server returns
        // a non-zero code.
        final String oldAccessToken = dbhelper.kv_find_by_key("accessToken");

        EventService eventService = ViseHttp.RETROFIT().create(EventService.class);
        eventService.getYSToken(HuaJieApplition.uId, HuaJieApplition.pwd).compose(ApiTransformer.<QueryYingShiAccessTokenResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryYingShiAccessTokenResponse>(new ACallback<QueryYingShiAccessTokenResponse>() {
                    @Override
                    public void onSuccess(QueryYingShiAccessTokenResponse queryYingShiAccessTokenResponse) {
                        // On code 0 each key is deleted and then saved, which replaces the stored
                        // value. The expiry is saved as text, for example a Long of 604800 becomes
                        // "604800".
                        if (queryYingShiAccessTokenResponse.getHead().getCode() == 0 && mEZOpenSDK != null) {
                            Long expiredTime = queryYingShiAccessTokenResponse.getExpiredTime();
                            dbhelper.kv_delete("accessToken");
                            dbhelper.kv_save("accessToken", queryYingShiAccessTokenResponse.getAccessToken());
                            dbhelper.kv_delete("accessTokenExpired");
                            dbhelper.kv_save("accessTokenExpired", expiredTime.toString());
                            mEZOpenSDK.setAccessToken(queryYingShiAccessTokenResponse.getAccessToken());
                        } else {
                            // The log line joins a string resource with the server's message, and
                            // the cached token, if any, is pushed to the SDK.
                            Logger.e(activity.getString(R.string.get_access_token_failed) + queryYingShiAccessTokenResponse.getHead().getMsg());
                            if (oldAccessToken != null && mEZOpenSDK != null) {
                                mEZOpenSDK.setAccessToken(oldAccessToken);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }));

    }

}
