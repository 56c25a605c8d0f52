package app.shape.edit;

import emo.doors.undo.PasteResult;
import emo.drawing.shape.GroupShape;
import emo.editor.control.EditableObject;

/**
 * Undo of one member insert into a group (kind 0) or one member removal from it (kind 1).
 * The member goes back to, or comes out of, the same position of the group's point array under
 * the same table-49 id. keepEntry is set when the table-49 entry of the member is not the
 * group's to clear (a reused id on insert, archive case 2 on removal).
 */
public class InsertUndo extends PasteResult {
    private GroupShape group;
    private EditableObject child;
    private int index;
    private int kind;
    private boolean keepEntry;
    private int id;

    public InsertUndo(GroupShape group, EditableObject child, int index, int kind, boolean keepEntry, int id) {
        this.group = group;
        this.child = child;
        this.index = index;
        this.kind = kind;
        this.keepEntry = keepEntry;
        this.id = id;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (kind == 0) {
            remove();
        } else {
            insert();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (kind == 0) {
            insert();
        } else {
            remove();
        }
        return true;
    }

    private void insert() {
        child.setId(id);
        group.insertChild(index, child, keepEntry ? 1 : 0, false);
    }

    private void remove() {
        // archive case 2 leaves the table-49 entry, 1 clears it; the member's text is kept either
        // way, since its removal is an edit of its own.
        group.removeChild(child, keepEntry ? 2 : 1, false);
    }

    @Override
    public void clear() {
        super.clear();
        group = null;
        child = null;
    }
}
