package com.evdalor.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdalor.app.db.DatabaseHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server replacement on a free loopback port, pointed at by the app's
 * setting before the app starts, and a wait for the replies that arrive on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppWithServer {

    protected static AppServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start(0);
        System.setProperty("appserver.url", server.rootUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app keeps its login in process-wide statics: each test starts logged out. */
    @Before
    public void loggedOut() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        helper.kv_deleteAll();
        helper.permission_clear();
        HuaJieApplition.PERMISSION_LIST.clear();
        HuaJieApplition.uId = "";
        HuaJieApplition.pwd = "";
    }

    /** Stores a login the way LoginActivity does, so that screens open as that user. */
    protected static void loggedIn(int userId, String tel, String password) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        helper.kv_save("userId", String.valueOf(userId));
        helper.kv_save("tel", tel);
        helper.kv_save("password", appserver.Store.md5(password));
        HuaJieApplition.uId = String.valueOf(userId);
        HuaJieApplition.pwd = appserver.Store.md5(password);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: network replies come
     * from other threads, and the screens post delayed loads and animations that re-post themselves.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached");
                }
                for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                    looper.runOneTask();
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and returns that Intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Accepts the permission request the activity made, through the system dialog's answer as Android gives it. */
    protected static void accept(Activity a) {
        ShadowActivity.IntentForResult dialog = shadowOf(a).getNextStartedActivityForResult();
        if (dialog.intent.filterEquals(shadowOf(a).peekNextStartedActivity())) {
            shadowOf(a).getNextStartedActivity();
        }
        String[] names = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(a).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /** Hands the result the callee set back to the caller that started it for that request. */
    protected static void answer(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** What the WebView tells its client when it loads a page at this address, as a device does. */
    protected static void pageLoaded(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
    }

    /** Starts the activity an Intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
