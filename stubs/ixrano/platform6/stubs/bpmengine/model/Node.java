// Stand-in for the remote BPM engine: a node of a process definition (start, task, decision, fork, join, end).
package ixrano.platform6.stubs.bpmengine.model;

import java.util.ArrayList;
import java.util.List;

public class Node {
    public String name;
    public String alias;
    public String type;
    /** task: comma separated user ids or ${starter}; decision: the variable whose value names the transition */
    public String assignee;
    public String expr;
    public int x, y, w, h;
    public final List<Transition> transitions = new ArrayList<Transition>();

    public boolean isTask() {
        return "task".equals(type);
    }

    /** The transition named so, or leading to the node named so, else null. */
    public Transition transition(String nameOrTarget) {
        if (nameOrTarget == null || nameOrTarget.isEmpty()) {
            return null;
        }
        for (Transition t : transitions) {
            if (nameOrTarget.equals(t.name)) {
                return t;
            }
        }
        for (Transition t : transitions) {
            if (nameOrTarget.equals(t.to)) {
                return t;
            }
        }
        return null;
    }

    public Transition defaultTransition() {
        return transitions.isEmpty() ? null : transitions.get(0);
    }
}
