/*
 * Static helpers that tie table models to the word-processor document and the workbook sheets that
 * back them. A table is stored in slot 89 of the document's aux sheet, under an id read from key
 * 16048 of a paragraph's other attributes. The document also keeps a table list sorted by end
 * offset. Offset queries go from paragraph to table, then to cell or row, while binary searches
 * over the sorted list find insertion points and range bounds. Loading or registering a table sets
 * its document, attributes, rows and sheet header, adds a handler and inserts it into the list.
 * Removing clears the slot and the paragraph attributes, and other helpers rescale geometry,
 * compare adjacent tables for merging, and read or write per-cell objects and styles.
 */
package emo.interfacekit.table;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.interfacekit.lookup.ElementFinder;
import emo.interfacekit.lookup.PackedTable;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.style.TextStyle;
import emo.system.SheetObjectUtils;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Every member is static and the class keeps no fields, so all state lives in the Document2, its
 * table list, aux sheet and workbook passed in.
 */
public class TableUtils {
    public static float round3(float v) {
        // The value is scaled by 1000 and truncated to an int before conversion, so three decimals
        // survive the integer-based call. For example, 1.2345 becomes 1234, and the converted
        // result is divided by 1000 again.
        return MeasureUtil.pixelsToRoundedUnit((int)(v * 1000.0F)) / 1000.0F;
    }

    public static float round3(float v, int unit) {
        // Unit 3 skips the first conversion. Any other unit is first passed through toRoundedUnit,
        // then scaled by 1000 for toPixelsInt and scaled back.
        if (unit != 3) {
            v = MeasureUtil.toRoundedUnit(v, unit);
        }

        return MeasureUtil.toPixelsInt(v * 1000.0F) / 1000.0F;
    }

    public static float getCellWidthRatio(TableModel table, ElementContainer cell, float width) {
        // Sums the grid widths of every column the cell spans (inclusive range) and removes one
        // border width. For percent-width tables the result is a share of the given width: columns
        // 40 and 60 with border 1 give 99, or 49.5 for width 200.
        TableAttributes tableAttr = table.getTableAttr();
        float borderWidth = table.getTableAttr().getBorderWidth();
        CellRange range = cell.getRange();
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        float allWidth = 0.0F;

        while(startCol <= endCol) {
            allWidth += table.getColumnWidthForGrid(startCol);
            ++startCol;
        }

        float cellWidth = allWidth - borderWidth;
        return tableAttr.isPercentWidth() ? cellWidth * 100.0F / width : cellWidth;
    }

    // Binary search over tables sorted by end offset; returns the insertion index for the given offset.
    public static int findIndexByEndOffset(ArrayList<TableModel> tables, long offset) {
        // On a tie (offset equal to an entry's end) the else branch runs, so the index returned
        // sits before the entries with that end. Ends 10, 20, 30 give 2 for offset 25 and 3 for
        // offset 35, and an empty list gives 0. addTableToList relies on this to keep the list
        // sorted.
        int len = tables.size();
        int low = 0;
        if (len > 0) {
            int last = len - 1;
            int high = last;

            while(low <= high) {
                int mid = low + high >> 1;
                long midEndOffset = tables.get(mid).getEndOffset();
                if (offset > midEndOffset) {
                    // An offset past the last table's end inserts at the tail.
                    if (mid == last) {
                        return len;
                    }

                    low = mid + 1;
                    long nextMidEndOffset = tables.get(low).getEndOffset();
                    // The offset lies between this entry's end and the next one's, so the next
                    // slot is the insertion point.
                    if (offset < nextMidEndOffset) {
                        return low;
                    }
                } else {
                    if (mid == 0) {
                        return mid;
                    }

                    high = mid - 1;
                    long preMidEndOffset = tables.get(high).getEndOffset();
                    // The offset falls after the previous entry's end and at or before this one's,
                    // so the new entry goes in front of mid.
                    if (offset > preMidEndOffset) {
                        return mid;
                    }
                }
            }

            return last;
        } else {
            return 0;
        }
    }

    public static com.android.a.a.g toColor(int value) {
        // Unpacks an ARGB int with alpha in the top byte. 0x80FF0000 yields a=128, r=255, g=0,
        // b=0, passed in r, g, b, a order.
        int r = value >> 16 & 255;
        int g = value >> 8 & 255;
        int b = value >> 0 & 255;
        int a = value >> 24 & 255;
        return ConstantPool.colorFromArgb(r, g, b, a);
    }

    public static TextStyle getStyleCopy(Document2 doc, int sheetIndex, int row, int col) {
        // Clones so edits to the result never reach the object held in the workbook's style set. A
        // new default TextStyle is used when the cell has none.
        TextStyle style = getLibStyle(doc, sheetIndex, row, col);
        return style != null ? (TextStyle)style.clone() : new TextStyle();
    }

    public static DoorsRecord getSheetRecord(int sheetIndex, Document2 doc) {
        return getSheetAt(doc, sheetIndex).getRecord();
    }

    public static SheetView getSheetAt(Document2 doc, int i) {
        return getWorkBook(doc).getSheet(i);
    }

    public static TableModel findTableAtOffset(long offset, Document2 doc) {
        // Starts at the table named by the paragraph at offset and follows parent links to the
        // outermost table. The result is null when offset is not in a table.
        TableElement topTable;
        for(topTable = getTableContaining(offset, doc); topTable != null && topTable.getParent() != null; topTable = topTable.getParent()) {
        }

        return (TableModel)topTable;
    }

    public static TableModel findTableInCell(TableModel table, long offset, Document2 doc) {
        // Only tables listed directly on the cell at offset are checked, each against its
        // half-open [start, end) range. Deeper nesting is not searched.
        ElementContainer ec = table.getCell(offset, doc);
        if (ec == null) {
            return null;
        } else {
            ArrayList<TableModel> tables = ec.getTables();
            int len = tables != null ? tables.size() : 0;

            for(int i = 0; i < len; ++i) {
                TableModel ctable = tables.get(i);
                if (offset >= ctable.getStartOffset() && offset < ctable.getEndOffset()) {
                    return ctable;
                }
            }

            return null;
        }
    }

    public static TableModel findCommonParent(TableModel table1, TableModel table2) {
        // When both tables have parents, table1's chain is climbed while table2 stays fixed. Once
        // either side has no parent, the one with the larger end offset wins, table2 on a tie.
        // Tables ending at 40 and 60 with no parents yield the one ending at 60.
        if (table1 == table2) {
            return table1;
        } else {
            long t1endOffset = table1.getEndOffset();
            long t2endOffset = table2.getEndOffset();
            TableModel t1Parent = (TableModel)table1.getParent();
            TableModel t2Parent = (TableModel)table2.getParent();
            if (t1Parent != null && t2Parent != null) {
                return t1Parent == t2Parent ? t1Parent : findCommonParent(t1Parent, table2);
            } else {
                return t1endOffset <= t2endOffset ? table2 : table1;
            }
        }
    }

    public static TableModel findTableForRange(Document2 doc, long[] offsets) {
        // The first and last entries bound the range; the end is exclusive, so end-1 is looked up
        // unless the range is empty. The result is null unless both ends lie in tables.
        long start = offsets[0];
        long end = offsets[offsets.length - 1];
        TableModel table = getTableContaining(start, doc);
        TableModel table2 = getTableContaining(start < end ? end - 1L : start, doc);
        return table != null && table2 != null ? findCommonParent(table, table2) : null;
    }

