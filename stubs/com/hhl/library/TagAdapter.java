// Stand-in for FlowTag (com.hhl.library, a local module not served here): only the members the app calls, written from its callers.
package com.hhl.library;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Tags for FlowTagLayout: one TextView each; a tap hands the tag's text to the listener. */
public class TagAdapter<T> extends BaseAdapter {

    public interface OnTagItemClickListener {
        void sendString(String str);
    }

    private final Context context;
    private final List<T> list = new ArrayList<>();
    private OnTagItemClickListener listener;

    public TagAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(OnTagItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows a copy of the given list. */
    public void clearAndAddAll(List<T> datas) {
        list.clear();
        list.addAll(datas);
        notifyDataSetChanged();
    }

    /** Shows one more tag in front, as the newest search comes first in the history. */
    public void onlyAddT(T t) {
        list.add(0, t);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String text = String.valueOf(list.get(position));
        TextView view = new TextView(context);
        int h = dp(12), v = dp(6), m = dp(4);
        view.setPadding(h, v, h, v);
        view.setBackgroundColor(Color.parseColor("#EEEEEE"));
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setSingleLine(true);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(m, m, m, m);
        view.setLayoutParams(lp);
        view.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.sendString(text);
                }
            }
        });
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
