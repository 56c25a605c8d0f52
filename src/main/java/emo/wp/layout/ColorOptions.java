package emo.wp.layout;

import emo.commonkit.font.FontConstants;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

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
	 * Replaces the traditional Song far-east font, which the layout cannot show, with the
	 * simplified Song font. Only an editable (simple) attribute set is changed.
	 */
	// choice: the same step as LayoutHelper.prepare, which WPDocument.insertBreak takes on the attributes it inserts
	public void apply(AttributeSet2 attr, Document2 doc) {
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
