/*
 * Static entry points that turn a cell value and format code into either a CellFormatInfo or plain
 * text. renderNumberFull picks a formatter for the format type, creating it on first use, and runs
 * setNumericValue on it. It returns that formatter's own output object. renderObjectWithContext
 * first reduces any value to a number or to text; text and infinite numbers go either to a direct
 * General result or to renderText. The formatWith* methods return plain strings; formatWithCode
 * reads the static formattedText that formatByCode leaves behind. Formatters, caches and buffers
 * are all shared statics, and reset clears them.
 */
package emo.commonkit.format;

import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontFamilyGroup;
import app.doors.DefaultAttrs;
import app.doors.DocumentRegistry;
import emo.doors.settings.AppSettings;
import emo.resource.format.DateFormatStrings;
import emo.simpletext.layout.CharStyle;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.ss.font.cache.FontCache;

import java.util.HashMap;
import java.util.Locale;

public class FormatterFactory {

	/**
	 * Returned by getDefaultFont when set; getDefaultFont never stores into it, so while it is
	 * null the font set is rebuilt on every call.
	 */
	public static FontFamilyGroup defaultFont;

	/**
	 * Prefixes joined to a font name to form formatterCache keys, one per language and font.
	 */
	static String chineseKey = "CHINESE";
	static String englishKey = "ENGLISH";
	static String japaneseKey = "JAPANESE";
	/**
	 * The object last handed out. It usually points at a formatter's own output, so the General
	 * text path in renderObjectWithContext writes into that shared object.
	 */
	public static CellFormatInfo cachedResult;

	/**
	 * One formatter per kind, created on first use and set back to null by reset.
	 */
	private static NumberRenderer generalFormatter;
	private static SignTriangleFormat fillFormatter;
	private static NumericFormatter fractionFormatter;
	private static PatternFormatter ratioFormatter;
	private static DateFormatter compactFormatter;
	private static DateTimeFormat textFormatter;
	private static FractionFormatter roundFormatter;
	private static ScientificFormat scientificFormatter;
	private static DigitFormatter currencyFormatter;
	private static TextFormatter decimalFormatter;
	public static CharStyle renderContext;

	private static HashMap<String, ThreadSafeDateFormat> formatterCache;

	// language: 0 中文, 2 日文, 其他为英文
	static ThreadSafeDateFormat getFormatter(int language, String fontName) {
		// Builds the key from the language and font name; for example, language 2 with font name
		// "F" gives "JAPANESEF". Any language other than 0 or 2 uses the English key and
		// Locale.ENGLISH.
		ThreadSafeDateFormat formatter = null;
		String key = null;
		if (language == 2) {
			key = japaneseKey + fontName;
		} else if (language == 0) {
			key = chineseKey + fontName;
		} else {
			key = englishKey + fontName;
		}

		// The map is created on the first call, so that call skips the lookup; later calls return
		// the cached formatter for a known key.
		if (formatterCache == null) {
			formatterCache = new HashMap<String, ThreadSafeDateFormat>(3);
		} else if (formatterCache.containsKey(key)) {
			return formatterCache.get(key);
		}
		if (language == 0) {
			formatter = new ThreadSafeDateFormat(fontName,
					Locale.CHINA);
		} else if (language == 2) {
			formatter = new ThreadSafeDateFormat(fontName,
					Locale.JAPAN);
		} else {
			formatter = new ThreadSafeDateFormat(fontName,
					Locale.ENGLISH);
		}
		formatterCache.put(key, formatter);

		return formatter;
	}

	/**
	 * Wraps the font with FontCache.wrapFont and passes large as use1904. There is no height
	 * fitting, the bounding height is 0 and the padding is 0.
	 */
	public static CellFormatInfo renderNumber(int formatType,
			double numericValue, String formatCode, FontFamilyGroup font,
			CharStyle style,
			int maxWidth, boolean large) {
		return renderNumberFull(formatType, numericValue, formatCode, font,
				FontCache.wrapFont(font), style, maxWidth, 0, false,
				large, 0);
	}

