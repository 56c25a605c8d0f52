/*
 * Maps a font name to a cached set of character widths, bounding box, spacing and descriptor
 * flags, and answers width queries per character and style. forFontName compares the name against
 * a fixed list and, on a match, builds an instance from FontMetricsData arrays through the private
 * setters. The order of those setter calls matters, because setWidths derives the bold and bold
 * italic arrays and later setters overwrite them. The static cache keeps one shared instance per
 * matched name. getCharWidth chooses a width source by character range: the per-style ASCII
 * arrays, the style scale, a punctuation array or a three-entry symbol array, and it returns -1
 * when no width is known.
 */
package emo.commonkit.font;

import java.util.HashMap;

/**
 * FontMetrics represents the font widths and font descriptor flags for a font.
 */
public class FontMetrics {
	/**
	 * Static and shared by all callers, and filled only by forFontName with names that matched.
	 * Unknown names are therefore checked against the whole chain again on every call.
	 */
	private static HashMap<String, FontMetrics> fontCache = new HashMap<String, FontMetrics>();

	/** Widths of regular characters. */
	private int[] widthsRegular;
	/** Widths of bold characters. */
	private int[] widthsBold;
	/** Widths of italic characters. */
	private int[] widthsItalic;
	/** Widths of bold italic characters. */
	private int[] widthsBoldItalic;
	/**
	 * Widths for the degree, multiplication and division signs, in that index order. Only some
	 * fonts set this array; it stays null for the others.
	 */
	private int[] symbolWidths;
	/**
	 * Widths indexed by c - 0x2000 for characters 0x2000 to 0x2236. It stays null unless a font
	 * sets it, and then getCharWidth falls back to the style scale.
	 */
	private int[] punctWidths;
	/**
	 * Two values copied from metrics[4] and metrics[5] by the constructor and returned as this
	 * same array by getSpacing.
	 */
	private int[] spacing = new int[2];
	/**
	 * The scales start at -2 and keep that value for fonts that never call setScale or
	 * setBoldScales, so getScale returns -2 for those fonts.
	 */
	private float baseScale = -2;
	private float boldScale = -2;
	private float italicScale = -2;
	private float boldItalicScale = -2;
	/**
	 * Defaults to true; forFontName sets it to false for some fonts, and isProportionalFont
	 * reports this value.
	 */
	private boolean proportional = true;
	private float bboxLeft;
	private float bboxBottom;
	private float bboxRight;
	private float bboxTop;
	/** Font descriptor flags. */
	private int flags;

	/**
	 * Expects at least seven entries: four bounding box values, each divided by 20 (for example
	 * 2000 becomes 100.0), then two spacing values, then the flags.
	 */
	FontMetrics(int[] metrics) {
		bboxLeft = metrics[0] / 20f;
		bboxBottom = metrics[1] / 20f;
		bboxRight = metrics[2] / 20f;
		bboxTop = metrics[3] / 20f;
		spacing[0] = metrics[4];
		spacing[1] = metrics[5];
		flags = metrics[6];
	}

