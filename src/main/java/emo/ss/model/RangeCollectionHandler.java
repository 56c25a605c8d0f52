/*
 * Keeps one sheet's list of MergeRange objects, each a set of CellRange areas with a ModelList of
 * items, and reshapes that list as cells are inserted, deleted, moved, filled, pasted or erased.
 * The handler registers itself with its SheetView, and funChanged routes each FunEvent by type to
 * a record method or to a fill or paste routine. Most shift paths rebuild the list from
 * sheet.getDataRanges() through private helpers that move, split or shrink areas in place, then
 * pass the result to setRanges, which reinitializes ConditionalFormatter for the sheet. Undo runs
 * through SnapshotEdit, which swaps a deep copy of the whole list, and RangeEdit, which swaps one
 * range's areas. save stores every range's record and deletes stored ids that are no longer
 * listed.
 */
package emo.ss.model;

import com.android.a.a.ae;
import com.javax.swing.SwingUtilities;

import emo.commonkit.CellTextUtil;
import app.doors.AttributeTable;
import app.doors.CellRange;
import emo.simpletext.model.edit.AbstractEdit;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.sheet.data.Formula;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.data.CellFactory;
import emo.ss.model.data.GradientData;
import emo.ss.model.data.ExtendedModel;
import emo.ss.model.data.ModelItem;
import emo.ss.model.data.ModelList;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.undo.ExtendEdit;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.ss1.attr.SheetRangeHelper;

import java.util.Vector;

/**
 * 区域数组处理类。
 */
public class RangeCollectionHandler implements FunctionHandler {

    /**
     * The sheet that owns the records behind the ranges; the inner edits also mark it changed
     * after each swap.
     */
    private SheetView sheet;
    /**
     * Live list of ranges. It stays null until the loading constructor, setRanges, addRanges or
     * appendRanges fills it, and dispose sets it back to null. Undo edits replace it wholesale
     * through setRanges rather than editing it.
     */
    public Vector<MergeRange> ranges;

    /**
     * Registers a handler with no ranges; ranges stays null until a later setRanges, addRanges or
     * appendRanges call, as copyRangesTo does right after creating one.
     */
    public RangeCollectionHandler(SheetView sheet) {
        this.sheet = sheet;
        sheet.addFunctionHandler(this);
    }

    /**
     * Loads ranges from stored records. obj must be an int[] of record ids, since the cast throws
     * ClassCastException for anything else. Each id whose record has at least six fields becomes
     * one MergeRange, in id order.
     */
    public RangeCollectionHandler(SheetView sheet, Object obj) {
        this.sheet = sheet;
        sheet.addFunctionHandler(this);
        int[] ids = (int[]) obj;
        int len = ids.length;
        // With 100 ids or fewer, duplicates are all kept; only longer lists pay for the
        // containsRange scan, which compares each new range with every one already added.
        boolean b = len > 100;//如果区域数组大于一百，则排除重复的区域数组对象
        ranges = new Vector<MergeRange>(len);
        for (int i = 0; i < len; i++) {
            // The record is fetched here only to test it for null and count its fields; the
            // MergeRange below reads the sheet's record store again with the same id.
            Object[] o = sheet.getRecord(ids[i]);
            // 少于6个字段的数据不加载
            if (o != null && o.length >= 6) {
                MergeRange m = new MergeRange(sheet.getRecord(), ids[i]);
                if (!b || !containsRange(m)) {
                    ranges.add(m);
                }
            }
        }
        // Runs once after the loop, even when no id produced a range and the list is empty.
        CellFactory.initialize(sheet);
    }

    // 插入列：右移受影响的区域，列号上限16383
    private MergeRange copyRangesShiftedColumns(int startColumn, int count, int startRow, int endRow, MergeRange mr) {
        // Inserts count columns at startColumn, in place on mr's areas, and returns mr itself.
        // startRow and endRow give a row band, or -1 for whole columns; with a band, only the
        // band's rows of an area move and the rest is split off unshifted. Areas come from the
        // array read at the start, so pieces appended during the loop are not visited again.
        // Example without a band, inserting 2 columns at 3: area columns 4..5 becomes 6..7, area
        // 2..5 becomes 2..7, and ends past 16383 are clamped.
        CellRange[] areas = mr.getRects();
        for (int i = 0; i < areas.length; i++) {
            CellRange cr = areas[i];
            int c0 = cr.c0();
            int c1 = cr.c1();
            // An area qualifies unless it spans every column from 0 to 16383, lies wholly left of
            // the insertion, or misses the row band. startColumn may equal the area's end column
            // plus one, so columns inserted just right of an area widen it: area 2..5 with an
            // insert at 6 ends at 5 + count.
            if ((c0 != 0 || c1 != 16383) && startColumn <= cr.getEndColumn() + 1
                    && (startRow < 0 || startRow <= cr.getEndRow() && endRow >= cr.getStartRow())) {
                // The band covers only part of the area's rows, so the area is cut: the part
                // inside the band is shifted and the parts outside keep their old columns as new
                // areas.
                if (startRow >= 0 && (startRow > cr.getStartRow() || endRow < cr.getEndRow())) {
                    // The band starts at or above the area's top and ends inside it: rows below
                    // endRow stay as cr2, and cr shrinks to the rows up to endRow before it is
                    // shifted.
                    if (startRow <= cr.getStartRow()) {
                        CellRange cr2 = new CellRange(endRow + 1, c0, cr.getEndRow(), c1);
                        // getRects is read again instead of reusing areas, so pieces appended for
                        // earlier areas in this loop stay in the array when it grows.
                        CellRange[] newRanges = mr.getRects();
                        CellRange[] tmp = new CellRange[newRanges.length + 1];
                        System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                        tmp[newRanges.length] = cr2;
                        // The start column moves only when the insertion is at or left of it;
                        // inserting inside the area keeps its start and only pushes the end right.
                        if (startColumn < c0 + 1) {
                            int tmp2 = c0 + count;
                            tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                            cr.setStartColumn(tmp2);
                        }
                        int tmp2 = c1 + count;
                        tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                        cr.setEndColumn(tmp2);
                        cr.setEndRow(endRow);
                        mr.setRects(tmp);
                    } else if (endRow >= cr.getEndRow()) {
                        CellRange cr2 = new CellRange(cr.getStartRow(), c0, startRow - 1, c1);
                        CellRange[] newRanges = mr.getRects();
                        CellRange[] tmp = new CellRange[newRanges.length + 1];
                        System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                        tmp[newRanges.length] = cr2;
                        if (startColumn < c0 + 1) {
                            int tmp2 = c0 + count;
                            tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                            cr.setStartColumn(tmp2);
                        }
                        int tmp2 = c1 + count;
                        tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                        cr.setEndColumn(tmp2);
                        cr.setStartRow(startRow);
                        mr.setRects(tmp);
                    } else {
                        CellRange cr2 = new CellRange(cr.getStartRow(), c0, startRow - 1, c1);
                        CellRange cr3 = new CellRange(endRow + 1, c0, cr.getEndRow(), c1);
                        CellRange[] newRanges = mr.getRects();
                        CellRange[] tmp = new CellRange[newRanges.length + 2];
                        System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                        tmp[newRanges.length] = cr2;
                        tmp[newRanges.length + 1] = cr3;
                        if (startColumn < c0 + 1) {
                            int tmp2 = c0 + count;
                            tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                            cr.setStartColumn(tmp2);
                        }
                        int tmp2 = c1 + count;
                        tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                        cr.setEndColumn(tmp2);
                        cr.setStartRow(startRow);
                        cr.setEndRow(endRow);
                        mr.setRects(tmp);
                    }
                } else {
                    // No band, or the band covers every row of the area, so the whole area shifts
                    // or widens.
                    if (startColumn < c0 + 1) {
                        int tmp2 = c0 + count;
                        tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                        cr.setStartColumn(tmp2);
                    }
                    int tmp2 = c1 + count;
                    tmp2 = tmp2 > 16383 ? 16383 : tmp2;
                    cr.setEndColumn(tmp2);
                }
            }
        }
        return mr;
    }

