package emo.fc.oox.notes;

import java.util.ArrayList;

public class ListTree {

    private ListTree parent;
    private ArrayList<ListTree> children;

    protected short[] tabStops;
    protected short[] indentLeft;
    protected short[] indentRight;
    protected short[] spacingBefore;
    protected short[] spacingAfter;

    public ListTree getParent() {
        return this.parent;
    }

    /**
     * Adding this node or any ancestor is ignored, so no cycle can form. A child already under
     * another parent is not removed from that parent's list.
     */
    public void addChild(ListTree child) {
        // a node that is this one or one of its ancestors is not added, so no cycle forms
        ListTree node;
        for (node = this; node != null; node = node.parent) {
            if (child == node) {
                return;
            }
        }

        if (this.children == null) {
            this.children = new ArrayList<>();
        }

        this.children.add(child);
        child.parent = this;
    }
}
