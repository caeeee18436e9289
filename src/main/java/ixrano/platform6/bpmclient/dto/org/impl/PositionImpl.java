/*
 * Plain serializable bean implementing Position, with id, name and code strings and no logic of
 * its own.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.Position;

import java.io.Serializable;

// A position (post) as exchanged with the BPM engine.
public class PositionImpl implements Position, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * code is stored apart from id; nothing here ties the two together or checks that code is
     * unique.
     */
    private String code;

    public PositionImpl() {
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
