package emo.ss.formula.calc;

import emo.commonkit.CharCodes;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberFormatter2;
import app.doors.CellRange;
import emo.doors.object.FormulaCommonError;
import emo.book.model.DocumentStore;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RuleItem;
import emo.ss.formula.calc.FormulaEvaluator;
import emo.ss.formula.token.ByteToken;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.IndexRef;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.LongConstantToken;
import emo.ss.formula.token.LongRefToken;
import emo.ss.formula.token.NumberToken;
import emo.ss.formula.token.ObjectToken;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.ShortArrayToken;
import emo.ss.formula.token.ShortToken;
import emo.ss.formula.token.Token;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.Formula;
import emo.sheet.data.LongValue;
import emo.sheet.data.NumberValue;

import java.util.ArrayList;
import emo.ss.formula.ReferenceOpHandler;
import emo.ss.formula.TextFunctions;
import emo.ss.formula.FunctionCalculator;
import emo.ss.formula.DateFunctions;
import emo.ss.formula.CellInfoFunction;
import emo.ss.formula.LogicEvaluator;
import emo.ss.formula.LogicOpHandler;
import emo.ss.formula.ReferenceFunctions;
import emo.ss.formula.EngineeringFunctions;
import emo.ss.formula.FunctionCalculator;
import emo.ss.formula.SpecialFunction;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.formula.FormulaCalculator;
import emo.ss.formula.FunctionTable;
import emo.ss.formula.EngineeringTables;
import emo.ss.formula.ValueHelper;
import emo.ss.formula.AggregateEvaluator;

/**
 * Holds all evaluation state in instance fields (stack, token cursor, current sheet and cell,
 * pools, ArrayState), so an instance works on one formula at a time. evaluateName is the one place
 * that nests an evaluation, and it saves and restores the cursor, sheet and offsets around it.
 */
public class FormulaEvaluator {
	
    /**
     * Set through setCalcContext. setupContext writes its enabled and inProgress flags and every
     * cell read passes it along, so it has to be set before the first setFormula* call.
     */
    public CellFormulaEvaluator calcContext;
    public ReferenceOpHandler helper; // choice: the financial handler ValueHelper's first-commit lines store here (first commit typed it ShapeGeometry)
    /**
     * The constructors leave these handler fields null; of them, only mathHelper has a lazy getter
     * in this class.
     */
    public DateFunctions parser;
    public LogicOpHandler mathHelper; // choice: the statistics handler ValueHelper's first-commit lines store here (first commit typed it ShapeHelper)
    public ReferenceFunctions evaluator;
    public AggregateEvaluator funcEvaluator;
    public TextFunctions paramInfo;
    public CellInfoFunction functionRunner;
    public EngineeringFunctions stackHelper;
    public SpecialFunction arrayHelper;
    public LogicEvaluator tokenBuilder;

    /**
     * Drops the references held to the last sheet, formula, range and model, then cuts each pool
     * back to its first ten objects so the growth from one large evaluation is not kept. The pool
     * cursors are zeroed again by the next setupContext.
     */
    public void release() {
        this.reset();
        this.trimPools();
    }

    /**
     * Created on first use with this evaluator as its owner, then kept for later calls.
     */
    public LogicOpHandler getMathHelper() {
        if (this.mathHelper == null) {
            this.mathHelper = new LogicOpHandler(this);
        }
        return this.mathHelper;
    }

    /**
     * Skips initPools and leaves resolver and refHelper unset, so a subclass using it has to
     * supply them before any evaluation; setupContext, the alloc methods and the operators all
     * dereference them.
     */
    protected FormulaEvaluator() {
    }

    /**
     * Builds the FormulaCalculator from the given engine and links its context back to this
     * evaluator, then the FunctionCalculator that applyArithmetic uses for powers, then ten
     * preallocated objects in each pool.
     */
    public FormulaEvaluator(FormulaEvaluator engine) {
        (this.resolver = new FormulaCalculator(engine)).context = this;
        this.refHelper = new FunctionCalculator(this);
        this.initPools();
    }

    /**
     * Also registers the context as a listener on the resolver. calcContext is read on every cell
     * evaluation, so this has to run before evaluating.
     */
    public void setCalcContext(CellFormulaEvaluator formulaView) {
        this.calcContext = formulaView;
        this.resolver.addListener(formulaView);
    }

    /**
     * Takes sheet, row and column from the Formula itself and always writes the result back. A
     * formula type of 2 marks an array formula, whose range SheetRangeHelper looks up by the
     * formula's index on the sheet setupContext has just bound.
     */
    public void setFormulaCell(Formula root, int node) {
        this.setupContext(root.sheet, root.row, root.col, root, node);
        boolean varName = node == 2;
        this.arrayRange = varName ? SheetRangeHelper.getRange(this.sheet, root.getIndex()) : null;
        this.applyFormulaResult(varName, true);
    }

    /**
     * mode decides whether applyFormulaResult writes the result into the cell or only leaves it
     * for getResult; the formula type comes from the wrapper.
     */
    public void setFormula(SheetView source, int txPower, int parent, ValueWrapper root, boolean mode) {
        this.setupContext(source, txPower, parent, root, root.getFormulaType());
        boolean varName = this.formulaType == 2;
        this.arrayRange = varName ? SheetRangeHelper.getRange(source, root.getIndex()) : null;
        this.applyFormulaResult(varName, mode);
    }

    /**
     * Used with a BorderCalc model, which answers code-2 tokens in pushRefValue. The range is
     * taken from params as given instead of being looked up, so it also bounds range reads and
     * array passes when the type is not 2.
     */
    public void setFormulaWithModel(SheetView sourceSheet, int mode, int type, BorderCalc callback, ValueWrapper node, CellRange params, boolean text) {
        this.setupContext(sourceSheet, mode, type, node, node.getFormulaType());
        this.setModel(callback);
        this.arrayRange = params;
        boolean varName = this.formulaType == 2;
        this.applyFormulaResult(varName, text);
    }

    /**
     * Sheet-wide state (precision flag, resolver sheet, the shared-formula table from getObjects)
     * is refreshed only when the sheet changes, so consecutive cells of one sheet skip that work.
     * Every call empties the stack and moves each pool cursor back to zero, which recycles the
     * pooled objects handed out by the previous evaluation.
     */
    private void setupContext(SheetView sourceSheet, int txPower, int index, ValueWrapper fallback, int formulaType) {
        if (this.sheet != sourceSheet) {
            this.sheet = sourceSheet;
            this.calcContext.enabled = ((WorkBook) sourceSheet.getWorkbook()).isCellPrecision();
            this.resolver.setSheet(sourceSheet);
            this.formulaCells = this.sheet.getObjects();
        }
        this.formula = fallback;
        this.formulaType = formulaType;
        this.row = txPower;
        this.col = index;
        // inProgress mirrors whether the formula is marked as needing calculation.
        this.calcContext.inProgress = fallback.needCalculate();
        this.stackTop = 0;
        this.numberIndex = 0;
        this.doubleIndex = 0;
        this.doubleTokenIndex = 0;
        this.stringIndex = 0;
        this.refIndex = 0;
        this.arrayIndex = 0;
        this.areaIndex = 0;
        this.refWithSheetIndex = 0;
        this.arrayTokenIndex = 0;
    }

    /**
     * Chooses the token array and the offsets that turn relative references into this cell's
     * coordinates, evaluates, and optionally stores the value. array is true for an array formula;
     * value false stops once the result field is set.
     */
    private void applyFormulaResult(boolean array, boolean value) {
        Token[] tokens;
        switch (this.formulaType) {
            // Shared formula: the tokens live on the shared object indexed by the formula, and the
            // offsets are the distance from its anchor as getWidth and getHeight report it. With
            // getWidth 5, getHeight 2 and the cell at row 8, column 3, the offsets are 3 and 1, so
            // a relative reference to row 5 reads row 8.
            case 1: {
                ObjectProperties shared = this.formulaCells[this.formula.getIndex()];
                tokens = shared.getShape().getTokenArray();
                this.rowOffset = this.row - shared.getWidth();
                this.colOffset = this.col - shared.getHeight();
                break;
            }
            // Type 6 tokens carry positions relative to row 0, column 0, so the offsets are the
            // cell's own coordinates.
            case 6: {
                tokens = this.formula.getTokenArray();
                this.rowOffset = this.row;
                this.colOffset = this.col;
                break;
            }
            // Offsets are taken relative to the position ConditionalFormatter.getPosition reports,
            // element 0 as row and element 1 as column.
            case 4: {
                tokens = this.formula.getTokenArray();
                int[] level = ConditionalFormatter.getPosition();
                this.rowOffset = this.row - level[0];
                this.colOffset = this.col - level[1];
                break;
            }
            // Other types leave rowOffset and colOffset as they were; evaluateTokens applies them
            // only for types 1, 4 and 6.
            default: {
                tokens = this.formula.getTokenArray();
            }
        }
        // arrayRowCount and arrayColCount seed the extent that updateExtent shrinks for kind-0
        // arguments; a non-array formula counts as one cell.
        if (array && this.arrayRange != null) {
            this.arrayRowCount = this.arrayRange.getRowCount();
            this.arrayColCount = this.arrayRange.getColumnCount();
        } else {
            this.arrayRowCount = 1;
            this.arrayColCount = 1;
        }
        // After the walk exactly one token must remain: the pop takes it and the assertion checks
        // that the stack is empty.
        this.evaluateTokens(tokens, this.formulaType, array);
        this.result = this.popToken();
        assert (this.stackTop == 0);
        if (!value) {
            return;
        }
        // When value is true the wrapper must be a Formula. Its current exact value is passed to
        // tokenToValue so a LongValue or NumberValue already held by the cell is overwritten in
        // place instead of drawing a new pool object.
        Formula container = (Formula) this.formula;
        Object offset = container.getExactValue();
        Object candidate = this.tokenToValue(this.result, offset, array);
        // Array formula: each cell of the range takes the grid element at its offset from the
        // range's top-left, so for a range starting at row 4, column 2, the cell at row 5, column
        // 3 gets grid element (1, 1). When the result is not a grid, every cell receives the same
        // value object.
        if (array && this.arrayRange != null) {
            Grid min = null;
            if (candidate instanceof Grid) {
                min = (Grid) candidate;
            }
            int range = this.arrayRange.getStartRow();
            int row = this.arrayRange.getStartColumn();
            int column2 = this.arrayRange.getEndRow();
            int source = this.arrayRange.getEndColumn();
            for (int i = range; i <= column2; ++i) {
                for (int r = row; r <= source; ++r) {
                    container = (Formula) this.sheet.getCellValue(i, r);
                    Object level = container.getValue();
                    if (min != null) {
                        candidate = min.getCellSafe(i - range, r - row);
                        // Grid elements that are still tokens are converted per cell, reusing that
                        // cell's current value as the holder.
                        if (candidate instanceof Token) {
                            candidate = this.tokenToValue((Token) candidate, level, false);
                        }
                    }
                    container.setArrayFormulaValueForCalc(this.sheet, i, r, this.formula, level, candidate, this.calcContext);
                }
            }
        } else {
            // Single-cell case: the value goes to setValueForCalc together with the previous exact
            // value.
            this.formula.setValueForCalc(offset, candidate, this.calcContext);
        }
    }

