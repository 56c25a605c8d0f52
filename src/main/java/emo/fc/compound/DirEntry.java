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
     * Returns the child of the parent that follows this node, or null when this node is
     * the last one or has no parent.
     */
    public DirEntry nextSibling() {
        if (parent == null) {
            return null;
        }
        int index = parent.children.indexOf(this) + 1;
        return index < parent.children.size() ? parent.children.elementAt(index) : null;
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
     * Returns the node that follows this one under the same parent, or null.
     */
    public DirEntry getNext() {
        return nextSibling();
    }
}
