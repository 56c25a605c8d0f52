package com.draletia.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the outline tree: its id, parent id, text, depth, whether its children are shown,
 * and the icon that says so (-1 for a leaf).
 */
public class Node {

    private final int id;
    private final int pId;
    private final String name;
    private boolean expanded;
    private Node parent;
    private final List<Node> children = new ArrayList<Node>();
    private int icon = -1;

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** The depth: 0 for a top node. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return expanded;
    }

    /** Collapsing a node collapses all below it. */
    public void setExpand(boolean expand) {
        expanded = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /** Shown when every node above it is expanded. */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
