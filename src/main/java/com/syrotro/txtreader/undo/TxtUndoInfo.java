/*
 * Plain mutable holder for the positions and texts of one edit. It is passed by reference to
 * TxtInsertUndoEdit or TxtDeleteUndoEdit, whose setters fill it and whose undo and redo read it.
 * Positions are a paragraph index plus an offset within that paragraph. Unset ints read as 0 and
 * unset strings as null, and the insert edit treats a null selectText as no selection.
 */
package com.syrotro.txtreader.undo;

/**
 * TxtUndoInfo
 *
 * TXT撤销重做的参数
 */

public class TxtUndoInfo {

    /**
     * 插入操作 txtUndoInfo的参数注释如下：
     *
     * insertText       ： 新插入的文字
     *
     * selectText       ： 选中的文字
     * selectStartPara  ： 选中段落的起始段落
     * selectEndPara    ： 选中段落的结束段落
     * startOffset      ： 选中起始段落偏移
     * endOffset        ： 选中结束段落偏移
     *
     * cursorPara       ： 插入后光标所在段落
     * cursorOffset     ： 插入后光标在段内的位置
     */

    // 插入的文字
    private String insertText;

    // 选择区域里的文字
    private String selectText;
    // 选择区域，开始段落，在doc中的集合
    private int selectStartPara;
    // 选择区域，结束段落，在doc中的集合
    private int selectEndPara;
    // 选择区域，在开始段落中的位置
    private int startOffset;
    // 选择区域，在结束段落中的位置
    private int endOffset;

    // 事件发生时的，光标在doc中属于哪个段落
    private int cursorPara;
    // 事件发生时的，光标在段落中的位置
    private int cursorOffset;


    public int getCursorOffset() {
        return cursorOffset;
    }

    /**
     * For an insert this is where the typed text ends; for a delete it is where the deleted text
     * is put back.
     */
    public int getCursorPara() {
        return cursorPara;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getInsertText() {
        return insertText;
    }

    public int getSelectEndPara() {
        return selectEndPara;
    }

    public int getSelectStartPara() {
        return selectStartPara;
    }

    /**
     * Insert edits restore this text on undo; delete edits reinsert it at the cursor.
     */
    public String getSelectText() {
        return selectText;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setCursorOffset(int cursorOffset) {
        this.cursorOffset = cursorOffset;
    }

    public void setCursorPara(int cursorPara) {
        this.cursorPara = cursorPara;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setInsertText(String insertText) {
        this.insertText = insertText;
    }

    public void setSelectEndPara(int selectEndPara) {
        this.selectEndPara = selectEndPara;
    }

    public void setSelectStartPara(int selectStartPara) {
        this.selectStartPara = selectStartPara;
    }

    public void setSelectText(String selectText) {
        this.selectText = selectText;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

}
