package com.evdalor.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's pages: builds the page's view once, in createViewIsNull, and hands the same
 * view back each time the page is shown again.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Activity context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is stored rather than the argument, so context is typed as an Activity.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The earlier view is reused. A view still attached to an old container must be detached
        // first, or adding it again throws.
        if (rootView == null) {
            createViewIsNull(inflater);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected abstract void createViewIsNull(LayoutInflater inflater);
}
