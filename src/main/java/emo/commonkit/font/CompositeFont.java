package emo.commonkit.font;

import java.util.Arrays;

import com.android.a.a.k;
import com.android.a.a.m;
import emo.simpletext.layout.CharStyle;

/**
 * 四套字体以及四套字体的度量数据
 */
public class CompositeFont extends m {
	
	public ScaledFontMetrics normalFont;
	public ScaledFontMetrics asianFont;
	public ScaledFontMetrics arabFont;
	public ScaledFontMetrics reservedFont;
	/** The western and the East Asian metrics, under the names the text runs read them by (a choice: primary is normalFont, secondary asianFont). */
	public ScaledFontMetrics primaryFont;
	public ScaledFontMetrics secondaryFont;
	/** The font group these metrics measure (the one given to the constructor, also held as the superclass font). */
	public FontFamilyGroup fontSet;
	
	public CompositeFont(FontFamilyGroup ff) {
		super(ff);
		this.fontSet = ff;
		this.normalFont = FontCache.getFontWrapper(ff.normalFamily);
		this.asianFont = FontCache.getFontWrapper(ff.asianFamily);
		this.arabFont = FontCache.getFontWrapper(ff.arabFamily);
		this.reservedFont = FontCache.getFontWrapper(ff.reservedFamily);
		this.primaryFont = this.normalFont;
		this.secondaryFont = this.asianFont;
	}
	
	public float measureChar(char ch, CharStyle style, boolean aa) {
		return reservedFont.measureCharWidth(ch, style, aa);
	}
	public float measureCharWithFlags(char ch, CharStyle style, boolean aa, int flag) {
		// Flag 0x100 forces the Asian font; flag 0x200 sends U+0100 to U+01FF to the reserved
		// font.
		if ((flag & 0x100) != 0) {
			return asianFont.measureCharWithFlags(ch, style, aa, flag);
		}
		
		if ((flag & 0x200) != 0) {
			if (ch > 255 && ch <= 511) {
				return reservedFont.measureCharWithFlags(ch, style, aa, flag);
			} else if (ch >= 61472 && ch <= 61695) {
				return normalFont.measureCharWithFlags((char) (ch & 0xff), style, aa, flag);
			} else {
				return normalFont.measureCharWithFlags(ch, style, aa, flag);
			}
		}
		
		return normalFont.measureCharWithFlags(ch, style, aa, flag);
	}
	
	public float measureMaxAdvance(CharStyle style) {
		return normalFont.getMaxAdvanceFor(style);
	}	
	
