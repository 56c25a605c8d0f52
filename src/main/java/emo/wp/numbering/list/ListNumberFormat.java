package emo.wp.numbering.list;

/**
 * The number formats of list numbering and of the format switches of fields: decimal, letters,
 * roman numerals, English ordinals and number words, Chinese and Japanese numerals, circled and
 * parenthesized numbers, the heavenly stems and earthly branches, and the kana orders.
 */
public final class ListNumberFormat {

	private static final String[] ONES = { "zero", "one", "two", "three", "four", "five", "six", "seven",
			"eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
			"seventeen", "eighteen", "nineteen" };
	private static final String[] TENS = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy",
			"eighty", "ninety" };
	private static final String[] ORDINAL_ONES = { "zeroth", "first", "second", "third", "fourth", "fifth",
			"sixth", "seventh", "eighth", "ninth", "tenth", "eleventh", "twelfth", "thirteenth", "fourteenth",
			"fifteenth", "sixteenth", "seventeenth", "eighteenth", "nineteenth" };
	private static final String[] ORDINAL_TENS = { "", "", "twentieth", "thirtieth", "fortieth", "fiftieth",
			"sixtieth", "seventieth", "eightieth", "ninetieth" };

	/** Chinese digits of counting (一) and of legal (壹) writing, with 〇 and 零 for zero. */
	private static final char[] CN_DIGITS = { '〇', '一', '二', '三', '四', '五', '六', '七', '八', '九' };
	private static final char[] CN_LEGAL_DIGITS = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
	private static final char[] CN_UNITS = { '十', '百', '千' };
	private static final char[] CN_LEGAL_UNITS = { '拾', '佰', '仟' };
	private static final char[] CN_GROUPS = { '万', '亿' };

	private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
	private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
	private static final String AIUEO = "アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲン";
	private static final String IROHA = "イロハニホヘトチリヌルヲワカヨタレソツネナラムウヰノオクヤマケフコエテアサキユメミシヱヒモセス";

	private ListNumberFormat() {
	}

	public static String toArabic(int n) {
		return Integer.toString(n);
	}

	/** a, b ... z, then aa, bb ... zz, aaa ...: the letter repeats once more for each round. */
	public static String toAlphabetic(int n, boolean upper) {
		if (n <= 0) {
			return toArabic(n);
		}
		char letter = (char) ((upper ? 'A' : 'a') + (n - 1) % 26);
		int count = (n - 1) / 26 + 1;
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append(letter);
		}
		return sb.toString();
	}

	/** Roman numerals; thousands are written as repeated M. */
	public static String toRoman(int n, boolean upper) {
		if (n <= 0) {
			return toArabic(n);
		}
		int[] values = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
		String[] symbols = { "m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i" };
		StringBuilder sb = new StringBuilder();
		int rest = n;
		for (int i = 0; i < values.length; i++) {
			while (rest >= values[i]) {
				sb.append(symbols[i]);
				rest -= values[i];
			}
		}
		return upper ? sb.toString().toUpperCase() : sb.toString();
	}

	/** 1st, 2nd, 3rd, 4th ... 11th, 12th, 13th ... 21st. */
	public static String toOrdinal(int n) {
		int lastTwo = Math.abs(n) % 100;
		int last = Math.abs(n) % 10;
		String suffix;
		if (lastTwo >= 11 && lastTwo <= 13) {
			suffix = "th";
		} else if (last == 1) {
			suffix = "st";
		} else if (last == 2) {
			suffix = "nd";
		} else if (last == 3) {
			suffix = "rd";
		} else {
			suffix = "th";
		}
		return n + suffix;
	}

	/** The number in English words: one hundred twenty-three. */
	public static String toCardText(int n) {
		if (n < 0) {
			return "minus " + toCardText(-n);
		}
		if (n < 20) {
			return ONES[n];
		}
		if (n < 100) {
			return TENS[n / 10] + (n % 10 == 0 ? "" : "-" + ONES[n % 10]);
		}
		if (n < 1000) {
			return ONES[n / 100] + " hundred" + (n % 100 == 0 ? "" : " " + toCardText(n % 100));
		}
		if (n < 1000000) {
			return toCardText(n / 1000) + " thousand" + (n % 1000 == 0 ? "" : " " + toCardText(n % 1000));
		}
		if (n < 1000000000) {
			return toCardText(n / 1000000) + " million" + (n % 1000000 == 0 ? "" : " " + toCardText(n % 1000000));
		}
		return toCardText(n / 1000000000) + " billion"
				+ (n % 1000000000 == 0 ? "" : " " + toCardText(n % 1000000000));
	}

	/** The ordinal in English words: first, twenty-first, one hundredth. */
	public static String toOrdText(int n) {
		if (n < 0) {
			return "minus " + toOrdText(-n);
		}
		if (n < 20) {
			return ORDINAL_ONES[n];
		}
		if (n < 100) {
			return n % 10 == 0 ? ORDINAL_TENS[n / 10] : TENS[n / 10] + "-" + ORDINAL_ONES[n % 10];
		}
		String card = toCardText(n);
		int rest = n % 100;
		if (rest != 0) {
			// The words of the last two digits become their ordinal form.
			String tail = toCardText(rest);
			return card.substring(0, card.length() - tail.length()) + toOrdText(rest);
		}
		return card + "th";
	}

	/**
	 * Chinese counting numerals with units (CHINESENUM3, chinese-counting-thousand, the label
	 * "一,二,三(简)"): 十一, 一百二十三.
	 */
	public static String toChineseNum3(int n) {
		return toChinese(n, CN_DIGITS, CN_UNITS, '零');
	}

	/** Chinese legal numerals with units (CHINESENUM2, chinese-legal-simplified, the label "壹,贰,叁"): 壹佰贰拾叁. */
	public static String toChineseNum2(int n) {
		return toChinese(n, CN_LEGAL_DIGITS, CN_LEGAL_UNITS, '零');
	}

	/** The ten heavenly stems 甲 to 癸, again from 甲 after 癸. */
	public static String toZodiac1(int n) {
		return String.valueOf(STEMS.charAt(Math.floorMod(n - 1, STEMS.length())));
	}

	/** The twelve earthly branches 子 to 亥, again from 子 after 亥. */
	public static String toZodiac2(int n) {
		return String.valueOf(BRANCHES.charAt(Math.floorMod(n - 1, BRANCHES.length())));
	}

	/** Numbers with a full stop ⒈ to ⒛ (GB1, the label "⒈,⒉,⒊"); other numbers as n. */
	public static String toGb1(int n) {
		return n >= 1 && n <= 20 ? String.valueOf((char) (0x2488 + n - 1)) : n + ".";
	}

	/** Parenthesized numbers ⑴ to ⒇; other numbers as (n). */
	public static String toGb2(int n) {
		return n >= 1 && n <= 20 ? String.valueOf((char) (0x2474 + n - 1)) : "(" + n + ")";
	}

	/** Circled numbers ① to ⑳ (GB3, the label "①,②,③"); other numbers as digits. */
	public static String toGb3(int n) {
		return n >= 1 && n <= 20 ? String.valueOf((char) (0x2460 + n - 1)) : toArabic(n);
	}

	/** Parenthesized Chinese numbers ㈠ to ㈩; other numbers as (一百). */
	public static String toGb4(int n) {
		return n >= 1 && n <= 10 ? String.valueOf((char) (0x3220 + n - 1)) : "(" + toChineseNum3(n) + ")";
	}

	/** The number between dashes: - 1 -. */
	public static String toArabicDash(int n) {
		return "- " + n + " -";
	}

	/** East Asian legal numerals with units: 壹佰贰拾叁. */
	public static String toDbNum2(int n) {
		return toChinese(n, CN_LEGAL_DIGITS, CN_LEGAL_UNITS, '零');
	}

	/** The number in full-width (double-byte) digits with Chinese units: １百２十３. */
	public static String toDbNum3(int n) {
		String counting = toChineseNum3(n);
		StringBuilder sb = new StringBuilder(counting.length());
		for (int i = 0; i < counting.length(); i++) {
			char c = counting.charAt(i);
			int digit = c == '零' ? 0 : indexOf(CN_DIGITS, c);
			sb.append(digit >= 0 ? (char) ('０' + digit) : c);
		}
		return sb.toString();
	}

	/** The number in full-width (double-byte) digits: １２３. */
	public static String toDbChar(int n) {
		String digits = Integer.toString(n);
		StringBuilder sb = new StringBuilder(digits.length());
		for (int i = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			sb.append(c >= '0' && c <= '9' ? (char) ('０' + (c - '0')) : c == '-' ? '－' : c);
		}
		return sb.toString();
	}

	/** The half-width kana in the order ｱ ｲ ｳ ｴ ｵ (msonfcAiueo, \* Aiueo), again from ｱ after ﾝ. */
	public static String toAiueo(int n) {
		return emo.wp.model.WpTextUtils.toHalfWidthKana(String.valueOf(AIUEO.charAt(Math.floorMod(n - 1, AIUEO.length()))));
	}

	/** The half-width kana in the iroha order ｲ ﾛ ﾊ (msonfcIroha, \* Iroha), again from ｲ after ｽ. */
	public static String toIroha(int n) {
		return emo.wp.model.WpTextUtils.toHalfWidthKana(String.valueOf(IROHA.charAt(Math.floorMod(n - 1, IROHA.length()))));
	}

	/**
	 * A number in Chinese numerals with the units 十 百 千 in groups of 万 and 亿; zeros inside the
	 * number are written once, and 一十 at the start is written 十 in counting numerals.
	 */
	private static String toChinese(int n, char[] digits, char[] units, char zero) {
		if (n == 0) {
			return String.valueOf(zero);
		}
		long value = Math.abs((long) n);
		StringBuilder sb = new StringBuilder();
		int group = 0;
		boolean pendingZero = false;
		while (value > 0) {
			int part = (int) (value % 10000);
			value /= 10000;
			if (part != 0) {
				String text = groupText(part, digits, units, zero);
				if (group > 0) {
					text = text + CN_GROUPS[group - 1];
				}
				if (pendingZero && sb.length() > 0 && sb.charAt(0) != zero) {
					text = text + zero;
				}
				sb.insert(0, text);
				pendingZero = part < 1000;
			} else {
				pendingZero = true;
			}
			group++;
		}
		String result = sb.toString();
		// 一十二 is written 十二 in counting numerals.
		if (digits == CN_DIGITS && result.length() >= 2 && result.charAt(0) == digits[1]
				&& result.charAt(1) == units[0]) {
			result = result.substring(1);
		}
		return n < 0 ? "负" + result : result;
	}

	/** 1 to 9999 in Chinese numerals with units, a zero written once where digits are skipped. */
	private static String groupText(int part, char[] digits, char[] units, char zero) {
		StringBuilder sb = new StringBuilder();
		boolean zeroSeen = false;
		for (int pos = 3; pos >= 0; pos--) {
			int divisor = pos == 3 ? 1000 : pos == 2 ? 100 : pos == 1 ? 10 : 1;
			int digit = part / divisor % 10;
			if (digit == 0) {
				if (sb.length() > 0) {
					zeroSeen = true;
				}
				continue;
			}
			if (zeroSeen) {
				sb.append(zero);
				zeroSeen = false;
			}
			sb.append(digits[digit]);
			if (pos > 0) {
				sb.append(units[pos - 1]);
			}
		}
		return sb.toString();
	}

	private static int indexOf(char[] chars, char c) {
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}
}
