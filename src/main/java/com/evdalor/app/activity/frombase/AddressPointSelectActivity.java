/*
 * Lets the user pick a station's location on an AMap map, either by tapping the map or through a
 * POI search screen, and keeps the choice in the static lastKnownLocation, readable through
 * getLastKnownLocation. When the intent carries an "AddData" JSON, the location is first seeded
 * from that station's address and coordinates. Each new point stores its coordinates at once and
 * then starts a reverse geocode. The geocode callback fills in the administrative fields and calls
 * doMarker, which redraws the single marker and the three info-window rows. Save and back both
 * finish with RESULT_OK and an "add_refresh" extra of "save" or "quit"; the point itself is not
 * put in the result intent.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.util.Logger;

public class AddressPointSelectActivity extends BaseActivity implements AMap.OnCameraChangeListener
        , LocationSource, AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener {
    private MapView mapView;
    private LinearLayout mapSearchLayout;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    private Marker marker;
    private TextView save;
    private RelativeLayout back;
    /**
     * Request code for the POI search screen, matched in onActivityResult.
     */
    private static final int RQD_SEARCH = 606;
    /**
     * Text for the info window's three rows; doMarker sets them, and the adapter's render copies
     * them each time the window is drawn.
     */
    private String line1 = "";
    private String line2 = "";
    private String line3 = "";
    private String addressJson;
    /**
     * Non-null only when an existing station is being edited; onBackPressed uses it to detect an
     * unsaved move.
     */
    private ManageStationActivity.AddData mAddData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMap(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        back = (RelativeLayout) findViewById(R.id.header_left);
        mapSearchLayout = (LinearLayout) findViewById(R.id.map_search);
        save = (TextView) findViewById(R.id.save);

        back.setOnClickListener(this);
        mapSearchLayout.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        //根据增加和修改不同的跳转过来的不同情况不同处理
        //如果是从增加功能点开 ， 则为空
        //如果是从修改功能点开，则额外传递位置信息
        addressJson =  getIntent().getStringExtra("AddData");
        // An empty or missing extra means a new station, and whatever point the static field
        // already holds is kept.
        if (!TextUtils.isEmpty(addressJson)) {
            mAddData =  HuaJieApplition.mGson.fromJson(addressJson, ManageStationActivity.AddData.class);
            if (lastKnownLocation == null)
                lastKnownLocation = new AMapLocation("");
            // The station's address fields map onto the location: county to district, town to
            // street and remark to POI name.
            lastKnownLocation.setCountry(mAddData.getAddress().getCountry());
            lastKnownLocation.setProvince(mAddData.getAddress().getProvince());
            lastKnownLocation.setCity(mAddData.getAddress().getCity());
            lastKnownLocation.setDistrict(mAddData.getAddress().getCounty());
            lastKnownLocation.setStreet(mAddData.getAddress().getTown());
            lastKnownLocation.setPoiName(mAddData.getAddress().getRemark());
            lastKnownLocation.setLatitude(mAddData.getLatitude());
            lastKnownLocation.setLongitude(mAddData.getLongitude());
            // The area code is only known once a point is looked up; empty keeps the station's.
            lastKnownLocation.setAdCode("");
        }
    }

    @Override
    protected void initEvent() {

    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }



    /**
     * MapView must receive onCreate with the saved state before its map is used; the lifecycle
     * overrides below forward resume, pause, state saving and destroy in the same way.
     */
    private void initMap(Bundle savedInstanceState) {

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
        // The screen is registered as the location source, yet the my-location layer and its
        // button stay off; points come only from taps, the search screen or the intent.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(false);
        // Inflates the window view once and reuses it. render refills the three rows from line1 to
        // line3 on each request, and getInfoContents returns null because getInfoWindow already
        // supplies the whole window.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            View infoWindow;

            @Override
            public View getInfoWindow(Marker marker) {
                if (infoWindow == null) {
                    infoWindow = LayoutInflater.from(mContext).inflate(
                            R.layout.custom_info_window2, null);
                }
                render(marker);
                return infoWindow;
            }

            public void render(Marker marker) {
                Logger.i("AAAA", "marker-render");
                TextView desc1 = infoWindow.findViewById(R.id.marker_desc1);
                TextView desc2 = infoWindow.findViewById(R.id.marker_desc2);
                TextView desc3 = infoWindow.findViewById(R.id.marker_desc3);
                desc1.setText(line1);
                desc2.setText(line2);
                desc3.setText(line3);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });


        aMap.getUiSettings().setRotateGesturesEnabled(false);//设置地图是否可以旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);//设置地图是否可以倾斜

        aMap.setOnCameraChangeListener(this);//监听地图发生变化的事件
        aMap.setOnMapClickListener(this);//点击事件


        //bound
        LatLng southwest = new LatLng(3.8, 72);//西南
        LatLng northeast = new LatLng(55, 136);//东北

        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        aMap.setMapStatusLimits(bounds);

        // Zoom is set here once. doMarker only recentres with changeLatLng, so later moves keep
        // the user's zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));

        // Shows the seeded or earlier point at once, or nothing if the static field is still null.
        doMarker();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map_search) {
            Intent intent = new Intent(mContext, PoiSearchActivity.class);
            startActivityForResult(intent, RQD_SEARCH);
        } else if (v.getId() == R.id.header_left) {
            onBackPressed();
        } else if (v.getId() == R.id.save) {
            doSave();
        }
    }

    @Override
    public void onBackPressed() {
        // Only latitude is compared, so the prompt appears when an edited station's point has
        // moved north or south. A new station, with mAddData null, never prompts.
        if (mAddData != null && lastKnownLocation.getLatitude() != mAddData.getLatitude()) {
            // Confirm leaves without saving; cancel only closes the dialog and stays on the map.
            new AlertDialog.Builder(mContext)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResultQuit();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setTitle(getString(R.string.sure_exit_without_save)).create().show();
        } else {
            setResultQuit();
        }
    }

    /**
     * Uses the same result code as doSave; callers tell the two apart only by the add_refresh
     * value.
     */
    private void setResultQuit() {
        Intent intent = new Intent();
        intent.putExtra("add_refresh", "quit");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void doSave() {
        Intent intent = new Intent();
        intent.putExtra("add_refresh", "save");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A "yes" result means the search screen left a chosen POI in PoiSearchActivity.poiItem;
        // any other result just redraws the current point.
        if (requestCode == RQD_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            if ("yes".equals(data.getStringExtra("result")))
                reLocateAsSearch();
            else
                doMarker();
        }
    }

    /**
     * Because it is static it outlives this activity, so a later instance opened without AddData
     * starts from the last point chosen here.
     */
    private static AMapLocation lastKnownLocation;

    public static AMapLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     * Does nothing until a location exists. Otherwise it recentres the camera and removes the
     * previous marker so that only one is shown. It then rebuilds the three text rows from the
     * location, and showInfoWindow makes the adapter render them.
     */
    public void doMarker() {
        if (lastKnownLocation == null)
            return;
        double latitude = lastKnownLocation.getLatitude();
        double longitude = lastKnownLocation.getLongitude();
        LatLng pos = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        aMap.moveCamera(CameraUpdateFactory
                .changeLatLng(pos));
        markerOptions.draggable(false);// 设置点为不可拖动
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker)));

        markerOptions.setFlat(true);//设置marker平贴地图效果
        if (marker != null)
            marker.remove();
        marker = aMap.addMarker(markerOptions);


        // Province, city and district are joined with no separator into one row.
        line1 = lastKnownLocation.getProvince() + lastKnownLocation.getCity() + lastKnownLocation.getDistrict();
        line2 = lastKnownLocation.getStreet();
        line3 = lastKnownLocation.getPoiName();

        marker.showInfoWindow();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // 定位结果不在此界面使用
    }

    /**
     * Takes the coordinates and POI name from the search pick. The name is set before geocoding so
     * that onRegeocodeSearched, which only fills an empty name, keeps it.
     */
    public void reLocateAsSearch() {
        Logger.i("AAAA", "reLocateAsSearch");
        PoiItem item = PoiSearchActivity.poiItem;
        LatLonPoint point = item.getLatLonPoint();

        if (lastKnownLocation == null)
            lastKnownLocation = new AMapLocation("");
        lastKnownLocation.setLatitude(point.getLatitude());
        lastKnownLocation.setLongitude(point.getLongitude());
        lastKnownLocation.setPoiName(item.toString());
        GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Reverse geocodes within 200 meters, with the point given in AMap ("autonavi")
        // coordinates; the answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Logger.i("AAAA", "onMapClick");

        // Six decimals are kept; a value written shorter is padded with zeros before the cut.
        double lat = Double.valueOf((latLng.latitude + "000000000").substring(0, 9));
        // With the padding, latitude 39.9087212345 becomes "39.908721" (nine characters) and
        // longitude 116.397428 becomes "116.397428" (ten). These widths fit a two-digit latitude
        // and a three-digit longitude, so longitude 99.5 keeps seven decimals as 99.5000000.
        double lng = Double.valueOf((latLng.longitude + "0000000000").substring(0, 10));

        if (lastKnownLocation == null)
            lastKnownLocation = new AMapLocation("");
        lastKnownLocation.setLatitude(lat);
        lastKnownLocation.setLongitude(lng);
        // Cleared so that the geocode callback names the point from a nearby POI or from its
        // coordinates.
        lastKnownLocation.setPoiName("");

        // The geocode uses the untruncated tap position, while the stored coordinates are the
        // truncated ones.
        LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
        GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
        geocodeSearch.setOnGeocodeSearchListener(this);

        RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only when none exists, set to high-accuracy mode returning the
        // latest single fix; its fixes reach onLocationChanged.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(mContext);
            clientOption = new AMapLocationClientOption();
            /*
            设置定位回调监听
             */
            locationClient.setLocationListener(this);
            /*
            设置为高精度定位模式
             */
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            clientOption.setOnceLocationLatest(true);
            /*
           设置定位参数
             */
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and nulls it, so the next activate builds a fresh one.
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        Logger.i("AAAA", "onRegeocodeSearched");
        // 1000 is AMap's success code; a failed query (no network, for example) has no result.
        if (rCode != 1000) {
            // On failure the coordinates stored before the query stay changed, but doMarker is not
            // called, so the marker stays at its old spot.
            return;
        }

        lastKnownLocation.setProvince(regeocodeResult.getRegeocodeAddress().getProvince());
        lastKnownLocation.setCity(regeocodeResult.getRegeocodeAddress().getCity());
        lastKnownLocation.setDistrict(regeocodeResult.getRegeocodeAddress().getDistrict());
        lastKnownLocation.setStreet(regeocodeResult.getRegeocodeAddress().getTownship());
        // The town code goes into adCode, replacing the empty value set for an edited station.
        lastKnownLocation.setAdCode(regeocodeResult.getRegeocodeAddress().getTowncode());
        // A name set earlier, such as a search pick, is kept. Otherwise the first nearby POI is
        // used, or else the truncated coordinates, for example "39.908721,116.397428处".
        if (TextUtils.isEmpty(lastKnownLocation.getPoiName())) {
            if (regeocodeResult.getRegeocodeAddress().getPois().size() > 0) {
                lastKnownLocation.setPoiName(regeocodeResult.getRegeocodeAddress().getPois().get(0).toString());
            } else {
                String lat = (lastKnownLocation.getLatitude() + "000000000").substring(0, 9);
                String lng = (lastKnownLocation.getLongitude() + "0000000000").substring(0, 10);
                lastKnownLocation.setPoiName(lat + "," + lng + "处");
            }
        }
        // The marker and text are redrawn only once the address is known.
        doMarker();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lat_lng;
    }
}
