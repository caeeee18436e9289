/*
 * Plain serializable bean implementing Model, with only an id and a name and no logic.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.Model;

import java.io.Serializable;

// A business model offered for actor selection.
public class ModelImpl implements Model, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    /**
     * Empty constructor for bean binding; id and name stay null until set.
     */
    public ModelImpl() {
    }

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
