package ixrano.platform6.bpmreform.bpmbusiness.service;

import ixrano.platform6.api.bpmbusiness.vo.BpmButtonExt;
import ixrano.platform6.api.bpmbusiness.vo.BpmContent;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabs;
import ixrano.platform6.api.bpmbusiness.vo.BpmTabsExt;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.bpmclient.bpm.domain.BpmIdeaStyle;
import ixrano.platform6.bpmclient.dto.org.actor.ActorDefinitionImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.bpmreform.bpmbusiness.dto.AttachmentAuth;
import ixrano.platform6.bpmreform.bpmbusiness.dto.BpmFiles;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FieldAuthGroup;
import ixrano.platform6.bpmreform.bpmbusiness.dto.FormSecurity;
import ixrano.platform6.bpmreform.bpmbusiness.dto.ProcessInfo;
import ixrano.platform6.bpmreform.bpmbusiness.dto.StartResultBean;
import ixrano.platform6.bpmreform.bpmbusiness.dto.SysWord;
import ixrano.platform6.core.dao.Paging;
import ixrano.platform6.core.rest.msg.Muti2Bean;

import java.util.List;
import java.util.Map;

/**
 * DoBatchReadExecutor obtains this by type through SpringFactory. Most methods take several String
 * ids positionally (entryId, taskId, processDefineId, formId), so a swapped pair compiles and only
 * misbehaves at run time. All but getBpmStepPerson, getIconType and getBpmButtonListBySelf declare
 * throws Exception.
 */
public interface BusinessService
{

	/**
     * @功能描述: 根据流程定义id和业务主键获取流程启动需要的信息
     * @param processDefineId 流程定义id
     * @param execution
     * @param entryId         业务主键    
     * @return StartResultBean content、承办人、topLine、线程
     */
    StartResultBean getStartResultBean(String processDefineId,String execution,String entryId) throws Exception;
    
    /**
     * @功能描述: 根据流程定义ID获得流程启动信息
     * @param processDefineId
     * @param entryId
     * @return Map<String,String>
     * @throws
     */
    public Map<String,String> readStartInfoByDefineId(String processDefineId, String entryId) throws Exception;

    /**
     * @desc:根据业务主键查询流程定义id
     * @param entryId
     * @return
     */
    String getDefineIdByEntryId(String entryId) throws Exception;
    
    /**
     * @desc:根据业务主键查询流转意见
     * @param entryId
     * @return
     */
    Map<String, Object> doGettracks(String entryId) throws Exception;

    /**
	 * @desc:根据业务主键和节点英文名称查询处理意见
	 * @param formId
	 * @param activityName
	 * @return
	 */
	List<TrackVo> searchTracksByFormIdAndActName(String formId, String activityName) throws Exception;

	/**
	 * @desc:分页查询处理意见数据
	 * @param page
	 * @param track
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	Paging<TrackVo> searchTracksByPage(Paging<TrackVo> page, TrackVo track, String userId) throws Exception;

	/**
	 * Takes entryId before taskId, the same order as transmit and finishreader.
	 */
	String getTaskRemark(String entryId, String taskId) throws Exception;

    /**
     * @desc:根据业务主键查询流转意见 不排序
     * @param entryId
     * @return
     */
    List<TrackVo> doGettracksByPage(String entryId) throws Exception;
   
    /**
     * @功能描述: 查询附件信息 
     * @param bpmFiles
     * @return List<BpmFiles>
     * @throws
     */
    List<BpmFiles> getBpmFiles(BpmFiles bpmFiles)throws Exception;

    /**
     * @功能描述: 保存附件信息
     * @param bpmFile
     * @return void
     * @throws
     */
    void saveBpmFiles(BpmFiles bpmFile)throws Exception;

    /**
     * @功能描述: 删除附件
     * @param id
     * @return void
     * @throws
     */
    void deleteBpmFiles(String id) throws Exception;
   
    /**
     * @功能描述: 通过id查询附件信息
     * @param id
     * @return BpmFiles
     * @throws
     */
    BpmFiles getBpmFilesById(String id)throws Exception;

    /**
     * @功能描述: 获得流程发布列表
     * @param userId
     * @param roleCodes
     * @return List<ProcessInfo>
     * @throws
     */
    List<ProcessInfo> getProcessStartList(String userId,String roleCodes) throws Exception;

    /**
     * @功能描述: 获取表单权限列表
     * @param processDefineId
     * @param taskId
     * @return List<FormSecurity>
     * @throws
     */
    List<FormSecurity> getFormSecuritys(String processDefineId,String taskId) throws Exception;

