/*
 * Handles common response codes before responses reach subclasses. Code 11002 on any api other
 * than login ends the session: it shows a notice, opens LoginActivity in a cleared task, deletes
 * all stored key-value data and skips the subclass. Other non-zero codes show the server message,
 * then reach callback like successful responses.
 */
package com.evdalor.app.api;

import android.content.Intent;
import android.widget.Toast;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.R;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.activity.frombase.LoginActivity;
import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.common.ServerApiEnum;
import com.evdalor.app.db.DatabaseHelper;

public abstract class BaseServerApiCallBack  implements ServerApiCallBack{

    /**
     * Static, so the toast throttle is shared by every instance and screen.
     */
    private static long lastToastTime;

    @Override
    public void serverApiCallBack(ServerApiEnum api, BaseResponse baseResponse, BaseActivity context) {
        if (api != ServerApiEnum.USER_LOGIN && baseResponse.getHead().getCode() == 11002) {
            Toast.makeText(context, context.getString(R.string.session_is_timeout), Toast.LENGTH_SHORT).show();
            // 跳转至登录页
            Intent intent = new Intent();
            // CLEAR_TASK with NEW_TASK removes the existing activities, so Back cannot return to a
            // screen from the ended session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            //清除用户数据
            DatabaseHelper dbhelper = new DatabaseHelper(context,
                    HuaJieApplition.DB_NAME);
            dbhelper.getWritableDatabase();
            dbhelper.kv_deleteAll();

        }else
        {
            if (baseResponse.getHead().getCode() != 0){
                long now = System.currentTimeMillis();
                // Error toasts are throttled; errors at 0 ms and 1000 ms show one toast, and one
                // at 3000 ms shows another.
                if (now - lastToastTime > 2500){
                    lastToastTime = now;
                    Toast.makeText(context, baseResponse.getHead().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
            //返回给子类
            callback(baseResponse);
        }
    }

    protected abstract void callback(BaseResponse baseResponse);
}
