/*
 * Robolectric tests of the station reports screen against the test server. The month and year tabs
 * each load a list; tapping a row opens LoadWebviewActivity with the report's URL, and the title
 * search opens ReportSearchActivity. When the screen was opened from a push, the back key sends
 * the user to the main screen's message tab and closes the reports.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationReportActivityTest extends AppWithServer {

    /**
     * Reads adapter position i + 1, since each list puts one row before its first report. Returns
     * null while that row has no bound holder, which keeps the waits polling.
     */
    private static View row(StationReportActivity a, int listId, int i) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(i + 1);
        return h == null ? null : h.itemView;
    }

    private static String station(View row) {
        return ((TextView) row.findViewById(R.id.stationName)).getText().toString();
    }

    /**
     * Builds the server path of a report page, to which the screen adds "/huajie" and sometimes a
     * language.
     */
    private static String reportUrl(int id) {
        return server.rootUrl() + "appserver/report/page/" + id;
    }

    @Test
    public void monthAndYearTabsListTheReportsAndOneOpensInTheWebScreen() {
        loggedIn(1, "13000000000", "123456789");
        HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT = true;
        StationReportActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), StationReportActivity.class));
        // Opening the screen clears the new-month-report flag that was set just before.
        assertFalse(HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT);
        RecyclerView month = (RecyclerView) a.findViewById(R.id.month_report_list);
        // Two adapter rows are not reports, so an item count of 12 means ten month reports. The
        // wait also needs the first row to be bound.
        waitUntil(() -> month.getAdapter().getItemCount() - 2 == 10 && row(a, R.id.month_report_list, 0) != null);
        assertEquals("Ningbo Harbour", station(row(a, R.id.month_report_list, 0)));
        row(a, R.id.month_report_list, 0).findViewById(R.id.layout_month_report_list_item).performClick();
        Intent web = nextStarted(a);
        assertEquals(LoadWebviewActivity.class.getName(), web.getComponent().getClassName());
        // Month report URLs end in "/huajie/en" here, while year report URLs end in "/huajie" with
        // no language.
        assertEquals(reportUrl(13) + "/huajie/en", web.getStringExtra("url"));

        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        RecyclerView year = (RecyclerView) a.findViewById(R.id.year_report_list);
        waitUntil(() -> year.getAdapter().getItemCount() - 2 == 4 && row(a, R.id.year_report_list, 0) != null);
        assertEquals("Ningbo Harbour", station(row(a, R.id.year_report_list, 0)));
        row(a, R.id.year_report_list, 0).findViewById(R.id.layout_year_report_list_item).performClick();
        assertEquals(reportUrl(104) + "/huajie", nextStarted(a).getStringExtra("url"));
    }

    @Test
    public void theTitleSearchOpensReportSearch() {
        loggedIn(1, "13000000000", "123456789");
        StationReportActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), StationReportActivity.class));
        a.findViewById(R.id.search_reminder).performClick();
        assertEquals(ReportSearchActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void backFromReportsOpenedByAPushOpensTheMessageTabAndClosesThem() {
        loggedIn(1, "13000000000", "123456789");
        StationReportActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), StationReportActivity.class)
                .putExtra("fromJpush", true));
        a.onBackPressed();
        // The intent started on back carries showIndex 2, which is the tab the main screen is
        // asked to show.
        assertEquals(2, nextStarted(a).getIntExtra("showIndex", 0));
        assertTrue(a.isFinishing());
    }
}
