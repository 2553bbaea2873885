/*
 * Robolectric tests of the map tab inside MainActivity, where the map object exposes its markers,
 * camera position, info-window marker and click listener as fields the test reads directly. Each
 * test logs a user in, saves the permissions a login would store, grants location and storage,
 * builds the main screen, and waits until markers appear and all five private level caches are
 * filled, as read by reflection. Marker titles are compared with titles built from the store's
 * stations for that user: provinces, counties or station names by zoom for the manager, and
 * station names at every zoom for a normal user. Other tests tap markers and popups, the
 * navigation apps, the locate and reset buttons, a failed first load, and the station list's map
 * icon.
 */
package com.evdalor.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.activity.frombase.StationSearchActivity;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import appserver.AppServer;
import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapFragmentTest extends AppWithServer {

    private MainActivity main;
    private MapFragment map;
    private AMap aMap;

    @After
    public void defaultLocation() {
        // The fixed location that one test sets is cleared so later tests get the default.
        System.clearProperty("stub.location");
    }

    /** Opens the main screen as a user (with the permissions the login would store) and waits for the map's loads. */
    private void open(int userId, String tel, String password, String... permissions) {
        start(userId, tel, password, permissions);
        // Markers alone are not enough, because the zoom tests read the level caches, so all five
        // must be filled first.
        waitUntil(() -> !aMap.markers.isEmpty() && cachesLoaded());
    }

    private void start(int userId, String tel, String password, String... permissions) {
        loggedIn(userId, tel, password);
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), HuaJieApplition.DB_NAME);
        // Permissions are saved before the activity is built so the map can read them when it is
        // created.
        for (String p : permissions) {
            helper.permission_save(p);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Slot 1 of the static fragment controller holds the map; slot 0 holds the station list
        // used in the last test.
        map = (MapFragment) MainActivity.fragmentController.getFragment(1);
        // The map is taken from the fragment's own MapView, so the tests see exactly the markers
        // it draws.
        aMap = ((MapView) map.getView().findViewById(R.id.map)).getMap();
    }

    private void showMapTab() {
        View title = main.findViewById(R.id.search_title);
        while (map.isHidden()) {// the list/map toggle is a process-wide static
            // Each tap flips which fragment is shown, so the loop stops as soon as the map is
            // visible, whatever state an earlier test left behind.
            title.findViewById(R.id.right_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void openAsManager() {
        open(2, "13100000000", "Manager2024", "user_permission_mgr_view");
    }

    // The fragment's five level caches (private) are filled by their own replies; a zoom change reads them.
    private boolean cachesLoaded() throws Exception {
        // The fields marker1List to marker5List are read by name; an empty one means its reply has
        // not arrived yet.
        for (int level = 1; level <= 5; level++) {
            Field f = MapFragment.class.getDeclaredField("marker" + level + "List");
            f.setAccessible(true);
            if (((List<?>) f.get(map)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private Set<String> titles() {
        // A TreeSet makes the comparison ignore order and keeps each title once.
        Set<String> out = new TreeSet<>();
        for (Marker m : aMap.markers) {
            out.add(m.getTitle());
        }
        return out;
    }

    private Set<String> expected(Function<Store.Station, String> key, Store.User user) {
        Set<String> out = new TreeSet<>();
        // The expected titles come from the stations the store assigns to that user, so several
        // stations in one area give a single expected title.
        for (Store.Station s : server.store.stationsOf(user)) {
            out.add(key.apply(s));
        }
        return out;
    }

    private void zoomTo(float zoom) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        // Idling runs the camera-change handling that replaces the markers for the new zoom.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Marker marker(String title) {
        for (Marker m : aMap.markers) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private View tap(Marker marker) {
        // The listener is called directly, as a tap on the map would, and the content of the popup
        // it shows is returned.
        aMap.onMarkerClickListener.onMarkerClick(marker);
        shadowOf(Looper.getMainLooper()).idle();
        return popup().getContentView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    // A tap on the popup's panel (below the dimmed top) as the window's touch handling sees it.
    private static void tapPanel(View content) {
        long now = SystemClock.uptimeMillis();
        // Only an up event is sent, at x 10 and a very large y, so it lands on the panel however
        // tall the dimmed top is.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100000, 0));
    }

    /**
     * Computes the expected GCJ point: subtract 0.0065 from the longitude and 0.006 from the
     * latitude, shrink the radius by a small sine term and turn the angle by a small cosine term,
     * both of pi times 3000/180, then convert back to latitude and longitude.
     */
    private static LatLng bdDecrypt(double lat, double lng) {
        double x = lng - 0.0065, y = lat - 0.006, xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }

    @Test
    public void managerSeesProvincesThenTheLevelOfTheZoom() {
        openAsManager();
        Store.User manager = server.store.userByTel("13100000000");
        // At the opening zoom the marker titles are exactly the provinces of the manager's
        // stations.
        assertEquals(expected(s -> s.address.province, manager), titles());

        // Zoom 9 shows counties and zoom 13 shows individual stations, with one marker per
        // station.
        zoomTo(9f);
        assertEquals(expected(s -> s.address.county, manager), titles());
        zoomTo(13f);
        assertEquals(expected(s -> s.name, manager), titles());
        assertEquals(server.store.stationsOf(manager).size(), aMap.markers.size());
    }

    @Test
    public void normalUserKeepsItsStationsAtEveryZoom() {
        open(3, "13200000000", "user2024");
        Set<String> stations = expected(s -> s.name, server.store.userByTel("13200000000"));
        assertEquals(stations, titles());
        // Even at zoom 6 a normal user still sees station names, not areas.
        zoomTo(6f);
        assertEquals(stations, titles());
    }

    @Test
    public void stationMarkerPopupOpensItsDetail() {
        open(3, "13200000000", "user2024");
        View content = tap(marker("Li Warehouse"));
        // The popup's name line starts with the station name and may carry more text after it.
        assertTrue(((TextView) content.findViewById(R.id.pop_station_name)).getText().toString().startsWith("Li Warehouse"));
        assertEquals("Li Warehouse", aMap.infoWindowMarker.getTitle());

        tapPanel(content);
        Intent next = nextStarted(main);
        assertEquals(StationDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tapped station's id, 12, reaches the detail screen as an int extra.
        assertEquals(12, next.getIntExtra("stationId", -1));
    }

    @Test
    public void areaMarkerIconSearchesThatArea() {
        openAsManager();
        View content = tap(marker("江苏省"));
        tapPanel(content);// an area's panel opens no detail
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The area icon opens the station search, with "popwin" as the source and the province as
        // the keyword.
        content.findViewById(R.id.marker_pop_icon).performClick();
        Intent next = nextStarted(main);
        assertEquals(StationSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("popwin", next.getStringExtra("from"));
        assertEquals("江苏省", next.getStringExtra("keyword"));
    }

    @Test
    public void navigationStartsGaodeWithGcjAndBaiduWithTheStoredPoint() {
        // Registering both packages makes both navigation apps appear installed.
        for (String pkg : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        open(3, "13200000000", "user2024");
        Store.Station st = server.store.station(11);
        // The store's coordinates are narrowed to float first, so the expected values are the
        // float-rounded ones.
        double lat = (float) st.latitude, lng = (float) st.longitude;

        tap(marker(st.name)).findViewById(R.id.pop_icon).performClick();
        popup().getContentView().findViewById(R.id.gaode_nav).performClick();
        Intent gaode = nextStarted(main);
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        Uri uri = gaode.getData();
        // Gaode gets the converted GCJ point, checked to within 1e-9, and the station's address
        // text as the place name.
        LatLng gcj = bdDecrypt(lat, lng);
        assertEquals(gcj.latitude, Double.parseDouble(uri.getQueryParameter("lat")), 1e-9);
        assertEquals(gcj.longitude, Double.parseDouble(uri.getQueryParameter("lon")), 1e-9);
        assertEquals(st.addressText(), uri.getQueryParameter("poiname"));

        // The marker is tapped again to reach the navigation choice a second time, this time for
        // Baidu.
        tap(marker(st.name)).findViewById(R.id.pop_icon).performClick();
        popup().getContentView().findViewById(R.id.baidu_nav).performClick();
        Intent baidu = nextStarted(main);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // Baidu gets the stored point without conversion in its direction URI.
        assertTrue(baidu.getDataString(), baidu.getDataString().startsWith(
                "baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:"));
    }

    @Test
    public void navigationWithoutTheAppToastsAndStartsNothing() {
        open(3, "13200000000", "user2024");
        tap(marker("Li Warehouse")).findViewById(R.id.pop_icon).performClick();
        popup().getContentView().findViewById(R.id.gaode_nav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With neither app installed, the toast says that Gaode Map is not installed.
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void locateMeGoesToTheFixAndResetReturnsToChina() {
        // The property fixes the location the app receives during this test.
        System.setProperty("stub.location", "31.2304,121.4737");
        openAsManager();
        // The map tab is brought forward before its buttons are used.
        showMapTab();
        map.getView().findViewById(R.id.icon_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31.2304, aMap.cameraPosition.target.latitude, 1e-9);
        assertEquals(121.4737, aMap.cameraPosition.target.longitude, 1e-9);
        // Locating centres the map on the fix at zoom 13, where stations replace areas, so no
        // province title is left.
        assertEquals(13f, aMap.cameraPosition.zoom, 0f);
        assertEquals(31.2304, aMap.myLocation.getLatitude(), 1e-9);
        assertFalse(titles().contains("浙江省"));

        map.getView().findViewById(R.id.icon_tomax).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reset returns the map to the fixed centre 33.4, 104.92 at zoom 3.58, and the province
        // markers come back.
        assertEquals(33.4, aMap.cameraPosition.target.latitude, 1e-9);
        assertEquals(104.92, aMap.cameraPosition.target.longitude, 1e-9);
        assertEquals(3.58f, aMap.cameraPosition.zoom, 0f);
        assertEquals(expected(s -> s.address.province, server.store.userByTel("13100000000")), titles());
    }

    @Test
    public void aFailedLoadIsFetchedAgainWhenTheMapShows() throws Exception {
        // The server is stopped so that the first load fails and the fragment raises its
        // network-error flag; the finally block restarts it on the same port so the app's address
        // still works and later tests have a server.
        int port = server.getPort();
        server.stop();
        try {
            start(2, "13100000000", "Manager2024", "user_permission_mgr_view");
            waitUntil(() -> map.getIsMapNetError());
        } finally {
            server = AppServer.start(port);
        }
        // Nothing is drawn after the failure; showing the map tab must start the fetch again.
        assertTrue(aMap.markers.isEmpty());
        showMapTab();
        waitUntil(() -> !aMap.markers.isEmpty() && cachesLoaded());
        assertEquals(expected(s -> s.address.province, server.store.userByTel("13100000000")), titles());
    }

    @Test
    public void listRowMapIconFocusesTheStationWithItsPopup() {
        open(1, "13000000000", "123456789");
        StationFragment list = (StationFragment) MainActivity.fragmentController.getFragment(0);
        RecyclerView rv = list.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));// the list loads 200 ms after its refresh starts
            // Measuring and laying out at 1080 by 1920 gives the RecyclerView its rows, so
            // position 2 can get a view holder.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            return rv.findViewHolderForAdapterPosition(2) != null;
        });
        // Data index 1 is paired with adapter position 2, because the adapter puts one row before
        // the data.
        PowerStationBean bean = list.stationList.get(1);
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.map_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(map.isHidden());
        LatLng at = bdDecrypt(bean.getLatitude(), bean.getLongitude());
        assertEquals(at.latitude, aMap.cameraPosition.target.latitude, 1e-9);
        assertEquals(at.longitude, aMap.cameraPosition.target.longitude, 1e-9);
        // The map must centre on the converted point at zoom 14 and open that station's info
        // window and popup.
        assertEquals(14f, aMap.cameraPosition.zoom, 0f);
        assertEquals(bean.getName(), aMap.infoWindowMarker.getTitle());
        assertTrue(((TextView) popup().getContentView().findViewById(R.id.pop_station_name)).getText()
                .toString().startsWith(bean.getName()));
    }
}
