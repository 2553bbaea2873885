/*
 * Upgrade details on top of the BaseResponse fields: a numeric apkVersion, a download location, a
 * force flag and update notes in two variants, one plain and one with the _en suffix. Every field
 * is a plain get/set pair; nothing here picks a note variant or compares apkVersion with an
 * installed build.
 */
package com.evdalor.app.bean.upgrade;

import com.evdalor.app.bean.response.BaseResponse;

public class SoftUpdateBean extends BaseResponse {

    /**
     * Primitive int, so a missing version reads 0.
     */
    private int apkVersion;
    private String apkUrl;
    /**
     * Defaults to false when the source does not set it.
     */
    private boolean forceUpdate;
    private String updateDetailMsg;
    private String updateDetailMsg_en;

    public String getUpdateDetailMsg_en() {
        return updateDetailMsg_en;
    }

    public void setUpdateDetailMsg_en(String updateDetailMsg_en) {
        this.updateDetailMsg_en = updateDetailMsg_en;
    }

    public String getUpdateDetailMsg() {
        return updateDetailMsg;
    }

    public void setUpdateDetailMsg(String updateDetailMsg) {
        this.updateDetailMsg = updateDetailMsg;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public int getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(int apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }
}
