/*
 * Carries the camera of a camera node beside the head: the camera id, the device serial number and
 * the display name, all plain strings that stay null when the server leaves them out.
 */
package com.evdalor.app.bean.response.camera;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * The camera of a camera node: its id, device serial and name.
 */
public class QueryCameraByIdResponse extends BaseResponse {

    private String cameraId;
    //设备序列号
    private String sn;
    private String name;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
