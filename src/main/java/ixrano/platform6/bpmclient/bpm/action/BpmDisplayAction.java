package ixrano.platform6.bpmclient.bpm.action;

import ixrano.platform6.api.bpmbusiness.vo.BpmContent;
import ixrano.platform6.api.bpmbusiness.vo.BpmFormImpl;
import ixrano.platform6.api.bpmbusiness.vo.ButtonVo;
import ixrano.platform6.api.bpmbusiness.vo.HistoryTaskVo;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysprofile.SysProfileAPI;
import ixrano.platform6.api.sysuser.SysRoleAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.TaskConstants;
import ixrano.platform6.bpmclient.bpm.domain.ProcessCatalogTreeModel;
import ixrano.platform6.bpmclient.bpm.service.BpmDisplayService;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;
import ixrano.platform6.bpmclient.dto.sys.BpmCatalogVo;
import ixrano.platform6.bpmclient.dto.sys.HistoryActivityVo;
import ixrano.platform6.bpmclient.dto.sys.ProcessDefInfoVo;
import ixrano.platform6.bpmclient.dto.sys.TaskVo;
import ixrano.platform6.bpmclient.dto.sys.TrackVo;
import ixrano.platform6.bpmreform.bpmbusiness.service.BusinessService;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.commons.utils.JsonUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Title: BpmDisplayAction.java
 * @Package ixrano.platform6.bpmclient.bpm.action
 * @Description: 流程相关跟踪显示操作的Action
 */
@Controller
@RequestMapping("/bpm/clientbpmdisplayaction")
public class BpmDisplayAction {
	@Autowired
	private SysUserAPI sysUserAPI;

	@Autowired
    private BpmDisplayService bpmDisplayService;
	@Autowired
	private BusinessService businessService;
	@Autowired
	private SysRoleAPI sysRoleAPI;
	@Autowired
	private SysProfileAPI sysProfileAPI;
	/**
	 * Element names whose "g" attribute parseXmlForTB rewrites. Elements with any other name are
	 * not changed, but the recursion still walks into their children.
	 */
	private static Set<String> tagNameSet = new HashSet<String>();
	static
	{
		tagNameSet.add("start");
		tagNameSet.add("end");
		tagNameSet.add("task");
		tagNameSet.add("java");
		tagNameSet.add("sql");
		tagNameSet.add("ws");
		tagNameSet.add("state");
		tagNameSet.add("fork");
		tagNameSet.add("join");
		tagNameSet.add("decision");
		tagNameSet.add("sub-process");
		tagNameSet.add("foreach");
		tagNameSet.add("jms");
		tagNameSet.add("custom");
		
	}

