/*
 * Represents one node of a process level tree as a serializable bean: entryId identifies the node,
 * parentEntryId its parent, and children holds the nodes below it. The bean never links
 * parentEntryId to children itself, so whoever builds the tree must keep the two consistent. The
 * other fields are plain Strings with unchecked accessors.
 */
package ixrano.platform6.bpmreform.bpmbusiness.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// Parent/sub process link, a node of the process level tree, exchanged with the BPM engine.
public class BpmExtProcessLevel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dbId;
    private String entryId;
    private String parentEntryId;
    private String activityName;
    private String name;
    private String businessState;
    /**
     * Starts as an empty list, so a fresh node has no null to check. setChildren can still put
     * null here, and getChildren returns this same list, so adding to what it returns changes this
     * node.
     */
    private List<BpmExtProcessLevel> children = new ArrayList<BpmExtProcessLevel>();

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getParentEntryId() {
        return parentEntryId;
    }

    public void setParentEntryId(String parentEntryId) {
        this.parentEntryId = parentEntryId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessState() {
        return businessState;
    }

    public void setBusinessState(String businessState) {
        this.businessState = businessState;
    }

    public List<BpmExtProcessLevel> getChildren() {
        return children;
    }

    public void setChildren(List<BpmExtProcessLevel> children) {
        this.children = children;
    }
}
