package ixrano.platform6.bpmclient.bpm.domain;

import java.io.Serializable;

// An opinion (idea) display style of a process definition, as returned by the BPM engine.
public class BpmIdeaStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;
    private String displayStyle;

    public BpmIdeaStyle() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
    }
}
