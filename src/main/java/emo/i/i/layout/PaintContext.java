/*
 * Supplies a float measure for a document; LayoutView.paint receives such a context.
 */
package emo.i.i.layout;

import emo.doc.model.Document2;

public interface PaintContext {

	public float measure(Document2 doc);
}
