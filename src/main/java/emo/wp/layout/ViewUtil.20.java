package emo.wp.layout;

import android.view.View;
import com.android.a.a.e_2;
import com.android.a.a.ae;
import com.android.a.a.ah;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.doc.model.Document2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {

	private static com.android.a.a.ah dashStroke = new com.android.a.a.e_2(1.0F, 0, 1, 10.0F, new float[] { 1.0F, 1.0F }, 0.0F);

	public static final float PIXELS_PER_POINT = MeasureUtil.pixelsPerPoint;

	// Arabic tatweel, drawn as kashida stretching
	public static final char[] tatweelChars = { '\u0640' };

	private static final float drawCharsRun(char[] chars, int length, float baseBase, float startBase,
			FontGraphics g, CompositeFont ct, TextLayoutEngine textLayoutEngine, int start, int lineHeight,
			byte direction, boolean isForPrint, int lang, int flags, float scaleSize) {
		CharStyle fontAttr = g.getFontAttr();
		float fActualSpaceWidth = ct.measureCharWithFlags(' ', fontAttr, isForPrint, flags);
		float fActualSpaceWidth2 = ct.asianFont.getSpaceWidth(fontAttr);
		float fActualUnderWidth = ct.measureAscent(fontAttr);
		com.android.a.a.ae clipB = g.getClipBounds();
		int w = (int) ((clipB.b + clipB.d) / scaleSize);
		boolean reverseFrag;
		boolean underlineReverse;
		float charSpace;
		if (textLayoutEngine != null) {
			reverseFrag = textLayoutEngine.getLayoutType() == 3;
			underlineReverse = textLayoutEngine.getLayoutType() == 4;
			if (textLayoutEngine.getViewKind() == 2 && fontAttr.autoFit) {
				CompositeView cv = (CompositeView) textLayoutEngine;
				long offsetType = WpTextUtils.getOffsetType(cv.getStartOffset(cv.getDocument()));
				if (offsetType != 1152921504606846976L && offsetType != 2305843009213693952L) {
					charSpace = textLayoutEngine.getCharSpacing();
				} else {
					charSpace = 0.0F;
				}
			} else {
				charSpace = 0.0F;
			}
		} else {
			reverseFrag = false;
			underlineReverse = false;
			charSpace = 0.0F;
		}
		float baseX = startBase;
		int index = 0;
		int count = 0;
		float anchorX = 0.0F;
		float reverseFragExtraSpace = 0.0F;
		float fpercentage = 0.0F;
		while (index < length && !(baseX > w)) {
			char c = chars[index];
			int end = length - 1;
			boolean isLast = index == end;
			char nextChar = isLast ? '\0' : chars[index + 1];
			if (lang == 2 && Character.isDigit(c)) {
				g.setCharDirection((byte) (direction & 0xf));
				float partWidth = underlineReverse ? textLayoutEngine.getExtraSpace(start + index) : 0.0F;
				if (textLayoutEngine != null && fontAttr.keepTogether) {
					reverseFragExtraSpace = textLayoutEngine.getKerning(start + index, c, nextChar, fontAttr,
							ct.normalFont, isLast);
				}
				if (flags != 512) {
					FontNameUtil.shapeDigits(chars, index, 1, lang);
					c = chars[index];
				}
				if (FontNameUtil.isNormalFontChar(c)) {
					fpercentage = ct.normalFont.measureDigit(c, fontAttr, isForPrint, flags);
				} else {
					fpercentage = ct.measureUnicodeChar(c, fontAttr, isForPrint, flags);
				}
				float width = fpercentage + partWidth;
				float halfSpace = charSpace / 2.0F;
				float x = baseX + (width + reverseFragExtraSpace) + halfSpace;
				float compression = textLayoutEngine != null
						? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
				if (FontNameUtil.isAsianFontChar(c)) {
					g.drawCharsInAsianFont(chars, index, 1, baseBase, x,
							width + halfSpace + reverseFragExtraSpace - compression, partWidth, (short) 1, flags,
							scaleSize);
				} else {
					float drawWidth = width + halfSpace + reverseFragExtraSpace - compression;
					if (FontNameUtil.isNormalFontChar(c)) {
						g.drawCharsInNormalFont(chars, index, 1, baseBase, x, drawWidth, partWidth, (short) 1, flags,
								scaleSize);
					} else {
						g.drawCharsInNormalFont(chars, index, 1, baseBase, x, drawWidth, partWidth, (short) 1, flags,
								scaleSize);
					}
				}
				baseX = x - compression;
				g.setCharDirection((byte) 0);
			} else if (FontNameUtil.isAsianChar(c, isForPrint, flags)) {
				g.setCharDirection(
						(byte) (FontNameUtil.isDirectionalChar(c) ? direction & 0xf : direction >> 4));
				float partWidth = (!reverseFrag && !underlineReverse) ? 0.0F
						: textLayoutEngine.getExtraSpace(start + index);
				fpercentage = ct.measureAsianChar(c, fontAttr, isForPrint, flags);
				float width = fpercentage + partWidth;
				baseX = baseX + width + charSpace;
				float compression = textLayoutEngine != null
						? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
				if (c != '\u3000' && c != '\u2003') {
					if (!FontNameUtil.isDirectionalChar(c) && direction >> 4 != 3
							&& !FontNameUtil.isFullwidthSymbol(c)) {
						g.drawCharsInAsianFont(chars, index, 1, baseBase - fActualUnderWidth,
								baseX + fActualUnderWidth, width + charSpace - compression, partWidth, (short) 1,
								flags, scaleSize);
					} else if (FontNameUtil.isCompressibleChar(c)) {
						g.drawCharsInAsianFont(chars, index, 1, baseBase, baseX - compression,
								width + charSpace - compression, partWidth, (short) 1, flags, scaleSize);
					} else {
						g.drawCharsInAsianFont(chars, index, 1, baseBase, baseX, width - compression, partWidth,
								(short) 1, flags, scaleSize);
					}
					baseX -= compression;
				} else {
					g.drawFullwidthSpace(baseBase, baseX, 1, true, lineHeight, baseX - startBase, scaleSize);
				}
				g.setCharDirection((byte) 0);
			} else if (c == ' ') {
				float partWidth = (!reverseFrag && !underlineReverse) ? 0.0F
						: textLayoutEngine.getExtraSpace(start + index);
				count++;
				if (count == 1) {
					anchorX = baseX;
				}
				char prevChar = index == 0 ? '\0' : chars[index - 1];
				float x = baseX + (textLayoutEngine != null
						&& textLayoutEngine.isAdjustableSpace(prevChar, nextChar, start + index, ct.normalFont.fontKey)
								? fActualSpaceWidth2 + partWidth
								: fActualSpaceWidth + partWidth)
						+ charSpace / 2.0F;
				float compression;
				if (textLayoutEngine != null && ct.normalFont.options.compressSpaces) {
					compression = textLayoutEngine.getCompression(start + index, 0.0F, null, null, null);
				} else {
					compression = 0.0F;
				}
				baseX = x - compression;
				if (index == end || chars[index + 1] != ' ') {
					g.drawSpace(baseBase - fActualUnderWidth, baseX, count, true, lineHeight, anchorX - baseX, 0,
							(short) 1, scaleSize);
					count = 0;
				}
			} else if (FontNameUtil.isSpaceChar(c)) {
				float partWidth = (!reverseFrag && !underlineReverse) ? 0.0F
						: textLayoutEngine.getExtraSpace(start + index);
				count++;
				if (count == 1) {
					anchorX = baseX;
				}
				baseX = baseX + (fActualSpaceWidth + partWidth) + charSpace / 2.0F;
				if (index == end || !FontNameUtil.isSpaceChar(chars[index + 1])) {
					g.drawSpace(baseBase - fActualUnderWidth, baseX, count, true, lineHeight, anchorX - baseX, 1,
							(short) 1, scaleSize);
					count = 0;
				}
			} else if (c == '\t') {
				float next = baseX + fActualSpaceWidth;
				g.drawTab(baseX, startBase, baseX - next, (short) 2, 0, scaleSize);
				baseX = next;
			} else if (c == '\n' || c == '\r') {
				g.drawSpecialReturn(baseBase, baseX, (short) 2, scaleSize);
				baseX -= 8.0F;
			} else if (c == '\u000b') {
				g.drawSpecialTextBreak(baseBase, baseX, (short) 2, scaleSize);
				baseX -= 8.0F;
			} else if (c == '\u0010') {
				// nothing is drawn for this mark
			} else if (c == '\f') {
				if (textLayoutEngine != null) {
					textLayoutEngine.drawBreakMark(null, g, baseBase, baseX, start + index, (byte) 2, (short) 2,
							direction, scaleSize);
				}
			} else if (c == '\u000e') {
				if (textLayoutEngine != null) {
					textLayoutEngine.drawBreakMark(null, g, baseBase, baseX, start + index, (byte) 1, (short) 2,
							direction, scaleSize);
				}
			} else if (c == '\u000f') {
				if (textLayoutEngine != null) {
					textLayoutEngine.drawBreakMark(null, g, baseBase, startBase, start + index, (byte) 0, (short) 2,
							direction, scaleSize);
					if (nextChar == '\n' || nextChar == '\r' || nextChar == '\f') {
						baseX += 190.0F;
					}
				}
			} else if (c == '\uffff') {
				// nothing is drawn for this mark
			} else if (FontNameUtil.isUnicodeControlChar(c)) {
				g.drawUnicodeCtrlChar(c, baseBase, baseX, false, true, scaleSize);
			} else {
				g.setCharDirection((byte) (direction & 0xf));
				if (FontNameUtil.isArabicChar(c)) {
					int kashidaInfo = textLayoutEngine != null ? textLayoutEngine.getKashidaInfo(start + index) : 0;
					if (kashidaInfo != 0) {
						// high byte: number of tatweels, next byte: side on which they are drawn
						int kashidaCount = (~0xffffff & kashidaInfo) >> 24;
						int kashidaSide = (kashidaInfo & 0xff0000) >> 16;
						if (kashidaSide == 2) {
							for (int i = 0; i < kashidaCount; i++) {
								char[] tatweel = ViewUtil.tatweelChars;
								float tatweelWidth = ct.measureReservedChar(tatweel[0], fontAttr, isForPrint, flags);
								float x = baseX + tatweelWidth;
								g.drawCharsInArabFont(tatweel, 0, 1, (int) baseBase,
										(int) startBase - (int) (startBase - x), tatweelWidth, (short) 1, flags,
										scaleSize);
								startBase = x;
								baseX = startBase;
							}
						}
						fpercentage = ct.arabFont.measureChar(c, fontAttr, isForPrint, flags);
						float halfSpace = charSpace / 2.0F;
						baseX = baseX + fpercentage + halfSpace;
						float left = (int) baseBase;
						g.drawCharsInArabFont(chars, index, 1, left, (int) startBase - (int) (startBase - baseX),
								fpercentage + halfSpace, (short) 1, flags, scaleSize);
						if (kashidaSide == 1) {
							for (int i = 0; i < kashidaCount; i++) {
								char[] tatweel = ViewUtil.tatweelChars;
								fpercentage = ct.measureReservedChar(tatweel[0], fontAttr, isForPrint, flags);
								float x = baseX + fpercentage;
								g.drawCharsInArabFont(tatweel, 0, 1, left, (int) baseX - (int) (baseX - x),
										fpercentage + halfSpace, (short) 1, flags, scaleSize);
								baseX = x;
							}
						}
					} else {
						if (!FontNameUtil.isZeroWidthChar(c)) {
							fpercentage = ct.arabFont.measureChar(c, fontAttr, isForPrint, flags);
							baseX = baseX + fpercentage + charSpace / 2.0F;
						}
						g.drawCharsInArabFont(chars, index, 1, (int) baseBase,
								(int) startBase - (int) (startBase - baseX), fpercentage + charSpace / 2.0F,
								(short) 1, flags, scaleSize);
					}
				} else if (FontNameUtil.usesArabicFont(c)) {
					float partWidth = underlineReverse ? textLayoutEngine.getExtraSpace(start + index) : 0.0F;
					if (textLayoutEngine != null && fontAttr.keepTogether) {
						reverseFragExtraSpace = textLayoutEngine.getKerning(start + index, c, nextChar, fontAttr,
								ct.normalFont, isLast);
					}
					fpercentage = ct.measureReservedChar(c, fontAttr, isForPrint, flags);
					float width = fpercentage + partWidth;
					float halfSpace = charSpace / 2.0F;
					float x = baseX + (width + reverseFragExtraSpace) + halfSpace;
					float compression = textLayoutEngine != null
							? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
					g.drawCharsInArabFont(chars, index, 1, (int) baseBase, (int) startBase - (int) (startBase - x),
							width + halfSpace + reverseFragExtraSpace - compression, (short) 1, flags, scaleSize);
					baseX = x - compression;
				} else {
					float partWidth = underlineReverse ? textLayoutEngine.getExtraSpace(start + index) : 0.0F;
					if (textLayoutEngine != null && fontAttr.keepTogether) {
						reverseFragExtraSpace = textLayoutEngine.getKerning(start + index, c, nextChar, fontAttr,
								ct.normalFont, isLast);
					}
					fpercentage = (flags & 0x10) != 0 ? ct.measureChar(c, fontAttr, isForPrint)
							: ct.measureCharWithFlags(c, fontAttr, isForPrint, flags);
					float width = fpercentage + partWidth;
					float halfSpace = charSpace / 2.0F;
					float x = baseX + (width + reverseFragExtraSpace) + halfSpace;
					float compression = textLayoutEngine != null
							? textLayoutEngine.getCompression(start + index, 0.0F, null, null, null) : 0.0F;
					g.drawCharsInNormalFont(chars, index, 1, (int) baseBase, (int) startBase - (int) (startBase - x),
							width + halfSpace + reverseFragExtraSpace - compression, partWidth, (short) 1, flags,
							scaleSize);
					baseX = x - compression;
				}
				g.setCharDirection((byte) 0);
			}
			index++;
			startBase = baseX;
		}
		if (count > 0) {
			g.drawSpace(baseBase - fActualUnderWidth, baseX, count, true, lineHeight, anchorX - baseX, 0, (short) 1,
					scaleSize);
		}
		return baseX;
	}

	public static int getLineCount3(STWord word, long offset) {
		int totalCount = 0;
		LayoutView rv = word.getUI().getRootView().getChildView();
		int i = 1;
		if (null != rv && (rv instanceof RootView)) {
			RootView rootView = (RootView) rv;
			Document2 doc = word.getDocument();
			LayoutView pr = rootView.getViewAt(0, offset);
			long width = doc.getLength(0L);
			while (pr != null) {
				if (!pr.isHidden()) {
					if (pr.getNextView() == null && offset == 0) {
						if (pr.getEndOffset(doc) - pr.getStartOffset(doc) < 1) {
							pr = (ParaView) rootView.getViewAt(i++, offset);
							continue;
						} else if ((pr.getEndOffset(doc)
								- pr.getStartOffset(doc) == 1)
								&& pr.getEndOffset(doc) == width) {
							break;
						}
					}
					do {
						totalCount += ((ParaView) pr).getLineCountbyHandlerFT();
						pr = pr.getNextFrag();
					} while (pr != null);
					pr = rootView.getViewAt(i++, offset);
				} else {
					pr = (ParaView) rootView.getViewAt(i++, offset);
				}
			}
		}

		return totalCount;
	}

	public static final ParaView findFrag(STWord word, long offset,
			boolean backward) {
		ParaView p = getViewAt(word, offset, backward);
		if (p != null && p.getType() == 4) {
			LayoutView dparent = p.getChildView(offset, backward);
			while (dparent != null) {
				if (dparent.getType() == 4) {
					p = (ParaView) dparent;
				}
				dparent = dparent.getChildView(offset, backward);
			}
		}
		// walks the sibling views without using them
		for (LayoutView r = p.getParent().getChildView(); r != null; r = r.getNextView()) {
			for (LayoutView view = r.getChildView(); view != null; view = view.getNextView()) {
			}
		}

		return p;

	}

	public static final void relayoutRoot(STWord word) {
		RootView rv;
		Document2 doc;

		doc = word.getDocument();
		rv = ContentTypeUtil.getInstance().getIRoot(doc, 10);
		if (rv != null && rv.getType() == 10) {

			((DocumentView) rv).resetLayout();

		}
	}

	public static boolean isInPageContainer(LayoutView laview) {
		if (laview != null) {
			View v = laview.getContainer();
			if (v instanceof STWord
					&& ((STWord) v)
							.getComponentType() == 25) {
				return true;
			}
		}
		return false;
	}
}
