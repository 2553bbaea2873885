/*
 * Robolectric tests walk the account screens: the user info page and its nickname, phone and email
 * sub-screens, each reached by tapping a row and launching the intent that tap started. Helpers
 * log a user in and seed the per-user display preferences the page reads. Tests then change a
 * value through the UI, wait for the server's reply, and check the server store, the local table
 * and the refreshed pages. Verification codes are read straight from the store after one is
 * requested, and the success dialog is answered with its negative button, which closes the screen.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppWithServer {

    /** Logs the user in and stores what the Mine page would have stored for it. */
    private static ActivityController<UserInfoActivity> accountInfo(int id, String tel, String pwd, String name, String email) {
        loggedIn(id, tel, pwd);
        // The preference file name carries the user id, so each user's display values stay apart;
        // commit writes them synchronously, before the activity that reads them is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("display_sp_uid" + id, Context.MODE_PRIVATE).edit()
                .putString("user_name", name).putString("user_tel", tel).putString("user_email", email).commit();
        return Robolectric.buildActivity(UserInfoActivity.class).setup();
    }

    /** Taps the row and opens the screen it starts. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> expected) {
        from.findViewById(id).performClick();
        // Taking the next started intent removes it from the shadow's queue, so each call consumes
        // one started screen, and the class check fails at once if the tap started a different
        // one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Asks for a code and waits for the reply (the label starts counting down). */
    private static void askCode(Activity a) {
        a.findViewById(R.id.getCode).performClick();
        // The retry suffix on the button label marks the start of the countdown, which is taken as
        // the sign that the code request was answered.
        waitUntil(() -> text(a, R.id.getCode).endsWith(a.getString(R.string.seconds_later_try_again)));
    }

    /** Answers the success dialog with "later", which closes the screen. */
    private static void later(Activity a) {
        // The dialog only appears after an asynchronous reply, so both its type and its showing
        // state are polled before the button is tapped.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click queued, so the screen's finishing state
        // can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, a.isFinishing());
    }

    @Test
    public void changeTheNickname() {
        ActivityController<UserInfoActivity> info = accountInfo(1, "13000000000", "123456789", "Demo user", "demo@example.com");
        assertEquals("Demo user", text(info.get(), R.id.tv_account_neckname));
        ModifyUserName screen = open(info.get(), R.id.account_neckname, ModifyUserName.class).get();
        assertEquals("Demo user", text(screen, R.id.et_modify_neckname));
        type(screen, R.id.et_modify_neckname, "Demo two");
        screen.findViewById(R.id.btn_modify_neckname).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.modify_user_success), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            assertEquals("Demo two", server.store.user(1).name);
        }
        // Pausing and resuming the info page makes it show its values again, and it must now
        // display the nickname that was saved.
        info.pause().resume();
        assertEquals("Demo two", text(info.get(), R.id.tv_account_neckname));
    }

    @Test
    public void rebindThePhoneWithACode() {
        ActivityController<UserInfoActivity> info = accountInfo(3, "13200000000", "user2024", "Li Lei", "lilei@example.com");
        ActivityController<PhoneInfo> phone = open(info.get(), R.id.account_phone, PhoneInfo.class);
        assertEquals("13200000000", text(phone.get(), R.id.tel));
        BindingPhone binding = open(phone.get(), R.id.modification, BindingPhone.class).get();
        type(binding, R.id.tel, "13900000005");
        askCode(binding);
        synchronized (server.store) {
            // Codes sit in the store's map keyed by the number that asked for one, here the new
            // phone.
            type(binding, R.id.code, server.store.telCodes.get("13900000005"));
        }
        binding.findViewById(R.id.next).performClick();
        later(binding);
        synchronized (server.store) {
            assertEquals("13900000005", server.store.user(3).tel);
        }
        // Besides the server record, the new phone must be written to the local key-value table
        // under "tel".
        assertEquals("13900000005", new DatabaseHelper(binding, HuaJieApplition.DB_NAME).kv_find_by_key("tel"));
        phone.pause().resume();
        assertEquals("13900000005", text(phone.get(), R.id.tel));
    }

    @Test
    public void changeTheEmailWithACodeAndAWrongCodeIsRefused() {
        ActivityController<UserInfoActivity> info = accountInfo(1, "13000000000", "123456789", "Demo user", "demo@example.com");
        ActivityController<EmailInfo> email = open(info.get(), R.id.account_email, EmailInfo.class);
        assertEquals("demo@example.com", text(email.get(), R.id.email));
        ModificationEmail change = open(email.get(), R.id.modification, ModificationEmail.class).get();
        type(change, R.id.userName, "demo2@example.com");
        // no code asked for yet: "0" is no four-digit code
        type(change, R.id.code, "0");
        change.findViewById(R.id.next).performClick();
        // This toast asks for correct input and differs from the wrong-code toast checked below.
        assertEquals(change.getString(R.string.please_input_correct_info), ShadowToast.getTextOfLatestToast());
        askCode(change);
        String code;
        synchronized (server.store) {
            code = server.store.emailCodes.get("demo2@example.com");
        }
        // The typed code is chosen to differ from the real one: "1001" if the real code is "1000",
        // otherwise "1000", so the wrong-code path is taken.
        type(change, R.id.code, code.equals("1000") ? "1001" : "1000");
        change.findViewById(R.id.next).performClick();
        assertEquals(change.getString(R.string.validate_code_is_wrong), ShadowToast.getTextOfLatestToast());

        type(change, R.id.code, code);
        change.findViewById(R.id.next).performClick();
        later(change);
        synchronized (server.store) {
            assertEquals("demo2@example.com", server.store.user(1).email);
        }
        // Both the email page and the info page are resumed, and each must then show the new
        // address.
        email.pause().resume();
        assertEquals("demo2@example.com", text(email.get(), R.id.email));
        info.pause().resume();
        assertEquals("demo2@example.com", text(info.get(), R.id.tv_account_email));
    }

    @Test
    public void aRefusedEmailCodeRequestCanBeAskedAgain() {
        ActivityController<UserInfoActivity> info = accountInfo(1, "13000000000", "123456789", "Demo user", "demo@example.com");
        ActivityController<EmailInfo> email = open(info.get(), R.id.account_email, EmailInfo.class);
        ModificationEmail change = open(email.get(), R.id.modification, ModificationEmail.class).get();
        synchronized (server.store) {
            // The stored password hash is changed behind the app's back, so the code request made
            // with the old login is refused and the screen shows its failure toast.
            server.store.user(1).password = Store.md5("changed elsewhere");
        }
        type(change, R.id.userName, "demo2@example.com");
        change.findViewById(R.id.getCode).performClick();
        waitUntil(() -> change.getString(R.string.failure_get).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the code button must be clickable again so the user can retry.
        assertTrue(change.findViewById(R.id.getCode).isClickable());
    }
}
