/*
 * Shows the phone number stored in the user's display preferences and opens BindingPhone when the
 * modify button is pressed.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.util.SPUtil;

public class PhoneInfo extends BaseActivity implements View.OnClickListener {

	private TextView tel;
	private Button modification;
	private RelativeLayout back;
	private SharedPreferences mSp;


	@Override
	protected void initHeader() {
		// The preference file is per user, named with the user id.
		mSp = SPUtil.getSp(this,"display_sp_uid"+ HuaJieApplition.uId);
		back = findViewById(R.id.header_left_layout);
		back.setVisibility(View.VISIBLE);
		TextView title = findViewById(R.id.header_tv2);
		title.setText(R.string.phone_info);
	}

	@Override
	protected void initView() {
		tel = findViewById(R.id.tel);
		modification = findViewById(R.id.modification);
	}

	@Override
	protected void initEvent() {
		setBackEvent(back);
		modification.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_phone_info;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so the number shown follows the stored value each time the
		// screen comes back to the front; a missing entry shows as empty text. mSp and tel must
		// already be set by initHeader and initView.
		String phone = SPUtil.getString(mSp,"user_tel","");
		tel.setText(phone);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.modification:
				// Only opens the binding screen; this screen does not wait for a result and relies
				// on onResume to refresh.
				Intent intent = new Intent(this, BindingPhone.class);
				startActivity(intent);
				break;
		}
	}
}