    public static TableModel getTableOfParagraph(Paragraph p, Document2 doc) {
        // The marker id from key 16048 indexes slot 89 of the aux sheet, the same slot loadTables
        // and removeTables use.
        if (!hasTableMarker(p, doc)) {
            return null;
        } else {
            int id = PackedTable.lookup(p.getOtherAttr(), 16048);
            return (TableModel)doc.getAuxSheet().getObject(89, id);
        }
    }

    public static TableModel findFirstTableAfter(ArrayList<TableModel> tables, long offset, int index) {
        // Scans forward from index and returns the first table whose start is at or before offset;
        // the table's end is not checked. findTableForOffset then checks containment itself.
        for(int len = tables.size(); index < len; ++index) {
            TableModel table = tables.get(index);
            if (offset >= table.getStartOffset()) {
                return table;
            }
        }

        return null;
    }

    public static TableModel resolvePreviousTable(ArrayList<TableModel> tables, TableModel lastTable, int index, long offset) {
        // At index 0 the first list entry is returned without checking offset. Otherwise entries 0
        // to index-1 are scanned for one holding offset, and lastTable is the fallback.
        if (index == 0) {
            return tables.get(index);
        } else {
            TableModel table = getTableInList(tables, offset, index - 1);
            return table != null ? table : lastTable;
        }
    }

    public static Paragraph getParagraphAt(Document2 doc, long offset) {
        // Negative offsets are rejected before the element search.
        if (offset < 0L) {
            return null;
        } else {
            Paragraph p = ElementFinder.findElement(doc, offset);
            return p;
        }
    }

    public static ComposeElement createComposeElement(DoorsRecord record, Document2 doc, long offset, String text) {
        // The text becomes a paragraph element, and a compose element of size 10000 is created in
        // the record. Its start row then gets two values: column 0 an element built from the
        // document range [offset, offset + text.length()), column 1 the text paragraph. The range
        // length follows the string's char count.
        Paragraph textElement = ElementFactory.createTextElement(doc, null, text.toCharArray());
        ComposeElement element = (ComposeElement)ElementFactory.createElementWithSheetAndSize(doc, record, (short)10000);
        int startParaRow = element.getStartParaRow(doc);
        CodeClassifier.setRangeValue(doc, record, startParaRow, 0, ElementFactory.createElementFromRange(doc, null, offset, offset + text.length()));
        CodeClassifier.setRangeValue(doc, record, startParaRow, 1, textElement);
        return element;
    }

    public static Object getCellValue(SheetView sheet, int row, int col) {
        int index = sheet.getCellExtAttr(row, col, 32708); // choice: the cell's extended attribute 32708 (-1 when unset), as SheetView.readValue reads it
        // -1 is the marker setCellObject writes for a null value.
        if (index == -1) {
            return null;
        } else {
            DoorsRecord record = sheet.getRecord();
            // The attribute is an index into object slot 23 of the sheet's record, filled by
            // setCellObject.
            Object v = record.getObject(23, index);
            if (v == null) {
                // When the slot is empty, the cell content is used, but only if it is a
                // ComposeElement; any other content yields null.
                v = sheet.getCellContent(row, col);
                v = v instanceof ComposeElement ? v : null;
            }

            return v;
        }
    }

    public static ArrayList<TableModel> collectNestedTables(TableModel table, Document2 doc) {
        // Walks the document's own table list and changes it. An entry whose last character no
        // longer resolves to a table with an element is removed, and i is stepped back so the
        // entry that slid into place is not skipped. Other tables count as nested when they start
        // at or after this table's start and end strictly before its end, so one sharing the end
        // offset is left out.
        ArrayList<TableModel> nestedTables = new ArrayList();
        long tstartOffset = table.getStartOffset();
        long tendOffset = table.getEndOffset();
        ArrayList<TableModel> tableList = doc.getTableList();

        for(int i = 0; i < tableList.size(); ++i) {
            TableModel t = tableList.get(i);
            TableModel context = getTableContaining(t.getEndOffset() - 1L, doc);
            if (context == null || context.getElement() == null) {
                tableList.remove(t);
                --i;
            } else if (!t.equals(table)) {
                long startOffset = t.getStartOffset();
                long endOffset = t.getEndOffset();
                if (startOffset >= tstartOffset && endOffset < tendOffset) {
                    nestedTables.add(t);
                }
            }
        }

        return nestedTables;
    }

    public static void setupTableSheet(int sheetID, Document2 doc) {
        DoorsRecord sheet = getSheetRecord(sheetID, doc);
        // Links the table's sheet record to the aux sheet by setting the header's parent id to the
        // aux sheet's index. Object (1,4) is then written back with the value it already holds.
        sheet.getHeader().setParentId(doc.getAuxSheet().getSheetIndex());
        sheet.setObject(1, 4, sheet.getObject(1, 4));
    }

    public static void setCellAttr(SheetView sheet, int row, int col, int type, int value) {
        sheet.setExtAttr(row, col, type, value, 1); // choice: the per-cell attribute is the extended attribute (setExtAttr), read back by getCellExtAttr
    }

    public static void setCellAttrWithFlags(SheetView sheet, int row, int col, int type, int value, int flags) {
        // Same as setCellAttr but with the caller's flags instead of 1.
        sheet.setExtAttr(row, col, type, value, flags);
    }

    public static void setCellLibStyle(SheetView sheet, int row, int col, TextStyle style) {
        // The cell stores the style's position in the workbook's style set, the index
        // getLibStyleAt reads back through getCellAttrIndex.
        int index = sheet.getWorkbook().getLibSet().indexOf(style);
        sheet.setStyleIndex(row, col, index, 1);
    }

    public static void setCellObject(SheetView sheet, int row, int col, Object value) {
        // A null value is written as -1, which getCellValue treats as unset. Otherwise the value
        // goes into slot 23 of the sheet's record, and the index returned is kept under attribute
        // 32708.
        int index = -1;
        if (value != null) {
            index = sheet.getRecord().addObject(23, value);
        }

        setCellAttr(sheet, row, col, 32708, index);
    }

    public static void setCellObjectWithFlags(SheetView sheet, int row, int col, Object value, int flags) {
        // Same as setCellObject, with the attribute written using the caller's flags.
        int index = -1;
        if (value != null) {
            index = sheet.getRecord().addObject(23, value);
        }

        setCellAttrWithFlags(sheet, row, col, 32708, index, flags);
    }

    public static ArrayList<TableModel> getTableList(Document2 doc) {
        return doc.getTableList();
    }

    private static TableModel getTableInList(ArrayList<TableModel> tables, long offset, int endIndex) {
        // Linear scan over indexes 0 to endIndex inclusive for the first table whose half-open
        // range holds offset.
        int start = 0;
        int end = endIndex;

        while(start <= end) {
            TableModel t = tables.get(start);
            if (offset >= t.getStartOffset() && offset < t.getEndOffset()) {
                return t;
            }

            ++start;
        }

        return null;
    }

