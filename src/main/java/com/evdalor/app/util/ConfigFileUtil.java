/*
 * Holds shared string constants: key names for stored settings, user data and push switches, plus
 * three message class codes.
 */
package com.evdalor.app.util;

public class ConfigFileUtil {
	public static final String KEY_PERMISSION_TYPE="keyPermissionType";//规划，负责人等权限值
	public static final String KEY_STATION_SEARCH_KEY_WORD="keyStationSearchKeyword";//保存总览页搜索的关键字

	public static final String KEY_SPLASH_PIC="keySplahPic"; //保存开机启动图片
	public static final String KEY_SPLASH_PIC_START_TIME="keySplahPicStartTime"; //开机动画显示开始时间
	public static final String KEY_SPLASH_PIC_END_TIME="keySplahPicEndTime"; //开机动画显示结束时间
	public static final String KEY_NET_WORK_NOTICE="keyNetWorkNotice";//保存是否需要流量提醒
	/**
	 * JPushReceiver looks up this key in the database key-value table to decide whether a user is
	 * logged in.
	 */
	public static final String USER_ID="userId";//userId
	public static final String USER_TEL="tel";//用户电话
	public static final String CLASS_PUSH="classPush"; //报警日志推送开关
	public static final String DEVICE_PUSH_SWITCH="devicePush";//设备推送开关
	public static final String VIDEO_PUSH_SWITCH="videoPush";//视频推送开关
	public static final String REPORT_PUSH_SWITCH="reportPush";//实时上报推送开关
	public static final String KEY_MSG_NOTICE="keyMsgNotice";//消息提醒开关
	/**
	 * Unlike the keys around them, these three are code values: 1 for fault, 2 for alarm, 3 for
	 * info.
	 */
	public static final String CLASS_INFO="3";//信息
	public static final String CLASS_ALARM="2";//警报
	public static final String CLASS_ERROR="1";// 故障
	public static final String ACCESS_TOKEN="accessToken";
	public static final String ACCESS_TOKEN_EXPIRED="accessTokenExpired";
	public static final String PASSWORD="password";
	public static final String LAST_READ_MSG_TIME="lastReadMsgTime";//消息已读时间戳
	public static final String LAST_READ_REPORT_ID="lastReadReportId";//报表查看到的最新一条id

	public static final String KEY_BAIDU_BIND_TAGS ="keyBaiduBindTags";//保存百度推送绑定的tag
}
