/*
 * Scales an energy amount in kWh to a display number and a localized unit string, returned as the
 * two-element array {value, unit}. Chinese locales step by ten thousand and hundred million; other
 * locales step by thousands.
 */
package com.evdalor.app.util;

import android.content.Context;

import com.evdalor.app.R;

import java.util.Locale;

public class HuajieUtil {
    /** The float getters of the beans pass their value here. */
    public static Object[] getKwhValueAndUtil(Context context, float unitValue) {
        // The cast to double makes the argument box to Double and pick the overload below, rather
        // than calling this float version again.
        return getKwhValueAndUtil(context, (double) unitValue);
    }

    /**
     * A null value returns Integer 0 with a literal "kWh" instead of a resource string, so element
     * 0 is an Integer here and a Double in every other path.
     */
    public static Object[] getKwhValueAndUtil(Context context, Double unitValue) {
        Locale locale = Locale.getDefault();
        if (null == unitValue) {
            return new Object[]{0, "kWh"};
        }
        Object[] valueAndUnit = new Object[2];
        // Only the language code is compared, so any zh locale takes this branch whatever its
        // region.
        switch (locale.getLanguage()) {
            case "zh":// 中文
                // Thresholds are strict: exactly 10000 stays in the du unit, while 25000 becomes
                // 2.5 with the wandu unit.
                if (unitValue > 1000000000000.0) {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_wanyidu);
                    valueAndUnit[0] = unitValue / 1000000000000.0;
                } else if (unitValue > 100000000) {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_yidu);
                    valueAndUnit[0] = unitValue / 100000000.0;
                } else if (unitValue > 10000) {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_wandu);
                    valueAndUnit[0] = unitValue / 10000.0;
                } else {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_du);
                    valueAndUnit[0] = unitValue;
                }
                break;
            default:
                // For example, 2500000 is above 1000000 but not above 1e9, so it becomes 2.5 with
                // the mkwh unit; exactly 1000 stays 1000 with the kwh unit.
                if (unitValue > 1000000000.0) {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_gkwh);
                    valueAndUnit[0] = unitValue / 1000000000.0;
                } else if (unitValue > 1000000) {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_mkwh);
                    valueAndUnit[0] = unitValue / 1000000.0;
                } else if (unitValue > 1000) {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_kkwh);
                    valueAndUnit[0] = unitValue / 1000.0;
                } else {
                    valueAndUnit[1] = context.getString(R.string.PushReportListActivity_kwh_unit_kwh);
                    valueAndUnit[0] = unitValue;
                }
                break;
        }

        return valueAndUnit;
    }
}
