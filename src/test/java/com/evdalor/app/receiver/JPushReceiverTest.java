/*
 * Robolectric tests of the push receiver. JPush intents are sent as broadcasts and delivered to
 * the receivers the manifest declares. The tests check that a received work-order push is stored
 * in the user's SharedPreferences and other pushes are not. They also check which screen opening a
 * notification starts: login when no user is stored, nothing when the message type is missing,
 * otherwise the screen for that type.
 */
package com.evdalor.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.activity.frombase.EventMessageActivity;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.OptionalNoticeActivity;
import com.evdalor.app.activity.frombase.StationReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JPushReceiverTest extends AppWithServer {

    /** Sends a push as JPush hands it on: a broadcast with the app's category, to the receivers the manifest declares. */
    private static void push(String action, String extras) {
        // The action is built from the JPush intent prefix, and the payload goes in the JPush
        // extra as a JSON string.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent." + action)
                .addCategory("com.evdalor.app").putExtra("cn.jpush.android.EXTRA", extras));
        // Runs the queued broadcast delivery so the receiver has acted before the caller checks
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a notification of this message type and returns the screen it starts. */
    private static Intent open(String messageType) {
        push("NOTIFICATION_OPENED", "{\"messageType\":\"" + messageType + "\"}");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is started from a receiver rather than an activity, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return next;
    }

    @Test
    public void keepsWorkOrderPushesForTheUser() {
        loggedIn(1, "13000000000", "123456789");
        HuaJieApplition.uId = "";
        RuntimeEnvironment.getApplication().onCreate(); // the push starts the app's process anew
        // The work order's JSON is stored as received, so the assertion compares against this
        // exact string.
        String order = "{\"messageType\":\"workOrder\",\"messageTitle\":\"Work order 5 assigned\",\"id\":\"5\"}";
        push("NOTIFICATION_RECEIVED", order);
        // An event push, sent after the work order, must leave the work-order entries untouched.
        push("NOTIFICATION_RECEIVED", "{\"messageType\":\"event\",\"messageTitle\":\"Fan fault\"}");
        // The preferences file name ends in the user id, 1 here, although uId was cleared before
        // the pushes arrived.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("workorder_sp_work_1", Context.MODE_PRIVATE);
        // Stored orders are joined with "##", so a single order is the separator followed by its
        // JSON.
        assertEquals("##" + order, sp.getString("work_order_json", ""));
        assertEquals("Work order 5 assigned", sp.getString("work_order_last", ""));
        assertTrue(Long.parseLong(sp.getString("work_order_time", "0")) > 0);
    }

    @Test
    public void openingAPushWithNoStoredUserGoesToLogin() {
        // No loggedIn call here, so no user is stored and the receiver sends the user to login.
        assertEquals(LoginActivity.class.getName(), open("event").getComponent().getClassName());
    }

    @Test
    public void openingAPushWithoutAMessageTypeOpensNothing() {
        loggedIn(1, "13000000000", "123456789");
        push("NOTIFICATION_OPENED", "{\"messageTitle\":\"Fan fault\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void openingAPushGoesToTheScreenOfItsTypeAndBackToTheMessageTab() {
        loggedIn(1, "13000000000", "123456789");
        Intent events = open("event");
        assertEquals(EventMessageActivity.class.getName(), events.getComponent().getClassName());
        // The event screen is told it was opened from a push.
        assertTrue(events.getBooleanExtra("fromJpush", false));
        assertEquals(StationReportActivity.class.getName(), open("stationReport").getComponent().getClassName());
        Intent notices = open("workOrder");
        assertEquals(OptionalNoticeActivity.class.getName(), notices.getComponent().getClassName());

        OptionalNoticeActivity list = launch(notices);
        list.onBackPressed();
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Going back from the notice list opens the main screen on tab index 2.
        assertEquals(2, back.getIntExtra("showIndex", 0));
    }
}
