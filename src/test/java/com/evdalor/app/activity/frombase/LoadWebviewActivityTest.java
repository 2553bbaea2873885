/*
 * Checks the screen that shows a web page with a JavaScript bridge named StationDetailNativeAPI.
 * It covers the URL and WebView settings the screen loads with, the login and event data the
 * bridge returns, the photo-picking round trip, and how back presses are handed to the page. Each
 * bridge method is called through fromPage on a separate thread, as a page would call it, and
 * pages are marked loaded through pageLoaded so the bridge can tell which site is showing.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadWebviewActivityTest extends AppWithServer {

    /**
     * A work-order page under the app's web server prefix; tests compare loaded URLs against this
     * same string.
     */
    private static String page() {
        return HuaJieApplition.WEB_SERVER_PREFIX + "/#/workOrderNew/2/1700000000000/android";
    }

    /**
     * Builds the intent with the page URL and adds the bean extra only when one is given, so a
     * null bean opens the screen without event data.
     */
    private static LoadWebviewActivity open(String bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadWebviewActivity.class).putExtra("url", page());
        if (bean != null) {
            intent.putExtra("bean", bean);
        }
        return launch(intent);
    }

    private static ShadowWebView web(LoadWebviewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /**
     * The object the activity registered on its WebView under this name; the cast fails if another
     * type was added.
     */
    private static LoadWebviewActivity.StationDetailNativeAPI bridge(LoadWebviewActivity a) {
        return (LoadWebviewActivity.StationDetailNativeAPI) web(a).getJavascriptInterface("StationDetailNativeAPI");
    }

    /** The first view of this class in the tree. */
    private static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first in child order: the view itself, then each subtree, returning the
        // first match or null when there is none. A view that is not a group ends the loop at
        // once.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls into the app as a page does: on the WebView's own bridge thread, not the main thread. */
    private static <T> T fromPage(Callable<T> call) throws Exception {
        // Runs the call on a new thread named like the WebView's bridge thread and waits for it to
        // end. task.get then returns the result or throws an ExecutionException wrapping whatever
        // the call threw.
        FutureTask<T> task = new FutureTask<>(call);
        Thread bridge = new Thread(task, "JavaBridge");
        bridge.start();
        bridge.join();
        return task.get();
    }

    @Test
    public void loadsTheUrlItIsGivenWithJavaScriptOn() {
        LoadWebviewActivity a = open(null);
        assertEquals(page(), web(a).getLastLoadedUrl());
        assertTrue(((WebView) a.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) a.findViewById(R.id.webview)).getSettings().getMixedContentMode());
    }

    @Test
    public void bridgeGivesTheStoredUserAndTheEvent() throws Exception {
        loggedIn(1, "13000000000", "123456789");
        // eventDescription is a JSON string nested inside the JSON, and the bridge pulls eventDesc
        // out of it.
        String event = "{\"eventId\":2,\"stationId\":1,\"stationName\":\"Xihu Rooftop\",\"nodeName\":\"Roof camera\",\"eventType\":3,"
                + "\"eventDescription\":\"{\\\"eventDesc\\\":\\\"Person detected\\\",\\\"pic\\\":\\\"\\\"}\"}";
        LoadWebviewActivity a = open(event);
        LoadWebviewActivity.StationDetailNativeAPI api = bridge(a);
        // Marks the app's own page as loaded; the user id and password are handed out only while
        // that page is the one showing.
        pageLoaded(a.findViewById(R.id.webview), page());
        assertEquals("1", fromPage(api::getUserId));
        assertEquals(Store.md5("123456789"), fromPage(api::getPassword));
        // a link the page follows to another site keeps the bridge, but not the login
        pageLoaded(a.findViewById(R.id.webview), "https://example.org/news.html");
        assertNull(fromPage(api::getUserId));
        assertNull(fromPage(api::getPassword));
        assertEquals("Xihu Rooftop", fromPage(api::getEventStation));
        assertEquals("Roof camera", fromPage(api::getEventDevice));
        assertEquals("Person detected", fromPage(api::getEventDescription));

        // With no bean extra, the three event getters return empty strings, not null.
        LoadWebviewActivity.StationDetailNativeAPI plain = bridge(open(null));
        assertEquals("", fromPage(plain::getEventStation));
        assertEquals("", fromPage(plain::getEventDevice));
        assertEquals("", fromPage(plain::getEventDescription));
    }

    @Test
    public void thePhotoSelectorHandsThePickedPictureToThePage() throws Exception {
        // Writes a 40 by 30 JPEG into DCIM on the shadow storage, so the image selector has a
        // picture to list.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File jpeg = new File(dir, "panel.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LoadWebviewActivity a = open(null);
        LoadWebviewActivity.StationDetailNativeAPI api = bridge(a);
        fromPage(() -> { api.openPhotoSelector(); return null; });
        // The user allows reading the pictures.
        a.onRequestPermissionsResult(20, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant goes straight to the activity's callback, which then starts the image selector
        // for a result.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), request.intent.getComponent().getClassName());

        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, request.intent).setup().get();
        View screen = picker.findViewById(android.R.id.content);
        // Picks the first row of the selector's list, then presses the first button found in its
        // tree to confirm.
        find(screen, ListView.class).performItemClick(null, 0, 0);
        find(screen, Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The activity tells the page through a javascript: URL with an empty argument. The page
        // then fetches the name and the data through the getters.
        assertEquals("javascript:window.photoSelectedCallback('')", web(a).getLastLoadedUrl());
        assertEquals("panel.jpg", fromPage(api::getImageName));
        byte[] picture = Base64.decode(fromPage(api::getBase64), Base64.NO_WRAP);
        // The base64 text is decoded without line wrapping and must still decode to an image.
        assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
    }

    @Test
    public void onceThePageHasAskedForTheUserBackGoesToThePage() throws Exception {
        loggedIn(1, "13000000000", "123456789");
        // Before the page has asked for the user, back simply finishes the screen.
        LoadWebviewActivity before = open(null);
        before.onBackPressed();
        assertTrue(before.isFinishing());

        LoadWebviewActivity a = open(null);
        // Asking for the user id is what switches back presses over to the page, which then
        // receives keyBackPressed and may close the screen through the bridge's finish.
        fromPage(bridge(a)::getUserId);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals("javascript:window.keyBackPressed()", web(a).getLastLoadedUrl());
        fromPage(() -> { bridge(a).finish(); return null; });
        assertTrue(a.isFinishing());
    }
}
