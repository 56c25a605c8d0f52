package emo.base.format;

/**
 * Options for how attribute values are put into words (AttributeTextBuilder's format
 * description).
 */
public class FormatOptions {
    /**
     * Whether a font size that matches a named Chinese size (FontConstantsObj.SIZE_EN/SIZE_CH) is
     * shown by its name instead of its number.
     */
    public static boolean chineseFontSizes = false; // choice: off unless set, sizes shown as numbers
}
