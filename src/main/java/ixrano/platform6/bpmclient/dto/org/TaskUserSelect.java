/*
 * Holds, as its own note says, the people a user may choose from once a process node has run.
 * These are candidate departments, users, groups, roles, positions and orgs, plus the activity
 * type and attributes.
 */
package ixrano.platform6.bpmclient.dto.org;

import java.util.List;
import java.util.Map;

/**
 * @Description 流程节点运行后，选择人员接口
 */
public interface TaskUserSelect {

    public String getActivityType();

    public void setActivityType(String activityType);

    public List<Dept> getDeptList();

    public void setDeptList(List<Dept> deptList);

    public List<User> getUserList();

    public void setUserList(List<User> userList);

    public List<Group> getGroupList();

    public void setGroupList(List<Group> groupList);

    public List<Role> getRoleList();

    public void setRoleList(List<Role> roleList);

    public List<Position> getPositionList();

    public void setPositionList(List<Position> positionList);

    public List<Org> getOrgList();

    public void setOrgList(List<Org> orgList);

    /**
     * Elements are TaskUserSelect again, so the choices for following steps nest into a tree.
     */
    public List<TaskUserSelect> getNextTask();

    public void setNextTask(List<TaskUserSelect> nextTask);

    public boolean isLastDealUser();

    public void setLastDealUser(boolean isLastDealUser);

    public Map<String, String> getCurrentActivityAttr();

    public void setCurrentActivityAttr(Map<String, String> currentActivityAttr);
}
