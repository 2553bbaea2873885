/*
 * Shows a full-screen popup for picking a year and a month, starting from a "year-month" string.
 * The constructor splits that string, puts the two parts in labels, and fills two PickerView
 * wheels whose selection listeners overwrite those labels. Both wheel lists are rotated so the
 * chosen entry is never at either end. Confirm and cancel both dismiss the popup before calling
 * the listener, and confirm returns whatever text the two labels hold at that moment.
 */
package com.evdalor.app.view.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickPopwin extends PopupWindow {
    private Context mContext;
    private View view;
    private OnTimePopwinListener onTimePopwinListener;
    private final TextView timeName;
    private final TextView timeChoosedYear;
    private final TextView timeChoosedMonth;
    private final TextView timeCancle;
    private final TextView timeConfirm;
    private final PickerView timePickerYear;
    private final PickerView timePickerMonth;
    private SelectType type;

    /**
     * yearAndMonth must contain "-" and have numeric parts. Without a "-", indexOf returns -1 and
     * substring(0, -1) throws, and a non-numeric part makes Integer.valueOf throw
     * NumberFormatException.
     */
    public TimePickPopwin(Context c, String yearAndMonth, SelectType type, final OnTimePopwinListener onTimePopwinListener) {
        this.mContext = c;
        this.type = type;
        this.onTimePopwinListener = onTimePopwinListener;
        view = LayoutInflater.from(mContext).inflate(R.layout.time_pick_popwin, null);
        timeName = (TextView) view.findViewById(R.id.time_name);
        timeChoosedYear = (TextView) view.findViewById(R.id.time_choosed_year);
        timeChoosedMonth = (TextView) view.findViewById(R.id.time_choosed_month);
        timeCancle = (TextView) view.findViewById(R.id.time_cancle);
        timeConfirm = (TextView) view.findViewById(R.id.time_confirm);
        timePickerYear = (PickerView) view.findViewById(R.id.time_picker_year);
        timePickerMonth = (PickerView) view.findViewById(R.id.time_picker_month);
        String selectYear = yearAndMonth.substring(0, yearAndMonth.indexOf("-"));
        String selectMonth = yearAndMonth.substring(yearAndMonth.indexOf("-") + 1);
        if (type == SelectType.START) {
            timeName.setText(c.getString(R.string.start_time));
        } else if (type == SelectType.END) {
            timeName.setText(c.getString(R.string.end_time));
        }
        // The labels start with the raw strings passed in, so a leading zero in the month shows
        // here even though it is stripped below for the wheel position.
        timeChoosedYear.setText(selectYear);
        timeChoosedMonth.setText(selectMonth);
        int baseYear = 2013;//年份列表的起始年份
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        // The list length is rounded up to the next multiple of ten above the number of elapsed
        // years. If the current year is 11 past baseYear, yearsPastTens is 1, yearsToFill is 9 and
        // the list holds 20 years; if it is exactly 10 past, yearsToFill is 10 and the list again
        // holds 20. The current year is always included, followed by 0 to 9 later years.
        int yearsPastTens = (nowYear - baseYear) % 10;
        int yearsToFill = 10 - yearsPastTens;
        List<String> years = new ArrayList<>();
        for (int i = 0; i < (nowYear - baseYear + yearsToFill); i++) {
            years.add(String.valueOf(baseYear + i));
        }
        // This is the index in the unrotated list, so a year before baseYear or past the list end
        // gives an index outside 0..yearCount-1.
        int yearPosition = Integer.valueOf(selectYear) - baseYear;
        int yearCount = years.size();//list数据总数
        int yearShift = 0;
        //选中项靠近两端时,把列表循环移动两位
        if (yearPosition == 0 || yearPosition == 1) {
            yearShift = 2;
            // Each pass moves the last entry to the front, and remove plus add leave the size
            // unchanged, so yearCount stays valid. With 20 years and position 0, the selected year
            // lands at index 2 with two entries above it.
            for (int i = 0; i < yearShift; i++) {
                String t = years.get(yearCount - 1);
                years.remove(yearCount - 1);
                years.add(0, t);
            }
            yearPosition = yearPosition + yearShift;
        } else if (yearPosition == yearCount - 1 || yearPosition == yearCount - 2) {
            yearShift = 2;
            // This is the mirror case: each pass moves the first entry to the end, so a selection
            // at index 19 of 20 lands at 17 with two entries after it.
            for (int i = 0; i < yearShift; i++) {
                String t = years.get(0);
                years.remove(0);
                years.add(years.size(), t);
            }
            yearPosition = yearPosition - yearShift;
        }
        timePickerYear.setData(years, yearPosition);
        timePickerYear.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                timeChoosedYear.setText(text);
            }
        });
        List<String> months = new ArrayList<>();
        String[] monthStr = c.getResources().getStringArray(R.array.month_data);
        for (int i = 0; i < monthStr.length; i++) {
            months.add(monthStr[i]);
        }
        // The leading zero is stripped and the month is read as 1-based, so "03" gives wheel
        // position 2.
        if (selectMonth.startsWith("0")) {
            selectMonth = selectMonth.substring(1);
        }
        int monthPosition = Integer.valueOf(selectMonth) - 1;
        int monthCount = months.size();//list数据总数
        int monthShift = 0;
        // The same two-step rotation is applied to the month_data entries. For month "1", the last
        // two entries move to the front and the position becomes 2.
        if (monthPosition == 0 || monthPosition == 1) {
            monthShift = 2;
            for (int i = 0; i < monthShift; i++) {
                String t = months.get(monthCount - 1);
                months.remove(monthCount - 1);
                months.add(0, t);
            }
            monthPosition = monthPosition + monthShift;
        } else if (monthPosition == monthCount - 1 || monthPosition == monthCount - 2) {
            monthShift = 2;
            for (int i = 0; i < monthShift; i++) {
                String t = months.get(0);
                months.remove(0);
                months.add(months.size(), t);
            }
            monthPosition = monthPosition - monthShift;
        }
        timePickerMonth.setData(months, monthPosition);
        timePickerMonth.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                timeChoosedMonth.setText(text);
            }
        });
        timeCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                onTimePopwinListener.onCancleClicked();
            }
        });
        timeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // This returns the label texts, not the wheel state: the strings passed in until a
                // wheel selection replaces them, after which the month text comes from month_data.
                onTimePopwinListener.onConfirmClicked(timeChoosedYear.getText().toString(), timeChoosedMonth.getText().toString());
            }
        });
        this.setOutsideTouchable(false);
        this.setContentView(view);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xe0000000));
        this.setAnimationStyle(R.style.take_photo_anim);
    }

    public enum SelectType {
        START(0), END(1);

        private SelectType(int value) {
            this.value = value;
        }

        private int value;
    }

    /**
     * Both callbacks run after the popup has been dismissed.
     */
    public interface OnTimePopwinListener {
        public void onCancleClicked();

        public void onConfirmClicked(String year, String month);
    }
}
