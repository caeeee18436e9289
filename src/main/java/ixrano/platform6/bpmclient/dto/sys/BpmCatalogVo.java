/*
 * Serializable bean with a catalog node's dbid, name and parentId, bound through its implicit
 * no-argument constructor and setters.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Process catalog node, as returned by the BPM engine.
public class BpmCatalogVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbid;
    private String name;
    /**
     * parentId holds a bare id string; nothing here checks that it refers to a loaded node.
     */
    private String parentId;

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
