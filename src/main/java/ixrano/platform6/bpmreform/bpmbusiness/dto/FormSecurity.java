package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Form field authority of an activity, as returned by the BPM engine.
public class FormSecurity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String right;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
