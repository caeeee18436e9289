/*
 * Client side of a remote process engine: each operation packs its arguments into a positional
 * MutiN bean (or a plain map or string), posts it to a URL built from the host configured under
 * "bpmengine", the display or operate base path and a per-operation suffix, and unwraps the
 * ResponseMsg body. Only a return code of exactly "200" is success; any other code is logged with
 * the URL and rethrown as a BpmException carrying the remote error text. Most calls that change a
 * process then queue a ClientWriteBack job on the shared BpmThreadManager executor, passing the
 * Hibernate DAO. Batch start and cascade deletion use the same executor. The JSON helpers turn the
 * user-selection payload into memberships, work-hand records, user ids and the compelManner and
 * idea strings that callers pass to the remote operations.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syscustomed.SysCustomedAPI;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.domain.SelectResultUserModel;
import ixrano.platform6.bpmclient.bpm.domain.SelectedResultModel;
import ixrano.platform6.bpmclient.bpm.domain.SelectedResultTaskModel;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.GroupImpl;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.BpmSelectPerson;
import ixrano.platform6.bpmclient.dto.sys.TransitionVo;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.dao.hibernate.CommonHibernateDao2;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti10Bean;
import ixrano.platform6.core.rest.msg.Muti11Bean;
import ixrano.platform6.core.rest.msg.Muti1Bean;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti3Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.Muti6Bean;
import ixrano.platform6.core.rest.msg.Muti8Bean;
import ixrano.platform6.core.rest.msg.Muti9Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;
import ixrano.platform6.core.threadPool.BpmThreadManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Spring service with the default singleton scope, so one instance serves every caller at once;
 * the only fields are the logger and two injected collaborators, and no per-request state is kept
 * between calls.
 */
@Service
public class BpmOperateServiceImpl implements BpmOperateService {

	/**
	 * Logger named after the runtime class; each failed remote call writes its full URL and the
	 * remote error description here just before throwing.
	 */
	Logger log = LoggerFactory.getLogger(this.getClass());
	/**
	 * Used only for department resolution: choosing the start department in
	 * startProcessInstanceById and the current department in getCurrentDeptId.
	 */
	@Autowired
	private SysCustomedAPI sysCustomedAPI;
	/**
	 * Never queried directly in this class; it is passed into the background jobs (batch start and
	 * write-back) that run on the executor.
	 */
	@Autowired(required=true)
	private CommonHibernateDao2 commonHibernateDao;
	/**
	 * 查询流程定义信息
	 */
	public static final String DISP_REST_URL = "/api/bpm/bpmengine/bpmDisplay";
	
	/**
	 *  操作流程实例（流程发起等）
	 */
	public static final String OPER_REST_URL = "/api/bpm/bpmengine/bpmOperate";
	
