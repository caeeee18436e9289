/*
 * Reads users from sys_user and per-organisation secret levels from sys_user_secret. Single-user
 * lookups go through getSysUserById, which both the name lookup and the secret-level fallback
 * reuse.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.api.sysuser.dto.SysUserSecret;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

// SysUserAPI over the tables sys_user and sys_user_secret.
@Service("sysUserAPI")
public class SysUserAPImpl implements SysUserAPI {

    /**
     * Package-visible so other classes of this package can add their own where clauses on alias u;
     * dropping the type or status alias would leave that field null.
     */
    static final String SELECT_USER = "select u.id, u.login_name, u.name, u.email, u.order_by, u.user_type as type,"
            + " u.user_status as status, u.secret_level, u.language_code from sys_user u";

    static final RowMapper<SysUser> USER_MAPPER = new BeanPropertyRowMapper<SysUser>(SysUser.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public SysUser getSysUserById(String id) {
        List<SysUser> list = jdbcTemplate.query(SELECT_USER + " where u.id = ?", USER_MAPPER, id);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getSysUserNameById(String id) {
        SysUser user = getSysUserById(id);
        return user == null ? null : user.getName();
    }

    @Override
    public String getUserSecretLevel(String userId, String orgIdentity) {
        // The per-organisation level comes first: a row for this user and organisation wins over
        // the user's own level. Without one, the user's own secret_level is returned, and null for
        // an unknown user.
        List<String> levels = jdbcTemplate.queryForList(
                "select secret_level from sys_user_secret where user_id = ? and org_id = ?", String.class, userId, orgIdentity);
        if (!levels.isEmpty()) {
            return levels.get(0);
        }
        SysUser user = getSysUserById(userId);
        return user == null ? null : user.getSecretLevel();
    }

    @Override
    public List<SysUserSecret> getUserSecretLevelByOrgId(String orgId) {
        // Returns every user's level row for that organisation, in no set order.
        return jdbcTemplate.query("select user_id, org_id, secret_level from sys_user_secret where org_id = ?",
                new BeanPropertyRowMapper<SysUserSecret>(SysUserSecret.class), orgId);
    }
}
