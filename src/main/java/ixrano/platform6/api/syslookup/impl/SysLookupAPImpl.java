package ixrano.platform6.api.syslookup.impl;

import ixrano.platform6.api.syslookup.SysLookupAPI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysLookupAPI over the table sys_secret_relation.
@Service("sysLookupAPI")
public class SysLookupAPImpl implements SysLookupAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public boolean isRelation(String wordSecretLevel, String userSecretLevel) {
        Integer count = jdbcTemplate.queryForObject(
                "select count(*) from sys_secret_relation where word_secret = ? and user_secret = ?", Integer.class,
                wordSecretLevel, userSecretLevel);
        return count != null && count > 0;
    }
}
