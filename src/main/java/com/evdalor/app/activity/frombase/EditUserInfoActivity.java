/*
 * Edits the account whose id the caller passes in the "id" extra. onCreate stores that id before
 * super.onCreate and calls loadUserInfo after it, and loadUserInfo fills the four text fields from
 * getUserInfo. The save button checks the phone number, then sends every field and the
 * reset-password choice through editUserInfo. A success returns RESULT_OK with extra "result" true
 * and closes the screen; any other outcome keeps it open and shows a toast.
 */
package com.evdalor.app.activity.frombase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.netapi.AuthService;
import com.evdalor.app.netapi.UserService;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

/**
 * 编辑用户界面：按 extra "id" 载入用户，保存后 RESULT_OK
 */
public class EditUserInfoActivity extends BaseActivity {
    private RelativeLayout back;
    private EditText mEditPhone, mEditLoginName, mEditNeckName, mEditEmail;
    private CheckBox mResetPwd;
    private Button save;
    /**
     * Null when the intent has no extras; null is then passed on to getUserInfo and editUserInfo
     * as it is.
     */
    private String selectedUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Read before super.onCreate, so the id is already set during the parent's set-up.
        selectedUserId = extras == null ? null : extras.getString("id");
        super.onCreate(savedInstanceState);
        loadUserInfo();
    }

    @Override
    protected void initHeader() {
        back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.header_tv2);
        title.setText("Edit user");
    }

    @Override
    protected void initView() {
        mEditPhone = (EditText) findViewById(R.id.et_edit_phone);
        mEditLoginName = (EditText) findViewById(R.id.et_edit_loginname);
        mEditNeckName = (EditText) findViewById(R.id.et_edit_neckname);
        mEditEmail = (EditText) findViewById(R.id.et_edit_email);
        mResetPwd = (CheckBox) findViewById(R.id.cb_reset_pwd);
        save = (Button) findViewById(R.id.btn_save_edituserinfo);
    }

    @Override
    protected void initEvent() {
        setBackEvent(back);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox becomes the string "true" or "false", the form editUserInfo takes.
                saveEditInfo(mEditPhone.getText().toString(), mEditLoginName.getText().toString(),
                        mEditNeckName.getText().toString(), mEditEmail.getText().toString(),
                        mResetPwd.isChecked() ? "true" : "false");
            }
        });
    }

    private void loadUserInfo() {
        ViseHttp.RETROFIT()
                .create(UserService.class)
                .getUserInfo(HuaJieApplition.uId, HuaJieApplition.pwd, selectedUserId)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<GetUserInfoResponse>() {
                    @Override
                    public void onSuccess(GetUserInfoResponse data) {
                        // A head code of 0 fills the fields; a non-zero code shows the server's
                        // message; a null result changes nothing and shows nothing.
                        if (null != data && data.getHead().getCode() == 0) {
                            mEditPhone.setText(data.getTel());
                            mEditLoginName.setText(data.getLoginName());
                            mEditNeckName.setText(data.getUserName());
                            mEditEmail.setText(data.getEmail());
                        } else if (null != data) {
                            Toast.makeText(mContext, data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void saveEditInfo(String phone, String loginName, String neckName, String email, String resetPwd) {
        // Same phone rule as BindingPhone.RULE_TEL, written inline; the login name, name and
        // e-mail are not checked and may be empty.
        if (!phone.matches("1[3578][0-9]{9}")) {
            Toast.makeText(this, getString(R.string.please_input_correct_moible), Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving goes through AuthService, while loading went through UserService.
        ViseHttp.RETROFIT()
                .create(AuthService.class)
                .editUserInfo(HuaJieApplition.uId, HuaJieApplition.pwd, selectedUserId, phone, loginName, neckName, email, resetPwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<NoBodyResponse>() {
                    @Override
                    public void onSuccess(NoBodyResponse data) {
                        if (null != data && data.getHead().getCode() == 0) {
                            Toast.makeText(mContext, getString(R.string.modify_success0), Toast.LENGTH_SHORT).show();
                            Intent mIntent = new Intent();
                            // The caller can check RESULT_OK or the "result" extra to tell that a
                            // save went through.
                            mIntent.putExtra("result", true);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else {
                            // A null result shows save_failure, a non-zero head shows the server's
                            // message.
                            Toast.makeText(mContext, data == null ? getString(R.string.save_failure) : data.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(mContext, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_userinfo;
    }
}
