/*
 * Builds the "mine" page: the user name plus rows for account info, stations, work orders, user
 * management, settings, about, questions and logout. Permission codes read through DatabaseHelper
 * decide which rows are visible and gate some clicks. The user name is first shown from a per-user
 * preference file, then replaced by the server's user info, which is also written back to that
 * file. Logout asks for confirmation, clears the key/value table and its cache, starts the login
 * screen in a new task and finishes the host activity.
 */
package com.evdalor.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.frombase.LoadWebviewActivity;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.activity.frombase.MainActivity;
import com.evdalor.app.activity.frombase.MyStationListActivity;
import com.evdalor.app.activity.frombase.QuestionsActivity;
import com.evdalor.app.activity.frombase.SystemSettingActivity;
import com.evdalor.app.activity.frombase.UserInfoActivity;
import com.evdalor.app.activity.frombase.UserManageActivity;
import com.evdalor.app.activity.frombase.VersionCheckActivity;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.common.PermissionCode;
import com.evdalor.app.db.DatabaseHelper;
import com.evdalor.app.netapi.UserService;
import com.evdalor.app.util.Logger;
import com.evdalor.app.util.SPUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import java.util.Set;

/**
 * 我的信息UI
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView userName;
    private RelativeLayout layoutAccountInfo;
    private RelativeLayout layoutSystemSetting;
    private RelativeLayout layoutAbout;
    private RelativeLayout layoutUserManage;
    private RelativeLayout layoutMyStaiton;
    private TextView layoutExit;
    private RelativeLayout layoutQuestions;
    private DatabaseHelper dbhelper;
    private RelativeLayout myWorkOrder;
    /**
     * The per-user file uses the same name pattern that MessageFragment uses for its restored
     * text, so both pages share one file.
     */
    private SharedPreferences sp;

	@Override
	protected void createViewIsNull(LayoutInflater mInflater) {
        // sp and dbhelper are set before the views are built, because refreshView and initData at
        // the end of this method use them.
        sp = SPUtil.getSp(getActivity(),"display_sp_uid" + HuaJieApplition.uId);
        dbhelper = new DatabaseHelper(getActivity(), HuaJieApplition.DB_NAME);
        rootView = mInflater.inflate(R.layout.fragment_mine, null);
        userName = (TextView)rootView.findViewById(R.id.tv_userName);
		layoutAccountInfo = (RelativeLayout) rootView.findViewById(R.id.account_info);
		layoutAccountInfo.setOnClickListener(this);

        layoutMyStaiton = (RelativeLayout) rootView.findViewById(R.id.mine_layout_my_station);
        layoutMyStaiton.setOnClickListener(this);

        myWorkOrder = (RelativeLayout) rootView.findViewById(R.id.work_order_layout);
        myWorkOrder.setOnClickListener(this);

        layoutUserManage = (RelativeLayout) rootView.findViewById(R.id.mine_layout_user_manage);
        layoutUserManage.setOnClickListener(this);
        
        layoutSystemSetting = (RelativeLayout) rootView.findViewById(R.id.mine_layout_system_setting);
        layoutSystemSetting.setOnClickListener(this);
        
        layoutAbout = (RelativeLayout) rootView.findViewById(R.id.mine_layout_about);
        layoutAbout.setOnClickListener(this);
        
        layoutQuestions = (RelativeLayout) rootView.findViewById(R.id.mine_layout_questions);
        layoutQuestions.setOnClickListener(this);

        layoutExit = (TextView) rootView.findViewById(R.id.layout_exit);
        layoutExit.setOnClickListener(this);
        refreshView();
        initData();
	}
    //更新模块显示
    protected void refreshView() {
        // Each of the three rows is visible only when its code is present; an empty permission
        // table hides all three.
        Set<String> set = dbhelper.permission_query();
        if(set == null){
            return;
        }
        if(set.contains(PermissionCode.STATION_MANAGE.getCode())){
            layoutMyStaiton.setVisibility(View.VISIBLE);
        }else{
            layoutMyStaiton.setVisibility(View.GONE);
        }
        if(set.contains(PermissionCode.USER_MANAGE.getCode())){
            layoutUserManage.setVisibility(View.VISIBLE);
        }else{
            layoutUserManage.setVisibility(View.GONE);
        }
        if(set.contains(PermissionCode.WORKORDER_VIEW.getCode())){
            myWorkOrder.setVisibility(View.VISIBLE);
        }else{
            myWorkOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cached name at once, or "--" when none is stored, then asks the server. Only a
     * non-null reply replaces the name. Because onResume calls this too, the request is sent again
     * each time the page resumes.
     */
    void initData() {
        //展示账户基本信息
        String newuserName = SPUtil.getString(sp,"user_name","--");
        userName.setText(newuserName);

        //获取用户基本信息
        ViseHttp.RETROFIT().create(UserService.class)
                .getUserInfo(HuaJieApplition.uId,HuaJieApplition.pwd,HuaJieApplition.uId)
                .compose(ApiTransformer.<GetUserInfoResponse>norTransformer())
                .subscribe(new ApiCallbackSubscriber<>(new ACallback<GetUserInfoResponse>() {
                    @Override
                    public void onSuccess(GetUserInfoResponse data) {
                        if(data==null){
                            return;
                        }
                        userName.setText(data.getUserName());
                        //记录到xml中
                        SPUtil.putString(sp,"user_name",data.getUserName());
                        SPUtil.putString(sp,"user_tel",data.getTel());
                        SPUtil.putString(sp,"user_email",data.getEmail());
                    }
                    // On failure the cached name stays on screen.
                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                }));

    }
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    @Override
    public void onClick(View v) {
        dbhelper.getReadableDatabase();
        switch (v.getId()) {
		case R.id.account_info://个人信息
            // Account info needs either the station-manage or the user-manage code; without one, a
            // no-permission toast is shown instead.
            Set<String> set = dbhelper.permission_query();
            if (set != null && (set.contains(PermissionCode.STATION_MANAGE.getCode()) || set
                    .contains(PermissionCode.USER_MANAGE.getCode()))) {
                startActivity(new Intent(getActivity(),UserInfoActivity.class));
            } else {
                Toast.makeText(getActivity(), getString(R.string.experience_no_permission), Toast.LENGTH_SHORT).show();
            }
			break;
        case R.id.mine_layout_about://版本信息
            startActivity(new Intent(getActivity(),VersionCheckActivity.class));
            break;
        case R.id.mine_layout_my_station://我的电站
            // The station-manage code is checked again at click time, on top of the visibility set
            // by refreshView.
            Set<String> set2 = dbhelper.permission_query();
            if(set2 != null && set2.contains(PermissionCode.STATION_MANAGE.getCode())){
                startActivity(new Intent(getActivity(),MyStationListActivity.class));
            } else {
                Toast.makeText(getActivity(), getString(R.string.experience_no_permission), Toast.LENGTH_SHORT).show();
            }
            break;
            // Opens the web view screen with the work-order list address from the application
            // class, passed under the "url" extra.
            case R.id.work_order_layout://工单中心
                Intent mywo = new Intent();
                Bundle data = new Bundle();
                String mywoUrl = HuaJieApplition.WORK_ORDER_MYLIST;
                data.putString("url", mywoUrl);

                mywo.putExtras(data);

                mywo.setClass(getActivity(), LoadWebviewActivity.class);
                Logger.d("AAA-mywolist-url:", mywoUrl);
                startActivity(mywo);
                break;
        case R.id.mine_layout_questions:
            startActivity(new Intent(getActivity(),QuestionsActivity.class));
            break;
        case R.id.mine_layout_system_setting://系统设置
            startActivity(new Intent(getActivity(),SystemSettingActivity.class));
            break;
		case R.id.layout_exit://退出
            showExitDialog();
			break;
        // This row has no click-time check; whether it can be tapped depends only on the
        // visibility set by refreshView.
        case R.id.mine_layout_user_manage://用户管理
            startActivity(new Intent(getActivity(),UserManageActivity.class));
            break;
		default:
			break;
		}
    }

    /**
     * Clears the key/value store first, so values cached for this user are gone before the login
     * screen starts. Both sleeps block the thread that runs the dialog click for 20 ms each, and
     * an interruption is only printed. The first-check flag is reset and the host activity is
     * finished last.
     */
    private void logoutAction() {
        // 清空本地缓存信息
        DatabaseHelper dbhelper = new DatabaseHelper(context, HuaJieApplition.DB_NAME);
        dbhelper.kv_deleteAll();

        // 休眠expire毫秒
        long expire = 20;
        try {
            Thread.sleep(expire);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 跳转到登录页并清空任务栈
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task and makes
        // LoginActivity its root, so Back cannot return to this page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // 稍作等待
        try {
            Thread.sleep(expire);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        MainActivity.setIsFirstCheck(true);
        getActivity().finish();
    }

    /**
     * The positive button dismisses the dialog and then logs out; the negative button only
     * dismisses it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.exit_system_notice));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                logoutAction();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
