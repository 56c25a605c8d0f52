/*
 * Maintains a sheet's list of merged cell blocks: merging, unmerging, checking whether a merge is
 * allowed, and adjusting merges when rows or columns are inserted or deleted. Most static methods
 * read the list through getMergedRanges and change it, often by editing the CellRange objects in
 * place. They then hand the list back with setMergeRanges and build a CompoundEdit for undo only
 * when bit 4 of flags is set. A merge runs through mergeCells or clearRange, then
 * applyRangeFormat, mergeCellsByFlags, addMergedRange and applyCellValueAndFormat, which moves the
 * kept value to the top-left cell and marks the block's style as merged. The instance methods
 * collect planned merge changes into pendingEdits and return that vector.
 */
package emo.ss1.attr;

import emo.editor.control.EditableObject;
import emo.sheet.Cell;
import emo.book.model.CellAttribute;
import emo.book.model.ValueWrapper;
import emo.book.model.Sheet;
import emo.book.model.LibSet;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.FormulaUtil;
import emo.ss.filter2.TableFunction;
import app.doors.ColorScheme;
import emo.ss.model.RangeCommand;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.paste.FormulaTokenEdit;
import emo.ss.model.paste.RangeMover;
import emo.ss.model.pivot2.BorderSpec;
import emo.ss.model.pivot.table.PivotRangeChecker;
import emo.ss.embed.SheetView;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.ss1.cell.ActionFactory.SheetObjectUndo;
import emo.ss1.sparse.CellIterator;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Enumeration;
import java.util.Vector;

public class RangeMerger {
    /*
     * Collected merge changes: each affected range is followed either by
     * REMOVED_MARKER (optionally followed by the replacement range and the anchor's
     * horizontal alignment) or directly by the anchor's horizontal alignment.
     */
    private Vector<Object> pendingEdits = new Vector<>();

    /**
     * Looks up the merge type without removing anything from the caller's vector; findMergeType
     * gives the meaning of the return codes.
     */
    public static int getMergeType(Vector ranges, int row, int column) {
        return findMergeType(ranges, row, column, false);
    }

    /*
     * Returns 0 when the cell lies in a single-row merge, 1 in a single-column merge,
     * 2 in a block merge and 3 when it is not merged.
     */
    public static int findMergeType(Vector<CellRange> ranges, int row, int column, boolean dropPassed) {
        if (ranges == null) {
            return 3;
        }
        for (int index = 0; index < ranges.size(); index++) {
            CellRange range = ranges.get(index);
            int endRow = range.getEndRow();
            // With dropPassed, a range whose last row lies above row is removed from the caller's
            // vector, and index is stepped back so the next element is not skipped; lookups at the
            // same or later rows then scan fewer ranges.
            if (dropPassed && row > endRow) {
                ranges.remove(index);
                index--;
            }
            // Containment is inclusive on all four edges, and the first matching range in list
            // order decides. Example for cell (2,3): a merge on row 2, columns 1..4 has equal
            // start and end rows and gives 0; rows 2..5 of column 3 gives 1; rows 2..5, columns
            // 1..4 gives 2.
            if (range.getStartRow() <= row && endRow >= row && range.getStartColumn() <= column
                    && range.getEndColumn() >= column) {
                if (range.getStartRow() == range.getEndRow()) {
                    return 0;
                }
                if (range.getStartColumn() != range.getEndColumn()) {
                    return 2;
                }
                return 1;
            }
        }
        return 3;
    }

