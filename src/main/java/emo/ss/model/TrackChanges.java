package emo.ss.model;

import com.android.a.a.g;

import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.media.MediaObject;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.resource.measure.ChangeHistoryStrings;
import emo.resource.object.tools.TrackChangeConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.DateFunctions;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.link.RangeShifter;
import emo.ss.model.data.FilterRule;
import emo.book.model.ViewState;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.PasteArea;
import emo.ss.model.paste.RangeMover;
import emo.ss.model.paste.SheetCopyUtil;
import emo.ss.model.undo.ExtendEdit;
import emo.book.model.SheetView;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.sparse.CellIterator;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * Track records live in column 20 of doors sheet 0 (row 0 holds the last-change header);
 * cell extra attribute 16249 stores the index of the record a cell belongs to.
 */
public final class TrackChanges
{
    /**
     * Number of records added by addTrackObject, addTrackCounted or addTrackToSheet since the last
     * reset. The batch builders pass it to TrackBatchEdit, which uses it to capture that many
     * trailing slots, and then set it back to zero. If it is not reset between batches, the next
     * TrackBatchEdit also captures records from an earlier batch.
     */
    public static int addedCount;
    /**
     * Set the first time a slot number above 1024 is reached, so the warning dialog is shown only
     * once. While it is set, addTrackObject, insertTrack and addTrackCounted return -1 at once. It
     * is cleared by the batch builders, resetTracking, recordRange and recordFill.
     */
    public static boolean limitReached;
    /**
     * True only while SingleTrackEdit.undo remaps ranges. moveTrackRanges and adjustTrackRanges
     * then pop the move mode each cell-change record pushed during the forward move, instead of
     * deciding and pushing a new one.
     */
    static boolean undoing;
    // Highlight colour for rows and columns holding tracked changes
    private static final g defaultColor = ConstantPool.colorFromRgb(177, 33, 9);
    
    /**
     * Appends a record at the next slot and returns that slot, or -1 if the record is refused. It
     * is refused when a sheet index is 100000 or more, when limitReached is set, when the sheet is
     * locked or the two values are the same, or when the slot would pass 1024. Callers write the
     * returned slot into the 16249 attribute of the cells it covers. A negative result means the
     * cells must be left untagged.
     */
    public static int addTrackObject(final Workbook wb, final ViewState viewState) {
        if (!isValidTrack(viewState)) {
            return -1;
        }
        // The generated history sheet is removed before the record list changes. buildTrackSheet
        // always rebuilds it from the full list, so there is nothing to patch.
        clearHistorySheet(wb);
        // This check comes before validation, so once the cap has been hit nothing is added, even
        // a valid record, until a caller clears the flag.
        if (TrackChanges.limitReached) {
            return -1;
        }
        if (!isTrackValid(wb, viewState)) {
            return -1;
        }
        // Makes sure the current user appears in the author list of doors sheet 600010.
        // trackColor, isTrackShown and matchesFilter look authors up by their position in that
        // list.
        registerAuthor(wb, AppSettings.getUserName());
        final DoorsRecord doorsSheet = wb.getDoorsSheet(0);
        // The slot is taken from rowLength(20). If that length counts slots 0 to 3 as 4 (the
        // header plus records 1 to 3), the new record goes into slot 4. An empty column gives 0,
        // which is raised to 1 so that slot 0 stays free for the header text.
        int count = doorsSheet.rowLength(20);
        if (count == 0) {
            ++count;
        }
        // Slots up to 1024 are accepted. Slot 1025 and above is refused, and the dialog is shown
        // only on the first refusal because the flag is checked first.
        if (count > 1024) {
            if (!TrackChanges.limitReached) {
                MessageDialog.showOnUiThread("w10375");
                TrackChanges.limitReached = true;
            }
            return -1;
        }
        // The header text is set before storing, so describeTrackFull and any reader of the remark
        // see the author and time from when the record was added.
        setTrackHeader(viewState);
        // Styling happens before the record is stored. isTrackVisible only reads the record and
        // the workbook options, so the order does not affect the result.
        if (isTrackVisible(viewState, wb)) {
            applyTrackStyle(wb, viewState);
        }
        // The record keeps its own slot number. The undo edits use getIndex to null or restore
        // exactly this slot, and findOverlapping starts its scan just after it.
        viewState.setIndex(count);
        wb.setDoorsUnit(0, 20, count, (Object)viewState);
        // Slot 0 is overwritten on every add with a sentence that carries the current date and
        // time. buildTrackSheet copies it below the list of records.
        wb.setDoorsUnit(0, 20, 0, (Object)(ChangeHistoryStrings.endString1 + currentDate() + ChangeHistoryStrings.endString2 + currentTime() + ChangeHistoryStrings.endString3 + ChangeHistoryStrings.dot));
        // Only this method, addTrackCounted and addTrackToSheet raise the counter. Records added
        // through insertTrack or appendTrack are not counted into a TrackBatchEdit.
        ++TrackChanges.addedCount;
        return count;
    }
    
    /**
     * Same checks and storing steps as addTrackObject, but addedCount is left unchanged.
     * createSheetEdit uses it for a sheet-move record that a SingleTrackEdit undoes on its own,
     * and copyTrackSheet uses it to add records to the target workbook.
     */
    public static int insertTrack(final Workbook wb, final ViewState viewState) {
        if (!isValidTrack(viewState)) {
            return -1;
        }
        clearHistorySheet(wb);
        if (TrackChanges.limitReached) {
            return -1;
        }
        if (!isTrackValid(wb, viewState)) {
            return -1;
        }
        registerAuthor(wb, AppSettings.getUserName());
        final DoorsRecord doorsSheet = wb.getDoorsSheet(0);
        int count = doorsSheet.rowLength(20);
        if (count == 0) {
            ++count;
        }
        if (count > 1024) {
            if (!TrackChanges.limitReached) {
                MessageDialog.showOnUiThread("w10375");
                TrackChanges.limitReached = true;
            }
            return -1;
        }
        setTrackHeader(viewState);
        if (isTrackVisible(viewState, wb)) {
            applyTrackStyle(wb, viewState);
        }
        viewState.setIndex(count);
        wb.setDoorsUnit(0, 20, count, (Object)viewState);
        wb.setDoorsUnit(0, 20, 0, (Object)(ChangeHistoryStrings.endString1 + currentDate() + ChangeHistoryStrings.endString2 + currentTime() + ChangeHistoryStrings.endString3 + ChangeHistoryStrings.dot));
        return count;
    }
    
    /**
     * Same sequence as addTrackObject, but the value check is isTrackEditable, which only refuses
     * locked sheets and DoorRecord values. A record whose two values are equal, or both null, is
     * still stored. createRangeEdit and fillTrackValues use it so that every cell of an area gets
     * a record.
     */
    public static int addTrackCounted(final Workbook wb, final ViewState viewState) {
        if (!isValidTrack(viewState)) {
            return -1;
        }
        clearHistorySheet(wb);
        if (TrackChanges.limitReached) {
            return -1;
        }
        if (!isTrackEditable(wb, viewState)) {
            return -1;
        }
        registerAuthor(wb, AppSettings.getUserName());
        final DoorsRecord doorsSheet = wb.getDoorsSheet(0);
        int count = doorsSheet.rowLength(20);
        if (count == 0) {
            ++count;
        }
        if (count > 1024) {
            if (!TrackChanges.limitReached) {
                MessageDialog.showOnUiThread("w10375");
                TrackChanges.limitReached = true;
            }
            return -1;
        }
        setTrackHeader(viewState);
        if (isTrackVisible(viewState, wb)) {
            applyTrackStyle(wb, viewState);
        }
        viewState.setIndex(count);
        wb.setDoorsUnit(0, 20, count, (Object)viewState);
        wb.setDoorsUnit(0, 20, 0, (Object)(ChangeHistoryStrings.endString1 + currentDate() + ChangeHistoryStrings.endString2 + currentTime() + ChangeHistoryStrings.endString3 + ChangeHistoryStrings.dot));
        ++TrackChanges.addedCount;
        return count;
    }
    
    /**
     * Stores a record with none of the limitReached, lock or value checks; only the sheet indexes
     * and the 1024 cap are tested. It registers the record's own author rather than the current
     * user, and it does not raise addedCount.
     */
    public static int appendTrack(final Workbook wb, final ViewState viewState) {
        if (!isValidTrack(viewState)) {
            return -1;
        }
        clearHistorySheet(wb);
        registerAuthor(wb, viewState.getAuthor());
        final DoorsRecord doorsSheet = wb.getDoorsSheet(0);
        int count = doorsSheet.rowLength(20);
        if (count == 0) {
            ++count;
        }
        if (count > 1024) {
            if (!TrackChanges.limitReached) {
                MessageDialog.showOnUiThread("w10375");
                TrackChanges.limitReached = true;
            }
            return -1;
        }
        setTrackHeader(viewState);
        if (isTrackVisible(viewState, wb)) {
            applyTrackStyle(wb, viewState);
        }
        viewState.setIndex(count);
        wb.setDoorsUnit(0, 20, count, (Object)viewState);
        wb.setDoorsUnit(0, 20, 0, (Object)(ChangeHistoryStrings.endString1 + currentDate() + ChangeHistoryStrings.endString2 + currentTime() + ChangeHistoryStrings.endString3 + ChangeHistoryStrings.dot));
        return count;
    }
    
    /**
     * Appends a record with no history-sheet removal and none of the limitReached, lock or value
     * checks. It writes straight through DoorsRecord.setValue instead of Workbook.setDoorsUnit.
     * The slot is not returned, so the caller cannot tag cells with it; createSheetEdit relies on
     * addedCount and a TrackBatchEdit instead.
     */
    public static void addTrackToSheet(final Workbook wb, final ViewState viewState) {
        if (!isValidTrack(viewState)) {
            return;
        }
        final DoorsRecord doorsSheet = wb.getDoorsSheet(0);
        final DoorsRecord doorsSheet2 = wb.getDoorsSheet(600010);
        final String userName = AppSettings.getUserName();
        // This inlines registerAuthor. The scan stops at the first empty slot of row 2, which
        // leaves i pointing at the place where a new name is written.
        int i = 1;
        boolean b = true;
        for (Object o = doorsSheet2.getRaw(2, 1); o != null; o = doorsSheet2.getRaw(2, i)) {
            if (((String)o).equals(userName)) {
                b = false;
                break;
            }
            ++i;
        }
        if (b) {
            wb.setDoorsUnit(600010, 2, i, (Object)userName);
        }
        int count = doorsSheet.rowLength(20);
        if (count == 0) {
            ++count;
        }
        if (count > 1024) {
            if (!TrackChanges.limitReached) {
                MessageDialog.showOnUiThread("w10375");
                TrackChanges.limitReached = true;
            }
            return;
        }
        // The cap is checked after the author is registered, so an author can be added even when
        // the record itself is refused.
        setTrackHeader(viewState);
        viewState.getTargetSheetIndex();
        if (isTrackVisible(viewState, wb)) {
            applyTrackStyle(wb, viewState);
        }
        viewState.setIndex(count);
        doorsSheet.setValue(20, count, (Object)viewState);
        doorsSheet.setValue(20, 0, (Object)(ChangeHistoryStrings.endString1 + currentDate() + ChangeHistoryStrings.endString2 + currentTime() + ChangeHistoryStrings.endString3 + ChangeHistoryStrings.dot));
        ++TrackChanges.addedCount;
    }
    
    /**
     * Builds one sentence for a cell-change, range-move or sheet-move record. Any other type gives
     * an empty string. Unlike describeTrackFull, it has no author or time header and does not tell
     * whole rows or whole columns apart from plain ranges.
     */
    public static String describeTrack(final Workbook workbook, final ViewState viewState) {
        final StringBuffer sb = new StringBuffer();
        final String h = viewState.getType();
        if (h.equals(ChangeHistoryStrings.cellChange)) {
            sb.append(ChangeHistoryStrings.changedCell);
            sb.append(viewState.getRangeText());
            sb.append(String.format(ChangeHistoryStrings.from, viewState.getOldText(), viewState.getNewText()));
            sb.append(ChangeHistoryStrings.rightQuote);
            sb.append(ChangeHistoryStrings.dot);
        }
        else if (h.equals(ChangeHistoryStrings.rangeMove)) {
            // A source range of one cell, such as rows 2 to 2 and columns 3 to 3, takes the
            // singular wording. Any larger range takes the plural.
            if (viewState.getRange() != null) {
                final int startRow = viewState.getRange().getStartRow();
                final int endRow = viewState.getRange().getEndRow();
                final int startColumn = viewState.getRange().getStartColumn();
                final int endColumn = viewState.getRange().getEndColumn();
                sb.append((startRow == endRow && startColumn == endColumn) ? ChangeHistoryStrings.movedCell : ChangeHistoryStrings.movedCells);
                // The sheet name in brackets is added only for cross-sheet moves, that is, when a
                // target sheet index is set. It is the name of the source sheet.
                if (viewState.getTargetSheetIndex() != -1) {
                    final String k = workbook.getSheet(viewState.getSheetIndex()).getName();
                    sb.append("(");
                    sb.append(k);
                    sb.append(")");
                }
            }
            else {
                sb.append(ChangeHistoryStrings.movedCell);
            }
            // formatRange is called even when the range is null, with the null passed on to it.
            sb.append(viewState.formatRange(viewState.getRange()));
            if (viewState.getTargetRange() != null) {
                final int startRow2 = viewState.getTargetRange().getStartRow();
                final int endRow2 = viewState.getTargetRange().getEndRow();
                final int startColumn2 = viewState.getTargetRange().getStartColumn();
                final int endColumn2 = viewState.getTargetRange().getEndColumn();
                sb.append((startRow2 == endRow2 && startColumn2 == endColumn2) ? ChangeHistoryStrings.toCell : ChangeHistoryStrings.toCells);
                // For cross-sheet moves the target part is followed by the target sheet's name in
                // brackets.
                if (viewState.getTargetSheetIndex() != -1) {
                    final String k2 = workbook.getSheet(viewState.getTargetSheetIndex()).getName();
                    sb.append("(");
                    sb.append(k2);
                    sb.append(")");
                }
            }
            else {
                sb.append(ChangeHistoryStrings.toCell);
            }
            sb.append(viewState.formatRange(viewState.getTargetRange()));
            sb.append(ChangeHistoryStrings.dot);
        }
        else if (h.equals(ChangeHistoryStrings.sheetMove)) {
            sb.append(ChangeHistoryStrings.movedSheet);
            sb.append("(");
            final int j = viewState.getSheetIndex();
            final int k3 = viewState.getTargetSheetIndex();
            if (j != -1) {
                sb.append(workbook.getSheet(j).getName());
            }
            sb.append(")");
            sb.append(ChangeHistoryStrings.toSheet);
            sb.append("(");
            if (k3 != -1) {
                sb.append(workbook.getSheet(k3).getName());
            }
            sb.append(")");
            sb.append(ChangeHistoryStrings.dot);
        }
        // Concatenating with an empty string returns the builder's text unchanged.
        return "".concat(sb.toString());
    }
    
