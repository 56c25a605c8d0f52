package emo.wp.layout;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;

/**
 * Readies an attribute set before it goes into the document (WPShapeModel, before the character attributes at the anchor are copied into a new shape's set), so that
 * the layout finds a far-east font it can show.
 */
public final class AttributeNormalizer {

	private static AttributeNormalizer instance;

	public static synchronized AttributeNormalizer getInstance() {
		if (instance == null) {
			instance = new AttributeNormalizer();
		}
		return instance;
	}

	private AttributeNormalizer() {
	}

	/**
	 * The paragraph-mark font step of LayoutHelper.prepare (the traditional Song far-east font
	 * swapped for the simplified one), which WPDocument.insertBreak takes on the attributes it inserts.
	 */
	// choice: the same step as LayoutHelper.prepare
	public void normalize(AttributeSet2 attr, Document2 doc) {
		LayoutHelper.getInstance().prepare(attr, doc);
	}
}
