/*
 * Measures character advances, heights and baseline offsets for one font, as floats for text
 * layout and as truncated ints through the overridden metric methods. The constructor fixes
 * family, style and size, builds a PaintFontMetrics on a size-50 copy of the font, and takes
 * ascent, descent, leading and max advance from per-font file metrics when FontMetrics has them,
 * else from that paint, scaled by size / 50. Character widths are measured at the base size,
 * cached in width tables obtained from FontCache, then passed through scaleAdvance for the real
 * size and style. The public measure methods choose a path from the font-type group in the top
 * four bits of the key that FontNameUtil returns.
 */
package emo.commonkit.font;

import android.graphics.Typeface;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.c.a;
import emo.ole.convert.UnitConverter;
import emo.simpletext.layout.CharStyle;

public class ScaledFontMetrics extends com.android.a.a.m {
	/** 字体字号 */
	public float fontSize;

	/** 字体对象 */
	protected com.android.a.a.k baseFont;
	public CompatFont fontSpec;
	/** 字体族名 */
	public String familyName;
	/** 字体样式，常规、粗体、斜体 */
	public int style;
	/** familyName and style under the names the text runs pass to FontFileParseKit.getScriptData. */
	public String fontData;
	public int scriptType;
	protected float ascent;
	protected float descent;
	protected float leading;
	private float maxAdvance;

	public float[] scriptData = new float[4];
	/** 高度缓存 */
	protected transient float cachedHeight = -1.0F;
	/** 字符宽缓存 */
	protected transient float cachedWidth = 0;
	/** 帮助计算宽度的PaintFontMetrics */
	private transient PaintFontMetrics paintMetrics;
	private FontMetrics fileMetrics;

	public ScaledFontMetrics(CompatFont fontSpec) {
		this(fontSpec, null);
	}

	public ScaledFontMetrics(CompatFont fontSpec,
							 com.android.a.a.c.a shadowContext) {
		super(fontSpec);

		this.fontSpec = fontSpec;
		this.familyName = this.fontSpec.getFamilyName();
		this.style = this.fontSpec.getStyle();
		this.fontData = this.familyName;
		this.scriptType = this.style;
		this.fontSize = this.fontSpec.getSize();
		if (baseFont == null) {
			// Base metrics and widths are taken at size 50 and later multiplied by size / 50, so
			// one cached width table serves every size of a family and style.
			baseFont = FontCache.getFontByName(this.familyName, this.style, 50f);
		}

		if (paintMetrics == null) {
			paintMetrics = new PaintFontMetrics(baseFont);
		}
		String fallbackFontName = fontSpec.fallbackFamily;
		// The fallback family is replaced by this font's own family when it is missing, equals the
		// primary family, or is one of the names listed here.
		if (fallbackFontName == null
				|| fallbackFontName.equals(fontSpec.family)
				|| fallbackFontName.equals("Times New Roman")
				|| fallbackFontName.equals(746792)
				|| fallbackFontName.equals("Arial")) {
			fallbackFontName = familyName;
		}
		fileMetrics = FontMetrics.forFontName(fallbackFontName);
		if (fileMetrics != null) {
			// Each file value is in base-50 units: a value of 44 at size 12 becomes 44 * 12 / 50 =
			// 10.56.
			ascent = fileMetrics.getBboxLeft() * fontSpec.size / 50;
			descent = fileMetrics.getBboxBottom() * fontSpec.size / 50;
			leading = fileMetrics.getBboxRight() * fontSpec.size / 50;
			maxAdvance = fileMetrics.getBboxTop() * fontSpec.size / 50;
			cachedWidth = fileMetrics.getScale(style);
		} else {
			// The paint getters return ints, so these are truncated at base size before scaling:
			// an ascent of 46.4 becomes 46, then 46 * 12 / 50 = 11.04.
			ascent = paintMetrics.getAscent() * fontSpec.size / 50;
			descent = paintMetrics.getDescent() * fontSpec.size / 50;
			leading = paintMetrics.getLeading() * fontSpec.size / 50;
			maxAdvance = paintMetrics.getMaxAdvance() * fontSpec.size / 50;
		}
		// Leaves the single-width cache empty so the first measureCharStyled call measures.
		resetCachedWidth();
	}

