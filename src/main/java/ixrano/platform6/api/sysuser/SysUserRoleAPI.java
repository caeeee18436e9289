package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.List;

// Reads which users hold which roles.
public interface SysUserRoleAPI {

    List<SysUser> getSysUserListBySysRoleId(String sysRoleId);

    // the roles the user holds in the application
    List<SysRole> getSysRoleListBySysUserId(String sysUserId, String appId);
}
