/*
 * Drives the forgotten-password flow end to end against the test server. The login screen opens
 * the code screen, and the code sent for a phone number is read back from the server's store. The
 * reset screen then changes the password, and its result is handed by hand to the code screen,
 * which starts login again with the phone filled in. A second test checks that a code too short,
 * or not the one sent, never lets the code screen start the reset.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordTest extends AppWithServer {

    /**
     * Replaces the text of the EditText with this id; the cast fails if the view is another kind.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Asks the server for a code for tel and returns the code the store holds for it. The wait on
     * the label matters: reading the store before the reply has arrived could find no code yet.
     */
    private static String requestCode(ForgetPassword forget, String tel) {
        type(forget, R.id.userName, tel);
        forget.findViewById(R.id.getCode).performClick();
        TextView label = forget.findViewById(R.id.getCode);
        // the label counts down once the reply (with the code) has come back
        waitUntil(() -> label.getText().toString().endsWith(forget.getString(R.string.seconds_later_try_again)));
        // Reads under the store's lock, so the read does not overlap other code that locks the
        // same store.
        synchronized (server.store) {
            return server.store.telCodes.get(tel);
        }
    }

    @Test
    public void aCodeBySmsResetsThePasswordAndTheNewOneLogsIn() {
        SharedPreferences remembered = RuntimeEnvironment.getApplication().getSharedPreferences("login_spfile_work", Context.MODE_PRIVATE);
        // Remembers the account with its old password hash, in the '##' plus JSON form, so the
        // reset can be seen to rewrite this entry.
        remembered.edit().putString("login_save_str", "##{\"loginStr\":\"13200000000\",\"pwdStr\":\"" + Store.md5("user2024") + "\"}").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPassword forget = launch(nextStarted(login));

        String code = requestCode(forget, "13200000000");
        type(forget, R.id.code, code);
        forget.findViewById(R.id.next).performClick();
        // The code screen starts the reset for a result, carrying the phone and the code that was
        // entered.
        Intent toReset = shadowOf(forget).getNextStartedActivityForResult().intent;
        assertEquals("13200000000", toReset.getStringExtra("tel"));
        assertEquals(code, toReset.getStringExtra("code"));

        ResetPassword reset = launch(toReset);
        type(reset, R.id.password, "fresh2025");
        reset.findViewById(R.id.sure).performClick();
        waitUntil(reset::isFinishing);
        assertEquals(reset.getString(R.string.password_reset_success), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            assertEquals(Store.md5("fresh2025"), server.store.userByTel("13200000000").password);
        }
        assertEquals("##{\"loginStr\":\"13200000000\",\"pwdStr\":\"" + Store.md5("fresh2025") + "\"}",
                remembered.getString("login_save_str", ""));

        // Hands the reset screen's result code and intent back to the code screen, which reacts by
        // starting login.
        shadowOf(forget).receiveResult(toReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        Intent toLogin = shadowOf(forget).getNextStartedActivity();
        assertTrue(toLogin.getBooleanExtra("afterReset", false));
        LoginActivity again = launch(toLogin);
        assertEquals("13200000000", ((EditText) again.findViewById(R.id.userName_login)).getText().toString());
        type(again, R.id.password_login, "fresh2025");
        // Pops every activity started so far, so the one read after the login click is the one
        // that click starts.
        while (shadowOf(again).getNextStartedActivity() != null) {
            // drops the screens started before
        }
        again.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void onlyTheFourDigitCodeSentGoesOn() {
        ForgetPassword forget = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        type(forget, R.id.userName, "13100000000");
        // A one-character code is refused with the correct-info toast, and no reset screen starts.
        type(forget, R.id.code, "0");
        forget.findViewById(R.id.next).performClick();
        assertEquals(forget.getString(R.string.please_input_correct_info), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivityForResult());

        String code = requestCode(forget, "13100000000");
        // Picks a code sure to differ from the one sent: if the server sent 1000 the test types
        // 1001, otherwise 1000.
        type(forget, R.id.code, code.equals("1000") ? "1001" : "1000");
        forget.findViewById(R.id.next).performClick();
        assertEquals(forget.getString(R.string.validate_code_is_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivityForResult());
    }
}
