/*
 * Keeps the workbook's tables, each a FilterDoor, in a map keyed by sheet and then by normalized
 * name, and keeps them in step with sheet edits. The public constructor loads a sheet's stored
 * table ids and registers the handler once per workbook; funChanged routes each edit to the tables
 * it touches, and applyEvent handles copy and move events 15 and 16 between sheets. Lookups such
 * as getTables, findTableAt and nextFreeRow read the shared tablesBySheet map, and putTable,
 * removeTable and renameTable change it. save writes the surviving tables' objectId values back
 * into sheet property 210/16.
 */
package emo.ss.filter2;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.format.CellFormatUtil;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.simpletext.autocorrect.TextListUtil;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.recalc.RecalcEngine;
import emo.sheet.BookListener;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.sheet.SheetInfo;
import emo.ss1.attr.RangeMerger;
import emo.style.TextStyle;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TableFunction implements BookListener, FunctionHandler {
    /**
     * Workbook whose function slot 10 and name manager this handler is tied to; save walks its
     * sheets.
     */
    private Workbook workbook;
    /**
     * Per-sheet tables: inner Hashtable maps a name, converted to half-width and lower case, to
     * its FilterDoor. Null until the first putTable and again after dispose, and a sheet's entry
     * is dropped once its last table is removed, so getTables returns null rather than an empty
     * collection.
     */
    private Hashtable<SheetView, Hashtable> tablesBySheet;
    /**
     * Counter for generated names, only ever increased, so one instance never hands out the same
     * generated name twice.
     */
    private int nextTableNumber = 1;

    /**
     * Looks up an existing handler in workbook function slot 10 and registers itself only when
     * there is none. Either way it loads the sheet's stored tables into the handler now in use.
     * Other code builds one just for this side effect.
     */
    public TableFunction(SheetView p_SheetView) {
        this.workbook = p_SheetView.getWorkbook();
        // When a handler already exists, this new object is not registered, and the loaded tables
        // go into the existing handler instead.
        TableFunction v_TableFunction = (TableFunction) workbook.getFunction(10);
        if (v_TableFunction == null) {
            workbook.registerFunListener(this);
            attachToModel(workbook);
        }

        // The sheet property holds table ids when it is an int array; any other value loads no
        // tables.
        Object v_Result = p_SheetView.getSheetProperty(210, 16);

        if (v_Result instanceof int[]) {
            int[] v_intValue = (int[]) v_Result;
            for (int i = 0; i < v_intValue.length; i++) {
                // Only ids of 250 or more are turned into FilterDoor tables; smaller values are
                // skipped.
                if (v_intValue[i] >= 250) {
                    if (v_TableFunction != null) {
                        // putTable with notify true, so loading stored tables does not mark the
                        // sheet changed.
                        v_TableFunction.putTable(new FilterDoor(p_SheetView, v_intValue[i], v_TableFunction), true);
                    } else {
                        putTable(new FilterDoor(p_SheetView, v_intValue[i], this), true);
                    }
                }
            }
        }
    }

    /**
     * Package-level constructor for a bare workbook: it always registers itself and links to the
     * name manager, without loading any sheet's tables.
     */
    TableFunction(Workbook book) {
        this.workbook = book;
        workbook.registerFunListener(this);
        attachToModel(book);
    }

    /**
     * 将fun注册到名称管理器上
     */
    private void attachToModel(Workbook mod) {
        // Uses the workbook's name manager in slot 3, building one when missing, and makes this
        // handler its external provider so table names can be resolved through it.
        NamedRangeManager rangeManage = (NamedRangeManager) mod.getFunction(3);
        if (rangeManage == null) {
            rangeManage = new NamedRangeManager(mod);
        }
        rangeManage.setExternalProvider(this);
    }

    /**
     * 事件处理
     */
    @Override
    public void funChanged(FunEvent event, CompoundEdit edit) {
        // Only these event types are handled; every other type returns at once with no change.
        int eventType = event.getType();
        if (eventType != 10 && eventType != 11 && eventType != 12 && eventType != 13 && eventType != 14 && eventType != 15 && eventType != 16 && eventType != 19 && eventType != 20 && eventType != 23 && eventType != 28)
            return;
        Object param = event.getParam();
        CellRange[] ranges;
        // For type 12 the affected ranges can come in the event parameter instead of getRanges.
        if (eventType == 12 && param instanceof CellRange[])
            ranges = (CellRange[]) param;
        else {
            ranges = event.getRanges();
        }
        // Only events with exactly one range and one sheet are processed; a multi-range or
        // multi-sheet edit leaves every table untouched.
        if (ranges == null || ranges.length > 1) {
            return;
        }
        CellRange range = ranges[0];

        SheetView[] sheets = event.getSheets();
        if (sheets == null || sheets.length > 1) {
            return;
        }
        SheetView sheet = sheets[0];
        // Copy and move events go to applyEvent before the range corners are read, because they
        // need source and destination ranges.
        if (eventType == 15 || eventType == 16) {
            applyEvent(event, edit);
            return;
        }

        int topRow = range.getStartRow();
        int bottomRow = range.getEndRow();
        int leftCol = range.getStartColumn();
        int rightCol = range.getEndColumn();
        // Tables are copied into a separate Vector first, because removeTable changes the
        // Hashtable whose values view getTables returns; removing while iterating that view
        // directly would make its iterator fail.
        Vector<FilterDoor> allTable = new Vector<>();
        Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables != null) {
            for (FilterDoor el : tables) {
                if (el == null) {
                    continue;
                }
                allTable.add(el);
            }
        }

        for (int i = 0; i < allTable.size(); i++) {
            FilterDoor table = allTable.get(i);
            // Every case below branches on this relation code of the table to the edited
            // rectangle; getRelation computes it.
            int relation = table.getRelation(sheet, topRow, leftCol, bottomRow, rightCol);
            switch (eventType) {
                case 10:
                    // Relation 1 removes the whole table and records a GroupUndoEdit so the
                    // removal can be undone.
                    if (relation == 1) {
                        edit.addEdit(new GroupUndoEdit(table.manager, table, false));
                        this.removeTable(table);
                        break;
                    }
                    // Rebuilds column values only when the edit starts at or above the table's
                    // first row under relation 0, or exactly on it under relation 2.
                    if (relation == 0 && topRow <= table.getRange().getStartRow() || relation == 2 && topRow == table.getRange().getStartRow()) {
                        if (relation == 0) {
                            // Clamps the rebuilt columns to the table. Example: an edit over
                            // columns 0..10 on a table spanning columns 2..5 rebuilds columns 2..5
                            // only.
                            leftCol = Math.max(leftCol, table.getRange().getStartColumn());
                            rightCol = Math.min(rightCol, table.getRange().getEndColumn());
                        }
                        table.rebuildValues(edit, leftCol, rightCol, 2);
                    }
                    break;
                case 11:
                    if (relation == 1 || relation == 2) {
                        // The disable step is logged into the compound edit, so undo turns the
                        // table back on.
                        table.setEnabledWithLog(false, edit);
                    }
                    break;
                case 12:
                    if (relation == 1) {
                        // Unlike case 10, this goes through removeTable with the edit, which also
                        // records the reference change and the filter state.
                        this.removeTable(table, edit);
                        break;
                    }
                    if (relation == 0 && topRow <= table.getRange().getStartRow() || relation == 2 && topRow == table.getRange().getStartRow()) {
                        table.rebuildValues(edit, leftCol, rightCol, 1);
                    }
                    break;
                case 13:
                case 14:
                    // For a move whose relation is 0, 1 or 2, the source workbook gets a handler
                    // if it lacks one. The object is built only for its constructor's registration
                    // and loading.
                    if (event.isMove() && relation <= 2) {
                        SheetView sourceSheet = event.getSourceSheets()[0];
                        if (sourceSheet.getOwner().getFunction(10) == null) {
                            new TableFunction(sourceSheet);
                        }
                    }
                    break;
                case 19:
                    // When auto-expansion is on and the table accepts the new area, the range
                    // grows, and continue moves to the next table, skipping the header rebuild
                    // below.
                    if (TextListUtil.isAutoExpandEnabled() && table.canExtendRange(topRow, bottomRow, leftCol, rightCol)) {
                        table.adjustRangeOnInsert(topRow, bottomRow, leftCol, rightCol, edit, true);
                        continue;
                    }
                    if (topRow == table.getRange().getStartRow() && relation == 2) {
                        table.rebuildValues(edit, leftCol, rightCol, 3);
                    }
                    break;
                case 20: {
                    if (!event.isMove()) {
                        CellRange tableRange = table.getRange();
                        // 表头行被改动时重建列值
                        if (table.showsHeaderRow() && range.overlap(tableRange.r0(), tableRange.c0(), tableRange.r0(), tableRange.c1())) {
                            table.rebuildValues(edit, leftCol, rightCol, 3);
                        }
                    }
                    if (param == null) {
                        return;
                    }
                    // The table's filter area is shifted or resized to match the edited rectangle.
                    table.updateFilterRange(sheet, topRow, leftCol, bottomRow, rightCol, edit, event.isMove());
                    break;
                }
                case 23: {
                    CellRange tableRange = table.getRange();
                    int vt;
                    // The parameter may be a single Integer or an int array whose first element is
                    // the value and whose second, when it is 3, stops all handling of the event.
                    if (param instanceof Integer) {
                        vt = (Integer) param;
                    } else if (param instanceof int[]) {
                        int[] values = (int[]) param;
                        if (values.length > 1 && values[1] == 3) {
                            return;
                        }
                        vt = values[0];
                    } else {
                        vt = 0;
                    }
                    boolean forDelete = false;
                    // Values 163, 0 and 2, or no usable parameter, count as a delete for the
                    // checks below.
                    if (vt == 163 || vt == 0 || vt == 2) {
                        forDelete = true;
                    }

                    if (tableRange.overlap(topRow, leftCol, bottomRow, rightCol)) {
                        // A delete that starts on the last row of a table that has a total row
                        // ends all handling of the event.
                        if (forDelete && table.hasTotalRow && topRow == tableRange.getEndRow()) {
                            return;
                        }
                        // Grows the table only when the edit reaches past its bottom or right
                        // edge. Example: table rows 2..10 and edit rows 9..12 give 12 > 10, so
                        // extendRangeByRows runs.
                        if (bottomRow > tableRange.getEndRow() || rightCol > tableRange.getEndColumn()) {
                            table.extendRangeByRows(topRow, leftCol, bottomRow, rightCol, forDelete, event.isMove(), edit);
                        }
                    }
                    break;
                }
                case 28: {
                    // Edit coordinates come from the event ranges, while the sheet and the four
                    // range corners are swapped to the source range for the relation checks below.
                    int editTopRow = event.getRanges()[0].getStartRow();
                    int editLeftCol = event.getRanges()[0].getStartColumn();
                    int editBottomRow = event.getRanges()[0].getEndRow();
                    int editRightCol = event.getRanges()[0].getEndColumn();
                    sheet = event.getSourceSheets()[0];
                    CellRange sourceRange = event.getSourceRanges()[0];
                    topRow = sourceRange.r0();
                    leftCol = sourceRange.c0();
                    bottomRow = sourceRange.r1();
                    rightCol = sourceRange.c1();
                    // Relation 2 between the table and the source range, with auto-expansion on,
                    // extends the table's columns to the right over the edited area.
                    if (TextListUtil.isAutoExpandEnabled() && table.getRelation(sheet, topRow, leftCol, bottomRow, rightCol) == 2) {
                        table.extendColumnsRight(leftCol, editTopRow, editLeftCol, editBottomRow, editRightCol, edit);
                    }

                    int editRelation = table.getRelation(sheet, topRow, leftCol, editBottomRow, editRightCol);
                    // The check mixes the source top-left with the edit's bottom-right. The range
                    // refreshes only for tables that have a header row, that stand in relation 0,
                    // 1 or 2 to that rectangle, and whose start row is at or above the source top.
                    if (table.hasHeaderRow && editRelation < 3 && topRow >= table.getRange().getStartRow()) {
                        table.refreshRange(topRow, leftCol, editBottomRow, editRightCol, edit);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles event types 15 and 16. Tables on the source sheet come from the source workbook's
     * own handler, which may be a different instance from this one, and the destination sheet's
     * tables come from this handler. The method pairs merged tables with their shifted ranges,
     * updates or merges destination tables, and copies table formatting to the destination when
     * nothing there overlaps.
     */
    private void applyEvent(FunEvent event, CompoundEdit edit) {
        SheetView sheetView = event.getSourceSheets()[0];
        TableFunction tableFun = (TableFunction) sheetView.getOwner().getFunction(10);
        CellRange range = event.getSourceRanges()[0];
        int insertRow1 = range.getStartRow();
        int insertRow2 = range.getEndRow();
        int insertCol1 = range.getStartColumn();
        int insertCol2 = range.getEndColumn();
        Vector<FilterDoor> allTable = new Vector<>();

        Collection<FilterDoor> tables = null;
        if (tableFun != null) {
            tables = tableFun.getTables(sheetView);
        }
        if (tables != null) {
            for (FilterDoor el : tables) {
                if (el == null) {
                    continue;
                }
                int relation = el.getRelation(sheetView, insertRow1, insertCol1, insertRow2, insertCol2);
                // Only source tables in relation 0, 1 or 2 to the source range take part.
                if (relation < 3) {
                    allTable.add(el);
                }
            }
        }
        int type = -1;
        Object obj = event.getParam();
        if(obj != null) {
            // The parameter must be an Integer when present; type stays -1 when it is null.
            type = (Integer) obj;
        }
        // Flat list of pairs: even index holds the CellRange of a merged table at the destination,
        // odd index the FilterDoor returned by mergeFilter.
        Vector<Object> destTableList = new Vector<>();
        Vector<FilterDoor> resizeTables = new Vector<>();
        CellRange[] srcRanges = event.getRanges();
        SheetView[] srcSheets = event.getSheets();
        if (srcSheets == null) {
            return;
        }
        if (srcRanges == null || srcRanges.length > 1) {
            return;
        }
        SheetView destSheet = srcSheets[0];
        CellRange srcRange = srcRanges[0];
        int srcRows1 = srcRange.getStartRow();
        int srcCols1 = srcRange.getStartColumn();
        int srcRows2 = srcRange.getEndRow();
        int srcCols2 = srcRange.getEndColumn();

        int eventID = event.getType();
        for (int i = 0; i < allTable.size(); ++i) {
            // Only type 15, or type 16 without a move, reaches the body; a moved type 16 skips
            // every table.
            if ((eventID != 16 || event.isMove()) && eventID != 15) {
                continue;
            }

            FilterDoor table = allTable.get(i);
            FilterDoor fd = table.mergeFilter(sheetView, destSheet, eventID, insertRow1, insertCol1, insertRow2, insertCol2, edit);
            if (fd != null) {
                CellRange r = fd.getRange();
                // Shifts the merged range by the offset between the source and destination
                // corners. Example: source corner row 5 column 2, merged range starting at row 6
                // column 3 with 4 rows and 3 columns, destination corner row 20 column 10: result
                // rows 21..24, columns 11..13.
                int row1 = (r.getStartRow() - insertRow1) + srcRows1;
                int col1 = (r.getStartColumn() - insertCol1) + srcCols1;
                int row2 = row1 + r.getRowCount() - 1;
                int col2 = col1 + r.getColumnCount() - 1;
                destTableList.add(new CellRange(row1, col1, row2, col2));
                destTableList.add(fd);
            }

            if (!event.isMove()) {
                // On a copy, relation 1 makes sure the destination workbook has a handler, and
                // relation 2 queues the table for formatting copy at the end.
                int relation = table.getRelationToRange(sheetView, range);
                if (relation == 1 && destSheet.getOwner().getFunction(10) == null) {
                    new TableFunction(destSheet);
                } else if (relation == 2) {
                    resizeTables.add(table);
                }
            }
        }

        Vector<FilterDoor> destTables = new Vector<>();
        Collection<FilterDoor> tables2 = this.getTables(destSheet);
        if (tables2 != null) {
            for (FilterDoor table2 : tables2) {
                // A destination table whose range equals the source range is left alone.
                if (table2 == null || table2.getRange().equals(range)) {
                    continue;
                }
                if (event.isMove()) {
                    if (table2.getRelation(sheetView, insertRow1, insertCol1, insertRow2, insertCol2) != 1) {
                        // 与所有目标表都相交时才更新筛选区域
                        boolean allOverlap = true;
                        // With no recorded pairs this loop does nothing, so allOverlap stays true
                        // and the filter range is updated.
                        for (int k = 0; k < destTableList.size() / 2; ++k) {
                            CellRange srcRect2 = (CellRange) destTableList.get(k * 2);
                            FilterDoor destTable = (FilterDoor) destTableList.get(k * 2 + 1);
                            int relation = table2.getRelation(destTable.getSheet(), srcRect2.getStartRow(), srcRect2.getStartColumn(), srcRect2.getEndRow(), srcRect2.getEndColumn());
                            if (relation > 2) {
                                allOverlap = false;
                                break;
                            }
                        }
                        if (allOverlap) {
                            table2.updateFilterRange(destSheet, srcRows1, srcCols1, srcRows2, srcCols2, edit, event.isMove());
                            continue;
                        }
                    }
                } else {
                    // On a copy, a destination table in relation 0 or 2 to the pasted area has its
                    // cells merged again with the flags set.
                    int relation = table2.getRelation(table2.getSheet(), srcRows1, srcCols1, srcRows2, srcCols2);
                    if (relation == 0 || relation == 2) {
                        CellRange r2 = table2.getRange();
                        RangeMerger.mergeCellsWithFlags(table2.getSheet(), r2.getStartRow(), r2.getStartColumn(), r2.getEndRow(), r2.getEndColumn(), true);
                    }
                }

                CellRange r2 = table2.getRange();
                table2.refreshHeader(srcRange);
                // Only destination tables whose range equals the source rectangle exactly go on
                // for processRangeChanges and the copy check.
                if (insertRow1 == r2.r0() && insertRow2 == r2.r1() && insertCol1 == r2.c0() && insertCol2 == r2.c1()) {
                    destTables.add(table2);
                }
            }
        }

        // Range changes apply only when the parameter is missing or is 0.
        if (type == 0 || obj == null) {
            boolean hasChange = false;
            for (int i = 0; i < destTables.size(); ++i) {
                FilterDoor table3 = destTables.get(i);
                if (eventID == 16) {
                    boolean needSkip = false;

                    for (int l = 0; l < destTableList.size() / 2; ++l) {
                        // For type 16, tables that mergeFilter itself returned are skipped so they
                        // are not processed twice.
                        if (table3 == (FilterDoor) destTableList.get(l * 2 + 1)) {
                            needSkip = true;
                        }
                    }

                    if (needSkip) {
                        continue;
                    }
                }

                // The processed area keeps the source range's size, anchored at the destination
                // corner.
                int insertCol2R = srcCols1 + range.getColumnCount() - 1;
                boolean changed = table3.processRangeChanges(destTableList, destSheet, srcRows1, srcCols1, srcRows1 + range.getRowCount() - 1, insertCol2R, edit, event.isMove());
                // Together these branches make hasChange true once any table reports a change.
                if (!hasChange && !changed) {
                    hasChange = false;
                } else {
                    hasChange = true;
                }
            }

            // When no table changed on a copy, each merged table broadcasts the edit over its
            // destination range.
            if (!hasChange && !event.isMove()) {
                for (int m = 0; m < destTableList.size() / 2; ++m) {
                    FilterDoor aTableList = (FilterDoor) destTableList.get(m * 2 + 1);
                    CellRange pairRange = (CellRange) destTableList.get(m * 2);
                    aTableList.broadcastRangeEdit(eventID, destSheet, pairRange.getStartRow(), pairRange.getStartColumn(), pairRange.getEndRow(), pairRange.getEndColumn(), srcRange, edit);
                }
            }
        }

        boolean copyRet = true;

        // copyRet ends true only when every collected destination table is in relation 3 or more
        // to the pasted area; once one overlaps, it stays false.
        for (int i = 0; i < destTables.size(); ++i) {
            if (copyRet) {
                FilterDoor strcpyRet = destTables.get(i);
                int relation = strcpyRet.getRelation(destSheet, srcRows1, srcCols1, srcRows1 + range.getRowCount() - 1, srcCols1 + range.getColumnCount() - 1);
                if (relation < 3) {
                    copyRet = false;
                } else {
                    copyRet = true;
                }
            }
        }

        if (copyRet && resizeTables.size() != 0) {
            // Formatting is copied from queued source tables only for parameter values 0, 2, -1 or
            // 3 on a copy; relation is passed so copyFormatting knows how the table meets the
            // copied area.
            if ((type == 0 || type == 2 || type == -1 || type == 3) && !event.isMove()) {
                for (int i = 0; i < resizeTables.size(); ++i) {
                    if (resizeTables.get(i) != null) {
                        FilterDoor filter = resizeTables.get(i);
                        int relation = filter.getRelation(sheetView, insertRow1, insertCol1, insertRow2, insertCol2);
                        filter.copyFormatting(destSheet, insertRow1, insertCol1, insertRow2, insertCol2, srcRows1, srcCols1, relation);
                    }
                }
            }
        }
    }

    /**
     * Slot number under which workbooks store this handler; other code finds it through
     * getFunction(10).
     */
    @Override
    public int getFunID() {
        return 10;
    }

    /**
     * Returns the first row below every table whose columns meet the band left..right, or row
     * itself if that is larger. Example: row 5 and a table on rows 3..10, columns 2..4 with band
     * 0..3 gives 11; a table on columns 6..8 is ignored.
     */
    public int nextFreeRow(SheetView sheet, int row, int left, int right) {
        Collection<FilterDoor> tables = getTables(sheet);
        if (tables == null) {
            return row;
        }

        int result = row;
        for (FilterDoor table : tables) {
            if (table == null) {
                continue;
            }

            CellRange range = table.getRange();
            if (range == null) {
                continue;
            }

            if (range.c0() > right
                    || range.c1() < left) {
                continue;
            }

            int rowIndex = range.getEndRow() + 1;
            if (result < rowIndex) {
                result = rowIndex;
            }
        }
        return result;
    }

     /**
      * Same rule turned sideways: the first column right of every table whose rows meet
      * top..bottom, never less than column.
      */
     public int nextFreeColumn(SheetView sheet, int column, int top, int bottom) {
        Collection<FilterDoor> tables = getTables(sheet);
        if (tables == null) {
            return column;
        }

        int result = column;
        for (FilterDoor table : tables) {
            if (table == null) {
                continue;
            }

            CellRange range = table.getRange();
            if (range == null) {
                continue;
            }

            if (range.r0() > bottom
                    || range.r1() < top) {
                continue;
            }

            int columnIndex = range.getEndColumn() + 1;
            if (result < columnIndex) {
                result = columnIndex;
            }
        }
        return result;
    }

    @Override
    public void save() {
        // Only sheets that already have property 210/16 are rewritten; sheets where it is null are
        // left as they are.
        Collection<SheetView> sheets = workbook.getSheetVector();
        Iterator<SheetView> it = sheets.iterator();
        while (it.hasNext()) {
            SheetView sheet = it.next();

            int[] oldPos = (int[]) sheet.getSheetProperty(210, 16);

            if (oldPos != null) {
                int[] newPos = null;
                Collection<FilterDoor> tables = getTables(sheet);
                if (tables != null) {
                    newPos = new int[tables.size()];
                    Iterator<FilterDoor> tableItor = tables.iterator();

                    int i = 0;
                    while (tableItor.hasNext()) {
                        // Ids are written in the iteration order of the Hashtable values view, not
                        // in order of creation.
                        newPos[i++] = tableItor.next().objectId;
                    }
                }
                // Each stored id that no longer belongs to a table has its row cleared on the
                // sheet.
                for (int oldInscd : oldPos) {
                    boolean need = true;
                    if (newPos != null) {
                        for (int newInscd : newPos) {
                            if (oldInscd == newInscd) {
                                need = false;
                                break;
                            }
                        }
                    }
                    if (need) {
                        sheet.clearRow(oldInscd);
                    }
                }
                // Stores the current ids, or null when the sheet has no tables left.
                sheet.setSheetProperty(210, 16, newPos);
            }
        }
    }

    @Override
    public void checkViewStatus(SheetView p_SheetView, CellRange[] p_Range, int operationFlag, int p_Param) {

    }

    /**
     * True when two or more tables stand in relation 0 or 1 to the rectangle.
     */
    boolean hasMultipleTables(final SheetView sheet, final int r1,
                              final int c1, final int r2, final int c2) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return false;
        }
        int i = 0;
        for (final FilterDoor table : tables) {
            if (table == null) {
                continue;
            }
            final int relation = table.getRelation(sheet, r1, c1, r2, c2);
            if (relation != 0 && relation != 1) {
                continue;
            }
            ++i;
        }
        return i > 1;
    }

    /**
     * True when any table's relation to the rectangle equals the given code exactly.
     */
    boolean hasTableWithResult(final SheetView sheet, final int r1,
                               final int c1, final int r2, final int c2, final int result) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return false;
        }
        for (final FilterDoor table : tables) {
            if (table != null && table.getRelation(sheet, r1, c1, r2, c2) == result) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lookup goes through getTableByName across every sheet; the sheet argument is not used.
     */
    public boolean hasTable(final SheetView sheet, final String name) {
        return this.getTableByName(name) != null;
    }

    /**
     * Relation values below 3 count as overlap here and in findTableOverlapping.
     */
    public boolean hasOverlappingTable(final SheetView sheet, final int r1,
                                       final int c1, final int r2, final int c2) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return false;
        }
        for (final FilterDoor table : tables) {
            if (table != null && table.getRelation(sheet, r1, c1, r2, c2) < 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first table, in Hashtable order, whose containsRange accepts the rectangle;
     * findCellStyle passes a single cell here.
     */
    public FilterDoor findTableAt(final emo.book.model.Sheet sheet, final int r1, final int c1,
                                   final int r2, final int c2) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return null;
        }
        for (final FilterDoor table : tables) {
            if (table != null && table.containsRange(r1, c1, r2, c2)) {
                return table;
            }
        }
        return null;
    }

    public FilterDoor findTableOverlapping(final SheetView sheet, final int r1,
                                            final int c1, final int r2, final int c2) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return null;
        }
        for (final FilterDoor table : tables) {
            if (table != null && table.getRelation(sheet, r1, c1, r2, c2) < 3) {
                return table;
            }
        }
        return null;
    }

    /**
     * Uses matchesRange instead of getRelation, returning the first table in iteration order that
     * accepts it.
     */
    public FilterDoor findTableContaining(final SheetView sheet, final int r1, final int c1,
                                           final int r2, final int c2) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return null;
        }
        for (final FilterDoor table : tables) {
            if (table != null && table.matchesRange(r1, c1, r2, c2)) {
                return table;
            }
        }
        return null;
    }

    void addTable(final FilterDoor table) {
        this.putTable(table, false);
    }

    /**
     * Names are keyed after half-width conversion and lower-casing, so two names differing only in
     * case or width share a key and the later table replaces the earlier one. The sheet is marked
     * changed only when notify is false, as it is from addTable.
     */
    void putTable(final FilterDoor table, final boolean notify) {
        if (this.tablesBySheet == null) {
            final Hashtable v = new Hashtable();
            v.put(CellFormatUtil.toHalfWidth(table.getName()).toLowerCase(), table);
            (this.tablesBySheet = new Hashtable<SheetView, Hashtable>()).put(table.getSheet(), v);
        } else {
            Hashtable v = this.tablesBySheet.get(table.getSheet());
            if (v == null) {
                v = new Hashtable();
                this.tablesBySheet.put(table.getSheet(), v);
            }
            v.put(CellFormatUtil.toHalfWidth(table.getName()).toLowerCase(), table);
        }
        if (!notify) {
            table.getSheet().markChanged(65536L);
        }
    }

    public void removeTable(final FilterDoor table) {
        this.removeTable(table, null);
    }

    public void removeTable(final FilterDoor table, final CompoundEdit edit) {
        if (this.tablesBySheet == null) {
            return;
        }
        // The table is recalculated, its reference text replaced, and recalculated again, so
        // formulas that point at it are reevaluated after it leaves.
        RecalcEngine.recalcTargets(table.getSheet().getWorkbook(), table, false, false);
        table.setReferenceText(table.getSheet().getWorkbook(), "=*NAME?");
        RecalcEngine.recalcTargets(table.getSheet().getWorkbook(), table, true, false);
        if (edit != null) {
            // The group undo entry is recorded before the filter is turned off, so undo restores
            // the filter state and the table in reverse order.
            edit.addEdit(new GroupUndoEdit(this, table, false));
        }
        if (table.hasFilterData()) {
            if (edit != null) {
                edit.addEdit(new PropertyUndoEdit(table, true, 5));
            }
            table.setEnabled(false);
        }
        final Hashtable v = this.tablesBySheet.get(table.getSheet());
        if (v != null) {
            v.remove(CellFormatUtil.toHalfWidth(table.getName()).toLowerCase());
            // The table is unregistered only when its sheet still has a map; an empty map is
            // dropped so getTables returns null.
            table.unregister();
            if (v.isEmpty()) {
                this.tablesBySheet.remove(table.getSheet());
            }
        }
        table.getSheet().markChanged(65536L);
    }

    /**
     * True when any table's filter data reports a non-empty hides array.
     */
    public boolean hasHiddenRows(final SheetView sheet) {
        final Collection<FilterDoor> tables = this.getTables(sheet);
        if (tables == null) {
            return false;
        }
        for (final FilterDoor table : tables) {
            if (table == null || table.getFilterData() == null) {
                continue;
            }
            final int[] rows = table.getFilterData().getHides();
            if (rows != null && rows.length > 0) {
                return true;
            }
        }
        return false;
    }

    public TextStyle findCellStyle(final SheetView sheet, final int r, final int c) {
        final FilterDoor table = this.findTableAt(sheet, r, c, r, c);
        // Null when no table contains the cell; otherwise the style that table gives row r.
        return (table != null) ? table.getRowStyle(r) : null;
    }

    public Collection<FilterDoor> getTables(final emo.book.model.Sheet sheet) {
        if (this.tablesBySheet == null) {
            return null;
        }
        final Hashtable v = this.tablesBySheet.get(sheet);
        return (v == null) ? null : v.values();
    }

    public FilterDoor getTableByName(final String name) {
        if (this.tablesBySheet == null) {
            return null;
        }
        // The name is normalized as in putTable; sheets are searched in Hashtable order and the
        // first match wins.
        final String lowerCase = CellFormatUtil.toHalfWidth(name).toLowerCase();
        final Iterator<Hashtable> iterator = this.tablesBySheet.values().iterator();
        while (iterator.hasNext()) {
            final Hashtable hashtable = iterator.next();
            if (hashtable != null) {
                final FilterDoor filterDoor = (FilterDoor) hashtable.get(lowerCase);
                if (filterDoor != null) {
                    return filterDoor;
                }
            }
        }
        return null;
    }

    public boolean isTableNameUsed(final Workbook workbook, final String name) {
        final NamedRangeManager function = (NamedRangeManager) workbook.getFunction(3);
        // Checks the name manager, not tablesBySheet, so any name already known there blocks
        // reuse.
        return function != null && function.hasRangeOnSheet((SheetView) null, name);
    }

    String newTableName(final Workbook workbook) {
        // Skips past taken names and then post-increments. Example: with the counter at 1 and the
        // names for 1 and 2 taken, it returns the name for 3 and leaves the counter at 4.
        while (this.isTableNameUsed(workbook, "\u8868" + this.nextTableNumber)) {
            ++this.nextTableNumber;
        }
        return "\u8868" + this.nextTableNumber++;
    }

    public void renameTable(final String oldName, final String newName) {
        this.renameTable(oldName, newName, "");
    }

    /**
     * Renames in every sheet map holding the old key: each entry is re-keyed under the normalized
     * new name, and the third argument is stored as its description.
     */
    public void renameTable(final String oldName, final String newName, final String school) {
        if (this.tablesBySheet == null) {
            return;
        }
        final String lowerCase = CellFormatUtil.toHalfWidth(oldName).toLowerCase();
        final Iterator<Hashtable> iterator = this.tablesBySheet.values().iterator();
        while (iterator.hasNext()) {
            final Hashtable hashtable = iterator.next();
            final FilterDoor filterDoor = (FilterDoor) hashtable.get(lowerCase);
            if (filterDoor != null) {
                hashtable.remove(lowerCase);
                filterDoor.setName(newName);
                filterDoor.setDescription(school);
                hashtable.put(CellFormatUtil.toHalfWidth(newName).toLowerCase(), filterDoor);
            }
        }
    }

    @Override
    public void dispose() {
        if (this.tablesBySheet == null) {
            return;
        }
        // After this every lookup returns null or false until putTable builds a new map.
        this.tablesBySheet.clear();
        this.tablesBySheet = null;
    }

    @Override
    public void bookChanged(final SheetInfo info, final CompoundEdit edit) {
        if (this.tablesBySheet == null || this.tablesBySheet.isEmpty()) {
            return;
        }
        // Index 3 drops the listed sheets' table maps directly, with no undo entry; other indices
        // are ignored.
        if (info.getIndex() == 3) {
            final SheetView[] items = info.getItems();
            for (int i = items.length - 1; i >= 0; --i) {
                this.tablesBySheet.remove(items[i]);
            }
        }
    }

    /**
     * Never blocks an operation: it returns null for every event.
     */
    @Override
    public Object canOperate(FunEvent event, boolean test, int flag) {
        return null;
    }

}
