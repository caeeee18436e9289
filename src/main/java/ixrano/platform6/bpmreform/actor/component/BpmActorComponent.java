/*
 * Builds the HTML and inline script of a workflow task's actor-selection page. Each constructor
 * writes its markup into the shared buffer, and toString returns that buffer. The list constructor
 * picks a branch view when there is more than one task, and otherwise hands off to the single-task
 * constructor. That constructor renders either a selection layout, made of a west tree and tab
 * area plus a center panel of selected users, or an error span when the task offers no candidates.
 * The inner classes are non-static and read the outer taskUserSelect and taskUserSelects when
 * their toString runs, so those fields must be set before they are created. The generated script
 * reads page-level variables such as processInstanceId, executionId, taskId, outcome,
 * targetActivityName, type, secretLevel and formId, and it calls page functions such as
 * selectorDataBranch and removeAll.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.api.sysshirolog.utils.SecurityUtil;
import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;
import ixrano.platform6.bpmclient.dto.org.impl.UserImpl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.web.util.HtmlUtils;

public class BpmActorComponent {

    /**
     * Holds the finished markup; it is filled once by whichever constructor runs and is only read
     * afterwards by toString.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * Task whose candidate lists drive the single-task layout; it is null for the list constructor
     * and is set to null on purpose for the add-user, supersede and transmit types.
     */
    protected TaskVoForUserSelect taskUserSelect;

    /**
     * Branch tasks, each rendered as its own row; the branch view sorts this list in place.
     */
    protected List<TaskVoForUserSelect> taskUserSelects;
    //用户选择界面跳转分支任务选人
    public BpmActorComponent(List<TaskVoForUserSelect> taskUserSelects,String type) {
        this.taskUserSelects = taskUserSelects;
        //如果是分支流程
        if (taskUserSelects != null && taskUserSelects.size() > 1) {
            // With two or more tasks, only the branch rows are rendered, and this object's own
            // taskUserSelect stays null.
            buffer.append(new BpmActorComponentBranchSelect().toString());
        } else {
            //如果是其他任务(非分支）
            buffer.append(new BpmActorComponent(taskUserSelects != null && !taskUserSelects.isEmpty() ? taskUserSelects.get(0) : null, type).toString());
        }
    }
    public BpmActorComponent(TaskVoForUserSelect taskUserSelect, String type) {
        this.taskUserSelect = taskUserSelect;
        // This is true only when the task is present and all seven candidate lists (dept, org,
        // user, role, model, group, position) are empty. A null task falls through to the plain
        // layout below.
        if (this.taskUserSelect != null && this.taskUserSelect.getDeptList().size() == 0 && this.taskUserSelect.getOrgList().size() == 0 &&
                this.taskUserSelect.getUserList().size() == 0 && this.taskUserSelect.getRoleList().size() == 0 && this.taskUserSelect.getModelList().size() == 0 &&
                this.taskUserSelect.getGroupList().size() == 0 && this.taskUserSelect.getPositionList().size() == 0) {
            // The type must be non-null when this is reached. Only these three types may go on
            // without configured candidates.
            if (type.equals("doadduser") || type.equals("dosupersede") || type.equals("dotransmit")) {
                // The field is cleared before the layout objects are created, so they render for
                // no task: for example, the nav tab then shows a single active department tab and
                // isAutoUserSelect returns false.
                this.taskUserSelect = null;
                buffer.append(new BpmActorComponentLayoutSelect().toString());
                buffer.append(new BpmActorComponentLayoutTargetSelected().toString());
            } else {
                // Any other type with no candidates gets only this error span and no selection
                // layout.
                buffer.append("<span>流程节点配置错误！</span>");
            }

        } else {
            buffer.append(new BpmActorComponentLayoutSelect().toString());
            buffer.append(new BpmActorComponentLayoutTargetSelected().toString());
        }
    }

    /**
     * Used when some users are already chosen: they are shown as selected in the center panel. The
     * task must be non-null, since its lists are read without a check.
     */
    public BpmActorComponent(TaskVoForUserSelect taskUserSelect, List<UserImpl> users) {
        this.taskUserSelect = taskUserSelect;
        // Unlike the other constructor, the model list is not checked here, so a task whose only
        // candidates are models still gets the error span.
        if ( this.taskUserSelect.getDeptList().size() == 0 && this.taskUserSelect.getOrgList().size() == 0 &&
                this.taskUserSelect.getUserList().size() == 0 && this.taskUserSelect.getRoleList().size() == 0 &&
                this.taskUserSelect.getGroupList().size() == 0 && this.taskUserSelect.getPositionList().size() == 0){
            buffer.append("<span>流程节点配置错误！</span>");
        }else{
            // The left layout renders first, so its tabs see the task's original user list before
            // the target panel replaces it with the given users.
            buffer.append(new BpmActorComponentLayoutSelect().toString());
            buffer.append(new BpmActorComponentLayoutTargetSelected(users).toString());
        }
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
    /**
     * Renders one table row per branch task, each with a read-only input, a button and its own
     * script that opens a user-picker dialog.
     */
    private class BpmActorComponentBranchSelect {
        private ObjectMapper objectMapper = new ObjectMapper();
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<div data-options=\"region:'center',split:true\" style=\"width: 100%;padding-top:20px;\">\n");
            buffer.append("<table width=\"100%\" height:\"100%\" ><tr><td width=\"100%\" align=\"center\">\n");
            buffer.append("<table class=\"form_commonTable\" style=\"width: 80%;\">\n");
            // Sorts the shared list in place using the element type's natural order, so the row
            // index used in ids below follows the sorted order and not the caller's original
            // order.
            Collections.sort(taskUserSelects);
            try {
                for(int i = 0; i < taskUserSelects.size(); i++) {
                    TaskVoForUserSelect branchTaskVoForUserSelect = taskUserSelects.get(i);
                    if (branchTaskVoForUserSelect != null) {
                        //移除secretVar
                        branchTaskVoForUserSelect.getCurrentActivityAttr().remove("secretVar");
                        String isMustUser = branchTaskVoForUserSelect.getCurrentActivityAttr().get("isMustUser");
                        // Foreach activities never show the required marker; the marker appears
                        // only when the value is exactly "yes", so the override just rules that
                        // out.
                        if("foreach".equals(branchTaskVoForUserSelect.getActivityType())){
                            isMustUser = "false";
                        }
                        String brachTitle = branchTaskVoForUserSelect.getCurrentActivityAttr().get("activityAlias");
                        // Ids get the row index so each row has a unique function and input; for
                        // example the third row (i = 2) gets selectBrachActorUser_2 and
                        // selectBrachActorUser_input__2.
                        String javaScriptFunctionDefinition = "selectBrachActorUser_" + i;
                        String input_id = "selectBrachActorUser_input__" + i;
                        String activityName =
                                branchTaskVoForUserSelect.getCurrentActivityAttr().get("activityName");
                        buffer.append("<tr> \n");
                        // The red asterisk carries the activity name in _requiredName, so page
                        // code can report which branch is missing a selection.
                        buffer.append("\t<td align=\"right\" height=\"50px\" nowrap=\"nowrap\"><label >")
                                .append("yes".equals(isMustUser) ? "<span style=\"color:red;\" class=\"_required\" _requiredName=\"" + activityName + "\">*</span>" : "")
                                .append(brachTitle)
                                .append(":</label></td>");
                        // The input starts out showing the auto-selected users' names, or nothing
                        // when there are none.
                        buffer.append("\t<td ><div class=\"input-group\" style='width:80%;'>")
                                .append("<input type=\"text\" readonly class=\"form-control\"")
                                .append(" value=\"")
                                .append(getInputValueForSelectBranchActorUserSelector(branchTaskVoForUserSelect))
                                .append("\"")
                                .append(" id=\"")
                                .append(input_id)
                                .append("\" name=\"")
                                .append(input_id)
                                .append("\">");
                        buffer.append("<span class=\"input-group-addon\" id=\"basic-addon2\" style=\"cursor: pointer;\" onClick=\"")
                                .append(javaScriptFunctionDefinition)
                                .append("();return false;\">");
                        // The button icon depends on SecurityUtil.fixieBrowser$IE_67(); either way
                        // the click calls the row's generated function.
                        if (SecurityUtil.fixieBrowser$IE_67()) {
                            buffer.append("<div style=\"display:inline;\" class=\"userButton userIcon\" style=''></div>");
                        } else {
                            buffer.append("<div class=\"glyphicon glyphicon-user\" style=''></div>");
                        }
                        // Each row's script sits inside its button span, so the function and the
                        // branch's global array are defined as the row is parsed.
                        buffer
                                .append(selectBranchActorUserJavaScriptFunction(input_id, brachTitle,
                                        javaScriptFunctionDefinition, branchTaskVoForUserSelect, activityName))
                                .append("</span>")
                                .append("</div></td>");

                        buffer.append("</tr>\n");
                    }
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            buffer.append("</table>\n");
            buffer.append("</td></tr></table><tr><td width=\"100%\" align=\"center\">\n");
            buffer.append("</div>");
            return buffer.toString();
        }

        /**
         * Joins the HTML-escaped userName of each auto-selected user, each followed by a space;
         * for example users A and B give "A B ". A user without userName shows as "null" through
         * String.valueOf.
         */
        private String getInputValueForSelectBranchActorUserSelector(TaskVoForUserSelect branchTaskVoForUserSelect) {
            BpmActorComponentUserAutoSelector autoSelector = new BpmActorComponentUserAutoSelector(branchTaskVoForUserSelect);
            if(autoSelector.isAutoUserSelect()){
                List<Map<String, String>> users = autoSelector.getAutoSelectorList();
                if(users != null && users.size() > 0){
                    StringBuffer inputValue = new StringBuffer();
                    for(int i = 0; i < users.size(); i++){
                        Map<String, String> user = users.get(i);
                        inputValue.append(HtmlUtils.htmlEscape(String.valueOf(user.get("userName")))).append(" ");
                    }

                    return inputValue.toString();
                }
            }

            // The input starts empty when the branch is not auto-select or the selector returns no
            // users.
            return "";
        }
        /**
         * Returns a JSON array of the auto-selected users, or "" when there is none. The caller
         * checks for "" to decide between preset data and an empty array. It is written into a
         * script, so "</" becomes "<\/" and a name holding "</script>" cannot end the script.
         */
        private String getArrayValueForSelectBranchActorUserSelector(TaskVoForUserSelect branchTaskVoForUserSelect) throws JsonProcessingException {
            BpmActorComponentUserAutoSelector autoSelector = new BpmActorComponentUserAutoSelector(branchTaskVoForUserSelect);
            if(autoSelector.isAutoUserSelect()){
                List<Map<String, String>> users = autoSelector.getAutoSelectorList();
                if(users != null && users.size() > 0){
                    return objectMapper.writeValueAsString(users).replace("</", "<\\/");
                }
            }

            return "";
        }

        /**
         * Emits a script that declares a global array branchSelectedUser_<activityName> and the
         * row's dialog function. activityName is placed directly into JavaScript identifiers, so
         * it must be valid as part of one.
         */
        private String selectBranchActorUserJavaScriptFunction(
                String input_id,
                String title,
                String javaScriptFunctionDefinition,
                TaskVoForUserSelect branchTaskVoForUserSelect,
                String activityName) throws JsonProcessingException {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<script type=\"text/javascript\">\n");

            String branchActorUserSelectorValue = getArrayValueForSelectBranchActorUserSelector(branchTaskVoForUserSelect);
            // With auto-selected users, the array starts with them and is reported to
            // selectorDataBranch at once; otherwise it starts empty and nothing is reported until
            // the dialog is confirmed.
            if(branchActorUserSelectorValue != null && branchActorUserSelectorValue.trim().length() > 0){
                buffer.append("   var branchSelectedUser_").append(activityName).append(" = ").append(branchActorUserSelectorValue).append(";\n");
                buffer.append("selectorDataBranch(branchSelectedUser_").append(activityName).append(",'").append(activityName).append("',outcome);\n");
            }else{
               buffer.append("   var branchSelectedUser_").append(activityName).append(" = new Array();\n");
            }
            buffer.append(" function ").append(javaScriptFunctionDefinition).append("(){\n");
            // The full task, minus the removed secretVar key, is written as a literal inside the
            // function, so it is fixed when the page is rendered.
            buffer.append(" var data = ").append(objectMapper.writeValueAsString(branchTaskVoForUserSelect).replace("</", "<\\/")).append(";\n");
            buffer.append(" top.layer.open({\n");
            buffer.append(" skin: 'bs-modal',");
            buffer.append(" title: '分支节点【" + title + "】选人',\n");

            // Math.random() runs in Java at render time, so the j parameter is fixed for each
            // render and does not change per click; the other parameters are joined from page
            // variables when the function runs.
            buffer.append(" content:'platform/bpmActor/bpmSelectUserAction2/branchSelect?j=").append(Math.random())
                    .append("&processInstanceId='+processInstanceId+'&executionId='+executionId+'&taskId='+taskId+'&outcome='+outcome+'&targetActivityName='+targetActivityName+'&type='+type+'&activityName=").append(activityName)
                    .append("&secretLevel='+secretLevel + '&formId=' + formId,\n");
            buffer.append(" area: ['760px', '455px'],\n");
            buffer.append(" type:2,\n");
            buffer.append(" shade:0.3,\n");
            buffer.append(" btn: ['确定', '关闭'],\n");
            buffer.append(" yes:function(index, layer){\n");
            // The confirm handler empties the array in place with splice, so the same array object
            // that was passed to selectorDataBranch is refilled rather than replaced.
            buffer.append("    branchSelectedUser_").append(activityName).append(".splice(0,branchSelectedUser_").append(activityName).append(".length);\n");
            buffer.append("    var iframeWin = layer.find('iframe')[0].contentWindow;\n");
            buffer.append("    var users = iframeWin.getSelectedUsers();\n");
            buffer.append("    var selectedUserInput = '';\n");
            buffer.append("    for(var i  = 0 ; i < users.length; i++){\n");
            buffer.append("    	var user = users[i];\n");
            // The input text lists each chosen user as name(dept) followed by a space, for example
            // "Li(Finance) Wang(HR) ".
            buffer.append("    	selectedUserInput += user.userName + '(' + user.deptName + ')' + ' ';\n");
            buffer.append("     branchSelectedUser_").append(activityName).append(".push(user);\n");
            buffer.append("    }");
            // After the array is refilled, selectorDataBranch receives the new selection with the
            // current outcome, and only then is the input updated and the dialog closed.
            buffer.append("     selectorDataBranch(branchSelectedUser_").append(activityName).append(",'").append(activityName).append("',outcome);\n");
            buffer.append("     $(\"#").append(input_id).append("\").val(selectedUserInput);\n");
            buffer.append("     top.layer.close(index);\n");
            buffer.append("},\n");
            buffer.append(" cancel:function(index,layer){\n");
            buffer.append("     top.layer.close(index);\n");
            buffer.append("},\n");
            buffer.append("init:function(index, layer){");
            buffer.append("},\n");
            // On opening, each user already in the branch array is turned into {id, name,
            // attributes: {deptId, deptName}} and passed to the dialog's selectorData, so earlier
            // picks show as selected.
            buffer.append("success:function (layero, index){\n");
            //初始化支线人员
            buffer.append("var iframeWin = layero.find('iframe')[0].contentWindow;\n");
            buffer.append("for(var i = 0; i < branchSelectedUser_" + activityName + ".length; i++){\n");
            buffer.append("var user = branchSelectedUser_" + activityName + "[i];\n");
            buffer.append("var obj = {\n");
            buffer.append("id: user.userId,\n");
            buffer.append("name: user.userName,\n");
            buffer.append("attributes:{\n");
            buffer.append("deptId:user.deptId,\n");
            buffer.append("deptName:user.deptName\n");
            buffer.append("}\n");
            buffer.append("};\n");
            buffer.append("iframeWin.selectorData(obj);\n");
            buffer.append("}\n");
            buffer.append("}\n");
            buffer.append(" });\n");
            buffer.append("}\n");
            buffer.append("</script>\n");

            return buffer.toString();
        }
    }
    /**
     * Left region, 350px wide. When SecurityUtil.fixieBrowser$IE_67() is true it renders the
     * EasyUI nav tab; otherwise it renders the tab strip and then its content, all from the outer
     * taskUserSelect at render time.
     */
    private class BpmActorComponentLayoutSelect {
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("<div data-options=\"region:'west',split:true\" style=\"width: 350px\">\n");
            if (SecurityUtil.fixieBrowser$IE_67()) {
                buffer.append(new BpmActorComponentNavTabEasyUI(taskUserSelect).toString());
            }else{
                buffer.append(new BpmActorComponentNavTab(taskUserSelect).toString());
                buffer.append(new BpmActorComponentNavTabContent(taskUserSelect).toString());
            }
            buffer.append("</div>");

            return buffer.toString();
        }
    }

    /**
     * Center panel with a remove-all button and the selectorTarget div, filled with either the
     * given users or the task's auto-selected users.
     */
    private class BpmActorComponentLayoutTargetSelected {
        private ObjectMapper objectMapper = new ObjectMapper();
        /**
         * This is null when the no-argument constructor is used, and in that case only
         * auto-selection can fill the panel.
         */
        private List<UserImpl> _users;

        public BpmActorComponentLayoutTargetSelected(){

        }

        public BpmActorComponentLayoutTargetSelected(List<UserImpl> users){
            this._users = users;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            // The two branches produce the same structure; they differ only in the trash icon
            // classes and an overflow style on the table.
            if (SecurityUtil.fixieBrowser$IE_67()) {
                buffer.append("<div data-options=\"region:'center'\" style=\"width: 300px; background: #eeeeee;\"/>\n");
                buffer.append("<table style='width: 100%; height: 100%' border=\"0\" style=\"overflow:hidden;\">\n");
                buffer.append("\t<tr height=\"35px\">\n");
                buffer.append("\t\t<td align=\"right\" valign=\"bottom\" style='border-bottom: 1px solid #dddddd'>\n");
                buffer.append("	<span class=\"icon icon-trash\" aria-hidden=\"true\" style='cursor: pointer;' onclick=\"removeAll();return false;\"></span>&nbsp;\n");
                buffer.append("	</td>\n");
                buffer.append("	</tr>\n");
                buffer.append("	<tr>\n");
                buffer.append("		<td style=\"background-color: #ffffff\" valign=\"top\" align=\"left\">\n");
                buffer.append("			<div id=\"selectorTarget\">\n");
                // Given users take priority over auto-selection. They replace the outer task's
                // user list, so the selector below, and anything that reads the task later, sees
                // them.
                if (_users != null && _users.size() > 0) {
                    taskUserSelect.setUserList(_users);
                    BpmActorComponentUserAutoSelector selected = new BpmActorComponentUserAutoSelector(taskUserSelect);
                    buffer.append(selected.toString());
                    buffer.append("<script type=\"text/javascript\">");
                    try {
                        // Sets the page-level selectedUsers from the same list that was rendered
                        // above ("</" written as "<\/", so no name can end the script). On failure
                        // the stack trace is printed and the script tag is still closed.
                        buffer.append("selectedUsers = ").append(objectMapper.writeValueAsString(selected.getAutoSelectorList()).replace("</", "<\\/"));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }

                    buffer.append("</script>");
                }else if(this.isAutoUserSelect()){
                    BpmActorComponentUserAutoSelector selected = new BpmActorComponentUserAutoSelector(taskUserSelect);
                    buffer.append(selected.toString());
                    buffer.append("<script type=\"text/javascript\">");
                    try {
                        buffer.append("selectedUsers = ").append(objectMapper.writeValueAsString(selected.getAutoSelectorList()).replace("</", "<\\/"));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }

                    buffer.append("</script>");
                }
                buffer.append("</div>\n");
                buffer.append("		</td>\n");
                buffer.append("	</tr>\n");
                buffer.append("</table>\n");
                buffer.append("</div>\n");
            } else {
                buffer.append("<div data-options=\"region:'center'\" style=\"width: 300px; background: #eeeeee;\"/>\n");
                buffer.append("<table style='width: 100%; height: 100%' border=\"0\">\n");
                buffer.append("\t<tr height=\"35px\">\n");
                buffer.append("\t\t<td align=\"right\" valign=\"bottom\" style='border-bottom: 1px solid #dddddd'>\n");
                buffer.append("	<span class=\"glyphicon glyphicon-trash\" aria-hidden=\"true\" style='cursor: pointer;' onclick=\"removeAll();return false;\"></span>&nbsp;\n");
                buffer.append("	</td>\n");
                buffer.append("	</tr>\n");
                buffer.append("	<tr>\n");
                buffer.append("		<td style=\"background-color: #ffffff\" valign=\"top\" align=\"left\">\n");
                buffer.append("			<div id=\"selectorTarget\">\n");
                if(_users != null && _users.size() > 0){
                    taskUserSelect.setUserList(_users);
                    BpmActorComponentUserAutoSelector selected = new BpmActorComponentUserAutoSelector(taskUserSelect);
                    buffer.append(selected.toString());
                    buffer.append("<script type=\"text/javascript\">");
                    try {
                        buffer.append("selectedUsers = ").append(objectMapper.writeValueAsString(selected.getAutoSelectorList()).replace("</", "<\\/"));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }

                    buffer.append("</script>");
                }else if(this.isAutoUserSelect()){
                    BpmActorComponentUserAutoSelector selected = new BpmActorComponentUserAutoSelector(taskUserSelect);
                    buffer.append(selected.toString());
                    buffer.append("<script type=\"text/javascript\">");
                    try {
                        buffer.append("selectedUsers = ").append(objectMapper.writeValueAsString(selected.getAutoSelectorList()).replace("</", "<\\/"));
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }

                    buffer.append("</script>");
                }
                buffer.append("</div>\n");
                buffer.append("		</td>\n");
                buffer.append("	</tr>\n");
                buffer.append("</table>\n");
                buffer.append("</div>\n");
            }

            return buffer.toString();
        }
        
        /**
         * This is true only for a non-null task whose userSelectType attribute is exactly "auto";
         * a task cleared to null always gives false.
         */
        public boolean isAutoUserSelect(){
            if(taskUserSelect != null && "auto".equals(taskUserSelect.getCurrentActivityAttr().get("userSelectType"))){
                return true;
            }

            return false;
        }
    }
}
