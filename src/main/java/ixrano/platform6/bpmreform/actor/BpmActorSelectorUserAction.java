/*
 * Spring MVC controller behind the workflow user-selection pages: it decides who can handle the
 * step that follows a task. Most entry points first ask BpmActorSelectorService for the activity's
 * selection info, keyed by process instance, execution, outcome, type, target activity, session
 * user and task. The result is then shaped into a page model or into JSON. The page endpoints
 * stamp request context onto each next task and pick a template, using a branch page when there is
 * more than one next task. The JSON endpoints serve automatic selection, department, role,
 * position and group trees, user search, work-hand entries and historical participants. Department
 * trees and user search go to the first extension bean found, and fall back to the service only
 * when no such bean exists.
 */
package ixrano.platform6.bpmreform.actor;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.api.thirdinterface.GetDeptDataJsonInterFace;
import ixrano.platform6.api.thirdinterface.GetSearchUsersJSONDataInterFace;
import ixrano.platform6.bpmclient.dto.org.Dept;
import ixrano.platform6.bpmclient.dto.org.User;
import ixrano.platform6.bpmclient.dto.org.WorkHandMessage;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.org.impl.WorkHandmessageImpl;
import ixrano.platform6.bpmclient.dto.sys.WorkHandUsers;
import ixrano.platform6.bpmclient.user.service.BpmSelectorUserService;
import ixrano.platform6.bpmreform.actor.component.BpmActorComponent;
import ixrano.platform6.bpmreform.actor.component.BpmActorComponentBranchSelector;
import ixrano.platform6.bpmreform.actor.component.BpmActorComponentUserAutoSelector;
import ixrano.platform6.core.spring.SpringFactory;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 描述： 流程选人控制类。
 */
