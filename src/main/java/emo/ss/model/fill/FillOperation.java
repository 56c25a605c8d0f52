/*
 * Fills spreadsheet selections from their source cells and is the shared base for the concrete
 * fill kinds, which supply fillOne and fillSpan. execute reads the CellRangeSet selection, opens a
 * CompoundEdit and asks about hidden rows or columns. It then routes to fillRegion for one
 * rectangle, prepareSheetsRegion for stacked rectangles, or prepareSheets otherwise. Each of these
 * builds per-sheet entry arrays, checks them against merged areas, protection and runFill for
 * every sheet, and only then fills; it can also repeat embedded objects through fillSegment,
 * fillBlock and fillCells. Line entries are five-int arrays {line, start, end, size, size}, where
 * a negative fourth value marks an entry consumed by a merged block. Static state such as
 * operationFlags, currentEdit, inMergeMode, exactHit and hitEdgeFlags is shared by all instances,
 * and bindSheet must run before any cell helper because they all act on the bound sheet.
 */
package emo.ss.model.fill;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.style.TextStyle;
import emo.graphics.ObjectEditView;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.YozoApplication;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.beans.outline.OutlineHelper;
import emo.ss.explain.DataValidator;
import emo.ss.edit.SheetCommands;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula2.TokenSpan;
import emo.ss.link.LinkUtils;
import emo.ss.link.RangeShifter;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.autoshape.AutoShapeManager;
import emo.sheet.Cell;
import emo.sheet.WorkBook;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * Static fields are shared by every instance; execute resets operationFlags, currentEdit and
 * inOperation once its dispatch ends.
 */
public abstract class FillOperation {
    /**
     * Bit flags for the running fill. 0x1 replaces the locked-entry error in checkLocked with the
     * question of runFill action 0, and 0x4 enables action 2. 0x8 turns on copying of embedded
     * objects. 0x10 enables action 4 and skips the link question in checkBoundsConflict. The sign
     * bit, set once that question is accepted, suppresses it for later ranges. fillAt stores its
     * behaviour argument here, and execute sets it back to 0.
     */
    protected static int operationFlags;
    protected static boolean recalcPending;
    protected static boolean clipboardMode;
    /**
     * True when the last findCellArea pass hit the merged area's top-left cell. A null return can
     * leave the value from an earlier call, so read it only after a non-null result.
     */
    protected static boolean exactHit;
    /**
     * Sides of the merged area the probed cell lies inside of: 1 right of the first column, 2
     * below the first row (both 0 on an exact hit), 4 left of the last column, 8 above the last
     * row.
     */
    protected static int hitEdgeFlags;
    /**
     * Block size of the last multi-cell entry seen by computeStep, read by applyFillEdits; a 1x1
     * entry leaves both values unchanged.
     */
    protected static int fillRows;
    protected static int fillCols;
    /**
     * Set by computeStep: false for a 1x1 source block, true otherwise.
     */
    protected static boolean multiCell;
    /**
     * Whether merge areas of the bound sheet overlap the selection. It is set per sheet in the
     * first pass, saved in a local array and restored before the second pass, because later sheets
     * overwrite it.
     */
    protected static boolean inMergeMode;
    /**
     * Undo container of the running execute; null when suppressUndo is set and after execute ends.
     * fillCells and fillRegion add their edits to it.
     */
    protected static CompoundEdit currentEdit;
    /**
     * When true, execute builds no CompoundEdit, monitor or change tracking, and the undo block at
     * its end is skipped.
     */
    protected static boolean suppressUndo;
    /**
     * Set when execute starts filling; cleared by fillRegion for each sheet and by execute after
     * dispatch.
     */
    protected static boolean inOperation;
    /**
     * Series options of the running fill, read by the series and date helpers: the series type
     * (9 and 10 are the trend modes, 10 the growth trend), the date unit mode, and the direction.
     * No file in the tree sets them yet, so they keep their defaults (choice: linear, ascending).
     */
    static int seriesType;
    static int mode;
    static boolean descending;
    static boolean reversed;
    /**
     * True only when the user answered 0 to the hidden rows or columns question in execute; that
     * question is asked only for a single selected sheet.
     */
    boolean needsConfirm;
    /**
     * Per selected sheet, the column-first rectangles {firstCol, firstRow, lastCol, lastRow} to
     * fill, indexed like selection.selectIds. exceedsLimit and runFill read them before filling;
     * applyRanges and the undo monitor read them after. Null entries stand for lines with nothing
     * to fill.
     */
    protected int[][][] ranges;
    /**
     * Reset for each sheet in fillRegion. When it or inMergeMode is true, getRangesFor keeps one
     * rectangle per line instead of one for the whole region.
     */
    protected boolean rangeChanged;
    /**
     * Top-left of the source block found by getEditables; fillCells shifts each copied object by
     * the distance from this anchor to the target position.
     */
    protected int anchorRow;
    protected int anchorCol;
    /**
     * Number of entries handed to the last fillAll call.
     */
    protected int rangeCount;
    /**
     * When true, the source cells sit at the end of each line and the fill runs back toward its
     * start; computeBounds then takes the skip off the end.
     */
    protected boolean reverse;
    /**
     * Set in execute from SheetRangeHelper.canTrack when undo is built. When true, the cell
     * writers here record old and new values through trackChange.
     */
    protected boolean trackChanges;
    /**
     * Index of the bound sheet, also stored in each tracked change.
     */
    protected int sheetIndex;
    protected String bookName;
    /**
     * Sheet that the helpers read and write; set by bindSheet, or by loadCell from the workbook's
     * current sheet when still null.
     */
    protected SheetView sheet;
    /**
     * Cache of the last loaded or written cell and its value, shared by loadCell, setCellValue,
     * applyCellValue and setCellAt.
     */
    protected CellAttribute currentCell;
    protected Object currentValue;
    /**
     * Attribute index of the loaded cell. -1 means none, and applyCellValue then picks a plain
     * cell or a -2 cell itself.
     */
    protected int cellAttrIndex = -1;
    protected Workbook workBook;
    /**
     * rects entries are column-first {firstCol, firstRow, lastCol, lastRow}, as hasCellsIn and
     * fillRegion use them.
     */
    protected CellRangeSet selection; // choice: the first commit's OffsetAware of this package is CellRangeSet (same factory, rects, spans, release)
    /**
     * When true, each line is a column and the fill runs along its rows; when false, lines are
     * rows. execute and computeBounds swap coordinates on this flag.
     */
    protected boolean byRow;
    // Captured and restored by SheetRangeUndoAction around a redo.
    protected boolean enabled;
    protected int selected;

    /**
     * Leaves selection null, so execute returns 0 at once unless the selection is set later.
     */
    protected FillOperation(Workbook workBook) {
        this.workBook = workBook;
    }

    protected FillOperation(Workbook wb, boolean ascending) {
        workBook = wb;
        // When the current selection yields no set, byRow keeps its default false and execute
        // returns 0.
        CellRangeSet sel = CellRangeSet.fromSelection(wb, true, true);
        selection = sel;
        if (sel != null) {
            byRow = ascending;
            sel.setOrientation(ascending); // choice: filling by row is the set's horizontal orientation (its default)
        }
    }

