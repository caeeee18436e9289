/*
 * Holds one translated department name, filled from sys_dept_tl by column-to-property name
 * matching; getSysDeptTlByDeptList keys these by sysDeptId.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

// The name of a department in one language: the row of sys_dept_tl.
public class SysDeptTl implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sysDeptId;
    /**
     * The language the name belongs to; getSysDeptTlByDeptList only fetches rows for the current
     * session language.
     */
    private String sysLanguageCode;
    private String deptName;

    public SysDeptTl() {
    }

    public String getSysDeptId() {
        return sysDeptId;
    }

    public void setSysDeptId(String sysDeptId) {
        this.sysDeptId = sysDeptId;
    }

    public String getSysLanguageCode() {
        return sysLanguageCode;
    }

    public void setSysLanguageCode(String sysLanguageCode) {
        this.sysLanguageCode = sysLanguageCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