	/**
	 * Synchronized on the class, so concurrent callers take turns on the shared formatter
	 * instances and cachedResult.
	 */
	public static synchronized CellFormatInfo renderNumberFull(int formatType,
			double numericValue, String formatCode, FontFamilyGroup font,
			FallbackFontMetrics fontMetrics,
			CharStyle style,
			int maxWidth, // may be -1
			int boundingHeight, // used only if fitToHeight is true; may be -1
			boolean fitToHeight, boolean use1904,
			int padding) {
		if (cachedResult == null) {
			cachedResult = new CellFormatInfo();
		}
		// Clears the enabled flag on the previously returned object. Only type 9 below sets the
		// flag again, on the general renderer's output.
		cachedResult.setEnabled(false);
		switch (formatType) {
		// Type 0, type 9 and the default case all use the general renderer; types 1 and 6 share
		// one formatter.
		case 0:
			if (generalFormatter == null) {
				generalFormatter = new NumberRenderer(font);

			}
			generalFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = generalFormatter.getOutput();
			break;
		case 1:
		case 6:
			if (fillFormatter == null) {
				fillFormatter = new SignTriangleFormat();
			}
			fillFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = fillFormatter.getOutput();
			break;

		case 2:
			if (fractionFormatter == null) {
				fractionFormatter = new NumericFormatter();
			}
			fractionFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = fractionFormatter.getOutput();
			break;
		case 3:
			if (ratioFormatter == null) {
				ratioFormatter = new PatternFormatter();
			}
			ratioFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = ratioFormatter.getOutput();
			break;
		// The (int) cast truncates toward zero. Both non-negative branches call the same
		// TextFormatter with use1904 as the fill mode, and negative values use DateFormatter. For
		// example, -0.5 truncates to 0 and stays on the TextFormatter, while -1.5 truncates to -1
		// and goes to DateFormatter.
		case 4:
			int numericValueI = (int) numericValue;
			if (numericValueI > 60) {
				if (decimalFormatter == null) {
					decimalFormatter = new TextFormatter();
				}
				decimalFormatter.setFillMode(use1904);
				decimalFormatter.setNumericValue(numericValue, formatCode, font,
						fontMetrics, style, maxWidth, boundingHeight,
						fitToHeight, padding);
				cachedResult = decimalFormatter.getOutput();
			} else if (numericValueI <= 60 && numericValueI >= 0) {
				if (decimalFormatter == null) {
					decimalFormatter = new TextFormatter();
				}
				decimalFormatter.setFillMode(use1904);
				decimalFormatter.setNumericValue(numericValue, formatCode, font,
						fontMetrics, style, maxWidth, boundingHeight,
						fitToHeight, padding);
				cachedResult = decimalFormatter.getOutput();
			} else {
				if (compactFormatter == null) {
					compactFormatter = new DateFormatter();
				}
				compactFormatter.setUse1904(use1904);
				compactFormatter.setNumericValue(numericValue, formatCode, font,
						fontMetrics, style, maxWidth, boundingHeight,
						fitToHeight, padding);
				cachedResult = compactFormatter.getOutput();
			}
			break;
		case 5:
			if (textFormatter == null) {
				textFormatter = new DateTimeFormat();
			}
			textFormatter.setDate1904(use1904);
			textFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = textFormatter.getOutput();
			break;
		case 7:
			if (roundFormatter == null) {
				roundFormatter = new FractionFormatter();
			}
			roundFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = roundFormatter.getOutput();
			break;
		case 8:
			if (scientificFormatter == null) {
				scientificFormatter = new ScientificFormat();
			}
			scientificFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = scientificFormatter.getOutput();
			break;
		// Returns early after enabling the output, skipping the shared return at the end.
		case 9:
			if (generalFormatter == null) {
				generalFormatter = new NumberRenderer(font);
			}

			generalFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = generalFormatter.getOutput();
			cachedResult.setEnabled(true);
			return cachedResult;
		case 10:
			if (currencyFormatter == null) {
				currencyFormatter = new DigitFormatter();
			}
			currencyFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = currencyFormatter.getOutput();
			break;
		case 11:
			if (decimalFormatter == null) {
				decimalFormatter = new TextFormatter();
			}
			decimalFormatter.setFillMode(use1904);
			decimalFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = decimalFormatter.getOutput();
			break;
		default:
			if (generalFormatter == null) {
				generalFormatter = new NumberRenderer(font);
			}
			generalFormatter.setNumericValue(numericValue, formatCode, font,
					fontMetrics, style, maxWidth, boundingHeight, fitToHeight,
					padding);
			cachedResult = generalFormatter.getOutput();
			break;
		}
		return cachedResult;
	}

