/*
 * Lets a signed-in user change their password, and on success updates every local copy of the
 * stored password hash before sending the user back to login. Intent extras read in initView
 * decide whether a non-cancelable forced-reset notice appears and where the back action goes.
 * save() checks the typed values against the in-memory hash in HuaJieApplition.pwd, then calls the
 * remote UserService. Its success callback rewrites that hash, the DatabaseHelper key-value entry
 * and the matching saved-login record in SharedPreferences. onClick routes the three eye icons,
 * the save button and the header back area.
 */
package com.evdalor.app.activity.frombase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.evdalor.app.bean.response.user.LoginSaveBean;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.MD5Util;
import com.evdalor.app.util.SPUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.regex.Pattern;

/**
 * 类描述：修改密码
 */
public class ModificationPassword extends BaseActivity implements View.OnClickListener {
    private  RelativeLayout back;
    private TextView tvTitle;
    private ImageView oldEye, newEye, newEye2;
    private EditText oldPassword, newPassword, newPassword2;
    private Button btnSave;
    /**
     * Created in onCreate; used after a successful change to store the new hash and, once the user
     * confirms, to clear every key-value entry.
     */
    private DatabaseHelper dbhelper;
    /**
     * Per-field toggle flags for the eye icons: 0 means the next tap shows plain text, and any
     * other value means the next tap masks the text again.
     */
    private int oldInputType = 0, newInputType = 0, newInputType2 = 0;
    /**
     * True when the caller forces a reset; it shows a blocking notice on entry and makes back go
     * to the login screen.
     */
    private boolean isFromSimpleReset = false;
    /**
     * Phone or login string from the intent, used to find the saved-login entry to patch and
     * passed on to LoginActivity; if the extra is missing it stays null and no saved entry
     * matches.
     */
    private String tel = "";

