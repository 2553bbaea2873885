/*
 * Hosts a web page in a WebView and gives its scripts a native bridge object. Launch extras supply
 * the URL, whether the toolbar is hidden, whether back should return to MainActivity, and an
 * optional JSON device event that the bridge's event getters read. Each page start records in
 * ownPage whether the page comes from the app server, and the login id and password stored in the
 * database are handed only to such pages. The bridge's photo call runs a storage permission check
 * and an image picker. The chosen image comes back through onActivityResult and is stored as
 * Base64 with its file name, and the page is told to fetch them.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonParseException;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.util.ImageUtil;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.imageselector.GlideLoader;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.jia.jspermission.utils.JsPermissionUtils;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.HashMap;
import java.util.List;

/**
 * 加载网页并通过 StationDetailNativeAPI 向页面提供本地数据
 */
public class LoadWebviewActivity extends BaseActivity implements JsPermissionListener {
    private WebView webView;
    private String url;
    private ImageView btnBack;
    private boolean fromNocationBar = false;
    private boolean hideToolbar = false;
    /**
     * Set the first time the page calls getUserId; from then on system back is handed to the page.
     */
    private boolean webLoadSuccess = false;
    private DatabaseHelper dbhelper;
    private ProgressDialog progressDialog;
    // Whether the page now loading is one of the app server's: only those get the login's id and password.
    private volatile boolean ownPage = false;
    private DeviceEventBean mEventBean = null;
    /**
     * Empty until an image is picked; after that they keep the last pick, so the page reads the
     * same image until a new one replaces it.
     */
    private String imgBase64 = "";
    private String imgName = "";


