/*
 * Reads organisations from sys_org and builds tree walks on two queries: one row by id, and direct
 * children by parent id. Ancestors come from repeated single-row reads upward, descendants from
 * recursive child queries, one query per organisation visited.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysOrg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

// SysOrgAPI over the table sys_org (names are kept in one language).
@Service("sysOrgAPI")
public class SysOrgAPImpl implements SysOrgAPI {

    private static final String SELECT_ORG = "select id, org_name, parent_org_id, order_by from sys_org";

    private static final RowMapper<SysOrg> ORG_MAPPER = new BeanPropertyRowMapper<SysOrg>(SysOrg.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public SysOrg getSysOrgBySysOrgId(String sysOrgId) {
        List<SysOrg> list = jdbcTemplate.query(SELECT_ORG + " where id = ?", ORG_MAPPER, sysOrgId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getSysOrgNameBySysOrgId(String sysOrgId, String languageCode) {
        // languageCode is not used; the name is the single stored org_name, and an unknown id
        // gives null.
        SysOrg org = getSysOrgBySysOrgId(sysOrgId);
        return org == null ? null : org.getOrgName();
    }

    @Override
    public List<SysOrg> getAllParentSysOrgListBySysOrgId(String sysOrgId) {
        // A fresh list on each call; it is empty for a root or unknown id.
        List<SysOrg> parents = new ArrayList<SysOrg>();
        SysOrg org = getSysOrgBySysOrgId(sysOrgId);
        // Stops at the "-1" parent or at a parent id with no row. For example, with D under C
        // under a root R, starting from D returns C, R.
        while (org != null && !"-1".equals(org.getParentOrgId())) {
            org = getSysOrgBySysOrgId(org.getParentOrgId());
            if (org != null) {
                parents.add(org);
            }
        }
        return parents;
    }

    @Override
    public List<SysOrg> getSubSysOrgListBySysOrgId(String sysOrgId) {
        return jdbcTemplate.query(SELECT_ORG + " where parent_org_id = ? order by order_by", ORG_MAPPER, sysOrgId);
    }

    @Override
    public List<SysOrg> getAllSubSysOrgListBySysOrgId(String sysOrgId) {
        List<SysOrg> result = new ArrayList<SysOrg>();
        // Depth-first, with siblings in order_by order and each followed by its whole subtree; the
        // starting organisation is not included.
        for (SysOrg sub : getSubSysOrgListBySysOrgId(sysOrgId)) {
            result.add(sub);
            result.addAll(getAllSubSysOrgListBySysOrgId(sub.getId()));
        }
        return result;
    }
}
