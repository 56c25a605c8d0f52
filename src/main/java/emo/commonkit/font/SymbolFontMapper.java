/*
 * Decides how symbol-font text is shown. initTypefaces loads up to three bundled typefaces into
 * static fields, and the getters hand them out. When a typeface is null, a caller can use mapChars
 * to rewrite the characters in place. isSupportedKey says which font-name hashes take part,
 * joining its own six constants with the list in MappedFonts. The range tests let a caller first
 * check whether a whole run lies in the single-byte range or the private-use range.
 */
package emo.commonkit.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 符号字体（Symbol、Wingdings、MT Extra 等，按字体名的 hashCode 区分）的显示：有随程序带的
 * 字库（assets/ft）时用它的 Typeface，没有时把字符换成 Unicode 中相应的字符。
 */
public class SymbolFontMapper {

	/** "Symbol" */
	private static final int SYMBOL = -1803656776;
	/** "Wingdings" */
	private static final int WINGDINGS = 1862291946;
	/** "MT Extra" */
	private static final int MT_EXTRA = -723146697;
	/** "Wingdings 2" */
	private static final int WINGDINGS_2 = -1338801284;
	/** "Wingdings 3" */
	private static final int WINGDINGS_3 = -1338801283;
	/** "Webdings" */
	private static final int WEBDINGS = -649518975;

	/**
	 * These are null until initTypefaces has run, and stay null for any asset that could not be
	 * read; the getters return them as they stand.
	 */
	private static Typeface symbolTypeface;
	private static Typeface mtExtraTypeface;
	private static Typeface wingdingsTypeface;

	/** Symbol 字体 0x41 - 0x5A 对应的希腊大写字母 */
	private static final char[] SYMBOL_UPPER = { '\u0391', '\u0392', '\u03a7', '\u0394', '\u0395', '\u03a6',
			'\u0393', '\u0397', '\u0399', '\u03d1', '\u039a', '\u039b', '\u039c', '\u039d', '\u039f', '\u03a0',
			'\u0398', '\u03a1', '\u03a3', '\u03a4', '\u03a5', '\u03c2', '\u03a9', '\u039e', '\u03a8', '\u0396' };

	/** Symbol 字体 0x61 - 0x7A 对应的希腊小写字母 */
	private static final char[] SYMBOL_LOWER = { '\u03b1', '\u03b2', '\u03c7', '\u03b4', '\u03b5', '\u03c6',
			'\u03b3', '\u03b7', '\u03b9', '\u03d5', '\u03ba', '\u03bb', '\u03bc', '\u03bd', '\u03bf', '\u03c0',
			'\u03b8', '\u03c1', '\u03c3', '\u03c4', '\u03c5', '\u03d6', '\u03c9', '\u03be', '\u03c8', '\u03b6' };

	private SymbolFontMapper() {
	}

	/**
	 * 从 assets/ft 读入符号字库，没有的字库其 Typeface 为 null。
	 */
	public static void initTypefaces(Context context) {
		// Each load stands alone, so a missing file leaves only its own typeface null; calling
		// this again reloads all three.
		symbolTypeface = load(context, "ft/symbol.ttf");
		mtExtraTypeface = load(context, "ft/mtextra.ttf");
		wingdingsTypeface = load(context, "ft/wingding.ttf");
	}

	private static Typeface load(Context context, String asset) {
		if (context == null) {
			return null;
		}
		// Typeface.createFromAsset throws a RuntimeException when the asset cannot be read; it is
		// caught and turned into null so the other fonts still load.
		try {
			return Typeface.createFromAsset(context.getAssets(), asset);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Symbol 字体 */
	public static Typeface getPrimaryTypeface() {
		return symbolTypeface;
	}

	/** MT Extra 字体 */
	public static Typeface getSecondaryTypeface() {
		return mtExtraTypeface;
	}

	/** Wingdings 字体 */
	public static Typeface getTertiaryTypeface() {
		return wingdingsTypeface;
	}

	/** 希腊字母与数学符号（Symbol） */
	public static Typeface getGreekTypeface() {
		return symbolTypeface;
	}

	/** 图形符号（Wingdings） */
	public static Typeface getDingbatTypeface() {
		return wingdingsTypeface;
	}

	/** 箭头与数学附加符号（MT Extra） */
	public static Typeface getArrowTypeface() {
		return mtExtraTypeface;
	}

	/** key 为这里处理的符号字体 */
	public static boolean isSupportedKey(int key) {
		// Only the six constants are matched here; any other hash is looked up in the MappedFonts
		// list.
		switch (key) {
			case SYMBOL:
			case WINGDINGS:
			case MT_EXTRA:
			case WINGDINGS_2:
			case WINGDINGS_3:
			case WEBDINGS:
				return true;
			default:
				return MappedFonts.contains(key);
		}
	}

	/** 全部字符都在符号字体的单字节编码内（0x20 - 0xFF） */
	public static boolean isSymbolRangeText(char[] chars) {
		// An empty array passes, since no character falls outside the range.
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] < 0x20 || chars[i] > 0xFF) {
				return false;
			}
		}
		return true;
	}

	/** 全部字符都在符号字体的私用区（0xF020 - 0xF0FF） */
	public static boolean isPrivateAreaText(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] < 0xF020 || chars[i] > 0xF0FF) {
				return false;
			}
		}
		return true;
	}

	/** 全部字符都在符号字体的私用区（同 isPrivateAreaText，见 FontGraphics.mapSpecialFont） */
	public static boolean hasGlyphs(char[] chars) {
		return isPrivateAreaText(chars);
	}

	/**
	 * 没有符号字库时把字符就地换成可以显示的字符：私用区（0xF0xx）的字符先取其单字节编码；
	 * Symbol 字体的字母再换成希腊字母。inPrivateArea 为 true 时只换私用区里的字符。
	 */
	public static void mapChars(char[] chars, int key, boolean inPrivateArea) {
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			// A private-use character is reduced to its low byte, so 0xF041 becomes 0x41 ('A');
			// for the Symbol key that then maps to U+0391 below.
			if (c >= 0xF020 && c <= 0xF0FF) {
				c = (char) (c & 0xFF);
			} else if (inPrivateArea) {
				continue;
			}
			if (key == SYMBOL) {
				if (c >= 'A' && c <= 'Z') {
					c = SYMBOL_UPPER[c - 'A'];
				} else if (c >= 'a' && c <= 'z') {
					c = SYMBOL_LOWER[c - 'a'];
				}
			}
			chars[i] = c;
		}
	}
}
