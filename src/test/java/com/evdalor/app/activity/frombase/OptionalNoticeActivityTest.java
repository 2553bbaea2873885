/*
 * Builds work-order push payloads as JSON and hands them straight to the push receiver, then tests
 * the notice list screen that shows them. After two pushes it checks the list size and the first
 * row's title. It then checks that tapping a row opens the web screen at that notice's URL, and
 * that a long press with confirmation deletes a row. Finally it opens the main screen on its
 * message tab, which reads the same stored notices, and checks the line there and the hidden red
 * point.
 */
package com.evdalor.app.activity.frombase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.receiver.JPushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionalNoticeActivityTest extends AppWithServer {

    /**
     * The arguments are joined into the JSON without escaping, so they must hold no quote or
     * backslash characters. The URL is built from the test server's root, so the test can rebuild
     * the same string when it checks the web screen's extra.
     */
    private static void workOrderPush(String id, String messageTitle, String title) {
        String json = "{\"messageType\":\"workOrder\",\"messageTitle\":\"" + messageTitle + "\",\"id\":\"" + id
                + "\",\"title\":\"" + title + "\",\"time\":\"2024-05-01 10:00\",\"url\":\"" + server.rootUrl() + "appserver/#/workOrder/" + id + "\"}";
        // onReceive is called directly with the notification-received action and the payload in
        // the extra, as a broadcast would deliver it.
        new JPushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.EXTRA", json));
    }

    /** Scrolls notice i into view and returns its row (the list's header row comes first). */
    private static View row(OptionalNoticeActivity a, int i) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.wo_recyclerview);
        // The recycler only keeps holders for rows it has laid out, so the row is scrolled into
        // view and then polled for until its holder exists.
        list.scrollToPosition(i + 1);
        waitUntil(() -> list.findViewHolderForAdapterPosition(i + 1) != null);
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    private static String lastNoticeOnTheMessageTab() {
        // showIndex 2 opens the main screen on its message tab.
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("showIndex", 2));
        TextView line = (TextView) main.findViewById(R.id.tv_last_notice);
        // The line is filled asynchronously; waiting for any text avoids reading it while it is
        // still empty.
        waitUntil(() -> line.getText().length() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.wo_red_point).getVisibility());
        return line.getText().toString();
    }

    @Test
    public void listsThePushedNoticesOpensOneAndDeletesOneByLongPress() {
        loggedIn(1, "13000000000", "123456789");
        // The work-order view permission is saved locally before the notice screen is launched.
        new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME).permission_save("workorder_view");
        workOrderPush("71", "Work order 71 assigned", "Replace fuse");
        workOrderPush("72", "Work order 72 assigned", "Clean panels");
        OptionalNoticeActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), OptionalNoticeActivity.class));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.wo_recyclerview);
        // The adapter counts two rows besides the notices, so two pushes give 4 items and 4 - 2 =
        // 2.
        assertEquals(2, list.getAdapter().getItemCount() - 2);
        assertEquals("Work order 71 assigned", ((TextView) row(a, 0).findViewById(R.id.wo_msg_title)).getText().toString());

        // The click goes to the item's inner layout, which is the view these rows react to, not
        // the row's root view.
        row(a, 0).findViewById(R.id.wo_list_adpter_item).performClick();
        Intent web = nextStarted(a);
        assertEquals(LoadWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.rootUrl() + "appserver/#/workOrder/71", web.getStringExtra("url"));

        // The second row is notice 72; the long press opens a confirmation dialog and its positive
        // button confirms the delete.
        row(a, 1).findViewById(R.id.wo_list_adpter_item).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete ends with the toast, so the count is checked only after that toast appears.
        waitUntil(() -> a.getString(R.string.delete_already).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getItemCount() - 2);
        // The message tab reads the same store: the notice now newest is its line.
        assertEquals("Work order 71 assigned", lastNoticeOnTheMessageTab());
    }
}
