package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysRole;

import java.util.List;

// Reads the platform's roles.
public interface SysRoleAPI {

    List<SysRole> getAllSysRoles();

    // null when there is no such role
    SysRole getSysRoleById(String id);

    // null when there is no such role
    SysRole getSysRoleByRoleCodeAndAppId(String roleCode, String appId);

    // the roles the user holds in the application
    List<SysRole> getRolesByUserId(String userId, String appId);

    // true when the user holds the administrator role
    boolean isAdministratorByUserId(String userId);
}
