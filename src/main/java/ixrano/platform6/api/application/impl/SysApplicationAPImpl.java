/*
 * Finds the current application with at most two reads of sys_application. The first read fetches
 * the row whose id the session holds. The second read fetches the row that comes first in id
 * order, and it runs when the session has no id or that id matches no row. Both queries share one
 * column list and one row mapper.
 */
package ixrano.platform6.api.application.impl;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

// SysApplicationAPI over the table sys_application.
@Service("sysApplicationAPI")
public class SysApplicationAPImpl implements SysApplicationAPI {

    /**
     * Select with no where clause; each caller appends either the id filter or the ordering, so
     * the appended text must start with a space.
     */
    private static final String SELECT_APP = "select id, app_code, app_name, is_portal from sys_application";

    /**
     * Built once and shared by both queries; it maps by column name, so a new selected column
     * needs a matching property.
     */
    private static final RowMapper<SysApplication> APP_MAPPER = new BeanPropertyRowMapper<SysApplication>(SysApplication.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public SysApplication getCurrentApplication() {
        String appId = SessionHelper.getApplicationId();
        if (appId != null) {
            // A list query rather than queryForObject, so an id with no row yields an empty list
            // instead of an exception and control falls through to the default.
            List<SysApplication> list = jdbcTemplate.query(SELECT_APP + " where id = ?", APP_MAPPER, appId);
            if (!list.isEmpty()) {
                return list.get(0);
            }
        }
        // The default is the first row in id order; the method returns null only when the table is
        // empty.
        List<SysApplication> all = jdbcTemplate.query(SELECT_APP + " order by id", APP_MAPPER);
        return all.isEmpty() ? null : all.get(0);
    }
}
