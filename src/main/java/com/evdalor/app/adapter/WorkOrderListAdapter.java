/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.evdalor.app.adapter;

public class WorkOrderListAdapter {
}
