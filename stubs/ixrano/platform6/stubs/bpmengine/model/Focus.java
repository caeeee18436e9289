// Stand-in for the remote BPM engine: a follow mark set by a user on a task.
package ixrano.platform6.stubs.bpmengine.model;

import java.util.Date;

public class Focus {
    public String id;
    public String taskId;
    public String instanceId;
    public String userId;
    public Date time;
}