	/**
	 * 查询用户待办信息列表
	 * 
	 * @param request
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/gettodo")
	public ModelAndView getTodos(HttpServletRequest request) throws Exception {
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		// A null or "0" page falls back to 1, and rows falls back to 10. Any other non-numeric
		// text makes parseInt throw NumberFormatException, which leaves the method, because
		// nothing here catches it.
		int pageNo = Integer
				.parseInt(((page != null && !page.equals("0")) ? page : "1"));
		int pageSize = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "10"));
		Map<String, String> parameter = new HashMap<String, String>();
		// appId is put in as a real null. Every other filter goes through
		// ComUtil.replaceNull2Space before it reaches the service.
		parameter.put("appId", null);
		// The user filter comes from the login session, not from a request parameter, so the
		// caller cannot ask for another user's list through this handler.
		parameter.put("userId",
				ComUtil.replaceNull2Space(SessionHelper.getLoginSysUserId(request)));
		parameter.put("taskFinished", ComUtil.replaceNull2Space(request
				.getParameter("taskFinished")));
		parameter.put("processDefName", ComUtil.replaceNull2Space(request
				.getParameter("processDefName")));
		parameter.put("taskTitle",
				ComUtil.replaceNull2Space(request.getParameter("taskTitle")));
		parameter.put("endDateBegin",
				ComUtil.replaceNull2Space(request.getParameter("endDateBegin")));
		parameter.put("endDateEnd",
				ComUtil.replaceNull2Space(request.getParameter("endDateEnd")));
		Map<String, Object> rmap = bpmDisplayService.getTodos(pageNo, pageSize,
				parameter);
		ModelAndView mav = new ModelAndView();
		// When the service returns null, the view still gets total 0, and rows is set to the
		// number 0 rather than to an empty list.
		if(rmap!=null){
			mav.addObject("total", rmap.get("total"));
			mav.addObject("rows", rmap.get("rows"));
		}else{
			mav.addObject("total", 0);
			mav.addObject("rows", 0);
		}
		return mav;
	}


	/**
	 * 查询用户待办信息列表
	 * 
	 * @param request
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/gettodonew")
	public ModelAndView getTodoNew(HttpServletRequest request) throws Exception {
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		int pageNo = Integer
				.parseInt(((page != null && !page.equals("0")) ? page : "1"));
		int pageSize = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "10"));
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("appId", null);
		parameter.put("userId",
				ComUtil.replaceNull2Space(SessionHelper.getLoginSysUserId(request)));
		parameter.put("taskFinished", ComUtil.replaceNull2Space(request
				.getParameter("taskFinished")));
		parameter.put("processDefName", ComUtil.replaceNull2Space(request
				.getParameter("processDefName")));
		parameter.put("taskTitle",
				ComUtil.replaceNull2Space(request.getParameter("taskTitle")));
		parameter.put("endDateBegin",
				ComUtil.replaceNull2Space(request.getParameter("endDateBegin")));
		parameter.put("endDateEnd",
				ComUtil.replaceNull2Space(request.getParameter("endDateEnd")));
		Map<String, Object> rmap = bpmDisplayService.getTodos(pageNo, pageSize,
				parameter);
		ModelAndView mav = new ModelAndView();
		if(rmap!=null){
			Integer tempPage;
			// The cast assumes the service stores total as an Integer. Any other numeric type
			// would throw ClassCastException here.
			Integer total = (Integer)rmap.get("total");
			// The remainder decides whether the last page is partial. With total 25 and pageSize
			// 10, the remainder is 5 and maxPage is 3. With total 20, the remainder is 0 and
			// maxPage is 2. With total 0, maxPage is forced to 1.
			tempPage = total%pageSize;
			if(tempPage==0){
				mav.addObject("maxPage", (total/pageSize)==0?1:(total/pageSize));
				// A requested page past the last one is clamped. For example, pageNo 5 with total
				// 20 and pageSize 10 becomes 2, and the query runs again so the rows match the
				// page that is reported back.
				if(pageNo>(total/pageSize)){
					pageNo = (total/pageSize)==0?1:(total/pageSize);
					rmap = bpmDisplayService.getTodos(pageNo, pageSize,
							parameter);
				}
			}else{
				mav.addObject("maxPage", (total/pageSize)+1);
				// In the partial-last-page case the limit is total/pageSize+1. With total 25 and
				// pageSize 10, a request for page 7 is clamped to 3 and re-queried.
				if(pageNo>(total/pageSize+1)){
					pageNo = (total/pageSize+1);
					rmap = bpmDisplayService.getTodos(pageNo, pageSize,
							parameter);
				}
			}
			mav.addObject("total", total);
			mav.addObject("rows", rmap.get("rows"));
			mav.addObject("pageNo",pageNo);
		}else{
			mav.addObject("total", 0);
			mav.addObject("rows", 0);
			mav.addObject("pageNo", pageNo);
		}
		// Unlike getTodos, this handler names its view and also reports maxPage and the possibly
		// clamped pageNo, so the page can render its own pager.
		mav.setViewName("ixrano/platform6/bpmclient/bpm/TodoNew");
		return mav;
	}

	/**
	 * 查询用户待办信息列表
	 * 
	 * @param request
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/gettodonew3")
	public ModelAndView gettodonew3(HttpServletRequest request) throws Exception {
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		int pageNo = Integer
				.parseInt(((page != null && !page.equals("0")) ? page : "1"));
		int pageSize = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "10"));
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("appId", null);
		parameter.put("userId",
				ComUtil.replaceNull2Space(SessionHelper.getLoginSysUserId(request)));
		parameter.put("taskFinished", ComUtil.replaceNull2Space(request
				.getParameter("taskFinished")));
		parameter.put("processDefName", ComUtil.replaceNull2Space(request
				.getParameter("processDefName")));
		parameter.put("taskTitle",
				ComUtil.replaceNull2Space(request.getParameter("taskTitle")));
		parameter.put("endDateBegin",
				ComUtil.replaceNull2Space(request.getParameter("endDateBegin")));
		parameter.put("endDateEnd",
				ComUtil.replaceNull2Space(request.getParameter("endDateEnd")));
		Map<String, Object> rmap = bpmDisplayService.getTodos(pageNo, pageSize,
				parameter);
		ModelAndView mav = new ModelAndView();
		if(rmap!=null){
			Integer tempPage;
			Integer total = (Integer)rmap.get("total");
			tempPage = total%pageSize;
			if(tempPage==0){
				// The paging logic is the same as in getTodoNew, so a change to the clamping rule
				// has to be made in both handlers. This one differs only in the view name set at
				// the end.
				mav.addObject("maxPage", (total/pageSize)==0?1:(total/pageSize));
				if(pageNo>(total/pageSize)){
					pageNo = (total/pageSize)==0?1:(total/pageSize);
					rmap = bpmDisplayService.getTodos(pageNo, pageSize,
							parameter);
				}
			}else{
				mav.addObject("maxPage", (total/pageSize)+1);
				if(pageNo>(total/pageSize+1)){
					pageNo = (total/pageSize+1);
					rmap = bpmDisplayService.getTodos(pageNo, pageSize,
							parameter);
				}
			}
			mav.addObject("total", total);
			mav.addObject("rows", rmap.get("rows"));
			mav.addObject("pageNo",pageNo);
		}else{
			mav.addObject("total", 0);
			mav.addObject("rows", 0);
			mav.addObject("pageNo", pageNo);
		}
		mav.setViewName("ixrano/platform6/bpmclient/bpm/TodoNew3");
		return mav;
	}

	/**
	 * 查询用户已完成信息列表
	 * 
	 * @param request
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/getfinishtodo")
	public ModelAndView getFinishTodos(HttpServletRequest request)
			throws Exception {
		// The finished list uses the same query as getTodos. Whether finished or open tasks are
		// returned depends only on the taskFinished request parameter that getTodos reads.
		return getTodos(request);
	}

	/**
	 * 完成代办事宜
	 * 
	 * @param dbid
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/finishtodo")
	public ModelAndView finishTodo(String dbid,String entryId) throws Exception {
		ModelAndView mav = new ModelAndView();
		boolean bool = false;
		// An empty or missing dbid skips the service call and reports mes=false.
		if (dbid != null && !"".equals(dbid)) {
			// Ordinary completion calls finishTodoNew. The admin handler below calls finishTodo
			// instead. In both cases, success means the service returned a non-empty id.
			String id = bpmDisplayService.finishTodoNew(dbid,entryId);
			if (id != null && !"".equals(id)){
				bool = true;
			}
		}
		mav.addObject("mes", bool);
		return mav;
	}
	/**
	 * 管理员完成代办事宜
	 * 
	 * @param dbid
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/adminFinishtodo")
	public ModelAndView adminFinishTodo(String dbid,String entryId) throws Exception {
		ModelAndView mav = new ModelAndView();
		boolean bool = false;
		if (dbid != null && !"".equals(dbid)) {
			// This is the same flow as finishTodo, but it uses the service's finishTodo method for
			// administrator completion.
			String id = bpmDisplayService.finishTodo(dbid,entryId);
			if (id != null && !"".equals(id)){
				bool = true;
			}
		}
		mav.addObject("mes", bool);
		return mav;
	}
	/**
	 * 通过流程实例id查询本次任务待执行下的操作权限
	 * 
	 * @param processInstanceId
	 * @param executionId
	 * @param taskId
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/getoperateright")
	public ModelAndView getOperateRight(String processInstanceId,
			String executionId, String taskId, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView();
		try{
		String isBatch = request.getParameter("isBatch");
		// Only the exact string "true" turns batch mode on. Anything else, including null, gives
		// "false".
		if("true".equals(isBatch)){
			mav.addObject("isBatch", "true");
		}else{
			mav.addObject("isBatch", "false");
		}
		BpmContent bpmContent = bpmDisplayService.getBpmContent(
				processInstanceId, executionId);
		// The history task id from the request is stored on the content object before it goes into
		// the model, so the view reads it from bpmContent.
		bpmContent.setHisTaskId(taskId);
		mav.addObject("bpmContent", bpmContent);
		// 获取当前登录的用户id
		String userId = (String) request.getSession().getAttribute("userId");
		// The default is "0". It becomes "1" only when the service's button list contains the
		// marker button.
		mav.addObject("isCurrentOperUser", "0");
		// With no userId in the session, the service is not asked and the view gets an empty
		// operateRight list.
		if (userId != null && !userId.equals("")) {
			List<ButtonVo> buttonList = bpmDisplayService.getOperateRights(
					processInstanceId, executionId, taskId, userId);
			List<ButtonVo> buttonListNew = new ArrayList<ButtonVo>();
			if (buttonList!=null && buttonList.size() > 0) {
				for (ButtonVo button : buttonList) {
					// The button with id "_currentOperUser" is a flag, not a real action. It sets
					// isCurrentOperUser and is left out of the list that is shown.
					if ("_currentOperUser".equals(button.getId())) {
						mav.addObject("isCurrentOperUser", "1");
					}else{
						buttonListNew.add(button);
					}
				}
			}
			mav.addObject("operateRight", buttonListNew);
		} else {
			mav.addObject("operateRight", new ArrayList<ButtonVo>());
		}
		return mav;
		}catch(Exception e){
			try{
			// On any failure, the error message is added next to whatever entries were already put
			// into the model, and the same ModelAndView is returned instead of throwing.
			mav.addObject("error", e.getMessage());
			}catch(Exception e1){
				e1.printStackTrace();
			}
			return mav;
		}
	}

	/**
	 * 跟踪事项
	 * 
	 * @param processInstanceId
	 * @param page
	 * @param rows
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/getcharactertrack")
	public ModelAndView getCharacterTrack(String processInstanceId,
			String page, String rows) throws Exception {
		ModelAndView mav = new ModelAndView();
		int number = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "10"));
		// The page number is turned into a row offset. For example, page 3 with rows 10 gives
		// (3-1)*10 = 20, and a null or "0" page gives offset 0. The value is built as a String
		// only so it can go through the same parseInt.
		int intPage = Integer.parseInt(((page != null && !page.equals("0")) ? ((Integer
				.parseInt(page) - 1) * number)
				+ ""
				: "0"));
		Map<String, Object> rmap = bpmDisplayService.getCharacterTracks(
				processInstanceId, intPage, number);
		mav.addObject("total", rmap.get("total"));
		mav.addObject("rows", rmap.get("rows"));
		return mav;
	}

	/**
	 * 获取流程历史跟踪纪录
	 * 
	 * @param processInstanceId
	 * @param page
	 * @param rows
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/gethistoryactivity")
	public ModelAndView getHistoryActivityTrack(String processInstanceId,
			String page, String rows) throws Exception {
		ModelAndView mav = new ModelAndView();
		int number = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "10"));
		// The offset is computed the same way as in getCharacterTrack: page 2 with rows 15 starts
		// at row 15.
		int intPage = Integer.parseInt(((page != null && !page.equals("0")) ? ((Integer
				.parseInt(page) - 1) * number)
				+ ""
				: "0"));
		Map<String, Object> rmap = bpmDisplayService.getHistoryActivityTrack(
				processInstanceId, intPage, number);
		mav.addObject("total", rmap.get("total"));
		mav.addObject("rows", rmap.get("rows"));
		return mav;
	}

	/**
	 * 获取形象跟踪纪录
	 * 
	 * @param processInstanceId
	 * @return Object
	 * @throws Exception
	 */
	@RequestMapping("/getfiguretrack")
	@ResponseBody
	public Object getFigureTrack(String processInstanceId) throws Exception {
		return bpmDisplayService.getFigureTrack(processInstanceId);
	}

