package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Attachment authority of an activity, as returned by the BPM engine.
public class AttachmentAuth implements Serializable {

    private static final long serialVersionUID = 1L;
}
