package emo.wp.layout;

import emo.api.text.model.Document;
import emo.api.text.model.Element;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.model.ComposeElement;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

public final class LayoutUtil {

	public static long[] adjustWidthArea(Document document, long pos,
			boolean positive) {
		return ((AWHandler) document.getHandler(21))
		.getAdjustWidthArea(document, pos, positive);
		
	}

	public static float computeLineHeight(Document document, long pos) {
		AttributeStyleManager manager = (AttributeStyleManager) document
				.getAttributeStyleManager();
		Element section = document.getSection(pos);
		float other = 0f;
		float extraHeight = 0f;
		if (section != null) {
			short[] style = manager.getSectionGrid(section);
			if (manager.getGridType(style) == 2
					|| manager.getGridType(style) == 3) {
				short[] styleZero = manager.getStyle(0);
				float nomal = manager.getAttribute(styleZero,
						-304) / 1000f
						* (manager.getAttribute(styleZero,
								-290) / 100f)
						+ manager.getAttribute(styleZero,
								-293) * 2 / 100f;
				extraHeight = manager.getLineCharSpan(style) - nomal;
			}
		}
		Element leaf = document.getLeaf(pos);
		int type = manager.getLeafType(leaf);
		boolean isEmpty = false;
		long start = document.getAreaEndOffset(pos);
		long cur = pos;
		// skip the run of type 22 leaves up to the end of the area
		while (type == 22) {
			isEmpty = true;
			cur++;
			if (cur > start) {
				break;
			}
			type = manager.getLeafType(document.getLeaf(cur));
		}

		leaf = document.getLeaf(pos);
		Element paragraph = document.getParagraph(pos);
		other = (float) manager.getAttribute(leaf, paragraph,
				-304) / 1000.0F;
		if (!isEmpty)
			other = other
					* (manager.getAttribute(leaf, paragraph,
							-290) / 100F)
					+ manager.getAttribute(leaf, paragraph,
							-293) * 2 / 100f;
		other += extraHeight;
		long flags = WpTextUtils.getAreaFlags(cur);
		// the height is capped at 9 in these two area kinds
		if (other > 9.0f) {
			if (flags == 1152921504606846976L
					|| flags == 2305843009213693952L) {
				other = 9.0f;
			}
		}
		if (other > 0.0F) {
			return other;
		}
		return 0.0F;
	}

	public static final float sumParentExtent(LayoutView view,
			int terminatetype, int kind) {
		float total = 0;
		if (view == null)
			return total;

		LayoutView tmp = view;

		do {
			tmp = tmp.getParent();
			if (tmp == null) {
				break;
			}
			if (tmp.getType() == terminatetype) {
				break;
			}
			total += (kind == 0) ? tmp.getX() : tmp.getY();
			if (tmp instanceof Balloon) {
				break;
			}
		} while (true);

		return total;
	}

