/*
 * Tests the station search screen under Robolectric, against the test server that the shared base
 * class provides. The helpers open the screen, submit a keyword through the editor's search action
 * and wait until that keyword reaches the local key-value store, then read the history tags back
 * out of the flow layout. The first test checks that a searched keyword is listed once, that
 * deleting the history keeps it gone on later openings, and that only the newer keyword comes
 * back. The second test reaches search from the station list and checks that tapping a result
 * opens the management screen for that station.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyStationSearchActivityTest extends AppWithServer {

    /**
     * Runs queued main-looper work for up to 600 ms of fake time, so delayed UI work such as
     * binding result rows is done before views are read.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static MyStationSearchActivity open() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MyStationSearchActivity.class));
    }

    /**
     * The search counts as finished only when the value stored under "keyStationSearchKeyword"
     * begins with the keyword, so this waits on the saved history rather than on the UI;
     * startsWith still matches when more text follows the keyword.
     */
    private static void find(MyStationSearchActivity search, String keyword) {
        EditText box = search.findViewById(R.id.keyword01);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        DatabaseHelper db = new DatabaseHelper(search, HuaJieApplition.DB_NAME);
        waitUntil(() -> String.valueOf(db.kv_find_by_key("keyStationSearchKeyword")).startsWith(keyword));
    }

    private static List<String> tags(MyStationSearchActivity search) {
        ViewGroup flow = search.findViewById(R.id.flow_tag_layout1);
        List<String> tags = new ArrayList<>();
        // Every child of the flow layout is cast to TextView, so a tag of any other view type
        // would throw here.
        for (int i = 0; i < flow.getChildCount(); i++) tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        return tags;
    }

    @Test
    public void historyTagsAreShownOnceAndStayDeleted() {
        loggedIn(1, "13000000000", "123456789");
        MyStationSearchActivity search = open();
        find(search, "Shaoxing");
        // Backing out before reopening means the next launch reads the history that this search
        // wrote.
        search.onBackPressed();

        search = open();
        assertEquals(Arrays.asList("Shaoxing"), tags(search));
        search.findViewById(R.id.btn_delete1).performClick();
        // After the delete button the flow layout has no children at all.
        assertEquals(0, tags(search).size());
        find(search, "Ningbo");
        search.onBackPressed();

        // A list holding only the new keyword shows that the deleted one did not come back.
        assertEquals(Arrays.asList("Ningbo"), tags(open()));
    }

    @Test
    public void searchingMyStationsOpensTheChosenOneForManagement() {
        loggedIn(1, "13000000000", "123456789");
        // The modify permission is saved locally before the list opens; the row click checked
        // below runs with it present.
        new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME).permission_save("powerStation:modify");
        MyStationListActivity list = launch(new Intent(RuntimeEnvironment.getApplication(), MyStationListActivity.class));
        list.findViewById(R.id.search_reminder).performClick();
        // Search is started from the list for a result, so the intent is taken from the pending
        // for-result start and launched by hand.
        MyStationSearchActivity search = launch(shadowOf(list).getNextStartedActivityForResult().intent);
        settle();
        EditText keyword = search.findViewById(R.id.keyword01);
        keyword.setText("Shaoxing");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        XRecyclerView results = search.findViewById(R.id.rv_mystation_search);
        // The count of 3 and position 1 below are raw adapter positions of the XRecyclerView,
        // compared as the adapter reports them.
        waitUntil(() -> results.getAdapter().getItemCount() == 3);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // looper is settled again first.
        settle();
        RecyclerView.ViewHolder row = results.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        Intent manage = shadowOf(search).getNextStartedActivity();
        assertEquals(ManageStationActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(4, manage.getIntExtra("stationId", -1));
    }
}
