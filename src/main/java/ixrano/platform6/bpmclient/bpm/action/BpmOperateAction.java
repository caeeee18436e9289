/*
 * Spring MVC controller that exposes workflow operations over HTTP. It covers starting,
 * submitting, jumping, rejecting, withdrawing, transferring, notifying readers, signing,
 * suspending, resuming and ending process instances, plus batch submission and marking tasks as
 * focused. Most handlers follow one path: take the current user id and department, from the
 * session attribute "userId" with bpmOperateService.getCurrentDeptId or from SessionHelper; parse
 * userJson and formJson through service helpers with a fresh ObjectMapper; then hand everything to
 * one BpmOperateService call. Most handlers catch any exception and return it as an "error" (or
 * "flag") entry in the ModelAndView instead of throwing. The focus-task handlers let exceptions
 * escape. Batch retreat and batch auto-submit pass work to a shared executor and answer before it
 * finishes.
 */
package ixrano.platform6.bpmclient.bpm.action;

import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmclient.bpm.service.BpmOperateService;
import ixrano.platform6.bpmclient.bpm.service.impl.RetreatBackInBatch;
import ixrano.platform6.bpmclient.bpm.service.impl.SubmitInstanceInBatch;
import ixrano.platform6.bpmclient.bpm.service.impl.SubmitInstanceInBatchSync;
import ixrano.platform6.bpmclient.dto.org.Membership;
import ixrano.platform6.bpmclient.dto.org.impl.MembershipImpl;
import ixrano.platform6.bpmclient.dto.sys.BpmSelectPerson;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonUtil;
import ixrano.platform6.core.threadPool.BpmThreadManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every handler path below sits under this prefix; apart from the injected service, the controller
 * keeps no instance state, so requests share nothing through it.
 */
@Controller
@RequestMapping("/bpm/clientbpmoperateaction")
public class BpmOperateAction {
	
	/**
	 * The single collaborator: every parse helper and every workflow action in this class goes
	 * through this service instance.
	 */
	@Autowired
	private BpmOperateService bpmOperateService;
	
