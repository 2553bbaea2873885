/*
 * Robolectric tests of the message tab of MainActivity, which is opened with showIndex 2, run
 * against the test server that AppWithServer provides. Each test logs a user in through login,
 * which also copies that user's server permissions into the local database and the static
 * permission list. A test may then feed a work-order push straight to JPushReceiver before it
 * opens the tab and polls with waitUntil until the rows fill in. Each change to server.store is
 * synchronized on the store, and tests that add events remove them in a finally block so later
 * tests see the seeded list.
 */
package com.evdalor.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.EventMessageActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.OptionalNoticeActivity;
import com.evdalor.app.activity.frombase.StationReportActivity;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.receiver.JPushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragmentTest extends AppWithServer {

    /** Logs in as LoginActivity does, with the user's permissions from the server. */
    private static void login(int userId, String tel, String password) {
        loggedIn(userId, tel, password);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        // Each permission goes both into the database table and into
        // HuaJieApplition.PERMISSION_LIST, so code reading either source sees the same set; a user
        // with no permissions adds nothing to either.
        for (String p : server.store.user(userId).permissions) {
            db.permission_save(p);
            HuaJieApplition.PERMISSION_LIST.add(p);
        }
    }

    private static MainActivity messageTab() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showIndex", 2));
        // Both the latest-event row and the latest-report row must have text; waiting on only one
        // could let assertions about the other run before its data arrives.
        waitUntil(() -> text(main, R.id.tv_last_msg_content).length() > 0 && text(main, R.id.tv_last_month_report).length() > 0);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    private static void workOrderPush(String json) {
        // Builds the intent the push SDK would deliver and calls onReceive directly, so no
        // broadcast dispatch is involved; the JSON's messageTitle is what the work-order row is
        // expected to show.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.EXTRA", json);
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
    }

    @Test
    public void showsTheLatestEventReportAndWorkOrderWithRedDots() {
        login(1, "13000000000", "123456789");
        // The push is delivered before the tab opens, so the work-order row and its dots come from
        // stored state rather than a live update.
        workOrderPush("{\"messageType\":\"workOrder\",\"messageTitle\":\"New work order 88\",\"id\":\"88\",\"title\":\"Clean panels\"}");
        MainActivity main = messageTab();
        assertEquals("Xihu Rooftop:DTU communication lost", text(main, R.id.tv_last_msg_content));
        // Characters 11 to 15 of the event's dateTime, which in a yyyy-MM-dd HH:mm:ss stamp are
        // HH:mm, are expected in the time column; the value is read from the store rather than
        // hard-coded because event times are generated.
        assertEquals(server.store.events.get(0).dateTime.substring(11, 16), text(main, R.id.tv_last_msg_time));
        // Characters 0 to 6 of reportTime give the yyyy-MM part that follows the report-title
        // prefix.
        assertEquals("Ningbo Harbour:Month Report of " + server.store.reports.get(12).reportTime.substring(0, 7),
                text(main, R.id.tv_last_month_report));
        assertEquals("New work order 88", text(main, R.id.tv_last_notice));
        // A user who has read nothing yet should see all four unread dots.
        assertEquals(View.VISIBLE, visibility(main, R.id.msg_red_point2));
        assertEquals(View.VISIBLE, visibility(main, R.id.msg_red_point3));
        assertEquals(View.VISIBLE, visibility(main, R.id.wo_red_point));
        assertEquals(View.VISIBLE, visibility(main, R.id.msg_red_point_w));
    }

    @Test
    public void aNewUserWithoutReportsIsShownTheirWorkOrder() {
        Store.User fresh = new Store.User();
        fresh.tel = "13900000000";
        fresh.password = Store.md5("new2024");
        fresh.permissions.add("workorder_view");
        // The id is taken and the user added under one lock, so no other store access can observe
        // or reuse the id between the two steps.
        synchronized (server.store) {
            fresh.id = server.store.nextId();
            server.store.users.add(fresh);
        }
        // Login takes the plain password, while the store holds its md5 value as set above.
        login(fresh.id, fresh.tel, "new2024");
        workOrderPush("{\"messageType\":\"workOrder\",\"messageTitle\":\"New work order 89\",\"id\":\"89\",\"title\":\"Check inverter\"}");
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showIndex", 2));
        // This user has no reports, so the report row can stay empty and messageTab's wait would
        // never end; the work-order dot is waited on instead.
        waitUntil(() -> visibility(main, R.id.wo_red_point) == View.VISIBLE);
        assertEquals("New work order 89", text(main, R.id.tv_last_notice));
        assertEquals(View.VISIBLE, visibility(main, R.id.msg_red_point_w));
    }

    @Test
    public void pullToRefreshShowsANewerEvent() {
        login(1, "13000000000", "123456789");
        MainActivity main = messageTab();
        // The event is added only after the tab has loaded, so only a refresh can bring it onto
        // the screen.
        Store.Event e = arcFault(900);
        pullDown(main);
        try {
            waitUntil(() -> text(main, R.id.tv_last_msg_content).equals("Yuhang Factory:Arc fault"));
            assertEquals(e.dateTime.substring(11, 16), text(main, R.id.tv_last_msg_time));
        } finally {
            // Removing the event keeps other tests' latest-event expectations true even when an
            // assertion fails.
            synchronized (server.store) {
                server.store.events.remove(e);
            }
        }
    }

    @Test
    public void aNewerEventThatArrivesAfterTheUserLeftIsStillKept() {
        login(1, "13000000000", "123456789");
        // The controller is kept so the test can drive the activity through pause, stop and
        // destroy.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showIndex", 2)).setup();
        MainActivity main = c.get();
        waitUntil(() -> text(main, R.id.tv_last_msg_content).length() > 0);
        Store.Event e = arcFault(901);
        try {
            pullDown(main);
            c.pause().stop().destroy(); // the user leaves before the reply
            // Preferences are kept per user, in a file named after user id 1; the event row's text
            // is stored under msg_event.
            SharedPreferences sp = main.getSharedPreferences("display_sp_uid1", 0);
            // Passes only if the refresh reply is still written to preferences after the activity
            // has been destroyed.
            waitUntil(() -> "Yuhang Factory:Arc fault".equals(sp.getString("msg_event", "")));
        } finally {
            synchronized (server.store) {
                server.store.events.remove(e);
            }
        }
    }

    /** A newer alarm on Yuhang Factory, a minute old, added to the server's events. */
    private static Store.Event arcFault(int id) {
        // Each test passes its own id (900, 901), so the event it later removes is its own.
        Store.Event e = new Store.Event();
        e.eventId = id;
        e.stationId = 2;
        e.nodeId = 202;
        e.eventType = 2;
        e.eventClass = 1;
        e.eventDescription = "Arc fault";
        // Sixty thousand milliseconds back gives a stamp one minute old.
        e.dateTime = Store.date(System.currentTimeMillis() - 60000);
        synchronized (server.store) {
            server.store.events.add(e);
        }
        return e;
    }

    /** The user pulls the tab down and lets go. */
    private static void pullDown(MainActivity main) {
        View frame = main.findViewById(R.id.load_more_list_view_ptr_frame);
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 100 and moves to y 120, 140, … 600, which is 25 move events, with
        // event times following y; it is released at y 600, 500 pixels below its start.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 600; y += 20) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void rowsOpenTheEventListTheReportsAndTheNotices() {
        login(1, "13000000000", "123456789");
        MainActivity main = messageTab();
        // Each click records a started intent; nextStarted reads them back in the same order as
        // the clicks.
        main.findViewById(R.id.layout_event).performClick();
        assertEquals(EventMessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.layout_month_report).performClick();
        assertEquals(StationReportActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.layout_work_list).performClick();
        assertEquals(OptionalNoticeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void workOrderRowNeedsWorkorderViewAndDotsClearOnceRead() {
        login(3, "13200000000", "user2024");
        MainActivity main = messageTab();
        // User 3's stored permissions do not include the one that shows the work-order row.
        assertEquals(View.GONE, visibility(main, R.id.layout_work_list));
        // The event list and the report list store what was read; back on the tab the dots are gone.
        launch(new Intent(main, EventMessageActivity.class));
        launch(new Intent(main, StationReportActivity.class));
        waitUntil(() -> main.getSharedPreferences("display_sp_uid3", 0).contains("last_msg_read_time")
                && main.getSharedPreferences("display_sp_uid3", 0).contains("last_report_read_id"));
        // A fresh MainActivity reads those keys on load, so its two message dots should end up
        // hidden.
        MainActivity again = messageTab();
        waitUntil(() -> visibility(again, R.id.msg_red_point2) == View.GONE && visibility(again, R.id.msg_red_point3) == View.GONE);
    }
}
