/*
 * Tests registration against the test server, where each code the server sends is kept in its
 * store by phone number. The full test starts registration from the login screen, requests a code,
 * fills the form, and gets the DTU code through the scanner screen. It then registers, checks the
 * new user and its hashed password on the server, and passes the result back so the login screen
 * shows the phone. The other tests check that a phone already held by a user gets no code, that a
 * password changed after its confirmation is refused before any request, and that a wrong code is
 * refused by the server, with no user created in each case.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppWithServer {

    /**
     * The view behind the id is cast to EditText, so the id must name an edit field.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the phone and asks for the SMS code; returns the code the server sent. */
    private static String requestCode(RegisterActivity register, String tel) {
        type(register, R.id.userName_signup, tel);
        register.findViewById(R.id.get_auth_code).performClick();
        // Sending the code is asynchronous, so the store is polled until a code exists for this
        // phone.
        waitUntil(() -> codeFor(tel) != null);
        return codeFor(tel);
    }

    private static String codeFor(String tel) {
        // Read under the store's lock. Null means no code was ever sent to the phone, which the
        // tests use to tell that a request was refused.
        synchronized (server.store) {
            return server.store.telCodes.get(tel);
        }
    }

    @Test
    public void registerWithAScannedDtuCodeAndReturnToLoginWithThePhone() {
        // Registration is started from the login screen for a result, so that the result can later
        // be handed back to that same login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        RegisterActivity register = launch(toRegister);

        String code = requestCode(register, "13900000001");
        TextView label = register.findViewById(R.id.get_auth_code);
        // The button's countdown suffix shows that the code request succeeded and the button went
        // into its retry delay.
        waitUntil(() -> label.getText().toString().endsWith(register.getString(R.string.seconds_later_try_again)));
        type(register, R.id.auth_code, code);
        type(register, R.id.password_signup, "abcd1234");
        type(register, R.id.password_signup_c, "abcd1234");

        // Camera permission is granted before the scan button is clicked, so the click goes on to
        // start the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        register.findViewById(R.id.scan_dtu_code).performClick();
        Intent toScan = shadowOf(register).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = launch(toScan);
        // This relies on the scanner's content view having a container whose first child is an
        // edit field and whose second child is the button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("86000101");
        form.getChildAt(1).performClick();
        // Robolectric does not pass results between activities by itself, so the scanner's result
        // intent is handed to the register screen here.
        shadowOf(register).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("86000101", ((EditText) register.findViewById(R.id.dtu_code)).getText().toString());

        register.findViewById(R.id.register_r).performClick();
        // Registering finishes the screen once the server has answered, so the test waits for that
        // before reading the toast and the store.
        waitUntil(register::isFinishing);
        assertEquals(register.getString(R.string.user_register_success), ShadowToast.getTextOfLatestToast());
        Store.User created;
        synchronized (server.store) {
            created = server.store.userByTel("13900000001");
        }
        assertNotNull(created);
        // The server keeps the MD5 of the password, so it is compared with Store.md5 of the typed
        // text.
        assertEquals(Store.md5("abcd1234"), created.password);

        // Handing over the register screen's result code and intent lets the login screen fill in
        // the new phone.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("13900000001", ((EditText) login.findViewById(R.id.userName_login)).getText().toString());
    }

    @Test
    public void anAlreadyRegisteredPhoneGetsNoCode() {
        // This phone already belongs to a stored user, so the server sends it no code.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.userName_signup, "13000000000");
        register.findViewById(R.id.get_auth_code).performClick();
        waitUntil(() -> register.getString(R.string.input_mobile_not_register).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(codeFor("13000000000"));
    }

    @Test
    public void aPasswordChangedAfterItsConfirmationIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(register, "13900000003");
        type(register, R.id.auth_code, code);
        type(register, R.id.password_signup, "abcd1234");
        type(register, R.id.password_signup_c, "abcd1234");
        // Changing the password after the confirmation makes the two differ. The toast is checked
        // right away, because this check is made on the device with no request sent.
        type(register, R.id.password_signup, "wxyz6789");
        type(register, R.id.dtu_code, "86000102");
        register.findViewById(R.id.register_r).performClick();
        assertEquals(register.getString(R.string.password_check_wrong), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            assertNull(server.store.userByTel("13900000003"));
        }
    }

    @Test
    public void aWrongCodeIsRefused() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String code = requestCode(register, "13900000002");
        // This always picks a code different from the one sent: "1001" if the real code is "1000",
        // otherwise "1000".
        type(register, R.id.auth_code, code.equals("1000") ? "1001" : "1000");
        type(register, R.id.password_signup, "abcd1234");
        type(register, R.id.password_signup_c, "abcd1234");
        type(register, R.id.dtu_code, "86000102");
        register.findViewById(R.id.register_r).performClick();
        // The toast text is compared as a literal rather than a string resource.
        waitUntil(() -> "wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        synchronized (server.store) {
            assertNull(server.store.userByTel("13900000002"));
        }
    }
}
