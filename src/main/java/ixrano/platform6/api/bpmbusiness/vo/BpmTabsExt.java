package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process tab extension, sent to the BPM engine.
public class BpmTabsExt implements Serializable {

    private static final long serialVersionUID = 1L;
}
