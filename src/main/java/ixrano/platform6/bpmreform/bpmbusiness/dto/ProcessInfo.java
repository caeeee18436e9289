package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Process the user may start, as returned by the BPM engine.
public class ProcessInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
