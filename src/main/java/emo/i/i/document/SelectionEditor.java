/*
 * Declares an editor over a selection range in a Document2. It offers caret access, offsets and
 * text reads, element stepping, undo notification and a startViewEvent/stopViewEvent pair.
 */
package emo.i.i.document;

import app.table.action.EditorControl;
import emo.doc.model.Document2;

public abstract interface SelectionEditor {

    public abstract void configure();

    public abstract void initActiveCompoundEdit();

    public abstract Document2 getDocument();

    public abstract void dispose();

    public abstract void fireUndoableEditUpdate(String name);

    public abstract EditorControl getCaret();

    public abstract long getEndOffset();

    public abstract long getstartOffset();

    public abstract long[] getSelectionArray();

    public abstract long getParaEndOffset();

    public abstract long getParastartOffset();

    public abstract String getText(long startPosition, long endPosition);

    public abstract char getChar(long position);

    /**
     * Displays the text between two long offsets, with flags for bidi processing and top-down
     * order.
     */
    public abstract void dispalySelectText(long startOffset, long endOffset, boolean precessBidi,
            boolean topDown);

    public abstract void setCurrentCaret(long startOffset, long endOffset);

    /**
     * The positioning methods take a long position and return a boolean result, while the next and
     * pre variants take no argument.
     */
    public abstract boolean getParaElement(long position);

    public abstract boolean nextParaElement();

    public abstract boolean preParaElement();

    public abstract boolean getElement(long position);

    public abstract boolean nextElement();

    public abstract boolean preElement();

    public abstract int getLength();

    public abstract boolean isHidden();

    public abstract boolean isOpenTC();

    public abstract char[] getChars();

    /**
     * startViewEvent and stopViewEvent take no arguments and form the pair that switches view
     * events.
     */
    public abstract void startViewEvent();

    public abstract void stopViewEvent();
}
