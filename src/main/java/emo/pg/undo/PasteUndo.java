/*
 * Undo entry for a paste into a Document2 text range. Redo pastes the stored clip item again at
 * startPos. Undo removes the range from startPos to endPos through removeRange. removeRange takes
 * the document's write lock, updates list data, paragraph data and bidi state, then fires a remove
 * update. Both paths switch the document's PM off while editing and back on afterwards.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.doc.model.Document2;
import emo.pg.ptext.PModelUtil2;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

/**
 * 粘贴的undo对象
 * 
 */
public final class PasteUndo extends PasteResult {

    private Document2 document;

    private long startPos;
    private long endPos;
    private ClipItem clipHandle;

    public PasteUndo(Document2 document, long startPos, long endPos, ClipItem clipHandle) {
        this.document = document;
        this.startPos = startPos;
        this.clipHandle = clipHandle;
        this.endPos = endPos;
    }

    /**
     * When handler 5 exists it is treated as a ListHandler. Its undo flag is turned off during the
     * removal and restored in finally only if it had been true.
     */
    private void removeRange(long startPos, long endPos) {
        boolean listoldFlag = false;
        ListHandler listHandler = FUtilities.existHandler(
                5, this.document) ? (ListHandler) document
                .getHandler(5)
                : null;
        // Exceptions are logged and not rethrown. The finally block still releases the write lock
        // and re-enables the PM when the removal fails.
        try {
            document.writeLock();
            ChangeEvent ce = new ChangeEvent(this.document, startPos, endPos,
                    2, 0);
            if (listHandler != null) {
                listoldFlag = listHandler.getListUndoFlag();
                listHandler.setListUndoFlag(false);
                listHandler.remove(startPos, endPos);
            }
            this.document.getPM().setEnabled(false);

            ParagraphEditor.INSTANCE.applyEdit(startPos, endPos, ce);
            document.getBidiStrategy().update(document, startPos, endPos, true);

            ((WPDocument) this.document).fireRemoveUpdate(ce); // choice: ce is a removal event (kind 2), fired as a remove update
        } catch (Exception e) {
            ErrorLog.logException(e);

        } finally {
            if (listHandler != null && listoldFlag) {
                listHandler.setListUndoFlag(listoldFlag);
            }
            document.writeUnlock();
            this.document.getPM().setEnabled(true);
        }
    }

    /**
     * Undo removes up to the last value set here, so a range grown after construction is removed
     * in full.
     */
    public void setEndPos(long pos) {
        this.endPos = pos;
    }

    @Override
    public void clear() {
        super.clear();
        this.clipHandle = null;
        this.document = null;
    }

    @Override
    public boolean redo() {
        // Continues and returns true whatever super.redo() returns; undo does the same with
        // super.undo().
        super.redo();
        this.document.getPM().setEnabled(false);

        PModelUtil2.mpaste(this.document, this.startPos, clipHandle);

        this.document.getPM().setEnabled(true);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        removeRange(this.startPos, this.endPos);
        return true;
    }
}
