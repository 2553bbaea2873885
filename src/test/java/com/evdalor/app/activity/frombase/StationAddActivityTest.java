/*
 * Robolectric tests of the station-add web screen, run against the test server that AppWithServer
 * provides. The main test empties one user's station list and opens the add screen from the main
 * screen's add button. It then calls the StationDetailNativeAPI bridge methods directly, as the
 * page's script would, and checks the javascript: URLs the activity loads back into the WebView.
 * The other tests check how the back key is routed, and that a failed picture upload still
 * re-enables the WebView and hides its dialog. A helper writes small JPEGs to emulated storage and
 * clicks through the image picker.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.util.CoodinateCovertor;
import com.google.zxing.activity.CaptureActivity;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * server, loggedIn, launch, nextStarted, waitUntil, pageLoaded and accept are all inherited from
 * AppWithServer, since none of them is declared or statically imported here.
 */
public class StationAddActivityTest extends AppWithServer {

    @Test
    public void webAddPageFromAnEmptyStationList() throws Exception {
        // These permissions are granted before any activity is built, so the screens find them
        // already held when they check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.User li = server.store.userByTel("13200000000");
        // The stations are copied out before removeAll, so they can be put back in the store once
        // the page reports a saved station.
        List<Store.Station> his = new ArrayList<>(server.store.stationsOf(li));
        server.store.stations.removeAll(his);
        // The plain password is used to log in, and the bridge later has to hand the page its MD5,
        // not the plain text.
        loggedIn(li.id, li.tel, "user2024");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View add = main.get().findViewById(R.id.layout_add_new_station);
        // The add-station layout appears only after the (now empty) list has loaded, so the test
        // waits for it rather than asserting at once.
        waitUntil(() -> add.getVisibility() == View.VISIBLE);
        main.get().findViewById(R.id.btn_add_station).performClick();
        Intent next = nextStarted(main.get());
        assertEquals(MainActivity.class.getName(), next.getStringExtra("refererClassName"));
        // The main screen is paused and stopped, as it would be while the add screen covers it,
        // and it is later restarted with the intent that leads back to it.
        main.pause().stop();
        StationAddActivity a = launch(next);
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
        assertEquals(server.rootUrl() + "appserver/#/stationAdd", web.getLastLoadedUrl());

        StationAddActivity.StationDetailNativeAPI page =
                (StationAddActivity.StationDetailNativeAPI) web.getJavascriptInterface("StationDetailNativeAPI");
        // The page is reported as loaded at its own URL, so the bridge now hands out the user id
        // and password.
        pageLoaded(a.findViewById(R.id.webview), web.getLastLoadedUrl());
        assertEquals(String.valueOf(li.id), page.getUserId());
        assertEquals(Store.md5("user2024"), page.getPassword());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) a.findViewById(R.id.webview)).getSettings().getMixedContentMode());
        // a link the page follows to another site keeps the bridge, but not the login
        pageLoaded(a.findViewById(R.id.webview), "https://example.org/news.html");
        assertNull(page.getUserId());
        assertNull(page.getPassword());
        assertEquals(Locale.getDefault().getLanguage(), page.getLanguage());
        // The add page has no station yet, so the station id reads 0.
        assertEquals(0, page.getStationId());

        page.openPhotoSelector();
        accept(a);
        pickPictures(a, "roof.jpg", "yard.jpg");
        waitUntil(() -> web.getLastLoadedUrl().startsWith("javascript:window.photoSelected('"));
        // The regex removes everything up to "('" and the trailing "')" before the split on
        // commas. For example, "javascript:window.photoSelected('a|x,b|y')" becomes "a|x,b|y",
        // which splits into ["a|x", "b|y"].
        String[] names = web.getLastLoadedUrl().replaceAll(".*\\('|'\\)$", "").split(",");
        assertEquals(2, names.length);
        for (String name : names) {
            // The part of each entry before "|" is a key in the server's picture store, and each
            // uploaded picture was recorded with the logged-in user as its uploader.
            assertEquals(li.id, server.store.pictures.get(name.split("\\|")[0]).uploaderId);
        }

        page.openQRScaner();
        accept(a);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's "result" extra reaches the page as a quoted string argument to
        // window.qrScanResult.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "86000105"));
        assertEquals("javascript:window.qrScanResult(\"86000105\")", web.getLastLoadedUrl());

        // The property supplies the coordinates that startLocation reports, and the finally block
        // clears it so later tests do not see it.
        System.setProperty("stub.location", "30.2431052,120.1662376");
        try {
            page.startLocation();
            // Idling the main looper runs the location callback that startLocation posted.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("stub.location");
        }
        // The page gets the coordinates after CoodinateCovertor.bd_encrypt converts them, not the
        // raw ones, with latitude first.
        LatLng bd = CoodinateCovertor.bd_encrypt(new LatLng(30.2431052, 120.1662376));
        assertEquals("javascript:window.locationSuccess(" + bd.latitude + "," + bd.longitude + ")", web.getLastLoadedUrl());

        // the page saved a station and goes back to the list, which now shows it
        server.store.stations.addAll(his);
        page.finishAndBackRefresh();
        Intent back = nextStarted(a);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP makes an existing MainActivity receive this intent
        // instead of a new instance being created, which is why it is delivered to the same
        // controller.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        main.newIntent(back).restart().resume();
        // The list has reloaded from the store: the saved station shows in the recycler and the
        // empty-list add layout is hidden again.
        waitUntil(() -> add.getVisibility() == View.GONE && texts(main.get().findViewById(R.id.recycler_view)).contains("Li Warehouse"));
        // A plain finish from the page closes the screen without starting another one.
        page.finish();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backKeyGoesToThePageOnceItHasLoaded() {
        loggedIn(1, "13000000000", "123456789");
        StationAddActivity a = Robolectric.buildActivity(StationAddActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
        StationAddActivity.StationDetailNativeAPI page =
                (StationAddActivity.StationDetailNativeAPI) web.getJavascriptInterface("StationDetailNativeAPI");
        // Only the call matters here: once the page has asked for the user id, the activity treats
        // the page as loaded. The returned value is ignored.
        page.getUserId();
        a.onBackPressed();
        assertEquals("javascript:window.keyBackPressed()", web.getLastLoadedUrl());
        assertFalse(a.isFinishing());

        // This fresh screen's page never asked for anything, so the back key closes the activity
        // itself.
        a = Robolectric.buildActivity(StationAddActivity.class).setup().get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedUploadStillEndsTheWait() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        loggedIn(1, "13000000000", "123456789");
        StationAddActivity a = Robolectric.buildActivity(StationAddActivity.class).setup().get();
        WebView view = a.findViewById(R.id.webview);
        StationAddActivity.StationDetailNativeAPI page =
                (StationAddActivity.StationDetailNativeAPI) shadowOf(view).getJavascriptInterface("StationDetailNativeAPI");
        // no network: the picture server can't be reached
        HuaJieApplition.PICTURE_UPLOAD_URL = "http://127.0.0.1:1/appserver/images/uploadStationPicture.do";
        page.openPhotoSelector();
        pickPictures(a, "roof.jpg");
        // The WebView is disabled while the upload runs, and the wait below passes only once the
        // failure has enabled it again.
        assertFalse(view.isEnabled());
        waitUntil(view::isEnabled);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Puts small JPEGs on the storage, picks them in the picker the host opened, and hands the choice back. */
    private static void pickPictures(Activity host, String... files) throws Exception {
        // The files go into DCIM on external storage, which is where the picker lists them from.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (String file : files) {
            // Each file is a blank 8x6 RGB image that ImageIO writes as JPEG.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, file));
        }
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open.intent).setup().get();
        // The content root's first child holds the picker layout: its child 0 is the image
        // ListView and its child 2 is the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < files.length; i++) {
            // Clicking item i selects the i-th image in the order the picker lists them, one click
            // per file.
            shadowOf((ListView) root.getChildAt(0)).performItemClick(i);
        }
        root.getChildAt(2).performClick();
        // The picker's own result code and data are handed to the host, as if the picker had
        // returned to it.
        shadowOf(host).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Collects the text of every TextView in the tree, depth first, each followed by a newline. A
     * view that is neither a TextView nor a ViewGroup adds "". For example, a group holding
     * TextViews "A" and "B" gives "A\nB\n".
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
