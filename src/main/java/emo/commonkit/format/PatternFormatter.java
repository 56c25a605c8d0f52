/*
 * Formats a number with a cell format that may hold a '*' fill character, runs of '?' and '_'
 * spacing. parseFormat picks the section by sign and builds formattedText as NumericFormatter
 * does, except that the zero section is used as literal text. fillText splits that text into
 * parts, works out how many fill characters fit in the remaining width or height, and inserts them
 * where the '*' stood. output gets the unfilled text as its name and width, and the filled text or
 * '#' marks as its label.
 */
package emo.commonkit.format;

import java.util.ArrayList;

public class PatternFormatter extends AbstractNumberFormat {
  ArrayList<String> parts = new ArrayList<>();
  private String pattern;

  private String formattedText;

  private String numberPattern;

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
   * A '#' right after '*' is the fill character, not a digit, so the digit span starts at the next
   * '#'; for "*##,##0" that is index 2. With no '#' at all, the span starts at 0.
   */
  private void formatNumberPart() {
    int i = this.pattern.indexOf('#');
    int j = this.pattern.lastIndexOf('0');
    int k = this.pattern.indexOf('*');
    if (k != -1 && this.pattern.charAt(k + 1) == '#') {
      i = this.pattern.substring(k + 2).indexOf('#') + k + 2;
    }
    i = (i < 0) ? 0 : i;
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

  /**
   * The zero section is not passed to the digit formatter. Its first dash written in quotes
   * becomes a bare dash.
   */
  private void formatZero() {
    this.pattern = this.numberParts.getZeroSection();
    replaceCurrencyTag();
    int i = this.pattern.indexOf("\"-\"");
    this.formattedText = (i == -1) ? this.pattern : (this.pattern.substring(0, i) + "-" + this.pattern.substring(i + 3));
  }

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
    this.parts.clear();
    if (this.formattedText.length() == 0) {
      return;
    }
    this.buffer.setLength(0);
    int i = this.formattedText.length();
    String str = "";
    int pos = 0;
    int partCount = 0;
    boolean startNew = true;
    char fill = ' ';
    int fillIndex = -1;
    boolean hasFill = false;
    // Literal runs become parts. '*' ends the current run and records the next character as the
    // fill and the part index where it goes. '_' adds a one-space part and skips the next
    // character. For "$* 12.50" the parts are "$" and "12.50", with the fill at index 1.
    do {
      char c = this.formattedText.charAt(pos);
      switch (c) {

        case '*':
          // str is reset to the "" literal, so this reference test tells whether a run is pending.
          if (str != "") {
            this.parts.add(str);
            this.buffer.append(str);
            partCount++;
            str = "";
          }
          fill = this.formattedText.charAt(pos + 1);
          fillIndex = partCount;
          pos += 2;
          startNew = true;
          hasFill = true;
          continue;

        case '?':
          if (str != "") {
            this.parts.add(str);
            this.buffer.append(str);
            partCount++;
            str = "";
          }
          do {
            pos++;
            if (pos >= i)
              break;
          } while (this.formattedText.charAt(pos) == '?');
          // a run of '?' that ends the pattern does not count as a part
          if (pos < i) {
            partCount++;
          }
          startNew = true;
          continue;

        case '_':
          if (str != "") {
            this.parts.add(str);
            this.buffer.append(str);
            partCount++;
            str = "";
          }
          this.parts.add(" ");
          this.buffer.append(' ');
          partCount++;
          pos += 2;
          startNew = true;
          continue;
      }
      if (startNew) {
        str = String.valueOf(c);
        startNew = false;
      } else {
        str = str + c;
      }
      pos++;
    } while (pos < i);

    if (str != "") {
      this.parts.add(str);
      this.buffer.append(str);
    }
    String str1 = this.buffer.toString();

    // Width is measured without the fill, so the fill takes whatever space is left.
    float f = this.fontMetrics.measureString(str1, renderContext, this.useSubpixel, this.font.flags);
    if (hasFill)
      if (this.fitToHeight) {
        int lineHeight = this.fontMetrics.getHeight();
        int j = measureTextHeight(this.fontMetrics, this.fontMetrics, str1);
        // The fill count is the height left after the text and padding, in whole lines; it is used
        // only when positive.
        j = this.maxHeight - j - this.padding;
        j /= lineHeight;
        if (j > 0) {
          str = repeatChar(fill, j);
        }
      } else {
        // Fill glyphs narrower than 1 count as 1. The count is the leftover width over the glyph
        // width, truncated, so 30 left at 7 per glyph gives 4.
        float f1 = this.fontMetrics.measureGlyph(fill, renderContext, this.useSubpixel, this.font.flags);
        f1 = (f1 < 1.0F) ? 1.0F : f1;
        float f2 = this.maxWidth - f;
        f2 /= f1;
        if (f2 >= 0.0F) {
          str = repeatChar(fill, (int)f2);
        }
      }
    // Inserting at fillIndex puts the fill where the '*' was, giving "$", four spaces, then
    // "12.50" in the example.
    if (fillIndex != -1) {
      this.parts.add(fillIndex, str);
    }
    this.buffer.setLength(0);
    int j = 0; for (int m = this.parts.size(); j < m; j++) {
      this.buffer.append(this.parts.get(j));
    }
    str = this.buffer.toString();
    // Name and padded width describe the text without fill; only the label carries the fill or the
    // '#' overflow.
    this.output.setPaddedWidth(f);
    this.output.setName(str1);

    if (this.fitToHeight) {
      int k = measureTextHeight(this.fontMetrics, this.fontMetrics, str1);
      if (k > this.maxHeight && this.maxHeight != -1) {
        k = this.maxHeight / this.fontMetrics.getHeight();
        str = repeatChar('#', k);
      }
    } else {
      int k = (int)(f + 0.5D);
      if (k > this.maxWidth && this.width != -1) {
        double d = (double) this.width / this.fontMetrics.measureGlyph('#', renderContext, false, this.font.flags);
        k = (d < 1.0D) ? (int)(d + 0.8D) : (int)d;
        str = repeatChar('#', k);
      }
    }
    this.output.setLabel(str);
    this.output.setFontInfo((com.android.a.a.g)null);
  }

  @Override
  protected void parseFormat() {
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
    this.formattedText = stripQuotes(this.formattedText);
  }
}
