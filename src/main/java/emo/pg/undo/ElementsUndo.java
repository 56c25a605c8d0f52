/*
 * Records a change that added master pages to a presentation model so that it can be reversed and
 * reapplied. The constructor saves each element's open index and the model's indexes of the
 * elements. Undo removes the elements, moves the selection to oldIndex and sends a selection event
 * carrying those indexes. Redo writes the saved open indexes back at consecutive positions
 * starting at index and restores the selection snapshot taken by the last undo. The applied flag
 * is set by undo and cleared by redo, and it decides whether clear releases the elements' records.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.MasterPage;

public final class ElementsUndo extends PasteResult {

    private PresentationModel model;

    private MasterPage[] elements;

    private int index;

    private int oldIndex;

    private int[] oldValues;

    private int[] newValues;

    private int[] selection; // 撤销时记录的选区

    private boolean applied;

    public ElementsUndo(PresentationModel model, MasterPage element, int oldIndex, int index) {
        this(model, new MasterPage[]{element}, oldIndex, index);
    }

    public ElementsUndo(PresentationModel model, MasterPage[] elements, int oldIndex,
                        int newIndex) {
        this.model = model;
        this.elements = elements;
        this.index = newIndex; // 添加的索引

        this.oldIndex = oldIndex;
        // oldValues runs parallel to elements: entry i is read from elements[i] when the edit is
        // built, before any undo runs.
        this.oldValues = new int[elements.length];
        for (int i = 0; i < elements.length; i++) {
            oldValues[i] = elements[i].getOpenIndex();
        }
        this.newValues = model.getIndexesOf(this.elements);
    }

    @Override
    public void clear() {
        super.clear();
        // The elements are out of the model only after an undo, so only then are their records
        // cleared with code 101; after a redo they are still in use.
        if (applied) {
            for (int i = 0; i < elements.length; i++) {
                elements[i].clear(elements[i].getDocument6(), 101, elements[i].getDocument6().getVersion());
            }
        }
        model = null;
        elements = null;
        oldValues = null;
        newValues = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applied = false;
        // Position index + i receives oldValues[i]; with index 3 and two elements, positions 3 and
        // 4 get the first and second saved values.
        for (int i = 0; i < elements.length; i++) {
            // 按添加位置恢复各元素原来的值
            model.setOpenIndexAt(index + i, oldValues[i]);
        }
        // An index of -1 means no position was given, so the selection update and the event are
        // both skipped.
        if (index != -1) {
            model.setSelectionIndex(index);
            if (selection != null) {
                model.setSelectedIndexes(selection); // 恢复选区
            }
            SelectionEvent event = new SelectionEvent(model, 108);
            model.dispatchModelEvent(event);
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applied = true;
        // The snapshot is taken before the removal so that a later redo can restore the same
        // selection.
        selection = model.getSelectionSnapshot();
        model.removeElements(elements);
        if (oldIndex != -1) {
            model.setSelectionIndex(oldIndex); // 移动索引
            SelectionEvent event = new SelectionEvent(model, 109);
            event.setIndexes(newValues);
            model.dispatchModelEvent(event);
        }
        return true;
    }
}
