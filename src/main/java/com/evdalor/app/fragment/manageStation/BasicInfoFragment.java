/*
 * Shows and edits one power station's basic data (name, capacity, three type choices, location,
 * prices, price unit and photos) inside ManageStationActivity. On creation it binds the views,
 * reads the station id from the host, sends two requests (details and pictures) and fills the
 * views from the replies, keeping the loaded text values as baseline strings. The choice rows open
 * a popup built from fixed label arrays, the location row hands the current address to the host,
 * and the add-picture row asks for storage read permission before opening an image selector.
 * Results come back through refreshAddBack, selectPicBack and refreshPics, which, like popup
 * choices, clear the static isSaved flag; text edits are found instead by checkIsEditSaved
 * comparing the fields with the baselines.
 */
package com.evdalor.app.fragment.manageStation;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.AddressPointSelectActivity;
import com.evdalor.app.activity.frombase.ManageStationActivity;
import com.evdalor.app.activity.frombase.ManageStationPicPreview;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;
import com.evdalor.app.bean.response.powerstation.SingleStationData;
import com.evdalor.app.bean.response.powerstation.SingleStationInfoResponse;
import com.evdalor.app.bean.response.powerstation.SingleStationPicResponse;
import com.evdalor.app.fragment.BaseFragment;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.util.CoodinateCovertor;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.imageselector.GlideLoader;
import com.evdalor.app.view.popwin.EquipInfoPopwin;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.jia.jspermission.utils.JsPermissionUtils;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the rows, the callback JsPermission reports to, and the text
 * watcher added to all five edit fields.
 */
public class BasicInfoFragment extends BaseFragment implements View.OnClickListener, JsPermissionListener, TextWatcher {
    private EditText etStationName;
    private EditText etInstallCap;
    private EditText etDetailAdd;
    private EditText etOnlinePrice;
    private EditText etSubsidyPrice;
    private TextView tvStationType;
    private TextView tvInstallType;
    private TextView tvNetType;
    private TextView tvLatLong;
    private TextView tvArea;
    private TextView tvPriceUnit;
    private LinearLayout typeLayout;
    private LinearLayout insTypeLayout;
    private LinearLayout netTypeLayout;
    private LinearLayout latLngLayout;
    private LinearLayout priceUnitLayout;
    private RecyclerView mRecyclerView;
    private RelativeLayout addPicLayout;
    private PicReviewAdapter mPicReviewAdapter;
    /**
     * This same list instance is handed to the adapter by setPathList, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<String> picList = new ArrayList<>();

    /**
     * In each label array, position i pairs with id i + 1, the value kept in stationType, insType,
     * netType or priceUnitId; for example stationType 3 shows typeArr[2].
     */
    private String[] typeArr = {"户用", "扶贫", "工商业", "地面"};
    private String[] instypeArr = {"平铺", "固定倾角"};
    private String[] nettypeArr = {"自发自用,余电上网", "全额上网"};
    private String[] priceUnitArr = {"￥", "$"};

    /**
     * These hold 1-based ids from the details reply or a popup choice; they stay 0 until one of
     * those sets them.
     */
    private int stationType;
    private int insType;
    private int netType;

    private SingleStationData.Address mAddress;
    /**
     * Once the details reply arrives, these hold coordinates already passed through
     * CoodinateCovertor.bd_decrypt, and refreshAddBack later overwrites them.
     */
    private double latitude;
    private double longitude;
    /**
     * Comes from the station data, or from the location's ad code parsed as a number in
     * refreshAddBack.
     */
    private long areaId;
    private int stationId;
    private double priceOnline;
    private double priceSubsidy;
    /**
     * Stored as the server sends it; the field shows it divided by 1000.
     */
    private int installCap;
    /**
     * 1 stands for "￥" and 2 for "$", matching priceUnitArr positions plus one.
     */
    private int priceUnitId;
    private String stationName;
    private String priceUnit;
    private SingleStationData stationData;
    /**
     * Baseline texts for checkIsEditSaved; each is null until the details reply or a setter fills
     * it.
     */
    private String initStationName;
    private String initInstallCap;
    private String initDetailAdd;
    private String initPriceOnline;
    private String initPriceSubsidy;
    /**
     * Static, so one flag is shared by every instance of this fragment and outlives any single
     * instance; only setSaved ever sets it back to true.
     */
    private static boolean isSaved=true;
    /**
     * Options of the most recently opened popup; each showPopwin2 call replaces the list.
     */
    private List<QueryEquipInfoResponse.Info> list2=null;

