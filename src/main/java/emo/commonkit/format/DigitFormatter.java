/*
 * Turns numbers into Chinese numerals for the DBNum number formats. parseFormat picks the format
 * section for the sign of the inherited value and reads the mode from its tag. It writes the
 * digits through the number pattern or in a general form, and stores the Chinese text in
 * formattedText. fillText then measures that text and puts it into the output. withUnits builds
 * the grouped reading for both format and the cell path.
 */
package emo.commonkit.format;

/**
 * 中文数字格式：[DBNum1] 中文小写（一千二百三十四），[DBNum2] 中文大写（壹仟贰佰叁拾肆），
 * [DBNum3] 全角数字加单位（１千２百３十４）；format 给出 NUMBERSTRING 的三种写法。
 */
public class DigitFormatter extends AbstractNumberFormat {

	private static final String LOWER_DIGITS = "零一二三四五六七八九";
	private static final String UPPER_DIGITS = "零壹贰叁肆伍陆柒捌玖";
	private static final String FULL_DIGITS = "０１２３４５６７８９";
	private static final String[] LOWER_UNITS = { "", "十", "百", "千" };
	private static final String[] UPPER_UNITS = { "", "拾", "佰", "仟" };
	private static final String[] GROUP_UNITS = { "", "万", "亿", "万亿" };

	/**
	 * Set by parseFormat and read by fillText, so fillText depends on parseFormat having run for
	 * the current value.
	 */
	private String formattedText;

	/**
	 * NUMBERSTRING：数值四舍五入为整数，mode 1 为中文小写（一千二百三十四），2 为中文大写
	 * （壹仟贰佰叁拾肆），3 为逐位小写（一二三四）；负数前加“负”。mode 不是 1 到 3 时为 null。
	 */
	public String format(double value, int mode) {
		if (mode < 1 || mode > 3 || Double.isNaN(value) || Double.isInfinite(value)) {
			return null;
		}
		// The magnitude is rounded first, so -0.4 gives n = 0 and the result is 零 without 负, while
		// 2.5 becomes 3.
		long n = Math.round(Math.abs(value));
		String text;
		if (mode == 3) {
			text = digitByDigit(Long.toString(n), "〇一二三四五六七八九");
		} else {
			text = withUnits(n, mode == 2);
		}
		return (value < 0 && n != 0) ? "负" + text : text;
	}

	@Override
	protected void parseFormat() {
		this.numberParts.setRawFormat(this.format);
		if (FormatSections.invalid) {
			this.formattedText = "";
			return;
		}
		String section;
		if (this.value > 0.0D) {
			section = this.numberParts.getPositiveSection();
		} else if (this.value < 0.0D) {
			section = this.numberParts.getNegativeSection();
		} else {
			section = this.numberParts.getZeroSection();
		}
		if (section == null) {
			section = "General";
		}
		int mode = 1;
		if (section.indexOf("[DBNum2]") >= 0) {
			mode = 2;
		} else if (section.indexOf("[DBNum3]") >= 0) {
			mode = 3;
		}
		// 去掉方括号标记，剩下的为数字格式
		String pattern = section.replaceAll("\\[[^\\]]*\\]", "");
		String sign = "";
		// A leading minus in the section is kept as text, because the number itself is formatted
		// from its absolute value below.
		if (pattern.startsWith("-")) {
			sign = "-";
			pattern = pattern.substring(1);
		}
		double abs = Math.abs(this.value);
		String digits;
		if (pattern.indexOf('0') >= 0 || pattern.indexOf('#') >= 0) {
			this.buffer.setLength(0);
			formatWithMode(pattern, 0, abs);
			digits = this.buffer.toString();
		} else {
			// 常规：整数不带小数，否则用 Java 的写法
			digits = (abs == Math.rint(abs) && abs < 1e15) ? Long.toString((long) abs) : Double.toString(abs);
		}
		this.formattedText = sign + toChinese(digits, mode);
	}

