/*
 * Builds, once in the constructor, a Bootstrap nav-tabs list that toString returns. For a task, it
 * adds one tab per non-empty candidate category in a fixed order: department, user, role, model,
 * group, position. Only the first tab added is marked active, because isActive is cleared after
 * each append. A null task yields just an active department tab, and a task with every list empty
 * yields an empty list.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

public class BpmActorComponentNavTab {

    StringBuffer buffer = new StringBuffer();
    public BpmActorComponentNavTab(TaskVoForUserSelect taskUserSelect){
        boolean isActive = false;
        if(taskUserSelect != null){
            isActive = true;
            buffer.append("<ul id='tab' class='nav nav-tabs'>\n");
            // Dept and org share one department tab, which appears if either list has entries.
            if ((taskUserSelect.getDeptList() != null && taskUserSelect.getDeptList().size() > 0) ||
                    (taskUserSelect.getOrgList() != null && taskUserSelect.getOrgList().size() > 0)) {
                buffer.append(getNavLiLabel("部门", "orgDept", isActive));
                isActive = false;
            }
            if (taskUserSelect.getUserList() != null && taskUserSelect.getUserList().size() > 0) {
                buffer.append(getNavLiLabel("用户", "userList", isActive));
                isActive = false;
            }
            if (taskUserSelect.getRoleList() != null && taskUserSelect.getRoleList().size() > 0) {
                buffer.append(getNavLiLabel("角色", "role", isActive));
                isActive = false;
            }
            if (taskUserSelect.getModelList() != null && taskUserSelect.getModelList().size() > 0) {
                buffer.append(getNavLiLabel("型号", "model", isActive));
                isActive = false;
            }
            if (taskUserSelect.getGroupList() != null && taskUserSelect.getGroupList().size() > 0) {
                buffer.append(getNavLiLabel("群组", "group", isActive));
                isActive = false;
            }
            if (taskUserSelect.getPositionList() != null && taskUserSelect.getPositionList().size() > 0) {
                buffer.append(getNavLiLabel("岗位", "position", isActive));
                isActive = false;
            }
        }else{
            isActive = true;
            buffer.append("<ul id='tab' class='nav nav-tabs'>\n");
            buffer.append(getNavLiLabel("部门", "orgDept", isActive));
        }

        buffer.append("</ul>\n");
    }

    /**
     * Each tab links to an element with id <labelId>_Tab; for example ("角色", "role", false) gives
     * <li ><a href='#role_Tab' data-toggle='tab'>角色</a></li>.
     */
    private String getNavLiLabel(String labelName,String labelId,boolean isActive){
        return "<li " + (isActive ? "class='active'" : "") + "><a href='#" + labelId + "_Tab' data-toggle='tab'>" + labelName + "</a></li>\n";
    }
    @Override
    public String toString(){
        return buffer.toString();
    }
}
