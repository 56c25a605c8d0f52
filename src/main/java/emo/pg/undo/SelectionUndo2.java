/*
 * Undo entry for inserted slides: undo removes the given slides from the presentation, and redo
 * places them back. Undo records each slide's position on its first call and each slide's open
 * index on every call. Redo reads both arrays, so it needs an undo to have run first. The undone
 * flag tells clear whether the slides are currently out of the model.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;

public final class SelectionUndo2 extends PasteResult {

    private PresentationModel model;
    private Slide[] items;

    private int caretIndex;
    private int[] savedIndexes;
    private int[] savedValues;
    private boolean undone;

    public SelectionUndo2(PresentationModel model, Slide[] items, int caretIndex) {
        this.model = model;
        this.items = items;
        this.caretIndex = caretIndex;
    }

    @Override
    public void clear() {
        super.clear();
        // If the slides are still removed when the entry is dropped, their sheet data is cleared
        // before the references are released.
        if (undone && this.items != null) {
            for(int i = 0; i < this.items.length; i++){
            	this.items[i].clear(this.items[i].getSheetHolder(), 104, this.items[i].getSheetHolder().getSheetIndex());
            }
        }
        this.model = null;
        if (this.items != null) {
            for (int i = 0; i < this.items.length; ++i) {
                this.items[i] = null;
            }
            this.items = null;
        }
        this.savedIndexes = null;
        this.savedValues = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        int index = 0;
        // Slides go back at consecutive positions, starting from the first saved position. For
        // saved positions {2, 5} they land at 2 and 3, and the loop leaves index at 3, which
        // becomes current.
        for (int i = 0; i < this.items.length; ++i) {
            index = this.savedIndexes[0] + i;
            this.model.placeSlide(index, this.savedValues[i]);
        }
        this.model.getSpanX().deSelectAll();
        this.model.setCurrentIndex(index);

        SelectionEvent ce = new SelectionEvent(this.model, 103);
        ce.setIndex(index);

        this.model.dispatchModelEvent(ce);
        this.undone = false;
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Positions are captured only once, on the first undo, while the slides are still in the
        // model.
        if (this.savedIndexes == null) {
            this.savedIndexes = new int[this.items.length];
            for (int i = 0; i < this.items.length; ++i) {
                this.savedIndexes[i] = this.model.indexOf(this.items[i]);
            }
        }
        if (this.savedValues == null) {
            this.savedValues = new int[this.items.length];
        }
        for (int i = 0; i < this.items.length; ++i) {
            this.savedValues[i] = this.items[i].getOpenIndex();
        }
        // After the removal, the caret index given at construction becomes current.
        this.model.removeSlides(this.savedIndexes);
        this.model.setCurrentIndex(this.caretIndex);
        SelectionEvent ce = new SelectionEvent(this.model, 104);
        ce.setIndexes(this.savedIndexes);

        this.model.dispatchModelEvent(ce);
        this.undone = true;

        return true;
    }
}