	/**
	 * Lets one family hash share the symbol mapping of another.
	 */
	private int normalizeFamilyCode(int familyCode) {
		switch (familyCode) {
			case 104531780:
				return -1803656776;
			default:
				return familyCode;
		}
	}

	/**
	 * Tries the family name's hash first, then the CompatFont fallback family's; 0 means neither
	 * is a key SymbolFontMapper supports.
	 */
	private int resolveFamilyCode(com.android.a.a.k spec) {
		int familyCode;
		String familyName = spec.getFamilyName();
		if (familyName != null) {
			familyCode = normalizeFamilyCode(familyName.hashCode());
			if (SymbolFontMapper.isSupportedKey(familyCode)) {
				return familyCode;
			}
		}
		if (spec != null && (spec instanceof CompatFont)) {
			String fallbackFamily = ((CompatFont)spec).fallbackFamily;
			if (fallbackFamily != null) {
				familyCode = normalizeFamilyCode(fallbackFamily.hashCode());
				if (SymbolFontMapper.isSupportedKey(familyCode)) {
					return familyCode;
				}
			}
		}
		return 0;
	}

	private float measureCharAdvance(char c, emo.simpletext.layout.CharStyle charStyle, int fontName, int properties, int forceStyle) {
		char[] chars = new char[]{c};
		// When a symbol family code resolves, the character is remapped through
		// applyFallbackTypeface or SymbolFontMapper.mapChars, and the remapped character is what
		// gets measured.
		int familyCode = this.resolveFamilyCode(this.fontSpec);
		if (familyCode != 0) {
			switch (familyCode) {
				case -1803656776: {
					this.applyFallbackTypeface(chars, -1803656776, false);
					break;
				}
				case -1973574318: {
					SymbolFontMapper.mapChars(chars, -1973574318, false);
					break;
				}
				case -1338801284: {
					SymbolFontMapper.mapChars(chars, -1338801284, false);
					break;
				}
				case 1862291946: {
					this.applyFallbackTypeface(chars, 1862291946, false);
					break;
				}
				case -723146697: {
					this.applyFallbackTypeface(chars, -723146697, false);
				}
			}
			c = chars[0];
		}
		int _style = this.style;
		// Spaces and no-break spaces in bold styles of these two family hashes are looked up in
		// the regular-style table.
		if ((c == ' ' || c == '\u00a0') && (_style == 1 || _style == 3) && (this.fontSpec.familyHash == 499763907 || this.fontSpec.familyHash == 63529059)) {
			_style = 0;
		}
		float[][] widthCache = FontCache.getWidthsByHash(this.fontSpec.familyHash, _style);
		// Bits 16 to 23 of the key pick a row, created on demand with FontNameUtil.blockSizes
		// entries set to -1 as the unmeasured mark; bits 0 to 7 pick the entry. Key 0x50012345
		// uses row 0x01, entry 0x45.
		int r = fontName >> 16 & 0xFF;
		if (widthCache[r] == null) {
			int buffSize = FontNameUtil.blockSizes[r];
			widthCache[r] = new float[buffSize];
			for (int i = 0; i < buffSize; ++i) {
				widthCache[r][i] = -1.0f;
			}
		}
		int idx = fontName & 0xFF;
		if (widthCache[r][idx] == -1.0f) {
			// Only on a miss: with property bit 4, U+001F is measured as U+F0AC and characters
			// below U+1000 get 0xF000 added (0x41 becomes U+F041); otherwise U+001E is measured as
			// a hyphen. The width is stored under the unchanged key.
			if ((properties & 4) != 0) {
				if (c == '\u001f') {
					c = '\uf0ac';
				} else if ((c & 0xF000) == 0) {
					c += 61440;
				}
			} else if (c == '\u001e') {
				c = '-';
			}
			widthCache[r][idx] = this.measureChar(c);
			if (c == '\u2026') {
				widthCache[r][idx] = widthCache[r][idx] * 0.95f;
			}
		}
		float advance = widthCache[r][idx];
		// Bold styles (1 and 3), unless file metrics report a uniform scale, are shrunk by a
		// multiplier chosen from key group, CJK flag, family hash, size and character; a group-5
		// key at size 12 gets 0.968.
		if (this.style == 1 || this.style == 3) {
			if (this.fileMetrics == null || !this.fileMetrics.hasUniformScale()) {
				float multiplier;
				// The masked key is compared as a signed int, so only groups 0x5, 0x6 and 0x7
				// pass; groups 0x8 and above are negative.
				if ((fontName & -0x10000000) >= 0x50000000) {
					if (this.fontSize > 30.0f && this.familyName.charAt(0) == '\u534e') {
						multiplier = 0.948f;
					} else if (this.fontSize < 15.0f) {
						multiplier = 0.968f;
					} else {
						multiplier = 0.975f;
					}
					if (c == '\u3000') {
						multiplier = 0.96f;
					}
				} else if (this.fontSpec.cjk) {
					multiplier = 0.951f;
					if (c == ' ') {
						char initialChar = this.familyName.charAt(0);
						if (initialChar == '\u534e' || initialChar == '\u65b9') {
							if (this.fontSize > 30.0f) {
								multiplier = 0.83f;
							}
						} else if (this.fontSpec.familyHash == 746792) {
							multiplier = 0.91f;
						} else if (this.fontSpec.familyHash == 1280674) {
							multiplier = 0.9f;
						} else if (this.fontSpec.familyHash == 845419633) {
							multiplier = 0.84f;
						} else {
							multiplier = 0.93f;
						}
					} else if (this.fontSpec.familyHash != 1280674 && this.fontSpec.familyHash != 746792 && this.fontSpec.familyHash != 661346948) {
						multiplier = 0.951f;
					} else {
						multiplier = 0.915f;
					}
				} else {
					multiplier = 0.943f;
					if (c == ' ' && (properties & 1) != 0) {
						if (this.fontSpec.familyHash == 63529059) {
							advance *= 0.89f;
						}
						if (this.fontSpec.familyHash == -2100942490) {
							multiplier = 0.8f;
						}
					} else {
						if (this.fontSpec.familyHash == 63529059) {
							if (this.fontSize < 21.0f) {
								advance *= 0.99f;
							}
							if (this.fontSize > 35.0f && this.fontSize < 50.0f) {
								multiplier = 0.94f;
							} else {
								multiplier = 1.0f;
							}
						} else if (this.fontSpec.familyHash == 499763907 || this.fontSpec.familyHash == 2128322382) {
							multiplier = 1.0f;
							if (this.fontSize < 50.0f && this.fontSize > 28.0f) {
								advance *= 0.93f;
							}
						} else if (this.fontSpec.familyHash == -2100942490) {
							multiplier = 0.925f;
						}
					}
				}
				advance *= multiplier;
			}
		}
		advance = this.scaleAdvance(advance, charStyle);
		// Extra charSpace applies only to characters FontNameUtil marks as taking leading or
		// trailing spacing.
		if (charStyle.charSpace != 0.0f && (FontNameUtil.takesTrailingSpacing(c) || FontNameUtil.takesLeadingSpacing(c))) {
			advance += charStyle.charSpace;
		}
		// The negated test also turns NaN into 0.
		if (!(advance >= 0.0f)) {
			advance = 0.0f;
		}
		return advance;
	}

