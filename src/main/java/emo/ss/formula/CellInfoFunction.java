/*
 * Evaluates the spreadsheet information functions for a formula engine. evaluate takes a function
 * code and its argument tokens and hands them to one handler per function: CELL, INFO, the IS
 * tests, N, TYPE, ERROR.TYPE, COUNTBLANK, SHEET and SHEETS. Handlers read each argument's token
 * code to tell plain cell references, ranges, sheet-qualified references, arrays and error tokens
 * apart. They resolve values through the FormulaCalculator and read sheets and workbooks for
 * positions, styles and names. Results are not returned but pushed onto the shared
 * FormulaEvaluator context as a number, string, boolean, error code or grid; a path that returns
 * without pushing leaves the context unchanged.
 */
package emo.ss.formula;

import com.android.a.a.ac;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.main.SystemConfig;
import emo.resource.error.OptionStrings;
import emo.ss.formula.token.CellRef;
import emo.ss.formula.token.DepthRef;
import emo.ss.formula.token.Grid;
import emo.ss.formula.token.LevelRef;
import emo.ss.formula.token.LongConstantToken;
import emo.ss.formula.token.NumberToken;
import emo.ss.formula.token.RangeRef;
import emo.ss.formula.token.Token;
import emo.sheet.WorkBook;
import emo.ss1.attr.CellValueCalc;
import emo.ss1.attr.SheetUtil;
import emo.sheet.data.Formula;
import emo.sheet.data.LongValue;
import emo.style.FormulaToken;
import emo.style.TextStyle;

import java.io.File;
import java.util.ArrayList;
import emo.ss.formula.calc.FormulaEvaluator;

// 信息函数类；包括CELL INFO ISBLANK等
public class CellInfoFunction {
    // 公式计算上下文
    private FormulaEvaluator context;
    // 表达式计算主调度器
    private FormulaCalculator evaluator;

    // 构造信息函数处理器，绑定计算上下文与主调度器
    CellInfoFunction(FormulaEvaluator ctxt, FormulaCalculator eval) {
        // Results go onto this context through the push helpers below, and arrays and tokens are
        // allocated from it.
        this.context = ctxt; // 当前计算环境
        // Value conversion, text evaluation and sheet lookup all go through this calculator, so
        // both objects must belong to the same evaluation.
        this.evaluator = eval; // 主公式引擎
    }

    // 将令牌值转为 double 型
    private double toDouble(Object val) {
        // Conversion is delegated to the calculator; callers test the result with Double.isNaN and
        // stop without pushing when it is NaN.
        return evaluator.toNumber(val);
    }

    // 创建指定大小的二维网格
    private Grid newArray(int rows, int cols) {
        // Grids come from the context rather than being built here, so the same allocator serves
        // both array results built in this class.
        return context.allocArray(rows, cols);
    }

    // 压入 #N/A 错误（NA 函数）
    private void setValueError() {
        // NA pushes error code 9, the same code the other handlers use for a missing sheet or
        // book.
        setErrorCode((short) 9);
    }

    // 压入数字结果
    private void setNumber(double num) {
        // Every numeric result in this class goes through pushFiniteNumber, including whole
        // numbers such as row and column positions.
        context.pushFiniteNumber(num);
    }

