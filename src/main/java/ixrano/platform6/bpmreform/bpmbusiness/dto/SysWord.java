package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// A document (word file) of a process instance, or a word template, as returned by the BPM engine.
public class SysWord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String processInstanceId;
    private String executionId;
    private byte[] content;
    // the user who has it open for editing, null when nobody does
    private String lockUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getLockUser() {
        return lockUser;
    }

    public void setLockUser(String lockUser) {
        this.lockUser = lockUser;
    }
}
