/*
 * Static helpers that turn in-memory values into the text forms written to office XML, and a few
 * that read such text back. They cover hex and colour strings, cell-range addresses, and numeric
 * style codes mapped to border, numbering, pattern and shading names. They also rewrite
 * number-format strings for the isj or non-isj locale, and merge or compare TextStyle objects. One
 * method merges 3-short tab records by position, and another copies a stream into a temp file. No
 * method keeps state between calls, so they can be called in any order; lookups go to the tables
 * in OoxConstants and DefaultAttrs.
 */
package emo.fc.oox;

import com.android.a.a.g;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.font.FontFileParseKit;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import emo.fc.biff.NumberFormatHelper;
import emo.fc.convert.ShapeUtil;
import emo.chart.edit.ArrayUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.para.FileUtil2;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.dom4j.Element;

/**
 * Has only static methods and no fields, so no instance or set-up call is needed before use.
 */
public class ColorUtil {

	/**
	 * Works on upper-case digits only. A lower-case or any other character gives 0, so callers
	 * must upper-case first, as parseHexInt does.
	 */
	private static int hexValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'A' && c <= 'F') {
			return (c - 'A' + 10);
		}
		return 0;
	}

	/**
	 * Accepts only text that starts with a 0x or 0X prefix, e.g. "0x1f" becomes "0X1F", then
	 * 1*16+15 = 31. No prefix, length under two or any non-hex character after the prefix returns
	 * defaultValue. A bare "0X" returns 0.
	 */
	public static int parseHexInt(String text, int defaultValue) {
		try {
			// A null text throws here; the catch below turns that into defaultValue.
			text = text.toUpperCase();
			int length = text.length();
			if (length > 1) {
				if (text.charAt(0) == '0' && text.charAt(1) == 'X') {
					for (int i = 2; i < length; ++i) {
						if (!NumberParser2.isHexDigit(text.charAt(i))) {
							return defaultValue;
						}
					}
					int result = 0;
					// More than eight digits wrap around in int arithmetic with no error, so only
					// the last eight digits count.
					for (int j = 2; j < length; ++j) {
						result = result * 16 + hexValue(text.charAt(j));
					}
					return result;
				}
			}
		} catch (Exception ex) {
		}
		return defaultValue;
	}

	/**
	 * Returns the first matching index, so a duplicate entry later in the array is never found. A
	 * null text gives -1 rather than throwing.
	 */
	public static int indexOfString(String[] array, String text, boolean ignoreCase) {
		if (text == null) {
			return -1;
		}
		int length = text.length();
		int total = array.length;
		for (int i = 0; i < total; ++i) {
			// Comparing lengths first makes regionMatches an exact whole-string match, not a
			// prefix match.
			if (length == array[i].length() && text.regionMatches(ignoreCase, 0, array[i], 0, length)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Null, empty and "auto" all give null, which colorValueToString writes back as "auto".
	 */
	public static com.android.a.a.g toColorValue(String text) {
		if (text == null || text.length() == 0 || "auto".equalsIgnoreCase(text)) {
			return null;
		}
		int idx = text.indexOf(' ');
		// Only the word before the first space is used, e.g. "red [10]" becomes "red". A leading
		// space (idx 0) keeps the whole text.
		String color = (idx < text.length() && idx > 0) ? text.substring(0, idx) : text;
		color = color.toLowerCase();
		// colorNames and colorValues are read as parallel arrays. A known name is swapped for its
		// hex value; anything else is parsed as hex directly.
		idx = indexOfString(OoxConstants.colorNames, color, false);
		if (idx == -1) {
			return StyleParser.parseHexColor(color);
		}
		return StyleParser.parseHexColor(OoxConstants.colorValues[idx]);
	}

	/**
	 * Starts from a clone of srcStyle, so srcStyle itself is left as it was. Each attribute group
	 * is overwritten only when targetStyle's matching has-flag is set, so the target wins only
	 * where it states a value.
	 */
	public static TextStyle mergeStyles(TextStyle srcStyle, TextStyle targetStyle) {
		TextStyle result = (TextStyle) srcStyle.clone();
		if (targetStyle.hasTextDirection) {
			result.hasTextDirection = true;
			result.textDirection = targetStyle.textDirection;
		}
		if (targetStyle.hasFlagOne) {
			result.hasFlagOne = true;
			result.flagOneIndex = targetStyle.flagOneIndex;
			result.flagOneRatio = targetStyle.flagOneRatio;
			result.flagOneColor = targetStyle.flagOneColor;
		}
		if (targetStyle.hasFlagTwo) {
			result.hasFlagTwo = true;
			result.flagTwoIndex = targetStyle.flagTwoIndex;
			result.flagTwoRatio = targetStyle.flagTwoRatio;
			result.flagTwoColor = targetStyle.flagTwoColor;
		}
		if (targetStyle.hasFlagFour) {
			result.hasFlagFour = true;
			result.flagFourIndex = targetStyle.flagFourIndex;
			result.flagFourRatio = targetStyle.flagFourRatio;
			result.flagFourColor = targetStyle.flagFourColor;
		}
		if (targetStyle.hasFlagThree) {
			result.hasFlagThree = true;
			result.flagThreeIndex = targetStyle.flagThreeIndex;
			result.flagThreeRatio = targetStyle.flagThreeRatio;
			result.flagThreeColor = targetStyle.flagThreeColor;
		}
		if (targetStyle.hasFlagFive) {
			result.hasFlagFive = true;
			result.flagFiveIndex = targetStyle.flagFiveIndex;
			result.flagFiveRatio = targetStyle.flagFiveRatio;
			result.flagFiveColor = targetStyle.flagFiveColor;
		}
		if (targetStyle.hasFlagSix) {
			result.hasFlagSix = true;
			result.flagSixIndex = targetStyle.flagSixIndex;
			result.flagSixRatio = targetStyle.flagSixRatio;
			result.flagSixColor = targetStyle.flagSixColor;
		}
		if (targetStyle.hasKerning) {
			result.hasKerning = true;
			result.kerning = targetStyle.kerning;
		}
		if (targetStyle.hasRotation) {
			result.hasRotation = true;
			result.rotation = targetStyle.rotation;
		}
		// Offset and scale are handled as alternatives. When targetStyle has both, only the offset
		// is copied and the source's scale stays.
		if (targetStyle.hasOffset) {
			result.hasOffset = true;
			result.offset = targetStyle.offset;
		} else if (targetStyle.hasScale) {
			result.hasScale = true;
			result.scale = targetStyle.scale;
		}
		if (targetStyle.hasTabs) {
			result.hasTabs = true;
			result.tabs = targetStyle.tabs;
		}

		// keepTogether flows one way only. A false on the target clears both fields, but a true on
		// the target never sets them.
		if (!targetStyle.keepTogether) {
			result.keepTogether = false;
			result.hasKeepTogether = false;
		}
		return result;
	}

	/**
	 * Both a missing bundle and a missing key throw MissingResourceException, which is logged
	 * here; the caller then gets null.
	 */
	public static String getJapaneseFontName() {
		try {
			String fontName = ResourceBundle.getBundle("emo/resource/NumberFormat").getString("FORJAP_0");
			return fontName;
		} catch (MissingResourceException mre) {
			ShapeUtil.logException(mre);
		}
		return null;
	}

	/**
	 * Writes the low 24 bits as six digits, one OoxConstants.hexDigits entry per nibble, from high
	 * to low; higher bits are dropped. E.g. 0x12345678 reads nibbles 3,4,5,6,7,8.
	 */
	public static String toHex6(int value) {
		return new StringBuffer().append(OoxConstants.hexDigits[(value >> 20) & 0xF])
				.append(OoxConstants.hexDigits[(value >> 16) & 0xF]).append(OoxConstants.hexDigits[(value >> 12) & 0xF])
				.append(OoxConstants.hexDigits[(value >> 8) & 0xF]).append(OoxConstants.hexDigits[(value >> 4) & 0xF])
				.append(OoxConstants.hexDigits[value & 0xF]).toString();
	}

	/**
	 * Dash styles pick their medium form once width reaches 1.5. Styles 6 to 16 all map to
	 * "double".
	 */
	public static String borderStyleName(int style, float width) {
		String result = "medium";
		switch (style) {
		case 1:
			result = "hair";
			break;
		case 2:
			result = width < 1.5 ? "dashed" : "mediumDashed";
			break;
		case 3:
			result = width < 1.5 ? "dashed" : "mediumDashed";
			break;
		case 4:
			result = width < 1.5 ? "dashDot" : "mediumDashDot";
			break;
		case 5:
			result = width < 1.5 ? "dashDotDot" : "mediumDashDotDot";
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			result = "double";
			break;
		case 0:
		default:
			// Three-way split on width: under 1.5 gives "thin", exactly 1.5 keeps the starting
			// "medium", and anything above gives "thick".
			result = width < 1.5 ? "thin" : width == 1.5 ? result : "thick";
			break;
		}
		return result;
	}

	/**
	 * CellTextUtil takes column before row, so the arguments are swapped here and the range is set
	 * to 1 by 1.
	 */
	public static String formatCellAddress(int row, int column) {
		return CellTextUtil.formatRangeAddress(0, 0, column, row, 1, 1, false, false);
	}

	/**
	 * The clamped counts are only used when the range collapses to its start cell. Every other
	 * range is written as two single-cell addresses joined by a colon.
	 */
	public static String formatRange(int startRow, int startColumn, int endRow, int endColumn) {
		int numCols = endColumn - startColumn + 1;
		numCols = numCols > 16383 ? 16384 : numCols;
		int numRows = endRow - startRow + 1;
		numRows = numRows > 1048575 ? 1048576 : numRows;
		// Single-cell form when neither end goes past the start, e.g. (4,2,4,2). A range such as
		// (0,0,2,3) instead becomes the address of (0,0), a colon, then the address of (2,3).
		if (endRow <= startRow && endColumn <= startColumn) {
			return CellTextUtil.formatRangeAddress(0, 0, startColumn, startRow, numCols, numRows, false, false);
		} else {
			return formatCellAddress(startRow, startColumn) + ":" + formatCellAddress(endRow, endColumn);
		}
	}

	/**
	 * Picks an indexLevel entry from the style code and the shape of chars. Three characters is
	 * one case, two characters ending in ')' is another, and all else is a third. chars[1] is read
	 * only when the length is 2, so short arrays do not go out of bounds.
	 */
	public static String numberingName(int style, char[] chars) {
		String result;
		int length = chars.length;
		switch (style) {
		// E.g. style 0 with {'1', ')'} gives indexLevel[7], a single character gives [9], and an
		// empty array gives [8].
		case 0:
			if (length == 3) {
				result = OoxConstants.indexLevel[6];
			} else if (length == 2 && chars[1] == ')') {
				result = OoxConstants.indexLevel[7];
			} else {
				result = length == 1 ? OoxConstants.indexLevel[9] : OoxConstants.indexLevel[8];
			}
			break;
		case 1:
			if (length == 3) {
				result = OoxConstants.indexLevel[11];
			} else {
				result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[13]
						: OoxConstants.indexLevel[15];
			}
			break;
		case 2:
			if (length == 3) {
				result = OoxConstants.indexLevel[10];
			} else {
				result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[12]
						: OoxConstants.indexLevel[14];
			}
			break;
		case 3:
			if (length == 3) {
				result = OoxConstants.indexLevel[1];
			} else {
				result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[3]
						: OoxConstants.indexLevel[5];
			}
			break;
		case 4:
			if (length == 3) {
				result = OoxConstants.indexLevel[0];
			} else {
				result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[2]
						: OoxConstants.indexLevel[4];
			}
			break;
		case 10:
		case 17:
		case 36:
			result = length == 1 ? OoxConstants.indexLevel[26] : OoxConstants.indexLevel[27];
			break;
		case 14:
			result = length == 1 ? OoxConstants.indexLevel[20] : OoxConstants.indexLevel[19];
			break;
		case 18:
			result = OoxConstants.indexLevel[18];
			break;
		case 28:
			result = OoxConstants.indexLevel[16];
			break;
		case 33:
		case 35:
			result = length == 1 ? OoxConstants.indexLevel[24] : OoxConstants.indexLevel[23];
			break;
		case 37:
		case 39:
			result = length == 1 ? OoxConstants.indexLevel[22] : OoxConstants.indexLevel[21];
			break;
		case 46:
			result = OoxConstants.indexLevel[28];
			break;
		case 47:
			result = OoxConstants.indexLevel[30];
			break;
		case 48:
			result = OoxConstants.indexLevel[29];
			break;
		case 49:
			result = OoxConstants.indexLevel[40];
			break;
		case 50:
			result = OoxConstants.indexLevel[37];
			break;
		case 51:
			result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[39] : OoxConstants.indexLevel[38];
			break;
		case 53:
			if (length == 3) {
				result = OoxConstants.indexLevel[33];
			} else {
				result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[32]
						: OoxConstants.indexLevel[31];
			}
			break;
		case 54:
			if (length == 3) {
				result = OoxConstants.indexLevel[36];
			} else {
				result = (length == 2 && chars[1] == ')') ? OoxConstants.indexLevel[35]
						: OoxConstants.indexLevel[34];
			}
			break;
		// Any style code not listed falls back to the same entry as style 0's last case.
		default:
			result = OoxConstants.indexLevel[8];
		}
		return result;
	}

	/**
	 * The inverse of toColorValue for output. A null colour is written as "auto"; otherwise the
	 * RGB is written as six hex digits.
	 */
	public static String colorValueToString(com.android.a.a.g value) {
		return value != null ? toHex6(value.getRgb()) : "auto";
	}

	/**
	 * When both names are set, the Latin name wins only if the East Asian name is the default and
	 * the Latin name is not. Every other pairing keeps the East Asian name. With one name set,
	 * that name is used.
	 */
	public static String fontNameOf(TextStyle style) {
		String fontName = style.hasFontNameEa && style.hasFontName ? ((DefaultAttrs.asianFontName.equals(style.fontNameEa)
				&& !DefaultAttrs.latinFamily.equals(style.fontName)) ? style.fontName
						: (DefaultAttrs.asianFontName.equals(style.fontNameEa)
								|| !DefaultAttrs.latinFamily.equals(style.fontName)) ? style.fontNameEa
										: style.fontNameEa)
				: (!style.hasFontNameEa ? style.hasFontName ? style.fontName : null : style.fontNameEa);
		// Neither name set, or a set name that is null, falls back to the default Asian font.
		return fontName != null ? fontName : DefaultAttrs.asianFontName;
	}

	public static String rangeToString(CellRange range) {
		return formatRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
	}

	/**
	 * The temp name is the fc directory, the current time in milliseconds, then the last path
	 * segment. A path with no separator gives lastIndex -1, so the whole path is used as the
	 * segment.
	 */
	public static String saveStreamToTemp(InputStream input, String path) {
		if (input == null) {
			return null;
		}
		String tempPath = FileUtil2.getFcDir();
		long timeStamp = System.currentTimeMillis();
		// The separator is the platform one, so a path written with the other kind of slash is
		// used whole.
		int lastIndex = path.lastIndexOf(File.separator);
		String fileName = path.substring(lastIndex + 1);
		String finalTempPath = tempPath + timeStamp + fileName;

		FileOutputStream fos = null;
		byte[] buffer = new byte[1024 * 10];
		try {
			File tempFile = new File(finalTempPath);
			fos = new FileOutputStream(tempFile);
			int byteRead = -1;
			// Copies in 10 KB chunks until read returns -1. The input stream is not closed here,
			// so the caller still owns it.
			while (true) {
				byteRead = input.read(buffer);
				if (byteRead == -1) {
					break;
				} else {
					fos.write(buffer, 0, byteRead);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {

				}
			}
		}
		// After a non-null input, the built path is returned even when an exception stopped the
		// copy, since the exception is only printed.
		return finalTempPath;
	}

	/**
	 * Every occurrence of charS is replaced by the whole string charR. E.g. "¥0" with '¥' and
	 * "\"¥\"" gives "\"¥\"0".
	 */
	public static String replaceChar(String text, char charS, String charR) {
		StringBuffer srcString = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char currentChar = text.charAt(i);
			if (charS == currentChar) {
				srcString.append(charR);
			} else {
				srcString.append(currentChar);
			}
		}
		return srcString.toString();
	}

	/**
	 * Rewrites a number-format string by category key. isj picks the [$-411] tag path and the
	 * non-isj path uses [$-804]. A string that matches no rule comes back unchanged. After the
	 * switch, every '￥' is replaced by yuan for isj, except in category 3.
	 */
	public static String convertNumberFormat(String s, int cfExShtKey, boolean isj, String yuan) {
		String result = s;
		StringBuffer co = new StringBuffer();

		switch (cfExShtKey) {
		// The octal char literal equals 10, so this case matches key 10.
		case '\12': {
			if ("[DBNum5]General".equals(s)) {
				result = "0000000";
			} else if ("[DBNum1]General".equals(s)) {
				result = isj ? "[DBNum1][$-411]General" : "[DBNum1][$-804]General";
			} else if ("[DBNum2]General".equals(s)) {
				result = isj ? "[DBNum2][$-411]General" : "[DBNum2][$-804]General";
			}
			break;
		}
		case 7: {
			if (isj && "# ??/100".equals(s)) {
				result = "# ?/100";
			}
			break;
		}
		// Time formats. A string that lacks the ";@" ending gets it added; for non-isj, an AM/PM
		// format is also given the [$-409] prefix.
		case 5: {
			if (s.endsWith(";@")) {
				if (!isj && s.indexOf("AM/PM") != -1 && s.indexOf("[$-411]") == -1) {
					result = "[$-409]".concat(s);
				} else if ("[DBNum1]h\"时\"mm\"分\";@".equals(s)) {
					result = "[DBNum1][$-804]h\"时\"mm\"分\";@";
				} else if ("[DBNum1]上午/下午h\"时\"mm\"分\";@".equals(s)) {
					result = "[DBNum1][$-804]上午/下午h\"时\"mm\"分\";@";
				} else if (isj && s.startsWith("[DBNum1]")) {
					result = new StringBuilder().append("[DBNum1][$-411]").append(s.substring("[DBNum1]".length()))
							.toString();
				}
			} else {
				// E.g. non-isj "h:mm AM/PM" becomes "[$-409]h:mm AM/PM;@", while "h:mm" becomes
				// "h:mm;@".
				if (isj || s.indexOf("AM/PM") == -1) {
					result = s.concat(";@");
				} else {
					result = new StringBuilder().append("[$-409]").append(s).append(";@").toString();
				}
			}
			break;
		}
		// Exact-match table: each listed format string is swapped for its tagged or ";@"-ended
		// form. Only the first matching branch applies.
		case 11: {
			if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\"".equals(s)) {
				result = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\"".concat(";@");
			} else if ("[DBNum1]yyyy\"年\"m\"月\"".equals(s)) {
				result = "[DBNum1][$-804]yyyy\"年\"m\"月\"".concat(";@");
			} else if ("[DBNum1]m\"月\"d\"日\"".equals(s)) {
				result = "[DBNum1][$-804]m\"月\"d\"日\"".concat(";@");
			} else if ("aaaa".equals(s)) {
				result = "[$-804]aaaa;@";
			} else if ("aaa".equals(s)) {
				result = "[$-804]aaa;@";
			} else if ("yyyy/m/d".equals(s)) {
				result = "yyyy\\/m\\/d";
			} else if ("yyyy/m/d h:mm AM/PM".equals(s) || "yyyy-m-d h:mm AM/PM".equals(s)
					|| "yyyy-m-d h:mm AM/PM;@".equals(s)) {
				result = "[$-409]yyyy/m/d h:mm AM/PM;@";
			} else if ("yyyy/m/d h:mm".equals(s)) {
				result = "yyyy/m/d h:mm".concat(";@");
			} else if ("yy/m/d".equals(s)) {
				result = "yy/m/d".concat(";@");
			} else if ("m/d".equals(s)) {
				result = "m/d".concat(";@");
			} else if ("m/d/yy".equals(s)) {
				result = "m/d/yy".concat(";@");
			} else if ("mm/dd/yy".equals(s)) {
				result = "mm/dd/yy".concat(";@");
			} else if ("d/mmm".equals(s)) {
				result = "[$-409]d/mmm;@";
			} else if ("d/mmm/yy".equals(s)) {
				result = "[$-409]d/mmm/yy;@";
			} else if ("dd/mmm/yy".equals(s)) {
				result = "[$-409]dd/mmm/yy;@";
			} else if ("mmm/yy".equals(s)) {
				result = "[$-409]mmm/yy;@";
			} else if ("mmmm/yy".equals(s)) {
				result = "[$-409]mmmm/yy;@";
			} else if ("mmmmm".equals(s)) {
				result = "[$-409]mmmmm;@";
			} else if ("mmmmm/yy".equals(s)) {
				result = "[$-409]mmmmm/yy;@";
			} else if ("h:mm AM/PM".equals(s)) {
				result = "[$-409]h:mm AM/PM;@";
			} else if ("h:mm:ss".equals(s)) {
				result = "h:mm:ss;@";
			} else if ("h:mm:ss AM/PM".equals(s)) {
				result = "[$-409]h:mm:ss AM/PM;@";
			} else if ("h\"时\"mm\"分\"".equals(s)) {
				result = "h\"时\"mm\"分\";@";
			} else if ("h\"时\"mm\"分\"ss\"秒\"".equals(s)) {
				result = "h\"时\"mm\"分\"ss\"秒\";@";
			} else if ("上午/下午h\"时\"mm\"分\"".equals(s)) {
				result = "上午/下午h\"时\"mm\"分\";@";
			} else if ("上午/下午h\"时\"mm\"分\"ss\"秒\"".equals(s)) {
				result = "上午/下午h\"时\"mm\"分\"ss\"秒\";@";
			} else if ("[DBNum1]h\"时\"mm\"分\"".equals(s)) {
				result = "[DBNum1][$-804]h\"时\"mm\"分\";@";
			} else if ("[DBNum1]上午/下午h\"时\"mm\"分\"".equals(s)) {
				result = "[DBNum1][$-804]上午/下午h\"时\"mm\"分\";@";
			} else if ("[BNum2]eneral".equals(s)) {
				result = "General";
			} else if ("yyyy-m-d h:mm".equals(s) || "yy-m-d".equals(s) || "m-d".equals(s) || "m-d-yy".equals(s)
					|| "mm-dd-yy".equals(s) || "d-mmm".equals(s) || "d-mmm-yy".equals(s) || "d-mmm-yyyy".equals(s)
					|| "dd-mmm-yy".equals(s) || "mmm-yy".equals(s) || "mmmm-yy".equals(s) || "mmmmm-yy".equals(s)
					|| "mm-yy".equals(s) || "m-yy".equals(s) || "[Red]m-d;@".equals(s)) {
				// Dash-separated date forms become slash-separated, e.g. "d-mmm-yy" becomes
				// "d/mmm/yy".
				result = s.replaceAll("-", "/");
			} else if (s.indexOf("US$") != -1 && s.indexOf("\"US$\"") == -1) {
				int sLenth = s.length();
				int startI = 0;
				while (startI < sLenth) {
					int endI = startI + 1;
					String startC = s.substring(startI, endI);
					if ("U".equals(startC)) {
						startC = "\"U";
					} else if ("$".equals(startC)) {
						startC = "$\"";
					}
					co.append(startC);
					startI = endI;
				}
				result = co.toString();
			} else if (isj && "[$-411]aaa".equals(s)) {
				result = "aaa";
			} else if ("0-a".equals(s) || "0-b".equals(s) || "0-c".equals(s)) {
				result = new StringBuilder().append(s.substring(0, 1)).append("\\-\\").append(s.substring(2, 3))
						.toString();
			} else if (isj && s.indexOf("ge") != -1 && s.indexOf('m') != -1 && s.indexOf('d') != -1
					&& !s.startsWith("[$-411]")) {
				result = new StringBuilder().append("[$-411]").append(s).toString();
			}
			// For isj, a leading ¥ is put in quotes wherever it appears, unless a quoted ¥ is
			// already present.
			if (isj) {
				if (result.startsWith("¥") && result.indexOf("\"¥\"") == -1) {
					result = replaceChar(result, '¥', "\"¥\"");
				}
			}
			break;
		}
		case 4: {
			if (s.endsWith(";@")) {
				if (s.startsWith("aaa")) {
					result = "[$-804]".concat(s);
				} else if (s.indexOf("AM/PM") == -1 && !s.startsWith("d") && !s.startsWith("mmm")) {
					if ("[DBNum1]m\"月\"d\"日\";@".equals(s)) {
						result = "[DBNum1][$-804]m\"月\"d\"日\";@";
					} else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(s)) {
						result = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
					} else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(s)) {
						result = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
					}
				} else {
					result = "[$-409]".concat(s);
				}
			}
			break;
		}
		// s must have at least five characters when it has no ");", since the substrings below
		// read fixed positions and throw otherwise.
		case 3: {
			String substring = null;
			// Checks positions 2 to 4 for US$, then position 2 for either yen sign, and hands
			// matches to NumberFormatHelper. NT is removed unless the [$NT$-404] tag is present.
			if (s.indexOf(");") == -1) {
				substring = s.substring(2, 5);
				if ("US$".equals(substring)) {
					result = NumberFormatHelper.buildCurrencyFormat(s);
				}
				substring = result.substring(2, 3);
				if ("￥".equals(substring) || "¥".equals(substring)) {
					result = NumberFormatHelper.buildDateFormat(result);
				}
				if (result.indexOf("NT") != -1 && result.indexOf("[$NT$-404]") == -1) {
					result = result.replaceAll("NT", "");
				}
			}
			break;
		}
		// The bracketed colour word in either language is replaced by Red. result must then have
		// at least three characters for the US$ check.
		case 2: {
			if (s.indexOf("[红色]") != -1) {
				result = s.replaceAll("红色", "Red");
			}
			if (result.indexOf("[赤]") != -1) {
				result = result.replaceAll("赤", "Red");
			}
			// Only a format that starts with US$ is rebuilt by
			// NumberFormatHelper.buildFormatPattern.
			if ("US$".equals(result.substring(0, 3))) {
				result = NumberFormatHelper.buildFormatPattern(result);
			}
			if (isj) {
				if (result.startsWith("¥") && result.indexOf("\"¥\"") == -1) {
					result = replaceChar(result, '¥', "\"¥\"");
				}
			}
			break;
		}
		// E.g. "0;[Red]-0" becomes "0_ ;[Red]-0 ": the first section is repeated after the red
		// minus, and padding is added to both sections.
		case 1: {
			if (s.indexOf("0;[Red]-") != -1) {
				result = new StringBuilder().append(s.substring(0, s.indexOf(";"))).append("_ ;[Red]-")
						.append(s.substring(0, s.indexOf(";"))).append(" ").toString();
			}
			// Quotes only the first ▲ or △ and adds a space after it. E.g. ▲0 becomes "▲ "0, with
			// each insert index shifted to allow for the earlier inserts.
			if (isj) {
				if (result.indexOf('▲') != -1) {
					co.append(result);
					co.insert(result.indexOf("▲"), '\"');
					co.insert((result.indexOf("▲") + 2), ' ');
					co.insert((result.indexOf("▲") + 3), '\"');
					result = co.toString();
				} else if (result.indexOf('△') != -1) {
					co.append(result);
					co.insert(result.indexOf("△"), '\"');
					co.insert((result.indexOf("△") + 2), ' ');
					co.insert((result.indexOf("△") + 3), '\"');
					result = co.toString();
				}
			}
			break;
		}
		}
		// Repeats until no '￥' remains, so yuan must not itself contain '￥' or the loop never
		// ends.
		if (isj && cfExShtKey != 3) {
			while (true) {
				int success = result.indexOf('￥');
				if (success == -1) {
					break;
				}
				result = new StringBuilder().append(result.substring(0, success)).append(yuan)
						.append(result.substring(success + 1)).toString();
			}
		}
		return result;
	}

	/**
	 * Joins the ranges with single spaces. The array must be non-empty, since ranges[0] is read
	 * first.
	 */
	public static String rangesToString(CellRange[] ranges) {
		int total = ranges.length;
		String result = rangeToString(ranges[0]);
		for (int i = 1; i < total; ++i) {
			result = result + " " + rangeToString(ranges[i]);
		}
		return result;
	}

	/**
	 * Builds a fresh map from attribute name to value. The element itself is left unchanged.
	 */
	public static HashMap<String, String> attributesToMap(Element element) {
		HashMap<String, String> result = new HashMap<String, String>();
		int attrCount = element.attributeCount();
		for (int i = 0; i < attrCount; ++i) {
			result.put(element.attribute(i).getName(), element.attribute(i).getValue());
		}
		return result;
	}

	/**
	 * Appends the low byte as two digits, high nibble first. Higher bits are ignored.
	 */
	public static void appendHexByte(StringBuffer buffer, int value) {
		buffer.append(OoxConstants.hexDigits[(value >> 4) & 0xF]);
		buffer.append(OoxConstants.hexDigits[value & 0xF]);
	}

	/**
	 * Inserts the 3-short records of table2 into tableFormat1 by the position value
	 * AttributeTextBuilder.getFloatAttr reads from each record. table2, tableFormat1 and textSegments
	 * must each be ascending, because every scan below only moves forward. A table2 record is
	 * dropped when its position equals a textSegments entry or an existing tableFormat1 position,
	 * so the existing record wins.
	 */
	public static short[] mergeByPosition(short[] tableFormat1, float[] textSegments, short[] table2) {
		int totalRecord = 0;
		if (tableFormat1 != null) {
			totalRecord = AttributeTextBuilder.getTabCount(tableFormat1);
		}
		int totalPos = textSegments == null ? 0 : textSegments.length;
		int recordCount = AttributeTextBuilder.getTabCount(table2);
		// Holds pairs of (table2 record index, tableFormat1 record index to insert before). An
		// insert index equal to totalRecord means append at the end.
		IntArrayList tempArray = new IntArrayList((recordCount * 2));
		int currPos = 0;
		int currRecord = 0;
		for (int i = 0; i < recordCount; ++i) {
			boolean isPassed = false;
			float currLocation = AttributeTextBuilder.getFloatAttr(table2, i);
			// Skips text segments up to this position. One exactly equal to the position drops the
			// record. currPos is kept for the next record, which works only because table2 is
			// ascending.
			while (currPos < totalPos && textSegments[currPos] <= currLocation) {
				float currNum = textSegments[currPos];
				currPos++;
				if (currNum == currLocation) {
					isPassed = true;
					break;
				}
			}
			if (!isPassed) {
				// Finds the first existing record with a greater position and inserts before it.
				// An equal position drops the new record, and currRecord moves past it.
				while (currRecord < totalRecord) {
					float currNum2 = AttributeTextBuilder.getFloatAttr(tableFormat1, currRecord);
					if (currLocation < currNum2) {
						tempArray.add(i);
						tempArray.add(currRecord);
						isPassed = true;
						break;
					}
					currRecord++;
					if (currLocation == currNum2) {
						isPassed = true;
						break;
					}
				}
			}
			// No greater existing position was found, so the record goes after all of them.
			// Example: existing 10,30, table2 20,30,40 and no segments give pairs (0,1) and (2,2),
			// while 30 is dropped.
			if (!isPassed) {
				tempArray.add(i);
				tempArray.add(totalRecord);
			}
		}
		// 合并
		int priorintySize = tempArray.size();
		if (priorintySize > 0) {
			// Each pair adds one record to the existing totalRecord; each record takes three
			// shorts. In the example, 2 + 2 = 4 records, i.e. 12 shorts.
			int resultSize = priorintySize / 2 + totalRecord;
			short[] result = new short[resultSize * 3];

			int lastIndex = 0;
			// For each pair, copies the existing records from the previous insert index up to this
			// one, then the table2 record. The example fills 10, 20, 30, 40 in order.
			for (int i = 0; i < priorintySize; i += 2) {
				if (i == 0) {
					if (totalRecord > 0) {
						int length = (tempArray.at(i + 1) * 3);
						System.arraycopy(tableFormat1, 0, result, 0, length);
						lastIndex += length;
					}
				} else {
					if (totalRecord > 0) {
						int length = tempArray.at(i + 1) * 3;
						length -= tempArray.at(i - 1) * 3;
						System.arraycopy(tableFormat1, tempArray.at(i - 1) * 3, result, lastIndex, length);
						lastIndex += length;
					}
				}
				System.arraycopy(table2, tempArray.at(i) * 3, result, lastIndex, 3);
				lastIndex += 3;
			}
			// Copies the existing records after the last insert point. pop returns that last
			// insert index.
			if (lastIndex < resultSize * 3) {
				if (totalRecord > 0) {
					System.arraycopy(tableFormat1, tempArray.pop() * 3, result, lastIndex,
							resultSize * 3 - lastIndex);
				}
			}
			return result;
		}
		// With nothing to insert, the same tableFormat1 array is returned, not a new one; a null
		// table gives an empty array.
		return tableFormat1 == null ? new short[0] : tableFormat1;
	}

	/**
	 * Writes all 32 bits as eight digits, sign bit included, so -1 gives eight copies of
	 * hexDigits[15].
	 */
	public static String toHex8(int value) {
		return new StringBuffer().append(OoxConstants.hexDigits[(value >> 28) & 0xF])
				.append(OoxConstants.hexDigits[(value >> 24) & 0xF]).append(OoxConstants.hexDigits[(value >> 20) & 0xF])
				.append(OoxConstants.hexDigits[(value >> 16) & 0xF]).append(OoxConstants.hexDigits[(value >> 12) & 0xF])
				.append(OoxConstants.hexDigits[(value >> 8) & 0xF]).append(OoxConstants.hexDigits[(value >> 4) & 0xF])
				.append(OoxConstants.hexDigits[value & 0xF]).toString();
	}

	/**
	 * E.g. (3, 5) gives "3:5".
	 */
	public static String formatPair(int first, int second) {
		return String.valueOf(first) + ":" + String.valueOf(second);
	}

	public static boolean hasOutline(TextStyle style) {
		return style.hasOutline;
	}

	public static boolean sameFlagSets(TextStyle style, TextStyle other) {
		// true comes only from the two early exits below. The first needs every has-flag false on
		// both styles; the second needs all twelve indices negative, whatever the has-flags hold.
		boolean result = false;
		if (!style.hasFlagOne && !other.hasFlagOne && !style.hasFlagTwo && !other.hasFlagTwo && !style.hasFlagThree
				&& !other.hasFlagThree && !style.hasFlagFour && !other.hasFlagFour && !style.hasFlagFive
				&& !other.hasFlagFive && !style.hasFlagSix && !other.hasFlagSix) {
			return true;
		}
		if (style.flagOneIndex < 0 && style.flagTwoIndex < 0 && style.flagThreeIndex < 0 && style.flagFourIndex < 0
				&& style.flagFiveIndex < 0 && style.flagSixIndex < 0 && other.flagOneIndex < 0 && other.flagTwoIndex < 0
				&& other.flagThreeIndex < 0 && other.flagFourIndex < 0 && other.flagFiveIndex < 0
				&& other.flagSixIndex < 0) {
			return true;
		}
		if (style.hasFlagOne == other.hasFlagOne && style.flagOneIndex == other.flagOneIndex
				&& style.flagOneRatio == other.flagOneRatio && style.flagOneColor == other.flagOneColor
				&& style.hasFlagTwo == other.hasFlagTwo && style.flagTwoIndex == other.flagTwoIndex
				&& style.flagTwoRatio == other.flagTwoRatio && style.flagTwoColor == other.flagTwoColor
				&& style.hasFlagThree == other.hasFlagThree && style.flagThreeIndex == other.flagThreeIndex
				&& style.flagThreeRatio == other.flagThreeRatio && style.flagThreeColor == other.flagThreeColor
				&& style.hasFlagFour == other.hasFlagFour && style.flagFourIndex == other.flagFourIndex
				&& style.flagFourRatio == other.flagFourRatio && style.flagFourColor == other.flagFourColor
				&& style.hasFlagFive == other.hasFlagFive && style.flagFiveIndex == other.flagFiveIndex
				&& style.flagFiveRatio == other.flagFiveRatio && style.flagFiveColor == other.flagFiveColor
				&& style.hasFlagSix == other.hasFlagSix && style.flagSixIndex == other.flagSixIndex
				&& style.flagSixRatio == other.flagSixRatio) {
			com.android.a.a.g sixColor = style.flagSixColor;
			com.android.a.a.g otherSixColor = other.flagSixColor;
		}
		return result;
	}

	/**
	 * Returns {family, charset}. Starting values 3 and 134 remain for the four CJK names excluded
	 * below.
	 */
	public static int[] fontCodeAndFamily(String name) {
		boolean isCjkFont = FontFileParseKit.isCJKFont(name);
		int family = 3;
		int charset = 134;
		// Other CJK names get family 0 and keep charset 134, except the two names checked here,
		// which get their own charset.
		if (isCjkFont) {
			if (!"\u4eff\u5b8b_GB2312".equalsIgnoreCase(name) && !"\u6977\u4f53_GB2312".equalsIgnoreCase(name)
					&& !"\u96b6\u4e66".equalsIgnoreCase(name) && !"\u65b0\u5b8b\u4f53".equalsIgnoreCase(name)) {
				if ("\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equalsIgnoreCase(name)) {
					charset = 128;
				} else if ("\u65b0\u7d30\u660e\u9ad4".equalsIgnoreCase(name)) {
					charset = 136;
				}
				family = 0;
			}
		} else if ("Arial".equalsIgnoreCase(name) || "Arial Black".equalsIgnoreCase(name)
				|| "Arial Narrow".equalsIgnoreCase(name) || "Century Gothic".equalsIgnoreCase(name)
				|| "Haettenschweiler".equalsIgnoreCase(name) || "Impact".equalsIgnoreCase(name)
				|| "Lucida Sans Unicode".equalsIgnoreCase(name) || "Microsoft Sans Serif".equalsIgnoreCase(name)
				|| "Tahoma".equalsIgnoreCase(name) || "Trebuchet MS".equalsIgnoreCase(name)
				|| "Verdana".equalsIgnoreCase(name) || "Default".equalsIgnoreCase(name)
				|| "Dialog".equalsIgnoreCase(name) || "Lucida Sans".equalsIgnoreCase(name)
				|| "Sans Serif".equalsIgnoreCase(name)) {
			// Any name not matched in the chains below gets family 1 and charset 0.
			family = 2;
			charset = 0;
		} else if ("Courier New".equalsIgnoreCase(name) || "Lucida Console".equalsIgnoreCase(name)
				|| "Dialog Input".equalsIgnoreCase(name)) {
			charset = 0;
		} else if ("MS Outlook".equalsIgnoreCase(name)) {
			family = 0;
			charset = 2;
		} else if ("Arial Unicode MS".equalsIgnoreCase(name)) {
			family = 0;
		} else if ("Comic Sans MS".equalsIgnoreCase(name) || "Monotype Corsiva".equalsIgnoreCase(name)) {
			family = 4;
			charset = 0;
		} else {
			family = 1;
			charset = 0;
		}
		return new int[] { family, charset };
	}

	/**
	 * Writes the low 16 bits as four digits.
	 */
	public static String toHex4(int value) {
		return new StringBuffer().append(OoxConstants.hexDigits[(value >> 12) & 0xF])
				.append(OoxConstants.hexDigits[(value >> 8) & 0xF]).append(OoxConstants.hexDigits[(value >> 4) & 0xF])
				.append(OoxConstants.hexDigits[value & 0xF]).toString();
	}

	/**
	 * A frame counts as having text only when its text is non-null and is not "General" in any
	 * letter case.
	 */
	public static boolean hasFrameText(TextStyle style) {
		return style.hasFrame && style.frameText != null && !"General".equalsIgnoreCase(style.frameText);
	}

	/**
	 * tabs is compared with ==, not equals.
	 */
	public static boolean sameTabs(TextStyle style, TextStyle other) {
		return style.hasTabs == other.hasTabs && style.tabs == other.tabs;
	}

	/**
	 * Matching ignores letter case, so "WINGDINGS" counts too.
	 */
	public static boolean isSymbolFont(String name) {
		return "Symbol".equalsIgnoreCase(name) || "Wingdings".equalsIgnoreCase(name)
				|| "Wingdings 2".equalsIgnoreCase(name) || "Wingdings 3".equalsIgnoreCase(name)
				|| "Webdings".equalsIgnoreCase(name) || "Bookshelf Symbol 7".equalsIgnoreCase(name)
				|| "MS Outlook".equalsIgnoreCase(name);
	}

	/**
	 * Codes 0 to 24 index OoxConstants.italicOn directly. Negative codes and codes above 60 keep
	 * "clear".
	 */
	public static String patternName(int pattern) {
		String result = "clear";
		switch (pattern) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			result = OoxConstants.italicOn[pattern];
			break;
		case 25:
		case 37:
			result = "thinReverseDiagStripe";
			break;
		case 26:
		case 38:
			result = "thinDiagStripe";
			break;
		case 27:
		case 29:
			result = "reverseDiagStripe";
			break;
		case 28:
		case 30:
			result = "diagStripe";
			break;
		case 31:
		case 39:
			result = "thinVertStripe";
			break;
		case 32:
		case 40:
			result = "thinHorzStripe";
			break;
		case 33:
		case 35:
			result = "vertStripe";
			break;
		case 34:
		case 36:
			result = "horzStripe";
			break;
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 54:
		case 57:
		case 58:
		case 59:
		case 60:
			result = "horzCross";
			break;
		case 53:
			result = "diagCross";
			break;
		case 55:
		case 56:
			result = "thinHorzCross";
		}
		return result;
	}

	public static String stripPrivateUseOffset(String text) {
		String result = text;
		if (text != null && text.length() != 0) {
			char[] charArray = text.toCharArray();
			int length = text.length();
			for (int i = 0; i < length; ++i) {
				if (charArray[i] >= '\uf020' && charArray[i] <= '\uf0ff') {
					charArray[i] = (char) (charArray[i] - '\uf000');
				}
			}
			result = String.valueOf(charArray);
		}
		return result;
	}

	/**
	 * frameText is compared null-safely: two nulls match, but exactly one null does not.
	 */
	public static boolean sameFrame(TextStyle style, TextStyle other) {
		return style.hasFrame == other.hasFrame && style.frameType == other.frameType && (style.frameText != null || other.frameText == null)
				&& (style.frameText == null || style.frameText.equals(other.frameText));
	}

	/**
	 * Codes 0 to 59 index OoxConstants.shading; any other code gives an empty string.
	 */
	public static String indexedName(int index) {
		String result = "";
		if (index >= 0 && index < 60) {
			result = OoxConstants.shading[index];
		}
		return result;
	}

	/**
	 * Checks the keywords in a fixed order and uses only the first found. NULL is tested before
	 * NUM, so text with both is treated as NULL.
	 */
	public static String normalizeErrorValue(String text) {
		if (text == null)
			return null;
		String tarStr = null;
		String destStr = null;
		// The targets are regexes, and [*] matches a literal '*'. E.g. "*DIV/0" becomes "#DIV/0",
		// while text with the keyword but no leading '*' comes back unchanged.
		if (text.indexOf("NULL") != -1) {
			tarStr = "[*]NULL";
			destStr = "#NULL";
		} else if (text.indexOf("DIV") != -1) {
			tarStr = "[*]DIV/0";
			destStr = "#DIV/0";
		} else if (text.indexOf("VALUE") != -1) {
			tarStr = "[*]VALUE";
			destStr = "#VALUE";
		} else if (text.indexOf("REF") != -1) {
			tarStr = "[*]REF";
			destStr = "#REF";
		} else if (text.indexOf("NAME") != -1) {
			tarStr = "[*]NAME";
			destStr = "#NAME";
		} else if (text.indexOf("NUM") != -1) {
			tarStr = "[*]NUM";
			destStr = "#NUM";
		} else if (text.indexOf("N/A") != -1) {
			tarStr = "[*]N/A";
			destStr = "#N/A";
		} else {
			return text;
		}

		return text.replaceAll(tarStr, destStr);
	}

	/**
	 * fontName, fontNameEa and fontFamily must be non-null on style, since equals is called on
	 * them directly. fontObj and fontObjEa are compared null-safely.
	 */
	public static boolean sameFont(TextStyle style, TextStyle other) {
		return style.hasFontName == other.hasFontName && style.hasFontNameEa == other.hasFontNameEa
				&& style.hasFontFamily == other.hasFontFamily
				&& style.hasFontSecondary == other.hasFontSecondary
				&& style.hasFontStyle == other.hasFontStyle
				&& style.hasFontSize == other.hasFontSize
				&& style.hasAutoSpacing == other.hasAutoSpacing && style.fontName.equals(other.fontName)
				&& style.fontNameEa.equals(other.fontNameEa) && style.fontFamily.equals(other.fontFamily)
				&& style.fontStyle == other.fontStyle && style.isBold == other.isBold 
				&& style.isItalic == other.isItalic && style.fontSize == other.fontSize
				&& (style.fontObj != null || other.fontObj == null)
				&& (style.fontObj == null || style.fontObj.equals(other.fontObj))
				&& (style.fontObjEa != null || other.fontObjEa == null) && (style.fontObjEa == null
						|| style.fontObjEa.equals(other.fontObjEa))
				&& style.color == other.color && style.hasAlign == other.hasAlign
				&& style.align == other.align && style.hasBgColor == other.hasBgColor
				&& style.bgColor == other.bgColor && style.hasUnderline == other.hasUnderline
				&& style.underline == other.underline && style.hasDecoration == other.hasDecoration
				&& style.decoration == other.decoration 
				&& style.isSingleUnderline == other.isSingleUnderline && style.isDoubleUnderline == other.isDoubleUnderline
				&& style.hasFlagBits == other.hasFlagBits && style.flagBits == other.flagBits
				&& style.textAlign == other.textAlign; // choice: the slot after flagBits in the twin TextStyle.equals (first-commit BookmarkState:1165)
	}

	/**
	 * -1 and 0 give 0, 3 gives 2, and every other value gives 1.
	 */
	public static byte toFlagByte(int value) {
		switch (value) {
		case -1:
		case 0: {
			return 0;
		}
		case 3: {
			return 2;
		}
		}
		return 1;
	}

	/**
	 * Gets a keyword from text between '@' and '|', or after '@' when there is no '|'. Returns 1
	 * if the keyword is in OoxConstants.knownKeywords, otherwise 0.
	 */
	public static int parseKnownFlag(String text) {
		String keyword;
		// 124 is the char code of '|' and 64 that of '@'. With no '@' the start index is -1, so
		// the keyword begins at the first character.
		if (text.indexOf(124) == -1) {
			int start = text.indexOf(64);
			keyword = text.substring(start + 1, text.length());
		} else {
			// A '|' that comes before the '@' gives 0. With no '@' at all, -1 is less than the bar
			// index, so the text before '|' is used.
			if (text.indexOf(64) < text.indexOf(124)) {
				int start = text.indexOf('@');
				int barIndex = text.indexOf('|');
				keyword = text.substring(start + 1, barIndex);
			} else {
				return 0;
			}
		}
		keyword = keyword.trim();
		// An empty keyword throws here. A leading '@' or quote strips both the first and the last
		// character, e.g. "x@\"key\"|y" gives key.
		if ('@' == keyword.charAt(0)) {
			keyword = keyword.substring(1, keyword.length() - 1);
		}
		if (keyword.charAt(0) == '\"') {
			keyword = keyword.substring(1, keyword.length() - 1);
		}
		int total = OoxConstants.knownKeywords.length;
		for (int i = 0; i < total; ++i) {
			if (OoxConstants.knownKeywords[i].equals(keyword)) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Only corners 0 to 2 have names; any other value gives null.
	 */
	public static String cornerName(int corner) {
		String result = null;
		switch (corner) {
		case 0:
			result = "bottomRight";
			break;
		case 1:
			result = "topRight";
			break;
		case 2:
			result = "bottomLeft";
		}
		return result;
	}

	/**
	 * True when the path contains "/media/" anywhere, or failing that "data/" anywhere. A null
	 * path gives false.
	 */
	public static boolean isMediaPath(String path) {
		boolean result = false;
		if (path == null) {
			return false;
		}
		if (path.indexOf("/media/") == -1) {
			if (path.indexOf("data/") != -1) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}


	/**
	 * The colour of a hexadecimal RGB value ("FF0000", "#ff0000"), as the theme parts write their
	 * colours.
	 */
	public static g parseHex(String text) {
		return StyleParser.parseHexColor(text);
	}
}
