package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Track (routing record) of a process instance, exchanged with the BPM engine.
public class TrackVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbid;
    private String message;
    private String currentActiveName;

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
}
