package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process content of an execution, as returned by the BPM engine.
public class BpmContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hisTaskId;

    public String getHisTaskId() {
        return hisTaskId;
    }

    public void setHisTaskId(String hisTaskId) {
        this.hisTaskId = hisTaskId;
    }
}
