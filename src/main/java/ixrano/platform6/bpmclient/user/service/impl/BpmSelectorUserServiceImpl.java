/*
 * Builds the data behind a workflow user picker. It produces JSON tree nodes for organizations,
 * departments, roles, groups, positions and users, an HTML table of search hits, and a tree of
 * next-step candidates that ends with a common-contacts node. Most lookups call the workflow
 * engine over REST at the host configured for "bpmengine", and every such helper throws
 * BpmException when retCode is not "200". Other data comes from the injected system APIs and the
 * user cache service. The tree builders file nodes into maps keyed by parent id, link them from
 * the "-1" key downward with parseTree, and jsonObjectToString turns the result into JSON, or ""
 * if that fails.
 */
package ixrano.platform6.bpmclient.user.service.impl;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.syscustomed.dto.SysCustomed;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.SysPositionAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.SysUserRoleAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysGroup;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.api.sysuser.dto.SysPosition;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.api.sysuser.impl.SysGroupAPImpl;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.dto.org.impl.CustomedImpl;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.OrgImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.org.impl.WorkHandmessageImpl;
import ixrano.platform6.bpmclient.user.domain.BpmExtContactsDTO;
import ixrano.platform6.bpmclient.user.domain.NodeModel;
import ixrano.platform6.bpmclient.user.service.BpmSelectorUserService;
import ixrano.platform6.bpmclient.user.service.BpmUserCacheService;
import ixrano.platform6.commons.utils.Pinyin4jUtil;
import ixrano.platform6.commons.utils.UtilString;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.Muti2Bean;
import ixrano.platform6.core.rest.msg.Muti4Bean;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>Title: BpmSelectorUserServiceImpl</p>
 * <p>Description: 流程用户选择组件接口实现类</p>
 */
@Service
public class BpmSelectorUserServiceImpl implements BpmSelectorUserService{

	/**
	 * Each REST helper logs the failing URL and error description here just before throwing
	 * BpmException.
	 */
	Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Path prefix placed after the bpmengine host for user and organization queries; each helper
	 * then adds an endpoint name and "/v1", sometimes followed by path segments.
	 */
	public final static String BASE_REST_URL = "/api/bpm/bpmengine/processUserRest";
	/**
	 * Prefix for the common-contact save, search and delete endpoints used by addCommonContact,
	 * delCommonContact and getCommonContacts.
	 */
	public final static String BPM_EXT_CONTACT_URL = "/api/bpm/bpmengine/BpmExtContactsRest";

	@Autowired
	private SysOrgAPI sysOrgAPI;

	@Autowired
	private SysUserDeptPositionAPI sysUserDeptPositionAPI;

	@Autowired
	private SysRoleAPI sysRoleAPImpl;

	@Autowired
	private SysGroupAPImpl sysGroupAPImpl;

	@Autowired
	private SysDeptAPI sysDeptAPI;

	@Autowired
	private SysPositionAPI sysPositionAPI;

	@Autowired
	private BpmUserCacheService cacheService;

	/**
	 * Fixed language code used for name lookups in the multi-org, root-org and department trees.
	 * The role, group and position list builders and getOrgTreeDataJson take the language from
	 * SessionHelper instead.
	 */
	private String languageCode = "zh_CN";

	@Autowired
	private SysProfileAPI sysProfileAPI;

	@Autowired
	private SysUserAPI sysUserAPI;

	@Autowired
	private SysUserRoleAPI sysUserRoleAPI;


	/**
	 * Sends all seven arguments as one map in a POST body and returns the engine's candidate data
	 * for the target activity. Null arguments go into the HashMap as null values.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public TaskVoForUserSelect getActivityUserInfo(String processInstanceId,
												   String executionId,
												   String outcome,
												   String type,
												   String targetActivityName,
												   String userId,
												   String taskId){
		TaskVoForUserSelect taskUserSelect = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("processInstanceId",processInstanceId);
		params.put("executionId",executionId);
		params.put("outcome",outcome);
		params.put("type",type);
		params.put("targetActivityName",targetActivityName);
		params.put("userId",userId);
		params.put("taskId",taskId);
		String url = RestClientConfig.getRestHost("bpmengine")
							+ BASE_REST_URL + "/getActivityUserInfo/v1";
		ResponseMsg<TaskVoForUserSelect> responseMsg =
				RestClient.doPost(url,params,
						new GenericType<ResponseMsg<TaskVoForUserSelect>>(){});
		// Only retCode "200" counts as success. Any other code is logged with the URL and rethrown
		// as BpmException carrying the server's description, so a failed call never returns null
		// here.
		if(responseMsg.getRetCode().equals("200")){
			taskUserSelect = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return taskUserSelect;
	}

	/**
	 * Makes a single closed org node for the user's organization. The REST user and department
	 * lookups, walked up by getOrgByDeptId, only decide whether a node is produced. The node's id
	 * and text come from the org identity of the user's chief department.
	 */
	@Override
	public String getOrgTreeDataJson(String userId){
		UserImpl user = this.getUserById(userId);
		OrgImpl org = this.getOrgByDeptId(user.getDeptId());
		SysDept dept = sysUserDeptPositionAPI.getChiefDeptBySysUserId(userId);
		String orgId = dept.getOrgIdentity();
		String orgName=sysOrgAPI.getSysOrgNameBySysOrgId(orgId,SessionHelper.getCurrentLanguageCode());
		// A null org gives "" rather than an empty JSON array, so callers must handle both an
		// object string and an empty string.
		if(org != null){
			NodeModel nodeModel = new NodeModel();
			nodeModel.setId(orgId);
			nodeModel.setText(orgName);
			nodeModel.setIconCls("icon-org");
			nodeModel.setState(false);
			Map<String,String> attr = new HashMap<String,String>();
			attr.put("nodeType", "org");
			nodeModel.setAttributes(attr);
			return this.jsonObjectToString(nodeModel);
		}else{
			return "";
		}
	}

	/**
	 * Groups every position under a node for its organization. When idFlg is "code", position
	 * nodes use the position code as id; otherwise they use the record id. Both cases carry the
	 * code in the "code" attribute. Org nodes come out in HashMap iteration order, not in position
	 * order.
	 */
	@Override
	public String getOrgTreeDataJsonForMultOrg(String idFlg) {
		boolean isCode = false;
		if(idFlg != null && idFlg.equals("code")){
			isCode = true;
		}
		List<NodeModel> resultList = new ArrayList<NodeModel>();
		Map<String,NodeModel> map = new HashMap<String,NodeModel>();
		List<SysPosition> sysPositions = sysPositionAPI.getAllSysPositionList();
		for(SysPosition sysPosition : sysPositions){
			NodeModel nodeModel = new NodeModel();
			if(isCode){
				nodeModel.setId(sysPosition.getPositionCode());
			}else{
				nodeModel.setId(sysPosition.getId());
			}
			nodeModel.setText(sysPositionAPI.getSysPositionNameBySysPositionId(sysPosition.getId(),languageCode));
			nodeModel.setIconCls("icon-department");
			nodeModel.setState(true);
			nodeModel.addAttribute("code",sysPosition.getPositionCode());
			nodeModel.addAttribute("nodeType", "position");
			String orgId = sysPosition.getOrgIdentity();
			// The position node is built before this check, so a position without an org identity
			// is built and then dropped.
			if(orgId == null || orgId.equals("")){
				continue;
			}
			// The first position of an org creates the org node and later ones attach to it. For
			// example, positions P1 and P2 in org A give one node A with children P1 and P2.
			if(map.containsKey(orgId)){
				map.get(orgId).addChildren(nodeModel);
			}else{
				String orgName=sysOrgAPI.getSysOrgNameBySysOrgId(orgId,languageCode);
				// An org with no name is never stored in the map, so each later position of that
				// org repeats the name lookup and is skipped as well.
				if(orgName == null || orgName.equals("")){
					continue;
				}
				NodeModel orgModel = new NodeModel();
				orgModel.setId(orgId);
				orgModel.setText(orgName);
				orgModel.setIconCls("icon-org");
				orgModel.setState(true);
				orgModel.addAttribute("nodeType", "org");
				orgModel.addChildren(nodeModel);
				map.put(orgId,orgModel);
			}

		}
		for(Map.Entry<String,NodeModel> entry : map.entrySet()){
			resultList.add(entry.getValue());
		}
		return this.jsonObjectToString(resultList);
	}

	/**
	 * Dispatches lazy tree loading on nodeType. "root" builds the tree from the department ids in
	 * para, "rootOrg" from the org ids in para, "org" lists an org's children, "dept" lists a
	 * department's users and sub-departments, and "deptUser" returns that department's users as
	 * grid rows. nodeType must be non-null, and unknown types give "".
	 */
	@Override
	public String getDeptTreeDataJson(String nodeType,
									  String id,
									  String para,
									  String secretLevel,
									  String filterUser,
									  String formId){
		if(nodeType.equals("root")) {
			return this.jsonObjectToString(this.getOrgTreeNode(para));
		}else if(nodeType.equals("rootOrg")){
			return this.jsonObjectToString(this.getRootOrgTreeNode(para));
		}else if(nodeType.equals("org")){
			return this.jsonObjectToString(this.getDeptTreeNode(id,para));
		}else if(nodeType.equals("dept")){
			return this.jsonObjectToString(this.getSubDeptAndUserTreeNode(id,para,secretLevel,filterUser,formId));
		}else if(nodeType.equals("deptUser")){
			return this.jsonObjectToString(this.getSubDeptAndUserDataGrid
					(id,para,secretLevel,filterUser,formId));
		}else{
			return "";
		}
	}

