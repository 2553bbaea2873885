package com.evdalor.app.bean.common;

/**
 * One sample of a station log. No member is read by the app.
 */
public class DataLogValue {
}