	/**
	 * Converts a base-50 width to the font size, then for any style other than CharStyle.DEFAULT
	 * applies the script factor (strikeMode 2 uses scriptData[0], mode 1 scriptData[2]), the
	 * character scale and charSpace, clamping at 0. Width 20 at size 12 gives 4.8; with scale 1
	 * and charSpace 0.5 it becomes 5.3. The scriptData field is overwritten on the way.
	 */
	private float scaleAdvance(float advance, emo.simpletext.layout.CharStyle charStyle) {
		advance = advance * this.fontSpec.size / 50.0f;
		if (charStyle != emo.simpletext.layout.CharStyle.DEFAULT) {
			float scaleData = 1.0f;
			if (charStyle.strikeMode != 0) {
				this.scriptData = FontFileParseKit.getScriptData(this.familyName, this.style);
				if (charStyle.strikeMode == 2) {
					scaleData = this.scriptData[0];
				} else if (charStyle.strikeMode == 1) {
					scaleData = this.scriptData[2];
				}
				advance *= scaleData;
			}
			if ((advance = advance * charStyle.scale + charStyle.charSpace) < 0.0f) {
				advance = 0.0f;
			}
		}

		return advance;
	}

	private void resetCachedWidth() {
	this.cachedWidth = -2.0F;
}
	/**
	 * A positive file-metrics width for the current style wins; otherwise the paint width is used,
	 * truncated to an int at base size 50, and a negative paint width gives 0.
	 */
	protected float measureChar(char c) {
		float result = 0.0F;
		if (fileMetrics != null) {
			float width = -1.0F;
			if (fileMetrics != null) {
				width = fileMetrics.getCharWidth(c, style);
			}

			if (width > 0.0F) {
				return width;
			}
		}

		float pw = paintMetrics.charWidth(c);
		if (!(pw < 0.0F)) {
			result = pw;
		}

		return result;
	}

