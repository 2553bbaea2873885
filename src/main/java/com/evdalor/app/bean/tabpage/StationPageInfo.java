package com.evdalor.app.bean.tabpage;

import android.os.Bundle;

/**
 * One page of a station pager: its title, the fragment class and the fragment's arguments.
 */
public class StationPageInfo {

    private String title;
    private Class<?> clz;
    private Bundle bundle;

    /**
     * There are no setters, so title, fragment class and arguments stay as given. Nothing here
     * rejects a null bundle.
     */
    public StationPageInfo(String title, Class<?> clz, Bundle bundle) {
        this.title = title;
        this.clz = clz;
        this.bundle = bundle;
    }

    public String getTitle() {
        return title;
    }

    public Class<?> getClz() {
        return clz;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
