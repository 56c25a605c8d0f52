package emo.ebeans;

import com.android.a.a.g;
import com.android.a.a.k;

/**
 * Shared color scheme and font settings.
 */
public class ThemeColors {
	/**
	 * All theme colors are static and reassigned by initTheme, so holders of these references see
	 * old values after a theme switch.
	 */
	public static g
			primaryDark,
			background,

			// ========== Interactive state colors ==========
			accentText,

			accentBorder,

			lightBorder,

			hoverFill,

			pressedFill,

			selectedFill,

			headerColor,

			gridColor,
			bodyColor,
			panelColor,

			// ========== Panel colors ==========
			subtleFill,
			highlightText,
			mutedText,
			lightFill,
			dividerColor,
			panelBorder,
			focusBorder,
			disabledColor,
			linkColor
			;
	/**
	 * Not touched by initTheme, so it stays the same for every theme.
	 */
	public static g baseColor = g.g;
	public static g textColor = g.c;

	/**
	 * Create color from RGB values
	 * @param red Red channel (0-255)
	 * @param green Green channel (0-255)
	 * @param blue Blue channel (0-255)
	 */
	private  static g rgbColor(int red, int green, int blue) {
		// Packs channels as 0xRRGGBB, e.g. (0x0A,0x24,0x6A) gives 0x0A246A; inputs above 255 would
		// spill into the next channel.
		return new g((red << 16) + (green << 8) + blue);
	}

	/**
	 * Create color from RGBA values, supports alpha transparency
	 * @param alpha Alpha channel (0-255)
	 */
	private  static g rgbaColor(int red, int green, int blue, int alpha) {
		return new g(red, green, blue, alpha);
	}

	static {
		// Only a name starting with linux (any case) gets scale 1; every other system gets -1.
		if(System.getProperty("os.name").toLowerCase().startsWith("linux"))
    	{
    		ThemeColors.dpiScaleY = 1;
    		ThemeColors.dpiScaleX = 1;
    	}
    	else
    	{
    		ThemeColors.dpiScaleY = -1;
    		ThemeColors.dpiScaleX = -1;
    	}
	}

	/**
	 * Declared after the static block but still assigned by it, since static fields default to 0
	 * before initializers run in order.
	 */
	public static int dpiScaleY, dpiScaleX;

	public static int roundScale(int d){
		// Multiplying by 1.0 leaves the value unchanged, e.g. 7 stays 7.
		return (int)Math.round(1.0F * d);
	}

	/**
	 * Font family configuration.
	 */
	public static final String fontFamilyPrimary    = "Droid Sans";
    public static final String fontFamilySecondary  = "Droid Sans";
    public static final String fontFamilyTertiary   = "Droid Sans";
    public static final String[] fontNames = {
        fontFamilyPrimary, fontFamilySecondary, fontFamilyTertiary
    };

    public  static final k defaultFont = new k(fontFamilyPrimary, 0, 12);

    public static final String fontFamilyFallback = "Droid Sans";

    public static String fontName = fontFamilyPrimary;

    static{
    	// Runs after the font fields above, so theme type 1 is active from class load.
    	initTheme(1);
	}

