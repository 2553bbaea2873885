/*
 * Robolectric tests that drive the second tab of the station management screen for station 2
 * against the in-memory server. Each test adds, edits and deletes DTUs or devices through
 * AddElementActivity and then checks both the server's store and the rows of the fragment's
 * RecyclerView. Each change follows the same order. First the manage screen asks for the element
 * screen, and the test launches it from that request. Then it fills a field and confirms. Last, it
 * hands the result back to the manage screen by hand with receiveResult, which the manage screen
 * needs before it shows its toast and reloads its rows.
 */
package com.evdalor.app.fragment.manageStation;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.AddElementActivity;
import com.evdalor.app.activity.frombase.ManageStationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CommDeviceFragmentTest extends AppWithServer {

    /**
     * The manage screen under test; set by open() and shared by every helper.
     */
    private ManageStationActivity m;
    /**
     * The fragment's list, found by open(); it stays null if no CommDeviceFragment is attached,
     * and every later use would then fail.
     */
    private RecyclerView rows;

    /** Station 2's second tab: DTU-1 (id 102, devices 202-204) and DTU-2 (id 114). */
    private void open() {
        loggedIn(1, "13000000000", "123456789");
        m = launch(new Intent(RuntimeEnvironment.getApplication(), ManageStationActivity.class).putExtra("stationId", 2));
        ((TabLayout) m.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Lets the tab switch run, so the fragment's view exists before the fragments are
        // searched.
        settle();
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommDeviceFragment) rows = f.getView().findViewById(R.id.recycler_view);
        }
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
    }

    private static void settle() {
        // Moves the paused main looper 100 ms ahead, running whatever was posted for that span,
        // such as layout passes and adapter updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View row(int position) {
        settle();
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // so settle() runs first to let a fresh adapter change reach the screen.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The element screen the manage screen has just asked for. */
    private Intent asked() {
        // Takes the oldest recorded start-for-result, so each call consumes one request and must
        // follow the click that made it.
        return shadowOf(m).getNextStartedActivityForResult().intent;
    }

    /** Fills a field of the element screen and confirms; returns once it has closed and answered. */
    private void confirm(Intent request, AddElementActivity element, int field, String value) {
        ((EditText) element.findViewById(field)).setText(value);
        element.findViewById(R.id.confirm).performClick();
        // The result code and intent are only final once the element screen is finishing, so they
        // are read after this wait.
        waitUntil(element::isFinishing);
        shadowOf(m).receiveResult(request, shadowOf(element).getResultCode(), shadowOf(element).getResultIntent());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void choose(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // A row built by getView outside the list is clicked directly, so the choice only
        // registers if the adapter gives each row view its own click listener; the ListView's
        // item-click listener is not called this way.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void dtusAreAddedEditedAndDeletedWithThePassword() {
        open();
        m.findViewById(R.id.add_dtu).performClick();
        Intent request = asked();
        // Station 2 already has two DTUs, so the suggested name is DTU-3.
        assertEquals("DTU-3", request.getStringExtra("dtuDefaultName"));
        confirm(request, launch(request), R.id.dtu_number, "86000104");
        assertEquals(m.getString(R.string.add_successful), ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.store.dtuByTag("86000104").stationId);
        // The new DTU appears as a third row once the list has reloaded.
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);

        row(1).findViewById(R.id.dtu_edit).performClick();
        request = asked();
        // Row 1 is the second DTU (id 114), and its serial is passed to the edit screen.
        assertEquals("86000014", request.getStringExtra("dtuNumber"));
        confirm(request, launch(request), R.id.dtu_name, "DTU-East");
        assertEquals("DTU-East", server.store.dtu(114).name);
        waitUntil(() -> "DTU-East".equals(text(row(1), R.id.dtu_name)));

        row(1).findViewById(R.id.dtu_delete).performClick();
        request = asked();
        AddElementActivity delete = launch(request);
        // The delete screen names the DTU with its new name in brackets after the confirmation
        // text.
        assertEquals(m.getString(R.string.sure_to_delete_dtu) + " [DTU-East]", text(delete.getWindow().getDecorView(), R.id.title));
        confirm(request, delete, R.id.confirm_pwd, "123456789");
        assertNull(server.store.dtu(114));
        // Only the DTU that was picked is removed; DTU-1 stays.
        assertNotNull(server.store.dtu(102));
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void devicesAreAddedWithTheirTypeBrandAndModelEditedAndDeleted() {
        open();
        row(0).performClick();
        // Clicking DTU-1 opens its three devices below it, giving 2 DTU rows + 3 device rows = 5.
        assertEquals(5, rows.getAdapter().getItemCount());
        row(0).findViewById(R.id.dtu_add_device).performClick();
        Intent request = asked();
        AddElementActivity add = launch(request);
        View screen = add.getWindow().getDecorView();
        // The type list loads before any choice can be made; its first type is shown once it has
        // arrived.
        waitUntil(() -> "Inverter".equals(text(screen, R.id.device_type)));
        add.findViewById(R.id.type_layout).performClick();
        choose(2);
        add.findViewById(R.id.brand_layout).performClick();
        choose(1);
        add.findViewById(R.id.model_layout).performClick();
        choose(0);
        // Choosing type 2, brand 1 and model 0 fills the default name, which ends in 4.
        assertEquals("Grid meter-4", text(screen, R.id.device_name));
        confirm(request, add, R.id.install_cap, "1.5");
        // The store appends new devices, so the last entry is the one just added.
        Store.Device added = server.store.devices.get(server.store.devices.size() - 1);
        assertEquals(102, added.dtuId);
        assertEquals("power_ammeter", added.deviceClassId);
        assertEquals(5, added.deviceBandId);
        assertEquals(51, added.deviceTypeId);
        assertEquals(4, added.commId);
        // The 1.5 typed on the screen reaches the store as 1500, so the value is scaled by 1000 on
        // the way.
        assertEquals(1500, added.installCapacity, 0);
        waitUntil(() -> rows.getAdapter().getItemCount() == 6);

        // Rows under the open DTU-1 follow store order, so row 2 is device 203 and row 3 is device
        // 204.
        row(2).findViewById(R.id.device_edit).performClick();
        request = asked();
        AddElementActivity edit = launch(request);
        waitUntil(() -> "GS-40K".equals(text(edit.getWindow().getDecorView(), R.id.model)));
        assertEquals("40.0", text(edit.getWindow().getDecorView(), R.id.install_cap));
        confirm(request, edit, R.id.device_name, "Inverter-2b");
        assertEquals("Inverter-2b", server.store.device(203).name);
        // The type id the test never touched is sent back unchanged along with the new name.
        assertEquals(22, server.store.device(203).deviceTypeId);
        assertEquals(m.getString(R.string.modify_success0), ShadowToast.getTextOfLatestToast());

        row(3).findViewById(R.id.device_delete).performClick();
        request = asked();
        AddElementActivity delete = launch(request);
        assertEquals(m.getString(R.string.sure_to_delete_device) + " [Inverter-3]", text(delete.getWindow().getDecorView(), R.id.title));
        confirm(request, delete, R.id.confirm_pwd, "123456789");
        assertNull(server.store.device(204));
        assertNotNull(server.store.device(203));
        waitUntil(() -> rows.getAdapter().getItemCount() == 5);
    }
}
