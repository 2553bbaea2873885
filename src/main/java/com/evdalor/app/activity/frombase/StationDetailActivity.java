/*
 * Shows a station's web page in a WebView and exposes a JavaScript bridge so the page can read the
 * station id, language and, on the app's own server only, the stored login, and can ask for native
 * screens. Extras from the launching intent pick the station, the page URL and where the back key
 * returns to. Native code calls back into the page through "javascript:" URLs for camera-list
 * refreshes, photo picks, back presses and touches. ownPage is recomputed at every page start and
 * gates the credentials. webLoadSuccess stays false until the page first calls getUserId, and
 * until then back and touch events are handled natively. imgBase64 and imgName hold the last
 * picked photo until the page reads them.
 */
package com.evdalor.app.activity.frombase;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.StationFragment;
import com.evdalor.app.util.ImageUtil;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.imageselector.GlideLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.List;
import java.util.Locale;

/**
 * Listens to the WebView's own touches so that non-move events can be replayed to the page's
 * script.
 */
public class StationDetailActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * Comes from the "stationId" extra and is 0 when that extra is missing; getStationId hands it
     * to the page.
     */
    private int stationId;
    /**
     * Only the value "search" matters: back then returns RESULT_OK to the caller instead of
     * flagging the station fragment.
     */
    private String from;
    private Context mContext;
    /**
     * Non-null while a load is in progress; onPageStarted creates it only when it is null, and
     * onPageFinished clears it again.
     */
    private ProgressDialog progressDialog;
    // Whether the page now loading is one of the app server's: only those get the login's id and password.
    private volatile boolean ownPage = false;
    /**
     * Static and replaced on every onCreate; share2Wx sends through whichever instance was
     * registered last.
     */
    public static IWXAPI api;
    private static final int THUMB_SIZE = 150; // image thumbnail size
    /**
     * Becomes true once the page's script calls getUserId, and never goes back to false for this
     * activity.
     */
    private boolean webLoadSuccess = false;
    private static final int REQ_TO_MEDIA = 1001;
    /**
     * Static, assigned in initView and read by onCreate, onTouch and the "javascript:" callbacks.
     */
    public static WebView webView;
    private DatabaseHelper dbhelper;
    /**
     * Optional "url" extra; when it is null, initView loads WEB_VIEW_URL_STATION_DETAIL instead.
     */
    private String url;
    //用于传递base64图片信息
    private String imgBase64 = "";
    /**
     * File name part of the picked photo's path, served to the page by getImageName.
     */
    private String imgName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.inc_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dbhelper = new DatabaseHelper(StationDetailActivity.this, HuaJieApplition.DB_NAME);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, stationId stays 0 and from and url stay null, so back takes the
        // station-fragment branch and the default detail URL is loaded.
        if (bundle != null) {
            stationId = bundle.getInt("stationId", 0);
            from = bundle.getString("from", "");
            url = bundle.getString("url");
        }
        //调用父类
        super.onCreate(savedInstanceState);
        // webView must already be assigned at this point, because it is the static field that
        // initView fills.
        webView.setOnTouchListener(this);
       mContext = this;
        // The same app id is used to create the API and to register it, and share2Wx depends on
        // that registration.
        api = WXAPIFactory.createWXAPI(mContext,"WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webview);
        //设置是否启用js
        webView.getSettings().setJavaScriptEnabled(true);
        //设置是否启用windows多次打开
        webView.getSettings().setSupportMultipleWindows(false);
        //设置缓存方式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //要存储的H5小数据
        webView.getSettings().setDomStorageEnabled(true);
        //启用数据库
        webView.getSettings().setDatabaseEnabled(true);
        String dir = this.getCacheDir().getAbsolutePath();
        //启用 Application Caches 缓存模式
        webView.getSettings().setAppCachePath(dir);
        webView.getSettings().setAppCacheEnabled(true);
        setMixMode();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ownPage = url.startsWith(HuaJieApplition.WEB_SERVER_PREFIX + "/");
                // Redirects start new pages while the dialog still exists, so only the first start
                // of a load creates and shows one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(StationDetailActivity.this);
                    progressDialog.setMessage(getString(R.string.data_is_loadding));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    webView.setEnabled(false);// 加载网页时禁用网页
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Nulling the dialog here lets the next onPageStarted create a fresh one, and this
                // is also the only place the WebView is enabled again.
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    webView.setEnabled(true);// 加载完成后启用网页
                    Logger.d("testtest..... url = " + url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each link is loaded into this same WebView, which runs onPageStarted again and
                // recomputes ownPage. Returning true reports that the app has handled the
                // navigation itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        });
        // An explicit "url" extra takes precedence over the default station detail page.
        if (null != url) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(HuaJieApplition.WEB_VIEW_URL_STATION_DETAIL);
        }
        // The page's script reaches these methods as window.StationDetailNativeAPI.
        webView.addJavascriptInterface(new StationDetailNativeAPI(), "StationDetailNativeAPI");
    }

    @Override
    protected void initEvent() {

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMixMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop this setting does not exist and the WebView's default is left in
            // place.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }
    
    /**
     * optType "moments" posts to the timeline and "friends" to a chat; any other value leaves
     * req.scene at the SDK's default.
     */
    private void share2Wx(String shareUrl,String title,String optType){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title +" | 示例应用";
        msg.description = "来自示例应用的电站数据分享 By 示例科技公司 [官网:www.vendor.example]";
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher0);
        // The launcher icon is scaled to 150x150 and its bytes become the share card's thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        ImageUtil.saveBmp(thumbBmp);
        thumb.recycle();
        msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "webpage" followed by the current time in milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if("moments".equals(optType)){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else if("friends".equals(optType)){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the live player, which callRealPlayByParams starts, asks
        // the page to reload its camera list.
        if (requestCode == REQ_TO_MEDIA && resultCode == RESULT_OK) {
            webView.loadUrl("javascript:nativeJsAPI.updateCameraList()");
        }else if(requestCode == ImageSelector.IMAGE_REQUEST_CODE){
            if((resultCode == RESULT_OK) && (data != null)){
                List<String> pathList = data.getStringArrayListExtra("select_result");
                if(((pathList != null) && (pathList.size() != 0))){
                    // Only the first selected path is used.
                    String path = pathList.get(0);
                    imgBase64 = ImageUtil.imgToBase64(path, null);
                    // A path with no "/" gives index -1 + 1 = 0, so the whole path becomes the
                    // name; "/p/q/r.jpg" gives "r.jpg".
                    imgName = path.substring(path.lastIndexOf("/")+1);
                    Logger.d("photoSelectedCallback...");
                    // The callback carries no data; the page is expected to pull the image through
                    // getBase64 and getImageName.
                    webView.loadUrl("javascript:window.photoSelectedCallback('')");
                }
            }
        } 
    }

    @Override
    public void onBackPressed() {
        // Once the page has loaded, back is only forwarded to its keyBackPressed and the activity
        // stays open; the page can close it through the bridge's finish.
        if(webLoadSuccess){
            webView.loadUrl("javascript:window.keyBackPressed()");
        }else if ("search".equals(from)) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // Assumes fragment 0 of MainActivity's controller is a StationFragment, and flags it
            // before closing.
            StationFragment fragment = (StationFragment) MainActivity.fragmentController.getFragment(0);
            fragment.setBackFromStationDetail(true);
            finish();
        }
    }
    
    private void onMotionEvent(int action, float x, float y){
        if (webLoadSuccess) {
            // For example, action 0 at (12.5, 40.0) loads
            // "javascript:window.doMotionEvent(0,12.5,40.0)".
            webView.loadUrl("javascript:window.doMotionEvent(" + action + "," + x + "," + y + ")");
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        x = event.getX();
        y = event.getY();
        // ACTION_MASK strips the pointer-index bits, so a second finger going down reports
        // ACTION_POINTER_DOWN whichever pointer it is. Move events are skipped, which avoids one
        // loadUrl call per move.
        action = event.getAction() & MotionEvent.ACTION_MASK;
        if(MotionEvent.ACTION_MOVE != action){
            onMotionEvent(action, x, y);
        }
        // Whatever this returns decides whether the touch is consumed, and so whether the WebView
        // itself still receives it.
        return super.onTouchEvent(event);
    }
    /**
     * Fields holding the last touch seen by onTouch.
     */
    int action;
    float x;
    float y;

    public class StationDetailNativeAPI {
        @JavascriptInterface
        public void callRealPlayByParams(String cameraId, String serialId, String cameraNo, String nodeId, String cameraName) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // 播放器需要的参数 设备名称，设备ID，设备短名称，设备序列号，设备节点
            bundle.putString("cameraName", cameraName);
            bundle.putString("cameraId", cameraId);
            bundle.putString("cameraNo", cameraNo);
            bundle.putString("serialId", serialId);
            bundle.putString("nodeId", nodeId);
            intent.putExtras(bundle);
            intent.setClass(activity, MediaPlayerActivity.class);
            startActivityForResult(intent, REQ_TO_MEDIA);
        }

        @JavascriptInterface
        public void callCameraHistoryPlayByParams(String cameraId, String serialId, String cameraNo, String nodeId, String cameraName, String alarmTime) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // 播放器需要的参数 设备名称，设备ID，设备短名称，设备序列号，设备节点
            bundle.putString("cameraName", cameraName);
            bundle.putString("cameraId", cameraId);
            bundle.putString("serialId", serialId);
            bundle.putString("cameraNo", cameraNo+"");
            bundle.putString("nodeId", nodeId);
            bundle.putString("playMode", "HISTORY_PLAY");
            bundle.putString("alarmTime", alarmTime);
            intent.putExtras(bundle);
            intent.setClass(activity, MediaPlayerActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void callReportDetail(String url) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            String language = Locale.getDefault().getLanguage();
            url = url.endsWith("/") ? url : (url + "/");
            url = url + "huajie";
            if("zh".equals(language)){
                url += "/zh";
            }else{
                url += "/en";
            }
            Logger.i("UUU_REPORT_DETAIL", url);
            bundle.putString("url", url);
            intent.putExtras(bundle);
            intent.setClass(activity, LoadWebviewActivity.class);
            startActivity(intent);
        }
        
        @JavascriptInterface
        public void callWechatShare(String url, String title, String optType){
            share2Wx(url, title, optType);
        }
        
        @JavascriptInterface
        public void test(String text){
            Logger.d("javascript interface text = " + text);
        }

        @JavascriptInterface
        public int getStationId() {
            return stationId;
        }

        @JavascriptInterface
        public String getUserId() {
            webLoadSuccess = true;
            return ownPage ? dbhelper.kv_find_by_key("userId") : null;
        }
        
        @JavascriptInterface
        public String getLanguage(){
            // The language code only, such as "zh" or "en", without a region.
            return Locale.getDefault().getLanguage();
        }
        
        @JavascriptInterface
        public String getPassword(){
            return ownPage ? dbhelper.kv_find_by_key("password") : null;
        }
        
        @JavascriptInterface
        public void finish() {
            StationFragment fragment = (StationFragment) MainActivity.fragmentController.getFragment(0);
            fragment.setBackFromStationDetail(true);
            activity.finish();
        }
        
        @JavascriptInterface
        public void openPhotoSelector(){
            Logger.d("AAA:openPhotoSelector");
            ImageConfig imageConfig = new ImageConfig.Builder(
                    // GlideLoader 可用自己用的缓存库
                    new GlideLoader())
                    // 单选
                    .singleSelect()
                    // 拍照后存放的图片路径
                    .filePath("/ImageSelector/Pictures")
                    .build();
            ImageSelector.open(activity, imageConfig); 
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
        
        @JavascriptInterface
        public String getGroupId(){
            return "huajie";
        }
    }
}
