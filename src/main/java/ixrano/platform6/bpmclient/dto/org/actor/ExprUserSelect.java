/*
 * Pairs one expression string with an Actors value, both null until set; ExprActor keeps an
 * ordered list of these pairs.
 */
package ixrano.platform6.bpmclient.dto.org.actor;

import ixrano.platform6.bpmclient.dto.org.Actors;

import java.io.Serializable;

public class ExprUserSelect implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Stored and returned as given, with no parsing or checking here.
     */
    private String expr = null;
    private Actors actors = null;

    public String getExpr() {
        return this.expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public Actors getActors() {
        return this.actors;
    }

    public void setActors(Actors actors) {
        this.actors = actors;
    }
}
