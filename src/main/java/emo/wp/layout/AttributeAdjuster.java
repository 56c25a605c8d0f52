package emo.wp.layout;

import emo.commonkit.font.FontConstants;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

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
	 * Replaces the traditional Song far-east font, which the layout cannot show, with the
	 * simplified Song font. Only an editable (simple) attribute set is changed.
	 */
	// choice: the same step as LayoutHelper.prepare, which WPDocument.insertBreak takes on the attributes it inserts
	public void adjust(AttributeSet2 attr, Document2 doc) {
		if (attr == null || doc == null || !(attr instanceof SimpleAttributeSet)) {
			return;
		}
		if (!(doc.getAttributeStyleManager() instanceof AttributeStyleManager)) {
			return;
		}
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		if (FontConstants.traditionalSongFontNew.equals(asm.getAsiaName(attr))) {
			asm.setAsiaName((SimpleAttributeSet) attr, "\u5b8b\u4f53");
		}
	}
}
