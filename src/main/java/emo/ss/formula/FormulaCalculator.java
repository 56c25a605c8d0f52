/*
 * Converts formula tokens and operand objects into numbers, text, logical values, value objects or
 * Grids for a formula evaluator. Most public evaluation methods first check whether the token's
 * code is an error code and report it through context.pushError, then call evaluateValue to read
 * cells, ranges and level references, then coerce the result. The instance keeps reusable scratch
 * lists, iterators and arrays, which reset() empties and shrinks between uses. The sheet field
 * must be set, through setSheet or getSheet2, and the public context field must be assigned by the
 * caller before evaluation, because both are used without null checks and neither constructor sets
 * context. rangeRowCount stores the first referenced sheet, which getCurrentSheet later returns.
 */
package emo.ss.formula;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula.calc.FormulaEvaluator;
import emo.ss.formula.parser.FormulaEvaluator2;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.LongConstantToken;
import emo.ss.formula.token.NumberToken;
import emo.ss.formula.token.ObjectToken;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.Token;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.LongValue;
import emo.sheet.data.NumberValue;
import emo.style.IntArrayList;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Instances hold mutable scratch state with no synchronization, so each one should serve a single
 * evaluation at a time.
 */
public final class FormulaCalculator {
    public String text;
    /**
     * Handed out live by getObjectList and emptied by reset, so entries do not outlive one
     * evaluation.
     */
    private IntArrayList refList;
    /**
     * Used for error reporting, reference resolution and value allocation; no constructor assigns
     * it, so callers must set it before any evaluate method runs.
     */
    public FormulaEvaluator context;
    RangeCellIterator tempStringsA;
    RangeCellIterator tempStringsB;
    double[] numericBuffer;
    CellValueScanner listeners;
    private SheetView sheet;
    /**
     * Written only by rangeRowCount, and left null there when the looked-up workbook is null.
     */
    private SheetView referenceSheet;
    private int[] indexBuffer;
    private LinkedList<int[]> pendingRanges;
    private LongList longList;
    private DoubleList doubleList1;
    private DoubleList doubleList2;
    private StringList stringList;
    private ArrayList<Object> objectBuffer;
    /**
     * Refreshed by each setSheet call from the sheet's workbook.
     */
    boolean use1904Dates;
    /**
     * Set only by the one-argument constructor and kept separate from context, which the
     * evaluation methods use instead.
     */
    FormulaEvaluator evaluator;
    boolean pending;

    boolean modified;

    /**
     * Allocates every scratch buffer up front; sheet, referenceSheet and context are still null
     * afterwards.
     */
    public FormulaCalculator() {
        tempStringsA = new RangeCellIterator();
        tempStringsB = new RangeCellIterator();
        listeners = new CellValueScanner();
        numericBuffer = new double[30];
        indexBuffer = new int[5];
        pendingRanges = new LinkedList<int[]>();
        refList = new IntArrayList(10);
        longList = new LongList(10);
        doubleList1 = new DoubleList(10);
        doubleList2 = new DoubleList(10);
        stringList = new StringList(10);
        objectBuffer = new ArrayList<Object>();
    }

    /**
     * Calls this() first so the buffers exist before the evaluator is stored.
     */
    public FormulaCalculator(FormulaEvaluator evaluator) {
        this();
        this.evaluator = evaluator;
    }

