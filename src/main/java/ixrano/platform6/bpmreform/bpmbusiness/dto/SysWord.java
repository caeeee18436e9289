package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;

// Word template, as returned by the BPM engine.
public class SysWord implements Serializable {

    private static final long serialVersionUID = 1L;
}
