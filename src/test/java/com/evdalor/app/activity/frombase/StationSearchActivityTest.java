/*
 * Robolectric tests of the station search screen against the test server. They cover keyword
 * history saved in the DatabaseHelper key-value table and offered again as tags, filter and sort
 * dropdowns with paging at the end of the list, a map mode with markers and a popup that opens the
 * detail screen, the location layer being cleared on destroy, and long-press pinning that the main
 * list reflects. Each test drives the screen through the helpers and waits on the static
 * SearchStationFragment.stationList, which holds the current results.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evdalor.app.AppWithServer;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.StationFragment;
import com.evdalor.app.fragment.stationsearch.SearchStationFragment;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationSearchActivityTest extends AppWithServer {

    /**
     * Set by open(), or by the controller in the test that needs to destroy the screen.
     */
    private StationSearchActivity search;

    @Before
    public void permissionsGranted() {
        MainActivity.setIsFirstCheck(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open() {
        // The "from" extra is "search", the same value the main screen's search entry sends.
        search = launch(new Intent(RuntimeEnvironment.getApplication(), StationSearchActivity.class).putExtra("from", "search"));
    }

    /**
     * Sends the IME search action the keyboard would send, then waits until the results match the
     * given names. With no names given, it waits for an empty list.
     */
    private void find(String keyword, String... names) {
        EditText box = search.findViewById(R.id.keyword00);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        showing(names);
    }

    /**
     * Compares the whole list in order, so a reorder or one extra row keeps the wait polling.
     */
    private void showing(String... names) {
        waitUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (PowerStationBean b : SearchStationFragment.stationList) shown.add(b.getName());
            return shown.equals(Arrays.asList(names));
        });
    }

    private List<String> tags() {
        ViewGroup flow = search.findViewById(R.id.flow_tag_layout);
        List<String> tags = new ArrayList<>();
        // Each child of the flow layout is a TextView holding one saved keyword.
        for (int i = 0; i < flow.getChildCount(); i++) tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        return tags;
    }

    /**
     * Opens a dropdown with its button and clicks the row whose text equals the given string
     * resource. An absent option throws, so the test fails there instead of going on unfiltered.
     */
    private void pick(int button, int dropdown, int text) {
        search.findViewById(button).performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) search.findViewById(dropdown)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(search.getString(text))) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + search.getString(text));
    }

    private void longPressAndChoose(int position) {
        XRecyclerView rv = search.findViewById(R.id.recycler_view_s);
        // Scrolls to position + 1 because of the list's leading row, and idles so the holder is
        // bound before the long-press.
        rv.scrollToPosition(position + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rv.findViewHolderForAdapterPosition(position + 1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void historyTagsAreSavedOfferedAgainAndDeleted() {
        loggedIn(1, "13000000000", "123456789");
        open();
        assertEquals(search.getString(R.string.cancel), ((TextView) search.findViewById(R.id.result_mode_s)).getText().toString());
        find("杭州", "Xihu Rooftop", "Yuhang Factory");
        // Once results show, the mode label changes from cancel to map.
        assertEquals(search.getString(R.string.map), ((TextView) search.findViewById(R.id.result_mode_s)).getText().toString());
        find("no such place");
        // A single saved keyword is stored as the keyword followed by "!_!", and the search that
        // found nothing was not added.
        assertEquals("杭州!_!", new DatabaseHelper(search, HuaJieApplition.DB_NAME).kv_find_by_key("keyStationSearchKeyword"));
        search.onBackPressed();

        open();
        assertEquals(Arrays.asList("杭州"), tags());
        ((ViewGroup) search.findViewById(R.id.flow_tag_layout)).getChildAt(0).performClick();
        showing("Xihu Rooftop", "Yuhang Factory");
        search.findViewById(R.id.keyword00).performClick();
        // Tapping the keyword box shows the delete button, and delete removes the tags and the
        // stored key together.
        search.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, tags().size());
        assertNull(new DatabaseHelper(search, HuaJieApplition.DB_NAME).kv_find_by_key("keyStationSearchKeyword"));
        find("宁波", "Ningbo Harbour");
        assertEquals("宁波!_!", new DatabaseHelper(search, HuaJieApplition.DB_NAME).kv_find_by_key("keyStationSearchKeyword"));
        search.onBackPressed();

        open();
        assertEquals(Arrays.asList("宁波"), tags());
    }

    @Test
    public void resultsPageFilterAndSort() {
        // Manager 2 sees stations in many provinces, and the first page returns ten matches.
        loggedIn(2, "13100000000", "Manager2024");
        open();
        find("省", "Xihu Rooftop", "Yuhang Factory", "Ningbo Harbour", "Shaoxing Farm", "Suzhou Park", "Nanjing School",
                "Hefei Village", "Shenzhen Tower", "Guangzhou Mall", "Jinan Ground Plant");
        XRecyclerView rv = search.findViewById(R.id.recycler_view_s);
        rv.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The idle scroll state at the list's end makes the screen load the next page, which
        // brings the list to 13.
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // the list came to rest at its end
        waitUntil(() -> SearchStationFragment.stationList.size() == 13);
        assertEquals("Wuhan Depot", SearchStationFragment.stationList.get(12).getName());
        // The error-state filter leaves two stations.
        pick(R.id.chooseType, R.id.dropdownType, R.string.state_error);
        showing("Ningbo Harbour", "Wuhan Depot");
        // The first row's object is kept so the wait below can tell a new reply's rows from the
        // old ones, even though the names match.
        Object filtered = SearchStationFragment.stationList.get(0);
        pick(R.id.chooseOrder, R.id.dropdownOrder, R.string.install_capacity);
        // this order shows the same rows: wait for the reply's rows before the second tap
        waitUntil(() -> SearchStationFragment.stationList.isEmpty() || SearchStationFragment.stationList.get(0) != filtered);
        showing("Ningbo Harbour", "Wuhan Depot");
        // Choosing the same order a second time reverses it.
        pick(R.id.chooseOrder, R.id.dropdownOrder, R.string.install_capacity);
        showing("Wuhan Depot", "Ningbo Harbour");
    }

    @Test
    public void resultsOnTheMapWithMarkersAndAPopupThatOpensTheDetail() {
        loggedIn(1, "13000000000", "123456789");
        open();
        find("杭州", "Xihu Rooftop", "Yuhang Factory");
        search.findViewById(R.id.header_right_layout_s).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(search.getString(R.string.list0), ((TextView) search.findViewById(R.id.result_mode_s)).getText().toString());
        AMap map = ((MapView) search.findViewById(R.id.map_display)).getMap();
        assertEquals(2, map.markers.size());
        Marker yuhang = map.markers.get(1);
        assertEquals("Yuhang Factory", yuhang.getTitle());
        // The snippet holds the station id as text, and the same id is later passed to the detail
        // screen as "stationId".
        assertEquals("2", yuhang.getSnippet());
        // both stations in view: the camera sits between them
        assertTrue(map.cameraPosition.target.longitude > 120.0 && map.cameraPosition.target.longitude < 120.17);

        map.onMarkerClickListener.onMarkerClick(yuhang);
        assertEquals(yuhang, map.infoWindowMarker);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The popup shows the name, two spaces, and the capacity in kWp in parentheses.
        assertEquals("Yuhang Factory  (120kWp)", ((TextView) content.findViewById(R.id.pop_station_name)).getText().toString());
        int y = content.findViewById(R.id.marker_pop_layout).getTop() + 1;
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel below the top of marker_pop_layout counts as a tap on the popup
        // and opens the detail screen.
        content.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("stationId", 0));
    }

    @Test
    public void closingTheSearchStopsTheMapsLocationLayer() {
        loggedIn(1, "13000000000", "123456789");
        // Built with a controller so the screen can later go through pause, stop and destroy.
        ActivityController<StationSearchActivity> screen = Robolectric.buildActivity(StationSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StationSearchActivity.class).putExtra("from", "search")).setup();
        search = screen.get();
        find("杭州", "Xihu Rooftop", "Yuhang Factory");
        search.findViewById(R.id.header_right_layout_s).performClick();
        AMap map = ((MapView) search.findViewById(R.id.map_display)).getMap();
        View locate = search.findViewById(R.id.icon_location);
        waitUntil(() -> {
            // The locate button is clicked on each poll until a location has been set on the map.
            locate.performClick();
            return map.myLocation != null;
        });
        screen.pause().stop().destroy();
        // Destroying the screen clears the map's location.
        assertNull(map.myLocation);
    }

    @Test
    public void longPressInTheResultsPinsAndUnpins() {
        loggedIn(1, "13000000000", "123456789");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StationFragment list = (StationFragment) MainActivity.fragmentController.getFragment(0);
        waitUntil(() -> list.stationList.size() == 5);
        main.get().findViewById(R.id.search_reminder).performClick();
        // The main screen starts the search for a result with "from" set to "search", and that
        // same intent is reused to open the search twice.
        Intent toSearch = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals("search", toSearch.getStringExtra("from"));
        search = launch(toSearch);
        find("杭州", "Xihu Rooftop", "Yuhang Factory");
        // Position 1 is Yuhang Factory, and the test waits for the success toast before checking
        // that the store now pins station 2.
        longPressAndChoose(1);
        waitUntil(() -> "置顶成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(2), server.store.user(1).topStations);

        main.pause();
        search.onBackPressed();
        main.resume();
        // Resuming the main screen reloads its list, and the pinned station comes first.
        waitUntil(() -> list.stationList.get(0).getName().equals("Yuhang Factory"));

        search = launch(toSearch);
        // The pinned station now leads the search results too, so position 0 unpins it.
        find("杭州", "Yuhang Factory", "Xihu Rooftop");
        longPressAndChoose(0);
        waitUntil(() -> "取消置顶成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.user(1).topStations.isEmpty());
    }
}
