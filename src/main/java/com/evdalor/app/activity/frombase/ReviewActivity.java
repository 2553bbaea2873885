/*
 * Shows a summary of the user's stations: counts of stations by status, installed capacity,
 * current power, and energy produced in total and today. Two independent requests, both sent with
 * the credentials held in HuaJieApplition, fill separate groups of views, so they may finish in
 * either order. The status counts go straight into six views. The review data passes through
 * refreshData, which scales each value to a readable unit. The exit button and the system back key
 * both leave through onBackPressed.
 */
package com.evdalor.app.activity.frombase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.review_bean.QueryReviewDataResponse;
import com.evdalor.app.bean.response.review_bean.QueryStationStatusResponse;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.util.HuajieUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 电站概况
 */
public class ReviewActivity extends BaseActivity {

    /**
     * Bound in initHeader and written only by the network callbacks, so they must be bound before
     * either response can arrive.
     */
    TextView mT0Number;
    TextView mT1Normal;
    TextView mT2Error;
    TextView mT3Commerror;
    TextView mT4Standby;
    TextView mT5Unknow;
    TextView mT6Capacity;
    TextView mT7Power;
    TextView mT8Total;
    TextView mT9Today;
    LinearLayout mExit;

    @Override
    protected void initHeader() {
        mT0Number = findViewById(R.id.review_t0_number);
        mT1Normal = findViewById(R.id.review_t1_normal);
        mT2Error = findViewById(R.id.review_t2_error);
        mT3Commerror = findViewById(R.id.review_t3_commerror);
        mT4Standby = findViewById(R.id.review_t4_standby);
        mT5Unknow = findViewById(R.id.review_t5_unknow);
        mT6Capacity = findViewById(R.id.review_t6_capacity);
        mT7Power = findViewById(R.id.review_t7_power);
        mT8Total = findViewById(R.id.review_t8_total);
        mT9Today = findViewById(R.id.review_t9_today);
        mExit = findViewById(R.id.review_exit);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review;
    }

    @Override
    protected boolean colorOrTranslucent() {
        return false;
    }

    @Override
    protected void initView() {

        // Uses the user id and password that SplashActivity stored in HuaJieApplition after
        // reading them from the local database.
        ViseHttp.RETROFIT().create(StationService.class).statusReview(HuaJieApplition.uId, HuaJieApplition.pwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<QueryStationStatusResponse>() {
                    @Override
                    public void onSuccess(QueryStationStatusResponse data) {
                        if (data == null) {
                            return;
                        }
                        List<QueryStationStatusResponse.StatusBean> listData = data.getListData();
                        // A list with fewer than six entries is dropped whole, so no view is left
                        // half filled.
                        if (listData == null || listData.size() < 6) {
                            return;
                        }
                        mT0Number.setText("" + listData.get(0).getValue());
                        mT1Normal.setText("" + listData.get(1).getValue());
                        // List positions do not follow field numbering: entry 2 goes to
                        // mT3Commerror and entry 4 to mT2Error.
                        mT3Commerror.setText("" + listData.get(2).getValue());
                        mT4Standby.setText("" + listData.get(3).getValue());
                        mT2Error.setText("" + listData.get(4).getValue());
                        mT5Unknow.setText("" + listData.get(5).getValue());
                    }

                    // A failed request changes nothing, so the views keep whatever the layout
                    // shows.
                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                }));

        // This request does not wait for the status request; it fills only mT6 to mT9.
        ViseHttp.RETROFIT().create(StationService.class).dataReview(HuaJieApplition.uId, HuaJieApplition.pwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<QueryReviewDataResponse>() {
                    @Override
                    public void onSuccess(QueryReviewDataResponse data) {
                        if (data == null) {
                            return;
                        }
                        QueryReviewDataResponse.ReviewDataBean reviewData = data.getData();
                        refreshData(reviewData);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                }));
    }

    @Override
    protected void initEvent() {
        // Goes through onBackPressed so the button and the back key share one exit animation.
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Does nothing for a null bean. Capacity and power are scaled by thresholds checked here, and
     * the two energy values are scaled by HuajieUtil.
     */
    private void refreshData(QueryReviewDataResponse.ReviewDataBean reviewData) {
        if (reviewData == null) {
            return;
        }
        Integer installCapacity = reviewData.getInstallCapacity();
        float current_kw = reviewData.getCurrentKw();
        float current_kwh = reviewData.getCurrentKwh();
        float total_kwh = reviewData.getTotalKwh();

        // Thresholds are strict. 2,500,000 is over 1,000,000, so it shows "2.5" with the mW
        // string. Exactly 1,000,000 falls to the kW branch and shows "1000". 500 shows "0.5" with
        // one decimal at most.
        String capacity = installCapacity > 1000000000 ?
                new DecimalFormat("#.##").format(installCapacity / 1000000000.0) + " " + mContext.getString(R.string.gW)
                : (installCapacity > 1000000) ?
                new DecimalFormat("#.##").format(installCapacity / 1000000.0) + " " + mContext.getString(R.string.mW)
                : new DecimalFormat("#.#").format(installCapacity / 1000.0) + " " + mContext.getString(R.string.kW);

        // Same thresholds as capacity, but the kW branch keeps two decimals: 1234 gives "1.23"
        // with the kW string.
        String power = current_kw > 1000000000f ? (new DecimalFormat("#.##").format(current_kw / 1000000000f)) + " " + mContext.getString(R.string.gW)
                : (current_kw > 1000000f ? (new DecimalFormat("#.##").format(current_kw / 1000000f)) + " " + mContext.getString(R.string.mW)
                : (new DecimalFormat("#.##").format(current_kw / 1000f)) + " " + mContext.getString(R.string.kW));

        // Index 0 of the returned array is formatted as a number with up to three decimals, and
        // index 1 is appended as the unit text.
        Object[] totalValueAndUnit = HuajieUtil.getKwhValueAndUtil(this, total_kwh);
        String total = new DecimalFormat("#.###").format(totalValueAndUnit[0]) + " " + totalValueAndUnit[1].toString();


        Object[] todayValueAndUnit = HuajieUtil.getKwhValueAndUtil(this, current_kwh);
        String today = new DecimalFormat("#.###").format(todayValueAndUnit[0]) + " " + todayValueAndUnit[1].toString();

        mT6Capacity.setText(capacity);
        mT7Power.setText(power);
        mT8Total.setText(total);
        mT9Today.setText(today);
    }

    @Override
    public void onBackPressed() {
        // Closing with no enter animation and pop_exit_anim for this screen.
        finish();
        overridePendingTransition(0, R.anim.pop_exit_anim);
    }
}
