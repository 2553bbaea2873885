/*
 * Tests the push settings screen for logged-in user 1. Its status label shows whether the flags
 * match the defaults, need saving or have been saved. The first test changes two options, saves
 * them, and checks the server's record for that user and the local "reportPush" key. It then
 * restores the defaults and leaves without being asked. The second test changes an option and
 * leaves: the negative button keeps the screen open, and the positive button closes it without
 * changing the server value or writing the local "videoPush" key.
 */
package com.evdalor.app.activity.frombase;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.db.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushSettingActivityTest extends AppWithServer {

    /**
     * The login is stored before the activity is built, and setup() runs it through create, start
     * and resume, so the screen loads this user's settings.
     */
    private static PushSettingActivity open() {
        loggedIn(1, "13000000000", "123456789");
        return Robolectric.buildActivity(PushSettingActivity.class).setup().get();
    }

    private static String label(PushSettingActivity push) {
        return ((TextView) push.findViewById(R.id.rl_save)).getText().toString();
    }

    /**
     * The server thread writes to the store, so it is read under its lock. The key "1" is the id
     * of the user logged in by open().
     */
    private static Store.PushSetting onServer() {
        synchronized (server.store) {
            return server.store.pushSettings.get("1");
        }
    }

    @Test
    public void savesTheFlagsOnTheServerAndRestoresTheDefaults() {
        PushSettingActivity push = open();
        assertEquals(push.getString(R.string.already_default), label(push));
        // Turning off reports and choosing the error class only changes the label to the need-save
        // text; nothing reaches the server until the save view is clicked.
        push.findViewById(R.id.cb_report_type).performClick();
        push.findViewById(R.id.rb_error_class).performClick();
        assertEquals(push.getString(R.string.need_save), label(push));

        push.findViewById(R.id.rl_save).performClick();
        // Saving goes over the network, so the test polls until the label shows the saved text.
        waitUntil(() -> push.getString(R.string.already_save).equals(label(push)));
        assertFalse(onServer().receiveReport);
        assertTrue(onServer().receiveDeviceEvent);
        // Choosing the error class gives event class 1 on the server; restoring the defaults below
        // brings it back to 3.
        assertEquals(1, onServer().eventClass);
        // The local copy of the report flag is "0", matching the false stored on the server.
        assertEquals("0", new DatabaseHelper(push, HuaJieApplition.DB_NAME).kv_find_by_key("reportPush"));

        push.findViewById(R.id.restore_default).performClick();
        waitUntil(() -> push.getString(R.string.already_default).equals(label(push)));
        assertTrue(onServer().receiveReport);
        assertEquals(3, onServer().eventClass);

        // The settings are back at their defaults, so leaving finishes the screen with no question
        // asked.
        push.onBackPressed();
        assertTrue(push.isFinishing());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        PushSettingActivity push = open();
        push.findViewById(R.id.cb_video_type).performClick();
        push.findViewById(R.id.rl_back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper is idled so the work queued by the dialog button runs before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(push.isFinishing());

        push.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(push.isFinishing());
        assertTrue(onServer().receiveVideoEvent);
        // No local key is written, so leaving through the positive button did not save the changed
        // option.
        assertNull(new DatabaseHelper(push, HuaJieApplition.DB_NAME).kv_find_by_key("videoPush"));
    }
}
