/*
 * Tests the alarm list, a RecyclerView that pages events from the server 15 at a time and holds
 * two rows besides the events, the first a header. Rows come in a normal and a video layout. Two
 * drop-down filters, level and type, re-query the server. Rows can confirm an alarm, open a device
 * or station detail, or open a new web work order. login also copies the user's permissions into
 * the static PERMISSION_LIST, which decides whether confirm and new work order are shown, so a
 * test that calls loggedIn alone sees them hidden. Tests that confirm an event put its state back
 * in finally, because the store outlives each test.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventMessageActivityTest extends AppWithServer {

    private static void login(int userId, String tel, String password) {
        loggedIn(userId, tel, password);
        // PERMISSION_LIST is static, so permissions added here stay for the rest of the process.
        HuaJieApplition.PERMISSION_LIST.addAll(server.store.user(userId).permissions);
    }

    private static EventMessageActivity open() {
        EventMessageActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), EventMessageActivity.class));
        // Waits both for the first page of 15 and for the first row to be laid out, so row(a, 0)
        // is usable right after open.
        waitUntil(() -> rows(a) == 15 && row(a, 0) != null);
        return a;
    }

    private static RecyclerView list(EventMessageActivity a) {
        return (RecyclerView) a.findViewById(R.id.userEventList);
    }

    private static int rows(EventMessageActivity a) {
        // Subtracts the two extra rows, so an empty result gives 0.
        return list(a).getAdapter().getItemCount() - 2;
    }

    /** The row view of list item i (the list's header row comes first). */
    private static View row(EventMessageActivity a, int i) {
        // Adapter position i + 1 skips the header; the holder is null while that row is not laid
        // out, and callers wait on that.
        RecyclerView.ViewHolder h = list(a).findViewHolderForAdapterPosition(i + 1);
        return h == null ? null : h.itemView;
    }

    /** Opens filter tab 0 (level) or 1 (type) and picks an entry. */
    private static void filter(EventMessageActivity a, int tab, int entry) {
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.dropDownMenu);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        ViewGroup container = (ViewGroup) menu.getChildAt(1);
        // The container's last child holds one option list per tab, in tab order.
        ListView options = (ListView) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(tab);
        // Passes the entry as both position and id, as a tap on that option would.
        options.performItemClick(null, entry, entry);
    }

    private static int icon(View row) {
        // The drawable's source resource id shows which level icon the row set.
        return shadowOf(((ImageView) row.findViewById(R.id.eventClass)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFifteenAPageWithNormalAndVideoRowsThenLoadsMore() {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        assertEquals("Xihu Rooftop", text(row(a, 0), R.id.stationName));
        assertNull(row(a, 0).findViewById(R.id.nowVideo));
        assertEquals("Roof camera:Person detected", text(row(a, 1), R.id.eventInfo));
        assertNotNull(row(a, 1).findViewById(R.id.nowVideo));
        // Scrolling past the 15 events and the header asks for the next page (30 rows); the third
        // request brings 10 more, for 40.
        list(a).smoothScrollToPosition(16);
        waitUntil(() -> rows(a) == 30);
        list(a).smoothScrollToPosition(31);
        waitUntil(() -> rows(a) == 40);
    }

    @Test
    public void levelAndTypeFiltersAskTheServerForThoseEvents() {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        // Type entry 2 brings Nanjing School to the top, so the server applied the type.
        filter(a, 1, 2);
        waitUntil(() -> row(a, 0) != null && text(row(a, 0), R.id.stationName).equals("Nanjing School"));
        filter(a, 0, 1);
        // A level on top of the type narrows the list to 12, so both filters are sent together.
        waitUntil(() -> rows(a) == 12);
        filter(a, 1, 3);
        // A combination with no events empties the list and shows empty_view.
        waitUntil(() -> rows(a) == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        filter(a, 0, 2);
        waitUntil(() -> rows(a) == 6 && row(a, 0) != null);
        assertNotNull(row(a, 0).findViewById(R.id.nowVideo));
    }

    @Test
    public void confirmingAnAlarmMarksItReadOnTheServerAndTheRowStaysConfirmed() {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        Store.Event first = server.store.events.get(0);
        View row = row(a, 0);
        try {
            row.findViewById(R.id.affirm).performClick();
            // state turns 1 once the server has handled the confirm.
            waitUntil(() -> first.state == 1);
            // A confirmed row shows its "text" view and hides the button with INVISIBLE.
            waitUntil(() -> row.findViewById(R.id.text).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, row.findViewById(R.id.affirm).getVisibility());
            // The list redraws when the next page comes; back at the top the alarm is still confirmed.
            list(a).smoothScrollToPosition(16);
            waitUntil(() -> rows(a) == 30);
            // Back at the top the row is bound again from the adapter's data, which must still say
            // confirmed.
            list(a).scrollToPosition(0);
            waitUntil(() -> row(a, 0) != null);
            assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.text).getVisibility());
            assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.affirm).getVisibility());
        } finally {
            // Resets under the store's lock because the server updates the same store.
            synchronized (server.store) {
                first.state = 0;
            }
        }
    }

    @Test
    public void aConfirmAnsweredAfterTheRowScrolledAwayLeavesTheOtherRowsUnconfirmed() {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        Store.Event first = server.store.events.get(0);
        // Adapter position 1 is the first event, just after the header.
        RecyclerView.ViewHolder holder = list(a).findViewHolderForAdapterPosition(1);
        try {
            holder.itemView.findViewById(R.id.affirm).performClick();
            // The user scrolls on before the reply, and the row's holder now shows a later alarm.
            for (int i = 0; i < 10; i++) {
                // Ten scrolls of 100 px recycle the holder, so it shows a later event before the
                // reply comes.
                list(a).scrollBy(0, 100);
            }
            // Proves the holder now shows a later event, not the one confirmed.
            assertTrue(holder.getAdapterPosition() > 1);
            waitUntil(() -> first.state == 1);
            // Waits another 500 ms after the server's change so the reply has time to reach the
            // list.
            long replied = System.currentTimeMillis() + 500;
            waitUntil(() -> System.currentTimeMillis() > replied);
            // No visible row may look confirmed, including the one now in the old holder; rows
            // without a confirm button are skipped.
            for (int i = 0; i < list(a).getChildCount(); i++) {
                View affirm = list(a).getChildAt(i).findViewById(R.id.affirm);
                if (affirm != null) assertEquals(View.VISIBLE, affirm.getVisibility());
            }
        } finally {
            synchronized (server.store) {
                first.state = 0;
            }
        }
    }

    @Test
    public void normalAndVideoRowsShowTheIconOfTheirLevel() {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        // Row 1 is a warning on a video row, row 3 an info on a normal row.
        assertEquals(R.drawable.event_class_2, icon(row(a, 1)));
        // Scrolling to adapter position 4 lays out list item 3, which is off screen at first.
        list(a).scrollToPosition(4);
        waitUntil(() -> row(a, 3) != null);
        assertEquals(R.drawable.event_class_3, icon(row(a, 3)));
    }

    @Test
    public void backFromAListOpenedByAPushOpensTheMessageTabAndClosesTheList() {
        login(1, "13000000000", "123456789");
        // The fromJpush extra marks a list opened from a push message, which changes what back
        // does.
        EventMessageActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), EventMessageActivity.class)
                .putExtra("fromJpush", true));
        a.onBackPressed();
        Intent main = nextStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // showIndex 2 selects the message tab on the main screen.
        assertEquals(2, main.getIntExtra("showIndex", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutThePermissionsThereIsNoConfirmAndNoNewWorkOrder() {
        // loggedIn leaves PERMISSION_LIST without this user's permissions.
        loggedIn(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        // Confirm is INVISIBLE and keeps its space, while new work order is GONE.
        assertEquals(View.INVISIBLE, row(a, 0).findViewById(R.id.affirm).getVisibility());
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.add_workorder).getVisibility());
    }

    @Test
    public void anEventOpensItsDeviceOrStationDetail() {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        filter(a, 1, 2);
        waitUntil(() -> row(a, 0) != null && text(row(a, 0), R.id.stationName).equals("Nanjing School"));
        row(a, 0).findViewById(R.id.layoutNormalEvent).performClick();
        Intent device = nextStarted(a);
        assertEquals(StationDetailActivity.class.getName(), device.getComponent().getClassName());
        // A device event opens its meter detail page, carrying the event's station id 6.
        assertEquals(HuaJieApplition.WEB_SERVER_PREFIX + "/#/meterDetail/209/true", device.getStringExtra("url"));
        assertEquals(6, device.getIntExtra("stationId", 0));
        filter(a, 1, 1);
        waitUntil(() -> row(a, 0) != null && text(row(a, 0), R.id.stationName).equals("Xihu Rooftop"));
        row(a, 0).findViewById(R.id.layoutNormalEvent).performClick();
        Intent station = nextStarted(a);
        // A station event opens the station's device page, with station id 1.
        assertEquals(HuaJieApplition.WEB_SERVER_PREFIX + "/#/stationInfo/device/true", station.getStringExtra("url"));
        assertEquals(1, station.getIntExtra("stationId", 0));
    }

    @Test
    public void aNewWorkOrderOpensTheWebScreenWithTheEvent() throws Exception {
        login(1, "13000000000", "123456789");
        EventMessageActivity a = open();
        row(a, 0).findViewById(R.id.add_workorder).performClick();
        Intent web = nextStarted(a);
        // Parses the event's dateTime in the default time zone to get the millis the URL must
        // carry.
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(server.store.events.get(0).dateTime).getTime();
        assertEquals(HuaJieApplition.WORK_ORDER_NEW + "1/" + millis + "/android", web.getStringExtra("url"));
        LoadWebviewActivity page = launch(web);
        // The page's JavaScript interface, registered as StationDetailNativeAPI, gives the event's
        // station and description to the web page.
        LoadWebviewActivity.StationDetailNativeAPI bridge = (LoadWebviewActivity.StationDetailNativeAPI)
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getJavascriptInterface("StationDetailNativeAPI");
        assertEquals("Xihu Rooftop", bridge.getEventStation());
        assertEquals("DTU communication lost", bridge.getEventDescription());
        // The web view loads exactly the URL passed in the intent.
        assertEquals(web.getStringExtra("url"),
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
