/*
 * Lets the user search their stations by keyword, switching one container between a history
 * fragment (index 0) and a results fragment (index 1) through MyStationSearchController. Results
 * and keywords are written straight into static lists owned by those fragments, which this
 * activity holds by reference. A search asks for up to 10 matches and shows a loading dialog that
 * cannot be cancelled until a callback dismisses it; a non-empty result also saves the keyword to
 * a history kept in the local key-value store. Leaving by the back button or the back view returns
 * RESULT_OK with result "quit".
 */
package com.evdalor.app.activity.frombase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.mystationsearch.MyStationSearchController;
import com.evdalor.app.fragment.mystationsearch.SearchMyHistoryFragment;
import com.evdalor.app.fragment.mystationsearch.SearchMyStationFragment;
import com.evdalor.app.netapi.StationService;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.List;

/**
 * @desc 搜索我的电站
 */
public class MyStationSearchActivity extends BaseActivity {

    /**
     * Both fields point at the fragments' static lists, so clearing or adding here changes what
     * those fragments show.
     */
    private List<String> keywordList = SearchMyHistoryFragment.keywordList;
    private List<PowerStationBean> listDisplay = SearchMyStationFragment.stationList;
    /**
     * Records which fragment is on screen, so edits to the keyword can switch back to history only
     * when results are showing.
     */
    private enum CurrentF {
        HISTORY(0), DISPLAY(1);
        private int value;

        CurrentF(int value) {
            this.value = value;
        }
    }

    private CurrentF mCurrentF = CurrentF.HISTORY;
    private RelativeLayout back;
    private MyStationSearchController mSearchController;
    private String currentKeyword = "";
    private ImageView deleteKeyword;
    private EditText etKeyword;
    private DatabaseHelper dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mystation_search;
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void initView() {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        back = (RelativeLayout) findViewById(R.id.header_left_layout_s1);
        etKeyword = (EditText) findViewById(R.id.keyword01);
        deleteKeyword = (ImageView) findViewById(R.id.keyword_delete1);
        // The controller is bound to this activity and container and starts on the history
        // fragment; onDestroy releases it through destroyController.
        mSearchController = MyStationSearchController.getInstance(this, R.id.mysearch_container);
        mSearchController.showFragment(0);
    }

    @Override
    protected void onDestroy() {
        MyStationSearchController.destroyController();
        super.onDestroy();
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quit();
            }
        });
        etKeyword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentF != CurrentF.HISTORY) {
                    displayToHistory();
                }
            }
        });
        // Any change to the text, including setText from setKeywordFromHistroy, switches back to
        // history first; a search that then succeeds switches to results again.
        etKeyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (etKeyword.getText().length() > 0) {
                    deleteKeyword.setVisibility(View.VISIBLE);
                } else {
                    deleteKeyword.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCurrentF != CurrentF.HISTORY) {
                    displayToHistory();
                }
            }
        });
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; other actions return false so
                // the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearchStation(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        deleteKeyword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etKeyword.setText("");
            }
        });

    }

    private void displayToHistory() {
        mSearchController.showFragment(0);
        currentKeyword = "";
        mCurrentF = CurrentF.HISTORY;
        // Moves the cursor to the end of the text.
        etKeyword.setSelection(etKeyword.getText().length());
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    String separator = "!_!";

    private void saveKeywordToHistory(String keyword) {
        // A keyword already in the list is skipped, so it is neither moved to the front nor saved
        // again.
        if (keywordList.contains(keyword)) {
            return;
        }
        keywordList.add(0, keyword);
        StringBuilder keywordStr = new StringBuilder();
        // Only the first 20 keywords are stored, each followed by the separator; for example,
        // ["b", "a"] is saved as "b!_!a!_!". The list in memory keeps every entry.
        for (int i = 0; i < keywordList.size(); i++) {
            if (i == 20) {
                break;
            }
            keywordStr.append(keywordList.get(i)).append(separator);
        }
        dbhelper.kv_save("keyStationSearchKeyword", keywordStr.toString());
        SearchMyHistoryFragment sfHistory = (SearchMyHistoryFragment) mSearchController
                .getFragment(0);
        sfHistory.historyTagRefresh(keyword);
    }

    public void setKeywordFromHistroy(String keyword) {
        etKeyword.setText(keyword);
        doSearchStation(keyword);
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    private void doSearchStation(final String keyword) {
        // A null or empty keyword returns before the dialog opens, so no request is sent.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        closeKeyboard();
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(getString(R.string.loading)).create();
        dialog.show();
        ViseHttp.RETROFIT()
                .create(StationService.class)
                .queryStationList(HuaJieApplition.uId, HuaJieApplition.pwd, "0", "10", keyword)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<QueryPowerStationResponse>() {
                    @Override
                    public void onSuccess(QueryPowerStationResponse data) {

                        // A failed code or a null list only closes the dialog, with no toast, and
                        // the current fragment stays on screen.
                        if (data == null || data.getHead().getCode() != 0 || data.getPowerStations() == null) {
                            dialog.dismiss();
                        } else {
                            List<PowerStationBean> items = data.getPowerStations();
                            // currentKeyword is updated only here, on a successful search, and
                            // displayToHistory clears it again.
                            currentKeyword = keyword;
                            listDisplay.clear();
                            listDisplay.addAll(items);
                            mSearchController.showFragment(1);
                            mCurrentF = CurrentF.DISPLAY;
                            // An empty result still shows the results fragment, but the keyword is
                            // not saved to history.
                            if (items != null && items.size() > 0) {
                                saveKeywordToHistory(keyword);
                            }
                            dialog.dismiss();

                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        dialog.dismiss();
                        Toast.makeText(MyStationSearchActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        quit();
    }

    private void quit() {
        Intent intent = new Intent();
        // Every exit reports "quit", which the list screen treats as no change.
        intent.putExtra("result", "quit");
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setLoadingGone() {
    }

}
