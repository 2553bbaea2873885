/*
 * Shows saved station-search keywords as tappable tags, reloaded when the activity is created from
 * one database value under "keyStationSearchKeyword" that holds keywords joined by a separator.
 * Tapping a tag hands the keyword to the hosting MyStationSearchActivity, and the delete icon
 * removes the stored value and empties both the static keywordList and the adapter.
 * historyTagRefresh lets other code append a single tag, but only after init has created
 * tagAdapter.
 */
package com.evdalor.app.fragment.mystationsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.hhl.library.FlowTagLayout;
import com.hhl.library.TagAdapter;
import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.MyStationSearchActivity;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchMyHistoryFragment extends BaseFragment {

    /**
     * Static, so the keywords outlive this fragment; init() reloads it from the database each
     * time.
     */
    public static List<String> keywordList = new ArrayList<>();
    /**
     * Delimiter between keywords in the stored string; split() takes it as a regex, and none of
     * these three characters is special there, so it matches literally.
     */
    String separator = "!_!";
    private DatabaseHelper dbhelper;
    private ImageView deleteHistory;
    private FlowTagLayout flowTagLayout;
    TagAdapter tagAdapter;

    @Override
    public void onHiddenChanged(boolean hidden) {
        //显示可搜索的激活状态
        ((MyStationSearchActivity) getActivity()).setLoadingGone();
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_search_myhistory, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated because init needs both getActivity() and the
        // inflated rootView.
        init();
    }

    private void init() {
        //初始化数据库
        dbhelper = new DatabaseHelper(getActivity(), HuaJieApplition.DB_NAME);
        // The list is static, so it is cleared first or a second init would append the same
        // keywords again.
        keywordList.clear();
        // 查找历史记录
        String tValueStr = dbhelper.kv_find_by_key("keyStationSearchKeyword");
        // No history returns null and leaves the list empty; empty pieces are skipped, e.g.
        // "a!_!!_!b" splits to ["a", "", "b"] and yields [a, b].
        if (tValueStr != null) {
            String[] tHistoryArr = tValueStr.split(separator);
            for (int index = 0; index < tHistoryArr.length; index++) {
                String tKeyword = tHistoryArr[index];
                if ((tKeyword != null) && (tKeyword.length() > 0)) {
                    keywordList.add(tKeyword);
                }
            }
        }

        deleteHistory = (ImageView) rootView.findViewById(R.id.btn_delete1);
        flowTagLayout = (FlowTagLayout) rootView.findViewById(R.id.flow_tag_layout1);
        //数据适配器
        tagAdapter = new TagAdapter<String>(context);
        flowTagLayout.setAdapter(tagAdapter);
        tagAdapter.clearAndAddAll(keywordList);

        initEvent();
    }


    /**
     * Only the adapter gets the tag; keywordList and the database are not touched here, and
     * tagAdapter is null until init runs.
     */
    public void historyTagRefresh(String s) {
        tagAdapter.onlyAddT(s);
    }

    private void initEvent() {
        tagAdapter.setItemClickListener(new TagAdapter.OnTagItemClickListener() {
            @Override
            public void sendString(String s) {
                ((MyStationSearchActivity) getActivity()).setKeywordFromHistroy(s);
            }
        });
        //删除历史记录
        deleteHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清空数据库
                dbhelper.kv_delete("keyStationSearchKeyword");
                // The static list is cleared as well so it matches the now empty database value; a
                // new empty list is what the adapter receives.
                keywordList.clear();
                //清屏，显示空
                List<String> tMyHistoryNewList = new ArrayList<String>();
                tagAdapter.clearAndAddAll(tMyHistoryNewList);
            }
        });
    }
}
