/*
 * Describes one tab by name, url and numeric order. Because order is a primitive int, a tab whose
 * order was never set reports 0 and ties with any tab given 0.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process tab, as returned by the BPM engine.
public class BpmTabs implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;
    private int order;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
