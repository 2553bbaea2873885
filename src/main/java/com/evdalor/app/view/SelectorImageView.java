package com.evdalor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with a checked state (android:checked in the layout sets the initial one), so a
 * selector drawable with state_checked items shows the checked or unchecked image.
 */
public class SelectorImageView extends ImageView {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public SelectorImageView(Context context) {
        this(context, null);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Reads android:checked directly from the attributes; a missing attribute means
            // unchecked.
            toggle(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false));
        }
    }

    public void toggle(boolean checked) {
        // Skips the redraw when the state has not changed.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
