/*
 * Carries one department as SysDeptAPImpl reads it. Its BeanPropertyRowMapper fills these fields
 * by matching column names such as parent_dept_id to the setters, so renaming a property breaks
 * that mapping.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;
import java.math.BigDecimal;

// A department: the row of sys_dept, with its name in the current language; top-level departments have parentDeptId "-1".
public class SysDept implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Null when the department has no name row in the requested language, since the select
     * left-joins sys_dept_tl.
     */
    private String deptName;
    /**
     * The ancestor walk in SysDeptAPImpl follows this id upward and stops at the department whose
     * parent is the "-1" marker.
     */
    private String parentDeptId;
    /**
     * The by-organisation queries filter on orgId; orgIdentity is a separate column read alongside
     * it.
     */
    private String orgId;
    private String orgIdentity;
    /**
     * Holds order_by, which the sub-department and by-organisation queries sort on.
     */
    private BigDecimal orderBy;

    public SysDept() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getParentDeptId() {
        return parentDeptId;
    }

    public void setParentDeptId(String parentDeptId) {
        this.parentDeptId = parentDeptId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public BigDecimal getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(BigDecimal orderBy) {
        this.orderBy = orderBy;
    }
}
