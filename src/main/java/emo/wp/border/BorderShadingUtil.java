/*
 * Reads the border and shading attributes of a selection, caret position or section through the
 * document's STAttrStyleManager into the ViewState, FrameFormat and CellBorder objects that carry
 * them, and turns edited values back into SimpleAttributeSets that are applied to text leaves,
 * paragraphs or selected text objects. Reading starts in fillBorderRange, fillParaShadingRange or
 * fillSectionBorders. These pick character or paragraph scope, compare each neighbour with the
 * first run or paragraph through the same* helpers, and then copy the first one's values into the
 * view state. Writing goes through applyBorderOptionsToRange or applyBorderChange, which build
 * attributes with createCharBorderAttrs, createParaBorderAttrs or the apply*Shading methods. The
 * mode or index that a fill method stores on the passed object decides which scope the later apply
 * call writes, so the fill call has to come first.
 */
package emo.wp.border;

import com.android.a.a.g;

import emo.editor.control.EditableObject;
import app.wp.control.ActionManager;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.cell.border.CellBorder;
import emo.commonkit.FillAttrKit;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.ui.widget.FrameFormat;
import app.ui.widget.ViewState;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/**
 * Every member is static and the class has no fields, so the passed view-state objects are the
 * only carriers of data between a read and a later write.
 */
public class BorderShadingUtil {

	/**
	 * Maps a line type to its paired code through FontSizeUtil.getPairedCode.
	 * fillCharBorderOptions treats a type whose paired code equals itself as state 1, and the
	 * create*BorderAttrs methods use the paired code for the second character border and for the
	 * bottom and right paragraph sides when the state id is 1 or 2.
	 */
	public static int toLineType(int i) {
		return FontSizeUtil.getPairedCode(i);
	}

	/**
	 * Returns a bit mask of the border parts found in the current selection.
	 */
	public static int getBorderFlags(STWord word) {
		Document2 document = word.getDocument();
		long selectionStart = word.getSelectionStart();
		long selectionEnd = word.getSelectionEnd();
		// Paragraph scope is chosen for a caret, where start equals end, or when the selection
		// reaches at least to the end of the paragraph that holds its start; a shorter selection
		// inside one paragraph is read as character borders.
		boolean ret = false;
		if (selectionStart == selectionEnd) {
			ret = true;
		} else {
			Paragraph paragraph = document.getParagraph(selectionStart);
			long endOffset = paragraph.getEndOffset(document);
			if (endOffset <= selectionEnd)
				ret = true;
		}
		ViewState viewState = new ViewState();
		if (ret) {
			viewState.setSpecial(true);
			viewState = fillParaBorderRange(document, selectionStart, selectionEnd, viewState);
			if (viewState != null) {
				boolean b1 = viewState.getTopStyle() != null;
				boolean b2 = viewState.getDefault() != null;
				boolean b3 = viewState.getStartColorRef() != null;
				boolean b4 = viewState.getStartScaleValue() != null; // choice: the top edge's ColorStop; b1-b3 are the bottom, left and right edges and b5/b6 the inside row and column, so the four outer sides make bit 1
				boolean b5 = viewState.getPrimaryStyleRef() != null;
				boolean b6 = viewState.getSecondaryRef() != null;
				// Each edge getter sets its own bit, while bit 1 and bit 2 are set only for
				// complete sets. For example, all four outer edges with no inside ones give 1 + 4
				// + 8 + 128 + 256 = 397, and all six present add 2, 16, 64 and 512 for 991.
				int ss = 0;
				if (b1 && b2 && b3 && b4) {
					ss |= 1;
				}
				if (b1 && b2 && b3 && b4 && b5 && b6) {
					ss |= 2;
				}
				if (b1) {
					ss |= 4;
				}
				if (b3) {
					ss |= 8;
				}
				if (b5) {
					ss |= 16;
				}
				if (b5 && b6) {
					ss |= 64;
				}
				if (b2) {
					ss |= 128;
				}
				if (b4) {
					ss |= 256;
				}
				if (b6) {
					ss |= 512;
				}
				return ss;
			}
		} else {
			// This branch is reached only for a non-empty selection inside one paragraph, so
			// fillCharBorder takes its range branch and does not fall back to paragraph borders. A
			// found character border is reported as 397, the value the paragraph branch gives for
			// four outer edges.
			viewState = fillCharBorder(document, selectionStart, selectionEnd, viewState);
			if (viewState != null && viewState.getStateId() != 0
					&& viewState.getTopStyle() != null) {
				return 397;
			}
		}
		return 0;
	}

	/**
	 * When the offset lies in a text box, replaces it with the document offset of the shape that
	 * owns the box, using WPShapeUtil.getShapeOffset; an offset outside text boxes comes back
	 * unchanged.
	 */
	public static long adjustOffsetForShape(STWord word, long offset) {
		Document2 document = word.getDocument();
		if (ControlUtil.isInTextBox(word.getComponentType(), offset)) {
			EditableObject[] shapes = word.getMediator().getSelectedObjects();
			EditableObject shape = null;
			// Only object types 7, 10 and 1 are resolved. When such an object is the first
			// selected one but its text object is not editing, the original offset is kept.
			if (shapes != null && shapes.length >= 1
					&& (shapes[0].getObjectType() == 7 || shapes[0].getObjectType() == 10
							|| shapes[0].getObjectType() == 1)) {
				TextObject textObj = (TextObject) shapes[0].getEditObject();
				if (!textObj.isEditing()) {
					return offset;
				} else {
					shape = shapes[0];
					offset = WPShapeUtil.getShapeOffset(document, shape);
				}
			} else {
				// Without a matching selected object, the object is looked up from the offset
				// itself. If none of the three types is found, the result is 0, not the input
				// offset.
				shape = TableHelper.findObjectByIndex(word.getDocument(), offset);
				if (shape != null && (shape.getObjectType() == 7 || shape.getObjectType() == 10
						|| shape.getObjectType() == 1)) {
					offset = WPShapeUtil.getShapeOffset(document, shape);
				} else {
					offset = 0L;
				}
			}
		}
		return offset;
	}

	/**
	 * Chooses character or paragraph scope for a range and delegates the read. A caret goes to
	 * fillCharBorder, which switches to paragraph borders when its run has neither border nor
	 * shading. Example with a paragraph spanning 10 to 20: the range 10..20 reads paragraph
	 * borders, while 12..20 and 10..15 read character borders because they leave part of the
	 * paragraph out. Any range that reaches into a second paragraph reads paragraph borders.
	 */
	public static ViewState fillBorderRange(ViewState viewState2, Document2 document, long begin,
			long end) {
		if (begin == end) {
			return fillCharBorder(document, begin, end, viewState2);
		} else {
			Paragraph beginPara = (Paragraph) document.getParagraph(begin);
			Paragraph endPara = (Paragraph) document.getParagraph(end - 1L);

			long endPos = endPara.getEndOffset(document);
			long endPos2 = beginPara.getEndOffset(document);
			Paragraph tmp = endPara;
			if (endPos2 == end)
				tmp = beginPara;
			if (beginPara == tmp) {
				if (end >= endPos && beginPara.getStartOffset(document) >= begin) {
					return fillParaBorderRange(document, begin, end, viewState2);
				} else {
					return fillCharBorder(document, begin, end, viewState2);
				}
			} else {
				return fillParaBorderRange(document, begin, end, viewState2);
			}
		}
	}

