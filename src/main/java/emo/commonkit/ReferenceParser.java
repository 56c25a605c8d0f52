/*
 * Turns reference text such as "A1:B5", "R[-1]C2", "Sheet1!$A$1" or "path\[Book]Sheet!A1", or a
 * name, into a FormulaToken. The static entry points choose the anchor row and column and the R1C1
 * flag, then hand off to the ReferenceParser that FormulaEvaluator.getCache() returns. Its
 * instance methods convert the text to half-width and split it at the last '!'. parseQualifiedName
 * or parseQualifiedNameStrict fill the path, book and sheet fields from the part before the '!'.
 * fillReference then parses one or two corners with parseA1 or parseR1C1 into indexA–D and
 * flagA–D, or the text is kept as a range name, and the token's type decides whether it is
 * returned. Each instance keeps one token that every parse resets and refills, so a returned token
 * is overwritten by that instance's next call.
 */
package emo.commonkit;

import emo.commonkit.format.CellFormatUtil;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ss.formula.token.Token;
import emo.ss.formula2.FormulaEvaluator;
import emo.style.FormulaToken;

/**
 * Parses a textual cell/range reference into a reusable {@link FormulaToken}.
 *
 * Instances of this class are intended to be single-threaded (each parse call
 * mutates an internal, reusable token). The static parse methods use the shared
 * instance returned by {@link FormulaEvaluator#getCache()}.
 */
public final class ReferenceParser {

    /**
     * The single reusable token that every instance parse resets, fills and returns, so callers
     * receive the same object each time.
     */
    private final FormulaToken parser;

    public ReferenceParser() {
        this.parser = new FormulaToken();
    }

    /**
     * Parses one R1C1 corner into bounds {row, rowAbs, col, colAbs}, where 1 marks absolute and 0
     * relative. Returns 0 for a cell, 1 for a whole row (R part only), 2 for a whole column (C
     * part only) and -1 for bad text. Example with row 10 and col 4: "R2C[3]" gives row 1 absolute
     * and col 7 relative, and returns 0.
     */
    private static int parseR1C1(String coord, int row, int col, int[] bounds) {
        int length = coord.length();
        int index;
        // A leading 'R' runs up to the first 'C' or to the end of the text; text with no 'R' must
        // start with 'C' below.
        if (coord.charAt(0) == 'R') {
            index = coord.indexOf('C');
            if (index == -1) {
                index = length;
            }
            String rpart = coord.substring(1, index);

            bounds[0] = row;
            // An empty part ("R" alone) means offset 0, so the anchor row is used as a relative
            // row.
            if (rpart.length() == 0) {
                bounds[1] = 0;
            } else if (rpart.charAt(0) == '[') {
                if (rpart.charAt(rpart.length() - 1) != ']') {
                    return -1;
                }
                rpart = rpart.substring(1, rpart.length() - 1);
                bounds[1] = 0;
            } else {
                bounds[1] = 1;
            }

            if (rpart.length() > 0) {
                bounds[0] = Integer.parseInt(rpart);
                if (bounds[1] == 0) {
                    if (bounds[0] > 1048575 || bounds[0] < -1048575) {
                        return -1;
                    }
                    // A relative offset is added to the anchor and masked to 20 bits, so it wraps
                    // instead of failing: row 2 with R[-5] gives (2-5) & 0xFFFFF = 1048573.
                    bounds[0] = (row + bounds[0]) & 0xFFFFF;
                } else {
                    // Absolute R1C1 rows are 1-based, so R1 becomes index 0 and R0 is rejected.
                    bounds[0] -= 1;
                    if (bounds[0] < 0 || bounds[0] > 1048575) {
                        return -1;
                    }
                }
            }
        } else {
            // No 'R' part: index 0 makes the column step below look at the whole text.
            index = 0;
        }

        if (index < length) {
            coord = coord.substring(index);
            if (coord.charAt(0) != 'C') {
                return -1;
            }

            String cpart = coord.substring(1);
            bounds[2] = col;
            if (cpart.length() == 0) {
                bounds[3] = 0;
            } else if (cpart.charAt(0) == '[') {
                if (cpart.charAt(cpart.length() - 1) != ']') {
                    return -1;
                }
                cpart = cpart.substring(1, cpart.length() - 1);
                bounds[3] = 0;
            } else {
                bounds[3] = 1;
            }

            if (cpart.length() > 0) {
                bounds[2] = Integer.parseInt(cpart);
                if (bounds[3] == 0) {
                    if (bounds[2] > 16383 || bounds[2] < -16383) {
                        return -1;
                    }
                    // Column offsets wrap within the 14-bit range of 16384 columns, in the same
                    // way as rows.
                    bounds[2] = (col + bounds[2]) & 0x3FFF;
                } else {
                    bounds[2] -= 1;
                    if (bounds[2] < 0 || bounds[2] > 16383) {
                        return -1;
                    }
                }
            }
            // fillReference starts bounds at -1, so -1 here means the text had no R part, e.g.
            // "C3", which becomes a whole-column reference with its row flag set.
            if (bounds[0] == -1) {
                bounds[1] = 1;
                return 2;
            }
            return 0;
        }

        // Only an R part was present, e.g. "R5", so this is a whole-row reference with its column
        // flag set.
        bounds[3] = 1;
        return 1;
    }

