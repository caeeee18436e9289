package ixrano.platform6.bpmreform.actor;

import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.user.domain.NodeModel;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Selects actors for a process node and returns the tree data as JSON strings. Most methods take
 * several plain String parameters in similar orders, so swapped arguments still compile; check
 * them by position. searchUser has two overloads: the form with a search type returns a String, and
 * the List form searches a user list the caller already holds.
 */
public interface BpmActorSelectorService {
    //获得节点信息,返回节点属性
    TaskVoForUserSelect getActivityUserInfo(String processInstanceId, String executionId, String outcome, String type,String targetActivityName, String userId,String taskId);

    //获取岗位树json
    String getPositionTreeDataJson(String nodeType, String id,  String para, String secretLevel, String filterUser,boolean checked,String formId);

    //获取角色树json
    String getRoleTreeDataJson(String nodeType, String id,  String para, String secretLevel, String filterUser,boolean checked,String formId);

    //获取用户组树json
    String getGroupTreeDataJson(String nodeType, String id,  String para, String secretLevel, String filterUser,boolean checked,String formId);

    //获取部门树json
    String getDeptTreeDataJson(HttpServletRequest request , String nodeType, String id,  String para, String secretLevel, String filterUser,String formId);

    //根据组id得到用户集合
    List<UserImpl> getUserListByGroupId(String groupId, String secretLevel,String filterUser,String formId);

    //根据角色id得到用户集合
    List<UserImpl> getUserListByRoleId(String roleId, String secretLevel,String filterUser,String formId);

    //根据岗位id得到用户集合
    List<UserImpl> getUserListByPositionId(String positionId, String secretLevel,String filterUser,String formId);

    //获取用户树json
    String searchUser(String searchType, String searchContent, String secretLevel, String searchCondition, String formId);

    //从数据库搜索用户
    String searchUserByDb(String searchType, String searchContent, String secretLevel, String searchCondition, String formId);

    //按组织搜索用户集合
    List<UserImpl> getSearchUserListByOrg(String searchContent, String secretLevel, String orgId, String formId);

    //字符串转换成字符串集合
    List<String> fromString(String value);

    //对象转换成json字符串
    String jsonObjectToString(Object object);

    //在用户集合中按关键字搜索
    List<UserImpl> searchUser(String keyWord, List<UserImpl> userList);

    //获得所有关键字能搜索到的字段
    List<Map<String, String>> getSearchCondition(String searchCondition);

    //组织树模型转换成json格式
    List<Map<String, Object>> nodeModelToMap(List<NodeModel> nodeModels, boolean isSetChildren, boolean autoCheck);

    //根据部门Id得到部门下的名称集合
    List<NodeModel> getOrgTreeNode(String para, List<String> deptIds,String orgTreeDefaultOpen, String deptTreeHideOrg, String secretLevel, String filterUser, String formId);

    //根据部门id得到部门和用户名
    List<NodeModel> getRootOrgTreeNode(String para, List<String> orgIds, String orgTreeOpenToDept, String orgTreeDefaultOpen, String secretLevel, String filterUser, String formId);

    //主部门和附属部门转换成NodeModel
    List<NodeModel> getDeptTreeNode(String orgId,String para);

    //将部门转换成NodeModel
    NodeModel getNodeModel(DeptImpl deptInfo, String para);

    String getSearchHtml(List<UserImpl> userList);

    List<UserImpl> getHistFlowUsers(String processInstId);

    /**
     * Department ids come as a list, so one call can cover several departments.
     */
    List<UserImpl> searchByDeptIdList(String searchContent,List<String> deptIds, String secretLevel, String filterUser, String formId);

    /**
     * Unlike getUserListByRoleId and its siblings, these three take the search text first and the
     * role, position or group id second. The two families are not interchangeable even though
     * both take secretLevel, filterUser and formId.
     */
    List<UserImpl> searchUserListByRoleId(String searchContent, String roleId,String secretLevel, String filterUser, String formId);

    List<UserImpl> searchUserListByPositionId(String searchContent, String positionId,String secretLevel, String filterUser, String formId);

    List<UserImpl> searchUserListByGroupId(String searchContent, String groupId,String secretLevel, String filterUser, String formId);
}
