/*
 * Builds the HTML for the actor-selection tab panes and holds it in a buffer that toString
 * returns. The constructor adds one pane for each category that has entries in the selection
 * object, in a fixed order: org/dept, user, role, model, group, position. Each pane is built by
 * getTabContent. It starts with a search box whose attributes carry the component's datas() as
 * escaped JSON. The user pane then gets the grid's own markup, and every other pane gets a ztree
 * list plus a ready-time script. A null selection still yields one org/dept pane.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

public class BpmActorComponentNavTabContent {
    /**
     * Filled once by the constructor and never cleared, so every toString call returns the same
     * markup.
     */
    StringBuffer buffer = new StringBuffer();
    public BpmActorComponentNavTabContent(TaskVoForUserSelect taskUserSelect){
        if(taskUserSelect != null){
            // Only the first pane appended gets the "in active" class, because each branch clears
            // this flag after adding its pane. Example: with no depts or orgs but some users, the
            // userList pane is the visible one.
            boolean isActive = true;
            buffer.append("<div id='myTabContent' class='tab-content'>\n");
            // The dept tree also covers orgs, so this pane appears if either of those lists has
            // entries.
            if ((taskUserSelect.getDeptList() != null && taskUserSelect.getDeptList().size() > 0) || (taskUserSelect.getOrgList() != null && taskUserSelect.getOrgList().size() > 0)){
                BpmActorComponentInterface component = new BpmActorComponentNavTabContentDeptTree(taskUserSelect);
                // The component id must be set before getTabContent, which reads it for the ul
                // element's id.
                component.setComponentId("orgDept_Tree");
                buffer.append(getTabContent("orgDept", isActive, component));
                isActive = false;
            }
            if (taskUserSelect.getUserList() != null && taskUserSelect.getUserList().size() > 0){
                // The user grid gets no component id, because getTabContent renders its markup
                // directly instead of a ztree list.
                buffer.append(getTabContent("userList", isActive, new BpmActorComponentNavTabContentUserGrid(taskUserSelect)));
                isActive = false;
            }
            if (taskUserSelect.getRoleList() != null && taskUserSelect.getRoleList().size() > 0){
                BpmActorComponentInterface component = new BpmActorComponentNavTabContentRoleTree(taskUserSelect);
                component.setComponentId("role_Tree");
                buffer.append(getTabContent("role",isActive, component));
                isActive = false;
            }
            if (taskUserSelect.getModelList() != null && taskUserSelect.getModelList().size() > 0){
                BpmActorComponentInterface component = new BpmActorComponentNavTabContentModelTree(taskUserSelect);
                component.setComponentId("model_Tree");
                buffer.append(getTabContent("model", isActive, component));
                isActive = false;
            }
            if (taskUserSelect.getGroupList() != null && taskUserSelect.getGroupList().size() > 0){
                BpmActorComponentInterface component = new BpmActorComponentNavTabContentGroupTree(taskUserSelect);
                component.setComponentId("group_Tree");
                buffer.append(getTabContent("group", isActive, component));
                isActive = false;
            }
            // Last category, so isActive is not cleared here.
            if (taskUserSelect.getPositionList() != null && taskUserSelect.getPositionList().size() > 0){
                BpmActorComponentInterface component = new BpmActorComponentNavTabContentPositionTree(taskUserSelect);
                component.setComponentId("position_Tree");
                buffer.append(getTabContent("position", isActive, component));
            }
        } else {
        	// With no selection object there is a single active orgDept pane. The dept tree
        	// accepts null: its para becomes "[]" and its search condition is an empty list.
        	buffer.append("<div id='myTabContent' class='tab-content'>\n");
            BpmActorComponentInterface component = new BpmActorComponentNavTabContentDeptTree(taskUserSelect);
            component.setComponentId("orgDept_Tree");
            buffer.append(getTabContent("orgDept", true, component));
        }
        // Closes the myTabContent wrapper in both branches.
        buffer.append("</div>\n");
    }

    /**
     * The pane's element id is the given id plus "_Tab", for example "role_Tab". The search block
     * comes first. Then the literal id "userList" selects grid output, and every other id gets a
     * ul named after the component id, followed by the component's script.
     */
    private String getTabContent(String id, boolean isActive, BpmActorComponentInterface component){
        StringBuffer content = new StringBuffer();
        content.append("<div class='tab-pane fade ").append(isActive ? "in active" : "").append("' id='").append(id).append("_Tab'>\n");
        if (id.equals("userList")){
            content.append(searchContent(id, component.datas()));
            content.append(component.toString()).append("\n");
        } else{
            content.append(searchContent(id, component.datas()));
            content.append( "<ul id='" ).append(component.getComponentId()).append("' class='ztree'></ul>\n");
            content.append(getJavaScript(component )).append("\n");
        }
        content.append( "</div>\n" );
        return content.toString();
    }

    private String searchContent(String searchType, List<Map<String, Object>> condition){
        StringBuffer buffer = new StringBuffer();
        ObjectMapper objectMapper = new ObjectMapper();
        String searchCondition = "";
        try {
            // If serialization throws, searchCondition stays "" and the attributes below carry an
            // empty value.
            searchCondition = objectMapper.writeValueAsString(condition);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        buffer.append("<div class=\"input-group  input-group-sm\" >\n");
        // Escaping is needed because the JSON is full of double quotes, which would otherwise end
        // the attribute value early.
        searchCondition = escapeAttribute(searchCondition);
        // The input and the button both carry the same searchCondition and searchType (the pane
        // id), so a script can read the condition from either element.
        buffer.append("<input class=\"form-control\" placeholder=\"输入用户名或拼音检索...\" type=\"text\" id=\"search-user\" name=\"search-user\" searchCondition=\"").append(searchCondition).append("\" searchType=\"").append(searchType).append("\"/> \n");
        buffer.append(" <div class=\"searchResult\"></div>\n");
        buffer.append("<span class=\"input-group-btn\">\n");
        buffer.append("     <button id=\"btn-search-user\" class=\"btn btn-default\" type=\"button\" searchCondition=\"").append(searchCondition).append("\" searchType=\"").append(searchType).append("\">\n");
        buffer.append("  \t\t\t<span class=\"glyphicon glyphicon-search\"></span>\n");
        buffer.append("      </button>\n");
        buffer.append("  </span>\n");
        buffer.append("</div>\n");
        return buffer.toString();
    }

    /**
     * Escapes the five HTML-special characters and maps null to "". Example: {"id":"1"} becomes
     * {&quot;id&quot;:&quot;1&quot;}. Every character is handled once, so text that is already
     * escaped gets escaped again: "&amp;" becomes "&amp;amp;".
     */
    private static String escapeAttribute(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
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
     * Wraps whatever the component's toString returns in a jQuery ready handler, so it runs only
     * after the document, including the ztree ul written just before it, has loaded.
     */
    private String getJavaScript(BpmActorComponentInterface component){
        StringBuffer javaScript = new StringBuffer();
        javaScript.append("<script type='text/javascript'>\n");
        javaScript.append("$(document).ready(function(){\n");
        javaScript.append(component.toString());
        javaScript.append("});\n");
        javaScript.append("</script>\n");
        return javaScript.toString();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
