package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// History activity of a process instance, as returned by the BPM engine.
public class HistoryActivityVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String activityName;

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
}
