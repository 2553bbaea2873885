/*
 * Acts as the launch screen. It gets the phone-state permission, then decides where to send the
 * user from the saved login. init reads the stored user id, password and phone number, and sends
 * the user to login if any is missing. Otherwise it logs in again, refreshes the permission list
 * in memory and in the database, and routes to MainActivity. A manager whose stored password hash
 * matches a default password is sent to the password change screen instead. Each route ends with
 * finish, so the splash screen never stays in the back stack.
 */
package com.evdalor.app.activity.frombase;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.bean.response.user.UserLoginResponse;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.ActivityCollectUtil;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.MD5Util;
import com.jia.jspermission.listener.JsPermissionListener;
import com.jia.jspermission.utils.JsPermission;
import com.jia.jspermission.utils.JsPermissionUtils;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.io.File;
import java.util.Set;

/**
 * 开屏页 检查是否登陆过兼是否需要重置密码等此处进行处理
 */
public class SplashActivity extends AppCompatActivity implements JsPermissionListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate. When no request is needed, init and the login request start
        // at once; no layout is ever set.
        requirePermission();
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy.
        ActivityCollectUtil.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectUtil.removeActiviy(this);
    }

    @Override
    public void onBackPressed() {
        // back is ignored on the splash screen
    }

    private void init() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/huajie");
        // mkdir creates only the last directory, huajie, under Download.
        if (!file.exists()) file.mkdir();

        DatabaseHelper helper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        String uid = helper.kv_find_by_key("userId");
        String pwd = helper.kv_find_by_key("password");
        String tel = helper.kv_find_by_key("tel");
        // All three values are required; any missing one means there is no usable saved login.
        if (uid == null || tel == null || pwd == null) {
            toLoginActivity();
            return;
        }
        // Stored globally for later screens, such as ReviewActivity's requests.
        HuaJieApplition.uId = uid;
        HuaJieApplition.pwd = pwd;

        ViseHttp.RETROFIT().create(UserService.class).userLogin(tel, pwd)
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<UserLoginResponse>() {
                    @Override
                    public void onSuccess(UserLoginResponse data) {
                        // A null body or a non-zero head code means the server rejected the saved
                        // login.
                        if (data == null || data.getHead().getCode() != 0) {
                            toLoginActivity();
                        } else {
                            Set<String> permissionSet = data.getPermissionList();
                            Logger.i("AAAA", String.valueOf(permissionSet));
                            // A null set leaves the earlier lists in memory and in the database
                            // untouched.
                            if (permissionSet != null) {
                                HuaJieApplition.PERMISSION_LIST.clear();
                                HuaJieApplition.PERMISSION_LIST.addAll(permissionSet);
                                helper.permission_clear();
                                for (String item : permissionSet) {
                                    helper.permission_save(item);
                                }
                            }
                            // The stored pwd must be a lowercase MD5 hex string to match. For a
                            // tel ending "654321", it is compared with MD5("654321"). A tel
                            // shorter than six characters makes substring throw.
                            String telPwd = MD5Util.MD5(tel.substring(tel.length() - 6)).toLowerCase();
                            String pwd123456 = MD5Util.MD5("123456").toLowerCase();
                            String pwd123456789 = MD5Util.MD5("123456789").toLowerCase();

                            // Only the manager role is checked for default passwords; every other
                            // successful login goes to the main screen.
                            if (permissionSet != null && permissionSet.contains(PermissionCode.MANAGER_ROLE.getCode())) {
                                if (telPwd.equals(pwd) || pwd123456.equals(pwd) || pwd123456789.equals(pwd)) {
                                    //登陆密码和重置密码相同
                                    toResetPwdActivity(tel);
                                } else {
                                    toMainActivity();
                                }
                            } else {
                                toMainActivity();
                            }
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // A failed request still opens the main screen with the saved credentials,
                        // unlike a rejected login, which goes to the login screen.
                        toMainActivity();
                    }
                }));
    }

    private void toMainActivity() {
        Intent intent = new Intent();
        // finish after startActivity takes the splash screen out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void toLoginActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void toResetPwdActivity(String tel) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(SplashActivity.this, ModificationPassword.class);
        // 来自于简单重置模式
        intent.putExtra("isFromSimpleReset",true);
        // The target screen reads the flag and the phone number from these extras.
        intent.putExtra("tel",tel);
        startActivity(intent);
        finish();
    }

    private void requirePermission() {
        if (JsPermissionUtils.needRequestPermission()) {
            // Request code 20; the outcome arrives in onPermit or onCancel, since callBack names
            // this activity.
            JsPermission.with(this).requestCode(20).permission(Manifest.permission.READ_PHONE_STATE).
                    callBack(this).
                    send();
        } else {
            init();
            ((HuaJieApplition) getApplication()).initSdk();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to JsPermission, which then calls back onPermit or onCancel.
        JsPermission.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermit(int requestCode, String... permission) {
        init();
        ((HuaJieApplition) getApplication()).initSdk();
    }

    @Override
    public void onCancel(int requestCode, String... permission) {
        // Refusing the permission ends the whole process rather than only this activity.
        System.exit(0);
    }
}
