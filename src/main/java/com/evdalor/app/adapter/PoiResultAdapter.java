/*
 * Lists map search results, one row per PoiItem showing its title and snippet, and passes a tapped
 * row's position to the listener. Rows are reused through a ViewHolder kept in each view's tag.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.evdalor.app.R;

import java.util.List;

/**
 * POI 搜索结果列表：名称和地址，点击回调位置
 */
public class PoiResultAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is kept by reference; a null list makes getCount throw NullPointerException.
     */
    private List<PoiItem> mDatas;
    private OnItemClickListener mListener;

    public PoiResultAdapter(Context context, List<PoiItem> list, OnItemClickListener listener) {
        this.mContext = context;
        this.mDatas = list;
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_poi_result, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.poi_name);
            holder.address = (TextView) convertView.findViewById(R.id.poi_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem item = mDatas.get(position);
        holder.name.setText(item.getTitle());
        holder.address.setText(item.getSnippet());
        // Set again on each bind, so a reused row reports its current position; with a null
        // listener taps do nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView address;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
