/*
 * Holds a tab's name and order without a url; order is an int that stays 0 until setOrder is
 * called.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process tab extension, sent to the BPM engine.
public class BpmTabsExt implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
