package emo.drawing.shape;

import emo.doors.undo.AbstractUndoEdit;

/**
 * Undo of a change of the order of a group's members: the group's member index array before the
 * change is put back on undo, the one after it on redo.
 */
public class IndexUndo extends AbstractUndoEdit {

    private static final long serialVersionUID = 1L;

    private GroupShape group;
    private int[] oldIndexes;
    private int[] newIndexes;

    /**
     * @param group the group whose members were reordered
     * @param oldIndexes the member indexes before the change; the current ones are kept for redo
     */
    public IndexUndo(GroupShape group, int[] oldIndexes) {
        this.group = group;
        this.oldIndexes = oldIndexes;
        int[] current = group.getPointArray();
        this.newIndexes = current != null ? current.clone() : null;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldIndexes);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newIndexes);
        return true;
    }

    private void apply(int[] indexes) {
        group.setAdjustValues(indexes != null ? indexes.clone() : null, true);
        group.invalidate();
    }

    @Override
    public void die() {
        super.die();
        group = null;
        oldIndexes = null;
        newIndexes = null;
    }
}
