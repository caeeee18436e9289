/*
 * Holds one role as SysRoleAPImpl reads it from sys_role by column-name matching. The role-by-code
 * and user-role queries filter on appId.
 */
package ixrano.platform6.api.sysuser.dto;

import java.io.Serializable;

// A role of an application and organisation: the row of sys_role (roleType "0" is a system role).
public class SysRole implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The administrator check compares this code with ADMIN_ROLE_CODE across every application,
     * while the code lookup also needs the appId.
     */
    private String roleCode;
    private String roleName;
    private String roleType;
    private String orgIdentity;
    /**
     * The user-role and role-by-code queries filter on this column, so roles are scoped to one
     * application there.
     */
    private String appId;

    public SysRole() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getOrgIdentity() {
        return orgIdentity;
    }

    public void setOrgIdentity(String orgIdentity) {
        this.orgIdentity = orgIdentity;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
