/*
 * Selection-mode touch handler that first resolves the touched model offset and its area, then
 * decides whether header/footer editing starts before deferring to WPMouseHandler. Outside the two
 * header/footer masks the caret moves there at once; inside them it moves only on a double tap or
 * while header/footer editing is already on. Shape types 47, 48 and 9 in content type 3 stop
 * before the base touch-down.
 */
package emo.wp.control.touch;

import android.view.MotionEvent;
import android.view.View;

import app.table.action.EditorControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import app.wp.control.ControlUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WpTextUtils;

public class WPSelectionMouseHandler extends WPMouseHandler {

    public WPSelectionMouseHandler(STWord word) {
        super(word);
    }

    /**
     * Reset to false on each touch-down; while true, onCommitEdit ends no undo edit.
     */
    private boolean skipCommit;

    @Override
    public void onRelease(View source, MotionEvent e) {
        super.onRelease(source, e);
    }

    @Override
    public void onCommitEdit(View source, MotionEvent e) {

        if (skipCommit) {
            return;
        }

        // A word without view state skips the undo break.
        if (word.getViewState() == null) {
            return;
        }

        super.onCommitEdit(source, e);
    }

    @Override
    public void onTouchDown(View source, MotionEvent e) {
        skipCommit = false;

        EditorControl caret = word.getCaret();
        caret.setTouchPoint(e.getX(), e.getY());

        //判断当前点击的位置, 用于后续判断页眉页脚的编辑状态
        boolean[] flags = {true, true};
        long pos2;
        // With no hit offset the point is mapped directly; otherwise viewToModelAt resolves it
        // from the hit offset. flags[0] then supplies the bias for every moveCaretTo below.
        long hitOffset = ControlUtil.getOffsetAt(word, word
                .getMousePoint());
        if (hitOffset < 0) {
            pos2 = word.getUI().viewToModel(e.getX(), e.getY(), flags,false);
        } else {
            pos2 = word.getUI().viewToModelAt(hitOffset, e.getX(), e.getY(), flags,false);
        }

        long pos = WpTextUtils.getAreaMask(pos2);

        // For a text box whose mapped area mask equals this constant, the area is taken from the
        // text box's shape offset instead.
        if (pos == 5764607523034234880L
                && word.getTextObject() != null
                && ControlUtil.isTextBoxComponent(word.getComponentType())) {
            long shapeOffset = WPShapeUtil
                    .getShapeOffset(word.getDocument(), word.getTextObject().getSolidObject());
            pos = WpTextUtils.getAreaMask(shapeOffset);
        }

        // 页眉或页脚区域需双击才进入编辑
        if (pos != 1152921504606846976L && pos != 2305843009213693952L) {
            word.setHFEditing(false, word.getMousePoint(),pos == 1152921504606846976L);
            caret.moveCaretTo(pos2, flags[0], false, false, false);
        } else if (word.isDoubleClick()){
            word.setHFEditing(true, word.getMousePoint(), pos == 1152921504606846976L);
            caret.moveCaretTo(pos2, flags[0], false, false, false);
        }else if (word.getHFEditing()) {
            caret.moveCaretTo(pos2, flags[0], false, false, false);
        }

        // For these types in content type 3 only the caret move above happens, and the base
        // touch-down is skipped.
        int clipType = word.getViewState().getMVInfo().getType();
        if ((clipType == 47
                || clipType == 48
                || clipType == 9) &&
                ContentTypeUtil.getContentType(word.getDocument()) == 3) {
            return;
        }
        super.onTouchDown(source , e);
    }

    @Override
    public void release() {
        // Only the word is cleared; unlike the base release, the mouse state is left as it is.
        word = null;
    }


    @Override
    public void onMouseDrag(MotionEvent e) {
        super.onMouseDrag(e);
    }

    @Override
    public void onTouchMove(MotionEvent e) {
        super.onTouchMove(e);
    }



}
