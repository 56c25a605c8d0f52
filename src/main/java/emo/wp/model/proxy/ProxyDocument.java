package emo.wp.model.proxy;

import app.doors.DoorsDocument;
import emo.doc.model.Document2;
import emo.wp.model.SheetNode;

/**
 * An element builder of the word-processor model (paragraph, section, heading, list, table...):
 * a cursor proxy that copies a document range into a proxy node kept in an area sheet and puts
 * such a node back. ElementFactory makes them by element type and hands them their parameters
 * through invoke.
 */
public interface ProxyDocument extends CursorProxy {

    /**
     * Builders that take no creation parameters (a plain paragraph layout) keep this default,
     * which leaves them as they are.
     */
    @Override
    default void invoke(Object... params) {
    }

    /** Copies length characters from start into a proxy node for the clipboard (see createProxy). */
    default SheetNode copy(Document2 doc, long start, long length, DoorsDocument context) {
        return createProxy(doc, start, length, context);
    }

    /** Pastes a node made by copy into the document at offset (see restoreProxy). */
    default void paste(Document2 doc, long offset, SheetNode node) {
        restoreProxy(doc, offset, node);
    }
}
