/*
 * Looks up one setting value in sys_profile by its code and application id.
 */
package ixrano.platform6.api.sysprofile.impl;

import ixrano.platform6.api.sysprofile.SysProfileAPI;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysProfileAPI over the table sys_profile.
@Service("sysProfileAPI")
public class SysProfileAPImpl implements SysProfileAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public String getProfileValueByCodeByAppId(String profileCode, String appId) {
        List<String> values = jdbcTemplate.queryForList(
                "select profile_value from sys_profile where profile_code = ? and app_id = ?", String.class, profileCode, appId);
        // When several rows match, the first one the database returns wins; the query has no order
        // clause, so which one is not fixed.
        return values.isEmpty() ? null : values.get(0);
    }
}
