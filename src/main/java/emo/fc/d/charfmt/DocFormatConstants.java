/*
 * Gathers fixed tables used elsewhere in the program: raw byte blocks, date and time pattern
 * strings in two notations, field number-format switches, change-case labels, a color palette,
 * character lists and integer lookup tables. There are no methods; every member is an interface
 * field, and each one is assigned once, when the interface is first initialized. The palette is
 * built from ConstantPool colors and the case labels partly from FieldFormatTables.CaseOptions, so
 * both of those classes are initialized no later than these tables. Several tables relate to one
 * another: indexMapA and indexMapB invert each other, blobB repeats the tail of binaryHeaderA, and
 * tableRows lines up index for index with tableAd.
 */
package emo.fc.d.charfmt;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.wp.fieldformat.FieldFormatTables; // choice: the change-case labels live in FieldFormatTables.CaseOptions (emo.wp.textformat is not in the tree)

/**
 * Interface fields are implicitly public, static and final, so a class that implements
 * DocFormatConstants can use these names unqualified. The value of pointScale is computed once,
 * from whatever MeasureUtil.pixelsPerPoint holds when the interface is initialized. The final
 * modifier fixes only the array references. Storing into an element of any non-empty array here
 * changes it for every user of that constant.
 */
public interface DocFormatConstants {

	// 16-bit code table looked up by position
	short[] symbolCodes = {
		0, 0, 0, 0, 0x2602, 0x2403, 0x2404, 0x2405,
    	0x2406, 0x2407, 0x2408, 0x2409, 0x260a, 0, 0x240c, 0,
    	0, 0, 0, 0, 0, 0, 0, 0,
    	0x2416, 0x2417, 0, 0, 0, 0x261b, 0, 0,
    	0, 0, 0, 0, 0, 0x2423, 0, 0,
    	0, 0, 0, 0, 0x242a, 0, 0, 0,
    	0, 0, 0x2430, 0x2431, 0, 0x2433, 0x2434, 0x2435,
    	0x2436, 0x2437, 0x2438, 0, 0, 0x243b, 0, 0,
    	0, 0x0837, 0x0801, 0x0802, 0, 0, 0, 0x0806,
    	0, 0, 0, 0x080a, 0, 0x2a0c, 0x0858, 0x2859,
    	0, 0, 0, 0x2a33, 0, 0x0835, 0x0836, 0x0837,
    	0x0838, 0x0839, 0x083a, 0x083b, 0x083c, 0, 0x2a3e, 0,
    	0, 0, 0x2a42, 0, 0, 0, 0, 0,
    	0x2a48, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0x2a53, 0x0854, 0x0855, 0x0856, 0x2e00,
    	0x2640, 0, 0, 0, 0, 0, 0, 0
	};

    /**
     * Fourteen codes. The first eleven rise from 0 to 57, and the last three (11, 16, 18) start a
     * new rising run. The array as a whole is therefore not sorted, and finding a value means
     * scanning it rather than bisecting it.
     */
    byte[] typeCodes = {0, 1, 2, 3, 4, 14, 30, 31, 38, 39, 57, 11, 16, 18};


    /**
     * Forty-three entries with values 0 to 32, each a valid index into indexMapB. For every
     * nonzero entry v at index i, indexMapB[v] equals i. For example, indexMapA[36] is 4 and
     * indexMapB[4] is 36. The value 20 never appears here, which is why indexMapB[20] is 0.
     */
    int[] indexMapA = {0, 9, 10, 11, 5, 6, 7, 8, 1, 2, 3, 21, 22, 23, 0, 0, 24, 25, 26, 27,
    	28, 29, 30, 31, 12, 13, 14, 15, 16, 17, 18, 0, 0, 0, 0, 19, 4, 32, 0, 0, 0, 0, 0};
    /**
     * Thirty-three entries with values 0 to 37, each a valid index into indexMapA. Every nonzero
     * entry inverts indexMapA; for example, indexMapB[9] is 1 and indexMapA[1] is 9. Changing an
     * entry in one map without the matching entry in the other breaks this round trip.
     */
    int[] indexMapB = {0, 8, 9, 10, 36, 4, 5, 6, 7, 1, 2, 3, 24, 25, 26, 27, 28, 29, 30, 35, 0, 11,
    	12, 13, 16, 17, 18, 19, 20, 21, 22, 23, 37};

