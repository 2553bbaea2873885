/*
 * Starts MainActivity against the test server and checks how the camera SDK gets its access token.
 * Normally the token is fetched from the server, saved in the key-value table with an expiry time
 * and set on EZOpenSDK. When the server refuses the login, the token already in the table is used
 * instead. The SDK token is cleared before each test, so a wait can only succeed on a token handed
 * over during that test.
 */
package com.evdalor.app.activity.base;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.db.DatabaseHelper;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAccessToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BaseActivityTest extends AppWithServer {

    private DatabaseHelper db;

    @Before
    public void noToken() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        EZOpenSDK.getInstance().setAccessToken(null);
    }

    /**
     * Null when the SDK holds no token object, so the waits keep polling instead of throwing.
     */
    private static String sdkToken() {
        EZAccessToken t = EZOpenSDK.getInstance().getEZAccessToken();
        return t == null ? null : t.getAccessToken();
    }

    @Test
    public void cameraTokenIsFetchedStoredWithItsExpiryAndHandedToTheSdk() {
        loggedIn(1, "13000000000", "123456789");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> server.store.ysAccessToken.equals(sdkToken()));
        assertEquals(server.store.ysAccessToken, db.kv_find_by_key("accessToken"));
        long expiry = Long.parseLong(db.kv_find_by_key("accessTokenExpired"));
        // Six days is 6*24*3600*1000 = 518,400,000 ms past the current time.
        assertTrue(expiry > System.currentTimeMillis() + 6L * 24 * 3600 * 1000);
    }

    @Test
    public void whenTheServerRefusesTheStoredTokenIsUsed() {
        loggedIn(1, "13000000000", "not-the-password");
        // Saved before the activity starts, so the fallback path has a token to read back.
        db.kv_save("accessToken", "at.stored-earlier");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "at.stored-earlier".equals(sdkToken()));
        assertEquals("at.stored-earlier", db.kv_find_by_key("accessToken"));
    }
}
