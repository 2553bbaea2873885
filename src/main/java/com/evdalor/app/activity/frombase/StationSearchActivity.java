/*
 * Runs the station search screen: a keyword box above one container that StationSearchController
 * switches between search history, a result list and a result map, by index 0, 1 and 2, with
 * mCurrentF tracking which is shown. A search sends the keyword to StationService and copies the
 * returned stations into the list shared with SearchStationFragment. It then shows the list and,
 * if any station came back, records the keyword in the history list shared with
 * SearchHistoryFragment and in the database. Tapping or editing the box while results show returns
 * to history. Long-pressing a station offers pinning or unpinning it on the server.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.StationFragment;
import com.evdalor.app.fragment.stationsearch.SearchHistoryFragment;
import com.evdalor.app.fragment.stationsearch.SearchMapDisplayFragment;
import com.evdalor.app.fragment.stationsearch.SearchStationFragment;
import com.evdalor.app.fragment.stationsearch.StationSearchController;
import com.evdalor.app.netapi.StationService;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.jia.jspermission.utils.JsPermissionUtils;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.List;

public class StationSearchActivity extends BaseActivity implements JsPermissionListener {
    private EditText etKeyword;
    private RelativeLayout back, switchLayout;
    private ImageView deleteKeyword;
    private TextView switchHint;//改变界面布局按钮，标题为下一步要转换的布局名称
    private TextView loading;
    private DatabaseHelper dbhelper;

    /**
     * Same list object as SearchHistoryFragment.keywordList, so adding here changes what that
     * fragment holds.
     */
    private List<String> keywordList = SearchHistoryFragment.keywordList;
    /**
     * Same list object as SearchStationFragment.stationList, so a search refills the fragment's
     * data directly.
     */
    private List<PowerStationBean> listDisplay = SearchStationFragment.stationList;

    private StationSearchController mSearchController;
    /**
     * How the screen was opened: SEARCH starts on history, POPWIN starts on the result list with a
     * keyword passed in the intent.
     */
    public enum EnterType {
        SEARCH(0),
        POPWIN(2);
        int type;
        EnterType(int type) {
            this.type = type;
        }
    };
    private EnterType type;
    public EnterType getType() {
        return type;
    }

    /**
     * Holds the intent's "keyword" extra in POPWIN mode and stays empty in SEARCH mode.
     */
    private String popwinKeyword = "";
    /**
     * Which of the three views is shown; HISTORY, DISPLAY and MAP go with showFragment indices 0,
     * 1 and 2 below.
     */
    public enum CurrentF {
        HISTORY(0),
        DISPLAY(1),
        MAP(2);
        int value;
        CurrentF(int value) {
            this.value = value;
        }
    }
    private CurrentF mCurrentF = CurrentF.HISTORY;

    // 当搜索得到结果后, 暂存结果搜索关键字
    private String currentKeyword = "";

    /**
     * Appended after every saved keyword when the history is joined into one stored string.
     */
    String separator = "!_!";

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The long-pressed view must carry its PowerStationBean as tag; its id is kept because
        // onContextItemSelected only receives the MenuItem.
        PowerStationBean pBean = (PowerStationBean) v.getTag();
        longPressStationId = pBean.getId();
        // Item id 1 offers unpinning a station already on top and id 2 offers pinning it;
        // onContextItemSelected branches on these ids.
        if(pBean.isTop()){
            menu.add(0, 1, 0, R.string.station_cancel_top);
        }else{
            menu.add(0, 2, 0, R.string.station_top);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Id of the station from the last context menu; -1 until one is opened.
     */
    int longPressStationId = -1;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case 1:
                // Unpin request for the remembered station; the success toast appears only when
                // the response head code is 0.
                ViseHttp.RETROFIT().create(StationService.class)
                        .cancleStationUp(HuaJieApplition.uId,HuaJieApplition.pwd,String.valueOf(longPressStationId))
                        .compose(ApiTransformer.norTransformer())
                        .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                            @Override
                            public void onSuccess(NoBodyResponse data) {
                                if (data!=null && data.getHead().getCode()==0){
                                    Toast.makeText(mContext, "取消置顶成功", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }));
                break;
            case 2:
                ViseHttp.RETROFIT().create(StationService.class)
                        .stationUp(HuaJieApplition.uId,HuaJieApplition.pwd,String.valueOf(longPressStationId))
                        .compose(ApiTransformer.norTransformer())
                        .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                            @Override
                            public void onSuccess(NoBodyResponse data) {
                                if (data!=null && data.getHead().getCode()==0){
                                    // After a pin succeeds, the first fragment of MainActivity's
                                    // controller is cast to StationFragment and told of the
                                    // change.
                                    StationFragment mStationFragment=(StationFragment)MainActivity.fragmentController.getFragment(0);
                                    mStationFragment.setUpInSearch();
                                    Toast.makeText(mContext, "置顶成功", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }));
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so type and popwinKeyword already hold their values whenever
        // the base class runs view setup.
        if ("search".equals(getIntent().getStringExtra("from"))) {
            type = EnterType.SEARCH;
        } else {
            type = EnterType.POPWIN;
            popwinKeyword = getIntent().getStringExtra("keyword");
        }

        initPermission();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_station_search;
    }

    private void initPermission() {
        // Location permission is asked for only when JsPermissionUtils reports a request is
        // needed; onPermit and onCancel do nothing with the answer.
        if (JsPermissionUtils.needRequestPermission()) {
            JsPermission.with(this)
                    .requestCode(20)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION)
                    .callBack(this)
                    .send();
        }
    }

    @Override
    protected void initView() {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        back = (RelativeLayout)findViewById(R.id.header_left_layout_s);
        etKeyword = (EditText)findViewById(R.id.keyword00);
        deleteKeyword = (ImageView)findViewById(R.id.keyword_delete);
        switchLayout = (RelativeLayout)findViewById(R.id.header_right_layout_s);
        switchHint = (TextView)findViewById(R.id.result_mode_s);
        loading = (TextView)findViewById(R.id.loading);

        // The controller places its fragments in R.id.search_container and is released in quit and
        // onDestroy.
        mSearchController = StationSearchController.getInstance(this, R.id.search_container);

        if (type == EnterType.SEARCH) {
            mSearchController.showFragment(0);
        } else {
            // POPWIN shows the result list at once with the passed keyword and runs no search, so
            // it shows whatever the shared station list already holds.
            etKeyword.setText(popwinKeyword);
            currentKeyword = popwinKeyword;
            historyToDisplay();
        }
    }


    @Override
    protected void onDestroy() {
        StationSearchController.destroyController();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keyboard hidden while the list or map is shown.
        if (mCurrentF != CurrentF.HISTORY) {
            closeKeyboard();
        }
    }

    @Override
    protected void initEvent() {
        // 输入框
        etKeyword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box while the list or map is shown goes back to history so a new
                // keyword can be typed.
                if (mCurrentF != CurrentF.HISTORY) {
                    backToHistory();
                }
            }
        });

        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the box holds text.
                if (etKeyword.getText().length() > 0) {
                    deleteKeyword.setVisibility(View.VISIBLE);
                } else {
                    deleteKeyword.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit while results show also returns to history; on the history view edits
                // change nothing else.
                if (mCurrentF != CurrentF.HISTORY) {
                    backToHistory();
                }
            }
        });

        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning true marks the
                // action as handled.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    doSearchStation(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // 删除键
        deleteKeyword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                etKeyword.setText("");
            }
        });

        // 切换布局键
        switchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button flips between list and map; on history it acts as cancel and leaves
                // the screen.
                if (mCurrentF == CurrentF.DISPLAY) {
                    displayToMap();
                } else if (mCurrentF == CurrentF.MAP) {
                    mapToDisplay();
                } else {
                    quit();
                }
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
    }

    public void setLoadingGone() {
        loading.setVisibility(View.GONE);
    }

    private void backToHistory() {
        // Reset to SEARCH so getType reports a typed search from now on, even if the screen opened
        // in POPWIN mode.
        type = EnterType.SEARCH;
        mSearchController.showFragment(0);
        mCurrentF = CurrentF.HISTORY;
        // The header button now reads cancel, which matches the quit branch of the switch
        // listener.
        switchHint.setText(getString(R.string.cancel));

        // 输入焦点移到末尾
        etKeyword.setSelection(etKeyword.getText().length());
    }

    private void historyToDisplay() {
        mSearchController.showFragment(1);
        mCurrentF = CurrentF.DISPLAY;
        switchHint.setText(getString(R.string.map));
    }

    private void displayToMap() {
        mSearchController.showFragment(2);
        mCurrentF = CurrentF.MAP;
        switchHint.setText(getString(R.string.list0));
    }

    /**
     * Hands the tapped list position to the map fragment through setBeforeShowSpicific before
     * showing it.
     */
    public void displayItemToMap(int mapShowPosition) {
        ((SearchMapDisplayFragment)mSearchController.getFragment(2)).setBeforeShowSpicific(mapShowPosition);

        mSearchController.showFragment(2);
        mCurrentF = CurrentF.MAP;
        switchHint.setText(getString(R.string.list0));
    }

    private void mapToDisplay() {
        mSearchController.showFragment(1);
        mCurrentF = CurrentF.DISPLAY;
        switchHint.setText(getString(R.string.map));
    }

    private void closeKeyboard() {
        // The null check guards the service lookup; the decor view's window token is used, so the
        // keyboard hides whichever view has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void saveKeywordToHistory(String keyword) {
        // A keyword already in the list is neither moved nor saved again, so repeating a search
        // keeps the old order.
        if (!keywordList.contains(keyword)) {
            keywordList.add(0, keyword);
            StringBuilder builder = new StringBuilder();
            // Only the first 20 entries are written: with 25 keywords the stored string holds the
            // newest 20, each followed by the separator, as in "b!_!a!_!". The in-memory list is
            // not trimmed.
            for (int i = 0; i < keywordList.size(); i++) {
                if (i == 20)
                    break;
                builder.append(keywordList.get(i));
                builder.append(separator);
            }
            dbhelper.kv_save("keyStationSearchKeyword",builder.toString());

            // 历史列表添加条目
            ((SearchHistoryFragment)mSearchController.getFragment(0)).historyTagRefresh(keyword);
        }
    }

    /**
     * Fills the box, then runs the same search as the keyboard's search action.
     */
    public void setKeywordFromHistroy(String keyword) {
        etKeyword.setText(keyword);
        doSearchStation(keyword);
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    private void doSearchStation(final String keyword) {
        // Null or empty keywords are ignored without a request.
        if(TextUtils.isEmpty(keyword)) return;

        closeKeyboard();

        // Not cancelable, so the user cannot act until the response or the failure dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.loading))
                .create();
        dialog.show();

        // Sends the stored uId and pwd, the fixed values "0" and "10", and the keyword.
        ViseHttp.RETROFIT().create(StationService.class)
                .queryStationList(HuaJieApplition.uId,HuaJieApplition.pwd,"0","10",keyword)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<QueryPowerStationResponse>(new ACallback<QueryPowerStationResponse>() {
                    @Override
                    public void onSuccess(QueryPowerStationResponse data) {
                        // When the response or its station list is null, only the dialog is
                        // dismissed.
                        if(data!=null && data.getPowerStations()!=null){
                            List<PowerStationBean> stationList = data.getPowerStations();
                            currentKeyword = keyword;
                            // Cleared and refilled in place, not replaced, because
                            // SearchStationFragment holds this same list object.
                            listDisplay.clear();
                            listDisplay.addAll(stationList);
                            historyToDisplay();

                            dialog.dismiss();

                            // An empty result still shows the empty list, but the keyword is not
                            // added to history.
                            if (stationList.size() > 0) {
                                saveKeywordToHistory(keyword);
                            }
                        }else{
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        dialog.dismiss();
                        Toast.makeText(StationSearchActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        quit();
    }

    private void quit() {
        Intent i = new Intent();
        i.putExtra("result", "quit");
        // The caller reads "result"="quit".
        setResult(RESULT_OK, i);
        StationSearchController.destroyController();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so JsPermission can report the outcome to this listener through onPermit or
        // onCancel.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCancel(int requestCode, String... permission) {

    }

    @Override
    public void onPermit(int requestCode, String... permission) {

    }
}
