/*
 * Tests the quick station-building screen, made of an info page fragment (FastBuildInfo) and a
 * location page fragment (FastBuildLocation). One full run starts from the station list and fills
 * name, capacity and comm id. It scans the DTU serial, chooses every picker and uploads a picture,
 * then sets the point first by a map tap and then by a name search. After saving, it checks the
 * station, DTU and inverter in the server's store and that the list shows the new station. Other
 * tests cover the order of the validation toasts, the confirm-on-exit dialog, map taps before the
 * first location fix, and a failed picture upload. Every test runs as the demo user set before it.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;
import com.evdalor.app.fragment.fastbuild.FastBuildInfo;
import com.evdalor.app.fragment.fastbuild.FastBuildLocation;
import com.evdalor.app.util.CoodinateCovertor;
import com.google.zxing.activity.CaptureActivity;
import com.yancy.imageselector.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class FastBuildStationActivityTest extends AppWithServer {

    /**
     * Used by choose to reach the app's latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void demoUser() {
        loggedIn(1, "13000000000", "123456789");
    }

    @Test
    public void fastBuildFromMyStationsSavesTheStation() throws Exception {
        // The list is built first so the quick-build screen starts from it, and later it must show
        // the new station.
        ActivityController<MyStationListActivity> list = Robolectric.buildActivity(MyStationListActivity.class).setup();
        waitUntil(() -> texts(list.get().findViewById(R.id.recycler_view)).contains("Hefei Village"));
        list.get().findViewById(R.id.right_layout).performClick();
        Intent next = nextStarted(list.get());
        // The list is paused and stopped here so it can be restarted after the save, as when
        // returning to it.
        list.pause().stop();
        FastBuildStationActivity a = launch(next);

        type(a, R.id.station_name, "Roof One");
        type(a, R.id.install_cap, "5.5");
        type(a, R.id.comm_id, "2");
        a.findViewById(R.id.qcode).performClick();
        accept(a);
        // After the permission step the scanner has been started for a result.
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A result intent with the serial in "result" stands in for a real scan, and the screen
        // copies it to dtu_number.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "86000101"));
        assertEquals("86000101", text(a, R.id.dtu_number));
        choose(a, R.id.type_layout, "工商业");
        choose(a, R.id.instype_layout, "平铺");
        choose(a, R.id.nettype_layout, "全额上网");
        choose(a, R.id.brand_layout, "SunWay");
        choose(a, R.id.model_layout, "SW-5K");
        a.findViewById(R.id.add_pic).performClick();
        accept(a);
        pickPicture(a);
        FastBuildInfo info = (FastBuildInfo) a.getSupportFragmentManager().getFragments().get(0);
        // The picture is uploaded in the background and only joins the list once the upload has
        // answered.
        waitUntil(() -> info.getPicList().size() == 1);

        // the location page: a tap on the map, then a place searched by name
        a.findViewById(R.id.latlng_layout).performClick();
        // The location page shows map_search, which the info page hides.
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_search).getVisibility());
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        map.onMapClickListener.onMapClick(new LatLng(30.2717325, 120.1638417));
        // Runs the posted geocode answer so the marker and the address fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, map.markers.size());
        assertEquals("武林广场", ((TextView) map.infoWindow.findViewById(R.id.marker_desc3)).getText().toString());
        // The digits past the sixth are dropped, not rounded: 120.1638417 is shown as 120.163841.
        assertEquals("30.271732,120.163841", text(a, R.id.lat_long));
        assertEquals("浙江省杭州市拱墅区武林街道", text(a, R.id.locate_area));
        assertEquals("武林广场", text(a, R.id.detail_address));
        a.findViewById(R.id.map_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        PoiSearchActivity poi = launch(search.intent);
        type(poi, R.id.search_edit, "河坊街");
        ListView places = poi.findViewById(R.id.list_view);
        waitUntil(() -> places.getAdapter().getCount() == 1);
        places.getAdapter().getView(0, null, places).performClick();
        // Delivers the search result to the screen for the search request it made.
        shadowOf(a).receiveResult(search.intent, shadowOf(poi).getResultCode(), shadowOf(poi).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浙江省杭州市上城区清波街道", text(a, R.id.locate_area));
        // header_left goes back from the location page to the info page, where save is shown.
        a.findViewById(R.id.header_left).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.save).getVisibility());

        a.findViewById(R.id.save).performClick();
        waitUntil(() -> a.getString(R.string.add_station_success).equals(ShadowToast.getTextOfLatestToast()));
        Store.Station s = null;
        for (Store.Station st : server.store.stations) if ("Roof One".equals(st.name)) s = st;
        assertEquals(1, s.ownerId);
        // 5.5 typed in the capacity field is stored as 5500.
        assertEquals(5500, s.installCapacity);
        assertEquals(3, s.stationType);
        assertEquals(1, s.installation);
        assertEquals(2, s.gridType);
        // The expected point is the place found by search, after bd_encrypt, within 1e-6.
        LatLng bd = CoodinateCovertor.bd_encrypt(new LatLng(30.2431052, 120.1662376));
        assertEquals(bd.latitude, s.latitude, 1e-6);
        assertEquals(bd.longitude, s.longitude, 1e-6);
        assertEquals("河坊街", s.address.remark);
        assertEquals("清波街道", s.address.town);
        assertEquals(330102002000L, s.areaId);
        assertEquals(0.45, s.priceOnline, 1e-6);
        assertEquals(0.37, s.priceSubsidy, 1e-6);
        assertEquals(1, s.pictures.size());
        Store.Dtu dtu = server.store.dtuByTag("86000101");
        assertEquals(s.id, dtu.stationId);
        Store.Device inverter = null;
        // Keeps the last device on the new DTU, which must be the chosen SunWay SW-5K with comm id
        // 2.
        for (Store.Device d : server.store.devices) if (d.dtuId == dtu.id) inverter = d;
        assertEquals(1, inverter.deviceBandId);
        assertEquals(12, inverter.deviceTypeId);
        assertEquals(2, inverter.commId);

        // the save leaves through the back path
        AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // After the save a leave dialog is shown, and its positive button closes the screen.
        click(leave, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        // Restarting and resuming the list makes it load again, this time with "Roof One".
        list.restart().resume();
        waitUntil(() -> texts(list.get().findViewById(R.id.recycler_view)).contains("Roof One"));
    }

    @Test
    public void saveRefusesIncompleteInfo() {
        FastBuildStationActivity a = Robolectric.buildActivity(FastBuildStationActivity.class).setup().get();
        // Each refused save names the first missing or bad field: name, then DTU serial, then
        // capacity, then whether capacity is a number, then the pickers, then comm id.
        refused(a, "电站名称不能为空");
        type(a, R.id.station_name, "Roof Two");
        refused(a, "DTU序列号不能为空");
        type(a, R.id.dtu_number, "86000102");
        refused(a, "装机容量不能为空");
        // "5kW" is refused because capacity must be a plain kW number.
        type(a, R.id.install_cap, "5kW");
        refused(a, "装机容量填kw数值");
        type(a, R.id.install_cap, "5");
        refused(a, "电站信息不全");
        choose(a, R.id.type_layout, "户用");
        choose(a, R.id.instype_layout, "平铺");
        choose(a, R.id.nettype_layout, "全额上网");
        // Opening the model picker before a brand is chosen gives the brand_first toast and no
        // list.
        a.findViewById(R.id.model_layout).performClick();
        assertEquals(a.getString(R.string.brand_first), ShadowToast.getTextOfLatestToast());
        choose(a, R.id.brand_layout, "SunWay");
        choose(a, R.id.model_layout, "SW-3K");
        // A new brand clears the model chosen for the old one.
        choose(a, R.id.brand_layout, "GridStar");
        assertEquals("", text(a, R.id.model));
        refused(a, "电站信息不全");
        choose(a, R.id.model_layout, "GS-20K");
        refused(a, "通信ID不能为空");
        type(a, R.id.comm_id, "1");
        // A serial the server does not know passes the local checks, so only the server refuses
        // it.
        type(a, R.id.dtu_number, "99999999");
        a.findViewById(R.id.save).performClick();
        // The server's error text is shown as the toast, the screen stays open and the progress
        // dialog is closed.
        waitUntil(() -> "bad DTU serial".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWithEditsAsksFirst() {
        FastBuildStationActivity a = Robolectric.buildActivity(FastBuildStationActivity.class).setup().get();
        // With nothing edited, back leaves at once.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(FastBuildStationActivity.class).setup().get();
        type(a, R.id.station_name, "Roof Three");
        a.findViewById(R.id.latlng_layout).performClick();
        // Back on the location page only returns to the info page, whose header text is visible
        // again.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_text).getVisibility());
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.sure_to_exit), shadowOf(ask).getTitle().toString());
        // The negative button keeps the screen open with its edits.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPointIsTakenBeforeTheFirstFixAndFarFromAnyPlace() {
        // Only created and started, so the map exists but the first location fix has not come yet.
        ActivityController<FastBuildStationActivity> c = Robolectric.buildActivity(FastBuildStationActivity.class).create().start();
        FastBuildStationActivity a = c.get();
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        map.onMapClickListener.onMapClick(new LatLng(30.25, 120.15)); // the first fix is still on its way
        c.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        map.onMapClickListener.onMapClick(new LatLng(30.3, 120.2));
        shadowOf(Looper.getMainLooper()).idle();
        // A point taken this way is shown as the plain coordinates, without six-decimal padding.
        assertEquals("30.3,120.2", text(a, R.id.lat_long));
        // With no place near the point, the detail address falls back to the coordinates at six
        // decimals followed by "处".
        assertEquals("30.300000,120.200000处", text(a, R.id.detail_address));
        FastBuildLocation location = (FastBuildLocation) a.getSupportFragmentManager().getFragments().get(1);
        // A failed reverse lookup must leave the fallback address as it was.
        location.onRegeocodeSearched(null, 1804); // AMap's answer without network
        assertEquals("30.300000,120.200000处", text(a, R.id.detail_address));
    }

    @Test
    public void aPictureThatFailsToUploadEndsTheUpload() throws Exception {
        FastBuildStationActivity a = Robolectric.buildActivity(FastBuildStationActivity.class).setup().get();
        // PICTURE_UPLOAD_URL is static, and this address has nothing listening, so the upload
        // fails.
        HuaJieApplition.PICTURE_UPLOAD_URL = "http://127.0.0.1:1/upload"; // no server answers
        a.findViewById(R.id.add_pic).performClick();
        accept(a);
        pickPicture(a);
        // The progress dialog closes after the failure, and no picture is added to the list.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        FastBuildInfo info = (FastBuildInfo) a.getSupportFragmentManager().getFragments().get(0);
        assertEquals(0, info.getPicList().size());
    }

    private static void refused(FastBuildStationActivity a, String toast) {
        a.findViewById(R.id.save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refusal shows no progress dialog, since it comes before any request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so work posted by the dialog's click handler has run before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a picker of the info page and taps the entry with that name, as the user would. */
    private void choose(FastBuildStationActivity a, int layout, String name) {
        // The popup from before the click is kept, so the wait can tell when a new one has opened.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        a.findViewById(layout).performClick();
        // A one-element array lets the lambda keep the popup it found.
        PopupWindow[] popup = new PopupWindow[1];
        // Lists may load from the server, so this waits for a new popup that is showing.
        waitUntil(() -> (popup[0] = shadowOf(app).getLatestPopupWindow()) != before && popup[0].isShowing());
        ListView list = popup[0].getContentView().findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are QueryEquipInfoResponse.Info items, matched on getName against the visible
            // name.
            if (name.equals(((QueryEquipInfoResponse.Info) list.getAdapter().getItem(i)).getName())) {
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        // Fails the test when no entry has that name.
        fail("no " + name);
    }

    /** Puts a small JPEG on the storage, picks it in the picker the host opened, and hands the choice back. */
    private static void pickPicture(Activity host) throws Exception {
        // An 8x6 black JPEG in DCIM gives the picker exactly one picture to list.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "roof.jpg"));
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, open.intent).setup().get();
        // In the picker's root the list is the first child and the confirm button the third.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) root.getChildAt(0)).performItemClick(0);
        root.getChildAt(2).performClick();
        shadowOf(host).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Collects the text of every TextView in the tree, depth first, each followed by a newline;
     * other leaves add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
