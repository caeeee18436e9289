/*
 * Plain serializable bean implementing Group, with id, name and type strings and no logic.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.Group;

import java.io.Serializable;

// A user group as exchanged with the BPM engine.
public class GroupImpl implements Group, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * type is free text; no set of allowed values is enforced here.
     */
    private String type;

    /**
     * Empty constructor for bean binding; fields stay null until set.
     */
    public GroupImpl() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
