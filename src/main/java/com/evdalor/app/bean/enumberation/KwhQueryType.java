/*
 * Pairs each kWh query period with a lowercase query string and a numeric id: day 1, month 2, year
 * 3.
 */
package com.evdalor.app.bean.enumberation;

public enum KwhQueryType {

    DAY("day", 1),
    MONTH("month", 2),
    YEAR("year", 3);

    private int typeId;
    private String queryType;

    KwhQueryType(String queryType, int typeId) {
        this.typeId = typeId;
        this.queryType = queryType;
    }

    public String getQueryType() {
        return queryType;
    }

    /**
     * Constants are shared singletons, so this changes the value for every user in the process.
     */
    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
