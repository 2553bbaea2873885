/*
 * Robolectric test of the owner tab of station 1. It checks that the tab shows the logged-in user
 * as owner, and that a transfer to a user looked up by phone number changes the owner in the
 * server store. After the result is handed back, the tab shows the new owner and hides its
 * transfer button.
 */
package com.evdalor.app.fragment.manageStation;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.AddElementActivity;
import com.evdalor.app.activity.frombase.ManageStationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StationHostFragmentTest extends AppWithServer {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void theOwnerIsShownAndTheStationGoesToAUserFoundByPhone() {
        loggedIn(1, "13000000000", "123456789");
        ManageStationActivity m = launch(new Intent(RuntimeEnvironment.getApplication(), ManageStationActivity.class)
                .putExtra("stationId", 1));
        ((TabLayout) m.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Runs the tab switch on the paused main looper so the fragment's view exists before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View host = null;
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationHostFragment) host = f.getView();
        }
        // host is assigned in the loop, so it cannot be captured by the lambdas below; page is the
        // final copy they use.
        View page = host;
        waitUntil(() -> "Demo user".equals(text(page, R.id.host_name)));
        assertEquals("13000000000", text(page, R.id.host_phone));

        page.findViewById(R.id.trans_btn).performClick();
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        AddElementActivity transfer = launch(request);
        ((EditText) transfer.findViewById(R.id.target_phone)).setText("13200000000");
        // Typing the phone starts a lookup; the confirm step waits until the found user's name is
        // shown.
        waitUntil(() -> "Li Lei".equals(text(transfer.getWindow().getDecorView(), R.id.result_name)));
        ((EditText) transfer.findViewById(R.id.confirm_pwd)).setText("123456789");
        transfer.findViewById(R.id.confirm).performClick();
        waitUntil(transfer::isFinishing);
        // The store already holds the new owner once the transfer screen finishes, before the
        // manage screen learns of it.
        assertEquals(3, server.store.station(1).ownerId);
        // Robolectric does not pass the result on by itself, so it is handed to the manage screen
        // here; the toast and the reload depend on it.
        shadowOf(m).receiveResult(request, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        assertEquals(m.getString(R.string.transfer_successful), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "Li Lei".equals(text(page, R.id.host_name)));
        assertEquals("13200000000", text(page, R.id.host_phone));
        assertEquals(View.GONE, page.findViewById(R.id.trans_btn).getVisibility());
    }
}
