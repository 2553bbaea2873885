package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyStationSearchActivityTest extends AppWithServer {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void searchingMyStationsOpensTheChosenOneForManagement() {
        loggedIn(1, "13000000000", "123456789");
        new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME).permission_save("powerStation:modify");
        MyStationListActivity list = launch(new Intent(RuntimeEnvironment.getApplication(), MyStationListActivity.class));
        list.findViewById(R.id.search_reminder).performClick();
        MyStationSearchActivity search = launch(shadowOf(list).getNextStartedActivityForResult().intent);
        settle();
        EditText keyword = search.findViewById(R.id.keyword01);
        keyword.setText("Shaoxing");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        XRecyclerView results = search.findViewById(R.id.rv_mystation_search);
        waitUntil(() -> results.getAdapter().getItemCount() == 3);
        settle();
        RecyclerView.ViewHolder row = results.findViewHolderForAdapterPosition(1);
        row.itemView.performClick();
        Intent manage = shadowOf(search).getNextStartedActivity();
        assertEquals(ManageStationActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(4, manage.getIntExtra("stationId", -1));
    }
}
