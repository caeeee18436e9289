/*
 * Assembles the whole participant-picker tab panel as one HTML string at construction time;
 * toString only returns that buffer. For each non-empty list in the task it adds a tab, in this
 * order: departments or organisations, users, roles, models, groups and positions. Tree tabs get a
 * search box carrying the component's datas as escaped JSON, a ul with the component id, and the
 * tree script wrapped in a document-ready handler. The user tab embeds the grid's HTML directly.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

/**
 * 参与者选择的tab页UI展示，需调用toString()
 */
public class BpmActorComponentNavTabEasyUI {
	/**
	 * Filled once by the constructor, so every call to toString returns the same text.
	 */
	StringBuffer buffer = new StringBuffer();

	/**
	 * 构造器
	 * @param taskUserSelect
	 */
	public BpmActorComponentNavTabEasyUI(TaskVoForUserSelect taskUserSelect){
		if(taskUserSelect != null){
			// Set to false after the first tab is added, so only that tab gets the active class
			// and later tabs get an empty class.
			boolean isActive = true;
			this.buffer.append("<div id='myUsersTab' class='easyui-tabs'>\n");
			if((taskUserSelect.getDeptList() != null && taskUserSelect.getDeptList().size() > 0) || (taskUserSelect.getOrgList() != null && taskUserSelect.getOrgList().size() > 0) ){
				BpmActorComponentInterface component = new BpmActorComponentNavTabContentDeptTree(taskUserSelect);
				// The component id must be set before getTabContent runs, because it becomes the
				// ul id and the selector the tree script initialises.
				component.setComponentId("orgDept_Tree");
				this.buffer.append(this.getTabContent("orgDept", isActive, component, "部门"));
				isActive = false;
			}

			if(taskUserSelect.getUserList() != null && taskUserSelect.getUserList().size() > 0){
				this.buffer.append(this.getTabContent("userList", isActive, new BpmActorComponentNavTabContentUserGrid(taskUserSelect), "用户"));
				isActive = false;
			}

			if(taskUserSelect.getRoleList() != null && taskUserSelect.getRoleList().size() > 0){
				BpmActorComponentInterface component = new BpmActorComponentNavTabContentRoleTree(taskUserSelect);
				component.setComponentId("role_Tree");
				this.buffer.append(this.getTabContent("role", isActive, component, "角色"));
				isActive = false;
			}

			if(taskUserSelect.getModelList() != null && taskUserSelect.getModelList().size() > 0){
				BpmActorComponentInterface component = new BpmActorComponentNavTabContentModelTree(taskUserSelect);
				component.setComponentId("model_Tree");
				this.buffer.append(this.getTabContent("model", isActive, component, "型号"));
				isActive = false;
			}

			if(taskUserSelect.getGroupList() != null && taskUserSelect.getGroupList().size() > 0){
				BpmActorComponentInterface component = new BpmActorComponentNavTabContentGroupTree(taskUserSelect);
				component.setComponentId("group_Tree");
				this.buffer.append(this.getTabContent("group", isActive, component, "群组"));
				isActive = false;
			}

			if(taskUserSelect.getPositionList() != null && taskUserSelect.getPositionList().size() > 0){
				BpmActorComponentInterface component = new BpmActorComponentNavTabContentPositionTree(taskUserSelect);
				component.setComponentId("position_Tree");
				this.buffer.append(this.getTabContent("position", isActive, component,"岗位"));
			}
		} else {
			// With no task, a single department tab is rendered inside a tab-content div rather
			// than the easyui-tabs container.
			this.buffer.append("<div id='myTabContent' class='tab-content'>\n");
			//默认加载部门树
			BpmActorComponentInterface component = new BpmActorComponentNavTabContentDeptTree(taskUserSelect);
			component.setComponentId("orgDept_Tree");
			this.buffer.append(this.getTabContent("orgDept", true, component, "部门"));
		}
		this.buffer.append("</div>\n");
	}

	/**
	 * @param id 設置tab的div的id
	 * @param isActive 是否为激活的tab
	 * @param component 组件
	 * @param title
	 * @return String
	 */
	private String getTabContent(String id,boolean isActive,BpmActorComponentInterface component, String title){
		StringBuffer content = new StringBuffer();
		content.append("<div style=\"background-color:#ffffff;\" class='").append(isActive?"active":"").append("'").append(" title='").append(title).append("' id='").append(id).append("_Tab'>\n");
		// The user tab is recognised by its id. It gets no search box or tree script because the
		// grid renders its own markup and handler.
		if(id.equals("userList")){
			content.append(component.toString()).append("\n");
		} else {
			content.append(this.searchContent(id,component.datas()));
			content.append("<ul id='").append(component.getComponentId()).append("' class='ztree'></ul>\n");
			content.append(this.getJavaScript(component)).append("\n");
		}
		content.append("</div>\n");
		return content.toString();
	}

	/**
	 * 树查询的div
	 * @param searchType
	 * @param condition
	 * @return String
	 */
	private String searchContent(String searchType, List<Map<String,Object>> condition){
		StringBuffer buffer = new StringBuffer();
		ObjectMapper objectMapper = new ObjectMapper();
		String searchCondition = "";
		try {
			// If serialisation fails, the stack trace is printed and both search attributes carry
			// an empty string.
			searchCondition = objectMapper.writeValueAsString(condition);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		buffer.append("<div class=\"input-group  input-group-sm\" >\n");
		// The JSON is HTML-escaped because it sits inside a double-quoted attribute; for example,
		// a quote in a value becomes &quot;.
		buffer.append("<input class=\"form-control\" placeholder=\"输入用户名或拼音检索...\" type=\"text\" id=\"search-user\" name=\"search-user\" searchCondition=\"").append(escapeHtml(searchCondition)).append("\" searchType=\"").append(searchType).append("\"/> \n");
		buffer.append(" <div class=\"searchResult\"></div>\n");
		buffer.append("<span class=\"input-group-btn\">\n");
		buffer.append("     <button id=\"btn-search-user\" class=\"btn btn-default\" type=\"button\" searchCondition=\"").append(escapeHtml(searchCondition)).append("\" searchType=\"").append(searchType).append("\">\n");
		buffer.append("  \t\t\t<span class=\"icon icon-search\"></span>\n");
		buffer.append("      </button>\n");
		buffer.append("  </span>\n");
		buffer.append("</div>\n");

        return buffer.toString();
	}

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

	/**
	 * tree的javaScript
	 * @param component 树型组件接口
	 */
	private String getJavaScript(BpmActorComponentInterface component){
        StringBuffer javaScript = new StringBuffer();
		javaScript.append("<script type='text/javascript'>\n");
		javaScript.append("$(document).ready(function(){\n");
		// For tree components, toString yields the init script, so wrapping it here makes it run
		// only after the DOM, including the ul, is ready.
		javaScript.append(component.toString());
		javaScript.append("});\n");
		javaScript.append("</script>\n");
		return javaScript.toString();
	}

	/**
	 * @return buffer.toString();
	 */
	@Override
    public String toString(){
		return this.buffer.toString();
	}
}