@Controller
@RequestMapping("/bpmActor/bpmSelectUserAction2")
public class BpmActorSelectorUserAction {
    /**
     * Used only by getWorkHandUsers, for work-hand messages and for user and department lookups by
     * id.
     */
    @Autowired
    private BpmSelectorUserService bpmSelectorUserService;
    /**
     * Supplies activity selection info, organisation trees, user search and history to every other
     * endpoint.
     */
    @Autowired
    private BpmActorSelectorService bpmActorSelectorService;
    /**
     * 方法描述：根据选人类型，转向选人方法
     *
     * @return ModelAndView
     */
    @SuppressWarnings({ "static-access" })
    @RequestMapping(value = "/main", method = RequestMethod.GET)
    public ModelAndView getMain(HttpServletRequest request, @RequestParam(value = "procinstDbid", required = true) String processInstanceId,
            @RequestParam(value = "executionId", required = true) String executionId,
            @RequestParam(value = "taskId", required = true) String taskId,
            @RequestParam(value = "outcome", required = true) String outcome,
            @RequestParam(value = "targetActivityName", required = true) String targetActivityName,
            @RequestParam(value = "doSubmitUrl", required = true) String doSubmitUrl,
            @RequestParam(value = "doSubmitCallEvent", required = true) String doSubmitCallEvent,
            @RequestParam(value = "type", required = true) String type) throws JsonProcessingException {
        // The page name and model are filled below. Which template is used depends on the branch
        // check and on the browser check.
        ModelAndView view = new ModelAndView();

        // mySelectUser is JSON text passed through to the page. A missing or empty value becomes
        // the empty array "[]", so the page always gets parseable JSON.
        String mySelectUser = request.getParameter("mySelectUser");
        if(mySelectUser == null || "".equals(mySelectUser)){
            mySelectUser = "[]";
        }

        // Two session attributes are read separately: the plain "userId" string is passed to the
        // service, and the CURRENT_LOGINUSER object supplies the id put in the model at the end.
        String userId = (String) request.getSession().getAttribute("userId");
        SysUser sysUser = (SysUser) request.getSession().getAttribute("CURRENT_LOGINUSER");
        // getNextTask() holds one entry per possible next activity. The code below dereferences
        // it, so it is assumed to be non-null here.
        TaskVoForUserSelect taskUserSelect = bpmActorSelectorService.getActivityUserInfo(
                processInstanceId, executionId, outcome, type, targetActivityName, userId, taskId);
        // With exactly one next task and a target name starting with "fork", the fork's name is
        // replaced by that task's own activityName attribute. For example, "fork1" becomes the
        // name of the activity after the fork. The loop below and the model then carry the
        // resolved name. If the attribute is missing, the original name is kept.
        if (!this.checkIsBranch(taskUserSelect.getNextTask())
                && taskUserSelect.getNextTask() != null && !taskUserSelect.getNextTask().isEmpty() && targetActivityName != null) {
            if (targetActivityName.startsWith("fork")) {
                if (taskUserSelect.getNextTask().get(0)
                        .getCurrentActivityAttr().get("activityName") != null) {
                    targetActivityName = taskUserSelect
                            .getNextTask().get(0).getCurrentActivityAttr()
                            .get("activityName");
                }
            }
        }

        // Secret level, form id and process key come from the top-level selection info, not from
        // any single next task.
        String secretLevel = taskUserSelect.getSecretLevel();

        String formId = taskUserSelect.getFormId();

        String processKey = taskUserSelect.getProcessKey();

        //选一步参数
        for(int i = 0; i < taskUserSelect.getNextTask().size(); i ++){
            TaskVoForUserSelect vo = taskUserSelect.getNextTask().get(i);

            // Each next task gets the request context plus its position in the list: the second
            // entry gets index "1". Spaces in the outcome become "@@@", so "send back" is stored
            // as "send@@@back"; the model still carries the raw outcome.
            Map<String, String> _paramMap = new HashMap<String, String>();
            _paramMap.put("processInstanceId", processInstanceId);
            _paramMap.put("executionId", executionId);
            _paramMap.put("outcome", outcome.replaceAll(" ", "@@@"));
            _paramMap.put("type", type);
            _paramMap.put("targetActivityName", targetActivityName);
            _paramMap.put("userId", userId);
            _paramMap.put("taskId", taskId);
            _paramMap.put("index", i + "");

            // putAll overwrites any attribute of the same name already on the task, such as a
            // targetActivityName set by the service.
            vo.getCurrentActivityAttr().putAll(_paramMap);

            // Every next task takes the top-level secret level, whatever value it had before.
            vo.setSecretLevel(taskUserSelect.getSecretLevel());
        }

        // A branch means more than one next task. Then the branch frame page is used; otherwise
        // the single-step page is used. When SecurityUtil.fixieBrowser$IE_67() is true, the
        // bpmfixie template is used instead of the bpmreform one.
        if (this.checkIsBranch(taskUserSelect.getNextTask())) {
            if (SecurityUtil.fixieBrowser$IE_67()) {
                view.setViewName("ixrano/platform6/bpmfixie/actor/ProcessSelectUserFramesBranch");

            }else {
                view.setViewName("ixrano/platform6/bpmreform/actor/ProcessSelectUserFramesBranch");
            }
        } else {
            if (SecurityUtil.fixieBrowser$IE_67()) {
                view.setViewName("ixrano/platform6/bpmfixie/actor/ProcessSelectUserFrames2");
            } else {
                view.setViewName("ixrano/platform6/bpmreform/actor/ProcessSelectUserFrames2");
            }
        }

        // The selection component is built from the whole next-task list and the type. Its
        // toString output goes into the page as selectCompentContext.
        view.addObject("selectCompentContext", new BpmActorComponent(taskUserSelect.getNextTask(), type).toString());
        // single and dealType are read from the first next task's attributes. If that attribute
        // map is null, the NullPointerException is caught and both model entries become empty
        // strings.
        try {
            view.addObject("currentActivityAttr_single",taskUserSelect.getNextTask().get(0).getCurrentActivityAttr().get("single"));
            view.addObject("currentActivityAttr_dealType", taskUserSelect.getNextTask().get(0).getCurrentActivityAttr().get("dealType"));
        } catch (NullPointerException e) {
            view.addObject("currentActivityAttr_single", "");
            view.addObject("currentActivityAttr_dealType", "");
        }
        view.addObject("processInstanceId", processInstanceId);
        view.addObject("executionId", executionId);
        view.addObject("outcome", outcome);
        view.addObject("type", type);
        view.addObject("taskId", taskId);
        view.addObject("targetActivityName", targetActivityName);
        view.addObject("doSubmitUrl", doSubmitUrl);
        view.addObject("doSubmitCallEvent", doSubmitCallEvent);
        view.addObject("mySelectUser", mySelectUser);
        view.addObject("processKey", processKey);
        // Null secret level and form id become empty strings, so the page never sees the text
        // "null".
        view.addObject("secretLevel", secretLevel == null ? "" : secretLevel);
        view.addObject("formId", formId == null ? "" : formId);

        // filterUser is read from the top-level activity attributes, and a missing map counts as
        // "".
        String filterUser = taskUserSelect.getCurrentActivityAttr() == null ? "" : taskUserSelect
                .getCurrentActivityAttr().get("filterUser");

        // A filterUser attribute that is empty or "no" turns filtering off (""). Any other value,
        // e.g. "yes", is replaced by the logged-in user's id from SessionHelper. That id is what
        // the tree endpoints later receive as filterUser.
        filterUser = ((filterUser == null) || filterUser.equals("") || filterUser.equals("no")) ? ""
                : (SessionHelper.getLoginSysUserId(request));
        view.addObject("filterUser", filterUser);
        view.addObject("userId", sysUser.getId());

        return view;
    }

