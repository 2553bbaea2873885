/*
 * Tests the login screen against the test server and reads its results from three places: the
 * activity it starts next, the key-value table in the app database, and the remembered-accounts
 * string in shared preferences. Each remembered account is kept as '##' followed by a JSON object,
 * with the password already hashed. The tests therefore check which password gets hashed and which
 * is sent as kept. Other cases cover a refused empty field, a wrong password, the demo account and
 * a manager with a weak password.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

public class LoginActivityTest extends AppWithServer {

    // a remembered account keeps the MD5 the server checks, not the password
    private static final String A = "{\"loginStr\":\"13000000000\",\"pwdStr\":\"" + Store.md5("123456789") + "\"}";
    /**
     * Same form as A, for the account whose password is user2024; a lone remembered account is
     * written as '##' + B.
     */
    private static final String B = "{\"loginStr\":\"13200000000\",\"pwdStr\":\"" + Store.md5("user2024") + "\"}";

    /**
     * Overwrites the whole remembered string, and commit writes it before the activity is opened.
     */
    private static void remember(String accounts) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login_spfile_work", Context.MODE_PRIVATE)
                .edit().putString("login_save_str", accounts).commit();
    }

    private static String remembered() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_spfile_work", Context.MODE_PRIVATE)
                .getString("login_save_str", "");
    }

    /**
     * Opens a fresh DatabaseHelper on the app's database on each call and looks up one key, so
     * reads see what the activity stored.
     */
    private static String kv(String key) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME).kv_find_by_key(key);
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.userName_login)).setText(name);
        ((EditText) login.findViewById(R.id.password_login)).setText(pwd);
    }

    /** The row view of a RecyclerView at an adapter position, after a layout pass. */
    static View row(RecyclerView rv, int position) {
        // Scrolling, then an exact 480 by 1600 measure and layout, makes the RecyclerView bind the
        // row. Without a layout pass there is no view holder and the last call would fail on null.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void loginStoresCredentialsRemembersTheAccountAndOpensMain() {
        LoginActivity login = open();
        type(login, "13200000000", "user2024");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // Logs in as user 3, and the stored password is the MD5, not the typed text.
        assertEquals("3", kv("userId"));
        assertEquals(Store.md5("user2024"), kv("password"));
        assertTrue(HuaJieApplition.PERMISSION_LIST.contains("alarm_confirm"));
        // A fresh login appends its account, so an empty string becomes '##' + B.
        assertEquals("##" + B, remembered());
        // The phone number is waited for rather than asserted at once, because it is stored after
        // the login has already moved on.
        waitUntil(() -> "13200000000".equals(kv("tel")));
    }

    @Test
    public void rememberedAccountsFillTheFieldsAndCanBeDeleted() {
        remember("##" + A + "##" + B);
        LoginActivity login = open();
        EditText name = login.findViewById(R.id.userName_login);
        EditText pwd = login.findViewById(R.id.password_login);
        // With two remembered accounts, the fields open filled with B, the last one in the string.
        assertEquals("13200000000", name.getText().toString());
        login.findViewById(R.id.show_save).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.save_layout).getVisibility());
        RecyclerView rv = login.findViewById(R.id.save_rv);
        // adapter position 0 is the list's header row: the older account is the second entry
        row(rv, 2).findViewById(R.id.select_item).performClick();
        assertEquals("13000000000", name.getText().toString());
        // Picking a remembered account puts the kept hash into the password field, not a password.
        assertEquals(Store.md5("123456789"), pwd.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.save_layout).getVisibility());

        login.findViewById(R.id.show_save).performClick();
        row(rv, 2).findViewById(R.id.delete_item).performClick();
        // Confirms the deletion, then runs the main looper so posted work finishes before the
        // string is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing A leaves only B and clears the name field.
        assertEquals("##" + B, remembered());
        assertEquals("", name.getText().toString());
    }

    @Test
    public void aRememberedAccountLogsInWithWhatItKept() {
        remember("##" + B);
        LoginActivity login = open();
        // Nothing is typed: the fields already hold B's phone and hash, and the stored password
        // shows the hash was sent as kept rather than hashed again.
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(Store.md5("user2024"), kv("password"));
        assertEquals("##" + B, remembered());
    }

    @Test
    public void aPasswordTypedOverARememberedAccountIsHashed() {
        remember("##" + B);
        LoginActivity login = open();
        // Typing over the filled fields replaces the kept hash with a plain password, which must
        // be hashed to log in as user 1.
        type(login, "13000000000", "123456789");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1", kv("userId"));
    }

    @Test
    public void aPasswordTypedAfterRegisteringIsHashedThoughAnAccountWasRemembered() {
        remember("##" + B);
        LoginActivity login = open();
        login.findViewById(R.id.register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        // Register returns the phone in its result. The password typed after it must be hashed
        // even though a remembered hash was in the field.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, new Intent().putExtra("tel", "13000000000"));
        ((EditText) login.findViewById(R.id.password_login)).setText("123456789");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1", kv("userId"));
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndAnEmptyFieldIsRefused() {
        LoginActivity login = open();
        // An empty password is refused with a toast, and no dialog is shown.
        type(login, "13200000000", "");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.please_input_correct_info), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(login, "13200000000", "wrong2024");
        login.findViewById(R.id.login).performClick();
        // The server's own message becomes the toast, and nothing is stored, started or
        // remembered.
        waitUntil(() -> "wrong user or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(kv("userId"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", remembered());
    }

    @Test
    public void experienceLogsInWithTheDemoAccountWithoutRememberingIt() {
        remember("##" + B);
        LoginActivity login = open();
        // The demo login stores user 1 and its hash but leaves the remembered string as it was.
        login.findViewById(R.id.i_want_experience).performClick();
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", kv("userId"));
        assertEquals(Store.md5("123456789"), HuaJieApplition.pwd);
        assertEquals("##" + B, remembered());
        assertFalse(HuaJieApplition.PERMISSION_LIST.isEmpty());
    }

    @Test
    public void aManagerWithAWeakPasswordIsSentToChangeIt() {
        synchronized (server.store) {
            // Gives user 2 the hash of 123456 under the store's lock, so the login below uses a
            // weak password.
            server.store.user(2).password = Store.md5("123456");
        }
        LoginActivity login = open();
        type(login, "13100000000", "123456");
        login.findViewById(R.id.login).performClick();
        Intent next = nextStarted(login);
        assertEquals(ModificationPassword.class.getName(), next.getComponent().getClassName());
        // The change screen is told the request came from the simple-password check and gets the
        // phone, which is also stored in the table.
        assertTrue(next.getBooleanExtra("isFromSimpleReset", false));
        assertEquals("13100000000", next.getStringExtra("tel"));
        assertEquals("13100000000", kv("tel"));
    }
}
