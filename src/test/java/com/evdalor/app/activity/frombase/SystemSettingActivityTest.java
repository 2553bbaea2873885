/*
 * Robolectric tests, run against the in-process server, check that opening the system settings
 * screen copies the logged-in user's push flags from the server store into the local key-value
 * table. They also check that the push settings screen opened from it shows those flags as checked
 * boxes and a selected class. Each test edits or leaves the store, logs in, builds the activity,
 * then polls the table until the class value arrives before reading the rest.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SystemSettingActivityTest extends AppWithServer {

    /**
     * A new helper is opened on the app database for each read, so it sees whatever the activity
     * last wrote; a key never written reads as null.
     */
    private static String kv(String key) {
        return new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME).kv_find_by_key(key);
    }

    @Test
    public void readsThePushFlagsAndPushSettingsShowsThem() {
        // The store is shared with the server thread, so it is edited under its lock; user 1 gets
        // video events turned off and event class 2.
        synchronized (server.store) {
            Store.PushSetting p = server.store.pushSettings.get("1");
            p.receiveVideoEvent = false;
            p.eventClass = 2;
        }
        loggedIn(1, "13000000000", "123456789");
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // The settings load finishes asynchronously, so classPush is polled; once it reads "2" the
        // other flags are read too, with true kept as "1" and false as "0".
        waitUntil(() -> "2".equals(kv("classPush")));
        assertEquals("1", kv("devicePush"));
        assertEquals("0", kv("videoPush"));
        assertEquals("1", kv("reportPush"));

        settings.findViewById(R.id.push_settings).performClick();
        Intent next = shadowOf(settings).getNextStartedActivityForResult().intent;
        PushSettingActivity push = launch(next);
        assertTrue(((CheckBox) push.findViewById(R.id.cb_equip_type)).isChecked());
        assertFalse(((CheckBox) push.findViewById(R.id.cb_video_type)).isChecked());
        assertTrue(((RadioButton) push.findViewById(R.id.rb_alarm_class)).isChecked());
    }

    @Test
    public void aUserWithNothingSavedGetsTheDefaults() {
        loggedIn(3, "13200000000", "user2024");
        Robolectric.buildActivity(SystemSettingActivity.class).setup();
        // User 3's setting is left untouched, so class "3" and a "1" for every flag are what it
        // starts with.
        waitUntil(() -> "3".equals(kv("classPush")));
        assertEquals("1", kv("devicePush"));
        assertEquals("1", kv("videoPush"));
        assertEquals("1", kv("reportPush"));
    }
}
