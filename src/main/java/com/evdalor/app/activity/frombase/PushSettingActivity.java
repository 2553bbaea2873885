/*
 * Edits four push preferences, three on/off types and a class level, loaded from the local
 * key-value database, and saves them to the server before storing them locally. The fields device,
 * video, report and clazz hold the last saved values; every checkbox or radio change runs
 * checkAfterAction, which compares the views with those fields and sets the save button to need
 * save, already saved or already default. exit reads the button's text as the unsaved-changes
 * flag, and isCurrentDefault makes the restore button do nothing while the saved values are the
 * defaults.
 */
package com.evdalor.app.activity.frombase;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

public class PushSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;
    private TextView save, saveDefault;
    private CheckBox cbEquip, cbVideo, cbReport;
    private RadioGroup rgClass;
    private RadioButton rbInfo, rbAlarm, rbError;

    /**
     * Last saved values, updated only after the server accepts a save; the views are compared
     * against these.
     */
    private boolean device;
    private boolean video;
    private boolean report;
    private String clazz;

    private DatabaseHelper dbhelper;
    /**
     * True only while saveDefault's state is shown; saveEnable and saveDisable reset it.
     */
    private boolean isCurrentDefault = false;

    @Override
    protected void initHeader() {
        dbhelper = new DatabaseHelper(this, HuaJieApplition.DB_NAME);
        String data_device = dbhelper.kv_find_by_key("devicePush");
        // Only a stored "0" turns a type off; any other value, including a null result, counts as
        // on, so with nothing stored all three start enabled.
        if ("0".equals(data_device)) {
            device = false;
        } else {
            device = true;
        }
        String data_video = dbhelper.kv_find_by_key("videoPush");
        if ("0".equals(data_video)) {
            video = false;
        } else {
            video = true;
        }
        String data_report = dbhelper.kv_find_by_key("reportPush");
        if ("0".equals(data_report)) {
            report = false;
        } else {
            report = true;
        }
        String data_class = dbhelper.kv_find_by_key("classPush");
        // An empty or missing class falls back to "3", the info level.
        if (!TextUtils.isEmpty(data_class)) {
            this.clazz = data_class;
        } else {
            this.clazz = "3";
        }
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.rl_back);
        save = findViewById(R.id.rl_save);
        saveDefault = findViewById(R.id.restore_default);
        cbEquip = findViewById(R.id.cb_equip_type);
        cbVideo = findViewById(R.id.cb_video_type);
        cbReport = findViewById(R.id.cb_report_type);
        rgClass = findViewById(R.id.rg_class);
        rbInfo = findViewById(R.id.rb_info_class);
        rbAlarm = findViewById(R.id.rb_alarm_class);
        rbError = findViewById(R.id.rb_error_class);


