package emo.wp.model;

import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.ObjectEnumerator;
import emo.doc.model.Paragraph;
import emo.simpletext.model.CodeClassifier;
import emo.wp.funcs.SolidEnum;

/**
 * 辅助表相关的工具类。
 */

public final class AuxSheetUtil extends CodeClassifier {

    /**
     * 从辅助表的指定位置获取指定对象的枚举器。
     */
    public static ObjectEnumerator createEnum(Document2 doc, int type) {
        // Always reads from the document's own aux sheet, not from a caller-supplied one.
        return SolidEnum.createEnclaveEnum(doc, doc.getAuxSheet(), type);
    }

    /**
     * 读取辅助表指定行列的值，表为空或行为负时返回null。
     */
    public static Object getValue(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    /**
     * 读取辅助表指定行列的对象，同getValue。
     */
    public static Object getObject(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    // Cell reads, under the names the callers use.


    public static Object getCellValue(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getCellObject(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getAuxValue(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getAuxData(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getAttribute(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    // Element reads: the element stored at row, col, or null.

    public static Paragraph getElement(DoorsRecord sheet, int row, int col) {
        return getSheetElement(sheet, row, col);
    }

    public static Paragraph getParagraph(DoorsRecord sheet, int row, int col) {
        return getSheetElement(sheet, row, col);
    }

    public static Paragraph getAuxElement(DoorsRecord sheet, int row, int col) {
        return getSheetElement(sheet, row, col);
    }

    public static Paragraph getAuxParagraph(DoorsRecord sheet, int row, int col) {
        return getSheetElement(sheet, row, col);
    }

    // Number of cells in a row of the sheet (0 for a null sheet or a negative row).

    public static int getCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getColumnCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getCellCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getElementCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getSize(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    // Cell writes: stores value at row, col of the sheet.

    public static void setElement(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setValue(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setCellValue(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void writeAuxRecord(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setObject(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setAuxValue(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setAuxElement(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setAuxData(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    /**
     * Replaces count cells of the row from col on with data (removing the cells when data is null
     * or empty, inserting when data holds more).
     */
    public static void fillRange(Document2 doc, DoorsRecord sheet, int row, int col, int count, Object[] data) {
        setRangeValues(doc, sheet, row, col, count, data);
    }


    /** Writes a field (or null, taking it out) at col of the field row of the sheet. */
    public static void updateField(Document2 doc, DoorsRecord sheet, int row, int col, Object field) {
        setRangeValue(doc, sheet, row, col, field);
    }

    /** Inserts obj at col of the row, moving the following cells one place on. */
    public static void addObject(Document2 doc, DoorsRecord sheet, int row, int col, Object obj) {
        setRangeValues(doc, sheet, row, col, 0, new Object[]{obj});
    }

    // The cell at row, col of the sheet (row is the sheet's row, col the place in it).
    private static Object getValueAt(DoorsRecord sheet, int row, int col) {
        return CodeClassifier.getValue(sheet, row, col);
    }

    // ---- the same reads, counts and writes under the names the callers use

    public static Object getAux(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getEntry(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getAuxEntry(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object findAuxEntry(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getAuxObject(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getElementAt(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object findElement(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Object getRunValue(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    public static Paragraph getChild(DoorsRecord sheet, int row, int col) {
        return getSheetElement(sheet, row, col);
    }

    public static int countAux(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getRowCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getObjectCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getChildCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getRunCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getParagraphCount(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getRowValue(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static int getSheetRowAt(DoorsRecord sheet, int row) {
        return getSuperRowAt(sheet, row);
    }

    public static void setAuxObject(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static void setAux(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    public static DoorsRecord getAuxSheet(Document2 doc) {
        return doc.getAuxSheet();
    }

    /** Replaces count rows of the compose element (of the sheet when null) from row on. */
    public static void setRowElements(emo.simpletext.model.ComposeElement ce, Document2 doc, DoorsRecord sheet, int row,
            int count, Paragraph[] elements) {
        if (ce != null) {
            setRangeValues(ce, doc, sheet, row, count, elements);
        } else {
            setRangeValues(doc, sheet, row, 0, count, elements);
        }
    }

    // ---- the presentation's names for the same reads and writes

    /** Writes the paragraph at row, col of the sheet. */
    public static void setAuxParagraph(Document2 doc, DoorsRecord sheet, int row, int col, Paragraph p) {
        setRangeValue(doc, sheet, row, col, p);
    }

    public static void setParagraphAt(Document2 doc, DoorsRecord sheet, int row, int col, Paragraph p) {
        setRangeValue(doc, sheet, row, col, p);
    }

    public static void setEntry(Document2 doc, DoorsRecord sheet, int row, int col, Object value) {
        setRangeValue(doc, sheet, row, col, value);
    }

    /** Replaces count cells of the row from col on with data (see fillRange). */
    public static void replaceCells(Document2 doc, DoorsRecord sheet, int row, int col, int count, Object[] data) {
        setRangeValues(doc, sheet, row, col, count, data);
    }

    public static void setSheetValues(Document2 doc, DoorsRecord sheet, int row, int col, int count, Object[] data) {
        setRangeValues(doc, sheet, row, col, count, data);
    }

    /** With a count of 0 the data is inserted at col (see fillRange). */
    public static void insertSheetObjects(Document2 doc, DoorsRecord sheet, int row, int col, int count, Object[] data) {
        setRangeValues(doc, sheet, row, col, count, data);
    }

    public static void writeRowElements(Document2 doc, DoorsRecord sheet, int row, int col, int count, Object[] data) {
        setRangeValues(doc, sheet, row, col, count, data);
    }

    /** The cell at row, col of the sheet. */
    public static Object getItem(DoorsRecord sheet, int row, int col) {
        return getValueAt(sheet, row, col);
    }

    /** The attribute table of the document's aux sheet. */
    public static app.doors.AttributeTable getAttrTable(Document2 doc) {
        DoorsRecord sheet = getAuxSheet(doc);
        return sheet == null ? null : sheet.getAttributeTable();
    }
}