    /**
     * Maps a result token to the object stored as a cell value. Numbers go into original when it
     * has the matching class, so the caller's holder is updated in place; otherwise a pooled
     * holder is filled. Codes not listed give null.
     */
    private Object tokenToValue(Token token, Object original, boolean preserveNumeric) {
        LongValue longNumber;
        NumberValue number;
        short code = token.code;
        switch (code) {
            // Codes 109 and 117 carry the value itself in payload.
            case 109: 
            case 117: {
                return ((ObjectToken) token).payload;
            }
            // Code 118 becomes the shared long zero constant, and codes 121 and 122 become error
            // objects 7 and 13.
            case 118: {
                return ConstantPool.longZero;
            }
            case 121: {
                return FormulaCommonError.getError(7);
            }
            case 122: {
                return FormulaCommonError.getError(13);
            }
            // Example: a LongConstantToken of 42 with original a LongValue sets that LongValue to
            // 42 and returns it; with original a NumberValue or null, a pooled LongValue is filled
            // instead.
            case 0: {
                long value = ((LongConstantToken) token).longValue;
                if (original instanceof LongValue) {
                    longNumber = (LongValue) original;
                } else {
                    longNumber = this.allocNumber();
                }
                longNumber.value = value;
                return longNumber;
            }
            case 1: {
                double value2 = ((NumberToken) token).value;
                if (original instanceof NumberValue) {
                    number = (NumberValue) original;
                } else {
                    number = this.allocDouble();
                }
                number.value = value2;
                return number;
            }
            case 2: {
                return null;
            }
            case 5: {
                return false;
            }
            case 6: {
                return true;
            }
            // A same-sheet cell reference is read through the sheet's evaluateAt with the
            // calculation context.
            case 3: {
                CellRef ref = (CellRef) token;
                return this.sheet.evaluateAt(ref.row, ref.column, this.calcContext);
            }
            // A single cell on another sheet goes through resolveReference with equal corners, so
            // no intersection step applies.
            case 17: {
                LevelRef ref3D = (LevelRef) token;
                int refRow = ref3D.row;
                short refCol = ref3D.column;
                return this.resolveReference(ref3D.level, refRow, refCol, refRow, refCol, ref3D.enabled);
            }
            // preserveNumeric is true in the array case: the whole grid is returned to be spread
            // over the range; otherwise only its top-left element is kept.
            case 16: {
                if (preserveNumeric) {
                    return token;
                }
                return ((Grid) token).getCell(0, 0);
            }
            // With preserveNumeric the resolver reads the whole range into a grid, and a non-grid
            // result becomes the error with its code. Otherwise resolveReference reduces the range
            // to the one cell lined up with the formula cell, with depth and enabled taken from a
            // DepthRef, and -1 and false for a plain range.
            case 4: 
            case 18: {
                RangeRef area = (RangeRef) token;
                if (preserveNumeric) {
                    Token resolved = this.resolver.resolve(area);
                    if (resolved instanceof Grid) {
                        return resolved;
                    }
                    return FormulaCommonError.getError(resolved.getCode());
                }
                int top = area.startRow;
                short left = area.startCol;
                int bottom = area.endRow;
                short right = area.endCol;
                int refIndex = -1;
                boolean visible = false;
                if (code == 18) {
                    DepthRef blockChain2 = (DepthRef) token;
                    refIndex = blockChain2.depth;
                    visible = blockChain2.enabled;
                }
                return this.resolveReference(refIndex, top, left, bottom, right, visible);
            }
            // Error tokens 7 to 14 keep their code as the error type.
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: {
                return FormulaCommonError.getError(code);
            }
        }
        return null;
    }

    /**
     * Walks the token array in postfix order. Operand tokens are pushed, references shifted first
     * when offsets apply; tokens with quoted set are jumps, operators or functions, which pop
     * their operands and push one result. tokenIndex and tokenCount are fields so that jumps, the
     * array pass and evaluateName can move or save the cursor.
     */
    private void evaluateTokens(Token[] tokens, int formulaType, boolean array) {
        this.tokenIndex = 0;
        this.tokenCount = tokens.length;
        // applyOffset is passed to pushRangeToken as its isArray flag: type 1 references shifted
        // out of range give error 13, while types 4 and 6 wrap them with a bit mask.
        boolean applyOffset = formulaType == 4 || formulaType == 6;
        boolean relative = applyOffset || formulaType == 1;
        while (this.tokenIndex < this.tokenCount) {
            this.currentToken = tokens[this.tokenIndex++];
            short code = this.currentToken.code;
            if (!this.currentToken.quoted) {
                // operands
                switch (code) {
                    // Code 2 is looked up in the BorderCalc model set by setModel, so this path
                    // needs a model.
                    case 2: {
                        this.pushRefValue((LongRefToken) this.currentToken, this.model);
                        break;
                    }
                    // References are shifted only when the formula type is relative and an offset
                    // is non-zero. Otherwise the token array's own token object goes on the stack,
                    // so later code has to copy it before changing it, as evaluateName does.
                    case 3: 
                    case 4: 
                    case 17: 
                    case 18: {
                        if (relative && (this.rowOffset != 0 || this.colOffset != 0)) {
                            this.pushRangeToken(this.currentToken, code, applyOffset);
                        } else {
                            this.pushToken(this.currentToken);
                        }
                        break;
                    }
                    // Codes 15 and 107 are names, evaluated by running the name's own tokens on
                    // this stack.
                    case 15: 
                    case 107: {
                        this.evaluateName((ShortToken) this.currentToken);
                        break;
                    }
                    // These four codes always evaluate to error 13.
                    case 19: 
                    case 20: 
                    case 21: 
                    case 22: {
                        this.pushError((short) 13);
                        break;
                    }
                    // These codes leave the stack unchanged.
                    case 215: 
                    case 219: 
                    case 220: {
                        break;
                    }
                    default: {
                        this.pushToken(this.currentToken);
                    }
                }
                continue;
            }
            // Control tokens keep their jump table in shorts. Code 792 goes to evaluateIf and 602
            // to evaluateChoose; any other is a jump placed at the end of a branch.
            if (this.currentToken instanceof ShortArrayToken) {
                if (code == 792) {
                    this.evaluateIf(array);
                } else if (code == 602) {
                    this.evaluateChoose(array);
                } else {
                    // jump behind the branches of the enclosing IF/CHOOSE
                    short[] jumps = ((ShortArrayToken) this.currentToken).shorts;
                    // Targets are token indexes; the jump lands one past the target, so the token
                    // at the target is skipped. A target of zero or less leaves the cursor on the
                    // next token.
                    int target = jumps[jumps.length - 1];
                    if (target > 0) {
                        ++target;
                        this.setTokenIndex(target);
                    }
                }
                continue;
            }
            // isVolatile is cleared for each function or operator token and set again when its
            // kind is 3; hasArrayRange reads it after evaluation.
            this.isVolatile = false;
            // applyFunction is skipped for evaluateIf and evaluateChoose tokens and while a pass
            // runs: during a pass the same function token is re-run for each cell, and this check
            // stops it from arming the pass again. When array is false, only tokens with a
            // non-zero kind are checked.
            if (code != 792 && code != 602 && (array || this.currentToken.kind != 0) && !this.arrayState.active) {
                this.applyFunction(this.currentToken.kind);
                if (this.currentToken.kind == 3) {
                    this.isVolatile = true;
                }
            }
            // Opcodes 200 to 204 are add, subtract, multiply, divide and power, and 205 to 210 the
            // comparisons, as applyArithmetic and evaluateCompare decode them.
            switch (code) {
                case 200: 
                case 201: 
                case 202: 
                case 203: 
                case 204: {
                    this.applyArithmetic(code);
                    break;
                }
                case 205: 
                case 206: 
                case 207: 
                case 208: 
                case 209: 
                case 210: {
                    this.evaluateCompare(code);
                    break;
                }
                case 212: {
                    this.concatStrings();
                    break;
                }
                // Reference operators handled by evaluateOperator: 211 intersection, 214 bounding
                // rectangle, 255 list joining.
                case 211: 
                case 214: 
                case 255: {
                    this.evaluateOperator(code);
                    break;
                }
                case 213: {
                    this.percent();
                    break;
                }
                case 217: {
                    this.negate();
                    break;
                }
                case 216: {
                    break;
                }
                default: {
                    // The token's byte holds the argument count, read unsigned. For a count of 3
                    // with a, b, c on top of the stack, count starts at 2, the list is padded to
                    // three nulls and filled from the top down, giving funcArgs [a, b, c] in
                    // source order.
                    if (EngineeringTables.hasArgs(code)) {
                        int count = (0xFF & ((ByteToken) this.currentToken).byteValue) - 1;
                        for (int index = count; index >= 0; --index) {
                            this.funcArgs.add(null);
                        }
                        while (count >= 0) {
                            Token token = this.popToken();
                            // Inside an array pass, a dirty grid argument is replaced by its
                            // element at the current pass cell.
                            if (token instanceof Grid) {
                                Grid arr = (Grid) token;
                                if (arr.dirty) {
                                    token = this.resolveArray(arr);
                                }
                            }
                            this.funcArgs.set(count, token);
                            --count;
                        }
                        // Code 110 consumes its arguments and leaves error 11 without calling
                        // dispatch.
                        if (code == 110) {
                            this.pushError((short) 11);
                        } else {
                            // For code 606 the first argument's text is handed to the resolver
                            // before dispatch.
                            if (code == 606) {
                                String text0 = this.resolver.evaluateText(this.funcArgs.get(0));
                                if (text0 == null) {
                                    this.popToken();
                                }
                                this.resolver.text = text0;
                            }
                            ValueHelper.dispatch(this, code, this.funcArgs);
                        }
                        // funcArgs is shared, so it is emptied before the next function; dispatch
                        // must not keep a reference to it.
                        this.funcArgs.clear();
                    }
                }
            }
            // While a pass is active, each result is moved into the pass grid and the function may
            // be queued again.
            if (this.arrayState.active) {
                this.advanceArrayCell();
            }
        }
    }

    /**
     * The next token read is tokens[target], since the loop reads with a post-increment.
     */
    private void setTokenIndex(int target) {
        this.tokenIndex = target;
    }

    /**
     * Decides whether a function call must run once per cell. getCategory gives the argument
     * count, and FunctionTable gives a class character for each argument position: multi-cell
     * arguments in 'V' slots widen the pass extent through updateExtent, 'R' and 'r' slots keep
     * their references, and other multi-cell ranges are read into values. restrict is the function
     * token's kind.
     */
    protected void applyFunction(byte restrict) {
        byte numArgs = this.currentToken.getCategory();
        if (numArgs == 0) {
            return;
        }
        short opcode = this.currentToken.getCode();
        assert (numArgs <= this.stackTop);
        int f = 0;
        boolean x2 = false;
        // m counts down from the top of the stack, and numArgs - m is the argument's position in
        // source order: with three arguments, m = 1 is position 2.
        for (int m = 1; m <= numArgs; ++m) {
            Token token = this.tokenStack[this.stackTop - m];
            short code = token.getCode();
            byte kind = token.kind;
            // Codes 4 and 18 fall through to the range test below; single-cell references and
            // other operands are left alone.
            if (code != 4) {
                // Grid arguments: in a 'V' slot the grid drives the pass; in an 'R' or 'r' slot
                // only a modified grid does, and it is marked dirty so resolveArray later hands
                // out one element per cell.
                if (code == 16) {
                    char c2 = FunctionTable.getCharAt(opcode, numArgs - m);
                    if (c2 == 'V') {
                        x2 |= this.updateExtent(token, restrict, kind);
                        continue;
                    }
                    if (c2 != 'R' && c2 != 'r') {
                        continue;
                    }
                    Grid grid = (Grid) token;
                    if (grid.modified) {
                        x2 |= this.updateExtent(token, restrict, kind);
                        grid.dirty = true;
                    }
                    continue;
                }
                if (code != 18) {
                    continue;
                }
            }
            // The range test applies to ranges with more than one row or column, unless restrict
            // is 1.
            if ((CellValueCalc.getRowCount(token) != 1 || CellValueCalc.getColumnCount(token) != 1) && restrict != 1) {
                char c2 = FunctionTable.getCharAt(opcode, numArgs - m);
                if (c2 != 'R' && c2 != 'r') {
                    if (c2 == 'V') {
                        // A 'V' argument spanning more than one sheet becomes DIGIT_TOKENS[6],
                        // which is error 13 by pushError's table.
                        if (token instanceof DepthRef && this.resolver.rangeRowCount(token) > 1) {
                            this.tokenStack[this.stackTop - m] = Token.DIGIT_TOKENS[6];
                            continue;
                        }
                        // An extent too large for one pass replaces the argument with
                        // DIGIT_TOKENS[5], error 12.
                        if (!this.updateExtent(token, restrict, kind)) {
                            this.tokenStack[this.stackTop - m] = Token.DIGIT_TOKENS[5];
                            continue;
                        }
                        x2 = true;
                    }
                    // Stack offsets of the ranges to read are collected here and resolved after
                    // the scan, once the extent is final.
                    this.argIndexes[f] = m;
                    f++;
                }
            }
        }
        // Kind 0 ranges are read only up to the pass extent through resolveAt; kinds 2 and up are
        // read whole through resolve; kind 1 stays a reference.
        for (int m = f - 1; m >= 0; --m) {
            int startingRow = this.argIndexes[m];
            Token token = this.tokenStack[this.stackTop - startingRow];
            if (token.kind == 0) {
                Token token2 = this.resolver.resolveAt((RangeRef) token, this.arrayState.rowCount, this.arrayState.colCount);
                this.tokenStack[this.stackTop - startingRow] = token2;
            } else if (token.kind >= 2) {
                Token token2 = this.resolver.resolve((RangeRef) token);
                this.tokenStack[this.stackTop - startingRow] = token2;
            }
        }
        // At least one argument widened the extent: the result grid is allocated at rowCount by
        // colCount, the arguments are saved bottom first so advanceArrayCell can push them again
        // in order, and the pass goes live.
        if (x2) {
            this.arrayState.allocate();
            int startingRow = this.stackTop - numArgs;
            for (int i = 1; i <= numArgs; ++i) {
                this.arrayState.tokens.add(this.tokenStack[i - 1 + startingRow]);
            }
            this.arrayState.active = true;
            // A function whose table entry starts with 'R' gets a result grid marked modified, and
            // dirty unless restrict is 3.
            if (FunctionTable.getFirstChar(opcode) == 'R') {
                this.arrayState.grid.modified = true;
                this.arrayState.grid.setDirty(restrict != 3);
            }
        }
    }