	/**
	 * The cached width is one value for the whole object: the first character measured after
	 * resetCachedWidth fills it (1000 when FontFileParseKit.canDisplay() is false), and every
	 * later call reuses it whatever the character. On that first call a CJK middle dot is measured
	 * as U+56E7.
	 */
	protected float measureCharStyled(char c, emo.simpletext.layout.CharStyle charStyle, int properties) {
		float result = 0;
		if (cachedWidth == -2.0F) {
			if (c == '\u00b7' && fontSpec.cjk) {
				c = '\u56e7';
			}
			if (!FontFileParseKit.canDisplay()) {
				cachedWidth = 1000f;
			} else {
				cachedWidth = measureChar(c);
			}
		}
		float width = cachedWidth;
		result = scaleAdvance(width, charStyle);

		double multiplier = 0;
		if (c == '\u3000'
				&& charStyle.smallCaps == 1) {
			result *= 0.8f;
		}

		// Bold styles are shrunk by a multiplier chosen by family hash and size; dividing by
		// MeasureUtil.pixelsPerPoint turns the size into points, so the 28 and 14 checks match
		// those point sizes within 0.01.
		if (style == 1 || style == 3) {
			if (fontSpec.familyHash == 746792) {
				if ((properties & 1) != 0) {
					multiplier = 0.954f;
					if (Math.abs((fontSize / emo.commonkit.MeasureUtil.pixelsPerPoint) - 28d) < 0.01f)
						multiplier = 0.948f;
				} else if (Math.abs((fontSize / emo.commonkit.MeasureUtil.pixelsPerPoint) - 14d) < 0.01f) {
					multiplier = 0.94f;
				} else {
					multiplier = 0.945f;
				}
			} else if (fontSpec.familyHash == 1280674) {
				multiplier = 0.94f;
				if (fontSize < 22f) {
					multiplier = 0.956;
				}
			} else if (fontSpec.familyHash == 845309149) {
				if (fontSize > 30f) {
					multiplier = 0.956;
				} else {
					multiplier = 0.97;
				}
			} else if (fontSpec.familyHash == 661146968) {
				multiplier = 0.94f;
			} else if (fontSpec.familyHash == 766224877) {
				multiplier = 1;
			} else {
				multiplier = 0.949;
			}
			result = (float) (result * multiplier);
		}

		// charSpace is added when FontNameUtil.hasBit(properties, 27) holds or the character takes
		// leading or trailing spacing.
		if (charStyle.charSpace != 0.0f) {
			if (FontNameUtil.hasBit(properties, 27)
					|| FontNameUtil.takesTrailingSpacing(c)
					|| FontNameUtil.takesLeadingSpacing(c)) {
				result += charStyle.charSpace;
			}

			// Above size 48 spacing is pulled back: charSpace 2 removes 0.5, charSpace 8 removes
			// the cap of 0.9, charSpace -2 adds -0.32, and negatives are capped at -0.9.
			if (fontSize > 48) {
				if (charStyle.charSpace > 0) {
					float v2 = charStyle.charSpace * 0.25f;
					result -= v2 < 0.9f ? v2 : 0.9f;
				} else {
					float v1 = charStyle.charSpace * 0.16f;
					result += v1 > (-0.9f) ? v1 : -0.9f;
				}
			}
		}

		return result >= 0 ? result : 0;
	}

