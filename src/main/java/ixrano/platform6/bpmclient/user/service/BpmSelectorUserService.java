package ixrano.platform6.bpmclient.user.service;

import ixrano.platform6.api.syscustomed.dto.SysCustomed;
import ixrano.platform6.bpmclient.dto.org.Dept;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.org.impl.WorkHandmessageImpl;
import ixrano.platform6.bpmclient.user.domain.NodeModel;

import java.util.List;

/**
 * Lookups for choosing people. Most methods are scoped by orgId and return tree data as a JSON
 * string; the rest return lists or single domain objects.
 */
public interface BpmSelectorUserService
{
    /**
     * 获取选人信息
     * @param entryId
     * @param stepId
     * @param userId
     * @param deptId
     * @param orgId
     * @param roleId
     * @param groupId
     * @return
     */
    public TaskVoForUserSelect getActivityUserInfo(String entryId, String stepId, String userId,
            String deptId, String orgId, String roleId, String groupId);

    /**
     * 组织架构
     * @param orgId
     * @return
     */
    public String getOrgTreeDataJson(String orgId);

    /**
     * 多组织
     * @param orgIds
     * @return
     */
    public String getOrgTreeDataJsonForMultOrg(String orgIds);

    /**
     * 部门
     * @param orgId
     * @param secretValue
     * @param userId
     * @param filterUser
     * @return
     */
    public String getDeptTreeDataJson(String orgId, String secretValue, String userId, String secretLevel,
            String filterUser,String formId);
    
    /**
     * This is the department tree variant without userId or filterUser. It keeps the secret level
     * and form filters, so callers cannot exclude a particular user through it.
     */
    public String getDeptTreeNoUserJson(String orgId, String secretLevel, String formId);

    /**
     * 角色
     * @param orgId
     * @return
     */
    public String getAllRoleJson(String orgId, String secretLevel);

    /**
     * 工作组
     * @param orgId
     * @param secretValue
     * @return
     */
    public String getAllGroupJson(String orgId, String secretValue);

    /**
     * 岗位
     * @param orgId
     * @param secretValue
     * @return
     */
    public String getAllPositionJson(String orgId, String secretValue);

    /**
     * 查询角色下的用户
     * @param orgId
     * @param roleId
     * @param userId
     * @param secretValue
     * @param filterUser
     * @return
     */
    public String getRoleTreeDataJson(String orgId, String roleId, String userId, String secretValue, String filterUser,String formId);

    /**
     * 查询岗位下的用户
     * @param orgId
     * @param positionId
     * @param userId
     * @param secretValue
     * @param filterUser
     * @return
     */
    public String getPositionTreeDataJson(String orgId, String positionId, String userId, String secretValue,
            String filterUser,String formId);

    /**
     * 查询工作组下的用户
     * @param orgId
     * @param groupId
     * @param userId
     * @param secretValue
     * @param filterUser
     * @return
     */
    public String getGroupTreeDataJson(String orgId, String groupId, String userId, String secretValue,
            String filterUser,String formId);

    /**
     * 根据用户Id获取用户信息
     * @param userId
     * @return
     */
    public User getUserById(String userId);

    /**
     * 根据部门Id查找部门信息
     * @param deptId
     * @return
     */
    public Dept getDeptById(String deptId);

    /**
     * 根据用户Id获取当前所属部门
     * @param userId
     * @return
     */
    public Dept getDeptByUserId(String userId);

    /**
     * 获取工作交接人
     * @param accountIds
     * @param deptId
     * @return
     */
    public List<WorkHandmessageImpl> getWorkHandMessageList(List<String> accountIds,String deptId);

    /**
     * 获取执行人url
     * @param deptId
     * @param userId
     * @return
     */
    public List<UserImpl> getAutoGetSysUsers(String deptId, String userId);

    /**
     * Reads the SysCustomed entries keyed by user, organisation and module. All three keys must
     * match those used when saving, or nothing is found.
     */
    public List<SysCustomed> getPersonCommonIdearList(String userId, String orgId, String moduleId);

    /**
     * Takes only the three keys and no content, so whatever is stored must come from outside these
     * arguments.
     */
    public void savePersonCommonIdear(String userId, String orgId, String moduleId);

    /**
     * 检索用户
     * @param content
     * @param orgId
     * @param deptId
     * @param secretLevel
     * @param filterUser
     * @param formId
     * @param userId
     * @param source
     * @return
     */
    public String searchContent(String content, String orgId, String deptId, String secretLevel,String filterUser,
            String formId, String userId, String source);

    /**
     * 获取角色下的用户
     * @param orgId
     * @param roleId
     * @return
     */
    public List<UserImpl> getUserListByRoleId(String orgId, String roleId, String secretLevel, String formId);  
   
    /**
     * 获取自定义审批人员树
     * @param orgId
     * @param deptId
     * @return
     */
    public List<NodeModel> getInitCustomRole(String entryId, String stepId, String userId, String orgId, String deptId,
            String roleId, String groupId, String positionId, String secretLevel, String formId, String filterUser)
            throws Exception;

    /**
     * 根据角色和部门查询用户
     * @param source
     * @param deptId
     * @param secretLevel
     * @param formId
     * @return
     */
    public String getCustomUsersByDeptAndRole(String source, String deptId, String roleId, String userId,
            String secretLevel, String filterUser, String formId,String entryId);

    /**
     * 新增常用联系人
     * @param source
     * @param userId
     * @param orgId
     * @param deptId
     * @return 
     */
    public String addCommonContact(String source, String userId, String orgId, String deptId,String procDefId,String parNodeId);
    
    /**
     * 删除常用联系人
     * @param source
     * @param userId
     * @param orgId
     */
    public void delCommonContact(String source, String userId, String orgId,String parNodeId);

    /**
     * 获取常用联系人
     * @param source
     * @param userId
     * @param orgId
     * @param deptId
     * @return
     */
    public List<NodeModel> getCommonContacts(String source, String userId, String orgId, String deptId,String parNodeId);
}