	// Draws the run from right to left and returns the final pen position.
	private static final float drawTextRun(char[] text, int len, float x,
			float y, FontGraphics graphic, CompositeFont it,
			TextLayoutEngine document, int pos, int mask, byte direction,
			boolean held, int delta, int tags, float scale) {

		CharStyle attr = graphic.getFontAttr();
		float hunspace = it.measureChar(' ', attr, held, tags);
		float space = it.asianFont.measureMaxAdvance(attr);
		int unicode = (int) (graphic.getClipBounds().width / scale);
		boolean iCounter = document == null ? false
				: document.getKind() == 3;
		boolean cCounter = document == null ? false
				: document.getKind() == 4;
		float width = 0;
		if (document != null && document.getLayoutMode() == 2
				&& attr.autoFit) {
			CompositeView view = (CompositeView) document;
			long flags = WpTextUtils.getAreaFlags(view.getStartOffset(view
					.getDocument()));
			if (flags == 1152921504606846976L
					|| flags == 2305843009213693952L) {
				width = 0;
			} else {
				width = document.getExtraWidth();
			}
		}
		float pen = x;
		int width0 = 0;
		float spans = 0;
		float length = 0;
		float wise = 0;
		float kerning = 0;
		float adjust = 0;
		int spaceCount = 0;
		float spaceStart = 0;
		for (int i0 = 0; i0 < len && pen >= unicode; i0++) {
			char c = text[i0];
			boolean lastIndex = i0 == len - 1;
			char sc = lastIndex ? '\0' : text[i0 + 1];
			if (delta == 2 && Character.isDigit(c)) {
				spans = cCounter ? document.getCharSpacing(pos + i0) : 0;
				if (document != null && attr.keepTogether) {
					kerning = document.getKerning(pos + i0, c, sc, attr,
							it.normalFont, lastIndex);
				}

				if (tags != 512) {
					FontNameUtil.convertDigits(text, i0, 1, delta);
					c = text[i0];
				}

				if (FontNameUtil.isNormalFontChar(c))
					wise = it.normalFont.measureUnicodeChar(c, attr, held, tags);
				else
					wise = it.measureUnicodeChar(c, attr, held, tags);
				float rx = pen - (wise + spans + kerning) - width / 2.0f;
				adjust = document != null ? document.getAdjustment(pos + i0,
						0f, null, null, null) : 0f;
				x = rx - adjust;
				float ox = x;
				if (lastIndex && document != null
						&& (width0 = document.getSpecialCount(pos + i0)) != 0)
					ox = alignedCharOffset(x, wise, width0, 2, 1,
							it, attr, c, held, tags, false);
				if (FontNameUtil.isAsianFontChar(c))
					graphic.drawCharsInAsianFont(text, i0, 1, ox, y, wise
							+ kerning - adjust, spans, (short) 0, tags, scale);
				else if (FontNameUtil.isNormalFontChar(c))
					graphic.drawCharsInNormalFont(text, i0, 1, ox, y, wise
							+ kerning - adjust, spans, (short) 0, tags, scale);
				else
					graphic.drawCharsInNormalFont(text, i0, 1, ox, y, wise
							+ kerning - adjust, spans, (short) 0, tags, scale);
				pen = x;
			} else if (FontNameUtil.isSpecialChar(c, held, tags)) {
				if (FontNameUtil.isLowNibble(c)) {
					graphic.setCharDirection((byte) (direction & 0xF));
				} else if (FontNameUtil.isHighNibble(c)) {
					graphic.setCharDirection(direction);
				} else {
					graphic.setCharDirection((byte) (direction >> 4));
				}
				if (document == null || (!(cCounter || iCounter)))
					spans = 0;
				else
					spans = document.getCharSpacing(pos + i0);
				wise = it.measureCharWithFallback(c, attr, held, tags);
				length = wise + spans;
				x = pen - length - width;
				if (c != '\u3000')
					adjust = document == null ? 0 : document.getAdjustment(
							pos + i0, 0f, null, null, null);
				float ox = x;
				if (lastIndex && document != null
						&& (width0 = document.getSpecialCount(pos + i0)) != 0)
					ox = alignedCharOffset(x, wise, width0, 0, 1,
							it, attr, c, held, tags, false);
				if (c != '\u3000' && c != '\u2003') {
					if (FontNameUtil.isAsianPunct(c)) {
						graphic.drawCharsInAsianFont(text, i0, 1, ox, y,
								(length - adjust), adjust, (short) 0, tags,
								scale);
					} else
						graphic.drawCharsInAsianFont(text, i0, 1, (ox + adjust),
								y, (length - adjust), adjust, (short) 0,
								tags, scale);
					pen = x + adjust;
				} else {
					graphic.drawFullwidthSpace(ox, y, 1, false, mask, length,
							scale);
					pen = x;
				}
				graphic.setCharDirection((byte) 0);
			} else {
				if (c == ' ') {
					if (!(cCounter || iCounter))
						spans = 0;
					else
						spans = document.getCharSpacing(pos + i0);
					spaceCount++;
					if (spaceCount == 1)
						spaceStart = pen;
					char prev = i0 == 0 ? '\0' : text[i0 - 1];
					float rx = pen
							- ((document != null && document.isPairSpacing(prev,
									sc, pos + i0, it.normalFont.element)) ? (space + spans)
									: (hunspace + spans))
							- width / 2.0f;
					if (document != null && it.normalFont.settings.adjustSpace)
						adjust = document.getAdjustment(pos + i0,
								0f, null, null, null);
					else
						adjust = 0;
					x = rx + adjust;
					if (!lastIndex && text[i0 + 1] == ' ') {
						pen = x;
						continue;
					}
					graphic.drawSpace(x, y, spaceCount, false, mask,
							spaceStart - x, 0, (short) 0, scale);
					pen = x;
					spaceCount = 0;
				} else if (FontNameUtil.isSpaceSeparator(c)) {
					if (!(cCounter || iCounter))
						spans = 0;
					else
						spans = document.getCharSpacing(pos + i0);
					spaceCount++;
					if (spaceCount == 1)
						spaceStart = pen;
					x = pen - (hunspace + spans) - width / 2.0f;
					if (!lastIndex
							&& FontNameUtil.isSpaceSeparator(text[i0 + 1])) {
						pen = x;
						continue;
					}
					graphic.drawSpace(x, y, spaceCount, false, mask,
							spaceStart - x, 1, (short) 0, scale);
					pen = x;
					spaceCount = 0;
				} else if (c == '\t') {
					x = pen - hunspace;
					graphic.drawTab(pen, y, (pen - x), (short) 1, 0, scale);
					pen = x;
				} else if (c == '\n' || c == '\r') {
					graphic.drawReturn(pen, y, (short) 1, false, scale);
					pen -= 8;
					x = pen;
				} else if (c == '\u000b') {

					graphic.drawTextBreak(pen, y, (short) 1, false, scale);

					pen -= 8;
					x = pen;
				} else if (c == '\u0010') {
					// nothing is drawn for this character
					x = pen;
				} else if (c == '\f') {
					if (document != null)
						document.drawDecoration(null, graphic, pen, y, pos + i0,
								(byte) 2, (short) 1, direction, scale);
					x = pen;
				} else if (c == '\u000e') {
					if (document != null)
						document.drawDecoration(null, graphic, pen, y, pos + i0,
								(byte) 1, (short) 1, direction, scale);
					x = pen;
				} else if (c == '\u000f') {
					if (document != null) {
						document.drawDecoration(null, graphic, x, y, pos + i0,
								(byte) 0, (short) 1, direction, scale);
						if (sc == '\n' || sc == '\r' || sc == '\f') {
							pen -= 190;
						}
					}
					x = pen;
				} else if (c == '\uffff') {
					x = pen;
				} else if (FontNameUtil.isControlChar(c)) {
					graphic.drawUnicodeCtrlChar(c, pen, y, false, true, scale);
					x = pen;
				} else if (FontNameUtil.isArabicChar(c)) {
					int arabicFlags = document != null ? document
							.getFlagsAt(pos + i0) : 0;
					if (arabicFlags != 0) {
						int kashidaLen = (arabicFlags & 0xFF000000) >> 24;
						int kashidaPosition = (arabicFlags & 0x00FF0000) >> 16;
						if (kashidaPosition == 2) {
							char[] kashida = new char[] { '\u0640' };
							for (int ki = 0; ki < kashidaLen; ki++) {
								float kashWidth = it.measureReservedChar(
										kashida[0], attr, held, tags);
								pen -= kashWidth;
								graphic.drawCharsInArabFont(kashida, 0, 1, pen, y,
										kashWidth, (short) 0, tags, scale);
							}
						}
						wise = it.arabFont.measureReservedChar(c, attr,
								held, tags);
						x = pen - wise - width / 2.0f;

						graphic.drawCharsInArabFont(text, i0, 1, x, y, wise,
								(short) 0, tags, scale);
						if (kashidaPosition == 1) {
							char[] kashida = new char[] { '\u0640' };
							for (int ki = 0; ki < kashidaLen; ki++) {
								wise = it.measureReservedChar(kashida[0], attr,
										held, tags);
								x -= wise;
								graphic.drawCharsInArabFont(kashida, 0, 1, x, y,
										wise, (short) 0, tags, scale);
							}
						}
					} else {
						if (!FontNameUtil.isArabicNoWidth(c)) {
							wise = it.arabFont.measureReservedChar(c, attr,
									held, tags);
							pen = pen - wise - width / 2.0f;
						}
						graphic.drawCharsInArabFont(text, i0, 1, pen, y, wise,
								(short) 0, tags, scale);
						x = pen;
					}
					pen = x;
				} else if (FontNameUtil.isArabicKashidaBase(c)) {
					spans = cCounter ? document.getCharSpacing(pos + i0) : 0;
					if (document != null && attr.keepTogether) {
						kerning = document.getKerning(pos + i0, c, sc,
								attr, it.normalFont, lastIndex);
					}
					wise = it.measureReservedChar(c, attr, held, tags);
					length = wise + spans + kerning;
					float rx = pen - length - width / 2.0f
							- (document != null ? document.getAdjustment(
									pos + i0, 0f, null, null, null) : 0f);
					float ox = (int) x - (int) (x - rx);
					if (lastIndex && document != null
							&& (width0 = document.getSpecialCount(pos + i0)) != 0)
						ox = alignedCharOffset(ox, wise, width0, 1,
								1, it, attr, c, held, tags, false);
					graphic.drawCharsInArabFont(text, i0, 1, ox, (int) y,
							length, (short) 0, tags, scale);
					x = rx;
					pen = x;
				} else {
					spans = cCounter ? document.getCharSpacing(pos + i0) : 0;
					if (document != null && attr.keepTogether) {
						kerning = document.getKerning(pos + i0, c, sc,
								attr, it.normalFont, lastIndex);
					}
					if ((tags & 0x10) != 0) {
						wise = it.measureCharIgnoringFlags(c, attr, held);
					} else
						wise = it.measureChar(c, attr, held, tags);
					length = wise + spans + kerning;
					float rx = pen - length - width / 2.0f
							- (document != null ? document.getAdjustment(
									pos + i0, 0f, null, null, null) : 0f);
					float ox = (int) x - (int) (x - rx);
					if (lastIndex && document != null
							&& (width0 = document.getSpecialCount(pos + i0)) != 0)
						ox = alignedCharOffset(ox, wise, width0, 1,
								1, it, attr, c, held, tags, false);
					graphic.drawCharsInNormalFont(text, i0, 1, ox, (int) y,
							length, spans, (short) 0, tags, scale);
					x = rx;
					pen = x;
				}
			}
		}
		if (spaceCount > 0) {
			graphic.drawSpace((int) pen, (int) y, spaceCount, false, mask,
					spaceStart - pen, 0, (short) 0, scale);
		}

		return pen;
	}

