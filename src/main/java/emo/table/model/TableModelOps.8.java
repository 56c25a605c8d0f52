package emo.table.model;

import emo.book.model.SheetView;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.BorderStyle;
import emo.table.model.undo.AlignEdit;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.OffsetEdit;
import emo.table.model.undo.ShapeInsertEdit;
import emo.table.model.undo.SpanEdit;
import emo.table.model.undo.TableAttrEdit;
import java.util.ArrayList;

/** Static helpers for editing table models. */
public class TableModelOps {

    public static void resetTableAttr(STWord textView, TableModel model, float x, float y){
        Document2 doc = textView.getDocument();
        int attr = FTControlUtil.initTableAttr(doc, textView.getSelectionStart());
        // Only values 1 to 3 count as the sub-table area. That choice decides the horizontal
        // target (2 inside, 1 outside) and the vertical target (1 inside, 2 outside).
        boolean isInSuTableArea = attr > 0 && attr < 4;
        TableAttributes ta = model.getTableAttr();
        if (!model.isSurrounded()) {
            ta.setLocked(true);
        }

        STAttrStyleManager sm = doc.getAttributeStyleManager();
        if (doc.getUndoFlag()) {
            TextRangeElement rae = (TextRangeElement) model.getElement();
            boolean isRaopai = sm.isNeedRaoPai(rae.getAttributes());
            // The undo edit captures the wrap state before line 57 sets it to true. Moving it
            // below that line would record the new state as the old one.
            doc.fireUndoableEditUpdate(new ShapeInsertEdit(doc, model, (TextRangeElement) model.getElement(), isRaopai, true));
        }

        SimpleAttributeSet setRap = new SimpleAttributeSet();
        sm.setNeedRaoPai(setRap, true);
        TextRangeElement elem = (TextRangeElement)model.getElement();
        elem.applyAttributes(setRap, doc.getAuxSheet());

        model.getStartOffset();
        // Each property below follows the same pattern. When undo is on, an edit with the old
        // value is fired first, only if that value differs from the reset value, and then the
        // setter runs.
        if (model.getTableAttr().getAlignType() != 0) {
            model.getTableAttr().setAlignType(0);
            SimpleAttributeSet sdA = new SimpleAttributeSet();
            sm.setParaAlignType(sdA, 0);
            if (doc.getUndoFlag()) {
                int align = sm.getParaAlignType(elem.getAttributes());
                if (align != 0) {
                    doc.fireUndoableEditUpdate(new AlignEdit(doc, model, align, 0));
                }
            }
            elem.setAttrsID(sm.addAttrToElement(elem, null, sdA), doc);
            sm.resetAttrMemory();
        }
        if (model.getHorAlignType() != -1) {
            if (doc.getUndoFlag()) {
                if (model.getHorAlignType() != -1)
                    doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getHorAlignType(), 16297));
            }
            model.setHorAlignType((byte) -1);
        }

        if (doc.getUndoFlag()) {
            if (model.getX() != x)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getX(), 16295));
        }
        model.setPageX(x);
        int type = model.getHorAlignTo();
        if (isInSuTableArea) {
            if (type != 2) {
                if (doc.getUndoFlag()) {
                    if (model.getHorAlignTo() != 2)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getHorAlignTo(), 16298));
                }
                model.setHorAlignTo((byte) 2);
            }
        } else {
            if (type != 1) {
                if (doc.getUndoFlag()) {
                    if (model.getHorAlignTo() != 1)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getHorAlignTo(), 16298));
                }
                model.setHorAlignTo((byte) 1);
            }
        }


        if (model.getVerAlignType() != -1) {
            if (doc.getUndoFlag()) {
                if (model.getVerAlignType() != -1)
                    doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getVerAlignType(), 16299));
            }
            model.setVerAlignType((byte) -1);
        }

        if (doc.getUndoFlag()) {
            if (model.getPageY() != y)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getY(), 16296));
        }
        model.setPageY(y);
        if (isInSuTableArea) {
            if (model.getVerAlignTo() != 1) {
                if (doc.getUndoFlag()) {
                    if (model.getVerAlignTo() != 1)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getVerAlignTo(), 16300));
                }
                model.setVerAlignTo((byte) 1);
            }
        } else {
            if (model.getVerAlignTo() != 2) {
                if (doc.getUndoFlag()) {
                    if (model.getVerAlignTo() != 2)
                        doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getVerAlignTo(), 16300));
                }
                model.setVerAlignTo((byte) 2);
            }
        }

        ta.setSpacing(0);

        // reset the level relate info
        if (doc.getUndoFlag()) {
            if (model.getLevelUp() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelUp(), 16307));
        }
        model.setLevelUp(0);
        if (doc.getUndoFlag()) {
            if (model.getLevelDown() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelDown(), 16308));
        }
        model.setLevelDown(0);
        // Left and right levels reset to 12, while up and down reset to 0.
        if (doc.getUndoFlag()) {
            if (model.getLevelLeft() != 12f)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelLeft(), 16309));
        }
        model.setLevelLeft(12f);
        if (doc.getUndoFlag()) {
            if (model.getLevelRight() != 12f)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (float) model.getLevelRight(), 16310));
        }
        model.setLevelRight(12f);

        // Unlike the other properties, this edit always fires, because every call creates a new
        // position at the table's start offset.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new TableAttrEdit(model, (int) model.getPositionID(), 16311));
        }
        model.setPositionID(doc.createPosition(model.getStartOffset(), false));
        if (doc.getUndoFlag()) {
            if (model.getWrapTextType() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getWrapTextType(), 16306));
        }
        model.setWrapTextType((byte) 0);
        if (doc.getUndoFlag()) {
            if (model.getLayoutType() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getLayoutType(), 16305));
        }
        model.setLayoutType((byte) 0);
        if (doc.getUndoFlag()) {
            if (model.getCoordinateState() != 0)
                doc.fireUndoableEditUpdate(new TableAttrEdit(model, (byte) model.getCoordinateState(), 100005));
        }
        model.setCoordinateState((byte) 0);
    }
    private static void collectComposeElements(FTModel range, Document2 doc, ArrayList<Paragraph> paras) {
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartCol();
        int endCol = range.getEndCol();
        SheetView sv = TableUtils.getWorkSheet(doc, range.getSheetID());
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startCol; j <= endCol; j++) {
                // Only cell values that are ComposeElements add paragraphs. Any other value,
                // including null, is skipped.
                Object cell = TableUtils.getCellValue(sv, i, j);
                if (cell instanceof ComposeElement) {
                    collectParagraphs(doc, paras, (ComposeElement) cell);
                }
            }
        }
    }

    private static void sortRanges(int[][] rows) {
        int len = rows.length;
        for (int i = 0; i < len; i++) {
            // The first pass is an insertion sort by column [2]. The second sorts by row [0], and
            // because insertion sort keeps equal items in order, rows with the same [0] stay
            // ordered by [2]. For example, {2,0,5},{1,0,3},{2,0,1} becomes
            // {1,0,3},{2,0,1},{2,0,5}.
            for (int j = i; j > 0 && rows[j - 1][2] > rows[j][2]; j--) {
                swapRows(rows, j, j - 1);
            }
        }
        for (int i = 0; i < len; i++) {
            for (int j = i; j > 0 && rows[j - 1][0] > rows[j][0]; j--) {
                swapRows(rows, j, j - 1);
            }
        }
    }

    private static void swapRows(int[][] rows, int x, int y) {
        int[] temp = rows[x];
        rows[x] = rows[y];
        rows[y] = temp;
    }

    private static boolean isUnsupported() {
        return false;
    }

    private static boolean isSignificantChange(float a, float b) {
        // Returns true for differences of 2 or more, for example 10 and 12, but not for 10 and
        // 11.5. A NaN argument also gives true, because the comparison fails.
        return !(Math.abs(b - a) < 2.0f);
    }

    private static boolean canMergeRow(RowElement row) {
        // The row's last child is left out, the same as in removeCellRanges.
        int len = row.getChildrenCount() - 1;
        for (int i = 0; i < len; i++) {
            TableCell cell = row.getCell(i);
            if (cell.isMerged()) {
                if (cell.getStyle().getRowSpan() != 1) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isRangeRectangular(TableModel model, int startRow, int startCol, int endRow, int endCol) {
        // The selection is rectangular when, on every row below the first, the left-edge cell
        // starts at the top-left cell's column and the right-edge cell ends at the top-right
        // cell's column. The two edge cells must also end on the same row. A missing grid cell
        // means it is not rectangular.
        CellRange topNeRange = model.getCellForGrid(startRow, startCol).getRange();
        CellRange topSeRange = model.getCellForGrid(startRow, endCol).getRange();
        for (int i = startRow + 1; i <= endRow; i++) {
            TableCell sw = model.getCellForGrid(i, startCol);
            if (sw == null) {
                return false;
            }
            CellRange middleSwRange = sw.getRange();
            TableCell se = model.getCellForGrid(i, endCol);
            if (se == null) {
                return false;
            }
            CellRange middleSeRange = se.getRange();
            if (topNeRange.getStartColumn() != middleSwRange.getStartColumn() ||
                    topNeRange.getStartRow() != topSeRange.getStartRow() ||
                    topSeRange.getEndColumn() != middleSeRange.getEndColumn() ||
                    middleSwRange.getEndRow() != middleSeRange.getEndRow()) {
                return false;
            }
        }
        return true;
    }

    private static boolean canExpandCell(TableModel model, TableCell cell, float y) {
        // A change of 0 is never allowed. Cells inside a merge, other than the head, are refused
        // too.
        if (y == 0) {
            return false;
        }
        if (cell.isMergedSub()) {
            return false;
        }
        CellRange range = cell.getRange();
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startCol = range.getStartColumn();
        TableCell top = cell.getMergeTop();
        if (top != null) {
            if (top.isMergedSub()) {
                return false;
            }
            if (top.getRange().getEndRow() > endRow) {
                return false;
            }
            // The neighbour cell in the column to the left must exist, and its merge head must not
            // reach below this cell's last row.
            TableCell lc = model.getCellForGrid(endRow, startCol - 1);
            if (lc == null) {
                return false;
            }
            if (lc.getMergeHead().getRange().getEndRow() > endRow) {
                return false;
            }
            if (y > 0) {
                for (int i = startRow; i <= endRow; i++) {
                    cell = model.getCellForGrid(endRow, startCol - 1);
                    if (cell != null) {
                        if (cell.getHeight() < y) {
                            return false;
                        }
                    }
                }
            }
        } else {
            // With no merge above, no row below the first in this column may belong to a merge.
            for (int i = startRow + 1; i <= endRow; i++) {
                top = model.getCellForGrid(i, startCol).getMergeTop();
                if (top != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean canExpandCells(TableModel model, TableCell[] selectedCells, float y) {
        int len = selectedCells.length;
        // A single cell uses the one-cell rules. Several cells must all start in the same column,
        // and then only the first and last cells are checked against their surroundings.
        if (len == 1) {
            return canExpandCell(model, selectedCells[0], y);
        }
        int startCol = selectedCells[0].getRange().getStartColumn();
        for (int i = 0; i < len; i++) {
            if (selectedCells[i].getRange().getStartColumn() != startCol) {
                return false;
            }
        }
        if (selectedCells[0].isMergedSub()) {
            return false;
        }
        TableCell top = selectedCells[0].getMergeTop();
        if (top != null) {
            if (top.isMergedSub()) {
                return false;
            }
        } else {
            CellRange range = selectedCells[0].getRange();
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            startCol = range.getStartColumn();
            for (int i = startRow + 1; i <= endRow; i++) {
                top = model.getCellForGrid(i, startCol - 1);
                if (top != null) {
                    return false;
                }
            }
        }
        TableCell lastMerge = selectedCells[len - 1];
        if (lastMerge.isMergedSub()) {
            lastMerge = lastMerge.getMergeHead();
        }
        CellRange range = lastMerge.getRange();
        TableCell nextTopLeft = model.getCellForGrid(range.getEndRow(), range.getStartColumn());
        if (nextTopLeft == null) {
            return false;
        }
        top = nextTopLeft.getMergeTop();
        if (top != null) {
            top = top.getMergeHead();
            // The last selected cell must end on the same row as the merge that holds the cell at
            // its bottom-left.
            if (lastMerge.getRange().getEndRow() != top.getRange().getEndRow()) {
                return false;
            }
        } else {
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            startCol = range.getStartColumn();
            for (int i = startRow + 1; i <= endRow; i++) {
                top = model.getCellForGrid(i, startCol - 1);
                if (top != null) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean containsProtectedCell(TableModel model, int[][] ranges) {
        // Each range is {row, first column, last column}, with both columns included.
        for (int i = 0, st, ed, rl = ranges.length; i < rl; i++) {
            RowElement row = model.getRow(ranges[i][0]);
            st = ranges[i][1];
            ed = ranges[i][2];
            for (int j = st; j <= ed; j++) {
                if (row.getCell(j).getStyle().isProtected()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isColumnAligned(TableModel model, int[][] ranges, TableCell topCell) {
        CellRange range = topCell.getRange();
        int startCol = range.getStartColumn();
        // The first range is skipped. Rows whose last cell ends at or before the top cell's start
        // column are also skipped, because the column does not reach them.
        for (int i = 1, startRow, cells, rl = ranges.length; i < rl; i++) {
            startRow = ranges[i][0];
            RowElement row = model.getRow(startRow);
            cells = row.getChildrenCount();
            if (startCol < row.getCell(cells - 1).getRange().getEndColumn()) {
                TableCell cell = model.getCellForGrid(startRow, startCol);
                if (cell == null) {
                    return false;
                }
                if (cell.getRange().getStartColumn() != startCol) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isFullTableRange(TableModel model, int[][] ranges, int[] cols) {
        int s, e;
        int len = ranges.length;
        // If the ranges cover as many rows as the model has, the answer is true without looking at
        // columns.
        if (len == model.getRowCount()) {
            return true;
        }
        // The first range must start on the table's first row and the last range must end on its
        // last row.
        s = model.getCell(ranges[0][0], ranges[0][1]).getRange().getStartRow();
        e = model.getCell(ranges[len - 1][0], ranges[len - 1][1]).getRange().getEndRow();
        if (s != model.getStartRow() || e != model.getEndRow()) {
            return false;
        }
        for (int i = 0, p, sc, rl = ranges.length; i < rl; i++) {
            p = ranges[i][1];
            sc = ranges[i][2];
            for (int j = p; j <= sc; j++) {
                if (!model.getCell(ranges[i][0], j).isHidden()) {
                    CellRange range = model.getCell(ranges[i][0], j).getRange();
                    if (range.getStartColumn() > cols[1] && range.getEndColumn() < cols[0]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean deleteEmptyRows(Document2 doc, TableModel model, int startRow, int endRow, DocumentEvent de, DocumentEvent nde) {
        boolean flag = false;
        int si = model.getSheetID();
        // Row 0 is never deleted. Each deletion folds the height of the removed row into the row
        // above (array[endRow - 1]), so that row must exist.
        if (startRow == 0) {
            startRow++;
        }
        STWord word = ContentTypeUtil.getInstance().getEWord(doc);
        float[] array = calaRowHeight(model, word != null ? TableUtils2.findTableView(model, word) : null);
        RowElement row;
        // Rows are walked from the bottom up. Removing a row only shifts rows that were already
        // visited, so startRow..endRow keeps pointing at the same rows.
        while (endRow >= startRow) {
            row = model.getRow(endRow);
            long st = row.getStartOffset();
            long ed = row.getEndOffset();
            // A row counts as empty when its text span is shorter than 2. A span of exactly 1 is
            // removed first, so the row holds no offsets when it is replaced.
            if (ed - st < 2) {//delete empty table row
                if (ed - st > 0) {// remove the remaining content of the row
                    if (doc.getUndoFlag()) {
                        doc.fireUndoableEditUpdate(new OffsetEdit(doc, st, ed - st, 1));
                    }
                    doc.removeOffset(st, ed - st, true);
                }
                int count = row.getChildrenCount();
                for (int j = 0; j < count; j++) {
                    TableCell te = row.getCell(j);
                    // A merged block that reaches into the deleted row loses one row from the
                    // bottom of its head's range. Its border is saved and set again after
                    // setRange.
                    if (te.isMergedSub()) {
                        TableCell msCell = te.getMergeHead();
                        BorderStyle rbs = msCell.getStyle().getBorder();
                        CellRange cr = msCell.getRange();
                        CellRange cr1 = new CellRange(cr.getStartRow(), cr.getStartColumn(), cr.getEndRow() - 1, cr.getEndColumn());
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(model, msCell.getParent().getIndex(), msCell.getIndex(), msCell.getRange().clone(), 1));
                        }
                        msCell.setRange(cr1);
                        msCell.getStyle().setBorder(rbs);
                    }
                }
                // Every cell below the deleted row moves up one grid row. Each old range is cloned
                // into the undo edit before it is replaced.
                for (int r = endRow + 1, rc = model.getRowCount(); r < rc; r++) {
                    row = model.getRow(r);
                    for (int c = 0, cc = row.getChildrenCount(); c < cc; c++) {
                        TableCell tc = row.getCell(c);
                        CellRange cr = tc.getRange();
                        CellRange cr1 = new CellRange(cr.getStartRow() - 1, cr.getStartColumn(), cr.getEndRow() - 1, cr.getEndColumn());
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(new ContentEdit(model, tc.getParent().getIndex(), tc.getIndex(), tc.getRange().clone(), 1));
                        }
                        tc.setRange(cr1);
                    }
                }
                // The height of the deleted row is added to the row above, and that row's height
                // mode is set to 0. For example, rows of 20 and 15 leave one row of 35.
                float h = array[endRow - 1] + model.getRowHeightForGrid(endRow);
                row = model.getRow(endRow - 1);
                if (row != null) {
                    (row.getAttributes()).setHeightMode(0);
                }
                setCellValue(doc, si, endRow - 1, h);
                TableElement[] element = new TableElement[1];
                element[0] = model.getRow(endRow);
                int len1 = element[0].getChildrenCount();
                if (len1 > 0) {
                    element[0].replace(doc, 0, len1, null, de, nde);
                }
                model.replace(doc, endRow, 1, null, de, nde);
                Edit edit = insertColumns(doc, model.getSheetID(), endRow);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(edit);
                    // The span edit is fired before setEndRow, so it records the end row as it was
                    // before the change.
                    doc.fireUndoableEditUpdate(new SpanEdit(model, model.getEndRow(), model.getEndRow() - 1, 1));
                }
                model.setEndRow(model.getEndRow() - 1);
                flag = true;
            }
            endRow--;
        }
        return flag;
    }

    public static boolean applyByMode(Document2 doc, TableModel model, long[] chars, int mode){
        boolean re = false;
        // Any mode other than 0, 1 or 2 returns false.
        switch (mode){
            case 0:
                re = canDeleteRange(doc, model, chars);
                break;
            case 1:
                re = isCoveringRange(doc, model, chars);
                break;
            case 2:
                re = isAllRowsMatched(doc, model, chars);
                break;
        }
        return re;
    }

    private static boolean removeCellRanges(Document2 doc, TableModel model, int[][] ranges, int[][] ranges2, long[][] ts, boolean[][] wholeRows, boolean isEffectFormula, DocumentEvent se, DocumentEvent ee){
        boolean conDate = false; // whether whole rows were removed
        adjustFormulas(doc, model, ranges2, isEffectFormula);
        // Ranges are handled from last to first, so removing one range leaves the row indices and
        // offsets of the ranges before it unchanged. Formulas are adjusted on line 520, before any
        // cell or row is removed.
        for(int k = ranges.length - 1; k >= 0; k--){
            int startRow = ranges[k][0];
            int endRow = startRow, start;
            if (wholeRows[k][0]) {// delete whole rows
                long end = ts[k][2];
                start = ranges[k][0];
                long begin = ts[k][1];
                int rows = 0;
                // endRow starts equal to startRow, so this always leaves 0 and rows is 1. Each
                // whole-row range removes exactly one row, the one at ranges[k][0].
                endRow -= start;
                rows = endRow + 1;
                TableElement[] element = new TableElement[rows];
                for (int j = 0; j < rows; j++) {
                    element[j] = model.getRow(j + start);
                    int len = element[j].getChildrenCount();
                    if (len > 0) {
                        element[j].replace(doc, 0, len, null, se, ee);
                    }
                }

                if (begin < end) {
                    removeOffsetRange(doc, begin, end - begin);
                }
                // The row's cells are emptied first, then its text span is removed, then the row
                // itself, so the model's end row can drop by the same count right after.
                model.replace(doc, start, rows, null, se, ee);
                if(doc.getUndoFlag()){
                    doc.fireUndoableEditUpdate(new SpanEdit(model,model.getEndRow(), model.getEndRow() - rows, 1));
                }
                model.setEndRow(model.getEndRow() - rows);
                doc.fireUndoableEditUpdate(insertRows2(doc, model.getSheetID(), start, rows));
                shiftRowsUp(doc, model, start, rows);
                conDate = true;
            } else {
                int startCol = ranges[k][1];
                int endCol = ranges[k][2];
                RowElement row = model.getRow(startRow);
                int rl = row.getChildrenCount();
                if (startCol >= 0 || endCol >= 0) {
                    // The row's last child is never removed. Ranges that start and end at or past
                    // it are skipped, and line 562 caps the end at rl - 2. For example, with rl =
                    // 5, the range -1..7 becomes columns 0..3, which is 4 cells.
                    if (startCol >= rl - 1 && endCol >= rl - 1) {
                        continue;
                    }
                    if (startCol <= endCol) {
                        start = Math.max(0, startCol);
                        // From here on, startCol holds the capped last column, not the first one.
                        startCol = Math.min(rl - 2, endCol);
                    } else {
                        continue;
                    }
                    int columns = startCol - start + 1;
                    TableElement[] te = new TableElement[columns];
                    for (int j = 0; j < columns; j++) {
                        te[j] = row.getCell(j + start);
                    }
                    long begin = ts[k][1];
                    long end = ts[k][2];
                    if (begin < end) {
                        removeOffsetRange(doc, begin, end - begin);
                    }
                    // When formulas are not affected, values are cleared before the cells are
                    // removed. When they are, the range is shifted instead, so references can
                    // follow.
                    if (!isEffectFormula) {
                        for (int j = start; j <= startCol; j++) {
                            TableCell tcell = row.getCell(j);
                            tcell.setValue(null);
                        }
                    }
                    row.replace(doc, start, columns, null, se, ee);
                    CellRange r3 = new CellRange(ranges2[k][0], ranges2[k][1], ranges2[k][0], ranges2[k][2]);
                    if (isEffectFormula) {
                        Edit shiftEdit = shiftRange(doc, model.getSheetID(), r3, true);
                        if (doc.getUndoFlag()) {
                            doc.fireUndoableEditUpdate(shiftEdit);
                        }
                    }
                }
            }
        }
        // True only when at least one whole row was removed. Cell-only removals return false.
        return conDate;
    }

    public static boolean isDefaultTableAttr(Document2 doc,
                                             TextRangeElement tre, TextLeafElement testElement) {
        boolean flag = false;
        if (testElement != null) {
            AttributeSet2 testAttrs = testElement.getAttributes();
            // A target value above 0 on the test element is enough. Otherwise, the table's align
            // attribute must be one of the four listed values.
            if (doc.getAttributeStyleManager().getTarget(testAttrs) > 0) {
                flag = true;
            }
        }
        if (!flag) {
            int alignType = doc.getAttributeStyleManager().getAttribute(
                    tre.getAttributes(), -311);
            flag = alignType == 0 || alignType == 1 || alignType == 2
                    || alignType == -48;
        }
        return flag;
    }

}