    /**
     * Returns true only for a non-null list with at least two entries. A null list, an empty list
     * or a single next task all count as one path.
     */
    private boolean checkIsBranch(List<TaskVoForUserSelect> taskUserSelects) {
        if (taskUserSelects != null && taskUserSelects.size() > 1) {
            return true;
        }

        return false;
    }
    /**
     * 方法描述：返回当前活动定义，用于自动选人操作
     *
     * @return TaskVoForUserSelect
     */
    @SuppressWarnings({ "static-access" })
    @RequestMapping(value = "/getCurrentTaskJSONData", method = RequestMethod.GET)
    @ResponseBody
    public TaskVoForUserSelect getCurrentTaskJSONData(HttpServletRequest request,
                                                      @RequestParam(value = "procinstDbid", required = true) String processInstanceId,
                                                      @RequestParam(value = "executionId", required = true) String executionId,
                                                      @RequestParam(value = "taskId", required = true) String taskId,
                                                      @RequestParam(value = "outcome", required = true) String outcome,
                                                      @RequestParam(value = "targetActivityName", required = true) String targetActivityName,
                                                      @RequestParam(value = "type", required = true) String type
                                                      ) {
        // Returns the raw selection info as the response body, for automatic selection on the
        // client. Unlike getMain it adds no per-task parameters and resolves no fork name.
        String mySelectUser = request.getParameter("mySelectUser");
        if(mySelectUser == null || "".equals(mySelectUser)){
            mySelectUser = "[]";
        }

        String userId = (String) request.getSession().getAttribute("userId");
        return bpmActorSelectorService.getActivityUserInfo(
                processInstanceId, executionId, outcome, type, targetActivityName, userId, taskId);
    }

