/*
 * Lets the user pick a place on an AMap map. A one-time device fix, a tap on the map or a place
 * chosen in search each writes into lastKnownLocation and starts a reverse-geocode query. The
 * query's callback fills in the address fields and calls doMarker. doMarker recenters the map,
 * draws one marker whose info window shows three address lines, and asks the hosting
 * FastBuildStationActivity to refresh. The fragment is also the map's LocationSource, so reLocate
 * switches the location layer off and on to have the location client rebuilt, and refreshUi only
 * sets a flag that redraws the marker on the next resume or unhide.
 */
package com.evdalor.app.fragment.fastbuild;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.FastBuildStationActivity;
import com.evdalor.app.activity.frombase.PoiSearchActivity;
import com.evdalor.app.util.Logger;

/**
 * 快速建站-定位
 */

public class FastBuildLocation extends Fragment implements AMap.OnCameraChangeListener, LocationSource, AMapLocationListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener {

    private MapView mapView;//地图
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores every result while it
     * is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;

    private RelativeLayout toLocation;
    private RelativeLayout iconLocation;
    private RelativeLayout iconSearch;

    private ProgressDialog progressDialog;
    protected View rootView;

    /**
     * Address lines rendered by the info window adapter; doMarker sets them before calling
     * showInfoWindow, so the window always shows the latest values.
     */
    private String line1 = "";
    private String line2 = "";
    private String line3 = "";
    private boolean isInit=false;
    /**
     * Set when the first location answer arrives, success or error; reLocate refuses to run until
     * it is set.
     */
    private boolean hasLocFirstInit=false;
    /**
     * The one marker on the map; doMarker removes the previous one before adding a new one.
     */
    private Marker marker;

    private TextView value;
    /**
     * The single place record that the device fix, map taps and search results all write into; it
     * stays null until one of them runs, and doMarker does nothing while it is null.
     */
    private  AMapLocation lastKnownLocation=null;

    public TextView getValue() {
        return value;
    }

