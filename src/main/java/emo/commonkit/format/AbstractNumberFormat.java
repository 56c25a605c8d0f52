/*
 * Turns a cell value and a format code into display text, its measured width and an optional
 * colour. A caller fills the shared fields through setNumericValue or setTextValue, and each then
 * runs the subclass's parseFormat and then fillText. In the subclasses shown, parseFormat builds
 * the display string into result, often through buffer and formatNumber. fillText copies result
 * into the one CellFormatInfo that getOutput returns. One instance keeps its buffers and output
 * object across calls, so each call reuses the same objects.
 */
package emo.commonkit.format;

import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.layout.CharStyle;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.font.cache.FontCache;

public abstract class AbstractNumberFormat {
	protected int padding;
	protected FallbackFontMetrics fontMetrics;
	protected int decimalDigits;
	protected double value;
	protected String digitsText;
	protected String format;
	protected String result;
	/**
	 * Section splitter for the format code; the subclasses shown feed it the raw format and read
	 * the positive, negative or zero section from it.
	 */
	protected FormatSections numberParts = new FormatSections();
	protected StringBuffer buffer = new StringBuffer();
	/**
	 * Cleared on every repeatChar call; the string it returns is taken with toString before the
	 * buffer is used again.
	 */
	private StringBuffer scratch = new StringBuffer();
	protected CellFormatInfo output = new CellFormatInfo();
	protected FontFamilyGroup font;
	protected int width;
	protected CharStyle renderContext;
	protected int maxWidth;
	protected boolean fitToHeight;
	protected int maxHeight;
	protected boolean textInput;
	/**
	 * Set to the count from countTrailingZeros by formatWithMode and ScientificFormat.parseFormat,
	 * then passed on to NumberFormatter2.
	 */
	protected int formattedValue;
	protected boolean useSubpixel = FontNameUtil.isSubpixelEnabled();


	public AbstractNumberFormat() {
	}

	public AbstractNumberFormat(double value, String format,
								FontFamilyGroup font, int width) {
		this.value = value;
		this.format = format;
		this.width = width;
		this.result = "";
		setFont(font);
	}