	/**
	 * The same dispatch without users. A "dept" request returns only sub-department nodes, taken
	 * from the REST endpoint rather than from the cache.
	 */
	@Override
	public String getDeptTreeNoUserJson(String nodeType,String id,String para){
		if(nodeType.equals("root")) {
			return this.jsonObjectToString(this.getOrgTreeNode(para));
		}else if(nodeType.equals("org")){
			return this.jsonObjectToString(this.getDeptTreeNode(id,para));
		}else if(nodeType.equals("dept")){
			return this.jsonObjectToString(this.getSubDeptTreeNode(id,para));
		}else {
			return "";
		}
	}

	@Override
	public String getAllRoleJson(String appId, String orgIdentity){
		// Role nodes filtered to one org identity, serialized to JSON.
		return this.jsonObjectToString(this.getAllRoleTreeNode(appId,orgIdentity));
	}

	@Override
	public String getAllGroupJson(String appId, String orgIdentity){
		return this.jsonObjectToString(this.getAllGroupTreeNode(appId,orgIdentity));
	}

	@Override
	public String getAllPositionJson(String appId, String orgIdentity){
		return this.jsonObjectToString(this.getAllPositionTreeNode(appId,orgIdentity));
	}

	/**
	 * Turns the users of role id into flat, open user leaves. Each leaf carries para plus the
	 * user's department id and name, so the client knows where the user belongs. A null list gives
	 * "[]" and null entries are skipped.
	 */
	@Override
	public String getRoleTreeDataJson(String nodeType, String id, String para,
									  String secretLevel, String filterUser, String formId){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<UserImpl> users = this.getUserListByRoleId(id,secretLevel,filterUser,formId);
		if(users != null){
			for(UserImpl user : users){
				if(user != null){
					NodeModel nodeModel = new NodeModel();
					nodeModel.setId(user.getId());
					nodeModel.setText(user.getName());
					nodeModel.setIconCls("icon-user");
					nodeModel.setState(true);
					Map<String,String> attr = new HashMap<String,String>();
					attr.put("nodeType", "user");
					attr.put("para", para);
					attr.put("deptName",user.getDeptName());
					attr.put("deptId",user.getDeptId());
					nodeModel.setAttributes(attr);
					dataJson.add(nodeModel);
				}
			}
		}
		return this.jsonObjectToString(dataJson);
	}

	/**
	 * Same leaf construction as getRoleTreeDataJson, but for the users of a position.
	 */
	@Override
	public String getPositionTreeDataJson(String nodeType, String id, String para,
									  String secretLevel, String filterUser, String formId){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<UserImpl> users = this.getUserListByPositionId(id,secretLevel,filterUser,formId);
		if(users != null){
			for(UserImpl user : users){
				if(user != null){
					NodeModel nodeModel = new NodeModel();
					nodeModel.setId(user.getId());
					nodeModel.setText(user.getName());
					nodeModel.setIconCls("icon-user");
					nodeModel.setState(true);
					Map<String,String> attr = new HashMap<String,String>();
					attr.put("nodeType", "user");
					attr.put("para", para);
					attr.put("deptName",user.getDeptName());
					attr.put("deptId",user.getDeptId());
					nodeModel.setAttributes(attr);
					dataJson.add(nodeModel);
				}
			}
		}
		return this.jsonObjectToString(dataJson);
	}

	/**
	 * Same leaf construction again, for the users of a group.
	 */
	@Override
	public String getGroupTreeDataJson(String nodeType, String id, String para,
									  String secretLevel, String filterUser, String formId){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<UserImpl> users = this.getUserListByGroupId(id,secretLevel,filterUser,formId);
		if(users != null){
			for(UserImpl user : users){
				if(user != null){
					NodeModel nodeModel = new NodeModel();
					nodeModel.setId(user.getId());
					nodeModel.setText(user.getName());
					nodeModel.setIconCls("icon-user");
					nodeModel.setState(true);
					Map<String,String> attr = new HashMap<String,String>();
					attr.put("nodeType", "user");
					attr.put("para", para);
					attr.put("deptName",user.getDeptName());
					attr.put("deptId",user.getDeptId());
					nodeModel.setAttributes(attr);
					dataJson.add(nodeModel);
				}
			}
		}
		return this.jsonObjectToString(dataJson);
	}

