package emo.table.model;

import emo.i.i.layout.ViewBounds;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.model.CellBorder;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.BorderStyle;
import app.doors.ColorScheme;
import emo.style.TextStyle;
import emo.system.link.paste.LinkOptions;
import emo.table.model.undo.CellRangeEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.TableOpEdit;
import app.shape.edit.LayoutHelper;
import java.util.ArrayList;

/**
 * 模型公共操作算法类
 */
public class TableModelOps {

    protected static float getCellLength(SheetView sheet, int cellIndex) {
        // The stored value is in thousandths. For example, 12000 gives 12 times pixelsPerPoint. An
        // invalid value gives 0.
        int value = sheet.getIntAttr(cellIndex, 16263);
        if (CellRangeUtils.isValid(value)) {
            return MeasureUtil.pixelsPerPoint * value / 1000f;
        }
        return 0;
    }

    private static float getCellLengthInPoints(SheetView sheet,
                                               int row, int colStart, boolean isMerger) {
        int value = sheet.getIntAttr(row, colStart, 16265);
        if (!CellRangeUtils.isValid(value)) {
            return 0;
        }
        // A merged cell keeps its raw value, so 7500 gives 7.5. Otherwise the value is first
        // converted with toPixelsInt, then divided by 1000.
        if (isMerger) {
            return value / 1000f;
        }
        return MeasureUtil.toPixelsInt((float) value) / 1000f;
    }

    public static int getIntAttribute(SheetView sheet, int row, int col, int attrName) {
        return sheet.getIntAttr(row, col, attrName);
    }

    /**
     * 查找行元素中包含指定逻辑列的单元格元素索引
     *
     * @param rowElement 行元素
     * @param gridCol    网格逻辑列
     * @return -1: 未找到
     */
    protected static int findChildIndexAtColumn(RowElement rowElement, int gridCol) {
        // This binary search requires the children to be ordered by column with no overlapping
        // ranges. An empty row returns -1 without any lookup.
        int lower = 0;
        int upper = rowElement.getChildrenCount() - 1;
        while (lower <= upper) {
            int mid = (lower + upper) >> 1;
            ElementContainer cell = rowElement.getChild(mid);
            CellRange range = cell.getRange();
            if (range.getStartColumn() <= gridCol && gridCol <= range.getEndColumn()) {
                return mid;
            } else if (gridCol < range.getStartColumn()) {
                upper = mid - 1;
            } else {
                lower = mid + 1;
            }
        }
        return -1;
    }

