package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Work handover record, exchanged with the BPM engine.
public class WorkHandVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String workOwnerId;
    private String receptUserId;

    public String getWorkOwnerId() {
        return workOwnerId;
    }

    public void setWorkOwnerId(String workOwnerId) {
        this.workOwnerId = workOwnerId;
    }

    public String getReceptUserId() {
        return receptUserId;
    }

    public void setReceptUserId(String receptUserId) {
        this.receptUserId = receptUserId;
    }
}
