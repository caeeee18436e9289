/*
 * Serves the current user's unfinished tasks as a paged JSON map holding "total" and "rows", and
 * the page that shows the user's task tree. gettodonew4 normalises the paging parameters, fixes
 * taskFinished to the unfinished code, and hands the query to BpmDisplayService.getTodos.
 */
package ixrano.platform6.bpmclient.bpm.action;

import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmclient.TaskConstants;
import ixrano.platform6.bpmclient.bpm.service.BpmDisplayService;
import ixrano.platform6.commons.utils.ComUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.ServletRequestUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/clientbpmtodoaction")
public class BpmTodoAction {

	@Autowired
	private BpmDisplayService bpmDisplayService;


	/***************************************************************************
	 *
	 * @MethodName:gettodonew4
	 * @Description: 功能描述：
	 *               Rest化方式呈现待办数据<br>
	 *
	 *               实现逻辑：<br>
	 *               1，通过服务分页查询待办数据 封装为JSON格式<br>
	 * @return Map<String, Object>
	 * @throws Exception
	 ****************************************************************************/
	@RequestMapping(value="/gettodonew4")
	@ResponseBody
	public Map<String, Object> gettodonew4(HttpServletRequest request)
			throws Exception {
		// Stays null if the service finds nothing, which selects the empty-result branch below.
		Map<String, Object> rmap = null;
		Map<String,Object> map = new HashMap<String, Object>();
		String pageNoString = ServletRequestUtils.getStringParameter(request, "pageNo", "1");
		String pageSizeString = ServletRequestUtils.getStringParameter(request, "pageSize", "10");
		// A page number or size of "0" is replaced by 1 and 10; for example, pageNo=0&pageSize=0
		// queries page 1 with 10 rows. Negative values pass through unchanged, and non-numeric
		// text throws NumberFormatException out of the method.
		int pageNo = Integer.parseInt(pageNoString.equals("0") ? "1":pageNoString);
		int pageSize = Integer.parseInt(pageSizeString.equals("0") ? "10":pageSizeString);
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("userId", SessionHelper.getLoginSysUserId(request));
		parameter.put("taskFinished", TaskConstants.TASK_FINISHED_NO);
		parameter.put("taskType",ComUtil.replaceNull2Space(request.getParameter("taskType")));
		rmap = bpmDisplayService.getTodos(pageNo, pageSize, parameter);

		if(rmap != null){
			// The service result must hold "total" as an Integer, or this cast fails.
			Integer total = (Integer) rmap.get("total");
			map.put("total", total);
			map.put("rows", rmap.get("rows"));
		}else{
			// With no result, the reply still carries both keys, total 0 and an empty rows list,
			// so the client can read them without checking.
			map.put("total", 0);
			map.put("rows", new ArrayList<Object>());
		}

		return map;
	}

	/**
	 * @MethodName:getMyWorkerEvent
	 * @Description 加载我的待办任务树 
	 * @return
	 */
	@RequestMapping("/getMyWorkerEvent")
	public ModelAndView getMyWorkerEvent(){
		ModelAndView mv =new  ModelAndView();
		// Only picks the view; no model data is added here.
		mv.setViewName("ixrano/platform6/bpmclient/bpm/my_worker_event");
		return mv;
	}
}