	/**
	 * Passes its third argument as the cache key and its fourth as the property bits of
	 * measureCharAdvance, with -1 as forceStyle.
	 */
	protected float measureCharFlagged(char c, emo.simpletext.layout.CharStyle charStyle, int properties, int flags) {
		return measureCharAdvance(c, charStyle, properties, flags, -1);
	}

	/**
	 * Measures the whole array in one paint call, then scales it like one character; charSpace is
	 * added once, when the last character takes trailing or the first takes leading spacing. With
	 * non-zero charSpace the array must not be empty.
	 */
	protected float measureCharArray(char[] chars, emo.simpletext.layout.CharStyle charStyle, int flags) {
		float width = paintMetrics.measureCharsWidth(chars);
		if (width < 0.0f) {
			width = 0.0f;
		}
		width = this.scaleAdvance(width, charStyle);
		if (charStyle.charSpace != 0.0f && (FontNameUtil.takesTrailingSpacing(chars[chars.length - 1]) || FontNameUtil.takesLeadingSpacing(chars[0]))) {
			width += charStyle.charSpace;
		}
		if (!(width >= 0.0f)) {
			width = 0.0f;
		}
		return width;
	}

	public float measureCharWidth(char c,
                                  emo.simpletext.layout.CharStyle cs, boolean textOnly) {
		// A character with any of its top four bits set is cut to its low byte: U+F041 is measured
		// as 'A'.
		if ((0xF000 & c) != 0) {
			c &= 0xFF;
		}
		int displayFlags = FontNameUtil.getCharKey(c, textOnly);

		return measureCachedChar(c, cs, displayFlags);
	}

	public float measureCharWithFlags(char c, emo.simpletext.layout.CharStyle cs,
									  boolean textOnly, int activeFlags) {
		char original = c;
		// With flag bit 4, U+201A and U+2013 are measured as U+0082 and U+0096 and other high
		// characters are cut to their low byte; with flag 0x200 only U+F020 to U+F0FF are cut.
		if ((activeFlags & 4) != 0) {
			if (c == '\u201a') {
				c = '\u0082';// U+0082 BREAK PERMITTED HERE
			} else if (c == '\u2013') {
				c = '\u0096';// U+0096 START OF GUARDED AREA
			} else if ((0xF000 & c) != 0) {
				c &= 0xFF;
			}
		} else if ((activeFlags & 0x200) != 0) {
			if (c >= 0xF020 && c <= 0xF0FF) {
				c = (char) (c & 0xFF);
			}
		}

		// Small caps 1 and 2 measure the uppercase form; a soft hyphen is measured as a
		// non-breaking hyphen.
		if (cs.smallCaps == 1
				|| cs.smallCaps == 2) {
			c = Character.toUpperCase(c);
		}
		if (c == 0x00AD) {
			c = 0x2011;// U+2011 NON-BREAKING HYPHEN
		}

		int fontName = FontNameUtil.getCharFontType(c, textOnly, activeFlags);

		int flagGroup = fontName & 0xF0000000;
		// Groups 0x3 and 0x5 use the name-keyed cache; in groups 0x0 and 0x1, small caps 1 scales
		// a changed character, or a space, to 80%.
		if (flagGroup == 805306368 || flagGroup == 1342177280) {
			return measureCachedCharFlags(c, cs, fontName, activeFlags);
		} else if (flagGroup == 0 || flagGroup == 268435456) {
			if (original != c || c == ' ') {
				if (cs.smallCaps == 1) {
					return measureCharFlagged(c, cs, fontName, activeFlags) * 0.8f;
				}
			}
		}

		return measureCharFlagged(c, cs, fontName, activeFlags);
	}

