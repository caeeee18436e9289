package ixrano.platform6.bpmclient.dto.sys;

import java.io.Serializable;

// Task, as returned by the BPM engine.
public class TaskVo implements Serializable {

    private static final long serialVersionUID = 1L;
}
