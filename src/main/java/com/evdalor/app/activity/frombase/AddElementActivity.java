/*
 * Runs one of eight small forms, picked by the "type" string extra: add or edit a DTU, delete a
 * DTU or a device, add or edit a device, transfer a station to another user, or delete a station.
 * initSet reads the extras into fields and sets viewType before super.onCreate runs. getLayoutId,
 * initView and initEvent then branch on viewType to pick a layout, bind its views and wire the
 * confirm button to the matching do* method. Each do* method checks its inputs, sends one
 * StationService request with HuaJieApplition.uId and pwd, and returns through setResultBack(true)
 * when the response head code is zero. The device forms load a type, brand and model tree from the
 * server and keep both list positions and server ids for each pick; the DTU form can fill its
 * number from a QR scan.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.base.QueryEquipInfoResponse;
import com.evdalor.app.bean.response.powerstation.DevicesInfoResponse;
import com.evdalor.app.bean.response.user.SearchUserResponse;
import com.evdalor.app.fragment.manageStation.adapter.DataBean;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.MD5Util;
import com.evdalor.app.view.popwin.EquipInfoPopwin;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements JsPermissionListener so that the camera request made in requireCameraPermission
 * reports back through onPermit or onCancel.
 */
public class AddElementActivity extends BaseActivity implements JsPermissionListener {
    /**
     * Which of the eight forms is shown; each constant holds a number from 0 to 7, set once by the
     * constructor.
     */
    enum Type {
        ADD_DTU(0),
        EDIT_DTU(1),
        DELETE_DTU(2),

        ADD_DEVICE(3),
        EDIT_DEVICE(4),
        DELETE_DEVICE(5),

        TRANSFER_STATION(6),
        DELETE_STATION(7);

        int type;

        Type(int type) {
            this.type = type;
        }
    }

    /**
     * Request code passed to startActivityForResult when the scanner opens, and matched again in
     * onActivityResult.
     */
    private static final int RQD_SCAN = 505;

    /**
     * Set only by initSet. It stays null when the type extra matches none of its strings;
     * getLayoutId then returns 0, and no form branch in initView or initEvent runs.
     */
    private Type viewType;

    private String titleText;
    private TextView title;
    private TextView confirm, cancle;

    //需要传递的参数
    private int parentPosition = -1;//当操作是子项列表的操作时，是父项列表项position

    private String dtuDefaultNumber;//dtu的注册号
    private String dtuDefaultName;//dtu的名字
    private int dtuId;//dtu的id
    private int stationId;//电站的id
    private int defaultCommId;//默认通信Id
    private DataBean.ChildBean deviceBean;//编辑时传入的设备数据

    /**
     * Holds the dtuId or deviceId extra for the two delete-DTU and delete-device forms; it is -1
     * when that extra is absent.
     */
    private int deleteId;
    private String deleteName = "";

    //add&edit DTU
    private EditText etDtuName, etDtuNumber;
    private RelativeLayout qcode;

    //delete
    private EditText etConfirmPwd;

    //transfer Station
    private EditText etTargetTel;
    private LinearLayout resultLayout;
    private TextView resultName, resultTel;
    private ImageView resultDelete;
    /**
     * Last user returned by a successful search. It is static so getUserData can read it without
     * an instance, and removing the shown result does not clear it.
     */
    public static SearchUserResponse.UserData userData;
    /**
     * Server id of the chosen transfer target; -1 means nobody is chosen, and doTransferStation
     * refuses to send while it is negative.
     */
    private int resultUserId = -1;

