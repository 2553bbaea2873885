/*
 * getSp opens a preferences file by name in private mode, and the string helpers read with a
 * default or write through apply. Because apply updates memory at once, a read right after
 * putString in the same process sees the new value before it reaches disk.
 */
package com.evdalor.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in private SharedPreferences files.
 */
public class SPUtil {

    public static SharedPreferences getSp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences sp, String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(SharedPreferences sp, String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