    /**
     * During a pass a modified grid yields the element at the current pass cell; in every other
     * case the grid is returned as is.
     */
    protected Token resolveArray(Grid array) {
        if (this.arrayState.active && array.modified) {
            return (Token) array.getCell(this.arrayState.curRow, this.arrayState.curCol);
        }
        return array;
    }

    /**
     * Stores the function's result for the current pass cell, then either queues the function
     * again or ends the pass. References are stored as tokens, grid results give their element at
     * the same position, and numbers are copied into pooled holders. Returns true once the last
     * cell is done.
     */
    protected boolean advanceArrayCell() {
        Token operand = this.popToken();
        Grid retValue = this.arrayState.grid;
        int row = this.arrayState.curRow;
        int col = this.arrayState.curCol;
        Object value = null;
        switch (operand.getCode()) {
            case 17: 
            case 18: 
            case 3: 
            case 4: {
                value = operand;
                break;
            }
            case 16: {
                Grid array = (Grid) operand;
                // A grid result smaller than the pass gives error 9 for cells outside it; column
                // counts are read as unsigned 16 bits.
                if (row >= array.rows || col >= (array.cols & 65535)) {
                    value = FormulaCommonError.getError(9);
                    break;
                }
                value = array.getCell(row, col);
                break;
            }
            case 109: {
                value = ((ObjectToken) operand).payload;
                break;
            }
            case 0: {
                LongValue num = this.allocNumber();
                value = num;
                num.value = ((LongConstantToken) operand).longValue;
                break;
            }
            case 1: {
                NumberValue db = this.allocDouble();
                value = db;
                db.value = ((NumberToken) operand).value;
                break;
            }
            case 5: {
                value = Boolean.FALSE;
                break;
            }
            case 6: {
                value = Boolean.TRUE;
                break;
            }
            // Any other code becomes the error with that code, unless the pass grid is modified,
            // in which case the token itself is kept.
            default: {
                if (!retValue.modified) {
                    value = FormulaCommonError.getError(operand.getCode());
                } else {
                    value = operand;
                }
            }
        }
        retValue.setCell(row, col, value);
        // advance moves the cursor row by row; while cells remain, the saved arguments are pushed
        // again and tokenIndex steps back one so the same function token is read next.
        if (this.arrayState.advance()) {
            // more cells left: push the saved arguments again and re-run the function
            ArrayList<Token> tokens = this.arrayState.tokens;
            int len = tokens.size();
            // The pass grid adopts the arguments' kind when its own kind is 0 and every saved
            // argument has the same positive kind: kinds [2, 2] give 2, while [2, 0] set the
            // marker to -1 and leave the grid unchanged.
            byte kind = tokens.get(0).kind;
            for (int i = 0; i < len; ++i) {
                if (retValue.kind == 0 && kind != -1 && kind != tokens.get(i).kind) {
                    kind = -1;
                }
                this.pushToken(tokens.get(i));
            }
            if (retValue.kind == 0 && kind > 0) {
                retValue.kind = kind;
            }
            --this.tokenIndex;
            return false;
        }
        // ArrayState is reset so the next function can arm a new pass. A modified 1-by-1 pass
        // pushes the last cell's own token rather than the grid.
        this.arrayState.clearState();
        if (retValue.modified && retValue.rows == 1 && retValue.cols == 1) {
            this.pushToken(operand);
        } else {
            this.pushToken(retValue);
        }
        return true;
    }

    /**
     * Pushes a pooled number token without a finiteness check; pushFiniteNumber is the checked
     * form.
     */
    private void pushDouble(double value) {
        NumberToken db = this.allocDoubleToken();
        db.value = value;
        this.tokenStack[this.stackTop++] = db;
    }

    private void pushToken(Token token) {
        this.tokenStack[this.stackTop++] = token;
    }

    public void pushNumber(double value) {
        this.pushDouble(value);
    }

    /**
     * value != value is true only for NaN; NaN and both infinities become error 12 instead of a
     * number.
     */
    public final void pushFiniteNumber(double value) {
        if (value != value || Double.isInfinite(value)) {
            this.pushError((short) 12);
            return;
        }
        NumberToken db = this.allocDoubleToken();
        db.value = value;
        this.tokenStack[this.stackTop++] = db;
    }

    /**
     * Pooled string token with code 109, the code tokenToValue and getValue read payload from.
     */
    public void pushString(String text) {
        ObjectToken string = this.allocStringToken();
        string.payload = text;
        this.pushToken(string);
    }

    /**
     * Token.SPACE and Token.TAB are the shared tokens used for true and false.
     */
    public void pushBoolean(boolean condition) {
        this.pushToken(condition ? Token.SPACE : Token.TAB);
    }

    /**
     * Error codes run from 7 to 14 and map to DIGIT_TOKENS indexes 0 to 7, so error 11 pushes
     * DIGIT_TOKENS[4]. No new token is allocated.
     */
    public final void pushError(short errorCode) {
        assert (errorCode >= 7 && errorCode <= 14);
        this.pushToken(Token.DIGIT_TOKENS[errorCode - 7]);
    }

    /**
     * Sheet reference index of a 3-D token: depth for code 18, level for code 17, and -1 for any
     * other token, including same-sheet references.
     */
    private static int getRefType(Token token) {
        int type = -1;
        switch (token.getCode()) {
            case 18: {
                type = ((DepthRef) token).depth;
                break;
            }
            case 17: {
                type = ((LevelRef) token).level;
            }
        }
        return type;
    }

    /**
     * Checks that every reference on both sides of a reference operator uses one sheet reference
     * index and returns it, -1 when all are same-sheet references. Lists are read along row 0. A
     * mismatch returns -2, which evaluateOperator turns into error 7: a list of two same-sheet
     * ranges (-1, -1) against a code 18 reference with depth 3 gives -2.
     */
    private static int resolveArrayType(Token leftToken, boolean leftIsArray, int leftLength, Token rightToken, boolean rightIsArray, int rightLength) {
        int type = 0;
        if (leftIsArray) {
            Grid array = (Grid) leftToken;
            type = -1;
            for (int i = 0; i < leftLength; ++i) {
                int t = FormulaEvaluator.getRefType((Token) array.getCell(0, i));
                if (i == 0) {
                    type = t;
                    continue;
                }
                if (t == type) continue;
                return -2;
            }
        } else {
            type = FormulaEvaluator.getRefType(leftToken);
        }
        if (rightIsArray) {
            Grid array = (Grid) rightToken;
            for (int j = 0; j < rightLength; ++j) {
                int t2 = FormulaEvaluator.getRefType((Token) array.getCell(0, j));
                if (t2 == type) continue;
                return -2;
            }
        } else {
            int t3 = FormulaEvaluator.getRefType(rightToken);
            if (t3 != type) {
                return -2;
            }
        }
        return type;
    }

    /**
     * Same push as pushToken, exposed as public final.
     */
    public final void storeToken(Token token) {
        this.tokenStack[this.stackTop] = token;
        ++this.stackTop;
    }

    /**
     * Copies row and column into a pooled CellRef so evaluateName can change the kind without
     * touching the name's token array.
     */
    private Token copyRef(CellRef original) {
        CellRef clone = this.allocRefToken();
        clone.row = original.row;
        clone.column = original.column;
        return clone;
    }

    /**
     * Copies the four bounds into a pooled RangeRef, for the same reason as copyRef.
     */
    private Token copyArea(RangeRef original) {
        RangeRef clone = this.allocAreaToken();
        clone.startRow = original.startRow;
        clone.startCol = original.startCol;
        clone.endRow = original.endRow;
        clone.endCol = original.endCol;
        return clone;
    }

    /**
     * Returns the overlap of two references as a pooled range, or null when either is not a cell
     * or range reference or when they do not overlap. Cell references count as one-cell
     * rectangles. type -1 gives a plain RangeRef, any other type a DepthRef with that depth.
     */
    private RangeRef intersectArea(Token left, Token right, int type) {
        int top1;
        int left1;
        int bottom1;
        int right1;
        switch (left.getCode()) {
            case 4: 
            case 18: {
                RangeRef area1 = (RangeRef) left;
                top1 = area1.startRow;
                left1 = area1.startCol;
                bottom1 = area1.endRow;
                right1 = area1.endCol;
                break;
            }
            case 3: 
            case 17: {
                CellRef ref1 = (CellRef) left;
                top1 = ref1.row;
                left1 = ref1.column;
                bottom1 = ref1.row;
                right1 = ref1.column;
                break;
            }
            default: {
                return null;
            }
        }
        int top2;
        int left2;
        int bottom2;
        int right2;
        switch (right.getCode()) {
            case 4: 
            case 18: {
                RangeRef area2 = (RangeRef) right;
                top2 = area2.startRow;
                left2 = area2.startCol;
                bottom2 = area2.endRow;
                right2 = area2.endCol;
                break;
            }
            case 3: 
            case 17: {
                CellRef ref2 = (CellRef) right;
                top2 = ref2.row;
                left2 = ref2.column;
                bottom2 = ref2.row;
                right2 = ref2.column;
                break;
            }
            default: {
                return null;
            }
        }
        // Example: rows 2 to 6, columns 1 to 3 against rows 4 to 9, columns 2 to 5 give rows 4 to
        // 6, columns 2 to 3; rows 2 to 3 against rows 5 to 6 give start 5 above end 3, so null.
        int intersectStartRow = Math.max(top1, top2);
        int intersectStartCol = Math.max(left1, left2);
        int intersectEndRow = Math.min(bottom1, bottom2);
        int intersectEndCol = Math.min(right1, right2);
        if (intersectStartRow > intersectEndRow || intersectStartCol > intersectEndCol) {
            return null;
        }
        RangeRef intersectRef;
        if (type < 0) {
            intersectRef = this.allocAreaToken();
        } else {
            DepthRef sheetRef = this.allocRefWithSheetToken();
            intersectRef = sheetRef;
            sheetRef.setDepth(type);
        }
        intersectRef.startRow = intersectStartRow;
        intersectRef.startCol = (short) intersectStartCol;
        intersectRef.endRow = intersectEndRow;
        intersectRef.endCol = (short) intersectEndCol;
        return intersectRef;
    }

    /**
     * Grows target to the bounding rectangle of itself and the token; returns false and leaves
     * target unchanged for tokens other than cell and range references.
     */
    private static boolean mergeRange(RangeRef target, Token tokenToMerge) {
        int top;
        int left;
        int bottom;
        int right;
        switch (tokenToMerge.getCode()) {
            case 4: 
            case 18: {
                RangeRef area = (RangeRef) tokenToMerge;
                top = area.startRow;
                left = area.startCol;
                bottom = area.endRow;
                right = area.endCol;
                break;
            }
            case 3: 
            case 17: {
                CellRef ref = (CellRef) tokenToMerge;
                top = ref.row;
                left = ref.column;
                bottom = top;
                right = left;
                break;
            }
            default: {
                return false;
            }
        }
        // -1 marks a bound that is not set yet
        target.startRow = target.startRow != -1 ? Math.min(target.startRow, top) : top;
        // Example: starting unset, merging rows 3 to 4 in column 1 and then row 7, column 5 leaves
        // rows 3 to 7, columns 1 to 5.
        target.startCol = (short) (target.startCol != -1 ? Math.min(target.startCol, left) : left);
        target.endRow = target.endRow != -1 ? Math.max(target.endRow, bottom) : bottom;
        target.endCol = (short) (target.endCol != -1 ? Math.max(target.endCol, right) : right);
        return true;
    }

