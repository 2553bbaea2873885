package com.evdalor.app.bean.common;

/**
 * A time and value pair of a curve. No member is read by the app.
 */
public class TimeValue {
}
