/*
 * Runs a report search screen. The user types a keyword, which queries the station service live
 * and lists matches. The user then fixes one station, either by tapping a match or by confirming
 * the typed text. Next the user picks a monthly or yearly report and a start and end month, then
 * starts the search. The flag isStationChoosed is shared by every listener: while it is set, text
 * changes neither query nor show the clear icon. Starting the search writes the criteria into
 * public static fields and opens ReportResultActivity with only the report type in its intent.
 */
package com.evdalor.app.activity.frombase;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.SearchStationResultAdapter;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.common.ServerApiEnum;
import com.evdalor.app.netapi.StationService;
import com.evdalor.app.view.SelectorImageView;
import com.evdalor.app.view.popwin.TimePickPopwin;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSearchActivity extends BaseActivity {

    /**
     * Static, so one map is shared by every instance of this screen. doSearchReport clears and
     * refills it on each search, so it only ever holds the latest criteria.
     */
    public static Map<String, String> mParams = new HashMap<>();
    private static final int REQ_RESULT_DISPLAY = 6;
    public static String mKeyword;
    public static String mType;
    public static String mEndStr;
    public static String mStartStr;
    private TextView mStationName;
    private ImageView mStationStatus;
    private ImageView mStationOk;
    private EditText mEtKeyword;
    private RelativeLayout mBack;
    private List<PowerStationBean> listStation;
    private RecyclerView mRvStation;
    /**
     * True once a station name is fixed. It is cleared again when the displayed name is tapped to
     * edit it.
     */
    private boolean isStationChoosed = false;
    /**
     * Starts as MONTH to match the initial icon state. Only the two layout listeners change it.
     */
    private ReportType reportType = ReportType.MONTH;
    private SelectorImageView mIconMonth;
    private SelectorImageView mIconYear;
    private LinearLayout mMonthLayout;
    private LinearLayout mYearLayout;
    private SearchStationResultAdapter adapter;
    private EditText mSelectTime;
    private EditText mSelectTime2;
    private TextView mTimeText;
    private TextView mTimeText2;
    /**
     * Both times are kept as "year-MM" strings. initView overwrites them with a one-year window,
     * and the picker popups replace them.
     */
    private String startTime = "";
    private String endTime = "";
    private Button mBtnSearch;
    private TextView mTextMonth;
    private TextView mTextYear;
    private View mTopPoint;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_search1;
    }

    @Override
    protected void initView() {
        mBack = (RelativeLayout) findViewById(R.id.rs_back);
        mTopPoint = findViewById(R.id.top_point);

        mEtKeyword = (EditText) findViewById(R.id.report_keyword);
        // initButton requires these views to have a left compound drawable.
        initButton(mEtKeyword);
        mStationName = (TextView) findViewById(R.id.report_station);
        mStationStatus = (ImageView) findViewById(R.id.report_icon);
        mStationOk = (ImageView) findViewById(R.id.report_ok);

        mMonthLayout = (LinearLayout) findViewById(R.id.choose_month_rs);
        mIconMonth = (SelectorImageView) findViewById(R.id.icon_month);
        mTextMonth=(TextView)findViewById(R.id.text_month);
        mYearLayout = (LinearLayout) findViewById(R.id.choose_year_rs);
        mIconYear = (SelectorImageView) findViewById(R.id.icon_year);
        mTextYear=(TextView)findViewById(R.id.text_year);

        mTimeText = (TextView) findViewById(R.id.time_text);
        mTimeText2= (TextView)findViewById(R.id.time_text2);
        mSelectTime = (EditText) findViewById(R.id.time_select);
        mSelectTime2=(EditText)findViewById(R.id.time_select2);
        // These fields are made non-focusable so they cannot be typed into or raise the keyboard.
        mSelectTime.setFocusable(false);
        mSelectTime2.setFocusable(false);
        initButton(mSelectTime);
        initButton(mSelectTime2);
        mBtnSearch = (Button) findViewById(R.id.btn_do_search);

        // Calendar.MONTH is zero-based, so month + 1 is the calendar month. The check month < 9
        // selects January through September, which need a leading zero. For example, MONTH 2 gives
        // "03" and MONTH 10 gives "11".
        Calendar cal=Calendar.getInstance();
        int year=cal.get(cal.YEAR);
        int month=cal.get(cal.MONTH);
        String strMonth;
        if(month<9){
            strMonth="0"+(month+1);
        }else {
            strMonth=(month+1)+"";
        }
        // The default range runs from the same month last year to the current month. For example,
        // year Y with MONTH 2 gives "(Y-1)-03" to "Y-03".
        startTime = (year - 1) + "-" + strMonth;
        endTime= year + "-" + strMonth;

        mTimeText.setText(getString(R.string.start_time) + ": " + startTime);
        mTimeText2.setText(getString(R.string.end_time) + ": " + endTime);

        mRvStation = (RecyclerView) findViewById(R.id.rv_station_rs);
        listStation = new ArrayList<PowerStationBean>();
        // The adapter is given listStation itself. Every later clear or fill of that list must be
        // followed by notifyDataSetChanged so the RecyclerView redraws.
        adapter = new SearchStationResultAdapter(listStation, R.layout.adapter_search_station_rs);
        mRvStation.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvStation.setLayoutManager(layoutManager);

        mRvStation.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mEtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows the text only while a station is still being chosen.
                // After a choice, this listener leaves the icons alone.
                if (!isStationChoosed) {
                    if (mEtKeyword.getText().length() > 0) {
                        mStationStatus.setVisibility(View.VISIBLE);
                    } else {
                        mStationStatus.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strKeyword = editable.toString();
                if (!isStationChoosed) {
                    // Every edit sends a new query. doSearchStation turns empty text into clearing
                    // the result list instead of sending a request.
                    doSearchStation(ServerApiEnum.POWERSTATION_GET_LIST, strKeyword, false);
                }
            }
        });

        mStationStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isStationChoosed) {
                    // Emptying the text fires afterTextChanged with "", which also empties the
                    // result list.
                    mEtKeyword.setText("");
                }
            }
        });

        mStationOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the typed, trimmed text stand as the station name without picking a listed
                // match. Blank text is ignored.
                String pName = mEtKeyword.getText().toString().trim();
                if (TextUtils.isEmpty(pName)) {
                    return;
                }
                mStationName.setText(pName);
                mEtKeyword.setVisibility(View.GONE);
                mStationStatus.setVisibility(View.GONE);
                mStationOk.setVisibility(View.GONE);

                // The suggestion list is emptied so no old matches stay visible under the fixed
                // name.
                listStation.clear();
                adapter.notifyDataSetChanged();

                mStationName.setVisibility(View.VISIBLE);

                isStationChoosed = true;
                closeKeyboard();
            }
        });

        adapter.setItemClickListener(new SearchStationResultAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(int pos) {
                PowerStationBean station = listStation.get(pos);
                String pName = station.getName();
                mStationName.setText(pName);
                mEtKeyword.setVisibility(View.GONE);
                mStationStatus.setVisibility(View.GONE);
                mStationOk.setVisibility(View.GONE);

                listStation.clear();
                adapter.notifyDataSetChanged();

                mStationName.setVisibility(View.VISIBLE);

                // The flag must be set before setText below. Otherwise the watcher would show the
                // clear icon and send another query for the chosen name.
                isStationChoosed = true;

                mEtKeyword.setText(pName);
                closeKeyboard();
            }
        });

        // Switches back to edit mode. The keyword field still holds the chosen name, and clearing
        // the flag makes the next edit search again.
        mStationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStationName.setVisibility(View.GONE);
                mEtKeyword.setVisibility(View.VISIBLE);
                mStationStatus.setVisibility(View.VISIBLE);
                mStationOk.setVisibility(View.VISIBLE);

                isStationChoosed = false;
            }
        });

        mMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching from YEAR. A tap on the already active option changes
                // nothing.
                if (reportType == ReportType.YEAR) {
                    mIconYear.toggle(false);
                    mTextYear.setEnabled(false);
                    mIconMonth.toggle(true);
                    mTextMonth.setEnabled(true);
                    reportType = ReportType.MONTH;
                }
            }
        });

        mYearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportType == ReportType.MONTH) {
                    mIconMonth.toggle(false);
                    mTextMonth.setEnabled(false);
                    mIconYear.toggle(true);
                    mTextYear.setEnabled(true);
                    reportType = ReportType.YEAR;
                }
            }
        });

        mTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens on the current start time. Confirming stores the picked year and
                // month as "year-month"; cancelling keeps the old value.
                TimePickPopwin mTimePickWin = new TimePickPopwin(ReportSearchActivity.this,
                                                                 startTime,
                                                                 TimePickPopwin.SelectType.START,
                                                                 new TimePickPopwin.OnTimePopwinListener() {
                    @Override
                    public void onConfirmClicked(String year, String month) {
                        startTime = year + "-" + month;
                        mTimeText.setText(getString(R.string.start_time) + ": " + startTime);
                    }

                    @Override
                    public void onCancleClicked() {
                    }
                });
                // With clipping disabled, the popup may extend past the screen edges. It is
                // anchored under mTopPoint.
                mTimePickWin.setClippingEnabled(false);
                mTimePickWin.showAsDropDown(mTopPoint, 0, 0);
            }
        });

        mTimeText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickPopwin mTimePickWin = new TimePickPopwin(ReportSearchActivity.this,
                                                                 endTime,
                                                                 TimePickPopwin.SelectType.END,
                                                                 new TimePickPopwin.OnTimePopwinListener() {
                    @Override
                    public void onConfirmClicked(String year, String month) {
                        endTime = year + "-" + month;
                        mTimeText2.setText(getString(R.string.end_time) + ": " + endTime);
                    }

                    @Override
                    public void onCancleClicked() {
                    }
                });
                mTimePickWin.setClippingEnabled(false);
                mTimePickWin.showAsDropDown(mTopPoint, 0, 0);
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyword field holds either the typed text or the chosen station name, so a
                // chosen station passes this check.
                if (mEtKeyword.getText().length() > 0) {
                    doSearchReport();
                } else {
                    Toast.makeText(ReportSearchActivity.this,
                            getString(R.string.please_input_correct_conditions),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    // 初始化按钮
    public void initButton(TextView textView) {
        // getCompoundDrawables returns left, top, right and bottom in that order. Only the left
        // drawable gets new bounds, sized from two dimension resources. If no left drawable is
        // set, the setBounds call throws a NullPointerException.
        Drawable[] drawable = textView.getCompoundDrawables();
        drawable[0].setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.dimen_xx),
                getResources().getDimensionPixelSize(R.dimen.dimen_yy));
        textView.setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3]);
    }

    // 关闭软键盘
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Using the decor view's window token hides the keyboard no matter which view in the
            // window holds focus.
            imm.hideSoftInputFromWindow(getWindow()
                    .getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void doSearchStation(final ServerApiEnum apiEnum, final String pName, final boolean isLoadMore) {
        // Empty input clears the shown results and sends no request.
        if (TextUtils.isEmpty(pName)) {
            listStation.clear();
            adapter.notifyDataSetChanged();
            return;
        }
        // The request carries the stored user id and password plus the strings "0" and "5". These
        // are the same start and size values doSearchReport puts in its parameters.
        ViseHttp.RETROFIT().create(StationService.class).queryStationList(HuaJieApplition.uId,
                                                                          HuaJieApplition.pwd,
                                                                          "0",
                                                                          "5",
                                                                          pName)
                .compose(ApiTransformer.<QueryPowerStationResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryPowerStationResponse>(new ACallback<QueryPowerStationResponse>() {
                    @Override
                    public void onSuccess(QueryPowerStationResponse data) {
                        // A reply that comes after a station was chosen lists nothing.
                        if (data == null || isStationChoosed) {
                            return;
                        }
                        // The new results replace the previous list instead of being appended.
                        List<PowerStationBean> list = data.getPowerStations();
                        listStation.clear();
                        listStation.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFail(int errCode, String errMsg) {
                    }
                }));
    }

    private void doSearchReport() {
        mParams.clear();
        mType = reportType == ReportType.MONTH ? "month" : "year";
        mKeyword = mEtKeyword.getText().toString().trim();
        // Appending "-01" turns each "year-MM" value into the first day of that month. For
        // example, "Y-03" becomes "Y-03-01".
        mStartStr = startTime + "-01";
        mEndStr = endTime + "-01";
        mParams.put("type", mType);
        mParams.put("keyword", mKeyword);
        mParams.put("startTime", mStartStr);
        mParams.put("endTime", mEndStr);
        mParams.put("start", String.valueOf(0));
        mParams.put("size", String.valueOf(5));

        // Suggestions are cleared before leaving so they do not reappear when the user returns.
        listStation.clear();
        adapter.notifyDataSetChanged();

        Intent intent = new Intent(ReportSearchActivity.this, ReportResultActivity.class);
        intent.putExtra("type", mType);
        // Request code 6 is used. onActivityResult only forwards to the superclass, so any result
        // from this screen is not read here.
        startActivityForResult(intent, REQ_RESULT_DISPLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * MONTH and YEAR map to the "month" and "year" strings that doSearchReport sends as the report
     * type.
     */
    private enum ReportType {

        MONTH(0), YEAR(1);

        private int value;

        ReportType(int _value) {
            this.value = _value;
        }
    }
}
