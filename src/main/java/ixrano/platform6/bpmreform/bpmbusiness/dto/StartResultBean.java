/*
 * Reports where a newly started process stands: its instance id, the execution id, the name of the
 * activity reached and that activity's assignee. It is a serializable bean of four Strings with
 * plain accessors. Values are stored exactly as set, so an assignee that was never set stays null.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Start information of a process, as returned by the BPM engine.
public class StartResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String processInstanceId;
    private String executionId;
    private String activityName;
    private String assignee;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }
}
