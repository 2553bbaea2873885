/*
 * Maps each server result to an integer code and a message, in number bands. Code 0 means success.
 * The 100xx codes are common errors, 110xx user, 120xx station, 130xx camera and 999xx system. No
 * lookup from a code to its constant is provided here, so callers must scan values() to find one.
 * The setters rewrite the shared constants for the whole process.
 */
package com.evdalor.app.bean.enumberation;

/**
 * 公默认返回提示描述
 */
public enum  ResponseResult {

    /**
     * The only success value; every other constant is an error.
     */
    COMMON_OK(0, "成功"),
    COMMON_REQUEST_METHOD_NOT_SUPPORT(10002, "请求方法不存在"),
    COMMON_PARAM_IS_WRONG(10003, "参数不正确"),
    COMMON_SERVER_ERROR(10007, "服务器响应失败"),
    COMMON_PARAM_VALIDATE_FAILED(10008, "参数不合法"),
    COMMON_OPERATOR_IS_DENIED(10009, "无操作权限"),
    COMMON_BEGIN_DATE_IS_WRONG(10010, "开始日期不正确"),
    COMMON_END_DATE_IS_WRONG(10011, "结束日期不正确"),
    COMMON_REQUEST_HANDLER_NOT_CONFIG(10012, "请求指令处理类未配置"),
    COMMON_SMS_SEND_FAILED(10013, "短信发送失败"),
    COMMON_EMAIL_SEND_FAILED(10014, "邮件发送失败"),
    COMMON_WEATHER_QUERY_FAILED(10015, "天气查询失败"),
    ///////////////////////////////////////////////////////////////////////////
    // 用户相关错误 提示 start
    ///////////////////////////////////////////////////////////////////////////
    USER_HAD_REGISTER(11001, "用户已经注册"),
    USER_PASSWORD_IS_WRONG(11002, "用户名或密码不正确"),
    /**
     * Code 11003 is not assigned; the user codes jump from 11002 to 11004.
     */
    USER_NOT_EXIST(11004, "用户不存在"),
    USER_OLD_PASSWORD_IS_WRONG(11005, "旧密码不正确"),
    USER_WEIXIN_NOT_BIND(11006, "微信帐号未与系统用户绑定"),
    USER_SMS_CODE_IS_WRONG(11007, "短信验证码不正确"),
    USER_MAIL_CODE_IS_WRONG(11008, "邮箱验证码不正确"),
    USER_MAIL_HAD_EXIST(11009, "邮箱已被使用"),
    USER_MOBILE_HAD_EXIST(11010, "手机号已被使用"),
    ///////////////////////////////////////////////////////////////////////////
    // 用户相关错误 提示 end
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // 电站相关错误 提示 start
    ///////////////////////////////////////////////////////////////////////////
    STATION_DEVICE_MAP_IS_EXIST(12001,"电站设备配置 关系不存在"),
    STATION_NO_OPERATION_PERMISSION(12002,"没有权限操作此电站"),
    STATION_DTU_NO_IS_WRONG(12003, "DTU序列号不正确"),
    STATION_DTU_NO_HAD_REGIST(12004, "DTU序列号已经被使用"),
    STATION_DEVICE_IS_NOT_EXIST(12005, "电站逆变器设备不存在"),
    STATION_DEVICE_DATA_NOT_JSON(12006, "电站逆变器设备信息不正确"),
    STATION_DEVICE_COMM_ID_EXIST(12007, "通信ID已存在"),
    STATION_DTU_ID_NOT_EXIST(12008, "DTU　ID不存在"),
    ///////////////////////////////////////////////////////////////////////////
    // 电站相关错误 提示 end
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // 摄象头相关错误 提示 start
    ///////////////////////////////////////////////////////////////////////////
    CAMERA_SN_IS_USED(13001, "摄象头已存在"),
    CAMERA_SN_IS_NOT_EXIST(13002, "序列号不存在"),
    CAMERA_IS_NOT_EXIST(13003, "摄象头不存在"),
    ///////////////////////////////////////////////////////////////////////////
    // 摄象头相关错误 提示 end
    ///////////////////////////////////////////////////////////////////////////

    SYS_SESSION_IS_TIMEOUT(99998, "登陆已失效"),
    SYS_NOT_CATCH_EXCEPTION(99999, "未捕获异常");


    /**
     * Runs once per constant when the enum is first loaded; Java requires the constant list to
     * come first, so the fields it assigns are declared below.
     */
    private ResponseResult(Integer code, String msg){
        this.code = code;
        this.msg = msg;
    }
    // 错误编号
    private Integer code;
    // 错误描述
    private String msg;


    public String getMsg() {
        return msg;
    }

    /**
     * Changes the message of the shared constant, so every later getMsg call in the process sees
     * the new text.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns a boxed Integer; codes such as 10002 fall outside the small cached range, so compare
     * with equals or intValue rather than ==.
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Rewriting a code here affects every caller that compares against this constant.
     */
    public void setCode(Integer code) {
        this.code = code;
    }
}
