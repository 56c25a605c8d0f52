package emo.wp.layout;

import emo.commonkit.font.FontConstants;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

/**
 * Readies the attributes of a paragraph mark before they go into the document, so that the
 * layout finds a font it can show: the counterpart, for inserts without text, of
 * WatermarkDialogs.fixFontForText, which WPDocument.insertString calls at the place where
 * insertBreak calls prepare.
 */
public final class LayoutHelper {

	private static LayoutHelper instance;

	public static synchronized LayoutHelper getInstance() {
		if (instance == null) {
			instance = new LayoutHelper();
		}
		return instance;
	}

	private LayoutHelper() {
	}

	/**
	 * Replaces the traditional Song far-east font, which the layout cannot show, with the
	 * simplified Song font (the same step fixFontForText takes before it looks at the text).
	 * Only an editable (simple) attribute set is changed.
	 */
	// choice: the job is read from the neighbour call WatermarkDialogs.fixFontForText in insertString
	public void prepare(AttributeSet2 attr, Document2 doc) {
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
