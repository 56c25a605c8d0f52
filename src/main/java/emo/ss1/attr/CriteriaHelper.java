/*
 * Static helpers that test sheet cell values against filter-style criteria and adjust the ranges
 * those criteria apply to. matchCondition and matchConditionAlt pick a test by a numeric typeId.
 * Each unwraps the cell value from any ValueWrapper. It then tests either the cell's formatted,
 * trimmed text (via TextSearch or matchText), plain doubles, or
 * ConditionalFormatter.compareValues. isEmptyValue, unwrapValue and isBlank feed those tests,
 * while parseNumber and unescapeWildcards prepare condition input. trimRange and isSameRange read
 * cells and merged ranges from a SheetView, and nothing is kept between calls.
 */
package emo.ss1.attr;

import com.android.a.a.g;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.NumberFormatter2;
import app.doors.CellRange;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.cellref.SingleCellUtil;
import emo.ss.cellref.TextSearch;
import emo.ss.d.sorted.IndexedWeight;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.format.ConditionalFormatter;
import emo.style.TextStyle;

import java.util.Vector;

public class CriteriaHelper {

    /**
     * Maps a value to a small code: 0 for null or an unrecognised type, -1 for a String or
     * ComposeElement, and 1 for a Boolean. A Number gives 3, unless attr has a frame whose
     * frameType is 4 or 5, in which case that frame type is returned. A ValueWrapper is resolved
     * recursively with the same attr, so a wrapped Number yields the same code as a bare one.
     */
    public static int valueTypeCode(Object value, TextStyle attr) {
        if (value == null) return 0;
        if (value instanceof Number) {
            int frameType = 0;
            // Without hasFrame, frameType stays 0, so a Number falls through to 3.
            if (attr != null && attr.hasFrame) {
                frameType = attr.frameType;
            }
            return frameType == 4 ? 4 : frameType == 5 ? 5 : 3;
        }
        if (value instanceof String || value instanceof ComposeElement)
            return -1;
        if (value instanceof Boolean)
            return 1;
        if (value instanceof ValueWrapper) {
            return valueTypeCode(((ValueWrapper) value).getValue(), attr);
        }
        return 0;
    }

    /**
     * Removes one row or column from each edge that equals the given row or col and holds only
     * null cell values. Only those edges are checked, so at most one row and one column are
     * dropped per side. Example: r spans rows 2..5, row is 2 and every cell of row 2 in the column
     * span is null, so the result starts at row 3.
     */
    public static CellRange trimRange(SheetView sheet, CellRange r, int row, int col) {
        int startRow = r.getStartRow(), endRow = r.getEndRow(), startCol = r.getStartColumn(), endCol = r.getEndColumn();
        // Negative starts are clamped to 0 so the scans below read only non-negative indices.
        if (startCol < 0) startCol = 0;
        if (startRow < 0) startRow = 0;
        if (row == startRow) {
            boolean empty = true;
            for (int c = startCol; c <= endCol; c++) {
                if (sheet.getCellValue(row, c) != null) {
                    empty = false;
                    break;
                }
            }
            if (empty) startRow++;
        }
        if (row == endRow) {
            boolean empty = true;
            for (int c = startCol; c <= endCol; c++) {
                if (sheet.getCellValue(row, c) != null) {
                    empty = false;
                    break;
                }
            }
            if (empty) endRow--;
        }
        // The column scans use the row bounds already trimmed above, so an emptied edge row is not
        // scanned again.
        if (col == startCol) {
            boolean empty = true;
            for (int rr = startRow; rr <= endRow; rr++) {
                if (sheet.getCellValue(rr, col) != null) {
                    empty = false;
                    break;
                }
            }
            if (empty) startCol++;
        }
        if (col == endCol) {
            boolean empty = true;
            for (int rr = startRow; rr <= endRow; rr++) {
                if (sheet.getCellValue(rr, col) != null) {
                    empty = false;
                    break;
                }
            }
            if (empty) endCol--;
        }

        // If trimming leaves the start two past the end, both are widened back by one. Example: a
        // one-row range 5..5 with row 5 empty becomes start 6 and end 4, and is set back to 5..5.
        if (startRow - endRow == 2) {
            startRow--;
            endRow++;
        }
        if (startCol - endCol == 2) {
            startCol--;
            endCol++;
        }
        return new CellRange(startRow, startCol, endRow, endCol);
    }

