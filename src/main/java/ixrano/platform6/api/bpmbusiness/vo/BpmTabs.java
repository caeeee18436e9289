package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process tab, as returned by the BPM engine.
public class BpmTabs implements Serializable {

    private static final long serialVersionUID = 1L;
}
