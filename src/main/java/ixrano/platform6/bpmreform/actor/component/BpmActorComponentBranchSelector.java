/*
 * Finds, among a task's next tasks, the first one whose activityName attribute matches the given
 * name. It returns null when the task is null, has no next tasks, or none of them match.
 */
package ixrano.platform6.bpmreform.actor.component;

import ixrano.platform6.bpmclient.dto.org.impl.TaskVoForUserSelect;

import java.util.List;

public class BpmActorComponentBranchSelector {

    private TaskVoForUserSelect taskVoForUserSelect;
    private String activityName;
    public BpmActorComponentBranchSelector(TaskVoForUserSelect taskVoForUserSelect, String activityName){
        this.taskVoForUserSelect = taskVoForUserSelect;
        this.activityName = activityName;
    }

    public TaskVoForUserSelect getBranchSelector(){
        if(taskVoForUserSelect != null && taskVoForUserSelect.getNextTask().size() > 0){
            List<TaskVoForUserSelect> list = this.taskVoForUserSelect.getNextTask();
            for(int i = 0; i < list.size(); i++){
                TaskVoForUserSelect task = list.get(i);
                // Null entries are skipped, and the match is an exact, case-sensitive equals
                // against the stored activityName.
                if(task != null && task.getCurrentActivityAttr().get("activityName").equals(activityName)){
                    return task;
                }
            }
        }

        return null;
    }

}
