package com.syrotro.txtreader.undo;

import com.syrotro.txtreader.ITxtView;

/**
 * A TxtUndoableEdit represents a short-term state-change on your subjects (model and view). You may chain some TxtUndoableEdit's (ala TxtCompoundEdit),  or to
 * create a chain of change history (ala the TxtUndoManager).
 *
 * @see TxtCompoundEdit
 * @see TxtUndoManager
 */
public abstract class TxtUndoableEdit {
    /**
     * Set by subclass constructors. The base class never reads it.
     */
    protected ITxtView txtView;

    /**
     * A flag indicating if we have been undone or redone. We can't redo if we haven't first been undone. Also used to implement canUndo and canRedo.
     */
    protected boolean hasBeenDone;

    /**
     * Remains true until "die" is called. Once called canRedo or canUndo will return false. Also used to implement canUndo and canRedo.
     */
    protected boolean alive;

    /**
     * Creates a live edit that counts as done.
     */
    public TxtUndoableEdit() {
        // A new edit stands for an action already applied, so the first legal call is undo.
        hasBeenDone = true;
        alive = true;
    }

    /**
     * Used to absorb an edit into this edit. For instance, this is used to absorb one insertion into another, one deletion into another, or some combination of the two into a replace.
     *
     * @param anEdit
     * @return Return true if successful, or false of the passed edit cannot be absorbed by this one.
     */
    public boolean addEdit(TxtUndoableEdit anEdit) {
        // Absorbs nothing by default, so TxtCompoundEdit appends the edit instead.
        return false;
    }

    /**
     * True if alive and not done, i.e. after an undo.
     */
    public boolean canRedo() {
        // Redo is allowed only after an undo and before die().
        return alive && !hasBeenDone;
    }

    /**
     * True if alive and done.
     */
    public boolean canUndo() {
        return alive && hasBeenDone;
    }

    /**
     * Override to free up some space now that we have certainly died. Release state information, no-one can ever call redo on us again.
     */
    public void clear() {
    }

    /**
     * Marks this edit as dead so it can no longer be undone or redone, and clears its state.
     */
    public void die() {
        // Once dead, canUndo and canRedo stay false, so the base undo and redo return false.
        alive = false;

        // let ourselves be garbage collected, our children must free their own state
        clear();
    }


    /**
     * This can only be true if the edit has has no change to the state of the source. For instance spurious end's
     *
     * @return true if this edit represents no change whatsoever to the subject.
     */
    public boolean isEmpty() {
        // Returning false lets containers accept the edit. Empty edits are rejected by addEdit.
        return false;
    }

    /**
     * Re-apply whatever action this edit represents onto the subject (model/view). Sets the flag hasBeenDone to true. Should check to see if it canRedo before trying.
     *
     * @return true if successful.
     */
    public boolean redo() {
        // Subclasses call this first. The text change itself is done by the subclass.
        if (!canRedo()) {
            return false;
        }
        hasBeenDone = true;
        return true;
    }

    /**
     * Lets you know whether the passed edit may be replaced by this one.
     *
     * @param anEdit
     * @return true if this edit replaces the passed edit.
     */
    public boolean replaceEdit(TxtUndoableEdit anEdit) {
        // Returns false by default, so TxtCompoundEdit keeps both edits.
        return false;
    }

    /**
     * Undo whatever action this edit represents on the subject (model/view). Clears the flag hasBeenDone, so we ensure we can't be undone when we haven't even been done once. Should check to see if it canUndo
     * before trying.
     *
     * @return false if unsuccessful.
     */
    public boolean undo() {
        // Undo is allowed only while done and alive. This then makes redo the only legal next
        // step.
        if (!canUndo()) {
            return false;
        }
        hasBeenDone = false;
        return true;
    }
}
