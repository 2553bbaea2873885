/*
 * Drives MediaPlayerActivity in Robolectric against the in-process server from AppWithServer: live
 * view, alarm clips played from the cloud or from the camera, PTZ gestures that depend on the
 * user's permissions, and the camera's alarm list. Each test logs in with loginAs and reaches the
 * player in one of two ways: through the event list with fromVideoEvent, or by building the extras
 * directly with camera or history. It then accepts the mobile-data dialog and waits with run until
 * the player reaches the state it checks. run moves the main looper clock forward in steps,
 * because the player's messages are timed on that clock. PtzCalls records every ptzControl call,
 * so a gesture can be checked as an ordered list of commands. Tests that change server.store hold
 * its lock while doing so.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.videogo.main.EZPTZController;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCloudRecordFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs PtzCalls for every test in the class, so each EZPTZController call is recorded here and
 * does not go on to the SDK's own code.
 */
@Config(shadows = MediaPlayerActivityTest.PtzCalls.class)
public class MediaPlayerActivityTest extends AppWithServer {

    /** Notes the commands the app gives the camera's PTZ controller. */
    @Implements(EZPTZController.class)
    public static class PtzCalls {
        /**
         * A synchronized list, so entries added by ptzControl and the test's clear, size and
         * equals calls do not interleave if they run on different threads. Tests clear it before
         * each gesture and compare the whole list.
         */
        static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

        /**
         * speed and presetIndex are ignored; only the command and whether it starts or stops are
         * kept.
         */
        @Implementation
        protected boolean ptzControl(int command, int action, int speed, int presetIndex) {
            // Any action other than START is written as stop. For example, command 3 sent with the
            // START action gives "3 start".
            CALLS.add(command + (action == EZConstants.EZPTZAction.EZPTZActionSTART.getAction() ? " start" : " stop"));
            // Reports success every time, so the player goes on as if the camera had moved.
            return true;
        }
    }

