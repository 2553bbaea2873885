/*
 * Tests station 1's management screen. Pictures are added through the storage permission and the
 * image selector, uploaded to the test server, previewed, deleted and saved, while a failed upload
 * must leave the list and the save as they were. Both tests start from openWithAPicture and add
 * the picture with pickThePicture, then read the server store to see what the save kept.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageStationActivityTest extends AppWithServer {

    private static void settle() {
        // Runs the main looper through 100 ms of its clock, so posted and delayed work finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Station 1's screen, with a picture on the device's storage to pick. */
    private static ManageStationActivity openWithAPicture() throws IOException {
        // A 40 by 30 JPEG under DCIM gives the selector a picture to list.
        File jpg = new File(Environment.getExternalStorageDirectory(), "DCIM/roof.jpg");
        jpg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        loggedIn(1, "13000000000", "123456789");
        ManageStationActivity m = launch(new Intent(RuntimeEnvironment.getApplication(), ManageStationActivity.class)
                .putExtra("stationId", 1));
        settle();
        return m;
    }

    /** Adds a picture as the user does: permission, picker, the first image, done. */
    private static void pickThePicture(ManageStationActivity m) {
        m.findViewById(R.id.add_pic).performClick();
        // The add button must first ask for read access to storage. The test grants it on the
        // application and also through the activity's callback, with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        m.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(m, ImageSelectorActivity.class), pick.getComponent());
        ImageSelectorActivity picker = launch(pick);
        // The selector's content root: its first child is the image list, and its third child is
        // pressed after the first row is picked.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        root.getChildAt(2).performClick();
        answer(m, pick, picker);
    }

    @Test
    public void picturesArePickedUploadedPreviewedRemovedAndSaved() throws IOException {
        ManageStationActivity m = openWithAPicture();
        RecyclerView pics = m.findViewById(R.id.basic_info_layout).findViewById(R.id.recycler_view);
        // Waits for the list to reach two items from the station's data before anything is added.
        waitUntil(() -> pics.getAdapter().getItemCount() == 2);

        pickThePicture(m);
        waitUntil(() -> pics.getAdapter().getItemCount() == 3);
        String uploaded = null;
        // Finds the upload by its temp flag; if several names were temp, the last one found is
        // kept.
        for (String name : server.store.pictures.keySet()) {
            if (server.store.pictures.get(name).temp) uploaded = name;
        }

        settle();
        // Opens the preview from adapter position 1, whose title then reads 2/3, the second of
        // three.
        pics.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        Intent show = shadowOf(m).getNextStartedActivityForResult().intent;
        ManageStationPicPreview preview = launch(show);
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        // Confirming the delete and going back returns the preview's result, which takes the list
        // back to two items.
        preview.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        preview.findViewById(R.id.back).performClick();
        answer(m, show, preview);
        assertEquals(2, pics.getAdapter().getItemCount());

        m.findViewById(R.id.save).performClick();
        waitUntil(() -> m.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The save keeps st1_a.jpg first and the uploaded picture second, each entry starting with
        // its name and a bar, and it clears the upload's temp flag.
        List<String> saved = server.store.station(1).pictures;
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).startsWith("st1_a.jpg|"));
        assertTrue(saved.get(1).startsWith(uploaded + "|"));
        assertFalse(server.store.pictures.get(uploaded).temp);
    }

    @Test
    public void aPictureThatFailsToUploadEndsTheUploadAndTheSaveKeepsTheOthers() throws IOException {
        ManageStationActivity m = openWithAPicture();
        RecyclerView pics = m.findViewById(R.id.basic_info_layout).findViewById(R.id.recycler_view);
        waitUntil(() -> pics.getAdapter().getItemCount() == 2);
        HuaJieApplition.PICTURE_UPLOAD_URL = "http://127.0.0.1:1/upload"; // no server answers
        pickThePicture(m);
        // The failed upload ends when the latest dialog closes. The list keeps its two items, and
        // the save still succeeds with two pictures.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertEquals(2, pics.getAdapter().getItemCount());
        m.findViewById(R.id.save).performClick();
        waitUntil(() -> m.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store.station(1).pictures.size());
    }
}
