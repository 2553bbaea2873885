/*
 * Binds a new email address to the logged-in account in two requests: getEmailCode for the typed
 * address, then modifyUserEmail with the address and code. The code value returned by the first
 * response is kept in codeinfo, and the typed code is checked against it before the second request
 * goes out. A background thread counts 60 seconds down through handler, which relabels the
 * get-code button, and a non-zero count blocks another request. On success the address is stored
 * in the user's preferences and a dialog offers a return to login, which wipes the local key-value
 * data.
 */
package com.evdalor.app.activity.frombase;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.evdalor.app.bean.response.user.TelCodeResponse;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.SPUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModificationEmail extends BaseActivity implements View.OnClickListener {
    /**
     * Allows spaces around the address. The local part is word characters with optional dot- or
     * hyphen-joined segments. The domain is alphanumeric labels joined by - or . and must end in a
     * dot and letters. "a.b@x-y.com" matches; "a@b" does not, since it lacks the final dot and
     * letters.
     */
    private static final String RULE_EMAIL = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    private RelativeLayout back;
    private DatabaseHelper dbhelper;
    /**
     * Set once a code has come back; it only gates the look of the next button in ChangeNextStyle.
     */
    private  boolean codeReceived=false;
    private EditText userEmailNew, code;
    private TextView getCode;
    private Button next;
    private ImageView clear;
    private SharedPreferences mSp;
    /**
     * Code value from the get-code response, compared with the user's input as its decimal string.
     */
    private int codeinfo=0;
    @Override

    protected int getLayoutId() {
        return R.layout.activity_modification_email;
    }

    @Override
    protected void initHeader() {
        back = (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        TextView mTitle = (TextView) findViewById(R.id.header_tv2);
        mTitle.setText(R.string.bind_email);
    }

    @Override
    protected void initView() {
        userEmailNew = (EditText) findViewById(R.id.userName);
        code = (EditText) findViewById(R.id.code);
        next = (Button) findViewById(R.id.next);
        clear = (ImageView) findViewById(R.id.clear);
        getCode = (TextView) findViewById(R.id.getCode);
    }

    @Override
    protected void initEvent() {

        // Back is handled by the base class helper rather than by this class's onClick.
        setBackEvent(back);
        getCode.setOnClickListener(this);
        EditTextEvetBinding();
        clear.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        // The preferences file is named after the current user id, so each account keeps its own
        // stored email.
        mSp = SPUtil.getSp(this, "display_sp_uid" + HuaJieApplition.uId);

    }
    @Override
    public void onClick(View v) {
        // Email validity is worked out once per click, before the switch, so the get-code and next
        // branches share the result.
        final String emailStr = userEmailNew.getText().toString();
        String codeStr = code.getText().toString();
        Pattern pattern = Pattern.compile(RULE_EMAIL);
        Matcher matcher = pattern.matcher(emailStr);
        boolean emailValid=matcher.matches();
        switch (v.getId()) {
            case R.id.getCode:
                if (!emailValid) {
                    Toast.makeText(ModificationEmail.this, getString(R.string.email_format_is_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // count is non-zero while the 60-second countdown runs, so a second request is
                // refused until it reaches 0.
                if (count != 0){
                    Toast.makeText(ModificationEmail.this, getString(R.string.validate_code_is_sent), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays unclickable until the request fails or the countdown thread ends, so
                // repeated taps send only one request.
                getCode.setClickable(false);

                requestEmailCode(emailStr);
                break;
            case R.id.next:
                // Submits only with a valid address and exactly four code characters; any other
                // input shows the generic prompt.
                if (emailValid && codeStr.length() == 4) {
                    // Checked locally against the code saved from the get-code response, so a
                    // mismatched code never reaches the server.
                    if (!codeStr.equals(String.valueOf(codeinfo)))
                    {
                        Toast.makeText(ModificationEmail.this, getString(R.string.validate_code_is_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ViseHttp.RETROFIT()
                            .create(UserService.class)
                            .modifyUserEmail(HuaJieApplition.uId,HuaJieApplition.pwd,emailStr,codeStr)
                            .compose(ApiTransformer.norTransformer())
                            .subscribe(new ApiCallbackSubscriber<NoBodyResponse>(new ACallback<NoBodyResponse>() {
                                @Override
                                public void onSuccess(NoBodyResponse result) {
                                    // A head code of 0 means success; otherwise the server's
                                    // message is shown and nothing is stored.
                                    if(result==null || result.getHead().getCode()!=0){
                                        Toast.makeText(ModificationEmail.this, result.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }else{
                                        // 保存邮箱以供使用
                                        SPUtil.putString(mSp, "user_email", emailStr);
                                        // The dialog cannot be dismissed outside its buttons, so
                                        // one of its two paths always runs.
                                        AlertDialog alertDialog = new AlertDialog.Builder(ModificationEmail.this)
                                                .setMessage(getString(R.string.bind_email_success))
                                                .setPositiveButton(getString(R.string.go_to_login), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        //清空本地键值数据
                                                        dbhelper.kv_deleteAll();
                                                        //跳转到登陆界面
                                                        Intent intent = new Intent(ModificationEmail.this, LoginActivity.class);
                                                        // NEW_TASK with CLEAR_TASK drops every activity in
                                                        // the task, so login starts on an empty back stack
                                                        // after the key-value data is cleared.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                    }
                                                }).setNegativeButton(getString(R.string.process_later), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Choosing later keeps the current login and just
                                                        // closes this screen.
                                                        finish();
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setCancelable(false).create();
                                        alertDialog.show();
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    // A transport failure only shows a toast; the input stays so
                                    // the user can submit again.
                                    Toast.makeText(ModificationEmail.this, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                }
                            }));
                }else {
                    Toast.makeText(ModificationEmail.this, getString(R.string.please_input_correct_info), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clear:
                userEmailNew.setText("");
                ChangeNextStyle();
                break;
            case R.id.back:
                finish();
                break;
        }

    }

    /**
     * Shows the clear icon whenever the email field has text, both on focus change and on each
     * edit. Edits to either field re-evaluate the next button style.
     */
    public void EditTextEvetBinding() {
        userEmailNew.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (userEmailNew.getText().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ChangeNextStyle();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听文本框
        userEmailNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a non-empty field triggers ChangeNextStyle here; the clear button calls it
                // itself after emptying the field.
                if (userEmailNew.getText().toString().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                    ChangeNextStyle();//改变next样式
                } else {
                    clear.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Uses the login_button background only when a code has been received, the email matches
     * RULE_EMAIL and four code characters are typed; any other state shows next_button.
     */
    public void ChangeNextStyle() {
        String emailStr = userEmailNew.getText().toString();
        Pattern pattern = Pattern.compile(RULE_EMAIL);
        Matcher matcher = pattern.matcher(emailStr);
        boolean emailValid=matcher.matches();
        if (codeReceived&&emailValid && code.getText().length() == 4) {
            Drawable drawable = getResources().getDrawable(R.drawable.login_button);
            next.setBackground(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.next_button);
            next.setBackground(drawable);
        }
    }
    /**
     * Message type the countdown thread sends each second.
     */
    private int UPDATE_SMS_REMNING_TIME = 1;
    /**
     * Seconds left in the countdown. The countdown thread writes it, and handler and onClick read
     * it on the main thread.
     */
    private int count = 0;
    /**
     * Created on the main thread with the no-argument constructor, so it binds to that thread's
     * looper and can update views when the countdown thread sends to it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SMS_REMNING_TIME) {
                // A count of 0 restores the prompt in the primary color. Any other value shows the
                // remaining seconds in gray, e.g. 42 followed by the seconds-later text.
                if (count == 0) {
                    getCode.setTextColor(getResources().getColor(R.color.colorPrimary3));
                    getCode.setText(activity.getString(R.string.click_for_validate_code));
                } else {
                    getCode.setTextColor(getResources().getColor(R.color.gray_text));
                    getCode.setText(count+activity.getString(R.string.seconds_later_try_again));
                }
            }
        }
    };
    public void requestEmailCode( final  String email) {
        ViseHttp.RETROFIT()
                .create(UserService.class)
                .getEmailCode(HuaJieApplition.uId,HuaJieApplition.pwd,email,"huajie")
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<TelCodeResponse>(new ACallback<TelCodeResponse>() {
                    @Override
                    public void onSuccess(TelCodeResponse result) {
                        // A failure re-enables the button at once so the user can retry; success
                        // stores the code and starts the countdown.
                        if(result==null|| result.getHead().getCode()!=0){
                            getCode.setClickable(true);
                            Toast.makeText(ModificationEmail.this, getString(R.string.failure_get), Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                        codeReceived = true;
                        codeinfo=result.getCode();
                        new Thread() {
                             @Override
                              public void run() {
                                 // Runs from 60 down to 0 inclusive, 61 messages one second apart;
                                 // the last, with count 0, restores the button text.
                                 for (int i = 60; i >= 0; i--) {
                                      count = i;
                                      handler.sendEmptyMessage(UPDATE_SMS_REMNING_TIME);
                                    try {
                                       sleep(1000);
                                     } catch (InterruptedException e) {
                                        e.printStackTrace();
                                     }
                                  }
                                 // After the loop count is 0, so both the clickable flag and the
                                 // count check in onClick allow a new request.
                                 getCode.setClickable(true);
                             }
                            }.start();
                        }

                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failed request re-enables the button; count is still 0, so another try
                        // goes through.
                        getCode.setClickable(true);
                        Toast.makeText(ModificationEmail.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
