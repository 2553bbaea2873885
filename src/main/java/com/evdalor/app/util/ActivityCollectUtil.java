/*
 * Static registry of activities. addActivity skips an activity that is already listed,
 * removeActiviy drops one, and finishAll finishes each activity that is not already finishing and
 * then empties the list.
 */
package com.evdalor.app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, so all of them can be finished at once.
 */
public class ActivityCollectUtil {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActiviy(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates over a copy, so the list can change during the loop without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing afterwards also drops the entries that were already finishing and were skipped
        // above.
        activities.clear();
    }
}
