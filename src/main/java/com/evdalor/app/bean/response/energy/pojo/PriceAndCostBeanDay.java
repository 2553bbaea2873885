/*
 * Holds the same energy, price and cost figures as PriceAndCostBean but with its own ordering.
 * compareTo sorts rows by log time and, when times are equal, by the period label, with the
 * literal "total" overriding both orders.
 */
package com.evdalor.app.bean.response.energy.pojo;

import java.util.Date;

public class PriceAndCostBeanDay implements Comparable<PriceAndCostBeanDay> {
    private String period;
    private String periodType;
    private Float kwhTotal;
    private Float kwhSelf;
    private Float kwhSell;
    private String priceGrid;
    private Float costGrid;
    private String priceOnline;
    private Float costOnline;
    private Float costSolar;
    private Float costSave;
    private Float priceSubsidy;
    private Float costSubsidy;
    private Float income;
    private Date logTime;

    public Date getLogTime() {
        return logTime;
    }

    public void setLogTime(Date logTime) {
        this.logTime = logTime;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public Float getKwhTotal() {
        return kwhTotal;
    }

    public void setKwhTotal(Float kwhTotal) {
        this.kwhTotal = kwhTotal;
    }

    public Float getKwhSell() {
        return kwhSell;
    }

    public void setKwhSell(Float kwhSell) {
        this.kwhSell = kwhSell;
    }

    public Float getKwhSelf() {
        return kwhSelf;
    }

    public void setKwhSelf(Float kwhSelf) {
        this.kwhSelf = kwhSelf;
    }

    public String getPriceGrid() {
        return priceGrid;
    }

    public void setPriceGrid(String priceGrid) {
        this.priceGrid = priceGrid;
    }

    public Float getCostGrid() {
        return costGrid;
    }

    public void setCostGrid(Float costGrid) {
        this.costGrid = costGrid;
    }

    public String getPriceOnline() {
        return priceOnline;
    }

    public void setPriceOnline(String priceOnline) {
        this.priceOnline = priceOnline;
    }

    public Float getCostOnline() {
        return costOnline;
    }

    public void setCostOnline(Float costOnline) {
        this.costOnline = costOnline;
    }

    public Float getCostSolar() {
        return costSolar;
    }

    public void setCostSolar(Float costSolar) {
        this.costSolar = costSolar;
    }

    public Float getCostSave() {
        return costSave;
    }

    public void setCostSave(Float costSave) {
        this.costSave = costSave;
    }

    public Float getPriceSubsidy() {
        return priceSubsidy;
    }

    public void setPriceSubsidy(Float priceSubsidy) {
        this.priceSubsidy = priceSubsidy;
    }

    public Float getCostSubsidy() {
        return costSubsidy;
    }

    public void setCostSubsidy(Float costSubsidy) {
        this.costSubsidy = costSubsidy;
    }

    public Float getIncome() {
        return income;
    }

    public void setIncome(Float income) {
        this.income = income;
    }

    // "total" entries sort before the others
    @Override
    public int compareTo(PriceAndCostBeanDay o) {
        // Only the time comparison runs up front, so logTime must be non-null on both rows.
        // periodType is read only when the times are equal.
        int timeCompare = this.getLogTime().compareTo(o.getLogTime());
        // When times differ, a row whose period is not "total" returns 1 against one whose period
        // is "total", and otherwise follows time order with the earlier row first. A "total" this
        // falls through to -1.
        if (timeCompare != 0) {
            if (!this.period.equals("total")) {
                if (o.getPeriod().equals("total")) {
                    return 1;
                }
                return timeCompare;
            }
        } else if (!this.periodType.equals("total")) {
            if (o.getPeriodType().equals("total")) {
                return 1;
            }
            return this.getPeriod().compareTo(o.getPeriod());
        }
        // Returned when this row is "total" in the field its branch tests. It applies against any
        // row, another such row included, so it never yields 0 for it.
        return -1;
    }
}
