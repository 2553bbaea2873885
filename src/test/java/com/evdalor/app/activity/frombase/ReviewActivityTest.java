/*
 * Tests the summary screen reached from the main screen's title icon. Before the main screen is
 * built, the test changes three stations' statuses in the server store. It then checks the status
 * counts and the capacity, power and energy totals shown on the summary screen, and checks that
 * the exit control finishes it.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReviewActivityTest extends AppWithServer {

    @Test
    public void titleLeftIconOpensTheStatusCountsAndTotals() {
        // The first-check flag is static on MainActivity, so it is cleared before this main screen
        // is built.
        MainActivity.setIsFirstCheck(false);
        // Location and storage permissions are granted before the main screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loggedIn(1, "13000000000", "123456789");
        // demo's stations by status: 4 normal, 3 error, none with a communication error, 2 standby, 1 unknown
        synchronized (server.store) {
            // Stations 2 and 5 are set to status 3 and station 4 to status 1 under the store's
            // lock; the comment above gives the counts that result.
            server.store.station(2).currentStatus = 3;
            server.store.station(5).currentStatus = 3;
            server.store.station(4).currentStatus = 1;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_layout).performClick();
        Intent next = nextStarted(main);
        assertEquals(ReviewActivity.class.getName(), next.getComponent().getClassName());
        ReviewActivity review = launch(next);

        int[] ids = {R.id.review_t0_number, R.id.review_t1_normal, R.id.review_t2_error, R.id.review_t3_commerror,
                R.id.review_t4_standby, R.id.review_t5_unknow};
        // The counts line up with the ids in order: total, normal, error, communication error,
        // standby and unknown, where 10 = 4 + 3 + 0 + 2 + 1.
        String[] counts = {"10", "4", "3", "0", "2", "1"};
        // The test waits for both the total count and today's energy, so every field has been
        // filled before any is read.
        waitUntil(() -> text(review, R.id.review_t0_number).equals("10") && !text(review, R.id.review_t9_today).isEmpty());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(counts[i], text(review, ids[i]));
        }
        // 534500 Wp, 206100 W, 1413.3 kWh today and 765751 kWh in all
        assertEquals("534.5 " + review.getString(R.string.kW), text(review, R.id.review_t6_capacity));
        // Power and capacity are shown in kW with one decimal: 206100 W / 1000 = 206.1 and 534500
        // / 1000 = 534.5.
        assertEquals("206.1 " + review.getString(R.string.kW), text(review, R.id.review_t7_power));
        String kkwh = review.getString(R.string.PushReportListActivity_kwh_unit_kkwh);
        // Energy is shown in thousands of kWh with three decimals, so 1413.3 kWh becomes 1.413 and
        // 765751 kWh becomes 765.751.
        assertEquals("1.413 " + kkwh, text(review, R.id.review_t9_today));
        assertEquals("765.751 " + kkwh, text(review, R.id.review_t8_total));

        review.findViewById(R.id.review_exit).performClick();
        assertEquals(true, review.isFinishing());
    }

    private static String text(ReviewActivity review, int id) {
        return ((TextView) review.findViewById(id)).getText().toString();
    }
}