    /**
     * @功能描述: 根据流程定义id和业务主键生成系统ABSSVIS_MAGIC
     * @param processDefineId 
     * @param entryId 
     * @throws Exception
     */
    boolean getAttachMagic(String processDefineId,String entryId) throws Exception;
    
    /**
     * @desc:根据业务主键查询流程相关附件
     * @param file
     * @return
     */
    List<BpmFiles> getBpmDesignerFiles(BpmFiles file)throws Exception;
    
    /**
     * @desc:将设计器配置的流转意见落库
     * @param trackList
     * @param entryId
     */
	void saveGettracks(List<TrackVo> trackList, String entryId, String taskId) throws Exception;

	/**
	 * Overload without taskId; Java picks the form by argument count, so dropping the third
	 * argument silently switches methods.
	 */
	void saveGettracks(List<TrackVo> trackList, String entryId) throws Exception;
    
    /**
     * @desc:查询word模板
     * @param processDefineId
     * @param taskId
     * @param entryId
     * @param userId
     * @return
     */
    List<SysWord> getWordTempletList(String processDefineId, String taskId, String entryId,String userId) throws Exception;
    
    /**
     * @功能描述: 获取操作权限 若传入的taskId为空,则查询后处理操作权限；否则查询当前任务的处理操作权限
     * @param processDefineId 流程定义名称
     * @param activityName 环节名称
     * @param entryId 业务实例ID
     * @param taskId 任务ID
     * @return Muti2Bean<BpmContent,List<ButtonVo>>
     * @throws
     */
    Muti2Bean<BpmContent,List<ButtonVo>> getOperateRights(String processDefineId,String activityName,String entryId,String taskId)throws Exception;
    
    /**
     * Same parameters and Muti2Bean result as getOperateRights, so the compiler cannot tell a call
     * to one from the other; the empty-taskId rule is documented only on getOperateRights.
     */
    Muti2Bean<BpmContent,List<ButtonVo>> getOperateRightsNoOpen(String processDefineId,String activityName,String entryId,String taskId)throws Exception;
    
    /**
     * Four String parameters, processDefineName first and processTitle last; the compiler does not
     * check their order.
     */
    List<HistoryTaskVo> getProcessDetailParameter(String processDefineName,
			String summary, String entryId, String processTitle) throws Exception;
    
    /**
     * @功能描述: 转交处理
     * @param entryId 业务实例ID
     * @param taskId 活动实例ID
     * @param users 接收人
     * @param copyPost 是否抄送岗位用户
     * @param remarks
     * @param flowDealType
     * @throws Exception
     */
	void transmit(String entryId, String taskId,
			Map<String,List<MembershipImpl>> users, String copyPost, String remarks, String flowDealType)
			throws Exception;
	
	 /**
     * @功能描述: 办毕传阅
     * @param entryId 业务实例ID
     * @param taskId 活动实例ID
     * @param users 接收人
     * @param copyPost 是否抄送岗位用户
     * @param remarks
     * @param flowDealType
     * @throws Exception
     */
    void taskreader(String entryId, String taskId,
                    Map<String,List<MembershipImpl>> users, String copyPost, String remarks, String flowDealType)
            throws Exception;
    
    /**
     * Five String parameters starting with entryId and taskId; submitTransmitType and dealType are
     * plain strings with no enforced set of values.
     */
    void dosubmitTransmit(String entryId, String taskId,String remarks,String submitTransmitType,String dealType)throws Exception;
    
    /**
     * @功能描述: 转阅完成
     * @param entryId 业务实例id
     * @param taskId  任务id
     * @param setInfo 传阅信息
     * @throws Exception
     * @return boolean
     */
    boolean finishreader(String entryId, String taskId,
                         String setInfo) throws Exception;
	
	/**
	 * 设置流程流转方式
	 * @param entryId 业务实例id
	 * @param flowDealType 流转方式
	 * @Title: doSetUflowDealType
	 */
	void doSetUflowDealType(String entryId,String flowDealType)throws Exception;
	
    /**
     * @功能描述: 流程流转参数设置
     * @param entryId 业务实例id
     * @param variables 流程流转参数
     * @throws Exception
     * @return void
     */
    void setVariables(String entryId, Map<String, Object> variables)throws Exception;
    
    /**
     * @功能描述: 判断当前用户是否能够打印正文
     * @param activityName 活动定义名称
     * @param entryId 业务实例ID
     * @param execution
     * @param currentUid 当前用户id
     * @throws Exception
     * @return boolean
     */
    boolean isPrintUser(String activityName, String entryId,String execution,String currentUid)throws Exception;

