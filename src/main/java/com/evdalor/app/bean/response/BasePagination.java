package com.evdalor.app.bean.response;

/**
 * Paged response: total is the number of rows on the server, not the size of the returned page.
 */
public class BasePagination extends BaseResponse {

    //总条数
    private int total;

    /**
     * This counts rows on the server, so it can exceed the rows of any single page.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
