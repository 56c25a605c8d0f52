package emo.wp.layout;

import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import app.table.action.EditorControl;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {

	public static final float defaultSpacing = MeasureUtil.pixelsPerPoint;
	public static final char[] tatweelChars = new char[] { '\u0640' };
	private static ah dashStroke = new e_2(1.0F, 0, 1, 10.0F, new float[] { 1.0F, 1.0F }, 0.0F);

	/**
	 * Draws count characters from chars, starting at pos and moving towards smaller values: each
	 * glyph is drawn at the current position, and the next one starts at that position minus its
	 * advance. Returns the position after the last character handled. Digit conversion rewrites
	 * chars in place.
	 */
	private static final float drawRun(char[] chars, int count, float x, float pos, FontGraphics dc,
			CompositeFont font, TextLayoutEngine teview, int startOffset, int kind, byte charDirection, boolean arabic,
			int type, int defaultLocaleType, float zoom) {
		CharStyle fattr = dc.getFontAttr();

		float spaceWidth = font.getCharWidth(' ', fattr, arabic, defaultLocaleType);
		float asianFullWidth = font.asianFont.measureMaxAdvance(fattr);

		float shapeOffset = font.getShapeOffset(fattr);
		// drawing stops once the position has run past the clip bounds
		int clipLimit = (int) (dc.getClipBounds().b / zoom);
		byte sco;
		boolean compact;
		boolean isCrossGrid;
		boolean isDataLabel;
		float letterSpace;
		if (teview != null) {
			isDataLabel = teview.getType() == 3;
			isCrossGrid = teview.getType() == 4;
			sco = teview.getScheme();
			if (sco == 2 && fattr.schemeEnabled) {
				CompositeView eng = (CompositeView) teview;
				long ll = WpTextUtils.getOffsetType(eng.getStartOffset(eng.getDocument()));
				// Content at either of these two offset types gets no letter spacing, even with
				// scheme 2 enabled.
				if (ll != 1152921504606846976L && ll != 2305843009213693952L) {
					letterSpace = teview.getLetterSpace();
				} else {
					letterSpace = 0F;
				}
			} else {
				letterSpace = 0F;
			}

			if (teview instanceof CompositeView) {
				// Views that are not CompositeView always count as compact.
				compact = ((CompositeView) teview).compressed && fattr.kerning;
			} else {
				compact = true;
			}
		} else {
			sco = 0;
			letterSpace = 0F;
			compact = true;
			isDataLabel = false;
			isCrossGrid = false;
		}
		if (sco == 3 && fattr.schemeEnabled) {
			char c = chars[0];
			if (FontNameUtil.isAsianChar(c, arabic, defaultLocaleType)) {
				byte bg = FontNameUtil.getEnclosureType(c);
				if (bg != 0) {
					float strWidth = 0F;
					float next;
					// All enclosed characters use the width of chars[0], halved when compact. next
					// is taken before the bg == 5 shift, so that shift moves only the drawing
					// point, not the advance.
					for (int i = 0; i < count && !(pos < clipLimit); i++, pos = next) {
						if (i == 0) {
							strWidth = font.getAsianCharWidth(c, fattr, arabic, defaultLocaleType);
							if (compact) {
								strWidth /= 2F;
							}
						}
						c = chars[i];
						next = pos - strWidth;
						if (bg == 5 && compact) {
							pos += strWidth;
						}
						if (FontNameUtil.isUprightChar(c)) {
							dc.setCharDirection((byte) (charDirection & 0x0F));
						} else if (FontNameUtil.keepsDirection(c)) {
							dc.setCharDirection(charDirection);
						} else {
							dc.setCharDirection((byte) (charDirection >> 4));
						}
						dc.drawCharsInAsianFont(chars, i, 1, x, pos, strWidth + 0F, 0F, (short) 1, defaultLocaleType,
								zoom);
						dc.setCharDirection((byte) 0);
					}
					return pos;
				}
				// each character is centred in a cell that is a whole number of grid steps wide
				float gridStep = teview.getLetterSpace();
				float cellWidth = 0F;
				float next;
				for (int i = 0; i < count && !(pos < clipLimit); i++, pos = next) {
					if (i == 0) {
						float remain;
						float w = remain = font.getAsianCharWidth(c, fattr, arabic, defaultLocaleType);
						cellWidth = 0F;
						// The cell width is the glyph width rounded up to a whole number of grid
						// steps, and gridStep is then reused as the centring offset. For example,
						// width 14 with step 10 gives cell 20 and offset (20 - 14) / 2 = 3. Every
						// character takes the width measured from chars[0].
						while (remain > 0F) {
							remain -= gridStep;
							cellWidth += gridStep;
						}
						gridStep = (cellWidth - w) / 2F;
					}
					c = chars[i];
					next = pos - cellWidth;
					float drawPos = pos - gridStep;

					dc.setCharDirection(FontNameUtil.isUprightChar(c) ? (byte) (charDirection & 0x0F)
							: (byte) (charDirection >> 4));

					if (c == '\u3000' || c == '\u2003') {
						dc.drawFullwidthSpace(x, drawPos + gridStep, 1, true, kind, drawPos - next + gridStep, zoom);
					}

					dc.drawCharsInAsianFont(chars, i, 1, x, drawPos, cellWidth + 0F + gridStep, 0F, (short) 1,
							defaultLocaleType, zoom);
					dc.setCharDirection((byte) 0);
				}
				return pos;
			}
		}
		float space = pos;
		int spaceCount = 0;
		float spaceDim = 0F;
		float aR2 = 0F;
		float aR = 0F;
		float charWidth = 0F;
		// space is the running position and pos follows it after each character. A run of
		// consecutive spaces is drawn once, at its last member, spanning from spaceDim, where the
		// run began.
		for (int i = 0; i < count && !(space < clipLimit); i++) {
			char c = chars[i];
			int last = count - 1;
			boolean isEndChar = i == last;
			char nextChar = (isEndChar) ? '\0' : chars[i + 1];
			if (type == 2 && Character.isDigit(c)) {
				dc.setCharDirection((byte) (charDirection & 0x0F));
				float aL;
				if (isCrossGrid) {
					aL = teview.getExtraWidth(startOffset + i);
				} else {
					aL = 0F;
				}
				if (teview != null && fattr.kerning) {
					aR2 = teview.getKerning(startOffset + i, c, nextChar, fattr, font.normalFont, isEndChar);
				}
				// Digits are converted to the locale's forms unless defaultLocaleType is 512. The
				// new character replaces the old one in chars before it is measured.
				if (defaultLocaleType != 512) {
					FontNameUtil.convertDigits(chars, i, 1, type);
					c = chars[i];
				}
				if (FontNameUtil.isUnicodeSymbol(c)) {
					charWidth = font.normalFont.measureUnicodeChar(c, fattr, arabic, defaultLocaleType);
				} else {
					charWidth = font.getDigitWidth(c, fattr, arabic, defaultLocaleType);
				}
				float dx = charWidth + aL;
				float halfSpace = letterSpace / 2F;
				// Digits and most other glyphs advance by half the letter space, while Asian
				// characters at 206 advance by the full amount.
				float next = space - (dx + aR2) - halfSpace;

				if (isEndChar && teview != null) {
					int align = teview.getAlignType(startOffset + i);
					if (align != 0) {
						pos = alignedCharOffset(pos, charWidth, align, 1, 3, font, fattr, c, arabic,
								defaultLocaleType, false);
					}
				}

				if (teview != null) {
					aR = teview.getShift(startOffset + i, 0F, null, null, null);
				} else {
					aR = 0F;
				}
				if (FontNameUtil.usesAsianFont(c)) {
					dc.drawCharsInAsianFont(chars, i, 1, x, pos, dx + halfSpace + aR2 - aR, aL, (short) 1,
							defaultLocaleType, zoom);
				} else {
					boolean unicodeSymbol = FontNameUtil.isUnicodeSymbol(c);
					float w = dx + halfSpace + aR2 - aR;
					if (unicodeSymbol) {
						dc.drawCharsInNormalFont(chars, i, 1, x, pos, w, aL, (short) 1, defaultLocaleType, zoom);
					} else {
						dc.drawCharsInNormalFont(chars, i, 1, x, pos, w, aL, (short) 1, defaultLocaleType, zoom);
					}
				}
				// A shift from the view pulls the next position back by aR.
				pos = next + aR;
				dc.setCharDirection((byte) 0);
				space = pos;

			} else if (FontNameUtil.isAsianChar(c, arabic, defaultLocaleType)) {
				dc.setCharDirection(FontNameUtil.isUprightChar(c) ? (byte) (charDirection & 0x0F)
						: (byte) (charDirection >> 4));

				float aL = (isDataLabel || isCrossGrid) ? teview.getExtraWidth(startOffset + i) : 0F;
				charWidth = font.getAsianCharWidth(c, fattr, arabic, defaultLocaleType);
				float dx = charWidth + aL;
				float next = space - dx - letterSpace;
				if (c != '\u3000') {
					aR = teview == null ? 0F : teview.getShift(startOffset + i, 0F, null, null, null);
				}

				int align;
				float drawPos;
				// Only the last character of the run is aligned.
				if (isEndChar && teview != null && (align = teview.getAlignType(startOffset + i)) != 0) {
					drawPos = alignedCharOffset(pos, charWidth, align, 0, 3, font, fattr, c, arabic,
							defaultLocaleType, false);
				} else {
					drawPos = pos;
				}
				if (c != '\u3000' && c != '\u2003') {
					// Rotated glyphs (not upright, direction high nibble not 3, not
					// direction-keeping) are offset by shapeOffset on both axes.
					if (!FontNameUtil.isUprightChar(c) && charDirection >> 4 != 3 && !FontNameUtil.keepsDirection(c)) {
						dc.drawCharsInAsianFont(chars, i, 1, x - shapeOffset, drawPos + shapeOffset, dx - aR, aL,
								(short) 1, defaultLocaleType, zoom);
					} else if (FontNameUtil.needsShift(c)) {
						dc.drawCharsInAsianFont(chars, i, 1, x, drawPos + aR, dx + letterSpace - aR, aL, (short) 1,
								defaultLocaleType, zoom);
					} else {
						dc.drawCharsInAsianFont(chars, i, 1, x, drawPos, dx + letterSpace - aR, aL, (short) 1,
								defaultLocaleType, zoom);
					}
					next += aR;
				} else {
					dc.drawFullwidthSpace(x, drawPos, 1, true, kind, pos - next, zoom);
				}

				dc.setCharDirection((byte) 0);
				pos = next;
				space = pos;
			} else if (c == ' ') {
				float aL = (isDataLabel || isCrossGrid) ? teview.getExtraWidth(startOffset + i) : 0F;
				if (++spaceCount == 1) {
					spaceDim = space;
				}
				if (i == last || chars[i + 1] != ' ') {
					dc.drawSpace(x - shapeOffset, space, spaceCount, true, kind, spaceDim - space, 0, (short) 1,
							zoom);

					spaceCount = 0;
				}
				char preChar = (i == 0) ? '\0' : chars[i - 1];
				float dx;
				// A space takes the Asian full-width advance when the view rules it full width
				// from its neighbours.
				if (teview != null
						&& teview.isFullWidthSpace(preChar, nextChar, startOffset + i, font.normalFont.spaceRules)) {
					dx = asianFullWidth + aL;
				} else {
					dx = spaceWidth + aL;
				}
				float next = space - dx - letterSpace / 2F;

				if (teview != null && font.normalFont.settings.spaceShift) {
					aR = teview.getShift(startOffset + i, 0F, null, null, null);
				} else {
					aR = 0F;
				}
				space = next + aR;
				pos = space;
			} else if (FontNameUtil.isSpaceLike(c)) {
				float aL = (isDataLabel || isCrossGrid) ? teview.getExtraWidth(startOffset + i) : 0F;
				if (++spaceCount == 1) {
					spaceDim = space;
				}
				if (i == last || !FontNameUtil.isSpaceLike(chars[i + 1])) {
					dc.drawSpace(x - shapeOffset, space, spaceCount, true, kind, spaceDim - space, 1, (short) 1,
							zoom);

					spaceCount = 0;
				}
				space = space - (spaceWidth + aL) - letterSpace / 2F;
				pos = space;
			} else if (c == '\t') {
				// A tab always advances by one space width here.
				dc.drawTab(space, pos, space - space, (short) 3, 0, zoom);
				space -= spaceWidth;
				pos = space;
			} else if (c != '\n' && c != '\r') {
				if (c == 0x0B) {
					dc.drawSpecialTextBreak(x, space, (short) 2, zoom);
					// Vertical tab and line break advance by a fixed 8, whatever the font size.
					space -= 8F;
					pos = space;
				} else {
					if (c != 0x10) {
						if (c == '\f') {
							if (teview != null) {
								teview.drawSpecialMark(null, dc, x, space, startOffset + i, (byte) 2, (short) 3,
										charDirection, zoom);
							}
						} else if (c != 0x0E) {
							if (c == 0x0F) {
								if (teview != null) {
									teview.drawSpecialMark(null, dc, x, pos, startOffset + i, (byte) 0, (short) 3,
											charDirection, zoom);
									// The extra 190 is applied only when a line break follows and
									// a view is present.
									if (nextChar == '\n' || nextChar == '\r') {
										space -= 190F;
									}
								}
								pos = space;
								continue;
							}
							if (c != 0xFFFF) {
								if (!FontNameUtil.isUnicodeControl(c)) {
									dc.setCharDirection((byte) (charDirection & 0x0F));

									if (FontNameUtil.isArabicChar(c)) {
										int poly;
										if (teview != null) {
											poly = teview.getKashidaInfo(startOffset + i);
										} else {
											poly = 0;
										}
										if (poly != 0) {
											// tatweel padding is drawn before or after the letter
											int extraLen = (poly & 0xFF000000) >> 24;
											int extraDir = (poly & 0x00FF0000) >> 16;
											if (extraDir == 2) {
												for (int j = 0; j < extraLen; j++) {
													char[] tatweel = ViewUtil.tatweelChars;
													charWidth = font.getArabCharWidth(tatweel[0], fattr, arabic,
															defaultLocaleType);
													dc.drawCharsInArabFont(tatweel, 0, 1, (int) x,
															(int) pos - (int) (pos - space), charWidth, (short) 1,
															defaultLocaleType, zoom);
													space -= charWidth;
													pos = space;
												}
											}
											float charX = (int) x;
											dc.drawCharsInArabFont(chars, i, 1, charX, (int) pos - (int) (pos - space),
													charWidth, (short) 1, defaultLocaleType, zoom);
											float after = space - font.getArabCharWidth(c, fattr, arabic,
													defaultLocaleType);
											float halfSpace = letterSpace / 2F;
											pos = after - halfSpace;
											if (extraDir == 1) {
												for (int j = 0; j < extraLen; j++) {
													char[] tatweel = ViewUtil.tatweelChars;
													charWidth = font.getArabCharWidth(tatweel[0], fattr, arabic,
															defaultLocaleType);
													dc.drawCharsInArabFont(tatweel, 0, 1, charX,
															(int) pos - (int) (pos - pos), charWidth + halfSpace,
															(short) 1, defaultLocaleType, zoom);
													pos -= charWidth;
												}
											}
											space = pos;
										} else {
											// A joining mark keeps charWidth from the preceding
											// character, for both drawing and advance.
											if (!FontNameUtil.isJoiningMark(c)) {
												charWidth = font.getArabCharWidth(c, fattr, arabic, defaultLocaleType);
											}
											dc.drawCharsInArabFont(chars, i, 1, (int) x, (int) pos - (int) (pos - space),
													charWidth, (short) 1, defaultLocaleType, zoom);
											pos = space - charWidth;
											space = pos;
										}
									} else if (FontNameUtil.isRtlChar(c)) {
										float aL = isCrossGrid ? teview.getExtraWidth(startOffset + i) : 0F;
										if (teview != null && fattr.kerning) {
											aR2 = teview.getKerning(startOffset + i, c, nextChar, fattr,
													font.normalFont, isEndChar);
										}
										float glyphWidth = font.getArabCharWidth(c, fattr, arabic, defaultLocaleType);
										if (teview != null) {
											aR = teview.getShift(startOffset + i, 0F, null, null, null);
										} else {
											aR = 0F;
										}
										charWidth = glyphWidth + (aL + aR2);

										float direction = (int) pos - (int) (pos - space);
										if (isEndChar && teview != null) {
											int kk = teview.getAlignType(startOffset + i);
											if (kk != 0) {
												// The aligned offset is rounded to the nearest whole
												// unit.
												direction = (int) (alignedCharOffset(direction, charWidth, kk, 1, 3,
														font, fattr, c, arabic, defaultLocaleType, false) + 0.5);
											}
										}

										float halfSpace = letterSpace / 2F;
										dc.drawCharsInArabFont(chars, i, 1, (int) x, direction,
												charWidth + halfSpace - aR, (short) 1, defaultLocaleType, zoom);
										pos = space - charWidth - halfSpace + aR;
										space = pos;

									} else {
										float aL;
										if (isCrossGrid) {
											aL = teview.getExtraWidth(startOffset + i);
										} else {
											aL = 0F;
										}

										if (teview != null && fattr.kerning) {
											aR2 = teview.getKerning(startOffset + i, c, nextChar, fattr,
													font.normalFont, isEndChar);
										}
										// The width source depends on locale flags: 0x10 takes
										// script width, bit 1 with an Arabic glyph takes the
										// Arabic font, and anything else takes the generic
										// measurement.
										float glyphWidth = (defaultLocaleType & 0x10) != 0
												? font.getScriptCharWidth(c, fattr, arabic)
												: (defaultLocaleType & 1) != 0
														&& FontNameUtil.hasArabicGlyph(c, defaultLocaleType)
																? font.arabFont.getWidth(c, fattr, arabic,
																		defaultLocaleType)
																: FontNameUtil.measureChar(font, c, fattr, arabic,
																		defaultLocaleType, false);
										if (teview != null) {
											aR = teview.getShift(startOffset + i, 0F, null, null, null);
										} else {
											aR = 0F;
										}
										charWidth = glyphWidth + (aL + aR2);

										float direction = (int) pos - (int) (pos - space);
										if (isEndChar && teview != null) {
											int kk = teview.getAlignType(startOffset + i);
											if (kk != 0) {
												direction = (int) (alignedCharOffset(direction, charWidth, kk, 1, 3,
														font, fattr, c, arabic, defaultLocaleType, false) + 0.5);
											}
										}

										float halfSpace = letterSpace / 2F;

										dc.drawCharsInNormalFont(chars, i, 1, (int) x, direction,
												charWidth + halfSpace - aR, aL, (short) 1, defaultLocaleType, zoom);
										pos = space - charWidth - halfSpace + aR;
										space = pos;
									}

									dc.setCharDirection((byte) 0);
									continue;
								}
								dc.drawUnicodeCtrlChar(c, x, space, false, true, zoom);
							}
						} else if (teview != null) {
							teview.drawSpecialMark(null, dc, x, space, startOffset + i, (byte) 1, (short) 3,
									charDirection, zoom);
						}
					}
					pos = space;
					space = pos;
				}
			} else {
				dc.drawSpecialReturn((int) x, (int) space, (short) 3, zoom);
				space -= 8F;
				pos = space;
			}
		}

		// A run still open here was cut short by the clip limit and is drawn now so it is not
		// lost.
		if (spaceCount > 0) {
			dc.drawSpace(x - shapeOffset, space, spaceCount, true, kind, spaceDim - space, 0, (short) 1, zoom);

		}
		return space;
	}

	/**
	 * Returns 0 for the two excluded content types and when no paragraph view holds the cursor.
	 */
	public static int getLineCount2(STWord container, long cursor) {
		long contentType = ContentTypeUtil.getContentType(cursor);
		if (contentType == 2305843009213693952L || contentType == 1152921504606846976L) {
			return 0;
		}

		ParaView paraView = findViewAt(container, cursor, false);
		if (paraView != null) {
			return FloatLayout.getLineCount(FloatLayout.findLayoutParent(paraView, false));
		}

		return 0;
	}

	/**
	 * Returns the first child of the annotation balloon at the cursor that contains the position,
	 * or null when there is no balloon or no match.
	 */
	public final static LayoutView findChildViewAt(STWord dc, long cursor, boolean isBackward) {

		ParagraphView p = findViewAtOffset(dc, cursor);
		EditorControl ec = dc.getCaret();
		final Balloon ra = RevisionLayoutHelper.getInstance().findAnnotationAt(p, cursor, ec.isSimulatedOut());
		if (ra != null) {
			for (LayoutView view = ra.getChildView(); view != null; view = view.getNextView()) {
				if (view.containPosition(cursor, isBackward)) {

					return view;
				}
			}
		}
		return null;

	}

	/**
	 * Fits the page, or page pair when multipage is allowed, into the parent bounds. The result is
	 * capped at 100, and 100 is returned whenever the bounds, the root view or the page size is
	 * unusable.
	 */
	public static short getZoomPercent(STWord container) {
		if (container != null && container.isFactualPage()) {
			int mode = 10;
			RootView rootView = ContentTypeUtil.getLayoutManager().getIRoot(container.getDocument(), mode);
			ae bounds = container.getParentBounds();

			int boundsW = 0;
			if (bounds != null) {
				boundsW = bounds.c;
			}
			int boundsH = 0;
			if (bounds != null) {
				boundsH = bounds.d;
			}
			if (rootView != null && rootView.getType() == mode) {
				short percent = 0;
				DocumentView doc = (DocumentView) rootView;

				int index = ContentTypeUtil.getViewControl().getShowPageIndex();
				int count = doc.getChildCount();
				// The page index is clamped to the last page. On the last page start and end are
				// the same page, so the pair width becomes twice its width.
				int start = (index >= count) ? count - 1 : index;
				int end = ((index + 1) >= count) ? count - 1 : (index + 1);
				ParagraphView start_pageView = doc.getPage(start);

				float width = 0, width2 = 0;
				float height = 0, height2 = 0;

				if (!container.isAllowMultipage() && boundsW != 0 && boundsH != 0) {
					if (start_pageView == null) {
						return 100;
					} else {
						width = start_pageView.getLayoutSpan((byte) 0);
						height = start_pageView.getLayoutSpan((byte) 1);
					}

					if (width > 0 && height > 0) {
						// For example, bounds 800x600 and page 600x800 give min(80000 / 616, 60000
						// / 816) = 73.
						percent = (short) Math
								.min(Math.min((boundsW * 100) / (width + 16), (boundsH * 100) / (height + 16)), 100);
					} else {
						return 100;
					}

				}
				else if (boundsW != 0 && boundsH != 0) {
					LayoutView end_pageView = doc.getPage(end);
					if (start_pageView == null) {
						return 100;
					} else {
						width = start_pageView.getLayoutSpan((byte) 0);
						height = start_pageView.getLayoutSpan((byte) 1);
					}

					if (end_pageView != null) {
						width2 = end_pageView.getLayoutSpan((byte) 0);
						height2 = end_pageView.getLayoutSpan((byte) 1);
					}
					// When the second page has no size, the pair is taken as two copies of the
					// first. The 22 margin at 553 replaces the 16 used for a single page.
					width2 = (width2 > 0 && height2 > 0) ? (width + width2) : width * 2;
					height2 = Math.max(height, height2);
					if (width2 > 0 && height2 > 0) {
						percent = (short) Math
								.min(Math.min((boundsW * 100) / (width2 + 22), (boundsH * 100) / (height2 + 16)), 100);
					} else {
						return 100;
					}
				} else {
					return 100;
				}
				return percent;
			}

		}
		return 100;
	}

	/**
	 * Views that are not word views are never reported as non-factual.
	 */
	public static boolean isNonFactualView(LayoutView view) {
		if (isWordView(view)) {
			return !((STWord) view.getContainer()).isFactualPage();
		}
		return false;
	}

}
