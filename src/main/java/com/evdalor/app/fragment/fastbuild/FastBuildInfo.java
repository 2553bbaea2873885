/*
 * Drives a station-creation form: it holds the field views, the chosen ids for station type,
 * install type, grid-connection type, brand and model, and the list of picked photo paths. Clicks
 * on the three fixed-choice rows build their option lists locally, while brand and model options
 * are fetched from the server, with the model list filtered by the chosen brand. The hosting
 * FastBuildStationActivity handles scanning and the map page, then pushes results back through
 * setQcode, setLocationText, selectPicBack and refreshPics. It reads the entered values through
 * the public getters.
 */
package com.evdalor.app.fragment.fastbuild;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.FastBuildStationActivity;
import com.evdalor.app.activity.frombase.ManageStationPicPreview;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;
import com.evdalor.app.fragment.BaseFragment;
import com.evdalor.app.fragment.manageStation.PicReviewAdapter;
import com.evdalor.app.netapi.EventService;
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
 * The host must be a FastBuildStationActivity, because several click paths cast getActivity() to
 * it. Permission results come back to this fragment through the JsPermissionListener callbacks.
 */
public class FastBuildInfo extends BaseFragment implements View.OnClickListener, JsPermissionListener {

    private LinearLayout type_layout, instype_layout, nettype_layout, brand_layout, model_layout, latLngLayout;
    private RelativeLayout addPicLayout;
    private TextView stationType, insType, netType, brand, model, tvLatLong, tvArea;
    private EditText stationName, dtuNumber, commId, insCap, etDetailAdd;
    private RecyclerView mRecyclerView;
    private ProgressDialog progressDialog;
    private ImageView qcode;

    /**
     * Each id stays null until the user confirms a choice in a popup, and isInfoEdit treats any
     * non-null id as an edit.
     */
    private String brandId = null;
    private String modelId = null;
    private String typeId = null;
    private String instypeId = null;
    private String nettypeId = null;
    private PicReviewAdapter mPicReviewAdapter;
    /**
     * Holds every photo path for the form; the adapter receives this same list instance, so it
     * must be changed only through the methods that re-set it on the adapter.
     */
    private List<String> picList = new ArrayList<>();
    /**
     * Stays -1 here and is passed to the adapter and to the preview screen unchanged.
     */
    private int stationId = -1;

    /**
     * Position i in each of these arrays becomes option id i + 1 in showPopwin2, so reordering
     * them changes the ids the form reports.
     */
    private String[] typeArr = {"户用", "扶贫", "工商业", "地面"};
    private String[] instypeArr = {"平铺", "固定倾角"};
    private String[] nettypeArr = {"自发自用,余电上网", "全额上网"};

