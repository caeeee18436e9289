/*
 * Renders the user tab as a flat list of checkboxes, one per non-null user in the task's user
 * list, followed by a script whose handler adds or removes that user through the page functions
 * selectorData and removeEvent. Each user value is escaped two ways: JavaScript-escaped inside the
 * onClick call and HTML-escaped in the value and label text. isAutoUserSelect decides whether
 * boxes start checked, and datas packs the current activity attributes into a single parameter
 * map.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BpmActorComponentInterface组件的UI展示，实现BpmActorComponentInterface接口，需调用toString()
 */
public class BpmActorComponentNavTabContentUserGrid implements BpmActorComponentInterface {
    private String _componentId;
	private TaskVoForUserSelect _taskUserSelect;

	public void setComponentId(String componentId){
		_componentId = "userGrid";
	}

	/**
     * 构造器
     * @param taskUserSelect
     */
	public BpmActorComponentNavTabContentUserGrid(TaskVoForUserSelect taskUserSelect){
		this._taskUserSelect = taskUserSelect;
	}

	/**
     * 返回用户列表的HTML
     */
	@Override
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		// An absent task or an empty user list yields an empty string, so no handler script is
		// emitted either.
		if(this._taskUserSelect != null && this._taskUserSelect.getUserList()!=null && this._taskUserSelect.getUserList().size()>0){
			for(int i=0;i<this._taskUserSelect.getUserList().size();i++){
                UserImpl user = this._taskUserSelect.getUserList().get(i);
				if(user != null){
					buffer.append("<div class='user-lsit'>");
					// On the browsers SecurityUtil flags, each checkbox gets the id userCheckN and
					// its label points at it through for. Otherwise the input is simply nested
					// inside the label.
					if(SecurityUtil.fixieBrowser$IE_67()){
						buffer.append("<label for='userCheck").append(i).append("'>").append("<input id='userCheck").append(i).append("' type=\"checkbox\" style=\"margin:0px;width:13px;\"");
					}else{
						buffer.append("<label > <input type=\"checkbox\" ");
					}
					buffer.append(this.isAutoUserSelect()?"checked":"").append(" onClick=\"userListSelector(this,'").append(escapeJs(user.getId())).append("','").append(escapeJs(user.getName())).append("','").append(escapeJs(user.getDeptId())).append("','").append(escapeJs(user.getDeptName())).append("');\"");
					buffer.append(" value=\"").append(escapeHtml(user.getId())).append("\"/>").append(escapeHtml(user.getName())).append("/").append(escapeHtml(user.getDeptName())).append("</label>").append("</div>\n");
				}
			}
			// The handler script is appended once after the loop, whenever the list is non-empty.
			buffer.append(this.getJavascript());
		}
		return buffer.toString();
	}

	/**
	 * Replaces the five characters that matter in HTML text and attributes, e.g. a<b becomes
	 * a&lt;b. A null value is written as the text "null".
	 */
	private static String escapeHtml(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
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

	private static String escapeJs(String value){
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			if(Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' || c == '.'){
				sb.append(c);
			}else{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * 用户列表勾选事件的脚本
	 */
	private String getJavascript(){
        StringBuffer javaScript = new StringBuffer();
		javaScript.append("<script type='text/javascript'>\n");
		javaScript.append(" function userListSelector(obj,userId,userName,deptId,deptName){\n");
		javaScript.append("  if(obj.checked){\n");
		javaScript.append("    var tmp = {id:userId,name:userName,attributes:{deptId:deptId,deptName:deptName}};\n");
		javaScript.append("    selectorData(tmp);\n");
		javaScript.append("   } else {\n");
		javaScript.append("      removeEvent(userId);\n");
		javaScript.append("   }\n");
		javaScript.append(" }\n");
        javaScript.append("</script>\n");
        return javaScript.toString();
	}

	/**
	 * 是否自動選擇參與者
	 * @return boolean
	 */
	public boolean isAutoUserSelect(){
		// Only the exact string auto in the userSelectType attribute counts as automatic. Any
		// other value, including a missing key, gives false.
		if(this._taskUserSelect != null && "auto".equals(this._taskUserSelect.getCurrentActivityAttr().get("userSelectType"))){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查询所需的参数数据
	 * @return List
	 */
	public List<Map<String,String>> datas(){
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		Map<String,String> _paramMap = new HashMap<String,String>();
		_paramMap.put("processInstanceId", this._taskUserSelect.getCurrentActivityAttr().get("processInstanceId"));
		String executionId = this._taskUserSelect.getCurrentActivityAttr().get("executionId");
		// executionId must be present in the attributes, because replaceAll is called on it
		// directly and a missing key would throw. Spaces are replaced by @@@ before the value is
		// stored.
		executionId = executionId.replaceAll(" ", "@@@");
		_paramMap.put("executionId", executionId);
		_paramMap.put("outcome", this._taskUserSelect.getCurrentActivityAttr().get("outcome"));
		_paramMap.put("type", this._taskUserSelect.getCurrentActivityAttr().get("type"));
		_paramMap.put("targetActivityName", this._taskUserSelect.getCurrentActivityAttr().get("targetActivityName"));
		_paramMap.put("userId", this._taskUserSelect.getCurrentActivityAttr().get("userId"));
		_paramMap.put("taskId", this._taskUserSelect.getCurrentActivityAttr().get("taskId"));
		_paramMap.put("index", this._taskUserSelect.getCurrentActivityAttr().get("index"));
		// The returned list always holds exactly one map.
		result.add(_paramMap);
		return result;
	}

	public String getComponentId() {
		return null;
	}
}
