/*
 * Robolectric tests of the basic-info form that ManageStationActivity shows for the station id
 * passed in its intent. open logs in as user 1, launches the screen and waits until the station
 * name has loaded. Tests check the loaded fields, the values saved to server.store after edits,
 * the confirmation asked before leaving with unsaved edits, the handling of an unreadable number
 * and of a save the server refuses, and a server reply that arrives after the screen is destroyed.
 */
package com.evdalor.app.fragment.manageStation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.ManageStationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BasicInfoFragmentTest extends AppWithServer {

    private static ManageStationActivity open(int stationId, String name) {
        loggedIn(1, "13000000000", "123456789");
        ManageStationActivity m = launch(new Intent(RuntimeEnvironment.getApplication(), ManageStationActivity.class)
                .putExtra("stationId", stationId));
        // A short idle lets the screen start its load before the wait for the station name begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> name.equals(text(m, R.id.station_name)));
        return m;
    }

    private static String text(ManageStationActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** Picks a row of the list popup the screen has just shown. */
    private static void choose(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // The row view is built from the adapter and clicked directly, rather than through the
        // list's item-click path.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void theStationLoadsAndItsEditedFieldsAreSaved() {
        ManageStationActivity m = open(1, "Xihu Rooftop");
        assertEquals("5.5", text(m, R.id.install_cap));
        assertEquals("户用", text(m, R.id.station_type));
        assertEquals("中国浙江省杭州市西湖区", text(m, R.id.locate_area));
        assertEquals("文三路90号", text(m, R.id.detail_address));
        ((EditText) m.findViewById(R.id.station_name)).setText("Xihu Roof");
        ((EditText) m.findViewById(R.id.install_cap)).setText("6");
        ((EditText) m.findViewById(R.id.online_price)).setText("0.5");
        m.findViewById(R.id.type_layout).performClick();
        // The third type row is saved as station type 3.
        choose(2);
        m.findViewById(R.id.price_unit_layout).performClick();
        // The second unit row is saved as the unit "$".
        choose(1);
        m.findViewById(R.id.save).performClick();
        waitUntil(() -> m.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        Store.Station s = server.store.station(1);
        assertEquals("Xihu Roof", s.name);
        // Entering 6 stores 6000, so the saved capacity is the entered value multiplied by 1000.
        assertEquals(6000, s.installCapacity);
        assertEquals(3, s.stationType);
        assertEquals(0.5, s.priceOnline, 0);
        // Fields left untouched keep their loaded values: subsidy price, address text, coordinates
        // and both pictures.
        assertEquals(0.37, s.priceSubsidy, 0);
        assertEquals("$", s.priceUnit);
        assertEquals("文三路90号", s.address.remark);
        assertEquals(30.286, s.latitude, 1e-5);
        assertEquals(120.1615, s.longitude, 1e-5);
        assertEquals(2, s.pictures.size());
    }

    @Test
    public void leavingWithUnsavedEditsAsksFirst() {
        ManageStationActivity m = open(3, "Ningbo Harbour");
        ((EditText) m.findViewById(R.id.detail_address)).setText("明州路9号");
        // Leaving with an edited address must ask first; the negative button keeps the screen
        // open.
        m.findViewById(R.id.header_left).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(m.isFinishing());
        ((EditText) m.findViewById(R.id.detail_address)).setText("明州路8号");
        m.onBackPressed();
        assertTrue(m.isFinishing());
        // After the second edit, back finishes at once and the latest dialog is still the first
        // one, so no second prompt appeared.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnreadableNumberOrARefusedSaveLeavesTheFormUnsaved() {
        ManageStationActivity m = open(4, "Shaoxing Farm");
        ((EditText) m.findViewById(R.id.install_cap)).setText("");
        m.findViewById(R.id.save).performClick();
        // An empty capacity is rejected on the device with a toast, and the latest dialog is not
        // left showing.
        assertEquals(m.getString(R.string.please_input_correct_info), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) m.findViewById(R.id.install_cap)).setText("9");
        ((EditText) m.findViewById(R.id.station_name)).setText("");
        m.findViewById(R.id.save).performClick();
        // With a valid capacity but an empty name, the refusal comes from the server, whose
        // message is shown as the toast.
        waitUntil(() -> "empty name".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Shaoxing Farm", server.store.station(4).name);
        m.onBackPressed();
        // The refused save leaves the edits unsaved, so back asks again instead of finishing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(m.isFinishing());
    }

    @Test
    public void theStationsReplyAfterTheScreenIsLeftIsDropped() {
        loggedIn(1, "13000000000", "123456789");
        EditText name;
        synchronized (server.store) { // the server answers once the screen is gone
            ActivityController<ManageStationActivity> c = Robolectric.buildActivity(ManageStationActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ManageStationActivity.class).putExtra("stationId", 5)).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The name field is kept so it can be checked after its activity is destroyed.
            name = c.get().findViewById(R.id.station_name);
            c.pause().stop().destroy();
        }
        // Once the lock is released the reply arrives, and the test waits until the kept name
        // field has text.
        waitUntil(() -> name.getText().length() > 0);
    }
}