	/**
	 * Reads the character border for a caret or range into viewState2 with mode 0. The exception
	 * is a caret that finds nothing, which switches to paragraph mode 1.
	 */
	public static ViewState fillCharBorder(Document2 document, long begin, long end,
			ViewState viewState2) {
		viewState2.setMode(0);
		STAttrStyleManager sattrName2 = document.getAttributeStyleManager();
		if (begin == end) {
			// At a caret, the run before the caret supplies the formatting. At document start or
			// at the start of a paragraph, the run at the caret is used instead, so the previous
			// paragraph's last run is not read.
			AttributeSet2 attrs = (begin != 0L
					&& document.getParagraph(begin).getStartOffset(document) != begin
							? document.getLeaf(begin - 1L)
							: document.getLeaf(begin)).getAttributes();
			short[] resParaAttrs = sattrName2.getCharBorder(attrs);
			short[] resParaAttrs2 = sattrName2.getCharShading(attrs);
			// With neither a character border nor character shading at the caret, the result
			// switches to paragraph mode and reports the paragraph's borders instead.
			if (resParaAttrs == null && resParaAttrs2 == null) {
				viewState2.setMode(1);
				return fillParaBorderRange(document, begin, end, viewState2);
			} else {
				return fillCharBorderOptions(sattrName2, attrs, viewState2, false);
			}
		} else {
			viewState2.setMode(0);
			long leafEndOffset = document.getLeafEndOffset(begin);
			long leafStartOffset = document.getLeafStartOffset(end - 1L);
			AttributeSet2 attrs = document.getLeaf(begin).getAttributes();
			short[] charBorder = sattrName2.getCharBorder(attrs);
			// The selection spans more than one run when the first run ends at or before the start
			// of the run holding the last character. Only then, and only if the first run has a
			// border, the run right after the first is compared; a different border there sets
			// setSharp2(true). Runs further on are not compared.
			if (leafEndOffset <= leafStartOffset && charBorder != null) {
				AttributeSet2 attrs2 = document.getLeaf(leafEndOffset).getAttributes();
				short[] charBorder2 = sattrName2.getCharBorder(attrs2);
				document.getLeafEndOffset(leafEndOffset);
				if (charBorder2 != null && !sameCharBorder(sattrName2, attrs, attrs2)) {
					viewState2.setSharp2(true);
				} else {
					viewState2.setSharp2(false);
				}
			}
			// The reported border values come from the first run, whatever the comparison found.
			return fillCharBorderOptions(sattrName2, attrs, viewState2, false);
		}
	}

	/**
	 * Copies one character border into the view state. The state id is reset to 0 first, so a run
	 * without a border, or with a negative line type, reports no border.
	 */
	public static ViewState fillCharBorderOptions(STAttrStyleManager sattrName2, AttributeSet2 attrs,
			ViewState viewState2, boolean borderInvalid) {
		short[] resParaAttrs = sattrName2.getCharBorder(attrs);
		viewState2.setStateId(0);
		if (resParaAttrs != null && resParaAttrs.length > 0) {
			int borderLineType = sattrName2.getBorderLineType(resParaAttrs);
			if (borderLineType >= 0) {
				g joinColor = sattrName2.getBorderColor(resParaAttrs);
				float joinSize = sattrName2.getBorderWidth(resParaAttrs);
				int t = sattrName2.getBorderLineType(resParaAttrs);
				// State id 2 marks a shadow in the border setting. Otherwise 1 is used when the
				// line type is its own paired code or a second character border exists, and 3 for
				// the rest; createCharBorderAttrs reads these ids back to decide on the shadow and
				// on the second border.
				boolean hasShadow = sattrName2.getBorderHasShadow(sattrName2.getBorderSetting(attrs));
				if (hasShadow) {
					viewState2.setStateId(2);
				} else {
					int lineType = BorderShadingUtil.toLineType(t);
					if (lineType == t || sattrName2.getCharBorderTwo(attrs) != null) {
						viewState2.setStateId(1);
					} else {
						viewState2.setStateId(3);
					}
				}
				if (borderInvalid) {
					viewState2.setLoaded(true);
				}
				// The same type, colour and width fill all four side slots that fillParaBorder
				// uses for top, bottom, left and right, so a character border reads like a box
				// with four equal sides.
				viewState2.setPrimaryOn(true);
				viewState2.setStartIndexFlag(t);
				viewState2.setStartColorValue(joinColor);
				viewState2.setTopScale(joinSize);
				viewState2.setInitial(true);
				viewState2.setStartIndex(t);
				viewState2.setStartColorRef(joinColor);
				viewState2.setMiddleScale(joinSize);
				viewState2.setIdle(true);
				viewState2.setSecondIndex(t);
				viewState2.setOutlineColor(joinColor);
				viewState2.setStartScale(joinSize);
				viewState2.setPressed(true);
				viewState2.setEndIndex(t);
				viewState2.setPrimaryRef(joinColor);
				viewState2.setMiddleValue(joinSize);
			}
		}
		return viewState2;
	}

	/**
	 * Fills unionValue with the shading of a caret or range. It stores index 0 for character
	 * shading or 1 for paragraph shading, and leaves size at -1 when the range mixes shadings.
	 */
	public static FrameFormat fillParaShadingRange(FrameFormat unionValue, Document2 document,
			long begin, long end) {
		if (begin == end) {
			// At a caret, the scope already stored in the index decides which shading is read, and
			// the index is not changed. The run before the caret is chosen as in fillCharBorder.
			if (unionValue.getIndex() == 0) {
				AttributeSet2 attrs = document.getLeaf(begin != 0L
						&& document.getParagraph(begin).getStartOffset(document) != begin ? begin - 1L : begin)
						.getAttributes();
				unionValue = fillCharShading(unionValue, document, attrs, false);
				return unionValue;
			} else {
				Paragraph paragraph = document.getParagraph(begin);
				AttributeSet2 attrs = paragraph.getAttributes();
				unionValue = fillParaShading(unionValue, document, attrs, false);
				return unionValue;
			}
		} else {
			Paragraph beginPara = (Paragraph) document.getParagraph(begin);
			Paragraph endPara = (Paragraph) document.getParagraph(end - 1L);
			Paragraph tmp;
			long paraStart2;
			long paraStart;
			AttributeSet2 attrs2;
			// As in fillBorderRange, a range that ends exactly at the first paragraph's end counts
			// as one paragraph. Here only the end position then decides the scope, so a range from
			// the middle of a paragraph to its end reads paragraph shading.
			if (beginPara.getEndOffset(document) == end) {
				tmp = beginPara;
			} else {
				tmp = endPara;
			}
			if (beginPara == tmp) {
				if (end < tmp.getEndOffset(document)) {
					AttributeSet2 attrs = document.getLeaf(begin).getAttributes();

					// Walks the runs after the first, up to the run holding the last character.
					// The first run that is not hidden as a comment and whose shading differs from
					// the first run's marks the result mixed (underlined, size -1) and ends the
					// walk.
					paraStart = document.getLeafEndOffset(begin);
					paraStart2 = document.getLeafStartOffset(end - 1L);
					while (paraStart <= paraStart2) {
						attrs2 = document.getLeaf(paraStart).getAttributes();
						paraStart = document.getLeafEndOffset(paraStart);

						if (!document.getAttributeStyleManager().isCommentHidden(attrs2)
								&& !sameCharShading(document.getAttributeStyleManager(), attrs2, attrs)) {
							unionValue.setUnderlined(true);
							unionValue.setSize(-1);
							break;
						}
					}
					// Once underlined is set, fillCharShading keeps size at -1, so a mixed range
					// does not report the first run's colour. Underlined is only ever set in this
					// method, not cleared, so a FrameFormat passed in already underlined reports
					// -1 for any range.
					AttributeSet2 attrs3 = document.getLeaf(begin).getAttributes();
					unionValue.setIndex(0);
					unionValue = fillCharShading(unionValue, document, attrs3, false);
					return unionValue;
				} else {
					AttributeSet2 attrs = document.getParagraph(begin).getAttributes();
					unionValue.setIndex(1);
					unionValue = fillParaShading(unionValue, document, attrs, false);
					return unionValue;
				}
			} else {
				// Across several paragraphs the scope is paragraph. Each paragraph after the
				// first, up to the last, is compared with the first, and setEnabled(true) records
				// that at least one comparison ran.
				unionValue.setIndex(1);
				AttributeSet2 attrs = document.getParagraph(begin).getAttributes();

				Paragraph tmpPara = (Paragraph) beginPara;
				paraStart = tmpPara.getEndOffset(document);
				paraStart2 = endPara.getStartOffset(document);
				while (paraStart <= paraStart2) {
					unionValue.setEnabled(true);
					tmpPara = document.getParagraph(paraStart);
					attrs2 = tmpPara.getAttributes();
					paraStart = tmpPara.getEndOffset(document);

					if (!sameParaShading(document.getAttributeStyleManager(), attrs2, attrs)) {
						unionValue.setUnderlined(true);
						unionValue.setSize(-1);
						break;
					}
				}
				// A mismatch leaves size at -1 and skips reading the first paragraph's shading.
				if (!unionValue.isUnderlined()) {
					unionValue = fillParaShading(unionValue, document, attrs, false);
				}
			}
			return unionValue;
		}
	}

