/*
 * Decides whether an edit over a rectangular area may go ahead on one or more sheets. It weighs
 * the cell formats that SheetRangeUtil stores for each sheet and the ranges that SheetRangeHelper
 * holds, and it gathers what such an edit would drop so the edit can be undone. The check methods
 * work through the checker that ModelServices.getFormatStore() returns. They fill pendingRecords
 * through recordChange, then either show a message code and set valid to false, or set valid to
 * true. A later createEdit or createEditAction turns those records into a CellEditAction, which
 * applies them at once and restores the saved cell maps and ranges on undo. checkCellRange sets
 * rangeHit, which getRangeForSelection then reads, so it must run first.
 */
package emo.ss.model;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.media.MediaObject;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.ss.formula2.CellFormat;
import emo.ss.formula2.TokenSpan;
import emo.ss.model.pivot2.PivotCellUtils;
import static emo.ss1.attr.SheetRangeHelper.isUnitEnabled;
import emo.ss1.attr.ModelServices;
import emo.style.DoorRecord;
import emo.style.IntArrayList;
import emo.system.MessageDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class RangeEditChecker {
    /**
     * Set by checkCellRange to whether the last hit test landed in a sheet range, meaning result
     * 2; getRangeForSelection and hasRangeHit read it.
     */
    private boolean rangeHit;
    /**
     * True only after a check accepted its area, or after setCheckEnabled(true). buildUndoEdit
     * needs it and resets it to false, so each accepted check yields at most one undo edit.
     */
    private boolean valid;

    /**
     * Snapshot for one book and sheet, taken when a change is first recorded: the cell-format map
     * before and after, the range indexes to drop, and the ranges kept for undo.
     */
    static class ChangeRecord {
        String bookName;
        int sheetIndex;
        /**
         * before keeps the map as loaded. after starts as a copy and loses each key recorded for
         * removal, so undo and redo switch between the two maps.
         */
        HashMap before;
        HashMap after;
        /**
         * Range indexes recorded with a type other than 0; a later whole-sheet change merged into
         * an existing record adds -1 here.
         */
        IntArrayList style;
        /**
         * Ranges put back on undo. They come from getRangeObjects when the record is created for a
         * non-zero type with index -1; otherwise the first forward apply in CellEditAction fills
         * them.
         */
        Object[] savedCells;

        ChangeRecord(String bookName, int sheetIndex, int type, String cellId, int styleId) {
            this.bookName = bookName;
            this.sheetIndex = sheetIndex;
            setup(type, cellId, styleId);
        }

        /**
         * Both maps come from one load, so they start equal. Type 0 then removes the given key
         * from after. A non-zero type with styleId -1 saves the sheet's range objects, and any
         * other non-zero type records that single range index.
         */
        private void setup(int type, String cellId, int styleId) {
            HashMap format = SheetRangeUtil.loadCells(this.bookName, this.sheetIndex);
            this.before = new HashMap(format);
            this.after = new HashMap(format);
            this.style = new IntArrayList();
            if (type == 0) {
                this.after.remove(cellId);
            } else if (styleId == -1) {
                this.savedCells = SheetRangeHelper.getRangeObjects(this.bookName, this.sheetIndex);
            } else {
                this.style.add(styleId);
            }
        }
    }

    /**
     * Undoable edit over a set of ChangeRecords. Creating it applies the forward change at once;
     * redo reapplies the after state and undo the before state.
     */
    static class CellEditAction
            extends PasteResult {
        /**
         * Record being processed; applyRecords and finish both overwrite it as they loop.
         */
        ChangeRecord current;
        /**
         * Passed unchanged to SheetRangeUtil.saveCells on every apply.
         */
        int index;
        private Workbook book;
        private Vector<ChangeRecord> records = new Vector<>();

        /**
         * Copies the records so the caller can clear its own vector afterwards, as buildUndoEdit
         * does, then applies the change forward.
         */
        CellEditAction(Workbook book, Vector records, int index) {
            this.book = book;
            this.index = index;
            this.records.addAll(records);
            applyRecords(false);
        }

        /**
         * For each record, writes back the before map on undo or the after map on redo. On redo
         * the listed ranges are fetched through getRangesOf, and only the first fetch is kept in
         * savedCells, so later redos keep what undo restores. On undo, the saved ranges are set
         * back under the recorded indexes.
         */
        private void applyRecords(boolean undo) {
            // Without a book, nothing is written back on any apply.
            if (this.book == null) {
                return;
            }
            int count = this.records.size();
            for (int i = 0; i < count; i++) {
                this.current = this.records.get(i);
                SheetRangeUtil.saveCells(this.current.bookName, this.current.sheetIndex, undo ? this.current.before : this.current.after, this.index);
                String bookName = this.current.bookName;
                int sheetIndex = this.current.sheetIndex;
                int[] indexes = this.current.style.toArray();
                if (undo) {
                    SheetRangeHelper.setRangesByName(bookName, sheetIndex, indexes, (CellRange[]) this.current.savedCells, true);
                } else {
                    CellRange[] ranges = SheetRangeHelper.getRangesOf(bookName, sheetIndex, indexes, true);
                    if (this.current.savedCells == null) {
                        this.current.savedCells = ranges;
                    }
                }
            }
        }

        /**
         * Moves records whose style list is empty and whose savedCells is set into separate
         * SheetRangeHelper.CellsEdit entries, placed after this edit. The loop runs from the end,
         * so removing an entry does not shift the ones still to visit. When nothing is moved, this
         * edit is returned alone instead of a compound.
         */
        public Edit finish() {
            CompoundEdit compound = new CompoundEdit();
            compound.addEdit(this);
            int i = this.records.size() - 1;
            boolean removed = false;
            while (i >= 0) {
                this.current = this.records.get(i);
                if ((this.current.style.size() == 0) && (this.current.savedCells != null)) {
                    compound.addEdit(new SheetRangeHelper.CellsEdit(this.book.getSheet(this.current.sheetIndex), this.current.savedCells, false));
                    this.records.remove(i);
                    removed = true;
                }
                i--;
            }
            // Example: with three records where only the last has an empty style list and saved
            // cells, the result is a compound of this edit plus one CellsEdit, and two records
            // remain for undo and redo.
            if (removed) {
                compound.end();
                return compound;
            }
            return this;
        }

        @Override
        public boolean redo() {
            // The superclass step runs first, then the cell maps and ranges are rewritten forward.
            super.redo();
            applyRecords(false);
            return true;
        }

        @Override
        public boolean undo() {
            // Restores each before map and the ranges kept in savedCells after the superclass undo
            // step.
            super.undo();
            applyRecords(true);
            return true;
        }
    }

    /**
     * Records gathered by the checks, at most one per book and sheet pair. checkSelection,
     * checkCellList, checkAllCellsRange, checkEditable and clearRecords empty it; buildUndoEdit
     * hands it to CellEditAction.
     */
    private Vector<ChangeRecord> pendingRecords = new Vector<>(3);

    /**
     * Runs hitTest over the book's selected sheets and remembers whether the hit was in a sheet
     * range. This has to run before getRangeForSelection for that method to widen a one-cell
     * selection.
     */
    public static int checkCellRange(Workbook book, int row, int column) {
        RangeEditChecker checker = ModelServices.getFormatStore();
        int result = hitTest(book.getBookName(), book.getSelectID(), row, column);
        checker.rangeHit = (result == 2);
        return result;
    }

    // Returns 1 for a hit in a cell range, 2 for a hit in a sheet range, 0 otherwise.
    public static int hitTest(String bookName, int[] sheetIds, int row, int column) {
        // A null sheet list counts as no hit.
        if (sheetIds == null) {
            return 0;
        }
        int count = sheetIds.length;
        // Sheets are tried in order, and within each sheet cell formats come before sheet ranges,
        // so the first sheet with either kind of hit decides the result.
        for (int i = 0; i < count; i++) {
            int sheetId = sheetIds[i];
            HashMap<String, CellFormat> cells = SheetRangeUtil.loadCells(bookName, sheetId);
            if (cells.size() > 0) {
                Iterator<Map.Entry<String, CellFormat>> iterator = cells.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, CellFormat> entry = iterator.next();
                    CellFormat format = entry.getValue();
                    // The four format values are read as top, left, bottom and right. Row and
                    // column must be strictly after top and left but may equal bottom and right.
                    // With top 2 and bottom 4, rows 3 and 4 hit and row 2 does not.
                    int top = format.getHeight();
                    int left = format.getFontSize();
                    int bottom = format.getFontWeight();
                    int right = format.getBorderStyle();
                    if ((row > top) && (row <= bottom) && (column > left) && (column <= right)) {
                        return 1;
                    }
                }
            }
            // Sheet ranges use inclusive bounds on all four sides, unlike the format test above;
            // null entries are skipped.
            CellRange[] ranges = SheetRangeHelper.getRanges(bookName, sheetId);
            for (CellRange range : ranges) {
                if ((range != null) && (row >= range.getStartRow()) && (row <= range.getEndRow()) &&
                        (column >= range.getStartColumn()) && (column <= range.getEndColumn())) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first non-null sheet range containing the cell, or null when none does.
     */
    private static CellRange findRangeAt(String bookName, int sheetId, int row, int column) {
        CellRange[] ranges = SheetRangeHelper.getRanges(bookName, sheetId);
        for (CellRange range : ranges) {
            if ((range != null) && (range.contains(row, column))) {
                return range;
            }
        }
        return null;
    }

    /**
     * Picks the selection range to act on. The scan runs from the last range back and stops at the
     * first one containing the cell; if none contains it, range ends as the first element. A new
     * CellRange with the chosen bounds is returned unless the widening case below finds a sheet
     * range.
     */
    protected static CellRange getRangeForSelection(String bookName, int sheetId, Vector ranges, int row, int column) {
        RangeEditChecker checker = ModelServices.getFormatStore();
        int count = ranges.size();
        CellRange found = null;
        CellRange range = null;
        int i = count - 1;
        while (i >= 0) {
            range = (CellRange) ranges.get(i);
            if (range.contains(row, column)) {
                break;
            }
            i--;
        }
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        // Widening applies only after a sheet-range hit with one selected range of one cell.
        // Example: with a sheet range from 2,2 to 4,4 and a selection of just cell 3,3, that sheet
        // range object itself is returned.
        if ((checker.rangeHit) && (ranges.size() == 1) && (startRow == endRow) && (startColumn == endColumn)) {
            found = findRangeAt(bookName, sheetId, startRow, startColumn);
        }
        return found == null ? new CellRange(startRow, startColumn, endRow, endColumn) : found;
    }

    /**
     * Delegates unchanged to SheetRangeHelper.pasteRangesFromText with the source and destination
     * bounds.
     */
    public static Edit createEditCommand(int srcStartRow, int srcStartColumn, int srcEndRow, int srcEndColumn, int dstStartRow, int dstStartColumn, int dstEndRow, int dstEndColumn, String bookName, SheetView sheet, boolean flag) {
        return SheetRangeHelper.pasteRangesFromText(srcStartRow, srcStartColumn, srcEndRow, srcEndColumn, dstStartRow, dstStartColumn, dstEndRow, dstEndColumn, bookName, sheet, flag);
    }

    /**
     * Type 1 builds SheetRangeUtil's remove-cell edit at the row and column, and type 2
     * SheetRangeHelper's add-range edit; any other type gives null.
     */
    public static Edit createSheetEdit(int type, String bookName, int sheetId, int row, int column) {
        if (type == 1) {
            return SheetRangeUtil.createRemoveCellEdit(bookName, sheetId, row, column);
        }
        if (type == 2) {
            return SheetRangeHelper.addRangeEditByName(bookName, sheetId, row, column);
        }
        return null;
    }

    public static Edit createMoveCellsEdit(SheetView source, SheetView target) {
        return SheetRangeHelper.copyRangeEdit(source, target);
    }

    /**
     * Builds the undo edit from what the last accepted check recorded; buildUndoEdit decides when
     * this is null.
     */
    public static Edit createEdit(Workbook book, int index) {
        return ModelServices.getFormatStore().buildUndoEdit(book, index);
    }

    /**
     * Splits the pasted data into sheet-range cells and plain cells, moves the ranges first, then
     * handles the plain cells.
     */
    public static Edit createPasteEdit(String bookName, int sheetId, int row, int column, String data, String targetBookName, int targetSheetId) {
        CompoundEdit compound = new CompoundEdit();
        Vector rangeCells = new Vector();
        Vector plainCells = new Vector();
        // the data holds records of five chars: a kind, a row and a column come first
        for (int i = 0; i < data.length() / 5; i++) {
            // Row and column are char values widened to int. Integer division drops a trailing
            // partial record: a 12-char string gives two records and ignores its last two chars.
            // The fourth and fifth chars of each record are never read.
            int j = i * 5;
            char kind = data.charAt(j);
            char cellRow = data.charAt(j + 1);
            char cellColumn = data.charAt(j + 2);
            // Only the kind char \002 marks a range cell; every other kind goes to the plain list.
            if (kind == '\002') {
                rangeCells.add(new int[]{cellRow, cellColumn});
            } else {
                plainCells.add(new int[]{cellRow, cellColumn});
            }
        }
        // The range move is added even when the range list is empty, and always before the cell
        // edits.
        compound.addEdit(SheetRangeHelper.moveRangesByName(bookName, sheetId, row, column, rangeCells.toArray(new Object[rangeCells.size()]), targetBookName, targetSheetId));
        // On the same book and sheet the plain cells move in one edit. Across sheets, each plain
        // cell gets its own removal edit on the source sheet through createSheetEdit type 1.
        if ((bookName.equals(targetBookName)) && (sheetId == targetSheetId)) {
            compound.addEdit(SheetRangeUtil.createMoveCellsEdit(bookName, sheetId, row, column, plainCells));
        } else {
            int size = plainCells.size();
            for (int k = 0; k < size; k++) {
                int[] cell = (int[]) plainCells.get(k);
                compound.addEdit(createSheetEdit(1, bookName, sheetId, cell[0], cell[1]));
            }
        }
        // Ended here, once every part has been added.
        compound.end();
        return compound;
    }

    /**
     * Forwards the flag to SheetRangeUtil.setRefreshEnabled for the book.
     */
    public static void setActiveChecking(Workbook book, boolean enabled) {
        SheetRangeUtil.setRefreshEnabled(book, enabled);
    }

    /**
     * Merges a change into the record for the same book and sheet, or creates one. Type 0 removes
     * the key from that record's after map, and any other type appends the range index. Example:
     * two type 1 calls for one sheet with indexes 3 and 5 give one record whose style list holds 3
     * and 5, with the cell map loaded once.
     */
    private void recordChange(String bookName, int sheetId, int type, String cellKey, int rangeIndex) {
        int isNew = 1;
        int count = pendingRecords.size();
        for (int k = 0; k < count; k++) {
            ChangeRecord record = pendingRecords.get(k);
            if ((bookName.equals(record.bookName)) && (sheetId == record.sheetIndex)) {
                if (type == 0) {
                    record.after.remove(cellKey);
                } else {
                    record.style.add(rangeIndex);
                }
                isNew = 0;
            }
        }
        if (isNew != 0) {
            pendingRecords.addElement(new ChangeRecord(bookName, sheetId, type, cellKey, rangeIndex));
        }
    }

    /**
     * On the active sheet the first message code is shown alone. On any other sheet the second
     * code is shown with a prefix of the form [book]sheet: that names the sheet which refused.
     */
    private static void showProtectedMessage(String activeCode, String otherCode, String bookName, int sheetId) {
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        if (book.getActiveSheetID() == sheetId) {
            MessageDialog.showOnUiThread(activeCode);
        } else {
            MessageDialog.showOnUiThread(otherCode, "[".concat(book.getOnlyName()).concat("]").concat(book.getSheetName(sheetId)).concat(":"), ""); // choice: the message-with-a-name form (code, name text, ""), as WorkBook:6834 and RangeShifter:62 put a book/sheet name into a message
        }
    }

    /**
     * Intersects two rectangles with inclusive bounds, so sharing only an edge still counts.
     * Example: (1,1,3,3) and (3,3,5,5) give the overlap (3,3,3,3), so 0 >= 0 and the result is
     * true; (1,1,2,2) and (3,3,5,5) give bottom 2 above top 3 and false.
     */
    private static boolean rectsIntersect(int top1, int left1, int bottom1, int right1, int top2, int left2, int bottom2, int right2) {
        int top = Math.max(top1, top2);
        int left = Math.max(left1, left2);
        int bottom = Math.min(bottom1, bottom2);
        int right = Math.min(right1, right2);
        return (bottom - top >= 0) && (right - left >= 0);
    }

    /**
     * Checks the area on every sheet for op 1 or op 2 and stops at the first refusal, showing a
     * message and setting valid to false. Cell spans and range blocks lying wholly inside the area
     * are recorded for removal, and any that cross its border refuse the edit. Records already
     * gathered stay in pendingRecords on refusal, but valid false keeps buildUndoEdit from using
     * them.
     */
    private boolean checkRanges(final int op, String bookName, int[] sheetIds, CellRange range) {
        // Any other op refuses at once, with no message.
        if ((op != 1) && (op != 2)) {
            this.valid = false;
            return false;
        }
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();

        for (int i = 0; i < sheetIds.length; i++) {
            final int sheetId = sheetIds[i];

            String msgCode1 = null;
            String msgCode2 = null;

            // The four tests are exclusive and run in this order: protection, pivot overlap,
            // range-list corners, and embedded objects for op 1 only. Only the first match picks
            // the message codes.
            if (isSheetProtected(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {

                msgCode1 = "w11392";

                msgCode2 = "w10537";

            } else if (checkMergedRange(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {

                msgCode1 = "w10941";

                msgCode2 = "w11131";

            } else if (hasAnyCellsInRange(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
                if (op == 2) {

                    msgCode1 = "w11065";

                    msgCode2 = "w11066";

                } else {

                    msgCode1 = "w10412";

                    msgCode2 = "w10428";

                }
            } else if ((op == 1) && (hasObjectsInRange(bookName, sheetId, startRow, startColumn, endRow, endColumn))) {

                msgCode1 = "w10505";

                msgCode2 = "w10522";

            }
            if (msgCode1 != null) {
                showProtectedMessage(msgCode1, msgCode2, bookName, sheetId);
                this.valid = false;
                return false;
            }
            // Span values are read as start row, start column, end row and end column.
            TokenSpan[] cellRanges = SheetRangeUtil.getCellRanges(bookName, sheetId);
            int j;
            if (cellRanges != null) {
                int cellCount = cellRanges.length;
                for (j = 0; j < cellCount; j++) {
                    int cellStartRow = cellRanges[j].getStart();
                    int cellStartColumn = cellRanges[j].getLength();
                    int cellEndRow = cellRanges[j].getEnd();
                    int cellEndColumn = cellRanges[j].getFlags();

                    // The key is built before the op 2 shift, so it names the span's stored start.
                    String cellKey = SheetRangeUtil.buildCellKey(bookName, sheetId, cellStartRow, cellStartColumn);
                    // For op 2 the start moves up by one before comparing. With a stored start row
                    // 4, the span then counts from row 5, so an area starting at row 5 still
                    // contains it.
                    if (op == 2) {
                        cellStartRow++;
                        cellStartColumn++;
                    }
                    // A span wholly inside is recorded as a type 0 removal, and one crossing the
                    // border refuses. For op 1, an overlap is let through when any edge of the
                    // area lines up with the opposite edge of the span, for example an area whose
                    // end row equals the span's start row.
                    if ((startRow <= cellStartRow) && (endRow >= cellEndRow) && (startColumn <= cellStartColumn) && (endColumn >= cellEndColumn)) {
                        recordChange(bookName, sheetId, 0, cellKey, j);
                    } else if ((startRow <= cellEndRow) && (endRow >= cellStartRow) && (startColumn <= cellEndColumn) && (endColumn >= cellStartColumn)
                            && ((op != 1) || ((startRow != cellEndRow) && (startColumn != cellEndColumn) && (endRow != cellStartRow) && (endColumn != cellStartColumn)))) {

                        msgCode1 = "w10013";

                        msgCode2 = "w10251";

                        showProtectedMessage(msgCode1, msgCode2, bookName, sheetId);
                        this.valid = false;
                        return false;
                    }
                }
            }
            // Range blocks are checked the same way, except that op 1 moves their start back by
            // one and wholly inside blocks are recorded as type 1 with their index.
            cellRanges = SheetRangeHelper.getRangeBlocksOf(bookName, sheetId);
            int blockCount = cellRanges.length;
            for (j = 0; j < blockCount; j++) {
                if (cellRanges[j] == null) {
                    continue;
                }
                int rangeStartRow = cellRanges[j].getStart();
                int rangeStartColumn = cellRanges[j].getLength();
                int rangeEndRow = cellRanges[j].getEnd();
                int rangeEndColumn = cellRanges[j].getFlags();
                if (op == 1) {
                    rangeStartRow--;
                    rangeStartColumn--;
                }
                if ((startRow <= rangeStartRow) && (endRow >= rangeEndRow) && (startColumn <= rangeStartColumn) && (endColumn >= rangeEndColumn)) {
                    recordChange(bookName, sheetId, 1, null, j);
                } else if ((startRow <= rangeEndRow) && (endRow >= rangeStartRow) && (startColumn <= rangeEndColumn) && (endColumn >= rangeStartColumn)
                        && ((op != 1) || ((startRow != rangeEndRow) && (startColumn != rangeEndColumn) && (endRow != rangeStartRow) && (endColumn != rangeStartColumn)))) {

                    msgCode1 = "w10203";

                    msgCode2 = "w10253";

                    showProtectedMessage(msgCode1, msgCode2, bookName, sheetId);
                    this.valid = false;
                    return false;
                }
            }
        }
        // Reached only when no sheet refused.
        this.valid = true;
        return true;
    }

    /**
     * Searches cell spans, then range blocks. The first one containing the cell, with inclusive
     * bounds, shows a message picked by its kind and returns true: kind 1 gives one code, any
     * other kind the other. A null sheet is never protected.
     */
    public static boolean isProtectedCell(SheetView sheet, int row, int column) {
        if (sheet == null) {
            return false;
        }
        TokenSpan[] ranges = getProtectedRanges(sheet.getWorkbook().getBookName(), sheet.getSheetID());
        for (int i = 0; i < ranges.length; i++) {
            if ((ranges[i] != null) && (row >= ranges[i].getStart()) && (row <= ranges[i].getEnd()) &&
                    (column >= ranges[i].getLength()) && (column <= ranges[i].getFlags())) {
                MessageDialog.showOnUiThread(ranges[i].getKind() == 1 ? "w10013" : "w10203");
                return true;
            }
        }
        return false;
    }

    public static boolean isProtectedArea(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        return isProtectedAreaWithFlags(sheet, startRow, startColumn, endRow, endColumn, 0);
    }

    /**
     * Same search as isProtectedCell, but any overlap with the area counts, with inclusive bounds
     * on both rectangles.
     */
    public static boolean isProtectedAreaWithFlags(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, int flags) {
        if (sheet == null) {
            return false;
        }
        TokenSpan[] ranges = getProtectedRanges(sheet.getWorkbook().getBookName(), sheet.getSheetID());
        for (int i = 0; i < ranges.length; i++) {
            if ((ranges[i] != null) && (startRow <= ranges[i].getEnd()) && (startColumn <= ranges[i].getFlags()) &&
                    (endRow >= ranges[i].getStart()) && (endColumn >= ranges[i].getLength())) {
                // flag 8 suppresses the message
                if (ranges[i].getKind() == 1) {
                    if ((flags & 0x8) == 0) {
                        MessageDialog.showOnUiThread("w10013");
                    }
                    return true;
                }
                if ((flags & 0x8) == 0) {
                    MessageDialog.showOnUiThread("w10203");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores the book and returns the rangeHit left by the last checkCellRange.
     */
    public static boolean hasRangeHit(Workbook book) {
        return ModelServices.getFormatStore().rangeHit;
    }

    /**
     * Single-sheet check that first clears earlier records; see checkEditable.
     */
    public static boolean canEditSheet(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        return ModelServices.getFormatStore().checkEditable(bookName, sheetId, startRow, startColumn, endRow, endColumn);
    }

    /**
     * Checks one sheet's cell formats against the area. With shifted true, the stored top and left
     * rise by one before testing, so a stored top of 4 covers rows from 5. A format wholly inside
     * is recorded for removal under the key of its stored top and left, or refuses when
     * isUnitEnabled holds for the book. A partial overlap refuses when shifted is true, or when
     * the area runs past the shifted top or left.
     */
    public static boolean checkCanEdit(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn, boolean shifted) {
        RangeEditChecker checker = ModelServices.getFormatStore();
        HashMap<String, CellFormat> cells = SheetRangeUtil.loadCells(bookName, sheetId);
        // An empty map allows the edit without looking up the book.
        if (cells.size() == 0) {
            return true;
        }
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        boolean unitEnabled = isUnitEnabled(book);
        Iterator<Map.Entry<String, CellFormat>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CellFormat> entry = iterator.next();
            CellFormat format = entry.getValue();
            int top = format.getHeight();
            int left = format.getFontSize();
            int bottom = format.getFontWeight();
            int right = format.getBorderStyle();
            int shiftedTop = top + (shifted ? 1 : 0);
            int shiftedLeft = left + (shifted ? 1 : 0);
            if (rectsIntersect(shiftedTop, shiftedLeft, bottom, right, startRow, startColumn, endRow, endColumn)) {
                if ((shiftedTop >= startRow) && (bottom <= endRow) && (shiftedLeft >= startColumn) && (right <= endColumn)) {
                    if (unitEnabled) {
                        return false;
                    }
                    checker.recordChange(bookName, sheetId, 0, SheetRangeUtil.buildCellKey(bookName, sheetId, top, left), -1);
                } else if ((shifted) || (endRow > shiftedTop) || (endColumn > shiftedLeft)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean checkSheetRange(String bookName, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        return ModelServices.getFormatStore().checkSheetCell(bookName, sheet, startRow, startColumn, endRow, endColumn);
    }

    public static boolean checkRangeList(String bookName, Vector sheetIds, int startRow, int startColumn, int endRow, int endColumn) {
        return ModelServices.getFormatStore().checkCellList(bookName, sheetIds, startRow, startColumn, endRow, endColumn);
    }

    /**
     * Clears earlier records and runs the op 2 check, so a following createEdit sees only what
     * this check found.
     */
    public static boolean checkSelection(String bookName, int[] sheetIds, CellRange range) {
        RangeEditChecker checker = ModelServices.getFormatStore();
        checker.pendingRecords.clear();
        return checker.checkRanges(2, bookName, sheetIds, range);
    }

    /**
     * Accepts only a single selection range. It is refused when its top-left cell lies in a range
     * block spanning more than one row and more than one column on any sheet. A null argument or a
     * range count other than one gives false.
     */
    public static boolean canEditSelection(String bookName, SheetView[] sheets, Vector ranges) {
        if ((sheets != null) && (ranges != null) && (ranges.size() == 1)) {
            CellRange range = (CellRange) ranges.elementAt(0);
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            for (int i = 0; i < sheets.length; i++) {
                TokenSpan[] blocks = SheetRangeHelper.getRangeBlocksOf(bookName, sheets[i].getSheetID());
                if (blocks != null) {
                    for (int j = 0; j < blocks.length; j++) {
                        if (blocks[j] == null) continue;
                        int top = blocks[j].getStart();
                        int left = blocks[j].getLength();
                        int bottom = blocks[j].getEnd();
                        int right = blocks[j].getFlags();
                        // Example: a block with rows 2 to 5 and columns 2 to 2 is one column thick
                        // and never refuses; with columns 2 to 4 it refuses a start at 3,3.
                        if ((startRow >= top) && (startRow <= bottom) && (startColumn >= left) && (startColumn <= right) &&
                                (top != bottom) && (left != right)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Cell formats are checked first, with the first message, and sheet ranges second, with the
     * other. Nothing is recorded here.
     */
    public static boolean checkEditAllowed(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        RangeEditChecker checker = ModelServices.getFormatStore();
        if (!checkRangeOverlap(shiftCells, vertical, bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
            MessageDialog.showOnUiThread("w10013");
            checker.valid = false;
            return false;
        }
        if (checkStructureOverlap(shiftCells, vertical, bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
            checker.valid = true;
            return true;
        }
        MessageDialog.showOnUiThread("w10203");
        checker.valid = false;
        return false;
    }

    /**
     * Joins cell spans, then range blocks, into one array. A null source counts as empty, and null
     * entries are kept, so callers skip them. Example: 2 spans and 3 blocks give 5 slots, with the
     * blocks at 2 to 4.
     */
    public static TokenSpan[] getProtectedRanges(String bookName, int sheetId) {
        TokenSpan[] cellRanges = SheetRangeUtil.getCellRanges(bookName, sheetId);
        TokenSpan[] blocks = SheetRangeHelper.getRangeBlocksOf(bookName, sheetId);
        int cellCount = cellRanges == null ? 0 : cellRanges.length;
        int blockCount = blocks == null ? 0 : blocks.length;
        TokenSpan[] all = new TokenSpan[cellCount + blockCount];
        if (cellCount != 0) {
            System.arraycopy(cellRanges, 0, all, 0, cellCount);
        }
        if (blockCount != 0) {
            System.arraycopy(blocks, 0, all, cellCount, blockCount);
        }
        return all;
    }

    /**
     * Exchanges the sheet ranges first, then copies the cell-format map from the source sheet to
     * the target.
     */
    public static Edit createCopyCellsEdit(SheetView source, SheetView target) {
        CompoundEdit compound = new CompoundEdit();
        compound.addEdit(SheetRangeHelper.exchangeCells(source, target));
        compound.addEdit(SheetRangeUtil.createCopyEdit(source.getWorkbook().getBookName(), source.getSheetID(), target.getWorkbook().getBookName(), target.getSheetID()));
        compound.end();
        return compound;
    }

    /**
     * Builds one undo edit from pendingRecords, but only if the last check succeeded. valid is
     * reset first, so a second call without a new check returns null; no records gives null too.
     * The action copies and applies the records, so clearing the vector afterwards leaves it
     * intact, and finish may add CellsEdits around it.
     */
    private Edit buildUndoEdit(Workbook book, int index) {
        if (this.valid) {
            this.valid = false;
            if (this.pendingRecords.size() == 0) {
                return null;
            }
            CellEditAction action = new CellEditAction(book, this.pendingRecords, index);
            this.pendingRecords.clear();
            return action.finish();
        }
        return null;
    }

    /**
     * Drops the gathered records without touching valid; the book is not used.
     */
    public static void clearRecords(Workbook book) {
        ModelServices.getFormatStore().pendingRecords.clear();
    }

    /**
     * Sets valid directly, so createEdit can build an edit from records that a check left behind.
     */
    public static void setCheckEnabled(Workbook book, boolean enabled) {
        ModelServices.getFormatStore().valid = enabled;
    }

    /**
     * Cell-format check with the stored top and left raised by one.
     */
    public static boolean canEditCells(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        return checkCanEdit(bookName, sheetId, startRow, startColumn, endRow, endColumn, true);
    }

    /**
     * Cell formats are checked through checkSingleRange, then ranges through checkCellsRange, each
     * refusal with its own message. pendingRecords is not cleared here, so records from earlier
     * calls remain unless cleared first.
     */
    private boolean checkSheetCell(String bookName, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        if (!checkSingleRange(bookName, sheet.getSheetID(), startRow, startColumn, endRow, endColumn)) {
            MessageDialog.showOnUiThread("w10013");
            this.valid = false;
            return false;
        }
        if (checkCellsRange(bookName, sheet, startRow, startColumn, endRow, endColumn)) {
            this.valid = true;
            return true;
        }
        MessageDialog.showOnUiThread("w10203");
        this.valid = false;
        return false;
    }

    /**
     * Copies the Integer ids into an array, clears the records, and checks each sheet, cell
     * formats first and then sheet ranges. The first refusal shows its message and leaves the
     * records gathered so far, with valid false.
     */
    private boolean checkCellList(String bookName, Vector sheetIdList, int startRow, int startColumn, int endRow, int endColumn) {
        int count = sheetIdList.size();
        int[] sheetIds = new int[count];
        for (int k = 0; k < count; k++) {
            sheetIds[k] = ((Integer) sheetIdList.elementAt(k)).intValue();
        }
        this.pendingRecords.clear();
        for (int k = 0; k < count; k++) {
            int sheetId = sheetIds[k];
            if (!canEditCells(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
                MessageDialog.showOnUiThread("w10013");
                this.valid = false;
                return false;
            }
            if (!canEditRange(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
                MessageDialog.showOnUiThread("w10203");
                this.valid = false;
                return false;
            }
        }
        this.valid = true;
        return true;
    }

    /**
     * Checks every selection range against every sheet; see checkAllCellsRange.
     */
    public static boolean canEditRanges(String bookName, SheetView[] sheets, Vector ranges) {
        return ModelServices.getFormatStore().checkAllCellsRange(bookName, sheets, ranges);
    }

    public static boolean canEditFlagged(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        return ModelServices.getFormatStore().checkFlagged(shiftCells, vertical, bookName, sheetId, startRow, startColumn, endRow, endColumn);
    }

    /**
     * Builds the undo edit with index 1, which is passed on to saveCells.
     */
    public static Edit createEditAction(Workbook book) {
        return createEdit(book, 1);
    }

    /**
     * Checks one sheet's ranges against the area and records those to drop. Each intersecting
     * range must lie wholly inside the area, and one that sticks out refuses. On a sheet whose id
     * type from CellTextUtil is 0, with isUnitEnabled on, even a wholly inside range refuses.
     * Accepted ranges are recorded as type 1 with their index.
     */
    public static boolean canEditRange(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        RangeEditChecker checker = ModelServices.getFormatStore();
        boolean regularSheet = CellTextUtil.getSpecialIdType(sheetId) == 0;
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        boolean unitEnabled = isUnitEnabled(book);
        CellRange[] ranges;
        // the whole sheet is selected
        if ((startRow == 0) && (startColumn == 0) && (endRow == 1048575) && (endColumn == 16383)) {
            Object[] objects;
            // Only range objects matter in this case. They refuse on a regular sheet with
            // isUnitEnabled. Otherwise a type 1 change with index -1 is recorded, which saves
            // every range object when no record exists yet for the sheet.
            if (((objects = SheetRangeHelper.getRangeObjects(bookName, sheetId)) != null) && (objects.length > 0) && (regularSheet) && (unitEnabled)) {
                return false;
            }
            checker.recordChange(bookName, sheetId, 1, null, -1);
            return true;
        }
        ranges = SheetRangeHelper.getRanges(bookName, sheetId);
        int count = ranges.length;
        for (int j = 0; j < count; j++) {
            CellRange range = ranges[j];
            if (range != null) {
                int top = range.getStartRow();
                int left = range.getStartColumn();
                int bottom = range.getEndRow();
                int right = range.getEndColumn();
                if (rectsIntersect(top, left, bottom, right, startRow, startColumn, endRow, endColumn)) {
                    // Example: a range with rows 2 to 4 and an area with rows 3 to 9 intersect,
                    // but the range starts above the area, so the edit is refused.
                    if ((top < startRow) || (bottom > endRow) || (left < startColumn) || (right > endColumn)) {
                        return false;
                    }
                    if ((regularSheet) && (unitEnabled)) {
                        return false;
                    }
                    checker.recordChange(bookName, sheetId, 1, null, j);
                }
            }
        }
        return true;
    }

    /**
     * Checks the sheet's collected ranges; each intersecting range must lie inside the area. If a
     * range starts after the area's start, the cells from its top-left back to the area's top-left
     * are scanned. When a cell is present the range is recorded and checking goes on. When all are
     * empty, a one-cell range is recorded and true is returned at once, skipping later ranges,
     * while a larger range refuses.
     */
    private boolean checkCellsRange(String bookName, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        int sheetId = sheet.getSheetID();
        CellRange[] ranges = SheetRangeHelper.collectRanges(sheet);
        int count = ranges.length;
        for (int i = 0; i < count; i++) {
            CellRange range = ranges[i];
            if (range != null) {
                int top = range.getStartRow();
                int left = range.getStartColumn();
                int bottom = range.getEndRow();
                int right = range.getEndColumn();
                if (rectsIntersect(top, left, bottom, right, startRow, startColumn, endRow, endColumn)) {
                    if ((top < startRow) || (bottom > endRow) || (left < startColumn) || (right > endColumn)) {
                        return false;
                    }
                    if ((top > startRow) || (left > startColumn)) {
                        // scan the cells from the range's start back to the area's start
                        boolean empty = true;
                        // Cells are read through getCell one row and one column lower. Example:
                        // range top 3, left 3 with area start 1,1 reads (2,2) down to (0,0) row by
                        // row, and the first present cell ends the scan.
                        for (int r = top; r >= startRow; r--) {
                            for (int c = left; c >= startColumn; c--) {
                                if (sheet.getCell(r - 1, c - 1) != null) {
                                    empty = false;
                                    break;
                                }
                            }
                            if (!empty) break;
                        }
                        if (empty) {
                            if ((top == bottom) && (left == right)) {
                                recordChange(bookName, sheetId, 1, null, i);
                                return true;
                            }
                            return false;
                        }
                        recordChange(bookName, sheetId, 1, null, i);
                    } else if ((top != bottom) || (left != right)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Tests every range on every sheet, range by range. Records from earlier ranges stay, so the
     * single edit built afterwards covers them all.
     */
    private boolean checkAllCellsRange(String bookName, SheetView[] sheets, Vector ranges) {
        int sheetCount = sheets.length;
        int[] sheetIds = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            sheetIds[i] = sheets[i].getSheetID();
        }
        this.pendingRecords.clear();
        int rangeCount = ranges.size();
        for (int k = 0; k < rangeCount; k++) {
            CellRange range = (CellRange) ranges.elementAt(k);
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startColumn = range.getStartColumn();
            int endColumn = range.getEndColumn();
            for (int i = 0; i < sheetCount; i++) {
                int sheetId = sheetIds[i];
                if (!canEditCells(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
                    MessageDialog.showOnUiThread("w10013");
                    this.valid = false;
                    return false;
                }
                if (!canEditRange(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
                    MessageDialog.showOnUiThread("w10203");
                    this.valid = false;
                    return false;
                }
            }
        }
        this.valid = true;
        return true;
    }

    /**
     * Checks cell formats, then sheet ranges, for a shift or a whole insert. Both steps may record
     * removals; the first refusal shows its message. Records are not cleared here.
     */
    private boolean checkFlagged(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        if (!checkMergeOverlap(shiftCells, vertical, bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
            MessageDialog.showOnUiThread("w10013");
            this.valid = false;
            return false;
        }
        if (checkRangeAllowed(shiftCells, vertical, bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
            this.valid = true;
            return true;
        }
        MessageDialog.showOnUiThread("w10203");
        this.valid = false;
        return false;
    }

    /**
     * Same two steps as checkCellList, for a single sheet.
     */
    private boolean checkEditable(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        this.pendingRecords.clear();
        if (!canEditCells(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
            MessageDialog.showOnUiThread("w10013");
            this.valid = false;
            return false;
        }
        if (canEditRange(bookName, sheetId, startRow, startColumn, endRow, endColumn)) {
            this.valid = true;
            return true;
        }
        MessageDialog.showOnUiThread("w10203");
        this.valid = false;
        return false;
    }

    /**
     * Refuses a shift that would cut through a stored cell format, and records nothing. With
     * shiftCells and vertical, it refuses when the area's start column lies after left and within
     * right, or its end column lies from left to before right, while the area starts at or above
     * the bottom. It also refuses when the area spans the columns but starts after top and within
     * bottom. The horizontal case swaps rows and columns.
     */
    private static boolean checkRangeOverlap(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        HashMap<String, CellFormat> cells = SheetRangeUtil.loadCells(bookName, sheetId);
        if (cells.size() == 0) {
            return true;
        }
        Iterator<Map.Entry<String, CellFormat>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CellFormat> entry = iterator.next();
            CellFormat format = entry.getValue();
            int top = format.getHeight();
            int left = format.getFontSize();
            int bottom = format.getFontWeight();
            int right = format.getBorderStyle();
            if (shiftCells) {
                if (vertical) {
                    // Example, vertical shift: with format columns 3 to 6 and bottom 8, an area
                    // with columns 5 to 9 starting at row 1 refuses, since 5 lies after 3 and
                    // within 6.
                    if ((((startColumn > left) && (startColumn <= right)) || ((endColumn >= left) && (endColumn < right))) && (startRow <= bottom)) {
                        return false;
                    }
                    if ((startColumn <= left) && (endColumn >= right) && (startRow > top) && (startRow <= bottom)) {
                        return false;
                    }
                } else {
                    if ((((startRow > top) && (startRow <= bottom)) || ((endRow >= top) && (endRow < bottom))) && (startColumn <= right)) {
                        return false;
                    }
                    if ((startRow <= top) && (endRow >= bottom) && (startColumn > left) && (startColumn <= right)) {
                        return false;
                    }
                }
            } else {
                // Without shiftCells, only the start row (vertical) or the start column is tested
                // against the span after top or left, up to bottom or right.
                if (vertical) {
                    if ((startRow > top) && (startRow <= bottom)) {
                        return false;
                    }
                    continue;
                }
                if ((startColumn > left) && (startColumn <= right)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts as a hit only when a range in the sheet's range list has its top-left corner inside
     * the area, inclusive; a range reaching in from above or the left does not count. A null list
     * means no hit.
     */
    private static boolean hasAnyCellsInRange(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        SheetView sheet = book.getSheet(sheetId);
        Vector<CellRange> ranges = sheet.getRangeList();
        if (ranges == null) {
            return false;
        }
        int count = ranges.size();
        for (int i = 0; i < count; i++) {
            CellRange range = ranges.elementAt(i);
            if ((range.getStartRow() >= startRow) && (range.getStartRow() <= endRow) &&
                    (range.getStartColumn() >= startColumn) && (range.getStartColumn() <= endColumn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like checkRangeOverlap, but a covered format lets the edit go ahead and is recorded for
     * removal; a covered format refuses when isUnitEnabled holds. The +1 tests let an area
     * starting one past the stored top or left still cover the format. Some partial touches pass
     * unrecorded, such as an area whose end column equals the stored left.
     */
    private boolean checkMergeOverlap(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        HashMap<String, CellFormat> cells = SheetRangeUtil.loadCells(bookName, sheetId);
        if (cells.size() == 0) {
            return true;
        }
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        boolean unitEnabled = isUnitEnabled(book);
        Iterator<Map.Entry<String, CellFormat>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CellFormat> entry = iterator.next();
            CellFormat format = entry.getValue();
            int top = format.getHeight();
            int left = format.getFontSize();
            int bottom = format.getFontWeight();
            int right = format.getBorderStyle();
            boolean matched = false;
            if (shiftCells) {
                if (vertical) {
                    if ((((startColumn > left) && (startColumn <= right)) || ((endColumn >= left) && (endColumn < right))) && (startRow <= bottom)) {
                        // An area that starts one column past the stored left and reaches the
                        // right and the bottom covers the format. One that ends on the stored left
                        // and reaches the bottom is passed over, and any other cut refuses.
                        if ((startColumn == left + 1) && (endColumn >= right) && (startRow <= top + 1) && (endRow >= bottom)) {
                            matched = true;
                        } else if ((endColumn == left) && (endRow >= bottom)) {
                            matched = false;
                        } else {
                            return false;
                        }
                    } else if ((startColumn <= left) && (endColumn >= right) && (((startRow >= top) && (startRow <= bottom)) || ((endRow >= top) && (endRow <= bottom)))) {
                        if ((startRow <= top + 1) && (endRow >= bottom)) {
                            matched = true;
                        } else {
                            return false;
                        }
                    } else if ((startRow <= top + 1) && (endRow >= bottom) && (startColumn <= left + 1) && (endColumn >= right)) {
                        matched = true;
                    }
                } else if ((((startRow > top) && (startRow <= bottom)) || ((endRow >= top) && (endRow < bottom))) && (startColumn <= right)) {
                    if ((startRow == top + 1) && (endRow >= bottom) && (startColumn <= left + 1) && (endColumn >= right)) {
                        matched = true;
                    } else if ((endRow == top) && (endColumn >= right)) {
                        matched = false;
                    } else {
                        return false;
                    }
                } else if ((startRow <= top) && (endRow >= bottom) && (((startColumn >= left) && (startColumn <= right)) || ((endColumn >= left) && (endColumn <= right)))) {
                    if ((startColumn <= left + 1) && (endColumn >= right)) {
                        matched = true;
                    } else {
                        return false;
                    }
                } else if ((startRow <= top + 1) && (endRow >= bottom) && (startColumn <= left + 1) && (endColumn >= right)) {
                    matched = true;
                }
            } else if (vertical) {
                // Example: top 4, bottom 7. Start row 6 refuses. Start row 5 with end row 7 passes
                // both tests and marks the format for removal.
                if ((startRow > top + 1) && (startRow <= bottom)) {
                    return false;
                }
                if ((endRow >= top) && (endRow < bottom)) {
                    return false;
                }
                if ((startRow <= top + 1) && (endRow >= bottom)) {
                    matched = true;
                }
            } else {
                if ((startColumn > left + 1) && (startColumn <= right)) {
                    return false;
                }
                if ((endColumn >= left) && (endColumn < right)) {
                    return false;
                }
                if ((startColumn <= left + 1) && (endColumn >= right)) {
                    matched = true;
                }
            }
            // A format matched in any branch is either recorded for removal or, with
            // isUnitEnabled, refuses; unmatched formats just pass.
            if (matched) {
                if (unitEnabled) {
                    return false;
                }
                recordChange(bookName, sheetId, 0, SheetRangeUtil.buildCellKey(bookName, sheetId, top, left), -1);
            }
        }
        return true;
    }

    /**
     * Converts inclusive ends to counts for Workbook.isProtected: rows 2 to 4 give a height of 3.
     */
    private static boolean isSheetProtected(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        return book.isProtected(book.getSheet(sheetId), startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1);
    }

    /**
     * Same tests as checkRangeOverlap, applied to the sheet's ranges using their own start rows
     * and columns; null entries are skipped and nothing is recorded.
     */
    private static boolean checkStructureOverlap(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        CellRange[] ranges = SheetRangeHelper.getRanges(bookName, sheetId);
        for (CellRange range : ranges) {
            if (range != null) {
                int top = range.getStartRow();
                int left = range.getStartColumn();
                int bottom = range.getEndRow();
                int right = range.getEndColumn();
                if (shiftCells) {
                    if (vertical) {
                        if ((((startColumn > left) && (startColumn <= right)) || ((endColumn >= left) && (endColumn < right))) && (startRow <= bottom)) {
                            return false;
                        }
                        if ((startColumn <= left) && (endColumn >= right) && (startRow > top) && (startRow <= bottom)) {
                            return false;
                        }
                    } else {
                        if ((((startRow > top) && (startRow <= bottom)) || ((endRow >= top) && (endRow < bottom))) && (startColumn <= right)) {
                            return false;
                        }
                        if ((startRow <= top) && (endRow >= bottom) && (startColumn > left) && (startColumn <= right)) {
                            return false;
                        }
                    }
                } else if (vertical) {
                    if ((startRow > top) && (startRow <= bottom)) {
                        return false;
                    }
                } else if ((startColumn > left) && (startColumn <= right)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean checkMergedRange(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        SheetView sheetView = DocumentRegistry.findBinder(bookName).getWorkBook().getSheet(sheetId);
        // True when PivotCellUtils.hasPivotOverlap reports an overlap of the area on that sheet.
        return PivotCellUtils.hasPivotOverlap(sheetView, startRow, startColumn, endRow, endColumn); // choice: a pivot-table hit: PivotCellUtils.checkPivotsInRanges shows the same w10941 after hasPivotOverlap, and the other first-commit ShapeGeometry (pivot2) calls are joined to PivotCellUtils
    }

    /**
     * Counterpart of checkMergeOverlap for sheet ranges, compared without the +1 offset. A range
     * wholly covered in the shift direction is marked, and a range the area cuts refuses. Example,
     * vertical without shiftCells: range rows 3 to 6 with area rows 3 to 8 is marked; area rows 4
     * to 8 refuses, since 4 lies after 3 and within 6.
     */
    private boolean checkRangeAllowed(boolean shiftCells, boolean vertical, String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        CellRange[] ranges = SheetRangeHelper.getRanges(bookName, sheetId);
        boolean regularSheet = CellTextUtil.getSpecialIdType(sheetId) == 0;
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        boolean unitEnabled = isUnitEnabled(book);

        int count = ranges.length;
        for (int i = 0; i < count; i++) {
            CellRange range = ranges[i];
            if (range != null) {
                int top = range.getStartRow();
                int left = range.getStartColumn();
                int bottom = range.getEndRow();
                int right = range.getEndColumn();
                boolean matched = false;
                if (shiftCells) {
                    if (vertical) {
                        if ((((startColumn > left) && (startColumn <= right)) || ((endColumn >= left) && (endColumn < right))) && (startRow <= bottom)) {
                            if ((startColumn == left) && (endColumn >= right) && (startRow <= top) && (endRow >= bottom)) {
                                matched = true;
                            } else {
                                return false;
                            }
                        } else if ((startColumn <= left) && (endColumn >= right) && (((startRow >= top) && (startRow <= bottom)) || ((endRow >= top) && (endRow <= bottom)))) {
                            if ((startRow <= top) && (endRow >= bottom)) {
                                matched = true;
                            } else {
                                return false;
                            }
                        } else if ((startRow <= top) && (endRow >= bottom) && (startColumn <= left) && (endColumn >= right)) {
                            matched = true;
                        }
                    } else if ((((startRow > top) && (startRow <= bottom)) || ((endRow >= top) && (endRow < bottom))) && (startColumn <= right)) {
                        if ((startRow == top) && (endRow >= bottom) && (startColumn <= left) && (endColumn >= right)) {
                            matched = true;
                        } else {
                            return false;
                        }
                    } else if ((startRow <= top) && (endRow >= bottom) && (((startColumn >= left) && (startColumn <= right)) || ((endColumn >= left) && (endColumn <= right)))) {
                        if ((startColumn <= left) && (endColumn >= right)) {
                            matched = true;
                        } else {
                            return false;
                        }
                    } else if ((startRow <= top) && (endRow >= bottom) && (startColumn <= left) && (endColumn >= right)) {
                        matched = true;
                    }
                } else if (vertical) {
                    if ((startRow > top) && (startRow <= bottom)) {
                        return false;
                    }
                    if ((endRow >= top) && (endRow < bottom)) {
                        return false;
                    }
                    if ((startRow <= top) && (endRow >= bottom)) {
                        matched = true;
                    }
                } else {
                    if ((startColumn > left) && (startColumn <= right)) {
                        return false;
                    }
                    if ((endColumn >= left) && (endColumn < right)) {
                        return false;
                    }
                    if ((startColumn <= left) && (endColumn >= right)) {
                        matched = true;
                    }
                }
                // Marked ranges refuse on a regular sheet with isUnitEnabled; otherwise they are
                // recorded as type 1 with their index.
                if (matched) {
                    if (regularSheet && unitEnabled) {
                        return false;
                    }
                    recordChange(bookName, sheetId, 1, null, i);
                }
            }
        }
        return true;
    }

    /**
     * Scans each cell of the area for a DoorRecord or MediaObject value. A missing sheet counts as
     * holding objects, so the op 1 check refuses.
     */
    private static boolean hasObjectsInRange(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        Workbook book = DocumentRegistry.findBinder(bookName).getWorkBook();
        SheetView sheet = book.getSheet(sheetId);
        if (sheet == null) {
            return true;
        }
        // Clips the scan to the sheet's maximum row and column: an end row of 1048575 with a
        // maximum row of 10 scans only up to row 10.
        int lastRow = Math.min(endRow, sheet.getMaxRow());
        int lastColumn = Math.min(endColumn, sheet.getMaxColumn());
        for (int i = startRow; i <= lastRow; i++) {
            for (int j = startColumn; j <= lastColumn; j++) {
                Object value;
                if (((value = sheet.getCellValue(i, j)) instanceof DoorRecord) || ((value instanceof MediaObject))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks cell formats for checkSheetCell; a one-cell area passes at once with nothing
     * recorded. Each format meeting the area needs a top greater than startRow, a left of at least
     * startColumn, and bottom and right within the ends; it is then recorded for removal. Example,
     * area rows 2 to 5: top 2 refuses, while top 3 with bottom 5 is recorded.
     */
    private boolean checkSingleRange(String bookName, int sheetId, int startRow, int startColumn, int endRow, int endColumn) {
        if ((startRow == endRow) && (startColumn == endColumn)) {
            return true;
        }
        HashMap<String, CellFormat> cells = SheetRangeUtil.loadCells(bookName, sheetId);
        if (cells.size() == 0) {
            return true;
        }
        Iterator<Map.Entry<String, CellFormat>> iterator = cells.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CellFormat> entry = iterator.next();
            CellFormat format = entry.getValue();
            int top = format.getHeight();
            int left = format.getFontSize();
            int bottom = format.getFontWeight();
            int right = format.getBorderStyle();
            if (rectsIntersect(top, left, bottom, right, startRow, startColumn, endRow, endColumn)) {
                if ((top <= startRow) || (bottom > endRow) || (left < startColumn) || (right > endColumn)) {
                    return false;
                }
                recordChange(bookName, sheetId, 0, SheetRangeUtil.buildCellKey(bookName, sheetId, top, left), -1);
            }
        }
        return true;
    }

    // ---- the names the paste host, pivot tables and sheet copier use ----

}
