package com.syrotro.txtreader.undo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps the history of undoable edits of the txt reader.
 */
public class TxtUndoManager extends TxtCompoundEdit {
    /** Maximum number of elements to save */
    public static final int UNDO_MAX = 64;
    /** Default number of elements to save */
    private static final int LIMIT = 16;
    /**
     * While this is set and in progress, addActiveEdit sends edits here instead of the history.
     */
    private TxtCompoundEdit activeEdit;
    /**
     * This holds the index of where <code>addEdit</code> will insert the
     * next <code>Undoable</code>. It is a cursor that gets decremented on
     * undo and incremented on redo. But it also gets touched in
     * <code>addEdit</code> .
     *
     * @see #addEdit
     */
    protected int indexOfNextAdd;
    /**
     * 输入标记，0：不带合并属性的编辑，1：可合并的编辑
     */
    protected int insertFlag;
    /**
     * The maximum number of undos we can have.
     */
    protected int limit;
    /**
     * startUndo sets 1, startRedo sets -1, and endUndo/endRedo set 0. Nothing in this class reads
     * it.
     */
    private int undoRedoState;

    /**
     * Constructor - setup the variables.
     * Uses default Setting (LIMIT 16);
     */
    public TxtUndoManager() {
        this(LIMIT);
    }

    /**
     * Sets the limit for undo, clamped to the default if not positive and to UNDO_MAX at most.
     *
     * @param max
     */
    public TxtUndoManager(int max) {
        // Clamped: 0 or -3 becomes 16, and 100 becomes 64. setLimit does no clamping.
        if (max <= 0) {
            max = LIMIT;
        } else if (max > UNDO_MAX) {
            max = UNDO_MAX;
        }
        limit = max;
        edits.ensureCapacity(max);
    }

    // 目前只支持输入的可撤销
    private TxtUndoableEdit compoundDoubleEdits(TxtUndoableEdit newest, TxtUndoableEdit last) {
        // Returns last, now holding both edits, when the merge succeeds. Otherwise it returns
        // null.
        TxtUndoableEdit ret = null;
        if (last instanceof TxtUnitableUndoEdit && newest instanceof TxtUnitableUndoEdit) {
            TxtUnitableUndoEdit currle = (TxtUnitableUndoEdit) last;
            TxtUnitableUndoEdit nextle = (TxtUnitableUndoEdit) newest;
            ret = currle.uniteEdit(nextle) ? last : null;
        }
        return ret;
    }

    /**
     * Drops the shared undo manager.
     */
    public static void dispose() {
        instance = null;
    }

    /**
     * Lazily creates the shared manager. After dispose(), the next call creates a fresh one.
     */
    public static TxtUndoManager getUndoManager() {
        TxtUndoManager um = instance;
        if (instance == null) {
            um = new TxtUndoManager();
            instance = um;
        }
        return um;
    }

    /**
     * Remove undos, starting at the index of <code>start</code>
     * <i>inclusive</i>
     *
     * @param start
     * @param end
     */
    private void trimEdits(int start, int end) {
        // Removes indices start..end newest first, killing each edit. Example: with indexOfNextAdd
        // 8, trimming 2..4 moves it to 5. If the cursor lies inside the trimmed range, it moves to
        // start.
        if (start > end) {
            return;
        }
        for (int i = (end); start <= i; i--) {
            if (i >= edits.size() || i < 0) {
                return;
            }
            edits.get(i).die();
            edits.removeElementAt(i);
        }
        if (indexOfNextAdd > end) {
            indexOfNextAdd -= (end - start + 1);
        } else if (indexOfNextAdd >= start) {
            indexOfNextAdd = start;
        }
    }

    /**
     * Keeps a window of limit edits centred on the last done edit, shifted to fit inside the list.
     * Example: limit 16, size 17, indexOfNextAdd 17 gives window 1..16, so only edit 0 is dropped
     * and the cursor becomes 16.
     */
    private void trimForLimit() {
        // No limit
        if (limit <= 0) {
            return;
        }
        int size = edits.size();
        if (size > limit) {
            int halfLimit = limit / 2;
            int firstEdit = indexOfNextAdd - 1 - halfLimit;
            int lastEdit = indexOfNextAdd - 1 + halfLimit;
            // With an even limit, the window spans limit + 1 edits, so it is shrunk by one at the
            // front.
            if (((lastEdit - firstEdit) + 1) > limit) {
                ++firstEdit;
            }
            if (firstEdit < 0) {
                lastEdit -= firstEdit;
                firstEdit = 0;
            }
            if (lastEdit >= size) {
                int slop = size - lastEdit - 1;
                lastEdit += slop;
                firstEdit += slop;
            }
            // The tail is trimmed first so the head indices computed above are still valid.
            trimEdits(lastEdit + 1, size - 1);
            trimEdits(0, firstEdit - 1);
        }
    }

