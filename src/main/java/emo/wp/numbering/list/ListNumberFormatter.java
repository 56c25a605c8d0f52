package emo.wp.numbering.list;

/**
 * Writes a number in a number format code, the MS-DOC nfc table the readers store for list levels,
 * footnote and endnote numbers and slide numbers (0 decimal, 1 and 2 upper and lower roman, 3 and 4
 * upper and lower letters, 5 ordinal, 6 cardinal text, 7 ordinal text, 14 and 19 full-width digits,
 * 18 and 28 circled, 12 and 13 half-width and 20 and 21 full-width kana, 22 with a leading zero, 26 with a full stop, 27 in parentheses, 29 parenthesized
 * ideographs, 30 heavenly stems, 31 earthly branches, 37 and 39 Chinese counting, 38 Chinese legal,
 * 57 between dashes); the converters are those of ListNumberFormat.
 */
public final class ListNumberFormatter {

	private ListNumberFormatter() {
	}

	/** Appends number written in the number format code format. */
	public static void format(int number, byte format, StringBuffer buffer) {
		buffer.append(format(number, format));
	}

	/** The number written in the number format code format. */
	public static String format(int number, byte format) {
		switch (format) {
			case 1:
				return number > 0 ? ListNumberFormat.toRoman(number, true) : String.valueOf(number);
			case 2:
				return number > 0 ? ListNumberFormat.toRoman(number, false) : String.valueOf(number);
			case 3:
				return number > 0 ? ListNumberFormat.toAlphabetic(number, true) : String.valueOf(number);
			case 4:
				return number > 0 ? ListNumberFormat.toAlphabetic(number, false) : String.valueOf(number);
			case 5:
				return ListNumberFormat.toOrdinal(number);
			case 6:
				return ListNumberFormat.toCardText(number);
			case 7:
				return ListNumberFormat.toOrdText(number);
			case 14:
			case 19:
				return number > 0 ? ListNumberFormat.toDbChar(number) : String.valueOf(number);
			case 18:
			case 28:
				return number > 0 ? ListNumberFormat.toGb3(number) : String.valueOf(number);
			case 12:
				return number > 0 ? ListNumberFormat.toAiueo(number) : String.valueOf(number);
			case 13:
				return number > 0 ? ListNumberFormat.toIroha(number) : String.valueOf(number);
			case 20:
				return number > 0 ? emo.wp.model.WpTextUtils.toFullWidthKana(ListNumberFormat.toAiueo(number)) : String.valueOf(number);
			case 21:
				return number > 0 ? emo.wp.model.WpTextUtils.toFullWidthKana(ListNumberFormat.toIroha(number)) : String.valueOf(number);
			case 22:
				// decimal zero (w:numFmt decimalZero): a zero before the numbers one to nine, 01 ... 09, 10
				return number > 0 && number < 10 ? "0" + number : String.valueOf(number);
			case 26:
				return number > 0 ? ListNumberFormat.toGb1(number) : String.valueOf(number);
			case 27:
				return number > 0 ? ListNumberFormat.toGb2(number) : String.valueOf(number);
			case 29:
				return number > 0 ? ListNumberFormat.toGb4(number) : String.valueOf(number);
			case 30:
				return number > 0 ? ListNumberFormat.toZodiac1(number) : String.valueOf(number);
			case 31:
				return number > 0 ? ListNumberFormat.toZodiac2(number) : String.valueOf(number);
			case 37:
			case 39:
				return ListNumberFormat.toChineseNum3(number);
			case 38:
				return ListNumberFormat.toChineseNum2(number);
			case 57:
				return number > 0 ? ListNumberFormat.toArabicDash(number) : String.valueOf(number);
			case -1:
			case 127:
				// none (w:numFmt "none", RTF/DOC nfc 255; WordML w:nfc 255 is read as -1): the level's placeholder shows no number
				return "";
			default:
				// choice: the number formats without a converter (hex, chicago, the Japanese,
				// Korean, Taiwanese and other scripts) are written as decimal numbers
				return ListNumberFormat.toArabic(number);
		}
	}
}
