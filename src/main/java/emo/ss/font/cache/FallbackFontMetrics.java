/*
 * Measures character widths and line metrics for one text style by sending each character to one
 * of four per-script metrics objects built from a font family group. measureGlyph is the core: it
 * may remap the character, asks FontNameUtil for a font type code and picks a font from that
 * code's top four bits. String and array widths add measureGlyph per character. The int overrides
 * use CharStyle.DEFAULT and truncate the float results, and most vertical metrics come from
 * baseFont.
 */
package emo.ss.font.cache;

import com.android.a.a.m;
import com.android.a.a.k;

import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.CharStyle;

public class FallbackFontMetrics extends com.android.a.a.m {
	/**
	 * Set once in the constructor from normalFamily; it serves Latin widths, the default branch of
	 * measureGlyph, getWidths and most vertical metrics.
	 */
	public ScriptFontMetrics baseFont;

	public ScriptFontMetrics cjkFont;

	public ScriptFontMetrics symbolFont;

	public ScriptFontMetrics extFont;

	/**
	 * Each field is fetched from FontCache by family: symbolFont comes from arabFamily and extFont
	 * from reservedFamily.
	 */
	public FallbackFontMetrics(FontFamilyGroup fontFamilyGroup) {
		super(fontFamilyGroup);
		baseFont = FontCache.getFontWrapper(fontFamilyGroup.normalFamily);
		cjkFont = FontCache.getFontWrapper(fontFamilyGroup.asianFamily);
		symbolFont = FontCache.getFontWrapper(fontFamilyGroup.arabFamily);
		extFont = FontCache.getFontWrapper(fontFamilyGroup.reservedFamily);
	}

	public float measureGlyph(char ch, CharStyle attr, boolean bold, int flag) {
		int extFlag = flag & 0x10;
		char mapped;
		// With neither bit 0x10 nor bit 4 set, small caps value 1 or 2 uppercases the character,
		// so 'a' becomes 'A'.
		if (extFlag == 0 && (flag & 4) == 0) {
			if (attr.smallCaps == 1 || attr.smallCaps == 2) {
				mapped = Character.toUpperCase(ch);
			} else {
				mapped = ch;
			}
		} else if ((ch >> 12) == 0xf) {// 自主的编码区域,高四位1111
			mapped = (char) (ch & 0xff);
		} else {
			mapped = ch;
		}
		// The code's top nibble picks the font below, and the whole code is passed on to the
		// measuring call.
		int fontfamily = FontNameUtil.getCharFontType(mapped, bold, flag);
		// Only the top four bits are compared; codes 0x2... and above 0x7... fall to the default
		// branch.
		switch (fontfamily & 0xf0000000) {
			case 0:
			case 0x10000000:
				if (extFlag != 0) {
					return extFont.measureCachedChar(mapped, attr, fontfamily);
				}
				// Since && binds tighter than ||, full width is used unless smallCaps is 1 and the
				// character was changed or is a space. With smallCaps 1, 'a' gives 'A' at 0.8
				// width, 'A' stays full and ' ' gets 0.8; with smallCaps 2 the uppercased letter
				// keeps full width.
				if (ch == mapped && mapped != ' ' || attr.smallCaps != 1) {
					return baseFont.measureCharFlagged(mapped, attr, fontfamily, flag);
				}
				// 小型大写：转换为大写的字母及空格按 0.8 倍宽度计算
				return baseFont.measureCharFlagged(mapped, attr, fontfamily, flag) * 0.8F;
			case 0x30000000:
				if (extFlag != 0) {
					return extFont.measureCachedCharFlags(mapped, attr, fontfamily, flag);
				}
				return baseFont.measureCachedCharFlags(mapped, attr, fontfamily, flag);
			case 0x40000000:
				return symbolFont.measureCharFlagged(mapped, attr, fontfamily, flag);
			case 0x50000000:
				return cjkFont.measureCachedCharFlags(mapped, attr, fontfamily, flag);
			case 0x60000000:
				return cjkFont.measureCharStyled(mapped, attr, flag);
			case 0x70000000:
				return cjkFont.measureCharFlagged(mapped, attr, fontfamily, flag);
			default:
				return baseFont.measureCharStyled(mapped, attr, flag);
		}
	}

