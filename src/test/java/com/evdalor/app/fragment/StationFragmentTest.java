/*
 * Robolectric tests of StationFragment, fragment 0 of MainActivity, against the test server. They
 * cover pages of five stations, pull-to-refresh, load-more, the status filter and its no-result
 * view, sorting, pinning through a long-press menu, and the redirect after a rejected login. Setup
 * turns off MainActivity's first check and grants location and storage permissions before any
 * activity starts. open logs in and keeps the activity and fragment in fields. Gestures and
 * dropdown taps are driven on the real views, and showing waits until stationList holds exactly
 * the expected names in order. Tests that change server.store restore it in finally blocks.
 */
package com.evdalor.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationFragmentTest extends AppWithServer {

    private MainActivity main;
    private StationFragment list;

    @Before
    public void noUpdateCheckAndPermissionsGranted() {
        MainActivity.setIsFirstCheck(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open(int userId, String tel, String password) {
        loggedIn(userId, tel, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (StationFragment) MainActivity.fragmentController.getFragment(0);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (PowerStationBean b : list.stationList) names.add(b.getName());
        return names;
    }

    private void showing(String... names) {
        // The whole ordered list must match, so an extra, missing or misplaced station keeps the
        // wait going.
        waitUntil(() -> names().equals(Arrays.asList(names)));
    }

    private void swipe(View v, int fromY, int toY) {
        // Sends a press at fromY, ten moves spaced evenly toward toY and a release; from 20 to 600
        // each move adds (580 × i) / 10, so 58, 116, … 580 pixels.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, toY, 0));
        // A second of simulated main-looper time lets the refresh or load-more that the gesture
        // started run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens a dropdown and taps its row with the given text. */
    private void pick(int button, int dropdown, int text) {
        main.findViewById(button).performClick();
        // The dropdown's first child holds the rows, and they are matched by the text of the given
        // string resource.
        ViewGroup rows = (ViewGroup) ((ViewGroup) main.findViewById(dropdown)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(main.getString(text))) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // Reaching here means no row had that text, so the test fails with the text it looked for.
        throw new AssertionError("no row " + main.getString(text));
    }

    private void longPressAndChoose(int position) {
        XRecyclerView rv = list.getRecyclerView();
        // Adapter positions are one ahead of stationList indexes: list index 2, Ningbo Harbour, is
        // adapter position 3.
        rv.scrollToPosition(position + 1);
        // The short idle lays out the scrolled rows, so the view holder lookup below finds the
        // row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(position + 1).itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 selects the menu's first entry, which pins an unpinned station and unpins a
        // pinned one in these tests.
        menu.getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void fiveAPagePullToRefreshAndLoadMore() {
        open(1, "13000000000", "123456789");
        showing("Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
        // The first station is renamed on the server after the first page loads, so only a refresh
        // can show the new name.
        Store.Station first = server.store.station(1);
        synchronized (server.store) {
            first.name = "Xihu Rooftop II";
        }
        try {
            XRecyclerView rv = list.getRecyclerView();
            // A downward swipe refreshes the first page; the upward swipe after it loads the next
            // five and appends them.
            swipe(rv, 20, 600);
            showing("Xihu Rooftop II", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
            swipe(rv, 600, 20);
            showing("Xihu Rooftop II", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park",
                    "Nanjing School", "Hefei Village", "Shenzhen Tower", "Guangzhou Mall", "Jinan Ground Plant");
        } finally {
            synchronized (server.store) {
                first.name = "Xihu Rooftop";
            }
        }
    }

    @Test
    public void statusFilterAndRestoreFromTheNoResultView() {
        open(1, "13000000000", "123456789");
        showing("Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
        pick(R.id.chooseType, R.id.dropdownType, R.string.state_standby);
        // With the standby filter only Hefei Village, station 7, is listed.
        showing("Hefei Village");
        Store.Station hefei = server.store.station(7);
        synchronized (server.store) {
            // Status 2 no longer matches standby, so picking the same filter again returns no
            // stations and the no-result view appears.
            hefei.currentStatus = 2;
        }
        try {
            pick(R.id.chooseType, R.id.dropdownType, R.string.state_standby);
            waitUntil(() -> main.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, main.findViewById(R.id.layout_add_new_station).getVisibility());
            main.findViewById(R.id.btn_noresult_restore).performClick();
            showing("Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
            assertEquals(View.GONE, main.findViewById(R.id.layout_no_result).getVisibility());
            // Restoring also resets the status button's label to all types.
            assertEquals(main.getString(R.string.all_type), ((TextView) main.findViewById(R.id.chooseType)).getText().toString());
        } finally {
            synchronized (server.store) {
                hefei.currentStatus = 1;
            }
        }
    }

    @Test
    public void sortByEnergyCapacityAndDateASecondTapFlips() {
        open(1, "13000000000", "123456789");
        showing("Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
        // Each item appears twice except the date: picking the same sort a second time flips its
        // direction, so today_kwh puts Jinan Ground Plant first and then Suzhou Park.
        int[] items = {R.string.today_kwh, R.string.today_kwh, R.string.install_capacity, R.string.install_capacity, R.string.install_date};
        String[] firsts = {"Jinan Ground Plant", "Suzhou Park", "Jinan Ground Plant", "Xihu Rooftop", "Hefei Village"};
        for (int i = 0; i < items.length; i++) {
            pick(R.id.chooseOrder, R.id.dropdownOrder, items[i]);
            String first = firsts[i];
            waitUntil(() -> !list.stationList.isEmpty() && list.stationList.get(0).getName().equals(first));
            // A sort reloads only the first page, so five stations remain after each pick.
            assertEquals(5, list.stationList.size());
        }
    }

    @Test
    public void aRejectedLoginSendsTheUserToLogin() {
        open(1, "13000000000", "not-the-password");
        Intent[] started = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries the found
        // intent out of the wait.
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent login = started[0];
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        // The rejected login also removes the stored user id.
        assertNull(new DatabaseHelper(main, HuaJieApplition.DB_NAME).kv_find_by_key("userId"));
    }

    @Test
    public void longPressPinsAndUnpins() {
        open(1, "13000000000", "123456789");
        showing("Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
        longPressAndChoose(2);
        // Pinning moves Ningbo Harbour to the top while the others keep their order.
        showing("Ningbo Harbour", "Xihu Rooftop", "Yuhang Factory", "Shaoxing Farm", "Suzhou Park");
        assertTrue(list.stationList.get(0).isTop());
        // The server records the pin by station id, 3 for Ningbo Harbour.
        assertTrue(server.store.user(1).topStations.contains(3));
        // the list's own refresh can show the new order before the pin's reply arrives
        String pinned = main.getString(R.string.station_top) + main.getString(R.string.success);
        waitUntil(() -> pinned.equals(ShadowToast.getTextOfLatestToast()));
        longPressAndChoose(0);
        showing("Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park");
        assertTrue(server.store.user(1).topStations.isEmpty());
        String unpinned = main.getString(R.string.station_cancel_top) + main.getString(R.string.success);
        waitUntil(() -> unpinned.equals(ShadowToast.getTextOfLatestToast()));
    }
}
