/*
 * Undoes and redoes adding or removing a table (FilterDoor) from its owning TableFunction. The
 * forward flag records which of the two the edit did. Redo repeats that action and undo does the
 * opposite. After each change the table's sheet gets the same event. Adding a table always
 * attaches it to its sheet again, and removing one does not detach it.
 */
package emo.ss.filter2;

import emo.doors.undo.PasteResult;

import java.util.Vector;

public class GroupUndoEdit extends PasteResult {
    private TableFunction owner;
    private Vector<FilterDoor> undoItems;
    /**
     * True when the recorded edit added the table, false when it removed it.
     */
    private boolean forward;

    public GroupUndoEdit(TableFunction owner, FilterDoor selItem, boolean forward) {
        // The list is always null when the constructor starts, so each edit begins with exactly
        // the one selected table.
        if (undoItems == null) {
            undoItems = new Vector<FilterDoor>();
        }
        undoItems.add(selItem);
        this.owner = owner;
        this.forward = forward;
    }

    public void clear() {
        super.clear();
        if (undoItems != null) {
            undoItems.removeAllElements();
            undoItems = null;
        }
        if (owner != null) {
            owner = null;
        }
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            // After clear() the list is null, so the loop runs zero times instead of throwing.
            int n = undoItems != null ? undoItems.size() : 0;
            for (int index = 0; index < n; index++) {
                FilterDoor filter = undoItems.get(index);
                if (forward) {
                    // Adding is paired with attaching the table to its sheet. Removal only goes
                    // through the owner.
                    owner.addTable(filter);
                    filter.getSheet().attach(filter);
                } else {
                    owner.removeTable(filter);
                }
                filter.getSheet().fireEvent(65536L);
            }
            return true;
        }
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            int n = undoItems != null ? undoItems.size() : 0;
            for (int index = 0; index < n; index++) {
                FilterDoor filter = undoItems.get(index);
                // Undo mirrors redo: a forward edit is undone by removing the table, a backward
                // one by adding it and attaching it again.
                if (forward) {
                    owner.removeTable(filter);
                } else {
                    owner.addTable(undoItems.get(index));
                    filter.getSheet().attach(filter);
                }
                filter.getSheet().fireEvent(65536L);
            }
            return true;
        }
    }
}
