/*
 * Sends HTTP requests for an activity and hands every parsed response to the supplied callback
 * through one Handler. sendRequest and sendMultiFormRequest record the current api, add the stored
 * userId and password to the parameter map, and post to the URL and response class the api gives.
 * When a login response arrives, its userId is saved so later requests carry it. Only one api
 * field is kept, so each response is reported with whichever api was sent last.
 */
package com.evdalor.app.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.evdalor.app.HuaJieApplition;
import com.evdalor.app.activity.base.BaseActivity;
import com.evdalor.app.bean.response.BaseResponse;
import com.evdalor.app.bean.response.user.UserLoginResponse;
import com.evdalor.app.bean.upgrade.SoftUpdateBean;
import com.evdalor.app.common.ServerApiEnum;
import com.evdalor.app.db.DatabaseHelper;

import java.util.Map;

public class ApiUtil {
	/**
	 * Set by each send call and given to the callback with every response; a later send replaces
	 * it even while an earlier request is pending.
	 */
	private ServerApiEnum api;
	
	private String PARAM_KEY_USER_ID = "userId";
	private String PARAM_KEY_PASSWORD = "password";
	
	private  DatabaseHelper dbhelper = null;
	private BaseServerApiCallBack callBack;

	@SuppressLint("HandlerLeak")
	private Handler apiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 成功接收httpResponse
			if (null == msg.obj) {
				// A message with no response object is dropped, and the callback is not called.
				return;
			} else {
				// 得到消息内容
				BaseResponse baseResponse = (BaseResponse) msg.obj;
				// 判断是否是登录
				if (baseResponse instanceof UserLoginResponse) {
					// 保存userId
					String userId = ((UserLoginResponse) baseResponse).getUserId();
					// Saved before the callback runs, so requests made from the callback already
					// carry the new userId.
					dbhelper.kv_save(PARAM_KEY_USER_ID, userId);
					callBack.serverApiCallBack(api,baseResponse,context);
				}else{
					callBack.serverApiCallBack(api,baseResponse,context);
				}
			}
		}
	};

	private BaseActivity context;

	public ApiUtil(BaseActivity context,BaseServerApiCallBack callBack) {
		dbhelper = new DatabaseHelper(context,
				HuaJieApplition.DB_NAME);
		this.context = context;
		this.callBack = callBack;
	}

	/**
	 * The api field is not set here, so the callback gets the api of the last send call, or null
	 * if there was none.
	 */
	public void getUpdateInfo(String fullUrl) {
		HttpApi.getWebUrlResponse(fullUrl, apiHandler, SoftUpdateBean.class);
	}
	public void getStatusInfo(String fullUrl) {
		HttpApi.getWebUrlResponse(fullUrl, apiHandler, BaseResponse.class);
	}
	/**
	 * service 发送请求方法
	 * 请求接口与返回数据由ServerApiEnum bean提供
	 * paramMap 为请求参数
	 */
	public void sendRequest(ServerApiEnum api, Map<String, String> paramMap) {
		this.api = api;
		//判断是否是登录接口，是的话存下密码
		if (api == ServerApiEnum.USER_LOGIN){
			// Saved first so that the stored password read below is the one just supplied.
			String password = paramMap.get(PARAM_KEY_PASSWORD);
			dbhelper.kv_save(PARAM_KEY_PASSWORD, password);
		}

		// Stored values overwrite any userId or password already in paramMap, so the map must be
		// mutable.
		String userId = dbhelper.kv_find_by_key(PARAM_KEY_USER_ID);
		if (userId != null) {
			paramMap.put(PARAM_KEY_USER_ID, userId);
		}
		String password = dbhelper.kv_find_by_key(PARAM_KEY_PASSWORD);
		if (password != null){
			paramMap.put(PARAM_KEY_PASSWORD, password);
		}

		String url = api.getUrl();
		Class clz = api.getResponseClz();
		HttpApi.post(url, paramMap, clz, apiHandler);
	}
	/**
	 * service 发送请求方法
	 * 请求接口与返回数据由ServerApiEnum bean提供
	 * paramMap 为请求参数
	 */
	public void sendMultiFormRequest(ServerApiEnum api, Map<String, Object> paramMap) {
		// Works like sendRequest, but it does not save a login password and it posts as a
		// multipart form.
		this.api = api;
		String userId = dbhelper.kv_find_by_key(PARAM_KEY_USER_ID);
		if (userId != null) {
			paramMap.put(PARAM_KEY_USER_ID, userId);
		}
		String password = dbhelper.kv_find_by_key(PARAM_KEY_PASSWORD);
		if (password != null){
			paramMap.put(PARAM_KEY_PASSWORD, password);
		}

		String url = api.getUrl();
		Class clz = api.getResponseClz();
		HttpApi.postMultiForm(url, paramMap, clz, apiHandler);
	}

}
