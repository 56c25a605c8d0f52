package emo.table.model;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.book.model.SheetView;
import emo.api.table.model.CellAttributes;
import app.table.model.CellLayoutInfo;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.doors.AttributeTable;
import app.doors.CellCopier;
import app.doors.CellRange;
import app.doors.ElementSource;
import emo.interfacekit.lookup.ElementFinder;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.TableOpEdit;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Static helpers that resize, restyle, copy and restructure tables. They work directly on the row
 * and cell tree of a TableModel.
 */
public class TableModelOps {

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
                        if (gridCell != null && gridCell.isOwnerCell()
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
                    mergeColumnCells(doc, table, cells, delta, pageWidth);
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
                    if (gridCell != null && gridCell.isOwnerCell() && gridCell.getRange().getStartColumn() == column) {
                        cells[count] = gridCell;
                        ++count;
                    }
                }
                if (count < total) {
                    final ElementContainer[] trimmed = new ElementContainer[count];
                    System.arraycopy(cells, 0, trimmed, 0, count);
                    cells = trimmed;
                }
                mergeColumnCells(doc, table, cells, delta, pageWidth);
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
                    final CellAttributes attr = cell.getCellAttr();
                    final float minWidth = attr.getLeftMargin() + attr.getRightMargin();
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
                    if (gridCell != null && gridCell.isOwnerCell() && gridCell.getRange().getStartColumn() == column) {
                        cells[count] = gridCell;
                        ++count;
                    }
                }
                if (count < total) {
                    final ElementContainer[] trimmed = new ElementContainer[count];
                    System.arraycopy(cells, 0, trimmed, 0, count);
                    cells = trimmed;
                }
                mergeColumnCells(doc, table, cells, delta, pageWidth);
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
        fitToPageWidth(table, pageWidth);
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
                        if (gridCell != null && gridCell.isOwnerCell()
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
                        removeColumnCells(doc, table, cells, delta, pageWidth);
                    }
                    else {
                        mergeColumnCells(doc, table, cells, delta, pageWidth);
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
                        if (gridCell != null && gridCell.isOwnerCell()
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
                        removeColumnCells(doc, table, cells, delta, pageWidth);
                    }
                    else {
                        mergeColumnCells(doc, table, cells, delta, pageWidth);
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
                    if (gridCell != null && gridCell.isOwnerCell() && gridCell.getRange().getStartColumn() == column) {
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
                    removeColumnCells(doc, table, cells, delta, pageWidth);
                }
                else {
                    mergeColumnCells(doc, table, cells, delta, pageWidth);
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
        fitToPageWidth(table, pageWidth);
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
        final TableModel table = TableUtils.findTable(offset, doc);
        if (table != null) {
            relayoutTable(table);
        }
    }

    public static void insertElement(final ElementSource source, final ComposeElement element, final ElementContainer cell, final Document2 doc) {
        ((WPDocument) doc).addElement(element);
    }

    protected static void applyScaledAttr(final SheetView table, int n, final float scale) {
        table.setUpdating(true);
        // The scale is rounded to thousandths and stored as an integer count of thousandths. For
        // example, 1.25 is stored as 1250.
        setSheetAttr(table, n, 0x3f87, (int)(TableUtils.roundToThousandth(scale) * 1000.0f), 2);
        table.setUpdating(false);
    }

    public static void applyCellAttr(final SheetView table, int attr, int n, final int dir, final int recursive) {
        TableUtils.setCellAttrWithFlags(table, attr, -1, n, dir, recursive);
    }

    private static void copyCellAttributes(final SheetView from, final SheetView to) {
        final Object[] styles = from.getAttrStore().getObjects(203);
        if (styles != null) {
            // Only the array is cloned; the style objects in it are still shared with the source.
            to.getAttrStore().setObjects(203, styles.clone());
        }
        // The attribute id is copied into the target book's shared library only when the source
        // book can resolve it.
        if (from.getBook().getLibSet().findAttr(from.getAttrId()) != null) {
            to.setAttrId(AttributeTable.copyAttribute(from.getModel().getAttrLib(), to.getBook().getSharedAttrLib(), 268435484, from.getAttrId(), 0));
        }
    }

    private static void copyRangeAttributes(final SheetView from, final SheetView to, final int startRow, final int endRow, final int startColumn, final int endColumn) {
        // Row -1 is copied first with its row index unchanged, starting one column before
        // startColumn.
        for (int c = startColumn - 1; c <= endColumn; ++c) {
            CellCopier.copyCell(from, -1, c, to, -1, c, 335544320);
        }
        for (int r = startRow; r <= endRow; ++r) {
            for (int c2 = startColumn - 1; c2 <= endColumn; ++c2) {
                // Rows are rebased so that startRow lands on row 0 of the copy, while columns keep
                // their indices. For example, with startRow 5, row 7 is copied to row 2.
                CellCopier.copyCell(from, r, c2, to, r - startRow, c2, 335544320);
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
        cp.setMergedRanges(ranges2);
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
            final CellLayoutInfo layout = row.getLayoutInfo();
            // The height rule is fixed and auto height turned off first, so the grid heights set
            // below are kept.
            layout.setHeightRule(1);
            layout.setAutoHeight(false);
            if (i % 2 != 0 && heightEven != 0.0f) {
                table.setRowHeightForGrid(i, heightEven);
            }
            else {
                table.setRowHeightForGrid(i, heightOdds);
            }
            for (int r = row.getChildrenCount(), j = 0; j < r; ++j) {
                final ElementContainer cell = row.getCell(j);
                cell.getCellAttr().setWidthType(1);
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
        TableUtils.updateLayout(table);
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
                        cell.getCellAttr().setPreferredWidth((cell.getCellWidth() * 100.0f / availableWidth));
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
                        cell.getCellAttr().setPreferredWidth(0.0f);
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
                        cell.getCellAttr().setPreferredWidth(cell.getCellWidth());
                    }
                }
                tableAttr.setPercentWidth(false);
                tableAttr.setPreferredWidth(0.0f);
            }
        }
    }


    public static void duplicateRows(final TableModel table, final int start, final int end) {
        final Document2 doc = table.getDocument();
        prepareDocument(doc);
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
        if(ec.isPlaceholder()){
            return;
        }
        CellRange cr = ec.getRange();
        int conCellCount = cr.getEndRow() - tmpCellArray[rowIndex][0];
        // Only an owner cell of a merge that reaches below this row adds an entry. For example, an
        // owner on row 2 ending on row 4 yields entries for rows 3 and 4.
        if(ec.isMerged() && ec.isOwnerCell() && (conCellCount > 0) ){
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
                if (!cell.isCovered()) {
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
                if (cell.isOwnerCell()) {
                    flag = (cell.getRange().getRowCount() <= 1);
                }
                else {
                    final ElementContainer topCell = cell.getOwnerCell();
                    flag = (cell.getRange().getEndRow() == topCell.getRange().getEndRow());
                }

				if (flag) {
                    ++num;
                }
            }
            info[3] = num;
        }
        info[2] = operation;
        applyRowOperation(doc, table, info, checkPreviousRow);
    }

    public static void applyTableMode(final TableModel table, final int mode, final boolean updateAutoFit) {
        if (table != null) {
            table.getTableAttr().setWidthMode((byte)mode);
            final float availableWidth = table.getWidth();
            final int size = table.getChildrenCount();
            final TableAttributes tableAttr = table.getTableAttr();
            final float offset = tableAttr.getLeftOffset();
            final boolean autoFit = false;
            if (mode == 1) {
                tableAttr.setPercentCells(true);
                for (int r = 0; r < size; ++r) {
                    final RowElement row = table.getRow(r);
                    for (int columnSize = row.getChildrenCount(), i = 0; i < columnSize; ++i) {
                        final ElementContainer cell = row.getCell(i);
                        // The table's left offset is taken off the cell width before converting.
                        // For example, (160 - 10) * 100 / 600 gives 25.
                        cell.getCellAttr().setPreferredWidth((cell.getCellWidth() - offset) * 100.0f / availableWidth);
                    }
                }
                tableAttr.setPercentWidth(true);
                tableAttr.setPreferredWidth(100.0f);
                if (tableAttr.getIndent() != 0.0f) {
                    // clearing the indent must not change the alignment
                    final int alignment = tableAttr.getAlignment();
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
                        cell.getCellAttr().setPreferredWidth(0.0f);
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
                        cell.getCellAttr().setPreferredWidth(cell.getCellWidth() - offset);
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
                ((TableCell)cell).setStartOffset(offset);
                offset += cell.getEndOffset() - cell.getStartOffset();
            }
        }
    }
}
