/*
 * Sorts a format string into an integer category code. detectFormatType first compares the whole
 * string with fixed date and time lists in CellsConstantsObj. If none matches, it splits the
 * string at semicolons with splitFormatSections and parses only the first section with
 * NumberFormatParser. It then compares the sequence of coded-text codes against the PATTERN
 * constants, and many rules also read the raw text of the other sections: an "@", a red color
 * name, '#', '(' or '-'. countChar supports one fraction-width check, and no state is kept between
 * calls.
 */
package emo.commonkit.format;

import emo.resource.object.format.CellsConstantsObj;
import emo.resource.object.format.CurrencyItemObj;

import java.util.Arrays;

public class FormatTypeResolver {
    /**
     * Fixed code sequences compared with Arrays.equals against the codes of the parsed coded
     * texts, in order; each name lists its elements. The constants down to
     * PATTERN_3_9_0_10_0_11_0_29 are used only when the parser fills just its third deque.
     */
    private static final int[] PATTERN_28 = {28};
    private static final int[] PATTERN_13 = {13};
    private static final int[] PATTERN_12 = {12};
    private static final int[] PATTERN_7 = {7};
    private static final int[] PATTERN_3_12 = {3, 12};
    private static final int[] PATTERN_3_7 = {3, 7};
    private static final int[] PATTERN_7_0 = {7, 0};
    private static final int[] PATTERN_7_0_8 = {7, 0, 8};
    private static final int[] PATTERN_6_0_0 = {6, 0, 0};
    private static final int[] PATTERN_8_0_7 = {8, 0, 7};
    private static final int[] PATTERN_7_0_6 = {7, 0, 6};
    private static final int[] PATTERN_6_0_7_0 = {6, 0, 7, 0};
    private static final int[] PATTERN_7_0_8_0 = {7, 0, 8, 0};
    private static final int[] PATTERN_3_8_0_7 = {3, 8, 0, 7};
    private static final int[] PATTERN_3_7_0_6 = {3, 7, 0, 6};
    private static final int[] PATTERN_7_0_0_6 = {7, 0, 0, 6};
    private static final int[] PATTERN_6_0_7_0_8 = {6, 0, 7, 0, 8};
    private static final int[] PATTERN_7_0_8_0_6 = {7, 0, 8, 0, 6};
    private static final int[] PATTERN_26_6_0_7_0 = {26, 6, 0, 7, 0};
    private static final int[] PATTERN_26_7_0_8_0 = {26, 7, 0, 8, 0};
    private static final int[] PATTERN_8_0_7_0_6 = {8, 0, 7, 0, 6};
    private static final int[] PATTERN_26_3_6_0_7_0 = {26, 3, 6, 0, 7, 0};
    private static final int[] PATTERN_26_3_7_0_8_0 = {26, 3, 7, 0, 8, 0};
    private static final int[] PATTERN_6_0_7_0_8_0 = {6, 0, 7, 0, 8, 0};
    private static final int[] PATTERN_3_8_0_7_0_6 = {3, 8, 0, 7, 0, 6};
    private static final int[] PATTERN_6_0_0_0_9_0_10 = {6, 0, 0, 0, 9, 0, 10};
    private static final int[] PATTERN_26_6_0_7_0_8_0 = {26, 6, 0, 7, 0, 8, 0};
    private static final int[] PATTERN_26_3_6_0_7_0_8_0 = {26, 3, 6, 0, 7, 0, 8, 0};
    private static final int[] PATTERN_6_0_7_0_8_0_9_0_10 = {6, 0, 7, 0, 8, 0, 9, 0, 10};
    private static final int[] PATTERN_3_6_0_0_0_9_0_10_0_29 = {3, 6, 0, 0, 0, 9, 0, 10, 0, 29};
    private static final int[] PATTERN_6_0_7_0_8_0_9_0_10_0_29 = {6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 29};
    private static final int[] PATTERN_3_6_0_7_0_8_0_9_0_10_0_29 = {3, 6, 0, 7, 0, 8, 0, 9, 0, 10, 0, 29};
    private static final int[] PATTERN_26_28 = {26, 28};
    private static final int[] PATTERN_27_28 = {27, 28};
    private static final int[] PATTERN_43_28 = {43, 28};
    private static final int[] PATTERN_9_0_10 = {9, 0, 10};
    private static final int[] PATTERN_9_0_10_0 = {9, 0, 10, 0};
    private static final int[] PATTERN_9_0_10_0_11 = {9, 0, 10, 0, 11};
    private static final int[] PATTERN_29_9_0_10_0 = {29, 9, 0, 10, 0};
    private static final int[] PATTERN_9_0_10_0_29 = {9, 0, 10, 0, 29};
    private static final int[] PATTERN_26_9_0_10_0 = {26, 9, 0, 10, 0};
    private static final int[] PATTERN_3_9_0_10_0_29 = {3, 9, 0, 10, 0, 29};
    private static final int[] PATTERN_9_0_10_0_11_0 = {9, 0, 10, 0, 11, 0};
    private static final int[] PATTERN_26_3_9_0_10_0 = {26, 3, 9, 0, 10, 0};
    private static final int[] PATTERN_26_29_9_0_10_0 = {26, 29, 9, 0, 10, 0};
    private static final int[] PATTERN_29_9_0_10_0_11_0 = {29, 9, 0, 10, 0, 11, 0};
    private static final int[] PATTERN_26_3_29_9_0_10_0 = {26, 3, 29, 9, 0, 10, 0};
    private static final int[] PATTERN_9_0_10_0_11_0_29 = {9, 0, 10, 0, 11, 0, 29};
    private static final int[] PATTERN_3_9_0_10_0_11_0_29 = {3, 9, 0, 10, 0, 11, 0, 29};
    /**
     * The constants from here on are used only where the first two parsed deques are joined; their
     * lengths, two to nine, match the switch cases there.
     */
    private static final int[] PATTERN_1_5 = {1, 5};
    private static final int[] PATTERN_1_0_1 = {1, 0, 1};
    private static final int[] PATTERN_1_0_1_5 = {1, 0, 1, 5};
    private static final int[] PATTERN_0_1 = {0, 1};
    private static final int[] PATTERN_3_1 = {3, 1};
    private static final int[] PATTERN_0_1_5 = {0, 1, 5};
    private static final int[] PATTERN_1_0_3 = {1, 0, 3};
    private static final int[] PATTERN_3_1_5 = {3, 1, 5};
    private static final int[] PATTERN_3_0_1 = {3, 0, 1};
    private static final int[] PATTERN_0_1_0_1 = {0, 1, 0, 1};
    private static final int[] PATTERN_1_0_3_5 = {1, 0, 3, 5};
    private static final int[] PATTERN_1_5_0_3 = {1, 5, 0, 3};
    private static final int[] PATTERN_3_1_0_1 = {3, 1, 0, 1};
    private static final int[] PATTERN_3_0_1_5 = {3, 0, 1, 5};
    private static final int[] PATTERN_1_0_1_3 = {1, 0, 1, 3};
    private static final int[] PATTERN_0_1_0_1_5 = {0, 1, 0, 1, 5};
    private static final int[] PATTERN_1_0_1_0_3 = {1, 0, 1, 0, 3};
    private static final int[] PATTERN_3_1_0_1_5 = {3, 1, 0, 1, 5};
    private static final int[] PATTERN_3_0_1_0_1 = {3, 0, 1, 0, 1};
    private static final int[] PATTERN_1_0_1_0_3_5 = {1, 0, 1, 0, 3, 5};
    private static final int[] PATTERN_1_0_1_5_0_3 = {1, 0, 1, 5, 0, 3};
    private static final int[] PATTERN_3_0_1_0_1_5 = {3, 0, 1, 0, 1, 5};
    private static final int[] PATTERN_1_0 = {1, 0};
    private static final int[] PATTERN_1_0_1_0 = {1, 0, 1, 0};
    private static final int[] PATTERN_5_4_1_5 = {5, 4, 1, 5};
    private static final int[] PATTERN_5_0_4_1_5 = {5, 0, 4, 1, 5};
    private static final int[] PATTERN_5_3_4_1_5 = {5, 3, 4, 1, 5};
    private static final int[] PATTERN_5_4_1_0_1_5 = {5, 4, 1, 0, 1, 5};
    private static final int[] PATTERN_5_3_0_4_1_5 = {5, 3, 0, 4, 1, 5};
    private static final int[] PATTERN_5_4_1_0_3_5 = {5, 4, 1, 0, 3, 5};
    private static final int[] PATTERN_5_0_4_1_0_1_5 = {5, 0, 4, 1, 0, 1, 5};
    private static final int[] PATTERN_5_4_1_5_0_3_5 = {5, 4, 1, 5, 0, 3, 5};
    private static final int[] PATTERN_5_3_4_1_0_1_5 = {5, 3, 4, 1, 0, 1, 5};
    private static final int[] PATTERN_5_4_1_0_1_3_5 = {5, 4, 1, 0, 1, 3, 5};
    private static final int[] PATTERN_5_3_0_4_1_0_1_5 = {5, 3, 0, 4, 1, 0, 1, 5};
    private static final int[] PATTERN_5_4_1_0_1_0_3_5 = {5, 4, 1, 0, 1, 0, 3, 5};
    private static final int[] PATTERN_5_4_1_0_1_5_0_3_5 = {5, 4, 1, 0, 1, 5, 0, 3, 5};
    private static final int[] PATTERN_1_0_1_25 = {1, 0, 1, 25};
    private static final int[] PATTERN_1_0_1_25_1 = {1, 0, 1, 25, 1};
    private static final int[] PATTERN_1_0_1_25_0 = {1, 0, 1, 25, 0};
    private static final int[] PATTERN_1_0_23_1 = {1, 0, 23, 1};

