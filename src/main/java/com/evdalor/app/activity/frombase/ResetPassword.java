/*
 * Runs the last step of a password reset. It takes a phone number and code from the launching
 * intent and lets the user enter a new password with a show/hide toggle. On confirm it checks the
 * password format and sends its lowercase MD5 hash with the phone and code to the user service. On
 * success it also updates the matching saved login entry in shared preferences. Every exit returns
 * RESULT_OK with an int extra "result": 1 after a successful reset, 0 when the user backs out.
 */
package com.evdalor.app.activity.frombase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.user.LoginSaveBean;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.MD5Util;
import com.evdalor.app.util.SPUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResetPassword extends BaseActivity implements View.OnClickListener {
    private String tel;
    private String code;
    private ImageView back;
    private EditText password;
    private ImageView eye;
    /**
     * Starts as the field's Android input type and is then reused as a visibility flag, where 1
     * means the password is shown as plain text. Unless the initial input type happens to equal 1,
     * the first tap on the eye reveals the text.
     */
    private int inputType = 0;
    private Button sure;
    private SharedPreferences mSp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        password = (EditText) findViewById(R.id.password);
        inputType = password.getInputType();
        eye = (ImageView) findViewById(R.id.eye);
        sure = (Button) findViewById(R.id.sure);
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        eye.setOnClickListener(this);
        sure.setOnClickListener(this);
        BindEvet();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // tel and code are sent with the reset request. tel is also used to find the saved login
        // entry to update.
        tel = intent.getStringExtra("tel");
        code = intent.getStringExtra("code");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Leaving through the back icon reports 0 to the caller, the same as the system
                // back key.
                doSetResult(0);
                break;
            case R.id.eye:
                if (inputType != 1) {
                    inputType = 1;
                    Drawable eyeIcon = getResources().getDrawable(R.drawable.eye);
                    eye.setImageDrawable(eyeIcon);
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    inputType = 0;
                    Drawable eyeIcon = getResources().getDrawable(R.drawable.close_eye);
                    eye.setImageDrawable(eyeIcon);
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.sure:
                final String pwd = password.getText().toString();
                // The two lookaheads reject passwords made only of digits or only of letters. The
                // character class then allows 8 to 16 ASCII letters and digits. For example,
                // "abc12345" passes, while "12345678", "abcdefgh" and "abc_1234" fail.
                String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(pwd);
                boolean isMatch = matcher.matches();
                if (isMatch) {
                    // Only the lowercase hex MD5 digest is sent. The same digest is written into
                    // the saved login entry below.
                    String pwdMd5 = MD5Util.MD5(pwd).toLowerCase();
                    ViseHttp.RETROFIT().create(UserService.class).resetPwd(tel,
                                                                           pwdMd5,
                                                                           code)
                            .compose(ApiTransformer.norTransformer())
                            .subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
                                @Override
                                public void onSuccess(NoBodyResponse data) {
                                    if (data == null) {
                                        Toast.makeText(ResetPassword.this,
                                                       getString(R.string.network_error),
                                                       Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // A head code other than 0 means the server refused. Its
                                    // message is shown and the screen stays open.
                                    if (data.getHead().getCode() != 0) {
                                        Toast.makeText(ResetPassword.this, data.getHead().getMsg(), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Toast.makeText(ResetPassword.this,
                                                   ResetPassword.this.activity.getString(R.string.password_reset_success),
                                                   Toast.LENGTH_LONG).show();
                                    String strList;
                                    // Test and production servers keep their saved logins in
                                    // separate preference files.
                                    if (HuaJieApplition.IS_TEST_SERVER) {
                                        mSp = SPUtil.getSp(mContext, "login_spfile_test");
                                    } else {
                                        mSp = SPUtil.getSp(mContext, "login_spfile_work");
                                    }
                                    strList = SPUtil.getString(mSp, "login_save_str", "");
                                    // Saved logins are JSON entries, each preceded by "##".
                                    // Splitting "##{a}##{b}" therefore yields "", "{a}", "{b}", so
                                    // the loop starts at index 1 to skip the empty first element.
                                    // The rebuilt string keeps the same order and leading
                                    // separators. Only entries whose login equals tel get the new
                                    // hash; all others are copied unchanged. When nothing is
                                    // saved, the split has a single element and nothing is written
                                    // back.
                                    String[] arrList = strList.split("##");
                                    if (arrList != null && arrList.length > 1) {
                                        strList = "";
                                        LoginSaveBean bean = null;
                                        for (int i = 1; i < arrList.length; i++) {
                                            bean = HuaJieApplition.mGson.fromJson(arrList[i], LoginSaveBean.class);
                                            if (bean.getLoginStr().equals(tel)) {
                                                bean.setPwdStr(pwdMd5);
                                                strList += "##" + HuaJieApplition.mGson.toJson(bean);
                                            } else {
                                                strList += "##" + arrList[i];
                                            }
                                        }
                                        SPUtil.putString(mSp, "login_save_str", strList);
                                    }
                                    // Result 1 is returned after any accepted reset, whether or
                                    // not a saved entry matched.
                                    doSetResult(1);
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    Toast.makeText(ResetPassword.this,
                                                   getString(R.string.network_error),
                                                   Toast.LENGTH_SHORT).show();
                                }
                            }));
                } else {
                    Toast.makeText(this, activity.getString(R.string.password_format_is_wrong), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        doSetResult(0);
    }

    private void doSetResult(int result) {
        Intent intent = new Intent();
        intent.putExtra("result", result);
        // The result code is always RESULT_OK. The caller must read the "result" extra to tell
        // success (1) from backing out (0).
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void BindEvet() {
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = password.getText().toString();
                // Only the button background changes, for lengths 6 to 16. The button stays
                // clickable, and submission still has to pass the 8-to-16 format check in onClick.
                if (6 <= pwd.length() && pwd.length() <= 16) {
                    Drawable login_button = getResources().getDrawable(R.drawable.login_button);
                    sure.setBackground(login_button);
                } else {
                    Drawable next_button = getResources().getDrawable(R.drawable.next_button);
                    sure.setBackground(next_button);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
