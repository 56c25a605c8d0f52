package emo.graphics.undo;

import java.util.ArrayList;
import java.util.List;

import emo.doors.undo.AbstractUndoEdit;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;

/**
 * Undo of a change to the links of organisation chart nodes. Made before the change, it keeps
 * how the given nodes are linked (their parent and their left and right child ids); undo puts
 * that back, after noting the links the change made, which redo puts back again.
 */
public class ObjectLinkEdit extends AbstractUndoEdit {

    private static final long serialVersionUID = 1L;

    /** The links of one node at one moment. */
    private static final class Links {
        final EditableObject node;
        final EditableObject parent;
        final int parentId;
        final int[] leftIds;
        final int[] rightIds;
        final boolean autoLayout;

        Links(EditableObject node) {
            this.node = node;
            this.parent = node.getParent();
            this.parentId = node.getParentId();
            this.leftIds = copy(node.getLeftIds());
            this.rightIds = copy(node.getRightIds());
            this.autoLayout = node instanceof ObjectContainer && ((ObjectContainer) node).isAutoLayout();
        }

        void restore() {
            node.setParent(parent);
            node.setParentId(parentId);
            node.setLeftIds(copy(leftIds));
            node.setRightIds(copy(rightIds));
            if (node instanceof ObjectContainer) {
                ((ObjectContainer) node).setAutoLayout(autoLayout);
            }
        }

        private static int[] copy(int[] ids) {
            return ids == null ? null : ids.clone();
        }
    }

    private final List<EditableObject> nodes = new ArrayList<>();
    private final List<Links> before = new ArrayList<>();
    private List<Links> after;

    /** Keeps the links of the parent node and of the child node (either may be null). */
    public ObjectLinkEdit(EditableObject parent, EditableObject child) {
        add(parent);
        add(child);
        for (EditableObject node : nodes) {
            before.add(new Links(node));
        }
    }

    /** Adds a node whose links are kept; called by the constructors before the state is taken. */
    protected void add(EditableObject node) {
        if (node != null && !nodes.contains(node)) {
            nodes.add(node);
        }
    }

    protected List<EditableObject> getNodes() {
        return nodes;
    }

    /** Takes the links of the nodes added since the constructor of this class ran. */
    protected void keepAdded() {
        for (int i = before.size(); i < nodes.size(); i++) {
            before.add(new Links(nodes.get(i)));
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (after == null) {
            after = new ArrayList<>();
            for (EditableObject node : nodes) {
                after.add(new Links(node));
            }
        }
        for (Links l : before) {
            l.restore();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (after != null) {
            for (Links l : after) {
                l.restore();
            }
        }
        return true;
    }
}