    /**
     * 方法描述：获取自动选人的JSON信息
     *
     * @return String
     */
    @SuppressWarnings({ "static-access" })
    @RequestMapping(value = "/getAutoSelectedUsersJSONData", method = RequestMethod.GET)
    @ResponseBody
    public String getAutoSelectedUsersJSONData(HttpServletRequest request,
                                           @RequestParam(value = "procinstDbid", required = true) String processInstanceId,
                                           @RequestParam(value = "executionId", required = true) String executionId,
                                           @RequestParam(value = "taskId", required = true) String taskId,
                                           @RequestParam(value = "outcome", required = true) String outcome,
                                           @RequestParam(value = "targetActivityName", required = true) String targetActivityName,
                                           @RequestParam(value = "type", required = true) String type
    ) throws JsonProcessingException {

        // The same fork-name resolution as in getMain follows, so the targetActivityName in the
        // response is the resolved name.
        String mySelectUser = request.getParameter("mySelectUser");
        if(mySelectUser == null || "".equals(mySelectUser)){
            mySelectUser = "[]";
        }

        String userId = (String) request.getSession().getAttribute("userId");
        TaskVoForUserSelect taskUserSelect = bpmActorSelectorService.getActivityUserInfo(
                processInstanceId, executionId, outcome, type, targetActivityName, userId, taskId);

        if (!this.checkIsBranch(taskUserSelect.getNextTask())
                && taskUserSelect.getNextTask() != null && !taskUserSelect.getNextTask().isEmpty() && targetActivityName != null) {
            if (targetActivityName.startsWith("fork")) {
                if (taskUserSelect.getNextTask().get(0)
                        .getCurrentActivityAttr().get("activityName") != null) {
                    targetActivityName = taskUserSelect
                            .getNextTask().get(0).getCurrentActivityAttr()
                            .get("activityName");
                }
            }
        }
        // One ObjectMapper is created per call. It serialises both the auto-selected list and the
        // wrapper below.
        ObjectMapper objectMappper = new ObjectMapper();

        //返回自动选人列表
        if(taskUserSelect.getNextTask()!=null&&taskUserSelect.getNextTask().size()>0&&taskUserSelect.getNextTask().get(0)!=null) {
            // Only the first next task drives automatic selection. With no next tasks, or a null
            // first entry, the method returns null.
            BpmActorComponentUserAutoSelector selector = new BpmActorComponentUserAutoSelector(taskUserSelect.getNextTask().get(0));
            //退回到拟稿、退回到上一步和撤回不需返回委托信息
            if(type.equals("doretreattodraft")||type.equals("doretreattoprev")||type.equals("dowithdraw")){
                // For these three types the body is the bare JSON array of auto-selected users,
                // not the wrapped form built below.
                return objectMappper.writeValueAsString(selector.getAutoSelectorList());
            }
            // Otherwise the body is a one-element array such as
            // [{"selectedUsers":[...],"targetActivityName":"...","outcome":"...","workhandUsers":[]}].
            // The client always gets a workhandUsers array, even an empty one.
            List<HashMap<String, Object>> list  = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = new  HashMap<String, Object>();
            map.put("selectedUsers",selector.getAutoSelectorList());
            map.put("targetActivityName",targetActivityName);
            map.put("outcome",outcome);
            // Work-hand entries are looked up only when the first next task's isWorkHandUser
            // attribute is exactly "yes".
            String isWorkHandUser = taskUserSelect.getNextTask().get(0).getCurrentActivityAttr().get("isWorkHandUser");
            if(isWorkHandUser.equals("yes")){
                // The auto-selected list is serialised and fed back into getWorkHandUsers, which
                // reads each entry's userId key. The empty process key is passed straight to the
                // work-hand message query.
                List<WorkHandUsers> workhandUsers = this.getWorkHandUsers(objectMappper.writeValueAsString(selector.getAutoSelectorList()),"");
                map.put("workhandUsers",workhandUsers==null? new ArrayList<WorkHandUsers>():workhandUsers);
            }else{
                map.put("workhandUsers",new ArrayList<WorkHandUsers>());
            }
            list.add(map);
            return objectMappper.writeValueAsString(list);
        }
        return null;
    }

    /**
     * 方法描述：返回分支工作流
     *
     * @param request
     * @param processInstanceId
     * @param executionId
     * @param taskId
     * @param targetActivityName
     * @return ModelAndView
     * @throws IOException
     * @throws JsonMappingException
     * @throws JsonParseException
     */
    @RequestMapping(value = "/branchSelect", method = RequestMethod.GET)
    public ModelAndView getBranch(HttpServletRequest request, String processInstanceId, String executionId,
                                  String taskId, String outcome, String targetActivityName, String type, String selectedUserList,
                                  String activityName, String secretLevel) throws JsonParseException,
            JsonMappingException, IOException {
        // Renders the single-step page for one branch chosen from a branch page. These parameters
        // have no @RequestParam, so Spring binds them by name and any of them may be null.
        ModelAndView view = new ModelAndView();

        String userId = (String) request.getSession().getAttribute("userId");
        selectedUserList = (selectedUserList == null ? "" : selectedUserList);

        // The selection info is fetched again with the same arguments as getMain. Each next task
        // is stamped with the same context and index before the branch selector sees it.
        TaskVoForUserSelect taskUserSelect = bpmActorSelectorService.getActivityUserInfo(
                processInstanceId, executionId, outcome, type, targetActivityName, userId, taskId);

        //选一步参数
        for(int i = 0; i < taskUserSelect.getNextTask().size(); i ++){
            TaskVoForUserSelect vo = taskUserSelect.getNextTask().get(i);

            Map<String, String> _paramMap = new HashMap<String, String>();
            _paramMap.put("processInstanceId", processInstanceId);
            _paramMap.put("executionId", executionId);
            _paramMap.put("outcome", outcome.replaceAll(" ", "@@@"));
            _paramMap.put("type", type);
            _paramMap.put("targetActivityName", targetActivityName);
            _paramMap.put("userId", userId);
            _paramMap.put("taskId", taskId);
            _paramMap.put("index", i + "");

            vo.getCurrentActivityAttr().putAll(_paramMap);

            vo.setSecretLevel(taskUserSelect.getSecretLevel());
        }

        // The branch selector gets the whole stamped selection info and the requested
        // activityName. The task it returns supplies the single and dealType attributes below.
        TaskVoForUserSelect taskVoForUserSelect = new BpmActorComponentBranchSelector(
                taskUserSelect, activityName).getBranchSelector();
        // The component is given an empty pre-selected user list, so the branch page opens with
        // nobody selected.
        List<UserImpl> selectedUsers = new ArrayList<UserImpl>();

        // Only the secret level, outcome, component text and the two attributes go into this
        // model. The other context values that getMain adds are not set here.
        view.addObject("secretLevel", secretLevel == null ? "" : secretLevel);
        if (SecurityUtil.fixieBrowser$IE_67()) {
            view.setViewName("ixrano/platform6/bpmfixie/actor/ProcessSelectUserFrames2");
        } else {
            view.setViewName("ixrano/platform6/bpmreform/actor/ProcessSelectUserFrames2");
        }
        view.addObject("selectCompentContext", new BpmActorComponent(taskVoForUserSelect, selectedUsers).toString());
        view.addObject("currentActivityAttr_single", taskVoForUserSelect.getCurrentActivityAttr().get("single"));
        view.addObject("currentActivityAttr_dealType", taskVoForUserSelect.getCurrentActivityAttr().get("dealType"));
        view.addObject("outcome", outcome);

        return view;
    }

