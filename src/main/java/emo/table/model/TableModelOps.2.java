package emo.table.model;

import emo.style.TableDefaults;
import emo.style.TextStyle;
import app.doors.CellRange;
import app.doors.Host;
import emo.doors.settings.AppSettings;
import emo.book.model.SheetView;
import emo.iface.table.model.GridCell;
import app.table.model.MergeInfo;
import app.table.model.RowElement;
import emo.iface.table.model.TableAttr;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.api.text.model.TextElement;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.table.util.TableCellUtil;
import emo.table.model.copy.TableCopier;
import emo.table.model.undo.CellRemoveEdit;
import emo.table.model.undo.ColumnWidthEdit;
import emo.table.model.undo.DocumentEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.table.model.undo.TableOpEdit;
import app.shape.edit.LayoutHelper;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class TableModelOps {

    /**
     * Coordinates are inclusive grid positions. Returns null when both corners belong to the same
     * owner, since there is nothing to merge.
     */
    public static GridCell cutCellRange(Document2 doc, TableModel table, int startRow, int startCol, int endRow, int endCol, boolean deleteCellContent, boolean delWord) {
        GridCell startCell = table.getCellForGrid(startRow, startCol);
        GridCell endCell = table.getCellForGrid(endRow, endCol);
        if (startCell.getOwner() == endCell.getOwner()) {
            return null;
        }
        // One entry per grid row, holding the owner's start row, the first cell index and the last
        // cell index. Covered cells are replaced by their owner first, so a cell merged down
        // several rows makes several entries name the same row.
        int[][] selection = new int[endRow - startRow + 1][3];
        for (int row = startRow; row <= endRow; row++) {
            GridCell cell1 = table.getCellForGrid(row, startCol);
            GridCell cell2 = table.getCellForGrid(row, endCol);
            if (cell1.isCovered()) {
                cell1 = cell1.getOwner();
            }
            if (cell2.isCovered()) {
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
    private static GridCell moveCellRange(Document2 doc, TableModel table, int startRow, int startCol, int endRow, int endCol, boolean allCells, boolean applyMerge, DocumentEvent originalEvent, DocumentEvent deleteEvent) {
        GridCell startCell = table.getCellForGrid(startRow, startCol);
        GridCell endCell = table.getCellForGrid(endRow, endCol);
        if (startCell.getOwner() == endCell.getOwner()) {
            return null;
        }
        int[][] selection = new int[endRow - startRow + 1][3];
        TextStyle cellStyle = TableUtils.getCellStyle(doc, table.getSheetID(), startRow, startCol);
        for (int row = startRow; row <= endRow; row++) {
            GridCell cell1 = table.getCellForGrid(row, startCol);
            GridCell cell2 = table.getCellForGrid(row, endCol);
            if (cell1.isCovered()) {
                cell1 = cell1.getOwner();
            }
            if (cell2.isCovered()) {
                cell2 = cell2.getOwner();
            }
            int c1 = cell1.getIndex();
            int c2 = cell2.getIndex();
            int r = row - startRow;
            selection[r][0] = cell1.getRange().getStartRow();
            selection[r][1] = c1;
            selection[r][2] = c2;
        }
        return mergeCellRange(table, doc, selection, originalEvent, deleteEvent, cellStyle, applyMerge, false);
    }

    /**
     * The start cell's top-left and the end cell's bottom-right are used, so merged corner cells
     * are covered completely.
     */
    public static GridCell cutCellsBetween(Document2 doc, TableModel table, GridCell startCell, GridCell endCell, boolean allCells) {
        if (startCell == endCell) {
            return null;
        }
        return cutCellRange(doc, table, startCell.getRange().getStartRow(), startCell.getRange().getStartColumn(), endCell.getRange().getEndRow(), endCell.getRange().getEndColumn(), allCells, true);
    }

    private static GridCell applyCellMove(Document2 doc, TableModel table, int[][] selection, boolean deleteText, boolean checkProtection) {
        GridCell firstCell = table.getRow(selection[0][0]).getCell(selection[0][1]);
        CellRange firstRange = firstCell.getRange();
        // The style is read before any merging, while the first cell still has its original range.
        TextStyle cellStyle = TableUtils.getCellStyle(doc, table.getSheetID(), firstRange.getStartRow(), firstRange.getStartColumn());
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
        boolean allCells = isRangeEmpty(table, selection);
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

        normalizeSelection(doc, table, selection);

        // The corners are read only after normalizeSelection, so the offsets match the selection
        // as it leaves that call.
        GridCell startCell = table.getRow(selection[0][0]).getCell(selection[0][1]);
        GridCell endCell = table.getRow(selection[selection.length - 1][0]).getCell(selection[selection.length - 1][2]);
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
        GridCell mergedCell = mergeCellRange(table, doc, selection, deleteEvent, originalEvent, cellStyle, deleteText, checkProtection);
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
                    TableAttr attr = t.getTableAttr();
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
        TableUtils.refreshTables(table);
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
    public static GridCell cutCellsByOffsets(Document2 doc, long[] starts) {
        GridCell block = null;
        try {
            doc.writeLock();
            TableModel table = TableUtils.getTableForRange(doc, starts);
            if (table == null)
                return null;
            ((WPDocument) doc).setBusy(true);
            int[][] value = collectSheetRows(doc, table, starts);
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
    protected static MergeInfo createCellEdit(TableModel table, GridCell cell, DocumentEvent delele) {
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
     * Each cell gets a cloned range and keeps its index, so the new row shares no range with the
     * source.
     */
    private static RowElement copyRowGroup(RowElement row, TableModel table) {
        RowElement tr = new TableRow(table);
        ArrayList<GridCell> cells = tr.getChildren();
        int count = row.getChildrenCount();
        for (int i = 0; i < count; i++) {
            GridCell gridCell = row.getCell(i);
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
        int sheetIndex = doc.getAuxSheet().addSheet(89, table);
        table.setDocument(doc);
        table.setTableAttr(new TableAttributes(table));
        table.getTableAttr().setSpan(span);
        table.createRows();
        if (applyLayout) {
            long offset = startOffset + (createParagraphs ? 1 : 0);
            updateCellOffsets(table, offset);
        }
        ChangeEvent event = new ChangeEvent(doc, startOffset, value.length(), 1, 0);
        LayoutHelper.getInstance().applyLayout(attrs, doc);
        TextElement[] pargraphs = WpTextUtils.buildParagraphs(event, value, attrs);
        ParagraphEditor.INSTANCE.replaceElements(startOffset, value.length(), pargraphs, -2, event);
        doc.getBidiStrategy().applyBidi(doc, startOffset, value.length(), true);

        long length = table.getEndOffset() - table.getStartOffset();
        // Shift later offsets by the table length minus one, starting just past the inserted
        // marks. With start 100 and two marks, the shift starts at 102.
        doc.insertOffset(startOffset + (createParagraphs ? 2 : 1), length - 1, true);

        TextElement goal = createParagraphs ? pargraphs[2] : pargraphs[0];
        TextElement endLeaf = createParagraphs ? pargraphs[3] : pargraphs[1];
        // Cloned first so the sheet record is appended to a separate array from goal's current
        // one. A null array stays null.
        short[] ids = goal.getOtherAttr();
        ids = (short[]) (ids != null ? ids.clone() : ids);
        ids = AttributeTextBuilder.appendAttrRecord(ids, 16048, sheetIndex);
        endLeaf.setOtherAttr(ids);

        table.setElement(goal);
        SimpleAttributeSet paraAttrs = new SimpleAttributeSet();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        asm.setParaSpecialType(paraAttrs, 0);
        // Text direction 0 gives align type 0. Any other direction gives 2.
        if (table.getTableAttr().getTextDirection() == 0) {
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
        GridCell temp_GridCell;
        if (temp_TableModel != null) {
            temp_GridCell = temp_TableModel.getCell(offset, doc);
            ArrayList<GridCell> temp_ArrayList = new ArrayList<GridCell>(1);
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
            setSheetStyle(doc, sheetID, copyTableAttributes(doc.getAuxSheet()));
            SheetView workSheet = TableUtils.getWorkSheet(doc, sheetID);
            Host host = workSheet.getHost();
            host.setAttribute(203, 18, 0);
            host.setFloatAttribute(203, 20, 0.5f);
            host.setAttribute(203, 21, 0);
            host.setFloatAttribute(203, 23, 0.5f);
            TableUtils.setupTableSheet(sheetID, doc);
            int styleId = addDefaultCellStyle(doc, sheetID, false);
            int index = 0;
            for (int i = 0; i < rows; i++) {
                // The sheet grid has one more column than requested. Every grid cell, including
                // that extra column, takes the next offset from start.
                for (int l = 0; l < columns + 1; l++) {
                    workSheet.applyCellStyle(i, l, styleId, 1);
                    TableUtils.setCellObject(workSheet, i, l,
                            createCellObject(TableUtils.getTableStyle(sheetID, doc), doc, index + start, borderWidth));
                    index++;
                }
            }
            // The even row height is applied only above 22; otherwise rows get 0. With height 100,
            // 4 rows give 25, while 5 rows give 20 and so 0.
            float maxHeight = height / rows;
            if (maxHeight > 22) {
                for (int i = 0; i < rows; i++) {
                    resetRowStyle(doc, sheetID, i);
                    setCellValue(doc, sheetID, i, maxHeight);
                }
            } else {
                for (int i = 0; i < rows; i++) {
                    resetRowStyle(doc, sheetID, i);
                    setCellValue(doc, sheetID, i, 0);
                }
            }
            for (int i = 0; i < columns; i++) {
                setColumnWidth(doc, sheetID, i, width / columns);
            }
            // The extra column at index columns always gets width 12.
            setColumnWidth(doc, sheetID, columns, 12);
            table = createTableAt(start, null, false, doc, sheetID, rows - 1, columns, false);
            TableUtils.refreshTables(table);
            table.getTableAttr().setFlagSet(true);
            table.getTableAttr().setAlignment((byte) 3);
            int[] borderStyle = defaults.getWeights();
            // Borders are applied only when weights exist and the first one is non-zero.
            if (borderStyle != null && borderStyle[0] != 0) {
                TableCellUtil.applyBordersToTable(inters, borderStyle, false, table);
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
    private static TableModel createTableFromParagraphs(Document2 doc, long start, int rows, int columns, TextElement[][] ps, AttributeSet2 attrs) {
        int sheetID = TableUtils.addNewSheetId(doc);
        TableModel table = new FTModel(start, sheetID, 0, 0, rows - 1, columns - 1);
        TableUtils.setupTableSheet(sheetID, doc);
        int sheetIndex = doc.getAuxSheet().addSheet(89, table);
        table.setDocument(doc);
        table.setTableAttr(new TableAttributes(table));
        short[] ids = AttributeTextBuilder.appendAttrRecord(ps[0][1].getOtherAttr(), 16048, sheetIndex);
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
        float minHeight = table.getRow(startRow).getHeight();
        for (int i = startRow + 1; i <= endRow; i++) {
            minHeight = Math.min(table.getRow(i).getHeight(), minHeight);
        }
        return insertTableAtOffsets(doc, start, table, createParagraphs, starts, minHeight);
    }

    private static TableModel copyColumnAsTable(Document2 doc, long start, TableModel table, int columnIndex, boolean createParagraphs) {
        int rows = table.getEndRow() - table.getStartRow() + 1;
        long[] starts = new long[(rows + 1) * 2];
        starts[0] = rows;
        starts[1] = 0;
        for (int i = 0; i < rows; i++) {
            GridCell cell = table.getCellForGrid(i, columnIndex);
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
            ((WPDocument) doc).setAttributes(start, 1L, as);
            start++;
        }

        // Revision tracking is turned off for the copy and paste, then restored to its old state
        // after compaction.
        boolean state = doc.isTrackRevisions();
        if (state) {
            doc.setTrackRevisions(false);
        }

        ClipItem clipItem = TableCopier.copySelection(offsets, doc, null);
        TextElement paraEle;
        if (createParagraphs2) {
            paraEle = doc.getParagraph(start);
        } else {
            paraEle = doc.getParagraph0(start);
        }
        long paraStart = paraEle.getStartOffset(doc);
        result = TableCopier.createHandler(clipItem).pasteTable(paraEle.getAttributes(), new long[]{paraStart, paraStart}, doc, null);
        TableAttr ta = result.getTableAttr();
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
        TableUtils.updateTableWidth(result, result.getWidth());
        compactTable(doc, result);
        doc.setTrackRevisions(state);
        return result;
    }

    public static TableModel insertTable(Document2 doc, long start, AttributeSet2 attr, TableDefaults defaults, ViewBounds bounds, float width, boolean newParagraph) {
        TableModel table = null;
        try {
            doc.writeLock();
            STAttrStyleManager asm = doc.getAttributeStyleManager();
            TextElement goal;
            if (newParagraph) {
                goal = doc.getParagraph(start);
            } else {
                goal = doc.getParagraph0(start);
            }
            TextElement endLeaf = doc.getLeaf(start);
            int sheetID = TableUtils.addNewSheetId(doc);
            TableUtils.setupTableSheet(sheetID, doc);
            // An extra paragraph is needed only when start is not at the start of its paragraph.
            // The end offset passed on is then start + 1 rather than start.
            boolean createParagraphs = start != goal.getStartOffset(doc);
            buildTableContent(sheetID, doc, defaults, bounds, start + (createParagraphs ? "\n\n" : "\n").length() - 1L, width, goal.getAttributes(), endLeaf.getAttributes());
            if (defaults != null) {
                table = createTable(defaults.getSpan(), start, attr, createParagraphs, doc, sheetID, defaults.getRows() - 1, defaults.getColumns(), false);
                // autoFit 0 gives alignment 3 when a column width is set, otherwise 4. autoFit 1
                // gives 0, and 2 gives 1. Other values leave alignment unchanged.
                if (defaults.getAutoFit() == 0) {
                    if (defaults.getColumnWidth() > 0) {
                        table.getTableAttr().setAlignment((byte) 3);
                        TableUtils.refreshTables(table);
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
            if (doc.isTrackRevisions() && !ContentTypeUtil.isRevisionMarked(doc, start)) {
                SimpleAttributeSet as = new SimpleAttributeSet();
                asm.setRevision(as, ((WPDocument) doc).getRevisionTracker().createRevision(false, null, AppSettings.getUserName(), 1, Calendar.getInstance().getTimeInMillis()));
                long off = table.getStartOffset();
                // With an extra paragraph inserted, the mark starts one before the table so that
                // paragraph is included too.
                if (createParagraphs) {
                    ((WPDocument) doc).addRevisionMark(off - 1, table.getEndOffset() - off + 1, as);
                } else {
                    ((WPDocument) doc).addRevisionMark(off, table.getEndOffset() - off, as);
                }
            }
            asm.setShareCountSave(true);
            asm.resetAttrMemory();
        } finally {
            doc.writeUnlock();
        }
        return table;
    }

}
