/*
 * Lists power station search results by name, using a layout chosen by the caller. The row at
 * position 7 shows "......" instead of the station name, and a tap on any row sends its position
 * to the listener set through setItemClickListener. setData replaces the list and redraws all
 * rows.
 */
package com.evdalor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.bean.response.powerstation.pojo.PowerStationBean;

import java.util.List;

/**
 * 列表结果适配器
 */
public class SearchStationResultAdapter extends RecyclerView.Adapter<SearchStationResultAdapter.ViewHolder> {

    private List<PowerStationBean> dataList;
    private int layoutId;

    /**
     * layoutId must contain views with ids result_station_name and root_search_staion, which the
     * holder looks up.
     */
    public SearchStationResultAdapter(List<PowerStationBean> data, int layoutId) {
        this.dataList = data;
        this.layoutId = layoutId;
    }

    /**
     * Stores the new list by reference and redraws every row.
     */
    public void setData(List<PowerStationBean> data) {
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
        PowerStationBean bean = dataList.get(position);

        // The eighth row, index 7, always reads "......", so with eight results the last name is
        // not shown.
        if(position == 7) {
            holder.resultName.setText("......");
        } else {
            holder.resultName.setText(bean.getName());
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position from bind time, and the listener must already be set, since it
                // is called without a null check.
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

    private OnRvItemClickListener itemClickListener;

    /**
     * Must be called before rows can be tapped, since the field is null until then.
     */
    public void setItemClickListener(OnRvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnRvItemClickListener {
        void onClick(int position);
    }
}
