package emo.fc.export;

import com.android.a.a.g;

import app.doors.CellRange;

/**
 * Helpers of the file format readers and writers: lookups in the name tables of the formats,
 * tolerant parsing of attribute text, colours written as hex text, cell references and
 * identifiers.
 */
public class ColorUtil {

    private ColorUtil() {
    }

    // ---------------------------------------------------------------- name tables

    /**
     * The position of the value in the table, or -1 when it is missing or null.
     */
    public static int indexOf(String[] array, String value) {
        if (array == null || value == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The position of the value in the table, comparing with or without case; -1 when it is
     * missing or null.
     */
    public static int indexOf(String[] array, String value, boolean ignoreCase) {
        if (!ignoreCase) {
            return indexOf(array, value);
        }
        if (array == null || value == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equalsIgnoreCase(array[i])) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- lists

    private static final String[] NO_VALUES = new String[0];

    /**
     * The words of a blank separated list; an empty array for null or blank text.
     */
    public static String[] splitList(String text) {
        if (text == null) {
            return NO_VALUES;
        }
        text = text.trim();
        return text.length() == 0 ? NO_VALUES : text.split("\\s+");
    }

    /**
     * The numbers of a list separated by blanks or commas.
     */
    public static String[] splitNumbers(String text) {
        if (text == null) {
            return NO_VALUES;
        }
        text = text.trim();
        return text.length() == 0 ? NO_VALUES : text.split("[\\s,]+");
    }

    // ---------------------------------------------------------------- numbers

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The number of the text, or 0 when it is not one.
     */
    public static float parseFloat(String text) {
        return parseFloat(text, 0.0F);
    }

    /**
     * The number of the text, or the default when it is empty or not a number.
     */
    public static float parseFloat(String text, float defaultValue) {
        if (isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static float parseFloatValue(String text) {
        return parseFloat(text, 0.0F);
    }

    public static double parseDouble(String text, double defaultValue) {
        if (isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The whole number of the text, or the default when it is empty or not a number; a
     * decimal text is cut to its whole part.
     */
    public static int parseInt(String text, int defaultValue) {
        if (isEmpty(text)) {
            return defaultValue;
        }
        text = text.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * The line spacing type code of a UOF 行距 类型 name, as both UOF writers write it
     * (AbstractUofWriter t0057 and the UOF 2 行距_417E): at-least 3, fixed 4, multi-lines 5 (the
     * readers then fold the multiples 1, 1.5 and 2 onto 0, 1 and 2); any other text is read as a
     * whole number, 0 when it is none.
     */
    public static int parseInt(String text) {
        if ("at-least".equals(text)) {
            return 3;
        } else if ("fixed".equals(text)) {
            return 4;
        } else if ("multi-lines".equals(text)) {
            return 5;
        }
        return parseInt(text, 0);
    }

    public static int parseIntValue(String text) {
        return parseInt(text, 0);
    }

    public static int parseIntCode(String text) {
        return parseInt(text, 0);
    }

    /**
     * The note number format code of a 脚注设置/尾注设置 格式 name, which UofWordWriter.writeNoteSettings
     * writes with getPatternName; -1 when the name is unknown (DocumentSettingsLoader keeps the
     * format then).
     */
    public static byte parseByte(String text) {
        return parseNumberFormat(text);
    }

    /**
     * A number written in hex with a leading 0x (or in decimal without it), or the default.
     */
    public static int parseHex(String text, int defaultValue) {
        if (isEmpty(text)) {
            return defaultValue;
        }
        text = text.trim();
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) {
                return (int) Long.parseLong(text.substring(2), 16);
            }
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A time in seconds, written with or without its unit "s".
     */
    public static float parseSeconds(String text) {
        if (isEmpty(text)) {
            return 0.0F;
        }
        text = text.trim();
        if (text.endsWith("s") || text.endsWith("S")) {
            text = text.substring(0, text.length() - 1);
        }
        return parseFloat(text, 0.0F);
    }

    /**
     * The value scaled by the factor.
     */
    public static double scaleValue(double value, double scale) {
        return value * scale;
    }

    /**
     * A length in the given unit (cm, mm, inch or pt) in points.
     */
    public static double convertUnit(double value, String unit) {
        if (unit == null) {
            return value;
        }
        unit = unit.trim().toLowerCase();
        if ("cm".equals(unit)) {
            return value * 72.0 / 2.54;
        } else if ("mm".equals(unit)) {
            return value * 72.0 / 25.4;
        } else if ("inch".equals(unit) || "in".equals(unit)) {
            return value * 72.0;
        }
        return value;
    }

    // ---------------------------------------------------------------- flags

    /**
     * True for "true", "on" and "1" (case ignored).
     */
    public static boolean isTrue(String text) {
        if (text == null) {
            return false;
        }
        text = text.trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "on".equalsIgnoreCase(text);
    }

    /**
     * The flag of the text, or the default when the text is empty.
     */
    public static boolean parseBoolOr(String text, boolean defaultValue) {
        return isEmpty(text) ? defaultValue : isTrue(text);
    }

    /**
     * 1 for a true text, 0 for a false one ("false", "off", "0") and -1 when it says neither.
     */
    public static int parseTriState(String text) {
        if (isEmpty(text)) {
            return -1;
        }
        if (isTrue(text)) {
            return 1;
        }
        text = text.trim();
        if ("false".equalsIgnoreCase(text) || "0".equals(text) || "off".equalsIgnoreCase(text)) {
            return 0;
        }
        return -1;
    }

    // ---------------------------------------------------------------- colours

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * The red, green and blue of the value as six hex digits.
     */
    public static String toHex(int rgb) {
        char[] digits = new char[6];
        for (int i = 5; i >= 0; i--) {
            digits[i] = HEX[rgb & 0xF];
            rgb >>= 4;
        }
        return new String(digits);
    }

    public static String colorToHex(g color) {
        return toHex(color.d());
    }

    public static String toHexString(g color) {
        return toHex(color.d());
    }

    /**
     * An opaque colour as the eight hex digits of alpha, red, green and blue.
     */
    public static String toRgbHex(int rgb) {
        return "FF" + toHex(rgb);
    }

    public static String toRgb(Integer rgb) {
        return toRgbHex(rgb.intValue());
    }

    /**
     * A colour written as "#RRGGBB".
     */
    public static String toColorString(int rgb) {
        return "#" + toHex(rgb);
    }

    public static String toColorString(g color) {
        return toColorString(color.d());
    }

    public static String colorToString(g color) {
        return toColorString(color);
    }

    /**
     * The colour of a "#RRGGBB" text (the "#" may be left out); "auto" and text that is no
     * colour give null.
     */
    public static g parseColor(String text) {
        if (isEmpty(text)) {
            return null;
        }
        text = text.trim();
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        if (text.length() != 6) {
            return null;
        }
        try {
            return new g(Integer.parseInt(text, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- cell references

    /**
     * The letters of a column: 0 is A, 25 is Z, 26 is AA.
     */
    private static String columnName(int column) {
        StringBuilder buffer = new StringBuilder();
        int n = column + 1;
        while (n > 0) {
            int rest = (n - 1) % 26;
            buffer.insert(0, (char) ('A' + rest));
            n = (n - 1) / 26;
        }
        return buffer.toString();
    }

    /**
     * The A1 reference of the cell of the row and column (both counted from 0).
     */
    public static String toCellRef(int row, int column) {
        return columnName(column) + (row + 1);
    }

    /**
     * The A1:B2 reference of the range; a range of one cell is written as that cell.
     */
    public static String toRangeRef(int startRow, int startColumn, int endRow, int endColumn) {
        String start = toCellRef(startRow, startColumn);
        if (startRow == endRow && startColumn == endColumn) {
            return start;
        }
        return start + ":" + toCellRef(endRow, endColumn);
    }

    /**
     * The reference of the cell range.
     */
    public static String toRangeRef(CellRange range) {
        return toRangeRef(range.r0(), range.c0(), range.r1(), range.c1());
    }

    // ---------------------------------------------------------------- identifiers

    /**
     * The identifier made of the prefix and the number.
     */
    public static String makeId(String prefix, int index) {
        return prefix + index;
    }

    // ---------------------------------------------------------------- line types

    /**
     * The border line type written as the "线型" and "虚实" names, the inverse of
     * AbstractUofWriter.writeLineAndDash: "none" gives -1, and the first type whose pair of
     * indexes in UofConstants.borderStyles and UofConstants.dashStyles matches is returned.
     */
    public static int parseLineType(String lineName, String dashName) {
        int line = indexOf(UofConstants.borderStyles, lineName);
        if (line == 0) {
            return -1;
        }
        int dash = indexOf(UofConstants.dashStyles, dashName);
        // Choice: "solid" (dash 0) is never written; it reads as no dash at all.
        if (dash == 0) {
            dash = -1;
        }
        for (int type = 0; type <= 18; type++) {
            int l, d;
            switch (type) {
                case 1: l = 1; d = 2; break;
                case 2: l = 6; d = 2; break;
                case 3: l = 1; d = 3; break;
                case 4: l = 1; d = 4; break;
                case 5: l = 1; d = 7; break;
                case 6: case 7: l = 2; d = -1; break;
                case 8: case 11: case 14: l = 4; d = -1; break;
                case 9: case 12: case 15: l = 3; d = -1; break;
                case 10: case 13: case 16: l = 5; d = -1; break;
                case 17: l = 1; d = 8; break;
                case 18: l = 2; d = 8; break;
                default: l = 1; d = -1; break;
            }
            if (l == line && d == dash) {
                return type;
            }
        }
        // Choice: an unknown pair reads as the plain single line (type 0).
        return 0;
    }

    // ---------------------------------------------------------------- number formats and fonts

    /**
     * The number format code of a UOF format name: the inverse of AbstractUofWriter.getPatternName.
     * Names 0 to 8 of UofConstants.pageNumberFormats are their own codes; a name that the writer
     * writes for several codes reads back as the first of them. -1 when the name is unknown.
     */
    public static byte parseNumberFormat(String name) {
        int index = indexOf(UofConstants.pageNumberFormats, name == null ? null : name.trim());
        if (index < 0) {
            return -1;
        }
        if (index < 9) {
            return (byte) index;
        }
        switch (index) {
            case 9:
                return 14;
            case 11:
                return 18;
            case 12:
                return 26;
            case 13:
                return 27;
            case 14:
                return 28;
            case 15:
                return 29;
            case 16:
                return 30;
            case 17:
                return 31;
            case 18:
                // choice: the writer writes this name for 11, 17, 35, 37 and 39; it reads back as 11.
                return 11;
            case 19:
                return 34;
            default:
                // "decimal-half-width" has no code that the writer writes it for.
                return -1;
        }
    }

    /**
     * Field number switches by index of UofConstants.pageNumberFormats, as
     * DocumentXmlWriter.normalizeFieldCode maps them the other way; null where no switch is
     * written for the format.
     */
    private static final String[] PAGE_NUMBER_SWITCHES = { "\\* Arabic", "\\* ROMAN", "\\* roman",
            "\\* ALPHABETIC", "\\* alphabetic", "\\* Ordinal", "\\* CardText", "\\* OrdText", null,
            "\\* DBCHAR", "\\* SBCHAR", null, "\\* GB1", "\\* GB2", "\\* GB3", "\\* GB4",
            "\\* ZODIAC1", "\\* ZODIAC2", "\\* DBNUM1", "\\* CHINESENUM2" };

    /**
     * The field number switch (as "\* ROMAN") of a UOF page number format name, the inverse of
     * DocumentXmlWriter.normalizeFieldCode; "" when the name is unknown or has no switch, which
     * the writer turns back into no format attribute.
     */
    public static String toFormatCode(String name) {
        int index = indexOf(UofConstants.pageNumberFormats, name == null ? null : name.trim());
        if (index < 0 || index >= PAGE_NUMBER_SWITCHES.length || PAGE_NUMBER_SWITCHES[index] == null) {
            return "";
        }
        // choice: "chinese-counting" (18) reads back as DBNUM1, the first switch the writer maps to it
        return PAGE_NUMBER_SWITCHES[index];
    }

    /**
     * The font family code of a UOF family name, as AbstractDocumentImporter.parseFontFamily reads
     * it: roman 1, swiss 2, modern 3, script 4, decorative 5; case is ignored and any other name
     * gives 0.
     */
    public static byte parseFamilyCode(String name) {
        if ("roman".equalsIgnoreCase(name)) {
            return 1;
        }
        if ("swiss".equalsIgnoreCase(name)) {
            return 2;
        }
        if ("modern".equalsIgnoreCase(name)) {
            return 3;
        }
        if ("script".equalsIgnoreCase(name)) {
            return 4;
        }
        if ("decorative".equalsIgnoreCase(name)) {
            return 5;
        }
        return 0;
    }

    /**
     * The UOF family name of a font family code: the inverse of parseFamilyCode, as the writer in
     * emo.fc.export writes it; any other code gives "auto".
     */
    public static String fontFamilyName(int code) {
        switch (code) {
            case 1:
                return "roman";
            case 2:
                return "swiss";
            case 3:
                return "modern";
            case 4:
                return "script";
            case 5:
                return "decorative";
            default:
                return "auto";
        }
    }

    /** Whether a font name can be written: it has text other than blanks. */
    public static boolean isValidFont(String name) {
        // choice: any non-blank name is taken; the installed fonts are not consulted
        return name != null && name.trim().length() > 0;
    }

    /**
     * A stored password hash as an xlsx password attribute: upper-case hex, as SSToXLSX writes the
     * reservation password.
     */
    public static String toPasswordHex(int password) {
        return Integer.toHexString(password).toUpperCase();
    }

    /**
     * The UOF edit time (编辑时间) of a document: its stored edit time (seconds, as the DOCX, HTML
     * and RTF writers divide it) in whole minutes, as the UOF loaders read it back times 60.
     */
    public static String formatEditTime(long seconds) {
        // choice: cut to whole minutes, as ExportContext writes TotalTime
        return Long.toString(seconds / 60);
    }

    /**
     * The UOF 2 leader (前导符) of a tab stop: its stored leader code as a number, as
     * AbstractDocumentLoader reads it back with parseIntValue; null for leader 0 (none), so the
     * attribute is left out.
     */
    public static String getLeaderName(int leader) {
        // choice: 0 is no leader, the value a missing attribute reads back as
        return leader == 0 ? null : Integer.toString(leader);
    }

    /** Built-in character style ids (footnote, annotation and endnote references, line and page
     * numbers, Default Paragraph Font, hyperlinks, Strong, Emphasis and the HTML inline styles);
     * the other built-in ids are paragraph styles. */
    private static final int[] CHAR_STYLE_IDS = { 38, 39, 40, 41, 42, 65, 85, 86, 87, 88, 95, 97,
            98, 99, 100, 102, 103, 104 };

    /**
     * The built-in style id whose English name (as DocumentXmlWriter.appendRevisionInfo writes it)
     * has the given hash code, looked up among the paragraph styles or among the character styles;
     * -1 when no built-in style of that kind has the name.
     */
    public static int hashToIndex(int hash, boolean paragraph) {
        for (int id = 0; id <= 153; id++) {
            String name = DocumentXmlWriter.appendRevisionInfo(id, null);
            if (name == null || name.hashCode() != hash) {
                continue;
            }
            boolean isChar = false;
            for (int c : CHAR_STYLE_IDS) {
                if (c == id) {
                    isChar = true;
                    break;
                }
            }
            if (isChar != paragraph) {
                return id;
            }
        }
        return -1;
    }

    /**
     * The UOF pattern name ("ptn001" ...) of a pattern fill index: the patterns are stored eight
     * to a row, the names run six to a column, so this is the inverse of ElementLoader.mapRotation
     * (index 1 gives "ptn007"). Null outside the 48 patterns.
     */
    public static String getPatternType(int patternIndex) {
        if (patternIndex < 0 || patternIndex >= 48) {
            return null;
        }
        return UofConstants.patternNames[(patternIndex % 8) * 6 + patternIndex / 8];
    }

    /**
     * The pattern fill index of a UOF pattern name ("ptn001" ...): the inverse of getPatternType
     * (the names run six to a column, the patterns eight to a row, so "ptn007" gives 1). An
     * unknown name gives 0, the index of no pattern, which the shading reader starts from.
     */
    public static int parsePattern(String name) {
        int index = indexOf(UofConstants.patternNames, name);
        if (index < 0) {
            return 0;
        }
        return (index % 6) * 8 + index / 6;
    }

    // ---------------------------------------------------------------- placeholders

    /**
     * The UOF placeholder type name (占位符, 类型) of a model placeholder type, or null when the
     * type is none of them. The names are those the UOF/OOXML translator writes for the PPTX types
     * (obj, dgm -> "object", title "title", vertical title "vertical_title", body "text",
     * vertical body "vertical_text", ctrTitle "centertitle", subTitle "subtitle", dt "date",
     * sldNum "number", ftr "footer", hdr "header", chart, tbl "table", clipArt "clipart", media
     * "media_clip", the notes body and the slide image sldImg "notes", the image flagged by
     * 缩略图): master title 1, body 2, centred title 3 and subtitle 10; notes master slide image 4
     * and body 5; date, number, footer and header 6 to 9 on every page; notes page slide image 11
     * and body 12; slide title 13, body 14, centred title 15, subtitle 16, vertical title 17 and
     * body 18, object 19, chart 20, table 21, clip art 22, diagram 23 and media 24.
     */
    public static String getPlaceholderName(int type) {
        switch (type) {
            case 1:
            case 13:
                return "title";
            case 2:
            case 14:
                return "text";
            case 3:
            case 15:
                return "centertitle";
            case 10:
            case 16:
                return "subtitle";
            case 17:
                return "vertical_title";
            case 18:
                return "vertical_text";
            case 19:
            case 23:
                return "object";
            case 20:
                return "chart";
            case 21:
                return "table";
            case 22:
                return "clipart";
            case 24:
                return "media_clip";
            case 6:
                return "date";
            case 7:
                return "number";
            case 8:
                return "footer";
            case 9:
                return "header";
            case 4:
            case 5:
            case 11:
            case 12:
                return "notes";
            default:
                return null;
        }
    }

    /**
     * The model placeholder type of a UOF placeholder type name on a page of the given kind
     * (ShapeGroup2.getZoom: 3 notes master, 4 slide or layout, 5 notes page, other kinds the
     * masters), the inverse of getPlaceholderName. thumbnail is the anchor's 缩略图 flag: a
     * "true" flag marks the slide image, 11 on a notes page and 4 elsewhere. "notes" is the notes
     * body, 12 on a notes page and 5 elsewhere; date, number, footer and header are 6 to 9 on
     * every kind; masters take title 1, centred title 3, subtitle 10 and body 2. The hyphenated
     * spellings of UofConstants.placeholderTypesExt ("vertical-text", "media-clip") read as the
     * underscored ones. A name that is none of the placeholder names gives 0, no placeholder.
     */
    public static int resolvePlaceholder(String name, int kind, String thumbnail) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        name = name.trim().replace('-', '_');
        if (isTrue(thumbnail)) {
            return kind == 5 ? 11 : 4;
        }
        if ("date".equals(name)) {
            return 6;
        }
        if ("number".equals(name)) {
            return 7;
        }
        if ("footer".equals(name)) {
            return 8;
        }
        if ("header".equals(name)) {
            return 9;
        }
        if ("notes".equals(name)) {
            return kind == 5 ? 12 : 5;
        }
        if (kind == 4) {
            if ("title".equals(name)) {
                return 13;
            }
            if ("text".equals(name)) {
                return 14;
            }
            if ("centertitle".equals(name)) {
                return 15;
            }
            if ("subtitle".equals(name) || "vertical_subtitle".equals(name)) {
                return 16;
            }
            if ("vertical_title".equals(name)) {
                return 17;
            }
            if ("vertical_text".equals(name)) {
                return 18;
            }
            if ("object".equals(name)) {
                return 19;
            }
            if ("chart".equals(name)) {
                return 20;
            }
            if ("table".equals(name)) {
                return 21;
            }
            if ("clipart".equals(name)) {
                return 22;
            }
            if ("media_clip".equals(name)) {
                return 24;
            }
            return 0;
        }
        if ("title".equals(name) || "vertical_title".equals(name)) {
            return 1;
        }
        if ("centertitle".equals(name)) {
            return 3;
        }
        if ("subtitle".equals(name) || "vertical_subtitle".equals(name)) {
            return 10;
        }
        if ("text".equals(name) || "vertical_text".equals(name) || "object".equals(name)) {
            return 2;
        }
        return 0;
    }

    /**
     * The page orientation code of a UOF paper orientation text (纸张方向): 0 for "landscape"
     * and 1 for "portrait", the positions in Constants2.pageOrientations that the page readers
     * use (StyleParser sets 0 for a landscape pgSz, UofWordWriter writes 0 as "landscape"); case
     * is ignored. -1 for any other text.
     */
    public static int parseOrientation(String text) {
        if (text == null) {
            return -1;
        }
        return indexOf(emo.fc.field.Constants2.pageOrientations, text.trim(), true);
    }
}
