package ixrano.platform6.bpmclient.bpm.service;

import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.sys.BpmSelectPerson;
import ixrano.platform6.bpmclient.dto.sys.TransitionVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * BPM流程操作服务
 * 
 */
public interface BpmOperateService {

	/**
	 * 启动流程
	 * @param processDefId 流程定义编号
	 * @param formId 表单数据项id
	 * @param principalName 账号id
	 * @param startNodeId 启动节点id
	 * @param startParam 启动参数
	 * @return String processInstId 流程实例id，返回空为流程启动失败
	 */
	@SuppressWarnings("rawtypes")
	public String startProcessInstanceById(String processDefId, String formId, String principalName,
			String startNodeId, Map<String,Object> startParam);

	public String startProcessInstanceByIdForEform(String processDefId, String formId, String principalName,
												   String startNodeId, Map<String,Object> startParam,String formCode);

	/**
	 * 批量启动流程
	 * @param processDefId 流程定义编号
	 * @param principalName 账号id
	 * @param docIds 单据编号列表，每个编号之间以逗号分隔
	 * @param startNodeId 启动节点id
	 * @param batchId 流程启动批次号
	 * @return List 流程实例启动结果，成功的为流程实例号，失败的为失败原因
	 * @throws BpmException bpm操作异常 
	 * */
	public List<String> doBatchStart(String processDefId, String docIds, String principalName, String startNodeId, String batchId) throws BpmException;

	/**
	 * 获得当前待办的界面路径
	 * @param taskId 任务编号
	 * @param userId 账号id
	 * @return String 待办界面路径
	 */
	public String getTaskUrl(String taskId, String userId);

	/**
	 * 审批操作（单据提交）
	 * @param processInstanceId 流程实例id
	 * @param taskId 任务编号
	 * @param userId 账号id
	 * @param deptId 部门id
	 * @param outcome 操作名称
	 * @param membershipMap 审批完成时下一节点的参与人集合
	 * @param workHandUserMap 下一节点的委托人集合
	 * @param variables 流程变量
	 * @param message 意见内容
	 * @param compelManner 强制方式
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String completeTask(String processInstanceId, String taskId, String userId, String deptId, String outcome, Map<String, List<Membership>> membershipMap,
							   Map<String, List<WorkHandUsers>> workHandUserMap, Map<String, Object> variables, String message, String compelManner);

	/**
	 * 发送信号触发事件流程
	 * @param processInstId	流程实例id
	 * @param signal 信号字符串
	 * @param signalParam 信号参数
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String signalState(String processInstId, String signal, Map<String, Object> signalParam);

	/**
	 * 跳转操作
	 * @param taskId 任务编号
	 * @param processInstId 流程实例id
	 * @param destActId 下一步节点id
	 * @param destMembershipMap 下一节点的岗位等群组集合
	 * @param principalName 账号id
	 * @param ideaContent 意见内容
	 * @param formId 表单数据项id
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String doJump(String taskId,String processInstId, String destActId, Map<String, List<Membership>> destMembershipMap,
						 List<WorkHandUsers> workHandUsers,String principalName, String ideaContent, Map<String, Object> noAuthority,
						 String formId, String remark);

	/**
	 * 跳转操作
	 * @param taskId 任务id
	 * @param destActId 下一步节点id
	 * @param destUserIdMap 下一步节点意见对象
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String doJump(String taskId, String destActId, Map<String, Object> destUserIdMap);

	/**
	 * 流程驳回到第一环节
	 * @param taskId 任务编号
	 * @param destMembershipMap 下一节点的岗位等群组集合
	 * @param principalName 账号id
	 * @param actionName 动作名称
	 * @param ideaStepCode 意见样式id，为空则为最新添加的样式id
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String rejectToFirstAct(String taskId, Map<String, List<Membership>> destMembershipMap,
								   List<WorkHandUsers> workHandUsers, String principalName, String actionName, String ideaStepCode, String formId, String remark);

	/**
	 * 流程驳回到前一环节
	 * @param taskId 任务编号
	 * @param destMembershipMap 下一节点的岗位等群组集合
	 * @param principalName 账号id
	 * @param actionName 动作名称
	 * @param ideaStepCode 意见样式id，为空则为最新添加的样式id
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String rejectToPrevAct(String taskId, Map<String, List<Membership>> destMembershipMap,
								  List<WorkHandUsers> workHandUsers, String principalName, String actionName, String ideaStepCode, String formId, String remark);

	/**
	 * 流程驳回到指定环节
	 * @param taskId 任务编号
	 * @param destMembershipMap 下一节点的岗位等群组集合
	 * @param principalName 账号id
	 * @param actionName 动作名称
	 * @param ideaStepCode 意见样式id，为空则为最新添加的样式id
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String rejectToWantAct(String taskId,  Map<String, List<Membership>> destMembershipMap,
								  List<WorkHandUsers> workHandUsers, String principalName, String actionName, String ideaStepCode, String formId,
								  String remark, String destActId);

	/**
	 * 流程驳回到指定环节
	 * @param taskId 任务编号
	 * @param destMembershipMap 下一节点的岗位等群组集合
	 * @param principalName 账号id
	 * @param actionName 动作名称
	 * @param ideaStepCode 意见样式id，为空则为最新添加的样式id
	 * @param formId 表单id
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String rejectToActivityAct(String taskId, Map<String, List<Membership>> destMembershipMap,
									  List<WorkHandUsers> workHandUsers,String principalName, String actionName, String ideaStepCode,
									  String formId, String remark,String destActId);

	/**
	 * 撤回
	 * @param taskId 任务编号
	 * @param formId 表单id
	 * @param actionName 动作名称
	 * @param principalName 账号id
	 * @param selectUsersMap 选择人员
	 * @param ideaContent 意见内容
	 * @return String 错误信息，返回空为流程任务执行成功
	 */
	public String withdrawCurrAct(String taskId, Map<String, List<Membership>> selectUsersMap,
								  List<WorkHandUsers> workHandUsers,String principalName, String ideaContent, Map<String, Object> param,
								  String formId, String remark, String actionName);

