/*
 * Spring MVC controller that serves the approval opinions ("ideas") recorded on a process instance
 * for the logged-in user. Each handler takes the user id from the session and asks BpmIdeaService
 * for idea style codes, idea lists per code, or a map of idea lists. It then puts the results,
 * converted to strings or comment records, into a ModelAndView that has no view name set. getTitle
 * picks the heading for each group. When there is no data, the model attribute is set to null
 * instead of an empty collection.
 */
package ixrano.platform6.bpmclient.bpm.action;

import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.bpmclient.bpm.service.BpmIdeaService;
import ixrano.platform6.bpmclient.dto.sys.CommentUserId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/bpm/ideaaction")
public class BpmIdeaAction {
	/**
	 * Provides every idea lookup and conversion; the controller itself only groups the results and
	 * fills the model.
	 */
	@Autowired
	private BpmIdeaService bpmIdeaService;

	/**
	 * Returns the first non-empty title in the list. For titles [null, "", "A", "B"] the loop
	 * moves past null and "", takes "A", and breaks on the next pass. An empty list gives "". A
	 * list with no non-empty title gives the last element's title, which can be null.
	 */
	private String getTitle(List<Idea> ideaList) {
		String title = "";
		for (Idea idea : ideaList) {
			// The test runs before the assignment, so the break happens one iteration after a
			// non-empty title has been found.
			if (title != null && !title.equals(""))
				break;

			title = idea.getTitle();
		}
		return title;
	}

	@RequestMapping("/getIdeaMap")
	public ModelAndView getIdeaMap(String processInstanceId,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		// Reads the user id from the raw session attribute "userId"; getImageIdea gets it through
		// SessionHelper instead.
		String userId = (String)request.getSession().getAttribute("userId");
		Map<String,List<Idea>> map = bpmIdeaService.getIdeaMapByProcessInstanceId(processInstanceId, userId);
		mav.addObject("ideaMap", map);
		return mav;
	}

	@RequestMapping("/getIdeaList")
	public ModelAndView getIdeaList(String processInstanceId,String code,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		String userId = (String)request.getSession().getAttribute("userId");
		List<Idea> ideaList = bpmIdeaService.getIdeaListByProcessInstIdeaAndCode(processInstanceId, code, userId);
		// A null or empty list is published as a null "ideaList" attribute, so the page must
		// handle null rather than an empty list.
		if(ideaList==null||ideaList.size()==0)
			mav.addObject("ideaList", null);
		else {
			mav.addObject("ideaList", bpmIdeaService.getIdeaStrByList(ideaList));
		}
		return mav;
	}

	@RequestMapping("/getIdeaCode")
	public ModelAndView getIdeaCode(String processInstanceId,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		String userId = (String)request.getSession().getAttribute("userId");
		List<String> ideaCode = bpmIdeaService.getIdeaSytleCode(processInstanceId, userId);
		mav.addObject("ideaCode", ideaCode);
		return mav;
	}
	
	/**
	 * Builds a map from style code to group title, calling the service once for each code.
	 */
	@RequestMapping("/getTitleMap")
	public ModelAndView getTitleMap(String processInstanceId,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		String userId = (String)request.getSession().getAttribute("userId");
		List<String> ideaCode = bpmIdeaService.getIdeaSytleCode(processInstanceId, userId);
		Map<String,String> map = new HashMap<String,String>();
		if(ideaCode==null||ideaCode.size()==0)
			mav.addObject("titleMap", null);
		else {
			for(String code : ideaCode){
				List<Idea> ideaList = bpmIdeaService.getIdeaListByProcessInstIdeaAndCode(processInstanceId, code, userId);
				// Codes that have no ideas are left out of the map, so titleMap can hold fewer
				// keys than there are codes.
				if(ideaList==null||ideaList.size()==0)
					continue;
				else
					map.put(code,getTitle(ideaList));
			}
			mav.addObject("titleMap", map);
		}
		return mav;
	}
	
