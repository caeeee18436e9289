/*
 * Builds trees for the tree widgets. Each node holds an id, display text, an icon class, an
 * open/closed state and string attributes, and links to its children, which callers add one at a
 * time through addChildren. Once a tree is built, one call to sort on the root orders every level
 * by orderBy.
 */
package ixrano.platform6.bpmclient.user.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A node of the org/dept/user trees sent to the tree widgets as JSON.
public class NodeModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is the order used for nodes without orderBy. Such nodes compare as Integer.MAX_VALUE,
     * so they sort after every node with a smaller orderBy and tie with each other and with a node
     * whose orderBy is exactly that value.
     */
    private static final BigDecimal LAST = BigDecimal.valueOf(Integer.MAX_VALUE);

    private String id;
    private String text;
    private String iconCls;
    // "open" or "closed"
    private String state;
    private Map<String, String> attributes = new HashMap<String, String>();
    // null until a child is added
    private List<NodeModel> children;
    private BigDecimal orderBy;

    public NodeModel() {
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
     * Takes a boolean but stores text: true gives "open" and false gives "closed". getState
     * returns that string, and no setter accepts it back as a String.
     */
    public void setState(boolean open) {
        this.state = open ? "open" : "closed";
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * The map is recreated if setAttributes was given null, so adding still works after that. An
     * existing key's value is replaced.
     */
    public void addAttribute(String key, String value) {
        if (attributes == null) {
            attributes = new HashMap<String, String>();
        }
        attributes.put(key, value);
    }

    public List<NodeModel> getChildren() {
        return children;
    }

    public void setChildren(List<NodeModel> children) {
        this.children = children;
    }

    /**
     * The list is created on first use, so getChildren returns null for a node that never had a
     * child.
     */
    public void addChildren(NodeModel child) {
        if (children == null) {
            children = new ArrayList<NodeModel>();
        }
        children.add(child);
    }

    public BigDecimal getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(BigDecimal orderBy) {
        this.orderBy = orderBy;
    }

    // Sorts the children by orderBy (nodes without one go last), recursively.
    public void sort() {
        if (children == null) {
            return;
        }
        // Collections.sort is stable, so nodes with equal orderBy, including all nodes without
        // one, keep the order in which they were added. For example, children with orderBy 2, null
        // and 1 become 1, 2, null.
        Collections.sort(children, new Comparator<NodeModel>() {
            @Override
            public int compare(NodeModel o1, NodeModel o2) {
                BigDecimal b1 = o1.getOrderBy() == null ? LAST : o1.getOrderBy();
                BigDecimal b2 = o2.getOrderBy() == null ? LAST : o2.getOrderBy();
                return b1.compareTo(b2);
            }
        });
        // Each child is sorted after this level is ordered, and every leaf stops at the null
        // check. As a result, the whole subtree is ordered by a single call on the root.
        for (NodeModel child : children) {
            child.sort();
        }
    }
}