	public float measureCharFull(char c,
			emo.simpletext.layout.CharStyle cs, boolean textOnly, int activeFlags) {

		// With flag bit 4 the character is cut to its low byte and small caps is ignored.
		boolean pin = (activeFlags & 4) != 0;

		char rc = c;
		if (pin)
			rc = (char) (c & 0xFF);
		else if (cs.smallCaps == 1
				|| cs.smallCaps == 2) {
			rc = Character.toUpperCase(c);
		}
		int fontName = FontNameUtil.getCharFontType(rc, textOnly, activeFlags);

		int flagGroup = fontName & 0xF0000000;
		// Groups 0x2 and 0x6 use the single cached width; all groups except 0x0, 0x1, 0x4 and 0x7
		// use the name-keyed cache; the rest use the hash-keyed cache when pinned, else
		// measureCharFlagged.
		if (flagGroup == 536870912 || flagGroup == 1610612736) {
			return measureCharStyled(rc, cs, activeFlags);
		} else if (flagGroup != 0 && flagGroup != 268435456
				&& flagGroup != 1073741824 && flagGroup != 1879048192) {
			return measureCachedCharFlags(rc, cs, fontName, activeFlags);
		}
		if (pin) {
			return measureCachedChar(rc, cs, fontName);
		} else if (cs.smallCaps == 1) {
			if (rc != c || rc == ' ')
				return measureCharFlagged(rc, cs, fontName, activeFlags) * 0.8f;
		}
		return measureCharFlagged(rc, cs, fontName, activeFlags);
	}

	/**
	 * Uses the same row and entry layout as measureCharAdvance in the hash-keyed table. On a miss,
	 * characters below U+1000 are measured in their U+F000 form, and only style 1 is shrunk: 0.98
	 * for groups 0x5 to 0x7, 0.943 otherwise. After a miss the charSpace test sees the shifted
	 * character.
	 */
	protected float measureCachedChar(char c,
			emo.simpletext.layout.CharStyle cs, int displayFlags) {
		float result = 0;

		float[][] widths2d = FontCache.getWidthsByHash(fontSpec.familyHash, style);

		int wbr = (displayFlags >> 16) & 0xFF;
		if (widths2d[wbr] == null) {
			int csize = FontNameUtil.blockSizes[wbr];
			widths2d[wbr] = new float[csize];

			for (int i = 0; i < csize; i++) {
				widths2d[wbr][i] = -1f;
			}
		}

		int wbc = displayFlags & 0xFF;
		if (widths2d[wbr][wbc] == -1) {
			if ((c & 0xF000) == 0) {
				c += 61440;// converting to Private Use Area
			}
			widths2d[wbr][wbc] = measureChar(c);

			if (style == 1) {
				if ((displayFlags & 0xF0000000) >= 1342177280) {
					widths2d[wbr][wbc] *= 0.98f;// bold shrinking

				} else {
					widths2d[wbr][wbc] *= 0.943f;// caching + bold shrinking

				}
			}
		}

		float width = widths2d[wbr][wbc];
		result = scaleAdvance(width, cs);

		if (cs.charSpace != 0.0f && (FontNameUtil.takesTrailingSpacing(c) || FontNameUtil.takesLeadingSpacing(c))) {
			result += cs.charSpace;
		}

		return result;

	}

	/**
	 * Keyed by family name rather than hash, with every row 256 entries (1 << 8); bold in group
	 * 0x5 is stored at 94.3%, and no charSpace is added after scaleAdvance.
	 */
	protected float measureCachedCharFlags(char c, emo.simpletext.layout.CharStyle cs, int displayFlags, int flags) {
		float result = 0;

		int width2bits = 8;
		float[][] widths2d = FontCache.getWidthsByName(familyName, style);

		int wbr = (displayFlags >> 16) & 0xFF;
		if (widths2d[wbr] == null) {
			int csize = 1 << width2bits;
			widths2d[wbr] = new float[csize];

			for (int i = 0; i < csize; i++) {
				widths2d[wbr][i] = -1f;
			}
		}

		int wbc = (displayFlags & 0xFF);

		if (widths2d[wbr][wbc] == -1) {
			widths2d[wbr][wbc] = measureChar(c);

			if ((displayFlags & 0xF0000000) == 1342177280) {
				if (style == 1) {
					widths2d[wbr][wbc] *= 0.943f;// 缓存结果+加粗后变窄
				}
			}
		}

		result = scaleAdvance(widths2d[wbr][wbc], cs);

		return result;

	}


	/**
	 * Zero, negative or NaN ascent is reported as 1; the style argument is not read.
	 */
	public float getSafeAscent(emo.simpletext.layout.CharStyle charStyle) {
	float leading = this.ascent;
	if (!(leading > 0.0f)) {
		leading = 1.0f;
	}

	return leading;
}
	
