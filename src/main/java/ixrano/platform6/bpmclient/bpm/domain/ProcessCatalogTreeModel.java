/*
 * Plain bean for one tree node: id, display text, icon class, open state and a string map of extra
 * attributes, with no link to child nodes held here.
 */
package ixrano.platform6.bpmclient.bpm.domain;

import java.io.Serializable;
import java.util.Map;

// A node of the process catalog tree (catalogs and process definitions) sent to the tree widget as JSON.
public class ProcessCatalogTreeModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private String iconCls;
    // "open" or "closed"
    private String state;
    private Map<String, String> attributes;

    public ProcessCatalogTreeModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIconCls() {
        return iconCls;
    }

    public void setIconCls(String iconCls) {
        this.iconCls = iconCls;
    }

    public String getState() {
        return state;
    }

    /**
     * Takes a boolean rather than the string the getter returns, so state is only ever null,
     * "open" (true) or "closed" (false).
     */
    public void setState(boolean open) {
        this.state = open ? "open" : "closed";
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in this node.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
