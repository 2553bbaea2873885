/*
 * Picks a background selector and a left icon from errCode, then builds a new TextView with the
 * count as its text. The view gets dark grey text, centred content, density-scaled padding and the
 * icon on its left. getTextView returns that single view.
 */
package com.evdalor.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;

import com.evdalor.app.R;

/**
 * Builds the TextView of an aggregated map marker: the station count on the background of its
 * status (errCode 1 standby, 2 normal, 3 fault, 4 communication fault, else unknown).
 */
public class MarkerTextView {
    private final TextView textView;

    public MarkerTextView(Context context, String errCode, String stationCount) {
        int bg;
        int icon;
        // A null errCode is mapped to "" first, because switching on a null String throws; it then
        // falls through to the unknown style.
        switch (errCode == null ? "" : errCode) {
            case "1":
                bg = R.drawable.marker_selector_standby;
                icon = R.drawable.station_icon_standby;
                break;
            case "2":
                bg = R.drawable.marker_selector_normal;
                icon = R.drawable.station_icon_normal;
                break;
            case "3":
                bg = R.drawable.marker_selector_error;
                icon = R.drawable.station_icon_error;
                break;
            case "4":
                bg = R.drawable.marker_selector_commerror;
                icon = R.drawable.station_icon_commerror;
                break;
            default:
                bg = R.drawable.marker_selector_unknow;
                icon = R.drawable.station_icon_unknow;
                break;
        }
        textView = new TextView(context);
        textView.setBackgroundResource(bg);
        // The count is shown exactly as given; TextView treats a null text as empty.
        textView.setText(stationCount);
        textView.setTextColor(0xFF333333);
        textView.setGravity(Gravity.CENTER);
        // 6 dp in pixels. With density 3.0, pad is 18, giving 18 px left and right, 9 px top and
        // bottom, and 9 px between the icon and the text.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        textView.setCompoundDrawablePadding(pad / 2);
        Drawable left = ContextCompat.getDrawable(context, icon);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized from two
        // dimension resources, width first and then height.
        left.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dimen_x0),
                context.getResources().getDimensionPixelSize(R.dimen.dimen_y0));
        textView.setCompoundDrawables(left, null, null, null);
    }

    public TextView getTextView() {
        return textView;
    }
}
