/*
 * Builds spreadsheet number-format codes from a set of dialog options (decimal places, thousands
 * flag, negative-number style, currency index) and applies the result to the workbook's current
 * selection as one undoable edit. applyFormat is the entry point. For a category selection it
 * resets the options to that category's defaults. For any other id it first reads the active
 * cell's format, derives the options from it, resets to the category, and then applies the one
 * changed option through applyAttribute. Option changes go through buildFormats, which seeds
 * formatBuffer before a category builder prepends digits and writes formatCode. Every call shares
 * this instance's mutable fields, so the order of these steps matters.
 */
package emo.format;

import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.NumberFormatParser;
import emo.commonkit.format.NumberFormatter;
import emo.resource.object.ss.SSResourceObjectCons;
import emo.ss1.attr.AttrOps;
import emo.style.TextStyle;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class NumberFormatHelper {
    /**
     * Shared instance; every field below keeps its value between calls, so each applyFormat run
     * starts from whatever the previous run left behind.
     */
    public static NumberFormatHelper instance = new NumberFormatHelper();

    /**
     * Code being assembled; it is copied, after normalizeFormat, into the frameText of the style
     * that is applied.
     */
    private String formatCode = "";
    /**
     * Category number that ends up in style.frameType (for example 1 numbers, 2 currency, 3
     * accounting, 6 percent, 7 fraction, 8 plain).
     */
    private int formatType = 0;
    // candidate codes, picked by negativeStyle or joined for accounting formats
    private String[] formatCodes = new String[]{"", "", "", "", ""};
    /**
     * Count of decimal digits; buildFormats adds the decimal separator only when this is at least
     * 1.
     */
    private int decimalPlaces = 2;
    /**
     * Index into formatCodes for the number and currency builders; those builders fill slots 0 to
     * 4 in the same order, so one index works for both.
     */
    private int negativeStyle = 0;
    private boolean useThousands;
    /**
     * Index shared by SSResourceObjectCons.type, ACCOUNT_TYPE, formatSym and stringCurrency; it
     * must be non-negative and within stringCurrency.
     */
    private int currencyIndex = 0;
    private String currencySymbol;
    private String currencyText;
    /**
     * Recreated by every buildFormats call; the category builders prepend "#" or "#,##" to it in
     * place, so it must be fresh before each build.
     */
    private StringBuffer formatBuffer;

    /**
     * Joins s onto itself n times; n of zero or less gives the empty starting value.
     */
    private String repeat(int n, String s) {
        String result = "";
        for (int i = 0; i < n; i++) result = result + s;
        return result;
    }

    /**
     * Requires formatBuffer to hold the digit part from buildFormats. With decimalPlaces 0 and
     * useThousands true the buffer becomes "#,##0", and slot 0 reads "#,##0_ ;[Red]-#,##0_ ".
     */
    private void buildNumberFormats() {
        if (useThousands) {
            formatBuffer.insert(0, "#,##");
        } else {
            formatBuffer.insert(0, "#");
        }

        // Five variants of the same base: slot 0 red with minus, 1 plain, 2 red without minus, 3
        // parentheses, 4 red parentheses; detectNegativeStyle returns indices in this same order.
        String base = formatBuffer.toString();
        formatCodes[0] = base + "_ ;[Red]-" + base + "_ ";
        formatCodes[1] = base + "_ ";
        formatCodes[2] = base + ";[Red]" + base;
        formatCodes[3] = base + "_);(" + base + ")";
        formatCodes[4] = base + "_);[Red](" + base + ")";

        // negativeStyle must be 0 to 4 here, because unlike buildCurrencyFormats this builder does
        // not clamp it.
        formatCode = formatCodes[negativeStyle];
    }

    /**
     * Starts the digit pattern as "0", plus the locale decimal separator and the decimal places
     * when decimalPlaces is at least 1, and then hands it to the category builder chosen by type.
     */
    private void buildFormats(int type) {
        formatBuffer = new StringBuffer("0");
        if (decimalPlaces >= 1) {
            formatBuffer.append(CellFormatUtil.getDecimalSeparator());
            formatBuffer.append(repeat(decimalPlaces, ""));
        }

        // Types other than 1, 2, 3, 6 and 8 match no case, so formatCode keeps its previous value
        // and only formatBuffer is reset.
        switch (type) {
            case 1:
                buildNumberFormats();
                break;
            case 2:
                buildCurrencyFormats();
                break;
            case 3:
                buildAccountingFormats();
                break;
            case 6:
                buildPercentFormat();
                break;
            case 8:
                buildPlainFormat();
                break;
        }
    }

    // Applies a single option change from the format dialog and rebuilds the format code.
    private void applyAttribute(int id, Object value) {
        // Each id stores one option and rebuilds the code for its category; ids that pick from a
        // table (fraction, date, time, special) replace formatCode directly, without buildFormats.
        switch (id) {
            case 192:
                decimalPlaces = ((Integer) value).intValue();
                buildFormats(1);
                break;
            case 193:
                useThousands = ((Boolean) value).booleanValue();
                buildFormats(1);
                break;
            case 194:
                negativeStyle = ((Integer) value).intValue();
                buildFormats(1);
                break;
            case 196:
                decimalPlaces = ((Integer) value).intValue();
                buildFormats(8);
                break;
            case 198:
                int num = ((Integer) value).intValue();
                // Indices at or past the table's end fall back to entry 0; the index must still be
                // non-negative.
                if (num >= SSResourceObjectCons.stringFractionFormat.length) {
                    num = 0;
                }
                formatCode = SSResourceObjectCons.stringFractionFormat[num];
                // Only this table-based case sets formatType itself; for 213, 215 and 220 the
                // category number was already set by buildFormatResult before this method runs.
                formatType = 7;
                break;
            case 200:
                decimalPlaces = ((Integer) value).intValue();
                buildFormats(2);
                break;
            case 201:
                useThousands = ((Boolean) value).booleanValue();
                buildFormats(2);
                break;
            case 202:
                currencyIndex = ((Integer) value).intValue();
                buildFormats(2);
                break;
            case 203:
                negativeStyle = ((Integer) value).intValue();
                buildFormats(2);
                break;
            case 205:
                decimalPlaces = ((Integer) value).intValue();
                buildFormats(3);
                break;
            case 206:
                useThousands = ((Boolean) value).booleanValue();
                buildFormats(3);
                break;
            case 207:
                currencyIndex = ((Integer) value).intValue();
                buildFormats(3);
                break;
            case 209:
                decimalPlaces = ((Integer) value).intValue();
                buildFormats(6);
                break;
            case 210:
                useThousands = ((Boolean) value).booleanValue();
                buildFormats(6);
                break;
            case 211:
                negativeStyle = ((Integer) value).intValue();
                buildFormats(6);
                break;
            case 213:
                int dateIdx = ((Integer) value).intValue();
                // The list comes from getDateFormats, so the bound and the entry both follow the
                // locale check made on each call.
                if (dateIdx >= getDateFormats().length) {
                    dateIdx = 0;
                }
                formatCode = getDateFormats()[dateIdx];
                break;
            case 215:
                int timeIdx = ((Integer) value).intValue();
                if (timeIdx >= getTimeFormats().length) {
                    timeIdx = 0;
                }
                formatCode = getTimeFormats()[timeIdx];
                break;
            case 218:
                // Relative change: the value is added to the current count and floored at 0, so a
                // cell with two decimals and a value of -3 ends with 0.
                decimalPlaces += ((Integer) value).intValue();
                if (decimalPlaces < 0) {
                    decimalPlaces = 0;
                }
                // Uses formatType as read from the cell, because buildFormatResult has no case for
                // this id; a cell of type 6 is therefore rebuilt as a percentage.
                buildFormats(formatType);
                break;
            case 220:
                int specialIdx = ((Integer) value).intValue();
                if (specialIdx >= SSResourceObjectCons.stringSpecialFormat.length) {
                    specialIdx = 0;
                }
                formatCode = SSResourceObjectCons.stringSpecialFormat[specialIdx];
                break;
        }
    }

    /**
     * Returns true only when NumberFormatParser.countDecimals reports 3 or 4 for the code.
     */
    public static boolean isDateFormat(String format) {
        int decimals = NumberFormatParser.countDecimals(format);
        return decimals == 3 || decimals == 4;
    }

    /**
     * Looks only for a literal ".0", not the locale separator, and counts the zeros after the
     * first match. For "#,##0.00_ " the match is at index 5 and indices 6 and 7 are zeros, giving
     * 2; "0" gives 0.
     */
    public static int countDecimalZeros(String format) {
        int pos = format.indexOf(".0");
        if (pos == -1) {
            return 0;
        }

        int count = 0;
        for (int i = pos + 1; i < format.length() && format.charAt(i) == '0'; i++) {
            count++;
        }
        return count;
    }

    // Resets the state to the defaults of the chosen category and returns its default style.
    private TextStyle buildFormatResult(Workbook workbook, int formatType, Object value) {
        // The workbook and value arguments are not read. Ids group by category: 191 to 194
        // numbers, 195 and 196 plain, 197 and 198 fraction, 199 to 203 currency, 204 to 207
        // accounting, 208 to 211 percent, 212 and 213 date, 214 and 215 time, 216 text, 217
        // General, 219 and 220 special.
        TextStyle style = new TextStyle();
        style.hasFrame = true;
        switch (formatType) {
            case 191:
            case 192:
                // Categories rebuilt from options clear formatCode, while table-based categories
                // (fraction, date, time, special) start from their table's first entry; ids with
                // no case, such as 218, leave formatCode and formatType untouched.
                formatCode = "";
                style.frameText = "0.00";
                this.formatType = 1;
                style.frameType = 1;
                break;
            case 193:
                formatCode = "";
                style.frameText = "0.00";
                this.formatType = 1;
                style.frameType = 1;
                break;
            case 194:
                formatCode = "";
                style.frameText = "0.00";
                this.formatType = 1;
                style.frameType = 1;
                break;
            case 195:
                formatCode = "";
                style.frameText = "";
                this.formatType = 8;
                style.frameType = 8;
                break;
            case 196:
                formatCode = "";
                style.frameText = "";
                this.formatType = 8;
                style.frameType = 8;
                break;
            case 197:
                style.frameText = SSResourceObjectCons.stringFractionFormat[0];
                formatCode = SSResourceObjectCons.stringFractionFormat[0];
                this.formatType = 7;
                style.frameType = 7;
                break;
            case 198:
                style.frameText = SSResourceObjectCons.stringFractionFormat[0];
                formatCode = SSResourceObjectCons.stringFractionFormat[0];
                this.formatType = 7;
                style.frameType = 7;
                break;
            case 199:
                formatCode = "";
                style.frameText = "";
                this.formatType = 2;
                style.frameType = 2;
                break;
            case 200:
                formatCode = "";
                style.frameText = "";
                this.formatType = 2;
                style.frameType = 2;
                break;
            case 201:
                formatCode = "";
                style.frameText = "";
                this.formatType = 2;
                style.frameType = 2;
                break;
            case 202:
                formatCode = "";
                style.frameText = "";
                this.formatType = 2;
                style.frameType = 2;
                break;
            case 203:
                formatCode = "";
                style.frameText = "";
                this.formatType = 2;
                style.frameType = 2;
                break;
            case 204:
                formatCode = "";
                style.frameText = "";
                this.formatType = 3;
                style.frameType = 3;
                break;
            case 205:
                formatCode = "";
                style.frameText = "";
                this.formatType = 3;
                style.frameType = 3;
                break;
            case 206:
                formatCode = "";
                style.frameText = "";
                this.formatType = 3;
                style.frameType = 3;
                break;
            case 207:
                formatCode = "";
                style.frameText = "";
                this.formatType = 3;
                style.frameType = 3;
                break;
            case 208:
                formatCode = "";
                style.frameText = "0.00%";
                this.formatType = 6;
                style.frameType = 6;
                break;
            case 209:
                formatCode = "";
                style.frameText = "0.00%";
                this.formatType = 6;
                style.frameType = 6;
                break;
            case 210:
                formatCode = "";
                style.frameText = "0.00%";
                this.formatType = 6;
                style.frameType = 6;
                break;
            case 211:
                formatCode = "";
                style.frameText = "0.00%";
                this.formatType = 6;
                style.frameType = 6;
                break;
            case 212:
                style.frameText = getDateFormats()[0];
                formatCode = getDateFormats()[0];
                this.formatType = 4;
                style.frameType = 4;
                break;
            case 213:
                style.frameText = getDateFormats()[0];
                formatCode = getDateFormats()[0];
                this.formatType = 4;
                style.frameType = 4;
                break;
            case 214:
                style.frameText = getTimeFormats()[0];
                formatCode = getTimeFormats()[0];
                this.formatType = 5;
                style.frameType = 5;
                break;
            case 215:
                style.frameText = getTimeFormats()[0];
                formatCode = getTimeFormats()[0];
                this.formatType = 5;
                style.frameType = 5;
                break;
            case 216:
                formatCode = "";
                style.frameText = "@";
                this.formatType = 9;
                style.frameType = 9;
                break;
            case 217:
                formatCode = "";
                style.frameText = "General";
                this.formatType = 0;
                style.frameType = 0;
                break;
            case 219:
                style.frameText = SSResourceObjectCons.stringSpecialFormat[0];
                formatCode = SSResourceObjectCons.stringSpecialFormat[0];
                this.formatType = 10;
                style.frameType = 10;
                break;
            case 220:
                style.frameText = SSResourceObjectCons.stringSpecialFormat[0];
                formatCode = SSResourceObjectCons.stringSpecialFormat[0];
                this.formatType = 10;
                style.frameType = 10;
        }
        return style;
    }

    /**
     * Like buildNumberFormats it fills five negative-style slots, but it also places a currency
     * symbol before or after the digits according to a layout code. With useThousands false,
     * decimalPlaces 0 and layout 2, the base is the symbol, a space and "#0", and slot 3 is that
     * base plus "_);(" plus the base plus ")".
     */
    private void buildCurrencyFormats() {
        if (useThousands) {
            formatBuffer.insert(0, "#,##");
        } else {
            formatBuffer.insert(0, "#");
        }

        // Takes the first space-separated word of the currency name; index 0 always gives an empty
        // text.
        if (currencyIndex != 0) {
            currencyText = new StringTokenizer(SSResourceObjectCons.stringCurrency[currencyIndex], " ").nextToken();
            if (currencyText.equals("")) {
                currencyText = "";
            }
        } else {
            currencyText = "";
        }

        // currencies beyond the known symbol table use the "[$...]" form
        byte formatType;
        if (currencyIndex < SSResourceObjectCons.type.length) {
            formatType = SSResourceObjectCons.type[currencyIndex];
            currencySymbol = SSResourceObjectCons.formatSym[currencyIndex];
        } else {
            currencySymbol = "[$" + SSResourceObjectCons.stringCurrency[currencyIndex] + "]";
            formatType = 4;
        }

        // Layout codes 0 to 11 differ in the symbol's side, the space before the digits, and the
        // negative form. Layouts 4 and 11 put the minus after the symbol; 6, 9 and 10 use a
        // trailing minus; 5 and 7 use a minus instead of parentheses in slots 3 and 4.
        switch (formatType) {
            case 0:
                String fmt0 = currencySymbol + formatBuffer.toString();
                formatCodes[0] = fmt0 + ";[Red]-" + fmt0;
                formatCodes[1] = fmt0;
                formatCodes[2] = fmt0 + ";[Red]" + fmt0;
                formatCodes[3] = fmt0 + "_);(" + fmt0 + ")";
                formatCodes[4] = fmt0 + "_);[Red](" + fmt0 + ")";
                break;
            case 1:
                String fmt1 = currencySymbol + formatBuffer.toString();
                formatCodes[0] = fmt1 + ";[Red]-" + fmt1;
                formatCodes[1] = fmt1 + ";-" + fmt1;
                formatCodes[2] = fmt1 + ";[Red]" + fmt1;
                formatCodes[3] = fmt1 + "_);(" + fmt1 + ")";
                formatCodes[4] = fmt1 + "_);[Red](" + fmt1 + ")";
                break;
            case 2:
                String fmt2 = currencySymbol + " " + formatBuffer.toString();
                formatCodes[0] = fmt2 + ";[Red]-" + fmt2;
                formatCodes[1] = fmt2 + ";-" + fmt2;
                formatCodes[2] = fmt2 + ";[Red]" + fmt2;
                formatCodes[3] = fmt2 + "_);(" + fmt2 + ")";
                formatCodes[4] = fmt2 + "_);[Red](" + fmt2 + ")";
                break;
            case 3:
                String fmt3 = formatBuffer.toString() + " " + currencySymbol;
                formatCodes[0] = fmt3 + ";[Red]-" + fmt3;
                formatCodes[1] = fmt3 + ";-" + fmt3;
                formatCodes[2] = fmt3 + ";[Red]" + fmt3;
                formatCodes[3] = fmt3 + "_);(" + fmt3 + ")";
                formatCodes[4] = fmt3 + "_);[Red](" + fmt3 + ")";
                break;
            case 4:
                String fmt4 = currencySymbol + " " + formatBuffer.toString();
                formatCodes[0] = fmt4 + ";[Red]" + currencySymbol + " -" + formatBuffer.toString();
                formatCodes[1] = fmt4 + ";" + currencySymbol + " -" + formatBuffer.toString();
                formatCodes[2] = fmt4 + ";[Red]" + fmt4;
                formatCodes[3] = fmt4 + "_);(" + fmt4 + ")";
                formatCodes[4] = fmt4 + "_);[Red](" + fmt4 + ")";
                break;
            case 5:
                String fmt5 = currencySymbol + formatBuffer.toString();
                formatCodes[0] = fmt5 + ";[Red]-" + fmt5;
                formatCodes[1] = fmt5 + ";-" + fmt5;
                formatCodes[2] = fmt5 + ";[Red]" + fmt5;
                formatCodes[3] = fmt5 + ";-" + fmt5;
                formatCodes[4] = fmt5 + ";[Red]-" + fmt5;
                break;
            case 6:
                String fmt6 = formatBuffer.toString() + " " + currencySymbol;
                formatCodes[0] = fmt6 + "_-;[Red]" + fmt6 + "-";
                formatCodes[1] = fmt6 + "_-;" + fmt6 + "-";
                formatCodes[2] = fmt6 + ";[Red]" + fmt6;
                formatCodes[3] = fmt6 + "_);(" + fmt6 + ")";
                formatCodes[4] = fmt6 + "_);[Red](" + fmt6 + ")";
                break;
            case 7:
                String fmt7 = currencySymbol + " " + formatBuffer.toString();
                formatCodes[0] = fmt7 + ";[Red]-" + fmt7;
                formatCodes[1] = fmt7 + ";-" + fmt7;
                formatCodes[2] = fmt7 + ";[Red]" + fmt7;
                formatCodes[3] = fmt7 + ";-" + fmt7;
                formatCodes[4] = fmt7 + ";[Red]-" + fmt7;
                break;
            case 8:
                String fmt8 = formatBuffer.toString() + currencySymbol;
                formatCodes[0] = fmt8 + ";[Red]-" + fmt8;
                formatCodes[1] = fmt8 + ";-" + fmt8;
                formatCodes[2] = fmt8 + ";[Red]" + fmt8;
                formatCodes[3] = fmt8 + "_);(" + fmt8 + ")";
                formatCodes[4] = fmt8 + "_);[Red](" + fmt8 + ")";
                break;
            case 9:
                String fmt9 = currencySymbol + " " + formatBuffer.toString();
                formatCodes[0] = fmt9 + "_-;[Red]" + fmt9 + " -";
                formatCodes[1] = fmt9 + "_-;" + fmt9 + " -";
                formatCodes[2] = fmt9 + ";[Red]" + fmt9;
                formatCodes[3] = fmt9 + "_);(" + fmt9 + ")";
                formatCodes[4] = fmt9 + "_);[Red](" + fmt9 + ")";
                break;
            case 10:
                String fmt10 = formatBuffer.toString() + " " + currencySymbol;
                formatCodes[0] = formatBuffer.toString() + "_- " + currencySymbol + ";[Red]" + formatBuffer.toString() + "- " + currencySymbol;
                formatCodes[1] = formatBuffer.toString() + "_- " + currencySymbol + ";" + formatBuffer.toString() + "- " + currencySymbol;
                formatCodes[2] = fmt10 + ";[Red]" + fmt10;
                formatCodes[3] = fmt10 + "_);(" + fmt10 + ")";
                formatCodes[4] = fmt10 + "_);[Red](" + fmt10 + ")";
                break;
            case 11:
                String fmt11 = currencySymbol + formatBuffer.toString();
                formatCodes[0] = fmt11 + ";[Red]" + currencySymbol + "-" + formatBuffer.toString();
                formatCodes[1] = fmt11 + ";" + currencySymbol + "-" + formatBuffer.toString();
                formatCodes[2] = fmt11 + ";[Red]" + fmt11;
                formatCodes[3] = fmt11 + "_);(" + fmt11 + ")";
                formatCodes[4] = fmt11 + "_);[Red](" + fmt11 + ")";
        }

        // Clamps out-of-range styles to slot 0 before choosing; a negative value is not caught.
        if (negativeStyle > 4) {
            negativeStyle = 0;
        }
        formatCode = formatCodes[negativeStyle];
    }

    /**
     * Infers the currency index from an existing code; it returns 0 when a quoted text section
     * appears before the first ';' (character 59).
     */
    public static int detectCurrencyIndex(String format) {
        if (format.indexOf(59) != -1 && format.substring(1, format.indexOf(59)).contains("\"") && !format.contains("\"\\\"")) {
            return 0;
        }

        if (format.indexOf("$") != -1 || format.indexOf("") != -1 || format.indexOf(165) != -1) {
            if (format.indexOf("") != -1 && format.indexOf("") == -1) {
                return 1;
            }

            if ((format.indexOf("$#") == -1 && format.indexOf("$ *") == -1 && format.indexOf("$*") == -1) || format.indexOf("") != -1) {
                // Matching starts at index 3 of the symbol table and returns the first symbol that
                // occurs anywhere in the code, so an earlier symbol that is a substring of a later
                // one wins.
                for (int i = 3; i < SSResourceObjectCons.formatSym.length; i++) {
                    if (format.indexOf(SSResourceObjectCons.formatSym[i]) != -1) {
                        return i;
                    }
                }

                // Indices past the symbol table are matched by currency name; buildCurrencyFormats
                // renders such entries as "[$name]" once they are also past its type table.
                for (int i = SSResourceObjectCons.formatSym.length; i < SSResourceObjectCons.stringCurrency.length; i++) {
                    if (format.indexOf(SSResourceObjectCons.stringCurrency[i]) != -1) {
                        return i;
                    }
                }

                return 0;
            }
            return 2;
        }
        return 0;
    }

    // Reads the active cell's current format, then applies the requested change on top of it.
    private TextStyle buildFormatFromSheet(Workbook workbook, int formatType, Object value) {
        SheetView sheet = workbook.getSheet();
        int row = sheet.getActiveRow(); // choice: the active cell of the sheet (SheetView keeps no per-view active cell)
        int col = sheet.getActiveColumn();
        TextStyle style = AttrOps.getLibAttr(workbook.getLibSet(), sheet, row, col);
        // A cell with no style is treated as General with an empty code, which yields 0 decimals,
        // currency 0 and negative style 1.
        if (style == null) {
            formatCode = "";
            this.formatType = 0;
        } else {
            formatCode = style.frameText;
            this.formatType = style.frameType;
        }

        // Derives every option from the cell's code. For "0.00%", decimalPlaces becomes 2 and
        // negativeStyle becomes 1, because there is no red name and no ')'.
        decimalPlaces = countDecimalZeros(formatCode);
        currencyIndex = detectCurrencyIndex(formatCode);
        negativeStyle = detectNegativeStyle(formatCode);
        // The thousands flag takes isDateFormat's result, that is, whether countDecimals reports 3
        // or 4 for this code.
        useThousands = isDateFormat(formatCode);

        // Called for its effect on formatCode and formatType; its returned style is not used here.
        // The options derived above survive, because only these two fields are reset.
        buildFormatResult(workbook, formatType, value);
        // Must run after the reset, otherwise the reset would overwrite the changed option's code.
        // For "0.00%" with id 209 and value 3, the percent code is rebuilt with three decimals.
        applyAttribute(formatType, value);

        TextStyle finalStyle = new TextStyle();
        finalStyle.hasFrame = true;
        finalStyle.frameText = normalizeFormat(formatCode);
        // May differ from the type set by buildFormatResult, because the fraction case of
        // applyAttribute sets formatType 7 itself.
        finalStyle.frameType = this.formatType;
        return finalStyle;
    }

    /**
     * Builds a four-section code (positive;negative;zero;text), so negativeStyle plays no part and
     * only slots 0 to 3 are written; slot 4 keeps whatever an earlier build left.
     */
    private void buildAccountingFormats() {
        if (useThousands) {
            formatBuffer.insert(0, "#,##");
        } else {
            formatBuffer.insert(0, "#");
        }

        byte formatType;
        String symbol;
        // Uses the accounting layout table instead of the currency one; indices past it use layout
        // 4 with a "[$name]" symbol, and layouts 0 and 4 produce identical strings.
        if (currencyIndex < SSResourceObjectCons.ACCOUNT_TYPE.length) {
            formatType = SSResourceObjectCons.ACCOUNT_TYPE[currencyIndex];
            symbol = SSResourceObjectCons.formatSym[currencyIndex];
        } else {
            formatType = 4;
            symbol = "[$" + SSResourceObjectCons.stringCurrency[currencyIndex] + "]";
        }

        currencySymbol = symbol;
        // Only layouts 0 to 12 are handled; any other value leaves slots 0 to 3 as the previous
        // build left them, and they are still joined below.
        switch (formatType) {
            case 0:
                formatCodes[0] = "_ " + currencySymbol + "* " + formatBuffer.toString() + "_ ";
                formatCodes[1] = "_ " + currencySymbol + "* -" + formatBuffer.toString() + "_ ";
                formatCodes[2] = "_ " + currencySymbol + "" + repeat(decimalPlaces, "") + "_ ";
                formatCodes[3] = "_ @_ ";
                break;
            case 1:
                formatCodes[0] = "_-" + currencySymbol + "* " + formatBuffer.toString() + "_-";
                formatCodes[1] = "-" + currencySymbol + "* " + formatBuffer.toString() + "_-";
                formatCodes[2] = "_-" + currencySymbol + "" + repeat(decimalPlaces, "") + "_-";
                formatCodes[3] = "_-@_-";
                break;
            case 2:
                formatCodes[0] = "_-" + currencySymbol + "* " + formatBuffer.toString() + "_ ";
                formatCodes[1] = "_-" + currencySymbol + "* -" + formatBuffer.toString() + " ";
                formatCodes[2] = "_-" + currencySymbol + "" + repeat(decimalPlaces, "") + "_ ";
                formatCodes[3] = "_-@_ ";
                break;
            case 3:
                formatCodes[0] = "_-* " + formatBuffer.toString() + " " + currencySymbol + "_-";
                formatCodes[1] = "-* " + formatBuffer.toString() + " " + currencySymbol + "_-";
                formatCodes[2] = "" + repeat(decimalPlaces, "") + " " + currencySymbol + "_-";
                formatCodes[3] = "_-@_-";
                break;
            case 4:
                formatCodes[0] = "_ " + currencySymbol + "* " + formatBuffer.toString() + "_ ";
                formatCodes[1] = "_ " + currencySymbol + "* -" + formatBuffer.toString() + "_ ";
                formatCodes[2] = "_ " + currencySymbol + "" + repeat(decimalPlaces, "") + "_ ";
                formatCodes[3] = "_ @_ ";
                break;
            case 5:
                formatCodes[0] = "_-" + currencySymbol + "* " + formatBuffer.toString() + "_-";
                formatCodes[1] = "-" + currencySymbol + "* " + formatBuffer.toString() + "_-";
                formatCodes[2] = "_-" + currencySymbol + "" + repeat(decimalPlaces, "") + "_-";
                formatCodes[3] = "_-@_-";
                break;
            case 6:
                formatCodes[0] = "_ * " + formatBuffer.toString() + "  " + currencySymbol + "_-";
                formatCodes[1] = "_ * " + formatBuffer.toString() + "  " + currencySymbol + "-";
                formatCodes[2] = "" + repeat(decimalPlaces, "") + currencySymbol + "_- ";
                formatCodes[3] = "_ @_ ";
                break;
            case 7:
                formatCodes[0] = "_-" + currencySymbol + " * " + formatBuffer.toString() + "_-";
                formatCodes[1] = "-" + currencySymbol + " * " + formatBuffer.toString() + "_-";
                formatCodes[2] = "_-" + currencySymbol + "" + repeat(decimalPlaces, "") + "_-";
                formatCodes[3] = "_-@_-";
                break;
            case 8:
                formatCodes[0] = "_-* " + formatBuffer.toString() + currencySymbol + "_-";
                formatCodes[1] = "-* " + formatBuffer.toString() + currencySymbol + "_-";
                formatCodes[2] = "" + repeat(decimalPlaces, "") + currencySymbol + "_-";
                formatCodes[3] = "_-@_-";
                break;
            case 9:
                formatCodes[0] = "_-" + currencySymbol + " * " + formatBuffer.toString() + "_-";
                formatCodes[1] = "_-" + currencySymbol + " * " + formatBuffer.toString() + "-";
                formatCodes[2] = "_-" + currencySymbol + "" + repeat(decimalPlaces, "") + "_-";
                formatCodes[3] = "_-@_-";
                break;
            case 10:
                formatCodes[0] = "_-" + currencySymbol + " * " + formatBuffer.toString() + "_-";
                formatCodes[1] = currencySymbol + " * -" + formatBuffer.toString() + " ";
                formatCodes[2] = "_-" + currencySymbol + "" + repeat(decimalPlaces, "") + "_-";
                formatCodes[3] = "_-@_ ";
                break;
            case 11:
                formatCodes[0] = "_ " + currencySymbol + " * " + formatBuffer.toString() + "_ ";
                formatCodes[1] = "_ " + currencySymbol + " * -" + formatBuffer.toString() + "_ ";
                formatCodes[2] = "_ " + currencySymbol + "" + repeat(decimalPlaces, "") + "_ ";
                formatCodes[3] = "_ @_ ";
                break;
            case 12:
                formatCodes[0] = "_-* " + formatBuffer.toString() + "  " + currencySymbol + "_-";
                formatCodes[1] = "_-* " + formatBuffer.toString() + "  " + currencySymbol + "-";
                formatCodes[2] = "" + repeat(decimalPlaces, "") + currencySymbol + "_- ";
                formatCodes[3] = "_-@_-";
                break;
        }
        // positive;negative;zero;text sections
        formatCode = formatCodes[0] + ";" + formatCodes[1] + ";" + formatCodes[2] + ";" + formatCodes[3];
    }

    /**
     * Returns an index in buildNumberFormats' slot order: red with ')' after it gives 4, red with
     * '-' gives 0, red alone gives 2, ')' alone gives 3, otherwise 1.
     */
    public static int detectNegativeStyle(String format) {
        format = format.toUpperCase();
        int i = SSResourceObjectCons.RED_ARRAY.length;
        // Red names are scanned from the last entry down, matched against the uppercased code, and
        // the first hit decides; the ')' check looks only after that hit.
        while (--i >= 0) {
            int pos = format.indexOf(SSResourceObjectCons.RED_ARRAY[i]);
            if (pos != -1) {
                return format.indexOf(')', pos) != -1 ? 4 : (format.replaceAll("", "").indexOf("-") != -1) ? 0 : 2;
            }
        }
        // With no red name found, any ')' in the code counts as the parentheses style.
        return (format.indexOf(')') != -1) ? 3 : 1;
    }

    private void buildPercentFormat() {
        // Uses formatBuffer as buildFormats left it, without a "#" prefix, and reads neither the
        // thousands flag nor the negative style; with 0 decimals the result is "0%".
        formatCode = formatBuffer.toString() + "%";
    }

    // Replaces localized "General" and color names with their English forms.
    private String normalizeFormat(String format) {
        // Null input gives an empty code instead of an exception.
        if (format == null) {
            return "";
        }

        // Only the first occurrence is checked for being unquoted, but the replace call that
        // follows rewrites every occurrence.
        int pos = format.indexOf(SSResourceObjectCons.stringCustom[0]);
        if (pos != -1 && !SSResourceObjectCons.stringCustom[0].equals("General") && NumberFormatter.isUnquotedAt(format, pos)) {
            format = format.replace(SSResourceObjectCons.stringCustom[0], "General");
        }

        // Color names are rewritten only when both '[' (91) and ']' (93) occur somewhere in the
        // code.
        if (format.indexOf(91) != -1 && format.indexOf(93) != -1) {
            int i = SSResourceObjectCons.RED_ARRAY.length;
            // For each color family the table is scanned from last to first and only the first
            // bracketed name found is replaced, so the loop breaks after one match per family.
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.RED_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Red]");
                    break;
                }
            }

            i = SSResourceObjectCons.BLUE_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.BLUE_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Blue]");
                    break;
                }
            }

            i = SSResourceObjectCons.CYAN_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.CYAN_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Cyan]");
                    break;
                }
            }

            i = SSResourceObjectCons.GREEN_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.GREEN_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Green]");
                    break;
                }
            }

            i = SSResourceObjectCons.MAGENTA_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.MAGENTA_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Magenta]");
                    break;
                }
            }

            i = SSResourceObjectCons.WHITE_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.WHITE_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[White]");
                    break;
                }
            }

            i = SSResourceObjectCons.YELLOW_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.YELLOW_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Yellow]");
                    break;
                }
            }

            i = SSResourceObjectCons.BLACK_ARRAY.length;
            while (--i >= 0) {
                String color = "[" + SSResourceObjectCons.BLACK_ARRAY[i] + "]";
                if (format.contains(color)) {
                    format = format.replace(color, "[Black]");
                    break;
                }
            }

            return format;
        } else {
            return format;
        }
    }

    private void buildPlainFormat() {
        // Like the percent builder it keeps the bare buffer without a "#" prefix; neither the
        // thousands flag nor currency is used.
        formatCode = formatBuffer.toString() + "";
        if (decimalPlaces == 0) {
            formatCode = formatBuffer.toString() + "";
        }
    }

    private boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().contains("");
    }

    /**
     * The locale check runs on every call, so date and time lists always come from the same
     * language choice at that moment.
     */
    private String[] getDateFormats() {
        return isChineseLocale() ? SSResourceObjectCons.CHN_DATE_FORMAT : SSResourceObjectCons.ENG_DATE_FORMAT;
    }

    private String[] getTimeFormats() {
        return isChineseLocale() ? SSResourceObjectCons.CHN_TIME_FORMAT : SSResourceObjectCons.ENG_TIME_FORMAT;
    }

    /**
     * The listed ids are the first id of each category in buildFormatResult, so choosing a
     * category applies its defaults, while every other id is an option change that starts from the
     * active cell.
     */
    public void applyFormat(Workbook workbook, int formatType, Object value) {
        TextStyle style;
        // category selections use their defaults; option changes start from the cell's current format
        if (formatType != 191 && formatType != 195 && formatType != 197 && formatType != 199 &&
                formatType != 204 && formatType != 208 && formatType != 212 && formatType != 214 &&
                formatType != 216 && formatType != 217 && formatType != 219) {
            style = buildFormatFromSheet(workbook, formatType, value);
        } else {
            style = buildFormatResult(workbook, formatType, value);
        }

        // The style is built from the active cell alone but is applied to every selected sheet and
        // every selected range.
        SheetView[] sheets = workbook.getSelectSheets();
        Vector<CellRange> ranges = workbook.getSelectVector();
        // Collects all cell changes in one compound edit, so a single undo reverts the whole
        // selection.
        CompoundEdit edit = new CompoundEdit();
        workbook.changeRangeAttribute(sheets, ranges, style, edit, 4);
        // The edit is closed before it is recorded, so the undo entry holds the finished set of
        // changes.
        edit.end();

        // Records the closed edit with the book name and the selection id.
        EditUndoHelper.recordSheetEdits(edit, "", null,
                workbook.getBookName(), null,
                workbook.getSelectID(), true, false, false);
    }
}
