/*
 * Carries the server's answer to an app-upgrade query: the head from BaseResponse plus an optional
 * UpgradeBean with the newest version number, download address, update texts and force flag. The
 * bean's fields are boxed types, so each one stays null when the JSON leaves it out.
 */
package com.evdalor.app.bean.response.base;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * The newest app version; data stays null when the server has none.
 */
public class QueryApkUpgradeResponse extends BaseResponse {

    private UpgradeBean data;

    public UpgradeBean getData() {
        return data;
    }

    public void setData(UpgradeBean data) {
        this.data = data;
    }

    /**
     * appVersion is a versionCode, compared with the installed one.
     */
    public static class UpgradeBean {
        private Integer appVersion;
        //下载地址
        private String appDownloadUrl;
        //更新说明
        private String updateDetailMsg;
        private String updateDetailMsgEn;
        //是否强制更新
        private Boolean forceUpdate;

        /**
         * Integer, so this returns null when no version is given, and comparing it straight with
         * an int versionCode would throw a NullPointerException on unboxing.
         */
        public Integer getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(Integer appVersion) {
            this.appVersion = appVersion;
        }

        public String getAppDownloadUrl() {
            return appDownloadUrl;
        }

        public void setAppDownloadUrl(String appDownloadUrl) {
            this.appDownloadUrl = appDownloadUrl;
        }

        public String getUpdateDetailMsg() {
            return updateDetailMsg;
        }

        public void setUpdateDetailMsg(String updateDetailMsg) {
            this.updateDetailMsg = updateDetailMsg;
        }

        public String getUpdateDetailMsgEn() {
            return updateDetailMsgEn;
        }

        public void setUpdateDetailMsgEn(String updateDetailMsgEn) {
            this.updateDetailMsgEn = updateDetailMsgEn;
        }

        /**
         * Boolean rather than boolean: a missing flag comes back as null, so test it with
         * Boolean.TRUE.equals(...) or a null check before using it in an if.
         */
        public Boolean getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(Boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }
    }
}
