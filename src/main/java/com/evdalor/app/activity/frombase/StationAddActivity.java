/*
 * Hosts the station-adding web page in a WebView and bridges it to native features through a
 * JavaScript object registered as StationDetailNativeAPI. The page calls that object to read the
 * stored login, open a photo picker or QR scanner, request a location, or close. Each picker or
 * scanner action first checks a runtime permission and then starts another activity. Results come
 * back through onActivityResult or the shared Handler, which push them into the page by loading
 * javascript: URLs such as photoSelected, qrScanResult and locationSuccess. One progress dialog
 * field is shared by page loading and photo upload.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.google.zxing.activity.CaptureActivity;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.api.HttpApi;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.service.LocationService;
import com.evdalor.app.util.LocationUtil;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.imageselector.GlideLoader;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationAddActivity extends BaseActivity implements JsPermissionListener {

    private static final int REQUEST_TAKE_PHOTO_PERMISSION = 787;
    private ProgressDialog progressDialog;
    // Whether the page now loading is one of the app server's: only those get the login's id and password.
    private volatile boolean ownPage = false;
    /**
     * Request code for the scanner activity; onActivityResult matches it to route the scanned text
     * back to the page.
     */
    private static final int RQD_SCAN = 12112;
    private WebView webView;
    private DatabaseHelper dbhelper;
    /**
     * Set once the page's script has called getUserId; onBackPressed uses it to decide whether the
     * page or the activity handles Back.
     */
    private boolean webLoadSuccess = false;
    /**
     * Number of pictures in the current upload batch; the batch is done when uploadFileList
     * reaches this size.
     */
    private int uploadPictureCount = 0;
    /**
     * Handed to the page through getStationId; stays 0 unless something sets it.
     */
    protected Integer stationId = 0;
    /**
     * One entry per finished upload, holding the handler's message object on success or an empty
     * string on failure.
     */
    private List<String> uploadFileList = new ArrayList<String>();
    /**
     * Taken from the launching intent; finishAndBackRefresh uses it to return to that activity.
     */
    private String refererClassName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        // Extras can be null when the activity is started without any, and refererClassName then
        // stays null.
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            refererClassName = bundle.getString("refererClassName");
        }
        // Location grants reach onPermit, which only reacts to camera and storage, so no extra
        // action follows this request.
        requireLocatePermission();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        webView = (WebView) this.findViewById(R.id.webview);
        // JavaScript must be on for the bridge object and for the javascript: URLs this class
        // loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String appCachePath = getFilesDir().getAbsolutePath() + "huajie";
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);

        setMixMode();
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ownPage = url.startsWith(HuaJieApplition.WEB_SERVER_PREFIX + "/");
                // A dialog is made only when none exists, so a redirect during one load does not
                // stack dialogs; the WebView stays disabled until onPageFinished.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(activity.getString(R.string.data_is_loadding));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    webView.setEnabled(false);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Nulling the dialog lets the next onPageStarted create a fresh one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    webView.setEnabled(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is loaded in this same WebView, and returning true keeps the
                // system from handing the URL elsewhere.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on any certificate error stops that page from loading at all.
                handler.cancel();
            }
        });
        this.webView.loadUrl(getWebViewURL());
        this.webView.addJavascriptInterface(new StationDetailNativeAPI(), "StationDetailNativeAPI");
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inc_webview;
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Overridable so a subclass can load another page with the same bridge.
     */
    protected String getWebViewURL() {
        return HuaJieApplition.WEB_VIEW_URL_STATION_ADD;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMixMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 以上不加载混合内容
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Methods here are called from the page's JavaScript under the name given to
     * addJavascriptInterface.
     */
    class StationDetailNativeAPI {

        /**
         * 获取登陆的id
         */
        @JavascriptInterface
        public String getUserId() {
            // A call here shows the page's script is running and able to handle Back itself.
            webLoadSuccess = true;
            return ownPage ? dbhelper.kv_find_by_key("userId") : null;
        }

        /**
         * 获取登陆的密码
         */
        @JavascriptInterface
        public String getPassword() {
            return ownPage ? dbhelper.kv_find_by_key("password") : null;
        }

        /**
         * 获取设备语言
         */
        @JavascriptInterface
        public String getLanguage() {
            // Returns only the language code, for example "en", without the country.
            return Locale.getDefault().getLanguage();
        }

        /**
         * 关闭页面
         */
        @JavascriptInterface
        public void finish() {
            activity.finish();
        }

        /**
         * 关闭页面、刷新上一页面
         */
        @JavascriptInterface
        public void finishAndBackRefresh() {
            try {
                // A null or unknown class name throws here; the exception is logged and no
                // activity is started.
                Class<?> clazz = Class.forName(refererClassName);
                Intent intent = new Intent();
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the referer to the top,
                // removing this activity above it, instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(activity, clazz);
                startActivity(intent);
            } catch (Exception e) {
                Logger.e(e.getMessage(), e);
            }
        }

        @JavascriptInterface
        public void openPhotoSelector() {
            // Opens the picker at once when already granted; otherwise onPermit opens it after the
            // grant.
            requireStoragePermission();
        }

        @JavascriptInterface
        public void openQRScaner() {
            requireCameraPermission();
        }

        @JavascriptInterface
        public void startLocation() {
            Logger.d("AAAA：startLocation");
            // Clearing both static fields makes getInstance build a new instance with a fresh
            // LocationService; the handler passed in has a location_success case that forwards the
            // coordinates to the page.
            LocationUtil.locationService = null;
            LocationUtil.locationUtil = null;
            LocationUtil.getInstance(new LocationService(getApplicationContext())).getLocation(handler);
        }

        @JavascriptInterface
        public int getStationId() {
            return stationId;
        }
    }

    @Override
    public void onBackPressed() {
        // After the page has called getUserId, Back goes to its keyBackPressed, which decides what
        // to do; before that Back simply closes.
        if (webLoadSuccess) {
            this.webView.loadUrl("javascript:window.keyBackPressed()");
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {//如果是选择了图片
            if (data != null) {
                // Paths of the chosen pictures are read from the "select_result" extra.
                List<String> list = data.getStringArrayListExtra("select_result");
                // Resetting the list and count starts a new batch, which the handler then counts
                // against.
                uploadFileList.clear();
                this.uploadPictureCount = list.size();
                // Reuses the dialog when one is still open from page loading.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                // Starts at zero done, for example "…，0/3" when three pictures were chosen.
                progressDialog.setMessage(activity.getString(R.string.picture_is_uploading) + "，" + uploadFileList.size() + "/" + uploadPictureCount);
                progressDialog.show();
                webView.setEnabled(false);

                String userId = dbhelper.kv_find_by_key("userId");
                List<String[]> uploadFileUrlList = new ArrayList<String[]>();
                for (String filePath : list) {
                    Logger.d(filePath);
                    // Extension after the last dot; "/sdcard/a.jpg" gives "jpg", while a path with
                    // no dot, or a dot only at index 0, gives an empty type.
                    int lastDotIndex = filePath.lastIndexOf(".");
                    String imageType = "";
                    if (lastDotIndex > 0) {
                        imageType = filePath.substring(lastDotIndex + 1);
                    }
                    // Each pair is the upload URL with type and user id in its query, then the
                    // local file path.
                    uploadFileUrlList.add(new String[]{HuaJieApplition.PICTURE_UPLOAD_URL + "?imageType=" + imageType + "&userId=" + userId, filePath});
                }

                // Each upload reports back to the handler as upload_picture_success or
                // upload_picture_failed.
                HttpApi.sendFileDataByStream(this.handler, uploadFileUrlList);
            }
        } else if (requestCode == RQD_SCAN && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            //处理扫描结果
            Bundle res = data.getExtras();
            // The scanner returns its decoded text under the "result" extra.
            String scanResult = res.getString("result");
            // 扫描内容作为 JS 字符串字面量传入，避免被当作脚本执行
            webView.loadUrl("javascript:window.qrScanResult(" + JSONObject.quote(scanResult) + ")");
        }
    }

    /**
     * The request code routes the scanner's result to the RQD_SCAN branch of onActivityResult.
     */
    void openScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        StationAddActivity.this.startActivityForResult(intent, RQD_SCAN);
    }

    void openSelector() {
        // Allows up to four pictures; the result comes back under
        // ImageSelector.IMAGE_REQUEST_CODE.
        ImageSelector.open(activity, new ImageConfig.Builder(new GlideLoader()).mutiSelect().mutiSelectMaxSize(
                4).filePath("/ImageSelector/Pictures").build());
    }

    private static final int PERMISSION_CODE = 788;

    private void requireLocatePermission() {
        // All three permissions are requested together when any one of them is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            JsPermission.with(this).requestCode(20).permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION).callBack(this).send();
        }
    }

    private void requireCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Opens the scanner at once when the camera is already allowed; otherwise onPermit
            // opens it after the grant.
            JsPermission.with(this).requestCode(30).permission(android.Manifest.permission.CAMERA).callBack(this).send();
        } else {
            openScan();
        }
    }

    private void requireStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            JsPermission.with(this).requestCode(40).permission(Manifest.permission.READ_EXTERNAL_STORAGE).callBack(this).send();
        } else {
            openSelector();
        }
    }

    @Override
    public void onPermit(int requestCode, String... permission) {
        Logger.i("AAA", "0==" + requestCode + "==" + permission[0]);
        // Dispatch is by the first permission name, not the request code: camera opens the
        // scanner, storage opens the picker.
        if (android.Manifest.permission.CAMERA.endsWith(permission[0])) {
            openScan();
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.endsWith(permission[0])) {
            openSelector();
        }
    }

    /**
     * A refusal does nothing, so the page gets no callback for that request.
     */
    @Override
    public void onCancel(int requestCode, String... permission) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to JsPermission, which reports back through onPermit or onCancel
        // registered with callBack(this).
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    //异步通知
    private Handler handler = new Handler() {
        // Receives the per-file upload results and the location result.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.upload_picture_success:
                    if (progressDialog != null) {
                        uploadFileList.add((String) msg.obj);
                        progressDialog.setMessage(activity.getString(R.string.picture_is_uploading) + "，" + uploadFileList.size() + "/" + uploadPictureCount);
                    }
                    // Fires once every picture has reported; for three pictures with the second
                    // failing, the list is "u1", "", "u3" and its size equals the count of 3.
                    if (uploadFileList.size() == uploadPictureCount) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            webView.setEnabled(true);
                        }
                        // Empty entries from failures are skipped, so the example above becomes
                        // "u1,u3," before the trailing comma is cut.
                        StringBuilder builder = new StringBuilder();
                        for (String s : uploadFileList) {
                            if (!"".equals(s)) {
                                builder.append(s);
                                builder.append(",");
                            }
                        }
                        // When every upload failed the builder stays empty and the page is not
                        // called.
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                            webView.loadUrl("javascript:window.photoSelected('" + builder.toString() + "')");
                        }
                    }
                    break;
                case R.id.upload_picture_failed:
                    //上传失败就增加个空串，照样检查是否都已传完
                    handleMessage(obtainMessage(R.id.upload_picture_success, ""));
                    break;
                case R.id.location_success:
                    // The message object carries the located position.
                    BDLocation bdlocation = (BDLocation) msg.obj;
                    double latitude = bdlocation.getLatitude();
                    double longitude = bdlocation.getLongitude();
                    Logger.i("AAAA location_success:" + latitude + ", " + longitude);
                    // Coordinates go in as bare numeric arguments, for example
                    // locationSuccess(30.5,114.3).
                    webView.loadUrl("javascript:window.locationSuccess(" + latitude + "," + longitude + ")");
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