    /**
     * Reads the values of a rectangular reference into a pooled Grid. level -1 means the current
     * sheet; otherwise the workbook's reference entry gives either another book's sheet or cached
     * data from getReferData. Non-negative rowLimit and colLimit clip the grid size. Cells past
     * the sheet's last row, or past a row's last column, are not written.
     */
    public Token readRangeValues(RangeRef rangeToken, int level, int rowLimit, int colLimit) {
        SheetView refSheet = null;
        boolean readSheet = true;
        if (level < 0) {
            refSheet = this.sheet;
        }
        int top = rangeToken.startRow;
        short left = rangeToken.startCol;
        int bottom = rangeToken.endRow;
        short right = rangeToken.endCol;
        // localEndCol is the full width and stays the row stride into cached data even when the
        // grid is clipped: in a 3-column range, element (1, 2) is values[1 * 3 + 2], that is
        // values[5].
        int localEndRow = bottom - top + 1;
        int localEndCol = right - left + 1;
        int endRow = localEndRow;
        int endCol = localEndCol;
        if (rowLimit >= 0 && colLimit >= 0) {
            endRow = localEndRow < rowLimit ? localEndRow : rowLimit;
            endCol = localEndCol < colLimit ? localEndCol : colLimit;
        }
        Object[] values = null;
        // An entry with no book uses the cached data and skips sheet reads. An entry naming a book
        // must point at exactly one sheet, both indexes set and equal; otherwise the result is
        // DIGIT_TOKENS[0], error 7, for an enabled DepthRef and error 13 for others.
        if (level >= 0) {
            Token err = Token.DIGIT_TOKENS[6];
            Object[] refItem = this.sheet.getWorkbook().getReference(level);
            if (refItem == null || refItem[0] == null) {
                values = this.sheet.getWorkbook().getReferData(level, top, left, bottom, right)[0];
                readSheet = false;
            } else {
                WorkBook book = (WorkBook) refItem[0];
                int sheetIndex = ((int[]) refItem[1])[0];
                int refSheetIndex = ((int[]) refItem[1])[1];
                if (sheetIndex == -1 || refSheetIndex == -1 || sheetIndex != refSheetIndex) {
                    if (rangeToken instanceof DepthRef && ((DepthRef) rangeToken).enabled) {
                        return Token.DIGIT_TOKENS[0];
                    }
                    return err;
                }
                refSheet = book.getSheetFromIndex((byte) 0, sheetIndex);
                if (refSheet == null) {
                    return err;
                }
            }
        }
        // The grid is sized before the clip below, so in an array formula rows and columns beyond
        // the sheet's maxRow and maxColumn are not written.
        Grid array = this.allocArray(endRow, endCol);
        if (this.arrayRange != null && readSheet) {
            endRow = Math.min(refSheet.maxRow(), endRow);
            endCol = Math.min(refSheet.maxColumn(), endCol);
        }
        // Rows past lastRow end the whole read, and within a row, columns past lastColumnOf end
        // that row, so empty trailing cells are not evaluated.
        int lastRowIndex = readSheet ? refSheet.lastRow() : 0;
        rows:
        for (int r = 0; r < endRow; ++r) {
            for (int c = 0; c < endCol; ++c) {
                Object value;
                if (!readSheet) {
                    if (values != null) {
                        // A missing cached entry reads as blank.
                        value = values[r * localEndCol + c];
                        if (value == null) {
                            value = CellValueCalc.VALUE_BLANK;
                        }
                    } else {
                        value = CellValueCalc.VALUE_BLANK;
                    }
                    array.setCell(r, c, value);
                    continue;
                }
                int cellRow = top + r;
                int cellCol = left + c;
                if (cellRow > lastRowIndex) {
                    break rows;
                }
                if (cellCol > refSheet.lastColumnOf(cellRow)) {
                    break;
                }
                value = refSheet.evaluateAt(cellRow, cellCol, this.calcContext);
                array.setCell(r, c, value);
            }
        }
        // The grid takes the reference's kind.
        array.setKind(rangeToken.kind);
        return array;
    }

    /**
     * Hands out the next pooled Grid, reset to rows by cols. When the pool runs out it doubles:
     * the 11th call on a pool of ten makes it twenty, filled with new 5-by-5 grids. Doubling needs
     * a non-empty pool, which initPools and trimPools keep at ten.
     */
    public Grid allocArray(int rows, int cols) {
        if (this.arrayTokenIndex >= this.arrayTokenPool.length) {
            int newLength = this.arrayTokenIndex << 1;
            Grid[] newArray = new Grid[newLength];
            System.arraycopy(this.arrayTokenPool, 0, newArray, 0, this.arrayTokenIndex);
            this.arrayTokenPool = newArray;
            for (int i = this.arrayTokenIndex; i < newLength; ++i) {
                this.arrayTokenPool[i] = new Grid(5, 5);
            }
        }
        Grid array = this.arrayTokenPool[this.arrayTokenIndex++];
        array.reset(rows, cols);
        return array;
    }

    public void setModel(BorderCalc callback) {
        this.model = callback;
    }

    /**
     * Pushes the value a model reference resolves to. The numerator packs the field index in its
     * high 32 bits and the item index in its low 32 bits, taken by the int cast:
     * 0x0000000300000005 gives field 3, item 5, and an all-ones low word gives item -1.
     */
    private void pushRefValue(LongRefToken tt, BorderCalc callback) {
        long numerator = tt.numerator;
        int mode = (int) (numerator >> 32);
        int paramIndex = (int) (numerator & 0xFFFFFFFF);
        PivotField field = callback.getModel().getField(mode);
        Object param;
        if (field != null) {
            // A field that the model state lists among its columns pushes 0.
            if (callback.getModelState().containsColumn(field.getKey())) {
                param = 0;
            } else {
                PivotItem it = field.findItem(paramIndex);
                // A rule item is computed by evaluating the rule's formula through calcContext at
                // the model's target.
                if (paramIndex != -1 && it instanceof RuleItem) {
                    ValueWrapper formula = callback.getModelState().getField(((RuleItem) it).getLevel(), false);
                    param = this.calcContext.evaluateCell(formula, callback.getTarget(), 0, 0, callback);
                } else {
                    // Otherwise the position comes from two nextPosition steps starting at the
                    // token's denominator; item -1 evaluates the position for the field, any other
                    // item reads the object stored there.
                    long position = callback.nextPosition(mode, paramIndex, callback.nextPosition(mode, paramIndex, tt.denominator));
                    if (paramIndex != -1) {
                        param = callback.getObjectByPosition(position);
                    } else {
                        param = callback.evaluatePosition(position, mode);
                    }
                }
            }
        } else {
            param = null;
        }
        // A missing value pushes Token.NEWLINE; numbers go through the finite check; error objects
        // push their error code, which has to be between 7 and 14; anything else pushes a new,
        // unpooled copy of the token.
        if (param == null) {
            this.pushToken(Token.NEWLINE);
        } else if (param instanceof Number) {
            this.pushFiniteNumber(((Number) param).doubleValue());
        } else if (param instanceof String) {
            this.pushString((String) param);
        } else if (param instanceof FormulaCommonError) {
            int errorType = ((FormulaCommonError) param).getErrorType();
            this.pushError((short) errorType);
        } else {
            this.pushToken(new LongRefToken(tt.numerator, tt.denominator));
        }
    }

    /**
     * Reached from evaluateOperator when the left operand has code 2. Intersecting two such tokens
     * whose left item index is not -1 yields the left token when both numerators match and
     * Token.NEWLINE when they differ; every other case is error 7.
     */
    private void handleEqualityOp(Token left, Token right, short opcode) {
        if (right.getCode() == 2 && opcode == 211) {
            LongRefToken leftRef = (LongRefToken) left;
            if ((int) leftRef.numerator != -1) {
                if (leftRef.numerator != ((LongRefToken) right).numerator) {
                    this.pushToken(Token.NEWLINE);
                    return;
                }
                this.pushToken(left);
                return;
            }
        }
        this.pushError((short) 7);
    }

    /**
     * Orders two cell values and returns a number whose sign gives the order. typeOfValue classes
     * them 0 blank, 1 number, 2 string, 3 boolean, 4 other. Within one class, numbers subtract,
     * strings compare without case, and booleans put false before true.
     */
    private double compareValues(Object leftObject, Object rightObject) {
        int leftType = this.typeOfValue(leftObject);
        int rightType = this.typeOfValue(rightObject);
        if (leftType == rightType) {
            if (leftType == 0) {
                return 0.0;
            }
            if (leftType == 1) {
                return NumberFormatter2.subtract(((Number) leftObject).doubleValue(), ((Number) rightObject).doubleValue());
            }
            if (leftType == 2) {
                return FormulaEvaluator.compareStrings((String) leftObject, (String) rightObject);
            }
            if (leftType == 3) {
                return ((Boolean) leftObject).compareTo((Boolean) rightObject);
            }
        }
        // A blank against another class compares that value with zero, strings counting as their
        // length and booleans as 1 or 0: blank against -2 gives 2, so blank is greater; blank
        // against "abc" gives -3.
        if (rightType == 0) {
            return this.toDouble(leftObject, leftType);
        }
        if (leftType == 0) {
            return -this.toDouble(rightObject, rightType);
        }
        // Different non-blank classes order by class number: 5 against "a" gives 1 - 2 = -1, so
        // numbers sort before strings and strings before booleans. Two values of class 4 compare
        // equal.
        return leftType - rightType;
    }

    private int typeOfValue(Object mathParameterSet) {
        if (mathParameterSet == null) {
            return 0;
        }
        if (mathParameterSet instanceof Number) {
            return 1;
        }
        if (mathParameterSet instanceof String) {
            return 2;
        }
        if (mathParameterSet instanceof Boolean) {
            return 3;
        }
        return 4;
    }

    /**
     * Numeric weight of a value compared with a blank: numbers as themselves, strings by length,
     * booleans as 1 or 0, anything else 0.
     */
    private double toDouble(Object value, int type) {
        if (type == 1) {
            return ((Number) value).doubleValue();
        }
        if (type == 2) {
            return ((String) value).length();
        }
        if (type == 3) {
            return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
        }
        return 0.0;
    }

    /**
     * Case sensitivity is a global CharCodes setting, so it is switched off just for this compare
     * and restored afterwards.
     */
    private static int compareStrings(String strA, String strB) {
        boolean caseSensitive = CharCodes.isCaseSensitive();
        CharCodes.setCaseSensitive(false);
        int result = CharCodes.compare(strA, strB, false);
        CharCodes.setCaseSensitive(caseSensitive);
        return result;
    }

