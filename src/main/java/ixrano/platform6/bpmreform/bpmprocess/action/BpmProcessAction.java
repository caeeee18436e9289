/*
 * Spring MVC controller for listing workflow process instances. Two GET methods return a JSP view
 * name, chosen by a browser check and by whether the current application is a portal. The two
 * paged search methods share one path: read filter, sort and paging parameters from the request,
 * fill a ProcessInstanceInfo as criteria, wrap it with the PageParameter in a QueryReqBean, call
 * BpmProcessService.searchHistProcessByPage, then turn the QueryRespBean into a grid map.
 * searchHistProcessByPage limits rows to the login user. searchManageHistProcessByPage limits them
 * to process definitions reached through the login user's roles, and fills in user and department
 * names. initHistProcessByPage returns two counts built with the same criteria the personal search
 * uses for types 1 and 2.
 */
package ixrano.platform6.bpmreform.bpmprocess.action;

import ixrano.platform6.api.application.SysApplicationAPI;
import ixrano.platform6.api.application.dto.SysApplication;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysRole;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmreform.bpmprocess.dto.ProcessInstanceInfo;
import ixrano.platform6.bpmreform.bpmprocess.service.BpmProcessService;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonHelper;
import ixrano.platform6.core.rest.msg.PageParameter;
import ixrano.platform6.core.rest.msg.QueryReqBean;
import ixrano.platform6.core.rest.msg.QueryRespBean;

import com.fasterxml.jackson.core.type.TypeReference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Comments: 流程运转管理
 */
@Controller
@RequestMapping("/bpm/process")
public class BpmProcessAction {
    /**
     * Runs the paged history query, the counts and the role-to-definition lookup for every JSON
     * handler here.
     */
    @Autowired
    private BpmProcessService bpmProcessService;

    /**
     * Used only to turn a row's userId into a display name in the management search.
     */
    @Autowired
    private SysUserAPI sysUserAPI;
    /**
     * Supplies the login user's roles in the current application, which gate the management
     * search.
     */
    @Autowired
    private SysRoleAPI sysRoleAPI;

    /**
     * Used only to turn a row's deptId into a department name in the management search.
     */
    @Autowired
    private SysDeptAPI sysDeptAPI;
    
