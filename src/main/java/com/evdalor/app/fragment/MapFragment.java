/*
 * Draws station markers on an AMap map and keeps them in step with the camera zoom, the user's
 * role and the device location. initview sets up the map, the location client and the click
 * handlers. It then requests one level for the first draw and, through initMarker5List, caches all
 * five levels in marker1List to marker5List. Managers start at level 1, and onCameraChangeFinish
 * swaps between levels as they zoom. Normal users always see level 5. marker1234 and marker5
 * rebuild markerMap and beanMap, which the popup uses to map a marker back to its bean.
 * setSpecific followed by showing the fragment centers on one station and opens its popup.
 */
package com.evdalor.app.fragment;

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
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.StationDetailActivity;
import com.evdalor.app.activity.frombase.StationSearchActivity;
import com.evdalor.app.bean.common.CustomLocation;
import com.evdalor.app.bean.response.mapbean.MapDataBean;
import com.evdalor.app.bean.response.mapbean.MapDataResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.MapService;
import com.evdalor.app.util.CoodinateCovertor;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.NavigationUtil;
import com.evdalor.app.view.MarkerTextView;
import com.evdalor.app.view.popwin.MarkerPopwin;
import com.evdalor.app.view.popwin.NavSelectPopwin;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 地图
 */
public class MapFragment extends Fragment implements AMap.OnCameraChangeListener,LocationSource,AMapLocationListener {

    /**
     * Request code passed to startActivityForResult when the marker popup opens the station search
     * screen.
     */
    private static final int RQD_POPWIN = 0x0a;

    private View mView;
    private AMap aMap;
    private MapView mapView;
    private View ne,sw;
    private RelativeLayout toMax;
    /**
     * Set by any failed map request. It is read through getIsMapNetError and cleared by
     * setIsMapNetError, or when the fragment is shown again, which also starts a refetch.
     */
    private boolean isNetError = false;

    private UserType userType;// 管理用户 / 普通用户
    /**
     * Becomes true after the first successful fix. The locate button does nothing until then, so
     * lastKnownLocation is non-null whenever that button reads it.
     */
    private boolean hasLocFirstInit = false;
    private AMapLocation lastKnownLocation = null;
    /**
     * Also picks the popup behaviour: the popup receives this level, and only level 5 opens the
     * station detail screen.
     */
    private int currentLevel;// 标点显示级别 1~5

    private RelativeLayout toLocation;
    private TextView progress;