    /**
     * Reads a token's value for comparison. Unlike tokenToValue it fills a fresh pooled holder for
     * each number, gives null for code 118, and returns VALUE_NA for codes it does not handle.
     */
    public Object getValue(Token token) {
        Object value = null;
        switch (token.getCode()) {
            case 118: {
                value = null;
                break;
            }
            case 109: {
                value = ((ObjectToken) token).payload;
                break;
            }
            case 0: {
                LongValue num = this.allocNumber();
                value = num;
                num.value = ((LongConstantToken) token).longValue;
                break;
            }
            case 1: {
                NumberValue db = this.allocDouble();
                value = db;
                db.value = ((NumberToken) token).value;
                break;
            }
            case 5: {
                value = Boolean.FALSE;
                break;
            }
            case 6: {
                value = Boolean.TRUE;
                break;
            }
            case 3: {
                CellRef cellRef = (CellRef) token;
                int refRow = cellRef.row;
                int refCol = cellRef.column;
                value = this.sheet.evaluateAt(refRow, refCol, this.calcContext);
                break;
            }
            case 17: {
                LevelRef levelRef = (LevelRef) token;
                int refRow = levelRef.row;
                int refCol = levelRef.column;
                value = this.resolveReference(levelRef.level, refRow, refCol, refRow, refCol, levelRef.enabled);
                break;
            }
            case 18: {
                RangeRef rangeRef = (RangeRef) token;
                int refRowBegin = rangeRef.startRow;
                int refColBegin = rangeRef.startCol;
                int refRowEnd = rangeRef.endRow;
                int refColEnd = rangeRef.endCol;
                DepthRef depthRef = (DepthRef) token;
                value = this.resolveReference(depthRef.depth, refRowBegin, refColBegin, refRowEnd, refColEnd, depthRef.enabled);
                break;
            }
            case 4: {
                RangeRef rangeRef = (RangeRef) token;
                int refRowBegin = rangeRef.startRow;
                int refColBegin = rangeRef.startCol;
                int refRowEnd = rangeRef.endRow;
                int refColEnd = rangeRef.endCol;
                value = this.resolveReference(-1, refRowBegin, refColBegin, refRowEnd, refColEnd, false);
                break;
            }
            // During an array pass a grid gives its element at the current pass cell through
            // getCellSafe; outside a pass, its top-left element.
            case 16: {
                Grid array = (Grid) token;
                value = this.arrayState.active ? array.getCellSafe(this.arrayState.curRow, this.arrayState.curCol) : array.getCell(0, 0);
                break;
            }
            default: {
                value = CellValueCalc.VALUE_NA;
            }
        }
        return value;
    }

    /**
     * Reads one value through a reference. refIndex -1 is the current sheet; otherwise the
     * reference entry gives the book and sheet. An entry spanning two different sheets gives
     * VALUE_NA when allowHidden is set and VALUE_BLANK otherwise. With no sheet resolved, the
     * value comes from the workbook's cached reference data.
     */
    public Object resolveReference(int refIndex, int top2, int left2, int bottom, int right, boolean allowHidden) {
        SheetView refSheet = null;
        if (refIndex < 0) {
            refSheet = this.sheet;
        } else {
            Object[] refItem = this.sheet.getWorkbook().getReference(refIndex);
            if (refItem != null) {
                WorkBook book = (WorkBook) refItem[0];
                int sheetIndex = ((int[]) refItem[1])[0];
                int refSheetIndex = ((int[]) refItem[1])[1];
                if (sheetIndex != -1 && refSheetIndex != -1) {
                    if (sheetIndex != refSheetIndex) {
                        if (allowHidden) {
                            return CellValueCalc.VALUE_NA;
                        }
                        return CellValueCalc.VALUE_BLANK;
                    }
                    if (book != null) {
                        refSheet = book.getSheetFromIndex((byte) 0, sheetIndex);
                    }
                }
            }
        }
        // a range is reduced to the cell that lines up with the formula cell
        if (top2 != bottom || left2 != right) {
            // Example with the formula at row 7, column 4: row 2, columns 0 to 9 reads row 2,
            // column 4; rows 0 to 9 in column 1 read row 7, column 1; rows 5 to 9, columns 5 to 9
            // give VALUE_NA. A one-row range tests only the column, and a one-column range only
            // the row.
            if (top2 == bottom && left2 <= this.col && this.col <= right) {
                left2 = this.col;
            } else if (left2 == right && top2 <= this.row && this.row <= bottom) {
                top2 = this.row;
            } else if (left2 <= this.col && this.col <= right && top2 <= this.row && this.row <= bottom) {
                top2 = this.row;
                left2 = this.col;
            } else {
                return CellValueCalc.VALUE_NA;
            }
        }
        if (refSheet == null) {
            return this.sheet.getWorkbook().getReferData(refIndex, top2, left2);
        }
        return refSheet.evaluateAt(top2, left2, this.calcContext);
    }

    /**
     * Same sheet selection as resolveReference, but reads the stored value at the top-left corner
     * through getCellValue, with no intersection and no evaluation; missing cached data reads as
     * VALUE_BLANK.
     */
    public Object resolveRefValue(int refIndex, int top2, int left2, int bottom, int right, boolean allowHidden) {
        SheetView refSheet = null;
        if (refIndex < 0) {
            refSheet = this.sheet;
        } else {
            Object[] refItem = this.sheet.getWorkbook().getReference(refIndex);
            if (refItem != null) {
                WorkBook book = (WorkBook) refItem[0];
                int sheetIndex = ((int[]) refItem[1])[0];
                int refSheetIndex = ((int[]) refItem[1])[1];
                if (sheetIndex != -1 && refSheetIndex != -1) {
                    if (sheetIndex != refSheetIndex) {
                        if (allowHidden) {
                            return CellValueCalc.VALUE_NA;
                        }
                        return CellValueCalc.VALUE_BLANK;
                    }
                    if (book != null) {
                        refSheet = book.getSheetFromIndex((byte) 0, sheetIndex);
                    }
                }
            }
            if (refSheet == null) {
                Object tableValue = this.sheet.getWorkbook().getReferData(refIndex, top2, left2);
                return tableValue != null ? tableValue : CellValueCalc.VALUE_BLANK;
            }
        }
        return refSheet.getCellValue(top2, left2);
    }

    /**
     * No bounds check: callers rely on the operands a token needs being on the stack, and
     * tokenStack holds at most 1024 entries.
     */
    protected final Token popToken() {
        return this.tokenStack[--this.stackTop];
    }

    protected final Token peekToken() {
        return this.tokenStack[this.stackTop - 1];
    }

    /**
     * A NaN from evaluateNumber ends the operator with nothing pushed by this method.
     */
    private void negate() {
        Token operand = this.tokenStack[--this.stackTop];
        double value = this.resolver.evaluateNumber(operand, false);
        if (value != value) {
            return;
        }
        this.pushDouble(-value);
    }

    /**
     * Example: 50 becomes 0.5.
     */
    private void percent() {
        Token operand = this.tokenStack[--this.stackTop];
        double value = this.resolver.evaluateNumber(operand, false);
        if (value != value) {
            return;
        }
        this.pushDouble(value * 0.01);
    }

    /**
     * Pops the right operand first, then the left. Either one reading as NaN ends the operator
     * with nothing pushed here. The result passes through pushFiniteNumber, so an overflow such as
     * 1e308 * 10 becomes error 12.
     */
    private void applyArithmetic(short opcode) {
        Token right = this.tokenStack[--this.stackTop];
        Token left = this.tokenStack[--this.stackTop];
        double leftVal = this.resolver.evaluateNumber(left, false);
        if (leftVal != leftVal) {
            return;
        }
        double rightVal = this.resolver.evaluateNumber(right, false);
        if (rightVal != rightVal) {
            return;
        }
        double result = 0.0;
        switch (opcode) {
            case 200: {
                // the last operation of the formula is done with precise rounding
                if (this.tokenIndex >= this.tokenCount) {
                    // Subtracting the negated right value gives the sum, computed through
                    // NumberFormatter2's subtraction.
                    rightVal = -rightVal;
                    result = NumberFormatter2.subtract(leftVal, rightVal);
                } else {
                    result = leftVal + rightVal;
                }
                break;
            }
            case 201: {
                if (this.tokenIndex >= this.tokenCount) {
                    result = NumberFormatter2.subtract(leftVal, rightVal);
                } else {
                    result = leftVal - rightVal;
                }
                break;
            }
            case 202: {
                result = leftVal * rightVal;
                break;
            }
            case 203: {
                // A divisor of exactly 0.0 gives error 8.
                if (rightVal == 0.0) {
                    this.pushError((short) 8);
                    return;
                }
                result = leftVal / rightVal;
                break;
            }
            case 204: {
                result = this.refHelper.power(leftVal, rightVal);
                // power() has already pushed its error (8 or 12) when it returns NaN, as calcPower
                // reads it.
                if (result != result) {
                    return;
                }
                break;
            }
        }
        this.pushFiniteNumber(result);
    }

    /**
     * Compares two operands and pushes a boolean. An error token or error value on the left wins
     * over one on the right, and both are checked before compareValues runs. Strings compare
     * without case, so "abc" = "ABC" gives true.
     */
    protected void evaluateCompare(short opcode) {
        Token rightToken = this.popToken();
        Token leftToken = this.popToken();
        Object leftValue = null;
        short leftCode = leftToken.getCode();
        if (CellValueCalc.isErrorCode(leftCode)) {
            this.pushError(leftCode);
            return;
        }
        leftValue = this.getValue(leftToken);
        if (leftValue instanceof FormulaCommonError) {
            int errorCode = ((FormulaCommonError) leftValue).getErrorType();
            this.pushError((short) errorCode);
            return;
        }
        Object rightValue = null;
        short rightCode = rightToken.getCode();
        if (CellValueCalc.isErrorCode(rightCode)) {
            this.pushError(rightCode);
            return;
        }
        rightValue = this.getValue(rightToken);
        if (rightValue instanceof FormulaCommonError) {
            int errorCode = ((FormulaCommonError) rightValue).getErrorType();
            this.pushError((short) errorCode);
            return;
        }
        double comp2 = this.compareValues(leftValue, rightValue);
        if (Double.isNaN(comp2)) {
            return;
        }
        boolean result = false;
        // comp2 is tested against zero: 205 less, 206 less or equal, 207 equal, 210 not equal, 208
        // greater or equal, 209 greater.
        switch (opcode) {
            case 205: {
                result = comp2 < 0.0;
                break;
            }
            case 206: {
                result = comp2 <= 0.0;
                break;
            }
            case 207: {
                result = comp2 == 0.0;
                break;
            }
            case 210: {
                result = comp2 != 0.0;
                break;
            }
            case 208: {
                result = comp2 >= 0.0;
                break;
            }
            case 209: {
                result = comp2 > 0.0;
            }
        }
        this.pushBoolean(result);
    }