	/**
	 * Uses CellTextUtil's shared settings as the style.
	 */
	public static CellFormatInfo renderObject(int type, Object value,
			int formattype, String formatCode, FontFamilyGroup font,
			int maxWidth, boolean use1904
	) {

		return renderObjectWithContext(type, value, formattype, formatCode,
				font, CellTextUtil.getSharedSettings(), maxWidth, use1904);
	}

	public static CellFormatInfo renderObjectWithContext(int type,
			Object value,
			int formattype, String formatCode, FontFamilyGroup font,
			CharStyle style, int maxWidth, boolean use1904
	) {
		// A null value gives null, not an empty result.
		if (value == null) {
			return null;
		}
		double numValue = 0;
		String strValue = "";
		boolean nan = true;
		// Types 0 and 1 need a Number. Type 2 always treats the value as text, and type 3 takes a
		// Number or parses its string form. Any other type is treated as text with an empty
		// string. Here nan means "render as text".
		switch (type) {
		case 0:
			numValue = ((Number)value).doubleValue();
			nan = Double.isInfinite(numValue);
			break;
		case 1:
			numValue = ((Number)value).doubleValue();
			nan = Double.isInfinite(numValue);
			break;
		case 2:
			strValue = value.toString();
			nan = true;
			break;
		case 3:
			if (value instanceof Number) {
				numValue = ((Number) value).doubleValue();
				nan = Double.isInfinite(numValue);
			} else {
				strValue = value.toString();
				numValue = NumberParser.parseNumber(strValue);
				// numValue != numValue is true only for NaN, so in type 3 both NaN and infinity
				// fall back to text.
				nan = numValue != numValue || Double.isInfinite(numValue);
			}
			break;
		default:
			nan = true;
			break;
		}

		FallbackFontMetrics fontMetrics = FontCache.getFontSetWrapper(font);
		String defaultNumberFormat = null;
		// A null or empty code means General and forces format type 0.
		if (formatCode == null || formatCode.length() == 0) {
			defaultNumberFormat = "General";
			formattype = 0;
		} else {
			defaultNumberFormat = formatCode;
		}
		if (nan) {
			// Text under General skips the formatters: name and label become the raw string, the
			// width is its measured width, and no colour is set.
			if (defaultNumberFormat.equals("General")) {
				if (cachedResult == null) {
					cachedResult = new CellFormatInfo();
				}
				cachedResult.setName(strValue);
				cachedResult.setLabel(strValue);
				cachedResult.setPaddedWidth(fontMetrics.stringWidth(strValue));
				cachedResult.setFontInfo((com.android.a.a.g) null);
				cachedResult.setEnabled(true);
				return cachedResult;
			} else {
				// Text under any other code goes through the TextFormatter with no height fitting
				// and no padding.
				return renderText(strValue, defaultNumberFormat, font,
						fontMetrics, style, maxWidth, 0, false, 0);
			}
		}

		return renderNumberFull(formattype, numValue,
				defaultNumberFormat, font, fontMetrics, style, maxWidth, 0, false,
				use1904, 0);
	}

	/**
	 * Synchronized because it shares decimalFormatter with types 4 and 11 of renderNumberFull.
	 */
	synchronized public static CellFormatInfo renderText(String content,
			String format,
			FontFamilyGroup font, FallbackFontMetrics fontMetrics, CharStyle style, int maxWidth, int boundingHeight,
			boolean fitToHeight, int padding) {
		if (decimalFormatter == null) {
			decimalFormatter = new TextFormatter();
		}

		decimalFormatter.setTextValue(content, format, font, fontMetrics,
				style, maxWidth, boundingHeight, fitToHeight, padding);
		return decimalFormatter.getOutput();
	}

