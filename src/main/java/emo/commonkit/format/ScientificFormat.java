/*
 * Formats a number with the positive section of its code. It uses exponent form when that section
 * contains 'E' and Double's default text otherwise. The text is then measured and replaced by '#'
 * characters when it overflows the cell.
 */
package emo.commonkit.format;

public class ScientificFormat extends AbstractNumberFormat {

	@Override
	protected void fillText() {
		// 文本超出单元格宽度（或高度）时以 '#' 填充
		if (result == "") {
			return;
		}
		output.setName(result);

		float width = fontMetrics.measureString(result, renderContext, useSubpixel, font.flags);
		output.setPaddedWidth(width);

		if (fitToHeight) {
			if (fontMetrics.getHeight() * result.length() > maxHeight && maxHeight != -1) {
				int fitLength = maxHeight / fontMetrics.getHeight();
				result = repeatChar('#', fitLength);
			}
		} else if ((int) (width + 0.5) > maxWidth && this.width != -1) {
			double c = fontMetrics.measureGlyph('#', renderContext, false, font.flags);
			c = this.width / c;
			// Below one '#', 0.8 is added before truncating, so 0.3 gives 1 and 0.1 gives 0.
			// Otherwise the count is truncated; 93 over a glyph width of 7.5 gives 12.
			int destLength = (int) (c < 1 ? c + 0.8 : c);
			result = repeatChar('#', destLength);
		}
		output.setLabel(result);
		output.setFontInfo((com.android.a.a.g) null);
	}

	@Override
	protected void parseFormat() {
		numberParts.setRawFormat(format);
		if(FormatSections.invalid){
			return;
		}
		format = numberParts.getPositiveSection();
		if (format.indexOf('E') == -1) {
			result = String.valueOf(value);

		} else {
			formattedValue = countTrailingZeros(format);
			buffer.setLength(0);
			if (value < 0f) {
				buffer.append('-');
			}
			NumberFormatter2.appendNumber(buffer, value, 2, formattedValue, -1, 0, true);
			result = buffer.toString();
		}
	}
}
