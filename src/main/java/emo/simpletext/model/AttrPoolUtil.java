package emo.simpletext.model;

import app.doors.AttributeTable;
import emo.doc.model.Document2;

/**
 * The attribute pool of a text document: the shared attribute table that its fill, border and
 * character attribute indexes point into (as FillAttrKit reads it with type 268435479).
 */
public final class AttrPoolUtil {

    private AttrPoolUtil() {
    }

    /** The shared attribute table of the document, or null when there is no document. */
    public static AttributeTable getPool(Document2 doc) {
        return doc == null ? null : doc.getSharedAttrLib();
    }
}