    public static void adjustTableSize(float tw, float th, float[] cellWidthAdjustments, float[] rowHeightAdjustments, TableModel table) {
        // The width array's last entry is excluded from the column count. Columns are rescaled
        // only when the average per-column gap between the target width and the sum is at least 1.
        // Rows follow the same rule using the full height array.
        TableAttributes tableAttr = table.getTableAttr();
        float borderWidth = tableAttr.getBorderWidth();
        int columns = cellWidthAdjustments.length - 1;
        float widthSum = 0.0F;

        for(int i = 0; i < columns; ++i) {
            widthSum += cellWidthAdjustments[i];
        }

        int rows = rowHeightAdjustments.length;
        float heightSum = 0.0F;

        for(int i = 0; i < rows; ++i) {
            heightSum += rowHeightAdjustments[i];
        }

        // Example: target 300 against a sum of 294 over 3 columns gives a gap of 2, so every
        // column is multiplied by 300/294. A sum of 299 (gap 0.33) leaves the columns as they are.
        if (Math.abs((tw - widthSum) / columns) >= 1.0F) {
            tableAttr.setFixedLayout(false);
            tableAttr.setWidthMode((byte)4);
            float scale = tw / widthSum;

            for(int i = 0; i < columns; ++i) {
                table.setColumnWidthForGrid(i, cellWidthAdjustments[i] * scale);
            }

            // Row leading widths and adjustable cell widths depend on the grid just changed, so
            // they are recomputed here.
            updateColumnOffsets(table);
            if (!tableAttr.isFixedLayout()) {
                table.getTableAttr().setWidth(tw);
            }
        }

        if (Math.abs((th - heightSum) / rows) >= 1.0F) {
            // This is a ratio, not a height: each row's input height is multiplied by it.
            float rowHeight = th / heightSum;
            // With borders, the border share is removed from each input height before scaling.
            // Example: border 2, ratio 1.1, a middle row of 20 becomes (20 - 2) * 1.1 = 19.8, and
            // a first row of 20 becomes (20 - 3) * 1.1 = 18.7.
            if (borderWidth > 0.0F) {
                for(int i = 0; i < rows; ++i) {
                    RowElement row = table.getRow(i);
                    if (row != null) {
                        // Rows that are rescaled get vertical attribute 1, in both the border and
                        // borderless loops.
                        row.getAttributes().setVertical(1);
                        float height;
                        // First and last rows carry one and a half borders
                        if (i != 0 && i != rows - 1) {
                            height = rowHeightAdjustments[i] - borderWidth;
                        } else {
                            height = rowHeightAdjustments[i] - 1.5F * borderWidth;
                        }

                        table.setRowHeightForGrid(i, height * rowHeight);
                    }
                }
            } else {
                for(int i = 0; i < rows; ++i) {
                    RowElement row = table.getRow(i);
                    if (row != null) {
                        row.getAttributes().setVertical(1);
                        table.setRowHeightForGrid(i, rowHeightAdjustments[i] * rowHeight);
                    }
                }
            }
        }

    }

    public static void updateColumnOffsets(TableModel table) {
        // Recomputes per-row geometry from the current grid: each row's leading width and the
        // width of every adjustable cell. adjustTableSize calls this after rescaling columns.
        int rc = table.getChildrenCount();
        float tw = table.getWidth();
        float borderWidth = table.getTableAttr().getBorderWidth();

        for(int ii = 0; ii < rc; ++ii) {
            RowElement row = table.getRow(ii);
            int offset = row.getCell(0).getRange().getStartColumn();
            // A row whose first cell starts at grid column 0 keeps its leading width untouched.
            if (offset > 0) {
                float offsetValue = 0.0F;

                for(int jj = 0; jj < offset; ++jj) {
                    offsetValue += table.getColumnWidthForGrid(jj);
                }

                // Example: skipped columns 30 and 20 with border 1 give 49, or 24.5 for a percent
                // table 200 wide.
                offsetValue -= borderWidth;
                if (table.getTableAttr().isPercentWidth()) {
                    offsetValue = offsetValue * 100.0F / tw;
                }

                row.setWidth(offsetValue); // choice: the row's leading width on key 16265, as TableRow.getColumnsWidth computes this same sum (percent of the table width) and stores it through setWidth
            }

            // The row's last child is excluded, so only real cells are resized.
            int cellCount = row.getChildrenCount() - 1;

            for(int jj = 0; jj < cellCount; ++jj) {
                ElementContainer ec = row.getCell(jj);
                if (ec.isWidthAdjustable()) {
                    // Cells report widths as percentages in percent tables, using
                    // getCellWidthRatio against the table width.
                    ec.getHandler().setWidth(getCellWidthRatio(table, ec, tw));
                }
            }
        }

    }

    public static void fitTableWidth(TableModel table, float avalibleWidth) {
        TableAttributes tableAttr = table.getTableAttr();
        float tw = table.getWidth();
        // Runs only when an explicit width is already set or the table is wider than the available
        // width.
        if (tableAttr.getWidth() != 0.0F || tw > avalibleWidth) {
            if (tableAttr.isFixedLayout()) {
                // Fixed-layout tables with a parent are left unchanged.
                if (table.getParent() != null) {
                    return;
                }

                // Top-level fixed-layout tables store their width as a percentage of the space
                // available: 500 in 400 becomes 125.
                tw = tw * 100.0F / avalibleWidth;
            }

            tableAttr.setWidth(tw);
        }

    }

    public static void sortByEndOffset(ArrayList<TableModel> tables) {
        // An insertion sort on end offset. The inner loop stops at the first pair already in order
        // (<=), so tables with equal ends keep their relative order. Work grows quadratically with
        // the list size.
        int len = tables.size();

        for(int i = 0; i < len; ++i) {
            for(int j = i; j > 0; --j) {
                if (tables.get(j - 1).getEndOffset() <= tables.get(j).getEndOffset()) {
                    break;
                }

                swapElements(tables, j, j - 1);
            }
        }

    }

    public static void swapElements(ArrayList<TableModel> tables, int i1, int i2) {
        // Called with i2 one below i1. For [a, b], i1 = 1, i2 = 0, the steps give [a], then [a,
        // a], then [a], then [b, a].
        TableModel temp = tables.get(i1);
        tables.remove(i1);
        TableModel te = tables.get(i2);
        tables.add(i1, te);
        tables.remove(i2);
        tables.add(i2, temp);
    }

    public static void reindexCellOffsets(TableModel table, long offset) {
        // Lays cells end to end from offset, row by row and cell by cell. Each cell's length is
        // read after it is refilled and advances the running offset. Example: cells of lengths 3
        // and 4 starting at 10 get [10, 13) and [13, 17).
        int rc = table.getRowCount();

        for(int i = 0; i < rc; ++i) {
            RowElement row = table.getRow(i);
            int cellCount = row.getChildrenCount();

            for(int j = 0; j < cellCount; ++j) {
                ElementContainer cell = row.getCell(j);
                cell.fillOffsets(offset); // choice: twin loop in TableCell.fillOffsets (cell.fillOffsets(currentOffset); currentOffset += end - start)
                offset += cell.getEndOffset() - cell.getStartOffset();
            }
        }

        // End offsets may have changed, so the document's table list is resorted to keep the order
        // the binary searches need.
        rebuildTableList(table.getDocument());
    }

    public static void refreshTablesIfNeeded(TableModel table, long start, long length, Document2 doc, boolean accepted) {
        // Cells in the range are cleared when the change was not accepted or when notes are shown.
        // Otherwise nothing happens.
        if (!accepted || AppSettings.isShowNotes()) {
            rebuildTablesInRange(table, start, length, doc);
        }

    }

    public static void registerTable(Document2 doc, TableModel table) {
        // addTableToList inserts into the list, so it must exist first.
        if (doc.getTableList() == null) {
            doc.setTableList(new ArrayList());
        }

        // The same set-up sequence as loadTables and loadTableOfParagraph, applied to a new table:
        // document, attributes, rows, sheet header link, handler 17, then sorted insertion.
        table.setDocument(doc);
        table.setTableAttr(table.createTableAttr());
        table.createRows();
        setupTableSheet(table.getSheetID(), doc);
        doc.addHandler(17, TableFactory.createTableHandler(doc));
        addTableToList(doc, table);
    }

    public static void addTableToList(Document2 doc, TableModel table) {
        ArrayList<TableModel> tableList = getTableList(doc);
        // Inserting at the index from findIndexByEndOffset keeps the list sorted by end offset
        // without a full resort.
        int index = findIndexByEndOffset(tableList, table.getEndOffset());
        tableList.add(index, table);
    }

