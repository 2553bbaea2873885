// Stand-in for JsPermission (com.jia.jspermission, not served here): only the members the app calls, written from its callers.
package com.jia.jspermission.utils;

import android.os.Build;

public class JsPermissionUtils {

    /** Runtime permissions exist from Android 6.0 (API 23) on. */
    public static boolean needRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
