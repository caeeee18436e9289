/*
 * Serves a workflow user picker. It asks the bpmengine REST service for candidate users by
 * position, role, group, dept or activity, and shapes the answers into tree nodes, JSON strings or
 * checkbox HTML. Each REST helper builds its URL from RestClientConfig.getRestHost("bpmengine"),
 * BASE_REST_URL and an endpoint name. It returns the response body when retCode is "200", and
 * otherwise logs the error and throws BpmException. Org and dept trees are assembled from
 * SysOrgAPI and SysDeptAPI lookups plus engine dept lists, linked through a parent-id map,
 * expanded on request, converted to maps by nodeModelToMap and serialized by jsonObjectToString.
 * The two search entry points collect users per condition, drop repeats by user and dept, and
 * render the result with getSearchHtml.
 */
package ixrano.platform6.bpmreform.actor.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syscustomed.SysCustomedAPI;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.user.domain.NodeModel;
import ixrano.platform6.bpmclient.user.service.BpmUserCacheService;
import ixrano.platform6.bpmclient.user.service.impl.BpmSelectorUserServiceImpl;
import ixrano.platform6.bpmreform.actor.BpmActorSelectorService;
import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessService;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.commons.utils.Pinyin4jUtil;
import ixrano.platform6.commons.utils.UtilString;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.Muti5Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean, so one instance serves every caller. Its fields hold only
 * injected services, the logger and values that nothing in the class reassigns.
 */
