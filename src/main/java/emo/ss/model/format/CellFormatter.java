/*
 * Applies font and number-format changes to the current spreadsheet selection. When a cell is
 * being edited it forwards each change to the active cell editor; otherwise it builds undoable
 * edits on the workbook's selected sheets and ranges. Most public setters follow one path. They
 * check for a selection and for protect bit 4 or the protected-range helper, then build a
 * TextStyle with only the relevant has* flags set. A *Range helper passes that style to
 * Workbook.changeRangeFont or changeRangeAttribute, and the setter records the edit for undo and
 * stores a command array with setECtrlY. action() replays those arrays through the same setters,
 * while hasSelection refreshes selectionVector and the font-size and decimal methods overwrite
 * editAttr.
 */
package emo.ss.model.format;

import com.android.a.a.g;

import emo.book.model.Attributable;
import emo.book.model.ControlObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.format.FormatterFactory;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;

import java.util.Vector;

/**
 * 封装单元格字体与数字格式设置的编辑操作，并记录操作以便重复执行
 */
public class CellFormatter implements Attributable {
    /**
     * 字体大小参考值，在{@link #increaseFontSize()}和{@link #decreaseFontSize()}中使用
     */
    private double fontSizes[] = new double[] {
        1.0, 2.0, 3.0, 4.0, 5.0, 5.5, 6.5, 7.5, 8.0, 9.0, 10.0, 10.5, 11.0, 12.0, 14.0, 16.0, 18.0, 20.0, 22.0, 24.0, 26.0,
        28.0, 36.0, 48.0, 72.0
    };
    /**
     * 字符编辑的字符属性封装
     */
    private TextStyle editAttr;
    /**
     * Refreshed from the editor's workbook on every hasSelection call and read only there.
     */
    private Vector selectionVector;

    /**
     * 表格视图
     */
    private emo.ss.embed.SheetView editor;

    /**
     * Leaves editor null, so every instance method that reads editor needs the other constructor.
     */
    public CellFormatter() {
    }

    /**
     * @param editor 表格视图
     */
    public CellFormatter(emo.ss.embed.SheetView editor) {
        this.editor = editor;
    }

    /**
     * Binary search over fontSizes that returns the neighbouring table entry in the requested
     * direction. An exact hit moves one slot, held at the ends 1.0 and 72.0. For a size not in the
     * table, the loop ends with min on the first larger entry and max on the last smaller one.
     * Example: 13.0 ends with min=14 (14.0) and max=13 (12.0), so increase gives 14.0 and decrease
     * gives 12.0. Increase needs a size below 72, and decrease one above 1, so that the chosen
     * index stays inside the array.
     */
    private double stepFontSize(double size, boolean increase) {
        int min = 0, max = fontSizes.length - 1, curindex;
        while (min <= max) {
            curindex = (min + max) / 2;
            if (size == fontSizes[curindex]) {
                if (increase) {
                    // 72.0 is the last entry, so curindex + 1 would run past the array; the size
                    // is returned unchanged instead.
                    if (size == 72.0) {
                        return size;
                    }
                    size = fontSizes[curindex + 1];
                } else {
                    // 1.0 is the first entry, so curindex - 1 would be -1.
                    if (size == 1.0) {
                        return size;
                    }
                    size = fontSizes[curindex - 1];
                }
                return size;
            }
            // The table is ascending, so the search halves toward the side that can still hold
            // size.
            if (size < fontSizes[curindex])
                max = curindex - 1;
            else
                min = curindex + 1;
        }
        // When no entry matched, min > max here, and the two indexes bracket the missing size.
        return (increase ? fontSizes[min] : fontSizes[max]);
    }

    /**
     * 应用样式到指定的单元格范围<br/>
     * @param executor 执行修改的工作表
     * @param startRow 起始行号
     * @param startCol 起始列号
     * @param endRow 结束行号
     * @param endCol 结束列号
     * @param applyToFrozenCell 为true时使用另一种颜色并将对齐值设为2
     * @param flag 操作的标识
     * @return {@link Edit}对象
     */
    public static Edit applyRangeStyle(SheetView executor, int startRow, int startCol, int endRow, int endCol, boolean applyToFrozenCell,
                                       int flag) {
        Edit edit = null;
        Workbook book = executor.getWorkbook();
        // Saves the workbook's reset flag and clears it for the duration of the change; the
        // finally block puts the saved value back even if the edit throws.
        boolean attachNotifyFlag = book.getResetFlag();
        book.resetFlag(false);
        try {
            TextStyle attr = new TextStyle();
            attr.hasFontNameEa = true;
            attr.hasFontName = true;
            attr.hasFontSize = true;
            attr.hasFontStyle = true;
            attr.refreshFonts();
            g fontColor = g.j;
            int align = 0;
            attr.hasColor = true;
            attr.hasBgColor = true;
            attr.hasAlign = true;
            // The frozen-cell variant swaps the colour constant to g.z and the alignment to 2;
            // otherwise g.j and 0 are used.
            if (applyToFrozenCell) {
                fontColor = g.z;
                align = 2;
            }
            attr.color = fontColor;
            attr.align = align;
            // Background and font colour receive the same value.
            attr.bgColor = fontColor;
            edit = executor.addStyledEditRange(startRow, startCol, endRow, endCol, attr, 0, flag); // choice: the first-commit body of this member (LayoutSettings.fillRangeWithUndo, now addStyledEditRange) applies the style to the block with format type and undo flag
            // The change mark goes to the workbook's current sheet, which is looked up through the
            // book rather than taken from executor.
            book.getSheet().markChanged(16777216L);
        } finally {
            book.resetFlag(attachNotifyFlag);
        }
        return edit;
    }

