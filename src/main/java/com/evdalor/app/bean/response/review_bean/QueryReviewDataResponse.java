/*
 * Response wrapping one yearly review snapshot for maintenance staff. The snapshot is a nested
 * value holding capacity, current power, this year's energy and total energy, all set once in its
 * constructor and read-only afterwards. The outer response likewise takes its data only through
 * the constructor and has no setter.
 */
package com.evdalor.app.bean.response.review_bean;

import com.evdalor.app.bean.response.BaseResponse;

/**
 * @Description
 * 运维人员年度回顾信息接口
 */
public class QueryReviewDataResponse extends BaseResponse {

    //数据域
    private ReviewDataBean data;

    /**
     * No no-argument constructor is declared, so the response must be built with its data, which
     * may be null.
     */
    public QueryReviewDataResponse(ReviewDataBean data) {
        this.data = data;
    }

    public ReviewDataBean getData() {
        return data;
    }

    public static class ReviewDataBean {


        //装机容量
        private int installCapacity;
        //实时功率
        private float currentKw;
        //本年度累计发电量
        private float currentKwh;
        //总累计发电量
        private float totalKwh;

        /**
         * The parameters are primitives, so passing a null Integer or Float unboxes and throws
         * NullPointerException before the object exists.
         */
        public ReviewDataBean(int installCapacity, float currentKw, float currentKwh, float totalKwh) {
            this.installCapacity = installCapacity;
            this.currentKw = currentKw;
            this.currentKwh = currentKwh;
            this.totalKwh = totalKwh;
        }

        public int getInstallCapacity() {
            return installCapacity;
        }

        public float getCurrentKw() {
            return currentKw;
        }

        public float getCurrentKwh() {
            return currentKwh;
        }

        public float getTotalKwh() {
            return totalKwh;
        }

        @Override
        public String toString() {
            return "ReviewDataBean{" +
                    "installCapacity=" + installCapacity +
                    ", currentKw=" + currentKw +
                    ", currentKwh=" + currentKwh +
                    ", totalKwh=" + totalKwh +
                    '}';
        }
    }
}