    /**
     * Tells both view methods whether the current application is a portal.
     */
    @Autowired
    private SysApplicationAPI sysApplicationAPI;
    /**
     * @Description: 流程运转管理
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/bpmProcessManage", method = RequestMethod.GET)
    public String bpmProcessManage(HttpServletRequest request) throws Exception {
    	//判断是否为门户应用
        SysApplication sysApplication = sysApplicationAPI.getCurrentApplication();
		// Only "1" marks a portal; any other value, null included, leads to the regular view.
		String isPortal = sysApplication.getIsPortal();
		String isSubApp = request.getParameter("isSubApp");
		// The browser check comes first, so when it returns true neither isPortal nor isSubApp is
		// consulted.
		if (SecurityUtil.fixieBrowser$IE_67()) {
			return "ixrano/platform6/bpmfixie/bpmprocess/bpmProcessPage";
		}
        // The portal view is used only for a portal application whose request does not send
        // isSubApp=1; a portal opened as a sub app gets the regular view.
        if("1".equals(isPortal) && !"1".equals(isSubApp)){
        	return "ixrano/platform6/bpmreform/bpmprocess/bpmProcessManagePortal";
        

        }else{
        	return "ixrano/platform6/bpmreform/bpmprocess/bpmProcessManage";
        }
    }
    
    /**
     * @Description: 我的流程管理
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/myProcessManage", method = RequestMethod.GET)
    public String myProcessManage(HttpServletRequest request) throws Exception {
    	//判断是否为门户应用
        SysApplication sysApplication = sysApplicationAPI.getCurrentApplication();
		String isPortal = sysApplication.getIsPortal();
		String isSubApp= request.getParameter("isSubApp");
		// Same order as bpmProcessManage: the browser check wins over the portal setting, but
		// leads to a different page.
		if (SecurityUtil.fixieBrowser$IE_67()) {
			return "ixrano/platform6/bpmfixie/bpmmanager/bpmManage";
		}
        // Same rule as the process page: portal view only when the application is a portal and
        // isSubApp is not "1".
        if("1".equals(isPortal)&& !"1".equals(isSubApp)){
        	return "ixrano/platform6/bpmreform/bpmprocess/myProcessManagePortal";
        	
        }else{
        	return "ixrano/platform6/bpmreform/bpmprocess/myProcessManage";
        } 
    }
    
    /**
     * @Description: 查询流程运转信息
     * @param pageParameter
     * @param request 
     * @return
     * @throws Exception
     */
    @RequestMapping("/searchHistProcessByPage")
    @ResponseBody
    public Map<String, Object> searchHistProcessByPage(PageParameter pageParameter,HttpServletRequest request) throws Exception {
    	// The bound PageParameter is reused at the end for the page number and page size of the
    	// response.
    	QueryReqBean<ProcessInstanceInfo> queryReqBean = new QueryReqBean<ProcessInstanceInfo>();
		queryReqBean.setPageParameter(pageParameter);
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Missing parameters default to "", so none of these strings is null.
		String type = ServletRequestUtils.getStringParameter(request, "type", "");
		String nodeId = ServletRequestUtils.getStringParameter(request, "nodeId","");
		String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType","");
		
		String pdId = ServletRequestUtils.getStringParameter(request, "pdId","");
		String pdKey = "";
		// For a "uFlow" node the pdId parameter is treated as a definition key: it moves to pdKey
		// and pdId is cleared, so the service gets either an id or a key from it, never both.
		if("uFlow".equals(nodeType)){
			pdKey = pdId;
			pdId = "";
		}
		String startDateBegin = ServletRequestUtils.getStringParameter(request, "startDateBegin", "");
		String startDateEnd = ServletRequestUtils.getStringParameter(request, "startDateEnd", "");
		
		//模糊查询和高级查询
		//searchParam为高级查询,keyWord为模糊查询
		String json =  ServletRequestUtils.getStringParameter(request, "searchParam", "");
		// A non-empty keyWord replaces searchParam entirely, so both must be JSON that a
		// ProcessInstanceInfo can be read from.
		String keyWord =ServletRequestUtils.getStringParameter(request, "keyWord", "");
		// 获取排序信息
		String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
		String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
		if(!"".equals(keyWord)){
			json = keyWord;
		}
		
		// 排序参数为空时进行处理，排序方向只接受asc或desc
		String oderby = "";
		// sidx is mapped to a column through ComUtil.getColumn instead of being used as sent; if
		// the lookup returns null or sord is not asc or desc in any case, oderby stays "" and no
		// sort is passed. A mapped column with sord "desc" gives " <column> desc", leading space
		// included.
		if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")
				&& ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
			String cloumnName = ComUtil.getColumn(ProcessInstanceInfo.class, sidx);
			if (cloumnName != null) {
				oderby = " " + cloumnName + " " + sord;
			}
		}
		
		ProcessInstanceInfo searchProcessInfo =  new ProcessInstanceInfo();
		// If either date parameter is non-empty, the JSON filter is ignored and only the two dates
		// are set. With both empty, the parsed JSON becomes the whole criteria object, its date
		// fields read as yyyy-MM-dd.
		if("".equals(startDateBegin)&&"".equals(startDateEnd)){
			if(null != json && !"".equals(json)){
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				searchProcessInfo = JsonHelper.getInstance().readValue(json,df, new TypeReference<ProcessInstanceInfo>(){});
			}
		}else{
			searchProcessInfo.setStartDateBegin(startDateBegin);
			searchProcessInfo.setStartDateEnd(startDateEnd);
		}
		
		// These setters run after the JSON is read, so the request's node, definition and type
		// values replace any the JSON held.
		searchProcessInfo.setNodeId(nodeId);
		searchProcessInfo.setNodeType(nodeType);
		
		searchProcessInfo.setProcDefId(pdId);
		searchProcessInfo.setPdKey(pdKey);
		searchProcessInfo.setType(type);
		
