/*
 * Hosts the screen for editing one power station, whose id comes from the launching intent, as
 * three tabs: basic info, communication devices and station host. MyPagerAdapter creates each
 * tab's fragment once and the activity reaches them through its getters. It reads the basic-info
 * form when saving, reloads the device list after sub-screens return and fills in the host tab.
 * Each add, edit, delete, transfer, address and picture action opens another activity under its
 * own request code, and onActivityResult routes the result back to the matching fragment. Picture
 * uploads report file by file to a Handler that counts them against the selected total before
 * passing the list on. Leaving checks the form's saved state and asks for confirmation when edits
 * are unsaved.
 */
package com.evdalor.app.activity.frombase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.zxing.activity.CaptureActivity;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.api.HttpApi;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.powerstation.SingleStationData;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.manageStation.BasicInfoFragment;
import com.evdalor.app.fragment.manageStation.CommDeviceFragment;
import com.evdalor.app.fragment.manageStation.StationHostFragment;
import com.evdalor.app.fragment.manageStation.adapter.DataBean;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.CoodinateCovertor;
import com.evdalor.app.util.Logger;
import com.jia.jspermission.utils.JsPermission;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ManageStationActivity extends BaseActivity {
    /**
     * Set to -1 when the launching intent has no stationId extra; sent with the update request and
     * handed to the DTU and transfer sub-screens.
     */
    private int stationId;
    /**
     * Created in initView; supplies the granted permission set and the stored user id that goes
     * into picture upload URLs.
     */
    private DatabaseHelper dbhelper;
    /**
     * Bundle of address and coordinates that refreshAdd serializes to JSON and passes to the
     * address picker under the "AddData" extra.
     */
    public static class AddData{
        SingleStationData.Address address;
        double latitude;
        double longitude;

        public SingleStationData.Address getAddress() {
            return address;
        }

        public void setAddress(SingleStationData.Address address) {
            this.address = address;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return "AddData{address=" + address + ", latitude=" + latitude + ", longitude=" + longitude + '}';
        }
    }
    /**
     * Stays false when the local permission set is null or lacks the delete code.
     */
    private boolean isDeleteAble = false;
    public boolean isDeleteAble() {
        return isDeleteAble;
    }
    public int getStationId() {
        return stationId;
    }

    /**
     * Looks up the user's name and phone with the logged-in credentials. On a non-null reply with
     * head code 0 it passes the id, name and phone to the host tab; a refused reply or a network
     * failure leaves that tab unchanged.
     */
    public void setOwnerUserId(String userid){
        ViseHttp.RETROFIT()
                .create(UserService.class)
                .getUserInfo(HuaJieApplition.uId,
                        HuaJieApplition.pwd,
                        userid)
                .compose(ApiTransformer.<GetUserInfoResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<GetUserInfoResponse>(new ACallback<GetUserInfoResponse>() {
                    @Override
                    public void onSuccess(GetUserInfoResponse bean) {
                        if (bean==null||bean.getHead().getCode()!=0){
                            return;
                        }
                        ((StationHostFragment)pagerAdapter.getHostF()).initData(userid,bean.getUserName(),bean.getTel());
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                }));
    }
    /**
     * Each getter makes its fragment on first use and then returns the same object, so the
     * activity's casts reach the instance getItem handed to the pager.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter{
        private Fragment infoF;
        private Fragment commF;
        private Fragment hostF;
        public Fragment getInfoF() {
            if (infoF==null){
                infoF = new BasicInfoFragment();
            }
            return infoF;
        }

        public Fragment getCommF() {
            if (commF==null){
                commF = new CommDeviceFragment();
            }
            return commF;
        }

        public Fragment getHostF() {
            if (hostF==null){
                hostF = new StationHostFragment();
            }
            return hostF;
        }

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Title order fixes the tab positions: indexes 0, 1 and 2 must match the branches of
         * getItem, and the length gives getCount a value of 3.
         */
        final String[] TITLES = new String[]{getString(R.string.basic_info),
                getString(R.string.comm_device),
                getString(R.string.station_host)};
        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position==0){
                return  getInfoF();
            }else if (position==1){
                return  getCommF();
            }else if (position==2){
                return  getHostF();
            }
            // Only reached for a position outside 0 to 2, which getCount does not allow.
            return null;
        }
    }
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private TextView save;
    private RelativeLayout addDtu;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_station;
    }

    @Override
    protected void initHeader() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is already set for anything the base class runs
        // during creation.
        stationId =getIntent().getIntExtra("stationId",-1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the soft keyboard from popping up over the form each time the screen comes back to
        // the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    /**
     * Clears the reference only when the dialog is showing; a dialog that exists but is hidden is
     * kept and reused by the next save or upload.
     */
    private void dismissDialog() {
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Copies the basic-info form into the fragment's SingleStationData and sends that object as
     * JSON, together with the name and type fields. The progress dialog shown first is closed on
     * each exit path: a bad number, a server reply or a network failure.
     */
    private void saveStation() {
        closeKeyboard();
        if (progressDialog==null){
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.save_ing));
        progressDialog.show();
        final BasicInfoFragment infoF = ((BasicInfoFragment)pagerAdapter.getInfoF());
        String name = infoF.getEtStationName().getText().toString().trim();//截取首尾空格
        // Installed capacity is entered as a decimal and sent as an int scaled by 1000 and
        // truncated, so "12.5" becomes 12500 and "0.0004" becomes 0. An empty or non-numeric field,
        // like an unreadable price below, is refused before the request is built.
        int capacity;
        double priceOnline;
        double priceSubsidy;
        try {
            capacity = (int)(Double.valueOf(infoF.getEtInstallCap().
                    getText().
                    toString().
                    trim())*1000);//截取首尾空格
            priceOnline = Double.valueOf(infoF.getEtOnlinePrice().getText().toString().trim());
            priceSubsidy = Double.valueOf(infoF.getEtSubsidyPrice().getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, getString(R.string.please_input_correct_info), Toast.LENGTH_SHORT).show();
            dismissDialog();
            return;
        }
        int stationType = infoF.getStationType();
        int networkType = infoF.getInsType();
        int operType = infoF.getNetType();
        SingleStationData.Address address = infoF.getAddress();
        double latitude =  infoF.getLatitude();
        double longitude = infoF.getLongitude();
        long areaId = infoF.getAreaId();
        // The form's coordinates pass through CoodinateCovertor.bd_encrypt, and the station data
        // stores the converted pair rather than the raw form values.
        LatLng desLatlng = CoodinateCovertor.bd_encrypt(new LatLng(latitude,longitude));
        Double d_latitude = desLatlng.latitude;
        Double d_longitude = desLatlng.longitude;
        String detailaddress = infoF.getEtDetailAdd().getText().toString().trim();//截取首尾空格
        // Unit id 2 selects "$"; any other id selects "￥".
        String priceUnit = infoF.getPriceUnitId()==2?"$":"￥";
        List<String> pList = infoF.getPicList();
        // Each picture entry keeps only the text before its first "|", so "a1.jpg|local" becomes
        // "a1.jpg". The array is sized to the list, so an empty list sends an empty array.
        String[] pic = new String[pList.size()];
        for (int i = 0 ; i < pic.length; i++) {
            int barIndex = pList.get(i).indexOf("|");
            pic[i] = pList.get(i).substring(0,barIndex);
        }
        // The fragment's own SingleStationData is changed in place, so any field not set here
        // keeps the value it already held.
        SingleStationData singleStationData = infoF.getStationData();
        singleStationData.setInstalled_capacity(capacity);
        // The trimmed detail text is stored as the address remark before the address is put back
        // on the station.
        address.setRemark(detailaddress);
        singleStationData.setAddress(address);
        singleStationData.setAreaid(areaId);
        singleStationData.setLongitude(d_longitude);
        singleStationData.setLatitude(d_latitude);
        singleStationData.setPrice_online(priceOnline);
        singleStationData.setPrice_subsidy(priceSubsidy);
        SingleStationData.Price price = new SingleStationData.Price();
        // The price value is the sum of both parts: online 0.4 plus subsidy 0.1 gives 0.5 in the
        // chosen unit.
        price.setValue(priceOnline+priceSubsidy);
        price.setUnit(priceUnit);
        singleStationData.setPrice(price);
        singleStationData.setPic(pic);
        String jsonStr = HuaJieApplition.mGson.toJson(singleStationData);
        // The request carries the session id and password held by the application object, plus the
        // station id read in onCreate.
        ViseHttp.RETROFIT()
                .create(StationService.class)
                .updateStationInfo( HuaJieApplition.uId,
                        HuaJieApplition.pwd,
                        stationId,
                        name,
                        stationType,
                        networkType,
                        operType,
                        jsonStr)
                .compose(ApiTransformer.<NoBodyResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                    @Override
                    public void onSuccess(NoBodyResponse response) {
                        Logger.i("AAAA","save basicinfo onSuccess back");
                        // On head code 0 the fragment's "initial" values are reset to what is on
                        // screen right now, so the exit check in onBackPressed compares later edits
                        // against the saved state. A refusal shows the server's message and leaves
                        // the form unsaved.
                        if (response.getHead().getCode()==0){
                            infoF.setSaved(true);//标识已保存
                            infoF.setInitStationName(infoF.getEtStationName().getText().toString().trim());
                            infoF.setInitInstallCap(infoF.getEtInstallCap().getText().toString().trim());
                            infoF.setInitDetailAdd(infoF.getEtDetailAdd().getText().toString().trim());
                            infoF.setInitPriceOnline(infoF.getEtOnlinePrice().getText().toString().trim());
                            infoF.setInitPriceSubsidy(infoF.getEtSubsidyPrice().getText().toString().trim());
                            Toast.makeText(mContext, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, response.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either server outcome, once the toast is queued.
                        dismissDialog();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Logger.i("AAAA","save basicinfo onFail back");
                        Logger.i("AAAA",errCode+":"+errMsg);
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                }));
    }
    /**
     * Each request code is distinct so that onActivityResult can tell which screen returned.
     */
    public static final int RQD_TRANSFER_STATION = 33;
    /**
     * Opens the shared AddElementActivity in transfer mode for this station; on success,
     * onActivityResult updates the owner shown in the basic-info tab.
     */
    public void goTransferStation() {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","transferStation");
        intent.putExtra("stationId",stationId);
        startActivityForResult(intent,RQD_TRANSFER_STATION);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }
    private static final int RQD_ADD_DTU = 101;

    /**
     * The suggested name counts on from the device tab's current DTU number, so with 2 DTUs listed
     * the new one is offered as "DTU-3".
     */
    private void doAddDtu() {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","addDtu");
        intent.putExtra("stationId",stationId);
        int counts = ((CommDeviceFragment)pagerAdapter.getCommF()).getDtuNum()+1;
        String dtuDefaultName = "DTU-"+counts;
        intent.putExtra("dtuDefaultName",dtuDefaultName);
        startActivityForResult(intent,RQD_ADD_DTU);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }
    public static final int RQD_DELETE_DTU = 11;

    private static final int RQD_EDIT_DTU = 202;

    /**
     * DTU and device add, edit and delete all reuse AddElementActivity, which is told apart by the
     * "type" extra; results come back by request code.
     */
    public void doEditDtu(int dtuId, String dtuDefaultName, String dtuNumber) {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","editDtu");
        intent.putExtra("dtuId",dtuId);
        intent.putExtra("dtuDefaultName",dtuDefaultName);
        intent.putExtra("dtuNumber",dtuNumber);
        startActivityForResult(intent,RQD_EDIT_DTU);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }
    public void doDeleteDtu(String dtuDefaultName, int dtuId) {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","deleteDtu");
        intent.putExtra("dtuName",dtuDefaultName);
        intent.putExtra("dtuId",dtuId);
        startActivityForResult(intent,RQD_DELETE_DTU);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }
    private static final int RQD_ADD_DEVICE = 303;

    /**
     * parentPosition travels to the sub-screen and back in the result, so that only the affected
     * DTU group is reloaded.
     */
    public void doAddDevice(int parentPosition,int dtuId,int defaultCommId) {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","addDevice");
        intent.putExtra("dtuId",dtuId);
        intent.putExtra("defaultCommId",defaultCommId);
        intent.putExtra("parentPosition",parentPosition);
        startActivityForResult(intent,RQD_ADD_DEVICE);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }
    private static final int RQD_EDIT_DEVICE = 404;

    /**
     * The device is handed over as the JSON of its ChildBean under the "deviceJson" extra.
     */
    public void doEditDevice(int parentPosition, DataBean.ChildBean cb) {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","editDevice");
        intent.putExtra("deviceJson",HuaJieApplition.mGson.toJson(cb));
        intent.putExtra("parentPosition",parentPosition);
        startActivityForResult(intent,RQD_EDIT_DEVICE);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }
    public static final int RQD_DELETE_DEVICE = 22;

    public void doDeleteDevice(int parentPosition, String deviceName, int deviceId) {
        Intent intent = new Intent(mContext,AddElementActivity.class);
        intent.putExtra("type","deleteDevice");
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("parentPosition",parentPosition);
        startActivityForResult(intent,RQD_DELETE_DEVICE);
        overridePendingTransition(R.anim.pop_enter_anim,0);
    }

    /**
     * Reads the granted permission codes from the local database. A null set returns early and
     * leaves isDeleteAble at its current value.
     */
    private void initPemission() {
        Set<String> permission_set = dbhelper.permission_query();
        if (permission_set==null){
            return;
        }
        Logger.i("AAAA",permission_set.toString());
        if (permission_set.contains(PermissionCode.DELETE_STATION_ELEMETN.getCode())){
            isDeleteAble = true;
        }else{
            isDeleteAble = false;
        }
        Logger.i("AAAA","isDeleteAble = "+isDeleteAble);

    }

    @Override
    protected void initView() {
        // The helper must exist before initPemission runs and before any picture result asks it
        // for the user id.
        dbhelper = new DatabaseHelper(mContext, HuaJieApplition.DB_NAME);
        initPemission();
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is the TabLayout's first child; dividers are drawn only between tabs, with
        // 13 px of padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical);
        linearLayout.setDividerDrawable(drawable);
        linearLayout.setDividerPadding(13);
        save = findViewById(R.id.save);
        addDtu = findViewById(R.id.add_dtu);
        // Tabs are told apart by their title text, which must match TITLES. Basic info shows Save,
        // devices shows Add DTU, and host shows neither.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText().equals(getString(R.string.basic_info))) {
                    addDtu.setVisibility(View.GONE);
                    save.setVisibility(View.VISIBLE);
                }else if(tab.getText().equals(getString(R.string.comm_device))){
                    save.setVisibility(View.GONE);
                    addDtu.setVisibility(View.VISIBLE);
                }else if(tab.getText().equals(getString(R.string.station_host))){
                    save.setVisibility(View.GONE);
                    addDtu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initEvent() {
        // The header back button goes through onBackPressed so that it gets the same
        // unsaved-changes check.
        findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveStation();
            }
        });
        addDtu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAddDtu();
            }
        });
    }
    /**
     * Hides the keyboard through the window's decor view token, so it works whichever field has
     * focus; it does nothing when the input service is unavailable.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    private static final int RQD_REFRESH_ADD = 707;
    /**
     * Sends the current address and coordinates to AddressPointSelectActivity as JSON. Only a
     * result whose "add_refresh" extra is "save" makes the basic-info tab reload its address.
     */
    public void refreshAdd(SingleStationData.Address address,double latitude,double longitude) {
        Intent intent = new Intent(mContext,AddressPointSelectActivity.class);
        AddData addData = new AddData();
        addData.setAddress(address);
        addData.setLatitude(latitude);
        addData.setLongitude(longitude);
        intent.putExtra("AddData", HuaJieApplition.mGson.toJson(addData));
        startActivityForResult(intent,RQD_REFRESH_ADD);
    }


    public  String qcodeResult=null;//扫描二维码的结果

    /**
     * Opens the QR capture screen with an empty extras bundle and FLAG_ACTIVITY_CLEAR_TOP, under
     * RQD_SCAN.
     */
    public void openScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RQD_SCAN);
    }

    private static final int RQD_SCAN = 505;

    private static final int RQD_SEARCH = 606;
    public static final int RQD_PIC_PREVIEW = 808;
    /**
     * Opens the point-of-interest search screen under RQD_SEARCH.
     */
    public void searchAdd() {
        Intent intent = new Intent(mContext,PoiSearchActivity.class);
        startActivityForResult(intent,RQD_SEARCH);
    }

    /**
     * Each handled branch requires RESULT_OK and non-null data, so a cancelled sub-screen changes
     * nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RQD_SCAN&&resultCode==RESULT_OK && null != data) {
        } else if (requestCode == RQD_SEARCH&&resultCode==RESULT_OK && null != data) {
        }else if (requestCode == RQD_REFRESH_ADD&&resultCode==RESULT_OK&&data!=null){
            if ("save".equals(data.getStringExtra("add_refresh"))) {
                ((BasicInfoFragment)pagerAdapter.getInfoF()).refreshAddBack();
            }
        }else if (requestCode == ImageSelector.IMAGE_REQUEST_CODE&&resultCode==RESULT_OK&&data!=null){
            Logger.i("AAAA","onActivityResult picselect back");
            // Starts a new batch. The collected list is emptied, the expected count is set to the
            // number of pictures picked, and the dialog first shows 0 of that count, for example
            // "0/3".
            List<String> picList = data.getStringArrayListExtra("select_result");
            //上传成功失败都是接受一条
            uploadFileList.clear();
            uploadPictureCount = picList.size();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.picture_is_uploading)+"，"+uploadFileList.size()+"/"+uploadPictureCount);
            progressDialog.show();
            // Each file is sent to its own URL, which carries the stored user id and the file's
            // extension taken after the last dot. "/sdcard/a.png" gives "png", while a path with
            // no dot, or whose only dot is its first character, gives an empty type.
            String uId = dbhelper.kv_find_by_key("userId");
            List<String []> paths = new ArrayList<>();
            for (String path : picList) {
                Logger.d(path);
                int dotIndex = path.lastIndexOf(".");
                String imagetype = "";
                if (dotIndex>0){
                    imagetype = path.substring(dotIndex+1);
                }
                paths.add(new String[]{HuaJieApplition.PICTURE_UPLOAD_URL+"?imageType="+imagetype+"&userId="+uId,path});
            }
            // Upload results arrive later as messages to handler, one per file.
            HttpApi.sendFileDataByStream(handler,paths);
        }else if (requestCode == RQD_PIC_PREVIEW && resultCode == RESULT_OK && null != data) {
            Logger.i("AAAA","onActivityResult PIC_PREVIEW back");
            // The preview screen's edited list and size are read from its static state, not from
            // the result intent.
            List<String> picList = ManageStationPicPreview.getmList();
            int currentSize = ManageStationPicPreview.getCurrentSize();
            ((BasicInfoFragment)pagerAdapter.getInfoF()).refreshPics(picList,currentSize);
        }else if (requestCode == RQD_ADD_DTU&&resultCode==RESULT_OK&&data!=null){
            // DTU changes reload the whole device list with position -1. Device changes below pass
            // back the group position, which is also -1 when the extra is missing.
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                ((CommDeviceFragment)pagerAdapter.getCommF()).initData(-1);
                Toast.makeText(mContext, getString(R.string.add_successful), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RQD_EDIT_DTU&&resultCode==RESULT_OK&&data!=null){
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                ((CommDeviceFragment)pagerAdapter.getCommF()).initData(-1);
                Toast.makeText(mContext, getString(R.string.modify_success0), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RQD_DELETE_DTU&&resultCode==RESULT_OK&&data!=null){
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                ((CommDeviceFragment)pagerAdapter.getCommF()).initData(-1);
                Toast.makeText(mContext, getString(R.string.delete_already), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RQD_ADD_DEVICE&&resultCode==RESULT_OK&&data!=null){
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                int parentPosition = data.getIntExtra("parentPosition", -1);
                ((CommDeviceFragment)pagerAdapter.getCommF()).initData(parentPosition);
                Toast.makeText(mContext, getString(R.string.add_successful), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RQD_EDIT_DEVICE&&resultCode==RESULT_OK&&data!=null){
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                int parentPosition = data.getIntExtra("parentPosition", -1);
                ((CommDeviceFragment)pagerAdapter.getCommF()).initData(parentPosition);
                Toast.makeText(mContext, getString(R.string.modify_success0), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RQD_DELETE_DEVICE&&resultCode==RESULT_OK&&data!=null){
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                int parentPosition = data.getIntExtra("parentPosition", -1);
                ((CommDeviceFragment)pagerAdapter.getCommF()).initData(parentPosition);
                Toast.makeText(mContext, getString(R.string.delete_already), Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == RQD_TRANSFER_STATION&&resultCode==RESULT_OK&&data!=null){
            // The new owner's id is read from AddElementActivity's static user data.
            boolean result = data.getBooleanExtra("result",false);
            if (result){
                //更新为新所属人
                ((BasicInfoFragment)pagerAdapter.getInfoF()).changeOwnerInfo(AddElementActivity.getUserData().getId());
                Toast.makeText(mContext, getString(R.string.transfer_successful), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so that JsPermission can complete the permission requests it
        // started.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Built with the looper of the thread that creates the activity, so the dialog and the upload
     * list are touched on that same thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case  R.id.upload_picture_success:
                    if (progressDialog!=null) {
                        // msg.obj carries the uploaded picture's result string, and the dialog
                        // text advances, for example to "2/3".
                        uploadFileList.add((String) msg.obj);
                        progressDialog.setMessage(activity.getString(R.string.picture_is_uploading)+"，"+uploadFileList.size()+"/"+uploadPictureCount);
                    }
                    // The dialog closes and the fragment gets the list only when every picture has
                    // reported. Results arrive in completion order, not selection order; the empty
                    // placeholders of failed uploads are left out.
                    if (uploadFileList.size() == uploadPictureCount) {
                        if (progressDialog!=null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        uploadFileList.removeAll(Collections.singleton(""));
                        ((BasicInfoFragment)pagerAdapter.getInfoF()).selectPicBack(uploadFileList);
                    }
                    break;
                case  R.id.upload_picture_failed:
                    // A failed upload goes through the success branch with an empty placeholder, so it
                    // counts and, when it is the last file to report back, ends the batch.
                    handleMessage(obtainMessage(R.id.upload_picture_success, ""));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Filled in completion order during one upload batch and cleared when the next batch starts.
     */
    private List<String> uploadFileList = new ArrayList<>();//上传成功的图片列表集合
    private int uploadPictureCount = 0;//上传列表的总数
    /**
     * A single dialog serves both saving and uploading; whichever task finishes dismisses it and
     * clears the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Leaves at once only when the form has been saved and checkIsEditSaved reports no edits
     * since; otherwise it asks for confirmation. Confirming calls
     * MyStationListActivity.setIsNewAdd, marks the form saved and finishes, while cancelling keeps
     * the screen open.
     */
    @Override
    public void onBackPressed() {
        final BasicInfoFragment infoF = ((BasicInfoFragment)pagerAdapter.getInfoF());
        if (infoF.isSaved()&&infoF.checkIsEditSaved()){
            finish();
        }else{
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.sure_to_exit))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MyStationListActivity.setIsNewAdd();
                            infoF.setSaved(true);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }
}