    /**
     * Applies the reference operators. Each operand must be a single-sheet reference, a list (code
     * 121) or a grid; anything else gives error 7, and error operands propagate, the left first.
     */
    protected void evaluateOperator(short opcode) {
        Token right = this.popToken();
        Token left = this.popToken();
        short leftType = left.getCode();
        if (CellValueCalc.isErrorCode(leftType)) {
            this.pushError(leftType);
            return;
        }
        boolean leftIsArray;
        boolean rightIsArray;
        Grid leftArray = null;
        Grid rightArray = null;
        if (CellValueCalc.isAreaCode(leftType)) {
            // A reference operand must lie on one sheet: rangeRowCount gives the number of sheets
            // a reference spans, checked on each operand as the right operand's check does.
            int len = this.resolver.rangeRowCount(left);
            if (len > 1) {
                this.pushError((short) 7);
                return;
            }
            leftIsArray = false;
        } else if (leftType == 121) {
            leftIsArray = true;
        } else {
            if (leftType != 16) {
                this.pushError((short) 7);
                return;
            }
            // A dirty grid is replaced by its element at the current pass cell.
            if (left instanceof Grid) {
                Grid array = (Grid) left;
                if (array.dirty) {
                    left = this.resolveArray(array);
                }
            }
            leftIsArray = false;
        }
        short rightType = right.getCode();
        if (CellValueCalc.isErrorCode(rightType)) {
            this.pushError(rightType);
            return;
        }
        if (CellValueCalc.isAreaCode(rightType)) {
            int len = this.resolver.rangeRowCount(right);
            if (len > 1) {
                this.pushError((short) 7);
                return;
            }
            rightIsArray = false;
        } else if (rightType == 121) {
            rightIsArray = true;
        } else {
            if (rightType != 16) {
                this.pushError((short) 7);
                return;
            }
            if (right instanceof Grid) {
                Grid array = (Grid) right;
                if (array.dirty) {
                    right = this.resolveArray(array);
                }
            }
            rightIsArray = false;
        }
        if (leftType == 2) {
            this.handleEqualityOp(left, right, opcode);
            return;
        }
        int leftLength = 1;
        int rightLength = 1;
        if (leftIsArray) {
            leftArray = (Grid) left;
            leftLength = leftArray.cols;
        }
        if (rightIsArray) {
            rightArray = (Grid) right;
            rightLength = rightArray.cols;
        }
        // All references must share one sheet index; the result type decides between plain and
        // DepthRef results.
        int targetType = FormulaEvaluator.resolveArrayType(left, leftIsArray, leftLength, right, rightIsArray, rightLength);
        if (targetType == -2) {
            this.pushError((short) 7);
            return;
        }
        Token retVal = null;
        switch (opcode) {
            // The new list holds the left items, then the right ones: a two-item list joined with
            // one range gives three items.
            case 255: {
                Grid array = this.allocArray(1, leftLength + rightLength);
                retVal = array;
                array.setDirty(false);
                int k = 0;
                if (leftIsArray) {
                    for (k = 0; k < leftLength; ++k) {
                        array.setCell(0, k, leftArray.getCell(0, k));
                    }
                } else {
                    array.setCell(0, k++, left);
                }
                if (rightIsArray) {
                    for (int i = 0; i < rightLength; ++i) {
                        array.setCell(0, k++, rightArray.getCell(0, i));
                    }
                } else {
                    array.setCell(0, k++, right);
                }
                break;
            }
            case 214: {
                RangeRef areaRef;
                if (targetType < 0) {
                    areaRef = this.allocAreaToken();
                    retVal = areaRef;
                } else {
                    DepthRef areaRefWithSheet = this.allocRefWithSheetToken();
                    areaRef = areaRefWithSheet;
                    retVal = areaRefWithSheet;
                    areaRefWithSheet.setDepth(targetType);
                }
                // Bounds start at -1 so mergeRange takes the first item's bounds, then each item
                // widens the rectangle: rows 1 to 2 and rows 5 to 6 give rows 1 to 6.
                areaRef.startRow = -1;
                areaRef.startCol = -1;
                areaRef.endRow = -1;
                areaRef.endCol = -1;
                if (leftIsArray) {
                    for (int i = 0; i < leftArray.cols; ++i) {
                        Token item = (Token) leftArray.getCell(0, i);
                        FormulaEvaluator.mergeRange(areaRef, item);
                    }
                } else {
                    FormulaEvaluator.mergeRange(areaRef, left);
                }
                if (rightIsArray) {
                    for (int i = 0; i < rightArray.cols; ++i) {
                        Token item = (Token) rightArray.getCell(0, i);
                        FormulaEvaluator.mergeRange(areaRef, item);
                    }
                    break;
                }
                FormulaEvaluator.mergeRange(areaRef, right);
                break;
            }
            case 211: {
                int found = 0;
                // Sized for every pairwise intersection, then trimmed to those found. Example: a
                // list of two ranges against one range where only one overlaps pushes that single
                // overlap as a reference, not a list; no overlap at all gives error 10.
                Grid array = this.allocArray(1, leftLength * rightLength);
                retVal = array;
                array.setDirty(false);
                RangeRef areaRef = null;
                RangeRef candidate;
                if (leftIsArray) {
                    if (rightIsArray) {
                        for (int i = 0; i < leftLength; ++i) {
                            Token leftCell = (Token) leftArray.getCell(0, i);
                            for (int j = 0; j < rightLength; ++j) {
                                Token rightCell = (Token) rightArray.getCell(0, j);
                                candidate = this.intersectArea(leftCell, rightCell, targetType);
                                if (candidate == null) continue;
                                areaRef = candidate;
                                array.setCell(0, found++, areaRef);
                            }
                        }
                    } else {
                        for (int i = 0; i < leftLength; ++i) {
                            Token leftCell = (Token) leftArray.getCell(0, i);
                            candidate = this.intersectArea(leftCell, right, targetType);
                            if (candidate == null) continue;
                            areaRef = candidate;
                            array.setCell(0, found++, areaRef);
                        }
                    }
                } else if (rightIsArray) {
                    for (int i = 0; i < rightLength; ++i) {
                        Token rightCell = (Token) rightArray.getCell(0, i);
                        candidate = this.intersectArea(left, rightCell, targetType);
                        if (candidate == null) continue;
                        areaRef = candidate;
                        array.setCell(0, found++, areaRef);
                    }
                } else {
                    areaRef = this.intersectArea(left, right, targetType);
                    if (areaRef != null) {
                        array.setCell(0, found++, areaRef);
                    }
                }
                if (found == 0) {
                    this.pushError((short) 10);
                    return;
                }
                if (found == 1) {
                    this.pushToken(areaRef);
                    return;
                }
                array.resize(1, found);
                break;
            }
            default: {
                return;
            }
        }
        this.pushToken(retVal);
    }

    /**
     * Joins the text of two operands; when either cannot be read as text, nothing is pushed here.
     * The result is cut to TextFunctions.maxLength characters.
     */
    protected void concatStrings() {
        Token right = this.popToken();
        Token left = this.popToken();
        String leftStr = null;
        leftStr = this.resolver.evaluateText(left);
        if (leftStr == null) {
            return;
        }
        String rightStr = null;
        rightStr = this.resolver.evaluateText(right);
        if (rightStr == null) {
            return;
        }
        String result = leftStr.concat(rightStr);
        if (result.length() > TextFunctions.maxLength) {
            result = result.substring(0, TextFunctions.maxLength);
        }
        this.pushString(result);
    }

    /**
     * shorts holds the jump targets: entry 0 for a true condition, entry 1 for false when there is
     * an else branch, and the last entry the branch end. With shorts {5, 9} and a condition of 0,
     * FALSE is pushed and evaluation resumes at index 10. NaN resumes after the end with nothing
     * pushed; a number other than 0 or 1 leaves the cursor where it is.
     */
    protected void evaluateIf(boolean allowGrid) {
        // In array mode a range condition is first read into a grid, keeping a non-zero kind.
        if (allowGrid) {
            this.pushCopy();
        }
        ShortArrayToken array = (ShortArrayToken) this.currentToken;
        short trueJump;
        short[] addrs = array.shorts;
        int last = addrs.length - 1;
        short falseJump = addrs[last];
        Token cond = this.popToken();
        double conditionValue = 0.0;
        // In array mode or with a non-zero kind, a condition grid of more than one cell is pushed
        // back unchanged and the end entry is stored negated to record this; no branch is taken.
        if (cond.getCode() == 16 && (allowGrid || cond.kind != 0)) {
            Grid array2 = (Grid) cond;
            int width = array2.rows;
            int height = array2.cols & 0xFFFF;
            if (width > 1 || height > 1) {
                // a negative jump marks the condition as an array
                addrs[last] = (short) (-Math.abs(falseJump));
                this.pushToken(cond);
                return;
            }
        }
        // Otherwise the end entry is stored positive again, so a later evaluation of the same
        // token array does not see the mark.
        falseJump = (short) Math.abs(falseJump);
        addrs[last] = falseJump;
        conditionValue = this.resolver.evaluateNumeric(cond);
        if (Double.isNaN(conditionValue)) {
            this.setTokenIndex(falseJump + 1);
            return;
        }
        if (conditionValue == 1.0) {
            trueJump = addrs[0];
        } else if (conditionValue == 0.0) {
            if (addrs.length == 2) {
                this.pushBoolean(false);
                this.setTokenIndex(falseJump + 1);
                return;
            }
            trueJump = addrs[1];
        } else {
            return;
        }
        this.setTokenIndex(trueJump);
    }

    /**
     * Entries before the last are the branch starts for options 1, 2 and so on, and the last entry
     * is the end. The option is floored after subtracting 1: with shorts {4, 7, 10, 13}, 3.9 gives
     * 2 and jumps to 10, while 4 or 0.5 give error 7 and resume at 14. NaN resumes after the end
     * with nothing pushed.
     */
    protected void evaluateChoose(boolean allowGrid) {
        if (allowGrid) {
            this.pushCopy();
        }
        ShortArrayToken array = (ShortArrayToken) this.currentToken;
        int jump = 0;
        short[] addrs = array.shorts;
        int last = addrs.length - 1;
        short index = addrs[last];
        Token label = this.popToken();
        double option = 0.0;
        // A multi-cell grid option is pushed back and the end entry stored negated, as in
        // evaluateIf.
        if (label.getCode() == 16 && (allowGrid || label.kind != 0)) {
            Grid array2 = (Grid) label;
            int width = array2.rows;
            int height = array2.cols & 0xFFFF;
            if (width > 1 || height > 1) {
                addrs[last] = (short) (-Math.abs(index));
                this.pushToken(label);
                return;
            }
        }
        index = (short) Math.abs(index);
        addrs[last] = index;
        option = this.resolver.evaluateDouble(label);
        if (Double.isNaN(option)) {
            this.setTokenIndex(index + 1);
            return;
        }
        double opt = Math.floor(option - 1.0);
        if (opt >= 0.0 && opt < addrs.length - 1) {
            jump = addrs[(short) (int) opt];
        } else {
            this.pushError((short) 7);
            jump = index + 1;
        }
        this.setTokenIndex(jump);
    }

    /**
     * Evaluates a defined name by running its tokens on the shared stack as a type 6 formula, so
     * the name's result lands where the name token was. Code 107 looks the name up for the current
     * sheet; other codes go through the IndexRef's reference entry to one sheet of a book. A
     * missing name, one already being evaluated, or a named range whose isDirty is false gives
     * error 11.
     */
    protected void evaluateName(ShortToken nameToken) {
        ValueWrapper nameFormula;
        Workbook context = this.sheet.getWorkbook();
        String rangName = context.getRangeName(nameToken.shortValue & 0xFFFF);
        boolean needCloseRange = false;
        SheetView rangeSheet;
        if (nameToken.getCode() == 107) {
            rangeSheet = this.sheet;
            nameFormula = context.getNameFormula(rangeSheet, rangName);
        } else {
            Object[] ref = context.getReference(((IndexRef) nameToken).index);
            Workbook book;
            if (ref != null && (book = (WorkBook) ref[0]) != null) {
                int[] sheetIndexes = (int[]) ref[1];
                if (sheetIndexes[0] == sheetIndexes[1] && sheetIndexes[0] >= 0) {
                    rangeSheet = book.getSheetFromIndex(sheetIndexes[0]);
                } else {
                    rangeSheet = null;
                }
                DocumentStore nameData;
                if (rangeSheet != null && (nameData = book.getNamedRange(rangeSheet.getSheetIndex(), rangName)) != null) {
                    if (!nameData.isDirty()) {
                        this.pushError((short) 11);
                        return;
                    }
                    nameFormula = nameData.getHeader();
                } else {
                    nameFormula = null;
                }
            } else {
                nameFormula = null;
                rangeSheet = null;
            }
        }
        // flag 2048 marks a name that is being evaluated, to stop recursion
        if (nameFormula == null || nameFormula.getFlag(2048)) {
            this.pushError((short) 11);
            return;
        }
        if (nameFormula.needCalculate()) {
            this.calcContext.startEvaluation();
        }
        Token[] tokens = nameFormula.getTokenArray();
        // Cursor, token count, sheet and offsets are saved and restored around the nested walk;
        // the offsets become the formula cell's position, as type 6 tokens need.
        SheetView tempSheet = this.sheet;
        this.sheet = rangeSheet;
        int tempTokenCount = this.tokenCount;
        int tempTokenIndex = this.tokenIndex;
        int tempRowOffset = this.rowOffset;
        int tempColOffset = this.colOffset;
        this.rowOffset = this.row;
        this.colOffset = this.col;
        // Without an array range, a one-cell range at the formula cell is bound during the nested
        // walk and removed afterwards, so readRangeValues and ArrayState.advance see a range while
        // the name runs in array mode.
        if (this.arrayRange == null) {
            this.emptyRange.setStartRow(this.row);
            this.emptyRange.setStartColumn(this.col);
            this.emptyRange.setEndRow(this.row);
            this.emptyRange.setEndColumn(this.col);
            this.arrayRange = this.emptyRange;
            needCloseRange = true;
        }
        synchronized (nameFormula) {
            nameFormula.setFlag(2048);
            this.evaluateTokens(tokens, 6, true);
            Token last = this.peekToken();
            short lastCode = last.getCode();
            // A same-sheet result is copied before its kind is set to the name token's kind, since
            // it may be the name's own token object; 3-D results are marked enabled in place.
            if (lastCode == 3 || lastCode == 4) {
                Token copy;
                if (lastCode == 3) {
                    copy = this.copyRef((CellRef) last);
                } else {
                    copy = this.copyArea((RangeRef) last);
                }
                copy.kind = nameToken.kind;
                this.popToken();
                this.pushToken(copy);
            } else if (lastCode == 17) {
                ((LevelRef) last).enabled = true;
            } else if (lastCode == 18) {
                ((DepthRef) last).enabled = true;
            }
            nameFormula.clearFlag(2048);
        }
        this.sheet = tempSheet;
        this.tokenIndex = tempTokenIndex;
        this.tokenCount = tempTokenCount;
        this.rowOffset = tempRowOffset;
        this.colOffset = tempColOffset;
        if (needCloseRange) {
            this.arrayRange = null;
        }
    }