	/**
	 * Returns null for a null name or for a name not in the chain below. Matching uses exact,
	 * case-sensitive equals, so a name that differs in case or has extra spaces also gets null. A
	 * matched instance is fully configured before it is cached and returned.
	 */
	public static FontMetrics forFontName(String name) {
		if (name == null) {
			return null;
		}

		// First check the cache.
		FontMetrics metrics = fontCache.get(name);
		if (metrics != null) {
			return metrics;
		}

		// Otherwise, look at all possible metrics.
		if (name.equals("SimSun-ExtB")) {
			// Most entries follow one pattern. setScale(1000) gives a base and italic scale of 50
			// and a bold and bold italic scale of (1000 + 55) / 20 = 52.75. setWidths then fills
			// all four style arrays.
			metrics = new FontMetrics(FontMetricsData.SIMSUN_EXTB_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.SIMSUN_EXTB_WIDTHS);
		} else if (name.equals("方正大标宋_GBK")) {
			metrics = new FontMetrics(FontMetricsData.FZ_DABIAOSONG_GBK_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_DABIAOSONG_GBK_WIDTHS);
		} else if (name.equals("方正大标宋简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_DABIAOSONG_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_DABIAOSONG_JIANTI_WIDTHS);
		} else if (name.equals("方正大黑_GBK")) {
			metrics = new FontMetrics(FontMetricsData.FZ_DAHEI_GBK_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_DAHEI_GBK_WIDTHS);
		} else if (name.equals("方正大黑简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_DAHEI_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_DAHEI_JIANTI_WIDTHS);
		} else if (name.equals("方正仿宋_GBK")) {
			metrics = new FontMetrics(FontMetricsData.FZ_FANGSONG_GBK_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_FANGSONG_GBK_WIDTHS);
		} else if (name.equals("方正仿宋简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_FANGSONG_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_FANGSONG_JIANTI_WIDTHS);
		} else if (name.equals("方正黑体_GBK")) {
			metrics = new FontMetrics(FontMetricsData.FZ_HEITI_GBK_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_HEITI_GBK_WIDTHS);
		} else if (name.equals("方正黑体简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_HEITI_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_HEITI_JIANTI_WIDTHS);
		} else if (name.equals("方正楷体_GBK")) {
			metrics = new FontMetrics(FontMetricsData.FZ_KAITI_GBK_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_KAITI_GBK_WIDTHS);
		} else if (name.equals("方正楷体_GB18030")) {
			metrics = new FontMetrics(FontMetricsData.FZ_KAITI_GB18030_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_KAITI_GB18030_WIDTHS);
		} else if (name.equals("方正静蕾简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_JINGLEI_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_JINGLEI_JIANTI_WIDTHS);
		} else if (name.equals("方正楷体简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_KAITI_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_KAITI_JIANTI_WIDTHS);
		} else if (name.equals("方正舒体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_SHUTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_SHUTI_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.FZ_SHUTI_SYMBOL_WIDTHS);
		} else if (name.equals("方正宋一简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_SONGYI_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_SONGYI_JIANTI_WIDTHS);
		} else if (name.equals("方正小标宋_GBK")) {
			metrics = new FontMetrics(FontMetricsData.FZ_XIAOBIAOSONG_GBK_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_XIAOBIAOSONG_GBK_WIDTHS);
		} else if (name.equals("方正小标宋简体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_XIAOBIAOSONG_JIANTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_XIAOBIAOSONG_JIANTI_WIDTHS);
		} else if (name.equals("方正姚体")) {
			metrics = new FontMetrics(FontMetricsData.FZ_YAOTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FZ_YAOTI_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.FZ_YAOTI_SYMBOL_WIDTHS);
		} else if (name.equals("仿宋")) {
			metrics = new FontMetrics(FontMetricsData.FANGSONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FANGSONG_WIDTHS);
		} else if (name.equals("仿宋_GB2312")) {
			metrics = new FontMetrics(FontMetricsData.FANGSONG_GB2312_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.FANGSONG_GB2312_WIDTHS);
		} else if (name.equals("黑体")) {
			metrics = new FontMetrics(FontMetricsData.HEITI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.HEITI_WIDTHS);
		} else if (name.equals("华文彩云")) {
			metrics = new FontMetrics(FontMetricsData.ST_CAIYUN_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_CAIYUN_WIDTHS);
		} else if (name.equals("华文仿宋")) {
			metrics = new FontMetrics(FontMetricsData.ST_FANGSONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_FANGSONG_WIDTHS);
		} else if (name.equals("华文楷体")) {
			metrics = new FontMetrics(FontMetricsData.ST_KAITI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_KAITI_WIDTHS);
		} else if (name.equals("华文隶书")) {
			metrics = new FontMetrics(FontMetricsData.ST_LITI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_LITI_WIDTHS);
		} else if (name.equals("华文宋体")) {
			metrics = new FontMetrics(FontMetricsData.ST_SONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_SONG_WIDTHS);
		} else if (name.equals("华文细黑")) {
			metrics = new FontMetrics(FontMetricsData.ST_XIHEI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_XIHEI_WIDTHS);
		} else if (name.equals("华文新魏")) {
			metrics = new FontMetrics(FontMetricsData.ST_XINWEI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_XINWEI_WIDTHS);
		} else if (name.equals("华文行楷")) {
			metrics = new FontMetrics(FontMetricsData.ST_XINGKAI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_XINGKAI_WIDTHS);
		} else if (name.equals("华文中宋")) {
			metrics = new FontMetrics(FontMetricsData.ST_ZHONGSONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_ZHONGSONG_WIDTHS);
		} else if (name.equals("华文琥珀")) {
			metrics = new FontMetrics(FontMetricsData.ST_HUPO_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ST_HUPO_WIDTHS);
		} else if (name.equals("楷体")) {
			metrics = new FontMetrics(FontMetricsData.KAITI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.KAITI_WIDTHS);
		} else if (name.equals("楷体_GB2312")) {
			metrics = new FontMetrics(FontMetricsData.KAITI_GB2312_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.KAITI_GB2312_WIDTHS);
		} else if (name.equals("隶书")) {
			metrics = new FontMetrics(FontMetricsData.LISHU_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.LISHU_WIDTHS);
		} else if (name.equals("宋体")) {
			metrics = new FontMetrics(FontMetricsData.SONGTI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.SONGTI_WIDTHS);
		} else if (name.equals("宋体-PUA")) {
			metrics = new FontMetrics(FontMetricsData.SONGTI_PUA_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.SONGTI_PUA_WIDTHS);
		} else if (name.equals("宋体-方正超大字符集")) {
			metrics = new FontMetrics(FontMetricsData.SONGTI_FZ_EXTENDED_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.SONGTI_FZ_EXTENDED_WIDTHS);
		} else if (name.equals("微软雅黑")) {
			metrics = new FontMetrics(FontMetricsData.MS_YAHEI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.MS_YAHEI_WIDTHS);
			// Resets the bold scales from setScale to 1000 / 20 = 50, equal to the base scale.
			// hasUniformScale then returns true, so no extra bold offset is added to punctuation
			// or symbol widths.
			metrics.setBoldScales(1000);
			// Replaces the bold and bold italic arrays that setWidths derived; it must come after
			// setWidths or it would be overwritten.
			metrics.setBoldWidths(FontMetricsData.MS_YAHEI_BOLD_WIDTHS);
			metrics.setPunctWidths(FontMetricsData.MS_YAHEI_PUNCT_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.MS_YAHEI_SYMBOL_WIDTHS);
		} else if (name.equals("新宋体")) {
			metrics = new FontMetrics(FontMetricsData.NSIMSUN_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.NSIMSUN_WIDTHS);
		} else if (name.equals("幼圆")) {
			metrics = new FontMetrics(FontMetricsData.YOUYUAN_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.YOUYUAN_WIDTHS);
		} else if (name.equals("文星标宋")) {
			metrics = new FontMetrics(FontMetricsData.WX_BIAOSONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.WX_BIAOSONG_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.WX_BIAOSONG_SYMBOL_WIDTHS);
		} else if (name.equals("文星仿宋")) {
			metrics = new FontMetrics(FontMetricsData.WX_FANGSONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.WX_FANGSONG_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.WX_FANGSONG_SYMBOL_WIDTHS);
		} else if (name.equals("文星楷体")) {
			metrics = new FontMetrics(FontMetricsData.WX_KAITI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.WX_KAITI_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.WX_KAITI_SYMBOL_WIDTHS);
		} else if (name.equals("文星黑体")) {
			metrics = new FontMetrics(FontMetricsData.WX_HEITI_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.WX_HEITI_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.WX_HEITI_SYMBOL_WIDTHS);
		} else if (name.equals("文星书宋")) {
			metrics = new FontMetrics(FontMetricsData.WX_SHUSONG_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.WX_SHUSONG_WIDTHS);
			metrics.setSymbolWidths(FontMetricsData.WX_SHUSONG_SYMBOL_WIDTHS);
		} else if (name.equals("Cambria")) {
			metrics = new FontMetrics(FontMetricsData.CAMBRIA_METRICS);
			// These entries never call setScale, so every style scale stays at -2. CJK
			// punctuation, and special signs without a symbol array, therefore report -2.
			metrics.setProportional(false);
			metrics.setWidths(FontMetricsData.CAMBRIA_WIDTHS);
			metrics.setBoldWidths(FontMetricsData.CAMBRIA_BOLD_WIDTHS);
			// The italic and bold italic arrays are set separately here, so the italic field no
			// longer points at the regular array.
			metrics.setItalicWidths(FontMetricsData.CAMBRIA_ITALIC_WIDTHS);
			metrics.setBoldItalicWidths(FontMetricsData.CAMBRIA_BOLD_ITALIC_WIDTHS);
		} else if (name.equals("Calibri")) {
			metrics = new FontMetrics(FontMetricsData.CALIBRI_METRICS);
			metrics.setProportional(false);
			metrics.setWidths(FontMetricsData.CALIBRI_WIDTHS);
			// Only bold widths are supplied: italic keeps the regular array, and bold italic
			// shares this bold array through setBoldWidths.
			metrics.setBoldWidths(FontMetricsData.CALIBRI_BOLD_WIDTHS);
		} else if (name.equals("Times New Roman")) {
			metrics = new FontMetrics(FontMetricsData.TIMES_NEW_ROMAN_METRICS);
			metrics.setProportional(false);
			metrics.setWidths(FontMetricsData.TIMES_NEW_ROMAN_WIDTHS);
			metrics.setBoldWidths(FontMetricsData.TIMES_NEW_ROMAN_BOLD_WIDTHS);
			metrics.setItalicWidths(FontMetricsData.TIMES_NEW_ROMAN_ITALIC_WIDTHS);
			metrics.setBoldItalicWidths(FontMetricsData.TIMES_NEW_ROMAN_BOLD_ITALIC_WIDTHS);
		} else if (name.equals("Arial")) {
			metrics = new FontMetrics(FontMetricsData.ARIAL_METRICS);
			metrics.setProportional(false);
			metrics.setWidths(FontMetricsData.ARIAL_WIDTHS);
			metrics.setBoldWidths(FontMetricsData.ARIAL_BOLD_WIDTHS);
			metrics.setItalicWidths(FontMetricsData.ARIAL_ITALIC_WIDTHS);
			metrics.setBoldItalicWidths(FontMetricsData.ARIAL_BOLD_ITALIC_WIDTHS);
		} else if (name.equals("Arial Black")) {
			metrics = new FontMetrics(FontMetricsData.ARIAL_BLACK_METRICS);
			metrics.setProportional(false);
			metrics.setWidths(FontMetricsData.ARIAL_BLACK_WIDTHS);
		} else if (name.equals("Arial Unicode MS")) {
			metrics = new FontMetrics(FontMetricsData.ARIAL_UNICODE_MS_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.ARIAL_UNICODE_MS_WIDTHS);
		} else if (name.equals("Courier New")) {
			metrics = new FontMetrics(FontMetricsData.COURIER_NEW_METRICS);
			metrics.setProportional(false);
			// setScale(600) gives a base of 30 and a bold of (600 + 55) / 20 = 32.75.
			// setBoldScales(600) below then sets bold back to 30, which makes the scale uniform.
			metrics.setScale(600);
			metrics.setWidths(FontMetricsData.COURIER_NEW_WIDTHS);
			metrics.setBoldScales(600);
			metrics.setBoldWidths(FontMetricsData.COURIER_NEW_BOLD_WIDTHS);
		} else if (name.equals("Wingdings")) {
			metrics = new FontMetrics(FontMetricsData.WINGDINGS_METRICS);
			metrics.setProportional(false);
			// The base and italic scale become 500 / 20 = 25, and bold becomes 27.75.
			metrics.setScale(500);
			metrics.setWidths(FontMetricsData.WINGDINGS_WIDTHS);
		} else if (name.equals("Symbol")) {
			metrics = new FontMetrics(FontMetricsData.SYMBOL_METRICS);
			metrics.setProportional(false);
			metrics.setScale(600);
			metrics.setWidths(FontMetricsData.SYMBOL_WIDTHS);
		} else if (name.equals("Droid Sans Mono")) {
			metrics = new FontMetrics(FontMetricsData.DROID_SANS_MONO_METRICS);
			metrics.setProportional(false);
			metrics.setScale(530);
			metrics.setWidths(FontMetricsData.DROID_SANS_MONO_WIDTHS);
		} else if (name.equals("Droid Sans Fallback") || name.equals("Droid Sans")) {
			metrics = new FontMetrics(FontMetricsData.DROID_SANS_METRICS);
			metrics.setScale(1000);
			metrics.setWidths(FontMetricsData.DROID_SANS_WIDTHS);
			metrics.setBoldWidths(FontMetricsData.DROID_SANS_BOLD_WIDTHS);
			metrics.setItalicWidths(FontMetricsData.DROID_SANS_ITALIC_WIDTHS);
			metrics.setBoldItalicWidths(FontMetricsData.DROID_SANS_BOLD_ITALIC_WIDTHS);
		}

		// Save the new metrics.
		if (metrics != null) {
			// Only matched names are stored; a null result is never cached.
			fontCache.put(name, metrics);
		}
		return metrics;
	}

	private void setScale(float next) {
		// For example, next = 600 gives a base of 30.0 and a bold of (600 + 55) / 20 = 32.75.
		// Italic takes the base value and bold italic takes the bold value.
		baseScale = next / 20;
		boldScale = (float) (next + 0.055 * 1000) / 20;
		italicScale = baseScale;
		boldItalicScale = boldScale;
	}

	private void setProportional(boolean next) {
		this.proportional = next;
	}

	/*
	 * Sets the widths of the regular characters. Italic characters use the same
	 * widths; bold and bold italic characters get a fixed extra width.
	 */
	private void setWidths(int[] widths) {
		// The regular and italic fields both hold the array passed in, not a copy of it.
		widthsRegular = widths;

		// Cloned before adding, so the regular array is left unchanged. Each entry gains 55, so
		// 500 becomes 555. A single-entry array stays single-entry, which getCharWidth treats as
		// one width for all printable ASCII.
		widthsBold = widths.clone();
		for (int i = 0; i < widthsBold.length; i++) {
			widthsBold[i] += 0.055 * 1000;
		}

		widthsItalic = widths;
		// Bold italic points at the same derived array as bold until a later setter replaces one
		// of them.
		widthsBoldItalic = widthsBold;
	}

	/**
	 * Reached for characters outside the ranges that getCharWidth checks itself; returns -1 for
	 * anything other than the three mapped signs.
	 */
	private float getSpecialCharWidth(char c, int fontStyle) {
		int index = -1;

		switch (c) {
		case 176: // degree sign
			index = 0;
			break;
		case 215: // multiplication sign
			index = 1;
			break;
		case 247: // division sign
			index = 2;
			break;
		}

		// If there is no mapped symbol, there is no known width.
		if (index == -1) {
			return -1;
		}

		// If there are no symbol widths, return the normal scale.
		if (symbolWidths == null) {
			// Without a symbol array the style scale is used as the width, and that scale is -2
			// for fonts whose scale was never set.
			return getScale(fontStyle);
		}

		// If there are symbol widths, return the appropriate width.
		int offset = 0;
		// Example: after setScale(1000) the bold scale is 52.75 against a base of 50, so a bold
		// degree sign stored as 1000 gives (1000 + 55) / 20 = 52.75. After setBoldScales makes the
		// two scales equal, the offset stays 0.
		if ((fontStyle == 1 || fontStyle == 3) && !hasUniformScale()) {
			// Bold styles get the extra bold width added when the bold
			// scale differs from the regular one.
			offset = (int) (0.055 * 1000);
		}

		int max = symbolWidths.length;
		// An index greater than the array length falls back to the first entry, the degree sign
		// width.
		if (index > max) {
			return (symbolWidths[0] + offset) / 20f; // Degree symbol
		} else {
			return (symbolWidths[index] + offset) / 20f;
		}
	}

	private void setBoldScales(float factor) {
		// Sets only the bold pair, so it must follow setScale, which would otherwise overwrite it;
		// a factor of 1000 gives 50.
		boldScale = factor / 20;
		boldItalicScale = boldScale;
	}

	/*
	 * Sets the widths of the bold characters. Bold italic characters use the
	 * same widths.
	 */
	private void setBoldWidths(int[] widths) {
		// Stores the given array for both bold styles, replacing the arrays derived by setWidths,
		// so it must be called after setWidths.
		widthsBold = widths;
		widthsBoldItalic = widths;
	}
	
	public static boolean isKnownFont(String fontName) {
		// When the name is known, this builds and caches its metrics as a side effect.
		return forFontName(fontName) != null;
	}

	private void setItalicWidths(int[] widths) {
		// Must follow setWidths, which resets this field to the regular array.
		this.widthsItalic = widths;
	}

	public static boolean isProportionalFont(String fontName) {
		FontMetrics fontMetrics = forFontName(fontName);
		// Null or unknown names report false.
		return fontMetrics != null ? fontMetrics.isProportional() : false;
	}

	private void setBoldItalicWidths(int[] widths) {
		// Replaces whatever setWidths or setBoldWidths left here; in forFontName it is called last
		// for the fonts that use it.
		this.widthsBoldItalic = widths;
	}

	private void setSymbolWidths(int[] widths) {
		// Entries are read in the order degree, multiplication, division, matching the indexes in
		// getSpecialCharWidth.
		this.symbolWidths = widths;
	}

	private void setPunctWidths(int[] widths) {
		this.punctWidths = widths;
	}

	/*
	 * fontStyle: 0 regular, 1 bold, 2 italic, 3 bold italic.
	 */
	public float getCharWidth(char c, int fontStyle) {
		// Printable ASCII from 32 to 126 uses the per-style arrays indexed from the space
		// character. For example, 'A' (65) reads index 33, and a stored 1200 gives 60.0. A style
		// code outside 0 to 3 finds no array and returns -1.
		if ((c >= 32 && c <= 126)) {
			// Get ASCII widths.
			int[] widths = null;
			if (fontStyle == 0) {
				widths = widthsRegular;
			} else if (fontStyle == 1) {
				widths = widthsBold;
			} else if (fontStyle == 2) {
				widths = widthsItalic;
			} else if (fontStyle == 3) {
				widths = widthsBoldItalic;
			}

			if (widths == null) {
				return -1;
			} else if (widths.length == 1) {
				return widths[0] / 20f; // All characters are the same width.
			} else {
				return widths[c - 32] / 20f;
			}
		} else if ((c >= 0x3000 && c <= 0x3017) || (c >= 0xFF01 && c <= 0xFF5E)) {
			// CJK punctuation and full-width forms use the scale.
			return getScale(fontStyle);
		} else if (c >= 0x2000 && c <= 0x2236) {
			// Get widths of punctuation characters.
			if (punctWidths == null) {
				// No punctuation array: the style scale serves as the width, as it does for CJK
				// punctuation.
				return getScale(fontStyle);
			} else {
				int offset = 0;
				// The same bold offset rule as for the special signs applies: 55 is added only
				// when the bold and base scales differ.
				if ((fontStyle == 1 || fontStyle == 3) && !hasUniformScale()) {
					// Bold styles get the extra bold width added when the
					// bold scale differs from the regular one.
					offset = (int) (0.055 * 1000);
				}
				// The index is c - 0x2000, so an em dash (U+2014) reads entry 20. Covering the
				// whole range up to 0x2236 takes 567 entries.
				return (punctWidths[c - 0x2000] + offset) / 20f;
			}
		} else {
			// Everything else, including control characters and CJK ideographs, goes to the
			// three-sign lookup, which returns -1 unless the character is one of those signs.
			return getSpecialCharWidth(c, fontStyle);
		}
	}

	public float getScale(int fontStyle) {
		// Any style code other than 1, 2 or 3 returns the base scale.
		if (fontStyle == 0) {
			return baseScale;
		} else if (fontStyle == 1) {
			return boldScale;
		} else if (fontStyle == 2) {
			return italicScale;
		} else if (fontStyle == 3) {
			return boldItalicScale;
		}
		return baseScale;
	}

	public boolean isProportional() {
		return proportional;
	}

	public int[] getSpacing() {
		// Returns the internal array, so a caller's changes show up in the cached instance that
		// every other caller receives.
		return spacing;
	}

	/** Returns the font descriptor flags. */
	public int getFlags() {
		return flags;
	}

	/** Returns the bounding box left edge. */
	public float getBboxLeft() {
		return bboxLeft;
	}

	/** Returns the bounding box bottom edge. */
	public float getBboxBottom() {
		return bboxBottom;
	}

	/** Returns the bounding box right edge. */
	public float getBboxRight() {
		return bboxRight;
	}

	/** Returns the bounding box top edge. */
	public float getBboxTop() {
		return bboxTop;
	}

	public boolean hasUniformScale() {
		// Exact float comparison. It is true after setBoldScales was called with the same factor
		// as setScale, and also for fonts that set neither, where both scales are -2.
		return baseScale == boldScale;
	}

	public boolean hasSingleWidth() {
		// Relies on setWidths having run, which every branch of forFontName does. A length of 1
		// means getCharWidth uses that one value for all printable ASCII.
		return (widthsRegular.length == 1);
	}
}
