/*
 * Undo and redo of a comment that was pasted into the document. redo appends the comment to the
 * aux sheet under key 65 and attaches it at the same index. It then restyles for the balloon when
 * needed and re-sorts the comments. undo removes the comment's shape and marks it as garbage, so
 * that a later die clears it from the aux sheet. die also drops the comment and handler, so it
 * must come last.
 */
package emo.wp.funcs.comment;

import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AuxSheetUtil;

/**
 * 粘贴批注的撤销/恢复编辑
 */
public class PasteCommentEdit extends AbstractEdit{

    private CommentHandler handler;
    private Document2 doc;
    private EditableObject comment;
    private int type;
    /**
     * Starts false, so a die before any undo leaves the pasted comment in the aux sheet.
     */
    private boolean isGarbageDoors;//是否无用了，该删除内存了

    public PasteCommentEdit(Document2 doc, CommentHandler handler, EditableObject comment, int type) {
        this.doc = doc;
        this.handler = handler;
        this.comment = comment;
        this.type = type;
    }

    @Override
    public void die() {
        // The aux sheet is looked up through the handler's current document, not through the doc
        // field.
        if(isGarbageDoors){//撤销的时候删内存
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
        Document2 doc = this.doc;
        DoorsRecord auxSheet = doc.getAuxSheet();
        // The current count is used both as the append index and as the attach index, so the
        // comment goes to the end.
        int count = AuxSheetUtil.getCount(auxSheet, 65);
        AuxSheetUtil.addObject(doc, auxSheet, 65, count, comment);
        comment.attach(auxSheet.getMainSheet(), auxSheet, 65, count, false, -1);
        boolean isText = ContentTypeUtil.isTextType(doc.getContentType());
        // For non-text content, an empty sheet or a balloon add width of 0 resets the width to -1
        // and restyles everything from offset 0 to the area end.
        if(!isText&&(count == 0||handler.getAddWidthForBalloon()==0)){
            handler.setAddWidthForBalloon(-1f);
            doc.styleChanged(0L, doc.getAreaEndOffset(0L));
        }
        // Cleared before the re-sort because the comment is back in the document and must survive
        // die.
        isGarbageDoors = false;
        handler.commentSort(true);
        return true;
    }

    @Override
    public boolean undo() {
        // Undo only removes the comment. Unlike redo, it neither restyles nor re-sorts.
        boolean isText = ContentTypeUtil.isTextType(doc.getContentType());
        if(isText){
            handler.setStartForURPCC(0);
        }
        isGarbageDoors = true;
        // PM is disabled only while the shape is removed. For text content the removal is also
        // bracketed by the URPCC start and end calls with 0.
        doc.getPM().setEnabled(false);
        handler.removeCommentShape(comment, 1);
        doc.getPM().setEnabled(true);
        if(isText){
            handler.setEndForURPCC(0);
        }
       return true;
    }

}
