/*
 * Models one node of a document outline tree, holding a title, an expanded flag, an array of
 * actions and an array of child nodes, plus a link back to its parent. Children and actions are
 * appended by copying into an array one slot longer. dispose walks the subtree depth-first,
 * releasing actions and then kids before dropping the parent link.
 */
package emo.ofd.oobject;

public class OutlineElem {
    private boolean expanded;
    private OAction[] actions;
    private OutlineElem[] kids;
    /**
     * Marked transient, so default Java serialization skips it and a deserialized node comes back
     * with a null parent.
     */
    private transient OutlineElem parent;
    private String title;

    /**
     * Only records the parent and does not add this node to the parent's kids, so callers must
     * also call addKid on the parent.
     */
    public OutlineElem(OutlineElem parent, String title) {
        this.expanded = true;
        this.actions = new OAction[0];
        this.kids = new OutlineElem[0];
        this.parent = parent;
        this.title = title;
    }

    public void addAction(OAction action) {
        // The null case arises after dispose or setActions(null); appending then starts a fresh
        // one-element array.
        if (this.actions == null) {
            this.actions = new OAction[]{action};
        } else {
            int length = this.actions.length;
            // Each append copies the whole array, so adding n actions one at a time costs O(n²)
            // element copies; for example, the third append copies two elements into a new array
            // of three.
            OAction[] newActions = new OAction[length + 1];
            System.arraycopy(this.actions, 0, newActions, 0, length);
            newActions[length] = action;
            this.actions = newActions;
        }

    }

    public void addKid(OutlineElem elem) {
        if (this.kids == null) {
            this.kids = new OutlineElem[]{elem};
        } else {
            int length = this.kids.length;
            OutlineElem[] newKids = new OutlineElem[length + 1];
            System.arraycopy(this.kids, 0, newKids, 0, length);
            newKids[length] = elem;
            this.kids = newKids;
        }

    }

    public void dispose() {
        this.title = null;
        if (this.actions != null) {
            for(int i = 0; i < this.actions.length; ++i) {
                this.actions[i].dispose();
                this.actions[i] = null;
            }

            this.actions = null;
        }

        if (this.kids != null) {
            // Recurses into each child, so disposing a root releases the whole subtree; every slot
            // in kids is expected to be non-null here.
            for(int i = 0; i < this.kids.length; ++i) {
                this.kids[i].dispose();
                this.kids[i] = null;
            }

            this.kids = null;
        }

        this.parent = null;
    }

    public OAction[] getActions() {
        return this.actions;
    }

    public int getCount() {
        // A null kids array, as left by dispose or setKids(null), counts as zero children.
        return this.kids != null ? this.kids.length : 0;
    }

    public OutlineElem[] getKids() {
        return this.kids;
    }

    public OutlineElem getParent() {
        return this.parent;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setActions(OAction[] actions) {
        this.actions = actions;
    }

    public void setKids(OutlineElem[] kids) {
        this.kids = kids;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
