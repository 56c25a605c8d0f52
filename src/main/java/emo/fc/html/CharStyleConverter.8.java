package emo.fc.html;

import emo.doc.attr.defaults.DefaultAttrs;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.model.attr.core.AttributeSet2;
import emo.style.TextStyle;
import app.ui.widget.CharFormat;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import orge.dom4j.tree.DefaultIValue;

/**
 * Converts border, page-setup, numbering and layout-grid attributes from the document model into
 * CSS-style name/value pairs on a DefaultIValue; fields carry state between calls, so one instance
 * serves one export pass.
 */
public class CharStyleConverter {
	// border of the previous character run
	protected short[] borderAttributes;
	protected AttributeSet2 currentAttributes;
	protected AttributeSet2 charAttrs;
	protected float charWidth;
	// border kind of the previous character run (5, 6, 7 or -1)
	protected byte alignment;
	// text width of the page set up last
	protected float spaceAfter;
	protected boolean inTable2;
	protected DefaultIValue gridAttributes = new DefaultIValue();
	private WPDocument doc;
	private AttributeStyleManager pageModel;

	protected void addParagraphBorders(DefaultIValue style,
			TextStyle border, boolean changeWidth) {
		if (border != null) {
			float width;
			if (border.hasFlagOne && (border.flagOneIndex != -2)) {

				width = border.flagOneRatio;
				addBorderLineWithCss(border.flagOneColor,
						border.flagOneIndex, width, style, 
						changeWidth ? "border-top" : "mso-border-top-alt",
						"mso-border-top-alt");
				
			} else {
				style.addAttribute("mso-border-top-alt", "none");
			}
			if (border.hasFlagTwo && (border.flagTwoIndex != -2)) {
			
				width = border.flagTwoRatio;
				addBorderLineWithCss(border.flagTwoColor,
						border.flagTwoIndex, width, style,
						changeWidth ? "border-left" : "mso-border-left-alt",
						"mso-border-left-alt");
			} else {
				style.addAttribute("mso-border-left-alt", "none");
			}
			if (border.hasFlagFour && (border.flagFourIndex != -2)) {
				
				width = border.flagFourRatio;
				addBorderLineWithCss(border.flagFourColor,
						border.flagFourIndex, width, style,
						changeWidth ? "border-bottom" : "mso-border-bottom-alt",
						"mso-border-bottom-alt");
			} else {
				style.addAttribute("mso-border-bottom-alt", "none");
			}
			if (border.hasFlagThree && (border.flagThreeIndex != -2)) {

				width = border.flagThreeRatio;
				addBorderLineWithCss(border.flagThreeColor,
						border.flagThreeIndex, width, style,
						changeWidth ? "border-right" : "mso-border-right-alt",
						"mso-border-right-alt");
			} else {
				style.addAttribute("mso-border-right-alt", "none");
			}
		}
	}
	
