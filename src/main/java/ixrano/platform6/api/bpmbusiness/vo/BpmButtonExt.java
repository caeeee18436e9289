package ixrano.platform6.api.bpmbusiness.vo;

import java.io.Serializable;

// Process button extension, as returned by the BPM engine.
public class BpmButtonExt implements Serializable {

    private static final long serialVersionUID = 1L;
}
