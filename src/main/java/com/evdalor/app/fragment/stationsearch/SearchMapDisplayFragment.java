/*
 * Shows the shared station search results as custom markers on an AMap map and handles marker
 * taps, station detail and navigation popups, and a locate-me button. Each time the fragment is
 * shown, onHiddenChanged clears the old markers and either focuses one station chosen through
 * setBeforeShowSpicific or runs refreshStationMarker, which has doMarkers build the markers and
 * the lat/lng extremes that refreshScreen then uses to frame the camera. Station coordinates pass
 * through CoodinateCovertor.bd_decrypt before they reach the map, while beanMap maps station ids
 * back to beans. The fragment also acts as the map's LocationSource and keeps the last good fix
 * for the locate-me button.
 */
package com.evdalor.app.fragment.stationsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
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
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.activity.frombase.StationSearchActivity;
import com.evdalor.app.bean.common.CustomLocation;
import com.evdalor.app.bean.response.mapbean.MapDataBean;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.util.CoodinateCovertor;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.NavigationUtil;
import com.evdalor.app.view.popwin.MarkerPopwin;
import com.evdalor.app.view.popwin.NavSelectPopwin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMapDisplayFragment extends Fragment implements AMap.OnCameraChangeListener, LocationSource, AMapLocationListener {

    private View mView;
    private AMap aMap;
    private MapView mapView;
    /**
     * Holds the same list object as the static SearchStationFragment.stationList, so changes made
     * there show up here on the next doMarkers call.
     */
    private List<PowerStationBean> mapList = SearchStationFragment.stationList;
    /**
     * Both maps are keyed by station id; each marker's snippet holds that id as text, which is how
     * a tapped marker is matched back to its bean.
     */
    private Map<Integer, Marker> markerMap = new HashMap<>();//<Id,Marker>
    private Map<Integer, PowerStationBean> beanMap = new HashMap<>();//<Id,PowerStationBean>
    /**
     * Set by setBeforeShowSpicific and used once by the next onHiddenChanged(false), which then
     * shows mapList.get(position) alone.
     */
    private boolean isShowSpicific = false;
    private int position = 0;

    private MyLocationStyle myLocationStyle;
    private RelativeLayout toLocation;
    private RelativeLayout toMax;
    private TextView progress;
    private View ne;
    private View sw;
    /**
     * Running bounds of the current station coordinates, filled by doMarkers. The start values are
     * sentinels that the first station overwrites, so with a single station all four equal that
     * station's values.
     */
    Float latMax = 0.0f;
    Float latMin = 90f;
    Float lngMax = 0.0f;
    Float lngMin = 180.0f;
    /**
     * Id of the station focused by showSpicificMarker, or -1 when no station is focused.
     */
    private int specificId = -1;
    private OnLocationChangedListener mListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    /**
     * Becomes true only after a location callback with error code 0; until then lastKnownLocation
     * is null and the locate-me button does nothing.
     */
    private boolean hasLocFirstInit = false;
    private AMapLocation lastKnownLocation = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_mapdisplay, container, false);
        init(savedInstanceState);
        return mView;
    }

    private void init(Bundle savedInstanceState) {

        ne = mView.findViewById(R.id.point_ne);
        sw = mView.findViewById(R.id.point_sw);
        toMax = (RelativeLayout) mView.findViewById(R.id.icon_tomax);
        toLocation = (RelativeLayout) mView.findViewById(R.id.icon_location);
        progress = (TextView) mView.findViewById(R.id.custom_progress);
        mapView = (MapView) mView.findViewById(R.id.map_display);
        // The MapView must get onCreate before getMap is called; the lifecycle overrides below
        // keep forwarding onResume, onPause and onDestroy to it.
        mapView.onCreate(savedInstanceState);

        if (aMap == null) {
            aMap = mapView.getMap();
        }

        myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);//设置自定义定位蓝点图标
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        aMap.setMapType(3);
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            // One info window view is inflated lazily and reused for every marker; render only
            // swaps in the marker title.
            View infoWindow = null;
            @Override
            public View getInfoWindow(Marker marker) {
                if (infoWindow == null) {
                    infoWindow = LayoutInflater.from(getActivity()).inflate(
                            R.layout.custom_info_window, null);
                }
                render(marker);
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            public void render(Marker marker) {
                TextView tvDesc = ((TextView)infoWindow.findViewById(R.id.marker_desc));
                tvDesc.setText(marker.getTitle());
            }
        });

        //限制地图展示区域在中国
        LatLng southwest = new LatLng(3.8, 72);//西南
        LatLng northeast = new LatLng(55, 136);//东北
        LatLngBounds chinaBound = new LatLngBounds(southwest, northeast);
        aMap.setMapStatusLimits(chinaBound);

        //实现地图移动位置中心点在屏幕中心
        LatLng GT = new LatLng(33.40, 104.92);
        // Sets the starting camera centre without zooming; refreshScreen or showSpicificMarker
        // reframe it later.
        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(GT);
        aMap.moveCamera(cameraUpdate);

        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            // marker标记物被点击时回调的方法
            // 返回true，则表示接口已响应事件，否则返回false
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so markers without a title get neither the
                // default info window nor the popup.
                if (TextUtils.isEmpty(marker.getTitle())) {
                    return true;
                }

                // Centres on the tapped marker before opening its info window and the bottom
                // popup, whose onDismiss hides the info window again.
                LatLng pos = marker.getOptions().getPosition();
                CameraUpdate updatePos = CameraUpdateFactory.changeLatLng(pos);
                aMap.moveCamera(updatePos);

                marker.showInfoWindow();
                showMarkerPopwin(getActivity(), marker);
                return true;
            }
        };
        aMap.setOnMarkerClickListener(markerClickListener);

        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止旋转手势
        aMap.getUiSettings().setTiltGesturesEnabled(false);//禁止倾斜手势

        //注册地图放大缩小监听
        aMap.setOnCameraChangeListener(this);

        toMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshScreen();
            }
        });

        toLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手机定位
                if (!hasLocFirstInit) {
                    return;
                }

                // Uses the cached fix rather than asking for a new one, then hands it to the map's
                // location listener so the location layer is drawn there, and zooms in.
                double latitude = lastKnownLocation.getLatitude();
                double longitude = lastKnownLocation.getLongitude();
                LatLng GT2 = new LatLng(latitude,longitude);
                CameraUpdate cameraUpdate2 = CameraUpdateFactory.changeLatLng(GT2);
                aMap.moveCamera(cameraUpdate2);
                mListener.onLocationChanged ( lastKnownLocation );
                aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            }
        });
    }

    /**
     * Must be called before the fragment is shown; the flag is consumed by the next
     * onHiddenChanged(false).
     */
    public void setBeforeShowSpicific(int position) {
        isShowSpicific = true;
        this.position = position;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs each time the fragment becomes visible. Markers are always removed first because
        // both branches call doMarkers, which adds markers without clearing old ones.
        if (!hidden) {
            progress.setVisibility(View.GONE);
            removeMarkers();//每次显示先remove marker
            specificId = -1;
            // The focused path returns early, so it skips the location start and the activity's
            // setLoadingGone call below.
            if (isShowSpicific) {
                isShowSpicific = false;
                showSpicificMarker(position);
                return;
            } else {
                refreshStationMarker();
                // The client may be null if deactivate destroyed it or activate has not run yet;
                // it is built here with the same options activate uses.
                if ( locationClient == null ) {
                    locationClient = new AMapLocationClient(getActivity());
                    clientOption = new AMapLocationClientOption();
                    locationClient.setLocationListener(this);
                    //设置为高精度定位模式
                    clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    clientOption.setOnceLocationLatest(true);
                    locationClient.setLocationOption(clientOption);
                }
                // Requests a fresh fix on every show, even when the client already existed.
                locationClient.startLocation();
            }
        }
        (( StationSearchActivity) getActivity()).setLoadingGone();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void removeMarkers() {
        // Removes each marker from the map before clearing both maps, so beanMap stays in step
        // with markerMap.
        for (Integer i : markerMap.keySet()) {
            //移除地图上已有的marker
            markerMap.get(i).remove();
        }
        markerMap.clear();
        beanMap.clear();
    }

    private void showMarkerPopwin(Context context, Marker marker) {
        // Finds the bean by parsing the marker snippet back to an Integer; a marker whose snippet
        // is not a number would throw here.
        new MarkerPopwin(context, beanMap.get(Integer.valueOf(marker.getSnippet())), new MarkerPopwin.OnMarkerPopwinListener() {
            @Override
            public void onIconClicked(PowerStationBean bean) {
                //显示popwin，选择导航类型
                showNavSelectPopwin(bean);
            }

            @Override
            public void onIconClicked(int driveStatus, MapDataBean mapdata) {
            }

            @Override
            public void onDismiss() {
                marker.hideInfoWindow();//手动关闭infoWindow
            }

            @Override
            public void onPopAreaClicked() {
                // The bean is looked up again at click time and its id is passed to
                // StationDetailActivity under the "stationId" key.
                PowerStationBean bean = beanMap.get(Integer.valueOf(marker.getSnippet()));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("stationId", bean.getId());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), StationDetailActivity.class);
                getActivity().startActivity(intent);
            }
        }).showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showNavSelectPopwin(PowerStationBean bean) {

        new NavSelectPopwin(getActivity(), bean.getDetailAddress(), new NavSelectPopwin.PopwinClickedListener() {
            public void selectGaode() {
                CustomLocation myLocation = new CustomLocation();
                // The two navigation choices send different coordinates: this one passes the bean
                // position through bd_decrypt first, while selectBaidu passes the stored latitude
                // and longitude unchanged.
                LatLng destLatLng = CoodinateCovertor.bd_decrypt(new LatLng(bean.getLatitude(), bean.getLongitude()));
                myLocation.setAddress(bean.getAddress());
                myLocation.setLat(destLatLng.latitude);
                myLocation.setLng(destLatLng.longitude);
                myLocation.setStringLatLng(destLatLng.latitude + "," + destLatLng.longitude);
                NavigationUtil.startGaodeNav(getActivity(), myLocation);
            }

            public void selectBaidu() {
                CustomLocation myLocation = new CustomLocation();
                myLocation.setAddress(bean.getAddress());
                myLocation.setLat(bean.getLatitude());
                myLocation.setLng(bean.getLongitude());
                myLocation.setStringLatLng(bean.getLatitude() + "," + bean.getLongitude());
                NavigationUtil.startBaiduNav(getActivity(), myLocation);
            }
        }).showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * doMarkers must run first because refreshScreen reads the bounds fields it fills in.
     */
    private void refreshStationMarker() {
        doMarkers();//加载标记，并决定地图展示区域
        refreshScreen();
    }

    private void refreshScreen() {

        // Picks the camera framing from the station count. Two or more stations fit a padded box,
        // one station centres at a fixed zoom, and an empty list returns to the start centre, so
        // the sentinel bounds are never used when there are no stations.
        if (mapList.size() > 1) {
            double centreLatitude = (latMax + latMin) / 2.0; // 中心点纬度
            double centreLongitude = (lngMax + lngMin) / 2.0; // 中心点经度
            double lanScale = 0, lngScale = 0;
            // Pads each side by 30% of the span. Example: latitudes 30 to 32 and longitudes 120 to
            // 121 give a centre of 31, 120.5 and padding of 0.6 and 0.3, so the box runs from
            // 29.4, 119.7 to 32.6, 121.3 before bd_decrypt.
            lanScale = (latMax - latMin) * 0.30;
            lngScale = (lngMax - lngMin) * 0.30;
            LatLng baidudecrypt = CoodinateCovertor.bd_decrypt(new LatLng(centreLatitude, centreLongitude));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(baidudecrypt));
            LatLng maxLatLng = CoodinateCovertor.bd_decrypt(new LatLng(latMax + lanScale, lngMax + lngScale));
            LatLng minLatLng = CoodinateCovertor.bd_decrypt(new LatLng(latMin - lanScale, lngMin - lngScale));
            LatLngBounds bounds = new LatLngBounds(minLatLng, maxLatLng);
            // The second argument is the padding in pixels that newLatLngBounds keeps around the
            // box; this move overrides the centre set just before.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 17));
        } else if (mapList.size() == 1) {
            double centreLatitude = mapList.get(0).getLatitude(); // 中心点纬度
            double centreLongitude = mapList.get(0).getLongitude(); // 中心点经度
            LatLng baidudecrypt = CoodinateCovertor.bd_decrypt(new LatLng(centreLatitude, centreLongitude));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(baidudecrypt));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        } else {
            //实现地图移动位置中心点在屏幕中心
            LatLng GT = new LatLng(33.40, 104.92);
            CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(GT);
            aMap.moveCamera(cameraUpdate);
            aMap.moveCamera(CameraUpdateFactory.zoomTo((float) 3.58));
        }
    }
    private void doMarkers() {
        // Resets the bounds sentinels so a new list does not keep extremes from an earlier one.
        latMax = 0.0f;
        latMin = 90f;
        lngMax = 0.0f;
        lngMin = 180.0f;

        // For each station this updates the bounds, builds a marker icon from a styled TextView
        // and records the marker and bean by id; a repeated id replaces the earlier entry in both
        // maps.
        for (int i = 0; i < mapList.size(); i++) {

            PowerStationBean bean = mapList.get(i);
            if (bean.getLatitude() > latMax) {
                latMax = bean.getLatitude();
            }
            if (bean.getLatitude() < latMin) {
                latMin = bean.getLatitude();
            }
            if (bean.getLongitude() > lngMax) {
                lngMax = bean.getLongitude();
            }
            if (bean.getLongitude() < lngMin) {
                lngMin = bean.getLongitude();
            }

            LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(CoodinateCovertor.bd_decrypt(latLng));
            // The title is what the info window shows and what the click listener checks for
            // emptiness; the snippet carries the id as a string.
            markerOption.title( bean.getName()).snippet(bean.getId() + "");
            markerOption.draggable(false);
            //得到自定义View
            TextView textView = new TextView(getActivity());
            // Status 2, 1, 3 and 4 choose the normal, standby, error and commerror drawable sets;
            // any other value uses the unknow set.
            switch (bean.getCurrentStatus()){
                case 2:
                    textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_normal));
                    textView.setCompoundDrawables(getResources().getDrawable(R.drawable.station_icon_normal), null, null, null);
                    break;
                case 1:
                    textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_standby));
                    textView.setCompoundDrawables(getResources().getDrawable(R.drawable.station_icon_standby), null, null, null);
                    break;
                case 3:
                    textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_error));
                    textView.setCompoundDrawables(getResources().getDrawable(R.drawable.station_icon_error), null, null, null);
                    break;
                case 4:
                    textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_commerror));
                    textView.setCompoundDrawables(getResources().getDrawable(R.drawable.station_icon_commerror), null, null, null);
                    break;
                default:
                    textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_unknow));
                    textView.setCompoundDrawables(getResources().getDrawable(R.drawable.station_icon_unknow), null, null, null);
                    break;
            }
            Drawable[] drawables = textView.getCompoundDrawables();
            // setCompoundDrawables draws a drawable only at the bounds it already has, so the left
            // icon gets its size from the dimen resources and is set again.
            drawables[0].setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_x0), getResources().getDimensionPixelSize(R.dimen.dimen_y0));
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            //创建drawing cache
            textView.setDrawingCacheEnabled(true);
            //调用测量尺寸方法
            textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            //组件尺寸
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            //生成marker图标
            Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());
            //销毁drawing cache
            textView.destroyDrawingCache();
            // The view is measured with UNSPECIFIED specs to get its natural size and laid out so
            // the drawing cache can be captured; the cache is copied into a new Bitmap because it
            // is destroyed right after.
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markerOption.setFlat(true);//是否平贴地图

            Marker consMarker = aMap.addMarker(markerOption);
            //将每一个marker存到markerMap中
            markerMap.put(bean.getId(), consMarker);
            beanMap.put(bean.getId(), bean);
        }
    }

    /**
     * 定位到指定电站并显示其marker信息
     * @param position
     */
    public void showSpicificMarker(int position) {
        // position must be a valid index into mapList. The camera moves before doMarkers runs, and
        // markerMap.get(specificId) relies on doMarkers having just created a marker for that id.
        PowerStationBean bean = mapList.get(position);
        specificId = bean.getId();

        LatLng pos = CoodinateCovertor.bd_decrypt(new LatLng(bean.getLatitude(), bean.getLongitude()));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(pos));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        doMarkers();//加载标记
        markerMap.get(specificId).showInfoWindow();
        showMarkerPopwin(getActivity(),markerMap.get(specificId));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // Called by the map once the location layer is enabled. It only builds and starts a client
        // if none exists, and stores the listener that onLocationChanged requires.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setOnceLocationLatest(true);
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and drops the listener; later fixes are ignored until
        // activate runs again, and the next show or activate builds a new client.
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes arriving while no listener is set are dropped. On success the fix is not passed to
        // mListener here; the map sees it only when the locate-me button forwards it.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                // Stores the client's last known location rather than the callback argument and
                // sets hasLocFirstInit, which enables the locate-me button.
                lastKnownLocation = locationClient.getLastKnownLocation();
                hasLocFirstInit = true;
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Logger.e("AMap Location Error = " + errText);
            }
        }
    }
}
