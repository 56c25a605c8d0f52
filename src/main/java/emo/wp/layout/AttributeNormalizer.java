package emo.wp.layout;

import emo.commonkit.font.FontConstants;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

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
	 * Replaces the traditional Song far-east font, which the layout cannot show, with the
	 * simplified Song font. Only an editable (simple) attribute set is changed.
	 */
	// choice: the same step as LayoutHelper.prepare, which WPDocument.insertBreak takes on the attributes it inserts
	public void normalize(AttributeSet2 attr, Document2 doc) {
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