	/**
	 * Same rule as getSafeAscent for the descent.
	 */
	public float getSafeDescent(emo.simpletext.layout.CharStyle charStyle) {
		float leading = this.descent;
		if (!(leading > 0.0f)) {
			leading = 1.0f;
		}

		return leading;
	}
	
	public float getLeadingFor(emo.simpletext.layout.CharStyle charStyle) {
		return this.leading;
	}
	
	/**
	 * Sums ascent, descent and leading on the first call and keeps the result.
	 */
	public float getHeightFor(emo.simpletext.layout.CharStyle charStyle) {
		if (this.cachedHeight < 0.0f) {
			this.cachedHeight = this.ascent + this.descent + this.leading;
		}
		return this.cachedHeight;
	}

	public float getPlatformHeight(emo.simpletext.layout.CharStyle charStyle) {
		// A set fallback family supplies the name, CJK flag and hash that FontFileParseKit uses;
		// otherwise the primary family's are used.
		if ((this.fontSpec != null) && (this.fontSpec.fallbackFamily != null)) {
			return FontFileParseKit.getHeight(this.fontSpec.fallbackFamily, this.fontSpec.fallbackCjk, this.fontSpec.fallbackHash, this.fontSize, this, charStyle);
		}
		return FontFileParseKit.getHeight(this.familyName, this.fontSpec.cjk, this.fontSpec.familyHash, this.fontSize, this, charStyle);
	}

	public float getTextHeight(emo.simpletext.layout.CharStyle charStyle){
		// Leaves out leading, unlike getHeightFor.
		float result = ascent + descent;
		return result;
	}
	
	/** The advance of a space in this font; the text layout adds it where a space sits between East Asian and other text. */
	public float getSpaceBoundaryWidth(emo.simpletext.layout.CharStyle charStyle) {
		// choice: the plain space of this font, measured without the anti-alias key
		return measureCharWidth(' ', charStyle, false);
	}

	public float getMaxAdvanceFor(emo.simpletext.layout.CharStyle charStyle) {
		return this.maxAdvance;
	}

	public float[] getScriptData() {
	return this.scriptData;
}

	/**
	 * Goes through measureCharFlagged whatever the key's group.
	 */
	public float measureCharByStyle(char ch, emo.simpletext.layout.CharStyle charStyle, boolean intConvern, int flags) {
		int fid = FontNameUtil.getCharFontType(ch, intConvern, flags);

		float result = measureCharFlagged(ch, charStyle, fid, flags);
		return result;
	}

	public float measureCharByType(char ch, emo.simpletext.layout.CharStyle charStyle, boolean intConvern, int flags) {
		float result = 0;
		int fid = FontNameUtil.getCharFontType(ch, intConvern, flags);
		int type = fid & 0xF0000000;

		// Groups 0x3 and 0x5 use the name-keyed cache, 0x6 the single cached width (times 1.67 for
		// the family named below), 0x7 measureCharAdvance, and all others measureCharFlagged.
		if (type == 805306368) {
			result = measureCachedCharFlags(ch, charStyle, fid, flags);
		} else if (type == 1342177280) {
			result = measureCachedCharFlags(ch, charStyle, fid, flags);
		} else if (type == 1610612736) {
			result = measureCharStyled(ch, charStyle, flags);
			if (familyName.equals("Droid Sans Mono")) {
				result *= 1.67f;
			}
		} else if (type == 1879048192) {
			result = measureCharAdvance(ch, charStyle, fid, flags, 1879048192);
		} else {
			result = measureCharFlagged(ch, charStyle, fid, flags);
		}

		return result;
	}

	/**
	 * Sums measureCharFull over chars[from] to chars[from + len - 1]; len 0 gives 0.
	 */
	public float measureChars(char[] chars, int from, int len,
			emo.simpletext.layout.CharStyle cs, boolean textOnly, int activeFlags) {
		float result = 0;
		int end = from + len;

		for (int i = from; i < end; i++) {
			result += measureCharFull(chars[i], cs, textOnly, activeFlags);
		}

		return result;
	}

