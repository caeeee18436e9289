// Stand-in for the remote BPM engine: a transition of a process definition (name, target node, label box).
package ixrano.platform6.stubs.bpmengine.model;

public class Transition {
    public String name;
    public String to;
    public String g;

    public Transition(String name, String to, String g) {
        this.name = name;
        this.to = to;
        this.g = g;
    }
}
