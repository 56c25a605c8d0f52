package emo.simpletext.layout;

import com.android.a.a.g;
import com.android.a.a.m;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.syrotro.office.base.R;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph; // choice: a section is the Paragraph that Document2.getSection gives
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.BidiUtils;
import emo.format.tables.AttrTables;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;

import java.text.Bidi;

/**
 * 文本布局辅助类。
 */
public class TextLayoutUtil {

	private static long[] offsetCache;

	/**
	 * 阿拉伯文延长线字符。
	 */
	public static final char[] kashidaChars = { '\u0640' };

	/**
	 * 将 align 限制在 offset 与 advance 之间。
	 */
	public final static float clamp(float offset, float advance, float align) {
		return align < offset ? offset : align > advance ? advance : align;
	}

	/**
	 * 按对齐方式（1 居中，2 靠右）调整字符的绘制位置。
	 */
	public static float applyCharOffset(float offset, float advance, int align, int language, int fontSize,
			CompositeFont cf, CharStyle cs, char str, boolean symbolFont, int fontHeightType, boolean groupMode) {

		float adv = 0.0F;
		if (cs.charSpace > 0.0F) {
			float saved = cs.charSpace;
			cs.charSpace = 0.0F;

			if (language == 0) {
				if (fontSize != 0) {
					adv = cf.measureCharWithFallback(str, cs, symbolFont, fontHeightType);
				} else {
					adv = cf.measureUnicodeChar(str, cs, symbolFont, fontHeightType); // choice: the composite font measures the char in the font its script takes (as line 614 does)
				}
			} else if (language == 1) {
				if (fontSize == 2) {
					if ((fontHeightType & 0x10) == 0) {
						if ((fontHeightType & 1) != 0 && FontNameUtil.needsArabicFont(str, fontHeightType)) {
							adv = cf.arabFont.measureCharWithFlags(str, cs, symbolFont, fontHeightType);
						} else {
							adv = cf.measureCharWithFlags(str, cs, symbolFont, fontHeightType);
						}
					} else {
						adv = cf.measureChar(str, cs, symbolFont);
					}
				} else if (fontSize != 1 && fontSize != 3) {
					adv = FontNameUtil.measureChar(cf, str, cs, symbolFont, fontHeightType, groupMode);
				} else if ((fontHeightType & 0x10) == 0) {
					adv = cf.measureCharWithFlags(str, cs, symbolFont, fontHeightType);
				} else {
					adv = cf.measureChar(str, cs, symbolFont);
				}
			} else if (language == 2) {
				if (FontNameUtil.useNormalFont(str)) {
					adv = cf.normalFont.measureCharFull(str, cs, symbolFont, fontHeightType);
				} else {
					adv = cf.measureUnicodeChar(str, cs, symbolFont, fontHeightType);
				}
			}
			if (align == 1) {
				float half = (advance - adv) / 2.0F;
				offset = fontSize == 3 ? offset - half : offset + half;
			} else {
				offset = align == 2 ? advance - adv + offset : offset;
			}
			cs.charSpace = saved;
		}
		return offset;
	}

	public static float measureSectionSpan(Document2 doc, long section) {

		return computeSectionSpan(doc.getAttributeStyleManager(), doc.getSection(section));
	}

	/**
	 * 根据属性管理器计算给定section的宽度。
	 */
	public static float computeSectionSpan(STAttrStyleManager manager, Paragraph section) {
		if (section != null) {
			short[] sectionGrid = manager.getSectionGrid(section);
			int gridType = manager.getGridType(sectionGrid);
			if (gridType == 2 || gridType == 3) {
				return manager.getLineCharSpan(sectionGrid);
			}
		}
		short[] style = manager.getStyle(0);
		float span = manager.getAttribute(style, -304) / 1000.0F * (manager.getAttribute(style, -290) / 100.0F)
				+ manager.getAttribute(style, -293) * 2 / 100.0F;
		return !(span > 0.0F) ? 0.0F : span;
	}

	/**
	 * 绘制字符串，需要时先做双向重排，再按渲染方向分别绘制，最后绘制下划线。
	 */
	public final static float drawText(char[] str, float x, float y, FontGraphics g, CompositeFont cf,
			TextLayoutEngine node, byte symbol, boolean tab, int offset, byte direction, int fontHeightType,
			float lineEnd) {
		return drawTextWithOptions(str, x, y, g, cf, node, symbol, true, offset, direction, fontHeightType, lineEnd,
				false);
	}

	public final static float drawTextWithOptions(char[] str, float x, float y, FontGraphics g, CompositeFont cf,
			TextLayoutEngine node, byte symbol, boolean tab, int offset, byte direction, int fontHeightType,
			float lineEnd, boolean rightToLeftVertical) {

		if (str != null && str.length > 0) {
			CharStyle cs = g.getFontAttr();

			boolean rtlDirection = rightToLeftVertical && direction == 1;

			short dr = BidiLayout.mapDirection(symbol, direction); // choice: the first-commit twin BidiLayout.applyLeafDirection maps (text direction, level) by mapDirection and mapLevel
			byte base = BidiLayout.mapLevel(symbol, direction);

			float shift = cf.measureAscent(cs); // choice: twin ViewUtil.drawTextRun2 shifts vertical runs by font.measureAscent(cs)

			if (dr != 0 && dr != 1) {
				x += shift;
			} else {
				y += shift;
			}
			boolean baseNormalTextLTR;
			if (!BidiUtils.requiresBidi(str) && !rtlDirection) {
				baseNormalTextLTR = true;
			} else {
				int bidiDirection = direction == 0 ? 0 : 1;
				Bidi bidi = new Bidi(str, 0, null, 0, str.length, bidiDirection);

				if (bidi.getRunCount() > 1 || bidi.getRunLevel(0) % 2 == 1) {
					FontNameUtil.reorderChars(str, 0, str.length, 0, rtlDirection); // choice: the bracket mirroring before bidi reordering; the first-commit wp TextRun:738 twin calls reorderChars with the same five arguments
				}

				baseNormalTextLTR = !BidiUtils.changeLogicalToVisualText(str, bidiDirection, 0); // choice: the written (chars, flags, start) form, as wp TextRun:743 calls it
			}
			// 未做重排的从右向左文本整体倒序
			if (baseNormalTextLTR && direction == 1) {
				int n = str.length;
				int half = n / 2;
				int lastIndex = n - 1;
				for (int i = 0; i < half; i++) {
					char tmp = str[i];
					int j = lastIndex - i;
					str[i] = str[j];
					str[j] = tmp;
				}
			}

			float cost = drawRun(str, str.length, x, y, g, cf, node, 0, 0, dr, base, tab, offset, fontHeightType,
					1.0F);

			if (cs.underline > 1) {
				boolean outline = false;
				if (dr == 2 || dr == 3) {// 竖行
					outline = true;
				}
				com.android.a.a.g oldColor = g.getColor();
				if (cs.color != null) {
					g.setColor(cs.color);
				}
				float lineLength;
				if (outline) {
					float height = cf.measureHeight(cs);
					lineLength = str.length * height;
					if (dr == 3) {
						y -= lineLength;
					}
					x = x - shift - lineEnd;
				} else {
					lineLength = cf.measureChars(str, 0, str.length, cs, FontNameUtil.isAntiAlias(), 0); // choice: the anti-alias slot of measureChars, as CompositeFont.charsWidth fills it
					if (dr == 1) {
						x -= lineLength;
					}
					y += 2.0F;
				}

				g.drawUnderline((int) (x + 0.5F), (int) (y + 0.5F), (int) lineLength, outline, 1.0F);
				// 还原
				g.setColor(oldColor);
			}
			return cost;
		}
		return 0.0F;
	}

