package app.doors;

import com.android.a.a.k;

import emo.commonkit.CellTextUtil;
import emo.commonkit.font.CompatFont;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;

public class DefaultAttrs {
	
	public static int fontDpi;
	public static int fontSize;
	public static k sansFallbackFont;
	public static k latinFont;
	public static k asianFont;
	
	public static CompatFont defaultFont;
    public static CompatFont defaultLatinFont;
    public static CompatFont defaultAsianFont;
    
    public static CompatFont cjkFallbackFont;
    public static CompatFont latinFallbackFont;
    public static CompatFont asianFallbackFont;
    
    public static float scaleFactor;
    public static int defaultStyle;
    
	public static String defaultFontName;
	
	static {
		initFonts();
		scaleFactor = 3.6265F;
		// Replaces the thread count that initFonts stored.
		defaultStyle = 3;
		final String family = ThemeColors.fontFamilyFallback;
		defaultFontName = family;
		latinFontName = family;
		asianFontName = family;
		latinFamily = family;
		asianFamily = family;
	}
	
	public static void initFonts() {
        final String defaultName = "Droid Sans Fallback";

        asianFontName = asianFamily = "Droid Sans Fallback";
        latinFontName = latinFamily = "Droid Sans";
        defaultFontName = defaultName;
        fontSize = 9;
        
        sansFallbackFont = CellTextUtil.createFont("Droid Sans Fallback", fontDpi, fontSize);
        
        latinFont = CellTextUtil.createFont(latinFamily, fontDpi, fontSize);
        asianFont = CellTextUtil.createFont(asianFamily, fontDpi, fontSize);
        
        defaultFont = (CompatFont) CellTextUtil.createFont(defaultName, fontDpi, fontSize);
        defaultLatinFont = (CompatFont) CellTextUtil.createFont(latinFontName, fontDpi, fontSize);
        defaultAsianFont = (CompatFont) CellTextUtil.createFont(asianFontName, fontDpi, fontSize);
        
        cjkFallbackFont = (CompatFont) CellTextUtil.createFont(defaultFontName, fontDpi, fontSize);
        latinFallbackFont = (CompatFont) CellTextUtil.createFont(latinFontName, fontDpi, fontSize);
        asianFallbackFont = (CompatFont) CellTextUtil.createFont(asianFontName, fontDpi, fontSize);
        
        // Each later call to initFonts resets defaultStyle to the thread count.
        defaultStyle = AppSettings.getThreadCount();
    }
	
	/**
	 * These are declared after the static block but have no initializers, so the values assigned
	 * there are kept.
	 */
	public static String latinFontName;
	public static String asianFontName;
	public static String latinFamily;
	public static String asianFamily;
	
	/**
	 * These initializers run after the static block: maxRow is 1,048,575 and maxColumn is 16,383.
	 */
	public static int maxRow = 0xfffff;
	public static int maxColumn = 0x3fff;

	/** The last row and column index of a sheet (same as maxRow and maxColumn). */
	public static final int MAX_ROW = 0xfffff;
	public static final int MAX_COLUMN = 0x3fff;
	public static final int maxCol = MAX_COLUMN;
	
	public static String emptyText = "";
	

	/** The style of a text run that names none: plain. */
	public static final int DEFAULT_FONT_STYLE = k.PLAIN;

	/** The size of a text run that names none (see fontSize). */
	public static int DEFAULT_FONT_SIZE = fontSize;

	/** The font of a text run that names none (see defaultFont). */
	public static k DEFAULT_FONT = defaultFont;

	/** The font name of a text run that names none (see defaultFontName). */
	public static String DEFAULT_FONT_NAME = defaultFontName;

	/** The main font name a new document starts with (see defaultFontName). */
	public static String fontName = defaultFontName;

	/** The font used for characters the main font lacks: the Asian font (see asianFontName). */
	public static String fallbackFontName = asianFontName;

	/** The East Asian font a new sheet starts with (see asianFont). */
	public static k defaultAsiaFont = asianFont;

	/** The East Asian font name a new sheet starts with (see asianFontName). */
	public static String defaultAsiaName = asianFontName;

	/** The Latin font name a new sheet starts with (see latinFontName). */
	public static String defaultEnName = latinFontName;

	/** The font size a new sheet starts with, in points (see fontSize). */
	public static float defaultFontSize = fontSize;

	/** The last row index, the reach of a whole column (same as MAX_ROW). */
	public static final int COL_LIMIT = MAX_ROW;
}
