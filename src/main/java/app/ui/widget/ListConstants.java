/*
 * Builds, once at class initialization, the shared tables the bullet and numbering widgets read:
 * font names, bullet glyph characters, per-level flag bytes, indent and size tables, and localized
 * labels from BulletStrings. ThemeColors.dpiScaleX is read first and sets the mode. In symbol mode
 * the fonts collapse to ThemeColors.fontFamilyPrimary and each glyph takes its first alternative;
 * otherwise fixed font names and the second alternatives are used. The static block must keep its
 * order, since later tables copy values assigned above them. The public arrays are mutable and
 * many names share one array, so a write through one name shows through every alias.
 */
package app.ui.widget;

import emo.resource.format.BulletStrings;

/**
 * Constants and default definitions for bullets and numbered lists.
 */
public class ListConstants {

    /**
     * True only when dpiScaleX is 0. Together with symbolMode there are three outcomes, since any
     * value other than 0 or 1 leaves both flags false.
     */
    private static final boolean defaultMode;
    public static final boolean symbolMode;
    /**
     * Read once from ThemeColors when the class loads. A later change to fontFamilyPrimary does
     * not reach this or the font names derived from it.
     */
    private static final String fontBase;
    public static final String wingdingsFont;
    public static final String symbolFont;
    public static final String courierFont;
    public static final char bulletChar;
    public static final char circleChar;
    public static final char squareChar;
    public static final char diamondChar;
    public static final char boxChar;
    public static final char starChar;
    public static final char filledCircleChar;
    public static final char smileChar;
    public static final char arrowChar;
    public static final char oChar;
    public static final char dashChar;
    public static final char bulletAltChar;
    public static final char asteriskChar;
    public static final char diamondAltChar;
    public static final char starAltChar;
    public static final char asteriskAltChar;
    public static final char openDiamondChar;
    public static final char dashAltChar;
    public static final char arrowAltChar;
    public static final char crossChar;
    public static final byte[] defaultFlags;
    public static final byte[] zeroFlags;
    public static final byte[] tabFlags;
    public static final String[] symbolNames;
    public static final String[] defaultNames;
    public static final float[][] fontSizes;
    public static final float[][] sizes3;
    public static final float[][] sizes2;
    public static final float[][][] sizes3D;
    public static final byte[][] styleMatrix;
    public static final byte[][] styleMatrixAlt;
    public static final boolean[] enabledFlags;
    public static final String ordinalLabels;
    public static final String numberLabels;
    public static final String wordLabels;
    public static final char[] bulletGlyphs;
    public static final String[] bulletNames;
    public static final char[] shortGlyphs;
    public static final char[] levelGlyphs;
    public static final String[] blankNames;
    private static final String[] resourceNames;
    public static final byte[][] flagMatrix;
    public static final byte[] codeList;
    public static final byte[] levelFlags;
    public static final byte[] levelFlags2;
    public static final byte[] emptyFlags;
    public static final boolean trueFlag;
    public static final String[][] labelMatrix;
    public static final byte[] codeSequence;
    public static final String[] alignLabels;
    public static final String[] reverseAlignLabels;
    public static final String[] chineseAlignLabels;
    public static final String[] alignNames;
    public static final String[] symbolNames2;
    public static final String[] bulletNames2;
    public static final char[] levelGlyphs2;
    public static final String[] symbolNames3;
    public static final char[] bulletGlyphs2;
    public static final String[] bulletNames3;
    public static final String[] numberingLabels;
    public static final byte[] levelFlags3;
    public static final String[] formatNames;
    public static final byte[] flagSeq;
    public static final String[] romanLabels;
    public static final byte[] flagSeq2;
    public static final char dashGlyph;
    public static final String[] parenLabels;
    public static final byte[] flagSeq3;
    public static final String fontNameAlt;
    public static final double[] tabSpacings;