    /**
     * Types 0 and 1 share one palette; any other value besides 2 and 3 leaves the type-specific
     * colors as they were.
     */
    public static void initTheme (int type)
    {
		primaryDark = rgbColor(0x0A, 0x24, 0x6A);
		headerColor = rgbColor(0xFF, 0xEE, 0xC2);

    	switch (type) {
		case 0:
		case 1:
			background = rgbColor(0xFF, 0xFF, 0xFF);

			// Interactive states
			accentText = rgbColor(0x5C, 0x9C, 0x03);
			accentBorder = rgbColor(0x0F, 0x7C, 0xEC);
			lightBorder = rgbColor(0xB7, 0xD3, 0xF1);
			hoverFill = rgbColor(0x8B, 0xB9, 0xFD);
			pressedFill = rgbColor(0x68, 0xA0, 0xFD);
			selectedFill = rgbColor(0x94, 0xD7, 0xFD);

			gridColor = rgbColor(0x92, 0x9C, 0xB1);
			bodyColor = rgbColor(0xFF, 0xFF, 0xFF);
			panelColor = rgbColor(0xDC, 0xEC, 0xFF);

			subtleFill = g.j;
			highlightText = g.a;
			mutedText = g.j;
			// Only types 0 and 1 set lightFill; types 2 and 3 keep the earlier value.
			lightFill = rgbColor(0xF8, 0xFF, 0xE3);
			dividerColor = g.j;
			// Derived from panelColor, so panelColor must be set first.
			panelBorder = panelColor.a();
			focusBorder = rgbaColor(0x81, 0xB7, 0xE0, 0x50);
			break;
		case 2:
			background = rgbColor(0xF8, 0xEF, 0xFE);

			// Interactive states
			accentText = rgbColor(0xAF, 0xA5, 0xB3);
			accentBorder = rgbColor(0x90, 0x87, 0xAD);
			lightBorder = rgbColor(0xCF, 0xCA, 0xDC);
			hoverFill = rgbColor(0xD3, 0xB7, 0xEE);
			pressedFill = rgbColor(0xBB, 0xA5, 0xD6);
			selectedFill = rgbColor(0xE7, 0xD9, 0xF9);

			gridColor = rgbColor(0x98, 0x90, 0x9C);
			bodyColor = rgbColor(0x98, 0x90, 0x9C);
			panelColor = rgbColor(0xFB, 0xF5, 0xFC);

			subtleFill = g.j;
			highlightText = g.a;
			mutedText = g.j;
			dividerColor = g.j;
			panelBorder = panelColor.a();
			focusBorder = rgbaColor(0xC4, 0xB8, 0xD5, 0x50);
			break;

		case 3:
			background = rgbColor(0xF9, 0xF4, 0xDC);

			// Interactive states
			accentText = rgbColor(0xCA, 0xB8, 0x87);
			accentBorder = rgbColor(0xC5, 0xAD, 0x6A);
			lightBorder = rgbColor(0xF8, 0xEE, 0xCE);
			hoverFill = rgbColor(0xF5, 0xDA, 0xA5);
			pressedFill = rgbColor(0xE8, 0xC9, 0x76);
			selectedFill = rgbColor(0xF3, 0xEB, 0xC7);

			gridColor = rgbColor(0xAE, 0xA2, 0x86);
			bodyColor = rgbColor(0xAE, 0xA2, 0x86);
			panelColor = rgbColor(0xF7, 0xEF, 0xDB);

			subtleFill = g.j;
			highlightText = g.a;
			mutedText = g.j;
			dividerColor = g.j;
			panelBorder = panelColor.a();
			focusBorder = rgbaColor(0xA7, 0xA1, 0x65, 0x50);
			break;
    	}

		// Body color blended halfway towards a light grey
		disabledColor = rgbColor((bodyColor.c() + 180) / 2, (bodyColor.e() + 180) / 2, (bodyColor.f() + 180) / 2);
		linkColor = rgbColor(0x00, 0x3D, 0xA2);
    }

	// ========== Document and sheet defaults ==========
	/** Border, underline and mark colours used when a document gives none. */
	public static final g defaultColor = g.i;
	public static final g fallbackColor = g.i;
	public static final g BORDER_DEFAULT = g.i;
	public static final g DEFAULT_COLOR = g.i;
	/** The fill colour a transparent fill stands for. */
	public static final g DEFAULT_FILL = g.a;
	/** Line colours of a table cell when its fill names none. */
	public static final g cellForeground = g.i;
	public static final g cellBackground = g.a;
	/** The sheet's paper, the area around the cells, its grid lines and the scroll bars' corner. */
	public static final g sheetBackground = g.a;
	public static final g areaBackground = g.a;
	public static final g gridLine = new g(0xD4, 0xD4, 0xD4);
	public static final g scrollCorner = new g(0xF0, 0xF0, 0xF0);
	/** Text being composed by the input method, and the line under it. */
	public static final g composingTextColor = g.z;
	public static final g INPUT_UNDERLINE_COLOR = g.i;
	/** Selected text in the formula bar while it is edited. */
	public static final g monthSelectColor = g.a;
	/** The font colour of embossed and engraved text. */
	public static final g decorateColor = g.a;
	/** The fonts a new document offers, as fontNames. */
	public static final String[] defaultFontNames = fontNames;
	/**
	 * How drawing is scaled, set with dpiScaleX: 1 draws at the device's resolution, any other
	 * value at 72 dpi units.
	 */
	public static int displayMode;

	static {
		displayMode = dpiScaleX;
	}

	/** The default text colour of a cell, as ARGB. */
	public static int getDefaultColor() {
		return defaultColor.getRGB();
	}
}
