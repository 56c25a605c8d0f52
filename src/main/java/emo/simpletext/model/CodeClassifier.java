/*
 * Static helpers that read and write element cells of a DoorsRecord. Reads return 0 or null for a
 * null sheet or a negative index. The write overloads all funnel into the Paragraph-compose
 * setRangeValues, which first grows or shrinks the cell count by the difference and then writes
 * each value through setRangeValue. The ComposeElement variant instead clears and re-adds whole
 * rows via clearRowSpan and setRowSpan. These use row insertion or removal for sheet type 0, and
 * masks or blocks offset from the range's start row for type 1.
 */
package emo.simpletext.model;

import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.ProtectedSheetModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

/**
 * 排版区记录表的读写工具：按行、列读取和写入文档记录sheet中的元素数据。
 */
public class CodeClassifier {

    //================= 查询（获取、读取等操作）========================
    public static int getRowFlag(DoorsRecord sheet, int row) {
        // A negative row or missing sheet yields flag 0 instead of an error.
        if (row >= 0 && sheet != null) {
            return sheet.getRowFlag(row);
        }
        return 0;
    }

    public static AttributeTable getSysSheetDefaults(Document2 model) {
        return model.getSysSheet().self().getAttributeTable();
    }

    //获取由一个排版行标识的元素对象。
    public static Paragraph getSheetElement(DoorsRecord sheet, int sheetIndex, int rowIndex) {
        if (sheetIndex >= 0 && sheet != null) {
            return (Paragraph) sheet.getRaw(sheetIndex, rowIndex);
        }
        return null;
    }

    /**
     * Returns the length of row sheetIndex, or 0 for a negative index or a null sheet.
     */
    public static int getSuperRowAt(DoorsRecord sheet, int sheetIndex) {
        if (sheetIndex >= 0 && sheet != null) {
            return sheet.getRowLength(sheetIndex);
        }
        return 0;
    }

    //始终返回 false。
    public static boolean isReserved(int sheetFlag) {
        return false;
    }

    /**
     * The element count of row sheetIndex of the sheet; 0 for a negative index or no sheet.
     */
    public static int getSheetSize(DoorsRecord sheet, int sheetIndex) {
        if (sheetIndex >= 0 && sheet != null) {
            return sheet.getSize(sheetIndex); // choice: callers pass a row index and read the row's element count
        }
        return 0;
    }

    //获取指定文档行及文档列的数据
    public static Object getValue(DoorsRecord sheet, int sheetIndex, int rowIndex) {
        // For a type-1 sheet, only rows in the editable span [first editable, last editable) are
        // read raw. Rows before or after that span go through getValue. For example, with kind 0
        // and editable rows 5..9, row 6 is read raw, while rows 2 and 9 use getValue.
        if (sheetIndex < 0 || sheet == null) {
            return null;
        }
        //类型为1的sheet按行所在的区段分别读取
        if (sheet.getSheetType() == 1) {
            ProtectedSheetModel rModel = (ProtectedSheetModel) sheet;
            if ((rModel.getKind() <= sheetIndex && sheetIndex < rModel.getFirstEditableRow())) {
                return sheet.getValue(sheetIndex, rowIndex);
            }
            else if ((rModel.getFirstEditableRow() <= sheetIndex && sheetIndex < rModel.getLastEditableRow())) {
                return sheet.getRaw(sheetIndex, rowIndex);
            }
            else {
                return sheet.getValue(sheetIndex, rowIndex);
            }
        }
        return sheet.getValue(sheetIndex, rowIndex);
    }

    //=================局部写操作====================
    //填充一个块记录
    public static void fillBlock(DoorsRecord sheet, CellRange range, int startRow, int endRow) {
        sheet.applyStyle(range, startRow, endRow);
    }

    //=================基本删改操作====================
    public static void clearRowSpan(DoorsRecord sheet, CellRange range, int sheetIndex, int numRows) {
        // For type 1, the index is made relative to the range. For example, sheetIndex 12 with
        // range start 10 masks from position 2. Any other sheet type is left unchanged.
        int type = sheet.getSheetType();
        if (type == 0) {
            sheet.removeRows(sheetIndex, numRows);
        } else if (type == 1) {
            sheet.applyMask(range, sheetIndex - range.getStartRow(), numRows);
        }
    }

    //=================基本增加操作====================
    protected static void setRowSpan(DoorsRecord sheet, CellRange range, int sheetIndex, int numRows) {
        // For type 1, a block of numRows empty one-column rows is written at the range-relative
        // position.
        int type = sheet.getSheetType();
        if (type == 0) {
            sheet.insertRows(sheetIndex, numRows);
        } else if (type == 1) {
            sheet.applyBlock(range, sheetIndex - range.getStartRow(), new Object[numRows][1]);
        }
    }