    /**
     * Returns department tree JSON. secretLevel, filterUser and formId are read as plain request
     * parameters, so each may be null.
     */
    @ResponseBody
    @RequestMapping(value = "/dept", method = RequestMethod.POST)
    public String getDeptDataJson(@RequestParam("nodeType") String nodeType, @RequestParam("id") String id,
                                  @RequestParam("para") String para, HttpServletRequest request) throws Exception {

        String secretLevel = request.getParameter("secretLevel");
        String filterUser = request.getParameter("filterUser");
        String formId = request.getParameter("formId");

        // getBeansOfType returns every GetDeptDataJsonInterFace bean. The loop returns on its
        // first pass, so only the first bean the map yields is ever called. The service's default
        // tree is used only when no such bean exists.
        Collection<GetDeptDataJsonInterFace> getDeptDataJsonInterFaces =  SpringFactory.getApplicationContext().getBeansOfType(GetDeptDataJsonInterFace.class).values();
        for(Iterator it = getDeptDataJsonInterFaces.iterator(); it.hasNext();){
            GetDeptDataJsonInterFace getDeptDataJsonInterFace = (GetDeptDataJsonInterFace)it.next();
            return getDeptDataJsonInterFace.execute(request,nodeType,id,para,secretLevel,filterUser,formId);
        }
        return bpmActorSelectorService.getDeptTreeDataJson(request, nodeType, id, para,secretLevel, filterUser, formId);
    }

    /**
     * Unlike the department endpoint, every parameter here is required. checked is converted from
     * the request text to a boolean.
     */
    @RequestMapping(value = "/role", method = RequestMethod.POST)
    @ResponseBody
    public String getRoleDataJson(@RequestParam("nodeType") String nodeType, @RequestParam("id") String id,
                                  @RequestParam("para") String para, @RequestParam("secretLevel") String secretLevel,
                                  @RequestParam("formId") String formId, @RequestParam("filterUser") String filterUser,@RequestParam("checked") boolean checked)
            throws Exception {

        // The service takes filterUser and checked before formId, which is a different order from
        // the request parameters.
        return bpmActorSelectorService.getRoleTreeDataJson( nodeType, id, para, secretLevel, filterUser,checked, formId);

    }

    /**
     * Position tree JSON, with the same required parameters and the same argument order as the
     * role endpoint.
     */
    @RequestMapping(value = "/position", method = RequestMethod.POST)
    @ResponseBody
    public String getPositionDataJson( @RequestParam(value = "nodeType", required = true) String nodeType,
                                       @RequestParam(value = "id", required = true) String id, @RequestParam("para") String para,
                                       @RequestParam("secretLevel") String secretLevel, @RequestParam("formId") String formId,
                                       @RequestParam("filterUser") String filterUser,@RequestParam("checked") boolean checked) throws Exception {

        return bpmActorSelectorService.getPositionTreeDataJson( nodeType, id, para, secretLevel, filterUser,checked, formId);

    }

