/*
 * Shows the signed-in account's nickname, phone number and email, and opens the screens that edit
 * each of them or change the password. initHeader opens a preferences store named after the
 * current user id, and onResume reads the three values from it, so mSp must be set before the
 * first resume. The values are read again on every resume, so changes saved in the edit screens
 * appear when the user comes back here. Each row's click goes through the single onClick switch,
 * which picks the target screen by view id.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.util.SPUtil;

/**
 * 账号信息
 * 从基础设置跳入
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mAccountNeckname;
    private LinearLayout mAccountPhone;
    private LinearLayout mAccountEmail;
    private LinearLayout mAccountPassword;
    private RelativeLayout back;
    private GetUserInfoResponse userInfo;
    private TextView mTvAccountNeckname;
    private TextView mTvAccountPhone;
    private TextView mTvAccountEmail;
    private SharedPreferences mSp;
    private String userName;
    private String userTel;
    private String userEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
    }
    @Override
    protected void onResume() {
        // Each read goes to the per-user store opened in initHeader, with "NET_WORK_ERR" passed as
        // the last argument; a nickname or phone read this way is shown as is.
        userName = SPUtil.getString(mSp, "user_name", "NET_WORK_ERR");
        userTel = SPUtil.getString(mSp, "user_tel", "NET_WORK_ERR");
        userEmail = SPUtil.getString(mSp, "user_email", "NET_WORK_ERR");
        mTvAccountNeckname.setText(userName);
        mTvAccountPhone.setText(userTel);
        // An empty email is not written, so the email field keeps its layout text; nickname and
        // phone are always written, even when empty.
        if(!TextUtils.isEmpty(userEmail)) {
            mTvAccountEmail.setText(userEmail);
        }
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initHeader() {
        // Appending the user id to the file name gives each account its own stored profile, so
        // switching accounts changes which values onResume shows.
        mSp = SPUtil.getSp(this,"display_sp_uid"+ HuaJieApplition.uId);
        back = (RelativeLayout) findViewById(R.id.header_left_layout);
        // The back area is made visible here and wired up in initEvent through setBackEvent.
        back.setVisibility(View.VISIBLE);
        TextView header = (TextView) findViewById(R.id.header_tv2);
        header.setText(R.string.person_info);
    }

    @Override
    protected void initView() {
        mAccountNeckname = (LinearLayout)findViewById(R.id.account_neckname);
        mAccountPhone = (LinearLayout)findViewById(R.id.account_phone);
        mAccountEmail = (LinearLayout)findViewById(R.id.account_email);
        mAccountPassword = (LinearLayout)findViewById(R.id.account_password);
        mTvAccountNeckname = (TextView)findViewById(R.id.tv_account_neckname);
        mTvAccountPhone = (TextView)findViewById(R.id.tv_account_phone);
        mTvAccountEmail = (TextView)findViewById(R.id.tv_account_email);
    }

    @Override
    protected void initEvent() {
        setBackEvent(back);
        mAccountNeckname.setOnClickListener(this);
        mAccountPhone.setOnClickListener(this);
        mAccountEmail.setOnClickListener(this);
        mAccountPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.account_neckname:

                Intent nameIntent = new Intent(this, ModifyUserName.class);
                startActivity(nameIntent);
                break;
            case R.id.account_phone:
                Intent phoneIntent = new Intent(this, PhoneInfo.class);
                startActivity(phoneIntent);
                break;
            case R.id.account_email:
                Intent emailIntent = new Intent(this, EmailInfo.class);
                startActivity(emailIntent);
                break;
            case R.id.account_password:
                Intent passwordIntent = new Intent(this, ModificationPassword.class);
                // The password screen is the only one given data: the phone number read in the
                // latest onResume, under the key "tel".
                passwordIntent.putExtra("tel",userTel);
                startActivity(passwordIntent);
                break;
        }

    }
}
