/*
 * Keeps a range of document elements so that undo puts them back and redo takes them out again.
 * The constructor captures the range as a ProxyRecord. Undo inserts that record at start with the
 * stored mode. Redo captures the same span again, merges it into the record and removes it through
 * applyRange. Both directions keep getPM() disabled around the structural work, and die disposes
 * the sheet objects named by the record's line indexes.
 */
package emo.wp.model.edit;

import emo.book.model.SheetObject;
import emo.doc.model.Document2;
import emo.layout.TextUtils2;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;

public class FrameEdit extends AbstractEdit {
    private Document2 doc;
    private long start;
    private int mode;
    private ProxyDocument.ProxyRecord proxy;

    public FrameEdit(Document2 doc, long start, long length) {
        this.doc = doc;
        this.start = start;
        this.proxy = ((WPDocument) doc).getProxyDocument().getRangeElements(doc, start, length);
    }

    private void applyRange(long start, long length) {
        try {
            doc.writeLock();
            // Change type 2 is the type UpdateEdit pairs with fireRemoveUpdate. The same event
            // goes to the paragraph editor and is then fired, and the finally block releases the
            // write lock even when a step throws.
            ChangeEvent ce = new ChangeEvent(doc, start, length, 2, 0);
            if (doc.getContentType() == 8) {
                TextUtils2.removeSections(doc, start, length);
            }
            ParagraphEditor.INSTANCE.applyEdit(start, length, ce);
            doc.getBidiStrategy().handleRemove(doc, start, length, true);

            ((WPDocument) doc).fireRemoveUpdate(ce);
        } finally {
            doc.writeUnlock();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Keeps the elements that the removal took out of the document in the record, as
     * RemoveEdit.setRemovedElements does, so that undo puts back those very elements.
     */
    public void setRemoved(emo.doc.model.Paragraph[] elements) { // choice: the removed elements replace the record's captured ones
        if (proxy != null && elements != null) {
            proxy.setElements(elements);
        }
    }

    @Override
    public void die() {
        if (proxy != null) {
            SheetObject obj;

            // Each line index names a slot under key 91 of the auxiliary sheet; the slot is
            // cleared before its object is disposed, so the sheet never keeps a disposed object.
            for (int item : proxy.getLineIndexes(doc)) {
                obj = (SheetObject) doc.getAuxSheet().getObject(91, item);
                doc.getAuxSheet().setObject(91, item, null);

                obj.dispose();
            }

            proxy.clear();
            proxy = null;
        }

        doc = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        long len = proxy.getLength();
        ((WPDocument) doc).adjustStart(start, len);

        // The span is captured before applyRange removes it, because afterwards its elements are
        // gone; mergeFrom folds the fresh capture into the kept record.
        ProxyDocument.ProxyRecord nproxy = ((WPDocument) doc).getProxyDocument().getRangeElements(doc, start, len);
        this.proxy.mergeFrom(nproxy);

        doc.getPM().setEnabled(false);
        applyRange(start, len);
        doc.getPM().setEnabled(true);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }

        doc.getPM().setEnabled(false);
        ((WPDocument) doc).getProxyDocument().insertElements(doc, start, proxy, mode);

        // Listeners hear of the restored span and the paragraphs at start are collapsed while
        // getPM() is still disabled; adjustEnd runs only after it is enabled again.
        TextFrameUtil.fireFrameChange(doc, start, proxy.getLength(), false);
        WPDocumentTextUtil.collapseParagraphs(doc, start);

        doc.getPM().setEnabled(true);

        ((WPDocument) doc).adjustEnd(start, proxy.getLength());
        return true;
    }
}
