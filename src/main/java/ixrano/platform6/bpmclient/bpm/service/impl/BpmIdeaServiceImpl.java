/*
 * Wraps REST calls to the BPM engine for processing ideas (comments) and formats idea records for
 * display. Four methods post a parameter map or an idea list to the engine host plus a fixed path
 * and return the response body when the return code is "200"; otherwise they log and throw
 * BpmException. getCommentByList and explainCommentByList walk each idea's comma-separated display
 * style and look up users and departments through the injected system APIs. The first builds
 * escaped HTML spans into new CommentUserId objects, while the second rewrites the fields of the
 * given ideas in place. orderIdeaByFinishTime sorts a list by its time text.
 */
package ixrano.platform6.bpmclient.bpm.service.impl;

import ixrano.platform6.api.bpmbusiness.vo.Idea;
import ixrano.platform6.api.session.SessionHelper;
import ixrano.platform6.api.sysuser.SysDeptAPI;
import ixrano.platform6.api.sysuser.SysUserAPI;
import ixrano.platform6.api.sysuser.SysUserDeptPositionAPI;
import ixrano.platform6.api.sysuser.dto.SysDept;
import ixrano.platform6.api.sysuser.dto.SysUser;
import ixrano.platform6.bpmclient.BpmException;
import ixrano.platform6.bpmclient.bpm.service.BpmIdeaService;
import ixrano.platform6.bpmclient.dto.sys.CommentUserId;
import ixrano.platform6.commons.utils.ComUtil;
import ixrano.platform6.core.rest.client.RestClient;
import ixrano.platform6.core.rest.client.RestClientConfig;
import ixrano.platform6.core.rest.msg.ResponseMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能说明：处理意见服务实现类
 *
 */
@Service
public class BpmIdeaServiceImpl implements BpmIdeaService {
	Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Each endpoint URL is the engine host, this path, the endpoint name and "/v1".
	 */
	public static final String BASE_REST_URL = "/api/bpm/bpmengine/bpmIdea";
	// 处理意见显示风格 ： 人
	private static String IDEA_STYLE_USER  = "user";
	// 处理意见显示风格 ： 部门
	private static String IDEA_STYLE_DEPT  = "dept";
	// 处理意见显示风格 ： 天数
	private static String IDEA_STYLE_DAY   = "day";
	// 处理意见显示风格 ： 时间
	private static String IDEA_STYLE_TIME  = "time";
	// 处理意见显示风格 ： 意见
	private static String IDEA_STYLE_IDEA  = "idea";
	// 处理意见显示风格 ： 表态
	private static String IDEA_STYLE_COMPEL  = "compel";
	// 处理意见风格 ： 签署方式（系统默认是："user,dept,time,idea"）
	private static String IDEA_STYLE_DEFAULT = "user,dept,time,idea,";
	@Autowired
	private SysUserAPI sysUserAPI;
	@Autowired
	private SysDeptAPI sysDeptAPI;
	@Autowired
	private SysUserDeptPositionAPI sysUserDeptPositionAPI;

