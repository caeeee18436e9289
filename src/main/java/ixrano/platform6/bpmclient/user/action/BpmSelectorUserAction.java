/*
 * Serves a workflow's "choose the next handler" page and the shared pickers for users,
 * departments, roles, groups and positions, plus the data endpoints those pages call back. Page
 * handlers build a ModelAndView from the session "userId", request parameters and service data.
 * Data handlers either return objects through @ResponseBody or write a string straight to the
 * response writer after setting UTF-8. Nearly all lookups, tree building and contact or opinion
 * storage are delegated to BpmSelectorUserService, while SysProfileAPI only decides which
 * selection page template getMain renders.
 */
package ixrano.platform6.bpmclient.user.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syscustomed.dto.SysCustomed;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.dto.org.Dept;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.WorkHandMessage;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.org.impl.WorkHandmessageImpl;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.bpmclient.user.domain.NodeModel;
import ixrano.platform6.bpmclient.user.service.BpmSelectorUserService;
import ixrano.platform6.commons.utils.UtilString;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/user/bpmSelectUserAction")
public class BpmSelectorUserAction {

	/**
	 * Shared by every handler; it does the lookups, builds the tree JSON strings, and stores
	 * common contacts and common opinions.
	 */
	@Autowired
	private BpmSelectorUserService bpmSelectorUserService;

	/**
	 * Read only by getMain, to fetch the profile flag that chooses between the two selection page
	 * templates.
	 */
	@Autowired
	private SysProfileAPI sysProfileAPI;