    /**
     * Gives the text describeCell returns: a first line with author, date and time ending in a
     * newline, then the change sentence. diffCells splits its output at that newline. Range moves
     * name whole columns and whole rows in their own wording, and sheets that no longer exist are
     * skipped instead of being looked up.
     */
    private static String describeTrackFull(final Workbook workbook, final ViewState viewState) {
        final StringBuffer sb = new StringBuffer();
        sb.append(viewState.getAuthor());
        sb.append(ChangeHistoryStrings.comma);
        sb.append(viewState.getDate());
        sb.append(' ');
        sb.append(viewState.getTime());
        sb.append(":  ");
        sb.append('\n');
        // The header is kept aside and the builder is cleared, so the same buffer can build the
        // change sentence that is joined on at the end.
        final String concat = sb.toString();
        sb.setLength(0);
        final String h = viewState.getType();
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        if (h.equals(ChangeHistoryStrings.cellChange)) {
            sb.append(ChangeHistoryStrings.changedCell);
            sb.append(viewState.getRangeText());
            sb.append(String.format(ChangeHistoryStrings.from, viewState.getOldText(), viewState.getNewText()));
            sb.append(ChangeHistoryStrings.rightQuote);
            sb.append(ChangeHistoryStrings.dot);
        }
        else if (h.equals(ChangeHistoryStrings.rangeMove)) {
            if (l != null) {
                final int startRow = l.getStartRow();
                final int endRow = l.getEndRow();
                final int startColumn = l.getStartColumn();
                final int endColumn = l.getEndColumn();
                // The order of the tests matters. A single cell is tested first, then a full
                // column (rows 0 to 1048575), then a full row (columns 0 to 16383). For example,
                // rows 0 to 1048575 in columns 1 to 3 gives movedColumn, while rows 4 to 4 in
                // columns 0 to 16383 gives movedRow.
                sb.append((startRow == endRow && startColumn == endColumn) ? ChangeHistoryStrings.movedCell : ((startRow == 0 && endRow == 1048575) ? ChangeHistoryStrings.movedColumn : ((startColumn == 0 && endColumn == 16383) ? ChangeHistoryStrings.movedRow : ChangeHistoryStrings.movedCells)));
                if (viewState.getTargetSheetIndex() != -1 && workbook.getSheet(viewState.getSheetIndex()) != null) {
                    final String k = workbook.getSheet(viewState.getSheetIndex()).getName();
                    sb.append("(");
                    sb.append(k);
                    sb.append(")");
                }
                // For a full-column range only the column names are written, such as
                // columnNameOf(1) then ":" and columnNameOf(3). A single column gives one name
                // without a colon.
                if (startRow == 0 && endRow == 1048575) {
                    sb.append(columnNameOf(startColumn));
                    if (startColumn != endColumn) {
                        sb.append(":");
                        sb.append(columnNameOf(endColumn));
                    }
                }
                else {
                    // For a full row only its 1-based number is written; row index 4 becomes "5",
                    // or "R5" in silent mode. Any other range goes through formatRange.
                    sb.append((startColumn == 0 && endColumn == 16383) ? rowLabel(startRow) : viewState.formatRange(l));
                }
            }
            else {
                sb.append(ChangeHistoryStrings.movedCell);
                sb.append(viewState.formatRange(l));
            }
            if (m != null) {
                final int startRow2 = m.getStartRow();
                final int endRow2 = m.getEndRow();
                final int startColumn2 = m.getStartColumn();
                final int endColumn2 = m.getEndColumn();
                // The target range is classified with the same single-cell, full-column, full-row
                // order as the source range.
                sb.append((startRow2 == endRow2 && startColumn2 == endColumn2) ? ChangeHistoryStrings.toCell : ((startRow2 == 0 && endRow2 == 1048575) ? ChangeHistoryStrings.toColumn : ((startColumn2 == 0 && endColumn2 == 16383) ? ChangeHistoryStrings.toRow : ChangeHistoryStrings.toCells)));
                if (viewState.getTargetSheetIndex() != -1) {
                    final String k2 = workbook.getSheet(viewState.getTargetSheetIndex()).getName();
                    sb.append("(");
                    sb.append(k2);
                    sb.append(")");
                }
                if (startRow2 == 0 && endRow2 == 1048575) {
                    sb.append(columnNameOf(startColumn2));
                    if (startColumn2 != endColumn2) {
                        sb.append(":");
                        sb.append(columnNameOf(endColumn2));
                    }
                }
                else {
                    sb.append((startColumn2 == 0 && endColumn2 == 16383) ? rowLabel(startRow2) : viewState.formatRange(m));
                }
            }
            else {
                sb.append(ChangeHistoryStrings.toCell);
                sb.append(viewState.formatRange(m));
            }
            sb.append(ChangeHistoryStrings.dot);
        }
        else if (h.equals(ChangeHistoryStrings.sheetMove)) {
            sb.append(ChangeHistoryStrings.movedSheet);
            sb.append("(");
            final int j = viewState.getSheetIndex();
            final int k3 = viewState.getTargetSheetIndex();
            if (j != -1 && workbook.getSheet(j) != null) {
                sb.append(workbook.getSheet(j).getName());
            }
            sb.append(")");
            sb.append(ChangeHistoryStrings.toSheet);
            sb.append("(");
            if (k3 != -1 && workbook.getSheet(k3) != null) {
                sb.append(workbook.getSheet(k3).getName());
            }
            sb.append(")");
            sb.append(ChangeHistoryStrings.dot);
        }
        // The header line is placed before the change sentence.
        return concat.concat(sb.toString());
    }
    
    /**
     * Gives every row and every column touched by the record's source and target ranges the
     * defaultColor header background. Sheet moves are skipped. Full-column ranges skip the row
     * loop and full-row ranges skip the column loop, so a whole-column record colours only its
     * columns and does not walk 1048576 rows.
     */
    public static void applyTrackStyle(final Workbook workbook, final ViewState viewState) {
        final String h = viewState.getType();
        if (h.equals(ChangeHistoryStrings.sheetMove)) {
            return;
        }
        final int j = viewState.getSheetIndex();
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        // The source sheet is looked up even when only the target range is set. If it is missing,
        // the target is not styled either.
        SheetView sheetView = workbook.getSheet(j);
        if (sheetView == null) {
            return;
        }
        if (l != null) {
            int startRow = l.getStartRow();
            int startColumn = l.getStartColumn();
            final int endRow = l.getEndRow();
            final int endColumn = l.getEndColumn();
            // For example, rows 0 to 1048575 in column 2 skips this loop and colours only column
            // 2. Rows 5 to 7 in columns 0 to 16383 colours rows 5 to 7 and skips the column loop.
            if (startRow != 0 || endRow != 1048575) {
                while (startRow <= endRow) {
                    // A header that already has the colour is not written again, so records that
                    // share rows do not each rewrite the same header.
                    if (!sheetView.getRowHeaderColor(startRow).equals(TrackChanges.defaultColor)) {
                        sheetView.setRowBackground(startRow, TrackChanges.defaultColor);
                    }
                    ++startRow;
                }
            }
            if (startColumn != 0 || endColumn != 16383) {
                while (startColumn <= endColumn) {
                    if (!sheetView.getColumnHeaderColor(startColumn).equals(TrackChanges.defaultColor)) {
                        sheetView.setColorAt(startColumn, TrackChanges.defaultColor);
                    }
                    ++startColumn;
                }
            }
        }
        // For a cross-sheet move the target range is coloured on the target sheet. Otherwise it is
        // coloured on the sheet used for the source range.
        if (m != null) {
            if (viewState.getTargetSheetIndex() != -1) {
                // The target sheet is not checked for null before use, unlike the source sheet.
                sheetView = workbook.getSheet(viewState.getTargetSheetIndex());
            }
            int startRow2 = m.getStartRow();
            int startColumn2 = m.getStartColumn();
            final int endRow2 = m.getEndRow();
            final int endColumn2 = m.getEndColumn();
            if (startRow2 != 0 || endRow2 != 1048575) {
                while (startRow2 <= endRow2) {
                    if (!sheetView.getRowHeaderColor(startRow2).equals(TrackChanges.defaultColor)) {
                        sheetView.setRowBackground(startRow2, TrackChanges.defaultColor);
                    }
                    ++startRow2;
                }
            }
            if (startColumn2 != 0 || endColumn2 != 16383) {
                while (startColumn2 <= endColumn2) {
                    if (!sheetView.getColumnHeaderColor(startColumn2).equals(TrackChanges.defaultColor)) {
                        sheetView.setColorAt(startColumn2, TrackChanges.defaultColor);
                    }
                    ++startColumn2;
                }
            }
        }
    }
    
    /**
     * Sets the headers covered by the record's ranges back to the g.j value, on the same source
     * and target sheets that applyTrackStyle uses. There is no shortcut for whole rows or whole
     * columns, so every row and every column of each range is visited. Headers shared with other
     * records are cleared too; refreshAll re-applies them afterwards.
     */
    public static void clearTrackStyle(final Workbook workbook, final ViewState viewState) {
        final String h = viewState.getType();
        if (h.equals(ChangeHistoryStrings.sheetMove)) {
            return;
        }
        final int j = viewState.getSheetIndex();
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        SheetView sheetView = workbook.getSheet(j);
        if (sheetView == null) {
            return;
        }
        if (l != null) {
            int startRow = l.getStartRow();
            int startColumn = l.getStartColumn();
            final int endRow = l.getEndRow();
            final int endColumn = l.getEndColumn();
            while (startRow <= endRow) {
                // A header is written only when its colour differs from g.j.
                if (!sheetView.getRowHeaderColor(startRow).equals(g.j)) {
                    sheetView.setRowBackground(startRow, g.j);
                }
                ++startRow;
            }
            while (startColumn <= endColumn) {
                if (!sheetView.getColumnHeaderColor(startColumn).equals(g.j)) {
                    sheetView.setColorAt(startColumn, g.j);
                }
                ++startColumn;
            }
        }
        if (m != null) {
            if (viewState.getTargetSheetIndex() != -1) {
                sheetView = workbook.getSheet(viewState.getTargetSheetIndex());
            }
            int startRow2 = m.getStartRow();
            int startColumn2 = m.getStartColumn();
            final int endRow2 = m.getEndRow();
            final int endColumn2 = m.getEndColumn();
            while (startRow2 <= endRow2) {
                if (!sheetView.getRowHeaderColor(startRow2).equals(g.j)) {
                    sheetView.setRowBackground(startRow2, g.j);
                }
                ++startRow2;
            }
            while (startColumn2 <= endColumn2) {
                if (!sheetView.getColumnHeaderColor(startColumn2).equals(g.j)) {
                    sheetView.setColorAt(startColumn2, g.j);
                }
                ++startColumn2;
            }
        }
    }
    
    /**
     * Sets every record in the vector to reviewed and resolved, then tags the cells of the last
     * record's source range (on its source sheet) and target range (on its target sheet) with that
     * record's slot. It does not change any header colours. If the vector was ordered by
     * sortTracks, the last element is the record with the highest slot.
     */
    public static void clearTrackStyles(final Vector vector, final Workbook workbook) {
        if (vector == null || vector.size() == 0) {
            return;
        }
        for (int i = 0; i < vector.size(); ++i) {
            final ViewState viewState = (ViewState)vector.get(i);
            viewState.setReviewed(true);
            viewState.setResolved(true);
        }
        // Only the last record's ranges are re-tagged. Cells that only earlier records in the
        // vector covered keep whatever tag they have.
        final ViewState viewState2 = (ViewState)vector.get(vector.size() - 1);
        final CellRange l = viewState2.getRange();
        final CellRange m = viewState2.getTargetRange();
        if (l != null) {
            int startRow = l.getStartRow();
            int startColumn = l.getStartColumn();
            final int endRow = l.getEndRow();
            final int endColumn = l.getEndColumn();
            // If there is no sheet for the index, that range is skipped without an error.
            final SheetView sheet = workbook.getSheet(viewState2.getSheetIndex());
            final int q = viewState2.getIndex();
            if (sheet != null) {
                while (startRow <= endRow) {
                    int n = startColumn;
                    while (n <= endColumn) {
                        sheet.setExtAttr(startRow, n, 16249, q);
                        ++n;
                    }
                    ++startRow;
                }
            }
        }
        if (m != null) {
            int startRow2 = m.getStartRow();
            int startColumn2 = m.getStartColumn();
            final int endRow2 = m.getEndRow();
            final int endColumn2 = m.getEndColumn();
            final SheetView sheet2 = workbook.getSheet(viewState2.getTargetSheetIndex());
            final int q2 = viewState2.getIndex();
            if (sheet2 != null) {
                while (startRow2 <= endRow2) {
                    int n2 = startColumn2;
                    while (n2 <= endColumn2) {
                        sheet2.setExtAttr(startRow2, n2, 16249, q2);
                        ++n2;
                    }
                    ++startRow2;
                }
            }
        }
    }
    
