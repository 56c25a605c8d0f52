package emo.wp.layout;

import com.android.a.a.m;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;

/**
 * 文字排版。
 *
 */

public final class ViewUtil {

	/**
	 * 根据方向对连续的文字范围进行绘制。
	 * @param max - 对横排文字，表示可绘制宽度的大小；对纵排文字，表示可绘制高度的大小。
	 * @return float - 对横排文字，表示细粒度下累加的宽度；对纵排文字，表示细粒度下累加的高度。
	 */

	public static final float layoutLeafChars(char[] chs, int off, float orgx,
								   float orgy, FontGraphics g, CompositeFont font, TextLayoutEngine layoutEngine, int textOff,
								   int max, short upDown, byte align, boolean varFnt, int mode, int paper,
								   float extra) {

		// The direction is set before dispatch so every run routine draws with it. Any upDown
		// other than 1, 2 or 3 falls through to layoutChars.
		g.setLeafDir((byte)upDown);
		if(upDown == 1) {
			return drawTextRun(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

		} else if(upDown == 2) {
			// 对齐方式：高 4 位与低 4 位各表示一种对齐
			byte tt = (byte)(align >> 4);

			if(tt == 3 && (byte)(align & 0xF) == 3) {
				return drawCharsRun(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else if (tt == 0 && (byte)(align & 0xF) == 0) {
				return layoutCharsUpLeft(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else {
				return drawTextRunUp(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);
			}
		} else if(upDown == 3) {
			byte tt = (byte)(align >> 4);
			if(tt == 3 && (byte)(align & 0xF) == 3) {
				return drawRun(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else if(tt == 0 && (byte)(align & 0xF) == 0) {
				return drawRunBackward(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);

			} else {
				return layoutCharsDown(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);
			}
		} else {
			return layoutChars(chs, off, orgx, orgy, g, font, layoutEngine, textOff, max, align, varFnt, mode, paper, extra);
		}
	}

	/**
	 * 估算特定字符在特定文字环境下的长度。
	 *
	 * @param chs - 特定的字符。
	 *
	 * @param defSize - 要测量的字符数。
	 *
	 * @param metrics - 字体度量。
	 *
	 * @param stretch - 字符属性。
	 *
	 * @param orgx - 起始横坐标偏移量。
	 *
	 * @param layoutEngine - 行排版引擎。
	 *
	 * @param textOff - 起始字符在段落中的偏移。
	 *
	 * @param gridCompatible -
	 *
	 * @param upDown - 横纵排属性。
	 *
	 * @param digitMode - 数字形状模式。
	 *
	 * @param max - 对横排文字，表示可绘制宽度的大小；对纵排文字，表示可绘制高度的大小。
	 *
	 * @param mode - 文档模式。
	 *
	 * @return float - 测量结果，即字符的长度。
	 */
	public static final float measureTextWidth(char[] chs, int defSize,
												m metrics, CharStyle stretch, float orgx,
												TextLayoutEngine layoutEngine, int textOff,
												boolean gridCompatible, short upDown, int digitMode, float max,
												int mode) {
		if (chs == null || chs.length == 0 || defSize == 0) {
			return 0f;
		}

		int vtype = layoutEngine != null ? layoutEngine.getAlignType() : 0;
		boolean autoDistance = vtype == 4;
		boolean autoSpace = vtype == 3;
		CompositeFont font = FontCache.getCompositeFont(metrics.getFont());
		float wBlank = font.measureHeight(stretch);
		float wBlank2 = font.asianFont.getSpaceWidth(stretch);
		// A negative defSize makes end negative, so the loop is skipped and 0 is returned.
		int end = Math.min(chs.length, defSize);
		float width = orgx;

		for (int i = 0; i < end; i++) {
			char ch = chs[i];

			// This uses the full array length, not end, so when defSize cuts the run short the
			// next character still comes from past the measured range.
			boolean isLast = i == (chs.length - 1);
			char nextChar = isLast ? 0 : chs[i + 1];

			if (digitMode == 2 && Character.isDigit(ch)) {
				if (mode != 512) {
					// This rewrites the caller's array in place (except in mode 512), so ch is
					// read again afterwards.
					FontNameUtil.convertDigits(chs, i, 1, digitMode);
					ch = chs[i];
				}
				width += font.measureHeight(stretch);

				if(autoDistance) {
					// autoDistance and autoSpace can only be true when layoutEngine is non-null,
					// because a null engine gives alignment type 0.
					width += layoutEngine.getCharSpace(textOff + i);
				}
				if(layoutEngine != null && stretch.keepTogether) {
					width += layoutEngine.getKerning(textOff + i, ch, nextChar, stretch, font.normalFont, isLast);
				}
			} else if (FontNameUtil.isGridChar(ch, gridCompatible, mode)) {
				width += font.measureHeight(stretch);

				if(autoDistance || autoSpace) {
					width += layoutEngine.getCharSpace(textOff + i);
				}
			} else if(ch == ' ') {
				char previous = i == 0 ? 0 : chs[i - 1];
				float adj = 0;
				if(layoutEngine != null
						&& layoutEngine.isAsianSpace(previous, nextChar, textOff + i, font.normalFont.fontKind)) {
					width += wBlank2;
				} else {
					width += wBlank;
				}

				if(autoDistance || autoSpace) {
					adj = layoutEngine.getCharSpace(textOff + i);
					width += adj;
				}
				if(layoutEngine != null && font.normalFont.spaceInfo.shrinkSpace) {
					width -= layoutEngine.getSpaceShrink(textOff + i, 0f, null, null, null);
				}
			} else if(FontNameUtil.isHalfWidthChar(ch)) {
				width += wBlank;

				if(autoDistance || autoSpace) {
					width += layoutEngine.getCharSpace(textOff + i);
				}
			} else if (ch == '\t') {
				width += wBlank;
			} else if (!TextLayoutUtil.isPrintableChar(ch)) {

				// 段落标记前的分页符占用固定宽度
				if (ch == 15
						&& (nextChar == '\n' || nextChar == '\r' || nextChar == '\f')) {

					if (layoutEngine instanceof LayoutView) {
						LayoutView layoutView = (LayoutView) layoutEngine;
						Document2 doc = layoutView.getDocument();

						if (doc != null) {

							if (doc instanceof AttributeSet2
									&& !doc.getAttributeStyleManager()
											.isDocSplitPgBrkAndParaMark((AttributeSet2) doc)) {
								// A page break before a paragraph mark gets a fixed 190 only when
								// the document's style manager does not split the two.
								width += 190.0f;
							}
						}
					}
				}

			} else {
				boolean isAsian = FontNameUtil.isAsianChar(ch);

				float mwidth = font.measureHeight(stretch);

				if (isAsian) {
					width += mwidth;

					int num = 0;
					if(layoutEngine != null) {
						num = layoutEngine.getFillInfo(textOff + i);
					}
					
					if(num != 0) {
						// 高 8 位为额外占用的字符个数
						int ww = (num & 0xFF000000) >> 24;
						if(ww != 0) {
							width += ww * font.measureHeight(stretch);
						}
					}
				} else {
					width += mwidth;

					if(layoutEngine != null && stretch.keepTogether) {
						width += layoutEngine.getKerning(textOff + i, ch, nextChar, stretch, font.normalFont, isLast);
					}
				}

				// Asian characters get no extra character spacing here, even under autoDistance.
				if(autoDistance && !isAsian) {
					float adj = layoutEngine.getCharSpace(textOff + i);
					width += adj;
				}
			}

			// The check runs after the width is added, so the character that crosses max is still
			// counted and the result can be larger than max.
			if (width - orgx > max) {
				break;
			}
		}

		// orgx is added at the start and taken off here, so the result does not depend on it.
		return width - orgx;
	}



}