	/**
	 *
	 * 功能描述：用于选择下一步办理人的页面跳转控制器
	 * 参数说明：（见@RequestParam注释）
	 * 返回类型：org.springframework.web.servlet.ModelAndView
	 */
	@RequestMapping(value = "/main", method = RequestMethod.GET)
	public ModelAndView getMain(HttpServletRequest request,
			@RequestParam(value = "procinstDbid", required = true) String processInstanceId,
			@RequestParam(value = "executionId", required = true) String executionId,
			@RequestParam(value = "taskId", required = true) String taskId,
			@RequestParam(value = "outcome", required = true) String outcome,
			@RequestParam(value = "targetActivityName", required = true) String targetActivityName,
			@RequestParam(value = "doSubmitUrl", required = true) String doSubmitUrl,
            @RequestParam(value = "doSubmitCallEvent", required = true) String doSubmitCallEvent,
			@RequestParam(value = "type", required = true) String type) {
		// Steps run in a fixed order: fetch the next-step data from the service, pick the
		// template, sort each next task's users in place, then serialize the whole task object
		// into the model next to the echoed request parameters.
		ModelAndView view = new ModelAndView();

		// 获取之前已选择后的人员
		String mySelectUser = request.getParameter("mySelectUser");

		// A missing or empty mySelectUser becomes "[]", so the page always receives a JSON array
		// literal to parse.
		if ((mySelectUser == null || "".equals(mySelectUser))) {
			mySelectUser = "[]";
		}

		// Taken from the raw session attribute, so it is null when the session holds no "userId".
		String userId = (String) request.getSession().getAttribute("userId");

		// The service resolves the next-step task data for this outcome and target activity; the
		// secretLevel and processKey read from it below are handed on to the page.
		TaskVoForUserSelect taskUserSelect = bpmSelectorUserService.getActivityUserInfo(processInstanceId, executionId,
				outcome, type, targetActivityName, userId, taskId);

        String secretLevel = taskUserSelect.getSecretLevel();
		String processKey = taskUserSelect.getProcessKey();


		// The value is looked up by code for the current application. Only a case-insensitive
		// "true" selects the CF template; any other value, including null, selects the default
		// one.
		String isCfSelectUser = sysProfileAPI.getProfileValueByCodeByAppId(
                "PLATFORM_V6_WF_CFSELECTUSER",
                SessionHelper.getApplicationId()
        );

		if("true".equalsIgnoreCase(isCfSelectUser)) {
			//CF版选人界面
			view.setViewName("ixrano/platform6/bpmclient/user/ProcessSelectUserFramesCF");
		} else{
			view.setViewName("ixrano/platform6/bpmclient/user/ProcessSelectUserFrames");
		}


		// Created per request and used only for the serialization in the try block below.
		ObjectMapper mapper = new ObjectMapper();
		// Sorting works on the lists held inside taskUserSelect, so the JSON written later carries
		// the sorted order.
		if (taskUserSelect != null && taskUserSelect.getNextTask() != null) {
			for (TaskVoForUserSelect vo : taskUserSelect.getNextTask()) {
				if(vo.getUserList() != null) {
					// 按排序号升序，无排序号的排在最后
					Collections.sort(vo.getUserList(), new Comparator<UserImpl>() {
						@Override
						public int compare(UserImpl o1, UserImpl o2) {
							// A null, empty, "null" or "NULL" orderBy is overwritten on the user
							// object itself with Integer.MAX_VALUE as text, so those users sort
							// last. For example, orders "3", "" and "1" end up as 1, 3 and then
							// the blank one. The rewritten value also appears in the serialized
							// JSON.
							if (o1.getOrderBy() == null || "".equals(o1.getOrderBy())
									|| "null".equals(o1.getOrderBy())
									|| "NULL".equals(o1.getOrderBy())) {
								o1.setOrderBy(Integer.MAX_VALUE + "");
							}
							if (o2.getOrderBy() == null || "".equals(o2.getOrderBy())
									|| "null".equals(o2.getOrderBy())
									|| "NULL".equals(o2.getOrderBy())) {
								o2.setOrderBy(Integer.MAX_VALUE + "");
							}
							// Both values are parsed with Integer.valueOf and subtracted, so an
							// orderBy that is not an integer string throws NumberFormatException
							// out of the sort.
							return Integer.valueOf(o1.getOrderBy()) - Integer.valueOf(o2.getOrderBy());
						}
					});
				}
			}

		}

		try {
			// An empty map is put in place of null so the filterUser lookup below has a map to
			// read and the JSON always contains the attribute object.
			if (taskUserSelect.getCurrentActivityAttr() == null) {
				taskUserSelect.setCurrentActivityAttr(new HashMap<>());
			}
			// This serialization is the only call that throws the Jackson exceptions caught below.
			// On failure the stack trace is printed and the view still returns with whatever
			// attributes were added before the throw.
			view.addObject("taskUserSelect", mapper.writeValueAsString(taskUserSelect));
			view.addObject("processInstanceId", processInstanceId);
			view.addObject("executionId", executionId);
			view.addObject("outcome", outcome);
			view.addObject("type", type);
			view.addObject("taskId", taskId);
			view.addObject("targetActivityName", targetActivityName);
			view.addObject("doSubmitUrl", doSubmitUrl);
			view.addObject("doSubmitCallEvent", doSubmitCallEvent);
			// A fixed literal, not taken from the session or the request.
			view.addObject("orgId", "40288af5382c969e01382c9aea98000a");
			view.addObject("mySelectUser", mySelectUser);
			view.addObject("processKey",processKey);
			// A null secret level reaches the page as an empty string.
			view.addObject("secretLevel", (secretLevel == null) ? "" : secretLevel);

			//filterUser取自当前节点属性，当值不为"no"和""时，表示该节点需要过滤人员，过滤当前用户
			String filterUser = taskUserSelect.getCurrentActivityAttr().get("filterUser");
			// Any filterUser value other than null, "" or "no" puts the logged-in user's id in the
			// model so the page can leave that user out. Otherwise the attribute is an empty
			// string.
			view.addObject("filterUser", (filterUser != null && !filterUser.equals("") && !filterUser.equals("no")) ? SessionHelper.getLoginSysUserId(request) : "");

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returned in every case, including after a serialization failure.
		return view;
	}

	/**
	 * 公共用户选择控件
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/userSelectCommon", method = RequestMethod.GET)
	public ModelAndView getUserSelectCommon(HttpServletRequest request) {
		// The user, department, role and group pickers build the same model and differ only in
		// their view name. The service's org tree JSON for the session user is wrapped in square
		// brackets so the page receives an array.
		ModelAndView view = new ModelAndView();
		view.setViewName("ixrano/platform6/bpmclient/user/UserSelectCommon");

		String userId = (String) request.getSession().getAttribute("userId");
		String isMultiple = request.getParameter("isMultiple");

		view.addObject("orgDatajson", "[" + bpmSelectorUserService.getOrgTreeDataJson(userId)+"]");
		// True whenever the parameter is present at all, whatever its value, so even
		// "isMultiple=false" enables multiple selection.
		view.addObject("isMultiple", isMultiple!= null);
		return view;
	}

	/**
	 * 公共部门选择控件
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/deptSelectCommon", method = RequestMethod.GET)
	public ModelAndView getDeptSelectCommon(HttpServletRequest request) {
		// Same model as the user picker; only the template differs.
		ModelAndView view = new ModelAndView();
		view.setViewName("ixrano/platform6/bpmclient/user/DeptSelectCommon");

		String userId = (String) request.getSession().getAttribute("userId");
		String isMultiple = request.getParameter("isMultiple");

		view.addObject("orgDatajson",  "[" + bpmSelectorUserService.getOrgTreeDataJson(userId) + "]");
		view.addObject("isMultiple", isMultiple!= null);
		return view;
	}

	/**
	 * 公共角色选择控件
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/roleSelectCommon", method = RequestMethod.GET)
	public ModelAndView getRoleSelectCommon(HttpServletRequest request) {
		// Same model as the user picker; only the template differs.
		ModelAndView view = new ModelAndView();
		view.setViewName("ixrano/platform6/bpmclient/user/RoleSelectCommon");

		String userId = (String) request.getSession().getAttribute("userId");
		String isMultiple = request.getParameter("isMultiple");

		view.addObject("orgDatajson", "[" + bpmSelectorUserService.getOrgTreeDataJson(userId) +"]");
		view.addObject("isMultiple", isMultiple!= null);
		return view;
	}

	/**
	 * 公共群组选择控件
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/groupSelectCommon", method = RequestMethod.GET)
	public ModelAndView getGroupSelectCommon(HttpServletRequest request) {
		// Same model as the user picker; only the template differs.
		ModelAndView view = new ModelAndView();
		view.setViewName("ixrano/platform6/bpmclient/user/GroupSelectCommon");

		String userId = (String) request.getSession().getAttribute("userId");
		String isMultiple = request.getParameter("isMultiple");

		view.addObject("orgDatajson", "[" + bpmSelectorUserService.getOrgTreeDataJson(userId) + "]");
		view.addObject("isMultiple", isMultiple!= null);
		return view;
	}

	/**
	 * 公共岗位选择控件
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/positionSelectCommon", method = RequestMethod.GET)
	public ModelAndView getPositionSelectCommon(HttpServletRequest request) {
		ModelAndView view = new ModelAndView();
		view.setViewName("ixrano/platform6/bpmclient/user/PositionSelectCommon");

		// Unlike the other pickers, the user id comes from SessionHelper rather than the raw
		// "userId" session attribute.
		String userId = SessionHelper.getLoginSysUserId(request);
		String isMultiple = request.getParameter("isMultiple");

		//是否跨机构获取组织树
		String isOrgIdentity = request.getParameter("isOrgIdentity");
		String idFlg = request.getParameter("idFlg");

		// Only the exact value "Y" switches to the multi-organisation tree keyed by idFlg. That
		// string is used as returned, without the bracket wrapping that the else branch adds.
		if(isOrgIdentity != null && isOrgIdentity.equals("Y")){
			view.addObject("orgDatajson",bpmSelectorUserService.getOrgTreeDataJsonForMultOrg(idFlg));
		}
		else{
			view.addObject("orgDatajson","[" + bpmSelectorUserService.getOrgTreeDataJson(userId) + "]");

		}
		view.addObject("isMultiple", isMultiple!= null);
		return view;
	}


	/**
	 * 功能描述：公共部门选择控件获取部门树结构的JSON数据，按部门过滤，点击后不显示人员
	 * 参数说明：（见@RequestParam注释及方法体内）
	 */
	@RequestMapping(value = "/deptNoUser", method = RequestMethod.POST)
	public void getDeptDataNoUserJson(@RequestParam(value = "nodeType", required = true) String nodeType,
								@RequestParam(value = "id", required = true) String id,
								@RequestParam(value = "para", required = true) String para,
								HttpServletResponse response) throws Exception{
		// The encoding is set before getWriter is first called because a servlet response fixes
		// the writer's charset when the writer is obtained. The other handlers that write directly
		// follow the same order.
		response.setCharacterEncoding("UTF-8");
		//获取某节点下一级子节点
		String jsonString = bpmSelectorUserService.getDeptTreeNoUserJson(nodeType, id, para);

		// The service string is sent as the whole body, then the writer is flushed and closed,
		// which ends the response.
		response.getWriter().write(jsonString);
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * 功能描述：公共角色选择控件获取角色树结构的JSON数据，支持按应用，点击后不显示人员
	 * 参数说明：（见@RequestParam注释及方法体内）
	 */
	@RequestMapping(value = "/roleNoUser", method = RequestMethod.POST)
	public void getRoleDataNoUserJson(HttpServletRequest request,
									  @RequestParam(value = "appId", required = true) String appId,
									  @RequestParam(value = "orgId", required = true) String orgId,
									  HttpServletResponse response) throws Exception {

		response.setCharacterEncoding("UTF-8");

		// appId is a required parameter but may arrive blank; an empty value falls back to the
		// current application id.
		if (StringUtils.isEmpty(appId)){
			appId = SessionHelper.getApplicationId();
		}

		response.getWriter().write(bpmSelectorUserService.getAllRoleJson(appId, orgId));
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * 功能描述：公共群组选择控件获取群组树结构的JSON数据，支持按应用，点击后不显示人员
	 * 参数说明：（见@RequestParam注释及方法体内）
	 */
	@RequestMapping(value = "/groupNoUser", method = RequestMethod.POST)
	public void getGroupDataNoUserJson(@RequestParam(value = "appId", required = true) String appId,
									   @RequestParam(value = "orgId", required = true) String orgId,HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");

		// Same blank-appId fallback as the role endpoint.
		if (StringUtils.isEmpty(appId)){
			appId = SessionHelper.getApplicationId();
		}

		response.getWriter().write(bpmSelectorUserService.getAllGroupJson(appId, orgId));
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * 功能描述：公共岗位选择控件获取岗位树结构的JSON数据，支持按应用，点击后不显示人员
	 * 参数说明：（见@RequestParam注释及方法体内）
	 */
	@RequestMapping(value = "/positionNoUser", method = RequestMethod.POST)
	public void getPositionDataNoUserJson(@RequestParam(value = "appId", required = true) String appId,
									   @RequestParam(value = "orgId", required = true) String orgId,HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");

		// Same blank-appId fallback as the role endpoint.
		if (StringUtils.isEmpty(appId)){
			appId = SessionHelper.getApplicationId();
		}

		response.getWriter().write(bpmSelectorUserService.getAllPositionJson(appId, orgId));
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 *
	 * 功能描述：获取部门树结构JSON数据
	 * 参数说明：（见@RequestParam注释及方法体内）
	 * 返回类型：String
	 */
	@ResponseBody
	@RequestMapping(value = "/dept", method = RequestMethod.POST)
	public String getDeptDataJson(@RequestParam(value = "nodeType", required = true) String nodeType,
								@RequestParam(value = "id", required = true) String id,
								@RequestParam(value = "para", required = true) String para,
								HttpServletRequest request
								) throws Exception{

		//获取当前选人环节的涉密等级
		String secretLevel = request.getParameter("secretLevel");
		// Like secretLevel, filterUser is read as an optional raw parameter and may be null. Both
		// are passed through to the service with null as the final argument.
		String filterUser = request.getParameter("filterUser");
		//获取某节点下一级子节点
		return bpmSelectorUserService.getDeptTreeDataJson(nodeType, id, para,secretLevel, filterUser, null);
	}

	/**
	 *
	 * 功能描述：获取角色树结构JSON数据
	 * 参数说明：（见@RequestParam注释及方法体内）
	 * 返回类型：void
	 */
	@RequestMapping(value = "/role", method = RequestMethod.POST)
	public void getRoleDataJson(@RequestParam(value = "nodeType", required = true) String nodeType,
			@RequestParam(value = "id", required = true) String id, @RequestParam("para") String para,
			@RequestParam("secretLevel") String secretLevel, @RequestParam("filterUser") String filterUser,
			HttpServletResponse response) throws Exception {
		// Unlike /dept, this endpoint and /position and /group bind secretLevel and filterUser
		// with @RequestParam defaults, so Spring rejects a request that lacks either parameter.
		response.setCharacterEncoding("UTF-8");
		// 获取某节点下一级子节点
		response.getWriter().write(bpmSelectorUserService.getRoleTreeDataJson(nodeType, id, para, secretLevel, filterUser, null));
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 *
	 * 功能描述：获取岗位树结构JSON数据
	 * 参数说明：（见@RequestParam注释及方法体内）
	 * 返回类型：void
	 */
	@RequestMapping(value = "/position", method = RequestMethod.POST)
	public void getPositionDataJson(@RequestParam(value = "nodeType", required = true) String nodeType,
			@RequestParam(value = "id", required = true) String id, @RequestParam("para") String para,
			@RequestParam("secretLevel") String secretLevel, @RequestParam("filterUser") String filterUser,
			HttpServletResponse response) throws Exception {
		// Same flow as /role, but for the position tree.
		response.setCharacterEncoding("UTF-8");

		//获取某节点下一级子节点
		response.getWriter().write(bpmSelectorUserService.getPositionTreeDataJson(nodeType, id, para,secretLevel, filterUser, null));
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 *
	 * 功能描述：获取群组树结构JSON数据
	 * 参数说明：（见@RequestParam注释及方法体内）
	 * 返回类型：void
	 */
	@RequestMapping(value = "/group", method = RequestMethod.POST)
	public void getGroupDataJson(@RequestParam(value = "nodeType", required = true) String nodeType,
			@RequestParam(value = "id", required = true) String id, @RequestParam("para") String para,
			@RequestParam("secretLevel") String secretLevel,@RequestParam("filterUser") String filterUser,
			HttpServletResponse response) throws Exception {
		
		// Same flow as /role, but for the group tree.
		response.setCharacterEncoding("UTF-8");
		//获取某节点下一级子节点
		response.getWriter().write(bpmSelectorUserService.getGroupTreeDataJson(nodeType, id, para,secretLevel, filterUser, null));
		
		response.getWriter().flush();
		response.getWriter().close();
	}


	/**
	 * 获取工作交办列表
	 */
	@RequestMapping(value = "/getWorkHandUsers", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkHandUsers> getWorkHandUsers(HttpServletRequest request){

		// userList is expected to be a JSON array of objects, each with a "userId" key. processKey
		// may be null and is passed on as is.
		String userList = request.getParameter("userList");
		String processKey = request.getParameter("processKey");

		// Stays null when userList is absent or blank, and in that case the method returns the
		// empty list built on the next line.
		List<WorkHandmessageImpl> list = null;
		List<WorkHandUsers> workHandUsersList = new ArrayList<WorkHandUsers>();

		//按用户集合查询工作交办信息
		if(userList != null && userList.trim().length() > 0){
			
			List<String> userIdList = new ArrayList<>();
			
			ObjectMapper objectMapper = new ObjectMapper();
			
			List<Map<String, Object>> userLists = new ArrayList<>();
			
			try {
				// A parse failure prints the stack trace and leaves userLists as the empty list.
				// The service is then called with no user ids.
				userLists = objectMapper.readValue(userList,List.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Null array elements are skipped. Each remaining "userId" value is converted with
			// toString, so numeric ids become their text form.
			for(int i=0; i<userLists.size();i++){
				Map<String, Object> map = userLists.get(i);
				if(map != null){
					userIdList.add(map.get("userId").toString());
				}
			}
			
			list = bpmSelectorUserService.getWorkHandMessageList(userIdList,processKey);

		}

		if(list != null && list.size()>0){
			// Each message yields at most one row, holding the initiator, the handler and any
			// pass-through users.
			for(WorkHandMessage wm : list){

				WorkHandUsers workHandUsers = new WorkHandUsers();
				User user ;
				Dept dept ;

				workHandUsers.setBeginUserId(wm.getBeginUserId());
				//发起人
				user = bpmSelectorUserService.getUserById(wm.getBeginUserId());
				dept = bpmSelectorUserService.getDeptByUserId(wm.getBeginUserId());
				// An entry is dropped entirely when either the initiator's user or the initiator's
				// department cannot be found.
				if(user == null || dept == null){
					continue;
				}
				workHandUsers.setBeginUserName(user.getName());
				workHandUsers.setBeginDeptName(dept.getName());
				// The page tells the two ends apart through these flags: the initiator is marked
				// false here and the handler true below.
				workHandUsers.setIsBeginUser(false);

				//经办人
				user = bpmSelectorUserService.getUserById(wm.getEndUserId());

				// An entry whose handler cannot be found is dropped.
				if(user == null){
					continue;
				}

				dept = bpmSelectorUserService.getDeptByUserId(wm.getEndUserId());
				workHandUsers.setEndUserId(wm.getEndUserId());
				workHandUsers.setEndUserName(user.getName());
				workHandUsers.setEndDeptId(dept.getId());
				workHandUsers.setEndDeptName(dept.getName());
				workHandUsers.setIsEndUser(true);

				// doSecretFilter returns true for every user as written, so this check never skips
				// an entry.
				boolean secretMath = doSecretFilter(user);
				if(!secretMath) {
					//过滤人员的涉密等级
					continue;
				}

				//中间转派人
				if(wm.getPassUserIdList() != null && wm.getPassUserIdList().size()>0){
					// Pass-through ids and names are joined with ";" in the same order. An unknown
					// user adds an empty name so positions stay aligned: ids u1 and u2 with u2
					// unknown give "u1;u2" and "N1;".
					String middleUserId = "";
					String middleUserName = "";
					for(String passUserId : wm.getPassUserIdList()){
						user = bpmSelectorUserService.getUserById(passUserId);
						middleUserId += passUserId + ";";
						middleUserName += (user == null ? "" : user.getName()) + ";";
					}
					// The list is non-empty here and each pass appends ";", so the condition holds
					// and one trailing separator is cut from both strings.
					if(middleUserId != null && middleUserId.length() > 0){
						middleUserId = middleUserId.substring(0, middleUserId.length()-1);
						middleUserName = middleUserName.substring(0, middleUserName.length()-1);
					}
					workHandUsers.setMiddleUserId(middleUserId);
					workHandUsers.setMiddleUserName(middleUserName);
				}
				// Reached only when the initiator, the initiator's department and the handler were
				// all found.
				workHandUsersList.add(workHandUsers);
			}
		}
		return workHandUsersList;
	}


	@RequestMapping(value = "/getWorkHandSelectUser", method = RequestMethod.GET)
	public ModelAndView getWorkHandSelectUser(@RequestParam(value = "userList", required = true) String userList){
		// The caller's user list is shown on the work-handover page without being parsed here.
		ModelAndView view = new ModelAndView();
		view.setViewName("ixrano/platform6/bpmclient/user/ProcessWorkHand");

		try {
			// The value is URL-decoded once more as UTF-8 before it goes into the model. Every
			// standard JVM supports UTF-8, so the catch below is not reached in practice.
			userList = URLDecoder.decode(userList, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		view.addObject("workhandJson", userList);

		return view;
	}

	/**
	 * 获取常用意见
	 * @return
	 */
	@RequestMapping(value = "/getPersonCommonIdear", method = RequestMethod.GET)
	public ModelAndView getPersonCommonIdear(HttpServletRequest request) {
		// Fetches the session user's entries stored under the code "PLATFORM_APPROVALOPTION" with
		// the flag "1".
		String userId = (String) request.getSession().getAttribute("userId");
		List<SysCustomed> list = bpmSelectorUserService.getPersonCommonIdearList(userId, "PLATFORM_APPROVALOPTION", "1");

		for(SysCustomed customed : list){
			if(customed != null && customed.getValue() != null){
				// Each non-null value is passed through UtilString.abbreviate with a limit of 30
				// and written back into the same object before it is rendered.
				String result = UtilString.abbreviate(String.valueOf(customed.getValue()), 30);
				customed.setValue(result);
			}
		}
		// No view name is set, so Spring's default translation from the request path chooses the
		// template.
		ModelAndView view = new ModelAndView();

		view.addObject("customedImplList", list);
		return view;
	}

	/**
	 * 保存常用意见内容
	 * @param response
	 */
	@RequestMapping(value = "/savePersonCommonIdear", method = RequestMethod.POST)
	public void savePersonCommonIdear(@RequestParam(value = "idears", required = true) String idears,
			HttpServletResponse response,HttpServletRequest request) {
		// The fixed success text is written only after the service returns. Exceptions from the
		// save propagate, and only a write failure is caught.
		response.setCharacterEncoding("UTF-8");
		String userId = (String) request.getSession().getAttribute("userId");

		// The opinions are saved for the session user together with the current organisation
		// identity.
		bpmSelectorUserService.savePersonCommonIdear(userId, idears, SessionHelper.getCurrentOrgIdentity(request));
		try {
			response.getWriter().write("保存成功");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "/liveSearcher", method = RequestMethod.GET)
	public void searcher(@RequestParam(value = "searchInfo", required = true) String searchInfo,
			@RequestParam(value = "searchType", required = true) String searchType,
			@RequestParam(value = "para", required = true) String para,
			@RequestParam(value = "branchNo", required = true) String branchNo,
			@RequestParam("secretLevel") String secretLevel, @RequestParam("filterUser") String filterUser,
			@RequestParam(value = "paramDeptIds", required = false, defaultValue = "") String paramDeptIds,
			HttpServletResponse response) {
		// If decoding fails, searchInfo keeps its raw value and the search still runs.
		response.setCharacterEncoding("UTF-8");
		try {
			searchInfo = URLDecoder.decode(searchInfo, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {

			// paramDeptIds defaults to "" when absent, while secretLevel and filterUser must be
			// present for Spring to bind the call.
			response.getWriter().write(bpmSelectorUserService.searchContent(searchInfo, searchType, para, branchNo,
					secretLevel, filterUser, null, paramDeptIds));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能描述：获取自动挑选的经办人
	 * 参数说明：（见@RequestParam注释及方法体内）
	 */
	@RequestMapping(value = "/getAutoGetSysUsers", method = RequestMethod.GET)
	@ResponseBody
	public List<UserImpl> getAutoGetSysUsers(@RequestParam(value = "executionId", required = true) String executionId,
									@RequestParam(value = "targetActivityName", required = true) String targetActivityName) throws Exception{

		// A straight pass-through; the service result becomes the JSON body.
		return bpmSelectorUserService.getAutoGetSysUsers(executionId, targetActivityName);
	}

	/**
	 *
	 * 功能描述：人员涉密等级的判定，当前不做过滤，始终通过
	 * 返回类型：boolean
	 */
	private boolean doSecretFilter(User user){
		// Returns true for any user, including null, so callers never filter anyone out.
		return true;
	}

	/**
	 * 按角色取部门下的人
	 *
	 * @param nodeType 主树还是左树
	 * @param deptId 部门id
	 * @param roleId 角色id
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/getCustomUsersByDeptAndRole", method = RequestMethod.POST)
	public void getCustomUsersByDeptAndRole(
			@RequestParam(value = "nodeType", required = true) String nodeType,
			@RequestParam(value = "deptId", required = true) String deptId,
			@RequestParam(value = "roleId", required = true) String roleId,
			@RequestParam(value = "toActivityName", required = true) String toActivityName,
			@RequestParam(value = "processKey", required = true) String processKey,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		// secretLevel and filterUser are optional here and may be null. The service is given an
		// empty string for its third argument and null for the sixth.
		response.setCharacterEncoding("UTF-8");
		//获取当前选人环节的涉密等级
		String secretLevel = request.getParameter("secretLevel");
		String filterUser = request.getParameter("filterUser");

		String result = bpmSelectorUserService.getCustomUsersByDeptAndRole(roleId, deptId,
				"", secretLevel, filterUser, null, processKey,toActivityName);


		response.getWriter().write(result);
		response.getWriter().flush();
		response.getWriter().close();

	}

	/**
	 * 功能：获取自定义角色返回后台的用户
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "/initCustomRole", method = RequestMethod.POST)
	public List<NodeModel> getInitCustomRoleDataJson(@RequestParam(value = "roleIds", required = true) String roleIds,
										   @RequestParam(value = "formId", required = true) String formId,
										   @RequestParam(value = "procInstId", required = true) String procInstId,
										   @RequestParam(value = "executionId", required = true) String executionId,
										   @RequestParam(value = "fromActivityName", required = true) String fromActivityName,
										   @RequestParam(value = "toActivityName", required = true) String toActivityName,
										   @RequestParam(value = "deptImpl", required = true) String deptImpl,
										   @RequestParam("secretLevel") String secretLevel, @RequestParam("filterUser") String filterUser,
										   @RequestParam("processKey") String processKey,
										   HttpServletRequest request) throws Exception {

		// All request values go to the service unchanged, with the session user id first.
		String userId = (String) request.getSession().getAttribute("userId");
		return bpmSelectorUserService.getInitCustomRole(userId,roleIds,formId, procInstId, executionId,
				fromActivityName, toActivityName, deptImpl, secretLevel, filterUser, processKey);
	}

	/**
	 * 功能：添加到联系人
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/addCommonContact", method = RequestMethod.POST)
	public Map<String,String> addCommonContact(@RequestParam(value = "toActivityName", required = true) String toActivityName,
							@RequestParam("processKey") String processKey,
							 @RequestParam(value = "contactId", required = true) String contactId,
							 @RequestParam("contactDeptId") String contactDeptId,
							 HttpServletRequest request){
		// The result starts as success. Only a BpmException turns it into a failure that carries
		// the exception message; any other exception propagates out of the handler.
		String msg = "success";
		String success = "true";
		Map<String,String> rtn = new HashMap<>();
		String userId = (String) request.getSession().getAttribute("userId");

		// The contact is stored under the caller's current organisation identity, together with
		// the process key and target activity.
		String orgIdentity = SessionHelper.getCurrentOrgIdentity(request);

		try {
			bpmSelectorUserService.addCommonContact(userId, processKey,
                    toActivityName, contactId, contactDeptId,orgIdentity);
		}
		catch (BpmException e){
			msg = "添加联系人失败，失败原因："+e.getMessage();
			success = "false";
		}

		rtn.put("msg",msg);
		rtn.put("success",success);
		return rtn;
	}

	/**
	 * 功能：获取联系人
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "/getCommonContacts", method = RequestMethod.POST)
	public List<NodeModel> getCommonContacts(@RequestParam(value = "toActivityName", required = true) String toActivityName,
							@RequestParam("processKey") String processKey,
							 @RequestParam(value = "roleIds", required = true) String roleIds,
							 @RequestParam(value = "deptIds", required = true) String deptIds,
							 HttpServletRequest request) throws Exception{

		String userId = (String) request.getSession().getAttribute("userId");
		// Contacts are looked up per session user, process key and target activity, narrowed by
		// the given department and role ids.
		return bpmSelectorUserService.getCommonContacts(userId, processKey, toActivityName, deptIds, roleIds);
	}

	/**
	 * 功能：删除联系人
	 * @return
	 * @throws Exception
	 */
	@ResponseBody
	@RequestMapping(value = "/delCommonContact", method = RequestMethod.POST)
	public Map<String,String> delCommonContact(@RequestParam(value = "toActivityName", required = true) String toActivityName,
							 @RequestParam("processKey") String processKey,
							 @RequestParam(value = "contactId", required = true) String contactId,
							 HttpServletRequest request) throws Exception{
		// Same result-map pattern as addCommonContact, but no organisation identity is passed to
		// the service.
		String msg = "success";
		String success = "true";
		Map<String,String> rtn = new HashMap<>();
		String userId = (String) request.getSession().getAttribute("userId");
		try {
			bpmSelectorUserService.delCommonContact(userId, processKey, toActivityName, contactId);
		}
		catch (BpmException e){
			msg = "删除联系人失败，失败原因："+e.getMessage();
			success = "false";
		}
		rtn.put("msg",msg);
		rtn.put("success",success);
		return rtn;
	}

}
