/*
 * Lists the user's power stations matching the host activity's current keyword, fetched page by
 * page from StationService.queryStationList into the static stationList that backs the adapter.
 * Pull-to-refresh and load-more set mode and start after a 300 ms delay, then recyclerViewRefresh
 * sends the request; its callback reads mode to decide whether to replace or append, how to end
 * the loading indicator, and whether to show the empty or network-error panel. init must run
 * before initEvent, which ends by putting the list into its refreshing state for the initial load,
 * and tapping a row opens ManageStationActivity with that station's id.
 */
package com.evdalor.app.fragment.mystationsearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.ManageStationActivity;
import com.evdalor.app.activity.frombase.MyStationSearchActivity;
import com.evdalor.app.adapter.MyStationManageListAdapter;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.fragment.BaseFragment;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;

public class SearchMyStationFragment extends BaseFragment {
    public static final int RED_FROM_SEARCH = 5;
    /**
     * Static and mutated in place, never reassigned, because the adapter is built on this same
     * list in init.
     */
    public static List<PowerStationBean> stationList = new ArrayList<>();
    private XRecyclerView rvDisplay;
    private MyStationManageListAdapter adapterDisplay;
    private LinearLayout empty;
    private LinearLayout netError;
    /**
     * Offset of the first row to request and number of rows per page, both sent as strings.
     */
    int start = 0;
    int size = 10;
    /**
     * Tells the response callback which kind of request is in flight; set by the delayed runnables
     * just before each request.
     */
    Mode mode = Mode.FRESH;

    enum Mode {
        FRESH, LOAD_MORE
    }

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_mystation_search, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        initEvent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {


        //显示可搜索的激活状态
        ((MyStationSearchActivity) getActivity()).setLoadingGone();

        // Resyncs the rows and the empty panel with the static list each time the fragment becomes
        // visible again.
        if (!hidden) {
            adapterDisplay.notifyDataSetChanged();
            //显示结果为空或者远程出错
            if (stationList.size() == 0) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void init() {
        //初始化RecycleView容器
        rvDisplay = (XRecyclerView) rootView.findViewById(R.id.rv_mystation_search);
        // The adapter holds stationList itself, so later clear/addAll plus notifyDataSetChanged
        // update the rows.
        adapterDisplay = new MyStationManageListAdapter(rootView.getContext(), stationList);
        rvDisplay.setAdapter(adapterDisplay);
        LinearLayoutManager mLinearLayoutmanager = new LinearLayoutManager(rootView.getContext().getApplicationContext());
        mLinearLayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDisplay.setLayoutManager(mLinearLayoutmanager);

        //显示信息为空
        empty = (LinearLayout) rootView.findViewById(R.id.mystation_result_empty);
        //网络问题
        netError = (LinearLayout) rootView.findViewById(R.id.net_error);
    }

    /**
     * Ends both the refresh and load-more indicators; the 300 ms Thread.sleep blocks whichever
     * thread calls this.
     */
    public void refreshRvDisplay() {
        adapterDisplay.notifyDataSetChanged();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        rvDisplay.refreshComplete();
        rvDisplay.loadMoreComplete();
    }

    /**
     * recycle view 上下拉控制
     * 子项目点击监听
     */
    private void initEvent() {
        rvDisplay.setLoadingListener(new XRecyclerView.LoadingListener() {

            //设置mode，切换显示&发送不同请求
            @Override
            public void onRefresh() {
                //延迟一段时间
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.FRESH;
                        // A refresh always restarts from offset 0 so the first page replaces the
                        // current results.
                        start = 0;
                        recyclerViewRefresh();
                    }
                }, 300);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mode = Mode.LOAD_MORE;
                        // The next page starts after what is already loaded, e.g. after two full
                        // pages of 10 the offset is 20.
                        start = stationList.size();
                        recyclerViewRefresh();
                    }
                }, 300);
            }
        });

        adapterDisplay.setRecyclerViewOnItemClickListener(new MyStationManageListAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // Null entries are ignored rather than opening the manage screen without an id.
                PowerStationBean powerStationBean = stationList.get(position);
                if (powerStationBean == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ManageStationActivity.class);
                intent.putExtra("stationId", powerStationBean.getId());
                getActivity().startActivity(intent);
            }
        });

        //初始启动刷新；
        rvDisplay.setRefreshing(true);

    }

    private void recyclerViewRefresh() {
        //发起远程请求,拿搜索关键词
        String currentKeyword = ((MyStationSearchActivity) getActivity()).getCurrentKeyword();
        //直接使用接口
        ViseHttp.RETROFIT().create(StationService.class)
                .queryStationList(HuaJieApplition.uId, HuaJieApplition.pwd, String.valueOf(start), String.valueOf(size), currentKeyword)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<QueryPowerStationResponse>() {
                    @Override
                    public void onSuccess(QueryPowerStationResponse data) {
                        netError.setVisibility(View.GONE);
                        // A null response or a non-zero head code counts as no data: the list
                        // stays as it is and only the indicator is ended.
                        if (data == null || (data.getHead().getCode() != 0)) {
                            if (mode == Mode.FRESH) {
                                rvDisplay.refreshComplete();
                                rvDisplay.setIsnomore(false);
                                //接口没有返回数据，不需要stationList.clear();
                            } else {
                                rvDisplay.loadMoreComplete();
                            }
                            return;
                        }
                        List<PowerStationBean> powerStations = data.getPowerStations();
                        int total = data.getTotal();
                        // Only a refresh sets the empty panel (from total) and clears the list; on
                        // load-more, a short page such as 7 of 10 means the last page, so loading
                        // stops, while a full page of 10 keeps it enabled.
                        if (mode == Mode.FRESH) {
                            //显示搜索结果为空
                            if (total == 0) {
                                empty.setVisibility(View.VISIBLE);
                            } else {
                                empty.setVisibility(View.GONE);
                            }
                            rvDisplay.setIsnomore(false);
                            rvDisplay.refreshComplete();
                            stationList.clear();
                        } else if (powerStations.size() < size) {
                            rvDisplay.noMoreLoading();
                        } else {
                            rvDisplay.loadMoreComplete();
                        }

                        // Both modes append here, after the refresh branch has cleared the list.
                        stationList.addAll(powerStations);
                        adapterDisplay.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        try {
                            // Pauses the callback thread for 100 ms before ending the indicator.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mode == Mode.FRESH) {
                            rvDisplay.refreshComplete();
                        } else {
                            rvDisplay.loadMoreComplete();
                        }

                        // The loaded list is kept; the error panel is hidden again on the next
                        // success.
                        empty.setVisibility(View.GONE);
                        netError.setVisibility(View.VISIBLE);
                    }
                }));
    }

    @Override
    public void onResume() {
        // 隐藏软键盘
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            View v = context.getWindow().getDecorView();
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.onResume();
    }


}
