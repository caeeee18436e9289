package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Attachment authority of an activity, as returned by the BPM engine.
public class AttachmentAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    private String right;

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }
}
