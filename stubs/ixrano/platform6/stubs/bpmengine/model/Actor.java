// Stand-in for the remote BPM engine: a user in a department, as chosen for a step or read from the platform database.
package ixrano.platform6.stubs.bpmengine.model;

public class Actor {
    public String userId;
    public String userName;
    public String deptId;
    public String deptName;

    public Actor(String userId, String userName, String deptId, String deptName) {
        this.userId = userId;
        this.userName = userName;
        this.deptId = deptId;
        this.deptName = deptName;
    }
}