	public float measureString(String str, CharStyle charStyle, boolean aa, int flag) {
		float sum = 0;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			sum += measureUnicodeChar(ch, charStyle, aa, flag);
		}
		return sum;
	}
	
	public float measureChars(char data[], int offset, int length, CharStyle style, boolean aa, int flag) {
		float sum = 0;
		int len = data.length;
		// length is cut so the range stays inside data; for example offset 8, length 5 on 10 chars
		// measures 2.
		if (offset + length > len)
			length = len - offset;
		for (int i = offset; i < offset + length; i++)
			sum += measureUnicodeChar(data[i], style, aa, flag);
			
		return sum;
	}
	
	public k getNormalFont() {
		return normalFont.getFont();
	}
	
	public float measureCharWithFallback(char ch, CharStyle style, boolean aa, int flag) {
		ScaledFontMetrics use = asianFont;
		// With flag 0x200, characters the Asian font cannot show are measured with a fallback font
		// found by name, at the same style and size.
		if ( ((flag & 0x200) != 0) && !FontFileParseKit.canDisplay(asianFont.familyName,
						asianFont.style, ch)) {
			use = FontCache.getFontWrapperByName("\u5b8b\u4f53",
					asianFont.style, asianFont.fontSize);
		}
		return use.measureCharByType(ch, style, aa, flag);
	}
	
	public float measureCharRange(char[] data, int first, int last, CharStyle style, boolean aa, int flag) {
		int len = data.length;
		// last is clamped to the final index and the range is inclusive of last.
		if (last >= len)
			last = len - 1;
		
		if (first == last)		
			return measureUnicodeChar(data[first], style, aa, flag);
		
		// A range of two or more characters is measured as a whole by the normal font, without
		// per-character font choice.
		char[] temp = Arrays.copyOfRange(data, first, last + 1);
		return normalFont.measureCharArray(temp, style, flag);
	}
	
	public float measureAscent(CharStyle charStyle) {
		return normalFont.getSafeAscent(charStyle);
	}
		
	public k getAsianFont() {
		return asianFont.getFont();
	}
	
	public float measureReservedChar(char ch, CharStyle style, boolean aa, int flag) {		
		return arabFont.measureCharByStyle(ch, style, aa, flag);
	}
	
	public float measureDescent(CharStyle charStyle) {
		return normalFont.getSafeDescent(charStyle);
	}
	
	public k getArabFont() {
		return arabFont.getFont();
	}
	
	@Override
	public int charWidth(char ch) {
		return (int) measureUnicodeChar(ch, CharStyle.DEFAULT, FontNameUtil.isAntiAlias(), 0);
	}
	
	@Override
	public int charsWidth(char[] data, int offset, int len) {
		return (int) measureChars(data, offset, len, CharStyle.DEFAULT, FontNameUtil.isAntiAlias(), 0);
	}
	
	public float measureUnicodeChar(char ch, CharStyle charStyle, boolean aa,
			int flag) {

		int reservedBit = flag & 0x10;
		char code;
		// Caps styles 1 and 2 measure the uppercase form unless flag 0x10 or 4 is set; with those
		// flags, characters U+F000 to U+FFFF use their low byte.
		if (reservedBit == 0 && (flag & 4) == 0) {
			if (charStyle.smallCaps == 1 || charStyle.smallCaps == 2)
				code = Character.toUpperCase(ch);
			else
				code = ch;
		} else if ((ch >> 12) == 0xF)
			code = (char) (ch & 0xFF);
		else
			code = ch;
		int val = FontNameUtil.getCharFontType(code, aa, flag);
		// the high four bits of val select the font used for measuring
		int linkType = (val & 0xF0000000);
		switch (linkType) {
		case 0:
		case 0x10000000: {
			if (reservedBit != 0)
				return reservedFont.measureCachedChar(code, charStyle, val);
			if ((ch == code && code != ' ') || charStyle.smallCaps != 1)
				return normalFont.measureCharFlagged(code, charStyle, val, flag);
			// In caps style 1, lowercase letters shown as capitals are measured at 0.8 of their
			// width.
			return normalFont.measureCharFlagged(code, charStyle, val, flag) * 0.8f;
		}
		case 0x30000000: {
			if (reservedBit != 0)
				return reservedFont.measureCachedCharFlags(code, charStyle, val, flag);
			return normalFont.measureCachedCharFlags(code, charStyle, val, flag);
		}
		case 0x40000000: {
			return arabFont.measureCharFlagged(code, charStyle, val, flag);
		}
		case 0x50000000: {
			return asianFont.measureCachedCharFlags(code, charStyle, val, flag);
		}
		case 0x60000000: {
			return asianFont.measureCharStyled(code, charStyle, flag);
		}
		case 0x70000000: {
			return asianFont.measureCharFlagged(code, charStyle, val, flag);
		}
		default:
			return normalFont.measureCharStyled(code, charStyle, flag);
		}
	}
	
    public float measureLeading(CharStyle charStyle) {
    	return normalFont.getLeadingFor(charStyle);
    }
    
    public float measureHeight(CharStyle charStyle) {
    	return normalFont.getHeightFor(charStyle);
    }
    
    public float measureAsianAscent(CharStyle charStyle) {
    	return asianFont.getSafeAscent(charStyle);
    }
    
    public float measureAsianDescent(CharStyle charStyle) {
    	// Returns the height, not the descent, of the Asian font.
    	return asianFont.getHeightFor(charStyle);
    }
    
    public float measureArabAscent(CharStyle charStyle) {	
    	return arabFont.getSafeAscent(charStyle);
    }
    
    public float measureArabDescent(CharStyle charStyle) {
    	return arabFont.getHeightFor(charStyle);
    }
    
	@Override
	public int getAscent() {
		return (int) measureAscent(CharStyle.DEFAULT);
	}
	
	@Override
	public int getDescent() {
		return (int) measureDescent(CharStyle.DEFAULT);
	}

	@Override
	public int getHeight() {
		return (int) measureHeight(CharStyle.DEFAULT);
	}

	@Override
	public int getLeading() {
		return (int) measureLeading(CharStyle.DEFAULT);
	}

	@Override
	public int getMaxAdvance() {
		return (int) measureMaxAdvance(CharStyle.DEFAULT);
	}
	
	@Override
	public int[] getWidths() {
		return normalFont.getWidths();
	}
	
	public float getAsianSpacing(CharStyle charStyle) {
		// Extra platform line height over the font height, never negative.
		float temp = asianFont.getPlatformHeight(charStyle) - asianFont.getHeightFor(charStyle);
		return (temp >= 0) ? temp : 0;
	}
	
	public float getNormalSpacing(CharStyle charStyle) {
		float temp = normalFont.getPlatformHeight(charStyle) - normalFont.getHeightFor(charStyle);
		return (temp >= 0) ? temp : 0;
	}
	
	@Override
	public int stringWidth(String str) {
		return (int) measureString(str, CharStyle.DEFAULT, FontNameUtil.isAntiAlias(), 0);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[font1=" + getFont() + 
				"font2=" + getAsianFont() + "ascent=" + getAscent() + ", descent=" + getDescent() + 
				", height=" + getHeight() + "]";
	}

	/** The ascent of the western font for charStyle (see measureAscent). */
	public float getAscent(CharStyle charStyle) {
		return measureAscent(charStyle);
	}

	/** The descent of the western font for charStyle (see measureDescent). */
	public float getDescent(CharStyle charStyle) {
		return measureDescent(charStyle);
	}

	/**
	 * The weight of an underline stroke for charStyle: the western font's size (the line layout
	 * averages it over the runs and divides by 14.25 for the drawn thickness).
	 */
	// choice: no underline metric is kept, so the stroke weight is the western font's size
	public float getStrokeWeight(CharStyle charStyle) {
		return normalFont.fontSize;
	}

	/** The leading of the western font for charStyle (see measureLeading). */
	public float getLeading(CharStyle charStyle) {
		return measureLeading(charStyle);
	}

	public float getAsianLeading(CharStyle charStyle) {
		return asianFont.getLeadingFor(charStyle);
	}

	/**
	 * The point size of the western font, the em of the run (each metrics set of the group is built
	 * at the one size, so charStyle is not consulted; see getStrokeWeight).
	 */
	public float getFontSize(CharStyle charStyle) {
		return normalFont.fontSize;
	}

	/**
	 * The descent of a run that holds special characters (FontNameUtil.isSpecialChar, font kinds 3
	 * and 4): measureUnicodeChar draws kind 3 with the reserved (or western) font and kind 4 with
	 * the Arabic font, so the run reaches down to the deepest of those fonts' descents.
	 */
	public float getExtendedDescent(CharStyle charStyle) {
		float descent = normalFont.getSafeDescent(charStyle);
		descent = Math.max(descent, reservedFont.getSafeDescent(charStyle));
		return Math.max(descent, arabFont.getSafeDescent(charStyle));
	}
}
