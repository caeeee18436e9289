/*
 * Links one task record to its assignee and to the process instance it belongs to. It is a
 * serializable bean of three String fields whose getters and setters store values unchanged.
 */
package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Task under a work handover, exchanged with the BPM engine.
public class WorkHandTaskVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbid;
    private String assignee;
    private String processInstanceId;

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }
}
