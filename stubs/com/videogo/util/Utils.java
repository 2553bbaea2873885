// Stand-in for the Ezviz SDK's Utils (not served here): only the members the app calls.
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int errCode) {
        if (context == null) {
            return;
        }
        String text = context.getString(resId);
        showToast(context, errCode != 0 ? text + " (" + errCode + ")" : text);
    }
}