    /**
     * The checks run in a fixed order: numeric tokens and boxed numbers give their value, null
     * gives 0, a Boolean gives 1 or 0, and a String is parsed. A FormulaCommonError pushes its own
     * error type, and any other type pushes error code 7; both return NaN.
     */
    private double toDouble(Object token, boolean considerText) {
        double n = Double.NaN;
        if (token instanceof NumberToken)
            return ((NumberToken) token).value;
        if (token instanceof Double)
            return (Double) token;
        if (token instanceof NumberValue)
            return ((NumberValue) token).doubleValue();
        if (token == null)
            return 0.0D;
        if (token instanceof LongConstantToken)
            return ((LongConstantToken) token).longValue;
        if (token instanceof Long)
            return ((Long) token).doubleValue();
        if (token instanceof LongValue)
            return ((LongValue) token).doubleValue();
        if (token instanceof Boolean)
            return ((Boolean) token).booleanValue() ? 1.0D : 0.0D;
        if (token instanceof String) {
            // With considerText true the parser gets a null sheet, otherwise the current sheet, so
            // the same text can parse differently depending on the flag.
            if (considerText)
                n = FormulaEvaluator2.parseNumber((String) token, null);
            else
                n = FormulaEvaluator2.parseNumber((String) token, sheet);
            // The error is pushed but NaN is still returned, so callers must test for NaN as well
            // as for the pushed error.
            if (Double.isNaN(n))
                context.pushError((short) 7);
            return n;
        }
        if (token instanceof FormulaCommonError) {
            short errCode = (short) ((FormulaCommonError) token).getErrorType();
            context.pushError(errCode);
        } else {
            context.pushError((short) 7);
        }
        return Double.NaN;
    }

    /**
     * Delegates to the document so that byte and string conversion follow its own encoding.
     */
    static String decodeBytes(DoorsDocument doc, byte[] bytes, int off, int len) {
        return doc.decodeRange(bytes, off, len);
    }

    static byte[] encodeString(DoorsDocument doc, String str) {
        return doc.encodeString(str);
    }


    /**
     * Returns null, not an empty string, for values that cannot be shown as text, such as errors
     * or grids. A Double holding NaN also ends up as null, because NaN is treated as "not numeric"
     * and the value is not a Boolean either.
     */
    public static String toText(Object token) {   //获得token的文本
        String result = null;

        if (token instanceof String)
            return (String) token;
        if (token == null)
            return "";
        double value = Double.NaN;
        if (token instanceof LongConstantToken)
            value = ((LongConstantToken) token).longValue;
        else if (token instanceof NumberToken)
            value = ((NumberToken) token).value;
        else if (token instanceof Number)
            value = ((Number) token).doubleValue();

        if (!Double.isNaN(value))
            result = FormulaFormatter.formatDouble(value);
        else if (token == Boolean.TRUE)
            result = "TRUE";
        else if (token == Boolean.FALSE)
            result = "FALSE";
        return result;
    }

    /**
     * Example: auto-filter operators {0, 7, 3} return true at the third entry. With operators {0,
     * 7}, the result depends only on whether array info with a range exists.
     */
    static boolean isComplex(SheetView sheet) {   //判断是否为组合交集等
        // choice: the reference info is the sheet's auto filter state (one operator per column)
        if (sheet.getAutoFilter() != null) {
            int[] ops = sheet.getAutoFilter().getOperator();
            for (int i = 0, count = ops.length; i < count; i++) {
                if ((ops[i] != 0) && (ops[i] != 7))   //判断为组合交集等
                    return true;
            }
        }

        //检查是否为数组公式
        return sheet.getArrayInfo() != null && sheet.getArrayInfo().getRange() != null;
    }

    /**
     * Example: 5 or -2.5 gives 1.0, 0 gives 0.0, and "true" or "FALSE" matches regardless of case.
     * A Double holding NaN or the text "yes" falls through and gives NaN.
     */
    public static double toLogical(Object token) {    //将token转换为逻辑值：1.0为真，0.0为假，无法转换时返回NaN
        double value = Double.NaN;
        if (token == null)
            return 0.0D;
        if (token instanceof LongConstantToken)
            value = ((LongConstantToken) token).longValue;
        else if (token instanceof NumberToken)
            value = ((NumberToken) token).value;
        else if (token instanceof Number)
            value = ((Number) token).doubleValue();

        if (!Double.isNaN(value))
            return value != 0.0D ? 1.0D : 0.0D;
        if (token == Boolean.TRUE)
            return 1.0D;
        if (token == Boolean.FALSE)
            return 0.0D;
        if (token instanceof String) {
            String s = (String) token;
            if (s.equalsIgnoreCase("TRUE"))
                return 1.0D;
            if (s.equalsIgnoreCase("FALSE"))
                return 0.0D;
        }

        // 0.0/0.0 evaluates to NaN, the same value as Double.NaN.
        return (0.0D / 0.0D);
    }

