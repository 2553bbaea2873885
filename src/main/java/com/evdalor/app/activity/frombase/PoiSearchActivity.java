/*
 * Runs an AMap POI keyword search as the user types and returns the tapped result to the caller.
 * Each edit of two or more characters starts an asynchronous search whose callback, onPoiSearched,
 * replaces the shared list and refreshes the adapter on the UI thread. The chosen item is left in
 * the static poiItem, and the result intent carries only "yes" or "no" under "result". Picking and
 * going back both finish with RESULT_OK, so callers must read that extra.
 */
package com.evdalor.app.activity.frombase;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.PoiResultAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * poi搜索界面
 * 直接使用高德地图的搜索
 */
public class PoiSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {
    private RelativeLayout back;
    private EditText searchEdit;
    private ListView listView;

    /**
     * Static, so it outlives the activity; initView clears it so a new screen does not start with
     * old results.
     */
    private static List<PoiItem> mList = new ArrayList<>();
    private PoiResultAdapter adapter;
    /**
     * Read by the caller after a "yes" result; the shown code does not clear it, so it holds the
     * last pick until the next one.
     */
    public static PoiItem poiItem;

    @Override
    protected void initHeader() {
        RelativeLayout statusView = findViewById(R.id.status_view);
        ViewGroup.LayoutParams params = statusView.getLayoutParams();
        // Sizes the status-bar placeholder to the inherited statusBarHeight.
        params.height = statusBarHeight;
        statusView.setLayoutParams(params);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        searchEdit = findViewById(R.id.search_edit);
        listView = findViewById(R.id.list_view);
        mList.clear();
        adapter = new PoiResultAdapter(mContext, mList, new PoiResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // mList is the adapter's own list, so position indexes the row that was tapped.
                poiItem = mList.get(position);
                Intent intent = new Intent();
                intent.putExtra("result", "yes");
                // The keyboard is hidden before finishing on both exit paths.
                closeKeyboard();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key = editable.toString();
                // Fewer than two characters, including an emptied box, clears the list instead of
                // searching.
                if (key.length() >= 2) {
                    search(key);
                } else {
                    mList.clear();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    private void search(String key) {
        // Keyword only, with empty category and city arguments; the first page of at most 15
        // results.
        PoiSearch.Query query = new PoiSearch.Query(key, "", "");
        query.setPageSize(15);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", "no");
        closeKeyboard();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_poi_search;
    }

    @Override
    protected boolean colorOrTranslucent() {
        return false;
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // An empty or failed search leaves the previous results on screen instead of clearing
        // them. 1000 is AMap's success code; a failed search (no network, for example) has no
        // result.
        if (rCode == 1000 && poiResult.getPois() != null && poiResult.getPois().size() > 0) {
            mList.clear();
            mList.addAll(poiResult.getPois());
            // The callback's thread is not assumed, so the adapter refresh is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The null check covers getSystemService returning no service.
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
