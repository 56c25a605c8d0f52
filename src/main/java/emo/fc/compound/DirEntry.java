package emo.fc.compound;

import java.util.Vector;

/**
 * A node of the directory tree of a compound document. Each node holds one
 * {@link DirectoryEntry}; storages hold their streams and sub storages as children.
 */
public class DirEntry {

    /**
     * The directory entry of this node.
     */
    private DirectoryEntry entry;

    /**
     * The node that holds this node, or null for the root.
     */
    private DirEntry parent;

    /**
     * The child nodes, in the order they were added.
     */
    private Vector<DirEntry> children;

    public DirEntry() {
        this(new DirectoryEntry());
    }

    public DirEntry(DirectoryEntry entry) {
        this.entry = entry;
    }

    public DirectoryEntry getEntry() {
        return entry;
    }

    public void setEntry(DirectoryEntry entry) {
        this.entry = entry;
    }

    /**
     * Returns the directory entry of this node.
     */
    public Object getData() {
        return entry;
    }

    public void addChild(DirEntry child) {
        insertChild(child, getChildCount());
    }

    public void add(DirEntry child) {
        addChild(child);
    }

    public void add(DirEntry child, int index) {
        insertChild(child, index);
    }

    /**
     * Adds a new child node that holds the given entry.
     */
    public void add(DirectoryEntry child) {
        addChild(new DirEntry(child));
    }

    public void insertChild(DirEntry child, int index) {
        if (children == null) {
            children = new Vector<DirEntry>();
        }
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.insertElementAt(child, index);
    }

    public void removeChild(int index) {
        DirEntry child = children.remove(index);
        child.parent = null;
    }

    public DirEntry getChild(int index) {
        return children.elementAt(index);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public int childCount() {
        return getChildCount();
    }

    public DirEntry getFirstChild() {
        return getChildCount() == 0 ? null : children.elementAt(0);
    }

    /**
     * Returns the node that follows this one in a preorder walk of the tree (its first child, else
     * the next sibling of it or of its nearest ancestor that has one), or null after the last node.
     * The compound file writer walks every entry below the root this way ("skip root").
     */
    public DirEntry nextSibling() {
        if (getChildCount() > 0) {
            return children.elementAt(0);
        }
        for (DirEntry node = this; node.parent != null; node = node.parent) {
            int index = node.parent.children.indexOf(node) + 1;
            if (index < node.parent.children.size()) {
                return node.parent.children.elementAt(index);
            }
        }
        return null;
    }

    public void setName(String name) {
        entry.setName(name);
    }

    public void setType(int type) {
        entry.setType(type);
    }

    public void setStartSector(int startSector) {
        entry.setStartSector(startSector);
    }

    @Override
    public String toString() {
        return String.valueOf(entry);
    }

    public void addChild(DirEntry child, int index) {
        insertChild(child, index);
    }

    public int getCount() {
        return getChildCount();
    }

    /**
     * Returns the node that follows this one in a preorder walk of the tree, or null.
     */
    public DirEntry getNext() {
        return nextSibling();
    }
}
