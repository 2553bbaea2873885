/*
 * Each method forwards to the matching android.util.Log level and does nothing when ENABLED is
 * false. The one-argument forms log under the default tag, and the Throwable form also passes the
 * stack trace to Log.e.
 */
package com.evdalor.app.util;

import android.util.Log;

/**
 * android.util.Log with one switch; messages without a tag go under "hj".
 */
public class Logger {
    /**
     * A compile-time constant, so when it is false the compiler can drop the logging branches.
     */
    private static final boolean ENABLED = true;
    private static final String TAG = "hj";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (ENABLED) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable t) {
        if (ENABLED) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
}