    /**
     * Returns 0 for null input, 4 or 5 for an exact list match, and otherwise a code chosen from
     * the parsed shape of the first section. 11 is the fallback whenever no rule matches, and a
     * lone {28} code in the third deque leaves 0.
     */
    public static int detectFormatType(String formatText) {
        int chineseCode;
        int formatType = 0;
        // patternCode may be replaced below by a mapped entry, while formatText keeps the caller's
        // string for the TEMP_CHN_DATE_FORMAT comparison.
        String patternCode = formatText;
        if (patternCode == null) {
            return 0;
        }
        // Whole-string matches win before any splitting or parsing happens.
        int matchedCode = matchDateTimeFormat(patternCode);
        if (matchedCode != -1) {
            return matchedCode;
        }
        // parts is null when there are no separators or more than three. A format with exactly
        // three sections is rejected at once.
        String[] parts = FormatTypeResolver.splitFormatSections(patternCode);
        if (parts != null && parts.length == 3) {
            return 11;
        }
        // For two sections whose second is exactly "@", an exact match in TEMP_CHN_DATE_FORMAT is
        // swapped for the entry at the same index of CHN_DATE_FORMAT. The two arrays must
        // therefore stay index-aligned. After re-splitting, parts may be null or differ, which
        // changes every later parts check.
        if (parts != null && parts.length == 2 && parts[1].equals("@")) {
            chineseCode = CellsConstantsObj.TEMP_CHN_DATE_FORMAT.length;
            // Scans from the last entry down and stops at the first hit.
            while (--chineseCode >= 0) {
                if (!formatText.equals(CellsConstantsObj.TEMP_CHN_DATE_FORMAT[chineseCode])) continue;
                patternCode = CellsConstantsObj.CHN_DATE_FORMAT[chineseCode];
                parts = FormatTypeResolver.splitFormatSections(patternCode);
                break;
            }
        }
        NumberFormatParser parser = new NumberFormatParser();
        // Only the first section is parsed; later sections are read as raw text. Index 2 of the
        // result is used alone, while indices 0 and 1 are joined further down.
        CodedTextDeque[] codedTextDeques = parser.parseSections(parts == null ? patternCode : parts[0]);
        if (codedTextDeques == null) {
            return 11;
        }
        // Third deque only. Its codes are copied into codeArray so the switch can pick a case by
        // length and then compare whole sequences.
        if (codedTextDeques[0] == null && codedTextDeques[1] == null) {
            CodedTextDeque deque = codedTextDeques[2];
            if (deque == null) {
                return 11;
            }
            CodedText[] codedTexts = deque.toArray();
            int length = deque.size();
            int[] codeArray = new int[length];
            for (chineseCode = 0; chineseCode < length; ++chineseCode) {
                codeArray[chineseCode] = codedTexts[chineseCode].code;
            }
            // Lengths from three up accept a sequence only when the format had a second section
            // equal to "@". The results 4 and 5 are the same codes returned for the date and time
            // lists.
            switch (length) {
                case 1: {
                    // {28} breaks with formatType still 0, so the method ends by returning 0.
                    if (Arrays.equals(codeArray, PATTERN_28)) {
                        break;
                    }
                    if (Arrays.equals(codeArray, PATTERN_13)) {
                        return 9;
                    }
                    // && binds tighter than ||, so {12} is accepted on its own while {7} also
                    // needs the "@" second section; both give 4.
                    if (!(Arrays.equals(codeArray, PATTERN_12) || Arrays.equals(codeArray, PATTERN_7) && parts != null && parts.length == 2 && parts[1].equals("@"))) {
                        return 11;
                    }
                    formatType = 4;
                    break;
                }
                case 2: {
                    // {3,12}, {3,7}, or {7,0} with an "@" second section give 4. Other pairs fall
                    // through to the DBNum test.
                    if (!(Arrays.equals(codeArray, PATTERN_3_12) || Arrays.equals(codeArray, PATTERN_3_7) || Arrays.equals(codeArray, PATTERN_7_0) && parts != null && parts.length == 2 && parts[1].equals("@"))) {
                        // Gives 10 only for one of the three code pairs whose first coded text
                        // starts with "DBNum" but is not exactly "DBNum3". For example, "DBNum1"
                        // with codes {26,28} gives 10, while "DBNum3" gives 11.
                        if (!(Arrays.equals(codeArray, PATTERN_26_28) || Arrays.equals(codeArray, PATTERN_27_28) || Arrays.equals(codeArray, PATTERN_43_28)) || !codedTexts[0].text.startsWith("DBNum") || codedTexts[0].text.equals("DBNum3")) {
                            return 11;
                        }
                        formatType = 10;
                        break;
                    }
                    formatType = 4;
                    break;
                }
                case 3: {
                    // Every length from three to twelve returns 11 unless there are exactly two
                    // sections and the second is "@".
                    if (parts != null && parts.length == 2 && parts[1].equals("@")) {
                        if (Arrays.equals(codeArray, PATTERN_7_0_8) || Arrays.equals(codeArray, PATTERN_6_0_0) || Arrays.equals(codeArray, PATTERN_8_0_7) || Arrays.equals(codeArray, PATTERN_7_0_6)) {
                            formatType = 4;
                            break;
                        }
                        if (Arrays.equals(codeArray, PATTERN_9_0_10)) {
                            formatType = 5;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 4: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@")) {
                        // These four-code date shapes are rejected even with "@", while {9,0,10,0}
                        // still gives 5.
                        if (Arrays.equals(codeArray, PATTERN_6_0_7_0) || Arrays.equals(codeArray, PATTERN_7_0_8_0) || Arrays.equals(codeArray, PATTERN_3_8_0_7) || Arrays.equals(codeArray, PATTERN_3_7_0_6) || Arrays.equals(codeArray, PATTERN_7_0_0_6)) {
                            return 11;
                        }
                        if (Arrays.equals(codeArray, PATTERN_9_0_10_0)) {
                            formatType = 5;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 5: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@")) {
                        if (Arrays.equals(codeArray, PATTERN_6_0_7_0_8) || Arrays.equals(codeArray, PATTERN_7_0_8_0_6) || Arrays.equals(codeArray, PATTERN_26_6_0_7_0) || Arrays.equals(codeArray, PATTERN_26_7_0_8_0) || Arrays.equals(codeArray, PATTERN_8_0_7_0_6)) {
                            // A single space as the second coded text rejects the date shapes of
                            // this length.
                            if (" ".equals(codedTexts[1].text)) {
                                return 11;
                            }
                            formatType = 4;
                            break;
                        }
                        // These five-code time shapes give 5.
                        if (Arrays.equals(codeArray, PATTERN_9_0_10_0_11) || Arrays.equals(codeArray, PATTERN_29_9_0_10_0) || Arrays.equals(codeArray, PATTERN_9_0_10_0_29) || Arrays.equals(codeArray, PATTERN_26_9_0_10_0)) {
                            formatType = 5;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 6: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@")) {
                        if (Arrays.equals(codeArray, PATTERN_26_3_6_0_7_0) || Arrays.equals(codeArray, PATTERN_26_3_7_0_8_0) || Arrays.equals(codeArray, PATTERN_6_0_7_0_8_0) || Arrays.equals(codeArray, PATTERN_3_8_0_7_0_6)) {
                            formatType = 4;
                            break;
                        }
                        if (Arrays.equals(codeArray, PATTERN_3_9_0_10_0_29) || Arrays.equals(codeArray, PATTERN_9_0_10_0_11_0) || Arrays.equals(codeArray, PATTERN_26_3_9_0_10_0) || Arrays.equals(codeArray, PATTERN_26_29_9_0_10_0)) {
                            formatType = 5;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 7: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@")) {
                        if (Arrays.equals(codeArray, PATTERN_29_9_0_10_0_11_0) || Arrays.equals(codeArray, PATTERN_26_3_29_9_0_10_0) || Arrays.equals(codeArray, PATTERN_9_0_10_0_11_0_29)) {
                            formatType = 5;
                            break;
                        }
                        if (Arrays.equals(codeArray, PATTERN_6_0_0_0_9_0_10) || Arrays.equals(codeArray, PATTERN_26_6_0_7_0_8_0)) {
                            formatType = 4;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 8: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@")) {
                        if (Arrays.equals(codeArray, PATTERN_26_3_6_0_7_0_8_0)) {
                            formatType = 4;
                            break;
                        }
                        if (Arrays.equals(codeArray, PATTERN_3_9_0_10_0_11_0_29)) {
                            formatType = 5;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                // Lengths nine to twelve each accept exactly one sequence, and every one of them
                // gives 4.
                case 9: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@") && Arrays.equals(codeArray, PATTERN_6_0_7_0_8_0_9_0_10)) {
                        formatType = 4;
                        break;
                    }
                    return 11;
                }
                case 10: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@") && Arrays.equals(codeArray, PATTERN_3_6_0_0_0_9_0_10_0_29)) {
                        formatType = 4;
                        break;
                    }
                    return 11;
                }
                case 11: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@") && Arrays.equals(codeArray, PATTERN_6_0_7_0_8_0_9_0_10_0_29)) {
                        formatType = 4;
                        break;
                    }
                    return 11;
                }
                case 12: {
                    if (parts != null && parts.length == 2 && parts[1].equals("@") && Arrays.equals(codeArray, PATTERN_3_6_0_7_0_8_0_9_0_10_0_29)) {
                        formatType = 4;
                        break;
                    }
                    return 11;
                }
                default: {
                    return 11;
                }
            }
        } else if (codedTextDeques[2] == null) {
            CodedTextDeque deque1 = codedTextDeques[0];
            CodedTextDeque deque2 = codedTextDeques[1];
            CodedText[] codedTexts = null;
            int[] codeArray = null;
            int codeArrayLength = 0;
            // codedTexts and codeArray stay null when the first deque is absent.
            if (deque1 != null) {
                codedTexts = deque1.toArray();
                codeArrayLength = deque1.size();
                codeArray = new int[codeArrayLength];
                for (int i = 0; i < codeArrayLength; ++i) {
                    codeArray[i] = codedTexts[i].code;
                }
            }
            // Appends the second deque's texts after the first's, so codedTexts and codeArray
            // cover both in order. For example, sizes 2 and 3 give five entries, with the second
            // deque at indices 2 to 4. toArray is called again on each pass of the copy loop.
            if (deque2 != null) {
                chineseCode = codeArrayLength + deque2.size();
                CodedText[] codedTexts2 = new CodedText[chineseCode];
                System.arraycopy(codedTexts, 0, codedTexts2, 0, codeArrayLength);
                for (int i = codeArrayLength; i < chineseCode; ++i) {
                    codedTexts2[i] = deque2.toArray()[i - codeArrayLength];
                }
                codeArray = new int[chineseCode];
                for (int i = 0; i < chineseCode; ++i) {
                    codeArray[i] = codedTexts2[i].code;
                }
                codedTexts = codedTexts2;
                codeArrayLength = chineseCode;
            }
            // Cases are keyed by the combined count of coded texts, and any count outside one to
            // nine returns 11.
            switch (codeArrayLength) {
                case 1: {
                    // Compares, ignoring case, the literal text of the sole coded text; a match
                    // returns 10 directly.
                    if (codedTexts[0].text.equalsIgnoreCase("000000")) {
                        return 10;
                    }
                    // "0_ " or "###0_" needs exactly two sections whose second contains '#' and
                    // also a red color name, '(' or '-'. For example, a second section "(###0)"
                    // has '#' and '(', giving 1.
                    if (codedTexts[0].text.equalsIgnoreCase("0_ ") || codedTexts[0].text.equalsIgnoreCase("###0_")) {
                        if (parts != null) {
                            boolean red = false;
                            // red becomes true when the upper-cased second section contains any
                            // RED_ARRAY entry. The scan runs from the last entry down and stops at
                            // the first hit.
                            int colorCount = CellsConstantsObj.RED_ARRAY.length;
                            while (--colorCount >= 0) {
                                if (!parts[1].toUpperCase().contains(CellsConstantsObj.RED_ARRAY[colorCount])) continue;
                                red = true;
                                break;
                            }
                            if (parts.length == 2) {
                                if (!parts[1].contains("#")) return 11;
                                // Character codes 40 and 45 are '(' and '-'.
                                if (red || parts[1].indexOf(40) != -1 || parts[1].indexOf(45) != -1) {
                                    formatType = 1;
                                    break;
                                }
                                return 11;
                            }
                            return 11;
                        }
                        return 11;
                    }
                    // "###0" with no sections gives 2, which the final check turns into 11. Four
                    // sections give 2, and two sections go through the color checks below.
                    if (codedTexts[0].text.equalsIgnoreCase("###0")) {
                        if (parts == null) {
                            formatType = 2;
                            break;
                        }
                        if (parts.length == 2) {
                            boolean red = false;
                            int colorCount = CellsConstantsObj.RED_ARRAY.length;
                            while (true) {
                                if (--colorCount >= 0) {
                                    if (!parts[1].toUpperCase().contains(CellsConstantsObj.RED_ARRAY[colorCount])) continue;
                                    red = true;
                                    break;
                                }
                                break;
                            }
                            // A '[' (code 91) without a red color name sets formatType to 1 only
                            // so that the next test returns 11. A bracket is therefore accepted
                            // only when the second section also holds a RED_ARRAY entry.
                            if (!red && parts[1].indexOf(91) != -1) {
                                formatType = 1;
                            }
                            if (formatType != 0 || !parts[1].contains("#")) return 11;
                            // Trace: "###0;-###0" splits into {"###0","-###0"}. The second section
                            // has no red name and no '[', has '#' and has '-', so it gives 2 when
                            // the first section parses to the single text "###0".
                            if (red || parts[1].indexOf(40) != -1 || parts[1].indexOf(45) != -1) {
                                formatType = 2;
                                break;
                            }
                            return 11;
                        }
                        // Three sections returned 11 before parsing, so only four sections reach
                        // this point and give 2.
                        if (parts.length != 4) return 11;
                        formatType = 2;
                        break;
                    }
                    return 11;
                }
                case 2: {
                    // {1,5} returns 1 directly, skipping the final parts check. It needs '#' in
                    // the first text, or a space or ')' in the second.
                    if (Arrays.equals(codeArray, PATTERN_1_5)) {
                        if (codedTexts[0].text.contains("#") || codedTexts[1].text.contains(" ") || codedTexts[1].text.contains(")")) {
                            return 1;
                        }
                        return 11;
                    }
                    // The first coded text must equal a CurrencyItemObj.formatSym entry. With
                    // sections, a two-section format must repeat that symbol in its second
                    // section, and the scan stops above index 0, so entry 0 is never compared.
                    if (Arrays.equals(codeArray, PATTERN_0_1) || Arrays.equals(codeArray, PATTERN_3_1)) {
                        if (parts != null) {
                            boolean currency = false;
                            String currencySymbol = codedTexts[0].text;
                            if (parts.length == 1 || parts.length == 2 && parts[1].contains(currencySymbol)) {
                                int currencyCount = CurrencyItemObj.formatSym.length;
                                while (--currencyCount >= 1) {
                                    if (!currencySymbol.equals(CurrencyItemObj.formatSym[currencyCount])) continue;
                                    currency = true;
                                    break;
                                }
                                if (currency) {
                                    formatType = 2;
                                    break;
                                }
                                return 11;
                            }
                            return 11;
                        }
                        // With no sections, the scan stops above index 4, so entries 0 to 3 are
                        // not accepted on this path.
                        boolean currency = false;
                        String currencySymbol = codedTexts[0].text;
                        int currencyCount = CurrencyItemObj.formatSym.length;
                        while (--currencyCount >= 4) {
                            if (!currencySymbol.equals(CurrencyItemObj.formatSym[currencyCount])) continue;
                            currency = true;
                            break;
                        }
                        if (currency) {
                            formatType = 2;
                            break;
                        }
                        return 11;
                    }
                    // {1,0} gives 6 when the first text does not start with '?' and the second
                    // ends with '%'.
                    if (Arrays.equals(codeArray, PATTERN_1_0) && !codedTexts[0].text.startsWith("?") && codedTexts[1].text.endsWith("%")) {
                        formatType = 6;
                        break;
                    }
                    return 11;
                }
                case 3: {
                    // {1,0,1} with '#' in the first text and "." as the second: no sections or
                    // four sections give 2. Two sections also need '#' in the second section, plus
                    // a red name, '(' or '-'.
                    if (Arrays.equals(codeArray, PATTERN_1_0_1)) {
                        if (codedTexts[0].text.contains("#") && codedTexts[1].text.equals(".")) {
                            if (parts != null) {
                                if (parts.length == 2) {
                                    boolean red = false;
                                    int colorCount = CellsConstantsObj.RED_ARRAY.length;
                                    while (--colorCount >= 0) {
                                        if (!parts[1].toUpperCase().contains(CellsConstantsObj.RED_ARRAY[colorCount])) continue;
                                        red = true;
                                        break;
                                    }
                                    if (!parts[1].contains("#")) return 11;
                                    if (red || parts[1].indexOf(40) != -1 || parts[1].indexOf(45) != -1) {
                                        formatType = 2;
                                        break;
                                    }
                                    return 11;
                                }
                                if (parts.length != 4) return 11;
                                formatType = 2;
                                break;
                            }
                            formatType = 2;
                            break;
                        }
                        // The '#' test runs first, so a first text holding both characters takes
                        // the branch above. With '0' only, just a two-section format gives 1.
                        if (codedTexts[0].text.contains("0") && codedTexts[1].text.equals(".")) {
                            if (parts == null) return 11;
                            if (parts.length != 2) return 11;
                            formatType = 1;
                            break;
                        }
                        return 11;
                    }
                    // Character 34 is '"'. These four shapes give 2 only when patternCode contains
                    // no '"' anywhere.
                    if ((Arrays.equals(codeArray, PATTERN_0_1_5) || Arrays.equals(codeArray, PATTERN_1_0_3) || Arrays.equals(codeArray, PATTERN_3_1_5) || Arrays.equals(codeArray, PATTERN_3_0_1)) && patternCode.indexOf(34) == -1) {
                        formatType = 2;
                        break;
                    }
                    return 11;
                }
                case 4: {
                    // {1,0,1,5} returns 1 directly for no sections or two sections; four sections
                    // give 11.
                    if (Arrays.equals(codeArray, PATTERN_1_0_1_5)) {
                        if (codedTexts[0].text.contains("#") || codedTexts[3].text.contains(" ") || codedTexts[3].text.contains(")")) {
                            if (parts == null) {
                                return 1;
                            }
                            if (parts.length <= 2) {
                                return 1;
                            }
                            return 11;
                        }
                        return 11;
                    }
                    // Follows the same currency rule as two codes, but only for exactly two
                    // sections with the symbol repeated in the second.
                    if (Arrays.equals(codeArray, PATTERN_0_1_0_1)) {
                        if (parts != null && parts.length == 2) {
                            boolean currency = false;
                            String currencySymbol = codedTexts[0].text;
                            if (parts[1].indexOf(currencySymbol) != -1) {
                                int currencyCount = CurrencyItemObj.formatSym.length;
                                while (--currencyCount >= 1) {
                                    if (!currencySymbol.equals(CurrencyItemObj.formatSym[currencyCount])) continue;
                                    currency = true;
                                    break;
                                }
                                if (currency) {
                                    formatType = 2;
                                    break;
                                }
                                return 11;
                            }
                            return 11;
                        }
                        return 11;
                    }
                    // These five shapes give 2 unless patternCode contains a '"'.
                    if (Arrays.equals(codeArray, PATTERN_1_0_3_5) || Arrays.equals(codeArray, PATTERN_1_5_0_3) || Arrays.equals(codeArray, PATTERN_3_1_0_1) || Arrays.equals(codeArray, PATTERN_3_0_1_5) || Arrays.equals(codeArray, PATTERN_1_0_1_3)) {
                        if (patternCode.indexOf(34) != -1) {
                            return 11;
                        }
                        formatType = 2;
                        break;
                    }
                    // {5,4,1,5} gives 3 when the first text is " " or "-" and the fourth contains
                    // '&' (code 38). Every other sequence goes to the checks inside.
                    if (!(Arrays.equals(codeArray, PATTERN_5_4_1_5) && (" ".equals(codedTexts[0].text) || "-".equals(codedTexts[0].text)) && codedTexts[3].text.indexOf(38) != -1)) {
                        // {1,0,1,0} whose first text does not start with '#' gives 6 when the
                        // fourth text ends with '%', and 11 otherwise.
                        if (Arrays.equals(codeArray, PATTERN_1_0_1_0) && !codedTexts[0].text.startsWith("#")) {
                            if (codedTexts[3].text.endsWith("%")) {
                                formatType = 6;
                                break;
                            }
                            return 11;
                        }
                        // {1,0,1,25} gives 7 with no further text checks.
                        if (Arrays.equals(codeArray, PATTERN_1_0_1_25)) {
                            formatType = 7;
                            break;
                        }
                        // {1,0,23,1} also needs the fourth text to equal "00", ignoring case, to
                        // give 8.
                        if (Arrays.equals(codeArray, PATTERN_1_0_23_1) && codedTexts[3].text.equalsIgnoreCase("00")) {
                            formatType = 8;
                            break;
                        }
                        return 11;
                    }
                    formatType = 3;
                    break;
                }
                case 5: {
                    // The four shapes listed first give 2 when patternCode has no '"'. Otherwise,
                    // the two shapes that start with a " " or "-" text give 3.
                    if (!(Arrays.equals(codeArray, PATTERN_0_1_0_1_5) || Arrays.equals(codeArray, PATTERN_1_0_1_0_3) || Arrays.equals(codeArray, PATTERN_3_1_0_1_5) || Arrays.equals(codeArray, PATTERN_3_0_1_0_1))) {
                        if ((Arrays.equals(codeArray, PATTERN_5_0_4_1_5) || Arrays.equals(codeArray, PATTERN_5_3_4_1_5)) && (" ".equals(codedTexts[0].text) || "-".equals(codedTexts[0].text))) {
                            formatType = 3;
                            break;
                        }
                        if (Arrays.equals(codeArray, PATTERN_1_0_1_25_1) || Arrays.equals(codeArray, PATTERN_1_0_1_25_0)) {
                            // The {1,0,1,25,…} shapes are rejected only when both the third and
                            // the fifth texts are "??". Either one alone still gives 7.
                            if ("??".equals(codedTexts[2].text) && "??".equals(codedTexts[4].text)) return 11;
                            formatType = 7;
                            break;
                        }
                        return 11;
                    }
                    if (patternCode.indexOf(34) != -1) {
                        return 11;
                    }
                    formatType = 2;
                    break;
                }
                case 6: {
                    // Splits the same way as five codes: three shapes give 2 when there is no '"',
                    // and three shapes with a leading " " or "-" text give 3.
                    if (!(Arrays.equals(codeArray, PATTERN_1_0_1_0_3_5) || Arrays.equals(codeArray, PATTERN_1_0_1_5_0_3) || Arrays.equals(codeArray, PATTERN_3_0_1_0_1_5))) {
                        if ((Arrays.equals(codeArray, PATTERN_5_4_1_0_1_5) || Arrays.equals(codeArray, PATTERN_5_3_0_4_1_5) || Arrays.equals(codeArray, PATTERN_5_4_1_0_3_5)) && (" ".equals(codedTexts[0].text) || "-".equals(codedTexts[0].text))) {
                            formatType = 3;
                            break;
                        }
                        return 11;
                    }
                    if (patternCode.indexOf(34) != -1) {
                        return 11;
                    }
                    formatType = 2;
                    break;
                }
                case 7: {
                    if (Arrays.equals(codeArray, PATTERN_5_0_4_1_0_1_5) || Arrays.equals(codeArray, PATTERN_5_4_1_5_0_3_5) || Arrays.equals(codeArray, PATTERN_5_3_4_1_0_1_5) || Arrays.equals(codeArray, PATTERN_5_4_1_0_1_3_5)) {
                        if (" ".equals(codedTexts[0].text) || "-".equals(codedTexts[0].text)) {
                            // Seven codes need exactly four sections. The '0' count after ".0" in
                            // the first section must also equal the '?' count in the third. For
                            // example, "0.00" and "??" both count 2, giving 3.
                            if (parts == null || parts.length != 4) return 11;
                            int division = FormatTypeResolver.countChar(parts[0], '0', true);
                            int numerator = FormatTypeResolver.countChar(parts[2], '?', false);
                            if (division != numerator) {
                                return 11;
                            }
                            formatType = 3;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 8: {
                    // Eight and nine codes accept only fixed shapes whose first text is " " or
                    // "-", and these give 3.
                    if (Arrays.equals(codeArray, PATTERN_5_3_0_4_1_0_1_5) || Arrays.equals(codeArray, PATTERN_5_4_1_0_1_0_3_5)) {
                        if (" ".equals(codedTexts[0].text) || "-".equals(codedTexts[0].text)) {
                            formatType = 3;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                case 9: {
                    if (Arrays.equals(codeArray, PATTERN_5_4_1_0_1_5_0_3_5)) {
                        if (" ".equals(codedTexts[0].text) || "-".equals(codedTexts[0].text)) {
                            formatType = 3;
                            break;
                        }
                        return 11;
                    }
                    return 11;
                }
                default: {
                    return 11;
                }
            }
        } else {
            return 11;
        }
        // A 2 reached with no sections becomes 11, so every branch above that sets 2 while parts
        // is null ends as 11. Codes returned earlier skip this step.
        if (formatType == 2 && parts == null) {
            formatType = 11;
        }
        return formatType;
    }

    /**
     * Counts occurrences of c in text. When invert is true, only positions from the '0' of the
     * first ".0" onward are counted; when it is false, the whole text is counted.
     */
    private static int countChar(String text, char c, boolean invert) {
        int count = 0;
        // indexOf gives -1 when ".0" is absent, so start becomes 0 and the whole text is counted.
        // For "0.000" start is 2, and counting '0' gives 3.
        int start = text.indexOf(".0") + 1;
        if (invert) {
            for (int i = text.length(); --i >= start; i = i) {
                if (text.charAt(i) != c) continue;
                ++count;
            }
        } else {
            int i = text.length();
            while (--i >= 0) {
                if (text.charAt(i) != c) continue;
                ++count;
            }
        }
        return count;
    }

    /**
     * Splits at semicolons that NumberFormatter.isUnquotedAt accepts and returns two, three or
     * four sections, keeping empty ones. Null input, zero or more than three such semicolons, or a
     * false result from isUnquotedAt at the end position all give null. For example, "0;-0;@"
     * gives {"0","-0","@"} when none of its semicolons is quoted.
     */
    public static String[] splitFormatSections(String formatText) {
        int index4;
        int index3;
        int index2;
        if (formatText != null && NumberFormatter.isUnquotedAt(formatText, formatText.length())) {
            int cnt = 0;
            int index1 = -1;
            index2 = -1;
            index3 = -1;
            index4 = -1;
            int s = 0;
            // cnt goes up at the semicolon itself, so each index records the position of the
            // first, second or third separator. The -1 checks keep only the first position seen
            // for each count.
            for (int i = 0; i < formatText.length(); ++i) {
                if (formatText.charAt(i) == ';' && NumberFormatter.isUnquotedAt(formatText, i)) {
                    ++cnt;
                }
                switch (cnt) {
                    case 1: {
                        if (index1 != -1) break;
                        index1 = i;
                        break;
                    }
                    case 2: {
                        if (index2 != -1) break;
                        index2 = i;
                        break;
                    }
                    case 3: {
                        if (index3 != -1) break;
                        index3 = i;
                    }
                }
            }
            // A fourth separator pushes cnt past 3, where no case matches, so null is returned.
            switch (cnt) {
                case 1: {
                    s = index1 + 1;
                    return new String[]{formatText.substring(0, index1), formatText.substring(s, formatText.length())};
                }
                case 2: {
                    s = index2 + 1;
                    index4 = index1 + 1;
                    return new String[]{formatText.substring(0, index1), formatText.substring(index4, index2), formatText.substring(s, formatText.length())};
                }
                case 3: {
                    s = index3 + 1;
                    index4 = index2 + 1;
                    return new String[]{formatText.substring(0, index1), formatText.substring(index1 + 1, index2), formatText.substring(index4, index3), formatText.substring(s, formatText.length())};
                }
            }
        }
        return null;
    }

    /**
     * Looks for an exact match, ignoring case, in four CellsConstantsObj lists in order. CHN_DATE
     * and CHN_DATE_FORMAT give 4, and CHN_TIME and CHN_TIME_FORMAT give 5. No match gives -1,
     * which detectFormatType treats as a signal to go on to splitting and parsing. Each list is
     * scanned from its last entry down.
     */
    private static int matchDateTimeFormat(String formatText) {
        String[] chinaDate = CellsConstantsObj.CHN_DATE;
        String[] chinaDateFormat = CellsConstantsObj.CHN_DATE_FORMAT;
        String[] chinaTime = CellsConstantsObj.CHN_TIME;
        String[] chinaTimeFormat = CellsConstantsObj.CHN_TIME_FORMAT;
        int formatLength = chinaDate.length;
        while (--formatLength >= 0) {
            if (!chinaDate[formatLength].equalsIgnoreCase(formatText)) continue;
            return 4;
        }
        formatLength = chinaDateFormat.length;
        while (--formatLength >= 0) {
            if (!chinaDateFormat[formatLength].equalsIgnoreCase(formatText)) continue;
            return 4;
        }
        formatLength = chinaTime.length;
        while (--formatLength >= 0) {
            if (!chinaTime[formatLength].equalsIgnoreCase(formatText)) continue;
            return 5;
        }
        formatLength = chinaTimeFormat.length;
        while (--formatLength >= 0) {
            if (!chinaTimeFormat[formatLength].equalsIgnoreCase(formatText)) continue;
            return 5;
        }
        return -1;
    }
}
