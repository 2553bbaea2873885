/*
 * One log sample: a Date timestamp, a kw power reading and an Integer commStatu. Each field is
 * boxed, so a missing value stays null.
 */
package com.evdalor.app.bean.response.energy.pojo;

import java.util.Date;

public class DataLogBean {
    private Date    time;
    private Float   kw;
    private Integer commStatu;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Float getKw() {
        return kw;
    }

    public void setKw(Float kw) {
        this.kw = kw;
    }

    public Integer getCommStatu() {
        return commStatu;
    }

    public void setCommStatu(Integer commStatu) {
        this.commStatu = commStatu;
    }
}
