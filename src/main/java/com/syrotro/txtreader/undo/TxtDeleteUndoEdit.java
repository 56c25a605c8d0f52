/*
 * Records one deletion in a TxtUndoInfo so it can be replayed against an ITxtView. Redo deletes
 * the range from the cursor to the selection end. Undo reinserts the deleted text at the cursor
 * and restores the selection. The setters fill the shared info after construction, so
 * setCursorInfo, setDeleteStr and setSelectInfo must run before undo or redo reads it.
 */
package com.syrotro.txtreader.undo;

import com.syrotro.txtreader.ITxtView;

/**
 * TxtDeleteUndoEdit
 *
 * 可撤销的删除操作的类
 */

public class TxtDeleteUndoEdit extends TxtUndoableEdit {

    /**
     * The info object is kept by reference, so changes made to it through other holders also
     * change what undo and redo replay.
     */
    private final TxtUndoInfo txtUndoInfo;

    // 删除操作 txtUndoInfo的参数注释如下：
    // insertText       ： 新插入的文字
    //
    // selectText       ： 选中的文字
    // selectStartPara  ： 选中段落的起始段落
    // selectEndPara    ： 选中段落的结束段落
    // startOffset      ： 选中起始位置
    // endOffset        ： 选中结束位置
    //
    // cursorPara       ： 删除后光标所在段落
    // cursorOffset     ： 删除后光标在段内的位置

    // 构造函数
    public TxtDeleteUndoEdit(ITxtView view, TxtUndoInfo undoInfo) {
        txtView = view;
        txtUndoInfo = undoInfo;
    }

    @Override
    public boolean redo() {
        super.redo();

        // 重做 删除操作
        txtView.deleteText(txtUndoInfo.getCursorPara(), txtUndoInfo.getCursorOffset(),
                txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());

        return true;
    }

    public void setCursorInfo(int para, int offset) {
        txtUndoInfo.setCursorPara(para);
        txtUndoInfo.setCursorOffset(offset);
    }

    public void setDeleteStr(String str) {
        txtUndoInfo.setSelectText(str);
    }

    public void setSelectInfo(int paraStart, int startOffset, int paraEnd, int endOffset) {
        txtUndoInfo.setSelectStartPara(paraStart);
        txtUndoInfo.setStartOffset(startOffset);
        txtUndoInfo.setSelectEndPara(paraEnd);
        txtUndoInfo.setEndOffset(endOffset);
    }

    @Override
    public boolean undo() {
        super.undo();

        // 丢弃 删除操作
        txtView.insertText(txtUndoInfo.getSelectText(),
                txtUndoInfo.getCursorPara(), txtUndoInfo.getCursorOffset());

        // Only a non-empty range, differing in paragraph or offset, is selected again; a
        // caret-only deletion leaves no selection.
        if (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getSelectEndPara()
                || txtUndoInfo.getStartOffset() != txtUndoInfo.getEndOffset()) {
            txtView.setSelection(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(),
                    txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());
        }


        return true;
    }
}
