// Stand-in for the remote BPM engine: an idea (comment) written by a user on a task.
package ixrano.platform6.stubs.bpmengine.model;

import java.util.Date;

public class IdeaRecord {
    public String id;
    public String instanceId;
    public String taskId;
    public String activity;
    public String activityAlias;
    public String userId;
    public String userName;
    public String deptId;
    public String deptName;
    public String text;
    /** the idea style code; the step name unless the request named one (variable "ideaCode") */
    public String code;
    public Date time;
}