	/**
	 * 查询流程图xml文件
	 * 
	 * @param String
	 *            processInstanceId
	 */
	@RequestMapping(value = "/getProcessXml", method = RequestMethod.POST)
	@ResponseBody
	public ModelAndView getProcessXml(String processInstanceId) {
		ModelAndView mav = new ModelAndView();
		try {
			// A null id, or XML that is missing or empty, returns an empty model without an error
			// entry.
			if (processInstanceId != null) {
				byte[] xml = bpmDisplayService.getProcessXml(processInstanceId);
				if (xml != null && xml.length > 0) {
					// The stored bytes are decoded as UTF-8 before parsing, so any other encoding
					// would be misread.
					String xmlString = new String(xml, "UTF-8");
					Document document = parseXmlText(xmlString);
					Element rootElement = document.getRootElement();
					// The geometry rewrite has to happen before asXML, so that the XML sent to the
					// page carries the fixed node sizes.
					parseXmlForTB(rootElement);
					mav.addObject("processXml", document.asXML());
					// The service's currentXY, historyXY and onlineXY lists are published under
					// the view names redsquare, greensign and redline.
					Map<String, List<String>> xymap = bpmDisplayService
							.getGraphTrackCoordinate(processInstanceId);
					mav.addObject("redsquare", xymap.get("currentXY"));
					mav.addObject("greensign", xymap.get("historyXY"));
					mav.addObject("redline", xymap.get("onlineXY"));
					mav.addObject("subprocess",
							businessService
									.getSubProcessListByActivity(processInstanceId));
					// Assignee details are loaded only when the application profile
					// PLATFORM_V6_PIC_SHOWINFO is exactly "true".
					String showInfo = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_PIC_SHOWINFO",SessionHelper.getApplicationId());
					if (showInfo != null &&showInfo.equals("true")) {
						mav.addObject("isShowInfo", "true");
						mav.addObject("userInfo",
								businessService
										.getProcessAssignee(processInstanceId));
					} else {
						mav.addObject("isShowInfo", "false");
					}
					//加载复制上一步功能
					String autocopyformdata = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_AUTOCOPYFORMDATA",SessionHelper.getApplicationId());
					// The PLATFORM_V6_AUTOCOPYFORMDATA profile is passed on as a "true"/"false"
					// string. Any value other than "true", including null, gives "false".
					if("true".equals(autocopyformdata)){
						mav.addObject("autocopyformdata", "true");
					}else{
						mav.addObject("autocopyformdata", "false");
					}
				}
			}
		} catch (Exception e) {
			// Failures in the service, the XML parsing or the profile lookups are logged and put
			// in the model as error. The page still gets whatever entries were added before the
			// failure.
			e.printStackTrace();
			mav.addObject("error", e.getMessage());
		}
		return mav;
	}
	
