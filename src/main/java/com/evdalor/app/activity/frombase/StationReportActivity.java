/*
 * Lists month and year reports as two tabs over a ViewPager, under a title bar whose search hint
 * opens ReportSearchActivity. initHeader configures that title bar, initView builds the pager and
 * tabs and clears the new-month-report flag, and initEvent wires the title bar's clicks. When the
 * screen was opened from a push, back goes to MainActivity instead of the previous screen.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.fragment.report.MonthReportFragment;
import com.evdalor.app.fragment.report.YearReportFragment;
import com.evdalor.app.view.TitleWithEditText;

public class StationReportActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabLayout.Tab monthTab;
    private TabLayout.Tab yearTab;
    private MyPagerAdapter pagerAdapter;
    /**
     * Read from the "fromJpush" extra; when true, back starts MainActivity with showIndex 2 and
     * finishes this activity.
     */
    private boolean fromJpush = false;
    private TitleWithEditText reportTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_month_report_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void  initHeader(){
        reportTitle = (TitleWithEditText) findViewById(R.id.report_list_title);
        reportTitle.setIconsGone();
        reportTitle.setRightLayoutVisiable(false);
        reportTitle.setMarginRightVisiable(true);
        reportTitle.setBackFuncVisiable(true);
        reportTitle.setLeftIconsClickable(true);
        reportTitle.setFuncVisiable(false);
        reportTitle.setRightIconsClickable(false);
        reportTitle.setTitleSearchHintMode();
        reportTitle.setHintText(getString(R.string.search_report));
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        fromJpush = intent.getBooleanExtra("fromJpush", false);
        viewPager = (ViewPager)findViewById(R.id.pager);
        pagerAdapter =  new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // Creates one tab per adapter page and takes the tab titles from getPageTitle, so index 0
        // is the month tab and index 1 is the year tab.
        tabLayout.setupWithViewPager(viewPager);
        monthTab = tabLayout.getTabAt(0);
        yearTab = tabLayout.getTabAt(1);
        // Assumes the TabLayout's first child is the LinearLayout that holds the tab views, and
        // puts a divider between tabs with 13 px of padding.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(13);
        // Opening this screen clears the application-wide flag for unseen month reports.
        HuaJieApplition.HAVE_NEW_MSG_MONTH_REPORT= false;
    }

    @Override
    protected void initEvent() {
        reportTitle.setTitleClicksListener(new TitleWithEditText.OnTitleClickedListener() {
            @Override
            public void leftViewClick() {
                StationReportActivity.this.onBackPressed();
            }

            @Override
            public void rightViewClick() {

            }

            @Override
            public void searchReminderClick() {
                Intent intent = new Intent();
                intent.setClass(StationReportActivity.this, ReportSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Built when the adapter is created; its two entries set getCount, so only positions 0 and
         * 1 are requested.
         */
        private final String[] TITLES = { getString(R.string.PushReportListActivity_month), getString(R.string.PushReportListActivity_year) };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter only calls getItem when it holds no fragment for a position, so
            // returning a new instance each time is expected.
            if(position == 0){
                return new MonthReportFragment();
            }else if(position == 1){
                return new YearReportFragment();
            }
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // A push-opened screen may have no MainActivity behind it, so one is started explicitly
        // before finishing.
        if (fromJpush){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("showIndex",2);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
