/*
 * Holds one history activity as flat fields: ids, name and alias, type, start and end times,
 * transition, user, message and duration. Nothing is derived or checked here.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// History activity of a process instance, as returned by the BPM engine.
public class HistoryActivityVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbid;
    private String executionId;
    private String activityName;
    /**
     * activityAlias is a separate field from activityName; neither falls back to the other when
     * empty.
     */
    private String activityAlias;
    private String activityType;
    /**
     * Times are held as strings exactly as received; no date parsing happens in this class.
     */
    private String startTime;
    private String endTime;
    /**
     * transition is a plain string with no fixed set of values here.
     */
    private String transition;
    /**
     * userId and userName are set independently, so nothing keeps them consistent.
     */
    private String userId;
    private String userName;
    private String message;
    /**
     * duration is a boxed Long, so it can be null when absent, and unboxing a null into a long
     * throws NullPointerException. It is stored as given, not computed from startTime and endTime.
     */
    private Long duration;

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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