	protected void addBorderLine(short[] line, DefaultIValue style, int type,
			int sel, String originCss, String newCss, String altCss) {
		float width = pageModel.getBorderWidth(line);
		int num = pageModel.getBorderLineType(line);
		if ((width <= 0.0f) || (num == -2)) {
			style.addAttribute(originCss, "none");
			return;
		}
		// Line types 64 to 227 are art borders only when sel is 2; they index
		// PresetTables.clipartNames from 0, so type 64 maps to entry 0 and 227 to entry 163.
		boolean clipart = (sel == 2) && (num >= 64) && (num <= 227);
		if (!clipart) {
			width = getBorderWidth(width, type == 6, num);
		}
		String color = StyleParser
				.colorToString(pageModel.getBorderColor(line), "windowtext");
		String s = Float.toString(width) + "pt";
		String value = color + " " + s;
		if (clipart) {
			style.addAttribute(originCss, value);
			style.addAttribute(altCss, PresetTables.clipartNames[num - 64]);
		} else {
			value = " " + value;
			// Types 2, 4 to 21, and any line thinner than 1pt get a plain border style in
			// originCss plus an extended style in newCss; a sub-1pt width is written as 1pt in the
			// plain style only.
			if ((num == 2) || ((num > 3) && (num < 22)) || (width < 1.0f)) {
				String thin;
				if (width >= 1.0f) {
					thin = value;
				} else {
					thin = " " + color + " " + Float.toString(1.0f) + "pt";
				}
				String border = toBorderStyle(num);
				style.addAttribute(originCss, border.concat(thin));
				// some styles are written as two halves with different alternate styles
				boolean split = false;
				border = null;
				if ((num == 8) || (num == 9) || (num == 11) || (num == 12) || (num == 4) || (num == 5)) {
					// Which border types split depends on sel: for sel 0 it is shadowed (6) or
					// type 7, otherwise type 5.
					if (sel == 0 ? (type == 6) || (type == 7) : type == 5) {
						border = toExtendedBorderStyle(num);

						style.addAttribute("mso-border-top-alt", border);
						style.addAttribute("mso-border-left-alt", border);
						// Paired styles sit next to each other: 4, 8 and 11 step up by one and 5,
						// 9 and 12 step down, so the bottom and right halves get the partner
						// style, e.g. 8 gives 9 and 9 gives 8.
						num = num + (((num == 4) || (num == 8) || (num == 11)) ? 1
								: -1);
						border = toExtendedBorderStyle(num);
						split = true;
					}
				} else if (((num == 20) || (num == 21))
						&& (sel == 0 ? type == 7 : (type == 5) || (type == 6))) {
					border = toExtendedBorderStyle(num);

					style.addAttribute("mso-border-top-alt", border);
					style.addAttribute("mso-border-left-alt", border);
					// Styles 20 and 21 are partners summing to 41, so 20 maps to 21 and 21 to 20.
					border = toExtendedBorderStyle(41 - num);
					split = true;
				}
				// A split border is written through the four mso-border-*-alt sides plus shared
				// color and width, replacing the single newCss entry.
				if (split) {
					style.addAttribute("mso-border-bottom-alt", border);
					style.addAttribute("mso-border-right-alt", border);
					style.addAttribute("mso-border-color-alt", color);
					style.addAttribute("mso-border-width-alt", s);
				} else {
					style.addAttribute(newCss, toExtendedBorderStyle(num).concat(value));
				}
			}
			else
				if (((num == 22) || (num == 23))
						&& (sel == 0 ? (type == 6) || (type == 7) : type == 5)) {
					String border = toExtendedBorderStyle(num);

					style.addAttribute("border-top", border);
					style.addAttribute("border-left", border);
					// Styles 22 and 23 are partners summing to 45; unlike the branch above they
					// are written to the real border-* properties.
					border = toExtendedBorderStyle(45 - num);
					style.addAttribute("border-bottom", border);
					style.addAttribute("border-right", border);

					style.addAttribute("border-color", color);
					style.addAttribute("border-width", s);
				} else {
					String border = toExtendedBorderStyle(num);
					style.addAttribute(originCss, border.concat(value));
				}
		}

		// Type 6 marks a shadowed border and holds whether or not the line itself was written.
		if (type == 6) {
			style.addAttribute("mso-border-shadow", "yes");
		}
	}

