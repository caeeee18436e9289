/*
 * Collects the users a workflow task can be assigned to automatically, starting from the candidate
 * lists in a TaskVoForUserSelect. The constructor does all the work: each non-empty list (explicit
 * users, roles, groups, positions, organisations with departments) is expanded into users through
 * the BPM and system-user services. The results are merged into one map keyed by user id, which is
 * then read as plain rows by getAutoSelectorList or as HTML fragments by toString.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysOrgAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysOrg;
import ixrano.platform6.bpmclient.dto.org.impl.DeptImpl;
import ixrano.platform6.bpmclient.dto.org.impl.GroupImpl;
import ixrano.platform6.bpmclient.dto.org.impl.OrgImpl;
import ixrano.platform6.bpmclient.dto.org.impl.PositionImpl;
import ixrano.platform6.bpmclient.dto.org.impl.RoleImpl;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.user.service.BpmUserCacheService;
import ixrano.platform6.bpmreform.actor.BpmActorSelectorService;
import ixrano.platform6.core.spring.SpringFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.web.util.HtmlUtils;

public class BpmActorComponentUserAutoSelector {
	 private TaskVoForUserSelect _taskUserSelect;
	 private BpmUserCacheService bpmUserCacheService;
	 private BpmActorSelectorService bpmActorSelectorService;
	
	 private SysOrgAPI sysOrgAPI;
	 private SysDeptAPI sysDeptAPI;
	 
	 /**
	  * Merged result keyed by user id, so a user reached through several sources appears once; the
	  * last list containing that user supplies the stored UserImpl. As a HashMap it gives the
	  * output no particular order.
	  */
	 private Map<String, UserImpl> map = new HashMap<String, UserImpl>();
	 
	 /**
	  * Selectors run in this fixed order, each only for a non-empty list; since later puts replace
	  * earlier ones, a user found both explicitly and through a department keeps the department's
	  * UserImpl. Every candidate list must be non-null because size() is called on each.
	  */
	 public BpmActorComponentUserAutoSelector(TaskVoForUserSelect taskUserSelect){
		 _taskUserSelect = taskUserSelect;
		 
		 //用户选择
		 if(_taskUserSelect.getUserList().size() > 0){
			 userListSelector();
		 }
		 
		 //角色选择
		 if(_taskUserSelect.getRoleList().size() > 0){
			 roleSelector();
		 }

		 //通用群组选择
		 if(_taskUserSelect.getGroupList().size() > 0){
			 groupSelector();
		 }
		 
		//工作岗位选择
		 if(_taskUserSelect.getPositionList().size() > 0){
			 positionSelector();
		 }
		
		 //部门和单位选择
		 if(_taskUserSelect.getDeptList().size() > 0 || _taskUserSelect.getOrgList().size() > 0){
			 orgDeptSelector();
		 }
	 }
	 
	 /**
	  * Builds one row per merged user with the keys userId, userName, deptId and deptName; the
	  * loop's local map shadows the field, so each row is a fresh HashMap. No users gives an empty
	  * list.
	  */
	 public List<Map<String, String>> getAutoSelectorList(){
		 List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		 for(UserImpl user: map.values()){
			 Map<String, String> map = new HashMap<String, String>();
			 map.put("userId", user.getId());
			 map.put("userName", user.getName());
			 map.put("deptId", user.getDeptId());
			 map.put("deptName", user.getDeptName());
			 list.add(map);
		 }
		 
		 return list;
	 }
	
	 /**
	  * One HTML block per merged user, each followed by a newline; an empty map gives an empty
	  * string.
	  */
	 public String toString(){
		 StringBuffer buffer = new StringBuffer();
		 for(UserImpl user: map.values()){
			 buffer.append(selectorContent(user)).append("\n");
		 }
		 
		 return buffer.toString();
	 }
	 
	 private void userListSelector(){
		 setMap(_taskUserSelect.getUserList());
	 }

	 /**
	  * Expands each chosen organisation to itself plus all sub-organisations, gathers their
	  * departments, adds directly chosen departments, then loads users per department at the
	  * task's secret level. The sets keep each id once, so each department is queried once: org A
	  * with sub-org B, D1 returned for A, D2 for B and a chosen D3 gives lookups for D1, D2 and
	  * D3.
	  */
	 private void orgDeptSelector(){
		 getBpmActorSelectorServiceInstance();
		 
		 Set<String> orgIdSet = new HashSet<String>();
		 Set<String> deptIdSet = new HashSet<String>();
		 
		 for(OrgImpl org: _taskUserSelect.getOrgList()){
			 orgIdSet.add(org.getId());
			 List<SysOrg> orgs = sysOrgAPI.getAllSubSysOrgListBySysOrgId(org.getId());
			 for(SysOrg sysOrg: orgs){
				 orgIdSet.add(sysOrg.getId());
			 }
		 }
		 
		 for(String orgId: orgIdSet){
			 List<SysDept> depts = sysDeptAPI.getSubSysDeptsByOrgId(orgId);
			 for(SysDept sysDept: depts){
				 deptIdSet.add(sysDept.getId());
			 }
		 }
		 
		 for(DeptImpl dept: _taskUserSelect.getDeptList()){
			 deptIdSet.add(dept.getId());
		 }
		 
		 for(String deptId: deptIdSet){
			 List<UserImpl> users = bpmUserCacheService.getUserListByDeptId(deptId, _taskUserSelect.getSecretLevel(), "", null, true);
			 setMap(users);
		 }
	 }
	 
	 /**
	  * Merges the users of each chosen role, filtered by the task's secret level; groups and
	  * positions below follow the same pattern.
	  */
	 private void roleSelector(){
		 getBpmActorSelectorServiceInstance();

		 for(int i = 0; i < _taskUserSelect.getRoleList().size(); i++){
			 RoleImpl role = _taskUserSelect.getRoleList().get(i);
			 List<UserImpl> users = bpmActorSelectorService.getUserListByRoleId(role.getId(), _taskUserSelect.getSecretLevel(), "", null);
			 setMap(users);
		 }
	 }

	 private void groupSelector(){
		 getBpmActorSelectorServiceInstance();

		 for(int i = 0; i < _taskUserSelect.getGroupList().size(); i++){
			 GroupImpl group = _taskUserSelect.getGroupList().get(i);
			 List<UserImpl> users = bpmActorSelectorService.getUserListByGroupId(group.getId(), _taskUserSelect.getSecretLevel(), "", null);
			 setMap(users);
		 }
	 }
	 
	 private void positionSelector(){
		 getBpmActorSelectorServiceInstance();
		 for(int i = 0; i < _taskUserSelect.getPositionList().size(); i++){
			 PositionImpl position = _taskUserSelect.getPositionList().get(i);
			 List<UserImpl> users = bpmActorSelectorService.getUserListByPositionId(position.getId(), _taskUserSelect.getSecretLevel(), "", null);
			 setMap(users);
		 }
	 }
	 
	 /**
	  * Puts each user under its id, replacing any earlier entry with that id; an empty list
	  * changes nothing.
	  */
	 private void setMap(List<UserImpl> users){
		 for(int i = 0; i < users.size(); i++){
			 UserImpl user = users.get(i);
			 map.put(user.getId(), user);
		 }
	 }
	 
	 /**
	  * The block id and the removeEvent argument carry the user id, while name and department name
	  * are HTML-escaped; String.valueOf turns a missing value into the text null.
	  */
	 private String selectorContent(UserImpl user){
		 StringBuffer buffer = new StringBuffer();
			 
		 buffer.append("<div class=\"target-selector-form\" id=\"").append(user.getId()).append("\">")
		 .append("<div class=\"userName\"><label>").append(HtmlUtils.htmlEscape(String.valueOf(user.getName()))).append("</label></div>")
		 .append("<div class=\"deptName\"><label>").append(HtmlUtils.htmlEscape(String.valueOf(user.getDeptName()))).append("</label></div>")
		 .append("<div class=\"remove\"><span onclick=\"removeEvent('").append(user.getId()).append("');return false;\">X</span></div>")
		 .append("</div>");
			 
		 return buffer.toString();
	 }
	 
	 /**
	  * Fetches each of the four services from the Spring context only while still unset, so later
	  * selectors reuse the same instances.
	  */
	 private void getBpmActorSelectorServiceInstance(){
		 if(bpmActorSelectorService == null){
			 bpmActorSelectorService = SpringFactory.getBean(BpmActorSelectorService.class);
		 }
		 
		 if(sysOrgAPI == null){
			 sysOrgAPI = SpringFactory.getBean(SysOrgAPI.class);
		 }
		 
		 if(sysDeptAPI == null){
			 sysDeptAPI = SpringFactory.getBean(SysDeptAPI.class);
		 }
		 
		 if(bpmUserCacheService == null){
			 bpmUserCacheService = SpringFactory.getBean(BpmUserCacheService.class);
		 }
	 }
	 
	 /**
	  * True only when the current activity's userSelectType attribute equals auto; comparing from
	  * the literal side gives false when the attribute is absent.
	  */
	 public boolean isAutoUserSelect(){
		 if(_taskUserSelect != null && "auto".equals(_taskUserSelect.getCurrentActivityAttr().get("userSelectType"))){
			 return true;
		 }else{
			 return false;
		 }
	 }
}