    /**
     * Consecutive typing is merged into one undo step. This only happens when the previous add was
     * an insert, the new insert replaces no selection, the edit to be undone is an insert, and the
     * new text starts at its cursor.
     */
    public void addActiveEdit(TxtUndoableEdit e) {
        if (e == null || e.isEmpty() || !inProgress) {
            return;
        }
        // 编辑操作合并规则：首先寻找两个相邻的编辑操作，如果编辑操作是相邻的，才考虑是否能合并
        if (e instanceof TxtInsertUndoEdit) {
            TxtInsertUndoEdit nextle = (TxtInsertUndoEdit) e;
            TxtUndoableEdit currle = null;
            if (insertFlag == 1 && !nextle.hasSelection()) { // 当前输入没有选择文字，才合并
                currle = this.editToBeUndone();
                if (currle instanceof TxtInsertUndoEdit) {
                    TxtInsertUndoEdit info = (TxtInsertUndoEdit) currle;
                    if (nextle.isContinuousInput(info)) { // 相邻编辑操作，进行合并编辑
                        TxtUndoableEdit tmp = compoundDoubleEdits(e, currle);
                        if (tmp != null) {
                            // i.去除旧的编辑操作
                            this.edits.remove(edits.size() - 1);
                            this.indexOfNextAdd = edits.size();
                            // ii.保存新的编辑操作
                            e = tmp;
                        }
                    }
                }
            }
            // Any insert allows the next insert to merge. Any other edit blocks merging.
            this.insertFlag = 1;
        } else {
            this.insertFlag = 0;
        }
        TxtCompoundEdit ce = activeEdit;
        // Add to the active compound edit while it is in progress, else to this manager.
        if (ce != null && ce.isInProgress()) {
            ce.addEdit(e);
        } else {
            // Only reached when there is no active edit in progress, so a finished active edit is
            // forgotten here.
            if (addEdit(e)) {
                clearActiveEdit();
            }
        }
    }

    /**
     * Discards any edits after the <code>indexOfNextAdd</code> cursor,
     * adds <code>anEdit</code> and trims the edits to the limit.
     *
     * @param anEdit The new UndoableEdit.
     */
    @Override
    public synchronized boolean addEdit(TxtUndoableEdit anEdit) {
        if (anEdit == null) {
            return false;
        }
        // Adding after an undo discards the redo tail beyond the cursor.
        trimEdits(indexOfNextAdd, edits.size() - 1);
        boolean retVal = super.addEdit(anEdit);
        // While in progress, this reports success even if the compound rejected the edit.
        if (inProgress) {
            retVal = true;
        }
        indexOfNextAdd = edits.size();

        // If a limit was set on the undoable edits, then maybe we need to
        // dump some edits:
        trimForLimit();
        return retVal;
    }

    @Override
    public synchronized boolean canRedo() {
        // While in progress, this asks the single edit at the cursor. After end(), the whole list
        // acts as one compound edit.
        if (inProgress) {
            TxtUndoableEdit editToBeRedone = editToBeRedone();
            return (editToBeRedone == null) ? false : editToBeRedone.canRedo();
        } else {
            return super.canRedo();
        }
    }

    @Override
    public synchronized boolean canUndo() {
        if (inProgress) {
            TxtUndoableEdit editToBeUndone = editToBeUndone();
            return (editToBeUndone == null) ? false : editToBeUndone.canUndo();
        } else {
            return super.canUndo();
        }
    }

    /**
     * Forgets the active compound edit.
     */
    public void clearActiveEdit() {
        activeEdit = null;
    }

