package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Start information of a process, as returned by the BPM engine.
public class StartResultBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
