/*
 * Caches one controller for the two my-station search pages in a static field and builds a new one
 * when none exists or the cached one belongs to another activity. A later call for the same
 * activity returns the cached controller and ignores its containerId. destroyController clears the
 * cache, so the next getInstance builds the pages again.
 */
package com.evdalor.app.fragment.mystationsearch;

import android.support.v4.app.FragmentActivity;

import com.evdalor.app.util.FragmentController;

/** The search pages of my stations: 0 history, 1 result list. */
public class MyStationSearchController extends FragmentController {

    private static MyStationSearchController controller;

    private MyStationSearchController(FragmentActivity activity, int containerId) {
        super(activity, containerId, new SearchMyHistoryFragment(), new SearchMyStationFragment());
    }

    public static MyStationSearchController getInstance(FragmentActivity activity, int containerId) {
        if (controller == null || !controller.isBuiltFor(activity)) {
            controller = new MyStationSearchController(activity, containerId);
        }
        return controller;
    }

    public static void destroyController() {
        controller = null;
    }
}