    /**
     * Parses one A1 corner such as "$B$3", "B", "5" or "$5" into the same four-int bounds layout
     * as parseR1C1 and returns the same codes: 0 cell, 1 whole row, 2 whole column, -1 invalid.
     */
    private static int parseA1(String coord, int[] bounds) {
        int colStart = coord.charAt(0) == '$' ? 1 : 0;
        int length = coord.length();

        int index = colStart;
        while (index < length && CellFormatUtil.isLetter(coord.charAt(index))) {
            index++;
        }

        // Column part present
        if (index > colStart) {
            String cpart = coord.substring(colStart, index);
            // parseColumnIndex gives -1 for more than three letters, so "ABCD1" fails here, and
            // the 16383 limit rejects columns past XFD.
            bounds[2] = parseColumnIndex(cpart);
            if (bounds[2] < 0 || bounds[2] > 16383) {
                return -1;
            }
            // colStart is 1 only when a '$' came before the letters, so it doubles as the column's
            // absolute flag.
            bounds[3] = colStart;
        }

        // No row part: whole column reference
        if (index >= length) {
            // For example "$C" yields column 2, absolute, with the row flag set and the row left
            // at -1.
            bounds[1] = 1;
            return 2;
        }

        // Drop the column part; a lone leading '$' is kept as the row's marker
        if (colStart == 0 || index != 1) {
            coord = coord.substring(index);
        }
        length = coord.length();
        int rowStart = coord.charAt(0) == '$' ? 1 : 0;

        // Any non-digit after the optional '$', such as in "B3X", rejects the corner.
        for (int k = rowStart; k < length; k++) {
            if (!CellFormatUtil.isDigit(coord.charAt(k))) {
                return -1;
            }
        }

        try {
            // Rows are 1-based in A1 text, so "12" gives index 11. An empty digit string ("B$") or
            // one that overflows int throws, and that is caught below.
            bounds[0] = Integer.parseInt(coord.substring(rowStart)) - 1;
            if (bounds[0] < 0 || bounds[0] > 1048575) {
                return -1;
            }
            bounds[1] = rowStart != 0 ? 1 : 0;
        } catch (NumberFormatException e) {
            return -1;
        }

        // Row part without a column: whole row reference
        if (bounds[2] == -1) {
            bounds[3] = 1;
            return 1;
        }
        return 0;
    }

    /**
     * Load a document reference token; the shared token is used when a sheet is given.
     */
    public static FormulaToken parseDocumentRef(Token token, SheetView book)
    {
        // With a sheet, the returned token is the one held by the getCache() instance, so the next
        // parse on that instance refills it. Without a sheet, each call creates its own token.
        FormulaToken ref = book != null ? FormulaEvaluator.getCache().parser : new FormulaToken();
        ref.loadFromToken(token, book);
        return ref;
    }

