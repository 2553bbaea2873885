/*
 * Tests the password-change screen against the in-process server: a change started from the
 * account info, a forced change after a weak password, and the checks that refuse input locally.
 * change fills in the three fields and presses save. After a successful change, confirmSuccess
 * waits for the success dialog, presses OK and returns the intent of the screen that follows.
 * serverPassword reads the stored hash under the store lock, so each test can compare it with
 * Store.md5 of the password it expects.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModificationPasswordTest extends AppWithServer {

    /**
     * Fills in all three fields before the click, because save reads them only when pressed.
     */
    private static void change(Activity screen, String old, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(pwd);
        ((EditText) screen.findViewById(R.id.newPassword2)).setText(again);
        screen.findViewById(R.id.btn_save_pwd).performClick();
    }

    private static String serverPassword(int userId) {
        // Reads under the store's lock, because the server may write the same user from its own
        // thread.
        synchronized (server.store) {
            return server.store.user(userId).password;
        }
    }

    /** Waits for the success dialog, confirms it and returns the screen it opens. */
    private static Intent confirmSuccess(Activity screen) {
        // Waits until the latest dialog is a showing AlertDialog. idle then runs what the positive
        // button posts, and getNextStartedActivity returns null if nothing was started.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void changeFromAccountInfoWipesTheStoredLoginAndShowsLogin() {
        loggedIn(1, "13000000000", "123456789");
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the account's phone preference and a saved login holding the md5 of the old
        // password, so the test can check below that the saved login is rewritten with the new
        // hash.
        app.getSharedPreferences("display_sp_uid1", Context.MODE_PRIVATE).edit().putString("user_tel", "13000000000").commit();
        app.getSharedPreferences("login_spfile_work", Context.MODE_PRIVATE).edit()
                .putString("login_save_str", "##{\"loginStr\":\"13000000000\",\"pwdStr\":\"" + Store.md5("123456789") + "\"}").commit();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.account_password).performClick();
        ModificationPassword screen = launch(shadowOf(info).getNextStartedActivity());

        change(screen, "123456789", "demo2025x", "demo2025x");
        Intent next = confirmSuccess(screen);
        // The server keeps the md5 of the new password, not the text itself.
        assertEquals(Store.md5("demo2025x"), serverPassword(1));
        assertTrue(app.getSharedPreferences("login_spfile_work", Context.MODE_PRIVATE)
                .getString("login_save_str", "").contains("\"pwdStr\":\"" + Store.md5("demo2025x") + "\""));
        // The local userId key is gone, so the app no longer counts as logged in.
        assertNull(new DatabaseHelper(app, HuaJieApplition.DB_NAME).kv_find_by_key("userId"));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK. The intent carries the phone number
        // and afterReset, so the login screen opens with the account filled in.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("13000000000", next.getStringExtra("tel"));
        assertTrue(next.getBooleanExtra("afterReset", false));
        // the login screen it opens takes the new password as typed, though the account is remembered
        LoginActivity login = launch(next);
        ((EditText) login.findViewById(R.id.password_login)).setText("demo2025x");
        login.findViewById(R.id.login).performClick();
        // Typing only the new password is enough for the login to reach MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void forcedChangeAfterAWeakManagerPasswordGoesThroughTheSameScreen() {
        // Sets manager 2's server password under the lock, before logging in with that same
        // password.
        synchronized (server.store) {
            server.store.user(2).password = Store.md5("123456");
        }
        loggedIn(2, "13100000000", "123456");
        // isFromSimpleReset opens the screen in forced mode. It first shows a notice that cannot
        // be cancelled and must be confirmed before the fields are used.
        Intent forced = new Intent(RuntimeEnvironment.getApplication(), ModificationPassword.class)
                .putExtra("isFromSimpleReset", true).putExtra("tel", "13100000000");
        ModificationPassword screen = launch(forced);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertFalse(shadowOf(notice).isCancelable());
        ((AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        change(screen, "123456", "Manager2025", "Manager2025");
        Intent next = confirmSuccess(screen);
        assertEquals(Store.md5("Manager2025"), serverPassword(2));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLocalRulesRefuseBeforeAnyCall() {
        loggedIn(3, "13200000000", "user2024");
        ModificationPassword screen = Robolectric.buildActivity(ModificationPassword.class).setup().get();
        // Each row holds the old password, the new one, the repeat and the expected toast. The
        // rows cover a wrong old password, a new password equal to the old, a repeat that differs,
        // and an all-digit password refused for its format.
        String[][] cases = {
                {"user2025", "abcd12345", "abcd12345", screen.getString(R.string.password_not_correct)},
                {"user2024", "user2024", "user2024", screen.getString(R.string.password_should_new)},
                {"user2024", "abcd12345", "abcd12346", screen.getString(R.string.twice_password_is_not_same)},
                {"user2024", "12345678", "12345678", screen.getString(R.string.password_format_shouldbe)}};
        for (String[] c : cases) {
            change(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // After idling, no dialog appeared and the server hash is unchanged, so no case got past
        // the local checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Store.md5("user2024"), serverPassword(3));
    }
}