	/**
	 * Writes only the alternate CSS form of a border; a zero width or type -2 writes nothing,
	 * unlike addBorderLine, which writes "none".
	 */
	protected void addBorderLineAlt(short[] line, DefaultIValue style,
			int type, boolean change, String css) {
		float width = pageModel.getBorderWidth(line);
		int num = pageModel.getBorderLineType(line);
		if ((width <= 0.0f) || (num == -2)) {
			return;
		}
		width = getBorderWidth(width, type == 6, num);
		String color = StyleParser.colorToString(pageModel.getBorderColor(line),
				"windowtext");
		String s = Float.toString(width);
		s = s.concat("pt");
		String value = " " + color + " " + s;

		// some styles are written as two halves with different alternate styles
		boolean split = false;
		String border = null;
		if ((num == 8) || (num == 9) || (num == 11) || (num == 12) || (num == 4)
				|| (num == 5) || (num == 22) || (num == 23)) {
			// Here 22 and 23 split by stepping like 4, 8 and 11, giving 23 and 22, not by the 45
			// rule used in addBorderLine.
			if (change ? (type == 6) || (type == 7) : type == 5) {
				border = toExtendedBorderStyle(num);

				style.addAttribute("mso-border-top-alt", border);
				style.addAttribute("mso-border-left-alt", border);
				num = num + (((num == 4) || (num == 8) || (num == 11)) ? 1
						: -1);
				border = toExtendedBorderStyle(num);
				split = true;
			}
		} else if (((num == 20) || (num == 21))
				&& (change ? type == 7 : (type == 5) || (type == 6))) {
			border = toExtendedBorderStyle(num);

			style.addAttribute("mso-border-top-alt", border);
			style.addAttribute("mso-border-left-alt", border);
			border = toExtendedBorderStyle(41 - num);
			split = true;
		}

		if (split) {
			style.addAttribute("mso-border-bottom-alt", border);
			style.addAttribute("mso-border-right-alt", border);
			style.addAttribute("mso-border-color-alt", color);
			style.addAttribute("mso-border-width-alt", s);
		} else {
			value = toExtendedBorderStyle(num).concat(value);
			style.addAttribute(css, value);
		}

		if (type == 6) {
			style.addAttribute("mso-border-shadow", "yes");
		}
	}

	/**
	 * Returns true when this run's border kind, width and color match the previous run, so
	 * adjoining runs can share one border; otherwise remembers this run's border and kind for the
	 * next call.
	 */
	protected boolean isSameCharBorder(AttributeSet2 attr) {
		short[] cb = pageModel.getCharBorder(attr);
		int type;
		if (cb != null && cb.length > 0) {
			short[] cb2 = pageModel.getCharBorderTwo(attr);
			if (pageModel.getBorderHasShadow(pageModel
					.getBorderSetting(attr))) {
				type = 6;
			} else {
				// Shadow wins over a second border line: kind 6 if shadowed, else 5 when a second
				// line exists, else 7.
				type = (cb2 != null && cb2.length > 0) ? 5 : 7;
			}
			// 如果上一线样式与当前线样式一致
			if (type == alignment) {
				if (borderAttributes != null && borderAttributes.length > 0) {
					// 线宽
					if (pageModel.getBorderWidth(borderAttributes) == pageModel
							.getBorderWidth(cb)
							&& pageModel.getBorderWidth(borderAttributes) == pageModel
									.getBorderWidth(cb)) {
						com.android.a.a.g color = pageModel
								.getBorderColor(borderAttributes);
						com.android.a.a.g col = pageModel.getBorderColor(cb);
						if ((color != null && color.equals(col))
								|| (color == null && col == null)) {
							// The remembered border is not updated on a match; it already equals
							// the current one.
							return true;
						}
					}
				}
			}
		} else {
			// No character border resets the kind to -1, so the next bordered run never matches.
			type = -1;
		}
		borderAttributes = cb;
		alignment = (byte) type;
		return false;
	}

	protected String getBorderDashName(int type) {
		String dash;
		switch (type) {
		case 4:
			dash = "middot";
			break;
		case 3:
			dash = "lined";
			break;
		case 2:
			dash = "dashed";
			break;
		case 1:
			dash = "dotted";
			break;
		case 0:
			dash = "Blank";
			break;
		default:
			dash = "";
		}
		return dash;
	}