	/**
	 * Builds a font set from the default attributes when defaultFont is unset. spec's j() flags
	 * and the default size times pixelsPerPoint select the linked Latin and Asian fonts. spec and
	 * compatFont are used when FontCache returns null.
	 */
	public static FontFamilyGroup getDefaultFont() {
		if (defaultFont != null) {
			return defaultFont;
		} else {
			CompatFont compatFont = DefaultAttrs.defaultFont;
			com.android.a.a.k spec = DefaultAttrs.defaultFont;
			int fontFlags = spec.j();
			com.android.a.a.k tc = FontCache.getLinkedFont(DefaultAttrs.latinFontName,
					fontFlags, MeasureUtil.pixelsPerPoint
							* DefaultAttrs.defaultFontSize);
			com.android.a.a.k en = (tc == null) ? spec : tc;
			com.android.a.a.k sc = FontCache.getLinkedFont(DefaultAttrs.asianFontName,fontFlags, 
					MeasureUtil.pixelsPerPoint
							* DefaultAttrs.defaultFontSize);
			com.android.a.a.k jpn = (sc == null) ? compatFont : sc;
			return FontCache.getFontSet(spec, compatFont,
					spec, spec, en, jpn);
		}
	}
	
	/**
	 * Delegates to the shared DigitFormatter, creating it on first use.
	 */
	public static String formatDouble(double value, int format) {
		if (currencyFormatter == null) {
			currencyFormatter = new DigitFormatter();
		}
		return currencyFormatter.format(value, format);
	}

	/**
	 * formatByCode writes formattedText on every path, and this method returns that static, so no
	 * other formatting may run between the two steps.
	 */
	public static String formatWithCode(double numericValue, int formatType,
			String formatCode, boolean use1904) {
		formatByCode(numericValue, formatType, formatCode, use1904);
		return formattedText;
	}

	/**
	 * Formats 0.0 with each ';'-separated section on its own and fails on the first hasError. An
	 * empty code is checked as "General". Four sections pass; a fifth fails. For "0;0;0;@;0", the
	 * fourth ';' is reached with sectionsFound at 3 and is still processed, but the count of 4
	 * after the loop returns false.
	 */
	private static boolean validateSections(NumberFormatter formatter, String target, boolean large) {
		String k;
		int n = target.length();
		if (target != null && target.length() != 0) {
			k = target;
		} else {
			k = "General";
		}
		int sectionsFound = 0;
		int startIndex = 0;
		int index = 0;
		while (index < n) {
			if (k.charAt(index) == ';') {
				if (sectionsFound > 3) {
					return false;
				}
				formatter.format(k.substring(startIndex, index), 0.0, getDefaultFont(), CellTextUtil.getSharedSettings(), 0, large, 0, false, 0);
				if (formatter.hasError()) {
					return false;
				}
				startIndex = index + 1;
				++sectionsFound;
			}
			++index;
		}
		if (sectionsFound > 3) {
			return false;
		}
		String remainder = k.substring(startIndex);
		if (remainder != null && remainder.length() > 0) {
			formatter.format(remainder, 0.0, getDefaultFont(), CellTextUtil.getSharedSettings(), 0, large, 0, false, 0);
			if (formatter.hasError()) {
				return false;
			}
		}
		return true;
	}

	public static String formatWithPattern(double value, String pattern) {
		// The active document's 1904 date setting becomes the large flag. The value is then
		// formatted with width 1000 after the sections pass validation.
		boolean large = AppSettings
				.isDate1904(((DocumentRegistry.getActiveBinder())));
		NumberFormatter formatter1904 = new NumberFormatter();
		if (!validateSections(formatter1904, pattern, large)) {
			return null;
		}
		formatter1904.format(pattern, value, getDefaultFont(), CellTextUtil.getSharedSettings(), 1000, large, 0, false,
				0);
		if (formatter1904.hasError() || formatter1904.isInvalidDate()) {
			return null;
		}
		StringBuffer stringBuffer = formatter1904.getOutput();
		boolean bl = false;
		// 去掉 '*' 及其后的填充字符
		do {
			bl = false;
			// Each pass deletes the first '*' and the character after it, then starts over, so "A*
			// 12" becomes "A12". A '*' in last position stays, because the loop stops one
			// character short.
			for (int i = 0; i < stringBuffer.length() - 1; ++i) {
				if (stringBuffer.charAt(i) != '*')
					continue;
				stringBuffer.deleteCharAt(i);
				stringBuffer.deleteCharAt(i);
				bl = true;
				break;
			}
		} while (bl);
		String result = stringBuffer.toString();
		// Only the exact string "-0" is changed; "-0.00" keeps its sign.
		if ("-0".equals(result)) {
			result = "0";
		}
		// replaceAll makes one pass from left to right, so three spaces become two rather than
		// one.
		if (formatter1904.isFractionFormat()) {
			result = result.replaceAll("  ", " ");
		}
		return result;
	}

