package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.google.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AddElementActivityTest extends AppWithServer {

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
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(add, CaptureActivity.class), scan.getComponent());
        CaptureActivity camera = launch(scan);
        ViewGroup root = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("86000103");
        root.getChildAt(1).performClick();
        shadowOf(add).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("86000103", ((EditText) add.findViewById(R.id.dtu_number)).getText().toString());
        add.findViewById(R.id.confirm).performClick();
        waitUntil(add::isFinishing);
        assertEquals(1, server.store.dtuByTag("86000103").stationId);
    }
}