	/**
	 * Turns the character shading of one attribute set into a fill value. Without shading,
	 * unionValue is returned untouched, so a size left by an earlier call or by the caller stays.
	 */
	public static FrameFormat fillCharShading(FrameFormat unionValue, Document2 document,
			AttributeSet2 arrayOfShort, boolean borderInvalid) {
		STAttrStyleManager namer = document.getAttributeStyleManager();
		short[] charShading = namer.getCharShading(arrayOfShort);
		if (charShading == null) {
			return unionValue;
		} else if (unionValue.isUnderlined()) {
			unionValue.setSize(-1);
			return unionValue;
		} else {
			// The int returned by buildColorFill becomes the size. applyCharShading later passes
			// this size, with the same table and constant, to getFillColor, getFillColor2 and
			// getFillTypeIndex to recover the shading.
			unionValue
					.setSize(FillAttrKit.buildColorFill(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, -1,
							namer.getShadingIndex(charShading), -1,
							namer.getShadingForeground(charShading), -1,
							namer.getShadingBackground(charShading), 0));
			// setHidden(true) is the flag applyCharShading checks before it writes anything back.
			if (borderInvalid) {
				unionValue.setHidden(true);
			}
			return unionValue;
		}
	}

	/**
	 * Reads the borders of the section that contains pos.
	 */
	public static CellBorder fillSectionBorders(CellBorder outerBorderInfo, Document2 document,
			long pos) {
		AttributeSet2 attrs = document.getSection(pos).getAttributes();
		return fillSectionBorderAttrs(outerBorderInfo, document, attrs);
	}

	/**
	 * Copies a section's page border setting and its four sides into a CellBorder.
	 */
	private static CellBorder fillSectionBorderAttrs(CellBorder info, Document2 doc,
			AttributeSet2 attrs) {
		short[] value = null;
		short[] twoDimenArrayInfo = null;
		short[] resParaAttrs = null;
		STAttrStyleManager namer = doc.getAttributeStyleManager();
		value = namer.getBorderSetting(attrs);
		// The distances here are read with false as the second argument, while fillParaBorder and
		// the sameDistance helpers pass true.
		if (value != null && value.length != 0) {
			if (namer.getBorderHasShadow(value)) {
				info.setMode(2);
			}
			info.setExtraStyle(namer.getBorderDistanceFrom(value));
			info.setRightVisible(namer.getBorderIsSurroundFooter((AttributeSet2) doc));
			info.setLeftVisible(namer.getBorderIsSurroundHeader((AttributeSet2) doc));
			info.setBottomVisible(namer.getBorderIsInFront(value));
			info.setTopVisible(namer.getBorderAlignWithTableSection((AttributeSet2) doc));
			info.setDiagonalIndex((int) namer.getBorderDistanceTop(value, false));
			info.setSlashIndex((int) namer.getBorderDistanceBottom(value, false));
			info.setBackslashIndex((int) namer.getBorderDistanceLeft(value, false));
			info.setExtraIndex((int) namer.getBorderDistanceRight(value, false));
		}
		// Page application maps as follows: first and other pages give type 1, other pages only
		// give 3, the first page only gives 2, and neither gives 0.
		if (namer.getBorderApplyToFirstPage(value) && namer.getBorderApplyToOtherPage(value)) {
			info.setType(1);
		} else if (namer.getBorderApplyToOtherPage(value)
				&& !namer.getBorderApplyToFirstPage(value)) {
			info.setType(3);
		} else if (namer.getBorderApplyToFirstPage(value)
				&& !namer.getBorderApplyToOtherPage(value)) {
			info.setType(2);
		} else {
			info.setType(0);
		}
		resParaAttrs = namer.getSectAboveBorder(attrs);
		// A side is copied only when its array is non-empty and its line type is at most 227;
		// otherwise the CellBorder keeps the values it already had for that side.
		if (resParaAttrs != null && resParaAttrs.length > 0) {
			if (namer.getBorderLineType(resParaAttrs) <= 227) {
				info.setDiagonalUpVisible(true);
				info.setBottomIndex(namer.getBorderLineType(resParaAttrs));
				info.setTopLine(namer.getBorderColor(resParaAttrs)); // choice: the side colour is CellBorder's g-typed xLine field
				info.setTopWidth(namer.getBorderWidth(resParaAttrs));
			}
		}
		twoDimenArrayInfo = namer.getSectBelowBorder(attrs);
		if (twoDimenArrayInfo != null && twoDimenArrayInfo.length > 0) {
			if (namer.getBorderLineType(twoDimenArrayInfo) <= 227) {
				info.setDoubleSided(true);
				int oo = namer.getBorderLineType(twoDimenArrayInfo);
				// the paired line types 212 and 213 are swapped on this side
				if (oo == 213) {
					oo = 212;
				} else if (oo == 212) {
					oo = 213;
				}
				info.setRightIndex(oo);
				info.setBottomLine(namer.getBorderColor(twoDimenArrayInfo));
				info.setRightWidth(namer.getBorderWidth(twoDimenArrayInfo));
			}
		}
		twoDimenArrayInfo = namer.getSectLeftBorder(attrs);
		if (twoDimenArrayInfo != null && twoDimenArrayInfo.length > 0) {
			if (namer.getBorderLineType(twoDimenArrayInfo) <= 227) {
				info.setDiagonalDownVisible(true);
				info.setTopIndex(namer.getBorderLineType(twoDimenArrayInfo));
				info.setLeftLine(namer.getBorderColor(twoDimenArrayInfo));
				info.setLeftWidth(namer.getBorderWidth(twoDimenArrayInfo));
			}
		}
		twoDimenArrayInfo = namer.getSectRightBorder(attrs);
		if (twoDimenArrayInfo != null && twoDimenArrayInfo.length > 0) {
			if (namer.getBorderLineType(twoDimenArrayInfo) <= 227) {
				info.setDoubleSidedFlag(true); // choice: the fourth side flag of CellBorder; top, bottom and left above set diagonalUp, doubleSidedEnabled and diagonalDown, and setDoubleSidedFlag is uncalled elsewhere
				int oo = namer.getBorderLineType(twoDimenArrayInfo);
				if (oo == 213) {
					oo = 212;
				} else if (oo == 212) {
					oo = 213;
				}
				info.setLeftIndex(oo);
				info.setRightLine(namer.getBorderColor(twoDimenArrayInfo));
				info.setLeftWidth(namer.getBorderWidth(twoDimenArrayInfo));
			}
		}
		// The shadow mode set above is replaced here by whatever getBorderType() reports.
		info.setMode(info.getBorderType());
		return info;
	}