	@Override
	protected void fillText() {
		this.output.setFontInfo(null);
		this.output.setName(this.formattedText);
		float w = this.fontMetrics.measureString(this.formattedText, renderContext, this.useSubpixel, this.font.flags);
		this.output.setPaddedWidth(w);
		String shown = this.formattedText;
		if (!this.fitToHeight && (int) (w + 0.5f) > this.maxWidth && this.width != -1) {
			// The cell is filled with as many # as fit its width: a width of 30 with an 8-wide #
			// gives 3.75, so 3. When not even one fits, adding 0.8 shows one # once at least 0.2
			// of it fits, e.g. 5/8 = 0.625 gives 1.
			double d = (double) this.width / this.fontMetrics.measureGlyph('#', renderContext, false, this.font.flags);
			shown = repeatChar('#', (d < 1.0D) ? (int) (d + 0.8D) : (int) d);
		}
		this.output.setLabel(shown);
	}

	/**
	 * 把数字文本（可含小数点与千位逗号）换成中文：整数部分带单位，小数部分逐位。
	 */
	private static String toChinese(String digits, int mode) {
		String plain = digits.replace(",", "");
		int dot = plain.indexOf('.');
		String intPart = dot < 0 ? plain : plain.substring(0, dot);
		String fracPart = dot < 0 ? "" : plain.substring(dot + 1);
		StringBuilder sb = new StringBuilder();
		long n;
		try {
			n = intPart.length() == 0 ? 0 : Long.parseLong(intPart);
		} catch (NumberFormatException e) {
			return digits;
		}
		if (mode == 3) {
			// Mode 3 reads with lower-case units and then swaps digits one to nine for full-width
			// ones; 零 has index 0 and stays, so 1204 gives １千２百零４.
			String s = withUnits(n, false);
			for (int i = 0; i < s.length(); i++) {
				int k = LOWER_DIGITS.indexOf(s.charAt(i));
				sb.append(k > 0 ? FULL_DIGITS.charAt(k) : s.charAt(i));
			}
		} else {
			sb.append(withUnits(n, mode == 2));
		}
		if (fracPart.length() > 0) {
			sb.append('.');
			sb.append(digitByDigit(fracPart, mode == 2 ? UPPER_DIGITS : (mode == 3 ? FULL_DIGITS : LOWER_DIGITS)));
		}
		return sb.toString();
	}

	private static String digitByDigit(String digits, String table) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			sb.append(c >= '0' && c <= '9' ? table.charAt(c - '0') : c);
		}
		return sb.toString();
	}

	/**
	 * 非负整数的中文读法：每四位一组，组内按千百十，组后加万、亿；中间的零只读一个“零”。
	 * 小写时以“一十”开头的读作“十”，如 12 为“十二”。
	 */
	private static String withUnits(long n, boolean upper) {
		String digitTable = upper ? UPPER_DIGITS : LOWER_DIGITS;
		String[] units = upper ? UPPER_UNITS : LOWER_UNITS;
		if (n == 0) {
			return String.valueOf(digitTable.charAt(0));
		}
		StringBuilder sb = new StringBuilder();
		boolean pendingZero = false;
		int groups = 0;
		long[] parts = new long[5];
		// Splits n into four-digit groups, least significant first; a long has at most 19 digits,
		// so five slots are enough.
		for (long v = n; v > 0; v /= 10000) {
			parts[groups++] = v % 10000;
		}
		for (int g = groups - 1; g >= 0; g--) {
			int part = (int) parts[g];
			if (part == 0) {
				// An all-zero group only marks a 零 when something is already written, and the 零 is
				// written only if a later digit follows, so 100000 reads 十万.
				pendingZero = sb.length() > 0;
				continue;
			}
			for (int pos = 3; pos >= 0; pos--) {
				int d = (part / pow10(pos)) % 10;
				if (d == 0) {
					// Zeros before the first digit are not read, and a run of zeros inside the
					// number gives a single 零: 1001 reads 一千零一.
					if (sb.length() > 0) {
						pendingZero = true;
					}
					continue;
				}
				if (pendingZero) {
					sb.append(digitTable.charAt(0));
					pendingZero = false;
				}
				sb.append(digitTable.charAt(d)).append(units[pos]);
			}
			sb.append(g < GROUP_UNITS.length ? GROUP_UNITS[g] : "");
		}
		// Only the very start is shortened: 100012 is built as 一十万零一十二 and returned as 十万零一十二,
		// with the inner 一十 kept.
		if (!upper && sb.length() >= 2 && sb.charAt(0) == '一' && sb.charAt(1) == '十') {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

	private static int pow10(int k) {
		int r = 1;
		for (int i = 0; i < k; i++) {
			r *= 10;
		}
		return r;
	}
}
