package com.syrotro.txtreader;

/**
 * The text view that undo and redo edit: insert, delete and select by paragraph and offset.
 */
public interface ITxtView {

    /** Inserts text at offset of paragraph para. */
    void insertText(String text, int para, int offset);

    /** Deletes from (startPara, startOffset) up to (endPara, endOffset). */
    void deleteText(int startPara, int startOffset, int endPara, int endOffset);

    void setSelection(int startPara, int startOffset, int endPara, int endOffset);
}
