// Stand-in for the remote BPM engine: a task (work item) of one user at one step.
package ixrano.platform6.stubs.bpmengine.model;

import java.util.Date;

public class Task {
    public static final String TODO = "todo";
    public static final String DONE = "done";
    /** removed without being done (sent back, withdrawn, jumped, ended, superseded) */
    public static final String CANCELLED = "cancelled";
    public static final String KIND_TASK = "task";
    public static final String KIND_READER = "reader";

    public String id;
    public String instanceId;
    public String executionId;
    public String activity;
    public String activityAlias;
    /** the task's own title (changeTaskTitle...); else the instance's title shows */
    public String title;
    public String kind = KIND_TASK;
    public String assignee;
    public String assigneeName;
    public String deptId;
    public String deptName;
    public String state = TODO;
    /** why it was cancelled or how it was finished: the outcome, "back", "withdraw", "jump", "end", "supersede" ... */
    public String outcome;
    public Date createTime;
    public Date endTime;
    /** order of finishing among all tasks (0 while to do) */
    public long doneOrder;
    /** the user who sent it here and the task that user finished */
    public String fromUser;
    public String fromTaskId;

    public boolean isTodo() {
        return TODO.equals(state);
    }
}