    //高德定位
    private AMapLocationClient locationClient;
    private AMapLocationClientOption clientOption;
    /**
     * Supplied by the map in activate and cleared in deactivate. onLocationChanged ignores fixes
     * while it is null.
     */
    private OnLocationChangedListener mListener;
    private MyLocationStyle myLocationStyle;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView must be assigned before initview runs, because initview looks up the progress view
        // through mView rather than through its view parameter.
        mView = inflater.inflate(R.layout.fragment_map_pager, container, false);
        initview(savedInstanceState,mView);
        return mView;
    }

    // 激活定位
    @Override
    public void activate(OnLocationChangedListener listener) {
        // initview and onHiddenChanged also create the client. When one already exists, this only
        // stores the listener and does not start a second client.
        mListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setOnceLocationLatest(true);
            //设置定位参数
            locationClient.setLocationOption(clientOption);
            //启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The client is stopped, destroyed and nulled, so the next activate or onHiddenChanged
        // builds a fresh one.
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive before the map has activated this source, or after it has deactivated
        // it, are dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                // Stores the client's last known location and does not pass the fix to mListener.
                // The map's location layer is only updated when the locate button pushes this
                // stored value.
                lastKnownLocation = locationClient.getLastKnownLocation();
                hasLocFirstInit = true;
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Logger.e("AMap Location Error = " + errText);
                // Error code 0 means success. Any other code is logged with its text and hides the
                // progress label.
                progress.setVisibility(View.GONE);
            }
        }
    }

    private void initview(Bundle savedInstanceState, View view) {

        ne = view.findViewById(R.id.point_northeast);
        sw = view.findViewById(R.id.point_southwest);
        toMax = (RelativeLayout)view.findViewById(R.id.icon_tomax);
        toLocation = (RelativeLayout)view.findViewById(R.id.icon_location);
        progress = (TextView)mView.findViewById(R.id.custom_progress);

        //判断用户类型
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity(), HuaJieApplition.DB_NAME);
        // The role comes from the permission codes stored in the local database. The presence of
        // the USER_MANAGE code alone makes the user a manager.
        Set<String> rights = dbHelper.permission_query();
        if(rights.contains(PermissionCode.USER_MANAGE.getCode())){
            userType = UserType.MANAGER;
        } else{
            userType = UserType.NORMAL_USER;
        }

        // 初始化地图SDK
        mapView = (MapView) view.findViewById(R.id.map);
        // Forwards the saved state to the MapView before getMap is called on it.
        mapView.onCreate(savedInstanceState);// 必须调用
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        //高德自定义定位
        myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
        //设置定位监听
        aMap.setLocationSource(this);
        // 是否显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 是否可触发定位并显示定位层
        aMap.setMyLocationEnabled(true);
        //启动定位
        if (locationClient == null) {
            // Guarded so that a client already created by activate, when the location source was
            // enabled above, is reused and only restarted.
            locationClient = new AMapLocationClient(getActivity());
            clientOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            clientOption.setOnceLocationLatest(true);
            //设置定位参数
            locationClient.setLocationOption(clientOption);
        }
        //开始定位
        locationClient.startLocation();

        // 设置自定义info窗口
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            // Inflated once, on the first request, and reused for every marker. render rewrites
            // its text with the clicked marker's title each time.
            View infoWindow;

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null here while getInfoWindow returns a view means the whole info
                // window is the custom layout.
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                if (infoWindow == null) {
                    infoWindow = LayoutInflater.from(getActivity()).inflate(
                            R.layout.custom_info_window, null);
                }
                render(marker);
                return infoWindow;
            }

            public void render(Marker marker) {
                TextView infoText = ((TextView) infoWindow.findViewById(R.id.marker_desc));
                infoText.setText(marker.getTitle());
            }
        });

        // 设置Marker点击事件
        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers with an empty title swallow the tap. Returning true in both branches
                // stops the map's default click handling.
                if(TextUtils.isEmpty(marker.getTitle())){
                    return true;
                }

                // Centers the camera on the marker, shows its title window, then opens the popup
                // for the same marker.
                LatLng ll = marker.getOptions().getPosition();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
                marker.showInfoWindow();
                showMarkerPopwin(getActivity(),marker);
                return true;
            }
        };
        aMap.setOnMarkerClickListener(markerClickListener);

        // 设置地图类型
        aMap.setMapType(3);

        // UI设置
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 设置不可旋转
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 设置不可倾斜

        // 设置监听器
        aMap.setOnCameraChangeListener(this);

        // 设置限制区域
        LatLng southwest = new LatLng(3.8, 72);
        // The limit box runs from (3.8, 72) in the southwest to (55, 136) in the northeast, and
        // panning cannot leave it.
        LatLng northeast = new LatLng(55, 136);
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        aMap.setMapStatusLimits(bounds);// 设置限定范围

        // 回到初始化地图级别
        toMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnInit();
            }
        });

        //高德定位至当前位置
        toLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps lastKnownLocation from being read before any successful fix.
                if (!hasLocFirstInit){
                    return;
                }
                double latitude = lastKnownLocation.getLatitude();
                double longitude = lastKnownLocation.getLongitude();
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new
                        LatLng(latitude,longitude)));
                // Pushes the stored fix to the map's location layer, then zooms to 13 on the new
                // center.
                mListener.onLocationChanged(lastKnownLocation);
                aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            }
        });

        // 初始化标点
        doInitNetWork();
        // doInitNetWork draws the first markers, while initMarker5List fills the five level
        // caches. That makes six asynchronous requests, and their order of completion is not
        // fixed.
        initMarker5List();
    }

    private void initMarker5List() {
        // Each list field is passed by reference, so the callback fills the cache for that level.
        doNetWork(marker1List,1);
        doNetWork(marker2List,2);
        doNetWork(marker3List,3);
        doNetWork(marker4List,4);
        doNetWork(marker5List,5);
    }

    /**
     * Public entry that repeats the startup fetch: the first draw plus all five caches.
     */
    public void doNetAgain(){
        doInitNetWork();
        initMarker5List();
    }

    private void doNetWork(final List<MapDataBean> dataList, int level) {
        // Every request uses the same fixed bounds constants from MapService and the credentials
        // held by the application. Only the level changes.
        ViseHttp.RETROFIT().create(MapService.class)
                .mapData(HuaJieApplition.uId,HuaJieApplition.pwd,MapService.MAX_LATITUDE,MapService.MAX_LONGITUDE,MapService.MIN_LATITUDE,MapService.MIN_LONGITUDE,level)
                .compose(ApiTransformer.<MapDataResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<MapDataResponse>(new ACallback<MapDataResponse>() {
                    @Override
                    public void onSuccess(MapDataResponse data) {

                        // A null or empty result returns early and leaves the cached list as it
                        // was, so the markers keep their previous data.
                        if (data.getPowstalist() == null || data.getPowstalist().size() == 0) {
                            return;
                        }
                        // Clearing first means a successful response replaces the cache instead of
                        // adding duplicates to it.
                        dataList.clear();
                        dataList.addAll(data.getPowstalist());
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        isNetError = true;
                    }
                }));
    }

    // 初始化标点
    private void doInitNetWork() {
        // Managers begin at level 1 and normal users are fixed at level 5. returnInit and the zoom
        // handler later change this value.
        if (userType  == UserType.MANAGER){// 管理用户
            currentLevel = 1;
        }else {
            currentLevel = 5;
        }
        ViseHttp.RETROFIT().create(MapService.class)
                .mapData(HuaJieApplition.uId,HuaJieApplition.pwd,MapService.MAX_LATITUDE,MapService.MAX_LONGITUDE,MapService.MIN_LATITUDE,MapService.MIN_LONGITUDE,currentLevel)
                .compose(ApiTransformer.<MapDataResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<MapDataResponse>(new ACallback<MapDataResponse>() {
                    @Override
                    public void onSuccess(MapDataResponse data) {

                        if (data.getPowstalist() == null || data.getPowstalist().size() == 0) {
                            return;
                        }

                        if (userType == UserType.MANAGER) {// 管理用户
                            // Managers draw straight from this response rather than from
                            // marker1List, which may not have arrived yet.
                            marker1234(data.getPowstalist());
                        } else {// 普通用户
                            // isInit tells marker5 to fit the camera around all the returned
                            // stations once.
                            isInit = true;
                            marker5(data.getPowstalist());
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        isNetError = true;
                    }
                }));

    }

    private void returnInit() {
        // Recenters on (33.4, 104.92). Setting currentZoom to 3 makes the next handled zoom of 4
        // or more count as a change, so the markers are redrawn.
        LatLng latLng = new LatLng(33.4, 104.92);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        currentZoom = 3;
        if (userType == UserType.MANAGER) {
            // 3.58 is below the 4.0 cutoff in onCameraChangeFinish, so that handler ignores this
            // zoom, and the level-1 markers are drawn here directly.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(3.58f));
            currentLevel = 1;
            marker1234(marker1List);
        } else {
            // isInit makes marker5 refit the camera around the cached level-5 stations.
            isInit = true;
            marker5(marker5List);
        }
    }

    /**
     * The pending request from setSpecific. It is consumed by marker5 and dropped when the
     * fragment is hidden or stopped.
     */
    private boolean isShowSpecific = false;
    /**
     * Copied from speciBean when the fragment is shown. marker5 compares bean ids against it.
     */
    private long specificId = 0l;
    /**
     * Only records the station. The map is redrawn and centered on it the next time
     * onHiddenChanged reports the fragment as shown.
     */
    public void setSpecific(PowerStationBean bean) {
        isShowSpecific = true;
        speciBean = bean;
    }
    public boolean getIsMapNetError() {
        return isNetError;
    }
    public void setIsMapNetError() {
        this.isNetError = false;
    }
    /**
     * Static, so the count is shared by every instance of this fragment and survives a new
     * instance. It counts show events.
     */
    private static int count = 0;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops any pending specific station, so it is not shown on a later return.
        if (hidden) {// 不在最前端显示 相当于调用了onPause();
            if (isShowSpecific){
                isShowSpecific = false;
            }
        } else {// 在最前端显示 相当于调用了onResume();
            // The flag is reset before the refetch starts, so a new failure during the refetch
            // sets it again.
            if (isNetError) {
                isNetError = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doNetAgain();
                    }
                }).start();
            }

            // On every fifth show (counts 5, 10, 15 and so on) with no specific station pending,
            // all five level caches are refetched.
            count++;
            if (count % 5 == 0 && isShowSpecific == false){
                initMarker5List();
            }else if (isShowSpecific) {
                // The id is narrowed through intValue. The cached level-5 list is redrawn, and
                // marker5 centers on the station and opens its popup.
                specificId = speciBean.getId().intValue();
                marker5(marker5List);
            }
            //定位
            if (locationClient == null) {
                locationClient = new AMapLocationClient(getActivity());
                clientOption = new AMapLocationClientOption();
                //设置定位监听
                locationClient.setLocationListener(this);
                //设置为高精度定位模式
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                clientOption.setOnceLocationLatest(true);
                //设置定位参数
                locationClient.setLocationOption(clientOption);
            }
            //开始定位
            locationClient.startLocation();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Like hiding, stopping drops a pending specific station.
        if (isShowSpecific){
            isShowSpecific = false;
        }
    }

    private void showMarkerPopwin(Context context, Marker marker) {
        // The snippet holds the bean id as a string in both drawing methods, so parsing it finds
        // the matching entry in beanMap.
        MarkerPopwin mp = new MarkerPopwin(context, currentLevel, beanMap.get(Long.valueOf(marker.getSnippet())), new MarkerPopwin.OnMarkerPopwinListener() {

            @Override
            public void onIconClicked(PowerStationBean bean) {
                // The PowerStationBean variant is deliberately a no-op.
                return;
            }

            @Override
            public void onIconClicked(int type, MapDataBean bean) {
                // type < 0 打开电站搜索
                if (type < 0) {
                    Intent intent = new Intent(getActivity(), StationSearchActivity.class);
                    intent.putExtra("from", "popwin");
                    String keyword = bean.getAddress();
                    // Removes commas, pipes and spaces, then drops a leading "中国". For example,
                    // "中国, A市 B路" becomes "A市B路".
                    keyword = keyword.replaceAll("[,| ]", "").trim();
                    if (keyword.startsWith("中国")){
                        keyword = keyword.substring(2);
                    }
                    intent.putExtra("keyword", keyword);
                    startActivityForResult(intent, RQD_POPWIN);
                } else {// 导航
                    // A type of zero or more opens the navigation app chooser for this bean.
                    showNavSelectPopwin(bean);
                }
            }

            @Override
            public void onDismiss() {
                // Closing the popup also hides the title window that the click or marker5 opened
                // on the same marker.
                marker.hideInfoWindow();
            }

            @Override
            public void onPopAreaClicked() {
                MapDataBean markerBean = beanMap.get(Long.valueOf(marker.getSnippet()));
                // Only level-5 markers stand for single stations, so at levels 1 to 4 a tap on the
                // popup area does nothing.
                if (currentLevel != 5) {
                    return;
                }
                Intent intent = new Intent();
                Bundle bdl = new Bundle();
                // The station id is passed to the detail screen as an int under the key
                // "stationId".
                bdl.putInt("stationId",markerBean.getId().intValue());
                intent.putExtras(bdl);
                intent.setClass(getActivity(), StationDetailActivity.class);
                getActivity().startActivity(intent);


            }
        });

        // Both popups are centered on the fragment's root layout.
        mp.showAtLocation((View) mView.findViewById(R.id.map_fragment_layout),
                Gravity.CENTER, 0, 0);
    }

    private void showNavSelectPopwin(final MapDataBean bean) {
        NavSelectPopwin nsp = new NavSelectPopwin(getActivity(), bean.getAddress(),
                new NavSelectPopwin.PopwinClickedListener() {
                    @Override
                    public void selectGaode() {
                        // 高德
                        CustomLocation customLocation = new CustomLocation();
                        // selectGaode passes the bean's coordinates through bd_decrypt, as the
                        // drawing methods do. selectBaidu below hands the raw bean coordinates to
                        // its navigator.
                        LatLng ll = CoodinateCovertor.bd_decrypt(new LatLng(bean.getLat(),
                                bean.getLng()));
                        customLocation.setAddress(bean.getAddress());
                        customLocation.setLat(ll.latitude);
                        customLocation.setLng(ll.longitude);
                        // The coordinates are also passed as a single "lat,lng" string.
                        customLocation.setStringLatLng(ll.latitude + "," + ll.longitude);
                        NavigationUtil.startGaodeNav(getActivity(), customLocation);
                    }

                    @Override
                    public void selectBaidu() {
                        CustomLocation customLocation = new CustomLocation();
                        customLocation.setAddress(bean.getAddress());
                        customLocation.setLat(bean.getLat());
                        customLocation.setLng(bean.getLng());
                        customLocation.setStringLatLng(bean.getLat() + "," + bean.getLng());
                        NavigationUtil.startBaiduNav(getActivity(), customLocation);
                    }
                });

        nsp.showAtLocation((View) mView.findViewById(R.id.map_fragment_layout),
                Gravity.CENTER, 0, 0);

    }

    /**
     * Level caches indexed by name: marker1List holds level 1, and so on. doNetWork fills them,
     * and zoom changes and returnInit draw from them.
     */
    private List<MapDataBean> marker1List = new ArrayList<>();
    private List<MapDataBean> marker2List = new ArrayList<>();
    private List<MapDataBean> marker3List = new ArrayList<>();
    private List<MapDataBean> marker4List = new ArrayList<>();
    private List<MapDataBean> marker5List = new ArrayList<>();
    private boolean isAction = false;// 是否是变动视图
    long startTime = 0;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Bounding extremes of the drawn level-5 stations in raw coordinates. marker5 resets them and
     * doEachMarker widens them. Starting max at 0 and min at 90 or 180 lets the first positive
     * coordinates replace them.
     */
    Float latMax = 0.0f;
    Float latMin = 90f;
    Float lngMax = 0.0f;
    Float lngMin = 180f;

    /**
     * 视图移动完成
     *
     * @param cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Zooms below 4 are ignored, including the 3.58 reset used by returnInit and by an empty
        // marker5.
        if (cameraPosition.zoom < 4.0f) {// 级别太小
            return;
        }

        if (userType == UserType.NORMAL_USER) {// 普通用户 固定显示
            return;
        }

        // Only a zoom change redraws, so panning at the same zoom keeps the current markers. For
        // example, zoom 9.2 fails the 5.6 and 8 checks, passes the 10.7 check, and draws level 3
        // from marker3List.
        if (cameraPosition.zoom != currentZoom) {
            currentZoom = cameraPosition.zoom;
            if (currentZoom < 5.6f) {// 第一个级别
                currentLevel = 1;
                marker1234(marker1List);
            } else if (currentZoom < 8) {
                currentLevel = 2;
                marker1234(marker2List);
            } else if (currentZoom < 10.7f) {
                currentLevel = 3;
                marker1234(marker3List);
            } else if (currentZoom < 12) {
                currentLevel = 4;
                marker1234(marker4List);
            } else {
                currentLevel = 5;
                marker5(marker5List);
            }
        }
    }

    /**
     * Both maps are keyed by station id, rebuilt together on every draw and emptied by
     * removeMarkers. beanMap lets the popup code turn a marker's snippet back into its bean.
     */
    private Map<Long, Marker> markerMap = new HashMap<>();
    private Map<Long, MapDataBean> beanMap = new HashMap<>();
    private Marker specificMarker = null;
    private PowerStationBean speciBean = null;
    private boolean isInit = false;
    /**
     * Last zoom handled by onCameraChangeFinish, or set directly by returnInit and marker5.
     */
    private float currentZoom;

    private void marker5(List<MapDataBean> data) {
        // With no data, the current markers stay and the camera only zooms out to 3.58.
        if (data == null || data.size() == 0) {
            aMap.moveCamera(CameraUpdateFactory.zoomTo(3.58f));
            return;
        }

        removeMarkers();

        MapDataBean specificBean = null;
        if (isShowSpecific) {// 指定演示

            // A pending specific station is centered at zoom 14 before the markers are drawn.
            LatLng ll = CoodinateCovertor.bd_decrypt(new LatLng(speciBean.getLatitude(),
                    speciBean.getLongitude()));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
            currentZoom = 14;
            aMap.moveCamera(CameraUpdateFactory.zoomTo(currentZoom));
        }

        // 重置边界点，由doEachMarker更新
        latMax = 0.0f;
        latMin = 90f;
        lngMax = 0.0f;
        lngMin = 180f;
        for (MapDataBean bean : data) {
            // 添加标记，指定电站最后添加
            if (isShowSpecific && bean.getId() == specificId) {
                specificBean = bean;
            } else {
                doEachMarker(bean);
            }

        }
        if (specificBean != null) {
            specificMarker = doEachMarker(specificBean);
        }

        // Camera fitting applies only to normal users with no specific station pending.
        if (userType == UserType.NORMAL_USER && !isShowSpecific) {
            // First draw after init with more than one station. For example, latitudes 30–40 and
            // longitudes 110–120 give center (35, 115) and wh = ww = 3. Northeast becomes (43,
            // 123), because wh also pads the longitude, and southwest becomes (24, 107). Each
            // corner is passed through bd_decrypt and fitted with 17 px padding.
            if (isInit && data.size() > 1) {
                isInit = false;
                double centerLat = (latMax + latMin) / 2;
                double centerLng = (lngMax + lngMin) / 2;
                double wh = (latMax - latMin) * 0.3;
                double ww = (lngMax - lngMin) * 0.3;
                LatLng ll = CoodinateCovertor.bd_decrypt(new LatLng(centerLat, centerLng));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
                LatLng northeast = CoodinateCovertor.bd_decrypt(
                        new LatLng(latMax + wh, lngMax + wh));
                LatLng southwest = CoodinateCovertor.bd_decrypt(
                        new LatLng(latMin - ww*2, lngMin - ww));
                LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 17));// 边距17
            } else {
                // Otherwise, including when only one station is drawn, the camera centers on the
                // first bean at zoom 12.5.
                LatLng center = CoodinateCovertor.bd_decrypt(new LatLng(data.get(0).getLat(),
                        data.get(0).getLng()));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(12.50f));
            }
        }

        // The flag is cleared here, so later redraws do not reopen the popup. Level 5 is forced so
        // the popup allows detail navigation.
        if (isShowSpecific && specificMarker != null) {
            // 弹出标点信息框
            isShowSpecific = false;
            currentLevel = 5;
            specificMarker.showInfoWindow();
            showMarkerPopwin(getActivity(), specificMarker);
        }

    }

    private Marker doEachMarker(MapDataBean bean) {
        // The extremes use raw bean coordinates, and marker5 converts them only when it builds the
        // camera target.
        if (bean.getLat() > latMax) {
            latMax = bean.getLat();
        }
        if (bean.getLat() < latMin) {
            latMin = bean.getLat();
        }
        if (bean.getLng() > lngMax) {
            lngMax = bean.getLng();
        }
        if (bean.getLng() < lngMin) {
            lngMin = bean.getLng();
        }

        LatLng latLng = new LatLng(bean.getLat(), bean.getLng());// 标记的纬度,经度
        MarkerOptions markerOptions = new MarkerOptions();
        // Only the marker position is converted. beanMap keeps the raw coordinates for navigation
        // and for the bounds.
        markerOptions.position(CoodinateCovertor.bd_decrypt(latLng));
        markerOptions.title(bean.getName())
                .snippet(bean.getId() + "");
        markerOptions.draggable(false);// 设置Marker不可拖动
        // 将Bitmap设置为Marker图标
        TextView textView = new TextView(getActivity());
        switch (bean.getErrCode()) {
            case 1:// 待机
                textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_standby));
                textView.setCompoundDrawables(getResources().getDrawable(
                        R.drawable.station_icon_standby), null, null, null);
                break;
            case 2:// 正常
                textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_normal));
                textView.setCompoundDrawables(getResources().getDrawable(
                        R.drawable.station_icon_normal), null, null, null);
                break;
            case 3:// 故障
                textView.setBackground(getResources().getDrawable(R.drawable.marker_selector_error));
                textView.setCompoundDrawables(getResources().getDrawable(
                        R.drawable.station_icon_error), null, null, null);
                break;
            case 4:// 通信故障
                textView.setBackground(getResources().getDrawable(
                        R.drawable.marker_selector_commerror));
                textView.setCompoundDrawables(getResources().getDrawable(
                        R.drawable.station_icon_commerror), null, null, null);
                break;
            default:// 未知
                textView.setBackground(getResources().getDrawable(
                        R.drawable.marker_selector_unknow));
                textView.setCompoundDrawables(getResources().getDrawable(
                        R.drawable.station_icon_unknow), null, null, null);
                break;
        }
        // Drawables set with setCompoundDrawables draw only with explicit bounds, so the left icon
        // is sized from the dimension resources and then set again.
        Drawable left = textView.getCompoundDrawables()[0];
        left.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_x0),
                getResources().getDimensionPixelSize(R.dimen.dimen_y0));
        textView.setCompoundDrawables(left,
                textView.getCompoundDrawables()[1], textView.getCompoundDrawables()[2],
                textView.getCompoundDrawables()[3]);

        // 将视图绘制为Bitmap
        textView.setDrawingCacheEnabled(true);
        // Unspecified measure specs lay the view out at its natural size. The drawing cache is
        // copied into a new Bitmap before it is destroyed.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());
        textView.destroyDrawingCache();

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        markerOptions.setFlat(true);
        Marker marker = aMap.addMarker(markerOptions);
        markerMap.put(bean.getId(), marker);

        beanMap.put(bean.getId(), bean);

        return marker;
    }

    /**
     * Draws levels 1 to 4 without touching the camera or the bounding extremes. Each marker's
     * title is its address, and its icon comes from MarkerTextView built from the error code and
     * the station count.
     */
    private void marker1234(List<MapDataBean> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        removeMarkers();

        for (MapDataBean bean : data) {
            // 显示标记
            LatLng latLng = new LatLng(bean.getLat(), bean.getLng());// 标记的纬度,经度
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(CoodinateCovertor.bd_decrypt(latLng));
            markerOptions.title(bean.getAddress())
                    .snippet(bean.getId() + "");
            markerOptions.draggable(false);// 设置Marker不可拖动

            View markerView = new MarkerTextView(getActivity(), bean.getErrCode() + "",
                    bean.getStationCount() + "").getTextView();
            // 将视图绘制为Bitmap，设置为Marker图标
            markerView.setDrawingCacheEnabled(true);
            markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(markerView.getDrawingCache());
            markerView.destroyDrawingCache();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            markerOptions.setFlat(true);
            Marker marker = aMap.addMarker(markerOptions);
            markerMap.put(bean.getId(), marker);
            beanMap.put(bean.getId(), bean);
        }
    }

    /**
     * Removes every drawn marker from the map, then empties both maps, which are refilled by the
     * next draw.
     */
    private void removeMarkers() {
        Set<Long> set = markerMap.keySet();
        for (Long key : set) {
            markerMap.get(key).remove();
        }
        markerMap.clear();
        beanMap.clear();
    }

    // 生命周期
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The progress label is hidden on every resume.
        progress.setVisibility(View.GONE);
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

    // 地图用户类型：MANAGER 管理用户；NORMAL_USER 普通用户
    private enum UserType {
        MANAGER(0), NORMAL_USER(1);
        int type;
        UserType(int type){
            this.type = type;
        }
    }
}
