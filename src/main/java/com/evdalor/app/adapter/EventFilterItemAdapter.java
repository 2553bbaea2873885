/*
 * Backs a drop-down list of alert-level filter strings and highlights at most one row as the
 * selected one. setCheckItem stores the chosen position and asks the list to redraw. getView then
 * reuses or inflates a row, keeps its TextView in a ViewHolder tag, and fillValue colours each row
 * by comparing its position with the stored one.
 */
package com.evdalor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalor.app.R;

import java.util.List;

/**
 * 事件按报警等级过滤的适配器
 */
public class EventFilterItemAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;
    /**
     * Starts at 0, so the first entry is highlighted before setCheckItem is ever called.
     */
    private int checkItemPosition = 0;

    public EventFilterItemAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            // A recycled row already carries its ViewHolder as a tag, so the id lookup in the
            // ViewHolder constructor runs only once per inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_event_filter_alert_level, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        fillValue(position, viewHolder);
        return convertView;
    }

    private void fillValue(int position, ViewHolder viewHolder) {
        String content = list.get(position);
        viewHolder.mText.setText(content);
        // With -1 no colours are set at all, so a recycled row keeps the text colour and
        // background it had from its last bind.
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                viewHolder.mText.setTextColor(context.getResources().getColor(
                        R.color.drop_down_selected));
                viewHolder.mText.setBackgroundResource(R.color.check_bg);
            } else {
                viewHolder.mText.setTextColor(context.getResources().getColor(
                        R.color.drop_down_unselected));
                viewHolder.mText.setBackgroundResource(R.color.white);
            }
        }
    }


    class ViewHolder {
        TextView mText;

        ViewHolder(View view) {
            mText = (TextView) view.findViewById(R.id.event_msg_filter_item);
        }

    }
}