	/**
	 * 启动流程
	 * @param processDefId          流程id
	 * @param formCode              表单id
	 * @param jsonString            json格式的表单数据
	 * @return ModelAndView
	 */
	@RequestMapping("/dostart")
	@ResponseBody
	public ModelAndView doStart(String processDefId,
								String formCode, String jsonString) {
		// Starts an instance of processDefId bound to formCode. The request is not a parameter, so
		// it is read from RequestContextHolder, which requires the call to run on a thread with a
		// bound Spring request.
		ModelAndView mav = new ModelAndView();
		// Stays null if the start call throws, in which case neither processInstanceId nor taskUrl
		// is added and only "error" is returned.
		String processInstanceId = null;
		String taskUrl = "";
		try {
			Map<String, Object> variables = new HashMap<String, Object>();
			// instanceof is false for null, so a missing jsonString leaves variables as an empty
			// map rather than passing null to parseJSON2Map.
			if (jsonString instanceof String) {
				variables = JsonUtil.parseJSON2Map(jsonString);
			}
            //获取request
            HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
            //获取当前登录用户userId
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			processInstanceId = bpmOperateService
					.startProcessInstanceById(processDefId, formCode, userId, deptId, variables);
			// String.valueOf turns a null id into the four-character text "null", so getTaskUrl
			// always receives a non-null string; the second argument is passed as an empty string.
			taskUrl = bpmOperateService.getTaskUrl(String.valueOf(processInstanceId),"");
			mav.addObject("processInstanceId", processInstanceId);
			mav.addObject("taskUrl", taskUrl);
		} catch (Exception e) {
			// The message is concatenated as-is; an exception with no message yields the prefix
			// followed by "null".
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 提交当前任务
	 * @return
	 */
	@RequestMapping("/dosubmit")
	@ResponseBody
	public ModelAndView doSubmit(String instanceId, String taskId,
								String userJson, String outcome,
								String formJson, HttpServletRequest request, 
								HttpServletResponse response) throws Exception{
		// Completes one task for the current user, carrying the opinion, handling mode, next-step
		// assignees and form variables parsed from the request.
		ModelAndView mav = new ModelAndView();
		// trim() makes a whitespace-only taskId count as missing; instanceId is not checked here
		// and goes to completeTask as received.
		if(taskId==null || taskId.trim().length()==0){
			mav.addObject("error", "参数[taskId]不允许空");
			return mav;
		}
		try {
            //获取当前登录用户userId
            String userId = (String)request.getSession().getAttribute("userId");
            //获取当前登录用户登录到的部门
            String deptId = bpmOperateService.getCurrentDeptId(request);
			// All four parse calls below read the same userJson, each extracting a different part:
			// opinion text, handling mode, assignee memberships keyed by string, and work-hand
			// users keyed by string.
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
            Map<String, List<WorkHandUsers>> workHandUserMap = bpmOperateService.getWorkhandMap(userJson, objectMapper);
            Map<String, Object> variables = new HashMap<String, Object>();
            // formJson is parsed only when its normalised form differs from ComUtil.EMPTY;
            // otherwise completeTask gets an empty, non-null variables map.
            if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(formJson))) {
				// 节点控制
				variables = bpmOperateService.getFormJson(formJson, objectMapper);
			}
			// Success is signalled only by the absence of an "error" entry; nothing else is added
			// to the model.
			bpmOperateService.completeTask(instanceId, taskId, userId, deptId, outcome,
					membershipMap, workHandUserMap, variables, message, compelManner);

		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 跳转
	 */
	@RequestMapping("/dojump")
	@ResponseBody
	public ModelAndView doJump( String procinstDbid,
			 String executionId,
			 String userJson,
			 String activityName,
			 HttpServletRequest request,
			 HttpServletResponse response){
		// Moves the execution to the named activityName, passing along the parsed assignees and
		// opinion.
		ModelAndView mav = new ModelAndView();
		try {
			// Accepts the instance id under a second request parameter name: a request with
			// instanceId=100 and no procinstDbid ends up with procinstDbid "100".
			String instanceId = request.getParameter("instanceId");
			// The fallback applies only when procinstDbid is null; an empty procinstDbid is kept
			// and instanceId is ignored.
			if(procinstDbid==null&&instanceId!=null){
				procinstDbid=instanceId;
			}
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
			// Unlike doSubmit, the jump takes work-hand users as a flat list rather than a map.
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
			// The jump always receives an empty variables map; no form data is read by this
			// endpoint.
			Map<String, Object> variables = new HashMap<String, Object>();
            //获取当前登录用户userId
            String userId = (String)request.getSession().getAttribute("userId");
            //获取当前登录用户登录到的部门
            String deptId = bpmOperateService.getCurrentDeptId(request);
			bpmOperateService.doJump(procinstDbid, executionId, activityName, membershipMap, workHandUsers, message, compelManner, variables, userId, deptId);
		} catch (Exception e) {
			mav.addObject("error", "操作失败："+e.getMessage());
		}
		return mav;
	}

	/**
	 * 流程驳回至首节点
	 */
	@RequestMapping("/dobacktofirst")
	@ResponseBody
	public ModelAndView doRejectToFirstAct(String executionId,
			String userJson,
			String procinstDbid, HttpServletRequest request,
			HttpServletResponse response) {
		// Rejects the execution back to the first activity; it uses the same userJson parsing and
		// current-user lookup as the other reject and withdraw handlers.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);

			// procinstDbid is passed last, after userId and deptId, matching the service
			// signature.
			bpmOperateService.rejectToFirstAct(executionId, membershipMap, workHandUsers, message, compelManner,
					userId, deptId,procinstDbid);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}	
	
	/**
	 * 批量流程回退到发起节点
	 */
	@RequestMapping("/doBatchRetreatBack")
	@ResponseBody
	public ModelAndView doBatchRetreatBack(String formIds, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Queues a retreat back to the start node for several forms. formIds is required, and
		// whitespace alone counts as missing.
		ModelAndView mav = new ModelAndView();
		if(formIds==null || formIds.trim().length()==0){
			mav.addObject("error", "参数[formIds]不允许空");
			return mav;
		}
		try {
            // Accepts ';' as a separator by normalising to commas, so "a;b,c" becomes "a,b,c"
            // before it reaches RetreatBackInBatch.
            formIds = formIds.replace(';', ',');
            //获取当前登录用户userId
            String userId = SessionHelper.getLoginSysUserId(request);
            //获取当前登录用户登录到的部门
            String deptId = SessionHelper.getCurrentDeptId(request);
            // The runnable captures ids, user and department at request time, so it does not
            // depend on the request or session once queued.
            RetreatBackInBatch retreatInBatch = new RetreatBackInBatch(formIds, userId,deptId);
            ExecutorService service = BpmThreadManager.getExecutorService();
            // execute() returns without waiting; a "success" flag only means the task was handed
            // to the shared executor, and any failure inside it cannot reach this response.
            service.execute(retreatInBatch);
            
			mav.addObject("flag", "success");		
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 驳回至上一节点
	 */
	@RequestMapping("/dobacktoprev")
	@ResponseBody
	public ModelAndView doRejectToPrevAct(String executionId,
			String userJson,
			String procinstDbid, HttpServletRequest request,
			HttpServletResponse response) {
		// Rejects the execution to the previous activity, with the same inputs as
		// doRejectToFirstAct.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);

            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			// Only the service method differs from the reject-to-first handler; the arguments keep
			// the same order.
			bpmOperateService.rejectToPrevAct(executionId, membershipMap, workHandUsers, message, compelManner,
					userId, deptId,procinstDbid);

		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 撤回当前任务
	 */
	@RequestMapping("/dowithdrawcurract")
	@ResponseBody
	public ModelAndView doWithdrawCurrAct(String executionId,
			String userJson,
			String procinstDbid, HttpServletRequest request,
			HttpServletResponse response) {
		// Withdraws the current activity; the variables map passed on is always empty here.
		ModelAndView mav = new ModelAndView();
		try {
			Map<String, Object> variables = new HashMap<String, Object>();
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);	
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
			List<WorkHandUsers> workHandUsers = bpmOperateService
					.getWorkHandUserIdList(userJson, objectMapper);
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			// Gets both the membership map and the work-hand list parsed from userJson, along with
			// message and handling mode.
			bpmOperateService.withdrawCurrAct(executionId, membershipMap, workHandUsers, message, compelManner,
					variables, userId, deptId,procinstDbid);

		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 撤回前序任务节点的经办人
	 */
	@RequestMapping("/dowithdrawactassignee")
	@ResponseBody
	public ModelAndView doWithdrawActAssignee(String executionId,
			String userJson, HttpServletRequest request, HttpServletResponse response,String procinstDbid) {
		// Withdraws assignees of a preceding task. The targets are a plain list of user ids from
		// userJson, not a membership map.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			List<String> userIdList = bpmOperateService.getUserIdList(userJson, objectMapper);
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			// variables is always empty for this call.
			bpmOperateService.withdrawActAssignee(executionId, userIdList, message, compelManner,
					variables, userId, deptId,procinstDbid);
			
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 补发任务节点的经办人
	 */
	@RequestMapping("/dosupplementassignee")
	@ResponseBody
	public ModelAndView doSupplementAssignee(String executionId,
			String userJson, String procinstDbid, HttpServletRequest request,
			HttpServletResponse response) {
		// Adds extra assignees to a task node, tagging the call with the operation type taken
		// straight from the request.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			String opType = request.getParameter("opType");
			// opType comes from the raw request parameter rather than userJson; if the parameter
			// is absent, null is stored under the key, which HashMap allows.
			variables.put("opType", opType);
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			// The opType-bearing variables map is the only difference from the withdraw handler's
			// call.
			bpmOperateService.supplementAssignee(executionId, membershipMap, workHandUsers, message, compelManner,
					variables, userId, deptId,procinstDbid);
			
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 指定代办人
	 */
	@RequestMapping("/dosupersede")
	@ResponseBody
	public ModelAndView doSupersede(String selectUserId,String procinstDbid,String executionId,
			String userJson, HttpServletRequest request,
			HttpServletResponse response, String activityName) {
		// Names a substitute handler: activityName goes into variables, and the target is the
		// first user id from userJson.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			variables.put("activityName", activityName);
			// Only the first id is used; an empty list throws IndexOutOfBoundsException, which the
			// catch below reports as "error".
			String to = bpmOperateService.getUserIdList(userJson, objectMapper).get(0);
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
			
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
            // This handler takes the user and department from SessionHelper, not from the session
            // "userId" attribute.
            String userId = SessionHelper.getLoginSysUserId(request);
            String deptId = SessionHelper.getCurrentDeptId(request);
			
			// The login user id is passed twice: once in the position after executionId and again
			// in the later current-user position; selectUserId goes last.
			bpmOperateService.supersede(executionId, userId, to, workHandUsers, message, compelManner,
					variables, userId, deptId,procinstDbid,selectUserId);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 转办
	 */
	@RequestMapping("/dotransmit")
	@ResponseBody
	public ModelAndView doTransmit(String selectUserId,String procinstDbid,String executionId,
			String userJson, HttpServletRequest request,
			HttpServletResponse response) {
		// Transfers the task to the users in userJson, read as a map of MembershipImpl lists.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			Map<String, List<MembershipImpl>> to = bpmOperateService.getUserMembershipMap(userJson, objectMapper);
			
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
            String userId = SessionHelper.getLoginSysUserId(request);
            String deptId = SessionHelper.getCurrentDeptId(request);
			
			// Activity name is passed as null and selectUserId is forwarded, which is how this
			// call differs from doGlobalTransmit.
			bpmOperateService.transmit(procinstDbid, executionId, null, userId,
					to, workHandUsers, message, compelManner, variables, userId, deptId,selectUserId);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 全局转办
	 */
	@RequestMapping("/doglobaltransmit")
	@ResponseBody
	public ModelAndView doGlobalTransmit(String procinstDbid,String executionId,
			String userJson, String activityName, HttpServletRequest request,
			HttpServletResponse response) {
		// Global transfer: like doTransmit but scoped by activityName, with the user taken from
		// the session "userId" attribute.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			Map<String, List<MembershipImpl>> to = bpmOperateService.getUserMembershipMap(userJson, objectMapper);
			
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			
			// Here activityName is supplied and the final selectUserId argument is null, the
			// reverse of doTransmit.
			bpmOperateService.transmit(procinstDbid,executionId, activityName, userId,
					to, workHandUsers, message, compelManner, variables, userId, deptId,null);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 通知阅办
	 * @param userJson 阅办人信息及意见相关json数据
	 * @param request
	 * @param response
	 */
	@RequestMapping("/doreader")
	@ResponseBody
	public ModelAndView doReader(String processInstanceId, String executionId, String activityName,
			String userJson, HttpServletRequest request,
			HttpServletResponse response) {
		// Notifies reader users. Only the reader id list and work-hand list are parsed; no opinion
		// or handling mode is read from userJson.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			//阅办人userId
			List<String> to = bpmOperateService.getUserIdList(userJson, objectMapper);
			//所有任务经办人列表
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
            String userId = SessionHelper.getLoginSysUserId(request);
            String deptId = SessionHelper.getCurrentDeptId(request);
			
			// The login user id fills two argument positions, as in the supersede and transmit
			// calls.
			bpmOperateService.reader(processInstanceId, executionId, activityName, userId,
					to, workHandUsers, variables, userId, deptId);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	
	@RequestMapping("/dotaskreader")
	@ResponseBody
	public ModelAndView dotaskreader(String processInstanceId, String executionId, String activityName,
			String userJson, HttpServletRequest request,
			HttpServletResponse response) {
		// Same inputs as doReader, but delegates to the service's taskreader operation instead of
		// reader.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> variables = new HashMap<String, Object>();
			//阅办人userId
			List<String> to = bpmOperateService.getUserIdList(userJson, objectMapper);
			//所有任务经办人列表
			List<WorkHandUsers> workHandUsers = bpmOperateService.getWorkHandUserIdList(userJson, objectMapper);
            String userId = SessionHelper.getLoginSysUserId(request);
            String deptId = SessionHelper.getCurrentDeptId(request);
			
			// variables is always empty; the reader ids and work-hand users come from the same
			// userJson.
			bpmOperateService.taskreader(processInstanceId, executionId, activityName, userId,
					to, workHandUsers, variables, userId, deptId);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	     

	
	/**
	 * 终止流程
	 */
	@RequestMapping("/doend")
	@ResponseBody
	public ModelAndView doEnd(String executionId, HttpServletRequest request,
			HttpServletResponse response) {
		// Ends the process instance reached through executionId, recording the current user and an
		// optional message.
		ModelAndView mav = new ModelAndView();
		try {
            String userId = (String)request.getSession().getAttribute("userId");
            // The message is a plain request parameter, not a field of userJson as in the other
            // handlers; it is passed on even when null.
            String message = request.getParameter("message");
			// No department is looked up; only the execution, user and message are passed.
			bpmOperateService.endProcessInstance(executionId, userId, message);

		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 挂起流程
	 */
	@RequestMapping("/dosuspend")
	@ResponseBody
	public ModelAndView doSuspend(String processInstanceId,HttpServletRequest request,
                                  HttpServletResponse response) {
		// Suspends the instance; no user or department is looked up.
		ModelAndView mav = new ModelAndView();
		try {
			// Success is signalled only by the absence of an "error" entry.
			bpmOperateService.suspend(processInstanceId);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 恢复流程
	 */
	@RequestMapping("/doresume")
	@ResponseBody
	public ModelAndView doResume(String processInstanceId,HttpServletRequest request,
			HttpServletResponse response) {
		// Resumes a suspended instance; the counterpart of doSuspend.
		ModelAndView mav = new ModelAndView();
		try {
			// As with suspend, only the id is forwarded.
			bpmOperateService.resume(processInstanceId);
           
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}

	/** 会签   */
	@RequestMapping("/dosign")
	@ResponseBody
	public ModelAndView doSign(String processInstanceId, String executionId,
			String activityName, String taskId, HttpServletRequest request,
			HttpServletResponse response) {
		// Countersigns a task for the session user at the given activity.
		ModelAndView mav = new ModelAndView();
		try {
			
            String userId = (String)request.getSession().getAttribute("userId");
			// The service receives the process instance id, activity name, user id and task id.
			bpmOperateService.sign(processInstanceId, activityName, userId,
					taskId);

		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}
	
	@RequestMapping("/dowriteidea")
	@ResponseBody
	public ModelAndView doWriteIdea(String procinstDbid,String taskId,String userJson,HttpServletRequest request,
			HttpServletResponse response){
		// Records an opinion on a task; only the message part of userJson is parsed.
		ModelAndView mav = new ModelAndView();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
            String userId = (String)request.getSession().getAttribute("userId");
			// The user id is passed first here, before the instance and task ids.
			bpmOperateService.writeIdea(userId,procinstDbid,taskId,message);
		} catch (Exception e) {
			mav.addObject("error", "操作失败：" + e.getMessage());
		}
		return mav;
	}

	@RequestMapping("/dobatchsubmit")
	@ResponseBody
	public ModelAndView dobatchsubmit(String formIds, String userJson, String outcome,String formJson, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
		// Submits every history task found for the given form ids with one shared outcome,
		// assignee selection and form variables, all in the request thread.
		ModelAndView mav = new ModelAndView();
		if(formIds==null || formIds.trim().length()==0){
			mav.addObject("error", "参数[formIds]不允许空");
			return mav;
		}
		try {
            String userId = (String)request.getSession().getAttribute("userId");
            String deptId = bpmOperateService.getCurrentDeptId(request);
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
            Map<String, List<WorkHandUsers>> workHandUserMap = bpmOperateService.getWorkhandMap(userJson, objectMapper);
            Map<String, Object> variables = new HashMap<String, Object>();
			
            // Form variables are parsed once and the same map instance is reused for every task in
            // the loop.
            if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(formJson))) {
				// 节点控制
				variables = bpmOperateService.getFormJson(formJson, objectMapper);
			}
            // Tasks are looked up by the form ids together with the current user id, so the user
            // id takes part in choosing which tasks are submitted.
            List<HistoryTaskVo> taskList = bpmOperateService.getAllHistoryTaskByFormIds(formIds, userId);
            // Completion is sequential; the first exception stops the loop, and tasks completed
            // before it are not revisited by this method.
            for(HistoryTaskVo t: taskList){
			   // The history record's dbid is used as the task id and its processInstance as the
			   // instance id for each completeTask call.
			   String taskId = t.getDbid();
			   String processInstanceId = t.getProcessInstance();
			   bpmOperateService.completeTask(processInstanceId, taskId, userId,deptId, outcome,
					membershipMap, workHandUserMap, variables, message, compelManner);	
			}
            // Reached only if every completion succeeded; an empty task list also ends here with
            // "success".
            mav.addObject("flag", "success");

		} catch (Exception e) {
			mav.addObject("error", "提交流程失败：" + e.getMessage());
		}
		return mav;
	}

	/**
	 * 批量自动提交流程
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/doBatchAutoSubmit")
	@ResponseBody
	public ModelAndView doBatchAutoSubmit(String formIds,String idsTitles, HttpServletRequest request, 
			HttpServletResponse response) throws Exception{
		// Queues automatic submission of several forms. The message and target user ids come from
		// the "message" and "userIds" request parameters.
		ModelAndView mav = new ModelAndView();
		if(formIds==null || formIds.trim().length()==0){
			mav.addObject("error", "参数[formIds]不允许空");
			return mav;
		}
		try {
            //获取当前登录用户userId
            String userId = SessionHelper.getLoginSysUserId(request);
            //获取当前登录用户登录到的部门
            String deptId = SessionHelper.getCurrentDeptId(request);
            // replaceNull2Space normalises both parameters before they are handed to the batch
            // job.
            String message = ComUtil.replaceNull2Space(request.getParameter("message"));
            //多用户
            String toUserIds = ComUtil.replaceNull2Space(request.getParameter("userIds"));
            //采用异步多线程的方式
            SubmitInstanceInBatch submitInbatch = new SubmitInstanceInBatch(formIds, userId,deptId, message, bpmOperateService, toUserIds);
            ExecutorService service = BpmThreadManager.getExecutorService();
            // execute() returns at once; the "success" flag below means only that the job was
            // queued, and failures inside it do not reach this response.
            service.execute(submitInbatch);
            
			mav.addObject("flag", "success");		
		} catch (Exception e) {
			mav.addObject("error", "提交流程失败：" + e.getMessage());
		}
		return mav;
	}
	
	
	/**
	 * 批量自动提交流程---同步方式
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/doBatchAutoSubmitSync")
	@ResponseBody
	public ModelAndView doBatchAutoSubmitSync(String formIds, HttpServletRequest request, 
			HttpServletResponse response) throws Exception{
		// Same inputs as doBatchAutoSubmit, but the batch job runs in the request thread, so the
		// response waits for it.
		ModelAndView mav = new ModelAndView();
		if(formIds==null || formIds.trim().length()==0){
			mav.addObject("error", "参数[formIds]不允许空");
			return mav;
		}
		try {
            //获取当前登录用户userId
            String userId = SessionHelper.getLoginSysUserId(request);
            //获取当前登录用户登录到的部门
            String deptId = SessionHelper.getCurrentDeptId(request);
            String message = ComUtil.replaceNull2Space(request.getParameter("message"));
            //多用户
            String toUserIds = ComUtil.replaceNull2Space(request.getParameter("userIds"));
            //采用同步的方式
            SubmitInstanceInBatchSync submitInbatch = new SubmitInstanceInBatchSync(formIds, userId,deptId, message, bpmOperateService, toUserIds);
            // Calls execute() directly rather than submitting to the executor, so exceptions it
            // throws surface in the catch below.
            submitInbatch.execute();
            // Holds the request thread for one more second after the batch returns; an
            // InterruptedException here is reported as "error".
            Thread.sleep(1000);
			mav.addObject("flag", "success");		
		} catch (Exception e) {
			mav.addObject("error", "提交流程失败：" + e.getMessage());
		}
		return mav;
	}
	
	
	
	/**
	 * 批量启动流程
	 * @param processDefId          流程id
	 * @param formCode              表单id
	 * @param jsonString            json格式的表单数据
	 * @return ModelAndView
	 */
	@RequestMapping("/doBatchstart")
	@ResponseBody
	public ModelAndView doBatchStart(String processDefId,
                                     String formCode, String jsonString) {
		// Batch start: unlike doStart, the raw jsonString goes to the service unparsed, together
		// with user and department.
		ModelAndView mav = new ModelAndView();

		try {
            //获取request
            HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
			//获取当前登录用户userId
            String userId = (String)request.getSession().getAttribute("userId");
            //获取当前登录用户登录到的部门Id
            String deptId = bpmOperateService.getCurrentDeptId(request);
			// The request comes from RequestContextHolder as in doStart, so it must run on a
			// thread with a bound request.
			bpmOperateService.doBatchStart(processDefId, formCode, jsonString, userId, deptId);
			// On success the model carries only a flag message, not the ids of the started
			// instances.
			mav.addObject("flag", "提交成功!");
		} catch (Exception e) {
			mav.addObject("error", "启动流程失败：" + e.getMessage());
		}
		return mav;
	}


	/**
	 * 设置关注任务
	 * @param dbid
	 */
	@RequestMapping("/setFocusedTask")
	@ResponseBody
	public ModelAndView setFocusedTask(HttpServletRequest request, String dbid,String processInstanceId) throws Exception{
        // Marks a to-do task as focused for the login user and returns true or false under "mes".
        // There is no try/catch, so service exceptions leave the handler.
        ModelAndView mav = new ModelAndView();
        boolean bool = false;
        // A null or empty dbid skips the service call entirely, and "mes" stays false.
        if (null!=dbid && !"".equals(dbid)) {
        	Map<String, String> rstMap = bpmOperateService.setTodoAsFocusedTask(dbid, processInstanceId,
					 SessionHelper.getLoginSysUserId(request));
            // Only the presence of the "Success" key counts; its value is not read.
            if (rstMap.containsKey("Success")) {
                bool = true;
            }
        }
        mav.addObject("mes", bool);
        return mav;
	}

	/**
	 * 取消设置关注任务
	 * @param dbid
	 */
	@RequestMapping("/cancelFocusedTask")
	@ResponseBody
	public ModelAndView cancelFocusedTask(String dbid) throws Exception{
        // Removes the focus mark from one task by dbid; "mes" reports the result as in
        // setFocusedTask.
        ModelAndView mav = new ModelAndView();
        boolean bool = false;
        if (null!=dbid && !"".equals(dbid)) {
        	// Unlike setFocusedTask, no user id is passed, so the call is keyed on dbid alone.
        	Map<String, String> rstMap = bpmOperateService.cancelTodoAsFocusedTask(dbid);
            if (rstMap.containsKey("Success")) {
                bool = true;
            }
        }
        mav.addObject("mes", bool);
        return mav;
	}

	/**
	 * 一键清除关注任务
	 */
	@RequestMapping("/cleanFocusedTask")
	@ResponseBody
	public ModelAndView cleanFocusedTask(HttpServletRequest request) throws Exception{
        // Clears every focus mark of the login user in one call; it takes no task ids.
        ModelAndView mav = new ModelAndView();
        boolean bool = false;
        String loginUserId = SessionHelper.getLoginSysUserId(request);
        Map<String, String> parameterMap = new HashMap<String, String>();
        // The only filter sent to the service is "assignee", set to the login user id.
        parameterMap.put("assignee", loginUserId);
        // As in the other focus handlers, true is returned only when the result map contains
        // "Success".
        Map<String, String> rstMap = bpmOperateService.cleanTodoAsFocusedTask(parameterMap);
        if (rstMap.containsKey("Success")) {
            bool = true;
        }
        mav.addObject("mes", bool);
        return mav;
	}

	/**
     * 待办、关注任务删除(即取消关注)
     * @param dbids
     */
    @RequestMapping("/delete")
    @ResponseBody
    public ModelAndView delete(HttpServletRequest request, @RequestParam(value = "dbids", required = true) String dbids) {
        // Removes the focus mark from each id in a comma-separated list. The parameter is
        // required, so Spring rejects a request that lacks it before this method runs.
        ModelAndView mav = new ModelAndView();
        String[] ids = null;
        if (dbids != null && !"".equals(dbids)) {
            // Splitting "a,,b" gives "a", "" and "b"; the empty piece is skipped below. "," splits
            // into no elements at all, because trailing empty strings are dropped.
            ids = dbids.split(",");
        }
        // The ids != null test guards the loop when dbids was empty.
        for (int i = 0; ids != null && i < ids.length; i++) {
            String id = ids[i];
            if (null!=id && !"".equals(id)) {
        	bpmOperateService.cancelTodoAsFocusedTask(id);
            }
            // Set on every element, skipped or not, so "success" appears whenever the split
            // produced at least one element; the service results are not checked.
            mav.addObject("success", true);
        }
        return mav;
    }
    
    /**
     * 用户自定义
     * @param activityName 步骤id
     * @param processInstanceIds 流程实例ids
     * @param selectUserIds 要指派的人员ids
     * @param type 类型：null(默认)设置，search查询
     * @return
     */
	@RequestMapping("/douserdefined")
	@ResponseBody
	public ModelAndView doUserDefined(String processInstanceId, String processInstanceIds,
									String activityName, String selectUserIds, HttpServletRequest request, String type) {
		// With type "search", reads the users stored for an activity of one instance; otherwise
		// saves the chosen users for one instance or for a comma-separated list of instances.
		ModelAndView mav = new ModelAndView();
		List<BpmSelectPerson> bpmSelectPersonList = null;
		String selectUsers = "";
		// Parsing happens before the try block, so an exception from getStepUserDefinedStrs is not
		// turned into a "flag" message.
		if (selectUserIds != null && !"".equals(selectUserIds)) {
			//参数解析
			ObjectMapper objectMapper = new ObjectMapper();
			selectUsers = bpmOperateService.getStepUserDefinedStrs(selectUserIds, objectMapper);
		}
		try {
			if ("search".equals(type)) {// 查询
				bpmSelectPersonList = bpmOperateService
						.getUserDefinedByStepIdAndProcessInstanceId(processInstanceId,activityName);
			} else {// 设置
				// The literal text "null" is treated like a missing value, since the client may
				// send it for an unset field.
				if (null != processInstanceIds && !"null".equals(processInstanceIds)
						&& !"".equals(processInstanceIds)) {// 批量设置（以","号分隔）
					// For "p1,null,,p2", saveUserDefined runs for p1 and p2 only; the single
					// processInstanceId is ignored when this list is present.
					String[] processInstanceIdsArr = processInstanceIds.split(",");
					for (String procInstId : processInstanceIdsArr) {
						if (null != procInstId && !"null".equals(procInstId) && !"".equals(procInstId)) {
							bpmOperateService.saveUserDefined(procInstId,activityName, selectUsers);
						}
					}
				} else {
					bpmOperateService.saveUserDefined(processInstanceId,activityName, selectUsers);
				}
			}
			// The success flag is set in both branches; a save with an empty selectUsers string
			// still reaches here.
			mav.addObject("flag", "操作成功!");
			mav.addObject("bpmSelectPersonList", bpmSelectPersonList);
			mav.addObject("activityName", activityName);
			// Only the search branch fills the list; the first entry's selected user ids are
			// exposed as "selectUser".
			if(bpmSelectPersonList!=null&&bpmSelectPersonList.size()>0){
				BpmSelectPerson bspm = bpmSelectPersonList.get(0);
				String	tempUserIds = bspm.getSelectUserId();
				mav.addObject("selectUser", tempUserIds);
			}
			// "isHaveUser" depends on the parsed selectUserIds, not on the search result.
			if(selectUsers!=null&&!"".equals(selectUsers)){
				mav.addObject("isHaveUser", "true");
			}

		} catch (Exception e) {
			// Failures are reported under "flag", the same key used for the success message, not
			// under "error".
			mav.addObject("flag", "设置审批人失败：" + e.getMessage());
		}
		return mav;
	}
     
	/**
	 * 检测目标节点是否可达
	 * @param procinstDbid
	 * @param executionId
	 * @param activityName
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/validateDestActivity")
	@ResponseBody
	public ModelAndView validateDestActivity(String procinstDbid ,String executionId,String activityName,HttpServletRequest request, HttpServletResponse response) {
		// Checks whether activityName can be reached from the execution. A reachable target
		// returns an empty model; an unreachable one returns flag "failed".
		ModelAndView mav = new ModelAndView();
		try {
			boolean flag = bpmOperateService.validateDestActiviity(procinstDbid, executionId, activityName);
			// No entry is added when the check passes, so callers must treat a missing "flag" as
			// reachable.
			if(!flag){
				mav.addObject("flag", "failed");
			}
		} catch (Exception e) {
			// On an exception, the message is written straight into the response body instead of
			// the model; an error while writing is only printed.
			try {
				// The encoding must be set before getWriter() is called, or the writer would not
				// use UTF-8 for the message text.
				response.setCharacterEncoding("UTF-8");
				response.getWriter().write(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return mav;
	}

	/**
	 * 添加审批人提交
	 * @return
	 */
	@RequestMapping("/submitAfterAddUser")
	@ResponseBody
	public ModelAndView doSubmitAfterAddUser(String instanceId, String taskId,
								String userJson, String outcome,
								String formJson, HttpServletRequest request,
								HttpServletResponse response) throws Exception{
		// Submits a task after approvers have been added. It has the same inputs and checks as
		// doSubmit, but completes the task with empty assignee and work-hand maps.
		ModelAndView mav = new ModelAndView();
		if(taskId==null || taskId.trim().length()==0){
			mav.addObject("error", "参数[taskId]不允许空");
			return mav;
		}
		try {
            //获取当前登录用户userId
            String userId = (String)request.getSession().getAttribute("userId");
            //获取当前登录用户登录到的部门
            String deptId = bpmOperateService.getCurrentDeptId(request);
			ObjectMapper objectMapper = new ObjectMapper();
			String message = bpmOperateService.getMessage(userJson, objectMapper);
			String compelManner = bpmOperateService.getCompelManner(userJson, objectMapper);
			// userJson is still parsed, so malformed JSON fails here, but the parsed memberships
			// are replaced by a new empty map on the next line.
			Map<String, List<Membership>> membershipMap = bpmOperateService.getMembershipMap2(userJson, objectMapper);
			membershipMap = new HashMap<String, List<Membership>>();
			// The same applies to the work-hand map: it is parsed, then replaced by an empty map,
			// so completeTask receives no next-step users from userJson.
			Map<String, List<WorkHandUsers>> workHandUserMap = bpmOperateService.getWorkhandMap(userJson, objectMapper);
			workHandUserMap = new HashMap<String, List<WorkHandUsers>>();
			Map<String, Object> variables = new HashMap<String, Object>();
			if (!ComUtil.EMPTY.equals(ComUtil.replaceNull2Space(formJson))) {
				// 节点控制
				variables = bpmOperateService.getFormJson(formJson, objectMapper);
			}
			// message, compelManner and the form variables still come from the request, unlike the
			// assignee maps.
			bpmOperateService.completeTask(instanceId, taskId, userId, deptId, outcome,
					membershipMap, workHandUserMap, variables, message, compelManner);
		} catch (Exception e) {
			mav.addObject("error", "提交流程失败：" + e.getMessage());
		}
		return mav;
	}

	
}