	protected void addPageSetup(AttributeSet2 attrs, DefaultIValue style) {
		String s;
		short[] margin = pageModel.getSectionMargin(attrs);
		short[] paper = pageModel.getSectionPaper(attrs);
		float width = pageModel.getPaperWidth(paper);

		int type = pageModel.getMultiPageType(doc);
		// Multi-page types 3 and 4 halve the written page width; type 2 instead halves height or
		// width only for the grid math below, after size has been written.
		if ((type == 4) || (type == 3)) {
			width /= 2;
		}
		float height = pageModel.getPaperHeight(paper);
		style.addAttribute("size", Float.toString(width) + "pt " + Float.toString(height) + "pt");
		int direction = pageModel.getMarginDirection(margin);
		if (type == 2) {
			if (direction == 1) {
				height /= 2;
			} else {
				width /= 2;
			}
		}
		style.addAttribute("mso-page-orientation", direction == 0 ? "landscape" : "luprightness");
		float topMargin = pageModel.getAboveMargin(margin);
		float rightMargin = pageModel.getRightMargin(margin);
		float bottomMargin = pageModel.getBelowMargin(margin);
		float leftMargin = pageModel.getLeftMargin(margin);
		style.addAttribute("margin", topMargin + "pt " + rightMargin + "pt "
				+ bottomMargin + "pt " + leftMargin + "pt");

	
		// A negative result for attribute 144 means no page-number format is set.
		int value = pageModel.getAttribute(attrs, 144);
		if (value >= 0) {
			CharFormat format = pageModel.getCharFormat(attrs);
			if (format != null) {
				int num = format.getStartNumber();
				String name = format.getFormatName().trim();
				int len = DocFormatConstants.fieldSwitches.length;
				int i;
				// Linear search for the format name; when absent, i becomes -1 and is passed on to
				// toNumberingFormat.
				for (i = 0; i < len
						&& !DocFormatConstants.fieldSwitches[i].equals(name); i++)
					;
				if (i >= len) {
					i = -1;
				}
				// Unless the format is number-only, the start number is appended, e.g. a found
				// format starting at 5 gives "<format> 5".
				s = !format.isNumberOnly() ? toNumberingFormat(i) + " " + num
						: toNumberingFormat(i);
				style.addAttribute("mso-page-numbers", s);
				if (format.hasChapter()) {
					style.addAttribute("mso-page-numbers-chapter-style", "header-"
							+ (format.getChapterLevel() + 1));
					value = format.getChapterSeparator();
					if (value > 0) {
						s = value == 2 ? "colon"
								: value == 3 ? "em-dash" : value == 4 ? "en-dash"
										: "period";
						style.addAttribute("mso-page-numbers-chapter-separator", s);
					}
				}

			}
		}

		boolean flag = pageModel.getSectionFirstPage(attrs);
		if (flag) {
			style.addAttribute("mso-title-page", "yes");
		}
		float spaceTop = pageModel.getHeaderSpace(margin);
		style.addAttribute("mso-header-margin", Float.toString(spaceTop) + "pt");
		float spaceBottom = pageModel.getFooterSpace(margin);
		style.addAttribute("mso-footer-margin", Float.toString(spaceBottom) + "pt");
		float space = pageModel.getBindingLine(margin);
		style.addAttribute("mso-gutter-margin", Float.toString(space) + "pt");
		int pos = pageModel.getBindingLinePosition(attrs);

		// A default paper source of "0" is written first; the tray logic further down overwrites
		// it when either tray is set.
		style.addAttribute("mso-paper-source", "0");
		value = pageModel.getSectionAlignType(attrs);
		if (value == 1) {
			s = "middle";
			style.addAttribute("mso-vertical-page-align", s);
		} else if (value == 2) {
			s = "justified";
			style.addAttribute("mso-vertical-page-align", s);
		}
		else if (value == 3) {
			s = "bottom";
			style.addAttribute("mso-vertical-page-align", s);
		}

		writePageBorder(attrs, style);

		writeColumns(attrs, style);

		int dir = pageModel.getTextDirection(attrs);

		if (!pageModel.isSectionProtected(attrs)) {
			style.addAttribute("mso-forms-protection", "no");
		}

		if (pageModel.hasLineNumber(attrs)) {
			int num = pageModel.getStartLineNumber(attrs);
			// Start 1 is the default and is left out; values above 32767 are dropped.
			if (num > 1 && num <= 32767) {
				style.addAttribute("mso-line-numbers-start", Integer.toString(num));
			}
			float dis = pageModel.getLineNumberBetweenText(attrs);
			if (dis > 0 && dis <= 1584) {
				style.addAttribute("mso-line-numbers-distance", Float.toString(dis)
						.concat("pt"));
			}
			num = pageModel.getLineNumberSpace(attrs);
			// Counts outside 1 to 100 fall back to 1.
			style.addAttribute("mso-line-numbers-count-by", (num < 1 || num > 100 ? "1"
					: Integer.toString(num)));
			num = pageModel.getLineNumberType(attrs);
			if (num == 1) {
				style.addAttribute("mso-line-numbers-restart", "new-section");
			} else if (num == 2) {
				style.addAttribute("mso-line-numbers-restart", "continuous");
			}
		}

		int pos1 = pageModel.getSectionPaperFirst(attrs);
		int pos2 = pageModel.getSectionPaperOther(attrs);
		if (pos1 > 0 && pos2 > 0) {
			// Both trays equal give one number, e.g. 3; different give "first other", e.g. "3 7";
			// an unset side is written as 0.
			s = pos1 == pos2 ? Integer.toString(pos1) : pos1 + " " + pos2;
			style.addAttribute("mso-paper-source", s);
		} else if (pos1 > 0) {
			s = pos1 + " 0";
			style.addAttribute("mso-paper-source", s);
		} else if (pos2 > 0) {
			s = "0 " + pos2;
			style.addAttribute("mso-paper-source", s);
		}

		int draftType = pageModel.getDraftType(attrs);
		short[] grids = pageModel.getSectionGrid(attrs);
		// Sections without their own grid use the default grid.
		if (grids == null) {
			grids = DefaultAttrs.defaultGrid;
		}
		int typeS = pageModel.getGridType(grids);
		final float fontSize = pageModel.getFontSize(charAttrs);
		float xlineSpace, linePitch, charSpace, charPitch;
		float pweight;
		float pheight;

		int draftWhitespace;
		String s2;
		if (draftType == 1) {
			draftWhitespace = pageModel.getDraftRowColumnType(attrs);
			// Draft grid: the text area is split into 20 lines and 20 characters; for vertical
			// text (dir other than 0 and 4) the roles of width and height swap, and the gutter
			// comes off the side given by pos.
			if ((dir == 0) || (dir == 4)) {
				pheight = height - topMargin - bottomMargin;
				pweight = width - leftMargin - rightMargin;
				if (pos == 1) {
					linePitch = (pheight - space) / 20.0f;
					charPitch = pweight / 20.0f;
				} else {
					linePitch = pheight / 20.0f;
					charPitch = (pweight - space) / 20.0f;
				}
			} else {
				pheight = width - leftMargin - rightMargin;
				pweight = height - topMargin - bottomMargin;
				if (pos == 1) {
					charPitch = (pweight - space) / 20.0f;
					linePitch = pheight / 20.0f;
				} else {
					charPitch = pweight / 20.0f;
					linePitch = (pheight - space) / 20.0f;
				}
			}
			// Row/column type 0 doubles the line pitch, 1 divides it by 0.75 and 3 shrinks only
			// the character pitch.
			if (draftWhitespace == 0) {
				linePitch *= 2.0f;
			} else if (draftWhitespace == 1) {
				linePitch /= 0.75f;
			} else if (draftWhitespace == 3) {
				charPitch /= 1.25f;
			}
			// Pitches are clamped to at most 1584pt and at least 1.36 times (lines) or 0.9 times
			// (characters) the font size, e.g. 10pt text gives at least 13.6pt lines and 9pt
			// characters.
			if (linePitch > 1584) {
				linePitch = 1584;
			} else if (linePitch < fontSize * 1.36f) {
				linePitch = fontSize * 1.36f;
			}
			if (charPitch > 1584) {
				charPitch = 1584;
			} else if (charPitch < fontSize * 0.9f) {
				charPitch = fontSize * 0.9f;
			}
			s = "strict " + Float.toString(linePitch) + "pt "
					+ Float.toString(charPitch) + "pt";
			// The cast binds before the multiply, so the spacing is truncated to whole points
			// first: a 1.5pt gap gives 4096, not 6144.
			s2 = Integer.toString((int) (charPitch - fontSize) * 4096);
			style.addAttribute("layout-grid", s);
			style.addAttribute("mso-layout-grid-char-alt", s2);
			gridAttributes.addAttribute("layout-grid", s);
			gridAttributes.addAttribute("mso-layout-grid-char-alt", s2);
		} else if (draftType == 2) {
			draftWhitespace = pageModel.getDraftRowColumnType(attrs);
			if (direction == 1) {
				pheight = height - topMargin - bottomMargin;
				if (pos == 1) {
					pheight -= space;
				}
				xlineSpace = pheight / 20.0f;
			} else {
				pweight = width - leftMargin - rightMargin;
				if (pos != 1) {
					pweight -= space;
				}
				xlineSpace = pweight / 20.0f;
			}
			if (draftWhitespace == 0) {
				xlineSpace *= 2.0f;
			} else if (draftWhitespace == 1) {
				xlineSpace /= 0.75f;
			} else if (draftWhitespace == 3) {
				xlineSpace /= 1.2f;
			}
			if (xlineSpace > 1584) {
				xlineSpace = 1584;
			} else if (xlineSpace < fontSize * 1.36f) {
				xlineSpace = fontSize * 1.36f;
			}
			s = Float.toString(xlineSpace).concat("pt");
			style.addAttribute("layout-grid", s);
			gridAttributes.addAttribute("layout-grid", s);
		} else {
			linePitch = pageModel.getPageLineSpan(grids);
			charPitch = pageModel.getLineCharSpan(grids);
			if (typeS == 1) {
				if (linePitch > 1584) {
					linePitch = 1584;
				} else if (linePitch < fontSize * 1.36f) {
					linePitch = fontSize * 1.36f;
				}
				s = Float.toString(linePitch).concat("pt");
				style.addAttribute("layout-grid", s);
				gridAttributes.addAttribute("layout-grid", s);
			} else if (typeS == 2) {
				charSpace = (float) (charPitch - fontSize);
				s = Float.toString(linePitch) + "pt " + Float.toString(charSpace)
						+ "pt";
				// Same cast order as the draft grid: whole points times 4096.
				s2 = Integer.toString((int) charSpace * 4096);
				style.addAttribute("layout-grid", s);
				style.addAttribute("mso-layout-grid-char-alt", s2);
				gridAttributes.addAttribute("layout-grid", s);
				gridAttributes.addAttribute("mso-layout-grid-char-alt", s2);
			} else if (typeS == 3) {
				charSpace = (float) (charPitch - fontSize);
				s = "strict " + Float.toString(linePitch) + "pt "
						+ Float.toString(charPitch) + "pt";
				// Here the product is cast, so fractions are kept: a 1.5pt gap gives 6144.
				s2 = Integer.toString((int) (charSpace * 4096));
				style.addAttribute("layout-grid", s);
				style.addAttribute("mso-layout-grid-char-alt", s2);
				gridAttributes.addAttribute("layout-grid", s);
				gridAttributes.addAttribute("mso-layout-grid-char-alt", s2);
			}
		}
		switch (dir) {
		case 0:
		default:
			break;

		case 1:
			s = "vertical-ideographic";
			style.addAttribute("layout-flow", s);
			break;

		case 2:
			style.addAttribute("mso-rotate", String.valueOf(90));
			break;
		case 3:
			style.addAttribute("mso-rotate", String.valueOf(-90));
			break;
		case 4:
			s = "horizontal-ideographic";
			style.addAttribute("layout-flow", s);
			break;
		}
		// Width left for text; the gutter is subtracted only when pos is 0, and with multi-page
		// type 2 this uses the halved width.
		spaceAfter = width - leftMargin - rightMargin;
		if (pos == 0) {
			spaceAfter -= space;
		}
	}
	
}
