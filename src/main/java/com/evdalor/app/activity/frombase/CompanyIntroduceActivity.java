/*
 * A fixed information screen: it shows its layout with a working back button and sets up no other
 * views or events.
 */
package com.evdalor.app.activity.frombase;

import android.view.View;
import android.widget.RelativeLayout;

import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;

/**
 * 公司介绍
 */
public class CompanyIntroduceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_company_introduce;
    }

    @Override
    protected void initHeader() {
        // The back button is set up here, so a subclass that only changes getLayoutId keeps it;
        // such a layout must contain header_left_layout.
        RelativeLayout back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        setBackEvent(back);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }
}
