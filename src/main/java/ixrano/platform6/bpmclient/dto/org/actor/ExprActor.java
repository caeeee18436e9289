/*
 * Actor definition that keeps an ordered list of expression and actors pairs, added with addExpr
 * or replaced wholesale with setExprList.
 */
package ixrano.platform6.bpmclient.dto.org.actor;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ExprActor extends ActorDefinitionImpl implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts empty; setting it to null makes a later addExpr throw NullPointerException.
     */
    private List<ExprUserSelect> exprList = new LinkedList<ExprUserSelect>();

    public List<ExprUserSelect> getExprList() {
        return this.exprList;
    }

    public void setExprList(List<ExprUserSelect> exprList) {
        this.exprList = exprList;
    }

    /**
     * Appends in order and returns the live list itself, so callers can change the stored entries.
     */
    public List<ExprUserSelect> addExpr(ExprUserSelect eu) {
        this.exprList.add(eu);
        return this.exprList;
    }
}
