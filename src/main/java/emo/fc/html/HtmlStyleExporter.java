/*
 * Writes a paragraph's character, note and paragraph formatting into a DefaultIValue as CSS and
 * mso-prefixed name/value pairs for HTML export. Every value is read through the
 * AttributeStyleManager passed to the constructor, and each add-method appends attributes in a
 * fixed order. addNoteAttributes reuses the inherited fields columnCount, footNoteStartNumber,
 * cellIndex and columnIndex as scratch storage, so it overwrites them for any later reader of
 * those fields. addParagraphAttributes reads the inherited charIndentSize, charElement and
 * baselineAlign, which must already hold the current run's state. Both attribute writers catch and
 * log any exception, so a failure leaves the attributes added before it in place.
 */
package emo.fc.html;

import emo.fc.convert.ShapeUtil;
import emo.doc.model.AttributeSet2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import org.dom4j.Element;
import orge.dom4j.tree.DefaultIValue;

public class HtmlStyleExporter extends CharStyleConverter
{

	/** The twin of CharStyleConverter's style writing: its own fields take the same document and style manager. */
	public HtmlStyleExporter(WPDocument document, AttributeStyleManager styleManager, app.doors.DoorsDocument context, app.doors.DoorsRecord table) {
		super(document, styleManager, context, table);
		this.document = document;
		this.pageModel = styleManager;
	}

	// charIndentSize, charElement, baselineAlign, footNoteStartNumber, columnCount, columnIndex and
	// cellIndex are CharStyleConverter's fields: one style state shared with the converter's writers.

	protected float gridCharSize;

	protected float gridLineSize;

	protected boolean firstParagraph;

	protected boolean inTableCell;

	protected AttributeSet2 paraStyleElement;

	private WPDocument document;

	/**
	 * Source of every formatting value read in this class, except the attribute-presence checks
	 * made through AttributeTextBuilder.
	 */
	private AttributeStyleManager pageModel;

	/**
	 * The character height that indents given in characters are scaled by: the font size times
	 * the zoom, plus twice attribute -293 in hundredths (as in CharStyleConverter). Results that
	 * are not positive give 0.
	 */
	private float getCharHeight() {
		// choice: charElement (this class's character attributes) stands where CharStyleConverter reads charAttrs
		float height = pageModel.getFontSize(charElement) * pageModel.getCharZoom(charElement) + pageModel.getAttribute(charElement, -293) * 2 / 100.0F;
		// Writing the test as !(height > 0) also maps NaN to 0. For example, font size 12 at zoom
		// 1 with attribute -293 equal to 50 gives 12 + 50 * 2 / 100 = 13.
		return !(height > 0.0F) ? 0.0F : height;
	}

