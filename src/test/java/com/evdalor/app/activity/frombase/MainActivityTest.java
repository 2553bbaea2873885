/*
 * Tests the main screen logged in as the demo user, built fresh for each test in openAsDemo. One
 * test switches among four tab fragments held by the static fragment controller and checks the
 * header titles. The other drives the red dots by comparing what the server store holds with read
 * markers saved per user in shared preferences, and re-runs the screen's checks by pausing and
 * resuming it.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.util.FragmentController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppWithServer {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openAsDemo() {
        // Turns the first-check flag off and grants location and storage before the activity is
        // built, because setup runs its creation at once.
        MainActivity.setIsFirstCheck(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loggedIn(1, "13000000000", "123456789");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * True when the tab fragment at this index is not hidden in the static controller.
     */
    private boolean shown(int index) {
        return !MainActivity.fragmentController.getFragment(index).isHidden();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.id_headertxt)).getText().toString();
    }

    @Test
    public void fourTabsSwitch() {
        FragmentController tabs = MainActivity.fragmentController;
        assertTrue(shown(0));
        // A click on right_layout hides tab 0 and shows tab 1.
        main.findViewById(R.id.right_layout).performClick();
        waitUntil(() -> shown(1));
        assertTrue(tabs.getFragment(0).isHidden());
        main.findViewById(R.id.rb_message).performClick();
        waitUntil(() -> shown(2));
        assertEquals(main.getString(R.string.message), title());
        main.findViewById(R.id.rb_mine).performClick();
        waitUntil(() -> shown(3));
        assertEquals(main.getString(R.string.mine), title());
        // back on the station tab the map is still the chosen view, until the title's icon flips it back
        main.findViewById(R.id.rb_station).performClick();
        waitUntil(() -> shown(1));
        main.findViewById(R.id.right_layout).performClick();
        waitUntil(() -> shown(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_reminder).getVisibility());
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void messageRedDotFollowsNewestEventAndReport() throws Exception {
        // With no read markers saved for user 1, the event dot, report dot and tab dot all show
        // once loading is done.
        waitUntil(() -> visibility(R.id.msg_red_point2) == View.VISIBLE && visibility(R.id.msg_red_point3) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.msg_red_point_w));

        Store.Event newest = server.store.events.get(0);
        // Marks everything up to the store's first event as read by saving its time in
        // milliseconds, together with a report read id, in user 1's preferences.
        long read = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(newest.dateTime).getTime();
        main.getSharedPreferences("display_sp_uid1", Context.MODE_PRIVATE).edit()
                .putString("last_msg_read_time", String.valueOf(read)).putString("last_report_read_id", "13").commit();
        // Pausing and resuming makes the screen check the markers again.
        controller.pause().resume();
        waitUntil(() -> visibility(R.id.msg_red_point2) == View.GONE && visibility(R.id.msg_red_point3) == View.GONE);
        assertEquals(View.GONE, visibility(R.id.msg_red_point_w));

        Store.Event next = new Store.Event();
        next.eventId = 100;
        next.stationId = 1;
        next.nodeId = 101;
        next.eventType = 1;
        next.eventClass = 1;
        next.eventDescription = "DTU communication lost";
        // One minute after the read time, that is read plus 60000 ms, formatted like the events'
        // own dates.
        next.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(read + 60000));
        synchronized (server.store) {
            server.store.events.add(next);
        }
        controller.pause().resume();
        waitUntil(() -> visibility(R.id.msg_red_point2) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.msg_red_point_w));
        // The event dot and the tab dot come back, while the report dot stays off because no
        // report was added.
        assertEquals(View.GONE, visibility(R.id.msg_red_point3));
    }
}
