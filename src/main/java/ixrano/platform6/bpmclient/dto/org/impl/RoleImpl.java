/*
 * Plain serializable bean implementing Role, with an id and a name only.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.Role;

import java.io.Serializable;

// A role as exchanged with the BPM engine.
public class RoleImpl implements Role, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    /**
     * Empty constructor for bean binding; fields stay null until set.
     */
    public RoleImpl() {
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