	/**
	 * userId is appended as the last path segment of a GET request. The engine's response body is
	 * returned as is.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public UserImpl getUserById(String userId) {
		UserImpl user = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getUserById/v1/" + userId;
		ResponseMsg<UserImpl> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<UserImpl>>(){});
		if(responseMsg.getRetCode().equals("200")){
			user = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return user;
	}

	/**
	 * GET lookup of one department by id. getRootDept and getOrgByDeptId call it once per level
	 * while they walk up the parent chain.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DeptImpl getDeptById(String deptId) {
		DeptImpl dept = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getDeptById/v1/" + deptId;
		ResponseMsg<DeptImpl> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<DeptImpl>>(){});
		if(responseMsg.getRetCode().equals("200")){
			dept = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return dept;
	}

	/**
	 * GET lookup of the department the engine reports for a user.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DeptImpl getDeptByUserId(String userId){
		DeptImpl dept = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getDeptByUserId/v1/" + userId;
		ResponseMsg<DeptImpl> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<DeptImpl>>(){});
		if(responseMsg.getRetCode().equals("200")){
			dept = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return dept;
	}

	/**
	 * The user id list and process key travel together in a Muti2Bean as the POST body.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<WorkHandmessageImpl> getWorkHandMessageList(List<String> userIdList,
															String processKey) {
		List<WorkHandmessageImpl> list = null;
		Muti2Bean<List<String>,String> args = new Muti2Bean<List<String>,String>(
				userIdList,processKey);
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getWorkHandMessageList/v1";
		ResponseMsg<List<WorkHandmessageImpl>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<List<WorkHandmessageImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			list = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return list;
	}

	/**
	 * The path is userId/key/isMulti/application id. The last segment comes from SessionHelper, so
	 * this must run where a session application id is available.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SysCustomed> getPersonCommonIdearList(String userId,String key,String isMulti) {
		List<SysCustomed> list = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getSysCustomedListByUserIdAndKey/v1/"
				+ userId + "/" + key + "/" + isMulti + "/" +  SessionHelper.getApplicationId();
		ResponseMsg<List<SysCustomed>> responseMsg =
				RestClient.doGet(url,new GenericType<ResponseMsg<List<SysCustomed>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			list = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return list;
	}

	/**
	 * Stores one approval-opinion entry under key "PLATFORM_APPROVALOPTION". isMulti is "1",
	 * isDefault is "0" and the org id is empty; the application id comes from the session.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void savePersonCommonIdear(String userId,String idears, String orgIdentity) {
		CustomedImpl customed = new CustomedImpl();
		customed.setIsMulti("1");
		customed.setKey("PLATFORM_APPROVALOPTION");
		customed.setUserId(userId);
		customed.setOrgId("");
		customed.setIsDefault("0");
		customed.setValue(idears);
		customed.setSysAppId(SessionHelper.getApplicationId());
		customed.setOrgIdentity(orgIdentity);
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/saveSysCustomedForPersonCommonIdear/v1";
		ResponseMsg<String> responseMsg =
				RestClient.doPost(url, customed,
						new GenericType<ResponseMsg<String>>(){});
		if(responseMsg.getRetCode().equals("200")){
			// The response body is read and discarded. Success shows only as the absence of a
			// BpmException.
			responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}

	/**
	 * For each id in the comma-separated para, collects candidate users by searchType ("org",
	 * "dept", "role", "position" or "group"). It keeps the users that match searchInfo, removes
	 * duplicates by user id, and renders them as an HTML table whose checkboxes call
	 * eventSearcherCheckBox. Blank searchInfo returns "" before any lookup, and searchInfo must be
	 * non-null.
	 */
	@Override
	public String searchContent(String searchInfo,
								String searchType,
								String para,
								String branchNo,
								String secretLevel,
								String filterUser,
								String formId,
								String paramDeptIds){
		if(searchInfo.trim().length() == 0) return "";
		StringBuffer searchResult = new StringBuffer();
		List<UserImpl> searchResultList = new ArrayList<UserImpl>();
		ArrayList<String> paras = UtilString.split(para,",");
		Set<String> addedUserIds = new HashSet<String>();

		// 按角色查询且传入了部门时，先取这些部门下的用户，用于过滤角色用户
		List<UserImpl> paramDeptUserList = new ArrayList<UserImpl>();
		// In role searches, a real paramDeptIds value (not null, "undefined" or empty) loads the
		// users of those departments from the cache. getUserListByRoleIdAndUserList then keeps
		// only the role members who are among them.
		if(searchType.equals("role") && paras.size() > 0 && null != paramDeptIds
				&& !"undefined".equals(paramDeptIds) && !"".equals(paramDeptIds)){
			String[] deptIdArr = paramDeptIds.split(",");
			for( String deptId : deptIdArr){
				paramDeptUserList.addAll(cacheService.getUserListByDeptId(deptId, secretLevel,
						filterUser, formId, true));
			}
		}

		for(int i = 0;i < paras.size();i++){
			String id = paras.get(i);
			// Blank ids in para are skipped. An unknown searchType leaves users empty, so that id
			// contributes nothing.
			if(id.trim().length() > 0){
				List<UserImpl> users = new ArrayList<UserImpl>();
				if(searchType.equals("org")){
					// For an org, all of its departments are fetched and their users come back
					// from one batched call keyed by department id. Users are then appended in
					// department-list order.
					List<DeptImpl> depts = this.getAllOrgDeptList(id);
					List<String> deptIds = new ArrayList<String>();
					for(DeptImpl impl : depts){
						deptIds.add(impl.getId());
					}
					Map<String,List<UserImpl>>  userMap = this.getUserMapByDeptIdList(deptIds,
							secretLevel,filterUser,formId);
					for(DeptImpl dept : depts){
						if(dept != null){
							List<UserImpl> userList = userMap.get(dept.getId());
							if(userList != null && userList.size() > 0){
								users.addAll(userList);
							}
						}
					}
				}else if(searchType.equals("dept")){
					// The department itself is added after its sub-departments so one batch covers
					// the whole subtree. For id D with sub-departments D1 and D2, deptIds is [D1,
					// D2, D], and D's own users come last.
					List<SysDept> sysDepts = sysDeptAPI.getAllSubSysDeptListBySysDeptId(id);
					List<String> deptIds = new ArrayList<String>();
					for(SysDept impl : sysDepts){
						deptIds.add(impl.getId());
					}
					deptIds.add(id);
					Map<String,List<UserImpl>> userMap = this.getUserMapByDeptIdList(deptIds,
							secretLevel,filterUser,formId);
					for(String deptId:deptIds){
						List<UserImpl> userList = userMap.get(deptId);
						if(userList != null && userList.size() > 0){
							users.addAll(userList);
						}
					}
				}else if(searchType.equals("role")){
					users = getUserListByRoleIdAndUserList(id, secretLevel, filterUser, formId, paramDeptUserList);
				}else if(searchType.equals("position")){
					users = this.getUserListByPositionId(id,secretLevel,
							filterUser,formId);
				}else if(searchType.equals("group")){
					users = this.getUserListByGroupId(id,secretLevel,
							filterUser,formId);
				}
				if(users != null && users.size() > 0){
					for(UserImpl user : users){
						// A user matches when the name contains the trimmed text, or the id equals
						// the untrimmed text, or either Pinyin4jUtil form of the name contains the
						// untrimmed text, or the given name contains the trimmed text.
						if(user != null
								&& (user.getName().indexOf(searchInfo.trim()) != -1
							||user.getId().equals(searchInfo) ||
										Pinyin4jUtil.getPinYin(user.getName()).indexOf(searchInfo) != -1
										|| Pinyin4jUtil.getPinYinHeadChar(user.getName()).indexOf(searchInfo) != -1)
							|| (null != user.getGivenName() && user.getGivenName().indexOf(searchInfo.trim()) != -1)
								){
							// Only the first occurrence of a user id is kept across all ids in
							// para. A user found through two roles appears once, at the position
							// of the first match.
							if(!addedUserIds.contains(user.getId())){
								searchResultList.add(user);
								addedUserIds.add(user.getId());
							}
						}
					}
				}
			}
		}
		// The separator rule is written before the result table or the no-result message in both
		// cases.
		searchResult.append("<hr width=99% size=1 color=#cccccc style=\"border:1 dashed #00ffff\" />");
		if(searchResultList.size() > 0){
			searchResult.append("<table width=\"99%\" border=\"1\">\n");
			// Rows are numbered from 1 in the order the matches were collected.
			int count = 1;
			for(UserImpl user : searchResultList){
				searchResult.append("<tr>\n");
				searchResult.append("<td width=\"20\" style=\"background-color:#f7f7f7\">&nbsp;")
						.append(count).append(". ").append("</td>\n");
				// Each value sits inside a single-quoted JS string within a double-quoted onclick
				// attribute, so it goes through escapeJsInHtml. branchNo is the caller's value
				// echoed back to the handler.
				searchResult.append("<td width=\"40\"><input type=checkbox")
						.append(" onclick=\"eventSearcherCheckBox(this,'")
						.append(escapeJsInHtml(user.getId())).append("','")
						.append(escapeJsInHtml(user.getName())).append("','")
						.append(escapeJsInHtml(user.getDeptId())).append("','")
						.append(escapeJsInHtml(user.getDeptName())).append("','")
						.append(escapeJsInHtml(branchNo)).append("')\"/>").append("</td>\n");
				// The visible text is element content, so plain HTML escaping is enough here.
				searchResult.append("<td nowrap>&nbsp;")
						.append(escapeHtml(user.getName())).append("(").append(escapeHtml(user.getDeptName())).append(")")
						.append("</td>\n");
				searchResult.append(" </tr>");
				count++;
			}
			searchResult.append("</table>");
		}else{
			searchResult.append("不存在的查询结果!请重新输入查询内容");
		}

		return searchResult.toString();
	}