		// The login-user restriction is also set after parsing, so it replaces a JSON value for
		// that same field.
		String loginUserId = SessionHelper.getLoginSysUserId(request);

		// Type 2 restricts results by assignee to the login user. Every other type (0, 1, none or
		// any other value) restricts them to rows whose userId is the login user.
		if(!"2".equals(type)){
			searchProcessInfo.setUserId(loginUserId);
			
		}else{
			searchProcessInfo.setAssignee(loginUserId);
		}
		//开始日期追加为一天的开始，结束日期追加为一天的最后一刻
		if(searchProcessInfo.getStartDateBegin()!= null && !"".equals(searchProcessInfo.getStartDateBegin())){
			// Appending times turns date-only bounds into an inclusive whole-day range: the begin
			// day starts at 00:00:00 and the end day runs through 23:59:59. Dates from JSON and
			// from the request parameters get the same treatment.
			searchProcessInfo.setStartDateBegin(searchProcessInfo.getStartDateBegin()+" 00:00:00");
		}
		if(searchProcessInfo.getStartDateEnd()!= null && !"".equals(searchProcessInfo.getStartDateEnd())){
			searchProcessInfo.setStartDateEnd(searchProcessInfo.getStartDateEnd()+" 23:59:59");
		}
		queryReqBean.setSearchParams(searchProcessInfo);
		
		QueryRespBean<ProcessInstanceInfo> result = null;
		try{
			// The sort goes as a separate string next to the criteria; "" means this request adds
			// no ordering.
			result = bpmProcessService.searchHistProcessByPage(queryReqBean, oderby);
		}catch (Exception e) {
			e.printStackTrace();
			// If the service throws, the error goes on to the caller.
			throw e;
		} 
		
		// IE6.0和IE7.0浏览器特殊处理
		if (SecurityUtil.fixieBrowser$IE_67()) {
			// In this branch "total" holds the raw row count, not a page count, and "records" and
			// "page" are left out.
			map.put("total", result.getPageParameter().getTotalCount());
			map.put("rows", result.getResult());
			return map;
		}
		
		// Otherwise "records" is the row count, "page" echoes the requested page and "total" is
		// the number of pages.
		map.put("records",result.getPageParameter().getTotalCount());
		map.put("page",pageParameter.getPage());

		long totalCount = result.getPageParameter().getTotalCount();
		// The page size is read through its string form and parsed back into a number.
		long pageSize = Integer.parseInt((pageParameter.getRows() + ""));
		// Ceiling division: 45 rows at 10 per page gives (45+9)/10 = 5 pages, 40 rows gives 49/10
		// = 4, and 0 rows gives 0.
		long totalPage = (totalCount + pageSize - 1) / pageSize;
		map.put("total", totalPage);
		map.put("rows", result.getResult());
		
