package emo.format.font;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;

/**
 * Checks on font names: which script a font is meant for, and whether a stored name names a font
 * at all.
 */
public final class FontNames {

	private FontNames() {
	}

	/** True for a name that is set (not null, not empty, not only blanks). */
	public static boolean isValid(String name) {
		return name != null && name.trim().length() > 0;
	}

	/** True for an East Asian font (a name in CJK letters or a known East Asian family). */
	public static boolean isAsianFont(String name) {
		return isValid(name) && FontNameUtil.isAsianName(name);
	}

	/** True for a font that covers the complex (right-to-left) scripts, Arabic and Hebrew. */
	public static boolean isComplexScriptFont(String name) {
		return isValid(name) && FontFileParseKit.isArabicFont(name);
	}
}