	/**
	 * @功能描述: 获得意见样式列表
	 * @param processDefineId 流程定义id
	 */
	List<BpmIdeaStyle> getIdeaStyleList(String processDefineId) throws Exception;
	/**
	 * @功能描述: 获得意见样式流程列表
	 * @param processDefineId 流程定义id
	 */
	List<Map<String, String>> getIdeaStyleFlowList(String processDefineId) throws Exception;
	/**
	 * @功能描述: 获得意见样式列表
	 * @param processDefineId 流程定义id
	 */
	List<Idea> getIdeaStyleData(String processDefineId,
			String activityName, String entryId)throws Exception;

	
	/**
	 * Returns a single String for a processDefineId and tag; getParentprocess, declared after it,
	 * is the reverse lookup from a sub-process.
	 */
	String getSubprocess(String processDefineId, String tag)throws Exception;

	/**
	 * 根据子流程查询父节点
	 * @param subProcess
	 * @return
	 * @throws Exception
	 */
	String getParentprocess(String subProcess)throws Exception;
	
	/**
     * @功能描述: <p>流程启动后，修改流程实例名称，根据业务主键EntryId</p>
     * @param ProcessInstEntryid 业务主键EntryId
     * @param ProcessInstName 	流程实例名称
     * @throws Exception
     * @return boolean
     */
    boolean changeFlowInstanceNameByEntryId(String ProcessInstEntryid, String ProcessInstName)throws Exception;
    
	/**
     * @功能描述: <p>流程启动后，修改流程实例名称,根据流程执行ID（choreographyid）</p>
     * @param choreographyid 流程执行ID
     * @param ProcessInstName 	流程实例名称
     * @throws Exception
     * @return boolean
     */
    boolean changeFlowInstanceNameByExecutionId(String choreographyid, String ProcessInstName)throws Exception;
 
    /**
     * @功能描述: <p>流程启动后，修改流程实例名称,根据FormId</p>
     * @param formId 
     * @param ProcessInstName
     * @throws Exception
     * @return boolean
     */
    boolean changeFlowInstanceNameByFormId(String formId, String ProcessInstName)throws Exception;

	/**
	 * @desc:根据业务主键更新任务标题，模板配置中配置标题样式或者背景颜色时调用
	 * @param entryId
	 * @param title
	 * @return
	 * @throws Exception
	 */
	boolean changeTaskTitleByEntryId(String entryId, String title) throws Exception;

	/**
	 * @desc:根据formId更新任务标题，模板配置中配置标题样式或者背景颜色时调用
	 * @param formId
	 * @param title
	 * @return
	 * @throws Exception
	 */
	boolean changeTaskTitleByFormId(String formId, String title) throws Exception;

	/**
     * @功能描述: <p>在点击预阅按钮前调用，根据实例的数据状态，判断是否可以执行预阅</p>
     * @param taskId 任务ID 
     * @throws Exception
     * @return Map<String, String>
     */
	Map<String, String> beforepresstodo(String taskId)throws Exception;

    /**
     * @功能描述: 预阅
     * @param taskId 任务id
     * @param afterCompletedRoles 角色
     * @return void
     * @throws
     */
    void dopresstodo(String taskId, String afterCompletedRoles) throws Exception;
    
    /**
     * @功能描述: 根据流程节点名称获取接收人
     * @param entryId 业务主键
     * @param taskName 流程节点名称
     * @return List<UserImpl>
     */
    List<UserImpl> getBpmStepPerson(String entryId, String taskName);
    
    /**
     * No throws clause, so implementations cannot throw checked exceptions here; failures must be
     * handled inside or surface as unchecked.
     */
    String getIconType(String entryId, String activityName);


	/**
	 * No arguments, whereas getBpmButtonListBySelf takes a button list plus activity, content,
	 * process and user ids.
	 */
	List<BpmButtonExt> getBpmButtonList()throws Exception;

	List<BpmTabs> getBpmTabs(String processDefineId)throws Exception;

	/**
	 * The list comes first and processDefineId last, whereas getBpmTabs takes the id alone.
	 */
	void updateBpmTabsExts(List<BpmTabsExt> tabExts, String processDefineId)throws Exception;

    /**
     * @功能描述: 只更新历史任务表中的数据(通过certId将历史表的数据复制过来)
     * @param certId
     * @param taskId
     * @param values 需要修改的字段名称和值
     * @return boolean
     * @throws
     */
	boolean UpdateHistoryTask(String certId, String taskId, Map<String, Object> values)throws Exception;

