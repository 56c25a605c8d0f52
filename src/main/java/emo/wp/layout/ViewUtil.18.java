package emo.wp.layout;

import com.android.a.a.g;
import com.android.a.a.ae;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.ebeans.ThemeColors;
import emo.simpletext.layout.CharStyle;
import emo.api.text.view.View;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {
	
private static final float drawTextRun2(char[] text, int len, float baseline, float pos, FontGraphics paint,
		CompositeFont font, View view, int start, int line, byte dir, boolean editable, int script,
		int explicitScript, float scale) {
	
	CharStyle cs = paint.getFontAttr();
	float spaceWidth = font.measureCharWithFlags(' ', cs, editable, explicitScript);
	float asianSpaceWidth = font.asianFont.getSpaceWidth(cs);
	float ascent = font.measureAscent(cs);
	com.android.a.a.ae clip = paint.getClipBounds();
	int stop = (int) ((clip.b + clip.d) / scale);

	boolean showUnderline = FontNameUtil.showsUnderline(dir, (short) 2, font);

	boolean emphasize = false;
	boolean disperse = false;
	byte keepTogether;
	float trailWidth;
	boolean keepMode;

	if (view != null) {
		if (view.getAlignment() == 3) {
			emphasize = true;
		}
		if (view.getAlignment() == 4) {
			disperse = true;
		}
		keepTogether = view.getTextFlow();
		if (keepTogether == 2 && cs.autoFit) {
			CompositeView tmp = (CompositeView) view;
			long flags = WpTextUtils.getRegionType(tmp.getStartOffset(tmp.getDocument()));
			if (flags != 1152921504606846976L && flags != 2305843009213693952L) {
				trailWidth = view.getGridPitch();
			} else {
				trailWidth = 0.0F;
			}
		} else {
			trailWidth = 0.0F;
		}
		if (view instanceof CompositeView) {
			keepMode = ((CompositeView) view).extraFlag && cs.keepTogether;
		} else {
			keepMode = true;
		}
	} else {
		keepTogether = 0;
		trailWidth = 0.0F;
		keepMode = true;
	}

	if (keepTogether == 3 && cs.autoFit) {
		char code = text[0];
		if (FontNameUtil.isAsianChar(code, editable, explicitScript)) {
			byte b = FontNameUtil.verticalCharKind(code);
			if (b != 0) {
				float ch = 0.0F;
				for (int i = 0; i < len && !(pos > stop); i++) {
					if (i == 0) {
						ch = font.measureCharWithFallback(code, cs, editable, explicitScript);
						if (keepMode) {
							ch /= 2.0F;
						}
					}
					code = text[i];
					float newAdvance = pos + ch;
					if (b == 5 && keepMode) {
						pos -= ch;
					}
					if (FontNameUtil.isHalfWidthSymbol(code)) {
						paint.setCharDirection((byte) (dir & 0xf));
					} else if (FontNameUtil.keepsFullDirection(code)) {
						paint.setCharDirection(dir);
					} else {
						paint.setCharDirection((byte) (dir >> 4));
					}

					if (FontNameUtil.isShiftedInVertical(code)) {
						paint.drawCharsInAsianFont(text, i, 1, baseline - ascent, pos + ascent, ch, 0.0F, (short) 1, explicitScript, scale);
					} else {
						paint.drawCharsInAsianFont(text, i, 1, baseline, pos, ch, 0.0F, (short) 1, explicitScript, scale);
					}
					paint.setCharDirection((byte) 0);
					pos = newAdvance;
				}
				return pos;

			}
			
			float gridStep = view.getGridPitch();
			float off = 0.0F;
			for (int i = 0; i < len && !(pos > stop); i++) {
				if (i == 0) {
					// 字宽按网格步长取整，余量平均分到两侧
					float advance;
					float charWidth = advance = font.measureCharWithFallback(code, cs, editable, explicitScript);
					off = 0.0F;
					while (advance > 0.0F) {
						advance -= gridStep;
						off += gridStep;
					}
					gridStep = (off - charWidth) / 2.0F;
				}
				code = text[i];
				float newAdvance = pos + off;
				float x = pos + gridStep;
				if (FontNameUtil.isHalfWidthSymbol(code)) {
					paint.setCharDirection((byte) (dir & 0xf));
				} else if (FontNameUtil.keepsFullDirection(code)) {
					paint.setCharDirection(dir);
				} else {
					paint.setCharDirection((byte) (dir >> 4));
				}
				if (((byte) (dir >> 4)) == 0) {
					if (FontNameUtil.keepsFullDirection(code) || FontNameUtil.isHalfWidthSymbol(code)) {
						paint.drawCharsInAsianFont(text, i, 1, baseline, x, off + gridStep, 0.0F, (short) 1, explicitScript, scale);
					}else {
						paint.drawCharsInAsianFont(text, i, 1, baseline - ascent, x + ascent, off + gridStep, 0.0F, (short) 1, explicitScript, scale);
					}
					
				} else {
					paint.drawCharsInAsianFont(text, i, 1, baseline, x, off + gridStep, 0.0F, (short) 1, explicitScript, scale);
				}
				paint.setCharDirection((byte) 0);
				pos = newAdvance;
			}
			return pos;
		}
	}
	
	boolean hasInvisible = (cs.borderStyle & 0x20) != 0;
	long markStart = -1L;
	com.android.a.a.g oldColor = null;
	if (hasInvisible) {
		oldColor = paint.getColor();
		markStart = getDefaultLongArray()[0];
	}

	float oldPos = pos;
	boolean changeColor = false;
	float spaceStartPos = 0.0F;		//第一个空格的起始位置
	int spaceNum = 0;				//空格的个数
	int id = 1;						//当前字符簇的长度
	float leadAddPos2 = 0.0F;
	float len0 = 0.0F;
	for (int i = 0; i < len && !(pos > stop); i++) {

		char ch = text[i];
		int last = len - 1;
		boolean lastChar = (i == last);

		// 到达标记位置后改用另一种颜色
		if (markStart >= 0L && !changeColor && markStart <= start + i) {
			paint.setColor(ThemeColors.mutedText);
			changeColor = true;
		}
		char nextChar = lastChar ? '\0' : text[i + 1];
		if (script == 2 && Character.isDigit(ch)) {

			paint.setCharDirection((byte) (dir & 0xf));
			float trailAddPos = 0.0F;
			if (disperse && view != null) {
				trailAddPos = view.getExtraSpacing(start + i);
			}

			if (view != null && cs.keepTogether) {
				leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
			}

			if (explicitScript != 512) {
				FontNameUtil.convertDigits(text, i, 1, script);
				ch = text[i];
			}
			
			if (FontNameUtil.isNormalFontChar(ch)) {
				len0 = font.normalFont.measureNarrowChar(ch, cs, editable, explicitScript);
			} else {
				len0 = font.measureUnicodeChar(ch, cs, editable, explicitScript);
			}

			if (lastChar && view != null) {
				int ff = view.getEdgeAdjust(start + i);
				if (ff != 0) {
					oldPos = alignedCharOffset(oldPos, len0, ff, 2, 2, font, cs, ch, editable, explicitScript, false);
				}
			}

			float width = len0 + trailAddPos;
			float halfTrail = trailWidth / 2.0F;
			float newAdvance = pos + (width + leadAddPos2) + halfTrail;
			
			float leadAddPos = 0.0F;
			if (view != null) {
				leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
			}

			if (FontNameUtil.drawsInAsianFont(ch)) {
				paint.setCharDirection((byte) 0);
				paint.drawCharsInAsianFont(text, i, 1, baseline - 0.95F * ascent, oldPos + ascent, width + halfTrail + leadAddPos2 - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
			} else if (FontNameUtil.isNormalFontChar(ch)) {
				paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos, len0 + leadAddPos2 - leadAddPos, trailAddPos, (short) 0, explicitScript, scale);
			} else {
				paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos, width + halfTrail + leadAddPos2 - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
			}
		
			pos = newAdvance - leadAddPos;
			paint.setCharDirection((byte) 0);
			oldPos = pos;

		} else if (FontNameUtil.isAsianChar(ch, editable, explicitScript)) {

			if (FontNameUtil.isHalfWidthSymbol(ch)) {
				paint.setCharDirection((byte) (dir & 0xf));
			} else if (FontNameUtil.keepsFullDirection(ch)) {
				paint.setCharDirection(dir);
			} else {
				paint.setCharDirection((byte) (dir >> 4));
			}

			float trailAddPos = 0.0F;
			if (emphasize || disperse) {
				trailAddPos = view.getExtraSpacing(start + i);
			}

			if (!showUnderline && !FontNameUtil.charShowsUnderline(ch, dir, (short) 2)) {
				len0 = font.measureCharWithFallback(ch, cs, editable, explicitScript);
			} else {
				len0 = font.asianFont.getFullWidth(cs);
			}
			float width = len0 + trailAddPos;
			pos = pos + width + trailWidth;

			float drawPos = oldPos;
			if (lastChar && view != null) {
				int ff = view.getEdgeAdjust(start + i);
				if (ff != 0) {
					drawPos = alignedCharOffset(oldPos, len0, ff, 0, 2, font, cs, ch, editable, explicitScript, false);
				}
			}

			float leadAddPos = 0.0F;
			if (view != null) {
				leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
			}

			if (ch != '\u3000' && ch != '\u2003') {
				if (!FontNameUtil.isHalfWidthSymbol(ch) && (dir >> 4) != 1 && !FontNameUtil.keepsFullDirection(ch)) {
					paint.drawCharsInAsianFont(text, i, 1, baseline - ascent, drawPos + ascent, width - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
				} else if (FontNameUtil.isLeadShiftedChar(ch)) {
					paint.drawCharsInAsianFont(text, i, 1, baseline, drawPos - leadAddPos, width + trailWidth - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
				} else {
					paint.drawCharsInAsianFont(text, i, 1, baseline, drawPos, width + trailWidth - leadAddPos, trailAddPos, (short) 1, explicitScript, scale);
				}
				pos -= leadAddPos;
			} else {
				//全角空格
				paint.drawFullwidthSpace(baseline, drawPos, 1, true, line, pos - oldPos, scale);
			}
			paint.setCharDirection((byte) 0);
			oldPos = pos;

		} else {
			if (ch == ' ') {
				float addPos = 0.0F;
				if (emphasize || disperse) {
					addPos = view.getExtraSpacing(start + i);
				}
				spaceNum++;
				if (spaceNum == 1) {
					spaceStartPos = pos;
				}
				char preChar = (i == 0) ? '\0' : text[i - 1];
				float newAdvance;
				if (view != null && view.usesAsianSpace(preChar, nextChar, start + i, font.normalFont.spaceRule)) {
					newAdvance = pos + (asianSpaceWidth + addPos);
				} else {
					newAdvance = pos + (spaceWidth + addPos);
				}
				newAdvance = newAdvance + trailWidth / 2.0F;

				float leadAddPos = 0.0F;
				if (view != null && font.normalFont.options.adjustSpace) {
					leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
				}
				
				pos = newAdvance - leadAddPos;

				if (i == last || text[i + 1] != ' ') {
					float spaceX = (int) (baseline - ascent);
					float spaceY = (int) spaceStartPos;
					paint.drawSpace(spaceX, spaceY, spaceNum, true, line, pos - spaceStartPos, 0, (short) 1, scale);
					spaceNum = 0;
				}

			} else if (FontNameUtil.isSpecialSpace(ch)) {
				float addPos = 0.0F;
				if (emphasize || disperse) {
					addPos = view.getExtraSpacing(start + i);
				}
				spaceNum++;
				if (spaceNum == 1) {
					spaceStartPos = pos;
				}
				pos = pos + (spaceWidth + addPos) + trailWidth / 2.0F;

				if (i == last || !FontNameUtil.isSpecialSpace(text[i + 1])) {
					float spaceX = (int) (baseline - ascent);
					float spaceY = (int) spaceStartPos;
					paint.drawSpace(spaceX, spaceY, spaceNum, true, line, pos - spaceStartPos, 1, (short) 1, scale);
					spaceNum = 0;
				}

			} else if (ch == '\t') {
				pos -= spaceWidth;
				continue;
			} else if (ch == '\n' || ch == '\r') {		//返回符
				paint.drawReturn(baseline - ascent + 8.0F, pos, (short) 2, true, scale);
				pos += 8.0F;
				oldPos = pos;
				continue;
			} else if (ch == '\u000b') {
				paint.drawTextBreak(baseline, oldPos, (short) 2, true, scale);
				pos += 8.0F;
			} else if (ch == '\f') {
				if (view != null) {
					view.drawMark(null, paint, baseline, pos, start + i, (byte) 2, (short) 2, dir, scale);
				}
			} else if (ch == '\u000e') {
				if (view != null) {
					view.drawMark(null, paint, baseline, pos, start + i, (byte) 1, (short) 2, dir, scale);
				}
			} else if (ch == '\u000f') {
				if (view != null) {
					view.drawMark(null, paint, baseline, oldPos, start + i, (byte) 0, (short) 2, dir, scale);
					if (nextChar == '\n' || nextChar == '\r' || nextChar == '\f') {
						pos += 190.0F;
					}
				}
			} else if (ch == '\u0010' || ch == '\uffff') {
				// 不绘制
			} else if (FontNameUtil.isUnicodeControlChar(ch)) {
				paint.drawUnicodeCtrlChar(ch, baseline, oldPos, false, true, scale);
			} else {

				paint.setCharDirection((byte) (dir & 0xf));

				drawChar: {
					if (FontNameUtil.isArabicChar(ch)) { //阿拉伯字母

						int ww = 0;
						if (view != null) {
							ww = view.getKashidaInfo(start + i);
						}
						if (ww != 0) {
							// 高字节为连接线个数，次字节为连接线的位置
							int width = (~0xffffff & ww) >> 24;
							int side = (ww & 0xff0000) >> 16;
							if (side == 1) {
								char[] cs2 = {'\u0640'};
								int k = 0;
								while (k < width) {
									float w = font.measureComposedChar(cs2[0], cs, editable, explicitScript);
									paint.drawCharsInArabFont(cs2, 0, 1, baseline, oldPos, w, (short) 1, explicitScript, scale);
									pos += w;
									k++;
									oldPos = pos;
								}
							}
							len0 = font.arabFont.measureArabChar(ch, cs, editable, explicitScript);
							float w = len0;
							paint.drawCharsInArabFont(text, i, 1, baseline, oldPos, w, (short) 1, explicitScript, scale);
							float halfTrail = trailWidth / 2.0F;
							pos = pos + w + halfTrail;
							if (side == 2) {
								char[] cs2 = {'\u0640'};
								for (int k = 0; k < width; k++) {
									len0 = font.measureComposedChar(cs2[0], cs, editable, explicitScript);
									float w2 = len0;
									paint.drawCharsInArabFont(cs2, 0, 1, baseline, pos, w2 + halfTrail, (short) 1, explicitScript, scale);
									pos += w2;
								}
							}
						} else {
							if (!FontNameUtil.reusesPreviousWidth(ch)) {
								len0 = font.arabFont.measureArabChar(ch, cs, editable, explicitScript);
							}
							float w = len0;
							paint.drawCharsInArabFont(text, i, 1, baseline, oldPos, w + trailWidth / 2.0F, (short) 1, explicitScript, scale);
							pos += w;
						}

					} else if (FontNameUtil.isArabFontChar(ch)) {

						float trailAddPos = 0.0F;
						if (disperse) {
							trailAddPos = view.getExtraSpacing(start + i);
						}

						if (view != null && cs.keepTogether) {
							leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
						}

						len0 = font.measureComposedChar(ch, cs, editable, explicitScript);

						if (lastChar && view != null) {
							int ff = view.getEdgeAdjust(start + i);
							if (ff != 0) {
								oldPos = alignedCharOffset(oldPos, len0, ff, 1, 2, font, cs, ch, editable, explicitScript, false);
							}
						}

						float leadAddPos = 0.0F;
						if (view != null) {
							leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
						}

						float width = len0 + trailAddPos;
						float halfTrail = trailWidth / 2.0F;
						paint.drawCharsInArabFont(text, i, 1, baseline, oldPos, width + halfTrail + leadAddPos2 - leadAddPos, (short) 1, explicitScript, scale);
						pos = pos + (width + leadAddPos2) + halfTrail - leadAddPos;

					} else {
						// 与下一个字符组成字符簇时先累计，到簇尾再一起绘制
						if (FontNameUtil.isDevanagariChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsDevanagariCluster(nextChar)
									|| (ch == '\u094d' && FontNameUtil.followsDevanagariVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (len0 + trailAddPos + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isGujaratiChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsGujaratiCluster(nextChar)
									|| (ch == '\u0acd' && FontNameUtil.followsGujaratiVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (len0 + trailAddPos + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isKannadaChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsKannadaCluster(nextChar)
									|| (ch == '\u0ccd' && FontNameUtil.followsKannadaVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (len0 + trailAddPos + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isMalayalamChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsMalayalamCluster(nextChar)
									|| (ch == '\u0d4d' && FontNameUtil.followsMalayalamVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isGurmukhiChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsGurmukhiCluster(nextChar)
									|| (ch == '\u0a4d' && FontNameUtil.followsGurmukhiVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isTeluguChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsTeluguCluster(nextChar)
									|| (ch == '\u0c4d' && FontNameUtil.followsTeluguVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isShapedScriptChar(ch)) {

							if (FontNameUtil.joinsShapedScriptCluster(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isStackedScriptChar(ch)) {

							if (FontNameUtil.joinsStackedScriptCluster(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isOriyaChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsOriyaCluster(nextChar)
									|| (ch == '\u0b4d' && FontNameUtil.followsOriyaVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isBengaliChar(ch)) {		//处理印度字母

							if (FontNameUtil.joinsBengaliCluster(nextChar)
									|| (ch == '\u09cd' && FontNameUtil.followsBengaliVirama(nextChar))) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isComplexClusterChar(ch)) {

							if (FontNameUtil.joinsComplexCluster(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isKhmerChar(ch)) {

							if (FontNameUtil.joinsKhmerCluster(nextChar) || ch == '\u17d2') {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isSyllabicScriptChar(ch)) {

							if (FontNameUtil.joinsSyllabicScriptCluster(nextChar)) {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else if (FontNameUtil.isMyanmarChar(ch)) {

							if (FontNameUtil.joinsMyanmarCluster(nextChar) || ch == '\u1039') {
								id++;
								continue;
							}

							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							int clusterStart = i + 1 - id;
							len0 = font.measureCharRange(text, clusterStart, i, cs, editable, explicitScript);

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							float halfTrail = trailWidth / 2.0F;
							paint.drawCharsInHindiFont(text, clusterStart, id, (int) baseline, oldPos, len0 - leadAddPos + halfTrail, trailAddPos, (short) 1, explicitScript, scale);
							pos = pos + (trailAddPos + len0 + leadAddPos2) + halfTrail - leadAddPos;

						} else {
							float trailAddPos = 0.0F;
							if (disperse) {
								trailAddPos = view.getExtraSpacing(start + i);
							}

							if (view != null && cs.keepTogether) {
								leadAddPos2 = view.getKerning(start + i, ch, nextChar, cs, font.normalFont, lastChar);
							}

							boolean nonBreak = FontNameUtil.isNoBreakSpace(ch, explicitScript);
							if ((explicitScript & 0x10) != 0) {
								len0 = font.measureChar(ch, cs, editable);
							} else if ((explicitScript & 0x01) != 0 && FontNameUtil.usesArabFontWidth(ch, explicitScript)) {
								len0 = font.arabFont.measureArabGlyph(ch, cs, editable, explicitScript);
							} else {
								len0 = FontNameUtil.measureChar(font, ch, cs, editable, explicitScript, nonBreak);
							}

							if (lastChar && view != null) {
								int ff = view.getEdgeAdjust(start + i);
								if (ff != 0) {
									oldPos = alignedCharOffset(oldPos, len0, ff, 1, 2, font, cs, ch, editable, explicitScript, false);
								}
							}

							float leadAddPos = 0.0F;
							if (view != null) {
								leadAddPos = view.getCompression(start + i, 0.0F, null, null, null);
							}

							if (nonBreak) {
								paint.drawNoBreakSpace(ch, baseline, oldPos,
										len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, (short) 1, scale);
							} else if (FontNameUtil.isComplexClusterChar(ch)) {
								int[] codePoint = FontNameUtil.findComplexCluster(ch, text, i, len);
								if (codePoint[0] > 0) {
									i = codePoint[1];
									paint.drawComplexChars(codePoint[0], baseline, oldPos,
											len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, trailAddPos, (short) 1,
											explicitScript, scale);
								} else {
									paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos,
											len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, trailAddPos, (short) 1,
											explicitScript, scale);
								}
							} else {
								paint.drawCharsInNormalFont(text, i, 1, baseline, oldPos,
										len0 + trailAddPos + trailWidth / 2.0F + leadAddPos2 - leadAddPos, trailAddPos, (short) 1, explicitScript,
										scale);
							}
							pos = pos + (len0 + trailAddPos + leadAddPos2) + trailWidth / 2.0F - leadAddPos;
							break drawChar;
						}
						id = 1;
					}
				}
				paint.setCharDirection((byte) 0);
				oldPos = pos;
				continue;
			}
			oldPos = pos;
		}
	}
	if (changeColor && oldColor != null) {
		paint.setColor(oldColor);
	}

	if (spaceNum > 0) {
		paint.drawSpace((int) (baseline - ascent), (int) spaceStartPos, spaceNum, true, line, pos - spaceStartPos, 0, (short) 1, scale);
	}
	return pos;
}

}