    /**
     * Returns true as soon as any one of these has a value: station name, DTU number or capacity
     * text, any chosen id, or at least one photo. Views must already be created, since the
     * EditText getters are dereferenced directly.
     */
    public boolean isInfoEdit() {
        if (!TextUtils.isEmpty(getStationName().getText().toString())) {
            Logger.i("AAAA", "true-1");
            return true;
        } else if (!TextUtils.isEmpty(getDtuNumber().getText().toString())) {
            Logger.i("AAAA", "true-2");
            return true;
        } else if (!TextUtils.isEmpty(getInsCap().getText().toString())) {
            Logger.i("AAAA", "true-3");
            return true;
        } else if (brandId != null || modelId != null || typeId != null || instypeId != null || nettypeId != null) {
            Logger.i("AAAA", "true-4");
            return true;
        } else if (picList.size() > 0) {
            Logger.i("AAAA", "true-5");
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the live list, not a copy, so changes by the caller also affect what the adapter
     * shows.
     */
    public List<String> getPicList() {
        return picList;
    }

    public EditText getStationName() {
        return stationName;
    }

    public EditText getDtuNumber() {
        return dtuNumber;
    }

    public EditText getInsCap() {
        return insCap;
    }


    public String getTypeId() {
        return typeId;
    }

    public String getInstypeId() {
        return instypeId;
    }

    public String getNettypeId() {
        return nettypeId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getModelId() {
        return modelId;
    }

    public EditText getCommId() {
        return commId;
    }

    /**
     * Fills the location fields from an AMap fix; for example latitude 30.5 and longitude 114.3
     * display as "30.5,114.3".
     */
    public void setLocationText(AMapLocation location) {
        double longitude = location.getLongitude();  //经度
        double latitude = location.getLatitude();    //纬度
        String area = location.getProvince() + location.getCity() + location.getDistrict();
        String street = location.getStreet();
        String poiName = location.getPoiName();
        tvLatLong.setText(latitude + "," + longitude);
        // Province, city, district and street are joined with no separator, and the POI name goes
        // into the editable detail address.
        tvArea.setText(area + street);
        etDetailAdd.setText(poiName);
    }

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        // Inflates the form, binds every view, sets up the horizontal photo strip and then wires
        // the click listeners.
        rootView = inflater.inflate(R.layout.fragment_build_info, null);
        stationName = (EditText) rootView.findViewById(R.id.station_name);
        dtuNumber = (EditText) rootView.findViewById(R.id.dtu_number);
        qcode = (ImageView) rootView.findViewById(R.id.qcode);
        insCap = (EditText) rootView.findViewById(R.id.install_cap);
        type_layout = (LinearLayout) rootView.findViewById(R.id.type_layout);
        stationType = (TextView) rootView.findViewById(R.id.station_type);
        instype_layout = (LinearLayout) rootView.findViewById(R.id.instype_layout);
        insType = (TextView) rootView.findViewById(R.id.install_type);
        nettype_layout = (LinearLayout) rootView.findViewById(R.id.nettype_layout);
        netType = (TextView) rootView.findViewById(R.id.network_type);
        brand_layout = (LinearLayout) rootView.findViewById(R.id.brand_layout);
        brand = (TextView) rootView.findViewById(R.id.brand);
        model_layout = (LinearLayout) rootView.findViewById(R.id.model_layout);
        model = (TextView) rootView.findViewById(R.id.model);
        commId = (EditText) rootView.findViewById(R.id.comm_id);
        latLngLayout = (LinearLayout) rootView.findViewById(R.id.latlng_layout);
        tvLatLong = (TextView) rootView.findViewById(R.id.lat_long);
        tvArea = (TextView) rootView.findViewById(R.id.locate_area);
        etDetailAdd = (EditText) rootView.findViewById(R.id.detail_address);
        addPicLayout = (RelativeLayout) rootView.findViewById(R.id.add_pic);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Tapping a thumbnail opens the preview screen with the whole path list serialized to JSON
        // through the shared Gson, plus the count and the tapped index.
        mPicReviewAdapter = new PicReviewAdapter(getActivity(), stationId, new PicReviewAdapter.OnPicClickListener() {
            @Override
            public void onClick(List<String> pathList, int currentSize, int currentPosition) {
                Intent intent = new Intent(getActivity(), ManageStationPicPreview.class);
                intent.putExtra("json", HuaJieApplition.mGson.toJson(pathList));
                intent.putExtra("currentSize", currentSize);
                intent.putExtra("currentPosition", currentPosition);
                intent.putExtra("stationId", stationId);
                Logger.i("AAAA", "" + HuaJieApplition.mGson.toJson(pathList));
                Logger.i("AAAA", "" + currentSize);
                Logger.i("AAAA", "" + currentPosition);
                // Started from the activity, not the fragment, so the result goes to the
                // activity's onActivityResult under request code 808.
                getActivity().startActivityForResult(intent, 808);
                getActivity().overridePendingTransition(R.anim.pop_enter_anim, 0);
            }
        });
        mRecyclerView.setAdapter(mPicReviewAdapter);
        // Resets the photos each time the view is built, so the adapter starts empty with a
        // current size of 0.
        picList.clear();
        mPicReviewAdapter.setPathList(picList);
        mPicReviewAdapter.setCurrentSize(picList.size());
        initEvent();
    }

    /**
     * One listener, this fragment, handles every clickable row; onClick tells them apart by view
     * id.
     */
    private void initEvent() {
        qcode.setOnClickListener(this);
        type_layout.setOnClickListener(this);
        instype_layout.setOnClickListener(this);
        nettype_layout.setOnClickListener(this);
        brand_layout.setOnClickListener(this);
        model_layout.setOnClickListener(this);
        addPicLayout.setOnClickListener(this);
        latLngLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Scan, add-photo and map clicks skip the waiting dialog; every other row shows it before
        // opening its popup.
        if (view.getId() == R.id.qcode) {
            ((FastBuildStationActivity)getActivity()).openScan();
        } else if (view.getId() == R.id.add_pic) {
            openCameraAndImageSelector();
        } else if (view.getId() == R.id.latlng_layout) {
            ((FastBuildStationActivity) getActivity()).goToMapPage();
        } else {
            // The dialog is created lazily, and each popup path dismisses it and sets it to null,
            // so the next click builds a new one.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.waiting));
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.show();
            switch (view.getId()) {
                case R.id.type_layout:
                    showPopwin2("type");
                    break;
                case R.id.instype_layout:
                    showPopwin2("instype");
                    break;
                case R.id.nettype_layout:
                    showPopwin2("nettype");
                    break;
                case R.id.brand_layout:
                    showPopwin1("brand");
                    break;
                case R.id.model_layout:
                    showPopwin1("model");
                    break;
            }
        }
    }

    /**
     * Keeps the last locally built option list shown by showPopwin2.
     */
    private List<QueryEquipInfoResponse.Info> list2 = null;

    /**
     * Builds the options for a fixed-choice row and opens a centered popup with the current choice
     * preselected; the confirm callback stores the id and shows the label in that row.
     */
    private void showPopwin2(final String type) {
        list2 = new ArrayList<>();
        String selectedId = "";
        switch (type) {
            case "type":
                for (int i = 0; i < typeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    // Ids are 1-based strings: for "type" the four labels get "1" to "4", so
                    // confirming the third label sets typeId to "3".
                    info.setId(String.valueOf(i + 1));
                    info.setName(typeArr[i]);
                    list2.add(info);
                }
                // May be null when nothing has been chosen yet; it is passed to the popup
                // unchanged.
                selectedId = typeId;
                break;
            case "instype":
                for (int i = 0; i < instypeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i + 1));
                    info.setName(instypeArr[i]);
                    list2.add(info);
                }
                selectedId = instypeId;
                break;
            case "nettype":
                for (int i = 0; i < nettypeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i + 1));
                    info.setName(nettypeArr[i]);
                    list2.add(info);
                }
                selectedId = nettypeId;
                break;
        }
        EquipInfoPopwin popwin = new EquipInfoPopwin(getActivity(), list2, selectedId, new EquipInfoPopwin.PopwinClickedListener() {
            @Override
            public void confirm(String id, String processName) {
                // The type string captured from the caller decides which id and label the
                // confirmed choice updates.
                if (type.equals("type")) {
                    typeId = id;
                    stationType.setText(processName);
                } else if (type.equals("instype")) {
                    instypeId = id;
                    insType.setText(processName);
                } else if (type.equals("nettype")) {
                    nettypeId = id;
                    netType.setText(processName);
                }
            }
        }, type);
        // Dismisses the waiting dialog shown in onClick before the popup appears.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The popup is anchored to the form's fast_info_layout view inside rootView.
        popwin.showAtLocation((View) rootView.findViewById(R.id.fast_info_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Keeps the last server-provided list shown by showPopwin1.
     */
    private List<QueryEquipInfoResponse.Info> list = null;

    /**
     * Loads brand or model options from the server, then shows them in the same kind of popup as
     * showPopwin2.
     */
    private void showPopwin1(final String type) {
        // A model list needs a parent brand, so without a brandId the user gets a prompt, the
        // dialog is closed and no request is sent.
        if (type.equals("model") && brandId == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.brand_first), Toast.LENGTH_SHORT).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            return;
        } else {
            // Brands are requested with level "1" and parent "0"; models use level "2" with the
            // chosen brandId as parent.
            String parentId = type.equals("brand") ? "0" : brandId;
            String mType = type.equals("brand") ? "1" : "2";
            ViseHttp.RETROFIT().
                    create(EventService.class).getEquipInfo(HuaJieApplition.uId, HuaJieApplition.pwd, mType, parentId)
                    .compose(ApiTransformer.norTransformer())
                    .subscribe(new ApiCallbackSubscriber<QueryEquipInfoResponse>(new ACallback<QueryEquipInfoResponse>() {
                        @Override
                        public void onSuccess(QueryEquipInfoResponse data) {
                            Logger.i("AAAA", "getEquipInfo Success");
                            list = data.getTypeList();
                            // Preselects the current choice for whichever list was requested; both
                            // ids may still be null.
                            String selectedId = "brand".equals(type) ? brandId : modelId;
                            EquipInfoPopwin popwin = new EquipInfoPopwin(getActivity(), list, selectedId, new EquipInfoPopwin.PopwinClickedListener() {
                                @Override
                                public void confirm(String id, String processName) {
                                    if (type.equals("brand")) {
                                        brandId = id;
                                        brand.setText(processName);
                                        // Changing the brand clears any model, because the model
                                        // options belong to the earlier brand.
                                        modelId = null;
                                        model.setText("");
                                    } else if (type.equals("model")) {
                                        modelId = id;
                                        model.setText(processName);
                                    }
                                }
                            }, type);
                            // The dialog is closed only after the response arrives, so it covers
                            // the network wait.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            popwin.showAtLocation((View) rootView.findViewById(R.id.fast_info_layout), Gravity.CENTER, 0, 0);

                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            Logger.i("AAAA", "getEquipInfo Fail");
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }));
        }
    }


    /**
     * Asks for CAMERA with request code 30 when it is not granted; otherwise it opens the scanner
     * through the host activity at once.
     */
    private void requireCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            JsPermission.with(this)
                    .requestCode(30)
                    .permission(Manifest.permission.CAMERA)
                    .callBack(this)
                    .send();
        } else {
            ((FastBuildStationActivity)getActivity()).openScan();
        }
    }

    /**
     * Receives the scanned code from the host and puts it into the DTU number field.
     */
    public void setQcode(String qcode) {
        dtuNumber.setText(qcode);
    }

    /**
     * Appends the new paths, so photos accumulate across several selector openings.
     */
    public void selectPicBack(List<String> pathList) {
        picList.addAll(pathList);
        mPicReviewAdapter.setPathList(picList);
    }

    /**
     * Replaces all photos with the list and count returned from the preview screen, which reflects
     * removals made there.
     */
    public void refreshPics(List<String> pathList, int currentSize) {
        picList.clear();
        picList.addAll(pathList);
        mPicReviewAdapter.setPathList(picList);
        mPicReviewAdapter.setCurrentSize(currentSize);
    }

    /**
     * Requests storage read permission with code 20 when the library reports that runtime
     * permissions must be requested; otherwise it opens a multi-select picker limited to 3 images
     * per opening.
     */
    private void openCameraAndImageSelector() {
        if (JsPermissionUtils.needRequestPermission()) {
            JsPermission.with(this)
                    .requestCode(20)
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callBack(this)
                    .send();
        } else {
            ImageSelector.open(getActivity(), new ImageConfig.Builder(new GlideLoader())
                    .mutiSelect()
                    .mutiSelectMaxSize(3)
                    .filePath("/ImageSelector/Pictures")
                    .build());
        }
    }

    /**
     * Forwards the system result to JsPermission so that it can call this fragment's onPermit or
     * onCancel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permission) {
        Logger.i("AAAA", "onPermit in FastInfo");
        ImageSelector.open(getActivity(), new ImageConfig.Builder(new GlideLoader())
                .mutiSelect()
                .mutiSelectMaxSize(3)
                .filePath("/ImageSelector/Pictures")
                .build());
    }

    @Override
    public void onCancel(int requestCode, String... permission) {

    }

}
