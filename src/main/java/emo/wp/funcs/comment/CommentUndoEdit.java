/*
 * Records the removal or re-insertion of one comment object so the step can be undone and redone.
 * The constructor captures the comment and its handler. undo and redo both delegate to undoOrRedo,
 * passing opposite flags. That method either removes the comment's shape or appends the comment
 * back to the aux sheet under key 65. It then adjusts the balloon width and re-sorts the comments.
 * die frees the comment from the aux sheet only while it is out of the document, then drops both
 * references, so it must be the last call.
 */
package emo.wp.funcs.comment;

import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import app.wp.control.TextObject;
import emo.wp.model.edit.UndoEdit;
import emo.wp.model.AuxSheetUtil;

/**
 * 处理批注undo/redo
 */
public class CommentUndoEdit extends UndoEdit{

    private long offset;
    private long end;
    private int type;
    private boolean isInsertComment;
    private CommentHandler handler;
    private EditableObject comment;
    /**
     * True while the comment is out of the document: removal sets it and re-adding clears it. A
     * delete edit starts true because the comment was already removed when the edit was recorded.
     */
    private boolean isGarbageDoors;

    /**
     * 构造方法
     * @param comment 要删除或插入的批注
     * @param insert 是否是插入操作
     */
    public CommentUndoEdit(CommentHandler handler, EditableObject comment, boolean insert, int type) {
        this.handler = handler;
        this.comment = comment;
        offset = handler.getOffset(comment.getStartPosition(), 0L);
        end = handler.getOffset(comment.getEndPosition(), 0L);
        isInsertComment = insert;
        if(!insert){
            isGarbageDoors = true;
        }
        this.type = type;
    }

    /**
     * @param insertAble true时移除批注，false时重新加入批注
     */
    private void undoOrRedo(boolean insertAble, boolean isText) {
        // Callers choose the direction. undo passes isInsertComment and redo passes its negation,
        // so an insert edit removes on undo and re-adds on redo, and a delete edit does the
        // reverse.
        Document2 doc = handler.getDocument();
        DoorsRecord auxSheet = doc.getAuxSheet();
        // In the removal branch this is the count before removing. The re-add branch reads it
        // again and uses it as the index to append at.
        int count = AuxSheetUtil.getCount(auxSheet, 65);
        if(insertAble){
            if(isText){
                handler.setStartForURPCC(0);
            }
            isGarbageDoors = true;
            // PM is switched off only for the duration of removeCommentShape. For text content the
            // removal is also bracketed by setStartForURPCC(0) and setEndForURPCC(0).
            doc.getPM().setEnabled(false);
            handler.removeCommentShape(comment, 1);
            doc.getPM().setEnabled(true);
            if(isText){
                handler.setEndForURPCC(0);
            }
        }
        else{
            isGarbageDoors = false;
            count = AuxSheetUtil.getCount(auxSheet, 65);
            AuxSheetUtil.addObject(doc, auxSheet, 65, count, comment);
        }
        // For non-text content, an empty sheet or a balloon add width of 0 resets the width to -1
        // and restyles the whole area from offset 0 to the area end. Re-adding a comment into a
        // sheet that held none (count 0) takes this path.
        if(!isText&&(count == 0||handler.getAddWidthForBalloon()==0)){
            handler.setAddWidthForBalloon(-1f);
            doc.styleChanged(0L, doc.getAreaEndOffset(0L));
        }
        handler.commentSort(true);
    }

    @Override
    public void die() {
        // A comment that is still in the document is left in the aux sheet. References are dropped
        // either way, so no undo or redo may follow die.
        if(isGarbageDoors){
            if(handler.getDocument()!=null){
                if(handler.getDocument().getAuxSheet()!=null){
                    DoorsRecord auxSheet = handler.getDocument().getAuxSheet();
                    comment.clear(auxSheet, 65, auxSheet.getSheetId()); // choice: the sheet id, as ShapeEdit clears its shapes
                }
            }
        }
        comment = null;
        handler = null;
    }

    @Override
    public boolean redo() {
        Document2 doc = handler.getDocument();
        boolean isText = ContentTypeUtil.isTextType(doc.getContentType());
        DoorsRecord auxSheet = doc.getAuxSheet();
        // Read before undoOrRedo changes the sheet, so on a re-add the attach index below equals
        // the index addObject appended at.
        int count = AuxSheetUtil.getCount(auxSheet, 65);
        undoOrRedo(!isInsertComment, isText);
        // Unlike undo, the superclass step runs after the comment change here.
        super.redo();
        if(isText){
            SolidObjectEditor object = comment.getEditor();
            if(object instanceof TextObject){
                ((TextObject)object).dolayout();
            }
        }
        // The comment is attached to the main sheet on every redo, whichever direction undoOrRedo
        // took.
        comment.attach(auxSheet.getMainSheet(), auxSheet, 65, count, false, -1);
        return true;
    }

    @Override
    public boolean undo() {
        // The superclass undo runs before the comment change, the reverse of redo's order.
        super.undo();
        boolean isText = ContentTypeUtil.isTextType(handler.getDocument().getContentType());
        undoOrRedo(isInsertComment, isText);
       return true;
    }

}