	// 转义 HTML 特殊字符，null 原样返回
	private String escapeHtml(String value){
		// Null comes back as null, and StringBuffer.append then writes the text "null" into the
		// markup.
		if(value == null){
			return null;
		}
		// "&" must be replaced first. Otherwise the entities produced for the other characters
		// would be escaped again, for example "<" would become "&amp;lt;" instead of "&lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	// 用于 HTML 属性内 JS 单引号字符串的转义，null 原样返回
	private String escapeJsInHtml(String value){
		if(value == null){
			return null;
		}
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again. The result is then HTML-escaped because it sits inside a
		// single-quoted JS string within a double-quoted onclick attribute. The browser decodes
		// the attribute before the JS is parsed. For example, O'Neil becomes O\'Neil, then
		// O\&#39;Neil in the markup, and the script sees O\'Neil again.
		String js = value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n");
		return escapeHtml(js);
	}

	/**
	 * Keeps only the org ids in para that have no ancestor also in para, so nested selections
	 * reduce to the topmost ones. It then files each kept org and all of its ancestors under their
	 * parent ids and links the tree from "-1". For example, with para "A,B" where B is under A,
	 * only A gets a node, and B is reached later by expanding A.
	 */
	private List<NodeModel> getRootOrgTreeNode(String para) {
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		ArrayList<String> orgIds = UtilString.split(para, ",");
		if (orgIds != null && orgIds.size() > 0) {
			List<String> orgList = new ArrayList<String>();
			for (int i = 0; i < orgIds.size(); i++) {
				String orgId = orgIds.get(i);
				// Blank or null entries are ignored, both in the filter and in the later node
				// construction.
				if (orgId == null || orgId.trim().length() <= 0) {
					continue;
				}
				List<SysOrg> sysOrgs = sysOrgAPI.getAllParentSysOrgListBySysOrgId(orgId);
				boolean flg = false;
				for (SysOrg sysOrg : sysOrgs) {
					if (orgIds.contains(sysOrg.getId())) {
						flg = true;
						break;
					}
				}
				if (!flg) {
					orgList.add(orgId);
				}
			}
			Map<String, Map<String, NodeModel>> records = new HashMap<String, Map<String, NodeModel>>();
			Map<String, NodeModel> rootMap = null;
			for (String orgId : orgList) {
				SysOrg sysOrg = sysOrgAPI.getSysOrgBySysOrgId(orgId);
				NodeModel nodeModel = new NodeModel();
				nodeModel.setId(sysOrg.getId());
				nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(), languageCode));
				nodeModel.setIconCls("icon-org");
				nodeModel.setState(false);
				nodeModel.addAttribute("nodeType", "org");
				nodeModel.addAttribute("expandFlag", "");
				// The selected orgs are closed nodes (state false) with an empty expandFlag, so
				// the client loads their children on demand. Their ancestors are added open by
				// recordTreeMap.
				Map<String, NodeModel> map = records.get(sysOrg.getParentOrgId());
				if (map == null) {
					map = new HashMap<String, NodeModel>();
					records.put(sysOrg.getParentOrgId(), map);
				}
				map.put(nodeModel.getId(), nodeModel);
				// Nodes are stored by id in each parent's map, so an ancestor shared by two
				// selected orgs is replaced rather than duplicated. A selected org is never also
				// an ancestor in the tree, because the filter above removed such pairs.
				this.recordTreeMap(records, sysOrg);
			}
			// "-1" is the parent id of a top-level org. If no chain reaches it, the result is an
			// empty list.
			rootMap = records.get("-1");
			if (rootMap != null) {
				for (Map.Entry<String, NodeModel> entry : rootMap.entrySet()) {
					dataJson.add(entry.getValue());
					this.parseTree(records, entry.getValue());
				}
			}
		}
		return dataJson;
	}

	/**
	 * Files every ancestor org of sysOrg under its own parent org id as an open node. The org
	 * itself is filed by the caller, not here.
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
	 * Works like getRootOrgTreeNode but for departments. It keeps the topmost selected
	 * departments, adds nodes for their parent departments and for the org chain above them, links
	 * everything from "-1", sorts the roots by orderBy, and has NodeModel.sort order each root's
	 * descendants.
	 */
	private List<NodeModel> getOrgTreeNode(String para){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		ArrayList<String> deptIds = UtilString.split(para,",");
		if (deptIds != null && deptIds.size() > 0) {
			List<String> deptList = new ArrayList<String>();
			for(int i = 0;i < deptIds.size();i++){
				String deptId = deptIds.get(i);
				if(deptId == null || deptId.trim().length() <= 0){
					continue;
				}
				List<SysDept> sysDepts = new ArrayList<SysDept>();
				// This API fills the list passed to it instead of returning one, so the list must
				// be created beforehand.
				sysDeptAPI.getAllParentSysDeptListBySysDeptId(deptId, sysDepts);
				boolean flg = false;
				for(SysDept sysDept : sysDepts) {
					if (deptIds.contains(sysDept.getId())) {
						flg = true;
						break;
					}
				}
				if(!flg){
					deptList.add(deptId);
				}
			}
			Map<String, Map<String, NodeModel>> records = new HashMap<String, Map<String, NodeModel>>();
			Map<String, NodeModel> rootMap = null;
			for(String deptId : deptList) {
				SysDept sysDept = sysDeptAPI.getSysDeptBySysDeptId(deptId);
				NodeModel nodeModel = new NodeModel();
				nodeModel.setId(sysDept.getId());
				nodeModel.setText(sysDeptAPI.getSysDeptNameBySysDeptId(sysDept.getId(), languageCode));
				nodeModel.setIconCls("icon-department");
				nodeModel.setState(false);
				nodeModel.addAttribute("nodeType", "dept");
				nodeModel.addAttribute("para", para);
				nodeModel.addAttribute("expandFlag", "");
				//加入排序属性
				nodeModel.setOrderBy(sysDept.getOrderBy());
				String pid = "";
				// A department whose parent is "-1" is top level within its org, so its node is
				// filed under the org id. This is how department nodes join org nodes in the same
				// records map.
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
				// The SysDept overload of recordTreeMap walks up the parent departments
				// recursively and finally adds the org chain.
				recordTreeMap(records,sysDept);
			}
			rootMap = records.get("-1");
			if (rootMap != null) {
				for(Map.Entry<String,NodeModel>  entry : rootMap.entrySet()){
					dataJson.add(entry.getValue());
					parseTree(records,entry.getValue());
				}
			}
		}
		// Null orderBy values are replaced with Integer.MAX_VALUE, so nodes without an order sort
		// last. The comparator writes that value back into the node. For example, orders 3 and 5
		// give -2, so the node with 3 comes first.
		Collections.sort(dataJson, new Comparator<NodeModel>() {
			@Override
			public int compare(NodeModel o1, NodeModel o2) {
				if (o1.getOrderBy() == null) {
					o1.setOrderBy(BigDecimal.valueOf(Integer.MAX_VALUE));
				}
				if (o2.getOrderBy() == null) {
					o2.setOrderBy(BigDecimal.valueOf(Integer.MAX_VALUE));
				}
				return o1.getOrderBy().subtract(o2.getOrderBy()).intValue();
			}
		});
		for (NodeModel model : dataJson) {
			model.sort();
		}
		return dataJson;
	}

	/**
	 * Depth-first linking: every node filed under this node's id becomes a child, and each child
	 * is linked the same way. This relies on the parent ids forming no cycle.
	 */
	private void parseTree(Map<String, Map<String, NodeModel>> records,NodeModel nodeModel){
		Map<String, NodeModel> rootMap = records.get(nodeModel.getId());
		if(rootMap != null){
			for(Map.Entry<String,NodeModel>  entry : rootMap.entrySet()){
				nodeModel.addChildren(entry.getValue());
				this.parseTree(records,entry.getValue());
			}
		}
	}

	/**
	 * For a top-level department, files its org and every ancestor org under their parent org ids.
	 * Otherwise it files the parent department under that parent's own parent, or under its org,
	 * and recurses on the parent. For example, D3 under D2 under top-level D1 in org O adds D2
	 * under D1, then D1 under O, then O and its ancestors.
	 */
	private void recordTreeMap(Map<String, Map<String, NodeModel>> records,SysDept sysDept){
		if(sysDept.getParentDeptId().equals("-1")){
			List<SysOrg> sysOrgs = sysOrgAPI.getAllParentSysOrgListBySysOrgId(sysDept.getOrgId());
			// The ancestor list does not include the org itself, so the org is appended to
			// complete the chain.
			sysOrgs.add(sysOrgAPI.getSysOrgBySysOrgId(sysDept.getOrgId()));
			for(SysOrg sysOrg : sysOrgs){
				NodeModel nodeModel = new NodeModel();
				nodeModel.setId(sysOrg.getId());
				nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(),languageCode));
				nodeModel.setIconCls("icon-org");
				nodeModel.addAttribute("nodeType", "org");
				nodeModel.setState(true);
				nodeModel.setOrderBy(BigDecimal.valueOf(sysOrg.getOrderBy()));
				Map<String, NodeModel> map = records.get(sysOrg.getParentOrgId());
				if(map == null){
					map = new HashMap<String, NodeModel>();
					records.put(sysOrg.getParentOrgId(), map);
				}
				map.put(nodeModel.getId(), nodeModel);
			}
		}else{
			SysDept parentSysDept = sysDeptAPI.getSysDeptBySysDeptId(sysDept.getParentDeptId());
			NodeModel nodeModel = new NodeModel();
			nodeModel.setId(parentSysDept.getId());
			nodeModel.setText(sysDeptAPI.getSysDeptNameBySysDeptId(parentSysDept.getId(),languageCode));
			nodeModel.setIconCls("icon-department");
			nodeModel.addAttribute("nodeType", "dept");
			nodeModel.setState(true);
			//加入排序属性
			nodeModel.setOrderBy(parentSysDept.getOrderBy());
			String pid = "";
			if(parentSysDept.getParentDeptId().equals("-1")){
				pid = parentSysDept.getOrgId();
			}else{
				pid = parentSysDept.getParentDeptId();
			}
			Map<String, NodeModel> map = records.get(pid);
			if(map == null){
				map = new HashMap<String, NodeModel>();
				records.put(pid, map);
			}
			map.put(nodeModel.getId(), nodeModel);
			this.recordTreeMap(records,parentSysDept);
		}
	}

	/**
	 * With a non-blank para, returns the top-level department of each listed department, removing
	 * duplicates by id, and orgId is not used. With a blank para, returns the sub-org nodes of
	 * orgId followed by that org's top-level departments (parentId "-1").
	 */
	private List<NodeModel> getDeptTreeNode(String orgId,String para){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		if(para.trim().length() > 0){
			ArrayList<String> paras = UtilString.split(para,",");
			if(paras != null && paras.size() > 0){
				Map<String,String> addedDeptIds = new HashMap<String,String>();
				for(int i = 0;i < paras.size();i++) {
					String deptId = paras.get(i);
					// Blank items are skipped. Each remaining item costs one REST call per level
					// of its parent chain in getRootDept.
					if (deptId.trim().length() == 0) continue;
					DeptImpl dept = this.getRootDept(deptId);
					if(dept != null){
						if(!addedDeptIds.containsKey(dept.getId())){
							dataJson.add(this.getNodeModel(dept, para));
						}
						addedDeptIds.put(dept.getId(),dept.getId());
					}
				}
			}
		}else{
			List<SysOrg> sysOrgs = sysOrgAPI.getSubSysOrgListBySysOrgId(orgId);
			for(SysOrg sysOrg : sysOrgs){
				NodeModel nodeModel = new NodeModel();
				nodeModel.setId(sysOrg.getId());
				nodeModel.setText(sysOrgAPI.getSysOrgNameBySysOrgId(sysOrg.getId(),languageCode));
				nodeModel.setIconCls("icon-org");
				nodeModel.setState(false);
				nodeModel.addAttribute("nodeType", "org");
				nodeModel.addAttribute("expandFlag","");
				dataJson.add(nodeModel);
			}
			List<DeptImpl> depts = this.getOrgDeptList(orgId);
			for(DeptImpl dept : depts){
				// getOrgDeptList may return nested departments; only the top-level ones become
				// nodes here, and the rest load when those are expanded.
				if(dept != null && dept.getParentId().equals("-1")){
					dataJson.add(this.getNodeModel(dept,para));
				}
			}
		}
		return dataJson;
	}

	/**
	 * Follows parentId through REST lookups until it reaches a department whose parent is "-1". A
	 * null lookup ends the walk with null.
	 */
	private DeptImpl getRootDept(String deptId){
		DeptImpl dept = this.getDeptById(deptId);
		if(dept != null){
			if(dept.getParentId().equals("-1")){
				return dept;
			}else{
				return this.getRootDept(dept.getParentId());
			}
		}else{
			return null;
		}
	}

	/**
	 * Builds a closed department node carrying para and an empty expandFlag, so expanding it
	 * triggers a "dept" request for its users and sub-departments.
	 */
	private NodeModel getNodeModel(DeptImpl dept,String para){
		NodeModel nodeModel = new NodeModel();
		nodeModel.setId(dept.getId());
		nodeModel.setText(dept.getName());
		nodeModel.setIconCls("icon-department");
		nodeModel.setState(false);
		Map<String,String> attr = new HashMap<String,String>();
		attr.put("nodeType", "dept");
		attr.put("para",para);
		attr.put("expandFlag","");
		nodeModel.setAttributes(attr);
		return nodeModel;
	}

	/**
	 * Lists only the direct sub-departments of id as closed nodes; null entries are dropped.
	 */
	private List<NodeModel> getSubDeptTreeNode(String id,String para){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<DeptImpl> subDepts = this.getSubDeptList(id);
		if(subDepts != null && subDepts.size() > 0){
			for(DeptImpl dept : subDepts){
				if(dept != null){
					dataJson.add(this.getNodeModel(dept,para));
				}
			}
		}
		return dataJson;
	}

	/**
	 * Keeps the roles whose org identity equals orgIdentity, which must be non-null, and skips
	 * roles whose roleType is "0". The role name is used directly, with no language lookup.
	 */
	private List<NodeModel> getAllRoleTreeNode(String appId, String orgIdentity){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<SysRole> plist = sysRoleAPImpl.getAllSysRoles();
		for (SysRole sysrole : plist) {
			if (!orgIdentity.equals(sysrole.getOrgIdentity())) {
				continue;
			} else if(sysrole.getRoleType().equals("0")) {
				continue;
			}
			NodeModel nodeModel = new NodeModel();
			nodeModel.setId(sysrole.getId());
			nodeModel.setText(sysrole.getRoleName());
			nodeModel.setIconCls("icon-department");
			nodeModel.setState(true);
			nodeModel.addAttribute("nodeType", "role");
			dataJson.add(nodeModel);
		}
		return dataJson;
	}
	/**
	 * Keeps the groups of the given org identity and names each one in the session's language.
	 */
	private List<NodeModel> getAllGroupTreeNode(String appId, String orgIdentity){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<SysGroup> plist = sysGroupAPImpl.getAllSysGroupList();
		for (SysGroup sysgroup : plist) {
			if (!orgIdentity.equals(sysgroup.getOrgIdentity())) {
				continue;
			}
			NodeModel nodeModel = new NodeModel();
			String sysGroupName = sysGroupAPImpl.getSysGroupNameBySysGroupId(sysgroup.getId(), SessionHelper.getCurrentLanguageCode());
			nodeModel.setId(sysgroup.getId());
			nodeModel.setText(sysGroupName);
			nodeModel.setIconCls("icon-department");
			nodeModel.setState(true);
			nodeModel.addAttribute("nodeType", "group");
			dataJson.add(nodeModel);
		}
		return dataJson;
	}

	/**
	 * Keeps the positions of the given org identity, names each in the session's language, and
	 * stores the position code as an attribute.
	 */
	private List<NodeModel> getAllPositionTreeNode(String appId, String orgIdentity){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		List<SysPosition> plist = sysPositionAPI.getAllSysPositionList();
		for (SysPosition sysposition : plist) {
			if (!orgIdentity.equals(sysposition.getOrgIdentity())) {
				continue;
			}
			NodeModel nodeModel = new NodeModel();
			String positionName = sysPositionAPI.getSysPositionNameBySysPositionId(sysposition.getId(), SessionHelper.getCurrentLanguageCode());
			nodeModel.setId(sysposition.getId());
			nodeModel.setText(positionName);
			nodeModel.setIconCls("icon-department");
			nodeModel.setState(true);
			nodeModel.addAttribute("code",sysposition.getPositionCode());
			nodeModel.addAttribute("nodeType", "position");
			dataJson.add(nodeModel);
		}
		return dataJson;
	}

	/**
	 * Lists the department's users first and its sub-departments after them. If any sub-department
	 * id appears in para, only the listed ones are shown; if none appears, all are shown. For
	 * example, with sub-departments D1 and D2, para "D1,D9" shows only D1, while para "D9" shows
	 * both.
	 */
	private List<NodeModel> getSubDeptAndUserTreeNode(String id,String para,
													  String secretLevel,
													  String filterUser,
													  String formId){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		// Users come from the cache service; its last argument is false here and true in the role
		// filter and the dept-role lookup.
		List<UserImpl> users = cacheService.getUserListByDeptId(id,secretLevel,filterUser,formId,false);
		if(users != null && users.size() > 0){
			for(UserImpl user : users){
				if(user != null){
					NodeModel nodeModel = new NodeModel();
					nodeModel.setId(user.getId());
					nodeModel.setText(user.getName());
					nodeModel.setIconCls("icon-user");
					nodeModel.setState(true);
					Map<String,String> attr = new HashMap<String,String>();
					attr.put("nodeType", "user");
					attr.put("para", para);
					attr.put("deptName",user.getDeptName());
					attr.put("deptId",user.getDeptId());
					nodeModel.setAttributes(attr);
					dataJson.add(nodeModel);
				}
			}
		}
		List<DeptImpl> subDepts = cacheService.getSubSysDeptListBySysDeptId(id);
		if(subDepts != null && subDepts.size() > 0){
			// isDisplay stays true only when no sub-department matched para, which selects the
			// show-all fallback.
			boolean isDisplay = true;
			for(DeptImpl dept : subDepts){
				if(dept != null && checkDeptIsDisplayCondition(dept.getId(),para)){
					isDisplay = false;
					NodeModel nodeModel = this.getNodeModel(dept,para);
					dataJson.add(nodeModel);
				}
			}
			if(isDisplay) {
				for (DeptImpl dept : subDepts) {
					NodeModel nodeModel = this.getNodeModel(dept, para);
					dataJson.add(nodeModel);
				}
			}
		}
		return dataJson;
	}

	/**
	 * One grid row per non-null user of the department. order is always 0, and orderIndex counts
	 * the rows from 0 in cache order.
	 */
	private List<BpmSelectorUserModel> getSubDeptAndUserDataGrid(String id,String para,
																 String secretLevel,
																 String filterUser,
																 String formId){
		List<BpmSelectorUserModel> dataJson = new ArrayList<BpmSelectorUserModel>();
		List<UserImpl> users = cacheService.getUserListByDeptId(id,
				secretLevel,filterUser,formId,false);
		if(users != null && users.size() > 0){
			int j = 0;
			for(UserImpl user : users){
				if(user != null){
					BpmSelectorUserModel data = new BpmSelectorUserModel();
					data.setUserId(user.getId());
					data.setUserName(user.getName());
					data.setDeptId(user.getDeptId());
					data.setDeptName(user.getDeptName());
					data.setOrder(0);
					data.setOrderIndex(j);
					dataJson.add(data);
					j++;
				}
			}
		}
		return dataJson;
	}

	/**
	 * Row bean for the "deptUser" grid; Jackson writes it through its getters.
	 */
	public class BpmSelectorUserModel{
		private String userId;
		private String userName;
		private String deptName;
		private String deptId;
		private int order;
		private int orderIndex;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getDeptName() {
			return deptName;
		}

		public void setDeptName(String deptName) {
			this.deptName = deptName;
		}

		public String getDeptId() {
			return deptId;
		}

		public void setDeptId(String deptId) {
			this.deptId = deptId;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getOrderIndex() {
			return orderIndex;
		}

		public void setOrderIndex(int orderIndex) {
			this.orderIndex = orderIndex;
		}
	}

	/**
	 * Returns true when deptId equals a non-blank item of the comma-separated condition. The
	 * comparison is exact against the item as UtilString.split returns it.
	 */
	private boolean checkDeptIsDisplayCondition(String deptId,String condition){
		ArrayList<String> conditions = UtilString.split(condition,",");
		if(conditions != null && conditions.size() > 0){
			for(int i = 0;i < conditions.size();i++){
				String tmp = conditions.get(i);
				if(tmp.trim().length() == 0) continue;
				if(deptId.equals(tmp)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks up the department chain the same way getRootDept does, but returns the org of the
	 * top-level department, or null if a lookup fails to find a department.
	 */
	private OrgImpl getOrgByDeptId(String deptId){
		DeptImpl dept = this.getDeptById(deptId);
		if(dept != null){
			if(dept.getParentId().equals("-1")){
				return this.getOrgById(dept.getOrgId());
			}else{
				return this.getOrgByDeptId(dept.getParentId());
			}
		}else{
			return null;
		}
	}

	/**
	 * GET lookup of an org by id, used at the end of getOrgByDeptId.
	 */
	@SuppressWarnings("unchecked")
	public OrgImpl getOrgById(String orgId) {
		OrgImpl orgImpl = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getOrgById/v1/" + orgId;
		ResponseMsg<OrgImpl> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<OrgImpl>>(){});
		if(responseMsg.getRetCode().equals("200")){
			orgImpl = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return orgImpl;
	}

	private boolean isSameHost(String baseUrl, String targetUrl){
		if(baseUrl == null || targetUrl == null){
			return false;
		}
		try {
			URL base = new URL(baseUrl);
			URL target = new URL(targetUrl);
			return base.getProtocol().equalsIgnoreCase(target.getProtocol())
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& base.getPort() == target.getPort();
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * A new ObjectMapper is created per call. Serialization failures are printed and turned into
	 * "", so the public JSON methods never throw for them.
	 */
	private String jsonObjectToString(Object object){
		ObjectMapper mapper = new ObjectMapper();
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
	 * executionId and targetActivityName become path segments of the getLastDealUsers endpoint,
	 * which returns the users to preselect.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserImpl> getAutoGetSysUsers(String executionId,String targetActivityName) {
		List<UserImpl> userList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getLastDealUsers/v1/"+executionId+"/"+targetActivityName;
		ResponseMsg<List<UserImpl>> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<List<UserImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			userList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return userList;
	}

	/**
	 * Department list of an org; getDeptTreeNode keeps only its top-level entries.
	 */
	@SuppressWarnings("unchecked")
	private List<DeptImpl> getOrgDeptList(String orgId) {
		List<DeptImpl> deptList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getOrgDeptList/v1/"+orgId;
		ResponseMsg<List<DeptImpl>> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<List<DeptImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			deptList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return deptList;
	}

	/**
	 * Department list of an org used by the "org" search to collect users from every department it
	 * returns.
	 */
	@SuppressWarnings("unchecked")
	private List<DeptImpl> getAllOrgDeptList(String orgId) {
		List<DeptImpl> deptList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getAllOrgDeptList/v1/"+orgId;
		ResponseMsg<List<DeptImpl>> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<List<DeptImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			deptList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return deptList;
	}

	/**
	 * One POST covers many departments. The map is keyed by department id, and callers treat a
	 * missing key as a department with no users.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,List<UserImpl>> getUserMapByDeptIdList(List<String> depts,
															  String secretLevel,
															  String filterUser,
															  String formId){
		Muti4Bean<List<String>,String,String,String> args = new Muti4Bean<List<String>,String,String,String>(
				depts,secretLevel,filterUser,formId);
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getUserMapByDeptIdList/v1";
		ResponseMsg<Map<String,List<UserImpl>>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<Map<String,List<UserImpl>>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			return responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}

	/**
	 * REST variant of a department user lookup, sending id, secret level, user filter and form id
	 * in one Muti4Bean.
	 */
	@SuppressWarnings("unchecked")
	private List<UserImpl> getUserListByDeptId(String deptId, String secretLevel,
									 String filterUser, String formId) {
		Muti4Bean<String,String,String,String> args = new Muti4Bean<String,String,String,String>(
				deptId,secretLevel,filterUser,formId);
		List<UserImpl> userList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getUserListByDeptId/v1";
		ResponseMsg<List<UserImpl>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<List<UserImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			userList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return userList;
	}

	@SuppressWarnings("unchecked")
	private List<DeptImpl> getSubDeptList(String deptId) {
		// The empty list is only a starting value; on success it is replaced by the response body,
		// which may be null.
		List<DeptImpl> deptList = new ArrayList<DeptImpl>();
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getSubDeptList/v1/" + deptId;
		ResponseMsg<List<DeptImpl>> responseMsg =
				RestClient.doGet(url, new GenericType<ResponseMsg<List<DeptImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			deptList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return deptList;
	}

	/**
	 * Role user lookup. searchContent, getRoleTreeDataJson and getInitCustomRole all go through
	 * it; getInitCustomRole passes a null formId.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<UserImpl> getUserListByRoleId(String roleId,
											  String secretLevel,
											  String filterUser, String formId) {
		Muti4Bean<String,String,String,String> args = new Muti4Bean<String,String,String,String>(
				roleId,secretLevel,filterUser,formId);
		List<UserImpl> userList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getUserListByRoleId/v1";
		ResponseMsg<List<UserImpl>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<List<UserImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			userList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return userList;
	}

	/**
	 * @param roleId
	 * @param secretLevel
	 * @param filterUser
	 * @param formId
	 * @param paramDeptUserList
	 * @Description 获取角色下的用户，传入部门用户列表时只保留其中的用户
	 * @return java.util.List<ixrano.platform6.bpmclient.dto.org.impl.UserImpl>
	 */
	public List<UserImpl> getUserListByRoleIdAndUserList(String roleId, String secretLevel,
														 String filterUser, String formId,
														 List<UserImpl> paramDeptUserList){
		List<UserImpl> userListNew = new ArrayList<UserImpl>();
		List<UserImpl> roleUserList = this.getUserListByRoleId(roleId, secretLevel, filterUser, formId);
		if(paramDeptUserList != null && paramDeptUserList.size() > 0){
			// Department users are indexed by id. For example, role users u1, u2 and u3 with
			// department users u2 and u4 give [u2], in role order.
			Map<String, String> userMap = new HashMap<String, String>();
			for(UserImpl user : paramDeptUserList){
				userMap.put(user.getId(), "");
			}
			for(UserImpl user : roleUserList){
				if(userMap.containsKey(user.getId())){
					userListNew.add(user);
				}
			}
		}else{
			// With no department users given, the role list is returned itself, including a null
			// list.
			userListNew = roleUserList;
		}
		return userListNew;

	}

	/**
	 * Position user lookup, same request shape as the role lookup.
	 */
	@SuppressWarnings("unchecked")
	private List<UserImpl> getUserListByPositionId(String positionId,
												   String secretLevel,
												   String filterUser, String formId) {
		Muti4Bean<String,String,String,String> args = new Muti4Bean<String,String,String,String>(
				positionId,secretLevel,filterUser,formId);
		List<UserImpl> userList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getUserListByPositionId/v1";
		ResponseMsg<List<UserImpl>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<List<UserImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			userList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return userList;
	}

	/**
	 * Group user lookup, same request shape as the role lookup.
	 */
	@SuppressWarnings("unchecked")
	private List<UserImpl> getUserListByGroupId(String groupId,
												   String secretLevel,
												   String filterUser, String formId) {
		Muti4Bean<String,String,String,String> args = new Muti4Bean<String,String,String,String>(
				groupId,secretLevel,filterUser,formId);
		List<UserImpl> userList = null;
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BASE_REST_URL + "/getUserListByGroupId/v1";
		ResponseMsg<List<UserImpl>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<List<UserImpl>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			userList = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return userList;
	}

	/**
	 * @Description 获取下一节点可选的角色或部门树，并附加常用联系人节点
	 * @param userId
	 * @param roleIds
	 * @param formId
	 * @param procInstId
	 * @param executionId
	 * @param fromActivityName 起始节点
	 * @param toActivityName 对应的下一个节点
	 * @param deptImpl   部门服务配置，格式为 url:xxx,serviceCode:xxx
	 * @param secretLevel
	 * @param filterUser
	 * @return java.util.List<ixrano.platform6.bpmclient.user.domain.NodeModel>
	 */
	@Override
	public List<NodeModel> getInitCustomRole(String userId, String roleIds, String formId, String procInstId,
										 String executionId, String fromActivityName, String toActivityName,
											 String deptImpl,String secretLevel, String filterUser,
											 String processKey) throws Exception {
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		String depts = "";
		// Without a department service config, depts stays "" and the role branch below builds the
		// tree.
		if(StringUtils.isEmpty(deptImpl) || "undefined".equals(deptImpl)){

		}else{
			// The config has the form "url:<path>,serviceCode:<code>". Each part keeps the text
			// between its first and second colon. For example, "url:/a/b,serviceCode:svc" posts to
			// the svc host plus "/a/b". A config with only one part leaves serviceCode empty,
			// which then fails the check below.
			String[] deptRestArr = deptImpl.split(",");
			String url = "";
			String serviceCode = "";
			if(deptRestArr.length > 1) {
				url = deptRestArr[0].split(":")[1];
				serviceCode = deptRestArr[1].split(":")[1];
			} else {
				url = deptRestArr[0].split(":")[1];
			}
			if(StringUtils.isEmpty(url)){
				throw new Exception("url为空值");
			}
			if(StringUtils.isEmpty(serviceCode)){
				throw new Exception("serviceCode为空值");
			}
			String restHost = RestClientConfig.getRestHost(serviceCode);
			String postUrl = restHost + url;
			// The configured host and the joined URL must have the same protocol, host and port;
			// otherwise, or if either is malformed, the call is refused.
			if(!isSameHost(restHost, postUrl)){
				throw new Exception("url无效");
			}
			Map<String, String> args = new HashMap<String, String>();
			args.put("procInstId", procInstId);
			args.put("executionId", executionId);
			args.put("formId", formId);
			args.put("userId", userId);
			args.put("toActivityName", toActivityName);
			args.put("fromActivityName", fromActivityName);
			// The service answers with a comma-separated list of department ids. A non-200 answer
			// does not throw; it falls back to the role branch.
			ResponseMsg<String> responseMsg = RestClient.doPost(postUrl,args, new GenericType<ResponseMsg<String>>(){});
			if (responseMsg.getRetCode().equals("200")) {
				depts = responseMsg.getResponseBody();
			} else {
				depts = "";
			}
		}
		if(StringUtils.isEmpty(depts)){
			// The profile value lists role codes for the current application. Codes that resolve
			// to no role are dropped, and the map holds the ids of the rest.
			String cfCompanyRoles = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_WF_ CFCOMPANYROLES", SessionHelper.getApplicationId());
			Map<String, String> cfCompanyRoleMap = new HashMap<String, String>();
			if(!StringUtils.isEmpty(cfCompanyRoles)){
				String[] cfCompanyRoleArr = cfCompanyRoles.split(",");
				for(String roleCode : cfCompanyRoleArr){
					//根据角色编码获取角色id
					SysRole sysRole = sysRoleAPImpl.getSysRoleByRoleCodeAndAppId(roleCode, SessionHelper.getApplicationId());
					if(sysRole != null){
						cfCompanyRoleMap.put(sysRole.getId(),sysRole.getId());
					}
				}
			}
		// One closed node per role id. Its users are fetched with a null formId, and the role's
		// full roleIds string is stored on it.
		String[] roleArr = roleIds.split(",");
			for(int i = 0; i < roleArr.length; i++){
				String roleId = roleArr[i];
				List<UserImpl> userList = this.getUserListByRoleId(roleId, secretLevel,
						filterUser, null);
				SysRole sysRole = sysRoleAPImpl.getSysRoleById(roleId);
				NodeModel roleModel = new NodeModel();
				roleModel.setId(roleId);
				roleModel.setText(sysRole.getRoleName());
				roleModel.setIconCls("icon-dept");
				roleModel.setState(false);
				Map<String,String> roleAttr = new HashMap<String,String>();
				roleAttr.put("nodeType", "role");
				roleAttr.put("roleIds", roleIds);
				roleModel.setAttributes(roleAttr);
				//如果是集团角色，就直接带出所属角色用户
				if(cfCompanyRoleMap.containsKey(roleId)){
					List<NodeModel> chilerenList = new ArrayList<NodeModel>();
					for(UserImpl userImpl : userList){
						NodeModel userModel = new NodeModel();
						userModel.setId(userImpl.getId());
						userModel.setText(userImpl.getName());
						userModel.setIconCls("icon-user");
						userModel.setState(true);
						Map<String,String> userAttr = new HashMap<String,String>();
						userAttr.put("nodeType", "user");
						userAttr.put("isAddToContacts", "1");
						userAttr.put("processKey", processKey);
						userAttr.put("toActivityName", toActivityName);
						userAttr.put("deptId",userImpl.getDeptId());
						userAttr.put("deptName",userImpl.getDeptName());
						userModel.setAttributes(userAttr);
						chilerenList.add(userModel);
					}
					roleModel.setChildren(chilerenList);
				}else{
					// Users are grouped by department id. For example, u1 in D1, u2 in D2 and u3
					// in D1 give D1 with [u1, u3] and D2 with [u2]. Department order follows
					// HashMap iteration, and deptNameMap keeps the last name seen for each
					// department.
					Map<String, List<UserImpl>> deptUserMap = new HashMap<String, List<UserImpl>>();
					Map<String, String> deptNameMap = new HashMap<String,String>();
					for(UserImpl userImpl : userList){
						deptNameMap.put(userImpl.getDeptId(),userImpl.getDeptName());
						if(deptUserMap.containsKey(userImpl.getDeptId())){
							List<UserImpl> deptUserList = deptUserMap.get(userImpl.getDeptId());
							deptUserList.add(userImpl);
						}else{
							List<UserImpl> deptUserList = new ArrayList<UserImpl>();
							deptUserList.add(userImpl);
							deptUserMap.put(userImpl.getDeptId(), deptUserList);
						}
					}
					Iterator<Map.Entry<String, List<UserImpl>>> iterator = deptUserMap.entrySet().iterator();
					List<NodeModel> chilerenDeptList = new ArrayList<NodeModel>();
					while(iterator.hasNext()){
						Map.Entry<String, List<UserImpl>> entry = iterator.next();
						String deptId = entry.getKey();
						List<UserImpl> deptUserList = entry.getValue();
						NodeModel deptModel = new NodeModel();
						deptModel.setId(deptId);
						deptModel.setText(deptNameMap.get(deptId));
						deptModel.setIconCls("icon-dept");
						deptModel.setState(false);
						Map<String,String> deptAttr = new HashMap<String,String>();
						deptAttr.put("nodeType", "dept");
						deptModel.setAttributes(deptAttr);
						List<NodeModel> chilerenList = new ArrayList<NodeModel>();
						for(UserImpl userImpl : deptUserList){
							NodeModel userModel = new NodeModel();
							userModel.setId(userImpl.getId());
							userModel.setText(userImpl.getName());
							userModel.setIconCls("icon-user");
							userModel.setState(true);
							Map<String,String> userAttr = new HashMap<String,String>();
							userAttr.put("nodeType", "user");
							userAttr.put("isAddToContacts", "1");
							userAttr.put("deptId", deptId);
							userAttr.put("deptName", deptNameMap.get(deptId));
							userAttr.put("processKey", processKey);
							userAttr.put("toActivityName", toActivityName);
							userModel.setAttributes(userAttr);
							chilerenList.add(userModel);
						}
						deptModel.setChildren(chilerenList);
						chilerenDeptList.add(deptModel);
					}
					roleModel.setChildren(chilerenDeptList);
				}
				dataJson.add(roleModel);
			}
		}else{
			// Each department returned by the service becomes a closed node with one child per
			// role id. The children are marked subNodeType "user" and carry deptId and roleId so
			// their users can be loaded later.
			String[] deptArr = depts.split(",");
			for(String deptId : deptArr){
				NodeModel nodeModel = new NodeModel();
				nodeModel.setId(deptId);
				SysDept sysDept = sysDeptAPI.getSysDeptBySysDeptId(deptId);
				nodeModel.setText(sysDept.getDeptName());
				nodeModel.setIconCls("icon-dept");
				nodeModel.setState(false);
				Map<String, String> deptAttr = new HashMap<String, String>();
				deptAttr.put("nodeType", "dept");
				deptAttr.put("roleIds", roleIds);
				deptAttr.put("deptIds", depts);
				nodeModel.setAttributes(deptAttr);
				List<NodeModel> chilerenList = new ArrayList<NodeModel>();
				String[] roleArr = roleIds.split(",");
				for (int i = 0; i < roleArr.length; i++) {
					String roleId = roleArr[i];
					NodeModel subNodeModel = new NodeModel();
					subNodeModel.setId(roleId);
					SysRole sysRole = sysRoleAPImpl.getSysRoleById(roleId);
					subNodeModel.setText(sysRole.getRoleName());
					subNodeModel.setIconCls("icon-role");
					subNodeModel.setState(false);
					Map<String, String> subAttr = new HashMap<String, String>();
					subAttr.put("nodeType", "role");
					subAttr.put("subNodeType", "user");
					subAttr.put("isAddToContacts", "1");
					subAttr.put("deptId", nodeModel.getId());
					subAttr.put("roleId", roleId);
					subNodeModel.setAttributes(subAttr);
					chilerenList.add(subNodeModel);
				}
				nodeModel.setChildren(chilerenList);
				dataJson.add(nodeModel);
			}
		}
		//添加常用联系人节点
		NodeModel commonContacts = new NodeModel();
		// Appended in both branches. Its attributes hold the user, roles, process key, target
		// activity and department ids that getCommonContacts takes as parameters.
		commonContacts.setId("commonContacts");
		commonContacts.setText("常用联系人");
		commonContacts.setIconCls("icon-dept");
		commonContacts.setState(false);
		Map<String, String> commonContactsAttr = new HashMap<String, String>();
		commonContactsAttr.put("nodeType", "commonContacts");
		commonContactsAttr.put("subNodeType", "commonContacts");
		commonContactsAttr.put("userId", userId);
		commonContactsAttr.put("roleIds",roleIds);
		commonContactsAttr.put("processKey",processKey);
		commonContactsAttr.put("toActivityName",toActivityName);
		commonContactsAttr.put("deptIds",depts);

		commonContacts.setAttributes(commonContactsAttr);
		dataJson.add(commonContacts);
		return dataJson;
	}

	/**
	 * @Description 保存常用联系人
	 * @param userId
	 * @param pdKey
	 * @param activityName
	 * @param contactId
	 * @param contactDeptId
	 * @param orgIdentity
	 * @return 保存后返回的id
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String addCommonContact(String userId,String pdKey,String activityName,String contactId,String contactDeptId, String orgIdentity){
		// Saves one common contact for the user, process key and activity, and returns the id the
		// engine assigns.
		String id = "";
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BPM_EXT_CONTACT_URL + "/save/v1";
		BpmExtContactsDTO args = new BpmExtContactsDTO();
		args.setUserid(userId);
		args.setPdkey(pdKey);
		args.setActivityname(activityName);
		args.setContactid(contactId);
		args.setContactdeptid(contactDeptId);
		args.setOrgIdentity(orgIdentity);
		ResponseMsg<String> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<String>>(){});
		if(responseMsg.getRetCode().equals("200")){
			id = responseMsg.getResponseBody();
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return id;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void delCommonContact(String userId, String pdKey, String activityName,String contactId){
		// The delete endpoint takes a list, so the single contact is wrapped in one.
		// getCommonContacts posts its batch of removals to the same endpoint.
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BPM_EXT_CONTACT_URL + "/deleteBpmExtContacts/v1";
		BpmExtContactsDTO dto = new BpmExtContactsDTO();
		dto.setUserid(userId);
		dto.setPdkey(pdKey);
		dto.setActivityname(activityName);
		dto.setContactid(contactId);
		List<BpmExtContactsDTO> args = new ArrayList<BpmExtContactsDTO>();
		args.add(dto);
		ResponseMsg<Void> responseMsg =
				RestClient.doPost(url, args,
						new GenericType<ResponseMsg<Void>>(){});
		if(responseMsg.getRetCode().equals("200")){
		}else{
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}

	/**
	 * Intersects the department's users, taken from the cache, with the role's users from
	 * sysUserRoleAPI. The result keeps the cache order, and every node is marked for adding to
	 * contacts along with the process key and target activity.
	 */
	@Override
	public String getCustomUsersByDeptAndRole(String roleId,
			                                  String deptId,
											  String para,
											  String secretLevel,
											  String filterUser,
											  String formId, String processKey, String toActivityName){
		List<NodeModel> dataJson = new ArrayList<NodeModel>();
		// 查询某个部门角色拥有的用户
		List<UserImpl> deptUsers = cacheService.getUserListByDeptId(deptId,
				secretLevel, filterUser, formId, true);
		List<SysUser> roleUsers = sysUserRoleAPI.getSysUserListBySysRoleId(roleId);
		// 用户取交集
		Map<String, String> roleUserMap = new HashMap<>();
		for(SysUser sysUser : roleUsers){
			roleUserMap.put(sysUser.getId(), "");
		}
		if(deptUsers != null){
			for(UserImpl user : deptUsers){
				if(user == null){
					continue;
				}
				// 是否拥有该角色
				if (!roleUserMap.containsKey(user.getId())) {
					continue;
				}
				NodeModel nodeModel = new NodeModel();
				nodeModel.setId(user.getId());
				nodeModel.setText(user.getName());
				nodeModel.setIconCls("icon-user");
				nodeModel.setState(true);
				Map<String,String> attr = new HashMap<String,String>();
				attr.put("nodeType", "user");
				attr.put("para", para);
				attr.put("deptName",user.getDeptName());
				attr.put("deptId",user.getDeptId());
				attr.put("isAddToContacts", "1");
				attr.put("processKey", processKey);
				attr.put("toActivityName", toActivityName);
				nodeModel.setAttributes(attr);
				dataJson.add(nodeModel);
			}
		}
		return this.jsonObjectToString(dataJson);
	}


	/**
	 * @Description 获取常用联系人
	 * @param userId
	 * @param pdKey
	 * @param activityName
	 * @param deptIds   部门ids
	 * @param roleIds 角色ids
	 * @return java.util.List<ixrano.platform6.bpmclient.user.domain.NodeModel>
	 */
	@Override
	public List<NodeModel> getCommonContacts(String userId, String pdKey, String activityName,String deptIds,String roleIds){
		// Loads the stored contacts for the user, process key and activity. A contact stays only
		// if its department lies within deptIds or their subtrees (checked only when deptIds is
		// given) and it holds at least one role in roleIds. An empty roleIds therefore removes
		// every contact. The rest are deleted in one batch.
		List<NodeModel> treeData = new ArrayList<NodeModel>();
		String url = RestClientConfig.getRestHost("bpmengine")
				+ BPM_EXT_CONTACT_URL + "/search/v1";
		BpmExtContactsDTO args = new BpmExtContactsDTO();
		args.setUserid(userId);
		args.setPdkey(pdKey);
		args.setActivityname(activityName);
		ResponseMsg<List<BpmExtContactsDTO>> responseMsg =
				RestClient.doPost(url,args,
						new GenericType<ResponseMsg<List<BpmExtContactsDTO>>>(){});
		if(responseMsg.getRetCode().equals("200")){
			List<BpmExtContactsDTO> removeContacts = new ArrayList<BpmExtContactsDTO>();
			List<BpmExtContactsDTO> contacts = responseMsg.getResponseBody();
			if(contacts != null && contacts.size() > 0){
				// 格式化角色、部门配置
				Map<String, String> roleMap = new HashMap<String, String>();
				Map<String, String> deptMap = new HashMap<String, String>();
				if(!StringUtils.isEmpty(roleIds)){
					String[] roleArr = roleIds.split(",");
					for(String roleId : roleArr){
						roleMap.put(roleId, roleId);
					}
				}
				if(!StringUtils.isEmpty(deptIds)){
					String[] deptArr = deptIds.split(",");
					for(String deptId : deptArr){
						deptMap.put(deptId, deptId);
						// Each configured department is widened to its whole subtree, so a contact
						// in any descendant department passes the check.
						List<String> deptList = sysDeptAPI.getAllSubSysDeptIdListBySysDeptId(deptId);
						for(String subDeptId : deptList){
							deptMap.put(subDeptId, subDeptId);
						}
					}
				}
				for(BpmExtContactsDTO bpmExtContactsDTO : contacts){
					// Roles are fetched for every contact, one call each, before the department
					// check.
					List<SysRole> roleList = sysUserRoleAPI.getSysRoleListBySysUserId(bpmExtContactsDTO.getContactid()
							,SessionHelper.getApplicationId());
					// An empty deptMap means no department restriction applies.
					if(deptMap.size() > 0){
						if(!deptMap.containsKey(bpmExtContactsDTO.getContactdeptid())){
							// 部门不符合配置，直接删除
							removeContacts.add(bpmExtContactsDTO);
							continue;
						}
					}
					// 查询用户角色
					boolean hasRole = false;
					for(SysRole role : roleList){
						if(roleMap.containsKey(role.getId())){
							hasRole = true;
							break;
						}
					}
					if(!hasRole){
						// 没有相符的角色，直接删除
						removeContacts.add(bpmExtContactsDTO);
					}else{
						NodeModel userModel = new NodeModel();
						userModel.setId(bpmExtContactsDTO.getContactid());
						// The stored record gives only ids, so the display name and department
						// name are looked up per kept contact.
						SysUser sysUser = sysUserAPI.getSysUserById(bpmExtContactsDTO.getContactid());
						userModel.setText(sysUser.getName());
						userModel.setIconCls("icon-user");
						userModel.setState(true);
						Map<String,String> userAttr = new HashMap<String,String>();
						userAttr.put("nodeType", "user");
						userAttr.put("isRemoveContacts", "1");
						userAttr.put("processKey", pdKey);
						userAttr.put("toActivityName", activityName);
						userAttr.put("deptId", bpmExtContactsDTO.getContactdeptid());
						SysDept sysDept = sysDeptAPI.getSysDeptBySysDeptId(bpmExtContactsDTO.getContactdeptid());
						userAttr.put("deptName", sysDept.getDeptName());
						userModel.setAttributes(userAttr);
						treeData.add(userModel);
					}
				}
				// 有不符配置的常用联系人，直接删除
				if(removeContacts.size() > 0){
					// The delete endpoint takes the contacts themselves (user, process key, step, contact).
					String delUrl = RestClientConfig.getRestHost("bpmengine")
							+ BPM_EXT_CONTACT_URL + "/deleteBpmExtContacts/v1";
					// The delete response is not checked, so a failed cleanup does not change the
					// returned tree.
					RestClient.doPost(delUrl, removeContacts,
							new GenericType<ResponseMsg<Void>>(){});
				}
			}
		}else{
			// A failed search is logged and rethrown, and no contacts are returned.
			log.error("url:" + url + ",List<BpmExtContactsDTO> contacts = error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
		return treeData;
	}
}