	/**
	 * Adds one height per character, using wideMetrics for characters CellTextUtil.isWideChar
	 * reports as wide and narrowMetrics for the rest. For example, two narrow characters of height
	 * 10 and one wide character of height 14 give 34.
	 */
	protected int measureTextHeight(com.android.a.a.m narrowMetrics,
			com.android.a.a.m wideMetrics, String text) {
		int totalHeight = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char c = text.charAt(i);
			totalHeight += (CellTextUtil.isWideChar(c) ? wideMetrics.getHeight() : narrowMetrics
					.getHeight());
		}
		return (int) Math.ceil(totalHeight);
	}

	/**
	 * Counts the zeros right after the first ".0" in the code, or returns 0 if there is none. For
	 * "0.000_" the search finds index 1 and the loop starts at index 2. It counts three zeros and
	 * stops at '_', so the result is 3.
	 */
	protected int countTrailingZeros(String format) {
		int i = format.indexOf(".0");
		if (i == -1) {
			return 0;
		}
		int zeros = 0;
		for (++i; i < format.length(); ++i, ++zeros) {
			if (format.charAt(i) != '0') {
				break;
			}
		}
		return zeros;
	}


	/**
	 * Returns length copies of c, or an empty string when length is zero or negative.
	 */
	protected String repeatChar(char c, int length) {
		scratch.setLength(0);
		for (int i = 0; i < length; i++) {
			scratch.append(c);
		}
		return scratch.toString();
	}

	protected abstract void fillText();

	/**
	 * Stores the inputs, then runs parseFormat before fillText, because fillText reads the result
	 * that parseFormat builds.
	 */
	public void setNumericValue(double value, String format,
			FontFamilyGroup font, FallbackFontMetrics fontMetrics,
			CharStyle renderContext, int width, int maxHeight,
			boolean fitToHeight, int padding) {
		this.textInput = false;
		this.value = value;
		// The int cast saturates, so digitsText is the integer form only when value is whole and
		// within int range. 12.0 gives "12" and 12.5 gives "12.5". 1e10 truncates to
		// Integer.MAX_VALUE, leaves a nonzero difference and falls back to "1.0E10".
		int floor = (int) value;
		this.digitsText = (value - floor) == 0 ? Integer.toString(floor) : Double
				.toString(value);
		this.format = format;
		this.font = font;
		this.fontMetrics = fontMetrics;
		this.renderContext = renderContext;
		// width is seven less than the given width, and maxWidth subtracts padding plus one. The
		// fillText overrides compare the measured text against maxWidth and use width for the '#'
		// count. With a given width of 100 and padding 4, width is 93 and maxWidth is 95.
		this.width = width - 7;
		this.maxHeight = maxHeight;
		this.fitToHeight = fitToHeight;
		this.padding = padding;
		this.maxWidth = width - padding - 1;
		this.result = "";
		parseFormat();
		fillText();
	}

	/**
	 * Returns early, ignoring the argument, when fontMetrics already wraps the current font.
	 * Otherwise a null font falls back to FormatterFactory.getDefaultFont, and the metrics and
	 * shared render settings are refreshed.
	 */
	public void setFont(FontFamilyGroup font) {
		if (this.font != null && fontMetrics != null && fontMetrics.getFont() == this.font) {
			return;
		}
		this.font = font;
		if (this.font == null) {
			this.font = FormatterFactory.getDefaultFont();
		}
		fontMetrics = FontCache.getFontSetWrapper(this.font);
		renderContext = CellTextUtil.getSharedSettings();
	}


	/**
	 * Style 2 when the section contains 'E', 1 when it contains '%', otherwise 0; 'E' wins, so
	 * "0.00E+00%" gives 2.
	 */
	protected void formatNumber(String segment, double value) {
		int styleFlags = segment.indexOf('E') != -1 ? 2 : (segment.indexOf('%') != -1 ? 1 : 0);
		formatWithMode(segment, styleFlags, value);
	}

	/**
	 * Appends to buffer without clearing it, so callers reset buffer first and can put signs or
	 * brackets around the number.
	 */
	protected void formatWithMode(String segment, int style, double value) {
		formattedValue = countTrailingZeros(segment);
		decimalDigits = NumberFormatParser.countDecimals(segment);
		NumberFormatter2.appendNumber(buffer, value, style, formattedValue, decimalDigits, 0, true);
	}



	/**
	 * Same field setup as setNumericValue, except that value is 0, the text goes to digitsText and
	 * textInput is true.
	 */
	public void setTextValue(String text, String format,
			FontFamilyGroup font, FallbackFontMetrics fontMetrics,
			CharStyle renderContext, int width, int maxHeight,
			boolean fitToHeight, int padding) {
		this.textInput = true;
		this.value = 0;
		this.digitsText = text;
		this.format = format;
		this.font = font;
		this.fontMetrics = fontMetrics;
		this.renderContext = renderContext;
		this.width = width - 7;
		this.maxHeight = maxHeight;
		this.fitToHeight = fitToHeight;
		this.padding = padding;
		this.maxWidth = width - padding - 1;
		this.result = "";
		parseFormat();
		fillText();
	}
	/**
	 * Returns false for a null array, and a null element never matches because
	 * equalsIgnoreCase(null) is false.
	 */
	protected boolean containsIgnoreCase(String[] array, String target) {
		if (array == null) {
			return false;
		}
		for (String s : array) {
			if (target.equalsIgnoreCase(s)) {
				return true;
			}
		}
		return false;
	}
	protected abstract void parseFormat();
	/**
	 * Returns the same CellFormatInfo instance on every call, so the next format run changes what
	 * earlier callers hold.
	 */
	public CellFormatInfo getOutput() {
		return output;
	}


}
