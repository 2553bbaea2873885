/*
 * Binds a new phone number for the logged-in user in two steps. Tapping getCode checks the number
 * and calls sendTelCode; on success the server's code goes into codeinfo and a background thread
 * counts count from 60 down to 0, one message per second to handler, which redraws the getCode
 * text on the main thread. Tapping next checks the typed code against codeinfo before calling
 * modifyUserTel. On success the number goes to the per-user preferences and the database "tel"
 * key. A dialog then offers to log in again or just close.
 */
package com.evdalor.app.activity.frombase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.user.TelCodeResponse;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.SPUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

/**
 * 绑定新手机号：短信验证码 + modifyUserTel
 */
public class BindingPhone extends BaseActivity implements View.OnClickListener {
    /**
     * Used with String.matches, so the whole text must match: 11 digits, a leading 1, then 3, 5, 7
     * or 8; "13812345678" passes, "12812345678" fails.
     */
    private static final String RULE_TEL = "1[3578][0-9]{9}";
    private RelativeLayout back;
    private DatabaseHelper dbhelper;
    private EditText userTelNew, code;
    private TextView getCode;
    private Button next;
    /**
     * Named "display_sp_uid" plus uId, e.g. "display_sp_uid42" for uId "42"; EmailInfo opens the
     * same name.
     */
    private SharedPreferences mSp;
    /**
     * Stays 0 until a code arrives, so before that the comparison is with "0", which a 4-character
     * entry never equals.
     */
    private int codeinfo = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected void initHeader() {
        back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        TextView mTitle = (TextView) findViewById(R.id.header_tv2);
        mTitle.setText("Bind phone");
    }

    @Override
    protected void initView() {
        userTelNew = (EditText) findViewById(R.id.tel);
        code = (EditText) findViewById(R.id.code);
        next = (Button) findViewById(R.id.next);
        getCode = (TextView) findViewById(R.id.getCode);
    }

    @Override
    protected void initEvent() {
        setBackEvent(back);
        getCode.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        // uId is read once here, so the preferences belong to whoever was logged in when the
        // screen opened.
        mSp = SPUtil.getSp(this, "display_sp_uid" + HuaJieApplition.uId);
    }

    @Override
    public void onClick(View v) {
        final String telStr = userTelNew.getText().toString();
        String codeStr = code.getText().toString();
        boolean isLegalTel = telStr.matches(RULE_TEL);
        switch (v.getId()) {
            case R.id.getCode:
                if (!isLegalTel) {
                    Toast.makeText(this, getString(R.string.please_input_correct_moible), Toast.LENGTH_SHORT).show();
                    return;
                }
                // count is non-zero while a countdown runs, so a second request is refused until
                // it reaches 0.
                if (count != 0) {
                    Toast.makeText(this, getString(R.string.validate_code_is_sent), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled before the request so repeated taps send one request; the failure paths
                // in sendTelCode and the countdown's final tick make it clickable again.
                getCode.setClickable(false);
                sendTelCode(telStr);
                break;
            case R.id.next:
                // Length is checked first, so a short or long entry gets the general message
                // rather than the wrong-code one.
                if (!isLegalTel || codeStr.length() != 4) {
                    Toast.makeText(this, getString(R.string.please_input_correct_info), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!codeStr.equals(String.valueOf(codeinfo))) {
                    Toast.makeText(this, getString(R.string.validate_code_is_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the login, the new number and the typed code; a head code of 0 means
                // success.
                ViseHttp.RETROFIT()
                        .create(UserService.class)
                        .modifyUserTel(HuaJieApplition.uId, HuaJieApplition.pwd, telStr, codeStr)
                        .compose(ApiTransformer.norTransformer())
                        .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                            @Override
                            public void onSuccess(NoBodyResponse result) {
                                // A null result shows failure_get, a non-zero head shows the
                                // server's message.
                                if (result == null || result.getHead().getCode() != 0) {
                                    Toast.makeText(BindingPhone.this, result == null ? getString(R.string.failure_get) : result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 保存新手机号（PhoneInfo 显示；自动登录用 kv "tel"）
                                SPUtil.putString(mSp, "user_tel", telStr);
                                // The "tel" entry is deleted and then saved again with the new
                                // number.
                                dbhelper.kv_delete("tel");
                                dbhelper.kv_save("tel", telStr);
                                // Not cancelable, so the user must pick one of the two buttons.
                                new AlertDialog.Builder(BindingPhone.this)
                                        .setMessage("Phone number bound. Log in again now?")
                                        .setPositiveButton(getString(R.string.go_to_login), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Clears every stored key, including "userId" and
                                                // "password", so HuaJieApplition.onCreate finds no
                                                // stored login on the next start; the flags then
                                                // clear the back stack under LoginActivity.
                                                dbhelper.kv_deleteAll();
                                                Intent intent = new Intent(BindingPhone.this, LoginActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        }).setNegativeButton(getString(R.string.process_later), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only closes this screen; the new number is already
                                                // saved and the login is kept.
                                                finish();
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false).create().show();
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                Toast.makeText(BindingPhone.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        }));
                break;
        }
    }

    private static final int UPDATE_SMS_REMNING_TIME = 1;
    /**
     * Written by the countdown thread and read on the main thread by handler and onClick.
     */
    private int count = 0;
    /**
     * Created with no Looper argument while the activity is built, so it is bound to that thread's
     * looper and handleMessage can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SMS_REMNING_TIME) {
                // Reaching 0 restores the clickable state, colour and prompt text.
                if (count == 0) {
                    getCode.setClickable(true);
                    getCode.setTextColor(getResources().getColor(R.color.colorPrimary3));
                    getCode.setText(getString(R.string.click_for_validate_code));
                } else {
                    getCode.setTextColor(getResources().getColor(R.color.gray_text));
                    // With count 42 the text is "42" followed by the seconds_later_try_again
                    // string.
                    getCode.setText(count + getString(R.string.seconds_later_try_again));
                }
            }
        }
    };

    private void sendTelCode(String tel) {
        ViseHttp.RETROFIT()
                .create(UserService.class)
                .getTelCode(HuaJieApplition.uId, HuaJieApplition.pwd, tel, "modification", "huajie")
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<TelCodeResponse>(new ACallback<TelCodeResponse>() {
                    @Override
                    public void onSuccess(TelCodeResponse result) {
                        if (result == null || result.getHead().getCode() != 0) {
                            // Made clickable again so the user can retry after a rejected request.
                            getCode.setClickable(true);
                            Toast.makeText(BindingPhone.this, getString(R.string.failure_get), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        codeinfo = result.getCode();
                        new Thread() {
                            @Override
                            public void run() {
                                // Sends 61 ticks, 60 down to 0, about a second apart; an interrupt
                                // stops the loop where it is.
                                for (int i = 60; i >= 0; i--) {
                                    count = i;
                                    handler.sendEmptyMessage(UPDATE_SMS_REMNING_TIME);
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        getCode.setClickable(true);
                        Toast.makeText(BindingPhone.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