    /**
     * Builds alarm times and event dates as text in the same pattern as the event dateTime
     * strings. In this pattern, sorting the text also sorts by time.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void liveViewFromAVideoEventPlaysAnswersItsControlsAndUploadsTheCover() throws Exception {
        loginAs("13000000000", "123456789");
        Intent intent = fromVideoEvent(R.id.nowVideo);
        // The node id arrives as a string extra. The camera it names must carry the same serial
        // and name as the other extras, which shows the event row handed over the right camera.
        Store.Camera cam = server.store.cameraByNode(Integer.parseInt(intent.getStringExtra("nodeId")));
        assertEquals(cam.sn, intent.getStringExtra("serialId"));
        assertEquals(cam.name, intent.getStringExtra("cameraName"));
        // Remembers the current cover object, so newCover can wait until the store holds a
        // different one.
        Store.Picture cover = server.store.pictures.get(cam.coverName);
        // Sets the first camera's video level before launch, so quality starts from a known value
        // and the first capture can be checked at width 320.
        EZOpenSDK.getInstance().getDeviceInfo(cam.sn).getCameraInfoList().get(0).setVideoLevel(2);
        // setup() takes the activity through create, start and resume. The controller is kept for
        // the configuration changes further down.
        ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        MediaPlayerActivity p = c.get();
        assertEquals(cam.name, text(p, R.id.header_tv2));
        continueOnMobileData();
        playing(p);
        cover = newCover(cam, cover);
        assertEquals(320, cover.width);

        // Pausing shows the paused text in the loading message. Tapping the play layout resumes,
        // and resuming uploads another cover.
        p.findViewById(R.id.realplay_play_btn).performClick();
        assertEquals(p.getString(R.string.vedio_is_paused), text(p, R.id.loadingMsg));
        p.findViewById(R.id.realplay_play_layout).performClick();
        playing(p);
        cover = newCover(cam, cover);
        p.findViewById(R.id.realplay_sound_btn).performClick();
        assertEquals(R.drawable.ezopen_vertical_preview_sound_off_selector,
                shadowOf(p.findViewById(R.id.realplay_sound_btn).getBackground()).getCreatedFromResId());

        // The quality button opens a popup window. Choosing the fluent item relabels the button
        // once the player switches, and the next capture is 160 wide, half of the earlier 320.
        p.findViewById(R.id.realplay_quality_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quality_flunet_btn).performClick();
        run(() -> p.getString(R.string.quality_flunet).equals(text(p, R.id.realplay_quality_btn)));
        assertEquals(160, newCover(cam, cover).width);

        // Robolectric does not rotate on its own. After the landscape request, the test sets the
        // land qualifier and applies configurationChange itself; only then are the controls and
        // header hidden.
        p.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        assertEquals(View.GONE, p.findViewById(R.id.realplay_control_rl).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.activity_header).getVisibility());
        // In landscape, back returns to portrait instead of closing the screen, so isFinishing
        // stays false until the header's back button is used.
        p.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, p.findViewById(R.id.realplay_control_rl).getVisibility());
        assertFalse(p.isFinishing());
        p.findViewById(R.id.header_left_layout).performClick();
        assertTrue(p.isFinishing());
        // Leaving through the header back button sets RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void alarmClipOfAVideoEventPlaysTheRecordingWithItsProgress() {
        loginAs("13000000000", "123456789");
        Intent intent = fromVideoEvent(R.id.msgVideo);
        // The clip button starts the player in HISTORY_PLAY mode rather than live mode.
        assertEquals("HISTORY_PLAY", intent.getStringExtra("playMode"));
        MediaPlayerActivity p = launch(intent);
        // In this mode the mobile-data dialog may not exist yet right after launch, so the clock
        // runs until it does. continueOnMobileData would fail on a missing dialog.
        run(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        continueOnMobileData();
        // no cloud clip at that moment: the camera's own ten-minute file is played
        assertEquals("00:10:00", text(p, R.id.tv_history_record_time_length));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btn_back_to_real_play).getVisibility());
        ProgressBar progress = p.findViewById(R.id.remoteplayback_progressbar);
        run(() -> progress.getProgress() >= 3);
        // The start-time label follows progress in seconds. For example, progress 3 reads
        // "00:00:03", which holds while progress stays under 60.
        assertEquals(String.format("00:00:%02d", progress.getProgress()), text(p, R.id.tv_history_record_start_time));
    }

    @Test
    public void alarmClipIsTakenFromTheCloudFirstAndNoneFoundOrABadTimeIsSaid() throws Exception {
        loginAs("13000000000", "123456789");
        Store.Camera cam = server.store.cameraByNode(301);
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        // Asks the SDK for this camera's cloud clips from the past week. Ten seconds after the
        // first clip's start is an alarm time that falls inside that clip.
        List<EZCloudRecordFile> clips = EZOpenSDK.getInstance().searchRecordFileFromCloud(cam.sn, 1, weekAgo, Calendar.getInstance());
        Date alarm = new Date(clips.get(0).getStartTime().getTimeInMillis() + 10000);

        MediaPlayerActivity p = launch(history(cam, TIME.format(alarm)));
        run(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        continueOnMobileData();
        // That cloud clip is thirty seconds long and plays until the play-over message appears.
        assertEquals("00:00:30", text(p, R.id.tv_history_record_time_length));
        run(() -> p.getString(R.string.play_over).equals(text(p, R.id.loadingMsg)));

        // Ten days ago, before the week searched, has no recording, so the player shows the
        // not-found toast. Each later launch opens a new player, and p is only used here to look
        // up strings.
        alarm.setTime(weekAgo.getTimeInMillis() - 3L * 24 * 3600 * 1000);
        launch(history(cam, TIME.format(alarm)));
        run(() -> p.getString(R.string.history_vedio_not_found).equals(ShadowToast.getTextOfLatestToast()));
        // A time string that does not fit the alarm time format gives the wrong-time toast
        // instead.
        launch(history(cam, "yesterday"));
        run(() -> p.getString(R.string.alarm_time_is_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ptzPanelOpensAndSwipesAndPinchesDriveTheController() {
        loginAs("13000000000", "123456789");
        MediaPlayerActivity p = live(server.store.cameraByNode(301));
        // Opening the PTZ panel hides the alarm information in its place.
        p.findViewById(R.id.btn_show_ptz).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.layout_camera_ptz).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.layout_alarm_info).getVisibility());

        PtzCalls.CALLS.clear();
        View video = p.findViewById(R.id.realplay_sv);
        // A drag from x 400 to x 100 at the same height goes to the left. It shows the right
        // arrow, then sends command 3 to start and to stop. The arrow is hidden again once both
        // calls are recorded.
        touch(video, MotionEvent.ACTION_DOWN, 400, 100);
        touch(video, MotionEvent.ACTION_UP, 100, 100);
        View arrow = p.findViewById(R.id.ptz_arrow_right);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        run(() -> arrow.getVisibility() == View.GONE && PtzCalls.CALLS.size() == 2);
        assertEquals(Arrays.asList("3 start", "3 stop"), PtzCalls.CALLS);

        PtzCalls.CALLS.clear();
        // Fingers closing from span 1000 down to 10 send command 9. The later pinch, spreading
        // from 400 to 900, sends command 8.
        pinch(video, 1000, 800, 600, 10);
        run(() -> PtzCalls.CALLS.size() == 2);
        assertEquals(Arrays.asList("9 start", "9 stop"), PtzCalls.CALLS);
        PtzCalls.CALLS.clear();
        pinch(video, 400, 600, 900);
        run(() -> PtzCalls.CALLS.size() == 2);
        assertEquals(Arrays.asList("8 start", "8 stop"), PtzCalls.CALLS);

        p.findViewById(R.id.btn_ptz_close).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.layout_camera_ptz).getVisibility());
    }

    @Test
    public void withoutCameraControlThePanelStaysShutAndSwipesMoveNothing() {
        // This user's permissions do not include camera control. The PTZ button is drawn disabled,
        // the panel stays shut, and the same left drag shows no arrow and records no calls.
        loginAs("13200000000", "user2024");
        MediaPlayerActivity p = live(server.store.cameraByNode(301));
        View show = p.findViewById(R.id.btn_show_ptz);
        assertEquals(R.drawable.ptz_key_disabled, shadowOf(show.getBackground()).getCreatedFromResId());
        show.performClick();
        assertEquals(View.GONE, p.findViewById(R.id.layout_camera_ptz).getVisibility());
        PtzCalls.CALLS.clear();
        View video = p.findViewById(R.id.realplay_sv);
        touch(video, MotionEvent.ACTION_DOWN, 400, 100);
        touch(video, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.GONE, p.findViewById(R.id.ptz_arrow_right).getVisibility());
        assertTrue(PtzCalls.CALLS.isEmpty());
    }

    @Test
    public void cameraAlarmListShowsTheLastSevenDaysAndPlaysARecording() {
        // A tall screen lets the list lay out every alarm row. alarmRows only sees children that
        // are attached.
        RuntimeEnvironment.setQualifiers("h1200dp");
        loginAs("13000000000", "123456789");
        Store.Camera cam = server.store.cameraByNode(301);
        List<Store.Event> expected = new ArrayList<>();
        // The store's lock is held while adding to and reading its events. The added event is
        // eight days old, so it must not appear, and it is left out of expected.
        synchronized (server.store) {
            Store.Event old = new Store.Event();
            old.eventId = 9001;
            old.stationId = cam.stationId;
            old.nodeId = cam.nodeId;
            old.eventType = 3;
            old.eventClass = 2;
            old.eventDescription = "Too old";
            old.dateTime = TIME.format(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
            server.store.events.add(old);
            for (Store.Event e : server.store.events) {
                if (e.nodeId == cam.nodeId && e != old) expected.add(e);
            }
        }
        // Newest first. Because of the TIME pattern, comparing the strings compares the times.
        expected.sort((a, b) -> b.dateTime.compareTo(a.dateTime));
        MediaPlayerActivity p = live(cam);
        RecyclerView list = p.findViewById(R.id.recycler_view);
        // The adapter holds two items more than there are events, for the list's header and
        // footer. The laid-out alarm rows must also match the number of events.
        run(() -> list.getAdapter().getItemCount() - 2 == expected.size() && alarmRows(list).size() == expected.size());
        View first = alarmRows(list).get(0);
        // The row shows the date without its first five characters, which in the TIME pattern are
        // the year and its dash.
        assertEquals(expected.get(0).dateTime.substring(5), ((TextView) first.findViewById(R.id.vedio_alarm_time)).getText());
        assertEquals(View.GONE, p.findViewById(R.id.empty_event_pic).getVisibility());

        // Tapping a row's recording switches the player to history playback. Back to real play
        // returns to live view, where the quality button shows again.
        first.findViewById(R.id.layout_vedio_alarm_record).performClick();
        run(() -> p.findViewById(R.id.btn_back_to_real_play).getVisibility() == View.VISIBLE);
        ProgressBar progress = p.findViewById(R.id.remoteplayback_progressbar);
        run(() -> progress.getProgress() >= 2);
        p.findViewById(R.id.btn_back_to_real_play).performClick();
        playing(p);
        assertEquals(View.VISIBLE, p.findViewById(R.id.realplay_quality_btn).getVisibility());
    }

    @Test
    public void aRowShownConfirmedAfterARefreshConfirmsNoOtherAlarm() {
        loginAs("13000000000", "123456789");
        Store.Camera cam = server.store.cameraByNode(301);
        MediaPlayerActivity p = live(cam);
        RecyclerView list = p.findViewById(R.id.recycler_view);
        run(() -> !alarmRows(list).isEmpty());
        // Finds this camera's newest event before the new one is added. Its state is checked, and
        // reset, below.
        Store.Event newest = null;
        for (Store.Event e : server.store.events) {
            if (e.nodeId == cam.nodeId && (newest == null || e.dateTime.compareTo(newest.dateTime) > 0)) newest = e;
        }
        // A newer alarm, already confirmed by someone else, comes in and the user refreshes.
        Store.Event confirmed = new Store.Event();
        confirmed.eventId = 9002;
        confirmed.stationId = cam.stationId;
        confirmed.nodeId = cam.nodeId;
        confirmed.eventType = 3;
        confirmed.eventClass = 2;
        confirmed.state = 1;
        confirmed.eventDescription = "Person detected";
        confirmed.dateTime = Store.date(System.currentTimeMillis() - 60000);
        synchronized (server.store) {
            server.store.events.add(confirmed);
        }
        // The finally block removes the added event and resets the older one's state, because
        // later tests share the same store.
        try {
            ((XRecyclerView) list).setRefreshing(true);
            run(() -> confirmed.dateTime.substring(5).equals(((TextView) alarmRows(list).get(0).findViewById(R.id.vedio_alarm_time)).getText().toString()));
            TextView state = alarmRows(list).get(0).findViewById(R.id.tv_vedio_record_confirmed);
            assertEquals(p.getString(R.string.confirmed), state.getText().toString());
            // Taps the label of an already confirmed row, then lets a second of wall-clock time
            // pass while run keeps moving the looper. The older newest event must still be in
            // state 0.
            state.performClick();
            long later = System.currentTimeMillis() + 1000;
            run(() -> System.currentTimeMillis() > later);
            assertEquals(0, newest.state);
        } finally {
            synchronized (server.store) {
                server.store.events.remove(confirmed);
                newest.state = 0;
            }
        }
    }

    // ---- helpers

    private static void loginAs(String tel, String password) {
        // Finds the user by phone number, marks them logged in, and adds their permissions to
        // HuaJieApplition.PERMISSION_LIST, which the player is checked against.
        Store.User u = server.store.userByTel(tel);
        loggedIn(u.id, tel, password);
        HuaJieApplition.PERMISSION_LIST.addAll(u.permissions);
    }

    /** Opens the event list and taps the live or clip button of its newest video event. */
    private static Intent fromVideoEvent(int button) {
        // The event list fills in after setup, so run retries until a row has the button. The
        // one-element array lets the lambda hand the view back out.
        EventMessageActivity events = Robolectric.buildActivity(EventMessageActivity.class).setup().get();
        View[] row = new View[1];
        // find returns the first direct child that contains the button, which is the topmost row.
        run(() -> (row[0] = find(events.findViewById(R.id.userEventList), button)) != null);
        row[0].performClick();
        // nextStarted returns the intent the click started, which tests then launch or inspect.
        return nextStarted(events);
    }

