/*
 * Holds a fixed array of page fragments for one activity. The constructor adds every page to the
 * container, hidden, in one transaction that is committed at once. showFragment shows the page at
 * an index and hides every other page, and getFragment returns a page by its index. The base class
 * caches one controller for the main tabs, while subclasses keep their own caches and use
 * isBuiltFor to decide when to rebuild. An index outside the array makes showFragment hide every
 * page and makes getFragment throw.
 */
package com.evdalor.app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evdalor.app.fragment.MapFragment;
import com.evdalor.app.fragment.MessageFragment;
import com.evdalor.app.fragment.MineFragment;
import com.evdalor.app.fragment.StationFragment;

/**
 * Adds every page of a screen to its container up front and switches between them by hide/show,
 * so that each page keeps its views. MainActivity's tabs: 0 stations, 1 map, 2 messages, 3 mine.
 */
public class FragmentController {

    private static FragmentController controller;

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final Fragment[] fragments;

    protected FragmentController(FragmentActivity activity, int containerId, Fragment... fragments) {
        this.activity = activity;
        this.fragments = fragments;
        fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(containerId, fragment);
            ft.hide(fragment);
        }
        // commitNow attaches the pages before the constructor returns, so showFragment can run
        // right after getInstance.
        ft.commitNow();
    }

    public static FragmentController getInstance(FragmentActivity activity, int containerId) {
        // A new activity instance, for example after recreation, gets a new controller with new
        // fragments, because the old fragments belong to the old activity's fragment manager.
        if (controller == null || controller.activity != activity) {
            controller = new FragmentController(activity, containerId, new StationFragment(),
                    new MapFragment(), new MessageFragment(), new MineFragment());
        }
        return controller;
    }

    public static void destoryController() {
        controller = null;
    }

    protected boolean isBuiltFor(FragmentActivity activity) {
        return this.activity == activity;
    }

    public void showFragment(int position) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        // commitAllowingStateLoss lets a tab switch that happens after onSaveInstanceState go
        // through instead of throwing; that visibility change may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public Fragment getFragment(int position) {
        return fragments[position];
    }
}
