package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Form field authority of an activity, as returned by the BPM engine.
public class FormSecurity implements Serializable {

    private static final long serialVersionUID = 1L;
}