    /**
     * Looks one level down only: each direct child is searched for the id, and the first match
     * wins. It returns null when no child has it, and root must be a ViewGroup.
     */
    private static View find(View root, int id) {
        ViewGroup list = (ViewGroup) root;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /**
     * Header and footer items do not contain the record layout, so only alarm rows are counted, in
     * the order they are laid out.
     */
    private static List<View> alarmRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.layout_vedio_alarm_record) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The extras the station page's bridge sends for an alarm's recording. */
    private static Intent history(Store.Camera cam, String alarmTime) {
        // Builds the live-view extras first, then adds the mode and the alarm time as text.
        // Callers may pass a string that cannot be parsed.
        Intent intent = camera(cam);
        intent.putExtra("playMode", "HISTORY_PLAY");
        intent.putExtra("alarmTime", alarmTime);
        return intent;
    }

    private static Intent camera(Store.Camera cam) {
        // Every value is put in as a string, including the numeric ids, the same way the extras
        // arrive from the event list.
        Bundle b = new Bundle();
        b.putString("cameraId", String.valueOf(cam.id));
        b.putString("serialId", cam.sn);
        b.putString("cameraNo", String.valueOf(cam.cameraNo));
        b.putString("nodeId", String.valueOf(cam.nodeId));
        b.putString("cameraName", cam.name);
        return new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtras(b);
    }

