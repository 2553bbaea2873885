/*
 * Robolectric tests drive the manager's user list as user 2, covering paging, pull-to-refresh, the
 * search popup, adding a user and editing one. The list is an XRecyclerView whose adapter wraps
 * the rows with a header and a footer, so row positions are shifted by one and counts by two.
 * Tests change users in the server store under its lock, open the screen, then poll the row count
 * or a row's name. Results from the add and edit screens are handed back to the list through the
 * shadow's receiveResult. The paging test removes the users it added in a finally block.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UserManageActivityTest extends AppWithServer {

    private UserManageActivity manage;
    private XRecyclerView list;

    @Before
    public void openAsManager() {
        loggedIn(2, "13100000000", "Manager2024");
    }

    private void open() {
        manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        list = manage.findViewById(R.id.x_recycler);
    }

    /** Users in the list (the wrapping adapter adds a header and a footer row). */
    private int rows() {
        return list.getAdapter().getItemCount() - 2;
    }

    private String nameAt(int row) {
        // Adapter position 0 is the header, so user index 0 is position 1.
        return ((TextView) LoginActivityTest.row(list, row + 1).findViewById(R.id.tv_user_desc)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void theListIsPagedAndRefreshed() {
        int all;
        synchronized (server.store) {
            // Adds 31 sub-users of user 2 with phones 13900001000 to 13900001030, which takes the
            // list past one page of 30.
            for (int i = 0; i < 31; i++) {
                Store.User u = new Store.User();
                u.id = server.store.nextId();
                u.parentId = 2;
                u.tel = "1390000" + (1000 + i);
                u.name = "Sub " + i;
                server.store.users.add(u);
            }
            // The full list is expected to hold every store user but one, so all is the store size
            // less one.
            all = server.store.users.size() - 1;
        }
        try {
            open();
            // The first page stops at 30 rows.
            waitUntil(() -> rows() == 30);
            assertEquals("Demo user", nameAt(0));
            // Position 31 is the footer (header at 0, users at 1 to 30); reaching it and then
            // reporting an idle scroll is what makes the list load the next page.
            LoginActivityTest.row(list, 31);
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            waitUntil(() -> rows() == all);
            // The last user added, "Sub 30", closes the full list at index all - 1.
            assertEquals("Sub 30", nameAt(all - 1));

            synchronized (server.store) {
                server.store.user(1).name = "Demo renamed";
            }
            // Refreshing drops back to the first page of 30 and reads the names again, so the
            // rename shows up at index 0.
            list.setRefreshing(true);
            waitUntil(() -> rows() == 30 && "Demo renamed".equals(nameAt(0)));
        } finally {
            // Runs even when an assertion fails: every "Sub " user is removed and user 1's name is
            // restored, so later tests see the store as it was.
            synchronized (server.store) {
                server.store.users.removeIf(u -> u.name != null && u.name.startsWith("Sub "));
                server.store.user(1).name = "Demo user";
            }
        }
    }

    /** Opens the search popup, types into one of its fields and searches; returns the phones found. */
    private String search(int field, String keyword) {
        manage.findViewById(R.id.search_reminder).performClick();
        // The one-element array lets the polling lambda store the popup it finds so it can be used
        // after the wait.
        PopupWindow[] popup = new PopupWindow[1];
        waitUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing());
        View form = popup[0].getContentView();
        ((EditText) form.findViewById(field)).setText(keyword);
        form.findViewById(R.id.user_search_ok).performClick();
        // A search swaps the list for the result panel; the back button then brings the list back.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.search_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        RecyclerView result = manage.findViewById(R.id.rv_result);
        // Each keyword must match exactly one user.
        assertEquals(1, result.getAdapter().getItemCount());
        String phone = ((TextView) LoginActivityTest.row(result, 0).findViewById(R.id.tv_user_phone)).getText().toString();
        manage.findViewById(R.id.search_back2list).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        return phone;
    }

    @Test
    public void searchByPhoneOrByNicknameInThePopup() {
        open();
        waitUntil(() -> rows() >= 2);
        // The phone prefix "1320" finds user 3's number, and the nickname "Demo" finds user 1.
        assertEquals("13200000000", search(R.id.user_search_phone, "1320"));
        assertEquals("13000000000", search(R.id.user_search_neck, "Demo"));
    }

    @Test
    public void anAddedUserIsListed() throws InterruptedException {
        open();
        waitUntil(() -> rows() >= 2);
        int before = rows();
        manage.findViewById(R.id.right_layout).performClick();
        Intent toAdd = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddUserInfoActivity add = launch(toAdd);
        type(add, R.id.et_add_phone, "13900000020");
        add.findViewById(R.id.btn_save_adduserinfo).performClick();
        // The first save has no password; the fixed sleep and idle give any request time to finish
        // before the store is checked for a user that must not exist.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (server.store) {
            assertNull("no password, no user", server.store.userByTel("13900000020"));
        }
        type(add, R.id.et_add_pwd, "abc123");
        type(add, R.id.et_confirm_pwd, "abc123");
        add.findViewById(R.id.optional).performClick();
        type(add, R.id.et_add_neckname, "New Guy");
        add.findViewById(R.id.btn_save_adduserinfo).performClick();
        waitUntil(add::isFinishing);
        synchronized (server.store) {
            Store.User u = server.store.userByTel("13900000020");
            // The new user belongs to the manager who added it, and its password is stored as the
            // md5 of what was typed.
            assertEquals(2, u.parentId);
            assertEquals(Store.md5("abc123"), u.password);
        }
        // The add screen was built on its own, so its result is handed to the list screen here,
        // which then shows the toast and reloads.
        shadowOf(manage).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(manage.getString(R.string.add_successful), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> rows() == before + 1);
        // The new user is appended after the existing rows, at index before.
        assertEquals("New Guy", nameAt(before));
    }

    @Test
    public void anEditedUserIsChanged() {
        open();
        waitUntil(() -> rows() >= 2);
        // Adapter position 2 is the second user, user 3, whose id travels as the string extra
        // "id".
        LoginActivityTest.row(list, 2).findViewById(R.id.usermanage_item_root).performClick();
        Intent toEdit = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals("3", toEdit.getExtras().getString("id"));
        EditUserInfoActivity edit = launch(toEdit);
        EditText nick = edit.findViewById(R.id.et_edit_neckname);
        // The edit screen fills in the nickname asynchronously, so it is polled before being
        // changed.
        waitUntil(() -> "Li Lei".equals(nick.getText().toString()));
        nick.setText("Li Lei Jr");
        edit.findViewById(R.id.btn_save_edituserinfo).performClick();
        waitUntil(edit::isFinishing);
        synchronized (server.store) {
            Store.User u = server.store.user(3);
            assertEquals("Li Lei Jr", u.name);
            // The fields that were not edited must come back unchanged from the save.
            assertEquals("13200000000", u.tel);
            assertEquals("user", u.loginName);
            assertEquals("lilei@example.com", u.email);
        }
        shadowOf(manage).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Index 1 is the edited user's row.
        waitUntil(() -> "Li Lei Jr".equals(nameAt(1)));
    }
}
