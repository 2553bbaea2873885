/*
 * Shared user-facing messages for the network-unavailable, network-error and server-error cases.
 */
package com.evdalor.app.api;

public interface StringConstant {

    String BAD_NET = "网络无法访问,请检查网络连接";
    String INTERNET_ERROR = "网络异常";
    String SERVER_ERROR = "服务器异常";
}
