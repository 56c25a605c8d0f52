/*
 * Splits a format on ';' into at most four sections and returns them with fallbacks. A missing
 * negative section becomes '-' plus the positive one, and a missing zero section reuses the
 * positive one. setRawFormat clears the old sections, splits again and must run before any getter.
 * The invalid flag is static, so every instance shares it and the last split sets it. It is set
 * for a null format or more than four sections.
 */
package emo.commonkit.format;

public final class FormatSections {
    private String rawFormat;
    private String[] sections;
    private String positiveSection,  
            negativeSection,  
            zeroSection;
    public static boolean invalid;

    public FormatSections() {
        sections = new String[4];
    }

    private void splitSections() {
        if (rawFormat == null) {
            invalid = true;
            return;
        }
        int i = 0, start = 0, length = rawFormat.length();
        for (int k = 0; k < length; ++k) {
            if (rawFormat.charAt(k) == ';') {
                if (i > 3) {
                    invalid = true;
                    return;
                }
                sections[i] = rawFormat.substring(start, k);
                start = k + 1;
                ++i;
            }
        }
        // For example, "a;b;c;d;e" reaches i = 4 here and is marked invalid, with sections 0 to 3
        // already filled. A trailing ';' leaves an empty last section.
        if (i > 3) {
            invalid = true;
            return;
        }
        sections[i] = start != 0 ? this.rawFormat.substring(start) : this.rawFormat;
    }

    public String getPositiveSection() {
        positiveSection = sections[0];
        return positiveSection;
    }

    public void setRawFormat(String format) {
        rawFormat = format;
        positiveSection = null;
        negativeSection = null;
        zeroSection = null;
        invalid = false;
        sections[0] = null;
        sections[1] = null;
        sections[2] = null;
        sections[3] = null;
        splitSections();
    }

    public String getNegativeSection() {
        negativeSection = sections[1];
        if (negativeSection == null) {
            negativeSection = "-" + sections[0];
        }
        return negativeSection;
    }

    public boolean isPositiveOnly() {
        return sections[1] == null;
    }

    // 无负数部分时,在正数部分的'#'前插入负号
    public String getNegativeSectionAligned() {
        negativeSection = sections[1];
        if (negativeSection == null) {
            String positive = sections[0];
            // The positive section must contain '#', since indexOf returns -1 otherwise and
            // substring(0, -1) throws. For example, "$#,##0" gives "$-#,##0".
            int i = positive.indexOf('#');
            negativeSection = positive.substring(0, i) + "-" +
                    positive.substring(i, positive.length());
        }
        return negativeSection;
    }

    public String getZeroSection() {
        zeroSection = sections[2];
        if (zeroSection == null) {
            zeroSection = sections[0];
        }
        return zeroSection;
    }
}
