/*
 * Holds one routing record of a process instance as a serializable bean of fourteen String fields.
 * Each getter and setter stores and returns its value unchanged. No field is derived from another,
 * so fields that belong together, such as assignee with assigneeName or currentActiveName with
 * currentActiveAlias, must be filled consistently by whoever builds the object.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Track (routing record) of a process instance, exchanged with the BPM engine.
public class TrackVo implements Serializable {

    /**
     * The serialization version is fixed explicitly, so serialized copies stay readable across
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String dbid;
    private String message;
    private String currentActiveName;
    private String currentActiveAlias;
    private String taskType;
    private String state;
    private String outcome;
    /**
     * This is kept separate from assigneeName, and nothing here looks one up from the other.
     * Setting one leaves the other as it was.
     */
    private String assignee;
    private String assigneeName;
    private String deptName;
    private String fromUser;
    /**
     * createTime and endTime are plain strings: no format, ordering or end-after-start check is
     * applied to them.
     */
    private String createTime;
    private String endTime;
    private String executionId;

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCurrentActiveName() {
        return currentActiveName;
    }

    public void setCurrentActiveName(String currentActiveName) {
        this.currentActiveName = currentActiveName;
    }

    public String getCurrentActiveAlias() {
        return currentActiveAlias;
    }

    public void setCurrentActiveAlias(String currentActiveAlias) {
        this.currentActiveAlias = currentActiveAlias;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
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

    public String getExecutionId() {
        return executionId;
    }

    public void setExecutionId(String executionId) {
        this.executionId = executionId;
    }
}
