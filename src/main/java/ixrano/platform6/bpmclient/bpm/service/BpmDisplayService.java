package ixrano.platform6.bpmclient.bpm.service;

import ixrano.platform6.api.bpmbusiness.vo.BpmContent;
import ixrano.platform6.api.bpmbusiness.vo.BpmFormImpl;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.BpmCatalogVo;
import ixrano.platform6.bpmclient.dto.sys.HistoryActivityVo;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TaskVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;

import java.util.List;
import java.util.Map;

/**
 * BPM展示服务
 * 
 */
public interface BpmDisplayService {

	/**
	 * 用于流程监控等地方的完成代办移除代办的操作
	 * @param userId 用户id
	 * @param todoId 待办id
	 * @return String
	 */
	public String finishTodo(String userId, String todoId);

	/**
	 * 用于完成代办移除代办的返回空串的操作
	 * @param userId 用户id
	 * @param todoId 待办id
	 * @return String
	 */
	public String finishTodoNew(String userId, String todoId);

	/**
	 * 获得待办列表
	 * @param page 起始页
	 * @param size 分页大小
	 * @param params 查询参数
	 * @return Map
	 * @throws Exception Exception
	 */
	public Map<String, Object> getTodos(int page, int size, Map<String, String> params) throws Exception;

	/**
	 * 获取草稿箱数据
	 * @param page 起始页
	 * @param size 分页大小
	 * @param params 查询参数
	 * @return Map
	 * @throws Exception Exception
	 */
	public Map<String, Object> getTodosUnionDraft(int page, int size, Map<String, String> params) throws Exception;
	/**
	 * 获得已办列表
	 * @param page 起始页
	 * @param size 分页大小
	 * @param params 查询参数
	 * @return Map
	 * @throws Exception Exception
	 */
	public Map<String, Object> getFinishTodos(int page, int size, Map<String, String> params) throws Exception;

	/**
	 * 获得流程待办事项或资讯访问路径及其参数, 如果taskId为空则为流程资讯
	 * @param processInstId 流程id
	 * @param taskId 任务id
	 * @return BpmContent
	 * @throws Exception Exception
	 */
	public BpmContent getBpmContent(String processInstId, String taskId) throws Exception;

	/**
	 *
	 * 1. 当它的下一个路径的节点是接受节点(SPLIT节点)的时候为true
	 * 2. 不是的时候为false
	 * @param processDefId 流程定义id
	 * @param activityId 节点id
	 * @param processInstId 流程id
	 * @return boolean
	 */
	public boolean isNextSplitActivity(String processDefId, String activityId, String processInstId);

	/**
	 *
	 * 获得可操作页面按钮权限
	 * @param processInstId 流程id
	 * @param taskId 任务id
	 * @param userPrincipalName 用户标识(目前为AD账号)
	 * @param formId 表单业务数据id
	 * @return List
	 * @throws Exception Exception
	 */
	public List<ButtonVo> getOperateRights(String processInstId, String taskId, String userPrincipalName, String formId)
			throws Exception;

	/**
	 * 解释所有的流程注解信息(图与历史综合)
	 * @param processInstId 流程id
	 * @return List
	 * @throws Exception Exception
	 */
	public List<TrackVo> getCharacterTracks(String processInstId) throws Exception;

	/**
	 * 分页解释所有的流程注解信息
	 * @param processInstId 流程id
	 * @param pageIndex 起始页
	 * @param pageSize 分页大小
	 * @return Map
	 * @throws Exception Exception
	 */
	public Map<String, Object> getCharacterTracks(String processInstId, int pageIndex, int pageSize) throws Exception;

	/**
	 * 分页查询流程跟踪历史
	 * @param processInstId 流程id
	 * @param pageIndex 起始页位置
	 * @param pageSize 分页大小
	 * @return Map
	 * @throws Exception Exception
	 */
	public Map<String, Object> getHistoryActivityTrack(String processInstId, int pageIndex, int pageSize)
			throws Exception;

	/**
	 * 查询所有的流程跟踪历史
	 * @param processInstId 流程id
	 * @return List
	 * @throws Exception Exception
	 */
	public List<HistoryActivityVo> getHistoryActivityTrack(String processInstId) throws Exception;

	/**
	 * 获取流程实例的图片byte流
	 * @param processInstId 流程id
	 * @return 流程实例的图片byte流
	 * @throws Exception Exception
	 */
	public byte[] getFigureTrack(String processInstId) throws Exception;

	/**
	 * 获取流程xpdl文件内容
	 * @param processDefId 流程定义id
	 * @return byte[]
	 * @throws Exception Exception
	 */
	public byte[] getProcessXml(String processDefId) throws Exception;

	/**
	 * 获取流程跟踪的节点坐标data
	 * @param processInstId 流程id
	 * @return Map
	 */
	public Map<String, List<String>> getGraphTrackCoordinate(String processInstId);

	/**
	 * 获取流程跟踪的节点坐标(同上)
	 * @param processInstId
	 * @return Map
	 */
	public Map<String, Map<String, Object>> getCoordinate(String processInstId);
	/**
	 *
	 * 1. 查询indf相关主实例(id以processInstId为父id)
	 * 2. 查询相关主实例二级实例的当前活动人员 外层key为indfId,里层key为actId
	 * @param processInstId
	 * @return Map<String, Map<String, List<UserImpl>>>
	 */
	public Map<String, Map<String, List<UserImpl>>> getForeachExecution(String processInstId);

