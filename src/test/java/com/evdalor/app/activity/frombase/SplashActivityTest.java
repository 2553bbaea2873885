/*
 * Tests which screen the splash screen opens next, depending on the stored login and the server's
 * answer. With nothing stored it opens login. With a stored login the server accepts, it opens the
 * main screen on its station tab, and with one the server refuses, it goes back to login. A
 * manager whose password was reset to the default is sent to the password change screen with a
 * reset flag and the phone.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Intent;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.util.FragmentController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppWithServer {

    @Before
    public void grantPhoneState() {
        // Phone-state permission is granted before each test, before the splash screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private Intent start() {
        // The splash screen goes through setup, and the intent it starts first is returned.
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void withNothingStoredOpensLogin() {
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void storedUserLogsInAgainAndOpensTheStationTab() {
        loggedIn(1, "13000000000", "123456789");
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(next);
        // The station tab is shown: fragment 0 is visible and fragment 1 is hidden.
        assertFalse(MainActivity.fragmentController.getFragment(0).isHidden());
        assertTrue(MainActivity.fragmentController.getFragment(1).isHidden());
    }

    @Test
    public void aStoredLoginTheServerRefusesOpensLogin() {
        // The stored password differs from the one the server holds, so the server refuses the
        // login.
        loggedIn(1, "13000000000", "changed elsewhere");
        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void managerWithAResetDefaultPasswordMustChangeIt() {
        Store.User manager = server.store.userByTel("13100000000");
        synchronized (server.store) {
            // The server's password is set to the MD5 of the default, and below the same plain
            // password is stored as the login, so the server accepts it.
            manager.password = Store.md5("000000");
        }
        loggedIn(manager.id, manager.tel, "000000");
        Intent next = start();
        assertEquals(ModificationPassword.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromSimpleReset", false));
        assertEquals("13100000000", next.getStringExtra("tel"));
    }
}