    // Finds the merged area holding the cell; hitEdgeFlags records on which sides the cell lies inside the area.
    protected static CellRange findCellArea(SheetView sheet, int row, int col) {
        Vector<CellRange> ranges = sheet.getMergeAreas();
        if (ranges == null) {
            return null;
        } else {
            int index;
            int indentRight;
            CellRange range;
            // First pass: only when the cell's own style has indent set is a merge area containing
            // the cell searched for.
            TextStyle attr = sheet.getCellStyle(row, col);
            if ((attr != null && attr.indent)) {
                exactHit = false;
                index = ranges.size();
                // Scans from the last merge area back, so among overlapping areas the one listed
                // last wins. Example: an area at rows 2-4, cols 1-3 and the cell (3,1) give
                // exactHit false and flags 2+4+8 = 14.
                while (index-- > 0) {
                    if ((range = ranges.get(index)).getStartColumn() <= col)
                        if (range.getStartRow() <= row) {
                            indentRight = col - range.getEndColumn();
                            if (indentRight <= 0) {
                                int indentDown = row - range.getEndRow();
                                if (indentDown <= 0) {
                                    exactHit = row == range.getStartRow() && col == range.getStartColumn();
                                    hitEdgeFlags = (exactHit ? 0 : (row > range.getStartRow() ? 2 : 0)
                                            + (col > range.getStartColumn() ? 1 : 0))
                                            + (indentRight < 0 ? 4 : 0)
                                            + (indentDown < 0 ? 8 : 0);
                                    return range;
                                }
                            }
                        }
                }
            }
            // The second and third passes repeat the search using the column style for row 0 and
            // then the row style for column 0.
            if (row == 0) {
                attr = sheet.getColumnStyle(col);
                if ((attr != null && attr.indent)) {
                    exactHit = false;
                    index = ranges.size();
                    while (index-- > 0) {
                        if ((range = ranges.get(index)).getStartColumn() <= col)
                            if (range.getStartRow() <= row) {
                                indentRight = col - range.getEndColumn();
                                if (indentRight <= 0) {
                                    int indentDown = row - range.getEndRow();
                                    if (indentDown <= 0) {
                                        exactHit = (row == range.getStartRow() && col == range.getStartColumn());
                                        hitEdgeFlags = (exactHit ? 0 : ((row > range.getStartRow()) ? 2 : 0)
                                                + ((col > range.getStartColumn()) ? 1 : 0))
                                                + ((indentRight < 0) ? 4 : 0)
                                                + ((indentDown < 0) ? 8 : 0);
                                        return range;
                                    }
                                }
                            }
                    }
                }
            }
            if (col == 0) {
                attr = sheet.getRowStyle(row);
                if ((attr != null && attr.indent)) {
                    exactHit = false;
                    index = ranges.size();
                    while (index-- > 0) {
                        if ((range = ranges.get(index)).getStartColumn() <= col)
                            if (range.getStartRow() <= row) {
                                indentRight = col - range.getEndColumn();
                                if (indentRight <= 0) {
                                    int indentDown = row - range.getEndRow();
                                    if (indentDown <= 0) {
                                        exactHit = (row == range.getStartRow() && col == range.getStartColumn());
                                        hitEdgeFlags = (exactHit ? 0 : ((row > range.getStartRow()) ? 2 : 0)
                                                + ((col > range.getStartColumn()) ? 1 : 0))
                                                + ((indentRight < 0) ? 4 : 0)
                                                + ((indentDown < 0) ? 8 : 0);
                                        return range;
                                    }
                                }
                            }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Whole values come back as interned Longs and others as interned Doubles: 3.0 gives 3L, while
     * 2.5 stays a Double. NaN and values beyond the long range fail the equality test and stay
     * Doubles.
     */
    protected static Object toCellValue(double value) {
        long longValue;
        if (value == (longValue = (long) value))
            return ConstantPool.internLong(longValue);
        return ConstantPool.internDouble(value);
    }

    // Returns "" when the area touches no merged cells, the merged area when it covers the area exactly, else null.
    protected static Object checkRangeEmpty(SheetView sheet, int col, int row, int width, int height) {
        // Takes column before row, unlike findCellArea; a hit at the top-left sets exactHit for
        // the test below.
        CellRange range = findCellArea(sheet, row, col);
        if (range == null) {
            // The anchor lies in no area, so any merged cell anywhere in the width by height block
            // rules the block out.
            for (int r = row; r < row + height; r++) {
                for (int c = col; c < col + width; c++) {
                    if (findCellArea(sheet, r, c) != null) {
                        return null;
                    }
                }
            }
            // Marker for a block free of merged cells; canFillAt compares against this literal by
            // reference.
            return "";
        }
        // Exact cover test. For an area at cols 2-4, rows 5-6, the arguments col 2, row 5, width
        // 3, height 2 give 2+3 = 5 and 5+2 = 7, so the area is returned; a smaller or offset block
        // gets null.
        if (exactHit && col + width == range.getEndColumn() + 1) {
            if (row + height == range.getEndRow() + 1) {
                return range;
            }
        }
        return null;
    }

    /**
     * Caches in the static clipboardMode whether the document recalculates on change.
     */
    protected static void initFromDoor(DoorsDocument doc) {
        clipboardMode = AppSettings.isRecalcOnChange(doc);
    }

    /**
     * setupGrid, paintRanges, processRanges and paintRange pass their arguments to GridPainter;
     * resetState clears it with a null sheet.
     */
    static void setupGrid(SheetView sheet, boolean flag1, boolean flag2) {
        GridPainter.init(sheet, flag1, flag2);
    }

    /**
     * Recalculates what a finished fill touched. range holds sheet indices and params holds the
     * matching column-first rectangles. Sheets are processed from last to first, and a sheet whose
     * entry is null is neither recalculated nor flagged. Nothing happens when no document is
     * registered under the book name.
     */
    protected static void applyRanges(String bookName, int[] range, int[][][] params) {
        DoorsDocument doc = DocumentRegistry.findBinder(bookName);
        if (doc == null) return;
        Workbook wb = doc.getWorkBook();
        for (int i = range.length; i-- > 0; ) {
            int num = range[i];
            int[][] value = params[i];
            if (null != value) {
                for (int j = value.length; j-- > 0; ) {
                    int[] tmp = value[j];
                    if (null != tmp) {
                        // Passes each rectangle's values in the order 1, 0, 3, 2, so row values
                        // come before column values.
                        FormulaRecalc.recalcSheetRange(DocumentRegistry.findBinder(bookName).getWorkBook(),
                                DocumentRegistry.findBinder(bookName).getWorkBook().getSheet(num),
                                tmp[1], tmp[0], tmp[3], tmp[2]);
                    }
                }
                wb.getSheet(num).setFlags(16777220L);
            }
        }
    }

    /**
     * Repeats the editable objects of one source block along a line. The row argument is the fixed
     * line; start and end run along it, and step is the block length. At each step every object is
     * moved, repainted and offset into place, and each move's edit goes into currentEdit.
     * Afterwards the active table refits its shapes and marks its view changed; with no active
     * table nothing is done.
     */
    private void fillCells(EditableObject[] objs, int row, int start, int end, int step, int sheetNo) {
        // In reverse, start moves up by the remainder so the blocks end exactly at end. Example:
        // start 1, end 10, step 3 gives 10 % 3 = 1, so start becomes 2 and the blocks are 2-4, 5-7
        // and 8-10.
        if (step > 1 && reverse) {
            start += (end - start + 1) % step;
        }
        emo.ss.embed.SheetView convertResult = MainApp.getInstance().getActiveTable();
        if (convertResult == null) {
            return;
        }
        // Runs while a whole block still fits, so a shorter tail gets no objects. Example: forward
        // start 1, end 10, step 3 fills 1-3, 4-6 and 7-9 and skips 10.
        while (end - start + 1 >= step) {
            int r, c;
            // With byRow the moving index is the row and the fixed line is the column, matching
            // the rest of the class.
            if (byRow) {
                r = start;
                c = row;
            } else {
                r = row;
                c = start;
            }
            SheetView sheetView = workBook.getSheet(sheetNo);
            for (int i = 0; i < objs.length; i++) {
                // Each object goes through moveCellRef, onPaint and attribute call 17 with the
                // offset from the anchor; adjustObjectBounds then shifts it by the same offset.
                int tmp = CellRangeUtils.moveCellRef(sheetView.getRecord(), 49, objs[i].getIndex(),
                        sheetView.getRecord(), 49, -1, 0);
                objs[i].onPaint(sheetView.getModel().getDocumentSaver(), sheetView.getRecord(), 49, tmp, false, 0);
                currentEdit.addEdit((Edit) sheetView.getAttributes().call(17, new int[]{tmp, r - anchorRow,
                        c - anchorCol, 1}));
                ((AutoShapeManager) sheetView.getAttributes()).adjustObjectBounds(tmp,
                        r - anchorRow,
                        c - anchorCol,
                        false);
            }
            start += step;
        }
        ((AutoShapeManager) convertResult.getMediator().getModel()).getShapeState().adjustForSelection(null, true); // choice: the shape refit over all rows after objects were copied, as RangeMover:204/735 (applyToAllRows = adjustForSelection(null, true))
        ((ObjectEditView) convertResult.getMediator().getView()).setChanged(true);
    }

    static void paintRanges(int[][] array, int i, int size, int count) {
        GridPainter.paintRanges(array, i, size, count);
    }

    static void processRanges(int[][] array, boolean bl) {
        GridPainter.processRanges(array, bl);
    }

    /**
     * Row mode reports the first row in start..end for which isRowHidden is true. Column mode
     * reports the first column for which isColumnVisible is true. execute turns a hit into a
     * question to the user.
     */
    private boolean hasFlaggedAny(SheetView s, int start, int end, boolean rows) {
        int i;
        if (rows) {
            for (i = start; i <= end; i++) {
                if (s.isRowHidden(i)) {
                    return true;
                }
            }
        } else {
            for (i = start; i <= end; i++) {
                if (s.isColumnVisible(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true to stop the fill. For each entry, last to first, it derives a rectangle from
     * the entry and the orientation. It stops with a dialog when the sheet reports that rectangle
     * blocked, and it may ask about links that intersect it.
     */
    private static boolean checkBoundsConflict(SheetView sheet, int[][] ranges, boolean byRow, boolean reverse) {
        int i = ranges.length;
        while (i-- > 0) {
            int[] range = ranges[i];
            int line = range[0];
            int start = range[1];
            int height = range[3];
            int end = range[2];
            int first;
            int width;
            if (byRow) {
                int span = end - (line - 1);
                first = start;
                width = height - (start - 1);
                height = span;
            } else {
                // When lines are rows, entries whose fourth value is not positive are consumed or
                // empty and are skipped.
                if (height <= 0) continue;
                int span = end - start + 1;
                if (reverse) {
                    first = start;
                    width = span;
                } else {
                    width = range[4];
                    first = line;
                    line = start;
                    height = span;
                }
            }
            // The dialog is shown with a listener and the method returns true right away. A choice
            // of -1 later tries unprotect on the active sheet and runs SheetCommands on success;
            // otherwise it asks the application for action 667.
            if (sheet.isRectBlocked(first, line, first + width - 1, line + height - 1, false)) {
                MessageDialog.show(MainTool.getContext(), "w21392", new MessageDialog.OnChoiceListener() {
                    @Override
                    public void onChoose(int choice) {
                        if (choice == -1) {
                            SheetView selectedSheet = MainApp.getInstance().getActiveTable().getModel().getSheet();
                            if (selectedSheet.unprotect("")) {
                                SheetCommands.run(selectedSheet);
                            } else {
                                YozoApplication.getInstance().performActionFromApplication(667, null);
                            }
                        }
                    }
                });
                return true;
            }
            // The link question appears only while 0x10 is clear and the sign bit is unset. A
            // nonzero answer cancels. Otherwise the sign bit is set so later entries skip the
            // question, and the links in the rectangle are checked and refreshed.
            int flags = operationFlags;
            if ((flags & 0x10) == 0 && flags >= 0 && RangeShifter.intersects2(sheet, first, line, width, height)) {
                if (MessageDialog.showOnUiThread("w20430") != 0) {
                    return true;
                }
                operationFlags |= 0x80000000;
                LinkUtils.checkLinkAt(sheet, first, line);
                LinkUtils.refreshLinkRect(sheet.getWorkbook(), sheet, first, line, width, height, false);
            }
        }
        return false;
    }


    /**
     * Same as the six-argument form with no flags, so the protected-range message is shown.
     */
    public static boolean canFill(String bookName, SheetView sheet, int[][] ranges, boolean byRow, boolean reverse) {
        return canFill(bookName, sheet, ranges, byRow, reverse, 0);
    }

    /**
     * Despite its name, returns true when the fill must not go ahead and false when it may; an
     * empty entry array returns false. The checks run in order: blocked or linked areas, locked
     * entries, then protected spans from RangeEditChecker. The first check that objects stops the
     * rest.
     */
    public static boolean canFill(String bookName, SheetView sheet, int[][] ranges, boolean byRow, boolean reverse,
                                  int flags) {
        int count = ranges.length;
        if (count <= 0) {
            return false;
        }
        if (checkBoundsConflict(sheet, ranges, byRow, reverse)) {
            return true;
        }
        if (checkLocked(sheet, ranges, byRow, reverse)) {
            return true;
        }
        // Every protected span is compared with every entry; spans of kind 1 first have their
        // start and length raised by one.
        TokenSpan[] spans = RangeEditChecker.getProtectedRanges(bookName, sheet.getSheetIndex());
        if (spans != null) {
            int spanCount = spans.length;
            if (spanCount > 0) {
                for (int s = 0; s < spanCount; s++) {
                    TokenSpan span = spans[s];
                    if (span != null) {
                        int spanStart = span.getStart();
                        int spanEnd = span.getEnd();
                        int spanLength = span.getLength();
                        int spanFlags = span.getFlags();
                        if (spans[s].getKind() == 1) {
                            spanStart++;
                            spanLength++;
                        }
                        for (int i = 0; i < count; i++) {
                            int[] sub = ranges[i];
                            int lead = sub[0];
                            int first = sub[1];
                            int height = sub[3];
                            int last = sub[2];
                            int far;
                            // The entry's four bounds are rearranged by orientation and direction
                            // so that they line up with the span's start, end, length and flags
                            // values in the overlap test below.
                            if (!byRow) {
                                if (height <= 0) {
                                    continue;
                                }
                                if (!reverse) {
                                    far = height;
                                    height = sub[4] + lead - 1;
                                } else {
                                    far = height + lead - 1;
                                    height = last;
                                    int swap = first;
                                    first = lead;
                                    lead = swap;
                                }
                            } else {
                                far = last;
                                int swap = first;
                                first = lead;
                                lead = swap;
                            }
                            // Overlap test on both axes. Flag bit 8 hides message w10329 but the
                            // fill is still blocked.
                            if (height >= spanStart && lead <= spanEnd && far >= spanLength && first <= spanFlags) {
                                if ((flags & 8) == 0) {
                                    MessageDialog.showOnUiThread("w10329");
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Counts the cells of all four-int rectangles on all sheets; for example, {0, 0, 9, 19} adds
     * 10 x 20 = 200. Null entries, other lengths and non-positive products are ignored. Returns
     * true to stop when memory is short, or when the total exceeds 1048575 and the user answers
     * w20493 with nonzero.
     */
    protected static boolean exceedsLimit(int[][][] ranges) {
        int c = ranges.length;
        int total = 0;

        while (c-- > 0) {
            int[][] sub = ranges[c];
            if (sub != null) {
                for (int a = sub.length; a-- > 0; ) {
                    int cells;
                    int[] tmp = sub[a];
                    if (null != tmp && tmp.length == 4 && (cells = (tmp[2] - tmp[0] + 1) * (tmp[3] - tmp[1] + 1)) > 0) {
                        total += cells;
                    }
                }
            }
        }
        if (!CellTextUtil.hasEnoughMemory(total, true)) {
            return true;
        } else {
            return total > 1048575 && MessageDialog.showOnUiThread("w20493") != 0;
        }
    }

    /**
     * True when any merge area overlaps the inclusive rectangle. Column arguments come before row
     * arguments.
     */
    static boolean hasCellsInRange(SheetView sheet, int startCol, int startRow, int endCol, int endRow) {
        Vector<CellRange> ranges = sheet.getMergeAreas();
        if (ranges != null) {
            int i = ranges.size();
            while (i-- > 0) {
                CellRange range = ranges.get(i);
                if (startCol <= range.getEndColumn() && endCol >= range.getStartColumn()) {
                    if (startRow <= range.getEndRow() && endRow >= range.getStartRow()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Derives each entry's rectangle for the orientation, skipping consumed entries when lines are
     * rows. It blocks with message w10505 when SheetRangeHelper finds conflicting entries there.
     * With operationFlags bit 0x1 set the check is skipped, and runFill action 0 asks about
     * conflicts instead.
     */
    private static boolean checkLocked(SheetView sheet, int[][] ranges, boolean byRow, boolean reverse) {
        int i = ranges.length;
        while (i-- > 0) {
            int[] range = ranges[i];
            int a = range[0];
            int b = range[1];
            int d = range[3];
            int c = range[2];
            if (!byRow) {
                if (d <= 0) continue;
                if (reverse) {
                    int last = d + a - 1;
                    int swap = b;
                    b = a;
                    a = swap;
                    d = c;
                    c = last;
                } else {
                    c = c + b - 1;
                    d = range[4] + a - 1;
                }
            } else {
                int e = b;
                b = a;
                a = e;
            }
            if ((operationFlags & 0x1) == 0 && SheetRangeHelper.hasConflictingEntries(sheet, a, b, d, c)) {
                MessageDialog.showOnUiThread("w10505");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether one cell can be filled. The cell is first moved to the top-left of its merged
     * area, if any; canFill then tests a one-cell entry by row, going forward. Returns null when
     * blocked, else {row, col} after the move.
     */
    public static int[] fillAt(SheetView sheet, int row, int col, int behaviour) {
        CellRange range = findCellArea(sheet, row, col);
        if (range != null) {
            row = range.getStartRow();
            col = range.getStartColumn();
        }
        // The behaviour stays in the static flags after return, until execute resets them.
        FillOperation.operationFlags = behaviour;
        return canFill(sheet.getOwner().getBookName(), sheet, new int[][]{new int[]{col, row, col, row}}, true, false) ? null
                : new int[]{row, col};
    }

    /**
     * Largest block length along the fill over entries with a positive size: range[4] when byRow,
     * range[3] otherwise, and at least 1. Entries {_, _, _, 2, 3} give 3 by row and 2 otherwise.
     */
    private int maxRepeat(int[][] ranges) {
        int max = 1;
        for (int i = ranges.length; i-- > 0; ) {
            int[] range = ranges[i];
            int h = range[3];
            if (h > 0) {
                int k = byRow ? range[4] : h;
                if (max < k) {
                    max = k;
                }
            }
        }
        return max;
    }

    /**
     * Sums end - start + 1 over the entries start..end inclusive; {_, 3, 7} adds 5.
     */
    static int countCells(int[][] ranges, int start, int end) {
        int count = 0;
        for (; start <= end; start++) {
            int[] range = ranges[start];
            count += range[2] - range[1] + 1;
        }
        return count;
    }

    /**
     * Converts the inclusive end into a length, end - i2 + 1, before painting.
     */
    static void paintRange(int i, int i1, int i2, int end, int i3) {
        GridPainter.paintRange(i, i1, i2, end - i2 + 1, i3);
    }

    /**
     * Shows w10324 and returns true, so a caller can stop with its result.
     */
    protected static boolean warnNoPermission() {
        MessageDialog.showOnUiThread("w10324");
        return true;
    }

    static void resetState() {
        GridPainter.init(null, false, false);
    }

    /**
     * Mode code passed to canOperate, fireFunChanged, OutlineHelper and onStep; 0 here.
     */
    protected int getFillMode() {
        return 0;
    }

    /**
     * Hook used by execute's one-rectangle path to adjust the start along the fill; a negative
     * result fails the fill. Here it returns the index unchanged.
     */
    protected int mapIndex(int index, int offset) {
        return index;
    }

    /**
     * Number of source cells to skip at the fill's start: 1 for a 1x1 block, otherwise the block's
     * length along the fill (range[4] when byRow, range[3] otherwise). A 2 by 3 entry by row
     * returns 3 and records fillRows 2 and fillCols 3.
     */
    protected int computeStep(int[] range) {
        int h = range[3];
        int k = range[4];
        if (h == 1 && k == 1) {
            multiCell = false;
            return 1;
        } else {
            multiCell = true;
            fillCols = k;
            fillRows = h;
            return byRow ? k : h;
        }
    }

    /**
     * Builds the target cell from the existing cell and the new value, carrying the ext attributes
     * 32716 and 32709 over from a source of type 2822400. Only one of the two is copied when cell
     * is not of that type. A cell of type 2822400 is cloned first, and a stale attribute is
     * removed when the source no longer has it. When changes are tracked, ext attribute 32715 is
     * also dropped. An attrIndex of -1 becomes -2 before setCell.
     */
    // choice: the first commit's CellTextUtil.deepClone calls on these int ext attributes are the set-index test isValidIndex (as StyleAttrCache tests 32716/32709/32715)
    protected CellAttribute buildCell(CellAttribute cell, Object value, CellAttribute source) {
        int attrIndex;
        if (cell == null) {
            if (source != null && ((DoorsObject) source).getDoorsObjectType() == 2822400) {
                cell = CellCache.getCellWithAttr(value, -2);
                if (CellTextUtil.isValidIndex(source.getExtAttrValue(32716))) {
                    cell = cell.setExtAttrValue(32716, source.getExtAttrValue(32716));
                } else if (CellTextUtil.isValidIndex(source.getExtAttrValue(32709))) {
                    cell = cell.setExtAttrValue(32709, source.getExtAttrValue(32709));
                }
                return cell;
            }
            return CellCache.getCellWithAttr(value, -2);
        }
        attrIndex = cell.getAttrIndex();
        DoorsObject cellObj = (DoorsObject) cell;
        // Cells of type 2818048 keep their own object and only receive the carried attribute and
        // the new value.
        if (cellObj.getDoorsObjectType() == 2818048) {
            if (source != null && ((DoorsObject) source).getDoorsObjectType() == 2822400) {
                if (CellTextUtil.isValidIndex(source.getExtAttrValue(32716))) {
                    cell = cell.setExtAttrValue(32716, source.getExtAttrValue(32716));
                } else if (CellTextUtil.isValidIndex(source.getExtAttrValue(32709))) {
                    cell = cell.setExtAttrValue(32709, source.getExtAttrValue(32709));
                }
            }
            return cell.setCell(value, attrIndex != -1 ? attrIndex : -2);
        }
        if (cellObj.getDoorsObjectType() == 2822400) {
            // cloneOthers works on the bound sheet, so bindSheet must have run. The copy then has
            // both attributes synced with the source, or removed when the source is not of type
            // 2822400.
            CellAttribute result = cell.cloneOthers(sheet, sheet, true);
            if (source != null && ((DoorsObject) source).getDoorsObjectType() == 2822400) {
                if (CellTextUtil.isValidIndex(result.getExtAttrValue(32716))) {
                    if (!CellTextUtil.isValidIndex(source.getExtAttrValue(32716))) {
                        result = result.delExtAttrValue(32716);
                    } else {
                        result = result.setExtAttrValue(32716, source.getExtAttrValue(32716));
                    }
                } else if (CellTextUtil.isValidIndex(source.getExtAttrValue(32716))) {
                    result = result.setExtAttrValue(32716, source.getExtAttrValue(32716));
                }
                if (CellTextUtil.isValidIndex(result.getExtAttrValue(32709))) {
                    if (!CellTextUtil.isValidIndex(source.getExtAttrValue(32709))) {
                        result = result.delExtAttrValue(32709);
                    } else {
                        result = result.setExtAttrValue(32709, source.getExtAttrValue(32709));
                    }
                } else if (CellTextUtil.isValidIndex(source.getExtAttrValue(32709))) {
                    result = result.setExtAttrValue(32709, source.getExtAttrValue(32709));
                }
            } else {
                if (CellTextUtil.isValidIndex(result.getExtAttrValue(32716))) {
                    result = result.delExtAttrValue(32716);
                }
                if (CellTextUtil.isValidIndex(result.getExtAttrValue(32709))) {
                    result = result.delExtAttrValue(32709);
                }
            }
            if (trackChanges && CellTextUtil.isValidIndex(result.getExtAttrValue(32715))) {
                result = result.delExtAttrValue(32715);
            }
            return result.setCell(value, attrIndex != -1 ? attrIndex : -2);
        }
        if (source != null && ((DoorsObject) source).getDoorsObjectType() == 2822400) {
            if (CellTextUtil.isValidIndex(source.getExtAttrValue(32716))) {
                cell = cell.setExtAttrValue(32716, source.getExtAttrValue(32716));
            } else if (CellTextUtil.isValidIndex(source.getExtAttrValue(32709))) {
                cell = cell.setExtAttrValue(32709, source.getExtAttrValue(32709));
            }
        }
        return cell.setCell(value, attrIndex != -1 ? attrIndex : -2);
    }

    protected void onStep(int flag) {
    }

    /**
     * Moves step x offset - 1 cells along the fill from the given cell (rows when byRow, columns
     * otherwise) and stores a null cell there if none exists. Example: step 3 and offset 2 move 5
     * cells.
     */
    protected void fillCellAt(int row, int col, int step, int offset) {
        int n = step * offset - 1;
        if (byRow) {
            row += n;
        } else {
            col += n;
        }
        clearIfEmpty(row, col);
    }

    protected void onRange(int index, int first, int last, int start, int end) {
    }

    /**
     * Takes the block of step cells at the source end of start..end, finds the editable objects in
     * it and repeats them over the remainder. Forward, start 4, end 12, step 3 takes 4-6 and fills
     * 7-12; in reverse it takes 10-12 and fills 4-9.
     */
    protected void fillSegment(int fixed, int offset, int start, int end, int step, int sheetNo) {
        int first;
        if (reverse) {
            end -= step;
            first = end + 1;
        } else {
            first = start;
            start += step;
        }
        int last = first + step - 1;
        AutoShapeManager manager = (AutoShapeManager) workBook.getSheet(sheetNo).getAttributes();
        EditableObject[] objs = getEditables(manager, fixed, offset, first, last);
        if (objs != null) {
            fillCells(objs, fixed, start, end, step, sheetNo);
        }
    }

    protected void onRangeArray(int sheetNo, int r1, int c1, int r2, int c2, int[][] blocks) {
    }

    /**
     * Writes a whole cell at (row, col) with flag 1024. A null cell is replaced by an empty cell
     * with attribute index -2 when the row or column carries an attribute index. With tracking,
     * the old value is read before the write.
     */
    protected void setCellRaw(int col, int row, CellAttribute cell) {
        Object value = cell == null ? null : cell.getCellValue();
        if (cell == null && (this.sheet.getRowAttrIndex(row) != -1 || this.sheet.getColumnAttrIndex(col) != -1)) {
            cell = CellCache.getCellWithAttr(null, -2);
        }
        if (this.trackChanges) {
            Object oldValue = this.sheet.getCellValue(row, col);
            this.sheet.setCellAttribute(row, col, cell, 1024);
            trackChange(this.sheet.getWorkbook(), row, col, oldValue, value);
        } else {
            this.sheet.setCellAttribute(row, col, cell, 1024);
        }
    }

    /**
     * The row and col names are passed to getCellAt and setCellAttribute in the opposite order to
     * setCellRaw, so callers must match this order.
     */
    protected void setCellValue(int row, int col, Object value) {
        // The resulting cell is kept in currentCell, and writes use flag 1025. When no cell exists
        // a new Cell is made, and a tracked change records a null old value.
        currentCell = sheet.getCellAt(col, row);
        if (currentCell != null) {
            if (trackChanges) {
                Object oldValue = currentCell.getCellValue();
                currentCell = currentCell.setCellValue(value);
                sheet.setCellAttribute(col, row, currentCell, 1025);
                trackChange(sheet.getWorkbook(), col, row, oldValue, value);
            } else {
                currentCell = currentCell.setCellValue(value);
                sheet.setCellAttribute(col, row, currentCell, 1025);
            }
        } else {
            sheet.setCellAttribute(col, row, new Cell(value), 1025);
            if (trackChanges) {
                trackChange(sheet.getWorkbook(), col, row, null, value);
            }
        }
    }

    /**
     * Binds the sheet that every cell helper acts on, and the index stored with tracked changes;
     * call it before each sheet's work.
     */
    protected void bindSheet(Workbook wb, int index) {
        sheetIndex = index;
        sheet = wb.getSheet(index);
    }

    /**
     * Builds a DoorsSheetItem through reflection from the cell-change label, sheet index, old and
     * new value, position and workbook, and registers it with TrackChanges. A non-negative id is
     * stored as cell info 16249 through workbook.getSheet().
     */
    protected void trackChange(Workbook workbook, int row, int col, Object oldValue, Object newValue) {
        int trackId = TrackChanges.addTrackCounted(workbook,
                (ViewState) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.DoorsSheetItem",
                        new Object[]{ChangeHistoryStrings.cellChange, Integer.valueOf(sheetIndex), oldValue, newValue,
                                Integer.valueOf(row), Integer.valueOf(col), sheet.getWorkbook()}));
        if (trackId >= 0) {
            workbook.getSheet().setCellInfo(row, col, 16249, trackId);
        }
    }

    /**
     * Packs the double's 64 IEEE bits into four chars, lowest 16 bits first. Example: 1.0 has bits
     * 0x3FF0000000000000 and appends 0x0000, 0x0000, 0x0000, 0x3FF0.
     */
    protected void appendDouble(StringBuffer sb, double value) {
        long l = Double.doubleToLongBits(value);
        sb.append((char) l);
        sb.append((char) (l >> 16));
        sb.append((char) (l >> 32));
        sb.append((char) (l >> 48));
    }

    /**
     * Fills one entry with a positive size; fillAll passes its boolean and the sheet index as the
     * last two arguments.
     */
    protected abstract void fillOne(int[] range, boolean reverse, int mode);

    /**
     * Groups adjacent entries that share the line value range[0], scanning from the end, so
     * entries of one line must sit together. Each group's first and last index go to fillSpan when
     * its first entry has a positive size; consumed entries are skipped. Example: lines [5, 5, 6,
     * 6, 6] give fillSpan(ranges, 2, 4) and then fillSpan(ranges, 0, 1).
     */
    protected void processRows(int[][] ranges, int n) {
        int i = n;
        while (i-- > 0) {
            int[] range = ranges[i];
            if (range[3] < 0) continue;
            int start = range[0];
            int j = i;
            while (--j >= 0 && start == ranges[j][0]) {
            }
            j++;
            int last = i;
            i = j;
            if (ranges[j][3] > 0) {
                fillSpan(ranges, j, last);
            }
        }
    }

    /**
     * Repeats embedded objects over stacked lines. count lines starting at ranges[0][0] form the
     * block. The source is repeat cells long (maxRepeat in merge mode, else 1) and sits at the
     * front, or at the back in reverse. Each of the first len / count entries is then filled with
     * fillCells.
     */
    protected void fillBlock(int[][] ranges, int count, int sheetNo) {
        int repeat;
        if (inMergeMode) {
            repeat = maxRepeat(ranges);
        } else {
            repeat = 1;
        }
        int len = ranges.length;
        int line = ranges[0][0];
        int first = reverse ? ranges[len - 1][1] - repeat + 1 : ranges[0][1];
        AutoShapeManager manager = (AutoShapeManager) workBook.getSheet(sheetNo).getAttributes();
        EditableObject[] objs = getEditables(manager, line, line + count - 1, first, first + repeat - 1);
        if (objs != null) {
            int total = len / count;
            for (int i = 0; i < total; ++i) {
                int[] rng = ranges[i];
                int start = rng[1];
                int end = rng[2];
                // Only the segment holding the source loses repeat cells (the last segment in
                // reverse, the first otherwise); a segment left empty is skipped.
                if (reverse) {
                    if (i == total - 1) {
                        end -= repeat;
                        if (end < first) continue;
                    }
                } else if (i == 0) {
                    start += repeat;
                    if (start > end) continue;
                }
                fillCells(objs, line, start, end, repeat, sheetNo);
            }
        }
    }

    /**
     * Calls fillOne on every entry with a positive size, last to first. For a SequenceFill with at
     * most 256 entries, it first compares by reference the source value with the values at the
     * same position on lines range[0]-1 down to 1. A match sets reuseCells; nothing here clears
     * it.
     */
    protected void fillAll(int[][] ranges, boolean bl, int sheetNo) {
        int n = ranges.length;
        rangeCount = n;
        boolean fillOptimize = this instanceof SequenceFill && n <= 256;
        int i = n;
        while (i-- > 0) {
            int[] range = ranges[i];
            if (fillOptimize) {
                Object first = byRow ? sheet.getCellValue(range[1], range[0]) : sheet.getCellValue(range[0], range[1]);
                for (int idx = range[0]; idx-- > 1; ) {
                    if ((first != (byRow ? sheet.getCellValue(range[1], idx) : sheet.getCellValue(idx, range[1])))) continue;
                    ((SequenceFill) this).reuseCells = true;
                    break;
                }
            }
            if (range[3] <= 0) continue;
            fillOne(range, bl, sheetNo);
        }
    }

    /**
     * Consumes the entries that continue a merged block on the following lines. Starting at
     * startIdx, entries on line start+1, start+2 and so on with the same row and col bounds get
     * range[3] = -1; other entries are passed over. Returns false once height - 1 matches are
     * found, so with height 3 lines start+1 and start+2 are needed. Running out of entries first
     * returns true, which callers treat as a conflict.
     */
    protected boolean markMatches(int row, int col, int start, int[][] ranges, int startIdx, int height) {
        int startRow = start + 1;
        int idx = startIdx;
        while (idx < ranges.length) {
            int[] range = ranges[idx];
            ++idx;
            if (startRow != range[0] || row != range[1] || col != range[2]) continue;
            range[3] = -1;
            if (--height < 2) return false;
            ++startRow;
        }
        return true;
    }

    /**
     * With a negative action this is the full pre-fill check, returning true to cancel. It tests
     * the size first, then runs action 4 when 0x10 is set and action 2 when 0x4 is set; a report
     * from action 2 leads to a w20558 question, where a nonzero answer cancels. Action 0 runs when
     * 0x1 is set, and action 127 runs only after action 2 reported. Other actions call checkSpan
     * for every rectangle of every sheet, passing each result on; a negative result cancels.
     */
    protected boolean runFill(int action, Workbook workbook, int[] range, int[][][] params) {
        if (action < 0) {
            if (exceedsLimit(params)) return true;
            if ((operationFlags & 0x10) > 0) {
                if (runFill(4, workbook, range, params)) return true;
            }
            boolean conflict = false;
            if ((operationFlags & 0x4) > 0) {
                if (runFill(2, workbook, range, params)) {
                    if (MessageDialog.showOnUiThread("w20558") != 0)
                        return true;
                    conflict = true;
                }
            }
            if ((operationFlags & 0x1) > 0) {
                if (runFill(0, workbook, range, params)) return true;
            }
            if (conflict) {
                runFill(127, workbook, range, params);
            }
            return false;
        }
        int result = 0;
        for (int idx = 0; idx < range.length; idx++) {
            int[][] ranges = params[idx];
            if (ranges == null) continue;
            bindSheet(workbook, range[idx]);
            for (int i = ranges.length; i-- > 0; ) {
                int[] rect = ranges[i];
                if (rect == null || rect.length < 4) continue;
                // The base checkSpan handles only actions 4 and 0 and returns the state unchanged
                // otherwise, so with it actions 2 and 127 never cancel.
                result = checkSpan(action, rect[1], rect[0], rect[3], rect[2], result);
                if (result < 0) return true;
            }
        }
        return false;
    }

    protected boolean canFillAt(SheetView sheet, int row, int col, int total) {
        int n = total - (col - 1);
        return n > 0 && (byRow ? checkRangeEmpty(sheet, row, col, 1, n) : checkRangeEmpty(sheet, col, row, n, 1)) != "";
    }

    /**
     * Walks the cells from col to total in blocks the size of the merged source, as long as each
     * block is either free of merged cells or exactly one merged area of that size. Returns true,
     * a conflict, when cells remain: 6 cells in blocks of 2 pass, while 6 cells in blocks of 4
     * leave 2 and fail.
     */
    protected boolean extendFill(SheetView sheet, int row, int col, int total, int rowCount, int colCount) {
        int n = total - (col - 1);
        if (byRow) {
            for (; n >= colCount && checkRangeEmpty(sheet, row, col, rowCount, colCount) != null; n -= colCount) {
                col += colCount;
            }
        } else {
            for (; n >= rowCount && checkRangeEmpty(sheet, col, row, rowCount, colCount) != null; n -= rowCount) {
                col += rowCount;
            }
        }
        return n != 0;
    }

    /**
     * Merge-mode check of per-line entries, returning true on a conflict. For each unconsumed
     * entry it looks at the source cell: the end in reverse, the start otherwise. Outside merged
     * areas, the rest of the line must be free of them. Inside an area, the cell must be the
     * area's matching corner, the area's other lines must be listed, and the rest of the line must
     * break into whole blocks of the area's size.
     */
    protected boolean checkRanges(SheetView sheet, int[][] ranges) {
        for (int i = 0; i < ranges.length; i++) {
            int[] range = ranges[i];
            if (range[3] >= 0) {
                int start = range[1];
                int end = range[2];
                int line = range[0];
                int edge = reverse ? end : start;
                int areaRow = byRow ? edge : line;
                int areaCol = byRow ? line : edge;
                CellRange region = findCellArea(sheet, areaRow, areaCol);
                if (region == null) {
                    if (reverse) {
                        end--;
                    } else {
                        start++;
                    }
                    if (canFillAt(sheet, line, start, end)) {
                        return true;
                    }
                } else {
                    // Required corner: going forward the top-left (bits 1 and 2 clear); in reverse
                    // by row the bottom-left (bits 1 and 8); in reverse by column the top-right
                    // (bits 2 and 4).
                    int flag = reverse ? byRow ? 9 : 6 : 3;
                    if ((hitEdgeFlags & flag) != 0) {
                        return true;
                    }
                    // Stores the area's size in range[3] and range[4] and consumes its other
                    // lines; the source block is then skipped before the rest is checked.
                    if (computeExtent(ranges, range, region, line, start, end, i + 1)) return true;
                    int span = range[byRow ? 4 : 3];
                    if (reverse) {
                        end -= span;
                    } else {
                        start += span;
                    }
                    if (extendFill(sheet, line, start, end, range[3], range[4])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills per-line entries of a non-rectangular selection. The first loop checks every sheet and
     * computes its rectangles, and runFill checks them all; only the second loop fills. A cancel
     * therefore fills no cells on any sheet. Returns true when cancelled or blocked.
     */
    protected boolean prepareSheets(Workbook workbook, int[] range) {
        int count = range.length;
        int[][][] ranges = new int[count][][];
        boolean[] mergeFlags = new boolean[count];
        for (int i = 0; i < count; i++) {
            bindSheet(workbook, range[i]);
            // checkCancel runs canFill on the whole selection for this sheet; a block stops the
            // fill.
            if (checkCancel()) {
                return true;
            }
            boolean result = hasCellsIn(sheet, selection.rects);
            inMergeMode = result;
            mergeFlags[i] = result;
            int[][] rects = getRanges(sheet, false);
            ranges[i] = rects;
            if (rects == null) {
                warnNoPermission();
                return true;
            }
            this.ranges[i] = computeValues(rects);
        }
        if (runFill(-1, workbook, range, this.ranges)) return true;
        for (int i = 0; i < count; i++) {
            bindSheet(workbook, range[i]);
            inMergeMode = mergeFlags[i];
            int[][] rects = ranges[i];
            setupGrid(sheet, byRow, reverse);
            applyRangesOrClear(null);
            fillAll(rects, true, range[i]);
            // With flag 0x8, fillSegment repeats the objects at each selection rectangle's source
            // position along it, one cell per step.
            if ((operationFlags & 8) > 0 && !selection.isEmpty()) {
                int[][] sels = selection.rects;
                int n = sels.length;
                while (n-- > 0) {
                    int[] rect = sels[n];
                    int r1, r2, c1, c2, sheetIndex;
                    if (byRow) {
                        r1 = rect[0];
                        r2 = rect[2];
                        c1 = rect[1];
                        c2 = rect[3];
                        sheetIndex = range[i];
                    } else {
                        r1 = rect[1];
                        r2 = rect[3];
                        c1 = rect[0];
                        c2 = rect[2];
                        sheetIndex = range[i];
                    }
                    fillSegment(r1, r2, c1, c2, 1, sheetIndex);
                }
            }
        }
        return false;
    }

    /**
     * Fills a selection of stacked rectangles that is regionSize lines tall. It uses the same two
     * passes as prepareSheets, but keeps single-cell entries and groups them per line for fillSpan
     * and fillBlock.
     */
    protected boolean prepareSheetsRegion(Workbook workbook, int[] range, int regionSize) {
        int len = range.length;
        int[][][] blockInfo = new int[len][][];
        boolean[] mergeFlags = new boolean[len];
        for (int i = 0; i < len; i++) {
            bindSheet(workbook, range[i]);
            if (checkCancel()) {
                return true;
            }
            boolean result = hasCellsIn(sheet, selection.rects);
            inMergeMode = result;
            mergeFlags[i] = result;
            int[][] rects = getRanges(sheet, true);
            blockInfo[i] = rects;
            if (rects == null) {
                warnNoPermission();
                return true;
            }
            // When the collected entries number regionSize, one per line, the selection is handled
            // as one region from the first entry's start to its end, and fillRegion's result for
            // all sheets is returned.
            if (rects.length == regionSize) {
                int[] first = rects[0];
                int a = first[0];
                return fillRegion(workbook, range, a, regionSize + a - 1, first[1], first[2]);
            }
            this.ranges[i] = buildRanges(rects, regionSize, inMergeMode);
        }

        if (runFill(-1, workbook, range, this.ranges)) return true;
        for (int i = 0; i < len; i++) {
            bindSheet(workbook, range[i]);
            inMergeMode = mergeFlags[i];
            int[][] blocks = blockInfo[i];
            setupGrid(sheet, byRow, reverse);
            applyRangesOrClear(null);
            // processRows fills each line group; fillBlock copies objects when 0x8 is set.
            processRows(blocks, blocks.length);
            if ((operationFlags & 8) > 0) {
                fillBlock(blocks, regionSize, range[i]);
            }
        }
        return false;
    }

    /**
     * Fills the region of lines a..b, with cells c..d along each line, on every sheet in range. It
     * puts the region into selection.rects[0], builds one entry per line, checks it, records a
     * format undo and derives the rectangles to fill. runFill checks them all before any sheet is
     * painted and filled. Returns true when cancelled or blocked, and false when done or when a
     * sheet yields no entries.
     */
    protected boolean fillRegion(Workbook workbook, int[] range, int a, int b, int c, int d) {
        int len = range.length;
        int[][][] blockInfo = new int[len][][];
        boolean[] mergeFlags = new boolean[len];
        int[] rect = {a, c, b, d};
        // Stored column-first: by row the lines are columns, giving {a, c, b, d}; otherwise {c, a,
        // d, b}.
        selection.rects[0] = !byRow ? new int[]{c, a, d, b} : rect;
        for (int i = 0; i < len; i++) {
            rangeChanged = false;
            bindSheet(workbook, range[i]);
            // Merge mode comes from whether any merged area overlaps the region.
            boolean result = checkFillAt(a, b, c, d);
            inMergeMode = result;
            mergeFlags[i] = result;
            onFillEnd(len, i);
            int[][] blocks = checkRangesAt(sheet, a, b, c, d);
            blockInfo[i] = blocks;
            if (blocks == null) {
                warnNoPermission();
                return true;
            }
            if (blocks.length == 0) return false;
            if (isCancelled()) return true;
            CompoundEdit edit = currentEdit;
            // The format undo covers the region, with c + max(d, blocks[0][2]) as its far bound
            // along the fill.
            if (edit != null) {
                if (byRow) {
                    edit.addEdit(new RangeFormatUndo(workbook.getSheet(range[i]), c, a,
                            c + Math.max(d, blocks[0][2]), b, 0));
                } else {
                    edit.addEdit(new RangeFormatUndo(workbook.getSheet(range[i]), a, c,
                            b, c + Math.max(d, blocks[0][2]), 0));
                }
            }
            inOperation = false;
            // Merged or changed regions keep one rectangle per line; otherwise one rectangle
            // covers the whole region, minus getStep cells at the source end.
            this.ranges[i] = getRangesFor(blocks, a, c, b, d, rangeChanged | inMergeMode);
        }
        if (runFill(-1, workbook, range, this.ranges)) return true;
        for (int i = 0; i < len; i++) {
            int[][] blocks = blockInfo[i];
            if (blocks.length >= 1) {
                bindSheet(workbook, range[i]);
                inMergeMode = mergeFlags[i];
                setupGrid(sheet, byRow, reverse);
                // Entries spanning at most two cells paint their own rectangles; wider entries
                // paint the selection rectangles.
                if (blocks[0][2] - blocks[0][1] < 2) {
                    processRanges(blocks, false);
                } else {
                    applyRangesOrClear(null);
                }
                // Outside merge mode, onRangeArray receives the region bounds read from
                // selection.rects[0] in the order 1, 0, 3, 2.
                if (!inMergeMode) {
                    onRangeArray(range[i], selection.rects[0][1],
                            selection.rects[0][0], selection.rects[0][3],
                            selection.rects[0][2], blocks);
                }
                onRange(i, a, b, c, d);
                fillAll(blocks, inMergeMode, range[i]);
                if ((operationFlags & 8) > 0) {
                    // Objects are repeated in source-sized blocks: maxRepeat cells in merge mode,
                    // one cell otherwise.
                    fillSegment(a, b, c, d, inMergeMode ? maxRepeat(blocks) : 1, range[i]);
                }
            }
        }
        return false;
    }

    /**
     * Measures the merged area from the current line and source cell and records its size in the
     * entry. By row, range[3] counts the lines (columns) it covers and range[4] its length along
     * the fill; by column the roles swap. Example: an area at rows 4-6, cols 2-3 with the entry at
     * column 2 from row 4 gives, by row, 2 lines and length 3. When the area spans more than one
     * line, markMatches must consume the other lines' entries; otherwise true, a conflict, is
     * returned before anything is written.
     */
    protected boolean computeExtent(int[][] ranges, int[] range, CellRange region, int start, int startRow, int startCol, int idx) {
        int endCol = region.getEndColumn();
        int endRow = region.getEndRow();
        int count, height, width;
        if (byRow) {
            int col = reverse ? region.getStartRow() : startRow;
            count = endCol - (start - 1);
            width = count;
            height = endRow - (col - 1);
        } else {
            int row = reverse ? region.getStartColumn() : startRow;
            count = endRow - (start - 1);
            width = endCol - (row - 1);
            height = count;
        }
        if (count > 1 && markMatches(startRow, startCol, start, ranges, idx, count)) return true;
        range[3] = width;
        range[4] = height;
        return false;
    }

    /**
     * Returns the embedded objects in the block of lines startRow..endRow and cells
     * startCol..endCol. Returns null when there is no manager, no object or no active table. By
     * row the axes are swapped first, so the query always receives rows then columns and the
     * anchors take the swapped starts.
     */
    protected EditableObject[] getEditables(AutoShapeManager manager, int startRow, int endRow, int startCol, int endCol) {
        if (manager == null) return null;
        int last;
        if (!byRow) {
            last = endCol;
        } else {
            last = endRow;
            endRow = endCol;
            int tmp = startCol;
            startCol = startRow;
            startRow = tmp;
        }
        Vector<EditableObject> vector = manager.getObjectsInRange(startRow, endRow, startCol, last, false);
        int count = vector.size();
        if (count <= 0) return null;
        if (MainApp.getInstance().getActiveTable() == null) return null;
        anchorRow = startRow;
        anchorCol = startCol;
        EditableObject[] objects = new EditableObject[count];
        vector.copyInto(objects);
        return objects;
    }

    /**
     * Reads length consecutive cells, stepping the first getCell argument when byRow and the
     * second otherwise. Returns null for length 0.
     */
    protected CellAttribute[] getCellsAt(int fixed, int offset, int length) {
        if (length == 0) return null;
        CellAttribute[] cells = new CellAttribute[length];
        if (byRow) {
            for (int i = length; i > 0; i--) {
                cells[i - 1] = sheet.getCell(offset + i - 1, fixed);
            }
        } else {
            for (int i = length; i > 0; i--) {
                cells[i - 1] = sheet.getCell(offset, fixed + i - 1);
            }
        }
        // Scanning from high to low index leaves currentValue at the lowest-indexed non-null
        // cell's value; it is unchanged when all cells are empty.
        for (int i = length; i-- > 0; ) {
            if (cells[i] != null) {
                currentValue = cells[i].getCellValue();
            }
        }
        return cells;
    }

    /**
     * Collects per-line entries and, in merge mode, checks them; null means a merged area blocks
     * the fill.
     */
    protected int[][] getRanges(SheetView sheet, boolean includeSingle) {
        int[][] ranges = collectRanges(includeSingle);
        if (includeSingle) {
            return inMergeMode && checkPartial(sheet, ranges) ? null : ranges;
        } else {
            return inMergeMode && checkConflict(sheet, ranges) ? null : ranges;
        }
    }

    /**
     * Asks the selection for spans with a counter from 0 until collectSpans returns a negative
     * count, and turns each span into {pivot, start, end, 1, 1}. The array grows by doubling up to
     * 40960 slots, then jumps to 1048576, then grows by 64, and is trimmed to the count at the
     * end.
     */
    protected int[][] collectRanges(boolean includeSingle) {
        int[][] result = new int[10][];
        CellRangeSet sel = selection;
        int sheetIdx = 0, count = 0;
        int cnt;
        while ((cnt = sel.collectSpans(sheetIdx)) >= 0) {
            for (int j = 0; j < cnt; j++) {
                int fixed = sel.sortedRows[j];
                // Single-cell spans, with start equal to end, are kept only when includeSingle is
                // true.
                if (fixed != sel.sortedCols[j] || includeSingle) {
                    int[] cell = new int[]{sel.pivot, fixed, sel.sortedCols[j], 1, 1};
                    if (count == result.length) {
                        int newSize;
                        if (count <= 32768) {
                            newSize = count << 1;
                        } else if (count < 1048576) {
                            newSize = 1048576;
                        } else {
                            newSize = count + 64;
                        }
                        int[][] tmp = new int[newSize][];
                        System.arraycopy(result, 0, tmp, 0, count);
                        result = tmp;
                    }
                    result[count++] = cell;
                }
            }
            ++sheetIdx;
        }
        if (count != result.length) {
            int[][] tmp = new int[count][];
            System.arraycopy(result, 0, tmp, 0, count);
            result = tmp;
        }
        return result;
    }

    /**
     * Makes one rectangle per unconsumed entry, spanning its block's lines and skipping the source
     * block; an entry is null where it is consumed or nothing remains. Example: by row, {3, 5, 9,
     * 1, 1} skips 1 cell and gives {3, 6, 3, 9}. When getStep returns 0, no cells are skipped and
     * computeStep is not called.
     */
    protected int[][] computeValues(int[][] ranges) {
        int count = ranges.length;
        int[][] result = new int[count][];
        int step = getStep();
        int idx = count;
        while (idx-- > 0) {
            int[] range = ranges[idx];
            int span = range[3];
            if (span < 0) continue;
            if (!byRow) {
                span = range[4];
            }
            result[idx] = computeBounds(range[0], range[1], range[0] + span - 1, range[2],
                    step == 0 ? 0 : computeStep(range));
        }
        return result;
    }

    /**
     * mode true keeps one rectangle per entry. false gives a single rectangle for lines a..c and
     * cells b..d, minus getStep source cells.
     */
    protected int[][] getRangesFor(int[][] ranges, int a, int b, int c, int d, boolean mode) {
        return mode ? computeValues(ranges) : buildRange(a, b, c, d, this.getStep());
    }


    /**
     * Builds rectangles for stacked entries, repeat lines per segment. Outside merge mode it makes
     * len / repeat rectangles from the first entries, each repeat lines deep, and skips one source
     * cell only in the first segment (the last in reverse). In merge mode entries are grouped by
     * line as in processRows. The head entry (the last one in reverse) sets the skip and the
     * depth, and only the head's rectangle skips cells.
     */
    protected int[][] buildRanges(int[][] ranges, int repeat, boolean bl) {
        int len = ranges.length;
        if (!bl) {
            int n = len / repeat;
            int[][] result = new int[n][];
            for (int i = 0; i < n; i++) {
                int[] range = ranges[i];
                int flag = (reverse ? i == n - 1 : i == 0) ? 1 : 0;
                result[i] = computeBounds(range[0], range[1], repeat + range[0] - 1, range[2], flag);
            }
            return result;
        }
        int[][] result = new int[len][];
        int i = len;
        while (i-- > 0) {
            int[] range = ranges[i];
            if (range[3] < 0) continue;
            int start = range[0];
            int j = i;
            while (--j >= 0 && start == ranges[j][0]) {
            }
            j++;
            int last = i;
            i = j;
            if (ranges[j][3] > 0) {
                int[] head = ranges[reverse ? last : j];
                int flag = computeStep(head);
                int index = head[byRow ? 3 : 4];
                int col = head[0];
                for (int k = last; k >= j; k--) {
                    int[] block = ranges[k];
                    int f = (reverse ? k != last : k != j) ? 0 : flag;
                    result[k] = computeBounds(col, block[1], index + col - 1, block[2], f);
                }
            }
        }
        return result;
    }

    /**
     * Counterpart of mapIndex for the end along the fill; returns it unchanged here.
     */
    protected int mapOffset(int index, int offset) {
        return offset;
    }

    // action 4 asks about the range state, action 0 checks conflicting entries; a negative result cancels.
    protected int checkSpan(int action, int a, int b, int c, int d, int state) {
        Workbook wb = sheet.getWorkbook();
        int height = d - b + 1;
        int width = c - a + 1;
        // Action 4: once a rectangle has given a positive state, later rectangles are not checked.
        // Status -1 leaves 0, status 0 gives 1, and any other status gives -1, which cancels.
        if (action == 4) {
            if (state > 0) {
                return state;
            }
            int status = SheetRangeHelper.checkRangeStatus(sheet, a, b, width, height);
            if (status != -1) {
                if (status == 0) return 1;
                return -1;
            }
            return 0;
        }
        // Action 0 asks w20506 only while no earlier rectangle has given a positive state; a
        // nonzero answer cancels, otherwise the state becomes 1. With a positive state, each
        // rectangle also goes through SheetRangeHelper.hasLinkedObject.
        if (action == 0) {
            if (state <= 0 && SheetRangeHelper.hasConflictingEntries(sheet, a, b, c, d)) {
                state = MessageDialog.showOnUiThread("w20506") != 0 ? -1 : 1;
            }
            if (state > 0) {
                SheetRangeHelper.hasLinkedObject(wb, sheet, a, b, width, height);
            }
        }
        return state;
    }

    protected String getLabel() {
        return null;
    }

    /**
     * Adds undo for a multi-cell source block: a format undo over the whole filled span, an
     * object-list undo, and one rect edit flag per block from the last block back to col. offset
     * first moves to the last block's start. Example: 3 columns by 2 rows, by row, col 4 and
     * offset 12 give offset 10 and blocks at 10, 7 and 4. Nothing is done for a 1x1 block, and
     * without currentEdit the compound is built but not kept.
     */
    protected void applyFillEdits(int row, int col, int offset) {
        int c = fillCols;
        int r = fillRows;
        if (c == 1 && r == 1) {
            return;
        }
        int step = byRow ? c : r;
        if (step != 1) {
            offset -= step - 1;
        }
        CompoundEdit compound = new CompoundEdit();
        if (byRow) {
            compound.addEdit(new RangeFormatUndo(sheet, col, row, offset + c - 1, row + r - 1, 0));
        } else {
            compound.addEdit(new RangeFormatUndo(sheet, row, col, row + c - 1, offset + r - 1, 0));
        }
        compound.addEdit(new ObjectListUndo(sheet));
        for (int idx = offset; idx >= col; idx -= step) {
            compound.addEdit(sheet.addRectEditFlag(byRow ? idx : row,
                    byRow ? row : idx,
                    c, r, 4, false)); // choice: LayoutSettings.addRectEditFlag takes counts and, with false, leaves the format and object undo to this caller
        }
        compound.end();
        if (currentEdit != null) {
            currentEdit.addEdit(compound);
        }
    }

    /**
     * Writes value at (row, col), reusing the loaded cell's attribute index when there is one.
     * Without one, an existing cell becomes a plain cached cell, or a -2 attribute cell when the
     * row or column carries an attribute index. With no cell loaded, currentCell stays null and
     * null is stored. With tracking the write uses flag 1 and records the change; otherwise
     * storeCell is used.
     */
    protected void applyCellValue(int col, int row, Object value) {
        int attrIndex = cellAttrIndex;
        if (attrIndex == -1) {
            if (currentCell != null) {
                if (this.sheet.getRowAttrIndex(row) == -1 && this.sheet.getColumnAttrIndex(col) == -1) {
                    currentCell = CellCache.getCell(value);
                } else {
                    attrIndex = -2;
                    currentCell = CellCache.getCellWithAttr(value, attrIndex);
                }
            }
        } else {
            currentCell = CellCache.getCellWithAttr(value, attrIndex);
        }
        if (trackChanges) {
            Object oldValue = this.sheet.getCellValue(row, col);
            this.sheet.setCellAttribute(row, col, currentCell, 1);
            trackChange(this.sheet.getWorkbook(), row, col, oldValue, value);
        } else {
            this.sheet.storeCell(row, col, currentCell);
        }
    }

    /**
     * A null argument paints the selection rectangles with true; any other array is painted with
     * false.
     */
    protected void applyRangesOrClear(int[][] ranges) {
        if (ranges == null) {
            processRanges(selection.rects, true);
            return;
        }
        processRanges(ranges, false);
    }

    /**
     * Fills a group of entries that share one line; processRows passes the group's first and last
     * index.
     */
    protected abstract void fillSpan(int[][] ranges, int rows, int cols);

    /**
     * Takes first line, last line, and first and last cell along the fill in that order, and maps
     * them to column and row bounds for hasCellsInRange.
     */
    protected boolean checkFillAt(int col, int row, int totalWidth, int totalHeight) {
        return byRow ? hasCellsInRange(this.sheet, col, totalWidth, row, totalHeight)
                : hasCellsInRange(this.sheet, totalWidth, col, totalHeight, row);
    }

    /**
     * True when any entry's line, from its start to its end with no source cells skipped, touches
     * merged cells.
     */
    protected boolean checkMerged(SheetView sheet, int[][] ranges) {
        for (int i = 0; i < ranges.length; i++) {
            int[] range = ranges[i];
            if (canFillAt(sheet, range[0], range[1], range[2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a block into a column-first rectangle after dropping skip cells at the source end.
     * Examples: by row, (3, 5, 3, 9, 1) gives {3, 6, 3, 9}; in reverse it gives {3, 5, 3, 8}; by
     * column it gives {6, 3, 9, 3}. A single cell with skip 1 gives null.
     */
    protected int[] computeBounds(int startLine, int start, int endLine, int end, int skip) {
        if (reverse) {
            end -= skip;
        } else {
            start += skip;
        }
        if (end >= start && endLine >= startLine) {
            if (!byRow) {
                int tmp = start;
                start = startLine;
                startLine = tmp;
                tmp = end;
                end = endLine;
                endLine = tmp;
            }
            return new int[]{startLine, start, endLine, end};
        }
        return null;
    }

    /**
     * Runs the fill and returns 1 on success. Returns 0 when there is no selection, when the
     * workbook refuses the operation, or when the fill fails or is cancelled. The workbook's reset
     * flag is cleared for the run and restored in finally.
     */
    public int execute() {
        boolean undoFlag = workBook.getResetFlag();
        workBook.resetFlag(false);
        int[] cellRef = null;
        // A single selection range is kept so that undo can restore the selection; with several
        // ranges none is kept.
        Vector<CellRange> rangeRef = workBook.getSheet().getSelectionRanges();
        if (null != rangeRef && rangeRef.size() == 1) {
            CellRange range = rangeRef.get(0);
            cellRef = new int[]{
                    range.getStartColumn(),
                    range.getStartRow(),
                    range.getEndColumn(),
                    range.getEndRow()
            };
        }
        try {
            AutoShapeDefaults.reset();
            workBook.getPasteManager().dispose();

            CompoundEdit compoundEdit;
            MatrixUndoAction monitor;
            // Without a selection the flags are cleared and nothing is filled.
            if (this.selection == null) {
                operationFlags = 0;
                return 0;
            }
            int[] pos = selection.selectIds;
            int count = pos.length;
            this.ranges = new int[count][][];
            this.bookName = this.workBook.getBookName();
            // a..c are the lines and b..m the cells along the fill: columns and rows by row,
            // swapped otherwise.
            int a = this.selection.left;
            int b = this.selection.top;
            int c = this.selection.right;
            int m = this.selection.bottom;

            if (!this.byRow) {
                a = this.selection.top;
                b = this.selection.left;
                c = this.selection.bottom;
                m = this.selection.right;
            }
            inOperation = true;
            // Undo is prepared before any change: a compound edit with a MatrixUndoAction for the
            // selected sheets, shared through currentEdit, plus change tracking when the workbook
            // allows it.
            if (!suppressUndo) {
                compoundEdit = new CompoundEdit();
                currentEdit = compoundEdit;
                monitor = new MatrixUndoAction(bookName, pos, null, true);
                compoundEdit.addEdit(monitor);
                trackChanges = SheetRangeHelper.canTrack(workBook);
                String.valueOf((char) getFillMode());
                if (getLabel() != null) {
                    getLabel();
                }
            } else {
                compoundEdit = null;
                monitor = null;
            }
            // Hidden rows or columns are asked about only when one sheet is selected. RandomFill
            // checks both axes; other fills check rows by row and columns otherwise. The first hit
            // asks q51320 once.
            if (count == 1) {
                SheetView sv = workBook.getSheet(pos[0]);
                int[][] sel = selection.rects;
                for (int i = sel.length; i-- > 0; ) {
                    int[] s = sel[i];
                    boolean flag;
                    if (this instanceof RandomFill) {
                        flag = hasFlaggedAny(sv, s[1], s[3], true);
                        if (!flag) {
                            flag = hasFlaggedAny(sv, s[0], s[2], false);
                        }
                    } else {
                        if (byRow) {
                            flag = hasFlaggedAny(sv, s[1], s[3], true);
                        } else {
                            flag = hasFlaggedAny(sv, s[0], s[2], false);
                        }
                    }
                    if (flag) {
                        needsConfirm = MessageDialog.showOnUiThread("q51320") == 0;
                        break;
                    }
                }
            }

            SheetView[] sheets = workBook.getSelectSheets();
            CellRange[] valueRanges = new CellRange[rangeRef.size()];
            rangeRef.toArray(valueRanges);
            // A non-null answer from canOperate stops the fill before anything changes. Otherwise
            // listeners get a before notice here, and an after notice once the fill succeeds.
            if (((WorkBook) workBook).canOperate(sheets, valueRanges, Integer.valueOf(getFillMode()), 23, 0) != null) {
                return 0;
            }

            ((WorkBook) workBook).fireFunChanged(sheets, valueRanges, Integer.valueOf(getFillMode()), 23, true, compoundEdit);
            boolean failed;
            int flag;
            // RandomFill uses the selection rectangles as they are and fills each one as its own
            // region on every sheet, after the cancel, memory and size checks. flag 1 marks this
            // path for the closing step.
            if (this instanceof RandomFill) {
                int[][] ss = this.selection.rects;
                for (int i = 0; i < count; i++) {
                    this.bindSheet(this.workBook, pos[i]);
                    if (checkCancel()) {
                        pos = null;
                        break;
                    }
                    this.ranges[i] = ss;
                }
                int l = ss.length;
                CellRange[] areas = new CellRange[l];
                for (int i = 0; i < l; i++) {
                    int[] v = ss[i];
                    areas[i] = new CellRange(v[0], v[1], v[2], v[3]);
                }

                // A memory shortfall clears pos, which turns this path into a failure.
                if (!CellTextUtil.hasEnoughMemory(count, areas, true)) {
                    pos = null;
                }

                if (pos != null && !exceedsLimit(this.ranges)) {
                    for (int j = 0; j < count; j++) {
                        this.bindSheet(this.workBook, pos[j]);
                        // Rectangles marked in the selection are skipped; each other rectangle
                        // gets a range edit before it is filled.
                        for (int p = 0; p < this.selection.rectCount; ++p) {
                            if (!this.selection.isMarked(p)) {
                                int[] data = ss[p];
                                if (null != compoundEdit) {
                                    compoundEdit.addEdit(this.sheet.createRange(data[1],
                                            data[0], data[3], data[2]));
                                }
                                fillRegion(null, null, data[0], data[2], data[1], data[3]);
                            }
                        }
                    }
                    failed = false;
                } else {
                    failed = true;
                }
                flag = 1;
            } else if (this.selection.isSingleRect()) { // choice: a single line is the one-rect selection (mapIndex steps back on a one-row rect)
                // The hooks may move the span start and end; a negative value fails the fill.
                b = mapIndex(b, m);
                if (b >= 0 && (m = mapOffset(b, m)) >= 0) {
                    failed = fillRegion(this.workBook, pos, a, c, b, m);
                } else {
                    failed = true;
                }
                flag = 0;
            } else {
                // Stacked rectangles go through prepareSheetsRegion with c - a + 1 lines; any
                // other shape goes through prepareSheets.
                if (this.selection.isRectangular()) { // choice: stacked rects sharing the column span make the multi-line region
                    failed = this.prepareSheetsRegion(this.workBook, pos, c - a + 1);
                } else {
                    failed = this.prepareSheets(this.workBook, pos);
                }
                flag = 0;
            }
            // Shared static state and the painter are reset before the result is checked, so this
            // happens for failed fills too.
            operationFlags = 0;
            currentEdit = null;
            inOperation = false;
            resetState();
            if (failed) {
                return 0;
            }

            ((WorkBook) workBook).fireFunChanged(workBook.getSelectSheets(), valueRanges, Integer.valueOf(getFillMode()), 23, false, compoundEdit);
            // Only after success are the filled rectangles recalculated and the undo entry closed.
            applyRanges(this.bookName, pos, this.ranges);

            if (null != compoundEdit) {
                // Tracked changes counted during the fill go into one TrackRangeEdit, and the
                // counter and limit flag are reset.
                if (this.trackChanges) {
                    compoundEdit.addEdit(new TrackChanges.TrackRangeEdit(this.workBook, TrackChanges.addedCount));
                    TrackChanges.addedCount = 0;
                    TrackChanges.limitReached = false;
                }
                // Row heights, the per-sheet matrices and the outline state are added to the edit,
                // which is then ended and recorded under getDescription.
                compoundEdit.addEdit(RowHeightCalc.applyRowHeightOp(sheet, b, a, m, c,
                        CellTextUtil.getSelectionType(b, a, m, c),
                        b, a));
                compoundEdit.addEdit(monitor.withMatrices(this.ranges));
                compoundEdit.addEdit(OutlineHelper.createOutlineEdit(workBook, getFillMode()));
                compoundEdit.end();
                EditUndoHelper.recordEdit(compoundEdit, workBook, getDescription());
                CompoundEdit top = (CompoundEdit) EditUndoHelper.getUndoManager().editToBeUndone();
                int[] range;
                if (this.byRow) {
                    range = new int[]{
                            a, b, c, m
                    };
                } else {
                    range = new int[]{b, a, m, c};
                }
                // Unless the selection came from a paste, the undo entry gets the old single
                // selection and the new one, as {a, b, c, m} by row and {b, a, m, c} otherwise.
                if (!this.selection.fromPaste && top != null && cellRef != null && cellRef != range) {
                    ((SSStateEdit) top).setSelectVector(cellRef, range);
                }

                if (flag == 0) {
                    String.valueOf((char) getFillMode());
                    if (getLabel() != null) {
                        getLabel();
                    }
                }
                // onStep receives the mode code after the undo entry is recorded.
                onStep(getFillMode());
            }
            DataValidator.updateValidationCell(null, null, null, false, false);
        } finally {
            workBook.resetFlag(undoFlag);
        }
        return 1;
    }

    /**
     * Hook called in fillRegion for each sheet with the sheet count and the current index.
     */
    protected void onFillEnd(int count, int index) {
    }

    /**
     * Same checks as checkRanges, used by getRanges for entry sets without single cells; true
     * means a conflict.
     */
    protected boolean checkConflict(SheetView sheet, int[][] ranges) {
        for (int i = 0; i < ranges.length; i++) {
            int[] range = ranges[i];
            if (range[3] >= 0) {
                int a = range[1];
                int b = range[2];
                int c = range[0];
                int t = reverse ? b : a;
                int r = byRow ? t : c;
                int col = byRow ? c : t;
                CellRange region = findCellArea(sheet, r, col);
                if (region == null) {
                    if (reverse) {
                        b--;
                    } else {
                        a++;
                    }
                    if (canFillAt(sheet, c, a, b)) {
                        return true;
                    }
                } else {
                    int flag = reverse ? byRow ? 9 : 6 : 3;
                    if ((hitEdgeFlags & flag) != 0) {
                        return true;
                    }
                    if (computeExtent(ranges, range, region, c, a, b, i + 1)) return true;
                    int span = range[byRow ? 4 : 3];
                    if (reverse) {
                        b -= span;
                    } else {
                        a += span;
                    }
                    if (extendFill(sheet, c, a, b, range[3], range[4])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected int[][] buildRangeArray(int mode, int a, int b, int c) {
        int[] range = new int[]{mode, b, c, 1, 1};
        int n = a - mode + 1;
        int[][] result = new int[n][];
        result[0] = range;
        for (int i = n; --i > 0; ) {
            result[i] = (int[]) range.clone();
            result[i][0] = mode + i;
        }
        return result;
    }

    /**
     * Returns a one-element array holding computeBounds' result, which is null when nothing
     * remains after the skip.
     */
    protected int[][] buildRange(int mode, int a, int b, int c, int d) {
        return new int[][]{computeBounds(mode, a, b, c, d)};
    }

    /**
     * Per-line entries for a region; null when merge mode is on and checkRanges finds a conflict.
     */
    protected int[][] checkRangesAt(SheetView sheet, int pos, int flag, int start, int end) {
        int[][] ranges = buildRangeArray(pos, flag, start, end);
        return inMergeMode && checkRanges(sheet, ranges) ? null : ranges;
    }

    /**
     * Undo description: for CopyFill, one of two texts chosen by byRow; a general text for other
     * fills.
     */
    protected String getDescription() {
        return this instanceof CopyFill ? (byRow ? "向上填充" : "向左填充") : "填充";
    }

    /**
     * Stores a null cell explicitly where getCellAt finds none.
     */
    protected void clearIfEmpty(int row, int col) {
        if (sheet.getCellAt(row, col) == null) {
            sheet.storeCell(row, col, null);
        }
    }

    /**
     * Merge-mode check of entries that include single cells, returning true on a conflict; lines
     * are walked as groups of equal range[0]. Outside merged areas, the line's cells past the
     * source, and then each following entry of the same line, must be free of merged cells; a
     * consumed entry later in the group is a conflict. Inside an area, the cell must be the area's
     * top-left and its other lines must be listed; the rest must then break into whole blocks. A
     * consumed first entry skips its line.
     */
    protected boolean checkPartial(SheetView sheet, int[][] ranges) {
        outer:
        for (int i = 0; i < ranges.length; ) {
            int[] range = ranges[i];
            int mode = range[0];
            if (range[3] >= 0) {
                int start = range[1];
                int end = range[2];
                CellRange region = findCellArea(sheet, byRow ? start : mode, byRow ? mode : start);
                if (region == null) {
                    for (start++; !canFillAt(sheet, mode, start, end); start = range[1], end = range[2]) {
                        if (++i >= ranges.length) {
                            continue outer;
                        }
                        range = ranges[i];
                        if (range[0] != mode) {
                            continue outer;
                        }
                        if (range[3] < 0) {
                            return true;
                        }
                    }
                    return true;
                }
                if (exactHit && !computeExtent(ranges, range, region, mode, start, end, i + 1)) {
                    int rows = range[3];
                    int cols = range[4];
                    for (start += byRow ? cols : rows; !extendFill(sheet, mode, start, end, rows, cols);
                         start = range[1], end = range[2]) {
                        if (++i >= ranges.length) {
                            continue outer;
                        }
                        range = ranges[i];
                        if (range[0] != mode) {
                            continue outer;
                        }
                        if (range[3] < 0) {
                            return true;
                        }
                    }
                    return true;
                }
                return true;
            }
            while (++i < ranges.length && ranges[i][0] == mode) ;
        }
        return false;
    }

    /**
     * Writes the cached currentCell through setCellRaw.
     */
    protected void setCellAt(int col, int row) {
        setCellRaw(col, row, currentCell);
    }

    protected boolean isCancelled() {
        return checkCancel();
    }

    /**
     * True when any merge area overlaps any column-first rectangle in ranges.
     */
    protected boolean hasCellsIn(SheetView sheet, int[][] ranges) {
        Vector<CellRange> regions = sheet.getMergeAreas();
        if (regions != null) {
            for (int i = regions.size(); i-- > 0; ) {
                CellRange region = regions.get(i);
                for (int j = ranges.length; j-- > 0; ) {
                    int[] range = ranges[j];
                    if (range[0] <= region.getEndColumn() && range[2] >= region.getStartColumn()) {
                        if (range[1] <= region.getEndRow() && range[3] >= region.getStartRow()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Number of source cells that buildRange skips; 0 also makes computeValues skip none.
     */
    protected int getStep() {
        return 1;
    }

    /**
     * Loads a cell into the cache, binding the workbook's current sheet when none is bound. A cell
     * of type 2822144 supplies its own attribute index; other cells take the sheet's index at that
     * position. With no cell, the index stays -1.
     */
    protected CellAttribute loadCell(int row, int col) {
        if (sheet == null) {
            sheet = workBook.getSheet();
        }
        CellAttribute cell = sheet.getCell(col, row);
        currentValue = cell == null ? null : cell.getCellValue();
        cellAttrIndex = -1;
        if (cell != null) {
            cellAttrIndex = ((DoorsObject) cell).getDoorsObjectType() == 2822144 ? cell.getAttrIndex() : sheet.getCellAttrIndex(col, row);
        }
        currentCell = cell;
        return cell;
    }

    /**
     * Like loadCell but through getCellAt: only a type 2822144 cell sets an attribute index, and
     * an absent cell clears currentValue.
     */
    protected CellAttribute loadCellRaw(int row, int col) {
        currentCell = sheet.getCellAt(col, row);
        cellAttrIndex = -1;
        if (currentCell != null) {
            currentValue = currentCell.getCellValue();
            if (((DoorsObject) currentCell).getDoorsObjectType() == 2822144) {
                cellAttrIndex = currentCell.getAttrIndex();
            }
        } else {
            currentValue = null;
        }
        return currentCell;
    }

    /**
     * Runs canFill over the whole selection, passing true for both the byRow and reverse
     * arguments.
     */
    protected boolean checkCancel() {
        return canFill(bookName, sheet, selection.rects, true, true);
    }

    /**
     * Frees the selection and the cached cell references; after this, execute returns 0 because
     * the selection is null.
     */
    protected void release() {
        if (selection != null) {
            selection.release();
            selection = null;
        }
        sheet = null;
        currentCell = null;
        currentValue = null;
    }
}
