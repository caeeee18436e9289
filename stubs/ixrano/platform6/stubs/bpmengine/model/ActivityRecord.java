// Stand-in for the remote BPM engine: one visit of a node by an execution (history / track).
package ixrano.platform6.stubs.bpmengine.model;

import java.util.Date;

public class ActivityRecord {
    public String id;
    public String instanceId;
    public String executionId;
    public String activity;
    public String alias;
    /** node type, or "sign" for a sign track */
    public String type;
    public Date startTime;
    public Date endTime;
    /** the transition taken when leaving, or "back", "withdraw", "jump", "end" */
    public String transition;
    /** who made the token leave */
    public String userId;
    public String message;
}