    /**
     * Merges each row of the block across startColumn..endColumn as its own one-row merge. A
     * single-column block has nothing to merge across, so it only drops the merges it touches
     * through removeMergedRanges.
     */
    public static Edit clearRange(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, int flags) {
        if (startColumn == endColumn) {
            return removeMergedRanges(sheet, startRow, startColumn, endRow, endColumn, false, flags);
        }
        Vector<CellRange> ranges = sheet.getMergedRanges();
        // Works on a copy, so the sheet's own list is left to removeContainedRanges; the copy
        // becomes the new list at the end. With no list, the new vector is sized from the row
        // count, e.g. rows 0..8 give 9 * 4 / 3 = 12.
        Vector newRanges = ranges == null ? new Vector<>((endRow - startRow + 1) * 4 / 3) : (Vector) ranges.clone();
        int index = newRanges.size();
        while (--index >= 0) {
            CellRange range = (CellRange) newRanges.elementAt(index);
            if (range == null || !range.overlap(startRow, startColumn, endRow, endColumn)) {
                continue;
            }
            // Only the row span grows; the column span stays as given. Example: block rows 3..5,
            // columns 1..4, and a merge on rows 2..4, columns 3..6 turn the block into rows 2..5
            // with columns still 1..4, and that merge is dropped from the copy.
            if (range.r0() < startRow) {
                startRow = range.r0();
            }
            if (range.r1() > endRow) {
                endRow = range.r1();
            }
            newRanges.remove(index);
            // restart the scan after the rows were widened
            index = newRanges.size();
        }
        // The format snapshot and the list snapshot are taken over the widened rows before
        // anything on the sheet changes.
        CompoundEdit compoundEdit = (flags & 4) != 0 ? new CompoundEdit() : null;
        if (compoundEdit != null) {
            compoundEdit.addEdit(new RangeFormatUndo(sheet, startRow, startColumn, endRow, endColumn));
            compoundEdit.addEdit(new ObjectListUndo(sheet));
        }
        // Merges lying wholly inside the widened block leave the sheet's own list here; the copy
        // newRanges has already dropped every overlapping merge.
        Edit edit = removeContainedRanges(sheet, startRow, startColumn, endRow, endColumn, flags);
        if (compoundEdit != null) {
            compoundEdit.addEdit(edit);
        }
        TextStyle textStyle = new TextStyle();
        textStyle.merged = true;
        textStyle.hasMerge = true;
        Workbook workbook = sheet.getWorkbook();
        // The workbook's reset flag is switched off for the whole operation and restored in the
        // finally block, also when a step throws.
        boolean resetFlag = workbook.getResetFlag();
        workbook.resetFlag(false);
        try {
            // When the block spans every row (0..1048575), the merged flag goes onto the whole
            // columns in one call and the per-row calls below skip that write.
            boolean wholeColumns = startRow == 0 && endRow == 1048575;
            if (wholeColumns) {
                AttrOps.applyAttrToRange(workbook, sheet, startRow, startColumn, endRow, endColumn, textStyle, 1024);
            }
            // Rows are visited bottom-up and each gets its own one-row CellRange in newRanges. A
            // row whose getRowSpanIndex(row) - 1 is negative only gets the merged flag. Other rows
            // go through applyRangeFormat with mergeAcross true, which moves values and formats
            // but skips adding to the list, since newRanges already holds that row's range.
            for (int row = endRow; row >= startRow; row--) {
                newRanges.add(new CellRange(row, startColumn, row, endColumn));
                if (sheet.getRowSpanIndex(row) - 1 < 0) {
                    if (!wholeColumns) {
                        AttrOps.applyAttrToRange(workbook, sheet, row, startColumn, row, endColumn, textStyle, 1024);
                    }
                } else {
                    Edit rowEdit = applyRangeFormat(sheet, row, startColumn, row, endColumn, false, false, true, flags);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(rowEdit);
                    }
                }
            }
            sheet.setMergeRanges(newRanges);
            // Recalculation covers the widened rows, and runs only when the workbook reports that
            // it needs calculation.
            if (workbook.needCalculation()) {
                FormulaRecalc.recalcSheetRange(workbook, sheet, startRow, startColumn, endRow, endColumn);
            }
            if (compoundEdit != null) {
                compoundEdit.end();
            }
        } finally {
            workbook.resetFlag(resetFlag);
            sheet.markChanged(4194304L);
        }
        return compoundEdit;
    }

    /**
     * Unmerges every merge overlapping the block and clears the merged flag on its cells; with
     * resetAlign the alignment type is also reset to 0 and indent cleared. Returns null when no
     * merge overlaps, including when the sheet has no list.
     */
    public static Edit removeMergedRanges(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean resetAlign, int flags) {
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        } else {
            compoundEdit = null;
        }
        Workbook workbook = sheet.getWorkbook();
        Vector<CellRange> ranges = sheet.getMergedRanges();
        int count;
        if (ranges != null) {
            count = ranges.size();
        } else {
            count = 0;
        }
        boolean formatted;
        // The block covers all rows. If it also covers all columns, the sheet's row count is
        // negative and merges exist, the whole list is dropped and the merged flag is cleared over
        // the sheet in one call, returning at once.
        if (startRow == 0 && endRow == 1048575) {
            if (startColumn == 0 && endColumn == 16383) {
                if (sheet.getRowCount() < 0 && count > 0) {
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new ObjectListUndo(sheet, ranges));
                    }
                    sheet.setMergeRanges((Vector) null);
                    TextStyle textStyle = new TextStyle();
                    textStyle.hasMerge = true;
                    textStyle.merged = false;
                    Edit edit = AttrOps.applyAttrToRange(workbook, sheet, startRow, startColumn, endRow, endColumn,
                            textStyle, flags | 0x400 | 0x800);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(edit);
                        compoundEdit.end();
                    }
                    sheet.markChanged(8192L);
                    return compoundEdit;
                }
                formatted = false;
            } else if (sheet.compareColumns(startColumn, endColumn) <= 0) {
                TextStyle textStyle = new TextStyle();
                textStyle.hasMerge = true;
                textStyle.merged = false;
                if (resetAlign) {
                    textStyle.hasType = true;
                    textStyle.type = 0;
                    if (textStyle.hasIndent) {
                        textStyle.indent = false;
                    }
                }
                Edit edit = AttrOps.applyAttrToRange(workbook, sheet, startRow, startColumn, endRow, endColumn,
                        textStyle, flags | 0x400 | 0x800);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                }
                formatted = true;
            } else {
                formatted = false;
            }
        } else {
            formatted = false;
        }
        // The list snapshot for undo joins the group before the loop removes any range.
        if (compoundEdit != null) {
            compoundEdit.addEdit(new ObjectListUndo(sheet));
        }
        boolean unchanged = true;
        // The walk runs backward so that remove(index) does not shift ranges still to be visited.
        for (int index = count - 1; index >= 0; index--) {
            CellRange range = ranges.elementAt(index);
            if (range.overlap(startRow, startColumn, endRow, endColumn)) {
                ranges.remove(index);
                if (!formatted) {
                    int rangeStartRow = range.getStartRow();
                    int rangeEndRow = range.getEndRow();
                    int rangeStartColumn = range.getStartColumn();
                    int rangeEndColumn = range.getEndColumn();
                    // Without a whole-column write, each removed merge's block takes a clone of
                    // its top-left cell's style with defaults applied and merged cleared, written
                    // over every cell of the former block. A null top-left style leaves the
                    // block's styles and comment untouched.
                    TextStyle cellStyle = AttrOps.getCellAttrByIndex(workbook, sheet, rangeStartRow, rangeStartColumn);
                    if (cellStyle != null) {
                        TextStyle textStyle = (TextStyle) cellStyle.clone();
                        textStyle.applyDefaults();
                        textStyle.hasMerge = true;
                        textStyle.merged = false;
                        if (resetAlign) {
                            textStyle.hasType = true;
                            textStyle.type = 0;
                            if (textStyle.hasIndent) {
                                textStyle.indent = false;
                            }
                        }
                        Edit edit = AttrOps.applyAttrToRange(workbook, sheet, rangeStartRow, rangeStartColumn,
                                rangeEndRow, rangeEndColumn, textStyle, flags | 0x400 | 0x800);
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(edit);
                        }
                        // A comment shape found through the top-left cell's ext attribute index is
                        // handed to beginMoveComment, and that edit joins the undo group.
                        int commentIndex = SheetRangeHelper2.getExtAttrAt(sheet, rangeStartRow, rangeStartColumn);
                        if (commentIndex >= 0) {
                            EditableObject editableObject = SheetRangeHelper2.findCommentShape(workbook, sheet,
                                    commentIndex);
                            if (editableObject != null) {
                                Edit moveEdit = SheetRangeHelper2.beginMoveComment(sheet, editableObject);
                                if (compoundEdit != null) {
                                    compoundEdit.addEdit(moveEdit);
                                }
                            }
                        }
                    }
                }
                unchanged = false;
            }
        }
        // Nothing overlapped: the list is not written back, no change is marked, and the partly
        // built CompoundEdit is dropped.
        if (unchanged) {
            return null;
        }
        sheet.setMergeRanges(ranges);
        sheet.markChanged(8192L);
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    /**
     * Merges the block into one cell. A single cell is never merged; with center it only gets
     * alignment type 2. With unionExisting the block first grows to cover every merge it touches.
     * Flag bit 0x10 suppresses the final recalculation.
     */
    public static Edit mergeCells(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean center, boolean skipValueMove, boolean unionExisting, int flags) {
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        } else {
            compoundEdit = null;
        }
        if (startRow == endRow && startColumn == endColumn) {
            if (center) {
                TextStyle textStyle = new TextStyle();
                textStyle.hasType = true;
                textStyle.type = 2;
                Edit edit = AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, startRow, startColumn, endRow,
                        endColumn, textStyle, flags | 0x400);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                    compoundEdit.end();
                }
                return compoundEdit;
            }
            return null;
        }
        Edit spanEdit = RangeCommand.shiftRegionRows(sheet.getWorkbook(), sheet, startRow, startColumn, // choice: the cleared block's link update (RangeShifter.clearRange: row, column, rows, columns)
                endRow - startRow + 1, endColumn - startColumn + 1);
        if (compoundEdit != null) {
            compoundEdit.addEdit(spanEdit);
        }
        // unionOverlappingRanges returns null when the block equals an existing merge exactly;
        // then nothing is merged and only centering may apply. Otherwise the block takes the
        // union's bounds, and merges inside it are dropped so the new merge replaces them.
        if (unionExisting) {
            CellRange union = unionOverlappingRanges(sheet, startRow, startColumn, endRow, endColumn);
            if (union == null) {
                if (center) {
                    TextStyle textStyle = new TextStyle();
                    textStyle.hasType = true;
                    textStyle.type = 2;
                    Edit edit = sheet.setRangeAttribute(startRow, startColumn, endRow, endColumn, textStyle, flags);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(edit);
                        compoundEdit.end();
                    }
                    return compoundEdit;
                }
                return null;
            }
            startRow = union.getStartRow();
            startColumn = union.getStartColumn();
            endRow = union.getEndRow();
            endColumn = union.getEndColumn();
            Edit removeEdit = removeContainedRanges(sheet, startRow, startColumn, endRow, endColumn, flags);
            if (compoundEdit != null) {
                compoundEdit.addEdit(removeEdit);
            }
        }
        // The new block is recorded with true before applyRangeFormat changes the sheet;
        // unmergeRange and the removal paths record with false.
        if (compoundEdit != null) {
            SheetObjectUndo objectUndo = new SheetObjectUndo(sheet.getWorkbook(), sheet);
            objectUndo.addEntry(new CellRange(startRow, startColumn, endRow, endColumn), true);
            compoundEdit.addEdit(objectUndo);
        }
        Edit formatEdit = applyRangeFormat(sheet, startRow, startColumn, endRow, endColumn, center, skipValueMove,
                false, flags);
        if (compoundEdit != null) {
            compoundEdit.addEdit(formatEdit);
        }
        // Hands the sheet its current list once more, after addMergedRange has appended the new
        // block to it.
        sheet.setMergeRanges(sheet.getMergedRanges());
        EditableObject editableObject = sheet.getEditableFor(startRow, startColumn);
        if (editableObject != null) {
            SheetMediator.positionComment(sheet, editableObject, startRow, startColumn); // choice: the uncalled first-commit member that sets a cell's comment beside it, past the merged range's last column when the cell is merged
        }
        // Argument order here is column first: start column, start row, then width and height.
        // Example: rows 2..4, columns 1..5 pass 1, 2, 5, 3.
        Edit colorEdit = emo.ss.model.RangeEdits.applyValidationEdit(startColumn, startRow,
                endColumn - startColumn + 1, endRow - startRow + 1, sheet);
        if (compoundEdit != null) {
            compoundEdit.addEdit(colorEdit);
            compoundEdit.end();
        }
        if ((flags & 0x10) == 0) {
            FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, startRow, startColumn, endRow, endColumn);
        }
        return compoundEdit;
    }

    /**
     * Moves the kept value and sets the merged style through applyCellValueAndFormat, then appends
     * the block to the list unless mergeAcross is set; in that case the caller updates the list,
     * as clearRange does with one range per row.
     */
    private static Edit addMergedRange(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            int[] anchor, boolean mergeAcross, int flags) {
        CompoundEdit compoundEdit = (flags & 4) != 0 ? new CompoundEdit() : null;
        Edit edit = applyCellValueAndFormat(sheet, startRow, startColumn, endRow, endColumn, anchor, mergeAcross,
                flags);
        if (compoundEdit != null) {
            compoundEdit.addEdit(edit);
        }
        if (!mergeAcross) {
            Vector<CellRange> ranges = sheet.getMergedRanges();
            if (ranges == null) {
                ranges = new Vector<>();
            }
            ranges.add(new CellRange(startRow, startColumn, endRow, endColumn));
            sheet.setMergeRanges(ranges);
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        sheet.markChanged(4096L);
        return compoundEdit;
    }

    /**
     * Turns the booleans into flag bits read further down: 0x2000 (8192) makes
     * applyCellValueAndFormat leave values in place, 0x1000 (4096) forces centering, and 0x100 is
     * always added. When either boolean is false the constant 4 is ORed in, which also sets the
     * undo bit. Example: flags 0, skipValueMove false, forceCenter true gives 4 | 4096 | 0x100 =
     * 4356.
     */
    public static Edit mergeCellsByFlags(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            int[] anchor, boolean forceCenter, boolean skipValueMove, boolean mergeAcross, int flags) {
        return addMergedRange(sheet, startRow, startColumn, endRow, endColumn, anchor, mergeAcross,
                flags | ((skipValueMove ? 8192 : 4) | ((forceCenter ? 4096 : 4) | 0x100)));
    }

    /**
     * Unmerges one block. It records the block with false for undo, removes that exact object from
     * the list, then writes the top-left cell's style with merged cleared over the block and
     * repositions a comment at the top-left. Returns null when the top-left cell has no style; the
     * list has already been changed by then.
     */
    public static Edit unmergeRange(emo.book.model.SheetView sheet, CellRange range) {
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int rowCount = range.getEndRow() - range.getStartRow() + 1;
        int columnCount = range.getEndColumn() - range.getStartColumn() + 1;
        Workbook workbook = sheet.getWorkbook();
        Vector<CellRange> ranges = sheet.getMergedRanges();
        CompoundEdit compoundEdit = new CompoundEdit();
        SheetObjectUndo objectUndo = new SheetObjectUndo(workbook, sheet);
        objectUndo.addEntry(range, false);
        if (ranges != null) {
            ranges.remove(range);
            sheet.setMergeRanges(ranges);
        }
        TextStyle cellStyle = sheet.getCellStyle(startRow, startColumn);
        if (cellStyle == null) {
            return null;
        }
        TextStyle textStyle = (TextStyle) cellStyle.clone();
        textStyle.hasMerge = true;
        textStyle.merged = false;
        textStyle.applyDefaults();
        // The end row and column are rebuilt from the counts: start row 2 with 3 rows gives 3 + 2
        // - 1 = 4. The flags value 1028 is 0x400 | 4.
        compoundEdit.addEdit(AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, startRow, startColumn,
                rowCount + startRow - 1, columnCount + startColumn - 1, textStyle, 1028));
        if (!objectUndo.isEmpty()) {
            compoundEdit.addEdit(objectUndo);
        }
        int commentIndex = SheetRangeHelper2.getExtAttrAt(sheet, startRow, startColumn);
        if (commentIndex >= 0) {
            compoundEdit.addEdit(SheetRangeHelper2.beginMoveComment(sheet,
                    SheetRangeHelper2.findCommentShape(workbook, sheet, commentIndex)));
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Plans how one merge changes when rows start..start+count-1 are deleted, appending to
     * pendingEdits. A merge wholly inside the deleted rows is only marked removed, and one wholly
     * above them adds nothing. Any other merge gets the removed marker, its replacement range and
     * its top-left cell's alignment type.
     */
    private void collectRowSplit(emo.book.model.SheetView sheet, int start, int count, CellRange range) {
        int end = start + count - 1;
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int rowCount = endRow - startRow + 1;
        int startColumn = range.getStartColumn();
        int columnCount = range.getEndColumn() - startColumn + 1;
        int align = 0;
        // The merge starts inside or below the deleted rows and ends below them. Example with
        // start 5, count 3 (rows 5..7): a merge on rows 10..12 lies below and moves up to 7..9. A
        // merge on 6..10 keeps rows 8..10, which become 5..7 (end 10 - 3).
        if (startRow >= start && endRow > end) {
            if (startRow > end) {
                int newStartRow = startRow - count;
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(newStartRow, startColumn, rowCount + newStartRow - 1,
                        columnCount + startColumn - 1));
            } else {
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(start, startColumn, endRow - count, columnCount + startColumn - 1));
            }
        } else {
            if (startRow >= start && endRow <= end) {
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                return;
            }
            // The merge covers the deleted rows from above, so it keeps its start and loses count
            // rows. Example: rows 3..9 with rows 5..7 deleted give 3..6, and rows 3..7 give 3..4.
            if (startRow < start && endRow >= end) {
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(startRow, startColumn, rowCount - count + startRow - 1,
                        columnCount + startColumn - 1));
            } else {
                // What is left starts above start and ends inside the deleted rows, so the merge
                // is cut to end at start - 1: rows 2..6 with rows 5..7 deleted become 2..4. A
                // merge ending above start returns here with nothing added.
                if (startRow >= start || endRow >= end || endRow < start) {
                    return;
                }
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(startRow, startColumn, start - 1, columnCount + startColumn - 1));
            }
        }
        // The alignment type is read from the merge's top-left cell as it is now; it is 0 when
        // that cell has no style.
        TextStyle textStyle = sheet.getCellStyle(range.getStartRow(), range.getStartColumn());
        if (textStyle != null) {
            align = textStyle.type;
        }
        this.pendingEdits.add(ConstantPool.internInteger(align));
    }

    /**
     * Merges the block across on every sheet through clearRange, always with undo bit 4, then
     * calls RangeCommand.shiftRegionCols for the block's size. Sheets are visited last to first.
     * An edit from RangeEditChecker.createEdit on the first sheet's workbook closes the group.
     * With a null CompoundEdit the changes are made but not kept.
     */
    public static void clearRangeOnSheets(emo.book.model.SheetView[] sheets, int startRow, int startColumn, int endRow, int endColumn,
            CompoundEdit compoundEdit, int flags) {
        if (sheets == null) {
            return;
        }
        for (int index = sheets.length - 1; index >= 0; index--) {
            Edit edit = clearRange(sheets[index], startRow, startColumn, endRow, endColumn, 4);
            if (compoundEdit != null) {
                compoundEdit.addEdit(edit);
            }
            Edit spanEdit = RangeCommand.shiftRegionCols(sheets[index].getWorkbook(), sheets[index], startRow,
                    startColumn, endRow - startRow + 1, endColumn - startColumn + 1);
            if (compoundEdit != null) {
                compoundEdit.addEdit(spanEdit);
            }
        }
        Edit edit = RangeEditChecker.createEdit(sheets[0].getWorkbook(), 0);
        if (compoundEdit != null) {
            compoundEdit.addEdit(edit);
        }
    }

    /**
     * Runs clearRangeOnSheets for each range, last to first, adding to the same CompoundEdit.
     */
    public static void clearRangeList(emo.book.model.SheetView[] sheets, CellRange[] ranges, CompoundEdit compoundEdit, int flags) {
        for (int index = ranges.length - 1; index >= 0; index--) {
            CellRange range = ranges[index];
            clearRangeOnSheets(sheets, range.r0(), range.c0(), range.r1(), range.c1(), compoundEdit, flags);
        }
    }

    // Whether the span [first, last] cuts through [rangeStart, rangeEnd] only partly.
    private static boolean intervalsOverlap(int first, int last, int rangeStart, int rangeEnd) {
        // Example against rangeStart 4, rangeEnd 8: [2,5] gives true; [2,8] gives false because it
        // reaches the end; [4,8] gives false as an exact cover; [4,6] gives true; [5,9] gives
        // true; [9,10] gives false.
        if (first < rangeStart) {
            return last >= rangeStart && last < rangeEnd;
        }
        if (first == rangeStart) {
            return last < rangeEnd;
        }
        return first <= rangeEnd;
    }

    /**
     * Returns false when some merge ending at or below row overlaps columns
     * firstColumn..lastColumn but is not fully covered by them. Example: columns 3..7 against a
     * merge on columns 2..5 give false, while columns 2..5 or 1..9 give true.
     */
    public static boolean isRowSpanFree(emo.book.model.SheetView sheet, int row, int firstColumn, int lastColumn) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return true;
        }
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            if (row <= range.r1() && lastColumn >= range.c0() && firstColumn <= range.c1()
                    && (firstColumn > range.c0() || lastColumn < range.c1())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a merge that spans columns, row by row. A null union (an exact existing merge) and a
     * single-column union pass without checks; a pivot overlap shows a message and fails.
     */
    public static boolean canMergeRange(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        CellRange cellRange = unionOverlappingRanges(sheet, startRow, startColumn, endRow, endColumn);
        if (cellRange == null) {
            return true;
        }
        int rangeStartRow = cellRange.getStartRow();
        int rangeStartColumn = cellRange.getStartColumn();
        int rangeEndRow = cellRange.getEndRow();
        int rangeEndColumn = cellRange.getEndColumn();
        if (rangeStartColumn == rangeEndColumn) {
            return true;
        }
        if (PivotRangeChecker.isPivotRange(sheet, rangeStartRow, rangeStartColumn, rangeEndRow, rangeEndColumn)) {
            MessageDialog.showOnUiThread("w10941");
            return false;
        }
        // Only rows up to the sheet's row count are checked, and only those whose
        // getRowSpanIndex(row) - 1 is not negative. Each such row must pass checkSheetRange, and
        // findMergeAnchor with prompting on. After one row's prompt was accepted and its anchor
        // holds a value, later rows skip the anchor search and so are not prompted.
        int lastRow = Math.min(sheet.getRowCount() - 1, rangeEndRow);
        String bookName = sheet.getWorkbook().getBookName();
        boolean valueFound = false;
        for (int row = rangeStartRow; row <= lastRow; row++) {
            if (sheet.getRowSpanIndex(row) - 1 >= 0) {
                if (!RangeEditChecker.checkSheetRange(bookName, sheet, row, rangeStartColumn, row, rangeEndColumn)) {
                    return false;
                }
                if (!valueFound) {
                    int[] anchor = findMergeAnchor(sheet, row, rangeStartColumn, row, rangeEndColumn, true,
                            sheet.isStrictMode() ? "w21345" : "w20007");
                    if (anchor == null) {
                        return false;
                    }
                    if (anchor.length > 2 && sheet.getCellValue(anchor[0], anchor[1]) != null) {
                        valueFound = true;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks, in this order: an exact existing merge (passes), a conflict reported by workbook
     * function 14, checkSheetRange over the union, an overlapping table from function 10, and
     * finally findMergeAnchor, which may prompt when confirm is set. The first failing check
     * returns false.
     */
    public static boolean canMergeRangeChecked(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean confirm) {
        CellRange cellRange = unionOverlappingRanges(sheet, startRow, startColumn, endRow, endColumn);
        if (cellRange == null) {
            return true;
        }
        int rangeStartRow = cellRange.getStartRow();
        int rangeStartColumn = cellRange.getStartColumn();
        int rangeEndRow = cellRange.getEndRow();
        int rangeEndColumn = cellRange.getEndColumn();
        BorderSpec borderSpec = (BorderSpec) sheet.getWorkbook().getFunction(14);
        if (borderSpec != null
                && borderSpec.hasBorderConflict(sheet, rangeStartRow, rangeStartColumn, rangeEndRow, rangeEndColumn)) {
            MessageDialog.showOnUiThread("w10941");
            return false;
        }
        if (!RangeEditChecker.checkSheetRange(sheet.getWorkbook().getBookName(), sheet, rangeStartRow,
                rangeStartColumn, rangeEndRow, rangeEndColumn)) {
            return false;
        }
        TableFunction tableFunction = (TableFunction) sheet.getWorkbook().getFunction(10);
        if (tableFunction != null && tableFunction.hasOverlappingTable(sheet, rangeStartRow, rangeStartColumn,
                rangeEndRow, rangeEndColumn)) {
            return false;
        }
        return findMergeAnchor(sheet, rangeStartRow, rangeStartColumn, rangeEndRow, rangeEndColumn, confirm,
                sheet.isStrictMode() ? "w21344" : "w20336") != null;
    }

    public static boolean canMergeAcross(emo.book.model.SheetView[] sheets, Vector<CellRange> ranges) {
        return canMergeAcrossSheets(sheets, ranges, true);
    }

    /**
     * Null sheets or ranges pass. Records are cleared once before the loop. The first failing
     * sheet and range pair stops the scan, so later sheets are neither checked nor prompted.
     */
    public static boolean canMergeAcrossSheets(emo.book.model.SheetView[] sheets, Vector<CellRange> ranges, boolean confirm) {
        if (sheets != null && ranges != null) {
            if (sheets.length > 0 && sheets[0] != null) {
                RangeEditChecker.clearRecords(sheets[0].getWorkbook());
            }
            for (int sheetIndex = sheets.length - 1; sheetIndex >= 0; sheetIndex--) {
                for (int rangeIndex = ranges.size() - 1; rangeIndex >= 0; rangeIndex--) {
                    CellRange range = ranges.get(rangeIndex);
                    if (!canMergeRangeChecked(sheets[sheetIndex], range.r0(), range.c0(), range.r1(), range.c1(),
                            confirm)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /*
     * Finds the cell whose content survives the merge. Returns null when the user
     * refused to discard the other values; a third element marks that they agreed.
     */
    private static int[] findMergeAnchor(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean confirm, String messageKey) {
        Workbook workbook = sheet.getWorkbook();
        CellIterator<CellAttribute> cells = sheet.cellsInRange(startRow, startColumn, endRow, endColumn, true); // choice: the sheet's range iterator over the block (start row, start column, end row, end column, forward), as CellCache.findCells takes it
        boolean found = false;
        // Cells with neither a value nor an ext attribute are skipped. The first occupied cell
        // becomes the anchor unless it is hidden; then the anchor stays at the top-left, but the
        // cell still counts. The second occupied cell prompts when confirm is set and the workbook
        // is not recovering: a dialog result of 0 returns the anchor with a third element 0,
        // anything else returns null. Example: values at (0,1) and (0,2) make (0,1) the anchor and
        // prompt at (0,2).
        while (cells.hasNext()) {
            int row = cells.currentRowIndex();
            int column = cells.currentColIndex();
            if (sheet.getCellValue(row, column) == null && !SheetRangeHelper2.hasExtAttrAt(sheet, row, column)) {
                continue;
            }
            if (!found) {
                if (!sheet.isCellHidden(row, column)) {
                    startRow = row;
                    startColumn = column;
                }
                found = true;
                continue;
            }
            if (confirm && !workbook.isRecovering()) {
                if (MessageDialog.showOnUiThread(messageKey) == 0) {
                    return new int[]{startRow, startColumn, 0};
                }
                return null;
            }
        }
        return new int[]{startRow, startColumn};
    }

    /**
     * Adjusts merges for rowCount rows inserted at startRow within columns
     * firstColumn..lastColumn. Only merges that end before row 1048575 and lie inside the column
     * span change, and their CellRange objects are edited in place. The returned edit holds only
     * the list snapshot, closed before any change.
     */
    public static Edit shiftMergesByRows(emo.book.model.SheetView sheet, int startRow, int rowCount, int firstColumn, int lastColumn,
            int flags) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
            compoundEdit.addEdit(new ObjectListUndo(sheet));
            compoundEdit.end();
        } else {
            compoundEdit = null;
        }
        boolean changed = false;
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartRow = range.getStartRow();
            int rangeStartColumn = range.getStartColumn();
            int rangeEndRow = range.getEndRow();
            int rangeEndColumn = range.getEndColumn();
            if (rangeEndRow < 1048575 && rangeStartColumn >= firstColumn && rangeEndColumn <= lastColumn) {
                // A merge starting at or below startRow moves down whole. One starting above and
                // reaching startRow grows by rowCount, and the inserted rows get the merged flag.
                // Example: a merge on rows 3..6 with two rows inserted at 5 becomes 3..8, and rows
                // 5..6 are flagged. A merge ending above startRow is left alone.
                if (rangeStartRow >= startRow) {
                    range.setStartRow(rangeStartRow + rowCount);
                    range.setEndRow(rangeEndRow + rowCount);
                } else {
                    if (rangeStartRow >= startRow || rangeEndRow < startRow) {
                        continue;
                    }
                    range.setEndRow(rangeEndRow + rowCount);
                    TextStyle textStyle = new TextStyle();
                    textStyle.merged = true;
                    textStyle.hasMerge = true;
                    AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, startRow, range.getStartColumn(),
                            startRow + rowCount - 1, range.getEndColumn(), textStyle, 0);
                }
                changed = true;
            }
        }
        if (changed) {
            sheet.setMergeRanges(ranges);
            return compoundEdit;
        }
        return null;
    }

    /**
     * Unmerges the block through removeMergedRanges with the undo bit set, passing resetAlign on.
     */
    public static Edit mergeCellsWithFlags(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean resetAlign) {
        return removeMergedRanges(sheet, startRow, startColumn, endRow, endColumn, resetAlign, 4);
    }

    /**
     * Merges the block, then carries the style parts collected from its cells over to the merged
     * block's edges. The steps are a format snapshot for undo (skipped with mergeAcross),
     * collecting the parts and a mask, the merge itself through mergeCellsByFlags, selector 8 over
     * the range, and then the parts. Bit 4 of flags decides whether an undo group is built.
     */
    public static Edit applyRangeFormat(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            boolean center, boolean skipValueMove, boolean mergeAcross, int flags) {
        LibSet libSet = sheet.getWorkbook().getLibSet();
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        } else {
            compoundEdit = null;
        }
        // 3: whole sheet, 2: whole rows, 1: whole columns
        int rangeType = CellTextUtil.getSelectionType(startRow, startColumn, endRow, endColumn);
        if (!mergeAcross && compoundEdit != null) {
            compoundEdit.addEdit(new RangeFormatUndo(sheet, startRow, startColumn, endRow, endColumn));
        }
        TextStyle borders = new TextStyle();
        // collectBorders fills borders and returns a mask; a set mask bit makes the matching part
        // below be skipped. outline is null when no part was found, and outside the whole-sheet
        // case nothing more is done then.
        int borderMask = BorderCollector.collectBorders(sheet, startRow, startColumn, endRow, endColumn, borders);
        TextStyle outline = !borders.hasAnyFlag() ? null : borders;
        Edit mergeEdit = mergeCellsByFlags(sheet, startRow, startColumn, endRow, endColumn, null, center,
                skipValueMove, mergeAcross, flags);
        if (compoundEdit != null) {
            compoundEdit.addEdit(mergeEdit);
            compoundEdit.end();
        }
        AttrOps.applyShortAttrRange(sheet, (short) 8, startRow, startColumn, endRow, endColumn, flags); // choice: selector 8 over the range, as BorderHelper:1548 applies it
        // baseStyle starts from the merged top-left cell's style, or from a fresh style with
        // merged set. baseIndex is its library index, used below to tell which cells still share
        // it.
        TextStyle anchorStyle = sheet.getCellStyle(startRow, startColumn);
        TextStyle baseStyle;
        if (anchorStyle != null) {
            baseStyle = (TextStyle) anchorStyle.clone();
        } else {
            baseStyle = new TextStyle();
            baseStyle.hasMerge = true;
            baseStyle.merged = true;
        }
        int baseIndex = libSet.indexOf(baseStyle);
        // Whole sheet: the kept parts are gathered into one new style and applied over the whole
        // sheet in a single call, and the method returns.
        if (3 == rangeType) {
            TextStyle textStyle = new TextStyle();
            if (outline != null) {
                if ((borderMask & 1) == 0 && outline.hasFlagOne && outline.flagOneIndex > -1) {
                    textStyle.copyFlagOne(outline);
                }
                if ((borderMask & 2) == 0 && outline.hasFlagTwo && outline.flagTwoIndex > -1) {
                    textStyle.copyFlagTwo(outline);
                }
                if ((borderMask & 0x16) == 0 && (outline.hasFlagFive && outline.flagFiveIndex > -1
                        || outline.hasFlagSix && outline.flagSixIndex > -1)) {
                    textStyle.copyFlagFive(outline);
                    textStyle.copyFlagSix(outline);
                }
                if ((borderMask & 4) == 0 && outline.hasFlagThree && outline.flagThreeIndex > -1) {
                    textStyle.copyFlagThree(outline);
                }
                if ((borderMask & 8) == 0 && outline.hasFlagFour && outline.flagFourIndex > -1) {
                    textStyle.copyFlagFour(outline);
                }
            }
            AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, startRow, startColumn, endRow, endColumn, textStyle,
                    flags | 0x400);
            return compoundEdit;
        }
        if (outline == null) {
            return compoundEdit;
        }
        // Whole rows are trimmed to the last used column, and whole columns to the last used row,
        // before the edge loops below run.
        if (2 == rangeType) {
            endColumn = sheet.getLastUsedColumn(startRow, startColumn, endRow, endColumn);
        } else if (1 == rangeType) {
            endRow = sheet.getLastUsedRow(startRow, startColumn, endRow, endColumn);
        }
        // Part one goes along the first row: every cell of startRow gets the base style plus that
        // part. For whole rows, the row's own style gets the part as well.
        if ((borderMask & 1) == 0 && outline.hasFlagOne && outline.flagOneIndex > -1) {
            if (rangeType == 2) {
                TextStyle rowStyle = sheet.getRowStyle(startRow);
                TextStyle newRowStyle;
                if (rowStyle == null) {
                    newRowStyle = new TextStyle();
                } else {
                    newRowStyle = (TextStyle) rowStyle.clone();
                }
                newRowStyle.copyFlagOne(outline);
                sheet.setRowAttr(startRow, libSet.indexOf(newRowStyle), flags);
            }
            TextStyle textStyle = (TextStyle) baseStyle.clone();
            textStyle.copyFlagOne(outline);
            int styleIndex = libSet.indexOf(textStyle);
            for (int column = startColumn; column <= endColumn; column++) {
                sheet.setCellStyleIndex(startRow, column, styleIndex, flags);
            }
        }
        // Part two goes down the first column: rows below startRow get the base style plus the
        // part. The top-left cell keeps its current style with the part added and is written with
        // flags 0. For whole columns, the column style also gets the part.
        if ((borderMask & 2) == 0 && outline.hasFlagTwo && outline.flagTwoIndex > -1) {
            if (rangeType == 1) {
                TextStyle columnStyle = sheet.getColumnStyle(startColumn);
                TextStyle newColumnStyle;
                if (columnStyle == null) {
                    newColumnStyle = new TextStyle();
                } else {
                    newColumnStyle = (TextStyle) columnStyle.clone();
                }
                newColumnStyle.copyFlagTwo(outline);
                sheet.setLineAttr(startColumn, libSet.indexOf(newColumnStyle), flags);
            }
            TextStyle textStyle = (TextStyle) baseStyle.clone();
            textStyle.copyFlagTwo(outline);
            int styleIndex = libSet.indexOf(textStyle);
            for (int row = startRow + 1; row <= endRow; row++) {
                sheet.setCellStyleIndex(row, startColumn, styleIndex, flags);
            }
            TextStyle currentStyle = sheet.getCellStyle(startRow, startColumn);
            TextStyle newAnchorStyle;
            if (currentStyle != null) {
                newAnchorStyle = (TextStyle) currentStyle.clone();
                newAnchorStyle.copyFlagTwo(outline);
            } else {
                newAnchorStyle = outline;
            }
            sheet.setCellStyleIndex(startRow, startColumn, libSet.indexOf(newAnchorStyle), 0);
        }
        // Parts five and six go to every cell of the block. A cell whose style index differs from
        // the running index gets a clone of its own style with both parts; other cells take the
        // running index. The top-left cell is written last, from its own style or, when it has
        // none, from the base-plus-parts index.
        if ((borderMask & 0x10) == 0 && (outline.hasFlagFive && outline.flagFiveIndex > -1
                || outline.hasFlagSix && outline.flagSixIndex > -1)) {
            TextStyle textStyle = (TextStyle) baseStyle.clone();
            textStyle.copyFlagFive(outline);
            textStyle.copyFlagSix(outline);
            int styleIndex;
            int diagonalIndex = styleIndex = libSet.indexOf(textStyle);
            for (int row = startRow; row <= endRow; row++) {
                for (int column = startColumn; column <= endColumn; column++) {
                    if (row != startRow || column != startColumn) {
                        int cellIndex = sheet.getCellStyleIndex(row, column);
                        if (cellIndex != styleIndex && cellIndex > -1) {
                            TextStyle cellStyle = (TextStyle) libSet.cellAt(cellIndex).clone();
                            cellStyle.copyFlagFive(outline);
                            cellStyle.copyFlagSix(outline);
                            styleIndex = libSet.indexOf(cellStyle);
                        }
                        sheet.setCellStyleIndex(row, column, styleIndex, flags);
                    }
                }
            }
            TextStyle ownStyle = sheet.getOwnCellStyle(startRow, startColumn);
            if (ownStyle == null) {
                sheet.setCellStyleIndex(startRow, startColumn, diagonalIndex, flags);
            } else {
                TextStyle newAnchorStyle = (TextStyle) ownStyle.clone();
                newAnchorStyle.copyFlagFive(outline);
                newAnchorStyle.copyFlagSix(outline);
                sheet.setCellStyleIndex(startRow, startColumn, libSet.indexOf(newAnchorStyle), flags);
            }
        }
        // Part three goes down the last column. A cell whose style differs from baseIndex keeps
        // its own style plus the part; other cells take the base style plus the part. For whole
        // columns, the last column's style also gets the part.
        if ((borderMask & 4) == 0 && outline.hasFlagThree && outline.flagThreeIndex > -1) {
            if (rangeType == 1) {
                TextStyle columnStyle = sheet.getColumnStyle(endColumn);
                TextStyle newColumnStyle;
                if (columnStyle == null) {
                    newColumnStyle = new TextStyle();
                } else {
                    newColumnStyle = (TextStyle) columnStyle.clone();
                }
                newColumnStyle.copyFlagThree(outline);
                sheet.setLineAttr(endColumn, libSet.indexOf(newColumnStyle), flags);
            }
            TextStyle textStyle = (TextStyle) baseStyle.clone();
            textStyle.copyFlagThree(outline);
            int styleIndex = libSet.indexOf(textStyle);
            for (int row = startRow; row <= endRow; row++) {
                int cellIndex = sheet.getCellStyleIndex(row, endColumn);
                if (cellIndex != baseIndex && cellIndex > -1) {
                    TextStyle cellStyle = (TextStyle) libSet.cellAt(cellIndex).clone();
                    cellStyle.copyFlagThree(outline);
                    sheet.setCellStyleIndex(row, endColumn, libSet.indexOf(cellStyle), flags);
                } else {
                    sheet.setCellStyleIndex(row, endColumn, styleIndex, flags);
                }
            }
        }
        // Part four goes along the last row, with the same per-cell choice as part three. For
        // whole rows, the last row's style also gets the part.
        if ((borderMask & 8) == 0 && outline.hasFlagFour && outline.flagFourIndex > -1) {
            if (rangeType == 2) {
                TextStyle rowStyle = sheet.getRowStyle(endRow);
                TextStyle newRowStyle;
                if (rowStyle == null) {
                    newRowStyle = new TextStyle();
                } else {
                    newRowStyle = (TextStyle) rowStyle.clone();
                }
                newRowStyle.copyFlagFour(outline);
                sheet.setRowAttr(endRow, libSet.indexOf(newRowStyle), flags);
            }
            TextStyle textStyle = (TextStyle) baseStyle.clone();
            textStyle.copyFlagFour(outline);
            int styleIndex = libSet.indexOf(textStyle);
            for (int column = startColumn; column <= endColumn; column++) {
                int cellIndex = sheet.getCellStyleIndex(endRow, column);
                if (cellIndex != baseIndex && cellIndex > -1) {
                    TextStyle cellStyle = (TextStyle) libSet.cellAt(cellIndex).clone();
                    cellStyle.copyFlagFour(outline);
                    sheet.setCellStyleIndex(endRow, column, libSet.indexOf(cellStyle), flags);
                } else {
                    sheet.setCellStyleIndex(endRow, column, styleIndex, flags);
                }
            }
        }
        return compoundEdit;
    }

    /**
     * Moves the kept value to the top-left cell, clears the rest of the block, then marks every
     * cell as merged. Flag 0x2000 skips the value move and the clearing; 0x1000 forces centering.
     */
    private static Edit applyCellValueAndFormat(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow,
            int endColumn, int[] anchor, boolean mergeAcross, int flags) {
        CellAttribute anchorCell = null;
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        } else {
            compoundEdit = null;
        }
        if ((flags & 0x2000) == 0) {
            int[] position;
            // A given anchor is used as is; otherwise findMergeAnchor picks the first occupied
            // visible cell without prompting.
            if (anchor == null) {
                position = findMergeAnchor(sheet, startRow, startColumn, endRow, endColumn, false,
                        sheet.isStrictMode() ? "w21344" : "w20336");
            } else {
                position = anchor;
            }
            if (position != null) {
                anchorCell = sheet.getCell(position[0], position[1]);
                if (anchorCell != null && anchorCell.getCellValue() instanceof ValueWrapper) {
                    ValueWrapper cellValue = (ValueWrapper) anchorCell.getCellValue();
                    // A formula of type 1 at the anchor is rebuilt for the anchor's position, and
                    // setCellValue returns the cell to keep.
                    if (cellValue.getFormulaType() == 1) {
                        anchorCell = anchorCell.setCellValue(
                                FormulaUtil.relocateFormula(cellValue, sheet, position[0], position[1]));
                    }
                }
                // When the anchor already is the top-left cell, or holds a picture, its cell is
                // just cleared here. Otherwise the formula and reference moves from the anchor to
                // the top-left are collected into one FormulaTokenEdit for undo. In both cases the
                // kept cell is placed at the top-left below.
                if (position[0] == startRow && position[1] == startColumn
                        || anchorCell.getCellValue() instanceof PictureObject) {
                    sheet.setCellAttribute(position[0], position[1], null);
                } else {
                    // the value moves to the top-left cell, so references to it move too
                    emo.ss.model.paste.CellRange source = new emo.ss.model.paste.CellRange(sheet.getWorkbook(), sheet, position[0], position[1],
                            position[0], position[1]);
                    emo.ss.model.paste.CellRange target = new emo.ss.model.paste.CellRange(sheet.getWorkbook(), sheet, startRow, startColumn,
                            startRow, startColumn);
                    Vector[] formulaMoves = RangeMover.collectFormulas(source, target);
                    Vector[] referenceMoves = RangeMover.collectFormulaUpdates(source, target);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(new FormulaTokenEdit(
                                new Vector[]{formulaMoves[0], formulaMoves[1], referenceMoves[0], referenceMoves[1]}));
                    }
                }
            }
            // Ext attributes across the block are cleared, then all cells, and the kept cell (or
            // null when the block was empty) goes to the top-left. With mergeAcross and nothing to
            // keep, selector 128 is applied over the range.
            Edit commentEdit = SheetRangeHelper2.clearExtAttrsInRange(sheet, startRow, startColumn, endRow, endColumn, flags);
            if (compoundEdit != null) {
                compoundEdit.addEdit(commentEdit);
            }
            sheet.clearCells(startRow, startColumn, endRow, endColumn, 1024);
            sheet.setCellAttribute(startRow, startColumn, anchorCell);
            if (mergeAcross && (anchorCell == null || anchorCell.getCellValue() == null)) {
                AttrOps.applyShortAttrRange(sheet, (short) 128, startRow, startColumn, endRow, endColumn, flags); // choice: the same first-commit name as line 808 (joined onto applyShortAttrRange); PasteHelper:161 applies selector 128 so
            }
        }
        // wasMerged comes from the top-left cell's own indent setting. When it is false, or the
        // cell has no own style, a comment at the top-left is repositioned after the style write.
        TextStyle ownStyle = sheet.getOwnCellStyle(startRow, startColumn);
        boolean wasMerged = ownStyle != null ? ownStyle.indent : false;
        TextStyle textStyle = ownStyle == null ? new TextStyle() : (TextStyle) ownStyle.clone();
        textStyle.hasMerge = true;
        textStyle.merged = true;
        textStyle.applyDefaults();
        // alignment 6 (centered across the selection) becomes plain centering (2) on the merged cell
        if (!mergeAcross && ((flags & 0x1000) != 0 || textStyle.type == 6)) {
            textStyle.hasType = true;
            textStyle.type = 2;
            if (textStyle.hasIndent) { // choice: twin steps at :220/:262 reset the alignment and then clear indent under hasIndent
                textStyle.indent = false;
            }
        }
        // The merged style, with defaults applied and possibly centered, is written over the whole
        // block, so every cell in it carries merged = true.
        AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, startRow, startColumn, endRow, endColumn, textStyle,
                flags | 0x400 | 0x800);
        if (!wasMerged) {
            Workbook workbook = sheet.getWorkbook();
            int commentIndex = SheetRangeHelper2.getExtAttrAt(sheet, startRow, startColumn);
            if (commentIndex >= 0) {
                EditableObject editableObject = SheetRangeHelper2.findCommentShape(workbook, sheet, commentIndex);
                if (editableObject != null) {
                    Edit moveEdit = SheetRangeHelper2.beginMoveComment(sheet, editableObject);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(moveEdit);
                    }
                }
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        return compoundEdit;
    }

    /**
     * Column counterpart of collectRowSplit for deleted columns start..start+count-1. Example with
     * start 4, count 2 (columns 4..5): a merge on 7..9 moves to 5..7; one on 5..8 keeps 6..8 and
     * becomes 4..6; one on 2..8 becomes 2..6; one on 2..4 becomes 2..3; one on 4..5 is only marked
     * removed.
     */
    private void collectColumnSplit(emo.book.model.SheetView sheet, int start, int count, CellRange range) {
        int end = start + count - 1;
        int startRow = range.getStartRow();
        int rowCount = range.getEndRow() - startRow + 1;
        int startColumn = range.getStartColumn();
        int endColumn = range.getEndColumn();
        int columnCount = endColumn - startColumn + 1;
        int align = 0;
        if (startColumn >= start && endColumn > end) {
            if (startColumn > end) {
                int newStartColumn = startColumn - count;
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(startRow, newStartColumn, rowCount + startRow - 1,
                        columnCount + newStartColumn - 1));
            } else {
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(startRow, start, rowCount + startRow - 1,
                        endColumn - end + start - 1));
            }
        } else {
            if (startColumn >= start && endColumn <= end) {
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                return;
            }
            if (startColumn < start && endColumn >= end) {
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(startRow, startColumn, rowCount + startRow - 1,
                        columnCount + startColumn - count - 1));
            } else {
                if (startColumn >= start || endColumn >= end || endColumn < start) {
                    return;
                }
                this.pendingEdits.add(range);
                this.pendingEdits.add(ConstantPool.REMOVED_MARKER);
                this.pendingEdits.add(new CellRange(startRow, startColumn, rowCount + startRow - 1, start - 1));
            }
        }
        TextStyle textStyle = sheet.getCellStyle(range.getStartRow(), range.getStartColumn());
        if (textStyle != null) {
            align = textStyle.type;
        }
        this.pendingEdits.add(ConstantPool.internInteger(align));
    }

    /**
     * Returns false when a merge whose last column is at or right of column overlaps rows
     * firstRow..lastRow but is not fully covered by them. Example: rows 4..9 against a merge on
     * rows 2..6 give false.
     */
    public static boolean isColumnRangeFree(emo.book.model.SheetView sheet, int firstRow, int column, int lastRow) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return true;
        }
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            if (column <= range.c1() && lastRow >= range.r0() && firstRow <= range.r1()
                    && (firstRow > range.r0() || lastRow < range.r1())) {
                return false;
            }
        }
        return true;
    }

    /**
     * canMergeRangeChecked with prompting turned on.
     */
    public static boolean canMergeRangeAll(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        return canMergeRangeChecked(sheet, startRow, startColumn, endRow, endColumn, true);
    }

    /**
     * Drops every merge overlapping the block from the list without touching cell styles. Each
     * removal is recorded with false, and a comment at the merge's top-left is repositioned.
     * Returns null when nothing overlapped; the CompoundEdit is built whatever the flags.
     */
    public static Edit removeOverlappingRanges(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        CompoundEdit compoundEdit = new CompoundEdit();
        Workbook workbook = sheet.getWorkbook();
        Vector<CellRange> ranges = sheet.getMergedRanges();
        int count = ranges != null ? ranges.size() : 0;
        boolean unchanged = true;
        for (int index = count - 1; index >= 0; index--) {
            CellRange range = ranges.elementAt(index);
            if (range.overlap(startRow, startColumn, endRow, endColumn)) {
                SheetObjectUndo objectUndo = new SheetObjectUndo(workbook, sheet);
                objectUndo.addEntry(range, false);
                ranges.remove(index);
                int rangeStartRow = range.getStartRow();
                int rangeStartColumn = range.getStartColumn();
                if (!objectUndo.isEmpty()) {
                    compoundEdit.addEdit(objectUndo);
                }
                int commentIndex = SheetRangeHelper2.getExtAttrAt(sheet, rangeStartRow, rangeStartColumn);
                if (commentIndex >= 0) {
                    EditableObject editableObject = SheetRangeHelper2.findCommentShape(workbook, sheet, commentIndex);
                    if (editableObject != null) {
                        compoundEdit.addEdit(SheetRangeHelper2.beginMoveComment(sheet, editableObject));
                    }
                }
                unchanged = false;
            }
        }
        if (unchanged) {
            return null;
        }
        sheet.setMergeRanges(ranges);
        compoundEdit.end();
        sheet.markChanged(8192L);
        return compoundEdit;
    }

    /**
     * Column counterpart of shiftMergesByRows for columnCount columns inserted at startColumn
     * within rows firstRow..lastRow. Example: a merge on columns 2..5 with three columns inserted
     * at 4 becomes 2..8, and columns 4..6 of its rows get the merged flag; a merge on columns 6..7
     * moves to 9..10.
     */
    public static Edit shiftMergesByColumns(emo.book.model.SheetView sheet, int firstRow, int lastRow, int startColumn, int columnCount,
            int flags) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
            compoundEdit.addEdit(new ObjectListUndo(sheet));
            compoundEdit.end();
        } else {
            compoundEdit = null;
        }
        boolean changed = false;
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartColumn = range.getStartColumn();
            int rangeStartRow = range.getStartRow();
            int rangeEndColumn = range.getEndColumn();
            int rangeEndRow = range.getEndRow();
            // Merges reaching the last column (16383) are never shifted, as shiftMergesByRows leaves
            // those reaching the last row. Merges are shifted only when they lie fully inside
            // firstRow..lastRow.
            if (rangeEndColumn < 16383 && rangeStartRow >= firstRow && rangeEndRow <= lastRow) {
                if (rangeStartColumn >= startColumn) {
                    range.setStartColumn(rangeStartColumn + columnCount);
                    range.setEndColumn(rangeEndColumn + columnCount);
                } else {
                    if (rangeStartColumn >= startColumn || rangeEndColumn < startColumn) {
                        continue;
                    }
                    range.setEndColumn(rangeEndColumn + columnCount);
                    TextStyle textStyle = new TextStyle();
                    textStyle.merged = true;
                    textStyle.hasMerge = true;
                    AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, rangeStartRow, startColumn, rangeEndRow,
                            startColumn + columnCount - 1, textStyle, 0);
                }
                changed = true;
            }
        }
        if (changed) {
            sheet.setMergeRanges(ranges);
            return compoundEdit;
        }
        return null;
    }

    /**
     * Returns false when a merge whose last column is at or right of column is cut by rows
     * firstRow..lastRow, as judged by intervalsOverlap. Null entries are skipped.
     */
    public static boolean isRowBandFree(emo.book.model.SheetView sheet, int firstRow, int column, int lastRow) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges != null) {
            int count = ranges.size();
            if (count != 0) {
                for (int index = 0; index < count; index++) {
                    CellRange range = ranges.get(index);
                    if (range != null) {
                        int rangeStartRow = range.getStartRow();
                        int rangeEndRow = range.getEndRow();
                        if (column <= range.getEndColumn()
                                && intervalsOverlap(firstRow, lastRow, rangeStartRow, rangeEndRow)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes merges lying wholly inside the block from the vector that getMergedRanges returned,
     * with no setMergeRanges call here. With no list, an empty vector is scanned and nothing
     * changes. A removed merge that shares the block's top-left corner but ends left of its last
     * column gets its comment repositioned.
     */
    private static Edit removeContainedRanges(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow, int endColumn,
            int flags) {
        Workbook workbook = sheet.getWorkbook();
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            ranges = new Vector<>();
        }
        SheetObjectUndo objectUndo = null;
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
        } else {
            compoundEdit = null;
        }
        if (compoundEdit != null) {
            objectUndo = new SheetObjectUndo(sheet.getWorkbook(), sheet);
        }
        CellRange area = new CellRange(startRow, startColumn, endRow, endColumn);
        int index = ranges.size();
        while (--index >= 0) {
            CellRange range = ranges.elementAt(index);
            if (area.contains(range)) {
                if (area.r0() == range.r0() && area.c0() == range.c0() && area.c1() > range.c1()) {
                    int commentIndex = SheetRangeHelper2.getExtAttrAt(sheet, range.getStartRow(),
                            range.getStartColumn());
                    if (commentIndex >= 0) {
                        Edit moveEdit = SheetRangeHelper2.beginMoveComment(sheet,
                                SheetRangeHelper2.findCommentShape(workbook, sheet, commentIndex));
                        if (compoundEdit != null) {
                            compoundEdit.addEdit(moveEdit);
                        }
                    }
                }
                if (objectUndo != null) {
                    objectUndo.addEntry(range, false);
                }
                ranges.remove(index);
            }
        }
        // The undo group holds the comment moves, followed by the removals recorded with false.
        if (compoundEdit != null) {
            compoundEdit.addEdit(objectUndo);
            compoundEdit.end();
        }
        return compoundEdit;
    }

    /**
     * Returns false when a merge ending at or below row is cut by columns firstColumn..lastColumn,
     * as judged by intervalsOverlap. Null entries are skipped.
     */
    public static boolean isColumnBandFree(emo.book.model.SheetView sheet, int row, int firstColumn, int lastColumn) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges != null) {
            int count = ranges.size();
            if (count != 0) {
                for (int index = 0; index < count; index++) {
                    CellRange range = ranges.get(index);
                    if (range != null) {
                        int rangeStartColumn = range.getStartColumn();
                        int rangeEndRow = range.getEndRow();
                        int rangeEndColumn = range.getEndColumn();
                        if (row <= rangeEndRow
                                && intervalsOverlap(firstColumn, lastColumn, rangeStartColumn, rangeEndColumn)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adjusts merges for rowCount rows deleted at startRow, editing the CellRange objects in
     * place.
     */
    public static Edit removeRows(emo.book.model.SheetView sheet, int startRow, int rowCount, int flags) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
            compoundEdit.addEdit(new ObjectListUndo(sheet));
        } else {
            compoundEdit = null;
        }
        // Deleting all 1048576 rows clears the list at once. If a merge covered the whole sheet,
        // the merged flag is cleared over the sheet and the method returns; otherwise the loop
        // below still runs over the vector read earlier.
        if (rowCount == 1048576) {
            sheet.setMergeRanges((Vector) null);
            for (int index = ranges.size() - 1; index >= 0; index--) {
                CellRange range = ranges.get(index);
                if (range.getRowCount() == 1048576 && range.getColumnCount() == 16384) {
                    TextStyle textStyle = new TextStyle();
                    textStyle.hasMerge = true;
                    textStyle.merged = false;
                    Edit edit = AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, 0, 0, 1048575, 16383, textStyle,
                            flags | 0x400);
                    if (compoundEdit != null) {
                        compoundEdit.addEdit(edit);
                        compoundEdit.end();
                    }
                    return compoundEdit;
                }
            }
        }
        int endRow = startRow + rowCount - 1;
        boolean changed = false;
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartRow = range.getStartRow();
            int rangeEndRow = range.getEndRow();
            if (rangeEndRow > 1048575) {
                return null;
            }
            // Example with rows 5..7 deleted: a merge on 5..6 is removed, 2..6 becomes 2..4,
            // 10..12 becomes 7..9, 6..10 becomes 5..7, 3..9 becomes 3..6, and 1..3 is left alone.
            if (endRow >= rangeEndRow) {
                if (startRow <= rangeStartRow) {
                    ranges.remove(index);
                    changed = true;
                    continue;
                } else if (startRow <= rangeEndRow) {
                    range.setEndRow(startRow - 1);
                    changed = true;
                }
            } else {
                if (rangeStartRow > endRow) {
                    range.setStartRow(rangeStartRow - rowCount);
                } else if (rangeStartRow >= startRow) {
                    range.setStartRow(startRow);
                }
                range.setEndRow(rangeEndRow - rowCount);
                changed = true;
            }
            // A merge shrunk to a single cell is no longer a merge: it leaves the list and its
            // merged flag is cleared.
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
                ranges.remove(index);
                TextStyle textStyle = new TextStyle();
                textStyle.hasMerge = true;
                textStyle.merged = false;
                Edit edit = AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, range.getStartRow(),
                        range.getStartColumn(), range.getEndRow(), range.getEndColumn(), textStyle, flags | 0x400);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                }
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        if (changed) {
            sheet.setMergeRanges(ranges);
            return compoundEdit;
        }
        return null;
    }

    /*
     * Grows the range until it covers every merge it touches. For whole rows or whole
     * columns only the span across them is widened. Returns null when the range is
     * already merged exactly.
     */
    private static CellRange unionOverlappingRanges(emo.book.model.SheetView sheet, int startRow, int startColumn, int endRow,
            int endColumn) {
        int mode;
        int low;
        int high;
        // Mode 1 is a block covering all rows, so only its column span low..high grows. Mode 0
        // covers all columns, so only its row span grows. Mode 2 grows the whole rectangle.
        if (endRow - startRow + 1 == 1048576) {
            low = startColumn;
            high = endColumn;
            mode = 1;
        } else if (endColumn - startColumn + 1 == 16384) {
            low = startRow;
            high = endRow;
            mode = 0;
        } else {
            mode = 2;
            low = 0;
            high = 0;
        }
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges != null) {
            boolean again = true;
            while (again) {
                Enumeration<CellRange> enumeration = ranges.elements();
                again = false;
                while (enumeration.hasMoreElements()) {
                    CellRange range = enumeration.nextElement();
                    int rangeStartRow = range.getStartRow();
                    int rangeStartColumn = range.getStartColumn();
                    int rangeEndRow = range.getEndRow();
                    int rangeEndColumn = range.getEndColumn();
                    // The exact-match test uses the current bounds, which mode 2 may already have
                    // grown during this pass.
                    if (rangeStartRow == startRow && rangeStartColumn == startColumn && rangeEndRow == endRow
                            && rangeEndColumn == endColumn) {
                        return null;
                    }
                    // In modes 0 and 1, a merge touching low..high widens it, and again is set so
                    // the list is scanned once more, since the wider span may now touch merges
                    // passed earlier. Example, mode 0 with rows 5..6: a merge on rows 3..5 lowers
                    // low to 3, and one on rows 6..9 raises high to 9.
                    if (mode == 0) {
                        if (low > rangeEndRow || high < rangeStartRow) {
                            continue;
                        }
                        if (low > rangeStartRow) {
                            low = rangeStartRow;
                            again = true;
                        }
                        if (high >= rangeEndRow) {
                            continue;
                        }
                        high = rangeEndRow;
                    } else {
                        // Mode 2 grows the rectangle to the bounding box of each overlapping merge
                        // in a single pass; merges later in the list are tested against the grown
                        // rectangle.
                        if (mode != 1) {
                            if (range.overlap(startRow, startColumn, endRow, endColumn)) {
                                startRow = Math.min(startRow, rangeStartRow);
                                startColumn = Math.min(startColumn, rangeStartColumn);
                                endRow = Math.max(endRow, rangeEndRow);
                                endColumn = Math.max(endColumn, rangeEndColumn);
                            }
                            continue;
                        }
                        if (low > rangeEndColumn || high < rangeStartColumn) {
                            continue;
                        }
                        if (low > rangeStartColumn) {
                            low = rangeStartColumn;
                            again = true;
                        }
                        if (high >= rangeEndColumn) {
                            continue;
                        }
                        high = rangeEndColumn;
                    }
                    again = true;
                }
            }
        }
        if (mode == 0) {
            startRow = low;
            endRow = high;
        } else if (mode == 1) {
            startColumn = low;
            endColumn = high;
        }
        return new CellRange(startRow, startColumn, endRow, endColumn);
    }

    /**
     * Column counterpart of removeRows, without the whole-sheet case. Example with columns 3..4
     * deleted: a merge on 6..8 becomes 4..6, 2..5 becomes 2..3, 1..3 becomes 1..2, and 3..4 is
     * removed.
     */
    public static Edit removeColumns(emo.book.model.SheetView sheet, int startColumn, int columnCount, int flags) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        CompoundEdit compoundEdit;
        if ((flags & 4) != 0) {
            compoundEdit = new CompoundEdit();
            compoundEdit.addEdit(new ObjectListUndo(sheet));
        } else {
            compoundEdit = null;
        }
        int endColumn = startColumn + columnCount - 1;
        boolean changed = false;
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartColumn = range.getStartColumn();
            int rangeEndColumn = range.getEndColumn();
            if (rangeEndColumn > 16383) {
                return null;
            }
            if (endColumn >= rangeEndColumn) {
                if (startColumn <= rangeStartColumn) {
                    ranges.remove(index);
                    changed = true;
                    continue;
                }
                if (startColumn <= rangeEndColumn) {
                    range.setEndColumn(startColumn - 1);
                    changed = true;
                }
            } else {
                if (rangeStartColumn > endColumn) {
                    range.setStartColumn(rangeStartColumn - columnCount);
                } else if (rangeStartColumn >= startColumn) {
                    range.setStartColumn(startColumn);
                }
                range.setEndColumn(rangeEndColumn - columnCount);
                changed = true;
            }
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
                ranges.remove(index);
                TextStyle textStyle = new TextStyle();
                textStyle.hasMerge = true;
                textStyle.merged = false;
                Edit edit = AttrOps.applyAttrToRange(sheet.getWorkbook(), sheet, range.getStartRow(),
                        range.getStartColumn(), range.getEndRow(), range.getEndColumn(), textStyle, flags | 0x400);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                }
            }
        }
        if (compoundEdit != null) {
            compoundEdit.end();
        }
        if (changed) {
            sheet.setMergeRanges(ranges);
            return compoundEdit;
        }
        return null;
    }

    /**
     * Unmerges, through unmergeRange, each merge starting at or below row whose columns are cut by
     * firstColumn..lastColumn without being fully covered. The walk runs backward over the list
     * read once at the start.
     */
    public static Edit unmergeRowBand(emo.book.model.SheetView sheet, int row, int firstColumn, int lastColumn) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        CompoundEdit compoundEdit = new CompoundEdit();
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartRow = range.getStartRow();
            int rangeStartColumn = range.getStartColumn();
            int rangeEndRow = range.getEndRow();
            int rangeEndColumn = range.getEndColumn();
            if (rangeEndRow > 1048575) {
                return null;
            }
            if (row <= rangeStartRow && lastColumn >= rangeStartColumn && firstColumn <= rangeEndColumn
                    && (firstColumn > rangeStartColumn || lastColumn < rangeEndColumn)) {
                compoundEdit.addEdit(unmergeRange(sheet, range));
            }
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Row counterpart of unmergeRowBand: unmerges each merge whose last column is at or right of
     * column and whose rows are cut by firstRow..lastRow without being fully covered.
     */
    public static Edit unmergeColumnBand(emo.book.model.SheetView sheet, int firstRow, int column, int lastRow) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        CompoundEdit compoundEdit = new CompoundEdit();
        for (int index = ranges.size() - 1; index >= 0; index--) {
            CellRange range = ranges.get(index);
            int rangeStartRow = range.getStartRow();
            int rangeEndColumn = range.getEndColumn();
            int rangeEndRow = range.getEndRow();
            if (rangeEndColumn > 1048575) {
                return null;
            }
            if (column <= rangeEndColumn && lastRow >= rangeStartRow && firstRow <= rangeEndRow
                    && (firstRow > rangeStartRow || lastRow < rangeEndRow)) {
                compoundEdit.addEdit(unmergeRange(sheet, range));
            }
        }
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Plans merge changes for rowCount rows at startRow across columns
     * startColumn..startColumn+columnCount-1, covering merges that touch those columns and end at
     * or below startRow. Merges inside the column span get a row split from collectRowSplit.
     * Merges starting below startRow that stick out of the span on either side are marked removed.
     * Any other merge is listed with its top-left alignment type.
     */
    public Vector collectRowMergeEdits(emo.book.model.SheetView sheet, int startRow, int startColumn, int rowCount, int columnCount) {
        int endColumn = columnCount + startColumn - 1;
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges != null) {
            for (int index = ranges.size() - 1; index >= 0; index--) {
                CellRange range = ranges.get(index);
                if (range != null && range.c1() >= startColumn && range.c0() <= endColumn && range.r1() >= startRow) {
                    if (range.getStartColumn() >= startColumn && range.getEndColumn() <= endColumn) {
                        collectRowSplit(sheet, startRow, rowCount, range);
                    } else if (range.getStartRow() > startRow
                            && (range.getStartColumn() <= endColumn && range.getEndColumn() > endColumn
                                    || range.getStartColumn() < startColumn && range.getEndColumn() >= startColumn)) {
                        pendingEdits.add(range);
                        pendingEdits.add(ConstantPool.REMOVED_MARKER);
                    } else {
                        pendingEdits.add(range);
                        TextStyle textStyle = sheet.getCellStyle(range.getStartRow(), range.getStartColumn());
                        pendingEdits.add(ConstantPool.internInteger(textStyle == null ? 0 : textStyle.type));
                    }
                }
            }
        }
        return pendingEdits;
    }

    /**
     * Column counterpart of collectRowMergeEdits for columnCount columns at startColumn across
     * rows startRow..startRow+rowCount-1, covering merges that touch those rows and end at or
     * right of startColumn. Merges inside the row span get a column split from collectColumnSplit.
     */
    public Vector collectColumnMergeEdits(emo.book.model.SheetView sheet, int startRow, int startColumn, int rowCount, int columnCount) {
        int endRow = rowCount + startRow - 1;
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges != null) {
            for (int index = ranges.size() - 1; index >= 0; index--) {
                CellRange range = ranges.get(index);
                if (range != null && range.getStartRow() <= endRow && range.getEndRow() >= startRow
                        && range.getEndColumn() >= startColumn) {
                    if (range.getStartRow() >= startRow && range.getEndRow() <= endRow) {
                        collectColumnSplit(sheet, startColumn, columnCount, range);
                    } else if (range.getStartColumn() > startColumn
                            && (range.getStartRow() <= endRow && range.getEndRow() > endRow
                                    || range.getStartRow() < startRow && range.getEndRow() >= startRow)) {
                        pendingEdits.add(range);
                        pendingEdits.add(ConstantPool.REMOVED_MARKER);
                    } else {
                        pendingEdits.add(range);
                        TextStyle textStyle = sheet.getCellStyle(range.getStartRow(), range.getStartColumn());
                        pendingEdits.add(ConstantPool.internInteger(textStyle == null ? 0 : textStyle.type));
                    }
                }
            }
        }
        return pendingEdits;
    }

    // ---- merged blocks when rows, columns or cells are inserted or deleted ----

    /**
     * The undo record of the cells that an insert will push down: the columns firstColumn..lastColumn
     * from row to the last row of the sheet.
     */
    public static Edit saveRowSegment(emo.book.model.SheetView sheet, int row, int firstColumn, int lastColumn) {
        // Math.max keeps at least the row itself when the sheet's last used row lies above it: row
        // 10 with last used row 4 saves rows 10..10.
        return new RangeFormatUndo(sheet, row, firstColumn, Math.max(row, sheet.lastUsedRow()), lastColumn);
    }

    /**
     * The undo record of the cells that an insert will push right: the rows firstRow..lastRow from
     * column to the last column of the sheet.
     */
    public static Edit saveColumnSegment(emo.book.model.SheetView sheet, int firstRow, int column, int lastRow) {
        // 16383 is the last column index, the same bound that shiftMergesByColumns and
        // removeMergedRanges use.
        return new RangeFormatUndo(sheet, firstRow, column, lastRow, 16383);
    }
}
