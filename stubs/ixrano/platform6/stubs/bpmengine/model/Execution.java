// Stand-in for the remote BPM engine: a token (path of execution) of an instance; forks give children.
package ixrano.platform6.stubs.bpmengine.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Execution {
    public String id;
    public String instanceId;
    public String parentId;
    public String activity;
    /** false while it waits (forked parent, child arrived at the join) or once it ended */
    public boolean active = true;
    /** users chosen by the signers of a multi-user step who finished before the last one */
    public final Map<String, List<Actor>> pendingChoice = new LinkedHashMap<String, List<Actor>>();
    public final List<String> children = new ArrayList<String>();
}