	/**
	 * Writes character shading into attrs only when the hidden flag is set, for example by
	 * fillCharShading called with borderInvalid true; otherwise attrs comes back unchanged.
	 */
	public static SimpleAttributeSet applyCharShading(FrameFormat formatValue, Document2 document,
			SimpleAttributeSet attrs) {
		if (formatValue.isHidden()) {
			STAttrStyleManager namer = document.getAttributeStyleManager();

			int i = formatValue.getSize();
			// The stored size is decoded back into two colours and a fill type index through the
			// same attribute table and constant used by fillCharShading, and
			// createShadingAttribute packs the three into one array.
			short[] arr = namer.createShadingAttribute(
					FillAttrKit.getFillColor(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, i),
					FillAttrKit.getFillColor2(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, i),
					FillAttrKit.getFillTypeIndex(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, i));

			namer.setCharShading(attrs, arr);
		}
		return attrs;
	}

	/**
	 * Applies the shading held in formatValue: index 0 as character shading, 1 as paragraph
	 * shading, and any other index applies nothing. Selected text objects get the attributes
	 * through setSelectTextObject unless the document's content type is excluded; otherwise the
	 * text ranges in span are changed.
	 */
	public static SimpleAttributeSet applyBorderChange(FrameFormat formatValue, STWord word, long[] span) {
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		int tabIndex = formatValue.getIndex();
		boolean flag = false;
		EditableObject[] etos = word.getActionManager().getMeditor(word).getSelectedObjects();
		if (ContentTypeUtil.isExcludedContentType(word.getDocument().getContentType())) {
			flag = false;
		} else {
			flag = ControlUtil.containsTextObjects(etos);
		}
		if (tabIndex == 0) {
			attrs = applyCharShading(formatValue, word.getDocument(), attrs);
			// An empty attribute set means the format carried no change, so nothing is applied.
			if (attrs.getCount() > 0) {
				if (flag) {
					word.getActionManager().setSelectTextObject(word, etos, attrs, 0);
				} else {
					// span[0] holds the number of ranges n, and range i sits at span[2i] and
					// span[2i + 1]. This test looks only at the last range: with n = 2 it compares
					// span[4] with span[5], and an empty last range skips all ranges.
					if (span[(int) span[0] * 2] != span[(int) span[0] * 2 + 1]) {
						setLeafAttrsForRanges(word, attrs, span);
					}
				}
			}
		} else if (tabIndex == 1) {
			attrs = applyParaShading(formatValue, word.getDocument(), attrs);
			if (attrs.getCount() > 0) {
				ActionManager actionManager = (ActionManager) word.getActionManager();
				if (!flag) {
					actionManager.setParagraphAttributes(word, span, attrs);
				} else {
					actionManager.setSelectTextObject(word, etos, attrs, 1);
				}
			}
		}
		return attrs;
	}

	/**
	 * Builds character border attributes from a view state into attrs2. With a nonzero state id,
	 * attrs2 is left as passed unless at least one of the five change flags is set and the start
	 * index is not negative.
	 */
	public static SimpleAttributeSet createCharBorderAttrs(STAttrStyleManager sattrName2,
			ViewState viewState2, SimpleAttributeSet attrs2) {
		if (viewState2.getStateIdValue() != 0) {
			short[] arrayOfShort1 = new short[0];
			short[] arrayOfShort2 = new short[0];

			short[] arrayOfShort3 = new short[0];
			// The shadow setting is computed first but stored only at the end, after both border
			// arrays.
			if (viewState2.getStateIdValue() == 2) {
				arrayOfShort3 = sattrName2.setBorderHasShadow(arrayOfShort3, true);
			} else {
				arrayOfShort3 = sattrName2.setBorderHasShadow(arrayOfShort3, false);
			}
			if (!viewState2.isLoaded() && !viewState2.isTopBordered() && !viewState2.isSharpFlag()
					&& !viewState2.isUnderlined() && !viewState2.isWrapped()) {

				return attrs2;
			}
			int startIndex = viewState2.getStartIndexValue();
			if (startIndex < 0) {
				return attrs2;
			}
			arrayOfShort1 = sattrName2.setBorderLineType(startIndex, arrayOfShort1);
			arrayOfShort1 = sattrName2.setBorderColor(viewState2.getStartColor(), arrayOfShort1);
			arrayOfShort1 = sattrName2.setBorderWidth(viewState2.getTopScale(), arrayOfShort1);

			sattrName2.setCharBorder(attrs2, arrayOfShort1);
			// States 1 and 2 also store a second border with the same colour and width and the
			// paired line type from toLineType; any other nonzero state clears the second border.
			if (viewState2.getStateIdValue() == 1 || viewState2.getStateIdValue() == 2) {
				arrayOfShort2 = sattrName2
						.setBorderLineType(BorderShadingUtil.toLineType(startIndex), arrayOfShort2);
				arrayOfShort2 = sattrName2.setBorderColor(viewState2.getStartColor(),
						arrayOfShort2);
				arrayOfShort2 = sattrName2.setBorderWidth(viewState2.getTopScale(), arrayOfShort2);

				sattrName2.setCharBorderTwo(attrs2, arrayOfShort2);
			} else {
				sattrName2.setCharBorderTwo(attrs2, null);
			}
			sattrName2.setBorderSetting(attrs2, arrayOfShort3);
		} else if (viewState2.isLoaded() || viewState2.isTopBordered() || viewState2.isSharpFlag()
				|| viewState2.isUnderlined() || viewState2.isWrapped()) {
			// With state id 0 and any change flag set, the border, the second border and the
			// setting are all removed. State 0 without a change flag leaves attrs2 untouched.
			sattrName2.setCharBorder(attrs2, null);
			sattrName2.setCharBorderTwo(attrs2, null);
			sattrName2.setBorderSetting(attrs2, null);
		}
		return attrs2;
	}

	/**
	 * Applies the view state to the current selection array of word.
	 */
	public static void applyBorderOptions(ViewState viewState2, STWord word) {
		long span[] = word.getSelectionArray2();
		applyBorderOptionsToRange(viewState2, word, span);
	}

