/*
 * Day, month and year query ranges with no attached strings or ids, unlike KwhQueryType.
 */
package com.evdalor.app.bean.enumberation;

public enum TimeRangeQueryType {
    DAY, MONTH, YEAR
}
