/*
 * Response bean carrying an energy summary: kWh for today, the month, the year and in total,
 * current and installed power, today's and total income, and two text values named co2 and tree.
 * Every value is a boxed type, so any field left unset stays null instead of reading as zero.
 */
package com.evdalor.app.bean.response.energy;

import com.evdalor.app.bean.response.BaseResponse;

public class QueryEnergySummaryResponse extends BaseResponse {

    //基本响应信息由BaseResponse类提供
    private Float monthKwh;

    public Float getMonthKwh() {
        return monthKwh;
    }

    public void setMonthKwh(Float monthKwh) {
        this.monthKwh = monthKwh;
    }

    public Float getYearKwh() {
        return yearKwh;
    }

    public void setYearKwh(Float yearKwh) {
        this.yearKwh = yearKwh;
    }

    public Float getCurrentKw() {
        return currentKw;
    }

    public void setCurrentKw(Float currentKw) {
        this.currentKw = currentKw;
    }

    /**
     * Installed power is an Integer, unlike the Float readings beside it, so it cannot hold a
     * fractional value.
     */
    public Integer getInstallKw() {
        return installKw;
    }

    public void setInstallKw(Integer installKw) {
        this.installKw = installKw;
    }

    public Float getTodayKwh() {
        return todayKwh;
    }

    public void setTodayKwh(Float todayKwh) {
        this.todayKwh = todayKwh;
    }

    public Float getTotalKwh() {
        return totalKwh;
    }

    public void setTotalKwh(Float totalKwh) {
        this.totalKwh = totalKwh;
    }

    public Float getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(Float todayIncome) {
        this.todayIncome = todayIncome;
    }

    public Float getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(Float totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public String getTree() {
        return tree;
    }

    public void setTree(String tree) {
        this.tree = tree;
    }

    private Float yearKwh;
    private Float currentKw;
    private Integer installKw;
    private Float todayKwh;
    private Float totalKwh;
    private Float todayIncome;
    private Float totalIncome;
    /**
     * co2 and tree are held as text, so any numeric formatting happens before they are set.
     */
    private String co2;
    private String tree;
}
