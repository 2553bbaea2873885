package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.UpgradeActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.base.QueryApkUpgradeResponse;
import com.evdalor.app.bean.response.event.QueryDeviceEventResponse;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.bean.response.report.QueryPushReportListResponse;
import com.evdalor.app.bean.response.report.pojo.OperationReportBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.MapFragment;
import com.evdalor.app.fragment.MessageFragment;
import com.evdalor.app.fragment.StationFragment;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.util.ActivityCollectUtil;
import com.evdalor.app.util.ActivityUtil;
import com.evdalor.app.util.FragmentController;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.SPUtil;
import com.evdalor.app.view.TitleWithEditText;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.jia.jspermission.utils.JsPermissionUtils;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends UpgradeActivity implements RadioGroup.OnCheckedChangeListener, JsPermissionListener {

    private static final int RQD_SEARCH = 1;
    private RadioGroup mRadioGroup;
    private RadioButton rbStation, rbMessage, rbMine;
    private ImageView mRedPoint;
    private DeviceEventBean lastMsg;
    private OperationReportBean lastMsgMonthReport;
    public static FragmentController fragmentController;

    private Intent foregroundIntent;
    public static PageType pageType = PageType.STATION;

    private TitleWithEditText searchTitle;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PowerStationBean powerStationBean = (PowerStationBean) v.getTag();
        longPressStationId = powerStationBean.getId();
        if (powerStationBean.isTop()) menu.add(0, 1, 0, R.string.station_cancel_top);
        else menu.add(0, 2, 0, R.string.station_top);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    int longPressStationId = -1;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        StationFragment stationFragment = ((StationFragment) fragmentController.getFragment(0));
        stationFragment.getRecyclerView().setRefreshing(true);
        switch (item.getItemId()) {
            case 1://cancel top
                ViseHttp.RETROFIT().create(StationService.class).cancleStationUp(HuaJieApplition.uId, HuaJieApplition.pwd, String.valueOf(longPressStationId))
                        .compose(ApiTransformer.<NoBodyResponse>norTransformer())
                        .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                            @Override
                            public void onSuccess(NoBodyResponse response) {
                                if (response != null && response.getHead().getCode() == 0) {
                                    ((StationFragment) fragmentController.getFragment(0)).setDefaut(getString(R.string.cancel));
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }));
                break;
            case 2://top
                ViseHttp.RETROFIT().create(StationService.class).stationUp(HuaJieApplition.uId, HuaJieApplition.pwd, String.valueOf(longPressStationId))
                        .compose(ApiTransformer.<NoBodyResponse>norTransformer())
                        .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                            @Override
                            public void onSuccess(NoBodyResponse response) {
                                if (response != null && response.getHead().getCode() == 0) {
                                    ((StationFragment) fragmentController.getFragment(0)).setDefaut(getString(R.string.confirm));
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }));
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    private enum PageType {
        STATION(0),
        MAP(1);

        int type;

        PageType(int type) {
            this.type = type;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_w;
    }

    private int showIndex = 0;//默认 显示第一页 电站列表


    private void refreshBundles() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            showIndex = extras.getInt("showIndex", 0);
        }
    }

    private void initJpush(DatabaseHelper helper) {
        JPushInterface.resumePush(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        String tag_alias = helper.kv_find_by_key("userId");
        Set<String> tagSet = new HashSet<>();
        if (tag_alias != null) {
            if (HuaJieApplition.IS_TEST_SERVER) tagSet.add("test_" + tag_alias);
            else tagSet.add(tag_alias);
            JPushInterface.setTags(this, tagSet, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DatabaseHelper helper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        refreshBundles();
        initJpush(helper);
        initAccessToken();
        initPermission();
        super.onCreate(savedInstanceState);
    }

    private void initPermission() {
        if (JsPermissionUtils.needRequestPermission()) {
            JsPermission.with(this).requestCode(22)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .callBack(this).send();
        }
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void initView() {
        searchTitle = (TitleWithEditText) findViewById(R.id.search_title);
        searchTitle.setBackFuncVisiable(false);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_tab_w);
        rbStation = (RadioButton) findViewById(R.id.rb_station);
        rbMessage = (RadioButton) findViewById(R.id.rb_message);
        rbMine = (RadioButton) findViewById(R.id.rb_mine);
        initButton(rbStation);
        initButton(rbMessage);
        initButton(rbMine);
        mRedPoint = (ImageView) activity.findViewById(R.id.msg_red_point_w);
        fragmentController = FragmentController.getInstance(this, R.id.id_fragment_container);
        if (showIndex == 0) {
            fragmentController.showFragment(0);
            searchTitle.setTitleSearchHintMode();
            searchTitle.setLeftIconB();
            searchTitle.setRightIconC();
            searchTitle.setIconsClickable();
            rbStation.setChecked(true);
        } else {
            fragmentController.showFragment(2);
            searchTitle.setTitleTextMode(getResources().getString(R.string.message));
            searchTitle.setIconsUnClickable();
            searchTitle.setIconsGone();
            rbMessage.setChecked(true);
            showIndex = 0;
        }
    }

    @Override
    protected void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(this);

        searchTitle.setTitleClicksListener(new TitleWithEditText.OnTitleClickedListener() {
            @Override
            public void leftViewClick() {
                ActivityUtil.startForwardActivity(MainActivity.this, ReviewActivity.class);
                overridePendingTransition(R.anim.pop_enter_anim, 0);
            }

            @Override
            public void rightViewClick() {
                if (pageType == PageType.STATION) {
                    fragmentController.showFragment(1);
                    searchTitle.setRightIconA();
                    pageType = PageType.MAP;
                } else {
                    fragmentController.showFragment(0);
                    searchTitle.setRightIconC();
                    pageType = PageType.STATION;
                }
            }

            @Override
            public void searchReminderClick() {
                Intent intent = new Intent(MainActivity.this, StationSearchActivity.class);
                intent.putExtra("from", "search");
                startActivityForResult(intent, RQD_SEARCH);
            }
        });
    }

    public void showWhenNotification() {
        fragmentController.showFragment(2);
        searchTitle.setTitleTextMode(getResources().getString(R.string.message));
        searchTitle.setIconsUnClickable();
        searchTitle.setIconsGone();
        rbMessage.setChecked(true);
    }

    public void stationListToMapDisplay(PowerStationBean bean) {
        ((MapFragment) fragmentController.getFragment(1)).setSpecific(bean);
        fragmentController.showFragment(1);
        searchTitle.setRightIconA();
        pageType = PageType.MAP;
    }

    @Override
    protected void onResume() {
        initData();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onResume();
        if (isFirstCheck) { //首次进入时延时检查版本
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkVersion();
                            isFirstCheck = false;
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onDestroy() {
        FragmentController.destoryController();
        super.onDestroy();
    }

    public void initButton(RadioButton button) {
        // 为RadioButton设置drawableTop,必须要在代码中设置大小
        Drawable[] drawables = button.getCompoundDrawables();
        // 设置图片大小
        drawables[1].setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_x),
                getResources().getDimensionPixelSize(R.dimen.dimen_y));
        button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 窗口变暗
     */
    private void makeWindowDark() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 0.7f;
        window.setAttributes(wl);
    }

    private void makeWindowLight() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 1f;
        window.setAttributes(wl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == RQD_SEARCH && data != null) {
            Logger.d("aaaa from StationSearch back to StationList : " + data.getStringExtra("result"));
        }
    }

    @Override
    protected void checkVersionCallBack(boolean showDialog, QueryApkUpgradeResponse response, boolean isDownloading) {
        if (response == null) return;
        response.getHead().getCode();
    }

    private static boolean isFirstCheck = true;

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_message:
                searchTitle.setTitleTextMode(getResources().getString(R.string.message));
                searchTitle.setIconsGone();
                searchTitle.setIconsUnClickable();
                fragmentController.showFragment(2);
                break;
            case R.id.rb_mine:
                searchTitle.setTitleTextMode(getResources().getString(R.string.mine));
                searchTitle.setIconsGone();
                searchTitle.setIconsUnClickable();
                fragmentController.showFragment(3);
                break;
            case R.id.rb_station:
                searchTitle.setIconsClickable();
                if (pageType == PageType.STATION) {
                    searchTitle.setTitleSearchHintMode();
                    searchTitle.setLeftIconB();
                    searchTitle.setRightIconC();
                    fragmentController.showFragment(0);
                } else {
                    searchTitle.setTitleSearchHintMode();
                    searchTitle.setLeftIconB();
                    searchTitle.setRightIconA();
                    fragmentController.showFragment(1);
                }
                break;
        }
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        return super.moveTaskToBack(nonRoot);
    }

    public static void setIsFirstCheck(boolean isFirstCheck) {
        MainActivity.isFirstCheck = isFirstCheck;
    }

    private long clickTime = 0; //记录第一次点击的时间

    @Override
    public void onBackPressed() {
        long secondClick = System.currentTimeMillis();
        if (secondClick - clickTime > 2000) {
            Toast.makeText(this, getString(R.string.back_press_again_will_exit), Toast.LENGTH_SHORT).show();
            clickTime = secondClick;
        } else {
            isFirstCheck = true;
            downloading = false;
            ActivityCollectUtil.finishAll();
        }
    }

    public OperationReportBean getLastMonthReportMsg() {
        return lastMsgMonthReport;
    }

    public void setLastMsgMonthReport(OperationReportBean lastMsgMonthReport) {
        this.lastMsgMonthReport = lastMsgMonthReport;
    }

    public DeviceEventBean getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(DeviceEventBean lastMsg) {
        this.lastMsg = lastMsg;
    }

    private void initData() {
        mRedPoint.setVisibility(View.GONE);

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = dateFormatter.format(now);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);
        String last3Monthe = dateFormatter.format(c.getTime());
        ViseHttp.RETROFIT().create(EventService.class).queryEvent(HuaJieApplition.uId, HuaJieApplition.pwd,
                "0", "1", last3Monthe, nowTime, "event_time", "DESC", null, null, null).compose(ApiTransformer.<QueryDeviceEventResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryDeviceEventResponse>(new ACallback<QueryDeviceEventResponse>() {
                    @Override
                    public void onSuccess(QueryDeviceEventResponse response) {
                        if (response == null || response.getHead().getCode() != 0) {
                            return;
                        } else {
                            List<DeviceEventBean> dataList = response.getEventList();
                            if (!dataList.isEmpty()) {
                                DeviceEventBean deviceEventBean = dataList.get(0);
                                lastMsg = deviceEventBean;
                                String spKeyName = "display_sp_uid" + HuaJieApplition.uId;
                                SharedPreferences sp = SPUtil.getSp(mContext, spKeyName);
                                String last_msg_read_time = SPUtil.getString(sp, "last_msg_read_time", "");
                                long lastReadTime = 0L;
                                if (!TextUtils.isEmpty(last_msg_read_time)) {
                                    lastReadTime = Long.valueOf(last_msg_read_time);
                                }
                                if (!TextUtils.isEmpty(last_msg_read_time) && deviceEventBean.getDateTime().getTime() <= lastReadTime) {
                                    HuaJieApplition.HAVE_NEW_MSG_INVERTER = false;
                                } else {
                                    HuaJieApplition.HAVE_NEW_MSG_INVERTER = true;
                                }
                            } else {
                                HuaJieApplition.HAVE_NEW_MSG_INVERTER = false;
                            }
                            if (HuaJieApplition.HAVE_NEW_MSG_INVERTER) {
                                mRedPoint.setVisibility(View.VISIBLE);
                                ((MessageFragment) fragmentController.getFragment(2)).setMsgRed(true);
                            } else {
                                ((MessageFragment) fragmentController.getFragment(2)).setMsgRed(false);
                            }
                            ((MessageFragment) fragmentController.getFragment(2)).setEventContent();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        if (HuaJieApplition.HAVE_NEW_MSG_INVERTER) {
                            mRedPoint.setVisibility(View.VISIBLE);
                            ((MessageFragment) fragmentController.getFragment(2)).setMsgRed(true);
                        } else {
                            ((MessageFragment) fragmentController.getFragment(2)).setMsgRed(false);
                        }

                        if (HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT) {
                            mRedPoint.setVisibility(View.VISIBLE);
                            ((MessageFragment) fragmentController.getFragment(2)).setReportRed(true);
                        } else {
                            ((MessageFragment) fragmentController.getFragment(2)).setReportRed(false);
                        }
                        ((MessageFragment) fragmentController.getFragment(2)).setLastEventAndReport();

                    }
                }));

        //上月报告
        ViseHttp.RETROFIT().create(EventService.class).queryReportList(HuaJieApplition.uId,
                HuaJieApplition.pwd, "month", "0", "1", null, null, null, null)
                .compose(ApiTransformer.<QueryPushReportListResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryPushReportListResponse>(new ACallback<QueryPushReportListResponse>() {
                    @Override
                    public void onSuccess(QueryPushReportListResponse response) {
                        if (response == null || response.getHead().getCode() != 0) {
                            return;
                        } else {
                            List<OperationReportBean> dataList = response.getBeanList();
                            if (!dataList.isEmpty()) {
                                OperationReportBean bean = dataList.get(0);
                                lastMsgMonthReport = bean;
                                String spKeyName = "display_sp_uid" + HuaJieApplition.uId;
                                SharedPreferences sp = SPUtil.getSp(mContext, spKeyName);
                                String last_report_read_id = SPUtil.getString(sp, "last_report_read_id", "");
                                int lastReadId = 0;
                                if (!TextUtils.isEmpty(last_report_read_id)) {
                                    lastReadId = Integer.valueOf(last_report_read_id);
                                }
                                if (!TextUtils.isEmpty(last_report_read_id) && bean.getId() <= lastReadId) {
                                    HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT = false;
                                } else {
                                    HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT = true;
                                }
                                if (HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT) {
                                    mRedPoint.setVisibility(View.VISIBLE);
                                    ((MessageFragment) fragmentController.getFragment(2)).setReportRed(true);
                                } else {
                                    ((MessageFragment) fragmentController.getFragment(2)).setReportRed(false);
                                }
                                ((MessageFragment) fragmentController.getFragment(2)).setReportContent();
                            } else {
                                HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT = false;
                            }
                            String sp_work_workorder_file_name = HuaJieApplition.IS_TEST_SERVER ? "workorder_sp_" + HuaJieApplition.uId : "workorder_sp_work_" + HuaJieApplition.uId;
                            SharedPreferences workorder_sp = SPUtil.getSp(MainActivity.this, sp_work_workorder_file_name);
                            String last_order_work_id = SPUtil.getString(workorder_sp, "work_order_time", "");
                            long lastWorkOrderId = 0;
                            if (!TextUtils.isEmpty(last_order_work_id)) {
                                lastWorkOrderId = Long.valueOf(last_order_work_id);
                            }

                            String last_readWorkOrderStr = SPUtil.getString(workorder_sp, "work_read_time", "");
                            long last_readWorkOrderId = 0;
                            if (!TextUtils.isEmpty(last_readWorkOrderStr)) {
                                last_readWorkOrderId = Long.valueOf(last_readWorkOrderStr);
                            }

                            if (lastWorkOrderId > last_readWorkOrderId) {
                                mRedPoint.setVisibility(View.VISIBLE);
                                ((MessageFragment) fragmentController.getFragment(2)).setWorkOrderRed(true);
                            } else {
                                ((MessageFragment) fragmentController.getFragment(2)).setWorkOrderRed(false);
                            }
                            ((MessageFragment) fragmentController.getFragment(2)).setLastNotice();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        String sp_work_workorder_file_name = HuaJieApplition.IS_TEST_SERVER ? "workorder_sp_" + HuaJieApplition.uId : "workorder_sp_work_" + HuaJieApplition.uId;
                        SharedPreferences workorder_sp = SPUtil.getSp(MainActivity.this, sp_work_workorder_file_name);
                        String last_order_work_id = SPUtil.getString(workorder_sp, "work_order_time", "");
                        long lastWorkOrderId = 0;
                        if (!TextUtils.isEmpty(last_order_work_id)) {
                            lastWorkOrderId = Long.valueOf(last_order_work_id);
                        }

                        String last_readWorkOrderStr = SPUtil.getString(workorder_sp, "work_read_time", "");
                        long last_readWorkOrderId = 0;
                        if (!TextUtils.isEmpty(last_readWorkOrderStr)) {
                            last_readWorkOrderId = Long.valueOf(last_readWorkOrderStr);
                        }

                        if (lastWorkOrderId > last_readWorkOrderId) {
                            mRedPoint.setVisibility(View.VISIBLE);
                            ((MessageFragment) fragmentController.getFragment(2)).setWorkOrderRed(true);
                        } else {
                            ((MessageFragment) fragmentController.getFragment(2)).setWorkOrderRed(false);
                        }
                        ((MessageFragment) fragmentController.getFragment(2)).setLastNotice();
                    }
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permission) {
    }

    @Override
    public void onCancel(int requestCode, String... permission) {
    }
}
