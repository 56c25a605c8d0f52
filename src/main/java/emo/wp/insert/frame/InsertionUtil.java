package emo.wp.insert.frame;

import app.shape.edit.CellChange;
import app.ui.widget.FormatAttributes;
import app.ui.widget.ParagraphFormat;
import emo.commonkit.MeasureUtil;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.filter.model.FilterCondition;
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

	/**
	 * The character format of the selection in the editor's text, as getFontAttributes reads one
	 * range {1, 0, start, end} (TextObject passes its range the same way); null without a text.
	 */
	public static Object getFontAttribute(emo.editor.control.EditorController editor) {
		STWord word = editor != null ? editor.getWord() : null;
		if (word == null) {
			return null;
		}
		long start = word.getSelectionStart();
		long end = word.getSelectionEnd();
		return getFontAttributes(word, new long[]{1L, 0L, Math.min(start, end), Math.max(start, end)});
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

	/**
	 * Sets the character format on the word's selection (on the caret's input attributes without
	 * one); selected objects take it instead, as TextControlUtil.applyAttributes routes them
	 * through the word's own mediator.
	 */
	public static void applyFont(STWord word, CellChange mediator, FormatAttributes format, int type) {
		applyFontAttributes(word, format, type, word.getSelectionArray());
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

	/**
	 * The paragraph style state of the document (action 42): its style manager, from which the
	 * style panel reads the valid style names (WPTextAttributeCtl casts the value to it).
	 */
	public static STAttrStyleManager getParagraphState(STWord word) {
		return word.getDocument().getAttributeStyleManager();
	}

	/**
	 * The text format at the caret (action 52), in the slots that MainApp lays its getters out in
	 * for the text panels: [0] font size, [1] font name, [2] font colour (null when automatic),
	 * [3] bold, [4] italic, [5] underline, [6] strike-through (Booleans), [7] paragraph alignment
	 * (0 left, 1 centre, 2 right, 3 justified), [8] column count of the section, [9] paragraph
	 * style name, [10] line spacing as a multiple (0 for exact or minimum spacing, as
	 * ActionManager.barLineSpace writes types 0, 1, 2 and 5), [11] the size unrounded, [12] vertical alignment, [13]/[14] mode and kind (left at their defaults).
	 */
	public static FilterCondition getInsertState(STWord word) {
		Document2 doc = word.getDocument();
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		long offset = word.getCaret().getCaretOffset();
		AttributeSet2 chars = word.getInputAttributes();
		if (chars == null) {
			Paragraph leaf = doc.getLeaf(offset);
			chars = leaf != null ? leaf.getAttributes() : null;
		}
		FilterCondition state = new FilterCondition(); // MainApp reads action 52 as FilterCriteria
		if (chars != null) {
			state.setThreshold(sm.getFontSize(chars));
			// choice: the East Asian font name is shown, the Latin one when none is set
			String name = sm.getAsiaName(chars);
			state.setValue(name != null ? name : sm.getLatinName(chars));
			com.android.a.a.g color = sm.getFontColor(chars);
			state.setRule(color);
			state.setMatchAll(sm.isBold(chars));
			state.setIgnoreCase(sm.isItalic(chars));
			state.setStrict(sm.getUnderlineType(chars) > 0);
			state.setEnabled(sm.getStrikeType(chars) > 0);
		}
		Paragraph para = doc.getParagraph(offset);
		if (para != null) {
			AttributeSet2 paraAttrs = para.getAttributes();
			state.setIndex(sm.getParaAlignType(paraAttrs));
			int spaceType = sm.getParaLineSpaceType(paraAttrs);
			if (spaceType == 0) {
				state.setRatio(1.0F);
			} else if (spaceType == 1) {
				state.setRatio(1.5F);
			} else if (spaceType == 2) {
				state.setRatio(2.0F);
			} else if (spaceType == 5) {
				state.setRatio(sm.getParaLineSpaceValue(paraAttrs));
			}
		}
		Paragraph section = doc.getSection(offset);
		if (section != null) {
			state.setCount(sm.getColumnCount(section.getAttributes()));
		}
		state.setName(getTextStyle(word));
		// choice: body text has no vertical alignment of its own; top (0) is reported
		state.setLimit(0);
		return state;
	}

	/**
	 * The column count of the section at offset in the mediator's text (action 51; the value that
	 * ActionManager.formatColumnBreak sets); 0 without a text.
	 */
	public static int getColumnBreakState(CellChange mediator, long offset) {
		STWord word = mediator != null ? mediator.getWord() : null;
		if (word == null) {
			return 0;
		}
		Document2 doc = word.getDocument();
		Paragraph section = doc.getSection(offset);
		return section == null ? 0 : doc.getAttributeStyleManager().getColumnCount(section.getAttributes());
	}

	/**
	 * The layout choice of the one selected object for the layout panel (action 186), as
	 * {index}: the inverse of WordProcessor's action 186 and ActionManager.setLayoutType, which
	 * store panel 0 as layout byte 6 (inline), 1 as 0, 2 (sent as type 5) as 1, 3 as 4 and 4 as
	 * 5. -1 without exactly one selected object or for the layouts the panel does not show.
	 */
	public static int[] getLayoutType(CellChange mediator) {
		int index = -1;
		EditableObject[] objects = mediator != null ? mediator.getSelectedObjects() : null;
		if (objects != null && objects.length == 1 && objects[0] != null) {
			switch (objects[0].getLayoutType()) {
				case 6:
					index = 0;
					break;
				case 0:
					index = 1;
					break;
				case 1:
					index = 2;
					break;
				case 4:
					index = 3;
					break;
				case 5:
					index = 4;
					break;
				default:
					break;
			}
		}
		return new int[] { index };
	}

	/**
	 * Reads the paragraph attributes into format: alignment, outline level, the left, right and
	 * special indents (in characters or in points), the spacing before and after and the line
	 * spacing. The field use follows FindUtility.getParaAttrInfo and AdjustParaHandler.
	 */
	public static ParagraphFormat fillParaAttributes(STAttrStyleManager sm, AttributeSet2 paraAttrs,
			ParagraphFormat format) {
		if (format == null) {
			format = new ParagraphFormat();
		}
		if (paraAttrs == null) {
			return format;
		}
		format.setAlignIndex(sm.getParaAlignType(paraAttrs));
		format.setLevelIndex(sm.getParaLevel(paraAttrs));
		boolean leftChars = sm.isParaLeftIndentByChar(paraAttrs);
		format.setWrapInline(leftChars);
		if (leftChars) {
			format.setDefaultSpacing(sm.getParaLeftIndent(paraAttrs));
		} else {
			format.setLeftIndent(sm.getParaLeftIndent(paraAttrs));
		}
		boolean rightChars = sm.isParaRightIndentByChar(paraAttrs);
		format.setLocked(rightChars);
		if (rightChars) {
			format.setMaxWidth(sm.getParaRightIndent(paraAttrs));
		} else {
			format.setRightIndent(sm.getParaRightIndent(paraAttrs));
		}
		// the special indent type goes into tabIndex, as FindUtility.copyParaAttribute writes it (2 = hanging)
		format.setTabIndex(sm.getParaSpecialIndentType(paraAttrs));
		boolean specialChars = sm.isParaSpecialIndentByChar(paraAttrs);
		format.setLastFlag(specialChars);
		if (specialChars) {
			format.setExtraSpace(sm.getParaSpecialIndentValue(paraAttrs));
		} else {
			format.setFirstLineIndent(sm.getParaSpecialIndentValue(paraAttrs));
		}
		// choice: the before/after spacing and the line spacing go into the fields that
		// FindUtility.getParaAttrInfo prints as such (lineSpacingFactor, spacingAfter, bulletType/bulletSize);
		// spacing in lines goes into autoFit/lineGap and keepNext/spaceBefore, as copyParaAttribute writes it
		if (sm.isParaBeforeSpaceByChar(paraAttrs)) {
			format.setAutoFit(true);
			format.setLineGap(sm.getParaBeforeSpace(paraAttrs));
		} else {
			format.setLineSpacingFactor(sm.getParaBeforeSpace(paraAttrs));
		}
		if (sm.isParaAfterSpaceByChar(paraAttrs)) {
			format.setKeepNext(true);
			format.setSpaceBefore(sm.getParaAfterSpace(paraAttrs));
		} else {
			format.setSpacingAfter(sm.getParaAfterSpace(paraAttrs));
		}
		format.setBulletType(sm.getParaLineSpaceType(paraAttrs));
		format.setBulletSize(sm.getParaLineSpaceValue(paraAttrs));
		return format;
	}

	/**
	 * Folds one more paragraph's attributes into format: values that differ become unspecified
	 * (-1); an indent that differs keeps the first paragraph's value.
	 */
	public static ParagraphFormat mergeParaAttributes(STAttrStyleManager sm, AttributeSet2 paraAttrs,
			ParagraphFormat format) {
		if (format == null) {
			return fillParaAttributes(sm, paraAttrs, null);
		}
		if (paraAttrs == null) {
			return format;
		}
		ParagraphFormat other = fillParaAttributes(sm, paraAttrs, new ParagraphFormat());
		if (format.getAlignIndex() != other.getAlignIndex()) {
			format.setAlignIndex(-1);
		}
		if (format.getLevelIndex() != other.getLevelIndex()) {
			format.setLevelIndex(-1);
		}
		if (format.getTabIndex() != other.getTabIndex()) {
			format.setTabIndex(-1);
		}
		if (format.getLineSpacingFactor() != other.getLineSpacingFactor()) {
			format.setLineSpacingFactor(-1.0F);
		}
		if (format.getSpacingAfter() != other.getSpacingAfter()) {
			format.setSpacingAfter(-1.0F);
		}
		if (format.getBulletType() != other.getBulletType() || format.getBulletSize() != other.getBulletSize()) {
			format.setBulletType(-1);
			format.setBulletSize(-1.0F);
		}
		return format;
	}

	/**
	 * The paragraph format of the selection ranges, starting from para (the paragraph under the
	 * view); null when there is neither. Indents in points are handed back in view pixels, the
	 * way AdjustParaHandler reads them.
	 */
	public static ParagraphFormat getParaFormat(STWord word, long[] section, Paragraph para) {
		Document2 doc = word.getDocument();
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		ParagraphFormat format = null;
		if (para != null) {
			format = fillParaAttributes(sm, para.getAttributes(), null);
		}
		if (section != null && section.length >= 4 && section[0] > 0) {
			int count = (int) section[0];
			for (int i = 1; i <= count && i * 2 + 1 < section.length; i++) {
				long start = Math.min(section[i * 2], section[i * 2 + 1]);
				long end = Math.max(section[i * 2], section[i * 2 + 1]);
				long pos = start;
				do {
					Paragraph p = doc.getParagraph(pos);
					if (p == null) {
						break;
					}
					if (p != para) {
						format = mergeParaAttributes(sm, p.getAttributes(), format);
					}
					long next = p.getEndOffset(doc);
					if (next <= pos) {
						break;
					}
					pos = next;
				} while (pos < end);
			}
		}
		if (format == null) {
			return null;
		}
		if (!format.isWrapInline()) {
			format.setLeftIndent(MeasureUtil.pointsToPixels(format.getLeftIndent()));
		}
		if (!format.isLocked()) {
			format.setRightIndent(MeasureUtil.pointsToPixels(format.getRightIndent()));
		}
		if (!format.isLastFlag()) {
			format.setFirstLineIndent(MeasureUtil.pointsToPixels(format.getFirstLineIndent()));
		}
		return format;
	}

	/**
	 * Writes format into attrs as paragraph attributes through FindUtility.copyParaAttribute, which
	 * writes only the values whose flags are set on format (as AdjustParaHandler sets them). Gives
	 * attrs, or a new set when attrs is null.
	 */
	public static SimpleAttributeSet buildParaAttrs(Document2 doc, SimpleAttributeSet attrs,
			ParagraphFormat format) {
		if (attrs == null) {
			attrs = new SimpleAttributeSet();
		}
		if (doc == null || format == null) {
			return attrs;
		}
		return emo.wp.funcs.find.FindUtility.copyParaAttribute(doc, attrs, format);
	}

	/** Applies format to the paragraph at the start of the word's selection. */
	public static void setParaFormat(STWord word, ParagraphFormat format) {
		if (word == null || format == null) {
			return;
		}
		SimpleAttributeSet attrs = buildParaAttrs(word.getDocument(), null, format);
		app.wp.control.AttrApplier.applyParagraphFormat(word, attrs);
	}

	/**
	 * Applies the paragraph format (a ParagraphFormat, as applyFontAttributes takes a
	 * FormatAttributes) to the paragraphs of the word's selection and redraws the word.
	 */
	public static void applyParagraphFormat(STWord word, Object format) {
		long start = word.getSelectionStart();
		long end = word.getSelectionEnd();
		setParaFormatRange(word, new long[]{Math.min(start, end), Math.max(start, end)}, (ParagraphFormat) format, true);
	}

	/**
	 * Applies format to the paragraphs from startEnd[0] to startEnd[1]; with repaint the word is
	 * redrawn afterwards (AttrApplier.applyParagraphRange).
	 */
	public static void setParaFormatRange(STWord word, long[] startEnd, ParagraphFormat format, boolean repaint) {
		if (word == null || format == null || startEnd == null || startEnd.length < 2) {
			return;
		}
		SimpleAttributeSet attrs = buildParaAttrs(word.getDocument(), null, format);
		app.wp.control.AttrApplier.applyParagraphRange(word, startEnd[0], startEnd[1], attrs, repaint);
	}
}
