package ixrano.platform6.api.syslookup.impl;

import ixrano.platform6.api.syslookup.SysLookupAPI;
import ixrano.platform6.api.syslookup.dto.SysSecretRelation;
import ixrano.platform6.core.redisCacheManager.BaseCacheMybatisManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

// SysLookupAPI over the table sys_secret_relation, whose rows the platform also keeps in its cache.
@Service("sysLookupAPI")
public class SysLookupAPImpl implements SysLookupAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BaseCacheMybatisManager baseCacheMybatisManager;

    // Once the platform data is in place, the relation rows go to the cache, where the user selectors read them.
    @EventListener(ContextRefreshedEvent.class)
    public void cacheRelations() {
        baseCacheMybatisManager.putAllToCache(SysSecretRelation.SYSSECRETRELATION_WORD_USER, jdbcTemplate.query(
                "select user_secret, word_secret from sys_secret_relation",
                new BeanPropertyRowMapper<SysSecretRelation>(SysSecretRelation.class)));
    }

    @Override
    public boolean isRelation(String wordSecretLevel, String userSecretLevel) {
        Integer count = jdbcTemplate.queryForObject(
                "select count(*) from sys_secret_relation where word_secret = ? and user_secret = ?", Integer.class,
                wordSecretLevel, userSecretLevel);
        return count != null && count > 0;
    }
}
