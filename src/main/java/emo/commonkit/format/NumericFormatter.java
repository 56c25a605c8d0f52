/*
 * Formats a number with a cell number format whose sections are held in numberParts. parseFormat
 * picks the positive, negative or zero section by the value's sign, replaces a currency tag,
 * formats the digits, then strips a colour tag and quoting. fillText measures that text and fills
 * output with name, padded width and label, using '#' marks when the text does not fit.
 * parseFormat must run first, because fillText reads the formattedText and fillChar it sets.
 */
package emo.commonkit.format;

import emo.resource.object.format.CellsConstantsObj;

public class NumericFormatter extends AbstractNumberFormat {
  private com.android.a.a.g fillChar;

  /**
   * Removes every double quote and then every backslash, keeping the characters between them, so
   * "kg" in quotes gives kg and \$ gives $.
   */
  private String stripQuotes(String paramString) {
    int i;
    if (paramString.indexOf('"') != -1) {
      this.buffer.setLength(0);
      while ((i = paramString.indexOf('"')) != -1) {
        this.buffer.append(paramString.substring(0, i));
        paramString = paramString.substring(i + 1, paramString.length());
      }
      this.buffer.append(paramString);
      paramString = this.buffer.toString();
    }

    if (paramString.indexOf('\\') != -1) {
      this.buffer.setLength(0);
      while ((i = paramString.indexOf('\\')) != -1) {
        this.buffer.append(paramString.substring(0, i));
        paramString = paramString.substring(i + 1, paramString.length());
      }
      this.buffer.append(paramString);
      paramString = this.buffer.toString();
    }
    return paramString;
  }

  private String pattern;

  private String formattedText;

  private String numberPattern;

  private void formatPositive() {
    this.pattern = this.numberParts.getPositiveSection();
    replaceCurrencyTag();
    formatNumberPart();
  }

  private void formatNegative() {
    this.pattern = this.numberParts.getNegativeSection();
    replaceCurrencyTag();
    formatNumberPart();
  }

  /**
   * The span from the first '#' to the last '0' is formatted with the absolute value, and the text
   * around it is kept as literal prefix and suffix. The sign therefore comes only from the section
   * text, as in (#,##0). With no '#' or no '0', String.valueOf of the value is used.
   */
  private void formatNumberPart() {
    int i = this.pattern.indexOf('#');
    int j = this.pattern.lastIndexOf('0');

    if (i == -1 || j == -1) {
      this.formattedText = String.valueOf(this.value);

      return;
    }
    this.numberPattern = this.pattern.substring(i, j + 1);
    this.buffer.setLength(0);

    formatWithMode(this.numberPattern, 0, Math.abs(this.value));

    this.formattedText = this.buffer.toString();

    if (i == 0) {
      this.formattedText += this.pattern.substring(j + 1);
    } else if (j == this.pattern.length() - 1) {
      this.formattedText = this.pattern.substring(0, i) + this.formattedText;
    } else {
      this.formattedText = this.pattern.substring(0, i) + this.formattedText + this.pattern.substring(j + 1);
    }
  }

  private void formatZero() {
    this.pattern = this.numberParts.getZeroSection();
    replaceCurrencyTag();
    formatNumberPart();
  }

  /**
   * Only the first tag is handled. Its text between "[$" and the first '-' or ']' replaces the
   * whole tag, so "[$€-1]0.00" becomes "€0.00".
   */
  private void replaceCurrencyTag() {
    int i = this.pattern.indexOf("[$");
    if (i != -1) {
      int j = this.pattern.indexOf(']', i);
      String str = this.pattern.substring(i, j + 1);

      int k = str.indexOf('-');
      k = (k == -1) ? str.indexOf(']') : k;
      str = str.substring(2, k);

      if (i == 0) {
        this.pattern = str + this.pattern.substring(j + 1);
      } else if (j == this.pattern.length() - 1) {
        this.pattern = this.pattern.substring(0, i) + str;
      } else {
        this.pattern = this.pattern.substring(0, i) + str + this.pattern.substring(j + 1);
      }
    }
  }

  @Override
  protected void fillText() {
    this.output.setFontInfo(this.fillChar);

    if (this.formattedText.length() == 0)
      return;
    // Only one "_)" is replaced, or one "_-" if there is no "_)"; each becomes a single space.
    int i = this.formattedText.indexOf("_)");
    if (i != -1 && this.formattedText.length() >= i + 2) {
      this.formattedText = this.formattedText.substring(0, i).concat(repeatChar(' ', 1)).concat(this.formattedText.substring(i + 2, this.formattedText.length()));
    } else if ((i = this.formattedText.indexOf("_-")) != -1 && this.formattedText.length() >= i + 2) {
      this.formattedText = this.formattedText.substring(0, i).concat(repeatChar(' ', 1)).concat(this.formattedText.substring(i + 2, this.formattedText.length()));
    }

    this.output.setName(this.formattedText);

    float f = this.fontMetrics.measureString(this.formattedText, renderContext, this.useSubpixel, this.font.flags);

    // The padded width adds two space widths to the measured text.
    this.output.setPaddedWidth(f + this.fontMetrics.measureGlyph(' ', renderContext, false, this.font.flags) * 2.0F);

    if (this.fitToHeight) {
      if (measureTextHeight(this.fontMetrics, this.fontMetrics, this.formattedText) > this.maxHeight && this.maxHeight != -1) {
        // When the text is too tall, the label becomes as many '#' as whole lines fit in
        // maxHeight.
        int j = this.maxHeight / this.fontMetrics.getHeight();
        this.formattedText = repeatChar('#', j);
      }
    } else {

      int j = (int)(f + 0.5D);
      if (j > this.maxWidth && this.width != -1) {
        // When the text is too wide, the '#' count is width over one '#' glyph width. A ratio
        // below 1 rounds up from 0.2, so 0.3 gives one '#' and 0.1 gives none.
        double d = (double) this.width / this.fontMetrics.measureGlyph('#', renderContext, false, this.font.flags);
        int k = (d < 1.0D) ? (int)(d + 0.8D) : (int)d;
        this.formattedText = repeatChar('#', k);
      }
    }
    this.output.setLabel(this.formattedText);
  }

  @Override
  protected void parseFormat() {
    this.fillChar = null;

    this.numberParts.setRawFormat(this.format);
    if (FormatSections.invalid)
      return;
    if (this.value > 0.0D) {
      formatPositive();
    } else if (this.value < 0.0D) {
      formatNegative();
    } else {
      formatZero();
    }

    // When a bracketed name is in RED_ARRAY, the text up to and including ']' is cut off and
    // fillChar is set to g.l for the output's font info.
    int i = this.formattedText.indexOf('[');
    if (i >= 0) {
      int j = this.formattedText.indexOf(']');
      if (j > i) {
        String str = this.formattedText.substring(i + 1, j);
        if (containsIgnoreCase(CellsConstantsObj.RED_ARRAY, str)) {
          this.formattedText = this.formattedText.substring(j + 1);
          this.fillChar = com.android.a.a.g.l;
        }
      }
    }
    this.formattedText = stripQuotes(this.formattedText);
  }
}
