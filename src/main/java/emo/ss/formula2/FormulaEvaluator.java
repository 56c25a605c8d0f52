/*
 * Turns cell input text into typed values, parsed formulas, reference lists and token position
 * maps for a spreadsheet. Most public static entry points fetch a shared instance from
 * ShapeContentWriter.getInstance() and call a private method on it; numericValue and
 * numericValueIn use the instance they are given. Text flows through the token collector into
 * token lists, then either into the formula parser or into the number and date parsers. Behaviour
 * is steered by per-instance switches (style tracking, error reporting, reference mode, number
 * suppression) that the entry points set before evaluating and, in most paths, clear afterwards.
 * The collector and parser keep state between calls, so each build ends with parser.reset().
 */
package emo.ss.formula2;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.commonkit.ReferenceParser;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.CodedText;
import emo.commonkit.format.FormatException;
import emo.doors.object.FormulaCommonError;
import emo.fc.oox.xlsx.PivotFormula;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss1.attr.CellValueCalc;
import emo.ss1.attr.ShapeContentWriter;
import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.system.ErrorLog;
import emo.system.MessageDialog;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Every static entry point except numericValue and numericValueIn runs on the shared instance, so
 * its switch fields, collected tokens and lastStyle carry over from one call to the next.
 */
public final class FormulaEvaluator {

    /**
     * Builds formulas from token lists and holds state until reset() is called, which every build
     * path here does after it finishes.
     */
    private FormulaParser2 parser;
    /**
     * Holds the tokens of its last collect or parseFormula call; getTokens returns that list,
     * which later steps consume.
     */
    private TokenCollector collector;
    private NumberPatternParser numberParser;
    private AbstractDateTimeParser dateParser;
    private ReferenceParser referenceParser;
    /**
     * Style found by the last evaluateFull call, cleared at its start and filled only while
     * trackStyle is on; getResultCache reads it.
     */
    private TextStyle lastStyle;
    /**
     * When true, evaluateFull records the style of numbers, dates and formulas into lastStyle.
     */
    private boolean trackStyle;
    /**
     * When true and the workbook is not in background mode, a FormatException in evaluateFull
     * shows a message dialog or is rethrown or returned instead of falling back to the raw text.
     */
    private boolean reportErrors;

    public FormulaEvaluator() {
        // Month names are initialised before the parsers are built, so that date parsing has them
        // from the first call.
        CellFormatUtil.initMonthNames();
        this.parser = new FormulaParser2();
        this.collector = new TokenCollector();
        this.numberParser = new NumberPatternParser();
        this.dateParser = new DefaultExprEvaluator();
        this.referenceParser = new ReferenceParser();
    }

    /**
     * Evaluates at the sheet's active cell through evaluateAsTopLevel, with style tracking, error
     * reporting and reference mode on; a FormatException reaches the caller.
     */
    public static Object evaluateShort(String text, SheetView sheet, short mode) throws FormatException {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.evaluateAsTopLevel(text, sheet, mode);
    }

    /**
     * Precondition: the collector must already hold tokens from a collect call, as tryFormula
     * arranges. The built wrapper takes the sheet's recalculated state, and the parser is reset so
     * the next build starts clean.
     */
    private ValueWrapper buildFormula(SheetView book, int row, int col,
                                      short mode, BorderCalc borderCalc,
                                      int suppress) throws FormatException {
        LinkedList<CodedText> tokens = collector.getTokens();
        ValueWrapper wrapper = parser.buildFormula(
            tokens, book, row, col, mode, borderCalc, suppress
        );
        wrapper.setRecalculated(book.isRecalculated());
        parser.reset();
        return wrapper;
    }

