package emo.wp.layout;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;

/**
 * Readies an attribute set before it goes into the document (RootRangeModel.preInsertString, before a single paragraph mark or tab goes into the document), so that
 * the layout finds a far-east font it can show.
 */
public final class ColorOptions {

	private static ColorOptions instance;

	public static synchronized ColorOptions getInstance() {
		if (instance == null) {
			instance = new ColorOptions();
		}
		return instance;
	}

	private ColorOptions() {
	}

	/**
	 * The paragraph-mark font step of LayoutHelper.prepare (the traditional Song far-east font
	 * swapped for the simplified one), which WPDocument.insertBreak takes on the attributes it inserts.
	 */
	// choice: the same step as LayoutHelper.prepare
	public void apply(AttributeSet2 attr, Document2 doc) {
		LayoutHelper.getInstance().prepare(attr, doc);
	}
}