    // 处理 CELL(info_type, reference) 信息函数
    private void evalInfoType(DoorsDocument doc, ArrayList<Token> args) {
        // The first argument names the kind of information; it is read as text only after the
        // target cell is settled, so a bad reference is reported before a bad info type.
        Token typeToken = args.get(0);
        // Without a reference argument, the active cell of the sheet shown for doc is the target.
        SheetView sheet = evaluator.getSheet2(doc);
        // 当前活跃行列号
        int row = sheet.getActiveRow();
        int col = sheet.getActiveCol();
        // book, bookName and sheetName start as the active sheet's values and are replaced only
        // when the reference names another sheet or book.
        Workbook book = sheet.getWorkbook();
        String bookName = book.getBookName(); // 当前工作簿名
        String sheetName = sheet.getName(); // 当前工作表名
        boolean isLocal; // 引用为普通单元格或区域时，地址不带工作簿与工作表前缀
        short err;
        // 带引用参数时取引用的单元格，否则为活动单元格
        if (args.size() == 2) {
            Token entry = args.get(1);
            // An argument that is already an error token keeps its code in err, and that error is
            // pushed further down instead of any result.
            err = entry.getCode();
            if (CellValueCalc.isErrorCode(err)) {
                isLocal = false;
            } else {
                // A reference that cannot be turned into a FormulaToken pushes error 7 at once.
                FormulaToken ftoken = FormulaToken.fromToken(entry, sheet);
                if (ftoken == null) {
                    setErrorCode((short) 7);
                    return;
                }
                // indexA is the row and indexB the column; the getters below all take the row
                // first.
                row = ftoken.indexA;
                col = ftoken.indexB;
                short type = ftoken.getType();
                // Types 3 and 4 mean the reference carries no sheet or book prefix, so the address
                // output below has no prefix either.
                isLocal = type == 3 || type == 4;
                if (!isLocal) {
                    // 解析跨工作表目标对象
                    ftoken.resolveNameIndex();
                    // Element 0 of the reference entry is the book; a missing book or a missing
                    // sheet in that book pushes error 9.
                    book = (WorkBook) sheet.getWorkbook().getReference(ftoken.refIndex)[0];
                    if (book == null) {
                        setErrorCode((short) 9);
                        return;
                    }
                    bookName = book.getBookName();
                    sheet = book.getSheet(ftoken.getSheetId());
                    if (sheet == null) {
                        setErrorCode((short) 9);
                        return;
                    }
                    sheetName = sheet.getName();
                }
                // err is set to -1 to mean that no error is pending, the value that the check
                // below tests for.
                err = -1;
            }
        } else {
            new FormulaToken(row, false, col, false);
            // With only the info-type argument, isLocal is false, so an address result carries the
            // book and sheet prefix.
            isLocal = false;
            err = -1;
        }
        if (err != -1) {
            setErrorCode(err);
            return;
        }
        String typeStr = getArgString(typeToken);
        // When evaluating the info type yields null, nothing is pushed here.
        if (typeStr == null) {
            return;
        }
        if (typeStr.equalsIgnoreCase("address")) { // 地址
            // The address is absolute in both row and column; for a non-local reference it is
            // wrapped as [file]sheet!address, and file keeps only the text after the last
            // separator, so a book named dir/Book.xls with sheet S1 gives [Book.xls]S1! followed
            // by the address.
            String address = CellTextUtil.formatAbsoluteAddress(col, row, 1, 1);
            if (!isLocal) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                sb.append(bookName.substring(bookName.lastIndexOf(File.separator) + 1));
                sb.append("]");
                sb.append(sheetName);
                sb.append("!");
                sb.append(address);
                address = sb.toString();
            }
            setText(address);
        } else if (typeStr.equalsIgnoreCase("col")) { // 列号
            // Row and column positions are zero-based inside the sheet and reported one-based, so
            // column index 2 gives 3.
            setNumber(col + 1);
        } else if (typeStr.equalsIgnoreCase("color")) { // 颜色：格式中非开头处含[red]时为1，否则0
            String color = "";
            // Reads the style of the target cell; its frameText is the format text that is
            // searched for the red marker.
            TextStyle ts = sheet.getCellStyle(row, col, 1048576);
            if (ts != null && ts.hasFrame) {
                color = ts.frameText;
            }
            // A result of 0 covers both a missing marker (-1) and a marker at the very start, so
            // "[Red]0" gives 0 while "0;[Red]0", with the marker at index 2, gives 1.
            if (color.toLowerCase().indexOf("[red]") <= 0) {
                setNumber(0);
            } else {
                setNumber(1);
            }
        } else if (typeStr.equalsIgnoreCase("contents")) { // 单元格内容
            // The resolved value decides the result type: errors keep their error code, numbers,
            // text and booleans pass through, an empty cell gives 0 and any other object pushes
            // error 7.
            Object value = sheet.getCellValueResolved(row, col);
            if (value instanceof FormulaCommonError) {
                setErrorCode((short) ((FormulaCommonError) value).getErrorType());
                return;
            }
            if (value instanceof Number) {
                setNumber(((Number) value).doubleValue());
                return;
            }
            if (value instanceof String) {
                setText((String) value);
                return;
            }
            if (value instanceof Boolean) {
                setBoolean(((Boolean) value).booleanValue());
                return;
            } else if (value != null) {
                setErrorCode((short) 7);
                return;
            } else {
                setNumber(0); // 空值为0
            }
        } else if (typeStr.equalsIgnoreCase("filename")) { // 文件名（含路径与工作表名）
            // A book whose save mode is 0 pushes an empty string, so an unsaved book reports no
            // file name.
            if (book.getMainSave().getSaveMode() == 0) {
                setText("");
                return;
            }
            StringBuilder sb = new StringBuilder();
            // The directory part keeps the trailing separator, so dir/Book.xls on sheet S1 gives
            // dir/[Book.xls]S1.
            sb.append(bookName.substring(0, bookName.lastIndexOf(File.separator) + 1));
            sb.append("[");
            sb.append(bookName.substring(bookName.lastIndexOf(File.separator) + 1));
            sb.append("]");
            sb.append(sheetName);
            setText(sb.toString());
        } else if (typeStr.equalsIgnoreCase("format")) { // 格式
            // format always gives "G" and parentheses always gives 0, whatever the cell's format
            // is.
            setText("G");
        } else if (typeStr.equalsIgnoreCase("parentheses")) { // 括号
            setNumber(0);
        } else if (typeStr.equalsIgnoreCase("prefix")) { // 对齐方式前缀
            // The prefix text comes from the cell's alignment, worked out by SheetUtil from the
            // sheet and the book's library set.
            String alignment = SheetUtil.getAlignmentName(
                    sheet, book.getLibSet(), row, col);
            setText(alignment);
        } else if (typeStr.equalsIgnoreCase("protect")) { // 保护
            // The protect flag is read from the style's spacingBefore field and reported as 1 or
            // 0.
            boolean flag = sheet.getCellStyle(row, col).spacingBefore;
            setNumber(flag ? 1 : 0);
        } else if (typeStr.equalsIgnoreCase("row")) { // 行号
            setNumber(row + 1);
        } else if (typeStr.equalsIgnoreCase("type")) { // 值类型
            // type maps an empty cell to "b", text to "l" and other values to "v"; an error value
            // pushes error 14 instead of a letter.
            Object value = sheet.getCellValueResolved(row, col);
            String type;
            if (value == null) {
                type = "b";
            } else if (value instanceof String) {
                type = "l";
            } else if (CellValueCalc.isErrorValue(value)) {
                setErrorCode((short) 14);
                return;
            } else
                type = "v";
            setText(type);
        } else if (typeStr.equalsIgnoreCase("width")) { // 列宽
            // The width is whatever getColumnWidth returns for the target column, pushed as a
            // number without conversion.
            setNumber(sheet.getColumnWidth(col));
        } else {
            // Any info type not matched above, compared without regard to case, pushes error 7.
            setErrorCode((short) 7);
        }
    }

    // 判断引用是否公式元胞
    private void setIsFormula(Token entry) {
        // 数组公式中按区域逐格返回
        boolean inArray = context.getArrayRange() != null;
        // The switch pushes true for a formula cell and returns; every case that breaks falls
        // through to push false below.
        short code = entry.getCode();
        switch (code) {
            case 3: { // 单元格引用
                CellRef cr = (CellRef) entry;
                int rowIndex = cr.row, colIndex = cr.column;
                SheetView sheet = context.getSheet();
                // A plain cell reference is looked up on the current sheet of the context.
                if (sheet.getCell(rowIndex, colIndex) instanceof Formula) {
                    setBoolean(true);
                    return;
                }
                break;
            }
            case 4: // 单元格区域
            case 18: { // 带工作表的区域
                RangeRef rr = (RangeRef) entry;
                int sr = rr.startRow;
                short sc = rr.startCol;
                int er = rr.endRow;
                short ec = rr.endCol;
                int dep = -1;
                boolean hidden = false;
                // Only code 18 carries a depth and the enabled flag; ranges with code 4 pass depth
                // -1 and false to resolveRefValue.
                if (code == 18) {
                    DepthRef dr = (DepthRef) entry;
                    dep = dr.depth; // 深度
                    hidden = dr.enabled; // 隐藏
                }
                if (inArray) {
                    // Inside an array formula, each cell gets its own boolean, so a range B2:C4
                    // gives a 3 by 2 grid of results.
                    int rowCount = er - sr + 1;
                    int colCount = ec - sc + 1;
                    Grid array = newArray(rowCount, colCount);
                    for (int r = 0; r < rowCount; r++) {
                        for (int c = 0; c < colCount; c++) {
                            // Each cell is resolved as a one-cell range so the test looks at that
                            // single cell.
                            Object obj = context.resolveRefValue(dep, sr + r, sc + c, sr + r, sc + c, hidden);
                            array.setCell(r, c, Boolean.valueOf(obj instanceof Formula));
                        }
                    }
                    context.storeToken(array);
                    return;
                } else {
                    // Outside an array formula, the whole range is resolved at once and only that
                    // single result is tested.
                    Object obj = context.resolveRefValue(dep, sr, sc, er, ec, hidden);
                    if (obj instanceof Formula) {
                        setBoolean(true);
                        return;
                    }
                }
                break;
            }
            case 17: { // 层级引用
                LevelRef lr = (LevelRef) entry;
                int rowIndex = lr.row;
                short colIndex = lr.column;
                int dep = lr.level;
                boolean hidden = lr.enabled;
                // A level reference resolves the single cell it names at its level, so one boolean
                // is pushed.
                Object obj = context.resolveRefValue(dep, rowIndex, colIndex, rowIndex, colIndex, hidden);
                if (obj instanceof Formula) {
                    setBoolean(true);
                    return;
                }
                break;
            }
            case 121: // 数组
                // For an array argument, only the top-left element is tested; it is cast to Token
                // and handled by the same switch.
                Object cell = ((Grid) entry).getCell(0, 0);
                setIsFormula((Token) cell); // 递归
                return;
            default:
                break;
        }
        setBoolean(false);
    }

    // 压入字符串结果
    private void setText(String str) {
        // All text results, including an empty file name, are pushed here.
        context.pushString(str);
    }

    // N 函数：将参数转为数值，文本为0
    private void evalNumeric(ArrayList<Token> args) {
        Token argToken = args.get(0);
        short code = argToken.getCode();
        // An error token passes its own code through unchanged.
        if (CellValueCalc.isErrorCode(code)) { // 接受过错误类型则回传之
            setErrorCode(code);
            return;
        }
        LevelRef lr;
        switch (code) {
            case 4: { // 区域取左上角单元格
                // A range is reduced to its top-left cell, so N(B2:D5) gives the value of B2.
                CellRef cr = newRefEntry();
                RangeRef rr = (RangeRef) argToken;
                cr.row = rr.startRow;
                cr.column = rr.startCol;
                argToken = cr;
                break;
            }
            case 16: { // 数组
                // An array is mapped element by element into a new grid of the same size.
                Grid res = (Grid) argToken;
                int sr = res.rows;
                int sc = res.cols;
                Grid array = newArray(sr, sc);
                for (int r = 0; r < sr; r++) {
                    for (int c = 0; c < sc; c++) {
                        Object obj = res.getCell(r, c);
                        // An error value anywhere in the array pushes error 14 and stops,
                        // discarding the partly filled grid.
                        if (CellValueCalc.isErrorValue(obj)) {
                            setErrorCode((short) 14);
                            return;
                        }
                        // Numbers and error objects are kept as they are; booleans become the long
                        // 1 or 0, and text or anything else becomes the shared long zero.
                        if (obj instanceof Number || obj instanceof FormulaCommonError)
                            ;
                        else if (obj instanceof Boolean) {
                            boolean flag = ((Boolean) obj).booleanValue();
                            LongValue lv = newDataValue();
                            lv.value = (flag ? 1L : 0L);
                            obj = lv;
                        } else
                            obj = ConstantPool.longZero;
                        array.setCell(r, c, obj);
                    }
                }
                // The grid is stored as a token rather than pushed as a number, so the array
                // result keeps its shape.
                setRefValue(array);
                return;
            }
            case 18: { // 带工作表的区域取左上角单元格
                // A sheet-qualified range becomes a level reference to its top-left cell at the
                // same depth, so evaluateValue reads that cell on the referenced sheet.
                lr = newFormulaNode();
                DepthRef dr = (DepthRef) argToken;
                lr.row = dr.startRow;
                lr.column = dr.startCol;
                lr.level = dr.depth;
                argToken = lr;
                break;
            }
            default:
                break;
        }
        // Text gives 0; every other value is converted with toNumber, and a NaN result returns
        // without pushing anything here.
        Object obj = evaluator.evaluateValue(argToken);
        double dvalue;
        if (obj instanceof String) {
            dvalue = 0.0;
        } else {
            dvalue = evaluator.toNumber(obj);
            if (Double.isNaN(dvalue)) {
                return;
            }
        }
        setNumber(dvalue);
    }

    // 值类型判定（IS 系列函数）
    private void evalTypeCheck(ArrayList<Token> args, int mode) {
        // type starts as the token code and is replaced by a value class only for reference and
        // array tokens.
        Token token = args.get(0);
        boolean result = false;
        short type = token.getCode();
        // Error 14 is passed through at once; other error codes stay in type so ISERR, ISERROR and
        // ISNA can test them.
        if (type == 14) { // 错误令牌
            setErrorCode(type);
            return;
        }
        switch (type) {
            case 3:
            case 4:
            case 16:
            case 17:
            case 18: {
                // A value that is itself a Token is evaluated once more, so a reference that
                // yields another reference is followed one step.
                Object obj = evaluator.evaluateValue(token);
                if (obj instanceof Token) {
                    obj = evaluator.evaluateValue((Token) obj);
                }
                // Value classes used below: 1 for a number, 109 for text, 6 for true, 5 for false,
                // 118 for empty, the error's own code for an error and 117 for anything else.
                if (obj instanceof Number)
                    type = 1;
                else if (obj instanceof String)
                    type = 109;
                else if (obj instanceof Boolean) {
                    type = ((Boolean) obj).booleanValue() ? (short) 6 : (short) 5;
                } else if (obj == null) {
                    type = 118;
                } else if (obj instanceof FormulaCommonError) {
                    type = (short) ((FormulaCommonError) obj).getErrorType();
                } else
                    type = 117;
                break;
            }
            default:
                break;
        }
        // 依据令牌值类型设定返回结果
        switch (mode) {
            case 715: // ISBLANK 空白
                // Only an empty cell reached through a reference gives 118; a literal argument
                // keeps its token code and is never blank.
                result = type == 118;
                break;
            case 716: // ISERR 除 #N/A 外的错误
                // Code 9 is excluded, so ISERR of an NA value gives false while ISERROR of it
                // gives true.
                result = type != 9 && CellValueCalc.isErrorCode(type);
                break;
            case 717: // ISERROR 错误
                // ISERROR pushes its result directly rather than through the shared push at the
                // end.
                setBoolean(CellValueCalc.isErrorCode(type));
                return;
            case 718: // ISLOGICAL 布尔型
                result = (type == 6 || type == 5);
                break;
            case 719: // ISNA 无效
                result = type == 9;
                break;
            case 720: // ISNONTEXT 非字符串
                // Anything not classed as text counts, including blanks and errors.
                result = type != 109;
                break;
            case 721: // ISNUMBER 数值
                // Both 1 and 0 count as numbers; 0 is the code that evalParity reads as a long
                // constant token.
                result = type == 1 || type == 0;
                break;
            case 723: // ISTEXT 字符串
                result = type == 109;
                break;
            default:
                break;
        }
        setBoolean(result);
    }

    // 奇偶判断
    private void evalParity(ArrayList<Token> args, short mode) {
        // Numeric constants are read directly; anything else is evaluated, with boolean tokens and
        // boolean values both pushing error 7.
        Token arg = args.get(0);
        short argCode = arg.getCode();
        double dvalue = 0;
        // 错误令牌
        if (CellValueCalc.isErrorCode(argCode)) {
            setErrorCode(argCode);
            return;
        }
        // 为整型或数值令牌则取其值作为待处理数
        if (argCode == 0) {
            // Token code 0 holds a long constant and code 1 a double.
            dvalue = ((LongConstantToken) arg).longValue;
        } else if (argCode == 1) {
            dvalue = ((NumberToken) arg).value;
        } else {
            if (argCode == 6 || argCode == 5) {
                setErrorCode((short) 7);
                return;
            }
            Object obj = evaluator.evaluateValue(arg);
            if (obj instanceof Boolean) {
                setErrorCode((short) 7);
                return;
            }
            // A NaN conversion returns without pushing anything here.
            dvalue = toDouble(obj);
            if (Double.isNaN(dvalue))
                return;
            // 负数按其绝对值处理
            if (dvalue < 0) {
                // An evaluated negative value is replaced by its absolute value, so -3 is tested
                // as 3.
                dvalue = -dvalue;
            }
        }
        // The small offset keeps a value that is just below a whole number from flooring one too
        // low; 4.7 floors to 4, which is even, so ISEVEN gives true and ISODD false.
        double d = (double) Math.floor(dvalue + 1e-10);
        boolean result = (d % 2.0 == 0.0);
        // ISODD 取反
        if (mode == 724) {
            // Code 724 is ISODD, which inverts the even test; code 710, ISEVEN, keeps it.
            result = !result;
        }
        setBoolean(result);
    }

    // 仅设置错误代码
    private void setErrorCode(short code) {
        // Every error result in this class, whatever its code, is pushed here.
        context.pushError(code);
    }

    // 设置布尔型结果
    private void setBoolean(boolean value) {
        context.pushBoolean(value);
    }

    // 构造数值对象
    private LongValue newDataValue() {
        // The long values made here hold the 1 or 0 that N gives for booleans in an array.
        return context.allocNumber();
    }

    // 取引用所在工作表的序号
    private void evalSheetNumber(Token arg) {
        int rawIndex;
        // Each case works out a zero-based index in the current workbook, and the shared increment
        // at the end makes it one-based.
        short code = arg.getCode();
        switch (code) {
            case 3: // 单元格
            case 4: { // 范围
                SheetView view = context.getSheet();
                // A plain cell or range always reports the sheet that holds the formula.
                rawIndex = view.getWorkbook().getSheetIndex(view);
                break;
            }
            case 17: // 层级引用
            case 18: { // 带工作表的区域
                // Code 18 keeps its depth in DepthRef.depth and code 17 in LevelRef.level; a
                // negative depth means the current sheet.
                int depth = (code == 18 ? ((DepthRef) arg).depth : ((LevelRef) arg).level);
                SheetView sheet = null;
                if (depth < 0) {
                    sheet = context.getSheet();
                } else {
                    // The reference entry holds the book at index 0 and an int array at index 1
                    // whose first element is the sheet index; -1 in either bound leaves sheet
                    // null.
                    Object[] params = context.getSheet().getWorkbook().getReference(depth);
                    if (params != null && params[0] != null) {
                        WorkBook book = (WorkBook) params[0];
                        int[] location = (int[]) params[1];
                        int s = location[0];
                        int e = location[1];
                        if (s != -1 && e != -1 && book != null) {
                            sheet = book.getSheetFromIndex((byte) 0, s);
                        }
                    }
                }
                if (sheet == null) {
                    setErrorCode((short) 9);
                    return;
                }
                // The index is looked up in the current workbook, so a sheet from another book
                // gives a negative index and pushes error 9.
                rawIndex = context.getSheet().getWorkbook().getSheetIndex(sheet);
                if (rawIndex < 0) {
                    setErrorCode((short) 9);
                    return;
                }
                break;
            }
            case 109:
            case 117: { // 字符串，按工作表名查找
                SheetView sheet = context.getSheet();
                Workbook book = sheet.getWorkbook();
                // Text is matched against sheet names in the current book; no match pushes error
                // 9.
                String name = evaluator.evaluateText(arg);
                rawIndex = book.getSheetIndex(name);
                if (rawIndex < 0) {
                    setErrorCode((short) 9);
                    return;
                }
                break;
            }
            case 121: { // 数组
                Grid array = (Grid) arg;
                Object entry = array.getCell(0, 0);
                // For an array, only the top-left element is used; it is cast to Token and goes
                // through the same lookup.
                evalSheetNumber((Token) entry); // 递归
                return;
            }
            default:
                // Any other argument kind pushes error 9.
                setErrorCode((short) 9);
                return;
        }
        // An index of 0, the first sheet, is reported as 1.
        rawIndex++;
        setNumber(rawIndex);
    }

    // ERROR.TYPE：错误值对应的编号
    private void evalErrorCode(ArrayList<Token> args) {
        Token token = args.get(0);
        short type = token.getCode();
        // A non-error token is evaluated first; if its value is not an error object, error 9 is
        // pushed.
        if (!CellValueCalc.isErrorCode(type)) {
            Object obj = evaluator.evaluateValue(token);
            if (!(obj instanceof FormulaCommonError)) {
                setErrorCode((short) 9); // 非错误值
                return;
            }
            type = (short) ((FormulaCommonError) obj).getErrorType();
        }
        // Error 14 is passed through rather than numbered.
        if (type == 14) {
            setErrorCode((short) 14);
            return;
        }
        double result;
        // Internal codes are renumbered: 10 to 1, 8 to 2, 7 to 3, 13 to 4, 11 to 5, 12 to 6 and 9
        // to 7, so an NA value (code 9) gives 7; any other code gives 0.
        switch (type) {
            case 8:
                result = 2;
                break;
            case 9:
                result = 7;
                break;
            case 11:
                result = 5;
                break;
            case 12:
                result = 6;
                break;
            case 10:
                result = 1;
                break;
            case 7:
                result = 3;
                break;
            case 13:
                result = 4;
                break;
            default:
                result = 0;
                break;
        }
        setNumber(result);
    }

    // 构造单元格引用令牌
    private CellRef newRefEntry() {
        // The cell reference token comes from the context and is filled in by the caller.
        return context.allocRefToken();
    }

    // 引用包含的工作表数
    private void evalCount(Token entry) {
        double result;
        short code = entry.getCode();
        switch (code) {
            case 3: // 单元格
            case 4: // 单元格区域
                // A plain cell or range always counts as one sheet.
                result = 1;
                break;
            case 17: // 层级引用
            case 18: { // 带工作表的区域
                int depth = (code == 18 ? ((DepthRef) entry).depth : ((LevelRef) entry).level);
                SheetView sheet = null;
                if (depth < 0) {
                    sheet = context.getSheet();
                } else {
                    Object[] params = context.getSheet().getWorkbook().getReference(depth);
                    if (params != null && params[0] != null) {
                        WorkBook book = (WorkBook) params[0];
                        int[] location = (int[]) params[1];
                        int s = location[0];
                        int e = location[1];
                        if (s != -1 && e != -1 && book != null) {
                            sheet = book.getSheetFromIndex((byte) 0, s);
                        }
                    }
                }
                // Like evalSheetNumber, a target sheet that is missing or not in the current
                // workbook pushes error 9 before counting.
                if (sheet == null || context.getSheet().getWorkbook().getSheetIndex(sheet) < 0) {
                    setErrorCode((short) 9);
                    return;
                }
                // The count is whatever rangeRowCount returns for the reference.
                result = (double) evaluator.rangeRowCount(entry);
                break;
            }
            case 109: { // 字符串
                // Text is rejected with error 7 here, whereas SHEET looks text up as a sheet name.
                setErrorCode((short) 7); // 字符串数据非有效引用
                return;
            }
            case 121: { // 数组
                Grid array = (Grid) entry;
                Object obj = array.getCell(0, 0);
                // For an array, only the top-left element is counted; it is cast to Token and
                // handled by the same switch.
                evalCount((Token) obj); // 递归计数
                return;
            }
            default:
                setErrorCode((short) 9);
                return;
        }
        setNumber(result);
    }

    // 逻辑判断是引用
    private void evalIsReference(ArrayList<Token> args) {
        Token entry = args.get(0);
        short code = entry.getCode();
        switch (code) {
            case 3: // 单元格
            case 4: // 单元格区域
            case 121: // 数组
                // Cells, ranges and arrays count as references without further checks.
                setBoolean(true);
                return;
            case 17: // 层级引用
            case 18: // 带工作表的区域：跨多个工作表时不算
                // A sheet-qualified reference counts only when rangeRowCount gives 1 or less, the
                // same count that SHEETS reports.
                setBoolean(evaluator.rangeRowCount(entry) <= 1);
                return;
            default:
                break;
        }
        setBoolean(false);
    }

    // 构造层级引用令牌
    private LevelRef newFormulaNode() {
        return context.allocArrayToken();
    }

    // 取字符串参数
    private String getArgString(Token tok) {
        // Text arguments go through evaluateText; a null result makes CELL and INFO return without
        // pushing.
        return evaluator.evaluateText(tok);
    }

    // 是否公式元胞
    private void evalIsFormulaCell(ArrayList<Token> args) {
        // Any error or non-reference argument falls to setIsFormula's default and pushes false.
        setIsFormula(args.get(0));
    }

    private void setRefValue(Token value) {
        // A stored token is the array result, used where a whole grid is returned instead of a
        // single value.
        context.storeToken(value);
    }

    // 当前工作表或引用所在工作表的序号
    private void evalSheetIndex(ArrayList<Token> args) {
        int count = args.size();
        // With no argument, the current sheet's zero-based index plus one is pushed, so the first
        // sheet gives 1.
        if (count == 0) {
            SheetView view = context.getSheet();
            Workbook book = view.getWorkbook();
            setNumber(book.getSheetIndex(view) + 1);
        } else {
            Token tok = args.get(0);
            // Only the first argument is used.
            evalSheetNumber(tok);
        }
    }

    // 工作簿工作表数或引用的工作表数
    private void evalSheetCount(ArrayList<Token> args) {
        int count = args.size();
        // With no argument, all sheets of the current workbook are counted; otherwise only the
        // sheets of the reference.
        if (count == 0) {
            SheetView sheet = context.getSheet();
            int number = sheet.getWorkbook().getSheetCount();
            setNumber(number);
        } else {
            Token entry = args.get(0);
            evalCount(entry);
        }
    }

    // 区域空元胞计数
    private void evalCountBlanks(ArrayList<Token> args) {
        Token range = args.get(0);
        // A reference for which rangeRowCount gives more than 1 is rejected with error 7 before
        // any cell is read.
        if (evaluator.rangeRowCount(range) > 1) {
            setErrorCode((short) 7);
            return;
        }
        FormulaToken ftoken = FormulaToken.fromToken(range, context.getSheet());
        if (ftoken == null) {
            setErrorCode((short) 7);
            return;
        }
        // sr and sc hold the zero-based top-left row and column of the range.
        int sr = 0;
        int sc = 0;
        if (ftoken != null) {
            sr = ftoken.indexA;
            sc = ftoken.indexB;
        }
        int rowCount = CellValueCalc.getRowCount(range);
        int colCount = CellValueCalc.getColumnCount(range);
        double count;
        // When the calculator has no current sheet, each cell is visited through the shared
        // iterator; otherwise the worksheet's used extent lets empty stretches be counted without
        // reading them.
        SheetView worksheet = evaluator.getCurrentSheet();
        if (worksheet == null) {
            // 逐格遍历引用区域
            int blanks = 0;
            // The iterator is shared by the calculator and is set up again by init before each
            // use.
            RangeCellIterator iter = evaluator.tempStringsA;
            for (boolean moved = iter.init(context.getSheet(), range, false, false)
                    ; moved; moved = iter.next()) {
                Object value = iter.getValue();
                if (CellValueCalc.isErrorValue(value)) {
                    setErrorCode((short) 14);
                    return;
                }
                // Both a missing value and an empty string count as blank.
                if (value == null || ((value instanceof String) && "".equals(value))) {
                    blanks++;
                }
            }
            count = blanks;
        } else {
            int lastRow = worksheet.getLastRow();
            int lastCol = worksheet.getLastColumn();
            // When the range starts past the used rows or columns, every cell counts as blank, so
            // a 3 by 4 range there gives 12.
            if (lastRow < sr + 1 || lastCol < sc + 1) {
                // 区域在已用范围之外，全部计为空白
                count = rowCount * colCount;
            } else {
                int blanks = 0;
                int endCol = sc + colCount - 1;
                for (int i = 0; i < rowCount; i++) {
                    int row = i + sr;
                    int rowEnd = worksheet.getRowLastColumn(row);
                    // A row whose data ends before the range's first column adds the full range
                    // width.
                    if (rowEnd < sc + 1) { // 该行在区域内无数据
                        blanks += colCount;
                    } else {
                        // limit is one past the range's last column; for B2:D3, sc is 1 and
                        // colCount 3, so endCol is 3 and limit 4.
                        int limit = endCol + 1;
                        if (limit > rowEnd) {
                            // 超出该行末列的单元格计为空白
                            blanks += limit - rowEnd;
                        } else {
                            // With rowEnd 3 and limit 4, one trailing cell is counted blank and
                            // only columns 1 and 2 are read; when rowEnd is 4 or more it is cut
                            // back to 4.
                            rowEnd = limit;
                        }
                        for (int j = sc; j < rowEnd; j++) {
                            Object value = worksheet.getCellValueResolved(row, j);
                            // An error value in a scanned cell pushes error 14 and discards the
                            // partial count.
                            if (CellValueCalc.isErrorValue(value)) {
                                setErrorCode((short) 14);
                                return;
                            }
                            if (value == null || ((value instanceof String) && "".equals(value))) {
                                blanks++;
                            }
                        }
                    }
                }
                count = blanks;
            }
        }
        setNumber(count);
    }

    // INFO：取系统或工作簿信息，如目录、版本等
    private void evalInfoString(ArrayList<Token> args) {
        Token argToken = args.get(0);
        // The argument is compared as text without regard to case; a null result pushes nothing.
        String argStr = getArgString(argToken);
        if (argStr == null) {
            return;
        }
        String result;
        if (argStr.equalsIgnoreCase("osversion")) { // 操作系统版本
            StringBuilder sb = new StringBuilder();
            // osversion joins the os.name, os.arch and os.version system properties with single
            // spaces.
            sb.append(System.getProperty("os.name")); // 操作系统名
            sb.append(" ");
            sb.append(System.getProperty("os.arch")); // 体系结构
            sb.append(" ");
            sb.append(System.getProperty("os.version")); // 操作系统版本
            result = sb.toString();
        } else if (argStr.equalsIgnoreCase("system")) { // 系统类型
            result = System.getProperty("os.name");
        } else if (argStr.equalsIgnoreCase("directory")) { // 目录
            String bookName = evaluator.getSheetData(DocumentRegistry.getActiveBinder()).getBookName();
            // directory keeps the active book's name up to and including its last separator.
            result = bookName.substring(0, bookName.lastIndexOf(File.separator) + 1);
        } else if (argStr.equalsIgnoreCase("origin")) { // 引用基准位置
            SheetView sheet = evaluator.getSheet2(DocumentRegistry.getActiveBinder());
            ac orig = new ac(0, 0);
            // 从当前视图左上角单元格起向后跳过满足条件的行与列
            orig.x = sheet.getViewRow(sheet.getWorkbook().getActiveViewID(), 0);
            orig.y = sheet.getViewColumn(sheet.getWorkbook().getActiveViewID(), 0);
            while (sheet.isRowEmpty(orig.x) && orig.x < DefaultAttrs.maxRow) {
                orig.x++;
            }
            while (sheet.isColumnEmpty(orig.y) && orig.y < DefaultAttrs.maxCol) {
                orig.y++;
            }
            // The text depends on the reference style: R1C1 mode gives "$A:R" followed by row and
            // column numbers, so row 0 and column 2 give "$A:R1C3"; otherwise it gives "$A:$", the
            // column name, "$" and the one-based row.
            if (EditUndoHelper.isRCMode()) {
                StringBuilder sb = new StringBuilder();
                sb.append("$A:R");
                sb.append(orig.x + 1);
                sb.append("C");
                sb.append(orig.y + 1);
                result = sb.toString();
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("$A:$");
                sb.append(FormulaFormatter.columnName(orig.y));
                sb.append("$");
                sb.append(orig.x + 1);
                result = sb.toString();
            }
        } else if (argStr.equalsIgnoreCase("totmem_jvm")) { // 内存总数
            // The memory values come from the Java runtime, so they describe the virtual machine
            // and not the whole device; used memory is total minus free.
            double memtot = Runtime.getRuntime().totalMemory();
            setNumber(memtot);
            return;
        } else if (argStr.equalsIgnoreCase("memavail_jvm")) { // 可用内存
            double freemem = Runtime.getRuntime().freeMemory();
            setNumber(freemem);
            return;
        } else if (argStr.equalsIgnoreCase("memused_jvm")) { // 已用内存
            double memutil = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
            setNumber(memutil);
            return;
        } else if (argStr.equalsIgnoreCase("numfile")) { // 工作表总数
            DoorsDocument doc = DocumentRegistry.getActiveBinder();
            // The book is found in the registry by the active book's name, and the number pushed
            // is that book's sheet count.
            double wbnum = DocumentRegistry.findBinder(evaluator.getSheetData(doc).getBookName())
                    .getWorkBook().getSheetCount();
            setNumber(wbnum);
            return;
        } else if (argStr.equalsIgnoreCase("release")) { // 版本号
            result = SystemConfig.getVersion();
        } else if (argStr.equalsIgnoreCase("recalc")) { // 重新计算模式
            // Any undo state other than 1 gives the automatic label; 1 gives the manual label.
            result = EditUndoHelper.getUndoState() != 1 ? OptionStrings.automaticLabel
                    : OptionStrings.manualLabel;
        } else {
            // An unknown info type pushes error 7.
            setErrorCode((short) 7);
            return;
        }
        setText(result);
    }

    // TYPE：取值类型码，数值1、文本2、逻辑值4、错误值16、数组64，其它128
    private void evalTypeCode(ArrayList<Token> args) {
        double result;
        Token range = args.get(0);
        short code = range.getCode();
        // Error 14 is passed through; any other error token gives 16 without being evaluated.
        if (code == 14) {
            setErrorCode(code);
            return;
        } else if (CellValueCalc.isErrorCode(code)) // 错误令牌直接取16
            result = 16;
        else {
            CellRange arrayRange = context.getArrayRange();
            // Inside an array formula, a range of more than one cell is treated as an array, so
            // B2:C2 gives 64 while a single cell B2 gives its value's type.
            boolean flag = (code == 4 || code == 18) && arrayRange != null;
            // 数组公式中的多单元格区域按数组处理
            if (flag && (CellValueCalc.getColumnCount(range) != 1 || CellValueCalc.getRowCount(range) != 1)) {
                code = 16;
            }
            if (code == 16) {
                result = 64;
            } else {
                // An empty value counts as a number and gives 1.
                Object obj = evaluator.fetchValue(range);
                if (obj == null || obj instanceof Number)
                    result = 1;
                else if (obj instanceof String)
                    result = 2;
                else if (obj instanceof Boolean)
                    result = 4;
                else if (obj instanceof FormulaCommonError) {
                    short type = (short) ((FormulaCommonError) obj).getErrorType();
                    // An error value of code 14 is passed through instead of giving 16.
                    if (type == 14) {
                        setErrorCode(type);
                        return;
                    }
                    result = 16;
                } else {
                    result = 128;
                }
            }
        }
        setNumber(result);
    }

    // 信息函数分派
    void evaluate(short function, ArrayList<Token> args) {
        // NA, SHEET and SHEETS are handled before the argument check because they can be called
        // with no arguments.
        if (function == 726) { // NA
            setValueError();
            return;
        }
        if (function == 729) { // SHEET工作表序号
            evalSheetIndex(args);
            return;
        }
        if (function == 730) { // SHEETS工作表数
            evalSheetCount(args);
            return;
        }
        // Every other function needs at least one argument; none pushes error 9.
        if (args.size() < 1) {
            setErrorCode((short) 9);
            return;
        }
        switch (function) {
            case 711: // CELL
                // CELL looks up sheets through the document that the registry reports as the
                // active binder.
                evalInfoType(DocumentRegistry.getActiveBinder(), args);
                break;
            case 712: // COUNTBLANK 统计区域中的空元胞数
                evalCountBlanks(args);
                break;
            case 713: // ERROR.TYPE 错误类型确定
                evalErrorCode(args);
                break;
            case 714: // INFO
                evalInfoString(args);
                break;
            case 710: // ISEVEN
            case 724: // ISODD
                evalParity(args, function);
                break;
            case 715:
            case 716:
            case 717:
            case 718:
            case 719:
            case 720:
            case 721:
            case 723:
                // The function code itself is passed as the mode, and evalTypeCheck picks the test
                // from it.
                evalTypeCheck(args, (int) function);
                break;
            case 722: // ISREF
                evalIsReference(args);
                break;
            case 725: // N
                evalNumeric(args);
                break;
            case 727: // TYPE
                evalTypeCode(args);
                break;
            case 728: // ISFORMULA
                evalIsFormulaCell(args);
                break;
            // An unlisted function code pushes nothing.
            default:
                break;
        }
    }
}