	/**
	 * 撤销指定环节
	 * @param taskId 任务编号
	 * @param destActIds 指定环节的id集合
	 * @param principalName 账号id
	 * @param params 撤销参数
	 * @param ideaContent 意见内容
	 * @param formId 表单id:
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return Map
	 */
	public Map<String, Object> withdrawActAssignee(String taskId, List<String> destActIds, String processInstId,
												   String principalName, Map<String, Object> params, String ideaContent, String formId, String remark);

	/**
	 * 加签
	 * @param taskId 任务编号
	 * @param principalName 账号id
	 * @param actionName 动作名称
	 * @param map 加签使用参数
	 * @param destMembershipMap 岗位等
	 * @param ideaContent 意见内容
	 * @param formId 表单id
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return Map
	 */
	public Map<String, Object> supplementAssignee(String taskId,Map<String, List<Membership>> destMembershipMap,List<WorkHandUsers> workHandUsers,
												  String principalName, String ideaContent, Map<String, Object> map, String formId, String remark, String actionName);

	/**
	 * 转办
	 * @param taskId 任务id
	 * @param processInstId 流程id
	 * @param principalName 原节点执行人id
	 * @param comment
	 * @param undertakeIdeaContent 承办意见
	 * @param formId 表单id
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @param destName
	 * @return Map
	 */
	public Map<String, Object> supersede(String taskId, String processInstId, String principalName,List<WorkHandUsers> workHandUsers,
										 String undertakeIdeaContent, String undertakeIdeaCode, Map<String, Object> param, String formId, String remark,
										 String comment, String destName);

	/**
	 * 沟通操作
	 * @param taskId 任务id
	 * @param processInstId 流程id
	 * @param principalName 原节点执行人id
	 * @param undertakeIdeaContent 承办意见
	 * @param comment
	 * @param undertakeIdeaCode
	 * @param formId 表单id
	 * @param entityProVo
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @param destName
	 * @return Map
	 */
	public Map<String, Object> transmit(String taskId, String processInstId, String principalName, String undertakeIdeaContent,
										Map<String, List<MembershipImpl>> destMembershipMap, List<WorkHandUsers> workHandUsers,
										String undertakeIdeaCode, String formId, Map<String, Object> entityProVo, String remark, String comment, String destName);

	/**
	 * 多环节阅办
	 * @param taskId 任务id
	 * @param processInstId 流程id
	 * @param principalName 原节点执行人id
	 * @param comment
	 * @param formId 表单id
	 * @param entityProVo
	 * @param remark 预留字段,用于业务自定义数据存储
	 * @return Map
	 */
	public Map<String, Object> reader(String taskId,String processInstId, String principalName, String comment, List<String> destActIds,
									  List<WorkHandUsers> workHandUsers, Map<String, Object> entityProVo, String formId, String remark);

	/**
	 * 单环节阅办
	 * @param taskId 任务id
	 * @param processInstId 流程id
	 * @param principalName 原节点执行人id
	 * @param comment
	 * @return Map
	 */
	public Map<String, Object> taskreader(String taskId, String processInstId, String principalName, String comment,
										  List<String> destActIds, List<WorkHandUsers> workHandUsers,
										  Map<String, Object> entityProVo, String formId, String remark);
	/**
	 * 写意见
	 * @param taskId 任务id
	 * @param processInstId 流程id
	 * @param principalName 执行人id
	 * @param remark 意见内容
	 * @return String
	 */
	public String writeIdea(String taskId, String processInstId, String principalName, String remark);

