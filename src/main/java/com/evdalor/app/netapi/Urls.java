/*
 * Holds the server base addresses and the relative endpoint paths as String constants, and the
 * service interfaces reference many of them from their @POST annotations. Interface fields are
 * implicitly public static final, and annotation values must be compile-time constants, so these
 * must stay constant expressions. Paths carry no leading slash, so Retrofit resolves them against
 * the base URL's path: a base ending in appserver/ plus user/doLogin.do yields
 * appserver/user/doLogin.do.
 */
package com.evdalor.app.netapi;

public interface Urls {
    /**
     * Each server has a bare SERVER_URL form and a BASE_URL form that adds appserver/; against a
     * SERVER_URL form the relative paths below would resolve without the appserver/ segment.
     */
    String SERVER_URL_TEST = "http://test-server.example:8899/";
    String SERVER_URL = "https://www.cloud-server.example/"; // 正式服务器地址

    /**
     * The test pair uses plain HTTP on a nonstandard port while the others use HTTPS; whichever
     * value is given to Retrofit as a base URL must end with a slash, as all of these do.
     */
    String BASE_URL_TEST = "http://test-server.example:8899/appserver/"; // 测试服务器地址
    String BASE_URL = "https://www.cloud-server.example/appserver/"; //正式服务器地址

    /**
     * The _SZE pair repeats the same layout for a second host.
     */
    String BASE_URL_SZE = "https://www.solar-partner.example/appserver/"; // 正式服务器地址
    String SERVER_URL_SZE = "https://www.solar-partner.example/";  //正式服务器地址

    /*------------------------ 手机端接口 --------------------------*/
    String USER_LOGIN = "user/doLogin.do"; /*APP用户登录*/
    /**
     * UserService has two getTelCode overloads, one with credentials and one without, and both
     * post to this path.
     */
    String GET_TEL_CODE = "commonInterface/getTelCode.do"; /*获取验证码(+type), type: 1(注册),2（忘记密码）*/
    String GET_EMAIL_CODE = "commonInterface/getEmailCode.do"; /*获取验证码(+type), type: 1(注册),3（修改邮箱）*/
    String USER_REGISTER = "user/doRegister.do"; /*APP用户注册*/
    String TEST_TEL_REGISTER = "commonInterface/getTelRegisterstate.do"; /*通过手机号测试是否注册过*/
    String RESET_PASSWORD = "user/resetPassword.do"; /*重置密码*/
    String QUERY_REPORT_LIST = "report/PushReportList.do"; // 报表列表

    String GET_USER_INFO = "userManage/getUserInfo.do"; /*获取用户信息*/
    String MODIFY_USER_NAME = "userManage/modifyUserName.do"; /*修改用户昵称*/
    String MODIFY_USER_TEL = "userManage/modifyUserTel.do"; /*修改用户手机号*/
    String MODIFY_USER_EMAIL = "userManage/modifyUserEmail.do"; /*修改用户邮箱*/
    String MODIFY_PWD = "userManage/modificationUserPassword.do"; /*修改密码*/
    String SAVE_FAST_STATION = "powerStationManage/addPowerStationQuickly.do";

    String SEARCH_USER = "user/searchUserByTelAndName.do";
    String GET_PUSH_SETTING = "user/getPushSetting.do"; // 获取消息推送设置
    String PUSH_SETTING = "user/updatePushSetting.do"; // 消息推送设置


    String MAP_DATA = "map/getMapStation.do"; /*地图电站信息*/
    String DATA_REVIEW = "powerStationList/getUserPowerStationSummary.do";
    String STATUS_REVIEW = "powerStationList/getUserPowerStationState.do";
    /**
     * queryStationList and queryStationWithParams share this path.
     */
    String QUERY_STATION_LIST = "powerStationList/getUserPowerStation.do";


    String QUERY_EVENT = "commonInterface/getEventList.do";
    String UPDATE_EVENT_REEDED = "commonInterface/updateEventReaded.do";
    String GET_YS_TOKEN = "commonInterface/getYingShiAccessToken.do";
    String GET_CAMERA_INFO = "commonInterface/getCameraInfobyId.do";
    String EQUIP_INFO = "commonInterface/querySolarPanelIntervalTypeList.do";

    String CHECK_VERSION = "app/queryUpdateInfo.do";
    String QUERY_WITHOUT_WEATHER = "powerStationList/getUserPowerStationNoWeather.do";
    String GET_SINGLE_STATION_INFO = "SinglePowerStation/getPowerStationByID.do";
    String GET_SINGLE_STATION_PIC = "SinglePowerStation/getStationPicInfo.do";

    String DELETE_NET_PIC = "images/deleteStationPicture.do";
    String UPDATE_STATION_INFO = "powerStationManage/updateInfo.do";
    /**
     * Holds the same path as DELETE_STATION; the services shown reference DELETE_STATION.
     */
    String DELDTE_STATION = "powerStationManage/deletePowerstation.do";
    String DELETE_TEMP_PIC = "images/deleteStationTmpPicture.do";
    String STATION_UP = "powerStationManage/upStation.do";
    String CANCLE_STATION_UP = "powerStationManage/cancelUpStation.do";


    String GET_DEVICES_INFO = "commonInterface/getDeviceTypeAndBrandModelTree.do";
    String GET_STATION_DTU_LIST = "powerStationManage/getDtuAndDeviceByStationId.do";
    String DELETE_STATION = "powerStationManage/deletePowerstation.do";
    String DELETE_DTU = "powerStationManage/deleteDtu.do";
    String ADD_DTU = "powerStationManage/addDtu.do";
    String UPDATE_DTU = "powerStationManage/updateDtu.do";
    String ADD_DEVICE = "powerStationManage/addDevice.do";

    String UPDATE_DEVICE = "powerStationManage/updateInverter.do";
    String DELETE_DEVICE = "powerStationManage/deleteDevice.do";
    /**
     * Used by StationService.tansferStation although it sits under auth/, beside the user
     * management paths.
     */
    String TRANSFER_STATION = "auth/bindStationToUser.do"; /*电站转让*/

    String GET_All_USERS = "auth/getAllViewableUserListByUserId.do"; /*获取可查看的用户列表*/
    String EDIT_USER_INFO = "auth/editUser.do"; /*编辑用户管理, 编辑用户时的hleper */
    String ADD_USER_INFO = "auth/addUser.do"; /*添加用户管理, 添加用户时的helper */


}
