/*
 * Lists map search results by name in rows built from a layout chosen by the caller. The item at
 * position 7 shows "......" in place of its name, and a tap on any row sends its position to a
 * listener set through setItemClickListener. setData swaps the list and redraws all rows.
 */
package com.evdalor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.bean.response.mapbean.MapDataBean;

import java.util.List;

/**
 * 列表结果适配器
 */
public class SearchMapResultAdapter extends RecyclerView.Adapter<SearchMapResultAdapter.ViewHolder> {

    private List<MapDataBean> dataList;
    private int layoutId;

    /**
     * layoutId must contain result_station_name and root_search_staion views, or the holder's
     * fields are null and binding fails.
     */
    public SearchMapResultAdapter(List<MapDataBean> data, int layoutId) {
        this.dataList = data;
        this.layoutId = layoutId;
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    public void setData(List<MapDataBean> data) {
        this.dataList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        MapDataBean bean = dataList.get(position);

        // Only position 7 is replaced, so a list of 8 items ends with "......" while a shorter
        // list shows every name.
        if(position == 7) {
            holder.resultName.setText("......");
        } else {
            holder.resultName.setText(bean.getName());
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setItemClickListener must be called before any tap, since the field is used
                // without a check.
                itemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView resultName;
        LinearLayout rootView;

        public ViewHolder(View v) {
            super(v);
            resultName = (TextView) v.findViewById(R.id.result_station_name);
            rootView = (LinearLayout) v.findViewById(R.id.root_search_staion);
        }
    }

    /**
     * Stays null until setItemClickListener is called.
     */
    private OnRvItemClickListener itemClickListener;

    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnRvItemClickListener {
        void onClick(int position);
    }
}
