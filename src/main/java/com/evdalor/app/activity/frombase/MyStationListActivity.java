/*
 * Shows the user's power stations in a paged pull-to-refresh list and sends taps, long presses and
 * title-bar actions to other screens. Each refresh or load-more sets mode and the start offset,
 * then refreshList asks for the next page of 8 with "install_date" and "DESC" arguments. The
 * callbacks replace or extend stationList and switch the empty and network-error panels. Delete is
 * offered through a context menu only when the locally stored permission set holds the delete
 * code. Search and delete results come back through onActivityResult, which either swaps the
 * adapter's data for entries of the static mDatas or starts a new refresh.
 */
package com.evdalor.app.activity.frombase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.MyStationManageListAdapter;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.view.TitleWithEditText;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * @desc 我的电站管理页
 */
public class MyStationListActivity extends BaseActivity {

    /**
     * Request code for the delete screen; onActivityResult matches it to show a toast and reload
     * the list.
     */
    private static final int RQD_DELETE_STATION = 55;

    private TitleWithEditText myStationTitle;
    private DatabaseHelper dbhelper;
    /**
     * Stays false unless initPemission finds the delete code, and while false a long press opens
     * no menu.
     */
    private boolean isDeleteAble = false;
    private MyStationManageListAdapter stationListAdapter;
    private LinearLayout myStationEmpty;
    private LinearLayout netError;
    private List<PowerStationBean> stationList = new ArrayList<>();
    private XRecyclerView recyclerView;
    /**
     * Static, so setIsNewAdd can raise it without an instance; onResume clears it after use, so
     * each call causes at most one extra refresh.
     */
    private static boolean isNewAdd = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mystation_list;
    }

    /**
     * setSearchResult indexes into this static list with the position the search screen returns,
     * so that position must lie inside it; this class only reads it.
     */
    public static List<PowerStationBean> mDatas = new ArrayList<PowerStationBean>();
    private static final int RQD_SEARCH = 66;

    /**
     * Set by a long press to the pressed row and reset to -1 by a plain tap.
     */
    private int longPressedPosition = -1;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses setRefreshing(true), the same call that starts the first load in initView.
        recyclerView.setRefreshing(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public static void setIsNewAdd() {
        isNewAdd = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each of the three checks is independent, so several can call setRefreshing(true) in one
        // pass: the list is still empty, a new station was flagged, or the last load failed and
        // left the error panel showing.
        if (stationList.size() == 0) {
            recyclerView.setRefreshing(true);
        }
        if (isNewAdd) {
            recyclerView.setRefreshing(true);
            isNewAdd = false;
        }
        if (netError.getVisibility() == View.VISIBLE) {
            recyclerView.setRefreshing(true);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void initHeader() {
        myStationTitle = (TitleWithEditText) findViewById(R.id.mystation_title);
        myStationTitle.setIconsGone();
        myStationTitle.setBackFuncVisiable(true);
    }

    private void initPemission() {
        // A null set returns early and leaves isDeleteAble at its current value, which is false on
        // first entry.
        Set<String> permissionSet = dbhelper.permission_query();
        if (permissionSet == null) {
            return;
        }

        if (permissionSet.contains(PermissionCode.DELETE_STATION_ELEMETN.getCode())) {
            isDeleteAble = true;
        } else {
            isDeleteAble = false;
        }

    }

    @Override
    protected void initView() {
        // Must come before initPemission, which reads the permission set through this helper.
        dbhelper = new DatabaseHelper(mContext, HuaJieApplition.DB_NAME);
        initPemission();
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        myStationEmpty = (LinearLayout) findViewById(R.id.my_station_empty);
        netError = (LinearLayout) findViewById(R.id.net_error);

        // 实例化适配器
        stationListAdapter = new MyStationManageListAdapter(this, stationList);
        stationListAdapter.setRecyclerViewOnItemClickListener(new MyStationManageListAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // A tap cancels any remembered long-press row, then opens the manage screen for
                // that station's id; a null entry is ignored.
                longPressedPosition = -1;
                PowerStationBean item = stationList.get(position);
                if (item == null) {
                    return;
                }
                Intent tostatManage = new Intent(mContext, ManageStationActivity.class);
                tostatManage.putExtra("stationId", item.getId());
                mContext.startActivity(tostatManage);
            }
        });
        stationListAdapter.setOnItemLongClickListener(new MyStationManageListAdapter.RecyclerViewOnItemLongClickListener() {

            @Override
            public boolean onItemLongClickListener(View view, int position) {
                Logger.i("AAAA", "onItemLongClick : " + position);
                // The event is consumed even without permission, so the press ends quietly with no
                // menu.
                if (!isDeleteAble) {
                    return true;
                }
                longPressedPosition = position;
                PowerStationBean item = stationList.get(position);
                if (item == null) {
                    return true;
                }
                // The row is registered only for this one press: the bean is put in the tag so
                // onCreateContextMenu can read it, the menu is opened at once, and the view is
                // unregistered again.
                registerForContextMenu(view);
                view.setTag(item);
                openContextMenu(view);
                view.setTag(position); // the adapter reads the row's position from the tag on the next long press
                unregisterForContextMenu(view);
                return true;
            }
        });
        recyclerView.setAdapter(stationListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Both actions wait 500 ms on a Handler before loading. A refresh starts at offset 0,
        // while load-more starts at the current row count; for example, after 16 rows it asks for
        // offset 16, which is the third page of 8.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mode = Mode.FRESH;
                        start = 0;
                        refreshList();
                    }
                }, 500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mode = Mode.LOAD_MORE;
                        start = stationList.size();
                        refreshList();
                    }
                }, 500);
            }
        });
        // Starts the first load as soon as the view is built.
        recyclerView.setRefreshing(true);
        // The recycler view itself is also registered; a menu for it gets the delete entry only if
        // its tag holds a station.
        registerForContextMenu(recyclerView);

    }

    public void setSearchResult(int position) {
        // A non-negative position shows only that one entry of mDatas, while a negative one shows
        // all of mDatas.
        if (position >= 0) {
            List<PowerStationBean> searchData = new ArrayList<PowerStationBean>();
            searchData.add(mDatas.get(position));
            stationListAdapter.setData(searchData);
        } else {
            stationListAdapter.setData(mDatas);
        }
    }

    @Override
    protected void initEvent() {
        myStationTitle.setTitleClicksListener(new TitleWithEditText.OnTitleClickedListener() {

            @Override
            public void searchReminderClick() {
                doSearchStation();
            }

            @Override
            public void rightViewClick() {
                doFastBuildStation();
            }

            @Override
            public void leftViewClick() {
                doBackPress();
            }
        });

    }

    private void doSearchStation() {
        Intent intent = new Intent(this, MyStationSearchActivity.class);
        intent.putExtra("from", "MyStation");
        startActivityForResult(intent, RQD_SEARCH);
    }

    private void doAddStation() {
        Intent intent = getIntent();
        Bundle extras = new Bundle();
        extras.putString("refererClassName", this.getClass().getName());
        intent.putExtras(extras);
        intent.setClass(this, StationAddActivity.class);
        startActivity(intent);
    }

    private void doFastBuildStation() {
        Intent intent = new Intent(mContext, FastBuildStationActivity.class);
        startActivity(intent);
    }

    private void doBackPress() {
        finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The station id goes in as the menu item's group id and 0 as its item id, so
        // onContextItemSelected can identify the delete action and recover the station through
        // getGroupId.
        PowerStationBean item = (PowerStationBean) v.getTag();
        if (item != null) {
            menu.add(item.getId(), 0, 0, R.string.delete_station);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                // Deletion happens on another screen, given type "deleteStation" and the station
                // id; its outcome comes back under RQD_DELETE_STATION.
                Intent todelete = new Intent(mContext, AddElementActivity.class);
                todelete.putExtra("type", "deleteStation");
                todelete.putExtra("stationId", item.getGroupId());
                startActivityForResult(todelete, RQD_DELETE_STATION);
                overridePendingTransition(R.anim.pop_enter_anim, 0);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Tells the shared callbacks whether to replace or append the rows and which completion call
     * to make on the list.
     */
    enum Mode {
        FRESH, LOAD_MORE
    }

    private boolean isTop = false;
    /**
     * start is the row offset sent with the query and size is the page length; both are sent as
     * strings.
     */
    int start = 0;
    int size = 8;
    Mode mode = Mode.FRESH;

    private void refreshList() {
        // Reads start, size and mode from fields that the loading listener sets just before
        // calling; mode is read again when the response arrives.
        ViseHttp.RETROFIT()
                .create(StationService.class)
                .queryWitoutWeather(HuaJieApplition.uId,
                        HuaJieApplition.pwd,
                        String.valueOf(start),
                        String.valueOf(size),
                        "install_date", "DESC")
                .compose(ApiTransformer.norTransformer())
                .subscribe(
                        new ApiCallbackSubscriber<QueryPowerStationResponse>(
                                new ACallback<QueryPowerStationResponse>() {
                                    @Override
                                    public void onSuccess(QueryPowerStationResponse data) {
                                        // A null response or a non-zero head code leaves the rows
                                        // untouched and hides the error panel; a refresh also
                                        // clears the list's no-more state.
                                        if (data == null || data.getHead().getCode() != 0) {
                                            netError.setVisibility(View.GONE);
                                            if (mode == Mode.FRESH) {
                                                recyclerView.setIsnomore(false);
                                                recyclerView.refreshComplete();
                                                return;
                                            }
                                            recyclerView.loadMoreComplete();
                                        } else {
                                            netError.setVisibility(View.GONE);
                                            List<PowerStationBean> list = data.getPowerStations();
                                            if (mode == Mode.FRESH) {
                                                // A refresh clears the rows before appending, so
                                                // afterwards the list holds just the first page.
                                                stationList.clear();
                                                recyclerView.setIsnomore(false);
                                                recyclerView.refreshComplete();
                                            } else {
                                                // A page shorter than size marks the end; for
                                                // example, 5 rows when 8 were asked for calls
                                                // noMoreLoading, while a full page of 8 allows
                                                // another load.
                                                if (list.size() < size) { // 没有更多了
                                                    recyclerView.noMoreLoading();
                                                } else {
                                                    recyclerView.loadMoreComplete();
                                                }
                                            }
                                            stationList.addAll(list);
                                            stationListAdapter.notifyDataSetChanged();
                                            // Once the rows are in, the empty panel is shown only
                                            // when the list holds no rows at all.
                                            if (stationList.size() > 0) {
                                                myStationEmpty.setVisibility(View.GONE);
                                            } else {
                                                myStationEmpty.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        if (mode == Mode.FRESH) {
                                            recyclerView.refreshComplete();
                                        } else {
                                            recyclerView.loadMoreComplete();
                                        }
                                        myStationEmpty.setVisibility(View.GONE);
                                        // A failure drops every loaded row and shows the error
                                        // panel, and that visible panel makes the next onResume
                                        // start a refresh.
                                        stationList.clear();
                                        stationListAdapter.notifyDataSetChanged();
                                        netError.setVisibility(View.VISIBLE);
                                    }
                                })
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search screen's "quit" result matches neither "found" nor "foundAll", so the list is
        // left unchanged.
        if (resultCode == RESULT_OK && requestCode == RQD_SEARCH) {
            // "found" carries the index of the chosen entry in mDatas, "foundAll" asks for the
            // whole list, and any other result changes nothing.
            if (data != null && "found".equals(data.getStringExtra("result"))) {
                int position = data.getIntExtra("position", -1);
                if (position >= 0) {
                    setSearchResult(position);
                }
            } else if (data != null && "foundAll".equals(data.getStringExtra("result"))) {
                setSearchResult(-1);
            }
        } else if (resultCode == RESULT_OK && requestCode == RQD_DELETE_STATION) {
            // Only a true "result" extra from the delete screen shows the toast and starts a
            // reload.
            if (data.getBooleanExtra("result", false)) {
                Toast.makeText(mContext, getString(R.string.delete_already), Toast.LENGTH_SHORT).show();
                recyclerView.setRefreshing(true);
            }
        }
    }
}
