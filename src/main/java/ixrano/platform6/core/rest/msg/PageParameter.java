/*
 * Plain serializable paging holder with no checks: page and rows keep whatever the caller sets and
 * default to 0. totalCount is a long, so a record count beyond the int range still fits.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

// Paging request/answer: page number, rows per page and the total record count.
public class PageParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private int page;

    private int rows;

    private long totalCount;

    public PageParameter() {
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