	/**
	 * 计算字符串宽度
	 * @param str 字符串
	 * @param attr Attr
	 * @param bold 是否粗体
	 * @param flag int flag
	 */
	public float measureString(String str, CharStyle attr, boolean bold, int flag) {
		// An empty string gives 0, and a null string throws on length().
		float w = 0.0F;
		int count = str.length();
		for (int i = 0; i < count; i++) {
			char c = str.charAt(i);
			w += measureGlyph(c, attr, bold, flag);
		}
		return w;
	}

	public float measureChars(char[] data, int offset, int c, CharStyle attr, boolean bold, int flag) {
		// The end is clipped to the array length, so an oversized count stops at the last element;
		// a count of zero or less returns 0.
		int end = offset + c;
		if (end > data.length) {
			end = data.length;
		}
		float w = 0.0F;
		while (offset < end) {
			w += measureGlyph(data[offset], attr, bold, flag);
			offset++;
		}

		return w;
	}

	@Override
	public int[] getWidths() {
		return baseFont.getWidths();
	}

	public float getBaseAscent(CharStyle attr) {
		return baseFont.getBaseAscent(attr);
	}

	public float getBaseDescent(CharStyle attr) {
		return baseFont.getBaseDescent(attr);
	}

	public float getBaseLeading(CharStyle attr) {
		return baseFont.getLeadingFor(attr);
	}

	public float getBaseHeight(CharStyle attr) {
		return baseFont.getBaseHeight(attr);
	}

	/**
	 * The weight of an underline stroke for attr: the base font's size (the cell line layout
	 * averages it over the runs and divides by 14.25 for the drawn thickness).
	 */
	// choice: the twin CompositeFont.getStrokeWeight (simpletext LineView) gives the western font's size
	public float getUnderlineThickness(CharStyle attr) {
		return baseFont.fontSize;
	}

	public float getBaseMaxAdvance(CharStyle attr) {
		return baseFont.getBaseMaxAdvance(attr);
	}

	/** The average width of the digits 0-9 in this style (the digit width number formats fit a column with). */
	public float getAverageWidth(CharStyle attr) {
		// choice: the mean of the ten digit widths, measured plain (not bold) with no flags
		float sum = 0;
		for (char ch = '0'; ch <= '9'; ch++) {
			sum += measureGlyph(ch, attr, false, 0);
		}
		// For example, ten digits summing to 60 give an average width of 6.
		return sum / 10;
	}