	/**
	 * Ids 2 and 4 are two-decimal codes and ids 3 and 5 are integer codes; 2 and 3 carry an extra
	 * currency character. Id 0 is "0%", and any other id, 1 included, gives "General".
	 */
	public static String getBuiltInFormat(int n) {
		switch (n) {
		case 2: {
			return "_ \uffe5* #,##0.00_ ;_ \uffe5* -#,##0.00_ ;_ \uffe5* \"-\"??_ ;_ @_ ";
		}
		case 0: {
			return "0%";
		}
		case 3: {
			return "_ \uffe5* #,##0_ ;_ \uffe5* -#,##0_ ;_ \uffe5* \"-\"_ ;_ @_ ";
		}
		case 5: {
			return "_ * #,##0_ ;_ * -#,##0_ ;_ * \"-\"_ ;_ @_ ";
		}
		case 4: {
			return "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
		}
		}
		return "General";
	}

	/**
	 * Formats 0.0 only to check the pattern, and returns displayValue unchanged when the pattern
	 * has no '@'.
	 */
	public static String formatWithFallback(String displayValue, String pattern) {
		boolean large = AppSettings
				.isDate1904(((DocumentRegistry.getActiveBinder())));
        NumberFormatter formatter1904 = new NumberFormatter();
		if (!validateSections(formatter1904, pattern, large)) {
			return null;
		}
		formatter1904.format(pattern, 0.0, getDefaultFont(), CellTextUtil.getSharedSettings(), 1000, large, 0, false,
				0);
		if (formatter1904.hasError() || formatter1904.isInvalidDate()) {
			return null;
		}
		if(pattern.indexOf('@') == -1){
			return displayValue;
		}
		StringBuffer stringBuffer = formatter1904.getOutput();
		boolean bl = false;
		// 去掉 '*' 及其后的填充字符
		do {
			bl = false;
			for (int i = 0; i < stringBuffer.length() - 1; ++i) {
				if (stringBuffer.charAt(i) != '*')
					continue;
				stringBuffer.deleteCharAt(i);
				stringBuffer.deleteCharAt(i);
				bl = true;
				break;
			}
		} while (bl);
		String result = new String(stringBuffer);
		// Every '0' in the formatted output becomes displayValue, not only the text placeholder.
		result = result.replaceAll("0", displayValue);
		return result;
	}

	static StringBuffer sharedBuffer = new StringBuffer();
	/**
	 * Result slot written on every path of formatByCode and read by formatWithCode.
	 */
	private static String formattedText;
	private static void formatGeneral(double value) {
		// 低 16 位为指数，高 16 位为有效位数
		int packed = NumberFormatter2.getDigitInfo(value);
		// The short cast sign-extends the low half so negative exponents keep their sign, and the
		// arithmetic shift keeps the high half.
		int e = (short) packed;
		int n = packed >> 16;
		int mode;
		// && binds tighter than ||, so mode 2 is chosen when the exponent is above 20, or below -5
		// with more than 20 between digits and exponent. In mode 2, e becomes the digit count
		// after the leading digit; n=3 and e=25 give e=2.
		if (e > 20 || e < -5 && n - e > 20) {
			sharedBuffer.setLength(0);
			if (value < 0.0) {
				sharedBuffer.append('-');
			}
			mode = 2;
			e = n - 1;
		} else {
			// Otherwise e becomes the number of decimal places. With n=5 and e=1 it is 5-2=3
			// ("12.345"). With n=2 and e=-3 it is 2-(-2)=4 ("0.0012"), capped at 19.
			if (e >= 0) {
				e = ++e >= n ? 0 : n - e;
			} else {
				e += 1;
				if ((e = n - e) > 19) {
					e = 19;
				}
			}
			sharedBuffer.setLength(0);
			if (value < 0.0) {
				sharedBuffer.append('-');
			}
			mode = 0;
		}
		NumberFormatter2.appendDigits(sharedBuffer, value, mode, packed, e, -1, 0, false);
		formattedText = sharedBuffer.toString();
	}