    /**
     * Peels nested ValueWrapper layers until a non-wrapper remains; null and any other value come
     * back unchanged.
     */
    public static Object unwrapValue(Object v) {
        if (v instanceof ValueWrapper) return unwrapValue(((ValueWrapper) v).getValue());
        return v;
    }

    /**
     * The manager must be an AutoShapeManager, otherwise the cast throws ClassCastException.
     */
    public static void resetCache(SheetView sheet) {
        AutoShapeManager manager = (AutoShapeManager) sheet.getAutoShapeManager();
        manager.getShapeState().reset();
    }

    /**
     * Writes c only when getColorAt returns a different reference. The test uses identity (!=),
     * not equals, so an equal but distinct object is still written.
     */
    public static void setIfChanged(SheetView sheet, int mask, g c) {
        if (sheet.getColorAt(mask) != c) { // choice: mask is the column index of the getColorAt/setColorAt pair
            sheet.setColorAt(mask, c);
        }
    }

    /**
     * True when SingleCellUtil treats the ranges as a single cell, or when the list holds exactly
     * one range that matches, edge for edge, the merged range found at its top-left corner. More
     * than one range gives false. An empty list that SingleCellUtil does not accept reaches
     * get(0), which throws.
     */
    public static boolean isSameRange(SheetView sheet, Vector<CellRange> ranges) {
        if (SingleCellUtil.isSingleCellRange(ranges)) return true;
        if (ranges.size() > 1) return false;
        CellRange r = ranges.get(0);
        int sr = r.getStartRow(), er = r.getEndRow(), sc = r.getStartColumn(), ec = r.getEndColumn();
        CellRange n = sheet.getMergedRange(sr, sc);
        return n != null && (n.getStartRow() == sr && n.getEndRow() == er && n.getStartColumn() == sc && n.getEndColumn() == ec);
    }