    /**
     * Same doubling growth as allocArray, for double holders. Cursors restart at zero in
     * setupContext, so a holder stays valid only until the next evaluation.
     */
    public NumberValue allocDouble() {
        if (this.doubleIndex >= this.doublePool.length) {
            int newLength = this.doubleIndex << 1;
            NumberValue[] newArray = new NumberValue[newLength];
            System.arraycopy(this.doublePool, 0, newArray, 0, this.doubleIndex);
            this.doublePool = newArray;
            for (int i = this.doubleIndex; i < newLength; ++i) {
                this.doublePool[i] = new NumberValue(0.0);
            }
        }
        return this.doublePool[this.doubleIndex++];
    }

    /**
     * Pooled number tokens, growing the same way.
     */
    public NumberToken allocDoubleToken() {
        if (this.doubleTokenIndex >= this.doubleTokenPool.length) {
            int newLength = this.doubleTokenIndex << 1;
            NumberToken[] newArray = new NumberToken[newLength];
            System.arraycopy(this.doubleTokenPool, 0, newArray, 0, this.doubleTokenIndex);
            this.doubleTokenPool = newArray;
            for (int i = this.doubleTokenIndex; i < newLength; ++i) {
                this.doubleTokenPool[i] = new NumberToken();
            }
        }
        return this.doubleTokenPool[this.doubleTokenIndex++];
    }

    /**
     * Pooled long holders, growing the same way.
     */
    public LongValue allocNumber() {
        if (this.numberIndex >= this.numberPool.length) {
            int newLength = this.numberIndex << 1;
            LongValue[] newArray = new LongValue[newLength];
            System.arraycopy(this.numberPool, 0, newArray, 0, this.numberIndex);
            this.numberPool = newArray;
            for (int i = this.numberIndex; i < newLength; ++i) {
                this.numberPool[i] = new LongValue(0L);
            }
        }
        return this.numberPool[this.numberIndex++];
    }

    /**
     * Pooled string tokens, all created with code 109.
     */
    public ObjectToken allocStringToken() {
        if (this.stringIndex >= this.stringPool.length) {
            int newLength = this.stringIndex << 1;
            ObjectToken[] newArray = new ObjectToken[newLength];
            System.arraycopy(this.stringPool, 0, newArray, 0, this.stringIndex);
            this.stringPool = newArray;
            for (int i = this.stringIndex; i < newLength; ++i) {
                this.stringPool[i] = new ObjectToken((short) 109);
            }
        }
        return this.stringPool[this.stringIndex++];
    }

    /**
     * Pooled single-cell references for shifted and copied cell tokens.
     */
    public CellRef allocRefToken() {
        if (this.refIndex >= this.refPool.length) {
            int newLength = this.refIndex << 1;
            CellRef[] newArray = new CellRef[newLength];
            System.arraycopy(this.refPool, 0, newArray, 0, this.refIndex);
            this.refPool = newArray;
            for (int i = this.refIndex; i < newLength; ++i) {
                this.refPool[i] = new CellRef();
            }
        }
        return this.refPool[this.refIndex++];
    }

    /**
     * Pooled LevelRef tokens for shifted 3-D cell references.
     */
    public LevelRef allocArrayToken() {
        if (this.arrayIndex >= this.arrayPool.length) {
            int newLength = this.arrayIndex << 1;
            LevelRef[] newArray = new LevelRef[newLength];
            System.arraycopy(this.arrayPool, 0, newArray, 0, this.arrayIndex);
            this.arrayPool = newArray;
            for (int i = this.arrayIndex; i < newLength; ++i) {
                this.arrayPool[i] = new LevelRef();
            }
        }
        return this.arrayPool[this.arrayIndex++];
    }

    /**
     * Pooled ranges for shifted references, intersections and bounding rectangles.
     */
    public RangeRef allocAreaToken() {
        if (this.areaIndex >= this.areaPool.length) {
            int newLength = this.areaIndex << 1;
            RangeRef[] newArray = new RangeRef[newLength];
            System.arraycopy(this.areaPool, 0, newArray, 0, this.areaIndex);
            this.areaPool = newArray;
            for (int i = this.areaIndex; i < newLength; ++i) {
                this.areaPool[i] = new RangeRef();
            }
        }
        return this.areaPool[this.areaIndex++];
    }

    /**
     * Pooled DepthRef tokens for shifted 3-D ranges and sheet-bound operator results.
     */
    public DepthRef allocRefWithSheetToken() {
        if (this.refWithSheetIndex >= this.refWithSheetPool.length) {
            int newLength = this.refWithSheetIndex << 1;
            DepthRef[] newArray = new DepthRef[newLength];
            System.arraycopy(this.refWithSheetPool, 0, newArray, 0, this.refWithSheetIndex);
            this.refWithSheetPool = newArray;
            for (int i = this.refWithSheetIndex; i < newLength; ++i) {
                this.refWithSheetPool[i] = new DepthRef();
            }
        }
        return this.refWithSheetPool[this.refWithSheetIndex++];
    }

    /**
     * Ten objects per pool; the doubling in the alloc methods needs a non-zero starting length.
     */
    private void initPools() {
        int i;
        this.numberPool = new LongValue[10];
        this.doublePool = new NumberValue[10];
        this.doubleTokenPool = new NumberToken[10];
        this.stringPool = new ObjectToken[10];
        this.refPool = new CellRef[10];
        this.arrayPool = new LevelRef[10];
        this.areaPool = new RangeRef[10];
        this.refWithSheetPool = new DepthRef[10];
        this.arrayTokenPool = new Grid[10];
        for (i = 0; i < 10; ++i) {
            this.numberPool[i] = new LongValue(0L);
        }
        for (i = 0; i < 10; ++i) {
            this.doublePool[i] = new NumberValue(0.0);
        }
        for (i = 0; i < 10; ++i) {
            this.doubleTokenPool[i] = new NumberToken();
        }
        for (i = 0; i < 10; ++i) {
            this.stringPool[i] = new ObjectToken((short) 109);
        }
        for (i = 0; i < 10; ++i) {
            this.refPool[i] = new CellRef();
        }
        for (i = 0; i < 10; ++i) {
            this.arrayPool[i] = new LevelRef();
        }
        for (i = 0; i < 10; ++i) {
            this.areaPool[i] = new RangeRef();
        }
        for (i = 0; i < 10; ++i) {
            this.refWithSheetPool[i] = new DepthRef();
        }
        for (i = 0; i < 10; ++i) {
            this.arrayTokenPool[i] = new Grid(5, 5);
        }
    }

    /**
     * Keeps the first ten objects of each pool and drops the rest; pools of ten or fewer are left
     * as they are.
     */
    private void trimPools() {
        if (this.numberPool.length > 10) {
            LongValue[] array = new LongValue[10];
            System.arraycopy(this.numberPool, 0, array, 0, 10);
            this.numberPool = array;
        }
        if (this.doublePool.length > 10) {
            NumberValue[] array = new NumberValue[10];
            System.arraycopy(this.doublePool, 0, array, 0, 10);
            this.doublePool = array;
        }
        if (this.doubleTokenPool.length > 10) {
            NumberToken[] array = new NumberToken[10];
            System.arraycopy(this.doubleTokenPool, 0, array, 0, 10);
            this.doubleTokenPool = array;
        }
        if (this.stringPool.length > 10) {
            ObjectToken[] array = new ObjectToken[10];
            System.arraycopy(this.stringPool, 0, array, 0, 10);
            this.stringPool = array;
        }
        if (this.refPool.length > 10) {
            CellRef[] array = new CellRef[10];
            System.arraycopy(this.refPool, 0, array, 0, 10);
            this.refPool = array;
        }
        if (this.arrayPool.length > 10) {
            LevelRef[] array = new LevelRef[10];
            System.arraycopy(this.arrayPool, 0, array, 0, 10);
            this.arrayPool = array;
        }
        if (this.areaPool.length > 10) {
            RangeRef[] array = new RangeRef[10];
            System.arraycopy(this.areaPool, 0, array, 0, 10);
            this.areaPool = array;
        }
        if (this.refWithSheetPool.length > 10) {
            DepthRef[] array = new DepthRef[10];
            System.arraycopy(this.refWithSheetPool, 0, array, 0, 10);
            this.refWithSheetPool = array;
        }
        if (this.arrayTokenPool.length > 10) {
            Grid[] array = new Grid[10];
            System.arraycopy(this.arrayTokenPool, 0, array, 0, 10);
            this.arrayTokenPool = array;
        }
    }

    /**
     * Folds an argument's size into the pass extent and returns whether the pass may go ahead. A
     * grid counts its dirty row span when one is set, else its rows, and its columns as unsigned
     * 16 bits; a range counts its bounds, and a 3-D one also looks up its sheet so advance can
     * bound rows by it.
     */
    private boolean updateExtent(Token token, byte restrict, byte kind) {
        SheetView refSheet = this.sheet;
        int width;
        int height;
        if (token.getCode() == 16) {
            refSheet = null;
            Grid array = (Grid) token;
            if (array.dirtyMinRow >= 0 && array.dirtyMaxRow >= 0) {
                height = array.dirtyMaxRow - array.dirtyMinRow + 1;
            } else {
                height = array.rows;
            }
            width = array.cols & 0xFFFF;
            // The first grid seen records its row count, which allocate passes to setCursor on the
            // pass grid.
            if (this.arrayState.pendingIndex == -1) {
                this.arrayState.pendingIndex = array.rows;
            }
        } else {
            RangeRef range = (RangeRef) token;
            int startRow = range.startRow;
            int startCol = range.startCol;
            int endRow = range.endRow;
            int endCol = range.endCol;
            height = endRow - startRow + 1;
            width = endCol - startCol + 1;
            if (token.getCode() == 18 || token.getCode() == 17) {
                int refIndex = ((DepthRef) range).depth;
                if (refIndex >= 0) {
                    Object[] refItem = this.sheet.getWorkbook().getReference(refIndex);
                    if (refItem != null && refItem[0] != null) {
                        WorkBook book = (WorkBook) refItem[0];
                        int sheetIndex = ((int[]) refItem[1])[0];
                        int refSheetIndex = ((int[]) refItem[1])[1];
                        if (sheetIndex != -1 && refSheetIndex != -1 && book != null) {
                            refSheet = book.getSheetFromIndex((byte) 0, sheetIndex);
                        }
                    }
                }
            }
        }
        // With restrict and kind both 0, the extent starts at the array formula's size and only
        // shrinks, and only to ranges longer than one: with a 5-row array range, a 3-row argument
        // limits the pass to 3 rows, while a 1-row argument changes nothing. This case always
        // allows the pass.
        if (restrict == 0 && kind == 0) {
            if (this.arrayState.rowCount == 0) {
                this.arrayState.rowCount = this.arrayRowCount;
            }
            if (this.arrayState.colCount == 0) {
                this.arrayState.colCount = this.arrayColCount;
            }
            if (height > 1 && height < this.arrayState.rowCount) {
                this.arrayState.rowCount = height;
                this.arrayState.sheet = refSheet;
            }
            if (width > 1 && width < this.arrayState.colCount) {
                this.arrayState.colCount = width;
                this.arrayState.sheet = refSheet;
            }
            return true;
        }
        // Otherwise the extent grows to the largest argument, and the pass is refused at 0x1000000
        // cells or more: 5000 rows by 4000 columns, 20,000,000 cells, returns false.
        if (height > this.arrayState.rowCount) {
            this.arrayState.rowCount = height;
            this.arrayState.sheet = refSheet;
        }
        if (width > this.arrayState.colCount) {
            this.arrayState.colCount = width;
            this.arrayState.sheet = refSheet;
        }
        return this.arrayState.rowCount * this.arrayState.colCount < 0x1000000;
    }

