/*
 * Carries the data for choosing assignees of a task's next step. It holds the following tasks as a
 * list of the same type, a string attribute map for the node, and per-tab data for departments,
 * groups, roles and positions, each with a member list, a tree URL and tree node maps. The batch
 * submit executor reads getNextTask, getCurrentActivityAttr and getUserList from it to build
 * auto-assigned memberships. Instances sort by their numeric order string through compareTo. A
 * missing or empty order sorts after every numbered entry, and an unparsable order compares equal
 * to anything.
 */
package ixrano.platform6.bpmclient.dto.org.impl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * @ClassName TaskVoForUserSelect
 */
public class TaskVoForUserSelect implements Serializable,Comparable<TaskVoForUserSelect>{

    private static final long serialVersionUID = -1312579831274292856L;

    /**
     * Nested instances of this same type, one per following node; may be null, which the batch
     * executor checks before looping.
     */
    private List<TaskVoForUserSelect> nextTask;
    private String activityType;             // 节点任务类型
    /**
     * Bean accessors expose this flag as the property lastDealUser, through isLastDealUser and
     * setLastDealUser.
     */
    private boolean isLastDealUser;         // 当前节点是否是最后办理的人员
    private List<DeptImpl> deptList;          //部门树导航数据

    /*组织机构部门页签*/
    /*每个list用于优化，为了列表导航时的翻页，*/
    private List<UserImpl> orgDeptUserList;                   //组织机构部门下属人员

    private String orgDeptTreeUrl;     //部门树导航数据获取url
    private List<Map<String, Object>> orgDeptTreeZNode;   //部门树数据

    /**
     * Read by batch submission as the assignees of auto-selecting nodes; it must be non-null
     * there.
     */
    private List<UserImpl> userList;         //人员数据单选（非导航类型）

    /*群组树信息页签*/
    private List<GroupImpl> groupList;      //群组数据
    private List<UserImpl> groupUserList;                     //群组下属人员

    private String groupTreeUrl;       //群组树导航数据获取url
    private List<Map<String, Object>> groupTreeZNode;     //群组树数据

    /*角色信息页签*/
    private List<RoleImpl> roleList;        //角色数据
    private List<UserImpl> roleUserList;                      //角色下属人员

    private String roleTreeUrl;          //角色树导航数据获取url
    private List<Map<String, Object>> roleTreeZNode;      //角色树数据

    /*岗位信息页签*/
    private List<PositionImpl> positionList;    //岗位数据
    private List<UserImpl> positionUserList;

    private String positionTreeUrl;  //岗位树导航数据获取url
    private List<Map<String, Object>> positionTreeZNode;      //岗位树数据

    private List<OrgImpl> orgList;          //组织树导航数据

    private List<ModelImpl> modelList;       //模型数据

    /**
     * Batch submission reads the keys "activityName", "isAutoGetUser" (compared with "yes") and
     * "userSelectType" (compared with "auto").
     */
    private Map<String,String> currentActivityAttr;	//节点属性

    private String isUflow;      //是否自由流

    /**
     * Kept as text and parsed as an integer only inside compareTo.
     */
    private String order;//排序属性


    private String secretLevel;

    private String formId;  //业务表单Id

    private String processKey;//流程Key

    public List<TaskVoForUserSelect> getNextTask() {
        return nextTask;
    }

    public void setNextTask(List<TaskVoForUserSelect> nextTask) {
        this.nextTask = nextTask;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public boolean isLastDealUser() {
        return isLastDealUser;
    }

    public void setLastDealUser(boolean lastDealUser) {
        isLastDealUser = lastDealUser;
    }

    public List<DeptImpl> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<DeptImpl> deptList) {
        this.deptList = deptList;
    }

    public List<UserImpl> getUserList() {
        return userList;
    }

    public void setUserList(List<UserImpl> userList) {
        this.userList = userList;
    }