    /**
     * Decides whether one cell value meets a criterion chosen by typeId; a typeId of 0 or below
     * always passes. Cell text is the value formatted with the cell's format through the workbook
     * when sheet is given, or toString otherwise, then trimmed. fuzzyMatch routes to TextSearch
     * pattern tests. Otherwise numbers are compared as doubles, and the remaining cases fall to
     * case-insensitive equality, ConditionalFormatter.compareValues or matchText.
     */
    public static boolean matchCondition(SheetView sheet, boolean unknownConditionRet, Object cellValue, int row, int col,
                                         int typeId, Object compareTo, String stringValue, boolean fuzzyMatch, boolean weightMode, IndexedWeight weight) {
        if (typeId <= 0) return true;
        Object conditionValue = compareTo;
        // For typeId 1 to 6, an empty stringValue means a test for an empty cell. A cell that
        // isEmptyValue accepts passes every type except 2, and a non-empty cell passes only 2.
        if (typeId < 7 && typeId > 0) {
            if (stringValue == null || stringValue.length() == 0) {
                if (isEmptyValue(cellValue, unknownConditionRet)) {
                    return typeId != 2;
                }
                return typeId == 2;
            }
            // A null cell with a non-empty criterion passes only typeId 2.
            if (cellValue == null) return typeId == 2;
        } else if (conditionValue == null) {
            conditionValue = "";
        }
        Object v = unwrapValue(cellValue);
        boolean cellIsNumber = v instanceof Number;
        if (fuzzyMatch) {
            // A numeric cell is never pattern-matched here. It passes only typeId 2, 8, 10 or 12,
            // whose fuzzy tests below are negations.
            if (cellIsNumber) {
                return typeId == 2 || typeId == 10 || typeId == 8 || typeId == 12;
            }
            String text;
            if (sheet != null) {
                text = CellTextUtil.formatValue(sheet.getWorkbook(), v, sheet.getCellFormat(row, col));
            } else {
                text = v.toString();
            }
            if (text != null && text.length() > 0) {
                text = text.trim();
            }
            // ret[0] and ret[1] are read as the start and end of the hit, so matched requires the
            // hit to span the whole text. The sixth argument is set only for typeId 1 and 2.
            int[] ret = TextSearch.find(stringValue, text, false, false, true, typeId == 1 || typeId == 2, 0);
            boolean matched = ret != null && ret[0] == 0 && ret[1] == text.length();
            switch (typeId) {
                case 1:
                    return matched;
                case 2:
                    return !matched;
                case 3:
                    return !matched;
                case 6:
                    return matched;
                case 7:
                    // A hit starting at offset 0 is enough; where it ends is not checked.
                    return ret != null && ret[0] == 0;
                // With empty text the loop below never runs and the result is false. Otherwise the
                // first hit found from the latest start offset decides, and it must end exactly at
                // the text's length.
                case 9: {
                    if (ret == null) return false;
                    int textLen = text.length();
                    boolean mm = false;
                    // search from each later start position for a match ending at the text's end
                    for (int i = textLen; i > 0; i--) {
                        if ((ret = TextSearch.find(stringValue, text, false, false, true, false, i - 1)) != null) {
                            mm = ret[1] == textLen;
                            break;
                        }
                    }
                    return mm;
                }
                case 10:
                    // Passes when there is no hit, or the hit does not reach the end of the text.
                    return ret == null || ret[1] != text.length();
                case 11:
                    return ret != null;
                case 12:
                    return ret == null;
                // typeId 5 never passes in fuzzy mode, while 4 and any type not listed always
                // pass.
                case 5:
                    return false;
                case 8:
                    // Passes when there is no hit, or the hit does not start at offset 0.
                    return ret == null || ret[0] != 0;
                default:
                    return true;
            }
        }
        // In weightMode the condition counts as numeric when weight.getIndex() is 0 or more, and
        // getWeight() replaces conditionValue as the number compared. weight must be non-null in
        // that mode.
        boolean conditionIsNumber = weightMode ? weight.getIndex() >= 0 : conditionValue instanceof Number;
        if (typeId >= 2 && typeId <= 6) {
            // When exactly one of cell and condition is numeric, only typeId 2 passes. When
            // neither is numeric, control falls through to the text tests.
            boolean f = cellIsNumber ^ conditionIsNumber;
            if (f) {
                return typeId == 2;
            }
            // Example: cell 7 and condition 5 give true for typeId 3 (7 > 5) and false for typeId
            // 5 (7 < 5).
            if (cellIsNumber) {
                double dv = cellIsNumber ? ((Number) v).doubleValue() : 0;
                double cv = 0;
                if (weightMode) {
                    cv = weight.getWeight();
                } else if (conditionIsNumber) {
                    cv = ((Number) conditionValue).doubleValue();
                }
                switch (typeId) {
                    case 2:
                        return !(dv == cv);
                    case 3:
                        return dv > cv;
                    case 6:
                        return dv <= cv;
                    case 4:
                        return dv >= cv;
                    case 5:
                        return dv < cv;
                }
                return true;
            }
        }
        // For typeId 1 with two numbers, a zero result from NumberFormatter2.subtract passes at
        // once. A nonzero result fails in weightMode; otherwise it falls through, so the formatted
        // text can still equal stringValue.
        if (cellIsNumber && conditionIsNumber && typeId == 1) {
            double cv;
            if (weightMode) {
                cv = weight.getWeight();
            } else {
                cv = ((Number) conditionValue).doubleValue();
            }
            double flag = NumberFormatter2.subtract(cv, ((Number) v).doubleValue());
            if (flag == 0) return true;
            if (weightMode) return false;
        }
        String text;
        if (sheet != null) {
            text = CellTextUtil.formatValue(sheet.getWorkbook(), v, sheet.getCellFormat(row, col));
        } else {
            text = v.toString();
        }
        if (text != null && text.length() > 0) {
            text = text.trim();
        }
        // A null formatted text passes every type.
        if (text == null) return true;
        switch (typeId) {
            case 1:
                return text.equalsIgnoreCase(stringValue);
            case 2:
                return !text.equalsIgnoreCase(stringValue);
            case 3:
                // Non-numeric values for types 3 to 6 are passed to compareValues with operator
                // codes 4, 6, 5 and 7 in that order.
                return ConditionalFormatter.compareValues(v, conditionValue, null, 4, false);
            case 4:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 6, false);
            case 5:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 5, false);
            case 6:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 7, false);
            case 8:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                // These types compare text with stringValue as a prefix, suffix or contained
                // pattern inside matchText.
                return matchText(text, stringValue, typeId);
        }
        return true;
    }

    /**
     * Empty means null, an empty or all-space String, or a Number equal to zero, but the Number
     * case applies only when unknownConditionRet is set. Wrappers are unwrapped first, and any
     * other value, such as a Boolean, is not empty.
     */
    public static boolean isEmptyValue(Object value, boolean unknownConditionRet) {
        if (value == null) return true;
        value = unwrapValue(value);
        if (value instanceof String) {
            String s = (String) value;
            if (s.length() == 0) return true;
            return isBlank(s);
        }
        if (value instanceof Number && unknownConditionRet) {
            return ((Number) value).doubleValue() == 0;
        }
        return false;
    }

    /**
     * True if s contains '~', '*' or '?'; s must not be null.
     */
    public static boolean hasWildcard(String s) {
        return s.indexOf('~') != -1 || s.indexOf("*") != -1 || s.indexOf("?") != -1;
    }

    /**
     * True when every char satisfies Character.isSpaceChar, which accepts ordinary and no-break
     * spaces but not tabs or newlines. An empty string gives true.
     */
    public static boolean isBlank(String s) {
        char[] buf = s.toCharArray();
        for (char ch : buf) {
            if (!Character.isSpaceChar(ch)) return false;
        }
        return true;
    }

    /**
     * Case-insensitive tests of text against stringValue. Types 7 and 9 check a prefix or suffix
     * with regionMatches, 8 and 10 negate those, and 11 and 12 ask TextSearch for any hit or none.
     * Text shorter than the pattern cannot hold it, so only 8, 10 and 12 pass then. Example: text
     * 'report.doc' with pattern 'doc' and typeId 9 compares from offset 7 and passes.
     */
    private static boolean matchText(String text, String stringValue, int typeId) {
        int len0 = text.length(), len1 = stringValue.length();
        if (len0 < len1) {
            return typeId == 8 || typeId == 10 || typeId == 12;
        }
        switch (typeId) {
            case 11:
                return null != TextSearch.find(stringValue, text, false, false, true, false, 0);
            case 12:
                return null == TextSearch.find(stringValue, text, false, false, true, false, 0);
            case 7:
                return text.regionMatches(true, 0, stringValue, 0, len1);
            case 10:
                return !text.regionMatches(true, len0 - len1, stringValue, 0, len1);
            case 8:
                return !text.regionMatches(true, 0, stringValue, 0, len1);
            case 9:
                return text.regionMatches(true, len0 - len1, stringValue, 0, len1);
        }
        return true;
    }

    /**
     * Copies s up to the first unescaped '?' or '*', dropping that character and all after it, and
     * turns '~?' and '~*' into a literal '?' and '*'. Example: 'a~*b*c' yields 'a*b'.
     */
    public static String unescapeWildcards(String s) {
        int len = s.length();
        char[] cc = new char[len];
        int k = 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            // A tilde before any other character, or at the end, is kept as is.
            if (ch == '~') {
                char next = i + 1 < len ? s.charAt(i + 1) : ch;
                if (next != '?' && next != '*') {
                    if (ch == '?' || ch == '*') {
                        break;
                    }
                    cc[k++] = ch;
                    continue;
                }
                // Skips past the escaped character so it is copied literally instead of ending the
                // copy as a wildcard.
                i++;
                cc[k++] = next;
            } else {
                if (ch == '?' || ch == '*') {
                    break;
                }
                cc[k++] = ch;
            }
        }
        return new String(cc, 0, k);
    }

    /**
     * Follows the same steps as matchCondition, except when typeId is 2 to 6 and exactly one of
     * cell and condition is numeric. In that case a non-numeric cell passes only typeId 3, and a
     * numeric cell passes only typeId 2. Example: text cell 'abc' against the number 5 with typeId
     * 3 gives true here but false in matchCondition.
     */
    public static boolean matchConditionAlt(SheetView sheet, boolean unknownConditionRet, Object cellValue, int row, int col, int typeId, Object compareTo,
                                            String stringValue, boolean fuzzyMatch, boolean weightMode, IndexedWeight weight) {
        if (typeId <= 0) return true;
        Object conditionValue = compareTo;
        if (typeId < 7 && typeId > 0) {
            if (stringValue == null || stringValue.length() == 0) {
                if (isEmptyValue(cellValue, unknownConditionRet)) {
                    return typeId != 2;
                }
                return typeId == 2;
            }
            if (cellValue == null) return typeId == 2;
        } else if (conditionValue == null) {
            conditionValue = "";
        }
        Object v = unwrapValue(cellValue);
        boolean cellIsNumber = v instanceof Number;
        if (fuzzyMatch) {
            if (cellIsNumber) {
                return typeId == 2 || typeId == 10 || typeId == 8 || typeId == 12;
            }
            String text;
            if (sheet != null) {
                text = CellTextUtil.formatValue(sheet.getWorkbook(), v, sheet.getCellFormat(row, col));
            } else {
                text = v.toString();
            }
            if (text != null && text.length() > 0) {
                text = text.trim();
            }
            int[] ret = TextSearch.find(stringValue, text, false, false, true, typeId == 1 || typeId == 2, 0);
            boolean matched = ret != null && ret[0] == 0 && ret[1] == text.length();
            switch (typeId) {
                case 1:
                    return matched;
                case 2:
                    return !matched;
                case 3:
                    return !matched;
                case 6:
                    return matched;
                case 7:
                    return ret != null && ret[0] == 0;
                case 9: {
                    if (ret == null) return false;
                    int textLen = text.length();
                    boolean mm = false;
                    // search from each later start position for a match ending at the text's end
                    for (int i = textLen; i > 0; i--) {
                        if ((ret = TextSearch.find(stringValue, text, false, false, true, false, i - 1)) != null) {
                            mm = ret[1] == textLen;
                            break;
                        }
                    }
                    return mm;
                }
                case 10:
                    return ret == null || ret[1] != text.length();
                case 11:
                    return ret != null;
                case 12:
                    return ret == null;
                case 5:
                    return false;
                case 8:
                    return ret == null || ret[0] != 0;
                default:
                    return true;
            }
        }
        boolean conditionIsNumber = weightMode ? weight.getIndex() >= 0 : conditionValue instanceof Number;
        if (typeId >= 2 && typeId <= 6) {
            boolean f = cellIsNumber ^ conditionIsNumber;
            if (f) {
                // A non-numeric cell against a numeric condition fails typeId 2 here, the reverse
                // of the numeric-cell case below.
                if (!cellIsNumber) return typeId == 3 || typeId == 1;
                return typeId == 2;
            }
            if (cellIsNumber) {
                double dv = cellIsNumber ? ((Number) v).doubleValue() : 0;
                double cv = 0;
                if (weightMode) {
                    cv = weight.getWeight();
                } else if (conditionIsNumber) {
                    cv = ((Number) conditionValue).doubleValue();
                }
                switch (typeId) {
                    case 2:
                        return !(dv == cv);
                    case 3:
                        return dv > cv;
                    case 6:
                        return dv <= cv;
                    case 4:
                        return dv >= cv;
                    case 5:
                        return dv < cv;
                }
                return true;
            }
        }
        // The zero-difference shortcut and the weightMode early false work as in matchCondition.
        if (cellIsNumber && conditionIsNumber && typeId == 1) {
            double cv;
            if (weightMode) {
                cv = weight.getWeight();
            } else {
                cv = ((Number) conditionValue).doubleValue();
            }
            double flag = NumberFormatter2.subtract(cv, ((Number) v).doubleValue());
            if (flag == 0) return true;
            if (weightMode) return false;
        }
        String text;
        if (sheet != null) {
            text = CellTextUtil.formatValue(sheet.getWorkbook(), v, sheet.getCellFormat(row, col));
        } else {
            text = v.toString();
        }
        if (text != null && text.length() > 0) {
            text = text.trim();
        }
        if (text == null) return true;
        switch (typeId) {
            case 1:
                return text.equalsIgnoreCase(stringValue);
            case 2:
                return !text.equalsIgnoreCase(stringValue);
            case 3:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 4, false);
            case 4:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 6, false);
            case 5:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 5, false);
            case 6:
                return ConditionalFormatter.compareValues(v, conditionValue, null, 7, false);
            case 8:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                return matchText(text, stringValue, typeId);
        }
        return true;
    }

    /**
     * Returns null for null or empty text. It returns the double from
     * FormulaEvaluator.calcValueIn, boxed as a Double, when that is a number, and returns the
     * original text otherwise.
     */
    public static Object parseNumber(String text) {
        if (text == null || text.length() == 0) return null;
        double d = FormulaEvaluator.calcValueIn(text, null);
        // NaN means the text is not a number
        return d == d ? d : text;
    }
}