    public boolean isSaved() {
        return isSaved;
    }

    /**
     * Writes the static flag, so the value is seen by every instance of this class.
     */
    public void setSaved(boolean saved) {
        Logger.i("AAAA",saved+"-set");
        isSaved = saved;
    }

    /**
     * This setter and the two coordinate setters below store the value only; the location and area
     * labels are not redrawn.
     */
    public void setAddress(SingleStationData.Address address) {
        mAddress = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_basic_info, null);
        //查找各个组件
        initView();
        // Must follow initView: the requests need stationId, and their replies write into views
        // and the adapter that initView creates.
        initData();
        // The watchers are added after the requests are sent, but the replies arrive later, so
        // their setText calls still reach afterTextChanged, which only logs.
        initEvent();
    }

    private void initView() {
        etStationName = (EditText) rootView.findViewById(R.id.station_name);
        etInstallCap = (EditText) rootView.findViewById(R.id.install_cap);
        typeLayout = (LinearLayout) rootView.findViewById(R.id.type_layout);
        insTypeLayout = (LinearLayout) rootView.findViewById(R.id.instype_layout);
        netTypeLayout = (LinearLayout) rootView.findViewById(R.id.nettype_layout);
        tvStationType = (TextView) rootView.findViewById(R.id.station_type);
        tvInstallType = (TextView) rootView.findViewById(R.id.install_type);
        tvNetType = (TextView) rootView.findViewById(R.id.network_type);
        latLngLayout = (LinearLayout) rootView.findViewById(R.id.latlng_layout);
        tvLatLong = (TextView) rootView.findViewById(R.id.lat_long);
        tvArea = (TextView) rootView.findViewById(R.id.locate_area);
        etDetailAdd = (EditText) rootView.findViewById(R.id.detail_address);
        etOnlinePrice = (EditText) rootView.findViewById(R.id.online_price);
        etSubsidyPrice = (EditText) rootView.findViewById(R.id.subsidy_price);
        tvPriceUnit = (TextView) rootView.findViewById(R.id.price_unit);
        priceUnitLayout = (LinearLayout) rootView.findViewById(R.id.price_unit_layout);
        addPicLayout = (RelativeLayout) rootView.findViewById(R.id.add_pic);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The cast assumes the host is ManageStationActivity; any other host throws
        // ClassCastException here.
        stationId = ((ManageStationActivity) getActivity()).getStationId();
        mPicReviewAdapter = new PicReviewAdapter(getActivity(), stationId,new PicReviewAdapter.OnPicClickListener() {
            @Override
            public void onClick(List<String> src, int currentSize, int currentPosition) {
                Intent intent = new Intent(getActivity(), ManageStationPicPreview.class);
                // The picture list travels as a JSON string, together with the size count and
                // tapped position.
                intent.putExtra("json", HuaJieApplition.mGson.toJson(src));
                intent.putExtra("currentSize", currentSize);
                intent.putExtra("currentPosition", currentPosition);
                intent.putExtra("stationId", stationId);
                // Started from the activity, so the 808 result is delivered to the activity's
                // onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent,808);
                // The transition override takes effect only when called right after starting the
                // activity.
                getActivity().overridePendingTransition(R.anim.pop_enter_anim, 0);
            }
        });
        mRecyclerView.setAdapter(mPicReviewAdapter);

        //绑定点击事件
        typeLayout.setOnClickListener(this);
        insTypeLayout.setOnClickListener(this);
        netTypeLayout.setOnClickListener(this);
        latLngLayout.setOnClickListener(this);
        priceUnitLayout.setOnClickListener(this);
        addPicLayout.setOnClickListener(this);

    }

    /**
     * Updates the loaded station data when present, and in every case passes the owner id on to
     * the host activity.
     */
    public void changeOwnerInfo(String ownerId) {
        if (stationData != null) {
            stationData.setOwner_user(ownerId);
        }
        ((ManageStationActivity) getActivity()).setOwnerUserId(ownerId);
    }

    /**
     * These setters replace the baselines that checkIsEditSaved compares against, so after a call
     * the current text counts as unchanged.
     */
    public void setInitStationName(String initStationName) {
        this.initStationName = initStationName;
    }

    public void setInitInstallCap(String initInstallCap) {
        this.initInstallCap = initInstallCap;
    }

    public void setInitDetailAdd(String initDetailAdd) {
        this.initDetailAdd = initDetailAdd;
    }

    public void setInitPriceOnline(String initPriceOnline) {
        this.initPriceOnline = initPriceOnline;
    }

    public void setInitPriceSubsidy(String initPriceSubsidy) {
        this.initPriceSubsidy = initPriceSubsidy;
    }

    /**
     * Compares each trimmed field text with its baseline and returns false at the first
     * difference. A baseline still null makes equals return false, so before the details reply the
     * method reports unsaved edits. Text edits never touch isSaved; this method is the only check
     * for them.
     */
    public boolean checkIsEditSaved() {
        if (!etStationName.getText().toString().trim().equals(initStationName)) {
            return false;
        }
        if (!etInstallCap.getText().toString().trim().equals(initInstallCap)) {

            return false;
        }
        if (!etDetailAdd.getText().toString().trim().equals(initDetailAdd)) {

            return false;
        }
        if (!etOnlinePrice.getText().toString().trim().equals(initPriceOnline)) {

            return false;
        }
        if (!etSubsidyPrice.getText().toString().trim().equals(initPriceSubsidy)) {

            return false;
        }
        return true;
    }

    private void initData() {
        // Requests the station details with the stored user credentials; the reply fills the
        // fields, the views and the baselines together.
        ViseHttp.RETROFIT().create(StationService.class)
                .getSingleStationInfo(HuaJieApplition.uId, HuaJieApplition.pwd, stationId + "")
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<SingleStationInfoResponse>() {
                    @Override
                    public void onSuccess(SingleStationInfoResponse data) {
                        if (data != null) {
                            // Only head code 0 is used; a null reply or any other code leaves
                            // every field and view as it was.
                            if (data.getHead().getCode() == 0) {
                                stationName = data.getStationName();
                                stationType = data.getStationType();
                                insType = data.getInstallation();
                                netType = data.getGridType();
                                // The station record arrives as a JSON string inside the reply and
                                // is parsed with the shared Gson instance.
                                stationData = HuaJieApplition.mGson.fromJson(data.getData(), SingleStationData.class);
                                Logger.i("AAAA","stationData.toString()");
                                Logger.i("AAAA",stationData.toString());
                                installCap = stationData.getInstalled_capacity();
                                mAddress = stationData.getAddress();
                                double latitude_temp = stationData.getLatitude();
                                double longitude_temp = stationData.getLongitude();
                                // The stored coordinates are converted by bd_decrypt before use,
                                // so latitude and longitude keep the converted pair and not the
                                // raw values.
                                LatLng mLatLng = new LatLng(latitude_temp, longitude_temp);
                                //坐标解密
                                mLatLng = CoodinateCovertor.bd_decrypt(mLatLng);
                                latitude = mLatLng.latitude;
                                longitude = mLatLng.longitude;
                                areaId = stationData.getAreaid();
                                priceOnline = stationData.getPrice_online();
                                priceSubsidy = stationData.getPrice_subsidy();
                                priceUnit = stationData.getPrice().getUnit();
                                // A missing unit falls back to "￥", so priceUnitId becomes 1; only
                                // an exact "$" gives 2.
                                if (priceUnit==null){
                                    priceUnit="￥";
                                }
                                priceUnitId = "$".equals(priceUnit)?2:1;
                                String userId=stationData.getOwner_user();
                                // The screen may have been left before this reply arrived.
                                if (getActivity() != null) {
                                    ((ManageStationActivity) getActivity()).setOwnerUserId(userId);
                                }

                                etStationName.setText(stationName);
                                initStationName = stationName;
                                // Capacity is shown divided by 1000 as a double, e.g. 5500 gives
                                // "5.5" and 5000 gives "5.0"; the baseline is built the same way
                                // so the two match.
                                etInstallCap.setText((installCap / 1000.0) + "");
                                initInstallCap = (installCap / 1000.0) + "";
                                // Each id picks its label at id - 1, so the server ids are
                                // expected in 1..array length.
                                tvStationType.setText(typeArr[stationType - 1]);
                                tvInstallType.setText(instypeArr[insType - 1]);
                                tvNetType.setText(nettypeArr[netType - 1]);
                                // Shown as longitude first, then latitude, separated by a comma.
                                tvLatLong.setText(longitude + "," + latitude);
                                // The area line joins the address parts with no separator; string
                                // concatenation would print a null part as "null".
                                tvArea.setText(mAddress.getCountry() + mAddress.getProvince() + mAddress.getCity() + mAddress.getCounty() + mAddress.getTown());
                                etDetailAdd.setText(mAddress.getRemark());
                                initDetailAdd = mAddress.getRemark();
                                etOnlinePrice.setText(priceOnline + "");
                                initPriceOnline = priceOnline + "";
                                etSubsidyPrice.setText(priceSubsidy + "");
                                initPriceSubsidy = priceSubsidy + "";
                                tvPriceUnit.setText(priceUnit + "");
                            }

                        }
                    }

                    // A failed request does nothing, so the fields keep their default values.
                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }));


        // Runs independently of the details request, so the two replies may arrive in either
        // order.
        ViseHttp.RETROFIT().create(StationService.class)
                .getSingleStationPic(HuaJieApplition.uId, HuaJieApplition.pwd, stationId + "")
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<SingleStationPicResponse>() {
                    @Override
                    public void onSuccess(SingleStationPicResponse data) {
                        if (data.getHead().getCode() == 0) {
                            Logger.i("AAAA","SingleStationPicResponse");
                            if (data.getPictures() != null) {
                                // The list is cleared before the refill, so the server's pictures
                                // replace whatever it held instead of adding to it.
                                picList.clear();
                                picList.addAll(data.getPictures());
                                mPicReviewAdapter.setPathList(picList);
                                // currentSize is set to the count of pictures from the server.
                                mPicReviewAdapter.setCurrentSize(picList.size());
                            }
                        }

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }));


    }

    private void initEvent() {
        //添加监听
        etStationName.addTextChangedListener(this);
        etInstallCap.addTextChangedListener(this);
        etDetailAdd.addTextChangedListener(this);
        etOnlinePrice.addTextChangedListener(this);
        etSubsidyPrice.addTextChangedListener(this);
    }

    /**
     * isSaved is cleared only when the picture count changes; e.g. going from 3 to 2 clears it,
     * while swapping one picture for another at the same count does not. The list is then replaced
     * in place.
     */
    public void refreshPics(List<String> pathList, int currentSize) {
        // pathList must not be null.
        if (picList.size()!=pathList.size()){
            isSaved=false;
        }
        picList.clear();
        picList.addAll(pathList);
        mPicReviewAdapter.setPathList(picList);
        mPicReviewAdapter.setCurrentSize(currentSize);
    }

    /**
     * The four choice rows share showPopwin2 with a type key; the location row defers to the host
     * activity, and the picture row starts the permission flow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_layout:
                //进行类型选择
                showPopwin2("type");
                break;
            case R.id.instype_layout:
                //进行安装类型选择
                showPopwin2("instype");
                break;
            case R.id.nettype_layout:
                //进行联网类型选择
                showPopwin2("nettype");
                break;
            case R.id.price_unit_layout:
                //进行价格单位选择
                showPopwin2("priceUnit");
                break;
            case R.id.latlng_layout:
                //标注电站位置
                ((ManageStationActivity) getActivity()).refreshAdd(mAddress, latitude, longitude);
                break;
            case R.id.add_pic:
                //添加图片
                requireCameraPermission();
                break;
        }
    }

    /**
     * Rebuilds the address from the last known location kept by AddressPointSelectActivity,
     * replaces the stored coordinates, and marks the form unsaved.
     */
    public void refreshAddBack() {
        //刷新标注的地址和位置
        AMapLocation aMapLocation = AddressPointSelectActivity.getLastKnownLocation();
        SingleStationData.Address address = new SingleStationData.Address();
        address.setCountry(aMapLocation.getCountry());
        address.setProvince(aMapLocation.getProvince());
        address.setCity(aMapLocation.getCity());
        // District maps to county, street to town, and the POI name becomes the remark shown as
        // the detail address.
        address.setCounty(aMapLocation.getDistrict());
        address.setTown(aMapLocation.getStreet());
        address.setRemark(aMapLocation.getPoiName());
        mAddress = address;
        // These coordinates are stored as the location gives them, with no CoodinateCovertor call
        // as in initData.
        latitude = aMapLocation.getLatitude();
        longitude = aMapLocation.getLongitude();
        // An empty code (the point was not looked up again) keeps the station's area id.
        if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
            // The ad code is parsed as a decimal number into areaId.
            areaId = Long.valueOf(aMapLocation.getAdCode());
        }
        tvLatLong.setText(longitude + "," + latitude);
        tvArea.setText(mAddress.getCountry() + mAddress.getProvince() + mAddress.getCity() + mAddress.getCounty() + mAddress.getTown());
        Logger.i("AAAA","false-1");
        isSaved=false;
        // Writing the POI name into the detail field also makes checkIsEditSaved report a change
        // unless it equals the baseline.
        etDetailAdd.setText(mAddress.getRemark());
    }

    /**
     * Appends the chosen paths to the list; an empty selection leaves isSaved as it was, and
     * currentSize is not changed here.
     */
    public void selectPicBack(List<String> paths) {
        if (paths.size()>0){
            isSaved=false;
        }
        picList.addAll(paths);
        mPicReviewAdapter.setPathList(picList);
    }

    /**
     * Builds popup options with ids "1" to n from the label array for the given key, marks the
     * current id as checked, and writes the confirmed choice back.
     */
    private void showPopwin2(String type) {
        list2 = new ArrayList<>();
        String checkedId="";
        switch (type) {
            case "type":
                //电站类型
                for (int i = 0; i < typeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i + 1));
                    info.setName(typeArr[i]);
                    list2.add(info);
                }
                // The checked id is the current value as text, e.g. stationType 2 gives "2"; 0
                // before the details reply matches no option.
                checkedId=stationType+"";
                break;
            case "instype":
                //安装类型
                for (int i = 0; i < instypeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i + 1));
                    info.setName(instypeArr[i]);
                    list2.add(info);
                }
                checkedId=insType+"";
                break;
            case "nettype":
                //联网类型
                for (int i = 0; i < nettypeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i + 1));
                    info.setName(nettypeArr[i]);
                    list2.add(info);
                }
                checkedId=netType+"";
                break;
            case "priceUnit":
                //价格单位
                for (int i = 0; i < priceUnitArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i + 1));
                    info.setName(priceUnitArr[i]);
                    list2.add(info);
                }
                checkedId=priceUnitId+"";
                break;
        }
        // The type key is captured by the listener so confirm knows which field and label to
        // update.
        EquipInfoPopwin popwin = new EquipInfoPopwin(getActivity(), list2, checkedId, new EquipInfoPopwin.PopwinClickedListener() {
            @Override
            public void confirm(String id, String showMsg) {
                Logger.i("AAAA","false-3");
                // Cleared on every confirm, even when the chosen option equals the current one.
                isSaved=false;
                if (type.equals("type")) {
                    //设定电站类型
                    stationType = Integer.valueOf(id);
                    tvStationType.setText(showMsg);
                } else if (type.equals("instype")) {
                    insType = Integer.valueOf(id);
                    tvInstallType.setText(showMsg);
                } else if (type.equals("nettype")) {
                    netType = Integer.valueOf(id);
                    tvNetType.setText(showMsg);
                } else if (type.equals("priceUnit")) {
                    priceUnitId = Integer.valueOf(id);
                    tvPriceUnit.setText(showMsg);
                }

            }
        },type);
        // Shown centred over the fragment's basic_info_layout.
        popwin.showAtLocation((View) rootView.findViewById(R.id.basic_info_layout), Gravity.CENTER, 0, 0);

    }

    /**
     * 申请读取存储权限，已授权时直接打开图片选择器
     */
    private void requireCameraPermission() {
        // When the check says a runtime request is needed, asks for READ_EXTERNAL_STORAGE with
        // request code 20 and waits for onPermit or onCancel; otherwise it opens the selector at
        // once.
        if (JsPermissionUtils.needRequestPermission()) {
            JsPermission.with(this)
                    .requestCode(20)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callBack(this)
                    .send();
        } else {
            // Same config as in onPermit: up to 3 pictures per selection, with camera shots saved
            // under the given path.
            ImageConfig imageConfig
                    = new ImageConfig.Builder(
                    // GlideLoader 可用自己用的缓存库
                    new GlideLoader())
                    // 多选图片的最大数量
                    .mutiSelectMaxSize(3)
                    // 拍照后存放的图片路径
                    .filePath("/ImageSelector/Pictures")
                    .build();

            // Opened from the activity, so the selected paths are returned to the activity.
            ImageSelector.open(getActivity(), imageConfig);   // 开启图片选择器
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to JsPermission, which then calls onPermit or onCancel on this
        // fragment, registered as its callback in requireCameraPermission.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permissions) {
        // Opens the same selector as the no-request branch of requireCameraPermission once the
        // permission is granted.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                // GlideLoader 可用自己用的缓存库
                new GlideLoader())
                // 多选图片的最大数量
                .mutiSelectMaxSize(3)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                .build();

        ImageSelector.open(getActivity(), imageConfig);   // 开启图片选择器
    }

    /**
     * The getters return the live edit views and current values, so callers read the text and
     * choices as they stand at call time.
     */
    public EditText getEtStationName() {
        return etStationName;
    }

    public EditText getEtInstallCap() {
        return etInstallCap;
    }

    public int getStationType() {
        return stationType;
    }

    public int getInsType() {
        return insType;
    }

    public int getNetType() {
        return netType;
    }

    public SingleStationData getStationData() {
        return stationData;
    }

    public SingleStationData.Address getAddress() {
        return mAddress;
    }

    public EditText getEtDetailAdd() {
        return etDetailAdd;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getAreaId() {
        return areaId;
    }

    public EditText getEtOnlinePrice() {
        return etOnlinePrice;
    }

    public EditText getEtSubsidyPrice() {
        return etSubsidyPrice;
    }

    public int getPriceUnitId() {
        return priceUnitId;
    }

    /**
     * Returns the same list the adapter shows, not a copy.
     */
    public List<String> getPicList() {
        return picList;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only logs the new text; isSaved is not changed by typing.
        Logger.i("AAAA",s.toString()+"-false-4");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onCancel(int requestCode, String... permissions) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