    //add&edit device
    private EditText etDeviceName;
    private LinearLayout typeLayout;
    private TextView tvDeviceType;
    private String[] deviceTypeArr;
    /**
     * isDeviceTypeInit, isBrandInit and isModelInit gate the three picker rows: a tap does nothing
     * until the matching name array has been filled.
     */
    private boolean isDeviceTypeInit = false;
    private List<DevicesInfoResponse.Node> typeList;
    /**
     * currentDeviceTypeId, currentBrandId and currentModelId are positions in typeList and its
     * nested node lists, not server ids; -1 means nothing has been picked at that level.
     */
    private int currentDeviceTypeId = -1;
    private LinearLayout brandLayout;
    private TextView tvBrand;
    private String[] brandArr;
    private boolean isBrandInit = false;
    private int currentBrandId = -1;
    private EditText etInsatllCap;
    private LinearLayout modelLayout;
    private TextView tvModel;
    private String[] modelArr;
    private boolean isModelInit = false;
    private int currentModelId = -1;
    private EditText etCommId;
    /**
     * mTypeId, mBrandId and mModelId are the server values that doAddDevice and doEditDevice send:
     * the device class id string, then the brand and model node ids, with 0 meaning no pick.
     */
    private String mTypeId = "";
    private int mBrandId = 0;
    private int mModelId = 0;
    /**
     * Rebuilt on every showPopwin call as the option list handed to the picker.
     */
    private List<QueryEquipInfoResponse.Info> infoList = null;