	private static int resolveSectionOffset(Document document, long sec,
			long pos, int kind, LayoutView paragraph) {
		if (kind == 0)
			return 0;
		if (kind == 1) {
			long offset = ((ComposeElement) document.getSection(pos))
					.getStartOffset(document);
			return offset == 0 ? 0 : WpTextUtils.queryNoteRangeCount(document,
					offset, sec);
		}

		ParagraphView parent = findContainerParent(paragraph);
		long offset = parent == null ? 0 : parent.getStartOffset(document);

		return WpTextUtils.queryNoteRangeCount(document, offset, sec);
	}

	/**
	 * 跳过域标记字符后与起始位置比较.
	 * 
	 * @param document
	 * @param view
	 * @return 超过起始位置返回1;等于返回0;否则返回2.
	 */
	public static int compareWithStart(Document document, LayoutView view) {
		long pos = view.getElemStart(document);
		long leng = view.getStartOffset(document);
		char c = 0x000B;
		while (pos <= leng
				&& ((c = document.getChar(pos)) == '\u000f'
						|| c == '\u000e' || c == '\f')) {
			pos++;
		}
		return pos > leng ? 1 : (pos == leng ? 0 : 2);
	}

	
	public static int getLineCount(STWord t) {
		return getSectionCountOfType(t, getRootViewType(t, 0));
	}

	public static int countChildViews(STWord t, int type) {
		ContentTypeUtil ins = ContentTypeUtil.getInstance();
		RootView root = ins.getIRoot(t.getDocument(), type);
		if (root != null && root.getType() == type) {
			DocumentView view = ((DocumentView) root);
			int total = 0;
			if ((total = view.getLayoutCount()) > 0) {
				return total;
			}

			LayoutView tmp = view.getChildView();
			while (tmp != null) {
				total++;
				if(((ParagraphView) tmp).isEmptyLine()){
					total++;
				}
				tmp = tmp.getNextView();
			}

			view.setLayoutCounter(total);
			return total;
		}
		return 1;

	}

	/**
	 * 返回offset的序号.
	 * 
	 * @param t
	 * @param offset
	 * @param start
	 * @return
	 */
	public static int getLineCountAt(STWord t, long offset, boolean start) {
		return getChildIndexAt(t, offset, start, getRootViewType(t, 0));
	}

	public static final int getLineCountAtIndex(STWord t, long offset,
			boolean start, int rootType) {
		ParagraphView view = findTypedView(t, offset, start, rootType);
		return view != null ? view.getStartIndex() : 0;
	}
}
