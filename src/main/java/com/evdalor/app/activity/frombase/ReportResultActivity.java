/*
 * Shows a paged list of monthly or yearly reports for the search values held in
 * ReportSearchActivity.mParams. The intent extra "type" sets the header label and which of two
 * adapters is attached, and both adapters share listDatas. Pull-to-refresh loads from offset 0 and
 * load-more loads from the current list size, five items per request, each after a 500 ms delay.
 * The response replaces or extends listDatas and the active adapter is notified. A failure shows
 * the network error view, and a later onResume with that view visible starts another refresh.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.PushMonthReportListAdapter;
import com.evdalor.app.adapter.PushYearReportListAdapter;
import com.evdalor.app.bean.response.report.QueryPushReportListResponse;
import com.evdalor.app.bean.response.report.pojo.OperationReportBean;
import com.evdalor.app.netapi.EventService;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportResultActivity extends BaseActivity {
	private FrameLayout mBack;
	private TextView mResultText;
	private XRecyclerView mRvResult;
	private PushMonthReportListAdapter monthAdapter;
	private PushYearReportListAdapter yearAdapter;
	private List<OperationReportBean> listDatas = new ArrayList<>();
	private LinearLayout mEmpty;
	private LinearLayout netError;
	/**
	 * Taken from the static map when the activity is created; keyword, startTime and endTime build
	 * the header, and all four keys feed the query.
	 */
	private Map<String, String> params = ReportSearchActivity.mParams;
	private String mType = "month";//月报年报type变量

	@Override
	protected int getLayoutId() {
		return R.layout.activity_report_result;
	}

	@Override
	protected void initHeader() {

	}

	@Override
	protected void initView() {

		mBack = (FrameLayout) findViewById(R.id.left_layout_rr);
		mResultText = (TextView) findViewById(R.id.result_text);
		mEmpty = (LinearLayout) findViewById(R.id.report_result_empty);//空布局文件
		netError = (LinearLayout) findViewById(R.id.net_error);//网络错误

		//获取年或月传值
		mType = getIntent().getStringExtra("type");
		int stringRes = "month".endsWith(mType) ? R.string.event_month_report : R.string.event_year_report;

		// Builds the header from the keyword, the month or year label and the date range, e.g.
		// keyword-label(start至end).
		String txt = params.get("keyword") + "-" + getString(stringRes) + "(" + params.get("startTime") + "至" + params.get("endTime") + ")";
		mResultText.setText(txt);
		mResultText.setSelected(true);
		mRvResult = (XRecyclerView) findViewById(R.id.rv_report_result);//列表

		// Only one adapter is created, so refreshReportList must choose which one to notify with
		// this same test.
		if ("month".equals(mType)) {
			monthAdapter = new PushMonthReportListAdapter(ReportResultActivity.this, listDatas);
			mRvResult.setAdapter(monthAdapter);
		} else {
			yearAdapter = new PushYearReportListAdapter(ReportResultActivity.this, listDatas);
			mRvResult.setAdapter(yearAdapter);
		}
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRvResult.setLayoutManager(layoutManager);
	}

	@Override
	protected void initEvent() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToSearch();
			}
		});
		mResultText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToSearch();
			}
		});

		mRvResult.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshReportList(0);
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The offset is the number of rows already held; with 10 rows loaded, the
						// next request asks for 5 starting at offset 10.
						refreshReportList(listDatas.size());
					}
				}, 500);
			}
		});


		// The list opens in the refreshing state; onResume makes the same call to retry after a
		// network error.
		mRvResult.setRefreshing(true);
	}

	@Override
	public void onBackPressed() {
		backToSearch();
	}

	private void backToSearch() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (netError.getVisibility() == View.VISIBLE) {
			mRvResult.setRefreshing(true);
		}
	}

	private void refreshReportList(final int offset) {
		ViseHttp.RETROFIT().create(EventService.class)
			.queryReportList(HuaJieApplition.uId, HuaJieApplition.pwd, params.get("type"), String.valueOf(offset),
				"5", null, params.get("keyword"), params.get("startTime"), params.get("endTime"))
			.compose(ApiTransformer.<QueryPushReportListResponse>norTransformer())
			.subscribe(new ApiCallbackSubscriber<>(new ACallback<QueryPushReportListResponse>() {
				@Override
				public void onSuccess(QueryPushReportListResponse queryPushReportListResponse) {
					if (queryPushReportListResponse == null) {
						return;
					}

					netError.setVisibility(View.GONE);
					List<OperationReportBean> data = queryPushReportListResponse.getBeanList();
					// The empty view shows only when the first page is empty; an empty later page
					// leaves the existing rows in place.
					if (offset == 0 && 0 == data.size()) {
						mEmpty.setVisibility(View.VISIBLE);
					} else {
						mEmpty.setVisibility(View.GONE);
					}

					if (offset == 0) {
						listDatas.clear();
						listDatas.addAll(data);
						// A fresh first page clears any earlier "no more" state so load-more works
						// again.
						mRvResult.setIsnomore(false);
						mRvResult.refreshComplete();
					} else {
						listDatas.addAll(data);
						// a page smaller than the requested limit means there is nothing more to load
						if (data.size() < 5) {
							mRvResult.noMoreLoading();
						} else {
							mRvResult.loadMoreComplete();
						}
					}
					if ("month".equals(mType)) {
						monthAdapter.notifyDataSetChanged();
					} else {
						yearAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail(int errCode, String errMsg) {
					// Stops whichever indicator, refresh or load-more, started this request.
					if (offset == 0) {
						mRvResult.refreshComplete();
					} else {
						mRvResult.loadMoreComplete();
					}
					mEmpty.setVisibility(View.GONE);
					netError.setVisibility(View.VISIBLE);
				}
			}));
	}
}
