package emo.commonkit.font;

import android.graphics.Paint;

import com.android.java.awt.BasicStroke2;
import com.android.java.awt.ColorValue;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.FontSpec;
import com.android.java.awt.Graphics2;
import com.android.java.awt.Paint2;
import com.android.java.awt.RenderingHintKeys;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.android.java.awt.geom.InkPath;
import app.shape.edit.CurveUtil;
import emo.elbow.ShapeObject;
import emo.gradient.ShapeFactory;
import java.util.ArrayList;

public class FontGraphics extends Graphics2 implements
		emo.commonkit.pool.PooledItem, ShapeContentWriter {
	private Paint spaint;
	protected FontMetrics fontMetrics;
	/*
	 * 是否为复合字体
	 */
	protected boolean isCmpstFont;
	/**
	 * This is a one-character buffer, initially a space. The font handlers read charArray[0] and
	 * may rewrite it.
	 */
	private char[] charArray = new char[] { 0x20 };
	private emo.simpletext.layout.CharStyle fontAttrs = emo.simpletext.layout.CharStyle.DEFAULT;
	public emo.simpletext.layout.ElementDecoration textEffectAttrs = null;
	private Paint2 borderPaint;
	private float[] axis;
	protected FontSpec font;
	private DrawingState cmpstFont;
	private byte charDirection;
	private boolean grayFlag;
	private int fontSize;
	private String replaceFontName;
	Graphics2 mGraphics;

	{
		// The axis buffer is reused by every horTranslateAxis call.
		axis = new float[2];
		replaceFontName = null;
	}

	private int getOriginalAscent() {
		return fontMetrics.getAscent();
	}

	private int getOriginalDescent() {
		return fontMetrics.getDescent();
	}

	/**
	 * Codes pass through unchanged except one, which is remapped onto another. This lets two font
	 * names resolve to the same MappedFonts entry. Keep mapFont's three lookups going through this
	 * method so they agree.
	 */
	private int getProperHashCode(int code) {
		if (code == 104531780) {
			return -1803656776;
		}
		return code;
	}

	/**
	 * Picks the display font for a CJK character from the composite font's families or the cache,
	 * based on sty bits and canDisplay(). The result then goes through getDirectionFont.
	 */
	private FontSpec handleCJKFont(char[] array, float hightOffset,
			float widthOffset, int sty, int arr_idx, boolean isNeedRot0) {

		FontSpec displayFont;
		if (isCmpstFont) {// 中文部分
			// In a composite font, EUDC characters go to an EUDC font unless canDisplay() holds.
			// 0xe7c7 is the one exception and uses the extended Song font.
			if (FontFileParseKit.canDisplay() || !CharKit.isEudcChar(charArray[0])) {
				if ((sty & 0x20) != 0) {
					displayFont = cmpstFont.tertiaryFont;
				} else {
					if ((sty & 0x200) != 0
							&& !FontFileParseKit.canDisplay()) {
						if (CharKit.isLatinUiChar(charArray[0])) {
							displayFont = FontCache.getFont(
									FontConstants.latinUiFontName,
									cmpstFont.getStyle(), fontSize);
						} else if (CharKit.isLucidaSansChar(charArray[0])) {
							displayFont = FontCache.getFont("Lucida Sans", 0,
									fontSize);
						} else if (CharKit.isJapaneseGothicChar(charArray[0])) {
							displayFont = FontCache
									.getFont(
											FontConstants.japaneseGothicFont,
											cmpstFont.getStyle(), fontSize);
						} else {
							if (CharKit.isBatangAltChar(charArray[0])) {
								displayFont = FontCache.getFont("Batang",
										cmpstFont.getStyle(), fontSize);
							} else {
								displayFont = FontCache.getFont("宋体",
										cmpstFont.getStyle(), fontSize);
							}
						}
					} else {
						// This rewrites the shared charArray, so the caller sees 0xb7 in place of
						// 0x30fb after the call.
						if (charArray[0] == 0x30fb
								&& !FontFileParseKit.canDisplay()) {
							charArray[0] = 0xb7;
							displayFont = cmpstFont.asianFamily;
						} else if (CharKit.isSongChar(charArray[0])) {
							if (!FontFileParseKit.canDisplay()) {
								displayFont = FontCache.getFont("宋体",
										cmpstFont.getStyle(), fontSize);
							} else {
								displayFont = cmpstFont.asianFamily;
							}
						} else if (cmpstFont.asianFamily.familyHash == -2024151349
								&& CharKit.isSongAltChar(charArray[0])) {
							displayFont = FontCache.getFont("宋体",
									cmpstFont.getStyle(), fontSize);
						} else if (!FontFileParseKit.canDisplay()) {
							if (CharKit.isJapaneseGothicChar(charArray[0])) {
								displayFont = FontCache
										.getFont(
												FontConstants.japaneseGothicFont,
												cmpstFont.getStyle(), fontSize);
							} else if (CharKit.isJapaneseMinchoChar(charArray[0])) {
								displayFont = FontCache
										.getFont(
												FontConstants.japaneseMinchoFont,
												cmpstFont.getStyle(), fontSize);
							} else if (CharKit.isBatangChar(charArray[0])
									|| CharKit.isBatangAltChar(charArray[0])) {
								displayFont = FontCache.getFont("Batang",
										cmpstFont.getStyle(), fontSize);
							} else if (CharKit.isSimplifiedPuaChar(charArray[0])) {
								displayFont = FontCache.getFont(
										FontConstants.simplifiedSongPuaFont,
										cmpstFont.getStyle(), fontSize);
							} else if ((cmpstFont.normalFamily.cjk)
									&& (charArray[0] == 0x2611 || charArray[0] == 0x2610)) {
								displayFont = FontCache.getFont(
										"Segoe UI Symbol", cmpstFont.getStyle(),
										fontSize);
							} else if (charArray[0] == 0x2194) {
								displayFont = FontCache.getFont(
										FontConstants.latinUiFontName,
										cmpstFont.getStyle(), fontSize);
							} else {
								displayFont = FontCache.getFont("宋体",
										cmpstFont.getStyle(), fontSize);
							}
						} else {
							displayFont = cmpstFont.asianFamily;
						}
					}
				}
			} else {
				if (charArray[0] == 0xe7c7) {
					displayFont = FontCache
							.getFont(
									FontConstants.simplifiedSongExtendedFont,
									cmpstFont.getStyle(), fontSize);
				} else {
					displayFont = FontCache.getFont("EUDC", cmpstFont.getStyle(),
							fontSize);
				}
			}
		} else {
			// The single-font path checks array[arr_idx]. The composite path checks charArray[0].
			if (CharKit.isEudcChar(array[arr_idx])) {
				displayFont = FontCache.getFont("EUDC", font.getStyle(),
						font.getSize());
			} else {
				if ((sty & 0x800) != 0) {
					displayFont = FontCache.getFont("宋体", 0, fontSize);
				} else {
					displayFont = font;
				}
			}
		}
		// 指定字体在特定字号下改用仿宋
		if (emo.ebeans.ThemeColors.dpiScaleX == 1 && displayFont.isPlain()) {
			int v_hash = displayFont.getName().hashCode();
			int vsize = displayFont.getSize();
			if (((v_hash == 1807630902 || v_hash == 1807631054
					|| v_hash == 1807631438 || v_hash == 525804158)
					&& (vsize >= 11 && vsize <= 16))
					|| (v_hash == 802953074 && vsize >= 12 && vsize <= 15)
					|| ((v_hash == 1280674 || v_hash == 845843031) && vsize == 16)
					|| ((v_hash == 746792 || v_hash == 332100999 || v_hash == 845309149) && (vsize >= 12 && vsize <= 16))) {
				displayFont = FontCache.getFont(
						FontConstants.fangSongFont,
						displayFont.getStyle(), vsize);
			}
		}

		return getDirectionFont(hightOffset, widthOffset, displayFont,
				charDirection, isNeedRot0, false, sty);
	}

	/**
	 * Latin counterpart of handleCJKFont. Without a composite font it always starts from font.
	 */
	private FontSpec handleLatinFont(char[] array, float hightOffset,
			float widthOffset, int sty, int arr_idx, boolean isNeedRot0,
			boolean forceLatin) {

		FontSpec displayFont;
		if (isCmpstFont) {
			String fontName = "Lucida Sans";
			// No bit of 0x16 set means the western part of a composite font. The 0x10 cases are
			// handled below.
			if ((sty & 0x16) == 0) {// 西文部分
				if (!FontFileParseKit.canDisplay()
						&& CharKit.isEudcChar(charArray[0])) {
					displayFont = FontCache.getFont("EUDC", cmpstFont.getStyle(),
							fontSize);
				} else if (CharKit.isLatinUiAltChar(charArray[0])) {
					displayFont = FontCache.getFont(FontConstants.latinUiFontName,
							cmpstFont.getStyle(), fontSize);
				} else if (CharKit.isMicrosoftSansChar(charArray[0])) {
					if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFont(
								"Microsoft Sans Serif", cmpstFont.getStyle(), fontSize);
					}
				} else if (CharKit.isArialUnicodeChar(charArray[0])
						|| CharKit.isArialUnicodeAltChar(charArray[0])) {
					if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFont(
								"Arial Unicode MS", cmpstFont.getStyle(), fontSize);
					}
				} else if ((sty & 8) != 0) {
					displayFont = cmpstFont.secondaryFont;
				} else if ((sty & 0x100) != 0) {
					if (FontFileParseKit.canDisplay()
							|| !CharKit.isSpecialQChar(charArray[0])) {
						displayFont = cmpstFont.asianFamily;
					} else {
						displayFont = FontCache.getFont(fontName,
								cmpstFont.getStyle(), fontSize);
					}
				} else if ((sty & 0x200) != 0) {
					if (CharKit.isLatinUiChar(charArray[0])) {
						if (FontFileParseKit.canDisplay()) {
							displayFont = cmpstFont.reservedFamily;
						} else {
							displayFont = FontCache.getFont(
									FontConstants.latinUiFontName,
									cmpstFont.getStyle(), fontSize);
						}
					} else {
						// 符号区字符只取低字节
						if (CharKit.isPuaMaskChar(charArray[0])) {
							// This also rewrites charArray[0]. For example 0xF041 becomes 0x41
							// before the family is checked for that glyph.
							charArray[0] = (char) (0xff & charArray[0]);
						}
						if (FontFileParseKit.canDisplay(
								cmpstFont.normalFamily.family,
								cmpstFont.getStyle(), charArray[0])) {
							displayFont = cmpstFont.normalFamily;
						} else {
							displayFont = FontCache.getFont(fontName,
									cmpstFont.getStyle(), fontSize);
						}
					}
				} else if (cmpstFont.normalFamily.familyHash == 73192120
						|| cmpstFont.normalFamily.familyHash == -1819189267
						|| cmpstFont.normalFamily.familyHash == 2112042689) {
					// The range test spans 'A' through 'z'. So the six characters between 'Z' and
					// 'a' also take the Latin UI font.
					if (charArray[0] < 'A' || charArray[0] > 'z') {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFont(
								FontConstants.latinUiFontName,
								cmpstFont.getStyle(), fontSize);
					}
				} else if (cmpstFont.normalFamily.familyHash == 81170311) {
					if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache
								.getFont("Arial", cmpstFont.getStyle(), fontSize);
					}
				} else if (!FontFileParseKit.canDisplay()
						&& CharKit.isLucidaSansChar(charArray[0])) {
					if (charArray[0] != 0x2022) {
						displayFont = FontCache.getFont("Lucida Sans",
								0, fontSize);
					} else {
						displayFont = FontCache.getFont(
								FontConstants.latinUiFontName, 0,
								fontSize);
					}
				} else if ((sty & 1) == 0) {
					if (!FontFileParseKit.canDisplay()
							&& CharKit.isSpecialQChar(charArray[0])) {
						if (cmpstFont.normalFamily.cjk) {
							displayFont = FontCache.getFont("宋体",
									cmpstFont.getStyle(), fontSize);
						} else {
							displayFont = FontCache.getFont(fontName,
									cmpstFont.getStyle(), fontSize);
						}
					} else if (CharKit.isSpecialNChar(charArray[0])) {
						if (cmpstFont.normalFamily.familyHash == -1797328664) {
							displayFont = cmpstFont.normalFamily;
						} else {
							displayFont = FontCache.getFont(fontName,
									cmpstFont.getStyle(), fontSize);
						}
					} else if (charArray[0] == 0x25b2) {
						displayFont = FontCache.getFont("宋体",
								cmpstFont.getStyle(), fontSize);
					} else if (charArray[0] == 0x20a1) {
						displayFont = FontCache.getFont("Dialog",
								cmpstFont.getStyle(), fontSize);
					} else if ((cmpstFont.normalFamily.cjk)
							&& (charArray[0] == 0x2611 || charArray[0] == 0x2610)) {
						displayFont = FontCache.getFont(
								"Segoe UI Symbol", cmpstFont.getStyle(),
								fontSize);
					} else if (FontFileParseKit.canDisplay()) {
						displayFont = cmpstFont.normalFamily;
					} else {
						displayFont = FontCache.getFont(
								FontConstants.latinUiFontName, 0, fontSize);
					}
				} else {
					if (!FontFileParseKit.canDisplay()
							&& CharKit.isSpecialRChar(charArray[0])) {
						displayFont = FontCache.getFont(fontName,
								cmpstFont.getStyle(), fontSize);
					} else if (CharKit.isLatinUiStyleChar(charArray[0], sty)) {
						displayFont = cmpstFont.arabFamily;
					} else if (charArray[0] == 0xb7) {
						displayFont = FontCache.getFont(
								FontConstants.latinUiFontName,
								cmpstFont.getStyle(), fontSize);
					} else {
						displayFont = cmpstFont.normalFamily;
					}
				}
			} else if ((sty & 0x10) != 0 && (sty & 0x200) != 0) {
				if (CharKit.isPuaMaskChar(charArray[0])) {
					displayFont = cmpstFont.reservedFamily;
				} else if (charArray[0] > 0x20 && charArray[0] <= 0xff) {
					displayFont = cmpstFont.reservedFamily;
				} else {
					displayFont = FontCache.getFont(fontName,
							cmpstFont.getStyle(), fontSize);
				}
			} else if ((sty & 0x10) != 0
					&& CharKit.isJapaneseMinchoStyleChar(charArray[0], sty)) {
				displayFont = cmpstFont.reservedFamily;
			} else {
				displayFont = cmpstFont.normalFamily;
			}
		} else {
			displayFont = font;
		}

		return getDirectionFont(hightOffset, widthOffset, displayFont,
				charDirection, isNeedRot0, forceLatin, sty);
	}

	private float[] horTranslateAxis(float hightOffset, float widthOffset,
			char temp_char, byte style, int tHeight) {

		// The result is the shared axis field, overwritten on each call. Callers must read or copy
		// both values before calling again.
		this.axis[0] = hightOffset;
		this.axis[1] = widthOffset;

		// Only style 3 shifts the glyph. Every other style gets the two offsets back unchanged.
		if (style != 3) {
			return this.axis;
		}

		// Fonts whose leading is more than 0.15 of their height skip the shift. Leading 3 with
		// height 20 is exactly 0.15, so that font is still shifted.
		if (fontMetrics.getLeading() * 1.f / (fontMetrics.getHeight() * 1.f) > 0.15) {
			return this.axis;
		}

		// The offset is half the passed height, then halved again when strikeMode is nonzero.
		// Integer division runs first, so 21 gives 10, and with strikeMode set it gives 5.
		tHeight = (int) (tHeight / 2 * (fontAttrs.strikeMode != 0 ? 0.5 : 1.0));

		switch (temp_char) {
		/* 逗号，句号等要满格移动一次。 */
		case '，':
		case '。':
		case '；':
		case '：':
		case '、':
			// Comma, full stop, semicolon, colon and enumeration comma move a full step on both
			// axes. Question and exclamation marks move only axis[1]. Everything else moves
			// axis[0] by 0.8 of the step, so a step of 10 gives 8.
			this.axis[0] -= tHeight;
			this.axis[1] -= tHeight;
			break;
		/* 问号、感叹号等要改变一个baseline。 */
		case '？':
		case '！':
			this.axis[1] -= tHeight;
			break;
		default:
			this.axis[0] -= 0.8F * tHeight;
		}

		return this.axis;
	}

	// 带下伸部的小写字母
	private boolean isDownSpecial(char c) {
		// Only these ASCII lowercase letters count as having descenders.
		return c == 'g' || c == 'j' || c == 'p' || c == 'q' || c == 'y';
	}

	private boolean isNeedResetFont(FontSpec newFont) {
		// Fonts are compared by identity. A reset is also needed when the paint size differs from
		// fontSize by more than 0.05. With a null paint and the same font object, no reset is
		// needed.
		if (mGraphics.getFont() == newFont) {
			Paint spaint = this.spaint;
			if (spaint == null
					|| !(Math.abs(spaint.getTextSize() - fontSize) > 0.05F)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lookup order is the current font name, then replaceFontName, then the NamedFont original
	 * name. The first name found in MappedFonts wins, and 0 means none matched.
	 */
	private int mapFont() {
		FontSpec currentFont = mGraphics.getFont();
		String name = currentFont.getName();
		if (name != null) {
			int properHashCode = getProperHashCode(name.hashCode());
			if (MappedFonts.contains(properHashCode)) {
				return properHashCode;
			}
		}
		String replaceFontName = this.replaceFontName;
		if (replaceFontName != null) {
			int properHashCode = getProperHashCode(replaceFontName.hashCode());
			if (MappedFonts.contains(properHashCode)) {
				return properHashCode;
			}
		}
		if (currentFont != null && currentFont instanceof NamedFont) {
			String originalName = ((NamedFont) currentFont).originalName;
			if (originalName != null) {
				int properHashCode = getProperHashCode(originalName.hashCode());
				if (MappedFonts.contains(properHashCode)) {
					return properHashCode;
				}
			}
		}
		return 0;
	}

	private boolean needToCopyBgColorImage() {
		// True when either bit 0x10 or bit 0x20 is set in the transform type.
		return (getTransform().getType() & 0x30) != 0;
	}

	private void openRenderingHint(boolean v_shift, float fontHeaderHeight,
			int sty, boolean notNeededAdjust) {

		// Style 25 and gray drawing leave the rendering hints untouched.
		if (CharKit.hasStyle(sty, 25)) {
			return;
		}

		if (grayFlag) {
			return;
		}

		byte strikeMode = fontAttrs.strikeMode;
		mGraphics.setRenderingHint(RenderingHintKeys.KEY_TEXT_ANTIALIASING,
				CharKit.getRenderingHintValue());
	}

	/**
	 * 描边效果
	 * 
	 * @param g
	 *            栅格图形对象
	 * @param style
	 *            样式
	 * @param shape
	 *            字体轮廓形状
	 * @param lineWidth
	 *            基础线宽
	 */
	private void paintOutline(Graphics2 g, int style, Shape shape, float lineWidth) {
		if (this.textEffectAttrs == null) {
			return;
		}

		// Color, paint and stroke are saved here. Every branch restores them before returning.
		Stroke oldStroke = g.getStroke();
		Paint2 oldPaint = g.getPaint();
		ColorValue oldColor = g.getColor();
		if (this.borderPaint != null) {
			g.setPaint(this.borderPaint);
		} else {
			g.setColor(this.textEffectAttrs.style.color);
		}
		float[] width = null;
		ArrayList intersect = null;
		float[] offset = null;
		// Styles 1 to 3 use two widths and offsets, and style 4 uses three. Any other style skips
		// the curve work and draws once with stroke0.
		if (style >= 1 && style <= 4) {
			if (style > 0 && style < 4) {
				width = new float[2];
				offset = new float[2];
			} else if (style == 4) {
				width = new float[3];
				offset = new float[3];
			} else {
				width = null;
				offset = null;
			}
			intersect = new ArrayList<>();
		}
		// The stroke width is never below 1. For example, size 0.5 times lineWidth 1.5 is 0.75,
		// which becomes 1.
		float size = this.textEffectAttrs.style.size * lineWidth < 1.0f ? 1
				: this.textEffectAttrs.style.size * lineWidth;
		BasicStroke2 stroke0 = ShapeFactory.getSymbol(
				this.textEffectAttrs.style.strikeMode, size,
				this.textEffectAttrs.style.italic,
				this.textEffectAttrs.style.bold);
		if (style > 0 && style < 5) {
			width = CurveUtil
					.computeCurve(style, size, -1.0f, width, intersect);
			// Styles 2 and 3 copy the intersections into offset and then clear the list. The list
			// is reused below to collect segment types from parseShape.
			if (style != 1 && style != 4) {
				int length = intersect == null ? 0 : intersect.size();
				for (int j = 0; j < length; j++) {
					offset[j] = ((Float) intersect.get(j)).floatValue();
				}
				intersect.clear();
			}
			if (style == 1) {// 外部轮廓
				float u = 0;
				// Each width counts as at least 1. Widths {0.5, 2} give u = 3.
				for (int i = 0; i < width.length; i++) {
					u += Math.abs(width[i] < 1 ? 1 : width[i]);
				}
				u = u < 0 ? 1 : u;

				// Outer outline: the glyph is widened by u, then that outline is drawn with
				// width[0].
				BasicStroke2 basicStroke = new BasicStroke2(u, 1, 0);
				Shape t_shape = basicStroke.createStrokedShape(shape);
				g.setStroke(ShapeFactory.getSymbol(
						this.textEffectAttrs.style.strikeMode,
						width[0] < 0 ? 1 : width[0],
						this.textEffectAttrs.style.italic,
						this.textEffectAttrs.style.bold));
				g.draw(t_shape);
				g.setColor(oldColor);
				g.setPaint(oldPaint);
				g.setStroke(oldStroke);
			} else if (style == 4) {// 二维轮廓,双向
				float u = 0;
				for (int i = 0; i < width.length; i++) {
					u += Math.abs(width[i] < 1 ? 1 : width[i]);
				}
				u = u < 0 ? 1 : u;
				g.setStroke(ShapeFactory.getSymbol(
						this.textEffectAttrs.style.strikeMode,
						width[1] < 0 ? 1 : width[1],
						this.textEffectAttrs.style.italic,
						this.textEffectAttrs.style.bold));

				// Style 4 draws the glyph edge with width[1] first. It then draws a u-wide outline
				// of it with width[0].
				g.draw(shape);
				Shape t_shape = FontCache.getPaintFont(0, u, null)
						.createStrokedShape(shape);
				g.setStroke(ShapeFactory.getSymbol(
						this.textEffectAttrs.style.strikeMode,
						width[0] < 0 ? 1 : width[0],
						this.textEffectAttrs.style.italic,
						this.textEffectAttrs.style.bold));

				g.draw(t_shape);
				g.setColor(oldColor);
				g.setPaint(oldPaint);
				g.setStroke(oldStroke);
			} else {
				ArrayList<Integer> lineList = new ArrayList<>();
				float[] point = parseShape(shape, null, intersect, lineList);
				int length1 = intersect == null ? 0 : intersect.size();

				// Segment codes are 0 move, 1 line, 2 quad and 3 cubic. They consume 2, 2, 4 and 6
				// coordinates of pointPos, in order.
				int[] rect = new int[length1];
				for (int j = 0; j < rect.length; j++) {
					rect[j] = ((Integer) intersect.get(j)).intValue();
				}
				intersect.clear();
				InkPath gPath = new InkPath();
				gPath = CurveUtil.transformCurve(gPath, point, rect);
				float pointPos[] = null;
				InkPath generalPath = null;
				// One closed path is drawn per width, each scaled with its own offset.
				for (int j = 0; j < width.length; j++) {
					pointPos = getScaleArray(point, pointPos, ShapeObject.tempPoint,
							offset[j], gPath, lineList);
					g.setStroke(ShapeFactory.getSymbol(
							this.textEffectAttrs.style.strikeMode, width[j]));
					if (generalPath == null) {
						generalPath = new InkPath();
					} else {
						generalPath.reset();
					}
					int m = 0;
					for (int i = 0; i < length1; i++) {
						if (rect[i] == 0) {
							// Adding 0.5 before the int cast rounds non-negative coordinates to
							// the nearest pixel, so 3.6 becomes 4.
							generalPath.moveTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5));
							m += 2;
						} else if (rect[i] == 1) {
							generalPath.lineTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5));
							m += 2;
						} else if (rect[i] == 2) {
							generalPath.quadTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5),
									(int) (pointPos[m + 2] + 0.5),
									(int) (pointPos[m + 3] + 0.5));
							m += 4;
						} else if (rect[i] == 3) {
							generalPath.cubicTo((int) (pointPos[m] + 0.5),
									(int) (pointPos[m + 1] + 0.5),
									(int) (pointPos[m + 2] + 0.5),
									(int) (pointPos[m + 3] + 0.5),
									(int) (pointPos[m + 4] + 0.5),
									(int) (pointPos[m + 5] + 0.5));
							m += 6;
						}
					}
					generalPath.close();
					g.draw(generalPath);
				}
				g.setColor(oldColor);
				g.setPaint(oldPaint);
				g.setStroke(oldStroke);
			}
			return;
		}
		g.setStroke(stroke0);
		g.draw(shape);
		g.setColor(oldColor);
		g.setPaint(oldPaint);
		g.setStroke(oldStroke);
	}

}
