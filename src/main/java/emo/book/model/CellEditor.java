package emo.book.model;

import android.view.View;
import emo.simpletext.control.STWord;

/**
 * The editor of a sheet's cell: a control object whose text is edited in an STWord, starting at
 * the offset where the cell's text begins.
 */
public interface CellEditor extends ControlObject {

    /** The word model the cell's text is edited in. */
    STWord getWord();

    /** The offset in the word model where the cell's text starts. */
    long getEditStartOffset();

    /** The value of the cell being edited (the control's value). */
    default Object getEditingValue() {
        return getValue();
    }

    /** The value of the cell being edited (as getEditingValue). */
    default Object getEditValue() {
        return getEditingValue();
    }

    /** The word model the cell's text is edited in (see getWord). */
    default STWord getEditor() {
        return getWord();
    }

    /** The offset in the word model where the cell's text starts (see getEditStartOffset). */
    default long getStartOffset() {
        return getEditStartOffset();
    }

    /** Same as getStartOffset. */
    default long getStartOffset3() {
        return getEditStartOffset();
    }

    /** The view the cell is edited in (the control's view). */
    default View getEditorView() {
        return getView();
    }
}
