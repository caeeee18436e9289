/*
 * Declares the lookups a workflow client uses to resolve its organization model: orgs,
 * departments, users, roles, groups and positions, found by id, by membership or from process
 * context. Each method takes string ids or a parameter map and returns one model object, a list of
 * them, or a plain string. Callers can go from a user up to its department and org, and back down
 * to member lists.
 */
package ixrano.platform6.bpmclient.dto.org;

import java.util.HashMap;
import java.util.List;

/**
 * @Description OrganAdapter
 */
public interface OrganAdapter {

    /**
     * The language code is a separate getter and setter pair, and no lookup method takes it as a
     * parameter.
     */
    public String getLanguageCode();

    public void setLanguageCode(String languageCode);


    public Org getOrgByUserId(String userId);

    public List<User> getAllUser();

    public Org getOrgById(String orgId);

    public User getUserById(String userId);

    public Dept getDeptById(String deptId);

    public List<Dept> getDeptTreeById(String parentId);

    public List<Dept> getOrgDeptList(String orgId);

    public Dept getDeptByUserId(String userId);

    public List<Dept> getAllParentSysDeptListBySysDeptId(String deptId);

    public Dept getParentDept(String deptId);

    public List<Dept> getAllSubSysDeptListBySysDeptId(String deptId);

    public List<Dept> getSubSysDeptListBySysDeptId(String deptId);

    public List<Dept> getAllDept();

    public List<User> getUserListByDeptId(String deptId);

    public List<User> getUserListByDeptIdAndPositionId(String deptId, String positionId);

    public Role getRoleById(String roleId);

    public List<User> getUserListByRoleId(String sysRoleId);

    public Group getGroupById(String groupId);

    public List<Group> getUserGroupListByUserId(String userId);

    public List<User> getUserListByGroupId(String groupId);

    public Position getPositionById(String positionId);

    public List<User> getUserListByPositionId(String positionId);

    /**
     * Process-context lookups key on a process key string rather than on organization ids.
     */
    public List<User> getStarter(String processKey);

    public List<Dept> getDraftDept(String processKey, String userId);

    public List<Dept> getCurrentDept(String currentUserId, String processKey);

    /**
     * Parameters arrive in a HashMap with a wildcard value type, so callers and implementations
     * must agree on the keys.
     */
    public List<User> getUserListByCurrentActivity(HashMap<String, ?> paramMap);

    public List<User> getUserListBySomeActivity(String assignee, HashMap<String, ?> paramMap);

    public String getWorkHandUserId(String processInstanceId);

    public List<Position> getAllPositionList();

    public String getPositionNameByPositionId(String positionId);

    public String getPositionCodeByPositionId(String positionId);

    public List<Position> getPositionsByUserId(String userId);

    public List<Role> getAllRoleList();

    public List<Group> getAllGroupList();

    public Position getPositionByUserIdAndDeptId(String userId, String deptId);
}