		return map;
    }
    
    /**
     * 初始化流程运转信息
     */
    @RequestMapping("/initHistProcessByPage")
    @ResponseBody
    public Map<String, Object> initHistProcessByPage(HttpServletRequest request) throws Exception {
    	
		// Returns only the two counts; no dates, keyword, sort or paging are applied.
		Map<String, Object> map = new HashMap<String, Object>();
		
		String nodeId = ServletRequestUtils.getStringParameter(request, "nodeId","");
		String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType","");
		String pdId = ServletRequestUtils.getStringParameter(request, "pdId","");
		String pdKey = "";
		// Same "uFlow" swap as the searches, so counts and lists use the same definition filter.
		if("uFlow".equals(nodeType)){
			pdKey = pdId;
			pdId = "";
		}
		ProcessInstanceInfo searchProcessInfoStart = new ProcessInstanceInfo();
		searchProcessInfoStart.setNodeId(nodeId);
		searchProcessInfoStart.setNodeType(nodeType);
		searchProcessInfoStart.setProcDefId(pdId);
		searchProcessInfoStart.setPdKey(pdKey);
		// Start count matches the personal search with type 1: rows whose userId is the login
		// user.
		searchProcessInfoStart.setUserId(SessionHelper.getLoginSysUserId(request));
		searchProcessInfoStart.setType("1");
		
		//初始化发起流程数量
		int startCount = bpmProcessService.getHistProcessCount(searchProcessInfoStart);
		map.put("startCount", startCount);
		
		ProcessInstanceInfo searchProcessInfoDone = new ProcessInstanceInfo();
		searchProcessInfoDone.setNodeId(nodeId);
		searchProcessInfoDone.setNodeType(nodeType);
		searchProcessInfoDone.setProcDefId(pdId);
		searchProcessInfoDone.setPdKey(pdKey);
		// Done count matches the personal search with type 2: rows whose assignee is the login
		// user.
		searchProcessInfoDone.setAssignee(SessionHelper.getLoginSysUserId(request));
		searchProcessInfoDone.setType("2");
		
		//初始化已完成流程数量
		int doneCount = bpmProcessService.getHistProcessCount(searchProcessInfoDone);
		map.put("doneCount", doneCount);
		
		return map;
    }
    
    /**
     * @Description: 流程运转管理中查询流程运转信息
     * @param pageParameter
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/searchManageHistProcessByPage")
    @ResponseBody
    public Map<String, Object> searchManageHistProcessByPage(PageParameter pageParameter,HttpServletRequest request) throws Exception {
    	// Created up front so businessState or the dates can be set on it; a parsed JSON filter
    	// replaces the whole object.
    	ProcessInstanceInfo searchProcessInfo =  new ProcessInstanceInfo();
    	QueryReqBean<ProcessInstanceInfo> queryReqBean = new QueryReqBean<ProcessInstanceInfo>();
		queryReqBean.setPageParameter(pageParameter);
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		String type = ServletRequestUtils.getStringParameter(request,"type", "");
		String nodeId = ServletRequestUtils.getStringParameter(request, "nodeId","");
		String nodeType = ServletRequestUtils.getStringParameter(request, "nodeType","");
		
		String pdId = ServletRequestUtils.getStringParameter(request, "pdId","");
		String pdKey = "";
		if("uFlow".equals(nodeType)){
			pdKey = pdId;
			pdId = "";
		}
		String startDateBegin = ServletRequestUtils.getStringParameter(request, "startDateBegin", "");
		String startDateEnd = ServletRequestUtils.getStringParameter(request, "startDateEnd", "");
		// Used only when both date parameters are empty.
		String businessState = ServletRequestUtils.getStringParameter(request, "businessState", "");
		
		//模糊查询和高级查询
		//searchParam为高级查询,keyWord为模糊查询
		String json = ServletRequestUtils.getStringParameter(request, "searchParam", "");
		String keyWord =ServletRequestUtils.getStringParameter(request, "keyWord", "");
		// 获取排序信息
		String sord = ServletRequestUtils.getStringParameter(request, "sord", "");
		String sidx = ServletRequestUtils.getStringParameter(request, "sidx", "");
		if(!"".equals(keyWord)){
			json = keyWord;
		}
		
		// 排序参数为空时进行处理，排序方向只接受asc或desc
		String oderby = "";
		if (sidx != null && sord != null && !sord.equals("") && !sidx.equals("")
				&& ("asc".equalsIgnoreCase(sord) || "desc".equalsIgnoreCase(sord))) {
			String cloumnName = ComUtil.getColumn(ProcessInstanceInfo.class, sidx);
			if (cloumnName != null) {
				oderby = " " + cloumnName + " " + sord;
			}
		}
		
		if("".equals(startDateBegin)&&"".equals(startDateEnd)){
			// Without dates, a non-empty businessState wins and the JSON filter is ignored; when
			// either date is sent, businessState and JSON are both ignored.
			if(!"".equals(businessState)){
				searchProcessInfo.setBusinessState(businessState);
			}else if(null != json && !"".equals(json)){
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				searchProcessInfo = JsonHelper.getInstance().readValue(json,df, new TypeReference<ProcessInstanceInfo>(){});
			}
			
		}else{
			searchProcessInfo.setStartDateBegin(startDateBegin);
			searchProcessInfo.setStartDateEnd(startDateEnd);
		}
		
		String loginUserId = SessionHelper.getLoginSysUserId(request);
        List<String> roles = new ArrayList<String>();
        String appId = SessionHelper.getApplicationId();
        // Roles are read for the current application id only.
        List<SysRole> roleList = sysRoleAPI.getRolesByUserId(loginUserId, appId);
        for (SysRole sysRole : roleList) {
            roles.add(sysRole.getId());
        }
        // With no roles, or no definitions for them, the empty map is returned: no rows, records
        // or total keys, and the paged query never runs.
        if(roleList.size() < 1){
        	return map ;
        }
        List<String> proDefIdList = bpmProcessService.getProDefIdByRoles(roles);
        if(proDefIdList.size() < 1){
        	return map ;
        }
        // Builds a quoted, comma-separated list for the criteria: ids a and b become 'a','b'.
        StringBuffer procDefIds = new StringBuffer();
        for (String proDefId : proDefIdList) {
        	if(procDefIds.length()<1){
        		procDefIds.append("'").append(proDefId).append("'");
        	}else{
        		procDefIds.append(",").append("'").append(proDefId).append("'");
        	}
		}
        
        // No userId or assignee is set in this search; the role-derived definition list is its
        // only per-user restriction.
        searchProcessInfo.setProcDefIds(procDefIds.toString());
		searchProcessInfo.setNodeId(nodeId);
		searchProcessInfo.setNodeType(nodeType);
		
		searchProcessInfo.setProcDefId(pdId);
		searchProcessInfo.setPdKey(pdKey);
		searchProcessInfo.setType(type);
		if(searchProcessInfo.getStartDateBegin()!= null && !"".equals(searchProcessInfo.getStartDateBegin())){
			searchProcessInfo.setStartDateBegin(searchProcessInfo.getStartDateBegin()+" 00:00:00");
		}
		if(searchProcessInfo.getStartDateEnd()!= null && !"".equals(searchProcessInfo.getStartDateEnd())){
			searchProcessInfo.setStartDateEnd(searchProcessInfo.getStartDateEnd()+" 23:59:59");
		}
		queryReqBean.setSearchParams(searchProcessInfo);
		QueryRespBean<ProcessInstanceInfo> result = null;
		try{
			result = bpmProcessService.searchHistProcessByPage(queryReqBean, oderby);
			//给userName、deptName 数据赋值
			if(result.getResult()!= null){
				List<ProcessInstanceInfo> resultList =  result.getResult();
					for (ProcessInstanceInfo processInstanceInfo : resultList) {
						String userId = processInstanceInfo.getUserId();
						
						if(userId != null && !"".equals(userId)){
							SysUser sysUser =  sysUserAPI.getSysUserById(userId);
							if(sysUser !=null){
								processInstanceInfo.setUserName(sysUser.getName());
							}
						}
						
						String deptId = processInstanceInfo.getDeptId();
						
						if(deptId != null && !"".equals(deptId)){
							SysDept sysDept = sysDeptAPI.getSysDeptBySysDeptId(deptId);
							if(sysDept != null){
								processInstanceInfo.setDeptName(sysDept.getDeptName());
							}
						}
					}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// If the query or a name lookup throws, the error goes on to the caller.
			throw e;
		} 
		
		// IE6.0和IE7.0浏览器特殊处理
		if (SecurityUtil.fixieBrowser$IE_67()) {
			// As in the personal search, "total" here is the row count and no page count is
			// computed.
			map.put("total", result.getPageParameter().getTotalCount());
			map.put("rows", result.getResult());
			return map;
		}
		
		map.put("records",result.getPageParameter().getTotalCount());
		map.put("page",pageParameter.getPage());

		long totalCount = result.getPageParameter().getTotalCount();
		long pageSize = Integer.parseInt((pageParameter.getRows() + ""));
		// Same ceiling division as above: 21 rows at 10 per page gives 30/10 = 3 pages.
		long totalPage = (totalCount + pageSize - 1) / pageSize;
		map.put("total", totalPage);
		map.put("rows", result.getResult());
		
		return map;
}
}
