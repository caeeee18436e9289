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
 * them by position. searchUser has two overloads: the form with process ids returns a String, and
 * the List form searches a user list the caller already holds.
 */
public interface BpmActorSelectorService {
    //获得节点信息,返回节点属性
    TaskVoForUserSelect getActivityUserInfo(String processDefId, String processInstId, String taskId, String activiId,String taskDefKey, String busiModelId,String actvitityId);

    //获取岗位树json
    String getPositionTreeDataJson(String processDefId, String processInstId,  String taskId, String activityId, String parentId,boolean groups,String busiModelId);

    //获取角色树json
    String getRoleTreeDataJson(String processDefId, String processInstId,  String taskId, String activityId, String parentId,boolean groups,String busiModelId);

    //获取用户组树json
    String getGroupTreeDataJson(String processDefId, String processInstId,  String taskId, String activityId, String parentId,boolean groups,String busiModelId);

    //获取部门树json
    String getDeptTreeDataJson(HttpServletRequest request , String processDefId, String processInstId,  String taskId, String activityId, String parentId,String busiModelId);

    //根据组id得到用户集合
    List<UserImpl> getUserListByGroupId(String parentId, String processDefId,String nodeType,String busiModelId);

    //根据角色id得到用户集合
    List<UserImpl> getUserListByRoleId(String parentId, String processDefId,String nodeType,String busiModelId);

    //根据岗位id得到用户集合
    List<UserImpl> getUserListByPositionId(String parentId, String processDefId,String nodeType,String busiModelId);

    //获取用户树json
    String searchUser(String keyWord, String processDefId, String taskId, String busiModelId, String searchOrder);

    //从数据库搜索用户
    String searchUserByDb(String keyWord, String processDefId, String taskId, String busiModelId, String searchOrder);

    //按组织搜索用户集合
    List<UserImpl> getSearchUserListByOrg(String keyWord, String processDefId, String busiModelId, String searchOrder);

    //字符串转换成字符串集合
    List<String> fromString(String value);

    //对象转换成json字符串
    String jsonObjectToString(Object object);

    //在用户集合中按关键字搜索
    List<UserImpl> searchUser(String keyWord, List<UserImpl> userList);

    //获得所有关键字能搜索到的字段
    List<Map<String, String>> getSearchCondition(String searchOrder);

    //组织树模型转换成json格式
    List<Map<String, Object>> nodeModelToMap(List<NodeModel> nodeModels, boolean zTreeNodeAsyncEnable, boolean zTreeExpand);

    //根据部门Id得到部门下的名称集合
    List<NodeModel> getOrgTreeNode(String parentId, List<String> searchOrder,String processDefId, String processInstId, String taskId, String flowTaskKey, String userId);

    //根据部门id得到部门和用户名
    List<NodeModel> getRootOrgTreeNode(String parentId, List<String> fieldId, String processDefId, String processInstId, String taskId, String flowTaskKey, String userId);

    //主部门和附属部门转换成NodeModel
    List<NodeModel> getDeptTreeNode(String searchOrder,String parentId);

    //将部门转换成NodeModel
    NodeModel getNodeModel(DeptImpl deptInfo, String searchOrder);

    String getSearchHtml(List<UserImpl> userList);

    List<UserImpl> getHistFlowUsers(String processInstId);

    /**
     * Department ids come as a list, so one call can cover several departments.
     */
    List<UserImpl> searchByDeptIdList(String pDefId,List<String> deptIds, String busiModelId, String keyword, String searchOrder);

    /**
     * Unlike getUserListByRoleId and its siblings, these three take the current task id, the task
     * key and fieldId instead of nodeType and busiModelId. The two families are not
     * interchangeable even though both start with the tree node id and the process definition id.
     */
    List<UserImpl> searchUserListByRoleId(String treeNodeId, String processDefId,String visitCurTaskId, String visitTaskKey, String fieldId);

    List<UserImpl> searchUserListByPositionId(String treeNodeId, String processDefId,String visitCurTaskId, String visitTaskKey, String fieldId);

    List<UserImpl> searchUserListByGroupId(String treeNodeId, String processDefId,String visitCurTaskId, String visitTaskKey, String fieldId);
}