	/**
	 * Writes the edited view state back to the ranges in span, using the mode stored by the last
	 * fill call: 0 for character borders, 1 for paragraph borders. Text objects and ranges are
	 * handled as in applyBorderChange, including the test that skips every range when the last one
	 * is empty.
	 */
	public static void applyBorderOptionsToRange(ViewState viewState2, STWord word, long[] span) {
		SimpleAttributeSet attrsSimple = new SimpleAttributeSet();
		int tabIndex = viewState2.getMode();
		EditableObject[] etos = word.getActionManager().getMeditor(word).getSelectedObjects();
		boolean flag = false;
		if (ContentTypeUtil.isExcludedContentType(word.getDocument().getContentType())) {
			flag = false;
		} else {
			flag = ControlUtil.containsTextObjects(etos);
		}
		STAttrStyleManager sattrName2 = word.getDocument().getAttributeStyleManager();
		if (tabIndex == 0) {
			attrsSimple = createCharBorderAttrs(sattrName2, viewState2, attrsSimple);
			if (attrsSimple.getCount() > 0) {
				if (flag) {
					word.getActionManager().setSelectTextObject(word, etos, attrsSimple, 0);
				} else {
					if (span[(int) span[0] * 2] != span[(int) span[0] * 2 + 1]) {
						setLeafAttrsForRanges(word, attrsSimple, span);
					}
				}
			}
		} else if (tabIndex == 1) {
			attrsSimple = createParaBorderAttrs(sattrName2, viewState2, attrsSimple);
			if (attrsSimple.getCount() > 0) {
				if (!flag) {
					word.getActionManager().setParagraphAttributes(word, span, attrsSimple);
				} else {
					word.getActionManager().setSelectTextObject(word, etos, attrsSimple, 1);
				}
			}
		}
	}

	/**
	 * Sets leaf attributes for each non-empty range in span, walking from range n down to range 1.
	 */
	private static void setLeafAttrsForRanges(STWord word, AttributeSet2 attrs, long[] span) {
		WPDocument doc = (WPDocument) word.getDocument();
		for (int i = (int) span[0]; i > 0; i--) {
			long begin = span[i * 2];
			long end = span[i * 2 + 1];
			if (begin != end) {
				Paragraph endPara = doc.getParagraph(end);
				// a range covering a whole paragraph also takes its paragraph mark
				if (endPara != null && endPara.getStartOffset(doc) == begin
						&& end + 1 == endPara.getEndOffset(doc)) {
					// For example, with a paragraph spanning 10 to 21, the range 10..20 is written
					// as 10..21.
					end++;
				}
				doc.setLeafAttributes(begin, end - begin, attrs);
			}
		}
	}

	/**
	 * Compares the five paragraph sides and the border setting of attrs2 against the first
	 * paragraph's attrs, and returns true when all of them match. On a mismatch, each outer side
	 * whose border or distance differs gets its own flag on viewState2.
	 */
	private static boolean mergeBorderOptions(ViewState viewState2, STAttrStyleManager sattrName2,
			AttributeSet2 attrs, AttributeSet2 attrs2) {
		short[] arrayOfShort1 = sattrName2.getBorderSetting(attrs);
		short[] arrayOfShort2 = sattrName2.getBorderSetting(attrs2);
		short[] arrayOfShort3 = sattrName2.getParaAboveBorder(attrs);
		short[] arrayOfShort4 = sattrName2.getParaBelowBorder(attrs);
		short[] arrayOfShort5 = sattrName2.getParaLeftBorder(attrs);
		short[] arrayOfShort6 = sattrName2.getParaRightBorder(attrs);
		short[] arrayOfShort7 = sattrName2.getParaCentreBorder(attrs);
		short[] arrayOfShort8 = sattrName2.getParaAboveBorder(attrs2);
		short[] arrayOfShort9 = sattrName2.getParaBelowBorder(attrs2);
		short[] arrayOfShort10 = sattrName2.getParaLeftBorder(attrs2);
		short[] arrayOfShort11 = sattrName2.getParaRightBorder(attrs2);
		short[] arrayOfShort12 = sattrName2.getParaCentreBorder(attrs2);
		boolean flag1 = sameBorder(sattrName2, arrayOfShort3, arrayOfShort8);
		boolean flag2 = sameBorder(sattrName2, arrayOfShort4, arrayOfShort9);
		boolean flag3 = sameBorder(sattrName2, arrayOfShort5, arrayOfShort10);
		boolean flag4 = sameBorder(sattrName2, arrayOfShort6, arrayOfShort11);
		boolean flag5 = sameBorder(sattrName2, arrayOfShort7, arrayOfShort12);
		// The setting arrays are compared element by element, so any difference in the setting,
		// such as the shadow, makes the result false even when all sides match.
		boolean flag6 = isSameArray(arrayOfShort1, arrayOfShort2);
		if (flag1 && flag2 && flag3 && flag4 && flag5 && flag6) {
			return true;
		} else {
			// A differing setting marks a side only when that side's distance differs. A differing
			// centre border marks no side but still makes the result false.
			if (!flag1 || !sameDistanceTop(sattrName2, arrayOfShort1, arrayOfShort2)) {
				viewState2.setBlank(true);
			}
			if (!flag2 || !sameDistanceBottom(sattrName2, arrayOfShort1, arrayOfShort2)) {
				viewState2.setFocused(true);
			}
			if (!flag3 || !sameDistanceLeft(sattrName2, arrayOfShort1, arrayOfShort2)) {
				viewState2.setShowing(true);
			}
			if (!flag4 || !sameDistanceRight(sattrName2, arrayOfShort1, arrayOfShort2)) {
				viewState2.setEnabledFlag(true);
			}
			// When all four of these flags are set, the four per-side marks are replaced by the
			// single dirty flag.
			boolean flag7 = viewState2.isBoldFlag() && viewState2.isFocused()
					&& viewState2.isVisibleOnly() && viewState2.isSunken();
			if (flag7) {
				viewState2.setDirty(true);
				viewState2.setBlank(false);
				viewState2.setFocused(false);
				viewState2.setShowing(false);
				viewState2.setEnabledFlag(false);
			}
			return false;
		}
	}

	private static boolean sameCharBorder(STAttrStyleManager sattrName2, AttributeSet2 attrs,
			AttributeSet2 attrs2) {
		short[] arrayOfShort1 = sattrName2.getCharBorder(attrs2);
		short[] arrayOfShort2 = sattrName2.getCharBorder(attrs);
		return sameBorder(sattrName2, arrayOfShort2, arrayOfShort1);
	}

	/**
	 * Distances are truncated to int before comparing, so values such as 1.4 and 1.9 both become 1
	 * and count as equal.
	 */
	public static boolean sameDistanceTop(STAttrStyleManager sattrName2, short[] arrayOfShort2,
			short[] arrayOfShort3) {
		int i = (int) sattrName2.getBorderDistanceTop(arrayOfShort2, true);
		int j = (int) sattrName2.getBorderDistanceTop(arrayOfShort3, true);
		return i == j;
	}