    public static boolean isSameTableOffset(long d1, long d2, Document2 doc) {
        // Both offsets are resolved in the table that holds d1. The cells are compared by
        // reference, so two null lookups would also count as the same.
        TableModel table = getTableContaining(d1, doc);
        if (table == null) {
            return false;
        } else {
            ElementContainer cell1 = table.getCell(d1, doc);
            ElementContainer cell2 = table.getCell(d2, doc);
            return cell1 == cell2;
        }
    }

    /** Whether the table cell at the offset is locked; false outside a table. */
    public static boolean isLockedCell(long offset, Document2 doc) {
        TableModel table = getTableContaining(offset, doc);
        if (table == null) {
            return false;
        }
        ElementContainer cell = table.getCell(offset, doc);
        return cell != null && cell.isLocked();
    }

    public static boolean isAtCellStartOf(TableModel table, long offset, Document2 doc) {
        // True only when offset is exactly the first character of the cell holding it.
        if (table == null) {
            return false;
        } else {
            ElementContainer cell = table.getCell(offset, doc);
            return cell == null ? false : cell.getStartOffset() == offset;
        }
    }

    /**
     * Whether the offset is the end of a row of the table, that is the (exclusive) end offset of
     * the row holding the offset just before it; false outside the table.
     */
    public static boolean isRowEnd(TableModel table, long offset, Document2 doc) {
        if (table == null || offset <= 0) {
            return false;
        }
        // choice: row ends are exclusive, so the row is looked up at offset - 1
        RowElement row = table.getRow(offset - 1, doc);
        return row != null && row.getEndOffset() == offset;
    }

    /**
     * Takes one table out of slot 89 of the aux sheet, where ProxyDocument.attachTables put it
     * (under the id its paragraph's attributes name). Unlike removeTables, the table list and the
     * paragraph's attributes are left as they are, so the table can be attached again.
     */
    public static void detachTable(Document2 doc, TableModel table) {
        Paragraph p = table.getElement();
        if (p != null) {
            int id = PackedTable.lookup(p.getOtherAttr(), 16048);
            // choice: only the slot that still holds this table is cleared
            if (CodeClassifier.getValue(doc.getAuxSheet(), 89, id) == table) {
                CodeClassifier.setRangeValue(doc, doc.getAuxSheet(), 89, id, null);
            }
        }
    }

    public static void removeTables(Document2 doc, TableModel[] tables) {
        // Null entries are skipped, which fits the trailing null slot that getTablesInRange always
        // leaves.
        ArrayList<TableModel> tableList = getTableList(doc);

        for(TableModel table : tables) {
            if (table != null) {
                tableList.remove(table);
                Paragraph p = table.getElement();
                if (p != null) {
                    // The id must be read before the paragraph's other attributes are cleared,
                    // since it comes from those attributes. All of them are dropped, not just the
                    // marker.
                    int id = PackedTable.lookup(p.getOtherAttr(), 16048);
                    p.setOtherAttr(null);
                    Object v = CodeClassifier.getValue(doc.getAuxSheet(), 89, id);
                    if (v != null) {
                        CodeClassifier.setRangeValue(doc, doc.getAuxSheet(), 89, id, null);
                    }
                }
            }
        }

    }

    public static boolean isSameTableAttrs(TableModel table, TableModel lastTable) {
        // The same table object never counts as matching itself, so mergeAdjacentTables cannot
        // merge a table into itself.
        if (table == lastTable) {
            return false;
        } else {
            int type1 = table.getTableAttr().getTableType();
            int type2 = lastTable.getTableAttr().getTableType();
            // When either side has type 2, they match only as a type-2 and type-0 pair: (2, 0) is
            // true, while (2, 2) and (2, 1) are false.
            if (type1 == 2 || type2 == 2) {
                return type1 != type2 && (type1 == 0 || type2 == 0);
            } else if (table.getParent() != lastTable.getParent()) {
                return false;
            } else {
                TableAttributes tableAttr1 = table.getTableAttr();
                TableAttributes tableAttr2 = lastTable.getTableAttr();
                // Floating tables never match. Non-floating ones must agree on the wrap flag, and
                // on layout when both wrap, as well as on the first border index and alignment.
                if (!tableAttr1.isFloating() && !tableAttr2.isFloating()) {
                    boolean f1 = tableAttr1.isWrap(); // choice: the text-wrapped (positioned) table flag, FTModel.isSurrounded; isSameLayout below compares its position and text distances
                    boolean f2 = tableAttr2.isWrap();
                    if (f1 && !f2 || !f1 && f2) {
                        return false;
                    } else if (f1 && f2 && !isSameLayout(table, lastTable)) {
                        return false;
                    } else if (tableAttr1.getBorders()[0] != tableAttr2.getBorders()[0]) { // choice: the border indexes are the int[] getBorders
                        return false;
                    } else if (tableAttr1.getAlignment() != tableAttr2.getAlignment()) {
                        return false;
                    } else {
                        Document2 doc = table.getDocument();
                        long offset = table.getEndOffset() - 1L;
                        AttributeSet2 attr = doc.getLeaf(offset).getAttributes();
                        AttributeSet2 paraAttr = doc.getParagraph(offset).getAttributes();
                        TableModel pt = lastTable;
                        // The attributes at the table's last character are checked, and a table
                        // hidden by that check never matches.
                        if (doc.getAttributeStyleManager().isReversionHidden(attr, paraAttr, new LayoutContext())) {
                            return false;
                        } else {
                            Paragraph p = doc.getParagraph0(pt.getStartOffset());
                            PageSetup ps = ((AttributeStyleManager)doc.getAttributeStyleManager()).getPageSetup(p);
                            // The page setup is compared only when lastTable's first paragraph has
                            // one. The other table must then have an equal setup, and a null there
                            // fails.
                            if (ps != null) {
                                p = doc.getParagraph0(table.getStartOffset());
                                PageSetup ps1 = ((AttributeStyleManager)doc.getAttributeStyleManager()).getPageSetup(p);
                                if (ps1 == null || !ps1.equals(ps)) {
                                    return false;
                                }
                            }

                            return true;
                        }
                    }
                } else {
                    return false;
                }
            }
        }
    }

    public static boolean hasTableAt(Document2 doc, long offset) {
        // An empty or missing table list answers false before any search.
        if (!hasTables(doc)) {
            return false;
        } else {
            TableModel table = findTableForOffset(doc, offset);
            return table != null;
        }
    }

    public static int[] getWholeTableSheets(DoorsDocument ds) {
        // Collects the sheet id of every non-null table in slot 89 of each record whose style id
        // is not 4 and whose state is 1. Ids are kept in discovery order, duplicates included. The
        // result is null, not an empty array, when none are found.
        int[] ids = ds.getSheetIds();
        int idCount = ids.length;
        ArrayList<Integer> list = new ArrayList();
        MainApp.getInstance().getMainControl().getNavigation();
        SheetObjectUtils.collectSheetIds(ds);
        DoorsRecord record = null;

        int id;
        for(int i = 0; i < idCount; ++i) {
            record = ds.getRecord(ids[i]);
            if (record != null && record.resolveStyleId() != 4 && record.getState() == 1) {
                int count = record.rowLength(89);
                if (count > 0) {
                    for(int j = 0; j < count; ++j) {
                        Object obj = record.getObject(89, j);
                        if (obj != null) {
                            id = ((TableModel)obj).getSheetID();
                            list.add(id);
                        }
                    }
                }
            }
        }

        if (list.size() > 0) {
            Object[] set = list.toArray();
            int setLen = set.length;
            int[] ids_ = new int[setLen];

            for(int i = 0; i < setLen; ++i) {
                id = (Integer)set[i];
                ids_[i] = id;
            }

            return ids_;
        } else {
            return null;
        }
    }

