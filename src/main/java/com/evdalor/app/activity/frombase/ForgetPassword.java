/*
 * Runs the first step of a password reset by SMS: the user enters a mobile number, requests a code
 * from the server and types it back. The code returned by the getTelCode request is kept in
 * codeinfo, and the typed code is checked against it on the device. On a match ResetPassword is
 * started for a result, and a result of 1 from it sends the user to LoginActivity with the number.
 * A background thread counts down the resend delay in count, while handler redraws the label on
 * the main thread. The isFromSplash extra decides both the opening dialog and where back leads.
 */
package com.evdalor.app.activity.frombase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.user.TelCodeResponse;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.ActivityCollectUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassword extends BaseActivity implements View.OnClickListener {
	private EditText userName,code;
	private Button next;
	private ImageView clear;
	private TextView getCode;
	/**
	 * Set only after a successful code request; ChangeNextStyle needs it before it highlights the
	 * next button.
	 */
	private boolean codeSent = false;
	private boolean isFromSplash;
	// Refreshes the "get code" label while the resend countdown runs
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A count of 0 restores the clickable prompt; otherwise the label shows the seconds
			// left, e.g. 42 followed by the retry text, in grey.
			if (msg.what == UPDATE_SMS_REMNING_TIME) {
				if (count == 0) {
					getCode.setTextColor(getResources().getColor(R.color.colorPrimary3));
					getCode.setText(activity.getString(R.string.click_for_validate_code));
				} else {
					getCode.setTextColor(getResources().getColor(R.color.gray_text));
					getCode.setText(count + activity.getString(R.string.seconds_later_try_again));
				}
			}
		}
	};
	/**
	 * Server code from the last successful request, 0 until then; a typed "0" never reaches the
	 * comparison because the four-character check rejects it first.
	 */
	private int codeinfo = 0;
	private RelativeLayout back;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initHeader() {
		
	}

	@Override
	protected void initView() {
		userName = (EditText)findViewById(R.id.userName);
		code = (EditText)findViewById(R.id.code);
		next = (Button)findViewById(R.id.next);
		clear = (ImageView)findViewById(R.id.clear);
		getCode = (TextView)findViewById(R.id.getCode);
		back = (RelativeLayout)findViewById(R.id.back_left);
	}

	@Override
	protected void initEvent() {
		getCode.setOnClickListener(this);
		EditTextEvetBinding();
		clear.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);

		// True when the screen is opened to force a reset; then the non-cancelable dialog is shown
		// and back goes through finishAll.
		isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);

		if (isFromSplash) {
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.force_reset_pwd))
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).create();
			dialog.show();
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	private int UPDATE_SMS_REMNING_TIME = 1;
	/**
	 * Seconds left before another code may be requested; written by the countdown thread and read
	 * on the main thread, and any nonzero value blocks a new request.
	 */
	private int count = 0;
	@Override
	public void onClick(View v) {
		// Both fields are read and the number matched on every click, whichever view was clicked;
		// e.g. "13812345678" matches: a 1, a 3 from the class, then nine digits.
		String tel = userName.getText().toString();

		final String codeinput = code.getText().toString();
		Pattern pattern = Pattern.compile("1[3|5|7|8|][0-9]{9}");
		Matcher matcher = pattern.matcher(tel);
		boolean tel_match = matcher.matches();
		switch (v.getId()) {
		case R.id.next:
			// The number must match and the code must be exactly four characters before it is
			// compared.
			if (!tel_match || codeinput.length() != 4) {
				Toast.makeText(ForgetPassword.this, getString(R.string.please_input_correct_info), Toast.LENGTH_SHORT).show();
			} else {
				// Compared as strings: a server code of 4821 becomes "4821".
				if (!codeinput.equals(String.valueOf(codeinfo))) {
					Toast.makeText(ForgetPassword.this, getString(R.string.validate_code_is_wrong), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, ResetPassword.class);
					intent.putExtra("tel", tel);
					intent.putExtra("code", codeinput);
					// ResetPassword gets tel and code; its reply comes back in onActivityResult
					// under REQ_RESETPWD.
					startActivityForResult(intent, REQ_RESETPWD);
				}
			}
			break;
		case R.id.clear:
			// The number's text watcher only restyles on non-empty text, so clearing must restyle
			// the next button itself.
			userName.setText("");
			ChangeNextStyle();
			break;
		case R.id.getCode:
			if(!tel_match){
				Toast.makeText(ForgetPassword.this, getString(R.string.please_input_correct_moible), Toast.LENGTH_SHORT).show();
			}else if(count !=0){
				Toast.makeText(ForgetPassword.this, getString(R.string.validate_code_is_sent), Toast.LENGTH_SHORT).show();
			}else {
				// Stays disabled while the request runs; it is enabled again on failure, on a
				// nonzero head code, or when the countdown ends.
				getCode.setClickable(false);
				ApiCallbackSubscriber<TelCodeResponse> subscriber = new ApiCallbackSubscriber<>(new ACallback<TelCodeResponse>() {
					@Override
					public void onSuccess(TelCodeResponse data) {
						// A head code of 0 marks success; a null body or any other code is shown
						// as a failed fetch.
						if(data!=null && data.getHead().getCode() == 0) {
							codeSent = true;
							codeinfo = data.getCode();
							new Thread() {
								public void run() {
									// 61 steps from 60 down to 0, one second apart, so count
									// reaches 0 about a minute after the code arrives.
									for (int i = 60; i >= 0; i--) {
										handler.sendEmptyMessage(UPDATE_SMS_REMNING_TIME);
										count = i;
										try {
											sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									getCode.setClickable(true);
								}
							}.start();
						}else{
							getCode.setClickable(true);
							Toast.makeText(ForgetPassword.this, getString(R.string.failure_get), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFail(int errCode, String msg) {
						getCode.setClickable(true);
						Toast.makeText(ForgetPassword.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				});
				// The typed number is sent with two fixed strings, and the response is delivered
				// to the subscriber above.
				ViseHttp.RETROFIT().create(UserService.class)
						.getTelCode(userName.getText().toString(), "modification", "huajie")
						.compose(ApiTransformer.norTransformer())
						.subscribe(subscriber);
			}
			break;
		case R.id.back_left:
			doSetResult();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// System back and the header back button both end in doSetResult.
		doSetResult();
	}

	private void doSetResult() {
		// When opened from the splash screen, back calls finishAll instead of returning to the
		// login screen.
		if(isFromSplash) {
			ActivityCollectUtil.finishAll();
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
		}
	}

	private final int REQ_RESETPWD = 3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply whose result extra is 1 moves on; a missing extra reads as -100
		// and leaves this screen open.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQ_RESETPWD:
					int result = data.getIntExtra("result", -100);
					if(result == 1) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						// The trimmed number and the afterReset flag are passed to LoginActivity.
						intent.putExtra("tel", userName.getText().toString().trim());
						intent.putExtra("afterReset", true);
						startActivity(intent);
						finish();
					}
					break;
			}
		}
	}

	public void EditTextEvetBinding() {
		// Focus changes only toggle the clear icon, by whether the number is empty.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (userName.getText().length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.INVISIBLE);
				}
			}
		});

		code.addTextChangedListener(new TextWatcher() {


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit of the code re-evaluates the next button's look.
				ChangeNextStyle();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Restyling happens only for non-empty text; the clear button restyles the empty
				// case itself.
				if (userName.getText().toString().length() > 0) {
					clear.setVisibility(View.VISIBLE);
					ChangeNextStyle();
				} else {
					clear.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void ChangeNextStyle(){
		String tel = userName.getText().toString();
		Pattern pattern = Pattern.compile("1[3|5|7|8|][0-9]{9}");
		Matcher matcher = pattern.matcher(tel);
		boolean tel_match = matcher.matches();
		// Only the background changes; onClick validates on its own, so a highlighted button is a
		// hint, not a gate.
		if (codeSent && tel_match && code.getText().length() == 4) {
			Drawable nextDraw = getResources().getDrawable(R.drawable.login_button);
			next.setBackground(nextDraw);
		} else {
			Drawable nextDraw = getResources().getDrawable(R.drawable.next_button);
			next.setBackground(nextDraw);
		}
	}
}
