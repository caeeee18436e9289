/*
 * Answers user-role lookups: users of a role come from SysUserAPImpl's user select joined with
 * sys_user_role, while roles of a user are delegated to SysRoleAPI.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysUserRoleAPI over the table sys_user_role.
@Service("sysUserRoleAPI")
public class SysUserRoleAPImpl implements SysUserRoleAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SysRoleAPI sysRoleAPI;

    @Override
    public List<SysUser> getSysUserListBySysRoleId(String sysRoleId) {
        // The where clause relies on SELECT_USER aliasing the user table as u. Results follow the
        // users' order_by, and a role with no members gives an empty list.
        return jdbcTemplate.query(SysUserAPImpl.SELECT_USER + " join sys_user_role ur on ur.user_id = u.id"
                + " where ur.role_id = ? order by u.order_by", SysUserAPImpl.USER_MAPPER, sysRoleId);
    }

    @Override
    public List<SysRole> getSysRoleListBySysUserId(String sysUserId, String appId) {
        return sysRoleAPI.getRolesByUserId(sysUserId, appId);
    }
}
