/*
 * Plain serializable bean whose twenty String properties are each read and written only through
 * their matching getter and setter, with no checks, defaults or derived values, so every property
 * reads as null until its setter runs. Ids, states and times alike are held as text and never
 * parsed here.
 */
package ixrano.platform6.bpmreform.bpmprocess.dto;

import java.io.Serializable;

// Process instance row (with its id, title, state and times) and search criteria of the process lists, exchanged with the BPM engine.
public class ProcessInstanceInfo implements Serializable {

    /**
     * Kept fixed at 1 so Java serialization accepts bytes written by earlier builds; changing it
     * makes reading those bytes fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String procDefId;
    /**
     * Held as one string next to the single procDefId; nothing here splits it or keeps the two in
     * step.
     */
    private String procDefIds;
    private String pdKey;
    private String nodeId;
    private String nodeType;
    private String type;
    private String userId;
    private String userName;
    private String deptId;
    private String deptName;
    private String assignee;
    private String businessState;
    /**
     * Stored as raw text; nothing here checks its format or that it comes before startDateEnd.
     */
    private String startDateBegin;
    private String startDateEnd;
    private String processInstanceId;
    private String title;
    private String processDefName;
    private String state;
    /**
     * Its date format is whatever the caller of setStartTime chose, since this class neither
     * formats nor parses it.
     */
    private String startTime;
    private String endTime;

    public String getProcDefId() {
        return procDefId;
    }

    public void setProcDefId(String procDefId) {
        this.procDefId = procDefId;
    }

    public String getProcDefIds() {
        return procDefIds;
    }

    public void setProcDefIds(String procDefIds) {
        this.procDefIds = procDefIds;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public String getStartDateBegin() {
        return startDateBegin;
    }

    public void setStartDateBegin(String startDateBegin) {
        this.startDateBegin = startDateBegin;
    }

    public String getStartDateEnd() {
        return startDateEnd;
    }

    public void setStartDateEnd(String startDateEnd) {
        this.startDateEnd = startDateEnd;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProcessDefName() {
        return processDefName;
    }

    public void setProcessDefName(String processDefName) {
        this.processDefName = processDefName;
    }

    public String getState() {
        return state;
    }

    /**
     * Any string is accepted, including null and empty; no set of allowed states is enforced here.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * As with every setter in this class, the value is stored as given with no trimming or
     * validation.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
