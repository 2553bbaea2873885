/*
 * Shows the current user's device events from the last three months as a paged, pull-to-refresh
 * list that two drop-down filters narrow by level and type. Pull-to-refresh, load-more and each
 * filter pick all go through getUserEventList, which sends the alertLevel and alertType fields to
 * EventService with an offset and a page size of 15. The response either replaces eventList
 * (offset 0) or is appended to it, and a notifyDataSetChanged call follows each non-null success.
 * A first-page load that returns events also records a last-read time in per-user preferences and
 * clears the application's new-message flag.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.EventFilterItemAdapter;
import com.evdalor.app.adapter.UserEventListAdapter;
import com.evdalor.app.bean.response.event.QueryDeviceEventResponse;
import com.evdalor.app.bean.response.powerstation.pojo.DeviceEventBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.SPUtil;
import com.evdalor.app.view.dropdownmenu.DropDownMenu;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EventMessageActivity extends BaseActivity {

    private RelativeLayout back;
    private View emptyView;
    private DropDownMenu mDropDownMenu;
    private XRecyclerView mRecyclerView;
    private UserEventListAdapter userEventListAdapter = null;
    /**
     * Passed to the adapter in initView as the same instance, so it is changed in place with clear
     * and addAll; reassigning it would leave the adapter showing the old list.
     */
    private List<DeviceEventBean> eventList = new ArrayList<>();
    /**
     * Filter values sent to the server, where null means no filter. Level uses 3 for info, 2 for
     * warning and 1 for error, the reverse of the menu order.
     */
    private Integer alertLevel;
    private Integer alertType;
    /**
     * Read from the launching intent's fromJpush extra; onBackPressed uses it to choose between a
     * normal back and opening MainActivity.
     */
    private boolean fromJpush = false;
    private DatabaseHelper dbhelper;
    private LinearLayout netError;
    /**
     * Preferences keyed by the user id, so each user keeps a separate last_msg_read_time.
     */
    private SharedPreferences mSp;

    @Override
    protected void initView() {
        fromJpush = getIntent().getBooleanExtra("fromJpush", false);
        mDropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        back = (RelativeLayout) findViewById(R.id.back_layout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRecyclerView = (XRecyclerView) findViewById(R.id.userEventList);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.empty_view);
        netError = (LinearLayout) findViewById(R.id.net_error);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Both listeners wait 500 ms before starting the request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        getUserEventList(0, alertLevel, alertType);
                    }

                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The offset is the number of events already loaded: with 30 shown, the
                        // next request asks for offset 30.
                        int position = eventList.size();
                        getUserEventList(position, alertLevel, alertType);
                    }

                }, 500);
            }
        });
        userEventListAdapter = new UserEventListAdapter(this, eventList);
        mRecyclerView.setAdapter(userEventListAdapter);
        mRecyclerView.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A failed load leaves netError visible, so returning to this screen retries by entering
        // the refreshing state again.
        if(netError.getVisibility() == View.VISIBLE){
            mRecyclerView.setRefreshing(true);
        }
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void initEvent() {
        //初始化数据
        final String headers[] = {getString(R.string.user_event_list_level), getString(R.string.user_event_list_type)};

        final String levels[] = {
                getString(R.string.user_event_list_all),
                getString(R.string.user_event_list_info),
                getString(R.string.user_event_list_warn),
                getString(R.string.user_event_list_error)
        };

        final String types[] = {
                getString(R.string.user_event_list_all),
                getString(R.string.user_event_list_dtu),
                getString(R.string.user_event_list_device),
                getString(R.string.user_event_list_video)
        };

        List<String> headerList = Arrays.asList(headers);
        final ListView levelListView = new ListView(this);
        levelListView.setDividerHeight(0);
        final EventFilterItemAdapter alertLevelAdapter = new EventFilterItemAdapter(this, Arrays.asList(levels));
        levelListView.setAdapter(alertLevelAdapter);

        final ListView typeListView = new ListView(this);
        typeListView.setDividerHeight(0);
        final EventFilterItemAdapter alertTypeAdapter = new EventFilterItemAdapter(this, Arrays.asList(types));
        typeListView.setAdapter(alertTypeAdapter);
        levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertLevelAdapter.setCheckItem(position);
                // Position 0 is the All entry: the tab text goes back to the header and the filter
                // is cleared. Other positions map in reverse, so Error at position 3 sends level
                // 1.
                if (position == 0) {
                    mDropDownMenu.setTabText(headers[0]);
                    alertLevel = null;
                }else{
                    mDropDownMenu.setTabText(levels[position]);
                    switch (position){
                        case 1:
                            alertLevel = 3;
                            break;
                        case 2:
                            alertLevel = 2;
                            break;
                        case 3:
                            alertLevel = 1;
                            break;
                        default:
                            alertLevel = null;
                    }
                }
                mDropDownMenu.closeMenu();
                // A filter change always reloads from offset 0, which replaces the list instead of
                // appending to it.
                getUserEventList(0, alertLevel, alertType);
            }

        });
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alertTypeAdapter.setCheckItem(position);
                if (position == 0) {
                    mDropDownMenu.setTabText(headers[1]);
                    alertType = null;
                }else{
                    mDropDownMenu.setTabText(types[position]);
                    // Type positions map directly: 1 is DTU, 2 is device and 3 is video.
                    switch (position){
                        case 1:
                            alertType = 1;
                            break;
                        case 2:
                            alertType = 2;
                            break;
                        case 3:
                            alertType = 3;
                            break;
                        default:
                            alertType = null;
                    }
                }
                mDropDownMenu.closeMenu();
                getUserEventList(0, alertLevel, alertType);
            }

        });


        // Popup order must match headerList: the level list sits under the first tab and the type
        // list under the second.
        List<View> popupViews = new ArrayList<>();
        popupViews.add(levelListView);
        popupViews.add(typeListView);

        mDropDownMenu.setDropDownMenu(headerList, popupViews);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        mSp = SPUtil.getSp(this, "display_sp_uid" + HuaJieApplition.uId);
        super.onCreate(savedInstanceState);
    }

    /**
     * 异步获取设备事件列表，筛选条件取自当前选中的级别与类型字段
     * @param position  起始位置
     * @param alertLevel 事件级别，1表示错误，2表示警告，3表示提示
     * @param alertType  事件类型，1 表示 DTU，2表示逆变器设备，3表示视频
     */
    public void getUserEventList(final int position, Integer alertLevel, Integer alertType){
        // Hidden up front; onSuccess shows it again only when page zero comes back empty.
        emptyView.setVisibility(View.GONE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The window is the last three months up to now: a call at 14:00 sets endTime to that
        // moment and startTime to the same clock time three calendar months earlier.
        Calendar c = Calendar.getInstance();
        String endTime = sdf.format(c.getTime());
        c.add(Calendar.MONTH, -3);
        String startTime = sdf.format(c.getTime());
        // Offset and page size go as strings, sorted by event_time descending so the newest event
        // comes first. The filters are read from the fields rather than the parameters, and an
        // unset one is passed as null.
        ViseHttp.RETROFIT().create(EventService.class).queryEvent(HuaJieApplition.uId,HuaJieApplition.pwd,""+position,"15",startTime,endTime,"event_time","DESC",this.alertLevel!=null?""+this.alertLevel:null,this.alertType!=null?""+this.alertType:null,null).compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<QueryDeviceEventResponse>(new ACallback<QueryDeviceEventResponse>() {
            @Override
            public void onSuccess(QueryDeviceEventResponse data) {
                if (data == null){
                    return;
                }
                netError.setVisibility(View.GONE);
                // Offset 0 replaces the list and ends the refresh; any other offset appends and
                // ends the load-more.
                if (position == 0){
                    eventList.clear();
                    eventList.addAll(data.getEventList());
                    if (!eventList.isEmpty()) {
                        Calendar c = Calendar.getInstance();
                        // The first event is the newest, so its time plus one second becomes the
                        // last-read mark: an event at 09:30:00 stores the milliseconds of
                        // 09:30:01, placing the mark after everything just shown.
                        c.setTimeInMillis(eventList.get(0).getDateTime().getTime());
                        c.add(Calendar.SECOND, 1);
                        SPUtil.putString(mSp, "last_msg_read_time", String.valueOf(c.getTimeInMillis()));
                        HuaJieApplition.HAVE_NEW_MSG_INVERTER = false;
                    }else{
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Clears the no-more state so load-more works again after a refresh.
                    mRecyclerView.setIsnomore(false);
                    mRecyclerView.refreshComplete();
                }else {
                    List<DeviceEventBean> events = data.getEventList();
                    eventList.addAll(events);
                    // A short page means the server has nothing further: a full page of 15 keeps
                    // load-more open, while 7 stops it.
                    if (events.size() < 15) {
                        mRecyclerView.noMoreLoading();
                    } else {
                        mRecyclerView.loadMoreComplete();
                    }
                }
                userEventListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Ends whichever spinner this request started, then swaps the empty view for the
                // network-error view that onResume checks.
                if (position == 0){
                    mRecyclerView.refreshComplete();
                }else {
                    mRecyclerView.loadMoreComplete();
                }
                emptyView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            }
        }));
    }

    @Override
    public void onBackPressed() {
        // An open filter menu is closed first, so back never leaves the screen while a popup is
        // showing.
        if (mDropDownMenu.isShowing()) {
            mDropDownMenu.closeMenu();
        } else {

            if (!fromJpush){
                super.onBackPressed();
            }else {
                // When opened from a push notification, MainActivity is started with showIndex 2
                // and this screen finished, instead of a plain back.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("showIndex", 2);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_event_list;
    }

}
