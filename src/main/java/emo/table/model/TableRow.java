/*
 * Represents one row of a table as an ordered list of cell containers that buildCells creates from
 * the sheet's cells, merged ranges and compose elements. The row's position is never stored:
 * getIndex looks the row up in the table's row list each time, and its start and end offsets come
 * from its first and last cells. Cell-level edits go through replace, which renumbers the cells,
 * records ContentEdit undo entries and reports a TableChangeEvent. Row properties go through
 * RowAttributes, while the leading width before the first cell is kept under sheet row property
 * 16265.
 */
package emo.table.model;

import emo.book.model.SheetView;
import app.table.model.CellLayoutInfo;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.commonkit.MeasureUtil;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.table.model.undo.ContentEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;

public class TableRow implements RowElement {
    private TableModel table;

    /**
     * Cells ordered by column and by offset; the binary searches in getChildAtOffset and
     * getChildAtColumn depend on that order.
     */
    private ArrayList<ElementContainer> cells;
    
    private CellLayoutInfo attributes;

    public TableRow(TableModel table){
        this.table = table;
        this.cells = new ArrayList<>(1);
        // RowAttributes reads the document and sheet id through this row in its constructor, so
        // table has to be assigned before this line.
        this.attributes = new RowAttributes(this);
    }

    /**
     * Returns true when the value is not a ComposeElement at all, or when any paragraph row from
     * its start row up to, but not including, its end row has no paragraph in the sheet record;
     * buildCells then gives up on the whole row.
     */
    private boolean hasBlankComposeRow(Document2 doc, SheetView sheet,
        Object cell) {
        if (cell instanceof ComposeElement) {
            ComposeElement element = (ComposeElement) cell;
            int startRow = element.getStartParaRow(doc);
            int endRow = element.getEndParaRow(doc);
            DoorsRecord record = sheet.getRecord();
            for (int i = startRow; i < endRow; i++) {
                Object para = AuxSheetUtil.getParagraph(record, i, 0);
                if (para == null) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int getRowIndex() {
        // Linear lookup in the table's row list, by identity since equals is not overridden; -1
        // once the row is no longer in that list.
        return table.getRows().indexOf(this);
    }

    @Override
    public ElementContainer getChild(int index){
        // Out-of-range indexes, including any index on an empty row, give null rather than an
        // exception; the offset getters below rely on this.
        if(index < 0 || index >= this.cells.size()){
            return null;
        }
        return this.cells.get(index);
    }

    @Override
    public ElementContainer getChildAtOffset(Document2 doc, long offset) {
        // The row bound is inclusive at the end but cells are matched half-open, so the row's own
        // end offset still yields null; an empty row has -1 for both bounds and finds nothing.
        if (offset >= getStartOffset() && offset <= getEndOffset()) {
            int count = getChildrenCount();
            int low = 0;
            int high = count - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                ElementContainer c = getChild(mid);
                long start = c.getStartOffset();
                long end = c.getEndOffset();

                // With cells [0,5), [5,9), [9,12), offset 9 first probes mid 1, fails because 9 is
                // not below 9, moves low to 2 and returns cell 2.
                if (offset >= start && offset < end) {
                    return c;
                } else if (offset < start) {
                    high = mid - 1;
                } else {
                    low = mid + 1;
                }
            }
        }
        return null;
    }

    /**
     * Appends to this.cells without clearing it and returns that same list. It returns null as
     * soon as a non-empty cell fails hasBlankComposeRow, leaving the cells added so far in place.
     * With fetchBlankCell false, empty unmerged cells are removed from the sheet instead of
     * becoming cells.
     */
    public ArrayList<ElementContainer> buildCells(boolean fetchBlankCell) {
        int startCol = getFirstColumn();
        // For a row with no content the bounds cross (first is colCount - 1, last is 0), so with
        // more than one column the loop never runs.
        int endCol = getLastColumn();
        Document2 doc = getDocument();
        int sheetID = getSheetID();
        SheetView sheet = TableUtils.getSheetAt(doc, sheetID);
        int rowIdx = getIndex();
        // cellIndex counts only cells actually added, so cell indexes run 0..n-1 even when columns
        // are skipped.
        int cellIndex = 0;
        for (int i = startCol; i <= endCol; i++) {
            CellRange cellRange = TableUtils.findMergedRange(sheet, rowIdx, i);
            TableCell cell = null;
            if (cellRange != null) {
                int startRow = cellRange.getStartRow();
                Object data = null;
                // Only the top row of a merge gets a copy of the full range and the value; lower
                // rows get a one-row range over the same columns and no data.
                if (getIndex() == startRow) {
                    cellRange = (CellRange) cellRange.clone();
                    data = TableUtils.getCellValue(sheet, startRow, i);
                } else {
                    cellRange = new CellRange(getIndex(),
                        cellRange.getStartColumn(), rowIdx,
                        cellRange.getEndColumn());
                }
                cell = new TableCell(this, cellRange, data, cellIndex);
                this.cells.add(cell);
                cellIndex++;
            } else {
                cellRange = new CellRange(rowIdx, i, rowIdx, i);
                Object data = TableUtils.getCellValue(sheet, rowIdx, i);
                if (data != null) {
                    if (!hasBlankComposeRow(doc, sheet, data)) {
                        cell = new TableCell(this, cellRange, data, cellIndex);
                        this.cells.add(cell);
                        cellIndex++;
                    } else {
                        return null;
                    }
                } else {
                    if (!fetchBlankCell) {
                        // Every removal lowers endCol while i stays put, so the loop still ends.
                        FloatView.removeRange(doc, sheetID, cellRange, true);
                        // the range was removed: check the same column again, with one column less
                        i--;
                        endCol--;
                        continue;
                    } else {
                        cell = new TableCell(this, cellRange, data, cellIndex);
                        this.cells.add(cell);
                        cellIndex++;
                    }
                }
            }
            // Skips the rest of a multi-column range: a range over columns 2..4 has count 3, so i
            // moves from 2 to 4 and the loop's i++ resumes at 5.
            if (cellRange != null && cellRange.getColumnCount() > 1) {
                i += cellRange.getColumnCount() - 1;
            }
        }
        return this.cells;
    }

    @Override
    public void setWidth(float d) {
        // Compares against getLeadingWidth; an equal value records no undo edit and writes
        // nothing.
        if (getLeadingWidth() == d) {
            return;
        }
        int idx = getIndex();
        SheetView sheet = TableUtils.getSheetAt(getDocument(),
            getSheetID());
        TableModel tm = table;
        Document2 doc = this.getDocument();
        // The undo edit keeps the previous leading width under edit key 100007 and is fired before
        // the new value is written.
        if (doc.getUndoFlag()) {
            TableAttrEdit rue = new TableAttrEdit(this, getLeadingWidth(),
                100007);
            doc.fireUndoableEditUpdate(rue);
        }
        // Percentage widths skip rounding; both kinds are then stored as thousandths, so 12.5 is
        // written as 12500.
        if (!tm.getTableAttr().isPercent()) {
            d = TableUtils.round3(d);
        }
        int w = (int) (d * 1000);
        FloatView.setAttrWithFlags(sheet, idx, 16265, w, 2);
    }

    @Override
    public ElementContainer getChildAtColumn(int col){
        // Binary search by column over cells ordered by start column; a merged cell is found from
        // any column it spans, so a cell over columns 2..4 answers col 3.
        int low = 0;
        int high = getChildrenCount() - 1;
        while(low <= high){
            int mid = (low + high) >> 1;
            ElementContainer c = getChild(mid);
            CellRange range = c.getRange();
            if(range.contains(getIndex(), col)){
                return c;
            }else if(col < range.getStartColumn()){
                high = mid -1;
            }else{
                low = mid + 1;
            }
        }
        return null;
    }

    @Override
    public ArrayList<ElementContainer> getChildren(){
        return this.cells;
    }

    @Override
    public CellLayoutInfo getAttributes() {
        return attributes;
    }

    @Override
    public boolean containOffset(long offset){
        // Half-open: the end offset is excluded, matching the per-cell test in getChildAtOffset.
        return offset >= getStartOffset() && offset < getEndOffset();
    }

    @Override
    public ArrayList<ElementContainer> rebuildCells() {
        // Uses fetchBlankCell false, so a rebuild removes empty unmerged cells from the sheet and
        // can return null.
        return buildCells(false);
    }

    @Override
    public void dispose(){
        // After dispose, every member that touches table, cells or attributes throws a
        // NullPointerException.
        this.table = null;
        this.cells.clear();
        this.cells = null;
        this.attributes.release();
        this.attributes = null;
    }

    /**
     * 判断本行是否是最后一行
     * @return true：最后一行
     */
    @Override
    public boolean isLastRow(){
        // getIndex is -1 for a row no longer in the table, which matches only when the table has
        // no children.
        return this.table.getChildrenCount() - 1 == this.getIndex();
    }

    /**
     * 获取本行第一个有内容单元格的左列
     * @return 左列坐标
     */
    @Override
    public int getFirstColumn(){
        // A column counts when it holds a value or a merged range; when none does, colCount - 1 is
        // returned, so four empty columns give 3.
        int count = this.table.getColCount();
        Document2 doc = this.getDocument();
        int sheetID = this.getSheetID();
        int rowIdx = this.getIndex();
        for (int i = 0; i < count; i++) {
            CellRange range = FloatView.getCellRange(doc, sheetID, rowIdx, i);
            Object data = FloatView.getCellObject(doc, sheetID, rowIdx, i);
            if(data != null || range != null){
                return i;
            }
        }
        return count - 1;
    }

    @Override
    public int getLastColumn() {
        // Mirrors getFirstColumn, scanning from the right; an empty row gives 0.
        int count = this.table.getColCount();
        Document2 doc = this.getDocument();
        int sheetID = this.getSheetID();
        int rowIdx = this.getIndex();
        for (int i = count - 1; i >= 0; i--) {
            CellRange range = FloatView.getCellRange(doc, sheetID, rowIdx, i);
            Object data = FloatView.getCellObject(doc, sheetID, rowIdx, i);
            if (data != null || range != null) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getChildrenCount(){
        return this.cells.size();
    }

    @Override
    public Document2 getDocument(){
        return this.table.getDocument();
    }

    @Override
    public int getElemIndex(Document2 doc, long pos){
        ElementContainer cell = getChildAtOffset(doc, pos);
        // -1 when no cell contains the offset.
        return cell != null? cell.getIndex(): -1;
    }

    @Override
    public long getEndOffset(){
        // -1 on an empty row, where getChild reports null.
        ElementContainer cell = getChild(getChildrenCount() - 1);
        return cell != null? cell.getEndOffset(): -1;
    }

    @Override
    public int getIndex() {
        return this.table.getRows().indexOf(this);
    }

    @Override
    public TableElement getParent(){
        return this.table;
    }

    @Override
    public CellRange getRange() {
        int row = getIndex();
        // Needs at least one cell: on an empty row getChild(0) is null and this throws a
        // NullPointerException.
        int startCol = getChild(0).getRange().getStartColumn();
        int endCol = getChild(getChildrenCount() - 1).getRange()
            .getEndColumn();

        return new CellRange(row, startCol, row, endCol);
    }

    @Override
    public int getSheetID(){
        return this.table.getSheetID();
    }

    @Override
    public long getStartOffset() {
        ElementContainer cell = getChild(0);
        return cell != null? cell.getStartOffset(): -1;
    }

    @Override
    public int getType(){
        return 1;
    }

    @Override
    public void replace(Document2 doc, int index, int length, TableElement[] elements,
        DocumentEvent e, DocumentEvent ue) {
        TableElement[] oldElement = null;
        // oldElement is filled only when an undo edit is recorded; otherwise it stays an array of
        // nulls, which still goes to the change event.
        if(length > 0){
            oldElement = new TableElement[length];
            if(doc.getUndoFlag() && ue != null){
                for(int i = 0; i< length; i++){
                    oldElement[i] = getChild(i + index);
                }
                doc.fireUndoableEditUpdate(new ContentEdit(this, index,
                    oldElement, false, 3, ue));
            }
            
            int cnt = getChildrenCount();
            // Later cells are renumbered before the removal, from positions that still include the
            // removed block: with five cells, index 1 and length 2, cells 3 and 4 become 1 and 2.
            for (int i = index + length; i < cnt; i++) {
                ElementContainer c = getChild(i);
                c.setIndex(c.getIndex() - length);
            }
            // Removing at the same index length times takes out the whole consecutive block,
            // because each removal shifts the rest left.
            for (int i = 0; i < length; i++) {
                this.cells.remove(index);
            }
        }

        if (elements != null && elements.length > 0) {
            if(doc.getUndoFlag() && ue != null){
                doc.fireUndoableEditUpdate(new ContentEdit(this, index,
                    elements, true, 3, ue));
            }
            
            int newLen = elements.length;
            int cnt = getChildrenCount();
            for (int i = index + newLen - 1; i < cnt; i++) {
                ElementContainer c = getChild(i);
                c.setIndex(c.getIndex() + newLen);
            }
            // Inserting from the last element backwards at the same index keeps the given order:
            // for [a, b] at index 1, b goes in with index 2, then a goes in front of it with index
            // 1.
            for (int i = newLen; i > 0; i--) {
                ElementContainer c = (ElementContainer)elements[i -1];
                c.setIndex(index + i -1);
                this.cells.add(index, c);
            }
        }

        if (e != null) {
            // The event carries both the new and the removed cells together with the row's current
            // index.
            e.addChange(new TableChangeEvent(this.table, this, getIndex(), index,
                elements, oldElement, 4));
        }
    }

    /**
     * Does nothing: the row index always comes from the table's row list in getIndex.
     */
    @Override
    public void setIndex(int index){
    }

    @Override
    public void setParent(TableElement p){
        // A parent that is not a TableModel throws a ClassCastException.
        this.table = (TableModel) p;
    }
    @Override
    public float getWidth(){
        // Always 0; the stored row measure is reached through getAttributes().getWidth() instead.
        return 0;
    }

    @Override
    public int getStartColumn5(){
        return getFirstColumn();
    }

    @Override
    public float getLeftOffset(){
        // Sums the grid widths of the columns before the first cell, so a first cell at column 2
        // with column widths 30 and 40 gives 70; needs at least one cell.
        ElementContainer cell = getChild(0);
        int col = cell.getRange().getStartColumn();
        float x = 0;
        for (int i = 0; i < col; i++) {
            x += this.table.getColumnWidthForGrid(i);
        }
        return x;
    }

    @Override
    public float getColumnsWidth(){
        Document2 doc = getDocument();
        SheetView sheet = TableUtils.getSheetAt(doc, getSheetID());
        TableModel tm = table;
        int rowWidth = sheet.getRowProperty(getIndex(), 16265);
        // count is the number of leading columns before the first cell; a row starting at column 0
        // reports 0 and never uses the stored value.
        int count = getChild(0).getRange().getStartColumn();
        
        float value = 0;
        if (count > 0) {
            // A valid positive stored value is in thousandths and is converted with toPixelsInt
            // only for tables not measured in percent.
            if (CellRangeUtils.isValid(rowWidth) && rowWidth > 0) {
                float w = rowWidth;
                if (!tm.getTableAttr().isPercent()) {
                    w = MeasureUtil.toPixelsInt(w);
                }
                value = w / 1000;
            } else {
                // With no valid positive stored value, the width is summed from the grid and, for
                // percent tables, turned into a share of the table width (50 of 400 gives 12.5).
                // It is then written back through setWidth, so this getter can record an undo
                // edit.
                for (int i = 0; i < count; i++) {
                    value += tm.getColumnWidthForGrid(i);
                }
                if (tm.getTableAttr().isPercent()) {
                    value = value * 100f / tm.getWidth();
                }
                setWidth(value);
            }
        }
        return value;
    }

    @Override
    public float getTrailingWidth(){
        float value = 0;
        int count = getTrailingColumnCount();
        int endCol = table.getEndCol();
        for (int i = 0; i < count; i++) {
            // Counts back from the column before table.getEndCol(): with end column 6 and two
            // trailing columns it adds columns 5 and 4.
            value += this.table.getColumnWidthForGrid(endCol - 1 - i);
        }
        return value;
    }

    /**
     * 获取表的后置列数
     * @return 后置列数
     */
    public int getTrailingColumnCount(){
        // Columns after the last content column: six columns with the last content in column 3
        // give 2.
        return table.getColCount() - getLastColumn() - 1;
    }

    /**
     * Reads like getColumnsWidth but never writes: without a valid positive stored value it
     * returns the raw stored value unconverted instead of a computed width, and a row starting at
     * column 0 gives 0.
     */
    public float getLeadingWidth(){
        Document2 doc = getDocument();
        SheetView sheet = TableUtils.getSheetAt(doc, getSheetID());
        TableModel tm = table;
        int rowWidth = sheet.getRowProperty(getIndex(), 16265);
        int count = getChild(0).getRange().getStartColumn();
        
        float value = 0;
        if (count > 0) {
            if (CellRangeUtils.isValid(rowWidth) && rowWidth > 0) {
                float w = rowWidth;
                if (!tm.getTableAttr().isPercent()) {
                    w = MeasureUtil.toPixelsInt(w);
                }
                value = w / 1000;
            } else {
                value = rowWidth;
            }
        }
        return value;
    }

    @Override
    public String toString(){
        return this.cells.toString();
    }

    // The members below answer the RowElement names through the members above.

    @Override
    public ArrayList<ElementContainer> getCells() {
        return getChildren();
    }

    @Override
    public ArrayList<ElementContainer> getCellList() {
        return getChildren();
    }

    @Override
    public ElementContainer getCell(int index) {
        return getChild(index);
    }

    @Override
    public ElementContainer getCellByIndex(int index) {
        return getChild(index);
    }

    @Override
    public ElementContainer getCell(Document2 doc, long offset) {
        return getChildAtOffset(doc, offset);
    }

    @Override
    public int getCellCount() {
        return getChildrenCount();
    }

    /** The row's index in its table. */
    @Override
    public int getRowNumber() {
        return getIndex();
    }

    /** The first grid column the row covers. */
    @Override
    public int getColumnIndex() {
        return getFirstColumn();
    }

    /** The number of grid columns the row covers. */
    @Override
    public int getSpan() {
        // Four columns with content in columns 1 to 3 give 3; an empty row of four columns gives 0
        // - 3 + 1 = -2 because its bounds cross.
        return getLastColumn() - getFirstColumn() + 1;
    }

    @Override
    public CellLayoutInfo getLayout() {
        return getAttributes();
    }

    /** Sets the row height (kept by the row attributes). */
    @Override
    public void setHeight(float height) {
        // Goes through RowAttributes.setWidth, which clamps negatives to 0, records the undo edit
        // and stores property 16260.
        getAttributes().setWidth(height);
    }

    /** The height set on the row, which its content may exceed. */
    @Override
    public float getMinHeight() {
        return getAttributes().getWidth();
    }

    /** The height the row takes in the table grid. */
    @Override
    public float getMaxHeight() {
        return this.table.getRowHeightForGrid(getIndex());
    }

    /** The height the row takes when it fits its content: its height in the grid. */
    @Override
    public float getAutoHeight() {
        return getMaxHeight();
    }

    /**
     * A row repeated as the table's header: it and every row above it are marked as header rows
     * (row property 16262, RowAttributes.isFrozen), as TableControlUtil.isHeaderRowAllowed requires.
     */
    @Override
    public boolean isHeader() {
        // A row not in the table (index -1) is never a header. Otherwise rows 0 through this one
        // are checked in order, and the first row not marked ends the check, so one unmarked row
        // above makes every row below it a non-header.
        int index = getIndex();
        if (index < 0) {
            return false;
        }
        for (int i = 0; i <= index; i++) {
            if (!this.table.getRow(i).getRowAttr().isFrozen()) {
                return false;
            }
        }
        return true;
    }
}