	/**
	 * 终止流程
	 * @param processInstId 流程id
	 * @param principalName 执行人id
	 * @param remark 意见内容
	 * @return Map
	 */
	public Map<String, Object> endProcessInstance(String processInstId, String principalName, String remark);

	/**
	 * 流程挂起
	 * @param processInstId 流程实例id
	 * @return Map
	 */
	public Map<String, Object> suspend(String processInstId);

	/**
	 * 流程恢复
	 * @param processInstId 流程实例id
	 * @return Map
	 */
	public Map<String, Object> resume(String processInstId);

	/**
	 * 签收
	 * @param processInstId 流程实例id
	 * @param taskId 任务id
	 * @param principalName 节点id
	 * @param remark 意见内容
	 * @return String
	 */
	public String sign(String taskId, String processInstId, String principalName, String remark);

    public List<HistoryTaskVo> getAllHistoryTaskByFormIds(String formId, String ideaStyleName);

    public Map<String, String> setTodoAsFocusedTask(String entryId, String principalName, String entryUrl);

    public Map<String, String> cancelTodoAsFocusedTask(String taskId);

    public Map<String, String> cleanTodoAsFocusedTask(Map<String, String> param);

	public void saveUserDefined(String userDefinedStrs,String formId,String actionType);

	public List<BpmSelectPerson> getUserDefinedByStepIdAndProcessInstanceId(String userId, String entryId);

	/**
	 * 校验当前节点指向环节 是否可以进入
	 * @param processInstId
	 * @param actName
	 * @param userDefinedStr
	 * @return
	 */
	public boolean validateDestActiviity(String processInstId, String actName, String userDefinedStr);

	/**
	 * 校验当前节点执行人是否为最后一个执行用户
	 * @param processInstId
	 * @return
	 */
	boolean isLastDealUser(String processInstId);

	/**
	 * 根据条件获取下一环节流向
	 *
	 * @param processInstId
	 * @return
	 */
	public List<TransitionVo> getTransitionByConditionsVo(String processInstId);

	public TaskVoForUserSelect getTaskActivityForUserSelect(String formId, String packageId, String entityId,
															String ideaStyle, String principalName, String flowControlling, String remark);

	public Map<String, String> getActivitynamesByFormid(String formId);

	/**
	 * 级联删除流程实例
	 *
	 * @param processInstId
	 */
	public void deleteProcessInstanceCascade(String processInstId);

	public void deleteProcessInstanceByFormId(String entryId);

	public String getInstanceIdByFormid(String formid);

	public String getInstanceIdByFormidForRun(String entryId);

	public void setProcinstAndTaskMessage(String processInstId, String taskId, String message) throws Exception;

    public Map getFormJson(String formId,ObjectMapper mapper);

	public String getCompelManner(String taskId,ObjectMapper mapper);

	public String getMessage(String taskId,ObjectMapper mapper);

    /**
     * 获取选择人
     * @param formId
     * @param mapper
     * @return Map<String, List<Membership>>
     */
	public Map<String, List<Membership>> getMembershipMap2(String formId,ObjectMapper mapper);

	/**
	 * act选人
	 * @param formId
	 * @param mapper
	 * @return Map<String, List<Membership>>
	 */
	@Deprecated
	public Map<String, List<Membership>> getMembershipMap(String formId,ObjectMapper mapper);

	/**
	 * 根据formId返回Map<stepId, List<WorkHandUsers>>
	 * @param formId
	 * @param mapper
	 * @return Map<String,List<WorkHandUsers>>
	 */
	public Map<String,List<WorkHandUsers>>  getWorkhandMap(String formId,ObjectMapper mapper);

	public Map<String, List<MembershipImpl>>  getUserMembershipMap(String formId,ObjectMapper mapper);

	public List<String> getUserIdList(String formId,ObjectMapper mapper);

	/**
	 * 根据formId返回List<WorkHandUsers>
	 * @param formId
	 * @param mapper
	 * @return List<WorkHandUsers>
	 */
	public List<WorkHandUsers>  getWorkHandUserIdList(String formId,ObjectMapper mapper);

	public String getStepUserDefinedStrs(String formId,ObjectMapper mapper);

	/**
	 * 获取发起流程时 部门选择 字段值
	 */
	public String getCurrentDeptId(HttpServletRequest request);
}
