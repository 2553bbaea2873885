/*
 * Tests choosing a station's point on the AMap screen. The screen is reached from station
 * management or opened directly, optionally with an "AddData" JSON address. A tapped point is
 * reverse geocoded, shown in the marker's info window and kept as the class's static last known
 * location. Saving returns the address to the management screen, and that screen's own save sends
 * it to the server. The tests then check town, remark, area id and converted coordinates in the
 * store. Failed lookups are simulated by calling the search callbacks directly with error code
 * 1804.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evdalor.app.AppWithServer;
import com.evdalor.app.R;
import com.evdalor.app.util.CoodinateCovertor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressPointSelectActivityTest extends AppWithServer {

    private static void settle() {
        // Runs main-looper work posted up to 100 ms ahead, such as the geocode answers and the
        // search that typing starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Demo's management screen for the station, once its data has come. */
    private static ManageStationActivity manage(int stationId, String name) {
        loggedIn(1, "13000000000", "123456789");
        ManageStationActivity m = launch(new Intent(RuntimeEnvironment.getApplication(), ManageStationActivity.class)
                .putExtra("stationId", stationId));
        settle();
        // The station name appears only after the station's data has arrived, so the later clicks
        // act on loaded data.
        waitUntil(() -> name.equals(text(m, R.id.station_name)));
        return m;
    }

    @Test
    public void aTappedPointIsReverseGeocodedAndSavedWithTheStation() {
        ManageStationActivity m = manage(1, "Xihu Rooftop");
        m.findViewById(R.id.latlng_layout).performClick();
        // The management screen starts the map for a result; the intent is kept so answer can
        // later deliver the map's result for that same request.
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        AddressPointSelectActivity map = launch(pick);
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        // Calls the map's click listener directly, as a tap on that coordinate would.
        aMap.onMapClickListener.onMapClick(new LatLng(30.2691934, 120.1316205));
        settle();
        // The second line of the info window shows the town found by reverse geocoding.
        assertEquals("西溪街道", ((TextView) aMap.infoWindow.findViewById(R.id.marker_desc2)).getText().toString());
        map.findViewById(R.id.save).performClick();
        answer(m, pick, map);
        assertEquals("中国浙江省杭州市西湖区西溪街道", text(m, R.id.locate_area));
        assertEquals("黄龙体育中心", text(m, R.id.detail_address));
        m.findViewById(R.id.save).performClick();
        waitUntil(() -> m.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        Store.Station s = server.store.station(1);
        assertEquals("西溪街道", s.address.town);
        assertEquals("黄龙体育中心", s.address.remark);
        // The area id follows the newly geocoded town, unlike the unchanged save below, where the
        // station keeps its own area.
        assertEquals(330106002000L, s.areaId);
        // Expected coordinates are the tapped point at six decimal places (30.2691934 becomes
        // 30.269193), passed through bd_encrypt, which is how the saved station stores them.
        LatLng bd = CoodinateCovertor.bd_encrypt(new LatLng(30.269193, 120.13162));
        assertEquals(bd.latitude, s.latitude, 1e-9);
        assertEquals(bd.longitude, s.longitude, 1e-9);
    }

    @Test
    public void inAddModeATappedPointFarFromAnyPlaceIsKeptAndBackLeaves() throws Exception {
        // lastKnownLocation is static and keeps the point left by earlier tests, so it is cleared
        // through reflection before this screen starts.
        Field point = AddressPointSelectActivity.class.getDeclaredField("lastKnownLocation");
        point.setAccessible(true);
        point.set(null, null); // as on the first start of the app
        AddressPointSelectActivity map = launch(new Intent(RuntimeEnvironment.getApplication(), AddressPointSelectActivity.class));
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        aMap.onMapClickListener.onMapClick(new LatLng(30.3, 120.2));
        settle();
        // With no place near the point, the info window falls back to the coordinates at six
        // decimals followed by "处".
        assertEquals("30.300000,120.200000处", ((TextView) aMap.infoWindow.findViewById(R.id.marker_desc3)).getText().toString());
        // The tapped point becomes the last known location even though no place was found.
        assertEquals(30.3, AddressPointSelectActivity.getLastKnownLocation().getLatitude(), 0);
        // Opened without AddData and not for a result, back leaves at once with no dialog.
        map.findViewById(R.id.header_left).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void savingThePointUnchangedKeepsTheStationsArea() {
        ManageStationActivity m = manage(2, "Yuhang Factory");
        m.findViewById(R.id.latlng_layout).performClick();
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        AddressPointSelectActivity map = launch(pick);
        ((MapView) map.findViewById(R.id.map)).getMap().onMapClickListener.onMapClick(new LatLng(30.2691934, 120.1316205));
        settle();
        // Back after a changed point asks first; its positive button returns the point to the
        // management screen.
        map.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(m, pick, map);

        // The picker opens again on station 2's point, and saving without a tap must leave the
        // area id as the station had it.
        m.findViewById(R.id.latlng_layout).performClick();
        pick = shadowOf(m).getNextStartedActivityForResult().intent;
        map = launch(pick);
        map.findViewById(R.id.save).performClick();
        answer(m, pick, map);
        m.findViewById(R.id.save).performClick();
        waitUntil(() -> m.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(330110L, server.store.station(2).areaId);
    }

    @Test
    public void failedLookupsKeepWhatIsShown() {
        String start = "{\"address\":{\"country\":\"中国\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"county\":\"西湖区\","
                + "\"town\":\"北山街道\",\"remark\":\"文三路90号\"},\"latitude\":30.28,\"longitude\":120.155}";
        AddressPointSelectActivity map = launch(new Intent(RuntimeEnvironment.getApplication(), AddressPointSelectActivity.class)
                .putExtra("AddData", start));
        // A null result with an error code stands for a failed reverse lookup; the town from
        // AddData must stay as the known street.
        map.onRegeocodeSearched(null, 1804); // AMap's answer without network
        assertEquals("北山街道", AddressPointSelectActivity.getLastKnownLocation().getStreet());
        map.findViewById(R.id.map_search).performClick();
        PoiSearchActivity poi = launch(shadowOf(map).getNextStartedActivityForResult().intent);
        ((EditText) poi.findViewById(R.id.search_edit)).setText("断桥");
        settle();
        ListView list = poi.findViewById(R.id.list_view);
        // The search for "断桥" finds one place; the failed search that follows must not empty the
        // list.
        assertEquals(1, list.getAdapter().getCount());
        poi.onPoiSearched(null, 1804);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aPlaceFoundByNameBecomesThePoint() {
        String start = "{\"address\":{\"country\":\"中国\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"county\":\"西湖区\","
                + "\"town\":\"\",\"remark\":\"文三路90号\"},\"latitude\":30.28,\"longitude\":120.155}";
        AddressPointSelectActivity map = launch(new Intent(RuntimeEnvironment.getApplication(), AddressPointSelectActivity.class)
                .putExtra("AddData", start));
        map.findViewById(R.id.map_search).performClick();
        Intent search = shadowOf(map).getNextStartedActivityForResult().intent;
        PoiSearchActivity poi = launch(search);
        ((EditText) poi.findViewById(R.id.search_edit)).setText("断桥");
        settle();
        ListView list = poi.findViewById(R.id.list_view);
        list.getAdapter().getView(0, null, list).performClick();
        // Delivers the search screen's result to the map screen for the request it made.
        answer(map, search, poi);
        settle();
        AMapLocation point = AddressPointSelectActivity.getLastKnownLocation();
        assertEquals("断桥残雪", point.getPoiName());
        assertEquals("北山街道", point.getStreet());
        assertEquals(30.2596413, point.getLatitude(), 1e-9);
        // The point has changed, so back shows the confirm dialog and the screen stays open.
        map.onBackPressed();
        assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
        assertFalse(map.isFinishing());
    }
}
