/*
 * Serializable bean of twenty-three String properties, each held in a private field and exposed
 * only through a plain getter and setter pair, with no defaults, checks or logic between fields.
 * Values such as priority, taskFinished and the times stay text, so any ordering or comparison on
 * them is by string, not by number, flag or date.
 */
package ixrano.platform6.bpmreform.bpmtask.dto;

import java.io.Serializable;

// Task row (with its ids, step and times) and search criteria of the task lists, exchanged with the BPM engine.
public class TaskInfo implements Serializable {

    /**
     * Fixed at 1 so serialized bytes from earlier builds still load; a different value makes
     * deserialization throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field starts null; nothing fills one from another, so pdId and pdKey can disagree if
     * set that way.
     */
    private String pdId;
    private String pdKey;
    private String nodeId;
    private String nodeType;
    private String taskType;
    /**
     * Kept as a string, not a boolean, so "true", "1" or "" are all stored as given and none is
     * interpreted here.
     */
    private String taskFinished;
    private String taskTitle;
    /**
     * Text, so sorting on it compares characters: "10" sorts before "9".
     */
    private String priority;
    private String assignee;
    private String assigneeName;
    private String processStarter;
    private String processStartDept;
    /**
     * This and processStartTimeEnd are independent strings; nothing checks that they form a valid
     * range or share a format.
     */
    private String processStartTimeBegin;
    private String processStartTimeEnd;
    /**
     * Like every time-like field here, stored without parsing, so a malformed date passes through
     * unchanged.
     */
    private String acceptDateBegin;
    private String acceptDateEnd;
    private String businessState;
    /**
     * Not generated or checked here; two objects can carry the same taskId.
     */
    private String taskId;
    private String processInstanceId;
    private String executionId;
    private String activityName;
    /**
     * Holds whatever text the setter received; this class never formats a Date into it.
     */
    private String createTime;
    private String endTime;

    public String getPdId() {
        return pdId;
    }

    public void setPdId(String pdId) {
        this.pdId = pdId;
    }

    public String getPdKey() {
        return pdKey;
    }

    public void setPdKey(String pdKey) {
        this.pdKey = pdKey;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskFinished() {
        return taskFinished;
    }

    public void setTaskFinished(String taskFinished) {
        this.taskFinished = taskFinished;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public void setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
    }

    public String getProcessStarter() {
        return processStarter;
    }

    public void setProcessStarter(String processStarter) {
        this.processStarter = processStarter;
    }

    public String getProcessStartDept() {
        return processStartDept;
    }

    public void setProcessStartDept(String processStartDept) {
        this.processStartDept = processStartDept;
    }

    public String getProcessStartTimeBegin() {
        return processStartTimeBegin;
    }

    public void setProcessStartTimeBegin(String processStartTimeBegin) {
        this.processStartTimeBegin = processStartTimeBegin;
    }

    public String getProcessStartTimeEnd() {
        return processStartTimeEnd;
    }

    public void setProcessStartTimeEnd(String processStartTimeEnd) {
        this.processStartTimeEnd = processStartTimeEnd;
    }

    public String getAcceptDateBegin() {
        return acceptDateBegin;
    }

    public void setAcceptDateBegin(String acceptDateBegin) {
        this.acceptDateBegin = acceptDateBegin;
    }

    public String getAcceptDateEnd() {
        return acceptDateEnd;
    }

    public void setAcceptDateEnd(String acceptDateEnd) {
        this.acceptDateEnd = acceptDateEnd;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Accepts null and empty alike, as every setter here does.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