	/**
	 * 自右向左逐字绘制文本。
	 */
	private static final float drawRunLeftToRight(char[] str, int len, float x, float y, FontGraphics g,
			CompositeFont cf, TextLayoutEngine node, int offset, int fontWidth, byte bnt, boolean tab, int symbol,
			int fontHeightType, float lineEnd) {
		CharStyle fa = g.getFontAttr();
		float spaceAdvance = cf.measureCharWithFlags(' ', fa, tab, fontHeightType);
		float noBreakSpaceAdvance = cf.asianFont.getSpaceBoundaryWidth(fa);

		int limit = (int) (g.getClipBounds().a / lineEnd);
		boolean hasLeftMark;
		boolean hasRightMark;
		if (node != null) {
			hasLeftMark = node.getTabAlign() == 3;
			hasRightMark = node.getTabAlign() == 4;
		} else {
			hasLeftMark = false;
			hasRightMark = false;
		}
		float prevX = x;
		int count = 0;
		float startX = 0.0F;
		float kerning = 0.0F;
		float end = 0.0F;
		for (int i = 0; i < len && !(x < limit); i++) {
			char c = str[i];
			int lastIndex = len - 1;
			boolean last = i == lastIndex;
			char nextChar = last ? '\0' : str[i + 1];
			if (symbol == 2 && Character.isDigit(c)) {
				float dx = hasRightMark ? node.getCharSpacing(offset + i) : 0.0F;
				if (node != null && fa.shadow) {
					kerning = node.getKerning(offset + i, c, nextChar, fa, cf.normalFont, last);
				}

				if (fontHeightType != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, symbol);
					c = str[i];
				}
				if (FontNameUtil.useNormalFont(c)) {
					end = cf.normalFont.measureCharFull(c, fa, tab, fontHeightType);
				} else {
					end = cf.measureUnicodeChar(c, fa, tab, fontHeightType);
				}
				float newX = x - (end + dx + kerning) - 0.0F;
				float adjust = node != null ? node.getExtraWidth(offset + i, 0.0F, null, null, null) : 0.0F;
				x = newX - adjust;
				float drawX;
				int flag;
				if (last && node != null && (flag = node.getTabStopCount(offset + i)) != 0) {
					drawX = applyCharOffset(x, end, flag, 2, 1, cf, fa, c, tab, fontHeightType, false);
				} else {
					drawX = x;
				}
				if (FontNameUtil.useAsianFont(c)) {
					g.drawCharsInAsianFont(str, i, 1, drawX, y, end + kerning - adjust, dx, (short) 0,
							fontHeightType, lineEnd);
				} else if (FontNameUtil.useNormalFont(c)) {
					g.drawCharsInNormalFont(str, i, 1, drawX, y, end + kerning - adjust, dx, (short) 0,
							fontHeightType, lineEnd);
				} else {
					g.drawCharsInNormalFont(str, i, 1, drawX, y, end + kerning - adjust, dx, (short) 0,
							fontHeightType, lineEnd);
				}
				prevX = x;
			} else if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, fontHeightType)) {
				byte ctd;
				if (FontNameUtil.hasVerticalForm(c)) {
					ctd = (byte) (bnt & 0xf);
					g.setCharDirection(ctd);
				} else if (FontNameUtil.usesFullDirection(c)) {
					g.setCharDirection(bnt);
				} else {
					ctd = (byte) (bnt >> 4);
					g.setCharDirection(ctd);
				}
				float dx;
				if (!hasLeftMark && !hasRightMark || node == null) {
					dx = 0.0F;
				} else {
					dx = node.getCharSpacing(offset + i);
				}
				end = cf.measureCharWithFallback(c, fa, tab, fontHeightType);
				float advance = end + dx;
				prevX = x - advance - 0.0F;
				float adjust = node != null ? node.getExtraWidth(offset + i, 0.0F, null, null, null) : 0.0F;
				float drawX;
				int flag;
				if (last && node != null && (flag = node.getTabStopCount(offset + i)) != 0) {
					drawX = applyCharOffset(prevX, end, flag, 0, 1, cf, fa, c, tab, fontHeightType, false);
				} else {
					drawX = prevX;
				}

				if (c != '\u3000' && c != '\u2003') {
					if (FontNameUtil.isFullWidthForm(c)) {
						g.drawCharsInAsianFont(str, i, 1, drawX, y, advance - adjust, adjust, (short) 0,
								fontHeightType, lineEnd);
					} else {
						g.drawCharsInAsianFont(str, i, 1, drawX + adjust, y, advance - adjust, adjust, (short) 0,
								fontHeightType, lineEnd);
					}
					x = prevX + adjust;
				} else {
					g.drawFullwidthSpace(drawX, y, 1, false, fontWidth, advance, lineEnd);
					x = prevX;
				}
				g.setCharDirection((byte) 0);
			} else {
				float spaceWidth;
				int spaceKind;
				if (c != ' ') {
					if (!FontNameUtil.isNoBreakSpace(c)) {
						if (c != '\t') {
							if (c == '\n' || c == '\r') {
								float returnX = x;
								g.drawReturn(returnX, y, (short) 1, false, lineEnd);
								x = returnX - 8.0F;
								prevX = x;
								continue;
							}
							if (c == '\u000b') {
								// 换行
								g.drawTextBreak(x, y, (short) 1, false, lineEnd);
								x -= 8.0F;
							} else if (c != '\u0010') {
								if (c == '\f') {
									if (node != null) {
										node.paintLeader(null, g, x, y, offset + i, (byte) 2, (short) 1, bnt,
												lineEnd);
									}
								} else if (c == '\u000e') {
									if (node != null) {
										node.paintLeader(null, g, x, y, offset + i, (byte) 1, (short) 1, bnt,
												lineEnd);
									}
								} else if (c != '\u000f') {
									if (c != '\uffff') {
										if (!FontNameUtil.isUnicodeControl(c)) {
											if (FontNameUtil.isArabic(c)) {
												int extraInfo;
												if (node != null) {
													extraInfo = node.getTabStop(offset + i);
												} else {
													extraInfo = 0;
												}
												if (extraInfo != 0) {
													// 高8位为延长线个数，次8位为延长线的位置
													int count1 = (~0xffffff & extraInfo) >> 24;
													int state = (extraInfo & 0xff0000) >> 16;
													if (state == 2) {
														char[] kashida = { '\u0640' };
														for (int j = 0; j < count1; j++) {
															float width = cf.measureReservedChar(kashida[0], fa, tab,
																	fontHeightType);
															x -= width;
															g.drawCharsInArabFont(kashida, 0, 1, x, y, width,
																	(short) 0, fontHeightType, lineEnd);
														}
													}
													end = cf.arabFont.measureCharByStyle(c, fa, tab, fontHeightType);
													prevX = x - end - 0.0F;
													g.drawCharsInArabFont(str, i, 1, prevX, y, end, (short) 0,
															fontHeightType, lineEnd);
													if (state == 1) {
														char[] kashida = { '\u0640' };
														for (int j = 0; j < count1; j++) {
															end = cf.measureReservedChar(kashida[0], fa, tab,
																	fontHeightType);
															prevX -= end;
															g.drawCharsInArabFont(kashida, 0, 1, prevX, y, end,
																	(short) 0, fontHeightType, lineEnd);
														}
													}
												} else {
													if (!FontNameUtil.isArabicJoiner(c)) {
														end = cf.arabFont.measureCharByStyle(c, fa, tab,
																fontHeightType);
														x = x - end - 0.0F;
													}
													g.drawCharsInArabFont(str, i, 1, x, y, end, (short) 0,
															fontHeightType, lineEnd);
													prevX = x;
												}
												x = prevX;
												continue;
											}
											float dx;
											if (hasRightMark) {
												dx = node.getCharSpacing(offset + i);
											} else {
												dx = 0.0F;
											}
											if (node != null && fa.shadow) {
												kerning = node.getKerning(offset + i, c, nextChar, fa,
														cf.normalFont, last);
											}
											if ((fontHeightType & 0x10) != 0) {
												end = cf.measureChar(c, fa, tab);
											} else {
												end = cf.measureCharWithFlags(c, fa, tab, fontHeightType);
											}
											x = x - (end + dx + kerning) - 0.0F
													- (node != null
															? node.getExtraWidth(offset + i, 0.0F, null, null, null)
															: 0.0F);
											float drawX = (int) prevX - (int) (prevX - x);
											if (last && node != null) {
												int flag = node.getTabStopCount(offset + i);
												if (flag != 0) {
													drawX = applyCharOffset(drawX, end, flag, 1, 1, cf, fa, c, tab,
															fontHeightType, false);
												}
											}
											g.drawCharsInNormalFont(str, i, 1, drawX, (int) y, end + dx + kerning,
													dx, (short) 0, fontHeightType, lineEnd);
											prevX = x;
											continue;
										}
										g.drawUnicodeCtrlChar(c, x, y, false, true, lineEnd);
									}
								} else if (node != null) {
									node.paintLeader(null, g, x, y, offset + i, (byte) 0, (short) 1, bnt,
											lineEnd);
								}
							}
						} else {
							float tabX = x - spaceAdvance;
							g.drawTab(x, y, x - tabX, (short) 1, 0, lineEnd);
							x = tabX;
						}
						prevX = x;
						continue;
					}
					float dx = !hasLeftMark && !hasRightMark ? 0.0F : node.getCharSpacing(offset + i);
					count++;
					if (count == 1) {
						startX = x;
					}
					x = x - (spaceAdvance + dx) - 0.0F;
					// 连续的不换行空格一起绘制
					if (i != lastIndex && FontNameUtil.isNoBreakSpace(str[i + 1])) {
						prevX = x;
						continue;
					}
					spaceWidth = startX - x;
					spaceKind = 1;
				} else {
					float dx;
					if (!hasLeftMark && !hasRightMark) {
						dx = 0.0F;
					} else {
						dx = node.getCharSpacing(offset + i);
					}
					count++;
					if (count == 1) {
						startX = x;
					}
					char prevChar = i == 0 ? '\0' : str[i - 1];
					x = x - (node != null
							&& node.shouldAdjustPair(prevChar, nextChar, offset + i, cf.normalFont.familyName)
									? noBreakSpaceAdvance + dx
									: spaceAdvance + dx)
							- 0.0F;
					// 连续的空格一起绘制
					if (i != lastIndex && str[i + 1] == ' ') {
						prevX = x;
						continue;
					}
					spaceWidth = startX - x;
					spaceKind = 0;
				}
				g.drawSpace(x, y, count, false, fontWidth, spaceWidth, spaceKind, (short) 0, lineEnd);
				prevX = x;
				count = 0;
			}
		}
		if (count > 0) {
			g.drawSpace((int) x, (int) y, count, false, fontWidth, startX - x, 0, (short) 0, lineEnd);
		}
		return x;
	}

	public final static float drawRun(char[] str, int len, float x, float y, FontGraphics g, CompositeFont cf,
			TextLayoutEngine node, int offset, int sta, short dr, byte bnt, boolean tab, int symbol,
			int fontHeightType, float lineEnd) {
		g.setLeafDir((byte) dr);
		if (dr == 1) {
			return drawRunLeftToRight(str, len, x, y, g, cf, node, offset, sta, bnt, tab, symbol, fontHeightType,
					lineEnd);
		}
		if (dr == 2 && (byte) (bnt >> 4) == 0 && (byte) (bnt & 0xf) == 0) {
			return drawRunVertical(str, len, x, y, g, cf, node, offset, sta, bnt, tab, symbol, fontHeightType,
					lineEnd);
		}
		return drawRunRightToLeft(str, len, x, y, g, cf, node, offset, sta, bnt, tab, symbol, fontHeightType,
				lineEnd);
	}

	/**
	 * 按字符单元高度测量文本的长度，超过 dendity 即停止。
	 */
	public final static float measureTextWidth(char[] str, com.android.a.a.m fm, CharStyle cs, float offset,
			TextLayoutEngine node, int fontWidth, boolean tab, short direction, int fontHeightType, float dendity,
			int symbol) {
		CompositeFont cf = FontCache.getFontMetrics(fm.getFont());
		float w1 = cf.measureHeight(cs);
		float w2 = cf.asianFont.getHeightFor(cs);
		int end = str.length;
		float x = offset;

		for (int i = 0; i < end; i++) {
			char c = str[i];
			boolean last = i == end - 1;
			char nextChar = last ? '\0' : str[i + 1];

			if (fontHeightType == 2 && Character.isDigit(c)) {
				if (symbol != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, fontHeightType);
					c = str[i];
				}
				x += cf.measureHeight(cs);
			} else if (!emo.commonkit.font.CharUtil.isAsianChar(c, tab, symbol)) {
				if (c == ' ') {
					char prevChar = (i == 0) ? '\0' : str[i - 1];
					if (node != null && node.shouldAdjustPair(prevChar, nextChar, fontWidth + i,
							cf.normalFont.familyName)) {
						x += w2;
					} else {
						x += w1;
					}
				} else if (!FontNameUtil.isNoBreakSpace(c) && c != '\t') {
					if (isPrintableChar(c)) {
						if (FontNameUtil.isArabic(c)) {
							x += cf.measureHeight(cs);
							int extraInfo;
							if (node != null) {
								extraInfo = node.getTabStop(fontWidth + i);
							} else {
								extraInfo = 0;
							}
							if (extraInfo != 0) {
								int count = (extraInfo & ~0xffffff) >> 24;
								if (count != 0) {
									x += cf.measureHeight(cs) * count;
								}
							}
						} else {
							x += cf.measureHeight(cs);
							if (node != null && cs.shadow) {
								x += node.getKerning(fontWidth + i, c, nextChar, cs, cf.normalFont, last);
							}
						}
					}
				} else {
					x += w1;
				}
			} else {
				x += cf.measureHeight(cs);
			}
			if (x - offset > dendity) {
				break;
			}
		}
		return x - offset;
	}

	/**
	 * 测量一行的宽度，超过 dendity 即停止。
	 * 
	 * @return 一行中绘制的实际的宽度
	 */
	public final static float measureSpanWithLimit(char[] str, com.android.a.a.m fm, CharStyle cs, Document2 doc,
			LayoutContext lc, CharAttributes sa, float offset, TextLayoutEngine node, int fontWidth, boolean tab,
			short direction, int fontHeightType, float dendity, int symbol) {

		if (str.length == 0) {
			return 0.0F;
		}
		CompositeFont cf = FontCache.getFontMetrics(fm.getFont());

		float w1 = cf.measureCharWithFlags(' ', cs, tab, symbol);
		float w2 = cf.asianFont.getSpaceBoundaryWidth(cs);

		int end = str.length;
		float x = offset;

		for (int i = 0; i < end; i++) {
			char c = str[i];
			char nextChar = i == end - 1 ? '\0' : str[i + 1];
			if (fontHeightType == 2 && Character.isDigit(c)) {
				if (symbol != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, fontHeightType);
					c = str[i];
				}
				x += FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, cs, tab, symbol)
						: cf.measureUnicodeChar(c, cs, tab, symbol);
			} else if (!emo.commonkit.font.CharUtil.isAsianChar(c, tab, symbol)) {
				if (c == ' ') {
					char prevChar = (i == 0) ? '\0' : str[i - 1];
					if (node != null && node.shouldAdjustPair(prevChar, nextChar, fontWidth + i,
							cf.normalFont.familyName)) {
						x += w2;
					} else {
						x += w1;
					}
				} else if (!FontNameUtil.isNoBreakSpace(c) && c != '\t') {
					if (c != '\u000b' && c != '\n' && c != '\r') {
						if (isPrintableChar(c)) {
							if (FontNameUtil.isArabic(c)) {
								x += cf.measureReservedChar(c, cs, tab, symbol);
								int extraInfo;
								if (node != null) {
									extraInfo = node.getTabStop(fontWidth + i);
								} else {
									extraInfo = 0;
								}
								if (extraInfo != 0) {
									int count = (extraInfo & ~0xffffff) >> 24;
									if (count != 0) {
										x += cf.measureReservedChar('\u0640', cs, tab, symbol) * count;
									}
								}
							} else {
								float dx = FontNameUtil.measureChar(cf, c, cs, tab, symbol,
										FontNameUtil.isNoBreakSpace(c)); // choice: the no-break test whose width the mark is drawn over, as ViewUtil:1793-1814 has it
								x += dx;
							}
						}
					} else {
						x += 8.0F;
					}
				} else {
					x += w1;
				}
			} else {
				float dx = cf.measureUnicodeChar(c, cs, tab, symbol); // choice: the composite font measures the char in the font its script takes (as line 614 does)
				x += dx;
			}
			if (x - offset > dendity) {
				break;
			}
		}
		return x - offset;
	}

	/**
	 * 设置或清除指定的位。
	 */
	public static int setBit(int val, int bit, boolean set) {
		int mask = 1 << bit;
		return set ? val | mask : val & ~mask;
	}

	public final static int findLineBreak(char[] str, com.android.a.a.m fm, CharStyle cs, float start, float end,
			TextLayoutEngine node, int offset, short direction, boolean tab, int fontHeightType, int symbol) {

		return findLineBreakByDirection(str, fm, cs, start, end, node, offset, true, direction, tab,
				fontHeightType, symbol);

	}

	/**
	 * 寻找中断 在某一条文本流中。
	 */
	public final static int findLineBreakByDirection(char[] str, com.android.a.a.m fm, CharStyle cs, float start,
			float end, TextLayoutEngine node, int o, boolean isTemp, short direction, boolean tab,
			int fontHeightType, int symbol) {

		if (direction == 2) {
			return findLineBreakLtr(str, fm, cs, start, end, node, o, isTemp, tab, fontHeightType, symbol);
		}
		return findBreakIndexRtlCore(str, fm, cs, start, end, node, o, isTemp, tab, fontHeightType, symbol);
	}

	public final static int findLineBreakLtr(char[] str, com.android.a.a.m fm, CharStyle cs, float start, float end,
			TextLayoutEngine node, int o, boolean isTemp, boolean tab, int fontHeightType, int symbol) {

		if (end <= start) {
			return 0;
		}

		CompositeFont cf = FontCache.getFontMetrics(fm.getFont());

		float w = cf.measureHeight(cs);
		float w1 = cf.asianFont.getHeightFor(cs);

		int len = str.length;
		float sum = start;
		for (int i = 0; i < len; i++) {
			char c = str[i];
			boolean last = i == len - 1;
			char nextChar = last ? '\0' : str[i + 1];
			float prevACC;
			if (fontHeightType != 2 || !Character.isDigit(c)) {
				prevACC = sum;
				if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, symbol)) {
					sum = prevACC + cf.measureHeight(cs);
				} else if (c == ' ') {
					char prevChar = (i == 0) ? '\0' : str[i - 1];
					if (node != null && node.shouldAdjustPair(prevChar, nextChar, o + i, cf.normalFont.familyName)) {
						sum = prevACC + w1;
					} else {
						sum = prevACC + w;
					}
				} else if (!FontNameUtil.isNoBreakSpace(c) && c != '\t') {
					if (isPrintableChar(c)) {
						if (FontNameUtil.isArabic(c)) {
							sum = prevACC + cf.measureReservedChar(c, cs, tab, symbol);
							int extraInfo;
							if (node != null) {
								extraInfo = node.getTabStop(o + i);
							} else {
								extraInfo = 0;
							}
							if (extraInfo != 0) {
								int count = (extraInfo & ~0xffffff) >> 24;
								if (count != 0) {
									sum += cf.measureReservedChar('\u0640', cs, tab, symbol) * count;
								}
							}
						} else {
							float next = prevACC + cf.measureHeight(cs);
							if (node != null && cs.shadow) {
								next += node.getKerning(o + i, c, nextChar, cs, cf.normalFont, last);
							}
							sum = next;
						}
					} else {
						sum = prevACC;
					}
				} else {
					sum = prevACC + w;
				}
			} else {
				if (symbol != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, fontHeightType);
					c = str[i];
				}
				float next = (FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, cs, tab, symbol)
						: cf.measureUnicodeChar(c, cs, tab, symbol)) + sum;
				prevACC = sum;
				if (node != null && cs.shadow) {
					next += node.getKerning(o + i, c, nextChar, cs, cf.normalFont, last);
				}
				sum = next;
			}
			if (isInRange(end, prevACC, 5) && isInRange(end, sum, 1)) {
				if (isTemp && !(end - prevACC < sum - end)) {
					return i + 1;
				}
				return i;
			}
		}
		return len;
	}

	/**
	 * 按给定宽度截取一行可容纳的字符，并设置视图的宽度（或高度）与断行位置。
	 * 
	 * @return 0 全部容纳，1 宽度已满，2 遇到换行符
	 */
	public static int fitTextToWidth(char[] str, CompositeFont cf, CharStyle cs, float maxWidth,
			TextLayoutEngine node, int offset, boolean tab, int symbol, StyledView view, int flags,
			int fontHeightType) {
		float spaceWidth = cf.normalFont.measureCharWithFlags(' ', cs, tab, fontHeightType);
		float specialWidth = cf.asianFont.getSpaceBoundaryWidth(cs);
		boolean firstAllowed = isBitSet(flags, 4);
		int len = str.length;
		int result = 0;
		// 行尾空白的状态
		int trailState = -1;
		int index = 0;
		float width = 0.0F;
		float fitWidth = 0.0F;
		while (index < len) {
			char c = str[index];
			char nextChar = index == len - 1 ? '\0' : str[index + 1];
			if (symbol != 2 || !Character.isDigit(c)) {
				if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, fontHeightType)) {
					if (trailState != 0 && c == '\u3000') {
						trailState = 1;
					} else {
						trailState = 0;
					}
					width += cf.measureUnicodeChar(c, cs, tab, fontHeightType); // choice: the composite font measures the char in the font its script takes (as line 614 does)
				} else if (c == ' ') {
					if (trailState != 0) {
						trailState = 1;
					}
					char prevChar = index == 0 ? '\0' : str[index - 1];
					if (node != null && node.shouldAdjustPair(prevChar, nextChar, offset + index,
							cf.normalFont.familyName)) {
						width += specialWidth;
					} else {
						width += spaceWidth;
					}
				} else if (!FontNameUtil.isNoBreakSpace(c)) {
					if (c == '\t') {
						width += spaceWidth;
						trailState = trailState == 0 ? 0 : 3;
					} else if (isPrintableChar(c)) {
						if (FontNameUtil.isArabic(c)) {
							width += cf.arabFont.measureCharByStyle(c, cs, tab, fontHeightType);
							int extraInfo;
							if (node != null) {
								extraInfo = node.getTabStop(offset + index);
							} else {
								extraInfo = 0;
							}
							if (extraInfo != 0) {
								int count = (extraInfo & ~0xffffff) >> 24;
								if (count != 0) {
									width += cf.measureReservedChar('\u0640', cs, tab, fontHeightType) * count;
								}
							}
							trailState = 0;
						} else {
							width += FontNameUtil.measureChar(cf, c, cs, tab, fontHeightType,
									FontNameUtil.isNoBreakSpace(c)); // choice: the no-break test whose width the mark is drawn over, as ViewUtil:1793-1814 has it
							trailState = 0;
						}
					} else {
						if (c == '\u000b' || c == '\n' || c == '\r') {
							if (trailState != 0) {
								trailState = 2;
							}
							index++;
							view.setExtraSpace(8.0F);
							result = 2;
							break;
						}
						if ((c == '\f' || c == '\u000e' || c == '\u000f') && trailState != 0) {
							trailState = 2;
						}
					}
				} else {
					if (trailState == 0) {
						trailState = 0;
					} else {
						trailState = 1;
					}
					width += spaceWidth;
				}
			} else {
				if (fontHeightType != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, index, 1, symbol);
					c = str[index];
				}
				width += FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, cs, tab, fontHeightType)
						: cf.measureUnicodeChar(c, cs, tab, fontHeightType);
				trailState = 0;
			}
			// 公式需加上地址栏两侧的留白
			float measured = view.getDocument().getAttributeStyleManager()
					.getFormula(view.getElement().getAttributes()) == 1
							? width + MainApp.getInstance().getContext().getResources()
									.getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr) * 2
							: width;
			if (!isInRange(measured, maxWidth, 4)) {
				index++;
				fitWidth = width;
				continue;
			}
			if (!firstAllowed || index != 0) {
				if (node.isAtomic()) {
					Document2 document = view.getDocument();
					int contentType = document.getContentType();
					int type = contentType == 0
							&& (view.getStartOffset(document) & ~0xffffffffL) == 5764607523034234880L ? 13
									: contentType;
					if (FontNameUtil.isHangingPunctuation(str[index], type)) { // choice: the hanging test of the twin line breaker ViewUtil:4084-4091 (same content type 13 reading)
						index++;
						fitWidth = width;
					}
				}
			} else {
				index++;
				fitWidth = width;
			}
			result = 1;
			break;
		}
		float finalWidth = view.getDocument().getAttributeStyleManager()
				.getFormula(view.getElement().getAttributes()) == 1
						? fitWidth + MainApp.getInstance().getContext().getResources()
								.getDimensionPixelSize(R.dimen.ss_formula_bar_address_padding_lr) * 2
						: fitWidth;
		view.setSpaceState((byte) trailState);
		view.setLength(offset + index);
		short direction = view.getDirection();
		if (direction != 0 && direction != 1) {
			view.setHeight(finalWidth);
		} else {
			view.setWidth(finalWidth);
		}
		return result;
	}

	/**
	 * 按等高字符单元截取一行可容纳的字符，并设置视图的宽度（或高度）与断行位置。
	 * 
	 * @return 0 全部容纳，1 已满，2 遇到换行符
	 */
	public static int fitVerticalText(char[] str, CompositeFont cf, CharStyle cs, float maxHeight,
			TextLayoutEngine node, int offset, boolean tab, int symbol, StyledView view, int flags,
			LayoutContext lc, BreakInfo info, int fontHeightType) {
		boolean firstAllowed = isBitSet(flags, 4);
		float cellHeight = cf.normalFont.getHeightFor(cs);
		int len = str.length;
		float height = 0.0F;
		float fitHeight = 0.0F;
		int index = 0;
		int result;
		while (true) {
			if (index >= len) {
				result = 0;
				break;
			}
			char c = str[index];
			if (symbol == 2 && Character.isDigit(c)) {
				if (fontHeightType != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, index, 1, symbol);
					c = str[index];
				}
				height += cellHeight;
			} else if (!emo.commonkit.font.CharUtil.isAsianChar(c, tab, fontHeightType) && c != ' '
					&& !FontNameUtil.isNoBreakSpace(c) && c != '\t') {
				if (!isPrintableChar(c)) {
					if (c == '\u000b' || c == '\n' || c == '\r') {
						index++;
						view.setExtraSpace(8.0F);
						result = 2;
						break;
					}
				} else if (FontNameUtil.isArabic(c)) {
					height += cellHeight;
					int extraInfo;
					if (node != null) {
						extraInfo = node.getTabStop(offset + index);
					} else {
						extraInfo = 0;
					}
					if (extraInfo != 0) {
						int count = (extraInfo & ~0xffffff) >> 24;
						if (count != 0) {
							height += cf.measureHeight(cs) * count;
						}
					}
				} else {
					height += cellHeight;
				}
			} else {
				height += cellHeight;
			}
			if (!isInRange(height, maxHeight, 4)) {
				index++;
				fitHeight = height;
				continue;
			}
			if (!firstAllowed || index != 0) {
				if (node.isAtomic()) {
					Document2 document = view.getDocument();
					int contentType = document.getContentType();
					int type = contentType == 0
							&& (view.getStartOffset(document) & ~0xffffffffL) == 5764607523034234880L ? 13
									: contentType;
					if (FontNameUtil.isHangingPunctuation(str[index], type)) { // choice: the hanging test of the twin line breaker ViewUtil:4084-4091 (same content type 13 reading)
						index++;
						fitHeight = height;
					}
				}
			} else {
				index++;
				fitHeight = height;
			}
			result = 1;
			break;
		}
		view.setLength(offset + index);
		short direction = view.getDirection();
		if (direction != 0 && direction != 1) {
			view.setHeight(fitHeight);
		} else {
			view.setWidth(fitHeight);
		}
		return result;
	}

	public final static LayoutView findLeafView(STWord word, long offset, boolean preLeaf) {
		return findLeafView(word, offset, preLeaf, false);
	}

	/**
	 * 查找叶子节点 视图
	 * 
	 * @param word
	 * @param offset
	 * @param preLeaf
	 * @param forCursor
	 * @return
	 */
	public final static LayoutView findLeafView(STWord word, long offset, boolean preLeaf, boolean forCursor) {

		Document2 doc = word.getDocument();
		LayoutView rootView = findViewAt(word, offset, preLeaf);
		if (rootView != null) {
			if (rootView.getType() == 4) {
				rootView = TableUtils2.findCellAt(rootView, offset, preLeaf);
			}
			if (rootView != null && rootView.getType() == 3) {
				LayoutView childView = rootView.getChildView();
				outer: while (true) {
					LayoutView lastLeaf = null;
					while (childView != null) {
						if (childView.getType() != 1) {
							lastLeaf = childView;
						}
						// 进入段落的等级
						while (forCursor && childView != null && childView.getType() != 1) {
							childView = childView.getChildView();
						}
						if (childView == null) {
							return null;
						}
						long stOffset = childView.getStartOffset(doc);
						long enOffset = childView.getEndOffset(doc);
						if (stOffset <= offset && enOffset > offset || enOffset == offset && preLeaf) {
							return childView;
						}
						childView = childView.getNextView();
						if (forCursor && childView == null && lastLeaf != null) {
							childView = lastLeaf.getNextView();
							continue outer;
						}
					}
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 用给定画刷填充背景区域。
	 */
	public static void fillBackground(FontGraphics g, float x, float y, float width, float height, float scale,
			RootView root, com.android.a.a.aa paint) {
		com.android.a.a.aa oldPaint = g.getPaint();
		g.setPaint(paint);
		g.fillRect(0, 0, (int) (width * scale), (int) (height * scale));
		g.setPaint(oldPaint);
	}

	/**
	 * 绘制删除线与下划线（含输入法组字时的下划线）。
	 */
	public static void drawDecorations(StyledView view, CharStyle style, FontGraphics g, CompositeFont cf, float x,
			float y, float originX, float originY, float width, float height, float lineWidth, float baseline,
			short direction, byte bnt, float scale) {
		byte underline = style.underline;
		if (underline <= 1 && style.strike == 0) {
			return;
		}
		LayoutView parent = view.getParent();
		if (cf.normalFont.style == 1 || cf.normalFont.style == 3) {
			lineWidth *= 1.05F;
		}
		short parentDirection = parent.getParent().getDirection();
		float inputWidth = 0.0F;
		float scriptShift;
		if (style.underline > 1) {
			scriptShift = style.strikeMode == 2
					? cf.getFont().getSizeFloat() * FontFileParseKit.SCRIPT[0] / 5.0F
					: 0.0F;
			if (style.charPosition > 0.0F) { // choice: the vertical character offset is CharStyle.charPosition
				float tracking = style.charPosition;
				if (parentDirection != 1) {
					baseline += tracking;
				} else {
					baseline -= tracking;
				}
			}
		} else {
			scriptShift = 0.0F;
		}
		boolean vertical = direction == 2 || direction == 3;
		float minInputWidth = 2.0F;
		int length;
		float lineX;
		float lineY;
		if (vertical) {
			if (direction == 3) {
				length = (int) (height - y) + (int) y;
			} else {
				length = (int) (height + y) - (int) y;
			}
			byte leafDir = (byte) (bnt >> 4);
			if (leafDir == 1 && (byte) (bnt & 0xf) == 1) {
				if (style.strikeMode != 2) {
					if (style.strikeMode == 1) {
						lineX = (float) (x + baseline * 1.95);
					} else {
						lineX = x;
					}
				} else {
					lineX = (float) (x + baseline * 0.4);
					x -= scriptShift * 2.0F;
				}
			} else if (leafDir == 3 && (byte) (bnt & 0xf) == 3) {
				if (style.strikeMode == 2) {
					lineX = x - baseline;
					x += cf.getFont().getSizeFloat() * FontFileParseKit.SCRIPT[0] / 5.0F * 2.5F;
				} else if (style.strikeMode == 1) {
					lineX = 3.55F * baseline + x;
					x -= cf.getFont().getSizeFloat() * FontFileParseKit.SCRIPT[3] / 5.0F * 7.0F;
				} else {
					lineX = x;
				}
			} else if (leafDir != 0 || (byte) (bnt & 0xf) != 1) {
				if (leafDir == 0 && (byte) (bnt & 0xf) == 0) {
					lineX = x + 1.0F;
				} else {
					lineX = x;
				}
			} else if (style.strikeMode != 2) {
				if (style.strikeMode == 1) {
					lineX = baseline * 1.7F + x;
				} else {
					lineX = x;
				}
			} else {
				lineX = (float) (x - baseline * 0.25);
				x -= scriptShift * 2.0F;
			}
			if (style.underline > 1) {
				if (parent.getDirection() == 2) {
					lineX = lineX - cf.measureAscent(style) + cf.normalFont.fontSize / 4.5F - baseline;
				} else {
					lineX += baseline * 1.7F;
				}
			}
			lineY = y - view.getTopInset();
			y -= view.getTopInset();
		} else {
			length = direction == 1 ? (int) (width - x) + (int) x : (int) (width + x) - (int) x;
			if (style.underline > 1) {
				lineY = y + ((style.underline & 0x20) == 0
						? baseline * (style.strikeMode == 2 ? 1.05F : style.strikeMode == 1 ? 0.8F : 1.3F)
						: baseline);
			} else {
				lineY = y;
			}
			lineX = x - view.getLeftInset();
			x -= view.getLeftInset();
		}
		if (length > 0) {
			if (direction == 1) {
				lineX -= width;
				x -= width;
			} else if (direction == 3) {
				lineY -= height;
				y -= height;
			}
			LayoutContext context = null;
			RootView root = view.getRoot();
			if (root != null) {
				context = root.getLayoutContext();
			}
			boolean fixedMode;
			boolean canOverflow;
			if (context != null) {
				fixedMode = context.overflowMode == 1;
				if (!fixedMode && !context.overflowEnabled) {
					canOverflow = false;
				} else {
					canOverflow = context.overflowMode != 2;
				}
			} else {
				fixedMode = false;
				canOverflow = false;
			}
			if (!vertical) {
				float layoutLocation = view.getLayoutLocation((byte) 0);
				float layoutSpan = view.getLayoutSpan((byte) 0);
				float parentWidth = parent.getWidth();
				if (canOverflow) {
					float outerWidth = parent.getParent().getWidth();
					if (parentWidth + parent.getX() > outerWidth) {
						float extra = !fixedMode && parent.getType() == 51 ? ((ParagraphView) parent).getExtraSpace()
								: 0.0F;
						parentWidth = Math.max(outerWidth, parentWidth + parent.getX() - extra) - parent.getX();
					}
				} else if (parent.getType() == 51) {
					parentWidth -= ((ParagraphView) parent).getExtraSpace();
				}
				if (layoutLocation + layoutSpan > parentWidth) {
					float span = parentWidth - layoutLocation;
					length = (int) span;
				}
			} else {
				float layoutLocation = view.getLayoutLocation((byte) 1);
				float span = view.getLayoutSpan((byte) 1);
				float parentHeight = parent.getHeight();
				if (parent.getDirection() == 2) {
					if (canOverflow) {
						float outerHeight = parent.getParent().getHeight();
						if (parent.getY() + parentHeight > outerHeight) {
							float extra = parent.getType() == 51 ? ((ParagraphView) parent).getExtraSpace() : 0.0F;
							parentHeight = Math.max(outerHeight, parentHeight + parent.getY() - extra)
									- parent.getY();
						}
					} else if (parent.getType() == 51) {
						parentHeight -= ((ParagraphView) parent).getExtraSpace();
					}
					if (layoutLocation + span > parentHeight) {
						span = (int) (parentHeight - layoutLocation);
					}
				} else if (canOverflow) {
					parent.getParent().getHeight();
					if (layoutLocation + parent.getY() < 0.0F) {
						parent.getY();
						span += parent.getY();
					}
				} else if (parent.getType() == 51) {
					float extra = ((ParagraphView) parent).getExtraSpace();
					if (layoutLocation < extra) {
						span -= extra - layoutLocation;
					}
				}
				length = (int) span;
			}
			if (length <= 0) {
				return;
			}
			if (style.strike == 1) {
				g.drawSingleStrikeThrough(x, y, length, parentDirection, vertical, scale);
			} else if (style.strike == 2) {
				g.drawDoubleStrikeThrough(x, y, length, parentDirection, vertical, scale);
			}
			if (style.underline > 1) {
				int showType = g.getShowType();
				if (style.shadow && showType != 2) {
					float shadowOffset = cf.normalFont.fontSize / 25.0F;
					if (shadowOffset < 1.0F) {
						shadowOffset = 1.0F;
					}
					g.setColor(com.android.a.a.g.underlineShadow);
					g.drawUnderline(lineX + shadowOffset, shadowOffset + lineY, length, lineWidth, underline, false,
							vertical, scale);
				}
				g.setColor(style.effectType != 2 && style.effectType != 3 || showType == 1
						? showType == 2 ? com.android.a.a.g.monochromeText : style.color
						: StyleConstants.GRAY_COLOR); // choice: effect types 2 and 3 draw their base pass in GRAY_COLOR, then the shifted copy, as FontGraphics does for the glyphs and bullets
				float lineLength = length;
				g.drawUnderline(lineX, lineY, lineLength, lineWidth, underline, false, vertical, scale);
				if (showType != 2) {
					if (style.effectType == 2) {
						g.setColor(style.color);
						float pixel = 1.0F / scale;
						g.drawUnderline(lineX - pixel, lineY - pixel, lineLength, lineWidth, underline, false,
								vertical, scale);
					} else if (style.effectType == 3) {
						g.setColor(style.color);
						float pixel = 1.0F / scale;
						g.drawUnderline(lineX + pixel, pixel + lineY, lineLength, lineWidth, underline, false,
								vertical, scale);
					}
				}
				// 输入法组字中的下划线
				if ((style.underline & 0x20) != 0) {
					long inputOffset = getInputOffsets()[0];
					if (inputOffset < 0L) {
						return;
					}
					if (view.getType() == 50) {
						Document2 document = view.getDocument();
						long startOffset = view.getStartOffset(document);
						boolean whole;
						if (inputOffset >= view.getEndOffset(document)) {
							whole = true;
						} else {
							long count = inputOffset - startOffset;
							if (count > 0L) {
								String textString = document.getTextString(startOffset, count);
								inputWidth = 0.0F;
								if (textString != null) {
									for (int i = 0; i < textString.length(); i++) {
										inputWidth += cf.measureUnicodeChar(textString.charAt(i), style, false, 0);
									}
								}
								if (inputWidth > 0.0F) {
									g.drawUnderline4Input(lineX, lineY, inputWidth, lineWidth, underline, false,
											vertical, scale, true);
								}
							}
							if (!(scale <= 1.0F)) {
								minInputWidth = 2.0F / scale;
							}
							if (vertical) {
								lineLength = lineLength - inputWidth + minInputWidth;
								lineY += inputWidth;
							} else {
								lineLength = lineLength - inputWidth + minInputWidth;
								lineX = lineX + inputWidth + minInputWidth;
							}
							whole = false;
						}
						g.drawUnderline4Input(lineX, lineY, lineLength, lineWidth, underline, false, vertical, scale,
								whole);
					}
				}
			}
		}
	}

	/**
	 * 自左向右逐字绘制文本。
	 */
	private static final float drawRunRightToLeft(char[] str, int len, float x, float y, FontGraphics g,
			CompositeFont cf, TextLayoutEngine node, int offset, int fontWidth, byte bnt, boolean tab, int symbol,
			int fontHeightType, float lineEnd) {

		CharStyle fa = g.getFontAttr();
		float spaceAdvance = cf.measureCharWithFlags(' ', fa, tab, fontHeightType);
		float noBreakSpaceAdvance = cf.asianFont.getSpaceBoundaryWidth(fa);
		com.android.a.a.ae r = g.getClipBounds();
		int limit = (int) ((r.a + r.c + 0.5F) / lineEnd);

		boolean uk = (fa.underline & 0x20) != 0;
		long inputOffset = -1L;
		com.android.a.a.g tmp_dst = null;
		if (uk) {
			inputOffset = getInputOffsets()[0];
			if (inputOffset >= 0L) {
				tmp_dst = g.getColor();
			}
		}
		boolean hasLeftMark;
		boolean hasRightMark;
		if (node != null) {
			hasLeftMark = node.getTabAlign() == 3;
			hasRightMark = node.getTabAlign() == 4;
		} else {
			hasLeftMark = false;
			hasRightMark = false;
		}
		float prevX = x;
		boolean callColor = false;
		int i = 0;
		int count = 0;
		float startX = 0.0F;
		float end = 0.0F;
		while (i < len && !(x > limit)) {
			char c = str[i];
			int r1 = len - 1;
			boolean last = i == r1;
			// 组字中的文字改变颜色
			if (inputOffset >= 0L && !callColor && inputOffset <= offset + i) {
				g.setColor(ThemeColors.composingTextColor);
				callColor = true;
			}
			char nextChar = last ? '\0' : str[i + 1];
			if (symbol == 2 && Character.isDigit(c)) {
				float dx = hasRightMark ? node.getCharSpacing(offset + i) : 0.0F;
				float kerning;
				if (node != null && fa.shadow) {
					kerning = node.getKerning(offset + i, c, nextChar, fa, cf.normalFont, last);
				} else {
					kerning = 0.0F;
				}
				if (fontHeightType != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, symbol);
					c = str[i];
				}
				if (FontNameUtil.useNormalFont(c)) {
					end = cf.normalFont.measureCharFull(c, fa, tab, fontHeightType);
				} else {
					end = cf.measureUnicodeChar(c, fa, tab, fontHeightType);
				}
				x += end + dx + kerning;
				if (FontNameUtil.useAsianFont(c)) {
					g.drawCharsInAsianFont(str, i, 1, prevX, y, end, 0.0F, (short) 0, fontHeightType, lineEnd);
				} else if (FontNameUtil.useNormalFont(c)) {
					g.drawCharsInNormalFont(str, i, 1, prevX, y, end, 0.0F, (short) 0, fontHeightType, lineEnd);
				} else {
					g.drawCharsInNormalFont(str, i, 1, prevX, y, end, 0.0F, (short) 0, fontHeightType, lineEnd);
				}
			} else if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, fontHeightType)) {
				if (FontNameUtil.hasVerticalForm(c)) {
					g.setCharDirection((byte) (bnt & 0xf));
				} else if (FontNameUtil.usesFullDirection(c)) {
					g.setCharDirection(bnt);
				} else {
					g.setCharDirection((byte) (bnt >> 4));
				}
				float dx = !hasLeftMark && !hasRightMark ? 0.0F : node.getCharSpacing(offset + i);
				end = cf.measureUnicodeChar(c, fa, tab, fontHeightType); // choice: the composite font measures the char in the font its script takes (as line 614 does)
				x += end + dx;
				if (c != '\u3000' && c != '\u2003') {
					if (FontNameUtil.isFullWidthForm(c)) {
						g.drawCharsInAsianFont(str, i, 1, prevX, y, end, 0.0F, (short) 0, fontHeightType, lineEnd);
					} else {
						g.drawCharsInAsianFont(str, i, 1, prevX, y, end, 0.0F, (short) 0, fontHeightType, lineEnd);
					}
				} else {
					g.drawFullwidthSpace(prevX, y, 1, false, fontWidth, x - prevX, lineEnd);
				}
				g.setCharDirection((byte) 0);
			} else {
				if (c == ' ') {
					float dx;
					if (!hasLeftMark && !hasRightMark) {
						dx = 0.0F;
					} else {
						dx = node.getCharSpacing(offset + i);
					}
					count++;
					if (count == 1) {
						startX = x;
					}
					char prevChar = (i == 0) ? '\0' : str[i - 1];
					x += node != null && node.shouldAdjustPair(prevChar, nextChar, offset + i, cf.normalFont.familyName)
							? noBreakSpaceAdvance + dx
							: spaceAdvance + dx;
					// 连续空格结束时一起绘制
					if (i == r1 || str[i + 1] != ' ') {
						g.drawSpace(startX, y, count, false, fontWidth, x - startX, 0, (short) 0, lineEnd);
						count = 0;
					}
				} else if (!FontNameUtil.isNoBreakSpace(c)) {
					if (c == '\t') {
						float tabEnd = x + spaceAdvance;
						g.drawTab(x, y, tabEnd - x, (short) 0, 0, lineEnd);
						x = tabEnd;
					} else if (c != '\n' && c != '\r') {
						if (c == '\u000b') {
							g.drawTextBreak(x, y, (short) 0, false, lineEnd);
							x += 8.0F;
						} else {
							if (c == '\f') {
								if (node != null) {
									node.paintLeader(null, g, x, y, offset + i, (byte) 2, (short) 0, bnt,
											lineEnd);
								}
							} else if (c == '\u000e') {
								if (node != null) {
									node.paintLeader(null, g, x, y, offset + i, (byte) 1, (short) 0, bnt,
											lineEnd);
								}
							} else if (c != '\u000f') {
								if (c != '\uffff') {
									if (FontNameUtil.isUnicodeControl(c)) {
										g.drawUnicodeCtrlChar(c, x, y, false, true, lineEnd);
									} else if (FontNameUtil.isArabic(c)) {
										int extraInfo;
										if (node != null) {
											extraInfo = node.getTabStop(offset + i);
										} else {
											extraInfo = 0;
										}
										if (extraInfo != 0) {
											// 高8位为延长线个数，次8位为延长线的位置
											int count1 = (~0xffffff & extraInfo) >> 24;
											int state = (0xff0000 & extraInfo) >> 16;
											if (state == 1) {
												char[] kashida = { '\u0640' };
												int j = 0;
												while (j < count1) {
													float w = cf.measureReservedChar(kashida[0], fa, tab,
															fontHeightType);
													x += w;
													g.drawCharsInArabFont(kashida, 0, 1, prevX, y, w, (short) 0,
															fontHeightType, lineEnd);
													j++;
													prevX = x;
												}
											}
											end = cf.measureUnicodeChar(c, fa, tab, fontHeightType);
											x += end;
											g.drawCharsInArabFont(str, i, 1, prevX, y, end, (short) 0,
													fontHeightType, lineEnd);
											if (state == 2) {
												char[] kashida = { '\u0640' };
												int j = 0;
												while (j < count1) {
													end = cf.measureReservedChar(kashida[0], fa, tab,
															fontHeightType);
													g.drawCharsInArabFont(kashida, 0, 1, x, y, end, (short) 0,
															fontHeightType, lineEnd);
													j++;
													x += end;
												}
											}
										} else {
											if (!FontNameUtil.isArabicJoiner(c)) {
												end = cf.measureUnicodeChar(c, fa, tab, fontHeightType);
												x += end;
											}
											g.drawCharsInArabFont(str, i, 1, prevX, y, end, (short) 0,
													fontHeightType, lineEnd);
										}
									} else {
										float dx = hasRightMark ? node.getCharSpacing(offset + i) : 0.0F;
										float kerning = node != null && fa.shadow
												? node.getKerning(offset + i, c, nextChar, fa, cf.normalFont, last)
												: 0.0F;
										boolean noPrintFix = FontNameUtil.isNoBreakSpace(c); // choice: the no-break test whose width the mark is drawn over, as ViewUtil:1793-1814 has it
										end = FontNameUtil.measureChar(cf, c, fa, tab, fontHeightType,
												noPrintFix);
										x += end + dx + kerning;
										if (noPrintFix) {
											g.drawNoBreakSpace(c, prevX, y, end, (short) 0, lineEnd);
										} else {
											g.drawCharsInNormalFont(str, i, 1, prevX, y, end, 0.0F, (short) 0,
													fontHeightType, lineEnd);
										}
									}
								}
							} else if (node != null) {
								node.paintLeader(null, g, x, y, offset + i, (byte) 0, (short) 0, bnt, lineEnd);
							}
						}
					} else {
						g.drawReturn(x, y, (short) 0, false, lineEnd);
						x += 8.0F;
					}
				} else {
					float dx = !hasLeftMark && !hasRightMark ? 0.0F : node.getCharSpacing(offset + i);
					count++;
					if (count == 1) {
						startX = x;
					}
					x += spaceAdvance + dx;
					// 连续的不换行空格结束时一起绘制
					if (i == r1 || !FontNameUtil.isNoBreakSpace(str[i + 1])) {
						g.drawSpace(startX, y, count, false, fontWidth, x - startX, 1, (short) 0, lineEnd);
						count = 0;
					}
				}
			}
			i++;
			prevX = x;
		}
		if (callColor && tmp_dst != null) {
			g.setColor(tmp_dst);
		}
		return x;
	}

	/**
	 * 竖行
	 */
	private final static float drawRunVertical(char[] str, int len, float x, float y, FontGraphics g,
			CompositeFont cf, TextLayoutEngine node, int offset, int fontWidth, byte bnt, boolean tab, int symbol,
			int fontHeightType, float lineEnd) {
		final CharStyle fa = g.getFontAttr();
		float cellHeight = cf.measureHeight(fa);
		float shift = cf.measureAscent(fa); // choice: as drawTextRun2 (wp ViewUtil), x - k*ascent and y + ascent for upright Asian chars
		float asianHeight = cf.asianFont.getHeightFor(fa);
		float normalHeight = cf.normalFont.getHeightFor(fa);
		float arabHeight = cf.arabFont.getHeightFor(fa);
		if ((0x8000 & fontHeightType) != 0) {
			// 根据字体来适配
			if (FontFileParseKit.isAddSpecialHeightFont(cf.asianFont.fontSpec.familyHash)) {
				asianHeight = cf.asianFont.getPlatformHeight(fa);
			}
			if (FontFileParseKit.isAddSpecialHeightFont(cf.normalFont.fontSpec.familyHash)) {
				normalHeight = cf.normalFont.getPlatformHeight(fa);
			}
			if (FontFileParseKit.isAddSpecialHeightFont(cf.arabFont.fontSpec.familyHash)) {
				arabHeight = cf.arabFont.getPlatformHeight(fa);
			}
		}
		com.android.a.a.ae clipBounds = g.getClipBounds();
		final int limit = (int) ((clipBounds.b + clipBounds.d) / lineEnd);

		boolean hasLeftMark;
		boolean hasRightMark;
		if (node != null) {
			hasLeftMark = node.getTabAlign() == 3;
			hasRightMark = node.getTabAlign() == 4;
		} else {
			hasLeftMark = false;
			hasRightMark = false;
		}
		float prevY = y;
		float beginY = 0.0F;
		int num = 0;
		float end = 0.0F;
		for (int i = 0; i < len && !(y > limit); i++) {
			char c = str[i];
			int r = len - 1;
			boolean last = i == r;
			char nextChar = last ? '\0' : str[i + 1];
			if (symbol == 2 && Character.isDigit(c)) {
				g.setCharDirection((byte) (bnt & 0xf));

				float dy;
				if (hasRightMark && node != null) {
					dy = node.getCharSpacing(offset + i);
				} else {
					dy = 0.0F;
				}
				float kerning;
				if (node != null && fa.shadow) {
					kerning = node.getKerning(offset + i, c, nextChar, fa, cf.normalFont, last);
				} else {
					kerning = 0.0F;
				}
				if (fontHeightType != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, symbol);
					c = str[i];
				}
				end = FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, fa, tab, fontHeightType)
						: cf.measureUnicodeChar(c, fa, tab, fontHeightType);
				float advance;
				if (FontNameUtil.useAsianFont(c)) {
					g.drawCharsInAsianFont(str, i, 1, x - asianHeight / 3.0F - end / 3.0F, prevY + shift, end, 0.0F,
							(short) 2, fontHeightType, lineEnd);
					advance = asianHeight + dy;
				} else {
					if (FontNameUtil.useNormalFont(c)) {
						g.drawCharsInNormalFont(str, i, 1, x - normalHeight / 3.0F - end / 3.0F, prevY + shift, end,
								0.0F, (short) 2, fontHeightType, lineEnd);
					} else {
						g.drawCharsInNormalFont(str, i, 1, x - normalHeight / 3.0F - end / 3.0F, prevY + shift, end,
								0.0F, (short) 2, fontHeightType, lineEnd);
					}
					advance = normalHeight + dy;
				}
				y += advance + kerning;
				g.setCharDirection((byte) 0);
				prevY = y;
			} else {
				if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, fontHeightType)) {
					if (FontNameUtil.hasVerticalForm(c)) {
						g.setCharDirection((byte) 16);
					} else {
						g.setCharDirection((byte) (bnt >> 4));
					}
					y += asianHeight + (!hasLeftMark && !hasRightMark ? 0.0F : node.getCharSpacing(offset + i));
					if (c != '\u3000' && c != '\u2003') {
						end = cf.asianFont.measureCharFull(c, fa, tab, fontHeightType);
						if (!FontNameUtil.hasVerticalForm(c) && bnt >> 4 != 1) {
							g.drawCharsInAsianFont(str, i, 1, x - 0.8F * shift, prevY + shift, end, 0.0F, (short) 2,
									fontHeightType, lineEnd);
						} else {
							g.drawCharsInAsianFont(str, i, 1, x, prevY, end, 0.0F, (short) 2, fontHeightType,
									lineEnd);
						}
					} else {
						g.drawFullwidthSpace(x, prevY, 1, true, fontWidth, y - prevY, lineEnd);
					}
					g.setCharDirection((byte) 0);
				} else if (FontNameUtil.isNoBreakSpace(c)) {
					float dy = !hasLeftMark && !hasRightMark ? 0.0F : node.getCharSpacing(offset + i);
					num++;
					if (num == 1) {
						beginY = y;
					}
					y += cellHeight + dy;
					if (i == r || !FontNameUtil.isNoBreakSpace(str[i + 1])) {
						g.drawSpace(x - shift, beginY, num, true, fontWidth, y - beginY, 1, (short) 2, lineEnd);
						num = 0;
					}
				} else if (c != '\uffff') {
					if (!FontNameUtil.isUnicodeControl(c)) {
						g.setCharDirection((byte) (bnt & 0xf));
						if (FontNameUtil.isArabic(c)) {
							int extraInfo;
							if (node != null) {
								extraInfo = node.getTabStop(offset + i);
							} else {
								extraInfo = 0;
							}
							if (extraInfo != 0) {
								// 高8位为延长线个数，次8位为延长线的位置
								int count1 = (~0xffffff & extraInfo) >> 24;
								int state = (extraInfo & 0xff0000) >> 16;
								if (state == 1) {
									int j = 0;
									while (j < count1) {
										g.drawCharsInArabFont(kashidaChars, 0, 1, x, prevY, 0.0F, (short) 2,
												fontHeightType, lineEnd);
										y += arabHeight;
										j++;
										prevY = y;
									}
								}
								g.drawCharsInArabFont(str, i, 1, x, prevY, arabHeight, (short) 2, fontHeightType,
										lineEnd);
								y += arabHeight;
								if (state == 2) {
									for (int j = 0; j < count1; j++) {
										char[] kashida = kashidaChars;
										end = cf.measureUnicodeChar(kashida[0], fa, tab, fontHeightType);
										g.drawCharsInArabFont(kashida, 0, 1, x - arabHeight / 2.0F - end / 3.0F,
												y + shift, end, (short) 2, fontHeightType, lineEnd);
										y += arabHeight;
									}
								}
							} else {
								if (!FontNameUtil.isArabicJoiner(c)) {
									end = cf.measureUnicodeChar(c, fa, tab, fontHeightType);
								}
								g.drawCharsInArabFont(str, i, 1, x - arabHeight / 3.0F - end / 3.0F, prevY + shift,
										end, (short) 2, fontHeightType, lineEnd);
								y += arabHeight;
							}
						} else {
							float dx;
							if (hasRightMark) {
								dx = node.getCharSpacing(offset + i);
							} else {
								dx = 0.0F;
							}
							float kerning = node != null && fa.shadow
									? node.getKerning(offset + i, c, nextChar, fa, cf.normalFont, last)
									: 0.0F;
							end = cf.measureUnicodeChar(c, fa, tab, fontHeightType);
							if (FontNameUtil.isRotatedInVertical(c)) {// 某些特殊的字符旋转90度 // choice: the vertical-text rotation test, whose doc names the same job
								g.setCharDirection((byte) 1);
								g.drawCharsInNormalFont(str, i, 1, x, prevY, end, dx, (short) 2, fontHeightType,
										lineEnd);
							} else {
								g.drawCharsInNormalFont(str, i, 1, x - normalHeight / 3.0F - end / 3.0F,
										prevY + shift, end, dx, (short) 2, fontHeightType, lineEnd);
							}
							y += normalHeight + dx + kerning;
						}
						g.setCharDirection((byte) 0);
						prevY = y;
						continue;
					}
					g.drawUnicodeCtrlChar(c, x, prevY, false, true, lineEnd);
				}
				prevY = y;
			}
		}
		if (num > 0) {
			g.drawSpace(x - shift, beginY, num, true, fontWidth, y - beginY, 0, (short) 2, lineEnd);
		}
		return y;
	}

	public static float[] measureLineSpans(char[] str, CharStyle fa, CompositeFont cf, float startX, float endX,
			boolean tab, int symbol, int fontSize) {
		return measureLineSpansWrapped(str, fa, cf, startX, endX, tab, symbol, fontSize, true);
	}

	/**
	 * 按最大宽度 startX 折行测量文本。
	 * 
	 * @return [0] 最大行宽，[1] 总高度，[2..] 各行结束的字符下标
	 */
	public static float[] measureLineSpansWrapped(char[] str, CharStyle fa, CompositeFont cf, float startX,
			float endX, boolean tab, int symbol, int fontSize, boolean isVertical) {
		if (str == null || str.length == 0) {
			return null;
		}
		float[] bui = new float[3];
		float w1 = cf.measureCharWithFlags(' ', fa, tab, fontSize);
		float height = cf.measureHeight(fa);
		float h = (fa.size > 0 ? height + height / 3.6F : height) + Math.abs(fa.charPosition); // choice: the h/3.6 room is the emphasis mark's (first-commit twin ss LineView:978 emphasis > 0, simpletext LineView:889)
		int num = str.length;
		boolean frd = BidiUtils.requiresBidi(str);
		int i = 0;
		if (frd) {
			FontNameUtil.reorderChars(str, 0, num, 0); // choice: the bracket mirroring before bidi reordering, as ShapePaints:913 and wp TextRun:740 do under requiresBidi
		}
		TextSegment cci = TextSegment.obtain();
		float[] uwa = new float[num];
		char[][] av = null;
		int breakIndex = 0;
		float cw = 0.0F;
		int iw = 2;
		for (; i < num; i++) {
			char c = str[i];
			float sw;
			if (symbol == 2 && Character.isDigit(c)) {
				if (fontSize != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, symbol);
					c = str[i];
				}
				if (FontNameUtil.useNormalFont(c)) {
					sw = cf.normalFont.measureCharFull(c, fa, tab, fontSize);
				} else {
					sw = cf.measureUnicodeChar(c, fa, tab, fontSize);
				}
			} else if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, fontSize)) {
				sw = cf.measureCharWithFallback(c, fa, tab, fontSize);
			} else if (c != ' ' && !FontNameUtil.isNoBreakSpace(c) && c != '\t') {
				if (isPrintableChar(c)) {
					if (FontNameUtil.isArabic(c)) {
						sw = cf.measureReservedChar(c, fa, tab, fontSize);
					} else if ((fontSize & 0x10) != 0) {
						if (!FontNameUtil.isReservedChar(c, fontSize)) { // choice: the first-commit twin width step ViewUtil.7:451 (flag 0x10: isReservedChar picks reservedFont.measureCharWidth over normalFont.measureCharWithFlags)
							sw = cf.normalFont.measureCharWithFlags(c, fa, tab, fontSize);
						} else {
							sw = cf.measureChar(c, fa, tab);
						}
					} else {
						sw = cf.measureCharWithFlags(c, fa, tab, fontSize);
					}
				} else if (c >= '\n' && c <= '\u000f') {
					// 强制换行
					bui[0] = Math.max(cw, bui[0]);
					bui[1] += h;
					if (isVertical && bui[1] >= endX) {
						bui[1] = endX;
						break;
					}
					if (iw >= bui.length) {
						float[] newB = new float[iw + 1];
						System.arraycopy(bui, 0, newB, 0, iw);
						bui = newB;
					}
					breakIndex = i + 1;
					bui[iw] = breakIndex;
					if (i == num - 1) {
						break;
					}
					iw++;
					sw = 0.0F;
					cw = 0.0F;
				} else {
					sw = 0.0F;
				}
			} else {
				sw = w1;
			}
			uwa[i] = sw;
			cw += sw;
			if (cw > startX) {
				bui[0] = startX;
				bui[1] += h;
				if (isVertical && bui[1] >= endX) {
					bui[1] = endX;
					break;
				}
				if (av == null) {
					av = new char[][] { str };
				}
				cci.initChunks(av, -1L, breakIndex, num - breakIndex);
				breakIndex = FontNameUtil.findSegmentLength(cci, i - breakIndex + (i == breakIndex ? 1 : 0))
						+ breakIndex;
				if (iw >= bui.length) {
					float[] newB = new float[iw + 1];
					System.arraycopy(bui, 0, newB, 0, iw);
					bui = newB;
				}
				bui[iw] = breakIndex;
				i = breakIndex - 1;
				iw++;
				cw = 0.0F;
			} else if (i == num - 1) {
				bui[0] = Math.max(cw, bui[0]);
				bui[1] += h;
				if (isVertical && bui[1] >= endX) {
					bui[1] = endX;
				}
				if (iw >= bui.length) {
					float[] newB = new float[iw + 1];
					System.arraycopy(bui, 0, newB, 0, iw);
					bui = newB;
				}
				bui[iw] = i + 1;
				break;
			}
		}
		TextSegment.recycle(cci);
		// 重新计算各行的实际宽度，取最大值
		int lwc = (int) bui[2];
		bui[0] = 0.0F;
		int k = 0;
		float sz = 0.0F;
		int j = 2;
		while (k < lwc) {
			sz += k >= num ? 0.0F : uwa[k];
			if (++k != lwc) {
				continue;
			}
			bui[0] = Math.max(bui[0], sz);
			j++;
			if (j >= bui.length) {
				break;
			}
			lwc = (int) bui[j];
			sz = 0.0F;
		}
		// 不要超过上限边界值
		bui[0] = Math.min(bui[0], startX);
		return bui;
	}

	public final static int findBreakIndexRtl(char[] str, com.android.a.a.m fm, CharStyle cs, float start, float end,
			TextLayoutEngine node, int o, short direction, boolean tab, int fontHeightType, int symbol) {

		return findBreakIndexRtlByDirection(str, fm, cs, start, end, node, o, true, direction, tab,
				fontHeightType, symbol);

	}

	public final static int findBreakIndexRtlByDirection(char[] str, com.android.a.a.m fm, CharStyle cs, float start,
			float end, TextLayoutEngine node, int o, boolean isTemp, short direction, boolean tab,
			int fontHeightType, int symbol) {

		if (direction != 0 && direction != 2) {
			return findBreakIndexLeft(str, fm, cs, start, end, node, o, isTemp, tab, fontHeightType, symbol);
		}
		return findBreakIndexForward(str, fm, cs, start, end, node, o, isTemp, tab, fontHeightType, symbol);
	}

	/**
	 * 自 start 向左递减查找断点。
	 */
	public final static int findBreakIndexRtlCore(char[] str, com.android.a.a.m fm, CharStyle cs, float start, float end,
			TextLayoutEngine node, int o, boolean isTemp, boolean tab, int fontHeightType, int symbol) {
		if (start <= end) {
			return 0;
		}
		boolean hasLeftMark;
		boolean hasRightMark;
		if (node != null) {
			int marker = node.getTabAlign();
			hasRightMark = marker == 4;
			hasLeftMark = marker == 3;
		} else {
			hasRightMark = false;
			hasLeftMark = false;
		}

		CompositeFont cf = FontCache.getFontMetrics(fm.getFont());
		float w = cf.measureHeight(cs);
		float w1 = cf.asianFont.getHeightFor(cs);
		int len = str.length;
		int i = 0;
		while (i < len) {
			char c = str[i];
			boolean last = i == len - 1;
			char nextChar = last ? '\0' : str[i + 1];
			float sum;
			if (fontHeightType == 2 && Character.isDigit(c)) {
				if (symbol != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, fontHeightType);
					c = str[i];
				}
				sum = start - (FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, cs, tab, symbol)
						: cf.measureUnicodeChar(c, cs, tab, symbol));
				if (hasRightMark && node != null) {
					sum -= node.getCharSpacing(o + i);
				}
				if (node != null && cs.shadow) {
					sum -= node.getKerning(o + i, c, nextChar, cs, cf.normalFont, last);
				}
			} else if (emo.commonkit.font.CharUtil.isAsianChar(c, tab, symbol)) {
				sum = start - cf.measureHeight(cs);
				if (hasLeftMark || hasRightMark) {
					sum -= node.getCharSpacing(o + i);
				}
			} else if (c == ' ') {
				char prevChar = (i == 0) ? '\0' : str[i - 1];
				if (node != null && node.shouldAdjustPair(prevChar, nextChar, o + i, cf.normalFont.familyName)) {
					sum = start - w1;
				} else {
					sum = start - w;
				}
				if (hasLeftMark || hasRightMark) {
					sum -= node.getCharSpacing(o + i);
				}
			} else if (FontNameUtil.isNoBreakSpace(c)) {
				sum = start - w;
				if (hasLeftMark || hasRightMark) {
					sum -= node.getCharSpacing(o + i);
				}
			} else if (c == '\t') {
				sum = start - w;
			} else if (!isPrintableChar(c)) {
				sum = start;
			} else {
				boolean b = FontNameUtil.isArabic(c);
				float cell = cf.measureHeight(cs);
				if (b) {
					sum = start - cell;
					int extraInfo;
					if (node != null) {
						extraInfo = node.getTabStop(o + i);
					} else {
						extraInfo = 0;
					}
					if (extraInfo != 0) {
						int count = (extraInfo & ~0xffffff) >> 24;
						if (count != 0) {
							sum -= cf.measureReservedChar('\u0640', cs, tab, symbol) * count;
						}
					}
				} else {
					sum = start - cell;
					if (node != null && cs.shadow) {
						sum -= node.getKerning(o + i, c, nextChar, cs, cf.normalFont, last);
					}
				}
				if (hasRightMark && !b) {
					sum -= node.getCharSpacing(o + i);
				}
			}
			if (end <= start && end > sum) {
				if (isTemp && !(start - end < end - sum)) {
					return i + 1;
				}
				return i;
			}
			i++;
			start = sum;
		}
		return len;

	}

	/**
	 * 取包含 offset 的段落的结束位置。
	 */
	public final static long getParagraphEnd(STWord word, long offset, boolean preLeaf) {
		Document2 document = word.getDocument();
		LayoutView view = findViewAt(word, offset, preLeaf);
		if (view == null) {
			return offset;
		}
		if (view.getType() == 4) {
			view = TableUtils2.findCellAt(view, offset, preLeaf);
		}
		if (view != null && view.getType() == 3) {
			for (LayoutView childView = view.getChildView(); childView != null; childView = childView
					.getNextView()) {
				long endOffset = childView.getEndOffset(document);
				if (childView.getStartOffset(document) <= offset && offset < endOffset
						|| endOffset == offset && preLeaf) {
					return endOffset;
				}
			}
			return offset;
		}
		return view != null && (view.getType() == 25 || view.getType() == 24) ? offset + 1L : offset;
	}

	/**
	 * 自 start 向右递增查找断点。
	 */
	public final static int findBreakIndexForward(char[] str, com.android.a.a.m fm, CharStyle cs, float start, float end,
			TextLayoutEngine node, int offset, boolean isTemp, boolean tab, int fontHeightType, int symbol) {
		if (end <= start) {
			return 0;
		}
		CompositeFont cf = FontCache.getFontMetrics(fm.getFont());
		float w = cf.measureCharWithFlags(' ', cs, tab, symbol);
		float w1 = cf.asianFont.getSpaceBoundaryWidth(cs);
		int len = str.length;
		float sum = start;

		for (int i = 0; i < len; i++) {
			char c = str[i];
			char nextChar = i == len - 1 ? '\0' : str[i + 1];
			float prevACC;
			if (Character.isDigit(c)) {
				if (fontHeightType == 2) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, fontHeightType);
					c = str[i];
				}
				float next = (FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, cs, tab, symbol)
						: cf.measureUnicodeChar(c, cs, tab, symbol)) + sum;
				prevACC = sum;
				sum = next;
			} else if (!emo.commonkit.font.CharUtil.isAsianChar(c, tab, symbol)) {
				if (c == ' ') {
					char prevChar = (i == 0) ? '\0' : str[i - 1];
					float next;
					if (node != null && node.shouldAdjustPair(prevChar, nextChar, offset + i,
							cf.normalFont.familyName)) {
						next = sum + w1;
					} else {
						next = sum + w;
					}
					prevACC = sum;
					sum = next;
				} else if (!FontNameUtil.isNoBreakSpace(c) && c != '\t') {
					if (isPrintableChar(c)) {
						if (FontNameUtil.isArabic(c)) {
							float next = cf.measureReservedChar(c, cs, tab, symbol) + sum;
							int extraInfo;
							if (node != null) {
								extraInfo = node.getTabStop(offset + i);
							} else {
								extraInfo = 0;
							}
							if (extraInfo != 0) {
								int count = (extraInfo & ~0xffffff) >> 24;
								if (count != 0) {
									next += cf.measureReservedChar('\u0640', cs, tab, symbol) * count;
								}
							}
							prevACC = sum;
							sum = next;
						} else {
							boolean specialGlyph = FontNameUtil.isNoBreakSpace(c); // choice: the no-break test whose width the mark is drawn over, as ViewUtil:1793-1814 has it
							prevACC = sum;
							sum = prevACC + FontNameUtil.measureChar(cf, c, cs, tab, symbol,
									specialGlyph);
						}
					} else {
						prevACC = sum;
					}
				} else {
					float next = sum + w;
					prevACC = sum;
					sum = next;
				}
			} else {
				float next = cf.measureCharWithFallback(c, cs, tab, symbol) + sum;
				prevACC = sum;
				sum = next;
			}
			if (isInRange(end, prevACC, 5) && isInRange(end, sum, 1)) {
				if (isTemp && !(end - prevACC < sum - end)) {
					return i + 1;
				}
				return i;
			}
		}
		return len;
	}

	/**
	 * 取包含 offset 的段落的开始位置。
	 */
	public final static long getParagraphStart(STWord word, long offset, boolean preLeaf) {
		Document2 document = word.getDocument();
		LayoutView view = findViewAt(word, offset, preLeaf);
		if (view == null) {
			return offset;
		}
		if (view.getType() == 4) {
			view = TableUtils2.findCellAt(view, offset, preLeaf);
		}
		if (view != null && view.getType() == 3) {
			for (LayoutView childView = view.getChildView(); childView != null; childView = childView
					.getNextView()) {
				long startOffset = childView.getStartOffset(document);
				long endOffset = childView.getEndOffset(document);
				if (startOffset <= offset && offset < endOffset || endOffset == offset && preLeaf) {
					return startOffset;
				}
			}
		}
		return offset;
	}

	/**
	 * 自 start 向左递减查找断点。
	 */
	public final static int findBreakIndexLeft(char[] str, com.android.a.a.m fm, CharStyle cs, float start, float end,
			TextLayoutEngine node, int offset, boolean isTemp, boolean tab, int fontHeightType, int symbol) {
		if (start <= end) {
			return 0;
		}
		CompositeFont cf = FontCache.getFontMetrics(fm.getFont());
		float w = cf.measureCharWithFlags(' ', cs, tab, symbol);
		float w1 = cf.asianFont.getSpaceBoundaryWidth(cs);
		int len = str.length;
		int i = 0;
		while (i < len) {
			char c = str[i];
			char nextChar = i == len - 1 ? '\0' : str[i + 1];
			float sum;
			if (fontHeightType == 2 && Character.isDigit(c)) {
				if (symbol != 512) {
					emo.commonkit.font.CharUtil.convertDigits(str, i, 1, fontHeightType);
					c = str[i];
				}
				float width = FontNameUtil.useNormalFont(c) ? cf.normalFont.measureCharFull(c, cs, tab, 0)
						: cf.measureUnicodeChar(c, cs, tab, symbol);
				sum = start - width;
			} else if (!emo.commonkit.font.CharUtil.isAsianChar(c, tab, symbol)) {
				if (c == ' ') {
					char prevChar = (i == 0) ? '\0' : str[i - 1];
					if (node != null && node.shouldAdjustPair(prevChar, nextChar, offset + i,
							cf.normalFont.familyName)) {
						sum = start - w1;
					} else {
						sum = start - w;
					}
				} else if (!FontNameUtil.isNoBreakSpace(c) && c != '\t') {
					if (isPrintableChar(c)) {
						if (FontNameUtil.isArabic(c)) {
							sum = start - cf.measureReservedChar(c, cs, tab, symbol);
							int extraInfo;
							if (node != null) {
								extraInfo = node.getTabStop(offset + i);
							} else {
								extraInfo = 0;
							}
							if (extraInfo != 0) {
								int count = (extraInfo & ~0xffffff) >> 24;
								if (count != 0) {
									sum -= cf.measureReservedChar('\u0640', cs, tab, symbol) * count;
								}
							}
						} else {
							sum = start - ((symbol & 0x10) != 0 ? cf.measureChar(c, cs, tab)
									: cf.measureCharWithFlags(c, cs, tab, symbol));
						}
					} else {
						sum = start;
					}
				} else {
					sum = start - w;
				}
			} else {
				float width = cf.measureCharWithFallback(c, cs, tab, symbol);
				sum = start - width;
			}
			if (isInRange(end, start, 2) && isInRange(end, sum, 4)) {
				return isTemp && !(start - end < end - sum) ? i + 1 : i;
			}
			i++;
			start = sum;
		}
		return len;

	}

	/**
	 * 取根视图下包含 offset 的视图。
	 */
	public final static BlockView findViewAt(STWord word, long offset, boolean preLeaf) {
		LayoutView childView = word.getUI().getLayout().getChildView();
		if (childView instanceof RootView) {
			return (BlockView) ((RootView) childView).getViewByPosition(offset, preLeaf);
		}
		return null;
	}

	/**
	 * 判断是否是是可打印字符。
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isPrintableChar(char c) {
		if (c >= '\u001e' && c <= '~') {
			return true;
		}
		return (c < '\n' || c > '\u000f') && c != '\uffff' && !FontNameUtil.isUnicodeControl(c)
				&& !FontNameUtil.isArabicJoiner(c);
	}

	/**
	 * 按缇（1/20 点）比较两个值。 le: 1 小于，2 小于等于，3 等于，4 大于，5 大于等于，6 不等于。
	 * 
	 * @param para1
	 * @param para2
	 * @param le
	 * @return
	 */
	public static boolean isInRange(float para1, float para2, int le) {
		int left = (int) (para1 / MeasureUtil.pixelsPerPoint * 20.0F + 0.025);
		int right = (int) (para2 / MeasureUtil.pixelsPerPoint * 20.0F + 0.025);

		switch (le) {
		case 1:
			return left < right;
		case 2:
			return left <= right;
		case 3:
			return left == right;
		case 4:
			return left > right;
		case 5:
			return left >= right;
		case 6:
			return left != right;
		default:
			return false;
		}
	}

	/**
	 * 判断是否指定的位被置位了。
	 * 
	 * @param val
	 * @param bit
	 * @return
	 */
	public static boolean isBitSet(int val, int bit) {
		return (val >>> bit & 1) == 1;
	}

	/**
	 * 输入法组字的起始位置，-1 表示没有。
	 */
	public static long[] getInputOffsets() {
		if (offsetCache == null) {
			offsetCache = new long[] { -1L };
		}
		return offsetCache;
	}


	// ---- Views of a word's layout at a model offset.

	/**
	 * The innermost view of the word's layout that holds offset, going down from the root
	 * container by getChildView(offset, after); with after (the caret's back bias) an offset at a
	 * view boundary belongs to the view before it. Null when the word has no layout yet.
	 */
	public static LayoutView findView(STWord word, long offset, boolean after) {
		if (word == null || word.getUI() == null) {
			return null;
		}
		LayoutView view = word.getUI().getLayout();
		while (view != null) {
			LayoutView child = view.getChildCount() > 0 ? view.getChildView(offset, after) : null;
			if (child == null) {
				break;
			}
			view = child;
		}
		return view;
	}

	/** The line of the word's layout that holds offset, or null when there is none. */
	public static LayoutView getLineView(STWord word, long offset, boolean after) {
		LayoutView view = findView(word, offset, after);
		while (view != null && !(view instanceof LineView || view instanceof emo.wp.layout.LineView)) {
			view = view.getParent();
		}
		return view;
	}

	/** Start of the line that holds offset; offset itself when no line is laid out there. */
	public static long getLineStart(STWord word, long offset, boolean after) {
		LayoutView line = getLineView(word, offset, after);
		return line == null ? offset : line.getStartOffset(word.getDocument());
	}

	/** End of the line that holds offset; offset itself when no line is laid out there. */
	public static long getLineEnd(STWord word, long offset, boolean after) {
		LayoutView line = getLineView(word, offset, after);
		return line == null ? offset : line.getEndOffset(word.getDocument());
	}

	/** Start of the innermost view (run) that holds offset. */
	public static long getViewStartOffset(STWord word, long offset, boolean after) {
		LayoutView view = findView(word, offset, after);
		return view == null ? offset : view.getStartOffset(word.getDocument());
	}

	/** End of the innermost view (run) that holds offset. */
	public static long getViewEndOffset(STWord word, long offset, boolean after) {
		LayoutView view = findView(word, offset, after);
		return view == null ? offset : view.getEndOffset(word.getDocument());
	}

    /** The flags with bit index (0 the lowest) set or cleared. */
    public static int setFlag(int flags, int index, boolean on) {
        return on ? flags | (1 << index) : flags & ~(1 << index);
    }

    /** Whether bit index (0 the lowest) of the flags is set. */
    public static boolean hasFlag(int flags, int index) {
        return (flags & (1 << index)) != 0;
    }
}
