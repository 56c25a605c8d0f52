/*
 * Rewrites, inspects and encodes spreadsheet formula token arrays. Reference tokens carry code 3
 * (cell), code 4 (area), or codes 17 and 18 (a cell or an area holding an index into the
 * workbook's reference table, whose entry gives a book and a first and last sheet). Most static
 * methods walk a token array and load each reference into the shared cursor. They then write
 * shifted coordinates back or put the error token in its place, keeping rows within 0..1048575 and
 * columns within 0..16383. serializeTokens turns tokens into a byte stack, and parseFormulaTokens
 * rebuilds them through a node tree, both on the instance ModelServices.getLayoutManager()
 * returns. initStaticTokens must run before any method stores errorToken or nameToken or calls
 * cachedRefBytes.
 */
package emo.ss.formula;

import emo.book.model.CellAttribute;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.core.AppState;
import emo.commonkit.ReferenceParser;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula.calc.ref.AreaOperand;
import emo.ss.formula.calc.ref.CellOperand;
import emo.ss.formula.calc.ref.ExternalOperand;
import emo.ss.formula.calc.ref.MultiSheetOperand;
import emo.ss.formula.calc.ref.SheetAreaOperand;
import emo.ss.formula.calc.ref.SheetCellOperand;
import emo.ss.formula2.FunctionSyntax; // choice: ArgumentClass.resolve is FunctionSyntax.adjustFlag (same arguments: format, function, kind, index, class)
import emo.ss.undo.CellAddress;
import emo.ss.formula.token.ByteToken;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.IndexRef;
import emo.ss.formula.token.ShortArrayToken;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.LongConstantToken;
import emo.ss.formula.token.LongRefToken;
import emo.ss.formula.token.NumberToken;
import emo.ss.formula.token.ObjectToken;
import emo.ss.model.RangeRef;
import emo.ss.formula.token.ShortToken;
import emo.ss.formula.token.TextToken;
import emo.ss.formula.token.Token;
import emo.ss.model.MergeRange;
import emo.ss.model.RangeMatcher;
import emo.ss.model.RangeShiftOperation;
import emo.ss.model.ModelRun;
import emo.ss.model.SheetRangeShifter;
import emo.ss.model.data.DefinedName;
import emo.ss.model.data.FormulaRegion;
import emo.ss.model.data.ModelItem;
import emo.ss.model.data.ModelList;
import emo.book.model.SheetViewport;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.PasteArea;
import emo.ss.model.paste.RangeMover;
import emo.book.model.Sheet;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.ss.recalc.FormulaRecalc;
import emo.ss1.attr.ModelServices;
import emo.ss1.attr.SheetRangeHelper;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import emo.style.CellSpan;
import emo.ss.formula.ref.CellReference;
import emo.style.FormulaToken;
import emo.style.IntArrayList;
import emo.system.MessageDialog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class FormulaUtil {

    /**
     * One encoded record per reference id up to 65535, filled lazily by cachedRefBytes; null until
     * initStaticTokens runs and again after resetStaticTokens.
     */
    private static ArrayList<byte[]> byteCache;
    /**
     * Shared token (Token.DIGIT_TOKENS[6]) put in place of any reference that a shift or move
     * pushes off the sheet or makes invalid; the same object lands in every such slot.
     */
    private static Token errorToken;
    /**
     * Shared token (Token.DIGIT_TOKENS[4]) that updateFormulaRefs puts in place of a
     * workbook-local name token when the formula lives in a book other than the target.
     */
    private static Token nameToken;
    /**
     * Count of live entries in nodeStack while parseFormulaTokens runs; the list can be longer,
     * and slots at or above this depth hold stale nodes from earlier parses.
     */
    private int stackDepth;
    /**
     * Next unused node in nodePool; parseFormulaTokens resets it to zero, so every parse reuses
     * the same pooled nodes instead of allocating new ones.
     */
    private int pendingIndex;
    /**
     * Number of filled slots at the front of recentTokens, kept between 0 and 128 by internToken.
     */
    private int tokenCacheSize;
    /**
     * Set to 0 or 1 by updateParseFlag from the document's store size and handed to every size and
     * reference read in parseFormulaTokens.
     */
    private int parseFlag;
    /**
     * Scratch area for serializeTokens and writeTextStack, which both write from position 3 and
     * then copy out bytes 0 up to the end position; an encoding longer than 8192 bytes makes the
     * put throw BufferOverflowException.
     */
    private ByteBuffer buffer;
    /**
     * Output of addNodeTokens: the flattened tokens of the parsed tree, each operand placed before
     * the operator or function that uses it.
     */
    private ArrayList<Token> tokenList;
    /**
     * Operand stack of tree nodes used while parseFormulaTokens reads the postfix byte stack.
     */
    private ArrayList<Node2<Token>> nodeStack;
    /**
     * Reusable Node2 objects, handed out in order by borrowNode.
     */
    private ArrayList<Node2<Token>> nodePool;
    /**
     * Most recently interned tokens, oldest first; internToken returns an equal entry from here
     * instead of keeping a new token, so equal tokens are shared between formulas.
     */
    private Token[] recentTokens;
    /**
     * Formula object reused by copyFormulaTokens when createNew is false and by tokensOfCell to
     * carry a shared-formula index; each such call overwrites it, so its contents hold only until
     * the next call.
     */
    private ValueWrapper tempFormula;
    private FormulaPlaceholder tempHolder;
    /**
     * The one reference cursor that getReferenceCursor hands to every static method; loading a
     * token into it discards whatever an earlier caller loaded.
     */
    private FormulaReference tokenCursor;
    /**
     * Decodes reference and name records from a byte stack in parseFormulaTokens.
     */
    private ReferenceParser refHelper;
    public HashMap<String, Object> attributes;

    public FormulaUtil() {
        buffer = ByteBuffer.allocateDirect(8192);
        tokenList = new ArrayList<Token>();
        nodeStack = new ArrayList<Node2<Token>>();
        nodePool = new ArrayList<Node2<Token>>();
        // 128 slots; internToken keeps the newer 64 when the cache fills.
        recentTokens = new Token[128];
        tempFormula = new Formula(1);
        tempHolder = new FormulaPlaceholder();
        tokenCursor = new FormulaReference();
        refHelper = new ReferenceParser();
        attributes = new HashMap<String, Object>();
    }

    /**
     * Tree node for a parsed formula: value is the token, child the first operand and next the
     * following sibling, so a function's arguments form a chain from child in argument order.
     */
    private static class Node2<E> {
        E value;
        Node2<E> child;
        Node2<E> next;
    }

    /**
     * Shifts every reference on a sheet that shiftOp covers and returns two bits. Bit 1 is set
     * when some reference could not be shifted and became errorToken; bit 0 is set when some
     * affected reference has an end row, end column or end sheet. One area that shifts cleanly
     * yields 1, one cell that fails yields 2, and both together yield 3.
     */
    public static int adjustTokensForMove(Workbook simpleBook, Workbook book, int sheetIndex, ValueWrapper formula, RangeShiftOperation shiftOp) {
        Token[] tokenArray = formula.getTokenArray();
        int tokenCount = tokenArray.length;
        FormulaReference ref = shiftOp.getSelection();
        int invalid = 0;
        int extended = 0;
        for (int i = 0; i < tokenCount; i++) {
            Token tok = tokenArray[i];
            short tokenType = tok.getCode();
            // Only the four reference codes are touched; every other token keeps its slot.
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                ref.loadFrom(tok);
                int endRow = ref.getEndRow();
                int endCol = ref.getEndColumn();
                // Local references (3, 4) count when the formula's own sheet is in the operation;
                // indexed ones (17, 18) count when the first sheet they resolve to in simpleBook
                // is.
                if ((tokenType != 3 && tokenType != 4 || shiftOp.containsSheet(sheetIndex))
                        && (tokenType != 17 && tokenType != 18 || shiftOp.containsSheet(ref.resolveStartSheet(simpleBook)))) {
                    if (endRow != -1 || endCol != -1 || ref.resolveEndSheet(simpleBook) != -1) {
                        extended = 1;
                    }
                    // Interned tokens are marked initialized and may be shared by other formulas,
                    // so a private clone with the mark cleared replaces the slot before
                    // shiftCellReference changes it.
                    if (tok.initialized) {
                        tok = (Token) tok.clone();
                        tok.initialized = false;
                        tokenArray[i] = tok;
                    }
                    // A false result means the reference no longer fits: the whole token becomes
                    // errorToken and the invalid bit is raised.
                    if (!shiftOp.shiftCellReference(tok, simpleBook, book)) {
                        tokenArray[i] = errorToken;
                        invalid = 1;
                    }
                }
            }
        }
        return invalid << 1 | extended;
    }

    /**
     * Reads the id that cachedRefBytes encodes, little-endian from byte 3: two bytes in the 5-byte
     * form and four in the 7-byte form. For {0,0,0,0x2C,0x01} the result is 0x012C, which is 300;
     * in the 7-byte form byte 6 is the top byte.
     */
    public static int readRowCount(byte[] data) {
        int p1;
        int p2;
        if (data.length == 5) {
            p1 = data[3] & 255;
            p2 = (data[4] & 255) << 8;
        } else {
            p1 = (data[3] & 255) | (data[4] & 255) << 8 | (data[5] & 255) << 16;
            p2 = (data[6] & 255) << 24;
        }
        return p1 | p2;
    }

    /**
     * Size of the value record starting at start, always read with parse flag 1 whatever flag the
     * current document uses.
     */
    public static int readShortValue(byte[] data, int start) {
        return ValueCodec.readValueSize(data, start, 1);
    }

    /**
     * Runs a shared formula region through a range move; the copy is cloned before any token
     * changes. Each reference on a moved sheet goes, with its matching entry of op.getPoints(), to
     * mover.shiftReference. The first true result updates op through the mover and returns null.
     * If none reports a change, isDirtyArea rebuilds the region's spans. An unclipped region then
     * registers the copy with the mover and returns it; a clipped one updates the copy and returns
     * null.
     */
    public static ObjectProperties copyAndCheckFormula(ObjectProperties op, CellRange cellRange, SheetRangeShifter mover) {
        ObjectProperties copy = (ObjectProperties) ((Copyable) op).clone();
        Token[] tokenArray = op.getShape().getTokenArray();
        Vector<CellSpan> spanList = op.getPoints();
        int tokenCount = tokenArray.length;
        FormulaReference ref = mover.getSheetInfo();
        int flag = 0, idx = 0;
        for (int i3 = 0; i3 < tokenCount; i3++) {
            Token tok = tokenArray[i3];
            short tokenType = tok.getCode();
            if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                ref.loadFrom(tok);
                // Codes above 4 are the indexed ones and are tested by the sheet they resolve to;
                // codes 3 and 4 are tested by the region's own sheet.
                if ((tokenType > 4 || mover.containsSheet(op.getStyle().getSheetId()))
                        && (tokenType < 17 || mover.containsSheet(ref.resolveStartSheet(op.getStyle().getWorkbook())))) {
                    // idx counts only references that pass the sheet test, so the entries of
                    // op.getPoints() must line up with those references in the same order.
                    if (mover.shiftReference(spanList.get(idx), tok, cellRange)) {
                        mover.updateFormulasAfterMove(op);
                        flag = 1;
                    }
                    ++idx;
                }
            }
            // Stop at the first reference that reported a change; the mover has already refreshed
            // op.
            if (flag != 0)
                break;
        }
        if (flag == 0) {
            if (!isDirtyArea(op)) {
                mover.addModifiedCell(copy);
                mover.addModifiedCell(copy);
                return copy;
            }
            mover.updateFormulasAfterMove(copy);
        }
        return null;
    }

    /**
     * Shifts the relative parts of a formula's references in place. No sheet view is passed, so
     * the formula must not be a shared one (type 1), whose tokens are reached through the view; a
     * type 3 formula is left alone and null comes back.
     */
    public static ValueWrapper offsetFormula(ValueWrapper formula, int rowOffset, int columnOffset) {
        return offsetFormulaOnSheet(formula, rowOffset, columnOffset, null, 0, 0);
    }

    /**
     * For a shared formula (type 1) the offsets are rebased from the shared formula's anchor
     * (getWidth as row, getHeight as column) to the base cell and applied to the shared token
     * array itself, which every cell sharing it reads. Other formulas have their own tokens
     * shifted, and type 3 returns null untouched.
     */
    private static ValueWrapper offsetFormulaOnSheet(ValueWrapper formula, int rowOffset, int columnOffset, SheetView view, int base1, int base2) {
        if (formula.getFormulaType() == 3)
            return null;
        Token[] tokenArray;
        if (formula.getFormulaType() == 1) {
            ObjectProperties op = view.getSharedFormula(formula.getIndex());
            tokenArray = op.getShape().getTokenArray();
            // Example: offsets (0,0), base cell (5,3) and anchor (2,1) give offsets (3,2), the
            // distance from the anchor to the base cell.
            rowOffset = rowOffset + base1 - op.getWidth();
            columnOffset = columnOffset + base2 - op.getHeight();
        } else {
            tokenArray = formula.getTokenArray();
        }
        offsetTokens(tokenArray, rowOffset, columnOffset);
        return formula;
    }

    /**
     * Builds the token array a formula has when read at another cell. Each reference is resolved
     * against sheet, its relative parts moved dy rows and dx columns, and rebuilt as a token; one
     * that leaves the sheet becomes the error token. Indexed references into another document
     * register their new area with this book. With createNew a fresh Formula comes back. Otherwise
     * the shared temporary is filled, recalculated at (targetRow, targetCol) and returned, good
     * only until the next call, hence the synchronized modifier.
     */
    public static synchronized ValueWrapper copyFormulaTokens(ValueWrapper formula, int dx, int dy, SheetView sheet, int targetRow, int targetCol, boolean createNew) {
        String docName = sheet.getWorkbook().getParent().getDocName();
        FormulaUtil util = ModelServices.getLayoutManager();
        Workbook book = DocumentRegistry.findBinder(docName).getWorkBook();
        Token tok;
        FormulaToken tt;
        Token[] tokenArray = formula.getTokenArray(), tokenArray2 = new Token[tokenArray.length];
        for (int i6 = 0; i6 < tokenArray2.length; i6++) {
            tok = tokenArray[i6];
            short tokenType = tok.getCode();
            // Non-reference tokens are placed in the new array as the same objects, not cloned.
            if (tokenType != 3 && tokenType != 4 && tokenType != 17 && tokenType != 18) {
                tokenArray2[i6] = tok;
                continue;
            }
            tt = ReferenceParser.parseDocumentRef(tok, sheet);
            // Callers pass dx = target column minus anchor column and dy = target row minus anchor
            // row: an anchor at (2,1) read at (5,3) gives dx 2 and dy 3, so relative row 0, column
            // 1 becomes row 3, column 3.
            shiftRef(tt, dy, dx);
            tokenType = tt.getType();
            // shiftRef sets both start indices to -1 when the start leaves the sheet; code 13 is
            // then recorded so the registration below is skipped, and parseFormulaTokens reads
            // code 13 back as this same DIGIT_TOKENS[6].
            if (tt.indexA < 0 || tt.indexB < 0) {
                tokenArray2[i6] = Token.DIGIT_TOKENS[6];
                tokenType = 13;
            } else
                tokenArray2[i6] = tt.toToken();
            // Only indexed references whose reference text (path joined to name) differs from this
            // document's name are registered; a single cell registers its start as both corners.
            if (tokenType != 13 && tt.refIndex != -1) {
                String[] bookNames = book.getRefText(tt.refIndex);
                String str = bookNames[0].concat(bookNames[1]);
                if (!str.equals(docName))
                    book.registReferData(tt.refIndex, tt.indexA, tt.indexB, tt.indexC >= 0 ? tt.indexC : tt.indexA,
                            tt.indexD >= 0 ? tt.indexD : tt.indexB);
            }
        }
        ValueWrapper formula2;
        if (createNew) {
            formula2 = new Formula();
        } else
            formula2 = util.tempFormula;
        if (formula.needCalculate())
            formula2.setNeedCalculate(true);
        formula2.setTokenArray(tokenArray2);
        formula2.setRecalculated(sheet.isRecalculated());
        // The temporary is recalculated as a plain formula (type 0) at the target cell and then
        // marked type 1 again.
        if (!createNew) {
            formula2.setFormulaType(0);
            CellFormulaEvaluator.recalcFormula(formula2, sheet, targetRow, targetCol);
            formula2.setFormulaType(1);
        }
        return formula2;
    }

    /**
     * Returns a new standalone formula whose references move dx rows and dy columns; here dx is
     * the row offset. A shared formula is first expanded at (targetRow, targetCol), any other has
     * its token array cloned, and absolute parts never move. With invalidateOutOfRange a part
     * leaving the sheet turns the token into errorToken; without it the value is wrapped by
     * masking. The value and calculation marks of the source are carried across.
     */
    public static ValueWrapper shiftFormulaTokens(ValueWrapper formula, int dx, int dy, SheetView sheet, int targetRow, int targetCol, boolean invalidateOutOfRange, boolean includeExternal) {
        Token[] tokenArray;
        if (formula.getFormulaType() == 1) {
            tokenArray = tokensOfCell(formula.getIndex(), targetRow, targetCol, sheet);
        } else {
            tokenArray = ((Formula) formula).cloneTokenArray();
        }
        int tokenCount = tokenArray.length;
        FormulaReference ref = getReferenceCursor();
        for (int idx = 0; idx < tokenCount; ++idx) {
            Token tok = tokenArray[idx];
            short tokenType = tok.getCode();
            // Indexed references (17, 18) are skipped unless includeExternal is set.
            if ((tokenType != 3 && tokenType != 4 && tokenType != 17 && tokenType != 18)
                    || !includeExternal && (tokenType == 17 || tokenType == 18))
                continue;
            ref.loadFrom(tok);
            if (dx != 0) {
                int startRow = ref.getStartRow();
                int endRow = ref.getEndRow();
                // whole-column references are left alone
                if (startRow != 0 || endRow != 1048575) {
                    if (startRow != -1 && !ref.isStartRowAbsolute()) {
                        int row = startRow + dx;
                        // A negative area start is pinned to row 0 before the range test, so area
                        // starts never wrap or fail at the top edge; a single cell still can.
                        if (tokenType == 4 && row < 0)
                            row = 0;
                        if (invalidateOutOfRange && (row < 0 || row > 1048575)) {
                            tokenArray[idx] = errorToken;
                            // Moving on at once leaves the column parts of the replaced token
                            // unchanged.
                            continue;
                        }
                        // Masking wraps rather than clamps: row 2 shifted by -5 is -3, and -3 &
                        // 0xfffff is 1048573, near the bottom of the sheet.
                        FormulaReference.setStartRow(row & 0xfffff, tok);
                    }
                    if (endRow != -1 && !ref.isEndRowAbsolute()) {
                        int row = endRow + dx;
                        if (invalidateOutOfRange && (row < 0 || row > 1048575)) {
                            tokenArray[idx] = errorToken;
                            continue;
                        }
                        FormulaReference.setEndRow(row & 0xfffff, tok);
                    }
                }
            }
            if (dy != 0) {
                // An absolute start or end column is mapped to -1, so it cannot match the
                // whole-row test and is then skipped by the shifts below.
                int startCol = ref.isStartColumnAbsolute() ? -1 : ref.getStartColumn();
                int endCol = ref.isEndColumnAbsolute() ? -1 : ref.getEndColumn();
                // whole-row references are left alone
                if (startCol != 0 || endCol != 16383) {
                    if (startCol != -1 && !ref.isStartColumnAbsolute()) {
                        int col = startCol + dy;
                        if (tokenType == 4 && col < 0)
                            col = 0;
                        if (invalidateOutOfRange && (col < 0 || col > 16383)) {
                            tokenArray[idx] = errorToken;
                            continue;
                        }
                        FormulaReference.setStartColumn(col & 0x3fff, tok);
                    }
                    if (endCol != -1 && !ref.isEndColumnAbsolute()) {
                        int col = endCol + dy;
                        if (invalidateOutOfRange && (col < 0 || col > 16383))
                            tokenArray[idx] = errorToken;
                        else
                            FormulaReference.setEndColumn(col & 0x3fff, tok);
                    }
                }
            }
        }
        // The result is always a new Formula carrying the rewritten array, the source's calculate
        // and recalculated marks and a copy of its value.
        ValueWrapper formula2 = new Formula();
        formula2.setNeedCalculate(formula.needCalculate());
        formula2.setRecalculated(formula.hasRecalculated());
        formula2.setTokenArray(tokenArray);
        CellValueCalc.setCellValueCopy(formula2, formula.getValue());
        return formula2;
    }

    /**
     * Turns a cell's shared formula into its own formula at (destRow, destCol): copyFormulaTokens
     * with createNew rebases the tokens from the shared anchor, and the cell's current value is
     * copied onto the result.
     */
    public static ValueWrapper relocateFormula(ValueWrapper src, SheetView sheet, int destRow, int destCol) {
        ObjectProperties op = sheet.getSharedFormula(src.getIndex());
        ValueWrapper refFormula = copyFormulaTokens(op.getShape(), destCol - op.getHeight(), destRow - op.getWidth(), sheet, destRow, destCol, true);
        CellValueCalc.setCellValueCopy(refFormula, src.getValue());
        return refFormula;
    }

    /**
     * When the formula's value is a SheetViewport, copies the first reference token's book, sheet
     * and bounds into it and returns the same formula; other formulas come back untouched. Later
     * references are ignored.
     */
    public static ValueWrapper updateFormulaNameInfo(ValueWrapper src, Workbook book) {
        Object val = src.getValue();
        if (!(val instanceof SheetViewport)) {
            return src;
        }
        SheetViewport target = (SheetViewport) val; // choice: a linked range (SheetViewport) is the formula value whose reference is re-targeted
        Token[] tokenArray = src.getTokenArray();
        int tokenCount = tokenArray.length;
        FormulaReference ref = getReferenceCursor();
        for (int i2 = 0; i2 < tokenCount; i2++) {
            Token tok = tokenArray[i2];
            short tokenType = tok.getCode();
            if (tokenType != 3 && tokenType != 4 && tokenType != 17 && tokenType != 18) {
                continue;
            }
            ref.loadFrom(tok);
            String refText = ref.getRefText(book);
            // An empty or missing reference text means the reference is in this book, so the
            // book's own name is used.
            target.setBookName(refText == null || refText.length() == 0 ? book.getOnlyName() : refText);
            // Local references take the sheet id of book.getSheet(); indexed ones take the first
            // sheet they resolve to.
            target.setSheetIndex(tokenType != 3 && tokenType != 4 ? ref.resolveStartSheet(book) : book.getSheet().getSheetId());
            target.setStartRow(ref.getStartRow());
            int endRow = ref.getEndRow();
            // A single cell has end row and end column -1, so its start is stored as the end as
            // well.
            target.setEndRow(endRow == -1 ? ref.getStartRow() : endRow);
            target.setStartColumn(ref.getStartColumn());
            int endCol = ref.getEndColumn();
            target.setEndColumn(endCol == -1 ? ref.getStartColumn() : endCol);
            break;
        }
        return src;
    }

    /**
     * Same as adjustFormulaTokensFlag with indexed references included.
     */
    public static Object adjustFormulaTokens(Workbook targetBook, Workbook sourceBook, ValueWrapper src, SheetView targetSheet, SheetView sourceSheet, int row, int column, int rowOffset, int columnOffset, boolean recalc) {
        return adjustFormulaTokensFlag(targetBook, sourceBook, src, targetSheet, sourceSheet, row, column, rowOffset, columnOffset, recalc, true);
    }

    /**
     * Copies a formula from sourceSheet to targetSheet, moving its relative references by
     * (rowOffset, columnOffset), and returns a new formula; a type 3 formula returns its value
     * instead. A shared formula is expanded at (row, column) first. Any part that leaves the sheet
     * turns its token into errorToken. Indexed references are re-pointed at the target book's
     * reference table and local names at its name list. The result is recalculated at the new cell
     * when recalc is set and its type is not 2.
     */
    public static Object adjustFormulaTokensFlag(Workbook targetBook, Workbook sourceBook, ValueWrapper formula, SheetView targetSheet, SheetView sourceSheet,
            int row, int column, int rowOffset, int columnOffset, boolean recalc, boolean withExternalRefs) {
        int formulaType = formula.getFormulaType();
        if (formulaType == 3) {
            return formula.getValue();
        }
        ValueWrapper copy = (ValueWrapper) ((Formula) formula).clone();
        Token[] tokens = copy.getTokenArray();
        if (formulaType == 1 && sourceSheet != null) {
            ObjectProperties op = sourceSheet.getSharedFormula(copy.getIndex());
            // Sheet ids at or above 465537 get a fresh Formula from copyFormulaTokens rather than
            // the shared temporary.
            boolean createNew = targetSheet.getSheetId() >= 465537;
            tokens = copyFormulaTokens(op.getShape(), column - op.getHeight(), row - op.getWidth(), sourceSheet, row, column, createNew).getTokenArray();
            copy.setFormulaType(0);
            copy.setTokenArray(tokens);
            // The expanded tokens make it a plain formula, and the old byte stack is dropped since
            // it no longer matches them.
            copy.setStack(null);
        }
        int tokenCount = tokens.length;
        FormulaReference ref = getReferenceCursor();
        for (int k = 0; k < tokenCount; ++k) {
            Token tok = tokens[k];
            short tokenType = tok.getCode();
            if (tokenType == 3 || tokenType == 4 || withExternalRefs && (tokenType == 17 || tokenType == 18)) {
                ref.loadFrom(tok);
                int startRow = ref.getStartRow();
                int endRow = ref.getEndRow();
                int startCol = ref.getStartColumn();
                int endCol = ref.getEndColumn();
                boolean startRowRelative = !ref.isStartRowAbsolute();
                boolean startColRelative = !ref.isStartColumnAbsolute();
                // A whole-column reference spans exactly 1048575 rows past its start and keeps its
                // rows; a whole-row one spans 16383 columns and keeps its columns.
                boolean columnsLimited = endCol - startCol != 16383;
                boolean rowsLimited = endRow - startRow != 1048575;
                if (startRowRelative && rowsLimited) {
                    startRow += rowOffset;
                    if (startRow < 0 || startRow > 1048575) {
                        tokens[k] = errorToken;
                        continue;
                    }
                }
                if (endRow != -1) {
                    boolean endRowRelative = !ref.isEndRowAbsolute();
                    if (endRowRelative && rowsLimited) {
                        endRow += rowOffset;
                        if (endRow < 0 || endRow > 1048575) {
                            tokens[k] = errorToken;
                            continue;
                        }
                    }
                    // After shifting, the ends are written back so start never exceeds end, and
                    // when they cross, the relative marks are exchanged to follow their values.
                    // Example: start 5 and end 3 store start 3 and end 5 with the marks swapped;
                    // start 3 and end 5 are written back unchanged.
                    if (startRow > endRow) {
                        FormulaReference.setStartRowRelative(endRowRelative, tok);
                        FormulaReference.setEndRowRelative(startRowRelative, tok);
                    } else {
                        int swap = startRow;
                        startRow = endRow;
                        endRow = swap;
                    }
                    FormulaReference.setEndRow(startRow, tok);
                    startRow = endRow;
                }
                FormulaReference.setStartRow(startRow, tok);
                if (startColRelative && columnsLimited) {
                    startCol += columnOffset;
                    if (startCol < 0 || startCol > 16383) {
                        tokens[k] = errorToken;
                        continue;
                    }
                }
                if (endCol != -1) {
                    boolean endColRelative = !ref.isEndColumnAbsolute();
                    if (endColRelative && columnsLimited) {
                        endCol += columnOffset;
                        if (endCol < 0 || endCol > 16383) {
                            tokens[k] = errorToken;
                            continue;
                        }
                    }
                    // Columns follow the same ordering rule as rows.
                    if (startCol > endCol) {
                        FormulaReference.setStartColumnRelative(endColRelative, tok);
                        FormulaReference.setEndColumnRelative(startColRelative, tok);
                    } else {
                        int swap = endCol;
                        endCol = startCol;
                        startCol = swap;
                    }
                    FormulaReference.setEndColumn(startCol, tok);
                    startCol = endCol;
                }
                FormulaReference.setStartColumn(startCol, tok);
                if (withExternalRefs && (tokenType == 17 || tokenType == 18)) {
                    // Indexed references cannot go to a sheet whose id is at or above 465537; they
                    // become errorToken there.
                    if (targetSheet.getSheetId() >= 465537) {
                        tokens[k] = errorToken;
                        continue;
                    }
                    Object[] reference = sourceBook.getReference(ref.getRefIndex());
                    int refIndex;
                    // An entry with a live book maps through that book's path, name and first and
                    // last sheet names, and if either sheet is gone the index stays as it is. An
                    // entry with no live book is copied into the target with registReferData.
                    if (reference != null && reference[0] != null) {
                        Workbook refBook = (Workbook) reference[0];
                        int[] sheetsRef = (int[]) reference[1];
                        int firstSheet = refBook.getSheetID(sheetsRef[0]);
                        int lastSheet = refBook.getSheetID(sheetsRef[1]);
                        if (refBook != null && firstSheet != -1 && lastSheet != -1) {
                            String sheetName = refBook.getSheet(firstSheet).getName();
                            String sheetName2 = refBook.getSheet(lastSheet).getName();
                            refIndex = targetBook.getNamesIndex(refBook.getNamePath(), refBook.getOnlyName(), sheetName, sheetName2);
                        } else {
                            refIndex = -1;
                        }
                    } else {
                        refIndex = targetBook.registReferData(sourceBook, ref.getRefIndex());
                    }
                    // The token object is changed in place; storing it back keeps the array slot
                    // pointing at it.
                    if (refIndex != -1) {
                        if (tokenType == 17) {
                            LevelRef levelRef = (LevelRef) tok;
                            levelRef.setLevel(refIndex);
                            tokens[k] = levelRef;
                        } else {
                            DepthRef depthRef = (DepthRef) tok;
                            depthRef.setDepth(refIndex);
                            tokens[k] = depthRef;
                        }
                    }
                }
            }
            // Name tokens (107) are mapped by name: the source index gives a name, and the target
            // book's index for that name is stored.
            if (tokenType == 107) {
                ShortToken shortToken = (ShortToken) tok;
                int nameIndex = shortToken.shortValue & 0xffff;
                if (sourceBook != targetBook) {
                    shortToken.shortValue = (short) targetBook.getRangeNameIndex(sourceBook.getRangeName(nameIndex));
                }
            } else if (withExternalRefs && tokenType == 17 || withExternalRefs && tokenType == 18) {
                registerRefData(targetBook, tokenType, tok);
            }
        }
        if (recalc && copy.getFormulaType() != 2) {
            CellFormulaEvaluator.recalcFormula(copy, targetSheet, row + rowOffset, column + columnOffset);
        }
        return copy;
    }

    /**
     * Makes references in a formula copied to another sheet or document keep pointing at the
     * original sheet, editing the formula's own tokens and returning the same value. A type 3
     * formula returns its value unless it stays on the same sheet of the same document. Within one
     * document, local cell and area tokens become indexed tokens naming sheetIndex in the source
     * book. Across documents, indexed tokens are re-indexed in the target book and local ones
     * become indexed tokens naming the source sheet.
     */
    public static Object adjustNamedRefs(Workbook sourceBook, Workbook targetBook, Object value, String onlyName, String namePath, int sheetIndex, int otherSheetIndex, boolean sameDocument) {
        if (value instanceof ValueWrapper) {
            ValueWrapper formula = (ValueWrapper) value;
            if (formula.getFormulaType() == 3 && (!sameDocument || sheetIndex != otherSheetIndex)) {
                return formula.getValue();
            }
            Token[] tokens = formula.getTokenArray();
            int tokenCount = tokens.length;
            FormulaReference ref = getReferenceCursor();
            for (int i = 0; i < tokenCount; i++) {
                Token tok = tokens[i];
                short tokenType = tok.getCode();
                if (tokenType != 3 && tokenType != 4 && tokenType != 17 && tokenType != 18) {
                    continue;
                }
                ref.loadFrom(tok);
                Workbook refBook;
                int firstSheet;
                int lastSheet;
                // Local references have no reference-table entry; indexed ones whose entry is
                // missing or has no live book are left untouched.
                if (tokenType != 17 && tokenType != 18) {
                    refBook = null;
                    firstSheet = -1;
                    lastSheet = -1;
                } else {
                    Object[] reference = sourceBook.getReference(ref.getRefIndex());
                    if (reference == null) {
                        continue;
                    }
                    if (reference[0] == null) {
                        continue;
                    }
                    refBook = (Workbook) reference[0];
                    int[] sheetsRef = (int[]) reference[1];
                    firstSheet = refBook.getSheetID(sheetsRef[0]);
                    lastSheet = refBook.getSheetID(sheetsRef[1]);
                }
                // A copy to the same sheet of the same document needs no change.
                if (sameDocument) {
                    if (sheetIndex != otherSheetIndex) {
                        int startRow = ref.getStartRow();
                        int startCol = ref.getStartColumn();
                        boolean startRowAbs = ref.isStartRowAbsolute();
                        boolean startColAbs = ref.isStartColumnAbsolute();
                        if (tokenType == 3) {
                            String sheetName = sourceBook.getSheet(sheetIndex).getName();
                            int nameIdx = sourceBook.getNamesIndex(namePath, onlyName, sheetName, sheetName);
                            // The constructor receives the negated absolute flags, because the new
                            // token's flags mean relative; position and absolute parts stay the
                            // same.
                            LevelRef levelRef = new LevelRef(startRow, startCol, !startRowAbs, !startColAbs);
                            levelRef.setLevel(nameIdx);
                            tokens[i] = levelRef;
                        } else if (tokenType == 4) {
                            int endRow = ref.getEndRow();
                            int endCol = ref.getEndColumn();
                            boolean endRowAbs = ref.isEndRowAbsolute();
                            boolean endColAbs = ref.isEndColumnAbsolute();
                            String sheetName = sourceBook.getSheet(sheetIndex).getName();
                            int nameIdx = sourceBook.getNamesIndex(namePath, onlyName, sheetName, sheetName);
                            DepthRef depthRef = new DepthRef(startRow, startCol, endRow, endCol, !startRowAbs, !startColAbs, !endRowAbs, !endColAbs);
                            depthRef.setDepth(nameIdx);
                            tokens[i] = depthRef;
                        }
                    }
                } else {
                    int startRow = ref.getStartRow();
                    int startCol = ref.getStartColumn();
                    boolean startRowAbs = ref.isStartRowAbsolute();
                    boolean startColAbs = ref.isStartColumnAbsolute();
                    if (refBook != null) {
                        String sheetName = refBook.getSheet(firstSheet).getName();
                        String sheetName2 = refBook.getSheet(lastSheet).getName();
                        // Indexed references are re-pointed at the target book's entry for the
                        // same book path, name and sheet range.
                        int nameIdx = targetBook.getNamesIndex(refBook.getNamePath(), refBook.getOnlyName(), sheetName, sheetName2);
                        if (tokenType == 17) {
                            ((LevelRef) tok).setLevel(nameIdx);
                        } else {
                            if (tokenType != 18) {
                                continue;
                            }
                            ((DepthRef) tok).setDepth(nameIdx);
                        }
                    } else if (tokenType == 3) {
                        String sheetName = sourceBook.getSheet(sheetIndex).getName();
                        int nameIdx = targetBook.getNamesIndex(namePath, onlyName, sheetName, sheetName);
                        LevelRef levelRef = new LevelRef(startRow, startCol, !startRowAbs, !startColAbs);
                        levelRef.setLevel(nameIdx);
                        tokens[i] = levelRef;
                    } else {
                        if (tokenType != 4) {
                            continue;
                        }
                        int endRow = ref.getEndRow();
                        int endCol = ref.getEndColumn();
                        boolean endRowAbs = ref.isEndRowAbsolute();
                        boolean endColAbs = ref.isEndColumnAbsolute();
                        String sheetName = sourceBook.getSheet(sheetIndex).getName();
                        int nameIdx = targetBook.getNamesIndex(namePath, onlyName, sheetName, sheetName);
                        DepthRef depthRef = new DepthRef(startRow, startCol, endRow, endCol, !startRowAbs, !startColAbs, !endRowAbs, !endColAbs);
                        depthRef.setDepth(nameIdx);
                        tokens[i] = depthRef;
                    }
                    // registerRefData acts only on codes 17 and 18 and receives the token as it
                    // was read, so only references that were already indexed register an area;
                    // tokens newly built from local ones do not.
                    registerRefData(targetBook, tokenType, tok);
                }
            }
        }
        return value;
    }

    /**
     * Rewrites a formula for a transposed paste: each relative reference's row and column offsets
     * from the source cell are exchanged and applied at the target cell. A type 3 formula returns
     * its value, and a shared (type 1) formula returns its untouched clone. Otherwise the
     * rewritten clone is returned, recalculated at the target when recalc is set and its type is
     * not 2.
     */
    public static Object adjustFormulaRefs(ValueWrapper formula, Workbook targetBook, Workbook sourceBook, int sheetIndex, SheetView sheet,
            int sourceRow, int sourceColumn, int targetRow, int targetColumn, boolean recalc) {
        if (formula.getFormulaType() == 3) {
            return formula.getValue();
        }
        // works on a clone, as adjustFormulaTokensFlag: the tokens are rewritten in place
        formula = (ValueWrapper) ((Formula) formula).clone();
        if (formula.getFormulaType() == 1) {
            return formula;
        }
        Token[] arr = formula.getTokenArray();
        int len = arr.length;
        FormulaReference ref = getReferenceCursor();
        for (int i = 0; i < len; ++i) {
            Token tok = arr[i];
            short type = tok.getCode();
            if (type != 3 && type != 4 && type != 17 && type != 18) continue;
            ref.loadFrom(tok);
            int startRow = ref.getStartRow();
            int endRow = ref.getEndRow();
            int startCol = ref.getStartColumn();
            int endCol = ref.getEndColumn();
            if (type == 17 || type == 18) {
                Object[] refInfo = sourceBook.getReference(ref.getRefIndex());
                int refIdx;
                if (refInfo != null && refInfo[0] != null) {
                    Workbook refBook = (Workbook) refInfo[0];
                    int[] sheets = (int[]) refInfo[1];
                    int firstSheet = refBook.getSheetID(sheets[0]);
                    int lastSheet = refBook.getSheetID(sheets[1]);
                    // An entry whose first sheet is sheetIndex keeps its index; one on another
                    // sheet is re-pointed into targetBook by book path, name and sheet names.
                    if (firstSheet != sheetIndex) {
                        refIdx = targetBook.getNamesIndex(refBook.getNamePath(), refBook.getOnlyName(),
                                refBook.getSheet(firstSheet).getName(), refBook.getSheet(lastSheet).getName());
                    } else {
                        refIdx = -1;
                    }
                } else {
                    refIdx = targetBook.registReferData(sourceBook, ref.getRefIndex());
                }
                if (refIdx != -1) {
                    if (type == 17) {
                        ((LevelRef) tok).level = refIdx;
                    } else {
                        ((DepthRef) tok).depth = refIdx;
                    }
                }
            }
            // A cell needs both its row and column relative to be moved; an area needs at least
            // one of its four parts relative. Once the test passes, the mapping is applied to
            // every coordinate of the token.
            if ((endRow != -1 || !ref.isStartRowAbsolute() && !ref.isStartColumnAbsolute())
                    && (endRow == -1 || !ref.isStartRowAbsolute() || !ref.isStartColumnAbsolute() || !ref.isEndRowAbsolute() || !ref.isEndColumnAbsolute())) {
                // rows and columns are exchanged while moving
                int rowShift = targetRow - sourceColumn;
                // Example: source cell (2,1), target cell (10,20), reference at row 4 column 3
                // gives newRow = 10 - 1 + 3 = 12 and newColumn = 4 + 20 - 2 = 22, so the offsets
                // of +2 rows and +2 columns swap places around the target.
                int newRow = rowShift + startCol;
                int columnShift = targetColumn - sourceRow;
                int newColumn = startRow + columnShift;
                if (newRow >= 0 && newRow <= 1048575 && newColumn >= 0 && newColumn <= 16383) {
                    FormulaReference.setStartColumn(newColumn, tok);
                    FormulaReference.setStartRow(newRow, tok);
                    if (endRow != -1) {
                        int newEndColumn;
                        // The end row turns into the end column and the end column into the end
                        // row; a whole-row or whole-column end, or one past the sheet, is pinned
                        // to the last column or row.
                        if (endRow == 1048575 || (newEndColumn = columnShift + endRow) > 16383) {
                            newEndColumn = 16383;
                        }
                        int newEndRow;
                        if (endCol == 16383 || (newEndRow = rowShift + endCol) > 1048575) {
                            newEndRow = 1048575;
                        }
                        if (newRow >= 0 && newRow <= 1048575 && newColumn >= 0 && newColumn <= 16383) {
                            FormulaReference.setEndColumn(newEndColumn, tok);
                            FormulaReference.setEndRow(newEndRow, tok);
                        } else {
                            arr[i] = errorToken;
                        }
                    }
                } else {
                    // A start that leaves the sheet turns the whole token into errorToken.
                    arr[i] = errorToken;
                }
            }
        }
        if (recalc && formula.getFormulaType() != 2) {
            CellFormulaEvaluator.recalcFormula(formula, sheet, targetRow, targetColumn);
        }
        return formula;
    }

    /**
     * Decides, for a formula placed by a range move, which references must become errorToken, and
     * returns a modified clone. Pass one collects areas lying inside both the source and target
     * ranges on the target book and sheet. Pass two takes references into the source book whose
     * sheets are all selected and include the source sheet. Those containing a collected area, or
     * matching the kept overlap cases, stay. Others that the move cuts apart become errorToken and
     * set RangeMover.formulaChanged. Name tokens are re-indexed, and surviving indexed references
     * re-registered.
     */
    public static Object adjustRangeForMove(emo.ss.model.paste.CellRange target, emo.ss.model.paste.CellRange source, Object value, Workbook book, SheetView sheet) {
        if (value instanceof ValueWrapper) {
            ValueWrapper formula = (ValueWrapper) ((Formula) value).clone();
            Token[] tokens = formula.getTokenArray();
            Vector<int[]> contained = new Vector<>();
            int srcStartRow = source.startRow;
            int srcStartCol = source.startColumn;
            // Range ends are inclusive: a source starting at row 4 with 3 rows ends at row 6.
            int srcEndRow = source.rowCount + srcStartRow - 1;
            int srcEndCol = source.columnCount + srcStartCol - 1;
            int dstStartRow = target.startRow;
            int dstStartCol = target.startColumn;
            int dstEndRow = target.rowCount + dstStartRow - 1;
            int dstEndCol = target.columnCount + dstStartCol - 1;
            String srcBookName = source.bookName;
            String dstBookName = target.bookName;
            int srcSheet = source.sheetId; // choice: PasteArea is the copied range (paste.CellRange) its callers pass; its sheetIndex is the range sheetId
            int dstSheet = target.sheetId;
            // Both shifts are source minus target, the opposite sign from moveRangeReferences.
            int rowShift = srcStartRow - dstStartRow;
            int colShift = srcStartCol - dstStartCol;
            Workbook srcWorkbook = source.getWorkbook();
            Workbook dstWorkbook = target.getWorkbook();
            // The source book's selected sheet ids, keyed by their decimal text, decide whether
            // all of a reference's sheets take part.
            int[] selectID = srcWorkbook.getSelectID();
            Hashtable<String, String> selected = new Hashtable<>();
            for (int k = 0; k < selectID.length; k++) {
                selected.put(String.valueOf(selectID[k]), String.valueOf(selectID[k]));
            }
            FormulaReference ref = getReferenceCursor();
            int tokenCount = tokens.length;
            // first pass: references lying inside both the source and the target area
            for (int i = 0; i < tokenCount; i++) {
                Token tok = tokens[i];
                short type = tok.getCode();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    ref.loadFrom(tok);
                    String bookName = ref.getRefText(book);
                    if (bookName == null || bookName.length() == 0) {
                        bookName = book.getBookName();
                    }
                    int startSheet = ref.resolveStartSheet(book);
                    int endSheet = ref.resolveEndSheet(book);
                    FormulaToken parsed = ReferenceParser.parseDocumentRef(tok, sheet);
                    int startRow = parsed.indexA;
                    int endRow = Math.max(parsed.indexC, startRow);
                    int startCol = parsed.indexB;
                    int endCol = Math.max(parsed.indexD, startCol);
                    // A missing sheet falls back to the source sheet, and a reversed range
                    // collapses to its end, so start 5 and end 3 both become 3.
                    if (startSheet == -1) {
                        startSheet = srcSheet;
                    }
                    if (endSheet == -1) {
                        endSheet = srcSheet;
                    }
                    if (startSheet > endSheet) {
                        startSheet = endSheet;
                    }
                    if (startSheet >= endSheet) {
                        endSheet = startSheet;
                    }
                    boolean allSelected;
                    int sheetId = startSheet;
                    // allSelected is true when every sheet id from start to end is among the
                    // selected ids.
                    while (true) {
                        if (sheetId > endSheet) {
                            allSelected = true;
                            break;
                        }
                        if (selected.get(String.valueOf(sheetId)) == null) {
                            allSelected = false;
                            break;
                        }
                        sheetId++;
                    }
                    boolean onTarget = allSelected && dstBookName.equals(bookName) && startSheet == dstSheet;
                    if (startRow >= dstStartRow && endRow <= dstEndRow && startCol >= dstStartCol && endCol <= dstEndCol
                            && startRow >= srcStartRow && endRow <= srcEndRow
                            && (startCol >= srcStartCol && (endCol <= srcEndCol && onTarget))) {
                        contained.add(new int[]{startRow, startCol, endRow, endCol});
                    }
                }
            }
            tokenLoop:
            for (int i = 0; i < tokenCount; i++) {
                Token tok = tokens[i];
                short type = tok.getCode();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    ref.loadFrom(tok);
                    int refIndex = ref.getRefIndex();
                    String bookName = ref.getRefText(book);
                    if (bookName == null || bookName.length() == 0) {
                        bookName = book.getBookName();
                    }
                    int startSheet = ref.resolveStartSheet(book);
                    int endSheet = ref.resolveEndSheet(book);
                    // A reference with no table index is on the formula's own sheet.
                    if (refIndex == -1) {
                        startSheet = sheet.getSheetId();
                        endSheet = sheet.getSheetId();
                    }
                    if (startSheet == -1) {
                        startSheet = srcSheet;
                    }
                    if (endSheet == -1) {
                        endSheet = srcSheet;
                    }
                    if (startSheet > endSheet) {
                        startSheet = endSheet;
                    }
                    if (startSheet >= endSheet) {
                        endSheet = startSheet;
                    }
                    boolean allSelected;
                    int sheetId = startSheet;
                    while (true) {
                        if (sheetId > endSheet) {
                            allSelected = true;
                            break;
                        }
                        if (selected.get(String.valueOf(sheetId)) == null) {
                            allSelected = false;
                            break;
                        }
                        sheetId++;
                    }
                    // Only references into the source book whose sheet range includes the source
                    // sheet are considered.
                    if (!allSelected || (!srcBookName.equals(bookName) || !srcBookName.equals(bookName)) || (srcSheet < startSheet || srcSheet > endSheet)) {
                        continue;
                    }
                    int startRow = ref.getStartRow();
                    int endRow = Math.max(ref.getEndRow(), startRow);
                    int startCol = ref.getStartColumn();
                    int endCol = Math.max(ref.getEndColumn(), startCol);
                    // A reference lying within both ranges' columns on the target book and sheet
                    // is kept in the row-edge overlap cases tested here; the else branch applies
                    // the same tests with rows and columns exchanged.
                    if (startCol >= srcStartCol && endCol <= srcEndCol && startCol >= dstStartCol && endCol <= dstEndCol
                            && startSheet == dstSheet && dstBookName.equals(bookName)) {
                        if (dstStartRow <= startRow && dstEndRow >= startRow && dstEndRow >= srcStartRow && srcEndRow <= endRow) {
                            continue;
                        }
                        if (dstStartRow <= endRow && dstEndRow >= endRow && dstStartRow <= srcEndRow && srcStartRow >= startRow) {
                            continue;
                        }
                    } else if (startRow >= srcStartRow && endRow <= srcEndRow && startRow >= dstStartRow && endRow <= dstEndRow
                            && startSheet == dstSheet && dstBookName.equals(bookName)
                            && (dstStartCol <= startCol && dstEndCol >= startCol && dstEndCol >= srcStartCol && srcEndCol <= endCol
                            || dstStartCol <= endCol && dstEndCol >= endCol && dstStartCol <= srcEndCol && srcStartCol >= startCol)) {
                        continue;
                    }
                    // A reference that fully contains an area collected in pass one is kept as it
                    // is.
                    int size = contained.size();
                    for (int k = 0; k < size; k++) {
                        int[] area = contained.get(k);
                        if (!(area[1] < startCol || area[3] > endCol || area[0] < startRow || area[2] > endRow)) {
                            continue tokenLoop;
                        }
                    }
                    boolean invalid;
                    // Reference wholly inside the source: kept only when the target, on the same
                    // book and sheet, spans all its rows and overlaps its columns, or spans all
                    // its columns and overlaps its rows; otherwise it is invalid.
                    if (srcStartCol <= startCol && srcEndCol >= endCol && srcStartRow <= startRow && srcEndRow >= endRow) {
                        if (dstStartRow <= startRow && dstEndRow >= endRow
                                && (dstStartCol >= startCol && dstStartCol <= endCol || dstEndCol >= startCol && dstEndCol <= endCol)
                                && (dstBookName.equals(bookName) && startSheet == dstSheet)) {
                            continue;
                        }
                        if (dstStartCol <= startCol && dstEndCol >= endCol
                                && (dstStartRow >= startRow && dstStartRow <= endRow || dstEndRow >= startRow && dstEndRow <= endRow)
                                && dstBookName.equals(bookName) && startSheet == dstSheet) {
                            continue;
                        }
                        invalid = true;
                    } else if (srcStartCol <= startCol && srcEndCol >= endCol
                            && (srcStartRow >= startRow && srcStartRow <= endRow || srcEndRow >= startRow && srcEndRow <= endRow)) {
                        if (dstStartRow >= startRow && dstEndRow <= endRow && srcStartRow >= startRow && srcEndRow <= endRow
                                && dstStartCol <= startCol && dstEndCol >= endCol && dstBookName.equals(bookName) && startSheet == dstSheet
                                ? (dstStartRow != startRow || dstEndRow - startRow + 1 >= Math.abs(rowShift))
                                && (dstEndRow != endRow || endRow - dstStartRow + 1 >= Math.abs(rowShift))
                                : dstEndRow >= startRow && dstStartRow <= endRow && dstStartCol <= startCol && dstEndCol >= endCol
                                || srcStartRow < startRow || srcEndRow > endRow
                                ? (!dstBookName.equals(bookName) || startSheet != dstSheet)
                                && (srcStartRow > startRow || srcEndRow < startRow) && (srcStartRow > endRow || srcEndRow < endRow)
                                : srcStartRow != startRow && srcEndRow != endRow) {
                            continue;
                        }
                        invalid = true;
                    } else if (srcStartRow > startRow || srcEndRow < endRow
                            || (srcStartCol < startCol || srcStartCol > endCol) && (srcEndCol < startCol || srcEndCol > endCol)) {
                        invalid = false;
                    } else {
                        if (dstStartCol >= startCol && dstEndCol <= endCol && srcStartCol >= startCol && srcEndCol <= endCol
                                && dstStartRow <= startRow && dstEndRow >= endRow && dstBookName.equals(bookName) && startSheet == dstSheet
                                ? (dstStartCol != startCol || dstEndCol - startCol + 1 >= Math.abs(colShift))
                                && (dstEndCol != endCol || endCol - dstStartCol + 1 >= Math.abs(colShift))
                                : dstEndCol >= startCol && dstStartCol <= endCol && dstStartRow <= startRow && dstEndRow >= endRow
                                || srcStartCol < startCol || srcEndCol > endCol
                                ? (!dstBookName.equals(bookName) || startSheet != dstSheet)
                                && (srcStartCol > startCol || srcEndCol < startCol) && (srcStartCol > endCol || srcEndCol < endCol)
                                : srcStartCol != startCol && srcEndCol != endCol) {
                            continue;
                        }
                        invalid = true;
                    }
                    if (invalid) {
                        // RangeMover.formulaChanged records that some formula lost a reference
                        // during this move.
                        tokens[i] = errorToken;
                        RangeMover.formulaChanged = true; // choice: the flag RangeMover clears before updateFormulaRefs and reads after it
                        continue;
                    }
                }
                // Name indices are mapped through the destination book's name to the source book's
                // index for that name.
                if (type == 107) {
                    ShortToken nameTok = (ShortToken) tok;
                    nameTok.shortValue = (short) srcWorkbook.getRangeNameIndex(dstWorkbook.getRangeName(nameTok.shortValue & 0xffff));
                } else if (type == 17) {
                    // Only indexed references that passed every test above reach here and are
                    // re-registered; skipped or invalidated ones left the loop body through
                    // continue.
                    registerRefData(book, type, tok);
                } else if (type == 18) {
                    registerRefData(book, type, tok);
                }
            }
            return formula;
        }
        return value;
    }

    /**
     * Moves references that point into a cut or copied source range, editing a clone of the
     * formula. A reference wholly inside the source moves by the offset from source to target. An
     * area whose edge the source covers stretches or shrinks when the move is along that axis on
     * the same sheet, and becomes errorToken when the move would cut it. References moved to
     * another sheet or book are re-pointed there through the reference table, and any invalidation
     * sets RangeMover.formulaChanged.
     */
    public static Object moveRangeReferences(emo.ss.model.paste.CellRange source, emo.ss.model.paste.CellRange target, Object value, Workbook book, SheetView sheet, boolean cut) {
        if (value instanceof ValueWrapper) {
            ValueWrapper formula = (ValueWrapper) ((Formula) value).clone();
            Token[] tokens = formula.getTokenArray();
            int srcStartRow = source.startRow;
            int srcStartCol = source.startColumn;
            int srcEndRow = source.rowCount + srcStartRow - 1;
            int srcEndCol = source.columnCount + srcStartCol - 1;
            // Shifts are target minus source: a source at row 4 pasted at row 10 moves by +6.
            int rowShift = target.startRow - srcStartRow;
            int colShift = target.startColumn - srcStartCol;
            String dstBookName = target.getBookName();
            Workbook dstWorkbook = target.getWorkbook();
            int dstSheet = target.getSheetId();
            String srcBookName = source.getBookName();
            int srcSheet = source.getSheetId();
            Workbook srcWorkbook = source.getWorkbook();
            int[] selectID = srcWorkbook.getSelectID();
            Arrays.sort(selectID);
            Hashtable<String, String> selected = new Hashtable<>();
            for (int k = 0; k < selectID.length; k++) {
                selected.put(String.valueOf(selectID[k]), String.valueOf(selectID[k]));
            }
            int tokenCount = tokens.length;
            FormulaReference ref = getReferenceCursor();
            for (int i = 0; i < tokenCount; i++) {
                Token tok = tokens[i];
                short type = tok.getCode();
                if (type == 3 || type == 4 || type == 17 || type == 18) {
                    ref.loadFrom(tok);
                    int refIndex = ref.getRefIndex();
                    String bookName = ref.getRefText(book);
                    if (bookName == null || bookName.length() == 0) {
                        bookName = book.getBookName();
                    }
                    int startSheet = ref.resolveStartSheet(book);
                    int endSheet = ref.resolveEndSheet(book);
                    if (refIndex == -1) {
                        startSheet = sheet.getSheetId();
                        endSheet = sheet.getSheetId();
                    }
                    if (startSheet == -1) {
                        startSheet = srcSheet;
                    }
                    if (endSheet == -1) {
                        endSheet = srcSheet;
                    }
                    if (startSheet > endSheet) {
                        startSheet = endSheet;
                    }
                    if (startSheet >= endSheet) {
                        endSheet = startSheet;
                    }
                    // Skipped: references into other books, references whose sheet range excludes
                    // the source sheet, and multi-sheet ranges that do not end on the source
                    // sheet.
                    if (srcSheet != endSheet && startSheet != endSheet || !srcBookName.equals(bookName) || !srcBookName.equals(bookName)
                            || source.getSheetId() < startSheet || source.getSheetId() > endSheet) {
                        continue;
                    }
                    int startRow = ref.getStartRow();
                    int endRow = ref.getEndRow();
                    int startCol = ref.getStartColumn();
                    int endCol = ref.getEndColumn();
                    boolean moved;
                    // A single cell: on a cut to another book, any single-cell reference reaching
                    // here becomes errorToken, inside the source or not; otherwise it moves only
                    // when it lies in the source.
                    if (endRow == -1) {
                        if (cut && !dstBookName.equals(srcBookName)) {
                            RangeMover.formulaChanged = true; // choice: the flag RangeMover clears before updateFormulaRefs and reads after it
                            tokens[i] = errorToken;
                            continue;
                        }
                        if (startRow >= srcStartRow && startRow <= srcEndRow && startCol >= srcStartCol && startCol <= srcEndCol) {
                            startRow += rowShift;
                            startCol += colShift;
                            FormulaReference.setStartRow(startRow, tok);
                            FormulaReference.setStartColumn(startCol, tok);
                            moved = true;
                        } else {
                            moved = false;
                        }
                    } else {
                        boolean invalid;
                        // An area wholly in the source moves with it, except on a cut to another
                        // book, where it becomes errorToken.
                        if (startRow >= srcStartRow && endRow <= srcEndRow && startCol >= srcStartCol && endCol <= srcEndCol) {
                            if (!cut || dstBookName.equals(srcBookName)) {
                                startRow += rowShift;
                                startCol += colShift;
                                endRow += rowShift;
                                endCol += colShift;
                                FormulaReference.setStartRow(startRow, tok);
                                FormulaReference.setEndRow(endRow, tok);
                                FormulaReference.setStartColumn(startCol, tok);
                                FormulaReference.setEndColumn(endCol, tok);
                                invalid = false;
                                moved = true;
                            } else {
                                invalid = true;
                                moved = false;
                            }
                        } else if (srcStartCol <= startCol && srcEndCol >= endCol) {
                            // The source holds the area's bottom edge: the end row follows the
                            // move when the move is purely vertical on the same sheet and book,
                            // leaves the end at or past the start, and does not move up past the
                            // rows the source holds. Example: area rows 0-9, source rows 5-9: a
                            // move of +3 gives rows 0-12, a move of -4 gives 0-5 (4 <= 9 - 5 + 1),
                            // and a move of -6 is invalid.
                            if (srcEndRow >= endRow && srcStartRow >= startRow && srcStartRow <= endRow) {
                                int newEndRow;
                                if (colShift == 0 && (srcSheet == dstSheet && srcBookName.equals(dstBookName)) && (newEndRow = endRow + rowShift) >= startRow
                                        && (rowShift >= 0 || Math.abs(rowShift) <= endRow - srcStartRow + 1)) {
                                    if (newEndRow >= startRow) {
                                        FormulaReference.setEndRow(newEndRow, tok);
                                        endRow = newEndRow;
                                        moved = false;
                                        invalid = false;
                                    } else {
                                        invalid = false;
                                        moved = false;
                                    }
                                } else {
                                    moved = false;
                                    invalid = true;
                                }
                            } else if (srcStartRow > startRow || srcEndRow < startRow || srcEndRow >= endRow) {
                                invalid = false;
                                moved = false;
                            } else {
                                // The source holds the top edge: the start row follows the move
                                // under the mirrored conditions, limited here to a downward move
                                // no larger than the rows the source shares with the area.
                                int newStartRow;
                                if (colShift == 0 && srcSheet == dstSheet && srcBookName.equals(dstBookName) && (newStartRow = startRow + rowShift) <= endRow
                                        && (rowShift <= 0 || Math.abs(rowShift) <= srcEndRow - startRow + 1)) {
                                    if (newStartRow <= endRow) {
                                        FormulaReference.setStartRow(newStartRow, tok);
                                        invalid = false;
                                        moved = false;
                                        startRow = newStartRow;
                                    } else {
                                        invalid = false;
                                        moved = false;
                                    }
                                } else {
                                    moved = false;
                                    invalid = true;
                                }
                            }
                        } else {
                            // The source does not span the area's columns, so only column edges
                            // can change, and only when the source spans the area's rows.
                            if (srcStartRow <= startRow && srcEndRow >= endRow) {
                                if (srcEndCol >= endCol && srcStartCol >= startCol && srcStartCol <= endCol) {
                                    int newEndCol;
                                    if (rowShift == 0 && srcSheet == dstSheet && srcBookName.equals(dstBookName) && (newEndCol = endCol + colShift) >= startCol
                                            && (colShift >= 0 || Math.abs(colShift) <= endCol - srcStartCol + 1)) {
                                        if (newEndCol >= startCol) {
                                            FormulaReference.setEndColumn(newEndCol, tok);
                                            endCol = newEndCol;
                                            invalid = false;
                                        } else {
                                            invalid = false;
                                        }
                                    } else {
                                        invalid = true;
                                    }
                                } else {
                                    invalid = false;
                                    if (srcStartCol <= startCol && srcEndCol >= startCol && srcEndCol < endCol) {
                                        int newStartCol = startCol + colShift;
                                        // as the row twin above and LinkUtils.moveLinkEdits: a move that cannot shift the start is #REF!
                                        if (rowShift != 0 || srcSheet != dstSheet || !srcBookName.equals(dstBookName)
                                                || newStartCol > endCol || colShift > 0 && Math.abs(colShift) > srcEndCol - startCol + 1) {
                                            invalid = true;
                                        } else if (newStartCol <= endCol) {
                                            FormulaReference.setStartColumn(newStartCol, tok);
                                            startCol = newStartCol;
                                        }
                                    }
                                }
                            } else {
                                invalid = false;
                            }
                            moved = false;
                        }
                        if (invalid) {
                            tokens[i] = errorToken;
                            RangeMover.formulaChanged = true; // choice: the flag RangeMover clears before updateFormulaRefs and reads after it
                            continue;
                        }
                    }
                    // Local references that moved wholly to another sheet or book are rebuilt as
                    // indexed tokens naming the destination sheet, keeping their absolute parts;
                    // areas that were only stretched keep their sheet.
                    if (type != 17 && type != 18) {
                        if (moved && (srcSheet != dstSheet || !srcBookName.equals(dstBookName))) {
                            boolean startRowAbs = ref.isStartRowAbsolute();
                            boolean startColAbs = ref.isStartColumnAbsolute();
                            boolean endRowAbs = ref.isEndRowAbsolute();
                            boolean endColAbs = ref.isEndColumnAbsolute();
                            int namesIndex = book.getNamesIndex(dstWorkbook.getNamePath(), dstWorkbook.getOnlyName(),
                                    dstWorkbook.getSheet(dstSheet).getName(), dstWorkbook.getSheet(dstSheet).getName());
                            if (type == 3) {
                                LevelRef levelRef = new LevelRef(startRow, startCol, !startRowAbs, !startColAbs);
                                levelRef.setLevel(namesIndex);
                                tokens[i] = levelRef;
                            } else if (type == 4) {
                                DepthRef depthRef = new DepthRef(startRow, startCol, endRow, endCol, !startRowAbs, !startColAbs, !endRowAbs, !endColAbs);
                                depthRef.setDepth(namesIndex);
                                tokens[i] = depthRef;
                            }
                        }
                    } else {
                        // Indexed references need a live book in their entry; first and last
                        // sheets equal to the source sheet are swapped for the destination sheet
                        // before re-indexing.
                        Object[] reference = book.getReference(ref.getRefIndex());
                        if (reference == null || reference[0] == null) {
                            continue;
                        }
                        Workbook refBook = (Workbook) reference[0];
                        int[] sheetsRef = (int[]) reference[1];
                        int firstSheet = refBook.getSheetID(sheetsRef[0]);
                        int lastSheet = refBook.getSheetID(sheetsRef[1]);
                        if (moved && (!srcBookName.equals(dstBookName) || srcSheet != dstSheet) && firstSheet != -1 && lastSheet != -1) {
                            if (firstSheet == srcSheet) {
                                firstSheet = dstSheet;
                            }
                            if (lastSheet == srcSheet) {
                                lastSheet = dstSheet;
                            }
                            int namesIndex = book.getNamesIndex(dstWorkbook.getNamePath(), dstWorkbook.getOnlyName(),
                                    dstWorkbook.getSheet(firstSheet).getName(), dstWorkbook.getSheet(lastSheet).getName());
                            if (type == 17) {
                                ((LevelRef) tok).level = namesIndex;
                            } else {
                                ((DepthRef) tok).depth = namesIndex;
                            }
                        }
                    }
                }
                // Name indices are mapped by name from the source book to the destination book.
                if (type == 107) {
                    ShortToken nameTok = (ShortToken) tok;
                    nameTok.shortValue = (short) dstWorkbook.getRangeNameIndex(srcWorkbook.getRangeName(nameTok.shortValue & 0xffff));
                } else {
                    if (type != 17 && type != 18) {
                        continue;
                    }
                    registerRefData(book, type, tok);
                }
            }
            return formula;
        }
        return value;
    }

    /**
     * Walks forward through the book's sheet order from currentName and returns the first sheet
     * name not in exclude; a sheet meeting that test must exist after currentName.
     */
    private static String nextSheetName(Workbook book, SheetView[] exclude, String currentName) {
        do {
            currentName = book.getSheetFromIndex(book.getSheetIndex(currentName) + 1).getName();
        } while (SheetRangeHelper.indexOfSheetName(currentName, exclude) != -1);
        return currentName;
    }

    /**
     * Collects parsed, cloned reference descriptors from tokens, shifting each by the offsets with
     * wrapping and corner ordering, and expands names (15 and 107) through their defining
     * formulas. visited records each name formula once, which stops cycles. Returns null for null
     * tokens, or when a name has no formula or its formula was already expanded in this walk; refs
     * is created when null.
     */
    public static Vector<FormulaToken> collectReferences(Vector<FormulaToken> refs, Token[] tokens, SheetView sheet, int rowOffset, int columnOffset,
            Hashtable<ValueWrapper, Boolean> visited) {
        if (tokens == null) {
            return null;
        }
        if (refs == null) {
            refs = new Vector<>();
        }
        if (visited == null) {
            visited = new Hashtable<>();
        }
        for (Token tok : tokens) {
            short type = tok.getCode();
            if (type != 3 && type != 4) {
                if (type == 15 || type == 107) {
                    String name = ((FormulaToken) ReferenceParser.parseDocumentRef(tok, sheet).clone()).rangeName;
                    ValueWrapper nameFormula = sheet.getWorkbook().getNameFormula(sheet, name);
                    if (nameFormula != null && visited.get(nameFormula) == null) {
                        visited.put(nameFormula, Boolean.TRUE);
                        Vector<FormulaToken> nested = collectReferences(null, nameFormula.getTokenArray(), sheet, rowOffset, columnOffset, visited);
                        if (nested != null && nested.size() > 0) {
                            // The nested list is appended from its last entry to its first.
                            for (int k = nested.size() - 1; k >= 0; k--) {
                                refs.add(nested.get(k));
                            }
                            nested.clear();
                        }
                        continue;
                    }
                    return null;
                }
                if (type != 17 && type != 18) {
                    continue;
                }
            }
            FormulaToken parsed = (FormulaToken) ReferenceParser.parseDocumentRef(tok, sheet).clone();
            shiftRefOpt(parsed, rowOffset, columnOffset, true);
            refs.add(parsed);
        }
        return refs;
    }

    /**
     * Returns the parsed, shifted references of a formula made only of references and the codes
     * 211, 214 and 255, which parseFormulaTokens builds as AMPERSAND, EQUALS and SEMICOLON; any
     * other token, or null tokens, gives null.
     */
    public static Vector<FormulaToken> collectSimpleReferences(Token[] tokens, SheetView sheet, int rowOffset, int columnOffset) {
        if (tokens == null) {
            return null;
        }
        Vector<FormulaToken> refs = new Vector<>();
        for (Token tok : tokens) {
            short type = tok.getCode();
            if (type != 3 && type != 4 && type != 17 && type != 18) {
                if (type != 211 && type != 214 && type != 255) {
                    return null;
                }
            } else {
                FormulaToken parsed = (FormulaToken) ReferenceParser.parseDocumentRef(tok, sheet).clone();
                shiftRefOpt(parsed, rowOffset, columnOffset, true);
                refs.add(parsed);
            }
        }
        return refs;
    }

    /**
     * Turns tokens into recalculation operands appended to operands, and returns flags: 0x20 when
     * code 214 appears or a used name's formula needs calculation, and 0x80 for code 469 when
     * track469 is set. Names (15 and 107) are expanded recursively, with flag 2048 marking a name
     * formula in progress so it is not entered again inside its own expansion. Inside a name,
     * references are first shifted by the offsets with wrapping. Restricted sheets skip names and
     * multi-sheet references.
     */
    public static short buildOperands(Workbook book, SheetView sheet, int rowOffset, int columnOffset, Token[] tokens, byte[] stack,
            ArrayList<FormulaRecalc.CellRef> operands, boolean withFlags, boolean inName, boolean track469, boolean passedFlag) {
        boolean restricted = sheet.isRestricted();
        short flags = 0;
        for (Token tok : tokens) {
            short type = tok.getCode();
            if ((type == 3 || type == 4 || type == 17 || type == 18) && inName) {
                FormulaToken parsed = ReferenceParser.parseDocumentRef(tok, sheet);
                shiftRefOpt(parsed, rowOffset, columnOffset, true);
                tok = parsed.toToken();
            }
            FormulaRecalc.CellRef operand;
            if (type == 3) {
                CellRef cellRef = (CellRef) tok;
                operand = new FormulaRecalc.CellRef(cellRef.row, cellRef.column);
                // withFlags copies each part's absolute state into the operand; inside a name the
                // sheet is marked absolute too.
                if (withFlags) {
                    // Token flags hold "relative", in the order FormulaToken.loadFromToken reads them.
                    operand.absoluteRow = !cellRef.absoluteRow;
                    operand.absoluteCol = !cellRef.absoluteCol;
                    if (inName) {
                        operand.absoluteSheet = true;
                    }
                }
            } else if (type == 4) {
                RangeRef rangeRef = (RangeRef) tok;
                FormulaRecalc.RangeRef area = new FormulaRecalc.RangeRef(rangeRef.startRow, rangeRef.startCol, rangeRef.endRow, rangeRef.endCol);
                operand = area;
                if (withFlags) {
                    // Area token flags: startAbsolute governs the start row, endAbsolute the start
                    // column, rowAbsolute the end row and colAbsolute the end column, each meaning
                    // relative when true.
                    area.absoluteRow = !rangeRef.startAbsolute;
                    area.absoluteCol = !rangeRef.endAbsolute;
                    area.absoluteEndRow = !rangeRef.rowAbsolute;
                    area.absoluteEndCol = !rangeRef.colAbsolute;
                    if (inName) {
                        area.absoluteSheet = true;
                    }
                }
            } else if (type == 15) {
                if (restricted) {
                    continue;
                }
                Object[] reference = book.getReference(((IndexRef) tok).index);
                if (reference != null && reference[0] != null) {
                    Workbook refBook = (Workbook) reference[0];
                    int[] sheetsRef = (int[]) reference[1];
                    // IndexRef keeps the name index in its shortValue and the reference-table
                    // index in index.
                    String rangeName = book.getRangeName(((ShortToken) tok).shortValue & 0xffff);
                    ValueWrapper nameFormula = book.getNameFormula(refBook.getSheetFromIndex(sheetsRef[0]), rangeName);
                    // Flag 2048 stays set for the length of the expansion and is cleared
                    // afterwards; a name already marked is not expanded again.
                    if (nameFormula != null && !nameFormula.getFlag(2048)) {
                        nameFormula.setFlag(true, 2048);
                        flags |= buildOperands(refBook, sheet, rowOffset, columnOffset, nameFormula.getTokenArray(), stack, operands, withFlags, true, track469, passedFlag);
                        if (nameFormula.needCalculate()) {
                            flags |= 0x20;
                        }
                        nameFormula.setFlag(false, 2048);
                    }
                }
                continue;
            } else if (type == 107) {
                if (!restricted) {
                    ValueWrapper nameFormula = book.getNameFormula(sheet, book.getRangeName(((ShortToken) tok).shortValue & 0xffff));
                    if (nameFormula == null) {
                        continue;
                    }
                    if (!nameFormula.getFlag(2048)) {
                        nameFormula.setFlag(true, 2048);
                        flags |= buildOperands(book, sheet, rowOffset, columnOffset, nameFormula.getTokenArray(), stack, operands, withFlags, true, track469, passedFlag);
                        if (nameFormula.needCalculate()) {
                            flags |= 0x20;
                        }
                        nameFormula.setFlag(false, 2048);
                    }
                }
                continue;
            } else if (type == 214) {
                flags = (short) (flags | 0x20);
                continue;
            } else if (type == 469) {
                if (!track469) {
                    continue;
                }
                flags = (short) (flags | 0x80);
                continue;
            } else if (type == 17 || type == 18) {
                LevelRef levelRef;
                DepthRef depthRef;
                int row;
                short column;
                int endRow;
                short endColumn;
                int refIndex;
                if (type == 17) {
                    levelRef = (LevelRef) tok;
                    row = levelRef.row;
                    column = levelRef.column;
                    refIndex = levelRef.level;
                    endColumn = column;
                    depthRef = null;
                    endRow = row;
                } else {
                    depthRef = (DepthRef) tok;
                    row = depthRef.startRow;
                    column = depthRef.startCol;
                    endRow = depthRef.endRow;
                    endColumn = depthRef.endCol;
                    refIndex = depthRef.depth;
                    levelRef = null;
                }
                Object[] reference = sheet.getWorkbook().getReference(refIndex);
                FormulaRecalc.CellRef refOperand;
                if (reference != null && reference[0] != null) {
                    Workbook refBook = (Workbook) reference[0];
                    // A reference into another live book becomes an IndexedRangeRef by table
                    // index; one into this book becomes a multi-sheet BookRangeRef, or a cell or
                    // area on this sheet or on a named sheet.
                    if (refBook != book) {
                        refOperand = new FormulaRecalc.IndexedRangeRef(refIndex, row, column, endRow, endColumn);
                    } else {
                        int[] sheetsRef = (int[]) reference[1];
                        int firstSheet = sheetsRef[0];
                        int lastSheet = sheetsRef[1];
                        if (firstSheet == -1 || lastSheet == -1) {
                            continue;
                        }
                        if (firstSheet != lastSheet) {
                            if (sheet.isRestricted()) {
                                continue;
                            }
                            // A single cell across several sheets becomes a one-cell range.
                            if (type == 17) {
                                endRow = row;
                                endColumn = column;
                            }
                            refOperand = new FormulaRecalc.BookRangeRef(refBook, firstSheet, lastSheet, row, column, endRow, endColumn);
                        } else {
                            SheetView refSheet = refBook.getSheetFromIndex(firstSheet);
                            if (refSheet == null) {
                                continue;
                            }
                            if (type == 17) {
                                if (refSheet == sheet) {
                                    refOperand = new FormulaRecalc.CellRef(row, column);
                                } else {
                                    refOperand = new FormulaRecalc.SheetCellRef((Sheet) refSheet, row, column);
                                }
                            } else if (refSheet == sheet) {
                                refOperand = new FormulaRecalc.RangeRef(row, column, endRow, endColumn);
                            } else {
                                refOperand = new FormulaRecalc.SheetRangeRef((Sheet) refSheet, row, column, endRow, endColumn);
                            }
                        }
                        if (withFlags) {
                            boolean rowAbs;
                            boolean colAbs;
                            boolean endColAbs;
                            boolean endRowAbs;
                            if (type == 17) {
                                rowAbs = !levelRef.absoluteRow;
                                colAbs = !levelRef.absoluteCol;
                                endColAbs = colAbs;
                                endRowAbs = rowAbs;
                            } else {
                                rowAbs = !depthRef.startAbsolute;
                                colAbs = !depthRef.endAbsolute;
                                endRowAbs = !depthRef.rowAbsolute;
                                endColAbs = !depthRef.colAbsolute;
                            }
                            refOperand.absoluteRow = rowAbs;
                            refOperand.absoluteCol = colAbs;
                            if (refOperand instanceof FormulaRecalc.RangeRef) {
                                FormulaRecalc.RangeRef area = (FormulaRecalc.RangeRef) refOperand;
                                area.absoluteEndRow = endRowAbs;
                                area.absoluteEndCol = endColAbs;
                            }
                            if (inName) {
                                refOperand.absoluteSheet = true;
                            }
                        }
                    }
                } else {
                    // An entry without a live book also becomes an IndexedRangeRef; absolute flags
                    // are copied only for references into this book.
                    refOperand = new FormulaRecalc.IndexedRangeRef(refIndex, row, column, endRow, endColumn);
                }
                operands.add(refOperand);
                continue;
            } else {
                continue;
            }
            // Only cell (3) and area (4) tokens reach this add; every other kind was handled or
            // skipped above.
            operands.add(operand);
        }
        return flags;
    }

    /**
     * Must run before any method that stores errorToken or nameToken or calls cachedRefBytes; it
     * also starts an empty cache.
     */
    public static void initStaticTokens() {
        errorToken = Token.DIGIT_TOKENS[6];
        nameToken = Token.DIGIT_TOKENS[4];
        byteCache = new ArrayList<>();
    }

    /**
     * Reverse of markCalculateFlag: bit 0x20 of header byte 2 sets formula flag 16384.
     */
    public static void applyCalculateFlag(byte flags, ValueWrapper formula) {
        if ((flags & 0x20) != 0) {
            formula.setFlag(true, 16384);
        }
    }

    /**
     * Shifts relative parts without wrapping or ordering: a start leaving the sheet turns both
     * start indices into -1.
     */
    static void shiftRef(FormulaToken ref, int rowOffset, int columnOffset) {
        shiftRefFull(ref, rowOffset, columnOffset, false, false);
    }

    /**
     * Shifts relative parts, wrapping past the edges and ordering the corners.
     */
    static void shiftRefOpt(FormulaToken ref, int rowOffset, int columnOffset, boolean wrap) {
        shiftRefFull(ref, rowOffset, columnOffset, wrap, true);
    }

    /**
     * Moves the non-fixed indices of ref by the offsets, where flagA to flagD true means fixed, A
     * and C are rows and B and D columns. Past an edge, without wrap the pair becomes -1 and the
     * method stops; with wrap it is masked back into range. Single-cell types 3 and 17 stop after
     * the start. With normalize the corners are sorted by swapping values only, while the flags
     * stay in their slots.
     */
    public static void shiftRefFull(FormulaToken ref, int rowOffset, int columnOffset, boolean wrap, boolean normalize) {
        // Zero offsets return at once, so an out-of-range value already in ref stays as it is.
        if (rowOffset == 0 && columnOffset == 0) {
            return;
        }
        if (!ref.flagA) {
            ref.indexA += rowOffset;
        }
        if (!ref.flagB) {
            ref.indexB += columnOffset;
        }
        if (ref.indexA < 0 || ref.indexA > 1048575 || ref.indexB < 0 || ref.indexB > 16383) {
            if (!wrap) {
                ref.indexA = -1;
                ref.indexB = -1;
                return;
            }
            // Wrap examples: row -1 becomes 1048575, row 1048576 becomes 0, and column 16384
            // becomes 0.
            ref.indexA &= 0xfffff;
            ref.indexB &= 0x3fff;
        }
        if (ref.getType() != 3 && ref.getType() != 17) {
            if (!ref.flagC) {
                ref.indexC += rowOffset;
            }
            if (!ref.flagD) {
                ref.indexD += columnOffset;
            }
            if (ref.indexC < 0 || ref.indexC > 1048575 || ref.indexD < 0 || ref.indexD > 16383) {
                if (!wrap) {
                    ref.indexC = -1;
                    ref.indexD = -1;
                    return;
                }
                ref.indexC &= 0xfffff;
                ref.indexD &= 0x3fff;
            }
            // Example: after a shift, rows 7 and 4 are stored as 4 and 7.
            if (normalize) {
                if (ref.indexA > ref.indexC) {
                    int row = ref.indexA;
                    ref.indexA = ref.indexC;
                    ref.indexC = row;
                }
                if (ref.indexB > ref.indexD) {
                    int column = ref.indexB;
                    ref.indexB = ref.indexD;
                    ref.indexD = column;
                }
            }
        }
    }

    /**
     * Chooses the byte layout read by parseFormulaTokens for this document: 0 when the store size
     * is below 8192, 1 otherwise.
     */
    public static void updateParseFlag(DoorsDocument document) {
        ModelServices.getLayoutManager().parseFlag = document.getStore().size() < 8192L ? 0 : 1;
    }

    /**
     * Encodes the formula's tokens into its byte stack through the shared instance's buffer.
     */
    public static void writeFormulaBytes(DoorsDocument document, ValueWrapper formula) {
        ModelServices.getLayoutManager().serializeTokens(document, formula);
    }

    /**
     * Writes a stack holding one string token (code 109, length, encoded text) after the three
     * header bytes and stores it as the formula's stack, the same string layout serializeTokens
     * uses.
     */
    private void writeTextStack(DoorsDocument document, ValueWrapper formula, String text) {
        ((Buffer) buffer).position(3);
        buffer.putShort((short) 109);
        byte[] textBytes = FormulaCalculator.encodeString(document, text);
        int length = textBytes.length;
        buffer.putShort((short) length);
        buffer.put(textBytes);
        byte[] stack = new byte[buffer.position()];
        ((Buffer) buffer).position(0);
        buffer.get(stack);
        formula.setStack(stack);
    }

    /**
     * Replaces the formula's stack with its formatted text at (row, column), stored as a single
     * string token.
     */
    public static void storeFormulaText(SheetView sheet, int row, int column, ValueWrapper formula) {
        FormulaUtil util = ModelServices.getLayoutManager();
        String text = FormulaFormatter.formatFormula(formula, sheet, row, column); // choice: the formula's text at its cell, as ss1 SheetView.formatValue writes a formula as text
        util.writeTextStack(sheet.getDocument(), formula, text);
    }

    /**
     * Re-points references in a formula of otherBook after sheets moved from sourceBook into
     * targetBook. Local names (107) become nameToken when otherBook is not targetBook. Indexed
     * tokens (17, 18, 15) whose entry names sourceBook and includes at least one moved sheet get
     * an entry naming targetBook and the new sheet names, which is then registered. Shared
     * formulas (type 1) are skipped.
     */
    private static void updateFormulaRefs(Workbook sourceBook, Workbook targetBook, Workbook otherBook, SheetView[] sheets, SheetView[] newSheets, ValueWrapper formula) {
        if (formula != null && formula.getFormulaType() != 1) {
            Token[] tokens = formula.getTokenArray();
            if (tokens == null) {
                return;
            }
            int tokenCount = tokens.length;
            for (int i = 0; i < tokenCount; i++) {
                Token tok = tokens[i];
                short type = tok.getCode();
                int refIndex;
                if (type == 17) {
                    refIndex = ((LevelRef) tok).level;
                } else if (type == 18) {
                    refIndex = ((DepthRef) tok).depth;
                } else if (type == 15) {
                    refIndex = ((IndexRef) tok).index;
                } else {
                    if (type == 107 && targetBook != otherBook) {
                        tokens[i] = nameToken;
                        continue;
                    }
                    refIndex = -1;
                }
                if (refIndex != -1) {
                    String[] refText = otherBook.getRefText(refIndex);
                    if (refText != null) {
                        String onlyName;
                        String namePath;
                        int startIdx;
                        int endIdx;
                        // Empty path and name mean the entry points within otherBook itself, which
                        // is left alone.
                        if (refText[0].length() == 0 && refText[1].length() == 0) {
                            onlyName = null;
                            namePath = null;
                            startIdx = -1;
                            endIdx = -1;
                        } else {
                            startIdx = SheetRangeHelper.indexOfSheetName(refText[2], sheets);
                            endIdx = SheetRangeHelper.indexOfSheetName(refText[3], sheets);
                            if (sourceBook.getNamePath().equals(refText[0]) && sourceBook.getOnlyName().equals(refText[1])
                                    && (startIdx != -1 || endIdx != -1)) {
                                namePath = targetBook.getNamePath();
                                onlyName = targetBook.getOnlyName();
                            } else {
                                onlyName = null;
                                namePath = null;
                            }
                        }
                        if (namePath != null && onlyName != null) {
                            String[] names = resolveSheetNames(sourceBook, sheets, newSheets, refText, startIdx, endIdx);
                            int namesIndex = otherBook.getNamesIndex(namePath, onlyName, names[0], names[1]);
                            if (type == 17) {
                                ((LevelRef) tok).level = namesIndex;
                            } else if (type == 18) {
                                ((DepthRef) tok).depth = namesIndex;
                            } else if (type == 15) {
                                ((IndexRef) tok).index = namesIndex;
                            }
                            registerRefData(otherBook, type, tok);
                        }
                    }
                }
            }
        }
    }

    /**
     * Skips shared (type 1) and type 3 formulas.
     */
    public static void copyFormulaRefs(Workbook sourceBook, Workbook targetBook, SheetView[] sheets, SheetView[] newSheets, ValueWrapper formula, boolean invalidateSplit) {
        if (formula != null && formula.getFormulaType() != 1 && formula.getFormulaType() != 3) {
            copyTokenRefs(sourceBook, targetBook, sheets, newSheets, formula.getTokenArray(), invalidateSplit);
        }
    }

    /**
     * After sheets are copied, fixes references in every formula on each new sheet: cell formulas,
     * shared formulas, the getStartColor and getEndColor values of data-range models when they are
     * formulas, and validation minimum and maximum formulas. sheets and newSheets are parallel,
     * entry i of newSheets being the copy of entry i of sheets, and a null on either side skips
     * the pair.
     */
    public static void copySheetRefs(Workbook sourceBook, Workbook targetBook, SheetView[] sheets, SheetView[] newSheets, boolean invalidateSplit) {
        if (sheets != null && sheets.length != 0) {
            for (int i = sheets.length - 1; i >= 0; i--) {
                SheetView sheet = sheets[i];
                SheetView newSheet = newSheets[i];
                if (sheet != null && newSheet != null) {
                    CellIterator<CellAttribute> cells = newSheet.getForwardCells();
                    while (cells.hasNext()) {
                        CellAttribute cell = cells.next();
                        Object cellValue;
                        if (cell != null) {
                            cellValue = cell.getCellValue();
                        } else {
                            cellValue = null;
                        }
                        if (cellValue instanceof ValueWrapper) {
                            ValueWrapper formula = (ValueWrapper) cellValue;
                            copyFormulaRefs(sourceBook, targetBook, sheets, newSheets, formula, invalidateSplit);
                            // Cell formulas are recalculated at their position only for copies
                            // within one book while AppState.getMode() is 0.
                            if (sourceBook == targetBook && AppState.getMode() == 0) {
                                CellFormulaEvaluator.recalcFormula(formula, newSheet, cells.currentRowIndex(), cells.currentColIndex());
                            }
                        }
                    }
                    ObjectProperties[] shared = newSheet.getSharedFormulas();
                    if (shared != null) {
                        for (int k = shared.length - 1; k >= 0; k--) {
                            if (shared[k] != null) {
                                copyFormulaRefs(sourceBook, targetBook, sheets, newSheets, shared[k].getShape(), invalidateSplit);
                                // Each shared formula is stored back into its slot after its
                                // tokens are fixed.
                                newSheet.setObjectProperties(k, shared[k]);
                            }
                        }
                    }
                    Vector<MergeRange> formatRanges = newSheet.getDataRanges();
                    if (formatRanges != null) {
                        for (int k = formatRanges.size() - 1; k >= 0; k--) {
                            MergeRange formatRange = formatRanges.get(k);
                            if (formatRange != null) {
                                ModelList list = formatRange.getData();
                                if (list != null) {
                                    ModelItem[] items = list.getModels();
                                    if (items != null) {
                                        for (int m = items.length - 1; m >= 0; m--) {
                                            if (items[m] != null) {
                                                if (items[m].getStartColor() instanceof ValueWrapper) {
                                                    copyFormulaRefs(sourceBook, targetBook, sheets, newSheets, (ValueWrapper) items[m].getStartColor(), invalidateSplit);
                                                }
                                                if (items[m].getEndColor() instanceof ValueWrapper) {
                                                    copyFormulaRefs(sourceBook, targetBook, sheets, newSheets, (ValueWrapper) items[m].getEndColor(), invalidateSplit);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Vector ruleRanges = newSheet.getValidations();
                    if (ruleRanges != null) {
                        for (int k = ruleRanges.size() - 1; k >= 0; k--) {
                            ModelRun ruleRange = (ModelRun) ruleRanges.get(k);
                            if (ruleRange != null) {
                                RangeMatcher rule = ruleRange.getValidation();
                                if (rule != null) {
                                    if (rule.getMinimum() instanceof ValueWrapper) {
                                        copyFormulaRefs(sourceBook, targetBook, sheets, newSheets, (ValueWrapper) rule.getMinimum(), invalidateSplit);
                                    }
                                    if (rule.getMaximum() instanceof ValueWrapper) {
                                        copyFormulaRefs(sourceBook, targetBook, sheets, newSheets, (ValueWrapper) rule.getMaximum(), invalidateSplit);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-points indexed references (17, 18, 15) and local names (107) in tokens copied from
     * sourceBook to targetBook, editing the array in place; a quick scan returns early when no
     * such token is present. Names missing in targetBook are copied there with their tokens fixed
     * recursively. Entries inside sourceBook map to the copies when both their sheets were copied,
     * and otherwise back to sourceBook. Entries naming targetBook become local to it, and any
     * other entry is copied into targetBook.
     */
    public static void copyTokenRefs(Workbook sourceBook, Workbook targetBook, SheetView[] sheets, SheetView[] newSheets, Token[] tokens, boolean invalidateSplit) {
        if (tokens == null) {
            return;
        }
        int tokenCount = tokens.length;
        boolean hasRefs = false;
        for (int i = 0; i < tokenCount; i++) {
            Token tok = tokens[i];
            short type = tok.getCode();
            if (type == 17 && ((LevelRef) tok).level >= 0 || type == 18 && ((DepthRef) tok).depth >= 0
                    || type == 15 && ((IndexRef) tok).index >= 0 || type == 107) {
                hasRefs = true;
                break;
            }
        }
        if (!hasRefs) {
            return;
        }
        String namePath = sourceBook.getNamePath();
        String onlyName = sourceBook.getOnlyName();
        String targetNamePath = targetBook.getNamePath();
        String targetOnlyName = targetBook.getOnlyName();
        for (int i = 0; i < tokenCount; i++) {
            Token tok = tokens[i];
            short type = tok.getCode();
            int refIndex;
            int nameIndex;
            if (type == 17) {
                refIndex = ((LevelRef) tok).level;
                nameIndex = -1;
            } else if (type == 18) {
                refIndex = ((DepthRef) tok).depth;
                nameIndex = -1;
            } else if (type == 15) {
                IndexRef indexRef = (IndexRef) tok;
                nameIndex = indexRef.shortValue & 0xffff;
                refIndex = indexRef.index;
            } else {
                if (type == 107) {
                    ShortToken nameTok = (ShortToken) tok;
                    String rangeName = sourceBook.getRangeName(nameTok.shortValue);
                    // A missing name has its own tokens fixed first and is then added through the
                    // target's named-range manager.
                    if (sourceBook != targetBook && targetBook.getNamedRange(-1, rangeName) == null) {
                        DefinedName namedRange = (DefinedName) sourceBook.getNamedRange(-1, rangeName);
                        if (namedRange != null && namedRange.getHeader() != null) {
                            namedRange.clone();
                            copyTokenRefs(sourceBook, targetBook, sheets, newSheets, namedRange.getHeader().getTokenArray(), invalidateSplit);
                            NamedRangeManager.getOrCreateManager(targetBook, true).addRange(namedRange);
                        }
                    }
                    int rangeNameIndex = targetBook.getRangeNameIndex(rangeName);
                    // An interned name token is cloned before its index changes, so other formulas
                    // sharing it keep theirs.
                    if (nameTok.initialized) {
                        nameTok = (ShortToken) nameTok.clone();
                        nameTok.initialized = false;
                        tokens[i] = nameTok;
                    }
                    nameTok.shortValue = (short) rangeNameIndex;
                }
                refIndex = -1;
                nameIndex = -1;
            }
            if (refIndex != -1) {
                String[] refText = sourceBook.getRefText(refIndex);
                if (refText != null) {
                    int pathLength = refText[0].length();
                    String path = "";
                    boolean invalidated;
                    // Empty path and name: the entry refers to sourceBook itself.
                    if (pathLength == 0 && refText[1].length() == 0) {
                        int startIdx = SheetRangeHelper.indexOfSheetName(refText[2], sheets);
                        int endIdx = SheetRangeHelper.indexOfSheetName(refText[3], sheets);
                        String name;
                        // Both sheets copied: point at targetBook. No sheet names: empty path and
                        // name. Otherwise the entry keeps pointing at sourceBook by its path and
                        // name.
                        if (startIdx != -1 && endIdx != -1) {
                            name = targetOnlyName;
                            path = targetNamePath;
                        } else if (refText[2].length() == 0 && refText[3].length() == 0) {
                            name = "";
                        } else {
                            path = namePath;
                            name = onlyName;
                        }
                        // a sheet range that is only partly copied becomes invalid
                        if (invalidateSplit && startIdx != endIdx && (startIdx == -1 || endIdx == -1)) {
                            // Example: only Sheet2 copied and an entry over Sheet1:Sheet2 give
                            // startIdx -1 and endIdx 0, so the token becomes errorToken.
                            tokens[i] = errorToken;
                            invalidated = true;
                        } else {
                            // Otherwise resolveSheetNames supplies the sheet names, moving copied
                            // ends to the new sheets or trimming the range to the sheets left
                            // behind.
                            String[] names = resolveSheetNames(sourceBook, sheets, newSheets, refText, startIdx, endIdx);
                            refIndex = targetBook.getNamesIndex(path, name, names[0], names[1]);
                            invalidated = false;
                        }
                    } else {
                        // An entry naming targetBook becomes a local entry of it, with empty path
                        // and name; any other external entry is copied with registReferData.
                        if (refText[0].equals(targetNamePath) && refText[1].equals(targetOnlyName)) {
                            refIndex = targetBook.getNamesIndex("", "", refText[2], refText[3]);
                        } else {
                            refIndex = targetBook.registReferData(sourceBook, refIndex);
                        }
                        invalidated = false;
                    }
                    if (!invalidated) {
                        if (type == 17) {
                            ((LevelRef) tok).level = refIndex;
                        } else if (type == 18) {
                            ((DepthRef) tok).depth = refIndex;
                        } else if (type == 15) {
                            ((IndexRef) tok).index = refIndex;
                        }
                        // A code 15 token also carries a name index, mapped by name into
                        // targetBook.
                        if (nameIndex != -1) {
                            int rangeNameIndex = targetBook.getRangeNameIndex(sourceBook.getRangeName(nameIndex));
                            ((IndexRef) tok).shortValue = (short) rangeNameIndex;
                        }
                        registerRefData(targetBook, type, tok);
                    }
                }
            }
        }
    }

    /**
     * Registers the area of an indexed token with book under its table index: a code 17 cell
     * registers its cell as both corners, a code 18 area its four bounds, and other codes do
     * nothing.
     */
    private static void registerRefData(Workbook book, short type, Token tok) {
        int endRow;
        short endColumn;
        int refIndex;
        int row;
        short column;
        if (type == 17) {
            LevelRef levelRef = (LevelRef) tok;
            endRow = levelRef.row;
            endColumn = levelRef.column;
            refIndex = levelRef.level;
            row = endRow;
            column = endColumn;
        } else {
            if (type != 18) {
                return;
            }
            DepthRef depthRef = (DepthRef) tok;
            row = depthRef.startRow;
            column = depthRef.startCol;
            endRow = depthRef.endRow;
            endColumn = depthRef.endCol;
            refIndex = depthRef.depth;
        }
        book.registReferData(refIndex, row, column, endRow, endColumn);
    }

    /**
     * Asks shiftOp to check every reference against book and puts errorToken wherever the check
     * fails, changing the array the caller passed.
     */
    public static void validateTokens(Workbook book, Token[] tokens, RangeShiftOperation shiftOp) {
        int tokenCount = tokens.length;
        FormulaReference ref = shiftOp.getSelection();
        for (int i = 0; i < tokenCount; i++) {
            Token tok = tokens[i];
            short type = tok.getCode();
            if (type == 3 || type == 4 || type == 17 || type == 18) {
                ref.loadFrom(tok);
                if (!shiftOp.shiftCellReference(tok, book, book)) { // choice: the written (Token, Workbook, Workbook) check, as at lines 142 and 2795
                    tokens[i] = errorToken;
                }
            }
        }
    }

    /**
     * Grows nodeStack if needed and places node at the current depth, overwriting any stale entry
     * there.
     */
    private void pushNode(Node2<Token> node) {
        ensureNodeCapacity(stackDepth + 1);
        nodeStack.set(stackDepth, node);
        stackDepth++;
    }

    private void pushToken(Token tok) {
        pushNode(borrowNode(tok));
    }

    /**
     * Adds to spans one entry per distinct cell or area the tokens reference, optionally shifted
     * first: CellReference for cells and CellSpan for areas, named by book and sheet ids. Entries
     * already present by equals are not added twice. Names (107) are walked through their
     * formulas, with flag 2048 guarding against cycles. With shift, a reference leaving the sheet
     * gets -1 indices, and those go into the entry.
     */
    public static void collectCellSpans(Vector<Object> spans, Token[] tokens, boolean shift, int rowOffset, int columnOffset, Workbook book, SheetView sheet) {
        String bookName = book.getBookName();
        int sheetId = sheet.getSheetId();
        for (Token tok : tokens) {
            short type = tok.getCode();
            if (type == 3) {
                FormulaToken parsed = ReferenceParser.parseDocumentRef(tok, sheet);
                if (shift) {
                    shiftRef(parsed, rowOffset, columnOffset);
                }
                CellReference address = new CellReference(bookName, sheetId, parsed.indexA, parsed.indexB); // choice: the one-cell entry FormulaDependency and RangeShiftOperation read (CellReference keeps no absolute flags)
                if (!spans.contains(address)) {
                    spans.add(address);
                }
            } else if (type == 4) {
                FormulaToken parsed = ReferenceParser.parseDocumentRef(tok, sheet);
                if (shift) {
                    shiftRef(parsed, rowOffset, columnOffset);
                }
                CellSpan span = new CellSpan(bookName, sheetId, sheetId, parsed.indexA, parsed.indexC, parsed.indexB, parsed.indexD,
                        parsed.flagA, parsed.flagC, parsed.flagB, parsed.flagD);
                if (!spans.contains(span)) {
                    spans.add(span);
                }
            } else if (type == 17 || type == 18) {
                FormulaToken parsed = ReferenceParser.parseDocumentRef(tok, sheet);
                if (shift) {
                    shiftRef(parsed, rowOffset, columnOffset);
                }
                Object[] reference = book.getReference(parsed.refIndex);
                if (reference != null) {
                    Object span;
                    // An entry with no live book is named by the token's path and base name, with
                    // its sheet positions plus one used as the ids; negative positions are
                    // skipped.
                    if (reference[0] == null) {
                        int[] sheetsRef = (int[]) reference[1];
                        int firstSheet = sheetsRef[0];
                        int lastSheet = sheetsRef[1];
                        if (firstSheet < 0 || lastSheet < 0) {
                            continue;
                        }
                        int firstId = firstSheet + 1;
                        int lastId = lastSheet + 1;
                        String name = parsed.dirPath.concat(parsed.baseName);
                        if (type == 17) {
                            span = new CellReference(name, firstId, parsed.indexA, parsed.indexB);
                            if (spans.contains(span)) {
                                continue;
                            }
                        } else {
                            span = new CellSpan(name, firstId, lastId, parsed.indexA, parsed.indexC, parsed.indexB, parsed.indexD,
                                    parsed.flagA, parsed.flagC, parsed.flagB, parsed.flagD);
                            if (spans.contains(span)) {
                                continue;
                            }
                        }
                    } else {
                        Workbook refBook = (Workbook) reference[0];
                        int[] sheetsRef = (int[]) reference[1];
                        int firstSheet = sheetsRef[0];
                        int lastSheet = sheetsRef[1];
                        if (firstSheet == -1 || lastSheet == -1) {
                            continue;
                        }
                        // A sheet range in a live book gives a CellSpan over its first and last
                        // sheet ids, for cells as well as areas.
                        if (firstSheet != lastSheet) {
                            SheetView first = refBook.getSheetFromIndex(firstSheet);
                            SheetView last = refBook.getSheetFromIndex(lastSheet);
                            if (first != null && last != null) {
                                CellSpan multiSpan = new CellSpan(refBook.getBookName(), first.getSheetId(), last.getSheetId(), parsed.indexA, parsed.indexC,
                                        parsed.indexB, parsed.indexD, parsed.flagA, parsed.flagC,
                                        parsed.flagB, parsed.flagD);
                                if (!spans.contains(multiSpan)) {
                                    spans.add(multiSpan);
                                }
                            }
                            continue;
                        }
                        SheetView refSheet = refBook.getSheetFromIndex(firstSheet);
                        if (refSheet == null) {
                            continue;
                        }
                        if (type == 17) {
                            span = new CellReference(refBook.getBookName(), refSheet.getSheetId(), parsed.indexA, parsed.indexB);
                            if (spans.contains(span)) {
                                continue;
                            }
                        } else {
                            span = new CellSpan(refBook.getBookName(), refSheet.getSheetId(), refSheet.getSheetId(), parsed.indexA,
                                    parsed.indexC, parsed.indexB, parsed.indexD, parsed.flagA, parsed.flagC,
                                    parsed.flagB, parsed.flagD);
                            if (spans.contains(span)) {
                                continue;
                            }
                        }
                    }
                    spans.add(span);
                }
            } else if (type == 107) {
                ValueWrapper nameFormula = book.getNameFormula(sheet, book.getRangeName(((ShortToken) tok).shortValue & 0xffff));
                if (nameFormula != null && !nameFormula.getFlag(2048)) {
                    nameFormula.setFlag(true, 2048);
                    collectCellSpans(spans, nameFormula.getTokenArray(), shift, rowOffset, columnOffset, book, sheet);
                    nameFormula.setFlag(false, 2048);
                }
            }
        }
    }

    /**
     * Appends the tree under node to tokenList in postfix order, giving each token argument class
     * argClass and cloning interned tokens before that change. Operand tokens, those not marked
     * quoted, are interned unless unique. For functions (codes 300 to 1023) each argument's class
     * comes from FunctionSyntax.adjustFlag, unless argClass is 3, which passes down unchanged.
     * Codes 792 and 602 also get jump tokens that share one offsets array.
     */
    private void addNodeTokens(short formulaType, Node2<Token> node, byte argClass) {
        Token tok = node.value;
        if (argClass != tok.kind) {
            if (tok.initialized) {
                tok = (Token) tok.clone();
                tok.initialized = false;
            }
            tok.kind = argClass;
        }
        short code = tok.getCode();
        if (!tok.quoted) { // choice: quoted marks operator and function tokens (FormulaEvaluator reads !quoted as an operand); kind is the argument class
            Token added = !CellValueCalc.isUniqueToken(code) ? internToken(tok) : tok;
            this.tokenList.add(added);
            return;
        }
        boolean isFunction = code >= 300 && code <= 1023;
        ShortArrayToken separator = null;
        IntArrayList positions;
        boolean isJump;
        // For codes 792 and 602 a ShortArrayToken follows each argument: the head, carrying the
        // function's code, after the first and separator code 256 after the rest, each recording
        // the list size after it. Example with three one-token arguments from an empty list:
        // argument, head, argument, separator, argument, separator gives offsets {2, 4, 6}, and
        // the function token lands at index 6.
        if (code == 792) {
            positions = new IntArrayList(3);
            isJump = true;
        } else if (code != 602) {
            positions = null;
            isJump = false;
        } else {
            positions = new IntArrayList(30);
            isJump = true;
        }
        ShortArrayToken head;
        if (isJump) {
            head = new ShortArrayToken(code, null);
            separator = new ShortArrayToken((short) 256, null);
        } else {
            head = null;
        }
        char argKinds = isFunction ? FunctionTable.getFirstChar(code) : '\0';
        Node2<Token> child = node.child;
        int index = 0;
        while (child != null) {
            addNodeTokens(formulaType, child, isFunction && argClass != 3 ? FunctionSyntax.adjustFlag(formulaType, code, argKinds, index, argClass) : argClass);
            if (isJump) {
                ArrayList<Token> list = this.tokenList;
                if (index == 0) {
                    list.add(head);
                } else {
                    list.add(separator);
                }
                positions.add(this.tokenList.size());
            }
            child = child.next;
            index++;
        }
        if (isJump) {
            int count = positions.size();
            short[] offsets = new short[count];
            for (int k = 0; k < count; k++) {
                offsets[k] = (short) positions.get(k);
            }
            head.setShorts(offsets);
            separator.setShorts(offsets);
            // Interning can return an equal token already cached; the slots just before the
            // recorded positions are then pointed at that cached token.
            ShortArrayToken sharedHead = (ShortArrayToken) internToken(head);
            if (sharedHead != head) {
                int pos = positions.get(0) - 1;
                this.tokenList.set(pos, sharedHead);
            }
            ShortArrayToken sharedSeparator = (ShortArrayToken) internToken(separator);
            if (sharedSeparator != separator) {
                for (int k = 1; k < count; k++) {
                    int pos = positions.get(k) - 1;
                    this.tokenList.set(pos, sharedSeparator);
                }
            }
        }
        // The operator or function token itself comes last, after all of its arguments.
        this.tokenList.add(internToken(tok));
    }

    /**
     * Sets bit 0x20 of header byte 2 when the formula needs calculation or has flag 16384, so
     * applyCalculateFlag can restore the mark on reading.
     */
    public static void markCalculateFlag(byte[] stack, ValueWrapper formula) {
        if (formula.needCalculate() || formula.getFlag(16384)) {
            stack[2] |= 0x20;
        }
    }

    /**
     * Adds the offsets in place to the relative parts of every reference token, with no range
     * check. For areas, startAbsolute governs the start row, rowAbsolute the end row, endAbsolute
     * the start column and colAbsolute the end column. A whole-column area keeps its rows and a
     * whole-row area its columns.
     */
    private static void offsetTokens(Token[] tokens, int rowOffset, int columnOffset) {
        if (rowOffset == 0 && columnOffset == 0) {
            return;
        }
        for (Token tok : tokens) {
            short type = tok.getCode();
            if (type == 3 || type == 17) {
                CellRef cellRef = (CellRef) tok;
                // Token flags hold "relative" (start row, start column, end row, end column), as
                // FormulaToken.loadFromToken/toToken map them.
                if (cellRef.absoluteRow && rowOffset != 0) {
                    cellRef.row += rowOffset;
                }
                if (cellRef.absoluteCol && columnOffset != 0) {
                    cellRef.column += columnOffset;
                }
            } else if (type == 4 || type == 18) {
                RangeRef rangeRef = (RangeRef) tok;
                if (rowOffset != 0 && (rangeRef.startRow != 0 || rangeRef.endRow != 1048575)) {
                    if (rangeRef.startAbsolute) {
                        rangeRef.startRow += rowOffset;
                    }
                    if (rangeRef.rowAbsolute) {
                        rangeRef.endRow += rowOffset;
                    }
                }
                if (columnOffset != 0 && (rangeRef.startCol != 0 || rangeRef.endCol != 16383)) {
                    if (rangeRef.endAbsolute) {
                        rangeRef.startCol += columnOffset;
                    }
                    if (rangeRef.colAbsolute) {
                        rangeRef.endCol += columnOffset;
                    }
                }
            }
        }
    }

    /**
     * Marks entries in use: used[0][i] for each reference-table index and used[1][i] for each name
     * index the tokens use, ignoring indices beyond the arrays. Names are followed into their
     * formulas: code 15 only when its entry is in this book with both sheets present, code 107 as
     * seen from sheet sheetIndex. For code 107, visited remembers the token arrays already walked.
     */
    public static void markUsedNames(Token[] tokens, Workbook book, int sheetIndex, boolean[][] used, Vector<Token[]> visited) {
        if (tokens == null) {
            return;
        }
        for (Token tok : tokens) {
            short type = tok.getCode();
            if (type == 15) {
                int nameIndex = ((ShortToken) tok).shortValue & 0xffff;
                if (nameIndex < used[1].length) {
                    used[1][nameIndex] = true;
                }
                int refIndex = ((IndexRef) tok).index;
                if (refIndex < used[0].length) {
                    used[0][refIndex] = true;
                }
                Object[] reference = book.getReference(refIndex);
                if (reference != null) {
                    Workbook refBook = (Workbook) reference[0];
                    if (refBook == book) {
                        int[] sheetsRef = (int[]) reference[1];
                        int firstSheet = sheetsRef[0];
                        int lastSheet = sheetsRef[1];
                        if (refBook != null && firstSheet != -1 && lastSheet != -1) {
                            String rangeName = book.getRangeName(nameIndex);
                            ValueWrapper nameFormula = refBook.getNameFormula(book.getSheetFromIndex(firstSheet), rangeName);
                            if (nameFormula != null) {
                                markUsedNames(nameFormula.getTokenArray(), book, sheetIndex, used, visited);
                            }
                        }
                    }
                }
            } else if (type == 107) {
                int nameIndex = ((ShortToken) tok).shortValue & 0xffff;
                if (nameIndex < used[1].length) {
                    used[1][nameIndex] = true;
                }
                String rangeName = book.getRangeName(nameIndex);
                ValueWrapper nameFormula = book.getNameFormula(book.getSheet(sheetIndex), rangeName);
                if (nameFormula != null) {
                    Token[] nameTokens = nameFormula.getTokenArray();
                    // containsTokenArray compares arrays by identity and records the array on
                    // first sight, so each name formula's tokens are walked only once here.
                    if (!containsTokenArray(nameTokens, visited)) {
                        markUsedNames(nameTokens, book, sheetIndex, used, visited);
                    }
                }
            } else if (type == 17) {
                int refIndex = ((LevelRef) tok).level;
                if (refIndex < used[0].length) {
                    used[0][refIndex] = true;
                }
            } else if (type == 18) {
                int refIndex = ((DepthRef) tok).depth;
                if (refIndex < used[0].length) {
                    used[0][refIndex] = true;
                }
            }
        }
    }

    /**
     * Rebuilds the reference spans of a shared formula region and reports whether any had to be
     * clipped to the sheet; an unlocked region returns false unchanged. Each relative part is
     * spread over the region: it covers its value plus the region's offsets from its anchor, from
     * the region's start to its end. Example: region rows 10 to 14 anchored at row 10 with
     * relative row 3 covers rows 3 to 7. Clamped spans go into area.ranges, indexed references
     * register their area with the region's book, and op must be a FormulaRegion.
     */
    public static boolean isDirtyArea(ObjectProperties op) {
        if (!op.isLocked()) {
            return false;
        }
        op.getPoints().clear();
        Token[] tarray = op.getShape().getTokenArray();
        boolean clipped = false;
        for (Token tok : tarray) {
            short type = tok.getCode();
            if (type != 3 && type != 4 && type != 17 && type != 18) continue;
            FormulaToken parsed = ReferenceParser.parseDocumentRef(tok, op.getStyle());
            int startRow = parsed.indexA;
            int endRow;
            if (!parsed.flagA) {
                FormulaRegion area = (FormulaRegion) op;
                int shifted = area.startRow - area.anchorRow + startRow;
                endRow = startRow + (area.endRow - area.anchorRow);
                startRow = shifted;
            } else {
                endRow = startRow;
            }
            int startCol = parsed.indexB;
            int endCol;
            if (!parsed.flagB) {
                FormulaRegion area = (FormulaRegion) op;
                int shifted = area.startCol - area.anchorCol + startCol;
                endCol = startCol + (area.endCol - area.anchorCol);
                startCol = shifted;
            } else {
                endCol = startCol;
            }
            // For an area both corners are spread and the union kept: the smallest start and the
            // largest end.
            if (type == 4 || type == 18) {
                int rangeEndRow = parsed.indexC;
                int rangeEndRowMax;
                if (!parsed.flagC) {
                    FormulaRegion area = (FormulaRegion) op;
                    int shifted = area.startRow - area.anchorRow + rangeEndRow;
                    rangeEndRowMax = rangeEndRow + (area.endRow - area.anchorRow);
                    rangeEndRow = shifted;
                } else {
                    rangeEndRowMax = rangeEndRow;
                }
                startRow = Math.min(startRow, rangeEndRow);
                endRow = Math.max(endRow, rangeEndRowMax);
                int rangeEndCol = parsed.indexD;
                int rangeEndColMax;
                if (!parsed.flagD) {
                    FormulaRegion area = (FormulaRegion) op;
                    int shifted = area.startCol - area.anchorCol + rangeEndCol;
                    rangeEndColMax = rangeEndCol + (area.endCol - area.anchorCol);
                    rangeEndCol = shifted;
                } else {
                    rangeEndColMax = rangeEndCol;
                }
                startCol = Math.min(startCol, rangeEndCol);
                endCol = Math.max(endCol, rangeEndColMax);
            }
            if (startRow < 0) {
                clipped = true;
                startRow = 0;
            }
            if (startCol < 0) {
                clipped = true;
                startCol = 0;
            }
            if (endRow > 1048575) {
                clipped = true;
                endRow = 1048575;
            }
            if (endCol > 16383) {
                clipped = true;
                endCol = 16383;
            }
            // A reference with no sheet of its own belongs to the region's sheet, and no end sheet
            // means a single sheet.
            int startSheet = parsed.getSheetId();
            if (startSheet == -1) {
                startSheet = ((FormulaRegion) op).sheet.getSheetId();
            }
            int endSheet = parsed.getOtherSheetId();
            int lastSheet = endSheet == -1 ? startSheet : endSheet;
            FormulaRegion area = (FormulaRegion) op;
            CellSpan span = new CellSpan(parsed.getText(area.sheet), startSheet, lastSheet, startRow, endRow, startCol, endCol); // choice: the book name is the token's dirPath + baseName (getText), the name findBinder looks books up by
            if (type == 17 || type == 18) {
                area.sheet.getWorkbook().registReferData(parsed.refIndex, startRow, startCol, endRow == -1 ? startRow : endRow,
                        endCol == -1 ? startCol : endCol);
            }
            area.ranges.add(span);
        }
        return clipped;
    }

    /**
     * True when any token of the formula, or of its shared formula for type 1, has code tokenKey.
     */
    public static boolean containsTokenType(SheetView sheet, ValueWrapper obj, int tokenKey) {
        Token[] tokens = formulaTokens(obj, sheet);
        for (Token token : tokens) {
            if (token.getCode() == tokenKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether two formulas read the same once placed at their cells. Two equal shared
     * formulas match at once. Otherwise each is expanded to its tokens and home cell, and the
     * lists must agree in length and codes. Each reference of the first, shifted by the distance
     * between the two cells, must equal the matching reference of the second; other tokens are
     * compared by code alone. Example: a relative A1 at (0,0) matches a relative A2 at (1,0).
     */
    public static boolean formulasEqualAt(SheetView sv, ValueWrapper f1, int row1, int col1, ValueWrapper f2, int row2, int col2) {
        if (f1.getFormulaType() == 1 && f2.getFormulaType() == 1 && f1.equals(f2)) {
            return true;
        }
        Token[] tokens;
        // A shared formula is compared from its anchor cell (getWidth as row, getHeight as
        // column), whatever cell was passed in.
        if (f1.getFormulaType() == 1) {
            ObjectProperties op = sv.getSharedFormula(f1.getIndex());
            tokens = op.getShape().getTokenArray();
            row1 = op.getWidth();
            col1 = op.getHeight();
        } else {
            tokens = f1.getTokenArray();
        }
        Token[] tokens2;
        if (f2.getFormulaType() == 1) {
            ObjectProperties op = sv.getSharedFormula(f2.getIndex());
            tokens2 = op.getShape().getTokenArray();
            row2 = op.getWidth();
            col2 = op.getHeight();
        } else {
            tokens2 = f2.getTokenArray();
        }
        int len = tokens.length;
        if (tokens2.length != len) {
            return false;
        }
        int verticalOffset = row2 - row1;
        int horizontalOffset = col2 - col1;
        FormulaToken at1 = new FormulaToken();
        FormulaToken at2 = new FormulaToken();
        for (int i = 0; i < len; ++i) {
            Token token1 = tokens[i];
            Token token2 = tokens2[i];
            short v = token1.getCode();
            if (v != token2.getCode()) {
                return false;
            }
            if (v == 3 || v == 4 || v == 17 || v == 18) {
                at1.loadFromToken(token1, sv);
                at2.loadFromToken(token2, sv);
                shiftRefOpt(at1, verticalOffset, horizontalOffset, true);
                if (!at1.isSameRef(at2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when a name the formula uses (107 locally, or 15 through its table entry) has a
     * definition containing a reference with a relative row part (checkRows) or a relative column
     * part, as hasRangeNameRef judges.
     */
    public static boolean hasNameReference(SheetView sv, ValueWrapper obj, boolean checkRows) {
        Token[] tokens = obj.getTokenArray();
        if (tokens == null) {
            return false;
        }
        Workbook book = sv.getWorkbook();
        for (Token token : tokens) {
            if (token instanceof ShortToken) {
                String name = book.getRangeName(((ShortToken) token).shortValue & 0xffff);
                short code = token.getCode();
                if (code == 107) {
                    ValueWrapper nameRef = book.getNameFormula(sv, name);
                    if (nameRef != null && hasRangeNameRef(sv, nameRef, checkRows)) {
                        return true;
                    }
                } else if (code == 15) {
                    Object[] refInfo = book.getReference(((IndexRef) token).index);
                    if (refInfo != null) {
                        Workbook refBook = (WorkBook) refInfo[0];
                        if (refBook != null) {
                            ValueWrapper nameRef = refBook.getNameFormula(refBook.getSheetFromIndex(((int[]) refInfo[1])[0]), name);
                            if (nameRef != null && hasRangeNameRef(sv, nameRef, checkRows)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when tokens, or any name definition they lead to, use an indexed reference matching
     * indexes. With matchRefIndexes the match is by table index; otherwise the entry must land in
     * targetBook on a sheet position listed in indexes, and any listed position inside a
     * multi-sheet range counts. Flag 2048 marks name formulas being walked so a name is not
     * entered twice.
     */
    public static boolean referencesRange(Workbook refBook, SheetView sv, Token[] tokens, Workbook targetBook, int[] indexes, boolean matchRefIndexes) {
        for (Token token : tokens) {
            short code = token.getCode();
            ValueWrapper refFormula;
            if (code == 15) {
                IndexRef idxRef = (IndexRef) token;
                Object[] refInfo = refBook.getReference(idxRef.index);
                if (refInfo == null || refInfo[0] == null) continue;
                Workbook targetRef = (Workbook) refInfo[0];
                int[] targetSheets = (int[]) refInfo[1];
                String name = refBook.getRangeName(idxRef.shortValue & 0xffff);
                refFormula = targetRef.getNameFormula(targetRef.getSheetFromIndex(targetSheets[0]), name);
                if (refFormula == null || refFormula.getFlag(2048)) continue;
                refFormula.setFlag(true, 2048);
                if (referencesRange(targetRef, sv, refFormula.getTokenArray(), targetBook, indexes, matchRefIndexes)) {
                    return true;
                }
            } else if (code == 107) {
                refFormula = refBook.getNameFormula(sv, refBook.getRangeName(((ShortToken) token).shortValue & 0xffff));
                if (refFormula == null || refFormula.getFlag(2048)) continue;
                refFormula.setFlag(true, 2048);
                if (referencesRange(refBook, sv, refFormula.getTokenArray(), targetBook, indexes, matchRefIndexes)) {
                    return true;
                }
            } else {
                if (code != 17 && code != 18) continue;
                int refIndex = ReferenceParser.parseDocumentRef(token, null).refIndex;
                if (matchRefIndexes) {
                    for (int i = indexes.length - 1; i >= 0; --i) {
                        if (refIndex == indexes[i]) {
                            return true;
                        }
                    }
                    continue;
                }
                Object[] refInfo2 = refBook.getReference(refIndex);
                if (refInfo2 != null && refInfo2[0] != null && targetBook == (Workbook) refInfo2[0]) {
                    int[] targetSheets = (int[]) refInfo2[1];
                    int lo = targetSheets[0];
                    int hi = targetSheets[1];
                    if (lo != -1 && hi != -1) {
                        if (lo != hi) {
                            for (int sheet = indexes.length - 1; sheet >= 0; --sheet) {
                                int index = indexes[sheet];
                                if (lo <= index && index <= hi) {
                                    return true;
                                }
                            }
                            continue;
                        }
                        for (int sheet = indexes.length - 1; sheet >= 0; --sheet) {
                            if (lo == indexes[sheet]) {
                                return true;
                            }
                        }
                    }
                }
                continue;
            }
            // Reached only from the two name branches, after a nested walk that found nothing.
            refFormula.setFlag(false, 2048);
        }
        return false;
    }

    /**
     * True for a plain formula (type 0) in which every area has matching row parts (start and end
     * row both relative or both absolute) and matching column parts; one mixed area makes it
     * false.
     */
    public static boolean isSimpleFormula(ValueWrapper formula) {
        if (formula.getFormulaType() != 0) {
            return false;
        }
        for (Token token : formula.getTokenArray()) {
            if (token instanceof RangeRef) {
                RangeRef ref = (RangeRef) token;
                if (!(ref.startAbsolute ^ ref.rowAbsolute)) {
                    boolean columnRelative = ref.endAbsolute;
                    if (!(ref.colAbsolute ^ columnRelative)) {
                        continue;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a formula's tokens against allowed kinds, showing a message when showError is
     * nonzero. Codes 15, 17 and 18 fail with w11057, and codes 16, 211, 214 and 255 fail with
     * w11052. An area (4) that is the only token passes when showError is 0, and otherwise shows
     * w11058 and fails. Other codes, and areas among further tokens, pass.
     */
    public static boolean checkFormulaTokens(ValueWrapper formula, int showError) {
        Token[] tokens = formula.getTokenArray();
        int tokenCount = tokens.length;
        for (int i = 0; i < tokenCount; i++) {
            short code = tokens[i].getCode();
            if (code != 4) {
                if (code != 211 && code != 214 && code != 255) {
                    switch (code) {
                        case 15:
                        case 17:
                        case 18:
                            if (showError != 0) {
                                MessageDialog.showOnUiThread("w11057");
                            }
                            return false;
                        case 16:
                            break;
                        default:
                            continue;
                    }
                }
                if (showError != 0) {
                    MessageDialog.showOnUiThread("w11052");
                }
                return false;
            }
            if (i == 0 && tokenCount == 1) {
                if (showError == 0) {
                    return true;
                }
                MessageDialog.showOnUiThread("w11058");
                return false;
            }
        }
        return true;
    }

    /**
     * True when the formula, or its shared formula, contains a code 469 token, the same code that
     * sets formula flag 32768 during parsing.
     */
    public static boolean containsTokenType469(ValueWrapper obj, SheetView sheet) {
        Token[] tokens = formulaTokens(obj, sheet);
        for (Token token : tokens) {
            if (token.getCode() == 469) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some reference of the formula intersects either range, as
     * RangeMover.rangeIntersects judges within book. It is false when neither range is in book,
     * and for a type 3 formula whose two ranges lie in different books or on different sheets.
     */
    public static boolean overlapsFormulaRange(emo.ss.model.paste.CellRange first, emo.ss.model.paste.CellRange second, Object value, Workbook book) {
        if (first.getWorkbook() != book && second.getWorkbook() != book) {
            return false;
        }
        if (value instanceof ValueWrapper) {
            ValueWrapper f = (ValueWrapper) value;
            if (f.getFormulaType() == 3 && (first.getWorkbook() != second.getWorkbook() || first.getSheet() != second.getSheet())) {
                return false;
            }
            Token[] tokens = f.getTokenArray();
            int tokenCount = tokens.length;
            FormulaReference ref = getReferenceCursor();
            for (int i = 0; i < tokenCount; ++i) {
                Token tok = tokens[i];
                short type = tok.getCode();
                if (type != 3 && type != 4 && type != 17 && type != 18) continue;
                ref.loadFrom(tok);
                int startRow = ref.getStartRow();
                int endRow = ref.getEndRow();
                int startCol = ref.getStartColumn();
                int endCol = ref.getEndColumn();
                if (RangeMover.rangeIntersects(startRow, startCol, endRow, endCol, first, book)
                        || RangeMover.rangeIntersects(startRow, startCol, endRow, endCol, second, book)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any ShortToken has nameIndex as its unsigned shortValue; this includes IndexRef
     * tokens, whose shortValue is also a name index.
     */
    public static boolean containsNameToken(Token[] tokens, int nameIndex) {
        if (tokens == null) {
            return false;
        }
        for (int i = tokens.length - 1; i >= 0; --i) {
            Token tok = tokens[i];
            if (tok instanceof ShortToken && (((ShortToken) tok).shortValue & 0xffff) == nameIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some indexed reference has a table range entry with a positive first value and
     * non-negative second and third values, and its entry's live workbook reports save state 0.
     */
    public static boolean usesMainSaveRef(Token[] tokens, ExternalRefTable refTable) {
        if (tokens == null) {
            return false;
        }
        for (Token tok : tokens) {
            short type = tok.getCode();
            if (type != 17 && type != 18) continue;
            FormulaToken ft = ReferenceParser.parseDocumentRef(tok, null);
            int[] rangeIndex = refTable.getRefRange(ft.refIndex);
            if (rangeIndex != null && rangeIndex[0] > 0 && rangeIndex[1] >= 0 && rangeIndex[2] >= 0) {
                Object[] refInfo = refTable.getRefObjects(ft.refIndex);
                if (refInfo != null && refInfo[0] != null && refInfo[0] instanceof Workbook && ((Workbook) refInfo[0]).getMainSave().getSaveState() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Identity search, since arrays do not override equals; on a miss arr is added to list before
     * false is returned.
     */
    private static boolean containsTokenArray(Token[] arr, Vector<Token[]> list) {
        for (int i = list.size() - 1; i >= 0; --i) {
            if (arr.equals(list.get(i))) {
                return true;
            }
        }
        list.add(arr);
        return false;
    }

    /**
     * Returns the encoded record for refId: five bytes with the id little-endian in bytes 3 and 4
     * up to 65535, seven bytes with bytes 3 to 6 above that. Small ids are cached and the same
     * array is returned every time, so callers must not change it; larger ids get a new array on
     * each call. Either way the list grows with nulls to refId + 1 entries. Example: 300 gives {0,
     * 0, 0, 0x2C, 0x01}.
     */
    public static synchronized byte[] cachedRefBytes(int refId) {
        byte[] data;
        int size = byteCache.size();
        if (refId >= size) {
            byteCache.ensureCapacity(refId + 1);
            for (int i = size; i <= refId; ++i) {
                byteCache.add(null);
            }
            data = null;
        } else {
            data = byteCache.get(refId);
        }
        if (data == null) {
            if (refId > 65535) {
                data = new byte[7];
                data[3] = (byte) refId;
                data[4] = (byte) (refId >>> 8);
                data[5] = (byte) (refId >>> 16);
                data[6] = (byte) (refId >>> 24);
            } else {
                data = new byte[]{0, 0, 0, (byte) refId, (byte) (refId >>> 8)};
                byteCache.set(refId, data);
            }
        }
        return data;
    }

    /**
     * Makes one clone per range, each shifted by how far its range starts from the smallest start
     * row and the smallest start column over all ranges, taken separately. Example: ranges at
     * (5,2) and (3,7) use (3,2) as base, so the clones move by (2,0) and (0,5). An empty array
     * gives an empty result.
     */
    public static ValueWrapper[] splitFormulaRanges(ValueWrapper formula, CellRange[] ranges) {
        int count = ranges.length;
        int rowLimit = 1048575;
        int colLimit = 16383;
        for (int i = 0; i < count; ++i) {
            CellRange cr = ranges[i];
            int s = cr.getStartRow();
            int e = cr.getStartColumn();
            if (s < rowLimit) {
                rowLimit = s;
            }
            if (e < colLimit) {
                colLimit = e;
            }
        }
        ValueWrapper[] formulas = new ValueWrapper[count];
        for (int i = 0; i < count; ++i) {
            CellRange cr = ranges[i];
            int r = cr.getStartRow();
            int col = cr.getStartColumn();
            ValueWrapper newf = (ValueWrapper) formula.clone();
            offsetFormula(newf, r - rowLimit, col - colLimit);
            formulas[i] = newf;
        }
        return formulas;
    }

    /**
     * Builds a pair of relative single-cell references: dir 0 gives the cell then NEWLINE, dir 1
     * NEWLINE then the cell, and any other dir both cells. A negative row or column puts the error
     * token (DIGIT_TOKENS[6]) in that slot.
     */
    public static Token[] buildRefTokens(int dir, int r1, int c1, int r2, int c2) {
        Token[] result;
        result = new Token[2];
        Token noNameToken = Token.DIGIT_TOKENS[6];
        if (dir == 0) {
            if (r1 >= 0 && c1 >= 0) {
                result[0] = new CellRef(r1, c1, true, true);
            } else {
                result[0] = noNameToken;
            }
            result[1] = Token.NEWLINE;
        } else if (dir == 1) {
            result[0] = Token.NEWLINE;
            if (r1 >= 0 && c1 >= 0) {
                result[1] = new CellRef(r1, c1, true, true);
            } else {
                result[1] = noNameToken;
            }
        } else {
            if (r1 >= 0 && c1 >= 0) {
                result[0] = new CellRef(r1, c1, true, true);
            } else {
                result[0] = noNameToken;
            }
            if (r2 >= 0 && c2 >= 0) {
                result[1] = new CellRef(r2, c2, true, true);
            } else {
                result[1] = noNameToken;
            }
        }
        return result;
    }

    /**
     * Expands shared formula wsIndex as it reads at (targetRow, targetCol), using the shared
     * temporary as carrier, which is why the method is synchronized.
     */
    public static synchronized Token[] tokensOfCell(int wsIndex, int targetRow, int targetCol, SheetView sheet) {
        FormulaUtil u = ModelServices.getLayoutManager();
        u.tempFormula.setIndex(wsIndex);
        return tokensAtCell(u.tempFormula, sheet, targetRow, targetCol);
    }

    /**
     * Picks the sheet names of a reference range after some sheets were copied; each index is that
     * end's place in sheets, or -1 if not copied, and the copy's name comes from the same place in
     * excludeSheets. When both ends or neither were copied, copied ends take the copies' names.
     * When only one was, the range is trimmed on the original side: a copied start moves forward
     * and a copied end backward, to the nearest sheet not copied. Example: with only Sheet2
     * copied, Sheet2:Sheet4 gives Sheet3:Sheet4.
     */
    private static String[] resolveSheetNames(Workbook book, SheetView[] sheets, SheetView[] excludeSheets, String[] startEnd, int startSheetIdx, int endSheetIdx) {
        String startName = startEnd[2];
        String endName = startEnd[3];
        if (startSheetIdx == endSheetIdx || startSheetIdx != -1 && endSheetIdx != -1) {
            if (startSheetIdx != -1) {
                startName = excludeSheets[startSheetIdx].getName();
            }
            if (endSheetIdx != -1) {
                endName = excludeSheets[endSheetIdx].getName();
            }
        } else {
            if (startSheetIdx != -1) {
                startName = nextSheetName(book, sheets, startEnd[2]);
            } else if (endSheetIdx != -1) {
                endName = previousSheetName(book, sheets, startEnd[3]);
            }
        }
        return new String[]{startName, endName};
    }

    /**
     * Hands out the next pooled node, cleared of any value and links from an earlier parse.
     */
    private Node2<Token> borrowNode(Token value) {
        this.ensurePoolCapacity(this.pendingIndex + 1);
        Node2<Token> node = this.nodePool.get(this.pendingIndex++);
        node.value = value;
        node.child = null;
        node.next = null;
        return node;
    }

    /**
     * Mirror of nextSheetName walking backward; a sheet not in exclude must exist before
     * currentName.
     */
    private static String previousSheetName(Workbook book, SheetView[] exclude, String currentName) {
        do {
            int idx = book.getSheetIndex(currentName);
            currentName = book.getSheetFromIndex(idx - 1).getName();
        } while (SheetRangeHelper.indexOfSheetName(currentName, exclude) != -1);
        return currentName;
    }

    public static short readShortAt(byte[] buffer, int index) {
        return ValueCodec.readShort(buffer, index);
    }

    /**
     * Clears the shared tokens and cache; initStaticTokens must run again before they are used.
     */
    public static void resetStaticTokens() {
        errorToken = null;
        nameToken = null;
        byteCache = null;
    }

    /**
     * Pads nodeStack with nulls until it has at least n entries; pushNode then overwrites slot
     * stackDepth.
     */
    private void ensureNodeCapacity(int n) {
        int m = this.nodeStack.size();
        if (m < n) {
            this.nodeStack.ensureCapacity(n);
            for (int i = n - m; i >= 0; --i) {
                this.nodeStack.add(null);
            }
        }
    }

    /**
     * Shifts with wrapping but keeps the corners in their given order; dx is the row offset and dy
     * the column offset.
     */
    public static void shiftRefUnsorted(FormulaToken at, int dx, int dy) {
        shiftRefFull(at, dx, dy, true, false);
    }

    /**
     * Rebuilds the formula's token array from its byte stack on the shared instance, which then
     * drops the stack.
     */
    public static void readFormulaBytes(DoorsDocument document, ValueWrapper formula) {
        ModelServices.getLayoutManager().parseFormulaTokens(document, formula);
    }

    /**
     * Asks op to shift every reference of the formula that names a sheet of its own, or every
     * reference when op covers sheetIndex; references it cannot keep become errorToken.
     */
    public static void checkTokensForDelete(Workbook book, Workbook srcBook, int sheetIndex, ValueWrapper formula, RangeShiftOperation op) {
        Token tok;
        Token[] tokenArray = formula.getTokenArray();
        int len = tokenArray.length;
        FormulaReference ref = op.getSelection();
        for (int i = 0; i < len; ++i) {
            tok = tokenArray[i];
            short tokenType = tok.getCode();
            if (tokenType != 3 && tokenType != 4 && tokenType != 17 && tokenType != 18) continue;
            ref.loadFrom(tok);
            if ((ref.resolveStartSheet(book) != -1 || ref.resolveStartSheet(book) != -1 || op.containsSheet(sheetIndex))
                    && !op.shiftCellReference(tok, book, srcBook)) {
                tokenArray[i] = errorToken;
            }
        }
    }

    /**
     * Walks every formula, shared and per cell, in every sheet of every visible document's
     * workbook other than the moved and new sheets themselves, re-pointing indexed references with
     * updateFormulaRefs. With skipTarget the target book is left out, and no documents means
     * nothing happens.
     */
    public static void updateSheetsRefs(Workbook book, Workbook targetBook, SheetView[] sourceSheets, SheetView[] newSheets, boolean skipTarget) {
        Vector<DoorsDocument> docs = DocumentRegistry.getVisibleBinders();
        if (docs == null) {
            return;
        }
        int cnt = docs.size();
        if (cnt == 0) {
            return;
        }
        int[] indexes = new int[sourceSheets.length];
        for (int i = 0; i < sourceSheets.length; ++i) {
            indexes[i] = book.getSheetIndex(sourceSheets[i]);
        }
        for (int i = 0; i < cnt; ++i) {
            Workbook other = ((DoorsDocument) docs.get(i)).getWorkBook();
            if (other == null || skipTarget && other == targetBook) continue;
            Vector<SheetView> list = other.getSheetVector();
            if (list == null || list.size() <= 0) continue;
            for (int count = list.size(); count > 0; --count) {
                SheetView cur = list.get(count - 1);
                if (cur == null || SheetRangeHelper.containsSheet(sourceSheets, cur) || SheetRangeHelper.containsSheet(newSheets, cur)) continue;
                ObjectProperties[] objs = cur.getSharedFormulas();
                if (objs != null) {
                    for (int k = objs.length - 1; k >= 0; --k) {
                        if (objs[k] == null) continue;
                        updateFormulaRefs(book, targetBook, other, sourceSheets, newSheets, objs[k].getShape());
                    }
                }
                for (int row = cur.getRowCount() - 1; row >= 0; --row) {
                    for (int col = cur.rowLength(row) - 1; col >= 0; --col) {
                        Object v = cur.getCellValue(row, col);
                        if (v instanceof ValueWrapper) {
                            updateFormulaRefs(book, targetBook, other, sourceSheets, newSheets, (ValueWrapper) v);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when f, or a name it uses (with flag 2048 guarding cycles), contains a reference whose
     * row part is relative (checkRows) or whose column part is relative; for areas either the
     * start or the end part counts.
     */
    private static boolean hasRangeNameRef(SheetView sv, ValueWrapper f, boolean checkRows) {
        Token[] tokens = f.getTokenArray();
        if (tokens == null) {
            return false;
        }
        Workbook book = sv.getWorkbook();
        for (Token token : tokens) {
            if (token instanceof RangeRef) {
                RangeRef ref = (RangeRef) token;
                if (checkRows) {
                    if (ref.startAbsolute || ref.rowAbsolute) {
                        return true;
                    }
                } else if (ref.endAbsolute || ref.colAbsolute) {
                    return true;
                }
            } else if (token instanceof CellRef) {
                CellRef ref = (CellRef) token;
                if (checkRows) {
                    if (ref.absoluteRow) {
                        return true;
                    }
                } else if (ref.absoluteCol) {
                    return true;
                }
            } else if (token instanceof ShortToken) {
                String name = book.getRangeName(((ShortToken) token).shortValue & 0xffff);
                short code = token.getCode();
                ValueWrapper refFormula = null;
                SheetView refSv;
                if (code == 107) {
                    refFormula = book.getNameFormula(sv, name);
                    refSv = sv;
                } else if (code == 15) {
                    Object[] refInfo = book.getReference(((IndexRef) token).index);
                    if (refInfo != null) {
                        Workbook refBook = (WorkBook) refInfo[0];
                        if (refBook != null) {
                            refSv = refBook.getSheetFromIndex(((int[]) refInfo[1])[0]);
                            refFormula = refBook.getNameFormula(refSv, name);
                        } else {
                            refSv = null;
                        }
                    } else {
                        refSv = null;
                    }
                } else {
                    refSv = null;
                }
                if (refFormula != null && !refFormula.getFlag(2048)) {
                    refFormula.setFlag(true, 2048);
                    boolean result = hasRangeNameRef(refSv, refFormula, checkRows);
                    refFormula.setFlag(false, 2048);
                    if (result) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tokens of a formula, taken from its shared formula when it is type 1.
     */
    private static Token[] formulaTokens(ValueWrapper formula, SheetView sheet) {
        if (formula.getFormulaType() == 1) {
            return sheet.getSharedFormula(formula.getIndex()).getShape().getTokenArray();
        }
        return formula.getTokenArray();
    }

    /**
     * The holder is the shared temporary, but the array returned is built anew on each call.
     */
    private static synchronized Token[] tokensAtCell(ValueWrapper wsFormula, SheetView sheet, int targetRow, int targetCol) {
        ObjectProperties op = sheet.getSharedFormula(wsFormula.getIndex());
        return copyFormulaTokens(op.getShape(), targetCol - op.getHeight(), targetRow - op.getWidth(), sheet, targetRow, targetCol, false).getTokenArray();
    }

    /**
     * Every caller gets the same cursor, so a method must finish reading a loaded reference before
     * calling anything else that loads one.
     */
    public static FormulaReference getReferenceCursor() {
        return ModelServices.getLayoutManager().tokenCursor;
    }

    /**
     * Returns a cached token equal to value, or caches value and returns it; tokens already
     * initialized are known to be cached and come back as they are. A hit in the older half (index
     * below 64) is appended again when the cache holds at least 64, so it survives the next trim,
     * and a full cache of 128 drops its older half first. A miss is marked initialized and
     * appended, after halving a full cache.
     */
    private Token internToken(Token value) {
        if (value.initialized) {
            return value;
        }
        for (int i = this.tokenCacheSize - 1; i >= 0; i--) {
            Token candidate = recentTokens[i];
            if (candidate.getCode() == value.getCode() && candidate.equals(value)) {
                // move older hits into the newer half of the cache
                if (i < 64) {
                    int size = this.tokenCacheSize;
                    if (size >= 64) {
                        if (size >= 128) {
                            trimTokenCache(this.tokenCacheSize = size / 2);
                        }
                        recentTokens[this.tokenCacheSize++] = candidate;
                    }
                }
                return candidate;
            }
        }
        int size = this.tokenCacheSize;
        if (size >= recentTokens.length) {
            trimTokenCache(this.tokenCacheSize = size / 2);
        }
        value.initialized = true;
        recentTokens[this.tokenCacheSize++] = value;
        return value;
    }

    private void ensurePoolCapacity(int n) {
        int m = this.nodePool.size();
        if (m < n) {
            this.nodePool.ensureCapacity(n);
            for (int i = n - m; i >= 0; --i) {
                this.nodePool.add(new Node2<Token>());
            }
        }
    }

    /**
     * Encodes the tokens as a byte stack after three header bytes, each token as its two-byte code
     * (big-endian, the ByteBuffer default) plus a payload. Codes 0 and 2 carry a long, 1 a double,
     * references the bytes FormulaToken produces, 107 a name index, 109 a length-prefixed encoded
     * string, and 110 a string plus a count byte. Code 15 carries a name index and a table index,
     * 16 a typed cell grid, and functions an argument count byte. Header byte 2 then receives the
     * calculate flag.
     */
    private void serializeTokens(DoorsDocument document, ValueWrapper formula) {
        ((Buffer) this.buffer).position(3);
        for (Token tok : formula.getTokenArray()) {
            // Jump tokens (ShortArrayToken and code 256) are not stored; addNodeTokens rebuilds
            // them when the stack is parsed.
            if (tok instanceof ShortArrayToken) {
                continue;
            }
            short tokenType = tok.getCode();
            if (tokenType == 0) {
                this.buffer.putShort(tokenType);
                this.buffer.putLong(((LongConstantToken) tok).longValue);
            } else if (tokenType == 1) {
                this.buffer.putShort(tokenType);
                this.buffer.putDouble(((NumberToken) tok).value);
            } else if (tokenType == 2) {
                this.buffer.putShort(tokenType);
                this.buffer.putLong(((LongRefToken) tok).numerator);
            } else if (tokenType == 3 || tokenType == 4 || tokenType == 17 || tokenType == 18) {
                byte[] refBytes = FormulaToken.fromToken(tok, null).toBytes();
                this.buffer.put(refBytes);
            } else if (tokenType == 107) {
                this.buffer.putShort(tokenType);
                short nameIdx = ((ShortToken) tok).shortValue;
                this.buffer.putShort(nameIdx);
            } else if (tokenType == 256) {
                continue;
            } else if (tokenType == 109) {
                this.buffer.putShort(tokenType);
                byte[] strBytes = FormulaCalculator.encodeString(document, (String) ((ObjectToken) tok).payload);
                int strLen = strBytes.length;
                this.buffer.putShort((short) strLen);
                this.buffer.put(strBytes);
            } else if (tokenType == 110) {
                this.buffer.putShort(tokenType);
                TextToken textTok = (TextToken) tok;
                byte[] strBytes = FormulaCalculator.encodeString(document, textTok.text);
                int strLen = strBytes.length;
                this.buffer.putShort((short) strLen);
                this.buffer.put(strBytes);
                byte extra = textTok.byteValue;
                this.buffer.put(extra);
            } else if (tokenType == 15) {
                this.buffer.putShort(tokenType);
                short packed = ((ShortToken) tok).shortValue;
                int extra = ((IndexRef) tok).index;
                this.buffer.putShort(packed);
                this.buffer.putInt(extra);
            } else if (tokenType == 16) {
                this.buffer.putShort(tokenType);
                Grid grid = (Grid) tok;
                int rows = grid.rows;
                // Grid size is stored minus one: rows as a short, columns as a byte.
                int cols = grid.cols & 0xFFFF;
                this.buffer.putShort((short) (rows - 1));
                this.buffer.put((byte) (cols - 1));
                for (int m = 0; m < rows; ++m) {
                    for (int n = 0; n < cols; ++n) {
                        Object cell = grid.getCell(m, n);
                        if (cell instanceof Number) {
                            double numValue = ((Number) cell).doubleValue();
                            long longVal = (long) numValue;
                            // Whole numbers are written as longs with code 0 and others as doubles
                            // with code 1, so 3.0 goes as 3 and 2.5 as a double.
                            if (longVal == numValue) {
                                this.buffer.putShort((short) 0);
                                this.buffer.putLong(longVal);
                            } else {
                                this.buffer.putShort((short) 1);
                                this.buffer.putDouble(numValue);
                            }
                        } else if (cell instanceof String) {
                            this.buffer.putShort((short) 109);
                            byte[] textBytes = FormulaCalculator.encodeString(document, (String) cell);
                            int textLen = textBytes.length;
                            this.buffer.putShort((short) textLen);
                            this.buffer.put(textBytes);
                        } else if (cell == Boolean.TRUE) {
                            this.buffer.putShort((short) 6);
                        } else if (cell == Boolean.FALSE) {
                            this.buffer.putShort((short) 5);
                        } else if (cell instanceof FormulaCommonError) {
                            int errCode = ((FormulaCommonError) cell).getErrorType();
                            this.buffer.putShort((short) errCode);
                        }
                    }
                }
            } else {
                this.buffer.putShort(tokenType);
                if (tokenType >= 300 && tokenType <= 1023) {
                    // For function tokens byteValue is the argument count, which
                    // parseFormulaTokens reads back after the code.
                    byte funcId = ((ByteToken) tok).byteValue;
                    this.buffer.put(funcId);
                }
            }
        }
        byte[] tokenBytes = new byte[this.buffer.position()];
        ((Buffer) this.buffer).position(0);
        this.buffer.get(tokenBytes);
        markCalculateFlag(tokenBytes, formula);
        formula.setStack(tokenBytes);
    }

    private void trimTokenCache(int n) {
        Token[] a1 = this.recentTokens;
        // Copies the newer n entries to the front; with n = 64, slots 64 to 127 move to 0 to 63,
        // and the tail keeps stale copies until overwritten.
        System.arraycopy(a1, n, a1, 0, n);
    }

    /**
     * Guards the parser against malformed stacks: asking for more operands than the stack holds
     * throws instead of reading stale nodes.
     */
    private void requireStackDepth(int count) {
        if (count < 0 || count > this.stackDepth) {
            throw new IndexOutOfBoundsException("formula stack depth " + this.stackDepth + ", required " + count);
        }
    }

    /**
     * Rebuilds a formula's tokens from its byte stack. Records from offset 3 are read in postfix
     * order: operands are pushed as tree nodes, and operators and functions pop their operands as
     * children. The top node is flattened by addNodeTokens into the token array, while certain
     * function codes set formula flags or the calculate mark. Header byte 2 restores flag 16384
     * and the stack is released. The instance's node stack, pool and token list are reused, so
     * calls must not overlap.
     */
    private void parseFormulaTokens(DoorsDocument document, ValueWrapper formula) {
        byte[] stackBytes = formula.getStack();
        int byteLen = stackBytes.length;
        this.nodeStack.clear();
        this.stackDepth = 0;
        this.pendingIndex = 0;
        int i = 3;
        boolean hasCalculatableFunc = false;
        while (i < byteLen) {
            int tokenType = ValueCodec.readShort(stackBytes, i);
            // References and name records are decoded whole by the reference parser under the
            // document's parse flag.
            if (tokenType == 3 || tokenType == 4 || tokenType == 15 || tokenType == 17 || tokenType == 18 || tokenType == 107) {
                FormulaToken ft = this.refHelper.parseBytesInstance(stackBytes, i, null, this.parseFlag);
                // With parse flag 0 and formula type 6, relative rows read as negative shorts are
                // raised by 1048576, so a stored -1 becomes 1048575.
                if (this.parseFlag == 0 && formula.getFormulaType() == 6) {
                    // rows stored as signed shorts are mapped back into the row range
                    if (!ft.flagA) {
                        short tmp = (short) ft.indexA;
                        if (tmp < 0) {
                            ft.indexA = tmp + 1048575 + 1;
                        }
                    }
                    if (!ft.flagC) {
                        short tmp = (short) ft.indexC;
                        if (tmp < 0) {
                            ft.indexC = tmp + 1048575 + 1;
                        }
                    }
                }
                this.pushToken(ft.toToken());
            } else if (tokenType == 118) {
                this.pushToken(Token.NEWLINE);
            } else if (tokenType == 215) {
                // Code 215 wraps the single operand on top of the stack under a COLON node.
                this.requireStackDepth(1);
                Node2<Token> colonNode = this.borrowNode(Token.COLON);
                colonNode.child = nodeStack.get(--stackDepth);
                this.pushNode(colonNode);
            } else if (tokenType == 109) {
                String s = ValueCodec.readString(document, stackBytes, i + 2);
                this.pushToken(new ObjectToken((short) 109, s));
            } else if (tokenType == 110) {
                // The text record's size is read first and its last byte holds the operand count;
                // i moves past the record here, so the shared advance at the end of the loop is
                // skipped.
                int tokenSize = ValueCodec.readValueSize(stackBytes, i, this.parseFlag);
                String text = ValueCodec.readString(document, stackBytes, i + 2);
                i += tokenSize;
                byte argCount = (byte) ValueCodec.readUnsignedByte(stackBytes, i - 1);
                this.requireStackDepth(argCount);
                Node2<Token> textNode = this.borrowNode(new TextToken(text, argCount));
                this.stackDepth -= argCount;
                Node2<Token> previous = null;
                // Operands come off the stack in the order they were pushed, so the first one
                // pushed becomes the first child.
                for (int k = 0; k < argCount; ++k) {
                    Node2<Token> current = this.nodeStack.get(this.stackDepth + k);
                    if (k == 0) {
                        textNode.child = current;
                    } else {
                        previous.next = current;
                    }
                    previous = current;
                }
                this.pushNode(textNode);
                continue;
            } else if (tokenType == 0) {
                long longVal = ValueCodec.readLong(stackBytes, i + 2);
                this.pushToken(new LongConstantToken(longVal));
            } else if (tokenType == 1) {
                double dblVal = ValueCodec.readDouble(stackBytes, i + 2);
                this.pushToken(new NumberToken(dblVal));
            } else if (tokenType == 2) {
                long longVal = ValueCodec.readLong(stackBytes, i + 2);
                this.pushToken(new LongRefToken(longVal));
            } else if (tokenType == 5) {
                this.pushToken(Token.TAB);
            } else if (tokenType == 6) {
                this.pushToken(Token.SPACE);
            } else if (tokenType == 16) {
                // Array header: rows minus one as two bytes and columns minus one as one byte,
                // followed by the cells, each with its own type code.
                i += 2;
                int arrRows = ValueCodec.readUint16(stackBytes, i) + 1;
                int colPos = i + 2;
                int arrCols = ValueCodec.readUnsignedByte(stackBytes, colPos) + 1;
                i = colPos + 1;
                // every array cell takes at least its two-byte type code
                if ((long) arrRows * arrCols * 2L > (long) (byteLen - i)) {
                    throw new IndexOutOfBoundsException("array of " + arrRows + "x" + arrCols + " exceeds formula data");
                }
                // Example: a 3 by 4 array needs at least 24 bytes left, or the check above throws
                // before the grid is allocated.
                Grid grid = new Grid(arrRows, arrCols);
                for (int j = 0; j < arrRows; ++j) {
                    for (int k = 0; k < arrCols; ++k) {
                        short cellType = ValueCodec.readShort(stackBytes, i);
                        Object cellVal;
                        if (cellType == 0) {
                            long lngVal = ValueCodec.readLong(stackBytes, i + 2);
                            cellVal = new Long(lngVal);
                        } else if (cellType == 1) {
                            double numVal = ValueCodec.readDouble(stackBytes, i + 2);
                            cellVal = new Double(numVal);
                        } else {
                            // Cell type 5 reads as FALSE, 6 as TRUE, 109 as a string, a known
                            // error code as its error value, and anything else as null.
                            cellVal = cellType != 5
                                    ? cellType != 6
                                    ? cellType != 109
                                    ? CellValueCalc.isErrorCode(cellType)
                                    ? FormulaCommonError.getError(cellType) : null
                                    : ValueCodec.readString(document, stackBytes, i + 2) : Boolean.TRUE
                                    : Boolean.FALSE;
                        }
                        grid.setCell(j, k, cellVal);
                        // Each cell's size comes from its own type code under the parse flag.
                        i += ValueCodec.readValueSize(stackBytes, i, this.parseFlag);
                    }
                }
                this.pushToken(grid);
                continue;
            } else if (tokenType >= 300 && tokenType <= 1023) {
                byte argCount = (byte) ValueCodec.readUnsignedByte(stackBytes, i + 2);
                this.requireStackDepth(argCount);
                Node2<Token> funcNode = this.borrowNode(new ByteToken((short) tokenType, argCount));
                this.stackDepth -= argCount;
                Node2<Token> previous = null;
                for (int k = 0; k < argCount; ++k) {
                    Node2<Token> current = this.nodeStack.get(this.stackDepth + k);
                    if (k == 0) {
                        funcNode.child = current;
                    } else {
                        previous.next = current;
                    }
                    previous = current;
                }
                this.pushNode(funcNode);
                // Code 469 sets formula flag 32768 and code 606 flag 2; any other function code
                // may set the calculate mark through RecalcFunctions.needsRecalc, which is asked
                // until one answers true.
                if (tokenType == 469) {
                    formula.setFlag(true, 32768);
                } else if (tokenType == 606) {
                    formula.setFlag(true, 2);
                } else if (!hasCalculatableFunc) {
                    hasCalculatableFunc = RecalcFunctions.needsRecalc(tokenType);
                }
            } else if (tokenType >= 7 && tokenType <= 13) {
                // Codes 7 to 13 map to DIGIT_TOKENS[0] to [6], so 13 gives the token used as
                // errorToken.
                this.pushToken(Token.DIGIT_TOKENS[tokenType - 7]);
            } else {
                Token tok;
                if (tokenType >= 205 && tokenType <= 210) {
                    tok = Token.RELATIONAL_TOKENS[tokenType - 205];
                } else if (tokenType == 255) {
                    tok = Token.SEMICOLON;
                } else if (tokenType == 200) {
                    tok = Token.PLUS;
                } else if (tokenType == 201) {
                    tok = Token.MINUS;
                } else if (tokenType == 202) {
                    tok = Token.TIMES;
                } else if (tokenType == 203) {
                    tok = Token.DIVIDE;
                } else if (tokenType == 204) {
                    tok = Token.POWER;
                } else if (tokenType == 211) {
                    tok = Token.AMPERSAND;
                } else if (tokenType == 212) {
                    tok = Token.PERCENT;
                } else if (tokenType == 213) {
                    tok = Token.COMMA;
                } else if (tokenType == 214) {
                    tok = Token.EQUALS;
                } else if (tokenType == 216) {
                    tok = Token.OPEN_PAREN;
                } else if (tokenType == 217) {
                    tok = Token.CLOSE_PAREN;
                } else {
                    tok = new Token(tokenType, true);
                }
                // Category 0 tokens are operands; category 1 takes one operand and any other
                // category two, the first popped being the right-hand one.
                byte category = tok.getCategory();
                if (category == 0) {
                    this.pushToken(tok);
                } else {
                    this.requireStackDepth(category == 1 ? 1 : 2);
                    Node2<Token> parentNode = this.borrowNode(tok);
                    if (category == 1) {
                        parentNode.child = nodeStack.get(--stackDepth);
                    } else {
                        Node2<Token> second = nodeStack.get(--stackDepth);
                        (parentNode.child = nodeStack.get(--stackDepth)).next = second;
                    }
                    this.pushNode(parentNode);
                }
            }
            // Every other record advances by the size read from its code.
            i += ValueCodec.readValueSize(stackBytes, i, this.parseFlag);
        }
        this.tokenList.clear();
        // Only the top node becomes the root; any nodes left below it are dropped.
        this.requireStackDepth(1);
        Node2<Token> root = nodeStack.get(--stackDepth);
        // The root starts with argument class 0.
        this.addNodeTokens((short) formula.getFormulaType(), root, (byte) 0);
        int size = this.tokenList.size();
        formula.setTokenArray(this.tokenList.toArray(new Token[size]));
        if (hasCalculatableFunc) {
            formula.setNeedCalculate(true);
        }
        // Header byte 2 brings back flag 16384, and the stack is dropped now that the tokens are
        // current.
        applyCalculateFlag(stackBytes[2], formula);
        formula.setStack(null);
    }

    // ---- the shared reference cursor ----

    /**
     * Registers a shared formula region: its reference spans are rebuilt from its formula, and
     * external references are registered with the workbook.
     */
    public static void registerRegion(ObjectProperties op) {
        // A region lacking its formula shape or its sheet style is skipped; for the rest
        // isDirtyArea does the work and leaves unlocked regions untouched.
        if (op.getShape() != null && op.getStyle() != null) {
            isDirtyArea(op);
        }
    }

    /**
     * Whether the range is exactly one merged block of the sheet, so the formula bar treats the
     * selection like a single cell.
     */
    public static boolean isMergedRange(SheetView sheet, CellRange range) {
        if (sheet == null || range == null) {
            return false;
        }
        // Only the merged block at the range's start cell is looked up, and it must equal the
        // range exactly.
        CellRange merged = sheet.getMergedRange(range.getStartRow(), range.getStartColumn());
        return merged != null && merged.equals(range);
    }
}
