/*
 * Caret-mode touch handler that reuses the shared word-processor touch logic and adds one step on
 * touch-down. When the document has comments and a comment shape is being edited, it clears all
 * selection before the base handler places the caret, and release and commit defer unchanged to
 * the base class.
 */
package emo.wp.control.touch;

import android.view.MotionEvent;
import android.view.View;

import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;

/**
 * 用于处理WP 的按钮操作逻辑.
 */
public class WPCaretMouseHandler extends WPMouseHandler {

    public WPCaretMouseHandler(STWord word) {
        super(word);
        this.word = word;
    }


    @Override
    public void onRelease(View source, MotionEvent e) {

        super.onRelease(source, e);
    }

    @Override
    public void onCommitEdit(View source, MotionEvent e) {
        super.onCommitEdit(source, e);
    }


    @Override
    public void onTouchDown(View source, MotionEvent e) {
        // The comment check uses the current word from TableHelper, not the handler's own field,
        // so it tests whichever word that helper reports.
        STWord word  = TableHelper.getCurrentWord();
        // 如果点击批注之前有选中批注, 则去掉选中
        if (FUtilities.hasComments(word.getDocument(), 0L)) {
            CommentHandler handler = (CommentHandler) word.getDocument()
                    .getHandler(3);
            if (handler.getEditCommentShape(word) != null) {
                word.getMediator().deSelectAll();
            }
        }
        super.onTouchDown(source, e);
    }
}
