/*
 * Shows the user's e-mail from the per-user preferences under "user_email" and opens
 * ModificationEmail when the modify button is tapped.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.util.SPUtil;

/**
 * Shows the user's e-mail and opens the screen that binds a new one.
 */
public class EmailInfo extends BaseActivity implements View.OnClickListener {

	private TextView email;
	private Button modification;
	private RelativeLayout back;
	/**
	 * Same file name as BindingPhone's preferences, "display_sp_uid" plus uId; this screen reads
	 * the key "user_email".
	 */
	private SharedPreferences mSp;

	@Override
	protected void initHeader() {
		// onResume reads mSp, so this assignment has to happen before the screen first resumes.
		mSp = SPUtil.getSp(this,"display_sp_uid"+ HuaJieApplition.uId);
		back = findViewById(R.id.header_left_layout);
		back.setVisibility(View.VISIBLE);
		TextView title = findViewById(R.id.header_tv2);
		title.setText("E-mail");
	}

	@Override
	protected void initView() {
		email = findViewById(R.id.email);
		modification = findViewById(R.id.modification);
	}

	@Override
	protected void initEvent() {
		setBackEvent(back);
		modification.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_email_info;
	}

	@Override
	protected void onResume() {
		// Refreshed after returning from the binding screen.
		email.setText(SPUtil.getString(mSp,"user_email",""));
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The id check makes taps from any other view that shares this listener do nothing.
		if (v.getId() == R.id.modification) {
			startActivity(new Intent(this, ModificationEmail.class));
		}
	}
}
