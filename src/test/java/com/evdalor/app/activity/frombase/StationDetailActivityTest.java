/*
 * Robolectric tests of the station detail web screen. Before each test, the screen is opened by
 * tapping a row in the main screen's station list. The tests call StationDetailNativeAPI bridge
 * methods directly and check the intents the activity starts and the javascript: URLs it loads
 * into the static StationDetailActivity.webView. They cover the login values and back key, the
 * camera and report screens, a picked photo handed to the page as base64, and a WeChat share with
 * the toast shown for WeChat's answer.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.fragment.StationFragment;
import com.evdalor.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationDetailActivityTest extends AppWithServer {

    private StationDetailActivity detail;
    /**
     * The bridge object the activity registered on its WebView under the name
     * "StationDetailNativeAPI".
     */
    private StationDetailActivity.StationDetailNativeAPI page;

    /** Opens the first station of demo's list the way a user does: a tap on its row. */
    @Before
    public void openFromTheList() {
        MainActivity.setIsFirstCheck(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loggedIn(1, "13000000000", "123456789");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment 0 of the main screen's controller is the station list, and its stationList and
        // recycler are read directly.
        StationFragment list = (StationFragment) MainActivity.fragmentController.getFragment(0);
        waitUntil(() -> {
            // The looper is advanced 50 ms on each poll, so the list's posted work can run until
            // user 1's five stations have arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.stationList.size() == 5;
        });
        // Adapter position 1 holds the first station, one past a leading row, which is why the
        // loaded page reports station id 1.
        list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        detail = launch(nextStarted(main));
        page = (StationDetailActivity.StationDetailNativeAPI) shadowOf(StationDetailActivity.webView)
                .getJavascriptInterface("StationDetailNativeAPI");
        // The page is reported as loaded at the URL it was given, so the bridge hands out the
        // login values.
        pageLoaded(StationDetailActivity.webView, lastUrl());
    }

    private static String lastUrl() {
        return shadowOf(StationDetailActivity.webView).getLastLoadedUrl();
    }

    @Test
    public void loadsTheStationPageWhoseBridgeGivesTheAppsValuesAndCloses() {
        // The activity loads the configured detail URL exactly, with no query or path appended.
        assertEquals(HuaJieApplition.WEB_VIEW_URL_STATION_DETAIL, lastUrl());
        assertEquals(1, page.getStationId());
        assertEquals("1", page.getUserId());
        // The bridge gives the MD5 of the login password, not the plain text.
        assertEquals(Store.md5("123456789"), page.getPassword());
        assertEquals(Locale.getDefault().getLanguage(), page.getLanguage());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, StationDetailActivity.webView.getSettings().getMixedContentMode());
        // a link followed in place to another site keeps the bridge, but not the login
        pageLoaded(StationDetailActivity.webView, "https://example.org/news.html");
        assertNull(page.getUserId());
        assertNull(page.getPassword());
        // once the page has asked for the user, the back key is the page's
        detail.onBackPressed();
        assertEquals("javascript:window.keyBackPressed()", lastUrl());
        assertFalse(detail.isFinishing());
        page.finish();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void cameraAndReportCallsOpenTheirScreens() {
        // The arguments become the extras cameraId, serialId, cameraNo, nodeId and cameraName, in
        // that order.
        page.callRealPlayByParams("1", "D12345601", "1", "301", "Roof camera");
        ShadowActivity.IntentForResult live = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaPlayerActivity.class.getName(), live.intent.getComponent().getClassName());
        assertEquals("1", live.intent.getStringExtra("cameraId"));
        assertEquals("D12345601", live.intent.getStringExtra("serialId"));
        assertEquals("1", live.intent.getStringExtra("cameraNo"));
        assertEquals("301", live.intent.getStringExtra("nodeId"));
        assertEquals("Roof camera", live.intent.getStringExtra("cameraName"));
        // An OK result, even with no data intent, makes the activity tell the page to refresh its
        // camera list.
        shadowOf(detail).receiveResult(live.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:nativeJsAPI.updateCameraList()", lastUrl());

        // History play is started without a result, and it adds playMode "HISTORY_PLAY" and the
        // alarm time to the same camera extras.
        page.callCameraHistoryPlayByParams("1", "D12345601", "1", "301", "Roof camera", "2024-05-01 10:00:00");
        Intent history = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("HISTORY_PLAY", history.getStringExtra("playMode"));
        assertEquals("2024-05-01 10:00:00", history.getStringExtra("alarmTime"));
        assertEquals("301", history.getStringExtra("nodeId"));

        page.callReportDetail("http://127.0.0.1/appserver/report/page/13");
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoadWebviewActivity.class.getName(), report.getComponent().getClassName());
        // The report URL gets "/huajie/" and then "zh" for a Chinese default locale and "en" for
        // any other. An English locale gives ".../13/huajie/en".
        assertEquals("http://127.0.0.1/appserver/report/page/13/huajie/" + ("zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en"),
                report.getStringExtra("url"));
    }

    @Test
    public void aPictureChosenInThePickerIsHandedToThePage() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/roof.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // This writes a 40x30 JPEG at quality 90, so the width can be checked again once the
            // page has received it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        page.openPhotoSelector();
        ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
        // The picker is started with request code 1002, and its result is delivered under that
        // code.
        assertEquals(1002, open.requestCode);
        ImageSelectorActivity picker = launch(open.intent);
        LinearLayout root = (LinearLayout) shadowOf(picker).getContentView();
        ListView images = (ListView) root.getChildAt(0);
        // Clicking item 0 selects the only picture, and the LinearLayout's child 2 then confirms
        // the choice.
        images.performItemClick(null, 0, 0);
        root.getChildAt(2).performClick();
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The callback gets an empty argument, so the page has to fetch the picture through
        // getImageName and getBase64 instead of reading it from the URL.
        assertEquals("javascript:window.photoSelectedCallback('')", lastUrl());
        assertEquals("roof.jpg", page.getImageName());
        // getBase64 has no line breaks, so NO_WRAP decodes it, and a width of 40 shows the page
        // got the picture that was written.
        byte[] jpeg = Base64.decode(page.getBase64(), Base64.NO_WRAP);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, sent.getWidth());
    }

    @Test
    public void wechatShareHandsAWebPageToWechatAndItsAnswerIsToasted() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes the share find WeChat installed, and
        // the share intent is aimed at that package.
        shadowOf(detail.getPackageManager()).installPackage(wechat);
        String url = "http://127.0.0.1/appserver/#/stationDetail/1";
        // The "moments" scene becomes WXSceneTimeline in the request that is sent.
        page.callWechatShare(url, "Xihu Rooftop", "moments");

        Intent toWechat = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle rebuilds the SDK request from the intent's extras, so the scene, URL, title
        // and thumbnail can be read back.
        req.fromBundle(toWechat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Only the start of the title is fixed, since the activity may add text after the station
        // name.
        assertTrue(req.message.title.startsWith("Xihu Rooftop"));
        assertNotNull(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length));

        // WeChat's signed answer can't be made here: the activity gets the SDK's callback as handleIntent gives it
        WXEntryActivity entry = launch(new Intent(detail, WXEntryActivity.class));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user-cancel error code is shown as the errcode_cancel string, and the entry activity
        // finishes after answering.
        entry.onResp(resp);
        assertEquals(entry.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
