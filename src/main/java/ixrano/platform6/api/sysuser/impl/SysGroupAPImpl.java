package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.dto.SysGroup;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// Reads the platform's groups from the table sys_group (names are kept in one language).
@Service("sysGroupAPImpl")
public class SysGroupAPImpl {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<SysGroup> getAllSysGroupList() {
        return jdbcTemplate.query("select id, group_name, org_identity from sys_group order by order_by",
                new BeanPropertyRowMapper<SysGroup>(SysGroup.class));
    }

    // null when there is no such group
    public String getSysGroupNameBySysGroupId(String sysGroupId, String languageCode) {
        List<String> names = jdbcTemplate.queryForList("select group_name from sys_group where id = ?", String.class,
                sysGroupId);
        return names.isEmpty() ? null : names.get(0);
    }
}
