// Stand-in for the remote BPM engine: a process definition loaded from defs/*.xml.
package ixrano.platform6.stubs.bpmengine.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessDef {
    /** key-version, e.g. "approve-1" */
    public String id;
    public String key;
    public String name;
    public int version;
    public String formCode;
    public String formUrl;
    public String catalogId;
    public String catalogName;
    public String description;
    /** ids of the platform roles that may start and manage it */
    public String roles;
    /** the definition file as shipped */
    public String xml;
    public final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    /** the tab and button elements, as their attributes with the element name under "element" */
    public final List<Map<String, String>> settings = new ArrayList<Map<String, String>>();

    public Node node(String name) {
        return name == null ? null : nodes.get(name);
    }

    public Node startNode() {
        for (Node n : nodes.values()) {
            if ("start".equals(n.type)) {
                return n;
            }
        }
        return null;
    }

    /** The task the start node leads to (the draft step of the starter). */
    public Node firstTask() {
        Node s = startNode();
        return s == null || s.defaultTransition() == null ? null : node(s.defaultTransition().to);
    }

    public Node endNode() {
        for (Node n : nodes.values()) {
            if ("end".equals(n.type)) {
                return n;
            }
        }
        return null;
    }
}
