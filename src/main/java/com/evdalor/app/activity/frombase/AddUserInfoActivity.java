/*
 * Collects a new user's phone number, password and its confirmation, plus an optional login name,
 * nickname and email, and submits them through AuthService.addUserInfo. Text watchers on the three
 * required fields re-check them on every keystroke, store each outcome in a boolean flag and show
 * a warning icon beside an invalid field. The save handler reads those flags rather than
 * re-checking the text. The request carries the signed-in user's HuaJieApplition.uId and pwd. On a
 * zero response code the screen finishes with a "result" extra of true, while the back button
 * finishes with false.
 */
package com.evdalor.app.activity.frombase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.netapi.AuthService;
import com.evdalor.app.util.MD5Util;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新增用户界面
 */
public class AddUserInfoActivity extends BaseActivity {
    private RelativeLayout back;
    private EditText mAddPhone,mAddPwd,mConfirmPwd,mAddLoginName,mAddNeckName,mAddEmail;
    private ImageView mIvAddPhone,mIvAddPwd,mIvConfirmPwd;
    /**
     * Whether the optional-fields section is shown; it starts false, so the first tap on the
     * toggle text opens the section.
     */
    private boolean isOptionsDisplay = false;
    /**
     * The phone and password flags start true, so a field never typed in is not reported as
     * invalid. EditChangedListener overwrites them on each text change, and saveAddInfo only reads
     * them.
     */
    private boolean isLegalPhoneNum = true;
    private boolean isLegalPwd = true;
    private boolean isLegalConfirmPwd = true;
    /**
     * Kept so the network callbacks, where this is the callback object, can build toasts and read
     * strings.
     */
    private Context mContext;
    private TextView mTvOptional;
    private LinearLayout optionalLayout;
    private Button save;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void initHeader() {
        back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.header_tv2);
        title.setText(R.string.user_add);


    }

    @Override
    protected void initView() {
        mAddPhone = (EditText) findViewById(R.id.et_add_phone);
        mAddPwd = (EditText) findViewById(R.id.et_add_pwd);
        mConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        mAddLoginName = (EditText) findViewById(R.id.et_add_loginname);
        mAddNeckName = (EditText) findViewById(R.id.et_add_neckname);
        mAddEmail = (EditText) findViewById(R.id.et_add_email);
        mIvAddPhone = (ImageView) findViewById(R.id.iv_add_phone);
        mIvAddPwd = (ImageView) findViewById(R.id.iv_add_pwd);
        mIvConfirmPwd = (ImageView) findViewById(R.id.iv_confirm_pwd);
        optionalLayout = (LinearLayout) findViewById(R.id.optional_layout);
        mTvOptional = (TextView) findViewById(R.id.optional);
        save = (Button) findViewById(R.id.btn_save_adduserinfo);
    }

    @Override
    protected void initEvent() {
        setBackEvent(back);
        mTvOptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the section and the label text together; isOptionsDisplay is toggled
                // afterwards, so this branch tests the state from before the tap.
                if (!isOptionsDisplay){
                    optionalLayout.setVisibility(View.VISIBLE);
                    mTvOptional.setText(getString(R.string.option_close));
                } else {
                    optionalLayout.setVisibility(View.GONE);
                    mTvOptional.setText(getString(R.string.option_display));
                }
                isOptionsDisplay = !isOptionsDisplay;
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = mAddPhone.getText().toString();//手机号
                String pwd = mAddPwd.getText().toString();//密码
                String confirmPwd = mConfirmPwd.getText().toString();//密码确认
                String loginName = mAddLoginName.getText().toString();//登录名
                String neckName =  mAddNeckName.getText().toString();//昵称
                String email = mAddEmail.getText().toString();//邮箱

                // The raw text is passed on unchecked; saveAddInfo decides whether anything is
                // sent.
                saveAddInfo(phone,pwd,confirmPwd,loginName,neckName,email);
            }
        });
        // Each watcher is given its own field so that onTextChanged can tell by view id which rule
        // to apply.
        mAddPhone.addTextChangedListener(new EditChangedListener(mAddPhone));
        mAddPwd.addTextChangedListener(new EditChangedListener(mAddPwd));
        mConfirmPwd.addTextChangedListener(new EditChangedListener(mConfirmPwd));
    }

    /**
     * Back also reports RESULT_OK, so the caller must read the boolean "result" extra, false here,
     * to know that no user was added.
     */
    @Override
    protected void setBackEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("result", false);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /**
     * The checks run in order and the first failing one stops the save: empty required field,
     * phone flag, password flag, then equality. For example, phone 13812345678, password abc123
     * and confirmation abc124 pass the first three checks and stop with the mismatch toast.
     */
    private void saveAddInfo(String phone, String pwd, String confirmPwd, String loginName, String neckName, String email) {
        // Any empty required field makes the method return silently, with no toast.
        if ("".equals(phone) || "".equals(pwd) || "".equals(confirmPwd)) {
            return;
        }
        if (!isLegalPhoneNum){
            Toast.makeText(this,"输入手机号码不正确",Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isLegalPwd){
            Toast.makeText(this,"输入密码应为6-16位数字或字母",Toast.LENGTH_SHORT).show();
            return;
        }
        // A confirmation equal to a password that passed the format check meets the same format,
        // so only equality is tested here.
        if (confirmPwd == null || ! pwd.equals(confirmPwd)){
            Toast.makeText(this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
            return;
        }

        // Sends the signed-in user's credentials first, then the new user's fields, with null
        // optional values replaced by empty strings. The new password and its confirmation go only
        // as lowercased MD5Util.MD5 results, never as the typed text.
        ViseHttp.RETROFIT()
                .create(AuthService.class)
                .addUserInfo(HuaJieApplition.uId,HuaJieApplition.pwd,phone,loginName==null?"":loginName,neckName==null?"":neckName,email==null?"":email,MD5Util.MD5(pwd).toLowerCase(),MD5Util.MD5(confirmPwd).toLowerCase())
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<NoBodyResponse>() {
                    @Override
                    public void onSuccess(NoBodyResponse data) {
                        // Head code 0 is the success case: show a toast, return "result" true and
                        // close the screen.
                        if (null != data && data.getHead().getCode() ==0) {
                            Toast.makeText(mContext,getString(R.string.add_successful),Toast.LENGTH_SHORT).show();
                            Intent mIntent = new Intent();
                            mIntent.putExtra("result", true);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else {
                            // Any other head code shows the server's own message and keeps the
                            // form open so it can be corrected.
                            Toast.makeText(mContext,data.getHead().getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // errCode and errMsg are not shown; every transport failure gets the same
                        // network-error text.
                        Toast.makeText(mContext,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * One watcher class serves all three required fields. It keeps the field it was built for and
     * re-reads that field's full text on each change, instead of using the changed range.
     */
    class EditChangedListener implements TextWatcher{
        private View view;//由构造函数传入

        public EditChangedListener(View view) {
            //在构造函数中完成对view的初始化。
            this.view = view;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(view.getId()==R.id.et_add_phone)
            {
                String phoneNum = mAddPhone.getText().toString();
                // Whole-string match of 11 digits starting with 1 and then 3, 5, 7 or 8:
                // 13812345678 passes, while 12812345678 and the 10-digit 1381234567 fail. An
                // emptied field fails as well, so its warning icon shows.
                isLegalPhoneNum = match("1[3|5|7|8|][0-9]{9}",phoneNum);
                if (isLegalPhoneNum){
                    mIvAddPhone.setVisibility(View.GONE);
                } else {
                    mIvAddPhone.setVisibility(View.VISIBLE);
                }
            }
            else if(view.getId()==R.id.et_add_pwd){
                String pwd = mAddPwd.getText().toString();
                // Requires 6 to 16 ASCII letters or digits: abc123 passes, while abc12 (five
                // characters) and "abc 123" (contains a space) fail.
                isLegalPwd = match("[0-9A-Za-z]{6,16}",pwd);
                if (isLegalPwd){
                    mIvAddPwd.setVisibility(View.GONE);
                } else {
                    mIvAddPwd.setVisibility(View.VISIBLE);
                }
            } else if(view.getId()==R.id.et_confirm_pwd){
                String confirmpwd = mConfirmPwd.getText().toString();
                // Applies the same rule as the password field to the confirmation on its own;
                // whether it matches the password is checked only at save.
                isLegalConfirmPwd = match("[0-9A-Za-z]{6,16}",confirmpwd);
                if (isLegalConfirmPwd){
                    mIvConfirmPwd.setVisibility(View.GONE);
                } else {
                    mIvConfirmPwd.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Compiles the pattern on each call. matches() needs the whole string to fit, so a valid
     * number followed by extra text fails.
     */
    private static boolean match(String regex, String str)
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_add_userinfo;

    }
}