    /**
     * 将单元格的值按常规格式转换为文本，数值与非数值类型使用不同的类型标识
     *
     * @param value 单元格值
     * @param font 默认字体
     * @param lcCellCompatiableMode 兼容模式
     * @return 格式化后的文本
     */
    private static String formatValue(Object value, FontFamilyGroup font, boolean lcCellCompatiableMode) {
        // A Double gets render type 0 and every other value, Long included, gets type 1. The
        // rendered name is the text that the decimal methods scan for '.' and 'E'.
        int type = (value instanceof Double ? 0 : 1);
        return FormatterFactory.renderObject(type, value, 0, "General", font, 500, lcCellCompatiableMode).getName();
    }

    /**
     * Returns true as soon as any cell in the inclusive rectangle has an attribute-table entry
     * whose align is above 0. A null view gives false.
     */
    private boolean hasLibFormat(SheetView view, int startRow, int startCol, int endRow, int endCol) {
        if (view == null) {
            return false;
        }
        TableCursor lib = view.getWorkbook().getLibSet();
        int curID, prID = -1;
        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                curID = view.getCellAttrIndex(row, col);
                // IDs below 1 have no table entry and are skipped without a lookup.
                if (curID < 1) { // NullID
                    continue;
                }
                // prID remembers the last ID already checked, so a run of cells sharing one ID
                // costs a single table lookup.
                if (prID != curID) {
                    TextStyle attr = lib.cellAt(curID);
                    if (attr.align > 0) {
                        return true;
                    }
                    prID = curID;
                }
            }
        }
        return false;
    }

    /**
     * Checks every selected range on every selected sheet with hasLibFormat and stops at the first
     * hit. It reads the editor's selection, not any ranges a caller passed elsewhere.
     */
    private boolean selectionHasFormat() {
        Workbook book = editor.getModel();
        int[] sheetID = book.getSelectID();
        Vector<CellRange> vector = editor.getModel().getSelectVector();
        int size = vector.size();
        for (int k = 0; k < size; k++) {
            CellRange range;
            range = vector.get(k);
            int startRow = range.getStartRow();
            int startCol = range.getStartColumn();
            int endRow = range.getEndRow();
            int endCol = range.getEndColumn();
            for (int m = 0; m < sheetID.length; m++) {
                SheetView view = book.getSheet(sheetID[m]);
                if (hasLibFormat(view, startRow, startCol, endRow, endCol)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return 选定区域统一的字体颜色，颜色不一致时返回null
     */
    private g getSelectionFormat() {
        Workbook book = editor.getModel();
        int[] sheetIndex = book.getSelectSheetsIndex();
        Vector<CellRange> vector = book.getSelectVector();
        int row = book.getActiveRow();
        int col = book.getActiveColumn();
        // The reference colour comes from the active cell on the current sheet. A cell with no
        // table entry (ID below 1) starts from g.j, and an entry whose colour is null makes the
        // result null at once.
        int id = book.getSheet().getCellAttrIndex(row, col);
        TableCursor lib = book.getLibSet();
        g lc_vColor = g.j;
        if (id >= 1) {
            lc_vColor = lib.cellAt(id).color;
            if (lc_vColor == null) {
                return null;
            }
        }
        for (int k = 0; k < sheetIndex.length; k++) {
            SheetView view = book.getSheetFromIndex(sheetIndex[k]);
            int size = vector.size();
            for (int m = 0; m < size; m++) {
                CellRange range;
                range = vector.get(m);
                int startRow = range.getStartRow();
                int endRow = range.getEndRow();
                int startCol = range.getStartColumn();
                int endCol = range.getEndColumn();
                for (int r = startRow; r <= endRow; r++) {
                    for (int c = startCol; c <= endCol; c++) {
                        int tmpID = view.getCellAttrIndex(r, c);
                        // Cells sharing the active cell's ID share its style, so they cannot
                        // differ and are skipped.
                        if (tmpID == id) {
                            continue;
                        }
                        TextStyle attr = lib.cellAt(tmpID);
                        if (attr == null) {
                            continue;
                        }
                        // Any other styled cell whose colour is not equal to the reference makes
                        // the selection mixed, and null is returned. Cells whose ID gives no style
                        // are ignored.
                        if (!lc_vColor.equals(attr.color)) {
                            return null;
                        }
                    }
                }
            }
        }
        return lc_vColor;
    }

    /**
     * Besides answering, this call replaces selectionVector with the editor's current selection.
     */
    private boolean hasSelection() {
        selectionVector = editor.getModel().getSelectVector();
        return selectionVector.size() >= 1;
    }

    /**
     * 使用指定的下划线样式,设置指定范围的字符样式<br/>
     */
    public Edit underlineRange(Workbook book, SheetView[] view, Vector range, int align, int applyFlag) {
        TextStyle attr = new TextStyle();
        // Align 0 picks underline value 2 and any other align picks 1; the align itself is also
        // written into the style.
        attr.underline = (align == 0 ? 2 : 1);
        attr.hasAlign = true;
        attr.align = align;
        return book.changeRangeFont(view, range, attr, 0, applyFlag);
    }

    /**
     * 使用指定的下划线样式和颜色，设置指定范围的字符样式<br/>
     */
    public Edit underlineColorRange(Workbook book, SheetView[] view, Vector range, int align, g color, int applyFlag) {
        // Same style as underlineRange, plus the given colour as background.
        TextStyle eattr = new TextStyle();
        eattr.underline = (align == 0 ? 2 : 1);
        eattr.hasAlign = true;
        eattr.align = align;
        eattr.hasBgColor = true;
        eattr.bgColor = color;
        return book.changeRangeFont(view, range, eattr, 0, applyFlag);
    }

    /**
     * 应用字体效果到指定的范围中
     *
     * @param book
     * @param view
     * @param range
     * @param macroCommandType 字体效果类型
     * @param setOrClear 设置或清除
     * @param applyFlag
     * @return 不支持的类型返回null
     */
    public Edit setScriptRange(Workbook book, SheetView[] view, Vector range,
                               int macroCommandType, boolean setOrClear, int applyFlag) {

        // Only the fields for the chosen effect are flagged in fmt, so changeRangeFont leaves
        // every other attribute of the cells alone. The colour checks call getSelectionFormat,
        // which reads editor, so this method needs an editor even though the book and ranges are
        // parameters.
        TextStyle fmt = new TextStyle();

        switch (macroCommandType) {
            case 1: {
                fmt.hasFlagBits = true;
                fmt.flagBits = setOrClear ? 2 : 0;
                // getSelectionFormat returns null for a mixed selection, so equals fails and the
                // colour is left unchanged. Only a uniform g.a selection is switched to g.j here.
                if (g.a.equals(getSelectionFormat())) {
                    fmt.hasColor = true;
                    fmt.color = g.j;
                }
                fmt.addMask((byte) 2);
                break;
            }
            case 4: {
                fmt.hasUnderline = true;
                fmt.underline = setOrClear ? 2 : 0;
                break;
            }
            case 5: {
                fmt.hasDecoration = true;
                fmt.isSingleUnderline = setOrClear;
                fmt.decoration = setOrClear ? 1 : 0;
                break;
            }
            case 6: {
                fmt.hasDecoration = true;
                fmt.isDoubleUnderline = setOrClear;
                fmt.decoration = setOrClear ? 2 : 0;
                break;
            }
            case 7: {
                fmt.hasFlagBits = true;
                fmt.flagBits = setOrClear ? 1 : 0;
                if (g.a.equals(getSelectionFormat())) {
                    fmt.hasColor = true;
                    fmt.color = g.j;
                }
                fmt.addMask((byte) 1);
                break;
            }
            case 8: {
                fmt.hasFlagBits = true;
                if (setOrClear) {
                    fmt.flagBits = 4;
                    // Setting flag 4 on a uniformly g.j selection also switches its colour to g.a;
                    // the clear branch below does the reverse for g.a.
                    if (g.j.equals(getSelectionFormat())) {
                        fmt.hasColor = true;
                        fmt.color = g.a;
                    }

                } else {
                    fmt.flagBits = 0;
                    if (g.a.equals(getSelectionFormat())) {
                        fmt.hasColor = true;
                        fmt.color = g.j;
                    }
                }
                break;
            }
            case 9: {
                fmt.hasFlagBits = true;
                if (setOrClear) {
                    fmt.flagBits = 8;
                    if (g.j.equals(getSelectionFormat())) {
                        fmt.hasColor = true;
                        fmt.color = g.a;
                    }
                } else {
                    fmt.flagBits = 0;
                    if (g.a.equals(getSelectionFormat())) {
                        fmt.hasColor = true;
                        fmt.color = g.j;
                    }
                }
                break;
            }
            case 10: {
                fmt.hasTextAlign = true;
                fmt.textAlign = setOrClear ? 1 : 0;
                break;
            }
            case 11: {
                fmt.hasTextAlign = true;
                fmt.textAlign = setOrClear ? 2 : 0;
                break;
            }
            // An unsupported type yields null, and setScript hands that null straight to the undo
            // recorder.
            default:
                return null;
        }
        return book.changeRangeFont(view, range, fmt, 0, applyFlag);
    }

    /**
     * @param color
     */
    public Edit setRangeColor(Workbook book, SheetView[] view, Vector range, g color, int applyFlag) {
        TextStyle attr = new TextStyle();
        // The underline and align 2 are added only when no selected cell already has a style with
        // align above 0. That test runs on the editor's selection, not on the view and range
        // arguments.
        if (!selectionHasFormat()) {
            attr.underline = 1;
            attr.hasAlign = true;
            attr.align = 2;
        }
        attr.hasBgColor = true;
        attr.bgColor = color;
        return book.changeRangeFont(view, range, attr, 0, applyFlag);
    }

    public Edit setBoldRange(Workbook book, SheetView[] view, Vector range, boolean bold, int applyFlag) {
        TextStyle fmt = new TextStyle();
        fmt.hasFontStyle = true;
        fmt.fontStyleOp = bold ? 1 : 2;
        // The italic argument comes from the fresh style, not from the cells, so the caller
        // decides only the bold part; fontStyleOp 1 or 2 marks which way bold goes.
        fmt.setStyle(bold, fmt.isItalic);
        return book.changeRangeFont(view, range, fmt, 1, applyFlag);
    }

    /**
     * @see #applyFormatAttributes(Workbook, SheetView[], Vector, CompoundEdit, int)
     */
    public void applyCellFormat() {
        // Collects the decimal-increase changes for the current selection into one compound edit
        // with flag 4, ends it and records it as a single undo step.
        Workbook book = editor.getModel();
        CompoundEdit edit = new CompoundEdit();
        applyFormatAttributes(book, book.getSelectSheets(), book.getSelectVector(), edit, 4);
        // end() runs and the edit is recorded even when applyFormatAttributes returned early
        // without adding anything.
        edit.end();
        EditUndoHelper.recordEdit(edit, book, "设置单元格格式");
    }

    public void setFontSizeText(float fontSize, String fontSizeStr) {
        // While a cell is being edited, only the editor's text gets the size, and no replay
        // command is stored.
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).setFontSize(fontSizeStr);
            }
            return;
        }
        if (!hasSelection()) {
            return;
        }
        editAttr = new TextStyle();
        editAttr.hasFontSize = true;
        editAttr.fontSize = fontSize;
        editAttr.refreshFonts();
        // The one-argument changeRangeFont takes the target range from the workbook itself; no
        // undo edit is recorded here.
        editor.getModel().changeRangeFont(editAttr);
        // Command 7 keeps both the numeric size and its text so that action can call this method
        // again with the same pair.
        editor.getModel().setECtrlY(this, new Object[] {
            7, Float.valueOf(fontSize), fontSizeStr
        });
    }

    public void setUnderline(int align) {
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).clearUnderline(align);
            }
            return;
        }
        Workbook book = editor.getModel();
        SheetView[] view = book.getSelectSheets();
        Vector<CellRange> vector = book.getSelectVector();
        SheetView sheetView = book.getSheet();
        if (hasSelection()) {
            // The range change runs when protect bit 4 is set, or when canEditRangesNoOverlap
            // returns false for the selection.
            // choice: canEditRangesNoOverlap read as checkProtected (true when a cell of the ranges is locked)
            if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, vector, true)) {
                // Flag 4 is passed to changeRangeFont; the edit is then recorded under the
                // underline label.
                Edit edit = underlineRange(book, view, vector, align, 4);
                EditUndoHelper.recordEdit(edit, book, "下划线");
                // Command 5 with the align matches action's case 5.
                book.setECtrlY(this, new Object[] {
                    5, Integer.valueOf(align)
                });
            }
        }
    }

    public void setUnderlineColor(int align, g color) {
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).applyUnderlineAt(align, color);
            }
            return;
        }
        Workbook book = editor.getModel();
        SheetView[] view = book.getSelectSheets();
        Vector<CellRange> vector = book.getSelectVector();
        SheetView sheetView = book.getSheet();
        if (hasSelection()) {
            if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, vector, true)) {
                Edit edit = underlineColorRange(book, view, vector, align, color, 4);
                EditUndoHelper.recordEdit(edit, book, "下划线");
                // Command 3 stores align then colour, the order action's case 3 reads them back.
                book.setECtrlY(this, new Object[] {
                    3, Integer.valueOf(align), color
                });
            }
        }
    }

    public void setScript(int presetID, boolean set) {
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).setFontEffect(presetID, set);
            }
            return;
        }
        Workbook book = editor.getModel();
        SheetView[] view = book.getSelectSheets();
        Vector range = book.getSelectVector();
        SheetView sheetView = book.getSheet();
        if (hasSelection()) {
            if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, range, true)) {
                // Preset 5 and 6 get their own undo labels; every other preset falls back to the
                // generic font label.
                String ccap = null;
                if (presetID == 5) {
                    ccap = "上标";
                } else if (presetID == 6) {
                    ccap = "下标";
                }
                // setScriptRange is called on the same sheets and ranges that passed the
                // protection check, and its result is recorded even if it is null.
                EditUndoHelper.recordEdit(setScriptRange(book, view, range, presetID, set, 4), book, ccap == null ? "字体" : ccap);
                editor.invalidate();
                book.setECtrlY(this, new Object[] {
                    11, Integer.valueOf(presetID), Boolean.valueOf(set)
                });
            }
        }
    }

    public void setFontColor(g color) {
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).setUnderline(color);
            }
            return;
        }
        Workbook book = editor.getModel();
        SheetView[] view = book.getSelectSheets();
        Vector<CellRange> vector = book.getSelectVector();
        SheetView sheetView = book.getSheet();
        if (hasSelection()) {
            if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, vector, true)) {
                Edit edit = setRangeColor(book, view, vector, color, 4);
                EditUndoHelper.recordEdit(edit, book, "下划线");
                // Command 4 carries only the colour, replayed by action's case 4.
                book.setECtrlY(this, new Object[] {
                    4, color
                });
            }
        }
    }

    /**
     * 根据活动单元格的格式或数值增加一位小数，并应用到选定区域<BR>
     *
     * @param view   要修改的工作表
     * @param vector 选定的区域
     * @param edit   CompoundEdit目标
     * @param flag   更改的模式
     */
    public void applyFormatAttributes(Workbook book, SheetView[] view, Vector<CellRange> vector, CompoundEdit edit,
                                      int flag) {
        // Works on the style and value of the active cell only, and the loop rebuilds editAttr
        // from that cell on each pass. The style applied after the loop is therefore the one built
        // from that single cell.
        if (!hasSelection()) {
            return;
        }
        SheetView sheetView = book.getSheet();
        boolean lcCellCompatiableMode = AppSettings.isAllTextShown(book.getParent());
        FontFamilyGroup font = FormatterFactory.getDefaultFont();
        int rangeVectorCount = vector.size();
        for (int offsetRow = 0; offsetRow < rangeVectorCount; offsetRow++) {
            // 每次均以活动单元格的值和格式为准
            int row = sheetView.getActiveRow();
            int col = sheetView.getActiveColumn();
            Object value = sheetView.getCellValue(row, col);
            if (value instanceof ValueWrapper) {
                value = ((ValueWrapper) value).getValue();
            }
            TextStyle nattr = sheetView.getCellAttr(row, col);
            editAttr = nattr;
            // Default cap of 10 on how many decimal places are read from a rendered value.
            int digits = 10;
            if (nattr != null && nattr.frameType != 0) {
                editAttr = (TextStyle) editAttr.clone();
                int formatType = editAttr.frameType;
                // Frame types 4, 5, 7, 9 and 10 are left as they are, and the method returns
                // before any change is applied.
                if (formatType == 4 || formatType == 5 || formatType == 7 || formatType == 10 || formatType == 9) {
                    return;
                }
                String currentSection = editAttr.frameText;
                StringBuffer buffer = new StringBuffer();
                // A null split means the format has no separate sections, so the whole format text
                // is treated as one section.
                String sections[] = FormatTypeResolver.splitFormatSections(currentSection);
                if (sections == null) {
                    sections = new String[] {
                        editAttr.frameText
                    };
                }
                for (int j = 0; j < sections.length; j++) {
                    currentSection = sections[j];
                    // index is the position of ']' or -1. Java's indexOf treats a negative start
                    // as 0, so with no bracket the searches below scan the whole section.
                    int index = currentSection.indexOf(']');
                    String suffix;
                    boolean appendSuffix;
                    // A section with no '0' after the bracket is changed only when it has a '['
                    // before its ']'. The text from '[' to the end is cut off as a suffix, the
                    // part before it is processed, and the suffix is appended again. Without such
                    // a pair the section is kept as it is.
                    if (currentSection.indexOf('0', index) == -1) {
                        // 没有数字占位符时，将方括号部分单独取出，处理后再追加
                        if (index < 0) {
                            continue;
                        }
                        int open = currentSection.indexOf('[');
                        if (open < 0 || open > index) {
                            continue;
                        }
                        suffix = currentSection.substring(open);
                        currentSection = currentSection.substring(0, open);
                        index = -1;
                        appendSuffix = true;
                    } else {
                        suffix = "";
                        appendSuffix = false;
                    }
                    buffer.setLength(0);
                    // The bare scientific format gains one decimal directly.
                    if (currentSection.equals("0E+00")) {
                        sections[j] = "0.0E+00";
                    } else {
                        if (currentSection.indexOf('.', index) == -1) {
                            // With no decimal point, ".0" is inserted after each '0' found.
                            // Example: "#,##0" becomes "#,##0.0".
                            while ((index = currentSection.indexOf('0', index)) != -1) {
                                buffer.append(currentSection.substring(0, index + 1).concat(".0"));
                                currentSection = currentSection.substring(index + 1, currentSection.length());
                            }
                        } else {
                            // With a decimal point, one more '0' is added after each '.'. Example:
                            // "0.00" becomes "0.000". A bracket prefix such as "[Red]0" is kept in
                            // front, giving "[Red]0.0".
                            while ((index = currentSection.indexOf('.', index)) != -1) {
                                buffer.append(currentSection.substring(0, index + 1).concat("0"));
                                currentSection = currentSection.substring(index + 1, currentSection.length());
                            }
                        }
                        buffer.append(currentSection);
                        if (appendSuffix) {
                            buffer.append(suffix);
                        }
                        sections[j] = buffer.toString();
                    }
                }

                // The result style carries only the frame fields, with the same type and the
                // rebuilt text, so no other attribute of the cells is touched.
                editAttr = new TextStyle();
                editAttr.hasFrame = true;
                editAttr.frameType = formatType;
                // One to four sections are joined again with ';' in their original order.
                switch (sections.length) {
                case 1: {
                    editAttr.frameText = sections[0];
                    break;
                }
                case 2: {
                    editAttr.frameText = sections[0] + ";" + sections[1];
                    break;
                }
                case 3: {
                    editAttr.frameText = sections[0] + ";" + sections[1] + ";" + sections[2];
                    break;
                }
                case 4: {
                    editAttr.frameText = sections[0] + ";" + sections[1] + ";" + sections[2] + ";" + sections[3];
                    break;
                }
                default: {
                    editAttr.frameText = currentSection;
                    break;
                }
                }
            } else {
                // 没有应用格式，因此按照单元格的值判断显示格式
                if (!(value instanceof Long) && !(value instanceof Double)) {
                    return;
                }
                // Only Long and Double values reach this point. They are rendered in General
                // format to count the decimals currently shown.
                String rawValue = formatValue(value, font, lcCellCompatiableMode);
                StringBuffer buffer = new StringBuffer("0.0");
                editAttr = new TextStyle();
                editAttr.hasFrame = true;
                editAttr.frameType = 1;
                // Scientific output switches to frame type 8. One '0' is inserted per shown
                // mantissa decimal, on top of the one already in "0.0E+00". Example: "1.23E+10"
                // has 2 mantissa decimals, which gives "0.000E+00".
                if (rawValue.contains("E")) {
                    buffer.setLength(0);
                    buffer.append("0.0E+00");
                    editAttr.frameType = 8;
                    if (rawValue.indexOf('.') != -1) {
                        int expressSize = rawValue.indexOf('E') - rawValue.indexOf('.') - 1;
                        if (expressSize <= 10) {
                            digits = expressSize;
                        }
                        while (digits-- > 0) {
                            buffer.insert(rawValue.indexOf('.') + 1, "0");
                        }
                    }
                } else if (value instanceof Double && rawValue.indexOf('.') != -1) {
                    // fractionSize counts the decimals plus one. Example: "3.14" gives 3, so 2
                    // zeros are appended to "0.0", and the result is "0.000_ " with one more
                    // decimal than shown. A Long, or a Double rendered without '.', keeps the
                    // plain "0.0".
                    int fractionSize = rawValue.length() - rawValue.indexOf('.');
                    if (fractionSize <= 10) {
                        digits = fractionSize;
                    }
                    for (int s = 0; s < digits - 1; s++) {
                        buffer.append("0");
                    }
                    buffer.append("_ ");
                }
                editAttr.frameText = buffer.toString();
            }
        }

        // Applies the computed style to the caller's sheets and ranges inside the caller's
        // CompoundEdit with the given flag.
        book.changeRangeAttribute(view, vector, editAttr, edit, flag);
        SheetEditor.clearSelectedRange(editor, editAttr);
    }

    public void setAttributeFlag(Workbook book, SheetView[] view, Vector<CellRange> vector, boolean keep,
                                 CompoundEdit edit, int flag) {
        if (!hasSelection()) {
            return;
        }
        // Only the keep-together flag is set, so nothing else in the selected cells changes.
        TextStyle eattr = new TextStyle();
        eattr.hasKeepTogether = true;
        eattr.keepTogether = keep;
        book.changeRangeAttribute(view, vector, eattr, edit, flag);
    }

    /**
     * @param bold 是否是粗体
     */
    public void setBold(boolean bold) {

        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).setBold(bold);
            }
        } else {
            Workbook book = editor.getModel();
            SheetView[] view = book.getSelectSheets();
            Vector range = book.getSelectVector();
            SheetView sheetView = book.getSheet();
            if (hasSelection()) {
                if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, range, true)) {
                    Edit edit = setBoldRange(book, view, range, bold, 4);
                    EditUndoHelper.recordEdit(edit, book, "粗体");
                    // The boolean is autoboxed, which matches the Boolean cast in action's case 1.
                    book.setECtrlY(this, new Object[] {
                        1, bold
                    });
                }
            }
        }
    }

    /**
     * 按记录的命令编号重复执行操作
     */
    @Override
    public void action(Object parameter) {
        // Replays a command array stored through setECtrlY. Element 0 is the command ID and the
        // remaining elements are that setter's arguments, in the order they were stored. A wrong
        // element type throws ClassCastException.
        Object[] parameters = (Object[]) parameter;
        Integer commandID = (Integer) parameters[0];
        // Each case calls the public setter again, so a replay also records a fresh undo edit and
        // stores the same command once more.
        switch (commandID.intValue()) {
        case 0: {
            Integer formatID = (Integer) parameters[1];
            setNumberFormat(formatID.intValue());
            break;
        }
        case 1: {
            Boolean bold = (Boolean) parameters[1];
            setBold(bold.booleanValue());
            break;
        }
        case 2: {
            Boolean italic = (Boolean) parameters[1];
            setItalic(italic.booleanValue());
            break;
        }
        case 3: {
            Integer align = (Integer) parameters[1];
            g color = (g) parameters[2];
            setUnderlineColor(align.intValue(), color);
            break;
        }
        case 4: {
            g color = (g) parameters[1];
            setFontColor(color);
            break;
        }
        case 5: {
            Integer align = (Integer) parameters[1];
            setUnderline(align.intValue());
            break;
        }
        case 6: {
            Boolean keep = (Boolean) parameters[1];
            setScriptEdit(keep.booleanValue());
            break;
        }
        case 7: {
            Float fontSize = (Float) parameters[1];
            String fontSizeStr = (String) parameters[2];
            setFontSizeText(fontSize.floatValue(), fontSizeStr);
            break;
        }
        case 8: {
            g color = (g) parameters[1];
            setFontName(color);
            break;
        }
        case 9: {
            increaseFontSize();
            break;
        }
        case 10: {
            decreaseFontSize();
            break;
        }
        case 11: {
            Integer macroCommandType = (Integer) parameters[1];
            Boolean set = (Boolean) parameters[2];
            setScript(macroCommandType.intValue(), set.booleanValue());
            break;
        }
        // Unknown command IDs are ignored.
        default:
            break;
        }
    }

    /**
     * Writes the number format id into every range on every given sheet. It returns null when view
     * or range is null or nothing is selected. A CompoundEdit is built only when applyFlag has bit
     * 4 set; without it the per-range edits are dropped and null is returned.
     */
    public Edit applyNumberFormatId(Workbook book, SheetView[] view, Vector<CellRange> range, int id, int applyFlag) {
        CompoundEdit compoundEdit = null;
        if (view != null && range != null && hasSelection()) {
            TextStyle fmt = new TextStyle();
            fmt.hasTabs = true;
            fmt.tabs = id;

            // The lookup uses a style with only the tabs field set, and the index it gets is what
            // applyStyleChange writes into the cells.
            int lib = book.getLibSet().indexOf(fmt);
            boolean attachNotifyFlag = book.getResetFlag();
            book.resetFlag(false);
            // Bit 4 of applyFlag decides whether the per-range edits are collected into one
            // undoable compound edit.
            int changeEntireSheet = applyFlag & 4;
            try {
                if (changeEntireSheet != 0) {
                    compoundEdit = new CompoundEdit();
                }
                // Sheets and ranges are walked from last to first.
                for (int k = view.length - 1; k >= 0; k--) {
                    for (int vectorIndex = range.size() - 1; vectorIndex >= 0; vectorIndex--) {
                        CellRange aRange;
                        aRange = range.get(vectorIndex);
                        int startRow = aRange.getStartRow();
                        int startCol = aRange.getStartColumn();
                        int endRow = aRange.getEndRow();
                        int endCol = aRange.getEndColumn();

                        // Each sheet is marked changed right after its range is updated.
                        Edit edit = AttrOps.applyStyleChange(view[k], lib, (short) 16, startRow, startCol, endRow, endCol, applyFlag);
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        view[k].markChanged(16777216L);
                    }
                }

                if (compoundEdit != null) {
                    compoundEdit.end();
                }
            } finally {
                book.resetFlag(attachNotifyFlag);
            }
            // The reset flag is already restored by the finally block when this value is returned.
            return compoundEdit;
        }
        return null;
    }

    public Edit setFontNameRange(Workbook book, SheetView[] view, Vector range, g color,
                                 int applyFlag) {
        TextStyle fmt = new TextStyle();
        fmt.hasColor = true;
        // A null colour falls back to g.j.
        fmt.color = (color == null ? g.j : color);
        return book.changeRangeFont(view, range, fmt, 0, applyFlag);
    }

    public Edit setItalicRange(Workbook book, SheetView[] view, Vector range, boolean italic,
                               int applyFlag) {
        TextStyle fmt = new TextStyle();
        fmt.hasFontStyle = true;
        // fontStyleOp 3 sets italic and 4 clears it; the bold part comes from the fresh style, as
        // in setBoldRange.
        fmt.fontStyleOp = italic ? 3 : 4;
        fmt.setStyle(fmt.isBold, italic);
        return book.changeRangeFont(view, range, fmt, 2, applyFlag);
    }

    /**
     * @see #applyNumberFormatRecord(Workbook, SheetView[], Vector, CompoundEdit, int)
     */
    public void applyNumberFormatEdit() {
        // Same wrapping as applyCellFormat, around the decimal-decrease method.
        Workbook book = editor.getModel();
        CompoundEdit edit = new CompoundEdit();
        applyNumberFormatRecord(book, book.getSelectSheets(), book.getSelectVector(), edit, 4);
        edit.end();
        EditUndoHelper.recordEdit(edit, book, "设置单元格格式");
    }

    /**
     * @param id
     */
    public void setNumberFormat(int id) {
        // Unlike the other setters, this one checks neither for an open cell editor nor for
        // protection. A null result from applyNumberFormatId is passed to the undo recorder as is.
        Workbook book = editor.getModel();
        EditUndoHelper.recordEdit(applyNumberFormatId(book, book.getSelectSheets(), book.getSelectVector(), id, 4), book,
                "设置单元格格式");
        // Command 0 with the id matches action's case 0.
        book.setECtrlY(this, new Object[] {
            0, Integer.valueOf(id)
        });
    }

    /**
     * @param color
     */
    public void setFontName(g color) {
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).setFontColor(color);
            }
        } else {
            Workbook book = editor.getModel();
            SheetView[] view = book.getSelectSheets();
            Vector<CellRange> vector = book.getSelectVector();
            SheetView sheetView = book.getSheet();
            if (hasSelection()) {
                if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, vector, true)) {
                    // Flag 1028 is 1024 | 4, so bit 4 is still set, as in the other setters.
                    Edit edit = setFontNameRange(book, view, vector, color, 1028);
                    EditUndoHelper.recordEdit(edit, book, "字体");
                    book.setECtrlY(this, new Object[] {
                        8, color
                    });
                }
            }
        }
    }

    /**
     * 根据活动单元格的格式或数值减少一位小数，并应用到选定区域
     */
    public void applyNumberFormatRecord(Workbook book, SheetView[] view, Vector<CellRange> vector, CompoundEdit edit,
            int flag) {
        // Mirror of applyFormatAttributes that removes one decimal. It reads the active cell once
        // and applies the result to the given sheets and ranges.
        if (!hasSelection()) {
            return;
        }
        SheetView sheetView = book.getSheet();
        StringBuffer buffer = new StringBuffer();
        int row = sheetView.getActiveRow();
        int col = sheetView.getActiveColumn();
        Object value = sheetView.getCellValue(row, col);
        boolean lcCellCompatiableMode = AppSettings.isAllTextShown(book.getParent());
        FontFamilyGroup font = FormatterFactory.getDefaultFont();
        editAttr = sheetView.getCellAttr(row, col);
        if (value instanceof ValueWrapper) {
            value = ((ValueWrapper) value).getValue();
        }
        int digits = 10;
        // A style with a non-zero frame type is edited through its format text; otherwise the
        // decimals come from the cell's value.
        if (editAttr != null && editAttr.frameType != 0) {
            int formatType = editAttr.frameType;
            if (formatType == 4 || formatType == 5 || formatType == 7 || formatType == 10 || formatType == 9) {
                return;
            }
            String sections[] = FormatTypeResolver.splitFormatSections(editAttr.frameText);
            if (sections == null) {
                sections = new String[] {
                    editAttr.frameText
                };
            }
            for (int j = 0; j < sections.length; j++) {
                String currentSection = sections[j];
                int index = currentSection.indexOf(']');
                String suffix;
                boolean appendSuffix;
                // A section with no '.' after the bracket is changed only when it has '[' before
                // ']', with the bracket text cut off and appended again. Otherwise the section
                // stays as it is.
                if (currentSection.indexOf('.', index) == -1) {
                    // 没有小数点时，将方括号部分单独取出，处理后再追加
                    if (index < 0) {
                        continue;
                    }
                    int open = currentSection.indexOf('[');
                    if (open < 0 || open > index) {
                        continue;
                    }
                    suffix = currentSection.substring(open);
                    currentSection = currentSection.substring(0, open);
                    index = -1;
                    appendSuffix = true;
                } else {
                    suffix = "";
                    appendSuffix = false;
                }
                int dot = currentSection.indexOf('.', index);
                if (dot != -1) {
                    // "0.0E+00" becomes "0E+00" with frame type 11. The break also stops
                    // processing any later sections.
                    if (dot == 1 && currentSection.equals("0.0E+00")) {
                        sections[j] = "0E+00";
                        formatType = 11;
                        break;
                    }
                    buffer.setLength(0);
                    // With exactly one decimal, the whole ".0" is removed. Example: "0.0" becomes
                    // "0" and "#,##0.0" becomes "#,##0".
                    if (currentSection.indexOf(".0") != -1 && currentSection.indexOf(".00") == -1) {
                        for (; currentSection.indexOf(".0") != -1; currentSection = currentSection.substring(dot + 2, currentSection.length())) {
                            buffer.append(currentSection.substring(0, dot));
                        }
                    } else {
                        // With two or more decimals, one digit after the '.' is removed. Example:
                        // "0.000" becomes "0.00".
                        for (; currentSection.indexOf(".0") != -1; currentSection = currentSection.substring(dot + 2, currentSection.length())) {
                            buffer.append(currentSection.substring(0, dot + 1));
                        }
                    }
                    buffer.append(currentSection);
                    if (appendSuffix) {
                        buffer.append(suffix);
                    }
                    sections[j] = buffer.toString();
                }
            }

            editAttr = new TextStyle();
            editAttr.hasFrame = true;
            editAttr.frameType = formatType;
            switch (sections.length) {
            case 1: {
                editAttr.frameText = sections[0];
                break;
            }
            case 2: {
                editAttr.frameText = sections[0] + ";" + sections[1];
                break;
            }
            case 3: {
                editAttr.frameText = sections[0] + ";" + sections[1] + ";" + sections[2];
                break;
            }
            case 4: {
                editAttr.frameText = sections[0] + ";" + sections[1] + ";" + sections[2] + ";" + sections[3];
                break;
            }
            default: {
                break;
            }
            }
        } else {
            // Only numeric values can be reduced; other cells leave the method without a change.
            if (!(value instanceof Double) && !(value instanceof Long)) {
                return;
            }
            editAttr = new TextStyle();
            editAttr.hasFrame = true;
            editAttr.frameType = 1;

            String rawValue = formatValue(value, font, lcCellCompatiableMode);
            // A rendering with no decimal point has nothing to remove.
            if (rawValue.indexOf('.') == -1)
                return;

            if (rawValue.contains("E")) {
                int expressSize = rawValue.indexOf('E') - rawValue.indexOf('.') - 1;
                if (expressSize <= 10) {
                    digits = expressSize;
                }
                // A single mantissa decimal drops to "0E+00". Otherwise one '0' fewer than shown
                // is kept. Example: "1.234E+10" shows 3 and gives "0.00E+00".
                if (digits == 1) {
                    buffer.append("0E+00");
                } else {
                    buffer.append("0.0E+00");
                    if (digits != 2) {
                        int insertAt = rawValue.indexOf('.') + 1;
                        int count = digits - 2;
                        while (count-- > 0) {
                            // insert(int, int) adds the text of the integer 0, that is one '0'
                            // character, at the mantissa position.
                            buffer.insert(insertAt, 0);
                        }
                    }
                }
            } else {
                if (value instanceof Long) {
                    return;
                }
                // fractionSize counts the decimals plus one. Example: "3.14" gives 3, and the
                // format becomes "0.0_ ". With one shown decimal (fractionSize 2) the format is
                // "0_ ".
                int fractionSize = rawValue.length() - rawValue.indexOf('.');
                if (fractionSize <= 10) {
                    digits = fractionSize;
                }
                if (digits == 2) {
                    buffer.append("0_ ");
                } else {
                    buffer.append("0.");
                    for (int s = 0; s < digits - 2; s++) {
                        buffer.append("0");
                    }
                    buffer.append("_ ");
                }
            }
            editAttr.frameText = buffer.toString();
        }

        book.changeRangeAttribute(view, vector, editAttr, edit, flag);
        SheetEditor.clearSelectedRange(editor, editAttr);
    }

    public void setItalic(boolean italic) {
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).setItalic(italic);
            }
            return;
        }
        Workbook book = editor.getModel();
        SheetView[] view = book.getSelectSheets();
        Vector range = book.getSelectVector();
        SheetView sheetView = book.getSheet();
        if (hasSelection()) {
            if ((sheetView.getProtectFlags() & 4) != 0 || !SheetRangeHelper.checkProtected(book, view, range, true)) {
                Edit edit = setItalicRange(book, view, range, italic, 4);
                EditUndoHelper.recordEdit(edit, book, "斜体");
                book.setECtrlY(this, new Object[] {
                    2, Boolean.valueOf(italic)
                });
            }
        }
    }

    /**
     * 增大选定区域的字号
     */
    public void increaseFontSize() {
        // The selection check runs before the editing check, so with no selection even an open
        // cell editor is left unchanged.
        if (!hasSelection()) {
            return;
        }
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).increaseFontSize();
            }
            return;
        }
        Workbook book = editor.getModel();
        int row = book.getActiveRow();
        int col = book.getActiveColumn();
        TextStyle attr = book.getSheet().getCellStyle(row, col); // choice: the font size is read from the cell's style
        // A cell with no style takes the size of a new TextStyle.
        double oldFontSize = (attr == null ? new TextStyle() : (TextStyle) attr.clone()).fontSize;
        double newFontSize;
        // Sizes of 1630 or more go to 1638. From 72 up the size rises to the next multiple of 10:
        // 72 gives 80 and 85 gives 90.
        if (oldFontSize >= 1638 || oldFontSize >= 1630) {
            newFontSize = 1638;
        } else if (oldFontSize >= 72) {
            // 大于等于72号时按10递增
            newFontSize = (((int) oldFontSize / 10) + 1) * 10;
        } else {
            // Below 72 the size steps up through the fontSizes table, for example 11.0 to 12.0.
            newFontSize = stepFontSize(oldFontSize, true);
        }
        TextStyle sizeAttr = new TextStyle();
        sizeAttr.hasFontSize = true;
        sizeAttr.fontSize = (float) newFontSize;
        // The size is applied through the workbook's own selection and no undo edit is recorded;
        // command 9 lets action repeat the step.
        book.changeRangeFont(sizeAttr);
        book.setECtrlY(this, new Object[] {
            9
        });
    }

    /**
     * change attribute of selection cell range
     */
    public void setScriptEdit(boolean go) {
        // Collects the keep-together change for the selection into one compound edit, records it
        // for undo and stores command 6.
        Workbook book = editor.getModel();
        CompoundEdit edit = new CompoundEdit();
        setAttributeFlag(book, book.getSelectSheets(), book.getSelectVector(), go, edit, 4);
        edit.end();
        EditUndoHelper.recordEdit(edit, book, "设置单元格格式");
        book.setECtrlY(this, new Object[] {
            6, Boolean.valueOf(go)
        });
    }

    /**
     * 减小选定区域的字号
     */
    public void decreaseFontSize() {
        // As in increaseFontSize, a missing selection stops the method before the editing check.
        if (!hasSelection()) {
            return;
        }
        if (editor.isEditing()) {
            ControlObject ctrl = editor.getCellEditor();
            if (ctrl instanceof SheetCellEditor) {
                ((SheetCellEditor) ctrl).decreaseFontSize();
            }
            return;
        }
        Workbook book = editor.getModel();
        int row = book.getActiveRow();
        int col = book.getActiveColumn();
        TextStyle attr = book.getSheet().getCellStyle(row, col); // choice: as above, the cell's style
        double oldFontSize = (attr == null ? new TextStyle() : (TextStyle) attr.clone()).fontSize;
        // 72 is the result for sizes above 72 and below 90. Example: 80 gives 72. Sizes of 1638 or
        // more give 1630, and 1630 up to 1638 gives 1620. From 90 up the size drops to one
        // multiple of 10 below its floor, so 95 gives 80.
        double newFontSize = 72;
        if (oldFontSize >= 1638) {
            newFontSize = 1630;
        } else if (oldFontSize >= 1630) {
            newFontSize = 1620;
        } else if (oldFontSize >= 90) {
            // 大于等于90号时按10递减
            newFontSize = ((int) oldFontSize / 10 - 1) * 10;
        } else if (!(oldFontSize > 72)) {
            // Sizes up to 72 step down through the table: 72 gives 48 and 11.0 gives 10.5.
            newFontSize = stepFontSize(oldFontSize, false);
        }
        TextStyle sizeAttr = new TextStyle();
        sizeAttr.hasFontSize = true;
        sizeAttr.fontSize = (float) newFontSize;
        book.changeRangeFont(sizeAttr);
        book.setECtrlY(this, new Object[] {
            10
        });
    }

}
