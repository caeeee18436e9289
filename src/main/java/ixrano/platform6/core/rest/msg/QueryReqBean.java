/*
 * Generic paged search request that pairs a PageParameter with a criteria object whose type the
 * caller chooses. Both fields start null after the no-argument constructor, so a receiver has to
 * cope with a request that sets neither.
 */
package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

// Paged query request: the paging parameters and the search criteria object.
public class QueryReqBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private PageParameter pageParameter;

    private T searchParams;

    public QueryReqBean() {
    }

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }

    public T getSearchParams() {
        return searchParams;
    }

    public void setSearchParams(T searchParams) {
        this.searchParams = searchParams;
    }
}