    /** Parse a reference using the sheet's own R1C1 flag. */
    public static FormulaToken parseReference(String expr, SheetView book) {
        // Unlike parseReferenceFlagged, this reads the workbook's R1C1 flag without looking at the
        // sheet's force-A1 setting, and it calls getWorkbook on book, so book must not be null.
        return parseReferenceByFlag(expr, book, book.getWorkbook().isRCFlag());
    }

    public static FormulaToken parseReferenceAt(String expr, SheetView book, int row, int col) {
        return parseReferenceFlagged(expr, book, row, col, null);
    }

    public static FormulaToken parseReferenceFlagged(String expr, SheetView book, int row, int col, Boolean flag) {
        if (book == null) {
            return null;
        }
        boolean rcFlag;
        if (flag != null) {
            rcFlag = flag;
        } else {
            // Without an explicit flag, a sheet forced to A1 style overrides the workbook's R1C1
            // setting.
            rcFlag = book.isForceA1Style() ? false : book.getWorkbook().isRCFlag();
        }
        return parseReferenceRc(expr, book, row, col, rcFlag);
    }

    public static FormulaToken parseReferenceRc(String expr, SheetView book, int row, int col, boolean rcFlag) {
        if (book == null) {
            return null;
        }
        // Relative R1C1 parts are resolved against row and col.
        return FormulaEvaluator.getCache().parseInstanceRef(expr, book, row, col, rcFlag);
    }

    public static FormulaToken parseReferenceDefault(String expr, SheetView book, Boolean flag) {
        // The sheet's active cell becomes the anchor for relative R1C1 parts.
        return parseReferenceFlagged(expr, book, book.getActiveRow(), book.getActiveColumn(), flag);
    }

    public static FormulaToken parseReferenceByFlag(String expr, SheetView book, boolean rcFlag) {
        // Resolves text only as a name that is not a reference; see parseInstanceStrict.
        return FormulaEvaluator.getCache().parseInstanceStrict(expr, book, rcFlag);
    }

    public static FormulaToken parseSheetReference(String expr, Workbook wb, int row, int col) {
        // Resolves against whichever sheet wb.getSheet() returns.
        return parseReferenceAt(expr, wb.getSheet(), row, col);
    }

    /** Parse from serialized bytes, delegating to the shared parser. */
    public static FormulaToken parseBytes(byte[] data, int offset, SheetView book, int context) {
        // The result is the shared token of the getCache() instance, filled by readBytes.
        return FormulaEvaluator.getCache().parseBytesInstance(data, offset, book, context);
    }

    /**
     * Remove the surrounding quotes of a quoted reference token.
     * A doubled quote is an escape and is collapsed to a single quote.
     *
     * @return the unquoted text, or null if the reference is malformed
     */
    public static String unquoteText(String text, char quote) {
        // Text that does not start with a quote is returned unchanged. Inside quotes, each quote
        // found is taken as the first of a doubled pair: it is kept once and the character after
        // it is skipped. For the apostrophe, a later quote that does not sit directly after it
        // yields null. Example: "'It''s'" gives inner "It''s", the pair at 2 collapses, and the
        // result is "It's".
        int length = text.length();
        if (length == 0) {
            return text;
        }

        StringBuilder buffer = null;
        // The full-width form of the quote is accepted wherever the ASCII one is, both as the
        // opening quote and inside the text.
        char altQuote = CellFormatUtil.toFullWidth(quote);
        if (text.charAt(0) == quote || text.charAt(0) == altQuote) {
            buffer = new StringBuilder();
            // The last character is dropped as the closing quote without being checked here.
            // parseQualifiedName checks it on prefix before calling.
            String inner = text.substring(1, length - 1);
            length -= 2;

            int index = 0;
            while (index < length) {
                int i1 = inner.indexOf(quote, index);
                int i2 = inner.indexOf(altQuote, index);
                int i = 0;
                // Takes the nearer of the two quote kinds. When neither is found, i becomes -1 and
                // the rest of the text is copied.
                if (i1 < i2 && i1 != -1 || i2 == -1) {
                    i = 0 + i1;
                } else {
                    i = 0 + i2;
                }

                if (i == -1) {
                    buffer.append(inner.substring(index, length));
                    break;
                } else {
                    if (quote == '\'') {
                        int sep = i + 1;
                        int i3 = inner.indexOf(quote, sep);
                        i2 = inner.indexOf(altQuote, sep);
                        // For example, inner "a'b'c" fails here because the next quote (at 3) is
                        // not at sep (2).
                        if (i3 != -1 && i3 != sep || i2 != -1 && i2 != sep) {
                            return null;
                        }
                    }

                    // This keeps the text up to and including the first quote of the pair, and
                    // index skips past the second one.
                    buffer.append(inner.substring(index, i + 1));
                    index = i + 2;
                }
            }

            text = buffer.toString();
        }

        return text;
    }

