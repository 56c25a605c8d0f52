package emo.interfacekit.table;

import app.doors.DoorsRecord;
import app.table.model.TableModel;
import emo.book.model.SheetView;
import emo.doc.model.Document2;
import emo.i.i.layout.RootView;
import emo.style.TextStyle;
import emo.table.model.TableModelOps;

/**
 * Short entry points for the table code: the sheet that stores a table's cells, a cell's style
 * and content element, and the table width. Each answers through TableUtils, TableUtils2 or
 * TableModelOps, which hold the work.
 */
public final class TableKit {

    private TableKit() {
    }

    /** The sheet that holds the cells of the tables with this sheet id. */
    public static SheetView getSheet(Document2 doc, int sheetID) {
        return TableUtils.getSheetAt(doc, sheetID);
    }

    /** A copy of the style of the cell at row, col, which the caller may change. */
    public static TextStyle getCellStyle(Document2 doc, int sheetID, int row, int col) {
        return TableUtils.getStyleCopy(doc, sheetID, row, col);
    }

    /** The content element of the cell at row, col, or null when the cell has none. */
    public static Object getCellElement(SheetView sheet, int row, int col) {
        return TableUtils.getCellValue(sheet, row, col);
    }

    /** The record of the sheet, which holds the table's attributes and cell contents. */
    public static DoorsRecord getSheetElement(int sheetID, Document2 doc) {
        return TableUtils.getSheetRecord(sheetID, doc);
    }

    /** Sets the width of the table (in the document's units). */
    public static void setTableWidth(TableModel table, float width) {
        TableModelOps.setTableWidth(table.getDocument(), table, width);
    }

    /** True when the root may hold table views (see TableUtils2.isTableContainer). */
    public static boolean isTableContainer(RootView root) {
        return TableUtils2.isTableContainer(root);
    }
}