	/**
	 * 为后台文件生成历史意见内容,公文流程使用
	 * 历史意见用之前缀标题 执行人部分
	 * @param tracks 流程跟踪信息
	 * @param processInstanceId 流程实例id
	 */
	public void trackIdeaUpdate(List<TrackVo> tracks, String processInstanceId);

	
	/**
	 * 根据formCode查询该表单关联的流程信息
	 * @param formId
	 * @param packageId
	 * @return List<ProcessDefInfoVo>
	 */
	public List<ProcessDefInfoVo> findProcessDefinitionByFormCode(String formId, String packageId,Map<String, Object> param,boolean isSimple,String principalName);
	
	/**
	 * 根据formCode查询该表单关联的流程信息
	 * @param formId
	 * @param packageId
	 * @return List<ProcessDefInfoVo>
	 */
	public List<ProcessDefInfoVo> findProcessDefinitionByFormCodeWithForbid(String formId, String packageId,Map<String, Object> param,boolean isSimple,String principalName);

	/**
	 * 根据流程定义id获取流程的url
	 * @param processDefId
	 */
	public String getProcessUrl(String processDefId,String formId);

	/**
	 * 根据父目录id获取流程日目录信息
	 * @param parentId
	 * @return List<BpmCatalogVo>
	 */
	public List<BpmCatalogVo> getBpmCatalogByParentId(String parentId);

	/**
	 * 根据流程日目录 id获取该目录下流程定义信息
	 * @param catalogId	日目录id
	 * @return List<ProcessDefInfoVo>
	 */
	public List<ProcessDefInfoVo> getProcessByCatalogId(String catalogId);
	// 获取流程启动获表单模板
	public BpmFormImpl getProcessStarForm(String processDefId);

	/**
	 * 获取业务单据历史数据项
	 * @param dataId 业务id
	 * @param processDefId 流程定义id
	 * @param formId 表单id
	 * @return List<HistoryTaskVo>
	 */
	public List<HistoryTaskVo> getProcessDetailParameter(String dataId,String processDefId,String formId);
	
	/**
	 * 获取业务单据历史数据项
	 * @param page 分页参数
	 * @param rows 当前页面行数
	 * @param params 请求参数
	 * @return Map<String,Object>
	 * @throws Exception
	 */
	public Map<String,Object> getProcessEntryListByPage(int page, int rows,Map<String, String> params) throws Exception;
	
	/**
	 * 获取代办/已办业务数据
	 * @param page		分页参数
	 * @param rows		当前页面行数
	 * @param params	请求参数
	 * @return Map<String,Object>
	 * @throws Exception
	 */
	public Map<String,Object> getTodoInstanceListByPage(int page, int rows,Map<String, String> params) throws Exception;

	/**
	 * 获取流程实例个人历史绩效
	 * @param processDefId
	 * @return List<Map<String,String>>
	 */
	public List<Map<String,String>> getProcessPersonalPerformance(String processDefId);
	/**
	 * 获取已收藏的任务
	 * @param pageIndex .页索引
	 * @param pageSize.页大小
	 * @param queryField
	 * @return
	 * @throws Exception 抛出异常
	 */
	public Map<String, Object> getFocusedTask(int pageIndex, int pageSize, Map<String, String> queryField)
			throws Exception;

	TaskVo getTaskByTaskId(String taskId);

	TaskVo getTaskById(String taskId, String userId);

	public String hasTask(String userId, String taskType) throws Exception;
		
	/**
	 * 获得用户在流程上的数据项，如果是多条历史数据，只第一条
	 * @param userId 用户id
	 * @param taskType 任务类型
	 * @return List<HistoryTaskVo>
	 * @throws Exception Exception
	 */
	public List<HistoryTaskVo> getTaskByUserId(String userId, String taskType) throws Exception;

	/**
	 * 获得流程上用户数据项
	 * @param userId 用户id
	 * @return List<HistoryTaskVo>
	 * @throws Exception Exception
	 */
	public List<HistoryTaskVo> getAllTaskByUserId(String userId) throws Exception;

	/**
	 * 获得流程备注
	 * @param processInstId 流程id
	 * @param userId 用户id
	 * @return String
	 */
	public String getActivityRemark(String processInstId, String userId);
	
	/**
	 * 判断当前用户的部门密级群组中是否包含数据项的密级
	 * @param userId 用户id
	 * @param processDefId 流程定义id
	 * @return boolean
	 */
	public boolean isUserSecretLevel(String userId, String processDefId);
	
	/**
	 * 判断当前用户的部门密级群组中是否包含数据项的密级
	 * @param userId 用户id
	 * @param processDefId 流程定义id
	 * @param idea 秘密
	 * @return boolean
	 */
	public boolean isUserSecretLevel(String userId, String processDefId,String idea);
	
	/**
	 * 获取所有有权限人数
	 * @param entryId 流程实例id
	 * @return List<UserImpl>
	 */
	public List<UserImpl> getOwnersByFormId(String entryId);

	/**
	 * 判断当前步是否是用户自定义环节
	 * @param stepId
	 * @return Boolean
	 * @throws Exception 
	 */
	public Boolean getStepUserDefined(String stepId) throws Exception;

}
