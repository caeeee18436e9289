/*
 * Carries one task's data as a plain serializable bean of ten String fields. Each field has its
 * own getter and setter, with no validation, defaulting or conversion, so whatever value is set,
 * including null, is returned unchanged.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Task, as returned by the BPM engine.
public class TaskVo implements Serializable {

    /**
     * The serialization version is fixed explicitly. Keeping it fixed lets copies serialized
     * before a compatible field change still deserialize, while changing it makes those copies
     * fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String activityName;
    private String processInstanceId;
    private String executionId;
    private String assignee;
    private String state;
    /**
     * This is kept as text rather than a date type, so no format is enforced here. Code that sorts
     * or compares times must parse it itself.
     */
    private String createTime;
    private String formId;
    private String taskUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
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

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        // The value is stored as given; nothing checks that it is a well-formed URL or path.
        this.taskUrl = taskUrl;
    }
}
