/*
 * An ObjectHandler that does nothing to a document. copy and cut return null, filter returns 0,
 * and paste and remove leave everything unchanged. Its only state is the document given at
 * construction, which getDocument returns until dispose clears it.
 */
package emo.table.model;

import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;

public class NullTableEditor implements ObjectHandler {

    private Document2 document;

    public NullTableEditor(Document2 document) {
        this.document = document;
    }

    @Override
    public int[][] copy(Document2 doc, long startOffset, long endOffset, CopyContext context) {
        return null;
    }

    @Override
    public int[][] cut(Document2 doc, long startOffset, long endOffset, CopyContext context) {
        return null;
    }

    @Override
    public void dispose() {
        // After this, getDocument returns null; no other method reads the field.
        this.document = null;
    }

    @Override
    public long filter(long sourceOffset, long destOffset) {
        return 0;
    }

    @Override
    public Document2 getDocument() {
        return this.document;
    }

    @Override
    public void paste(Document2 doc, long sourceOffset, long destOffset, CopyContext context) {
    }

    @Override
    public void remove(long startOffset, long endOffset) {
    }
}