    /**
     * Zero-length, so no element can ever be written, and sharing the one instance has no side
     * effect.
     */
    byte[] emptyBytes = new byte[0];
    /**
     * The PANOSE of a font that has none: ten zero bytes ("any"), what the style readers start a
     * font's panose from before a panose value is read (StyleParser, StyleParser2, MsoStyleImporter).
     */
    byte[] defaultPanose = new byte[10];
    /**
     * Written as signed Java byte literals, so negative values stand for bytes above 0x7F: -1 is
     * 0xFF and -64 is 0xC0. Bytes 8 to 27 are the same twenty bytes that open headerC.
     */
    byte[] wordDocHeader = {1, 0, -2, -1, 3, 10, 0, 0, -1, -1, -1, -1, 6, 9, 2, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70, 20, 0, 0,
    	0, 77, 105, 99, 114, 111, 115, 111, 102, 116, 32, 87, 111, 114, 100, 32, -50, -60, -75, -75, 0, 10, 0, 0, 0,
    	77, 83, 87, 111, 114, 100, 68, 111, 99, 0, 16, 0, 0, 0, 87, 111, 114, 100, 46, 68, 111, 99, 117, 109, 101,
    	110, 116, 46, 56, 0, -12, 57, -78, 113, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Fifty-eight bytes. The four-byte shape n, -124, -92, 1 occurs twice (with n as 15 and then
     * 94), and so does n, -124, 92, -2 (with n as 17 and then 96).
     */
    byte[] docTemplateBytes = {1, 0, 0, 0, 0, 16, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 24, 0, 0, 15, -124, -92, 1,
    	17, -124, 92, -2, 21, -58, 5, 0, 1, -92, 1, 6, 94, -124, -92, 1, 96, -124, 92, -2, 2, 0, 0, 0, 46, 0};

    // Pixels per twip (1/20 point)
    float pointScale = MeasureUtil.pixelsPerPoint / 20.0F;

    // Date/time format patterns
    String[] dateFormats = {"EEEE\u5e74O\u6708A\u65e5", "EEEE\u5e74O\u6708A\u65e5\u661f\u671fW", "EEEE\u5e74O\u6708",
    	"yy.M.d", "yyyy\u5e74M\u6708d\u65e5", "EEEE\u5e74O\u6708A\u65e5\u661f\u671fW", "EEEE\u5e74O\u6708A\u65e5", "M/d/yy",
    	"M/d/yy", "M/d/yy", "d-MMM-yy", "MMMM yy", "yyyy\u5e74M\u6708d\u65e5\u661f\u671fW", "yyyy\u5e74M\u6708d\u65e5\u661f\u671fW",
    	"AMPMh\u65f6m\u5206", "AMPMh\u65f6m\u5206", "H\u65f6m\u5206", "AMPMh\u65f6m\u5206", "yyyy\u5e74M\u6708d\u65e5",
    	"yyyy\u5e74M\u6708d\u65e5\u661f\u671fW", "AMPMh\u6642m\u5206", "AMPMh\u6642m\u5206", "H\u6642m\u5206", "AMPMh\u6642m\u5206", "yyyy\u5e74M\u6708d\u65e5"};

    // Date/time number-format codes
    String[] timeFormats = {"[DBNum1]yyyy\u5e74m\u6708d\u65e5", "[DBNum1]yyyy\u5e74m\u6708d\u65e5aaaa", "[DBNum1]yyyy\u5e74m\u6708",
    	"yy-m-d", "m\u6708d\u65e5", "aaaa", "[DBNum1]m\u6708d\u65e5", "m-d", "m-d-yy", "mm-dd-yy", "d-mmm", "mmmm-yy",
    	"yyyy\u5e74M\u6708d\u65e5aaaa", "yyyy\u5e74M\u6708d\u65e5aaaah\u65f6mm\u5206s\u79d2", "\u4e0a\u5348/\u4e0b\u5348h\u65f6m\u5206",
    	"\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206ss\u79d2", "[DBNum1]H\u65f6mm\u5206", "[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206",
    	"yyyy\u5e74M\u6708d\u65e5H\u65f6mm\u5206", "yyyy\u5e74M\u6708d\u65e5aaaah\u6642mm\u5206s\u79d2", "\u4e0a\u5348/\u4e0b\u5348h\u6642m\u5206",
    	"\u4e0a\u5348/\u4e0b\u5348h\u6642mm\u5206ss\u79d2", "[DBNum1]H\u6642mm\u5206", "[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\u6642mm\u5206", "yyyy\u5e74M\u6708d\u65e5H\u6642mm\u5206"};

    // Further date/time format patterns, some with era (ggg) codes
    String[] chineseDateFormats = {"ggge\u5e74M\u6708d\u65e5", "ggge\u5e74M\u6708d\u65e5(aaa)", "ggge\u5e74M\u6708", "gggE\u5e74O\u6708A\u65e5",
    	"ggge\u5e74M\u6708d\u65e5 aaa\u66dc\u65e5", "yyyy/M/d", "yyyy'\u5e74'M'\u6708'd'\u65e5'", "yyyy\u5e74M\u6708d\u65e5(aaa)",
    	"yyyy\u5e74M\u6708", "EE\u5e74O\u6708A\u65e5(aaa)", "yy/M/d H\u6642m\u5206", "yy/M/d H\u6642m\u5206s\u79d2", "AMPMh\u6642m\u5206",
    	"AMPMh\u6642m\u5206s\u79d2", "H\u6642m\u5206", "H\u6642m\u5206s\u79d2"};

    // Lowercase variant of chineseDateFormats
    String[] chineseDateFormatsLower = {"ggge\u5e74m\u6708d\u65e5", "ggge\u5e74m\u6708d\u65e5(aaa)", "ggge\u5e74m\u6708", "gggE\u5e74O\u6708A\u65e5",
    	"ggge\u5e74m\u6708d\u65e5 aaaa", "yyyy/m/d", "yyyy\u5e74m\u6708d\u65e5", "yyyy\u5e74m\u6708d\u65e5(aaa)", "yyyy\u5e74m\u6708",
    	"EE\u5e74O\u6708A\u65e5(aaa)", "yy/m/d h\u6642m\u5206", "yy/m/d h\u6642m\u5206s\u79d2", "AM/PMh\u6642m\u5206", "AM/PMh\u6642m\u5206s\u79d2",
    	"h\u6642m\u5206", "h\u6642m\u5206s\u79d2"};

    String[] dbNumFormats = {"[DBNum1]M\u6708d\u65e5", "[DBNum1]yyyy\u5e74M\u6708", "[DBNum1]yyyy\u5e74M\u6708d\u65e5",
    	"[DBNum1]yyyy\u5e74m\u6708d\u65e5aaaa", "yyyy\u5e74M\u6708d\u65e5aaaah\u65f6mm\u5206s\u79d2", "yyyy\u5e74M\u6708d\u65e5aaaah\u6642mm\u5206s\u79d2",
    	"[DBNum1]H\u65f6mm\u5206", "[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\u65f6mm\u5206", "[DBNum1]H\u6642mm\u5206", "[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\u6642mm\u5206"};

    String[] dbNumTimeFormats = {"O\u6708A\u65e5", "EEEE\u5e74O\u6708", "EEEE\u5e74O\u6708A\u65e5", "EEEE\u5e74O\u6708A\u65e5\u661f\u671fW",
    	"yyyy\u5e74M\u6708d\u65e5\u661f\u671fWH\u65f6mm\u5206s\u79d2", "yyyy\u5e74M\u6708d\u65e5\u661f\u671fWH\u6642mm\u5206s\u79d2",
    	"H\u65f6mm\u5206", "AMPMh\u65f6mm\u5206", "H\u6642mm\u5206", "AMPMh\u6642mm\u5206"};

    // Pinyin tone-marked vowels
    char[] accentedVowels = {
    	'\u0101', '\u00e1', '\u01ce', '\u00e0', '\u0113', '\u00e9', '\u011b', '\u00e8', '\u014d', '\u00f3', '\u01d2', '\u00f2', '\u016b',
    	'\u00fa', '\u01d4', '\u00f9', '\u012b', '\u00ed', '\u01d0', '\u00ec', '\u01d6', '\u01d8', '\u01da', '\u01dc'
    };

    // Geometric shape characters and the ideographic space
    char[] bulletSymbols = {'\u25cb', '\u25a1', '\u25b3', '\u25c7', '\u3000'};

    /**
     * openBrace, verticalBar, closeBrace and space are each one-element arrays. Writing index 0 of
     * any of them would change that character for every user.
     */
    char[] openBrace = {'{'};
    char[] verticalBar = {'|'};
    char[] closeBrace = {'}'};
    char[] space = {' '};

    /**
     * Forty-six bytes, and the last twenty-two of them (indices 24 to 45) are exactly blobB. The
     * eight-byte run -64, 0, 0, 0, 0, 0, 0, 70 also recurs in binaryHeaderB (twice), binaryBlockC,
     * headerC and wordDocHeader.
     */
    byte[] binaryHeaderA = {1, 0, 0, 2, 9, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 0, 4, 3, 0, 0, 0, 0, 0, 0, -64, 0,
    	0, 0, 0, 0, 0, 70, 2, 0, 0, 0, 33, 0};

    // 38-byte binary blob
    byte[] binaryHeaderB = {9, 3, 0, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70, 2, 0, 0, 0, 3, 3, 0, 0, 0, 0,
    	0, 0, -64, 0, 0, 0, 0, 0, 0, 70, 0, 0};

    /**
     * Twenty-four bytes: four leading bytes, sixteen zero bytes, then 2 followed by three zeros.
     */
    byte[] binaryTrailer = {-1, -1, -83, -34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0};

    /**
     * Nonzero bytes appear only in its opening stretch, which includes the eight-byte run shared
     * with binaryHeaderA, and in a single 1 that sits later among the zeros.
     */
    byte[] binaryBlockC = {5, 0, 76, 0, 0, 0, 1, 20, 2, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70, -125, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Leading byte 93, the rest zero
    byte[] zeroFillBytes = {93, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // 41-byte block
    byte[] headerPatternZ = {28, 0, 0, 0, 1, 0, 0, 0, 28, 0, 0, 0, 45, 0, 0,
    	0, 0, 0, 0, 0, 56, 0, 0, 0, 17, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0};

    // Zero bytes (6 bytes)
    byte[] zeroBytes6 = {0, 0, 0, 0, 0, 0};

    /**
     * Byte for byte the tail of binaryHeaderA, from its index 24 on. The two arrays are separate,
     * so editing one does not change the other.
     */
    byte[] blobB = {4, 3, 0, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70, 2, 0, 0, 0, 33, 0};

    /**
     * Its first twenty bytes repeat bytes 8 to 27 of wordDocHeader. The rest is four -1 bytes
     * followed by zeros.
     */
    byte[] headerC = {-1, -1, -1, -1, 6, 9, 2, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Leading byte 68, the rest zero
    byte[] zeroBlockD = {68, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Twenty-five bytes; the only zero bytes are at index 11, index 13 and among the last nine.
     */
    byte[] headerE = {8, -48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0,
    	-86, 0, 75, -87, 11, 2, 0, 0, 0, 8, 0, 0, 0};

    // Zero bytes (14 bytes)
    byte[] zeroBytes14 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    // Color palette; entry 0 is no color
    g[] colorPalette = {
    	null,
    	ConstantPool.paletteBlack,
    	ConstantPool.paletteGreyShade,
    	ConstantPool.paletteGreyMid,
    	ConstantPool.paletteOliveLight,
    	ConstantPool.paletteLightGrey,
    	ConstantPool.paletteDarkTeal,
    	ConstantPool.paletteMaroon,
    	ConstantPool.paletteWhite,
    	ConstantPool.colorFromRgb(0, 0, 128),
    	ConstantPool.colorFromRgb(0, 128, 128),
    	ConstantPool.colorFromRgb(0, 128, 0),
    	ConstantPool.colorFromRgb(128, 0, 128),
    	ConstantPool.colorFromRgb(128, 0, 0),
    	ConstantPool.colorFromRgb(128, 128, 0),
    	ConstantPool.paletteSilverDark,
    	ConstantPool.paletteMaroonLight
    };

    /**
     * Eighteen byte values between 0 and 55, not in ascending order, so a value is found by
     * position rather than by search.
     */
    byte[] idMap = {0, 2, 1, 3, 6, 4, 20, 7, 23, 39, 55, 9, 25, 10, 26, 11, 27, 43};

    /**
     * Four bytes; -112 is the signed form of 0x90.
     */
    byte[] blobI = {6, -112, 1, 1};

    /**
     * Twenty-four bytes: four leading bytes, twelve zeros, then -1 and 1 followed by six zeros.
     */
    byte[] blobJ = {-121, 58, 0, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, 0, 0, 0, 0, 0, 0};

    // 10 zero bytes
    byte[] blobK = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Twenty-two bytes, and every odd-indexed byte is zero.
     */
    byte[] blobL = {20, 0, 0, 0, 18, 0, 1, 0, -100, 0, 15, 0, 4, 0, 0, 0, 3, 0, 0, 0, 0, 0};

    // 8 zero bytes
    byte[] blobM = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Sixteen bytes in four groups of four, and the second byte of each group is 72. blobN, blobO
     * and blobP differ only in bytes 6, 7, 14 and 15, which here are 4 and 8 at both places.
     */
    byte[] blobN = {109, 72, 9, 4, 110, 72, 4, 8, 115, 72, 9, 4, 116, 72, 4, 8};

    /**
     * Identical to blobN except bytes 7 and 15, which are 4 instead of 8.
     */
    byte[] blobO = {109, 72, 9, 4, 110, 72, 4, 4, 115, 72, 9, 4, 116, 72, 4, 4};

    /**
     * Identical to blobN except bytes 6 and 14, which are 17 instead of 4, while bytes 7 and 15
     * are 4 instead of 8.
     */
    byte[] blobP = {109, 72, 9, 4, 110, 72, 17, 4, 115, 72, 9, 4, 116, 72, 17, 4};

    // Field number-format switches
    String[] fieldSwitches = {"\\* Arabic", "\\* ROMAN", "\\* roman", "\\* ALPHABETIC", "\\* alphabetic", "\\* DBCHAR",
    	"\\* ZODIAC1", "\\* ZODIAC2", "\\* CHINESENUM2", "\\* CHINESENUM3", "\\* ArabicDash", "\\* DBNUM2",
    	"\\* DBNUM3", "\\* GB3"};

    /**
     * Thirty-four bytes. The pair 9, 4 at bytes 6 and 7 also appears near the end of blobT and in
     * every group of blobN, blobO and blobP.
     */
    byte[] blobS = {-20, -91, -63, 0, 55, 32, 9, 4, 0, 0, -16, 82, -65, 0, 0, 0, 0, 0, 0, 16, 0, 0, 0, 0,
    	0, 6, 0, 0, 1, 6, 0, 0, 14, 0};

    /**
     * Thirty bytes. The pairs 98, 106 and 85, 22 each appear twice at the start, eighteen zeros
     * follow, and the block ends with 9, 4, 22, 0.
     */
    byte[] blobT = {98, 106, 98, 106, 85, 22, 85, 22, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 4, 22, 0};

    /**
     * Forty-six bytes. There are three identical twelve-byte groups, each made of -1, -1, 15, 0
     * and eight zeros, followed by eight more zeros and the pair -92, 0.
     */
    byte[] blobU = {-1, -1, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 15, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -92, 0};

    // Ends with a UTF-16LE list of closing punctuation characters
    byte[] blobV = {32, 0, 4, 0, 48, 8, -120, 24, 0, 0, -92, 1, 0, 0, 104, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 4, 0, 0, 16, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 33, 3, 0, 0, 0, 0, 0, 0, 0, 0, 45, 0, 19, 0, 33, 0, 41, 0, 44,
    	0, 46, 0, 58, 0, 59, 0, 63, 0, 93, 0, 125, 0, -88, 0, -73, 0, -57, 2, -55, 2, 21, 32, 22, 32, 25, 32, 29,
    	32, 38, 32, 54, 34, 1, 48, 2, 48, 3, 48, 5, 48, 9, 48, 11, 48, 13, 48, 15, 48, 17, 48, 21, 48, 23, 48, 1,
    	-1, 2, -1, 7, -1, 9, -1, 12, -1, 14, -1, 26, -1, 27, -1, 31, -1, 61, -1, 64, -1, 92, -1, 93, -1, 94, -1,
    	-32, -1};

    // UTF-16LE list of opening punctuation characters
    byte[] blobW = {40, 0, 91, 0, 123, 0, -73, 0, 24, 32, 28, 32, 8, 48, 10, 48, 12, 48, 14, 48, 16, 48, 20, 48,
    	22, 48, 8, -1, 14, -1, 59, -1, 91, -1, -31, -1, -27, -1};

    byte[] blobX = {8, 7, -96, 5, -76, 0, -100, 0, -126, -128, 18};

    /**
     * blobY and blobY2 are both fourteen bytes long. blobY is zero from index 1 to 9.
     */
    byte[] blobY = {2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 50, -125, 49};

    byte[] blobY2 = {25, 48, 0, 11, 80, 0, 0, 5, 48, 0, 12, -112, 0, 0};

    /**
     * Two adjacent pairs, each pair swapped: adding 1, 0, 3 and 2 to 53812 gives 53813, 53812,
     * 53815, 53814.
     */
    int[] codeZ = {53813, 53812, 53815, 53814};
    /**
     * The same shape as codeZ, built on 28715: 28716, 28715, 28718, 28717.
     */
    int[] codeAa = {28716, 28715, 28718, 28717};

    /**
     * Zero-length like emptyBytes, so no element can be written; intBuffer below is the same for
     * int.
     */
    char[] charBuffer = new char[0];
    int[] intBuffer = new int[0];

    // 16-bit value tables; tableAe through tableAs hold seven values each
    int[] tableAd = {57840, 7439, 52380, 33984, 4364, 3600, 61902, 12606, 6258, 57657, 54287, 34041, 10252, 43370, 20163};
    /**
     * tableAe opens the fifteen rows that tableRows lists in order. Fifteen is also the length of
     * tableAd, so one index i reaches tableAd[i] and tableRows[i] together. Every value in these
     * tables is below 65536. In every row, a value is exactly twice the one before whenever that
     * earlier value is below 32768; for example, tableAe goes 4129, 8258, 16516, 33032. A value
     * after one of 32768 or more follows no doubling.
     */
    int[] tableAe = {4129, 8258, 16516, 33032, 4657, 9314, 18628};
    int[] tableAf = {13105, 26210, 52420, 35241, 883, 1766, 3532};
    int[] tableAg = {14128, 28256, 56512, 43425, 17251, 34502, 7597};
    int[] tableAh = {30388, 60776, 51953, 34243, 7079, 14158, 28316};
    int[] tableAi = {43601, 17539, 35078, 557, 1114, 2228, 4456};
    int[] tableAj = {17824, 35648, 1697, 3394, 6788, 13576, 27152};
    int[] tableAk = {47201, 24803, 49606, 37805, 14203, 28406, 56812};
    int[] tableAl = {18387, 36774, 3949, 7898, 15796, 31592, 63184};
    int[] tableAm = {60195, 50791, 40175, 10751, 21502, 43004, 24537};
    int[] tableAn = {28485, 56970, 44341, 19019, 38038, 14605, 29210};
    int[] tableAo = {55369, 41139, 20807, 41614, 21821, 43642, 17621};
    /**
     * No value before the last reaches 32768, so this row doubles all the way: 885, 1770, 3540,
     * 7080, 14160, 28320, 56640.
     */
    int[] tableAp = {885, 1770, 3540, 7080, 14160, 28320, 56640};
    int[] tableAq = {17763, 35526, 1453, 2906, 5812, 11624, 23248};
    int[] tableAr = {31585, 63170, 64933, 60267, 50935, 40399, 11199};
    int[] tableAs = {44796, 19929, 39858, 10053, 20106, 40212, 10761};

    // Rows tableAe through tableAs, in order
    int[][] tableRows = {tableAe, tableAf, tableAg, tableAh, tableAi, tableAj,
    	tableAk, tableAl, tableAm, tableAn, tableAo, tableAp, tableAq, tableAr, tableAs};

    // Index mapping tables
    int[] sortOrderA = {
        0, 96, 69, 70, 10, 11, 154, 155, 153, 150, 151, 146, 152, 149, 147, 148,
        36, 101, 34, 71, 2, 3, 98, 157, 127, 5, 144, 60, 143, 7,
        90, 139, 55, 26, 53, 30, 114, 115, 13, 116, 140, 162, 163, 99,
        31, 33, 141, 32, 137, 66, 88, 49, 89, 87, 54, 126,
        21, 20, 100, 85, 65, 50, 51, 27, 48, 47, 44, 43,
        42, 38, 37, 102, 41, 138, 68, 121, 158, 159, 15, 67,
        14, 119, 40, 72, 86, 4, 120, 52, 118, 29, 80, 1,
        145, 130, 124, 117, 78, 103, 125, 25, 79, 9, 81, 91,
        12, 6, 24, 83, 84, 22, 39, 134, 64, 63, 62, 112,
        113, 59, 28, 97, 132, 133, 35, 77, 56, 131, 82, 76,
        75, 74, 23, 104, 18, 156, 16, 73, 17, 19, 61, 160,
        161, 8, 122, 128, 129, 108, 107, 106, 109, 105, 57, 123,
        46, 58, 95, 93, 94, 135, 45, 92, 110, 111, 136, 142
    };
    /**
     * Holds 164 entries, the same count as sortOrderA, but its values run from 64 to 227 rather
     * than 0 to 163.
     */
    int[] sortOrderB = {
        64, 155, 84, 85, 149, 89, 169, 93, 205, 165, 68, 69,
        168, 102, 144, 142, 198, 200, 196, 201, 121, 120, 173, 194,
        170, 163, 97, 127, 182, 153, 99, 108, 111, 109, 82, 186,
        80, 134, 133, 174, 146, 136, 132, 131, 130, 222, 216, 129,
        128, 115, 125, 126, 151, 98, 118, 96, 188, 214, 217, 181,
        91, 202, 178, 177, 176, 124, 113, 143, 138, 66, 67, 83,
        147, 199, 193, 192, 191, 187, 160, 164, 154, 166, 190, 171,
        172, 123, 148, 117, 114, 116, 94, 167, 223, 219, 220, 218,
        65, 183, 86, 107, 122, 81, 135, 161, 195, 213, 211, 210,
        209, 212, 224, 225, 179, 180, 100, 101, 103, 159, 152, 145,
        150, 139, 206, 215, 158, 162, 119, 88, 207, 208, 157, 189,
        184, 185, 175, 221, 226, 112, 137, 95, 104, 110, 227, 92,
        90, 156, 75, 78, 79, 77, 73, 74, 76, 72, 70, 71,
        197, 87, 140, 141, 203, 204, 105, 106
    };

    /**
     * Mostly zero. Nonzero bytes appear only in the first eight and in the nine that follow the
     * run of four -1 bytes, among them 101 and 20.
     */
    byte[] blobAw = {104, 0, 0, 0, 68, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1,
    	-1, -1, -1, 101, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    	0};

    // Cryptographic provider names
    String[] cryptoProviderNames = {"", "",
    	"Microsoft Base Cryptographic Provider v1.0",
    	"Microsoft Base DSS and Diffie-Hellman Cryptographic Provider",
    	"Microsoft DH SChannel Cryptographic Provider",
    	"Microsoft Enhanced Cryptographic Provider v1.0",
    	"Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider",
    	"Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)",
    	"Microsoft RSA SChannel Cryptographic Provider",
    	"Microsoft Strong Cryptographic Provider"};

    // Change-case option labels (6 options)
    // choice: caseLabels[k] is CaseOptions[k + 1] (CaseOptions leads with styleNone; then upper, lower,
    // first capital, word capitals, half, full width, the FieldUtility.getFormatedText order 0-5)
    String[] sentenceCaseNames = {FieldFormatTables.CaseOptions[1], FieldFormatTables.CaseOptions[2],
    	"\u53e5\u9996\u5b57\u6bcd\u5927\u5199", "\u8bcd\u9996\u5b57\u6bcd\u5927\u5199",
    	FieldFormatTables.CaseOptions[5], FieldFormatTables.CaseOptions[6]};

    // Alternative change-case option labels (6 options)
    String[] titleCaseNames = {FieldFormatTables.CaseOptions[1], FieldFormatTables.CaseOptions[2],
    	"\u7b2c\u4e00\u4e2a\u5b57\u6bcd\u5927\u5199", "\u6807\u9898\u5927\u5199",
    	FieldFormatTables.CaseOptions[5], FieldFormatTables.CaseOptions[6]};
}
