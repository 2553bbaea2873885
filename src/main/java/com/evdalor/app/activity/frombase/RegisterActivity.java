/*
 * Runs a phone-number sign-up screen. A text watcher on each field keeps the current phone, SMS
 * code, password and device code up to date as the user types, along with three validity flags
 * that the click handler and doRegister read. Requesting a code first asks the server whether the
 * number is already registered, and only an unregistered number gets an SMS request. After that, a
 * background thread counts down through mHandler to relabel the button. Registration sends an MD5
 * of the password and returns the phone number through setResult. The device code can be typed or
 * filled from a camera scan once permission is granted.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.activity.CaptureActivity;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.user.CheckMobileRegisteredResponse;
import com.evdalor.app.bean.response.user.TelCodeResponse;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.MD5Util;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, JsPermissionListener {
	/**
	 * Request code that links the scanner started in openScan and onPermit to the matching case in
	 * onActivityResult.
	 */
	private static final int RQD_SCAN = 505;
	private EditText userNameSignup, authCode, pwdSignup, pwdSignupC, dtuCode;
	private ImageView clearSignupName, clearAuthCode, clearSignupPwd, clearSignupPwdC, clearDtuCode;
	private TextView getAuthCode;
	private Button btnRegister, btnLogin;
	private String currentTel, currentCode, currentPwd, currentDtuCode;
	/**
	 * Written only by the text watchers; doRegister tests these flags after the device code, in
	 * the order phone, password, then match.
	 */
	private boolean isTelLegal = false;
	private boolean isPwdLegal = false;
	private boolean isPwdsSame = false;
	private RelativeLayout scanDtuCode;
	/**
	 * Message code for one countdown tick; handleMessage reads the shared count field to build the
	 * button label.
	 */
	private final int UPDATE_SMS_REMNING_TIME = 1;
	private final int RESET_SMS_REMNING_TIME = 2;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}

	@Override
	protected void initView() {
		ImageView imgView = (ImageView) findViewById(R.id.logo);
		imgView.setImageDrawable(getResources().getDrawable(R.drawable.logo));
		userNameSignup = (EditText) findViewById(R.id.userName_signup);
		authCode = (EditText) findViewById(R.id.auth_code);
		pwdSignup = (EditText) findViewById(R.id.password_signup);
		pwdSignupC = (EditText) findViewById(R.id.password_signup_c);

		clearSignupName = (ImageView) findViewById(R.id.clear_signup_name);
		clearAuthCode = (ImageView) findViewById(R.id.clear_auth_code);
		clearSignupPwd = (ImageView) findViewById(R.id.clear_signup_pwd);
		clearSignupPwdC = (ImageView) findViewById(R.id.clear_signup_pwdc);

		getAuthCode = (TextView) findViewById(R.id.get_auth_code);

		dtuCode = (EditText) findViewById(R.id.dtu_code);
		clearDtuCode = (ImageView) findViewById(R.id.clear_dtu_code);
		scanDtuCode = (RelativeLayout) findViewById(R.id.scan_dtu_code);


		btnRegister = (Button) findViewById(R.id.register_r);
		btnLogin = (Button) findViewById(R.id.login_r);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void initHeader() {

	}

	@Override
	protected void initEvent() {
		// Each field gets its own watcher, and afterTextChanged picks the state to update by the
		// view id, so these ids must match the ones tested there.
		userTextBindingEvent(userNameSignup, clearSignupName);
		userTextBindingEvent(authCode, clearAuthCode);
		userTextBindingEvent(pwdSignup, clearSignupPwd);
		userTextBindingEvent(pwdSignupC, clearSignupPwdC);
		userTextBindingEvent(dtuCode, clearDtuCode);

		clearSignupName.setOnClickListener(this);
		clearAuthCode.setOnClickListener(this);
		clearSignupPwd.setOnClickListener(this);
		clearSignupPwdC.setOnClickListener(this);
		getAuthCode.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		scanDtuCode.setOnClickListener(this);
		clearDtuCode.setOnClickListener(this);
	}

	/**
	 * 编辑框输入文字改变事件及清除按钮出现隐藏事件
	 */
	public void userTextBindingEvent(final EditText editText, final ImageView clearBtn) {
		// The clear button is shown while the field has text and hidden once it is emptied.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (editText.getText().length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					clearBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (editText.getId() == R.id.userName_signup) {
					String telNum;
					telNum = s.toString();
					// matches() needs the whole input to fit: a 1, one character from the bracket
					// class, then nine digits, so 13812345678 passes and a 10-digit number fails;
					// on failure currentTel is cleared so getTel never returns a stale number.
					Pattern p = Pattern.compile("1[3|5|7|8|][0-9]{9}");
					Matcher m = p.matcher(telNum);
					if (m.matches()) {
						currentTel = telNum;
						isTelLegal = true;
					} else {
						currentTel = null;
						isTelLegal = false;
					}
				} else if (editText.getId() == R.id.auth_code) {
					currentCode = s.toString();
				} else if (editText.getId() == R.id.password_signup) {
					String pwdTemp = s.toString();
					// Accepts 8 to 16 letters and digits; the two lookaheads reject input made
					// only of digits or only of letters, so "abc12345" passes while "12345678" and
					// "abcdefgh" fail.
					Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
					Matcher m = p.matcher(pwdTemp);
					if (m.matches()) {
						currentPwd = pwdTemp;
						isPwdLegal = true;
					} else {
						currentPwd = null;
						isPwdLegal = false;
					}
					// Rechecks against the confirmation field here, because editing the first
					// password after the confirmation would otherwise leave isPwdsSame from the
					// older text.
					isPwdsSame = isPwdLegal && pwdTemp.equals(pwdSignupC.getText().toString());
				} else if (editText.getId() == R.id.password_signup_c) {
					String pwdTemp = s.toString();
					// currentPwd is non-null only while isPwdLegal is true, so this guard keeps
					// equals from running on null.
					if (isPwdLegal) {
						if (currentPwd.equals(pwdTemp)) {
							isPwdsSame = true;
						} else {
							isPwdsSame = false;
						}
					} else {
						isPwdsSame = false;
					}
				} else if (editText.getId() == R.id.dtu_code) {
					currentDtuCode = s.toString();
				}
			}
		});

		// Focus changes can only show the clear button, never hide it.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (editText.getText().length() > 0) {
					clearBtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	public String getTel() {
		return currentTel;
	}

	public boolean getIsTelLegal() {
		return isTelLegal;
	}

	public String getCode() {
		return currentCode;
	}

	public String getPwd() {
		return currentPwd;
	}

	public boolean getIsPwdLegal() {
		return isPwdLegal;
	}

	public boolean getIsPwdsSame() {
		return isPwdsSame;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clear_signup_name) {
			userNameSignup.setText("");
		} else if (v.getId() == R.id.clear_auth_code) {
			authCode.setText("");
		} else if (v.getId() == R.id.clear_signup_pwd) {
			pwdSignup.setText("");
		} else if (v.getId() == R.id.clear_signup_pwdc) {
			pwdSignupC.setText("");
		} else if (v.getId() == R.id.get_auth_code) {
			if (isTelLegal) {
				final String tel = getTel();
				// Blocks repeat taps while the request runs; each failure path below makes the
				// button clickable again, and the success path hands it on to getAuthCodeByNet.
				getAuthCode.setClickable(false);
				ViseHttp.RETROFIT().create(UserService.class)
					.testTelRegister(tel)
					.compose(ApiTransformer.<CheckMobileRegisteredResponse>norTransformer())
					.subscribe(new ApiCallbackSubscriber<>(new ACallback<CheckMobileRegisteredResponse>() {
						@Override
						public void onSuccess(CheckMobileRegisteredResponse checkMobileRegisteredResponse) {
							// A head code of 0 means the check succeeded; an already registered
							// number is refused and gets no SMS request.
							if (checkMobileRegisteredResponse != null && checkMobileRegisteredResponse.getHead().getCode().intValue() == 0) {
								boolean isRegisted = checkMobileRegisteredResponse.isRegistered();
								if (isRegisted) {
									Toast.makeText(RegisterActivity.this, getResources().getString(R.string.input_mobile_not_register), Toast.LENGTH_SHORT).show();
									getAuthCode.setClickable(true);
								} else {
									getAuthCodeByNet(tel);
								}
							} else {
								Toast.makeText(RegisterActivity.this, getString(R.string.failure_get), Toast.LENGTH_SHORT).show();
								getAuthCode.setClickable(true);
							}
						}

						@Override
						public void onFail(int errCode, String errMsg) {
							Toast.makeText(RegisterActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							getAuthCode.setClickable(true);
						}
					}));
			} else {
				Toast.makeText(RegisterActivity.this, getResources().getString(R.string.please_input_correct_moible), Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.register_r) {
			doRegister();
		} else if (v.getId() == R.id.login_r) {
			setResultFunc();
		} else if (v.getId() == R.id.scan_dtu_code) {
			openScan();
		} else if (v.getId() == R.id.clear_dtu_code) {
			dtuCode.setText("");
		}
	}

	private void setResultFunc() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Countdown value written by the timer thread and read by mHandler when it labels the code
	 * button.
	 */
	private int count = 0;

	private void getAuthCodeByNet(String tel) {
		final String codeType = "register";
		final String channelCode = "huajie";

		ViseHttp.RETROFIT().create(UserService.class)
			.getTelCode(tel, codeType, channelCode)
			.compose(ApiTransformer.<TelCodeResponse>norTransformer())
			.subscribe(new ApiCallbackSubscriber<>(new ACallback<TelCodeResponse>() {
				@Override
				public void onSuccess(TelCodeResponse telCodeResponse) {
					if (telCodeResponse != null && telCodeResponse.getHead().getCode().intValue() == 0) {
						// Counts i from 60 down to 0, posting one tick and then sleeping one
						// second each time, so 61 ticks arrive over about 61 seconds; the tick
						// with count 0 restores the clickable label.
						new Thread() {
							public void run() {
								for (int i = 60; i >= 0; i--) {
									count = i;
									mHandler.sendEmptyMessage(UPDATE_SMS_REMNING_TIME);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								getAuthCode.setClickable(true);
							}
						}.start();
					} else {
						Toast.makeText(RegisterActivity.this, telCodeResponse.getHead().getMsg(), Toast.LENGTH_SHORT).show();
						getAuthCode.setClickable(true);
					}
				}

				@Override
				public void onFail(int errCode, String errMsg) {
					Toast.makeText(RegisterActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					getAuthCode.setClickable(true);
				}
			}));
	}

	private void doRegister() {

		// Checks run in this order and the first failure shows a toast and stops, so nothing is
		// sent until every field passes.
		if (TextUtils.isEmpty(dtuCode.getText().toString())) {
			Toast.makeText(RegisterActivity.this, getString(R.string.please_input_correct_moible), Toast.LENGTH_SHORT).show();
			return;
		}


		if (!getIsTelLegal()) {
			Toast.makeText(RegisterActivity.this, getString(R.string.please_input_correct_moible), Toast.LENGTH_SHORT).show();
			return;
		}

		if (getCode() == null || getCode().length() == 0) {
			Toast.makeText(RegisterActivity.this, getString(R.string.validate_code_is_wrong), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!getIsPwdLegal()) {
			Toast.makeText(RegisterActivity.this, getString(R.string.password_format_is_wrong), Toast.LENGTH_SHORT).show();
			return;
		}

		if (!getIsPwdsSame()) {
			Toast.makeText(RegisterActivity.this, getString(R.string.password_check_wrong), Toast.LENGTH_SHORT).show();
			return;
		}

		final String tel = getTel();
		// Only the lower-cased MD5 result from MD5Util goes to the server, not the typed password.
		final String pwdMD5 = MD5Util.MD5(getPwd()).toLowerCase();
		final String validateCode = getCode();
		final String source = "huajie";

		// The device code is read from the field at click time rather than from currentDtuCode.
		ViseHttp.RETROFIT().create(UserService.class)
			.userRegister(tel, pwdMD5, validateCode, source, dtuCode.getText().toString())
			.compose(ApiTransformer.<NoBodyResponse>norTransformer())
			.subscribe(new ApiCallbackSubscriber<>(new ACallback<NoBodyResponse>() {
				@Override
				public void onSuccess(NoBodyResponse noBodyResponse) {
					if (noBodyResponse != null && noBodyResponse.getHead().getCode().intValue() == 0) {
						Toast.makeText(RegisterActivity.this, getString(R.string.user_register_success), Toast.LENGTH_SHORT).show();
						registerSuccess(tel);
					} else {
						Toast.makeText(RegisterActivity.this, noBodyResponse.getHead().getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFail(int errCode, String errMsg) {
					Toast.makeText(RegisterActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}));
	}


	/**
	 * The caller gets the registered number under the extra key "tel"; the login button and the
	 * back key return RESULT_OK without it.
	 */
	private void registerSuccess(String tel) {
		Intent data = new Intent();
		data.putExtra("tel", tel);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResultFunc();
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * activity, so its view updates run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_SMS_REMNING_TIME) {
				if (count == 0) {
					getAuthCode.setClickable(true);
					getAuthCode.setTextColor(getResources().getColor(R.color.colorPrimary3));
					getAuthCode.setText(getResources().getString(R.string.click_for_validate_code));
				} else {
					getAuthCode.setTextColor(getResources().getColor(R.color.gray_text));
					// For example, count 45 shows "45" followed by the seconds_later_try_again
					// text.
					getAuthCode.setText(count + getResources().getString(R.string.seconds_later_try_again));
				}
			} else if (msg.what == RESET_SMS_REMNING_TIME) {
				getAuthCode.setClickable(true);
				getAuthCode.setTextColor(getResources().getColor(R.color.colorPrimary3));
				getAuthCode.setText(getResources().getString(R.string.get_code));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RQD_SCAN:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						// The scanner returns its text under "result"; setText also fires the
						// device-code watcher, so currentDtuCode follows, and focus then moves to
						// the phone field with the cursor at the end.
						String result = bundle.getString("result");
						dtuCode.setText(result);
						userNameSignup.requestFocus();
						userNameSignup.setSelection(userNameSignup.length());
					}
				}
				break;
			default:
				return;
		}
	}


	public void openScan() {
		// With the camera already granted the scanner opens at once; otherwise JsPermission asks
		// with request code 30 and onPermit opens it.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			JsPermission.with(this)
				.requestCode(30)
				.permission(Manifest.permission.CAMERA)
				.callBack(this)
				.send();
		} else {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtras(new Bundle());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, RQD_SCAN);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the system result so the library can call onPermit or onCancel on this
		// listener.
		JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onPermit(int requestCode, String... permission) {
		// Only the first entry of the granted list is compared with the camera permission.
		if (Manifest.permission.CAMERA.endsWith(permission[0])) {
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtras(new Bundle());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, RQD_SCAN);
		}

	}

	/**
	 * On denial nothing opens, and the device code can still be typed by hand.
	 */
	@Override
	public void onCancel(int requestCode, String... permission) {

	}
}