	/**
	 * Combines getTitleMap and getIdeaMap. It fills ideaMap with string lists, titleMap with one
	 * title per code, and ideaCode with the code list. If the user has no style codes, all three
	 * attributes are null.
	 */
	@RequestMapping("/getIdea")
	public ModelAndView getIdea(String processInstanceId,
			HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		String userId = (String)request.getSession().getAttribute("userId");
		List<String> ideaCode = bpmIdeaService.getIdeaSytleCode(processInstanceId, userId);
		List<String> list;
		Map<String,String> mapTitle = new HashMap<String,String>();
		//根据处理类型来获取多个格式意见汇总信息
		if (ideaCode == null || ideaCode.size() == 0) {
			mav.addObject("ideaMap", null);
			mav.addObject("titleMap", null);
			mav.addObject("ideaCode", null);
			return mav;
		} else {
			// Titles come from per-code queries, while the ideas come from the map below, so the
			// key sets of titleMap and ideaMap are built independently.
			for(String code : ideaCode){
				List<Idea> ideaList = bpmIdeaService.getIdeaListByProcessInstIdeaAndCode(processInstanceId, code, userId);
				if(ideaList==null||ideaList.size()==0)
					continue;
				else
					mapTitle.put(code,getTitle(ideaList));
			}
			Map<String,List<Idea>> map = bpmIdeaService.getIdeaMapByProcessInstanceId(processInstanceId, userId);
			Map<String,List<String>> mapIdea = new HashMap<String,List<String>>();
			// An entry is dropped when its idea list is empty or converts to an empty string list,
			// so ideaMap only holds groups with text to show.
			for(Map.Entry<String, List<Idea>> entry : map.entrySet()) {
				List<Idea> ideaList = entry.getValue();
				if(ideaList==null||ideaList.size()==0)
					continue;
				else {
					list = bpmIdeaService.getIdeaStrByList(ideaList);
					if(list==null||list.size()==0)
						continue;
					else{
						mapIdea.put(entry.getKey(),list);
					}
				}
			}
			mav.addObject("ideaMap", mapIdea);
			mav.addObject("titleMap", mapTitle);
			mav.addObject("ideaCode", ideaCode);
			return mav;
		}

	}


	/**
	 * Like getIdea, but it returns CommentUserId records in finish-time order, and it takes the
	 * titles from the map entries instead of querying each code.
	 */
	@RequestMapping("/getImageIdea")
	public ModelAndView getImageIdea(String processInstanceId,
								HttpServletRequest request, HttpServletResponse response) {
		ModelAndView mav = new ModelAndView();
		String userId = SessionHelper.getLoginSysUserId(request);

		List<String> ideaCode = bpmIdeaService.getIdeaSytleCode(processInstanceId, userId);
		Map<String,String> mapTitle = new HashMap<String,String>();
		//根据处理类型来获取多个格式意见汇总信息
		if (ideaCode == null || ideaCode.size() == 0) {
			mav.addObject("ideaMap", null);
			mav.addObject("titleMap", null);
			mav.addObject("ideaCode", null);
			return mav;
		} else {

			Map<String,List<Idea>> map = bpmIdeaService.getIdeaMapByProcessInstanceId(processInstanceId, userId);
			Map<String,List<CommentUserId>> mapIdea = new HashMap<String,List<CommentUserId>>();
			for(Map.Entry<String, List<Idea>> entry : map.entrySet()) {
				List<Idea> ideaList = entry.getValue();
				if(ideaList==null||ideaList.size()==0)
					continue;
				else {
					// The title is stored before the comments are checked, so a group whose
					// comment list turns out empty still appears in titleMap but not in ideaMap.
					mapTitle.put(entry.getKey(),getTitle(ideaList));

					//按完成时间排序
                    bpmIdeaService.orderIdeaByFinishTime(ideaList);
                    // The sort result is not used, so the order getCommentByList sees is whatever
                    // the sort call left in ideaList.
                    List<CommentUserId> commentList = bpmIdeaService.getCommentByList(ideaList);
                    if(commentList==null||commentList.size()==0)
                        continue;
                    else {
                        mapIdea.put(entry.getKey(),commentList);
                    }
					
				}
			}
			mav.addObject("ideaMap", mapIdea);
            mav.addObject("titleMap", mapTitle);
            mav.addObject("ideaCode", ideaCode);
			return mav;
		}
	}

}
