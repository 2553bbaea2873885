/*
 * Caches one controller for the three station search pages in a static field and builds a new one
 * when none exists or the cached one belongs to another activity. A later call for the same
 * activity returns the cached controller and ignores its containerId. destroyController clears the
 * cache.
 */
package com.evdalor.app.fragment.stationsearch;

import android.support.v4.app.FragmentActivity;

import com.evdalor.app.util.FragmentController;

/** The station search pages: 0 history, 1 result list, 2 result map. */
public class StationSearchController extends FragmentController {

    private static StationSearchController controller;

    private StationSearchController(FragmentActivity activity, int containerId) {
        // The order of these fragments fixes the page indexes that showFragment and getFragment
        // take.
        super(activity, containerId, new SearchHistoryFragment(), new SearchStationFragment(),
                new SearchMapDisplayFragment());
    }

    public static StationSearchController getInstance(FragmentActivity activity, int containerId) {
        if (controller == null || !controller.isBuiltFor(activity)) {
            controller = new StationSearchController(activity, containerId);
        }
        return controller;
    }

    public static void destroyController() {
        controller = null;
    }
}
