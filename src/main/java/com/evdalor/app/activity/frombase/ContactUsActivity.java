/*
 * Uses the header and back button of CompanyIntroduceActivity with its own layout.
 */
package com.evdalor.app.activity.frombase;

import com.evdalor.app.R;

/**
 * 联系我们
 */
public class ContactUsActivity extends CompanyIntroduceActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }
}
