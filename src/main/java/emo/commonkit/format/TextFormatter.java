/*
 * Formats a value with a general number or text pattern by passing it to a NumberFormatter and
 * then laying out its output. format() is the entry point: it fills value, digit text, font and
 * width, then runs parseFormat, which picks the text section of the pattern and calls the parser,
 * and fillText, which expands any fill character, measures and writes the label. fillText reads
 * and changes the parser's own output buffer, so it depends on parseFormat having run just before.
 */
package emo.commonkit.format;

public class TextFormatter extends AbstractNumberFormat {
    /**
     * Keeps state between parseFormat and fillText; its output buffer is changed in place by
     * fillText.
     */
    private NumberFormatter parser = new NumberFormatter();
    private String resolvedPattern;
    /**
     * Passed to the parser on every parseFormat call.
     */
    private boolean fillMode;

    public String format(double v, String format) {
        boolean isJapanDate = false;
        // Patterns starting with "h时" get "上午/下午" put in front. When the label is longer than 3
        // characters, its first 2 characters are cut off afterwards.
        if (format.startsWith("h时")) {
            format = "上午/下午" + format;
            isJapanDate = true;
        }
        format = format.contains("AMPM") ? format.replace("AMPM", "AM/PM") : format;
        this.textInput = false;
        this.value = v;
        int dv = (int) value;
        // Whole values give digit text without a decimal point: 5.0 gives "5", and 5.25 gives
        // "5.25".
        digitsText = (value - dv) == 0 ? Integer.toString(dv) : Double.toString(value);
        this.format = format;
        setFont(FormatterFactory.getDefaultFont());
        // A large width is used, so '#' replacement in fillText depends mainly on maxWidth.
        width = 20000;
        parseFormat();
        fillText();
        String s = output.getLabel();
        if (isJapanDate && s.length() > 3) {
            return s.substring(2);
        }
        return s;
    }

    @Override
    protected void fillText() {
        // An invalid date from the parser fills the width with '#' and skips all other layout.
        if (parser.isInvalidDate()) {
            result = repeatChar('#', (int) (width / fontMetrics.measureGlyph('#', renderContext, false, font.flags)));
            output.setName(result);
            output.setPaddedWidth(width - 4);
            output.setLabel(result);
            output.setFontInfo(parser.getResultType());
            return;
        }
        StringBuffer buffer = parser.getOutput();
        char fillChar = 0;
        int position = 0;
        int i = 0;
        // "*x" marks the fill character x; strip the marker and remember where to repeat it
        while (i < buffer.length() - 1) {
            if (buffer.charAt(i) == '*') {
                fillChar = buffer.charAt(i + 1);
                buffer.deleteCharAt(i);
                buffer.deleteCharAt(i);
                position = i;
                i = 0;
            } else {
                i++;
            }
        }

        result = buffer.toString();
        if (result.equals("-0")) {
            result = "0";
        }
        if (parser.isFractionFormat()) {
            result = result.replaceAll("  ", " ");
        }
        output.setName(result);
        float currentWidth = fontMetrics.measureString(result, renderContext, useSubpixel, font.flags);
        output.setPaddedWidth(currentWidth);
        if (fillChar != 0) {
            if (fitToHeight) {
                int lineHeight = fontMetrics.getHeight();
                int currentHeight = measureTextHeight(fontMetrics, fontMetrics, result);
                int repeat = (maxHeight - currentHeight) / lineHeight;
                if (repeat > 0) {
                    for (int j = 0; j < repeat; j++) {
                        buffer.insert(position + j, fillChar);
                    }
                }
            } else {
                float charWidth = fontMetrics.measureGlyph(fillChar, renderContext, useSubpixel, font.flags);
                if (charWidth < 1) {
                    charWidth = 1;
                }
                // The number of copies is the spare width divided by the fill glyph width, which
                // is at least 1: maxWidth 100, text 70 and glyph 6 give 5 copies inserted at the
                // marker.
                int repeat = (int) ((maxWidth - currentWidth) / charWidth);
                if (repeat >= 0) {
                    for (int j = 0; j < repeat; j++) {
                        buffer.insert(position + j, fillChar);
                    }
                }
            }
        }
        // The overflow check below still uses the width measured before filling.
        result = buffer.toString();
        if (result.equals("-0")) {
            result = "0";
        }
        if (parser.isFractionFormat()) {
            result = result.replaceAll("  ", " ");
        }
        if (fitToHeight) {
            int currentHeight = measureTextHeight(fontMetrics, fontMetrics, result);

            if (currentHeight > maxHeight && maxHeight != -1) {
                int repeat = maxHeight / fontMetrics.getHeight();
                result = repeatChar('#', repeat);
            }
        } else {
            int largerWidth = (int) (currentWidth + 0.5);
            if (largerWidth > maxWidth && width != -1) {
                double n = (double) width / fontMetrics.measureGlyph('#', renderContext, false, font.flags);
                int count = (int) (n < 1 ? (n + 0.8) : n);
                result = repeatChar('#', count);
            }
        }
        output.setLabel(result);
        output.setFontInfo(parser.getResultType());
        output.setLineBreakSeen(parser.isLineBreakSeen());
    }

    /**
     * set fill mode of cell
     *
     * @param fillMode true if the fill mode is on,otherwise the fill mode is off
     */
    public void setFillMode(boolean fillMode) {
        this.fillMode = fillMode;
    }

    @Override
    protected void parseFormat() {
        resolvedPattern = format;
        // For text input, the first ';' section that contains '@' is used. A pattern without '@'
        // becomes "@" alone.
        if (textInput) {
            if (resolvedPattern.indexOf('@') != -1) {
                String[] split = resolvedPattern.split(";");
                for (int i = 0; i < split.length; i++) {
                    if (split[i].indexOf('@') != -1) {
                        resolvedPattern = split[i];
                        break;
                    }
                }
            } else {
                resolvedPattern = "@";
            }
        }
        parser.setTextValue(digitsText);
        parser.format(resolvedPattern, value, font, renderContext, width, fillMode, maxHeight, fitToHeight, padding);
    }
}