    /**
     * Asks the workbook of the active document for the column name, not the workbook that owns the
     * record. It returns an empty string when there is no active document or it has no workbook.
     */
    public static String columnNameOf(final int n) {
        final DoorsDocument b = DocumentRegistry.getActiveBinder();
        if (b != null) {
            final Workbook e = b.getWorkBook();
            if (e != null) {
                return e.getColumnName(n);
            }
        }
        return "";
    }
    
    /**
     * Turns a 0-based row index into its 1-based number, with an "R" prefix in silent mode. For
     * example, 4 becomes "5", or "R5".
     */
    private static String rowLabel( int r) {
        StringBuffer tmp = new StringBuffer();
        if (AppSettings.isSilentMode()) {
            tmp.append('R');
        }
        tmp.append(r + 1);
        return tmp.toString();
    }

    /**
     * Builds a cell reference from a row (n) and a column (n2). In silent mode the row comes
     * first, as "R5" followed by the column name; otherwise the column name comes first, followed
     * by "5".
     */
    public static String cellLabel(final int n, final int n2) {
        final StringBuffer sb = new StringBuffer();
        if (AppSettings.isSilentMode()) {
            sb.append(rowLabel(n));
            sb.append(columnNameOf(n2));
        }
        else {
            sb.append(columnNameOf(n2));
            sb.append(rowLabel(n));
        }
        return sb.toString();
    }
    
    /**
     * Builds year-month-day from parts 0 to 2 of DateFunctions.currentDateParts, with hyphens
     * between them. Month and day are padded to two digits, so month 3 and day 7 become "03" and
     * "07". The year is written as it is.
     */
    public static String currentDate() {
        final int[] currentDateParts = DateFunctions.currentDateParts();
        return new StringBuffer().append(currentDateParts[0]).append('-').append((currentDateParts[1] >= 10) ? Integer.valueOf(currentDateParts[1]) : ("0" + currentDateParts[1])).append('-').append((currentDateParts[2] >= 10) ? Integer.valueOf(currentDateParts[2]) : ("0" + currentDateParts[2])).toString();
    }
    
    /**
     * Builds hours:minutes from parts 3 and 4 of the same array, padding each to two digits; 9 and
     * 5 become "09:05". Seconds are not included.
     */
    public static String currentTime() {
        final int[] currentDateParts = DateFunctions.currentDateParts();
        final StringBuffer sb = new StringBuffer();
        if (currentDateParts[3] < 10) {
            sb.append('0');
        }
        sb.append(currentDateParts[3]);
        sb.append(':');
        if (currentDateParts[4] < 10) {
            sb.append('0');
        }
        sb.append(currentDateParts[4]);
        return sb.toString();
    }
    
    /**
     * Returns the describeTrackFull text for the record whose slot is tagged on the cell at row n,
     * column n2, or null. Null is returned when the tracking unit is off, the tag is not a valid
     * index, the slot is empty, the record is resolved, neither of its sheets is this sheet, the
     * cell is outside the matching range, or the record is not visible.
     */
    public static String describeCell(final SheetView sheetView, final int n, final int n2) {
        final Workbook a = sheetView.getWorkbook();
        if (!SheetRangeHelper.isUnitEnabled(a)) {
            return null;
        }
        String describeTrackFull = null;
        final int j = sheetView.getSheetIndex();
        boolean b = false;
        final DoorsRecord doorsSheet = a.getDoorsSheet(0);
        // A one-cell range is built for the overlap tests. rangesIntersect then reduces to "this
        // cell lies inside the record's range".
        final CellRange cellRange = new CellRange(n, n2, n, n2);
        final int e = sheetView.getExtAttrValue(n, n2, 16249);
        if (!CellTextUtil.isValidIndex(e)) {
            return null;
        }
        final ViewState viewState = (ViewState)doorsSheet.getRaw(20, e);
        if (viewState == null) {
            return null;
        }
        final int j2 = viewState.getSheetIndex();
        final int k = viewState.getTargetSheetIndex();
        // Resolved records never produce a description, even though their slot and cell tags are
        // still in place.
        if (viewState.isResolved()) {
            return null;
        }
        if (j2 != j && k != j) {
            return null;
        }
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        // When the record has no target sheet, the cell may lie in either range. Otherwise the
        // source range counts only on the source sheet and the target range only on the target
        // sheet. For example, a move from sheet 0 to sheet 2 matches a cell on sheet 2 only
        // through the target range.
        final boolean matched = (k == -1 && ((l != null && rangesIntersect(cellRange, l)) || (m != null && rangesIntersect(cellRange, m))))
                ? isTrackVisible(viewState, a)
                : (j2 == j && l != null && rangesIntersect(cellRange, l)) || (k == j && m != null && rangesIntersect(cellRange, m));
        if (matched && isTrackVisible(viewState, a)) {
            b = true;
        }
        if (b) {
            describeTrackFull = describeTrackFull(a, viewState);
        }
        return describeTrackFull;
    }
    
