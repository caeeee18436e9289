/*
 * Holds one organisation as SysOrgAPImpl reads it, filled by column-name matching on id, org_name,
 * parent_org_id and order_by.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

// An organisation: the row of sys_org; root organisations have parentOrgId "-1".
public class SysOrg implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String orgName;
    /**
     * The ancestor walk in SysOrgAPImpl follows this id upward and stops when it reaches the root
     * marker.
     */
    private String parentOrgId;
    /**
     * Sub-organisation lists are sorted by this column.
     */
    private long orderBy;

    public SysOrg() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(String parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public long getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(long orderBy) {
        this.orderBy = orderBy;
    }
}