    /**
     * Group tree JSON, with the same required parameters and the same argument order as the role
     * endpoint.
     */
    @RequestMapping(value = "/group", method = RequestMethod.POST)
    @ResponseBody
    public String getGroupDataJson(@RequestParam(value = "nodeType", required = true) String nodeType,
                                   @RequestParam(value = "id", required = true) String id, @RequestParam("para") String para,
                                   @RequestParam("secretLevel") String secretLevel, @RequestParam("formId") String formId,
                                   @RequestParam("filterUser") String filterUser,@RequestParam("checked") boolean checked)
            throws Exception {

        return bpmActorSelectorService.getGroupTreeDataJson(nodeType, id, para, secretLevel, filterUser,checked, formId);

    }

    /**
     * Turns a JSON array of user objects into work-hand entries. It is reached over HTTP and also
     * called directly by getAutoSelectedUsersJSONData. Blank input yields an empty list, never
     * null.
     */
    @RequestMapping(value = "/getWorkHandUsers", method = RequestMethod.POST)
    @ResponseBody
    public List<WorkHandUsers> getWorkHandUsers(String userList,String processKey) {
        // list stays null when userList is blank, which skips the whole building loop.
        List<WorkHandmessageImpl> list = null;
        List<WorkHandUsers> workHandUsersList = new ArrayList<WorkHandUsers>();
        if (userList != null && userList.trim().length() > 0) {
            List<String> userIdList = new ArrayList<String>();
            ObjectMapper objectMapper = new ObjectMapper();
            List<Map<String, Object>> userLists = new ArrayList<Map<String, Object>>();
            try {
                // Read with List.class, each JSON object becomes a map. If parsing fails, the
                // exception is only printed, userLists keeps its empty initial value, and the
                // service is queried with an empty id list.
                userLists = objectMapper.readValue(userList, List.class);
            }
            catch (JsonParseException e) {
                e.printStackTrace();
            }
            catch (JsonMappingException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            // Duplicate user ids are dropped and first-seen order is kept. For example, entries
            // u1, u2, u1 give the id list [u1, u2]. Null entries are skipped.
            Map<String, String> seenUserIds = new HashMap<String, String>();
            for (int i = 0; i < userLists.size(); i++) {
                Map<String, Object> map = userLists.get(i);
                if ((map) != null && !seenUserIds.containsKey(map.get("userId").toString())) {
                    seenUserIds.put(map.get("userId").toString(), "");
                    userIdList.add(map.get("userId").toString());
                }
            }
            list = bpmSelectorUserService.getWorkHandMessageList(userIdList,processKey);
        }
        if (list != null && list.size() > 0) {
            // middleUserId and middleUserName are declared outside the loop and are reset only for
            // messages that have pass users. Only those messages copy them into their entry.
            String middleUserId = "";
            String middleUserName = "";
            User user = null;
            Dept dept = null;
            // One WorkHandUsers entry is built per message: the begin user and department, the end
            // user and department, and any pass users in between.
            for (WorkHandMessage wm : list) {
                WorkHandUsers workHandUsers = new WorkHandUsers();
                workHandUsers.setBeginUserId(wm.getBeginUserId());
                user = bpmSelectorUserService.getUserById(wm.getBeginUserId());
                dept = bpmSelectorUserService.getDeptByUserId(wm.getBeginUserId());
                workHandUsers.setBeginUserName(user.getName());
                workHandUsers.setBeginDeptName(dept.getName());
                workHandUsers.setIsBeginUser(false);
                // If the end user cannot be found, the message is skipped and the half-built entry
                // is dropped.
                user = bpmSelectorUserService.getUserById(wm.getEndUserId());
                if(user == null){
                    continue;
                }
                dept = bpmSelectorUserService.getDeptByUserId(wm.getEndUserId());
                workHandUsers.setEndUserId(wm.getEndUserId());
                workHandUsers.setEndUserName(user.getName());
                workHandUsers.setEndDeptId(dept.getId());
                workHandUsers.setEndDeptName(dept.getName());
                workHandUsers.setIsEndUser(true);
                boolean secretMath = this.doSecretFilter(user);
                if(!secretMath){
                    continue;
                }
                // Pass users are joined with ";" and the trailing separator is removed. For
                // example, ids p1 and p2 with names A and B give "p1;p2" and "A;B".
                if (wm.getPassUserIdList() != null && wm.getPassUserIdList().size() > 0) {
                    middleUserId = "";
                    middleUserName = "";
                    for (String passUserId : wm.getPassUserIdList()) {
                        user = bpmSelectorUserService.getUserById(passUserId);
                        middleUserId += passUserId + ";";
                        middleUserName += user.getName() + ";";
                    }
                    if (middleUserId != null && middleUserId.length() > 0) {
                        middleUserId = middleUserId.substring(0, middleUserId.length() - 1);
                        middleUserName = middleUserName.substring(0, middleUserName.length() - 1);
                    }
                    workHandUsers.setMiddleUserId(middleUserId);
                    workHandUsers.setMiddleUserName(middleUserName);
                }
                workHandUsersList.add(workHandUsers);
            }
        }
        return workHandUsersList;
    }

    /**
     * Opens the work-hand page with the URL-decoded userList as workhandJson. For example,
     * "%5B%5D" becomes "[]". If decoding throws UnsupportedEncodingException, the value stays
     * undecoded.
     */
    @RequestMapping(value = "/getWorkHandSelectUser", method = RequestMethod.GET)
    public ModelAndView getWorkHandSelectUser(String userList) {
        try {
            userList = URLDecoder.decode(userList, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ModelAndView view = new ModelAndView();
        // The same browser check as in the other page endpoints chooses the bpmfixie or bpmreform
        // template.
        if (SecurityUtil.fixieBrowser$IE_67()) {
            view.setViewName("ixrano/platform6/bpmfixie/actor/ProcessWorkHand2");
        } else {
            view.setViewName("ixrano/platform6/bpmreform/actor/ProcessWorkHand2");
        }
        view.addObject("workhandJson", userList);
        return view;
    }

    /**
     * 方法描述：搜索用户，有扩展实现时优先使用扩展实现
     *
     * @return  String
     */
    @RequestMapping(value = "/getSearchUsersJSONData", method = RequestMethod.GET)
    @ResponseBody
    public String searchUser(String searchType, String searchContent, String secretLevel,String searchCondition,HttpServletRequest request) {

        // As with departments, the first GetSearchUsersJSONDataInterFace bean handles the search.
        // The database search runs only when no such bean exists.
        Collection<GetSearchUsersJSONDataInterFace> getSearchUsersJSONDataInterFaces =  SpringFactory.getApplicationContext().getBeansOfType(GetSearchUsersJSONDataInterFace.class).values();
        for(Iterator it = getSearchUsersJSONDataInterFaces.iterator(); it.hasNext();){
            GetSearchUsersJSONDataInterFace getSearchUsersJSONDataInterFace = (GetSearchUsersJSONDataInterFace)it.next();
            return getSearchUsersJSONDataInterFace.execute(searchType, searchContent,  secretLevel,searchCondition,request);
        }
        // The fallback passes null where the extension receives the request.
        return bpmActorSelectorService.searchUserByDb(searchType, searchContent,  secretLevel,searchCondition,null);

    }

    private boolean doSecretFilter(User user)
    {
        return true;
    }

    /**
     * 方法描述：获取流程历史参与人员
     *
     * @param request
     * @param processInstanceId
     * @return  ModelAndView
     * @throws JsonProcessingException
     */
    @RequestMapping(value = "/getHistFlowUsers", method = RequestMethod.GET)
    public ModelAndView getHistFlowUsers(HttpServletRequest request, @RequestParam(value = "procinstDbid", required = true) String processInstanceId)
            throws JsonProcessingException {
        // Lists everyone who has taken part in the process instance. On any exception the model
        // gets flag "false" and the exception object under "error"; on success it gets flag
        // "success" and the users under "result". No view name is set, so Spring derives the view
        // name from the request path.
        ModelAndView model = new ModelAndView();
        try {
            List<UserImpl> listUser = bpmActorSelectorService.getHistFlowUsers(processInstanceId);
            model.addObject("result", listUser);
            model.addObject("flag", "success");
        } catch (Exception e) {
            model.addObject("flag", "false");
            model.addObject("error", e);
        }
        return model;
    }
}
