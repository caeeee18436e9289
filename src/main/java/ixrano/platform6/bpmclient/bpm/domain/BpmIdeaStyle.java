package ixrano.platform6.bpmclient.bpm.domain;

import java.io.Serializable;

// An opinion (idea) display style of a process definition, as returned by the BPM engine.
public class BpmIdeaStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    public BpmIdeaStyle() {
    }
}
