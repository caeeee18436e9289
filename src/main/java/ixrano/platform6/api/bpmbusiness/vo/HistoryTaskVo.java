package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// History task of a process instance, as returned by the BPM engine.
public class HistoryTaskVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbid;
    private String executionId;
    private String processInstance;
    private String processDefName;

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
}
