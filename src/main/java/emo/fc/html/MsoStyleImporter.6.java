package emo.fc.html;

import com.android.a.a.g;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.para.CellUtil;
import emo.ole.convert.PageSettings;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.style.IntArrayList;
import app.ui.widget.CharFormat;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

public class MsoStyleImporter {

	private WPDocument document;
	private DoorsRecord attributeStore;
	private AttributeStyleManager attrModifier;
	protected SimpleAttributeSet defaultStyle;
	private PageSetup docModel;
	protected boolean changed;
	protected IntArrayList appliedStyles;
	protected boolean inList;
	/**
	 * Style ids listed here are skipped by applyHeadingStyles.
	 */
	private IntHashtable2 ignoredStyles = new IntHashtable2(12);
	/**
	 * The style ids that applyHeadingStyles processes, in order.
	 */
	protected IntArrayList numberBuffer = new IntArrayList();
	/**
	 * Read for the multi-page type when sizing the paper.
	 */
	protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.EMPTY);
	/**
	 * Records style n once; duplicates are ignored. When followed is true, the follow index from
	 * record 52 is recorded too, unless it is -1 or already present.
	 */
	protected void markStyleApplied(int n, boolean followed) {
		if (appliedStyles == null) {
			appliedStyles = new IntArrayList();
		}
		if (!appliedStyles.contains(n)) {
			appliedStyles.add(n);
			if (followed) {
				RangeStyle wrapper = (RangeStyle) attributeStore.getRecord(52, n);
				if (wrapper != null) {
					int follow = wrapper.getIndex();
					if (follow > -1 &&!appliedStyles.contains(follow)) {
						appliedStyles.add(follow);
					}
				}
			}

		} }protected void applyHeadingStyles(g color, boolean alwaysChinese, String encoding) {
		SimpleAttributeSet holder = new SimpleAttributeSet(DefaultAttrs.EMPTY);
		String[] builtinNames = (String[]) attributeStore.getRecord(50, 0);
		int total = numberBuffer.size();
		for (int i = 0; i < total; i++) { int id = numberBuffer.at(i);
			// A style is skipped when its name has at most one character, when its first character
			// minus '0' is even ('0', '2' and so on), or when the id is in ignoredStyles.
			if (builtinNames[id].length() <= 1||(builtinNames[id].charAt(0) - 48) % 2 == 0||ignoredStyles.containsKey(id)) {
				continue; }
			// Every branch writes to slot id + 2, so id 0 lands in slot 2 and id 9 in slot 11.
			if (id == 0) { short[] meta = (short[]) attributeStore.getRecord(50, 2);
				if (meta != null) {
					meta = AttributeTextBuilder.setValue(meta, -329, 0);
					meta = AttributeTextBuilder.setValue(meta, -304, 12000);
					if (color != null) {
						meta = AttributeTextBuilder.setValue(meta, -303, color.d());
					}

					// The font index is written to key 107 every time. Key 106 gets it only when
					// alwaysChinese is set or the encoding is GBK or EUC_CN.
					int cjkFontId = document.getSharedAttrLib().getFontIndex("宋体", 0x2000003C);
					if (alwaysChinese || (encoding != null && (encoding.equals("GBK") || encoding.equals("EUC_CN")))) {
						meta = AttributeTextBuilder.setValue(meta, 106, cjkFontId);
					}
					meta = AttributeTextBuilder.setValue(meta, 107, cjkFontId);
					attributeStore.putRecord(50, 2, meta);
				} }else if (id == 1) {
				// The holder is reused across iterations, so it is reset first. Without this, the
				// previous heading's attributes would leak into this one.
				holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 1);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 1);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 1);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 24f);
				attrModifier.setBold(holder, true);
				attrModifier.setAutoSpaceFontSize(holder, 18f);
				attributeStore.putRecord(50, 3, holder.getAttributes(document));
			}else if (id == 2) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 2);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 2);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 2);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 18f);
				attrModifier.setBold(holder, true);
				attributeStore.putRecord(50, 4, holder.getAttributes(document));
			}else if (id == 3) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 3);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 3);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 3);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 13.5f);
				attrModifier.setBold(holder, true);
				attributeStore.putRecord(50, 5, holder.getAttributes(document));
			}else if (id == 4) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 4);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 4);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 4);
				resetCharProps(holder, color);
				attrModifier.setBold(holder, true);
				attributeStore.putRecord(50, 6, holder.getAttributes(document));
			}else if (id == 5) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 5);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 5);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 5);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 10f);
				attrModifier.setBold(holder, true);
				attributeStore.putRecord(50, 7, holder.getAttributes(document));
			}else if (id == 6) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 6);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 6);
				resetCharProps(holder, color);
				attrModifier.setFontSize(holder, 7.5f);
				attrModifier.setBold(holder, true);
				attributeStore.putRecord(50, 8, holder.getAttributes(document));
			}else if (id == 7) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 7);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 7);
				resetCharProps(holder, color);
				attributeStore.putRecord(50, 9, holder.getAttributes(document));
			}else if (id == 8) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 8);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 8);
				resetCharProps(holder, color);
				attributeStore.putRecord(50, 10, holder.getAttributes(document));
			}else if (id == 9) { holder.sameAs(DefaultAttrs.EMPTY);
				AttributeTextBuilder.setStyleRecord(holder, -271, 6);
				attrModifier.setBasedStyle(holder, 0);
				attrModifier.setFollowStyle(holder, 9);
				resetParaDefaults(holder);
				attrModifier.setParaLevel(holder, 9);
				resetCharProps(holder, color);
				attributeStore.putRecord(50, 11, holder.getAttributes(document));
			} else {
				// The -309/-324 and -323/-308 pairs are added only when -324 or -323 is absent, so
				// values the record already has are kept.
				short[] attrSet = (short[]) attributeStore.getRecord(50, id + 2);
				if (attrSet != null) {
					if (!AttributeTextBuilder.hasRecord(attrSet, -324)) {
						attrSet = AttributeTextBuilder.setValue(attrSet, -309, 1);
						attrSet = AttributeTextBuilder.setValue(attrSet, -324, 1000);
					}
					if (!AttributeTextBuilder.hasRecord(attrSet, -323)) {
						attrSet = AttributeTextBuilder.setValue(attrSet, -308, 1);
						attrSet = AttributeTextBuilder.setValue(attrSet, -323, 1000);
					}
					if (color != null) {
						attrSet = AttributeTextBuilder.setValue(attrSet, -303, color.d());
					}
					attributeStore.putRecord(50, id + 2, attrSet);
				} } }
	}
	/**
	 * Delegates with the trailing flag set to false.
	 */
	protected void applyParagraphStyle(AttributeSet section, SimpleAttributeSet pageProps) {
		applyParagraphStyle(section, pageProps, false);
	}
	/**
	 * Never changed in this class, so the even column spacing always gets a gap of 0.
	 */
	private int columnGap = 0;
	/**
	 * Maps MSO section CSS properties onto pageProps. Any exception is logged and stops
	 * processing, so attributes after the failing one are not applied.
	 */
	protected void applySectionAttributes(AttributeSet section, SimpleAttributeSet pageProps, int scopeCode) {
		try {
			applyPageBorders(section, pageProps);
			// This 750 is used for column spacing whenever no valid size is given.
			float pageWidth = 750;
			short[] paperRec = null;
			short[] calcInfo = null;
			String pageSize = (String) section.getAttribute("size");
			if (StyleParser.hasText(pageSize)) {
				String[] widthParts = StyleParser.splitWords(pageSize);
				if (widthParts != null && widthParts.length == 2) {
					float possibleWidth = StyleParser.parseCssLength(widthParts[0], 0);
					float possibleHeight = StyleParser.parseCssLength(widthParts[1], 0);
					// Both dimensions must exceed 36, otherwise the size is ignored and paperRec
					// stays null.
					if (possibleWidth > 36 && possibleHeight > 36) {
						pageWidth = StyleParser.parseCssLength(widthParts[0], 0);
						paperRec = attrModifier.setPaperWidth(null, pageWidth);
						float pageHeight = StyleParser.parseCssLength(widthParts[1], 0); paperRec = attrModifier.setPaperHeight(paperRec, pageHeight); } }
			}
			String orient = (String) section.getAttribute("mso-page-orientation");
			if (StyleParser.hasText(orient)) {
				if ("landscape".equalsIgnoreCase(orient)) {
					// Landscape gives direction 0 and any other value gives 1. calcInfo may still
					// be null at this point. Each setter returns the record to carry forward.
					calcInfo = attrModifier.setMarginDirection(null, 0);
				} else {
					calcInfo = attrModifier.setMarginDirection(null, 1); }
			}
			String paperSource = (String) section.getAttribute("mso-paper-source");
			if (StyleParser.hasText(paperSource))
			{
				String[] parts = StyleParser.splitWords(paperSource);
				if (parts != null) {
					if (parts.length == 2) {
						attrModifier.setSectionPaperFirst(pageProps, NumberParser2.parseInt(parts[0], 0));
						attrModifier.setSectionPaperOther(pageProps, NumberParser2.parseInt(parts[1], 0));
					} else if (parts.length == 1) {
						attrModifier.setSectionPaperFirst(pageProps, NumberParser2.parseInt(parts[0], 0));
						attrModifier.setSectionPaperOther(pageProps, NumberParser2.parseInt(parts[0], 0));
					}
				} 
			}
			float top = 0.0f;
			float bottom = 0.0f;
			float left = 0.0f;
			float right = 0.0f;
			String margin = (String) section.getAttribute("margin");
			if (StyleParser.hasText(margin)) {
				String[] marginParts = StyleParser.splitWords(margin);
				// Margins are used only when there are exactly four values, in the order top,
				// right, bottom, left. Otherwise they stay 0, and 0 also feeds the column
				// computation.
				if (marginParts != null && marginParts.length == 4) {
					top = StyleParser.parseCssLength(marginParts[0], 0);
					calcInfo = attrModifier.setAboveMargin(calcInfo, top);
					right = StyleParser.parseCssLength(marginParts[1], 0);
					calcInfo = attrModifier.setRightMargin(calcInfo, right);
					bottom = StyleParser.parseCssLength(marginParts[2], 0);
					calcInfo = attrModifier.setBelowMargin(calcInfo, bottom);
					left = StyleParser.parseCssLength(marginParts[3], 0);
					calcInfo = attrModifier.setLeftMargin(calcInfo, left); }
			}
			String marginUnit = (String) section.getAttribute("mso-header-margin");
			if (StyleParser.hasText(marginUnit))
			{
				// Falls back to 35.4 when the length cannot be parsed.
				calcInfo = attrModifier.setHeaderSpace(calcInfo, StyleParser.parseCssLength(marginUnit, 35.4f));
			}
			marginUnit = (String) section.getAttribute("mso-footer-margin");
			if (StyleParser.hasText(marginUnit))
			{
				calcInfo = attrModifier.setFooterSpace(calcInfo, StyleParser.parseCssLength(marginUnit, 35.4f));
			}
			float gutter = 0.0f;
			marginUnit = (String) section.getAttribute("mso-gutter-margin");
			if (StyleParser.hasText(marginUnit))
			{
				gutter = StyleParser.parseCssLength(marginUnit, 0);
				calcInfo = attrModifier.setBindingLine(calcInfo, gutter);
			}
			// This doubling must happen before the paper size lookup, so the size index matches
			// the doubled sheet. For example, type 2 with direction 1 turns a 842 height into
			// 1684.
			int multiPage = attrModifier.getMultiPageType(baseStyle2);
			if (multiPage == 2) {
				if ((attrModifier.getMarginDirection(calcInfo) == 1)) {
					paperRec = attrModifier.setPaperHeight(paperRec, attrModifier.getPaperHeight(paperRec) * 2);
				} else {
					paperRec = attrModifier.setPaperWidth(paperRec, attrModifier.getPaperWidth(paperRec) * 2); } }

			if (multiPage == 4||multiPage == 3) {
				paperRec = attrModifier.setPaperWidth(paperRec, attrModifier.getPaperWidth(paperRec) * 2); }
			// The size index is computed from the final dimensions, after any doubling.
			int type = PageSettings.findPaperSizeIndex(attrModifier.getPaperWidth(paperRec), attrModifier.getPaperHeight(paperRec));
			paperRec = attrModifier.setPaperSize(paperRec, type);
			attrModifier.setSectionPaper(pageProps, paperRec);
			attrModifier.setSectionMargin(pageProps, calcInfo);

			String align = (String) section.getAttribute("mso-vertical-page-align");
			if (StyleParser.hasText(align))
			{
				int type2 = "justified".equalsIgnoreCase(align) ? 3 : "middle".equalsIgnoreCase(align) ? 1 : "bottom".equalsIgnoreCase(align) ? 2 : 0;
				attrModifier.setSectionAlignType(pageProps, type2);
			}
			String columns = (String) section.getAttribute("mso-columns");
			if (StyleParser.hasText(columns)) {
				String[] colArray = StyleParser.splitWords(columns);
				int colCount = NumberParser2.parseInt(colArray[0], 1);
				// Columns apply only for a count above 1 with more than two tokens. The count
				// defaults to 1 when it cannot be parsed.
				if (colCount > 1 && colArray.length > 2) {
					attrModifier.setColumnCount(pageProps, colCount);
					colArray = StyleParser.splitWords(columns);
					// Tokens are laid out as count, flag, then widths at even indices and spacings
					// at odd ones. For example, 3 columns gives 7 slots: count, flag, w1, s1, w2,
					// s2, w3. Extra tokens are dropped.
					float[] params = new float[colCount * 2 + 1]; {
						for (int i = 0; i < colArray.length; i++) {
							if (i < params.length) {
								params[i] = StyleParser.parseCssLength(colArray[i], 0); } } }
					float[] colWidths = new float[colCount];
					float[] colSpaces = new float[colCount];
					boolean equal = true;
					// A flag containing "no" means explicit widths and spacings, with no spacing
					// after the last column. Otherwise columns are equal, only params[2] is used
					// as the spacing, and the width is derived from pageWidth, the margins and the
					// gutter.
					if (colArray[1].indexOf("no") >= 0) {
						for (int i = 1; i < colCount + 1; i++) {
							colWidths[i - 1] = params[i * 2];
							if (i < colCount) {
								colSpaces[i - 1] = params[i * 2 + 1]; } }
						equal = false;
					} else { colSpaces[0] = params[2];
						colWidths[0] = AttributeTextBuilder.computeEvenSpacing(colCount, pageWidth, left, right, gutter, columnGap, colSpaces); }
					boolean draw = StyleParser.hasText((String) section.getAttribute("mso-column-separator"));
					CellUtil.applyColumnLayoutTo(attrModifier, colCount, colWidths, colSpaces, equal, draw, pageProps);
				} }
			CharFormat numbering = null;
			String firstPage = (String) section.getAttribute("mso-title-page");
			// A title page disables page numbering. The numbering object is created here when
			// needed.
			if (StyleParser.hasText(firstPage) && firstPage.startsWith("yes")) {
				attrModifier.setSectionFirstPage(pageProps, true); numbering = CellUtil.defaultIfNull(numbering); numbering.setEnabled(false);
			}
			loadHeaderFooter(section, scopeCode);
			String forms = (String) section.getAttribute("mso-forms-protection");
			if (StyleParser.hasText(forms) && "no".equalsIgnoreCase(forms))
			{
				attrModifier.setSectionProtected(pageProps, false);
				inList = true;
			}
			String lineStep = (String) section.getAttribute("mso-line-numbers-count-by");
			if (StyleParser.hasText(lineStep)) {
				int each = NumberParser2.parseInt(lineStep, 1);
				// The step is kept within 1 to 100. Out-of-range values become 1.
				if (each >= 1 && each <= 0x64) {
					attrModifier.setLineNumberSpace(pageProps, each);
				} else {
					attrModifier.setLineNumberSpace(pageProps, 1); }
				attrModifier.setHasLineNumber(pageProps, true);
			}
			lineStep = (String) section.getAttribute("mso-line-numbers-start");
			if (StyleParser.hasText(lineStep)) {
				int sn = NumberParser2.parseInt(lineStep, 1);
				// The start is kept within 1 to 32767. Out-of-range values become 1.
				if (sn >= 1 && sn <= 0x7fff) {
					attrModifier.setStartLineNumber(pageProps, sn);
				} else {
					attrModifier.setStartLineNumber(pageProps, 1); } }

			lineStep = (String) section.getAttribute("mso-line-numbers-distance");
			if (StyleParser.hasText(lineStep)) {
				// The distance is clamped to 0 to 1584 and is 0 when absent.
				float value = StyleParser.parseFloatValue(lineStep, 0);
				if (value < 0) {
					value = 0;
				} else if (value > 1584) {
					value = 1584; }
				attrModifier.setLineNumberBetweenText(pageProps, value);
			} else {
				attrModifier.setLineNumberBetweenText(pageProps, 0); }
			lineStep = (String) section.getAttribute("mso-line-numbers-restart");
			// An absent value gives type 0. An unrecognized value leaves the type unset.
			if (StyleParser.hasText(lineStep)) {
				if (lineStep.startsWith("continuous")) {
					attrModifier.setLineNumberType(pageProps, 2);
				} else if (lineStep.startsWith("new-section")) {
					attrModifier.setLineNumberType(pageProps, 1); }
			} else {
				attrModifier.setLineNumberType(pageProps, 0); }
			lineStep = (String) section.getAttribute("layout-grid");
			if (StyleParser.hasText(lineStep)) {
				float fontSize = 10.5f;
				if (defaultStyle != null) {
					fontSize = attrModifier.getFontSize(defaultStyle); }
				// default line pitch is 1.36 times the font size
				float unit = fontSize * 1.36f;
				short[] gridRec = null;
				String[] gridArray = StyleParser.splitWords(lineStep);
				int len = gridArray != null ? gridArray.length : 0;
				// With three tokens the first one is ignored. The line pitch comes from token 1,
				// defaulting to 1.36 × font size, and the char pitch from token 2, defaulting to
				// the font size.
				if (len == 3) {
					// All grid spans are clamped to at most 1584. A span of zero or less becomes
					// 0.05.
					float pageSpan = StyleParser.parseCssLength(gridArray[1], unit); if (pageSpan > 1584) {
						pageSpan = 1584; } else if (pageSpan <= 0) {
						pageSpan = 0.05f; }
					float cSpan = StyleParser.parseCssLength(gridArray[2], fontSize); if (cSpan > 1584) {
						cSpan = 1584; } else if (cSpan <= 0) {
						cSpan = 0.05f; }
					gridRec = attrModifier.setGridType(null, 3);
					gridRec = attrModifier.setPageLineSpan(gridRec, pageSpan); gridRec = attrModifier.setLineCharSpan(gridRec, cSpan);
				} else if (len == 2) {
					float lSpan = StyleParser.parseCssLength(gridArray[0], unit); if (lSpan > 1584) {
						lSpan = 1584; } else if (lSpan <= 0) {
						lSpan = 0.05f; }
					// With two tokens the second is an offset added to the font size. For example,
					// 10.5 plus 2 gives a char pitch of 12.5.
					float cSpan = StyleParser.parseCssLength(gridArray[1], 0); if (cSpan != 0) {
						fontSize += cSpan; }
					if (fontSize > 1584) {
						fontSize = 1584; } else if (fontSize <= 0) {
						fontSize = 0.05f; }
					gridRec = attrModifier.setGridType(null, 2);
					gridRec = attrModifier.setPageLineSpan(gridRec, lSpan);
					gridRec = attrModifier.setLineCharSpan(gridRec, fontSize);
				} else {
					float lSpan = StyleParser.parseCssLength(gridArray[0], 15.6f); if (lSpan > 1584) {
						lSpan = 1584; } else if (lSpan <= 0) {
						lSpan = 0.05f; }
					gridRec = attrModifier.setGridType(null, 1);
					gridRec = attrModifier.setPageLineSpan(gridRec, lSpan);
					gridRec = attrModifier.setLineCharSpan(gridRec, fontSize); }
				attrModifier.setSectionGrid(pageProps, gridRec);
			} else {
				// Without layout-grid the grid type is 0 and the pitch is 1.36 × font size. A 10.5
				// font gives 14.28.
				float fSize = 10.5f;
				if (defaultStyle != null) {
					fSize = attrModifier.getFontSize(defaultStyle); }
				short[] gridRec = attrModifier.setGridType(null, 0);
				gridRec = attrModifier.setPageLineSpan(gridRec, 1.36f * fSize);
				gridRec = attrModifier.setLineCharSpan(gridRec, fSize); attrModifier.setSectionGrid(pageProps, gridRec); }
			lineStep = (String) section.getAttribute("mso-page-numbers");
			if (StyleParser.hasText(lineStep)) {
				numbering = CellUtil.defaultIfNull(numbering); String[] gridArray = StyleParser.splitWords(lineStep); if (gridArray != null && gridArray.length > 0)
				{
					int len = gridArray.length; for (int i = 0; i < len; i++) {
						if (gridArray[i] != null) {
							// A recognized format name sets the matching field switch after a
							// bounds check. Any other token is read as a number, which becomes the
							// step, and the number is hidden.
							int fCode = numberingNameToIndex(gridArray[i]);
							if (fCode != -1) {
								if (fCode >= 0 && fCode < DocFormatConstants.fieldSwitches.length) {
									numbering.setFormat(" " + DocFormatConstants.fieldSwitches[fCode]); }
							} else {
								int chapter = (int) StyleParser.parseFloatValue(gridArray[i], 0);
								numbering.setShowNumber(false);
								numbering.setStep(chapter);
							}
						}
					}
				} }
			lineStep = (String) section.getAttribute("mso-page-numbers-chapter-separator");
			if (StyleParser.hasText(lineStep)) {
				// period is 1, colon 2, em-dash 3, en-dash 4, and anything else 0.
				int sep = "period".equalsIgnoreCase(lineStep) ? 1 : "colon".equalsIgnoreCase(lineStep) ? 2 : "em-dash".equalsIgnoreCase(lineStep) ? 3 : "en-dash".equalsIgnoreCase(lineStep) ? 4 : 0;
				numbering = CellUtil.defaultIfNull(numbering);
				numbering.setLevel(sep);
			}
			lineStep = (String) section.getAttribute("mso-page-numbers-chapter-style");
			if (StyleParser.hasText(lineStep)) {
				// Only the last character is read as a digit. Chapter 1 to 9 is stored as 0 to 8,
				// so "h3" gives 2. Anything else gives 0.
				int sChapter = lineStep.charAt(lineStep.length() - 1) - 48; {
					byte chapter = (byte) sChapter;
					numbering = CellUtil.defaultIfNull(numbering);
					numbering.setStartNumber((chapter >= 1 && chapter <= 9) ? (byte) (chapter - 1) : 0);
					numbering.setLocked(true); } }
			// Numbering is written only if some attribute above created it.
			if (numbering != null) {
				attrModifier.setPageNumbering(pageProps, numbering);
			}
			String verticalType = (String) section.getAttribute("layout-flow");
			if (StyleParser.hasText(verticalType)) {
				if (verticalType.equalsIgnoreCase("vertical-ideographic")) {
					attrModifier.setTextDirection(pageProps, 1);
				} else if (verticalType.equalsIgnoreCase("horizontal-ideographic")) {
					attrModifier.setTextDirection(pageProps, 4); }
			}
			lineStep = (String) section.getAttribute("mso-rotate");
			// This runs after layout-flow, so a rotation of 90 or -90 overrides the direction set
			// there.
			if (StyleParser.hasText(lineStep)) {
				int iangle = NumberParser2.parseInt(lineStep, 0);
				if (iangle == 90) {
					attrModifier.setTextDirection(pageProps, 2);
				} else if (iangle == -90) {
					attrModifier.setTextDirection(pageProps, 3);
				}
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		} }
	/**
	 * Delegates with the trailing flag set to false.
	 */
	protected void parseParagraphStyle(AttributeSet baseStyle, SimpleAttributeSet sectionSet, int scopeCode,
			boolean containsHiddenMark) {
		parseParagraphStyle(baseStyle, sectionSet, scopeCode, containsHiddenMark, false);
	}

}
