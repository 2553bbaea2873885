/*
 * Runs a two-page form for quickly creating a power station, with an info page and a map page
 * whose fragments come from a shared BuildStationController by index (0 and 1). The page switchers
 * also change the header and set mPageType, and onBackPressed uses that to step back from the map
 * page or leave the screen. Saving checks the info fragment's fields and the map fragment's last
 * known fix, converts the capacity and coordinates, and posts everything to EventService. Picture
 * selection starts a batch of uploads whose replies the handler counts before passing the
 * surviving ids to the info fragment. Saving and uploading share one progressDialog field.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.google.zxing.activity.CaptureActivity;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.api.HttpApi;
import com.evdalor.app.bean.response.powerstation.AddPowerStationResponse;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.fastbuild.BuildStationController;
import com.evdalor.app.fragment.fastbuild.FastBuildInfo;
import com.evdalor.app.fragment.fastbuild.FastBuildLocation;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.CoodinateCovertor;
import com.evdalor.app.util.Logger;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FastBuildStationActivity extends BaseActivity implements JsPermissionListener {

    /**
     * Request code for the picture preview screen; its result makes the info fragment reload
     * pictures from ManageStationPicPreview's static list and size.
     */
    public static final int RQD_PIC_PREVIEW = 808;
    private static final int RQD_SCAN = 505;
    private static final int RQD_SEARCH = 606;
    /**
     * Static controller that owns both fragments; initView obtains it with getInstance and
     * onDestroy tears it down with destoryController.
     */
    private static BuildStationController buildStationController;
    /**
     * The numbers match the fragment indices shown by goToInfoPage (0) and goToMapPage (1), but
     * the shown code switches pages on the enum constants, not on this field.
     */
    enum PageType {
        INFO(0), MAP(1);
        int type;

        PageType(int type) {
            this.type = type;
        }
    }

    /**
     * Starts on the info page; onBackPressed reads it to decide between returning to the info page
     * and leaving the screen.
     */
    private PageType mPageType = PageType.INFO;
    private TextView tvSave;
    private TextView tvTitle;
    private LinearLayout mapSearchLayout;

    private FastBuildInfo infoFragment;
    private FastBuildLocation locationFragment;
    private DatabaseHelper dbhelper;
    private ProgressDialog progressDialog;

    /**
     * One entry per upload reply in the current picture batch, either a returned id or an empty
     * placeholder; cleared when a new selection arrives.
     */
    private List<String> uploadFileList = new ArrayList<>();
    /**
     * Number of files in the current batch; the handler finishes the batch when uploadFileList
     * reaches this size.
     */
    private int uploadPictureCount = 0;

    /**
     * Receives the upload replies from HttpApi.sendFileDataByStream. Built with the no-argument
     * constructor, it uses the looper of the thread that creates the activity, so the UI work
     * below runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.upload_picture_success://上传图片
                    if (progressDialog != null) {
                        uploadFileList.add((String)msg.obj);
                        // Shows progress as done/total, e.g. the second reply of three selected
                        // files gives "2/3".
                        progressDialog.setMessage(activity.getString(R.string.picture_is_uploading) + "，" + uploadFileList.size() + "/" + uploadPictureCount);
                    }
                    // The picture list goes to the info fragment only once every selected file has
                    // reported back. Because failures also add an entry, an empty string in the
                    // list marks a picture that failed to upload; those are left out.
                    if (uploadFileList.size() == uploadPictureCount) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        uploadFileList.removeAll(Collections.singleton(""));
                        // Example: three files, second fails, so the list ["id1", "", "id3"]
                        // becomes ["id1", "id3"] before it is handed over.
                        infoFragment.selectPicBack(uploadFileList);
                    }
                    break;
                case R.id.upload_picture_failed://图片上传失败
                    // A failed upload goes through the success branch with an empty placeholder, so it
                    // counts and, when it is the last file to report back, ends the batch.
                    handleMessage(obtainMessage(R.id.upload_picture_success, ""));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so coming back from the scanner, search or image screens
        // leaves the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    @Override
    protected void onDestroy() {
        BuildStationController.destoryController();
        super.onDestroy();
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fast_build_station;
    }

    /**
     * Also clears the field, so the next save or upload builds a fresh dialog instead of reusing a
     * dismissed one.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first problem with a toast. The dialog
     * is shown before any check, so every early return must call dismissDialog or it would stay on
     * screen.
     */
    private void saveStation() {
        this.closeKeyboard();
        // Reuses a dialog still held from a picture upload; otherwise a new one is made that
        // cannot be closed by touching outside it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("...");
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();

        String stationName = infoFragment.getStationName().getText().toString();
        if (TextUtils.isEmpty(stationName)) {
            Toast.makeText(mContext, "电站名称不能为空", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }

        String dtuNumber = infoFragment.getDtuNumber().getText().toString();
        if (TextUtils.isEmpty(dtuNumber)) {
            Toast.makeText(mContext, "DTU序列号不能为空", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }

        String insCap = infoFragment.getInsCap().getText().toString();
        if (TextUtils.isEmpty(insCap)) {
            Toast.makeText(mContext, "装机容量不能为空", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }
        // Capacity is typed in kW and sent as an int in thousandths: "2.5" becomes 2500, and the
        // cast truncates, so "0.0005" becomes 0. Text that is not a number throws inside the try
        // and is reported.
        int insCapInt;
        try {
            float insCapKw = Float.valueOf(insCap);
            insCapInt = (int)(insCapKw * 1000);
        } catch (Exception e) {
            Toast.makeText(mContext, "装机容量填kw数值", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }


        // These getters return null when nothing has been chosen on the form, which blocks saving.
        String stationType = infoFragment.getTypeId();
        String structType = infoFragment.getInstypeId();
        String accessType = infoFragment.getNettypeId();
        if (stationType == null || structType == null || accessType == null) {
            Toast.makeText(mContext, "电站信息不全", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }

        String brand = infoFragment.getBrandId();
        String model = infoFragment.getModelId();

        if (brand == null || model == null) {
            Toast.makeText(mContext, "电站信息不全", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }

        String commIdStr = infoFragment.getCommId().getText().toString();
        if (TextUtils.isEmpty(commIdStr)) {
            Toast.makeText(mContext, "通信ID不能为空", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }
        // Fixed fee, hour and currency values sent with every station created here.
        float elecFee = 0.45f;
        float hour = 0.37f;
        String currencyUnit = "￥";

        // The saved position is the map fragment's last known fix. Saving is refused until one
        // exists with its area code.
        AMapLocation locationInfo = locationFragment.getLastKnownLocation();
        if (locationInfo == null || TextUtils.isEmpty(locationInfo.getAdCode())) {
            Toast.makeText(mContext, "电站位置未获取", Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }

        // The address fields are taken from the raw fix, while the coordinates below are replaced
        // by the converted pair.
        String countryCode = locationInfo.getCountry();
        String provCode = locationInfo.getProvince();
        String cityCode = locationInfo.getCity();
        String countyCode = locationInfo.getDistrict();
        String street = locationInfo.getStreet();
        String addInof = locationInfo.getPoiName();
        String adCode = locationInfo.getAdCode();

        Double lng = locationInfo.getLongitude();
        Double lat = locationInfo.getLatitude();

        //百度加密
        LatLng latLng = new LatLng(lat, lng);
        // The server receives the latitude and longitude returned by CoodinateCovertor.bd_encrypt,
        // not the values from the fix.
        LatLng encLatLng = CoodinateCovertor.bd_encrypt(latLng);
        Double latitude = encLatLng.latitude;
        Double longitude = encLatLng.longitude;
        List<String> picList = infoFragment.getPicList();
        String[] pics = new String[picList.size()];
        // each entry is "<id>|<...>"; only the part before '|' is sent
        for (int i=0; i<picList.size(); i++) {
            int index = picList.get(i).indexOf("|");
            pics[i] = picList.get(i).substring(0, index);
        }

        // Credentials come from the application's static uId and pwd; the area code and chosen ids
        // are parsed to numbers here, and the two string literals are sent unchanged with every
        // request.
        ViseHttp.RETROFIT().create(EventService.class)
                .saveFastStation(HuaJieApplition.uId, HuaJieApplition.pwd, stationName, dtuNumber, latitude, longitude, countryCode, provCode, cityCode,
                        countyCode, street, addInof, Long.valueOf(adCode), insCapInt, Integer.valueOf(stationType),
                        Integer.valueOf(accessType), Integer.valueOf(structType), Integer.valueOf(brand),
                        Integer.valueOf(model), Integer.valueOf(commIdStr), "逆变器-1", "inverter", pics, elecFee,
                        hour, currencyUnit)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<AddPowerStationResponse>() {
                    @Override
                    public void onSuccess(AddPowerStationResponse data) {
                        // A head code of 0 means the station was created. The station list is
                        // flagged to reload and the screen leaves through onBackPressed, so if the
                        // form still reports edits the exit confirmation appears first.
                        if (data.getHead().getCode() == 0) {
                            Toast.makeText(mContext, mContext.getString(R.string.add_station_success), Toast.LENGTH_SHORT).show();
                            MyStationListActivity.setIsNewAdd();
                            onBackPressed();
                        } else {
                            Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both the success and the error branch, so the dialog closes
                        // either way.
                        dismissDialog();

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Any transport failure shows the same network error text; the server's
                        // message is not shown in this case.
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                }));
    }

    @Override
    protected void initView() {
        // The database is used later only to look up the stored "userId" for picture uploads.
        dbhelper = new DatabaseHelper(mContext,
                HuaJieApplition.DB_NAME);
        tvTitle = (TextView) findViewById(R.id.header_text);
        tvSave = (TextView) findViewById(R.id.save);
        mapSearchLayout = (LinearLayout) findViewById(R.id.map_search);
        // Binds the controller to this activity and the R.id.container view; index 0 is the info
        // form and 1 is the map, as the casts show.
        buildStationController = BuildStationController.getInstance(this, R.id.container);
        infoFragment = (FastBuildInfo) buildStationController.getFragment(0);
        locationFragment = (FastBuildLocation) buildStationController.getFragment(1);
        // The screen always opens on the info page, which also shows the title and save button.
        goToInfoPage();
    }

    @Override
    protected void initEvent() {
        // The header's left button follows the same path as the system back button.
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStation();
            }
        });

        mapSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchAdd();
            }
        });
    }

    private void closeKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (im != null) {
            im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * The map page hides the title and save button and shows the search bar, so saving is
     * reachable only from the info page.
     */
    public void goToMapPage() {
        buildStationController.showFragment(1);
        mapSearchLayout.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tvSave.setVisibility(View.GONE);
        mPageType = PageType.MAP;
    }

    public void goToInfoPage() {
        buildStationController.showFragment(0);
        tvTitle.setVisibility(View.VISIBLE);
        tvSave.setVisibility(View.VISIBLE);
        mapSearchLayout.setVisibility(View.GONE);
        mPageType = PageType.INFO;
    }

    /**
     * Copies the map fragment's last fix into the info form's location text; null is passed
     * through when no fix exists yet.
     */
    public void refreshLocationInfo() {
        AMapLocation mapLocation = locationFragment.getLastKnownLocation();
        infoFragment.setLocationText(mapLocation);
    }

    /**
     * Without camera permission, this asks for it with request code 30 and onPermit opens the
     * scanner after a grant. With permission, the scanner opens at once with an empty bundle and
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    public void openScan() {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            JsPermission.with(this)
                    .requestCode(30)
                    .permission(Manifest.permission.CAMERA)
                    .callBack(this)
                    .send();
        } else {
            Intent intent = new Intent(this, CaptureActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, RQD_SCAN);
        }
    }

    /**
     * The search screen's answer is handled under RQD_SEARCH in onActivityResult.
     */
    public void searchAdd() {
        startActivityForResult(new Intent(mContext, PoiSearchActivity.class), RQD_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan and search branches return early; the picture branches are told apart only by
        // their distinct request codes.
        if (requestCode == RQD_SCAN) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                // The scanned text is kept in qcodeResult and written into the info form.
                qcodeResult = bundle.getString("result");
                infoFragment.setQcode(qcodeResult);
                return;
            }
        }
        if (requestCode == RQD_SEARCH) {
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                //定位请求
                if ("yes".equals(result)) {
                    locationFragment.reLocateAsSearch();
                } else {
                    locationFragment.refreshUi();
                }
                return;
            }
        }
        // The image selector returns the chosen picture paths. Each one is uploaded and reported
        // back to the handler.
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                Logger.i("AAAA", "onActivityResult picselect back");
                List<String> selectList = data.getStringArrayListExtra("select_result");
                // Resets the batch before any reply can arrive, so the handler counts against this
                // selection only.
                uploadFileList.clear();
                uploadPictureCount = selectList.size();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(mContext);
                }
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getString(R.string.picture_is_uploading) + "，" + uploadFileList.size() + "/" + uploadPictureCount);
                progressDialog.show();
                // The same stored user id goes into every upload URL of the batch.
                String uid = dbhelper.kv_find_by_key("userId");
                List<String[]> paramInfoList = new ArrayList<String[]>();
                for (String info : selectList) {
                    Logger.d(info);
                    // The extension is the text after the last dot; with no dot, or one only at
                    // the start, idx is not above 0 and the extension stays empty. For example,
                    // "a.jpg" gives "jpg".
                    String extension = "";
                    int idx = info.lastIndexOf(".");
                    if (idx > 0) extension = info.substring(idx + 1);
                    String[] params = new String[2];
                    // Each pair is an upload URL with imageType and userId in its query and the
                    // local file path to send.
                    params[0] = HuaJieApplition.PICTURE_UPLOAD_URL + "?" + "imageType=" + extension + "&userId=" + uid;
                    params[1] = info;
                    paramInfoList.add(params);
                }
                // Each file's outcome comes back to the handler as upload_picture_success with an
                // id, or upload_picture_failed.
                HttpApi.sendFileDataByStream(handler, paramInfoList);
            }
        }

        if (requestCode == RQD_PIC_PREVIEW) {
            if (resultCode == RESULT_OK && data != null) {
                infoFragment.refreshPics(ManageStationPicPreview.getmList(), ManageStationPicPreview.getCurrentSize());
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to JsPermission, which then calls onPermit or onCancel on this
        // listener.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permissions) {
        // Only the first granted permission is checked; when it matches the camera, the scanner
        // starts the same way as in openScan.
        if (Manifest.permission.CAMERA.endsWith(permissions[0])) {
            Intent intent = new Intent(this, CaptureActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, RQD_SCAN);
        }
    }

    @Override
    public void onCancel(int requestCode, String... permissions) {

    }
    /**
     * Last scanned text; stays null until a scan returns a result.
     */
    public String qcodeResult = null;
    /**
     * On the map page, back returns to the info page. On the info page, unsaved edits first bring
     * up an exit confirmation, where confirm finishes the activity and cancel only closes the
     * dialog. Without edits the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (mPageType == PageType.MAP) {
            goToInfoPage();
        } else {
            if (infoFragment.isInfoEdit()) {
                new AlertDialog.Builder(mContext)
                        .setTitle(getString(R.string.sure_to_exit))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                FastBuildStationActivity.this.finish();
                            }

                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create().show();
            } else {
                finish();
            }
        }
    }

}