	@Override
	public int charWidth(char c) {
		// With CharStyle.DEFAULT, scaleAdvance applies only the size / 50 factor.
		return (int) measureCharFull(c, CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
	}

	@Override
	public int charsWidth(char[] chars, int from, int len) {
		return (int) measureChars(chars, from, len, CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
	}

	@Override
	public int getAscent() {
		return (int) getSafeAscent(CharStyle.DEFAULT);
	}

	@Override
	public int getDescent() {
		return (int) getSafeDescent(CharStyle.DEFAULT);
	}

	@Override
	public com.android.a.a.k getFont() {
		return fontSpec;
	}

	@Override
	public int getHeight() {
		return (int) getHeightFor(CharStyle.DEFAULT);
	}

	@Override
	public int getLeading() {
		return (int) getLeadingFor(CharStyle.DEFAULT);
	}

	@Override
	public int getMaxAdvance() {
		// Adding 0.5 before truncation rounds a positive advance to the nearest int: 10.56 gives
		// 11.
		return (int) (maxAdvance + 0.5);
	}

	@Override
	public int getMaxAscent() {
		return getAscent();
	}

	@Override
	public int getMaxDescent() {
		return getDescent();
	}

	@Override
	public int stringWidth(String str) {
		// The float total is truncated once, so widths 4.8 and 4.8 give 9, where summing charWidth
		// would give 8.
		return (int) measureString(str, CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[font=" + this.getFont()
				+ "ascent=" + this.getAscent() + ", " + "descent="
				+ this.getDescent() + ", height="
				+ this.getHeight() + "]";
	}
	
	  public float measureString(String str,
              emo.simpletext.layout.CharStyle cs, boolean textOnly, int activeFlags) {
		float result = 0f;
		int len = str.length();
		for (int i = 0; i < len; i++) {
		result += measureCharFull(str.charAt(i), cs, textOnly,
		activeFlags);
		}
		return result;
	  }

	/**
	 * Starts from half the font size, plus 0.04 for CJK fonts; other styles then apply the script
	 * factor, 80% for small caps 1, the character scale and twice charSpace, clamping at 0. Size
	 * 12, CJK, scale 1, charSpace 0.5: 6.04 + 1.0 = 7.04.
	 */
	public float getBaselineOffset(emo.simpletext.layout.CharStyle charStyle) {
		float result = fontSpec.getSize() / 2f;
		if (fontSpec.cjk) {
			result += 0.04f;
		}
		if (charStyle != emo.simpletext.layout.CharStyle.DEFAULT) {
			float scale = 1f;
			if (charStyle.strikeMode != 0) {
				scriptData = FontFileParseKit.getScriptData(familyName, style);
				if (charStyle.strikeMode == 2) {
					scale = scriptData[0];
				} else if (charStyle.strikeMode == 1) {
					scale = scriptData[2];
				}
				result *= scale;
			}
			if (charStyle.smallCaps == 1) {
				result *= 0.8f;
			}
			result = result * charStyle.scale + charStyle.charSpace * 2.0f;
			if (result < 0.0f)
				result = 0.0f;
		}

	return result;
}

	/**
	 * Looks up a typeface for the three symbol keys; off the android path, when the buffer is in
	 * the symbol range, every character gets 0xF000 ORed in. The buffer is then always mapped by
	 * SymbolFontMapper.mapChars.
	 */
	public void applyFallbackTypeface(char[] buffer, int fontKey, boolean android) {
		Typeface typeface = null;
		boolean useDirectShift = true;
		 switch (fontKey) {
			case -1803656776: {
				typeface = SymbolFontMapper.getPrimaryTypeface();
				break;
			}
			case 1862291946: {
				typeface = SymbolFontMapper.getTertiaryTypeface();
				break;
			}
			case -723146697: {
				typeface = SymbolFontMapper.getSecondaryTypeface();
			}
		}
		if (typeface != null) {
			if (!android) {
				if (SymbolFontMapper.isSymbolRangeText(buffer)) {
					for (int i = 0; i < buffer.length; ++i) {
						buffer[i] = (char) (buffer[i] | 0xF000);
					}
				} else {
					useDirectShift = true;
				}
			} else if (!SymbolFontMapper.hasGlyphs(buffer)) {
				useDirectShift = true;
			}
		}
		if (useDirectShift) {
			SymbolFontMapper.mapChars(buffer, fontKey, android);
		}
	}

}
