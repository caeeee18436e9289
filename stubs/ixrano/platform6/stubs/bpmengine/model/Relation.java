// Stand-in for the remote BPM engine: a link between two instances, a related process or a sub process under its parent.
package ixrano.platform6.stubs.bpmengine.model;

public class Relation {
    public String id;
    /** the instance the link starts from, or the sub process */
    public String instanceId;
    /** the related instance, or the parent */
    public String otherId;
    /** sub process: the step of the parent it belongs to (empty when linked by hand) */
    public String activity;
    /** sub process started by the engine: the parent's execution that started it */
    public String executionId;
    public String userId;
    public String time;
}
