/*
 * Drives AddElementActivity in the two modes picked by its "type" extra. In one, a DTU is added to
 * a station: the serial comes from the QR scanner, which only opens once the camera permission is
 * granted. In the other, a device is added to a DTU: picking a new type or brand must clear the
 * choices that depend on it. Each test logs in as the demo user, clicks through the views, waits
 * for the server's reply, then reads the server's store to see what was saved.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddElementActivityTest extends AppWithServer {

    /**
     * Station 1 and a default DTU name go in the extras, and launch starts the screen from that
     * intent.
     */
    private static AddElementActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddElementActivity.class)
                .putExtra("type", type).putExtra("stationId", 1).putExtra("dtuDefaultName", "DTU-2");
        return launch(intent);
    }

    @Test
    public void theScannerOpensOnceTheCameraIsGrantedAndFillsTheSerial() {
        loggedIn(1, "13000000000", "123456789");
        AddElementActivity add = open("addDtu");
        add.findViewById(R.id.qcode).performClick();
        // The click only records a camera permission request. The test grants the permission and
        // calls the result callback itself, after which the screen starts the scanner for a
        // result.
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(add, CaptureActivity.class), scan.getComponent());
        CaptureActivity camera = launch(scan);
        // The capture screen's root holds a text field first and a button second, and the button
        // returns the typed text as the scan result.
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("86000103");
        root.getChildAt(1).performClick();
        // Hands the scanner's result back to the add screen, as the system would on return.
        shadowOf(add).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("86000103", ((EditText) add.findViewById(R.id.dtu_number)).getText().toString());
        add.findViewById(R.id.confirm).performClick();
        // The screen finishes once the server accepts the DTU, so the store then binds serial
        // 86000103 to station 1.
        waitUntil(add::isFinishing);
        assertEquals(1, server.store.dtuByTag("86000103").stationId);
    }

    /** Opens a picker of the device screen and taps its row at that position. */
    private static void pick(AddElementActivity a, int layout, int position) {
        a.findViewById(layout).performClick();
        // The picker just opened is the latest popup window, and its rows sit in list_view.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // getView with no recycled view builds a fresh row, and clicking it runs that row's own
        // click handler.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The screen that adds a device to station 3's DTU, once its device types have loaded. */
    private static AddElementActivity addDevice(int commId) {
        AddElementActivity add = launch(new Intent(RuntimeEnvironment.getApplication(), AddElementActivity.class)
                .putExtra("type", "addDevice").putExtra("dtuId", 103).putExtra("defaultCommId", commId));
        // The type field shows "Inverter" only after the device types have come from the server,
        // so picks made earlier would find no lists.
        waitUntil(() -> "Inverter".equals(((TextView) add.findViewById(R.id.device_type)).getText().toString()));
        return add;
    }

    /** Saves the device and returns what the server stored. */
    private static Store.Device save(AddElementActivity add) {
        ((EditText) add.findViewById(R.id.install_cap)).setText("3");
        add.findViewById(R.id.confirm).performClick();
        waitUntil(add::isFinishing);
        // The device just saved is the last entry in the store's device list.
        return server.store.devices.get(server.store.devices.size() - 1);
    }

    @Test
    public void aNewBrandOrTypeDropsTheModelOrBrandPickedBefore() {
        loggedIn(1, "13000000000", "123456789");
        AddElementActivity add = addDevice(2);
        pick(add, R.id.type_layout, 2); // Grid meter
        pick(add, R.id.brand_layout, 1); // PowerCount
        pick(add, R.id.model_layout, 0); // PC-100
        pick(add, R.id.brand_layout, 0); // MeterCo, and no model
        Store.Device meter = save(add);
        // MeterCo is stored as brand 4, and the model dropped by the brand change is stored as 0.
        assertEquals("power_ammeter", meter.deviceClassId);
        assertEquals(4, meter.deviceBandId);
        assertEquals(0, meter.deviceTypeId);

        add = addDevice(3);
        pick(add, R.id.type_layout, 2);
        pick(add, R.id.brand_layout, 1);
        pick(add, R.id.model_layout, 0);
        // Changing the type clears both brand and model, so both ids come back as 0.
        pick(add, R.id.type_layout, 0); // Inverter, and no brand or model
        Store.Device inverter = save(add);
        assertEquals("inverter", inverter.deviceClassId);
        assertEquals(0, inverter.deviceBandId);
        assertEquals(0, inverter.deviceTypeId);
    }
}