	/**
	 * 通过流程实例id和填单人来查询自己填的处理意见
	 */
	@Override
	public Map<String, List<Idea>> getIdeaMapByProcessInstanceId(String processInstanceId, String userId) {
		Map<String, List<Idea>> ideaMap = null;
		Map<String, Object>  map = new HashMap<String,Object>();
		map.put("processInstanceId", processInstanceId);
		map.put("userId", userId);
		String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL + "/getIdeaMapByProcessInstanceId" + "/v1";
		ResponseMsg<Map<String, List<Idea>>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<Map<String, List<Idea>>>>() {
		});
		// Only the exact string "200" counts as success; any other code logs the URL and error
		// text and throws BpmException carrying that text.
		if (responseMsg.getRetCode().equals("200")) {
			ideaMap = responseMsg.getResponseBody();
			return ideaMap;
		} else {
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}  
	@Override
	public List<Idea> getIdeaListByProcessInstIdeaAndCode(
			String processInstanceId, String code, String userId) {
		List<Idea> ideaList = null;
		Map<String, Object>  map = new HashMap<>();
		map.put("processInstanceId", processInstanceId);
		map.put("code", code);
		map.put("userId", userId);
		String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL + "/getIdeaListByProcessInstIdeaAndCode" + "/v1";
		ResponseMsg<List<Idea>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<List<Idea>>>() {
		});
		if (responseMsg.getRetCode().equals("200")) {
			ideaList = responseMsg.getResponseBody();
			return ideaList;
		} else {
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}
	@Override
	public List<String> getIdeaSytleCode(
			String processInstanceId, String userId) {
		List<String> ideaCodeList = null;
		Map<String, Object>  map = new HashMap<>();
		map.put("processInstanceId", processInstanceId);
		map.put("userId", userId);
		String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL + "/getIdeaSytleCode" + "/v1";
		ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, map, new GenericType<ResponseMsg<List<String>>>() {
		});
		if (responseMsg.getRetCode().equals("200")) {
			ideaCodeList = responseMsg.getResponseBody();
			return ideaCodeList;
		} else {
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	} 
	@Override
	public List<String> getIdeaStrByList(List<Idea> ideaList) {
		List<String> ideaStrList = null;
		String url = RestClientConfig.getRestHost("bpmengine") + BASE_REST_URL + "/getIdeaStrByList" + "/v1";
		// Unlike the other calls, the idea list itself is the request body, not a parameter map.
		ResponseMsg<List<String>> responseMsg = RestClient.doPost(url, ideaList, new GenericType<ResponseMsg<List<String>>>() {
		});
		if (responseMsg.getRetCode().equals("200")) {
			ideaStrList = responseMsg.getResponseBody();
			return ideaStrList;
		} else {
			log.error("url:" + url + ",error:" + responseMsg.getErrorDesc());
			throw new BpmException(responseMsg.getErrorDesc());
		}
	}
	/**
	 * 处理意见解析,管理页面
	 */
	@Override
	public List<CommentUserId> getCommentByList(List<Idea> ideaList){
		// Ideas whose built content ends up blank are left out, so the result can be shorter than
		// the input list.
		List<CommentUserId> mesList = new ArrayList<CommentUserId>();
		for(Idea idea: ideaList){	
			String mesStyle = idea.getDisplayStyle();
			//显示风格为空时，取默认风格
			if(mesStyle==null || mesStyle.equals("")){
				mesStyle = IDEA_STYLE_DEFAULT;
			}		
			
			if(idea.getIdea()!=null && idea.getIdea().equals("")){
				
			}
			
			// Tokens are matched exactly and case-sensitively, and spaces are not trimmed: "user,
			// dept" yields " dept", which matches no style and is skipped.
			String[] array = mesStyle.split(",");
			String content = "";
			CommentUserId comment = new CommentUserId();
			// Spans are appended in token order, so the style string decides the order on screen,
			// and a repeated token renders its span twice.
			for (String s : array) {
				// 处理意见填写人
				String userId = ComUtil.replaceNull2Space(idea.getUser());
				if(IDEA_STYLE_USER.equals(s)) {
					SysUser user = this.sysUserAPI.getSysUserById(userId);
					
					// If no user is found for the id, no user span is added at all.
					if(user!=null){
						SysUser workhandUser = null;//工作交办转办记录填单人
						// The other handler is shown in parentheses only when workhand is
						// non-empty, differs from the idea's user and resolves to a user;
						// otherwise only the plain name appears.
						if(idea.getWorkhand()!=null && !idea.getWorkhand().equals("") && !idea.getWorkhand().equals(userId)){
							workhandUser = this.sysUserAPI.getSysUserById(idea.getWorkhand());
						}
						
					  if(workhandUser!=null){
						content += "<span class='idea-table-content-user'>"+escapeHtml(user.getName())+"("+escapeHtml(workhandUser.getName())+")</span> ";
					  }else{
						content += "<span class='idea-table-content-user'>"+escapeHtml(user.getName())+"</span> ";
					  }
					}
					
				}
				if (IDEA_STYLE_DEPT.equals(s)) {
					// The department comes from the user's chief department, and its name is
					// looked up in the current session's language.
					SysDept dept = this.sysUserDeptPositionAPI.getChiefDeptBySysUserId(userId);
					if(dept!=null){
						content += "<span class='idea-table-content-dept'>"+escapeHtml(this.sysDeptAPI.getSysDeptNameBySysDeptId(dept.getId(),SessionHelper.getCurrentLanguageCode()))+"</span> ";
					}
				}
				if (IDEA_STYLE_DAY.equals(s)) {
					content += "<span class='idea-table-content-day'>"+escapeHtml(String.valueOf(idea.getDay()))+"</span> ";
				}
				if (IDEA_STYLE_TIME.equals(s)) {
					content += "<span class='idea-table-content-time'>"+escapeHtml(idea.getTime())+"</span> ";
				}
				if (IDEA_STYLE_IDEA.equals(s)) {
					String _tempString = getOpType(idea.getOperateType());
					// Only the idea text is escaped; the operation prefix from getOpType is fixed
					// text and is prepended as is.
					content += "<span class='idea-table-content-idea'>"+_tempString+escapeHtml(idea.getIdea())+"</span> ";
				}
				if (IDEA_STYLE_COMPEL.equals(s)) {
					// The stance span appears only for dosubmit and dorefer operations: "yes" and
					// "no" map to the agree and disagree labels, and any other value shows the "no
					// stance" label.
					if("dosubmit".equals(idea.getOperateType()) || "dorefer".equals(idea.getOperateType())){
						String compel ="未表态";
						if("yes".equals(idea.getCompel()) ){
							compel ="同意";
						}else if("no".equals(idea.getCompel()) ){
							compel = "不同意";
						}
						content += "<span class='idea-table-content-idea'>"+compel+"</span> ";
					}
				}
			}
			comment.setComment(content);
			// userId keeps the raw user id, not the display name that was rendered above.
			comment.setUserId(ComUtil.replaceNull2Space(idea.getUser()));
			comment.setShowSign(ComUtil.replaceNull2Space(idea.getShowSign()));
			if(content!=null && !content.trim().equals(""))
				mesList.add(comment);
		}
		return mesList;
	}
	/**
	 * 处理意见解析,获取流程监控页面自定义列表展示数据
	 */
	@Override
	public void explainCommentByList(List<Idea> ideaList){
		for(Idea idea: ideaList){	
			String mesStyle = idea.getDisplayStyle();
			//显示风格为空时，取默认风格
			if(mesStyle==null || mesStyle.equals("")){
				mesStyle = IDEA_STYLE_DEFAULT;
			}		
			
			String[] array = mesStyle.split(",");
			// The raw id is captured before the user field is overwritten with a display name
			// below, so the department lookup in the same loop and setUserId still see the id.
			String userId = ComUtil.replaceNull2Space(idea.getUser());
			idea.setUserId(userId);
			for (String s : array) {
				if(IDEA_STYLE_USER.equals(s)) {
					String userString = "";
					SysUser user = this.sysUserAPI.getSysUserById(userId);
					
					if(user!=null){
						SysUser workhandUser = null;//工作交办转办记录填单人
						if(idea.getWorkhand()!=null && !idea.getWorkhand().equals("") && !idea.getWorkhand().equals(userId))
							workhandUser = this.sysUserAPI.getSysUserById(idea.getWorkhand());
						
					  if(workhandUser!=null){
						  userString =user.getName()+"("+workhandUser.getName()+")" ;
					  }else{
						  userString =user.getName() ;
					  }
					}
					// The user field becomes an empty string when no user is found for the id.
					idea.setUser(userString);
				}
				if (IDEA_STYLE_DEPT.equals(s)) {
					String deptString = "";
					SysDept dept = this.sysUserDeptPositionAPI.getChiefDeptBySysUserId(userId);
					if(dept!=null){
						deptString = this.sysDeptAPI.getSysDeptNameBySysDeptId(dept.getId(),SessionHelper.getCurrentLanguageCode());
						idea.setDeptId(dept.getId());
					}
					// dept is set to an empty string when there is no chief department, and deptId
					// is only set when one is found.
					idea.setDept(deptString);
				}
				if (IDEA_STYLE_IDEA.equals(s)) {
					String _tempString = getOpType(idea.getOperateType());
					// Unlike getCommentByList, no HTML escaping is applied here, so the stored
					// text is plain.
					idea.setIdea(_tempString+idea.getIdea());
				}
				if (IDEA_STYLE_COMPEL.equals(s)) {
					// Unlike getCommentByList, "yes" and "no" are mapped for every operation type;
					// dosubmit and dorefer without either get the "no stance" label, and all
					// others get an empty string.
					String compel ="";
					if("dosubmit".equals(idea.getOperateType()) || "dorefer".equals(idea.getOperateType()))
						compel ="未表态";
					
					if("yes".equals(idea.getCompel())){
						compel ="同意";
					}else if("no".equals(idea.getCompel())){
						compel = "不同意";
					}
					idea.setCompel(compel);
				}
			}
		}
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, for example "a<b" becomes "a&lt;b".
	 * Because the value goes through String.valueOf, a null value becomes the four-character text
	 * "null".
	 */
	private static String escapeHtml(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps an operation code to a display prefix that ends in a full-width colon. The four retreat
	 * codes share one label, as do doadduser and doadduserandsubmit. Null or unknown codes,
	 * including dosubmit, return an empty string.
	 */
	private String getOpType(String opType) {
		String _tempString = "";
		if ("dowithdraw".equals(opType)) {  // 拿回 dowithdraw
			_tempString = "拿回：";
		} else if ("doretreattoprev".equals(opType)) {  // 退回 doretreattoprev
			_tempString = "退回：";
		} else if ("doretreattodraft".equals(opType)) {  // 退回 doretreattodraft
			_tempString = "退回：";
		}  else if ("doretreattowant".equals(opType)) {  // 退回 doretreattowant
			_tempString = "退回：";
		}else if ("doretreattoactivity".equals(opType)) {  // 退回 doretreattoactivity
			_tempString = "退回：";
		}else if ("doglobaljump".equals(opType)) {  // 流程跳转 doglobaljump
			_tempString = "流程跳转：";
		}else if ("dosupersede".equals(opType)) {  // 流程转办 dosupersede
			_tempString = "流程转办：";
		}  else if ("dotransmit".equals(opType)) {  // 发送阅知 dotransmit
			_tempString = "发送阅知：";
		}  else if ("dostartsubprocess".equals(opType)) {  // 发起子流程 dostartsubprocess
			_tempString = "发起子流程：";
		} else if ("dowithdrawassigneeop".equals(opType)) {   // 减签 dowithdrawassigneeop
			_tempString = "减签：";
		} else if ("doend".equals(opType)) {    //  流程结束 doend
			_tempString = "流程结束：";
		} else if ("doadduser".equals(opType)) {   //       加签   doadduser
			_tempString = "加签：";
		} else if ("dosupplement".equals(opType)) {   // 补发
			_tempString = "补发：";
		} else if ("doadduserandsubmit".equals(opType)) {   //       加签   doadduserandsubmit
			_tempString = "加签：";
		}    else if ("dotaskreader".equals(opType)) {   //  增加读者 dotaskreader
			_tempString = "增加读者：";
		} 
		return _tempString;
	}
	/**
	 * 根据完成时间，从早到晚
	 */
	@Override
	public List<Idea> orderIdeaByFinishTime(List<Idea> ideaList){
		
		// Sorts the given list in place in ascending order of time and returns that same list
		// object.
		Collections.sort(ideaList, new Comparator<Idea>() {
			@Override
			public int compare(Idea o1, Idea o2) {

				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String t1 = o1.getTime();
				String t2 = o2.getTime();
				try {
					// Both times must match the pattern "yyyy-MM-dd HH:mm:ss"; if either fails to
					// parse, the error is logged and the pair is treated as equal.
					Date date1 = format.parse(t1);
					Date date2 = format.parse(t2);
					return date1.compareTo(date2);
				} catch (ParseException e) {
					log.error("error:" + e.getMessage());
				}
				return 0;
			}

		});
		return ideaList;
	}
}
