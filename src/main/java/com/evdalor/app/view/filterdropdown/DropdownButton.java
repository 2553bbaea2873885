package com.evdalor.app.view.filterdropdown;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evdalor.app.R;

/**
 * Header of a DropdownListView: shows the selected item's text, coloured while its list is open,
 * with a sort-direction arrow (setUpOrDown) or else the open/closed arrow on the right.
 */
public class DropdownButton extends TextView {
    private boolean checked;
    int upOrDown;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
        setClickable(true);
        update();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        update();
    }

    public boolean isChecked() {
        return checked;
    }

    /** Shows a sort arrow drawable (e.g. R.drawable.up / R.drawable.down); 0 removes it. */
    public void setUpOrDown(int drawableRes) {
        upOrDown = drawableRes;
        update();
    }

    private void update() {
        setTextColor(ContextCompat.getColor(getContext(),
                checked ? R.color.drop_down_selected : R.color.drop_down_unselected));
        int arrow = upOrDown != 0 ? upOrDown : (checked ? R.drawable.arr_up : R.drawable.arr_down);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
    }
}
