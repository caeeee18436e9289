/*
 * Reads roles from sys_role, alone or joined to sys_user_role for the roles a user holds. Every
 * lookup shares SELECT_ROLE and ROLE_MAPPER, so added where, join and order clauses must use its
 * alias r.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysRole;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

// SysRoleAPI over the tables sys_role and sys_user_role.
@Service("sysRoleAPI")
public class SysRoleAPImpl implements SysRoleAPI {

    // the code of the role that makes its holders administrators
    public static final String ADMIN_ROLE_CODE = "ADMIN";

    /**
     * Columns here must match SysRole property names for ROLE_MAPPER; order_by is sorted on but
     * not read.
     */
    private static final String SELECT_ROLE = "select r.id, r.role_code, r.role_name, r.role_type, r.org_identity, r.app_id from sys_role r";

    private static final RowMapper<SysRole> ROLE_MAPPER = new BeanPropertyRowMapper<SysRole>(SysRole.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<SysRole> getAllSysRoles() {
        return jdbcTemplate.query(SELECT_ROLE + " order by r.order_by", ROLE_MAPPER);
    }

    @Override
    public SysRole getSysRoleById(String id) {
        List<SysRole> list = jdbcTemplate.query(SELECT_ROLE + " where r.id = ?", ROLE_MAPPER, id);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public SysRole getSysRoleByRoleCodeAndAppId(String roleCode, String appId) {
        List<SysRole> list = jdbcTemplate.query(SELECT_ROLE + " where r.role_code = ? and r.app_id = ?", ROLE_MAPPER,
                roleCode, appId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<SysRole> getRolesByUserId(String userId, String appId) {
        // The join is appended to SELECT_ROLE before the where clause. A role assigned to the user
        // twice in sys_user_role is returned twice, since there is no distinct.
        return jdbcTemplate.query(SELECT_ROLE + " join sys_user_role ur on ur.role_id = r.id"
                + " where ur.user_id = ? and r.app_id = ? order by r.order_by", ROLE_MAPPER, userId, appId);
    }

    @Override
    public boolean isAdministratorByUserId(String userId) {
        // Counts the user's assignments whose role code is ADMIN_ROLE_CODE in any application, so
        // one such role anywhere makes the user an administrator; a null count reads as false.
        Integer count = jdbcTemplate.queryForObject("select count(*) from sys_user_role ur join sys_role r on r.id = ur.role_id"
                + " where ur.user_id = ? and r.role_code = ?", Integer.class, userId, ADMIN_ROLE_CODE);
        return count != null && count > 0;
    }
}
