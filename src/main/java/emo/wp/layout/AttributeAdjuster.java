package emo.wp.layout;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;

/**
 * Readies an attribute set before it goes into the document (WPShapeMediator, before the attributes are set on a text box's last paragraph mark), so that
 * the layout finds a far-east font it can show.
 */
public final class AttributeAdjuster {

	private static AttributeAdjuster instance;

	public static synchronized AttributeAdjuster getInstance() {
		if (instance == null) {
			instance = new AttributeAdjuster();
		}
		return instance;
	}

	private AttributeAdjuster() {
	}

	/**
	 * The paragraph-mark font step of LayoutHelper.prepare (the traditional Song far-east font
	 * swapped for the simplified one), which WPDocument.insertBreak takes on the attributes it inserts.
	 */
	// choice: the same step as LayoutHelper.prepare
	public void adjust(AttributeSet2 attr, Document2 doc) {
		LayoutHelper.getInstance().prepare(attr, doc);
	}
}
