/*
 * Drives the spreadsheet formula bar. A single static FTextArea mirrors the active cell editor,
 * and this object listens to that text area's caret and to range selections on the sheet. Caret
 * updates split the editor text at the caret into oldFront and oldBack, set formula-mode flags,
 * and show the function-name list and syntax tip. changeSelectRange and the insert methods later
 * splice ranges or names between those two halves. refreshBarStatus rebuilds the enable and
 * visible bit masks, the address and the formula text, then pushes them through updateStatus.
 * addFunction either writes aggregate formulas straight into cells as one compound undo edit or
 * opens the editor with a guessed argument range; showBracket highlights matching parentheses.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.b.b;
import com.android.a.a.g;
import com.android.a.a.j;

import emo.book.model.CellEditor;
import emo.book.model.FormulaBarListener;
import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import app.table.action.CaretListener;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.FormatException;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.UndoManager;
import emo.ebeans.SizeUtil;
import emo.interfacekit.table.FTControlUtil;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.Utils;
import emo.resource.object.LocalizationConstsObj;
import emo.resource.label.CommandLabels;
import emo.resource.option.FormulaStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.SimpleTextInputConnection;
import emo.simpletext.control.WordSource;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.d.dialog.BaseDialog;
import emo.ss.explain.FormulaBarView;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.embed.SheetView;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula2.FunctionSyntax;
import emo.ss.formula.FormulaFormatter;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.event.SelectRangeEvent;
import emo.ss.model.event.SelectRangeListener;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.RangeFiller2;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.model.undo.SSStateEdit;
import emo.sheet.data.Formula;
import emo.ss1.filter.FilterState;
import emo.style.FormulaToken;
import emo.style.DoorRecord;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.ErrorLog;
import emo.system.MessageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class FormulaBar implements b, Disposable, FormulaBarListener, CaretListener, SelectRangeListener {
    private Context mContext;
    /**
     * Static, so every FormulaBar shares one text area. Each constructor call replaces it and
     * dispose sets it to null, which affects every instance at once; most methods dereference it
     * without a null check.
     */
    public static FTextArea formula;
    private FormulaBarView messagePanel;
    private String addrText;
    private String formulaText;
    /**
     * Bit masks rebuilt from zero (enable) or from 2|16|32 (visible) on every refreshBarStatus
     * call and then handed to setEnable and setVisible through updateStatus.
     */
    private int enable;
    private int visible;
    private String[] definedNames;
    private String[] currentFuncNames;
    private FunctionListPane funcListPane;
    private FormulaBarViewInteractive formulaBarViewInteractive;
    private boolean messageShow;
    /**
     * State kept by showBracket between calls: the colour and positions of the last highlighted
     * brackets and the formula length at that time, so the next call can restore those characters
     * before highlighting new ones; -1 in lastTextLength means no length is stored.
     */
    private g lastFontColor;
    private int lastR;
    private int lastL;
    private int lastTextLength;
    private int FORMULA_HEIGHT;
    /**
     * Captured by showSelectListPane while a cell is being edited and consumed by replaceText, so
     * replaceText depends on showSelectListPane having run first for the same edit.
     */
    private long startOffset;
    private long endOffset;
    private String text;
    /**
     * Text before and after the caret or selection in the cell editor, recomputed by caretUpdate
     * and selectFunctionParamt; changeSelectRange and addFunction insert new text between them.
     * editingStopped resets both to empty, while dispose sets them to null.
     */
    private String oldFront = "";
    private String oldBack = "";
    /**
     * Scratch buffer reused by processSpecial; it is cleared at the start of each call, so the
     * returned String must be taken before the next call.
     */
    private StringBuffer buff;
    /**
     * Set by the private showFunctionNames when it finds a name prefix: the full editor text and
     * the [start, end) span of that prefix. insertFunctionName reads them to splice the chosen
     * name in.
     */
    private String editText;
    private int funcNameStart;
    private int funcNameEnd;
    boolean execute;
    boolean dFunction;
    boolean showFunction;
    private String selectRangeStr;
    /**
     * While true, caretUpdate returns at once; setFormula(text, true) and editingStopped raise it
     * around programmatic text changes so those changes do not re-run the formula-mode logic.
     */
    private boolean eventFlag;
    private boolean isExtend;
    boolean formulaBarEnable;
    /**
     * Filled by FunctionSyntax.splitForDisplay with positions inside the formula; showFuntionTip
     * uses the first entry to place the tip under the function start.
     */
    private IntArrayList funcPos;
    public BaseDialog editFunction;
    /**
     * Gate for disPlayFormulaBorder; addFunction clears it while opening the editor so border
     * requests during that step are ignored, then shows the border once at the end.
     */
    private boolean isDisplay;
    /**
     * Toggled on entry to and exit from caretUpdate. It is also forced to true by
     * changeSelectRange while it replaces text and set through setCaretUpdateFlag, which changes
     * which branch caretUpdate takes.
     */
    private boolean flag;
    private boolean selectParam;
    boolean isF2;
    public boolean fontInit;
    boolean canProcessItemEvent;

    /**
     * Builds the shared text area, installs the input connection, turns off its document-level
     * undo and auto-correct, and registers this object as its caret listener, so caretUpdate
     * starts firing as soon as the text area's caret moves.
     */
    public FormulaBar(Context context) {
        this.isDisplay = true;
        this.FORMULA_HEIGHT = SizeUtil.scale(40);
        this.buff = new StringBuffer();
        this.execute = true;
        this.formulaBarEnable = true;
        this.canProcessItemEvent = true;
        this.mContext = context;
        com.android.a.a.k font = new com.android.a.a.k(DefaultAttrs.defaultFontName, 0, Utils.dip2px(context, 18.0f));
        formula = new FTextArea(context, 600, 80, false);
        // Must follow the assignment above: getInput reads the input connection from the new text
        // area and creates one bound to it when none exists.
        formula.installInput(this.getInput());
        formula.setFormulaEditor(true);
        // Detaches the text area's own undo manager from its document, so edits in the bar are not
        // recorded there.
        formula.getDocument().removeUndoListener(formula.getUndoManager());
        formula.setNeedAutoCorrect(false);
        formula.setFont(font);
        formula.setViewBackground(g.c);
        formula.addCaretListener(this);
        this.funcListPane = new FunctionListPane(this.mContext, this);
        this.formulaBarViewInteractive = new FormulaBarViewInteractive(this.mContext, this);
    }

    /**
     * Converts a parsed reference token into a CellRange, treating an end index of -1 as "same as
     * start". For example, indexA=3, indexB=2, indexC=-1, indexD=-1 yields the single cell
     * CellRange(3, 2, 3, 2).
     */
    public static void addOneRange(Vector vector, FormulaToken result) {
        int startRow = result.indexA;
        int startColumn = result.indexB;
        int endRow = result.indexC;
        int endColumn = result.indexD;
        if (endRow == -1) {
            endRow = startRow;
        }

        if (endColumn == -1) {
            endColumn = startColumn;
        }

        vector.add(new CellRange(startRow, startColumn, endRow, endColumn));
    }

    /**
     * Decides whether a total may be written at (row, column). It returns false when the range
     * found at that cell spans exactly the block's columns (byRow) or rows. Otherwise it returns
     * true only if some cell before the target, in the same row (byRow) or the same column, has
     * non-empty text. For example, with byRow, startColumn 0 and column 3, the result is true if
     * any of columns 0 to 2 in that row holds text.
     */
    private boolean canAutoSum(SheetView tabLE, int startRow, int startColumn, int endRow, int endColumn, int row,
            int column, boolean byRow) {
        Object value = tabLE.getCellValue(row, column);
        if (value != null) {
            value.toString();
        }

        CellRange range = SheetLayoutUtil.findRangeAt(tabLE.getActiveSheet(), row, column);
        // byRow scans leftward cells of the row; the else branch scans upward cells of the column,
        // each stopping at the first non-empty one.
        if (byRow) {
            if (range != null && range.getStartColumn() == startColumn && range.getEndColumn() == endColumn) {
                return false;
            }

            for (int index = startColumn; index < column; index++) {
                value = tabLE.getCellValue(row, index);
                String cellText;
                if (value == null) {
                    cellText = "";
                } else {
                    cellText = value.toString();
                }

                if (cellText != null && cellText.length() != 0) {
                    return true;
                }
            }
        } else {
            if (range != null && range.getStartRow() == startRow && range.getEndRow() == endRow) {
                return false;
            }

            for (int index = startRow; index < row; index++) {
                value = tabLE.getCellValue(index, column);
                String cellText;
                if (value == null) {
                    cellText = "";
                } else {
                    cellText = value.toString();
                }

                if (cellText != null && cellText.length() != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shows the message with the given key and redraws the sheet view.
     */
    public static void error(SheetView table) {
        MessageDialog.showOnUiThread("w10225");
        table.refreshView();
    }

    /**
     * Returns true when the first character is a formula prefix and the current character is an
     * operator or separator (ASCII or fullwidth), meaning a reference can follow directly. Because
     * && binds tighter than ||, '@' and its fullwidth form return true whatever the first
     * character is. addFunction and selectFunctionParamt use this to decide whether a '+' or
     * separator must be inserted.
     */
    private boolean getFlag(char first, char current) {
        return SheetLayoutUtil.isFormulaPrefix(first) && (current == '+' || current == '-' || current == '=' || current == '*'
                || current == '^' || current == '/' || current == '&' || current == CellFormatUtil.getLocalDecimalSeparator()
                || current == '<' || current == '>' || current == '(' || current == '!' || current == '.' || current == ':'
                || current == ' ' || current == '\uff0b' || current == '\uff0d' || current == '\uff1d' || current == '\uff0a'
                || current == '\uff3e' || current == '\uff0f' || current == '\uff06' || current == '\uff0c'
                || current == '\uff1c' || current == '\uff1e' || current == '\uff08' || current == '\uff01'
                || current == '\uff0e' || current == '\uff1a' || current == '\ue5b5') || current == '@'
                || current == '\uff20';
    }

    /**
     * Delimiter set used only by showHelp's word scan. Unlike getFlag(char), it excludes space,
     * tab, newline, '.' and the fullwidth forms, so those characters stay inside the scanned word.
     */
    private boolean getFlag1(char ch) {
        return ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '\uff20' || ch == '#' || ch == '$' || ch == '%'
                || ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+'
                || ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':'
                || ch == ';' || ch == '"' || ch == '\'' || ch == '<' || ch == CellFormatUtil.getLocalDecimalSeparator()
                || ch == '>' || ch == '?' || ch == '/';
    }

    /**
     * Chooses what must precede a range appended to front. It counts parentheses in every
     * character but the last. If the last character is not a closing bracket but is a delimiter
     * per getFlag, nothing is needed ('\0'). Otherwise unbalanced brackets give the local
     * separator and balanced ones give '+'. For example, "=SUM(" returns '\0', "=SUM(A1" returns
     * the separator because of one open and zero closed, and "=A1" returns '+'. front must be
     * non-empty; changeSelectRange passes at least "=".
     */
    private char getFrontRangeString(String front) {
        int length = front.length();
        int openCount = 0;
        int closeCount = 0;

        for (int index = length - 2; index >= 0; index--) {
            char ch = front.charAt(index);
            if (ch == ')' || ch == '\uff09') {
                closeCount++;
            }

            if (ch == '(' || ch == '\uff08') {
                openCount++;
            }
        }

        char last = front.charAt(length - 1);
        if (last != ')' && last != '\uff09') {
            if (getFlag(last)) {
                return '\0';
            }
            return closeCount != openCount ? CellFormatUtil.getLocalDecimalSeparator() : '+';
        }
        return closeCount != openCount ? CellFormatUtil.getLocalDecimalSeparator() : '+';
    }

    /**
     * In RC reference mode the letters r, R, c and C also end a name, so row and column markers
     * are not treated as part of a function name.
     */
    private boolean getRCFlag(char ch) {
        return EditUndoHelper.isRCMode() ? getSepFlag(ch) || ch == 'r' || ch == 'R' || ch == 'c' || ch == 'C' : getSepFlag(ch);
    }

    /**
     * Fills formulaText and addrText for the cursor cell. Among several selected ranges it uses
     * the last one that contains the cursor, and with a single range it uses that range. A defined
     * name covering the range is preferred unless mode is 1. A range equal to a merged area takes
     * the name of its top-left cell. Otherwise an address is formatted from the range size.
     */
    private void getSelectRangeInfo(SheetView tabLE, Workbook workBook, Sheet sheet, Object cellValue, int row, int column,
            int mode) {
        // The displayed text is blanked when the sheet is protected, the cell style's spacingAfter
        // flag is set and the value is a ValueWrapper; in every other case the cell is formatted
        // normally.
        this.formulaText = sheet.isProtectedSheet() && sheet.getCellStyle(row, column).spacingAfter
                && cellValue instanceof ValueWrapper ? ""
                : SheetView.formatCellText(workBook, (emo.book.model.SheetView) sheet, row, column, cellValue, sheet.getCellStyle(row, column), false);
        Vector<CellRange> selectVector = tabLE.getSelectVector();
        Vector<CellRange> mergedRanges = sheet.getMergedRanges();
        boolean merged = false;
        int mergedCount;
        if (mergedRanges == null) {
            mergedCount = 0;
        } else {
            mergedCount = mergedRanges.size();
        }
        if (selectVector != null) {
            int size = selectVector.size();
            if (size > 0) {
                int index = size - 1;
                CellRange range = selectVector.get(index);
                if (size > 1) {
                    // Walks backward so the most recently added range containing the cursor wins;
                    // if none contains it, range stays the last entry.
                    for (; index >= 0; index--) {
                        CellRange candidate = selectVector.get(index);
                        if (candidate != null && candidate.contains(row, column)) {
                            range = candidate;
                            break;
                        }
                    }
                }

                if (range == null) {
                    return;
                }

                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();
                // Defined-name lookup runs only for a single selection; with several ranges only
                // the merged-area test is done, so addrText stays as refreshBarStatus left it
                // unless the fallback below fills it.
                if (size == 1) {
                    NamedRangeManager names = NamedRangeManager.getManager(workBook);
                    String cellName = null;
                    String rangeName;
                    if (mode == 1 || names == null) {
                        rangeName = null;
                    } else {
                        rangeName = names.getRangeName((emo.book.model.SheetView) sheet, startRow, startColumn, endRow, endColumn);
                    }
                    this.addrText = rangeName;
                    // A null name here means no defined name matched; the selection is then
                    // compared with each merged area, and a match replaces the name with that of
                    // the top-left cell, which may also be null.
                    if (rangeName == null) {
                        for (int i = 0; i < mergedCount; i++) {
                            CellRange mergedRange = mergedRanges.get(i);
                            if (mergedRange.getStartRow() == startRow && mergedRange.getStartColumn() == startColumn
                                    && mergedRange.getEndRow() == endRow && mergedRange.getEndColumn() == endColumn) {
                                if (mode != 1 && names != null) {
                                    cellName = names.getRangeName((emo.book.model.SheetView) sheet, startRow, startColumn, startRow, startColumn);
                                }
                                this.addrText = cellName;
                                merged = true;
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < mergedCount; i++) {
                        CellRange mergedRange = mergedRanges.get(i);
                        if (mergedRange.getStartRow() == startRow && mergedRange.getStartColumn() == startColumn
                                && mergedRange.getEndRow() == endRow && mergedRange.getEndColumn() == endColumn) {
                            merged = true;
                            break;
                        }
                    }
                }

                // Local copy shadows the field; an empty or null name falls through to a formatted
                // address.
                String addrText = this.addrText;
                if (addrText == null || addrText.length() == 0) {
                    int columns;
                    int rows;
                    // A merged selection is reported as one cell (1×1) so only its top-left
                    // address appears. A plain 3-row by 2-column selection gives rows=3 and
                    // columns=2.
                    if (merged) {
                        columns = 1;
                        rows = 1;
                    } else {
                        columns = endColumn - startColumn + 1;
                        rows = endRow - startRow + 1;
                    }
                    this.addrText = CellTextUtil.formatRangeAddress(0, 0, startColumn, startRow, columns, rows,
                            EditUndoHelper.rcMode, EditUndoHelper.rcMode);
                }
            }
        }
    }

    /**
     * Returns the index of the first child whose display text matches name, -1 when only the
     * object itself matches, and -2 when nothing matches.
     */
    private int getSelectedObjectType(EditableObject object, String name) {
        EditableObject[] children = object.getChildObjects();
        if (children != null) {
            int length = children.length;

            for (int index = 0; index < length; index++) {
                if (CellTextUtil.equalsNormalized(ShapeUtils.getDisplayText(children[index]), name)) {
                    return index;
                }
            }
        }

        String displayText = ShapeUtils.getDisplayText(object);
        return CellTextUtil.equalsNormalized(displayText, name) ? -1 : -2;
    }

    /**
     * Tells whether a cell may take or already holds an aggregate total. Empty cells return true.
     * A non-empty ValueWrapper is reformatted to formula text first. The cell then counts when its
     * text is at least 6 characters and contains "=RANGE(", "=SUM(", "=COUNT(", "=COUNTA(",
     * "=MIN(" or "=MAX(" anywhere, or "=AVERAGE(" with a final ')'. It also counts when the text
     * is at least 11 characters, starts with "=SUBTOTAL(" case-insensitively and ends with ')'.
     */
    private boolean isAutoSum(SheetView tabLE, int row, int column) {
        Object value = tabLE.getCellValue(row, column);
        String cellText;
        if (value == null) {
            cellText = "";
        } else {
            cellText = value.toString();
        }

        // Only a non-empty cell reaches the pattern test; null values become "" and take the else
        // branch.
        if (cellText != null && cellText.length() != 0) {
            if (value instanceof ValueWrapper) {
                cellText = FormulaFormatter.formatFormula((ValueWrapper) value, tabLE.getActiveSheet(), row, column);
                cellText = cellText.trim();
            }

            // Because && binds tighter than ||, the trailing ')' test applies to the AVERAGE and
            // SUBTOTAL alternatives only.
            return cellText != null && cellText.length() >= 6 && (cellText.indexOf("=RANGE(") != -1
                    || cellText.indexOf("=SUM(") != -1 || cellText.indexOf("=COUNT(") != -1
                    || cellText.indexOf("=COUNTA(") != -1 || cellText.indexOf("=MIN(") != -1
                    || cellText.indexOf("=MAX(") != -1
                    || cellText.indexOf("=AVERAGE(") != -1
                    && CellTextUtil.equalsNormalized(cellText.substring(cellText.length() - 1), ")")
                    || cellText != null && cellText.length() >= 11
                    && CellTextUtil.equalsNormalized(cellText.substring(0, 10).toUpperCase(), "=SUBTOTAL(")
                    && CellTextUtil.equalsNormalized(cellText.substring(cellText.length() - 1), ")"));
        } else {
            return true;
        }
    }

    /**
     * Maps code points above 61440 down by 61440 and keeps others unchanged, one char per index.
     * For example, 61505 becomes 65. setFormula(text, font) applies it only for symbol fonts.
     */
    private String processSpecial(String source) {
        this.buff.setLength(0);
        int length = source.length();

        for (int index = 0; index < length; index++) {
            int codePoint = source.codePointAt(index);
            if (codePoint > 61440) {
                codePoint -= 61440;
            }

            this.buff.append((char) codePoint);
        }

        return this.buff.toString();
    }

    private void selectRangeOrObject(SheetView tabLE, String name) {
    }

    /**
     * Restyles a word other than the shared text area: the whole span from offset loses bold and
     * shading and takes one font colour, then the characters at leftPos and rightPos are made
     * bold. A position of 0 means "none", so a bracket at index 0 is never bolded.
     */
    private void showBracketBold(STWord word, long offset, int leftPos, int rightPos) {
        if (word != formula) {
            int length = word.getText().length();
            Document2 document = word.getDocument();
            STAttrStyleManager styleManager = document.getAttributeStyleManager();
            SimpleAttributeSet attrset = new SimpleAttributeSet();
            short[] shading = new short[0];
            shading = styleManager.setShadingBackground((g) null, shading);
            shading = styleManager.setShadingForeground((g) null, shading);
            shading = styleManager.setShadingIndex(0, shading);
            styleManager.setBold(attrset, false);
            styleManager.setCharShading(attrset, shading);
            styleManager.setFontColor(attrset, g.k);
            document.setLeafAttributes(offset, length, attrset);
            styleManager.setBold(attrset, true);
            // Positions are relative to the word's text, so offset is added to reach document
            // coordinates.
            if (leftPos != 0) {
                document.setLeafAttributes(leftPos + offset, 1L, attrset);
            }

            if (rightPos != 0) {
                document.setLeafAttributes(rightPos + offset, 1L, attrset);
            }

            word.startViewEvent();
        }
    }

    private void showFunctionDialog(Sheet sheet, String name, int position) {
    }

    /**
     * Offers completion for the name being typed before the caret. It walks back from offset-1 to
     * the nearest delimiter per getRCFlag and takes the text after it as an upper-cased prefix. It
     * lists every known function name starting with that prefix and shows the list under the text.
     * It returns true only when the list is shown; otherwise it hides the list and clears
     * currentFuncNames.
     */
    private boolean showFunctionNames(SheetView tabLE, String funcName, int offset, STWord word, SheetCellEditor cellEditor) {
        // 检查offset-1是否在有效范围内
        int tempOffset = offset - 1;
        if (tempOffset >= 0 && tempOffset < funcName.length()) {
            char currentChar = funcName.charAt(tempOffset);

            int start;
            // 找到函数名称的起始位置
            for (start = tempOffset; !getRCFlag(currentChar) && start > 0; currentChar = funcName.charAt(start)) {
                start--;
            }

            // start equal to tempOffset means the caret sits right after a delimiter, so there is
            // no prefix and the list is hidden.
            if (start < tempOffset) {
                this.editText = funcName;
                this.funcNameStart = start + 1;
                this.funcNameEnd = offset;
                String namePrefix = funcName.substring(this.funcNameStart, offset).toUpperCase(); // 函数名前缀

                String[] funcNames = LocalizationConstsObj.FUNCTION_NAME_ARRAY;
                int funcCount = funcNames.length;
                ArrayList<String> filteredFuncs = new ArrayList<>();

                // 根据前缀过滤函数名称
                for (int i = 0; i < funcCount; i++) {
                    if (funcNames[i].indexOf(namePrefix) == 0) {
                        filteredFuncs.add(funcNames[i]);
                    }
                }

                if (filteredFuncs.size() > 0) {
                    if (this.funcListPane == null) {
                        this.funcListPane = new FunctionListPane(tabLE.getContext(), this);
                    }

                    // Reuses the array when its length already fits; toArray then overwrites every
                    // slot before sorting.
                    if (this.currentFuncNames == null || this.currentFuncNames.length != filteredFuncs.size()) {
                        this.currentFuncNames = new String[filteredFuncs.size()];
                    }
                    filteredFuncs.toArray(this.currentFuncNames);
                    CharCodes.sort(this.currentFuncNames);

                    int x;
                    int y;
                    int[] location = new int[2];
                    // Compact layout places the list below the text area, at its screen position
                    // plus the caret offset and a 5-unit scaled gap. The other layout offsets the
                    // caret rectangle by the formula bar parent's position.
                    if (tabLE.getSsMainControl().isCompact()) {
                        int caretX = formula.modelToView(this.funcNameStart, false).a;
                        formula.getLocationOnScreen(location);
                        x = location[0] + caretX;
                        y = location[1] + formula.getHeight();
                        y += SizeUtil.scale(5);
                    } else {
                        View formulaBarView = formulaBarViewInteractive.getView();
                        ae caretRect = formula.modelToView(formula.getCaretPosition(), false);
                        x = caretRect.a + (int) ((ViewGroup) formulaBarView.getParent()).getX();
                        y = (int) ((ViewGroup) formulaBarView.getParent()).getY() + caretRect.b;
                        y += caretRect.d;
                    }
                    this.funcListPane.initFunctions(this.currentFuncNames);

                    // Measuring with unspecified specs lets the list report its content height,
                    // which is then fixed into its layout params before showing.
                    this.funcListPane.getView().measure(0, 0);
                    this.funcListPane.getView().getLayoutParams().height = this.funcListPane.getView().getMeasuredHeight();
                    // Negative coordinates are clamped to 0 so the popup is never placed off the
                    // top or left edge.
                    if (y < 0) {
                        y = 0;
                    }
                    if (x < 0) {
                        x = 0;
                    }
                    this.funcListPane.showFunctions(x, y, false);
                    return true;
                }

                if (this.funcListPane != null) {
                    this.funcListPane.hideFunctions();
                }
            } else if (this.funcListPane != null) {
                this.funcListPane.hideFunctions();
            }
            this.currentFuncNames = null;
            return false;
        } else {
            if (this.funcListPane != null) {
                this.funcListPane.hideFunctions();
            }
            this.currentFuncNames = null;
            return false;
        }
    }

    /**
     * Shows or hides the syntax tip for the function around the caret. splitForDisplay returns the
     * display pieces and fills funcPos. The tip is positioned under the function start, or stays
     * where the user dragged it, and its maximum width is limited to what remains of the screen to
     * the right.
     */
    private void showFuntionTip(SheetView tabLE, String formulaText, int offset, STWord word, SheetCellEditor cellEditor) {
        if (this.funcPos == null) {
            this.funcPos = new IntArrayList();
        }

        String[] tips = FunctionSyntax.splitForDisplay(formulaText, this.funcPos, offset, tabLE.getActiveSheet());
        // The panel is hidden when there are no tips, when the text before the caret is empty or
        // "=", or when the caret is at the end right after ')'. The empty check comes first, so
        // charAt(offset - 1) is reached only with offset above 0.
        if (tips == null || formula.getText().substring(0, offset).equalsIgnoreCase("")
                || formula.getText().substring(0, offset).equalsIgnoreCase("=")
                || formula.getText().charAt(offset - 1) == ')' && offset == formula.getText().length()) {
            this.getMessagePanel().hide(false);
            this.messageShow = false;
            this.getMessagePanel().setDrag(false);
        } else if (tabLE != null && this.editFunction == null) {
            tabLE.getActiveSheet();
            tabLE.getActiveSheet().getCursorRow();
            tabLE.getActiveSheet().getCursorColumn();
            int locationX;
            int locationY;
            // An undragged panel is positioned from funcPos.at(0). Compact layout places it below
            // the text area plus a 5-unit gap; otherwise it goes below the formula bar's parent,
            // using the caret rectangle when the bar has not been laid out yet and reports height
            // 0.
            if (!this.getMessagePanel().isDrag()) {
                if (offset - 1 < 0 || offset - 1 >= formulaText.length()) {
                    return;
                }

                int funcStart = this.funcPos.at(0);
                int[] location = new int[2];
                if (tabLE.getSsMainControl().isCompact()) {
                    int caretX = formula.modelToView(funcStart, false).a;
                    formula.getLocationOnScreen(location);
                    locationX = caretX + location[0];
                    locationY = location[1] + formula.getHeight() + SizeUtil.scale(5);
                } else {
                    ae caretRect = word.modelToView(cellEditor.getEditStartOffset() + funcStart, false);
                    int caretX = caretRect.a;
                    View formulaContainerView = formulaBarViewInteractive.getFormulaContainerView();
                    View formulaBarView = formulaBarViewInteractive.getView();
                    locationX = caretX + (int) formulaContainerView.getX();
                    int height = formulaBarView.getHeight() == 0 ? caretRect.b + caretRect.d : formulaBarView.getHeight();
                    locationY = (int) ((ViewGroup) formulaBarView.getParent()).getY() + height;
                }
            } else {
                locationX = this.getMessagePanel().getLocationX();
                locationY = this.getMessagePanel().getLocationY();
            }

            j screenSize = MainApp.getInstance().getScreenSize();
            ae screenRect = new ae(0, 0, screenSize.a, screenSize.b);
            // The first screen-size field minus the x position and both paddings; for example
            // 1080, 200, 10 and 10 give 860.
            int maxWidth = screenSize.a - locationX - this.getMessagePanel().getPaddingLeft()
                    - this.getMessagePanel().getPaddingRight();
            this.getMessagePanel().setMaxWidth(maxWidth);
            this.getMessagePanel().setTitle((String) null);
            this.getMessagePanel().showFormula(tabLE, tips, this.funcPos, 2);
            tabLE.getRegionStartRow(tabLE.getActiveRegionViewID());
            tabLE.getRegionStartColumn(tabLE.getActiveRegionViewID());
            tabLE.getRegionEndRow(tabLE.getActiveRegionViewID());
            tabLE.getRegionEndColumn(tabLE.getActiveRegionViewID());
            this.getMessagePanel().showAt(locationX, locationY, screenRect);
            this.messageShow = true;
            this.getMessagePanel().bringToFront();
        }
    }

    /**
     * Collects the word around the caret in the half-width form of the bar text, extending left
     * and right until a getFlag1 character is met. For "=SUM(A1)" with the caret at 3, it gathers
     * "SUM".
     */
    private void showHelp() {
        EditorControl caret = formula.getCaret();
        if (caret == null) {
            return;
        }
        int position = (int) caret.getPosition();
        int length = formula.getText().length();
        String halfWidthText = CellFormatUtil.toHalfWidth(formula.getText());
        String word = "";

        // Reads index-1 going left, so the character just before the caret is included and the
        // scan stops at the first delimiter.
        for (int index = position; index > 0; index--) {
            char ch = halfWidthText.substring(index - 1, index).charAt(0);
            if (this.getFlag1(ch)) {
                break;
            }
            word = ch + word;
        }

        for (int index = position; index < length; index++) {
            char ch = halfWidthText.substring(index, index + 1).charAt(0);
            if (this.getFlag1(ch)) {
                break;
            }
            word = word + ch;
        }

        word.trim().length();
    }

    /**
     * Pushes the fields computed by refreshBarStatus through the public setters in this order;
     * setFormulaEditorText changes the text area only when the text differs from what it shows.
     */
    private void updateStatus(Object cellValue, SheetView tabLE) {
        this.setVisible(this.visible);
        this.setEnable(this.enable);
        this.setAddrText(this.addrText);
        this.setFormulaEditorText(this.formulaText);
    }

    @Override
    public void actionPerformed(com.android.a.a.b.a event) {
    }

    /**
     * Same as addFunction(func, true): the cell changes are recorded as one undoable edit.
     */
    public void addFunction(String func) {
        this.addFunction(func, true);
    }

    /**
     * Runs an aggregate function command on the current selection. While no cell is being edited,
     * it tries to write totals for each selected range directly. Any case it cannot resolve sets
     * openEditor and falls back to opening the cell editor with "=FUNC(" plus a guessed argument
     * range. While a cell is already being edited, it simply commits the edit through
     * enterButtonClick.
     */
    public void addFunction(String func, boolean request) {
        SheetView table = this.getTable();
        if (table != null && this.formulaBarEnable) {
            Workbook book = table.getModel();
            int[] sheetids = book.getSelectID();
            // With an auto filter on the sheet, SUM is written as SUBTOTAL(9, ...) instead of
            // SUM(...); every other function uses "=" + func + "(".
            String header;
            if (FilterState.hasAutoFilter(book.getSheet()) && CellTextUtil.equalsNormalized(func, "SUM")) {
                header = "=SUBTOTAL(9,";
            } else {
                header = "=" + func + "(";
            }
            if (!table.isCellEditing()) {
                // 备份 resetFlag 状态
                final boolean backupFlag = book.getResetFlag();
                book.resetFlag(false);
                //去重复的，保证每个单元格只选择一次
                Vector<CellRange> selectVector = CellTextUtil.dedupeMergeAreas(table.getActiveSheet(), table.getSelectVector());
                // Deep copies of the de-duplicated selection: beforeSelList is the undo state, and
                // afterSel is edited as ranges grow to include the totals, then becomes the new
                // selection.
                final Vector beforeSelList = (Vector) CellTextUtil.deepClone(selectVector);
                Vector afterSel = (Vector) CellTextUtil.deepClone(selectVector);
                Vector<CellRange> forRefresh = new Vector<CellRange>();
                int selVectorLength = selectVector.size();
                CellRange item = null;
                boolean allEmpty = false;
                boolean openEditor = false;
                try {
                    CompoundEdit autoSumEdit = null;
                    if (request) {
                        autoSumEdit = new CompoundEdit();
                    }
                    // 4 is ORed into every createEdit flag only when an undo compound edit is
                    // being built; without request the flags carry no such bit.
                    int styleFlag = autoSumEdit != null ? 4 : 0;
                    rangeLoop:
                    for (int ii = 0; ii < selVectorLength; ii++) {
                        item = selectVector.get(ii);
                        int startRow = item.getStartRow();
                        int startColumn = item.getStartColumn();
                        int endRow = item.getEndRow();
                        int endColumn = item.getEndColumn();
                        if (CellTextUtil.equalsNormalized(func, "RANGE")) {
                            openEditor = true;
                            break;
                        }
                        // A lone single cell, or a single range while the edit mode is 2, cannot
                        // be summed in place and goes to the editor instead.
                        if (selVectorLength == 1) {
                            if (startRow == endRow && startColumn == endColumn) {
                                openEditor = true;
                                break;
                            }
                            if (table.getEditMode() == 2) {
                                openEditor = true;
                                break;
                            }
                        }
                        // A range reaching row index 1048575 or column index 16383, the bounds the
                        // search loops below stop at, is sent to the editor.
                        if (endRow == 1048575 || endColumn == 16383) {
                            openEditor = true;
                            break;
                        }
                        // allEmpty stays true only if every cell of the range formats to empty
                        // text; the scan stops at the first non-empty cell.
                        allEmpty = true;
                        for (int row = startRow; row <= endRow; row++) {
                            for (int column = startColumn; column <= endColumn; column++) {
                                Object targetCellObj = table.getCellValue(row, column);
                                String temp;
                                if (targetCellObj == null) {
                                    temp = "";
                                } else {
                                    temp = targetCellObj.toString();
                                }
                                if (temp != null && temp.length() != 0) {
                                    allEmpty = false;
                                    break;
                                }
                            }
                            if (!allEmpty) {
                                break;
                            }
                        }
                        if (allEmpty) {
                            // For a single range the XOR is true only for a one-row or one-column
                            // strip. An empty 2-D block such as A1:B3 opens the editor, while an
                            // empty A1:A5 continues.
                            if (selVectorLength == 1 && !((endRow == startRow) ^ (endColumn == startColumn))) {
                                openEditor = true;
                                break;
                            }
                            // With both corners on the start cell, getParamstring guesses a
                            // numeric run above or to the left of it. The resulting formula is
                            // evaluated and filled over the whole empty range, anchored at the
                            // start cell.
                            String result = getParamstring(startRow, startColumn, startRow, startColumn, table);
                            if (result != "") {
                                // Applies the same change to every selected sheet, walking the
                                // selection ids from last to first, and recalculates formulas and
                                // links for the written area on each.
                                for (int sheetidc = sheetids.length - 1; sheetidc >= 0; sheetidc--) {
                                    Sheet sheet = book.getSheet(sheetids[sheetidc]);
                                    if (sheet != null) {
                                        Object o = FormulaEvaluator.evaluate(header + result + ")", sheet, startRow, startColumn);
                                        // The evaluator's cached result style, when present,
                                        // becomes a separate style edit over the range, added
                                        // before the value edits.
                                        TextStyle t = FormulaEvaluator.getResultCache();
                                        if (t != null) {
                                            Edit edit = sheet.createEdit(startRow, startColumn, endRow, endColumn, t, styleFlag | 0x401);
                                            if (autoSumEdit != null) {
                                                autoSumEdit.addEdit(edit);
                                            }
                                        }
                                        Edit bodyFillEdit = RangeFiller2.fillRange(book, (emo.book.model.SheetView) sheet, o, t, startRow, startColumn,
                                                endRow, endColumn, startRow, startColumn);
                                        // A null fill edit skips the refresh, recalculation and
                                        // link update for that sheet only.
                                        if (bodyFillEdit == null) {
                                            continue;
                                        }
                                        if (autoSumEdit != null) {
                                            autoSumEdit.addEdit(bodyFillEdit);
                                        }
                                    }
                                    forRefresh.add(new CellRange(startRow, startColumn, endRow, endColumn));
                                    //update the fomulalist and linklist
                                    FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetidc]), startRow, startColumn,
                                            endRow, endColumn, true);
                                    LinkUtils.updateLinks(book, sheet, startRow, startColumn, endRow - startRow + 1,
                                            endColumn - startColumn + 1, true);
                                }
                                continue;
                            }
                            openEditor = true;
                            break;
                        }

                        // 向下找，找到第一行有公式的行号
                        int sumRow = endRow;
                        boolean rowSum;
                        boolean rowFound;
                        // Searches for the row that will hold column totals. rowSum stays true
                        // only while every column's cell at endRow is empty or already an
                        // aggregate. At the first column that fails, sumRow moves down until the
                        // next row's cell passes, and rowFound reports whether that happened
                        // before the bottom bound. sumRow is not reset between columns. For A1:A3
                        // holding 1, 2, 3 with A4 empty, sumRow stays 2 and rowFound is true.
                        if (startRow >= endRow) {
                            rowSum = false;
                            rowFound = false;
                        } else {
                            rowSum = true;
                            rowFound = true;
                            for (int column = startColumn; column <= endColumn; column++) {
                                if (rowSum) {
                                    rowSum = isAutoSum(table, sumRow, column);
                                } else {
                                    rowSum = false;
                                }
                                if (!rowSum) {
                                    for (; 1048575 > sumRow; sumRow++) {
                                        if (isAutoSum(table, sumRow + 1, column)) {
                                            break;
                                        }
                                    }
                                    rowFound = sumRow < 1048575;
                                }
                            }
                        }

                        // 向右找，找到第一列有公式的列号
                        int lastColumn = endColumn;
                        boolean columnSum;
                        boolean columnFound;
                        // Searches for the column that will hold row totals, over rows startRow to
                        // sumRow. columnSum stays true while each endColumn cell is empty or an
                        // aggregate. Only when the row search also failed does endColumn move
                        // right to the next passing column. lastColumn keeps the original right
                        // edge for later use.
                        if (startColumn < endColumn) {
                            columnSum = true;
                            columnFound = true;
                            for (int row = startRow; row <= sumRow; row++) {
                                if (columnSum) {
                                    columnSum = isAutoSum(table, row, endColumn);
                                } else {
                                    columnSum = false;
                                }
                                if (!columnSum && !rowSum && !rowFound) {
                                    for (; 16383 > endColumn; endColumn++) {
                                        if (isAutoSum(table, row, endColumn + 1)) {
                                            break;
                                        }
                                    }
                                    columnFound = endColumn < 16383;
                                }
                            }
                        } else {
                            endColumn = lastColumn;
                            columnFound = false;
                            columnSum = false;
                        }

                        // Dispatches on the search results. Column-only totals go to endColumn.
                        // When both sides already qualify, totals go into both the bottom row and
                        // the right column. A row found below takes column totals, a column found
                        // to the right takes row totals, and anything else opens the editor. The
                        // else branch, where the bottom row qualifies and the right column does
                        // not, writes totals into sumRow.
                        if (!rowSum || columnSum) {
                            if (columnSum && !rowSum) {
                                for (int sheetIndex = sheetids.length - 1; sheetIndex >= 0; sheetIndex--) {
                                    Sheet sheet = book.getSheet(sheetids[sheetIndex]);
                                    if (sheet != null) {
                                        for (int row = startRow; row <= sumRow; row++) {
                                            // Rows where canAutoSum finds nothing to total, or
                                            // where a range spans the whole block width, get no
                                            // formula.
                                            if (!canAutoSum(table, startRow, startColumn, sumRow, endColumn, row, endColumn, true)) {
                                                continue;
                                            }
                                            String sumRangeStr = table.formatRange(row, startColumn, row, endColumn - 1);
                                            Object value;
                                            try {
                                                value = FormulaEvaluator.evaluate(header + sumRangeStr + ")", sheet, row, endColumn);
                                            } catch (Exception ex) {
                                                value = null;
                                            }
                                            TextStyle t = FormulaEvaluator.getResultCache();
                                            if (t != null) {
                                                Edit edit = sheet.createEdit(row, endColumn, row, endColumn, t, styleFlag | 0x401);
                                                if (autoSumEdit != null) {
                                                    autoSumEdit.addEdit(edit);
                                                }
                                            }
                                            // A result of 2 from the range check shows the message
                                            // and returns from the whole method; the finally block
                                            // still restores the reset flag.
                                            if (RangeEditChecker.checkCellRange(getTable().getModel(), row, endColumn) == 2) {
                                                MessageDialog.showOnUiThread("w10203");
                                                return;
                                            }
                                            Edit otherCellEdit = sheet.createEdit(row, endColumn, 1, 1, value, styleFlag | 1 | 0x400);
                                            if (otherCellEdit != null && autoSumEdit != null) {
                                                autoSumEdit.addEdit(otherCellEdit);
                                            }
                                        }
                                    }
                                    forRefresh.add(new CellRange(startRow, endColumn, sumRow, endColumn));
                                    //update the fomulalist and linklist
                                    FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetIndex]), startRow, endColumn,
                                            sumRow, endColumn, true);
                                    LinkUtils.updateLinks(book, sheet, startRow, endColumn, sumRow - startRow + 1, 1, true);
                                }
                            } else if (rowSum && columnSum) {
                                for (int sheetIndex = sheetids.length - 1; sheetIndex >= 0; sheetIndex--) {
                                    Sheet sheet = book.getSheet(sheetids[sheetIndex]);
                                    if (sheet == null) {
                                        continue;
                                    }
                                    for (int column = startColumn; column <= endColumn; column++) {
                                        if (!canAutoSum(table, startRow, startColumn, sumRow, endColumn, sumRow, column, false)) {
                                            continue;
                                        }
                                        String sumRangeStr = table.formatRange(startRow, column, sumRow - 1, column);
                                        Object value;
                                        try {
                                            value = FormulaEvaluator.evaluate(header + sumRangeStr + ")", sheet, sumRow, column);
                                        } catch (Exception ex) {
                                            value = null;
                                        }
                                        TextStyle t = FormulaEvaluator.getResultCache();
                                        if (t != null) {
                                            Edit edit = sheet.createEdit(sumRow, column, sumRow, column, t, styleFlag | 0x401);
                                            if (autoSumEdit != null) {
                                                autoSumEdit.addEdit(edit);
                                            }
                                        }
                                        if (RangeEditChecker.checkCellRange(getTable().getModel(), sumRow, column) == 2) {
                                            MessageDialog.showOnUiThread("w10203");
                                            return;
                                        }
                                        Edit otherCellEdit = sheet.createEdit(sumRow, column, 1, 1, value, styleFlag);
                                        if (otherCellEdit != null && autoSumEdit != null) {
                                            autoSumEdit.addEdit(otherCellEdit);
                                        }
                                    }
                                    forRefresh.add(new CellRange(startRow, startColumn, sumRow, endColumn));
                                    FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetIndex]), sumRow, startColumn,
                                            sumRow, endColumn, true);
                                    LinkUtils.updateLinks(book, sheet, sumRow, startColumn, 1, endColumn - startColumn + 1, true);
                                    for (int row = startRow; row <= sumRow; row++) {
                                        if (!canAutoSum(table, startRow, startColumn, sumRow, endColumn, row, endColumn, true)) {
                                            continue;
                                        }
                                        String sumRangeStr = table.formatRange(row, startColumn, row, endColumn - 1);
                                        Object value = null;
                                        try {
                                            value = FormulaEvaluator.evaluate(header + sumRangeStr + ")", sheet, row, endColumn);
                                        } catch (Exception ex) {
                                        }
                                        TextStyle t = FormulaEvaluator.getResultCache();
                                        if (t != null) {
                                            Edit edit = sheet.createEdit(row, endColumn, row, endColumn, t, styleFlag | 0x401);
                                            if (autoSumEdit != null) {
                                                autoSumEdit.addEdit(edit);
                                            }
                                        }
                                        if (RangeEditChecker.checkCellRange(getTable().getModel(), row, endColumn) == 2) {
                                            MessageDialog.showOnUiThread("w10203");
                                            return;
                                        }
                                        Edit otherCellEdit = sheet.createEdit(row, endColumn, 1, 1, value, styleFlag);
                                        if (otherCellEdit != null && autoSumEdit != null) {
                                            autoSumEdit.addEdit(otherCellEdit);
                                        }
                                    }
                                    forRefresh.add(new CellRange(startRow, endColumn, sumRow, endColumn));
                                    FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetIndex]), startRow, endColumn,
                                            sumRow, endColumn, true);
                                    LinkUtils.updateLinks(book, sheet, startRow, endColumn, sumRow - startRow + 1, 1, true);
                                }
                            } else if (!rowSum && rowFound) {
                                for (int sheetIndex = sheetids.length - 1; sheetIndex >= 0; sheetIndex--) {
                                    Sheet sheet = book.getSheet(sheetids[sheetIndex]);
                                    if (sheet == null) {
                                        continue;
                                    }
                                    sumRow++;
                                    for (int column = startColumn; column <= endColumn; column++) {
                                        if (!canAutoSum(table, startRow, startColumn, sumRow, endColumn, sumRow, column, false)) {
                                            continue;
                                        }
                                        // Steps upward past hidden rows; for A1:A5 with row index
                                        // 4 hidden, the range ends at index 3.
                                        int lastRow = endRow;
                                        for (; table.getActiveSheet().isRowHidden(lastRow); lastRow--) {
                                        }
                                        String sumRangeStr = table.formatRange(startRow, column, lastRow, column);
                                        Object value;
                                        try {
                                            value = FormulaEvaluator.evaluate(header + sumRangeStr + ")", sheet, sumRow, column);
                                        } catch (Exception ex) {
                                            value = null;
                                        }
                                        TextStyle t = FormulaEvaluator.getResultCache();
                                        if (t != null) {
                                            Edit edit = sheet.createEdit(sumRow, column, sumRow, column, t, styleFlag | 0x401);
                                            if (autoSumEdit != null) {
                                                autoSumEdit.addEdit(edit);
                                            }
                                        }
                                        if (RangeEditChecker.checkCellRange(getTable().getModel(), sumRow, column) == 2) {
                                            MessageDialog.showOnUiThread("w10203");
                                            return;
                                        }
                                        Edit otherCellEdit = sheet.createEdit(sumRow, column, 1, 1, value, styleFlag | 1 | 0x400);
                                        if (otherCellEdit != null && autoSumEdit != null) {
                                            autoSumEdit.addEdit(otherCellEdit);
                                        }
                                    }
                                    new CellRange(sumRow, startColumn, sumRow, endColumn);
                                    FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetIndex]), sumRow, startColumn,
                                            sumRow, endColumn, true);
                                    LinkUtils.updateLinks(book, sheet, sumRow, startColumn, 1, endColumn - startColumn + 1, true);
                                }
                            } else if (!columnSum && columnFound) {
                                for (int sheetIndex = sheetids.length - 1; sheetIndex >= 0; sheetIndex--) {
                                    Sheet sheet = book.getSheet(sheetids[sheetIndex]);
                                    if (sheet == null) {
                                        continue;
                                    }
                                    endColumn++;
                                    for (int row = startRow; row <= sumRow; row++) {
                                        if (!canAutoSum(table, startRow, startColumn, sumRow, endColumn, row, endColumn, true)) {
                                            continue;
                                        }
                                        int visibleColumn = lastColumn;
                                        for (; table.getActiveSheet().isColumnVisible(visibleColumn); visibleColumn--) {
                                        }
                                        String sumRangeStr = table.formatRange(row, startColumn, row, visibleColumn);
                                        Object value;
                                        try {
                                            value = FormulaEvaluator.evaluate(header + sumRangeStr + ")", sheet, row, endColumn);
                                        } catch (Exception ex) {
                                            value = null;
                                        }
                                        TextStyle t = FormulaEvaluator.getResultCache();
                                        if (t != null) {
                                            Edit edit = sheet.createEdit(row, endColumn, row, endColumn, t, styleFlag | 0x401);
                                            if (autoSumEdit != null) {
                                                autoSumEdit.addEdit(edit);
                                            }
                                        }
                                        if (RangeEditChecker.checkCellRange(getTable().getModel(), row, endColumn) == 2) {
                                            MessageDialog.showOnUiThread("w10203");
                                            return;
                                        }
                                        Edit otherCellEdit = sheet.createEdit(row, endColumn, 1, 1, value, styleFlag);
                                        if (otherCellEdit != null && autoSumEdit != null) {
                                            autoSumEdit.addEdit(otherCellEdit);
                                        }
                                    }
                                    forRefresh.add(new CellRange(startRow, endColumn, sumRow, endColumn));
                                    FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetIndex]), startRow, endColumn,
                                            sumRow, endColumn);
                                    LinkUtils.updateLinks(book, sheet, startRow, endColumn, sumRow - startRow + 1, 1, true);
                                }
                            } else {
                                // None of the placements applied, so the range is handed to the
                                // interactive editor and the remaining ranges are skipped.
                                openEditor = true;
                                break rangeLoop;
                            }
                        } else {
                            // The bottom row already qualifies and the right column does not: each
                            // qualifying column gets a total in sumRow over rows startRow to
                            // sumRow-1.
                            for (int sheetIndex = sheetids.length - 1; sheetIndex >= 0; sheetIndex--) {
                                Sheet sheet = book.getSheet(sheetids[sheetIndex]);
                                if (sheet != null) {
                                    for (int column = startColumn; column <= endColumn; column++) {
                                        if (!canAutoSum(table, startRow, startColumn, sumRow, endColumn, sumRow, column, false)) {
                                            continue;
                                        }
                                        String sumRangeStr = table.formatRange(startRow, column, sumRow - 1, column);
                                        Object value;
                                        try {
                                            value = FormulaEvaluator.evaluate(header + sumRangeStr + ")", sheet, sumRow, column);
                                        } catch (Exception ex) {
                                            value = null;
                                        }
                                        TextStyle t = FormulaEvaluator.getResultCache();
                                        if (t != null) {
                                            Edit edit = sheet.createEdit(sumRow, column, sumRow, column, t, styleFlag | 0x401);
                                            if (autoSumEdit != null) {
                                                autoSumEdit.addEdit(edit);
                                            }
                                        }
                                        if (RangeEditChecker.checkCellRange(getTable().getModel(), sumRow, column) == 2) {
                                            MessageDialog.showOnUiThread("w10203");
                                            return;
                                        }
                                        Edit otherCellEdit = sheet.createEdit(sumRow, column, 1, 1, value, styleFlag);
                                        if (otherCellEdit != null && autoSumEdit != null) {
                                            autoSumEdit.addEdit(otherCellEdit);
                                        }
                                    }
                                }
                                forRefresh.add(new CellRange(sumRow, startColumn, sumRow, endColumn));
                                FormulaRecalc.recalcSheetRange(book, book.getSheet(sheetids[sheetIndex]), sumRow, startColumn,
                                        sumRow, endColumn, true);
                                LinkUtils.updateLinks(book, sheet, sumRow, startColumn, 1, endColumn - startColumn + 1, true);
                            }
                        }
                        // When the newest undoable edit is an SSStateEdit, the processed range is
                        // replaced in afterSel by a copy stretched to sumRow and endColumn, so the
                        // selection after the command includes the totals.
                        if (autoSumEdit != null) {
                            CompoundEdit undomanager = (CompoundEdit) EditUndoHelper.getUndoManager().editToBeUndone();
                            if (undomanager != null && undomanager instanceof SSStateEdit) {
                                afterSel.remove(item);
                                CellRange newItem = new CellRange(item);
                                newItem.setEndRow(sumRow);
                                newItem.setEndColumn(endColumn);
                                afterSel.add(newItem);
                            }
                        }
                        // Marks the active sheet changed with this flag once per processed range.
                        table.getActiveSheet().markChanged(16777216L);
                    }
                    // Applied even when the loop broke out to open the editor; the editor branch
                    // later resets the selection to the single item.
                    table.getActiveSheet().setSelectVector(afterSel, true);
                    if (!openEditor) {
                        if (autoSumEdit != null) {
                            // Closes the compound edit and records it under a label chosen per
                            // function, so one undo step reverts every sheet and range. The
                            // SSStateEdit then receives the before and after selections.
                            autoSumEdit.end();
                            String name = "";
                            if (func.equals("SUM")) {
                                name = "\u81ea\u52a8\u6c42\u548c";
                            } else if (func.equals("AVERAGE")) {
                                name = FormulaStrings.average;
                            } else if (func.equals("COUNT")) {
                                name = FormulaStrings.count;
                            } else if (func.equals("COUNTA")) {
                                name = "\u8ba1\u6570\u503c";
                            } else if (func.equals("MAX")) {
                                name = FormulaStrings.maximum;
                            } else if (func.equals("MIN")) {
                                name = FormulaStrings.minimum;
                            }
                            EditUndoHelper.recordEdit(autoSumEdit, book, name);
                            SSStateEdit sseedit = (SSStateEdit) (CompoundEdit) EditUndoHelper.getUndoManager().editToBeUndone();
                            sseedit.setSelectVector(beforeSelList, afterSel);
                        }
                        this.refreshBarStatus(0);
                    }
                } finally {
                    book.resetFlag(backupFlag);
                }
                // Editor fallback. For a single range or single-cell item, the argument is guessed
                // from nearby numbers. An all-empty item opens at its start with no argument, and
                // any other case opens at the cursor cell with no argument.
                if (openEditor) {
                    int row = -1;
                    int column;
                    String addressText;
                    if (selVectorLength == 1 || item != null && item.getStartRow() == item.getEndRow()
                            && item.getStartColumn() == item.getEndColumn()) {
                        row = item.getStartRow();
                        column = item.getStartColumn();
                        item.getEndRow();
                        item.getEndColumn();
                        // The search floor is the visible region's first row or column, or 0 when
                        // that region starts at or beyond the active cell.
                        int startrow = table.getRegionStartRow(table.getActiveRegionViewID()) >= table.getActiveRow() ? 0
                                : table.getRegionStartRow(table.getActiveRegionViewID());
                        int startcolumn = table.getRegionStartColumn(table.getActiveRegionViewID()) >= table.getActiveColumn()
                                ? 0 : table.getRegionStartColumn(table.getActiveRegionViewID());
                        //check whether upside cell has data
                        Object topValue;
                        if (row > 0) {
                            topValue = table.getCellValue(row - 1, column);
                        } else {
                            topValue = null;
                        }
                        Object leftValue = column > 0 ? table.getCellValue(row, column - 1) : null;

                        // top and left tell whether a Long, Double or ValueWrapper exists above or
                        // to the left of the cell within the search floor; the cells directly
                        // above and to the left are read separately.
                        int arow = row - 1;
                        boolean top = false;
                        for (int scanRow = arow; scanRow >= startrow; scanRow--) {
                            Object value = table.getCellValue(scanRow, column);
                            if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                                top = true;
                                break;
                            }
                        }
                        int acolumn = column - 1;
                        boolean left = false;
                        for (int scanColumn = acolumn; scanColumn >= startcolumn; scanColumn--) {
                            Object value = table.getCellValue(row, scanColumn);
                            if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                                left = true;
                                break;
                            }
                        }

                        // The upward run is preferred when the cell directly above is numeric or a
                        // formula, or when the cell directly to the left is not; otherwise the
                        // leftward run is used.
                        if (top) {
                            if (topValue instanceof Long || topValue instanceof Double || topValue instanceof ValueWrapper
                                    || !(leftValue instanceof Double) && !(leftValue instanceof Long)
                                    && !(leftValue instanceof ValueWrapper)) {
                                int upperRow;
                                for (upperRow = arow; upperRow >= 0; upperRow--) {
                                    Object value = table.getCellValue(upperRow, column);
                                    if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                                        break;
                                    }
                                }
                                int scanRow = upperRow;
                                int firstRow = 0;
                                // Walks up from the nearest numeric cell over numeric cells that
                                // are not aggregates, so firstRow ends on the first row of that
                                // run. If the nearest one is itself an aggregate, only that cell
                                // is used. For rows 0 to 2 holding 1, 2, 3 and the cursor on row
                                // 3, the range becomes rows 0 to 2.
                                while (scanRow >= 0) {
                                    Object upObj = table.getCellValue(scanRow, column);
                                    if (upObj instanceof Long || upObj instanceof Double || upObj instanceof ValueWrapper) {
                                        if (!isAutoSum(table, scanRow, column)) {
                                            scanRow--;
                                            firstRow = scanRow + 1;
                                            continue;
                                        }
                                        if (scanRow == upperRow) {
                                            arow = upperRow;
                                            firstRow = scanRow;
                                            break;
                                        }
                                    }
                                    firstRow = scanRow + 1;
                                    break;
                                }
                                // Widens the column span to cover any range returned for the cells
                                // in the run, so a merged cell is referenced whole.
                                int minColumnIndex = column;
                                int maxColumnIndex = minColumnIndex;
                                for (int p = firstRow; p <= arow; p++) {
                                    if (table.getModel().getSheet().hasCell(p, column)) {
                                        CellRange range = table.getCellRange(p, column);
                                        if (range.getStartColumn() < minColumnIndex) {
                                            minColumnIndex = range.getStartColumn();
                                        }
                                        if (range.getEndColumn() > maxColumnIndex) {
                                            maxColumnIndex = range.getEndColumn();
                                        }
                                    }
                                }
                                addressText = table.formatRange(firstRow, minColumnIndex, arow, maxColumnIndex);
                                table.getSelectRange().setRange(firstRow, minColumnIndex, arow, maxColumnIndex, true);
                            } else {
                                int foundColumn;
                                for (foundColumn = acolumn; foundColumn >= 0; foundColumn--) {
                                    Object value = table.getCellValue(row, foundColumn);
                                    if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                                        break;
                                    }
                                }
                                int lastColumn = acolumn;
                                int upperColumn = foundColumn;
                                int firstColumn = 0;
                                // Same walk as the upward case but leftward along the row, so
                                // firstColumn ends on the first column of the numeric run and
                                // lastColumn on the nearest numeric column.
                                while (upperColumn >= 0) {
                                    Object upObj = table.getCellValue(row, upperColumn);
                                    if (upObj instanceof Long || upObj instanceof Double || upObj instanceof ValueWrapper) {
                                        if (!isAutoSum(table, row, upperColumn)) {
                                            upperColumn--;
                                            firstColumn = upperColumn + 1;
                                            continue;
                                        }
                                        if (upperColumn == foundColumn) {
                                            lastColumn = foundColumn;
                                            firstColumn = upperColumn;
                                            break;
                                        }
                                    }
                                    firstColumn = upperColumn + 1;
                                    break;
                                }
                                int minRowIndex = row;
                                int maxRowIndex = minRowIndex;
                                for (int p = firstColumn; p <= lastColumn; p++) {
                                    if (table.getModel().getSheet().hasCell(row, p)) {
                                        CellRange range = table.getCellRange(row, p);
                                        if (range.getStartRow() < minRowIndex) {
                                            minRowIndex = range.getStartRow();
                                        }
                                        if (range.getEndRow() > maxRowIndex) {
                                            maxRowIndex = range.getEndRow();
                                        }
                                    }
                                }
                                addressText = table.formatRange(minRowIndex, firstColumn, maxRowIndex, lastColumn);
                                table.getSelectRange().setRange(minRowIndex, firstColumn, maxRowIndex, lastColumn, true);
                            }
                        } else if (!left) {
                            addressText = "";
                        } else {
                            int foundColumn;
                            for (foundColumn = acolumn; foundColumn >= 0; foundColumn--) {
                                Object value = table.getCellValue(row, foundColumn);
                                if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                                    break;
                                }
                            }
                            int lastColumn = acolumn;
                            int upperColumn = foundColumn;
                            int firstColumn = 0;
                            while (upperColumn >= 0) {
                                Object upObj = table.getCellValue(row, upperColumn);
                                if (upObj instanceof Long || upObj instanceof Double || upObj instanceof ValueWrapper) {
                                    if (!isAutoSum(table, row, upperColumn)) {
                                        upperColumn--;
                                        firstColumn = upperColumn + 1;
                                        continue;
                                    }
                                    if (upperColumn == foundColumn) {
                                        lastColumn = foundColumn;
                                        firstColumn = upperColumn;
                                        break;
                                    }
                                }
                                firstColumn = upperColumn + 1;
                                break;
                            }
                            int minRowIndex = row;
                            int maxRowIndex = minRowIndex;
                            for (int p = firstColumn; p <= lastColumn; p++) {
                                if (table.getModel().getSheet().hasCell(row, p)) {
                                    CellRange range = table.getCellRange(row, p);
                                    if (range.getStartRow() < minRowIndex) {
                                        minRowIndex = range.getStartRow();
                                    }
                                    if (range.getEndRow() > maxRowIndex) {
                                        maxRowIndex = range.getEndRow();
                                    }
                                }
                            }
                            addressText = table.formatRange(minRowIndex, firstColumn, maxRowIndex, lastColumn);
                            table.getSelectRange().setRange(minRowIndex, firstColumn, maxRowIndex, lastColumn, true);
                        }
                    } else if (allEmpty && item != null) {
                        row = item.getStartRow();
                        column = item.getStartColumn();
                        addressText = "";
                    } else {
                        addressText = "";
                        column = -1;
                    }
                    // isDisplay is cleared only around getEWord, which may start cell editing, and
                    // restored before the explicit border call at the end.
                    this.isDisplay = false;
                    final STWord ss_word = this.getEWord(row, column);
                    this.isDisplay = true;
                    if (ss_word != null) {
                        if (item != null) {
                            // The selection is narrowed back to the single item the formula was
                            // built for.
                            Vector<CellRange> rangeList = new Vector<>();
                            rangeList.add(item);
                            table.getActiveSheet().setSelectVector(rangeList, true);
                        }
                        CellEditor currentEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCurrentCellEditor();
                        if (currentEditor != null && currentEditor instanceof SheetCellEditor) {
                            // The editor gets header + address + ")". oldFront and oldBack are set
                            // to the two ends so a later range pick replaces the argument, and the
                            // argument is selected in both the bar and the cell word. For "=SUM("
                            // and "A1:A3", the text is "=SUM(A1:A3)" and the selection covers 5 to
                            // 10.
                            String newText = header + addressText + ")";
                            SheetCellEditor sheetEditor = (SheetCellEditor) currentEditor;
                            long editorOffset = sheetEditor.getEditStartOffset();
                            sheetEditor.setText(newText);
                            this.oldFront = header;
                            this.oldBack = ")";
                            formula.select(header.length(), newText.length() - 1);
                            ss_word.select(formula.getSelectionStart() + editorOffset, editorOffset + formula.getSelectionEnd());
                        }
                    }
                    this.disPlayFormulaBorder();
                }
                return;
            }
            // While a cell is being edited, the command only commits the current edit.
            enterButtonClick();
        }
    }

    /**
     * Splices func into source over range[0] to range[1], the end clamped to the text length. A
     * '+' is inserted when the preceding character is not an operator, and a leading '=' is added
     * when needed. Everything from the last ')' in the front moves into the back, so the caret
     * lands inside the brackets. With request, the edit is then committed.
     */
    public void addFunction(int[] range, String func, String source, boolean request) {
        if (source != null) {
            STWord word = this.getEWord();
            if (word != null) {
                word.setEditable(false);
            }

            int start = range[0];
            int end = source.length() < range[1] ? source.length() : range[1];
            String front = "";

            try {
                // For source "=A1", range {3, 3} and func "SUM()", the character before is '1', so
                // front becomes "=A1+SUM()".
                if (start != 0 && !this.getFlag('=', source.substring(start - 1, start).charAt(0))) {
                    front = source.substring(0, start) + "+" + func;
                } else {
                    front = source.substring(0, start) + func;
                }

                this.oldFront = front;
                this.oldBack = source.substring(end);
                // A front whose first character does not pass getFlag against itself gets "="
                // prepended. Substring errors are swallowed, leaving oldFront and oldBack as they
                // were.
                if (this.oldFront.length() == 0 || !this.getFlag(this.oldFront.charAt(0), this.oldFront.charAt(0))) {
                    this.oldFront = "=" + this.oldFront;
                }
            } catch (Exception ex) {
            }

            // 41 is ')'. Continuing the example, "=A1+SUM()" becomes front "=A1+SUM(" and back
            // ")", and the caret goes to 8, between the brackets.
            int lastIndexOf = this.oldFront.lastIndexOf(41);
            if (lastIndexOf == -1) {
                lastIndexOf = this.oldFront.length();
            }

            if (lastIndexOf != this.oldFront.length()) {
                this.oldBack = this.oldFront.substring(lastIndexOf) + this.oldBack;
                this.oldFront = this.oldFront.substring(0, lastIndexOf);
            }

            String newText = this.oldFront.concat(this.oldBack);
            if (word != null) {
                SheetView table = this.getTable();
                if (table != null) {
                    ((SheetCellEditor) table.getCellEditor()).setText(newText);
                    formula.setText(newText);
                    formula.getCaret().setDot((long) lastIndexOf);
                    table.updateEditor();
                    // After committing, an editor that is still open means the stop was refused,
                    // so the formula-mode flags are set back to true.
                    if (request) {
                        word.setEditable(true);
                        table.stopCellEditing();
                        if (table.isCellEditing()) {
                            MainApp.getInstance().getMainControl().getSsMainControl().setFlags(true, true);
                        }
                    }
                }
            }
        }
    }

    public void addScrollPane() {
    }

    public boolean canTransferKeyEvent(KeyEvent event) {
        return true;
    }

    /**
     * Makes the cell word editable again. It then cancels cell editing or, when nothing is being
     * edited, resets shape defaults and the range selection, and finally refreshes the bar and the
     * sheet view.
     */
    @Override
    public void cancelButtonClick() {
        SheetView table = this.getTable();
        if (table != null) {
            CellEditor currentEditor = MainApp.getInstance().getMainControl().getSsMainControl().getCurrentCellEditor();
            if (currentEditor instanceof SheetCellEditor) {
                STWord word = currentEditor.getWord();
                if (word != null) {
                    word.setEditable(true);
                }
            }
            if (table.isCellEditing()) {
                table.cancelCellEditing();
            } else {
                AutoShapeDefaults.reset();
                AutoShapeDefaults.setEnabled(true);
                table.getSelectRange().reset();
            }

            this.refreshBarStatus(0);
            table.refreshView();
        }
    }

    /**
     * Reacts to every caret move in the shared text area while a sheet cell editor is active. It
     * recomputes oldFront and oldBack and the formula-mode flags, then shows the function tip and
     * name list in formula mode or hides them, and refreshes the bar.
     */
    @Override
    public void caretUpdate(WordSource event) {
        if (this.eventFlag) {
            return;
        }
        if (this.getTable() != null && formula.isEnabled()) {
            // flag is toggled here and again at the end, so a call entering with flag false runs
            // the highlight-clearing block below, and a call entering with flag true skips it.
            this.flag ^= true;
            if (this.getTable() != null && this.getTable().getCellEditor() != null
                    && this.getTable().getCellEditor() instanceof SheetCellEditor) {
                if (formula.getCaret() == null) {
                    this.flag ^= true;
                    return;
                }
                String wordText = this.getTable().getCellEditor().getWord().getText();
                // The word text carries one trailing character that is dropped before any position
                // arithmetic.
                String editorText = wordText.substring(0, wordText.length() - 1);
                int selStart = (int) formula.getCaret().getPosition();
                int selEnd;
                if (formula.getSelectedText() != "" && editorText != null) {
                    selStart = (int) formula.getSelectionStart();
                    selEnd = (int) formula.getSelectionEnd();
                } else {
                    selEnd = -1;
                }

                // With the caret at or before 0 and no selection, the end is pinned to the start
                // so oldBack is taken from the caret.
                if (selStart <= 0 && selEnd < selStart) {
                    selEnd = selStart;
                }

                char firstChar;
                if (editorText.length() >= selStart && selStart >= 0 && editorText.length() > 0) {
                    firstChar = editorText.charAt(0);
                } else {
                    firstChar = '\0';
                }

                SheetView table = this.getTable();
                boolean formulaMode = SheetLayoutUtil.isFormulaPrefix(firstChar);
                // A lone "@" does not count as formula mode.
                if (firstChar == '@' && editorText.length() <= 1) {
                    formulaMode = false;
                }

                // For "=SUM(A1)" with the caret at 5, oldFront is "=SUM(" and oldBack is "A1)";
                // with 5 to 7 selected, oldBack becomes ")".
                if (editorText.length() >= selStart && selStart >= 0) {
                    this.oldFront = editorText.substring(0, selStart);
                    this.oldBack = selEnd != -1 && editorText.length() >= selEnd ? editorText.substring(selEnd)
                            : editorText.substring(selStart);
                }

                // Clears range highlights on every open sheet pane before setting the flags. The
                // formula border is shown only on the transition into formula mode from a real
                // caret event.
                if (this.flag) {
                    boolean wasFormulaVisible = table.getSsMainControl().isLocked();
                    boolean prefixFormula = SheetLayoutUtil.isFormulaPrefix(firstChar);
                    ApplicationPane[] panes = MainApp.getInstance().getMainControl().getNavigation().getApplicationPanes(0);
                    if (panes != null) {
                        for (int index = 0; index < panes.length; index++) {
                            Object applicationInfo = panes[index].getApplicationInfo(3, (Object) null);
                            if (applicationInfo instanceof SheetView) {
                                ((SheetView) applicationInfo).getSelectRange().clearHighlight();
                            }
                        }
                    }

                    table.getSsMainControl().setFlags(formulaMode, prefixFormula);
                    if (wasFormulaVisible != formulaMode && formulaMode && event != null) {
                        this.disPlayFormulaBorder();
                    }
                }

                // The tip and name list appear only in formula mode and when showSelectListPane
                // does not claim the text. Otherwise the selection list and tip panel are hidden.
                if ((editorText.length() > 0 ? !this.showSelectListPane(editorText) : true) && formulaMode) {
                    SheetCellEditor cellEditor = (SheetCellEditor) table.getSsMainControl().getCurrentCellEditor();
                    STWord word = cellEditor.getWord();
                    word.setInputAttrbutes(cellEditor.getCharAttr());
                    if (event != null) {
                        this.showFuntionTip(table, editorText, (int) event.getStart(), word, cellEditor);
                        // The name list follows typing only; a caret placed by touch, or an
                        // inactive caret, closes it.
                        if (!formula.isCaretUpdatedByTouching() && formula.getCaret().isActive()) {
                            this.showFunctionNames(table, editorText, (int) event.getStart(), word, cellEditor);
                        } else if (this.funcListPane != null && this.funcListPane.isShowing()) {
                            this.funcListPane.hideFunctions();
                        }
                    }
                } else {
                    table.hideSelectList();
                    this.getMessagePanel().hide(true);
                    this.messageShow = false;
                }

                if (!EditUndoHelper.refreshSuppressed) {
                    this.refreshBarStatus(0);
                }
            }
            this.flag ^= true;
        }
    }

    /**
     * Inserts the range the user just picked on the sheet into the formula being edited. It acts
     * only for the active region view and when the editor view is an STWord. modeSingle replaces
     * the address part of an existing reference. modeAll rebuilds the text from oldFront, a
     * separator, the new range and oldBack, then mirrors the result into the bar.
     */
    @Override
    public void changeSelectRange(SelectRangeEvent event) {
        SheetView tabLE = this.getTable();
        if (tabLE == null) {
            return;
        }
        Sheet sheet = tabLE.getActiveSheet();
        // The layout's state is compared with the active region id, so events from another region
        // view are ignored.
        int regionId = ((ObjectLayout) sheet.getViewLayout(tabLE.getActiveSheetViewID())).getState();
        if (tabLE.getActiveRegionViewID() != regionId) {
            return;
        }
        String text = formula.getText();
        int mode = event.getMode();
        CellEditor cellEditor = tabLE.getCellEditor();
        STWord word = null;
        View editorView = cellEditor == null ? null : tabLE.getCellEditor().getEditorView();
        if (editorView != null && editorView instanceof STWord) {
            word = (STWord) editorView;
        }
        if (word == null) {
            return;
        }
        this.setSelectRangeStr(event.getSheetName());
        long editorOffset = tabLE.getCellEditor().getStartOffset();
        AttributeSet2 inputAttributes = word.getInputAttributes();
        // flag is held true while the word text is replaced, so caretUpdate skips its flag-setting
        // block during the change; it is cleared at the end.
        this.flag = true;
        if (mode == SelectRangeEvent.modeSingle) {
            long start = event.getStartIndex() + editorOffset;
            long end = event.getEndIndex() + start;
            int relativeStart = (int) (start - editorOffset);
            int relativeEnd = (int) (end - editorOffset);
            // 33 is '!'. The span is clamped to the text, and the index is -1 when the span has no
            // sheet separator, which makes replaceStart equal start.
            long sheetMark = text.substring(relativeStart < 0 ? 0 : relativeStart,
                    relativeEnd >= text.length() ? text.length() - 1 : relativeEnd).indexOf(33);
            long replaceStart = start + sheetMark + 1L;
            long replaceEnd = event.getEndIndex() + replaceStart - sheetMark - 1L;
            String rangeText = event.getSheetName();
            int markIndex = rangeText.indexOf(33);
            String address = markIndex != -1 ? rangeText.substring(markIndex + 1) : rangeText;
            ((UndoManager) word.getUndoManager()).discardAllEdits();
            // Discards earlier undo entries and starts a fresh compound edit so the replacement is
            // a single step.
            word.initActiveCompoundEdit();
            word.replaceSelection(address, replaceStart, replaceEnd, inputAttributes);
            text = word.getText();
            // The caret goes before a trailing ")" or before the text of oldBack; for
            // "=SUM(A1:A3)" with oldBack ")", it lands at 10, relative to the editor start.
            if (this.oldBack != null) {
                if (this.oldBack.trim().equals(")")) {
                    word.getCaret().setDot(editorOffset + word.getText().trim().length() - 1L);
                } else {
                    word.getCaret().setDot(editorOffset + word.getText().trim().length() - this.oldBack.trim().length());
                }
            }
            this.disPlayFormulaBorder();
        } else if (mode == SelectRangeEvent.modeAll) {
            if (event.getSheetName().equals("")) {
                return;
            }
            String front = this.oldFront == null || this.oldFront.length() == 0 ? "=" : this.oldFront;
            // For front "=SUM(", the separator is '\0', so the range is appended directly; for
            // "=A1", a '+' is put in front of it.
            char separator = this.getFrontRangeString(front);
            String newFront = front + (separator == '\0' ? event.getSheetName() : separator + event.getSheetName());
            // No separator is added when oldBack is empty or starts with a delimiter per getFlag;
            // otherwise the local separator joins the range to it.
            boolean noSeparator = this.oldBack != null && this.oldBack.length() != 0 ? this.getFlag(this.oldBack.charAt(0)) : true;
            text = newFront + (noSeparator ? this.oldBack.trim() : CellFormatUtil.getLocalDecimalSeparator() + this.oldBack.trim());
            long length = word.getText().length();
            long replaceEnd;
            try {
                replaceEnd = length + editorOffset;
                // Message dialogs are disabled during validation. Only a FormatException with text
                // "w10003" shows a message, cancels the range pick and returns; other format
                // errors are ignored and the text is still applied.
                try {
                    MessageDialog.setDisabled(true);
                    FormulaEvaluator.validate(text, sheet);
                } catch (FormatException ex) {
                    MessageDialog.setDisabled(false);
                    if ("w10003".equals(ex.getText())) {
                        MessageDialog.showOnUiThread(ex.getText());
                        tabLE.getSelectRange().cancel();
                        return;
                    }
                }
            } finally {
                MessageDialog.setDisabled(false);
            }
            ((UndoManager) word.getUndoManager()).discardAllEdits();
            // Replaces the whole editor text from the editor start to the end of the word as one
            // fresh compound edit.
            word.initActiveCompoundEdit();
            word.replaceSelection(text, editorOffset, replaceEnd, inputAttributes);
            if (this.oldBack != null) {
                if (this.oldBack.trim().equals(")")) {
                    word.getCaret().setDot(editorOffset + word.getText().trim().length() - 1L);
                } else {
                    word.getCaret().setDot(editorOffset + word.getText().trim().length() - this.oldBack.trim().length());
                }
            }
            this.disPlayFormulaBorder();
            tabLE.updateEditor();
        }

        // The trailing "\r" is dropped before mirroring into the bar, so both hold the same text.
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        formula.setText(text);
        tabLE.updateEditor();
        if (MainApp.getInstance().getMainControl().getSsMainControl().isSheetReady()) {
            MainApp.getInstance().getMainControl().getSsMainControl().notifyRangeSelected(tabLE.getModel().getSheet(),
                    "\u9009\u53d6");
        }
        word.repaint();
        this.flag = false;
    }

    public void clearCurrentFuncNames() {
        this.currentFuncNames = null;
    }

    @Override
    public void clearField() {
    }

    @Override
    public void disPlayFormulaBorder() {
        this.disPlayFormulaBorder(false);
    }

    /**
     * Shows the formula border on the active table unless isDisplay is cleared; force is passed
     * straight to showFormulaBorder.
     */
    public void disPlayFormulaBorder(boolean force) {
        if (isDisplay) {
            SheetView table = this.getTable();
            if (table != null) {
                table.showFormulaBorder(force);
            }
        }
    }

    /**
     * Releases panels and text state. Because formula is static, nulling it affects every
     * instance, and the caret listener is removed before the text area is disposed.
     */
    @Override
    public void dispose() {
        this.addrText = null;
        this.formulaText = null;
        if (this.messagePanel != null) {
            this.messagePanel.clear();
            this.messagePanel = null;
            this.messageShow = false;
        }

        this.oldFront = null;
        this.oldBack = null;
        if (formula != null) {
            formula.removeCaretListener(this);
            formula.clearReference();
            formula.dispose(false);
            formula = null;
        }

        if (this.funcListPane != null) {
            this.funcListPane.dispose();
            this.funcListPane = null;
        }

        if (this.formulaBarViewInteractive != null) {
            this.formulaBarViewInteractive.dispose();
            this.formulaBarViewInteractive = null;
        }

        this.mContext = null;
    }

    public void doLayout() {
    }

    public void editFunctionDialogClosed() {
        this.editFunction = null;
    }

    /**
     * Resets the caret split and hides the name list. When the bar was in use, it clears its text
     * with eventFlag raised so caretUpdate ignores the change, refreshes, hides the tip panel and
     * collapses the bar view.
     */
    @Override
    public void editingStopped() {
        this.oldFront = "";
        this.oldBack = "";
        this.flag = false;
        this.currentFuncNames = null;
        if (this.funcListPane != null) {
            this.funcListPane.hideFunctions();
        }

        if (this.formulaBarViewInteractive != null) {
            if (this.formulaBarViewInteractive.isUsingFormulaBar()) {
                this.formulaBarViewInteractive.setUsingFormulaBar(false);
                this.eventFlag = true;
                formula.setText("");
                this.eventFlag = false;
                this.refreshBarStatus(0);
                this.getMessagePanel().setVisible(false);
                this.formulaBarViewInteractive.hide();
                this.formulaBarViewInteractive.resetSize();
            } else {
                this.formulaBarViewInteractive.hide();
            }
        }
    }

    /**
     * The bar is refreshed only when stopEditing reports success; a refused stop leaves it
     * unchanged.
     */
    public void enterButtonClick() {
        SheetView table = this.getTable();
        if (table != null && table.stopEditing()) { // choice: the boolean-returning stopEditing(), stopCellEditing() is void
            this.refreshBarStatus(0);
        }
    }

    @Override
    public void formulaSelect(long start, long end) {
    }

    public String getAddrText() {
        return this.addrText;
    }

    public EditText getAddress() {
        return null;
    }

    public boolean getCaretUpdateFlag() {
        return this.flag;
    }

    public Spinner getCellAddress() {
        return null;
    }

    public int getComponentsEnable() {
        return this.enable;
    }

    public int getComponetsVisible() {
        return this.visible;
    }

    public String[] getCurrentFuncNames() {
        return this.currentFuncNames;
    }

    public STWord getEWord() {
        return this.getEWord(-1, -1);
    }

    /**
     * Returns the editing word for a cell, negative row or column meaning the cursor cell. If
     * nothing is being edited, it opens the editor and selects all its content except the trailing
     * character. It returns null when no table exists or the current editor is not a
     * SheetCellEditor.
     */
    public STWord getEWord(int row, int column) {
        SheetView table = this.getTable();
        if (table == null) {
            return null;
        }

        Sheet activeSheet = table.getActiveSheet();
        if (row < 0) {
            row = activeSheet.getCursorRow();
        }
        if (column < 0) {
            column = activeSheet.getCursorColumn();
        }

        if (!table.isCellEditing()) {
            table.editCell(row, column, false);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getCurrentCellEditor() instanceof SheetCellEditor) {
                SheetCellEditor editor = (SheetCellEditor) MainApp.getInstance().getMainControl().getSsMainControl()
                        .getCurrentCellEditor();
                if (editor != null) {
                    STWord word = editor.getWord();
                    String text = word.getText();
                    long offset = ((SheetCellEditor) table.getCellEditor()).getEditStartOffset();
                    word.select(offset, (long) (text.length() - 1) + offset);
                    return word;
                }
            }
        }

        // Reached when editing was already active, or when opening the editor did not yield a
        // SheetCellEditor.
        if (!(MainApp.getInstance().getMainControl().getSsMainControl().getCurrentCellEditor() instanceof SheetCellEditor)) {
            return null;
        }

        SheetCellEditor editor = (SheetCellEditor) MainApp.getInstance().getMainControl().getSsMainControl()
                .getCurrentCellEditor();
        return editor != null ? editor.getWord() : null;
    }

    @Override
    public BaseDialog getEditFunction() {
        return this.editFunction;
    }

    public String getEditorText() {
        return this.formulaText;
    }

    @Override
    public boolean getExtend() {
        return this.isExtend;
    }

    /**
     * Delimiter set used to decide whether a range needs a separator. Unlike getSepFlag, it also
     * contains '"', '.', and their fullwidth forms.
     */
    public boolean getFlag(char ch) {
        return ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n'
                || ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+'
                || ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':'
                || ch == ';' || ch == '"' || ch == '\'' || ch == '<' || ch == CellFormatUtil.getLocalDecimalSeparator()
                || ch == '>' || ch == '.' || ch == '?' || ch == ' ' || ch == '\t' || ch == '\'' || ch == '/'
                || ch == '\uff40' || ch == '\uff5e' || ch == '\uff01' || ch == '\uff20' || ch == '\uff03'
                || ch == '\uffe5' || ch == '\uff05' || ch == '\uff3e' || ch == '\uff06' || ch == '\uff0a'
                || ch == '\uff08' || ch == '\uff09' || ch == '\uff3f' || ch == '\uff0d' || ch == '\uff0b'
                || ch == '\uff1d' || ch == '\uff5c' || ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b'
                || ch == '\uff5d' || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff02'
                || ch == '\uff07' || ch == '\uff1c' || ch == '\uff0c' || ch == '\uff1e' || ch == '\uff0e'
                || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' || ch == '\uff0f' || ch == ' ';
    }

    @Override
    public FTextArea getFormula() {
        return formula;
    }

    @Override
    public FormulaBarViewInteractive getFormulaBarViewInteractive() {
        return this.formulaBarViewInteractive;
    }

    @Override
    public long getFormulaSelectionEnd() {
        return formula.getSelectionEnd();
    }

    @Override
    public long getFormulaSelectionStart() {
        return formula.getSelectionStart();
    }

    @Override
    public FunctionListPane getFuncListPane() {
        return this.funcListPane;
    }

    /**
     * Reuses the text area's existing input connection, or creates one bound to it.
     */
    public SimpleTextInputConnection getInput() {
        SimpleTextInputConnection input = formula.getInput();
        if (input == null) {
            input = new SimpleTextInputConnection(formula, true);
        }

        return input;
    }

    public String getMessage() {
        return "";
    }

    public ac getMessageLocation() {
        return null;
    }

    /**
     * Created lazily with the table that is active at the first call.
     */
    @Override
    public FormulaBarView getMessagePanel() {
        if (this.messagePanel == null) {
            this.messagePanel = new FormulaBarView(this.mContext, this.getTable());
        }

        return this.messagePanel;
    }

    public String getOldBackText() {
        return this.oldBack;
    }

    public String getOldFrontText() {
        return this.oldFront;
    }

    /**
     * Guesses an argument range for a single cell or for a range reaching the last row or column
     * index; any other range returns "". It probes upward and leftward for numbers, where a
     * ValueWrapper counts only if its Formula value is non-null. It picks the upward run when the
     * cell above is numeric or the left one is not, extends the run past non-aggregate numbers,
     * widens by cell ranges, and returns the formatted address. It returns "" when neither side
     * holds a number.
     */
    public String getParamstring(int startrow, int startcolumn, int endrow, int endcolumn, SheetView tabLE) {
        String paramstring = "";
        if (startrow == endrow && startcolumn == endcolumn || endrow == 1048575 || endcolumn == 16383) {
            int regionStartRow = tabLE.getRegionStartRow(tabLE.getActiveRegionViewID());
            int activeRow = tabLE.getActiveRow();
            int firstIndex = 0;
            // The probe floor is the region start, or 0 when the region starts at or beyond the
            // active row or column.
            int tempstartrow = regionStartRow >= activeRow ? 0 : tabLE.getRegionStartRow(tabLE.getActiveRegionViewID());
            int tempstartcolumn = tabLE.getRegionStartColumn(tabLE.getActiveRegionViewID()) >= tabLE.getActiveColumn() ? 0
                    : tabLE.getRegionStartColumn(tabLE.getActiveRegionViewID());
            Object leftValue = null;
            Object topValue;
            if (startrow > 0) {
                topValue = tabLE.getCellValue(startrow - 1, startcolumn);
            } else {
                topValue = null;
            }
            if (startcolumn > 0) {
                leftValue = tabLE.getCellValue(startrow, startcolumn - 1);
            }

            int arow = startrow - 1;
            boolean top = false;
            for (int scanRow = arow; scanRow >= tempstartrow; scanRow--) {
                Object value = tabLE.getCellValue(scanRow, startcolumn);
                if (value instanceof Long || value instanceof Double
                        || value instanceof ValueWrapper && ((Formula) value).getValue() != null) {
                    top = true;
                    break;
                }
            }
            int acolumn = startcolumn - 1;
            boolean left = false;
            for (int scanColumn = acolumn; scanColumn >= tempstartcolumn; scanColumn--) {
                Object value = tabLE.getCellValue(startrow, scanColumn);
                if (value instanceof Long || value instanceof Double
                        || value instanceof ValueWrapper && ((Formula) value).getValue() != null) {
                    left = true;
                    break;
                }
            }

            int lastColumn = acolumn;
            int minRowIndex;
            int maxRowIndex;
            if (top) {
                if (topValue instanceof Long || topValue instanceof Double || topValue instanceof ValueWrapper
                        || !(leftValue instanceof Double) && !(leftValue instanceof Long)
                        && !(leftValue instanceof ValueWrapper)) {
                    int upperRow;
                    for (upperRow = arow; upperRow >= 0; upperRow--) {
                        Object value = tabLE.getCellValue(upperRow, startcolumn);
                        if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                            break;
                        }
                    }
                    int scanRow = upperRow;
                    // Stops on the first cell that is not numeric or that is an aggregate; an
                    // aggregate at upperRow becomes the whole range. For 1, 2, 3 in rows 0 to 2
                    // and startrow 3, firstIndex becomes 0 and the result covers rows 0 to 2.
                    while (scanRow >= 0) {
                        Object upObj = tabLE.getCellValue(scanRow, startcolumn);
                        if (upObj instanceof Long || upObj instanceof Double || upObj instanceof ValueWrapper) {
                            if (!isAutoSum(tabLE, scanRow, startcolumn)) {
                                scanRow--;
                                firstIndex = scanRow + 1;
                                continue;
                            }
                            if (scanRow == upperRow) {
                                arow = upperRow;
                                firstIndex = scanRow;
                                break;
                            }
                        }
                        firstIndex = scanRow + 1;
                        break;
                    }
                    int minColumnIndex = startcolumn;
                    int maxColumnIndex = minColumnIndex;
                    for (int p = firstIndex; p <= arow; p++) {
                        if (tabLE.getModel().getSheet().hasCell(p, startcolumn)) {
                            CellRange range = tabLE.getCellRange(p, startcolumn);
                            if (range.getStartColumn() < minColumnIndex) {
                                minColumnIndex = range.getStartColumn();
                            }
                            if (range.getEndColumn() > maxColumnIndex) {
                                maxColumnIndex = range.getEndColumn();
                            }
                        }
                    }
                    return tabLE.formatRange(firstIndex, minColumnIndex, arow, maxColumnIndex);
                }
                // The upward probe found numbers but the cell to the left wins, so the leftward
                // run is used and its address is built after the if-else.
                int foundColumn;
                for (foundColumn = acolumn; foundColumn >= 0; foundColumn--) {
                    Object value = tabLE.getCellValue(startrow, foundColumn);
                    if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                        break;
                    }
                }
                int upperColumn = foundColumn;
                while (upperColumn >= 0) {
                    Object upObj = tabLE.getCellValue(startrow, upperColumn);
                    if (upObj instanceof Long || upObj instanceof Double || upObj instanceof ValueWrapper) {
                        if (!isAutoSum(tabLE, startrow, upperColumn)) {
                            upperColumn--;
                            firstIndex = upperColumn + 1;
                            continue;
                        }
                        if (upperColumn == foundColumn) {
                            lastColumn = foundColumn;
                            firstIndex = upperColumn;
                            break;
                        }
                    }
                    firstIndex = upperColumn + 1;
                    break;
                }
                minRowIndex = startrow;
                maxRowIndex = minRowIndex;
                for (int p = firstIndex; p <= lastColumn; p++) {
                    if (tabLE.getModel().getSheet().hasCell(startrow, p)) {
                        CellRange range = tabLE.getCellRange(startrow, p);
                        if (range.getStartRow() < minRowIndex) {
                            minRowIndex = range.getStartRow();
                        }
                        if (range.getEndRow() > maxRowIndex) {
                            maxRowIndex = range.getEndRow();
                        }
                    }
                }
            } else {
                // Without numbers above or to the left, the empty string is returned and the
                // caller opens the editor.
                if (!left) {
                    return paramstring;
                }
                int foundColumn;
                for (foundColumn = acolumn; foundColumn >= 0; foundColumn--) {
                    Object value = tabLE.getCellValue(startrow, foundColumn);
                    if (value instanceof Long || value instanceof Double || value instanceof ValueWrapper) {
                        break;
                    }
                }
                int upperColumn = foundColumn;
                while (upperColumn >= 0) {
                    Object upObj = tabLE.getCellValue(startrow, upperColumn);
                    if (upObj instanceof Long || upObj instanceof Double || upObj instanceof ValueWrapper) {
                        if (!isAutoSum(tabLE, startrow, upperColumn)) {
                            upperColumn--;
                            firstIndex = upperColumn + 1;
                            continue;
                        }
                        if (upperColumn == foundColumn) {
                            lastColumn = foundColumn;
                            firstIndex = upperColumn;
                            break;
                        }
                    }
                    firstIndex = upperColumn + 1;
                    break;
                }
                minRowIndex = startrow;
                maxRowIndex = minRowIndex;
                for (int p = firstIndex; p <= lastColumn; p++) {
                    if (tabLE.getModel().getSheet().hasCell(startrow, p)) {
                        CellRange range = tabLE.getCellRange(startrow, p);
                        if (range.getStartRow() < minRowIndex) {
                            minRowIndex = range.getStartRow();
                        }
                        if (range.getEndRow() > maxRowIndex) {
                            maxRowIndex = range.getEndRow();
                        }
                    }
                }
            }
            return tabLE.formatRange(minRowIndex, firstIndex, maxRowIndex, lastColumn);
        }
        return paramstring;
    }

    public String getSelectRangeStr() {
        return this.selectRangeStr;
    }

    /**
     * Delimiters that end a function-name prefix in the completion scan; '"' and '.' are absent
     * here, so they stay part of the scanned name.
     */
    public boolean getSepFlag(char ch) {
        return ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n'
                || ch == '^' || ch == '&' || ch == '*' || ch == '(' || ch == ')' || ch == '_' || ch == '-' || ch == '+'
                || ch == '=' || ch == '|' || ch == '\\' || ch == '{' || ch == '[' || ch == '}' || ch == ']' || ch == ':'
                || ch == ';' || ch == '\'' || ch == '<' || ch == CellFormatUtil.getLocalDecimalSeparator() || ch == '>'
                || ch == '?' || ch == ' ' || ch == '\t' || ch == '\'' || ch == '/' || ch == '\uff40' || ch == '\uff5e'
                || ch == '\uff01' || ch == '\uff20' || ch == '\uff03' || ch == '\uffe5' || ch == '\uff05'
                || ch == '\uff3e' || ch == '\uff06' || ch == '\uff0a' || ch == '\uff08' || ch == '\uff09'
                || ch == '\uff3f' || ch == '\uff0d' || ch == '\uff0b' || ch == '\uff1d' || ch == '\uff5c'
                || ch == '\uff3c' || ch == '\uff5b' || ch == '\uff3b' || ch == '\uff5d' || ch == '\uff3d'
                || ch == '\uff1a' || ch == '\uff1b' || ch == '\uff07' || ch == '\uff1c' || ch == '\uff0c'
                || ch == '\uff1e' || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' || ch == '\uff0f' || ch == ' ';
    }

    /**
     * Returns the active table from MainApp, or null.
     */
    @Override
    public SheetView getTable() {
        SheetView application = MainApp.getInstance().getActiveTable();
        if (application != null) {
            return application;
        }
        return null;
    }

    /**
     * Builds a two-element result for the active cell: [0] is the range text from formatCellText
     * and [1] is an array literal of the same cells. The run is found by scanning up, or else
     * left, for a Long, Double or Formula and then extending over adjacent such cells. Cells in
     * between that are not numbers are quoted, and nulls become "". For rows 0 to 2 holding 1, 2
     * and "x" with the cursor on row 3, [1] is {1;2;"x"}.
     */
    public String[] getfristpamstring() {
        SheetView tabLE = this.getTable();
        StringBuilder paramstring = new StringBuilder();
        String[] paramstring1 = new String[]{"", ""};
        int startrow = tabLE.getActiveRow();
        int startcolumn = tabLE.getActiveColumn();
        int tempstartrow = tabLE.getRegionStartRow(tabLE.getActiveRegionViewID()) >= tabLE.getActiveRow() ? 0
                : tabLE.getRegionStartRow(tabLE.getActiveRegionViewID());
        int tempstartcolumn = tabLE.getRegionStartColumn(tabLE.getActiveRegionViewID()) >= tabLE.getActiveColumn() ? 0
                : tabLE.getRegionStartColumn(tabLE.getActiveRegionViewID());
        Object value = null;
        Object topValue;
        if (startrow > 0) {
            topValue = tabLE.getCellValue(startrow - 1, startcolumn);
        } else {
            topValue = null;
        }
        Object leftValue;
        if (startcolumn > 0) {
            leftValue = tabLE.getCellValue(startrow, startcolumn - 1);
        } else {
            leftValue = null;
        }

        int arow = startrow - 1;
        boolean top = false;
        // value keeps the last cell read, so after the leftward loop it holds the last cell
        // examined there; the check at the start of the top branch reads it.
        for (int scanRow = arow; scanRow >= tempstartrow; scanRow--) {
            value = tabLE.getCellValue(scanRow, startcolumn);
            if (value instanceof Long || value instanceof Double || value instanceof Formula) {
                top = true;
                break;
            }
        }

        int acolumn = startcolumn - 1;
        boolean left = false;
        for (int scanColumn = acolumn; scanColumn >= tempstartcolumn; scanColumn--) {
            value = tabLE.getCellValue(startrow, scanColumn);
            if (value instanceof Long || value instanceof Double || value instanceof Formula) {
                left = true;
                break;
            }
        }

        if (top) {
            paramstring.setLength(0);
            paramstring.append("{");
            // When the cell directly above is not a Long or Double, the empty pair is returned if
            // that last leftward value is not a Formula and the cell to the left is numeric.
            if (!(topValue instanceof Long) && !(topValue instanceof Double)) {
                boolean isFormula = value instanceof Formula;
                if (!isFormula && (leftValue instanceof Double || leftValue instanceof Long || isFormula)) {
                    return paramstring1;
                }
            }
            // The first loop finds the nearest number above; the second walks up while cells stay
            // numeric, and +1 lands on the run's first row.
            int firstRow;
            for (firstRow = arow; firstRow >= 0; firstRow--) {
                Object cell = tabLE.getCellValue(firstRow, startcolumn);
                if (cell instanceof Long || cell instanceof Double || cell instanceof Formula) {
                    break;
                }
            }
            for (; firstRow >= 0; firstRow--) {
                Object cell = tabLE.getCellValue(firstRow, startcolumn);
                if (!(cell instanceof Long) && !(cell instanceof Double) && !(cell instanceof Formula)) {
                    break;
                }
            }
            firstRow = firstRow + 1;
            // ';' separates elements and '}' closes after the cell directly above the cursor
            // (arow).
            for (int temprow = firstRow; temprow <= arow; temprow++) {
                Object cell = tabLE.getCellValue(temprow, startcolumn);
                if (!(cell instanceof Long) && !(cell instanceof Double) && !(cell instanceof Formula)) {
                    if (cell == null) {
                        paramstring.append("\"\"");
                    } else {
                        paramstring.append("\"");
                        paramstring.append(cell.toString());
                        paramstring.append("\"");
                    }
                } else {
                    paramstring.append(cell.toString());
                }

                if (temprow == arow) {
                    paramstring.append("}");
                } else {
                    paramstring.append(";");
                }
            }
            paramstring1[1] = paramstring.toString();
            int mincolumnindex = startcolumn;
            int maxcolumnindex = mincolumnindex;
            for (int temprow = firstRow; temprow <= arow; temprow++) {
                if (tabLE.getModel().getSheet().hasCell(temprow, startcolumn)) {
                    CellRange range = tabLE.getCellRange(temprow, startcolumn);
                    if (range.getStartColumn() < mincolumnindex) {
                        mincolumnindex = range.getStartColumn();
                    }
                    if (range.getEndColumn() > maxcolumnindex) {
                        maxcolumnindex = range.getEndColumn();
                    }
                }
            }
            paramstring1[0] = tabLE.formatCellText(firstRow, mincolumnindex, arow, maxcolumnindex, startrow, startcolumn);
            return paramstring1;
        }
        // Same construction along the row, ending at the column just left of the cursor.
        if (left) {
            paramstring.setLength(0);
            paramstring.append("{");
            int firstColumn;
            for (firstColumn = acolumn; firstColumn >= 0; firstColumn--) {
                Object cell = tabLE.getCellValue(startrow, firstColumn);
                if (cell instanceof Long || cell instanceof Double || cell instanceof Formula) {
                    break;
                }
            }
            for (; firstColumn >= 0; firstColumn--) {
                Object cell = tabLE.getCellValue(startrow, firstColumn);
                if (!(cell instanceof Long) && !(cell instanceof Double) && !(cell instanceof Formula)) {
                    break;
                }
            }
            firstColumn = firstColumn + 1;
            for (int tempcolumn = firstColumn; tempcolumn <= acolumn; tempcolumn++) {
                Object cell = tabLE.getCellValue(startrow, tempcolumn);
                if (!(cell instanceof Long) && !(cell instanceof Double) && !(cell instanceof Formula)) {
                    if (cell == null) {
                        paramstring.append("\"\"");
                    } else {
                        paramstring.append("\"");
                        paramstring.append(cell.toString());
                        paramstring.append("\"");
                    }
                } else {
                    paramstring.append(cell.toString());
                }

                if (tempcolumn == acolumn) {
                    paramstring.append("}");
                } else {
                    paramstring.append(";");
                }
            }
            paramstring1[1] = paramstring.toString();
            int minrowindex = startrow;
            int maxrowindex = minrowindex;
            for (int tempcolumn = firstColumn; tempcolumn <= acolumn; tempcolumn++) {
                if (tabLE.getModel().getSheet().hasCell(startrow, tempcolumn)) {
                    CellRange range = tabLE.getCellRange(startrow, tempcolumn);
                    if (range.getStartRow() < minrowindex) {
                        minrowindex = range.getStartRow();
                    }
                    if (range.getEndRow() > maxrowindex) {
                        maxrowindex = range.getEndRow();
                    }
                }
            }
            paramstring1[0] = tabLE.formatCellText(minrowindex, firstColumn, maxrowindex, acolumn, startrow, startcolumn);
            return paramstring1;
        }
        paramstring1[0] = "";
        paramstring1[1] = "";
        return paramstring1;
    }

    /**
     * Replaces the typed prefix saved by showFunctionNames with the selected name. It appends "()"
     * and puts the caret between the brackets unless the next character is already '('. For "=SU"
     * with span 1 to 3 and "SUM" selected, the editor gets "=SUM()" with the caret at 5.
     */
    @Override
    public void insertFunctionName() {
        if (this.funcListPane != null) {
            SheetView tabLE = this.getTable();
            String funcName = this.editText.substring(0, this.funcNameStart).concat(this.funcListPane.getSelectedValue());
            int caretPos = funcName.length();
            int len2 = this.editText.length();
            // When '(' already follows, the name is inserted without brackets and the caret goes
            // right after it.
            if (len2 <= this.funcNameEnd || this.editText.charAt(this.funcNameEnd) != '(') {
                funcName = funcName.concat("()");
                caretPos = funcName.length() - 1;
            }

            funcName = funcName.concat(this.editText.substring(this.funcNameEnd));
            ((SheetCellEditor) tabLE.getCellEditor()).setText(funcName);
            ((SheetCellEditor) tabLE.getCellEditor()).setCaretPosition(caretPos);
        }
    }

    @Override
    public boolean isAddressEditing() {
        return false;
    }

    @Override
    public boolean isFormulaFocusOwner() {
        return formula.hasFocus();
    }

    @Override
    public boolean isFunctionNamesShowing() {
        return false;
    }

    public boolean isMessagePanelShow() {
        return this.messageShow;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    public void keyPressed(KeyEvent keyevent) {
    }

    public void keyReleased(KeyEvent keyevent) {
    }

    public void keyTyped(KeyEvent keyevent) {
    }

    public void pasteFunction() {
    }

    @Override
    public void processFuncListKey(KeyEvent event) {
    }

    /**
     * Recomputes the bar state and pushes it through updateStatus. Modes 0, 1 and 2 derive it from
     * the cursor cell of the active sheet, using a range's top-left cell when the cursor is inside
     * one. Other modes, or no table, derive it only from whether the active word sits in a table,
     * and mode 17 skips that check too.
     */
    @Override
    public void refreshBarStatus(int mode) {
        SheetView table = this.getTable();
        this.enable = 0;
        this.addrText = "";
        this.formulaText = "";
        this.visible = 2 | 16 | 32;
        // As an example, an editable sheet of type 0 where isLocked() is true gives 16|2|32, which
        // is 50, then |44, which is 62.
        if (table != null && (mode == 0 || mode == 1 || mode == 2)) {
            Sheet activeSheet = table.getActiveSheet();
            byte sheetType = CellTextUtil.getSpecialIdType(activeSheet.resolveStyleId());
            int row = activeSheet.getCursorRow();
            int column = activeSheet.getCursorColumn();
            CellRange range = SheetLayoutUtil.findRangeAt((emo.book.model.SheetView) activeSheet, row, column);
            Object cellObject;
            if (range != null) {
                cellObject = activeSheet.getCellValue(range.getStartRow(), range.getStartColumn());
            } else {
                cellObject = activeSheet.getCellValue(row, column);
            }

            SheetMediator mediator = table.getMediator();
            // Chart and picture cells do not get the 4|8 visible bits.
            if (table.getSsMainControl().isEditable() && !(cellObject instanceof ChartObject)
                    && !(cellObject instanceof PictureObject)) {
                this.visible = this.visible | 4 | 8;
            }

            // Editable path: the bar keeps its current text as formulaText. Non-editable path: the
            // address and text are rebuilt from the selection through getSelectRangeInfo.
            if (table.getSsMainControl().isEditable() && activeSheet != null) {
                if (table.getSsMainControl().isLocked()) {
                    this.enable |= 16;
                    if (sheetType == 0 || sheetType == 10) {
                        this.enable = this.enable | 2 | 32;
                    }
                }

                String text = formula.getText();
                this.formulaText = text;
                if (!(cellObject instanceof ChartObject) && !(cellObject instanceof PictureObject)) {
                    this.enable |= 44;
                    if (text == null || text.length() == 0) {
                        this.enable |= 16;
                    }
                }
            } else {
                // With shape objects selected, only the range-name list is updated and the address
                // is not recomputed.
                EditableObject[] selectedObjects = mediator.getSelectedObjects();
                if (selectedObjects != null && selectedObjects.length > 0) {
                    this.updateRangeNameList(false);
                } else {
                    if (mode != 1) {
                        this.updateRangeNameList(mode == 2);
                    }

                    if (sheetType == 0 || sheetType == 10) {
                        this.enable = 2;
                    }

                    Workbook model = table.getModel();
                    // A protected cell or a cell inside a pivot table gets only bit 32 instead of
                    // 48.
                    if (cellObject instanceof DoorRecord) {
                        this.enable |= 32;
                    } else if (!(cellObject instanceof ChartObject) && !(cellObject instanceof PictureObject)) {
                        if ((model == null || !model.isProtected((emo.book.model.SheetView) activeSheet, row, column, 1, 1))
                                && PivotCellUtils.findPivotAt((emo.book.model.SheetView) activeSheet, row, column) == null) {
                            this.enable |= 48;
                        } else {
                            this.enable |= 32;
                        }
                    }

                    this.getSelectRangeInfo(table, activeSheet.getWorkbook(), activeSheet, cellObject, row, column, mode);
                }
            }

            this.updateStatus(cellObject, table);
            return;
        }
        STWord word = ContentTypeUtil.getActiveWord();
        if (mode != 17 && word != null && FTControlUtil.isInFTTable(word)) {
            this.enable |= 16;
        }

        this.updateStatus((Object) null, table);
    }

    @Override
    public void removeFormulaMessage(boolean clear) {
        if (this.messagePanel != null) {
            this.messagePanel.hide(clear);
            this.messageShow = false;
        }
    }

    /**
     * Replaces the edited text from startOffset to endOffset with newText. Those offsets and text
     * must have been captured by showSelectListPane. The change is recorded as a typing undo step
     * and mirrored into the bar unless the layout is compact. Then either the caret is restored or
     * the added tail is selected.
     */
    public void replaceText(String newText) {
        SheetView table = this.getTable();
        if (!table.isCellEditing()) {
            return;
        }
        STWord word = ((SheetCellEditor) this.getTable().getCellEditor()).getWord();
        long caretPos = word.getCaret().getPosition();
        // The content is cleared first, and the replacement then uses the saved offsets, not the
        // current selection.
        word.getActionManager().editClearContent(word);
        if (newText.endsWith("\r")) {
            newText = newText.substring(0, newText.length() - 1);
        }

        try {
            AttributeSet2 inputAttributes = word.getInputAttributes();
            word.initActiveCompoundEdit();
            word.replaceSelection(newText, this.startOffset, this.endOffset, inputAttributes);
            word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            if (newText.endsWith("\r")) {
                newText = newText.substring(0, newText.length() - 1);
            }

            if (!table.getSsMainControl().isCompact()) {
                this.setFormula(newText, true);
            }

            word.stopViewEvent();
            word.repaint();
            table.updateEditor();
        } catch (Exception ex) {
            ErrorLog.logError("SS036030", ex);
        }

        // Same length keeps the caret; otherwise the part beyond the original text is selected.
        // For "ap" replaced by "apple", the selection runs from startOffset + 2 to startOffset +
        // 5.
        if (this.text.length() == newText.length()) {
            word.getCaret().setDot(caretPos);
        } else {
            word.select(this.startOffset + this.text.length(), this.startOffset + newText.length());
        }

        // When the edited row or column has zero size, the bar's caret or selection is moved to
        // match the word's.
        if (table.getRowHeight(table.getEditingRow()) <= 0 || table.getColumnWidth(table.getEditingColumn()) <= 0) {
            int selStart = (int) word.getSelectionStart();
            int selEnd = (int) word.getSelectionEnd();
            FormulaBarListener formulaBar = MainApp.getInstance().getMainControl().formulaBar;
            if (selStart == selEnd) {
                EditorControl caret = formulaBar.getFormula().getCaret();
                if (caret != null) {
                    caret.moveDot((long) selStart);
                }
            } else {
                formulaBar.formulaSelect(selStart, selEnd);
            }
        }
    }

    public void resetFuncListLocation(SheetView table) {
    }

    public void resetFuncTipLocation(SheetView table) {
    }

    /**
     * Recomputes the tip position from the bar's caret, but only while the tip panel is showing.
     */
    public void resetFunctionTipLocation() {
        if (this.getMessagePanel().isShowing()) {
            SheetView table = this.getTable();
            SheetCellEditor cellEditor = (SheetCellEditor) table.getSsMainControl().getCurrentCellEditor();
            STWord word = cellEditor.getWord();
            this.showFuntionTip(table, formula.getText(), (int) formula.getCaret().getPosition(), word, cellEditor);
        }
    }

    /**
     * Selects a parameter span in both the bar and the cell word, then recomputes oldFront,
     * oldBack and the formula flags as caretUpdate does. Positions are relative to the text; the
     * editor start offset is added for the word.
     */
    public void selectFunctionParamt(int start, int end) {
        SheetView tabLE = this.getTable();
        if (tabLE.getCellEditor() != null && tabLE.getCellEditor() instanceof SheetCellEditor) {
            SheetCellEditor editor = (SheetCellEditor) tabLE.getCellEditor();
            STWord word = editor.getWord();
            long editorOffset = editor.getEditStartOffset();
            // Raised only for the duration of this method.
            selectParam = true;
            if (formula.getCaret() != null) {
                if (start == end) {
                    formula.getCaret().setDot((long) start);
                } else {
                    formula.select(start, end);
                }
                String text = word.getText();
                text = text.substring(0, text.length() - 1);
                int lastIndex = (int) formula.getCaret().getPosition();
                int selectEndIndex;
                if (formula.getSelectedText() != "" && text != null) {
                    lastIndex = (int) formula.getSelectionStart();
                    selectEndIndex = (int) formula.getSelectionEnd();
                } else {
                    selectEndIndex = -1;
                }

                if (lastIndex <= 0 && selectEndIndex < lastIndex) {
                    selectEndIndex = lastIndex;
                }

                if (text.length() >= lastIndex && lastIndex >= 0) {
                    char firstChar;
                    if (text.length() > 0) {
                        firstChar = text.charAt(0);
                    } else {
                        firstChar = '\0';
                    }

                    char char1;
                    if (lastIndex >= 1) {
                        char1 = text.charAt(lastIndex - 1);
                    } else {
                        char1 = firstChar;
                    }

                    this.oldFront = text.substring(0, lastIndex);
                    this.oldBack = selectEndIndex != -1 && text.length() >= selectEndIndex ? text.substring(selectEndIndex)
                            : text.substring(lastIndex);
                    boolean formulaMode = SheetLayoutUtil.isFormulaPrefix(firstChar);
                    // The second flag is true only when the character before the caret is an
                    // operator per getFlag(char, char) and is not either form of '@'.
                    boolean operatorBefore = !getFlag(firstChar, char1) || char1 == '@' || char1 == '\uff20' ? false : true;
                    tabLE.getSsMainControl().setFlags(formulaMode, operatorBefore);
                }
            }
            if (start == end) {
                word.getCaret().setDot(editorOffset + start);
            } else {
                word.select(start + editorOffset, editorOffset + end);
            }
            selectParam = false;
        }
    }

    @Override
    public void setAddrLetter(String addrText) {
        this.addrText = addrText;
    }

    @Override
    public void setAddrText(String addrText) {
    }

    @Override
    public void setAddress(String address) {
    }

    public void setCaretUpdateFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void setEnable(int enable) {
    }

    @Override
    public void setFormula(String text) {
        formula.setText(text);
    }

    /**
     * Symbol-font text is first remapped by processSpecial.
     */
    public void setFormula(String text, String font) {
        if (FontNameUtil.isSymbolFont(font)) {
            text = this.processSpecial(text);
        }
        formula.setText(text);
    }

    /**
     * The eventFlag argument silences caretUpdate for this setText only; the border is redrawn
     * afterwards when isLocked() is true.
     */
    public void setFormula(String text, boolean eventFlag) {
        this.eventFlag = eventFlag;
        formula.setText(text);
        this.eventFlag = false;
        if (this.getTable().getSsMainControl().isLocked()) {
            this.disPlayFormulaBorder();
        }
    }

    /**
     * Copies a cell's text into the bar: the live editor text while editing, otherwise the
     * formatted value. A trailing "\r" is removed. Several selected shapes clear the bar, and a
     * single selected shape leaves it unchanged. Outside editing the caret is collapsed to the
     * start.
     */
    @Override
    public void setFormulaBar(int row, int column, String value) {
        SheetView table = this.getTable();
        if (table != null) {
            Workbook model = table.getModel();
            Sheet activeSheet = table.getActiveSheet();
            Object cellObject = activeSheet.getCellValue(row, column);
            TextStyle style = activeSheet.getCellStyle(row, column);
            String text;
            if (table.isCellEditing() && this.getEWord() != null) {
                text = this.getEWord().getText().trim();
            } else {
                text = SheetView.formatCellText(model, (emo.book.model.SheetView) activeSheet, row, column, cellObject, style, value == null);
            }

            if (text != null && text.length() != 0 && text.charAt(text.length() - 1) == '\r') {
                text = text.substring(0, text.length() - 1);
            }

            EditableObject[] selectedObjects = table.getMediator().getSelectedObjects();
            if (selectedObjects != null) {
                if (selectedObjects.length > 1) {
                    formula.setText("");
                }
            } else {
                formula.setText(text);
                if (!table.isCellEditing()) {
                    formula.select(0L, 0L);
                }
            }

            formula.setEnabled(true);
        }
    }

    /**
     * Rewrites the bar only when text differs from what it shows; the comparison runs before the
     * trailing "\r" is removed.
     */
    @Override
    public synchronized void setFormulaEditorText(String text) {
        if (text != null && !text.equals(formula.getText())) {
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }

            if (text.indexOf(10) == -1) {
                text.indexOf(13);
            }

            // Automatic events are off while the content is removed and reinserted, then back on.
            // Afterwards the caret is collapsed and hidden, focus returns to the table, and the
            // view scrolls to the origin.
            formula.setAutoFireEvent(false);
            formula.remove(0L, formula.getDocument().getLength(0L));
            formula.insertString(0L, text, (AttributeSet2) null);
            formula.startViewEvent();
            formula.setAutoFireEvent(true);
            formula.select(0L, 0L);
            formula.getCaret().setVisible(false);
            if (this.getTable() != null) {
                this.getTable().requestFocus();
            }

            formula.scrollTo(0, 0);
        }
    }

    @Override
    public void setFormularLetter(String formulaText) {
        this.formulaText = formulaText;
    }

    @Override
    public void setMessagePanelShow(boolean messageShow) {
        this.messageShow = messageShow;
    }

    /**
     * In overwrite mode with no selection, selects the single character after the caret so the
     * next keystroke replaces it; in "abcdef" with the caret at 3, that is 3 to 4.
     */
    public void setOvrMode(boolean overwrite) {
        int selStart = (int) formula.getSelectionStart();
        int selEnd = (int) formula.getSelectionEnd();
        if (overwrite && selStart == selEnd && formula.getText().length() > selStart) {
            formula.getCaret().setDot((long) (selStart + 1));
            formula.getCaret().setMark(selStart);
        }
    }

    public void setScrollPaneBounds() {
    }

    @Override
    public void setSelectRangeStr(String selectRangeStr) {
        this.selectRangeStr = selectRangeStr;
    }

    public void setVisible(int visible) {
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. Showing the bar with no active table triggers a
     * refresh.
     */
    public void setVisible(boolean visible) {
        formula.setVisibility(visible ? 0 : 8);
        if (this.getTable() == null && visible) {
            this.refreshBarStatus(0);
        }
        this.getTable();
    }

    /**
     * Highlights the bracket pair enclosing the caret and colours reference tokens. It runs only
     * when isLocked() is true, the bar text matches textOfFormula, and the cell word has no
     * selection. It first restores the brackets highlighted by the previous call, then scans left
     * for the unmatched '(' and right for its ')', shades them in the colour of the token at the
     * '(', and stores those positions for the next call.
     */
    public void showBracket(SheetView tabLE, String textOfFormula, int caretPos, STWord cellEditorWord, long editorOffset,
            boolean redraw, STWord formulabarWord, long barOffset) {
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isLocked()) {
            return;
        }
        int openPos = caretPos - 1;
        if (openPos >= textOfFormula.length()) {
            return;
        }
        String barText = formulabarWord.getText();
        // The bar text must equal textOfFormula apart from one trailing "\r"; any other difference
        // stops here.
        if (!(barText.endsWith("\r") ? barText.substring(0, barText.length() - 1) : barText).equals(textOfFormula)) {
            return;
        }
        if (cellEditorWord.getSelectionStart() - cellEditorWord.getSelectionEnd() != 0L) {
            return;
        }
        Document2 document = cellEditorWord.getDocument();
        STAttrStyleManager styleManager = document.getAttributeStyleManager();
        // The second list holds int arrays whose elements are used as token kind, position and
        // colour index.
        LinkedList[] resList = FormulaEvaluator.tokenPositions(textOfFormula, tabLE.getActiveSheet(),
                tabLE.getActiveSheet().getCursorRow(), tabLE.getActiveSheet().getCursorColumn());
        LinkedList list;
        if (resList != null) {
            list = resList[1];
        } else {
            list = null;
        }
        if (list != null && list.size() > 0) {
            int size = list.size();
            // Only when the edited word is the shared text area, tokens of kind 250 or 215 get a
            // range colour chosen by colour index modulo the palette size. A non-positive index
            // keeps the default colour.
            if (cellEditorWord == formula) {
                SimpleAttributeSet attrset = new SimpleAttributeSet();
                styleManager.setFontColor(attrset, g.k);
                document.setLeafAttributes(editorOffset, textOfFormula.length(), attrset);
                for (int i = 0; i < size; i++) {
                    int[] token = (int[]) list.get(i);
                    if (token[0] == 250 || token[0] == 215) {
                        if (token[2] > 0) {
                            styleManager.setFontColor(attrset,
                                    SelectionManager.rangeColors[token[2] % SelectionManager.rangeColors.length]);
                        } else {
                            styleManager.setFontColor(attrset, g.k);
                        }
                        document.setLeafAttributes(token[1] + editorOffset, 1L, attrset);
                    }
                }
            }

            // Removes shading and bold from the whole formula before the new highlight is applied.
            SimpleAttributeSet attrset = new SimpleAttributeSet();
            styleManager.setCharShading(attrset, styleManager.setShadingIndex(0,
                    styleManager.setShadingBackground(null, styleManager.setShadingForeground(null, new short[0]))));
            styleManager.setBold(attrset, false);
            document.setLeafAttributes(editorOffset, textOfFormula.length(), attrset);
            // becomes ')' once the matching closing bracket is found
            char matchedBracket = '(';
            if (this.lastFontColor != null) {
                if (this.lastR != 0 && this.lastR < textOfFormula.length() && textOfFormula.charAt(this.lastR) == '(') {
                    styleManager.setFontColor(attrset, this.lastFontColor);
                    document.setLeafAttributes(editorOffset + this.lastR, 1L, attrset);
                }
                if (this.lastL != 0 && this.lastL < textOfFormula.length()) {
                    if (textOfFormula.charAt(this.lastL) != ')') {
                        // A stored ')' position that no longer holds ')' is shifted by the change
                        // in text length. For example, lastL 10, stored length 12 and current
                        // length 14 give 12; the colour is restored only if a ')' is there.
                        if (textOfFormula.length() != this.lastTextLength && this.lastTextLength != -1) {
                            this.lastL = this.lastL - this.lastTextLength + textOfFormula.length();
                            if (this.lastL > 0 && this.lastL < textOfFormula.length() && textOfFormula.charAt(this.lastL) == ')') {
                                styleManager.setFontColor(attrset, this.lastFontColor);
                                document.setLeafAttributes(editorOffset + this.lastL, 1L, attrset);
                            }
                        }
                    } else {
                        styleManager.setFontColor(attrset, this.lastFontColor);
                        document.setLeafAttributes(editorOffset + this.lastL, 1L, attrset);
                    }
                }
                // After restoring, the stored positions are cleared and the length is marked
                // unknown (-1).
                this.lastL = 0;
                this.lastR = 0;
                this.lastTextLength = -1;
            }
            // A caret at 0 or 1 has no room for an enclosing bracket.
            if (caretPos <= 1) {
                cellEditorWord.startViewEvent();
                return;
            }

            // Scans left from caretPos-1 and stops when depth goes negative, at an unmatched '('.
            // The condition openPos > 0 means index 0 is never examined. For "=SUM(A1)" with the
            // caret at 7, the scan stops at 4.
            int openCount = 0;
            int depth = 0;
            for (; openPos > 0; openPos--) {
                if (textOfFormula.charAt(openPos) == '(') {
                    openCount++;
                    depth--;
                }
                if (textOfFormula.charAt(openPos) == ')') {
                    depth++;
                    openCount--;
                }
                if (depth < 0) {
                    break;
                }
            }

            // openCount of 0 or less means no enclosing '(' was found.
            if (openCount <= 0) {
                cellEditorWord.startViewEvent();
                return;
            }

            // Counts nesting from the caret to find the matching ')'; in the example it is at 7,
            // and matchedBracket becomes ')'.
            int closePos = caretPos;
            int level = 1;
            for (; closePos < textOfFormula.length(); closePos++) {
                if (textOfFormula.charAt(closePos) == '(') {
                    level++;
                } else if (textOfFormula.charAt(closePos) == ')' && --level == 0) {
                    matchedBracket = ')';
                    break;
                }
            }

            // Finds the token whose position equals the '(' so the bracket shading can use that
            // token's range colour.
            Iterator listIterator = list.iterator();
            int[] rangeRep;
            do {
                if (!listIterator.hasNext()) {
                    rangeRep = null;
                    break;
                }
                rangeRep = (int[]) listIterator.next();
            } while (rangeRep[1] != openPos);

            // A token with a positive colour index shades in the palette colour; otherwise the
            // fallback shading colour is used.
            g rangeColor = rangeRep != null && rangeRep[2] > 0
                    ? SelectionManager.rangeColors[rangeRep[2] % SelectionManager.rangeColors.length] : g.k;
            g shadingColor;
            if (rangeColor != null && !rangeColor.equals(g.k)) {
                shadingColor = rangeColor;
            } else {
                shadingColor = g.A;
            }

            // A matched pair shades both brackets; an unmatched '(' shades alone and lastL becomes
            // 0. showBracketBold mirrors the bold marks onto the bar word when it is a different
            // word.
            if (matchedBracket == ')') {
                SimpleAttributeSet attrsetleft = new SimpleAttributeSet();
                styleManager.setCharShading(attrsetleft, styleManager.setShadingIndex(0,
                        styleManager.setShadingBackground(shadingColor, styleManager.setShadingForeground(null, new short[0]))));
                styleManager.setFontColor(attrsetleft, g.c);
                styleManager.setBold(attrsetleft, true);
                document.setLeafAttributes(openPos + editorOffset, 1L, attrsetleft);
                document.setLeafAttributes(closePos + editorOffset, 1L, attrsetleft);
                this.showBracketBold(formulabarWord, barOffset, openPos, closePos);
                this.lastL = closePos;
            } else {
                SimpleAttributeSet attrsetleft = new SimpleAttributeSet();
                styleManager.setCharShading(attrsetleft, styleManager.setShadingIndex(0,
                        styleManager.setShadingBackground(shadingColor, styleManager.setShadingForeground(null, new short[0]))));
                styleManager.setFontColor(attrsetleft, g.c);
                styleManager.setBold(attrsetleft, true);
                document.setLeafAttributes(openPos + editorOffset, 1L, attrsetleft);
                this.showBracketBold(formulabarWord, barOffset, openPos, 0);
                this.lastL = 0;
            }

            // Stored so the next call can undo this highlight, even after the text length changes.
            this.lastFontColor = rangeColor;
            this.lastR = openPos;
            this.lastTextLength = textOfFormula.length();
            cellEditorWord.startViewEvent();
            // fontInit reports whether the bar word passed in differed from the shared text area.
            if (formulabarWord != formula) {
                this.fontInit = true;
                return;
            }
            this.fontInit = false;
        }
    }

    /**
     * When the expanded bar is already showing, it takes the text, and its caret is placed at the
     * editor caret minus the editor start offset. Otherwise the bar view is opened and given the
     * text. Focus moves to the bar in both cases.
     */
    @Override
    public void showFormulaBarDialog(String text) {
        if (this.formulaBarViewInteractive != null && this.formulaBarViewInteractive.isShowing()) {
            SheetView table = this.getTable();
            if (table != null && table.getCellEditor() != null && table.getCellEditor() instanceof SheetCellEditor) {
                long caretPos = table.getCellEditor().getWord().getCaret().getPosition();
                long editorOffset = table.getCellEditor().getStartOffset();
                this.formulaBarViewInteractive.setText(text);
                formula.getCaret().setDot(caretPos - editorOffset);
            }
        } else {
            this.formulaBarViewInteractive.showFormulaBarView();
            this.formulaBarViewInteractive.setText(text);
        }

        formula.requestFocus();
    }

    public void showFunctionHelp(String name) {
    }

    /**
     * Public entry for the name list: it reads the cell word around its caret and sets the formula
     * flags as selectFunctionParamt does. In formula mode it delegates to the private overload.
     * show=false only clears the cached names.
     */
    @Override
    public boolean showFunctionNames(boolean show) {
        if (show) {
            SheetView table = this.getTable();
            if (table != null && formula.isEnabled()) {
                if (formula.getCaret() == null) {
                    return false;
                }

                if (table.getCellEditor() != null && table.getCellEditor() instanceof SheetCellEditor) {
                    SheetCellEditor cellEditor = (SheetCellEditor) table.getCellEditor();
                    STWord word = cellEditor.getWord();
                    String text = word.getText();
                    text = text.substring(0, text.length() - 1);
                    int caretPos = (int) word.getCaret().getPosition();
                    char firstChar;
                    char prevChar;
                    if (text.length() >= caretPos && caretPos >= 0) {
                        if (text.length() > 0) {
                            firstChar = text.charAt(0);
                        } else {
                            firstChar = '\0';
                        }

                        if (caretPos >= 1) {
                            prevChar = text.charAt(caretPos - 1);
                        } else {
                            prevChar = firstChar;
                        }
                    } else {
                        firstChar = '\0';
                        prevChar = '\0';
                    }

                    boolean formulaMode = SheetLayoutUtil.isFormulaPrefix(firstChar);
                    table.getSsMainControl().setFlags(formulaMode,
                            !this.getFlag(firstChar, prevChar) || prevChar == '@' || prevChar == '\uff20' ? false : true);
                    if (formulaMode) {
                        return this.showFunctionNames(table, text, caretPos, word, cellEditor);
                    }
                }
            }
        } else {
            this.currentFuncNames = null;
        }

        return false;
    }

    @Override
    public void showOrHideFunctionNames() {
    }

    /**
     * Returns true when collectUniqueText yields more than one entry for the active cell and text.
     * While editing, it also saves the text and the span from the editor start to just before the
     * word's trailing character for replaceText.
     */
    public boolean showSelectListPane(String text) {
        SheetView table = this.getTable();
        if (SheetLayoutUtil.collectUniqueText(table.getActiveSheet(), table.getActiveRow(), table.getActiveColumn(),
                text).length > 1) {
            if (table.isCellEditing()) {
                this.text = text;
                SheetCellEditor cellEditor = (SheetCellEditor) this.getTable().getCellEditor();
                this.startOffset = cellEditor.getEditStartOffset();
                this.endOffset = cellEditor.getWord().getText().length() + this.startOffset - 1L;
            }

            return true;
        }
        return false;
    }

    @Override
    public void stopAddressEditing() {
    }

    /**
     * Stores the flag, forcing it to true when there is no active table.
     */
    public void updateRangeNameList(boolean execute) {
        this.execute = execute;
        if (this.getTable() == null) {
            this.execute = true;
        }
    }

    /**
     * Moves func to slot 2 of row 17 in document record 0, shifting slots 3 to 11 down and
     * stopping where func's old entry is overwritten, so the list holds no duplicate of it. RANGE,
     * and a function already in slot 2, are ignored. For SUM, AVERAGE, MAX with func MAX, the list
     * becomes MAX, SUM, AVERAGE.
     */
    public void updateSysFunction(String func) {
        if (CellTextUtil.equalsNormalized(func, "RANGE")) {
            return;
        }

        DoorsRecord record = DocumentRegistry.getSheet(0);
        String previous = record.getValue(17, 2).toString();
        if (CellTextUtil.equalsNormalized(func, previous)) {
            return;
        }

        // shift the recently used function list down until the function itself is reached
        for (int index = 3; index < 12; index++) {
            String current = record.getValue(17, index).toString();
            record.setValue(17, index, previous);
            if (CellTextUtil.equalsNormalized(func, current)) {
                break;
            }

            previous = current;
        }

        // Written last, after the shift has freed slot 2.
        record.setValue(17, 2, func);
    }

    @Override
    public void updateUIStyle() {
    }
}