    /**
     * Redo the number of steps specified.
     *
     * @param numberOfSteps A positive number of steps.
     */
    public synchronized boolean compoundRedo(int numberOfSteps) {
        // The step count is clamped to the list size. The first failure stops the loop, and
        // earlier steps stay redone. Unlike redo(), this does not call editBreak.
        TxtUndoableEdit editToBeRedone;
        if (numberOfSteps < 1) {
            return false;
        }
        if (numberOfSteps > edits.size()) {
            numberOfSteps = edits.size();
        }
        for (int i = 0; i < numberOfSteps; ++i) {
            if (inProgress) {
                editToBeRedone = editToBeRedone();

                if (editToBeRedone == null) {
                    return false;
                }
                if (!redoTo(editToBeRedone)) {
                    return false;
                }
            } else {
                if (!super.redo()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The step count is clamped to the list size. The first failure stops the loop, and earlier
     * steps stay undone. Unlike undo(), this does not call editBreak.
     */
    public synchronized boolean compoundUndo(int numberOfSteps) {
        TxtUndoableEdit editToBeUnDone;
        if (numberOfSteps < 1) {
            return false;
        }
        if (numberOfSteps > edits.size()) {
            numberOfSteps = edits.size();
        }
        for (int i = 0; i < numberOfSteps; ++i) {
            if (inProgress) {
                editToBeUnDone = editToBeUndone();
                if (editToBeUnDone == null) {
                    return false;
                }
                if (!undoTo(editToBeUnDone)) {
                    return false;
                }
            } else {
                if (!super.undo()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Every edit dies before the list is cleared. activeEdit and insertFlag are left as they are.
     */
    public synchronized void discardAllEdits() {
        Enumeration<TxtUndoableEdit> cursor = edits.elements();
        while (cursor.hasMoreElements()) {
            cursor.nextElement().die();
        }
        edits.clear();
        indexOfNextAdd = 0;
    }

    /**
     * 设为边界标记
     */
    public void editBreak() {
        // The next insert will not be merged with the previous one.
        insertFlag = 0;
    }

    /**
     * Returns the next edit to be redone if <code>redo</code>
     * is called.
     *
     * @return The next <code>TxtUndoableEdit</code> that can be redone.
     */
    public TxtUndoableEdit editToBeRedone() {
        // The edit to redo is at indexOfNextAdd. The edit to undo is at indexOfNextAdd - 1.
        int count = edits.size();
        int nextRedoIndex = indexOfNextAdd;
        if (nextRedoIndex < count && nextRedoIndex >= 0) {
            TxtUndoableEdit nextEdit = edits.get(nextRedoIndex);
            return nextEdit;
        } else {
            return null;
        }
    }

    /**
     * Return the next <code>TxtUndoableEdit</code> that
     * will be undone.
     *
     * @return The next <code>TxtUndoableEdit</code> that can be undone.
     */
    public TxtUndoableEdit editToBeUndone() {
        int nextUndoIndex = indexOfNextAdd;
        if (nextUndoIndex > 0) {
            TxtUndoableEdit nextEdit = edits.get(nextUndoIndex - 1);
            return nextEdit;
        } else {
            return null;
        }
    }

    @Override
    public synchronized void end() {
        // The redo tail is dropped so a whole-list undo or redo covers only applied edits.
        super.end();
        // Remove edits that come after indexOfNextAdd.
        trimEdits(indexOfNextAdd, edits.size() - 1);
    }

    /**
     * Marks the end of a redo.
     */
    public void endRedo() {
        undoRedoState = 0;
    }

    /**
     * Marks the end of an undo.
     */
    public void endUndo() {
        undoRedoState = 0;
    }

    public TxtCompoundEdit getActiveEdit() {
        return this.activeEdit;
    }

    /**
     * A negative cursor is reported and stored as 0.
     */
    public synchronized int getIndexOfNextAdd() {
        if (indexOfNextAdd < 0) {
            indexOfNextAdd = 0;
        }
        return indexOfNextAdd;
    }

    public synchronized int getLimit() {
        return limit;
    }

    public boolean hasActiveEdit() {
        return (activeEdit != null);
    }

    public void init(TxtCompoundEdit aCompEdit) {
        activeEdit = aCompEdit;
    }

    @Override
    public synchronized boolean redo() {
        // Undo and redo end typing merges.
        editBreak();
        if (inProgress) {
            TxtUndoableEdit editToBeRedone = editToBeRedone();
            if (editToBeRedone == null) {
                return false;
            } else if (!redoTo(editToBeRedone)) {
                return false;
            }
        } else {
            if (!super.redo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Redoes forward from the cursor until tue has been redone. The cursor advances before each
     * redo, so it moves past an edit even when that edit's redo fails.
     */
    protected boolean redoTo(TxtUndoableEdit tue) {
        boolean done = false;
        TxtUndoableEdit nextTue;
        while (!done) {
            if (indexOfNextAdd >= edits.size()) {
                return false;
            }
            nextTue = edits.get(indexOfNextAdd++);
            if (!nextTue.redo()) {
                return false;
            } else if (nextTue == tue) {
                return true;
            }
        }
        return false;
    }

    public void resetStandardBar() {

        Vector<TxtUndoableEdit> rootEdits = edits;
    }

    /**
     * This clears all history. A limit of 0 or less disables trimming.
     */
    public synchronized void setLimit(int l) {
        discardAllEdits();
        limit = l;
    }

    public void startRedo() {
        undoRedoState = -1;
    }

    public void startUndo() {
        undoRedoState = 1;
    }

    @Override
    public String toString() {
        String retValue = super.toString();
        retValue = retValue.concat(" limit: ").concat(limit + "").concat(" indexOfNextAdd: ").concat(indexOfNextAdd + "");
        return retValue;
    }

    @Override
    public synchronized boolean undo() {
        editBreak();
        if (inProgress) {
            TxtUndoableEdit editToBeUndone = editToBeUndone();
            if (editToBeUndone == null) {
                return false;
            } else if (!undoTo(editToBeUndone)) {
                return false;
            }
        } else {
            if (!super.undo()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Undoes backward from the cursor until tue has been undone. The cursor moves back before each
     * undo.
     */
    protected boolean undoTo(TxtUndoableEdit tue) {
        boolean done = false;
        TxtUndoableEdit nextTue;
        while (!done) {
            if (indexOfNextAdd <= 0) {
                return false;
            }
            nextTue = edits.get(--indexOfNextAdd);
            if (!nextTue.undo()) {
                return false;
            } else if (nextTue == tue) {
                return true;
            }
        }
        return false;
    }



    private static TxtUndoManager instance;
}