	/**
	 * 查询流程图xml文件
	 * 
	 * @param String
	 *            deploymentId
	 */
	@RequestMapping(value = "/getProcessXmlByDefineId", method = RequestMethod.POST)
	@ResponseBody
	public ModelAndView getProcessXmlByDefineId(String deploymentId) {
		ModelAndView mav = new ModelAndView();
		try {
			if (deploymentId != null) {
				// The same service method as getProcessXml is called, this time with a deployment
				// id. This variant adds no highlight coordinates, sub-processes, assignee info or
				// auto-copy flag.
				byte[] xml = bpmDisplayService.getProcessXml(deploymentId);
				if (xml != null && xml.length > 0) {
					String xmlString = new String(xml, "UTF-8");
					Document document = parseXmlText(xmlString);
					Element rootElement = document.getRootElement();
					parseXmlForTB(rootElement);
					mav.addObject("processXml", document.asXML());
					String showInfo = sysProfileAPI.getProfileValueByCodeByAppId("PLATFORM_V6_PIC_SHOWINFO",SessionHelper.getApplicationId());
					if (showInfo != null &&showInfo.equals("true")) {
						mav.addObject("isShowInfo", "true");
					} else {
						mav.addObject("isShowInfo", "false");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mav.addObject("error", e.getMessage());
		}
		return mav;
	}
	/**
	 * 解析流程xml文本，禁止DOCTYPE声明以防外部实体注入
	 */
	private Document parseXmlText(String xmlString) throws Exception
	{
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(xmlString));
	}
	/**
	 * Walks the whole element tree depth first, including the children of matched elements. Each
	 * element whose name is in tagNameSet gets its "g" value passed through parseArr.
	 */
	private void parseXmlForTB(Element parent)
	{
			Iterator it = parent.elementIterator();
			while (it.hasNext()) 
			{
				Element element = (Element) it.next();
				if(tagNameSet.contains(element.getName()))
				{
					// Every matched element must carry a "g" attribute. If it is missing,
					// attribute is null and setValue throws, which ends the rewrite for the whole
					// document.
					Attribute attribute = element.attribute("g");
					attribute.setValue(parseArr(attribute.getValue()));
				}
				parseXmlForTB(element);
			}
	}
	/**
	 * Keeps the first two comma-separated fields of a "g" value, the position, and replaces the
	 * rest with a fixed size of 55 by 50. For example, "120,80,48,48" becomes "120,80,55,50". The
	 * input needs at least two fields, or the array access throws.
	 */
	private String parseArr(String value)
	{
		String[] valueArr = value.split(",");
		StringBuffer buf = new StringBuffer();
		buf.append(valueArr[0]);
		buf.append(",");
		buf.append(valueArr[1]);
		buf.append(",");
		buf.append("55");
		buf.append(",");
		buf.append("50");
		return buf.toString();
	}
	/**
	 * 获取流程图坐标
	 * 
	 * @param processInstanceId
	 * @return ModelAndView
	 */
	@RequestMapping("/getgraphcoordinate")
	public ModelAndView getGraphTrackCoordinate(String processInstanceId) {
		ModelAndView mav = new ModelAndView();
		// Gives the same highlight data as getProcessXml, but without the diagram XML.
		Map<String, List<String>> xymap = bpmDisplayService
				.getGraphTrackCoordinate(processInstanceId);
		mav.addObject("redsquare", xymap.get("currentXY"));
		mav.addObject("greensign", xymap.get("historyXY"));
		mav.addObject("redline", xymap.get("onlineXY"));
		return mav;
	}

	/**
	 * 获取流程图环节详细记录
	 * 
	 * @param processInstanceId
	 * @param activityName
	 * @return ModelAndView
	 */
	@RequestMapping("/gettracktip")
	public ModelAndView getTrackTip(String processInstanceId, String activityName) {
		ModelAndView mav = new ModelAndView();
		List<TrackVo> tipls = new ArrayList<TrackVo>();
		HistoryActivityVo histact = null;
		// A blank activity name means the clicked diagram element is not an activity, so an empty
		// track list is returned and histActivity is never set.
		if(ComUtil.replaceNull2Space(activityName).equals("")){
			//当前环节名称为空时，此元素不是环节
			mav.addObject("tracks", tipls);
			return mav;
		}
		try {
			// Only the first history activity with the requested name is kept.
			List<HistoryActivityVo> haList = bpmDisplayService.getHistoryActivityTrack(processInstanceId);
			if(haList!=null && haList.size()>0){
				for(HistoryActivityVo vo : haList){
					if(activityName.equals(vo.getActivityName())){
						histact = vo;
						break;
					}
				}
			}
			// All character track records whose current activity name matches are collected, so a
			// revisited activity can list several entries.
			List<TrackVo> trackls = bpmDisplayService.getCharacterTracks(processInstanceId);
			if(trackls!=null && trackls.size()>0){
				for(TrackVo vo : trackls){
					if(activityName.equals(vo.getCurrentActiveName())){
						tipls.add(vo);
					}
				}
			}
		} catch (Exception e) {
			// A service failure is only logged. The tip still renders with whatever was gathered
			// before the failure.
			e.printStackTrace();
		}
		mav.addObject("histActivity", histact);
		mav.addObject("tracks", tipls);
		return mav;
	}


	/**
	 * 获取流程图环节坐标
	 * 
	 * @param String
	 *            processInstanceId
	 */
	@RequestMapping("/getcoordinate")
	public ModelAndView getCoordinate(String processInstanceId) {
		ModelAndView mav = new ModelAndView();
		Map<String, Map<String, Object>> map = bpmDisplayService
				.getCoordinate(processInstanceId);
		mav.addObject("activity", map);
		return mav;
	}

	/**
	 * 获取任务环节下过程人
	 * 
	 * @param String
	 *            processInstanceId
	 */
	@RequestMapping("/getforeachexecution")
	public ModelAndView getExecutionByactivityName(String processInstanceId) {
		ModelAndView mav = new ModelAndView();
		// The service result is passed through unchanged as foreachexe.
		Map<String, Map<String, List<UserImpl>>> map = bpmDisplayService.getForeachExecution(processInstanceId);
		mav.addObject("foreachexe", map);
		return mav;
	}

	/**
	 * 添加常规记录
	 * 
	 * @param String
	 *            processInstanceId
	 */
	@RequestMapping("/dotrack")
	public void doTrack(String processInstanceId, String trackJson,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// A fresh ObjectMapper is built for each request and handed to getTrackList to parse
			// the submitted JSON.
			ObjectMapper objectMapper = new ObjectMapper();
			List<TrackVo> tracks = getTrackList(trackJson, objectMapper);
			bpmDisplayService.trackIdeaUpdate(tracks, processInstanceId);
		} catch (Exception e) {
			try {
				// Nothing is written on success. On failure, the exception message is written as
				// the response body, including the IllegalArgumentException that getTrackList
				// throws for JSON it cannot read.
				response.getWriter().write(e.getMessage());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 解析前台传入的常规跟踪信息
	 * 
	 * @param trackJson
	 * @param objectMapper
	 * @return List<TrackVo>
	 */
	private List<TrackVo> getTrackList(String trackJson,
			ObjectMapper objectMapper) {
		List<TrackVo> list = new ArrayList<TrackVo>();
		try {

			// The JSON must be an array of objects. Jackson maps each object to a LinkedHashMap
			// because no element type is given.
			List<LinkedHashMap<String, Object>> ls = objectMapper.readValue(
					trackJson, List.class);
			for (int i = 0; i < ls.size(); i++) {
				Map<String, Object> map = ls.get(i);
				Set<String> set = map.keySet();
				TrackVo vo = new TrackVo();
				Iterator<String> it = set.iterator();
				while (it.hasNext()) {
					String key = it.next();
					// Only the dbid and message keys are copied, and any other keys are ignored.
					// Values are turned into text by string concatenation, so a JSON null becomes
					// the text "null".
					if ("dbid".equals(key)) {
						vo.setDbid(map.get(key) + "");
					}
					if ("message".equals(key)) {
						vo.setMessage(ComUtil.replaceNull2Space(map.get(key)
								+ ""));
					}
				}
				list.add(vo);
			}
		} catch (IOException e) {
			// Jackson read errors are rethrown unchecked with the original as the cause, so
			// callers don't have to declare IOException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return list;
	}

	@RequestMapping("/getprocessbyformcode")
	@ResponseBody
	public Object getProcessByFormcode(String formCode,String formData,String custom) throws Exception {
		// The request is taken from the thread-bound RequestContextHolder because it is not one of
		// this handler's parameters. This only works inside a Spring-handled request.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();
		String userId = (String) request.getSession().getAttribute("userId");
		Map<String, Object> tempVariables=null;
		// Form data is optional. When it is empty or absent, the service gets null variables
		// rather than an empty map.
		if(formData!=null && !formData.equals("")){
			tempVariables=JsonUtil.parseJSON2Map(formData);
		}
		boolean customB = false;
		// Custom lookup is enabled only by the exact value "true".
		if(custom!=null && "true".equals(custom)){
			customB = true;
		}
		// The service gets the session user and the current org identity so it can filter the
		// matching process definitions for that user.
		return bpmDisplayService.findProcessDefinitionByFormCodeWithForbid(formCode,userId,tempVariables,customB,SessionHelper.getCurrentOrgIdentity(request));
	}


	/**
	 * 获取流程跟踪画面
	 * 
	 * @param processInstanceId
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/getprocessurl")
	public ModelAndView getProcessUrl(String processInstanceId)
			throws Exception {
		ModelAndView mav = new ModelAndView();
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.getRequestAttributes()).getRequest();
		String userId = (String) request.getSession().getAttribute("userId");
		// The URL depends on both the instance and the session user, so the same instance may give
		// different URLs for different users.
		String url = bpmDisplayService.getProcessUrl(processInstanceId, userId);
		mav.addObject("url", url);
		return mav;
	}

	/**
	 * 加载流程分类以及流程
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("/getProcessStartTree")
	public void getProcessStartTree(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The tree is loaded lazily: id is the node being expanded, and its child catalogs come
		// first, followed by the processes in that catalog.
		String id = request.getParameter("id");
		List<ProcessCatalogTreeModel> dataJson = new ArrayList<ProcessCatalogTreeModel>();
        List<BpmCatalogVo> bpmCatalogList = bpmDisplayService.getBpmCatalogByParentId(id);
        if(bpmCatalogList!=null && bpmCatalogList.size()>0){
        	for (BpmCatalogVo bpmCatalogVo : bpmCatalogList) {
                // Catalogs are kept only when their parentId equals the requested id, on top of
                // the service's own query. This needs a non-null parentId on each catalog.
                if(bpmCatalogVo!=null&&bpmCatalogVo.getParentId().equals(id)){
                	 ProcessCatalogTreeModel catalogModel = new ProcessCatalogTreeModel();
                	 catalogModel.setId(bpmCatalogVo.getDbid());
                     catalogModel.setText(bpmCatalogVo.getName());
                     catalogModel.setIconCls("icon-catalog");
                     // Catalog nodes get state false and processes get state true. The nodeType
                     // attribute tells the page which kind of node was clicked.
                     catalogModel.setState(false);
                     Map<String, String> attr = new HashMap<String, String>();
                     attr.put("nodeType", "catalog");
                     catalogModel.setAttributes(attr);
                     dataJson.add(catalogModel);
                }
            }
        }
        List<ProcessDefInfoVo> processIdList = bpmDisplayService.getProcessByCatalogId(id);
        if(processIdList!=null && processIdList.size() > 0){
        	for (ProcessDefInfoVo pd : processIdList) {
        		ProcessCatalogTreeModel catalogModel = new ProcessCatalogTreeModel();
        		catalogModel.setId(pd.getDbid());
        		catalogModel.setText(pd.getName());
        		catalogModel.setIconCls("icon-process");
        		catalogModel.setState(true);
        		Map<String, String> attr = new HashMap<String, String>();
        		attr.put("nodeType", "process");
        		// The start form URL travels with each process node, so choosing a process does
        		// not need another request for its form.
        		attr.put("formUrl", pd.getFormUrl());
        		catalogModel.setAttributes(attr);
	    		dataJson.add(catalogModel);
			}
        }
        ObjectMapper mapper = new ObjectMapper();
		// The list is written straight to the response as JSON, and the writer is then closed, so
		// the handler returns no view.
		String json = mapper.writeValueAsString(dataJson);
		response.getWriter().write(json);
		response.getWriter().flush();
        response.getWriter().close();
	}

	/**
	 * 选取流程之后获取流程跟单url
	 * 
	 * @param pdId
	 * @param pdName
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/getProcessStartUrl")
	public ModelAndView getProcessStartUrl(String pdId, String pdName)
			throws Exception {
		ModelAndView mav = new ModelAndView();
		String formUrl = "";
		// A blank pdId leaves formUrl as "". Otherwise the service must return a form, because its
		// URL is read without a null check.
		if (pdId != null && !"".equals(pdId)) {
			BpmFormImpl form = bpmDisplayService.getProcessStarForm(pdId);
			formUrl = form.getFormUrl();
		}
		mav.addObject("pdId", pdId);
		mav.addObject("pdName", pdName);
		mav.addObject("formUrl", formUrl);
		return mav;
	}

	/**
	 * 获取流程详细信息
	 * 
	 * @param entryId
	 * @param formId
	 * @return ModelAndView
	 * @throws Exception
	 */
	@RequestMapping("/getProcessDetailParameter")
	public ModelAndView getProcessDetailParameter(String entryId,
			String formId, HttpServletRequest request) throws Exception {
		ModelAndView mav = new ModelAndView();
		HistoryTaskVo htask = null;
		// Only the first matching history task is returned. Without a formId the task is null, but
		// flag is still "success".
		if (formId != null && !"".equals(formId)) {
			List<HistoryTaskVo> taskList = bpmDisplayService
					.getProcessDetailParameter(entryId, formId, "");
			if (taskList != null && taskList.size() > 0) {
				htask = taskList.get(0);
			}
		}
		mav.addObject("task", htask);
		mav.addObject("flag", "success");
		return mav;
	}

	/**
	 * 
	 * @Title: getProcessInstanceListByPage @Description: 获取流程实例列表
	 * @return ModelAndView
	 */
	@RequestMapping("/getProcessInstanceListByPage")
	public ModelAndView getProcessInstanceListByPage(HttpServletRequest request)
			throws Exception {
		String catalogId = request.getParameter("catalogId");
		String pdId = request.getParameter("pdId");
		String state = request.getParameter("state");
		String startDateBegin = request.getParameter("startDateBegin");
		String startDateEnd = request.getParameter("startDateEnd");
		String definename = request.getParameter("definename");
		String entryName = request.getParameter("entryName");
		String userId = (String) request.getSession().getAttribute("userId");
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("catalogId", catalogId);
		parameter.put("pdId", pdId);
		parameter.put("state", state);
		parameter.put("startDateBegin", startDateBegin);
		parameter.put("startDateEnd", startDateEnd);
		parameter.put("userId", userId);
		parameter.put("definename", definename);
		parameter.put("entryName", entryName);
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		int pageNo = Integer
				.parseInt(((page != null && !page.equals("0")) ? page : "1"));
		int pageSize = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "20"));
		Map<String, Object> rmap = bpmDisplayService.getProcessEntryListByPage(
				pageNo, pageSize, parameter);
		ModelAndView mav = new ModelAndView();
		mav.addObject("total", rmap.get("total"));
		Object dataList = rmap.get("dataList");
		// A missing dataList is replaced by an empty list so the grid always gets an array. total
		// is passed on as is.
		dataList = dataList == null ? new ArrayList<Object>()
				: dataList;
		mav.addObject("rows", dataList);
		return mav;
	}

	/**
	 * 
	 * @Title: getProcessInstanceTodoListByPage @Description: 获取流程实例待办列表
	 * @return ModelAndView
	 */
	@RequestMapping("/getProcessInstanceTodoListByPage")
	public ModelAndView getProcessInstanceTodoListByPage(HttpServletRequest request)
			throws Exception {
		String isFinished = request.getParameter("isFinished");
		String catalogId = request.getParameter("catalogId");
		String pdId = request.getParameter("pdId");
		String state = request.getParameter("state");
		String startDateBegin = request.getParameter("startDateBegin");
		String startDateEnd = request.getParameter("startDateEnd");
		String userId = (String) request.getSession().getAttribute("userId");
		String definename = request.getParameter("definename");
		String entryName = request.getParameter("entryName");
		String createUserId = request.getParameter("createUserId");
		String createDeptId = request.getParameter("createDeptId");
		Map<String, String> parameter = new HashMap<String, String>();
		// This handler adds isFinished, createUserId and createDeptId to the instance-list
		// filters, and it also passes them on as raw, possibly null, values.
		parameter.put("isFinished",isFinished);
		parameter.put("catalogId",catalogId);
		parameter.put("pdId", pdId);
		parameter.put("state", state);
		parameter.put("startDateBegin", startDateBegin);
		parameter.put("startDateEnd", startDateEnd);
		parameter.put("userId", userId);
		parameter.put("definename", definename);
		parameter.put("entryName", entryName);
		parameter.put("createUserId", createUserId);
		parameter.put("createDeptId", createDeptId);
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		int pageNo = Integer
				.parseInt(((page != null && !page.equals("0")) ? page : "1"));
		int pageSize = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows
				: "20"));
		Map<String, Object> rmap = bpmDisplayService.getTodoInstanceListByPage(
				pageNo, pageSize, parameter);
		ModelAndView mav = new ModelAndView();
		mav.addObject("total", rmap.get("total"));
		Object dataList = rmap.get("dataList");
		dataList = dataList == null ? new ArrayList<Object>()
				: dataList;
		mav.addObject("rows", dataList);
		return mav;
	}
	
	/**
	 * @param request
	 * @return
	 * @Description:[个人绩效] 首页
	 */
	@RequestMapping("/getProcessPersonalPerformance")
	public ModelAndView getProcessPersonalPerformance(HttpServletRequest request) {
		ModelAndView mav = new ModelAndView();
		// The results are keyed only by the login user's id, and the list is put into the model
		// even when it is null or empty.
		List<Map<String, String>> list = bpmDisplayService.getProcessPersonalPerformance(SessionHelper.getLoginSysUserId(request));
		if (null != list && list.size() > 0) {
		}
		mav.addObject("rows", list);
		return mav;
	}
	
	/**
	 * 获取关注的待办信息列表
	 * @param request
	 * @return ModelAndView
	 */
	@RequestMapping("/getFocusedTask")
	public ModelAndView getFocusedTask(HttpServletRequest request) throws Exception {
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		int pageNo = Integer.parseInt(((page != null && !page.equals("0")) ? page : "1"));
		int pageSize = Integer.parseInt(((rows != null && !rows.equals("0")) ? rows : "10"));
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("appId", null);
		parameter.put("userId",  ComUtil.replaceNull2Space(SessionHelper.getLoginSysUserId(request)));
		parameter.put("taskFinished", ComUtil.replaceNull2Space(request.getParameter("taskFinished")));
		parameter.put("processDefName", ComUtil.replaceNull2Space(request.getParameter("processDefName")));
		parameter.put("taskTitle", ComUtil.replaceNull2Space(request.getParameter("taskTitle")));
		parameter.put("endDateBegin", ComUtil.replaceNull2Space(request.getParameter("endDateBegin")));
		parameter.put("endDateEnd", ComUtil.replaceNull2Space(request.getParameter("endDateEnd")));
		// The paging defaults and filters are the same as in getTodos, but a different service
		// query is used. The result map is treated the same way, including total 0 and rows 0 when
		// it is null.
		Map<String, Object> rmap = bpmDisplayService.getFocusedTask(pageNo, pageSize, parameter);
		ModelAndView mav = new ModelAndView();
		if(rmap!=null){
			mav.addObject("total", rmap.get("total"));
			mav.addObject("rows", rmap.get("rows"));
		}else{
			mav.addObject("total", 0);
			mav.addObject("rows", 0);
		}
		return mav;
	}
	
	/**
	 * 获取任务信息（根据TaskId）
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/getTaskByTaskId")
	public TaskVo getTaskByTaskId(HttpServletRequest request) throws Exception{
		String taskId = request.getParameter("taskId");
		// A missing or empty taskId returns null without asking the service.
		if(taskId!=null && !"".equals(taskId)){
			return bpmDisplayService.getTaskByTaskId(taskId);
		}
		return null;
	}
	
	@RequestMapping("/isAdmin")
	public Map<String, String> isAdmin(HttpServletRequest request) throws Exception{
		Map<String, String> map = new HashMap<String, String>();
		// Checks the administrator role for the logged-in user and reports it as the string "true"
		// or "false" under isAdmin.
		boolean flg = sysRoleAPI.isAdministratorByUserId(SessionHelper.getLoginSysUserId(request));
		if(flg){
			map.put("isAdmin", "true");
		}else{
			map.put("isAdmin", "false");
		}
		return map;
	}
	
	@RequestMapping("/hasTask")
	public Map<String, Object> hasTask(HttpServletRequest request) throws Exception{
		String userId = SessionHelper.getLoginSysUserId(request);
		Map<String, Object> retMap = new HashMap<String, Object>();
		// Only tasks of type TaskConstants.TASK_TYPE_DO are considered, and they are limited to
		// the session user.
		retMap.put("result", bpmDisplayService.hasTask(userId, TaskConstants.TASK_TYPE_DO));
		return retMap;
	}
	@RequestMapping("/getTaskByUserId")
	public Map<String, Object> getTaskByUserId(HttpServletRequest request) throws Exception{
		String userId = SessionHelper.getLoginSysUserId(request);
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("result", bpmDisplayService.getTaskByUserId(userId, TaskConstants.TASK_TYPE_DO));
		return retMap;
	}
	@RequestMapping("/getAllTaskByUserId")
	public Map<String, Object> getAllTaskByUserId(HttpServletRequest request) throws Exception{
		String userId = SessionHelper.getLoginSysUserId(request);
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("result", bpmDisplayService.getAllTaskByUserId(userId));
		return retMap;
	}
	@RequestMapping("/getAllTaskByUserIdForMyWorkerEvent")
	@ResponseBody
	public String getAllTaskByUserIdForMyWorkerEvent(HttpServletRequest request) throws Exception{
		 String userId = SessionHelper.getLoginSysUserId(request);
		 ObjectMapper mapper = new ObjectMapper();
		 // Serialises the same list as getAllTaskByUserId to a JSON string here, and returns it as
		 // the response body.
		 return mapper.writeValueAsString(bpmDisplayService.getAllTaskByUserId(userId));
	}
	@RequestMapping("/getActivityRemark")
	public Map<String, Object> getActivityRemark(HttpServletRequest request) throws Exception{
		String processInstanceId = request.getParameter("processInstanceId");
		String executionId = request.getParameter("executionId");
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("result", bpmDisplayService.getActivityRemark(processInstanceId, executionId));
		return retMap;
	}
	@RequestMapping("/isUserSecretLevel")
	public Map<String, Object> isUserSecretLevel(HttpServletRequest request) throws Exception{
		String processInstanceId = request.getParameter("processInstanceId");
		String secretLevelCode = request.getParameter("secretLevelCode");
		SysUser sysUser = SessionHelper.getLoginSysUser(request);
		// The user's secret level is looked up for the current org identity, and the service
		// compares it with the process instance and the requested level code.
		String userSecretLevel = sysUserAPI.getUserSecretLevel(sysUser.getId(), SessionHelper.getCurrentOrgIdentity());
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("result", bpmDisplayService.isUserSecretLevel(userSecretLevel, processInstanceId, secretLevelCode));
		return retMap;
	}
	@RequestMapping("/todoPortal")
	public Map<String, Object> todoPortal(HttpServletRequest request) throws Exception{
		String userId = SessionHelper.getLoginSysUserId(request);
		Map<String, Object> retMap = new HashMap<String, Object>();
		List<HistoryTaskVo> list = bpmDisplayService.getAllTaskByUserId(userId);
		Map<String, Integer> map = new HashMap<String, Integer>();
		int count =0;
		// Counts the user's tasks per process definition name, and tasks without a name are
		// skipped. For example, three tasks of process A and one of B give {A=3, B=1}.
		for(HistoryTaskVo vo : list){
			if(vo.getProcessDefName()!=null){
				if(map.containsKey(vo.getProcessDefName())){
					map.put(vo.getProcessDefName(), map.get(vo.getProcessDefName())+1);
				}else{
					map.put(vo.getProcessDefName(), 1);
				}
				count++;
			}
		}
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		// Each count becomes a label/data pair with the count as a string. The order follows
		// HashMap iteration, so it is not fixed.
		for(Map.Entry<String, Integer> entry : map.entrySet()){
			Map<String, String> m = new HashMap<String, String>();
			m.put("label", entry.getKey());
			m.put("data", entry.getValue()+"");
			resultList.add(m);
		}
		retMap.put("result", resultList);
		return retMap;
		
	}
	@RequestMapping("/getOwnersByFormId")
	public Map<String, List<UserImpl>> getOwnersByFormId(HttpServletRequest request) throws Exception{
		String formid = request.getParameter("formid");
		Map<String, List<UserImpl>> retMap = new HashMap<String, List<UserImpl>>();
		// The owners found for the form are returned under the single key "result".
		retMap.put("result", bpmDisplayService.getOwnersByFormId(formid));
		return retMap;
	}
	/**
	 * 是否具备特规分步人员保存权限
	 * 
	 * @param String
	 *            processDefinitionId
	 */
	@RequestMapping(value = "/getStepUserDefined", method = RequestMethod.POST)
	@ResponseBody
	public ModelAndView getStepUserDefined(String processDefinitionId) {
		ModelAndView mav = new ModelAndView();
		// Defaults to false, so on failure the view gets hasStepUserDefined=false together with
		// flag "failure".
		Boolean hasStepUserDefined=false;
		try {
			hasStepUserDefined=bpmDisplayService.getStepUserDefined(processDefinitionId);	
			mav.addObject("flag", "success");
		} catch (Exception e) {
			e.printStackTrace();
			mav.addObject("flag", "failure");
		}
		mav.addObject("hasStepUserDefined", hasStepUserDefined);
		return mav;
	}
}
