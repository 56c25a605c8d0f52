/*
 * Paint context base whose measure always returns 1, ignoring the document.
 */
package emo.i.i.layout;

import emo.doc.model.Document2;

public abstract class AbstractMeasurer implements PaintContext {

    @Override
    public float measure(Document2 doc) {
        return 1f;
    }
}