    public static void removeTablesInRange(Document2 doc, long offset, long length) {
        // The length is turned into an end offset, and every table the range search returns is
        // removed.
        removeTables(doc, getTablesInRange(doc, offset, length + offset));
    }

    public static void rebuildTableList(Document2 doc) {
        ArrayList<TableModel> tableList = getTableList(doc);
        // A document without a table list is left alone.
        if (tableList != null) {
            sortByEndOffset(tableList);
        }

    }

    public static void rebuildTablesInRange(TableModel table, long offset, long length, Document2 doc) {
        // Both the first offset and the last character (offset + length - 1) must lie in cells of
        // this table, or nothing is cleared.
        ElementContainer ec1 = table.getCell(offset, doc);
        if (ec1 == null) {
            return;
        }
        long end = offset + length - 1L;
        ElementContainer ec2 = table.getCell(end, doc);
        if (ec2 == null) {
            return;
        }
        RowElement row1 = (RowElement)ec1.getParent();
        RowElement row2 = (RowElement)ec2.getParent();
        int rindex1 = ec1.getParent().getIndex();
        int rindex2 = row2.getIndex();
        int cindex2 = ec2.getIndex();
        int cindex1 = ec1.getIndex();
        // Across rows, this clears the last row's cells up to the end cell, the first row's cells
        // from the start cell on, and every cell of the rows in between. Example: start in row 1
        // cell 2 and end in row 3 cell 0 clears row 3 cell 0, row 1 cells 2 onward, and all of row
        // 2.
        if (rindex1 != rindex2) {
            int i = cindex2;

            while(i >= 0) {
                ElementContainer temp2 = row2.getCell(i);
                temp2.clearContent(); // choice: a cell is deleted by clearing its content (ElementContainer.clearContent: removes its text up to the cell mark), as EWord.remove2 hands the covered part of a table here
                --i;
            }

            // The last child of a row is skipped
            i = row1.getChildrenCount() - 2;

            while(i >= cindex1) {
                ElementContainer temp1 = row1.getCell(i);
                temp1.clearContent(); // choice: as above, clearContent
                --i;
            }

            if (rindex2 - rindex1 > 1) {
                for(i = rindex2 - 1; i > rindex1; --i) {
                    RowElement temprow = table.getRow(i);
                    // Middle rows use the full child count, so their last child is cleared too,
                    // unlike the first row.
                    int cellCount = temprow.getChildrenCount();

                    for(int j = cellCount - 1; j >= 0; --j) {
                        ElementContainer temp = temprow.getCell(j);
                        temp.clearContent(); // choice: as above, clearContent
                    }
                }
            }
        } else {
            // Within one row, cells from the end cell back to the start cell are cleared, both
            // inclusive.
            int cellCount = cindex2;

            while(cellCount >= cindex1) {
                ElementContainer temp3 = row1.getCell(cellCount);
                temp3.clearContent(); // choice: as above, clearContent
                --cellCount;
            }
        }

    }

    public static TableModel[] getTablesInRange(Document2 doc, long start, long end) {
        // The result always has one extra null slot at the end, and an empty list or no match
        // gives a single null entry. The callers skip the null slot or treat a length below 2 as
        // no table.
        ArrayList<TableModel> tables = getTableList(doc);
        if (tables != null && tables.size() != 0) {
            // The two searches bound the tables whose end lies in (start, end]: index1 is the
            // first end after start and index2 the last end at or before end.
            int index1 = findEndIndex(tables, start);
            int index2 = findStartIndex(tables, end);
            if (index1 != -1 && index2 != -1 && index1 <= index2) {
                TableModel t = getTableContaining(start, doc);
                TableModel[] result;
                // When start falls inside a table but not on its first character, tables in the
                // index range that begin before start are dropped.
                if (t != null && t.getStartOffset() != start) {
                    ArrayList<TableModel> selected = new ArrayList();
                    int len = index2 - index1 + 1;

                    for(int i = 0; i < len; ++i) {
                        TableModel temp = tables.get(index1 + i);
                        long startOffset = temp.getStartOffset();
                        if (startOffset >= start) {
                            selected.add(temp);
                        }
                    }

                    len = selected.size();
                    result = new TableModel[len + 1];

                    for(int index = 0; index < len; ++index) {
                        result[index] = selected.get(index);
                    }

                    return result;
                } else {
                    int len = index2 - index1 + 1;
                    result = new TableModel[len + 1];

                    for(int index = 0; index < len; ++index) {
                        result[index] = tables.get(index1 + index);
                    }

                    return result;
                }
            } else {
                return new TableModel[1];
            }
        } else {
            return new TableModel[1];
        }
    }

