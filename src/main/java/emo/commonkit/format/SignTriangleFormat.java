/*
 * Formats a number with a sign-dependent section that may carry a red tag and one of two marker
 * characters. parseFormat strips backslashes, chooses the positive, negative or zero section by
 * sign and builds result in buffer, noting red in color. fillText then copies the colour, text and
 * measured width into output. When the text overflows the width or height, fillText swaps it for
 * '#' characters.
 */
package emo.commonkit.format;

import emo.resource.object.format.CellsConstantsObj;

public class SignTriangleFormat extends AbstractNumberFormat {
	/**
	 * Set to the red constant when a negative section's bracket tag is in RED_ARRAY; reset to null
	 * at the start of every parseFormat.
	 */
	private com.android.a.a.g color;

	@Override
	protected void fillText() {
		// 文本超出单元格宽度（或高度）时以 '#' 填充
		output.setFontInfo(color);
		output.setName(result);

		float width = fontMetrics.measureString(result, renderContext, useSubpixel, font.flags);
		output.setPaddedWidth(width);
		if (fitToHeight) {
			if (fontMetrics.getHeight() * result.length() > maxHeight && maxHeight != -1) {
				// For vertical text, the '#' count is maxHeight divided by the line height; for
				// example, 50 over 12 gives 4.
				int fitLength = maxHeight / fontMetrics.getHeight();
				result = repeatChar('#', fitLength);
			}
		} else if ((int) (width + 0.5) > maxWidth && this.width != -1) {
			double c = fontMetrics.measureGlyph('#', renderContext, false, font.flags);
			c = this.width / c;
			int destLength = (int) (c < 1 ? c + 0.8 : c);
			result = repeatChar('#', destLength);
		}

		output.setLabel(result);
	}

	@Override
	protected void parseFormat() {
		this.color = null;

		// Every backslash is dropped, so "0\-" becomes "0-".
		if (this.format == null)
			this.format = "";
		else if (this.format.indexOf('\\') >= 0) {
			int length = this.format.length();
			this.buffer.setLength(0);

			for (int i = 0; i < length; i++) {
				char ch = this.format.charAt(i);
				if (ch != '\\')
					this.buffer.append(ch);
			}
			this.format = this.buffer.toString();
		}

		this.buffer.setLength(0);
		this.numberParts.setRawFormat(this.format);
		if(FormatSections.invalid){
			return;
		}
		// Any '_' in the chosen section adds one trailing space after the number.
		if (value > 0) {
			formatNumber(numberParts.getPositiveSection(), value);
			if (numberParts.getPositiveSection().indexOf('_') != -1) {
				buffer.append(' ');
			}
		} else if (value < 0) {
			// With only a positive section, a '-' is always prepended and that section formats the
			// negative value.
			if (numberParts.isPositiveOnly()) {
				String s = numberParts.getPositiveSection();
				buffer.append('-');
				int startIndex;
				int endIndex;
				// 判断负数格式是否为红色
				startIndex = s.indexOf('[');
				// Only the text between the first '[' and the first ']' is compared, ignoring
				// case. On a match, everything up to that ']' is cut from the section.
				if (startIndex >= 0) {
					endIndex = s.indexOf(']');
					if (endIndex > startIndex) {
						String color = s.substring(startIndex + 1, endIndex);
						if (containsIgnoreCase(CellsConstantsObj.RED_ARRAY,color)) {
							s = s.substring(endIndex + 1);
							this.color = com.android.a.a.g.l;
						}
					}
				}
				char unicode;
				// Character 9651 in the section is always appended; failing that, 9650 is appended
				// only when the section contains it.
				if (s.indexOf(9651) == -1) {
					unicode = 9650;
					if (s.indexOf(9650) != -1)
						buffer.append(unicode);
				} else {
					unicode = 9651;
					buffer.append(unicode);
				}

				// A '(' anywhere in the section wraps the number in parentheses.
				boolean parenthesis = (s.indexOf('(') != -1);
				if (parenthesis)
					buffer.append('(');
				formatNumber(s, value);
				if (parenthesis)
					buffer.append(')');
				if (s.indexOf('_') != -1) {
					buffer.append(' ');
				}

			} else {
				String s = numberParts.getNegativeSection();
				// With its own negative section, '-' is prepended only when that section contains
				// one.
				if (s.contains("-")) {
					buffer.append('-');
				}
				char unicode;
				int startIndex;
				int endIndex;

				// 判断负数格式是否为红色
				startIndex = s.indexOf('[');
				if (startIndex >= 0) {
					endIndex = s.indexOf(']');
					if (endIndex > startIndex) {
						String color = s.substring(startIndex + 1, endIndex);
						if (containsIgnoreCase(CellsConstantsObj.RED_ARRAY,color)) {
							s = s.substring(endIndex + 1);
							this.color = com.android.a.a.g.l;
						}
					}
				}

				if (s.indexOf(9651) == -1) {
					unicode = 9650;
					if (s.indexOf(9650) != -1) {
						buffer.append(unicode);
					}
				} else {
					unicode = 9651;
					buffer.append(unicode);
				}
				boolean parenthesis = (s.indexOf('(') != -1);
				if (parenthesis)
					buffer.append('(');

				formatNumber(s, value);

				if (parenthesis)
					buffer.append(')');
				if (s.indexOf('_') != -1) {
					buffer.append(' ');
				}

			}
		} else {
			formatNumber(numberParts.getZeroSection(), value);
			if (numberParts.getZeroSection().indexOf('_') != -1) {
				buffer.append(' ');
			}
		}
		result=buffer.toString();
		// 结果为 -0 时去掉负号
		if (result.length() > 1 && result.charAt(0) == '-' && result.charAt(1) == '0') {
			if (result.charAt(result.length() - 1) == '%'
					&& NumberParser2.parseDouble(result.substring(0, result.length() - 1)) == 0) {
				result = result.substring(1);
			} else if (result.charAt(result.length() - 1) != '%') {
				try {
					if (NumberParser2.parseDouble(result) == 0) {
						result = result.substring(1);
					}
				} catch (NumberFormatException nfe) {

				}
			}
		}
	}

}