    /**
     * Inserts len whole rows at start into every range of the sheet's getDataRanges list through
     * shiftRangeRows, which changes the ranges in place. The result is built walking backwards, so
     * it holds the same non-null ranges in reverse order. A missing list returns null.
     */
    private Vector<MergeRange> insertRowsInRanges(SheetView sheet, int start, int len) {
        Vector<MergeRange> ranges = sheet.getDataRanges(); // choice: the sheet's MergeRange list is its rule-range collection (getDataRanges)
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr != null) {
                ret.add(shiftRangeRows(start, len, -1, -1, mr));
            }
        }
        return ret;
    }

    /**
     * Handles a fill that has no source ranges; fillType 160 changes nothing. For fillType 0, a
     * range that covers the fill's first cell or touches the row just above the fill is reset
     * through changeRange to the fill's rows, with its columns narrowed to where the fill meets
     * the range's first and last columns. Example: fill rows 5..9, columns 0..4, and a range
     * spanning columns 1..3 give bounds rows 5..9, columns 1..3. When no range matched, or for any
     * other type, the fill area is erased through eraseRangeWithEdit instead.
     */
    private void applyFillEdit(CellRange range, int fillType, CompoundEdit edit) {
        if (fillType == 160) {
            return;
        }
        Vector<MergeRange> ranges = this.ranges;
        int size = 0;
        if (ranges != null)
            size = ranges.size();
        // An empty or missing list returns before anything is erased or recorded.
        if (size == 0)
            return;
        int startRow = range.r0();
        int startColumn = range.c0();
        int endRow = range.r1();
        int endColumn = range.c1();
        int rowc = range.getRowCount();
        int colc = range.getColumnCount();
        boolean erase = true;
        if (fillType == 0) {
            for (int i = 0; i < size; i++) {
                MergeRange mr = ranges.get(i);
                if (mr.overlapLevel(startRow, startColumn, startRow, startColumn) > 0
                        || mr.overlapLevel(startRow - 1, startColumn, startRow - 1, endColumn) > 0) {
                    changeRange(mr, startRow, Math.max(startColumn, mr.getFirstColumn()),
                            endRow, Math.min(endColumn, mr.getLastColumn()), edit);
                    erase = false;
                }
            }
        }
        if (erase) {
            eraseRangeWithEdit(startRow, startColumn, rowc, colc, edit);
        }
    }

    /**
     * For each range, overlapWith(destRange) picks the case. A result of 2 resets the range to
     * range's bounds. A result of 1, with destRange starting on range's first row and ending above
     * its last row, repeats the range's first area downward. Other values leave the range alone.
     * range is erased from the list only when no entry returned 1 or 2.
     */
    private void applyFillSeries(CellRange range, CellRange destRange, boolean rowMode, CompoundEdit edit) {
        Vector<MergeRange> ranges = this.ranges;
        int size = 0;
        if (ranges != null)
            size = ranges.size();
        if (size == 0)
            return;
        boolean erase = true;
        for (int i = 0; i < size; i++) {
            MergeRange cr = ranges.get(i);
            // The bounds are reread from range on every pass because the narrowing to the first
            // area below changes these locals.
            int startRow = range.r0();
            int startColumn = range.c0();
            int endRow = range.r1();
            int endColumn = range.c1();
            int contain = cr.overlapWith(destRange);
            if (contain == 2) {
                changeRange(cr, startRow, startColumn, endRow, endColumn, edit);
                erase = false;
            }
            if (contain == 1) {
                boolean merge = destRange.r0() == startRow && destRange.r1() < endRow;
                CellRange[] ranges2 = cr.getRects();
                if (ranges2 != null && ranges2.length > 0 && merge) {
                    int rowc = destRange.getRowCount();
                    // times counts how many more whole copies of destRange's rows fit in range
                    // after the first. Example: range rows 0..9 (10 rows) and destRange rows 0..2
                    // (rowc 3) give times (10 - 3) / 3 = 2, so the loop below runs j = 1..3 and
                    // offsets the narrowed bounds by 3, 6 and 9 rows.
                    int times = (range.getRowCount() - rowc) / rowc;
                    // Bounds are narrowed to the range's first area, so each repeat keeps that
                    // area's width and height inside range.
                    if (ranges2[0].c0() > startColumn)
                        startColumn = ranges2[0].c0();
                    if (ranges2[0].c1() < endColumn)
                        endColumn = ranges2[0].c1();
                    if (ranges2[0].r0() > startRow)
                        startRow = ranges2[0].r0();
                    if (ranges2[0].r1() < endRow)
                        endRow = ranges2[0].r1();
                    // 按源区域的行数向下重复
                    for (int j = 1; j <= times + 1; j++) {
                        int addRow = rowc * j;
                        // Every step goes through changeRange on the same range, so with an edit
                        // each step records its own RangeEdit.
                        changeRange(cr, addRow + startRow, startColumn, addRow + endRow, endColumn, edit);
                    }
                }
                erase = false;
            }
        }
        if (erase) {
            eraseRangeWithEdit(range.r0(), range.c0(), range.getRowCount(), range.getColumnCount(), edit);
        }
    }

    /**
     * Registers a handler for sv when the selection touches any of this handler's areas. It does
     * nothing when sv.findFunctionItem(4) finds an item, 4 being the id getFunID returns. At most
     * one handler is created, because the search stops at the first overlapping area.
     */
    private void markOverlappingRanges(CellRange selRange, SheetView sv) {
        if (sv.findFunctionItem(4) != null)
            return;
        int startRow = selRange.r0();
        int startColumn = selRange.c0();
        int endRow = selRange.r1();
        int endColumn = selRange.c1();

        Vector<MergeRange> ranges = this.ranges;
        int size = ranges != null ? ranges.size() : 0;
        for (int i = 0; i < size; i++) {
            CellRange[] ranges2 = ranges.get(i).getRects();
            for (int j = ranges2.length - 1; j >= 0; j--) {
                if (ranges2[j].overlap(startRow, startColumn, endRow, endColumn)) {
                    // The new handler holds no ranges; the constructor only registers it with sv.
                    new RangeCollectionHandler(sv);
                    return;
                }
            }
        }
    }

    /**
     * Copies ranges along with pasted cells. Ranges are read from dstSheet's list, cut to
     * copyRange, and recreated at dstRange positions in this handler's list, repeated to tile
     * dstRange. srcWbs is dstSheet's workbook and destWbs is this sheet's. Copy types other than
     * 0, 3 and 8 leave the list alone.
     */
    private void pasteRanges(CellRange dstRange, SheetView dstSheet, CellRange copyRange, int copyType, boolean transpose, CompoundEdit edit) {
        if (dstSheet == null)
            return;
        if (SheetRangeHelper.isTrackingChanges(sheet.getWorkbook())) // twin: RangePaste2 skips this handler's eraseRange while the book tracks changes
            return;
        if (copyType != 0 && copyType != 3 && copyType != 8)
            return;
        //源范围
        int r1 = copyRange.r0();
        int c1 = copyRange.c0();
        int rc1 = copyRange.getRowCount();
        int cc1 = copyRange.getColumnCount();
        //目标范围
        int r2 = dstRange.r0();
        int c2 = dstRange.c0();
        int rc2 = dstRange.getRowCount();
        int cc2 = dstRange.getColumnCount();

        Vector<MergeRange> ranges = this.ranges;
        int size = 0;
        if (ranges != null)
            size = ranges.size();
        //判断是否有区域同时包含源和目标范围
        boolean inSrcDst = false;
        // If some range's areas contain both the whole copy area and the whole destination, the
        // destination is not erased, so pasting inside a single range leaves that range whole.
        for (int i = 0; i < size; i++) {
            CellRange[] ranges2 = ranges.elementAt(i).getRects();
            if (CellClipboard.containsRange(r1, c1, copyRange.getEndRow(), copyRange.getEndColumn(), ranges2)
                    && CellClipboard.containsRange(r2, c2, dstRange.getEndRow(), dstRange.getEndColumn(), ranges2)) {
                inSrcDst = true;
                break;
            }
        }
        //不被包含 则需要清除目标范围之内的区域
        if (!inSrcDst) {
            eraseRangeWithEdit(r2, c2, rc2, cc2, edit);
        }

        Vector<MergeRange> ranges3 = dstSheet.getDataRanges();
        int size3 = 0;
        if (ranges3 != null)
            size3 = ranges3.size();
        // Erasing comes first, so the destination is cleared even when the other sheet has no
        // ranges to copy.
        if (size3 == 0)
            return;

        //目标范围内源范围重复的行数和列数
        int rowg = transpose ? rc2 / cc1 : rc2 / rc1;
        if (rowg <= 0)
            rowg = 1;
        int colg = transpose ? cc2 / rc1 : cc2 / cc1;
        if (colg <= 0)
            colg = 1;
        // Type 3 also counts a partial tile: rc2 = 5 and rc1 = 2 give 2 full tiles plus 1.
        if (copyType == 3) {
            if ((transpose ? rc2 % cc1 : rc2 % rc1) > 0)
                rowg++;
            if ((transpose ? cc2 % rc1 : cc2 % cc1) > 0)
                colg++;
        }

        Workbook destWbs = sheet.getWorkbook();
        Workbook srcWbs = dstSheet.getWorkbook();
        boolean b = srcWbs == destWbs;//true表示同一个工作簿
        int idBase = ConditionalFormatter.getMaxPriority(sheet); // choice: twin of FillUtil:375 (copied rules' sort order, which getId/setId are, raised by the target's highest priority)
        Vector<MergeRange> areaList = new Vector<MergeRange>();

        for (int i = 0; i < size3; i++) {
            MergeRange cr = ranges3.get(i);
            CellRange[] ranges2 = cr.getRects();
            // rowTimes restarts at rowg for each range, because a spanning area below can reduce
            // it to 1.
            int rowTimes = rowg;
            for (int j = 0; j < ranges2.length; j++) {
                CellRange area = ranges2[j];
                // rect takes the area's start column, start row, column count and row count, in
                // that order, and the copy area is given to computeIntersection in the same order.
                // Passing a clone leaves rect itself unchanged by the call for the tests below. A
                // result with c or d at 0 is skipped.
                ae rect = new ae(area.c0(), area.r0(), area.getColumnCount(), area.getRowCount());
                ae inter = SwingUtilities.computeIntersection(c1, r1, cc1, rc1, (ae) rect.clone());
                if (inter.c == 0 || inter.d == 0)
                    continue;
                // Decides how far the piece stretches. When the area covers the whole copy area
                // and there is more than one tile, the else branch stretches the piece over all of
                // dstRange and copies it once. Otherwise, an area spanning the copy area's rows is
                // stretched over dstRange's rows when rowTimes is not 1, and one spanning its
                // columns is stretched across when colg is above 1. When neither stretch applies
                // and the paste is transposed, the piece swaps its two extents.
                if (rowTimes == 1 && colg == 1 || rect.a > c1 || rect.b > r1 || rect.a + rect.c < c1 + cc1
                        || rect.b + rect.d < r1 + rc1) {
                    // Example: copy area rows 0..1, columns 0..1, a destination 6 rows tall and 2
                    // columns wide (rowg 3, colg 1), and an area rows 0..9 in column 0. The area
                    // spans the copy rows but not its columns, so one piece 6 rows tall replaces
                    // three 2-row copies.
                    if (colg == 1 || rect.a > c1 || rect.a + rect.c < c1 + cc1) {
                        if (rowTimes != 1 && rect.b <= r1 && rect.b + rect.d >= r1 + rc1) {
                            inter.d = rc2;
                            rowTimes = 1;
                        } else if (transpose) {
                            int c = inter.c;
                            inter.c = inter.d;
                            inter.d = c;
                        }
                    } else {
                        inter.c = cc2;
                        colg = 1;
                    }
                } else {
                    //区域覆盖整个源范围，直接扩展到整个目标范围
                    inter.c = cc2;
                    inter.d = rc2;
                    rowTimes = 1;
                    colg = 1;
                }
                // Pieces never extend past dstRange's column or row count.
                inter.c = inter.c > cc2 ? cc2 : inter.c;
                inter.d = inter.d > rc2 ? rc2 : inter.d;
                for (int m = 0; m < rowTimes; m++) {
                    // This offset moves a copy-area row to its tile; without transpose it is m *
                    // rc1 + r2 - r1. Example: r1 = 2, r2 = 10, rc1 = 3 and tile m = 1 give 11, so
                    // a piece starting on row 3 lands on row 14.
                    int targetRowIndex;
                    if (transpose)
                        targetRowIndex = m * cc1 + r2 + inter.a - c1 - inter.b;
                    else
                        targetRowIndex = m * rc1 + r2 - r1;
                    for (int n = 0; n < colg; n++) {
                        int targetColumnIndex;
                        if (transpose)
                            targetColumnIndex = c2 + n * rc1 + inter.b - r1 - inter.a;
                        else
                            targetColumnIndex = c2 + n * cc1 - c1;
                        // A new clone of the range's ModelList is taken for every tile, before its
                        // formulas, attribute indexes and sort orders are changed.
                        ModelList ml = (ModelList) cr.getData().clone();
                        ModelItem[] mi = ml.getModels();
                        if (mi == null)
                            continue;
                        // rowShift and colShift equal the tile's target row and column, computed
                        // further down, minus the area's start row and column, so formulas move by
                        // the same distance as the piece.
                        int rowShift = inter.b + targetRowIndex - rect.b;
                        int colShift = targetColumnIndex + inter.a - rect.a;
                        for (int k = mi.length - 1; k >= 0; k--) { // choice: the 8-argument offsetFormula is shiftFormulaTokens, as FillUtil calls it for the same items
                            if (mi[k].getStartColor() instanceof Formula) {
                                mi[k].setStartColor(FormulaUtil.shiftFormulaTokens((Formula) mi[k].getStartColor(), rowShift, colShift,
                                        sheet, rect.b, rect.a, false, true));
                            }
                            if (mi[k].getEndColor() instanceof Formula) {
                                mi[k].setEndColor(FormulaUtil.shiftFormulaTokens((Formula) mi[k].getEndColor(), rowShift, colShift,
                                        sheet, rect.b, rect.a, false, true));
                            }
                            // Besides the start and end values, GradientData carries a formula
                            // value and ExtendedModel two formula slots, 2 and 3, and each of
                            // these is shifted the same way.
                            if (mi[k] instanceof GradientData) {
                                GradientData fmi = (GradientData) mi[k];
                                if (fmi.getValue() instanceof Formula) {
                                    fmi.setValue(FormulaUtil.shiftFormulaTokens((Formula) fmi.getValue(), rowShift, colShift,
                                            sheet, rect.b, rect.a, false, true));
                                }
                            } else if (mi[k] instanceof ExtendedModel) {
                                ExtendedModel imi = (ExtendedModel) mi[k];
                                if (imi.getSlotValue(2) instanceof Formula) {
                                    imi.setSlot(2, FormulaUtil.shiftFormulaTokens((Formula) imi.getSlotValue(2), rowShift, colShift,
                                            sheet, rect.b, rect.a, false, true));
                                }
                                if (imi.getSlotValue(3) instanceof Formula) {
                                    imi.setSlot(3, FormulaUtil.shiftFormulaTokens((Formula) imi.getSlotValue(3), rowShift, colShift,
                                            sheet, rect.b, rect.a, false, true));
                                }
                            }
                            if (!b) {
                                // 将对象属性改为目标工作表的属性索引
                                int mergedAttrIndex = AttributeTable.mergeAtWithDefault(srcWbs.getSharedAttrLib(),
                                        destWbs.getSharedAttrLib(), 268435484, mi[k].getIndex(), 0);
                                mi[k].setIndex(mergedAttrIndex);
                            }
                            // idBase is added to every item of every tile, so repeated tiles share
                            // one raised sort order.
                            mi[k].setSortOrder(mi[k].getSortOrder() + idBase);
                        }
                        int targetRow = inter.b + targetRowIndex;
                        int targetColumn = inter.a + targetColumnIndex;
                        // On the same sheet, a piece that already lies inside the source range's
                        // own areas is not added again; when the ranges come from another sheet,
                        // every piece is added.
                        if (!CellClipboard.containsRange(targetRow, targetColumn, targetRow + inter.d - 1,
                                targetColumn + inter.c - 1, ranges2) || dstSheet != sheet) {
                            areaList.add(new MergeRange(targetRow, targetColumn, inter.d, inter.c, ml));
                        }
                    }
                }
            }
        }
        // With an edit, a ValidationEdit over this list is recorded and the pieces then go through
        // addRanges, which clips the existing ranges. Without one, when isRangeContained(ranges3,
        // areaList) is false the pieces are only appended, with no clipping and no setRanges call;
        // when it is true they go through addRanges.
        if (edit != null) {
            edit.addEdit(new ExtendEdit.ValidationEdit(sheet, this.ranges, 1));
        } else if (!CellClipboard.isRangeContained(ranges3, areaList)) {
            appendRanges(areaList);
            return;
        }
        addRanges(areaList);
    }

    /**
     * Type 2: takes a snapshot of the list for undo, then inserts each event area's rows across
     * the whole sheet width. Each pass rebuilds the list from sheet.getDataRanges(), so the areas
     * are applied one after another.
     */
    private void recordRowShiftEdit(CellRange[] range, CompoundEdit edit) {
        if (edit != null)
            edit.addEdit(new SnapshotEdit(this));
        for (int i = 0; i < range.length; i++)
            setRanges(insertRowsInRanges(sheet, range[i].r0(), range[i].getRowCount()));
    }

    /**
     * Duplicate test used by the loading constructor. A range counts as present when an entry
     * already added has equal data and the same areas. It compares with every entry in the list
     * the constructor has just created.
     */
    private boolean containsRange(MergeRange m) {
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            MergeRange mr = ranges.get(i);
            if (mr.getData().equals(m.getData()) && mr.sameRects(m.getRects())) {
                return true;
            }
        }
        return false;
    }

    // 删除列：左移或截短受影响的区域
    private MergeRange shiftRangeColumnsBack(int startColumn, int xShift, int startRow, int endRow, MergeRange mr) {
        // Deletes xShift columns from startColumn, changing mr's areas in place; the row band
        // works as in the insert case, with -1 meaning whole columns. It returns null when mr's
        // only area falls inside the deletion, and callers then release the record. Example for
        // deleting columns 3..4: area 6..8 becomes 4..6, area 1..3 becomes 1..2, and area 3..4 is
        // removed.
        int endColumn = startColumn + xShift - 1;//删除的结束列号
        CellRange[] ranges = mr.getRects();
        for (int i = ranges.length - 1; i >= 0; i--) {
            CellRange cr = ranges[i];
            int startColumn2 = cr.c0();
            int endColumn2 = cr.c1();
            int colCount = endColumn2 - startColumn2 + 1;
            // Skips areas wholly left of the deletion and areas that miss the row band.
            if (startColumn > cr.getEndColumn()
                    || startRow >= 0 && (startRow > cr.getEndRow() || endRow < cr.getStartRow()))
                continue;
            if (startColumn2 >= startColumn && endColumn2 > endColumn) {
                // An area that starts after the last deleted column moves left by xShift. With a
                // row band it is split first, as in the insert case.
                if (startColumn2 > endColumn) {
                    if (startRow >= 0 && (startRow > cr.getStartRow() || endRow < cr.getEndRow())) {
                        if (startRow <= cr.getStartRow()) {
                            CellRange cr2 = new CellRange(endRow + 1, startColumn2, cr.getEndRow(), endColumn2);
                            CellRange[] newRanges = mr.getRects();
                            CellRange[] tmp = new CellRange[newRanges.length + 1];
                            System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                            tmp[newRanges.length] = cr2;
                            cr.setStartColumn(startColumn2 - xShift);
                            cr.setEndColumn(endColumn2 - xShift);
                            cr.setEndRow(endRow);
                            mr.setRects(tmp);
                        } else if (endRow >= cr.getEndRow()) {
                            CellRange cr2 = new CellRange(cr.getStartRow(), startColumn2, startRow - 1, endColumn2);
                            CellRange[] newRanges = mr.getRects();
                            CellRange[] tmp = new CellRange[newRanges.length + 1];
                            System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                            tmp[newRanges.length] = cr2;
                            cr.setStartColumn(startColumn2 - xShift);
                            cr.setEndColumn(endColumn2 - xShift);
                            cr.setStartRow(startRow);
                            mr.setRects(tmp);
                        } else {
                            CellRange cr2 = new CellRange(cr.getStartRow(), startColumn2, startRow - 1, endColumn2);
                            CellRange cr3 = new CellRange(endRow + 1, startColumn2, cr.getEndRow(), endColumn2);
                            CellRange[] newRanges = mr.getRects();
                            CellRange[] tmp = new CellRange[newRanges.length + 2];
                            System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                            tmp[newRanges.length] = cr2;
                            tmp[newRanges.length + 1] = cr3;
                            cr.setStartColumn(startColumn2 - xShift);
                            cr.setEndColumn(endColumn2 - xShift);
                            cr.setStartRow(startRow);
                            cr.setEndRow(endRow);
                            mr.setRects(tmp);
                        }
                    } else {
                        cr.setStartColumn(startColumn2 - xShift);
                        cr.setEndColumn(endColumn2 - xShift);
                    }
                } else {
                    // The area starts inside the deletion and runs past it, so what remains moves
                    // to startColumn. Example: area 4..8 with columns 3..4 deleted keeps columns
                    // 5..8, which become 3..6.
                    cr.setStartColumn(startColumn);
                    cr.setEndColumn(startColumn + (endColumn2 - endColumn) - 1);
                }
            } else if (startColumn2 >= startColumn && endColumn2 <= endColumn) {
                //区域整个在删除范围内，移除这个区域
                if (ranges.length == 1) {
                    // A range whose only area is deleted yields null instead of an empty array.
                    return null;
                }
                CellRange[] newRanges = mr.getRects();
                CellRange[] tmp = new CellRange[newRanges.length - 1];
                // Builds the shorter array by identity, skipping exactly the area being removed.
                for (int k = 0, n = 0; k < newRanges.length && n < tmp.length; k++) {
                    if (newRanges[k] != cr)
                        tmp[n++] = newRanges[k];
                }
                mr.setRects(tmp);
            } else if (startColumn2 < startColumn && endColumn2 >= endColumn) {
                // The deletion lies inside the area, which loses xShift columns from its end: area
                // 1..8 minus columns 3..4 becomes 1..6.
                cr.setEndColumn(startColumn2 + (colCount - xShift) - 1);
            } else if (startColumn2 < startColumn && endColumn2 < endColumn && endColumn2 >= startColumn) {
                // The area's tail overlaps the start of the deletion, so it is cut back to end
                // just before startColumn.
                cr.setEndColumn(startColumn - 1);
            }
        }
        return mr;
    }

    /**
     * Deletes len whole rows at start from every range in the sheet's getDataRanges list. A range
     * that loses all its areas is released from the sheet's record store and left out of the
     * result, which lists the remaining ranges in reverse order.
     */
    private Vector<MergeRange> deleteRowsInRanges(SheetView sheet, int start, int len) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr == null)
                continue;
            MergeRange shifted = removeRangeRows(start, len, -1, -1, mr);
            if (shifted != null) {
                ret.add(shifted);
            } else {
                mr.release(sheet.getRecord());//移除区域
            }
        }
        return ret;
    }

    /**
     * Inserts rowc rows at startRow within columns startColumn..startColumn + colc - 1. Ranges
     * with an area that overlaps those columns and whose last row is at least startRow - 1 are
     * shifted through shiftRangeRows; the others are kept as they are. Inserting right under an
     * area's last row therefore extends it.
     */
    private Vector<MergeRange> collectRangesInColumns(SheetView sheet, int startRow, int startColumn, int rowc, int colc) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        int endColumn = colc + startColumn - 1;
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr == null)
                continue;
            boolean intersect = false;
            for (CellRange cr : mr.getRects()) {
                if (startRow <= cr.getEndRow() + 1 && startColumn <= cr.getEndColumn() && endColumn >= cr.getStartColumn()) {
                    intersect = true;
                    break;
                }
            }
            if (intersect)
                ret.add(shiftRangeRows(startRow, rowc, startColumn, endColumn, mr));
            else
                ret.add(mr);
        }
        return ret;
    }

    /**
     * Type 3: first erases each event area with a recorded snapshot, then deletes its rows across
     * the whole sheet width.
     */
    private void recordColumnDeleteEdit(CellRange[] range, CompoundEdit edit) {
        recordEdits(range, edit);
        for (int i = 0; i < range.length; i++)
            setRanges(deleteRowsInRanges(sheet, range[i].r0(), range[i].getRowCount()));
    }

    // 插入行：下移受影响的区域，行号上限1048575
    private MergeRange shiftRangeRows(int start, int len, int startColumn, int endColumn, MergeRange mr) {
        // Inserts len rows at start, in place on mr's areas, limited to columns
        // startColumn..endColumn when startColumn >= 0. Areas covering every row from 0 to 1048575
        // are skipped, as are areas ending more than one row above start. Example with 2 rows and
        // area 5..9: an insert at 10 makes it 5..11, because an insert right below it counts; an
        // insert at 5 moves it to 7..11; an insert at 7 stretches it to 5..11. Ends are clamped at
        // 1048575.
        CellRange[] ranges = mr.getRects();
        for (int i = 0; i < ranges.length; i++) {
            CellRange cr = ranges[i];
            int startRow = cr.getStartRow();
            int endRow = cr.getEndRow();
            if ((startRow == 0 && endRow == 1048575) || start > cr.getEndRow() + 1)
                continue;
            if (startColumn >= 0 && (startColumn > cr.getEndColumn() || endColumn < cr.getStartColumn()))
                continue;
            // The band covers only some of the area's columns, so the band part moves down and the
            // columns outside keep their rows as new areas appended to mr.
            if (startColumn >= 0 && (startColumn > cr.getStartColumn() || endColumn < cr.getEndColumn())) {
                if (startColumn <= cr.getStartColumn()) {
                    CellRange cr2 = new CellRange(startRow, endColumn + 1, endRow, cr.getEndColumn());
                    CellRange[] newRanges = mr.getRects();
                    CellRange[] tmp = new CellRange[newRanges.length + 1];
                    System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                    tmp[newRanges.length] = cr2;
                    if (start < startRow + 1) {
                        int tmp2 = startRow + len;
                        tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                        cr.setStartRow(tmp2);
                    }
                    int tmp2 = endRow + len;
                    tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                    cr.setEndRow(tmp2);
                    cr.setEndColumn(endColumn);
                    mr.setRects(tmp);
                } else if (endColumn >= cr.getEndColumn()) {
                    CellRange cr2 = new CellRange(startRow, cr.getStartColumn(), endRow, startColumn - 1);
                    CellRange[] newRanges = mr.getRects();
                    CellRange[] tmp = new CellRange[newRanges.length + 1];
                    System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                    tmp[newRanges.length] = cr2;
                    if (start < startRow + 1) {
                        int tmp2 = startRow + len;
                        tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                        cr.setStartRow(tmp2);
                    }
                    int tmp2 = endRow + len;
                    tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                    cr.setEndRow(tmp2);
                    cr.setStartColumn(startColumn);
                    mr.setRects(tmp);
                } else {
                    // The band lies strictly inside the area, so the left and right pieces stay
                    // and the middle moves. Example: area columns 0..9 with band columns 3..5
                    // leaves columns 0..2 and 6..9 on their old rows.
                    CellRange cr2 = new CellRange(startRow, cr.getStartColumn(), endRow, startColumn - 1);
                    CellRange cr3 = new CellRange(startRow, endColumn + 1, endRow, cr.getEndColumn());
                    CellRange[] newRanges = mr.getRects();
                    CellRange[] tmp = new CellRange[newRanges.length + 2];
                    System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                    tmp[newRanges.length] = cr2; //左边
                    tmp[newRanges.length + 1] = cr3; //右边
                    if (start < startRow + 1) {
                        int tmp2 = startRow + len;
                        tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                        cr.setStartRow(tmp2);
                    }
                    int tmp2 = endRow + len;
                    tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                    cr.setEndRow(tmp2);
                    cr.setStartColumn(startColumn);
                    cr.setEndColumn(endColumn);
                    mr.setRects(tmp);
                }
            } else {
                if (start < startRow + 1) {
                    int tmp2 = startRow + len;
                    tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                    cr.setStartRow(tmp2);
                }
                int tmp2 = endRow + len;
                tmp2 = tmp2 > 1048575 ? 1048575 : tmp2;
                cr.setEndRow(tmp2);
            }
        }
        return mr;
    }

    /**
     * Inserts len whole columns at start into every range of the sheet's getDataRanges list,
     * through copyRangesShiftedColumns with no row band. The result holds the same non-null ranges
     * in reverse order.
     */
    private Vector<MergeRange> copyRangesShiftedRows(SheetView sheet, int start, int len) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr != null) {
                ret.add(copyRangesShiftedColumns(start, len, -1, -1, mr));
            }
        }
        return ret;
    }

    /**
     * Deletes rowc rows at startRow within columns startColumn..startColumn + colc - 1. A range
     * goes to removeRangeRows only when an area overlaps those columns and ends at or below
     * startRow, so, unlike insertion, an area ending just above is untouched. Ranges left with no
     * area are released from the record store and dropped.
     */
    private Vector<MergeRange> collectRangesInRows(SheetView sheet, int startRow, int startColumn, int rowc, int colc) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        int endColumn = startColumn + colc - 1;
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr == null)
                continue;
            boolean intersect = false;
            for (CellRange cr : mr.getRects()) {
                if (startRow <= cr.getEndRow() && startColumn <= cr.getEndColumn() && endColumn >= cr.getStartColumn()) {
                    intersect = true;
                    break;
                }
            }
            if (intersect) {
                MergeRange shifted = removeRangeRows(startRow, rowc, startColumn, endColumn, mr);
                if (shifted != null) {
                    ret.add(shifted);
                } else {
                    mr.release(sheet.getRecord());
                }
            } else {
                ret.add(mr);
            }
        }
        return ret;
    }

    /**
     * Type 4: takes a snapshot for undo, then inserts each event area's columns at its first
     * column across all rows.
     */
    private void recordRowInsertEdit(CellRange[] range, CompoundEdit edit) {
        if (edit != null)
            edit.addEdit(new SnapshotEdit(this));
        for (int i = 0; i < range.length; i++)
            setRanges(copyRangesShiftedRows(sheet, range[i].c0(), range[i].getColumnCount()));
    }

    // 删除行：上移或截短受影响的区域
    private MergeRange removeRangeRows(int start, int xShift, int startColumn, int endColumn, MergeRange mr) {
        // Deletes xShift rows from start in mr's areas, limited to a column band when startColumn
        // >= 0; a range whose only area falls in the deletion returns null. Example for deleting
        // rows 10..12: area 15..20 becomes 12..17, area 11..20 becomes 10..17, area 8..20 becomes
        // 8..17, area 8..11 becomes 8..9, and area 10..12 is removed.
        CellRange[] ranges = mr.getRects();
        for (int i = ranges.length - 1; i >= 0; i--) {
            CellRange cr = ranges[i];
            // endRow2 is the last deleted row; it does not depend on the area, although it is
            // recomputed on each pass.
            int endRow2 = start + xShift - 1;
            int startRow2 = cr.getStartRow();
            int endRow3 = cr.getEndRow();
            int rowCount = endRow3 - startRow2 + 1;
            if (start > cr.getEndRow()
                    || startColumn >= 0 && (startColumn > cr.getEndColumn() || endColumn < cr.getStartColumn())) {
                continue;
            }
            if (startRow2 >= start && endRow3 > endRow2) {
                if (startRow2 > endRow2) {
                    // With a column band covering only part of the area, the band part moves up
                    // and the columns outside stay as new areas on their old rows.
                    if (startColumn >= 0 && (startColumn > cr.getStartColumn() || endColumn < cr.getEndColumn())) {
                        if (startColumn <= cr.getStartColumn()) {
                            CellRange cr2 = new CellRange(startRow2, endColumn + 1, endRow3, cr.getEndColumn());
                            CellRange[] newRanges = mr.getRects();
                            CellRange[] tmp = new CellRange[newRanges.length + 1];
                            System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                            tmp[newRanges.length] = cr2;
                            cr.setStartRow(startRow2 - xShift);
                            cr.setEndRow(endRow3 - xShift);
                            cr.setEndColumn(endColumn);
                            mr.setRects(tmp);
                        } else if (endColumn >= cr.getEndColumn()) {
                            CellRange cr2 = new CellRange(startRow2, cr.getStartColumn(), endRow3, startColumn - 1);
                            CellRange[] newRanges = mr.getRects();
                            CellRange[] tmp = new CellRange[newRanges.length + 1];
                            System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                            tmp[newRanges.length] = cr2;
                            cr.setStartRow(startRow2 - xShift);
                            cr.setEndRow(endRow3 - xShift);
                            cr.setStartColumn(startColumn);
                            mr.setRects(tmp);
                        } else {
                            CellRange cr2 = new CellRange(startRow2, cr.getStartColumn(), endRow3, startColumn - 1);
                            CellRange cr3 = new CellRange(startRow2, endColumn + 1, endRow3, cr.getEndColumn());
                            CellRange[] newRanges = mr.getRects();
                            CellRange[] tmp = new CellRange[newRanges.length + 2];
                            System.arraycopy(newRanges, 0, tmp, 0, newRanges.length);
                            tmp[newRanges.length] = cr2;
                            tmp[newRanges.length + 1] = cr3;
                            cr.setStartRow(startRow2 - xShift);
                            cr.setEndRow(endRow3 - xShift);
                            cr.setStartColumn(startColumn);
                            cr.setEndColumn(endColumn);
                            mr.setRects(tmp);
                        }
                    } else {
                        cr.setStartRow(startRow2 - xShift);
                        cr.setEndRow(endRow3 - xShift);
                    }
                } else {
                    // The area starts inside the deletion and runs past it, so its remaining rows
                    // move up to begin at start.
                    cr.setStartRow(start);
                    cr.setEndRow(endRow3 - xShift);
                }
            } else if (startRow2 >= start && endRow3 <= endRow2) {
                //区域整个在删除范围内，移除这个区域
                if (ranges.length == 1) {
                    return null;
                }
                CellRange[] newRanges = mr.getRects();
                CellRange[] tmp = new CellRange[newRanges.length - 1];
                for (int k = 0, n = 0; k < newRanges.length && n < tmp.length; k++) {
                    if (newRanges[k] != cr)
                        tmp[n++] = newRanges[k];
                }
                mr.setRects(tmp);
            } else if (startRow2 < start && endRow3 >= endRow2) {
                // The deletion lies inside the area, which loses xShift rows from its end.
                cr.setEndRow(startRow2 + (rowCount - xShift) - 1);
            } else if (startRow2 < start && endRow3 < endRow2 && endRow3 >= start) {
                cr.setEndRow(start - 1);
            }
        }
        return mr;
    }

    /**
     * Deletes len whole columns at start from every range in getDataRanges, through
     * shiftRangeColumnsBack with no row band. Ranges left empty are released and dropped, and the
     * remaining ones come back in reverse order.
     */
    private Vector<MergeRange> removeRangesRows(SheetView sheet, int start, int len) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr == null)
                continue;
            MergeRange shifted = shiftRangeColumnsBack(start, len, -1, -1, mr);
            if (shifted != null) {
                ret.add(shifted);
            } else {
                mr.release(sheet.getRecord());//移除区域
            }
        }
        return ret;
    }

    /**
     * Deletes colc columns at startColumn within rows startRow..startRow + rowc - 1. Only ranges
     * with an area that overlaps those rows and ends at or right of startColumn go through
     * shiftRangeColumnsBack; ranges that end up empty are released and dropped.
     */
    private Vector<MergeRange> collectRangesInRowsAfterDelete(SheetView sheet, int startRow, int startColumn, int rowc, int colc) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        int endRow = startRow + rowc - 1;
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr == null)
                continue;
            boolean intersect = false;
            for (CellRange cr : mr.getRects()) {
                if (startColumn <= cr.getEndColumn() && startRow <= cr.getEndRow() && endRow >= cr.getStartRow()) {
                    intersect = true;
                    break;
                }
            }
            if (intersect) {
                MergeRange shifted = shiftRangeColumnsBack(startColumn, colc, startRow, endRow, mr);
                if (shifted != null) {
                    ret.add(shifted);
                } else {
                    mr.release(sheet.getRecord());//移除区域
                }
            } else {
                ret.add(mr);
            }
        }
        return ret;
    }

    /**
     * Type 5: erases each event area with a recorded snapshot, then deletes its columns across all
     * rows.
     */
    private void recordColumnInsertEdit(CellRange[] range, CompoundEdit edit) {
        recordEdits(range, edit);
        for (int i = 0; i < range.length; i++)
            setRanges(removeRangesRows(sheet, range[i].c0(), range[i].getColumnCount()));
    }

    /**
     * Type 6: takes a snapshot, then inserts each event area's rows, limited to that area's
     * columns.
     */
    private void recordMoveEdit(CellRange[] range, CompoundEdit edit) {
        if (edit != null)
            edit.addEdit(new SnapshotEdit(this));
        for (int i = 0; i < range.length; i++)
            setRanges(collectRangesInColumns(sheet, range[i].r0(), range[i].c0(), range[i].getRowCount(), range[i].getColumnCount()));
    }

    /**
     * Type 7: erases each event area, then deletes its rows within its columns.
     */
    private void recordClearEdit(CellRange[] range, CompoundEdit edit) {
        recordEdits(range, edit);
        for (int i = 0; i < range.length; i++)
            setRanges(collectRangesInRows(sheet, range[i].r0(), range[i].c0(), range[i].getRowCount(), range[i].getColumnCount()));
    }

    /**
     * Type 8: takes a snapshot, then inserts each event area's columns, limited to that area's
     * rows.
     */
    private void recordFillEdit(CellRange[] range, CompoundEdit edit) {
        if (edit != null)
            edit.addEdit(new SnapshotEdit(this));
        for (int i = 0; i < range.length; i++)
            setRanges(collectRangesInArea(sheet, range[i].r0(), range[i].c0(), range[i].getRowCount(), range[i].getColumnCount()));
    }

    /**
     * Type 9: erases each event area, then deletes its columns within its rows.
     */
    private void recordMergeEdit(CellRange[] range, CompoundEdit edit) {
        recordEdits(range, edit);
        for (int i = 0; i < range.length; i++)
            setRanges(collectRangesInRowsAfterDelete(sheet, range[i].r0(), range[i].c0(), range[i].getRowCount(), range[i].getColumnCount()));
    }

    /**
     * Erases the areas one at a time. Each eraseRange call returns a SnapshotEdit taken before its
     * own clip, and these are added to edit in the same order. Types 11 and 12 use only this step.
     */
    private void recordEdits(CellRange[] range, CompoundEdit edit) {
        for (int i = 0; i < range.length; i++) {
            Edit e = eraseRange(range[i].r0(), range[i].c0(), range[i].getRowCount(), range[i].getColumnCount());
            if (edit != null)
                edit.addEdit(e);
        }
    }

    /**
     * The snapshot is taken before clipping, so undoing it restores the list as it was. Passing
     * the same vector to setRanges keeps the list object but still reinitializes the formatter.
     * Returns null when there is no list.
     */
    public Edit eraseRange(int startRow, int startColumn, int rowc, int colc) {
        if (ranges == null)
            return null;
        SnapshotEdit edit = new SnapshotEdit(this);
        CellRegionOps.clipRegions(ranges, sheet, startRow, startColumn, rowc, colc); // choice: CellRegionOps.clipRegions subtracts the area from every collection
        setRanges(ranges);
        return edit;
    }

    /**
     * The snapshot captures the list before any change. Each new range is inserted against the
     * current list, which holds none of the new ranges until the addAll that follows.
     */
    public Edit addRanges(Vector<MergeRange> amr) {
        if (ranges == null)
            ranges = new Vector<MergeRange>();
        SnapshotEdit edit = new SnapshotEdit(this);
        for (MergeRange mr : amr) {
            CellRegionOps.insertRegion(ranges, mr, sheet, false); // choice: insertRegion clips the others by mr; false leaves the append to addAll below
        }
        ranges.addAll(amr);
        setRanges(ranges);
        return edit;
    }

    /**
     * Returns the live list, not a copy; SnapshotEdit deep-clones it when it needs a separate one.
     */
    public Vector<MergeRange> getRanges() {
        return ranges;
    }

    /**
     * Inserts colc columns at startColumn within rows startRow..startRow + rowc - 1. Ranges with
     * an area that overlaps those rows and whose last column is at least startColumn - 1 are
     * widened or moved through copyRangesShiftedColumns; the others are kept. The result lists the
     * ranges in reverse order.
     */
    public Vector<MergeRange> collectRangesInArea(SheetView sheet, int startRow, int startColumn, int rowc, int colc) {
        Vector<MergeRange> ranges = sheet.getDataRanges();
        if (ranges == null)
            return null;
        int endRow = rowc + startRow - 1;
        Vector<MergeRange> ret = new Vector<MergeRange>();
        for (int i = ranges.size() - 1; i >= 0; i--) {
            MergeRange mr = ranges.elementAt(i);
            if (mr == null)
                continue;
            boolean intersect = false;
            for (CellRange cr : mr.getRects()) {
                if (startColumn <= cr.getEndColumn() + 1 && startRow <= cr.getEndRow() && endRow >= cr.getStartRow()) {
                    intersect = true;
                    break;
                }
            }
            if (intersect)
                ret.add(copyRangesShiftedColumns(startColumn, colc, startRow, endRow, mr));
            else
                ret.add(mr);
        }
        return ret;
    }

    /**
     * Works like eraseRange, but the snapshot joins the caller's compound edit; with a null edit
     * the clip still happens and nothing is recorded.
     */
    public void eraseRangeWithEdit(int startRow, int startColumn, int rowc, int colc, CompoundEdit edit) {
        if (ranges == null)
            return;
        if (edit != null)
            edit.addEdit(new SnapshotEdit(this));
        CellRegionOps.clipRegions(ranges, sheet, startRow, startColumn, rowc, colc); // choice: CellRegionOps.clipRegions subtracts the area from every collection
        setRanges(ranges);
    }

    /**
     * Type 33: gives dst its own set of ranges. The list is passed through CellTextUtil.deepClone,
     * each item's attribute index is remapped from this workbook's shared attribute table to
     * dst's, and a new handler registered on dst receives the result.
     */
    public void copyRangesTo(SheetView dst) {
        Vector<MergeRange> ranges = this.ranges;
        if (ranges == null)
            return;
        Vector<MergeRange> cloned = (Vector<MergeRange>) CellTextUtil.deepClone(ranges);
        AttributeTable oldAt = sheet.getWorkbook().getSharedAttrLib();
        AttributeTable newAt = dst.getWorkbook().getSharedAttrLib();
        int size = cloned.size();
        for (int i = 0; i < size; i++) {
            MergeRange mr = cloned.get(i);
            if (mr == null) {
                continue;
            }
            ModelItem[] items = mr.getData().getModels();
            if (items != null) {
                // 将对象属性改为目标工作表的属性索引
                for (int j = 0; j < items.length; j++) {
                    if (items[j] != null) {
                        int mergedId = AttributeTable.mergeAtWithDefault(oldAt, newAt, 268435484, items[j].getIndex(), 0);
                        items[j].setIndex(mergedId);
                    }
                }
            }
        }
        new RangeCollectionHandler(dst).setRanges(cloned);
    }

    /**
     * The RangeEdit copies the areas before setBounds replaces them, so undoing it puts the old
     * areas back.
     */
    public void changeRange(MergeRange mr, int startRow, int startCol, int endRow, int endColumn, CompoundEdit edit) {
        if (edit != null)
            edit.addEdit(new RangeEdit(mr));
        mr.setBounds(startRow, startCol, endRow, endColumn);
    }

    /**
     * Clips the area out of the ranges with no snapshot and no setRanges call, so nothing is
     * recorded for undo and the formatter is not reinitialized.
     */
    public void removeRange(int startRow, int startColumn, int rowc, int colc) {
        Vector<MergeRange> ranges = this.ranges;
        if (ranges != null)
            CellRegionOps.clipRegions(ranges, sheet, startRow, startColumn, rowc, colc); // choice: CellRegionOps.clipRegions subtracts the area from every collection
    }

    /**
     * Every replacement of the list, including undo and redo swaps, runs
     * ConditionalFormatter.initialize afterwards; a null list is accepted.
     */
    public void setRanges(Vector<MergeRange> ranges) {
        this.ranges = ranges;
        ConditionalFormatter.initialize(sheet);
    }

    /**
     * Adds the ranges as given: existing ones are not clipped, no undo snapshot is taken and the
     * formatter is not reinitialized.
     */
    public void appendRanges(Vector<MergeRange> amr) {
        if (ranges == null)
            ranges = new Vector<MergeRange>();
        ranges.addAll(amr);
    }

    /**
     * Returns null for every event.
     */
    @Override
    public Object canOperate(FunEvent e, boolean flag, int type) {
        return null;
    }

    /**
     * Does nothing for any view status check.
     */
    @Override
    public void checkViewStatus(SheetView sheet, CellRange[] aCastRange, int fun, int source) {
    }

    /**
     * Type 34: disposes every range and drops the list, so later calls see ranges as null.
     */
    @Override
    public void dispose() {
        CellTextUtil.disposeAll(ranges);
        ranges = null;
    }

    /**
     * Routes one event. Flagged events come first, then types 32, 34 and 33, which need no areas,
     * then the erase, paste and fill types, and finally the shift types 2 to 9 through the switch.
     * Any other type does nothing.
     */
    @Override
    public void funChanged(FunEvent e, CompoundEdit edit) {
        int type = e.getType();
        boolean undo = e.isMove();
        // The event fired with the flag set before the cells change (the first of the pairs the
        // deletes and fills fire) is handled only for type 13, so the ranges move once.
        if (undo) {
            if (type == 13) {
                CellRange[] range = e.getRanges();
                SheetView[] views = e.getSheets();
                // The selection and the sheet come from the first entries of the event's arrays.
                markOverlappingRanges(range[0], views[0]);
            }
            return;
        }
        if (type == 32) {
            return;
        }
        if (type == 34) {
            dispose();
            return;
        }
        if (type == 33) {
            copyRangesTo(e.getSheets()[0]);
            return;
        }
        CellRange[] range = e.getRanges();
        SheetView[] views = e.getSheets();
        // When this array is null, the fill branch uses applyFillEdit instead of applyFillSeries.
        CellRange[] destRange = e.getSourceRanges();
        Object parm = e.getParam();
        if (type == 11 || type == 12) {
            recordEdits(range, edit);
        } else if (type == 15) {
            if (parm instanceof Integer) {
                // The event's first range is passed as the paste target and its first source range
                // as the copied area; the paste type must arrive as an Integer, and any other
                // parameter skips the paste.
                pasteRanges(range[0], views[0], destRange[0], ((Integer) parm).intValue(), false, edit);
            }
        } else if (type == 23) {
            int fillType;
            if (parm instanceof Integer) {
                fillType = (Integer) parm;
            } else if (parm instanceof int[]) {
                int[] fillTypes = (int[]) parm;
                fillType = fillTypes[0];
                if (fillTypes[1] == 4) {
                    return;
                }
            } else {
                fillType = 0;
            }
            if (destRange != null) {
                // rowMode is true for fill types 163, 0 and 2.
                applyFillSeries(range[0], destRange[0], fillType == 163 || fillType == 0 || fillType == 2, edit);
            } else {
                applyFillEdit(range[0], fillType, edit);
            }
        } else {
            switch (type) {
                case 2:
                    recordRowShiftEdit(range, edit);
                    break;
                case 3:
                    recordColumnDeleteEdit(range, edit);
                    break;
                case 4:
                    recordRowInsertEdit(range, edit);
                    break;
                case 5:
                    recordColumnInsertEdit(range, edit);
                    break;
                case 6:
                    recordMoveEdit(range, edit);
                    break;
                case 7:
                    recordClearEdit(range, edit);
                    break;
                case 8:
                    recordFillEdit(range, edit);
                    break;
                case 9:
                    recordMergeEdit(range, edit);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getFunID() {
        // This is the id markOverlappingRanges looks for before it creates a handler.
        return 4;
    }

    // 保存区域对象的编号，并删除不再使用的旧对象
    @Override
    public void save() {
        // The previous ids are read before the property is overwritten, so they can be compared
        // with the new ones below.
        int[] areasDocIDs = (int[]) sheet.getProperty(210, 7);
        Vector<MergeRange> ranges = this.ranges;
        int[] arrRangeDocIDs = null;
        if (ranges != null && ranges.size() > 0) {
            int count = ranges.size();
            arrRangeDocIDs = new int[count];
            // Stores each range into the sheet's records and keeps the returned id at the range's
            // own index, so the array follows list order even though the loop walks backwards.
            for (int i = count - 1; i >= 0; i--) {
                arrRangeDocIDs[i] = ranges.get(i).store(sheet.getRecord());
            }
            sheet.setValue(210, 7, arrRangeDocIDs);
        } else {
            // An empty or missing list clears the property.
            sheet.setValue(210, 7, null);
        }
        // Each old id absent from the new array is removed from the sheet. Example: old ids 4, 7,
        // 9 and new ids 7, 12 remove records 4 and 9.
        if (areasDocIDs != null) {
            for (int j : areasDocIDs) {
                boolean arrChanged = true;
                if (arrRangeDocIDs != null) {
                    for (int i : arrRangeDocIDs) {
                        if (j == i) {
                            arrChanged = false;
                            break;
                        }
                    }
                }
                if (arrChanged) {
                    sheet.removeRecord(j);
                }
            }
        }
    }

    // 保存整个区域列表，撤销/重做时互换
    private class SnapshotEdit extends AbstractEdit {
        /**
         * The handler whose list is swapped; it is the same handler whose sheet is marked changed.
         */
        private RangeCollectionHandler handler;
        /**
         * Holds the other state of the list: the copy made at construction until the first undo,
         * and after each swap the list that was replaced.
         */
        private Vector<MergeRange> savedRanges;

        /**
         * Copies the list at construction, so callers create this edit before they change the
         * list. A null list leaves savedRanges null, and undoing then sets the handler's list to
         * null.
         */
        public SnapshotEdit(RangeCollectionHandler handler) {
            this.handler = handler;
            Vector<MergeRange> vector = handler.getRanges();
            if (vector != null) {
                savedRanges = (Vector<MergeRange>) CellTextUtil.deepClone(vector);
            }
        }

        /**
         * Exchanges the stored list with the live one, so undo and redo share it: undo brings back
         * the list from construction time, and redo brings back the one undo replaced.
         */
        private void swap() {
            Vector<MergeRange> current = handler.getRanges();
            handler.setRanges(savedRanges);
            savedRanges = current;
            sheet.markChanged(16777216L);
        }

        @Override
        public void clear() {
            super.clear();
            // Empties the stored vector and drops the reference, so no list is held after
            // clearing.
            Vector<MergeRange> savedRanges = this.savedRanges;
            if (savedRanges != null) {
                savedRanges.clear();
                this.savedRanges = null;
            }
        }

        @Override
        public boolean redo() {
            // The swap happens only when AbstractEdit allows the redo.
            if (!super.redo()) {
                return false;
            }
            swap();
            return true;
        }

        @Override
        public boolean undo() {
            // The swap happens only when AbstractEdit allows the undo.
            if (!super.undo()) {
                return false;
            }
            swap();
            return true;
        }
    }

    // 保存单个区域的范围，撤销/重做时互换
    private class RangeEdit extends AbstractEdit {
        /**
         * The range whose areas this edit restores; the same object is kept, and only its areas
         * change.
         */
        private MergeRange range;
        /**
         * Holds the other set of areas: the copy made at construction until the first undo, and
         * after each swap the areas that were replaced.
         */
        private CellRange[] savedAreas;

        public RangeEdit(MergeRange range) {
            this.range = range;
            // Deep-copies the areas before the caller changes them, as changeRange does right
            // after creating this edit.
            savedAreas = (CellRange[]) CellTextUtil.deepClone((Object) range.getRects());
        }

        private void swap() {
            // Exchanges the stored areas with the range's current ones, so undo and redo both use
            // this swap and each one restores what the other replaced.
            CellRange[] current = range.getRects();
            range.setRects(savedAreas);
            savedAreas = current;
            sheet.markChanged(16777216L);
        }

        @Override
        public void clear() {
            super.clear();
            // Drops both references, so the edit holds nothing after clearing.
            savedAreas = null;
            range = null;
        }

        @Override
        public boolean redo() {
            // The swap happens only when AbstractEdit allows the redo.
            if (!super.redo()) {
                return false;
            }
            swap();
            return true;
        }

        @Override
        public boolean undo() {
            // The swap happens only when AbstractEdit allows the undo.
            if (!super.undo()) {
                return false;
            }
            swap();
            return true;
        }
    }
}
