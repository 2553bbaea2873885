/*
 * Sets up process-wide state when the app starts: a Gson with the "yyyy-MM-dd HH:mm:ss" date
 * format, the HTTP client, the image loader and any stored login. initServer turns one server root
 * into the ViseHttp base URL, the HttpApi scheme, host and port, and the page addresses kept in
 * static fields. onCreate builds mGson before calling initServer because initServer hands it to
 * the Gson converter, so that order must stay. BindingPhone and EditUserInfoActivity send uId and
 * pwd with each request. initSdk is separate from onCreate and runs its work once.
 */
package com.evdalor.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evdalor.app.api.HttpApi;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.Urls;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.videogo.openapi.EZOpenSDK;
import com.vise.xsnow.http.ViseHttp;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: login state, the shared Gson, and every server address, all derived in onCreate
 * from one server root (system property "appserver.url", else the Urls root IS_TEST_SERVER picks).
 */
public class HuaJieApplition extends Application {

    public static final boolean IS_TEST_SERVER = false;
    /**
     * Database file opened here and by BindingPhone; the login keys "userId", "password" and "tel"
     * are kept in it.
     */
    public static final String DB_NAME = "huajie.db";
    //升级接口的平台类型: 1 Android
    public static final int PLATFORM_CODE = 1;
    //萤石开放平台 appKey
    private static final String EZ_APP_KEY = "EZ_APP_KEY_PLACEHOLDER";

    /**
     * Stays "" when no "userId" is stored; BindingPhone also builds its preferences name from it.
     */
    public static String uId = "";
    //密码MD5(小写)
    public static String pwd = "";
    /**
     * A set, so a repeated permission from permission_query is kept once; onCreate only adds to it
     * and never clears it.
     */
    public static final Set<String> PERMISSION_LIST = new HashSet<>();
    public static boolean HAVE_NEW_MSG_INVERTER = false;
    public static boolean HAVE_NEW_MSG_MONTH_REPORT = false;

    /**
     * Null until onCreate runs.
     */
    public static Gson mGson;

    //服务器地址,无结尾"/"
    public static String WEB_SERVER_PREFIX;
    /**
     * These addresses are null until initServer has run.
     */
    public static String PICTURE_UPLOAD_URL;
    public static String WEB_VIEW_URL_STATION_DETAIL;
    public static String WEB_VIEW_URL_STATION_ADD;
    public static String WEB_VIEW_URL_STATION_EDIT;
    public static String WORK_ORDER_NEW;
    public static String WORK_ORDER_MYLIST;

    /**
     * Instance flag, so initSdk does its work once for each Application object.
     */
    private boolean sdkInited;

    @Override
    public void onCreate() {
        super.onCreate();
        mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        initServer();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // A push may start the process without the splash screen: take up the stored login.
        DatabaseHelper helper = new DatabaseHelper(this, DB_NAME);
        // The password and permissions are loaded only when a "userId" entry exists; without it
        // uId and pwd stay "".
        if (helper.kv_find_by_key("userId") != null) {
            uId = helper.kv_find_by_key("userId");
            pwd = helper.kv_find_by_key("password");
            PERMISSION_LIST.addAll(helper.permission_query());
        }
    }

    private void initServer() {
        // An empty property counts as missing, so the constant-chosen root is used.
        String root = System.getProperty("appserver.url");
        if (root == null || root.length() == 0) {
            root = IS_TEST_SERVER ? Urls.SERVER_URL_TEST : Urls.SERVER_URL;
        }
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        ViseHttp.init(this);
        ViseHttp.CONFIG().baseUrl(root + "appserver/")
                .converterFactory(GsonConverterFactory.create(mGson));

        URI uri = URI.create(root);
        HttpApi.HTTP_PROTOCOL = uri.getScheme();
        HttpApi.API_SERVER_IP = uri.getHost();
        HttpApi.API_SERVER_PORT = uri.getPort() != -1 ? uri.getPort()
                : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);

        WEB_SERVER_PREFIX = root + "appserver";
        PICTURE_UPLOAD_URL = WEB_SERVER_PREFIX + "/images/uploadStationPicture.do";
        WEB_VIEW_URL_STATION_DETAIL = WEB_SERVER_PREFIX + "/#/stationDetail";
        WEB_VIEW_URL_STATION_ADD = WEB_SERVER_PREFIX + "/#/stationAdd";
        // Holds a %s for String.format to fill.
        WEB_VIEW_URL_STATION_EDIT = WEB_SERVER_PREFIX + "/#/stationEdit/%s";
        WORK_ORDER_NEW = WEB_SERVER_PREFIX + "/#/workOrderNew/";
        WORK_ORDER_MYLIST = WEB_SERVER_PREFIX + "/#/workOrderList";
    }

    /**
     * SDK set-up that waits for the phone-state permission; runs once however often it is called.
     */
    public void initSdk() {
        if (sdkInited) {
            return;
        }
        // Set before initLib, so if initLib throws, a later call still returns early.
        sdkInited = true;
        EZOpenSDK.initLib(this, EZ_APP_KEY);
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Returns "" when the package lookup fails.
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // Returns 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