    /**
     * Gives whole-row or whole-column ranges their full extent in the missing dimension: type 1
     * spans columns 0–16383, type 2 spans rows 0–1048575.
     */
    private static void clampBounds(int type, int[] bounds1, int[] bounds2) {
        if (type == 1) {
            bounds1[2] = 0;
            bounds2[2] = 16383;
        } else if (type == 2) {
            bounds1[0] = 0;
            bounds2[0] = 1048575;
        }
    }

    private static boolean isAllowedChar(char c, boolean flag) {
        for (int index = CellTextUtil.invalidFileChars.length - 1; index >= 0; index--) {
            // When flag is set, '*' and '?' are let through even if CellTextUtil.invalidFileChars
            // lists them.
            if (c == CellTextUtil.invalidFileChars[index] && (!flag || c != '*' && c != '?')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidRowNumber(String value) {
        boolean verified = false;
        try {
            int number = Integer.parseInt(value);
            // The 1-based limit of 1048576 matches the 0-based 1048575 that parseA1 accepts.
            // Non-numeric or overflowing text is caught and gives false.
            if (1 <= number && number <= 1048576) {
                verified = true;
            }
        } catch (Exception exception2) {
        }
        return verified;
    }

    /**
     * Parses "corner" or "corner:corner" into cellRef's indexA–D and flagA–D and returns whether
     * it succeeded. cellRef is written only at the end, after every check passes, so a false
     * result leaves the token untouched.
     */
    private static boolean fillReference(String sref, int row, int col, boolean flag, FormulaToken cellRef) {
        // 58 is the character code of ':'. A -1 result means a single corner.
        int mid = sref.indexOf(58);
        int[] bounds1 = {-1, -1, -1, -1};

        String first = mid == -1 ? sref : sref.substring(0, mid);
        // Uppercasing lets lower-case 'r', 'c' and column letters match.
        first = first.trim().toUpperCase();
        int type;
        try {
            // An empty part makes charAt throw, and an oversized number makes parseInt throw. Both
            // become false.
            type = flag ? parseR1C1(first, row, col, bounds1) : parseA1(first, bounds1);
        } catch (Exception exception) {
            return false;
        }

        // In A1 mode a lone row or column such as "B" or "5" is not a reference, whereas "B:D" or
        // "3:5" is.
        if (type == -1 || !flag && type != 0 && mid == -1) {
            return false;
        }

        // In R1C1 mode a lone row or column reference becomes a range over itself
        if (flag && type != 0) {
            if (mid > -1) {
                // The raw first characters of both parts must match, so "R1:C2" is rejected.
                // Leading spaces also count here, since sref is not trimmed.
                if (sref.charAt(0) != sref.charAt(mid + 1)) {
                    return false;
                }
            } else {
                mid = sref.length();
                // For example "R3" becomes "R3:R3", and mid points at the added colon.
                sref = sref + ":" + sref;
            }
        }

        if (mid > -1) {
            int[] bounds2 = {-1, -1, -1, -1};
            String second = sref.substring(mid + 1).trim().toUpperCase();
            int type2;
            try {
                type2 = flag ? parseR1C1(second, row, col, bounds2) : parseA1(second, bounds2);
            } catch (Exception exception) {
                return false;
            }

            // Mixed kinds such as "A1:C" (cell and column) are rejected.
            if (type != type2) {
                return false;
            }

            // Normalize so that bounds1 holds the upper-left corner
            if (bounds1[0] > bounds2[0]) {
                // Each absolute flag moves with its index. For example, "B5:A2" ends as rows 1–4
                // and columns 0–1.
                int swap = bounds1[0];
                bounds1[0] = bounds2[0];
                bounds2[0] = swap;

                swap = bounds1[1];
                bounds1[1] = bounds2[1];
                bounds2[1] = swap;
            }

            if (bounds1[2] > bounds2[2]) {
                int swap = bounds1[2];
                bounds1[2] = bounds2[2];
                bounds2[2] = swap;

                swap = bounds1[3];
                bounds1[3] = bounds2[3];
                bounds2[3] = swap;
            }

            // For example, A1 "3:5" leaves both column indexes at -1 until they are set to 0 and
            // 16383 here.
            clampBounds(type, bounds1, bounds2);

            cellRef.indexC = bounds2[0];
            cellRef.flagC = bounds2[1] == 1;
            cellRef.indexD = bounds2[2];
            cellRef.flagD = bounds2[3] == 1;
        }

        // A single cell writes only the A and B fields, so C and D keep whatever the token held
        // before.
        cellRef.indexA = bounds1[0];
        cellRef.flagA = bounds1[1] == 1;
        cellRef.indexB = bounds1[2];
        cellRef.flagB = bounds1[3] == 1;

        return true;
    }

    /**
     * Split a qualifying prefix ("path[book]sheet" or "sheet:sheet") into the
     * token's path, book and sheet names. The first argument is the half-width
     * form of the second.
     */
    public static boolean parseQualifiedName(String prefix, String upperReferer, FormulaToken ref) {
        // Like parseQualifiedNameStrict except that sheet names are checked with
        // CellTextUtil.isValidSheetName. Positions found in the half-width prefix are used to cut
        // upperReferer, so both strings are expected to have the same length.
        int endedx = prefix.length();
        if (prefix.charAt(0) == '\'') {
            // A quoted prefix needs at least three characters and a closing apostrophe. The
            // pre-decrement makes endedx point at that closing quote.
            if (endedx <= 2 || prefix.charAt(--endedx) != '\'') {
                return false;
            }
            prefix = unquoteText(prefix, '\'');
            if (prefix == null) {
                return false;
            }

            // The original-width text is unquoted as well, so that both strings stay aligned.
            upperReferer = unquoteText(upperReferer, '\'');
            endedx = prefix.length();
        }

        int endp = prefix.lastIndexOf(']');
        int endu = upperReferer.lastIndexOf('/');
        int endf = upperReferer.lastIndexOf('\\');
        // The later of '/' and '\' ends the directory part. It is -1 when there is neither.
        endu = endf >= endu ? endf : endu;

        if (endp > -1) {
            // A book name must follow the separator directly in brackets. For example,
            // "C:\d\[B.xls]S" gives dirPath "C:\d\", baseName "B.xls" and sheet "S".
            if (endu >= endedx - 1 || prefix.charAt(endu + 1) != '[') {
                return false;
            }

            ref.dirPath = upperReferer.substring(0, endu + 1);
            ref.baseName = upperReferer.substring(endu + 2, endp);
        } else if (endu != -1) {
            ref.dirPath = upperReferer.substring(0, endu + 1);
            ref.baseName = upperReferer.substring(endu + 1);
            return true;
        }

        // With no ']' (endp is -1) the whole text is the sheet name. "[Book]" alone leaves it
        // empty and fails.
        ref.sheetName = upperReferer.substring(endp + 1);
        if (ref.sheetName.length() == 0) {
            return false;
        }

        // An ASCII or full-width colon separates a sheet range. For example "Sheet1:Sheet3" gives
        // sheetName "Sheet1" and sheetAlias "Sheet3".
        endp = ref.sheetName.indexOf(58);
        if (endp < 0) {
            endp = ref.sheetName.indexOf((char)65306);
        }

        if (endp == 0) {
            return false;
        } else if (endp > 0) {
            ref.sheetAlias = ref.sheetName.substring(endp + 1);
            if (!CellTextUtil.isValidSheetName(ref.sheetAlias)) {
                return false;
            }
            ref.sheetName = ref.sheetName.substring(0, endp);
        }

        if (!CellTextUtil.isValidSheetName(ref.sheetName)) {
            return false;
        }

        return true;
    }

    /**
     * Check a sheet name: 1 to 31 characters, no leading or trailing quote and
     * no disallowed character. When {@code sheetName} is set, '*' and '?' are accepted.
     */
    private static boolean isValidName(String name, boolean sheetName) {
        // The limit of 31 applies to the length before half-width conversion, and the same length
        // is used after it.
        int length = name.length();
        if (length == 0 || length > 31) {
            return false;
        }

        name = CellFormatUtil.toHalfWidth(name);
        // The name is rejected if it starts or ends with an apostrophe.
        if (name.charAt(0) != '\'' && name.charAt(length - 1) != '\'') {
            for (int k = 0; k < length; k++) {
                if (!isAllowedChar(name.charAt(k), sheetName)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Parse a cell reference, range or name relative to the sheet's current
     * position, using the sheet's R1C1 setting.
     *
     * @param testString the text to parse
     * @param book       the sheet the reference belongs to
     */
    public static FormulaToken parseCellOrRange(String testString, SheetView book) {
        return parseReferenceDefault(testString, book, null);
    }

    /** Parse a cell reference or defined name with the shared parser. */
    public static FormulaToken parseWithKernel(String expr, SheetView replaceBook, int row, int col, Boolean flag) {
        return FormulaEvaluator.getCache().parseInstanceBoxed(expr, replaceBook, row, col, flag);
    }

    /** @return whether the text is a valid column name */
    public static boolean isValidColumn(String text) {
        // One or two characters pass if all are letters. Three letters must also not go past
        // column 16384.
        int length = text.length();
        if (length == 0 || length > 3) {
            return false;
        }

        text = text.toUpperCase();
        if (length == 1) {
            return CellFormatUtil.isLetter(text.charAt(0));
        }

        if (length == 2) {
            char c1 = text.charAt(0);
            char c2 = text.charAt(1);
            return CellFormatUtil.isLetter(c1) && CellFormatUtil.isLetter(c2);
        }

        int ch1 = text.charAt(0);
        int ch2 = text.charAt(1);
        int ch3 = text.charAt(2);
        if (!CellFormatUtil.isLetter((char)ch1) || !CellFormatUtil.isLetter((char)ch2) || !CellFormatUtil.isLetter((char)ch3)) {
            return false;
        }

        // After uppercasing, subtracting 'A' (65) gives 0 for 'A', and each digit is shifted up by
        // one below.
        ch1 -= 65;
        ch2 -= 65;
        ch3 -= 65;
        // For example, "XFD" gives 24·676 + 6·26 + 4 = 16384 and passes, while "XFE" gives 16385
        // and fails.
        return (ch1 + 1) * 676 + (ch2 + 1) * 26 + ch3 + 1 <= 16384;
    }

    /** Variant of {@link #parseQualifiedName(String, String, FormulaToken)} that checks sheet names with {@link #isValidName(String, boolean)}. */
    public static boolean parseQualifiedNameStrict(String prefix, String upperReferer, FormulaToken ref) {
        // Same steps as parseQualifiedName. The difference is that sheetAlias is checked with
        // isValidName without wildcards, and sheetName is checked with '*' and '?' allowed.
        int endedx = prefix.length();
        if (prefix.charAt(0) == '\'') {
            if (endedx <= 2 || prefix.charAt(--endedx) != '\'') {
                return false;
            }
            prefix = unquoteText(prefix, '\'');
            if (prefix == null) {
                return false;
            }

            upperReferer = unquoteText(upperReferer, '\'');
            endedx = prefix.length();
        }

        int endp = prefix.lastIndexOf(']');
        int endu = upperReferer.lastIndexOf('/');
        int endf = upperReferer.lastIndexOf('\\');
        endu = endf >= endu ? endf : endu;

        if (endp > -1) {
            if (endu >= endedx - 1 || prefix.charAt(endu + 1) != '[') {
                return false;
            }

            ref.dirPath = upperReferer.substring(0, endu + 1);
            ref.baseName = upperReferer.substring(endu + 2, endp);
        } else if (endu != -1) {
            ref.dirPath = upperReferer.substring(0, endu + 1);
            ref.baseName = upperReferer.substring(endu + 1);
            return true;
        }

        ref.sheetName = upperReferer.substring(endp + 1);
        if (ref.sheetName.length() == 0) {
            return false;
        }

        endp = ref.sheetName.indexOf(58);
        if (endp < 0) {
            endp = ref.sheetName.indexOf((char)65306);
        }

        if (endp == 0) {
            return false;
        } else if (endp > 0) {
            ref.sheetAlias = ref.sheetName.substring(endp + 1);
            if (!isValidName(ref.sheetAlias, false)) {
                return false;
            }
            ref.sheetName = ref.sheetName.substring(0, endp);
        }

        if (!isValidName(ref.sheetName, true)) {
            return false;
        }

        return true;
    }

    /**
     * Turns one to three letters into a 0-based column index and gives -1 for an empty string,
     * more than three characters or a non-letter.
     */
    private static int parseColumnIndex(String letters) {
        int len = letters.length();
        if (len > 3) {
            return -1;
        } else if (len == 0) {
            return -1;
        }

        letters = letters.toUpperCase();
        int index = letters.charAt(0);
        if (!CellFormatUtil.isLetter((char)index)) {
            return -1;
        }

        index -= 65;
        if (len > 1) {
            int ch2 = letters.charAt(1);
            if (!CellFormatUtil.isLetter((char)ch2)) {
                return -1;
            }

            // Multi-letter names are bijective base 26: "AA" goes 0 → 1 → 1·26 + 0 = 26, and "XFD"
            // reaches 630·26 + 3 = 16383.
            index++;
            ch2 -= 65;
            index = index * 26 + ch2;
            if (len == 3) {
                int ch3 = letters.charAt(2);
                if (!CellFormatUtil.isLetter((char)ch3)) {
                    return -1;
                }

                index++;
                ch3 -= 65;
                index = index * 26 + ch3;
            }
        }

        return index;
    }

    /**
     * Parses an optionally qualified cell reference, range or name and returns the shared token,
     * or null when the result's type is not one this method accepts.
     */
    private FormulaToken parseInstanceBoxed(String text, SheetView book, int row, int col, Boolean flag) {
        if (book == null) {
            return null;
        }

        if (text == null || text.length() == 0) {
            return null;
        }

        int offset;
        // The token is reset before the qualifier is parsed, so path and sheet fields from earlier
        // parses do not carry over.
        parser.reset();
        String upperReferer;
        String halfWidth = CellFormatUtil.toHalfWidth(text);

        // Only the last '!' separates the qualifier. A '!' at the very start or end, as in "!A1"
        // or "Sheet1!", yields null.
        offset = halfWidth.lastIndexOf('!');
        if (offset == 0 || offset == halfWidth.length() - 1) {
            return null;
        }

        // A '!' before the last apostrophe lies inside a quoted name, e.g. "'a!b'", so the text is
        // not split there.
        if (offset > 0 && offset > halfWidth.lastIndexOf('\'')) {
            String prefix = halfWidth.substring(0, offset);
            // The original-width prefix is passed as well, so the stored names keep their original
            // characters.
            upperReferer = text.substring(0, offset);
            if (!parseQualifiedNameStrict(prefix, upperReferer, parser)) {
                return null;
            }

            offset = offset + 1;
            halfWidth.substring(offset);
            text = text.substring(offset);
        }

        // This uppercases the original-width text that follows the qualifier.
        upperReferer = text.toUpperCase();
        boolean rcFlag;
        if (flag != null) {
            rcFlag = flag.booleanValue();
        } else {
            rcFlag = book.isForceA1Style() ? false : book.getWorkbook().isRCFlag();
        }

        // On failure, only text that CellTextUtil.isReservedName accepts is kept as rangeName.
        // Anything else yields null.
        if (!fillReference(upperReferer, row, col, rcFlag, parser)) {
            if (!rcFlag && fillReference(upperReferer, 0, 0, false, parser)) {
                return null;
            }

            if (!CellTextUtil.isReservedName(text)) {
                return null;
            }
            parser.rangeName = text;
        }

        parser.book = book;
        short type = parser.getType();
        // The type is read only after book is set. Only the six listed type codes are returned.
        if (type != 3 && type != 4 && type != 15 && type != 107 && type != 17 && type != 18) {
            return null;
        }

        return parser;
    }

    /**
     * Parse a reference relative to the sheet's current position with an
     * explicit R1C1 flag.
     */
    public static FormulaToken parseReferenceStrict(String expr, SheetView book, boolean rcFlag) {
        return parseReferenceRc(expr, book, book.getActiveRow(), book.getActiveColumn(), rcFlag);
    }

    public void reset() {
        this.parser.reset();
    }

    /**
     * Resolves text only as a qualified name, with qualifiers checked by parseQualifiedName.
     */
    public FormulaToken parseInstanceStrict(String text, SheetView book, boolean flag) {
        if (text == null || text.length() == 0) {
            return null;
        }

        String upperReferer = CellFormatUtil.toHalfWidth(text);
        int offset = upperReferer.lastIndexOf('!');
        if (offset == 0 || offset == upperReferer.length() - 1) {
            return null;
        }

        parser.reset();
        if (offset > 0 && offset > upperReferer.lastIndexOf('\'')) {
            String prefix = upperReferer.substring(0, offset);
            if (!parseQualifiedName(prefix, text.substring(0, offset), parser)) {
                return null;
            }

            ++offset;
            upperReferer = upperReferer.substring(offset);
            text = text.substring(offset);
        }

        // In A1 mode, text that parses as a cell or range is refused as a name. In R1C1 mode this
        // check is skipped.
        if (!flag && fillReference(upperReferer, 0, 0, false, parser)) {
            return null;
        } else if (!CellTextUtil.isReservedName(text)) {
            return null;
        } else {
            parser.rangeName = text;
            parser.book = book;
            short type = parser.getType();
            // Only the two listed type codes count as names here.
            return (type == 15 || type == 107) ? parser : null;
        }
    }

    /**
     * Like parseInstanceBoxed, but the qualifier uses parseQualifiedName and the half-width text
     * is parsed. Any text that fails fillReference is kept as rangeName without the reserved-name
     * check.
     */
    private FormulaToken parseInstanceRef(String reftext, SheetView book, int curRow, int curCol, boolean rcFlag) {
        if (reftext == null || reftext.length() == 0) {
            return null;
        }

        parser.reset();
        String reftext2 = CellFormatUtil.toHalfWidth(reftext);
        int offset = reftext2.lastIndexOf('!');
        if (offset == 0 || offset == reftext2.length() - 1) {
            return null;
        }

        if (offset > 0 && offset > reftext2.lastIndexOf('\'')) {
            String prefix = reftext2.substring(0, offset);
            if (!parseQualifiedName(prefix, reftext.substring(0, offset), parser)) {
                return null;
            }

            ++offset;
            reftext2 = reftext2.substring(offset);
            reftext = reftext.substring(offset);
        }

        // Not a cell reference: keep the text as a range name
        if (!fillReference(reftext2.toUpperCase(), curRow, curCol, rcFlag, parser)) {
            // rangeName keeps the original text after the qualifier, not the half-width form.
            parser.rangeName = reftext;
        }

        parser.book = book;
        short type = parser.getType();
        // The token is returned for types 3, 4, 17 and 18, and null for any other type.
        return type != 3 && type != 4 ? (type != 17 && type != 18 ? null : parser) : parser;
    }

    /**
     * Fills the shared token from the bytes at index and returns it without checking the result.
     */
    public FormulaToken parseBytesInstance(byte[] bt, int index, SheetView book, int rccode) {
        parser.readBytes(bt, index, book, rccode);
        return parser;
    }

}
