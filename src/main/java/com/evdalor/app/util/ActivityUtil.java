package com.evdalor.app.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtil {

    /**
     * Starts the given activity from the current one; the caller sets the transition.
     */
    public static void startForwardActivity(Activity activity, Class<?> clz) {
        // An explicit intent with no flags; the new screen joins the caller's task.
        activity.startActivity(new Intent(activity, clz));
    }
}
