/*
 * Serializable holder of a button's id and name, filled and read through its setters and getters;
 * it has no logic.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process button extension, as returned by the BPM engine.
public class BpmButtonExt implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