	@Override
	public int charWidth(char ch) {
		// Uses the default style, bold taken from getDefaultTextOnly and flag 0, and the cast
		// truncates, so 7.9 becomes 7.
		return (int) measureGlyph(ch, CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
	}

	@Override
	public int charsWidth(char[] data, int offset, int c) {
		return (int) measureChars(data, offset, c, CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
	}

	@Override
	public int stringWidth(String str) {
		return (int) measureString(str, CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0);
	}

	@Override
	public int getAscent() {
		return (int) getBaseAscent(CharStyle.DEFAULT);
	}

	@Override
	public int getDescent() {
		return (int) getBaseDescent(CharStyle.DEFAULT);
	}

	@Override
	public int getHeight() {
		return (int) getBaseHeight(CharStyle.DEFAULT);
	}

	@Override
	public int getLeading() {
		return (int) getBaseLeading(CharStyle.DEFAULT);
	}

	@Override
	public int getMaxAdvance() {
		return (int) getBaseMaxAdvance(CharStyle.DEFAULT);
	}

	/**
	 * Reads the CJK font's base ascent; getAsianAscent goes through this method.
	 */
	public float getCjkAdvanceBase(CharStyle attr) {
		return cjkFont.getBaseAscent(attr);
	}

	public float getCjkAscent(CharStyle attr) {
		return cjkFont.getBaseDescent(attr);
	}

	public float getCjkHeight(CharStyle attr) {
		return cjkFont.getBaseHeight(attr);
	}

	public float getSymbolAscent(CharStyle attr) {
		return symbolFont.getBaseAscent(attr);
	}

	public float getSymbolDescent(CharStyle attr) {
		return symbolFont.getBaseHeight(attr);
	}

	// 计算行间隙
	public float getCjkLeadingGap(CharStyle attr) {
		// The gap is platform height minus base height, clamped at zero: 14 and 12 give 2, and 11
		// and 12 give 0.
		float leadinggap = cjkFont.getPlatformHeight(attr) - cjkFont.getBaseHeight(attr);
		return leadinggap >= 0 ? leadinggap : 0;
	}

	public float getBaseLeadingGap(CharStyle attr) {
		float leadingGap = baseFont.getPlatformHeight(attr) - baseFont.getBaseHeight(attr);
		return leadingGap >= 0 ? leadingGap : 0;
	}

	/**
	 * The CJK font's font, which toString prints as font2.
	 */
	public com.android.a.a.k getPrimaryFont() {
		return cjkFont.getFont();
	}

	public float measureCharWithFlags(char ch, CharStyle attr, boolean bold, int flag) {
		// Bit 0x100 wins over 0x200. Under 0x200, 0x100 to 0x1FF go to extFont and 0xF020 to
		// 0xF0FF go to baseFont by low byte, so 0xF041 is measured as 0x41; everything else goes
		// to baseFont.
		if ((flag & 0x100) != 0) {
			return cjkFont.measureCharWithFlags(ch, attr, bold, flag);
		} else if ((flag & 0x200) != 0) {
			if (ch > 0xff && ch <= 0x1ff) {
				return extFont.measureCharWithFlags(ch, attr, bold, flag);
			} else if (ch >= 0xf020 && ch <= 0xf0ff) {
				// 0xF0xx 符号区按低字节计算
				return baseFont.measureCharWithFlags((char) (ch & 0xff), attr, bold, flag);
			}
			return baseFont.measureCharWithFlags(ch, attr, bold, flag);
		}
		return baseFont.measureCharWithFlags(ch, attr, bold, flag);
	}

	public float measureChar(char ch, CharStyle attr, boolean bold) {
		// Goes straight to extFont without classifying the character, unlike the four-argument
		// overload.
		return extFont.measureChar(ch, attr, bold);
	}

	public float measureSymbol(char ch, CharStyle attr, boolean bold, int flag) {
		return symbolFont.measureSymbol(ch, attr, bold, flag);
	}

	/**
	 * 查找fallback字体 当对应字符 无法显示的时候指定fallback字体进行替换
	 */
	public float measureWithFallback(char ch, CharStyle attr, boolean bold, int flag) {
		ScriptFontMetrics metrics = cjkFont;
		// The font is swapped only when bit 0x200 is set and FontFileParseKit reports that the CJK
		// family cannot display ch. The replacement is a named font from FontCache with the CJK
		// font's style and size.
		if ((flag & 0x200) != 0) {
			if (!FontFileParseKit.canDisplay(cjkFont.familyName, cjkFont.style, ch)) {
				metrics = FontCache.getFontWrapperByName("宋体", cjkFont.style, cjkFont.fontSize);
			}
		}
		return metrics.measureWithFallback(ch, attr, bold, flag);
	}

	@Override
	public String toString() {
		// Calls getAscent, getDescent and getHeight, so printing computes metrics for
		// CharStyle.DEFAULT.
		return getClass().getName() + "[font1=" + getFont() + "font2=" + getPrimaryFont() + "ascent=" + getAscent() + ", descent=" + getDescent() + ", "
				+ "height=" + getHeight() + "]";
	}


	// ---- per-script metrics as the cell text runs read them ----

	/** Latin (base font) ascent. */
	public float getLatinAscent(CharStyle attr) {
		return baseFont.getBaseAscent(attr);
	}

	public float getLatinHeight(CharStyle attr) {
		return baseFont.getBaseHeight(attr);
	}

	/** East Asian (CJK font) ascent. */
	public float getAsianAscent(CharStyle attr) {
		return getCjkAdvanceBase(attr);
	}

	public float getAsianHeight(CharStyle attr) {
		return getCjkHeight(attr);
	}

	/** Width of the character with measuring flags, through the script font that draws it. */
	public float measureChar(char ch, CharStyle attr, boolean bold, int flag) {
		// Same routing as measureGlyph, including small caps and the font type code.
		return measureGlyph(ch, attr, bold, flag);
	}
}
