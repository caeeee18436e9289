/*
 * Reads departments from sys_dept and their translated names from sys_dept_tl. Lookups share
 * SELECT_DEPT, which takes the language code as its first parameter, so every query built on it
 * passes the session language before its own filter value. Tree walks are built from those
 * lookups: ancestors by repeated single-row reads up the parent chain, and descendants by
 * recursive child queries. Each walk therefore costs one query per department visited.
 */
package ixrano.platform6.api.sysuser.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

// SysDeptAPI over the tables sys_dept and sys_dept_tl.
@Service("sysDeptAPI")
public class SysDeptAPImpl implements SysDeptAPI {

    // a department with its name in the language given as the first parameter
    static final String SELECT_DEPT = "select d.id, t.dept_name, d.parent_dept_id, d.org_id, d.org_identity, d.order_by"
            + " from sys_dept d left join sys_dept_tl t on t.sys_dept_id = d.id and t.sys_language_code = ?";

    /**
     * Package-visible along with SELECT_DEPT so other classes of this package can share them;
     * column names such as parent_dept_id reach the matching setters.
     */
    static final RowMapper<SysDept> DEPT_MAPPER = new BeanPropertyRowMapper<SysDept>(SysDept.class);

    private static final RowMapper<SysDeptTl> DEPT_TL_MAPPER = new BeanPropertyRowMapper<SysDeptTl>(SysDeptTl.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public SysDept getSysDeptBySysDeptId(String sysDeptId) {
        // Passes the session language first to match the placeholder order in SELECT_DEPT; an
        // unknown id gives null.
        List<SysDept> list = jdbcTemplate.query(SELECT_DEPT + " where d.id = ?", DEPT_MAPPER,
                SessionHelper.getCurrentLanguageCode(), sysDeptId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getSysDeptNameBySysDeptId(String sysDeptId, String languageCode) {
        // A null languageCode falls back to SessionHelper.DEFAULT_LANGUAGE_CODE rather than to the
        // session language used elsewhere in this class.
        List<String> names = jdbcTemplate.queryForList(
                "select dept_name from sys_dept_tl where sys_dept_id = ? and sys_language_code = ?", String.class,
                sysDeptId, languageCode == null ? SessionHelper.DEFAULT_LANGUAGE_CODE : languageCode);
        return names.isEmpty() ? null : names.get(0);
    }

    @Override
    public void getAllParentSysDeptListBySysDeptId(String sysDeptId, List<SysDept> sysDepts) {
        // Appends to the caller's list without clearing it, so the list must be mutable and
        // existing entries stay ahead of the ancestors.
        SysDept dept = getSysDeptBySysDeptId(sysDeptId);
        // Each round reads the parent of the current department and stops at the "-1" marker or at
        // a parent id with no row. For example, with C under B under a top-level A, starting from
        // C adds B and then A.
        while (dept != null && !"-1".equals(dept.getParentDeptId())) {
            dept = getSysDeptBySysDeptId(dept.getParentDeptId());
            if (dept != null) {
                sysDepts.add(dept);
            }
        }
    }

    @Override
    public List<SysDept> getSubSysDeptListBySysDeptId(String sysDeptId) {
        return jdbcTemplate.query(SELECT_DEPT + " where d.parent_dept_id = ? order by d.order_by", DEPT_MAPPER,
                SessionHelper.getCurrentLanguageCode(), sysDeptId);
    }

    @Override
    public List<SysDept> getAllSubSysDeptListBySysDeptId(String sysDeptId) {
        List<SysDept> result = new ArrayList<SysDept>();
        // Depth-first: each child is followed directly by its whole subtree, and siblings keep
        // their order_by order. For example, A with children B (holding B1) and C gives B, B1, C.
        for (SysDept sub : getSubSysDeptListBySysDeptId(sysDeptId)) {
            result.add(sub);
            result.addAll(getAllSubSysDeptListBySysDeptId(sub.getId()));
        }
        return result;
    }

    @Override
    public List<String> getAllSubSysDeptIdListBySysDeptId(String sysDeptId) {
        // Ids come out in the same depth-first order as getAllSubSysDeptListBySysDeptId.
        List<String> ids = new ArrayList<String>();
        for (SysDept dept : getAllSubSysDeptListBySysDeptId(sysDeptId)) {
            ids.add(dept.getId());
        }
        return ids;
    }

    @Override
    public List<SysDept> getSysDeptsByOrgId(String orgId) {
        return jdbcTemplate.query(SELECT_DEPT + " where d.org_id = ? order by d.order_by", DEPT_MAPPER,
                SessionHelper.getCurrentLanguageCode(), orgId);
    }

    @Override
    public List<SysDept> getSubSysDeptsByOrgId(String orgId) {
        // Returns the same list as getSysDeptsByOrgId, since that query already matches every
        // department with the org_id, whatever its depth.
        return getSysDeptsByOrgId(orgId);
    }

    @Override
    public List<SysDeptTl> getAllSysDeptTlList() {
        // Loads every name row in every language, in no set order.
        return jdbcTemplate.query("select sys_dept_id, sys_language_code, dept_name from sys_dept_tl", DEPT_TL_MAPPER);
    }

    @Override
    public Map<String, SysDeptTl> getSysDeptTlByDeptList(List<SysDept> sysDepts) {
        Map<String, SysDeptTl> map = new HashMap<String, SysDeptTl>();
        // A null list gives an empty map instead of failing.
        if (sysDepts == null) {
            return map;
        }
        for (SysDept dept : sysDepts) {
            // One query per department, always in the session language. Departments without a name
            // row in that language are left out of the map, and a department listed twice ends up
            // as one entry.
            List<SysDeptTl> list = jdbcTemplate.query(
                    "select sys_dept_id, sys_language_code, dept_name from sys_dept_tl where sys_dept_id = ? and sys_language_code = ?",
                    DEPT_TL_MAPPER, dept.getId(), SessionHelper.getCurrentLanguageCode());
            if (!list.isEmpty()) {
                map.put(dept.getId(), list.get(0));
            }
        }
        return map;
    }
}
