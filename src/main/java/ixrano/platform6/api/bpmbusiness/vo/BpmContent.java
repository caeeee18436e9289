/*
 * Carries the state of one process execution as flat text fields: the instance and execution ids,
 * the current activity, the process definition, the bound form and the start data. Every field is
 * a String, including startTime, so no parsing or formatting happens here. A null field means the
 * value was never set. The class has no logic, and each getter returns the stored reference.
 */
package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process content of an execution, as returned by the BPM engine.
public class BpmContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This id is independent of processInstanceId and executionId; nothing here checks that the
     * three belong together.
     */
    private String hisTaskId;
    private String processInstanceId;
    private String executionId;
    private String activityName;
    /**
     * A second label beside activityName; neither falls back to the other, so a reader that needs
     * a label must handle either one being null.
     */
    private String activityAlias;
    private String activityType;
    /**
     * Definition id, key and name are three separate fields; none is derived from another here.
     */
    private String processDefId;
    private String processDefKey;
    private String processDefName;
    /**
     * formId, formCode and formUrl are set independently, so they can disagree and no check ties
     * them together.
     */
    private String formId;
    private String formCode;
    private String formUrl;
    private String title;
    /**
     * Free text; the class defines no allowed values for it.
     */
    private String state;
    private String starter;
    private String starterName;
    /**
     * Text, not a date, so sorting or comparing start times needs parsing by the caller; text
     * order matches time order only when every value shares one fixed-width format.
     */
    private String startTime;

    public String getHisTaskId() {
        return hisTaskId;
    }

    public void setHisTaskId(String hisTaskId) {
        this.hisTaskId = hisTaskId;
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

    public String getActivityAlias() {
        return activityAlias;
    }

    public void setActivityAlias(String activityAlias) {
        this.activityAlias = activityAlias;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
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

    public String getProcessDefName() {
        return processDefName;
    }

    public void setProcessDefName(String processDefName) {
        this.processDefName = processDefName;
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

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStarter() {
        return starter;
    }

    public void setStarter(String starter) {
        this.starter = starter;
    }

    public String getStarterName() {
        return starterName;
    }

    public void setStarterName(String starterName) {
        this.starterName = starterName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
