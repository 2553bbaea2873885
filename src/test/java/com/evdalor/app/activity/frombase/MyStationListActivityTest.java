/*
 * Tests the station list reached from the Mine tab: which users see it, paging eight stations at a
 * time, and deleting a station after a password check. login marks the user logged in and saves
 * their permissions to the local database. mineRow opens MainActivity on the Mine fragment, and
 * openFromMine taps its station row and launches the list. settle moves the looper clock past the
 * list's delayed loads, and rows and firstName read the adapter and its first station row.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyStationListActivityTest extends AppWithServer {

    /** Logs in as LoginActivity does, with the user's permissions stored. */
    private static void login(int userId, String tel, String password) {
        // Unlike a plain loggedIn, this also writes each permission through DatabaseHelper, where
        // the Mine tab looks when deciding whether to show the station row.
        loggedIn(userId, tel, password);
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        for (String p : server.store.user(userId).permissions) {
            db.permission_save(p);
        }
    }

    /** Lets the screen's delayed loads start (the list waits 500 ms before asking). */
    private static void settle() {
        // 600 ms is past the list's 500 ms delay, so the request it posts has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Mine's "my stations" row. */
    private static View mineRow() {
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Index 3 of MainActivity's static fragmentController is the Mine fragment. Its view
        // exists only after the show and settle.
        MainActivity.fragmentController.showFragment(3);
        settle();
        return MainActivity.fragmentController.getFragment(3).getView().findViewById(R.id.mine_layout_my_station);
    }

    private static MyStationListActivity openFromMine() {
        View row = mineRow();
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The row's context is MainActivity, so the intent the click started is read from there
        // and launched.
        MyStationListActivity list = launch(nextStarted((Activity) row.getContext()));
        settle();
        return list;
    }

    @Test
    public void withoutTheManagePermissionMineOffersNoStations() {
        login(3, "13200000000", "user2024");
        assertEquals(View.GONE, mineRow().getVisibility());
    }

    @Test
    public void myStationsComeEightAPageWithLoadMore() {
        login(1, "13000000000", "123456789");
        MyStationListActivity list = openFromMine();
        XRecyclerView rv = list.findViewById(R.id.recycler_view);
        // The first page gives 10 items: the header, eight stations and the footer.
        waitUntil(() -> rows(list).getItemCount() == 10); // header + 8 + footer
        // Scrolls to the footer, then calls onScrollStateChanged directly so the XRecyclerView's
        // load-more check runs and requests the next page.
        rv.scrollToPosition(9);
        settle();
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        settle();
        int all = server.store.stationsOf(server.store.user(1)).size();
        // After loading more, the adapter holds every station of user 1 plus the header and
        // footer.
        waitUntil(() -> rows(list).getItemCount() == all + 2);
    }

    @Test
    public void aLongPressDeletesTheStationOnceThePasswordIsRight() {
        login(1, "13000000000", "123456789");
        MyStationListActivity list = openFromMine();
        waitUntil(() -> rows(list).getItemCount() == 10);
        assertEquals("Hefei Village", firstName(list));
        // Position 1 is the first station, because position 0 is the header.
        View first = ((XRecyclerView) list.findViewById(R.id.recycler_view)).getLayoutManager().findViewByPosition(1);
        first.performLongClick();
        // Cancels the first menu, to show that a second long press on the same row opens it again.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        first.performLongClick(); // a second long press on the same row opens the menu again
        // Item 0 starts AddElementActivity for a result, passing deleteStation and the station's
        // id 7.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent ask = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("deleteStation", ask.getStringExtra("type"));
        assertEquals(7, ask.getIntExtra("stationId", -1));
        AddElementActivity delete = launch(ask);
        ((EditText) delete.findViewById(R.id.confirm_pwd)).setText("wrong");
        delete.findViewById(R.id.confirm).performClick();
        // A wrong password shows the server's message, and the station stays in the store.
        waitUntil(() -> "password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.store.station(7));
        ((EditText) delete.findViewById(R.id.confirm_pwd)).setText("123456789");
        delete.findViewById(R.id.confirm).performClick();
        waitUntil(delete::isFinishing);
        assertNull(server.store.station(7));
        // Hands the delete screen's result back to the list by hand. The list then toasts
        // delete_already and reloads.
        shadowOf(list).receiveResult(ask, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals(list.getString(R.string.delete_already), ShadowToast.getTextOfLatestToast());
        // settle runs inside each round because the reload is delayed. The round ends once the
        // next station is at the top.
        waitUntil(() -> {
            settle();
            return "Nanjing School".equals(firstName(list));
        });
    }

    private static RecyclerView.Adapter rows(Activity list) {
        return ((XRecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
    }

    private static String firstName(Activity list) {
        RecyclerView.ViewHolder row = ((XRecyclerView) list.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1);
        // Returns null while position 1 has no bound row, so waitUntil can keep retrying.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.station_name)).getText().toString();
    }
}