    public AMapLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化地图
        rootView = inflater.inflate(R.layout.fragment_build_location, null);
        initview(savedInstanceState,rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initview(Bundle savedInstanceState,View view) {
        mapView= view.findViewById(R.id.map);
        // MapView must receive its host's lifecycle calls; this one and the onResume, onPause,
        // onSaveInstanceState and onDestroy overrides forward them.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        //设置默认的定位按钮不可见
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Enabling the location layer hands location to this LocationSource through activate.
        // Whichever of activate and the block below runs first creates the client, and the other
        // finds it non-null.
        aMap.setMyLocationEnabled(true);
        //加载地图加载框
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getString(R.string.re_locate));
            progressDialog.setCanceledOnTouchOutside(false);

        }
        // The dialog stays up until the first location answer in onLocationChanged dismisses it.
        progressDialog.show();
        //初始化定位
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置定位模式为高精度模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 返回最近精度最高的一次定位结果
            clientOption.setOnceLocationLatest(true);
            // 设置定位参数
            locationClient.setLocationOption(clientOption);
        }
        locationClient.startLocation();

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // Inflated once on the first call and reused for every later marker; render only swaps
            // the text.
            View infoWindow = null;
            @Override
            public View getInfoWindow(Marker marker) {
                if(infoWindow == null){
                    infoWindow= LayoutInflater.from(getActivity()).inflate(R.layout.custom_info_window2,null);
                }
                render(marker);
                return infoWindow;
            }

            public void render(Marker marker){
                Logger.i("AAAA","marker-render");
                TextView tv1 = (TextView) infoWindow.findViewById(R.id.marker_desc1);
                TextView tv2 = (TextView) infoWindow.findViewById(R.id.marker_desc2);
                TextView tv3 = (TextView) infoWindow.findViewById(R.id.marker_desc3);
                tv1.setText(line1);
                tv2.setText(line2);
                tv3.setText(line3);
            }
            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here leaves the whole window to getInfoWindow.
                return null;
            }

        });
        //禁止地图的旋转和倾斜
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);

        //限制地图的显示范围
        LatLng southwest = new LatLng(3.8, 72.0);
        LatLng northeast = new LatLng(55.0, 136.0);
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        // Keeps the camera inside the latitude 3.8–55.0, longitude 72.0–136.0 box.
        aMap.setMapStatusLimits(bounds);


        toLocation = (RelativeLayout) view.findViewById(R.id.to_location);
        iconLocation = (RelativeLayout) view.findViewById(R.id.icon_location);
        iconSearch = (RelativeLayout) view.findViewById(R.id.icon_search);
        value = (TextView) view.findViewById(R.id.value);

        toLocation.setOnClickListener(this);
        iconLocation.setOnClickListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                String errText = "单次定位失败";
                Logger.e("AMap Location Error = " + errText);
                Toast.makeText(getActivity(), errText, Toast.LENGTH_SHORT).show();
            } else if(aMapLocation.getErrorCode()==0) {
                // The fix is read back from the client's last known location, not from the
                // callback argument.
                lastKnownLocation=locationClient.getLastKnownLocation();
                aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                //尝试更新定位图标的详细信息
                LatLonPoint lp = new LatLonPoint(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
                geocoderSearch.setOnGeocodeSearchListener(this);
                // Looks up the address within 200 metres, using AMap coordinates; the answer
                // arrives in onRegeocodeSearched, which then places the marker.
                RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
            // Marks that the request has ended, with a fix or an error, which enables reLocate().
            // reLocate clears this flag again until the next answer.
            hasLocFirstInit = true;
            if(progressDialog!=null && progressDialog.isShowing()){
                closeKeyboard();
                // The dialog is nulled after dismissal so that reLocate builds a new one.
                progressDialog.dismiss();
                progressDialog=null;
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this when the location layer is switched on, including the re-enable in
        // reLocate after deactivate cleared the client.
        mListener = onLocationChangedListener;

        if (locationClient == null) {
            //初始化定位
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 返回最近精度最高的一次定位结果
            clientOption.setOnceLocationLatest(true);
            // 设置定位参数
            locationClient.setLocationOption(clientOption);

            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (locationClient != null) {
            // Stopping and destroying the client, then nulling it, forces activate to build a
            // fresh client and start a new request.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // refreshUi's pending redraw runs when the fragment is shown again; clearing the flag
            // first keeps it to a single redraw.
            if(isRefresh){
                isRefresh=false;
                doMarker();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        Logger.i("AAAA", "FastLocation onResume");
        if(isRefresh){
            isRefresh=false;
            doMarker();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        Logger.i("AAAA", "FastLocation onPause");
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
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    public void onCameraChange(CameraPosition cameraPosition) {
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().
                    getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * 地图上添加marker
     */
    public void doMarker() {

        if (lastKnownLocation == null) {
            return;
        }

        double latitude = lastKnownLocation.getLatitude();
        double longitude = lastKnownLocation.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // changeLatLng recenters the map without touching the zoom level set on the first fix.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        markerOptions.draggable(false);//设置Marker不可拖动
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.marker)));
        markerOptions.setFlat(true);//设置marker平贴地图效果

        if (null != marker) {
            marker.remove();
        }
        marker = aMap.addMarker(markerOptions);
        // The province, city and district are joined with no separator. Any missing field becomes
        // the text "null" through string concatenation.
        line1 = lastKnownLocation.getProvince() + lastKnownLocation.getCity() + lastKnownLocation.getDistrict();
        line2 = lastKnownLocation.getStreet();
        line3 = lastKnownLocation.getPoiName();
        ((FastBuildStationActivity) getActivity()).refreshLocationInfo();
        marker.showInfoWindow();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.to_location:
            case R.id.icon_location:
                // Both location buttons start the same re-location.
                reLocate();
                break;
            case R.id.icon_search:
                break;
        }
    }

    /*
    * 重定位
    * */
    public void reLocate() {
        if(!hasLocFirstInit){
            return;
        }
        hasLocFirstInit=false;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getActivity().getString(R.string.re_locate));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The new dialog is dismissed, and hasLocFirstInit set again, by the next
        // onLocationChanged.
        progressDialog.show();
        // Switching the location layer off and back on makes the map call deactivate and then
        // activate, so a new client starts a fresh single request.
        aMap.setMyLocationEnabled(false);
        // The value text shows "..." while the new request is pending.
        value.setText("...");
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        aMap.setMyLocationEnabled(true);

    }

    private boolean isRefresh = false;

    public void refreshUi() {
        // Only records the request; onResume or onHiddenChanged(false) performs the redraw.
        isRefresh = true;
    }

    public void reLocateAsSearch() {
        Logger.i("AAAA", "reLocateAsSearch");
        PoiItem mPoiItem = PoiSearchActivity.poiItem;
        LatLonPoint llp = mPoiItem.getLatLonPoint();
        // Assumes a search result is present in the static PoiSearchActivity.poiItem. Without a
        // first fix the found place starts a new location.
        if (lastKnownLocation == null) {
            lastKnownLocation = new AMapLocation("");
        }
        lastKnownLocation.setLatitude(llp.getLatitude());
        lastKnownLocation.setLongitude(llp.getLongitude());
        // The search item's text is set as the POI name, so onRegeocodeSearched keeps it instead
        // of choosing one from the lookup.
        lastKnownLocation.setPoiName(mPoiItem.toString());

        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(llp, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Logger.i("AAAA","onMapClick");

        // Keeps only the first 9 characters of the latitude text, so 31.2304161 becomes 31.230416.
        // This assumes a two-digit integer part; a shorter text such as 30.25 is padded with zeros
        // first, and a one-digit or negative value keeps a different number of decimals.
        double dd_latitude=Double.valueOf((latLng.latitude+"000000000").substring(0,9));
        // Longitude keeps 10 characters, three integer digits plus six decimals; 121.47 is padded
        // to "121.470000" and parses back to 121.47.
        double dd_longitude=Double.valueOf((latLng.longitude+"0000000000").substring(0,10));
        // A tap before the first successful fix starts a new location.
        if (lastKnownLocation == null) {
            lastKnownLocation = new AMapLocation("");
        }
        lastKnownLocation.setLatitude(dd_latitude);
        lastKnownLocation.setLongitude(dd_longitude);
        // Clearing the name makes onRegeocodeSearched fill it from the nearest POI or from the
        // coordinates.
        lastKnownLocation.setPoiName("");
        // The query uses the untruncated tap position, while the stored location keeps the cut
        // values.
        LatLonPoint lp = new LatLonPoint(latLng.latitude,latLng.longitude);
        GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Logger.i("AAAA", "onRegeocodeSearched");
        // 1000 is AMap's success code; a failed query (no network, for example) has no result and
        // leaves the location as it is.
        if (rCode != 1000) {
            return;
        }
        Logger.i("AAAA", "onRegeocodeSearched : " + result.getRegeocodeAddress().getTowncode());

        // Every caller that starts a query first sets lastKnownLocation, so it is non-null here.
        lastKnownLocation.setProvince(result.getRegeocodeAddress().getProvince());
        lastKnownLocation.setCity(result.getRegeocodeAddress().getCity());
        lastKnownLocation.setDistrict(result.getRegeocodeAddress().getDistrict());
        lastKnownLocation.setStreet(result.getRegeocodeAddress().getTownship());
        lastKnownLocation.setAdCode(result.getRegeocodeAddress().getTowncode());
        if(TextUtils.isEmpty(lastKnownLocation.getPoiName())){
            if (result.getRegeocodeAddress().getPois().size() > 0) {
                // The first POI in the result becomes the name only when no name was set by the
                // fix or the search.
                lastKnownLocation.setPoiName(result.getRegeocodeAddress().getPois().get(0).toString());
            } else {
                String dd_latitude = lastKnownLocation.getLatitude() + "";
                String dd_longitude = lastKnownLocation.getLongitude() + "";
                // Same 9/10-character cut as onMapClick, padded the same way; the text ends with "处".
                lastKnownLocation.setPoiName((dd_latitude + "000000000").substring(0, 9) + "," + (dd_longitude + "0000000000").substring(0, 10) + "处");
            }
        }

        // Redraws the marker and info window, and notifies the activity, with the new address.
        doMarker();
    }

}
