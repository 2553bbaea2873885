/*
 * Lists the app's server endpoints, each constant pairing a request path under /appserver with the
 * class its reply is read into. A caller takes getUrl for the path and getResponseClz for the
 * target type; endpoints whose reply carries no payload map to NoBodyResponse. Several endpoints
 * share one response class, so the same parsing serves them all. Both fields have setters, and
 * since each constant is one shared instance, a change there holds for the whole process.
 */
package com.evdalor.app.common;

import com.evdalor.app.bean.response.NoBodyResponse;
import com.evdalor.app.bean.response.base.QueryApkUpgradeResponse;
import com.evdalor.app.bean.response.base.QueryAppConfigByIdResponse;
import com.evdalor.app.bean.response.camera.QueryCameraByIdResponse;
import com.evdalor.app.bean.response.camera.QueryYingShiAccessTokenResponse;
import com.evdalor.app.bean.response.event.QueryDeviceEventResponse;
import com.evdalor.app.bean.response.mapbean.MapDataResponse;
import com.evdalor.app.bean.response.powerstation.QueryPowerStationResponse;
import com.evdalor.app.bean.response.report.QueryPushReportListResponse;
import com.evdalor.app.bean.response.review_bean.QueryReviewDataResponse;
import com.evdalor.app.bean.response.review_bean.QueryStationStatusResponse;
import com.evdalor.app.bean.response.user.CheckMobileRegisteredResponse;
import com.evdalor.app.bean.response.user.GetAllViewableUserResponse;
import com.evdalor.app.bean.response.user.GetUserInfoResponse;
import com.evdalor.app.bean.response.user.PushSettingResponse;
import com.evdalor.app.bean.response.user.TelCodeResponse;
import com.evdalor.app.bean.response.user.UserLoginResponse;

public enum ServerApiEnum {
    COM_QUERY_APP_CONFIG("/appserver/app/querySplashScreenInfo.do", QueryAppConfigByIdResponse.class),//根据配置id查询APP配置信息 通用版
    COM_APK_UPGRADE("/appserver/app/queryUpdateInfo.do", QueryApkUpgradeResponse.class),//查询app升级信息
    USER_LOGIN("/appserver/user/doLogin.do", UserLoginResponse.class), //登录

    /**
     * 监控接口
     */
    CAMERA_GET_TOKEN("/appserver/commonInterface/getYingShiAccessToken.do", QueryYingShiAccessTokenResponse.class),//获取萤石 token

    /**
     * 电站接口
     */
    POWERSTATION_GET_LIST("/appserver/powerStationList/getUserPowerStation.do", QueryPowerStationResponse.class),//获取电站列表
    /**
     * Reads into the same QueryPowerStationResponse as POWERSTATION_GET_LIST; only the path
     * differs.
     */
    POWERSTATION_GET_LIST_NO_WEATHER("/appserver/powerStationList/getUserPowerStationNoWeather.do", QueryPowerStationResponse.class),//获取电站列表，不带温度

