package com.evdalor.app.view.filterdropdown;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdalor.app.R;

import java.util.List;

/**
 * The list of a dropdown filter, bound to its DropdownButton. The button opens and closes the list
 * through the Container; picking a row selects it and reports its id to the OnDropItemClicked.
 */
public class DropdownListView extends ScrollView {

    public interface Container {
        void show(DropdownListView listView);

        void hide();

        void onSelectionChanged(DropdownListView listView);
    }

    public interface OnDropItemClicked {
        void sendClickedId(int id, boolean shouldFlushAdapter);

        boolean getUpOrDown();
    }

    public DropdownButton button;
    private final LinearLayout rows;
    private List<DropdownItemObject> list;
    private DropdownItemObject current;
    private Container container;
    private OnDropItemClicked listener;

    public DropdownListView(Context context) {
        this(context, null);
    }

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setItemClickedListener(OnDropItemClicked listener) {
        this.listener = listener;
    }

    public void bind(List<DropdownItemObject> list, DropdownButton button, Container container, int selectedId) {
        this.list = list;
        this.button = button;
        this.container = container;
        current = find(selectedId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DropdownListView.this.button.isChecked()) {
                    DropdownListView.this.container.hide();
                } else {
                    DropdownListView.this.container.show(DropdownListView.this);
                }
            }
        });
        flush();
    }

    /** Selects the item again without a reload: the listener gets sendClickedId(item.id, false). */
    public void restore(Container container, DropdownItemObject item) {
        this.container = container;
        current = find(item.id);
        if (current == null) {
            current = item;
        }
        flush();
        if (listener != null) {
            listener.sendClickedId(current.id, false);
        }
    }

    private DropdownItemObject find(int id) {
        for (DropdownItemObject item : list) {
            if (item.id == id) {
                return item;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /** Redraws the rows and the button text from the current selection. */
    public void flush() {
        if (list == null) {
            return;
        }
        if (current != null) {
            button.setText(current.text);
        }
        rows.removeAllViews();
        Context c = getContext();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        for (final DropdownItemObject item : list) {
            boolean checked = item == current;
            TextView row = new TextView(c);
            row.setText(item.text);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, 0, pad, 0);
            row.setMinHeight((int) (44 * density));
            row.setTextColor(ContextCompat.getColor(c, checked ? R.color.drop_down_selected : R.color.drop_down_unselected));
            if (checked) {
                row.setBackgroundColor(ContextCompat.getColor(c, R.color.check_bg));
                // The checked row of a sorted list shows the current direction.
                if (button.upOrDown != 0 && listener != null) {
                    row.setCompoundDrawablesWithIntrinsicBounds(0, 0, listener.getUpOrDown() ? R.drawable.up : R.drawable.down, 0);
                }
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    current = item;
                    button.setText(item.text);
                    // Also sent when the checked row is picked again (sort rows flip direction).
                    if (listener != null) {
                        listener.sendClickedId(item.id, true);
                    }
                    flush();
                    container.hide();
                    container.onSelectionChanged(DropdownListView.this);
                }
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
