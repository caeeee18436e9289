/*
 * Both public methods start from one shared read of the user's last-department setting and differ
 * only in the fallback. One asks SysUserDeptPositionAPI for the chief department, and the other
 * returns the caller's default. getLastDeptId treats a missing row, a null value and an empty
 * value alike as null, so the fallback runs in all three cases.
 */
package ixrano.platform6.api.syscustomed.impl;

import ixrano.platform6.api.syscustomed.SysCustomedAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysCustomedAPI over the table sys_customed.
@Service("sysCustomedAPI")
public class SysCustomedAPImpl implements SysCustomedAPI {

    // the setting that holds the department the user last worked in
    public static final String LAST_DEPT_KEY = "PLATFORM_LASTDEPTID";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SysUserDeptPositionAPI sysUserDeptPositionAPI;

    @Override
    public String getLastDeptIdOrChiefId(String userId) {
        String lastDeptId = getLastDeptId(userId);
        if (lastDeptId != null) {
            return lastDeptId;
        }
        SysDept chiefDept = sysUserDeptPositionAPI.getChiefDeptBySysUserId(userId);
        // A user with no chief department makes this method return null.
        return chiefDept == null ? null : chiefDept.getId();
    }

    @Override
    public String getLastDeptIdOrDefaultId(String userId, String defaultDeptId) {
        String lastDeptId = getLastDeptId(userId);
        return lastDeptId != null ? lastDeptId : defaultDeptId;
    }

    private String getLastDeptId(String userId) {
        // queryForList avoids the exception queryForObject throws on zero rows; when several rows
        // match, the first one returned wins, and with no order by that row is not fixed.
        List<String> values = jdbcTemplate.queryForList(
                "select customed_value from sys_customed where user_id = ? and customed_key = ?", String.class, userId, LAST_DEPT_KEY);
        return values.isEmpty() || values.get(0) == null || values.get(0).isEmpty() ? null : values.get(0);
    }
}
