package com.evdalor.app.bean.response.powerstation.pojo;

/**
 * Status of one node of a station. No member is read by the app.
 */
public class NodeStatusBean {
}