    public static void setRangeValues(Document2 model, long pos, DoorsRecord sheet,
                                      int rowIndex, int sheetIndex,
                                      int numRows, Object[] data) {
        Paragraph compose = null;
        // Only offsets of type 0x5000000000000000 supply a compose element; every other offset
        // passes null.
        if (ElementFactory.getOffsetType(pos) == 0x5000000000000000L) {
            compose = model.getTextRange(pos);
        }
        setRangeValues(model, compose, sheet, rowIndex, sheetIndex, numRows, data);
    }

    public static void setRangeValue(Document2 model, long pos, DoorsRecord sheet,
                                     int rowIndex, int sheetIndex, Object data) {
        setRangeValue(model, null, sheet, rowIndex, sheetIndex, data);
    }

    public static void setRangeValues(Document2 model, DoorsRecord sheet,
                                      int rowIndex, int sheetIndex,
                                      int numRows, Object[] data) {
        setRangeValues(model, null, sheet, rowIndex, sheetIndex, numRows, data);
    }

    public static void setRangeValue(Document2 model, DoorsRecord sheet,
                                     int rowIndex, int sheetIndex, Object data) {
        setRangeValue(model, null, sheet, rowIndex, sheetIndex, data);
    }

    /**
     * 用data替换从sheetIndex开始的numRows个单元，单元数不同时先插入或删除差额。
     */
    public static void setRangeValues(Document2 model, Paragraph compose, DoorsRecord sheet,
                                      int rowIndex, int sheetIndex,
                                      int numRows, Object[] data) {
        // A null data array counts as empty. For example, numRows 3 with one value removes 2 cells
        // and writes data[0] at sheetIndex, while numRows 0 with one value inserts a cell first.
        int len = data != null ? data.length : 0;
        if (numRows == 0 && len == 0) {
            return;
        }
        int offset = len - numRows;
        if (offset > 0) {
            sheet.insertCells(rowIndex, sheetIndex, offset);
        } else if (offset < 0) {
            sheet.removeCells(rowIndex, sheetIndex, -offset);
        }

        for (int i = 0; i < len; i++) {
            setRangeValue(model, compose, sheet, rowIndex, i + sheetIndex, data[i]);
        }
    }

    public static void setRangeValue(Document2 model, Paragraph compose, DoorsRecord sheet,
                                     int rowIndex, int sheetIndex, Object data) {

        // Writes the cell (rowIndex, sheetIndex) for sheet types 0 and 1; other sheet types are
        // left unchanged.
        if (sheet.getSheetType() == 1) {
            ProtectedSheetModel rModel = (ProtectedSheetModel) sheet;
            if ((rModel.getKind() <= rowIndex && rowIndex < rModel.getFirstEditableRow())) {
                sheet.setValue(rowIndex, sheetIndex, data);
            }
            else if ((rModel.getFirstEditableRow() <= rowIndex && rowIndex < rModel.getLastEditableRow())) {
                sheet.setValue(rowIndex, sheetIndex, data);
            }
            else {
                sheet.setValue(rowIndex, sheetIndex, data);
            }
        } else if (sheet.getSheetType() == 0) {
            sheet.setValue(rowIndex, sheetIndex, data);
        }
    }

    public static void setRangeValues(ComposeElement compose, Document2 model, DoorsRecord sheet,
                                      int rowIndex, int numCols, Object[] text) {
        // The compose element is kept only for element types 10000 and 350; any other type is
        // treated as no range.
        if (compose != null && (compose.getElementType() != 10000 && compose.getElementType() != 350)) {
            compose = null;
        }
        // nRow is the row's position relative to the compose start, captured before clearing and
        // inserting rows so it can be re-applied afterwards.
        int nRow = compose == null ? 0 : rowIndex - compose.getStartRow();
        int len = text != null ? text.length : 0;
        if (numCols == 0 && len == 0) {
            return;
        }
        if (numCols > 0) {
            clearRowSpan(sheet, compose, rowIndex, numCols);
        }
        if (len > 0) {
            setRowSpan(sheet, compose, rowIndex, len);
        }
        rowIndex = compose != null ? compose.getStartRow() + nRow : rowIndex;//根据增量变化的下行索引
        for (int i = 0; i < len; i++) {
            setRangeValue(model, compose, sheet, rowIndex + i, 0, text[i]);
        }
    }

    //================= 按调用方的叫法提供的读写入口 ========================

    /** The element (paragraph, range or leaf) kept in the cell, or null when the cell holds none. */
    public static Paragraph getCell(DoorsRecord sheet, int row, int column) {
        // Reads through getValue, so the type-1 editable-span rule applies here too.
        Object value = getValue(sheet, row, column);
        return value instanceof Paragraph ? (Paragraph) value : null;
    }

    /** Whether the attribute code is one of the excluded attributes (see AttributeUtils.isExcludedAttrs). */
    public static boolean isExcluded(short code) {
        return AttributeUtils.isExcludedAttrs(new short[] {code});
    }
}
