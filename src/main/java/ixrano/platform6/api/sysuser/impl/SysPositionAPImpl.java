/*
 * Reads positions from sys_position: the full list sorted by order_by, and one name by id.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysPosition;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysPositionAPI over the table sys_position (names are kept in one language).
@Service("sysPositionAPI")
public class SysPositionAPImpl implements SysPositionAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public List<SysPosition> getAllSysPositionList() {
        // A new row mapper is built on each call; it fills SysPosition by matching column names to
        // setters.
        return jdbcTemplate.query("select id, position_code, position_name, org_identity from sys_position order by order_by",
                new BeanPropertyRowMapper<SysPosition>(SysPosition.class));
    }

    @Override
    public String getSysPositionNameBySysPositionId(String sysPositionId, String languageCode) {
        // languageCode is ignored, since names exist in one language. An unknown id gives null,
        // and if several rows share the id the first one returned wins.
        List<String> names = jdbcTemplate.queryForList("select position_name from sys_position where id = ?", String.class,
                sysPositionId);
        return names.isEmpty() ? null : names.get(0);
    }
}