    public List<GroupImpl> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupImpl> groupList) {
        this.groupList = groupList;
    }

    public List<RoleImpl> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<RoleImpl> roleList) {
        this.roleList = roleList;
    }

    public List<PositionImpl> getPositionList() {
        return positionList;
    }

    public void setPositionList(List<PositionImpl> positionList) {
        this.positionList = positionList;
    }

    public List<OrgImpl> getOrgList() {
        return orgList;
    }

    public void setOrgList(List<OrgImpl> orgList) {
        this.orgList = orgList;
    }

    public Map<String, String> getCurrentActivityAttr() {
        return currentActivityAttr;
    }

    public void setCurrentActivityAttr(Map<String, String> currentActivityAttr) {
        this.currentActivityAttr = currentActivityAttr;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public void setIsUflow(String isUflow) {
        this.isUflow = isUflow;
    }

    public String getIsUflow() {
        return isUflow;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Compares the two parsed order values; an argument of null is treated like an empty order
     * instead of throwing.
     */
    @Override
    public int compareTo(TaskVoForUserSelect o) {
        // Integer.MAX_VALUE is the rank for a missing order, so such entries fall after all
        // numbered ones; "2147483647" ties with an empty order.
        Integer thisValue = Integer.MAX_VALUE;
        Integer oValue = Integer.MAX_VALUE;
        // Parsing both values happens inside one try, so a bad value on either side ends the
        // comparison early.
        try{

            if(this.order!=null&&!this.order.equals(""))
            {
                thisValue = Integer.valueOf(this.order);
            }

            if(o!=null&&o.getOrder()!=null&&!o.getOrder().equals(""))
            {
                oValue = Integer.valueOf(o.getOrder());
            }
        }catch(Exception e)
        {
            // Example: "abc" against "5" returns 0, so an unparsable order counts as equal to
            // every other entry.
            return 0;
        }


        // Example: "2" against "7" gives a negative number, "-3" against an empty order too, and
        // two empty orders give 0.
        return thisValue.compareTo(oValue);
    }

    public List<ModelImpl> getModelList() {
        return modelList;
    }

    public void setModelList(List<ModelImpl> modelList) {
        this.modelList = modelList;
    }

    /**
     * Returns the fixed serialVersionUID constant; it does not depend on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public List<UserImpl> getOrgDeptUserList() {
        return orgDeptUserList;
    }

    public void setOrgDeptUserList(List<UserImpl> orgDeptUserList) {
        this.orgDeptUserList = orgDeptUserList;
    }

    public List<UserImpl> getGroupUserList() {
        return groupUserList;
    }

    public void setGroupUserList(List<UserImpl> groupUserList) {
        this.groupUserList = groupUserList;
    }

    public List<UserImpl> getRoleUserList() {
        return roleUserList;
    }

    public void setRoleUserList(List<UserImpl> roleUserList) {
        this.roleUserList = roleUserList;
    }

    public List<UserImpl> getPositionUserList() {
        return positionUserList;
    }

    public void setPositionUserList(List<UserImpl> positionUserList) {
        this.positionUserList = positionUserList;
    }

    public String getOrgDeptTreeUrl() {
        return orgDeptTreeUrl;
    }

    public void setOrgDeptTreeUrl(String orgDeptTreeUrl) {
        this.orgDeptTreeUrl = orgDeptTreeUrl;
    }

    public List<Map<String, Object>> getOrgDeptTreeZNode() {
        return orgDeptTreeZNode;
    }

    public void setOrgDeptTreeZNode(List<Map<String, Object>> orgDeptTreeZNode) {
        this.orgDeptTreeZNode = orgDeptTreeZNode;
    }

    public String getGroupTreeUrl() {
        return groupTreeUrl;
    }

    public void setGroupTreeUrl(String groupTreeUrl) {
        this.groupTreeUrl = groupTreeUrl;
    }

    public List<Map<String, Object>> getGroupTreeZNode() {
        return groupTreeZNode;
    }

    public void setGroupTreeZNode(List<Map<String, Object>> groupTreeZNode) {
        this.groupTreeZNode = groupTreeZNode;
    }

    public String getRoleTreeUrl() {
        return roleTreeUrl;
    }

    public void setRoleTreeUrl(String roleTreeUrl) {
        this.roleTreeUrl = roleTreeUrl;
    }

    public List<Map<String, Object>> getRoleTreeZNode() {
        return roleTreeZNode;
    }

    public void setRoleTreeZNode(List<Map<String, Object>> roleTreeZNode) {
        this.roleTreeZNode = roleTreeZNode;
    }

    public String getPositionTreeUrl() {
        return positionTreeUrl;
    }

    public void setPositionTreeUrl(String positionTreeUrl) {
        this.positionTreeUrl = positionTreeUrl;
    }

    public List<Map<String, Object>> getPositionTreeZNode() {
        return positionTreeZNode;
    }

    public void setPositionTreeZNode(List<Map<String, Object>> positionTreeZNode) {
        this.positionTreeZNode = positionTreeZNode;
    }
}