    static {
        // 这些标志允许 UI 适应不同的字体渲染环境。
        defaultMode = emo.ebeans.ThemeColors.dpiScaleX == 0;
        symbolMode = emo.ebeans.ThemeColors.dpiScaleX == 1;

        // 符号模式下统一使用 ThemeColors 提供的字体与 Unicode 字符。
        fontBase = emo.ebeans.ThemeColors.fontFamilyPrimary;
        // In symbol mode all three font names equal fontBase, so code cannot tell them apart by
        // name. Otherwise each is a fixed font family name.
        wingdingsFont = symbolMode ? fontBase : "Wingdings";
        symbolFont = symbolMode ? fontBase : "Symbol";
        courierFont = symbolMode ? fontBase : "Courier New";

        // Each glyph takes the first value in symbol mode and the second otherwise. Being static
        // final, they cannot follow a mode change after the class has loaded.
        bulletChar = (char) (symbolMode ? 9538 : 61608);
        circleChar = (char) (symbolMode ? 9679 : 61548);
        squareChar = (char) (symbolMode ? 9632 : 61550);
        diamondChar = (char) (symbolMode ? 9670 : 61557);
        boxChar = (char) (symbolMode ? 9633 : 61611);
        starChar = (char) (symbolMode ? 9733 : 61692);
        filledCircleChar = (char) (symbolMode ? 9671 : 61656);
        smileChar = (char) (symbolMode ? 9734 : 61618);
        arrowChar = symbolMode ? '\ufe61' : '\uf0b7';
        oChar = symbolMode ? '\uff4f' : 'o';
        dashChar = symbolMode ? '\ufe60' : '\uf0a7';
        // Several alternates hold the same code point as an earlier constant in both modes.
        // starAltChar equals starChar, asteriskAltChar equals asteriskChar, dashAltChar equals
        // dashChar, arrowAltChar equals arrowChar and crossChar equals bulletChar. diamondAltChar
        // and openDiamondChar both equal filledCircleChar. bulletAltChar matches boxChar only in
        // symbol mode.
        bulletAltChar = symbolMode ? (char) 9633 : '\uf071';
        asteriskChar = symbolMode ? '\u203b' : '\uf076';
        diamondAltChar = symbolMode ? '\u25c7' : '\uf0d8';
        starAltChar = symbolMode ? '\u2605' : (char) 61692;
        asteriskAltChar = symbolMode ? '\u203b' : '\uf076';
        openDiamondChar = symbolMode ? '\u25c7' : (char) 61656;
        dashAltChar = symbolMode ? '\ufe60' : '\uf0a7';
        arrowAltChar = symbolMode ? '\ufe61' : '\uf0b7';
        crossChar = symbolMode ? '\u2542' : (char) 61608;

        // Nine entries each, the same length as the rows of flagMatrix, styleMatrix and fontSizes.
        defaultFlags = new byte[]{23, 23, 23, 23, 23, 23, 23, 23, 23};
        zeroFlags = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        tabFlags = new byte[]{1, 3, 0, 4, 0, 4, 2, 4, 2};

        // defaultNames below is this same array object, not a copy, so both names always show the
        // same contents.
        symbolNames = new String[]{"", "", "", "", "", "", ""};
        defaultNames = symbolNames;
        // Allocated here and filled further down. Every element starts as zero, false or null, and
        // any row or cell that no later line sets keeps that default.
        fontSizes = new float[2][9];
        sizes3 = new float[7][3];
        sizes2 = new float[2][8];
        sizes3D = new float[7][3][9];
        styleMatrix = new byte[7][9];
        styleMatrixAlt = new byte[7][9];
        enabledFlags = new boolean[7];
        ordinalLabels = "1st,2nd,3rd \u2026";
        numberLabels = "One,Two,Three \u2026";
        wordLabels = "First,Second,Third \u2026";

        // 项目符号可选字符。
        bulletGlyphs = new char[]{circleChar, squareChar, diamondChar, boxChar, starChar, smileChar, filledCircleChar};
        // bulletGlyphs, just above, must come after the glyph constants it copies. This array
        // repeats wingdingsFont seven times, one per glyph, so in symbol mode every entry is
        // fontBase.
        bulletNames = new String[]{wingdingsFont, wingdingsFont, wingdingsFont, wingdingsFont, wingdingsFont, wingdingsFont, wingdingsFont};
        shortGlyphs = new char[]{bulletGlyphs[0], bulletGlyphs[1], bulletGlyphs[2]};
        // Indexes 0 to 2 and 4 copy bulletGlyphs, index 3 is bulletChar, and index 5 is
        // filledCircleChar in symbol mode but circleChar otherwise. Chars are copied by value, so
        // a later write into bulletGlyphs does not change this array.
        levelGlyphs = new char[]{bulletGlyphs[0], bulletGlyphs[1], bulletGlyphs[2], bulletChar, bulletGlyphs[4], symbolMode ? bulletGlyphs[6] : bulletGlyphs[0]};
        blankNames = new String[]{"", "", "", "", "", "", "", "", ""};

        // 应用 UI 的本地化字符串。
        resourceNames = new String[]{BulletStrings.outlineText2_0, BulletStrings.outlineText2_1, BulletStrings.outlineText2_2,
                BulletStrings.outlineText2_3, BulletStrings.outlineText2_4, BulletStrings.outlineText2_5,
                BulletStrings.outlineText2_6, BulletStrings.outlineText2_7, BulletStrings.outlineText2_8};

        // Seven rows of nine. Rows 0, 1 and 4 are the zeroFlags array itself, and rows 2 and 5 are
        // the tabFlags array itself. Assigning into any of them therefore also changes the
        // standalone constant and the sibling rows.
        flagMatrix = new byte[][]{zeroFlags, zeroFlags, tabFlags, {1, 22, 4, 2, 0, 4, 2, 4, 2}, zeroFlags, tabFlags, {39, 127, 127, 127, 127, 127, 127, 127, 127}};
        codeList = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 22, 14, 26, 27, 28, 29, 30, 31, 32, 38, 39};
        levelFlags = new byte[]{0, 0, 0, 0, 0, 0, 2};
        levelFlags2 = new byte[]{0, 2, 0, 0, 2, 0, 0, 2};
        // Seven zeros from default initialization.
        emptyFlags = new byte[7];
        // Only row 3 of styleMatrixAlt and row 6 of styleMatrix get values. Every other row stays
        // nine zeros from the allocation at the top.
        styleMatrixAlt[3] = new byte[]{0, 0, 0, 2, 0, 0, 2, 0, 2};
        styleMatrix[6] = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2};
        trueFlag = true;

        // Row 0 starts at 0 and row 1 at 21, both stepping by 21 over nine entries. For example,
        // index 3 gives 63 in row 0 and 84 in row 1, so row 1 is row 0 shifted by one step.
        fontSizes[0] = new float[]{0.0F, 21.0F, 42.0F, 63.0F, 84.0F, 105.0F, 126.0F, 147.0F, 168.0F};
        fontSizes[1] = new float[]{21.0F, 42.0F, 63.0F, 84.0F, 105.0F, 126.0F, 147.0F, 168.0F, 189.0F};

        sizes3[0] = new float[]{0.0F, 0.0F, 21.0F};
        sizes3[3] = new float[]{0.0F, 21.0F, 21.0F};
        sizes3[6] = new float[]{21.0F, 42.0F, 42.0F};
        // Rows 1, 2 and 4 become the row 0 array, and row 5 becomes the row 3 array. All of them
        // hold the same reference, so a write to sizes3[0][2] also appears in rows 1, 2 and 4.
        sizes3[4] = sizes3[2] = sizes3[1] = sizes3[0];
        sizes3[5] = sizes3[3];

        // Eight-entry rows, again in steps of 21: row 0 runs from 21 to 168 and row 1 from 42 to
        // 189.
        sizes2[0] = new float[]{21.0F, 42.0F, 63.0F, 84.0F, 105.0F, 126.0F, 147.0F, 168.0F};
        sizes2[1] = new float[]{42.0F, 63.0F, 84.0F, 105.0F, 126.0F, 147.0F, 168.0F, 189.0F};

        // Every sizes3D[i][j] already holds a zeroed nine-float array from the allocation, and
        // these lines replace only some of them. So sizes3D[1][0], sizes3D[4][0] and all of
        // sizes3D[6] stay zero. The chained assignments make [i][1] and [i][2] share one array in
        // slices 0, 1, 2 and 4, and [5][0] and [5][1] share one array.
        sizes3D[0][0] = new float[]{0.0F, 21.25F, 42.55F, 63.8F, 85.05F, 106.3F, 127.55F, 148.8F, 170.1F};
        sizes3D[0][1] = sizes3D[0][2] = new float[]{21.25F, 49.6F, 70.9F, 99.2F, 127.55F, 163.0F, 191.35F, 219.7F, 255.1F};
        sizes3D[1][1] = sizes3D[1][2] = new float[]{21.25F, 28.35F, 35.45F, 42.55F, 49.6F, 56.7F, 63.8F, 70.9F, 77.95F};
        sizes3D[2][0] = new float[]{0.0F, 21.25F, 42.55F, 63.8F, 77.95F, 99.2F, 120.45F, 141.75F, 163.0F};
        sizes3D[2][1] = sizes3D[2][2] = new float[]{21.25F, 42.55F, 63.8F, 77.95F, 99.2F, 120.45F, 141.75F, 163.0F, 184.25F};
        // Slice 3 is replaced whole with three separate arrays, so none of its rows is shared and
        // the zeroed arrays first allocated for it are dropped.
        sizes3D[3] = new float[][]{{0.0F, 0.0F, 14.4F, 36.0F, 28.8F, 36.0F, 50.4F, 50.4F, 50.4F},
                {0.0F, 0.0F, 36.0F, 43.2F, 50.4F, 57.6F, 64.8F, 72.0F, 79.2F},
                {54.0F, 36.0F, 36.0F, 43.2F, 50.4F, 57.6F, 64.8F, 72.0F, 79.2F}};
        sizes3D[4][1] = sizes3D[4][2] = new float[]{21.6F, 28.8F, 36.0F, 43.2F, 50.4F, 57.6F, 64.8F, 72.0F, 79.2F};
        sizes3D[5][0] = sizes3D[5][1] = new float[]{0.0F, 42.55F, 85.05F, 127.55F, 170.1F, 212.6F, 255.1F, 297.65F, 340.15F};
        sizes3D[5][2] = new float[]{21.55F, 63.8F, 106.3F, 148.8F, 191.35F, 233.85F, 276.4F, 318.9F, 361.4F};

        // Indexes 3 to 6 become true, and 0 to 2 keep the false default.
        enabledFlags[6] = true;
        enabledFlags[5] = true;
        enabledFlags[4] = true;
        enabledFlags[3] = true;

        // Seven rows of nine labels from BulletStrings. Row 2 is the resourceNames array itself,
        // which is built above so that it exists before this line runs.
        labelMatrix = new String[][]{
                {BulletStrings.outlineText0_0, BulletStrings.outlineText0_1, BulletStrings.outlineText0_2,
                        BulletStrings.outlineText0_3, BulletStrings.outlineText0_4, BulletStrings.outlineText0_5,
                        BulletStrings.outlineText0_6, BulletStrings.outlineText0_7, BulletStrings.outlineText0_8},
                {BulletStrings.outlineText1_0, BulletStrings.outlineText1_1, BulletStrings.outlineText1_2,
                        BulletStrings.outlineText1_3, BulletStrings.outlineText1_4, BulletStrings.outlineText1_5,
                        BulletStrings.outlineText1_6, BulletStrings.outlineText1_7, BulletStrings.outlineText1_8},
                resourceNames,
                {BulletStrings.outlineText3_0, BulletStrings.outlineText3_1, BulletStrings.outlineText3_2,
                        BulletStrings.outlineText3_3, BulletStrings.outlineText3_4, BulletStrings.outlineText3_5,
                        BulletStrings.outlineText3_6, BulletStrings.outlineText3_7, BulletStrings.outlineText3_8},
                {BulletStrings.outlineText4_0, BulletStrings.outlineText4_1, BulletStrings.outlineText4_2,
                        BulletStrings.outlineText4_3, BulletStrings.outlineText4_4, BulletStrings.outlineText4_5,
                        BulletStrings.outlineText4_6, BulletStrings.outlineText4_7, BulletStrings.outlineText4_8},
                {BulletStrings.outlineText5_0, BulletStrings.outlineText5_1, BulletStrings.outlineText5_2,
                        BulletStrings.outlineText5_3, BulletStrings.outlineText5_4, BulletStrings.outlineText5_5,
                        BulletStrings.outlineText5_6, BulletStrings.outlineText5_7, BulletStrings.outlineText5_8},
                {BulletStrings.outlineText6_0, BulletStrings.outlineText6_1, BulletStrings.outlineText6_2,
                        BulletStrings.outlineText6_3, BulletStrings.outlineText6_4, BulletStrings.outlineText6_5,
                        BulletStrings.outlineText6_6, BulletStrings.outlineText6_7, BulletStrings.outlineText6_8}};
        // Twelve codes, every one of which also appears in codeList.
        codeSequence = new byte[]{0, 14, 4, 3, 2, 1, 38, 39, 30, 31, 28, 29};

        alignLabels = new String[]{BulletStrings.layoutData0, BulletStrings.layoutData1, BulletStrings.layoutData2};
        // The same three BulletStrings entries as alignLabels, in reverse order and sharing the
        // same string objects.
        reverseAlignLabels = new String[]{BulletStrings.layoutData2, BulletStrings.layoutData1, BulletStrings.layoutData0};
        // Fixed literals rather than BulletStrings entries, so they do not change with the locale
        // the resources carry.
        chineseAlignLabels = new String[]{"左侧", "居中", "右侧"};
        alignNames = new String[]{BulletStrings.numberData0, BulletStrings.numberData1, BulletStrings.numberData2};
        // Index 0 is wingdingsFont and indexes 1 to 5 are symbolFont. In symbol mode all six equal
        // fontBase.
        symbolNames2 = new String[]{wingdingsFont, symbolFont, symbolFont, symbolFont, symbolFont, symbolFont};
        bulletNames2 = new String[]{bulletNames[0], bulletNames[1], bulletNames[2]};
        // levelGlyphs2, symbolNames3, bulletGlyphs2 and bulletNames3 are aliases of existing
        // arrays, not copies. bulletNames2, above, is the only new array among these, holding the
        // first three bulletNames entries.
        levelGlyphs2 = levelGlyphs;
        symbolNames3 = symbolNames2;
        bulletGlyphs2 = bulletGlyphs;
        bulletNames3 = bulletNames;
        numberingLabels = new String[]{BulletStrings.nChar0, BulletStrings.nChar1,
                BulletStrings.nChar2, BulletStrings.nChar3, BulletStrings.nChar4,
                BulletStrings.nChar5, BulletStrings.nChar6};
        levelFlags3 = new byte[]{0, 0, 39, 3, 39, 4, 2};
        formatNames = new String[]{BulletStrings.nCharOther0, BulletStrings.nCharOther1, BulletStrings.nCharOther2,
                BulletStrings.nCharOther3, BulletStrings.nCharOther4, BulletStrings.nCharOther5,
                BulletStrings.nCharOther6, BulletStrings.nCharOther7};
        flagSeq = new byte[]{4, 2, 0, 4, 2, 0, 4, 2};
        romanLabels = new String[]{BulletStrings.nCharAlt0, BulletStrings.nCharAlt1, BulletStrings.nCharAlt2,
                BulletStrings.nCharAlt3, BulletStrings.nCharAlt4, BulletStrings.nCharAlt5,
                BulletStrings.nCharAlt6};
        // Same contents as levelFlags3 but a separate array, so a write into one leaves the other
        // unchanged.
        flagSeq2 = new byte[]{0, 0, 39, 3, 39, 4, 2};
        // Takes the circleChar value, so it follows the symbol-mode choice already made for
        // circleChar.
        dashGlyph = circleChar;
        parenLabels = new String[]{"0.", "0)", "0.", "0.", "0)", "0.", "0."};
        flagSeq3 = new byte[]{0, 0, 1, 3, 4, 4, 2};
        // Keyed on defaultMode, not symbolMode. It is "Wingdings" only when dpiScaleX is 0, and
        // "Lucida Sans" for 1 or any other value.
        fontNameAlt = defaultMode ? "Wingdings" : "Lucida Sans";
        tabSpacings = new double[]{0.05D, 0.1D, 1.0D, 3.6D, 0.3D};
    }
}