    public double evaluateNumber(Token token, boolean considerText) {
        short h = token.code;
        if (CellValueCalc.isErrorCode(h)) {
            context.pushError(h);
            return Double.NaN;
        }
        return toDouble(evaluateValue(token), considerText);
    }

    /**
     * Passes false, so text operands are parsed with the current sheet.
     */
    public double toNumber(Object operand) {
        return toDouble(operand, false);   //将对象转换为数字
    }


    /**
     * Only code 17 (LevelRef) and code 18 (DepthRef) tokens can point elsewhere; any other token
     * counts as one sheet, the current one. Example: a lookup giving indices {2, 4} returns 4 - 2
     * + 1 = 3 and records the sheet at index 2.
     */
    public int rangeRowCount(Token token) {  //返回引用所跨的工作表数，并记录首个工作表
        referenceSheet = null;
        int type = token.getCode();
        SheetView sv = context.getSheet();
        int rowNum = -1;
        if (type == 17) {
            LevelRef ref = (LevelRef) token;
            int row = ref.row;
            short col = ref.column;
            rowNum = ref.level;
        } else if (type == 18) {
            DepthRef ref = (DepthRef) token;
            int row = ref.startRow;
            short col = ref.startCol;
            rowNum = ref.depth;
        } else {
            referenceSheet = sv;
            return 1;
        }

        // 引用在当前表中
        if (rowNum < 0) {
            referenceSheet = sv;
            return 1;
        }

        Object[] ret = sv.getWorkbook().getReference(rowNum);  //返回工作簿及工作表索引范围
        if (ret != null) {
            WorkBook book = (WorkBook) ret[0];
            int[] rows = (int[]) ret[1];
            int row1 = rows[0];
            int row2 = rows[1];
            // The count is returned if at least one index is not -1; -1 is returned when the
            // lookup fails or both indices are -1.
            if (row1 != -1 || row2 != -1) {
                if (book != null)
                    referenceSheet = book.getSheetFromIndex(row1);
                return row2 - row1 + 1;
            }
        }

        return -1;
    }


    /**
     * Caches the sheet on first use; later calls ignore doc until reset() clears the cache.
     */
    SheetView getSheet2(DoorsDocument doc) {
        if (sheet == null) {
            sheet = doc.getWorkBook().getSheet();
        }
        return sheet;
    }

    StringList getStringList() {
        return stringList;
    }

    public Token resolve(RangeRef ref) {
        // -1 for row and column is passed as the "no position" value to resolveAt.
        return resolveAt(ref, -1, -1);  //获得对象引用
    }

    public Token resolveAt(RangeRef ref, int row, int col) {
        // Only a DepthRef supplies its depth; other range references resolve with level index -1.
        int levelIndex = ref instanceof DepthRef ? ((DepthRef) ref).depth : -1;
        return context.readRangeValues(ref, levelIndex, row, col);  //读取区域的值
    }


    public void setSheet(SheetView sheet) {
        this.sheet = sheet;
        // The sheet must be non-null because its workbook is read at once.
        use1904Dates = sheet.getWorkbook().is1904DateSystem();
    }

    public void addListener(CellFormulaEvaluator fe) {
        // The scanner is released again by reset().
        listeners.setOwner(fe);
    }