    /**
     * Returns null when the text yields no tokens.
     */
    public static Vector collectFormulas(String text, SheetView sheet, int row, int col) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.collectFormulaReferences(text, sheet, row, col);
    }

    /**
     * Tokenises without failing, runs the parser only to learn how many tokens it consumes, then
     * scans that many tokens from an untouched copy. Reference tokens become cloned FormulaTokens,
     * and name tokens are expanded through their name formulas.
     */
    private Vector collectFormulaReferences(String text, SheetView sheet, int row, int col) {
        LinkedList<CodedText> tokens = tokenize(text, sheet, row, col);
        if (tokens != null && tokens.size() != 0) {
            // The parser removes tokens from the list it is given, so the clone keeps the full
            // sequence for the scan below.
            LinkedList copy = (LinkedList) tokens.clone();
            int size = copy.size();
            try {
                parser.buildFormula(tokens, sheet, row, col, (short) 0, null, 0);
            } catch (FormatException ignored) {
                // On a parse failure one fewer token is counted. For example, with 5 tokens and 2
                // left after the throw, remaining is 4 - 2 = 2, so only the first 2 tokens are
                // scanned.
                size--;
            }
            // only the tokens consumed by the parser are examined
            int remaining = size - tokens.size();
            Vector<FormulaToken> vector = new Vector<>();
            // A single visited table is shared by every name expansion in this call.
            Hashtable<ValueWrapper, Boolean> visited = new Hashtable<>();
            for (; remaining > 0; remaining--) {
                CodedText token = (CodedText) copy.poll();
                short type = token.code;
                // Codes 3, 4, 17 and 18 are parsed as references at the given cell; code 107 is
                // looked up as a workbook name; any other code is skipped.
                if (type != 3 && type != 4 && type != 17 && type != 18) {
                    if (type == 107) {
                        ValueWrapper nameFormula = sheet.getWorkbook().getNameFormula(sheet, token.text);
                        // A name with no formula in the workbook adds nothing.
                        if (nameFormula != null) {
                            FormulaUtil.collectReferences(vector, nameFormula.getTokenArray(), sheet, row, col, visited);
                        }
                    }
                } else {
                    FormulaToken ref = ReferenceParser.parseReferenceAt(token.text, sheet, row, col);
                    if (ref != null) {
                        vector.add((FormulaToken) ref.clone());
                    }
                }
            }
            return vector;
        }
        return null;
    }

    /**
     * Works like collectFormulas, but starts from an existing token list. That list is consumed by
     * the parser.
     */
    public static Vector collectRefs(LinkedList<CodedText> tokens, SheetView book,
                                     int row, int col) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.collectTokenReferences(tokens, book, row, col);
    }

    /**
     * Same consumed-token scan as collectFormulaReferences; each reference copy also keeps the
     * token's written text.
     */
    private Vector collectTokenReferences(LinkedList<CodedText> tokens, SheetView sheet,
                                          int row, int col) {
        if (tokens != null && tokens.size() != 0) {
            LinkedList copy = (LinkedList) tokens.clone();
            int size = copy.size();
            try {
                parser.buildFormula(tokens, sheet, row, col, (short) 0, null, 0);
            } catch (FormatException ignored) {
                size--;
            }
            // only the tokens consumed by the parser are examined
            int remaining = size - tokens.size();
            Vector<FormulaToken> vector = new Vector<>();
            Hashtable<ValueWrapper, Boolean> visited = new Hashtable<>();
            for (; remaining > 0; remaining--) {
                CodedText token = (CodedText) copy.poll();
                short type = token.code;
                if (type != 3 && type != 4 && type != 17 && type != 18) {
                    if (type == 107) {
                        ValueWrapper nameFormula = sheet.getWorkbook().getNameFormula(sheet, token.text);
                        if (nameFormula != null) {
                            FormulaUtil.collectReferences(vector, nameFormula.getTokenArray(), sheet, row, col, visited);
                        }
                    }
                } else {
                    FormulaToken ref = ReferenceParser.parseReferenceAt(token.text, sheet, row, col);
                    if (ref != null) {
                        FormulaToken refCopy = (FormulaToken) ref.clone();
                        refCopy.label = token.text; // choice: FormulaToken keeps the written text of a reference in label (its one String field for it)
                        vector.add(refCopy);
                    }
                }
            }
            return vector;
        }
        return null;
    }

    /**
     * Drains the given list, so it is empty afterwards. Row i holds the text of token i and its
     * code as a decimal string, for example {"A1", "3"}. Returns null for a null list.
     */
    public static String[][] toStringMatrix(LinkedList<CodedText> tokens) {
        if (tokens == null) {
            return null;
        }
        String[][] matrix = new String[tokens.size()][2];
        int idx = 0;
        while (!tokens.isEmpty()) {
            CodedText token = (CodedText) tokens.poll();
            matrix[idx][0] = token.text;
            matrix[idx][1] = String.valueOf(token.code);
            idx = idx + 1;
        }
        return matrix;
    }

    /**
     * Parses formula text as a list of references only, at the sheet's active cell.
     */
    public static FormulaToken[] evaluateArray(String text, SheetView sheet, Boolean flag) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.evaluateArrayInternal(text, sheet, flag);
    }

    /**
     * Returns one FormulaToken per reference or name token, in token order. Returns null if
     * tokenising fails or if any token has a code this method does not accept.
     */
    private FormulaToken[] evaluateArrayInternal(String formula, SheetView book,
                                                  Boolean flag) {
        LinkedList<CodedText> tokens = collectTokens(
            formula, book, book.getActiveRow(), book.getActiveCol(), flag
        );
        if (tokens == null) {
            return null;
        }

        LinkedList<FormulaToken> result = new LinkedList<>();

        while (!tokens.isEmpty()) {
            CodedText ct = tokens.poll();
            FormulaToken ft;

            switch (ct.code) {
                // Codes 3, 4, 17 and 18 are parsed relative to the active cell and take the flag.
                case 3: case 4: case 17: case 18:
                    ft = (FormulaToken) ReferenceParser.parseReferenceDefault(
                        ct.text, book, flag
                    ).clone();
                    if (ft == null) return null;
                    break;
                // Codes 15 and 107 go through parseReference without a cell position.
                case 15:
                case 107:
                    ft = (FormulaToken) ReferenceParser.parseReference(
                        ct.text, book
                    ).clone();
                    if (ft == null) return null;
                    break;
                // Code 258 tokens are skipped and add nothing to the array.
                case 258:
                    continue;
                default:
                    // Any other code ends the whole parse: both lists are emptied and null is
                    // returned.
                    tokens.clear();
                    result.clear();
                    return null;
            }

            result.add(ft);
        }

        FormulaToken[] array = new FormulaToken[result.size()];
        result.toArray(array);
        result.clear();
        return array;
    }

    /**
     * Builds a formula at the given cell with mode 0, returning null on a FormatException.
     */
    public static ValueWrapper parseFormulaAt(String text, SheetView sheet,
                                              int row, int col) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.tryFormula(text, sheet, row, col, (short) 0);
    }

    public static ValueWrapper parseFormula(String text, SheetView sheet,
                                            int row, int col, short mode) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.tryFormula(text, sheet, row, col, mode);
    }

    /**
     * May return a partial token list when the text has a syntax error.
     */
    public static LinkedList<CodedText> tokenize(String text, SheetView sheet,
                                                  int row, int col) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.tokenizeQuietly(text, sheet, row, col);
    }

    /**
     * Returns two lists of position records, or null when there are no tokens; see
     * tokenPositionsOf.
     */
    public static LinkedList<int[]>[] tokenPositions(String text, SheetView sheet,
                                                      int row, int col) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.tokenPositionsOf(text, sheet, row, col);
    }

    /**
     * Collector errors are swallowed, so the result holds whatever tokens were gathered before the
     * failure.
     */
    private LinkedList<CodedText> tokenizeQuietly(String text,
                                                   SheetView sheet,
                                                   int row, int col) {
        try {
            collector.collect(text, sheet, row, col);
        } catch (FormatException ignored) {
            // tolerate parse error, return partial tokens
        }
        return collector.getTokens();
    }

    /**
     * The first list gets {code, offset, length} for each reference token and each resolvable
     * name. The second gets {code, offset, level} for codes 250 and 215, which open and close
     * nesting levels. Offsets are character positions in the input text.
     */
    private LinkedList<int[]>[] tokenPositionsOf(String text, SheetView sheet,
                                                   int startRow, int startCol) {
        try {
            // The ignore-at setting is turned on only for this collect and switched off again
            // after it.
            collector.setIgnoreAt(true);
            collector.collect(text, sheet, startRow, startCol);
            collector.setIgnoreAt(false);
        } catch (FormatException ignored) {
            // tolerate
        }
        LinkedList<CodedText> tokens = collector.getTokens();
        if (tokens == null || tokens.size() == 0) {
            return null;
        }
        // Offsets start at 1 when the half-width text begins with '='. For example, a 2-character
        // first token is recorded at offset 1 and the next token at offset 3.
        int base = (CellFormatUtil.toHalfWidth(text).charAt(0) == '=') ? 1 : 0;
        int count = tokens.size();
        LinkedList<int[]> nameRefs = new LinkedList<>();
        LinkedList<int[]> parens = new LinkedList<>();
        LinkedList cloned = (LinkedList) tokens.clone();
        int nestLevel = 0;

        for (int i = 0; i < count; i++) {
            CodedText ct = (CodedText) cloned.get(i);
            switch (ct.code) {
                case 3:
                case 4:
                case 17:
                case 18:
                case 107: {
                    boolean include = true;
                    if (ct.code == 107) {
                        // A name token is recorded only if the workbook has a formula for it.
                        include = sheet.getWorkbook().getNameFormula(sheet, ct.text) != null;
                    }
                    if (include) {
                        nameRefs.add(new int[]{ct.code, base, ct.text.length()});
                    }
                    break;
                }
                case 215: {
                    // The level drops before the record is made, so a closing code 215 gets the
                    // same level as its matching 250. An outer pair records 0 and an inner pair
                    // records 1.
                    nestLevel--;
                    parens.add(new int[]{ct.code, base, nestLevel});
                    break;
                }
                case 250: {
                    parens.add(new int[]{ct.code, base, nestLevel});
                    nestLevel++;
                    break;
                }
            }
            // The offset advances for every token, including those not recorded.
            base += ct.text.length();
        }

        return new LinkedList[]{nameRefs, parens};
    }

    /**
     * Uses the given instance rather than the shared one. Mode 7 tries the number pattern parser
     * first, then the date parser without a sheet.
     */
    public static double numericValue(FormulaEvaluator fe, String text) {
        return fe.tryParseNumber(text, null, 7);
    }

    /**
     * Flag 1 tries the number pattern parser with no sheet and returns its result when it is not
     * NaN. Flag 2 then returns the date parser's result, NaN included, using the sheet unless flag
     * 4 is also set. With neither flag, or on any exception, NaN is returned.
     */
    private double tryParseNumber(String text, SheetView book, int flags) {
        try {
            // Strategy 1: NumberPatternParser with null contexts
            if (CellValueCalc.hasFlagBit(flags, 1)) {
                double val = numberParser.parseValue(text, null, -1, -1);
                if (!Double.isNaN(val)) {
                    return val;
                }
            }
            // Strategy 2: DefaultExprEvaluator
            if (CellValueCalc.hasFlagBit(flags, 2)) {
                SheetView ctx = book;
                if (ctx != null && CellValueCalc.hasFlagBit(flags, 4)) {
                    ctx = null;
                }
                return dateParser.parseValue(text, ctx, -1, -1);
            }
        } catch (Exception ignored) {
            // swallowed intentionally; NaN is returned on failure
        }
        return Double.NaN;
    }

    public static double numericValueIn(FormulaEvaluator fe, String text,
                                         SheetView context) {
        // Mode 3 sets flags 1 and 2 without flag 4, so the date parser gets the given sheet.
        return fe.tryParseNumber(text, context, 3);
    }

    /**
     * Evaluates with no sheet and at cell (-1, -1). With no sheet, text starting with '=' or '@'
     * is not parsed as a formula. Any exception yields null.
     */
    public static Object evaluateSimple(String text) {
        return ShapeContentWriter.getInstance().evaluateDefault(text, null, -1, -1);
    }

    /**
     * When noBookContext is true, the number pattern parser is given no sheet; the date parser is
     * still given the sheet.
     */
    private Object evaluateBasic(String text,
                                  SheetView context, int row, int col,
                                  boolean noBookContext) throws FormatException {
        return evaluateWithFlag(text, context, row, col, noBookContext, null);
    }

    // flags: 1 track style, 2 report errors, 4 reference mode,
    // 8 suppress number patterns, 16 use token sheet, 32 parse numbers without sheet
    private Object evaluateWithOptions(String text, SheetView context,
                                        int row, int col, int flags) {
        // The switches set here are left in place on return. Later entry points such as
        // evaluateTracked, evaluateDefault and evaluateAsTopLevel set their own.
        Object result = null;
        try {
            boolean trackResult = CellValueCalc.hasFlagBit(flags, 1);
            this.trackStyle = trackResult;
            boolean reportErrors = CellValueCalc.hasFlagBit(flags, 2);
            this.reportErrors = reportErrors;
            numberParser.setSuppressed(CellValueCalc.hasFlagBit(flags, 8));
            parser.setUseTokenSheet(CellValueCalc.hasFlagBit(flags, 16));
            parser.setReferenceMode(CellValueCalc.hasFlagBit(flags, 4));
            result = evaluateBasic(text, context, row, col,
                CellValueCalc.hasFlagBit(flags, 32));
        } catch (FormatException ignored) {}
        return result;
    }

    public static Object evaluateCell(String text, SheetView sheet, int row,
                                      int col) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.evaluateTracked(text, sheet, row, col);
    }

    private Object evaluateTracked(String text, SheetView context, int row, int col) {
        // The input text is returned unchanged if evaluation throws.
        Object result = text;
        try {
            trackStyle = true;
            parser.setReferenceMode(true);
            numberParser.setSuppressed(true);
            result = evaluateBasic(text, context, row, col, false);
        } catch (FormatException ignored) {}
        // The three switches are cleared on both the normal and the failing path.
        trackStyle = false;
        parser.setReferenceMode(false);
        numberParser.setSuppressed(false);
        return result;
    }

    private Object evaluateDefault(String text, SheetView context,
                                    int row, int col) {
        return evaluateWithFlagQuiet(text, context, row, col, null);
    }

    /**
     * Turns off error reporting and reference mode before evaluating. Any exception, including a
     * FormatException rethrown by evaluateFull, becomes null.
     */
    private Object evaluateWithFlagQuiet(String text, SheetView context,
                                          int row, int col, Boolean flag) {
        try {
            reportErrors = false;
            parser.setReferenceMode(false);
            return evaluateWithFlag(text, context, row, col, false, flag);
        } catch (Exception ignored) {
            return null;
        }
    }

    private Object evaluateWithFlag(String text, SheetView context,
                                     int row, int col, boolean noBookContext,
                                     Boolean flag) throws FormatException {
        return evaluateFull(text, context, row, col, (short) 0, noBookContext, false, flag);
    }

    /**
     * Flags 0 makes evaluateFull hand back a FormatException object instead of showing a dialog,
     * and that object is returned as the result. A FormatException that still escapes gives null.
     */
    private Object evaluateCellChecked(String text, SheetView context,
                                        int row, int col, int flags) {
        reportErrors = true;
        boolean invertLook = (flags == 0);
        Object result;
        try {
            result = evaluateInternal(text, context, row, col, (short) 0, true, invertLook);
        } catch (FormatException fe) {
            reportErrors = false;
            return null;
        }
        reportErrors = false;

        // Plain text is re-parsed as a formula: it goes through FormulaFormatter.quoteDouble and
        // gets an '=' prefix, so the caller always receives a ValueWrapper for text.
        if (result instanceof String) {
            String formula = "=" + FormulaFormatter.quoteDouble(text);
            return parseFormulaAt(formula, context, row, col);
        }
        if (!(result instanceof ValueWrapper)) {
            return result;
        }
        ValueWrapper wrapper = (ValueWrapper) result;
        // A parsed formula is returned only if FormulaUtil.checkFormulaTokens accepts it for these
        // flags; otherwise null.
        return FormulaUtil.checkFormulaTokens(wrapper, flags) ? wrapper : null;
    }

    /**
     * Mode 7: number pattern first, then the date parser without a sheet.
     */
    public static double calcValue(String text) {
        return calcNumberMode(text, null, 7);
    }

    public static FormulaToken[] evaluateArrayDefault(String text, SheetView sheet) {
        return evaluateArray(text, sheet, (Boolean) null);
    }

    /**
     * Mode 3: number pattern first, then the date parser with the given sheet.
     */
    public static double calcValueIn(String text, SheetView sheet) {
        return calcNumberMode(text, sheet, 3);
    }

    private Object evaluateInternal(String text, SheetView context,
                                     int row, int col,
                                     short flags, boolean noBookContext,
                                     boolean returnErrorOnFail) throws FormatException {
        return this.evaluateFull(text, context, row, col, flags, noBookContext, returnErrorOnFail, null);
    }

    /**
     * Chooses how to read the text from its first half-width character: a known error, quoted
     * text, a signed number, a formula, a boolean, a number or a date, with the raw text as the
     * fallback. Whole-number results are interned as longs and the rest as doubles.
     */
    private Object evaluateFull(String text, SheetView context,
                                 int row, int col,
                                 short flags,
                                 boolean noBookContext, boolean returnErrorOnFail,
                                 Boolean override) throws FormatException {
        String originalText = text;
        SheetView currentSheet = context;
        if (originalText == null) {
            return null;
        }
        int len;
        try {
            len = text.length();
            if (len == 0) {
                // Empty text is returned as is and leaves lastStyle untouched.
                return originalText;
            }
            this.lastStyle = null;
            String utf8 = CellFormatUtil.toHalfWidth(text);
            char firstChar = utf8.charAt(0);
            switch (firstChar) {
                // Text starting with '#' is either a known error value or stays plain text, and is
                // never parsed as a number.
                case '#': {
                    FormulaCommonError formulaError = FormulaCommonError.getError(utf8);
                    return formulaError != null ? formulaError : originalText;
                }
                case '\'':
                    // The text is returned with its leading quote kept.
                    return text;
                case '+':
                case '-':
                // A lone sign breaks out of the switch and is returned as text.
                if (len <= 1) break;
                double numbr = this.numberParser.parseValue(utf8,
                        noBookContext ? null : currentSheet, row, col);
                if (!Double.isNaN(numbr)) {
                    if (this.trackStyle) {
                        this.lastStyle = this.numberParser.getErrorRange();
                    }
                    // For example, 3.0 casts to the long 3 and compares equal, so internLong(3) is
                    // returned; 2.5 casts to 2, differs, and becomes internDouble(2.5).
                    long asLong = (long)numbr;
                    if (numbr == (double)asLong) {
                        return ConstantPool.internLong(asLong);
                    }
                    return ConstantPool.internDouble(numbr);
                }
                // not a number: parse as a formula
            case '=':
            case '@':
                // Without a sheet, or for a lone '=' or '@', the switch is left and the raw text
                // is returned. Signed text that is not a number also arrives here, so "-A1" is
                // parsed as a formula.
                if (len <= 1 || context == null) break;
                this.collector.parseFormula(text, context, row, col, override);
                LinkedList<CodedText> tokens = this.collector.getTokens();
                this.parser.parseFlag = override;
                Object result = this.parser.parseForSheets(tokens, context, row, col, flags);
                // The parser is reset before the style is read, so selectFormat is called on a
                // reset parser.
                this.parser.reset();
                if (this.trackStyle) {
                    this.lastStyle = this.parser.selectFormat();
                }
                return result;
            default:
                // TRUE and FALSE are matched on the upper-cased half-width text, so "true" and
                // "False" also match.
                if (utf8.toUpperCase().equals("TRUE")) {
                    return Boolean.TRUE;
                }
                if (utf8.toUpperCase().equals("FALSE")) {
                    return Boolean.FALSE;
                }
                // Unlike the signed branch, this parses the original text rather than the
                // half-width form.
                double num2 = this.numberParser.parseValue(text,
                        noBookContext ? null : currentSheet, row, col);
                if (Double.isNaN(num2)) {
                    // The date parser is always given the sheet, whatever noBookContext says.
                    num2 = this.dateParser.parseValue(text, context, row, col);
                    if (!Double.isNaN(num2) && this.trackStyle) {
                        this.lastStyle = this.dateParser.getErrorRange();
                    }
                } else if (this.trackStyle) {
                    this.lastStyle = this.numberParser.getErrorRange();
                }
                if (Double.isNaN(num2)) {
                    return originalText;
                }
                return (double)(long)num2 == num2 ? ConstantPool.internLong((long)num2) : ConstantPool.internDouble(num2);
        }
        }
        catch (FormatException e) {
            // The parser is reset first so a failed build leaves no tokens behind for the next
            // call.
            this.parser.reset();
            if (this.reportErrors && !context.getWorkbook().isBackground()) {
                if (returnErrorOnFail) {
                    // The exception object itself is returned as the value; the caller tests its
                    // type.
                    return e;
                }
                String errorCode = e.getText();
                // For any code other than w10015, the message panel is hidden while the dialog
                // shows, then shown again, and the exception is rethrown.
                if (!errorCode.equals("w10015")) {
                    if (MainApp.getInstance().getMainControl().formulaBar != null) {
                        MainApp.getInstance().getMainControl().formulaBar.setMessagePanelShow(false);
                    }
                    MessageDialog.showOnUiThread(errorCode);
                    // During cell editing, the editor caret and the formula bar caret are moved
                    // together by adding the index to the edit start offset.
                    if (MainApp.getInstance().getMainControl().getSsMainControl() != null
                            && MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
                        emo.ss.embed.SheetView embeddedView = MainApp.getInstance().getActiveTable();
                        if (embeddedView != null && embeddedView.getCellEditor() != null &&
                            embeddedView.getCellEditor() instanceof SheetCellEditor) {
                            SheetCellEditor cellEditor = (SheetCellEditor)embeddedView.getCellEditor();
                            STWord word = cellEditor.getWord();
                            // move the caret to the last closing parenthesis
                            int index = word.getText().lastIndexOf(41);
                            if (index != -1) {
                                long offset = cellEditor.getEditStartOffset();
                                word.getCaret().setPosition(offset + (long)index);
                                MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setPosition((int) word.getCaret().getPosition());
                            }
                        }
                    }
                    if (MainApp.getInstance().getMainControl().formulaBar != null) {
                        MainApp.getInstance().getMainControl().formulaBar.setMessagePanelShow(true);
                    }
                } else if (MessageDialog.showOnUiThread(errorCode, "'" + text, "") == 0) {
                    return "'" + text;
                }
                throw e;
            }
            // With reporting off or a background workbook, a failed formula falls back to the raw
            // text.
            return originalText;
        }
        catch (Exception ex) {
            // Any other exception is logged and the raw text is returned.
            ErrorLog.logError(text, ex);
            return originalText;
        }
        return originalText;
    }

    public static double calcNumber(String text) {
        // Mode 1: only the number pattern parser, with no sheet.
        return calcNumberMode(text, null, 1);
    }

    public static double calcNumberIn(String text, SheetView sheet) {
        // Mode 2: only the date parser, with the given sheet.
        return calcNumberMode(text, sheet, 2);
    }

    public static double calcNumberMode(String text, SheetView sheet, int mode) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.tryParseNumber(text, sheet, mode);
    }

    /**
     * The sheet argument is not used; the result is the shared lastStyle.
     */
    public static TextStyle getDefaultResult(SheetView sheet) {
        return getResultCache();
    }

    /**
     * Meaningful only right after an evaluation with style tracking on. It is null after an
     * evaluation whose text was not a number, date or formula.
     */
    public static TextStyle getResultCache() {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.lastStyle;
    }

    public static ReferenceParser getCache() {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.referenceParser;
    }

    /**
     * Collects tokens and then builds from them, in that order. A FormatException at either step
     * gives null.
     */
    private ValueWrapper tryFormula(String text, SheetView context,
                                     int row, int col, short mode) {
        try {
            collector.collect(text, context, row, col);
            return buildFormula(context, row, col, mode, null, 0);
        } catch (FormatException fe) {
            return null;
        }
    }

    /**
     * Mode 0 at the active cell; a FormatException is thrown to the caller.
     */
    public static Object evaluateTop(String text, SheetView sheet) throws FormatException {
        return evaluateShort(text, sheet, (short) 0);
    }

    public static Object evaluateCellDefault(String text, SheetView sheet,
                                              int row, int col) {
        // Evaluates without a flag; errors give null instead of being shown.
        return evaluateCellFlag(text, sheet, row, col, null);
    }

    public static Object evaluateCellFlag(String text, SheetView sheet, int row,
                                           int col, Boolean flag) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.evaluateWithFlagQuiet(text, sheet, row, col, flag);
    }

    /**
     * Flag values are listed above evaluateWithOptions; a FormatException gives null.
     */
    public static Object evaluateCellMode(String text, SheetView sheet, int row,
                                           int col, int flags) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.evaluateWithOptions(text, sheet, row, col, flags);
    }

    public static Object evaluateCellQuiet(String text, SheetView sheet, int row,
                                            int col) {
        // Flags 0, so an evaluation error comes back as a FormatException object instead of being
        // thrown.
        return evaluateTyped(text, sheet, row, col, 0);
    }

    public static ValueWrapper resolveFormula(String formulaText, SheetView sheet,
                                               int row, int col)
                                               throws FormatException {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.parseStrict(formulaText, sheet, row, col);
    }

    private static Object evaluateTyped(String text, SheetView sheet, int row,
                                         int col, int flags) {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.evaluateCellChecked(text, sheet, row, col, flags);
    }

    /**
     * Evaluates with mode 6 and no sheet for number parsing, then turns every non-formula result
     * into a formula. For example, "12" evaluates to the long 12 and is re-parsed as "=12". Any
     * result that is neither a formula, a number, a boolean, an error nor the unchanged text
     * yields null.
     */
    private ValueWrapper parseStrict(String formulaText, SheetView book,
                                      int row, int col)
                                      throws FormatException {
        try {
            reportErrors = true;
            parser.setUseTokenSheet(true);
            Object result = evaluateInternal(
                formulaText, book, row, col, (short) 6, true, false
            );
            // Both settings are cleared on the normal path here and on the failing path below.
            reportErrors = false;
            parser.setUseTokenSheet(false);

            if (result == null) {
                return null;
            }
            if (result instanceof ValueWrapper) {
                return (ValueWrapper) result;
            }

            String formulaForReparse;
            if (result instanceof Number
                || result instanceof Boolean
                || result instanceof FormulaCommonError) {
                formulaForReparse = result.toString();
            } else if (formulaText.equals(result)) {
                // Unchanged text is quoted through FormulaFormatter.quoteDouble, so it is
                // re-parsed as a formula on that text.
                formulaForReparse = FormulaFormatter.quoteDouble(formulaText);
            } else {
                return null;
            }

            return parseFormulaAt("=" + formulaForReparse, book, row, col);
        } catch (FormatException fe) {
            reportErrors = false;
            parser.setUseTokenSheet(false);
            throw fe;
        }
    }

    public static ValueWrapper parsePivotFormula(String text, SheetView sheet,
                                                  PivotFormula pivot) throws FormatException {
        FormulaEvaluator fe = ShapeContentWriter.getInstance();
        return fe.parsePivotInternal(text, sheet, pivot);
    }

    /**
     * Collects in mode 5 and builds with the pivot. On failure it shows the error with the quoted
     * text offered, then rethrows.
     */
    private ValueWrapper parsePivotInternal(String formulaText, SheetView book,
                                              PivotFormula pivot) throws FormatException {
        try {
            collector.setMode(5);
            collector.collect(formulaText, book, 0, 0);
            collector.setMode(0);

            LinkedList<CodedText> tokens = collector.getTokens();
            ValueWrapper wrapper = parser.parseWithPivot(tokens, book, pivot);
            // The result takes the book's recalculated state, as in buildFormula.
            wrapper.setRecalculated(book.isRecalculated());
            parser.reset();
            return wrapper;
        } catch (FormatException fe) {
            parser.reset();
            MessageDialog.showOnUiThread(fe.getText(), "'" + formulaText, "");
            throw fe;
        }
    }

    /**
     * Uses parseFormula with the flag; on a FormatException it returns null.
     */
    private LinkedList<CodedText> collectTokens(String text, SheetView sheet,
                                                 int row, int col, Boolean flag) {
        try {
            collector.parseFormula(text, sheet, row, col, flag);
            return collector.getTokens();
        } catch (FormatException fe) {
            return null;
        }
    }

    /**
     * Evaluates at the active cell, with the number pattern parser given the sheet. All three
     * switches are cleared whether evaluation succeeds or throws.
     */
    private Object evaluateAsTopLevel(String text, SheetView bookContext,
                                       short contextType) throws FormatException {
        Object result;
        try {
            trackStyle = true;
            reportErrors = true;
            parser.setReferenceMode(true);
            int row = bookContext.getActiveRow();
            int col = bookContext.getActiveCol();
            result = evaluateInternal(text, bookContext, row, col,
                contextType, false, false);
            trackStyle = false;
            reportErrors = false;
            parser.setReferenceMode(false);
            return result;
        } catch (FormatException fe) {
            trackStyle = false;
            reportErrors = false;
            parser.setReferenceMode(false);
            throw fe;
        }
    }

    /**
     * Resets the reference parser, the collector and the sheet held by the number and date
     * parsers; the collector and the two parsers are null-checked first.
     */
    public void clearCaches() {
        referenceParser.reset();
        if (collector != null) {
            collector.clear();
        }
        if (numberParser != null) {
            numberParser.clearSheet();
        }
        if (dateParser != null) {
            dateParser.clearSheet();
        }
    }


    /** Parses and evaluates the text on the sheet only for the FormatException a bad formula raises. */
    public static void validate(String text, emo.book.model.Sheet sheet) throws FormatException {
        // The result is discarded. A Sheet that is not a SheetView fails the cast with
        // ClassCastException.
        evaluateTop(text, (SheetView) sheet);
    }

    /** Evaluates the formula text at the cell of the sheet (as evaluateCell). */
    public static Object evaluate(String text, emo.book.model.Sheet sheet, int row, int col) {
        // Errors give null rather than being shown, and the same cast rule applies.
        return evaluateCell(text, (SheetView) sheet, row, col);
    }
}