	/**
	 * 根据流程定义ID启动流程
	 * @param processDefinitionId
	 * @param formCode
	 * @param startUserId
	 * @param startDeptId
	 * @param variables
	 * @return
	 */
	@Override
	public String startProcessInstanceById(String processDefinitionId,String formCode, String startUserId, String startDeptId,Map<String, Object> variables){
		// Stays null only when the engine answers "200" with an empty body, because every other
		// code throws before the return.
		String processInstanceId = null;
		// The slot each value is set into is the field the remote side receives, so reordering
		// these setters changes the request even though the types still compile.
		Muti5Bean<String,String,String,String,Map<String, Object>> bean = new Muti5Bean<String,String,String,String,Map<String, Object>>();
		bean.setDto1(processDefinitionId);
		bean.setDto2(formCode);
		bean.setDto3(startUserId);
		// Unlike the eform variant, the department sent is the result of getLastDeptIdOrDefaultId
		// for this user and the given startDeptId, not startDeptId itself.
		bean.setDto4(sysCustomedAPI.getLastDeptIdOrDefaultId(startUserId, startDeptId));
		bean.setDto5(variables);
		// The URL is host plus "/api/bpm/bpmengine/bpmOperate" plus
		// "/startProcessInstanceById/v1"; every operate call here builds its URL the same way and
		// varies only the suffix.
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/startProcessInstanceById/v1";
		// The anonymous GenericType subclass keeps the full ResponseMsg<String> type at runtime so
		// the body is read as a String rather than a raw object.
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		// The compare uses the exact text "200"; on any other code the write-back below is
		// skipped, so nothing is queued for a failed start.
		if(responseMsg.getRetCode().equals("200")){
			processInstanceId = responseMsg.getResponseBody();
			// Queued only after the engine confirms the start and keyed by the process instance
			// id; appending "" means a null body is passed as the text "null".
			setProcinstAndTaskMessage(processInstanceId+"", null, null);
		} else {
			// Logging before the throw keeps the failing endpoint in the log even if a caller
			// catches and drops the BpmException.
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return processInstanceId;
	}
	/**
	 * 根据eform流程定义ID启动流程
	 * @param processDefinitionId
	 * @param formCode
	 * @param startUserId
	 * @param startDeptId
	 * @param variables
	 * @return
	 */
	@Override
	public String startProcessInstanceByIdForEform(String processDefinitionId,String formCode, String startUserId, String startDeptId,Map<String, Object> variables,String name){
		// Same flow as startProcessInstanceById but with a six-slot bean for the eform endpoint.
		String processInstanceId = null;
		Muti6Bean<String,String,String,String,Map<String, Object>,String> bean = new Muti6Bean<String,String,String,String,Map<String, Object>,String>();
		bean.setDto1(processDefinitionId);
		bean.setDto2(formCode);
		bean.setDto3(startUserId);
		// startDeptId goes out exactly as given here; no department lookup through sysCustomedAPI
		// is made.
		bean.setDto4(startDeptId);
		bean.setDto5(variables);
		// The sixth slot carries name, which the non-eform start does not send.
		bean.setDto6(name);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/startProcessInstanceByIdForEform/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			processInstanceId = responseMsg.getResponseBody();
			// Like the non-eform start, the write-back is keyed by the returned instance id,
			// turned into text with "".
			setProcinstAndTaskMessage(processInstanceId+"", null, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return processInstanceId;
	}

	/**
	 * Hands the whole batch to a background job and returns at once, without waiting for any
	 * instance to start.
	 */
	@Override
	public List<String> doBatchStart(String processDefId, String formCode, String jsonString, String userId, String deptId) throws BpmException {
		// The raw JSON string, identifiers and the DAO are all captured in the runnable;
		// StartInstanceInBatch does the work on the executor thread.
		StartInstanceInBatch startInBatch = new StartInstanceInBatch(processDefId, formCode, jsonString, userId,deptId,commonHibernateDao);
		List<String> resultList = null;
		ExecutorService service = BpmThreadManager.getExecutorService();
		long start = System.currentTimeMillis();
		// execute gives back no Future, so this method has no handle on the job's result or on any
		// exception it raises.
		service.execute(startInBatch);

		// The elapsed time spans only the call to execute, not the batch work itself.
		log.info("*****************批量启动时间为："+(System.currentTimeMillis()-start)+"*********");
		return resultList;
	}
	
	/**
	 *获取流程传电务的URL 
	 * @param processInstanceId
	 * @param userId
	 * @return
	 */
	@Override
	public String getTaskUrl(String processInstanceId,String userId){
		// Either replaced by the response body or abandoned by the throw; "" is never returned for
		// a failed call.
		String taskUrl = "";
		// String.valueOf turns a null processInstanceId into the text "null" before it is sent.
		Muti2Bean<String,String> mb = new Muti2Bean<String,String>(String.valueOf(processInstanceId), userId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/getTaskUrl/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, mb,new GenericType<ResponseMsg<String>>() {});
		// A lookup only: unlike the state-changing calls, success here queues no write-back.
		if(responseMsg.getRetCode().equals("200")){
			taskUrl = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return taskUrl;
	}

	/**
	 * 流程互动处理
	 * @param taskId
	 * @param userId
	 * @param outcome
	 * @param message
	 * @param compelManner
	 * @return
	 */
	@Override
	public String completeTask(String processInstanceId ,String taskId ,String userId ,String deptId , String outcome , Map<String, List<Membership>> membershipMap ,Map<String, List<WorkHandUsers>> workHandUserMap,Map<String, Object> variables,String message,String compelManner) {

		// Replaced by the engine's string body on success; the caller never sees this initial "".
		String result = "";
		// The ten slots carry task, acting user, department, chosen outcome, next-step memberships
		// and work-hand users keyed by activity name, process variables, opinion text,
		// compelManner, and the process instance id last, although it is the first parameter.
		Muti10Bean<String,String,String,String,Map<String, List<Membership>>,Map<String, List<WorkHandUsers>>,Map<String, Object>,String,String,String> bean = new Muti10Bean<String,String,String,String,Map<String, List<Membership>>,Map<String, List<WorkHandUsers>>,Map<String, Object>,String,String,String>();
		bean.setDto1(taskId);
		bean.setDto2(userId);
		bean.setDto3(deptId);
		bean.setDto4(outcome);
		bean.setDto5(membershipMap);
		bean.setDto6(workHandUserMap);
		bean.setDto7(variables);
		bean.setDto8(message);
		bean.setDto9(compelManner);
		bean.setDto10(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/completeTask/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Keyed by the processInstanceId the caller passed, not by anything in the response;
			// the execution and task ids stay null.
			setProcinstAndTaskMessage(processInstanceId, null, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
	
	}

	/**
	 * 给流程发信息号
	 * @param executionId
	 * @param cmstate
	 */
	public String signalState(String executionId,String cmstate,Map<String, Object> Variablesmap){

		// Overwritten by the body on success; failures throw instead.
		String result = "";
		// Three slots in order: execution id, the state string, and the variables map.
		Muti3Bean<String,String,Map<String, Object>> bean = new Muti3Bean<String,String,Map<String, Object>>();
		bean.setDto1(executionId);
		bean.setDto2(cmstate);
		bean.setDto3(Variablesmap);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/signalState/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Signals are tracked by execution id alone, leaving the process instance and task
			// identifiers null in the write-back.
			setProcinstAndTaskMessage(null, executionId, null);
		}else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;

	}


	
	
	/**
	 * 跳转
	 * @param procinstDbid
	 * @param executionId
	 * @param activityName
	 * @param workHandUsers
	 * @param message
	 * @param compelManner
	 * @return
	 */
	public String doJump(String procinstDbid, String executionId,String activityName, Map<String, List<Membership>> membershipMap,List<WorkHandUsers> workHandUsers,String message,String compelManner,Map<String, Object> variables,String userId,String deptId){

		// Replaced by the engine's reply, or skipped by the throw.
		String result = "";
		// Slot order differs from completeTask: the target activity is third, the membership map
		// fourth and a flat work-hand list fifth, with user and department last.
		Muti10Bean<String,String,String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String> bean = new Muti10Bean<String,String,String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String>();
		bean.setDto1(procinstDbid);
		bean.setDto2(executionId);
		bean.setDto3(activityName);
		bean.setDto4(membershipMap);
		bean.setDto5(workHandUsers);
		bean.setDto6(message);
		bean.setDto7(compelManner);
		bean.setDto8(variables);
		bean.setDto9(userId);
		bean.setDto10(deptId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/doJump/v1";
		// Posted to the doJump endpoint; the three-argument overload below uses doJump2 with a
		// much smaller payload.
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});

		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Write-back keyed by execution id, even though procinstDbid is also at hand.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;

	}
	/**
	 * 跳转2
	 *
	 * @param executionId
	 * @param targetName
	 * @param Variablesmap
	 * @return
	 */

	public String doJump(String executionId,String targetName ,Map<String, Object> Variablesmap) {

		// This overload sends only the execution, target name and variables; no users, opinion or
		// compelManner go with the jump.
		String result = "";
		Muti3Bean<String,String,Map<String, Object>> bean = new Muti3Bean<String,String,Map<String, Object>>();
		bean.setDto1(executionId);
		bean.setDto2(targetName);
		bean.setDto3(Variablesmap);
		// The endpoint suffix is doJump2, so the two overloads reach different remote handlers.
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/doJump2/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Same write-back key as the full jump: the execution id.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
	}
	
	/**
	 * 打回到第一个活动
	 * @param executionId
	 * @param workHandUsers
	 * @param message
	 * @param compelManner
	 * @return
	 */
	public String rejectToFirstAct(String executionId,Map<String, List<Membership>> membershipMap,List<WorkHandUsers> workHandUsers,String message,String compelManner,String userId,String deptId,String processInstanceId){
		
		// Filled from the reply body on success.
		String result = "";
		// Eight slots: execution, memberships, work-hand list, message, compelManner, user,
		// department, process instance; rejectToPrevAct uses the identical layout and only the
		// endpoint suffix separates the two.
		Muti8Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String> bean = new Muti8Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(membershipMap);
		bean.setDto3(workHandUsers);
		bean.setDto4(message);
		bean.setDto5(compelManner);
		bean.setDto6(userId);
		bean.setDto7(deptId);
		bean.setDto8(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/rejectToFirstAct/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// The process instance id is in the bean, but the write-back is still keyed by
			// execution id.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
		
	}
	
	/**
	 * 打回上一个活动
	 * @param executionId
	 * @param workHandUsers
	 * @param message
	 * @param compelManner
	 * @return
	 */
	public String rejectToPrevAct(String executionId,Map<String, List<Membership>> membershipMap,List<WorkHandUsers> workHandUsers,String message,String compelManner,String userId,String deptId,String processInstanceId){
		
		// Filled from the reply body on success.
		String result = "";
		// Same eight-slot layout as rejectToFirstAct; the suffix rejectToPrevAct alone selects the
		// previous activity.
		Muti8Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String> bean = new Muti8Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(membershipMap);
		bean.setDto3(workHandUsers);
		bean.setDto4(message);
		bean.setDto5(compelManner);
		bean.setDto6(userId);
		bean.setDto7(deptId);
		bean.setDto8(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/rejectToPrevAct/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Queued by execution id, as for the other reject calls.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
		
	}
	
	/**
	 * 打回到之前某个活动
	 * @param executionId
	 * @param workHandUsers
	 * @param message
	 * @param compelManner
	 * @param activityName //结束后回到哪一个节点
	 * @return
	 */
	public String rejectToWantAct(String executionId,Map<String, List<Membership>> membershipMap,List<WorkHandUsers> workHandUsers,String message,String compelManner,String userId,String deptId,String processInstanceId,String activityName){
		
		// Filled from the reply body on success.
		String result = "";
		// Extends the eight-slot reject layout with activityName in the ninth slot, naming the
		// node to go back to.
		Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String,String> bean = new Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(membershipMap);
		bean.setDto3(workHandUsers);
		bean.setDto4(message);
		bean.setDto5(compelManner);
		bean.setDto6(userId);
		bean.setDto7(deptId);
		bean.setDto8(processInstanceId);
		bean.setDto9(activityName);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/rejectToWantAct/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Queued by execution id after a successful reject.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
		
	}
	/**
	 * 打回会签子活动
	 * @param executionId
	 * @param membershipMap
	 * @param workHandUsers
	 * @param message
	 * @param compelManner
	 * @param userId
	 * @param deptId
	 * @param processInstanceId
	 * @param activityName
	 * @return
	 */
	@Override
	public String rejectToActivityAct(String executionId, Map<String, List<Membership>> membershipMap, List<WorkHandUsers> workHandUsers, String message, String compelManner, String userId, String deptId, String processInstanceId, String activityName) {
		// Filled from the reply body on success.
		String result = "";
		// Same nine-slot layout and argument order as rejectToWantAct; only the
		// rejectToActivityAct suffix differs.
		Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String,String> bean = new Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,String,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(membershipMap);
		bean.setDto3(workHandUsers);
		bean.setDto4(message);
		bean.setDto5(compelManner);
		bean.setDto6(userId);
		bean.setDto7(deptId);
		bean.setDto8(processInstanceId);
		bean.setDto9(activityName);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/rejectToActivityAct/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Queued by execution id after a successful reject.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
	}
	
	/**
	 * 撤回
	 * @param executionId
	 * @param workHandUsers
	 * @param message
	 * @param compelManner
	 * @return
	 */
	public String withdrawCurrAct(String executionId,Map<String, List<Membership>> membershipMap,List<WorkHandUsers> workHandUsers,String message,String compelManner,Map<String, Object> variables,String userId,String deptId,String processInstanceId){
		
		// Filled from the reply body on success.
		String result = "";
		// Variables take slot six here, pushing user, department and process instance to slots
		// seven to nine, whereas the reject calls put user right after compelManner.
		Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String,String> bean = new Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(membershipMap);
		bean.setDto3(workHandUsers);
		bean.setDto4(message);
		bean.setDto5(compelManner);
		bean.setDto6(variables);
		bean.setDto7(userId);
		bean.setDto8(deptId);
		bean.setDto9(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/withdrawCurrAct/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
			// Queued by execution id once the withdrawal succeeds.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;
	
	}
	
	/**
	 * 活动转派
	 * @param executionId
	 * @param userIdList
	 * @return
	 */
	public Map<String, Object> withdrawActAssignee(String executionId,List<String> userIdList,String message,String compelManner,Map<String, Object> variables,String userId,String deptId,String processInstanceId){
		
		// Returned as the engine's map body; null only if the engine sends an empty body with
		// "200".
		Map<String, Object> rmap = null;
		// Sends a plain list of user ids instead of membership maps, and expects a map body back
		// rather than a string.
		Muti8Bean<String,List<String>,String,String,Map<String, Object>,String,String,String> bean = new Muti8Bean<String,List<String>,String,String,Map<String, Object>,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(userIdList);
		bean.setDto3(message);
		bean.setDto4(compelManner);
		bean.setDto5(variables);
		bean.setDto6(userId);
		bean.setDto7(deptId);
		bean.setDto8(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/withdrawActAssignee/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Queued by execution id once the reassignment succeeds.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	
	}
	
	/**
	 * 补充会审
	 * @param executionId
	 * @return
	 */
	public Map<String, Object> supplementAssignee(String executionId,Map<String, List<Membership>> membershipMap,List<WorkHandUsers> workHandUsers,String message,String compelManner,Map<String, Object> variables,String userId,String deptId,String processInstanceId){
		
		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// Same nine-slot layout as withdrawCurrAct, variables in slot six; only the
		// supplementAssignee suffix differs.
		Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String,String> bean = new Muti9Bean<String,Map<String, List<Membership>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String,String>();
		bean.setDto1(executionId);
		bean.setDto2(membershipMap);
		bean.setDto3(workHandUsers);
		bean.setDto4(message);
		bean.setDto5(compelManner);
		bean.setDto6(variables);
		bean.setDto7(userId);
		bean.setDto8(deptId);
		bean.setDto9(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/supplementAssignee/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Queued by execution id once the added reviewers are accepted.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	
	}
	
	/**
	 * 活动转派
	 * @param executionId
	 * @param from
	 * @param to
	 * @return
	 */
	public Map<String, Object> supersede(String executionId,String from,String to,List<WorkHandUsers> workHandUsers,String message,String compelManner,Map<String, Object> variables,String userId,String deptId,String processInstanceId,String selectUserId){
		
		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// Slots in order: execution, the handing-over user, to, work-hand list, message,
		// compelManner, variables, acting user, department, process instance.
		Muti10Bean<String,String,String,List<WorkHandUsers>,String,String,Map<String, Object>,String,String,String> bean = new Muti10Bean<String,String,String,List<WorkHandUsers>,String,String,Map<String, Object>,String,String,String>();
		bean.setDto1(executionId);
		// The from parameter is not placed in the bean; slot two gets selectUserId when it is
		// non-empty, otherwise userId. With selectUserId "" and userId "u1", slot two is "u1";
		// with selectUserId "u2" it is "u2" while slot eight stays "u1".
		if(selectUserId != null && !selectUserId.equals("")){
			bean.setDto2(selectUserId);
		} else {
			bean.setDto2(userId);
		}
		// to goes into slot three unchanged.
		bean.setDto3(to);
		bean.setDto4(workHandUsers);
		bean.setDto5(message);
		bean.setDto6(compelManner);
		bean.setDto7(variables);
		bean.setDto8(userId);
		bean.setDto9(deptId);
		bean.setDto10(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/supersede/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Queued by execution id once the reassignment succeeds.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	
	}
	
	/**
	 * 传阅活动
	 * @param executionId
	 * @param from
	 * @param members  :传阅成员类型Map
	 * @return
	 */
	public Map<String, Object> transmit(String processInstanceId,String executionId,String activityName,String from,Map<String, List<MembershipImpl>> members,List<WorkHandUsers> workHandUsers,String message,String compelManner,Map<String, Object> variables,String userId,String deptId,String selectUserId){
		
		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// Eleven slots; process instance leads here, unlike most operate calls, which start with
		// the execution id.
		Muti11Bean<String,String,String,String,Map<String, List<MembershipImpl>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String> bean = new Muti11Bean<String,String,String,String,Map<String, List<MembershipImpl>>,List<WorkHandUsers>,String,String,Map<String, Object>,String,String>();
		bean.setDto1(processInstanceId);
		bean.setDto2(executionId);
		// Slot three is sent as null whatever activityName holds.
		bean.setDto3(null);
		// Same choice as supersede: a non-empty selectUserId fills slot four, otherwise the acting
		// userId does.
		if(selectUserId != null && !selectUserId.equals("")){
			bean.setDto4(selectUserId);
		} else {
			bean.setDto4(userId);
		}
		// Members are typed as MembershipImpl lists, matching what getUserMembershipMap builds
		// under its "user" key.
		bean.setDto5(members);
		bean.setDto6(workHandUsers);
		bean.setDto7(message);
		bean.setDto8(compelManner);
		bean.setDto9(variables);
		bean.setDto10(userId);
		bean.setDto11(deptId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/transmit/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Queued by execution id once the circulation is created.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	
	}
	
	/**
	 * 挂起上一个活动，创建一个传阅活动
	 * @param executionId  *当前执行执行对象ID
	 * @param to  *流程处理人ID列表
	 * @param workHandUsers  本次流程办理人，用于监控显示
	 * @param variables  *流程变量
	 * @param userId  *用户id
	 * @param deptId  *部门id
	 * @return
	 */
	public Map<String, Object> reader(String processInstanceId,String executionId,String activityName,String from,List<String> to,List<WorkHandUsers> workHandUsers,Map<String, Object> variables,String userId,String deptId){
		
		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// from is not sent; slot four carries userId, which therefore appears twice, in slots four
		// and eight.
		Muti9Bean<String,String,String,String,List<String>,List<WorkHandUsers>,Map<String, Object>,String,String> bean = new Muti9Bean<String,String,String,String,List<String>,List<WorkHandUsers>,Map<String, Object>,String,String>();
		bean.setDto1(processInstanceId);
		bean.setDto2(executionId);
		bean.setDto3(activityName);
		bean.setDto4(userId);
		// to is the plain list of handler user ids, such as getUserIdList produces.
		bean.setDto5(to);
		bean.setDto6(workHandUsers);
		bean.setDto7(variables);
		bean.setDto8(userId);
		bean.setDto9(deptId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/reader/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Queued by execution id after the circulation activity is created.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	
	}
	
	/**
	 * 挂起上一个任务，创建一个传阅任务
	 * @param executionId  *当前执行执行对象ID
	 * @param taskName  传阅任务节点名称
	 * @param to  *流程处理人ID列表
	 * @param workHandUsers  本次流程办理人，用于监控显示
	 * @param variables  *流程变量
	 * @param userId  *用户id
	 * @param deptId  *部门id
	 * @return
	 */
	public Map<String, Object> taskreader(String processInstanceId,String executionId,String taskName,String from,List<String> to,List<WorkHandUsers> workHandUsers,Map<String, Object> variables,String userId,String deptId){
		
		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// Same nine-slot layout as reader, except slot three holds taskName and the endpoint is
		// taskreader.
		Muti9Bean<String,String,String,String,List<String>,List<WorkHandUsers>,Map<String, Object>,String,String> bean = new Muti9Bean<String,String,String,String,List<String>,List<WorkHandUsers>,Map<String, Object>,String,String>();
		bean.setDto1(processInstanceId);
		bean.setDto2(executionId);
		bean.setDto3(taskName);
		bean.setDto4(userId);
		bean.setDto5(to);
		bean.setDto6(workHandUsers);
		bean.setDto7(variables);
		bean.setDto8(userId);
		bean.setDto9(deptId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/taskreader/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Queued by execution id after the circulation task is created.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	
	}

	/**
	 * 意见修改
	 * @param userId
	 * @param processInstanceId
	 * @param taskId
	 * @param ideamessage
	 * @return
	 */
	public String writeIdea(String userId,String processInstanceId,String taskId,String ideamessage) {

		// Filled from the reply body on success.
		String result = "";
		// The constructor sets all four slots at once in the order user, process instance, task,
		// opinion text; no write-back follows an opinion change.
		Muti4Bean<String,String,String,String> bean = new Muti4Bean<String,String,String,String>(userId,processInstanceId,taskId,ideamessage);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/writeIdea/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;

	}
	/**
	 * 结束流程
	 * @param executionId
	 * @param userId
	 * @param message
	 * @return
	 */
	public Map<String, Object> endProcessInstance(String executionId,
			String userId,String message) {

		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// Three strings in order: execution, user, message.
		Muti3Bean<String,String,String> bean = new Muti3Bean<String,String,String>(executionId,userId,message);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/endProcessInstance/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// Keyed by execution id, not by process instance, even though the whole instance ends.
			setProcinstAndTaskMessage(null, executionId, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}

		return rmap;
	}
	
	/**
	 * 挂起
	 * @param processInstanceId
	 * @return
	 */
	public Map<String, Object> suspend(String processInstanceId) {

		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// A single-slot bean holding only the process instance id.
		Muti1Bean<String> bean = new Muti1Bean<String>(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/suspend/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			// suspend and resume both queue a write-back keyed by process instance id, the same
			// key the start calls use.
			setProcinstAndTaskMessage(processInstanceId, null, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}

		return rmap;
	}

	/**
	 * 从挂起状态恢复
	 * @param processInstanceId
	 * @return
	 */
	public Map<String, Object> resume(String processInstanceId) {

		// Returned as the engine's map body.
		Map<String, Object> rmap = null;
		// Same single-slot payload as suspend; only the suffix differs.
		Muti1Bean<String> bean = new Muti1Bean<String>(processInstanceId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/resume/v1";
		ResponseMsg<Map<String, Object>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, Object>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
			setProcinstAndTaskMessage(processInstanceId, null, null);
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	}

	/**
	 * The method is named sign but posts to signTrack; its slot order is process instance,
	 * activity name, user, opinion, unlike writeIdea, which puts the user first, and it queues no
	 * write-back.
	 */
	@Override
	public String sign(String processInstanceId,String activityName,String userId,String ideamessage) {

		String result = "";
		Muti4Bean<String,String,String,String> bean = new Muti4Bean<String,String,String,String>(processInstanceId,activityName,userId,ideamessage);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/signTrack/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			result = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return result;

	}

	/**
	 * Read-only query on the operate path; formIds is sent as one string with no splitting here,
	 * and the typed list body is returned as the engine sends it.
	 */
	@Override
	public List<HistoryTaskVo> getAllHistoryTaskByFormIds(String formIds,
			String userId) {

		List<HistoryTaskVo> list = null;
		Muti2Bean<String,String> bean = new Muti2Bean<String,String>(formIds,userId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/getAllHistoryTaskByFormIds/v1";
		ResponseMsg<List<HistoryTaskVo>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<List<HistoryTaskVo>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			list = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}

		return list;

	}
	/**
	 * Stores the user selection for one step; selectUserModels is already a serialized string and
	 * is neither parsed nor checked here.
	 */
	@Override
	public void saveUserDefined(String processInstanceId,String stepId,String selectUserModels){
		
		Muti3Bean<String,String,String> bean = new Muti3Bean<String,String,String>(processInstanceId,stepId,selectUserModels);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/saveUserDefined/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		// The success branch is empty: the returned string is ignored and only a failure has an
		// effect, the throw.
		if(responseMsg.getRetCode().equals("200")){

		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}

	}
	/**
	 * The bean order is process instance, then step, the reverse of the order in the method name.
	 */
	@Override
	public List<BpmSelectPerson> getUserDefinedByStepIdAndProcessInstanceId (String processInstanceId,String stepId){

		List<BpmSelectPerson> list = null;
		Muti2Bean<String,String> bean = new Muti2Bean<String,String>(processInstanceId,stepId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/getUserDefinedByStepIdAndProcessInstanceId/v1";
		ResponseMsg<List<BpmSelectPerson>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<List<BpmSelectPerson>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			list = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}

		return list;

	}

	/**
	 * Slots are task id, process instance, user; the engine's string map comes back unchanged and
	 * nothing is written back locally.
	 */
	@Override
	public Map<String, String> setTodoAsFocusedTask(String taskId,String processInstanceId,String userId) {
		
		Map<String, String> rmap = null;
		Muti3Bean<String,String,String> bean = new Muti3Bean<String,String,String>(taskId,processInstanceId,userId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/setTodoAsFocusedTask/v1";
		ResponseMsg<Map<String, String>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, String>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	}

	/**
	 * Identified by a single dbId rather than the task, instance and user triple used to set the
	 * focus.
	 */
	@Override
	public Map<String, String> cancelTodoAsFocusedTask(String dbId) {

		Map<String, String> rmap = null;
		Muti1Bean<String> bean = new Muti1Bean<String>(dbId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/cancelTodoAsFocusedTask/v1";
		ResponseMsg<Map<String, String>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, String>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;
	}

	/**
	 * The caller's map is posted as the request body itself, with no bean wrapper, so its keys are
	 * the fields sent.
	 */
	@Override
	public Map<String, String> cleanTodoAsFocusedTask(Map<String, String> map) {

		Map<String, String> rmap = null;
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/cleanTodoAsFocusedTask/v1";
		ResponseMsg<Map<String, String>> responseMsg =RestClient.doPost(url, map,new GenericType<ResponseMsg<Map<String, String>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			rmap = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return rmap;

	}

	/**
	 * Slots are process instance, execution, target name; the engine's Boolean body is unboxed
	 * into the primitive result.
	 */
	@Override
	public boolean validateDestActiviity(String procinstDbid, String executionId, String targetName) {
		
		boolean flag = false;
		Muti3Bean<String,String,String> bean = new Muti3Bean<String,String,String>(procinstDbid,executionId,targetName);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/validateDestActiviity/v1";
		ResponseMsg<Boolean> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Boolean>>() {});
		if(responseMsg.getRetCode().equals("200")){
			flag = responseMsg.getResponseBody();
		}else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return flag;
	}


	/**
	 * Uses the display base path rather than the operate one, and posts the bare execution id
	 * string as the body instead of a bean.
	 */
	@Override
	public boolean isLastDealUser(String executionId) {
		
		boolean isLast = false;
		String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/isLastDealUser/v1";
		ResponseMsg<Boolean> responseMsg =RestClient.doPost(url, executionId,new GenericType<ResponseMsg<Boolean>>() {});
		if(responseMsg.getRetCode().equals("200")){
			isLast = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return isLast;
	}

	/**
	 * Also on the display path with a bare execution id body; the transition list is returned
	 * straight from the response.
	 */
	@Override
	public List<TransitionVo> getTransitionByConditionsVo(String executionId) {

		String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTransitionByConditionsVo/v1";
		ResponseMsg<List<TransitionVo>> responseMsg =RestClient.doPost(url, executionId,new GenericType<ResponseMsg<List<TransitionVo>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}


	/**
	 * The seven arguments travel in a named-key HashMap rather than a positional bean, so key
	 * spelling matters and order does not.
	 */
	@Override
	public TaskVoForUserSelect getTaskActivityForUserSelect(String processInstanceId, String executionId, String outcome, String type, String targetActivityName, String userId,String taskId) {

		TaskVoForUserSelect taskUserSelect = null;
		// Each key below is a field name the display endpoint receives; null arguments are kept as
		// null values.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("processInstanceId", processInstanceId);
		map.put("executionId", executionId);
		map.put("outcome", outcome);
		map.put("type", type);
		map.put("targetActivityName", targetActivityName);
		map.put("userId", userId);
		map.put("taskId", taskId);
		String url = RestClientConfig.getRestHost("bpmengine") + DISP_REST_URL + "/getTaskActivityForUserSelect/v1";
		ResponseMsg<TaskVoForUserSelect> responseMsg =RestClient.doPost(url, map,new GenericType<ResponseMsg<TaskVoForUserSelect>>() {});
		if(responseMsg.getRetCode().equals("200")){
			taskUserSelect = responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return taskUserSelect;
	}
	
	/**
	 * 根据表单id返回编码对应名称
	 */
	public Map<String, String> getActivitynamesByFormid(String id){
		// Reads through the operate path with a one-slot bean and returns the body map directly,
		// queuing nothing.
		Muti1Bean<String> bean = new Muti1Bean<String>(id);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/getActivitynamesByFormid/v1";
		ResponseMsg<Map<String, String>> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Map<String, String>>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}


	/**
	 * Runs the cascading delete in the background and returns at once; the caller gets no result
	 * or error from the deletion.
	 */
	@Override
	public void deleteProcessInstanceCascade(String processInstanceId) {
		
		// A null or empty id is only logged; the method goes on and still queues DeleteInstance
		// with that id.
		if(processInstanceId==null || processInstanceId.equals("")){
			log.error("processInstanceId的值为空");
		}
		DeleteInstance deleteInstance = new DeleteInstance(processInstanceId);
		ExecutorService service = BpmThreadManager.getExecutorService();
		// Same shared executor as the write-back and batch start jobs.
		service.execute(deleteInstance);
		
	}
	
	/**
	 * 根据表单ID获得流程ID，考虑流程结束时间
	 * */
	public String getInstanceIdByFormid(String formid){
		
		// Resolves a process instance id from a form id through the getInstanceIdByFormid
		// endpoint.
		Muti1Bean<String> bean = new Muti1Bean<String>(formid);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/getInstanceIdByFormid/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}

	/**
	 * 根据表单ID获得流程ID，不考虑流程结束时间
	 * */
	public String getInstanceIdByFormidForRun(String formid){
		
		// Same payload as getInstanceIdByFormid; only the ForRun endpoint suffix differs.
		Muti1Bean<String> bean = new Muti1Bean<String>(formid);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/getInstanceIdByFormidForRun/v1";
		ResponseMsg<String> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<String>>() {});
		if(responseMsg.getRetCode().equals("200")){
			return responseMsg.getResponseBody();
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}
	/**
	 * 异步回写流程实例表和流程任务表的业务信息
	 * */
	@Override
	public void setProcinstAndTaskMessage(String procinstId, String executionId, String taskId) {
		
		// A fresh ClientWriteBack per call, given whichever ids the caller has; in this class
		// callers pass either the process instance id or the execution id and leave the task id
		// null.
		ClientWriteBack writeBack = new ClientWriteBack(procinstId,executionId,taskId,commonHibernateDao);
		ExecutorService service = BpmThreadManager.getExecutorService();
		long start = System.currentTimeMillis();
		// Submitted with execute, so the calling request does not wait for the write-back.
		service.execute(writeBack);
		
		// Goes to standard output rather than the logger and measures only the span around
		// execute.
		System.out.println("=========writeback is: "+(System.currentTimeMillis() - start)+"=====");
	}
	/**
	 * Synchronous, unlike deleteProcessInstanceCascade: it waits for the engine's answer, and a
	 * failure throws to the caller.
	 */
	@Override
	public void deleteProcessInstanceByFormId(String formId) {
		
		Muti1Bean<String> bean = new Muti1Bean<String>(formId);
		String url = RestClientConfig.getRestHost("bpmengine") + OPER_REST_URL + "/deleteProcessInstanceByFormId/v1";
		// ResponseMsg<Void> because no body is expected; only the return code is checked.
		ResponseMsg<Void> responseMsg =RestClient.doPost(url, bean,new GenericType<ResponseMsg<Void>>() {});
		if(responseMsg.getRetCode().equals("200")){
		} else {
			log.error("url:"+url+",error:"+responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}
	
	/**
	 * Parses form JSON into an untyped map, as Jackson binds it by default: nested objects as
	 * LinkedHashMap and arrays as ArrayList.
	 */
	public Map getFormJson(String formJson, ObjectMapper objectMapper) {
		// Spring's Assert throws IllegalArgumentException for null, before the literal checks
		// below.
		Assert.notNull(formJson);
		// The literal text "undefined" becomes an empty object, so it yields an empty map instead
		// of a parse error.
		if("undefined".equals(formJson)){
			formJson = "{}";
		}
		// The literal text "null" is handled the same way; without it Jackson would map it to
		// null.
		if("null".equals(formJson)){
			formJson = "{}";
		}
		// Parse errors are printed and swallowed, then null is returned, so callers see null for
		// bad JSON but an empty map for "undefined" or "null".
		try {
			return objectMapper.readValue(formJson, Map.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the top-level "compelManner" value from the selection JSON. It returns "" when the
	 * input is null, blank or the JSON null, the key is absent, or the JSON does not parse.
	 */
	public String getCompelManner(String userJson, ObjectMapper objectMapper) {
		String compelManner = "";
		// trim is used only for the tests; the untrimmed text is what gets parsed.
		if(userJson!= null && userJson.trim().length()>0 && !"null".equals(userJson.trim())){  
        try {
			Map<String, Object> maps = objectMapper.readValue(userJson, Map.class); 
			// A parsed map holds each key at most once, so at most one assignment to compelManner
			// happens.
			for(Map.Entry<String, Object> entry : maps.entrySet()){
				String key = entry.getKey();
				if(ComUtil.replaceNull2Space(key).equals("compelManner")){
					// Concatenating "" makes a JSON number 1 arrive as "1" and a JSON null arrive
					// as the text "null" before replaceNull2Space is applied.
					compelManner = ComUtil.replaceNull2Space(entry.getValue()+""); 
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		return compelManner;
	}
	
	public String getMessage(String userJson, ObjectMapper objectMapper) {
		String message = "";
		try {
			 // The guard sits inside the try here, unlike getCompelManner, but both return "" for
			 // the same null, blank and "null" inputs.
			 if(userJson!= null && userJson.trim().length()>0 && !"null".equals(userJson.trim())){  
				Map<String, Object> maps = objectMapper.readValue(userJson, Map.class);
				for(Map.Entry<String, Object> entry : maps.entrySet()){
					String key = entry.getKey();
					if(ComUtil.replaceNull2Space(key).equals("idea")){
						// As with compelManner, the value is stringified with "", so a boolean
						// true becomes "true".
						message = ComUtil.replaceNull2Space(entry.getValue()+""); 
						// Only the first "idea" key is used. Parse failures and blank or JSON null
						// input return "".
						break;
					}
				}
			 }
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Typed parse: each SelectedResultTaskModel in users becomes one entry keyed by its target
	 * activity name, holding a Membership per non-null selected user, with no group and no
	 * duplicate removal.
	 */
	public Map<String, List<Membership>> getMembershipMap2(String userJson, ObjectMapper objectMapper) {

		// Returned even on failure; null, blank or unparsable input gives an empty map, because
		// readValue fails before any entry is added.
		Map<String, List<Membership>> targetUser = new HashMap<String, List<Membership>>();

		try {
			if(userJson!= null && userJson.trim().length()>0){

				// Binds straight to SelectedResultModel, so field names come from that class
				// rather than from string key checks.
				SelectedResultModel resultModel = objectMapper.readValue(userJson, SelectedResultModel.class);
				if(resultModel != null){

					ArrayList<SelectedResultTaskModel> resultTasks = resultModel.getUsers();
					if(resultTasks != null && resultTasks.size()>0){
						for(SelectedResultTaskModel resultTask:resultTasks){
							if(resultTask != null){

								// Created per task even when it has no selected users, so such a
								// task still gets an entry mapped to an empty list.
								List<Membership> membershipList = new ArrayList<Membership>();

								ArrayList<SelectResultUserModel> resultUsers = resultTask.getSelectedUsers();
								if(resultUsers != null && resultUsers.size()>0){
									for(SelectResultUserModel resultUser:resultUsers){
										if(resultUser != null){
											MembershipImpl membership = new MembershipImpl();

											UserImpl user = new UserImpl();
											// Null ids and names from the model pass through
											// replaceNull2Space before being set.
											user.setId(ComUtil.replaceNull2Space(resultUser.getUserId()));
											user.setName(ComUtil.replaceNull2Space(resultUser.getUserName()));

											DeptImpl dept = new DeptImpl();
											dept.setId(ComUtil.replaceNull2Space(resultUser.getDeptId()));
											dept.setName(ComUtil.replaceNull2Space(resultUser.getDeptName()));

											membership.setUser(user);
											membership.setDept(dept);
											membershipList.add(membership);
										}
									}
								}
								// A later task with the same activity name replaces the earlier
								// list; a null name becomes the HashMap's null key.
								targetUser.put(resultTask.getTargetActivityName(), membershipList);
							}
						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return targetUser;
	}


	/**
	 * Map-based parser of the same JSON; unlike getMembershipMap2 it also sets a group from
	 * groupbyId, keeps a user only once per target activity, and skips users missing a name or
	 * department.
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public Map<String, List<Membership>> getMembershipMap(String userJson,ObjectMapper objectMapper){
		
		// Returned with whatever entries were put before any parse error in a nested selectedUsers
		// value.
		Map<String, List<Membership>> targetUser = new HashMap<String, List<Membership>>();	 
        try {
			// Unlike getMembershipMap2 there is no blank check before parsing.
			Map<String, Object> maps = objectMapper.readValue(userJson, Map.class); 
			for(Map.Entry<String, Object> entry : maps.entrySet()){
				String key = entry.getKey(); 
				if (!ComUtil.replaceNull2Space(key).equals("users")) {
					continue;
				}
				
				// The unchecked cast relies on Jackson's default binding of a JSON array of
				// objects to ArrayList of LinkedHashMap; another shape throws ClassCastException,
				// which none of the catch clauses here handles.
				ArrayList<LinkedHashMap<String, Object>> userlist = (ArrayList<LinkedHashMap<String, Object>>) entry.getValue();
					if (userlist == null || userlist.size() == 0) {
						continue;
					}
					for (LinkedHashMap<String, Object> lhMap : userlist) {
						String targetActivityName = "";
						// One list per element of users; it is put in the result only if the
						// element has a non-empty target activity name.
						List<Membership> membershipList = new ArrayList<Membership>();
						// Created per element, so the same user may appear under several
						// activities but only once under each.
						Map<String, String> seenUserIds = new HashMap<String,String>();
						Iterator<Map.Entry<String, Object>> iterator = lhMap.entrySet().iterator();
						while(iterator.hasNext()){
							Map.Entry lhEntry = iterator.next();
							String lhKey = lhEntry.getKey().toString();
							lhMap.get(lhKey);
						}
						
						for (Map.Entry<String, Object> e : lhMap.entrySet()) {
							String fieldName = e.getKey();
							if ("selectedUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
								// The value's toString text is parsed again as a JSON list; a
								// failure there leaves the method through the outer catch clauses,
								// keeping the entries already put.
								List<LinkedHashMap<String, String>> uList = objectMapper.readValue(e.getValue().toString(), List.class);
								
								if (uList == null || uList.size() == 0) {
									continue;
								}
								// These live outside the per-user loop: a field missing from one
								// element keeps the value seen earlier. If element one has a
								// userId, userName and deptId but no deptName, nothing is added
								// and those values carry into element two, whose deptName then
								// completes a membership.
								String userId = "";
								String userName = "";
								String deptId = "";
								String deptName = "";
								// groupbyId is never cleared after a membership is built, so it
								// carries over to later users until another non-empty groupbyId
								// appears.
								String groupbyId = "";
								for (LinkedHashMap<String, String> map : uList) {
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("userId")))) {
										userId = (String) map.get("userId");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("userName")))) {
										userName = (String) map.get("userName");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("deptId")))) {
										deptId = (String) map.get("deptId");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("deptName")))) {
										deptName = (String) map.get("deptName");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("groupbyId")))) {
										groupbyId = (String) map.get("groupbyId");
									}
									// All four of user id, user name, department id and department
									// name must be non-empty; a group id is not required.
									if ((!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(userId)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(userName)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(deptId)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(deptName)))) {
										MembershipImpl membership = new MembershipImpl();
										
										UserImpl user = new UserImpl();
										user.setId(ComUtil.replaceNull2Space(userId));
										user.setName(ComUtil.replaceNull2Space(userName));
										
										DeptImpl dept = new DeptImpl();
										dept.setId(ComUtil.replaceNull2Space(deptId));
										dept.setName(ComUtil.replaceNull2Space(deptName));
										
										membership.setUser(user);
										membership.setDept(dept);
										
										GroupImpl group = new GroupImpl();
										
										// The group id is set as read, without replaceNull2Space,
										// unlike the user and department fields.
										group.setId(groupbyId);
										membership.setGroup(group);
						
										// A repeated user id within the same activity is skipped,
										// keeping the first membership built for it.
										if (!seenUserIds.containsKey(ComUtil.replaceNull2Space(userId))) {
											
											seenUserIds.put(ComUtil.replaceNull2Space(userId), userId);
											
											membershipList.add(membership);
										}
										// Cleared only after a complete membership, so a partial
										// record can still be completed by the next element.
										userId = "";
										userName = "";
										deptId = "";
										deptName = "";
										
									}
								}
							}
							
							// targetActivityName may come before or after selectedUsers, since the
							// name is only used after all fields are read.
							if ("targetActivityName".equals(ComUtil.replaceNull2Space(fieldName))) {
								targetActivityName = e.getValue()+"";
							}
						}
						// Elements without a non-empty target activity name are dropped, along
						// with their memberships.
						if(!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(targetActivityName))){
							targetUser.put(targetActivityName, membershipList);
						}
						
						
					}
					
					if (ComUtil.replaceNull2Space(key).equals("idea")){
						
					}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return targetUser;
	}

	/**
	 * Maps each target activity name to its end-user work-hand records. A null, blank or JSON null
	 * userJson returns an empty map. A later entry with the same activity name replaces the earlier
	 * one.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<WorkHandUsers>> getWorkhandMap(String userJson,ObjectMapper objectMapper){
		
		Map<String, List<WorkHandUsers>> workhandMap = new HashMap<String, List<WorkHandUsers>>();	 
        try {
        	// Same null, blank and "null" guard as getCompelManner; any of them skips straight to
        	// returning the empty map.
        	if(userJson!= null && userJson.trim().length()>0 && !"null".equals(userJson.trim())){
        		Map<String, Object> maps = objectMapper.readValue(userJson, Map.class); 
    			for(Map.Entry<String, Object> entry : maps.entrySet()){
    				
    				String key = entry.getKey(); 
    				
    				if (!ComUtil.replaceNull2Space(key).equals("users")) {
    					continue;
    				}
    				
    				// Relies on the same default Jackson binding of arrays and objects; a
    				// different shape throws an uncaught ClassCastException.
    				ArrayList<LinkedHashMap<String, Object>> userlist = (ArrayList<LinkedHashMap<String, Object>>) entry.getValue();
    					if (userlist == null || userlist.size() == 0) {
    						continue;
    					}
    					for (LinkedHashMap<String, Object> lhMap : userlist) {
    						String targetActivityName = "";
    						// Built per element; the element's final target activity name decides
    						// where it goes.
    						List<WorkHandUsers> WorkHandUserList = new ArrayList<WorkHandUsers>();
    						for (Map.Entry<String, Object> e : lhMap.entrySet()) {
    							String fieldName = e.getKey();
    							if ("selectedUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
    								
    							}
    							if ("workhandUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
    								
    								// workhandUsers is cast as already bound, with no re-parse of
    								// its text.
    								ArrayList<LinkedHashMap<String, Object>> workhanduserList = (ArrayList<LinkedHashMap<String, Object>>) e.getValue();
    								if (workhanduserList == null || workhanduserList.size() == 0) {
    									// continue here skips only this field and moves on to the
    									// element's other keys, such as targetActivityName.
    									continue;
    								}
    								for (LinkedHashMap<String, Object> workhanduserMap : workhanduserList) {
    									// One record per workhandUsers element; keys not checked
    									// below are ignored.
    									WorkHandUsers workHandUsers = new WorkHandUsers();
    									for(Map.Entry<String, Object> entryWorkHand : workhanduserMap.entrySet()){
    										String whkey = entryWorkHand.getKey();
    										// Every value is stringified first, so booleans arrive
    										// as "true" or "false" and a JSON null as "null";
    										// Boolean.parseBoolean then gives true only for
    										// "true", ignoring case.
    										String whvalue = ComUtil.replaceNull2Space(entryWorkHand.getValue()+"");
    										
    										if(ComUtil.replaceNull2Space(whkey).equals("beginUserId")){
    											workHandUsers.setBeginUserId(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("beginUserName")){
    											workHandUsers.setBeginUserName(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("beginDeptId")){
    											workHandUsers.setBeginDeptId(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("beginDeptName")){
    											workHandUsers.setBeginDeptName(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("endUserId")){
    											workHandUsers.setEndUserId(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("endUserName")){
    											workHandUsers.setEndUserName(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("endDeptId")){
    											workHandUsers.setEndDeptId(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("endDeptName")){
    											workHandUsers.setEndDeptName(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("isBeginUser")){
    											workHandUsers.setIsBeginUser(Boolean.parseBoolean(whvalue));
    										} else if(ComUtil.replaceNull2Space(whkey).equals("isEndUser")){
    											workHandUsers.setIsEndUser(Boolean.parseBoolean(whvalue));
    										} else if(ComUtil.replaceNull2Space(whkey).equals("middleUserId")){
    											workHandUsers.setMiddleUserId(whvalue);
    										} else if(ComUtil.replaceNull2Space(whkey).equals("middleUserName")){
    											workHandUsers.setMiddleUserName(whvalue);
    										}
    									}
    									// Only records whose isEndUser is true are kept; records
    									// marked only as begin users are dropped.
    									if(workHandUsers.getIsEndUser()){
    										WorkHandUserList.add(workHandUsers);
    									}
    								}
    								
    							}
    							
    							if ("targetActivityName".equals(ComUtil.replaceNull2Space(fieldName))) {
    								targetActivityName = e.getValue()+"";
    							}
    						}
    						// An element with a name but no end users still maps to an empty list.
    						if(!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(targetActivityName))){
    							workhandMap.put(targetActivityName, WorkHandUserList);
    						}
    						
    						
    					}
    			}
        	}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return workhandMap;
	}
	/**
	 * Flattens the selected users of every target activity into one list under the fixed key
	 * "user"; activity names are ignored, and a user id is kept only the first time it is seen
	 * anywhere in the input.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<MembershipImpl>> getUserMembershipMap(String userJson,ObjectMapper objectMapper){
		
		Map<String,List<MembershipImpl>> memberMap = new HashMap<String,List<MembershipImpl>>();
		// Put into the map before filling, so the returned map always holds "user", empty if
		// parsing fails or no user qualifies.
		List<MembershipImpl> memberList = new ArrayList<MembershipImpl>();
		memberMap.put("user", memberList);
		// A linear list, so each contains check scans every id kept so far.
		List<String> seenUserIds = new ArrayList<String>();
        try {
			// No null or blank check comes before parsing here.
			Map<String, Object> maps = objectMapper.readValue(userJson, Map.class); 
			for(Map.Entry<String, Object> entry : maps.entrySet()){
		
				String key = entry.getKey(); 
				if (!ComUtil.replaceNull2Space(key).equals("users")) {
					continue;
				}
				
				ArrayList<LinkedHashMap<String, Object>> userlist = (ArrayList<LinkedHashMap<String, Object>>) entry.getValue();
					if (userlist == null || userlist.size() == 0) {
						continue;
					}
					for (LinkedHashMap<String, Object> lhMap : userlist) {
						
						for (Map.Entry<String, Object> e : lhMap.entrySet()) {
							String fieldName = e.getKey();
							if ("selectedUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
								
								// Direct cast of the bound list, not the toString re-parse used in
								// getMembershipMap.
								ArrayList<LinkedHashMap<String, String>> uList = (ArrayList<LinkedHashMap<String, String>>) e.getValue();
								if (uList == null || uList.size() == 0) {
									continue;
								}
								// Same carry-over as getMembershipMap: missing fields keep earlier
								// values until a complete user is built and these four are
								// cleared.
								String userId = "";
								String userName = "";
								String deptId = "";
								String deptName = "";
								for (LinkedHashMap<String, String> map : uList) {
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("userId")))) {
										userId = (String) map.get("userId");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("userName")))) {
										userName = (String) map.get("userName");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("deptId")))) {
										deptId = (String) map.get("deptId");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("deptName")))) {
										deptName = (String) map.get("deptName");
									}
									if ((!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(userId)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(userName)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(deptId)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(deptName)))) {
										
										// Removes duplicates across all activities, unlike
										// getMembershipMap, which removes them per activity.
										if(seenUserIds != null && !seenUserIds.contains(ComUtil.replaceNull2Space(userId))){
											
											seenUserIds.add(ComUtil.replaceNull2Space(userId));
											
											/**转换成 MembershipImpl*/
											MembershipImpl membership = new MembershipImpl();
											
											// Unlike the other parsers, the User also carries the
											// department id and name besides the separate
											// DeptImpl.
											User user = new UserImpl();
											user.setId(ComUtil.replaceNull2Space(userId));
											user.setName(ComUtil.replaceNull2Space(userName));
											user.setDeptId(ComUtil.replaceNull2Space(deptId));
											user.setDeptName(ComUtil.replaceNull2Space(deptName));
											membership.setUser(user);
											
											DeptImpl dept = new DeptImpl();
											dept.setId(ComUtil.replaceNull2Space(deptId));
											dept.setName(ComUtil.replaceNull2Space(deptName));
											membership.setDept(dept);
											
											// No group is set on these memberships.
											memberList.add(membership);
										}
										
										userId = "";
										userName = "";
										deptId = "";
										deptName = "";
									}
								}
							}
						}
					}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return memberMap;
	}

	/**
	 * Same traversal and completeness rule as getUserMembershipMap, but only the ids are returned,
	 * in first-seen order without duplicates.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getUserIdList(String userJson, ObjectMapper objectMapper) {
		
		List<String> userIdList = new ArrayList<String>();
		List<String> seenUserIds = new ArrayList<String>();
        try {
			// No blank check before parsing; a parse failure returns whatever ids were collected,
			// which is none because parsing happens first.
			Map<String, Object> maps = objectMapper.readValue(userJson, Map.class); 
			for(Map.Entry<String, Object> entry : maps.entrySet()){
		
				String key = entry.getKey(); 
				if (!ComUtil.replaceNull2Space(key).equals("users")) {
					continue;
				}
				
				ArrayList<LinkedHashMap<String, Object>> userlist = (ArrayList<LinkedHashMap<String, Object>>) entry.getValue();
					if (userlist == null || userlist.size() == 0) {
						continue;
					}
					for (LinkedHashMap<String, Object> lhMap : userlist) {
						
						for (Map.Entry<String, Object> e : lhMap.entrySet()) {
							String fieldName = e.getKey();
							if ("selectedUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
								
								ArrayList<LinkedHashMap<String, String>> uList = (ArrayList<LinkedHashMap<String, String>>) e.getValue();
								if (uList == null || uList.size() == 0) {
									continue;
								}
								String userId = "";
								String userName = "";
								String deptId = "";
								String deptName = "";
								for (LinkedHashMap<String, String> map : uList) {
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("userId")))) {
										userId = (String) map.get("userId");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("userName")))) {
										userName = (String) map.get("userName");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("deptId")))) {
										deptId = (String) map.get("deptId");
									}
									if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space((String) map.get("deptName")))) {
										deptName = (String) map.get("deptName");
									}
									// Names and departments are gathered only to decide
									// completeness: an id without userName, deptId or deptName is
									// not listed. For {userId "a", userName "A"} with no
									// department, "a" is skipped unless a later element supplies
									// both department fields.
									if ((!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(userId)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(userName)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(deptId)))
											&& (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(deptName)))) {
										
										if(seenUserIds != null && !seenUserIds.contains(ComUtil.replaceNull2Space(userId))){
											
											seenUserIds.add(ComUtil.replaceNull2Space(userId));
											
											// The stored id is the replaceNull2Space form, the
											// same form used for the duplicate check.
											userIdList.add(ComUtil.replaceNull2Space(userId));
											
										}
										
										// Cleared only after a complete user, as in the other
										// selectedUsers parsers.
										userId = "";
										userName = "";
										deptId = "";
										deptName = "";
									}
								}
							}
						}
					}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userIdList;
	}
	
	/**
	 * Collects end-user work-hand records from every target activity into one flat list, ignoring
	 * activity names and keeping duplicates.
	 */
	@SuppressWarnings("unchecked")
	public List<WorkHandUsers> getWorkHandUserIdList(String userJson, ObjectMapper objectMapper){
		
		List<WorkHandUsers> workHandUserList = new ArrayList<WorkHandUsers>();
		
        try {
        	
			Map<String, Object> maps = objectMapper.readValue(userJson, Map.class); 

			// The text "null" or an empty object returns null rather than an empty list, while a
			// parse error or input without users returns the empty list.
			if(maps == null || maps.size() == 0){
				return null;
			}
			
			for(Map.Entry<String, Object> entry : maps.entrySet()){
				
				String key = entry.getKey(); 
				
				if (!ComUtil.replaceNull2Space(key).equals("users")) {
					continue;
				}
				
				ArrayList<LinkedHashMap<String, Object>> userlist = (ArrayList<LinkedHashMap<String, Object>>) entry.getValue();
					if (userlist == null || userlist.size() == 0) {
						continue;
					}
					for (LinkedHashMap<String, Object> lhMap : userlist) {
						
						for (Map.Entry<String, Object> e : lhMap.entrySet()) {
							String fieldName = e.getKey();
							if ("selectedUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
								
							}
							
							if ("workhandUsers".equals(ComUtil.replaceNull2Space(fieldName))) {
								
								// Relies on Jackson's default list-of-maps binding, as in
								// getWorkhandMap.
								ArrayList<LinkedHashMap<String, Object>> workhanduserList = (ArrayList<LinkedHashMap<String, Object>>) e.getValue();
								if (workhanduserList == null || workhanduserList.size() == 0) {
									continue;
								}
								for (LinkedHashMap<String, Object> workhanduserMap : workhanduserList) {
									WorkHandUsers workHandUsers = new WorkHandUsers();
									for(Map.Entry<String, Object> entryWorkHand : workhanduserMap.entrySet()){
										String whkey = entryWorkHand.getKey();
										// Stringified before any check, so a JSON null becomes
										// "null" and isEndUser true becomes "true".
										String whvalue = ComUtil.replaceNull2Space(entryWorkHand.getValue()+"");
										
										if(ComUtil.replaceNull2Space(whkey).equals("beginUserId")){
											workHandUsers.setBeginUserId(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("beginUserName")){
											workHandUsers.setBeginUserName(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("beginDeptId")){
											workHandUsers.setBeginDeptId(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("beginDeptName")){
											workHandUsers.setBeginDeptName(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("endUserId")){
											workHandUsers.setEndUserId(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("endUserName")){
											workHandUsers.setEndUserName(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("endDeptId")){
											workHandUsers.setEndDeptId(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("endDeptName")){
											workHandUsers.setEndDeptName(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("isBeginUser")){
											workHandUsers.setIsBeginUser(Boolean.parseBoolean(whvalue));
										} else if(ComUtil.replaceNull2Space(whkey).equals("isEndUser")){
											workHandUsers.setIsEndUser(Boolean.parseBoolean(whvalue));
										} else if(ComUtil.replaceNull2Space(whkey).equals("middleUserId")){
											workHandUsers.setMiddleUserId(whvalue);
										} else if(ComUtil.replaceNull2Space(whkey).equals("middleUserName")){
											workHandUsers.setMiddleUserName(whvalue);
										}
									}
									// Same end-user filter as getWorkhandMap; records that are not
									// end users are dropped.
									if(workHandUsers.getIsEndUser()){
										workHandUserList.add(workHandUsers);
									}
								}
							}
						}
					}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return workHandUserList;
	}

	/**
	 * Serializes the selectedUsers of the last task in users that has any; earlier tasks'
	 * selections are overwritten, and "" is returned when none qualify or parsing fails.
	 */
	public String getStepUserDefinedStrs(String userJson, ObjectMapper objectMapper) {
		
		String returnStr = "";


		try {
			if(userJson!= null && userJson.trim().length()>0){

				// Typed bind to SelectedResultModel, the same model getMembershipMap2 reads.
				SelectedResultModel resultModel = objectMapper.readValue(userJson, SelectedResultModel.class);
				if(resultModel != null){

					ArrayList<SelectedResultTaskModel> resultTasks = resultModel.getUsers();
					if(resultTasks != null && resultTasks.size()>0){
						for(SelectedResultTaskModel resultTask:resultTasks){
							if(resultTask != null){

								ArrayList<SelectResultUserModel> resultUsers = resultTask.getSelectedUsers();
								if(resultUsers != null && resultUsers.size()>0){

									// A fresh default ObjectMapper writes the output, so any
									// configuration on the caller's mapper affects reading only.
									ObjectMapper mapper = new ObjectMapper();
									// Runs again for each qualifying task, so only the last one's
									// list survives in returnStr.
									returnStr = mapper.writeValueAsString(resultUsers);

								}
							}


						}
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnStr;
	}


	/**
	 * Takes the logged-in user id from the request through SessionHelper and returns
	 * getLastDeptIdOrChiefId's result for that user unchanged.
	 */
	@Override
	public String getCurrentDeptId(HttpServletRequest request) {
		return sysCustomedAPI.getLastDeptIdOrChiefId(SessionHelper.getLoginSysUserId(request));
	}
}
