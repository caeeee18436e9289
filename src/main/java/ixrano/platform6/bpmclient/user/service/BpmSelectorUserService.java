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
 * Lookups for choosing people. Most methods return tree data as a JSON
 * string; the rest return lists or single domain objects.
 */
public interface BpmSelectorUserService
{
    /**
     * 获取选人信息
     * @param processInstanceId
     * @param executionId
     * @param outcome
     * @param type
     * @param targetActivityName
     * @param userId
     * @param taskId
     * @return
     */
    public TaskVoForUserSelect getActivityUserInfo(String processInstanceId, String executionId, String outcome,
            String type, String targetActivityName, String userId, String taskId);

    /**
     * 组织架构
     * @param userId
     * @return
     */
    public String getOrgTreeDataJson(String userId);

    /**
     * 多组织
     * @param idFlg
     * @return
     */
    public String getOrgTreeDataJsonForMultOrg(String idFlg);

    /**
     * 部门
     * @param nodeType
     * @param id
     * @param para
     * @param filterUser
     * @return
     */
    public String getDeptTreeDataJson(String nodeType, String id, String para, String secretLevel,
            String filterUser,String formId);
    
    /**
     * This is the department tree variant without users. It takes no secret level, form or
     * filterUser, as no user nodes are built.
     */
    public String getDeptTreeNoUserJson(String nodeType, String id, String para);

    /**
     * 角色
     * @param appId
     * @return
     */
    public String getAllRoleJson(String appId, String orgIdentity);

    /**
     * 工作组
     * @param appId
     * @param orgIdentity
     * @return
     */
    public String getAllGroupJson(String appId, String orgIdentity);

    /**
     * 岗位
     * @param appId
     * @param orgIdentity
     * @return
     */
    public String getAllPositionJson(String appId, String orgIdentity);

    /**
     * 查询角色下的用户
     * @param nodeType
     * @param id
     * @param para
     * @param secretLevel
     * @param filterUser
     * @return
     */
    public String getRoleTreeDataJson(String nodeType, String id, String para, String secretLevel, String filterUser,String formId);

    /**
     * 查询岗位下的用户
     * @param nodeType
     * @param id
     * @param para
     * @param secretLevel
     * @param filterUser
     * @return
     */
    public String getPositionTreeDataJson(String nodeType, String id, String para, String secretLevel,
            String filterUser,String formId);

    /**
     * 查询工作组下的用户
     * @param nodeType
     * @param id
     * @param para
     * @param secretLevel
     * @param filterUser
     * @return
     */
    public String getGroupTreeDataJson(String nodeType, String id, String para, String secretLevel,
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
     * @param userIdList
     * @param processKey
     * @return
     */
    public List<WorkHandmessageImpl> getWorkHandMessageList(List<String> userIdList,String processKey);

    /**
     * 获取执行人url
     * @param executionId
     * @param targetActivityName
     * @return
     */
    public List<UserImpl> getAutoGetSysUsers(String executionId, String targetActivityName);

    /**
     * Reads the user's SysCustomed entries under the given key and isMulti flag, within the current
     * application.
     */
    public List<SysCustomed> getPersonCommonIdearList(String userId, String key, String isMulti);

    /**
     * Stores the opinion text idears as a common opinion of the user under the given org
     * identity.
     */
    public void savePersonCommonIdear(String userId, String idears, String orgIdentity);

    /**
     * 检索用户
     * @param searchInfo
     * @param searchType
     * @param para
     * @param branchNo
     * @param secretLevel
     * @param filterUser
     * @param formId
     * @param paramDeptIds
     * @return
     */
    public String searchContent(String searchInfo, String searchType, String para, String branchNo, String secretLevel,
            String filterUser, String formId, String paramDeptIds);

    /**
     * 获取角色下的用户
     * @param roleId
     * @param secretLevel
     * @return
     */
    public List<UserImpl> getUserListByRoleId(String roleId, String secretLevel, String filterUser, String formId);  
   
    /**
     * 获取自定义审批人员树
     * @param userId
     * @param roleIds
     * @return
     */
    public List<NodeModel> getInitCustomRole(String userId, String roleIds, String formId, String procInstId, String executionId,
            String fromActivityName, String toActivityName, String deptImpl, String secretLevel, String filterUser, String processKey)
            throws Exception;

    /**
     * 根据角色和部门查询用户
     * @param roleId
     * @param deptId
     * @param secretLevel
     * @param formId
     * @return
     */
    public String getCustomUsersByDeptAndRole(String roleId, String deptId, String para, String secretLevel,
            String filterUser, String formId, String processKey,String toActivityName);

    /**
     * 新增常用联系人
     * @param userId
     * @param pdKey
     * @param activityName
     * @param contactId
     * @return 
     */
    public String addCommonContact(String userId, String pdKey, String activityName, String contactId,String contactDeptId,String orgIdentity);
    
    /**
     * 删除常用联系人
     * @param userId
     * @param pdKey
     * @param activityName
     */
    public void delCommonContact(String userId, String pdKey, String activityName,String contactId);

    /**
     * 获取常用联系人
     * @param userId
     * @param pdKey
     * @param activityName
     * @param deptIds
     * @return
     */
    public List<NodeModel> getCommonContacts(String userId, String pdKey, String activityName, String deptIds,String roleIds);
}