    /**
     * GET_TEL_CODE and GET_EMAIL_CODE both map to TelCodeResponse, so one response type covers SMS
     * and email codes.
     */
    GET_TEL_CODE("/appserver/commonInterface/getTelCode.do", TelCodeResponse.class),//获得手机短信验证码
    GET_TEL_REGISTER_STATE("/appserver/commonInterface/getTelRegisterstate.do", CheckMobileRegisteredResponse.class),//获知手机号是否被注册
    /**
     * Success or failure is carried by the NoBodyResponse type alone; no payload class is read.
     */
    RESET_PASSWORD("/appserver/user/resetPassword.do", NoBodyResponse.class),//找回密码
    /**
     * 用户
     */
    GET_USER_INFO("/appserver/userManage/getUserInfo.do", GetUserInfoResponse.class),//获取用户信息
    MODIFICATION_USER_NAME("/appserver/userManage/modifyUserName.do", NoBodyResponse.class),//修改用户姓名
    MODIFICATION_USER_TEL("/appserver/userManage/modifyUserTel.do", NoBodyResponse.class),//修改用户手机号
    MODIFICATION_USER_EMAIL("/appserver/userManage/modifyUserEmail.do", NoBodyResponse.class),//修改用户邮箱
    USER_REGISTET("/appserver/user/doRegister.do", NoBodyResponse.class),//用户注册
    GET_EMAIL_CODE("/appserver/commonInterface/getEmailCode.do", TelCodeResponse.class),//获取邮箱验证码
    QUERY_STATION_EVENT_LIST("/appserver/commonInterface/getEventList.do", QueryDeviceEventResponse.class),//电站设备故障告警列表
    /**
     * Same constant name as in PermissionCode, but a different enum type with a different meaning:
     * this one is an endpoint path.
     */
    UPDATE_EVENT_STATE("/appserver/commonInterface/updateEventReaded.do", NoBodyResponse.class),//事件告警是否已读
    GET_CAMERA_INFO_BY_ID("/appserver/commonInterface/getCameraInfobyId.do", QueryCameraByIdResponse.class), //获取当单个取监控图像
    MODIFICATION_USER_PASSWORD("/appserver/userManage/modificationUserPassword.do", NoBodyResponse.class),  //修改用户密码：
    QUERY_PUSH_REPORT_LIST("/appserver/report/PushReportList.do", QueryPushReportListResponse.class),//推送报表记录列表
    UP_STATION("/appserver/powerStationManage/upStation.do", NoBodyResponse.class),    //电站置顶
    CANCEL_UP_STATION("/appserver/powerStationManage/cancelUpStation.do", NoBodyResponse.class),      //取消置顶电站


    STATION_CAMERA_UPDATE_COVER("/appserver/SinglePowerStation/refreshCameraCover.do", NoBodyResponse.class), //刷新监控图像

    /**
     * 用户管理
     */
    GET_ALL_USERLIST("/appserver/auth/getAllViewableUserListByUserId.do", GetAllViewableUserResponse.class),//获取所有可视账户信息
    /**
     * EDIT_USER_INFO and ADD_USER_INFO both return NoBodyResponse, unlike GET_ALL_USERLIST, which
     * returns a user list.
     */
    EDIT_USER_INFO("/appserver/auth/editUser.do", NoBodyResponse.class),//更新指定账户信息
    ADD_USER_INFO("/appserver/auth/addUser.do", NoBodyResponse.class),//增加用户

    /**
     * 点检优化
     */
    GET_STATION_STATUS ("/appserver/powerStationList/getUserPowerStationState.do", QueryStationStatusResponse.class),
    /**
     * Shares the powerStationList path prefix with the station list calls, but has its own
     * response type.
     */
    GET_REVIEW_DATA ("/appserver/powerStationList/getUserPowerStationSummary.do", QueryReviewDataResponse.class),

    /**
     * 地图
     */
    GET_MAP_DATA ("/appserver/map/getMapStation.do", MapDataResponse.class),

    /**
     * 推送设置
     */
    GET_PUSH_SETTING ("/appserver/user/getPushSetting.do", PushSettingResponse.class),
    /**
     * Pairs with GET_PUSH_SETTING: reading returns PushSettingResponse, while this update returns
     * only NoBodyResponse.
     */
    SET_PUSH_SETTING ("/appserver/user/updatePushSetting.do", NoBodyResponse.class),

    /**
     * Ends the constant list; a new endpoint goes above it and needs both a path and a response
     * class.
     */
    ;

    private String url;
    /**
     * Raw Class type, so the compiler does not tie a response class to BaseResponse and callers
     * cast what they parse.
     */
    private Class responseClz;

    /**
     * Runs once per constant when the enum class loads, with the path and class given in each
     * declaration.
     */
    ServerApiEnum(String url, Class responseClz) {
        this.url = url;
        this.responseClz = responseClz;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Rewrites the path on the shared constant for every later caller in the process.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public Class getResponseClz() {
        return responseClz;
    }

    /**
     * Replaces the response class on the shared constant, so later parses of this endpoint use the
     * new type.
     */
    public void setResponseClz(Class responseClz) {
        this.responseClz = responseClz;
    }
}
