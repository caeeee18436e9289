/*
 * Carries one task of a process instance as flat fields. These cover the task itself (id, title,
 * type, state, outcome, times, form and url), who holds it and who passed it on, and the process
 * it belongs to with its starter and start data. Every field but focused is a String, so times,
 * flags and states arrive as text and callers must parse them. The class has no logic, and each
 * getter returns the stored reference.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// History task of a process instance, as returned by the BPM engine.
public class HistoryTaskVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The task's own id under the name dbid; the other id fields name its execution, instance and
     * definition.
     */
    private String dbid;
    private String executionId;
    /**
     * Named processInstance here, where BpmContent says processInstanceId, so copying between the
     * two classes needs an explicit pairing of these names.
     */
    private String processInstance;
    private String processDefName;
    private String processDefId;
    private String processDefKey;
    /**
     * activityName and activityAlias are set separately; neither falls back to the other.
     */
    private String activityName;
    private String activityAlias;
    private String taskTitle;
    private String taskType;
    /**
     * Flag kept as text, not a boolean, so its values are compared as strings.
     */
    private String taskFinished;
    /**
     * Task state; processState further down is a separate field for the whole process, and nothing
     * keeps the two in step.
     */
    private String state;
    private String outcome;
    /**
     * Each id-style field here (assignee, deptId, fromUser, processStarter, processStartDept) has
     * a ...Name partner that is set separately, so an id and its name can disagree.
     */
    private String assignee;
    private String assigneeName;
    private String deptId;
    private String deptName;
    private String fromUser;
    private String fromUserName;
    /**
     * createTime and endTime are text; ordering by them needs parsing unless all values share one
     * fixed-width format.
     */
    private String createTime;
    private String endTime;
    private String formId;
    private String formCode;
    /**
     * Kept apart from formId and formCode; nothing here builds the url from them.
     */
    private String taskUrl;
    /**
     * The starter fields describe the process, not this task, so every task of one instance can
     * carry the same values.
     */
    private String processStarter;
    private String processStarterName;
    private String processStartDept;
    private String processStartDeptName;
    private String processStartTime;
    /**
     * Process-level state, independent of the task-level state above.
     */
    private String processState;
    /**
     * Primitive boolean, so it reads false until setFocused(true) is called and is never null;
     * under JavaBeans naming, isFocused exposes it as the property focused.
     */
    private boolean focused;

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }

    public String getProcessInstance() {
        return processInstance;
    }

    public void setProcessInstance(String processInstance) {
        this.processInstance = processInstance;
    }

    public String getProcessDefName() {
        return processDefName;
    }

    public void setProcessDefName(String processDefName) {
        this.processDefName = processDefName;
    }

    public String getProcessDefId() {
        return processDefId;
    }

    public void setProcessDefId(String processDefId) {
        this.processDefId = processDefId;
    }

    public String getProcessDefKey() {
        return processDefKey;
    }

    public void setProcessDefKey(String processDefKey) {
        this.processDefKey = processDefKey;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityAlias() {
        return activityAlias;
    }

    public void setActivityAlias(String activityAlias) {
        this.activityAlias = activityAlias;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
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

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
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

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getProcessStarter() {
        return processStarter;
    }

    public void setProcessStarter(String processStarter) {
        this.processStarter = processStarter;
    }

    public String getProcessStarterName() {
        return processStarterName;
    }

    public void setProcessStarterName(String processStarterName) {
        this.processStarterName = processStarterName;
    }

    public String getProcessStartDept() {
        return processStartDept;
    }

    public void setProcessStartDept(String processStartDept) {
        this.processStartDept = processStartDept;
    }

    public String getProcessStartDeptName() {
        return processStartDeptName;
    }

    public void setProcessStartDeptName(String processStartDeptName) {
        this.processStartDeptName = processStartDeptName;
    }

    public String getProcessStartTime() {
        return processStartTime;
    }

    public void setProcessStartTime(String processStartTime) {
        this.processStartTime = processStartTime;
    }

    public String getProcessState() {
        return processState;
    }

    public void setProcessState(String processState) {
        this.processState = processState;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