	/**
	 * Declares no checked exceptions, unlike its neighbours; six positional arguments, five of
	 * them String ids.
	 */
	List<BpmButtonExt> getBpmButtonListBySelf(List<BpmButtonExt> allButtons, String activityName, String contentId, String processDefineId, String activityInstanceId, String currentUid);

	//选出被该字段所控制的字段集合(控制字段)，tag是被控字段
	List<FieldAuthGroup> getFieldRelationAuthList(String processDefineId, String tag)throws Exception;
	
	/**
	 * executionId comes before processDefineId here, the opposite of most methods in this
	 * interface.
	 */
	Map<String, Object> getDocRightDefinitionByExecutionId(String executionId, String processDefineId)throws Exception;
	
	/**
	 * Looked up by formId rather than entryId; the state comes back as a String.
	 */
	String getProcessStateByFormId(String formId) throws Exception;
	
	/**
	 * @功能描述: 根据entryId和节点名称，获取最新已完成任务的流程实例ID
	 * @param entryId
	 * @param activityName
	 * @return
	 * @throws Exception
	 */
	String getExecutionIdByFormIdAndActName(String entryId, String activityName) throws Exception;

	/**
	 * @功能描述: 根据entryId以及序列号，从流程实例获取当前任务办理人姓名集合
	 * @param entryId
	 * @param sequence
	 * @return
	 * @throws Exception
	 */
	String getProcessCurrentAssigneeNames(String entryId, Integer sequence) throws Exception;

	/**
	 * 根据业务主键和相关信息新增一条流转意见
	 * @param entryId
	 * @param track
	 * @return
	 * @throws Exception
	 */
    String addTrack(String entryId, TrackVo track) throws Exception;

	/**
	 * 获取任务的办理人和办理岗位
	 * @param taskId
	 * @return
	 */
	Map<String, String> getProcessAssignee(String taskId)throws Exception;

	/**
	 *
	 * @param formId
	 * @param processDefineName
	 * @return
	 * @throws Exception
	 */
	List<ActorDefinitionImpl> getTaskActors(String formId, String processDefineName)throws Exception;

	/**
	 * Keyed by process instance id and returns every history task; getHistTask, declared next,
	 * takes formId plus processDefineName and returns one.
	 */
	List<HistoryTaskVo> getHistTaskListByProcInstId(String processInstanceId)throws Exception;

	HistoryTaskVo getHistTask(String formId, String processDefineName)throws Exception;

	/**
	 * 获取流程定义详细信息
	 * @param processDefId
	 * @return
	 * @throws Exception
	 */
	ProcessDefInfoVo getProcessDefInfoByProcDefId(String processDefId)throws Exception;

	/**
	 * mainProcessDefName is a definition name, not an id, unlike getSubprocess, which takes
	 * processDefineId.
	 */
	List<Map<String, String>> getSubPdId(String mainProcessDefName, String sourceTag)throws Exception;

	/**
	 * Nine positional arguments, including the boolean isover; the overload that follows adds
	 * activityName as a tenth.
	 */
	List<String> startsubprocess(String processDefineId, String processDefineName, Map<String, List<MembershipImpl>> users,
			List<WorkHandUsers> workHandUsers, String entryId, String assignPost, String processInstanceId, boolean isover, Map<String, Map<String, Object>> subprocessTrack) throws Exception;

	/**
	 * Matches the previous overload plus a trailing activityName; adding that argument selects
	 * this form.
	 */
	List<String> startsubprocess(String processDefineId, String processDefineName, Map<String, List<MembershipImpl>> users, List<WorkHandUsers> workHandUsers, String entryId, String assignPost, String processInstanceId, boolean isover,
								 Map<String, Map<String, Object>> subprocessTrack, String activityName) throws Exception;

	/**
	 * Boxed Boolean return: a null result throws NullPointerException if a caller unboxes it into
	 * a boolean.
	 */
	Boolean isrelationprocess(String taskId, String processDefineName)throws Exception;

	/**
	 * processDefineId first, entryId second, the same order as getAttachMagic.
	 */
	List<AttachmentAuth> getAttachmentAuths(String processDefineId, String entryId) throws Exception;

	/**
	 * 返回子流程与父流程的关联信息
	 * @Title: getSubProcessListByActivity
	 * @param entryId
	 * @return
	 * @throws Exception
	 */
	Map<String,List<Map<String, String>>> getSubProcessListByActivity(String entryId)throws Exception;


}