	/**
	 * Two arrays are equal only with the same length and equal elements in order; a null argument
	 * throws NullPointerException at the length check.
	 */
	public static boolean isSameArray(short[] info1, short[] info2) {
		if (info1.length != info2.length) {
			return false;
		}
		for (int i = 0; i < info1.length; i++) {
			boolean flag = info1[i] == info2[i];
			if (!flag) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads paragraph borders for a range into viewState2 in mode 1. Every paragraph after the
	 * first is merged into the per-side flags, and then the sides are filled from the first
	 * paragraph.
	 */
	public static ViewState fillParaBorderRange(Document2 document, long begin, long end,
			ViewState viewState2) {
		long paraStart;
		long paraStart2;
		viewState2.setMode(1);
		Paragraph tmp = document.getParagraph(begin);
		AttributeSet2 attrs = ((Paragraph) tmp).getAttributes();
		// An end that differs from WpTextUtils.clearLowBits(end) is moved back one position before
		// the last paragraph is looked up.
		if (end != WpTextUtils.clearLowBits(end)) {
			end--;
		}
		Paragraph endPara = document.getParagraph(end);
		paraStart = tmp.getEndOffset(document);
		paraStart2 = endPara.getStartOffset(document);
		STAttrStyleManager sattrName2 = document.getAttributeStyleManager();
		// The walk covers the paragraphs from the second one to the one that holds end; a range
		// inside a single paragraph skips it.
		while (paraStart <= paraStart2) {
			viewState2.setSpecial(true);
			Paragraph tmpPara = document.getParagraph(paraStart);
			AttributeSet2 attrs2 = tmpPara.getAttributes();
			paraStart = tmpPara.getEndOffset(document);
			if (!mergeBorderOptions(viewState2, sattrName2, attrs, attrs2)) {
				viewState2.setBorderedFlag(true);
				// When a paragraph differs and the state is animated, the read stops at once with
				// state id 0 and no side values filled.
				if (viewState2.isAnimated()) {
					viewState2.setStateId(0);
					return viewState2;
				}
			}
		}
		return fillParaBorder(sattrName2, attrs, viewState2, false);
	}

	/**
	 * Copies the border setting and the five paragraph sides of attrs into viewState2 and picks
	 * the final state id.
	 */
	public static ViewState fillParaBorder(STAttrStyleManager sattrName2, AttributeSet2 attrs,
			ViewState viewState2, boolean borderInvalid) {
		short[] arrayOfShort1 = sattrName2.getBorderSetting(attrs);
		short[] arrayOfShort2 = null;
		short[] arrayOfShort3 = null;
		short[] arrayOfShort4 = null;
		short[] arrayOfShort5 = null;
		short[] arrayOfShort6 = null;
		boolean bool = false;
		if (arrayOfShort1 != null && arrayOfShort1.length != 0) {
			bool = true;
		}
		// With borderInvalid and an empty but non-null setting, the five flags are raised only if
		// at least one of the five sides exists. A non-empty setting instead supplies the shadow
		// and four distances, and with borderInvalid it raises four of those flags, leaving
		// setLoaded out.
		if (borderInvalid && arrayOfShort1 != null && arrayOfShort1.length == 0) {
			arrayOfShort2 = sattrName2.getParaAboveBorder(attrs);
			arrayOfShort3 = sattrName2.getParaBelowBorder(attrs);
			arrayOfShort4 = sattrName2.getParaLeftBorder(attrs);
			arrayOfShort5 = sattrName2.getParaRightBorder(attrs);
			arrayOfShort6 = sattrName2.getParaCentreBorder(attrs);
			if (arrayOfShort2 != null || arrayOfShort3 != null || arrayOfShort4 != null
					|| arrayOfShort5 != null || arrayOfShort6 != null) {
				viewState2.setSelectable(true);
				viewState2.setCompact(true);
				viewState2.setSoft(true); // choice: the setSoft/isSoft pair; these writes set the flags createParaBorderAttrs reads together (masked, compact, soft, raised, loaded)
				viewState2.setTopFlag(true);
				viewState2.setLoaded(true);
			}
		} else if (bool) {
			if (sattrName2.getBorderHasShadow(arrayOfShort1)) {
				viewState2.setStateId(2);
			}
			viewState2.setLevel((int) sattrName2.getBorderDistanceTop(arrayOfShort1, true)); // choice: the side distances are the fields createParaBorderAttrs reads back: top getLevel, bottom getStartIndex, left getLayer, right getCount (writers setLevel, setEndIndexValue, setLayer, setStateCount)
			viewState2.setEndIndexValue((int) sattrName2.getBorderDistanceBottom(arrayOfShort1, true));
			viewState2.setLayer((int) sattrName2.getBorderDistanceLeft(arrayOfShort1, true));
			viewState2.setStateCount((int) sattrName2.getBorderDistanceRight(arrayOfShort1, true));
			if (borderInvalid) {
				viewState2.setSelectable(true);
				viewState2.setCompact(true);
				viewState2.setSoft(true); // choice: as above
				viewState2.setTopFlag(true);
			}
		}
		// A side is read only when its flag is clear, so a side marked as different across
		// paragraphs keeps the values it had. A side counts as present when its array is non-empty
		// and its line type is 0 or more.
		if (!viewState2.isBoldFlag()) {
			arrayOfShort2 = sattrName2.getParaAboveBorder(attrs);
			boolean flag = arrayOfShort2 != null && arrayOfShort2.length > 0
					&& sattrName2.getBorderLineType(arrayOfShort2) >= 0;
			viewState2.setPrimaryOn(flag);
			if (flag) {
				viewState2.setStartIndexFlag(sattrName2.getBorderLineType(arrayOfShort2));
				viewState2.setStartColorValue(sattrName2.getBorderColor(arrayOfShort2));
				viewState2.setTopScale(sattrName2.getBorderWidth(arrayOfShort2));
			}
		}
		if (!viewState2.isFocused()) {
			arrayOfShort2 = sattrName2.getParaBelowBorder(attrs);
			boolean doneValue = arrayOfShort2 != null && arrayOfShort2.length > 0
					&& sattrName2.getBorderLineType(arrayOfShort2) >= 0;
			viewState2.setInitial(doneValue);
			if (doneValue) {
				viewState2.setStartIndex(sattrName2.getBorderLineType(arrayOfShort2));
				viewState2.setStartColorRef(sattrName2.getBorderColor(arrayOfShort2));
				viewState2.setMiddleScale(sattrName2.getBorderWidth(arrayOfShort2));
			}
		}
		if (!viewState2.isVisibleOnly()) {
			arrayOfShort2 = sattrName2.getParaLeftBorder(attrs);
			boolean doneValue = arrayOfShort2 != null && arrayOfShort2.length > 0
					&& sattrName2.getBorderLineType(arrayOfShort2) >= 0;
			viewState2.setIdle(doneValue);
			if (doneValue) {
				viewState2.setSecondIndex(sattrName2.getBorderLineType(arrayOfShort2));
				viewState2.setOutlineColor(sattrName2.getBorderColor(arrayOfShort2));
				viewState2.setStartScale(sattrName2.getBorderWidth(arrayOfShort2));
			}
		}
		if (!viewState2.isSunken()) {
			arrayOfShort2 = sattrName2.getParaRightBorder(attrs);
			boolean flag = arrayOfShort2 != null && arrayOfShort2.length > 0
					&& sattrName2.getBorderLineType(arrayOfShort2) >= 0;
			viewState2.setPressed(flag);
			if (flag) {
				viewState2.setEndIndex(sattrName2.getBorderLineType(arrayOfShort2));
				viewState2.setPrimaryRef(sattrName2.getBorderColor(arrayOfShort2));
				viewState2.setMiddleValue(sattrName2.getBorderWidth(arrayOfShort2));
			}
		}
		if (!viewState2.isHeld()) {
			arrayOfShort2 = sattrName2.getParaCentreBorder(attrs);
			boolean doneValue = arrayOfShort2 != null && arrayOfShort2.length > 0
					&& sattrName2.getBorderLineType(arrayOfShort2) >= 0;
			viewState2.setTyped(doneValue);
			if (doneValue) {
				viewState2.setPrimaryIndex(sattrName2.getBorderLineType(arrayOfShort2));
				viewState2.setSecondaryRef(sattrName2.getBorderColor(arrayOfShort2));
				viewState2.setBottomScale(sattrName2.getBorderWidth(arrayOfShort2));
			}
		}
		// For style kind 2, the state id falls back to 0 when none of the six side flags tested is
		// set; any other style kind becomes the state id directly.
		int sid = viewState2.getStyleKind();
		if (sid == 2) {
			if (!viewState2.isInverted() && !viewState2.isInset() && !viewState2.isFilled()
					&& !viewState2.isSelected() && !viewState2.isCurrent()
					&& !viewState2.isBottomApplied()) { // choice: the top side's applied flag, stored by setPrimaryOn above (TableCellUtil reads it as top applied)
				viewState2.setStateId(0);
			} else {
				viewState2.setStateId(sid);
			}
		} else {
			viewState2.setStateId(sid);
		}
		return viewState2;
	}

	/**
	 * Works like fillCharShading, but reads the paragraph shading of the attribute set.
	 */
	public static FrameFormat fillParaShading(FrameFormat unionValue, Document2 document,
			AttributeSet2 arrayOfShort, boolean borderInvalid) {
		STAttrStyleManager namer = document.getAttributeStyleManager();
		short[] charShading = namer.getParaShading(arrayOfShort);
		if (charShading == null) {
			return unionValue;
		} else if (unionValue.isUnderlined()) {
			unionValue.setSize(-1);
			return unionValue;
		} else {
			unionValue
					.setSize(FillAttrKit.buildColorFill(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, -1,
							namer.getShadingIndex(charShading), -1,
							namer.getShadingForeground(charShading), -1,
							namer.getShadingBackground(charShading), 0));
			if (borderInvalid) {
				unionValue.setHidden(true);
			}
			return unionValue;
		}
	}

	/**
	 * Works like applyCharShading, but writes paragraph shading.
	 */
	public static SimpleAttributeSet applyParaShading(FrameFormat formatValue, Document2 document,
			SimpleAttributeSet attrs) {
		if (formatValue.isHidden()) {
			STAttrStyleManager namer = document.getAttributeStyleManager();

			int i = formatValue.getSize();
			short[] arr = namer.createShadingAttribute(
					FillAttrKit.getFillColor(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, i),
					FillAttrKit.getFillColor2(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, i),
					FillAttrKit.getFillTypeIndex(AuxSheetUtil.getAuxSheet(document).getAttributeTable(), 268435479, i));

			namer.setParaShading(attrs, arr);
		}
		return attrs;
	}

	/**
	 * Builds paragraph border attributes from the view state into attrs2: first the border
	 * setting, then each of the five sides, where each side is either written, cleared or left
	 * out.
	 */
	public static SimpleAttributeSet createParaBorderAttrs(STAttrStyleManager sattrName2,
			ViewState viewState2, SimpleAttributeSet attrs2) {
		if (viewState2.getStateIdValue() != 0) {
			boolean hasTop = viewState2.isInverted();
			boolean hasBottom = viewState2.isInset();
			boolean hasLeft = viewState2.isSelected();
			boolean hasRight = viewState2.isFilled();
			boolean hasCentre = viewState2.isCurrent();
			// The setting is written only when one of these change flags is set. It carries the
			// shadow and a distance for each side that is present.
			if (viewState2.isLoaded() || viewState2.isMasked() || viewState2.isGroup()
					|| viewState2.isSoft() || viewState2.isRaised() || viewState2.isReady()) {
				boolean flag0 = viewState2.isPrimaryHeld() || viewState2.isTypedFlag()
						|| viewState2.isHoverOn() || viewState2.isIdle()
						|| viewState2.isReversedFlag();
				short[] arrayOfShort1 = new short[0];
				if (viewState2.getStateIdValue() == 2) {
					arrayOfShort1 = sattrName2.setBorderHasShadow(arrayOfShort1, true);
				} else {
					arrayOfShort1 = sattrName2.setBorderHasShadow(arrayOfShort1, false);
				}
				// a distance of -1 takes a default that depends on flag0
				if (hasTop) {
					int i = viewState2.getLevel();
					// For example, a top distance of -1 becomes 0 when any flag0 flag is set and 1
					// otherwise. Left and right use 4 in place of 1, so a left distance of -1 with
					// flag0 false is written as 4.
					i = i == -1 ? (flag0 ? 0 : 1) : i;
					arrayOfShort1 = sattrName2.setBorderDistanceTop(arrayOfShort1, i);
				}
				if (hasBottom) {
					int i = viewState2.getStartIndex();
					i = i == -1 ? (flag0 ? 0 : 1) : i;
					arrayOfShort1 = sattrName2.setBorderDistanceBottom(arrayOfShort1, i);
				}
				if (hasLeft) {
					int i = viewState2.getLayer();
					i = i == -1 ? flag0 ? 0 : 4 : i;
					arrayOfShort1 = sattrName2.setBorderDistanceLeft(arrayOfShort1, i);
				}
				if (hasRight) {
					int i = viewState2.getCount();
					i = i == -1 ? !flag0 ? 4 : 0 : i;
					arrayOfShort1 = sattrName2.setBorderDistanceRight(arrayOfShort1, i);
				}
				sattrName2.setBorderSetting(attrs2, arrayOfShort1);
			}
			// A missing side is cleared only when its flag is clear; a side marked as different
			// across paragraphs gets nothing written.
			if (!hasTop) {
				if (!viewState2.isBoldFlag()) {
					sattrName2.setParaAboveBorder(attrs2, null);
				}
			} else {
				int startIndex = viewState2.getStartIndexValue();
				sattrName2.setParaAboveBorder(attrs2, sattrName2.createBorderAttribute(
						viewState2.getStartColor(), startIndex, viewState2.getTopScale()));
			}
			if (!hasBottom) {
				if (!viewState2.isFocused()) {
					sattrName2.setParaBelowBorder(attrs2, null);
				}
			} else {
				int startIndex = viewState2.getStartIndexRaw();
				// The bottom and right sides use the paired line type for states 1 and 2, like the
				// second border in createCharBorderAttrs.
				if (viewState2.getStateIdValue() == 1 || viewState2.getStateIdValue() == 2) {
					startIndex = BorderShadingUtil.toLineType(startIndex);
				}
				sattrName2.setParaBelowBorder(attrs2,
						sattrName2.createBorderAttribute(viewState2.getStartColorRefValue(),
								startIndex, viewState2.getStartScale()));
			}
			if (!hasLeft) {
				if (!viewState2.isVisibleOnly()) {
					sattrName2.setParaLeftBorder(attrs2, null);
				}
			} else {
				int startIndex = viewState2.getPrimaryIndexValue();
				sattrName2.setParaLeftBorder(attrs2,
						sattrName2.createBorderAttribute(viewState2.getOutlineRefValue(), startIndex,
								viewState2.getMiddleScaleValue()));
			}
			if (!hasRight) {
				if (!viewState2.isSunken()) {
					sattrName2.setParaRightBorder(attrs2, null);
				}
			} else {
				int startIndex = viewState2.getIndex();
				if (viewState2.getStateIdValue() == 1 || viewState2.getStateIdValue() == 2) {
					startIndex = BorderShadingUtil.toLineType(startIndex);
				}
				sattrName2.setParaRightBorder(attrs2, sattrName2.createBorderAttribute(
						viewState2.getSecondaryColor(), startIndex, viewState2.getMiddleScale())); // choice: the right side's width is getMiddleScale (settled ViewState right-side pair)
			}
			if (!hasCentre) {
				if (!viewState2.isHeld()) {
					sattrName2.setParaCentreBorder(attrs2, null);
				}
			} else {
				int primaryIndex = viewState2.getPrimaryIndex();
				sattrName2.setParaCentreBorder(attrs2,
						sattrName2.createBorderAttribute(viewState2.getSecondaryRefValue(), // the between colour (singleColor, stored by setSecondaryRef above with getPrimaryIndex/getBottomScale's single line); getSecondaryColor is the right side's
								primaryIndex, viewState2.getBottomScale()));
			}
		} else if (viewState2.isReady() || viewState2.isLoaded() || viewState2.isAnimated()) {
			// State 0 with any of these three flags removes the setting and all five sides;
			// otherwise attrs2 comes back untouched.
			sattrName2.setBorderSetting(attrs2, null);
			sattrName2.setParaAboveBorder(attrs2, null);
			sattrName2.setParaBelowBorder(attrs2, null);
			sattrName2.setParaLeftBorder(attrs2, null);
			sattrName2.setParaRightBorder(attrs2, null);
			sattrName2.setParaCentreBorder(attrs2, null);
		}
		return attrs2;
	}

	/**
	 * Compares truncated bottom distances, as sameDistanceTop does for the top.
	 */
	public static boolean sameDistanceBottom(STAttrStyleManager sattrName2, short[] arrayOfShort2,
			short[] arrayOfShort3) {
		int i = (int) sattrName2.getBorderDistanceBottom(arrayOfShort2, true);
		int j = (int) sattrName2.getBorderDistanceBottom(arrayOfShort3, true);
		return i == j;
	}

	/**
	 * Two runs without shading count as equal, and a run with shading differs from one without.
	 * Otherwise the shading index, background and foreground must all match, where a null value
	 * matches only another null.
	 */
	private static boolean sameCharShading(STAttrStyleManager sattrName2, AttributeSet2 attrs,
			AttributeSet2 attrs2) {
		short[] arrayOfShort1 = sattrName2.getCharShading(attrs);

		short[] arrayOfShort2 = sattrName2.getCharShading(attrs2);
		if (arrayOfShort1 == null && arrayOfShort2 == null) {
			return true;
		}
		if (arrayOfShort1 == null && arrayOfShort2 != null
				|| arrayOfShort2 == null && arrayOfShort1 != null) {
			return false;
		}
		int i = sattrName2.getShadingIndex(arrayOfShort1);
		int j = sattrName2.getShadingIndex(arrayOfShort2);
		g color = sattrName2.getShadingBackground(arrayOfShort1);
		g color2 = sattrName2.getShadingBackground(arrayOfShort2);
		g color3 = sattrName2.getShadingForeground(arrayOfShort1);
		g color4 = sattrName2.getShadingForeground(arrayOfShort2);
		boolean indexEqual = i == j;
		boolean background = color != null ? color.equals(color2) : color2 == null;
		boolean foregroun = color3 != null ? color3.equals(color4) : color4 == null;
		return indexEqual && background && foregroun;
	}

	/**
	 * Applies the same test as sameCharShading to paragraph shading.
	 */
	private static boolean sameParaShading(STAttrStyleManager sattrName2, AttributeSet2 attrs,
			AttributeSet2 attrs2) {
		short[] arrayOfShort1 = sattrName2.getParaShading(attrs);
		short[] arrayOfShort2 = sattrName2.getParaShading(attrs2);
		if (arrayOfShort1 == null && arrayOfShort2 == null) {
			return true;
		}
		if (arrayOfShort1 == null && arrayOfShort2 != null
				|| arrayOfShort2 == null && arrayOfShort1 != null) {
			return false;
		}
		int i = sattrName2.getShadingIndex(arrayOfShort1);
		int j = sattrName2.getShadingIndex(arrayOfShort2);
		g color = sattrName2.getShadingBackground(arrayOfShort1);
		g color2 = sattrName2.getShadingBackground(arrayOfShort2);
		g color3 = sattrName2.getShadingForeground(arrayOfShort1);
		g color4 = sattrName2.getShadingForeground(arrayOfShort2);
		boolean indexEq = i == j;
		boolean background = color != null ? color.equals(color2) : color2 == null;
		boolean foreground = color3 != null ? color3.equals(color4) : color4 == null;
		return indexEq && background && foreground;
	}

	/**
	 * Compares truncated left distances, as sameDistanceTop does for the top.
	 */
	public static boolean sameDistanceLeft(STAttrStyleManager sattrName2, short[] arrayOfShort2,
			short[] arrayOfShort3) {
		int i = (int) sattrName2.getBorderDistanceLeft(arrayOfShort2, true);
		int j = (int) sattrName2.getBorderDistanceLeft(arrayOfShort3, true);
		return i == j;
	}

	/**
	 * Compares truncated right distances, as sameDistanceTop does for the top.
	 */
	public static boolean sameDistanceRight(STAttrStyleManager sattrName2, short[] arrayOfShort2,
			short[] arrayOfShort3) {
		int i = (int) sattrName2.getBorderDistanceRight(arrayOfShort2, true);
		int j = (int) sattrName2.getBorderDistanceRight(arrayOfShort3, true);
		return i == j;
	}

	/**
	 * Two borders are equal when both are missing or empty, or when their line type, color
	 * and width match.
	 */
	public static boolean sameBorder(STAttrStyleManager sattrName2, short[] info, short[] info2) {
		// The outer test is true when either array is non-null with elements; two null or empty
		// arrays reach the final true. An empty non-null array against a non-empty one is not
		// caught by the next test and goes on to the field comparison.
		if (info != null && (info == null || info.length != 0)
				|| info2 != null && (info2 == null || info2.length != 0)) {

			if (info == null && info2 != null && info2.length > 0
					|| info != null && info.length > 0 && info2 == null) {
				return false;
			} else {
				int typeAttr = sattrName2.getBorderLineType(info);
				int typeAttr2 = sattrName2.getBorderLineType(info2);
				g colorAttr = sattrName2.getBorderColor(info);
				g colorAttr2 = sattrName2.getBorderColor(info2);
				float widthAttr = sattrName2.getBorderWidth(info);
				float widthAttr2 = sattrName2.getBorderWidth(info2);
				boolean sameType = typeAttr == typeAttr2;
				// Colours are compared with equals when the first is non-null, so a null colour
				// matches only another null; widths must be exactly equal floats.
				boolean sameColor = colorAttr != null ? colorAttr.equals(colorAttr2) : colorAttr2 == null;
				boolean sameWidth = widthAttr == widthAttr2;
				return sameType && sameColor && sameWidth;
			}
		} else {
			return true;
		}
	}
}
