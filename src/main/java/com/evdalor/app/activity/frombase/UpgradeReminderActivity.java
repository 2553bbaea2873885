/*
 * Shows an upgrade reminder whose text and mode come from the intent extras "reminderStr" and
 * "isForceUpgrade". The back key is ignored, so the screen closes only through its buttons. Each
 * button returns RESULT_OK with "isConfirm", true for confirm and false for cancel. In forced mode
 * the title changes and the cancel area is hidden, which leaves confirm as the only way out.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;

public class UpgradeReminderActivity extends BaseActivity{

    private TextView reminderTitle,reminderText;
    private TextView confirm;
    private ImageView cancle;
    private RelativeLayout cancleLayout;
    private boolean isForceUpgrade;
    private String reminderStr;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_up_reminder;
    }

    /**
     * Left empty so back cannot dismiss the reminder without a choice.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void initHeader() {
        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.top_bar);
        ViewGroup.LayoutParams params = titleBarLayout.getLayoutParams();
        // The top bar is sized to the inherited statusBarHeight.
        params.height = statusBarHeight;
        titleBarLayout.setLayoutParams(params);
    }

    @Override
    protected void initView() {
        reminderTitle = (TextView) findViewById(R.id.reminder_title);
        reminderText = (TextView) findViewById(R.id.reminder_text);
        confirm = (TextView) findViewById(R.id.confirm_icon);
        cancle = (ImageView) findViewById(R.id.cancel_icon);
        cancleLayout = (RelativeLayout) findViewById(R.id.cancel_layout);

        Intent intent = getIntent();
        // Without the extra, the reminder is the normal, cancelable kind.
        isForceUpgrade = intent.getBooleanExtra("isForceUpgrade",false);
        reminderStr = intent.getStringExtra("reminderStr");

        if (isForceUpgrade) {
            reminderTitle.setText(R.string.isuse_update_notice);
            cancleLayout.setVisibility(View.GONE);
        }else{
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResultFun(false);
                }
            });
        }

        reminderText.setText(reminderStr);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultFun(true);
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    private void setResultFun(boolean isConfirm){
        Intent intent = new Intent();
        intent.putExtra("isConfirm",isConfirm);
        setResult(Activity.RESULT_OK,intent);
        // Finishes first, then replaces the transition with no enter animation and pop_exit_anim
        // on exit.
        finish();
        overridePendingTransition(0, R.anim.pop_exit_anim);
    }

    @Override
    protected boolean colorOrTranslucent() {
        return false;
    }
}