    /**
     * Writes the record's old value into the top-left cell of its source range, and only that
     * cell. It does this only when RangeShifter.tryDeleteAt accepts the cell. It returns whether
     * the value was written. A null source range returns false.
     */
    public static boolean applyTrackValue(final Workbook wb, final ViewState viewState) {
        final CellRange l = viewState.getRange();
        final Object a = viewState.getOldValue();
        final int j = viewState.getSheetIndex();
        if (l != null) {
            final int startRow = l.getStartRow();
            final int startColumn = l.getStartColumn();
            final SheetView sheet = wb.getSheet(j);
            if (RangeShifter.tryDeleteAt(sheet, startRow, startColumn, true)) {
                setCellTracked(sheet, startRow, startColumn, a);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sorts the vector in place by ascending slot, using a selection sort: each pass removes the
     * record with the smallest remaining slot and re-inserts it at position i. For example, slots
     * 5, 2, 9 become 2, 5, 9 after the first pass. It returns the same vector object.
     */
    private static Vector sortTracks(final Vector vector) {
        final int size = vector.size();
        if (size == 0) {
            return vector;
        }
        ((ViewState)vector.get(0)).getIndex();
        for (int i = 0; i < size; ++i) {
            ViewState smallest = (ViewState)vector.get(i);
            int q2 = smallest.getIndex();
            for (int j = i + 1; j < size; ++j) {
                final ViewState viewState2 = (ViewState)vector.get(j);
                final int q3 = viewState2.getIndex();
                if (q2 > q3) {
                    q2 = q3;
                    smallest = viewState2;
                }
            }
            vector.remove(smallest);
            vector.insertElementAt(smallest, i);
        }
        return vector;
    }
    
    /**
     * DoorsObject values are cloned against the source and target sheets so that they fit the
     * target sheet. Any other value is deep-cloned through CellTextUtil.
     */
    private static Object copyCellValue(final SheetView sheetView, final SheetView sheetView2, final Object o) {
        if (o instanceof DoorsObject) {
            return ((DoorsObject)o).clone(sheetView, -1, sheetView2, -1, 0); // choice: the sheet records, not their ids
        }
        return CellTextUtil.deepClone(o);
    }
    
    /**
     * Copies a cell value from sheetView to sheetView2 for the cell at row n, column n2. A
     * ValueWrapper of formula type 1 refers to an entry in the source sheet's shared-formula
     * table. It is rebuilt from that entry's shape with offsets worked out from the cell position
     * and the entry's getHeight and getWidth. Other wrappers are cloned. In both cases the cached
     * value inside the wrapper is copied separately.
     */
    private static Object copyFormulaValue(final SheetView sheetView, final SheetView sheetView2, final Object o, final int n, final int n2) {
        if (o instanceof ValueWrapper) {
            final ValueWrapper valueWrapper = (ValueWrapper)o;
            final Object value = valueWrapper.getValue();
            ValueWrapper valueWrapper2;
            if (valueWrapper.getFormulaType() == 1) {
                final ObjectProperties objectProperties = sheetView.getSharedFormulas()[valueWrapper.getIndex()];
                valueWrapper2 = FormulaUtil.copyFormulaTokens(objectProperties.getShape(), n2 - objectProperties.getHeight(), n - objectProperties.getWidth(), sheetView, n, n2, true);
            }
            else {
                valueWrapper2 = (ValueWrapper)copyCellValue(sheetView, sheetView2, o);
            }
            valueWrapper2.setValue(copyCellValue(sheetView, sheetView2, value));
            return valueWrapper2;
        }
        return copyCellValue(sheetView, sheetView2, o);
    }
    
    /**
     * Builds the undoable tracking part of a copy or move from the area of cellObject to the area
     * of cellObject2. It returns null if neither workbook has the tracking unit enabled. Between
     * two workbooks, every cell gets a cell-change record in each enabled workbook. Within one
     * workbook, existing cell records are remapped and one range-move record is added, with every
     * cell of both areas tagged with its slot.
     */
    public static Edit createRangeEdit(final CellObject cellObject, final CellObject cellObject2) {
        final String a = cellObject.getBookName();
        final String a2 = cellObject2.getBookName();
        final Workbook o = cellObject.getWorkbook();
        final Workbook o2 = cellObject2.getWorkbook();
        if (!SheetRangeHelper.isUnitEnabled(o) && !SheetRangeHelper.isUnitEnabled(o2)) {
            return null;
        }
        final int b = cellObject.getSheetId();
        final int b2 = cellObject2.getSheetId();
        final SheetView sheet = o.getSheet(b);
        final SheetView sheet2 = o2.getSheet(b2);
        final int n = cellObject.getStartRow();
        final int n2 = cellObject.getStartColumn();
        final int c = cellObject2.getStartRow();
        final int d = cellObject2.getStartColumn();
        final int e = cellObject.getRowCount();
        final int f = cellObject.getColumnCount();
        final CompoundEdit compoundEdit = new CompoundEdit();
        // These are the offsets from source to target. For example, a source at row 2, column 3
        // and a target at row 10, column 5 give n5 = 8 and n6 = 2, so target cell (10, 5) reads
        // source cell (2, 3).
        final int n6 = d - n2;
        final int n5 = c - n;
        // exclusive end row and column of the target and the source area
        final int n3 = e + c;
        final int n4 = f + d;
        // The 16249 tags of both areas are captured first. Undo then restores the cell-to-record
        // links, as well as the records the later edits handle.
        compoundEdit.addEdit(new ExtendEdit.OthersAttrEdit(sheet2, c, d, n3 - 1, n4 - 1, 16249));
        final int sourceEndRow = e + n;
        final int sourceEndColumn = f + n2;
        compoundEdit.addEdit(new ExtendEdit.OthersAttrEdit(sheet, n, n2, sourceEndRow - 1, sourceEndColumn - 1, 16249));
        // Different book names mean a copy between workbooks. Each enabled workbook then records
        // its own cells, and no range-move record is made.
        if (!a.equals(a2)) {
            final boolean unitEnabled = SheetRangeHelper.isUnitEnabled(o);
            final boolean unitEnabled2 = SheetRangeHelper.isUnitEnabled(o2);
            if (unitEnabled) {
                EditUndoHelper.flagE = true;
                o.removeHistorySheet();
                EditUndoHelper.flagE = false;
                // Each source cell is recorded with its current value and a null as the second
                // compared value. Because addTrackCounted is used, even empty cells get a record,
                // up to the cap.
                for (int k = n; k < sourceEndRow; ++k) {
                    for (int col = n2; col < sourceEndColumn; ++col) {
                        final Object t = sheet.getCellValue(k, col);
                        sheet.setExtAttr(k, col, 16249, addTrackCounted(o, (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, b, t, null, k, col, o })));
                    }
                }
                // Built right after the loop, so addedCount equals the number of records just
                // appended and the batch captures exactly those slots. The counters are reset
                // before the target workbook starts its own batch.
                compoundEdit.addEdit(new TrackBatchEdit(o, TrackChanges.addedCount));
                TrackChanges.addedCount = 0;
                TrackChanges.limitReached = false;
            }
            if (unitEnabled2) {
                EditUndoHelper.flagE = true;
                o2.removeHistorySheet();
                EditUndoHelper.flagE = false;
                for (int l = c; l < n3; ++l) {
                    for (int n10 = d; n10 < n4; ++n10) {
                        // The target cell is paired with the source cell at the same offset, read
                        // from the source sheet, so each target record carries both cells' values.
                        final Object t2 = sheet.getCellValue(l - n5, n10 - n6);
                        final Object setCellValue = sheet2.getCellValue(l, n10);
                        sheet2.setExtAttr(l, n10, 16249, addTrackCounted(o2, (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, b2, setCellValue, t2, l, n10, o2 })));
                    }
                }
                compoundEdit.addEdit(new TrackBatchEdit(o2, TrackChanges.addedCount));
                TrackChanges.addedCount = 0;
                TrackChanges.limitReached = false;
            }
            compoundEdit.end();
            return compoundEdit;
        }
        // Inclusive source and target ranges for the range-move record. Their ends are the
        // exclusive ends minus one.
        final CellRange cellRange = new CellRange(n, n2, sourceEndRow - 1, sourceEndColumn - 1);
        final CellRange cellRange2 = new CellRange(c, d, n3 - 1, n4 - 1);
        SingleTrackEdit edit;
        if (b == b2) {
            // Existing cell records are remapped before the move record is added, so the new
            // record is not remapped by its own move.
            moveTrackRanges(o, n, n2, e, f, c, d);
            // The seven-argument form describes a move within one sheet. The eight-argument form
            // used for cross-sheet moves also carries the target sheet index.
            final ViewState viewState2 = (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.rangeMove, b, null, null, cellRange, cellRange2, o });
            final int trackObject = addTrackObject(o, viewState2);
            // A refused record (-1) leaves all the cells untagged, but the SingleTrackEdit is
            // still created for it.
            if (trackObject >= 0) {
                for (int m = e - 1; m >= 0; --m) {
                    for (int n12 = f - 1; n12 >= 0; --n12) {
                        sheet.setExtAttr(n + m, n2 + n12, 16249, trackObject);
                        sheet2.setExtAttr(c + m, d + n12, 16249, trackObject);
                    }
                }
            }
            edit = new SingleTrackEdit(o, viewState2);
        }
        else {
            // Both sheet arguments are the target sheet index, so every remapped cell record is
            // placed on that sheet.
            adjustTrackRanges(o2, b2, b2, n, n2, e, f, c, d);
            final ViewState viewState3 = (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.rangeMove, b, b2, null, null, cellRange, cellRange2, o });
            final int trackObject2 = addTrackObject(o, viewState3);
            if (trackObject2 >= 0) {
                for (int m = e - 1; m >= 0; --m) {
                    for (int finalColumn = f - 1; finalColumn >= 0; --finalColumn) {
                        sheet.setExtAttr(n + m, n2 + finalColumn, 16249, trackObject2);
                        sheet2.setExtAttr(c + m, d + finalColumn, 16249, trackObject2);
                    }
                }
            }
            edit = new SingleTrackEdit(o, viewState3);
        }
        compoundEdit.addEdit(edit);
        // Range moves add through addTrackObject, which raises addedCount. It is cleared here
        // because no TrackBatchEdit consumes it on this path.
        TrackChanges.addedCount = 0;
        TrackChanges.limitReached = false;
        compoundEdit.end();
        return compoundEdit;
    }
    
    /**
     * Builds the tracking part of copying or moving sheetView onto sheetView2. It returns null if
     * neither workbook tracks changes. Within one workbook it adds a single sheet-move record with
     * whole-sheet ranges. Between workbooks it records every differing cell as its own cell-change
     * record, one batch per enabled workbook.
     */
    public static Edit createSheetEdit(final SheetView sheetView, final SheetView sheetView2) {
        final Workbook a = sheetView.getWorkbook();
        final Workbook a2 = sheetView2.getWorkbook();
        if (!SheetRangeHelper.isUnitEnabled(a) && !SheetRangeHelper.isUnitEnabled(a2)) {
            return null;
        }
        final CompoundEdit compoundEdit = new CompoundEdit();
        if (a == a2) {
            final int j = sheetView.getSheetIndex();
            final int j2 = sheetView2.getSheetIndex();
            // Both ranges cover the whole sheet: rows 0 to 1048575 and columns 0 to 16383.
            final CellRange cellRange = new CellRange(0, 0, 1048575, 16383);
            final CellRange cellRange2 = new CellRange(0, 0, 1048575, 16383);
            final ViewState viewState = (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.sheetMove, j, j2, null, null, cellRange, cellRange2, a });
            // Whole-sheet area with zero offsets and the target index as both sheet arguments.
            // Every cell record in the workbook that has a range is therefore assigned to sheet j2
            // and cut down to its start cell.
            adjustTrackRanges(a2, j2, j2, 0, 0, 1048576, 16384, 0, 0);
            insertTrack(a, viewState);
            // The edit holds the target sheet's workbook, which is the same workbook on this path.
            compoundEdit.addEdit(new SingleTrackEdit(a2, viewState));
            compoundEdit.end();
            TrackChanges.addedCount = 0;
            TrackChanges.limitReached = false;
            return compoundEdit;
        }
        // Both used extents are taken before any change. The target comparison below covers the
        // larger of the two in each direction.
        final int n = sheetView.getUsedRowCount();
        final int p = sheetView.getUsedColumnCount();
        int t = sheetView2.getUsedRowCount();
        int p2 = sheetView2.getUsedColumnCount();
        // For example, a source using 10 rows and 4 columns and a target using 6 rows and 8
        // columns are compared over 10 rows and 8 columns.
        if (n > t) {
            t = n;
        }
        if (p > p2) {
            p2 = p;
        }
        if (SheetRangeHelper.isUnitEnabled(a)) {
            EditUndoHelper.flagE = true;
            a.removeHistorySheet();
            EditUndoHelper.flagE = false;
            final int j3 = sheetView.getSheetIndex();
            for (int i = 0; i < n; ++i) {
                for (int k = 0; k < p; ++k) {
                    final Object t2 = sheetView.getCellValue(i, k);
                    // isChanged against null is true for any non-null value that is not a
                    // DoorRecord, so empty source cells make no record.
                    if (isChanged(t2, null)) {
                        // addTrackToSheet stores without validation and without tagging the cell.
                        // The TrackBatchEdit below picks the records up through addedCount.
                        addTrackToSheet(a, (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, j3, t2, null, i, k, a }));
                    }
                }
            }
            compoundEdit.addEdit(new TrackBatchEdit(a, TrackChanges.addedCount));
            TrackChanges.addedCount = 0;
            TrackChanges.limitReached = false;
        }
        if (SheetRangeHelper.isUnitEnabled(a2)) {
            EditUndoHelper.flagE = true;
            a2.removeHistorySheet();
            EditUndoHelper.flagE = false;
            final int j4 = sheetView2.getSheetIndex();
            for (int l = 0; l < t; ++l) {
                for (int n2 = 0; n2 < p2; ++n2) {
                    // A target cell gets a record only where its value differs from the source
                    // cell at the same position, by the rules of isChanged.
                    final Object t3 = sheetView.getCellValue(l, n2);
                    final Object t4 = sheetView2.getCellValue(l, n2);
                    if (isChanged(t4, t3)) {
                        addTrackToSheet(a2, (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, j4, t4, t3, l, n2, a2 }));
                    }
                }
            }
            compoundEdit.addEdit(new TrackBatchEdit(a2, TrackChanges.addedCount));
            TrackChanges.addedCount = 0;
            TrackChanges.limitReached = false;
        }
        compoundEdit.end();
        return compoundEdit;
    }
    
    /**
     * Rebuilds the read-only history sheet from every record that isActiveTrack accepts, one row
     * per record, under a styled header row. If no record qualifies, option (600010, 1, 5) is set
     * back to false, message w10283 is shown and no sheet is made. Scanning stops at the first
     * empty slot.
     */
    public static void buildTrackSheet(final Workbook workbook) {
        clearHistorySheet(workbook);
        final Integer zero = 0;
        final DoorsRecord doorsSheet = workbook.getDoorsSheet(0);
        if (doorsSheet == null) {
            return;
        }
        int i = 1;
        boolean b = false;
        // This first pass only checks whether anything would be listed, so an empty history sheet
        // is never created.
        for (Object o = doorsSheet.getRaw(20, 1); o != null; o = doorsSheet.getRaw(20, i)) {
            if (isActiveTrack(workbook, (ViewState)o)) {
                b = true;
                break;
            }
            ++i;
        }
        if (!b) {
            DocumentRegistry.getActiveBinder().setDoorValue(600010, 1, 5, Boolean.valueOf(false));
            MessageDialog.showOnUiThread("w10283");
            return;
        }
        final SheetView addHistorySheet = workbook.addHistorySheet();
        if (addHistorySheet == null) {
            return;
        }
        String concat = "";
        addHistorySheet.renameSheet("", 2075); // choice: the history sheet is protected with an empty password and option flags 2075 (renameSheet stores both under 201/10)
        // Header columns 0 to 8 hold: number, date, time, author, change type, sheet, range, new
        // value, old value. Data rows fill the same columns.
        addHistorySheet.setCellAttribute(0, 1, CellCache.getCell((Object)ChangeHistoryStrings.date));
        addHistorySheet.setCellAttribute(0, 2, CellCache.getCell((Object)ChangeHistoryStrings.time));
        addHistorySheet.setCellAttribute(0, 3, CellCache.getCell((Object)ChangeHistoryStrings.author));
        addHistorySheet.setCellAttribute(0, 4, CellCache.getCell((Object)ChangeHistoryStrings.change));
        addHistorySheet.setCellAttribute(0, 5, CellCache.getCell((Object)ChangeHistoryStrings.sheet));
        addHistorySheet.setCellAttribute(0, 6, CellCache.getCell((Object)ChangeHistoryStrings.range));
        addHistorySheet.setCellAttribute(0, 7, CellCache.getCell((Object)ChangeHistoryStrings.newValue));
        addHistorySheet.setCellAttribute(0, 8, CellCache.getCell((Object)ChangeHistoryStrings.oldValue));
        final TextStyle textStyle = new TextStyle();
        textStyle.custom = true;
        textStyle.color = g.z;
        textStyle.fontSize = 14.0f;
        textStyle.setBold(true);
        textStyle.keepTogether = true;
        // The header style is registered on the sheet before it is looked up with
        // getLibSet().indexOf, so the lookup finds the same TextStyle object.
        addHistorySheet.addStyleEdit(0, textStyle); // choice: SheetView.addStyleEdit applies the format to a whole row
        addHistorySheet.setCellAttribute(0, 0, CellCache.getCellWithAttr(ChangeHistoryStrings.actionNumber, workbook.getLibSet().indexOf(textStyle)));
        int n2 = 1;
        int j = 1;
        for (Object o2 = doorsSheet.getRaw(20, 1); o2 != null; o2 = doorsSheet.getRaw(20, j)) {
            final ViewState viewState = (ViewState)o2;
            if (isActiveTrack(workbook, viewState)) {
                // The record's slot number is written as a long through the constant pool, so the
                // number column holds numbers rather than text.
                addHistorySheet.setCellAttribute(n2, 0, CellCache.getCell(ConstantPool.internLong((long)viewState.getIndex())));
                addHistorySheet.setCellAttribute(n2, 1, CellCache.getCell((Object)viewState.getDate()));
                addHistorySheet.setCellAttribute(n2, 2, CellCache.getCell((Object)viewState.getTime()));
                addHistorySheet.setCellAttribute(n2, 3, CellCache.getCell((Object)viewState.getAuthor()));
                addHistorySheet.setCellAttribute(n2, 4, CellCache.getCell((Object)viewState.getType()));
                final int j2 = viewState.getSheetIndex();
                final int k = viewState.getTargetSheetIndex();
                if (j2 != -1 && workbook.getSheet(j2) != null) {
                    concat = workbook.getSheet(j2).getName();
                }
                if (k != -1 && workbook.getSheet(k) != null) {
                    // For a cross-sheet record the sheet column holds the source and target names
                    // joined by the local decimal separator.
                    concat = (concat + CellFormatUtil.getLocalDecimalSeparator()).concat(workbook.getSheet(k).getName());
                }
                addHistorySheet.setCellAttribute(n2, 5, CellCache.getCell((Object)concat));
                addHistorySheet.setCellAttribute(n2, 6, CellCache.getCell((Object)viewState.getRangeText()));
                final Object a = viewState.getNewValue();
                CellAttribute cellAttribute;
                // The new-value column holds the value itself, with a ValueWrapper written as
                // formula text formatted at the source range's start cell. It gets numbers as
                // numbers. Everything else, including move records, gets the record's display
                // text.
                if (!isMoveType(viewState) && !isEmbeddedObject(viewState.getNewText()) && (!viewState.getType().equals(ChangeHistoryStrings.cellChange) || (a != null && !(a instanceof Integer) && !(a instanceof Long) && !(a instanceof Double)))) {
                    if (!(a instanceof ValueWrapper)) {
                        cellAttribute = CellCache.getCell(viewState.getNewValue());
                    }
                    else {
                        final int startRow = viewState.getRange().getStartRow();
                        final int startColumn = viewState.getRange().getStartColumn();
                        final String c = FormulaFormatter.formatFormula((ValueWrapper)a, workbook.getSheet(j2), startRow, startColumn);
                        cellAttribute = CellCache.getCell((Object)c);
                    }
                }
                else if (a instanceof Integer || a instanceof Long || a instanceof Double) {
                    cellAttribute = CellCache.getCell(a);
                }
                else {
                    final String c = viewState.getNewText();
                    cellAttribute = CellCache.getCell((Object)c);
                }
                addHistorySheet.setCellAttribute(n2, 7, cellAttribute);
                final Object a2 = viewState.getOldValue();
                // The old-value column is chosen by the same kinds of tests, applied to the old
                // value, so numbers stay numeric and other kinds fall back to the stored old text.
                if (!isMoveType(viewState) && !isEmbeddedObject(viewState.getOldValue()) && (!viewState.getType().equals(ChangeHistoryStrings.cellChange) || (a2 != null && !(a2 instanceof Integer) && !(a2 instanceof Long) && !(a2 instanceof Double)))) {
                    if (a2 instanceof ValueWrapper) {
                        final int startRow2 = viewState.getRange().getStartRow();
                        final int startColumn2 = viewState.getRange().getStartColumn();
                        addHistorySheet.setCellAttribute(n2, 8, CellCache.getCell((Object)FormulaFormatter.formatFormula((ValueWrapper)a2, workbook.getSheet(j2), startRow2, startColumn2)));
                    }
                    else {
                        addHistorySheet.setCellAttribute(n2, 8, CellCache.getCell(viewState.getOldValue()));
                    }
                }
                else {
                    addHistorySheet.setCellAttribute(n2, 8, (!(a2 instanceof Integer) && !(a2 instanceof Long) && !(a2 instanceof Double)) ? CellCache.getCell((Object)viewState.getOldText()) : CellCache.getCell(a2));
                }
                // The output row advances only for listed records, while j walks every slot, so
                // the output rows stay contiguous even when records are skipped.
                ++n2;
            }
            ++j;
        }
        // An auto-filter is set over the nine columns, with one blank FilterRule and one zero flag
        // per column.
        final FilterRule[] a3 = new FilterRule[9];
        final int[] array = new int[9];
        for (int l = 0; l < 9; ++l) {
            a3[l] = new FilterRule();
            array[l] = 0;
        }
        ((SheetView)addHistorySheet).setAutoStatus((AutoStatusHolder)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.AutoFilterData", new Object[] { zero, zero, zero, Integer.valueOf(8), array, a3 }));
        // The last-change sentence from slot 0 goes one blank row below the list. With three
        // records in rows 1 to 3, n2 is 4 and the sentence is written to row 5.
        addHistorySheet.setCellValue(n2 + 1, 0, doorsSheet.getRaw(20, 0));
        addHistorySheet.selectRange(3, 0, 8, 1048575);
        // Columns 3 to 8, which hold author, change, sheet, range and the values, are widened by
        // 16 each from their current width.
        for (int n3 = 3; n3 <= 8; ++n3) {
            addHistorySheet.setColumnWidth(n3, addHistorySheet.getColumnWidth(n3) + 16, false);
        }
        MainApp.getInstance().getActiveTable().setActiveSheet(addHistorySheet.getSheetIndex());
    }
    
    /**
     * Records a cell change for every cell of the sheet's row and column extent. Each record pairs
     * the value from the given array with the cell's current value, and the cell is tagged with
     * its slot. Cells are visited from the bottom-right corner back to the top-left, so slots rise
     * in that order.
     */
    public static void fillTrackValues(final Object[][] array, final SheetView currentSheet) {
        int n = currentSheet.getRowCount() - 1;
        final int n2 = currentSheet.getColumnCount() - 1;
        if (n < 0 || n2 < 0) {
            return;
        }
        final Workbook a = currentSheet.getWorkbook();
        Object o = null;
        // A null array or a short row reads as "no entry". n7 is -1 for rows the array does not
        // cover, and the inner test then skips the read.
        final int lastRow = (array != null) ? array.length - 1 : -1;
        for (; n >= 0; --n) {
            final int n7 = (lastRow >= n && array[n] != null) ? array[n].length - 1 : -1;
            for (int n9 = n2; n9 >= 0; --n9) {
                if (n7 >= n9) {
                    o = array[n][n9];
                }
                final Object current = currentSheet.getCellValue(n, n9);
                final int trackCounted = addTrackCounted(a, (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, currentSheet.getSheetIndex(), o, current, n, n9, currentSheet.getWorkbook() }));
                if (trackCounted >= 0) {
                    currentSheet.setExtAttr(n, n9, 16249, trackCounted);
                }
            }
        }
        // The sheet is flagged changed once after all records are written, not once per cell.
        currentSheet.markChanged(549755813888L);
    }
    
    /**
     * Remaps cell-change records after a move within one sheet of the area at row n, column n2,
     * sized n3 rows by n4 columns, to row n5, column n6. A record is shifted with the area (mode
     * "1") or left in place (mode "2"), and in both cases it is cut down to its start cell. Every
     * cell-change record in the workbook is checked, whatever its sheet. Header colours are
     * rebuilt at the end.
     */
    public static void moveTrackRanges(final Workbook book, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final DoorsRecord doorsSheet = book.getDoorsSheet(0);
        // The moved area as an inclusive range. For example, n = 2, n2 = 1, n3 = 3 and n4 = 1
        // cover rows 2 to 4 of column 1.
        final CellRange cellRange = new CellRange(n, n2, n3 + n - 1, n4 + n2 - 1);
        int i = 1;
        for (Object o = doorsSheet.getRaw(20, 1); o != null; o = doorsSheet.getRaw(20, i)) {
            final ViewState viewState = (ViewState)o;
            if (viewState.getType().equals(ChangeHistoryStrings.cellChange)) {
                final CellRange l = viewState.getRange();
                final String s;
                // the move mode is decided once and reused while undoing
                if (!TrackChanges.undoing) {
                    // One mode is pushed for every cell-change record on every forward move,
                    // affected or not. Undo must then run with undoing set exactly once per move,
                    // in reverse order, or the popped modes fall out of step with the moves.
                    if (rangesIntersect(l, cellRange)) {
                        viewState.pushString("1");
                        s = "1";
                    }
                    else {
                        viewState.pushString("2");
                        s = "2";
                    }
                }
                else {
                    s = viewState.popString(); // choice: the record's string stack keeps the move mode for undo
                }
                if (l != null && rangesIntersect(l, cellRange)) {
                    final int n7 = l.getStartRow();
                    final int n8 = l.getStartColumn();
                    if (s.equals("1")) {
                        // Mode 1 moves the start cell by the move offset. In the example above,
                        // moved to row 10, a record at (3, 1) becomes (11, 1).
                        final int n9 = n7 + n5 - n;
                        final int n10 = n8 + n6 - n2;
                        viewState.setRange(new CellRange(n9, n10, n9, n10));
                    }
                    else if (s.equals("2")) {
                        viewState.setRange(new CellRange(n7, n8, n7, n8));
                    }
                }
            }
            ++i;
        }
        refreshAll(book);
    }
    
    /**
     * Reverses a range-move record. It moves the cells now in the target area back to the source
     * area through RangeMover, then remaps cell records in the same direction. It returns false if
     * either range is missing or the two ranges differ in size, and true after the move.
     * EditUndoHelper.flagE is set during the work and cleared on both exits.
     */
    public static boolean moveTrackRange(final Workbook workbook, final ViewState viewState) {
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        final String bookName = workbook.getBookName();
        if (l == null || m == null) {
            return false;
        }
        final int startRow = l.getStartRow();
        final int startColumn = l.getStartColumn();
        final int startRow2 = m.getStartRow();
        final int startColumn2 = m.getStartColumn();
        final int rowCount = l.getRowCount();
        final int columnCount = l.getColumnCount();
        final int rowCount2 = m.getRowCount();
        final int columnCount2 = m.getColumnCount();
        final int j = viewState.getSheetIndex();
        final int k = viewState.getTargetSheetIndex();
        EditUndoHelper.flagE = true;
        if (rowCount != rowCount2 || columnCount != columnCount2) {
            EditUndoHelper.flagE = false;
            return false;
        }
        // In the cross-sheet case the area on the target sheet is moved back to the source sheet.
        // adjustTrackRanges is given the source sheet for both modes, so remapped records end up
        // on sheet j.
        if (k != -1) {
            final CellObject target = AutoShapeDefaults.createTargetArea(bookName, j, startRow, startColumn, rowCount, columnCount);
            RangeMover.moveRange(AutoShapeDefaults.createArea(bookName, k, startRow2, startColumn2, rowCount, columnCount), null, target, (byte)(-1));
            adjustTrackRanges(workbook, j, j, startRow2, startColumn2, rowCount, columnCount, startRow, startColumn);
        }
        else {
            final CellObject target = AutoShapeDefaults.createTargetArea(bookName, j, startRow, startColumn, rowCount, columnCount);
            RangeMover.moveRange(AutoShapeDefaults.createArea(bookName, j, startRow2, startColumn2, rowCount, columnCount), null, target, (byte)(-1));
            moveTrackRanges(workbook, startRow2, startColumn2, rowCount, columnCount, startRow, startColumn);
        }
        EditUndoHelper.flagE = false;
        return true;
    }
    
    /**
     * Calls SheetCopyUtil.copySheet with the record's target sheet and then its source sheet. It
     * then assigns every cell record that has a range to the source sheet, cut down to its start
     * cell. It returns false without changes if either sheet is missing.
     */
    public static boolean swapTrackSheets(final Workbook workbook, final ViewState viewState) {
        final SheetView sheet = workbook.getSheet(viewState.getSheetIndex());
        final SheetView sheet2 = workbook.getSheet(viewState.getTargetSheetIndex());
        if (sheet == null || sheet2 == null) {
            return false;
        }
        EditUndoHelper.flagE = true;
        SheetCopyUtil.copySheet(sheet2, sheet);
        adjustTrackRanges(workbook, sheet.getSheetIndex(), sheet.getSheetIndex(), 0, 0, 1048576, 16384, 0, 0);
        EditUndoHelper.flagE = false;
        return true;
    }
    
    /**
     * Picks the highlight value for a record's author. The current user always gets RGB (5, 5,
     * 150). Any other author is found by position in the author list of doors sheet 600010, and
     * that position modulo 10 picks one of the ten palette entries. For example, slot 13 picks
     * entry 3 and slot 10 picks entry 0. An author not in the list uses the first empty slot's
     * position.
     */
    public static g trackColor(final Workbook workbook, final ViewState viewState) {
        final DoorsRecord doorsSheet = workbook.getDoorsSheet(600010);
        final g[] array = { g.t, g.r, g.d, g.p, g.x, g.j, g.v, g.h_3, g.n, g.l };
        int n = 1;
        final String userName = AppSettings.getUserName();
        if (viewState.getAuthor().equals(userName)) {
            return ConstantPool.colorFromRgb(5, 5, 150);
        }
        for (Object o = doorsSheet.getRaw(2, n); o != null && !viewState.getAuthor().equals(o); ++n, o = doorsSheet.getRaw(2, n)) {}
        // For positions of 10 or more one modulo step is enough, since the result is always below
        // 10.
        for (; n >= 10; n %= 10) {}
        return array[n];
    }
    
    /**
     * Rebuilds header colours only when the tracking unit is enabled for this workbook.
     */
    public static void refreshTracks(final Workbook workbook) {
        if (SheetRangeHelper.isUnitEnabled(workbook)) {
            refreshAll(workbook);
        }
    }
    
    /**
     * Clears the colours of every record first and only then re-applies the visible ones. Clearing
     * one record after another had been applied would wipe out headers the two records share. Both
     * passes start at slot 1 and stop at the first empty slot.
     */
    public static void refreshAll(final Workbook workbook) {
        final DoorsRecord doorsSheet = workbook.getDoorsSheet(0);
        if (doorsSheet == null) {
            return;
        }
        int n = 1;
        for (Object o = doorsSheet.getRaw(20, 1); o != null; o = doorsSheet.getRaw(20, n)) {
            clearTrackStyle(workbook, (ViewState)o);
            ++n;
        }
        int n2 = 1;
        for (Object o2 = doorsSheet.getRaw(20, 1); o2 != null; o2 = doorsSheet.getRaw(20, n2)) {
            final ViewState viewState = (ViewState)o2;
            if (isTrackVisible(viewState, workbook)) {
                applyTrackStyle(workbook, viewState);
            }
            ++n2;
        }
    }
    
    /**
     * Adds the name to row 2 of doors sheet 600010 at the first empty slot, from slot 1 on, unless
     * it is already there. A name is never listed twice, so positions in the list stay stable for
     * the filters that index it.
     */
    public static void registerAuthor(final Workbook workbook, final String s) {
        final DoorsRecord doorsSheet = workbook.getDoorsSheet(600010);
        boolean b = true;
        int i = 1;
        for (Object o = doorsSheet.getRaw(2, 1); o != null; o = doorsSheet.getRaw(2, i)) {
            if (s.equals(o)) {
                b = false;
                break;
            }
            ++i;
        }
        if (b) {
            doorsSheet.setValue(2, i, (Object)s);
        }
    }
    
    /**
     * Empties the whole author list. Author filters that store a list position then point at empty
     * slots until names are added again.
     */
    public static void removeAuthors(final Workbook workbook) {
        workbook.getDoorsSheet(600010).clearRow(2);
    }
    
    /**
     * Colours are cleared while the records still exist, because unstyleTracks walks the record
     * slots to find the headers. Clearing column 20 first would leave the highlights in place. The
     * counters are reset so the next batch starts fresh.
     */
    public static void resetTracking(final Workbook workbook) {
        unstyleTracks(workbook);
        workbook.getDoorsSheet(0).clearRow(20);
        TrackChanges.limitReached = false;
        TrackChanges.addedCount = 0;
    }
    
    /**
     * Writes a snapshot taken by snapshotValues back into the 16249 tags of an n-row by n2-column
     * area starting at the cell object's top-left cell. The array must be at least n by n2.
     */
    public static void restoreValues(final CellObject cellObject, final int[][] array, final int n, final int n2) {
        final SheetView n3 = cellObject.getSheet();
        final int c = cellObject.getStartRow();
        final int d = cellObject.getStartColumn();
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < n2; ++j) {
                n3.setExtAttr(i + c, j + d, 16249, array[i][j]);
            }
        }
    }
    
    /**
     * Puts the value into the cell at row n, column n2 (with flag 1 passed to putValue), then
     * recalculates formulas for just that one-cell range so dependent results pick up the restored
     * value.
     */
    public static void setCellTracked(final SheetView sheetView, final int n, final int n2, final Object o) {
        final Workbook a = sheetView.getWorkbook();
        sheetView.getCellValue(n, n2);
        sheetView.putValue(n, n2, o, 1);
        FormulaRecalc.recalcSheetRange(a, sheetView, n, n2, n, n2);
    }
    
    /**
     * Same text as the first line describeTrackFull builds, but without the trailing newline.
     */
    private static void setTrackHeader(final ViewState viewState) {
        viewState.setRemark(viewState.getAuthor() + ChangeHistoryStrings.comma + viewState.getDate() + ' ' + viewState.getTime() + ":  "); // choice: the record's note (备注; DoorsSheetItem.setRemark, first commit, had no caller) holds this header line
    }
    
    /**
     * Copies the 16249 tags of a size-row by n-column area, starting at the cell object's top-left
     * cell, into a new array. The array is sized from the object's own rowCount and columnCount,
     * so size and n must not exceed them. The cell object must be an emo.ss.model.paste.CellRange
     * or the cast fails.
     */
    public static int[][] snapshotValues(final CellObject cellObject, final int size, final int n) {
        final SheetView n2 = cellObject.getSheet();
        final int c = cellObject.getStartRow();
        final int d = cellObject.getStartColumn();
        final emo.ss.model.paste.CellRange area = (emo.ss.model.paste.CellRange)cellObject;
        final int rowCount = area.rowCount;
        final int columnCount = area.columnCount;
        final int[][] array = new int[rowCount][columnCount];
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < n; ++j) {
                array[i][j] = n2.getExtAttrValue(i + c, j + d, 16249);
            }
        }
        return array;
    }
    
    /**
     * Only range moves count here. Sheet moves fall through to the value tests in buildTrackSheet.
     */
    private static boolean isMoveType(final ViewState viewState) {
        return viewState.getType().equals(ChangeHistoryStrings.rangeMove);
    }
    
    /**
     * Pictures, media and ValueWrapper values are the kinds buildTrackSheet writes as display text
     * instead of as raw values.
     */
    private static boolean isEmbeddedObject(final Object o) {
        return o instanceof PictureObject || o instanceof MediaObject || o instanceof ValueWrapper;
    }
    
    /**
     * Gives comparable text for a value. Null maps to ChangeHistoryStrings.black, pictures to
     * their display text, media to their resolved file name, wrappers to their value string, and
     * anything else to toString.
     */
    private static String valueText(final Object o) {
        if (o == null) {
            return ChangeHistoryStrings.black;
        }
        if (!(o instanceof String)) {
            if (o instanceof PictureObject) {
                return ((PictureObject)o).getDisplayText();
            }
            if (o instanceof MediaObject) {
                return ((MediaObject)o).getResolvedFileName();
            }
            if (o instanceof ValueWrapper) {
                return ((ValueWrapper)o).getValueString();
            }
        }
        return o.toString();
    }
    
    /**
     * Tells whether two cell values differ. Two nulls, or any DoorRecord on either side, count as
     * unchanged. Exactly one null counts as changed. Two media, two pictures or two ValueWrappers
     * are compared by valueText, and other pairs by equals. For example, Integer 5 against Integer
     * 5 is unchanged, and "a" against null is changed.
     */
    private static boolean isChanged(final Object o, final Object o2) {
        if (o == null && o2 == null) {
            return false;
        }
        if (!(o2 instanceof DoorRecord) && !(o instanceof DoorRecord)) {
            if (o != null && o2 != null) {
                if ((o2 instanceof MediaObject && o instanceof MediaObject) || (o2 instanceof PictureObject && o instanceof PictureObject) || (o2 instanceof ValueWrapper && o instanceof ValueWrapper)) {
                    if (valueText(o2) != null && valueText(o2).equals(valueText(o))) {
                        return false;
                    }
                }
                else if (o2.equals(o)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Both sheet indexes must be below 100000. The -1 of a record without a target sheet passes.
     */
    private static boolean isValidTrack(final ViewState viewState) {
        final int j = viewState.getSheetIndex();
        final int k = viewState.getTargetSheetIndex();
        return j < 100000 && k < 100000;
    }
    
    /**
     * A record is active only when option (600010, 1, 5) holds Boolean true and isTrackShown
     * accepts the record. A missing option counts as false.
     */
    private static boolean isActiveTrack(final Workbook workbook, final ViewState viewState) {
        final Object doorsUnit = workbook.getDoorsUnit(600010, 1, 5);
        return ((doorsUnit != null) ? ((Boolean)doorsUnit).booleanValue() : false) && isTrackShown(viewState, workbook);
    }
    
    /**
     * Refuses records on a locked source sheet. Move records are then always accepted. Cell
     * changes are accepted unless either value is a DoorRecord, even when both values are equal or
     * null.
     */
    public static boolean isTrackEditable(final Workbook workbook, final ViewState viewState) {
        final Object c = viewState.getNewValue();
        final Object a = viewState.getOldValue();
        final String h = viewState.getType();
        if (workbook != null) {
            final SheetView sheet = workbook.getSheet(viewState.getSheetIndex());
            if (sheet != null && sheet.isLocked()) {
                return false;
            }
        }
        return (h.equals(ChangeHistoryStrings.rangeMove) || h.equals(ChangeHistoryStrings.sheetMove)) || (!(a instanceof DoorRecord) && !(c instanceof DoorRecord));
    }
    
    /**
     * Stricter than isTrackEditable: cell changes must really change something. Two nulls,
     * DoorRecords or equal values are refused. Media, pictures and ComposeElement pairs are
     * compared by the record's display texts, so two pictures with the same text count as
     * unchanged.
     */
    public static boolean isTrackValid(final Workbook workbook, final ViewState viewState) {
        final Object c = viewState.getNewValue();
        final Object a = viewState.getOldValue();
        final String h = viewState.getType();
        if (workbook != null) {
            final SheetView sheet = workbook.getSheet(viewState.getSheetIndex());
            if (sheet != null && sheet.isLocked()) {
                return false;
            }
        }
        if (h.equals(ChangeHistoryStrings.rangeMove) || h.equals(ChangeHistoryStrings.sheetMove)) {
            return true;
        }
        if (a == null && c == null) {
            return false;
        }
        if (!(a instanceof DoorRecord) && !(c instanceof DoorRecord)) {
            if (a == null || c == null) {
                return true;
            }
            if ((c instanceof MediaObject && a instanceof MediaObject) || (c instanceof PictureObject && a instanceof PictureObject) || (c instanceof ComposeElement && a instanceof ComposeElement)) {
                return !viewState.getNewText().equals(viewState.getOldText());
            }
            return !c.equals(a);
        }
        else {
            return false;
        }
    }
    
    /**
     * Applies the three stored view filters. Review (1, 8): Integer 1 shows every record, 0 shows
     * records that are not both enabled and unaccepted, and any other value or a missing entry
     * shows none. Author (1, 9): 0 or missing means everyone, 1 means everyone but the current
     * user, and k means the author in list slot k - 1. Ranges (1, 10): when a range array is
     * stored, the record must overlap one of them on the filtered sheet.
     */
    private static boolean isTrackShown(final ViewState viewState, final Workbook workbook) {
        final Object doorsUnit = workbook.getDoorsUnit(600010, 1, 8);
        final int n = (doorsUnit instanceof Integer) ? ((Integer)doorsUnit) : -1;
        final boolean b = (n != 0) ? n == 1 : !(viewState.isEnabled() && !viewState.isAccepted());
        final Object doorsUnit2 = workbook.getDoorsUnit(600010, 1, 9);
        final int n2 = (doorsUnit2 != null) ? ((Integer)doorsUnit2) : 0;
        String s = TrackChangeConstantsObj.WHOOBJ[0];
        if (n2 == 1) {
            s = TrackChangeConstantsObj.WHOOBJ[1];
        }
        else if (n2 > 1) {
            // Author filter values from 2 on are list positions shifted by one: value 3 selects
            // the author in slot 2. An empty slot leaves the everyone setting in place.
            final Object doorsUnit3 = workbook.getDoorsUnit(600010, 2, n2 - 1);
            if (doorsUnit3 != null) {
                s = (String)doorsUnit3;
            }
        }
        boolean b2 = false;
        if (s.equals(TrackChangeConstantsObj.WHOOBJ[0])) {
            b2 = true;
        }
        else if (!s.equals(TrackChangeConstantsObj.WHOOBJ[1])) {
            if (matchesAuthor(viewState, s)) {
                b2 = true;
            }
        }
        else {
            final String s2 = viewState.getAuthor();
            final String userName = AppSettings.getUserName();
            if (!s2.equals(userName)) {
                b2 = true;
            }
        }
        // A null or empty range array means no range filter, so every record passes this test.
        final CellRange[] array = (CellRange[])workbook.getDoorsUnit(600010, 1, 10);
        boolean b3 = true;
        if (array != null && array.length != 0) {
            b3 = false;
            if (overlapsAnyFiltered(viewState, array, workbook)) {
                b3 = true;
            }
        }
        return b && b2 && b3;
    }
    
    private static boolean matchesAuthor(final ViewState viewState, final String author) {
        return viewState.getAuthor().equals(author);
    }
    
    /**
     * True when the record's source or target range overlaps any given range. Sheet indexes are
     * not compared; matchesFilter checks the sheet before calling this.
     */
    private static boolean overlapsAnyRange(final ViewState viewState, final CellRange[] ranges) {
        for (int i = 0; i < ranges.length; ++i) {
            final CellRange range = ranges[i];
            final CellRange l = viewState.getRange();
            if (l != null && rangesOverlap(l, range)) {
                return true;
            }
            final CellRange m = viewState.getTargetRange();
            if (m != null && rangesOverlap(m, range)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same overlap test as overlapsAnyRange, but only for records whose source or target sheet
     * equals the filtered sheet stored at (600010, 1, 13), which defaults to 0 when missing.
     */
    private static boolean overlapsAnyFiltered(final ViewState viewState, final CellRange[] ranges, final Workbook workbook) {
        final Object doorsUnit = workbook.getDoorsUnit(600010, 1, 13);
        final int sheetIndex = (doorsUnit != null) ? ((Integer)doorsUnit) : 0;
        if (sheetIndex != viewState.getSheetIndex() && sheetIndex != viewState.getTargetSheetIndex()) {
            return false;
        }
        for (int i = 0; i < ranges.length; ++i) {
            final CellRange range = ranges[i];
            final CellRange l = viewState.getRange();
            if (l != null && rangesOverlap(l, range)) {
                return true;
            }
            final CellRange m = viewState.getTargetRange();
            if (m != null && rangesOverlap(m, range)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A record is coloured only when option (600010, 1, 6) holds Boolean true, the view filters
     * accept it and it is not resolved. A missing option hides all records.
     */
    public static boolean isTrackVisible(final ViewState viewState, final Workbook workbook) {
        final Object doorsUnit = workbook.getDoorsUnit(600010, 1, 6);
        return ((doorsUnit != null) ? ((Boolean)doorsUnit).booleanValue() : false) && isTrackShown(viewState, workbook) && !viewState.isResolved();
    }
    
    /**
     * Checks whether a record touches the given area and, on the final path, whether it is
     * visible. It returns false when the record has no ranges, or when it has both and neither
     * meets the area.
     */
    public static boolean isTrackVisibleInRange(final ViewState viewState, final Workbook workbook, final int startRow, final int startColumn, final int endRow, final int endColumn) {
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        final CellRange area = new CellRange(startRow, startColumn, endRow, endColumn);
        if (l == null && m == null) {
            return false;
        }
        if (l != null && m != null && !rangesOverlap(l, area) && !rangesOverlap(m, area)) {
            return false;
        }
        if (l != null && !rangesOverlap(l, area)) {
            return m != null && rangesOverlap(m, area);
        }
        if (m != null && !rangesOverlap(m, area) && l == null) {
            return l != null && rangesOverlap(l, area);
        }
        final Object doorsUnit = workbook.getDoorsUnit(600010, 1, 6);
        return ((doorsUnit != null) ? ((Boolean)doorsUnit).booleanValue() : false) && isTrackShown(viewState, workbook) && !viewState.isResolved();
    }
    
    /**
     * Checks a record against filter values passed in, not the stored ones. Review filter 0 or 1
     * accepts only records that are not enabled, and any other value matches nothing. Author
     * filter 0 accepts all, 1 accepts others than the current user, and k accepts the author in
     * list slot k - 1. A null range array accepts all; otherwise the source sheet must equal
     * sheetIndex and one of the record's ranges must overlap a given range.
     */
    public static boolean matchesFilter(final Workbook workbook, final ViewState viewState, final int sheetIndex, final int reviewFilter, final int authorFilter, final CellRange[] ranges) {
        final boolean reviewMatched = (reviewFilter == 0 || reviewFilter == 1) && !viewState.isEnabled();
        boolean authorMatched;
        if (authorFilter != 0) {
            if (authorFilter == 1) {
                authorMatched = !viewState.getAuthor().equals(AppSettings.getUserName());
            }
            else {
                final Object doorsUnit = workbook.getDoorsUnit(600010, 2, authorFilter - 1);
                final String author = (doorsUnit != null) ? ((String)doorsUnit) : "";
                authorMatched = viewState.getAuthor().equals(author);
            }
        }
        else {
            authorMatched = true;
        }
        final boolean rangeMatched = (ranges == null) ? true : (viewState.getSheetIndex() == sheetIndex ? overlapsAnyRange(viewState, ranges) : false);
        return rangeMatched && reviewMatched && authorMatched;
    }
    
    /**
     * The number of records is the column length minus the header slot. An empty column gives 0
     * rather than -1.
     */
    public static int trackCount(final Workbook workbook) {
        int n = workbook.getDoorsSheet(0).rowLength(20);
        if (n > 0) {
            --n;
        }
        return n;
    }
    
    /**
     * Collects the later records, from this record's slot + 1 up to trackCount, that touch the
     * same cells on the same sheets. Records that are both enabled and resolved are skipped. If
     * the given record is a cell change, only cell changes are returned. A -1 target sheet marks a
     * move within one sheet, which decides which range pairs are compared.
     */
    private static Vector findOverlapping(final Workbook workbook, final ViewState viewState) {
        final Vector<ViewState> vector = new Vector<ViewState>();
        final String h = viewState.getType();
        final boolean b = h != null && h.equals(ChangeHistoryStrings.cellChange);
        int n = viewState.getIndex() + 1;
        final DoorsRecord doorsSheet = workbook.getDoorsSheet(0);
        final int trackCount = trackCount(workbook);
        final CellRange l = viewState.getRange();
        final CellRange m = viewState.getTargetRange();
        final int j = viewState.getSheetIndex();
        final int k = viewState.getTargetSheetIndex();
        for (; n <= trackCount; ++n) {
            final ViewState viewState2 = (ViewState)doorsSheet.getRaw(20, n);
            if (viewState2.isEnabled() && viewState2.isResolved()) {
                continue;
            }
            final int j2 = viewState2.getSheetIndex();
            final int k2 = viewState2.getTargetSheetIndex();
            final CellRange l2 = viewState2.getRange();
            final CellRange m2 = viewState2.getTargetRange();
            // sourceHit means the other record's source range meets either of this record's
            // ranges; targetHit is the same test for the other record's target range.
            final boolean sourceHit = l2 != null && ((l != null && rangesOverlap(l2, l)) || (m != null && rangesOverlap(l2, m)));
            final boolean targetHit = m2 != null && ((l != null && rangesOverlap(m2, l)) || (m != null && rangesOverlap(m2, m)));
            boolean b2;
            // Neither record crosses sheets: any overlap counts, as long as both are on the same
            // source sheet.
            if (k == -1 && k2 == -1) {
                b2 = j == j2 && (sourceHit || targetHit);
            }
            else if (k == -1) {
                // This record stays on sheet j and the other crosses sheets. The other's source
                // range counts only if its source sheet is j, and its target range only if its
                // target sheet is j.
                if (j == j2 && j == k2) {
                    b2 = sourceHit || targetHit;
                }
                else if (j == j2) {
                    b2 = sourceHit;
                }
                else {
                    b2 = j == k2 && targetHit;
                }
            }
            else if (k2 == -1) {
                // This record crosses sheets and the other does not. If the other sits on this
                // record's source sheet it is compared with this record's source range only; if it
                // sits on this record's target sheet, with this record's target range only.
                if (j == j2 && k == j2) {
                    b2 = sourceHit || targetHit;
                }
                else if (j == j2) {
                    b2 = (l2 != null && l != null && rangesOverlap(l2, l)) || (m2 != null && l != null && rangesOverlap(m2, l));
                }
                else {
                    b2 = k == j2 && ((l2 != null && m != null && rangesOverlap(l2, m)) || (m2 != null && m != null && rangesOverlap(m2, m)));
                }
            }
            else {
                // Both cross sheets: they must join the same pair of sheets, and source is
                // compared with source and target with target.
                b2 = k == k2 && j == j2 && ((l2 != null && l != null && rangesOverlap(l2, l)) || (m2 != null && m != null && rangesOverlap(m2, m)));
            }
            if (b2 && (!b || viewState2.getType().equals(ChangeHistoryStrings.cellChange))) {
                vector.add(viewState2);
            }
        }
        return vector;
    }
    
    /**
     * Expands findOverlapping into a chain: every record found is itself searched, and new results
     * are appended and searched in turn, because size is re-read after each addition. Records
     * already in the list, by equals, are not added again. The result is sorted by slot through
     * sortTracks.
     */
    public static Vector findRelatedTracks(final Workbook workbook, final ViewState viewState) {
        final Vector overlapping = findOverlapping(workbook, viewState);
        new Vector<>();
        int size = overlapping.size();
        for (int i = 0; i < size; ++i) {
            final Vector overlapping2 = findOverlapping(workbook, (ViewState)overlapping.get(i));
            if (overlapping2.size() != 0) {
                final int size1 = overlapping2.size();
                final int size2 = overlapping.size();
                for (int n2 = 0; n2 < size1; ++n2) {
                    final ViewState candidate = (ViewState)overlapping2.get(n2);
                    boolean found = false;
                    for (int n3 = 0; n3 < size2; ++n3) {
                        if (candidate.equals((ViewState)overlapping.get(n3))) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        overlapping.add(candidate);
                    }
                }
                size = overlapping.size();
            }
        }
        return sortTracks(overlapping);
    }
    
    /**
     * Clears the colours of every record from slot 1 up to the first empty slot, leaving the
     * records themselves in place.
     */
    public static void unstyleTracks(final Workbook workbook) {
        final DoorsRecord doorsSheet = workbook.getDoorsSheet(0);
        if (doorsSheet == null) {
            return;
        }
        Object o = doorsSheet.getRaw(20, 1);
        int n = 1;
        while (o != null) {
            clearTrackStyle(workbook, (ViewState)o);
            ++n;
            o = doorsSheet.getRaw(20, n);
        }
    }
    
    /**
     * Records every non-empty cell in the area as a cell change from its value to null, and tags
     * each stored cell with its slot. Both counters are reset first, so afterwards addedCount
     * holds the number of records this call added. The sheet is flagged changed once at the end.
     */
    public static void recordRange(final SheetView sheetView, final int n, final int n2, final int n3, final int n4) {
        TrackChanges.limitReached = false;
        final int j = sheetView.getSheetIndex();
        TrackChanges.addedCount = 0;
        final Workbook a = sheetView.getWorkbook();
        final CellIterator<CellAttribute> u = sheetView.getCellsRange(n, n2, n3, n4);
        while (u.hasNext()) {
            final int a2 = u.currentRowIndex();
            final int b = u.currentColIndex();
            final Object value = u.next().getCellValue();
            // Only cells with a value are recorded. Refused records (-1) leave their cell
            // untagged.
            if (value != null) {
                final ViewState viewState = (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, j, value, null, a2, b, a });
                final int trackObject = addTrackObject(a, viewState);
                if (trackObject >= 0) {
                    sheetView.setExtAttr(a2, b, 16249, trackObject);
                }
            }
        }
        sheetView.markChanged(549755813888L);
    }
    
    /**
     * Records each cell of the n3-row by n4-column area starting at row n, column n2, pairing its
     * current value with o, and tags the cells whose records are stored. limitReached is cleared,
     * but addedCount is not reset, so it keeps adding to any earlier count.
     */
    public static void recordFill(final SheetView sheetView, final int n, final int n2, final int n3, final int n4, final Object o) {
        TrackChanges.limitReached = false;
        final Workbook a = sheetView.getWorkbook();
        for (int i = n; i < n + n3; ++i) {
            for (int j = n2; j < n2 + n4; ++j) {
                final Object t = sheetView.getCellValue(i, j);
                final ViewState viewState = (ViewState)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem", new Object[] { ChangeHistoryStrings.cellChange, sheetView.getSheetIndex(), t, o, i, j, a });
                final int trackObject = addTrackObject(a, viewState);
                if (trackObject >= 0) {
                    sheetView.setExtAttr(i, j, 16249, trackObject);
                }
            }
        }
        sheetView.markChanged(549755813888L);
    }
    
    /**
     * Unlike rangesOverlap, this only checks whether a corner of the first range lies inside the
     * second, so it is not symmetric. For example, a first range of rows 0 to 10 and columns 0 to
     * 10 against the single cell (5, 5) gives false, while the single cell against that range
     * gives true.
     */
    private static boolean rangesIntersect(final CellRange cellRange, final CellRange cellRange2) {
        final int startRow = cellRange.getStartRow();
        final int startColumn = cellRange.getStartColumn();
        final int endRow = cellRange.getEndRow();
        final int endColumn = cellRange.getEndColumn();
        final int startRow2 = cellRange2.getStartRow();
        final int startColumn2 = cellRange2.getStartColumn();
        final int endRow2 = cellRange2.getEndRow();
        final int endColumn2 = cellRange2.getEndColumn();
        return (startRow >= startRow2 && startRow <= endRow2 && ((startColumn >= startColumn2 && startColumn <= endColumn2) || (endColumn >= startColumn2 && endColumn <= endColumn2))) || (endRow >= startRow2 && endRow <= endRow2 && ((startColumn >= startColumn2 && startColumn <= endColumn2) || (endColumn >= startColumn2 && endColumn <= endColumn2))) || (startColumn >= startColumn2 && startColumn <= endColumn2 && ((startRow >= startRow2 && startRow <= endRow2) || (endRow >= startRow2 && endRow <= endRow2))) || (endColumn >= startColumn2 && endColumn <= endColumn2 && ((startRow >= startRow2 && startRow <= endRow2) || (endRow >= startRow2 && endRow <= endRow2)));
    }
    
    /**
     * Two ranges overlap when, on both the row axis and the column axis, an endpoint of either
     * range lies inside the other. For example, rows 0 to 10 against rows 5 to 5 overlap because 5
     * lies in 0 to 10.
     */
    public static boolean rangesOverlap(final CellRange cellRange, final CellRange cellRange2) {
        final int startRow = cellRange.getStartRow();
        final int startColumn = cellRange.getStartColumn();
        final int endRow = cellRange.getEndRow();
        final int endColumn = cellRange.getEndColumn();
        final int startRow2 = cellRange2.getStartRow();
        final int startColumn2 = cellRange2.getStartColumn();
        final int endRow2 = cellRange2.getEndRow();
        final int endColumn2 = cellRange2.getEndColumn();
        return ((startRow >= startRow2 && startRow <= endRow2) || (endRow >= startRow2 && endRow <= endRow2) || (startRow2 >= startRow && startRow2 <= endRow) || (endRow2 >= startRow && endRow2 <= endRow)) && ((startColumn >= startColumn2 && startColumn <= endColumn2) || (endColumn >= startColumn2 && endColumn <= endColumn2) || (startColumn2 >= startColumn && startColumn2 <= endColumn) || (endColumn2 >= startColumn && endColumn2 <= endColumn));
    }
    
    /**
     * EditUndoHelper.flagE is set only for the duration of the removal and cleared right after.
     */
    public static void clearHistorySheet(final Workbook workbook) {
        EditUndoHelper.flagE = true;
        workbook.removeHistorySheet();
        EditUndoHelper.flagE = false;
    }
    
    /**
     * Remaps cell-change records after a move of the area at row n2, column n3, sized n4 rows by
     * n5 columns, to row n6, column n7. Mode "1" shifts a record by the offset and sets its sheet
     * to sheetId; mode "2" keeps its start cell and sets its sheet to n. Both modes cut the range
     * down to its start cell. All cell-change records are checked, whatever their sheet, and
     * colours are rebuilt at the end.
     */
    public static void adjustTrackRanges(final Workbook book, final int sheetId, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final DoorsRecord doorsSheet = book.getDoorsSheet(0);
        final CellRange cellRange = new CellRange(n2, n3, n2 + n4 - 1, n3 + n5 - 1);
        int i = 1;
        for (Object o = doorsSheet.getRaw(20, 1); o != null; o = doorsSheet.getRaw(20, i)) {
            final ViewState viewState = (ViewState)o;
            if (viewState.getType().equals(ChangeHistoryStrings.cellChange)) {
                final CellRange l = viewState.getRange();
                final String s;
                if (!TrackChanges.undoing) {
                    // The mode is chosen with rangesIntersect, but the remap below runs for any
                    // record that passes rangesOverlap. A record that overlaps the area without a
                    // corner inside it therefore gets mode "2".
                    if (rangesIntersect(l, cellRange)) {
                        viewState.pushString("1");
                        s = "1";
                    }
                    else {
                        viewState.pushString("2");
                        s = "2";
                    }
                }
                else {
                    s = viewState.popString(); // choice: the record's string stack keeps the move mode for undo
                }
                if (l != null && rangesOverlap(l, cellRange)) {
                    final int startRow = l.getStartRow();
                    final int startColumn = l.getStartColumn();
                    if (s.equals("1")) {
                        // For example, moving rows 2 to 4 to row 10 with zero column shift takes a
                        // mode-1 record at (3, 1) to (11, 1) on sheet sheetId.
                        final int n8 = startRow + n6 - n2;
                        final int n9 = startColumn + n7 - n3;
                        viewState.setRange(new CellRange(n8, n9, n8, n9));
                        viewState.setSheetIndex(sheetId);
                    }
                    else if (s.equals("2")) {
                        viewState.setRange(new CellRange(startRow, startColumn, startRow, startColumn));
                        viewState.setSheetIndex(n);
                    }
                }
            }
            ++i;
        }
        refreshAll(book);
    }
    
    /**
     * Carries tracked values from workbook into workbook2. It walks the source records from the
     * highest slot down to slot 1, skipping empty slots. Where diffCells writes values into the
     * other workbook, a deep copy of the record is added there and the affected ranges are tagged
     * with its new slot. Message c11446 is shown if any value was written.
     */
    public static void copyTrackSheet(final Workbook workbook, final Workbook workbook2) {
        final int count = workbook.getDoorsSheet(0).rowLength(20);
        final int[] array = (int[])workbook2.getDoorsUnit(0, 1, 15);
        int i = count - 1;
        // The mode passed to diffCells starts at -1 and is fed back from each result.
        int n = -1;
        boolean b = false;
        while (i > 0) {
            final ViewState viewState = (ViewState)workbook.getDoorsUnit(0, 20, i);
            if (viewState == null) {
                --i;
                continue;
            }
            final CellRange l = viewState.getRange();
            final int[] diffCells = diffCells(n, i, workbook.getSheet(viewState.getSheetIndex()), workbook2.getSheet(viewState.getSheetIndex()), l.getStartRow(), l.getStartColumn(), l.getEndRow(), l.getEndColumn());
            n = diffCells[0];
            ViewState viewState2 = null;
            // A record is copied only when diffCells wrote at least one of its cells. Its copy is
            // given a fresh slot in workbook2 by insertTrack.
            if (diffCells[1] == 1) {
                viewState2 = (ViewState)CellTextUtil.deepClone(viewState);
                final int n4 = insertTrack(workbook2, viewState2);
                final int endRow = l.getEndRow();
                final int startColumn = l.getStartColumn();
                final int endColumn = l.getEndColumn();
                for (int j = l.getStartRow(); j <= endRow; ++j) {
                    for (int k = startColumn; k <= endColumn; ++k) {
                        workbook2.getSheet(viewState2.getSheetIndex()).setExtAttr(j, k, 16249, n4);
                    }
                }
                if (viewState.getTargetRange() != null) {
                    final CellRange m = viewState.getTargetRange();
                    final int endRow2 = m.getEndRow();
                    final int startColumn2 = m.getStartColumn();
                    final int endColumn2 = m.getEndColumn();
                    for (int l2 = m.getStartRow(); l2 <= endRow2; ++l2) {
                        for (int n6 = startColumn2; n6 <= endColumn2; ++n6) {
                            workbook2.getSheet(viewState2.getSheetIndex()).setExtAttr(l2, n6, 16249, n4);
                        }
                    }
                }
            }
            // b records whether any record caused a write, and decides whether the message is
            // shown at the end.
            if (!b) {
                b = diffCells[1] == 1;
            }
            // After a copy, the move target range is also compared, on the target sheet or, for a
            // move within one sheet, on the source sheet. Its result is not kept.
            if (viewState2 != null) {
                final CellRange m2 = viewState.getTargetRange();
                if (m2 != null) {
                    int n7;
                    if (viewState2.getTargetSheetIndex() == -1) {
                        n7 = viewState2.getSheetIndex();
                    }
                    else {
                        n7 = viewState2.getTargetSheetIndex();
                    }
                    diffCells(n, i, workbook.getSheet(n7), workbook2.getSheet(n7), m2.getStartRow(), m2.getStartColumn(), m2.getEndRow(), m2.getEndColumn());
                }
            }
            --i;
        }
        if (b) {
            MessageDialog.showOnUiThread("c11446");
        }
        // If both workbooks hold an int array at (0, 1, 15), its first two entries are copied from
        // the source into the target's array, which is then stored again.
        if (array != null) {
            final int[] array2 = (int[])workbook.getDoorsUnit(0, 1, 15);
            if (array2 != null) {
                array[0] = array2[0];
                array[1] = array2[1];
                workbook2.setDoorsUnit(0, 1, 15, (Object)array);
            }
        }
    }
    
    /**
     * Compares the cells in rows n3 to n5 and columns n4 to n6 that are tagged with slot n2 in
     * sheetView against the same cells in sheetView2, and writes source values across where
     * allowed. It returns {mode, written}: the mode n comes back unchanged, and written becomes 1
     * once a value is written. Chart and picture values are never copied.
     */
    private static int[] diffCells(final int n, final int n2, final SheetView sheetView, final SheetView sheetView2, final int n3, final int n4, final int n5, final int n6) {
        final int[] array = new int[2];
        array[0] = n;
        for (int i = n3; i <= n5; ++i) {
            for (int j = n4; j <= n6; ++j) {
                final CellAttribute n7 = sheetView.getCellAttribute(i, j);
                if (n7 != null && n7.getExtAttrValue(16249) == n2) {
                    final Object setCellValue = n7.getCellValue();
                    final Object t = sheetView2.getCellValue(i, j);
                    // In mode 2 the written flag is reset to 0 at each tagged cell, so only writes
                    // after the last tagged cell remain in the result.
                    if (n == 2) {
                        array[0] = n;
                        array[1] = 0;
                    }
                    if (setCellValue == null || (!(setCellValue instanceof ChartObject) && !(setCellValue instanceof PictureObject))) {
                        // A target cell with a value and a visible record of its own is
                        // overwritten only when the values differ and the mode is 1 or 3. Empty
                        // target cells, or cells with no visible record, are always overwritten.
                        if (t != null && describeCell(sheetView2, i, j) != null) {
                            if (!t.equals(setCellValue)) {
                                if (n < 2) {
                                    final String[] texts = new String[4];
                                    texts[0] = sheetView2.getName();
                                    final String describeCell = describeCell(sheetView2, i, j);
                                    texts[1] = describeCell.substring(describeCell.indexOf("\n"), describeCell.length());
                                    final String substring2 = describeCell(sheetView, i, j);
                                    if (substring2 != null) {
                                        final int indexOf = substring2.indexOf("\n");
                                        texts[2] = substring2;
                                        if (indexOf >= 0) {
                                            texts[2] = substring2.substring(0, indexOf);
                                            texts[2] = texts[2].trim();
                                            texts[2] = texts[2].substring(0, texts[2].length() - 1).concat(" ");
                                        }
                                        texts[3] = substring2.substring(indexOf, substring2.length());
                                    }
                                    array[0] = n;
                                }
                                if (n == 1 || n == 3) {
                                    // The target cell is cleared before the copy is written, so no
                                    // formatting or content from the old value stays behind.
                                    sheetView2.clearRangeEdit(i, j, i, j, 0);
                                    sheetView2.setCellValue(i, j, copyFormulaValue(sheetView, sheetView2, setCellValue, i, j));
                                    array[1] = 1;
                                }
                            }
                        }
                        else {
                            sheetView2.setCellValue(i, j, copyFormulaValue(sheetView, sheetView2, setCellValue, i, j));
                            array[1] = 1;
                        }
                    }
                }
            }
        }
        return array;
    }
    
    /**
     * Undo entry for a single record, used for range and sheet moves. Undo empties the record's
     * slot and reverses the cell-record remapping with undoing set. Redo puts the record back in
     * the same slot, repeats the remapping and restyles the record.
     */
    public static class SingleTrackEdit extends PasteResult
    {
        private Workbook book;
        private ViewState track;
        
        public SingleTrackEdit(final Workbook book, final ViewState track) {
            this.book = book;
            this.track = track;
        }
        
        @Override
        public void clear() {
            // Only the record is released; the workbook reference stays.
            this.track = null;
        }
        
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            // The record goes back into the slot it was given when first added, which is never
            // reused while the slot is empty.
            this.book.getDoorsSheet(0).setValue(20, this.track.getIndex(), (Object)this.track);
            final String h = this.track.getType();
            if (h.equals(ChangeHistoryStrings.rangeMove)) {
                final int j = this.track.getSheetIndex();
                final int k2 = this.track.getTargetSheetIndex();
                final CellRange l = this.track.getRange();
                final CellRange m = this.track.getTargetRange();
                final int startRow = m.getStartRow();
                final int startColumn = m.getStartColumn();
                // Redo moves from source to target, so the area size is taken from the target
                // range. For example, target rows 10 to 12 give n = 3.
                final int n = m.getEndRow() - startRow + 1;
                final int n2 = m.getEndColumn() - startColumn + 1;
                final int startRow2 = l.getStartRow();
                final int startColumn2 = l.getStartColumn();
                // A missing target sheet, or one equal to the source sheet, means a move within
                // one sheet, which moveTrackRanges handles without changing sheet indexes.
                if (k2 == -1 || j == k2) {
                    moveTrackRanges(this.book, startRow2, startColumn2, n, n2, startRow, startColumn);
                }
                else {
                    // Mode-1 records go to the target sheet k2 and mode-2 records stay on sheet j.
                    adjustTrackRanges(this.book, k2, j, startRow2, startColumn2, n, n2, startRow, startColumn);
                }
            }
            else if (h.equals(ChangeHistoryStrings.sheetMove)) {
                final int k = this.track.getTargetSheetIndex();
                adjustTrackRanges(this.book, k, k, 0, 0, 1048576, 16384, 0, 0);
            }
            if (isTrackVisible(this.track, this.book)) {
                applyTrackStyle(this.book, this.track);
            }
            return true;
        }
        
        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            // undoing must be set before the remapping calls, so they pop the modes pushed by the
            // original move instead of pushing new ones.
            TrackChanges.undoing = true;
            this.book.getDoorsSheet(0).setValue(20, this.track.getIndex(), (Object)null);
            final String h = this.track.getType();
            if (h.equals(ChangeHistoryStrings.rangeMove)) {
                final int j = this.track.getSheetIndex();
                final int k2 = this.track.getTargetSheetIndex();
                final CellRange l = this.track.getRange();
                final CellRange m = this.track.getTargetRange();
                final int startRow = l.getStartRow();
                final int startColumn = l.getStartColumn();
                // Undo moves from target back to source, so the size comes from the source range
                // and the arguments of the redo call are swapped.
                final int n = l.getEndRow() - startRow + 1;
                final int n2 = l.getEndColumn() - startColumn + 1;
                final int startRow2 = m.getStartRow();
                final int startColumn2 = m.getStartColumn();
                if (k2 == -1 || j == k2) {
                    moveTrackRanges(this.book, startRow2, startColumn2, n, n2, startRow, startColumn);
                }
                else {
                    // The sheet arguments are swapped compared with redo: mode-1 records return to
                    // sheet j.
                    adjustTrackRanges(this.book, j, k2, startRow2, startColumn2, n, n2, startRow, startColumn);
                }
            }
            else if (h.equals(ChangeHistoryStrings.sheetMove)) {
                // the target sheet, as in redo (the first commit's local k names that getter)
                final int k = this.track.getTargetSheetIndex();
                adjustTrackRanges(this.book, k, k, 0, 0, 1048576, 16384, 0, 0);
            }
            // The flag is cleared before restyling. refreshAll does not use it, but any later move
            // must push modes again.
            TrackChanges.undoing = false;
            // The record's own headers are cleared first. refreshAll then restores colours that
            // other visible records share with it.
            clearTrackStyle(this.book, this.track);
            refreshAll(this.book);
            return true;
        }
    }
    
    /**
     * Undo entry for the last size records added to column 20. It must be built right after those
     * records are added and before any other record, because loadTracks takes the trailing slots.
     * Undo empties each slot and clears its colours; redo restores each record to its slot and
     * restyles it.
     */
    public static class TrackBatchEdit extends PasteResult
    {
        int size;
        Workbook book;
        ViewState[] tracks;
        
        public TrackBatchEdit(final Workbook book, final int size) {
            this.size = size;
            this.book = book;
            this.tracks = new ViewState[size];
            this.loadTracks();
        }
        
        /**
         * Takes the last n slots. For example, a column length of 12 and n = 3 gives slots 9, 10
         * and 11. If the column is empty or shorter than n, the array is left holding nulls.
         */
        private void loadTracks() {
            final int count = this.book.getDoorsSheet(0).rowLength(20);
            final int n = this.tracks.length;
            if (count <= 0 || count < n) {
                return;
            }
            for (int i = 0; i < n; ++i) {
                this.tracks[i] = (ViewState)this.book.getDoorsUnit(0, 20, count - n + i);
            }
        }
        
        @Override
        public void clear() {
            // Releases both the workbook and the records, unlike SingleTrackEdit.clear.
            this.book = null;
            this.tracks = null;
        }
        
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            int i = 0;
            while (i < this.size) {
                // Each record keeps its original slot, so restoring them one by one rebuilds the
                // same layout regardless of order.
                this.book.setDoorsUnit(0, 20, this.tracks[i].getIndex(), (Object)this.tracks[i]);
                if (isTrackVisible(this.tracks[i], this.book)) {
                    applyTrackStyle(this.book, this.tracks[i]);
                }
                ++i;
            }
            return true;
        }
        
        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = 0; i < this.size; ++i) {
                // Slots are emptied rather than removed. Scans that stop at the first empty slot
                // will not reach records beyond them until redo.
                this.book.setDoorsUnit(0, 20, this.tracks[i].getIndex(), (Object)null);
                clearTrackStyle(this.book, this.tracks[i]);
            }
            // Refreshing after every slot is cleared restores colours the removed records shared
            // with records that remain.
            refreshAll(this.book);
            return true;
        }
    }
    
    /**
     * Works like TrackBatchEdit: it captures the last size slots at construction, and its undo and
     * redo null and restore them. No builder in this class creates it.
     */
    public static class TrackRangeEdit extends PasteResult
    {
        Workbook book;
        int size;
        ViewState[] tracks;
        
        public TrackRangeEdit(final Workbook book, final int size) {
            this.book = book;
            this.size = size;
            this.tracks = new ViewState[size];
            this.loadTracks();
        }
        
        /**
         * Same slot arithmetic as TrackBatchEdit.loadTracks: the last n slots of column 20, or
         * nulls when the column is shorter than n.
         */
        private void loadTracks() {
            final int count = this.book.getDoorsSheet(0).rowLength(20);
            final int n = this.tracks.length;
            if (count <= 0 || count < n) {
                return;
            }
            for (int i = 0; i < n; ++i) {
                this.tracks[i] = (ViewState)this.book.getDoorsUnit(0, 20, count - n + i);
            }
        }
        
        @Override
        public void clear() {
            // Releases only the records; the workbook reference stays, unlike
            // TrackBatchEdit.clear.
            this.tracks = null;
        }
        
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            for (int i = 0; i < this.size; ++i) {
                // Each record is written back to the slot stored on it and styled again if it is
                // visible.
                this.book.setDoorsUnit(0, 20, this.tracks[i].getIndex(), (Object)this.tracks[i]);
                if (isTrackVisible(this.tracks[i], this.book)) {
                    applyTrackStyle(this.book, this.tracks[i]);
                }
            }
            return true;
        }
        
        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = 0; i < this.size; ++i) {
                this.book.setDoorsUnit(0, 20, this.tracks[i].getIndex(), (Object)null);
                // Colours are cleared one record at a time, and the shared ones are restored by
                // the refresh below.
                clearTrackStyle(this.book, this.tracks[i]);
            }
            refreshAll(this.book);
            return true;
        }
    }
}
