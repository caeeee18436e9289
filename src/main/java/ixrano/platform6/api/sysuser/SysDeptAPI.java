package ixrano.platform6.api.sysuser;

import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysDeptTl;

import java.util.List;
import java.util.Map;

// Reads the platform's departments; names come in the current session language.
public interface SysDeptAPI {

    // null when there is no such department
    SysDept getSysDeptBySysDeptId(String sysDeptId);

    String getSysDeptNameBySysDeptId(String sysDeptId, String languageCode);

    // adds the ancestors of the department (not the department itself) to sysDepts, nearest first
    void getAllParentSysDeptListBySysDeptId(String sysDeptId, List<SysDept> sysDepts);

    // the direct sub-departments
    List<SysDept> getSubSysDeptListBySysDeptId(String sysDeptId);

    // all sub-departments at any depth, not the department itself
    List<SysDept> getAllSubSysDeptListBySysDeptId(String sysDeptId);

    List<String> getAllSubSysDeptIdListBySysDeptId(String sysDeptId);

    // all departments of the organisation
    List<SysDept> getSysDeptsByOrgId(String orgId);

    // all departments of the organisation, at any depth
    List<SysDept> getSubSysDeptsByOrgId(String orgId);

    List<SysDeptTl> getAllSysDeptTlList();

    // the names of the given departments in the current language, keyed by department id
    Map<String, SysDeptTl> getSysDeptTlByDeptList(List<SysDept> sysDepts);
}