    /**
     * Replaces the top of the stack with the values of a range (codes 4 and 18), keeping a
     * non-zero kind; other tokens go back unchanged.
     */
    private void pushCopy() {
        Token token = this.popToken();
        int tokenCode = token.getCode();
        Token temp = null;
        temp = tokenCode == 4 || tokenCode == 18 ? this.resolver.resolve((RangeRef) token) : token;
        if (token.kind != 0) {
            temp.setKind(token.kind);
        }
        this.pushToken(temp);
    }

    /**
     * Pushes a shifted copy of a relative reference, reading this.currentToken, which every call
     * site passes as token. Shifted cell rows must stay within 0 to 0xFFFFF and columns within 0
     * to 16383; outside that, error 13 is pushed unless isArray, which wraps the value with the
     * mask instead.
     */
    protected final void pushRangeToken(Token token, short code, boolean isArray) {
        if (code == 3 || code == 17) {
            CellRef cellRef = (CellRef) this.currentToken;
            int row = cellRef.row;
            int column = cellRef.column;
            // Token flags hold "relative" (FormulaToken.toToken stores the inverse of its absolute flags).
            boolean rowRelative = cellRef.absoluteRow;
            boolean colRelative = cellRef.absoluteCol;
            if (rowRelative && this.rowOffset != 0) {
                row += this.rowOffset;
                // Example: row 3 with an offset of -5 gives -2; in wrap mode -2 & 0xFFFFF is
                // 0xFFFFE.
                if (row < 0 || row > 0xFFFFF) {
                    if (!isArray) {
                        this.pushError((short) 13);
                        return;
                    }
                    row &= 0xFFFFF;
                }
            }
            if (colRelative && this.colOffset != 0) {
                column += this.colOffset;
                if (column < 0 || column > 16383) {
                    if (!isArray) {
                        this.pushError((short) 13);
                        return;
                    }
                    column &= 0x3FFF;
                }
            }
            // The same flag values go into the new token, so the copy stays relative.
            if (code == 3) {
                CellRef ref = this.allocRefToken();
                ref.setPosition(row, column, rowRelative, colRelative);
                this.tokenStack[this.stackTop++] = ref;
                return;
            }
            this.pushArrayRef(((LevelRef) this.currentToken).level, row, column, rowRelative, colRelative);
            return;
        }
        if (code != 4 && code != 18) {
            return;
        }
        RangeRef areaRef = (RangeRef) this.currentToken;
        int startRow = areaRef.startRow;
        int startCol = areaRef.startCol;
        int endRow = areaRef.endRow;
        int endCol = areaRef.endCol;
        // The four flags hold "relative" in the order start row, start column, end row, end column,
        // as FormulaToken.loadFromToken/toToken map them.
        boolean startRowRelative = areaRef.startAbsolute;
        boolean startColRelative = areaRef.endAbsolute;
        boolean endRowRelative = areaRef.rowAbsolute;
        boolean endColRelative = areaRef.colAbsolute;
        // Range corners use a mask test, which for non-negative values matches the bound check on
        // cells and catches negatives through the sign bits.
        if (startRowRelative) {
            startRow += this.rowOffset;
            if ((startRow & 0xFFF00000) != 0) {
                if (!isArray) {
                    this.pushError((short) 13);
                    return;
                }
                startRow &= 0xFFFFF;
            }
        }
        if (startColRelative) {
            startCol += this.colOffset;
            if ((startCol & 0xFFFFC000) != 0) {
                if (!isArray) {
                    this.pushError((short) 13);
                    return;
                }
                startCol &= 0x3FFF;
            }
        }
        if (endRowRelative) {
            endRow += this.rowOffset;
            if ((endRow & 0xFFF00000) != 0) {
                if (!isArray) {
                    this.pushError((short) 13);
                    return;
                }
                endRow &= 0xFFFFF;
            }
        }
        if (endColRelative) {
            endCol += this.colOffset;
            if ((endCol & 0xFFFFC000) != 0) {
                if (!isArray) {
                    this.pushError((short) 13);
                    return;
                }
                endCol &= 0x3FFF;
            }
        }
        // A relative corner can cross an absolute one: start row 2 relative and end row 4 absolute
        // with an offset of +5 give 7 and 4, swapped to 4 to 7.
        if (startRow > endRow) {
            int swap = startRow;
            startRow = endRow;
            endRow = swap;
        }
        if (startCol > endCol) {
            int swap = startCol;
            startCol = endCol;
            endCol = swap;
        }
        if (code == 4) {
            this.pushAreaRef(startRow, startCol, endRow, endCol, startRowRelative, startColRelative, endRowRelative, endColRelative);
        } else {
            this.push3DAreaRef(((DepthRef) this.currentToken).depth, startRow, startCol, endRow, endCol, startRowRelative, startColRelative, endRowRelative, endColRelative);
        }
    }

    /**
     * Pooled DepthRef carrying the original sheet depth and the shifted bounds.
     */
    private void push3DAreaRef(int refWithSheetIndex, int startRow, int startCol, int endRow, int endCol, boolean isStartAbsoluteRow, boolean isStartAbsoluteCol, boolean isEndAbsoluteRow, boolean isEndAbsoluteCol) {
        DepthRef area3DRef = this.allocRefWithSheetToken();
        area3DRef.setDepth(refWithSheetIndex);
        area3DRef.setRange(startRow, startCol, endRow, endCol, isStartAbsoluteRow, isStartAbsoluteCol, isEndAbsoluteRow, isEndAbsoluteCol);
        this.storeToken(area3DRef);
    }

    /**
     * Pooled RangeRef with the shifted bounds.
     */
    private void pushAreaRef(int startRow, int startCol, int endRow, int endCol, boolean isStartAbsoluteRow, boolean isStartAbsoluteCol, boolean isEndAbsoluteRow, boolean isEndAbsoluteCol) {
        RangeRef areaRef = this.allocAreaToken();
        areaRef.setRange(startRow, startCol, endRow, endCol, isStartAbsoluteRow, isStartAbsoluteCol, isEndAbsoluteRow, isEndAbsoluteCol);
        this.storeToken(areaRef);
    }

    /**
     * Pooled LevelRef with the original level and the shifted cell.
     */
    private void pushArrayRef(int xlsurl, int row, int column, boolean rowAbsolute, boolean colAbsolute) {
        LevelRef areaRef = this.allocArrayToken();
        areaRef.setLevel(xlsurl);
        areaRef.setPosition(row, column, rowAbsolute, colAbsolute);
        this.storeToken(areaRef);
    }

    public int getRow() {
        return this.row;
    }

    public int getCol() {
        return this.col;
    }

    public CellRange getArrayRange() {
        return this.arrayRange;
    }

    /**
     * True when an array range is bound or the last function or operator token processed had kind
     * 3.
     */
    public boolean hasArrayRange() {
        return this.arrayRange != null || this.isVolatile;
    }

    public SheetView getSheet() {
        return this.sheet;
    }

    public Token getResult() {
        return this.result;
    }

    /**
     * Pool objects and cursors are left alone; setupContext zeroes the cursors.
     */
    public void reset() {
        this.sheet = null;
        this.formulaCells = null;
        this.formula = null;
        this.arrayRange = null;
        this.currentToken = null;
        this.model = null;
    }

    /**
     * Reads operands as numbers, text or grids and resolves ranges; its context points back at
     * this evaluator.
     */
    public FormulaCalculator resolver;
    /**
     * Computes powers for applyArithmetic.
     */
    public FunctionCalculator refHelper;
    protected int stackTop;
    /**
     * Fixed capacity of 1024 entries; stackTop is the next free slot.
     */
    protected Token[] tokenStack = new Token[1024];
    /**
     * Reused by evaluateName as a one-cell range at the formula cell.
     */
    private CellRange emptyRange = new CellRange();
    protected Token currentToken;
    protected int tokenIndex;
    protected int tokenCount;
    /**
     * Argument list shared by every function call, filled in source order and cleared after
     * dispatch.
     */
    protected ArrayList<Token> funcArgs = new ArrayList<>();
    /**
     * Stack offsets, counted from the top, of the arguments applyFunction reads after its scan.
     */
    private int[] argIndexes = new int[255];
    /**
     * Object pools, each handed out in order by its cursor below and grown by doubling.
     */
    private LongValue[] numberPool;
    private NumberValue[] doublePool;
    private NumberToken[] doubleTokenPool;
    private ObjectToken[] stringPool;
    private CellRef[] refPool;
    private LevelRef[] arrayPool;
    private RangeRef[] areaPool;
    private DepthRef[] refWithSheetPool;
    private Grid[] arrayTokenPool;
    /**
     * Pool cursors; each names the next free slot and is zeroed by setupContext.
     */
    private int numberIndex;
    private int doubleIndex;
    private int doubleTokenIndex;
    private int stringIndex;
    private int refIndex;
    private int arrayIndex;
    private int areaIndex;
    private int refWithSheetIndex;
    private int arrayTokenIndex;
    /**
     * Current sheet; evaluateName switches it to the name's sheet for the nested walk.
     */
    private SheetView sheet;
    private ValueWrapper formula;
    /**
     * Formula types used here: 1 reads tokens from formulaCells, 2 is an array formula, 4 and 6
     * take offsets from a fixed origin.
     */
    private int formulaType;
    private int row;
    private int col;
    /**
     * Range of an array formula, or null; it also bounds sheet reads and ArrayState.advance.
     */
    private CellRange arrayRange;
    private BorderCalc model;
    /**
     * Added to relative references by pushRangeToken.
     */
    private int rowOffset;
    private int colOffset;
    /**
     * Size of the array formula, or 1 by 1; seeds the extent for kind-0 arguments.
     */
    private int arrayRowCount;
    private int arrayColCount;
    /**
     * Last popped result, read through getResult.
     */
    private Token result;
    private boolean isVolatile;
    private NumberToken tmpDouble = new NumberToken();
    /**
     * Shared-formula table of the current sheet, indexed by the formula's index for type 1.
     */
    private ObjectProperties[] formulaCells;
    public ArrayState arrayState = new ArrayState();

    /**
     * State of the per-cell re-run of one function: applyFunction arms it, advanceArrayCell writes
     * each cell's result into grid and clears it after the last cell.
     */
    public class ArrayState {
        /**
         * Pass extent; 0 means not set yet.
         */
        int rowCount;
        int colCount;
        /**
         * Cell being computed, advanced in row-major order.
         */
        public int curRow;
        public int curCol;
        /**
         * Argument tokens saved by applyFunction and pushed again for each cell.
         */
        ArrayList<Token> tokens = new ArrayList<>(30);
        /**
         * Result grid from allocate, sized rowCount by colCount.
         */
        Grid grid;
        public boolean active;
        /**
         * Sheet set by updateExtent; its getRowLimit caps the rows of the pass.
         */
        SheetView sheet;
        /**
         * -1 means no grid row count has been recorded.
         */
        int pendingIndex = -1;

        ArrayState() {
        }
        /**
         * The grid comes from the shared pool, so it is valid only for the current evaluation.
         */
        void allocate() {
            this.grid = FormulaEvaluator.this.allocArray(this.rowCount, this.colCount);
            if (this.pendingIndex != -1) {
                this.grid.setCursor(this.pendingIndex);
            }
        }

        /**
         * Back to idle, so the next function token can arm a new pass.
         */
        void clearState() {
            this.rowCount = 0;
            this.colCount = 0;
            this.curRow = 0;
            this.curCol = 0;
            this.tokens.clear();
            this.grid = null;
            this.active = false;
            this.sheet = null;
            this.pendingIndex = -1;
        }

        /**
         * Example for a 2-by-3 pass: after (0, 2) the cursor moves to (1, 0); after (1, 2) curRow
         * becomes 2 and advance returns false.
         */
        boolean advance() {
            ++this.curCol;
            if (this.curCol >= this.colCount) {
                this.curCol = 0;
                ++this.curRow;
            }
            // With an array range or a bound sheet, rows also stop at the sheet's row limit;
            // without a sheet the limit is rowCount, so the min changes nothing.
            if (FormulaEvaluator.this.arrayRange != null || this.sheet != null) {
                int lastRowIndex = this.sheet == null ? this.rowCount : this.sheet.getRowLimit();
                return this.curRow < Math.min(lastRowIndex, this.rowCount);
            }
            return this.curRow < this.rowCount;
        }
    }
}