	/**
	 * 将脚注和尾注属性添加到指定的插入对象中
	 */
	protected void addNoteAttributes(AttributeSet2 paraElement,
			DefaultIValue insertObj, int headFooter, boolean isSectionEnd)
	{
		// headFooter is a bit mask: bit 0x1 selects footnote settings and bit 0x2 selects endnote
		// settings, so a value of 3 writes both blocks.
		if ((headFooter & 0x1) == 0x1)
		{
			// 脚注
			int FOOTNOTE_POSITION = pageModel
					.getFootNotePositionType(paraElement);
			if (FOOTNOTE_POSITION == 1)
				insertObj.addAttribute("mso-footnote-position",
						"beneath-text");

			// The inherited columnCount field is overwritten to hold the footnote number format,
			// and that value stays there after the method returns.
			columnCount = pageModel
					.getFootNoteNumberFormat(paraElement);
			if (columnCount > 0)
			{
				// A format code with no name yields an empty string, and then no numbering-style
				// attribute is written.
				String format = CharStyleConverter.getNumberFormat(columnCount);
				if (format.length() > 0)
					insertObj.addAttribute("mso-footnote-numbering-style",
							format);
			}
			footNoteStartNumber = pageModel
					.getFootNoteBeginNumber(paraElement);
			// Only starting numbers from 2 to 16383 are written (0x4000 is 16384), so the default
			// start of 1 produces no attribute.
			if (footNoteStartNumber > 1 && footNoteStartNumber < 0x4000)
				insertObj.addAttribute("mso-footnote-numbering-start",
						Integer.toString(footNoteStartNumber));
			// Restart type 1 maps to each-section and 2 maps to each-page; any other value writes
			// nothing.
			int FOOTNOTE_RESTART = pageModel
					.getFootNoteNumberType(paraElement);
			if (FOOTNOTE_RESTART == 1)
				insertObj.addAttribute("mso-footnote-numbering-restart",
						"each-section");
			else if (FOOTNOTE_RESTART == 2)
				insertObj.addAttribute("mso-footnote-numbering-restart",
						"each-page");
		}
		if ((headFooter & 0x2) == 0x2)
		{
			// 尾注
			if (isSectionEnd)
			{
				// The endnote position is read from the whole document rather than the paragraph,
				// and it is written only at a section end when its type is 0.
				int ENDNOTE_POSITION = pageModel
						.getEndNotePositionType(document);
				if (ENDNOTE_POSITION == 0)
					insertObj.addAttribute("mso-endnote-position",
							"end-of-section");
			}
			// cellIndex is reused to hold the endnote number format; negative values and format 2
			// are skipped.
			cellIndex = pageModel
					.getEndNoteNumberFormat(paraElement);
			if (cellIndex >= 0 && cellIndex != 2)
			{
				String format = CharStyleConverter.getNumberFormat(cellIndex);
				if (format.length() > 0)
					insertObj.addAttribute("mso-endnote-numbering-style",
							format);
			}
			// columnIndex is reused to hold the endnote start number, with the same 2 to 16383
			// window used for footnotes.
			columnIndex = pageModel
					.getEndNoteBeginNumber(paraElement);
			if (columnIndex > 1 && columnIndex < 16384)
				insertObj.addAttribute("mso-endnote-numbering-start",
						Integer.toString(columnIndex));
			// For endnotes, only restart type 1 is mapped; unlike footnotes, there is no each-page
			// case.
			int FOOTNOTE_RESTART = pageModel
					.getEndNoteNumberType(paraElement);
			if (FOOTNOTE_RESTART == 1)
				insertObj.addAttribute("mso-endnote-numbering-restart",
						"each-section");
		}
	}