    /** Live view, with mobile data accepted, until the picture shows. */
    private static MediaPlayerActivity live(Store.Camera cam) {
        MediaPlayerActivity p = launch(camera(cam));
        continueOnMobileData();
        playing(p);
        return p;
    }

    private static void continueOnMobileData() {
        // Expects a showing dialog. If none has been shown, d is null and the next line throws.
        // Pressing the positive button accepts mobile data, and idle runs the work that click
        // posts.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void playing(MediaPlayerActivity p) {
        // The loading overlay turns INVISIBLE once the picture shows. The paused state keeps it
        // visible with a message.
        run(() -> p.findViewById(R.id.layout_loadingMsg).getVisibility() == View.INVISIBLE);
    }

    /** The cover the camera's capture replaced the given one with. */
    private static Store.Picture newCover(Store.Camera cam, Store.Picture previous) {
        Store.Picture[] now = new Store.Picture[1];
        // Compares by reference: it waits until the picture stored under the camera's cover name
        // is a different object from previous.
        run(() -> (now[0] = server.store.pictures.get(cam.coverName)) != previous);
        return now[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and event time are the same, and the event has a single pointer with no
        // meta state.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers at the given distances apart, first to last, then lifted. */
    private static void pinch(View v, int... spans) {
        // The timeline runs like this: the first finger goes down at t, the second joins at t with
        // spans[0], moves follow every 20 ms, the second finger lifts at t+200 and the first at
        // t+220. With spans 400, 600, 900, the moves happen at t+20 and t+40. spans must not be
        // empty.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, 0));
        // The pointer index shift marks pointer 1 as the finger going down. Pointer 0 is already
        // down.
        v.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]));
        for (int i = 1; i < spans.length; i++) {
            v.dispatchTouchEvent(fingers(t + 20 * i, MotionEvent.ACTION_MOVE, 2, spans[i]));
        }
        int last = spans[spans.length - 1];
        // Both lifts use the last span, so the fingers do not jump on release.
        v.dispatchTouchEvent(fingers(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, last));
        v.dispatchTouchEvent(fingers(t + 220, MotionEvent.ACTION_UP, 1, last));
    }

    private static MotionEvent fingers(long time, int action, int count, int span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers sit either side of x 500 at y 500. For example, span 600 puts pointer 0 at
            // 200 and pointer 1 at 800. A one-finger event uses only pointer 0, at 500 minus half
            // the span.
            coords[i].x = 500 + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates come metaState and buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Lets the clock run in steps (the player's messages are timed on it) until the condition holds. */
    private static void run(Callable<Boolean> condition) {
        // The limit is twenty seconds of wall-clock time. Each round moves the looper clock 200 ms
        // and sleeps 10 ms, so work on other threads such as the server can progress.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // fail throws an AssertionError, which is an Error rather than an Exception. The
                // catch below does not take it, so it reaches the test unchanged.
                if (System.currentTimeMillis() > end) fail("condition not reached");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition itself, such as a null view, are wrapped so the
            // test fails with them as the cause.
            throw new AssertionError(e);
        }
    }
}
