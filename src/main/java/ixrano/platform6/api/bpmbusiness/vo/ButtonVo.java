package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Operation button offered on a task, as returned by the BPM engine.
public class ButtonVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
