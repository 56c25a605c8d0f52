package emo.wp.insert.frame;

import app.ui.widget.FormatAttributes;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextControlUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * 插入与格式命令的公共部分：读出选区的字体格式（各段文字共有的值，不同处为"未指定"），把字体格式
 * 设到选区上，插入符号。选区数组的[0]是区段数，第i段（从1起）位于[2i]、[2i+1]。
 */
public final class InsertionUtil {

	private InsertionUtil() {
	}

	/** The character format of the attributes (the paragraph's attributes are its style chain). */
	public static FormatAttributes fillFontAttributes(STAttrStyleManager sm, FormatAttributes format,
			AttributeSet2 charAttrs, AttributeSet2 paraAttrs) {
		return TextControlUtil.fillCharStyle(sm, format, charAttrs);
	}

	/**
	 * Folds the format of one run into format: values that differ become unspecified. A null
	 * format starts with the run's own.
	 */
	public static FormatAttributes mergeFontAttributes(STAttrStyleManager sm, FormatAttributes format,
			AttributeSet2 charAttrs, AttributeSet2 paraAttrs, boolean first) {
		FormatAttributes run = TextControlUtil.fillCharStyle(sm, new FormatAttributes(), charAttrs);
		if (format == null || first) {
			return run;
		}
		format.mergeFrom(run);
		return format;
	}

	/** The character format shared by the runs of the selection ranges; the caret's when empty. */
	public static Object getFontAttributes(STWord word, long[] section) {
		Document2 doc = word.getDocument();
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		if (section == null || section.length < 4 || section[0] <= 0) {
			return getCurrentFormat(word);
		}
		FormatAttributes format = null;
		int count = (int) section[0];
		for (int i = 1; i <= count && i * 2 + 1 < section.length; i++) {
			long start = Math.min(section[i * 2], section[i * 2 + 1]);
			long end = Math.max(section[i * 2], section[i * 2 + 1]);
			if (start == end) {
				Paragraph leaf = doc.getLeaf(start);
				if (leaf != null) {
					format = mergeFontAttributes(sm, format, leaf.getAttributes(), doc.getParagraph(start).getAttributes(),
							false);
				}
				continue;
			}
			long pos = start;
			while (pos < end) {
				Paragraph leaf = doc.getLeaf(pos);
				if (leaf == null) {
					break;
				}
				format = mergeFontAttributes(sm, format, leaf.getAttributes(), doc.getParagraph(pos).getAttributes(), false);
				long next = leaf.getEndOffset(doc);
				if (next <= pos) {
					break;
				}
				pos = next;
			}
		}
		return format != null ? format : getCurrentFormat(word);
	}

	public static Object getFormatAttributes(STWord word, long[] section) {
		return getFontAttributes(word, section);
	}

	/** The character format that typing at the caret would use. */
	public static Object getCurrentFormat(STWord word) {
		STAttrStyleManager sm = word.getDocument().getAttributeStyleManager();
		return TextControlUtil.fillCharStyle(sm, new FormatAttributes(), word.getInputAttributes());
	}

	/** Sets the character format on the selection ranges (on the caret's input attributes without). */
	public static void applyFontAttributes(STWord word, Object format, int type, long[] section) {
		TextControlUtil.applyAttributes(word, section, (FormatAttributes) format, false, true);
	}

	public static void applyFontAttributes(STWord word, FormatAttributes format, int type, long[] section) {
		TextControlUtil.applyAttributes(word, section, format, false, true);
	}

	/** Marks every value of the format unspecified. */
	public static void resetFormat(FormatAttributes format) {
		format.reset();
	}

	/**
	 * Inserts the symbol at the caret in the given font (the caret's font when null), in place of
	 * the selection when replace is set.
	 */
	public static void insertSymbol(STWord word, String code, String font, boolean replace) {
		if (code == null || code.isEmpty()) {
			return;
		}
		Document2 doc = word.getDocument();
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		SimpleAttributeSet attrs = new SimpleAttributeSet(word.getInputAttributes(), doc);
		if (font != null && !font.isEmpty()) {
			sm.setLatinName(attrs, font);
			sm.setAsiaName(attrs, font);
		}
		long start = word.getSelectionStart();
		long end = word.getSelectionEnd();
		if (replace && end > start) {
			doc.remove(start, end - start);
		}
		doc.insertString(start, code, attrs);
		word.getCaret().setDot(start + code.length(), false);
	}

	/** The name of the style of the paragraph at the caret (the style that setTextStyle applies). */
	public static String getTextStyle(STWord word) {
		Document2 doc = word.getDocument();
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		Paragraph para = doc.getParagraph(word.getCaret().getCaretOffset());
		return para == null ? null : sm.getStyleName(sm.getBasedStyle(para.getAttributes()));
	}
}
