/*
 * Drives the sign-in screen. It keeps a per-server list of remembered accounts, lets the user pick
 * or delete them, and sends the name and password to the login service. A successful login saves
 * permissions and credentials locally, fetches the user's phone number, and opens the main screen
 * or a password-change screen. Remembered entries live in SharedPreferences as one string of
 * "##"-prefixed JSON records, oldest first, and are reversed in memory so the newest shows first.
 * The isSaveShow flag links the text watchers, key and click handlers with loginNetAction: while
 * it is set, the password field holds a stored hash rather than typed text.
 */
package com.evdalor.app.activity.frombase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.adapter.SaveLoginAdapter;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.bean.response.user.LoginSaveBean;
import com.evdalor.app.bean.response.user.UserLoginResponse;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.ActivityCollectUtil;
import com.evdalor.app.util.MD5Util;
import com.evdalor.app.util.NetUtil;
import com.evdalor.app.util.SPUtil;
import com.evdalor.app.view.hjxrecycleview.XRecyclerView;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * initView must run before initEvent, because initEvent reads saveLoginDatas and the views that
 * initView loads. The progress dialog opened in loginNetAction is closed through mHandler or in
 * onStop.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLogin;
    private Button btnRegister;
    private TextView experience;
    private LinearLayout forgetPwd;
    private EditText userNameLogin;
    private EditText passwordLogin;
    private ImageView clearLogin;
    private ImageView clearPwd;
    private ImageView eyeLogin;
    private ImageView showSave;

    private LinearLayout saveLayout;
    private LinearLayout loginLayout;

    /**
     * Starts as the password field's own input type. After that, the eye button and the list's
     * onClick use it as a flag: 0 means plain text is shown, and any other value is handled as
     * masked.
     */
    private int inputType = 0;

    private XRecyclerView saveRecyclerView;
    /**
     * Holds the remembered accounts newest first, the reverse of the order stored in preferences,
     * and is shared with mAdapter by reference.
     */
    private List<LoginSaveBean> saveLoginDatas = new ArrayList<>();
    private SaveLoginAdapter mAdapter;
    /**
     * Chosen in initView by HuaJieApplition.IS_TEST_SERVER, so test-server and production accounts
     * are remembered in separate preference files.
     */
    private SharedPreferences mSp;

    private static final int REQ_REGISTER = 22;
    /**
     * True while the two fields hold a remembered entry unchanged, so the password field holds
     * that entry's stored hash. Any edit that breaks this clears the flag, and usually the
     * password too.
     */
    private boolean isSaveShow = false;
    private String initName = "";
    /**
     * Set when the progress dialog is shown. The handler and onStop check it so they dismiss the
     * dialog only once.
     */
    private boolean isDialogShow = false;
    /**
     * The only message code mHandler acts on. It is sent on login failure and before leaving for
     * the main screen.
     */
    private final int DISMISS_DIALOG = 1;
    private ProgressDialog dialog;

    @Override
    protected void initHeader() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Loads the views, then builds the remembered-account list from preferences and wires the
     * adapter's delete and select callbacks.
     */
    @Override
    protected void initView() {
        ImageView logo = (ImageView)findViewById(R.id.logo);
        logo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        btnLogin = (Button) this.findViewById(R.id.login);
        btnRegister = (Button) this.findViewById(R.id.register);
        experience = (TextView) this.findViewById(R.id.i_want_experience);
        forgetPwd = (LinearLayout) this.findViewById(R.id.forget_pwd);
        userNameLogin = (EditText) this.findViewById(R.id.userName_login);
        passwordLogin = (EditText) this.findViewById(R.id.password_login);
        // Saved before any toggle so the eye button logic has a starting value; see the field's
        // comment for how nonzero values are read.
        inputType = passwordLogin.getInputType();
        clearLogin = (ImageView) this.findViewById(R.id.clear_login_name);
        showSave = (ImageView) this.findViewById(R.id.show_save);
        clearPwd = (ImageView) this.findViewById(R.id.clear_login_pwd);
        eyeLogin = (ImageView) this.findViewById(R.id.eye_login);
        saveLayout = (LinearLayout) this.findViewById(R.id.save_layout);
        loginLayout = (LinearLayout) this.findViewById(R.id.login_layout);
        saveRecyclerView = (XRecyclerView) this.findViewById(R.id.save_rv);

        if (HuaJieApplition.IS_TEST_SERVER) {
            mSp = SPUtil.getSp(LoginActivity.this, "login_spfile_test");
        } else {
            mSp = SPUtil.getSp(LoginActivity.this, "login_spfile_work");
        }
        // Each saved record is written as "##" followed by its JSON. For example, "##{A}##{B}"
        // splits into ["", "{A}", "{B}"], which is why the loop below starts at index 1.
        String str = SPUtil.getString(mSp, "login_save_str", "");
        String[] strArray = str.split("##");
        saveLoginDatas.clear();
        // An empty or missing preference gives a one-element array, so the list stays empty.
        if (null != strArray && strArray.length > 1) {
            for (int i = 1; i < strArray.length; i++) {
                LoginSaveBean saveBean = HuaJieApplition.mGson.fromJson(strArray[i], LoginSaveBean.class);
                saveLoginDatas.add(saveBean);
            }
        }

        // Records are stored oldest first, so after this reverse index 0 is the most recent login.
        // initEvent relies on that to prefill the fields.
        Collections.reverse(saveLoginDatas);
        mAdapter = new SaveLoginAdapter(LoginActivity.this, saveLoginDatas, new SaveLoginAdapter.OnDeleteClickListener() {
            @Override
            public void onDelete(final int position) {

                showDeleteLoginDataDialog(position);
            }

            @Override
            public void onClick(int position) {

                // Picking an entry fills both fields with its name and stored hash, masks the
                // password, hides the clear and eye icons, and closes the list.
                userNameLogin.setText(saveLoginDatas.get(position).getLoginStr());
                // Sets the masked state, so the next eye tap takes the reveal branch, which also
                // discards the stored hash.
                inputType = 1;
                Drawable drawable = getResources().getDrawable(R.drawable.close_eye);
                eyeLogin.setImageDrawable(drawable);
                passwordLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordLogin.setText(saveLoginDatas.get(position).getPwdStr());
                userNameLogin.setCursorVisible(false);
                passwordLogin.setCursorVisible(false);
                clearLogin.setVisibility(View.INVISIBLE);
                clearPwd.setVisibility(View.INVISIBLE);
                eyeLogin.setVisibility(View.INVISIBLE);

                // Marks the password field as holding a stored hash, so loginNetAction sends it
                // without hashing again.
                isSaveShow = true;
                saveLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                showSave.setImageResource(R.drawable.arr_down);
            }
        });

        saveRecyclerView.setAdapter(mAdapter);
        // The list is vertical, and its pull-to-refresh and load-more are turned off because all
        // entries are loaded at once from preferences.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext.getApplicationContext());

        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        saveRecyclerView.setLayoutManager(linearLayoutManager);

        saveRecyclerView.setLoadingMoreEnabled(false);
        saveRecyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Asks for confirmation, then removes the entry at the given position of the newest-first
     * list. It rewrites the stored string and returns to the login form.
     */
    private void showDeleteLoginDataDialog(final int position) {
        new AlertDialog.Builder(LoginActivity.this)
                .setMessage(getString(R.string.sure_to_delete_account))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If the deleted entry is the one currently filled in, the fields are
                        // cleared so its stored hash cannot be sent.
                        if (isSaveShow && saveLoginDatas.get(position).getLoginStr().equals(userNameLogin.getText().toString().trim())) {

                            userNameLogin.setText("");
                            passwordLogin.setText("");
                            isSaveShow = false;
                        }
                        // position is an index into the newest-first list, the same order the
                        // adapter shows.
                        saveLoginDatas.remove(position);
                        List<LoginSaveBean> saveList = new ArrayList<>();
                        saveList.addAll(saveLoginDatas);
                        // Reversed back to oldest first before saving, so the stored order matches
                        // what initView and loginNetAction expect.
                        Collections.reverse(saveList);
                        String saveConcent = "";
                        for (int i = 0; i < saveList.size(); i++) {
                            String str = HuaJieApplition.mGson.toJson(saveList.get(i));

                            // Rebuilds the same "##"-prefixed format. With no entries left it
                            // saves an empty string, which initView reads as no records.
                            saveConcent = saveConcent + "##" + str;
                        }

                        SPUtil.putString(mSp, "login_save_str", saveConcent);
                        saveLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        showSave.setImageResource(R.drawable.arr_down);
                        // With nothing left to remember, the dropdown arrow is hidden and the
                        // fields are cleared.
                        if (saveLoginDatas.size() == 0) {
                            showSave.setVisibility(View.GONE);
                            userNameLogin.setText("");
                            passwordLogin.setText("");
                        }
                        // This dialog is the callback parameter, the confirmation dialog itself,
                        // not the progress dialog field.
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Registers the click handler for each control, then prefills from the newest remembered
     * account. An afterReset intent overrides that prefill.
     */
    @Override
    protected void initEvent() {

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        experience.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        clearLogin.setOnClickListener(this);
        showSave.setOnClickListener(this);
        clearPwd.setOnClickListener(this);
        eyeLogin.setOnClickListener(this);

        // The watchers are attached before the prefill below, so setting the fields runs them. The
        // password watcher keeps isSaveShow only because the prefilled text equals a stored hash.
        userTextBindingEvent();

        // Prefill with the most recent account. Its password text is the stored hash, which is why
        // isSaveShow is set and the cursor and icons are hidden.
        if (saveLoginDatas.size() > 0) {
            userNameLogin.setText(saveLoginDatas.get(0).getLoginStr());
            passwordLogin.setText(saveLoginDatas.get(0).getPwdStr());
            userNameLogin.setCursorVisible(false);
            passwordLogin.setCursorVisible(false);
            clearLogin.setVisibility(View.INVISIBLE);
            clearPwd.setVisibility(View.INVISIBLE);
            eyeLogin.setVisibility(View.INVISIBLE);

            // Marks the prefilled password field as holding a stored hash.
            isSaveShow = true;
        } else {
            showSave.setVisibility(View.GONE);
        }

        // Coming back from a password reset, the phone number from the intent replaces any
        // prefill. The password is emptied so the new one must be typed, and focus moves to the
        // password field.
        Intent intent = getIntent();
        boolean afterReset = intent.getBooleanExtra("afterReset", false);
        if (afterReset) {
            initName = intent.getStringExtra("tel");
            userNameLogin.setText(initName);
            passwordLogin.setText("");
            isSaveShow = false;
            passwordLogin.requestFocus();
            passwordLogin.setSelection(passwordLogin.length());
        }
    }

    /**
     * Adds text, touch and key listeners to both fields. Together they show or hide the clear and
     * eye icons and drop the remembered state as soon as the user edits a prefilled field.
     */
    public void userTextBindingEvent() {
        userNameLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon follows whether the name field has text.
                if (userNameLogin.getText().length() > 0) {
                    clearLogin.setVisibility(View.VISIBLE);
                } else {
                    clearLogin.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both the clear and eye icons for the password appear only when there is text to
                // clear or reveal.
                if (passwordLogin.getText().length() > 0) {
                    clearPwd.setVisibility(View.VISIBLE);
                    eyeLogin.setVisibility(View.VISIBLE);
                } else {
                    clearPwd.setVisibility(View.INVISIBLE);
                    eyeLogin.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // the field stays remembered only while it holds a remembered entry's MD5: anything typed is hashed at login
                boolean remembered = false;
                // Example: with saved hashes h1 and h2, typing one character after h1 gives text
                // equal to neither, so remembered stays false and the next line clears the flag.
                for (LoginSaveBean saveBean : saveLoginDatas) remembered |= s.toString().equals(saveBean.getPwdStr());
                isSaveShow &= remembered;
            }
        });

        // The first touch turns the cursor back on, because prefill hid it, and shows the clear
        // icon if there is text.
        userNameLogin.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userNameLogin.setCursorVisible(true);
                    if (userNameLogin.getText().length() > 0) {
                        clearLogin.setVisibility(View.VISIBLE);
                    }
                }
                // Returns false so the touch still reaches the EditText for normal focus and
                // cursor handling.
                return false;
            }
        });
        passwordLogin.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    passwordLogin.setCursorVisible(true);
                    if (passwordLogin.getText().length() > 0) {
                        clearPwd.setVisibility(View.VISIBLE);
                        eyeLogin.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        // Backspace in the name field while a remembered entry is shown wipes the password, so a
        // stored hash is never sent under an edited name.
        userNameLogin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isSaveShow) {
                        passwordLogin.setText("");
                        isSaveShow = false;
                    }
                    // Returns false so the delete key still edits the text as usual.
                    return false;
                }
                return false;
            }
        });

        // Backspace in the password field empties the whole stored hash instead of deleting one
        // character of it.
        passwordLogin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isSaveShow) {
                        passwordLogin.setText("");
                        isSaveShow = false;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    /**
     * Routes each registered click by view id. Besides starting login, registration, trial login
     * and password recovery, it toggles the remembered-account list, clears fields and flips
     * password visibility.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            doLogin();
        } else if (v.getId() == R.id.register) {
            goRegister();
        } else if (v.getId() == R.id.experience_layout1 || v.getId() == R.id.i_want_experience) {
            doExperienceLogin();
        } else if (v.getId() == R.id.forget_pwd) {
            doFindPwd();
        } else if (v.getId() == R.id.show_save) {

            // Opening the list hides the keyboard and the login form and refreshes the adapter,
            // because the list may have changed since it was built.
            if (saveLayout.getVisibility() == View.GONE) {
                closeKeyboard();
                loginLayout.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                saveLayout.setVisibility(View.VISIBLE);
                showSave.setImageResource(R.drawable.arr_up);
            } else {
                saveLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                showSave.setImageResource(R.drawable.arr_down);
            }

        } else if (v.getId() == R.id.clear_login_name) {
            // Clearing the name also drops a remembered password and closes the list, so the name
            // and the hash are never separated.
            userNameLogin.setText("");
            if (isSaveShow) {
                passwordLogin.setText("");

                saveLayout.setVisibility(View.GONE);
                showSave.setImageResource(R.drawable.arr_down);
                loginLayout.setVisibility(View.VISIBLE);
                isSaveShow = false;
            }
        } else if (v.getId() == R.id.eye_login) {

            // Any value other than 0 takes the reveal branch, so the first tap after initView
            // depends on what getInputType returned.
            if (inputType == 0) {
                inputType = 1;
                Drawable drawable = getResources().getDrawable(R.drawable.close_eye);
                eyeLogin.setImageDrawable(drawable);
                passwordLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());

            } else {
                inputType = 0;
                Drawable drawable = getResources().getDrawable(R.drawable.eye);
                eyeLogin.setImageDrawable(drawable);
                // Revealing a remembered password would show the stored hash, so the field is
                // emptied first and the user must type the password.
                if (isSaveShow) {
                    passwordLogin.setText("");
                    isSaveShow = false;
                }
                passwordLogin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }

            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            passwordLogin.setSelection(passwordLogin.getText().length());

        } else if (v.getId() == R.id.clear_login_pwd) {
            // Once the password is cleared, the field no longer holds a stored hash, so the flag
            // is reset.
            passwordLogin.setText("");
            if (isSaveShow) {
                isSaveShow = false;
            }
        }
    }

    /**
     * Closes a progress dialog still showing, for example after toResetPwdActivity calls finish
     * without sending DISMISS_DIALOG.
     */
    @Override
    protected void onStop() {
        if (isDialogShow && dialog != null) {
            dialog.dismiss();
            isDialogShow = false;
        }
        super.onStop();
    }

    /**
     * Rejects an empty field with a toast. Otherwise it trims both values, strips zero-width
     * joiner and non-joiner characters that can arrive with pasted text, and logs in as a first
     * login.
     */
    private void doLogin() {


        Editable loginNameStr = userNameLogin.getText();
        Editable loginPwdStr = passwordLogin.getText();

        if (loginNameStr.length() == 0 || loginPwdStr.length() == 0) {
            Toast.makeText(LoginActivity.this, getString(R.string.please_input_correct_info), Toast.LENGTH_SHORT).show();
            return;
        } else {

            String loginName = loginNameStr.toString().trim();
            String loginPwd = loginPwdStr.toString().trim();
            loginName = loginName.replaceAll("\\u200C", "").replaceAll("\\u200D", "");
            loginPwd = loginPwd.replaceAll("\\u200C", "").replaceAll("\\u200D", "");
            // true marks this as a user-entered login: the account will be remembered, and a
            // stored hash may be sent unchanged.
            loginNetAction(loginName, loginPwd, true);
        }
    }

    /**
     * The trial login passes isFirstLogin false, so its password is always hashed and the account
     * is never added to the remembered list.
     */
    private void doExperienceLogin() {
        loginNetAction("13000000000", "123456789", false);
    }

    /**
     * Shows a progress dialog and sends the credentials. On success it saves permissions,
     * credentials and possibly the remembered account, then goes to the next screen. On any
     * failure it wipes the local key-value store and closes the dialog. isFirstLogin chooses both
     * whether an already-hashed password may be sent and whether the account is saved.
     */
    private void loginNetAction(String loginName, String loginPwd, boolean isFirstLogin) {

        // A new dialog is built for each attempt, and the field always points at the latest one.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.logining));
        dialog.show();
        isDialogShow = true;

        // a remembered account keeps the MD5 the server checks, never the password itself
        final String finalPwd = isFirstLogin && isSaveShow ? loginPwd : MD5Util.MD5(loginPwd).toLowerCase();
        ViseHttp.RETROFIT().create(UserService.class)
                .userLogin(loginName, finalPwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<UserLoginResponse>() {
                    @Override
                    public void onSuccess(UserLoginResponse response) {

                        // A head code of 0 means success. A null response falls to the failure
                        // branch, which shows no server message.
                        if (response != null && response.getHead().getCode() == 0) {
                            Set<String> permissionList = response.getPermissionList();

                            // The server's permission set replaces both the global set and the
                            // local permission table. When the list is null, both keep their old
                            // contents.
                            if (permissionList != null) {
                                HuaJieApplition.PERMISSION_LIST.clear();
                                HuaJieApplition.PERMISSION_LIST.addAll(permissionList);
                                // 清除本地权限表
                                dbhelper.permission_clear();
                                for (String permission : permissionList) {
                                    dbhelper.permission_save(permission);
                                }
                            }
                            // The same hashed password is kept in the database and in the
                            // application-wide field, so later requests can send it with the user
                            // id.
                            dbhelper.kv_save("userId", response.getUserId());
                            dbhelper.kv_save("password", finalPwd);
                            HuaJieApplition.uId = response.getUserId();
                            HuaJieApplition.pwd = finalPwd;

                            // Only logins from the form are remembered. An existing entry with the
                            // same name keeps its position with the new hash, and a new name is
                            // appended as the newest record.
                            if (isFirstLogin) {
                                String str = SPUtil.getString(mSp, "login_save_str", "");
                                String[] strArray = str.split("##");

                                List<LoginSaveBean> parserList = new ArrayList<>();
                                boolean isEditor = false;
                                // Re-reads the stored string rather than saveLoginDatas, so the
                                // update is based on what is actually saved, which is oldest
                                // first.
                                if (null != strArray && strArray.length > 1) {
                                    for (int i = 1; i < strArray.length; i++) {
                                        LoginSaveBean saveBean = HuaJieApplition.mGson.fromJson(strArray[i], LoginSaveBean.class);
                                        // Matched by exact login name. Duplicate names in storage
                                        // would all receive the new hash.
                                        if (saveBean.getLoginStr().equals(loginName)) {
                                            saveBean.setPwdStr(finalPwd);
                                            isEditor = true;
                                        }
                                        parserList.add(saveBean);
                                    }
                                }

                                // Appending at the end makes it the newest record, shown first
                                // after initView reverses the list.
                                if (!isEditor) parserList.add(new LoginSaveBean(loginName, finalPwd));

                                // Written back in the same "##"-prefixed format that initView
                                // parses.
                                String saveConcent = "";
                                for (int i = 0; i < parserList.size(); i++) {
                                    String saveStr = HuaJieApplition.mGson.toJson(parserList.get(i));

                                    saveConcent = saveConcent + "##" + saveStr;
                                }

                                SPUtil.putString(mSp, "login_save_str", saveConcent);
                            }

                            // 管理员角色需检查是否使用简单密码
                            if (permissionList != null && permissionList.contains(PermissionCode.MANAGER_ROLE.getCode())) {
                                // For manager accounts, the next screen waits for the user info
                                // request, because the phone number is needed to test for a simple
                                // password.
                                ViseHttp.RETROFIT().create(UserService.class)
                                        .getUserInfo(response.getUserId(), finalPwd, response.getUserId())
                                        .compose(ApiTransformer.norTransformer())
                                        .subscribe(new ApiCallbackSubscriber<>(new ACallback<GetUserInfoResponse>() {

                                            @Override
                                            public void onSuccess(GetUserInfoResponse response) {
                                                // A non-zero code or a failed request still goes to
                                                // the main screen, so the check never blocks login.
                                                if (response.getHead().getCode() == 0) {
                                                    String tel = response.getTel();

                                                    dbhelper.kv_save("tel", tel);

                                                    // Candidate hashes are built the same way as
                                                    // finalPwd, lowercase MD5, from the final six
                                                    // characters of the phone number and two fixed digit
                                                    // strings. Equality means the current password is
                                                    // one of them.
                                                    String telPwd = MD5Util.MD5(tel.substring(tel.length() - 6)).toLowerCase();
                                                    String pwd123456 = MD5Util.MD5("123456").toLowerCase();
                                                    String pwd123456789 = MD5Util.MD5("123456789").toLowerCase();
                                                    // 如果密码和手机号后六位/123456/123456789相同则跳转到修改密码页面
                                                    if (telPwd.equals(finalPwd) || pwd123456.equals(finalPwd) || pwd123456789.equals(finalPwd)) {
                                                        // Redirects to the change-password screen instead of
                                                        // the main screen.
                                                        toResetPwdActivity(tel);
                                                    } else {
                                                        toMainActivity();
                                                    }
                                                } else {
                                                    toMainActivity();
                                                }
                                            }

                                            @Override
                                            public void onFail(int errCode, String errMsg) {
                                                toMainActivity();
                                            }

                                        }));
                            } else {

                                // For other accounts the user info request only saves the phone
                                // number in the background. Navigation does not wait for it, and
                                // its failure is ignored.
                                ViseHttp.RETROFIT().create(UserService.class)
                                        .getUserInfo(response.getUserId(), finalPwd, response.getUserId())
                                        .compose(ApiTransformer.norTransformer())
                                        .subscribe(new ApiCallbackSubscriber<>(new ACallback<GetUserInfoResponse>() {

                                            @Override
                                            public void onSuccess(GetUserInfoResponse response) {
                                                if (response.getHead().getCode() == 0) {
                                                    String tel = response.getTel();

                                                    dbhelper.kv_save("tel", tel);

                                                }
                                            }

                                            @Override
                                            public void onFail(int errCode, String errMsg) {
                                            }

                                        }));

                                // Runs straight after the request is started, not from its
                                // callback.
                                toMainActivity();
                            }

                        } else {
                            // A rejected login wipes the stored key-value data, so no earlier user
                            // id or password stays saved.
                            dbhelper.kv_deleteAll();

                            if (response != null)
                                Toast.makeText(LoginActivity.this, response.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                            // The dialog is dismissed through mHandler after this pause.
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The dismissal goes through the main-thread handler instead of
                            // calling the dialog directly.
                            Message msg = new Message();
                            msg.what = DISMISS_DIALOG;
                            mHandler.sendMessage(msg);
                        }
                    }

                    // A transport failure clears the key-value store and dismisses the dialog like
                    // a rejected login, but shows a generic network error.
                    @Override
                    public void onFail(int errCode, String errMsg) {
                        dbhelper.kv_deleteAll();

                        Message msg = new Message();
                        msg.what = DISMISS_DIALOG;
                        mHandler.sendMessage(msg);

                        Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                    }
                }));

    }

    /**
     * Registration returns a phone number through onActivityResult under REQ_REGISTER.
     */
    private void goRegister() {
        Intent in = new Intent(this, RegisterActivity.class);
        startActivityForResult(in, REQ_REGISTER);


    }

    /**
     * Opens the change-password screen in simple-password mode with the phone number and closes
     * this activity. The progress dialog is then dismissed in onStop.
     */
    private void toResetPwdActivity(String tel) {
        Intent intent = new Intent();
        // SINGLE_TOP reuses the change-password screen if it is already on top rather than
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(mContext, ModificationPassword.class);
        intent.putExtra("isFromSimpleReset", true);
        intent.putExtra("tel", tel);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the main screen, asks the handler to dismiss the progress dialog, and finishes this
     * activity so Back does not return to login.
     */
    private void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        Message msg = new Message();
        msg.what = DISMISS_DIALOG;
        mHandler.sendMessage(msg);
        finish();
    }

    private final int REQ_FINDPWD = 2;

    /**
     * Password recovery replaces this screen. A later reset comes back through a new LoginActivity
     * with the afterReset extra.
     */
    private void doFindPwd() {
        Intent i = new Intent(this, ForgetPassword.class);
        startActivity(i);
        this.finish();
    }

    /**
     * After a successful registration, the returned phone number fills the name field and the
     * password is emptied. A number that fails the pattern is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            String tel = data.getStringExtra("tel");
            // Only a value starting with 1 followed by ten more characters from the listed classes
            // matches.
            Pattern p = Pattern.compile("1[3|5|7|8|][0-9]{9}"); //正则表达式
            if (!TextUtils.isEmpty(tel) && p.matcher(tel).matches()) {
                passwordLogin.setText("");
                userNameLogin.setText(tel);
            }
        }
    }

    /**
     * The database helper is assigned before super.onCreate runs, so it exists by the time any
     * setup or server callback reaches it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        super.onCreate(savedInstanceState);
    }

    /**
     * Back leaves the app by finishing every collected activity, and with no network it also kills
     * the process.
     */
    @Override
    public void onBackPressed() {
        if (NetUtil.isNetworkAvailable(LoginActivity.this)) {
            ActivityCollectUtil.finishAll();
        } else {
            ActivityCollectUtil.finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Hides the soft keyboard using the window token of the decor view, so it works whichever
     * field has focus.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(LoginActivity.this.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * Created on the thread that builds the activity, so dialog dismissal from the login callbacks
     * runs on that thread. The isDialogShow check keeps a second message from dismissing twice.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG:
                    if (isDialogShow && dialog != null) {
                        dialog.dismiss();
                        isDialogShow = false;
                    }
                    break;
            }
        }
    };


    /***********************************
     * 数据表数据库
     **********************************/
    private DatabaseHelper dbhelper;

}