    public static int findEndIndex(ArrayList<TableModel> tables, long offset) {
        // Returns the first index whose end offset exceeds offset. Ends 10, 20, 30 give 1 for
        // offset 15, 2 for offset 20, and 3 for offset 35. At index 0 the first table's start
        // decides between 0 and 1, and an empty list gives -1.
        int len = tables.size();
        if (len > 0) {
            int low = 0;
            int last = len - 1;
            int high = last;

            while(low <= high) {
                int mid = low + high >> 1;
                TableModel t = tables.get(mid);
                long midEndOffset = t.getEndOffset();
                if (offset > midEndOffset) {
                    if (mid == last) {
                        return len;
                    }

                    low = mid + 1;
                    t = tables.get(low);
                    long nextMidEndOffset = t.getEndOffset();
                    if (offset < nextMidEndOffset) {
                        return low;
                    }

                    // The next entry ends exactly at offset, so the first end beyond it is one
                    // further on.
                    if (offset == nextMidEndOffset) {
                        return mid + 2;
                    }
                } else {
                    if (offset >= midEndOffset) {
                        return mid + 1;
                    }

                    if (mid == 0) {
                        return tables.get(mid).getStartOffset() < offset ? mid + 1 : mid;
                    }

                    high = mid - 1;
                    t = tables.get(high);
                    long preMidEndOffset = t.getEndOffset();
                    if (offset >= preMidEndOffset) {
                        return mid;
                    }
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    public static int findStartIndex(ArrayList<TableModel> tables, long offset) {
        // Returns the last index whose end offset is at or before offset. Ends 10, 20, 30 give 1
        // for offsets 20 and 25, 2 for 35, and -1 for 5 or an empty list.
        int len = tables.size();
        if (len > 0) {
            int low = 0;
            int last = len - 1;
            int high = last;

            while(low <= high) {
                int mid = low + high >> 1;
                TableModel t = tables.get(mid);
                long midEndOffset = t.getEndOffset();
                if (offset > midEndOffset) {
                    if (mid == last) {
                        return last;
                    }

                    low = mid + 1;
                    t = tables.get(low);
                    long nextMidEndOffset = t.getEndOffset();
                    if (offset < nextMidEndOffset) {
                        return mid;
                    }

                    if (offset == nextMidEndOffset) {
                        return low;
                    }
                } else {
                    if (offset >= midEndOffset) {
                        return mid;
                    }

                    if (mid == 0) {
                        return -1;
                    }

                    high = mid - 1;
                    t = tables.get(high);
                    long preMidEndOffset = t.getEndOffset();
                    if (offset >= preMidEndOffset) {
                        return high;
                    }
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    public static void loadTables(Document2 doc) {
        // Simple-editor content skips table loading entirely. The table list is replaced only when
        // slot 89 has entries.
        if (!ContentTypeUtil.isSimpleEditor(doc.getContentType())) {
            int count = CodeClassifier.getSheetSize(doc.getAuxSheet(), 89);
            if (count > 0) {
                doc.setTableList(new ArrayList());

                for(int i = 0; i < count; ++i) {
                    Object obj = doc.getAuxSheet().getObject(89, i);
                    if (obj != null) {
                        TableModel table = (TableModel)obj;
                        Workbook wb = getWorkBook(doc);
                        if (wb != null) {
                            SheetView sheet = wb.getSheet(table.getSheetID());
                            if (sheet != null) {
                                // Merged ranges stored on the sheet (property 201, 17) are copied
                                // into a new vector when the sheet has none in memory yet. Each
                                // CellRange is rebuilt with the copy constructor.
                                if (sheet.getMergedRanges() == null && sheet.getInfo().hasStoredMerges()) {
                                    Object obj1 = sheet.getProperty(201, 17);
                                    if (obj1 instanceof CellRange[]) {
                                        CellRange[] ranges = (CellRange[])obj1;
                                        int length = ranges.length;
                                        CellRange[] ranges1 = new CellRange[length];

                                        for(int j = 0; j < length; ++j) {
                                            ranges1[j] = new CellRange(ranges[j]);
                                        }

                                        sheet.setMergeRanges(CellTextUtil.toVector(ranges1));
                                    }
                                }

                                table.setDocument(doc);
                                table.setTableAttr(table.createTableAttr());
                                // A table whose rows cannot be built has its slot cleared and is
                                // not added to the list. The others get their sheet link, handler
                                // and sorted insertion.
                                if (table.createRows() == null) {
                                    CodeClassifier.setRangeValue(doc, doc.getAuxSheet(), 89, i, null);
                                } else {
                                    setupTableSheet(table.getSheetID(), doc);
                                    doc.addHandler(17, TableFactory.createTableHandler(doc));
                                    addTableToList(doc, table);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    public static long getMinStartOffset(Document2 doc, long start, long end) {
        // -1 means no table. A negative start or end returns it immediately.
        long all = -1L;
        if (start >= 0L && end >= 0L) {
            TableModel t = getTableContaining(start, doc);
            // When start lies in a table, that table's start is returned without looking further.
            if (t != null) {
                return t.getStartOffset();
            } else {
                TableModel[] tables = getTablesInRange(doc, start, end);
                int len = tables.length;
                // Fewer than two entries means only the null slot came back, so the outermost
                // table at end decides.
                if (len < 2) {
                    TableModel t1 = findTableAtOffset(end, doc);
                    return t1 != null ? t1.getStartOffset() : -1L;
                } else {
                    all = tables[0].getStartOffset();

                    // The loop skips the trailing null slot. For tables starting at 40 and 25 the
                    // result is 25.
                    for(int i = 0; i < len; ++i) {
                        t = tables[i];
                        if (t != null) {
                            all = Math.min(all, t.getStartOffset());
                        }
                    }

                    return all;
                }
            }
        } else {
            return -1L;
        }
    }

    public static Workbook getWorkBook(Document2 doc) {
        // Both the workbook and the DoorsDocument are reached through the owner of the document's
        // aux sheet.
        DoorsDocument ds = getAuxSheet(doc);
        Workbook wb = ds.getWorkBook();
        return wb;
    }

    public static DoorsDocument getAuxSheet(Document2 doc) {
        // Returns the DoorsDocument owning the aux sheet, not the aux sheet itself.
        DoorsDocument ds = doc.getAuxSheet().getOwner();
        return ds;
    }

    // offsets[0] holds the pair count; start/end pairs begin at offsets[2]
    public static boolean isRangeMatchingCells(long[] offsets, Document2 doc) {
        // offsets[1] is never read. With count 2 and pairs (10, 15) and (20, 25), temp is [10, 15,
        // 20, 25].
        int count = (int)offsets[0];
        int len = count * 2;
        long[] temp = new long[len];

        int i;
        for(i = 0; i < len; ++i) {
            temp[i] = offsets[i + 2];
        }

        i = len - 1;
        long all = temp[0];
        long t2t = temp[i];
        // The table is looked up at the last end minus one when that lies past the first begin. In
        // the example above that is offset 24.
        all = all < t2t ? t2t - 1L : all;
        TableModel table = getTableContaining(all, doc);
        if (table == null) {
            return false;
        } else if (table.getStartOffset() == temp[0] && table.getEndOffset() == temp[i]) {
            return true;
        } else {
            for(int k = 0; k < count; ++k) {
                int i1 = k * 2;
                long begin = temp[i1];
                long end = temp[i1 + 1];
                // Otherwise every pair must lie inside the table and start exactly at a cell's
                // start and end exactly at a cell's end. Its last character, end - 1, picks the
                // end cell.
                if (table.getStartOffset() <= begin && table.getEndOffset() >= end) {
                    ElementContainer ecstart = table.getCell(begin, doc);
                    ElementContainer ecend = table.getCell(end > begin ? end - 1L : begin, doc);
                    if (ecstart.getStartOffset() != begin || ecend.getEndOffset() != end) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean isTableInRange(Document2 doc, long minOffset, long end) {
        // True when some live table lies wholly within [minOffset, end], both bounds inclusive.
        // Entries whose last character no longer resolves to a table with an element are removed
        // from the document's list along the way.
        ArrayList<TableModel> tableList = doc.getTableList();

        for(int i = 0; i < tableList.size(); ++i) {
            TableModel t = tableList.get(i);
            TableModel t2 = getTableContaining(t.getEndOffset() - 1L, doc);
            if (t2 != null && t2.getElement() != null) {
                long tminOffset = t.getStartOffset();
                long tmaxOffset = t.getEndOffset();
                if (minOffset <= tminOffset && end >= tmaxOffset) {
                    return true;
                }
            } else {
                tableList.remove(t);
                --i;
            }
        }

        return false;
    }

    public static boolean isRangeOverlappingTable(Document2 doc, long minOffset, long end) {
        // A table counts as overlapping when the range starts at or before the table's start and
        // reaches it, or starts between its start and end inclusive. For a table [10, 20), ranges
        // 5-12, 15-30 and 20-30 overlap and 21-30 does not. Stale entries are pruned as in
        // isTableInRange.
        ArrayList<TableModel> tableList = doc.getTableList();

        for(int i = 0; i < tableList.size(); ++i) {
            TableModel t = tableList.get(i);
            TableModel t2 = getTableContaining(t.getEndOffset() - 1L, doc);
            if (t2 != null && t2.getElement() != null) {
                long tminOffset = t.getStartOffset();
                long tmaxOffset = t.getEndOffset();
                if ((minOffset > tminOffset || end < tminOffset) && (minOffset < tminOffset || minOffset > tmaxOffset)) {
                    continue;
                }

                return true;
            }

            tableList.remove(t);
            --i;
        }

        return false;
    }

    public static int rejustTablesAfterPaste(Document2 doc, long tableStart, long pasteLength) {
        TableModel[] tables = getTablesInRange(doc, tableStart, tableStart + pasteLength);
        // The trailing null slot is left out. Each table receives the adjustment the previous one
        // returned, and the last value is returned, 0 when no table is found.
        int len = tables.length - 1;
        int offsetAdjustment = 0;
        if (len > 0) {
            for(int i = 0; i < len; ++i) {
                offsetAdjustment = tables[i].rejustTableAfterPaste(doc, offsetAdjustment);
            }
        }

        return offsetAdjustment;
    }

    public static TableModel getTableContaining(long offset, Document2 doc) {
        // Resolves the paragraph at offset and reads its table marker. The table found may itself
        // have a parent table.
        Paragraph p = null;
        p = getParagraphAt(doc, offset);
        return p != null ? getTableOfParagraph(p, doc) : null;
    }

    public static boolean hasTableMarker(Paragraph p, Document2 doc) {
        if (p != null && p.getOtherAttr() != null) {
            int id = PackedTable.lookup(p.getOtherAttr(), 16048);
            // Any id of 0 or more counts as a marker. A null paragraph or null attributes give
            // false.
            if (id >= 0) {
                return true;
            }
        }

        return false;
    }

    // Binary search over the table list for the table holding the offset
    public static TableModel findTableForOffset(Document2 doc, long offset) {
        // Relies on the list being sorted by end offset.
        ArrayList<TableModel> tables = getTableList(doc);
        int high = tables.size();
        if (high > 0) {
            int low = 0;
            --high;

            while(low <= high) {
                int mid = low + high >> 1;
                TableModel t = tables.get(mid);
                long endOffset = t.getEndOffset();
                if (offset >= t.getStartOffset() && offset < endOffset) {
                    // Even on a hit, earlier entries are scanned first, and the first earlier
                    // table also holding offset is returned in place of mid's.
                    return resolvePreviousTable(tables, t, mid, offset);
                }

                if (offset >= endOffset) {
                    low = mid + 1;
                    continue;
                }

                // Offset lies before mid's end but outside it, so a later entry starting at or
                // before offset is sought. An earlier holder is preferred when one really contains
                // offset.
                TableModel next = findFirstTableAfter(tables, offset, mid + 1);
                if (next != null) {
                    TableModel previous = resolvePreviousTable(tables, next, mid, offset);
                    return previous != null && previous.containOffset(offset) ? previous : next;
                }

                high = mid - 1;
            }
        }

        return null;
    }

    public static TableModel loadTableOfParagraph(Paragraph p, Document2 doc) {
        // Resolves a marked paragraph's table, binds the paragraph as its element when none is
        // set, and initializes the table on first use. The set-up runs only while its attributes
        // are still null, so later calls just return it.
        boolean marked = hasTableMarker(p, doc);
        SheetView sheet = null;
        if (marked) {
            int id = PackedTable.lookup(p.getOtherAttr(), 16048);
            TableModel table = (TableModel)doc.getAuxSheet().getObject(89, id);
            if (table != null && table.getElementForOpen() == null) {
                table.setElement(p);
            }

            if (table != null && table.getTableAttr() == null) {
                if (getWorkBook(doc) != null) {
                    sheet = getSheetAt(doc, table.getSheetID());
                }

                if (sheet != null) {
                    // The same restore of stored merged ranges as in loadTables, done before the
                    // rows are built.
                    if (sheet.getMergedRanges() == null && sheet.getInfo().hasStoredMerges()) {
                        Object obj = sheet.getProperty(201, 17);
                        if (obj instanceof CellRange[]) {
                            CellRange[] ranges = (CellRange[])obj;
                            int length = ranges.length;
                            CellRange[] ranges1 = new CellRange[length];

                            for(int i = 0; i < length; ++i) {
                                ranges1[i] = new CellRange(ranges[i]);
                            }

                            sheet.setMergeRanges(CellTextUtil.toVector(ranges1));
                        }
                    }

                    table.setDocument(doc);
                    table.setTableAttr(table.createTableAttr());
                    table.createRows();
                    setupTableSheet(table.getSheetID(), doc);
                    doc.addHandler(17, TableFactory.createTableHandler(doc));
                    addTableToList(doc, table);
                }
            }

            return table;
        } else {
            return null;
        }
    }

    public static boolean isAtCellStart(long offset, Document2 doc) {
        // True only on the first character of the cell holding offset.
        TableModel table = getTableContaining(offset, doc);
        if (table == null) {
            return false;
        } else {
            ElementContainer cell = table.getCell(offset, doc);
            return cell == null ? false : cell.getStartOffset() == offset;
        }
    }

    public static boolean isAtCellEndOf(TableModel table, long offset, Document2 doc) {
        // Cell ends are exclusive, so the cell is found at offset - 1. A cell [5, 9) gives true
        // for offset 9.
        if (table == null) {
            return false;
        } else {
            ElementContainer cell = table.getCell(offset - 1L, doc);
            return cell == null ? false : cell.getEndOffset() == offset;
        }
    }

    public static boolean isSameLayout(TableModel table1, TableModel table2) {
        // The tables match when every position setting and text distance agrees. Explicit X and Y
        // are compared only when the matching align type is -1.
        if (table1.getHorAlignTo() != table2.getHorAlignTo()) {
            return false;
        } else if (table1.getHorAlignType() != table2.getHorAlignType()) {
            return false;
        } else if (table1.getHorAlignType() == -1 && table1.getX() != table2.getX()) {
            return false;
        } else if (table1.getVerAlignTo() != table2.getVerAlignTo()) {
            return false;
        } else if (table1.getVerAlignType() != table2.getVerAlignType()) {
            return false;
        } else if (table1.getVerAlignType() == -1 && table1.getY() != table2.getY()) {
            return false;
        } else if (table1.getLevelLeft() != table2.getLevelLeft()) {
            return false;
        } else if (table1.getLevelRight() != table2.getLevelRight()) {
            return false;
        } else if (table1.getLevelUp() != table2.getLevelUp()) {
            return false;
        } else if (table1.getLevelDown() != table2.getLevelDown()) {
            return false;
        } else if (table1.isAllowOverlap() != table2.isAllowOverlap()) {
            return false;
        } else {
            return table1.isMovedByText() == table2.isMovedByText();
        }
    }

    public static boolean isAtCellEnd(long offset, Document2 doc) {
        // The table is found at offset itself while the cell is found at offset - 1 inside
        // isAtCellEndOf.
        TableModel table = getTableContaining(offset, doc);
        return isAtCellEndOf(table, offset, doc);
    }

    public static boolean isInSpanningCellOf(TableModel table, long offset, Document2 doc) {
        if (table != null) {
            ElementContainer cell = table.getCell(offset, doc);
            // A table and a cell must both be found, and the cell must report spanning.
            if (cell != null && cell.isSpanning()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isInSpanningCell(long offset, Document2 doc) {
        TableModel table = getTableContaining(offset, doc);
        if (table != null) {
            ElementContainer cell = table.getCell(offset, doc);
            if (cell != null && cell.isSpanning()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isInsideTextCell(long offset, Document2 doc) {
        // True only when offset lies in the first paragraph of a non-spanning cell. Offsets in
        // later paragraphs of the cell give false.
        TableModel table = getTableContaining(offset, doc);
        if (table != null) {
            ElementContainer cell = table.getCell(offset, doc);
            if (cell != null && cell.isSpanning()) {
                return false;
            }

            Paragraph pg = (Paragraph)cell.getParagraphs().get(0);
            if (offset >= pg.getStartOffset(doc) && offset < pg.getEndOffset(doc)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isAtTableEnd(long offset, Document2 doc) {
        // True on the table's last character, one before its exclusive end.
        TableModel table = getTableContaining(offset, doc);
        if (table == null) {
            return false;
        } else {
            long end = table.getEndOffset();
            return offset == end - 1L;
        }
    }

    public static void mergeAdjacentTables(Document2 doc, long st, long insertLen) {
        // Runs only when st > 0 and the inserted span ends within the area holding st. The tables
        // just before st and just after the insertion are then compared.
        if (st > 0L && st + insertLen <= doc.getAreaEndOffset(st)) {
            long start = st - 1L;
            // The parent of the table at the preceding character sets the search scope: outermost
            // tables for top-level ones, otherwise tables in the parent's cells.
            TableModel context = (TableModel)getTableContaining(start, doc).getParent();
            TableModel t1;
            TableModel t2;
            if (context == null) {
                t1 = findTableAtOffset(start, doc);
                t2 = findTableAtOffset(st + insertLen, doc);
            } else {
                t1 = findTableInCell(context, start, doc);
                t2 = findTableInCell(context, st + insertLen, doc);
            }

            // When a table follows and matches, t1 absorbs t2. isSameTableAttrs rejects the case
            // where both lookups found the same table.
            if (t2 != null && isSameTableAttrs(t1, t2)) {
                t1.mergeTables(doc, t2);
            }
        }

    }

    public static TextStyle getLibStyleAt(SheetView sheet, int row, int col) {
        // The cell's style index selects an entry in the workbook's shared style set.
        int index = sheet.getCellAttrIndex(row, col);
        TextStyle ts = sheet.getWorkbook().getLibSet().cellAt(index);
        return ts;
    }

    public static TextStyle getLibStyle(Document2 doc, int sheetIndex, int row, int col) {
        // Same lookup as getLibStyleAt, with the sheet found by index through the document's
        // workbook.
        SheetView sheet = getSheetAt(doc, sheetIndex);
        int index = sheet.getCellAttrIndex(row, col);
        TextStyle ts = sheet.getWorkbook().getLibSet().cellAt(index);
        return ts;
    }

    public static TextStyle getStyleCopy(SheetView sheet, int row, int col) {
        // Clones so edits to the result never reach the object held in the workbook's style set.
        TextStyle style = getLibStyleAt(sheet, row, col);
        return style != null ? (TextStyle)style.clone() : new TextStyle();
    }

    public static CellRange findMergedRange(SheetView sheet, int row, int col) {
        // Only cells whose style has the indent flag are searched, and the first merged range
        // covering the cell is returned.
        TextStyle style = getLibStyleAt(sheet, row, col);
        if (style != null && style.indent) {
            Vector n = sheet.getMergedRanges();
            int size;
            if (n != null) {
                size = n.size();

                for(int i = 0; i < size; ++i) {
                    CellRange r = (CellRange)n.get(i);
                    if (r != null && r.contains(row, col)) {
                        return r;
                    }
                }
            }

            // No merged range covers the cell, so the flag is reset on a copy of the style
            if (style.indent) {
                // The change is made on a copy and written back by index, so the shared style
                // object is not modified.
                style = getStyleCopy(sheet, row, col);
                style.hasIndent = true;
                style.indent = false;
                setCellLibStyle(sheet, row, col, style);
            }
        }

        return null;
    }

    public static boolean isSameCellSpan(TableModel table, long test, long start, Document2 doc) {
        // Compares the cells found at the two offsets by reference.
        if (table == null) {
            return false;
        } else {
            Object obj = table.getCell(test, doc);
            Object obj1 = table.getCell(start, doc);
            return obj == obj1;
        }
    }

    public static boolean hasTables(Document2 doc) {
        ArrayList<TableModel> list = doc.getTableList();
        return list != null && list.size() > 0;
    }

    public static boolean isSameTableCell(long tstart, long tend, Document2 doc) {
        // tend is exclusive, so its last character is checked. For [5, 9), offsets 5 and 8 must
        // share the same non-null cell of the same table.
        tend--;
        TableModel t2 = getTableContaining(tend, doc);
        TableModel t1 = getTableContaining(tstart, doc);
        if (t1 != null && t2 != null && t1 == t2) {
            ElementContainer cell1 = t1.getCell(tstart, doc);
            ElementContainer cell2 = t1.getCell(tend, doc);
            return cell1 != null && cell2 != null && cell1 == cell2;
        } else {
            return false;
        }
    }

    public static boolean containsInt(int n, int[] a) {
        // A null array is treated as empty and gives false.
        int len = a == null ? 0 : a.length;

        for(int i = 0; i < len; ++i) {
            if (n == a[i]) {
                return true;
            }
        }

        return false;
    }

    public static ArrayList<TableModel> getRootTables(Document2 doc) {
        // Returns the parentless tables in list order. Entries whose last character no longer
        // resolves to a table with an element are removed from the document's list along the way.
        ArrayList<TableModel> tables = doc.getTableList();
        ArrayList<TableModel> roots = new ArrayList();

        for(int i = 0; i < tables.size(); ++i) {
            TableModel t = tables.get(i);
            TableModel t2 = getTableContaining(t.getEndOffset() - 1L, doc);
            if (t2 != null && t2.getElement() != null) {
                if (t.getParent() == null) {
                    roots.add(t);
                }
            } else {
                tables.remove(t);
                --i;
            }
        }

        return roots;
    }

    public static void clearTables(Document2 doc) {
        // Empties the document's list in place, so the list must already exist.
        ArrayList<TableModel> list = getTableList(doc);
        list.clear();
    }

    public static int addNewSheetId(Document2 doc) {
        // When the document has no workbook, one is built by reflection from its class name, with
        // the owning DoorsDocument as argument. The new sheet's index is returned.
        Workbook wb = getWorkBook(doc);
        if (wb == null) {
            wb = (Workbook)ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[]{getAuxSheet(doc)});
        }

        return wb.addFTSheet().getSheetIndex();
    }

    /** The table cell holding offset, or null outside a table. */
    public static ElementContainer getCellElement(long offset, Document2 doc) {
        TableModel table = getTableContaining(offset, doc);
        return table == null ? null : table.getCell(offset, doc);
    }

    /** True when a table lies wholly inside [start, end] (see isTableInRange). */
    public static boolean isRangeInTable(Document2 doc, long start, long end) {
        return isTableInRange(doc, start, end);
    }

    /**
     * Whether offset lies inside the given table's range [start, end); false for no table.
     * choice: the table form asks about one offset against the table's own range.
     */
    public static boolean isRangeInTable(TableModel table, long offset, Document2 doc) {
        return table != null && offset >= table.getStartOffset() && offset < table.getEndOffset();
    }

    // ---- more names the word processor's callers use

    /** Whether a table holds offset. */
    public static boolean isInTable(long offset, Document2 doc) {
        return getTableContaining(offset, doc) != null;
    }

    public static boolean isInCell(Document2 doc, long offset) {
        // Gives the same result as isInTable.
        return isInTable(offset, doc);
    }

    public static boolean isTableParagraph(Document2 doc, long offset) {
        // Gives the same result as isInTable.
        return isInTable(offset, doc);
    }

    /** Whether offset is the first character of a table. */
    public static boolean isTableStart(long offset, Document2 doc) {
        TableModel table = getTableContaining(offset, doc);
        return table != null && table.getStartOffset() == offset;
    }

    /** Whether offset is the end mark of a table cell (its last character). */
    public static boolean isCellMarker(long offset, Document2 doc) {
        // offset + 1 is the exclusive end of a cell whose last character is offset. isAtCellEnd
        // then looks the table up at offset + 1 and the cell at offset.
        return isAtCellEnd(offset + 1L, doc);
    }

    /** Lays the whole table out again (see TableModelOps.refreshTable). */
    public static void refreshTable(TableModel table) {
        emo.table.model.TableModelOps.refreshTable(table);
    }

    /** True at the given table's last character, one before its exclusive end. */
    public static boolean isAtTableEnd(TableModel table, long offset, Document2 doc) {
        return table != null && offset == table.getEndOffset() - 1L;
    }

    /**
     * Whether offset lies in a cell of the given table (the cell lookup of the table finds one);
     * false for no table. extendTableAt leaves a table where it is when the target is one of its
     * own cells.
     */
    public static boolean isTableCellAt(TableModel table, long offset, Document2 doc) {
        return table != null && table.getCell(offset, doc) != null;
    }

}
