/*
 * Shows the station search history as tags above a list of stations and sends taps back to the
 * hosting StationSearchActivity as keywords. On view creation init rebuilds the static keywordList
 * from a database value split on "!_!" and fills the tag adapter from it. init also binds the
 * station list to the static listSearch1, which is redrawn whenever refreshRvSearch1 is called.
 * The delete button removes the stored history and the shown tags. Every callback casts
 * getActivity to StationSearchActivity, so the fragment must be hosted by that activity.
 */
package com.evdalor.app.fragment.stationsearch;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.hhl.library.FlowTagLayout;
import com.hhl.library.TagAdapter;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.StationSearchActivity;
import com.evdalor.app.adapter.SearchStationResultAdapter;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends BaseFragment {

    /**
     * Static, so keywords outlive this fragment and are shared by all instances. init reloads it
     * from the database on each creation.
     */
    public static List<String> keywordList = new ArrayList<>();

    /**
     * Public and static, so other classes can reach it; the station adapter is built on it in
     * init.
     */
    public static List<PowerStationBean> listSearch1 = new ArrayList<>();
    private RecyclerView rvSearch1;
    private SearchStationResultAdapter adapterSearch1;
    private DatabaseHelper dbhelper;
    /**
     * Stored keywords are joined with this string; split reads it as a regular expression, in
     * which ! and _ have no special meaning.
     */
    String separator = "!_!";//分隔符
    private ImageView deleteHistory;
    private FlowTagLayout flowTagLayout;

    TagAdapter tagAdapter;

    /**
     * Requires init to have run, since adapterSearch1 is created there.
     */
    public void refreshRvSearch1() {
        adapterSearch1.notifyDataSetChanged();
    }

    /**
     * toggleSoftInput flips the current keyboard state, so it shows the keyboard only when it is
     * hidden.
     */
    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//切换软键盘显示状态
    }

    /**
     * Both hiding and showing this fragment clear the activity's loading indicator.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ((StationSearchActivity) getActivity()).setLoadingGone();
    }

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_search_history, null);
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        dbhelper = new DatabaseHelper(getActivity(), HuaJieApplition.DB_NAME);
        // Cleared first because the static list would otherwise keep, and duplicate, keywords
        // loaded by an earlier instance.
        keywordList.clear();
        // A null value means no history is stored; empty pieces are skipped, so "a!_!!_!b" yields
        // only a and b.
        String keywordsString = dbhelper.kv_find_by_key("keyStationSearchKeyword");//历史记录
        if (keywordsString != null) {
            String[] parts = keywordsString.split(separator);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null && parts[i].length() > 0) {
                    keywordList.add(parts[i]);
                }
            }
        }

        deleteHistory = rootView.findViewById(R.id.btn_delete);
        flowTagLayout = rootView.findViewById(R.id.flow_tag_layout);
        tagAdapter = new TagAdapter(context);
        flowTagLayout.setAdapter(tagAdapter);
        tagAdapter.clearAndAddAll(keywordList);

        rvSearch1 = rootView.findViewById(R.id.rv_search_result);
        adapterSearch1 = new SearchStationResultAdapter(listSearch1, R.layout.adapter_search_station);
        rvSearch1.setAdapter(adapterSearch1);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rvSearch1.setLayoutManager(manager);


        initEvent();
    }

    /**
     * Adds one tag without clearing the existing ones; keywordList and the database are left
     * unchanged.
     */
    public void historyTagRefresh(String keysString) {
        tagAdapter.onlyAddT(keysString);
    }

    private void initEvent() {
        adapterSearch1.setItemClickListener(new SearchStationResultAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(int position) {
                String currentKeyword = ((StationSearchActivity) getActivity()).getCurrentKeyword();
                String keyword = SearchHistoryFragment.listSearch1.get(position).getName();

                // Position 7 sends the activity's current keyword instead of that row's station
                // name, but listSearch1 is still read at that index first, so the list must hold
                // at least eight items.
                if (position == 7) {
                    ((StationSearchActivity) getActivity()).setKeywordFromHistroy(currentKeyword);
                } else {
                    ((StationSearchActivity) getActivity()).setKeywordFromHistroy(keyword);
                }
            }
        });

        //历史记录每项的点击事件
        tagAdapter.setItemClickListener(new TagAdapter.OnTagItemClickListener() {
            @Override
            public void sendString(String str) {
                ((StationSearchActivity) getActivity()).setKeywordFromHistroy(str);
            }
        });


        deleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored history, the kept keywords and the shown tags.
                dbhelper.kv_delete("keyStationSearchKeyword");
                // Also clears the static list, so other readers of it stop seeing the deleted
                // keywords before the next init.
                keywordList.clear();

                List<String> emptyList = new ArrayList<>();
                tagAdapter.clearAndAddAll(emptyList);
            }
        });
    }
}