    /**
     * 在指定的索引范围内查找包含指定逻辑列的单元格索引
     */
    protected static int findChildIndexInRange(RowElement rowElement, int gridCol, int lower, int upper) {
        // The bounds are inclusive child indexes supplied by the caller, and they must lie within
        // the row.
        while (lower <= upper) {
            int mid = (lower + upper) >> 1;
            ElementContainer cell = rowElement.getChild(mid);
            CellRange range = cell.getRange();
            if (range.getStartColumn() <= gridCol && gridCol <= range.getEndColumn()) {
                return mid;
            } else if (gridCol < range.getStartColumn()) {
                upper = mid - 1;
            } else {
                lower = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the row before the first row whose layout is incomplete. It gives -1
     * when there are no rows or when the first row is incomplete.
     */
    public static int findLastRowIndex(TableModel tableModel) {
        final ArrayList<RowElement> rows = tableModel.getRows();
        final int size = rows.size();

        for (int i = 0; i < size; i++) {
            RowElement rowElement = rows.get(i);
            if (!rowElement.getLayout().isComplete()) {
                return i - 1;
            }
        }

        return rows.size() - 1;
    }

    /**
     * 跨列范围内根据宽度查找列
     *
     * @param tableModel 表格模型
     * @param range      列范围
     * @param width      排版宽度
     * @return -1 未找到
     */
    private static int findColumnForWidth(TableModel tableModel, CellRange range,
                                          float width) {

        int rowCount = range.getColumnCount();
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        // A single-column range returns its start column without measuring.
        if (rowCount == 1) {
            return startCol;
        }

        boolean yes = true;
        while (startCol <= endCol) {
            float gridWidth = tableModel.getColumnWidthForGrid(startCol);
            float dx = (width - gridWidth);
            if (Math.abs(dx) < 2f) {
                yes = false;
                break;
            }
            if (width > gridWidth) {
                startCol++;
                width = dx;
            } else {
                break;
            }
        }
        if (startCol > endCol) {
            startCol = -1;
        }
        // A remaining width within 2 of a column's width counts as filling that column, so the
        // result is the next column. For grid widths 10, 20, 30 and width 30, the loop leaves 20
        // after column 0, matches column 1, and returns 2. Width 25 stops inside column 1 and
        // returns 1.
        return yes ? startCol : startCol + 1;
    }

    protected static int addDefaultCellStyle(Document2 doc, int sheetId, boolean isSpecial) {
        TextStyle ats = new TextStyle();
        ats.hasTextDirection = true;
        ats.textDirection = 0;
        ats.hasType = true;
        ats.type = 0;
        ats.hasKeepTogether = true;
        ats.keepTogether = true;
        ats.hasHideFlag = true;
        ats.hidden = false;
        ats.hasFlagTwo = true;
        ats.flagTwoIndex = 0;
        ats.flagTwoColor = null;
        ats.flagTwoRatio = 0.5f;
        ats.hasFlagThree = true;
        ats.flagThreeIndex = 0;
        ats.flagThreeColor = null;
        ats.flagThreeRatio = 0.5f;
        ats.hasFlagOne = true;
        ats.flagOneIndex = 0;
        ats.flagOneColor = null;
        ats.flagOneRatio = 0.5f;
        ats.hasFlagFour = true;
        ats.flagFourIndex = 0;
        ats.flagFourColor = null;
        ats.flagFourRatio = 0.5f;

        ats.hasCharset = true;
        ats.charset = 0;
        ats.hasRotation = true;
        // Rotation and scale are stored multiplied by 1000, in the same thousandths scale read by
        // getCellLength.
        ats.rotation = (int) (TableUtils.roundToThousandth(7.2f) * 1000);
        ats.hasScale = true;
        ats.scale = (int) (TableUtils.roundToThousandth(7.2f) * 1000);
        ats.hasKerning = true;
        ats.kerning = (int) (TableUtils.roundToThousandth(0) * 1000);
        ats.hasOffset = true;
        ats.offset = (int) (TableUtils.roundToThousandth(0) * 1000);

        // The style is registered in the workbook's style set, and the returned value comes from
        // addStyle.
        return TableUtils.getWorkBook(doc).getLibSet().addStyle(ats);
    }

    private static int addCellStyleFromAttr(Document2 doc, TableModel table,
                                            SheetView sheet, int row, int col) {
        BorderStyle bs = table.getTableAttr().getBorderStyle();

        TextStyle ats = TableUtils.getCopyOfStyle(sheet, row, col);
        ats.hasTextDirection = true;
        ats.textDirection = 0;
        ats.hasType = true;
        ats.type = 0;
        ats.hasKeepTogether = true;
        ats.keepTogether = true;
        ats.hasHideFlag = true;
        ats.hidden = false;
        ats.hasFlagTwo = true;
        // The flag slots take their style, color and width from different line numbers of the
        // table's border style. Any change to this pairing must match the border style's layout.
        ats.flagTwoIndex = bs.line2Style;
        ats.flagTwoColor = bs.line3Color;
        ats.flagTwoRatio = bs.line3Width;
        ats.hasFlagThree = true;
        ats.flagThreeIndex = bs.line3Style;
        ats.flagThreeColor = bs.line4Color;
        ats.flagThreeRatio = bs.line4Width;
        ats.hasFlagOne = true;
        ats.flagOneIndex = bs.line1Index;
        ats.flagOneColor = bs.line1Color;
        ats.flagOneRatio = bs.line1Width;
        ats.hasFlagFour = true;
        ats.flagFourIndex = bs.line1Style;
        ats.flagFourColor = bs.line2Color;
        ats.flagFourRatio = bs.line2Width;
        ats.hasCharset = true;
        ats.charset = 0;
        ats.hasRotation = true;
        ats.rotation = (int) (TableUtils.roundToThousandth(7.2f) * 1000);
        ats.hasScale = true;
        ats.scale = (int) (TableUtils.roundToThousandth(7.2f) * 1000);
        ats.hasKerning = true;
        ats.kerning = (int) (TableUtils.roundToThousandth(0) * 1000);
        ats.hasOffset = true;
        ats.offset = (int) (TableUtils.roundToThousandth(0) * 1000);

        return TableUtils.getWorkBook(doc).getLibSet().addStyle(ats);
    }


    /**
     * 构建新的表格内容
     *
     * @param doc         文档
     * @param startId     起始ID
     * @param scheme      表格数据
     * @param newSizeInfo 新建表格的尺寸信息, 此时用于文绘新建, 表单宽度
     * @return 起始ID
     */
    public static long buildTableContent(int sheetId, Document2 doc,
                                         ColorScheme scheme, ViewBounds newSizeInfo,
                                         long startId, float tableWidth,
                                         AttributeSet2 firstCellAttr, AttributeSet2 otherAttr) {

        Object auxAttr = doc.getAuxSheet();

        setSheetStyle(doc, sheetId, copyAttributesOf(auxAttr));

        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);
        DoorsRecord record = sheet.getRecord();
        record.setAttr(203, 18, 0);
        record.setAttr(203, 20, 0.5f);
        record.setAttr(203, 21, 0);
        record.setAttr(203, 23, 0.5f);

        // A scheme's header and cell attributes replace the ones passed in.
        if (scheme != null) {
            firstCellAttr = scheme.getHeaderAttr();
            otherAttr = scheme.getCellAttr();
        }
        LayoutHelper.getInstance().applyLayout(otherAttr, doc);

        STAttrStyleManager manager = doc.getAttributeStyleManager();
        int firstColDir = 0;
        if (firstCellAttr != null && manager.getDirection(firstCellAttr) == 1) {
            firstColDir = 1;
        }

        int sn = 0;
        if (scheme != null) {
            int row = scheme.getRows();
            int col = scheme.getColumns();
            for (int i = 0; i < row; i++) {
                // Each row gets one extra cell past the scheme's columns. Ids run row-major, so 2
                // rows of 3 columns use startId to startId + 7.
                for (int j = 0; j < col + 1; j++) {
                    AttributeSet2 attr;
                    long id;
                    // The extra trailing cell gets a right-to-left copy of the header attributes
                    // only when the header attributes are right-to-left.
                    if (j == col && firstColDir == 1) {
                        SimpleAttributeSet rtlAttr = new SimpleAttributeSet(firstCellAttr, doc);
                        manager.setDirection(rtlAttr, 1);
                        attr = rtlAttr;
                        id = startId + sn;
                    } else {
                        attr = firstCellAttr;
                        id = startId + sn;
                    }
                    TableUtils.setCellObject(sheet, i, j,
                            insertComposeElementWithAttrs(record, doc, id, attr, otherAttr));
                    sn++;
                }
            }
            for (int i = 0; i < row; i++) {
                resetRowStyle(doc, sheetId, i);
                setCellValue(doc, sheetId, i, 0.0f);

            }
            if (scheme.getLayoutType() == 1) {
                for (int i = 0; i < col; i++) {
                    float l = 16f;
                    setColumnWidth(doc, sheetId, i, l);
                }
            } else {
                // The width is split evenly, so 300 over 3 columns gives 100 each. A non-positive
                // width returns before the extra column's width is set.
                if (tableWidth > 0) {
                    for (int i = 0; i < col; i++) {
                        float l = tableWidth / col;
                        setColumnWidth(doc, sheetId, i, l);
                    }
                } else {
                    return startId;
                }

            }
            setColumnWidth(doc, sheetId, col, 12f);
        } else if (newSizeInfo != null) {
            TableUtils.setCellObject(sheet, 0, 0, insertComposeElementWithAttrs(record, doc, startId
                    , firstCellAttr, otherAttr));
            TableUtils.setCellObject(sheet, 0, 1, insertComposeElementWithAttrs(record, doc, startId + 1L, firstCellAttr
                    , otherAttr));
            setCellValue(doc, sheetId, 0, newSizeInfo.getHeight());
            resetRowStyle(doc, sheetId, 0);
            setColumnWidth(doc, sheetId, 0, newSizeInfo.getWidth());
        }
        // The start id is returned unchanged. Callers derive the used ids from the cell count.
        return startId;
    }

    /**
     * @param doc         Document2
     * @param startOffset 删除行处的偏移
     */
    public static long getNextRowOffset(Document2 doc,
                                        long startOffset, boolean isSpecial) {

        return getRowOffset(doc, startOffset, isSpecial, true);

    }

    public static long getRowOffset(Document2 doc,
                                    long startOffset, boolean isSpecial, boolean next) {
        TableModel table = TableUtils.getTableContaining(startOffset, doc);
        return splitCellAtOffset(doc, table, startOffset, isSpecial, next);
    }

    public static long deleteRow(Document2 doc, TableModel tableModel, long startId,
                                 boolean isSpecial, boolean isitHead) {
        long id = -1;
        try {
            doc.writeLock();
            RowElement rowElement = tableModel.getRow(startId, doc);
            // The returned offset is the start of the row found by startId, taken before any
            // removal.
            id = rowElement.getStartOffset();
            int rowEle = rowElement.getIndex();
            // For a head row the row after it is removed instead. The method gives -1 when no such
            // row exists within the table.
            if (isitHead) {
                rowEle = rowEle + 1;
                if (rowEle > tableModel.getEndRow()) {
                    return -1;
                }
            }
            // Row 0 is never removed by this method.
            if (rowEle == 0) {
                return -1;
            }
            RowElement newRowElement = tableModel.getRow(rowEle);
            DocumentEvent specialEvent = createSpecialEvent2(doc, newRowElement.getStartOffset(),
                    newRowElement.getEndOffset() - newRowElement.getStartOffset()
                    , 1);
            DocumentEvent undoEvent = null;
            if (doc.getUndoFlag()) {
                undoEvent = createSpecialEvent2(doc, newRowElement.getStartOffset(),
                        newRowElement.getEndOffset() - newRowElement.getStartOffset()
                        , 2);
                doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, undoEvent,
                        9, 0));
            }
            // The index is rebuilt before removeRowAt, because the removal depends on it.
            TableUtils.rebuildTableIndex(tableModel);
            removeRowAt(doc, tableModel, rowEle, specialEvent, undoEvent);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, specialEvent,
                        9, 1));
            }
            applyTableEvent(doc, tableModel, specialEvent);
            LinkOptions.setLinkDirty(true);
            TableModel endModel = TableUtils.getTableAtOffset(tableModel.getEndOffset(), doc);
            long endOffset = endModel != null ? endModel.getEndOffset() : tableModel.getEndOffset();
            // The rows from rowEle to the table end are copied out as a separate table placed
            // after the end of the table at this table's end offset.
            copyRowsAsTable(doc, endOffset, tableModel, rowEle, tableModel.getEndRow(), isSpecial);
            RowElement tempElement = tableModel.getRow(rowEle);
            RowElement tempElement2 = tableModel.getRow(tableModel.getEndRow());
            adjustRowSpan(doc, tableModel, tempElement, tempElement2);
            LinkOptions.setLinkDirty(false);
        } finally {
            // The write lock is released here on every path, including the early returns of -1.
            doc.writeUnlock();
        }
        return id;
    }

    protected static TextStyle getSheetStyle(SheetView sheet) {
        return sheet.getWorkbook().getLibSet().findStyle(sheet.getDefaultStyleId());
    }

    protected static TextStyle applyTableMode(Document2 doc, int sheetId) {
        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);
        return TableUtils.getWorkBook(doc).getLibSet().findStyle(sheet.getDefaultStyleId());
    }

    protected static TextStyle duplicateRows(Document2 doc, int sheetId, int rowCount) {

        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);

        return TableUtils.getWorkBook(doc).getLibSet().findStyle(sheet.getStyleIndex(rowCount));
    }

    /**
     * 获取默认单元格样式
     *
     * @param sheetId sheet 的ID
     * @return TextStyle实例
     */
    public static TextStyle createDefaultStyle(Object sheetId) {

        // Same defaults as addDefaultCellStyle, plus flagFive and flagSix at index -2. The result
        // is a new instance that is not added to the workbook.
        TextStyle ats = new TextStyle();
        ats.hasTextDirection = true;
        ats.textDirection = 0;
        ats.hasType = true;
        ats.type = 0;
        ats.hasKeepTogether = true;
        ats.keepTogether = true;
        ats.hasHideFlag = true;
        ats.hidden = false;
        ats.hasFlagTwo = true;
        ats.flagTwoIndex = 0;
        ats.flagTwoColor = null;
        ats.flagTwoRatio = 0.5f;
        ats.hasFlagThree = true;
        ats.flagThreeIndex = 0;
        ats.flagThreeColor = null;
        ats.flagThreeRatio = 0.5f;
        ats.hasFlagOne = true;
        ats.flagOneIndex = 0;
        ats.flagOneColor = null;
        ats.flagOneRatio = 0.5f;
        ats.hasFlagFour = true;
        ats.flagFourIndex = 0;
        ats.flagFourColor = null;
        ats.flagFourRatio = 0.5f;
        // 添加对flagFive,flagSix的样式获取
        ats.hasFlagSix = true;
        ats.flagSixIndex = -2;
        ats.flagSixColor = null;
        ats.flagSixRatio = 0.5f;
        ats.hasFlagFive = true;
        ats.flagFiveIndex = -2;
        ats.flagFiveColor = null;
        ats.flagFiveRatio = 0.5f;

        // This value is overwritten below.
        ats.rotation = 0;
        ats.hasCharset = true;
        ats.charset = 0;
        ats.hasRotation = true;
        ats.rotation = (int) (TableUtils.roundToThousandth(7.2f) * 1000);
        ats.hasScale = true;
        ats.scale = (int) (TableUtils.roundToThousandth(7.2f) * 1000);
        ats.hasKerning = true;
        ats.kerning = (int) (TableUtils.roundToThousandth(0) * 1000);
        ats.hasOffset = true;
        ats.offset = (int) (TableUtils.roundToThousandth(0) * 1000);

        return ats;
    }

    /**
     * 跨单元格合并
     *
     * @param sheetId  表格ID
     * @param startRow 开始行位置
     * @param startCol 开始列位置
     * @param rows     跨行数量
     * @param cols     跨列数量
     */
    protected static Edit mergeCellRange(Document2 doc, int sheetId, int startRow, int startCol,
                                         int rows, int cols) {
        // Only a request with both counts non-positive is rejected. End indexes are inclusive, so
        // start row 2 with 3 rows ends at row 4.
        if (rows <= 0 && cols <= 0) {
            return null;
        }
        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);
        final int endRow = startRow + rows - 1;
        final int endCol = startCol + cols - 1;

        int[] cellIndexes = findNonEmptyCell(sheet, startRow, startCol, endRow, endCol);

        int isSystemExist = -1;
        if (cellIndexes != null) {
            TableUtils.getCellValue(sheet, cellIndexes[0], cellIndexes[1]);
            isSystemExist = getIntAttribute(sheet, cellIndexes[0], cellIndexes[1], 32708);
        }
        // When the first non-empty cell is not the top-left cell, its value for 32708 is copied to
        // the top-left before the range is cleared, and -1 is copied when the range holds no
        // non-empty cell.
        if (cellIndexes == null || cellIndexes[0] != startRow || cellIndexes[1] != startCol) {
            TableUtils.setCellAttr(sheet, startRow, startCol, 32708, isSystemExist);
        }

        clearCellRange(doc, sheet, startRow, startCol, endRow, endCol, false);
        // Always returns null, so callers record no edit for this merge.
        return null;
    }

    /**
     * 移动单元格范围
     */
    private static Edit shiftCells(Document2 doc, int sheetId, int startRow,
                                   int startCol, int numRows, int numCols, boolean isShift) {
        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);
        CompoundEdit edit = new CompoundEdit();
        // The formula edit is added only when isUnsupported() returns true.
        boolean isSupported = isUnsupported();
        if (isShift) {// 插入
            if (isSupported) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet
                        , startRow, startCol, startRow + numRows - 1, startCol + numCols - 1, true, true, false));
            }
            // The edits are added before the sheet changes so that they capture the cells as they
            // were. Ranges are inclusive, so start row 3 with 2 rows covers rows 3 to 4.
            CellRangeEdit cellRangeEdit = new CellRangeEdit(sheet, null,
                    new CellRange(startRow, startCol, startRow + numRows - 1, startCol + numCols - 1), false, 1);
            edit.addEdit(cellRangeEdit);
            sheet.insertCells(startRow, startCol, numRows, numCols);
        } else {
            if (isSupported) {
                // 更新公式
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet
                        , startRow, startCol, startRow + numRows - 1, startCol + numCols - 1, true, true, true));
            }
            CellRangeEdit cellRangeEdit = new CellRangeEdit(sheet, null,
                    new CellRange(startRow, startCol, startRow + numRows - 1, startCol + numCols - 1), true, 1);
            edit.addEdit(cellRangeEdit);
            sheet.removeCells(startRow, startCol, numRows, numCols);
        }
        // end() closes the compound edit, so nothing can be added to it after it is returned.
        edit.end();
        return edit;
    }

    /**
     * 移动单元格范围
     */
    protected static Edit shiftRange(Document2 doc, int sheetId,
                                     CellRange range, boolean isShift) {
        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int numRows = range.getRowCount();
        int numCols = range.getColumnCount();

        CompoundEdit edit = new CompoundEdit();
        boolean isSupported = isUnsupported();
        if (isShift) {// 插入
            if (isSupported) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, startRow
                        , startCol, startRow + numRows - 1, startCol + numCols - 1, true, false, false));
            }
            // Unlike shiftCells, the range goes in the first range slot, and the formula
            // adjustment passes false as its sixth argument, for row-cell shifts.
            edit.addEdit(new CellRangeEdit(sheet, new CellRange(startRow, startCol,
                    startRow + numRows - 1, startCol + numCols - 1), null, false, 1));
            sheet.insertRowCells(startRow, startCol, numRows, numCols);
        } else {
            if (isSupported) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, startRow
                        , startCol, startRow + numRows - 1, startCol + numCols - 1, true, false, true));
            }
            edit.addEdit(new CellRangeEdit(sheet, new CellRange(startRow, startCol
                    , startRow + numRows - 1, startCol + numCols - 1), null, false, 1));
            sheet.removeRowCells(startRow, startCol, numRows, numCols);
        }
        edit.end();
        return edit;
    }

    public static DoorsObject copyFormulaSheet(FTModel model, DoorsRecord src, DoorsRecord desc,
                                               int srcStartRow, int srcEndRow) {
        SheetView srcSheet = src.getDocument().getWorkbook().getSheet(model.getSheetID());
        // Returns null when the source sheet no longer exists in its workbook.
        if (srcSheet == null) {
            return null;
        }
        int descStartCol = model.getStartCol();
        int descEndCol = model.getEndCol();

        DoorsDocument doc = desc.getDocument();
        Workbook book = doc.getWorkbook();
        // A workbook is created by reflection when the destination document has none.
        if (book == null) {
            book = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.ss1.WorkBook", new Object[]{doc});
        }
        SheetView sheet = book.addFTSheet();
        copyShiftedRanges(srcSheet, sheet, model, srcStartRow, srcEndRow);
        copyCellAttributes(srcSheet, sheet);

        sheet.getRecord().getFormat().setKey(desc.getKey());

        copyRangeAttributes(srcSheet, sheet, srcStartRow, srcEndRow
                , descStartCol, descEndCol);

        // The copied rows are rebased to start at 0. For example, source rows 5 to 9 become rows 0
        // to 4 with the same columns.
        FTModel destModel = new FTModel(0L, sheet.getSheetID(), 0, descStartCol, srcEndRow - srcStartRow, descEndCol);
        short[] others = model.getOthers();
        // The others array is cloned so that the new model does not share it with the source
        // model.
        if (others != null) {
            destModel.setOthers(others.clone());
        }
        return destModel;
    }


    private static CellAttribute cloneAttribute(DoorsRecord src, DoorsRecord desc, Object value) {
        // Any value that is not a CellAttribute gives null rather than a copy.
        if (value instanceof CellAttribute) {
            return (CellAttribute) ((CellAttribute) value)
                    .clone(desc, 0, src, 0, 1, true);
        } else {
            return null;
        }
    }

    public static ValueWrapper getCellObject(SheetView sheet, int row, int col) {

        Object value = sheet.getValue(row, col);
        if (value != null && value instanceof ValueWrapper) {
            return (ValueWrapper) value;
        } else {
            return null;
        }
    }

    /**
     * 在模型中合并单元格
     *
     * @param tableModel    表格模型
     * @param doc           TextDocument
     * @param ranges        合并范围
     * @param headEvent     特殊事件头
     * @param tailEvent     特殊事件尾
     * @param style         首单元格样式, 合并结束后恢复
     * @param isSplit       是否拆分
     * @param isFromUnMerge 是否由撤消拆分调用
     * @return 最终单元格
     */
    private static ElementContainer mergeCellsInModel(TableModel tableModel,
                                                      Document2 doc, int[][] ranges, DocumentEvent headEvent, DocumentEvent tailEvent,
                                                      TextStyle style, boolean isSplit, boolean isFromUnMerge) {
        ElementContainer headCell = tableModel.getCell(ranges[0][0], ranges[0][1]);
        RowElement startRow = tableModel.getRow(ranges[0][0]);
        ElementContainer startCell = startRow.getChild(ranges[0][2]);
        RowElement endRow = tableModel.getRow(ranges[ranges.length - 1][0]);
        ElementContainer endCell = endRow.getChild(ranges[ranges.length - 1][2]);

        int startRowNo = headCell.getRange().getStartRow();
        int startCol = headCell.getRange().getStartColumn();
        int endRowNo = endCell.getRange().getEndRow();
        // The merged right edge is the wider of the first row's start cell and the last row's end
        // cell, so a start cell that already spans further right is not cut back.
        int endColTemp = startCell.getRange().getEndColumn();
        int endCol = endCell.getRange().getEndColumn();
        if (endColTemp > endCol) {
            endCol = endColTemp;
        }

        // The merged border is built from three corners: the top-left cell supplies most lines,
        // the top-right cell supplies line3 style and line4, and the bottom-left cell supplies
        // line1 style and line2.
        BorderStyle topLeft = headCell.getBorder().toStyle();
        BorderStyle topRight = tableModel.getCellForGrid(startRowNo, endCol).getBorder().toStyle();
        BorderStyle bottomLeft = tableModel.getCellForGrid(endRowNo, startCol).getBorder().toStyle();
        BorderStyle normalBorder = new BorderStyle();

        normalBorder.line2Style = topLeft.line2Style;
        normalBorder.line3Color = topLeft.line3Color;
        normalBorder.line3Width = topLeft.line3Width;
        normalBorder.line1Index = topLeft.line1Index;
        normalBorder.line1Color = topLeft.line1Color;
        normalBorder.line1Width = topLeft.line1Width;
        normalBorder.line5Style = topLeft.line5Style;
        normalBorder.line6Color = topLeft.line6Color;
        normalBorder.line6Width = topLeft.line6Width;
        normalBorder.line4Style = topLeft.line4Style;
        normalBorder.line5Color = topLeft.line5Color;
        normalBorder.line5Width = topLeft.line5Width;
        normalBorder.line3Style = topRight.line3Style;
        normalBorder.line4Color = topRight.line4Color;
        normalBorder.line4Width = topRight.line4Width;
        normalBorder.line1Style = bottomLeft.line1Style;
        normalBorder.line2Color = bottomLeft.line2Color;
        normalBorder.line2Width = bottomLeft.line2Width;

        int colCount = endCol - startCol + 1;
        float colWidth = tableModel.getRangeWidth(startCol, colCount);
        if (tableModel.getTableAttr().isPercentWidth()) {
            // For percent-width tables the span width becomes a share of the table width. For
            // example, 150 of a 600-wide table gives 25.
            colWidth = colWidth * 100 / tableModel.getWidth();
        }

        int sheetId = tableModel.getSheetID();
        SheetView sheet = TableUtils.getWorkSheet(doc, sheetId);

        ElementContainer retCell = null;

        for (int i = startRowNo; i <= endRowNo; i++) {
            int cellCount;
            int startIndex;
            int endIndex;

            startCell = tableModel.getCellForGrid(i, startCol);
            endCell = tableModel.getCellForGrid(i, endCol);
            startRow = tableModel.getRow(i);
            startIndex = startCell.getIndex();
            endIndex = endCell.getIndex();
            // The row's last child is never included in the replaced run, so a range reaching the
            // final grid column still leaves that child in place.
            if (endIndex == startRow.getChildrenCount() - 1) {
                endIndex = startRow.getChildrenCount() - 2;
            }


            // On the first row the removal starts at the end of the head cell, so its content
            // survives the merge. On later rows the whole span of covered cells is removed.
            long selectionStart = i == startRowNo ? startCell.getEndOffset() : startCell.getStartOffset();
            long selectionEnd = endCell.getEndOffset();
            if (selectionEnd > selectionStart) {
                if (doc.getUndoFlag()) {
                    // The undo edit is fired before removeOffset so that it is built from the text
                    // as it was before removal.
                    doc.fireUndoableEditUpdate(new OffsetEdit(doc, selectionStart,
                            selectionEnd - selectionStart, 1));
                }
                doc.removeOffset(selectionStart, selectionEnd - selectionStart, true);
            }


            ElementContainer[] replacement = new ElementContainer[1];
            // Only the first row's cell spans every merged row and carries the original value.
            // Each later row gets a one-row placeholder with the composed border.
            if (i == startRowNo) {
                Object baseValue = TableUtils.getCellValue(sheet, startRowNo, startCol);
                ElementContainer tableCell = new TableCell(startRow,
                        new CellRange(startRowNo, startCol, endRowNo, endCol), baseValue);
                replacement[0] = tableCell;
                retCell = tableCell;
            } else {
                ElementContainer tableCell = new TableCell(startRow,
                        new CellRange(i, startCol, i, endCol), null);
                tableCell.getBorder().setStyle(normalBorder);
                replacement[0] = tableCell;
            }
            cellCount = endIndex - startIndex + 1;
            ElementContainer[] telComp = new ElementContainer[cellCount];
            for (int j = startIndex; j <= endIndex; j++) {
                telComp[j - startIndex] = startRow.getChild(j);
                if (isFromUnMerge) {
                    if (telComp[j - startIndex] != null) {
                        CellBorder bStyle = telComp[j - startIndex].getBorder();
                        if (bStyle.needsLeftBorder()) {
                            clearCellContent(doc, tableModel, telComp[j - startIndex]);
                        }
                        if (bStyle.needsRightBorder()) {
                            clearCellFlags(doc, tableModel, telComp[j - startIndex]);
                        }
                    }
                }
            }

            // This swaps cellCount children for a single cell, so later rows have to look up their
            // cells again by grid column rather than by index.
            startRow.replace(doc, startIndex, cellCount, replacement, headEvent, tailEvent);
        }
        // The sheet merge is recorded only after every row of the model has been rewritten.
        Edit edit = mergeSheetCells(doc, sheetId, startRowNo, startCol, endRowNo - startRowNo + 1, colCount);
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(edit);
        }

        if (isSplit) {
            cutCellsBetween(doc, tableModel, null, tailEvent, true);
            deleteEmptyRows(doc, tableModel, startRowNo + 1, endRowNo, headEvent, tailEvent);
        }
        // The caller's first-cell style is put back after the sheet merge and any split, and the
        // border width and style are set last so nothing earlier overwrites them.
        setCellStyle(doc, tableModel.getSheetID(), startRowNo, startCol, style);
        retCell.getBorder().setRangeWidth(colWidth);
        retCell.getBorder().setStyle(normalBorder);

        return retCell;
    }

}