//        初始化设置为数据库中的值
        if (device) {
            cbEquip.setChecked(true);
        } else {
            cbEquip.setChecked(false);
        }
        if (video) {
            cbVideo.setChecked(true);
        } else {
            cbVideo.setChecked(false);
        }
        if (report) {
            cbReport.setChecked(true);
        } else {
            cbReport.setChecked(false);
        }
        // Class codes map "3" to info, "2" to alarm and anything else to error; save maps error
        // back to "1", so any other stored code is written as "1" on the next save.
        if ("3".equals(clazz)) {
            // Clearing the group before each setChecked leaves one radio button selected.
            rgClass.clearCheck();
            rbInfo.setChecked(true);
        } else if ("2".equals(clazz)) {
            rgClass.clearCheck();
            rbAlarm.setChecked(true);
        } else {
            rgClass.clearCheck();
            rbError.setChecked(true);
        }
        // When the stored values equal the defaults (all on, class "3"), the button starts in the
        // already-default state.
        if (device && video && report && "3".equals(clazz)) {
            saveDefault();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                exit();
                break;
            case R.id.rl_save:
                save();
                break;
            case R.id.restore_default:
                saveAsDefault();
                break;
        }
    }

    @Override
    protected void initEvent() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        saveDefault.setOnClickListener(this);

        // Each listener re-runs the same comparison, whatever changed.
        cbEquip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkAfterAction();
            }
        });
        cbVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkAfterAction();
            }
        });
        cbReport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                checkAfterAction();
            }
        });
        rgClass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                checkAfterAction();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setting;
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    private void exit() {
        // The button text is the saved-state flag: already saved or already default exits at once,
        // anything else asks before discarding changes. Both ways out report RESULT_OK with an
        // empty intent.
        String text = save.getText().toString();
        if (text.equals(getString(R.string.already_save)) || text.equals(getString(R.string.already_default))) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            new AlertDialog.Builder(PushSettingActivity.this).setMessage(getString(R.string.sure_exit_without_save))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            }).create().show();
        }
    }

    private void save() {
        final String currentDevice = cbEquip.isChecked() ? "1" : "0";
        final String currentVideo = cbVideo.isChecked() ? "1" : "0";
        final String currentReport = cbReport.isChecked() ? "1" : "0";
        // A one-element array, so the value picked in the switch can be read inside the callback.
        final String[] currentClass = new String[1];
        int checkId = rgClass.getCheckedRadioButtonId();
        // A cleared group (id -1) falls to default and is sent as "1".
        switch (checkId) {
            case R.id.rb_info_class:
                currentClass[0] = "3";
                break;
            case R.id.rb_alarm_class:
                currentClass[0] = "2";
                break;
            default:
                currentClass[0] = "1";
                break;
        }
        // Sends uid and pwd with the three flags as "1" or "0" and the class code.
        ViseHttp.RETROFIT().create(UserService.class)
                .pushSetting(HuaJieApplition.uId, HuaJieApplition.pwd, currentDevice, currentVideo, currentReport, currentClass[0])
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber(new ACallback<NoBodyResponse>() {
                    @Override
                    public void onSuccess(NoBodyResponse data) {
                        // Only a head code of 0 counts as saved; then the database and fields are
                        // updated together and the button state follows. A non-zero code or a
                        // failed request leaves the fields, database and button as they were.
                        if (data.getHead().getCode() == 0) {
                            dbhelper.kv_save("devicePush", currentDevice);
                            device = "1".equals(currentDevice);
                            dbhelper.kv_save("videoPush", currentVideo);
                            video = "1".equals(currentVideo);
                            dbhelper.kv_save("reportPush", currentReport);
                            report = "1".equals(currentReport);
                            dbhelper.kv_save("classPush", currentClass[0]);
                            clazz = currentClass[0];
                            checkAfterSave();
                        } else {
                            Toast.makeText(PushSettingActivity.this, getString(R.string.save_failure), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(PushSettingActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 恢复默认按钮的点击事件：
     * 如果已经是默认设置，直接不响应；如果不是默认设置，发出网络请求执行操作
     */
    private void saveAsDefault() {
        if (isCurrentDefault) {
            return;
        }
        // Sends the defaults: all three types on and class "3".
        ViseHttp.RETROFIT().create(UserService.class)
                .pushSetting(HuaJieApplition.uId, HuaJieApplition.pwd, "1", "1", "1", "3")
                .compose(ApiTransformer.norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<NoBodyResponse>() {
                    @Override
                    public void onSuccess(NoBodyResponse data) {
                        if (data.getHead().getCode() == 0) {
                            // These setChecked calls fire the listeners, and clearCheck fires the
                            // group's with nothing selected, so checkAfterAction runs against the
                            // old fields; saveDefault at the end sets the final button state once
                            // the fields are updated.
                            cbEquip.setChecked(true);
                            cbVideo.setChecked(true);
                            cbReport.setChecked(true);
                            rgClass.clearCheck();
                            rbInfo.setChecked(true);
                            dbhelper.kv_save("devicePush", "1");
                            device = true;
                            dbhelper.kv_save("videoPush", "1");
                            video = true;
                            dbhelper.kv_save("reportPush", "1");
                            report = true;
                            dbhelper.kv_save("classPush", "3");
                            clazz = "3";
                            saveDefault();
                        } else {
                            Toast.makeText(PushSettingActivity.this, getString(R.string.save_failure), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Toast.makeText(PushSettingActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }));


    }

    private void checkAfterAction() {
        // The locals hold the view state; video and report shadow the fields, hence this. on the
        // comparisons below.
        boolean equip = cbEquip.isChecked();
        boolean video = cbVideo.isChecked();
        boolean report = cbReport.isChecked();
        int checkId = rgClass.getCheckedRadioButtonId();
        String clz;
        switch (checkId) {
            case R.id.rb_info_class:
                clz = "3";
                break;
            case R.id.rb_alarm_class:
                clz = "2";
                break;
            default:
                clz = "1";
                break;
        }
        String flag;
        // Example: saved values are all on with class "3"; unchecking video makes this false, flag
        // becomes "1" and the button turns to need save; checking it again matches, so the button
        // returns to already default.
        if (this.device == equip && this.video == video && this.report == report && this.clazz.equals(clz)) {
            flag = "0";
        } else {
            flag = "1";
        }
        if ("0".equals(flag)) {
            if (this.device && this.video && this.report && "3".equals(this.clazz)) {
                saveDefault();
            } else {
                saveDisable();
            }
        } else {
            saveEnable();
        }
    }

    /**
     * 保存按钮被点击后的状态更改，取值来自数据库，不再和view比较，直接和默认值比较
     */
    private void checkAfterSave() {
        if (this.device && this.video && this.report && "3".equals(this.clazz)) {
            saveDefault();
        } else {
            saveDisable();
        }

    }

    /**
     * The only state in which the save button is clickable.
     */
    private void saveEnable() {
        isCurrentDefault = false;
        save.setEnabled(true);
        save.setText(getString(R.string.need_save));
    }

    /**
     * Saved but not the defaults, so restore default stays active.
     */
    private void saveDisable() {
        isCurrentDefault = false;
        save.setEnabled(false);
        save.setText(getString(R.string.already_save));
    }

    /**
     * Saved and equal to the defaults; saveAsDefault returns at once while this holds.
     */
    private void saveDefault() {
        isCurrentDefault = true;
        save.setEnabled(false);
        save.setText(getString(R.string.already_default));
    }
}
