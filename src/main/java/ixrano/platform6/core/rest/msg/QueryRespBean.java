package ixrano.platform6.core.rest.msg;

import java.io.Serializable;
import java.util.List;

// Paged query answer: the rows of the page and the paging parameters with the total count.
public class QueryRespBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> result;

    private PageParameter pageParameter;

    public QueryRespBean() {
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public PageParameter getPageParameter() {
        return pageParameter;
    }

    public void setPageParameter(PageParameter pageParameter) {
        this.pageParameter = pageParameter;
    }
}
