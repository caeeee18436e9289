/*
 * Plain serializable bean implementing Dept with id, name, org id and parent id strings. It holds
 * ids only, not the parent or org objects.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import ixrano.platform6.bpmclient.dto.org.Dept;

import java.io.Serializable;

// A department as exchanged with the BPM engine.
public class DeptImpl implements Dept, Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String orgId;
    /**
     * parentId is kept as a bare string id, with no check that it names an existing record.
     */
    private String parentId;

    /**
     * Bean binding creates it empty; any field never set stays null.
     */
    public DeptImpl() {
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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
