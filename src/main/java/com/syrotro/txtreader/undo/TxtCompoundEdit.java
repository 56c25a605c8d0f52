package com.syrotro.txtreader.undo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Groups edits into one unit: undo runs them newest first, redo runs them oldest first. While in
 * progress, canUndo and canRedo are false, so the group is only usable after end().
 */
public class TxtCompoundEdit extends TxtUndoableEdit {
    /** Whether or not this edit is still in progress. */
    protected boolean inProgress;
    /** The edits that have been performed. */
    protected Vector<TxtUndoableEdit> edits;
    /**
     * Constructor.
     */
    public TxtCompoundEdit() {
        inProgress = true;
        edits = new Vector<TxtUndoableEdit>(5);
    }

    /**
     * Adds the given edit while in progress. The last edit may absorb it, or it may replace the last edit.
     *
     * @return false if the edit is null, empty or this edit is no longer in progress.
     */
    @Override
    public boolean addEdit(final TxtUndoableEdit anEdit) {
        if (anEdit == null || anEdit.isEmpty() || !inProgress) {
            return false;
        }
        final TxtUndoableEdit last = lastEdit();
        if (last == null) {
            edits.addElement(anEdit);
            return true;
        }
        // If the last edit absorbs the new one, nothing is appended. Otherwise, if the new edit
        // replaces the last one, the last one dies and is removed before the new one is appended.
        if (!last.addEdit(anEdit)) {
            if (anEdit.replaceEdit(last)) {
                edits.get(edits.size() - 1).die();
                edits.removeElementAt(edits.size() - 1);
            }
            edits.addElement(anEdit);
        }
        return true;
    }

    /**
     * True if inProgress is false and the superclass returns true.
     */
    @Override
    public boolean canRedo() {
        return !isInProgress() && super.canRedo();
    }

    /**
     * True if inProgress is false and the superclass returns true.
     */
    @Override
    public boolean canUndo() {
        return !isInProgress() && super.canUndo();
    }

    /**
     * Trims the edit list and stops this edit from accepting further edits.
     */
    public void end() {
        if (edits != null) {
            edits.trimToSize();
        }
        inProgress = false;
    }

    /**
     * Insert the given edit at the first location and shift up the other edits.
     *
     * @param anEdit
     * @return false if the passed in edit is null or empty.
     */
    public boolean insertEdit(final TxtUndoableEdit anEdit) {
        if (anEdit == null || anEdit.isEmpty()) {
            return false;
        }
        // Unlike addEdit, this ignores inProgress, so it also works after end().
        edits.insertElementAt(anEdit, 0);
        return true;
    }

    /**
     * @return true if no edit has been added.
     */
    @Override
    public boolean isEmpty() {
        return edits == null || edits.size() == 0;
    }

    /**
     * True if end has not been called since the last reset.
     *
     * @return true if in progress.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Return the last edit we added.
     *
     * @return TxtUndoableEdit
     */
    public TxtUndoableEdit lastEdit() {
        final int count = edits != null ? edits.size() : 0;
        return count < 1 ? null : edits.get(count - 1);
    }

    /**
     * Redos the edits in order.
     *
     * @return false if the parent fails.
     * @see TxtUndoableEdit#redo
     */
    @Override
    public boolean redo() {
        // The parent flips hasBeenDone before any child runs. The first failing child stops the
        // loop, and the children before it stay redone.
        if (!super.redo()) {
            return false;
        }
        final Enumeration<TxtUndoableEdit> cursor = edits.elements();
        while (cursor.hasMoreElements()) {
            final TxtUndoableEdit e = cursor.nextElement();
            if (e != null && !e.redo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reset the edit so you can start adding again.
     */
    public void reset() {
        // Existing edits are kept, and new ones are appended after them.
        inProgress = true;
    }

    /**
     * @return a string with the in progress flag.
     */
    @Override
    public String toString() {
        return (super.toString() + " inProgress: " + inProgress + " edits: " + edits);
    }

    /**
     * Undos the edits in reverse order.
     *
     * @return false if the parent is false.
     * @see TxtUndoableEdit#undo
     */
    @Override
    public boolean undo() {
        // Children are undone newest first. A null child is skipped. The first failure stops the
        // loop, and the children after it stay undone.
        if (!super.undo()) {
            return false;
        }
        int cur = edits.size();
        while (cur-- > 0) {
            if (edits != null && cur < edits.size()) {
                final TxtUndoableEdit e = edits.get(cur);
                if (e != null && !e.undo()) {
                    return false;
                }
            }
        }
        return true;
    }
}
