/*
 * Supplies this fragment's view by inflating the fragment_havedonewo layout into the inherited
 * rootView field.
 */
package com.evdalor.app.fragment.workorder;

import android.view.LayoutInflater;

import com.evdalor.app.R;
import com.evdalor.app.fragment.BaseFragment;

public class HaveDoneWoFragment extends BaseFragment {

    @Override
    protected void createViewIsNull(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_havedonewo,null);
    }
}
