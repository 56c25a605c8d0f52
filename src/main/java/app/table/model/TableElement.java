/*
 * Declares a node of the table tree: each element has a parent, an index, start and end offsets, a
 * child count and a Document2, and it can be disposed because it extends Disposable.
 */
package app.table.model;

import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import app.doors.CellRange;
import app.doors.Disposable;

public interface TableElement extends Disposable{

    void setParent(TableElement mergeTables);

    int getElemIndex(Document2 mClipboardSession, long s);

    CellRange getRange();

    int getSheetID();

    int getType();

    float getWidth();

    long getEndOffset();

    long getStartOffset();

    int getIndex();

    void setIndex(int index);

    @Override
    void dispose();

    int getChildrenCount();

    TableElement getParent();

    void replace(Document2 document2, int count, int indexInParent, TableElement[] cellsToAdd, DocumentEvent removeEvent, DocumentEvent insertEvent);

    Document2 getDocument();

    boolean containOffset(long offset);

}
