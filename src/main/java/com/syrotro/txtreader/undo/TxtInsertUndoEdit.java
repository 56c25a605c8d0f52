/*
 * Records one text insertion, which may replace a selection, and replays it on an ITxtView. Undo
 * deletes from the selection start to the cursor left after typing, then puts back any replaced
 * text and selects it again. Redo removes the selection again and inserts the text at the
 * selection start. TxtUndoManager.addActiveEdit uses hasSelection and isContinuousInput to decide
 * whether a new insert may be merged into the previous one through uniteEdit.
 */
package com.syrotro.txtreader.undo;

import android.util.Log;

import com.syrotro.txtreader.ITxtView;

/**
 * TxtInsertUndoEdit
 *
 * 可撤销的插入操作的类
 */

public class TxtInsertUndoEdit extends TxtUndoableEdit implements TxtUnitableUndoEdit {

    private final TxtUndoInfo txtUndoInfo;

    // 插入操作 txtUndoInfo的参数注释如下：
    //
    // insertText       ： 新插入的文字
    //
    // selectText       ： 选中的文字
    // selectStartPara  ： 选中段落的起始段落
    // selectEndPara    ： 选中段落的结束段落
    // startOffset      ： 选中区域在选中起始段落中的位置
    // endOffset        ： 选中区域在选中结束段落中的位置
    //
    // cursorPara       ： 光标所在段落
    // cursorOffset     ： 光标在段落中的位置

    // 构造函数
    public TxtInsertUndoEdit(ITxtView view, TxtUndoInfo undoInfo) {
        txtView = view;
        txtUndoInfo = undoInfo;
    }

    public TxtUndoInfo getTxtUndoInfo() {
        return txtUndoInfo;
    }

    /**
     * A null selected text marks a plain insert that replaced nothing; the manager merges a new
     * edit only when this is false for it.
     */
    public boolean hasSelection() {
        return txtUndoInfo.getSelectText() != null;
    }

    /**
     * True when this edit starts exactly where the given earlier edit left its cursor, for example
     * an earlier insert ending at paragraph 2, offset 7 and this edit with selection start 2, 7.
     */
    public boolean isContinuousInput(TxtInsertUndoEdit info) {

        TxtUndoInfo undoInfo = info.getTxtUndoInfo();

        boolean flagPara = undoInfo.getCursorPara() == txtUndoInfo.getSelectStartPara();
        boolean flagOffset = undoInfo.getCursorOffset() == txtUndoInfo.getStartOffset();

        return flagPara && flagOffset;
    }

    @Override
    public boolean redo() {
        super.redo();

        // 重做 插入操作
        Log.d(TxtInsertUndoEdit.class.getName(), "=======redo = ");

        if (txtUndoInfo.getSelectText() != null) {
            if (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getSelectEndPara()
                    || txtUndoInfo.getStartOffset() != txtUndoInfo.getEndOffset()) {
                txtView.deleteText(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(),
                        txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());
            }
        }

        txtView.insertText(txtUndoInfo.getInsertText(),
                txtUndoInfo.getSelectStartPara(),
                txtUndoInfo.getStartOffset()
        );

        return true;
    }

    public void setCursorInfo(int para, int offset) {
        txtUndoInfo.setCursorPara(para);
        txtUndoInfo.setCursorOffset(offset);
    }

    public void setInsertStr(String str) {
        txtUndoInfo.setInsertText(str);
    }

    public void setSelectInfo(int paraStart, int startOffset, int paraEnd, int endOffset) {
        txtUndoInfo.setSelectStartPara(paraStart);
        txtUndoInfo.setStartOffset(startOffset);
        txtUndoInfo.setSelectEndPara(paraEnd);
        txtUndoInfo.setEndOffset(endOffset);
    }

    public void setSelectStr(String str) {
        txtUndoInfo.setSelectText(str);
    }

    @Override
    public boolean undo() {
        super.undo();

        // 丢弃 插入操作
        Log.d(TxtInsertUndoEdit.class.getName(), "=======undo = ");
        // The inserted text spans from the selection start to the cursor position recorded after
        // input, so this removes exactly the typed text, including any text merged in by
        // uniteEdit.
        txtView.deleteText(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(),
                txtUndoInfo.getCursorPara(), txtUndoInfo.getCursorOffset());

        if (txtUndoInfo.getSelectText() != null) {
            if (txtUndoInfo.getSelectStartPara() != txtUndoInfo.getSelectEndPara()
                    || txtUndoInfo.getStartOffset() != txtUndoInfo.getEndOffset()) {
                txtView.insertText(txtUndoInfo.getSelectText(),
                        txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset()
                );

                txtView.setSelection(txtUndoInfo.getSelectStartPara(), txtUndoInfo.getStartOffset(),
                        txtUndoInfo.getSelectEndPara(), txtUndoInfo.getEndOffset());
            }
        }

        return true;
    }

    @Override
    public boolean uniteEdit(TxtUnitableUndoEdit edit) {
        // 合并相邻的2个输入操作
        if (this != edit && edit instanceof TxtInsertUndoEdit) {

            TxtUndoInfo nextInfo = ((TxtInsertUndoEdit) edit).getTxtUndoInfo();

            // The merged edit keeps its own start but takes the later cursor and appends the later
            // text: "ab" at 0,3 ending at 0,5 plus "c" ending at 0,6 gives "abc" ending at 0,6, so
            // one undo removes both.
            txtUndoInfo.setCursorPara(nextInfo.getCursorPara());
            txtUndoInfo.setCursorOffset(nextInfo.getCursorOffset());
            txtUndoInfo.setInsertText(txtUndoInfo.getInsertText().concat(nextInfo.getInsertText()));

            return true;
        }

        return false;
    }

}