    private SharedPreferences mSp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected void initHeader() {
        // The left header area is hidden by default in the shared header and is shown here as the
        // back control.
        back= (RelativeLayout) findViewById(R.id.header_left_layout);
        back.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.header_tv2);
        tvTitle.setText(R.string.modify_password);


    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        isFromSimpleReset = intent.getBooleanExtra("isFromSimpleReset", false);
        tel = intent.getStringExtra("tel");
        oldEye = (ImageView) findViewById(R.id.oldEye);
        newEye = (ImageView) findViewById(R.id.newEye);
        newEye2 = (ImageView) findViewById(R.id.newEye2);
        oldPassword = (EditText) findViewById(R.id.oldPassword);
        // The old and first new fields start their toggle flags from the EditText input type
        // rather than 0; the second new field's flag keeps its initial 0.
        oldInputType = oldPassword.getInputType();
        newPassword = (EditText) findViewById(R.id.newPassword);
        newPassword2 = (EditText) findViewById(R.id.newPassword2);
        newInputType = newPassword.getInputType();
        btnSave = (Button) findViewById(R.id.btn_save_pwd);

    }

    @Override
    protected void initEvent() {
        oldEye.setOnClickListener(this);
        newEye.setOnClickListener(this);
        newEye2.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        back.setOnClickListener(this);

        if (isFromSimpleReset) {
            // setCancelable(false) means the notice can only be closed with its confirm button, so
            // a forced-reset user always sees it before editing.
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.force_reset_pwd))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
        }
    }

    /**
     * Validates the form, then submits it. The checks run in order and stop at the first failure
     * with a toast: old password correct, new password different from the current one,
     * confirmation equal, then format. Only then is the network request sent.
     */
    protected void save() {
        String oldPwd = oldPassword.getText().toString();
        // Only the new password is trimmed. The old password and the confirmation are used exactly
        // as typed, so " abc12345" in the confirm box does not equal a trimmed "abc12345".
        String newPasswordStr = newPassword.getText().toString().trim();
        String confirmPwd = newPassword2.getText().toString();
        // Both values are MD5-hashed and lower-cased so they compare directly with the stored hash
        // in HuaJieApplition.pwd, which is never compared against plain text.
        final String oldPwdMd5 = MD5Util.MD5(oldPwd).toLowerCase();
        final String newPwd = MD5Util.MD5(newPasswordStr).toLowerCase();
        if (!HuaJieApplition.pwd.equals(oldPwdMd5)) {
            Toast.makeText(ModificationPassword.this,
                    getString(R.string.password_not_correct), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Rejects a new password whose hash equals the current one, meaning the same password
        // typed again.
        if (HuaJieApplition.pwd.equals(newPwd)) {
            Toast.makeText(
                    ModificationPassword.this,
                    getString(R.string.password_should_new),
                    Toast.LENGTH_SHORT).show();
            return;

        }
        if (!newPasswordStr.equals(confirmPwd)) {
            Toast.makeText(
                    ModificationPassword.this,
                    getString(R.string.twice_password_is_not_same),
                    Toast.LENGTH_SHORT).show();
            return;

        }
        // 8 to 16 ASCII letters or digits, and neither all digits nor all letters: "abc12345"
        // passes; "12345678", "abcdefgh" and the 7-character "abc1234" fail.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
        if (!p.matcher(newPasswordStr).matches()) {
            Toast.makeText(ModificationPassword.this,activity.getString(R.string.password_format_shouldbe),Toast.LENGTH_SHORT).show();
            return;
        }

        // The current stored hash is sent in two argument positions. It equals the typed old
        // password's hash, because the first check already required that.
        ViseHttp.RETROFIT()
                .create(UserService.class)
                .modifyPwd(HuaJieApplition.uId, HuaJieApplition.pwd,HuaJieApplition.pwd,newPwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<NoBodyResponse>() {
                    @Override
                    public void onSuccess(NoBodyResponse response) {
                        // Code 0 in the response head is the only success case; any other code
                        // shows the server's own message.
                        if (response!=null&&response.getHead().getCode()==0) {
                            // The in-memory hash is updated first, so later checks in this process
                            // compare against the new password.
                            HuaJieApplition.pwd = newPwd;
                            dbhelper.kv_save("password", newPwd);
                            // Saved logins are kept in separate preference files for the test and
                            // production servers, so the one matching the current server is
                            // patched.
                            if (HuaJieApplition.IS_TEST_SERVER) {
                                mSp = SPUtil.getSp(mContext, "login_spfile_test");
                            } else {
                                mSp = SPUtil.getSp(mContext, "login_spfile_work");
                            }
                            String originLoginStr = SPUtil.getString(
                                    mSp, "login_save_str", "");
                            // The saved string is a series of "##"-prefixed JSON LoginSaveBean
                            // records. For "##{a}##{b}" the split gives ["", "{a}", "{b}"], so the
                            // loop starts at 1 to skip the empty head. An empty string splits to
                            // [""] with length 1, and nothing is rewritten.
                            String array[] = originLoginStr.split("##");
                            if (array != null && array.length > 1) {
                                String newStr = "";
                                for (int i = 1; i < array.length; i++) {
                                    LoginSaveBean mLoginSaveBean = HuaJieApplition.mGson
                                            .fromJson(array[i],
                                                    LoginSaveBean.class);
                                    // Only the record whose login string equals tel gets the new
                                    // hash. Every other record is copied back unchanged as its
                                    // original JSON text.
                                    if (mLoginSaveBean.getLoginStr().equals(
                                            tel)) {
                                        mLoginSaveBean.setPwdStr(newPwd);
                                        newStr += "##"
                                                + HuaJieApplition.mGson.toJson(mLoginSaveBean);
                                    } else {
                                        newStr += "##" + array[i];
                                    }
                                }
                                SPUtil.putString(mSp,
                                        "login_save_str", newStr);
                            }
                            new AlertDialog.Builder(ModificationPassword.this)
                                    .setMessage(
                                            getString(R.string.modify_success))
                                    .setPositiveButton(
                                            getString(R.string.confirm),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    // After confirmation the local key-value store is
                                                    // cleared. The login screen then starts as a fresh
                                                    // task, with the back stack removed, and receives
                                                    // afterReset and the phone string.
                                                    dbhelper.kv_deleteAll();
                                                    Intent intent = new Intent(
                                                            ModificationPassword.this,
                                                            LoginActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    intent.putExtra("afterReset",
                                                            true);
                                                    intent.putExtra("tel",
                                                            tel);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).create().show();
                        }else{
                            Toast.makeText(ModificationPassword.this, response.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(ModificationPassword.this, activity.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that dbhelper is already set during whatever the base
        // class runs inside that call.
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        Drawable img = null;
        switch (v.getId()) {
            case R.id.oldEye:
                // Plain-text mode uses HideReturnsTransformationMethod and the open-eye image;
                // masked mode uses PasswordTransformationMethod and the closed-eye image. The same
                // pattern repeats for each field.
                if (oldInputType == 0) {
                    // 为显示密码
                    oldInputType = 1;
                    img = getResources().getDrawable(R.drawable.eye);
                    oldEye.setImageDrawable(img);
                    oldPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                } else {
                    // 由明文向密文转变
                    oldInputType = 0;
                    img = getResources().getDrawable(R.drawable.close_eye);
                    oldEye.setImageDrawable(img);
                    oldPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }

                break;
            case R.id.newEye:
                if (newInputType == 0) {
                    // 为显示密码
                    newInputType = 1;
                    img = getResources().getDrawable(R.drawable.eye);
                    newEye.setImageDrawable(img);
                    newPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                } else {
                    // 由明文向密文转变
                    newInputType = 0;
                    img = getResources().getDrawable(R.drawable.close_eye);
                    newEye.setImageDrawable(img);
                    newPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }

                break;
            case R.id.newEye2:
                if (newInputType2 == 0) {
                    // 为显示密码
                    newInputType2 = 1;
                    img = getResources().getDrawable(R.drawable.eye);
                    newEye2.setImageDrawable(img);
                    newPassword2
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());

                } else {
                    // 由明文向密文转变
                    newInputType2 = 0;
                    img = getResources().getDrawable(R.drawable.close_eye);
                    newEye2.setImageDrawable(img);
                    newPassword2
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }

                break;
            case R.id.btn_save_pwd:
                save();
                break;
            case R.id.header_left_layout:
                // No break follows, so control falls into default, which only breaks.
                onBackPressed();
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // A forced-reset user cannot just go back to the previous screen. Back instead opens
        // LoginActivity in a new cleared task, without the afterReset or tel extras.
        if (isFromSimpleReset) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }
}
