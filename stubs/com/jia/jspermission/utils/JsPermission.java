// Stand-in for JsPermission (com.jia.jspermission, not served here): only the members the app calls, written from its callers.
package com.jia.jspermission.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.jia.jspermission.listener.JsPermissionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One permission request. Granted already: onPermit at once. Otherwise the system is asked and the
 * answer, handed on by the host's onRequestPermissionsResult, calls onPermit or onCancel.
 */
public class JsPermission {

    /** Requests waiting for the system's answer, by request code. */
    private static final Map<Integer, JsPermission> PENDING = new HashMap<>();

    private final Activity activity;
    private final Fragment fragment;
    private int requestCode;
    private String[] permissions = new String[0];
    private JsPermissionListener listener;

    private JsPermission(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static JsPermission with(Activity activity) {
        return new JsPermission(activity, null);
    }

    public static JsPermission with(Fragment fragment) {
        return new JsPermission(fragment.getActivity(), fragment);
    }

    public JsPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public JsPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public JsPermission callBack(JsPermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void send() {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            if (listener != null) {
                listener.onPermit(requestCode, permissions);
            }
            return;
        }
        PENDING.put(requestCode, this);
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        JsPermission request = PENDING.remove(requestCode);
        if (request == null || request.listener == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        if (granted) {
            request.listener.onPermit(requestCode, request.permissions);
        } else {
            request.listener.onCancel(requestCode, request.permissions);
        }
    }
}
