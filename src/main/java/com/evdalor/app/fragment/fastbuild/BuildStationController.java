/*
 * Keeps one static controller for the fast-build flow, built over a FastBuildInfo page and a
 * FastBuildLocation page inside the given container.
 */
package com.evdalor.app.fragment.fastbuild;

import android.support.v4.app.FragmentActivity;

import com.evdalor.app.util.FragmentController;

/** The fast-build pages: 0 station info, 1 location. */
public class BuildStationController extends FragmentController {

    private static BuildStationController controller;

    private BuildStationController(FragmentActivity activity, int containerId) {
        super(activity, containerId, new FastBuildInfo(), new FastBuildLocation());
    }

    public static BuildStationController getInstance(FragmentActivity activity, int containerId) {
        // The cached controller is replaced when none exists or isBuiltFor returns false for this
        // activity; while it is reused, the containerId of this call is ignored.
        if (controller == null || !controller.isBuiltFor(activity)) {
            controller = new BuildStationController(activity, containerId);
        }
        return controller;
    }

    /**
     * Clears the cached controller so that the next getInstance builds a new one with new pages.
     */
    public static void destoryController() {
        controller = null;
    }
}
