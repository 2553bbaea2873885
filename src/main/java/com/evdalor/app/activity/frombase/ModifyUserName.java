/*
 * Lets the user change their display name. The current name is read from a per-user
 * SharedPreferences file and the new one is sent to UserService. initHeader opens the preference
 * file keyed by the user id, and onResume fills the text field from it once. The save button
 * validates the trimmed input, calls the server and, on success code 0, stores the name locally
 * and closes the screen. bindingEvent shows the clear icon only while the field has text.
 */
package com.evdalor.app.activity.frombase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.SPUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

public class ModifyUserName extends BaseActivity implements View.OnClickListener {

    private RelativeLayout back;
    private EditText mEtModify;
    private ImageView mIvModify;
    private Button mBtnModify;
    /**
     * Preference file named "display_sp_uid" plus the current user id, so each account keeps its
     * own stored name.
     */
    private SharedPreferences mSp;
    /**
     * Name loaded on first resume. It stays non-null afterwards, so later resumes keep what the
     * user has typed instead of reloading the stored value.
     */
    private String mUserNameStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activiy_modify_neckname;
    }

    @Override
    protected void initHeader() {
        // Opened here so it is ready before onResume reads the stored name.
        mSp = SPUtil.getSp(this,"display_sp_uid"+ HuaJieApplition.uId);
        back= (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.header_tv2);
        tvTitle.setText(R.string.modify_neckname);
    }

    @Override
    protected void initView() {

        mEtModify = (EditText) findViewById(R.id.et_modify_neckname);
        mIvModify = (ImageView) findViewById(R.id.iv_modify_neckname);
        mBtnModify = (Button) findViewById(R.id.btn_modify_neckname);

    }

    @Override
    protected void initEvent() {
        setBackEvent(back);
        mBtnModify.setOnClickListener(this);
        mIvModify.setOnClickListener(this);
        bindingEvent();
    }

    @Override
    protected void onResume() {
        // Requires mSp and mEtModify to be set already. The cursor is placed after the loaded text
        // so typing continues at the end.
        if (mUserNameStr == null) {
            mUserNameStr = SPUtil.getString(mSp,"user_name","");
            mEtModify.setText(mUserNameStr);
            mEtModify.setSelection(mEtModify.getText().length());
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_modify_neckname:
                mEtModify.setText("");
                break;
            case R.id.btn_modify_neckname:
                // The name is trimmed before validation: "  Tom " becomes "Tom" (length 3) and
                // passes, while a blank entry (length 0) or a 9-character name is rejected.
                final String userNameStr = mEtModify.getText().toString().trim();
                if (userNameStr.length()==0|| userNameStr.length()>8){
                    Toast.makeText(this,getString(R.string.nick_name_format_is_wrong),Toast.LENGTH_SHORT).show();
                    return;
                }else if (mUserNameStr.equals(userNameStr)){
                    Toast.makeText(this,getString(R.string.no_modify),Toast.LENGTH_SHORT).show();
                    return;
                }
                ViseHttp.RETROFIT().create(UserService.class).modifyUserName(HuaJieApplition.uId,HuaJieApplition.pwd,userNameStr)
                        .compose(ApiTransformer.norTransformer())
                        .subscribe(new ApiCallbackSubscriber<>(new ACallback<NoBodyResponse>() {
                            @Override
                            public void onSuccess(NoBodyResponse data) {
                                if (data!=null&&data.getHead().getCode()==0)
                                {
                                    // The local copy is written only after server success code 0,
                                    // and finish() closes the screen so the caller sees the new
                                    // name.
                                    SPUtil.putString(mSp,"user_name",userNameStr);
                                    Toast.makeText(ModifyUserName.this,activity.getString(R.string.modify_user_success),Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    Toast.makeText(ModifyUserName.this,activity.getString(R.string.modify_user_failed),Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(ModifyUserName.this,activity.getString(R.string.network_error),Toast.LENGTH_SHORT).show();
                            }
                        }));
                break;
        }
    }

    public void bindingEvent() {

        // The same visibility rule runs on every text change and on each focus change, hiding the
        // clear icon whenever the field is empty.
        mEtModify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEtModify.getText().toString().length() == 0) {
                    mIvModify.setVisibility(View.INVISIBLE);
                } else {
                    mIvModify.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mEtModify.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mEtModify.getText().toString().length() == 0) {
                    mIvModify.setVisibility(View.INVISIBLE);
                } else {
                    mIvModify.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