    @Override
    protected int getLayoutId() {
        return R.layout.activity_internet_explore;
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are parsed before super.onCreate, so url, hideToolbar, fromNocationBar and
        // mEventBean hold their values before the base class's creation step runs. showToolbar
        // hides the toolbar only when present and false; a missing extra leaves it shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            if (extras.get("referer_noticebar") != null) {
                fromNocationBar = true;
            }
            Boolean showToolbar = (Boolean) extras.get("showToolbar");
            if (showToolbar != null && showToolbar == false) {
                hideToolbar = true;
            }
            String bean = extras.getString("bean","");
            if(!TextUtils.isEmpty(bean)) {
                // The bean extra is JSON of a DeviceEventBean; an empty or missing one leaves
                // mEventBean null, and the event getters then return empty strings.
                mEventBean = HuaJieApplition.mGson.fromJson(bean, DeviceEventBean.class);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        btnBack = (ImageView) findViewById(R.id.back);
        if (hideToolbar) {
            RelativeLayout toobar = (RelativeLayout) findViewById(R.id.layout_toolbar);
            toobar.setVisibility(View.GONE);
        }
        // 加载
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        webView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webView.getSettings().setDatabaseEnabled(true);   //开启 database storage API 功能
        String cacheDirPath = this.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath); //设置  Application Caches 缓存目录
        webView.getSettings().setAppCacheEnabled(true); //开启 Application Caches 功能
        // 不加载 https 与 http 混合内容
        setMixMode();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The "/" after the prefix keeps out a URL whose host only begins with the server
                // name, such as the prefix followed by ".other.net".
                ownPage = url.startsWith(HuaJieApplition.WEB_SERVER_PREFIX + "/");
                Logger.d("bbbb url = " + url);
                // Redirects can call onPageStarted again before the page finishes. The null check
                // keeps a single dialog, and the WebView stays disabled until onPageFinished
                // dismisses it and clears the field for the next load.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(LoadWebviewActivity.this);
                    progressDialog.setMessage(activity.getString(R.string.data_is_loadding));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    webView.setEnabled(false);
                }
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    webView.setEnabled(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.loadUrl(webResourceRequest.getUrl().toString());
                } else {
                    webView.loadUrl(webResourceRequest.toString());
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading; there is no way
                // past it.
                handler.cancel();
            }
        });
        webView.loadUrl(url);
        // 增加获取值得接口
        webView.addJavascriptInterface(new StationDetailNativeAPI(), "StationDetailNativeAPI");
    }

    @Override
    protected void initEvent() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened from a notification, MainActivity is reordered to the front (or started)
                // before this finishes, so back leads into the app's main screen.
                if (fromNocationBar) {
                    Intent intent = new Intent();
                    intent.setClass(LoadWebviewActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    LoadWebviewActivity.this.startActivity(intent);
                    LoadWebviewActivity.this.finish();
                } else {
                    LoadWebviewActivity.this.finish();
                }
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMixMode() {
        // Below Lollipop the mixed-content setting is left at the platform's own value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Once the page has called getUserId, back goes to the page's keyBackPressed function;
        // before that it acts like the toolbar back button.
        if (webLoadSuccess) {
            webView.loadUrl("javascript:window.keyBackPressed()");
        } else {
            btnBack.performClick();
        }
    }


    class StationDetailNativeAPI {
        // 退出activity
        @JavascriptInterface
        public void finish() {
            activity.finish();
        }

        @JavascriptInterface
        public int getStationId() {
            return 0;
        }

        @JavascriptInterface
        public String getUserId() {
            webLoadSuccess = true;
            // Pages not from the server get null. The first call turns on page-handled back even
            // when ownPage is false.
            return ownPage ? dbhelper.kv_find_by_key("userId") : null;

        }

        @JavascriptInterface
        public String getPassword() {
            // Uses the same origin check as getUserId, but does not set webLoadSuccess.
            return ownPage ? dbhelper.kv_find_by_key("password") : null;
        }

        @JavascriptInterface
        public String getEventStation() {
            return mEventBean != null ? mEventBean.getStationName() : "";
        }

        @JavascriptInterface
        public String getEventDevice() {
            return mEventBean != null ? mEventBean.getNodeName() : "";
        }

        @JavascriptInterface
        public String getEventDescription() {
            if(mEventBean != null) {
                // Type 3 descriptions hold JSON and only its eventDesc entry is returned, e.g.
                // {"eventDesc":"Overheat"} gives "Overheat"; other types are returned raw.
                if(mEventBean.getEventType() == 3) {
                    // a description that is plain text, or none, is handed on as it is
                    HashMap<String, String> map = null;
                    try {
                        map = HuaJieApplition.mGson.fromJson(mEventBean.getEventDescription(), HashMap.class);
                    } catch (JsonParseException e) {
                        Logger.e(e.getMessage(), e);
                    }
                    return map == null ? mEventBean.getEventDescription() : map.get("eventDesc");
                } else {
                    return mEventBean.getEventDescription();
                }
            } else {
                return "";
            }
        }

        @JavascriptInterface
        public void openPhotoSelector(){
            // Nothing is returned here; the image arrives later through onActivityResult, which
            // then calls window.photoSelectedCallback.
            requireStoragePermission();
            Logger.d("AAA:openPhotoSelector");
        }

        @JavascriptInterface
        public String getBase64(){
            Logger.d("AAA getBase64...");
            return imgBase64;

        }
        @JavascriptInterface
        public String getImageName(){
            Logger.d("AAA getImageName...");
            return imgName;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // Only the first path is used, and the picker is opened in single-select mode.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList != null && pathList.size() != 0) {
                    String path = pathList.get(0);
                    imgBase64 = ImageUtil.imgToBase64(path, null);
                    // The name is the text after the last "/", e.g. a path ending in
                    // "/Pictures/a.jpg" gives "a.jpg". A path with no "/" is used whole, since
                    // lastIndexOf gives -1.
                    imgName = path.substring(path.lastIndexOf("/")+1);
                    Logger.d("AAA photoSelectedCallback...");
                    // The page is only told that a photo is ready; it then pulls the data through
                    // getBase64 and getImageName.
                    webView.loadUrl("javascript:window.photoSelectedCallback('')");
                }
            }
        }
    }
    private void requireStoragePermission() {
        // When a runtime request is needed, the picker waits for onPermit; otherwise it opens at
        // once with the same settings.
        if (JsPermissionUtils.needRequestPermission()) {
            JsPermission.with(this)
                    .requestCode(20)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callBack(this)
                    .send();
        } else {
            ImageSelector.open(activity, new ImageConfig.Builder(new GlideLoader())
                    .singleSelect()
                    .filePath("/ImageSelector/Pictures")
                    .build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets JsPermission match request code 20 and call onPermit or onCancel on this
        // activity.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permissions) {
        ImageSelector.open(activity, new ImageConfig.Builder(new GlideLoader())
                .singleSelect()
                .filePath("/ImageSelector/Pictures")
                .build());
    }

    @Override
    public void onCancel(int requestCode, String... permissions) {

    }
}
