// Stand-in for the remote BPM engine: a node of a process definition (start, task, decision, fork, join, end).
package ixrano.platform6.stubs.bpmengine.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Node {
    public String name;
    public String alias;
    public String type;
    /** task: comma separated user ids or ${starter}; decision: the variable whose value names the transition */
    public String assignee;
    public String expr;
    public int x, y, w, h;
    public final List<Transition> transitions = new ArrayList<Transition>();
    /** every attribute of the node's element (remark, icon, print, attach, doc, ideaStyle ...) */
    public final Map<String, String> attrs = new LinkedHashMap<String, String>();
    /** the form fields of a task: {tag, right} and, for a field that another one controls, {when: "tag>value"} */
    public final List<Map<String, String>> fields = new ArrayList<Map<String, String>>();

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