    /**
     * Maps the type extra to viewType and the title, and copies only the extras that form uses;
     * any int extra that is absent reads as -1.
     */
    private void initSet() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        if ("addDtu".equals(type)) {
            viewType = Type.ADD_DTU;
            titleText = getString(R.string.add_dtu);
            stationId = intent.getIntExtra("stationId", -1);
            dtuDefaultName = intent.getStringExtra("dtuDefaultName");
            // An empty default leaves the number field blank. The edit form instead takes the
            // number extra, and doEditDtu later compares the fields against it.
            dtuDefaultNumber = "";
        } else if ("editDtu".equals(type)) {
            viewType = Type.EDIT_DTU;
            titleText = getString(R.string.edit_dtu);
            dtuId = intent.getIntExtra("dtuId", -1);
            dtuDefaultName = intent.getStringExtra("dtuDefaultName");
            dtuDefaultNumber = intent.getStringExtra("dtuNumber");
        } else if ("deleteDtu".equals(type)) {
            viewType = Type.DELETE_DTU;
            deleteName = intent.getStringExtra("dtuName");
            titleText = getString(R.string.sure_to_delete_dtu) + " [" + deleteName + "]";
            deleteId = intent.getIntExtra("dtuId", -1);
        } else if ("addDevice".equals(type)) {
            viewType = Type.ADD_DEVICE;
            titleText = getString(R.string.add_device);
            dtuId = intent.getIntExtra("dtuId", -1);
            defaultCommId = intent.getIntExtra("defaultCommId", -1);
            parentPosition = intent.getIntExtra("parentPosition", -1);
        } else if ("editDevice".equals(type)) {
            viewType = Type.EDIT_DEVICE;
            titleText = getString(R.string.edit_device);
            String deviceJson = intent.getStringExtra("deviceJson");
            // The device to edit arrives as JSON and is parsed with the application's shared Gson
            // instance.
            deviceBean = HuaJieApplition.mGson.fromJson(deviceJson, DataBean.ChildBean.class);
            // defaultCommId is parsed from the stored comm id text; the device picker later uses
            // it to build device names.
            defaultCommId = Integer.valueOf(deviceBean.getDeviceCommid());
            parentPosition = intent.getIntExtra("parentPosition", -1);
        } else if ("deleteDevice".equals(type)) {
            viewType = Type.DELETE_DEVICE;
            deleteName = intent.getStringExtra("deviceName");
            titleText = getString(R.string.sure_to_delete_device) + " [" + deleteName + "]";
            deleteId = intent.getIntExtra("deviceId", -1);
            parentPosition = intent.getIntExtra("parentPosition", -1);
        } else if ("transferStation".equals(type)) {
            viewType = Type.TRANSFER_STATION;
            titleText = getString(R.string.trans_station);
            stationId = intent.getIntExtra("stationId", -1);
        } else if ("deleteStation".equals(type)) {
            viewType = Type.DELETE_STATION;
            titleText = getString(R.string.sure_to_delete_station);
            stationId = intent.getIntExtra("stationId", -1);
        }
    }

    @Override
    protected boolean colorOrTranslucent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initSet runs first so that viewType, titleText and the ids are set before the base class
        // setup runs; getLayoutId, initView and initEvent all branch on viewType.
        initSet();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        // Add and edit share one layout, and so do the two delete forms for DTUs and devices; a
        // null viewType falls through to 0.
        if (viewType == Type.ADD_DTU || viewType == Type.EDIT_DTU) {
            return R.layout.activity_add_dtu;
        } else if (viewType == Type.ADD_DEVICE || viewType == Type.EDIT_DEVICE) {
            return R.layout.activity_add_device;
        } else if (viewType == Type.DELETE_DEVICE || viewType == Type.DELETE_DTU) {
            return R.layout.activity_delete_dtu;
        } else if (viewType == Type.TRANSFER_STATION) {
            return R.layout.activity_transfer_station;
        } else if (viewType == Type.DELETE_STATION) {
            return R.layout.activity_delete_station;
        }
        return 0;
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void initView() {
        // title, confirm and cancel are looked up for every form, so each of the five layouts
        // needs these ids.
        title = findViewById(R.id.title);
        title.setText(titleText);
        confirm = findViewById(R.id.confirm);
        cancle = findViewById(R.id.cancel);
        if (viewType == Type.ADD_DTU || viewType == Type.EDIT_DTU) {//添加/编辑DTU
            etDtuName = findViewById(R.id.dtu_name);
            etDtuNumber = findViewById(R.id.dtu_number);
            if (dtuDefaultName != null) {
                etDtuName.setText(dtuDefaultName);
            }
            if (dtuDefaultNumber != null) {
                etDtuNumber.setText(dtuDefaultNumber);
            }
            qcode = findViewById(R.id.qcode);
            // Focus starts in the number field with the cursor at its end, so typing continues
            // after any number already there.
            etDtuNumber.requestFocus();
            etDtuNumber.setSelection(etDtuNumber.length());
        } else if (viewType == Type.ADD_DEVICE || viewType == Type.EDIT_DEVICE) {//添加/编辑设备
            // Starts the request for the type, brand and model tree; when it returns,
            // initTypePopwinData fills the pickers and, in edit mode, the form fields.
            initDeviceData();
            etDeviceName = findViewById(R.id.device_name);
            tvDeviceType = findViewById(R.id.device_type);
            etInsatllCap = findViewById(R.id.install_cap);
            tvBrand = findViewById(R.id.brand);
            tvModel = findViewById(R.id.model);
            etCommId = findViewById(R.id.comm_id);
            typeLayout = findViewById(R.id.type_layout);
            brandLayout = findViewById(R.id.brand_layout);
            modelLayout = findViewById(R.id.model_layout);

            if (viewType == Type.ADD_DEVICE) {
                // A new device gets a default name: the inverter string, a dash and the comm id,
                // so with defaultCommId 3 the name ends in "-3". The comm id field starts at the
                // same value.
                etDeviceName.setText(getString(R.string.inverter) + "-" + defaultCommId);
                etCommId.setText("" + defaultCommId);
                etDeviceName.requestFocus();
                etDeviceName.setSelection(etDeviceName.length());
            }
        } else if (viewType == Type.DELETE_DEVICE || viewType == Type.DELETE_DTU) {
            etConfirmPwd = findViewById(R.id.confirm_pwd);
            // Runs 100 ms later on the decor view's queue, then focuses the password field and
            // opens the soft keyboard; if the input service is unavailable, nothing happens.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        etConfirmPwd.requestFocus();
                        imm.showSoftInput(etConfirmPwd, 0);
                    }
                }
            }, 100);
        } else if (viewType == Type.TRANSFER_STATION) {
            etConfirmPwd = findViewById(R.id.confirm_pwd);
            etTargetTel = findViewById(R.id.target_phone);
            resultLayout = findViewById(R.id.result_layout);
            resultName = findViewById(R.id.result_name);
            resultTel = findViewById(R.id.result_tel);
            resultDelete = findViewById(R.id.result_delete);

            // Same delayed step as the delete forms, but it focuses the phone field that feeds
            // doSearchUser.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        etTargetTel.requestFocus();
                        imm.showSoftInput(etTargetTel, 0);
                    }
                }
            }, 100);

        } else if (viewType == Type.DELETE_STATION) {
            etConfirmPwd = findViewById(R.id.confirm_pwd);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        etConfirmPwd.requestFocus();
                        imm.showSoftInput(etConfirmPwd, 0);
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void initEvent() {
        // A single confirm listener dispatches on viewType to the do* method of the form on
        // screen.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewType == Type.ADD_DTU) {
                    doAddDtu();
                } else if (viewType == Type.EDIT_DTU) {
                    doEditDtu();
                } else if (viewType == Type.DELETE_DTU) {
                    doDeleteDtu();
                } else if (viewType == Type.ADD_DEVICE) {
                    doAddDevice();
                } else if (viewType == Type.EDIT_DEVICE) {
                    doEditDevice();
                } else if (viewType == Type.DELETE_DEVICE) {
                    doDeleteDevice();
                } else if (viewType == Type.TRANSFER_STATION) {
                    doTransferStation();
                } else if (viewType == Type.DELETE_STATION) {
                    doDeleteStation();
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends back RESULT_OK with result=false, the same result the back button
                // gives.
                setResultBack(false);
            }
        });
        // qcode is bound only in the DTU branch of initView, so this listener is attached only for
        // those two forms.
        if (viewType == Type.ADD_DTU || viewType == Type.EDIT_DTU) {
            qcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireCameraPermission();
                }
            });
        }
        if (viewType == Type.ADD_DEVICE || viewType == Type.EDIT_DEVICE) {
            typeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type row stays inert until initTypePopwinData has filled deviceTypeArr,
                    // so a load that fails or has not yet returned leaves it untappable.
                    if (isDeviceTypeInit == false) {
                        return;
                    }

                    showPopwin("deviceType");
                }
            });
            brandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Brand taps are ignored until setBrandData finds at least one brand for the
                    // current type.
                    if (isBrandInit == false) {
                        return;
                    }
                    showPopwin("deviceBrand");
                }
            });
            modelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Model taps are ignored until setModelData finds at least one model for the
                    // current brand.
                    if (isModelInit == false) {
                        return;
                    }
                    showPopwin("deviceModel");
                }
            });
        }

        if (viewType == Type.TRANSFER_STATION) {
            // Each change to the phone field calls doSearchUser with the field's whole text.
            etTargetTel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    doSearchUser(editable.toString());
                }
            });

            resultDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resetting resultUserId makes doTransferStation refuse again. The result card
                    // is hidden and an empty phone field returns; setting the text also fires
                    // afterTextChanged and so calls doSearchUser.
                    resultUserId = -1;
                    resultLayout.setVisibility(View.GONE);
                    etTargetTel.setText("");
                    etTargetTel.setVisibility(View.VISIBLE);
                    etTargetTel.requestFocus();
                }
            });
        }
    }

    /**
     * Static accessor for the last user found by doSearchUser; it is null until a search succeeds
     * with data.
     */
    public static SearchUserResponse.UserData getUserData() {
        return userData;
    }

    /**
     * Worked cases for the guard below: "138" and "abcd" return early, because any length from 3
     * to 8 stops the search; "13812345678" (11 characters) is sent; a 1- or 2-character text that
     * is not all digits, such as "ab", is also sent. A zero code with data fills the result card,
     * stores the user id and hides the phone field. A zero code without data clears the pick, and
     * a non-zero code changes nothing.
     */
    private void doSearchUser(String tel) {
        // Digits fewer than 9, or nothing, are a phone number still being typed: no search.
        if (tel.length() < 9 && (tel.length() > 2 || TextUtils.isDigitsOnly(tel))) {
            return;
        }
        ViseHttp.RETROFIT().create(UserService.class).searchUser(HuaJieApplition.uId, HuaJieApplition.pwd, tel).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<SearchUserResponse>() {
            @Override
            public void onSuccess(SearchUserResponse data) {
                if (data.getHead().getCode() == 0) {
                    if (data.getData() != null) {
                        userData = data.getData();
                        resultName.setText(data.getData().getName());
                        resultTel.setText(data.getData().getTel());
                        resultUserId = Integer.valueOf(data.getData().getId());
                        etTargetTel.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                    } else {
                        resultUserId = -1;
                        resultLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // A network failure only shows a toast; any earlier pick stays in place.
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Fetches the whole device tree in one call: each type node holds brand nodes in getNodeList,
     * and each brand holds model nodes. A non-zero code or a failure leaves typeList null and all
     * three pickers inert.
     */
    private void initDeviceData() {
        ViseHttp.RETROFIT().create(StationService.class).getDevicesInfo(HuaJieApplition.uId, HuaJieApplition.pwd).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<DevicesInfoResponse>() {

            @Override
            public void onSuccess(DevicesInfoResponse data) {
                Logger.i("AAAA", "getDevicesInfo success");
                if (data.getHead().getCode() == 0) {
                    typeList = data.getListData();
                    initTypePopwinData();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        }));
    }

    /**
     * Fills the type names and picks a starting selection. Add mode selects position 0 and loads
     * its brands but leaves brand and model unpicked, so mBrandId and mModelId stay 0 unless the
     * user picks them. Edit mode walks the tree to match the stored device's type, then brand,
     * then model, and fills the rest of the form from the stored device.
     */
    private void initTypePopwinData() {
        deviceTypeArr = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            deviceTypeArr[i] = typeList.get(i).getName();
        }
        isDeviceTypeInit = true;
        if (viewType == Type.ADD_DEVICE) {
            currentDeviceTypeId = 0;
            tvDeviceType.setText(typeList.get(currentDeviceTypeId).getName());
            setBrandData(currentDeviceTypeId);
        } else if (viewType == Type.EDIT_DEVICE) {
            for (int i = 0; i < typeList.size(); i++) {
                // Types match on the device class id string, while brands and models below match
                // on node ids compared with the stored values parsed as integers.
                if (typeList.get(i).getDeviceClassId().equals(deviceBean.getDeviceType())) {
                    currentDeviceTypeId = i;
                    tvDeviceType.setText(typeList.get(currentDeviceTypeId).getName());
                    mTypeId = typeList.get(i).getDeviceClassId();
                    setBrandData(currentDeviceTypeId);
                    break;
                }
            }

            // If no type matched, brand and model stay at -1 and their labels keep their layout
            // text.
            if (currentDeviceTypeId >= 0) {
                List<DevicesInfoResponse.Node> brandList = typeList.get(currentDeviceTypeId).getNodeList();

                for (int i = 0; i < brandList.size(); i++) {
                    if (brandList.get(i).getId() == Integer.valueOf(deviceBean.getDeviceBrand())) {
                        currentBrandId = i;
                        tvBrand.setText(brandList.get(i).getName());
                        mBrandId = brandList.get(i).getId();
                        setModelData(currentDeviceTypeId, currentBrandId);
                        break;
                    }
                }

                if (currentBrandId >= 0) {
                    List<DevicesInfoResponse.Node> modelList = brandList.get(currentBrandId).getNodeList();
                    for (int i = 0; i < modelList.size(); i++) {
                        if (modelList.get(i).getId() == Integer.valueOf(deviceBean.getDeviceModel())) {
                            currentModelId = i;
                            tvModel.setText(modelList.get(i).getName());
                            mModelId = modelList.get(i).getId();
                            break;
                        }
                    }
                }
            }

            etDeviceName.setText(deviceBean.getDeviceName());
            // Capacity is shown divided by 1000: a stored 5000 displays as 5.0. doAddDevice and
            // doEditDevice multiply by 1000 again before sending.
            double installCap = Double.valueOf(deviceBean.getInstallCap())/1000.0;
            etInsatllCap.setText(installCap+"");
            etCommId.setText(deviceBean.getDeviceCommid());

            // Focus goes to the name field with the cursor at its end once the stored values are
            // in place.
            etDeviceName.requestFocus();
            etDeviceName.setSelection(etDeviceName.length());
        }
    }

    /**
     * Loads the brand names for the type at index and sets mTypeId to that type's class id. With
     * no brands, both labels show the no-data text and brand and model taps are turned off;
     * brandArr keeps its old contents but cannot be opened.
     */
    private void setBrandData(int index) {
        // Returns at once if the tree has not loaded yet.
        if (typeList == null) {
            return;
        }
        mTypeId = typeList.get(index).getDeviceClassId();
        List<DevicesInfoResponse.Node> brandList = typeList.get(index).getNodeList();
        if (brandList != null && brandList.size() != 0) {
            brandArr = new String[brandList.size()];
            for (int i = 0; i < brandList.size(); i++) {
                brandArr[i] = brandList.get(i).getName();
            }
            isBrandInit = true;
        } else {
            tvBrand.setText(getString(R.string.no_data));
            tvModel.setText(getString(R.string.no_data));
            isBrandInit = false;
            isModelInit = false;
        }
    }

    /**
     * Loads the model names for brand indexChild under type indexParent and sets mBrandId to that
     * brand's node id. With no models, the model label shows the no-data text and model taps are
     * turned off.
     */
    private void setModelData(int indexParent, int indexChild) {
        List<DevicesInfoResponse.Node> brandList = typeList.get(indexParent).getNodeList();
        if (brandList == null) {
            return;
        }
        mBrandId = brandList.get(indexChild).getId();
        List<DevicesInfoResponse.Node> modelList = brandList.get(indexChild).getNodeList();
        if (modelList != null && modelList.size() != 0) {
            modelArr = new String[modelList.size()];
            for (int i = 0; i < modelList.size(); i++) {
                modelArr[i] = modelList.get(i).getName();
            }
            isModelInit = true;
        } else {
            tvModel.setText(getString(R.string.no_data));
            isModelInit = false;
        }
    }

    /**
     * Builds the picker list from the name array for the tapped row and uses each entry's array
     * position as its id, so the picker returns a position that the confirm handler turns back
     * into tree indexes. checkId is the current position as text, or empty when nothing is picked;
     * with the third brand selected it is "2".
     */
    private void showPopwin(final String type) {
        infoList = new ArrayList<>();

        String checkId = "";
        switch (type) {
            case "deviceType":
                for (int i = 0; i < deviceTypeArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i));
                    info.setName(deviceTypeArr[i]);
                    infoList.add(info);
                }
                if (currentDeviceTypeId >= 0) {
                    checkId += currentDeviceTypeId;
                }
                break;
            case "deviceBrand":
                for (int i = 0; i < brandArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i));
                    info.setName(brandArr[i]);
                    infoList.add(info);
                }
                if (currentBrandId >= 0) {
                    checkId += currentBrandId;
                }
                break;
            case "deviceModel":
                for (int i = 0; i < modelArr.length; i++) {
                    QueryEquipInfoResponse.Info info = new QueryEquipInfoResponse.Info();
                    info.setId(String.valueOf(i));
                    info.setName(modelArr[i]);
                    infoList.add(info);
                }
                if (currentModelId >= 0) {
                    checkId += currentModelId;
                }
                break;
            default:
                break;
        }

        // Picking a type resets brand and model (labels, flags, and ids set to 0) before loading
        // the new type's brands. Picking a brand resets only the model. Picking a model looks up
        // its server id by walking typeList with the three current positions.
        EquipInfoPopwin mPopWindow = new EquipInfoPopwin(mContext, infoList, checkId, new EquipInfoPopwin.PopwinClickedListener() {
            @Override
            public void confirm(String id, String name) {
                if (type.equals("deviceType")) {
                    // Example: picking a type named Meter with defaultCommId 4 renames the device
                    // "Meter-4", replacing any name typed earlier.
                    etDeviceName.setText(name + "-" + defaultCommId);
                    tvDeviceType.setText(name);
                    currentDeviceTypeId = Integer.valueOf(id);
                    tvBrand.setText("");
                    isBrandInit = false;
                    mBrandId = 0;
                    tvModel.setText("");
                    isModelInit = false;
                    mModelId = 0;
                    setBrandData(currentDeviceTypeId);
                } else if (type.equals("deviceBrand")) {
                    tvBrand.setText(name);
                    currentBrandId = Integer.valueOf(id);
                    tvModel.setText("");
                    isModelInit = false;
                    mModelId = 0;
                    setModelData(currentDeviceTypeId, currentBrandId);
                } else if (type.equals("deviceModel")) {
                    tvModel.setText(name);
                    currentModelId = Integer.valueOf(id);
                    // This path is open only after setModelData has run for the current brand,
                    // because a type change turns model taps off until a brand is picked again.
                    mModelId = typeList.get(currentDeviceTypeId).getNodeList().get(currentBrandId).getNodeList().get(currentModelId).getId();
                }

                etDeviceName.requestFocus();
                etDeviceName.setSelection(etDeviceName.length());
            }
        }, type);
        // Shows the picker centred over the view with id add_device_layout.
        mPopWindow.showAtLocation((View) findViewById(R.id.add_device_layout), Gravity.CENTER, 0, 0);
    }

    /**
     * Name and number must both be non-blank after trimming; the trimmed values are sent with the
     * stationId taken from the intent.
     */
    private void doAddDtu() {
        if (TextUtils.isEmpty(etDtuName.getText().toString().trim())) {
            Toast.makeText(mContext, "DTU名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etDtuNumber.getText().toString().trim())) {
            Toast.makeText(mContext, "DTU注册码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ViseHttp.RETROFIT().create(StationService.class).addDtu(HuaJieApplition.uId, HuaJieApplition.pwd, etDtuName.getText().toString().trim()
                , etDtuNumber.getText().toString().trim(), stationId).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                // Success closes the form with result=true so the caller can refresh; otherwise
                // the server message is shown and the form stays open.
                if (data != null && data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Sends an update only when the trimmed name or number differs from the values passed in. If
     * both match, the form closes with result=false and nothing is sent. For example, defaults "A"
     * and "123" with fields "A" and "123 " trim to equal values, so no request is made.
     */
    private void doEditDtu() {
        if (TextUtils.isEmpty(etDtuName.getText().toString().trim())) {
            Toast.makeText(mContext, "DTU名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etDtuNumber.getText().toString().trim())) {
            Toast.makeText(mContext, "DTU注册码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        final boolean isDoing;
        if (dtuDefaultNumber.equals(etDtuNumber.getText().toString().trim()) && dtuDefaultName.equals(etDtuName.getText().toString().trim())) {
            isDoing = false;
            setResultBack(false);
        } else {
            isDoing = true;
        }

        if (isDoing) {
            ViseHttp.RETROFIT().create(StationService.class).updateDtu(HuaJieApplition.uId, HuaJieApplition.pwd, etDtuName.getText().toString().trim()
                    , etDtuNumber.getText().toString().trim(), dtuId).
                    compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
                @Override
                public void onSuccess(NoBodyResponse data) {
                    if (data.getHead().getCode() == 0) {
                        setResultBack(true);
                    } else {
                        Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }));
        }
    }

    /**
     * The typed password is MD5-hashed and lower-cased before it is sent with the stored uId and
     * pwd; it must be non-blank after trimming.
     */
    private void doDeleteDtu() {
        if (TextUtils.isEmpty(etConfirmPwd.getText().toString().trim())) {
            Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = MD5Util.MD5(etConfirmPwd.getText().toString().trim());
        pwd = pwd.toLowerCase();
        ViseHttp.RETROFIT().create(StationService.class).deleteDtu(HuaJieApplition.uId, HuaJieApplition.pwd, deleteId, pwd).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                if (data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Capacity is parsed as a float and multiplied by 1000 before sending, so 5.5 becomes 5500.0;
     * Float.valueOf and Integer.valueOf need numeric text in the capacity and comm id fields.
     * Type, brand and model are sent as mTypeId, mBrandId and mModelId, which remain "" and 0 when
     * nothing was picked.
     */
    private void doAddDevice() {
        if (TextUtils.isEmpty(etDeviceName.getText().toString().trim())) {
            Toast.makeText(mContext, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etInsatllCap.getText().toString().trim())) {
            Toast.makeText(mContext, "请填写该设备或电站的装机容量", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etCommId.getText().toString().trim())) {
            Toast.makeText(mContext, "通信Id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ViseHttp.RETROFIT().create(StationService.class).addDevice(HuaJieApplition.uId, HuaJieApplition.pwd, dtuId, etDeviceName.getText().toString().trim()
                , Float.valueOf(etInsatllCap.getText().toString().trim())*1000, mTypeId, mBrandId, mModelId, Integer.valueOf(etCommId.getText().toString())).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                if (data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Same checks and conversions as doAddDevice, but it updates the device whose id comes from
     * deviceBean instead of adding one under dtuId.
     */
    private void doEditDevice() {
        if (TextUtils.isEmpty(etDeviceName.getText().toString().trim())) {
            Toast.makeText(mContext, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etInsatllCap.getText().toString().trim())) {
            Toast.makeText(mContext, "请填写该设备或电站的装机容量", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etCommId.getText().toString().trim())) {
            Toast.makeText(mContext, "通信Id不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        ViseHttp.RETROFIT().create(StationService.class).updateDevice(HuaJieApplition.uId, HuaJieApplition.pwd, deviceBean.getDeviceId(), etDeviceName.getText().toString().trim()
                , Float.valueOf(etInsatllCap.getText().toString().trim())*1000, mTypeId, mBrandId, mModelId, Integer.valueOf(etCommId.getText().toString().trim())).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                if (data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Same password check and hashing as doDeleteDtu, applied to the device held in deleteId.
     */
    private void doDeleteDevice() {
        if (TextUtils.isEmpty(etConfirmPwd.getText().toString().trim())) {
            Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = MD5Util.MD5(etConfirmPwd.getText().toString().trim());
        pwd = pwd.toLowerCase();
        ViseHttp.RETROFIT().create(StationService.class).deleteDevice(HuaJieApplition.uId, HuaJieApplition.pwd, deleteId, pwd).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                if (data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Needs a user chosen through doSearchUser (resultUserId at least 0) and a non-blank password
     * for the current account. The target id is sent as a string together with the MD5 hash and
     * stationId.
     */
    private void doTransferStation() {
        if (resultUserId < 0) {
            Toast.makeText(mContext, "请确定接受转移的用户", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etConfirmPwd.getText().toString().trim())) {
            Toast.makeText(mContext, "请输入当前账号密码进行验证", Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = MD5Util.MD5(etConfirmPwd.getText().toString().trim());
        pwd = pwd.toLowerCase();
        ViseHttp.RETROFIT().create(StationService.class).tansferStation(HuaJieApplition.uId, HuaJieApplition.pwd, resultUserId + "", pwd, stationId).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                if (data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * Same password check and hashing as the other delete forms, applied to the station from the
     * intent.
     */
    private void doDeleteStation() {
        if (TextUtils.isEmpty(etConfirmPwd.getText().toString().trim())) {
            Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = MD5Util.MD5(etConfirmPwd.getText().toString().trim());
        pwd = pwd.toLowerCase();
        ViseHttp.RETROFIT().create(StationService.class).deleteStation(HuaJieApplition.uId, HuaJieApplition.pwd, stationId, pwd).
                compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
            @Override
            public void onSuccess(NoBodyResponse data) {
                if (data.getHead().getCode() == 0) {
                    setResultBack(true);
                } else {
                    Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }));
    }

    /**
     * If camera permission is already held, the scanner opens at once; otherwise JsPermission asks
     * for it with request code 30, and onPermit opens the scanner once it is granted.
     */
    private void requireCameraPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            JsPermission.with(this).requestCode(30).permission(Manifest.permission.CAMERA).callBack(this).send();
        } else {
            openScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on to JsPermission, which then calls onPermit or onCancel on
        // this listener.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permission) {
        // Opens the scanner when the first permission passed back matches the camera permission's
        // name.
        if (Manifest.permission.CAMERA.endsWith(permission[0])) {
            openScan();
        }
    }

    @Override
    public void onCancel(int requestCode, String... permission) {

    }

    /**
     * The extras bundle is empty. FLAG_ACTIVITY_CLEAR_TOP makes an existing scanner instance in
     * the task come to the front with the activities above it cleared.
     */
    public void openScan() {
        Intent intent = new Intent(mContext, CaptureActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RQD_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK scan with data is used: its "result" extra replaces the DTU number, and
        // the cursor moves to the end.
        if (requestCode == RQD_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle mBundle = data.getExtras();
                etDtuNumber.setText(mBundle.getString("result"));
                etDtuNumber.requestFocus();
                etDtuNumber.setSelection(etDtuNumber.length());
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResultBack(false);
    }

    /**
     * Every way out of the form ends here. The result code is always RESULT_OK, and refresh is
     * true only after a successful server change. parentPosition (-1 unless the intent supplied
     * one) tells the caller which parent row to refresh. The keyboard is hidden before finish, and
     * the custom exit animation replaces the default one.
     */
    private void setResultBack(boolean refresh) {
        Intent intent = new Intent();
        intent.putExtra("result", refresh);
        intent.putExtra("parentPosition", parentPosition);
        closeKeyboard();
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.pop_exit_anim);
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever field has
     * focus.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