	private static void formatChecked(double value, boolean large, NumberFormatParser parser) {
		// Values outside 0 to 2958465.999999 skip the date handling and get General text.
		if (value < 0.0 || value > 2958465.999999) {
			FormatterFactory.formatGeneral(value);
			return;
		}
		// bl is true when the value, rounded to 15 places, has a fractional part; 45000.5 sets it
		// and 45000.0 does not.
		boolean bl = NumberFormatter2.round(value, 15) - (long) value > 0.0;
		if (parser != null) {
			boolean bl2 = parser.isDate();
			boolean bl3 = parser.isDateOrTime();
			String pattern;
			// For a date parser, the time-date pattern is used when the parser is also
			// date-or-time, the value is at most 1, or it has a fraction; otherwise the date-only
			// pattern is used. Each '-' is replaced with CellFormatUtil's separator.
			if (bl2) {
				String string = bl3 || !(value > 1.0) || bl ? DateFormatStrings.barTimeDateFormat : DateFormatStrings.barDateFormat;
				pattern = string.replace('-', CellFormatUtil.getDateSeparator());
			} else if (!bl3) {
				FormatterFactory.formatGeneral(value);
				pattern = "";
			} else if (!(value > 1.0)) {
				pattern = DateFormatStrings.barTimeFormat;
			} else {
				pattern = DateFormatStrings.barTimeDateFormat;
				pattern = pattern.replace('-', CellFormatUtil.getDateSeparator());
			}
			if (decimalFormatter == null) {
				decimalFormatter = new TextFormatter();
			}
			decimalFormatter.setFillMode(large);
			FormatterFactory.formattedText = decimalFormatter.format(value, pattern);
		} else {
			FormatterFactory.formatGeneral(value);
		}
	}

	/**
	 * Computes General text first. When code contains character 37, that text is replaced by
	 * General text for value times 100 plus '%'; for example, 0.125 becomes "12.5%".
	 */
	private static void formatPercent(double value, String code) {
		FormatterFactory.formatGeneral(value);
		if (code != null && code.indexOf(37) != -1) {
			FormatterFactory.formatGeneral(value * 100.0);
			formattedText = formattedText + "%";
		}
	}

	/**
	 * Types 4 and 5 parse only the first section, or the whole code when splitting yields nothing.
	 * Type 11 takes the date path for date or time codes and the percent path for percentage
	 * codes, and a null parser falls to General. Type 6 always takes the percent path; every other
	 * type is General.
	 */
	private static void formatByCode(double value, int format, String code, boolean large) {
		switch (format) {
		case 4: 
		case 5: {
			String[] codeHolder = FormatTypeResolver.splitFormatSections(code);
			NumberFormatParser parser = codeHolder != null && codeHolder.length > 0 ? NumberFormatParser.create(codeHolder[0]) : NumberFormatParser.create(code);
			FormatterFactory.formatChecked(value, large, parser);
			return;
		}
		case 11: {
			NumberFormatParser parser = NumberFormatParser.create(code);
			if (parser == null) break;
			if (parser.isDateOrTime() || parser.isDate()) {
				FormatterFactory.formatChecked(value, large, parser);
				return;
			}
			if (!parser.isPercentage()) break;
			FormatterFactory.formatPercent(value, code);
			return;
		}
		case 6: {
			FormatterFactory.formatPercent(value, code);
			return;
		}
		}
		FormatterFactory.formatGeneral(value);
	}

	/**
	 * Drops the cached formatters, fonts and results so later calls rebuild them; sharedBuffer is
	 * kept but emptied.
	 */
	public static void reset() {
		defaultFont = null;
		cachedResult = null;
		generalFormatter = null;
		fillFormatter = null;
		fractionFormatter = null;
		ratioFormatter = null;
		compactFormatter = null;
		textFormatter = null;
		roundFormatter = null;
		scientificFormatter = null;
		currencyFormatter = null;
		decimalFormatter = null;
		formattedText = null;
		renderContext = null;
		formatterCache = null;
		sharedBuffer.setLength(0);
	}
}
