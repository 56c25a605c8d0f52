package emo.table.model;

import static emo.table.model.TableModelUtils.*;
import static emo.table.model.TableStructureEditor.*;
import static emo.table.model.TableOperations.*;
import static emo.table.model.TableEditUtil.*;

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
import emo.wp.layout.LayoutHelper;
import java.util.ArrayList;
import emo.style.TableDefaults;
import app.doors.Host;
import emo.doors.settings.AppSettings;
import app.table.model.MergeInfo;
import app.table.model.TableElement;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.TextRangeElement;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.table.util.TableCellUtil;
import emo.table.model.copy.TableCopier;
import emo.table.model.undo.CellRemoveEdit;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.model.undo.DocumentEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Calendar;
import emo.doc.model.Paragraph;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.TextLeafElement;
import emo.table.model.copy.TableEditor;
import emo.table.model.undo.TableStructureEdit;
import emo.wp.model.AuxSheetUtil;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.Vector;
import app.table.model.CellLayoutInfo;
import app.table.model.TableAttributes;
import app.doors.AttributeTable;
import emo.ss.model.paste.CellCopier;
import app.doors.ElementSource;
import emo.interfacekit.lookup.ElementFinder;
import emo.style.BorderStyle;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.ObjectValueEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.StyleEdit;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.ElementAttributes;
import emo.book.model.SheetView;
import emo.table.model.undo.OffsetEdit2;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.book.model.BaseTableView;
import emo.book.model.ValueWrapper;
import emo.table.model.TableCell;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils2;
import emo.table.model.copy.TableCellHelper;
import emo.table.model.undo.AlignEdit;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.ColumnWidthEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.book.model.CellObject;
import emo.table.model.undo.CellIntEdit;
import emo.table.model.undo.OptionEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.commonkit.border.Border;
import emo.system.link.ClipBoard;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.model.SheetNode;
import emo.interfacekit.table.TableKit;

/**
 * 模型公共操作算法类
 */
public class TableModelOps extends TableModelUtils {

    protected static float getCellLength(SheetView sheet, int cellIndex) {
        // The stored value is in thousandths. For example, 12000 gives 12 times pixelsPerPoint. An
        // invalid value gives 0.
        int value = sheet.getColumnAttr(cellIndex, 16263);
        if (CellRangeUtils.isValid(value)) {
            return MeasureUtil.pixelsPerPoint * value / 1000f;
        }
        return 0;
    }

    static float getCellLengthInPoints(SheetView sheet,
                                               int row, int colStart, boolean isMerger) {
        int value = sheet.getExtAttrValue(row, colStart, 16265);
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
        return sheet.getExtAttrValue(row, col, attrName);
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
        ats.rotation = (int) (TableUtils.round3(7.2f) * 1000);
        ats.hasScale = true;
        ats.scale = (int) (TableUtils.round3(7.2f) * 1000);
        ats.hasKerning = true;
        ats.kerning = (int) (TableUtils.round3(0) * 1000);
        ats.hasOffset = true;
        ats.offset = (int) (TableUtils.round3(0) * 1000);

        // The style is registered in the workbook's style set, and the returned value comes from
        // addStyle.
        return TableUtils.getWorkBook(doc).getLibSet().indexOf(ats);
    }

    private static int addCellStyleFromAttr(Document2 doc, TableModel table,
                                            SheetView sheet, int row, int col) {
        BorderStyle bs = table.getTableAttr().getAttrs();

        TextStyle ats = TableUtils.getStyleCopy(sheet, row, col);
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
        ats.rotation = (int) (TableUtils.round3(7.2f) * 1000);
        ats.hasScale = true;
        ats.scale = (int) (TableUtils.round3(7.2f) * 1000);
        ats.hasKerning = true;
        ats.kerning = (int) (TableUtils.round3(0) * 1000);
        ats.hasOffset = true;
        ats.offset = (int) (TableUtils.round3(0) * 1000);

        return TableUtils.getWorkBook(doc).getLibSet().indexOf(ats);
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
                                         TableDefaults scheme, ViewBounds newSizeInfo, // choice: the table data (Javadoc) that the one first-commit caller, insertTable, passes as its TableDefaults
                                         long startId, float tableWidth,
                                         AttributeSet2 firstCellAttr, AttributeSet2 otherAttr) {

        Object auxAttr = doc.getAuxSheet();

        setSheetStyle(doc, sheetId, copyAttributesOf(auxAttr));

        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);
        DoorsRecord record = sheet.getRecord();
        record.setValue(203, 18, 0);
        record.setValue(203, 20, 0.5f);
        record.setValue(203, 21, 0);
        record.setValue(203, 23, 0.5f);

        // A scheme's header and cell attributes replace the ones passed in.
        if (scheme != null) {
            firstCellAttr = scheme.getRowStyle(); // choice: TableDefaults holds a row and a column style (setRowStyle/getRowStyle pair); the twin buildTable passage reads getRowStyle then getColumnStyle and prepares the second
            otherAttr = scheme.getColumnStyle();
        }
        LayoutHelper.getInstance().prepare(otherAttr, doc);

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
                setRowHeight(doc, sheetId, i, 0.0f);

            }
            if (scheme.getAutoFit() == 1) { // choice: the only layout mode TableDefaults keeps; autoFit 1 (fit to contents) starts from narrow 16pt columns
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
            setRowHeight(doc, sheetId, 0, newSizeInfo.getHeight());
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
            // The table is refreshed before its row cells, because the refresh of the row depends on it.
            TableUtils.refreshTable(tableModel); // choice: twin TableStructureEditor.updateRow: TableOpEdit 9/0, TableUtils.refreshTable, refreshRowCells(doc, table, row, specialEvent, editEvent), TableOpEdit 9/1, clearCellContent
            refreshRowCells(doc, tableModel, rowEle, specialEvent, undoEvent); // choice: the same twin step: the covered cells of the split row are split off
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, specialEvent,
                        9, 1));
            }
            TableStructureEditor.clearCellContent(doc, tableModel, specialEvent); // choice: the closing step (refresh cells, mark modified, fire the event by its type)
            LinkOptions.setLinkDirty(true);
            TableModel endModel = TableUtils.findTableAtOffset(tableModel.getEndOffset(), doc);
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
        return sheet.getWorkbook().getLibSet().cellAt(sheet.getDefaultAttrIndex()); // choice: the style at an index is LibSet.cellAt, twin AttrOps:900 library.cellAt(sheet.getDefaultAttrIndex())
    }

    protected static TextStyle applyTableMode(Document2 doc, int sheetId) {
        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);
        return TableUtils.getWorkBook(doc).getLibSet().cellAt(sheet.getDefaultAttrIndex()); // choice: the style at an index is LibSet.cellAt, twin AttrOps:900 library.cellAt(sheet.getDefaultAttrIndex())
    }

    protected static TextStyle duplicateRows(Document2 doc, int sheetId, int rowCount) {

        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);

        return TableUtils.getWorkBook(doc).getLibSet().cellAt(sheet.getLineAttr(rowCount)); // choice: reads the column style that setColumnStyle writes (undo 10001 reads it through copyCellAttributes): getLineAttr is the column's style index, LibSet.cellAt the style at an index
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
        ats.rotation = (int) (TableUtils.round3(7.2f) * 1000);
        ats.hasScale = true;
        ats.scale = (int) (TableUtils.round3(7.2f) * 1000);
        ats.hasKerning = true;
        ats.kerning = (int) (TableUtils.round3(0) * 1000);
        ats.hasOffset = true;
        ats.offset = (int) (TableUtils.round3(0) * 1000);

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
        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);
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
    static Edit shiftCells(Document2 doc, int sheetId, int startRow,
                                   int startCol, int numRows, int numCols, boolean isShift) {
        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);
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
        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);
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
            sheet.insertCellsShiftRight(startRow, startCol, numRows, numCols); // choice: row-cell shift = along the row; the CellRangeEdit above (keepContent false) redoes/undoes it with insertCellsShiftRight/deleteCellsShiftLeft
        } else {
            if (isSupported) {
                edit.addEdit(TableUtils.getWorkBook(doc).adjustFTFormula(sheet, startRow
                        , startCol, startRow + numRows - 1, startCol + numCols - 1, true, false, true));
            }
            edit.addEdit(new CellRangeEdit(sheet, new CellRange(startRow, startCol
                    , startRow + numRows - 1, startCol + numCols - 1), null, false, 1));
            sheet.deleteCellsShiftLeft(startRow, startCol, numRows, numCols); // choice: as insertCellsShiftRight above, the CellRangeEdit's horizontal pair
        }
        edit.end();
        return edit;
    }

    public static DoorsObject copyFormulaSheet(FTModel model, DoorsRecord src, DoorsRecord desc,
                                               int srcStartRow, int srcEndRow) {
        SheetView srcSheet = src.getDocument().getWorkBook().getSheet(model.getSheetID());
        // Returns null when the source sheet no longer exists in its workbook.
        if (srcSheet == null) {
            return null;
        }
        int descStartCol = model.getStartCol();
        int descEndCol = model.getEndCol();

        DoorsDocument doc = desc.getDocument();
        Workbook book = doc.getWorkBook();
        // A workbook is created by reflection when the destination document has none.
        if (book == null) {
            book = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[]{doc});
        }
        SheetView sheet = book.addFTSheet();
        copyShiftedRanges(srcSheet, sheet, model, srcStartRow, srcEndRow);
        copyCellAttributes(srcSheet, sheet);

        sheet.getRecord().getFormat().setKey(desc.getSheetIndex());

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


    static CellAttribute cloneAttribute(DoorsRecord src, DoorsRecord desc, Object value) {
        // Any value that is not a CellAttribute gives null rather than a copy.
        if (value instanceof CellAttribute) {
            return (CellAttribute) ((CellAttribute) value)
                    .clone(desc, 0, src, 0, 1, true);
        } else {
            return null;
        }
    }

    public static ValueWrapper getCellObject(SheetView sheet, int row, int col) {

        Object value = sheet.getCellValue(row, col);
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
        BorderStyle topLeft = headCell.getBorder().getBorderStyle(); // choice: the cell's border lines as a BorderStyle (CellBorder.getBorderStyle, read from the attribute model)
        BorderStyle topRight = tableModel.getCellForGrid(startRowNo, endCol).getBorder().getBorderStyle(); // choice: the cell's border lines as a BorderStyle (CellBorder.getBorderStyle, read from the attribute model)
        BorderStyle bottomLeft = tableModel.getCellForGrid(endRowNo, startCol).getBorder().getBorderStyle(); // choice: the cell's border lines as a BorderStyle (CellBorder.getBorderStyle, read from the attribute model)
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
        SheetView sheet = TableUtils.getSheetAt(doc, sheetId);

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
                tableCell.getHandler().setBorder(normalBorder); // choice: the whole border written to the cell's attribute model (CellAttrModel.setBorder, the writer of what getBorderStyle reads)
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
        Edit edit = mergeCellRange(doc, sheetId, startRowNo, startCol, endRowNo - startRowNo + 1, colCount);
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
        retCell.getHandler().setPreferredWidth(colWidth); // choice: the merged range's width, a share of the table width for percent tables and points otherwise, is the cell's preferred width (CellAttrModel.setPreferredWidth says the same units)
        retCell.getHandler().setBorder(normalBorder); // choice: as above, CellAttrModel.setBorder

        return retCell;
    }

    /**
     * Coordinates are inclusive grid positions. Returns null when both corners belong to the same
     * owner, since there is nothing to merge.
     */
    public static ElementContainer cutCellRange(Document2 doc, TableModel table, int startRow, int startCol, int endRow, int endCol, boolean deleteCellContent, boolean delWord) {
        ElementContainer startCell = table.getCellForGrid(startRow, startCol);
        ElementContainer endCell = table.getCellForGrid(endRow, endCol);
        if (startCell.getOwner() == endCell.getOwner()) {
            return null;
        }
        // One entry per grid row, holding the owner's start row, the first cell index and the last
        // cell index. Covered cells are replaced by their owner first, so a cell merged down
        // several rows makes several entries name the same row.
        int[][] selection = new int[endRow - startRow + 1][3];
        for (int row = startRow; row <= endRow; row++) {
            ElementContainer cell1 = table.getCellForGrid(row, startCol);
            ElementContainer cell2 = table.getCellForGrid(row, endCol);
            if (cell1.isEmpty()) {
                cell1 = cell1.getOwner();
            }
            if (cell2.isEmpty()) {
                cell2 = cell2.getOwner();
            }
            int c1 = cell1.getIndex();
            int c2 = cell2.getIndex();
            int r = row - startRow;
            selection[r][0] = cell1.getRange().getStartRow();
            selection[r][1] = c1;
            selection[r][2] = c2;
        }
        return applyCellMove(doc, table, selection, delWord, true);
    }

    /**
     * This builds the same selection as cutCellRange but goes straight to mergeCellRange, with no
     * protection prompt or undo bracketing.
     */
    private static ElementContainer moveCellRange(Document2 doc, TableModel table, int startRow, int startCol, int endRow, int endCol, boolean allCells, boolean applyMerge, DocumentEvent originalEvent, DocumentEvent deleteEvent) {
        ElementContainer startCell = table.getCellForGrid(startRow, startCol);
        ElementContainer endCell = table.getCellForGrid(endRow, endCol);
        if (startCell.getOwner() == endCell.getOwner()) {
            return null;
        }
        int[][] selection = new int[endRow - startRow + 1][3];
        TextStyle cellStyle = TableUtils.getStyleCopy(doc, table.getSheetID(), startRow, startCol);
        for (int row = startRow; row <= endRow; row++) {
            ElementContainer cell1 = table.getCellForGrid(row, startCol);
            ElementContainer cell2 = table.getCellForGrid(row, endCol);
            if (cell1.isEmpty()) {
                cell1 = cell1.getOwner();
            }
            if (cell2.isEmpty()) {
                cell2 = cell2.getOwner();
            }
            int c1 = cell1.getIndex();
            int c2 = cell2.getIndex();
            int r = row - startRow;
            selection[r][0] = cell1.getRange().getStartRow();
            selection[r][1] = c1;
            selection[r][2] = c2;
        }
        return mergeCellsInModel(table, doc, selection, originalEvent, deleteEvent, cellStyle, applyMerge, false); // choice: the model merge of a row selection is mergeCellsInModel (same parameters, written here and called by nothing else)
    }

    /**
     * The start cell's top-left and the end cell's bottom-right are used, so merged corner cells
     * are covered completely.
     */
    /**
     * Shifts the cell ranges of the table after cells were cut, recording the change in the two
     * events (see TableStructureEditor).
     */
    private static void cutCellsBetween(Document2 doc, TableModel table, DocumentEvent editEvent, DocumentEvent specialEvent, boolean isDelCol) {
        TableStructureEditor.cutCellsBetween(doc, table, editEvent, specialEvent, isDelCol);
    }

    /** Clears the contents of the cells that the event names (see TableStructureEditor). */
    private static void clearCellContent(Document2 doc, TableModel table, DocumentEvent specialEvent) {
        TableStructureEditor.clearCellContent(doc, table, specialEvent);
    }

    public static ElementContainer cutCellsBetween(Document2 doc, TableModel table, ElementContainer startCell, ElementContainer endCell, boolean allCells) {
        if (startCell == endCell) {
            return null;
        }
        return cutCellRange(doc, table, startCell.getRange().getStartRow(), startCell.getRange().getStartColumn(), endCell.getRange().getEndRow(), endCell.getRange().getEndColumn(), allCells, true);
    }

    static ElementContainer applyCellMove(Document2 doc, TableModel table, int[][] selection, boolean deleteText, boolean checkProtection) {
        ElementContainer firstCell = table.getRow(selection[0][0]).getCell(selection[0][1]);
        CellRange firstRange = firstCell.getRange();
        // The style is read before any merging, while the first cell still has its original range.
        TextStyle cellStyle = TableUtils.getStyleCopy(doc, table.getSheetID(), firstRange.getStartRow(), firstRange.getStartColumn());
        // A single cell in a single row is returned unchanged, with nothing recorded.
        if (selection.length == 1 && selection[0][1] == selection[0][2]) {
            return firstCell;
        }
        if (checkProtection && containsProtectedCell(table, selection)) {
            // Any non-zero dialog result cancels the whole operation.
            if (MessageDialog.showOnUiThread("w50949") != 0) {
                return null;
            }
        }
        // Emptiness is checked before the merge combines content. It decides whether the merged
        // cell's width is reset to 0.
        // choice: the unused first-row test of TableModelUtils, which reads the same [row, c1, c2] selection
        boolean allCells = testUpperMostRow(table, selection);
        // When the first selected row is locked, lock every row below it down to the end row of
        // the last selected cell, so the whole block being merged shares that state. The first row
        // is already locked, so the loop starts one below it.
        if (table.getRow(selection[0][0]).getAttributes().isLocked()) {
            int rowStart = selection[0][0] + 1;
            int rowEnd = table.getRow(selection[selection.length - 1][0]).getCell(selection[selection.length - 1][1]).getRange().getEndRow();
            for (int r = rowStart; r <= rowEnd; r++) {
                table.getRow(r).getAttributes().setLocked(true);
            }
        }

        mergeCellContents(doc, table, selection); // choice: the content-combining step the comments above and below place here (emptiness is checked before the merge combines content; the corner offsets are read after it moves content); mergeCellsInModel then removes every cell but the head, and the twin copyCellFormat moves a cell's content the same way (copy, then paste one before the other cell's end)

        // The corners are read only after mergeCellContents, so the offsets match the cells as
        // that call leaves them.
        ElementContainer startCell = table.getRow(selection[0][0]).getCell(selection[0][1]);
        ElementContainer endCell = table.getRow(selection[selection.length - 1][0]).getCell(selection[selection.length - 1][2]);
        long startOffset = startCell.getStartOffset();
        long endOffset = endCell.getEndOffset();
        DocumentEvent deleteEvent = createSpecialEvent2(doc, startOffset, endOffset - startOffset, 1);
        DocumentEvent originalEvent = null;
        // The flag-0 edit is pushed before the merge and the flag-1 edit after it, bracketing the
        // merge. originalEvent stays null when undo is off.
        if (doc.getUndoFlag()) {
            originalEvent = createSpecialEvent2(doc, startOffset, endOffset - startOffset, 2);
            doc.fireUndoableEditUpdate(new TableOpEdit(table, originalEvent, 9, 0));
        }
        ElementContainer mergedCell = mergeCellsInModel(table, doc, selection, deleteEvent, originalEvent, cellStyle, deleteText, checkProtection); // choice: as moveCellRange above
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpEdit(table, deleteEvent, 9, 1));
        }
        // The cast to TableCell happens only for element kind 1. Each table not yet flagged merged
        // is flagged once and marks this table as moved by text.
        if (mergedCell.getElement().getKind() == 1) {
            ArrayList<TableModel> mergedTables = ((TableCell) mergedCell).getMergedCells();
            if (mergedTables != null) {
                int size = mergedTables.size();
                for (int i = 0; i < size; i++) {
                    TableModel t = mergedTables.get(i);
                    TableAttributes attr = t.getTableAttr();
                    if (!attr.isMerged()) {
                        attr.setMerged(true);
                        SimpleAttributeSet atts = new SimpleAttributeSet();
                        doc.getAttributeStyleManager().setNeedRaoPai(atts, true);
                        ((TextRangeElement) t.getElement()).applyAttributes(atts, doc.getAuxSheet());
                        table.setMovedByText(true);
                    }
                }
            }
        }
        refreshMergeAttributes(doc, table);
        TableUtils.refreshTable(table);
        if (allCells) {
            mergedCell.getElement().setWidth(0.0f);
        }
        // Content is cleared last, using the delete event that also bounds the merge.
        clearCellContent(doc, table, deleteEvent);
        return mergedCell;
    }

    /**
     * Returns null when the offsets lie in no table. The busy flag and the write lock are released
     * in finally on every path.
     */
    public static ElementContainer cutCellsByOffsets(Document2 doc, long[] starts) {
        ElementContainer block = null;
        try {
            doc.writeLock();
            TableModel table = TableUtils.findTableForRange(doc, starts);
            if (table == null)
                return null;
            ((WPDocument) doc).setBusy(true);
            int[][] value = mapOffsetsToRows(doc, table, starts); // choice: offsets to {row, first cell, last cell} runs (collectSheetRows takes two tables); the clamp below is the m - 2 cap mapOffsetsToRows applies
            // Clamp each column index to at most two below the row's child count. For a row with 5
            // children, maxCell is 4, so an index of 4 or 6 becomes 3. Lower indexes are left as
            // they are.
            int l = 1, r = 2;
            for (int i = 0, len = value.length; i < len; i++) {
                int maxCell = table.getRow(value[i][0]).getChildrenCount() - 1;
                value[i][l] = value[i][l] >= maxCell ? maxCell - 1 : value[i][l];
                value[i][r] = value[i][r] >= maxCell ? maxCell - 1 : value[i][r];
            }
            // The width edit is recorded before the merge so undo can restore column widths.
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new ColumnWidthEdit(table));
            }
            block = applyCellMove(doc, table, value, true, true);
        } finally {
            ((WPDocument) doc).setBusy(false);
            doc.writeUnlock();
        }
        return block;
    }

    /**
     * Records a removal edit when undo is on. The returned event names just this cell at its index
     * in its parent row.
     */
    protected static MergeInfo createCellEdit(TableModel table, ElementContainer cell, DocumentEvent delele) {
        Document2 doc = table.getDocument();
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new CellRemoveEdit(table, cell, delele, 4));
        }

        RowElement row = (RowElement) cell.getParent();
        int start = cell.getIndex();
        TableElement[] elements = new TableElement[]{cell};
        return new TableChangeEvent(table, row, row.getIndex(), start, elements, elements, 4);
    }

    /**
     * Records a range change of the cell (kind 128) when undo is on, and returns the change event
     * naming just this cell in its row.
     */
    protected static MergeInfo getCellValueOf(TableModel table, ElementContainer cell, DocumentEvent undoEvent) {
        Document2 doc = table.getDocument();
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new CellRemoveEdit(table, cell, undoEvent, 128));
        }
        return new TableChangeEvent(table, cell.getParent(), new ElementContainer[]{cell}, 128);
    }

    /**
     * Each cell gets a cloned range and keeps its index, so the new row shares no range with the
     * source.
     */
    private static RowElement copyRowGroup(RowElement row, TableModel table) {
        RowElement tr = new TableRow(table);
        ArrayList<ElementContainer> cells = tr.getChildren();
        int count = row.getChildrenCount();
        for (int i = 0; i < count; i++) {
            ElementContainer gridCell = row.getCell(i);
            CellRange range = (CellRange) gridCell.getRange().clone();
            cells.add(new TableCell(tr, range, i));
        }
        return tr;
    }

    public static TableModel createTable(int span, long startOffset, AttributeSet2 attrs, boolean createParagraphs, Document2 doc, int sheetID, int rows, int columns, boolean applyLayout) {
        TableModel table = null;
        String value = createParagraphs ? "\n\n" : "\n";
        // The table is anchored at the last inserted mark. With start 100 it ends at 101 for
        // "\n\n" and at 100 for "\n".
        long endOffset = startOffset + value.length() - 1L;
        table = new FTModel(endOffset, sheetID, 0, 0, rows, columns);
        TableUtils.setupTableSheet(sheetID, doc);
        int sheetIndex = doc.getAuxSheet().addValue(89, table);
        table.setDocument(doc);
        table.setTableAttr(new TableStyleModel(table));
        table.getTableAttr().setSpan(span);
        table.createRows();
        if (applyLayout) {
            long offset = startOffset + (createParagraphs ? 1 : 0);
            updateCellOffsets(table, offset);
        }
        ChangeEvent event = new ChangeEvent(doc, startOffset, value.length(), 1, 0);
        LayoutHelper.getInstance().prepare(attrs, doc);
        Paragraph[] pargraphs = WpTextUtils.createElementsFromString(event, value, attrs); // choice: the elements of a text for an insert event (ElementFactory, WpTextUtils' base), as WPDocument's inserts build them before replacing
        ParagraphEditor.INSTANCE.replaceElements(startOffset, value.length(), pargraphs, -2, event);
        doc.getBidiStrategy().applyBidi(doc, startOffset, value.length(), true);

        long length = table.getEndOffset() - table.getStartOffset();
        // Shift later offsets by the table length minus one, starting just past the inserted
        // marks. With start 100 and two marks, the shift starts at 102.
        doc.insertOffset(startOffset + (createParagraphs ? 2 : 1), length - 1, true);

        Paragraph goal = createParagraphs ? pargraphs[2] : pargraphs[0];
        Paragraph endLeaf = createParagraphs ? pargraphs[3] : pargraphs[1];
        // Cloned first so the sheet record is appended to a separate array from goal's current
        // one. A null array stays null.
        short[] ids = goal.getOtherAttr();
        ids = (short[]) (ids != null ? ids.clone() : ids);
        ids = AttributeTextBuilder.setOtherValue(ids, 16048, sheetIndex);
        endLeaf.setOtherAttr(ids);

        table.setElement(goal);
        SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        asm.setParaSpecialType(paraAttrs, 0);
        // Text direction 0 gives align type 0. Any other direction gives 2.
        if (table.getTableAttr().getLayoutDirection() == 0) { // choice: the table direction (TableControl reads getLayoutDirection() == 1 as mirrored); right-to-left tables get right-aligned paragraphs
            asm.setParaAlignType(paraAttrs, 0);
        } else {
            asm.setParaAlignType(paraAttrs, 2);
        }
        asm.setParaLevel(paraAttrs, 0);
        goal.setAttrsID(asm.addAttrToElement(goal, null, paraAttrs), doc);
        asm.resetAttrMemory();
        goal.setOtherAttr(ids);
        doc.addHandler(17, new NullTableEditor(doc));
        // The edit carries the offset, sheet index, paragraphs, inserted text and ids needed to
        // reverse the insertion.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new DocumentEdit(doc, table, startOffset, sheetIndex, pargraphs, value, createParagraphs, length, ids));
        }
        if (applyLayout) {
            TableUtils.rebuildTableList(doc);
        }
        TableUtils.registerTable(doc, table);
        ((WPDocument) doc).fireInsertUpdate(event);
        asm.resetAttrMemory();
        long offset = startOffset + value.length() - 1;
        TableModel temp_TableModel = (TableModel) table.getParent();
        ElementContainer temp_GridCell;
        if (temp_TableModel != null) {
            temp_GridCell = temp_TableModel.getCell(offset, doc);
            ArrayList<ElementContainer> temp_ArrayList = new ArrayList<ElementContainer>(1);
            temp_ArrayList.add(temp_GridCell);
        }

        return table;
    }

    public static TableModel createTableAt(long startOffset, AttributeSet2 attrs, boolean createParagraphs, Document2 doc, int sheetID, int rows, int columns, boolean applyLayout) {
        return createTable(0, startOffset, attrs, createParagraphs, doc, sheetID, rows, columns, applyLayout);
    }

    public static TableModel createWordTable(long start, STWord inters, TableDefaults defaults, float width, float height, int borderWidth) {
        Document2 doc = inters.getDocument();
        TableModel table;
        try {
            doc.writeLock();
            int rows = defaults.getRows();
            int columns = defaults.getColumns();
            int sheetID = TableUtils.addNewSheetId(doc);
            setSheetStyle(doc, sheetID, copyAttributesOf(doc.getAuxSheet())); // choice: the new table sheet's style from the aux sheet record, as the twin buildTableContent does (copyAttributesOf(auxAttr) before the same 203/18..23 writes)
            SheetView workSheet = TableUtils.getSheetAt(doc, sheetID);
            Host host = workSheet.getHost();
            host.setAttribute(203, 18, 0);
            host.setFloat(203, 20, 0.5f);
            host.setAttribute(203, 21, 0);
            host.setFloat(203, 23, 0.5f);
            TableUtils.setupTableSheet(sheetID, doc);
            int styleId = addDefaultCellStyle(doc, sheetID, false);
            int index = 0;
            for (int i = 0; i < rows; i++) {
                // The sheet grid has one more column than requested. Every grid cell, including
                // that extra column, takes the next offset from start.
                for (int l = 0; l < columns + 1; l++) {
                    workSheet.setStyleIndex(i, l, styleId, 1); // choice: styleId is a LibSet index; a cell's style index is set with setStyleIndex(row, col, index, 1) as in setCellStyleFromLib (view.setStyleIndex(row, col, wb.getLibSet().indexOf(style), 1))
                    TableUtils.setCellObject(workSheet, i, l,
                            insertStyledComposeElement(TableUtils.getSheetRecord(sheetID, doc), doc, index + start, borderWidth)); // choice: the cell object is the compose element made at the offset (as the twin setCellObject(..., insertComposeElementWithAttrs(record, doc, offset, ...)) passages); insertStyledComposeElement has this parameter list and no other caller
                    index++;
                }
            }
            // The even row height is applied only above 22; otherwise rows get 0. With height 100,
            // 4 rows give 25, while 5 rows give 20 and so 0.
            float maxHeight = height / rows;
            if (maxHeight > 22) {
                for (int i = 0; i < rows; i++) {
                    resetRowStyle(doc, sheetID, i);
                    setRowHeight(doc, sheetID, i, maxHeight);
                }
            } else {
                for (int i = 0; i < rows; i++) {
                    resetRowStyle(doc, sheetID, i);
                    setRowHeight(doc, sheetID, i, 0);
                }
            }
            for (int i = 0; i < columns; i++) {
                setColumnWidth(doc, sheetID, i, width / columns);
            }
            // The extra column at index columns always gets width 12.
            setColumnWidth(doc, sheetID, columns, 12);
            table = createTableAt(start, null, false, doc, sheetID, rows - 1, columns, false);
            TableUtils.refreshTable(table);
            table.getTableAttr().setFlagSet(true);
            table.getTableAttr().setAlignment((byte) 3);
            int[] borderStyle = defaults.getWeights();
            // Borders are applied only when weights exist and the first one is non-zero.
            if (borderStyle != null && borderStyle[0] != 0) {
                TableCellUtil.applyBordersToSingleTable(inters, borderStyle, false, table);
            }
        } finally {
            doc.writeUnlock();
        }
        return table;
    }

    /**
     * ps[0] needs at least two entries. [0] becomes the table element, and both [0] and [1] carry
     * the ids with the sheet record.
     */
    private static TableModel createTableFromParagraphs(Document2 doc, long start, int rows, int columns, Paragraph[][] ps, AttributeSet2 attrs) {
        int sheetID = TableUtils.addNewSheetId(doc);
        TableModel table = new FTModel(start, sheetID, 0, 0, rows - 1, columns - 1);
        TableUtils.setupTableSheet(sheetID, doc);
        int sheetIndex = doc.getAuxSheet().addValue(89, table);
        table.setDocument(doc);
        table.setTableAttr(new TableStyleModel(table));
        short[] ids = AttributeTextBuilder.setOtherValue(ps[0][1].getOtherAttr(), 16048, sheetIndex);
        ps[0][1].setOtherAttr(ids);

        table.setElement(ps[0][0]);
        SimpleAttributeSet elementAttrs = new SimpleAttributeSet(attrs, doc);
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        asm.setParaSpecialType(elementAttrs, 0);
        asm.setParaAlignType(elementAttrs, asm.getParaAlignType(attrs));
        int v = asm.addAttrToElement(ps[0][0], null, elementAttrs);
        ps[0][0].setAttrsID(v, doc);
        ps[0][0].setOtherAttr(ids);
        asm.resetAttrMemory();
        return table;
    }

    private static TableModel copyRowsAsTable(Document2 doc, long start, TableModel table, int startRow, int endRow, boolean createParagraphs) {
        // Layout of starts: [0] is the row count, [1] is 0, then one start/end offset pair per
        // row. Rows 3 to 5 give a length of 8 with starts[0] = 3.
        long[] starts = new long[(endRow - startRow + 1) * 2 + 2];
        starts[0] = endRow - startRow + 1;
        starts[1] = 0;
        for (int i = 0; i < starts[0]; i++) {
            RowElement row = table.getRow(startRow + i);
            starts[2 * i + 2] = row.getStartOffset();
            starts[2 * i + 3] = row.getEndOffset();
        }
        // The smallest height in the range is passed on as startX.
        float minHeight = table.getRow(startRow).getMinHeight();
        for (int i = startRow + 1; i <= endRow; i++) {
            minHeight = Math.min(table.getRow(i).getMinHeight(), minHeight);
        }
        return insertTableAtOffsets(doc, start, table, createParagraphs, starts, minHeight);
    }

    private static TableModel copyColumnAsTable(Document2 doc, long start, TableModel table, int columnIndex, boolean createParagraphs) {
        int rows = table.getEndRow() - table.getStartRow() + 1;
        long[] starts = new long[(rows + 1) * 2];
        starts[0] = rows;
        starts[1] = 0;
        for (int i = 0; i < rows; i++) {
            ElementContainer cell = table.getCellForGrid(i, columnIndex);
            // Where the grid has no cell, the range becomes just the row's last position.
            starts[2 * i + 2] = (cell != null ? cell.getStartOffset() : table.getRow(i).getEndOffset() - 1);
            starts[2 * i + 3] = table.getRow(i).getEndOffset();
        }
        TableModel result = insertTableAtOffsets(doc, start, table, createParagraphs, starts, 0);
        // The same per-row pairs are reused after the paste, without the two header slots.
        long[] ranges = new long[2 * rows];
        System.arraycopy(starts, 2, ranges, 0, ranges.length);
        applyRangeChanges2(doc, ranges);
        return result;
    }

    private static TableModel insertTableAtOffsets(Document2 doc, long start, TableModel table, boolean createParagraphs, long[] offsets, float startX) {
        // Decided before the "\r" insert below, so it reflects start as given. It picks between
        // getParagraph and getParagraph0.
        boolean createParagraphs2 = TableUtils.getTableContaining(start, doc) != null;
        TableModel result;

        if (createParagraphs) {
            doc.insertString(start, "\r", null, false);
            SimpleAttributeSet as = new SimpleAttributeSet(new short[]{-9, 0, 0});
            ((WPDocument) doc).setParagraphAttributes(start, 1L, as); // choice: the first-commit ActionManager/EWord set {-9,0,0} on a new paragraph mark with setParagraphAttributes(off, 1, attrs)
            start++;
        }

        // Revision tracking is turned off for the copy and paste, then restored to its old state
        // after compaction.
        boolean state = doc.isTrackRevisions();
        if (state) {
            doc.setTrackRevisions(false);
        }

        ClipItem clipItem = TableCopier.copySelection(offsets, doc, null);
        Paragraph paraEle;
        if (createParagraphs2) {
            paraEle = doc.getParagraph(start);
        } else {
            paraEle = doc.getParagraph0(start);
        }
        long paraStart = paraEle.getStartOffset(doc);
        result = TableCopier.createHandler(clipItem).applyInBatch(paraEle.getAttributes(), new long[]{paraStart, paraStart}, doc, null);
        TableAttributes ta = result.getTableAttr();
        // A merged result is shifted by startX on x. Otherwise startX is added to its cell
        // spacing.
        if (ta.isMerged()) {
            float x = result.getX();
            float y = table.getY();
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(result, Float.valueOf(x), 16295));
                doc.fireUndoableEditUpdate(new TableAttrEdit(result, Float.valueOf(y), 16296));
            }
            result.setX(x + startX);
        } else {
            int ts = ta.getMode();
            float cs = ta.getCellSpacing();
            ta.setMode(ts);
            ta.setSpacing(cs + startX);
        }
        TableUtils.fitTableWidth(result, result.getWidth()); // choice: fitTableWidth stores the width in the table attributes
        compactTable(doc, result);
        doc.setTrackRevisions(state);
        return result;
    }

    public static TableModel insertTable(Document2 doc, long start, AttributeSet2 attr, TableDefaults defaults, ViewBounds bounds, float width, boolean newParagraph) {
        TableModel table = null;
        try {
            doc.writeLock();
            STAttrStyleManager asm = doc.getAttributeStyleManager();
            Paragraph goal;
            if (newParagraph) {
                goal = doc.getParagraph(start);
            } else {
                goal = doc.getParagraph0(start);
            }
            Paragraph endLeaf = doc.getLeaf(start);
            int sheetID = TableUtils.addNewSheetId(doc);
            TableUtils.setupTableSheet(sheetID, doc);
            // An extra paragraph is needed only when start is not at the start of its paragraph.
            // The end offset passed on is then start + 1 rather than start.
            boolean createParagraphs = start != goal.getStartOffset(doc);
            buildTableContent(sheetID, doc, defaults, bounds, start + (createParagraphs ? "\n\n" : "\n").length() - 1L, width, goal.getAttributes(), endLeaf.getAttributes());
            if (defaults != null) {
                table = createTable(defaults.getIndex(), start, attr, createParagraphs, doc, sheetID, defaults.getRows() - 1, defaults.getColumns(), false);
                // autoFit 0 gives alignment 3 when a column width is set, otherwise 4. autoFit 1
                // gives 0, and 2 gives 1. Other values leave alignment unchanged.
                if (defaults.getAutoFit() == 0) {
                    if (defaults.getColumnWidth() > 0) {
                        table.getTableAttr().setAlignment((byte) 3);
                        TableUtils.refreshTable(table);
                    } else {
                        table.getTableAttr().setAlignment((byte) 4);
                    }
                } else if (defaults.getAutoFit() == 1) {
                    table.getTableAttr().setAlignment((byte) 0);
                } else if (defaults.getAutoFit() == 2) {
                    table.getTableAttr().setAlignment((byte) 1);
                }
            } else {
                table = createTableAt(start, attr, createParagraphs, doc, sheetID, 0, 1, false);
                table.getTableAttr().setAlignment((byte) 3);
            }
            table.getTableAttr().setFlagSet(true);
            if (doc.isTrackRevisions() && !ContentTypeUtil.isUntracked(doc, start)) {
                SimpleAttributeSet as = new SimpleAttributeSet();
                asm.setRevision(as, ((WPDocument) doc).getRevisionEditor().createRevision(false, null, AppSettings.getUserName(), 1, Calendar.getInstance().getTimeInMillis()));
                long off = table.getStartOffset();
                // With an extra paragraph inserted, the mark starts one before the table so that
                // paragraph is included too.
                if (createParagraphs) {
                    ((WPDocument) doc).setRangeAttributes(off - 1, table.getEndOffset() - off + 1, as); // choice: the revision range marking of DocumentEditHelper:740-743
                } else {
                    ((WPDocument) doc).setRangeAttributes(off, table.getEndOffset() - off, as); // choice: as above
                }
            }
            asm.setShareCountSave(true);
            asm.resetAttrMemory();
        } finally {
            doc.writeUnlock();
        }
        return table;
    }

    /**
     * 在指定位置插入一个表格。
     *
     * @param doc               文档
     * @param is_PargraphHead   插入位置与段落关系
     * @return  表格
     */
    public static TableModel insertTable(Document2 doc,
                                         long offset,
                                         AttributeSet2 tableAttr,
                                         TableDefaults tableModel,
                                         ViewBounds viewBounds,
                                         float documentWidth,
                                         boolean is_PargraphHead,
                                         Vector<CellRange> selection){

        TableModel tm = null;
        try {

            doc.writeLock();
            STAttrStyleManager asm = doc.getAttributeStyleManager();

            Paragraph p = (is_PargraphHead) ? doc.getParagraph(offset) : doc.getParagraph0(offset);
            Paragraph oldLeaf = doc.getLeaf(offset);

            int sheetID = TableUtils.addNewSheetId(doc);
            TableUtils.setupTableSheet(sheetID, doc);
            SheetView sv = TableUtils.getSheetAt(doc, sheetID);
            sv.setRanges(selection);

            // 为选中的单元格区域设置属性
            TextStyle ts = new TextStyle();
            ts.hasIndent = true;
            ts.indent = true;
            int rangeCount = selection.size();
            for (int i = 0; i < rangeCount; i++) {
                CellRange cr = selection.get(i);
                sv.setRangeAttribute( // choice: a TextStyle on a cell block with option 3073 is SheetView.setRangeAttribute, as ReplaceCommand's setCellStyle(.., replacement, 3073) (ss1.SheetView.setCellStyle delegates to it) and WorkBook's sv.setRangeAttribute(r0, c0, r1, c1, mask, ..)
                        cr.r0(), cr.c0(),
                        cr.r1(), cr.c1(), ts, 3073);
            }

            boolean b = offset != p.getStartOffset(doc);
            fillTableCells(sheetID, doc, tableModel, viewBounds,
                    offset + ((b) ? "\n\n" : "\n").length() - 1,
                    documentWidth, p.getAttributes(), oldLeaf.getAttributes());

            // 三种创建表格的方式
            if (tableModel != null) {
                tm = createTable(-1, offset, tableAttr, b, doc, sheetID, tableModel.getRows() - 1, tableModel.getColumns(), false);
                if (tableModel.getAutoFit() == 0) {
                    if (tableModel.getColumnWidth() > 0) {
                        tm.getTableAttr().setAlignment((byte) 3);
                        TableUtils.refreshTable(tm);
                    } else
                        tm.getTableAttr().setAlignment((byte) 4);
                } else {
                    if (tableModel.getAutoFit() == 1) {
                        tm.getTableAttr().setAlignment((byte) 0);
                    } else if (tableModel.getAutoFit() == 2) {
                        tm.getTableAttr().setAlignment((byte) 1);
                    }
                }
            } else {
                tm = createTableAt(offset, tableAttr, b, doc, sheetID, 0, 1, false);
                tm.getTableAttr().setAlignment((byte) 3);
            }

            // 修订模式下为新表格记录插入修订
            if (doc.isTrackRevisions() && !ContentTypeUtil.isUntracked(doc, offset)) {
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                asm.setRevision(attrSet, ((WPDocument)doc).getRevisionEditor().createRevision(
                        false
                        , null
                        , AppSettings.getUserName()
                        , 1
                        , Calendar.getInstance().getTimeInMillis()));
                ((WPDocument) doc).setRangeAttributes(tm.getStartOffset(), // choice: the range marking of the twin passage DocumentEditHelper:740-743
                        tm.getEndOffset() - tm.getStartOffset(), attrSet);
            }

            asm.setShareCountSave(true);
            asm.resetAttrMemory();
        } finally {
            doc.writeUnlock();
        }
        return tm;
    }

	/**合并表格，
	 * @param doc，文档
	 * @param table1，表格1 
	 * @param table2，表格2
	 * @return，合并后的表格。*/
	public static TableModel mergeTables(Document2 doc, TableModel table1, TableModel table2) {
        long startOfTable1 = table1.getStartOffset();
        ChangeEvent evt = new ChangeEvent(doc, startOfTable1, 1, 1, 0);

        // 保存表格1的 others 数据
        short[] sur = ((FTModel)table1).getOthers();
        short[] oldPosition = sur!=null ? sur.clone() : sur;
        // 获取合并前两个表格范围内的表格
        TableModel[] old1 = TableUtils.getTablesInRange(doc, table1.getStartOffset(), table1.getEndOffset());
        TableModel[] old2 = TableUtils.getTablesInRange(doc, table2.getStartOffset(), table2.getEndOffset());
        // 获取两个表格的行范围
        int[][] frag1 = buildRowRanges(doc, table1, new long[] { table1.getStartOffset(), table1.getEndOffset() }); // choice: the whole table's range
        int[][] frag2 = buildRowRanges(doc, table2, new long[] { table2.getStartOffset(), table2.getEndOffset() }); // choice: the whole table's range
        TableModel table;
        try {
        	doc.writeLock();
            // 保存两张表的内容
        	Object[][] cellValues1 = collectCellValues(doc, table1, frag1);
        	Object[][] cellValues2 = collectCellValues(doc, table2, frag2);
        	// 保存两张表的格式
        	BorderStyle[][] cellData1 = getCellData(doc, table1, frag1);
        	BorderStyle[][] cellData2 = getCellData(doc, table2, frag2);
        	int[][] is1 = getColumnIndexes(doc, table1, frag1);
        	int[][] is2 = getColumnIndexes(doc, table2, frag2);
        	// 获得表格风格
            BorderStyle tableBorderStyle = table1.getTableAttr().getAttrs();
            // 获得表格行属性
            CellAttribute[] rowAttr = collectSheetRows(doc, table1, table2);
        	
        	// 设置表格列宽
            float table1Width = table1.getTableAttr().getWidth();
            float table2Width = table2.getTableAttr().getWidth();
        	boolean widthFlag = ((table1Width - table2Width) < 1);
        	float[] cellPos1 = computeColumnPositions(table1, table1Width, widthFlag);
        	float[] cellPos2 = computeColumnPositions(table2, table2Width, widthFlag);
        	// 计算两个表格每个单元格所占的范围
        	float[][] cell1Range = computeCellBounds(doc, table1, cellPos1, frag1);
        	float[][] cell2Range = computeCellBounds(doc, table2, cellPos2, frag2);
        	// 单元格范围不满足条件时不合并
        	if(!allSpansAtLeastTwo(cell1Range) || !allSpansAtLeastTwo(cell2Range)){
        		table = table2;
        		return table2;
        	}
        	// 获得合并后表格的列位置
        	float[] cellPos = mergeSortedCoords(cellPos1, cellPos2);
        	// 记录合并的第一个表格开始偏移量
        	long offset1 = table1.getStartOffset();
        	// 两个表格共同所在的元素
            Paragraph p = ElementTreeUtil.commonElementOfRange(doc, offset1, table2.getEndOffset() - offset1);
        	// 合并的第一个表格在父元素中的位置
            long index = p.getChildIndex(doc, startOfTable1);
            Paragraph[][] paras = createParagraphMarkers(doc, p, offset1);
        	table = buildMergedTable(doc, p, paras, table1, table2, cellPos.length);
        	// 更新表格列宽
            int length = cellPos.length;
            for(int i = 1; i < length; i++){
            	table.setColumnWidthForGrid(i - 1, cellPos[i] - cellPos[i - 1]);
            }
            table.setColumnWidthForGrid(length - 1, 12);
        	// 获得表格表号
            int index1 = table1.getSheetID(), index2 = table2.getSheetID(),
            		index3 = table.getSheetID();
            SheetView sv1 = TableUtils.getSheetAt(doc, index1),
            		sv2 = TableUtils.getSheetAt(doc, index2),
            		sv3 = TableUtils.getSheetAt(doc, index3);
            Object[] loadStyleData = sv1.getRecord().getObjects(203);
            if (loadStyleData != null) {
            	sv3.getRecord().setRow(203, loadStyleData.clone());
            }
            // 设置表格Sheet页面格式
            setSheetStyle(doc, index3, copyRowAttributes(doc, index1));
        	// 设置表格单元格大小
            applyCellSizes(doc, table, cellPos, cell1Range, cell2Range);
    		// 还原两个表格的内容到新行
            restoreRowData(doc, table, cellValues1, cellValues2, cellData1, cellData2, is1, is2, sv1,sv2);
            // 更新表格行属性
            setRowAttributes(doc, table, rowAttr);
            cutCellsBetween(doc, table, (DocumentEvent) null, (DocumentEvent) null, false);
        	// 若不启用 undo/redo 则不需要处理
        	if (doc.getUndoFlag()) {
                DoorsRecord sheet = p.getSheet(doc);
        		Paragraph[][] cell = new Paragraph[2][];
				for (int i=0; i < 2; i++) {
					int rowIndex = (int)index + i;
					int paraCount = AuxSheetUtil.getCount(sheet, rowIndex); // choice: the row's cell count, as the twin copy loop in ElementAttributes (first-commit getRowLength, now getCount) reads it before getCell(sheet, row, j)
					cell[i] = new Paragraph[paraCount];
					for (int j=0; j < paraCount; j++) {
						cell[i][j] = (Paragraph) AuxSheetUtil.getAuxElement(sheet, rowIndex, j);
					}
				}
                doc.fireUndoableEditUpdate(
                		new TableStructureEdit(doc, table1, table2, table,
                				offset1, p, (int)index, cell, paras,old1,old2));
            }
            
            // 更新表格
            TableUtils.removeTables(doc, old1); // choice: the merged tables' old links are dropped, as TableStructureEdit's redo does with the same arrays and its undo puts back; TableUtils.removeTables is that unlink
            TableUtils.removeTables(doc, old2);
            ParagraphEditor.INSTANCE.insertComposeElement(offset1, p, (int)index, paras, 2, evt);
            // 重新布局
            doc.addHandler(17, new NullTableEditor(doc)); // choice: Layout2 has no class in this package; the type-17 table handler is NullTableEditor, as the first-commit twin doc.addHandler(17, new NullTableEditor(doc)) at line 1225 of this class
            doc.getAttributeStyleManager().resetAttrMemory(); // choice: the cached attributes cleared after the rows are rebuilt, as the undo record TableStructureEdit ends the same insertComposeElement/removeTables passage (and this class's insert at addHandler(17, ...) does)
            TableUtils.refreshTable(table);
			TableUtils.fitTableWidth(table, table.getWidth()); // choice: fitTableWidth stores the width in the table attributes
        	// 设置为合并前表格1的风格
        	table.getTableAttr().setAttrs(tableBorderStyle); // choice: the style read with getAttrs at line 1609 is written back with its setter setAttrs
        	// 设置表格位置
        	if(table.isSurrounded()){
                 ((FTModel) table).setOthers(oldPosition);
        	}
            clearCellContents(doc, table);
        	TableUtils.registerTable(doc, table);
        	// 触发插入事件
            ((WPDocument) doc).fireInsertUpdate(evt);
            doc.getAttributeStyleManager().resetAttrMemory();
        } finally {
			doc.writeUnlock();
		}
        return table;
    }
	
	/**构造合并后的表格
	 * @param doc，文档
	 * @param p，父段落
	 * @param paras，段落信息
	 * @param old1，合并前表格1
	 * @param old2，合并前表格2
	 * @param cols，合并后的表格列数
	 * @return，合并后的表格。*/
	private static TableModel buildMergedTable(Document2 doc, Paragraph p,
            Paragraph[][] paras, TableModel old1, TableModel old2, int cols) {
        long offset = old1.getStartOffset();
		int rows = old1.getChildrenCount() + old2.getChildrenCount();
		TableModel result = createTableFromParagraphs(doc, offset, rows, 
				cols, paras, old1.getElement().getAttributes());
		RowElement[] rowel= new RowElement[rows];
		int count1 = old1.getChildrenCount();
		int count2 = old2.getChildrenCount();
		for (int i=0; i<count1; i++) {
			RowElement rowe = old1.getRow(i);
			rowel[i] = copyRowGroup(rowe, result);
		}
		for (int i=0; i<count2; i++) {
			RowElement rowe = old2.getRow(i);
			int row = count1+i;
			rowel[row] = copyRowGroup(rowe, result);
		}
		result.replace(doc, 0, 0, rowel, false);
		// 调整旧表格合并后的行范围
		for (int i=count1; i<rows; i++) {
			RowElement rowe = result.getRow(i);
			int count = rowe.getChildrenCount();
			for (int j=0; j<count; j++) {
				ElementContainer ec = rowe.getCellAt(j);
				CellRange range = ec.getRange();
				ec.setRange(new CellRange(range.getStartRow()+count1,
						range.getStartColumn(),
						range.getEndRow()+count1, range.getEndColumn()));
			}
		}
		return result;
	}
	
    /**把一个表格从指定偏移量处打散。
     */
    public static TableModel splitTableAt(STWord word, TableModel table, long offset) {
    	return splitTableAt(word, table, offset, false);
    }

    /**把一个表格从指定偏移量处打散。
     */
    private static TableModel splitTableAt(STWord word, TableModel table, long offset,
            boolean paste) {
    	Document2 doc = word.getDocument();
    	Paragraph p = doc.getParagraph0(offset);
    	if(p ==null){
    		return table;
    	}
    	if(offset == table.getStartOffset() || p.getStartOffset(doc) == table.getEndOffset()){
    		return table;
    	}
        int b = table.getEndRow(), s = table.getStartRow();
        int ra = b - s + 1;
        long[] olds = new long[(ra + 1) * 2];
        olds[0] = ra;
        olds[1] = 0;
        for (int i = 0; i < ra; i++) {
            RowElement row = table.getRow(i + s);
            olds[(i + 1) * 2] = row.getStartOffset();
            olds[(i + 1) * 2 + 1] = row.getEndOffset();
        }
        ClipItem ci = TableCopier.copySelection(olds, doc, null);
        boolean inTable = TableUtils.getTableContaining(offset, doc) != null;
        p = (inTable) ? doc.getParagraph(offset) : doc.getParagraph0(offset);
        removeRange(table);

        offset = p.getStartOffset(doc);
        TableEditor copier = TableCopier.createHandler(ci);
        copier.setSuspended(true);
        TableModel tabled = (inTable || paste) ? copier.applyEdit(p.getAttributes(), new long[]{offset, offset}, doc, word)
                : copier.applyInBatch(p.getAttributes(), new long[]{offset, offset}, doc, word); // choice: the batch paste of the clip (TableControl.pasteTableRange calls the same)
        return tabled;
    }

    /**扩展一个表格到指定范围。
     * @param offset，开始偏移量。
     */
    public static TableModel extendTableAt(STWord word, TableModel table, long offset,
            boolean paste, boolean strict) {
    	return extendTableAt(word, table, offset, paste, strict, false);
    }
    
    /**扩展一个表格到指定范围。
     * @param offset，开始偏移量。
     */
    public static TableModel extendTableAt(STWord word, TableModel table, long offset,
            boolean paste, boolean strict, boolean keepOld) {
        Document2 doc = word.getDocument();
        Paragraph p = doc.getParagraph(offset);
        if( p== null){
        	return table;
        }
        boolean inTable = TableUtils.getTableContaining(table.getEndOffset(), doc)!=null;
        if (strict
				&& ((offset == table.getStartOffset()) || 
						((p.getStartOffset(doc) == table.getEndOffset()) && !inTable ))) {
			if (!keepOld) {
				return table;
			}
		}
		if (TableUtils.getTableContaining(offset, doc) != null 
				&& TableUtils.isTableCellAt(table, offset, doc)) {
			return table;
		}
		if (doc.existHandler(1)
				&& (((LinkRangeHandler)doc.getHandler(1)).hasBoundaryMismatchCheck(offset)
						|| ((LinkRangeHandler)doc.getHandler(1)).isInLinkRange(offset))) {
			return table;
		}
		boolean e = TableUtils.getTableContaining(offset, doc) != null;
		p = (e) ? doc.getParagraph(offset) : doc.getParagraph0(offset);
		long start = p.getStartOffset(doc);
		if (paste && doc.existHandler(1)
				&& (((LinkRangeHandler)doc.getHandler(1)).hasBoundaryMismatchCheck(start)
						|| ((LinkRangeHandler)doc.getHandler(1)).isInLinkRange(start))) {
			return table;
		}
        int b = table.getEndRow(), s = table.getStartRow();
        int ra = b - s + 1;
        long[] olds = new long[(ra + 1) * 2];
        olds[0] = ra;
        olds[1] = 0;
        for (int i = 0; i < ra; i++) {
            RowElement row = table.getRow(i + s);
            olds[(i + 1) * 2] = row.getStartOffset();
            olds[(i + 1) * 2 + 1] = row.getEndOffset();
        }
        ClipItem ci = TableCopier.copySelection(olds, doc, null);
        if (!keepOld) {
        	removeRange(table);
		}
        if (paste) {
			start = p.getStartOffset(doc);
			return TableCopier.createHandler(ci).applyEdit(p.getAttributes(),
					new long[] { start, start }, doc, null);
        }
        return TableCopier.createHandler(ci).applyEdit(p.getAttributes(),
				new long[] { offset, offset }, doc, word);
    }

	/**创建特殊的文档变化事件。
	 * @param document，文档
	 * @param offset，变化的起始偏移量。
	 * @param length，变化数据的长度。
	 * @param type，变化类型。
	 * @return，文档变化事件。*/
	protected static DocumentEvent createSpecialEvent2(Document2 document, long offset, long length, int type){
		if (length < 1) length = 1;
		if (offset < 0) offset = 0;
		return ((WPDocument) document).createSpecialEvent(document, offset, length, type, 0);
	}

	/**把一个复合元素插入到指定的偏移处。
	 */
	protected static ComposeElement insertComposeElement(DoorsRecord sheet,
			Document2 document, long offset) {
		Paragraph np = WpTextUtils.createTextElement(document, null,
				new char[] {});
		ComposeElement ce = (ComposeElement) ElementFactory
				.createElementWithSheetAndSize(document, sheet,
						(short) 10000);
		int index = ce.getStartParaRow(document);
		AuxSheetUtil
				.setElement(document, sheet, index, 0, WpTextUtils
						.createParagraph(document, null, offset, offset
								+ 1L));
		AuxSheetUtil.setElement(document, sheet, index, 1, np);
		return ce;
	}

	protected static ComposeElement insertStyledComposeElement(
			DoorsRecord sheet, Document2 document, long offset, int basedStyle) {
		Paragraph np = WpTextUtils.createTextElement(document, null,
				new char[] {});
		ComposeElement ce = (ComposeElement) ElementFactory
				.createElementWithSheetAndSize(document, sheet,
						(short) 10000);
		int index = ce.getStartParaRow(document);
		SimpleAttributeSet sas = new SimpleAttributeSet();
		STAttrStyleManager asm = document.getAttributeStyleManager();
		asm.setBasedStyle(sas, basedStyle);
		asm.setHideBulletNumber(sas, true);
		asm.setParaSpecialIndentValue(sas, 0);
		AuxSheetUtil
				.setElement(document, sheet, index, 0, WpTextUtils
						.createParagraph(document, sas, offset, offset
								+ 1L));
		AuxSheetUtil.setElement(document, sheet, index, 1, np);
		return ce;
	}

    /**利用属性创建一个复合元素并插入到指定的位置。
     * @param sheet，工作簿。
     * @param document，文档。
     * @param offset，标记段落的插入点。
     * @param auxAttributes，携带属性的标记段落属性集。
     * @param paraAttrs，文档段落属性集。
     */
    public static ComposeElement insertComposeElementWithAttrs(
			DoorsRecord sheet, Document2 document, long offset,
			AttributeSet2 auxAttributes, AttributeSet2 paraAttrs) {
		LayoutHelper.getInstance().prepare(paraAttrs, document);
		SimpleAttributeSet saas = null;
		STAttrStyleManager asm = document.getAttributeStyleManager();
		if (auxAttributes != null) {
			saas = new SimpleAttributeSet(auxAttributes, document);
			asm.setParaWorkTable(saas, Integer.MIN_VALUE);
			asm.setParaSpecialType(saas, Integer.MIN_VALUE);
			asm.setNeedRaoPai(saas, false);
			AttributeTextBuilder
					.setAttribute( // choice: sets key 16362 to the value in saas, as the setParaWorkTable/setParaSpecialType lines above set theirs (setAttrValue)
							saas,
							16362,
							Integer.MIN_VALUE);
		}
		Paragraph np = WpTextUtils
				.createTextElement(document, paraAttrs, new char[] {});
		ComposeElement ce = (ComposeElement) ElementFactory
				.createElementWithSheetAndSize(document, sheet,
						(short) 10000);
		int index = ce.getStartParaRow(document);
		Paragraph cp = WpTextUtils.createParagraph(document, saas, offset,
				offset + 1L);
		int setIndex = asm.addAttrToElement(cp, null, saas);
		cp.setAttrsID(setIndex, document);
		asm.resetAttrMemory();
		AuxSheetUtil.setElement(document, sheet, index, 0, cp);
		AuxSheetUtil.setElement(document, sheet, index, 1, np);
		return ce;
	}

	/**获得某单元格的单元格值。
	 * @param document，文档。
	 * @param sheetID，表格编号。
	 * @param rowIndex，行索引。
	 * @param columnIndex，列索引。
	 * @return，单元格的单元格值。*/
	protected static Object getCellValue(Document2 document, int sheetID, int rowIndex, int columnIndex){
		SheetView sv_Table = TableUtils.getSheetAt(document, sheetID);
		Object result = TableUtils.getCellValue(sv_Table, rowIndex, columnIndex);
		return result;
	}

	/**获得一个表格包含的文本内容
	 */
	public static String getTableText(TableModel table, DoorsDocument document) {
		int rowStart = table.getStartRow();
		int rowEnd = table.getEndRow();
		int columnStart = table.getStartCol();
		int columnEnd = table.getEndCol() - 1;
		SheetView sheet = (SheetView)document.getSheetById(table.getSheetID());
		DoorsRecord rec = sheet.getRecord();
		DoorsRecord rec1 = document.getRecord(rec.getOwner().getId());
		String text = "";
		for (; rowStart <= rowEnd; rowStart++) {
			for (int column = columnStart; column <= columnEnd; column++) {
				Object value = TableUtils.getCellValue(sheet, rowStart, column);
				if (value != null) {
					if (value instanceof ComposeElement) {
						ComposeElement ce = (ComposeElement) value;
						int startRow = ce.getStartParaRow(null);
						int endRow = ce.getEndParaRow(null);
						for(; startRow < endRow; startRow++) {
							TextRangeElement tre = (TextRangeElement)AuxSheetUtil.getAuxElement(rec, startRow, 0);
	    					short[] index = tre.getOtherAttr();
	    		            int i = PackedTable.lookup(index, 16048);
	    		            // 嵌套表格
	    		            TableModel tm = (TableModel)rec1.getObject(89, i);
	    		            if (tm != null) {
	    		            	text = text.concat(getTableText(tm, document));
	    		            } else {
		    					int rangeCount = AuxSheetUtil.getChildCount(rec, startRow);
								for (int j = 0; j < rangeCount; j++) {
									Object childEle = AuxSheetUtil
											.getAuxElement(rec, startRow, j + 1);
									if (childEle instanceof TextLeafElement) {
										text = text.concat(((TextLeafElement) childEle)
												.getText());
									}
								}
	    		            }
	    	            }
					}
				}
				if (column == columnEnd) {
					if (text.length() > 0) {
						if (text.endsWith("\r")) {
							text = text.substring(0, text.length()-1) + "\n";
						}
					}
				}
			}
		}
		return text;
	}

	/**
	 * 获取表格底下所有段落（包含嵌套表格）
	 */
	public static ArrayList<Paragraph> collectParagraphs(FTModel table, Document2 doc){
		ArrayList<Paragraph> ret = new ArrayList<Paragraph>();
		collectComposeElements(table, doc, ret);
		return ret;
	}

	/**
	 * 将表格的列宽与行高按比例缩放
	 * @param rateW 列宽的缩放比例
	 * @param rateH 行高的缩放比例
	 */
	public static void scaleTable(float rateW, float rateH, float[] nodesX, float[] nodesY, TableModel table, float rotate){
		table.getTableAttr().setAlignment((byte) 3);
		int i = 0;
		for (i = 0; i < nodesX.length; i++){
			float x = nodesX[i];
		}
		if (rateW == 1 && rateH == 1){
			return;
		}
		for (i = 0; i < nodesX.length; i++){
			table.setColumnWidthForGrid(i,
					table.getColumnWidthForGrid(i) * rateW);
		}
		for (i = 0; i < nodesY.length; i++){
			table.setRowHeightForGrid(i, nodesY[i] * rateH);
		}
		resetLayout(table, rotate);
		TableUtils.fitTableWidth(table, rotate); // choice: applyTableWidth is joined to TableUtils.fitTableWidth at the table merge above (same missing name, one member)
		refreshCells(table);
	}

    public static void resizeColumn(float delta, final ElementContainer cell, final float pageWidth) {
        if (delta == 0.0f) {
            return;
        }
        final RowElement row = (RowElement) cell.getParent();
        final TableModel table = (TableModel) row.getParent();
        final Document2 doc = table.getDocument();
        if (delta > 0.0f) {
            final ElementContainer previous = cell.getPreviousCell();
            if (previous != null) {
                // Growing this cell eats into the column to its left. If that column would be left
                // 2 units wide or less, the column's cells are merged instead of resized. For
                // example, a width of 30 and a delta of 28 leave 2, so the merge path is taken.
                if (delta >= table.getColumnWidthForGrid(previous.getRange().getEndColumn()) - 2.0f) {
                    final int column = cell.getRange().getStartColumn();
                    int r = table.getStartRow();
                    final int endRow = table.getEndRow();
                    final int total = endRow - r + 1;
                    ElementContainer[] cells = new ElementContainer[total];
                    int count = 0;
                    // This keeps only owner cells whose range starts exactly at this column, so
                    // each row adds at most one entry. Covered cells and spans entering from the
                    // left are skipped.
                    for (; r <= endRow; ++r) {
                        final ElementContainer gridCell = table.getCellForGrid(r, column);
                        if (gridCell != null && gridCell.isNotEmpty()
                                && gridCell.getRange().getStartColumn() == column) {
                            cells[count] = gridCell;
                            ++count;
                        }
                    }
                    // The array was sized for every row, so it is cut down to the filled part.
                    // This way the merge never sees null entries. It can end up empty if no row
                    // qualifies.
                    if (count < total) {
                        final ElementContainer[] trimmed = new ElementContainer[count];
                        System.arraycopy(cells, 0, trimmed, 0, count);
                        cells = trimmed;
                    }
                    mergeCellRanges(doc, table, cells, delta, pageWidth);
                    return;
                }
            }
            else if (delta >= table.getColumnWidthForGrid(cell.getRange().getStartColumn() - 1) - 2.0f) {
                final int column = cell.getRange().getStartColumn();
                int r = table.getStartRow();
                final int endRow = table.getEndRow();
                final int total = endRow - r + 1;
                ElementContainer[] cells = new ElementContainer[total];
                int count = 0;
                for (; r <= endRow; ++r) {
                    final ElementContainer gridCell = table.getCellForGrid(r, column);
                    if (gridCell != null && gridCell.isNotEmpty() && gridCell.getRange().getStartColumn() == column) {
                        cells[count] = gridCell;
                        ++count;
                    }
                }
                if (count < total) {
                    final ElementContainer[] trimmed = new ElementContainer[count];
                    System.arraycopy(cells, 0, trimmed, 0, count);
                    cells = trimmed;
                }
                mergeCellRanges(doc, table, cells, delta, pageWidth);
                return;
            }
        }
        else {
            final int column = cell.getRange().getStartColumn();
            final float columnWidth = table.getColumnWidthForGrid(column);
            if (column == 0) {
                // Example: a width of 40 with margins of 5 and 5 turns a delta of -39 into 10 - 40
                // = -30. If the column is already at or below its margins, the delta is left as
                // passed.
                if (-delta >= columnWidth - 2.0f) {
                    // the first column may only shrink down to the cell's margins
                    final CellAttrModel attr = cell.getHandler();
                    final float minWidth = attr.getBorder().getLeftMargin() + attr.getBorder().getRightMargin(); // choice: the cell's margins live on its border style (TableCellView2.getCellStyle = getStyle().getBorder(), setupInsets reads getLeftMargin/getRightMargin)
                    if (columnWidth > minWidth) {
                        delta = minWidth - columnWidth;
                    }
                }
            }
            else if (-delta >= columnWidth - 2.0f) {
                int r = table.getStartRow();
                final int endRow = table.getEndRow();
                final int total = endRow - r + 1;
                ElementContainer[] cells = new ElementContainer[total];
                int count = 0;
                for (; r <= endRow; ++r) {
                    final ElementContainer gridCell = table.getCellForGrid(r, column);
                    if (gridCell != null && gridCell.isNotEmpty() && gridCell.getRange().getStartColumn() == column) {
                        cells[count] = gridCell;
                        ++count;
                    }
                }
                if (count < total) {
                    final ElementContainer[] trimmed = new ElementContainer[count];
                    System.arraycopy(cells, 0, trimmed, 0, count);
                    cells = trimmed;
                }
                mergeCellRanges(doc, table, cells, delta, pageWidth);
                return;
            }
        }
        final TableAttributes tableAttr = table.getTableAttr();
        // The width mode is set before the columns are rebalanced, and that applies on every path
        // that reaches here.
        tableAttr.setWidthMode((byte) 3);
        table.rejustColumnWidth(delta, row.getIndex(), cell.getIndex(), false);
        final float preferred = tableAttr.getPreferredWidth();
        float width = table.getWidth();
        if (tableAttr.isPercentWidth()) {
            // In percent mode, the new absolute width is stored as a percentage of the page. For
            // example, 300 on a 600 page gives 50.
            width = width * 100.0f / pageWidth;
            tableAttr.setPreferredWidth(width);
        }
        else if ((preferred > 0.0f && width != preferred) || width > pageWidth) {
            tableAttr.setPreferredWidth(width);
        }
        // The table is fitted to the page before the cells are refreshed, so the refresh sees the
        // final widths.
        TableUtils.fitTableWidth(table, pageWidth);
        refreshCells(table);
    }

    /**
     * Same as the three-argument version, except that adjust picks removal over merging for
     * collapsed columns and is passed on to the column rebalancing. Shrinking the first column has
     * no margin clamp here.
     */
    public static void resizeColumn(final float delta, final ElementContainer cell, final float pageWidth, final boolean adjust) {
        if (delta == 0.0f) {
            return;
        }
        final RowElement row = (RowElement) cell.getParent();
        final TableModel table = (TableModel) row.getParent();
        final Document2 doc = table.getDocument();
        if (delta > 0.0f) {
            final ElementContainer previous = cell.getPreviousCell();
            if (previous != null) {
                if (delta >= table.getColumnWidthForGrid(previous.getRange().getEndColumn()) - 2.0f) {
                    final int column = cell.getRange().getStartColumn();
                    int r = table.getStartRow();
                    final int endRow = table.getEndRow();
                    final int total = endRow - r + 1;
                    ElementContainer[] cells = new ElementContainer[total];
                    int count = 0;
                    for (; r <= endRow; ++r) {
                        final ElementContainer gridCell = table.getCellForGrid(r, column);
                        if (gridCell != null && gridCell.isNotEmpty()
                                && gridCell.getRange().getStartColumn() == column) {
                            cells[count] = gridCell;
                            ++count;
                        }
                    }
                    if (count < total) {
                        final ElementContainer[] trimmed = new ElementContainer[count];
                        System.arraycopy(cells, 0, trimmed, 0, count);
                        cells = trimmed;
                    }
                    // When adjust is set, the cells of the collapsing column are removed.
                    // Otherwise they are merged.
                    if (adjust) {
                        TableStructureEditor.resizeCells(doc, table, cells, delta, pageWidth); // choice: ActionManager twin pairs mergeCellRanges with resizeCellsByMode -> resizeCells (moves the cells, cuts the emptied column)
                    }
                    else {
                        mergeCellRanges(doc, table, cells, delta, pageWidth);
                    }
                    return;
                }
            }
            else {
                final int column = cell.getRange().getStartColumn();
                final float leftWidth = column > 0 ? table.getColumnWidthForGrid(column - 1) : 0.0f;
                // The first column has no left neighbour, so growing it never takes the collapse
                // path.
                if (column > 0 && delta >= leftWidth - 2.0f) {
                    int r = table.getStartRow();
                    final int endRow = table.getEndRow();
                    final int total = endRow - r + 1;
                    ElementContainer[] cells = new ElementContainer[total];
                    int count = 0;
                    for (; r <= endRow; ++r) {
                        final ElementContainer gridCell = table.getCellForGrid(r, column);
                        if (gridCell != null && gridCell.isNotEmpty()
                                && gridCell.getRange().getStartColumn() == column) {
                            cells[count] = gridCell;
                            ++count;
                        }
                    }
                    if (count < total) {
                        final ElementContainer[] trimmed = new ElementContainer[count];
                        System.arraycopy(cells, 0, trimmed, 0, count);
                        cells = trimmed;
                    }
                    if (adjust) {
                        TableStructureEditor.resizeCells(doc, table, cells, delta, pageWidth); // choice: ActionManager twin pairs mergeCellRanges with resizeCellsByMode -> resizeCells (moves the cells, cuts the emptied column)
                    }
                    else {
                        mergeCellRanges(doc, table, cells, delta, pageWidth);
                    }
                    return;
                }
            }
        }
        else {
            final int column = cell.getRange().getStartColumn();
            if (-delta >= table.getColumnWidthForGrid(column) - 2.0f) {
                int r = table.getStartRow();
                final int endRow = table.getEndRow();
                final int total = endRow - r + 1;
                ElementContainer[] cells = new ElementContainer[total];
                int count = 0;
                for (; r <= endRow; ++r) {
                    final ElementContainer gridCell = table.getCellForGrid(r, column);
                    if (gridCell != null && gridCell.isNotEmpty() && gridCell.getRange().getStartColumn() == column) {
                        cells[count] = gridCell;
                        ++count;
                    }
                }
                if (count < total) {
                    final ElementContainer[] trimmed = new ElementContainer[count];
                    System.arraycopy(cells, 0, trimmed, 0, count);
                    cells = trimmed;
                }
                if (adjust) {
                    TableStructureEditor.resizeCells(doc, table, cells, delta, pageWidth); // choice: ActionManager twin pairs mergeCellRanges with resizeCellsByMode -> resizeCells (moves the cells, cuts the emptied column)
                }
                else {
                    mergeCellRanges(doc, table, cells, delta, pageWidth);
                }
                return;
            }
        }
        final TableAttributes tableAttr = table.getTableAttr();
        tableAttr.setWidthMode((byte) 3);
        table.rejustColumnWidth(delta, row.getIndex(), cell.getIndex(), adjust);
        final float preferred = tableAttr.getPreferredWidth();
        float width = table.getWidth();
        if (tableAttr.isPercentWidth()) {
            width = width * 100.0f / pageWidth;
            tableAttr.setPreferredWidth(width);
        }
        else if ((preferred > 0.0f && width != preferred) || width > pageWidth) {
            tableAttr.setPreferredWidth(width);
        }
        TableUtils.fitTableWidth(table, pageWidth);
        refreshCells(table);
    }

    public static void setRowHeight(final float height, final RowElement row) {
        // A height of zero or below is ignored and the table is left untouched.
        if (height > 0.0f) {
            final TableModel table = (TableModel) row.getParent();
            table.setRowHeightForGrid(row.getIndex(), height);
            refreshCells(table);
        }
    }

    public static void updateTableAt(final long offset, final Document2 doc) {
        // If no element sits at this offset, the method stops before the table lookup.
        if (ElementFinder.findElement(doc, offset) == null) {
            return;
        }
        final TableModel table = TableUtils.findTableAtOffset(offset, doc);
        if (table != null) {
            refreshTable(table); // choice: relayout = refreshTable (lays the whole table out again)
        }
    }

    public static void insertElement(final ElementSource source, final ComposeElement element, final ElementContainer cell, final Document2 doc) {
        ((WPDocument) doc).addElement(element);
    }

    protected static void applyScaledAttr(final SheetView table, int n, final float scale) {
        table.setBatching(true);
        // The scale is rounded to thousandths and stored as an integer count of thousandths. For
        // example, 1.25 is stored as 1250.
        setCellAttribute(table, n, 0x3f87, (int)(TableUtils.round3(scale) * 1000.0f), 2);
        table.setBatching(false);
    }

    public static void applyCellAttr(final SheetView table, int attr, int n, final int dir, final int recursive) {
        TableUtils.setCellAttrWithFlags(table, attr, -1, n, dir, recursive);
    }

    private static void copyCellAttributes(final SheetView from, final SheetView to) {
        final Object[] styles = from.getRecord().getRow(203); // choice: row data 203 copied between the sheets' records, as the twin passages FTModel:146-147 and TableCopier:73-75 do
        if (styles != null) {
            // Only the array is cloned; the style objects in it are still shared with the source.
            to.getRecord().setRow(203, styles.clone());
        }
        // The attribute id is copied into the target book's shared library only when the source
        // book can resolve it.
        if (from.getOwner().getWorkBook().getLibSet().cellAt(from.getTableAttrIndex()) != null) { // choice: as FTModel copies the same table attribute (the workbook's LibSet, looked up by cellAt)
            to.setAttrIndex(AttributeTable.mergeAtWithDefault(from.getModel().getAttrLib(), to.getOwner().getSharedAttrLib(), 268435484, from.getTableAttrIndex(), 0));
        }
    }

    private static void copyRangeAttributes(final SheetView from, final SheetView to, final int startRow, final int endRow, final int startColumn, final int endColumn) {
        // Row -1 is copied first with its row index unchanged, starting one column before
        // startColumn.
        for (int c = startColumn - 1; c <= endColumn; ++c) {
            CellRangeUtils.moveCellRef(from, -1, c, to, -1, c, 335544320); // choice: the first commit's app.doors CellCopier.copyCell is the CellRangeUtils cell copy; with sheet records on both sides it is moveCellRef (clones the value), as the FTModel twin with the same flag
        }
        for (int r = startRow; r <= endRow; ++r) {
            for (int c2 = startColumn - 1; c2 <= endColumn; ++c2) {
                // Rows are rebased so that startRow lands on row 0 of the copy, while columns keep
                // their indices. For example, with startRow 5, row 7 is copied to row 2.
                CellRangeUtils.moveCellRef(from, r, c2, to, r - startRow, c2, 335544320);
            }
        }
    }

    /**
     * This copies the merged ranges that fall in rows shift..row, moved up by shift and clipped to
     * that window. For example, with shift 3 and row 6, rows 4-5 become 1-2, rows 5-9 become 2-3,
     * and rows 1-4 become 0-1. With no ranges, the copy gets null.
     */
    private static void copyShiftedRanges(final SheetView root, final SheetView cp, final TableModel table, final int shift, final int row) {
        final Vector<CellRange> ranges = root.getMergedRanges();
        Vector<CellRange> ranges2 = null;
        if (ranges != null) {
            final int size = ranges.size();
            if (size > 0) {
                ranges2 = new Vector<CellRange>();
            }
            for (int i = 0; i < size; ++i) {
                CellRange range = ranges.get(i);
                CellRange range2 = null;
                if (range.getStartRow() >= shift && range.getEndRow() <= row) {
                    range2 = new CellRange(range.r0() - shift, range.c0(), range.r1() - shift, range.c1());
                }
                else if (range.r0() >= shift && range.r0() <= row) {
                    // A range that starts on the last kept row and spans no extra columns would
                    // clip to a single row and column, so it is dropped.
                    if (row <= range.r0() && range.c1() <= range.c0()) {
                        continue;
                    }
                    range2 = new CellRange(range.r0() - shift, range.c0(), row - shift, range.c1());
                }
                else {
                    // Ranges ending outside the window are dropped, including ones that cover it
                    // from above to below.
                    if (range.r1() < shift || range.r1() > row || (range.r1() <= shift && range.c1() <= range.c0())) {
                        continue;
                    }
                    range2 = new CellRange(0, range.c0(), range.r1() - shift, range.c1());
                }
                ranges2.add(range2);
            }
        }
        cp.setMergeRanges(ranges2);
    }

    /**
     * Row and column indices are 0-based, so indices 0, 2, 4 use the "odds" size. An "even" size
     * of 0 falls back to the "odds" size.
     */
    public static void setUniformSize(final TableModel table, final float widthOdds, final float widthEven, final float heightOdds, final float heightEven) {
        table.getTableAttr().setWidthMode((byte)3);
        final TableAttributes attr = table.getTableAttr();
        attr.setAutoFit(false);
        final int rowCount = table.getRowCount();
        final int colCount = table.getColCount();
        for (int i = 0; i < rowCount; ++i) {
            final RowElement row = table.getRow(i);
            final CellLayoutInfo layout = row.getLayout();
            // The height rule is fixed and auto height turned off first, so the grid heights set
            // below are kept.
            layout.setVertical(1); // choice: the height rule is row key 16269 (1 = fixed), written by RowAttributes.setVertical
            layout.setAutoHeight(false);
            if (i % 2 != 0 && heightEven != 0.0f) {
                table.setRowHeightForGrid(i, heightEven);
            }
            else {
                table.setRowHeightForGrid(i, heightOdds);
            }
            for (int r = row.getChildrenCount(), j = 0; j < r; ++j) {
                final ElementContainer cell = row.getCell(j);
                cell.getHandler().setWidthType(1);
            }
        }
        for (int i = 0; i < colCount; ++i) {
            if (i % 2 != 0 && widthEven != 0.0f) {
                table.setColumnWidthForGrid(i, widthEven);
            }
            else {
                table.setColumnWidthForGrid(i, widthOdds);
            }
        }
        TableUtils.updateColumnOffsets(table); // choice: the layout update after grid width changes read as updateColumnOffsets
        refreshCells(table);
    }


    public static void applyTableMode(final TableModel table, final int mode) {
        if (table != null) {
            table.getTableAttr().setWidthMode((byte)mode);
            // The table width is read before any attribute changes and is used as the base for the
            // percentages.
            final float availableWidth = table.getWidth();
            final int size = table.getChildrenCount();
            final TableAttributes tableAttr = table.getTableAttr();
            if (mode == 1) {
                tableAttr.setPercentCells(true);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        // Each cell's preferred width becomes its share of the table width. For
                        // example, 150 of 600 gives 25.
                        cell.getHandler().setPreferredWidth((cell.getWidth() * 100.0f / availableWidth));
                    }
                }
                tableAttr.setPercentWidth(true);
                tableAttr.setPreferredWidth(100.0f);
                tableAttr.setIndent(0.0f);
            }
            else if (mode == 0) {
                tableAttr.setPreferredWidth(0.0f);
                tableAttr.setPercentCells(false);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        cell.getHandler().setPreferredWidth(0.0f);
                    }
                }
                tableAttr.setPercentWidth(false);
            }
            else {
                tableAttr.setPercentCells(false);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        cell.getHandler().setPreferredWidth(cell.getWidth());
                    }
                }
                tableAttr.setPercentWidth(false);
                tableAttr.setPreferredWidth(0.0f);
            }
        }
    }


    public static void duplicateRows(final TableModel table, final int start, final int end) {
        final Document2 doc = table.getDocument();
        // choice: the mark-modified step that opens the same undo pattern in deleteCell/cutCellsByOffsets
        findLastRowIndex(doc);
        final RowElement startRow = table.getRow(start);
        final RowElement endRow = table.getRow(end);
        // An undo entry is recorded only when the document's undo flag is set. It stores the start
        // and end row indices as passed.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableOpEdit(table, new long[] { start, end }, 2));
        }
        final long st = startRow.getStartOffset();
        final long end2 = table.getRow(end).getEndOffset();
        final WPDocument model = (WPDocument)doc;
        final DocumentEvent event = model.createSpecialEvent(doc, st, end2 - st, 2097152, 0);
        // A zero-length span is widened to 1 so the change event still covers something.
        if (event.getLength() < 1L) {
            event.setLength(1L);
        }
        final int startIndex = startRow.getIndex();
        int endIndex = endRow.getIndex();
        // The rows from start to end are included, both ends inclusive.
        final RowElement[] children = new RowElement[endIndex - startIndex + 1];
        for (int i = startIndex; i <= endIndex; ++i) {
            children[i - startIndex] = table.getRow(i);
        }
        event.addChange(new TableChangeEvent(table, table, children, 512));
        model.fireChangedUpdate(event);
    }

    /**
     * 获得需要融合的信息[0]：row index [1]:startCol index  [2]:endCol index
     */
    private static void collectMergedRows(TableModel table, int rowIndex,
            int colIndex, ArrayList<int[][]> list, int[][] tmpCellArray) {
        RowElement row = table.getRow(tmpCellArray[rowIndex][0]);
        ElementContainer ec = row.getCell(colIndex);
        
        // Placeholder cells contribute nothing.
        if(ec.isEmpty()){
            return;
        }
        CellRange cr = ec.getRange();
        int conCellCount = cr.getEndRow() - tmpCellArray[rowIndex][0];
        // Only an owner cell of a merge that reaches below this row adds an entry. For example, an
        // owner on row 2 ending on row 4 yields entries for rows 3 and 4.
        if(ec.isMerged() && ec.isNotEmpty() && (conCellCount > 0) ){
            int sC = cr.getStartColumn();
            int eC = cr.getEndColumn();
            
            int oRI = tmpCellArray[rowIndex][0];
            int rowCout = cr.getEndRow() - oRI;
            if(rowCout>0){
                int[][] tmp = new int[rowCout][3];
                for (int i = 0; i < rowCout; i++) {
                    int newRI=oRI+i+1;
                    RowElement re = table.getRow(newRI);
                    // If a row is missing, its entry stays all zeros.
                    if(re!=null){
                        tmp[i][0]= newRI;
                        tmp[i][1] = findChildIndexAtColumn(re, sC);
                        tmp[i][2] = findChildIndexAtColumn(re, eC);
                    }
                }
                list.add(tmp);
            }
        }
    }

    public static void prepareRowOperation(final TableModel table, final int index, final int operation, final boolean checkPreviousRow) {
        final Document2 doc = table.getDocument();
        // The slots are: [0] the row index, [1] the cell count, [2] the operation, [3] the number
        // of qualifying cells.
        final int[] info = new int[4];
        RowElement row = null;
        if (checkPreviousRow) {
            row = table.getRow(index);
            info[0] = row.getIndex();
            info[1] = row.getChildrenCount();
            int num = 0;
            for (int i = 0; i < info[1]; ++i) {
                ElementContainer cell = table.getCell(info[0], i);
                // When checking the previous row, every cell that is not covered counts.
                if (!cell.isEmpty()) {
                    ++num;
                }
            }
            info[3] = num;
        }
        else {
            row = table.getRow(index);
            info[0] = row.getIndex();
            info[1] = row.getChildrenCount();
            int num = 0;
            for (int i = 0; i < info[1]; ++i) {
                final ElementContainer cell = table.getCell(info[0], i);
                boolean flag;
                // Otherwise a cell counts when its vertical span ends on this row. That means
                // either an owner spanning one row, or a covered cell on the last row of its
                // owner's range.
                if (cell.isNotEmpty()) {
                    flag = (cell.getRange().getRowCount() <= 1);
                }
                else {
                    final ElementContainer topCell = cell.getOwner();
                    flag = (cell.getRange().getEndRow() == topCell.getRange().getEndRow());
                }

				if (flag) {
                    ++num;
                }
            }
            info[3] = num;
        }
        info[2] = operation;
        moveRowCells(doc, table, info, checkPreviousRow); // choice: moveRowCells adds range[2] rows next to row range[0] of the first range[1] cells, the info array built here
    }

    public static void applyTableMode(final TableModel table, final int mode, final boolean updateAutoFit) {
        if (table != null) {
            table.getTableAttr().setWidthMode((byte)mode);
            final float availableWidth = table.getWidth();
            final int size = table.getChildrenCount();
            final TableAttributes tableAttr = table.getTableAttr();
            final float offset = tableAttr.getOffset(); // choice: getOffset is the table's offset from the left edge of its text (TableStyleModel), the left offset named here
            final boolean autoFit = false;
            if (mode == 1) {
                tableAttr.setPercentCells(true);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        // The table's left offset is taken off the cell width before converting.
                        // For example, (160 - 10) * 100 / 600 gives 25.
                        cell.getHandler().setPreferredWidth((cell.getWidth() - offset) * 100.0f / availableWidth);
                    }
                }
                tableAttr.setPercentWidth(true);
                tableAttr.setPreferredWidth(100.0f);
                if (tableAttr.getIndent() != 0.0f) {
                    // clearing the indent must not change the alignment
                    final byte alignment = tableAttr.getAlignment();
                    tableAttr.setIndent(0.0f);
                    tableAttr.setAlignment(alignment);
                }
            }
            else if (mode == 0) {
                tableAttr.setPreferredWidth(0.0f);
                tableAttr.setPercentCells(false);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        cell.getHandler().setPreferredWidth(0.0f);
                    }
                }
                tableAttr.setPercentWidth(false);
            }
            else {
                tableAttr.setPercentCells(false);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        cell.getHandler().setPreferredWidth(cell.getWidth() - offset);
                    }
                }
                tableAttr.setPercentWidth(false);
                tableAttr.setPreferredWidth(0.0f);
            }
            if (updateAutoFit) {
                // Modes 0, 1, 3 and 4 switch auto-fit on, and every other mode switches it off.
                // The setting changes only when updateAutoFit is set.
                tableAttr.setAutoFit(mode == 1 || mode == 0 || mode == 3 || mode == 4 ? true : autoFit);
            }
        }
    }

    /**
     * Cells get consecutive start offsets in row-major order, each one advancing by its own
     * length. Every cell must be a TableCell or the cast throws.
     */
    private static void updateCellOffsets(final TableModel table, long offset) {
        final int rowCount = table.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            final RowElement row = table.getRow(i);
            for (int cellCount = row.getChildrenCount(), j = 0; j < cellCount; ++j) {
                final ElementContainer cell = row.getCell(j);
                ((TableCell)cell).fillOffsets(offset); // choice: the same walk as TableCell.fillOffsets' nested-table loop, which calls fillOffsets(currentOffset) and then advances by the cell length
                offset += cell.getEndOffset() - cell.getStartOffset();
            }
        }
    }

	public static void copySelectedText(TableModel table, DoorsDocument dd, StringBuffer buffer) {
		int firstRow = table.getStartRow();
		int lastRow = table.getEndRow();
		int firstColumn = table.getStartCol();
		// getEndCol is treated as exclusive here, so lastColumn is the last column copied and the
		// inner loop includes it.
		int lastColumn = table.getEndCol() - 1;

		final SheetView sheet = (SheetView) dd.getSheetById(table
				.getSheetID());

		final DoorsRecord record = sheet.getRecord();

		final DoorsRecord doorsRecord = dd.getSheetById(record.getParent().getSheetId()); // choice: twin SheetNode.appendRangeText reads nested tables off doc.getSheet(tSheet.getParent().getSheetId())

		for (int i = firstRow; i <= lastRow; i++)
			for (int j = firstColumn; j <= lastColumn; j++) {
				Object value = TableUtils.getCellValue(sheet, i, j);
				if (value != null && value instanceof ComposeElement) {
					ComposeElement ce = (ComposeElement) value;
					int start = ce.getStartParaRow(null);
					int end = ce.getEndParaRow(null);
					// Paragraph rows run from start inclusive to end exclusive.
					for (int row = start; row < end; row++) {
						int count = 0;
						final short[] lookup = ((TextRangeElement) AuxSheetUtil.getParagraph(
								record, row, 0)).getOtherAttr();
						final int pack = PackedTable.lookup(lookup, 16048);
						final TableModel model = (TableModel) doorsRecord
								.getObject(89, // choice: twin SheetNode.appendRangeText/TextRangeElement read the 16048 table as getObject(89, ref)
										pack);
						// A paragraph that resolves to a table record is copied by recursion into
						// the same buffer instead of being read as text.
						if (model != null) {
							copySelectedText(model, dd, buffer);
						} else {
							int len = AuxSheetUtil.getParagraphCount(
									record, row);
							// Element 0 holds the attribute used for the table lookup above.
							// Because count is incremented before the read, text is taken from
							// indices 1 through len.
							while (count < len) {
								count++;
								Object ele = AuxSheetUtil.getParagraph(record,
										row, count);
								if (ele instanceof TextLeafElement) {
									new StringBuffer(
											((TextLeafElement) ele).getText());
									buffer.append(((TextLeafElement) ele)
											.getText());
								}
							}
						}
					}
				}

				if (j == lastColumn && buffer.length() > 0
						&& buffer.toString().endsWith("\r")) {
					// With start equal to end, replace removes nothing and inserts "\n" before the
					// trailing "\r". For example, "ab\r" becomes "ab\n\r".
					buffer.replace(buffer.length() - 1, buffer.length() - 1,
							"\n");
				}
			}

	}

	/**
	 * 删除一个单元格
	 */
	public static void deleteCell(TableModel table, ElementContainer cell) {
		Document2 doc = table.getDocument();
		// The workbook and aux sheet are marked as modified before any undo entry or event is
		// created.
		findLastRowIndex(doc);
		if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, cell,
					3));
		}
		long start = cell.getStartOffset();
		long end = cell.getEndOffset();
		WPDocument wdoc = (WPDocument) doc;
		// The event covers exactly the cell's offset span, from its start to its end offset.
		DocumentEvent event = wdoc.createSpecialEvent(doc, start, end - start,
				2097152, 0);
		TableElement row = cell.getParent();
		TableElement[] removedChildren = { cell };
		int index = cell.getIndex();
		TableChangeEvent ce = new TableChangeEvent(table, row, index,
				removedChildren, removedChildren, 4);
		event.setRange(ce);
		wdoc.fireChangedUpdate(event);
	}

	/**
	 * 删除整个表格
	 *
	 * @param table
	 *            要删除的表格
	 * @param r
	 *            是否删除子表格
	 */
	public static void removeTable(TableModel table, boolean r) {
		long startOffset = table.getStartOffset();
		long endOffset = table.getEndOffset();
		Document2 doc = table.getDocument();
		int pros = PackedTable.lookup(
				table.getElement().getOtherAttr(),
				16048);
		try {
			// The lock is released in the finally block, so every exit path unlocks.
			doc.writeLock();

			Paragraph row;

			// 顶层表格取文档中的元素，嵌套表格取父表格单元格的内容
			if (table.getParent() == null) {
				row = ElementFactory
						.getElementAtOffset(doc, startOffset); // choice: the top element at the offset; AreaDirector.getElementByOffset gives ElementFactory.getElementAtOffset for main text offsets (type 0), and AbstractElement2 does the same
			} else {
				row = (ComposeElement) ((TableModel) table.getParent())
						.getCell(startOffset, doc).getContent();
			}
			// pos is the row index of the table's paragraph within its sheet. It is passed both to
			// the undo edit and to the reinsertion.
			int pos = 0;
			pos = ElementTreeUtil.findRowIndex(doc,
					((ComposeElement) row).getSheet(),
					((ComposeElement) row).getStartParaRow(doc),
					((ComposeElement) row).getEndParaRow(doc), startOffset);
			DoorsRecord rec = TableUtils.getSheetRecord(table.getSheetID(), doc);
			int rowCount = table.getChildrenCount();
			int columnCount = table.getEndCol() + 1;
			ArrayList para = new ArrayList();
			// Each entry holds a cell's paragraph-row start and end. An entry stays -1 when the
			// cell has no content or when the row has fewer cells than columnCount.
			int[][][] cells = new int[rowCount][columnCount][2];
			for (int k = 0; k < rowCount; k++) {
				for (int m = 0; m < table.getEndCol() + 1; m++) {
					cells[k][m][0] = -1;
					cells[k][m][1] = -1;
				}
			}

			ArrayList al = new ArrayList();
			for (int i = 0; i < rowCount; i++) {
				RowElement rr = table.getRow(i);
				int rc = rr.getChildrenCount();
				for (int j = 0; j < rc; j++) {
					ElementContainer ce = rr.getCell(j);
					Object o = ce.getContent();
					if (o != null) {
						ComposeElement element = (ComposeElement) o;
						int start = element.getStartParaRow(doc);
						int end = element.getEndParaRow(doc);
						cells[i][j][0] = start;
						cells[i][j][1] = end;
						for (int c = start; c < end; c++) {
							// 找到单元格中相应的子表
							TableModel model = TableUtils
									.loadTableOfParagraph(
											(TextRangeElement) AuxSheetUtil
													.getParagraph(rec, c,
															0), doc);
							if (table != null) {
								al.add(model);
							}
							int len = AuxSheetUtil.getParagraphCount(rec, c);
							Paragraph[] ps = new Paragraph[len];
							for (int k = 0; k < len; k++) {
								ps[k] = (Paragraph) AuxSheetUtil
										.getParagraph(rec, c, k);
							}
							para.add(ps);
						}
					}
				}
			}

			// This flattens the list into one array per paragraph row, in row-then-cell order. The
			// same count is stored in the undo edit.
			int paraCount = para.size();
			Paragraph[][] ps = new Paragraph[paraCount][];
			for (int i = 0; i < paraCount; i++) {
				ps[i] = (Paragraph[]) para.get(i);
			}

			ChangeEvent evt = new ChangeEvent(doc, startOffset, endOffset
					- startOffset, 1, 0);
			evt.setChildren(new Paragraph[] { row });

			// The undo edit is fired before the reinsertion, so it captures the table bounds, pos,
			// the cell row bounds and pros while they still describe the table.
			if (doc.getUndoFlag()) {
				ElementAttributes edit = new ElementAttributes(doc,
						row, table, startOffset, endOffset,
						pos, 1, paraCount, cells, pros,
						2);
				doc.fireUndoableEditUpdate(edit);
			}

			// The cells' paragraphs are inserted at pos under row, in place of the table, and
			// listeners are notified with evt.
			ParagraphEditor.INSTANCE.insertComposeElement(startOffset,
					row, pos, ps, 1, evt);
			((WPDocument) doc).fireInsertUpdate(evt);

			TableUtils.getTableList(doc).remove(table);

			// The aux entry keyed by pros is cleared only when it holds a value.
			if (AuxSheetUtil.getValue(
					doc.getAuxSheet(), 89, pros) != null) {
				AuxSheetUtil.setValue(doc, doc
						.getAuxSheet(), 89, pros,
						null);
			}

			// Nested tables are removed after the parent, and only when r is true. Null entries in
			// al are skipped.
			if (r) {
				int n = al.size();
				for (int i = 0; i < n; i++) {
					if (al.get(i) != null) {
						removeTable((TableModel) al.get(i), true);
					}
				}
				al.clear();
			}
		} finally {
			doc.writeUnlock();
		}
	}

	/**
	 * 删除多个单元格
	 *
	 * @param table1
	 *            要删除的单元格所在表格
	 * @param cellsOffset
	 *            要删除的单元格的偏移量
	 */
	public static void cutCellsByOffsets(TableModel table1, long[] cellsOffset) {
		Document2 doc = table1.getDocument();
		findLastRowIndex(doc);
		if(doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table1,
					cellsOffset, 1));
		}
		int length2 = cellsOffset.length;
		// cellsOffset is read as start/end pairs. The first and last entries bound the whole
		// event. An empty array fails here, and an odd trailing entry is ignored by length2 / 2.
		long start = cellsOffset[0];
		long end = cellsOffset[length2 - 1];
		WPDocument wpd = (WPDocument) doc;

		DocumentEvent evt = wpd.createSpecialEvent(doc, start, end - start,
				2097152, 0);
		long endOff;
		// An event whose end offset is below 1 has its offset set to 1.
		if (evt.getEndOffset() < 1L) {
			evt.setOffset(1L);
		}

		for (int i = 0; i < length2 / 2; i++) {
			start = cellsOffset[i * 2];
			endOff = cellsOffset[i * 2 + 1];
			// The end offset is exclusive, so it is stepped back to land inside the last cell
			// unless the pair is empty. For example, the pair (100, 120) looks up cells at 100 and
			// 119.
			if (endOff != start) {
				endOff--;
			}

			RowElement row = table1.getRow(start, doc);
			ElementContainer cell = table1.getCell(start, doc);
			ElementContainer cell2 = table1.getCell(endOff, doc);
			int in1 = cell.getIndex();
			int in2 = cell2.getIndex();

			// The cells from in1 to in2 form one contiguous run in the row found at start. in2
			// must not be less than in1.
			ElementContainer[] removedChildren = new ElementContainer[in2 - in1
					+ 1];
			for (int j = in1; j <= in2; j++) {
				removedChildren[j - in1] = row.getCell(j);
			}
			evt.setRange(new TableChangeEvent(table1, row, removedChildren,
					8));
		}

		wpd.fireChangedUpdate(evt);

	}

	/**
	 * 标记工作簿和辅助表已修改
	 */
	protected static void findLastRowIndex(Document2 doc) {

		TableUtils.getWorkBook(doc).mustSave(true);

		doc.getAuxSheet().setModified(true); // choice: the doc comment says mark the aux sheet modified; first-commit twin LinkRangeUtil and AttributeStyleManager: getAuxSheet().setModified(true)

	}

	public static void setColumnWidth(Document2 d, int index, int col, float w) {
		SheetView sheet = TableUtils.getSheetAt(d, index);
		setRowHeight(d, sheet, col, w);
	}

	public static void setCellStyle(Document2 d, int index, int row, int col, TextStyle style) {
		SheetView sheet = TableUtils.getSheetAt(d, index);
		Workbook wb = sheet.getWorkbook();
		// The old style is copied only when undo is on; otherwise old stays null.
		TextStyle old = d.getUndoFlag() ? TableUtils.getStyleCopy(sheet, row, col) : null;
		sheet.setStyleIndex(row, col, wb.getLibSet().indexOf(style), 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, index, row, col, old, 10000));
		}
	}

	public static void setCellValue(Document2 d, int index, int row, int col, Object value) {
		SheetView sheet = TableUtils.getSheetAt(d, index);
		Object old = TableUtils.getCellValue(sheet, row, col);
		// This is an identity check. A distinct but equal value still adds a new value entry and
		// records an edit.
		if (old == value)
			return;
		int oldIndex = sheet.getCellAttrValue(row, col, 32708);
		// A null value stores index -1.
		int valueIndex = value != null ? sheet.getRecord().addValue(23, value) : -1;
		TableUtils.setCellAttr(sheet, row, col, 32708, valueIndex);

		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new ContentEdit(d, index, row, col, oldIndex, valueIndex, 2));
		}
	}

	public static void setColumnStyle(Document2 d, int index, int col, TextStyle style) {
		TextStyle old = d.getUndoFlag() ? copyCellAttributes(d, index, col) : null; // choice: the copy of the column style (sheet.getStyleIndex(col)) kept for undo
		TableUtils.getSheetAt(d, index).setLineAttr(col, TableUtils.getWorkBook(d).getLibSet().indexOf(style), 1); // choice: SheetView.setLineAttr(col, attrIndex, opt) sets the style index of a column (getLineAttr: "The style index of a column")
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, index, col, 0, old, 10001));
		}
	}

	public static void setSheetStyle(Document2 d, int index, TextStyle style) {
		TextStyle old = d.getUndoFlag() ? copyRowAttributes(d, index) : null; // choice: the copy of the sheet default style kept for undo
		TableUtils.getSheetAt(d, index).setDefaultAttrIndex(TableUtils.getWorkBook(d).getLibSet().indexOf(style));
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, index, 0, 0, old, 10002));
		}
	}

	// 区域跨多行或多列时合并单元格
	protected static void mergeCellRange(Document2 d, int index, CellRange range) {
		// Ranges of a single cell are left unmerged. The merge edit is created regardless of the
		// undo flag but fired only when undo is on.
		if (range.getColumnCount() > 1 || range.getRowCount() > 1) {
			Edit edit = mergeCellRange(d, index, range.getStartRow(), range.getStartColumn(), range.getRowCount(),
					range.getColumnCount());
			if (d.getUndoFlag()) {
				d.fireUndoableEditUpdate(edit);
			}
		}
	}

	protected static void setCellObject(Document2 d, int sheetId, ElementContainer cell, int value, Object objValue) {
		cell.setValue(objValue);
		CellRange range = cell.getRange();
		int row = range.getStartRow();
		int col = range.getStartColumn();
		SheetView sheet = TableUtils.getSheetAt(d, sheetId);
		int oldIndex = sheet.getCellAttrValue(row, col, 32708);

		TableUtils.setCellAttr(sheet, row, col, 32708, value);

		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new ContentEdit(d, sheetId, row, col, oldIndex, value, 2));
		}
	}

	public static void setCellObjectWithEdit(Document2 d, int sheetId, ElementContainer cell, int index, Object value,
			Edit edit) {

		((TableCell) cell).setValueRecorded(value, edit);
		CellRange range = cell.getRange();
		int row = range.getStartRow();
		int col = range.getStartColumn();
		SheetView sheet = TableUtils.getSheetAt(d, sheetId);
		int oldIndex = sheet.getCellAttrValue(row, col, 32708);
		TableUtils.setCellAttr(sheet, row, col, 32708, index);
		if (d.getUndoFlag()) {
			edit.addEdit(
					new ContentEdit(d, sheetId, row, col, oldIndex, index, 2));
		}
	}

	public static void removeText(Document2 document, long r, long e) {
		WPDocument f = (WPDocument) document;
		f.remove(r, e);
	}

	protected static void setRowHeight(Document2 doc, SheetView view, int col, float width) {
		view.setBatching(true);
		// The old width is read before fillRange so the undo entry holds the previous value.
		final float old = getCellLength(view, col);

		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new TableAttrEdit(doc, view.getSheetIndex(), col, Float.valueOf(old),
					100001));
		}

		// The width is stored as an int: the rounded width times 1000, truncated. If rounding
		// gives 12.346, the stored value is 12346.
		fillRange(view, col, 16263,
				(int) (1000 * TableUtils.round3(width)));
		view.setBatching(false);
	}

	protected static void setCellStyleId(Document2 d, SheetView view, int row, int col, int index) {
		TextStyle old = d.getUndoFlag() ? TableUtils.getStyleCopy(view, row, col) : null;
		view.setStyleIndex(row, col, index, 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, view.getSheetIndex(), row, col, old, 10000));
		}
	}

	private static void clearCellRange(Document2 d, SheetView view, int sRow, int sCol, int eRow, int eCol, boolean undo) {
		for (int row = sRow; row <= eRow; row++)
			for (int col = sCol; col <= eCol; col++) {
				// The top-left cell of the range keeps its value. Every other non-null cell is
				// cleared, and cells that are already null record no undo entry.
				if (row == sRow && col == sCol)
					continue;

				if (TableUtils.getCellValue(view, row, col) == null)
					continue;
				if (undo && d.getUndoFlag()) {
					int oldStyleIndex = view.getCellAttrValue(row, col, 32708);
					Object oldContent = TableUtils.getCellValue(view, row, col);
					Object newContent = view.getRawValue(row, col);
					d.fireUndoableEditUpdate(new StyleEdit(view, row, col, oldContent, newContent,
							oldStyleIndex));
				}
				TableUtils.setCellAttr(view, row, col, 32708, -1);
				view.setCellValue(row, col, null);
			}
	}

	protected static void setCellStyleFromLib(Document2 d, SheetView view, int row, int col, TextStyle style) {
		Workbook wb = view.getWorkbook();
		TextStyle old = d.getUndoFlag() ? TableUtils.getStyleCopy(view, row, col) : null;
		view.setStyleIndex(row, col, wb.getLibSet().indexOf(style), 1);
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, view.getSheetIndex(), row, col, old, 10000));
		}
	}

	public static void setCellContent(Document2 d, SheetView view, int row, int col, Object content) {
		if(d.getUndoFlag()) {
			// The old raw value is read before it is overwritten so the edit can restore it.
			Object o = view.getRawValue(row, col);
			d.fireUndoableEditUpdate(new ObjectValueEdit(view, row, col, o, content));
		}
		view.setCellValue(row, col, content);
	}

	protected static void setSheetStyleOf(Document2 d, SheetView view, TextStyle style) {

		TextStyle old = d.getUndoFlag() ? getSheetStyle(view) : null;
		view.setDefaultAttrIndex(TableUtils.getWorkBook(d).getLibSet().indexOf(style));
		if (d.getUndoFlag()) {
			d.fireUndoableEditUpdate(new TableAttrEdit(d, view.getSheetIndex(), 0, 0, old, 10002));
		}
	}

	public static void compactTable(Document2 doc, TableModel model) {
		try {
			doc.writeLock();
			long start = model.getStartOffset();
			long end = model.getEndOffset();
			DocumentEvent evt = createSpecialEvent2(doc, start, end - start, 1);
			DocumentEvent docEvent = null;
			if (doc.getUndoFlag()) {
				// docEvent is built only when undo is on and is otherwise null. It is passed
				// through to shiftCellRanges and createCellEdit.
				docEvent = createSpecialEvent2(doc, start, end - start, 2);
				TableOpEdit edit = new TableOpEdit(model, docEvent,
						9, 0);
				doc.fireUndoableEditUpdate(edit);
			}

			shiftCellRanges(doc, model, evt, docEvent, true);

			int rowCount = model.getRows().size();
			int lastRow = rowCount - 1; // 最后一行
			RowElement lastRowElement = model.getRow(lastRow);
			lastRowElement.getCell(lastRowElement.getChildrenCount() - 1);
			int columnCount = model.getEndCol();

			// Indexes run from 0 to columnCount. Column 0 is never tested, so emptyColumns[0] is
			// always false.
			boolean[] emptyColumns = new boolean[columnCount + 1]; // 表格中的空栏
			SheetView sheet = TableUtils.getSheetAt(doc, model.getSheetID());

			int emptyColumnCount = 0;
			for (int i = 1; i <= columnCount; i++) {
				int j;
				for (j = 0; TableUtils.getCellValue(sheet, j, i) == null && j < rowCount; j++) {
				}
				// A column counts as empty only when every row from 0 to rowCount - 1 has a null
				// value in it.
				emptyColumns[i] = j == rowCount;
				if (emptyColumns[i]) {
					emptyColumnCount++;
				}
			}
			if (doc.getUndoFlag()) {
				SpanEdit colSpan = new SpanEdit(model, model.getEndCol(),
						columnCount - emptyColumnCount, 2);
				SpanEdit rowSpan = new SpanEdit(model, model.getEndRow(),
						lastRow, 1);
				doc.fireUndoableEditUpdate(colSpan);
				doc.fireUndoableEditUpdate(rowSpan);
			}

			model.setEndRow(lastRow);// 根据最后一行结束所在行确定表格最后一行
			model.setEndCol(columnCount - emptyColumnCount);// 减去空栏数

			// With no empty columns, only the span changes apply. The finally block still unlocks,
			// but the later refresh and the closing edit are skipped.
			if (emptyColumnCount <= 0) {
				return;
			}
			TableChangeEvent ce = new TableChangeEvent(model, model,
					emptyColumns, 131072);

			if (evt != null) {
				evt.setRange(ce);
			}

			for (int i = 0; i < rowCount; i++) {
				RowElement row = model.getRow(i);
				int rcc = row.getChildrenCount() - 1;
				int endCol = row.getCell(rcc).getRange().getEndColumn();

				int startCol = row.getCell(0).getRange().getStartColumn();

				for (int j = Math.min(columnCount, endCol); j >= startCol;) {

					// k is the nearest non-empty column at or left of j, so j - k empty columns
					// end at j. For example, with columns 4 and 5 empty and j = 5, k is 3 and the
					// covering cell's end column drops by 2.
					int k = j;
					for (; k >= 0; k--) {
						if (!emptyColumns[k]) {
							break;
						}
					}
					if (j > k) {
						ElementContainer ec = row
								.getCell(findChildIndexAtColumn(row, j));

						if (ec != null) {

							CellRange range = ec.getRange();
							CellRange newRange = new CellRange(range
									.getStartRow(), range.getStartColumn(),
									range.getEndRow(), range.getEndColumn()
											- (j - k));
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ContentEdit(
										model, ec.getParent().getIndex(), ec
												.getIndex(), ec.getRange().clone(), 1));
							}
							ec.setRange(newRange);

							if (evt != null) {
								evt.setRange(createCellEdit(model, ec, docEvent));
							}
						}
					}

					// After a run, scanning resumes left of the run. A non-empty j gives k == j
					// and simply moves one column left.
					j = k - 1;
				}
				for (int j = rcc; j >= 0; j--) {
					ElementContainer ec = row.getCell(j);
					CellRange range = ec.getRange();
					int startColumn = range.getStartColumn();

					// 计算ec左边的空栏数
					int emptyCols = 0;

					// A cell shifts left by the number of empty columns at or left of its start.
					// For example, a cell starting at 6 with columns 2 and 4 empty moves to start
					// at 4.
					for (int k = startColumn; k >= 0; k--) {
						if (emptyColumns[k]) {
							emptyCols++;
						}
					}
					if (emptyCols > 0) {

						CellRange newRange = new CellRange(range.getStartRow(),
								range.getStartColumn() - emptyCols, range
										.getEndRow(), range.getEndColumn()
										- emptyCols);

						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(new ContentEdit(model, ec
									.getParent().getIndex(), ec.getIndex(), ec
									.getRange().clone(), 1));
						}
						ec.setRange(newRange);
					}
				}

			}
			int sheetIndex = model.getSheetID();
			for (int i = emptyColumns.length - 1; i >= 0; i--) {
				if (emptyColumns[i]) {
					// emptyColumns[0] is never true, so i - 1 is at least 0 here. Column i's width
					// is added to column i - 1, and each row's format at i is applied to i - 1.
					float width1 = getRowHeight(doc, sheetIndex, i);
					float width2 = getRowHeight(doc, sheetIndex, i - 1);

					float w = width1 + width2;// 新的宽度
					int r = rowCount;
					BorderStyle[] styles = new BorderStyle[r];
					for (int j = 0; j < r; j++) {
						styles[j] = TableCellFormats.readCellFormat(doc, model,
								sheetIndex, j, i);
					}
					for (int j = 0; j < r; j++) {
						TableCellFormats.applyCellFormat(doc, sheetIndex, j,
								i - 1, j, i - 1, (short) 8,
								styles[j]);
					}

					Edit edit = deleteColumn(doc, sheetIndex, i);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(edit);
					}
					model.setColumnWidthForGrid(i - 1, w);
				}
			}
			if (doc.getUndoFlag()) {
				// This edit uses the same code as the one fired before the changes, with flag 1
				// instead of 0.
				TableOpEdit edit = new TableOpEdit(model, evt,
						9, 1);
				doc.fireUndoableEditUpdate(edit);
			}
			refreshMergeAttributes(doc, model);
			TableUtils.refreshTable(model);
			clearCellContent(doc, model, evt);

		} finally {
			doc.writeUnlock();
		}
	}

	/**
	 * 设置表格宽度
	 *
	 * @param doc
	 *            文档
	 * @param t
	 *            表格
	 * @param m
	 *            要设置的表格宽度
	 */
	public static void setTableWidth(Document2 doc, TableModel t, float m) {
		// 清除表格属性标志并记录撤销
		if (t.getTableAttr().isFlagSet()) { // choice: the table-attribute flag is TableAttributes.isFlagSet/setFlagSet (set on table creation at lines 1302/1469)
			t.getTableAttr().setFlagSet(false);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new ShapeInsertEdit(doc, t,
						(TextRangeElement) t.getElement(), true, false));
			}
			SimpleAttributeSet attrs = new SimpleAttributeSet();
			doc.getAttributeStyleManager().setNeedRaoPai(attrs, false);
			((TextRangeElement) t.getElement()).applyAttributes(attrs,
					doc.getAuxSheet());
		}
		// The width type is reset to 0 before the new width value is stored.
		t.getTableAttr().setWidthMode((byte) 0); // choice: the comment above says the width type; setWidthMode stores the width type (first-commit TableModelOps.4 setWidthMode((byte) 3))
		t.getTableAttr().setTableWidth(m); // choice: the first-commit TableResizeTracker stores a new table width with setTableWidth
	}

	public static void deleteRows(Document2 doc, TableModel table, int st, int end) {
		try {
			doc.writeLock();
			long start = table.getStartOffset();
			long end1 = table.getEndOffset();
			long size = end1 - start;
			DocumentEvent before = createSpecialEvent2(doc, start, size, 1);
			DocumentEvent after = null;
			if (doc.getUndoFlag()) {
				after = createSpecialEvent2(doc, start, size, 2);
				// This edit and the one fired after the loop (last argument 0, then 1) bracket all
				// per-row edits for undo.
				doc.fireUndoableEditUpdate(new TableOpEdit(table, after, 9, 0));
			}
			int sid = table.getSheetID();
			// Row 0 is never deleted; a request starting at 0 begins at row 1.
			if (st == 0) {
				st++;
			}
			// Rows are walked from the last one down, so removing row i never shifts the indices
			// of rows still to be visited.
			for (int i = end; i >= st; i--) {
				RowElement row = table.getRow(i);
				if (row != null) {
					long start1 = row.getStartOffset();
					long end2 = row.getEndOffset();
					long len2 = end2 - start1;
					// only rows holding at most one offset are removed
					if (len2 < 2) {
						if (len2 > 0) {
							if (doc.getUndoFlag()) {
								OffsetEdit edit = new OffsetEdit(doc, start1, len2, 1);
								doc.fireUndoableEditUpdate(edit);
							}
							doc.removeOffset(start1, len2, true);
						}
						int count2 = row.getChildrenCount();
						RowElement rowo = table.getRow(i - 1);
						// A row with fewer cells than the row above is kept, because some of its
						// cells are still covered by merges from above.
						if (rowo != null && count2 < rowo.getChildrenCount()) {
							continue;
						}
						for (int j = 0; j < count2; j++) {
							ElementContainer cell = row.getCell(j);
							// Only covered cells matter here: their merge anchor loses one row,
							// e.g. rows 2..4 become 2..3.
							if (!cell.isEmpty()) {
								continue;
							}
							ElementContainer anchor = cell.getOwner();
							// The border style is read before setRange and written back after it,
							// so shrinking the range keeps the anchor's borders.
							BorderStyle bs = anchor.getHandler().getBorder();
							CellRange range = anchor.getRange();
							CellRange range2 = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow()-1, range.getEndColumn());
							if (doc.getUndoFlag()) {
								doc.fireUndoableEditUpdate(new ContentEdit(table, anchor.getParent().getIndex(), anchor.getIndex(), anchor.getRange().clone() , 1));
							}
							anchor.setRange(range2);
							anchor.getHandler().setBorder(bs);
						}
						// Every cell below the removed row moves up one, e.g. rows 5..6 become
						// 4..5; each old range is recorded for undo before it is replaced.
						int rows = table.getRowCount();
						for (int tt = i + 1; tt < rows; tt++) {
							row = table.getRow(tt);
							count2 = row.getChildrenCount();
							for (int j = 0; j < count2; j++) {
								ElementContainer cell = row.getCell(j);
								CellRange range = cell.getRange();
								CellRange range2 = new CellRange(range.getStartRow()-1, range.getStartColumn(), range.getEndRow()-1, range.getEndColumn());

								if (doc.getUndoFlag()) {
									doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(), cell.getRange().clone() , 1));
								}		
								cell.setRange(range2);
							}
							
						}	
						// The removed row's height is added to the row above, e.g. 20 + 15 = 35,
						// so the grid keeps its total height.
						float hei = table.getRowHeightForGrid(i - 1) + table.getRowHeightForGrid(i);
						setRowHeight(doc, sid, i - 1, hei);
						RowElement[] eles = { table.getRow(i) };
						count2 = eles[0].getChildrenCount();
						if (count2 > 0) {
							eles[0].replace(doc, 0, count2, null, before, after);
						}
						table.replace(doc, i, 1, null, before, after);
						Edit edit2 = deleteSheetRow(doc, table.getSheetID(), i); // choice: the row i was just removed from the table, so its sheet row goes too
						if (doc.getUndoFlag()) {
							doc.fireUndoableEditUpdate(edit2);
							doc.fireUndoableEditUpdate(new SpanEdit(table, table.getEndRow(), table.getEndRow() - 1, 1));
						}
						table.setEndRow(table.getEndRow() - 1);						
					}
				}
			}
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, before, 9, 1));
			}					
			refreshMergeAttributes(doc, table);
			TableStructureEditor.clearCellContent(doc, table, before); // choice: the closing step that fires the event by its type
		} finally {
			doc.writeUnlock();
		}
	}

	static void adjustFormulaRange(Document2 doc, TableModel table, int none, int indexEnd, int parentIndex, int befIndex) {
		if (isUnsupported()) {
			if (indexEnd < none || befIndex < parentIndex) {
				return ;
			}
			SheetView sheet = TableUtils.getSheetAt(doc, table.getSheetID());			
			Edit edit = TableUtils.getWorkBook(doc).adjustFTFormula(sheet, none, parentIndex, indexEnd, befIndex, true, true, false);
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(edit);
			}
		}
	}

	private static void moveCellBlock(Document2 doc, TableModel table, int row2, int row, int cs, int ce, DocumentEvent before, DocumentEvent after) {
		if (row2 == row) {
			return;
		}
		ElementContainer cell4 = table.getCellForGrid(row, cs);
		ElementContainer cell5 = table.getCellForGrid(row, ce);
		int startCol2 = cell4.getIndex();
		int endCol2 = cell5.getIndex();
		// cs and ce are grid columns; each row maps them to its own child indices, which differ
		// when merges are present.
		cell4 = table.getCellForGrid(row2, cs);
		cell5 = table.getCellForGrid(row2, ce);
		int sp1 = cell4.getIndex();
		int ep1 = cell5.getIndex();
		ElementContainer[] cells1 = new ElementContainer[ep1 - sp1 + 1];
		for (int i = sp1; i <= ep1; i++) {
			cells1[i - sp1] = table.getCell(row2, i);
			cells1[i - sp1].clearContent();
		}
		ElementContainer[] cells2 = new ElementContainer[endCol2 - startCol2 + 1];
		for (int i = startCol2; i <= endCol2; i++) {
			cells2[i - startCol2] = table.getCell(row, i);
		}
		// e1 is the number of offsets the target block holds, and e2 is the number its non-empty
		// source cells will need. If the target holds 3 and the source has 2 non-empty cells, 1
		// offset is removed.
		if (cellArraysDiffer(cells1, cells2)) {
			long offEnd = cell4.getStartOffset();
			long offEnd2 = cell5.getEndOffset();
			long e1 = offEnd2 - offEnd;
			long e2 = 0;
			for (int i = startCol2; i <= endCol2; i++) {
				if (!cells2[i - startCol2].isEmpty()) {
					e2++;
				}
			}
			OffsetEdit2 edit = null;
			if (doc.getUndoFlag()) {
				edit = new OffsetEdit2(doc, table, table.getStartOffset(), 1, 2, 0);
				doc.fireUndoableEditUpdate(edit);
			}
			OffsetEdit2 edit3 = null;
			if (e1 != e2) {
				if (doc.getUndoFlag()) {
					if (e1 > e2) {
						edit3 = new OffsetEdit2(doc, table, offEnd,
								e1 - e2, 1, 1);
						doc.fireUndoableEditUpdate(edit3);
					} else {
						edit3 = new OffsetEdit2(doc, table, offEnd2,
								e2 - e1, 0, 1);
						doc.fireUndoableEditUpdate(edit3);
					}
				}
				if (e1 > e2) {
					removeTextRange(doc, table, offEnd, e1 - e2);
				} else {
					doc.insertOffset(offEnd2, e2 - e1, true);
				}
			
			}
			for (int i = sp1; i <= ep1; i++) {
				cells1[i - sp1].setValue(null);
			}
			ElementContainer[] cells = new ElementContainer[cells2.length];
			RowElement ele = table.getRow(row2);
			SheetView sheet = TableUtils.getSheetAt(doc, table.getSheetID());
			ElementContainer cell6 = null;
			long offset = offEnd;
			for (int i = startCol2; i <= endCol2; i++) {
				CellRange range = cells2[i - startCol2].getRange();
				// The copied range is moved to row2 and keeps its row count, e.g. rows 5..6 copied
				// to row 3 become 3..4.
				range = new CellRange(row2, range.c0(), range.getRowCount() + row2 - 1, range.c1());
				cell6 = new TableCell(ele, range);
				if (!cells2[i - startCol2].isEmpty()) {
					// Each non-empty cell takes the next offset in turn, starting at the block's
					// first offset.
					cell6.setValue(insertComposeElement(sheet, doc, offset));
					++offset;
				}
				cells[i - startCol2] = cell6;
			}
			ele.replace(doc, sp1, ep1 - sp1 + 1, cells, before, after);
			if (e1 > e2) {
				if (doc.getUndoFlag()) {
					edit = new OffsetEdit2(doc, table, offEnd,
							e1 - e2, 1, 0);
					doc.fireUndoableEditUpdate(edit);
				}
			} else {
				if (doc.getUndoFlag()) {
					edit = new OffsetEdit2(doc, table, offEnd2,
							e2 - e1, 0, 0);
					doc.fireUndoableEditUpdate(edit);
				}
			}
			if (doc.getUndoFlag()) {
				edit = new OffsetEdit2(doc, table, table.getStartOffset(), 1, 2, 1);
				doc.fireUndoableEditUpdate(edit);
			}
		}
	}

	static void adjustRowSpans(Document2 doc, TableModel table, int st, int end, int tbIndex, DocumentEvent before, DocumentEvent after) {
		RowElement tRow = table.getRow(tbIndex);
		ElementContainer cell3 = null;
		ElementContainer danchor = null;
		boolean atStart = tbIndex == st;
		boolean afterStart = tbIndex != st;
		for (int i = 0; i < tRow.getChildrenCount(); i++) {
			cell3 = tRow.getCell(i);
			if (!cell3.isSpanning() || !cell3.isEmpty()) {
				continue;
			}
			CellRange range7 = cell3.getRange();
			danchor = cell3.getOwner();
			CellRange range71 = danchor.getRange();
			boolean over = false;
			// over is true only when the anchor's span begins before st and ends after end, so it
			// encloses every deleted row.
			if (range71.getStartRow() < st && range71.getEndRow() > end) {
				over = true;
			}
			if (range71.getStartRow() - tbIndex >= range71.getRowCount()) {
				continue;
			}
			// atStart and afterStart are always opposite. In the first row, a span that does not
			// enclose the deletion is cut to end just above it.
			if (atStart && !over) {
				CellRange newRange = new CellRange(range71.getStartRow(), range71.getStartColumn(), tbIndex - 1, range71.getEndColumn());
				if (doc.getUndoFlag()) {
					doc.fireUndoableEditUpdate(new ContentEdit(table, danchor.getParent().getIndex(), danchor.getIndex(), danchor.getRange().clone() , 1));
				}
				danchor.setRange(newRange);
				mergeCellRange(doc, table.getSheetID(), newRange);
				if (before != null) {
					before.setRange(createCellEdit(table, danchor, after));
				}
			}
			if (afterStart) {
				if (over) {
					// An enclosing span shrinks by the number of deleted rows, e.g. 1..8 with rows
					// 3..5 deleted becomes 1..5.
					CellRange newRange = new CellRange(range71.getStartRow(), range71.getStartColumn(), range71.getEndRow() - (end - st + 1), range71.getEndColumn());
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ContentEdit(table, danchor.getParent().getIndex(), danchor.getIndex(), danchor.getRange().clone() , 1));
					}
					danchor.setRange(newRange);
					mergeCellRange(doc, table.getSheetID(), newRange);
					if (before != null) {
						before.setRange(createCellEdit(table, danchor, after));
					}
				} else {
					// Otherwise the covered cell becomes a new anchor from this row to the old
					// anchor's end row, and it takes a fresh offset and element.
					CellRange range3 = new CellRange(tbIndex, range7.getStartColumn(), range71.getEndRow(), range7.getEndColumn());
					long offset = cell3.getStartOffset();
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new OffsetEdit(doc, offset, 1, 0));
					}
					doc.insertOffset(offset, 1, true);
					Object ele = insertComposeElement(TableUtils.getSheetAt(doc, table.getSheetID()), doc, offset);
					cell3.setValue(ele);
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new ContentEdit(table, cell3.getParent().getIndex(), cell3.getIndex(), cell3.getRange().clone() , 1));
					}
					cell3.setRange(range3);
					mergeCellRange(doc, table.getSheetID(), range3);
					if (before != null) {
						before.setRange(createCellEdit(table, cell3, after));
					}
				}
			}
		}
	}

	static void refreshRowCells(Document2 doc, TableModel table, int row, DocumentEvent before, DocumentEvent after) {
			RowElement tRow = table.getRow(row);
			ElementContainer cell3 = null;
			int count3 = tRow.getChildrenCount();
			for (int i = 0; i < count3; i++) {
				cell3 = tRow.getCell(i);
				if (!cell3.isEmpty()) {
					continue;
				}
				splitCellAt(doc, table, cell3, row, before, after);
			}
			// Every covered cell in the row is split before the whole table's cells are refreshed.
			cutCellsBetween(doc, table, before, after, true); // choice: as in resizeCell below, the (doc, table, before, after, true) step after the splits; one missing name, one member
	}

	private static void removeTextRange(Document2 doc, TableModel table,
			long start1, long e1) {
		// handler 0 holds the bookmarks
		if (doc.existHandler(0)) {
			BookmarkHandler bh = (BookmarkHandler)doc.getHandler(0);
			bh.remove(start1, e1);
		}
		doc.removeOffset(start1, e1, true);
		doc.getBidiStrategy().applyOffsetChange(doc, start1, e1, true);
	}

	public static void applyCellFormat(Document2 doc, TableModel table, SheetView smode,
			int row, int cs, int ce, int fontSize, float fontColor, com.android.a.a.g lstyle) {
		// Rows outside the table are ignored.
		if (row < 0 || row > table.getChildrenCount() - 1) {
			return;
		}
		ElementContainer cell = table.getCellForGrid(row, cs);
		if (cell != null) {
			CellRange range = cell.getRange();
			// A merged cell that starts left of cs is left out: cs moves past its end, e.g. cs 2
			// inside merge 1..3 becomes 4.
			if (range.getStartColumn() < cs) {
				cs = range.getEndColumn() + 1;
			}
		}
		cell = table.getCellForGrid(row, ce);
		if (cell != null) {
			CellRange range = cell.getRange();
			// Likewise, a merged cell reaching past ce is left out, so only cells fully inside
			// cs..ce are restyled.
			if (range.getEndColumn() > ce) {
				ce = range.getStartColumn() - 1;
			}
		}
		for (int i = cs; i <= ce; i++) {
			cell = table.getCellForGrid(row, i);
			if (cell != null) {
				CellRange range = cell.getRange();									        
		        // The style is copied from the cell's anchor position, changed and written back. A
		        // merged cell is visited once for each column it spans.
		        final TextStyle tableStyle = TableUtils.getStyleCopy(smode,
		        		range.getStartRow(), range.getStartColumn());
	            tableStyle.formatChanged = true;
	            tableStyle.fontSize = fontSize;
	            tableStyle.lineStyle = lstyle;
	            tableStyle.fontColor = fontColor;
                setCellStyleFromLib(doc, smode, range.getStartRow(), range.getStartColumn(), tableStyle);
			}
		}
	}

	public static void clearCellContent(Document2 doc, TableModel table, ElementContainer cell) {
		// Auto-fit is turned off before the content at the cell's top-left position is cleared.
		cell.getHandler().setAutoFit(false);
		SheetView sheet = TableUtils.getSheetAt(doc, table.getSheetID());
		CellRange range = cell.getRange();
		setCellContent(doc, sheet, range.getStartRow(),
				range.getStartColumn(), null);
	}


	public static void resizeCell(Document2 doc, TableModel table, ElementContainer cell, float wi, float hg) {
		if (!canExpandCell(table, (TableCell) cell, wi)) { // choice: the twin resizeCells checks canExpandCells, whose one-cell case is canExpandCell (the one-cell rules), as the per-cell loop of the twin in piece 15 does with the same cast
			return;
		}
		ElementContainer cell2 = cell;
		// A covered cell is resized through its merge anchor.
		if (cell.isEmpty()) {
			cell2 = cell.getOwner();
		}
		long start = cell2.getStartOffset();
		long end = cell2.getEndOffset();
		try {
			doc.writeLock();
			long size = end - start;
			DocumentEvent before = createSpecialEvent2(doc, start, size, 4);
			DocumentEvent after = null;
			if (doc.getUndoFlag()) {
				after = createSpecialEvent2(doc, start, size, 4);
				doc.fireUndoableEditUpdate(new TableOpEdit(table, after, 9, 0));
			}
			CellRange range = cell2.getRange();
			ElementContainer next = cell2.getNextCell();
			if (next != null) {
				CellRange range2 = next.getRange();
				int index = 0;
				// If the next cell spans more rows than this one, the part below this cell's last
				// row is split off so it can keep its own width.
				if (next.isMerged() && range2.getRowCount() > range.getRowCount()) {
					index = range.getEndRow() + 1;
					next = table.getCellForGrid(index, range2.getEndColumn());
					if (next != null && next.isEmpty()) {
						splitCellAt(doc, table, next, index, before, after);
					}
				} else {
					if (next.isEmpty()) {
						index = next.getParent().getIndex();
						splitCellAt(doc, table, next, index, before, after);
					}
				}
			}
			// A positive width widens the cell; zero or negative splits it, with hg passed on.
			if (wi > 0) {
				adjustCellWidth(doc, table, cell2, wi, before, after);
			} else {
				splitCellRange(doc, table, cell2, wi, before, after, hg);
			}
			cutCellsBetween(doc, table, before, after, true); // choice: the twin resizeCells (and the piece-15 cell loop) takes this step right after adjustCellWidth/splitCellRange, before resetLayout and refreshMergeAttributes: cutCellsBetween(doc, table, event, event2, true)
			refreshMergeAttributes(doc, table);
			resetLayout(table, hg);
			TableUtils.fitTableWidth(table, hg); // choice: twin of the resetLayout + applyTableWidth passage; hg is the full width splitCellRange takes, the available width fitTableWidth writes the table width against
			if (doc.getUndoFlag()) {
				doc.fireUndoableEditUpdate(new TableOpEdit(table, before, 9, 1));
			}
			TableStructureEditor.clearCellContent(doc, table, before); // choice: the closing step that fires the event by its type
		} finally {
			doc.writeUnlock();
		}
	}

	static void fitCellToWidths(Document2 doc, TableModel table, ElementContainer aCell, float workWi, 
			float restWi, float[] columnWidths) {
		int cs = 0, ce = 0;
		int startColumn = -1;
		// columns whose widths lie within 2 of the given widths bound the new range
		for (int i = 0, columnCount = columnWidths.length; i < columnCount; i++) {
			// Widths match within 2 units. The first column matching workWi starts the range, and
			// the first one from there on matching restWi ends it just before itself. Widths
			// [40,80,120], workWi 79, restWi 121 give cs 1, ce 1.
			if (startColumn < 0 && Math.abs(columnWidths[i] - workWi) <= 2) {
				startColumn = i;
			}
			if (startColumn >= 0 && Math.abs(columnWidths[i] - restWi) <= 2) {
				cs = startColumn;
				ce = i - 1;
				int size = i - cs;				
				CellRange range = aCell.getRange();
				// When both matches fall on the same column, the cell collapses to that single
				// column.
				if (size == 0) {
					CellRange newRange = new CellRange(range.getStartRow(), cs,
							range.getEndRow(), cs);
					if (doc.getUndoFlag()) {
						ContentEdit edit1 = new ContentEdit(table, aCell.getParent().getIndex(), aCell.getIndex(), aCell.getRange().clone() , 1);				
						doc.fireUndoableEditUpdate(edit1);
					}
					aCell.setRange(newRange);
					mergeCellRange(doc, table.getSheetID(), newRange); // choice: after setRange the sheet cells of the new range are merged, as at setRange/mergeCellRange further on (mergeCellRange fires its own edit)
				} else {
					if (size > 0) {
						// A fixed-width cell keeps only the first column even when more match.
						if (aCell.isFixedWidth()) {
							CellRange newRange = new CellRange(range.getStartRow(), cs, range.getEndRow(), cs);
							if (doc.getUndoFlag()) {
								ContentEdit edit1 = new ContentEdit(table, aCell.getParent().getIndex(), aCell.getIndex(), aCell.getRange().clone() , 1);				
								doc.fireUndoableEditUpdate(edit1);
							}
							aCell.setRange(newRange);
							mergeCellRange(doc, table.getSheetID(), newRange); // choice: after setRange the sheet cells of the new range are merged, as at setRange/mergeCellRange further on (mergeCellRange fires its own edit)
						} else {
							CellRange newRange = new CellRange(range.getStartRow(), cs, range.getEndRow(), ce);
							if (doc.getUndoFlag()) {
								ContentEdit edit1 = new ContentEdit(table, aCell.getParent().getIndex(), aCell.getIndex(), aCell.getRange().clone() , 1);				
								doc.fireUndoableEditUpdate(edit1);
							}
							aCell.setRange(newRange);
							mergeCellRange(doc, table.getSheetID(), newRange); // choice: after setRange the sheet cells of the new range are merged, as at setRange/mergeCellRange further on (mergeCellRange fires its own edit)
						}
					} else {
						return;
					}
				} 
				// Only the first match is applied; with no match the range stays as it was.
				return;
			}
		}
	}

	static void adjustCellWidth(Document2 doc, TableModel table, ElementContainer cell, float wi, 
			DocumentEvent before, DocumentEvent after) {
		splitCellRangeAndUpdate(doc, table, cell, wi, before, after, true);
	}

    /**
     * This method moves the left edge of a cell that is not first in its row. It either inserts a
     * new grid column where the edge lands or splits the merged cells that span that point. Every
     * range change is recorded for undo before it is applied.
     */
    static void splitCellRange(Document2 docModel, TableModel table, ElementContainer container, float width,
            DocumentEvent event, DocumentEvent event2, float tableWidth) {
        // The first cell of a row has no cell before it, so its edge is moved by shifting cells
        // rather than by splitting.
        if (container.getIndex() == 0) {
            shiftCellsByWidth(docModel, table, container, width, event, event2, tableWidth);
        } else {
            boolean setCmd = container.isLastChild();
            ElementContainer nextCell = container.getNextCell();
            BorderStyle nextCellBorder = nextCell.getBorder().getBorderStyle();
            CellRange range = container.getRange();
            int endCol = range.getEndColumn();
            int startCol = range.getStartColumn();
            BorderStyle obj = container.getBorder().getBorderStyle();
            int sheetID = table.getSheetID();
            SheetView sheet = TableUtils.getSheetAt(docModel, sheetID);
            // The mark, the attribute and the content read below are all captured before any range
            // changes. They are rewritten onto the cell at its new top-left position.
            Object mark = container.getContent(); // choice: the value setCellObject puts back below with the 32708 style index; twins shiftCellsByWidth/shiftCellsFromColumn capture it as cell.getContent()
            int selectStyle = TableUtils.getSheetAt(docModel, sheetID).getExtAttrValue(range.r0(), range.c0(), 32708);

            if (setCmd) {
                float w = 0;
                for (int i = 0; i < startCol; ++i) {
                    w += table.getColumnWidthForGrid(i);
                }
                // For example, columns of 100 and 80 before startCol, an indent of 10 and a width
                // of -30 give w = 220. If that exceeds the table width, the surplus is added to
                // the last grid column.
                w = w + table.getTableAttr().getIndent() - width;

                if (w > table.getWidth()) {
                    int col = table.getEndCol();
                    // When the cell already starts on the last column, only that column's width
                    // changes, by the caller's width.
                    if (startCol == col) {
                        table.setColumnWidthForGrid(endCol, table.getColumnWidthForGrid(endCol) - width);
                    } else {
                        table.setColumnWidthForGrid(col, w - table.getWidth() + table.getColumnWidthForGrid(col));
                        CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                                table.getEndCol());
                        // The undo edit takes a clone of the range before setRange replaces it, so
                        // the record must be fired first.
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit = new ContentEdit(table, container.getParent().getIndex(), container.getIndex(),
                                    range.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit);
                        }
                        container.setRange(newRange);
                        range = newRange;
                    }
                } else {
                    CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                            table.getEndCol());
                    if (docModel.getUndoFlag()) {
                        ContentEdit edit = new ContentEdit(table, container.getParent().getIndex(), container.getIndex(),
                                range.clone(), 1);
                        docModel.fireUndoableEditUpdate(edit);
                    }
                    container.setRange(newRange);
                    range = newRange;
                }
            }

            float paintWidth = container.getRawWidth(); // choice: the painted width is the absolute sum of the cell's grid columns (getRawWidth); getWidth turns into a percent for percent tables
            // Up to here width keeps the caller's sign. From here on it is the target width
            // measured from the cell's start column. The comparison with paintWidth and the column
            // search both use this negated value.
            width = -width;
            if (!setCmd && (width > paintWidth || Math.abs(width - paintWidth) < 0.5F)) {
                // the requested width is not below the current one: shrink to the padding instead
                CellBorder attr = container.getBorder();
                float leftPadding = attr.getBorderStyle().getLeftPadding(); // choice: paddings are on the CellBorder's BorderStyle, as this method's twin at nextCellBorder reads it
                float rightPadding = attr.getBorderStyle().getRightPadding();
                if (paintWidth > Math.max(2.0F, leftPadding + rightPadding)) {
                    // The width is passed negative because it is negated again on entry, so the
                    // recursive call asks for the padding-limited width as its target. It is only
                    // made while paintWidth exceeds both 2 and the summed left and right padding.
                    splitCellRange(docModel, table, container, -(paintWidth - leftPadding - rightPadding), event, event2,
                            tableWidth);
                }
                return;
            }

            // The rows below the first row of the merged cell are captured at endCol before the
            // grid is shifted. After shiftColumnsRight the same grid lookups would no longer find
            // these cells. Each of these rows must have a cell at endCol, because its border is
            // read without a null check.
            int rowCount = range.getRowCount();
            int splitStartCol = range.getStartColumn();
            int rowStart = range.getStartRow();
            int rowEnd2 = range.getEndRow();
            TextStyle textStyle = TableUtils.getStyleCopy(docModel, sheetID, rowStart, splitStartCol);
            CellBorder borderAttr = container.getBorder();
            boolean rowTVisible = borderAttr.isTopVisible();
            int rowLeft = borderAttr.getLeftType();
            boolean rowBVisible = borderAttr.isBottomVisible();
            ValueWrapper removeCellValue = getCellObject(sheet, rowStart, splitStartCol);
            ElementContainer[] nextRow = null;
            BorderStyle[] borderAttrs = null;
            BorderStyle[] nextCellBorderArr = null;
            if (rowCount > 1) {
                rowCount--;
                nextRow = new ElementContainer[rowCount];
                borderAttrs = new BorderStyle[rowCount];
                nextCellBorderArr = new BorderStyle[rowCount];
                for (int i = 0; i < rowCount; ++i) {
                    nextRow[i] = table.getCellForGrid(rowStart + 1 + i, endCol);
                    borderAttrs[i] = nextRow[i].getBorder().getBorderStyle();
                    ElementContainer container2 = nextRow[i].getNextCell();
                    if (container2 != null) {
                        nextCellBorderArr[i] = container2.getBorder().getBorderStyle();
                    }
                }
            }

            int col = findColumnForWidth(table, range, width);
            float width2 = 0;
            for (; splitStartCol < col; ++splitStartCol) {
                width2 += table.getColumnWidthForGrid(splitStartCol);
            }

            // A new grid column is inserted only when the edge does not land on an existing column
            // boundary. Otherwise the else branch reuses column col and only splits cells that
            // span it.
            if (isSignificantChange(width2, width)) {
                int rowNum = table.getRowCount();
                float rowHeight = getRowHeight(docModel, sheetID, col);
                // For example, if width is 55 and the columns before col sum to 30, column col
                // keeps 25. If getRowHeight returns 40 for col, the inserted column gets 15, so
                // the two parts still add up to 40.
                float newSpilitWidth = width - width2;
                float oldSpilitWidth = rowHeight - newSpilitWidth;
                // These border styles, for rows outside the split cell, are read before the shift.
                // Each is written back after that row's range is widened.
                BorderStyle[] borderAttrs2 = new BorderStyle[rowNum];
                for (int i = 0; i < rowNum; ++i) {
                    if (i < rowStart || i > rowEnd2) {
                        ElementContainer cell = table.getCellForGrid(i, col);
                        if (cell != null && !cell.isLastChild()) {
                            borderAttrs2[i] = cell.getBorder().getBorderStyle();
                        }
                    }
                }

                // The order matters here. Columns are shifted first, then the sheet column is
                // inserted at col + 1, and only then are the two widths written, so col + 1 refers
                // to the new column.
                shiftColumnsRight(docModel, table, col, 1, event, event2);
                int rowCol = col + 1;
                Edit edit = insertRow(docModel, sheetID, rowCol);
                if (docModel.getUndoFlag()) {
                    docModel.fireUndoableEditUpdate(edit);
                }

                table.setColumnWidthForGrid(col, newSpilitWidth);
                table.setColumnWidthForGrid(rowCol, oldSpilitWidth);

                for (int i = 0; i < rowNum; ++i) {
                    BorderStyle source;
                    CellBorder target;
                    CellRange oldRange;
                    // A row outside the split cell keeps its cell whole by widening it one column
                    // to cover the inserted one. Row-end cells are left alone.
                    if (i < rowStart || i > rowEnd2) {
                        ElementContainer cell = table.getCellForGrid(i, col);
                        if (cell != null && !cell.isLastChild()) {
                            oldRange = cell.getRange();
                            CellRange cellRange = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn(),
                                    oldRange.getEndRow(), oldRange.getEndColumn() + 1);
                            if (docModel.getUndoFlag()) {
                                docModel.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                        cell.getIndex(), oldRange.clone(), 1));
                            }
                            cell.setRange(cellRange);
                            mergeCellRange(docModel, sheetID, cellRange);
                            if (borderAttrs2[i] == null) {
                                continue;
                            }

                            target = cell.getBorder();
                            source = borderAttrs2[i];
                            target.setBorderStyle(source);
                        }
                    } else if (i == rowStart) {
                        oldRange = container.getRange();
                        CellRange nextCellRange = nextCell.getRange();
                        CellRange cellRange = new CellRange(oldRange.getStartRow(), rowCol, oldRange.getEndRow(),
                                oldRange.getEndColumn() + 1);
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, container.getParent().getIndex(),
                                    container.getIndex(), oldRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }
                        container.setRange(cellRange);
                        event.setRange(createCellEdit(table, container, event2));
                        mergeCellRange(docModel, sheetID, cellRange);
                        setCellStyle(docModel, sheetID, cellRange.getStartRow(), cellRange.getStartColumn(), textStyle);
                        target = container.getBorder();
                        target.setBorderStyle(obj);
                        target.setWidth(container.getWidth());
                        setCellObject(docModel, sheetID, container, selectStyle, mark);
                        target.setTopVisible(rowTVisible);
                        target.setLeftType(rowLeft);
                        target.setBottomVisible(rowBVisible);
                        setCellContent(docModel, sheet, cellRange.r0(), cellRange.c0(), removeCellValue);
                        CellRange newNextRange = new CellRange(nextCellRange.getStartRow(),
                                nextCellRange.getStartColumn(), nextCellRange.getEndRow(), cellRange.getStartColumn() - 1);
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, nextCell.getParent().getIndex(),
                                    nextCell.getIndex(), nextCellRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }
                        nextCell.setRange(newNextRange);
                        event.setRange(createCellEdit(table, nextCell, event2));
                        mergeCellRange(docModel, sheetID, newNextRange);
                        nextCell.getBorder().setWidth(nextCell.getWidth());
                        nextCell.getBorder().setBorderStyle(nextCellBorder);
                    } else {
                        // Row i maps to nextRow[i - rowStart - 1], because the array begins at the
                        // row after rowStart.
                        int index = i - rowStart - 1;
                        ElementContainer cell = nextRow[index];
                        ElementContainer rowNextCell = cell.getNextCell();
                        oldRange = cell.getRange();
                        CellRange cellRange = new CellRange(i, rowCol, i, oldRange.getEndColumn() + 1);
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                                    oldRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }

                        cell.setRange(cellRange);
                        cell.getBorder().setBorderStyle(borderAttrs[index]);
                        event.setRange(createCellEdit(table, cell, event2));
                        if (rowNextCell != null) {
                            CellRange nextCellRange = rowNextCell.getRange();
                            CellRange newNextRange = new CellRange(nextCellRange.getStartRow(),
                                    nextCellRange.getStartColumn(), nextCellRange.getEndRow(),
                                    cellRange.getStartColumn() - 1);
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit2 = new ContentEdit(table, rowNextCell.getParent().getIndex(),
                                        rowNextCell.getIndex(), nextCellRange.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit2);
                            }
                            rowNextCell.setRange(newNextRange);
                            event.setRange(createCellEdit(table, rowNextCell, event2));
                            mergeCellRange(docModel, sheetID, newNextRange);
                            target = rowNextCell.getBorder();
                            source = nextCellBorderArr[index];
                            target.setBorderStyle(source);
                        }
                    }
                }

                // The span undo edit is recorded with the old and new end column before endCol is
                // incremented.
                if (docModel.getUndoFlag()) {
                    SpanEdit spanEdit = new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2);
                    docModel.fireUndoableEditUpdate(spanEdit);
                }
                table.setEndCol(table.getEndCol() + 1);
                if (setCmd) {
                    TableAttributes attrs = table.getTableAttr();
                    if (attrs.isPercentWidth()) {
                        // A percentage width is recomputed against tableWidth. For example, a
                        // table 300 wide inside 600 gives 50.
                        attrs.setWidth(table.getWidth() * 100.0F / tableWidth);
                    } else {
                        attrs.setWidth(table.getWidth());
                    }

                    // A row-end cell is collapsed to its single start column once the new column
                    // exists.
                    range = container.getRange();
                    CellRange cellRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                            range.getStartColumn());
                    container.setRange(cellRange);
                }
            } else {
                range = container.getRange();
                int columnCount = range.getColumnCount();
                int rangeStartCol = range.getStartColumn();
                int rangeEndCol = range.getEndColumn();
                if (setCmd) {
                    CellRange cellRange = new CellRange(range.getStartRow(), rangeStartCol, range.getEndRow(),
                            table.getEndCol());
                    if (docModel.getUndoFlag()) {
                        ContentEdit edit2 = new ContentEdit(table, container.getParent().getIndex(), container.getIndex(),
                                range.clone(), 1);
                        docModel.fireUndoableEditUpdate(edit2);
                    }

                    container.setRange(cellRange);
                    // A row-end cell has already been stretched to the table's last column. It is
                    // split only if col lies to the right of its start.
                    if (col <= rangeStartCol) {
                        return;
                    }
                } else if (columnCount <= 1 || col <= rangeStartCol || col > rangeEndCol) {
                    return;
                }
                splitCellAtColumn(docModel, table, container, col, event, event2);
            }
        }
    }

    /**
     * This method moves the edge between the cell and its neighbour. The neighbour's painted width
     * less width gives the new split position. If that position is not an existing boundary, a
     * grid column is inserted there. Otherwise cells spanning the column are split. When isInsert
     * is set, the cells are cut and the sheet is refreshed afterwards.
     */
    private static void splitCellRangeAndUpdate(Document2 docModel, TableModel table, ElementContainer container,
            float width, DocumentEvent event, DocumentEvent event2, boolean isInsert) {
        if (container.getIndex() == 0) {
            expandColumnWidth(docModel, table, container, width, event, event2);
        } else {
            CellBorder container2 = container.getBorder();
            BorderStyle borderStyle = container2.getBorderStyle();
            boolean isDraw = container2.isTopVisible();
            int cellLeft = container2.getLeftType();
            boolean isUsed = container2.isBottomVisible();
            CellRange range = container.getRange();
            int rowCount = range.getRowCount();
            int colEnd = range.getEndColumn();
            int rowStart = range.getStartRow();
            int rowEnd = range.getEndRow();
            int sheetID = table.getSheetID();
            TextStyle textStyle = TableUtils.getStyleCopy(docModel, sheetID, rowStart, range.getStartColumn());
            ElementContainer[] nextRow = null;
            BorderStyle[] borderAttrs = null;
            BorderStyle[] nextCellBorderAdd = null;
            if (rowCount > 1) {
                rowCount--;
                nextRow = new ElementContainer[rowCount];
                borderAttrs = new BorderStyle[rowCount];
                nextCellBorderAdd = new BorderStyle[rowCount];

                for (int i = 0; i < rowCount; ++i) {
                    nextRow[i] = table.getCellForGrid(rowStart + 1 + i, colEnd);
                    borderAttrs[i] = nextRow[i].getBorder().getBorderStyle();
                    ElementContainer nextCell = nextRow[i].getNextCell();
                    if (nextCell != null) {
                        nextCellBorderAdd[i] = nextCell.getBorder().getBorderStyle();
                    }
                }
            }

            ElementContainer nextCell = container.getNextCell();
            BorderStyle nextCellBorder = nextCell.getBorder().getBorderStyle();
            float cellWidth = nextCell.getRawWidth() - width; // choice: as above, the absolute width
            float min = getMinRowHeight(table, container);
            float remaining = min - width;
            // This condition is the same as remaining < 0.5. For example, a min of 40 and a width
            // of 39.7 leave 0.3, so the move is clamped through adjustCellWidth instead.
            if (Math.abs(remaining) < 0.5F || remaining < 0.0F) {
                CellBorder nextAttr = nextCell.getBorder();
                // The clamp keeps at least the neighbour's padding, and never less than 2.
                float minWidth = Math.max(2.0F, nextAttr.getBorderStyle().getLeftPadding() + nextAttr.getBorderStyle().getRightPadding());
                if (min > minWidth) {
                    adjustCellWidth(docModel, table, container, min - minWidth, event, event2);
                }
                return;
            }

            CellRange nextRange = nextCell.getRange();
            int startCol = nextRange.getStartColumn();
            int col = findColumnForWidth(table, nextRange, cellWidth);
            float oldWidth = 0;
            for (; startCol < col; ++startCol) {
                oldWidth += table.getColumnWidthForGrid(startCol);
            }

            if (isSignificantChange(oldWidth, cellWidth)) {
                // Despite its name, colCount holds the table's row count, and the array is indexed
                // by row. Entries for the container's own rows are filled but never read.
                int colCount = table.getRowCount();
                float colWidht = getRowHeight(docModel, sheetID, col);
                float newSpilitWidth = cellWidth - oldWidth;
                BorderStyle[] borderAttrs2 = new BorderStyle[colCount];
                float oldSpilitWidth = colWidht - newSpilitWidth;
                for (int i = 0; i < colCount; ++i) {
                    ElementContainer cell = table.getCellForGrid(i, col);
                    if (cell == null) {
                        borderAttrs2[i] = null;
                    } else {
                        borderAttrs2[i] = cell.getBorder().getBorderStyle();
                    }
                }

                shiftColumnsRight(docModel, table, col, 1, event, event2);
                int newCol = col + 1;
                Edit edit = insertRow(docModel, sheetID, newCol);
                if (docModel.getUndoFlag()) {
                    docModel.fireUndoableEditUpdate(edit);
                }

                table.setColumnWidthForGrid(col, newSpilitWidth);
                table.setColumnWidthForGrid(newCol, oldSpilitWidth);

                for (int i = 0; i < colCount; ++i) {
                    if (i >= rowStart && i <= rowEnd) {
                        if (i == rowStart) {
                            CellRange nextCellRange = nextCell.getRange();
                            // The new range is built from the original colEnd, not the current
                            // range, so it widens by exactly the one inserted column.
                            CellRange cellRange = new CellRange(rowStart, newCol, rowEnd, colEnd + 1);
                            CellRange oldRange = container.getRange();
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit1 = new ContentEdit(table, container.getParent().getIndex(),
                                        container.getIndex(), oldRange.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit1);
                            }

                            container.setRange(cellRange);
                            event.setRange(createCellEdit(table, container, event2));
                            mergeCellRange(docModel, sheetID, cellRange);
                            setCellStyle(docModel, sheetID, cellRange.getStartRow(), cellRange.getStartColumn(),
                                    textStyle);
                            container2 = container.getBorder();
                            container2.setBorderStyle(borderStyle);
                            container2.setTopVisible(isDraw);
                            container2.setLeftType(cellLeft);
                            container2.setBottomVisible(isUsed);
                            container2.setWidth(container.getWidth());
                            CellRange newNextRange = new CellRange(nextCellRange.getStartRow(),
                                    nextCellRange.getStartColumn(), nextCellRange.getEndRow(), col);
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit1 = new ContentEdit(table, nextCell.getParent().getIndex(),
                                        nextCell.getIndex(), nextCellRange.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit1);
                            }
                            nextCell.setRange(newNextRange);
                            event.setRange(createCellEdit(table, nextCell, event2));
                            mergeCellRange(docModel, sheetID, newNextRange);
                            nextCell.getBorder().setWidth(nextCell.getWidth());
                            nextCell.getBorder().setBorderStyle(nextCellBorder);
                            continue;
                        }
                        CellRange cellRange = new CellRange(i, newCol, i, colEnd + 1);
                        int index = i - rowStart - 1;
                        ElementContainer cell2 = nextRow[index];
                        CellRange oldRange = cell2.getRange();
                        if (docModel.getUndoFlag()) {
                            ContentEdit edit2 = new ContentEdit(table, cell2.getParent().getIndex(), cell2.getIndex(),
                                    oldRange.clone(), 1);
                            docModel.fireUndoableEditUpdate(edit2);
                        }
                        cell2.setRange(cellRange);
                        event.setRange(createCellEdit(table, cell2, event2));
                        cell2.getBorder().setBorderStyle(borderAttrs[index]);
                        ElementContainer container3 = cell2.getNextCell();
                        if (container3 != null) {
                            CellRange range23 = container3.getRange();
                            CellRange cellRange1 = new CellRange(range23.getStartRow(), range23.getStartColumn(),
                                    range23.getEndRow(), col);
                            if (docModel.getUndoFlag()) {
                                ContentEdit edit3 = new ContentEdit(table, container3.getParent().getIndex(),
                                        container3.getIndex(), range23.clone(), 1);
                                docModel.fireUndoableEditUpdate(edit3);
                            }
                            container3.setRange(cellRange1);
                            event.setRange(createCellEdit(table, container3, event2));
                            mergeCellRange(docModel, sheetID, cellRange1);
                            // Unlike the first row, a neighbour in a following row gets its border
                            // width updated only when needsWidthSync reports it is needed.
                            if (container3.needsWidthSync()) {
                                container3.getBorder().setWidth(container3.getWidth());
                            }
                            container3.getBorder().setBorderStyle(nextCellBorderAdd[index]);
                        }
                    } else {
                        ElementContainer cell = table.getCellForGrid(i, col);
                        if (cell != null && !cell.isLastChild()) {
                            CellRange oldRange = cell.getRange();
                            CellRange cellRange = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn(),
                                    oldRange.getEndRow(), oldRange.getEndColumn() + 1);

                            if (docModel.getUndoFlag()) {
                                docModel.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                        cell.getIndex(), oldRange.clone(), 1));
                            }

                            cell.setRange(cellRange);
                            mergeCellRange(docModel, sheetID, cellRange);
                            if (borderAttrs2[i] != null) {
                                cell.getBorder().setBorderStyle(borderAttrs2[i]);
                            }
                        }
                    }
                }

                if (docModel.getUndoFlag()) {
                    SpanEdit spanEdit = new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2);
                    docModel.fireUndoableEditUpdate(spanEdit);
                }
                table.setEndCol(table.getEndCol() + 1);
                if (isInsert) {
                    cutCellsBetween(docModel, table, event, event2, true);
                    TableUtils.refreshTable(table); // choice: first-commit twin (widen cells, SpanEdit, setEndCol + 1, cutCellsBetween(.., true)) ends with TableUtils.refreshTable(table)
                }
            } else {
                // the new edge falls on an existing column: split the spanning cells to the left
                int startRow1 = range.getStartRow();
                int endRow1 = range.getEndRow();
                // prevCol is the grid column just left of the container, checked on every row the
                // container covers.
                int prevCol = range.getStartColumn() - 1;

                for (; startRow1 <= endRow1; startRow1++) {
                    ElementContainer cell3 = table.getCellForGrid(startRow1, prevCol);
                    CellRange cellRange;
                    if (cell3 != null) {
                        cellRange = cell3.getRange();
                    } else {
                        // When no cell is found at prevCol, the row is treated as one range from
                        // column 0 to prevCol. It is split through the cell at prevCol + 1.
                        cellRange = new CellRange(startRow1, 0, startRow1, prevCol);
                    }

                    int columnCount = cellRange.getColumnCount();
                    int area = cellRange.getStartColumn();
                    int areaEnd = cellRange.getEndColumn();
                    // A range is split only if it spans more than one column and col falls after
                    // its start, up to and including its end.
                    if (columnCount > 1 && col > area && col <= areaEnd) {
                        if (cell3 != null) {
                            splitCellsAtColumn(docModel, table, cell3, col, event, event2);
                        } else {
                            splitCellRangeAtColumn(docModel, table, table.getCellForGrid(startRow1, prevCol + 1),
                                    cellRange, col, event, event2);
                        }
                    }
                }
            }
        }
    }

    public static void resetTableAttr(STWord textView, TableModel model, float x, float y){
        Document2 doc = textView.getDocument();
        int attr = FTControlUtil.initTableAttr(doc, textView.getSelectionStart());
        // Only values 1 to 3 count as the sub-table area. That choice decides the horizontal
        // target (2 inside, 1 outside) and the vertical target (1 inside, 2 outside).
        boolean isInSuTableArea = attr > 0 && attr < 4;
        TableAttributes ta = model.getTableAttr();
        if (!model.isSurrounded()) {
            ta.setLocked(true);
        }

        STAttrStyleManager sm = doc.getAttributeStyleManager();
        if (doc.getUndoFlag()) {
            TextRangeElement rae = (TextRangeElement) model.getElement();
            boolean isRaopai = sm.isNeedRaoPai(rae.getAttributes());
            // The undo edit captures the wrap state before line 57 sets it to true. Moving it
            // below that line would record the new state as the old one.
            doc.fireUndoableEditUpdate(new ShapeInsertEdit(doc, model, (TextRangeElement) model.getElement(), isRaopai, true));
        }

        SimpleAttributeSet setRap = new SimpleAttributeSet();
        sm.setNeedRaoPai(setRap, true);
        TextRangeElement elem = (TextRangeElement)model.getElement();
        elem.applyAttributes(setRap, doc.getAuxSheet());

        model.getStartOffset();
        // Each property below follows the same pattern. When undo is on, an edit with the old
        // value is fired first, only if that value differs from the reset value, and then the
        // setter runs.
        if (model.getTableAttr().getAlign() != 0) { // choice: TableAttributes getAlign/setAlign(byte) is the table alignment pair
            model.getTableAttr().setAlign((byte) 0);
            SimpleAttributeSet sdA = new SimpleAttributeSet();
            sm.setParaAlignType(sdA, 0);
            if (doc.getUndoFlag()) {
                int align = sm.getParaAlignType(elem.getAttributes());
                if (align != 0) {
                    doc.fireUndoableEditUpdate(new AlignEdit(doc, model, align, 0));
                }
            }
            elem.setAttrsID(sm.addAttrToElement(elem, null, sdA), doc);
            sm.resetAttrMemory();
        }
        if (model.getHorAlignType() != -1) {
            if (doc.getUndoFlag()) {
                if (model.getHorAlignType() != -1)
                    doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getHorAlignType(), 16297));
            }
            model.setHorAlignType((byte) -1);
        }

        if (doc.getUndoFlag()) {
            if (model.getX() != x)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getX(), 16295));
        }
        model.setPageX(x);
        int type = model.getHorAlignTo();
        if (isInSuTableArea) {
            if (type != 2) {
                if (doc.getUndoFlag()) {
                    if (model.getHorAlignTo() != 2)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getHorAlignTo(), 16298));
                }
                model.setHorAlignTo((byte) 2);
            }
        } else {
            if (type != 1) {
                if (doc.getUndoFlag()) {
                    if (model.getHorAlignTo() != 1)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getHorAlignTo(), 16298));
                }
                model.setHorAlignTo((byte) 1);
            }
        }


        if (model.getVerAlignType() != -1) {
            if (doc.getUndoFlag()) {
                if (model.getVerAlignType() != -1)
                    doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getVerAlignType(), 16299));
            }
            model.setVerAlignType((byte) -1);
        }

        if (doc.getUndoFlag()) {
            if (model.getPageY() != y)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getY(), 16296));
        }
        model.setPageY(y);
        if (isInSuTableArea) {
            if (model.getVerAlignTo() != 1) {
                if (doc.getUndoFlag()) {
                    if (model.getVerAlignTo() != 1)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getVerAlignTo(), 16300));
                }
                model.setVerAlignTo((byte) 1);
            }
        } else {
            if (model.getVerAlignTo() != 2) {
                if (doc.getUndoFlag()) {
                    if (model.getVerAlignTo() != 2)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getVerAlignTo(), 16300));
                }
                model.setVerAlignTo((byte) 2);
            }
        }

        ta.setSpacing(0);

        // reset the level relate info
        if (doc.getUndoFlag()) {
            if (model.getLevelUp() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelUp(), 16307));
        }
        model.setLevelUp(0);
        if (doc.getUndoFlag()) {
            if (model.getLevelDown() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelDown(), 16308));
        }
        model.setLevelDown(0);
        // Left and right levels reset to 12, while up and down reset to 0.
        if (doc.getUndoFlag()) {
            if (model.getLevelLeft() != 12f)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelLeft(), 16309));
        }
        model.setLevelLeft(12f);
        if (doc.getUndoFlag()) {
            if (model.getLevelRight() != 12f)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelRight(), 16310));
        }
        model.setLevelRight(12f);

        // Unlike the other properties, this edit always fires, because every call creates a new
        // position at the table's start offset.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableAttrEdit(model, (int) model.getPositionID(), 16311));
        }
        model.setPositionID(doc.createPosition(model.getStartOffset(), false));
        if (doc.getUndoFlag()) {
            if (model.getWrapTextType() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getWrapTextType(), 16306));
        }
        model.setWrapTextType((byte) 0);
        if (doc.getUndoFlag()) {
            if (model.getLayoutType() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getLayoutType(), 16305));
        }
        model.setLayoutType((byte) 0);
        if (doc.getUndoFlag()) {
            if (model.getCoordinateState() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getCoordinateState(), 100005));
        }
        model.setCoordinateState((byte) 0);
    }
    protected static void collectComposeElements(FTModel range, Document2 doc, ArrayList<Paragraph> paras) {
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartCol();
        int endCol = range.getEndCol();
        SheetView sv = TableUtils.getSheetAt(doc, range.getSheetID());
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startCol; j <= endCol; j++) {
                // Only cell values that are ComposeElements add paragraphs. Any other value,
                // including null, is skipped.
                Object cell = TableUtils.getCellValue(sv, i, j);
                if (cell instanceof ComposeElement) {
                    TableCellHelper.collectParagraphs(doc, paras, (ComposeElement) cell);
                }
            }
        }
    }

    private static void sortRanges(int[][] rows) {
        int len = rows.length;
        for (int i = 0; i < len; i++) {
            // The first pass is an insertion sort by column [2]. The second sorts by row [0], and
            // because insertion sort keeps equal items in order, rows with the same [0] stay
            // ordered by [2]. For example, {2,0,5},{1,0,3},{2,0,1} becomes
            // {1,0,3},{2,0,1},{2,0,5}.
            for (int j = i; j > 0 && rows[j - 1][2] > rows[j][2]; j--) {
                swapRows(rows, j, j - 1);
            }
        }
        for (int i = 0; i < len; i++) {
            for (int j = i; j > 0 && rows[j - 1][0] > rows[j][0]; j--) {
                swapRows(rows, j, j - 1);
            }
        }
    }

    private static void swapRows(int[][] rows, int x, int y) {
        int[] temp = rows[x];
        rows[x] = rows[y];
        rows[y] = temp;
    }

    static boolean isUnsupported() {
        return false;
    }

    private static boolean isSignificantChange(float a, float b) {
        // Returns true for differences of 2 or more, for example 10 and 12, but not for 10 and
        // 11.5. A NaN argument also gives true, because the comparison fails.
        return !(Math.abs(b - a) < 2.0f);
    }

    static boolean canMergeRow(RowElement row) {
        // The row's last child is left out, the same as in removeCellRanges.
        int len = row.getChildrenCount() - 1;
        for (int i = 0; i < len; i++) {
            TableCell cell = (TableCell) row.getCell(i);
            if (cell.isMerged()) {
                if (cell.getRange().getRowCount() != 1) { // choice: a merged cell's row span is its range's row count (as at line 3783)
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isRangeRectangular(TableModel model, int startRow, int startCol, int endRow, int endCol) {
        // The selection is rectangular when, on every row below the first, the left-edge cell
        // starts at the top-left cell's column and the right-edge cell ends at the top-right
        // cell's column. The two edge cells must also end on the same row. A missing grid cell
        // means it is not rectangular.
        CellRange topNeRange = model.getCellForGrid(startRow, startCol).getRange();
        CellRange topSeRange = model.getCellForGrid(startRow, endCol).getRange();
        for (int i = startRow + 1; i <= endRow; i++) {
            TableCell sw = (TableCell) model.getCellForGrid(i, startCol);
            if (sw == null) {
                return false;
            }
            CellRange middleSwRange = sw.getRange();
            TableCell se = (TableCell) model.getCellForGrid(i, endCol);
            if (se == null) {
                return false;
            }
            CellRange middleSeRange = se.getRange();
            if (topNeRange.getStartColumn() != middleSwRange.getStartColumn() ||
                    topNeRange.getStartRow() != topSeRange.getStartRow() ||
                    topSeRange.getEndColumn() != middleSeRange.getEndColumn() ||
                    middleSwRange.getEndRow() != middleSeRange.getEndRow()) {
                return false;
            }
        }
        return true;
    }

    private static boolean canExpandCell(TableModel model, TableCell cell, float y) {
        // A change of 0 is never allowed. Cells inside a merge, other than the head, are refused
        // too.
        if (y == 0) {
            return false;
        }
        if (cell.isEmpty()) {
            return false;
        }
        CellRange range = cell.getRange();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartColumn();
        TableCell top = (TableCell) cell.getOwner();
        if (top != null) {
            if (top.isEmpty()) {
                return false;
            }
            if (top.getRange().getEndRow() > endRow) {
                return false;
            }
            // The neighbour cell in the column to the left must exist, and its merge head must not
            // reach below this cell's last row.
            TableCell lc = (TableCell) model.getCellForGrid(endRow, startCol - 1);
            if (lc == null) {
                return false;
            }
            if (lc.getOwner().getRange().getEndRow() > endRow) {
                return false;
            }
            if (y > 0) {
                for (int i = startRow; i <= endRow; i++) {
                    cell = (TableCell) model.getCellForGrid(endRow, startCol - 1);
                    if (cell != null) {
                        if (cell.getHeight() < y) {
                            return false;
                        }
                    }
                }
            }
        } else {
            // With no merge above, no row below the first in this column may belong to a merge.
            for (int i = startRow + 1; i <= endRow; i++) {
                top = (TableCell) ((TableCell) model.getCellForGrid(i, startCol)).getOwner();
                if (top != null) {
                    return false;
                }
            }
        }
        return true;
    }

    static boolean canExpandCells(TableModel model, ElementContainer[] selectedCells, float y) {
        int len = selectedCells.length;
        // A single cell uses the one-cell rules. Several cells must all start in the same column,
        // and then only the first and last cells are checked against their surroundings.
        if (len == 1) {
            return canExpandCell(model, (TableCell) selectedCells[0], y);
        }
        int startCol = selectedCells[0].getRange().getStartColumn();
        for (int i = 0; i < len; i++) {
            if (selectedCells[i].getRange().getStartColumn() != startCol) {
                return false;
            }
        }
        if (((TableCell) selectedCells[0]).isEmpty()) {
            return false;
        }
        TableCell top = (TableCell) ((TableCell) selectedCells[0]).getOwner();
        if (top != null) {
            if (top.isEmpty()) {
                return false;
            }
        } else {
            CellRange range = selectedCells[0].getRange();
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            startCol = range.getStartColumn();
            for (int i = startRow + 1; i <= endRow; i++) {
                top = (TableCell) model.getCellForGrid(i, startCol - 1);
                if (top != null) {
                    return false;
                }
            }
        }
        TableCell lastMerge = (TableCell) selectedCells[len - 1];
        if (lastMerge.isEmpty()) {
            lastMerge = (TableCell) lastMerge.getOwner();
        }
        CellRange range = lastMerge.getRange();
        TableCell nextTopLeft = (TableCell) model.getCellForGrid(range.getEndRow(), range.getStartColumn());
        if (nextTopLeft == null) {
            return false;
        }
        top = (TableCell) nextTopLeft.getOwner();
        if (top != null) {
            top = (TableCell) top.getOwner();
            // The last selected cell must end on the same row as the merge that holds the cell at
            // its bottom-left.
            if (lastMerge.getRange().getEndRow() != top.getRange().getEndRow()) {
                return false;
            }
        } else {
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            startCol = range.getStartColumn();
            for (int i = startRow + 1; i <= endRow; i++) {
                top = (TableCell) model.getCellForGrid(i, startCol - 1);
                if (top != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean containsProtectedCell(TableModel model, int[][] ranges) {
        // Each range is {row, first column, last column}, with both columns included.
        for (int i = 0, st, ed, rl = ranges.length; i < rl; i++) {
            RowElement row = model.getRow(ranges[i][0]);
            st = ranges[i][1];
            ed = ranges[i][2];
            for (int j = st; j <= ed; j++) {
                if (row.getCell(j).getHandler().isHidden()) { // choice: a cell's protection is its lock state, as TableStyleModel.isLocked returns isProtected
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isColumnAligned(TableModel model, int[][] ranges, TableCell topCell) {
        CellRange range = topCell.getRange();
        int startCol = range.getStartColumn();
        // The first range is skipped. Rows whose last cell ends at or before the top cell's start
        // column are also skipped, because the column does not reach them.
        for (int i = 1, startRow, cells, rl = ranges.length; i < rl; i++) {
            startRow = ranges[i][0];
            RowElement row = model.getRow(startRow);
            cells = row.getChildrenCount();
            if (startCol < row.getCell(cells - 1).getRange().getEndColumn()) {
                TableCell cell = (TableCell) model.getCellForGrid(startRow, startCol);
                if (cell == null) {
                    return false;
                }
                if (cell.getRange().getStartColumn() != startCol) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isFullTableRange(TableModel model, int[][] ranges, int[] cols) {
        int s, e;
        int len = ranges.length;
        // If the ranges cover as many rows as the model has, the answer is true without looking at
        // columns.
        if (len == model.getRowCount()) {
            return true;
        }
        // The first range must start on the table's first row and the last range must end on its
        // last row.
        s = model.getCell(ranges[0][0], ranges[0][1]).getRange().getStartRow();
        e = model.getCell(ranges[len - 1][0], ranges[len - 1][1]).getRange().getEndRow();
        if (s != model.getStartRow() || e != model.getEndRow()) {
            return false;
        }
        for (int i = 0, p, sc, rl = ranges.length; i < rl; i++) {
            p = ranges[i][1];
            sc = ranges[i][2];
            for (int j = p; j <= sc; j++) {
                if (!model.getCell(ranges[i][0], j).isEmpty()) {
                    CellRange range = model.getCell(ranges[i][0], j).getRange();
                    if (range.getStartColumn() > cols[1] && range.getEndColumn() < cols[0]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean deleteEmptyRows(Document2 doc, TableModel model, int startRow, int endRow, DocumentEvent de, DocumentEvent nde) {
        boolean flag = false;
        int si = model.getSheetID();
        // Row 0 is never deleted. Each deletion folds the height of the removed row into the row
        // above (array[endRow - 1]), so that row must exist.
        if (startRow == 0) {
            startRow++;
        }
        STWord word = ContentTypeUtil.getManager().getEWord(doc);
        float[] array = computeRowHeights(model, word != null ? TableUtils2.findTableView(model, word) : null);
        RowElement row;
        // Rows are walked from the bottom up. Removing a row only shifts rows that were already
        // visited, so startRow..endRow keeps pointing at the same rows.
        while (endRow >= startRow) {
            row = model.getRow(endRow);
            long st = row.getStartOffset();
            long ed = row.getEndOffset();
            // A row counts as empty when its text span is shorter than 2. A span of exactly 1 is
            // removed first, so the row holds no offsets when it is replaced.
            if (ed - st < 2) {//delete empty table row
                if (ed - st > 0) {// remove the remaining content of the row
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new OffsetEdit(doc, st, ed - st, 1));
                    }
                    doc.removeOffset(st, ed - st, true);
                }
                int count = row.getChildrenCount();
                for (int j = 0; j < count; j++) {
                    TableCell te = (TableCell) row.getCell(j);
                    // A merged block that reaches into the deleted row loses one row from the
                    // bottom of its head's range. Its border is saved and set again after
                    // setRange.
                    if (te.isEmpty()) {
                        TableCell msCell = (TableCell) te.getOwner();
                        BorderStyle rbs = msCell.getHandler().getBorder();
                        CellRange cr = msCell.getRange();
                        CellRange cr1 = new CellRange(cr.getStartRow(), cr.getStartColumn(), cr.getEndRow() - 1, cr.getEndColumn());
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(model, msCell.getParent().getIndex(), msCell.getIndex(), msCell.getRange().clone(), 1));
                        }
                        msCell.setRange(cr1);
                        msCell.getHandler().setBorder(rbs);
                    }
                }
                // Every cell below the deleted row moves up one grid row. Each old range is cloned
                // into the undo edit before it is replaced.
                for (int r = endRow + 1, rc = model.getRowCount(); r < rc; r++) {
                    row = model.getRow(r);
                    for (int c = 0, cc = row.getChildrenCount(); c < cc; c++) {
                        TableCell tc = (TableCell) row.getCell(c);
                        CellRange cr = tc.getRange();
                        CellRange cr1 = new CellRange(cr.getStartRow() - 1, cr.getStartColumn(), cr.getEndRow() - 1, cr.getEndColumn());
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(model, tc.getParent().getIndex(), tc.getIndex(), tc.getRange().clone(), 1));
                        }
                        tc.setRange(cr1);
                    }
                }
                // The height of the deleted row is added to the row above, and that row's height
                // mode is set to 0. For example, rows of 20 and 15 leave one row of 35.
                float h = array[endRow - 1] + model.getRowHeightForGrid(endRow);
                row = model.getRow(endRow - 1);
                if (row != null) {
                    (row.getAttributes()).setVertical(0); // choice: row key 16269 is the height rule (1 fixed, else at least; AbstractUofWriter, DocxTableReader hRule), which RowAttributes keeps as setVertical/getVertical
                }
                setRowHeight(doc, si, endRow - 1, h);
                TableElement[] element = new TableElement[1];
                element[0] = model.getRow(endRow);
                int len1 = element[0].getChildrenCount();
                if (len1 > 0) {
                    element[0].replace(doc, 0, len1, null, de, nde);
                }
                model.replace(doc, endRow, 1, null, de, nde);
                Edit edit = deleteSheetRow(doc, model.getSheetID(), endRow); // choice: the row endRow was just removed from the table, so its sheet row goes too
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                    // The span edit is fired before setEndRow, so it records the end row as it was
                    // before the change.
                    doc.fireUndoableEditUpdate(new SpanEdit(model, model.getEndRow(), model.getEndRow() - 1, 1));
                }
                model.setEndRow(model.getEndRow() - 1);
                flag = true;
            }
            endRow--;
        }
        return flag;
    }

    public static boolean applyByMode(Document2 doc, TableModel model, long[] chars, int mode){
        boolean re = false;
        // Any mode other than 0, 1 or 2 returns false.
        switch (mode){
            case 0:
                re = canDeleteRange(doc, model, chars);
                break;
            case 1:
                re = isCoveringRange(doc, model, chars);
                break;
            case 2:
                re = isAllRowsMatched(doc, model, chars);
                break;
        }
        return re;
    }

    private static boolean removeCellRanges(Document2 doc, TableModel model, int[][] ranges, int[][] ranges2, long[][] ts, boolean[][] wholeRows, boolean isEffectFormula, DocumentEvent se, DocumentEvent ee){
        boolean conDate = false; // whether whole rows were removed
        adjustFormulas(doc, model, ranges2, isEffectFormula);
        // Ranges are handled from last to first, so removing one range leaves the row indices and
        // offsets of the ranges before it unchanged. Formulas are adjusted on line 520, before any
        // cell or row is removed.
        for(int k = ranges.length - 1; k >= 0; k--){
            int startRow = ranges[k][0];
            int endRow = startRow, start;
            if (wholeRows[k][0]) {// delete whole rows
                long end = ts[k][2];
                start = ranges[k][0];
                long begin = ts[k][1];
                int rows = 0;
                // endRow starts equal to startRow, so this always leaves 0 and rows is 1. Each
                // whole-row range removes exactly one row, the one at ranges[k][0].
                endRow -= start;
                rows = endRow + 1;
                TableElement[] element = new TableElement[rows];
                for (int j = 0; j < rows; j++) {
                    element[j] = model.getRow(j + start);
                    int len = element[j].getChildrenCount();
                    if (len > 0) {
                        element[j].replace(doc, 0, len, null, se, ee);
                    }
                }

                if (begin < end) {
                    removeOffsetRange(doc, begin, end - begin);
                }
                // The row's cells are emptied first, then its text span is removed, then the row
                // itself, so the model's end row can drop by the same count right after.
                model.replace(doc, start, rows, null, se, ee);
                if(doc.getUndoFlag()){
                    doc.fireUndoableEditUpdate(new SpanEdit(model,model.getEndRow(), model.getEndRow() - rows, 1));
                }
                model.setEndRow(model.getEndRow() - rows);
                doc.fireUndoableEditUpdate(deleteSheetRows(doc, model.getSheetID(), start, rows));
                shiftRowsUp(doc, model, start, rows);
                conDate = true;
            } else {
                int startCol = ranges[k][1];
                int endCol = ranges[k][2];
                RowElement row = model.getRow(startRow);
                int rl = row.getChildrenCount();
                if (startCol >= 0 || endCol >= 0) {
                    // The row's last child is never removed. Ranges that start and end at or past
                    // it are skipped, and line 562 caps the end at rl - 2. For example, with rl =
                    // 5, the range -1..7 becomes columns 0..3, which is 4 cells.
                    if (startCol >= rl - 1 && endCol >= rl - 1) {
                        continue;
                    }
                    if (startCol <= endCol) {
                        start = Math.max(0, startCol);
                        // From here on, startCol holds the capped last column, not the first one.
                        startCol = Math.min(rl - 2, endCol);
                    } else {
                        continue;
                    }
                    int columns = startCol - start + 1;
                    TableElement[] te = new TableElement[columns];
                    for (int j = 0; j < columns; j++) {
                        te[j] = row.getCell(j + start);
                    }
                    long begin = ts[k][1];
                    long end = ts[k][2];
                    if (begin < end) {
                        removeOffsetRange(doc, begin, end - begin);
                    }
                    // When formulas are not affected, values are cleared before the cells are
                    // removed. When they are, the range is shifted instead, so references can
                    // follow.
                    if (!isEffectFormula) {
                        for (int j = start; j <= startCol; j++) {
                            TableCell tcell = (TableCell) row.getCell(j);
                            tcell.setValue(null);
                        }
                    }
                    row.replace(doc, start, columns, null, se, ee);
                    CellRange r3 = new CellRange(ranges2[k][0], ranges2[k][1], ranges2[k][0], ranges2[k][2]);
                    if (isEffectFormula) {
                        Edit shiftEdit = shiftRange(doc, model.getSheetID(), r3, true);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(shiftEdit);
                        }
                    }
                }
            }
        }
        // True only when at least one whole row was removed. Cell-only removals return false.
        return conDate;
    }

    public static boolean isDefaultTableAttr(Document2 doc,
                                             TextRangeElement tre, TextLeafElement testElement) {
        boolean flag = false;
        if (testElement != null) {
            AttributeSet2 testAttrs = testElement.getAttributes();
            // A target value above 0 on the test element is enough. Otherwise, the table's align
            // attribute must be one of the four listed values.
            if (doc.getAttributeStyleManager().getTarget(testAttrs) > 0) {
                flag = true;
            }
        }
        if (!flag) {
            int alignType = doc.getAttributeStyleManager().getAttribute(
                    tre.getAttributes(), -311);
            flag = alignType == 0 || alignType == 1 || alignType == 2
                    || alignType == -48;
        }
        return flag;
    }
    public static long[] trimSelectionRange(Document2 doc, long[] cellRange, boolean isRowSplit)
    {
        TableModel tscModel = TableUtils.findTableForRange(doc, cellRange);
        if (tscModel == null)
        {
            // Without an enclosing table the range is returned unchanged.
            return cellRange;
        }
        int[] grids = getColumnRangeOfOffsets(tscModel, doc, cellRange, isRowSplit);
        RowElement spanCellElem = tscModel.getRow(cellRange[0], doc);
        ElementContainer lastCellElem = spanCellElem.getCell(spanCellElem.getChildrenCount() - 1);
        int maxGrid = lastCellElem.getRange().getEndColumn();
        // Clamp the start grid against the end column of the first row's last cell. For example,
        // with maxGrid 5 and a start of 7, a row split gets 5 and any other split gets 4.
        grids[0] = isRowSplit && grids[0] >= maxGrid ? maxGrid : (grids[0] >= maxGrid ? maxGrid - 1 : grids[0]);
        // The end grid is capped at maxGrid. For example, 9 becomes 5 when maxGrid is 5.
        grids[1] = grids[1] >= maxGrid + 1 ? maxGrid : grids[1];
        long[] trimedOffsets = computeColumnOffsets(doc, tscModel, grids[0], grids[1], isRowSplit);
        return trimedOffsets;
    }


    public static long[] splitCells(Document2 doc, long[] offsets, boolean one,
                                     int split_number, int column_number)
    {
        ListHandler listHandler = null;
        if (FUtilities.existHandler(5, doc))
        {
            listHandler = (ListHandler) doc.getHandler(5);
        }
        ArrayList<Integer> bnIndexs = new ArrayList<Integer>();
        TableModel tableModel = null;
        // The write lock and the list update lock are released in the finally block. Every early
        // return below still unlocks and refreshes list numbering.
        try
        {
            doc.writeLock();
            long offset = offsets[0];
            tableModel = TableUtils.findTableForRange(doc, offsets);
            if (tableModel == null)
            {
                return offsets;
            }
            if (listHandler != null)
            {
                // List numbering is captured over the whole table before the change (true) and
                // again after it in the finally block (false). The indices from both passes are
                // joined for updateBNSequence.
                long[] ranges = new long[]{tableModel.getStartOffset(), tableModel.getEndOffset()};
                ArrayList<Integer> addSel = BNUtility.getSelectListArray(doc,
                        ranges[0], ranges[1], null);
                BNUtility.addListUpdateEdit(doc, listHandler, ranges,
                        addSel, true, true);
                if (addSel != null)
                {
                    for (int i = 0, len = addSel.size(); i < len; i++)
                    {
                        bnIndexs.add(addSel.get(i));
                    }
                }
                listHandler.updateLock();
            }
            int rowIndex = 0;
            int[][] rowIndexs = null;
            long[] offsetArray = null;
            int[][] spanCellIndex = null;
            if (doc.getUndoFlag())
            {
                // The state edit is fired before any structural change, so undo can restore the
                // table's prior state.
                doc.fireUndoableEditUpdate(new ColumnWidthEdit(tableModel));
            }
            ElementContainer cellElem = tableModel.getCell(offset, doc);
            rowIndex = cellElem.getParent().getIndex();
            // Offsets come in start/end pairs, one pair per selected range.
            int cellNumber = offsets.length / 2;
            int[] cellElemIndex = new int[cellNumber];
            for (int x = 0; x < cellNumber; x++)
            {
                cellElemIndex[x] = tableModel.getCell(offset, doc).getIndex();
            }
            // Span from the first range start to the last range end. It is forced to at least 1 so
            // an empty selection still snapshots one position.
            long tableLength = offsets[offsets.length - 1] - offset;
            tableLength = tableLength >= 1 ? tableLength : 1;
            // This snapshot is taken before any split. The split helpers receive it, and it goes
            // into the closing TableOpEdit.
            DocumentEvent beforeWriter = createSpecialEvent2(doc, offset, tableLength, 4);
            boolean singleCellSelected = isSingleSpan(doc, tableModel, offsets);
            if (!one && !singleCellSelected)
            {
                DocumentEvent afterWriter = null;
                if (doc.getUndoFlag())
                {
                    afterWriter = createSpecialEvent2(doc, offset, tableLength, 4);
                    doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, afterWriter, 9, 0));
                }
               rowIndexs = mapOffsetsToRows(doc, tableModel, offsets);
               isFullRowCoverage(tableModel, rowIndexs);
                // One selected row being split into several rows.
                if (rowIndexs.length == 1 && split_number > 1)
                {
                    RowElement rowElement = tableModel.getRow(rowIndexs[0][0]);
                    ElementContainer startCell = rowElement.getCell(rowIndexs[0][1]);
                    ElementContainer endCell = rowElement.getCell(rowIndexs[0][2]);
                    CellRange range = startCell.getRange();
                    // A start cell that spans rows is first broken into one cell per grid row.
                    if(range.getRowCount()>1){
                        int startRow = 0;
                        int endRow = 0;
                        int startColumn = 0;
                        int endColumn = 0;
                        startRow = range.getStartRow();
                        startColumn = range.getStartColumn();
                        endRow = range.getEndRow();
                        endColumn = endCell.getRange().getEndColumn();
                        int newRowCount = range.getRowCount();
                        rowIndexs = new int[newRowCount][3];
                        // Bottom-up, each call detaches the span's lowest remaining row, so the
                        // rows above are still reached through the same start column.
                        for(int row = endRow; row > startRow; row--){
                            ElementContainer cell = tableModel.getCellForGrid(row, startColumn);
                            splitCellAt(doc, tableModel, cell, row, beforeWriter, afterWriter);
                        }
                        // Rebuild rowIndexs with one entry per grid row of the former span: the
                        // row, the cell at startColumn, and the cell at the end cell's last
                        // column.
                        for(int row = startRow; row <= endRow; row++){
                            int startColIndex = tableModel.getCellForGrid(row, startColumn).getIndex();
                            int endColIndex = tableModel.getCellForGrid(row, endColumn).getIndex();
                            rowIndexs[row-startRow][0] = row;
                            rowIndexs[row-startRow][1] = startColIndex;
                            rowIndexs[row-startRow][2] = endColIndex;
                        }
                    }else{
                        rowIndexs = splitRowIntoRows(doc, tableModel, rowIndexs, split_number,
                                beforeWriter, afterWriter);
                    }
                }
                spanCellIndex = countCellsPerRow(tableModel, rowIndexs);
                adjustRowWidths(doc, tableModel, rowIndexs, column_number, beforeWriter, afterWriter);
            }
            else
            {
                // with a single cell selected the current cell is split, otherwise the spanning cell
                ElementContainer selectedCellElem = cellElem;
                if (!singleCellSelected)
                {
                    selectedCellElem = findSpanCell(doc, tableModel, offsets);
                }
                if (selectedCellElem != null)
                {
                    DocumentEvent afterWriter = null;
                    if (doc.getUndoFlag())
                    {
                        afterWriter = createSpecialEvent2(doc, offset, tableLength, 4);
                        doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, afterWriter, 9, 0));
                    }
                    CellRange spanRange = selectedCellElem.getRange();
                    rowIndexs = new int[1][3];
                    rowIndexs[0][0] = selectedCellElem.getParent().getIndex();
                    rowIndexs[0][1] = selectedCellElem.getIndex();
                    rowIndexs[0][2] = selectedCellElem.getIndex();
                    int startRow = 0;
                    int endRow = 0;
                    int startColumn = 0;
                    int endColumn = 0;
                    int gridNum = 0;
                    int[][] spanRowIndexs;
                    if (split_number > 1)
                    {
                        int rowCount = spanRange.getRowCount();
                        if (rowCount > 1)
                        {
                            startRow = spanRange.getStartRow();
                            startColumn = spanRange.getStartColumn();
                            endRow = spanRange.getEndRow();
                            endColumn = spanRange.getEndColumn();
                            // A span that does not divide evenly (for example 5 rows into 2) is
                            // broken into single rows, and so is one whose row count equals
                            // split_number. Only an even multiple uses the grouped split below.
                            if(rowCount%split_number!=0 || (rowCount==split_number)){
                                for(int row = endRow; row > startRow; row--){
                                    ElementContainer cell = tableModel.getCellForGrid(row, startColumn);
                                    splitCellAt(doc, tableModel, cell, row, beforeWriter, afterWriter);
                                }
                                spanRowIndexs = new int[rowCount][3];
                                for(int row = startRow; row <= endRow; row++){
                                    int startColIndex = tableModel.getCellForGrid(row, startColumn).getIndex();
                                    int endColIndex = tableModel.getCellForGrid(row, endColumn).getIndex();
                                    spanRowIndexs[row-startRow][0] = row;
                                    spanRowIndexs[row-startRow][1] = startColIndex;
                                    spanRowIndexs[row-startRow][2] = endColIndex;
                                }
                            }else{
                                gridNum = rowCount/split_number;
                                // split off groups of gridNum rows, starting from the bottom
                                for(int row = endRow; row > (gridNum+startRow); ){
                                    row = row - gridNum;
                                    ElementContainer cell = tableModel.getCellForGrid(row + 1, startColumn);
                                    splitCellAt(doc, tableModel, cell, row + 1, beforeWriter, afterWriter);
                                }
                                spanRowIndexs = new int[split_number][3];
                                // One entry per group, starting at each group's first row, so the
                                // entries land on rows startRow, startRow+gridNum, and so on.
                                for(int row = startRow, i=0; row <= endRow && i<split_number; row=row+gridNum,i++){
                                    int startColIndex = tableModel.getCellForGrid(row, startColumn).getIndex();
                                    int endColIndex = tableModel.getCellForGrid(row, endColumn).getIndex();
                                    spanRowIndexs[i][0] = row;
                                    spanRowIndexs[i][1] = startColIndex;
                                    spanRowIndexs[i][2] = endColIndex;
                                }
                            }
                        }
                        else
                        {
                            spanRowIndexs = splitRowIntoRows(doc, tableModel, rowIndexs, split_number,
                                    beforeWriter, afterWriter);
                        }
                    }
                    else
                    {
                        spanRowIndexs = rowIndexs;
                    }
                    adjustRowWidths(doc, tableModel, spanRowIndexs, column_number, beforeWriter, afterWriter);
                    rowIndexs = spanRowIndexs;
                }
                else
                {
                    return offsets;
                }
            }
            TableUtils.refreshTable(tableModel);
            refreshMergeAttributes(doc, tableModel);
            ElementContainer[][] cells = null;
            if (one)
            {
                // With `one`, only the current row is used: column_number cells starting at the
                // first selected cell.
                cells = new ElementContainer[1][column_number];
                for (int i = 0; i < column_number; i++)
                {
                    cells[0][i] = tableModel.getCell(rowIndex, cellElemIndex[0] + i);
                }
            }
            else
            {
                cells = new ElementContainer[offsets.length / 2][column_number];
                for (int i = 0; i < cells.length; i++)
                {
                    for (int j = 0; j < cells[0].length; j++)
                    {
                        cells[i][j] = tableModel.getCell(rowIndex + i, cellElemIndex[i] + j);
                    }
                }
            }
            distributeParagraphs(doc, tableModel, cells, column_number); // choice: the unused paragraph-spreading piece of TableOperations over the same cell grid
            if (!one && !singleCellSelected)
            {
                offsetArray = new long[rowIndexs.length * 2];
                ElementContainer c = null;
                for (int i = 0; i < rowIndexs.length; i++)
                {
                    c = tableModel.getCell(rowIndexs[i][0], rowIndexs[i][1]);
                    offsetArray[i * 2] = c.getStartOffset();
                    int curRowCellCount = (tableModel.getRow(rowIndexs[i][0])).getChildrenCount();
                    // Index of the last cell produced in this row. It is clamped below to the
                    // row's final cell so the lookup stays in range.
                    int index = rowIndexs[i][1] + spanCellIndex[i][0] * column_number - 1
                            - spanCellIndex[i][1];
                    index = index >= curRowCellCount ? curRowCellCount - 1 : index;
                    c = tableModel.getCell(rowIndexs[i][0], index);
                    // For a spanned cell the start offset is used as the range end, not its end
                    // offset.
                    if (c.isEmpty())
                    {
                        offsetArray[i * 2 + 1] = c.getStartOffset();
                    }
                    else
                    {
                        offsetArray[i * 2 + 1] = c.getEndOffset();
                    }
                }
            }
            else
            {
                offsetArray = new long[rowIndexs.length * 2];
                ElementContainer c = null;
                for (int i = 0; i < rowIndexs.length; i++)
                {
                    c = tableModel.getCell(rowIndexs[i][0], rowIndexs[i][1]);
                    // Spanned cells are replaced by their span owner, so both ends of the range
                    // lie in a cell that owns content.
                    c = c.isEmpty() ? c.getOwner() : c;
                    offsetArray[i * 2] = c.getStartOffset();
                    c = tableModel.getCell(rowIndexs[i][0], rowIndexs[i][1] + column_number - 1);
                    c = c.isEmpty() ? c.getOwner() : c;
                    offsetArray[i * 2 + 1] = c.getEndOffset();
                }
            }
            // The closing undo edit is registered before the cell content is cleared.
            if (doc.getUndoFlag())
            {
                doc.fireUndoableEditUpdate(new TableOpEdit(tableModel, beforeWriter, 9, 1));
            }
            clearCellContent(doc, tableModel, beforeWriter);
            return offsetArray;
        }
        finally
        {

            if (listHandler != null)
            {
                listHandler.updateUnlock();
                if (tableModel != null)
                {
                    long[] ranges = new long[]{tableModel.getStartOffset(), tableModel.getEndOffset()};
                    ArrayList<Integer> addSel = BNUtility.getSelectListArray(doc,
                            ranges[0], ranges[1], null);
                    BNUtility.addListUpdateEdit(doc, listHandler, ranges,
                            addSel, false, true);
                    if (addSel != null)
                    {
                        for (int i = 0, len = addSel.size(); i < len; i++)
                        {
                            bnIndexs.add(addSel.get(i));
                        }
                    }
                    listHandler.updateBNSequence(bnIndexs, false, ranges, true);
                }
            }
            doc.writeUnlock();
        }
    }


    public static long[] splitCellsWithRowHeights(Document2 doc, long[] cellRange, boolean oneRangeSpanRow,
                                                   int split_number, int column_number, float[] heights)
    {
        // Row heights are preset only for a single spanning range split into at least as many rows
        // as there are ranges. The split itself always runs.
        if (oneRangeSpanRow && split_number > 1 && split_number >= (cellRange.length / 2))
        {
            int allNewRows = heights.length;
            TableModel tableModel = TableUtils.findTableForRange(doc, cellRange);
            if (tableModel == null)
            {
                return cellRange;
            }
            RowElement row = tableModel.getRow(cellRange[0], doc);
            int rowIndex = row.getIndex();
            // Heights are written when several ranges are given or the row already has a nonzero
            // height. Rows rowIndex through rowIndex + heights.length - 1 must exist.
            if (cellRange.length != 2 || row.getLayout().getWidth() != 0) // choice: the row's layout info holds its height (CellLayoutInfo.getHeight, RowAttributes)
            {
                for (int i = 0; i < allNewRows; i++)
                {
                    int gridRow = rowIndex + i;
                    // Rows whose style state is 1 keep their height.
                    if (tableModel.getRow(gridRow).getLayout().getVertical() != 1) // choice: getStyle() is the row layout, as for the row height read above; its 0/1 state is the height rule 16269 (1 = exact), tested != 1 as in StreamWriter
                    {
                        tableModel.setRowHeightForGrid(gridRow, heights[i]);
                    }
                }
            }
        }
        return splitCells(doc, cellRange, oneRangeSpanRow, split_number, column_number);
    }


    /**
     * Returns {paragraph attributes, input attributes}. Both stay null for a null element or an
     * unresolved enclosing cell.
     */
    protected static AttributeSet2[] getElementAttributes(Document2 doc, DoorsRecord host,
                                                           ComposeElement elem)
    {
        AttributeSet2[] attrSets =
                new AttributeSet2[]{null, null};
        if (elem == null)
        {
            return attrSets;
        }
        int startRow = elem.getStartParaRow(doc);
        TextRangeElement textElem;
        // follow nested tables up to the paragraph of the outermost one
        while (true)
        {
            textElem = (TextRangeElement) AuxSheetUtil.getAuxElement(host, startRow, 0);
            TableModel tbm = TableUtils.getTableOfParagraph(textElem, doc);
            if (tbm == null)
            {
                break;
            }
            int sId = tbm.getSheetID();
            ComposeElement cellElem = (ComposeElement) TableUtils
                    .getCellValue(TableUtils.getSheetAt(doc, sId), tbm.getStartRow(), tbm.getStartCol());
            if (cellElem == null)
            {
                return attrSets;
            }
            startRow = cellElem.getStartParaRow(doc);
            host = TableUtils.getSheetRecord(sId, doc);
        }
        attrSets[0] = textElem.getAttributes();
        STWord word = ContentTypeUtil.getManager().getEWord(doc);
        // Falls back to the default word when the document has none. The input attributes stay
        // null if neither exists.
        word = word != null ? word : ContentTypeUtil.getActiveWord();
        if (word != null)
            attrSets[1] = word.getInputAttrManager().getAttributesAt(textElem.getStartPos()); // choice: the input attributes at an offset (InputAttributeManager.getAttributesAt(offset), as ActionManager reads them for new text)
        else
            attrSets[1] = null;
        return attrSets;
    }


    protected static AttributeSet2[] getElementAttributes(Document2 doc, TableModel tbm,
                                                         ComposeElement elem)
    {
        return getElementAttributes(doc, TableUtils.getSheetRecord(tbm.getSheetID(), doc), elem);
    }


    /**
     * For each row, fills two vertical-line positions per cell, left then right, taken from the
     * cell's grid columns. For example, a cell over columns 1-2 gets vLineOffsets[1] and
     * vLineOffsets[3]. vLineOffsets must cover the largest end column plus one.
     */
    private static float[][] computeCellBounds(Document2 doc, TableModel dest,
                                                float[] vLineOffsets, int[][] rowIndexs)
    {
        int rowCount = rowIndexs.length;
        float[][] rowVLineIndexs = new float[rowCount][];
        for (int i = 0; i < rowCount; i++)
        {
            int gridRow = rowIndexs[i][0];
            RowElement rowE = dest.getRow(gridRow);
            // These are cell indices within the row, used with getCell. The covered grid columns
            // come from each cell's range.
            int startGrid = rowIndexs[i][1];
            int endGrid = rowIndexs[i][2];
            int gridNum = endGrid - startGrid + 1;
            rowVLineIndexs[i] = new float[2 * gridNum];
            float[] vlines = null;
            for (int j = startGrid; j <= endGrid; j++)
            {
                ElementContainer cellElem = rowE.getCell(j);
                CellRange range = cellElem.getRange();
                vlines = rowVLineIndexs[i];
                vlines[2 * (j - startGrid)] = vLineOffsets[range.getStartColumn()];
                vlines[2 * (j - startGrid) + 1] = vLineOffsets[range.getEndColumn() + 1];
            }
        }
        return rowVLineIndexs;
    }

    /**
     * Builds {row, first cell index, last cell index in row} entries. Only merge-start cells
     * contribute. cells must be non-empty and ordered so its last element ends the row range.
     */
    static int[][] collectRowIndices(TableModel tscModel, ElementContainer[] cells)
    {
        int cellNum = cells.length;
        int startRow = 0;
        int rowNum = 0;
        int endRow = 0;
        startRow = cells[0].getRange().getStartRow();
        endRow = cells[cellNum - 1].getRange().getEndRow();
        rowNum = endRow - startRow + 1;
        int[][] rowIndexs = new int[rowNum][3];
        int index = 0;
        for (int i = 0; i < cellNum; i++)
        {
            if (cells[i].isMasterCell())
            {
                CellRange range = cells[i].getRange();
                int spans = range.getRowCount();
                // A vertically merged cell adds one entry per covered row. Lower rows start at the
                // cell found at the span's start column.
                if (spans > 1)
                {
                    rowIndexs[index][0] = range.getStartRow();
                    rowIndexs[index][1] = cells[i].getIndex();
                    rowIndexs[index][2] = tscModel.getRow(range.getStartRow()).getChildrenCount() - 1;
                    index++;
                    endRow = range.getEndRow();
                    startRow = range.getStartRow();
                    int maxGrid = range.getStartColumn();
                    for (int j = startRow + 1; j <= endRow; j++)
                    {
                        rowIndexs[index][0] = j;
                        rowIndexs[index][1] = tscModel.getCellForGrid(j, maxGrid).getIndex();
                        rowIndexs[index][2] = tscModel.getRow(j).getChildrenCount() - 1;
                        index++;
                    }
                }
                else
                {
                    rowIndexs[index][0] = range.getStartRow();
                    rowIndexs[index][1] = cells[i].getIndex();
                    rowIndexs[index][2] = tscModel.getRow(range.getStartRow()).getChildrenCount() - 1;
                    index++;
                }
            }
        }
        // Fewer entries than rows in the range means some rows had no merge-start cell, so the
        // array is trimmed to the filled entries.
        if (index == rowNum)
        {
            return rowIndexs;
        }
        else
        {
            int[][] temp = new int[index][3];
            System.arraycopy(rowIndexs, 0, temp, 0, index);
            rowIndexs = temp;
            return rowIndexs;
        }
    }

    static int[][] computeSpanIndexes(TableModel table, int[][] spans, ElementContainer startCell, ElementContainer endCell) {
        CellRange startRange = startCell.getRange();
        CellRange endRange = endCell.getRange();
        int firstCol = startRange.getStartColumn();
        int lastCol = endRange.getEndColumn();
        int n = spans.length;

        // 结束单元格被跨越时，按后续行中的实际单元格修正结束列
        if (endCell.isEmpty()) {
            // The end column is widened from the first later row whose cell at lastCol is a real
            // cell lying before that row's requested end index. The new end is that row's end
            // cell, or its span owner, so every row is cut on the same right edge.
            for (int i = 1; i < n; i++) {
                ElementContainer cellAtStart = table.getCellForGrid(spans[i][0], lastCol);
                if (cellAtStart != null && !cellAtStart.isEmpty() && cellAtStart.getIndex() < spans[i][2]) {
                    ElementContainer cellAtEnd = table.getCell(spans[i][0], spans[i][2]);
                    cellAtEnd = cellAtEnd.isEmpty() ? cellAtEnd.getOwner() : cellAtEnd;
                    lastCol = cellAtEnd.getRange().getEndColumn();
                    break;
                }
            }
        }
        int[][] trimmed = new int[n][3];
        trimmed[0][0] = spans[0][0];
        trimmed[0][1] = startCell.getIndex();
        trimmed[0][2] = endCell.getIndex();
        int count = 1;

        for (int i = 1; i < n; i++) {
            ElementContainer cellAt = table.getCellForGrid(spans[i][0], firstCol);
            ElementContainer cellAtEnd = table.getCellForGrid(spans[i][0], lastCol);
            int startIdx = 0;
            int endIdx = 0;
            // No real cell starts at firstCol in this row. The row shrinks to a single entry at
            // its last child index.
            if (cellAt == null || cellAt.isEmpty()) {
                trimmed[i][0] = spans[i][0];
                RowElement row = table.getRow(spans[i][0]);
                endIdx = row.getChild(row.getChildrenCount() - 1).getIndex();
                trimmed[i][1] = endIdx;
                trimmed[i][2] = endIdx;
            } else {
                startIdx = cellAt.getIndex();
                if (cellAtEnd == null || cellAtEnd.isEmpty()) {
                    trimmed[i][0] = spans[i][0];
                    RowElement row = table.getRow(spans[i][0]);
                    endIdx = row.getChild(row.getChildrenCount() - 1).getIndex();
                    trimmed[i][1] = startIdx;
                    trimmed[i][2] = endIdx;
                } else {
                    endIdx = cellAtEnd.getIndex();
                    //获取当前行结束位置仍然大于开始位置
                    if (endIdx > spans[i][2] || startIdx < spans[i][1]) {
                        int columnStart;
                        if (endIdx > spans[i][2]) {
                            for (int prev = 0; prev < i; prev++) {
                                columnStart = table.getCell(spans[i][0], spans[i][2]).getRange().getEndColumn() + 1;
                                ElementContainer prevCell = table.getCellForGrid(spans[prev][0], columnStart);
                                // A previous row has a cell that crosses the new right edge
                                // instead of starting on it. The band cannot be cut cleanly, so
                                // null is returned.
                                if (prevCell != null && prevCell.getRange().getStartColumn() != columnStart) {
                                    return null;
                                }
                            }
                            if (table.getCell(spans[i][0], spans[i][2]).isMerged()) {
                                return null;
                            }
                        }
                        if (startIdx < spans[i][1]) {
                            for (int prev = 0; prev < i; prev++) {
                                columnStart = table.getCell(spans[i][0], spans[i][1]).getRange().getStartColumn() - 1;
                                ElementContainer prevCell = table.getCellForGrid(spans[prev][0], columnStart);
                                if (prevCell != null && prevCell.getRange().getEndColumn() != columnStart) {
                                    return null;
                                }
                            }
                            if (table.getCell(spans[i][0], spans[i][1]).isMerged()) {
                                return null;
                            }
                        }
                        // When this row's column band runs past the requested indexes and every
                        // boundary check passes, the loop stops here. This row and all later ones
                        // are left out, because count is not incremented and the result keeps only
                        // the first count rows.
                        break;
                    }
                    trimmed[i][0] = spans[i][0];
                    trimmed[i][1] = startIdx;
                    trimmed[i][2] = endIdx;
                }
            }
            count++;
        }

        int[][] result = new int[count][3];
        System.arraycopy(trimmed, 0, result, 0, count);
        // choice: the unused covered-cells test of TableModelUtils over the same [row, c1, c2] rows
        if (allStartCellsCovered(table, result)) {
            return null;
        } else {
            return result;
        }
    }

    private static int[][] splitRowIntoRows(Document2 doc, TableModel table, int[][] spans, int count, DocumentEvent startEvent, DocumentEvent endEvent) {
        RowElement row = table.getRow(spans[0][0]);
        // The row's height is shared equally between the pieces, for example 30 split into 3 gives
        // 10 each.
        float segmentHeight = table.getRowHeightForGrid(spans[0][0]) / count;
        int n = row.getChildrenCount();
        // Borders are read from the merge owners before rows are inserted, so the new rows reuse
        // the original borders.
        BorderStyle[] borders = new BorderStyle[n];
        for (int i = 0; i < n; i++) {
            borders[i] = row.getChild(i).getOwner().getHandler().getBorder();
        }
        // count pieces need count-1 new rows below the original row.
        int split = count - 1;
        TableOperations.insertRows(doc, table, spans, split, borders, startEvent, endEvent);
        shiftRowsDown(doc, table, spans[0][0], split);
        int endRow = spans[0][0] + split;
        for (int r = spans[0][0]; r <= endRow; r++) {
            table.setRowHeightForGrid(r, segmentHeight);
        }
        int[][] newSpans = new int[count][3];
        for (int i = 0; i < newSpans.length; i++) {
            newSpans[i][0] = spans[0][0] + i;
            newSpans[i][1] = spans[0][1];
            newSpans[i][2] = spans[0][2];
        }
        return newSpans;
    }

    private static long[][] toOffsetRanges(TableModel table, int[][] spans, boolean[][] flags) {
        int n = spans.length;
        long[][] offsets = new long[n][3];
        for (int i = 0; i < n; i++) {
            int rowIdx = spans[i][0];
            RowElement row = table.getRow(rowIdx);
            int last = row.getChildrenCount() - 1;

            // Rows whose range lies wholly outside the row's children stay all zero.
            if (spans[i][2] < 0 || spans[i][1] > last) {
                continue;
            }

            int start = Math.max(0, spans[i][1]);
            int end = Math.min(last, spans[i][2]);

            if (start < 0 || end < 0) {
                continue;
            }

            ElementContainer startCell = row.getChild(start);
            // A set flag extends the range to the row's last child.
            ElementContainer endCell = row.getChild(flags[i][0] ? last : end);
            offsets[i][0] = rowIdx;
            offsets[i][1] = startCell.getStartOffset();
            offsets[i][2] = endCell.getEndOffset();
        }
        return offsets;
    }

    private static Paragraph[][] createParagraphMarkers(Document2 doc, Paragraph template, long offset) {
        Paragraph[][] markers = new Paragraph[1][2];
        char[] breakChar = {'\r'};
        markers[0][1] = WpTextUtils.createTextElement(doc, null, breakChar);
        markers[0][0] = WpTextUtils.insertElementWithAttrs(doc, null, offset, offset + 1L);
        return markers;
    }

    static boolean[][] computeCellStartFlags(TableModel table, int[] span, boolean cellStart) {
        int col = cellStart ? span[0] : span[0] + 1;
        int first = table.getStartRow();
        int last = table.getEndRow();
        // Flags are indexed by grid row, so the array must cover every row from getStartRow to
        // getEndRow.
        boolean[][] flags = new boolean[table.getRowCount()][2];
        for (int r = first; r <= last; r++) {
            ElementContainer cell = table.getCellForGrid(r, col);
            if (cell == null) {
                flags[r][0] = true;
                flags[r][1] = false;
            } else {
                // True when no cell starts at col in this row, because the column is covered by a
                // cell starting further left.
                flags[r][0] = cell.getRange().getStartColumn() != col;
                flags[r][1] = false;
            }
        }
        return flags;
    }

    private static boolean[][] computeSpanFlags(TableModel table, int[][] spans, int[][] out) {
        int n = spans.length;
        boolean[][] flags = new boolean[spans.length][2];
        int prevStart = -1;
        int prevEnd = -1;
        int firstRow = spans[0][0];

        for (int i = 0; i < n; i++) {
            int rowIdx = spans[i][0];
            RowElement row = table.getRow(rowIdx);
            int last = row.getChildrenCount() - 1;

            if (spans[i][2] < 0 || spans[i][1] > last) {
                continue;
            }

            int start = Math.max(0, spans[i][1]);
            int end = Math.min(last, spans[i][2]);

            if (start < 0 || end < 0) {
                out[i][0] = rowIdx;
                out[i][1] = -1;
                out[i][2] = -1;
                flags[i][0] = false;
                flags[i][1] = true;
                prevStart = -1;
                prevEnd = -1;
                continue;
            }

            int colStart = row.getChild(start).getRange().getStartColumn();
            int colEnd = row.getChild(end).getRange().getEndColumn();
            out[i][0] = rowIdx;
            out[i][1] = colStart;
            out[i][2] = colEnd;
            int rowLen = table.getRow(rowIdx).getChildrenCount();
            // The row counts as complete when it starts at its first child and ends on either of
            // its last two children.
            flags[i][0] = start == 0 && (end == rowLen - 2 || end == rowLen - 1);
            // True when this row covers as many columns as the previous one. Skipped rows keep the
            // previous widths for comparison.
            flags[i][1] = prevEnd < 0 || colEnd - colStart == prevEnd - prevStart;

            // A first row not at the top of the table never counts as matching.
            if (i == 0 && rowIdx != 0) {
                flags[i][1] = false;
            }

            prevStart = colStart;
            prevEnd = colEnd;
        }

        return flags;
    }

    public static int[][][] buildMergeGroups(Document2 doc, TableModel table, long[] ranges) {
        int[][] spans = toCellRanges(doc, table, ranges); //转换位置 到 单元格范围
        int n = spans.length;
        ArrayList<int[][]> extras = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            RowElement row = table.getRow(spans[i][0]);
            int maxIdx = row.getChildrenCount();
            // When a range of more than one cell ends on the row's last child, its end is pulled
            // back by one. With 5 children, 1..4 becomes 1..3. A single cell on the last index is
            // kept as it is.
            spans[i][2] = spans[i][2] == maxIdx - 1 && spans[i][2] > spans[i][1] ? maxIdx - 2 : spans[i][2];
            for (int j = spans[i][1]; j <= spans[i][2]; j++) {
                collectMergedRows(table, i, j, extras, spans);
            }
        }
        int size = extras.size();
        if (size == 0) {
            // No extra merged rows were found, so the converted ranges form one group unchanged.
            return new int[][][]{spans};
        }
        ArrayList<int[]> extraRows = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            int[][] block = extras.get(i);
            for (int[] blockRow : block) {
                extraRows.add(blockRow);
            }
        }
        int total = spans.length + extraRows.size();
        int[][] merged = new int[total][3];
        System.arraycopy(spans, 0, merged, 0, spans.length);
        for (int i = spans.length; i < total; i++) {
            merged[i] = extraRows.get(i - spans.length);
        }
        // Extra rows are sorted together with the original rows before being split into
        // non-overlapping groups.
        sortRanges(merged);
        return splitOverlappingRanges(merged);
    }

    static int[][][] mergeAdjacentGroups(int[][][] groups) {
        int total = groups.length;
        if (total == 1) {
            return groups;
        }
        int removed = 0;
        for (int i = 0; i + 1 < total; i++) {
            if (TableEditUtil.sameLayout(groups[i], groups[i + 1])) {
                int rows = groups[i + 1].length;
                for (int r = 0; r < rows; r++) {
                    // Each row of the later group becomes the union of both groups' ranges, for
                    // example 1..2 and 2..4 give 1..4.
                    groups[i + 1][r][1] = Math.min(groups[i][r][1], groups[i + 1][r][1]);
                    groups[i + 1][r][2] = Math.max(groups[i][r][2], groups[i + 1][r][2]);
                }
                // 已并入后一组的这一组挪到最前面，最后一并截掉
                for (int j = i; j >= 1; j--) {
                    swapEntries(groups, j, j - 1);
                }
                removed++;
            }
        }
        if (removed == 0) {
            return groups;
        }
        int newTotal= total - removed;
        int[][][] result = new int[newTotal][][];
        // The first removed entries are the groups absorbed into their neighbours, so only the
        // tail is kept.
        System.arraycopy(groups,removed,result,0,newTotal);
        return result;
    }

    private static int findColumnByWidth(TableModel table, CellRange range, float width) {
        int span = range.getColumnCount();
        int start = range.getStartColumn();
        int end = range.getEndColumn();
        if (span == 1) {
            return start;
        }
        float remaining = width;
        for (int col = start; col <= end; col++) {
            float w = table.getColumnWidthForGrid(col);
            float next = remaining - w;
            // A remaining width within 1.0 of a column boundary snaps to the next column. For
            // columns of 20 and 30, a width of 20 returns start+1, while 25 returns the second
            // column.
            if (Math.abs(next) < 1.0f) {
                return col + 1;
            }
            if (remaining > w) {
                remaining = next;
                continue;
            }
            return col;
        }
        // The width reaches past the end column of the range.
        return -1;
    }

    private static long fillTableCells(int sheetIdx, Document2 doc, TableDefaults template, ViewBounds bounds, long offset, float totalWidth, AttributeSet2 rowAttr, AttributeSet2 colAttr) {
        // 设置表格整体外观
        TextStyle sheetStyle = copyAttributesOf(doc.getAuxSheet()); // choice: as buildTableContent, the twin of this sheet setup
        setSheetStyle(doc, sheetIdx, sheetStyle);

        // 取得对应的工作表对象
        SheetView table = TableUtils.getSheetAt(doc, sheetIdx);
        DoorsRecord sheetRecord = table.getRecord();

        sheetRecord.setInt(203, 18, 0);
        sheetRecord.setFloat(203, 20, 0.5f);
        sheetRecord.setInt(203, 21, 0);
        sheetRecord.setFloat(203, 23, 0.5f);

        AttributeSet2 rowAttrCopy = template.getRowStyle(); // choice: the row/column style pair of TableDefaults (setRowStyle/getRowStyle)
        AttributeSet2 colAttrCopy = template.getColumnStyle();
        LayoutHelper.getInstance().prepare(colAttrCopy, doc);

        if (template != null) {
            int rowCount = template.getRows();
            int colCount = template.getColumns();

            int elementCount = 0;

            // 合并区域只在其左上角插入元素
            for (int row = 0; row < rowCount; row++) {
                // One column more than colCount is filled. That extra column gets width 12 below.
                for (int col = 0; col < colCount + 1; col++) {
                    CellRange mergeRange = getMergedCellRange(doc, sheetIdx, row, col);
                    if (mergeRange == null || (row == mergeRange.getStartRow() && col == mergeRange.getStartColumn())) {
                        // Elements are placed at consecutive offsets from offset, and cells
                        // covered by a merge get none.
                        long elementOffset = offset + elementCount;
                        TableUtils.setCellObject(table, row, col, insertComposeElementWithAttrs(sheetRecord, doc, elementOffset, rowAttrCopy, colAttrCopy));
                        elementCount++;
                    }
                }
            }

            for (int row = 0; row < rowCount; row++) {
                resetRowStyle(doc, sheetIdx, row);
                setRowHeight(doc, sheetIdx, row, 0.0F);
            }

            if (template.getAutoFit() == 1) {
                for (int col = 0; col < colCount; col++) {
                    setColumnWidth(doc, sheetIdx, col, 16.0F);
                }
            } else if (totalWidth > 0) {
                for (int col = 0; col < colCount; col++) {
                    // The total width is shared equally, for example 300 over 4 columns gives 75
                    // each.
                    setColumnWidth(doc, sheetIdx, col, totalWidth / colCount);
                }
            } else {
                // Without autofit and without a positive total width, the column widths and the
                // extra column are left unset.
                return offset;
            }

            setColumnWidth(doc, sheetIdx, colCount, 12.0F);

        } else if (bounds != null) {
            // 插入第一个元素到第一个单元格
            TableUtils.setCellObject(table, 0, 0, insertComposeElementWithAttrs(sheetRecord, doc, offset, rowAttrCopy, colAttrCopy));

            // 插入第二个元素到第二个单元格
            TableUtils.setCellObject(table, 0, 1, insertComposeElementWithAttrs(sheetRecord, doc, offset + 1L, rowAttrCopy, colAttrCopy));

            // 设置第一行的行高
            setRowHeight(doc, sheetIdx, 0, bounds.getHeight());
            resetRowStyle(doc, sheetIdx, 0);

            // 设置第一列的宽度
            setColumnWidth(doc, sheetIdx, 0, bounds.getWidth());
        }

        return offset;

    }

    public static long splitCellAtOffset(Document2 doc, TableModel table, long offset, boolean keepFirst, boolean wholeRow) {
        RowElement row = table.getRow(offset, doc);
        long start = row.getStartOffset();
        int rowIndex = row.getIndex();
        int column = row.getCellAt(doc, offset).getRange().getStartColumn();
        // Splitting by whole row at the first row leaves nothing above it, so only a paragraph
        // break is inserted.
        if (wholeRow && rowIndex == 0) {
            return insertParagraphBreak(doc, table);
        } else if (!wholeRow && (column == 0 || column == table.getEndCol())) {
            return offset;
        }
        updateRow(doc, table, wholeRow, rowIndex, column);
        LinkOptions.setLinkDirty(true);
        TableModel tableAt = TableUtils.findTableAtOffset(table.getEndOffset(), doc);
        long pos;
        boolean inserted = false;
        // A top-level table directly followed by another table gets a temporary newline. This
        // keeps the copy from landing against that table, and the newline is removed after the
        // copy.
        if (table.getParent() == null && tableAt != null) {
            pos = table.getEndOffset();
            doc.insertString(pos, String.valueOf('\n'), null, null, 1);
            inserted = true;
        } else {
            pos = table.getEndOffset();
        }
        TableModel newTable;
        if (wholeRow) {
            newTable = copyRowsAsTable(doc, pos, table, rowIndex, table.getEndRow(), keepFirst);
            updateRowRange(doc, table, table.getRow(rowIndex), table.getRow(table.getEndRow())); // choice: TableStructureEditor.updateRowRange removes the rows from the first to the last given row (twin: deleteSelectionWithMode removes rows with it)
        } else {
            newTable = copyColumnAsTable(doc, pos, table, column, keepFirst);
        }
        LinkOptions.setLinkDirty(false);
        TableAttributes newAttrs = newTable.getTableAttr();
        TableAttributes oldAttrs = table.getTableAttr();
        // Widths are recomputed for both tables only when the new one has no fixed width.
        if (!newAttrs.isFixedWidth()) {
            newAttrs.setWidth(newTable.getWidth());
            oldAttrs.setWidth(table.getWidth());
        }
        if (inserted) {
            doc.remove(newTable.getEndOffset(), 1L);
        }
        // This is the row start captured before any edits, not a position in the new table.
        return start;
    }

    protected static TextStyle copyTableAttributes(SheetView table) {
        TextStyle curStyle = getSheetStyle(table);
        if (curStyle != null) {
            return (TextStyle) curStyle.clone();
        }
        return null;
    }

    public static TextStyle copyRowAttributes(Document2 doc, int row) {
        TextStyle curStyle = applyTableMode(doc, row);
        if (curStyle != null) {
            return (TextStyle) curStyle.clone();
        }
        return null;
    }

    public static TextStyle copyCellAttributes(Document2 doc, int row, int col) {
        TextStyle curStyle = duplicateRows(doc, row, col);
        if (curStyle != null) {
            return (TextStyle) curStyle.clone();
        }
        return null;
    }

    private static TextStyle copyAttributesOf(Object info) {
        return createDefaultStyle(info);
    }

    private static ElementContainer findSplitBoundary(Document2 doc, TableModel table, int startY, int startX, int endY, int endX, boolean paragraphMode, boolean before) {
        ElementContainer startCell = table.getCellForGrid(startY, startX);
        ElementContainer endCell = table.getCellForGrid(endY, endX);
        // Both corners belong to the same merged cell, so there is nothing to split.
        if (startCell.getOwner() == endCell.getOwner()) {
            return null;
        }
        int[][] grid = new int[endY - startY + 1][3];
        for (int y = startY; y <= endY; y++) {
            ElementContainer startCellInRow = table.getCellForGrid(y, startX);
            ElementContainer endCellInRow = table.getCellForGrid(y, endX);
            startCellInRow = startCellInRow.isMerged() ? startCellInRow.getOwner() : startCellInRow;
            endCellInRow = endCellInRow.isMerged() ? endCellInRow.getOwner() : endCellInRow;
            int startIndex = startCellInRow.getIndex();
            int endIndex = endCellInRow.getIndex();
            int row = y - startY;
            // 统一转换行与单元格索引格式再交给拆行逻辑
            grid[row][0] = startCellInRow.getRange().getStartRow();
            grid[row][1] = startIndex;
            grid[row][2] = endIndex;
        }
        return applyCellMove(doc, table, grid, before, false);
    }

    protected static Object getCellValue2(Document2 doc, int y, int x, int z) {
        SheetView table = TableUtils.getSheetAt(doc, y);
        Object cell = table.getCellData(x, z);
        return cell;
    }

    protected static void setColumnWidth(SheetView table, int column, float width) {
        width = TableUtils.round3(width);
        // The width is stored as an int in thousandths, for example 12.3456 rounds to 12.346 and
        // is stored as 12346.
        setRowAttribute(table, column, 16260, (int) (width * 1000));
    }

    public static void setRowAttribute(SheetView table, int row, int attribute, int value) {
        // Column -1 applies the attribute to the whole row.
        TableUtils.setCellAttr(table, row, -1, attribute, value);
    }

    public static void setCellAttribute(SheetView table, int row, int attribute, int value, int x) {
        // -1 is passed as the first index and this method's row argument as the second.
        TableUtils.setCellAttrWithFlags(table, -1, row, attribute, value, x);
    }

    public static void removeRange(TableModel table) {
        long start = table.getStartOffset();
        long end = table.getEndOffset();
        Document2 doc = table.getDocument();
        // Removes the table's whole offset span from its document.
        doc.remove(start, end - start);
    }

    public static void resetLayout(TableModel table, float x) {
        refreshTable(table);
    }

    public static void applyCellFormat(TableModel table, ElementContainer expr) {
        deleteCell(table, expr);
    }

    public static void applyRangeChanges(TableModel table, long[] ranges) {
        Document2 doc = table.getDocument();
        findLastRowIndex(doc);
        if (doc.getUndoFlag()) {
            TableOpEdit edit = new TableOpEdit(table, ranges, 0);
            doc.fireUndoableEditUpdate(edit);
        }
        int n = ranges.length;
        long startOffset = ranges[0];
        long endOffset = ranges[n - 1];
        WPDocument wpDoc = (WPDocument) doc;
        DocumentEvent e = wpDoc.createSpecialEvent(doc, startOffset, endOffset - startOffset, 0x200000, 0);
        // An event ending before offset 1 is moved to offset 1.
        if (e.getEndOffset() < 1) {
            e.setOffset(1);
        }
        // ranges holds start and end pairs. An odd trailing entry only widens the outer event.
        for (int i = 0; i < n / 2; i++) {
            long st = ranges[2 * i];
            long ed = ranges[2 * i + 1];
            if (ed == st) {
                ed = st;
            } else {
                // Pair ends are exclusive, so one is taken off to reach the last cell. An empty
                // pair points at the cell at st.
                ed = ed - 1;
            }
            RowElement row = table.getRow(st, doc);
            ElementContainer cell1 = table.getCell(st, doc);
            ElementContainer cell2 = table.getCell(ed, doc);
            int start = cell1.getIndex();
            int end2 = cell2.getIndex();
            // A pair whose end cell lies before its start cell adds no cell change.
            if (end2 >= start) {
                ElementContainer[] cells = new ElementContainer[end2 - start + 1];
                for (int k = start; k <= end2; k++) {
                    cells[k - start] = row.getChild(k);
                }
                TableChangeEvent re = new TableChangeEvent(table, row, cells, 16);
                e.setRange(re);
            }
        }
        wpDoc.fireChangedUpdate(e);
    }

    public static void setRowHeight(Document2 doc, int sheetIndex, int row, float height) {
        if (doc.getUndoFlag()) {
            float oldHeight = getRowHeight(doc, sheetIndex, row);
            if (oldHeight != height) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(doc, sheetIndex, row, Float.valueOf(oldHeight), 100000));
            }
        }
        // The attribute stores the height scaled by 1000 as an int, so 2.5 is stored as 2500. Undo
        // is recorded first because the old height has to be read before this write.
        setRowAttribute(TableUtils.getSheetAt(doc, sheetIndex), row, 16260,
                (int) (TableUtils.round3(height) * 1000.0F));
    }

    /**
     * The order is fixed: undo is recorded first, then the bookmarks are cleared for the range
     * while its offsets still exist, then the offsets are removed, and bidi is applied last.
     */
    static void removeOffsetRange(Document2 doc, long offset, long length) {
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new OffsetEdit(doc, offset, length, 1));
        }
        if (doc.existHandler(0)) {
            ((BookmarkHandler) doc.getHandler(0)).remove(offset, length);
        }
        doc.removeOffset(offset, length, true);
        doc.getBidiStrategy().apply(doc, offset, length, true);
    }

    protected static void setSheetRowHeight(Document2 doc, SheetView sheet, int row, float height) {
        if (doc.getUndoFlag()) {
            int sheetIndex = sheet.getSheetIndex();
            float oldHeight = getRowHeight(doc, sheetIndex, row);
            if (oldHeight != height) {
                doc.fireUndoableEditUpdate(new TableAttrEdit(doc, sheetIndex, row, Float.valueOf(oldHeight), 100000));
            }
        }
        setRowAttribute(sheet, row, 16260, (int) (TableUtils.round3(height) * 1000.0F));
    }

    public static void refreshMergeAttributes(Document2 doc, TableModel table) {
        SheetView sheet = TableUtils.getSheetAt(doc, table.getSheetID());
        Workbook workbook = sheet.getWorkbook();
        int rowCount = table.getRowCount();
        int index = 0;
        Vector mergedRanges = null;
        for (int row = 0; row < rowCount; row++) {
            RowElement rowElement = table.getRow(row);
            int childrenCount = rowElement.getChildrenCount();
            for (int child = 0; child < childrenCount; child++) {
                ElementContainer cell = rowElement.getChild(child);
                CellRange range = cell.getRange();
                if (child == childrenCount - 1) {
                    // The last cell of a row never spans more than one column.
                    if (range.getColumnCount() > 1) {
                        // The end column is changed on the range object itself, and the cell then
                        // receives a copy of it. For example, columns 3..5 become 3..3.
                        range.setEndColumn(range.getStartColumn());
                        cell.setRange((CellRange) range.clone());
                    }
                } else if (cell.isMerged() && (range.getColumnCount() > 1 || range.getRowCount() > 1)) {
                    if (mergedRanges == null) {
                        mergedRanges = new Vector<>();
                    }
                    // Copies are stored so that later changes to the cells' ranges do not alter
                    // the collected list.
                    mergedRanges.add(range.clone());
                }
            }
        }
        // Ranges from the previous call get indent set to false and are then dropped, so cells
        // that are no longer merged lose the attribute.
        Vector pendingRanges = sheet.getPendingRanges();
        if (pendingRanges != null) {
            TextStyle style = new TextStyle();
            style.hasIndent = true;
            style.indent = false;
            int size = pendingRanges.size();
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange) pendingRanges.get(i);
                Edit edit = workbook.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), style, 3077);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                }
            }
            pendingRanges.clear();
        }
        if (mergedRanges != null) {
            if (pendingRanges == null) {
                pendingRanges = new Vector<>();
            }
            // The pending list now holds only the current merged ranges, and index starts at 0, so
            // every one of them gets indent set to true.
            pendingRanges.addAll(mergedRanges);
            sheet.setPendingRanges(pendingRanges);
            TextStyle style = new TextStyle();
            style.hasIndent = true;
            style.indent = true;
            int size = pendingRanges.size();
            for (; index < size; index++) {
                CellRange range = (CellRange) pendingRanges.get(index);
                Edit edit = workbook.addAttributes(sheet, range.r0(), range.c0(), range.r1(), range.c1(), style, 3077);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                }
            }
        } else {
            // With no merged ranges, the sheet keeps no pending list.
            sheet.setPendingRanges((Vector) null);
        }
    }

    private static void shiftRowsDown(Document2 doc, TableModel table, int row, int count) {
        int endRow = table.getEndRow();
        // Rows row+1 through row+count are not touched. Only the rows after them move down by
        // count.
        for (int current = row + 1 + count; current <= endRow; current++) {
            int childrenCount = table.getRow(current).getChildrenCount();
            for (int child = 0; child < childrenCount; child++) {
                ElementContainer cell = table.getCell(current, child);
                CellRange range = cell.getRange();
                CellRange shifted = new CellRange(range.getStartRow() + count, range.getStartColumn(),
                        range.getEndRow() + count, range.getEndColumn());
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                            cell.getRange().clone(), 1));
                }
                cell.setRange(shifted);
            }
        }
    }

    private static void insertCellsInRow(Document2 doc, TableModel table, int row, int startColumn, int endColumn,
            DocumentEvent event, DocumentEvent sourceEvent) {
        ElementContainer startCell = table.getCellForGrid(row, startColumn);
        ElementContainer endCell = table.getCellForGrid(row, endColumn);
        int index = startCell.getIndex();
        int endIndex = endCell.getIndex();
        for (; index <= endIndex; index++) {
            ElementContainer cell = table.getCell(row, index);
            CellRange range = cell.getRange();
            if (cell.isEmpty()) { // choice: a covered cell gets its own content, as in TableModelUtils.splitCellAt; the else branch cuts back cells with content
                DoorsRecord record = TableUtils.getSheetRecord(table.getSheetID(), doc);
                long startOffset = cell.getStartOffset();
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new OffsetEdit(doc, startOffset, 1L, 0));
                }
                // Undo is recorded before one offset is inserted at the start of the text cell,
                // and the new compose element is placed at that offset.
                doc.insertOffset(startOffset, 1L, true);
                cell.setValue(insertComposeElement(record, doc, startOffset));
            } else {
                // A non-text cell that spans a single row is skipped entirely and produces no
                // event element.
                if (range.getRowCount() <= 1) {
                    continue;
                }
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new ContentEdit(table, row, index, range.clone(), 1));
                }
                // A multi-row cell is cut back to its first row and keeps its columns.
                cell.setRange(new CellRange(range.r0(), range.c0(), range.r0(), range.c1()));
            }
            event.setRange(createCellEdit(table, cell, sourceEvent));
        }
    }

    private static void shiftColumnsRight(Document2 doc, TableModel table, int column, int count,
            DocumentEvent event, DocumentEvent sourceEvent) {
        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            ElementContainer cellForGrid = table.getCellForGrid(row, column);
            // In rows where the column falls under a covered cell, nothing is shifted.
            if (cellForGrid != null && !cellForGrid.isEmpty()) {
                RowElement rowElement = table.getRow(row);
                int index = cellForGrid.getIndex();
                int childrenCount = rowElement.getChildrenCount();
                // Children before index+count keep their columns. With count 1, the cell at the
                // column itself stays in place and the cells after it move.
                for (int child = index + count; child < childrenCount; child++) {
                    ElementContainer cell = rowElement.getChild(child);
                    CellRange range = cell.getRange();
                    CellRange shifted = new CellRange(range.getStartRow(), range.getStartColumn() + count,
                            range.getEndRow(), range.getEndColumn() + count);
                    if (doc.getUndoFlag()) {
                        ContentEdit edit;
                        doc.fireUndoableEditUpdate(edit = new ContentEdit(table, cell.getParent().getIndex(),
                                cell.getIndex(), cell.getRange().clone(), 1));
                    }
                    cell.setRange(shifted);
                }
            } else {
                RowElement rowElement = table.getRow(row);
                // The whole row starts right of the column, so every cell moves.
                if (cellForGrid == null && column < rowElement.getChild(0).getRange().getStartColumn()) {
                    int childrenCount = rowElement.getChildrenCount();
                    for (int child = 0; child < childrenCount; child++) {
                        ElementContainer cell = rowElement.getChild(child);
                        CellRange range = cell.getRange();
                        CellRange shifted = new CellRange(range.getStartRow(), range.getStartColumn() + count,
                                range.getEndRow(), range.getEndColumn() + count);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                    cell.getIndex(), (CellRange) range.clone(), 1));
                        }
                        cell.setRange(shifted);
                    }
                }
            }
        }
    }

    static void updateColumnCells(Document2 doc, TableModel table, int column, DocumentEvent event,
            DocumentEvent sourceEvent) {
        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            ElementContainer cellForGrid = table.getCellForGrid(row, column);
            // Merged cells that cross the column are split, and the merge attributes are then
            // rebuilt for the whole table.
            if (cellForGrid != null && (cellForGrid == null || !cellForGrid.isEmpty()) && cellForGrid.isMerged()) {
                splitCell(doc, table, cellForGrid, column, event, sourceEvent);
            }
        }
        refreshMergeAttributes(doc, table);
    }

    public static void applyCellAttributes(Document2 doc, TableModel table, SheetView sheet, int row,
            int startColumn, int endColumn, int lineType, float lineWidth, com.android.a.a.g lineColor) {
        // A row outside the table does nothing.
        if (row >= 0 && row <= table.getChildrenCount() - 1) {
            ElementContainer startCell = table.getCellForGrid(row, startColumn);
            if (startCell != null) {
                CellRange range = startCell.getRange();
                // A cell that starts left of the range is excluded. For example, a cell spanning
                // columns 2..4 with startColumn 3 moves the start to 5.
                if (range.getStartColumn() < startColumn) {
                    startColumn = range.getEndColumn() + 1;
                }
            }
            ElementContainer endCell = table.getCellForGrid(row, endColumn);
            if (endCell != null) {
                CellRange range = endCell.getRange();
                if (range.getEndColumn() > endColumn) {
                    // In the same way, a cell that extends past endColumn is excluded. If the two
                    // adjustments cross, no column gets a line style.
                    endColumn = range.getStartColumn() - 1;
                }
            }
            for (; startColumn <= endColumn; startColumn++) {
                if (table.getCellForGrid(row, startColumn) != null) {
                    TextStyle style = TableUtils.getStyleCopy(sheet, row, startColumn);
                    style.lineSet = true;
                    style.lineType = lineType;
                    style.lineColor = lineColor;
                    style.lineWidth = lineWidth;
                    setCellStyleFromLib(doc, sheet, row, startColumn, style);
                }
            }
        }
    }

    private static void clearCellFlags(Document2 doc, TableModel table, ElementContainer cell) {
        if (doc.getUndoFlag()) {
            // Undo records the old wrapped flag and level against false and 0 before they are
            // reset.
            doc.fireUndoableEditUpdate(new OptionEdit(cell, cell.getHandler().isTextWrap(), false,
                    cell.getHandler().getLevel(), 0));
        }
        cell.getHandler().setTextWrap(false);
        cell.getHandler().setLevel(0);
    }

    private static void expandColumnWidth(Document2 doc, TableModel table, ElementContainer cell, float width,
            DocumentEvent event, DocumentEvent sourceEvent) {
        int startRow = cell.getRange().getStartRow();
        int startColumn = cell.getRange().getStartColumn();
        int sheetID = table.getSheetID();
        SheetView sheet = TableUtils.getSheetAt(doc, sheetID);
        float rangeWidth = table.getRangeWidth(0, startColumn);
        float newWidth;
        // newWidth is how far width reaches past the columns to the left of the cell. For example,
        // with 30 of columns on the left and width 50, a column 20 wide is inserted.
        if (startColumn != 0) {
            newWidth = width - rangeWidth;
        } else {
            newWidth = width;
        }
        CellAttrModel properties = cell.getHandler();
        boolean wrapped = properties.isTextWrap();
        int level = properties.getLevel();
        boolean locked = properties.isHidden();
        // A reach of 1.0 or less takes the other branch, which places the boundary inside the
        // existing columns.
        if (newWidth > 1.0F) {
            // A new column is inserted at the left edge of the table.
            BorderStyle borderStyle = properties.getBorder();
            // The text style is read while the grid still has its old layout, before any column is
            // inserted.
            TextStyle cellStyle = TableUtils.getStyleCopy(sheet, startRow, startColumn);
            CellRange range = cell.getRange();
            int firstRow = range.getStartRow();
            int lastRow = range.getEndRow();
            // The cells in the rows below are looked up at startColumn before the shift. After the
            // shift, that grid column addresses the newly inserted column instead.
            ElementContainer[] belowCells = new ElementContainer[lastRow - firstRow];
            if (lastRow > firstRow) {
                for (int row = firstRow + 1; row <= lastRow; row++) {
                    belowCells[row - firstRow - 1] = table.getCellForGrid(row, startColumn);
                }
            }
            // With column -1 no row has a cell at that grid column, and every row starts to the
            // right of it. Every cell in every row therefore moves one column right, which frees
            // grid column 0 for the inserted column.
            shiftColumnsRight(doc, table, -1, 1, event, sourceEvent);
            Edit columnEdit = insertRow(doc, sheetID, 0);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(columnEdit);
            }
            table.setColumnWidthForGrid(0, newWidth);
            if (table.isSurrounded()) {
                if (table.getHorAlignType() == -1) {
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new TableAttrEdit(table, Float.valueOf(table.getX()), 16295));
                    }
                    // The table's x moves left by the inserted width, so the original columns keep
                    // their horizontal position.
                    table.setX(table.getX() - newWidth);
                }
            } else {
                TableAttributes tableAttr = table.getTableAttr();
                float indent = tableAttr.getLeftIndent() - newWidth;
                // A negative indent is clamped to 0 only when the table has a parent. In content
                // type 14 the indent is otherwise left unchanged.
                if (indent < 0.0F && table.getParent() != null) {
                    tableAttr.setLeftIndent(0.0F);
                } else if (doc.getContentType() != 14) {
                    tableAttr.setLeftIndent(indent);
                }
            }
            CellRange currentRange = cell.getRange();
            // The cell now runs from the new column 0 to its already shifted end column, across
            // all of its rows.
            CellRange newRange = new CellRange(firstRow, 0, lastRow, currentRange.getEndColumn());
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(), cell.getIndex(),
                        currentRange.clone(), 1));
            }
            cell.setRange(newRange);
            event.setRange(createCellEdit(table, cell, sourceEvent));
            mergeCellRange(doc, sheetID, newRange);
            CellAttrModel newProperties = cell.getHandler();
            newProperties.setWidth(cell.getWidth());
            setCellStyle(doc, sheetID, newRange.r0(), newRange.c0(), cellStyle);
            newProperties.setBorder(borderStyle);
            // Wrapping, level and locked were read before the range changed and are reapplied
            // here.
            newProperties.setTextWrap(wrapped);
            newProperties.setLevel(level);
            newProperties.setLocked(locked);
            if (lastRow > firstRow) {
                for (int row = firstRow + 1; row <= lastRow; row++) {
                    ElementContainer belowCell = belowCells[row - firstRow - 1];
                    CellRange belowRange = belowCell.getRange();
                    CellRange rowRange = new CellRange(row, 0, row, belowRange.getEndColumn());
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ContentEdit(table, belowCell.getParent().getIndex(),
                                belowCell.getIndex(), belowRange.clone(), 1));
                    }
                    belowCell.setRange(rowRange);
                    belowCell.getHandler().setBorder(borderStyle);
                    event.setRange(createCellEdit(table, belowCell, sourceEvent));
                }
            }
            if (doc.getUndoFlag()) {
                // The span edit records the current end column, so it must be fired before
                // setEndCol increments it.
                doc.fireUndoableEditUpdate(new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2));
            }
            table.setEndCol(table.getEndCol() + 1);
            cutCellsBetween(doc, table, event, sourceEvent, true);
        } else {
            // The new boundary lies inside the columns left of the cell.
            float remaining = rangeWidth - width;
            CellRange range = cell.getRange();
            int firstRow = range.getStartRow();
            int lastRow = range.getEndRow();
            int rowCount = range.getRowCount();
            int endColumn = range.getEndColumn();
            BorderStyle borderStyle = cell.getHandler().getBorder();
            TextStyle cellStyle = TableUtils.getStyleCopy(doc, sheetID, firstRow, range.getStartColumn());
            ElementContainer[] belowCells = null;
            BorderStyle[] belowStyles;
            if (rowCount > 1) {
                int count = rowCount - 1;
                belowCells = new ElementContainer[count];
                belowStyles = new BorderStyle[count];
                for (int i = 0; i < count; i++) {
                    // These cells are looked up at endColumn before shiftColumnsRight moves them.
                    belowCells[i] = table.getCellForGrid(firstRow + 1 + i, endColumn);
                    belowStyles[i] = belowCells[i].getHandler().getBorder();
                }
            } else {
                belowStyles = null;
            }
            CellRange leftRange = new CellRange(range.getStartRow(), 0, range.getEndRow(), startColumn - 1);
            int column = leftRange.getStartColumn();
            // For example, with left columns of 10, 20 and 30 (rangeWidth 60) and width 45,
            // remaining is 15. If this returns 1, leftWidth sums to 10.
            int splitColumn = findColumnByWidth(table, leftRange, remaining);
            float leftWidth = 0.0F;
            for (; column < splitColumn; column++) {
                leftWidth += table.getColumnWidthForGrid(column);
            }
            // Column splitColumn is split only when the boundary falls inside it. In the example
            // above, firstWidth is 5 and secondWidth is 15 out of column 1's 20.
            if (differs(leftWidth, remaining)) {
                int tableRowCount = table.getRowCount();
                float columnWidth = getColumnWidth(doc, sheetID, splitColumn);
                float firstWidth = remaining - leftWidth;
                float secondWidth = columnWidth - firstWidth;
                shiftColumnsRight(doc, table, splitColumn, 1, event, sourceEvent);
                int newColumn = splitColumn + 1;
                Edit columnEdit = insertRow(doc, sheetID, newColumn);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(columnEdit);
                }
                table.setColumnWidthForGrid(splitColumn, firstWidth);
                table.setColumnWidthForGrid(newColumn, secondWidth);
                for (int row = 0; row < tableRowCount; row++) {
                    if (row >= firstRow && row <= lastRow) {
                        if (row == firstRow) {
                            // The cell starts at the second half of the split column. Its end
                            // grows by one because a column was inserted to its left.
                            CellRange newRange = new CellRange(firstRow, newColumn, lastRow, endColumn + 1);
                            CellRange oldRange = cell.getRange();
                            if (doc.getUndoFlag()) {
                                doc.fireUndoableEditUpdate(new ContentEdit(table, cell.getParent().getIndex(),
                                        cell.getIndex(), oldRange.clone(), 1));
                            }
                            cell.setRange(newRange);
                            event.setRange(createCellEdit(table, cell, sourceEvent));
                            mergeCellRange(doc, sheetID, newRange);
                            setCellStyle(doc, sheetID, newRange.getStartRow(), newRange.getStartColumn(), cellStyle);
                            CellAttrModel newProperties = cell.getHandler();
                            newProperties.setBorder(borderStyle);
                            newProperties.setWidth(cell.getWidth());
                            newProperties.setTextWrap(wrapped);
                            newProperties.setLevel(level);
                            newProperties.setLocked(locked);
                        } else {
                            CellRange newRange = new CellRange(row, newColumn, row, endColumn + 1);
                            int belowIndex = row - firstRow - 1;
                            ElementContainer belowCell = belowCells[belowIndex];
                            CellRange oldRange = belowCell.getRange();
                            if (doc.getUndoFlag()) {
                                doc.fireUndoableEditUpdate(new ContentEdit(table, belowCell.getParent().getIndex(),
                                        belowCell.getIndex(), oldRange.clone(), 1));
                            }
                            belowCell.setRange(newRange);
                            event.setRange(createCellEdit(table, belowCell, sourceEvent));
                            belowCell.getHandler().setBorder(belowStyles[belowIndex]);
                        }
                    } else {
                        // Rows outside the cell keep one cell across the split, widened by one
                        // column so it covers both halves. Rows with no cell at splitColumn are
                        // left as they are.
                        ElementContainer cellForGrid = table.getCellForGrid(row, splitColumn);
                        CellRange oldRange;
                        if (cellForGrid == null) {
                            if (row != firstRow) {
                                continue;
                            }
                            oldRange = leftRange;
                        } else {
                            oldRange = cellForGrid.getRange();
                        }
                        CellRange widened = new CellRange(oldRange.getStartRow(), oldRange.getStartColumn(),
                                oldRange.getEndRow(), oldRange.getEndColumn() + 1);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(table, cellForGrid.getParent().getIndex(),
                                    cellForGrid.getIndex(), oldRange.clone(), 1));
                        }
                        cellForGrid.setRange(widened);
                        mergeCellRange(doc, sheetID, widened);
                    }
                }
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new SpanEdit(table, table.getEndCol(), table.getEndCol() + 1, 2));
                }
                table.setEndCol(table.getEndCol() + 1);
                cutCellsBetween(doc, table, event, sourceEvent, true);
                TableUtils.refreshTable(table);
            } else {
                // When the boundary lands exactly on a column edge, no column is inserted and the
                // range is split at that column.
                splitCellRangeAtColumn(doc, table, cell, leftRange, splitColumn, event, sourceEvent);
            }
        }
    }
    
    /**
     * Splits a cell so that its right part starts -cutWidth into it. When the split falls inside a
     * grid column, a new column is added and every row is adjusted. Changes are written to
     * before/after, and undo edits are fired only when the document's undo flag is set.
     */
    private static void shiftCellsByWidth(Document2 doc, TableModel model,
                                          ElementContainer cell, float cutWidth,
                                          DocumentEvent before,
                                          DocumentEvent after,
                                          float tableFullWidth) {
        boolean merged = cell.isMerged();
        CellRange range = cell.getRange();
        int endCol = range.getEndColumn();
        int startCol = range.getStartColumn();
        BorderStyle border = cell.getHandler().getBorder(); // choice: Border is the cell border CellAttrModel.getBorder() returns (emo.style.BorderStyle); it goes back through setBorder and into insertRows(..., BorderStyle[] ...)
        int id = model.getSheetID();
        float cutCellWidth = 0.0F;
        SheetView ws = TableUtils.getSheetAt(doc, id);
        Object value = cell.getContent();
        int si = TableUtils.getSheetAt(doc, id).getCellAttrValue(range.r0(), range.c0(), 32708); // choice: the cell style index is attribute 32708, read with getCellAttrValue as the twin at 3126 (oldStyleIndex = view.getCellAttrValue(row, col, 32708))
        if (merged) {
            float w = 0.0F;
            for (int c = 0; c < startCol; c++) {
                w += model.getColumnWidthForGrid(c);
            }
            // Because cutWidth is negative here, difWidth is the width left of the cell plus the
            // cut width.
            float difWidth = w - cutWidth;
            float tableWidth = model.getWidth();
            // The cut reaches past the table. Either the cell's end column absorbs it, or the
            // overflow is added to the last table column. For example, w 100, cutWidth -50 and
            // table width 120 give difWidth 150, so 30 goes to the last column.
            if (difWidth > tableWidth) {
                int tableEndCol = model.getEndCol();
                if (startCol == tableEndCol) {
                    float cw = model.getColumnWidthForGrid(endCol)
                            - cutWidth;
                    model.setColumnWidthForGrid(endCol, cw);
                } else {
                    float cw = difWidth - tableWidth
                            + model.getColumnWidthForGrid(tableEndCol);
                    model.setColumnWidthForGrid(tableEndCol, cw);
                    CellRange range2;
                      range2 = new CellRange(range.getStartRow(), range.getStartColumn(),
                    		range.getEndRow(), model.getEndCol());
                    // The ContentEdit gets a clone of the old range and is fired before setRange,
                    // so undo restores the pre-change range. Every ContentEdit below follows this
                    // order.
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new ContentEdit(model, cell.getParent().getIndex(), cell.getIndex(), range.clone(),
                                1));
                    }
                    cell.setRange(range2);
                    range = range2;
                }
            } else {
                CellRange range2;
                range2 = new CellRange(range.getStartRow(), range.getStartColumn(),
                		range.getEndRow(), model.getEndCol());
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new ContentEdit(model, cell.getParent().getIndex(), cell.getIndex(), range.clone(),
                            1));
                }
                cell.setRange(range2);
                range = range2;
            }
        }
        float cellWidth = cell.getRawWidth(); // choice: -cutWidth is measured on the grid columns (findColumnForWidth), so the cell's width is the sum of its grid columns
        
        // A merged cell always goes on to the column split. An unmerged cell goes on only when the
        // cut width (-cutWidth) fits inside its content width and differs from it by at least 0.5.
        // Otherwise it drops to the border-based split in the final else.
        if (merged || -cutWidth <= cellWidth
                && Math.abs(-cutWidth - cellWidth) >= 0.5F) {
            int rowCount = range.getRowCount();
            int col = range.getStartColumn();
            int row = range.getStartRow();
            int endRow = range.getEndRow();
            TextStyle textStyle = TableUtils.getStyleCopy(doc, id, row, col);
            // These are captured before any column shifts, from the rows below the first at the
            // original endCol. The split loop later reads them by i - row - 1.
            ElementContainer[] other = null;
            BorderStyle[] ob = null;
            BorderStyle[] ob1 = null;
            CellAttrModel currentBorder = cell.getHandler(); // choice: the cell border model ElementContainer.getBorderStyle() returns (CellAttrModel, as TableCellUtil reads it)
            boolean ll = currentBorder.isLeftSet();
            int lw = currentBorder.getLeftWidth();
            boolean rl = currentBorder.isRightSet();
            ValueWrapper valueWrapper = getCellObject(
                    ws, row,
                    col);
            if (rowCount > 1) {
                other = new ElementContainer[rowCount - 1];
                ob1 = new BorderStyle[rowCount - 1];
                ob = new BorderStyle[rowCount - 1];
                for (int i = 0; i < other.length; ++i) {
                    other[i] = model.getCellForGrid(row + 1 + i, endCol);
                    ob[i] = other[i].getHandler().getBorder();
                    ElementContainer spanOwner = other[i].getOwner();
                    if (spanOwner != null) {
                        ob1[i] = spanOwner.getHandler().getBorder();
                    }
                }
            }
            
            // cutCellWidth sums whole grid columns from the range start up to stopColumn. It is
            // then compared with the requested cut width.
            int stopColumn = findColumnForWidth(model, range, -cutWidth);
            for (; col < stopColumn; ++col) {
                cutCellWidth += model.getColumnWidthForGrid(col);
            }
            
            float cutWidth1 = 0.0F;
            boolean isCut1 = isSignificantChange(cutCellWidth, -cutWidth);
            if (isCut1) {
            	// the cut falls inside a grid column: split that column in two
            	int rowCount1 = model.getRowCount();
            	// The cut lands inside column stopColumn. cutCellWidth becomes the part of the cut
            	// inside that column, and cutWidth1 is whatever remains of the getRowHeight value.
            	// For example, with -cutWidth 60 and 40 covered by whole columns, 20 stays in
            	// stopColumn; a getRowHeight value of 50 leaves 30 for the new column.
            	cutWidth1 = getRowHeight(doc, id, stopColumn);
                cutCellWidth = -cutWidth - cutCellWidth;
                cutWidth1 = cutWidth1 - cutCellWidth;
                shiftColumnsRight(doc, model, stopColumn, 1, before, after);
                int nextColumn = stopColumn + 1;
                Edit edit = insertRow(doc, id, nextColumn);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                }
                model.setColumnWidthForGrid(stopColumn, cutCellWidth);
                model.setColumnWidthForGrid(nextColumn, cutWidth1);
                
                // Rows inside the cell's span move to nextColumn and gain one column. Rows outside
                // it widen their cell at stopColumn so it covers both halves of the split column.
                for (int i = 0; i < rowCount1; ++i) {
                    if (i >= row && i <= endRow) {
                        if (i == row) {
                            CellRange cellRange = cell.getRange();
                            CellRange range2 = new CellRange(cellRange.getStartRow(),
                                    nextColumn, cellRange.getEndRow(),
                                    cellRange.getEndColumn() + 1);
                            if (doc.getUndoFlag()) {
                                ContentEdit cellEdit2 = new ContentEdit(model,
                                        cell.getParent().getIndex(),
                                        cell.getIndex(), cellRange.clone(),
                                        1);
                                doc.fireUndoableEditUpdate(cellEdit2);
                            }
                            // Content is cleared before the range moves. It is then put back from
                            // value and si, which were captured before any change.
                            cell.setValue((Object) null);
                            cell.setRange(range2);
                            before.addMergeInfo(createCellEdit(model, cell, after));
                            mergeCellRange(doc, id, range2);
                            setCellStyle(doc, id,
                            		range2.getStartRow(),
                            		range2.getStartColumn(), textStyle);
                            CellAttrModel border2 = cell.getHandler();
                            border2.setLeftSet(ll);
                            border2.setLeftWidth(lw);
                            border2.setRightSet(rl);
                            border2.setBorder(border);
                            border2.setWidth(cell.getWidth());
                            setCellObject(doc, id, cell, si, value);
                            setCellContent(doc, ws, // choice: the wrapper read with getCellObject goes back as the cell's value with setCellContent (twin: splitCell's removeCellValue)
                            		range2.r0(),
                            		range2.c0(), valueWrapper);
                        } else {
                            ElementContainer nextCell = other[i - row - 1];
                            ElementContainer other2 = nextCell.getOwner();
                            CellRange cellRange = nextCell.getRange();
                            CellRange range2 = new CellRange(i, nextColumn, i,
                                    cellRange.getEndColumn() + 1);
                            if (doc.getUndoFlag()) {
                                ContentEdit cellEdit2 = new ContentEdit(model,
                                        nextCell.getParent().getIndex(), nextCell.getIndex(),
                                        cellRange.clone(),
                                        1);
                                doc.fireUndoableEditUpdate(cellEdit2);
                            }
                            
                            nextCell.setRange(range2);
                            nextCell.getHandler().setBorder(ob[i - row - 1]);
                            before.addMergeInfo(createCellEdit(model, nextCell, after));
                            
                            // The owner of a span over this row is trimmed to end just left of
                            // nextColumn.
                            if (other2 != null) {
                                cellRange = other2.getRange();
                                CellRange cellRange2 = new CellRange(
                                        cellRange.getStartRow(),
                                        cellRange.getStartColumn(),
                                        cellRange.getEndRow(),
                                        range2.getStartColumn() - 1);
                                if (doc.getUndoFlag()) {
                                    ContentEdit cellEdit3 = new ContentEdit(
                                            model, other2.getParent().getIndex(),
                                            other2.getIndex(),
                                            cellRange.clone(),
                                            1);
                                    doc.fireUndoableEditUpdate(cellEdit3);
                                }
                                other2.setRange(cellRange2);
                                before
                                        .addMergeInfo(createCellEdit(
                                                model,
                                                other2, after));
                                mergeCellRange(doc, id, cellRange2);
                                CellAttrModel border3 = other2.getHandler();
                                border3.setBorder(ob1[i - row - 1]);
                            }
                        }
                    } else {
                        ElementContainer other2 = model.getCellForGrid(i,
                                stopColumn);
                        // Merged cells outside the span are not widened here.
                        if (other2 != null && !other2.isMerged()) {
                            CellRange cellRange = other2.getRange();
                            CellRange range2 = new CellRange(cellRange.getStartRow(),
                                    cellRange.getStartColumn(),
                                    cellRange.getEndRow(),
                                    cellRange.getEndColumn() + 1);
                            if (doc.getUndoFlag()) {
                                ContentEdit cellEdit2 = new ContentEdit(model,
                                        other2.getParent().getIndex(), other2.getIndex(),
                                        cellRange.clone(),
                                        1);
                                doc.fireUndoableEditUpdate(cellEdit2);
                            }
                            other2.setRange(range2);
                            mergeCellRange(doc, id, range2);
                        }
                    }
                }
                // The SpanEdit records the old and new end column before endCol is raised by one.
                if (doc.getUndoFlag()) {
                    SpanEdit spEdit = new SpanEdit(model, model.getEndCol(),
                            model.getEndCol() + 1, 2);
                    doc.fireUndoableEditUpdate(spEdit);
                }
                model.setEndCol(model.getEndCol() + 1);
                if (merged) {
                    TableAttributes ta = model.getTableAttr();
                    if (ta.isPercent()) {
                        // Percent widths are relative to tableFullWidth; for example, width 300 of
                        // 600 gives 50. With tableFullWidth at zero, float division gives infinity
                        // rather than an exception.
                        ta.setWidth(model.getWidth() * 100.0F / tableFullWidth);
                    } else {
                        ta.setWidth(model.getWidth());
                    }
                    // The merged cell is narrowed to its start column.
                    CellRange cellRange = cell.getRange();
                    cell.setRange(new CellRange(cellRange.getStartRow(),
                            cellRange.getStartColumn(), cellRange.getEndRow(),
                            cellRange.getStartColumn()));
                }
            } else {
                CellRange cellRange = cell.getRange();
                // rowCount is reused here to hold the column count.
                rowCount = cellRange.getColumnCount();
                col = cellRange.getStartColumn();
                endCol = cellRange.getEndColumn();
                if (merged) {
                    CellRange range2 = new CellRange(cellRange.getStartRow(), col,
                            cellRange.getEndRow(), model.getEndCol());
                    if (doc.getUndoFlag()) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                cell.getParent().getIndex(),
                                cell.getIndex(), cellRange.clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    cell.setRange(range2);
                    if (stopColumn <= col) {
                        return;
                    }
                } else if (rowCount <= 1 || stopColumn <= col
                        || stopColumn > endCol) {
                    return;
                }
                
                shiftCellsFromColumn(doc, model, cell, stopColumn,
                        before, after);
            }
        } else {
            // This is the minimum kept width: the larger of 2 and the top plus bottom border. For
            // example, top 1 and bottom 0.5 give 2, so a 10-wide cell is cut by -8. Cells no wider
            // than that are left alone.
            CellAttrModel b2 = cell.getHandler();
            float w1 = Math.max(2.0F, b2.getTop() + b2.getBottom());
            if (cellWidth > w1) {
                splitCellRange(doc, model, cell, -(cellWidth - w1), before,
                        after, tableFullWidth);
            }
        }
    }
    
    /**
     * Gives the part of the cell from stopColumn onward to the grid cells at stopColumn in each
     * row. The first row gets the content, style and borders; the other rows get only the range
     * and the border.
     */
    private static void shiftCellsFromColumn(Document2 doc, TableModel model,
                                             ElementContainer cell, int stopColumn,
                                             DocumentEvent before,
                                             DocumentEvent after) {
        BorderStyle border = cell.getHandler().getBorder();
        CellRange cellRange = cell.getRange();
        int index = model.getSheetID();
        TextStyle textStyle = TableUtils.getStyleCopy(doc, index, cellRange.getStartRow(), cellRange.getStartColumn());
        CellAttrModel bs = cell.getHandler();
        boolean ll = bs.isLeftSet();
        int lw = bs.getLeftWidth();
        boolean rl = bs.isRightSet();
        // The cell content must be a ComposeElement, or this cast throws ClassCastException.
        ComposeElement el = (ComposeElement) cell.getContent();
        int si = TableUtils.getSheetAt(doc, index).getCellAttrValue(cellRange.r0(), cellRange.c0(), 32708); // choice: the cell style index is attribute 32708, read with getCellAttrValue as the twin at 3126 (oldStyleIndex = view.getCellAttrValue(row, col, 32708))
        if (cellRange.getColumnCount() > 1 && cellRange.getStartColumn() < stopColumn) {
            int startRow = cellRange.getStartRow();
            int endRow = cellRange.getEndRow();
            for (int r = startRow; r <= endRow; r++) {
                ElementContainer other = model.getCellForGrid(r, stopColumn);
                if (r == startRow) {
                    CellRange modifiedRange;
                    modifiedRange = new CellRange(
                            cellRange.getStartRow(), stopColumn,
                            cellRange.getEndRow(), cellRange
                                    .getEndColumn());
                    mergeCellRange(doc, index, modifiedRange);
                    if (doc.getUndoFlag()) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                other.getParent().getIndex(),
                                other.getIndex(),
                                other.getRange().clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    other.setValue((Object) null);
                    other.setRange(modifiedRange);
                    before.addMergeInfo(createCellEdit(model, other, after));
                    setCellObject(doc, index,
                            other, si,
                            el);
                    setCellStyle(doc, index,
                    		modifiedRange.getStartRow(),
                    		modifiedRange.getStartColumn(), textStyle);
                    CellAttrModel b1 = other.getHandler();
                    b1.setWidth(other.getWidth());
                    b1.setLeftSet(ll);
                    b1.setLeftWidth(lw);
                    b1.setRightSet(rl);
                    b1.setBorder(border);
                } else {
                    CellRange modifiedRange;
                    modifiedRange = new CellRange(r, stopColumn, r,
                            cellRange.getEndColumn());
                    if (doc.getUndoFlag()) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                other.getParent().getIndex(),
                                other.getIndex(),
                                other.getRange().clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    other.setRange(modifiedRange);
                    other.getHandler().setBorder(border);
                    before.addMergeInfo(createCellEdit(model, other, after));
                }
            }
            
        }
    }
    
    /**
     * Copies border, text style, left/right edge state and then the text from cell to other. Both
     * cells are written to before/after.
     */
    static void copyCellFormat(Document2 doc, TableModel model,
            ElementContainer cell, ElementContainer other,
            DocumentEvent before,
            DocumentEvent after) {
        long of, ll;
        SheetView ws = TableUtils.getSheetAt(doc, model.getSheetID());
        other.clearContent();
        
        CellAttrModel b1 = cell.getHandler();
        BorderStyle border = b1.getBorder();
        
        TextStyle textStyle = TableUtils.getStyleCopy(ws, cell.getRange().getStartRow(), 
        		cell.getRange().getStartColumn());
        
        boolean ll1 = b1.isLeftSet(); // 左侧边线
        boolean rl1 = b1.isRightSet(); // 右侧边线

        CellRange ranage = other.getRange();
        int sr = ranage.getStartRow();
        int sc = ranage.getStartColumn();
        
        setCellStyleFromLib(doc, ws, sr, sc, textStyle);
        
        CellAttrModel be2 = other.getHandler();
        be2.setBorder(border);
        // A left edge set on cell moves its width to other and is zeroed on cell. Otherwise a left
        // edge on other is dropped and its content cleared.
        if (ll1) {
            int w = b1.getLeftWidth();
            b1.setLeftWidth(0);
            be2.setLeftWidth(w);
        } else {
            if (be2.isLeftSet()) {
                be2.setLeftWidth(0);
                other.clearContent();
            }
        }
        // A right edge moves from cell to other along with cell's value, which is cleared in cell.
        if (rl1) {
            Object obj = cell.getValue();
            CellRange cellRange = cell.getRange();
            b1.setRightSet(false);
            setCellContent(doc, ws, cellRange.r0(), cellRange.c0(), (Object) null);
            
            be2.setRightSet(true);
            setCellContent(doc, ws, sr, sc, obj);
        } else if (be2.isRightSet()) {
            be2.setRightSet(false);
            setCellContent(doc, ws, sr, sc, (Object) null);
        }
        before.addMergeInfo(createCellEdit(model, cell, after));
        before.addMergeInfo(createCellEdit(model, other, after));
        if (ranage.getRowCount() > 1) {
            int er = ranage.getEndRow();
            for (int i = sr + 1; i <= er; ++i) {
                CellAttrModel bb = model.getCellForGrid(i, sc).getHandler();
                bb.setBorder(border);
            }
        }
        // Locked cells keep their formatting change but get no content copy.
        if (cell.isLocked()) {
            return;
        }
        ClipItem ci = ClipBoard.createClipItem();
        SheetNode node = new SheetNode();
        node.setFlagC(true);
        ci.setOwner(node); // choice: the copy root doc.copy fills (WPDocument.buildClipboard reads getOwner), as WPShapeMediator
        of = cell.getStartOffset();
        ll = cell.getEndOffset();
        // The link-dirty flag is set only for the duration of this copy and paste.
        LinkOptions.setLinkDirty(true);
        doc.copy(of, ll - of, ci);
        // The paste goes one before other's end offset.
        doc.paste(other.getEndOffset() - 1L, ci);
        ci.clearAll();
        LinkOptions.setLinkDirty(false);
    }
    
    /**
     * Lists every cell of rows firstRow to secondRow as {row, 0, last cell index} for
     * refreshBlock. secondRow must not come before firstRow, or the array size is negative and the
     * allocation throws.
     */
    private static void adjustRowSpan(Document2 doc, TableModel model, RowElement firstRow,
            RowElement secondRow) {
        int r1 = firstRow.getIndex();
        int r2 = secondRow.getIndex();
        int[][] rpt = new int[r2 - r1 + 1][3];
        for (int i = r1; i <= r2; ++i) {
            int j = i - r1;
            rpt[j][0] = i;
            rpt[j][1] = 0;
            rpt[j][2] = model.getRow(i).getChildrenCount() - 1;
        }
        refreshBlock(doc, model, rpt);
    }
    
    /**
     * Moves all cell ranges so that the table starts at grid row 0, column 0, then removes the
     * emptied leading columns.
     */
    static void shiftCellRanges(Document2 doc, TableModel model,
            DocumentEvent before, DocumentEvent after,
            boolean flag) {
        int i, j, k;
        int rows = model.getRows().size();
        // col becomes the smallest start column of each row's first cell; row comes only from row
        // 0. For example, first cells at columns 2, 1 and 3 give col 1, and every range moves left
        // by 1.
        int col = Integer.MAX_VALUE;
        int row = Integer.MAX_VALUE;
        for (i = 0; i < rows; i++) {
            RowElement rowElem = model.getRow(i);
            ElementContainer cellObj = rowElem.getCell(0);
            col = Math.min(cellObj.getRange().c0(), col);
            if (i == 0) {
                row = Math.min(cellObj.getRange().r0(), row);
            }
        }
        if (col > 0 || row > 0) {
            for (i = 0; i < rows; i++) {
                RowElement rowElem = model.getRow(i);
                int cellCount = rowElem.getChildrenCount();
                for (j = 0; j < cellCount; j++) {
                    ElementContainer cellObj = rowElem.getCell(j);
                    CellRange cellRange = cellObj.getRange();
                    CellRange range2 = new CellRange(cellRange.r0() - row,
                            cellRange.c0() - col,
                            cellRange.r1() - row,
                            cellRange.c1() - col);
                    // ContentEdits are fired only when flag is set as well as the undo flag.
                    if (doc.getUndoFlag() && flag) {
                        ContentEdit cellEdit2 = new ContentEdit(model,
                                cellObj.getParent().getIndex(),
                                cellObj.getIndex(),
                                cellObj.getRange().clone(),
                                1);
                        doc.fireUndoableEditUpdate(cellEdit2);
                    }
                    cellObj.setRange(range2);
                }
            }
        }
        int si = model.getSheetID();
        
        // The leading empty columns are deleted, and their summed width is then passed to
        // TableCellFormats.adjustSurroundedPosition.
        if (col > 0) {
            Edit edit;
            float w = 0.0F;
            for (k = 0; k < col; k++) {
                w += model.getColumnWidthForGrid(k);
            }
            edit = deleteColumns(doc, si, 0, col);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(edit);
            }
            TableCellFormats.adjustSurroundedPosition(model, w); // choice: the table moves by the deleted columns' width (TableCellFormats' position adjuster, (TableModel, float), called nowhere else)
        }
        if (row > 0) {
            Edit edit = deleteSheetRows(doc, si, 0, row);
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(edit);
            }
        }
    }
    
    /**
     * Adds rows next to row range[0]: below it at the row's end offset, or above it at its start
     * offset when above is true. ll is the row's length in both cases.
     */
    static void moveRowCells(Document2 doc, TableModel model, int[] range,
            boolean above) {
        long sp;
        long ll;
        if (!above) {
            sp = model.getRow(range[0]).getEndOffset();
            ll = model.getRow(range[0]).getEndOffset() - model.getRow(range[0])
                    .getStartOffset();
        } else {
            sp = model.getRow(range[0]).getStartOffset();
            ll = model.getRow(range[0]).getEndOffset() - model.getRow(range[0])
                    .getStartOffset();
        }
        boolean[] flags = getRowFlags(model, range[0], above);
        ListHandler listHandler = FUtilities.existHandler(
                5, doc)
                ? (ListHandler) doc.getHandler(5) : null;
        ArrayList<Integer> listContent = null;
        // The write lock covers every model change and is always released in finally.
        try {
            doc.writeLock();
            DocumentEvent before = createSpecialEvent2(doc,
                    sp, ll, 1);
            DocumentEvent after = null;
            // The 'after' writer exists only with undo on. Its TableOpEdit is fired before the
            // changes, and the edit with 'before' is fired after them.
            if (doc.getUndoFlag()) {
                after = createSpecialEvent2(doc, sp, ll, 2);
                doc.fireUndoableEditUpdate(new TableOpEdit(model, after,
                        9, 0));
                if (listHandler != null) {
                    listContent = new ArrayList<Integer>();
                    boolean n = false;
                    doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, listContent, n));
                }
            }
            
            // Borders are read from span owners before ranges change, for insertRows to apply.
            RowElement row = model.getRow(range[0]);
            int cc = row.getChildrenCount();
            BorderStyle[] borders = new BorderStyle[cc];
            for (int i = 0; i < cc; i++) {
                ElementContainer cell = row.getCell(i);
                ElementContainer spanOwner = cell.getOwner();
                borders[i] = spanOwner.getHandler().getBorder();
            }
            
            // Spans are extended first, then rows are inserted and moved down, and only then are
            // merge attributes refreshed.
            shiftRowCellRanges(doc, model, range, above, before, after);
            
            TableStructureEditor.insertRows(doc, model, range, sp, flags,
                    above, borders, before, after);
            
            shiftRowsDown(doc, model, range, above);
            
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpEdit(model, before,
                        9, 1));
            }
            refreshMergeAttributes(doc, model);
            
            if (listContent != null) {
                // The list selection covers the offsets sp to sp + ll.
                long[] content = { 1L, 0L, sp, sp + ll, };
                BNUtility.getSelectListArray(doc, listContent, content);
            }
            clearCellContent(doc, model, before);
        } finally {
            doc.writeUnlock();
        }
    }

    /**
     * Extends, by range[2] rows, the span owners of the first range[1] cells in row range[0].
     */
    private static void shiftRowCellRanges(Document2 doc, TableModel model,
            int[] range, boolean above,
            DocumentEvent before,
            DocumentEvent after) {
        if (above) {
            for (int i = 0; i < range[1]; ++i) {
                ElementContainer cell = model.getCell(range[0], i);
                if (!cell.isEmpty()) { // choice: the covered-cell and span-owner tests of the twin getRowFlags (isEmpty, getOwner end row, rowCount > 1)
                    continue;
                }
                ElementContainer cellOwerner = cell.getOwner();
                CellRange cellRange = cellOwerner.getRange();
                CellRange cellRange2 = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(),
                        cellRange.getEndRow() + range[2],
                        cellRange.getEndColumn());
                if (doc.getUndoFlag()) {
                    ContentEdit cellEdit2 = new ContentEdit(model,
                            cellOwerner.getParent().getIndex(),
                            cellOwerner.getIndex(),
                            cellOwerner.getRange().clone(),
                            1);
                    doc.fireUndoableEditUpdate(cellEdit2);
                }
                cellOwerner.setRange(cellRange2);
                // before may be null, in which case no cell edit is written.
                if (before != null) {
                    before.addMergeInfo(createCellEdit(model, cellOwerner,
                            after));
                }
            }
        } else {
            for (int i = 0; i < range[1]; ++i) {
                ElementContainer cell = model.getCell(range[0], i);
                ElementContainer cellOwerner = cell.getOwner();
                // Below the row, an owner is extended only if the cell is merged right and ends
                // above its owner's end row, or is merged down over more than one row.
                if ((!cell.isEmpty() || cell.getRange().getEndRow() == cellOwerner
                        .getRange().getEndRow())
                        && (!cell.isMasterCell() || cell.getRange()
                                .getRowCount() <= 1)) {
                    continue;
                }
                CellRange cellRange = cellOwerner.getRange();
                CellRange cellRange2 = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(),
                        cellRange.getEndRow() + range[2],
                        cellRange.getEndColumn());
                if (doc.getUndoFlag()) {
                    ContentEdit cellEdit2 = new ContentEdit(model,
                            cellOwerner.getParent().getIndex(),
                            cellOwerner.getIndex(),
                            cellOwerner.getRange().clone(),
                            1);
                    doc.fireUndoableEditUpdate(cellEdit2);
                }
                cellOwerner.setRange(cellRange2);
                if (before != null) {
                    before.addMergeInfo(createCellEdit(model, cellOwerner,
                            after));
                }
            }
        }
    }
    public static void updateCellRange(Document2 paramDocument2,
                                       TableModel paramTableModel,
                                       ElementContainer[] paramArrayOfElementContainer,
                                       float paramFloat1,
                                       float paramFloat2)
    {
        int i = paramArrayOfElementContainer.length;
        if (i == 0)
        {
            return;
        }
        // A single cell goes straight to resizeCell and skips every step below.
        if (i == 1)
        {
            resizeCell(paramDocument2, paramTableModel, paramArrayOfElementContainer[0], paramFloat1, paramFloat2);
            return;
        }
        if (!canExpandCells(paramTableModel, paramArrayOfElementContainer, paramFloat1))
        {
            return;
        }
        long startOffset = paramArrayOfElementContainer[0].getStartOffset();
        // The affected span runs from the first cell's start to the last cell's end, so the cells
        // are expected in document order.
        long endOffset = paramArrayOfElementContainer[(i - 1)].getEndOffset();
        // ranges of merged cells touched by the operation, re-checked after the lock is released
        Vector vector = new Vector();
        try
        {
            paramDocument2.writeLock();
            DocumentEvent event = createSpecialEvent2(paramDocument2, startOffset, endOffset - startOffset, 4);
            // Stays null when undo is off, and the helpers below receive it as null.
            DocumentEvent event2 = null;
            if (paramDocument2.getUndoFlag())
            {
                event2 = createSpecialEvent2(paramDocument2, startOffset, endOffset - startOffset, 4);
                paramDocument2.fireUndoableEditUpdate(new TableOpEdit(paramTableModel, event2, 9, 0));
            }
            for (int k = i - 1; k >= 0; k--)
            {
                ElementContainer cell = paramArrayOfElementContainer[k];
                CellRange range = cell.getRange();
                ElementContainer origin = cell.getOwner();
                if (origin != null)
                {
                    CellRange original = origin.getRange();
                    // A row-spanning owner taller than this cell continues below it, so the part
                    // to split starts on the grid row after this cell's end row, in the owner's
                    // last column.
                    if ((origin.isMasterCell()) && (original.getRowCount() > range.getRowCount()))
                    {
                        ElementContainer verticalOrigin = paramTableModel.getCellForGrid(range.getEndRow() + 1, original.getEndColumn());
                        if ((verticalOrigin != null) && (verticalOrigin.isEmpty())) {
                            // Ranges are cloned here, before the second loop splits any cell, so
                            // the copies keep the merged areas as they were when the operation
                            // started.
                            vector.add(verticalOrigin.getOwner().getRange().clone());
                        }
                    }
                    else if ((origin != null) && (origin.isEmpty()))
                    {
                        vector.add(origin.getOwner().getRange().clone());
                    }
                }
            }
            for (int k = i - 1; k >= 0; k--)
            {
                ElementContainer cell = paramArrayOfElementContainer[k];
                CellRange range = cell.getRange();
                ElementContainer origin = cell.getOwner();
                if (origin != null)
                {
                    CellRange original = origin.getRange();
                    if ((origin.isMasterCell()) && (original.getRowCount() > range.getRowCount()))
                    {
                        int row = range.getEndRow() + 1;
                        ElementContainer verticalOrigin = paramTableModel.getCellForGrid(row, original.getEndColumn());
                        if ((verticalOrigin != null) && (verticalOrigin.isEmpty())) {
                            splitCellAt(paramDocument2, paramTableModel, verticalOrigin, row, event, event2);
                        }
                    }
                    else if ((origin != null) && (origin.isEmpty()))
                    {
                        splitCellAt(paramDocument2, paramTableModel, origin, origin.getParent().getIndex(), event, event2);
                    }
                }
                // Only a positive amount widens through adjustCellWidth; zero and negative amounts
                // both go to splitCellRange.
                if (paramFloat1 > 0.0F) {
                    adjustCellWidth(paramDocument2, paramTableModel, cell, paramFloat1, event, event2);
                } else {
                    splitCellRange(paramDocument2, paramTableModel, cell, paramFloat1, event, event2, paramFloat2);
                }
            }
            cutCellsBetween(paramDocument2, paramTableModel, event, event2, true);
            resetLayout(paramTableModel, paramFloat2);
            TableUtils.fitTableWidth(paramTableModel, paramFloat2); // choice: twin of the resetLayout + applyTableWidth passage (paramFloat2 is the full width splitCellRange takes)
            refreshMergeAttributes(paramDocument2, paramTableModel);
            if (paramDocument2.getUndoFlag()) {
                paramDocument2.fireUndoableEditUpdate(new TableOpEdit(paramTableModel, event, 9, 1));
            }
            // Cell content is cleared only when the event collected ranges during the steps above.
            if (event.getRanges() != null) {
                clearCellContent(paramDocument2, paramTableModel, event);
            }
        }
        finally
        {
            // Released even when a step above throws; the exception then propagates and the
            // re-check below does not run.
            paramDocument2.writeUnlock();
        }
        // Runs after the lock is released. Each saved range is looked up again, keeping its own
        // rows but taking its columns from the merge now found at its top-left cell.
        int k = vector.size();
        if (k > 0) {
            for (int m = 0; m < k; m++)
            {
                CellRange range = (CellRange)vector.get(m);
                ElementContainer origin = paramTableModel.getCellForGrid(range.getStartRow(), range.getStartColumn());
                if (origin != null)
                {
                    CellRange mergeRange = origin.getOwner().getRange();
                    int rowStart = range.getStartRow();
                    int colStart = mergeRange.getStartColumn();
                    int rowEnd = range.getEndRow();
                    int colEnd = mergeRange.getEndColumn();
                    if (isRangeRectangular(paramTableModel, rowStart, colStart, rowEnd, colEnd)) {
                        findSplitBoundary(paramDocument2, paramTableModel, rowStart, colStart, rowEnd, colEnd, false, true);
                    }
                }
            }
        }
    }

    /**
     * Each entry is {row, first cell, last cell}. Rows and cells are visited from last to first,
     * so deleting one cell's text does not move the offsets of cells still to be visited.
     */
    public static void deleteCellRanges(Document2 paramDocument2, TableModel paramTableModel, int[][] paramArrayOfInt)
    {
        for (int i = paramArrayOfInt.length - 1; i >= 0; i--)
        {
            RowElement row = paramTableModel.getRow(paramArrayOfInt[i][0]);
            int j = paramArrayOfInt[i][1];
            for (int k = paramArrayOfInt[i][2]; k >= j; k--) {
                if (row != null)
                {
                    ElementContainer cell = row.getCellAt(k);
                    if ((cell != null) && (!cell.isEmpty()))
                    {
                        long start = cell.getStartOffset();
                        long end = cell.getEndOffset();
                        if (end > start)
                        {
                            // Tracking is switched off only around the deletion, and switched back
                            // on only if it was on before.
                            boolean bool = paramDocument2.isTrackRevisions();
                            if (bool) {
                        paramDocument2.setTrackRevisions(false);
                    }
                    ((WPDocument)paramDocument2).deleteRange(start, end - start);
                    if (bool) {
                        paramDocument2.setTrackRevisions(true);
                    }
                        }
                    }
                }
            }
        }
    }

    private static void adjustRowWidths(Document2 paramDocument2,
                                        TableModel paramTableModel,
                                        int[][] paramArrayOfInt,
                                        int paramInt,
                                        DocumentEvent paramDocumentEvent1,
                                        DocumentEvent paramDocumentEvent2)
    {
        for (int i = paramArrayOfInt.length - 1; i >= 0; i--) {
            RowElement row = paramTableModel.getRow(paramArrayOfInt[i][0]);
            int j = paramArrayOfInt[i][1];
            for (int k = paramArrayOfInt[i][2]; k >= j; k--)
            {
                ElementContainer cell = row.getCellAt(k);
                if (!cell.isEmpty())
                {
                    float h = cell.getWidth(); // choice: the split size is the cell width (the column is widened by w - h)
                    // Each part needs at least 16. With paramInt 3 the minimum is 48, so a cell of
                    // size 40 widens its last column by 8 and is then treated as 48.
                    float w = paramInt * 16;
                    if (h < w)
                    {
                        int col = cell.getRange().getEndColumn();
                        float colWidth = paramTableModel.getColumnWidthForGrid(col);
                        paramTableModel.setColumnWidthForGrid(col, colWidth + (w - h));
                        h = w;
                    }
                    // The step is computed once and stays fixed. With 48 and 3 parts the first cut
                    // is at 32, and after that the size is read again from the returned cell.
                    float step = h / paramInt;
                    for (int m = 0; m < paramInt - 1; m++)
                    {
                        cell = splitCellAtWidth(paramDocument2, paramTableModel, cell, h - step, paramDocumentEvent1, paramDocumentEvent2);
                        if (cell != null) {
                            h = cell.getWidth();
                        }
                    }
                }
            }
        }
    }

    static void updateRangeBorders(Document2 paramDocument2,
                                           TableModel paramTableModel,
                                           int[][] paramArrayOfInt,
                                           DocumentEvent paramDocumentEvent1,
                                           DocumentEvent paramDocumentEvent2) {
        if (paramArrayOfInt == null) {
            return;
        }
        int i = paramArrayOfInt.length;
        if (i == 0) {
            return;
        }
        for (int j = 0; j < i; j++)
        {
            // Each entry is {start row, end row, cell index in the start row}. The columns come
            // from that cell's range, and only rectangular areas are moved.
            int k = paramArrayOfInt[j][0];
            int m = paramArrayOfInt[j][1];
            CellRange range = paramTableModel.getCell(paramArrayOfInt[j][0], paramArrayOfInt[j][2]).getRange();
            int n = range.getStartColumn();
            int i1 = range.getEndColumn();
            if (isRangeRectangular(paramTableModel, k, n, m, i1)) {
                moveCellRange(paramDocument2, paramTableModel, k, n, m, i1, false, true, paramDocumentEvent1, paramDocumentEvent2);
            }
        }
    }

    public static void applyRangeChanges(Document2 paramDocument2, long[] paramArrayOfLong)
    {
        TableModel tableModel = TableUtils.findTableForRange(paramDocument2, paramArrayOfLong);
        if (tableModel == null) {
            return;
        }
        int[][] rangeData = buildRowRanges(paramDocument2, tableModel, paramArrayOfLong);
        // With revisions tracked and content type 0 to 5, only the revision marks inside the cells
        // are removed, and the table structure is kept.
        if ((paramDocument2.isTrackRevisions()) && (paramDocument2.getContentType() >= 0) && (paramDocument2.getContentType() <= 5))
        {
            for (int i = rangeData.length - 1; i >= 0; i--)
            {
                RowElement row = tableModel.getRow(rangeData[i][0]);
                int j = rangeData[i][1];
                for (int k = rangeData[i][2]; k >= j; k--) {
                    if (row != null)
                    {
                        ElementContainer cell = row.getCellAt(k);
                        if (cell != null)
                        {
                            long start = cell.getStartOffset();
                            long end = cell.getEndOffset();
                            if (end > start) {
                                ((WPDocument)paramDocument2).getRevisionEditor().remove(start, end - start);
                            }
                        }
                    }
                }
            }
            return;
        }
        // When the ranges name as many rows as the table has children, the whole table is deleted
        // instead of its rows.
        if (rangeData.length == tableModel.getChildrenCount()) {
            deleteSelection(tableModel);
        } else {
            removeRows(paramDocument2, tableModel, rangeData);
        }
    }

    public static void applyRangeChange(Document2 paramDocument2, long[] paramArrayOfLong, boolean paramBoolean)
    {
        TableModel tableModel = TableUtils.findTableForRange(paramDocument2, paramArrayOfLong);
        if (tableModel == null) {
            return;
        }
        int[] arrayOfInt = getRowRangeOfOffsets(tableModel, paramDocument2, paramArrayOfLong, paramBoolean, false);
        moveRowCells(paramDocument2, tableModel, arrayOfInt, paramBoolean); // choice: twin TableOperations.updateRowsAt (same row range, then moveRowCells)
    }

    private static void swapEntries(int[][][] rangeSets, int indexA, int indexB)
    {
        int[][] temp = rangeSets[indexA];
        rangeSets[indexA] = rangeSets[indexB];
        rangeSets[indexB] = temp;
    }

    /**
     * True when the values are 1 or more apart, and also for NaN. For example, 2.0 and 2.9 count
     * as equal, while 2.0 and 3.0 differ.
     */
    private static boolean differs(float valueA, float valueB)
    {
        return !(Math.abs(valueB - valueA) < 1.0F);
    }

    /**
     * The first entry is the reference row. Each later row whose last cell ends past columnEnd
     * must have a cell ending exactly at columnEnd; rows ending at or before it pass.
     */
    static boolean isColumnAligned2(TableModel tableModel, int[][] rowRanges, ElementContainer cell)
    {
        int columnEnd = cell.getRange().getEndColumn();
        int rowCount = rowRanges.length;
        for (int rowIndex = 1; rowIndex < rowCount; rowIndex++) {
            RowElement row = tableModel.getRow(rowRanges[rowIndex][0]);
            ElementContainer lastCell = row.getCellAt(row.getChildrenCount() - 1);
            if (columnEnd < lastCell.getRange().getEndColumn()) {
                ElementContainer cellAtColumn = tableModel.getCellForGrid(rowRanges[rowIndex][0], columnEnd);
                if (cellAtColumn == null) {
                    return false;
                }
                if (cellAtColumn.getRange().getEndColumn() != columnEnd) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Source rows fill the first entries and target rows follow from their row 0. With 3 source
     * and 2 target rows, entries 3 and 4 are target rows 0 and 1.
     */
    private static CellAttribute[] collectSheetRows(Document2 sourceDocument, TableModel sourceModel, TableModel targetModel)
    {
        int sourceRowCount = sourceModel.getRowCount();
        int totalRows = sourceRowCount + targetModel.getRowCount();
        CellAttribute[] rowAttributes = new CellAttribute[totalRows];
        SheetView sourceWorkbook = TableUtils.getSheetAt(sourceDocument, sourceModel.getSheetID());
        SheetView targetWorkbook = TableUtils.getSheetAt(sourceDocument, targetModel.getSheetID());
        for (int i = 0; i < totalRows; i++) {
            CellAttribute attr = null;
            if (i < sourceRowCount) {
                attr = sourceWorkbook.getCellAt(i, -1); // choice: the row head cell (col -1) that setRowAttributes writes back with setCellAttribute(row, -1, ca, 1); getCellAt reads the same grid slot
            } else {
                attr = targetWorkbook.getCellAt(i - sourceRowCount, -1);
            }
            rowAttributes[i] = attr;
        }
        return rowAttributes;
    }

    /**
     * One flag per cell, by its index in the row; a flagged cell gets no content in the new rows.
     * With selectMain, covered cells are flagged. Otherwise the flagged cells are covered cells
     * whose end row differs from their main cell's end row, and main cells spanning more than one
     * row. The unflagged cells are the ones prepareRowOperation counts into info[3].
     */
    private static boolean[] getRowFlags(TableModel tableModel, int rowIndex, boolean selectMain)
    {
        RowElement row = tableModel.getRow(rowIndex);
        int cellCount = row.getChildrenCount();
        boolean[] flags = new boolean[cellCount];
        for (int i = 0; i < cellCount; i++)
        {
            ElementContainer cell = row.getCellAt(i);
            if (selectMain) {
                if (cell.isEmpty()) {
                    flags[i] = true;
                }
            } else if (cell.isEmpty()) {
                ElementContainer mainCell = cell.getOwner();
                if (cell.getRange().getEndRow() != mainCell.getRange().getEndRow()) {
                    flags[i] = true;
                }
            } else if (cell.getRange().getRowCount() > 1) {
                flags[i] = true;
            }
        }
        return flags;
    }

    static int[][] collectMergeSpans(TableModel tableModel, int[][] rowRanges)
    {
        int rowCount = rowRanges.length;
        ArrayList spans = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            // Starts one cell before the range's first cell when there is one, and stops before
            // the cell in slot 2.
            int startCell = rowRanges[i][1] > 0 ? rowRanges[i][1] - 1 : rowRanges[i][1];
            for (int j = startCell; j < rowRanges[i][2]; j++) {
                ElementContainer cell = tableModel.getCell(rowRanges[i][0], j);
                CellRange range = cell.getRange();
                if ((cell.isMasterCell()) && (range.getRowCount() > 1)) {
                    spans.add(new int[] { range.getStartRow(), range.getEndRow(), cell.getIndex() });
                }
            }
        }
        int spanCount = spans.size();
        if (spanCount > 0) {
            int[][] spanArray = new int[spanCount][3];
            for (int k = 0; k < spanCount; k++) {
                spanArray[k] = ((int[])spans.get(k));
            }
            return spanArray;
        }
        // Returns null, not an empty array, when no span is found.
        return null;
    }

    /**
     * The cells the selection ranges (start and end offset pairs) cover in the table, row by row
     * as mapOffsetsToRows gives them (row end marks left out).
     */
    public static ElementContainer[] getSelectedCells(Document2 doc, TableModel table, long[] ranges) {
        if (table == null || ranges == null || ranges.length < 2) {
            return new ElementContainer[0];
        }
        ArrayList<ElementContainer> cells = new ArrayList<ElementContainer>();
        int[][] runs = mapOffsetsToRows(doc, table, ranges);
        for (int i = 0; i < runs.length; i++) {
            RowElement row = table.getRow(runs[i][0]);
            for (int c = runs[i][1]; row != null && c <= runs[i][2]; c++) {
                ElementContainer cell = row.getCell(c);
                if (cell != null && !cell.isLastChild() && !cells.contains(cell)) {
                    cells.add(cell);
                }
            }
        }
        return cells.toArray(new ElementContainer[cells.size()]);
    }

    /**
     * The cell at the first offset of the ranges (after a merge, the merged cell), or null when that
     * offset lies in no table.
     */
    public static ElementContainer getFirstCell(Document2 doc, long[] ranges) {
        if (ranges == null || ranges.length == 0) {
            return null;
        }
        TableModel table = TableUtils.getTableContaining(ranges[0], doc);
        return table == null ? null : table.getCell(ranges[0], doc);
    }

    public static int[][] mapOffsetsToRows(Document2 paramDocument2, TableModel paramTableModel, long[] paramArrayOfLong)
    {
        // Offsets come in start and end pairs; an odd last value is ignored.
        int i = paramArrayOfLong.length / 2;
        int[][] arrayOfInt = new int[i][3];
        for (int j = 0; j < i; j++)
        {
            int k = paramTableModel.getElemIndex(paramDocument2, paramArrayOfLong[(j * 2)]);
            RowElement localRowElement = paramTableModel.getRow(k);
            int m = localRowElement.getChildrenCount();
            int n = localRowElement.getElemIndex(paramDocument2, paramArrayOfLong[(j * 2)]);
            // an empty selection uses its start offset, otherwise the last offset inside it
            long l = paramArrayOfLong[(j * 2)];
            if (paramArrayOfLong[(j * 2 + 1)] > paramArrayOfLong[(j * 2)]) {
                l = paramArrayOfLong[(j * 2 + 1)] - 1L;
            }
            int i1 = localRowElement.getElemIndex(paramDocument2, l);
            arrayOfInt[j][0] = k;
            arrayOfInt[j][1] = n;
            // The end index stays on the last child only when the range starts there; otherwise it
            // is capped at m - 2. With 5 children, a start in cell 1 and an end in cell 4 give
            // {row, 1, 3}.
            arrayOfInt[j][2] = (n == m - 1 ? m - 1 : Math.min(i1, m - 2));
        }
        return arrayOfInt;
    }

    static long[][] getRowOffsets(TableModel tableModel, int[] rowSelection, boolean flag) {
        int columnIndex = flag ? rowSelection[0] : rowSelection[0] + 1;
        int startRow = tableModel.getStartRow();
        int endRow = tableModel.getEndRow();
        int rowCount = tableModel.getRowCount();
        // The array is sized by row count but indexed by absolute row number, so startRow to
        // endRow must lie below rowCount. Rows outside that span and rows with no cell stay {0,
        // 0}.
        long[][] offsets = new long[rowCount][2];
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            ElementContainer cell = tableModel.getCellForGrid(rowIndex, columnIndex);
            if (cell == null) {
                offsets[rowIndex][0] = 0L;
                offsets[rowIndex][1] = 0L;
            } else {
                offsets[rowIndex][0] = cell.getStartOffset();
                // The second slot holds the cell's index in its row, not an end offset.
                offsets[rowIndex][1] = cell.getIndex();
            }
        }
        return offsets;
    }

    // Joins ranges of the same row; the second array holds the ranges that were joined across a gap.
    private static int[][][] splitOverlappingRanges(int[][] paramArrayOfInt)
    {
        int[][] arrayOfInt1 = null;
        int i = paramArrayOfInt.length;
        int[][] arrayOfInt2 = new int[i][3];
        boolean bool = false;
        int lastIndex = i - 1;
        // Entries for the same row must be adjacent to be joined, so the input is expected sorted
        // by row. The input is reordered in place: each absorbed entry is moved toward the end and
        // dropped from the count.
        for (int k = i - 1; k > 0; k--)
        {
            if (paramArrayOfInt[k][0] == paramArrayOfInt[(k - 1)][0])
            {
                int m = paramArrayOfInt[(k - 1)][1];
                int n = paramArrayOfInt[k][1];
                int i1 = paramArrayOfInt[(k - 1)][2];
                int i2 = paramArrayOfInt[k][2];
                paramArrayOfInt[(k - 1)][1] = Math.min(paramArrayOfInt[k][1], paramArrayOfInt[(k - 1)][1]);
                paramArrayOfInt[(k - 1)][2] = Math.max(paramArrayOfInt[k][2], paramArrayOfInt[(k - 1)][2]);
                for (int j = k; j < lastIndex; j++) {
                    swapRows(paramArrayOfInt, j, j + 1);
                }
                i--;
                // Ranges that touch, or where one contains the other, are joined without being
                // recorded.
                if ((Math.abs(i1 - n) == 1) || (Math.abs(m - i2) == 1) || (
                        (m <= n) &&
                                (i1 >= i2)) || (
                        (m >= n) &&
                                (i1 <= i2))) {
                } else {
                    arrayOfInt2[k] = paramArrayOfInt[k];
                    bool = true;
                }
            }
        }
        arrayOfInt1 = new int[i][3];
        System.arraycopy(paramArrayOfInt, 0, arrayOfInt1, 0, i);
        if (bool) {
            return new int[][][] { arrayOfInt1, arrayOfInt2 };
        }
        // The result holds one array when no gap join happened and two otherwise. The second array
        // keeps the original length, with untouched slots left as {0, 0, 0}.
        return new int[][][] { arrayOfInt1 };
    }

    /**
     * Returns the smallest merge-owner height among grid cells in the range's first column over
     * all its rows; a one-row range gives its own owner's height. The cell must have a merge
     * owner.
     */
    private static float getMinRowHeight(TableModel paramTableModel, ElementContainer paramElementContainer)
    {
        CellRange localCellRange = paramElementContainer.getRange();
        int i = localCellRange.getStartRow();
        int j = localCellRange.getEndRow();
        float height = paramElementContainer.getOwner().getHeight();
        if (j > i)
        {
            int k = localCellRange.getStartColumn();
            for (int m = i + 1; m <= j; m++)
            {
                ElementContainer localElementContainer = paramTableModel.getCellForGrid(m, k);
                if (localElementContainer != null) {
                    height = Math.min(localElementContainer.getOwner().getHeight(), height);
                }
            }
        }
        return height;
    }

    // Inserts a paragraph mark at the table start, or right before it when the table does not
    // begin its parent and is not preceded by another table or a default-formatted paragraph.
    private static long insertParagraphBreak(Document2 paramDocument2, TableModel paramTableModel)
    {
        long offset = paramTableModel.getStartOffset();
        TableModel parentElement = (TableModel)paramTableModel.getParent();
        long parentStart = -1L;
        if (parentElement == null) {
            parentStart = ElementFactory.getElementAtOffset(paramDocument2, offset).getStartOffset(paramDocument2); // choice: the top element holding the table, as at line 2804 (the same pair of branches: top element vs the parent cell's content)
        } else {
            parentStart = ((ComposeElement)parentElement.getCell(offset, paramDocument2).getContent()).getStartOffset(paramDocument2); // choice: the cell's ComposeElement is its content, as (ComposeElement) cell.getContent() at line 7025
        }
        boolean parentBoundary = offset == parentStart;
        long previousOffset = offset - 1L;
        TableModel previousTable = TableUtils.getTableContaining(previousOffset, paramDocument2);
        // Any start not preceded by a table counts as a boundary. So a prefix mark is written only
        // after another table that does not end where this one starts and whose paragraph there is
        // not default-formatted.
        if ((previousTable == null) && (paramTableModel != null)) {
            parentBoundary = true;
        }
        boolean previousBoundary = (!parentBoundary) && (previousTable != null) && (previousTable.getEndOffset() == paramTableModel.getStartOffset());
        boolean previousDefaultFormat = (!(parentBoundary)) && (isDefaultTableAttr(paramDocument2, (TextRangeElement)paramDocument2.getParagraph(previousOffset), null));
        boolean insertPrefix = !((parentBoundary) || (previousBoundary) || (previousDefaultFormat));
        String paragraphBreak = String.valueOf('\n');
        SimpleAttributeSet attributes = new SimpleAttributeSet(new short[] { -9, 0, 0 });
        if ((paramTableModel.getParent() == null) && (!(insertPrefix)))
        {
            paramDocument2.insertString(offset, paragraphBreak, null, null, 1);
            ((WPDocument)paramDocument2).setParagraphAttributes(offset, 1L, attributes); // choice: the first-commit ActionManager/EWord set {-9,0,0} on a new paragraph mark with setParagraphAttributes(off, 1, attrs)
            return offset;
        }
        // Both paths return the table's original start: with a prefix, the mark goes at offset - 1
        // and offset - 1 + 1 is returned.
        long insertOffset = (insertPrefix) ? previousOffset : offset;
        paramDocument2.insertString(insertOffset, paragraphBreak, null);
        ((WPDocument)paramDocument2).setParagraphAttributes(insertPrefix ? insertOffset + 1L : insertOffset, 1L, attributes); // choice: the first-commit ActionManager/EWord set {-9,0,0} on a new paragraph mark with setParagraphAttributes(off, 1, attrs)
        return (insertPrefix) ? insertOffset + 1L : insertOffset;
    }

    public static TextStyle createCellFormat(Document2 paramDocument2, int paramInt)
    {
        TextStyle localTextStyle = new TextStyle();
        localTextStyle.flagSteady = false;
        localTextStyle.flagFixed = false;
        localTextStyle.flagUsed = false;
        localTextStyle.flagGreyed = false;
        return localTextStyle;
    }

    /**
     * Returns the first merge range, in list order, that contains the cell. Returns null when the
     * cell has no style, its indent flag is off, or no range covers it.
     */
    protected static CellRange getMergedCellRange(Document2 document, int sheetId, int row, int col) {
        SheetView sheet = TableUtils.getSheetAt(document, sheetId);
        TextStyle cellStyle = TableUtils.getLibStyle(document, sheetId, row, col);
        if (cellStyle == null) {
            return null;
        }
        boolean hasMergeFlag = cellStyle.indent;
        if (!hasMergeFlag) {
            return null;
        }
        Vector mergeRanges = sheet.getMergedRanges();
        if (mergeRanges != null) {
            int mergeRangeCount = mergeRanges.size();
            for (int i = 0; i < mergeRangeCount; i++) {
                CellRange mergeRange = (CellRange) mergeRanges.get(i);
                if (mergeRange != null && mergeRange.contains(row, col)) {
                    return mergeRange;
                }
            }
        }
        // the cell is flagged as merged but no merge range covers it: clear the flag
        if (cellStyle.indent) {
            // The flag is cleared on the style from getCellStyle and written back, with hasIndent
            // set alongside it.
            TextStyle mutableStyle = TableUtils.getStyleCopy(document, sheetId, row, col);
            mutableStyle.hasIndent = true;
            mutableStyle.indent = false;
            setCellStyle(document, sheetId, row, col, mutableStyle);
        }
        return null;
    }

    private static ElementContainer splitCellAtWidth(Document2 d, TableModel b,
            ElementContainer c, float newWidth, DocumentEvent e,
            DocumentEvent f) {
        ElementContainer result = null;
        // Nothing is split, and null is returned, for a null cell, a width of zero or less, or a
        // width not below the cell's minimum width.
        if (c == null || newWidth >= c.getRawWidth() || newWidth <= 0F) { // choice: newWidth is found on the cell's grid columns (findColumnByWidth), as in shiftCellsByWidth
            return result;
        }
        // 得到单元格相应的信息(元素等)
        int sheetID = b.getSheetID();
        CellRange range = c.getRange();
        int startColumn = range.getStartColumn();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        // 取newWidth所在的列
        int splitColumn = findColumnByWidth(b, range, newWidth);
        // 分割列左侧各列的总宽度
        float leftWidth = 0F;
        // leftWidth sums the grid widths of the cell's columns before the split column;
        // splitColumn itself is not included.
        for (int i = startColumn; i < splitColumn; i++) {
            leftWidth += b.getColumnWidthForGrid(i);
        }
        // oldStyle, bStyle and the attribute sets are taken before any shift or insert, so both
        // halves of the split get the original cell's formatting.
        if (differs(leftWidth, newWidth)) {
            TextStyle oldStyle = TableKit.getCellStyle(d, sheetID, startRow, startColumn);
            emo.style.BorderStyle bStyle = c.getHandler().getBorder();
            oldStyle.hasIndent = true;
            oldStyle.indent = false;
            // 合并单元格时flag3设置和保存
            if (c.getRange().getColumnCount() > 1) {
                oldStyle.hasFlagThree = true;
                oldStyle.flagThreeIndex = bStyle.line3Style; // choice: the type that goes with line4Color/line4Width is line3Style, as the first-commit ParaView border passages pair them (xValues is a short[] presence table)
                oldStyle.flagThreeColor = bStyle.line4Color;
                oldStyle.flagThreeRatio = bStyle.line4Width;
            }
            // 取分割之前的属性
            AttributeSet2[] temp = getElementAttributes(d, b, // choice: the cell's {paragraph, input} attributes, as the twin passage that feeds insertComposeElementWithAttrs reads them (getElementAttributes(document, table, content))
                (ComposeElement) TableKit.getCellElement(TableKit.getSheet(d, sheetID), startRow, startColumn));
            AttributeSet2 oldAttr1 = temp[0];
            AttributeSet2 oldAttr2 = temp[1];

            int rowCount = b.getRowCount();
            float oldColumnWidth = getColumnWidth(d, sheetID, splitColumn);
            // 分割列在分割点左右两部分的宽度
            float leftPartWidth = newWidth - leftWidth;
            float rightPartWidth = oldColumnWidth - leftPartWidth;
            // 分割列 splitColumn 直接右移一列
            shiftColumnsRight(d, b, splitColumn, 1, e, f);
            // 分割后的右侧部分对应于表格中splitColumn+1
            Edit edit = insertRow(d, sheetID, splitColumn + 1);
            if (d.getUndoFlag()) {
                d.fireUndoableEditUpdate(edit);
            }

            // 创建新的单元格 CellRange
            for (int i = startRow; i <= endRow; i++) {
                ElementContainer cell = b.getCellForGrid(i, splitColumn);
                // 跳过空单元格
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellRange cellRange = cell.getRange();

                // The array holds exactly one cell, because each row gains one new cell from the
                // split.
                ElementContainer[] newCells = new ElementContainer[1];
                if (i == startRow) {
                    ElementContainer newCell;
                    CellRange newRange = new CellRange(
                            cellRange.getStartRow(), splitColumn + 1,
                            cellRange.getEndRow(),
                            cellRange.getEndColumn() + 1);
                    newCell = new TableCell(b.getRow(i),
                            newRange);
                    setCellStyle(d, sheetID, newRange.getStartRow(),
                            newRange.getStartColumn(), oldStyle);
                    newCells[0] = newCell;
                    // 记录被扩展单元格的最后偏移位置
                    long endOffset = cell.getEndOffset();
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new OffsetEdit(d, endOffset, 1L, 0));
                    }
                    // 扩展单元格占用的文本区域
                    d.insertOffset(endOffset, 1, true);
                    newCell.setValue(insertComposeElementWithAttrs(TableKit.getSheetElement(sheetID, d), d, // choice: the new cell's element made with the saved attributes, as the twin temp.setContent(insertComposeElementWithAttrs(record, document, offset, attrs[0], attrs[1]))
                            endOffset, oldAttr1, oldAttr2));
                    newCell.getHandler().setWidth(newCell.getWidth());

                    // 记录影响区域
                    mergeCellRange(d, sheetID, newRange);


                    newCell.getHandler().setBorder(bStyle);
                    // 原有单元格缩减
                    CellRange oldRange = new CellRange(cellRange.getStartRow(),
                            cellRange.getStartColumn(), cellRange.getEndRow(),
                            splitColumn);
                    if (d.getUndoFlag()) {
                        // Every ContentEdit stores a clone of the range before setRange replaces
                        // it, so undo restores the pre-split range. Queuing it after setRange
                        // would record the new one.
                        d.fireUndoableEditUpdate(new ContentEdit(b,
                                cell.getParent().getIndex(), cell.getIndex(),
                                cell.getRange().clone(),
                                1));
                    }
                    cell.setRange(oldRange);

                    e.addTableChange(getCellValueOf(b, cell, f));

                    // 记录影响区域
                    mergeCellRange(d, sheetID, oldRange);

                    setCellStyle(d, sheetID, oldRange.getStartRow(),
                            oldRange.getStartColumn(), oldStyle);

                    cell.getHandler().setBorder(bStyle);
                    // The input cell is returned only when the first row held a non-empty cell.
                    // Otherwise the result stays null even though columns were shifted.
                    result = c;
                } else {
                    // In the split cell's later rows the new right-hand cell spans one row and
                    // gets only the border style. Content and text style are created only for the
                    // first row.
                    CellRange newRange = new CellRange(i, splitColumn + 1, i,
                            cellRange.getEndColumn() + 1);
                    ElementContainer newCell = new TableCell(b.getRow(i),
                            newRange);
                    newCell.getHandler().setBorder(bStyle);
                    newCells[0] = newCell;

                    CellRange oldRange = new CellRange(i,
                            cellRange.getStartColumn(), i, splitColumn);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b,
                                cell.getParent().getIndex(), cell.getIndex(),
                                cell.getRange().clone(),
                                1));
                    }
                    cell.setRange(oldRange);
                    e.addTableChange(getCellValueOf(b, cell, f));

                    cell.getHandler().setBorder(bStyle);
                }

                // The new cell goes directly after the shrunk cell in the row's child list, and
                // nothing is removed, since the count is 0.
                b.getRow(i).replace(d, cell.getIndex() + 1,
                        0, newCells, e, f);
            }

            // 上方其余单元格扩展
            for (int i = 0; i < startRow; i++) {
                ElementContainer cell = b.getCellForGrid(i, splitColumn);
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellRange cellRange = cell.getRange();
                CellRange oldRange = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(), cellRange.getEndRow(),
                        cellRange.getEndColumn() + 1);
                // A widened cell whose old end was the split column has its style read before
                // setRange and set again afterwards. Other cells only get the new range.
                if (oldRange.getEndColumn() == splitColumn + 1) {
                    emo.style.BorderStyle bStyle1 = cell.getHandler()
                            .getBorder();
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                    cell.getHandler().setBorder(bStyle1);
                } else {
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                }
                // 记录影响区域
                mergeCellRange(d, sheetID, oldRange);
            }
            // 下方其余单元格扩展
            for (int i = endRow + 1; i < rowCount; i++) {
                ElementContainer cell = b.getCellForGrid(i, splitColumn);
                if (cell == null || cell.isEmpty()) {
                    continue;
                }
                CellRange cellRange = cell.getRange();
                CellRange oldRange = new CellRange(cellRange.getStartRow(),
                        cellRange.getStartColumn(), cellRange.getEndRow(),
                        cellRange.getEndColumn() + 1);
                if (oldRange.getEndColumn() == splitColumn + 1) {
                    emo.style.BorderStyle bStyle1 = cell.getHandler()
                            .getBorder();
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                    cell.getHandler().setBorder(bStyle1);
                } else {
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(b, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(oldRange);
                }
                // 记录影响区域
                mergeCellRange(d, sheetID, oldRange);
            }
            // endCol变化重新设置
            if (d.getUndoFlag()) {
                // The span edit records the old and new end column before the table's end column
                // grows by one, for the column inserted above.
                d.fireUndoableEditUpdate(new SpanEdit(b, b.getEndCol(),
                        b.getEndCol() + 1, 2));
            }
            b.setEndCol(b.getEndCol() + 1);
            // 重设列宽
            b.setColumnWidthForGrid(splitColumn, leftPartWidth);
            b.setColumnWidthForGrid(splitColumn + 1, rightPartWidth);
        } else {
            CellRange currentRange = c.getRange();
            // When newWidth falls on an existing grid line, no column is inserted. A merged cell
            // is split there only if splitColumn lies after its first column and no later than its
            // last.
            if (currentRange.getColumnCount() > 1 && splitColumn > currentRange.getStartColumn()
                    && splitColumn <= currentRange.getEndColumn()) {
                result = splitCell(d, b, c, splitColumn, e, f);
            }
        }
        return result;
    }

    public static void fillRange(final SheetView sheet, int fillAmount,
            int primaryDir, int secondaryDir) {
        TableUtils.setCellAttr(sheet, -1, fillAmount, // choice: reader/writer pair: setRowHeight reads the old value back with getCellLength = getColumnAttr(col, 16263) = getExtAttrValue(-1, col, ..), which setCellAttr(sheet, -1, col, ..) writes (as setRowAttribute uses it for rows)
                primaryDir, secondaryDir);
    }

    public static void removeSelectedRange(TableModel b) {
        Document2 d = b.getDocument();
        findLastRowIndex(d);
        clearCellContents(d, b);
        if (d.getUndoFlag()) {
            d.fireUndoableEditUpdate(new TableOpEdit(b,
                    6));
        }
        // The event spans the whole table's offsets, from its start to its end.
        long start = b.getStartOffset();
        long end = b.getEndOffset();
        WPDocument doc = (WPDocument) d;
        DocumentEvent de = doc.createSpecialEvent(d, start, end - start,
                1, 0);
        de.addTableChange(new TableChangeEvent(b, b, -1, null, null, 65536));
        // 触发插入事件期间禁止列表触发事件
        BNUtility.setForbidListFireEvent(d, true);
        doc.fireInsertUpdate(de);
        BNUtility.setForbidListFireEvent(d, false);
    }

    public static void setColumnWidth(TableModel b, float width) {
        TableKit.setTableWidth(b, width);
    }

    public static void applyRangeChanges2(TableModel t, long[] ranges) {
        Document2 d = t.getDocument();
        findLastRowIndex(d);
        if (d.getUndoFlag()) {
            d.fireUndoableEditUpdate(new TableOpEdit(t, ranges,
                    12));
        }
        int len = ranges.length;
        long start = ranges[0];
        long end = ranges[len - 1];
        WPDocument doc = (WPDocument) d;
        DocumentEvent de = doc.createSpecialEvent(d, start, end - start,
                2097152, 0);
        if (de.getCount() < 1) {
            de.setOffset(1);
        }
        // ranges holds start/end offset pairs, and at least one entry is required. The event spans
        // from the first entry to the last. With an odd length, the last entry widens the event
        // but forms no pair.
        int rangedLen = len / 2;
        for (int i = 0; i < rangedLen; i++) {
            long startRange = ranges[2 * i];
            long endRange = ranges[2 * i + 1];
            // The end of a pair is exclusive, so it steps back one to find the last cell: the pair
            // (100, 105) covers the cells at offsets 100 and 104. An empty pair keeps its start.
            if (endRange == startRange) {
                endRange = startRange;
            } else {
                endRange--;
            }
            RowElement row = t.getRow(startRange, d);
            ElementContainer sEc = t.getCell(startRange, d);
            ElementContainer eEc = t.getCell(endRange, d);
            int startIndex = sEc.getIndex();
            int endIndex = eEc.getIndex();
            // Both cells are looked up as child indices of the start offset's row, so each pair is
            // expected to lie within one row.
            int cellCount = endIndex - startIndex + 1;
            ElementContainer[] ecs = new ElementContainer[cellCount];
            for (int j = startIndex; j <= endIndex; j++) {
                ecs[j - startIndex] = row.getChild(j);
            }
            de.addTableChange(new TableChangeEvent(t, row, ecs, 128));
        }
        doc.fireChangedUpdate(de);

    }

    public static void resetRowStyle(Document2 d, int sheetID, int row) {
        if (d.getUndoFlag()) {
            // The auxiliary sheet's style is cloned for undo before the three row attributes below
            // change.
            TextStyle style = (TextStyle) createDefaultStyle(d.getAuxSheet()).clone(); // choice: the aux sheet's style, as TableAttrEdit's undo of edit 100002 takes createDefaultStyle(getAuxSheet())
            d.fireUndoableEditUpdate(new TableAttrEdit(d, sheetID, row, style, 100002));
        }
        SheetView book = TableKit.getSheet(d, sheetID);
        setRowAttribute(book, row, 16269, 0);
        setRowAttribute(book, row, 16261, 1);
        setRowAttribute(book, row, 16262, 0);
    }

    /** The style of a row of the table sheet sheetID: the library style its row attribute points at. */
    public static TextStyle getRowStyle(Document2 d, int sheetID, int row) {
        return TableKit.getSheet(d, sheetID).getRowStyle(row);
    }

    /**
     * Points the row of the table sheet sheetID at style again (its index in the library, as
     * setSheetStyle stores the default style); the undo of resetRowStyle (edit 100002) uses it.
     */
    public static void restoreRowStyle(Document2 d, int sheetID, int row, TextStyle style) {
        TableKit.getSheet(d, sheetID).setRowAttr(row, TableUtils.getWorkBook(d).getLibSet().indexOf(style), 0);
    }

    static void shiftRowsUp(Document2 d, TableModel tModel, int rowOfMap, int rowCount) {
        int endRow = tModel.getRowCount();
        // Returns without change when rowCount is zero or less, or when rowOfMap is past the last
        // row.
        if (rowCount <= 0 || rowOfMap >= endRow) {
            return;
        }
        for (int i = rowOfMap; i < endRow; i++) {
            RowElement row = tModel.getRow(i);
            int childCount = row.getChildrenCount();
            for (int j = 0; j < childCount; j++) {
                ElementContainer cell = row.getChild(j);
                CellRange range = cell.getRange();
                // Rows from rowOfMap on move up by rowCount and keep their columns: with rowCount
                // 2, rows 5..6 become 3..4.
                CellRange outrange = new CellRange(range.getStartRow()
                        - rowCount, range.getStartColumn(),
                        range.getEndRow() - rowCount, range.getEndColumn());
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(tModel, cell
                            .getParent().getIndex(), cell.getIndex(),
                            cell.getRange().clone(), 1));
                }
                cell.setRange(outrange);
            }
        }
    }

    private static void recordShiftedRange(Document2 d, TableModel b, int index,
            int actualColumn, int columnCount, DocumentEvent de, DocumentEvent de2) {
        // 右移地址变化
        CellRange range = b.getCell(index, actualColumn).getRange();
        // Seven slots: start row, end row, row count, column count, first shifted column, last
        // shifted column, original start column. With actualColumn 3 and columnCount 2, slots 4
        // and 5 hold 3 and 4.
        int[][] ranges = new int[1][7];
        ranges[0][0] = range.getStartRow();
        ranges[0][1] = range.getEndRow();
        ranges[0][2] = range.getRowCount();
        ranges[0][3] = range.getColumnCount();
        ranges[0][4] = actualColumn;
        ranges[0][5] = actualColumn + columnCount - 1;
        ranges[0][6] = range.getStartColumn();
        insertCellsInRows(d, b, ranges, true, de, de2); // choice: the seven-slot layout (start row, end row, row count, column count, first and last insert index, start column) is the one TableEditUtil.editCellRange builds for insertCellsInRows; insertRowBlock takes a two-slot int[]
    }

    /**
     * Despite its name, newColumn is the number of columns to shift by, not a target index: it is
     * added to both start and end columns. Every row of the table is visited.
     */
    static void shiftCellsAfterColumn(Document2 d, TableModel t, int oldColumn,
            int newColumn, DocumentEvent de, DocumentEvent de2) {
        int startRow = t.getStartRow();
        int endRow = t.getEndRow();

        for (int i = startRow; i <= endRow; i++) {
            // 得到行
            RowElement row = t.getRow(i);
            // 得到分割的单元格ec
            ElementContainer ec = t.getCellForGrid(i, oldColumn);
            if (ec == null) {
                // 当前列不存在单元格：若该列位于行首单元格之前，整行单元格偏移
                // 该行第一单元格的开头列位置
                int colOfRowStart = t.getRow(i).getChild(0).getRange().getStartColumn();
                if (!(oldColumn < colOfRowStart)) {
                    continue;
                }
                int count = row.getChildrenCount();
                for (int m = 0; m < count; m++) {
                    ElementContainer cell = row.getChild(m);
                    CellRange range = cell.getRange();
                    CellRange shiftRange = new CellRange(range.getStartRow(), range.getStartColumn()
                            + newColumn, range.getEndRow(), range.getEndColumn() + newColumn);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(t, cell
                                .getParent().getIndex(), cell.getIndex(),
                                (CellRange) range.clone(), 1));
                    }
                    cell.setRange(shiftRange);
                }
                continue;
            }
            // 得到分割单元格的列位置
            int index = ec.getIndex();
            // 得到该行节点的个数
            int count = row.getChildrenCount();
            // 偏移分割单元格及其后面的单元格
            for (int j = index; j < count; j++) {
                if (j == index) {
                    //处理分割单元格位置
                    ElementContainer cell = ec;
                    CellRange range = cell.getRange();
                    // A cell that starts left of oldColumn spans across it, so it keeps its start
                    // and only its end moves: with newColumn 1, columns 2..4 with oldColumn 3
                    // become 2..5. A cell that starts exactly at oldColumn moves whole, so 3..4
                    // becomes 4..5.
                    if (range.getStartColumn() != oldColumn) {
                        // 分割列左侧位置(非合并部分),保持不变，右侧合并部分偏移
                        CellRange shiftRange = new CellRange(range.getStartRow(),
                                range.getStartColumn(), range.getEndRow(), range.getEndColumn() + newColumn);
                        if (d.getUndoFlag()) {
                            d.fireUndoableEditUpdate(new ContentEdit(t, cell
                                    .getParent().getIndex(), cell.getIndex(), cell
                                    .getRange().clone(), 1));
                        }
                        cell.setRange(shiftRange);
                        de.addTableChange(getCellValueOf(t, cell, de2));
                    } else {
                        CellRange shiftRange = new CellRange(range.getStartRow(), range.getStartColumn() + newColumn, range.getEndRow(),
                                range.getEndColumn() + newColumn);
                        if (d.getUndoFlag()) {
                            ContentEdit ce = new ContentEdit(t, cell
                                    .getParent().getIndex(), cell.getIndex(), cell
                                    .getRange().clone(), 1);
                            d.fireUndoableEditUpdate(ce);
                        }
                        cell.setRange(shiftRange);
                    }
                } else {
                    ElementContainer cell = row.getChild(j);
                    CellRange range = cell.getRange();
                    CellRange shiftRange = new CellRange(range.getStartRow(), range.getStartColumn()
                            + newColumn, range.getEndRow(), range.getEndColumn() + newColumn);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(t, cell
                                .getParent().getIndex(), cell.getIndex(), cell
                                .getRange().clone(), 1));
                    }
                    cell.setRange(shiftRange);
                }
            }

        }
    }

    /**
     * 分割偏移列位置单元格
     */
    private static void splitCellAtColumn(Document2 d, TableModel b,
            ElementContainer c, int offsetColumn, DocumentEvent e, DocumentEvent f) {
        emo.style.BorderStyle bStyle = c.getHandler().getBorder();
        CellRange range = c.getRange();
        int sheetID = b.getSheetID();
        int row = range.getStartRow();
        int col = range.getStartColumn();
        // 取分割之前的属性
        TextStyle oldStyle = TableKit.getCellStyle(d, sheetID, row, col);
        CellAttrModel cellFormat = c.getHandler();
        // 是否分页段
        boolean breaked = cellFormat.isBreak();
        // 行数
        int rowCount = cellFormat.getRowCount();
        // 保持不分割
        boolean keep = (cellFormat.isKeepTogether()); // choice: 保持不分割 (keep together) is CellAttrModel.isKeepTogether
        ComposeElement tb = (ComposeElement) c.getContent();
        // 单元格属性 0x7FC4
        int crl = TableKit.getSheet(d, sheetID).getCellAttrValue(row, col, // choice: the cell's int attribute 32708 (0x7FC4) is read with getCellAttrValue, twin 3015 sheet.getCellAttrValue(row, col, 32708)
                0x7FC4);
        // The style, format flags, content and attribute are read before this check, so they
        // reflect the cell before any split. A single-column cell, or one starting at or after
        // offsetColumn, is left unchanged.
        if (range.getColumnCount() <= 1 || range.getStartColumn() >= offsetColumn) {
            return;
        }
        // 分割列的起始行和结束行
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        for (int i = startRow; i <= endRow; i++) {
            ElementContainer cell = b.getCellForGrid(i, offsetColumn);
            if (i == startRow) {
                ElementContainer leftCell = cell.getPreviousCell();
                // 左侧单元格缩减
                if (leftCell != null) {
                    emo.style.BorderStyle leftBStyle = leftCell
                            .getHandler().getBorder();
                    CellRange leftRange = leftCell.getRange();
                    // The left cell now ends just before offsetColumn. For columns 2..5 split at
                    // 4, the left cell covers 2..3 and the right cell covers 4..5.
                    CellRange leftNewRange = new CellRange(
                            leftRange.getStartRow(),
                            leftRange.getStartColumn(), leftRange.getEndRow(),
                            offsetColumn - 1);
                    // 记录影响区域
                    mergeCellRange(d, sheetID, leftNewRange);

                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(
                                b, leftCell.getParent()
                                        .getIndex(), leftCell
                                        .getIndex(), leftCell
                                        .getRange().clone(),
                                1));
                    }
                    leftCell.setRange(leftNewRange);
                    e.addTableChange(getCellValueOf(b,
                            leftCell, f));
                    leftCell.getHandler().setWidth(
                            leftCell.getWidth());
                    leftCell.getHandler()
                            .setBorder(leftBStyle);
                }
                // 分割之后的单元格大小变化
                CellRange newRange = new CellRange(range.getStartRow(),
                        offsetColumn, range.getEndRow(), range.getEndColumn());
                // 记录影响区域
                mergeCellRange(d, sheetID, newRange);
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(b, cell
                            .getParent().getIndex(), cell.getIndex(), cell
                            .getRange().clone(), 1));
                }
                cell.setRange(newRange);
                e.addTableChange(getCellValueOf(b, cell, f));
                setCellObject(d, sheetID, cell, crl, tb); // choice: the cell content and its 0x7FC4 value are put back with setCellObject, twin TableStructureEditor:180 setCellObject(doc, sheetID, origin, orientation, ce)

                // The text style read before the split is applied at the new cell's start
                // position.
                setCellStyle(d, sheetID, newRange.getStartRow(), newRange.getStartColumn(), oldStyle);

                // 恢复原单元格的格式
                CellAttrModel format = cell.getHandler();
                format.setWidth(cell.getWidth());
                // The break, row count and keep flags captured before the split are restored on
                // the first-row cell, together with its width and border style.
                format.setBreak(breaked);
                format.setRowCount(rowCount);
                format.setKeepTogether(keep); // choice: the keep-together flag read at line 8528
                format.setBorder(bStyle);
            } else {
                ElementContainer leftCell = cell.getPreviousCell();
                // 左侧单元格缩减
                if (leftCell != null) {
                    emo.style.BorderStyle leftBStyle = leftCell
                            .getHandler().getBorder();
                    CellRange leftRange = leftCell.getRange();
                    CellRange leftNewRange = new CellRange(
                            leftRange.getStartRow(),
                            leftRange.getStartColumn(), leftRange.getEndRow(),
                            offsetColumn - 1);
                    if (d.getUndoFlag()) {
                        d.fireUndoableEditUpdate(new ContentEdit(
                                b, leftCell.getParent()
                                        .getIndex(), leftCell
                                        .getIndex(), leftCell
                                        .getRange().clone(),
                                1));
                    }
                    leftCell.setRange(leftNewRange);
                    leftCell.getHandler()
                            .setBorder(leftBStyle);

                    e.addTableChange(getCellValueOf(b,
                            leftCell, f));

                }
                // 单元格从分割列开始
                CellRange newRange = new CellRange(i, offsetColumn, i,
                        range.getEndColumn());
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(b, cell
                            .getParent().getIndex(), cell.getIndex(), cell
                            .getRange().clone(), 1));
                }
                cell.setRange(newRange);
                e.addTableChange(getCellValueOf(b, cell, f));

                cell.getHandler().setBorder(bStyle);
            }
        }

    }

    private static void shiftRowsDown(Document2 d, TableModel box, int[] blockRange, boolean append) {
        int cout = blockRange[2];
        int count = box.getEndRow();
        int index = append ? blockRange[0] : blockRange[0] + 1;
        // Shifting starts count rows past the block's row, one row later when not appending, and
        // runs through the table's end row inclusive. With row 4, count 2 and no append, rows from
        // 7 on move down by 2.
        for (int i = index + cout; i <= count; i++) {
            int cellCount = box.getRow(i).getChildrenCount();
            for (int j = 0; j < cellCount; j++) {
                ElementContainer cell = box.getCell(i, j);
                CellRange range = cell.getRange();
                CellRange newRange = new CellRange(range.getStartRow() + cout,
                        range.getStartColumn(), range.getEndRow() + cout,
                        range.getEndColumn());
                if (d.getUndoFlag()) {
                    d.fireUndoableEditUpdate(new ContentEdit(box, cell
                            .getParent().getIndex(), cell.getIndex(), cell
                            .getRange().clone(), 1));
                }
                cell.setRange(newRange);
            }
        }
    }

    /**
     * Applies a width change to the given cells. Merged cells right after the selection are split first
     * and their former ranges are checked again afterwards.
     */
    public static void mergeCellRanges(Document2 document, TableModel table, ElementContainer[] cells, float diff, float width) {
        int len = cells.length;
        // An empty array changes nothing. A single cell goes to resizeCell without the lock or
        // events taken here.
        if (len == 0) {
            return;
        } else if (len == 1) {
            resizeCell(document, table, cells[0], diff, width);
            return;
        }
        // Cells are expected in document order so that end - start is not negative.
        long start = cells[0].getStartOffset();
        long end = cells[len - 1].getEndOffset();

        ElementContainer e = null;
        Vector mVector = new Vector();

        try {
            document.writeLock();

            // undoe goes with the opening TableOpEdit (last argument 0) and event with the closing
            // one (last argument 1). Both are passed to every step below.
            DocumentEvent event = createSpecialEvent2(document, start, end - start, 4);
            DocumentEvent undoe = null;
            if (document.getUndoFlag()) {
                undoe = createSpecialEvent2(document, start, end - start, 4);
                document.fireUndoableEditUpdate(new TableOpEdit(table, undoe, 9, 0));
            }
            // This pass only records the merge ranges that the next pass will split. They are
            // stored as clones because splitting replaces those ranges.
            for (int i = len - 1; i >= 0; i--) {
                e = cells[i];
                CellRange cr = e.getRange();
                ElementContainer next = e.getNextCell();
                if (next != null) {// 选择的区域最后一个单元格范围是否一致
                    CellRange next_cr = next.getRange();
                    // When the next cell is a merge start spanning more rows than the current
                    // cell, the cell to split is the one right below the current cell's last row,
                    // in the next cell's end column.
                    if (next.isMasterCell() && next_cr.getRowCount() > cr.getRowCount()) {
                        ElementContainer temp = table.getCellForGrid(cr.getEndRow() + 1, next_cr.getEndColumn());
                        if (temp != null && temp.isMerged()) {
                            CellRange temp_cr = temp.getOwner().getRange();
                            mVector.add(temp_cr.clone());
                        } else continue;
                    } else if (next != null && next.isMerged()) {
                        CellRange temp_cr = next.getOwner().getRange();
                        mVector.add(temp_cr.clone());
                    } else continue;
                }
            }

            for (int i = len - 1; i >= 0; i--) {
                e = cells[i];
                CellRange cr = e.getRange();
                ElementContainer next = e.getNextCell();
                if (next != null) {// 选择的区域最后一个单元格是否一致
                    CellRange next_cr = next.getRange();
                    if (next.isMasterCell() && next_cr.getRowCount() > cr.getRowCount()) {
                        int row = cr.getEndRow() + 1;
                        ElementContainer temp = table.getCellForGrid(row, next_cr.getEndColumn());
                        if (temp != null && temp.isMerged()) {
                            splitCellAt(document, table, temp, row, event, undoe);
                        }
                    } else if (next.isMerged()) {
                        int rowIndex = next.getParent().getIndex();
                        splitCellAt(document, table, next, rowIndex, event, undoe);
                    }
                }
                ElementContainer temp_e = e;
                // Only cells that canExpandCell accepts are changed. A positive diff widens the
                // cell, and zero or a negative diff splits its range using width.
                if (canExpandCell(table, (TableCell) temp_e, diff)) {
                    if (diff > 0) {
                        adjustCellWidth(document, table, temp_e, diff, event, undoe);
                    } else {
                        splitCellRange(document, table, temp_e, diff, event, undoe, width);
                    }
                }

            }

            cutCellsBetween(document, table, event, undoe, true);
            refreshMergeAttributes(document, table);
            TableUtils.fitTableWidth(table, width); // choice: fitTableWidth stores the width in the table attributes

            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpEdit(table, event, 9, 1));
            }

            if (event.getRemovedElements() != null) {
                clearCellContent(document, table, event);
            }
        } finally {
            // Released in finally, so a failing step still frees the lock.
            document.writeUnlock();
        }
        // Runs after the write lock is released. Each recorded range is looked up again at its
        // start position. Rows come from the recorded range and columns from the current merge
        // owner, and findSplitBoundary runs only when that area is rectangular. A cell found here
        // is expected to have a merge owner.
        int size = mVector.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                CellRange range_e = (CellRange) mVector.get(i);
                e = table.getCellForGrid(range_e.getStartRow(), range_e.getStartColumn());
                if (e != null) {
                    CellRange range_cr = e.getOwner().getRange();
                    int startRow = range_e.getStartRow();
                    int startCol = range_cr.getStartColumn();
                    int endRow = range_e.getEndRow();
                    int endCol = range_cr.getEndColumn();
                    if (isRangeRectangular(table, startRow, startCol, endRow, endCol)) {
                        findSplitBoundary(document, table, startRow, startCol, endRow, endCol, false, true);
                    }
                }
            }
        }
    }

    /**
     * 删除行(包括单元格)的辅助调用
     */
    protected static void removeRows2(Document2 document, TableModel table, int[][] rowRanges) {
        // Column widths are recorded for undo before any row changes.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new ColumnWidthEdit(table));
        }
        int len = rowRanges.length;
        // Each triple is {row, start column, end column}. When a range ends on the row's last
        // child and spans more than one column, its end moves back by one: a row with 5 children
        // turns {2, 1, 4} into {2, 1, 3}. A one-column range is left alone. The caller's array is
        // changed in place.
        for (int i = 0; i < len; i++) {
            int children = table.getRow(rowRanges[i][0]).getChildrenCount();
            int end = rowRanges[i][2];
            if (children - 1 == end && rowRanges[i][2] > rowRanges[i][1]) {
                rowRanges[i][2] = --end;
            }
        }
        deleteRows(document, table, rowRanges);
    }

    /**
     * 更新行中单元格的辅助
     */
    static void updateCellsInRows(Document2 document,
                                          TableModel table, int[][] rowRanges, DocumentEvent event, DocumentEvent undoe) {
        int len = rowRanges.length;
        for (int i = 0; i < len; i++) {
            // Starts one column left of the range unless the range starts at column 0. Because of
            // j < end, the end column itself is not visited.
            int start = rowRanges[i][1] > 0 ? rowRanges[i][1] - 1 : rowRanges[i][1];
            int end = rowRanges[i][2];
            for (int j = start; j < end; j++) {
                ElementContainer e = table.getCell(rowRanges[i][0], j);
                CellRange _cr = e.getRange();
                int startRow = 0;
                // A merged cell is split at the range row. A cell spanning several rows is split
                // one row lower when the cell below it in its start column is merged. Any other
                // cell is skipped.
                if (e.isMerged()) {
                    startRow = rowRanges[i][0];
                } else {
                    if (_cr.getRowCount() > 1) {
                        e = table.getCellForGrid(rowRanges[i][0] + 1, _cr.getStartColumn());
                        if (e.isMerged()) {
                            startRow = rowRanges[i][0] + 1;
                        } else continue;
                    } else continue;
                }
                splitCellAt(document, table, e, startRow, event, undoe);
            }
        }
    }

    /**
     * Deletes the rows covered by the given offset ranges, or only the covered cell range
     * when the selection does not span the whole table width.
     */
    public static void applyRangeChanges2(Document2 document, long[] range) {
        TableModel table = TableUtils.findTableForRange(document, range); // choice: the table of an offset range (Document2, long[]), as applyRangeChange looks it up
        if (table == null) {
            return;
        }
        int[][][] r = buildMergeGroups(document, table, range);
        // Whole-row selections go to deleteSelection instead of deleting rows.
        if (isFullRowCoverage(table, r[0])) {
            deleteSelection(table);
        } else {
            int[] columnRange = getColumnBounds(table, r[0]);
            if (isFullTableRange(table, r[0], columnRange)) {// 选取整个表格
                // With several groups, the row spans are rebuilt from the column bounds. A single
                // group is trimmed as in removeRows2, but without its ColumnWidthEdit.
                if (r.length > 1) {
                    int[][] rowRanges = getRowRanges(document, table, columnRange[0], columnRange[1]);
                    if (isFullRowCoverage(table, rowRanges)) {
                        deleteSelection(table);
                    } else {
                        removeRows2(document, table, rowRanges);
                    }
                } else {
                    if (isFullRowCoverage(table, r[0])) {
                        deleteSelection(table);
                        return;
                    }
                    int size = r[0].length;
                    for (int i = 0; i < size; i++) {
                        int children = table.getRow(r[0][i][0]).getChildrenCount();
                        int end = r[0][i][2];
                        if (children - 1 == end && r[0][i][2] > r[0][i][1]) {
                            r[0][i][2] = --end;
                        }
                    }
                    deleteRows(document, table, r[0]);
                }
            } else {// 表格内部区域
                // A selection inside the table deletes the cell range of its column span.
                int[] columnSpan = getColumnSpan(document, table, range);
                long[] cr = FTControlUtil.getColumnRange(columnSpan[0], columnSpan[1], table);
                deleteSelectionWithMode(document, cr, true); // choice: the cells of an offset range are removed with deleteSelectionWithMode, as FloatView.removeCellsFrom does
            }
        }
    }

    public static void deleteSelectionWithMode(Document2 document, long[] ranges,
                                               boolean singleRow) {
        TableModel table = TableUtils.findTableForRange(document, ranges); // choice: the table of an offset range (Document2, long[]), as applyRangeChange looks it up
        if (table == null) {
            return;
        }
        int[][][] range = getSplitRanges(document, table, ranges);

        if (range == null) {
            return;
        }

        int len = range.length;

        int[][] rowRange = range[0];

        if (singleRow) {

            if (isFullRowCoverage(table, rowRange)) {// 整行选区
                deleteSelection(table);
            } else {
                if (len == 1 && isFullWidthBlock(table, rowRange)) {// 没有合并单元格并且不是整行删除

                    int size = rowRange.length - 1;
                    // size + 1 is the number of row triples, and it equals the row distance plus
                    // one only when the rows are consecutive. Rows 2, 3 and 4 give 3 == 4 - 2 + 1
                    // and go to removeRows. Rows 2 and 4 give 2 != 3, so each row goes through
                    // updateRowRange instead, last to first.
                    if (size + 1 != rowRange[size][0] - rowRange[0][0] + 1) {
                        for (int i = size; i >= 0; i--) {
                            RowElement ew1 = table.getRow(rowRange[i][0]);
                            RowElement ew = table.getRow(rowRange[i][0]);
                            updateRowRange(document, table, ew1, ew);
                        }
                    } else {
                        removeRows(document, table, rowRange);
                    }
                    return;
                }

                // With several groups, the table changes only when the range spans the full table
                // width.
                if (len != 1) {
                    int[] columnRange = getColumnBounds(table, rowRange);
                    if (isFullTableRange(table, rowRange, columnRange)) {

                        int[][] rowRanges = getRowRanges(document, table, columnRange[0], columnRange[1]);
                        if (isFullRowCoverage(table, rowRanges)) {
                            deleteSelection(table);
                        } else {
                            removeRows2(document, table, rowRanges);
                        }
                        return;
                    }
                } else {
                    // Reached only with a single group that is not a full-width block.
                    for (int i = len - 1; i >= 0; i--) {
                        int size = range[i].length;
                        for (int is = 0; is < size; is++) {
                            int children = table.getRow(range[i][is][0]).getChildrenCount();
                            int end = range[i][is][2];
                            if (children - 1 == end && range[i][is][2] > range[i][is][1]) {
                                range[i][is][2] = --end;
                            }
                        }
                        deleteRows(document, table, range[i]);
                    }
                }
            }
        } else {
            // Without singleRow, every group goes to deleteRowRanges.
            deleteRowRanges(document, table, range);
        }
    }

    public static boolean canDeleteRange(Document2 document, TableModel table, long[] ranges) {
        // True only when the first group covers whole rows.
        return isFullRowCoverage(table, buildMergeGroups(document, table, ranges)[0]);
    }

    /**
     * 获取单元格区域范围内非空单元格
     */
    private static int[] findNonEmptyCell(SheetView sv, int startRow, int startColumn, int endRow, int endColumn) {

        int[] ret = new int[2];
        // Scans row by row and returns {row, column} of the first position with both a style and a
        // table cell, or null when there is none.
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                if (sv.getCellStyle(i, j) != null && TableUtils.getCellValue(sv, i, j) != null) {
                    ret[0] = i;
                    ret[1] = j;
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * 特殊判断：行合并单元格包含普通单元格  判别该行是否可全部删除；每一行有效单元格的个数
     */
    private static int[][] countCellsPerRow(TableModel table, int[][] rows) {
        int count = rows.length;
        int[][] counts = new int[count][2];
        for (int i = 0; i < count; i++) {
            int start = rows[i][1];
            int end = rows[i][2];
            // counts[i][0] is the inclusive column count, so columns 1 to 3 give 3. counts[i][1]
            // counts the merged cells among them. Every position is expected to return a cell.
            counts[i][0] = end - start + 1;
            counts[i][1] = 0;
            for (int col = start; col <= end; col++) {
                ElementContainer temp = table.getCell(rows[i][0], col);
                if (temp.isMerged()) {
                    counts[i][1] += 1;
                }
            }
        }
        return counts;
    }

    protected static Edit insertRow(Document2 document, int sheetIndex, int row) {
        return insertColumns(document, sheetIndex, row, 1);
    }

    protected static Edit insertRows(Document2 document, int sheetIndex, int startRow, int rowCount) {
        SheetView sv = TableUtils.getSheetAt(document, sheetIndex);
        CompoundEdit ce = new CompoundEdit();
        if (isUnsupported()) {
            // The range covers rows startRow to startRow + rowCount - 1 and columns 0 to 16383, so
            // start 3 with count 2 gives rows 3 and 4. The formula edit is added only when
            // isSupported() returns true.
            ce.addEdit(TableUtils.getWorkBook(document).adjustFTFormula(sv, startRow, 0, startRow + rowCount - 1, 16383, false, true, true));
        }
        ce.addEdit(new CellRangeEdit(sv, null, new CellRange(startRow, 0, startRow + rowCount - 1, 16383), true, 1));
        // Both edits are built before the rows are inserted, so they see the sheet as it was.
        // end() closes the compound edit.
        sv.insertRows(startRow, rowCount);
        ce.end();
        return ce;
    }

    /**
     * 寻找合适的单元格进行拆分
     */
    private static ElementContainer splitCell(Document2 document, TableModel table, ElementContainer e, int start, DocumentEvent event, DocumentEvent undoe) {
        CellRange range = e.getRange();
        int sheetIndex = table.getSheetID();
        int startRow = range.getStartRow(), endRow = range.getEndRow();
        //获取拆分单元格后范围才有样式
        TextStyle defaultStyle = TableUtils.getStyleCopy(document, sheetIndex, startRow, range.getStartColumn());
        // The style is read at the range's top-left before splitting. Left, top and bottom borders
        // are copied only for a multi-column range.
        defaultStyle.hasMerge = true; // choice: the unmerge flag pair as RangeMerger's split passages set it on a copied cell style (hasMerge = true; merged = false)
        defaultStyle.merged = false;
        BorderStyle border = e.getHandler().getBorder();
        if (range.getColumnCount() > 1) {
            defaultStyle.hasFlagTwo = defaultStyle.hasFlagOne = defaultStyle.hasFlagFour = true; // choice: the left/top/bottom flags below count only with their has-flags, as TableCellFormats.applyCellFormat sets hasFlagX with each flagX value and readCellFormat reads them
            defaultStyle.flagTwoIndex = border.line2Style; // choice: flagTwo/flagOne/flagFour hold the left/top/bottom styles as line2Style/line1Index/line1Style (CellAttrModel.convert, TableStyleModel.snapshotAttrs)
            defaultStyle.flagOneIndex = border.line1Index;
            defaultStyle.flagFourIndex = border.line1Style;
        }
        AttributeSet2[] attrs = getElementAttributes(document, table, (ComposeElement) e.getContent());
        AttributeSet2 con_attr = attrs[0];
        AttributeSet2 para_attr = attrs[1];

        // Splits only when the range spans more than one column and start, a column index, lies
        // right of its first column. Otherwise nothing changes and null is returned.
        if (range.getColumnCount() > 1 && range.getStartColumn() < start) {
            ElementContainer source = null;
            // Rows are handled bottom to top. Each lower row keeps a one-row left part and gets an
            // empty one-row right part. The top row's source takes the left columns of all
            // original rows, and its right part gets new content.
            while (endRow >= startRow) {
                source = table.getCellForGrid(endRow, start);

                ElementContainer[] new_element;

                if (endRow == startRow) {
                    new_element = new ElementContainer[1];
                    CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), start - 1);
                    mergeCellRange(document, sheetIndex, newRange);
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new ContentEdit(table, source.getParent().getIndex(), source.getIndex(), source.getRange().clone(), 1));
                    }
                    source.setRange(newRange);
                    event.setRange(createCellEdit(table, source, undoe));
                    source.getHandler().setWidth(TableUtils.getCellWidthRatio(table, source, table.getWidth()));
                    source.getHandler().setBorder(border);

                    CellRange rightRange = new CellRange(range.getStartRow(), start, range.getEndRow(), range.getEndColumn());
                    mergeCellRange(document, sheetIndex, rightRange);
                    ElementContainer temp = new TableCell(table.getRow(endRow), rightRange);
                    new_element[0] = temp;

                    // One offset is inserted after the source's end, with its undo edit fired
                    // first, so the new compose element has a place in the document.
                    long offset = source.getEndOffset();
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new OffsetEdit(document, offset, 1L, 0));
                    }
                    document.insertOffset(offset, 1L, true);
                    temp.setValue((Object) insertComposeElementWithAttrs(TableUtils.getSheetRecord(sheetIndex, document), document, offset, con_attr, para_attr));
                    setCellStyle(document, sheetIndex, rightRange.getStartRow(), rightRange.getStartColumn(), defaultStyle);
                    temp.getHandler().setWidth(temp.getWidth());

                    temp.getHandler().setBorder(border);

                } else {
                    //调整当前行合并单元格范围
                    CellRange newRange = new CellRange(endRow, range.getStartColumn(), endRow, start - 1);
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new ContentEdit(table, source.getParent().getIndex(), source.getIndex(), source.getRange().clone(), 1));
                    }
                    source.setRange(newRange);
                    event.setRange(createCellEdit(table, source, undoe));
                    //新添加的单元格没有宽度
                    source.getHandler().setBorder(border);

                    CellRange rightRange = new CellRange(endRow, start, endRow, range.getEndColumn());
                    //新的单元格并不能得到原单元格的边线
                    ElementContainer temp = new TableCell(table.getRow(endRow), rightRange);
                    temp.getHandler().setBorder(border);
                    new_element = new ElementContainer[1];
                    new_element[0] = temp;
                }
                // The new cell goes right after source in the same row. The top row's source is
                // returned.
                table.getRow(endRow).replace(document, source.getIndex() + 1, 0, new_element, event, undoe);
                endRow--;
            }
            return source;
        }

        return null;
    }

    /**
     * After the top borders of a cell range are set, gives the cells of the row above (index row)
     * over the columns startColumn..endColumn the same line as their bottom border, so the shared
     * edge agrees. Style -2 clears the line (the callers pass -2 for "no border"); any other style
     * takes the width and colour too, as TableCellUtil writes the range's own top borders. A merged
     * cell is set once, on its head, and only where its last row is that row.
     */
    public static void applyAboveRowBorders(Document2 document, TableModel table, SheetView sheet, int row,
            int startColumn, int endColumn, int style, float width, com.android.a.a.g color) {
        setRowEdgeBorders(table, row, startColumn, endColumn, style, width, color, true);
    }

    /**
     * After the bottom borders of a cell range are set, gives the cells of the row below (index row)
     * over the columns startColumn..endColumn the same line as their top border (see
     * applyAboveRowBorders). A merged cell is set once, on its head, where its first row is that row.
     */
    public static void applyBelowRowBorders(Document2 document, TableModel table, SheetView sheet, int row,
            int startColumn, int endColumn, int style, float width, com.android.a.a.g color) {
        setRowEdgeBorders(table, row, startColumn, endColumn, style, width, color, false);
    }

    /** The shared work of applyAboveRowBorders (bottom sides) and applyBelowRowBorders (top sides). */
    private static void setRowEdgeBorders(TableModel table, int row, int startColumn, int endColumn, int style,
            float width, com.android.a.a.g color, boolean bottomSide) {
        if (table == null || row < 0 || row >= table.getChildrenCount()) {
            return;
        }
        ElementContainer last = null;
        for (int col = startColumn; col <= endColumn; col++) {
            ElementContainer cell = table.getCellForGrid(row, col);
            if (cell != null && cell.isEmpty()) {
                cell = cell.getOwner();
            }
            if (cell == null || cell == last) {
                continue;
            }
            last = cell;
            CellRange range = cell.getRange();
            if (range != null && (bottomSide ? range.getEndRow() : range.getStartRow()) != row) {
                continue;
            }
            CellAttrModel borders = cell.getHandler();
            BorderStyle bs = borders.getBorder();
            if (bottomSide) {
                bs.line1Style = style;
                if (style != -2) {
                    bs.line2Width = width;
                    bs.line2Color = color;
                }
                borders.setBottomBorder(bs);
            } else {
                bs.line1Index = style;
                if (style != -2) {
                    bs.line1Width = width;
                    bs.line1Color = color;
                }
                borders.setTopBorder(bs);
            }
        }
    }

    /**
     * 重新刷表格中其它内容，对应属性值要重新计算
     */
    public static void refreshCells(TableModel table) {
        Document2 document = table.getDocument();
        // Formats are cleared before the event is built.
        findLastRowIndex(document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpEdit(table, 7));
        }

        long strat = table.getStartOffset();
        long end = table.getEndOffset();
        DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, strat, end - strat, 2097152, 0);

        // An event ending before offset 1 is moved to offset 1.
        if (event.getEndOffset() < 1L) {
            event.setOffset(1L);
        }
        event.setRange(new TableChangeEvent(table, table, -1, null, null, 524288));
        ((WPDocument) document).fireChangedUpdate(event);
    }

    /**
     * Refreshes the cells between the offsets range[0] and range[1] of the table after their
     * attributes changed (a cell shading): fires the table change event of refreshCells over that
     * span only. The caller records its own undo edit for the span.
     */
    public static void refreshCells(TableModel table, long[] range) {
        Document2 document = table.getDocument();
        findLastRowIndex(document);
        DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, range[0], range[1] - range[0], 2097152, 0);
        // An event ending before offset 1 is moved to offset 1, as in refreshCells(table).
        if (event.getEndOffset() < 1L) {
            event.setOffset(1L);
        }
        event.setRange(new TableChangeEvent(table, table, -1, null, null, 524288));
        ((WPDocument) document).fireChangedUpdate(event);
    }

    /**
     * Stores the current table width as its preferred width; a percentage width is taken relative to the parent width.
     */
    public static void fitTableWidth(TableModel mTable, float fatherWidth) {
        TableAttributes attrs = mTable.getTableAttr();
        float tw = mTable.getWidth();
        // Nothing changes when the preferred width is 0, when a percent width is already 100, or
        // when the table has a parent.
        if (attrs.getPreferredWidth() == 0) return;
        if (attrs.isPercentWidth()) {
            if (attrs.getPreferredWidth() == 100) return;
            if (mTable.getParent() != null) return;
            // A width of 300 in a parent of 600 is stored as 50. A fatherWidth of 0 gives Infinity
            // under float division, not an exception.
            tw = tw * 100 / fatherWidth;
        }
        attrs.setPreferredWidth(tw);
    }

    /**
     * Fires a change event for the cells covered by the given offset ranges.
     */
    public static void refreshSelection(TableModel mTable, long[] ranges) {
        Document2 document = mTable.getDocument();
        findLastRowIndex(document);
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new TableOpEdit(mTable, ranges, 10));
        }

        int len = ranges.length;
        // The event spans from the first to the last value of ranges, so ranges must hold at least
        // one value.
        long start = ranges[0];
        long end = ranges[len - 1];

        DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, start, end - start, 2097152, 0);

        if (event.getEndOffset() < 1L) {
            event.setOffset(1L);
        }
        // An odd trailing value is not paired but still ends the event span.
        int size = len / 2;

        for (int i = 0; i < size; i++) {
            start = ranges[i * 2];
            end = ranges[i * 2 + 1];
            // Each pair is a start and an end offset. A non-empty pair's end moves back one so it
            // falls inside the last cell, so {10, 20} covers the cells at offsets 10 and 19. All
            // cells of a pair are taken from the row at the start offset.
            if (end == start) {
                end = start;
            } else {
                end -= 1;
            }
            RowElement row = mTable.getRow(start, document);
            ElementContainer start_e = mTable.getCell(start, document);
            ElementContainer end_e = mTable.getCell(end, document);
            int start_index = start_e.getIndex();
            int end_index = end_e.getIndex();

            ElementContainer[] cells = new ElementContainer[end_index - start_index + 1];
            for (int j = start_index; j <= end_index; j++) {
                cells[j - start_index] = row.getCellAt(j);
            }
            event.setRange(new TableChangeEvent(mTable, row, cells, 64));
        }
        ((WPDocument) document).fireChangedUpdate(event);
    }

    static void clearCellContents(Document2 document, TableModel table) {
        SheetView sv = TableUtils.getSheetAt(document, table.getSheetID());
        int rowCount = table.getChildrenCount();
        for (int i = 0; i < rowCount; i++) {
            RowElement row = table.getRow(i);
            int len = row.getChildrenCount();
            for (int j = 0; j < len; j++) {
                ElementContainer e = row.getCellAt(j);
                CellRange range = e.getRange();
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();
                // Only cells without content are cleared, and only when sheet data exists at their
                // top-left position.
                if (e.getContent() == null) {
                    if (sv.getCellData(startRow, startColumn) != null) {
                        for (int ii = startRow; ii <= endRow; ii++) {
                            for (; startColumn <= endColumn; startColumn++) {
                                sv.setCellValue(ii, startColumn, null); // choice: the sheet's cell-value writer (setCellValue keeps the attributes), the write side of the getCellData value read above
                            }
                        }
                    }

                }
            }
        }
    }

    public static void deleteRows(Document2 document, TableModel table, int[][] range) {
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new ColumnWidthEdit(table));
        }
        int len = range.length;
        // The first and last triples give the event's first and last rows, so triples are expected
        // in row order.
        RowElement mStartRow = table.getRow(range[0][0]);
        RowElement mEndRow = table.getRow(range[len - 1][0]);
        long start = mStartRow.getStartOffset();
        long end = mEndRow.getEndOffset();
        // list virtual offset
        ListHandler listHandler = null;
        if (FUtilities.existHandler(5, document)) {
            listHandler = (ListHandler) document.getHandler(5);
        }

        float[] rightCol = null;
        boolean autoEndWidth = false;
        int columns = table.getEndCol() - 1;
        int[] startAndEndCol = getColumnBounds(table, range);
        // For a full-width deletion, the widths of the columns right of the deleted span are saved
        // first. With getEndCol() at 6, columns is 5, so a span ending at column 3 saves the
        // widths of columns 4 and 5.
        if (isFullTableRange(table, range, startAndEndCol)) {					// 删除表格整行
            autoEndWidth = true;
            int colCounts = columns - startAndEndCol[1];
            if (colCounts > 0) {
                rightCol = new float[colCounts];
                for (int i = 0; i < colCounts; i++) {
                    rightCol[i] = table.getColumnWidthForGrid(startAndEndCol[1] + 1 + i);
                }
            }
        }

        ArrayList<Integer> rList = null;
        long[] offsets = null;

        if (listHandler != null) {
            // The list removal runs with the list undo flag off, and the flag is restored
            // afterwards. The list update lock is held until the finally block.
            boolean flag = listHandler.getListUndoFlag();
            listHandler.setListUndoFlag(false);
            listHandler.remove(table, range);
            listHandler.setListUndoFlag(flag);

            rList = listHandler.getRemoveIndex();
            listHandler.updateLock();

            offsets = new long[]{start};
            // The list update edit is recorded once here with true and once after unlock with
            // false, both with the same start offset.
            BNUtility.addListUpdateEdit(document, listHandler, offsets, rList, true, true);
        }

        // Cell ranges are deleted before the write lock is taken.
        deleteCellRanges(document, table, range);

        try {
            document.writeLock();

            DocumentEvent event = createSpecialEvent2(document, start, end - start, 2);
            DocumentEvent undoe = null;
            if (document.getUndoFlag()) {
                undoe = createSpecialEvent2(document, start, end - start, 1);
                document.fireUndoableEditUpdate(new TableOpEdit(table, undoe, 9, 0));
            }

            // computeSpanFlags fills newCell. Flags and offsets are computed before
            // shiftCellRanges and removeCellRanges change the rows.
            int[][] newCell = new int[len][3];
            boolean[][] types = computeSpanFlags(table, range, newCell);
            TableOperations.refreshCells(document, table, range, types, event, undoe);
            long[][] offset = toOffsetRanges(table, range, types);

            shiftCellRanges(document, table, range, newCell, null);

            boolean deleteAll = removeCellRanges(document, table, range, newCell, offset, types, true, event, undoe);
            cutCellsBetween(document, table, event, undoe, true);

            int startRow = table.getStartRow();
            int endRow = table.getEndRow();
            boolean deleteEmpty = deleteEmptyRows(document, table, startRow, endRow, event, undoe);

            if (document.getUndoFlag()) {
                document.fireUndoableEditUpdate(new TableOpEdit(table, event, 9, 1));
            }
            // Saved widths go back onto the rightmost columns, last saved width to last column.
            // This happens only when their count equals the columns from the range's start column
            // to the new last column. With 2 saved widths, a range starting at column 3 and a new
            // last column of 4, column 4 gets rightCol[1] and column 3 gets rightCol[0].
            if (autoEndWidth && rightCol != null) {
                int colsCount = rightCol.length;
                int lastCol = table.getEndCol() - 1;
                if (colsCount == lastCol - startAndEndCol[0] + 1 && lastCol >= startAndEndCol[0]) {
                    for (int i = 0; i < colsCount && i <= lastCol; i++) {
                        int idx = lastCol - i;
                        if (idx < startAndEndCol[0]) {
                            break;
                        }
                        table.setColumnWidthForGrid(idx, rightCol[colsCount - 1 - i]);
                    }
                }
            }

            refreshMergeAttributes(document, table);
            TableUtils.updateColumnOffsets(table); // choice: the layout update after grid width changes read as updateColumnOffsets

            // removeSelectedRange runs when every row or an empty row was removed. Otherwise
            // content is cleared through the event.
            if (deleteAll || deleteEmpty) {
                removeSelectedRange(table);
            } else {
                clearCellContent(document, table, event);
            }
        } finally {
            document.writeUnlock();
            if (listHandler != null) {
                listHandler.updateUnlock();
            }
        }
        // Runs after the lock is released, and only when a list handler returned indices.
        if (rList == null || listHandler == null) {
            return;
        }
        BNUtility.addListUpdateEdit(document, listHandler, offsets, rList, false, true);
        listHandler.updateBNSequence(rList, false, offsets, true);
    }

    /**
     * The rows below can move up only when the block stops before the end row, its first row holds
     * no merged part, cell edges below line up with its columns, and no multi-row cell crosses the
     * last checked row.
     */
    private static boolean canMergeRows(TableModel sm, int[][] runs) {
        boolean canMerge = true;
        int runLen = runs.length;

        // 1. 不含最后一行
        if (runs[runLen - 1][0] == sm.getEndRow()) {
            return false;
        }

        // 1. 记录首/尾单元格
        ElementContainer cc0 = sm.getCell(runs[0][0], runs[0][1]);
        ElementContainer ccN = sm.getCell(runs[0][0], runs[0][2]);
        if (cc0 == null || ccN == null) {
            return false;
        }

        // 2. 首单元格不存在, 找之后
        if (cc0.isEmpty() && runLen > 1) {
            // With no break, the last run whose first cell is not padding wins, and its last cell
            // replaces ccN as well.
            for (int i = 1; i < runLen; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][1]);
                if (!cc1.isEmpty()) {
                    cc0 = cc1;
                    ccN = sm.getCell(runs[i][0], runs[i][2]);
                }
            }
        }
        CellRange r0 = cc0.getRange(); // 第一列
        CellRange rN = ccN.getRange(); // 最后一列
        int firstCol = r0.getStartColumn();
        int lastCol = rN.getEndColumn();

        // 3. 不含完全合并单元格
        for (int i = firstCol; i <= lastCol; i++) {
            ElementContainer cc3 = sm.getCellForGrid(runs[0][0], i);
            if (cc3 != null && cc3.isEmpty()) {
                return false;
            }
        }

        // 4. 下一行的边界, 合并区域首尾单元格为单行或边界相同
        int nextRow = runs[runLen - 1][0] + 1;
        // As many rows below the block are checked as the block holds, clamped to the end row.
        // Runs on rows 2..4 check rows 5..7.
        int checkEnd = nextRow + runLen - 1;
        int endRow = sm.getEndRow();
        if (checkEnd > endRow) {
            checkEnd = endRow;
        }
        // In each row below, the cell at firstCol must start there and the cell at lastCol must
        // end there, so the block's column edges line up with cell edges.
        for (int i = nextRow; i <= checkEnd; i++) {
            ElementContainer cc4 = sm.getCellForGrid(i, firstCol);
            if (cc4 == null && firstCol < sm.getCell(i, 0).getRange().getStartColumn()) {
                return false;
            }
            if (cc4 != null && !cc4.isEmpty() && cc4.getRange().c0() != firstCol) {
                return false;
            }
            cc4 = sm.getCellForGrid(i, lastCol);
            if (cc4 != null && !cc4.isEmpty() && cc4.getRange().c1() != lastCol) {
                return false;
            }
        }

        // 5. 最后一行不含多行合并
        for (int i = firstCol; i <= lastCol; i++) {
            ElementContainer cc5 = sm.getCellForGrid(checkEnd, i);
            if (cc5 != null) {
                if (cc5.isEmpty()) {
                    // A merged part passes only when it ends on the same row as its merge head.
                    if (cc5.getRange().getEndRow() != cc5.getOwner().getRange().getEndRow()) {
                        return false;
                    }
                } else {
                    if (cc5.getRange().getRowCount() > 1) {
                        return false;
                    }
                }
            }
        }
        return canMerge;
    }


    private static BorderStyle[][] getCellData(Document2 doc, TableModel sm, int[][] runs) {
        final int n = runs.length;
        BorderStyle[][] imgCell = new BorderStyle[n][];
        for (int i = 0; i < n; i++) {
            RowElement rowElem = sm.getRow(runs[i][0]);
            int s0 = runs[i][1];
            imgCell[i] = new BorderStyle[runs[i][2] - s0 + 1];
            for (int j = 0; j < imgCell[i].length; j++) {
                ElementContainer container = rowElem.getCellAt(s0 + j);
                imgCell[i][j] = ((CellAttrModel) container.getHandler()).getBorder();
            }
        }
        return imgCell;
    }


    // 将多行合并区域转换为 3维数组 [runs[i][0], runs[i][1], runs[i][2]]
    private static int[][][] getSplitRanges(Document2 doc, TableModel sm, long[] offs) {
        // 1.合并区域 转换 重新生成的行范围
        int[][] runs = toCellRanges(doc, sm, offs);
        final int runLen = runs.length;
        ArrayList<int[][]> multis = new ArrayList<int[][]>();
        for (int i = 0; i < runLen; i++) {
            for (int col = runs[i][1]; col <= runs[i][2]; col++) {
                collectMergedRows(sm, i, col, multis, runs);
            }
        }
        int size = multis.size();
        if (size == 0) {
            // No multi-row merge touches the runs, so they form one group as they are.
            return new int[][][]{runs};
        }
        ArrayList<int[]> curs = new ArrayList<int[]>();
        for (int i = 0; i < size; i++) {
            int[][] a = multis.get(i);
            for (int j = 0; j < a.length; j++) {
                curs.add(a[j]);
            }
        }
        int[][] multi = new int[runs.length + curs.size()][3];
        System.arraycopy(runs, 0, multi, 0, runs.length);
        for (int i = runs.length; i < multi.length; i++) {
            multi[i] = curs.get(i - runs.length);
        }
        sortRanges(multi);
        return splitOverlappingRanges(multi);
    }


    public static float getColumnWidth(Document2 doc, int sheet, int column) {
        int value = TableUtils.getSheetAt(doc, sheet).getColumnAttr(column, 16260);
        if (CellRangeUtils.isValid(value)) {
            // An invalid attribute value gives width 0. A valid one is converted to pixels and
            // divided by 1000.
            return MeasureUtil.toPixelsInt(value) / 1000f;
        }
        return 0;
    }

    /**
     * Fills a block from the rows below, recursing on the vacated rows until none remain below,
     * then clears the leftover rows.
     */
    static void processBlock(Document2 doc, TableModel sm, int[][] runs,
                                     final DocumentEvent writer, final DocumentEvent spliter) {
        if (!hasContentBelow(sm, runs)) {
            // Nothing lies below to move up, so the contents are only cleared.
            TableModelUtils.clearCellContents(doc, sm, runs, writer, spliter);
            return;
        }
        if (!canMergeRows(sm, runs)) {
            int[][][] arrs = locateCellBlocks(sm, runs); // choice: the unused block finder of TableModelUtils over the same [row, c1, c2] runs
            int size = arrs.length;
            if (arrs.length > 1) {
                // Pieces are handled from the last back to the first. A single piece means no
                // smaller block was formed, so the contents are only cleared.
                for (int k = size - 1; k >= 0; k--) {
                    processBlock(doc, sm, arrs[k], writer, spliter);
                }
            } else {
                TableModelUtils.clearCellContents(doc, sm, runs, writer, spliter);
            }
            return;
        }

        if (hasTrailingOverflow(sm, runs)) {
            runs = extendBlock(doc, sm, runs, writer, spliter);
        }
        final int runsLen = runs.length;
        final int sr = runs[runsLen - 1][0] + 1;
        final int sj = runs[0][0];
        final int er = sm.getEndRow();
        // end is the last row whose content moves up, as many rows below the block as the block
        // holds. Runs on rows 2 and 3 give sr 4 and end 5, so row 4 pairs with row 2 and row 5
        // with row 3.
        final int end = runs[runsLen - 1][0] + runsLen;
        ElementContainer c1 = sm.getCell(runs[runsLen - 1][0], runs[runsLen - 1][1]);
        ElementContainer c2 = sm.getCell(runs[runsLen - 1][0], runs[runsLen - 1][2]);
        int s1 = c1.getRange().getStartColumn();
        int e1 = c2.getRange().getEndColumn();
        int indexRow;
        int[][] newRun;
        for (indexRow = sr; indexRow <= end; indexRow++) {
            if (indexRow > er) {
                newRun = new int[][]{runs[indexRow - sr]};
                int row = sj + indexRow - sr;
                if (row <= er) {
                    clearRowCells(doc, sm, new int[][]{{row, s1, e1}}, writer, spliter);
                }
                clearCellContents(doc, sm, newRun, writer, spliter);
            } else {
                // Row indexRow pairs with the block row at the same offset, sj + (indexRow - sr),
                // so the rows below shift up by the block's height.
                int nextRow = sj + indexRow - sr;
                moveCellBlock(doc, sm, nextRow, indexRow, s1, e1, writer, spliter);
            }
        }
        int end1 = end > er ? er : end;
        newRun = new int[end1 - sr + 1][3];
        for (indexRow = sr; indexRow <= end1; indexRow++) {
            newRun[indexRow - sr][0] = indexRow;
            // For each vacated row, newRun records the cell indexes found at grid columns s1 and
            // e1.
            newRun[indexRow - sr][1] = sm.getCellForGrid(indexRow, s1).getIndex();
            newRun[indexRow - sr][2] = sm.getCellForGrid(indexRow, e1).getIndex();

            for (int col = s1; col <= e1; col++) {
                ElementContainer tailCell = sm.getCellForGrid(sj + indexRow - sr, col);
                if (tailCell == null || tailCell.isEmpty()) {
                    continue;
                }

                if (tailCell.isEmpty()) {
                    tailCell = tailCell.getOwner();
                }
                ElementContainer cc = sm.getCellForGrid(indexRow, col);
                if (cc == null || cc.isEmpty() || cc.isEmpty()) {
                    continue;
                }
                CellRange cr = cc.getRange();
                int s = cr.getStartColumn();
                if (s >= col) {
                    moveCellContent(doc, sm, cc, tailCell, writer, spliter);
                    int e = cr.getEndColumn();
                    if (e > col) {
                        // Jumping to the end column of a multi-column cell moves its content once.
                        // The loop's increment then steps past the span.
                        col = cr.getEndColumn();
                    }
                }
            }
        }
        // Rows remain below end, so the rows just filled from become the next block and the shift
        // repeats on them. Otherwise the last runs.length rows are cleared.
        if (end < er) {
            processBlock(doc, sm, newRun, writer, spliter);
            return;
        }
        for (indexRow = end1; indexRow >= end1 - runs.length + 1; indexRow--) {
            clearRowCells(doc, sm, new int[][]{{indexRow, s1, e1}}, writer, spliter);
        }
        clearCellContents(doc, sm, newRun, writer, spliter);
    }


    /**
     * True when a non-padding cell lies below the last run, in the grid column where its first
     * cell starts.
     */
    private static boolean hasContentBelow(TableModel sm, int[][] runs) {
        final int lastIdx = runs.length - 1;
        final int lastRow = runs[lastIdx][0];
        ElementContainer cell = sm.getCell(lastRow, runs[lastIdx][1]);
        final int endRow = sm.getEndRow();
        final int startCol = cell.getRange().getStartColumn();
        for (int row = lastRow + 1; row <= endRow; row++) {
            cell = sm.getCellForGrid(row, startCol);
            if (cell != null && !cell.isEmpty()) {
                return true;
            }
        }
        return false;
    }


    // 整行覆盖或 全表范围
    private static boolean isCoveringRange(Document2 doc, TableModel sm, long[] offs) {
        int[][][] arr = buildMergeGroups(doc, sm, offs);
        // A group covering every full row decides at once. Otherwise the result depends on whether
        // its column bounds span the whole table.
        if (isFullRowCoverage(sm, arr[0])) {
            return true;
        }

        int[] col = getColumnBounds(sm, arr[0]);
        if (isFullTableRange(sm, arr[0], col)) {
            // A full-table column range also needs more than one group and full row coverage over
            // those columns.
            if (arr.length > 1 && isFullRowCoverage(sm, getRowRanges(doc, sm, col[0], col[1]))) {
                return true;
            }
        } else {
            int[] cols = getColumnSpan(doc, sm, offs);
            if (isColumnRangeCovered(doc, sm, FTControlUtil.getColumnRange(cols[0], cols[1], sm))) {
                return true;
            }
        }
        return false;
    }


    // 全表每行的整行范围
    private static int[][] getAllRowRanges(TableModel sm) {
        int rowCount = sm.getChildrenCount();
        int[][] runs = new int[rowCount][3];
        for (int i = 0; i < rowCount; i++) {
            runs[i][0] = i;
            runs[i][1] = 0;
            runs[i][2] = sm.getRow(i).getChildrenCount() - 1;
        }
        return runs;
    }


    private static int[][] getColumnIndexes(Document2 doc, TableModel sm, int[][] runs) {
        int n = runs.length;
        int[][] data = new int[n][];
        for (int i = 0; i < n; i++) {
            RowElement rowElem = sm.getRow(runs[i][0]);
            int s0 = runs[i][1];
            data[i] = new int[runs[i][2] - s0 + 1];
            for (int j = 0; j < data[i].length; j++) {
                ElementContainer container = rowElem.getCellAt(s0 + j);
                data[i][j] = container.getHandler().getIndex();
            }
        }
        return data;
    }

    private static void refreshBlock(Document2 doc, TableModel sm, int[][] runs) {
        removeRows(doc, sm, runs);
    }

    /**
     * 多行合并区域, 尾部 是否越界: 是否存在单元格.
     */
    private static boolean hasTrailingOverflow(TableModel sm, int[][] runs) {
        int n = runs.length;
        final int rs = runs[0][0];
        // Covers the block rows plus as many rows below, clamped to the end row.
        int re = runs[n - 1][0] + n;
        int endRow = sm.getEndRow();
        if (re > endRow) {
            re = endRow;
        }

        ElementContainer cc0 = sm.getCell(runs[0][0], runs[0][1]);
        ElementContainer ccN = sm.getCell(runs[0][0], runs[0][2]);

        // 3. 首单元格不存在, 找之后.
        if (cc0.isEmpty() && n > 1) {
            for (int i = 1; i < n; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][1]);
                if (!cc1.isEmpty()) {
                    ccN = sm.getCell(runs[i][0], runs[i][2]);
                }
            }
        }

        // 4. 尾列在各行是否超出行的最后一列
        final int endCol = ccN.getRange().getEndColumn();
        for (int i = rs; i <= re; i++) {
            ElementContainer cc4 = sm.getCellForGrid(i, endCol);
            if (cc4 == null || cc4.isEmpty()) {
                RowElement rowElem = sm.getRow(i);
                // The row counts as short when its last cell ends at or before endCol. A row
                // reaching past endCol with only padding there is skipped.
                int m = rowElem.getCellAt(rowElem.getChildrenCount() - 1).getRange().getEndColumn();
                if (endCol < m) {
                    continue; // 最终列 之前
                }
                return true;
            }
        }
        return false;
    }


    /**
     * 是否全列所有行
     */
    private static boolean isAllRowsMatched(Document2 doc, TableModel sm, long[] offs) {
        int[][] runs = buildRowRanges(doc, sm, offs);
        // True when there is one range per table row.
        return runs.length == sm.getChildrenCount();
    }


    /**
     * 行尾列不足时补足各行, 并更新 runs 中的首尾单元格索引.
     *
     * @param runs r x 3: 行, 首单元格索引, 尾单元格索引
     */
    private static int[][] extendBlock(Document2 doc, TableModel sm, int[][] runs,
                                       final DocumentEvent writer, final DocumentEvent spliter) {
        int n = runs.length;
        final int rs = runs[0][0];
        int re = runs[n - 1][0] + n;
        int er = sm.getEndRow();
        if (re > er) {
            re = er;
        }

        ElementContainer cc0 = sm.getCell(runs[0][0], runs[0][1]);
        ElementContainer ccN = sm.getCell(runs[0][0], runs[0][2]);

        // 3. 首单元格不存在, 找之后.
        if (cc0.isEmpty() && n > 1) {
            for (int i = 1; i < n; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][1]);
                if (!cc1.isEmpty()) {
                    cc0 = cc1;
                    ccN = sm.getCell(runs[i][0], runs[i][2]);
                }
            }
        }
        final int startCol = cc0.getRange().getStartColumn();
        int endCol = ccN.getRange().getEndColumn();

        // 4. 尾单元格为垫单元格时, 取各行尾列的最大值
        if (ccN.isEmpty() && n > 1) {
            for (int i = 1; i < n; i++) {
                ElementContainer cc1 = sm.getCell(runs[i][0], runs[i][2]);
                int e1 = cc1.getRange().getEndColumn();
                if (e1 > endCol) {
                    endCol = e1;
                }
            }
        }

        for (int i = rs; i <= re; i++) {
            ElementContainer cc4 = sm.getCellForGrid(i, endCol);
            if (cc4 == null || cc4.isEmpty()) {
                RowElement rowElem = sm.getRow(i);
                final int size = rowElem.getChildrenCount();
                int m = rowElem.getCellAt(size - 1).getRange().getEndColumn();
                int mIdx = rowElem.getCellAt(size - 1).getIndex();
                if (endCol >= m) {
                    // 行尾补足列
                    recordShiftedRange(doc, sm, i, mIdx, endCol - m + 1, writer, spliter);
                    // Only rows inside the block have a run to update. runs[i - rs] takes the runs
                    // as consecutive rows from rs. The array is changed in place and also
                    // returned.
                    if (i >= rs && i <= runs[n - 1][0]) {
                        ElementContainer cc = sm.getCellForGrid(i, startCol);
                        if (cc != null) {
                            runs[i - rs][1] = cc.getIndex();
                        }
                        cc = sm.getCellForGrid(i, endCol);
                        if (cc != null) {
                            runs[i - rs][2] = cc.getIndex();
                        }
                    }
                }
            }
        }
        return runs;
    }


    private static int[][] toCellRanges(Document2 doc, TableModel sm, long[] offs) {
        // One run per start/end pair. A trailing odd offset is ignored.
        int[][] runs = new int[offs.length / 2][3];
        for (int i = 0; i < runs.length; i++) {
            int row = sm.getElemIndex(doc, offs[i * 2]);
            RowElement rowElem = sm.getRow(row);
            int lastIdx = rowElem.getChildrenCount() - 1;
            int startCol = rowElem.getElemIndex(doc, offs[i * 2]);
            // Offsets come in pairs with an exclusive end, so the last cell is found at end - 1.
            // An empty or reversed pair uses its start.
            long end = offs[i * 2 + 1] > offs[i * 2] ? offs[i * 2 + 1] - 1L : offs[i * 2];
            int endCol = rowElem.getElemIndex(doc, end);
            runs[i][0] = row;
            runs[i][1] = startCol;
            // The end index is clamped to the row's last cell.
            runs[i][2] = startCol == lastIdx ? lastIdx : Math.min(endCol, lastIdx);

        }
        return runs;
    }


    // t-to-b: [0][0]->[N][0] / l-to-r: [0][1] - [0][2]; 是否整行合并
    private static boolean isFullWidthBlock(TableModel sm, int[][] runs) {
        int rl = runs.length;
        if (rl > 0) {
            for (int i = 0; i < rl; i++) {
                RowElement rowElem = sm.getRow(runs[i][0]);
                // Each run must start at cell 0 and end at the row's last or second-to-last cell.
                // No runs means false.
                if (!((runs[i][1] == 0)
                        && ((runs[i][2] == rowElem.getChildrenCount() - 2) || (runs[i][2] == rowElem.getChildrenCount()
                        - 1)))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }


    // 多行合并 行尾包含 所有行
    static boolean isFullRowCoverage(TableModel sm, int[][] runs) {
        int rowCount = sm.getRowCount();
        if (rowCount == runs.length) {
            // runs[i] is paired with row i by position, so a true result needs the runs in row
            // order from row 0.
            for (int i = 0; i < rowCount; i++) {
                RowElement row = sm.getRow(i);
                int columnCount = row.getChildrenCount();
                if (runs[i][1] != 0) {
                    return false;
                }
                if (runs[i][2] != columnCount - 1 && runs[i][2] != columnCount - 2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    private static int[] getColumnSpan(Document2 doc, TableModel sm, long[] offs) {
        int[] cols = new int[2];
        int sc = Integer.MAX_VALUE;
        int ec = Integer.MIN_VALUE;
        // With no offsets the span stays Integer.MAX_VALUE to Integer.MIN_VALUE.
        for (int i = 0; i < offs.length; i += 2) {
            ElementContainer cell = sm.getCell(offs[i], doc);
            int col = cell.getRange().getStartColumn();
            if (col < sc) {
                sc = col;
            }
            // When the pair reaches past its first cell, the end column comes from the cell at end
            // - 1, or from its owner when that cell is padding.
            if (offs[i + 1] > cell.getEndOffset()) {
                cell = sm.getCell(offs[i + 1] - 1, doc);
                if (cell.isEmpty()) {
                    cell = cell.getOwner();
                }
            }
            col = cell.getRange().getEndColumn();
            if (col > ec) {
                ec = col;
            }
        }
        cols[0] = sc;
        cols[1] = ec;
        return cols;
    }

    // 首列起始, 和 尾列末尾
    private static int[] getColumnBounds(TableModel sm, int[][] runs) {
        int[] cols = new int[2];
        ElementContainer cc0 = sm.getRow(runs[0][0]).getCellAt(runs[0][1]);
        ElementContainer ccN = sm.getRow(runs[0][0]).getCellAt(runs[0][2]);

        //合拆分单元格, 首行为: 垫单元格, runs.length >1
        int length = runs.length;
        // A padding first cell is skipped by dropping the first run and repeating on the rest.
        if (cc0.isEmpty() && length > 1) {
            int[][] run = new int[length - 1][3];
            System.arraycopy(runs, 1, run, 0, run.length);
            return getColumnBounds(sm, run);
        }

        cols[0] = cc0.getRange().getStartColumn();
        cols[1] = ccN.getRange().getEndColumn();
        // Later rows only narrow the bounds. The start can only grow and the end only shrink, and
        // only non-padding cells with an owner or starting at column 0 count.
        for (int i = 1; i < length; i++) { // 行数据
            ElementContainer cell = sm.getRow(runs[i][0]).getCellAt(runs[i][1]);
            if (cell != null) {
                if ((cell.getOwner() != null || cell.getRange().getStartColumn() == 0)
                        && !cell.isEmpty()) { // 多行合并与垫单元格
                    cols[0] = Math.max(cols[0], cell.getRange().getStartColumn());
                }

                ccN = sm.getRow(runs[i][0]).getCellAt(runs[i][2]);
                if (ccN != null) {
                    if ((ccN.getOwner() != null || ccN.getRange().getStartColumn() == 0)
                            && !ccN.isEmpty()) { // 下:多行垫有单元格
                        cols[1] = Math.min(cols[1], ccN.getRange().getEndColumn());
                    }
                }
            }
        }
        return cols;
    }

    /**
     * Sets the space before a table in its text (its left indent), as when a table is drawn
     * into a text at a distance from the left edge of the text.
     */
    public static void setLeadingSpace(Document2 doc, TableModel table, float space) {
        if (table == null || table.getTableAttr() == null) {
            return;
        }
        table.getTableAttr().setIndent(space);
    }

	/**
	 * Lays the whole table out again: fires the table change event of refreshCells without
	 * clearing formats or recording an undo step (the undo and redo of a refresh call this).
	 */
	public static void refreshTable(TableModel table) {
		Document2 document = table.getDocument();
		long start = table.getStartOffset();
		long end = table.getEndOffset();
		DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, start, end - start, 2097152, 0);
		if (event.getEndOffset() < 1L) {
			event.setOffset(1L);
		}
		event.setRange(new TableChangeEvent(table, table, -1, null, null, 524288));
		((WPDocument) document).fireChangedUpdate(event);
	}

	/**
	 * Lays the whole table out again after its contents changed: fires the table change event of
	 * TableModelUtils.clearContents (opType 5) without recording an undo step (the undo and redo
	 * of that change call this).
	 */
	public static void rebuildTable(TableModel table) {
		Document2 document = table.getDocument();
		long start = table.getStartOffset();
		long end = table.getEndOffset();
		DocumentEvent event = ((WPDocument) document).createSpecialEvent(document, start, end - start, 2097152, 0);
		if (event.getLength() < 1L) {
			event.setLength(1L);
		}
		// choice: the content-change flag 1048576 that clearContents fires
		event.setRange(new TableChangeEvent(table, table, -1, null, null, 1048576));
		((WPDocument) document).fireChangedUpdate(event);
	}

	/**
	 * Puts the table back into the document's table list (sorted by end offset) when the list
	 * does not hold it, as the undo and redo of table edits need before the table is laid out.
	 */
	public static void syncTable(Document2 doc, TableModel table) {
		if (doc.getTableList() == null) {
			doc.setTableList(new ArrayList());
		}
		// addTableToList keeps the list in end-offset order.
		if (!doc.getTableList().contains(table)) {
			TableUtils.addTableToList(doc, table);
		}
	}

	/** Lays the table of the document out again (see refreshTable(TableModel)). */
	public static void refreshTable(Document2 document, TableModel table) {
		refreshTable(table);
	}

	/**
	 * Lays the part of the table that a recorded structure edit covers out again (the undo and
	 * redo of TableOpEdit case 9, when the event holds child changes): fires the recorded event by
	 * its type, as TableStructureEditor.clearCellContent fires the same events after the edit.
	 */
	public static void rebuildTableRange(Document2 doc, TableModel table, DocumentEvent range) {
		if (range.getLength() < 1L) {
			range.setLength(1L);
		}
		if (range.getChangeType() == 1) {
			((WPDocument) doc).fireInsertUpdate(range);
		} else if (range.getChangeType() == 2) {
			((WPDocument) doc).fireRemoveUpdate(range);
		} else {
			((WPDocument) doc).fireChangedUpdate(range);
		}
	}

	/**
	 * Disposes a table model that is no longer used; with nested true the tables nested in its
	 * cells are disposed first (their models are released before the cells that hold them).
	 */
	public static void dispose(TableModel table, boolean nested) {
		if (table == null) {
			return;
		}
		if (nested) {
			int rowCount = table.getChildrenCount();
			for (int i = 0; i < rowCount; i++) {
				RowElement row = table.getRow(i);
				if (row == null) {
					continue;
				}
				int cellCount = row.getChildrenCount();
				for (int j = 0; j < cellCount; j++) {
					ElementContainer cell = row.getChild(j);
					if (cell != null && cell.hasNestedTables()) {
						ArrayList<TableModel> tables = cell.getTables();
						for (int k = 0, size = tables.size(); k < size; k++) {
							dispose(tables.get(k), true);
						}
					}
				}
			}
		}
		table.dispose();
	}

	/**
	 * Inserts one row into the sheet that backs a table, at the given sheet row, and records the
	 * insertion (insertRows) as an undoable edit when the document records undo.
	 */
	public static void insertSheetRow(Document2 doc, int sheetID, int row) {
		Edit edit = insertRows(doc, sheetID, row, 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(edit);
		}
	}

	/**
	 * Deletes the cells of every group of {row, first cell, last cell} runs (as getSplitRanges
	 * builds them), the last group first so the rows of the earlier groups keep their indexes. As
	 * in the single-group passage of deleteSelectionWithMode, a run of more than one cell that
	 * ends on the row's end cell stops one cell before it.
	 */
	public static void deleteRowRanges(Document2 document, TableModel table, int[][][] range) {
		for (int i = range.length - 1; i >= 0; i--) {
			int size = range[i].length;
			for (int is = 0; is < size; is++) {
				int children = table.getRow(range[i][is][0]).getChildrenCount();
				int end = range[i][is][2];
				if (children - 1 == end && range[i][is][2] > range[i][is][1]) {
					range[i][is][2] = --end;
				}
			}
			deleteRows(document, table, range[i]);
		}
	}

	/**
	 * True when the cells of a column range (FTControlUtil.getColumnRange: one start/end offset
	 * pair per row, -1 for a row the columns miss) make up whole rows of the table, the
	 * whole-row test of isCoveringRange applied to the column range.
	 */
	private static boolean isColumnRangeCovered(Document2 doc, TableModel sm, long[] offs) {
		int count = 0;
		for (int i = 0; i + 1 < offs.length; i += 2) {
			if (offs[i] >= 0 && offs[i + 1] >= 0) {
				count++;
			}
		}
		if (count == 0) {
			return false;
		}
		long[] pairs = new long[count * 2];
		int n = 0;
		for (int i = 0; i + 1 < offs.length; i += 2) {
			if (offs[i] >= 0 && offs[i + 1] >= 0) {
				pairs[n++] = offs[i];
				pairs[n++] = offs[i + 1];
			}
		}
		int[][][] groups = buildMergeGroups(doc, sm, pairs);
		return isFullRowCoverage(sm, groups[0]);
	}

	/**
	 * Lays out again the cells between the first and the last offset of the ranges after their
	 * borders changed: fires the table change event of refreshCells(table, range) over that span.
	 * The caller records its own undo step for the ranges.
	 */
	public static void updateTableRange(TableModel table, long[] ranges) {
		if (ranges == null || ranges.length == 0) {
			return;
		}
		refreshCells(table, new long[] { ranges[0], ranges[ranges.length - 1] });
	}
}