@Service
public class BpmActorSelectorServiceImpl implements
        BpmActorSelectorService {

    /**
     * Written only when an engine call answers with a retCode other than "200". Other exceptions
     * caught in this class go to printStackTrace instead.
     */
    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Common path of the engine's user endpoints. Each helper appends an endpoint name and "/v1",
     * and the two GET helpers also append an id segment.
     */
    public static final String BASE_REST_URL = "/api/bpm/bpmengine/processUserRest";

    @Autowired
    private SysOrgAPI sysOrgAPI;

    @Autowired
    private SysDeptAPI sysDeptAPI;

    /**
     * Source of dept users and sub-dept lists for the tree builders, and of dept-scoped searches
     * in searchUser. Org-scoped data comes from SysOrgAPI or the engine instead.
     */
    @Autowired
    private BpmUserCacheService cacheService;

    /**
     * Locale code passed to every getSysOrgNameBySysOrgId and getSysDeptNameBySysDeptId call. No
     * code in this class reassigns it, so all looked-up node names use that one locale.
     */
    private String languageCode = "zh_CN";

    /**
     * Supplies the track records that getHistFlowUsers flattens into users.
     */
    @Autowired
    private BusinessService businessService;

    @Autowired
    private SysCustomedAPI sysCustomedAPI;

    /**
     * Holds the per-application setting that decides whether user node names get their dept name
     * appended.
     */
    @Autowired
    private SysProfileAPI sysProfileAPI;


    /**
     * 获取环节的处理人信息
     * @param processInstanceId
     *            流程实例ID
     * @param executionId
     *            执行ID
     * @param outcome
     *            流向
     * @param type
     * 	      类型
     * @param targetActivityName
     * 	      目标环节名
     * @param userId
     * 	      当前任务处理人ID
     * @param taskId
     * 	      任务ID
     * @return 处理人信息
     */
    @Override
    public TaskVoForUserSelect getActivityUserInfo(String processInstanceId,
                                                   String executionId, String outcome, String type, String targetActivityName, String userId, String taskId){
        // Builds the request payload as a string map keyed by the parameter names, so each key is
        // the field name the endpoint receives. Null arguments go into the map as null values.
        Map<String, String> mp = new HashMap<String, String>();
        mp.put("processInstanceId", processInstanceId);
        mp.put("executionId", executionId);
        mp.put("outcome", outcome);
        mp.put("type", type);
        mp.put("targetActivityName", targetActivityName);
        mp.put("userId", userId);
        mp.put("taskId", taskId);
        // Example: if the configured bpmengine host is H, the final URL is H +
        // "/api/bpm/bpmengine/processUserRest/getActivityUserInfo/v1".
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getActivityUserInfo/v1";
        // The anonymous GenericType subclass keeps the full generic type
        // ResponseMsg<TaskVoForUserSelect> at runtime, which is how JAX-RS deserializes a generic
        // body. A plain class literal would lose the type argument.
        ResponseMsg<TaskVoForUserSelect> responseMsg = RestClient.doPost(url, mp, new GenericType<ResponseMsg<TaskVoForUserSelect>>(){});
        // Success is the exact string "200"; every other code takes the error branch. The same
        // check appears in each REST helper of this class.
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            // The error text is logged with the URL and then carried as the BpmException message,
            // so callers such as searchUser see the failure instead of an empty result.
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Produces a flat JSON array of user leaf nodes for one position id; no node in it is a
     * parent. When the engine body is null the result is "[]", since an empty list is still
     * serialized.
     */
    @Override
    public String getPositionTreeDataJson(String nodeType, String id, String para, String secretLevel,
                                          String filterUser, boolean checked, String formId) {
        List<Map<String, Object>> dataJson = new ArrayList<Map<String, Object>> ();
        List<UserImpl> users = getUserListByPositionId(id, secretLevel, filterUser, formId);
        if (users != null) {
            // Read once per call for the current session's application. Only the text "true", in
            // any letter case, turns on dept suffixes, and a missing value turns them off.
            // Example: user Li in dept Sales gets the name "Li(Sales)" and originalName "Li".
            String userNameWidthDeptName = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_WF_USERNAMEWITHDEPTNAME", SessionHelper.getApplicationId());
            for (UserImpl user : users) {
                // Null entries in the engine list are skipped rather than turned into empty nodes.
                if (user != null) {
                    Map<String, Object> nodeModel = new HashMap<String, Object>();
                    nodeModel.put("id", user.getId());
                    if ("true".equalsIgnoreCase(userNameWidthDeptName)) {
                        nodeModel.put("name", user.getName() + "(" + user.getDeptName() + ")");
                    } else {
                        nodeModel.put("name", user.getName());
                    }
                    nodeModel.put("isParent", false);
                    // The caller's checked flag is copied to every node, so the whole list is
                    // pre-selected or none of it is.
                    nodeModel.put("checked", checked);
                    nodeModel.put("iconSkin", "trv-icon-user");
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("nodeType", "user");
                    // para is echoed back unchanged in each node's attributes, next to the user's
                    // dept id and name, so a click can report which dept the user was picked
                    // under.
                    attributes.put("para", para);
                    attributes.put("deptName", user.getDeptName());
                    attributes.put("deptId", user.getDeptId());
                    // originalName is stored only when the display name was decorated, which gives
                    // the client the undecorated name back.
                    if ("true".equalsIgnoreCase(userNameWidthDeptName)) {
                        attributes.put("originalName", user.getName());
                    }
                    nodeModel.put("attributes", attributes);
                    dataJson.add(nodeModel);
                }
            }
        }
        // Any serialization failure yields "" instead of an exception.
        return jsonObjectToString(dataJson);
    }

    /**
     * Arguments travel positionally in a Muti4Bean in the order position id, secretLevel,
     * filterUser, formId; swapping them changes what the engine receives.
     */
    @Override
    public List<UserImpl> getUserListByPositionId(String positionId, String secretLevel, String filterUser, String formId) {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<String, String, String, String>(positionId, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getUserListByPositionId/v1";
        // The body can be null; getPositionTreeDataJson checks for that before iterating.
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Serializes any object with a fresh ObjectMapper per call. JsonGenerationException and
     * JsonMappingException are both IOException subclasses, so all three catches end the same way:
     * the stack trace is printed and "" is returned, which callers pass on as the response text.
     */
    @Override
    public String jsonObjectToString(Object object) {
        ObjectMapper mapper=new ObjectMapper();
        try {
            return mapper.writeValueAsString(object);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a JSON array into a raw List, so each element keeps the type Jackson picks for it: a
     * JSON string becomes String and a number becomes a numeric type. Example: ["D1","D2"] yields
     * [D1, D2]. Malformed text returns a new empty ArrayList, so a bad para behaves like an empty
     * selection in the tree builders.
     */
    @Override
    public List<String> fromString(String str) {
        ObjectMapper mapper=new ObjectMapper();
        try {
            return mapper.readValue(str,List.class);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<String>();
    }

    /**
     * Same node layout as getPositionTreeDataJson, with users taken from getUserListByRoleId for
     * the role id.
     */
    @Override
    public String getRoleTreeDataJson(String nodeType, String id, String para, String secretLevel, String filterUser, boolean checked, String formId) {
        List<Map<String, Object>> dataJson = new ArrayList<Map<String, Object>> ();
        // The role id goes to the engine as the first Muti4Bean field. A null list means no nodes,
        // and the result is "[]".
        List<UserImpl> users = getUserListByRoleId(id, secretLevel, filterUser, formId);
        if (users != null) {
            String userNameWidthDeptName = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_WF_USERNAMEWITHDEPTNAME", SessionHelper.getApplicationId());
            for (UserImpl user : users) {
                if (user != null) {
                    Map<String, Object> nodeModel = new HashMap<String, Object>();
                    nodeModel.put("id", user.getId());
                    if ("true".equalsIgnoreCase(userNameWidthDeptName)) {
                        nodeModel.put("name", user.getName() + "(" + user.getDeptName() + ")");
                    } else {
                        nodeModel.put("name", user.getName());
                    }
                    nodeModel.put("isParent", false);
                    nodeModel.put("checked", checked);
                    nodeModel.put("iconSkin", "trv-icon-user");
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("nodeType", "user");
                    attributes.put("para", para);
                    attributes.put("deptName", user.getDeptName());
                    attributes.put("deptId", user.getDeptId());
                    if ("true".equalsIgnoreCase(userNameWidthDeptName)) {
                        attributes.put("originalName", user.getName());
                    }
                    nodeModel.put("attributes", attributes);
                    dataJson.add(nodeModel);
                }
            }
        }
        return jsonObjectToString(dataJson);
    }

    /**
     * Same exchange as getUserListByPositionId, sent to the getUserListByRoleId endpoint with the
     * role id first.
     */
    @Override
    public List<UserImpl> getUserListByRoleId(String roleId, String secretLevel, String filterUser, String formId) {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<String, String, String, String>(roleId, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getUserListByRoleId/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Same node layout as the position and role variants, filled from getUserListByGroupId.
     */
    @Override
    public String getGroupTreeDataJson(String nodeType, String id, String para, String secretLevel, String filterUser, boolean checked, String formId) {
        List<Map<String, Object>> dataJson = new ArrayList<Map<String, Object>> ();
        List<UserImpl> users = getUserListByGroupId(id, secretLevel, filterUser, formId);
        if (users != null) {
            String userNameWidthDeptName = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_WF_USERNAMEWITHDEPTNAME", SessionHelper.getApplicationId());
            for (UserImpl user : users) {
                if (user != null) {
                    Map<String, Object> nodeModel = new HashMap<String, Object>();
                    nodeModel.put("id", user.getId());
                    if ("true".equalsIgnoreCase(userNameWidthDeptName)) {
                        nodeModel.put("name", user.getName() + "(" + user.getDeptName() + ")");
                    } else {
                        nodeModel.put("name", user.getName());
                    }
                    nodeModel.put("isParent", false);
                    nodeModel.put("checked", checked);
                    nodeModel.put("iconSkin", "trv-icon-user");
                    Map<String, String> attributes = new HashMap<String, String>();
                    attributes.put("nodeType", "user");
                    attributes.put("para", para);
                    attributes.put("deptName", user.getDeptName());
                    attributes.put("deptId", user.getDeptId());
                    if ("true".equalsIgnoreCase(userNameWidthDeptName)) {
                        attributes.put("originalName", user.getName());
                    }
                    nodeModel.put("attributes", attributes);
                    dataJson.add(nodeModel);
                }
            }
        }
        return jsonObjectToString(dataJson);
    }

    /**
     * Same exchange as the position and role lookups, sent to the getUserListByGroupId endpoint
     * with the group id first.
     */
    @Override
    public List<UserImpl> getUserListByGroupId(String groupId, String secretLevel, String filterUser, String formId) {
        Muti4Bean<String, String, String, String> args = new Muti4Bean<String, String, String, String>(groupId, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getUserListByGroupId/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Dispatches a tree request on nodeType. "root" builds a dept-rooted tree from the dept ids in
     * para, and "rootOrg" builds an org-rooted tree from the org ids in para. "org" returns one
     * org's sub-orgs and top-level depts, and "dept" returns one dept's users and sub-depts. Any
     * other value returns "". nodeType must not be null, because equals is called on it.
     */
    @Override
    public String getDeptTreeDataJson(HttpServletRequest request, String nodeType, String id, String para, String secretLevel, String filterUser, String formId) {
        // Each request flag is compared with an exact literal: "yes" for the three tree flags and
        // "true" for check. A missing parameter is null and counts as off.
        String orgTreeOpenToDept = request.getParameter("orgTreeOpenToDept");
        String orgTreeDefaultOpen = request.getParameter("orgTreeDefaultOpen");
        String deptTreeHideOrg = request.getParameter("deptTreeHideOrg");
        String check = request.getParameter("check");
        boolean autoCheck = "true".equals(check);
        // The para string is both parsed into the id list and passed on whole, so the raw
        // selection text also ends up in dept node attributes.
        if (nodeType.equals("root")) {
            List<String> ids = fromString(para);
            return jsonObjectToString(nodeModelToMap(getOrgTreeNode(para, ids, orgTreeDefaultOpen,
                    deptTreeHideOrg, secretLevel, filterUser, formId), true, autoCheck));
        } else if (nodeType.equals("rootOrg")) {
            List<String> ids = fromString(para);
            // With zero or one org id, nested children are sent at once. With several, only the
            // top nodes are sent unless an open flag is "yes". Example: para ["O1","O2"] with no
            // flags gives isSetChildren false, so each map lacks a children key.
            boolean isSetChildren = ids.size()  <= 1;
            if ("yes".equals(orgTreeOpenToDept) || "yes".equals(orgTreeDefaultOpen)) {
                isSetChildren = true;
            }
            return jsonObjectToString(nodeModelToMap(getRootOrgTreeNode(para, ids, orgTreeOpenToDept,
                    orgTreeDefaultOpen, secretLevel, filterUser, formId), isSetChildren, autoCheck));
        } else if (nodeType.equals("org")) {
            // Lazy expansion of one org. getDeptTreeNode attaches no children to the nodes it
            // builds, so the children setting has no visible effect here.
            return jsonObjectToString(nodeModelToMap(getDeptTreeNode(id, para), true, autoCheck));
        } else if (nodeType.equals("dept")) {
            // Lazy expansion of one dept: its users come first in the list, then its sub-depts, in
            // the order getSubDeptAndUserTreeNode builds them.
            return jsonObjectToString(nodeModelToMap(getSubDeptAndUserTreeNode(id, para, secretLevel, filterUser, formId), true, autoCheck));
        }
        return "";
    }

    /**
     * Converts NodeModel trees into the plain maps the tree widget reads, dropping null nodes. The
     * icon class sets both the icon and whether the node can expand: "icon-org" becomes
     * trv-icon-zuzhi and "icon-department" becomes trv-icon-zuzhijiegou, both parents, and
     * anything else is drawn as a user leaf. open is true only when getState() returns "open".
     */
    @Override
    public List<Map<String, Object>> nodeModelToMap(List<NodeModel> list, boolean isSetChildren, boolean autoCheck) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < list.size(); i++) {
            NodeModel nodeModel = list.get(i);
            if (nodeModel != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", nodeModel.getId());
                map.put("name", nodeModel.getText());
                // With autoCheck off, the checked key is left out rather than set to false.
                if (autoCheck) {
                    map.put("checked", true);
                }
                map.put("attributes", nodeModel.getAttributes());
                if ("open".equals(nodeModel.getState())) {
                    map.put("open", true);
                } else {
                    map.put("open", false);
                }
                if (nodeModel.getIconCls().equals("icon-org")) {
                    map.put("iconSkin", "trv-icon-zuzhi");
                    map.put("isParent", true);
                } else if (nodeModel.getIconCls().equals("icon-department")) {
                    map.put("iconSkin", "trv-icon-zuzhijiegou");
                    map.put("isParent", true);
                } else {
                    map.put("iconSkin", "trv-icon-user");
                    map.put("isParent", false);
                }
                // Children recurse with the same two flags, so a whole subtree is either inlined
                // or left out. An empty child list adds no key.
                if (isSetChildren && nodeModel.getChildren() != null && nodeModel.getChildren().size() > 0) {
                    map.put("children", nodeModelToMap(nodeModel.getChildren(), isSetChildren, autoCheck));
                }
                result.add(map);
            }
        }
        return result;
    }

    private List<BpmSelectorUserServiceImpl.BpmSelectorUserModel> getSubDeptAndUserDataGrid(String id, String para,
                                                                                            String secretLevel, String filterUser) {
        List<BpmSelectorUserServiceImpl.BpmSelectorUserModel> dataJson = new ArrayList<BpmSelectorUserServiceImpl.BpmSelectorUserModel> ();
        return dataJson;
    }

    /**
     * Lists a dept's direct users first, then its sub-depts as collapsed nodes. para also acts as
     * a comma-separated dept id filter: if it names any sub-dept, only the named ones are shown,
     * and otherwise all are shown. Example: sub-depts D1, D2 and D3 with para "D2" give D2 only,
     * while para "X" gives all three.
     */
    private List<NodeModel> getSubDeptAndUserTreeNode(String id, String para,
                                                      String secretLevel, String filterUser, String formId) {
        List<NodeModel> dataJson = new ArrayList<NodeModel> ();

        // Users come from cacheService with the caller's secretLevel, filterUser and formId, and
        // false as the final flag.
        List<UserImpl> users = cacheService.getUserListByDeptId(id, secretLevel, filterUser, formId, false);
        if (users != null && users.size() > 0) {
            for (UserImpl user : users) {
                if (user != null) {
                    NodeModel nodeModel = new NodeModel();
                    nodeModel.setId(user.getId());
                    nodeModel.setText(user.getName());
                    nodeModel.setIconCls("icon-user");
                    nodeModel.setState(true);
                    Map<String, String> attr = new HashMap<String, String>();
                    attr.put("nodeType", "user");
                    attr.put("para", para);
                    attr.put("deptName", user.getDeptName());
                    attr.put("deptId", user.getDeptId());
                    nodeModel.setAttributes(attr);
                    dataJson.add(nodeModel);
                }
            }
        }

        List<DeptImpl> subDepts = cacheService.getSubSysDeptListBySysDeptId(id);
        if (subDepts != null && subDepts.size() > 0) {
            // isDisplay stays true only while no sub-dept matches para. The first match turns it
            // off, and the fallback loop then adds nothing.
            boolean isDisplay = true;
            for (DeptImpl dept : subDepts) {
                if (dept != null && checkDeptIsDisplayCondition(dept.getId(), para)) {
                    isDisplay = false;
                    NodeModel nodeModel = getNodeModel(dept, para);
                    dataJson.add(nodeModel);
                }
            }
            // Fallback when para names none of the sub-depts: every sub-dept is added.
            if (isDisplay) {
                for (DeptImpl dept : subDepts) {
                    NodeModel nodeModel = getNodeModel(dept, para);
                    dataJson.add(nodeModel);
                }
            }
        }
        return dataJson;
    }

    /**
     * Splits condition on commas with UtilString.split and returns true at the first piece equal
     * to deptId. The trim is used only to skip blank pieces, so the comparison uses each piece
     * exactly as split returns it.
     */
    private boolean checkDeptIsDisplayCondition(String deptId, String condition) {
        ArrayList<String> conditions = UtilString.split(condition, ",");
        if (conditions != null && conditions.size() > 0) {
            for (int i = 0; i < conditions.size(); i++) {
                String tmp = conditions.get(i);
                if (tmp.trim().length() == 0) continue;
                if (deptId.equals(tmp)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Builds one level under an org. Its direct sub-orgs come first, collapsed and named through
     * SysOrgAPI in languageCode. Then come the org's top-level depts from the engine, built with
     * getNodeModel so para travels in their attributes.
     */
    @Override
    public List<NodeModel> getDeptTreeNode(String orgId, String para) {

        List<NodeModel> dataJson = new ArrayList<NodeModel> ();
        List<SysOrg> sysOrgs = sysOrgAPI.getSubSysOrgListBySysOrgId(orgId);
        for (SysOrg sysOrg : sysOrgs) {
            NodeModel nodeModel = new NodeModel();
            nodeModel.setId(sysOrg.getId());
            nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), languageCode));
            nodeModel.setIconCls("icon-org");
            nodeModel.setState(false);
            nodeModel.addAttribute("nodeType", "org");
            nodeModel.addAttribute("expandFlag", "");
            dataJson.add(nodeModel);
        }

        List<DeptImpl> depts = getOrgDeptList(orgId);
        for (DeptImpl dept : depts) {
            // A parentId of "-1" marks a dept with no parent dept. Deeper depts appear only when
            // their parent dept node is expanded.
            if (dept != null && dept.getParentId().equals("-1")) {
                dataJson.add(getNodeModel(dept, para));
            }
        }

        return dataJson;
    }

    /**
     * Builds a collapsed dept node named from the DeptImpl itself. The recursive expanders pass ""
     * as para, while the lazy tree builders pass the caller's para through.
     */
    @Override
    public NodeModel getNodeModel(DeptImpl dept, String para) {
        NodeModel nodeModel = new NodeModel();
        nodeModel.setId(dept.getId());
        nodeModel.setText(dept.getName());
        nodeModel.setIconCls("icon-department");
        nodeModel.setState(false);
        Map<String, String> attr = new HashMap<String, String>();
        attr.put("nodeType", "dept");
        attr.put("para", para);
        attr.put("expandFlag", "");
        nodeModel.setAttributes(attr);
        return nodeModel;
    }

    private DeptImpl getRootDept(String deptId) {
        DeptImpl dept = getDeptById(deptId);
        if (dept != null) {
            if (dept.getParentId().equals("-1")) {
                return dept;
            } else {
                return getRootDept(dept.getParentId());
            }
        }
        return null;
    }

    /**
     * Builds an org-rooted tree from selected org ids. A selected org whose ancestors include
     * another selected org is dropped, leaving only the topmost selections; for example,
     * selections A and B with A an ancestor of B keep only A. Each kept org and its ancestor chain
     * are registered in a parent-id map, roots are the entries under "-1", and parseTree links the
     * rest. Optional flags then expand the first root.
     */
    @Override
    public List<NodeModel> getRootOrgTreeNode(String para, List<String> orgIds,
                                              String orgTreeOpenToDept, String orgTreeDefaultOpen,
                                              String secretLevel, String filterUser, String formId) {
        List<NodeModel> dataJson = new ArrayList<NodeModel> ();
        if (orgIds != null && orgIds.size() > 0) {
            List<String> orgList = new ArrayList<String>();
            for (int i = 0; i < orgIds.size(); i++) {
                String orgId = orgIds.get(i);
                // Null or blank ids are skipped and never reach SysOrgAPI.
                if (orgId == null || orgId.trim().length() <= 0)
                    continue;
                // Ancestor test: an org on the chain returned for orgId that is itself among the
                // selected ids.
                List<SysOrg> sysOrgs = sysOrgAPI.getAllParentSysOrgListBySysOrgId(orgId);
                boolean hasSelectedAncestor = false;
                for (SysOrg sysOrg : sysOrgs) {
                    if (orgIds.contains(sysOrg.getId())) {
                        hasSelectedAncestor = true;
                        break;
                    }
                }
                if (!hasSelectedAncestor) {
                    orgList.add(orgId);
                }
            }

            // Maps a parent id to its children keyed by child id. An ancestor shared by several
            // kept orgs is put again under the same key and the last node wins, so each id appears
            // once per parent. The order of roots and siblings follows HashMap iteration, which is
            // unspecified.
            Map<String, Map<String, NodeModel>> records = new HashMap<String, Map<String, NodeModel>>();

            for (String orgId : orgList) {
                SysOrg sysOrg = sysOrgAPI.getSysOrgBySysOrgId(orgId);
                NodeModel nodeModel = new NodeModel();
                nodeModel.setId(sysOrg.getId());
                nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), languageCode));
                nodeModel.setIconCls("icon-org");
                nodeModel.setState(false);
                nodeModel.addAttribute("nodeType", "org");
                nodeModel.addAttribute("expandFlag", "");

                // The kept org is registered under its parent org id, and recordTreeMap registers
                // each ancestor under its own parent, so the chain can reach "-1", where roots are
                // read.
                Map<String, NodeModel> map = records.get(sysOrg.getParentOrgId());
                if (map == null) {
                    map = new HashMap<String, NodeModel>();
                    records.put(sysOrg.getParentOrgId(), map);
                }
                map.put(nodeModel.getId(), nodeModel);
                recordTreeMap(records, sysOrg);
            }
            // Only nodes registered under "-1" become roots. If no chain reaches it, the result
            // stays empty and the expansion step is skipped.
            Map<String, NodeModel> rootMap = records.get("-1");
            if (rootMap != null) {
                for (Map.Entry<String, NodeModel> entry : rootMap.entrySet()) {
                    dataJson.add(entry.getValue());
                    parseTree(records, entry.getValue());
                }
            }
        }
        // Expansion touches only the first root. If that root has no children, meaning a selected
        // org is itself a root, the root is expanded; otherwise each of its direct children is.
        // orgTreeOpenToDept is tested first and wins when both flags are "yes".
        if (dataJson.size() > 0) {
            if ("yes".equals(orgTreeOpenToDept)) {
                if (dataJson.get(0).getChildren() == null) {
                    // Loads sub-orgs and top-level depts recursively, stopping at depts.
                    getSubOrgAndDepts(dataJson.get(0));
                } else {
                    List<NodeModel> childrenNodes = dataJson.get(0).getChildren();
                    for (NodeModel nodeModel : childrenNodes) {
                        getSubOrgAndDepts(nodeModel);
                    }
                }
            } else if ("yes".equals(orgTreeDefaultOpen)) {
                if (dataJson.get(0).getChildren() == null) {
                    // Loads the full subtree down to dept users, with one user lookup and one
                    // sub-dept lookup per dept reached.
                    getSubOrgDeptUsers(dataJson.get(0), secretLevel, filterUser, formId);
                } else {
                    List<NodeModel> childrenNodes = dataJson.get(0).getChildren();
                    for (NodeModel nodeModel : childrenNodes) {
                        getSubOrgDeptUsers(nodeModel, secretLevel, filterUser, formId);
                    }
                }
            } else {
                // Without an open flag, the first root is explicitly collapsed.
                dataJson.get(0).setState(false);
            }
        }
        return dataJson;
    }

    /**
     * Recursively attaches an org's sub-orgs and its top-level depts, and marks the org open when
     * either list is non-empty. Child lists are created on first use. Dept nodes fail the nodeType
     * test, so recursion ends at depts and no users are loaded.
     */
    private void getSubOrgAndDepts(NodeModel parentNode) {
        if ("org".equals(parentNode.getAttributes().get("nodeType"))) {
            List<SysOrg> sysOrgs = sysOrgAPI.getSubSysOrgListBySysOrgId(parentNode.getId());
            if (sysOrgs.size() > 0) {
                parentNode.setState(true);
            }
            for (SysOrg sysOrg : sysOrgs) {
                NodeModel nodeModel = new NodeModel();
                nodeModel.setId(sysOrg.getId());
                nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), languageCode));
                nodeModel.setIconCls("icon-org");
                nodeModel.setState(false);
                nodeModel.addAttribute("nodeType", "org");
                nodeModel.addAttribute("expandFlag", "");
                if (parentNode.getChildren() == null) {
                    List<NodeModel> children = new ArrayList<NodeModel>();
                    parentNode.setChildren(children);
                }
                parentNode.getChildren().add(nodeModel);
                getSubOrgAndDepts(nodeModel);
            }

            // Engine dept list for the org. Only depts whose parent is "-1" are attached here,
            // because the others name a parent dept.
            List<DeptImpl> depts = getOrgDeptList(parentNode.getId());
            if (depts.size() > 0) {
                parentNode.setState(true);
            }
            for (DeptImpl dept : depts) {
                if (dept != null && "-1".equals(dept.getParentId())) {
                    NodeModel nodeModel = getNodeModel(dept, "");
                    if (parentNode.getChildren() == null) {
                        List<NodeModel> children = new ArrayList<NodeModel>();
                        parentNode.setChildren(children);
                    }
                    parentNode.getChildren().add(nodeModel);
                    getSubOrgAndDepts(nodeModel);
                }
            }
        }
    }

    /**
     * Works like getSubOrgAndDepts but continues into depts: each dept gets its users and then its
     * sub-depts, and each sub-dept is expanded in turn. The whole subtree is loaded at once, so
     * the work grows with the number of orgs, depts and users below the start node.
     */
    private void getSubOrgDeptUsers(NodeModel parentNode, String secretLevel,
                                    String filterUser, String formId) {
        // Org branch: sub-orgs first, then top-level depts, each recursed into.
        if ("org".equals(parentNode.getAttributes().get("nodeType"))) {
            List<SysOrg> subSysOrgs = sysOrgAPI.getSubSysOrgListBySysOrgId(parentNode.getId());
            if (subSysOrgs.size() > 0) {
                parentNode.setState(true);
            }
            for (SysOrg sysOrg : subSysOrgs) {
                NodeModel nodeModel = new NodeModel();
                nodeModel.setId(sysOrg.getId());
                nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), languageCode));
                nodeModel.setIconCls("icon-org");
                nodeModel.addAttribute("nodeType", "org");
                nodeModel.addAttribute("expandFlag", "");
                if (parentNode.getChildren() == null) {
                    List<NodeModel> children = new ArrayList<NodeModel>();
                    parentNode.setChildren(children);
                }
                parentNode.getChildren().add(nodeModel);
                getSubOrgDeptUsers(nodeModel, secretLevel, filterUser, formId);
            }

            List<DeptImpl> depts = getOrgDeptList(parentNode.getId());
            if (depts.size() > 0) {
                parentNode.setState(true);
            }
            for (DeptImpl dept : depts) {
                if (dept != null && "-1".equals(dept.getParentId())) {
                    NodeModel nodeModel = getNodeModel(dept, "");
                    if (parentNode.getChildren() == null) {
                        List<NodeModel> children = new ArrayList<NodeModel>();
                        parentNode.setChildren(children);
                    }
                    parentNode.getChildren().add(nodeModel);
                    getSubOrgDeptUsers(nodeModel, secretLevel, filterUser, formId);
                }
            }
        } else if ("dept".equals(parentNode.getAttributes().get("nodeType"))) {
            // Dept branch: users are added as leaves ahead of sub-depts, and the dept is marked
            // open if it has either.
            List<UserImpl> users = cacheService.getUserListByDeptId(parentNode.getId(), secretLevel, filterUser, formId, false);
            if (users != null && users.size() > 0) {
                parentNode.setState(true);
                for (UserImpl user : users) {
                    if (user != null) {
                        NodeModel nodeModel = new NodeModel();
                        nodeModel.setId(user.getId());
                        nodeModel.setText(user.getName());
                        nodeModel.setIconCls("icon-user");
                        // User leaves built here carry no para attribute, unlike those built by
                        // getSubDeptAndUserTreeNode.
                        Map<String, String> attr = new HashMap<String, String>();
                        attr.put("nodeType", "user");
                        attr.put("deptName", user.getDeptName());
                        attr.put("deptId", user.getDeptId());
                        nodeModel.setAttributes(attr);
                        if (parentNode.getChildren() == null) {
                            List<NodeModel> children = new ArrayList<NodeModel>();
                            parentNode.setChildren(children);
                        }
                        parentNode.getChildren().add(nodeModel);
                    }
                }
            }

            // Sub-depts come from cacheService. Every non-null one is attached and expanded, with
            // no para filter.
            List<DeptImpl> subDepts = cacheService.getSubSysDeptListBySysDeptId(parentNode.getId());
            if (subDepts.size() > 0) {
                parentNode.setState(true);
            }
            for (DeptImpl dept : subDepts) {
                if (dept != null) {
                    NodeModel nodeModel = getNodeModel(dept, "");
                    if (parentNode.getChildren() == null) {
                        List<NodeModel> children = new ArrayList<NodeModel>();
                        parentNode.setChildren(children);
                    }
                    parentNode.getChildren().add(nodeModel);
                    getSubOrgDeptUsers(nodeModel, secretLevel, filterUser, formId);
                }
            }
        }
    }


    /**
     * Walks an existing tree without asking for new orgs. Org nodes only pass the call on to the
     * children already attached, while each dept reached gets its users and sub-depts loaded
     * recursively. getOrgTreeNode uses it to open a dept-rooted tree down to users.
     */
    private void getSubDeptAndUsersByDept(NodeModel parentNode, String secretLevel,
                                          String filterUser, String formId) {
        if ("org".equals(parentNode.getAttributes().get("nodeType"))) {
            List<NodeModel> children = parentNode.getChildren();
            if (children != null) {
                for (NodeModel nodeModel : children) {
                    getSubDeptAndUsersByDept(nodeModel, secretLevel, filterUser, formId);
                }
            }
        } else if ("dept".equals(parentNode.getAttributes().get("nodeType"))) {
            List<UserImpl> users = cacheService.getUserListByDeptId(parentNode.getId(), secretLevel, filterUser, formId, false);
            if (users != null && users.size() > 0) {
                parentNode.setState(true);
                for (UserImpl user : users) {
                    if (user != null) {
                        NodeModel nodeModel = new NodeModel();
                        nodeModel.setId(user.getId());
                        nodeModel.setText(user.getName());
                        nodeModel.setIconCls("icon-user");
                        Map<String, String> attr = new HashMap<String, String>();
                        attr.put("nodeType", "user");
                        attr.put("deptName", user.getDeptName());
                        attr.put("deptId", user.getDeptId());
                        nodeModel.setAttributes(attr);
                        if (parentNode.getChildren() == null) {
                            List<NodeModel> children = new ArrayList<NodeModel>();
                            parentNode.setChildren(children);
                        }
                        parentNode.getChildren().add(nodeModel);
                    }
                }
            }

            // New sub-dept nodes are expanded the same way, so loading continues down to the
            // deepest dept.
            List<DeptImpl> subDepts = cacheService.getSubSysDeptListBySysDeptId(parentNode.getId());
            if (subDepts.size() > 0) {
                parentNode.setState(true);
            }
            for (DeptImpl dept : subDepts) {
                if (dept != null) {
                    NodeModel nodeModel = getNodeModel(dept, "");
                    if (parentNode.getChildren() == null) {
                        List<NodeModel> children = new ArrayList<NodeModel>();
                        parentNode.setChildren(children);
                    }
                    parentNode.getChildren().add(nodeModel);
                    getSubDeptAndUsersByDept(nodeModel, secretLevel, filterUser, formId);
                }
            }
        }
    }


    /**
     * Builds a dept-rooted tree from selected dept ids. Selections with a selected ancestor are
     * dropped. Each kept dept is registered under its parent, which is its org for a top-level
     * dept and its parent dept otherwise, and recordTreeMap registers the chain above it. Roots
     * are then linked, optionally flattened and opened, and sorted by orderBy.
     */
    @Override
    public List<NodeModel> getOrgTreeNode(String para, List<String> deptIds,
                                          String orgTreeDefaultOpen, String deptTreeHideOrg, String secretLevel, String filterUser, String formId) {
        List<NodeModel> dataJson = new ArrayList<NodeModel> ();
        if (deptIds != null && deptIds.size() > 0) {
            List<String> deptList = new ArrayList<String>();
            for (int i = 0; i < deptIds.size(); i++) {
                String deptId = deptIds.get(i);
                // Null or blank ids are skipped.
                if (deptId == null || deptId.trim().length() <= 0) continue;
                List<SysDept> sysDepts = new ArrayList<SysDept>();
                // The API fills the list passed in, so the list has to exist before the call.
                sysDeptAPI.getAllParentSysDeptListBySysDeptId(deptId, sysDepts);
                boolean hasSelectedAncestor = false;
                for (SysDept sysDept : sysDepts) {
                    if (deptIds.contains(sysDept.getId())) {
                        hasSelectedAncestor = true;
                        break;
                    }
                }
                // Example: selections D1 and D2 with D1 above D2 keep only D1.
                if (!hasSelectedAncestor) {
                    deptList.add(deptId);
                }
            }

            Map<String, Map<String, NodeModel>> records = new HashMap<String, Map<String, NodeModel>>();
            for (String deptId : deptList) {
                SysDept sysDept = sysDeptAPI.getSysDeptBySysDeptId(deptId);
                NodeModel nodeModel = new NodeModel();
                nodeModel.setId(sysDept.getId());
                nodeModel.setText(sysDeptAPI.getSysDeptNameBySysDeptId(sysDept.getId(), languageCode));
                nodeModel.setIconCls("icon-department");
                nodeModel.setState(false);
                nodeModel.addAttribute("nodeType", "dept");
                nodeModel.addAttribute("para", para);
                nodeModel.addAttribute("expandFlag", "");
                // orderBy is copied so the final sort can place this node.
                nodeModel.setOrderBy(sysDept.getOrderBy());
                // Example: dept E with parentDeptId "-1" and orgId O is registered under O, and
                // dept F with parentDeptId E is registered under E.
                String pid = "";
                if (sysDept.getParentDeptId().equals("-1")) {
                    pid = sysDept.getOrgId();
                } else {
                    pid = sysDept.getParentDeptId();
                }
                Map<String, NodeModel> map = records.get(pid);
                if (map == null) {
                    map = new HashMap<String, NodeModel>();
                    records.put(pid, map);
                }
                map.put(nodeModel.getId(), nodeModel);
                // The SysDept overload of recordTreeMap is chosen by the static argument type; it
                // registers the whole chain above this dept.
                recordTreeMap(records, sysDept);
            }

            // Roots are the nodes registered under "-1". parseTree then links every other
            // registered node below them by following the records map downward. If no selected
            // dept leads up to a node whose parent is "-1", rootMap is null and the result stays
            // empty.
            Map<String, NodeModel> rootMap = records.get("-1");
            if (rootMap != null) {
                for (Map.Entry<String, NodeModel> entry : rootMap.entrySet()) {
                    dataJson.add(entry.getValue());
                    parseTree(records, entry.getValue());
                }
            }
        }

        // Only the first root is rebuilt. Its children are replaced by the nearest dept nodes
        // found under it, flattening every org level in between. Example: root O with children P
        // (org) and D2 (dept), where P holds D1, ends up with children D1 and D2. With no root
        // there is nothing to rebuild or load.
        if ("yes".equals(deptTreeHideOrg) && dataJson.size() > 0) {
            List<NodeModel> nodeModelsNew = new ArrayList<NodeModel>();
            hideOrg(dataJson.get(0), nodeModelsNew);
            NodeModel rootModel = dataJson.get(0);
            rootModel.setChildren(nodeModelsNew);
        }
        // Opening starts at the first root only and loads users and sub-depts for each dept
        // reached.
        if ("yes".equals(orgTreeDefaultOpen) && dataJson.size() > 0) {
            getSubDeptAndUsersByDept(dataJson.get(0), secretLevel, filterUser, formId);
        }

        // Orders only the top-level list. A null orderBy is replaced on the node itself by
        // Integer.MAX_VALUE, so such roots sort after those that have one. BigDecimal.compareTo
        // treats 2.0 and 2.00 as equal.
        Collections.sort(dataJson,  new Comparator<NodeModel>(){
            @Override
            public int compare(NodeModel o1, NodeModel o2) {
                if (o1.getOrderBy() == null) {
                    o1.setOrderBy(BigDecimal.valueOf(Integer.MAX_VALUE));
                }
                if (o2.getOrderBy() == null) {
                    o2.setOrderBy(BigDecimal.valueOf(Integer.MAX_VALUE));
                }
                return o1.getOrderBy().compareTo(o2.getOrderBy());
            }
        });
        // Ordering below the top level is left to each root's NodeModel.sort call.
        for (NodeModel model : dataJson) {
            model.sort();
        }
        return dataJson;
    }

    /**
     * Depth-first collector for the hide-org option. A dept child is added whole, with its subtree
     * untouched, while any other child is descended into. Depts under a dept are therefore not
     * lifted, and the result keeps the visiting order.
     */
    private void hideOrg(NodeModel parentModel,
                         List<NodeModel> nodeModelsNew) {
        List<NodeModel> children = parentModel.getChildren();
        for (NodeModel childModel : children) {
            if ("dept".equals(childModel.getAttributes().get("nodeType"))) {
                nodeModelsNew.add(childModel);
            } else {
                hideOrg(childModel, nodeModelsNew);
            }
        }
    }

    /**
     * Attaches to the node every entry registered under its id, then repeats for each child, so
     * one call on a root links its whole registered subtree. The parent links must contain no
     * cycle, since each step follows them downward without a visited check.
     */
    private void parseTree(Map<String, Map<String, NodeModel>> records, NodeModel nodeModel) {
        Map<String, NodeModel> rootMap = records.get(nodeModel.getId());
        if (rootMap != null) {
            for (Map.Entry<String, NodeModel> entry : rootMap.entrySet()) {
                nodeModel.addChildren(entry.getValue());
                parseTree(records, entry.getValue());
            }
        }
    }

    /**
     * Registers every ancestor of the given org under its own parent id as an open org node. The
     * org itself is not registered here; getRootOrgTreeNode does that before calling, with the
     * node collapsed.
     */
    private void recordTreeMap(Map<String, Map<String, NodeModel>> records, SysOrg sysOrg) {
        List<SysOrg> sysOrgs = sysOrgAPI.getAllParentSysOrgListBySysOrgId(sysOrg.getId());
        for (SysOrg org : sysOrgs) {
            NodeModel nodeModel = new NodeModel();
            nodeModel.setId(org.getId());
            nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(org.getId(), languageCode));
            nodeModel.setIconCls("icon-org");
            nodeModel.addAttribute("nodeType", "org");
            nodeModel.setState(true);

            Map<String, NodeModel> map = records.get(org.getParentOrgId());
            if (map == null) {
                map = new HashMap<String, NodeModel>();
                records.put(org.getParentOrgId(), map);
            }
            map.put(nodeModel.getId(), nodeModel);
        }
    }

    /**
     * Registers the chain above a dept. For a dept with parent "-1", it registers the dept's org
     * plus all that org's ancestors, with orderBy taken from SysOrg. Otherwise it registers the
     * parent dept under its own parent and recurses on that parent. Example: for D3 under D2 under
     * top-level D1 in org O, D2 goes under D1, D1 under O, then O and its ancestors under their
     * parents.
     */
    private void recordTreeMap(Map<String, Map<String, NodeModel>> records, SysDept sysDept) {
        if (sysDept.getParentDeptId().equals("-1")) {
            List<SysOrg> sysOrgs = sysOrgAPI.getAllParentSysOrgListBySysOrgId(sysDept.getOrgId());
            // The org itself is appended to the returned ancestor list, so it is registered along
            // with them.
            sysOrgs.add(sysOrgAPI.getSysOrgBySysOrgId(sysDept.getOrgId()));
            for (SysOrg sysOrg : sysOrgs) {
                NodeModel nodeModel = new NodeModel();
                nodeModel.setId(sysOrg.getId());
                nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), languageCode));
                nodeModel.setIconCls("icon-org");
                nodeModel.addAttribute("nodeType", "org");
                nodeModel.setState(true);

                nodeModel.setOrderBy(BigDecimal.valueOf(sysOrg.getOrderBy()));
                Map<String, NodeModel> map = records.get(sysOrg.getParentOrgId());
                if (map == null) {
                    map = new HashMap<String, NodeModel>();
                    records.put(sysOrg.getParentOrgId(), map);
                }
                map.put(nodeModel.getId(), nodeModel);
            }
        } else {
            SysDept parentSysDept = sysDeptAPI.getSysDeptBySysDeptId(sysDept.getParentDeptId());
            NodeModel nodeModel = new NodeModel();
            nodeModel.setId(parentSysDept.getId());
            nodeModel.setText(sysDeptAPI.getSysDeptNameBySysDeptId(parentSysDept.getId(), languageCode));
            nodeModel.setIconCls("icon-department");
            nodeModel.addAttribute("nodeType", "dept");
            nodeModel.setState(true);

            // The parent dept keeps its orderBy for sorting, and its parent key follows the same
            // org-or-dept rule as in getOrgTreeNode.
            nodeModel.setOrderBy(parentSysDept.getOrderBy());
            String pid = "";
            if (parentSysDept.getParentDeptId().equals("-1")) {
                pid = parentSysDept.getOrgId();
            } else {
                pid = parentSysDept.getParentDeptId();
            }
            Map<String, NodeModel> map = records.get(pid);
            if (map == null) {
                map = new HashMap<String, NodeModel>();
                records.put(pid, map);
            }
            map.put(nodeModel.getId(), nodeModel);

            recordTreeMap(records, parentSysDept);
        }
    }

    /**
     * Runs a user search scoped by the JSON condition list and returns checkbox HTML. role, group
     * and position send one engine search per condition id and concatenate the results. orgDept
     * searches orgs or depts per condition, or the whole root when any id is "ORG_ROOT" or no
     * conditions are given. userList re-fetches the activity's candidate users and filters them
     * locally. An unknown searchType yields "".
     */
    @Override
    public String searchUser(String searchType, String searchContent, String secretLevel, String searchCondition, String formId) {

        List<Map<String, String>> condition = getSearchCondition(searchCondition);
        List<UserImpl> resultSearch = new ArrayList<UserImpl>();
        if (searchType.equals("role")) {
            if (condition != null && condition.size() > 0) {
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    // Conditions without an "id" value are skipped, and filterUser is sent empty
                    // for each of these searches.
                    if (map != null && map.get("id") != null) {
                        resultSearch.addAll(searchUserListByRoleId(searchContent, map.get("id"), secretLevel, "", formId));
                    }
                }
            }
        } else if (searchType.equals("group")) {
            if (condition != null && condition.size() > 0) {
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    if (map != null && map.get("id") != null) {
                        resultSearch.addAll(searchUserListByGroupId(searchContent, map.get("id"), secretLevel, "", formId));
                    }
                }
            }
        } else if (searchType.equals("position")) {
            if (condition != null && condition.size() > 0) {
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    if (map != null && map.get("id") != null) {
                        resultSearch.addAll(searchUserListByPositionId(searchContent, map.get("id"), secretLevel, "", formId));
                    }
                }
            }
        } else if (searchType.equals("orgDept")) {
            if (condition != null && condition.size() > 0) {
                boolean isOrgRoot = false;
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    // A condition with id "ORG_ROOT" anywhere in the list wins: one search from
                    // that root runs, the loop stops, and the per-condition loop is skipped.
                    if ("ORG_ROOT".equals((String)(map.get("id")))) {
                        resultSearch.addAll(getSearchUserListByOrg(searchContent, secretLevel, map.get("id"), formId));
                        isOrgRoot = true;
                        break;
                    }
                }
                if (!isOrgRoot) {
                    for (int i = 0; i < condition.size(); i++) {
                        Map<String, String> map = condition.get(i);
                        if (map != null && map.get("id") != null) {
                            // Conditions need a "type" value. "org" means an org search through
                            // getSearchUserListByOrg, and any other type is taken as a dept id for
                            // cacheService.searchUserListByDeptId.
                            if (map.get("type").equals("org")) {
                                resultSearch.addAll(getSearchUserListByOrg(searchContent, secretLevel, map.get("id"), formId));
                            } else {
                                resultSearch.addAll(cacheService.searchUserListByDeptId(searchContent, map.get("id"), secretLevel, "", formId, true));
                            }
                        }
                    }
                }
            } else {
                // With no conditions, the search covers everything under "ORG_ROOT".
                resultSearch = getSearchUserListByOrg(searchContent, secretLevel, "ORG_ROOT", formId);
            }
        } else if (searchType.equals("userList")) {

            List<UserImpl> users = new ArrayList<UserImpl>();
            if (condition != null && condition.size() > 0) {

                // Only the first condition is read; it carries the activity parameters rather than
                // an id. executionId and outcome arrive with "@@@" in place of spaces, which is
                // turned back here: "go@@@back" becomes "go back". Both keys must be present,
                // since replaceAll is called on them.
                Map<String, String> _paramMap = condition.get(0);
                String processInstanceId = _paramMap.get("processInstanceId");
                String executionId = _paramMap.get("executionId").replaceAll("@@@", " ");
                String outcome = _paramMap.get("outcome").replaceAll("@@@"," ");
                String type = _paramMap.get("type");
                String targetActivityName = _paramMap.get("targetActivityName");
                String userId = _paramMap.get("userId");
                String taskId = _paramMap.get("taskId");
                String index = _paramMap.get("index");

                TaskVoForUserSelect taskUserSelect = getActivityUserInfo(processInstanceId, executionId, outcome, type,targetActivityName,userId,taskId);
                // index picks an entry of the next-task list. Integer.valueOf throws
                // NumberFormatException when index is missing or not a number, and an index past
                // the end of the list throws IndexOutOfBoundsException.
                users = taskUserSelect.getNextTask().get(Integer.valueOf(index)).getUserList();
            }
            // Filtering happens locally by name or pinyin. Without conditions the list is empty
            // and nothing matches.
            resultSearch.addAll(searchUser(searchContent, users));
        }

        // Removes repeats by user id plus "@" plus dept id, keeping the first occurrence and the
        // original order. Example: (u1,d1), (u1,d1), (u1,d2) leave two entries, since the same
        // user under another dept is a distinct pick.
        List<UserImpl> resultSearch2 = new ArrayList<UserImpl>();
        Set<String> ids = new HashSet<String>();
        for (UserImpl user : resultSearch) {
            if (ids.contains(user.getId() + "@" + user.getDeptId())) {
                continue;
            }
            ids.add(user.getId() + "@" + user.getDeptId());
            resultSearch2.add(user);
        }

        return getSearchHtml(resultSearch2);
    }

    /**
     * Database-backed variant of searchUser. For role, group and position it sends all condition
     * ids as one list to the matching ListByDb endpoint. For orgDept it expands the conditions
     * locally into a dept id list without repeats; an "ORG_ROOT" condition or an empty condition
     * list sends an empty dept list instead. The userList branch and the final repeat removal
     * match searchUser.
     */
    @Override
    public String searchUserByDb(String searchType, String searchContent, String secretLevel, String searchCondition, String formId) {

        List<Map<String, String>> condition = getSearchCondition(searchCondition);
        List<UserImpl> resultSearch = new ArrayList<UserImpl>();
        if (searchType.equals("role")) {
            if (condition != null && condition.size() > 0) {
                List<String> roleIdList = new ArrayList<String>();
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    if (map != null && map.get("id") != null) {
                        roleIdList.add(map.get("id"));
                    }
                }
                // With no usable id, no request is made and the result stays empty.
                if (roleIdList.size() > 0) {
                    resultSearch.addAll(searchUserListByRoleIdListByDb(searchContent, roleIdList, secretLevel, "", formId));
                }
            }
        } else if (searchType.equals("group")) {
            if (condition != null && condition.size() > 0) {
                List<String> groupIdList = new ArrayList<String>();
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    if (map != null && map.get("id") != null) {
                        groupIdList.add(map.get("id"));
                    }
                }
                if (groupIdList.size() > 0) {
                    resultSearch.addAll(searchUserListByGroupIdListByDb(searchContent, groupIdList, secretLevel, "", formId));
                }
            }
        } else if (searchType.equals("position")) {
            if (condition != null && condition.size() > 0) {
                List<String> positionIdList = new ArrayList<String>();
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    if (map != null && map.get("id") != null) {
                        positionIdList.add(map.get("id"));
                    }
                }
                if (positionIdList.size() > 0) {
                    resultSearch.addAll(searchUserListByPositionIdListByDb(searchContent, positionIdList, secretLevel, "", formId));
                }
            }
        } else if (searchType.equals("orgDept")) {
            if (condition != null && condition.size() > 0) {
                boolean isOrgRoot = false;
                for (int i = 0; i < condition.size(); i++) {
                    Map<String, String> map = condition.get(i);
                    if ("ORG_ROOT".equals((String)(map.get("id")))) {
                        isOrgRoot = true;
                        break;
                    }
                }
                if (isOrgRoot) {
                    resultSearch.addAll(searchUserListByDeptIdListByDb(searchContent, new ArrayList<String>(), secretLevel, "", formId));
                } else {
                    // deptIdMap acts as a seen-set while deptIdList keeps first-seen order, so
                    // overlapping orgs and depts contribute each dept id once.
                    Map<String, String> deptIdMap = new HashMap<String, String>();
                    List<String> deptIdList = new ArrayList<String>();
                    for (int i = 0; i < condition.size(); i++) {
                        Map<String, String> map = condition.get(i);
                        if (map != null && map.get("id") != null) {
                            // An org condition collects the depts of each org returned by
                            // getAllSubSysOrgListBySysOrgId (every level below it), plus the
                            // org's own depts from the engine.
                            if (map.get("type").equals("org")) {
                                String orgId = map.get("id");
                                List<SysOrg> list = sysOrgAPI.getAllSubSysOrgListBySysOrgId(orgId);
                                for (SysOrg sysOrg : list) {
                                    List<SysDept> deptList = sysDeptAPI.getSysDeptsByOrgId(sysOrg.getId());
                                    for (SysDept sysDept : deptList) {
                                        if (deptIdMap.containsKey(sysDept.getId())) {
                                            continue;
                                        }
                                        deptIdList.add(sysDept.getId());
                                        deptIdMap.put(sysDept.getId(), "");
                                    }
                                }
                                List<DeptImpl> depts = getOrgDeptList(orgId);
                                for (DeptImpl impl : depts) {
                                    if (deptIdMap.containsKey(impl.getId())) {
                                        continue;
                                    }
                                    deptIdList.add(impl.getId());
                                    deptIdMap.put(impl.getId(), "");
                                }
                            } else {
                                // A dept condition contributes all its sub-dept ids, then the dept
                                // itself unless already present. Example: D with sub-depts D1 and
                                // D2 adds D1, D2, D in that order.
                                List<String> deptIds = sysDeptAPI.getAllSubSysDeptIdListBySysDeptId(map.get("id"));
                                for (String deptId : deptIds) {
                                    if (deptIdMap.containsKey(deptId)) {
                                        continue;
                                    }
                                    deptIdList.add(deptId);
                                    deptIdMap.put(deptId, "");
                                }
                                if (!deptIdMap.containsKey(map.get("id"))) {
                                    deptIdList.add(map.get("id"));
                                    deptIdMap.put(map.get("id"), "");
                                }
                            }
                        }
                    }
                    if (deptIdList.size() > 0) {
                        resultSearch.addAll(searchUserListByDeptIdListByDb(searchContent, deptIdList, secretLevel, "", formId));
                    }
                }
            } else {
                resultSearch.addAll(searchUserListByDeptIdListByDb(searchContent, new ArrayList<String>(), secretLevel, "", formId));
            }
        } else if (searchType.equals("userList")) {

            List<UserImpl> users = new ArrayList<UserImpl>();
            if (condition != null && condition.size() > 0) {

                Map<String, String> _paramMap = condition.get(0);
                String processInstanceId = _paramMap.get("processInstanceId");
                String executionId = _paramMap.get("executionId").replaceAll("@@@", " ");
                String outcome =  _paramMap.get("outcome").replaceAll("@@@"," ");
                String type = _paramMap.get("type");
                String targetActivityName = _paramMap.get("targetActivityName");
                String userId = _paramMap.get("userId");
                String taskId = _paramMap.get("taskId");
                String index = _paramMap.get("index");

                TaskVoForUserSelect taskUserSelect = getActivityUserInfo(processInstanceId, executionId, outcome,type,targetActivityName,userId,taskId);
                users = taskUserSelect.getNextTask().get(Integer.valueOf(index)).getUserList();
            }
            resultSearch.addAll(searchUser(searchContent, users));
        }

        List<UserImpl> resultSearch2 = new ArrayList<UserImpl>();
        Set<String> ids = new HashSet<String>();
        for (UserImpl user : resultSearch) {
            if (ids.contains(user.getId() + "@" + user.getDeptId())) {
                continue;
            }
            ids.add(user.getId() + "@" + user.getDeptId());
            resultSearch2.add(user);
        }

        return getSearchHtml(resultSearch2);
    }

    /**
     * Runs one engine search per org returned by getAllSubSysOrgListBySysOrgId (every level below
     * the org), using that org's depts, then one for the org's own depts.
     */
    @Override
    public List<UserImpl> getSearchUserListByOrg(String searchContent,
                                                 String secretLevel, String orgId, String formId) {
        List<UserImpl> resultSearch = new ArrayList<UserImpl>();
        List<SysOrg> list = sysOrgAPI.getAllSubSysOrgListBySysOrgId(orgId);
        for (int i = 0; i < list.size(); i++) {
            SysOrg org = list.get(i);
            List<DeptImpl> depts = getOrgDeptList(org.getId());
            List<String> deptIds = new ArrayList<String>();
            for (DeptImpl impl : depts) {
                deptIds.add(impl.getId());
            }
            // Each sub-org's search is sent even when its dept list is empty. Results are not
            // deduplicated here; searchUser and searchUserByDb remove repeats later.
            resultSearch.addAll(searchByDeptIdList(searchContent, deptIds, secretLevel, "", formId));
        }
        List<DeptImpl> depts = getOrgDeptList(orgId);
        List<String> deptIds = new ArrayList<String>();
        for (DeptImpl impl : depts) {
            deptIds.add(impl.getId());
        }
        // The org's own search is skipped when it has no depts.
        if (deptIds.size() > 0) {
            resultSearch.addAll(searchByDeptIdList(searchContent, deptIds, secretLevel, "", formId));
        }
        return resultSearch;
    }


    private List<UserImpl> getSearchByDeptIdList(String searchContent,
                                                 Map<String, List<UserImpl>> userMap, List<DeptImpl> depts) {
        List<UserImpl> resultSearch = new ArrayList<UserImpl>();
        for (DeptImpl dept : depts) {
            if (dept != null) {
                List<UserImpl> users = userMap.get(dept.getId());
                if (users != null && users.size() > 0) {
                    resultSearch.addAll(searchUser(searchContent, users));
                }
            }
        }
        return resultSearch;
    }

    /**
     * Renders one div with a checkbox and label per non-null user, and an empty list yields "".
     * When SecurityUtil.fixieBrowser$IE_67() is true, the markup adds ids userCheck0, userCheck1
     * and so on, tied to labels by for. The number is the user's position in the list, so a null
     * entry still uses up a number. The onClick arguments pass through escapeJsInAttribute, and
     * the visible text and value through escapeHtml.
     */
    @Override
    public String getSearchHtml(List<UserImpl> users) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < users.size(); i++) {
            UserImpl user = users.get(i);
            if (user != null) {
                if (SecurityUtil.fixieBrowser$IE_67()) {
                    buffer.append("<div class='user-lsit'>")
                            .append("<label for='userCheck").append(i).append("'>")
                            .append("<input id='userCheck").append(i).append("' type=\"checkbox\" style=\"margin:0px;width:13px;\"")
                            .append(" onClick=\"searchUserListSelector(event,this,'").append(escapeJsInAttribute(user.getId())).append("','").append(escapeJsInAttribute(user.getName())).append("','").append(escapeJsInAttribute(user.getDeptId())).append("','").append(escapeJsInAttribute(user.getDeptName())).append("');\"")
                            .append(" value=\"").append(escapeHtml(user.getId())).append("\"/>")
                            .append(escapeHtml(user.getName())).append("/").append(escapeHtml(user.getDeptName())).append("</label>")
                            .append("</div>\n");
                }else {
                    buffer.append("<div class='user-lsit'>")
                            .append("<label > <input type=\"checkbox\" ")
                            .append(" onClick=\"searchUserListSelector(event,this,'").append(escapeJsInAttribute(user.getId())).append("','").append(escapeJsInAttribute(user.getName())).append("','").append(escapeJsInAttribute(user.getDeptId())).append("','").append(escapeJsInAttribute(user.getDeptName())).append("');\"")
                            .append(" value=\"").append(escapeHtml(user.getId())).append("\"/>")
                            .append(escapeHtml(user.getName())).append("/").append(escapeHtml(user.getDeptName())).append("</label>")
                            .append("</div>\n");
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Escapes the five HTML-significant characters. Example: a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;. A null value is rendered as the text "null" through
     * String.valueOf.
     */
    private static String escapeHtml(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Escapes a value for a single-quoted JavaScript string inside an HTML attribute. JavaScript
     * escaping comes first and escapeHtml second, because the browser decodes entities in the
     * attribute before running the script. Example: O'Neil becomes O\'Neil, then O\&#39;Neil,
     * which the browser reads back as the script text O\'Neil. U+2028 and U+2029 are escaped
     * because older JavaScript treats them as line ends inside strings.
     */
    private static String escapeJsInAttribute(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return escapeHtml(sb.toString());
    }

    /**
     * Keeps users whose name contains searchContent as typed, or whose upper-cased pinyin contains
     * searchContent upper-cased. Example: if getPinYin gives "zhangsan" for a name, the query
     * "San" matches through "ZHANGSAN". An empty query matches every user, since indexOf("") is 0.
     * Input order is kept.
     */
    @Override
    public List<UserImpl> searchUser(String searchContent, List<UserImpl> users) {
        List<UserImpl> resultSearch = new ArrayList<UserImpl>();
        for (int j = 0; j < users.size(); j++) {
            UserImpl user = users.get(j);
            if (user.getName().indexOf(searchContent) != -1 ||
                    Pinyin4jUtil.getPinYin(user.getName()).toUpperCase().indexOf(searchContent.toUpperCase()) != -1) {
                resultSearch.add(user);
            }
        }
        return resultSearch;
    }

    /**
     * Parses the condition JSON array into maps. Values are not converted, and the raw cast only
     * changes the declared type, so ids and types must arrive as JSON strings for the later String
     * reads to hold.
     */
    @Override
    public List<Map<String, String>> getSearchCondition(String searchCondition) {
        return (List) JsonHelper.getBaseInstance().readValue(searchCondition, new TypeReference<List<Map<String, Object>>>(){});
    }

    private Map<String, List<UserImpl>> getUserMapByDeptIdList(List<String> depts, String secretLevel, String filterUser, String formId) {
        Muti4Bean<List<String>, String, String, String> args = new Muti4Bean<List<String>, String, String, String>(depts, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getUserMapByDeptIdList/v1";
        ResponseMsg<Map<String, List<UserImpl>>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<Map<String, List<UserImpl>>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Fetches an org's dept list by GET, with orgId appended to the path as given.
     */
    private List<DeptImpl> getOrgDeptList(String orgId) {
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getSubDeptsByOrgId/v1/" + orgId;
        ResponseMsg<List<DeptImpl>> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<List<DeptImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    private DeptImpl getDeptById(String deptId) {
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/getDeptById/v1/" + deptId;
        ResponseMsg<DeptImpl> responseMsg = RestClient.doGet(url, new GenericType<ResponseMsg<DeptImpl>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    private UserImpl replaceUser(UserImpl user, SysUser sysUser) {
        if (user != null && sysUser != null) {
            user.setId(sysUser.getId());
            user.setName(sysUser.getName());
            user.setOrderBy(sysUser.getOrderBy() + "");
            user.setBusinessEmail(sysUser.getEmail());
            user.setGivenName(sysUser.getLoginName());
            user.setDeptId(sysCustomedAPI.getLastDeptIdOrChiefId(sysUser.getId()));
            user.setDeptName(sysDeptAPI.getSysDeptNameBySysDeptId(user.getDeptId(), languageCode));
            return user;
        }
        return null;
    }

    /**
     * Flattens the nested "tracklist" lists returned by businessService.doGettracks into one
     * UserImpl per track entry, copying assignee id, name, dept id and dept name. Users are
     * neither deduplicated nor filtered. Any exception, including a missing tracklist or a
     * non-String value, prints its stack trace, and the users gathered up to that point are
     * returned.
     */
    @Override
    public List<UserImpl> getHistFlowUsers(String entryId) {
        List<UserImpl> listUser = new ArrayList<UserImpl>();
        try
        {
            Map<String, Object> map = businessService.doGettracks(entryId);
            List<List<Map<String, Object>>> listTrackVos = (List<List<Map<String, Object>>>) map.get("tracklist");
            for(List<Map<String, Object>> listTrackVo:listTrackVos)
            {
                for(Map<String, Object> trackVo:listTrackVo)
                {
                    UserImpl user = new UserImpl();
                    user.setId((String)trackVo.get("assigneeId"));
                    user.setName((String)trackVo.get("assigneeName"));
                    user.setDeptId((String)trackVo.get("assigneeDeptId"));
                    user.setDeptName((String)trackVo.get("assigneeDeptName"));
                    listUser.add(user);
                }
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return listUser;
    }

    /**
     * Searches by dept id list in one engine call. The Muti5Bean fields go in the order
     * searchContent, depts, secretLevel, filterUser, formId.
     */
    @Override
    public List<UserImpl> searchByDeptIdList(String searchContent, List<String> depts, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, List<String>, String, String, String> args = new Muti5Bean<String, List<String>, String, String, String>(searchContent, depts, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchByDeptIdList/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Database search by dept id list. searchUserByDb sends an empty list here for "ORG_ROOT" or
     * when there are no conditions.
     */
    public List<UserImpl> searchUserListByDeptIdListByDb(String searchContent, List<String> deptIdList, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, List<String>, String, String, String> args = new Muti5Bean<String, List<String>, String, String, String>(searchContent, deptIdList, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByDeptIdListByDb/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Searches one role's users by searchContent in one engine call; searchUser calls it once per
     * role condition.
     */
    @Override
    public List<UserImpl> searchUserListByRoleId(String searchContent, String roleId, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, String, String, String, String> args = new Muti5Bean<String, String, String, String, String>(searchContent, roleId, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByRoleId/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Database search for several roles in one call, with the role id list in the second Muti5Bean
     * field.
     */
    public List<UserImpl> searchUserListByRoleIdListByDb(String searchContent, List<String> roleList, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, List<String>, String, String, String> args = new Muti5Bean<String, List<String>, String, String, String>(searchContent, roleList, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByRoleIdListByDb/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Searches one position per call; searchUser calls it once per position condition.
     */
    @Override
    public List<UserImpl> searchUserListByPositionId(String searchContent, String positionId, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, String, String, String, String> args = new Muti5Bean<String, String, String, String, String>(searchContent, positionId, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByPositionId/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Searches several positions in one database call, with the id list in the second Muti5Bean
     * field.
     */
    public List<UserImpl> searchUserListByPositionIdListByDb(String searchContent, List<String> positionIdList, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, List<String>, String, String, String> args = new Muti5Bean<String, List<String>, String, String, String>(searchContent, positionIdList, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByPositionIdListByDb/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Searches one group per call; searchUser calls it once per group condition.
     */
    @Override
    public List<UserImpl> searchUserListByGroupId(String searchContent, String groupId, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, String, String, String, String> args = new Muti5Bean<String, String, String, String, String>(searchContent, groupId, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByGroupId/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }

    /**
     * Searches several groups in one database call, with the id list in the second Muti5Bean
     * field.
     */
    public List<UserImpl> searchUserListByGroupIdListByDb(String searchContent, List<String> groupIdList, String secretLevel, String filterUser, String formId) {
        Muti5Bean<String, List<String>, String, String, String> args = new Muti5Bean<String, List<String>, String, String, String>(searchContent, groupIdList, secretLevel, filterUser, formId);
        String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL;
        url += "/searchUserListByGroupIdListByDb/v1";
        ResponseMsg<List<UserImpl>> responseMsg = RestClient.doPost(url, args, new GenericType<ResponseMsg<List<UserImpl>>>(){});
        if (responseMsg.getRetCode().equals("200")){
            return responseMsg.getResponseBody();
        } else {
            log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
            throw new BpmException(responseMsg.getErrorDesc());
        }
    }
}
