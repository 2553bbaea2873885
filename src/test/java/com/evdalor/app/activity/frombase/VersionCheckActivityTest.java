/*
 * Robolectric tests cover the about screen's version check against the version stored in the
 * server's update entry. A higher server version (2) opens the upgrade reminder, while 1 or 0
 * gives the latest-version toast and no reminder. Accepting the reminder downloads the package and
 * starts a VIEW intent whose file must hold exactly the store's apk bytes. MainActivity's own
 * check on its first resume and the about screen's other two rows are covered too. @Before resets
 * the static downloading flag and logs in user 1.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckActivityTest extends AppWithServer {

    @Before
    public void notDownloading() {
        // downloading is static, so it is reset before each test instead of carrying over from the
        // previous one.
        UpgradeActivity.downloading = false;
        loggedIn(1, "13000000000", "123456789");
    }

    private static void serverVersion(int code) {
        synchronized (server.store) {
            server.store.update.appVersion = code;
        }
    }

    private static Intent reminderOpenedBy(UpgradeActivity screen) {
        // Started intents are popped one per poll until one targets the reminder, so others, such
        // as the permission request, are skipped.
        Intent[] next = new Intent[1];
        // MainActivity also asks for permissions, which starts the system's request screen
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null
                && (next[0] = shadowOf(screen).getNextStartedActivityForResult().intent).getComponent() != null
                && next[0].getComponent().getClassName().equals(UpgradeReminderActivity.class.getName()));
        return next[0];
    }

    @Test
    public void aHigherServerVersionOpensTheReminderAndTheDownloadReachesTheInstaller() throws Exception {
        serverVersion(2);
        VersionCheckActivity about = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.layout_check_version).performClick();
        Intent toReminder = reminderOpenedBy(about);
        // The default of true makes a missing extra fail too; an upgrade from 1 to 2 must not be
        // forced.
        assertFalse(toReminder.getBooleanExtra("isForceUpgrade", true));

        UpgradeReminderActivity reminder = launch(toReminder);
        assertEquals(toReminder.getStringExtra("reminderStr"),
                ((TextView) reminder.findViewById(R.id.reminder_text)).getText().toString());
        reminder.findViewById(R.id.confirm_icon).performClick();
        // Confirming finishes the reminder right away.
        assertTrue(reminder.isFinishing());
        // The reminder's result is handed to the about screen by hand, which must then toast that
        // the download has started.
        shadowOf(about).receiveResult(toReminder, shadowOf(reminder).getResultCode(), shadowOf(reminder).getResultIntent());
        assertEquals(about.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());

        Intent[] started = new Intent[1];
        // Started intents are consumed until a VIEW intent, the installer, appears.
        waitUntil(() -> (started[0] = shadowOf(about).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent install = started[0];
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk;
        synchronized (server.store) {
            apk = server.store.apk;
        }
        // The file at the intent's data path must hold exactly the apk bytes the server sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        waitUntil(about::isFinishing);
    }

    @Test
    public void theSameVersionIsTheLatestOne() {
        serverVersion(1);
        VersionCheckActivity about = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        about.findViewById(R.id.layout_check_version).performClick();
        String latest = about.getString(R.string.current_latest_version);
        waitUntil(() -> {
            // Each poll advances the main looper by 200 ms so that delayed work posted by the
            // check gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return latest.equals(ShadowToast.getTextOfLatestToast());
        });
        // An equal version must start no reminder.
        assertEquals(null, shadowOf(about).getNextStartedActivityForResult());
    }

    @Test
    public void noUpdateOnTheServerIsTheLatestVersionToo() {
        // A version of 0 gives the same latest-version toast as an equal one.
        serverVersion(0);
        VersionCheckActivity about = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        about.findViewById(R.id.layout_check_version).performClick();
        waitUntil(() -> about.getString(R.string.current_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        // The last dialog shown must be closed once the answer has arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mainActivityChecksByItselfOnItsFirstResume() {
        serverVersion(2);
        // The first-check flag is static; setting it makes MainActivity run the version check by
        // itself.
        MainActivity.setIsFirstCheck(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        reminderOpenedBy(main);
    }

    @Test
    public void companyIntroductionAndContactUsOpenFromAbout() {
        VersionCheckActivity about = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        about.findViewById(R.id.layout_company_introduce).performClick();
        CompanyIntroduceActivity company = launch(shadowOf(about).getNextStartedActivity());
        // Each row opens its own screen, identified here by its header title.
        assertEquals("Company introduction", ((TextView) company.findViewById(R.id.header_tv2)).getText().toString());
        about.findViewById(R.id.layout_contact_us).performClick();
        ContactUsActivity contact = launch(shadowOf(about).getNextStartedActivity());
        assertEquals("Contact us", ((TextView) contact.findViewById(R.id.header_tv2)).getText().toString());
    }
}
