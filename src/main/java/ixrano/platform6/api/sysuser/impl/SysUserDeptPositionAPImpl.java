/*
 * Reads department and user links from sys_user_dept_position with plain SQL, reusing the select
 * text and row mappers kept static in SysDeptAPImpl and SysUserAPImpl. The user listing can widen
 * a department to all its sub-departments through SysDeptAPI, and then runs one query per
 * department.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysUserDeptPositionAPI over the table sys_user_dept_position (is_chief '1' marks the user's chief department).
@Service("sysUserDeptPositionAPI")
public class SysUserDeptPositionAPImpl implements SysUserDeptPositionAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SysDeptAPI sysDeptAPI;

    @Override
    public SysDept getChiefDeptBySysUserId(String sysUserId) {
        // Arguments bind in order: the session language code fills a placeholder inside
        // SELECT_DEPT, then the user id fills the one in the appended where clause.
        List<SysDept> list = jdbcTemplate.query(SysDeptAPImpl.SELECT_DEPT
                + " join sys_user_dept_position p on p.dept_id = d.id where p.user_id = ? and p.is_chief = '1'",
                SysDeptAPImpl.DEPT_MAPPER, SessionHelper.getCurrentLanguageCode(), sysUserId);
        // Returns null when no chief row exists. If there are several, the database's first row
        // wins, since the query has no order by.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<SysUser> getSysUserListBySysDeptId(String sysDeptId, boolean needDept) {
        List<String> deptIds = new ArrayList<String>();
        deptIds.add(sysDeptId);
        if (needDept) {
            deptIds.addAll(sysDeptAPI.getAllSubSysDeptIdListBySysDeptId(sysDeptId));
        }
        // The map is keyed by user id in insertion order, so a user in several departments appears
        // once, where first found. For example, dept A with u1, u2 and sub-dept B with u2, u3
        // yields u1, u2, u3.
        Map<String, SysUser> users = new LinkedHashMap<String, SysUser>();
        for (String deptId : deptIds) {
            // Within each department, rows come ordered by the link's order_by, then by the user's
            // own order_by.
            List<SysUser> list = jdbcTemplate.query(SysUserAPImpl.SELECT_USER
                    + " join sys_user_dept_position p on p.user_id = u.id where p.dept_id = ? order by p.order_by, u.order_by",
                    SysUserAPImpl.USER_MAPPER, deptId);
            for (SysUser user : list) {
                if (!users.containsKey(user.getId())) {
                    users.put(user.getId(), user);
                }
            }
        }
        return new ArrayList<SysUser>(users.values());
    }
}
