/*
 * Serializable holder that pairs one page's rows with the paging numbers; all four values are set
 * independently and none is derived from another.
 */
package ixrano.platform6.core.dao;

import java.io.Serializable;
import java.util.List;

// One page of rows with its page number, page size and the total record count.
public class Paging<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not checked: zero, negative or past-the-end numbers are kept as given.
     */
    private int page;

    private int rows;

    /**
     * Set separately from result, so it can exceed result.size().
     */
    private long totalCount;

    private List<T> result;

    public Paging() {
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

    public List<T> getResult() {
        return result;
    }

    /**
     * Stores the given reference itself; result is null until this runs.
     */
    public void setResult(List<T> result) {
        this.result = result;
    }
}
