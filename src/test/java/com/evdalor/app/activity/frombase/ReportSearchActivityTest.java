/*
 * Tests the report search screen: picking a station from a keyword filter, choosing monthly or
 * yearly reports, and moving the start-month picker by dragging its wheels. Searching starts the
 * result screen for a result, and that screen is launched by hand and its list counted. The first
 * test finds the three monthly reports from three months back, then goes back, switches to yearly
 * reports, moves the start year three years earlier and finds two. The second test checks that
 * searching without a station shows a toast and starts nothing.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.view.PickerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportSearchActivityTest extends AppWithServer {

    /** Drags a picker wheel by whole items: a positive count brings earlier items to the centre. */
    private static void drag(PickerView picker, int items) {
        // One item's height is taken as a fifth of the view's height; before layout, when the
        // height is 0, 40 dp is used instead. For example, a height of 200 gives 40, so a drag of
        // 3 items moves the finger from y 100 to 220.
        float h = picker.getHeight() > 0 ? picker.getHeight() / 5f : 40 * picker.getResources().getDisplayMetrics().density;
        // All three events use the same x and the same down time. The move and the release end at
        // the same point, so the wheel stops exactly the given number of items away.
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 + items * h, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 + items * h, 0));
    }

    /** Opens the start-month popup and moves its wheels back by whole years and months. */
    private static void startEarlier(ReportSearchActivity a, int years, int months) {
        a.findViewById(R.id.time_text).performClick();
        // Tapping the time text shows the picker as a popup window, which the shadow application
        // tracks as the latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = popup.getContentView();
        drag((PickerView) v.findViewById(R.id.time_picker_year), years);
        drag((PickerView) v.findViewById(R.id.time_picker_month), months);
        v.findViewById(R.id.time_confirm).performClick();
    }

    private static ReportResultActivity search(ReportSearchActivity a) {
        a.findViewById(R.id.btn_do_search).performClick();
        // The search button starts the result screen for a result; its class is checked before the
        // intent is launched.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ReportResultActivity.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    private static int results(ReportResultActivity r) {
        // The adapter counts two rows besides the reports, which are subtracted here.
        return ((RecyclerView) r.findViewById(R.id.rv_report_result)).getAdapter().getItemCount() - 2;
    }

    @Test
    public void searchesReportsByStationTypeAndMonthRange() {
        loggedIn(1, "13000000000", "123456789");
        ReportSearchActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), ReportSearchActivity.class));
        ((EditText) a.findViewById(R.id.report_keyword)).setText("Xihu");
        RecyclerView stations = (RecyclerView) a.findViewById(R.id.rv_station_rs);
        // The station list is filled after the keyword is typed, so the test waits for exactly one
        // match and for its row to be bound.
        waitUntil(() -> stations.getAdapter().getItemCount() == 1 && stations.findViewHolderForAdapterPosition(0) != null);
        stations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_search_staion).performClick();
        assertEquals("Xihu Rooftop", ((TextView) a.findViewById(R.id.report_station)).getText().toString());

        // Month reports from three months back: this month's seeded ones are 1, 2 and 3 months old.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -3);
        // The start wheel opens on this month a year ago.
        startEarlier(a, Calendar.getInstance().get(Calendar.YEAR) - 1 - from.get(Calendar.YEAR), 3);
        // The month is 1-based and not zero-padded, so April is written as 4.
        String start = from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1);
        assertTrue(((TextView) a.findViewById(R.id.time_text)).getText().toString().endsWith(start));
        ReportResultActivity months = search(a);
        // Results load asynchronously, so the test waits for the count rather than checking it at
        // once.
        waitUntil(() -> results(months) == 3);
        assertTrue(((TextView) months.findViewById(R.id.result_text)).getText().toString().startsWith("Xihu Rooftop-Monthly report"));

        // Year reports from three more years back: the two seeded ones.
        months.findViewById(R.id.left_layout_rr).performClick();
        a.findViewById(R.id.choose_year_rs).performClick();
        // In yearly mode only the year wheel is moved, three years earlier; the month wheel stays
        // where it is.
        startEarlier(a, 3, 0);
        ReportResultActivity years = search(a);
        waitUntil(() -> results(years) == 2);
    }

    @Test
    public void searchingWithoutAStationAsksForOne() {
        loggedIn(1, "13000000000", "123456789");
        ReportSearchActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), ReportSearchActivity.class));
        a.findViewById(R.id.btn_do_search).performClick();
        assertEquals(a.getString(R.string.please_input_correct_conditions), ShadowToast.getTextOfLatestToast());
        // No station is chosen, so the search stops at the toast and starts no activity.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
