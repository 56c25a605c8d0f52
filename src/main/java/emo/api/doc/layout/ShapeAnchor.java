package emo.api.doc.layout;

import emo.doc.model.Document2;

/**
 * A floating shape anchored in a text document: its layer column and its anchor offset.
 * WPShapeMediator orders shapes by layer, then by document position.
 */
public interface ShapeAnchor {

    /** The column of the anchor record, which is the shape's layer key. */
    int getCol();

    /** The offset in doc where the shape is anchored. */
    long getStartOffset(Document2 doc);
}