	/**
	 * 将font属性添加到指定的插入对象中
	 */
	protected void addFontAttributes(AttributeSet2 paraSourceAttrs,
			DefaultIValue insertObj, int paraAttributeType, short[] symbolShading)
	{
		try
		{
			float fontSize = pageModel.getFontSize(paraSourceAttrs);
			insertObj.addAttribute("font-size", Float.toString(fontSize)
					+ "pt");
			// Sizes are compared in whole half-points, so 10.5 against 10.7 (21 against 21) writes
			// no mso-bidi-font-size, while 10.5 against 11 (21 against 22) does.
			float complexFontSize = pageModel
					.getFontSizeComplexText(paraSourceAttrs);
			if ((int) (fontSize * 2) != (int) (complexFontSize * 2))
				insertObj.addAttribute("mso-bidi-font-size",
						Float.toString(complexFontSize) + "pt");
			// Each of the Latin, East Asian and complex-script font names is also passed to
			// cacheFont after it is written.
			String FCfontName = pageModel.getLatinNameForFC(paraSourceAttrs);
			insertObj.addAttribute("font-family", FCfontName);
			cacheFont(FCfontName);
			FCfontName = pageModel.getAsiaNameForFC(paraSourceAttrs);
			insertObj.addAttribute("mso-fareast-font-family", FCfontName);
			cacheFont(FCfontName);
			// The complex-script family is written only when attribute 108 is present on the
			// attributes, as checked against the document.
			if (AttributeTextBuilder.hasAttribute(paraSourceAttrs, 108,
					document))
			{
				FCfontName = pageModel.getComplexTextName(paraSourceAttrs);
				insertObj.addAttribute("mso-bidi-font-family", FCfontName);
				cacheFont(FCfontName);
			}
			String fontColor = StyleParser.colorToString(
					pageModel.getFontColor(paraSourceAttrs), "windowtext");
			// The default windowtext color is left out unless the shading array contains attribute
			// -303, in which case the color is written even when it is the default.
			if (!"windowtext".equals(fontColor) || AttributeTextBuilder.containsAttrSafe(symbolShading, -303))
				insertObj.addAttribute("color", fontColor);
			if (pageModel.isHidden(paraSourceAttrs))
			{
				insertObj.addAttribute("display", "none");
				insertObj.addAttribute("mso-hide", "all");
			}
			// One variable is reused for the caps, position, spacing and language codes that
			// follow; caps type 1 gives small-caps and 2 gives uppercase.
			int fontLanguageType = pageModel.getCapsType(paraSourceAttrs);
			if (fontLanguageType == 1)
				insertObj.addAttribute("font-variant", "small-caps");
			else if (fontLanguageType == 2)
				insertObj.addAttribute("text-transform", "uppercase");
			// A position of zero or less writes nothing; position type 2 flips the sign, so a 3pt
			// position becomes mso-text-raise -3.0pt.
			float fontLanguageValue = pageModel
					.getCharPosition(paraSourceAttrs);
			if (fontLanguageValue > 0)
			{
				fontLanguageType = pageModel
						.getCharPositionType(paraSourceAttrs);
				if (fontLanguageType == 2)
					fontLanguageValue = -fontLanguageValue;
				insertObj.addAttribute("mso-text-raise", Float
						.toString(fontLanguageValue) + "pt");
			}
			fontLanguageValue = pageModel.getCharSpace(paraSourceAttrs);
			if (fontLanguageValue > 0)
			{
				fontLanguageType = pageModel.getCharSpaceType(paraSourceAttrs);
				if (fontLanguageType == 2)
					fontLanguageValue = -fontLanguageValue;
				insertObj
						.addAttribute("letter-spacing", Float
								.toString(fontLanguageValue)
								+ "pt");
			}
			// The zoom is scaled to a whole percent and truncated, so 1.5 gives 150%, and the
			// neutral value 100 is not written.
			int fontWidth = (int) (pageModel.getCharZoom(paraSourceAttrs) * 100);
			if (fontWidth != 100)
				insertObj.addAttribute("mso-font-width", Integer
						.toString(fontWidth)
						+ "%");
			fontLanguageType = pageModel.getNoFareastLanguageMark(paraSourceAttrs);
			// Each language id that equals the fixed value compared here is skipped, and ids with
			// no tag (an empty string) are skipped as well.
			if (fontLanguageType != 1033)
			{
				String s = CharStyleConverter.toLanguageTag(fontLanguageType);
				if (s.length() > 0)
					insertObj.addAttribute("mso-ansi-language", s);
			}
			// Emphasis types 2 and 3 force the East Asian language to JA and bypass the language
			// mark; emphasisType is used again below for font-emphasize.
			int emphasisType = pageModel.hasEmphasisMark(paraSourceAttrs);
			if (emphasisType == 2 || emphasisType == 3)
				insertObj.addAttribute("mso-fareast-language", "JA");
			else
			{
				fontLanguageType = pageModel.getLanguageMark(paraSourceAttrs);
				if (fontLanguageType != 2052)
				{
					String s = CharStyleConverter.toLanguageTag(fontLanguageType);
					if (s.length() > 0)
						insertObj.addAttribute("mso-fareast-language", s);
				}
			}
			fontLanguageType = pageModel.getBidiLanguageMark(paraSourceAttrs);
			if (fontLanguageType != 1025)
			{
				String s = CharStyleConverter.toLanguageTag(fontLanguageType);
				if (s.length() > 0)
					insertObj.addAttribute("mso-bidi-language", s);
			}
			fontLanguageValue = pageModel.getAutoSpaceFontSize(paraSourceAttrs);
			if (fontLanguageValue > 0)
				insertObj.addAttribute("mso-font-kerning", Float
						.toString(fontLanguageValue)
						+ "pt");
			// Decoration type 3 combines the shadow of type 1 with the outline of type 2; types
			// outside 1, 2, 3, 4 and 8 write nothing.
			fontLanguageType = pageModel.getDecorateType(paraSourceAttrs);
			if (fontLanguageType == 1)
				insertObj.addAttribute("text-shadow", "auto");
			else if (fontLanguageType == 2)
				insertObj.addAttribute("text-effect", "outline");
			else if (fontLanguageType == 3)
			{
				insertObj.addAttribute("text-shadow", "auto");
				insertObj.addAttribute("text-effect", "outline");
			}
			else if (fontLanguageType == 4)
				insertObj.addAttribute("text-effect", "emboss");
			else if (fontLanguageType == 8)
				insertObj.addAttribute("text-effect", "engrave");
			if (!pageModel.isCharSnapToGrid(paraSourceAttrs))
				insertObj.addAttribute("layout-grid-mode", "line");
			if (emphasisType == 1 || emphasisType == 2)
				insertObj.addAttribute("font-emphasize", "dot");
			else if (emphasisType == 3)
				insertObj.addAttribute("font-emphasize", "accent");
			if (pageModel.isBold(paraSourceAttrs))
			{
				// A bold run whose paraAttributeType is between 1 and 6 writes no font-weight at
				// all, while a non-bold run always writes normal.
				if (paraAttributeType < 1 || paraAttributeType > 6)
					insertObj.addAttribute("font-weight", "bold");
			}
			else
				insertObj.addAttribute("font-weight", "normal");
			if (pageModel.isBoldComplexText(paraSourceAttrs))
				insertObj.addAttribute("mso-bidi-font-weight", "bold");
			else
				insertObj.addAttribute("mso-bidi-font-weight", "normal");
			if (pageModel.isItalic(paraSourceAttrs))
				insertObj.addAttribute("font-style", "italic");
			if (pageModel.isItalicComplexText(paraSourceAttrs))
				insertObj.addAttribute("mso-bidi-font-style", "italic");
			// A non-default underline color starts the text-underline value; with the default
			// color the value starts empty and is not written unless an underline type follows.
			String underlineColorValue = StyleParser.colorToString(pageModel
					.getUnderlineColor(paraSourceAttrs), "windowtext");
			boolean bUnderlineAttribute = !"windowtext"
					.equals(underlineColorValue);
			if (!bUnderlineAttribute)
				underlineColorValue = "";
			boolean bDecorationAttribute = false;
			String strThroughValue = "";
			boolean bThroughAttribute = false;
			// Strike type 1 adds line-through to text-decoration, while type 2 adds it and also
			// writes text-line-through double.
			int throughType = pageModel.getStrikeType(paraSourceAttrs);
			String attributeName = "line-through";
			if (throughType == 1)
			{
				bDecorationAttribute = true;
				attributeName = "line-through";
			}
			else if (throughType == 2)
			{
				strThroughValue = "double";
				bDecorationAttribute = true;
				bThroughAttribute = true;
			}
			int underlineType = pageModel.getUnderlineType(paraSourceAttrs);
			// Underline types index PresetTables.underlineStyles, and type 0 or an index past the
			// table is ignored. For example, strike 2 plus a valid underline gives text-decoration
			// "line-through underline" and text-underline "<color> <style>" when a color is set.
			if (underlineType > 0
					&& underlineType < PresetTables.underlineStyles.length)
			{
				if (bUnderlineAttribute)
					underlineColorValue = underlineColorValue
							+ " "
							+ PresetTables.underlineStyles[underlineType];
				else
					underlineColorValue = PresetTables.underlineStyles[underlineType];
				bUnderlineAttribute = true;
				if (bDecorationAttribute)
					attributeName += " underline";
				else
				{
					attributeName = "underline";
					bDecorationAttribute = true;
				}
			}
			// The three decoration attributes are written only after strike and underline have
			// both been resolved, so one text-decoration value can carry both words.
			if (bUnderlineAttribute)
				insertObj.addAttribute("text-underline", underlineColorValue);
			if (bDecorationAttribute)
				insertObj.addAttribute("text-decoration", attributeName);
			if (bThroughAttribute)
				insertObj.addAttribute("text-line-through", strThroughValue);
			fontLanguageType = pageModel.getScriptType(paraSourceAttrs);
			if (fontLanguageType == 1)
				insertObj.addAttribute("vertical-align", "super");
			else if (fontLanguageType == 2)
				insertObj.addAttribute("vertical-align", "sub");

			// Shading is added last and is written by the inherited helper.
			addShadingAttrs(insertObj, pageModel
					.getCharShading(paraSourceAttrs));

		}
		catch (Exception ex)
		{
			// Any exception stops the remaining attributes from being written and is only logged;
			// the caller is not told about it.
			ShapeUtil.logException(ex);
		}
	}

