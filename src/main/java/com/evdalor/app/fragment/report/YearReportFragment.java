/*
 * Shows the signed-in user's yearly reports in a pull-to-refresh, load-more list backed by
 * reportList. Creating the view binds the adapter to reportList, registers the loading listener
 * and starts a refresh through initEvent. The listener waits 300 ms, then calls getMonthReportList
 * with offset 0 for a refresh or with the current list size for load-more, and that method
 * requests the "year" report type. The callbacks replace or extend reportList, switch between the
 * empty and network-error panels and keep the newest report id in per-user preferences. A shown
 * error panel makes onResume reload.
 */
package com.evdalor.app.fragment.report;

import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.adapter.PushYearReportListAdapter;
import com.evdalor.app.bean.response.report.QueryPushReportListResponse;
import com.evdalor.app.bean.response.report.pojo.OperationReportBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.BaseFragment;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.util.SPUtil;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 年报记录Fragment
 **/
public class YearReportFragment extends BaseFragment {

    /**
     * Built once and handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged; its size is also the next load-more offset.
     */
    private List<OperationReportBean> reportList = new ArrayList<>();
    private PushYearReportListAdapter yearReportListAdapter ;
    private XRecyclerView recyclerView;
    private DatabaseHelper dbhelper;
    /**
     * The preferences file name includes the user id, and the last read id is stored under the
     * same key the month list uses.
     */
    private SharedPreferences mSp;

    /**
     * The request callbacks show at most one of empty and netError; a visible netError marks the
     * last request as failed.
     */
    private LinearLayout empty;
    private LinearLayout netError;

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        dbhelper = new DatabaseHelper(context, HuaJieApplition.DB_NAME);
        mSp = SPUtil.getSp(getActivity(), "display_sp_uid" + HuaJieApplition.uId);

        rootView = inflater.inflate(R.layout.fragment_year_report,null);
        recyclerView = (XRecyclerView)rootView.findViewById(R.id.year_report_list);
        yearReportListAdapter = new PushYearReportListAdapter(rootView.getContext(),reportList);

        recyclerView.setAdapter(yearReportListAdapter);
        LinearLayoutManager manager=new LinearLayoutManager(rootView.getContext().getApplicationContext());
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);

        empty = rootView.findViewById(R.id.year_report_empty);
        netError = rootView.findViewById(R.id.net_error);

        // initView registers the listener that issues the requests, so it runs before initEvent
        // starts the first load.
        initView(rootView);

        //init Data
        initEvent();
    }

    /**
     * Starts the first load by setting the list's refreshing state rather than calling
     * getMonthReportList directly.
     */
    private void initEvent() {
        recyclerView.setRefreshing(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload if the last request failed
        if (netError.getVisibility() == View.VISIBLE){
            recyclerView.setRefreshing(true);
        }
    }

    private void initView(View view) {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Each trigger posts on a new Handler with a 300 ms delay, so a second trigger
                // within that window issues a second request.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        getMonthReportList(0);
                    }
                },300);
            }
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // The offset is the number of items already held, so with 30 items loaded
                        // the next page is requested from 30.
                        getMonthReportList(reportList.size());
                    }
                },300);
            }
        });
    }
    public void getMonthReportList( final int offset) {
        // Requests up to 10 year reports starting at offset, sending the user id and password kept
        // on the application class and leaving the four trailing parameters null; both callbacks
        // use offset to tell a refresh from a load-more.
        ViseHttp.RETROFIT()
                .create(EventService.class)
                .queryReportList(HuaJieApplition.uId, HuaJieApplition.pwd, "year", String.valueOf(offset),"10",null, null,null, null )
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryPushReportListResponse>(new ACallback<QueryPushReportListResponse>() {
                    @Override
                    public void onSuccess(QueryPushReportListResponse response) {
                        // A null response returns early, leaving the refresh or load-more
                        // indicator running and the panels unchanged.
                        if (response == null){
                            return;
                        }
                        netError.setVisibility(View.GONE);
                        // Offset 0 is a full refresh: the list is replaced rather than appended,
                        // and the no-more flag is reset so load-more works again.
                        if (offset == 0){
                            reportList.clear();
                            List<OperationReportBean> beanList = response.getBeanList();
                            reportList.addAll(beanList);
                            recyclerView.setIsnomore(false);
                            recyclerView.refreshComplete();
                            if (!reportList.isEmpty()){
                                empty.setVisibility(View.GONE);
                                String lastReadId = SPUtil.getString(mSp, "last_report_read_id", "");
                                // The stored id only moves upward: a stored 12 becomes 15 when the
                                // first item's id is 15 and stays 12 when it is 9, and with
                                // nothing stored the first id is always saved.
                                if (TextUtils.isEmpty(lastReadId) || reportList.get(0).getId() > Integer.valueOf(lastReadId)){
                                    //storeLastReadId
                                    SPUtil.putString(mSp, "last_report_read_id", String.valueOf(reportList.get(0).getId()));
                                }

                            }else {
                                empty.setVisibility(View.VISIBLE);
                            }

                        }else {
                            List<OperationReportBean> beanList = response.getBeanList();
                            reportList.addAll(beanList);
                            // A page shorter than the requested 10 ends loading, so 3 items stop
                            // further load-more while exactly 10 leave it enabled.
                            if (beanList.size() < 10){
                                recyclerView.noMoreLoading();
                            }else {
                                recyclerView.loadMoreComplete();
                            }
                        }
                        yearReportListAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        if (offset == 0){
                            recyclerView.refreshComplete();
                        }else {
                            recyclerView.loadMoreComplete();
                        }
                        // Any failure, a failed load-more included, empties the list and shows
                        // only the network-error panel, dropping pages already loaded.
                        reportList.clear();
                        yearReportListAdapter.notifyDataSetChanged();
                        empty.setVisibility(View.GONE);
                        netError.setVisibility(View.VISIBLE);
                    }
                }));
    }


}
