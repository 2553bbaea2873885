/*
 * Maps each permission constant to the string code it stands for; getCode returns that string for
 * matching against permission codes.
 */
package com.evdalor.app.common;

public enum PermissionCode {

    CAMERA_PTZ ("control_Camera"),
    MANAGER_ROLE ("operation_and_maintenance"),
    STATION_MANAGE ("powerStation:modify"),
    USER_MANAGE ("user_permission_mgr_view"),
    /**
     * Shares its name with a ServerApiEnum constant, but the two belong to separate enum types and
     * never clash.
     */
    UPDATE_EVENT_STATE("alarm_confirm"),
    STATION_ORDER_MANAGER ("powerStation_sticky_on_top"),
    WORKORDER_VIEW ("workorder_view"),
    WORKORDER_ADD ("workorder_add"),
    DELETE_STATION_ELEMETN ("manage_powerstation_delete"),
    ;
    private String code;

    PermissionCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Changes the code on the single shared constant, so every later getCode call in the process
     * sees the new value.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