	/**
	 * 段落属性的导出
	 */
	protected void addParagraphAttributes(AttributeSet2 paraSourceAttrs,
			DefaultIValue insertObj, Element ownerParagraph,
			long paraOffsets)
	{
		try
		{
			// List attributes are written first, before any margins, and use the owning paragraph
			// element and its offsets.
			writeListAttrs(paraSourceAttrs, insertObj, ownerParagraph,
					paraOffsets);
			if (pageModel.getParaIsBeforeSpaceAuto(paraSourceAttrs))
				insertObj.addAttribute("mso-margin-top-alt", "auto");
			else
			{
				// Negative spacing is clamped to 0. An automatic before-space writes only
				// mso-margin-top-alt and no margin-top.
				float paraValue = pageModel
						.getParaBeforeSpace(paraSourceAttrs);
				if (paraValue < 0)
					paraValue = 0;
				String paraStr = Float.toString(paraValue);
				// Spacing given in lines is converted at a fixed 12pt per line, so 0.5 gives
				// margin-top 6.0pt plus mso-para-margin-top 0.5gd.
				if (pageModel.isParaBeforeSpaceByChar(paraSourceAttrs))
				{
					insertObj.addAttribute("margin-top", Float
							.toString(paraValue * 12)
							+ "pt");
					insertObj.addAttribute("mso-para-margin-top", paraStr
							+ "gd");
				}
				else
					insertObj.addAttribute("margin-top", paraStr + "pt");
			}
			float paraValueRight = pageModel
					.getParaRightIndent(paraSourceAttrs);
			String paraStrRight = Float.toString(paraValueRight);
			// A right indent given in characters is scaled by getCharHeight(), and the raw count
			// is kept in mso-para-margin-right.
			if (pageModel.isParaRightIndentByChar(paraSourceAttrs))
			{
				insertObj.addAttribute("margin-right",
						Float
								.toString((paraValueRight * getCharHeight()))
								+ "pt");
				insertObj.addAttribute("mso-para-margin-right", paraStrRight
						+ "gd");
			}
			else
				insertObj.addAttribute("margin-right", paraStrRight + "pt");
			if (pageModel.getParaIsAfterSpaceAuto(paraSourceAttrs))
				insertObj.addAttribute("mso-margin-bottom-alt", "auto");
			else
			{
				float paraValue = pageModel
						.getParaAfterSpace(paraSourceAttrs);
				if (paraValue < 0)
					paraValue = 0;
				String paraStr = Float.toString(paraValue);
				if (pageModel.isParaAfterSpaceByChar(paraSourceAttrs))
				{
					insertObj.addAttribute("margin-bottom", Float
							.toString(paraValue * 12)
							+ "pt");
					insertObj
							.addAttribute("mso-para-margin-bottom", paraStr + "gd");
				}
				else
				{
					insertObj
							.addAttribute("margin-bottom", paraStr + "pt");
				}
			}
			boolean bParaLeftIndentByChar = pageModel
					.isParaLeftIndentByChar(paraSourceAttrs);
			float paraLeftIndent = pageModel
					.getParaLeftIndent(paraSourceAttrs);
			boolean bParaSpecialIndentByChar = pageModel
					.isParaSpecialIndentByChar(paraSourceAttrs);
			int paraSpecialIndentType = pageModel
					.getParaSpecialIndentType(paraSourceAttrs);
			float paraSpecialIndentValue = pageModel
					.getParaSpecialIndentValue(paraSourceAttrs);
			// For a hanging indent (type 2), the value is negated and subtracted from the left
			// margin. For example, left 10pt with a 20pt hang gives margin-left 30.0pt and
			// text-indent -20.0pt.
			if (paraSpecialIndentType == 2)
			{
				// 悬挂缩进
				paraSpecialIndentValue = -paraSpecialIndentValue;
				if (bParaSpecialIndentByChar)
				{
					// When the hang is given in characters, the count is multiplied by
					// getParagraphHeight(), while a left indent in characters uses getCharHeight()
					// instead.
					float indentPoints = getParagraphHeight()
							* paraSpecialIndentValue;
					if (bParaLeftIndentByChar)
					{
						insertObj.addAttribute("margin-left", Float
								.toString((paraLeftIndent * getCharHeight())
										- indentPoints)
								+ "pt");
						insertObj.addAttribute("mso-para-margin-left", Float
								.toString(paraLeftIndent)
								+ "gd");
					}
					else
						insertObj.addAttribute("margin-left", Float
								.toString(paraLeftIndent
										- indentPoints)
								+ "pt");
					insertObj.addAttribute("text-indent", Float
							.toString(indentPoints)
							+ "pt");
					insertObj.addAttribute("mso-char-indent-count", Float
							.toString(paraSpecialIndentValue));
					insertObj.addAttribute("mso-char-indent-size", Float
							.toString(charIndentSize));
				}
				else
				{
					if (bParaLeftIndentByChar)
					{
						insertObj.addAttribute("margin-left", Float
								.toString((paraLeftIndent * getCharHeight())
										- paraSpecialIndentValue)
								+ "pt");
						insertObj.addAttribute("mso-para-margin-left", Float
								.toString(paraLeftIndent)
								+ "gd");
					}
					else
						insertObj.addAttribute("margin-left", Float
								.toString(paraLeftIndent
										- paraSpecialIndentValue)
								+ "pt");
					insertObj.addAttribute("text-indent", Float
							.toString(paraSpecialIndentValue)
							+ "pt");
					// This test reads charElement, not the paragraph's attributes, and resets the
					// character indent count and size to zero when it is true.
					if (pageModel.isParaSpecialIndentByChar(charElement))
					{
						insertObj.addAttribute("mso-char-indent-count", "0");
						insertObj.addAttribute("mso-char-indent-size", "0pt");
					}
				}
			}
			else
			{
				// Without a hanging indent, the left margin is written unchanged, scaled by
				// getCharHeight() only when it is given in characters.
				if (bParaLeftIndentByChar)
				{
					insertObj.addAttribute("margin-left", Float
							.toString(paraLeftIndent * getCharHeight())
							+ "pt");
					insertObj.addAttribute("mso-para-margin-left", Float
							.toString(paraLeftIndent)
							+ "gd");
				}
				else
					insertObj.addAttribute("margin-left", Float
							.toString(paraLeftIndent)
							+ "pt");
				// A first-line indent in characters is converted with getParagraphHeight() and
				// also records the count together with the inherited charIndentSize.
				if (bParaSpecialIndentByChar)
				{
					insertObj.addAttribute("text-indent", Float
							.toString(getParagraphHeight()
									* paraSpecialIndentValue)
							+ "pt");
					insertObj.addAttribute("mso-char-indent-count", Float
							.toString(paraSpecialIndentValue));
					insertObj.addAttribute("mso-char-indent-size", Float
							.toString(charIndentSize));
				}
				else
				{
					insertObj.addAttribute("text-indent", Float
							.toString(paraSpecialIndentValue)
							+ "pt");
					if (pageModel.isParaSpecialIndentByChar(charElement))
					{
						insertObj.addAttribute("mso-char-indent-count", "0");
						insertObj.addAttribute("mso-char-indent-size", "0pt");
					}
				}
			}
			// Alignment types 3 and 4 both write justify but differ in text-justify; any type
			// other than 1 to 4 falls back to left.
			int paraAlignType = pageModel
					.getParaAlignType(paraSourceAttrs);
			if (paraAlignType == 1)
				insertObj.addAttribute("text-align", "center");
			else if (paraAlignType == 2)
				insertObj.addAttribute("text-align", "right");
			else if (paraAlignType == 4)
			{
				insertObj.addAttribute("text-align", "justify");
				insertObj
						.addAttribute("text-justify", "distribute-all-lines");
			}
			else if (paraAlignType == 3)
			{
				insertObj.addAttribute("text-align", "justify");
				insertObj.addAttribute("text-justify", "inter-ideograph");
			}
			else
				insertObj.addAttribute("text-align", "left");
			// The alignment variable is reused for the line-spacing type: 0, 1 and 2 give normal,
			// 150% and 200%, 5 scales the multiple to a truncated percent (1.25 gives 125%), 3 is
			// at-least spacing and 4 is exact spacing.
			paraAlignType = pageModel.getParaLineSpaceType(paraSourceAttrs);
			if (paraAlignType == 0)
				insertObj.addAttribute("line-height", "normal");
			else if (paraAlignType == 1)
				insertObj.addAttribute("line-height", "150%");
			else if (paraAlignType == 2)
				insertObj.addAttribute("line-height", "200%");
			else if (paraAlignType == 5)
				insertObj.addAttribute("line-height", (int) (pageModel
						.getParaLineSpaceValue(paraSourceAttrs) * 100)
						+ "%");
			else if (paraAlignType == 3)
			{
				float paraValue = pageModel
						.getParaLineSpaceValue(paraSourceAttrs);
				// An at-least spacing smaller than charIndentSize goes to mso-line-height-alt
				// rather than line-height, so no CSS line-height is set in that case.
				if(paraValue < charIndentSize)
					insertObj.addAttribute("mso-line-height-alt", paraValue + "pt");
				else
					insertObj.addAttribute("line-height", paraValue + "pt");					
			}
			else if (paraAlignType == 4)
			{
				insertObj.addAttribute("line-height", pageModel
						.getParaLineSpaceValue(paraSourceAttrs)
						+ "pt");
				// Exact spacing is marked by pairing line-height with the exactly rule; at-least
				// spacing never sets this rule.
				insertObj.addAttribute("mso-line-height-rule", "exactly");
			}
			if (pageModel.isNewPageBeforePara(paraSourceAttrs))
				insertObj.addAttribute("page-break-before", "always");
			else
				insertObj.addAttribute("page-break-before", "auto");
            
			boolean oprplCtrl = pageModel
					.isIsolatedParaControl(paraSourceAttrs);
			boolean parastgrp = pageModel
					.isNoNewPageInPara(paraSourceAttrs);
			boolean lineNumStatus = pageModel.isNoLinenumber(paraSourceAttrs);
			String msoString = "";
			// The three pagination flags join in the fixed order widow-orphan, lines-together,
			// no-line-numbers, and the value is none when no flag is set.
			if (oprplCtrl && parastgrp && lineNumStatus)
				msoString = "widow-orphan lines-together no-line-numbers";
			else if (oprplCtrl && parastgrp)
				msoString = "widow-orphan lines-together";
			else if (oprplCtrl && lineNumStatus)
				msoString = "widow-orphan no-line-numbers";
			else if (parastgrp && lineNumStatus)
				msoString = "lines-together no-line-numbers";
			else if (oprplCtrl)
				msoString = "widow-orphan";
			else if (parastgrp)
				msoString = "lines-together";
			else if (lineNumStatus)
				msoString = "no-line-numbers";
			else
				msoString = "none";
			insertObj.addAttribute("mso-pagination", msoString);
			if (pageModel.isInSamePageWithNextPara(paraSourceAttrs))
				insertObj.addAttribute("page-break-after", "avoid");
			else
				insertObj.addAttribute("page-break-after", "auto");
			// Outline level 0 is written as body-text, and any other level as its number.
			paraAlignType = pageModel.getParaLevel(paraSourceAttrs);
			if (paraAlignType == 0)
				insertObj.addAttribute("mso-outline-level", "body-text");
			else
				insertObj.addAttribute("mso-outline-level", Integer
						.toString(paraAlignType));
			if (pageModel.isNoDispartWord(paraSourceAttrs))
				insertObj.addAttribute("mso-hyphenate", "none");
			else
				insertObj.addAttribute("mso-hyphenate", "auto");
			if (pageModel.isParaSnapToGrid(paraSourceAttrs))
				insertObj.addAttribute("layout-grid-mode", "both");
			else
				insertObj.addAttribute("layout-grid-mode", "char");
			if (pageModel.isAutoFitRightIndentToGrid(paraSourceAttrs))
				insertObj.addAttribute("mso-layout-grid-align", "auto");
			else
				insertObj.addAttribute("mso-layout-grid-align", "none");
			if (pageModel.isAllowLineStartPuncuationCompress(paraSourceAttrs))
				insertObj.addAttribute("punctuation-trim", "leading");
			else
				insertObj.addAttribute("punctuation-trim", "none");
			if (pageModel.isAllowPunctuationOverflow(paraSourceAttrs))
				insertObj.addAttribute("punctuation-wrap", "hanging");
			else
				insertObj.addAttribute("punctuation-wrap", "simple");

			boolean auto_space_de_ncum = pageModel
					.isAutoFitChineseNumberSpace(paraSourceAttrs);
			boolean autoSpaceDE = pageModel
					.isAutoFitChineseEnglishSpace(paraSourceAttrs);
			// Both autospace flags together write two space-separated keywords; none is written
			// when neither flag is set.
			if (auto_space_de_ncum && autoSpaceDE)
				insertObj.addAttribute("text-autospace",
						"ideograph-numeric ideograph-other");
			else if (auto_space_de_ncum)
				insertObj.addAttribute("text-autospace", "ideograph-numeric");
			else if (autoSpaceDE)
				insertObj.addAttribute("text-autospace", "ideograph-other");
			else
				insertObj.addAttribute("text-autospace", "none");
			if (pageModel.isControlStartEndChar(paraSourceAttrs))
			{
				insertObj.addAttribute("mso-line-break-override", "none");
			} else
			{
				insertObj.addAttribute("mso-line-break-override",
						"restrictions");
			}

			// The inherited baselineAlign flag overrides the paragraph's own vertical alignment;
			// alignment types outside 0 to 3 write mso-vertical-align-alt instead of
			// vertical-align.
			if (baselineAlign)
			{
				insertObj.addAttribute("vertical-align", "baseline");
			} else
			{
				int chineseAlignType = pageModel
						.getChineseAlignType(paraSourceAttrs);
				if (chineseAlignType == 0)
				{
					insertObj.addAttribute("vertical-align", "top");
				} else if (chineseAlignType == 1)
				{
					insertObj.addAttribute("vertical-align", "middle");
				} else if (chineseAlignType == 2)
				{
					insertObj.addAttribute("vertical-align", "baseline");
				} else if (chineseAlignType == 3)
				{
					insertObj.addAttribute("vertical-align", "bottom");
				} else
				{
					insertObj.addAttribute("mso-vertical-align-alt", "auto");
				}
			}

			if (pageModel.isAllowEnglishNewLineInWord(paraSourceAttrs))
				insertObj.addAttribute("word-break", "break-all");
			else
				insertObj.addAttribute("word-break", "normal");

			// Only direction value 1 is treated as right-to-left.
			if (pageModel.getDirection(paraSourceAttrs) == 1)
				insertObj.addAttribute("direction", "rtl");
			else
				insertObj.addAttribute("direction", "ltr");
				
			// Tab stops, borders and then shading are written last, after all scalar paragraph
			// attributes.
			writeTabStops(paraSourceAttrs, insertObj);
			writeParaBorder(paraSourceAttrs, insertObj);

			// 导出段落底纹设置
			addShadingAttrs(insertObj, pageModel
					.getParaShading(paraSourceAttrs));
		}
		catch (Exception ex)
		{
			// As in addFontAttributes, a failure here is only logged, and the attributes already
			// added remain on insertObj.
			ShapeUtil.logException(ex);
		}
	}
}
