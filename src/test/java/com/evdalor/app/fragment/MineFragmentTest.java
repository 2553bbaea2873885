/*
 * Robolectric tests of the Mine tab, fragment 3 of MainActivity.fragmentController: the profile
 * header loaded from the server, entries shown or hidden by permission, the account screen and
 * logging out. mine logs a seeded user in, stores that user's permissions in the local database,
 * builds MainActivity with the first check off, switches to the tab and returns its root view. The
 * activity is kept in main so later steps can read started intents, strings and toasts from it.
 */
package com.evdalor.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.UserInfoActivity;
import com.evdalor.app.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppWithServer {

    private MainActivity main;

    /** Logs in as the seeded user (permissions stored as the login stores them) and shows the Mine tab. */
    private View mine(int userId, String password) {
        Store.User u;
        // The user is read under the store's lock, as the tests synchronize store access.
        synchronized (server.store) {
            u = server.store.user(userId);
        }
        loggedIn(u.id, u.tel, password);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        for (String p : u.permissions) {
            helper.permission_save(p);
        }
        // Set before the activity is built, so MainActivity's first check does not run during
        // setup.
        MainActivity.setIsFirstCheck(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // Running pending main-looper work lets the fragment switch finish, so getView below
        // returns the shown page.
        shadowOf(Looper.getMainLooper()).idle();
        View page = MainActivity.fragmentController.getFragment(3).getView();
        assertTrue(page.isShown());
        return page;
    }

    private static int shown(View page, int id) {
        return page.findViewById(id).getVisibility();
    }

    @Test
    public void headerFromTheServerEntriesByPermissionAndAccountInfo() {
        View page = mine(1, "123456789");
        TextView name = page.findViewById(R.id.tv_userName);
        // The user name comes from a server reply, so the test waits for it rather than reading it
        // at once.
        waitUntil(() -> "Demo user".equals(name.getText().toString()));
        // User 1's permissions show the station and work-order entries but not user management.
        assertEquals(View.VISIBLE, shown(page, R.id.mine_layout_my_station));
        assertEquals(View.VISIBLE, shown(page, R.id.work_order_layout));
        assertEquals(View.GONE, shown(page, R.id.mine_layout_user_manage));

        page.findViewById(R.id.account_info).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        // Launching the recorded intent opens the real account screen, whose fields should match
        // user 1's server record.
        UserInfoActivity info = launch(next);
        assertEquals("Demo user", ((TextView) info.findViewById(R.id.tv_account_neckname)).getText().toString());
        assertEquals("13000000000", ((TextView) info.findViewById(R.id.tv_account_phone)).getText().toString());
        assertEquals("demo@example.com", ((TextView) info.findViewById(R.id.tv_account_email)).getText().toString());
    }

    @Test
    public void anOrdinaryUserSeesNoManagementEntries() {
        View page = mine(3, "user2024");
        assertEquals(View.GONE, shown(page, R.id.mine_layout_my_station));
        assertEquals(View.GONE, shown(page, R.id.work_order_layout));
        assertEquals(View.GONE, shown(page, R.id.mine_layout_user_manage));
        page.findViewById(R.id.account_info).performClick();
        // For user 3 the account row shows the no-permission toast instead of opening the account
        // screen.
        assertEquals(main.getString(R.string.experience_no_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutAfterConfirmationWipesTheStoreAndOpensLoginInAClearedTask() {
        View page = mine(1, "123456789");
        page.findViewById(R.id.layout_exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_system_notice), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the logout work queued by the confirm button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        DatabaseHelper helper = new DatabaseHelper(main, HuaJieApplition.DB_NAME);
        // Both the stored user id and the stored password must be gone after logout.
        assertNull(helper.kv_find_by_key("userId"));
        assertNull(helper.kv_find_by_key("password"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality also proves that no flags other than new-task and clear-task are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }
}