    /**
     * Example: indices {1, 3} give true, while {2, 2} or {-1, 3} give false; a negative ref
     * returns false without any lookup. getSheet2 may cache doc's sheet as a side effect.
     */
    boolean isRangeValid(DoorsDocument doc, int ref) {   //判断引用的左右索引是否都有效且不相等
        if (ref < 0) {
            return false;
        }
        Object[] obj = getSheet2(doc).getWorkbook().getReference(ref);
        if (obj != null) {
            int[] indexes = (int[]) obj[1];
            int beginIndex = indexes[0];
            int endIndex = indexes[1];
            if (beginIndex != endIndex && beginIndex != -1 && endIndex != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getSheet2, this reads the sheet field directly, so setSheet or getSheet2 must have
     * run first.
     */
    Object[] getReference2(int refIndex) {
        if (refIndex < 0)
            return null;
        Object[] ret = sheet.getWorkbook().getReference(refIndex);
        if (ret != null) {
            int[] rows = (int[]) ret[1];
            int row1 = rows[0];
            int row2 = rows[1];
            // This is stricter than rangeRowCount: both indices must be valid, and the lookup
            // entry must name a workbook.
            if (row1 != -1 && row2 != -1)  //区域索引，左右索引都不为-1的
                return ret[0] == null ? null : ret;
        }
        return null;
    }

    /**
     * Returns the internal list itself, so callers share it and see it cleared by reset.
     */
    IntArrayList getObjectList() {
        return refList;
    }

    Workbook getSheetData(DoorsDocument doc) {
        return getSheet2(doc).getWorkbook();
    }

    /**
     * Contents are kept while the array grows, which lets callers use addFast up to count entries.
     */
    StringList ensureStringCapacity(int count) {
        stringList.ensureCapacity(count);
        return stringList;
    }

    public Object fetchValue(Token token) {
        return context.getValue(token);
    }

    DoubleList getDoubleList() {
        return doubleList1;
    }

    LongList ensureLongCapacity(int count) {
        longList.ensureCapacity(count);
        return longList;
    }

    /**
     * Converts a token to a plain operand without pushing errors. Error codes become
     * FormulaCommonError objects, unknown codes become null, and numeric constants (codes 0 and 1)
     * come back as the token itself, so callers must still handle NumberToken and
     * LongConstantToken.
     */
    public Object evaluateValue(Token t) {
        short type = t.getCode();

        Object result = t;
        switch (type) {
            case 3: {
                CellRef ref = (CellRef) t;
                 // Needs the sheet field set; the cell is evaluated with the context's
                 // calcContext.
                 result = sheet.evaluateAt(ref.row, ref.column, context.calcContext);  //返回是对象类型的值
                break;
            }

            case 4:
            case 18: {
                RangeRef rr = (RangeRef) t;
                int startRow = rr.startRow;
                short startCol = rr.startCol;
                int endRow = rr.endRow;
                short endCol = rr.endCol;
                int levelIndex = -1;
                boolean hidden = false;
                // Only code 18 carries a depth and a flag; code 4 resolves with level -1 and
                // false.
                if (type == 18) {
                    DepthRef dr = (DepthRef) rr;
                    levelIndex = dr.depth;
                    hidden = dr.enabled;
                }

                result = context.resolveReference(levelIndex, startRow, startCol, endRow, endCol, hidden);  //区域
                break;
            }

            case 0:
            case 1:  //数值常量返回token本身
                break;

            case 5:
                result = Boolean.FALSE;
                break;
            case 6:
                result = Boolean.TRUE;
                break;
            case 118:
                result = null;
                break;

            case 16: {
                Grid arr = (Grid) t;
                // During array evaluation, the element at the context's current row and column is
                // read with getCellSafe; otherwise the top-left element is used.
                result = context.arrayState.active ? arr.getCellSafe(context.arrayState.curRow, context.arrayState.curCol) :

                    arr.getCell(0, 0);
                break;
            }

            case 109:
                result = ((ObjectToken) t).payload;
                break;

            // A level reference covers one cell, so its start and end coordinates are the same.
            case 17: {//层次引用

                LevelRef lr = (LevelRef) t;
                int startRow = lr.row;
                short startCol = lr.column;
                int endRow = startRow;
                short endCol = startCol;
                int levelIndex = lr.level;
                boolean hidden = lr.enabled;
                return context.resolveReference(levelIndex, startRow, startCol, endRow, endCol, hidden);
            }

            case 117:
                result = ((ObjectToken) t).payload;
                break;

            case 121:
                result = CellValueCalc.EMPTY_VALUE;
                break;

            default:
                if (CellValueCalc.isErrorCode(type)) {
                    result = FormulaCommonError.getError(type);
                } else {
                    result = null;
                }
                break;
        }

        return result;

    }

    DoubleList getDoubleList2() {
        return doubleList2;
    }

    /**
     * Always returns a Grid, or null after pushing an error. Codes 117, 118 and 121, which
     * evaluateValue accepts, are not handled here and fall into the default branch, which pushes
     * error code 7.
     */
    public Grid evaluateToMatrix(Token token) {
        short type = token.getCode();
        Object value = token;
        switch (type) {
            case 3:
                CellRef cr = (CellRef) token;
                value = sheet.evaluateAt(cr.row, cr.column, context.calcContext);  //返回一个对象型值
                break;
            case 4:
            case 18: {
                Token val = resolve((RangeRef) token);  //返回一个Token对象
                if (val instanceof Grid) {
                    return (Grid) val;
                }

                type = val.getCode();
                // The code of the resolved non-grid token is pushed as the error.
                context.pushError(type);
                return null;
            }
            case 1:
            case 0:
                // Both integer and double constants become a NumberValue here, unlike
                // evaluateObject, which keeps integers as LongValue.
                NumberValue nv = context.allocDouble(); //Double的对象创建
                nv.value = type == 0 ? ((LongConstantToken) token).longValue : ((NumberToken) token).value;
                value = nv;
                break;
            case 5:
                value = Boolean.FALSE;
                break;
            case 6:
                value = Boolean.TRUE;
                break;
            case 16:
                return (Grid) token;  //返回grid类型对象
            case 17: {//层次引用
                LevelRef lr = (LevelRef) token;
                int startRow = lr.row;
                short startCol = lr.column;
                int endRow = startRow;
                short endCol = startCol;
                int levelIndex = lr.level;
                boolean hidden = lr.enabled;
                value = context.resolveReference(levelIndex, startRow, startCol, endRow, endCol, hidden); //解析引用
                // The resolved value is wrapped unchanged, even if it is itself a grid.
                Grid grid = context.allocArray(1, 1); //新创建一个单一元格的grid对象
                grid.setCell(0, 0, value);
                return grid;
            }

            case 109:
                value = ((ObjectToken) token).payload;

                break;
            default:
                if (!CellValueCalc.isErrorCode(type)) {  //类型不属于以上任一类型，则改为错误类型7
                    type = 7;
                }

                context.pushError(type);
                return null;
        }

        Grid grid = context.allocArray(1, 1);  //新创建一个单一元格的grid对象
        grid.setCell(0, 0, value);
        return grid;
    }

    /**
     * Same as evaluateNumber with considerText false, so text is parsed with the current sheet.
     */
    public double evaluateDouble(Token token) {
        return evaluateNumber(token, false);     //计算双精度浮点数
    }

    /**
     * Meaningful only after rangeRowCount, and may be null.
     */
    public SheetView getCurrentSheet() {
        return referenceSheet;
    }

    /**
     * Example: TRUE gives "TRUE" and 3 gives the formatted number; a range result gives a grid,
     * toText returns null, and error code 7 is pushed.
     */
    public String evaluateText(Token token) {
        short errCode = token.getCode();
        if (CellValueCalc.isErrorCode(errCode)) {  //判断是否为错误类型
            context.pushError(errCode);       //记录错误
            return null;
        } else {
            Object operand = evaluateValue(token);
            if (operand instanceof FormulaCommonError) {
                context.pushError((short) ((FormulaCommonError) operand).getErrorType());
                return null;
            }
            String sd = toText(operand);
            if (sd == null) {
                context.pushError((short) 7);
                return null;
            } else {
                return sd;
            }
        }
    }

    /**
     * Clearing sheet makes getSheet2 fetch it again. Lists whose arrays grew past 16 drop back to
     * capacity 10. Always returns false.
     */
    boolean reset() {
        sheet = null;
        longList.reset();  //重设整数型表格，将多余的改为空
        doubleList1.reset();  //重设双精度型表格，将多余的改为空
        stringList.reset();   //重设文本类型表格，将多余的改为空
        objectBuffer.clear();   //缓存清空
        refList.clear();        //引用列表清空
        tempStringsA.reset();
        tempStringsB.reset();
        listeners.release();    //释放列表
        return false;
    }

    public double evaluateNumeric(Token token) { //计算token的逻辑值
        short errCode = token.getCode();
        if (CellValueCalc.isErrorCode(errCode)) {
            context.pushError(errCode);
            return Double.NaN;
        } else {
            Object operand = evaluateValue(token);   //得到值
            if (operand instanceof FormulaCommonError) {
                context.pushError((short) ((FormulaCommonError) operand).getErrorType());
                return Double.NaN;
            }
            double value = toLogical(operand);
            if (Double.isNaN(value)) {
                context.pushError((short) 7);
                return Double.NaN;
            } else {
                return value;
            }
        }
    }

    public Object evaluateObject(Token token) {
        short errCode = token.getCode();
        // Unlike the other evaluate methods, this returns the error as a value and does not push
        // it.
        if (CellValueCalc.isErrorCode(errCode)) {
            return FormulaCommonError.getError(errCode);
        }
        Object operand = evaluateValue(token);  //返回是对象类型的值
        // Constant tokens are replaced with fresh value objects from the context, so callers never
        // receive the token itself.
        if (operand instanceof LongConstantToken) {
            LongValue number = context.allocNumber();
            number.value = ((LongConstantToken) operand).longValue;
            operand = number;
        } else if (operand instanceof NumberToken) {
            NumberValue number = context.allocDouble();
            number.value = ((NumberToken) operand).value;
            operand = number;
        }
        return operand;
    }

    /**
     * Never returns null. Unlike evaluateToMatrix, a range that does not resolve to a grid is
     * wrapped as an error value in a 1x1 grid rather than pushed.
     */
    Grid evaluateArray(Token token) {
        Object operand = token;
        short errCode = token.getCode();
        if (errCode == 16) {
            return (Grid) token;
        }
        if (errCode == 4 || errCode == 18) {
            Token value = resolve((RangeRef) token);   //返回一个Token对象
            if (value instanceof Grid) {
                return (Grid) value;  // 区域时返回情况
            }
            errCode = value.getCode();
            operand = FormulaCommonError.getError(errCode);

        } else {
            operand = evaluateValue(token);  //返回是对象类型的值
            // Only numeric constant tokens come back from evaluateValue as tokens; evaluateObject
            // turns them into value objects.
            if (operand instanceof Token) {
                operand = evaluateObject((Token) operand);   //返回是对象类型的值
            }
        }
        Grid grid = context.allocArray(1, 1);
        grid.setCell(0, 0, operand);
        return grid;
    }

    /**
     * Growable array whose first size entries are in use; the remaining slots may still hold old
     * references.
     */
    public static class StringList {
        private String[] items;
        private int size;

        StringList() {
            this(10);   //默认为10
        }

        public StringList(int initialCapacity) {
            super();
            if (initialCapacity < 0)
                throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
            this.items = new String[initialCapacity];
        }

        public int size() {
            return this.size;
        }

        public void ensureCapacity(int minCapacity) {
            int oldCapacity = items.length;
            if (minCapacity > oldCapacity) {
                // Example: capacity 10 grows to 16; a request for 40 jumps straight to 40. Only
                // the used prefix is copied.
                int newCapacity = oldCapacity * 3 / 2 + 1;
                if (newCapacity < minCapacity)
                    newCapacity = minCapacity;
                String[] oldData = items;
                items = new String[newCapacity];
                System.arraycopy(oldData, 0, items, 0, size);
            }
        }

        public void add(String el) {//添加文本成员
            ensureCapacity(size + 1);
            items[size++] = el;
        }

        /**
         * No check against size, so an index between size and capacity returns a stale entry or
         * null.
         */
        public String get(int index) {
            return items[index];
        }

        public void clear() {//将索引直接改为0
            this.size = 0;
        }

        /**
         * Skips the capacity check, so the caller must call ensureCapacity first or an
         * ArrayIndexOutOfBoundsException is thrown.
         */
        public void addFast(String el) {
            items[size++] = el;
        }

        /**
         * A list grown once from 10 to 16 keeps its array; only larger arrays are replaced with a
         * new array of 10.
         */
        public void reset() {
            if (items.length > 16) {
                items = new String[10];
            }
            size = 0;
        }
    }

    /**
     * Same growth and reset rules as StringList, for primitive doubles.
     */
    public static class DoubleList {
        private double[] items;
        private int size;

        DoubleList() {
            this(10);
        }

        public DoubleList(int initialCapacity) {
            super();
            if (initialCapacity < 0)
                throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
            this.items = new double[initialCapacity];
        }

        public int size() {
            return this.size;
        }

        public void add(double el) {
            ensureCapacity(size + 1);
            items[size++] = el;
        }

        public void ensureCapacity(int minCapacity) {
            int oldCapacity = items.length;
            if (minCapacity > oldCapacity) {
                int newCapacity = oldCapacity * 3 / 2 + 1;
                if (newCapacity < minCapacity)
                    newCapacity = minCapacity;
                double[] oldData = items;
                items = new double[newCapacity];
                System.arraycopy(oldData, 0, items, 0, size);
            }
        }

        public double get(int index) {
            return items[index];
        }

        public boolean isEmpty() {
            return size == 0;
        }

        /**
         * Copies only the used prefix, so the result has exactly size elements.
         */
        public double[] toArray() {
            double[] array = new double[size];
            System.arraycopy(items, 0, array, 0, size);
            return array;
        }

        public void clear() {
            this.size = 0;
        }

        public void reset() {
            if (items.length > 16) {
                items = new double[10];
            }
            size = 0;        //已用多少个数
        }

    }

    /**
     * Same growth and reset rules as StringList, for primitive longs.
     */
    public static class LongList {

        private long[] items;
        private int size;

        public LongList() {
            this(10);
        }

        public LongList(int initialCapacity) {
            super();
            if (initialCapacity < 0)
                throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
            this.items = new long[initialCapacity];
        }

        public void ensureCapacity(int minCapacity) {
            int oldCapacity = items.length;
            if (minCapacity > oldCapacity) {
                int newCapacity = (oldCapacity * 3) / 2 + 1;
                if (newCapacity < minCapacity)
                    newCapacity = minCapacity;
                long[] oldData = items;
                items = new long[newCapacity];
                System.arraycopy(oldData, 0, items, 0, size);
            }
        }

        public void add(long el) {//长整形表格中加入长整数
            ensureCapacity(size + 1);
            items[size++] = el;
        }

        public boolean isEmpty() {
            return size == 0;
        }

        public long get(int index) {
            return items[index];
        }

        public void clear() {
            this.size = 0;
        }

        /**
         * No capacity check; ensureLongCapacity must have reserved room first.
         */
        public void addFast(long el) {
            items[size++] = el;
        }

        public void reset() {
            if (items.length > 16) {
                items = new long[10];
            }
            size = 0;
        }

    }

}
