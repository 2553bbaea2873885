/*
 * An about screen that shows the app's version name and opens the company introduction, the
 * contact screen, or a manual upgrade check. The check-version row shows a progress dialog and
 * calls the inherited checkVersion. UpgradeActivity then reports back through
 * checkVersionCallBack, which closes that dialog and toasts the outcome. Clicks on all three rows
 * are handled by one onClick switch keyed on view id.
 */
package com.evdalor.app.activity.frombase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.UpgradeActivity;
import com.evdalor.app.bean.response.base.QueryApkUpgradeResponse;

public class VersionCheckActivity extends UpgradeActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private LinearLayout layoutCompanyIntroduce;
    private LinearLayout layoutContactUs;
    private LinearLayout layoutCheckVersion;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        TextView header = (TextView) findViewById(R.id.header_tv2);
        header.setText(getString(R.string.about));
        RelativeLayout back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        setBackEvent(back);
    }

    @Override
    protected void initView() {
        layoutCompanyIntroduce = (LinearLayout) findViewById(R.id.layout_company_introduce);
        layoutContactUs = (LinearLayout) findViewById(R.id.layout_contact_us);
        layoutCheckVersion = (LinearLayout) findViewById(R.id.layout_check_version);
        final ImageView versionLogo = (ImageView) findViewById(R.id.version_logo);
        versionLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
    }

    @Override
    protected void initEvent() {
        layoutCompanyIntroduce.setOnClickListener(this);
        layoutContactUs.setOnClickListener(this);
        layoutCheckVersion.setOnClickListener(this);
        // The version name is filled here, so it is set once when events are wired up, not on each
        // resume.
        initDate();
    }

    private void initDate() {
        String versionName = ((HuaJieApplition) getApplication()).getVersionName();
        TextView aboutVersion = (TextView) findViewById(R.id.about_version);
        aboutVersion.setText(versionName);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_check_version: {
                // The dialog is created lazily; the callback sets the field back to null after
                // dismissing it, so the next check builds a new one.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage(getString(R.string.is_checking));
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.show();
                // The outcome does not return here; it arrives later through checkVersionCallBack.
                checkVersion();
                break;
            }
            case R.id.layout_company_introduce:
                Intent introduceIntent = new Intent(this, CompanyIntroduceActivity.class);
                startActivity(introduceIntent);
                break;
            case R.id.layout_contact_us:
                Intent contactIntent = new Intent(this, ContactUsActivity.class);
                startActivity(contactIntent);
                break;
        }
    }

    @Override
    protected void checkVersionCallBack(boolean hasNewVersion, QueryApkUpgradeResponse response, boolean isDownloading) {
        // The reference is cleared only when the dialog was still showing; otherwise the same
        // instance is reused on the next click.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A download already in progress wins over every other outcome: the user sees that toast
        // and the remaining checks are skipped.
        if (isDownloading) {
            Toast.makeText(mContext, getString(R.string.is_downloading), Toast.LENGTH_SHORT).show();
            return;
        }

        // A null response ends the method without any message.
        if(response==null){
            return;
        }

        // When hasNewVersion is true, this method does nothing after closing the dialog.
        if (!hasNewVersion) {
            Toast.makeText(this, getString(R.string.current_latest_version), Toast.LENGTH_SHORT).show();
            return;
        }

    }
}
