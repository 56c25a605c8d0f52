package emo.ss.filter2;

import app.doors.CellRange;
import emo.book.model.AutoStatusHolder;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.doors.undo.CompoundEdit;
import emo.ss.explain.CellGrid;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.DefinedName;
import emo.style.TextStyle;

import java.util.Vector;

/**
 * FilterDoor - one table (a named list range with a header row, an optional total row and its own
 * auto filter) on a sheet. It is a {@link DefinedName}, so formulas can refer to it by name and
 * the recalculation engine can find the formulas that do.
 * <p>
 * The table is kept in the sheet's record store at row {@link #objectId} (the ids the sheet lists
 * under property (210, 16)): item 0 the range, 1 the name, 2 the flags, 3 the column names, 4 the
 * record row of its filter data (0 when it has none), 5 the description.
 */
public class FilterDoor extends DefinedName {

    /** Relations returned by {@link #getRelation}: the range overlaps the table partly. */
    public static final int OVERLAP = 0;
    /** The range covers the whole table. */
    public static final int COVERS_TABLE = 1;
    /** The range lies inside the table. */
    public static final int INSIDE_TABLE = 2;
    /** The range does not touch the table. */
    public static final int OUTSIDE = 3;
    /** The range is on another sheet. */
    public static final int OTHER_SHEET = 4;

    private static final int FLAG_HEADER = 1;
    private static final int FLAG_TOTAL = 2;
    private static final int FLAG_EXTENDED = 4;
    private static final int FLAG_ENABLED = 8;
    private static final int FLAG_SHOWN = 16;

    public TableFunction manager;
    public int objectId;
    public boolean hasHeaderRow = true;
    public boolean hasTotalRow;
    public boolean extended = true;
    public boolean enabled = true;
    public AutoStatusHolder filterState;

    private SheetView sheet;
    private CellRange range;
    private String description = "";
    private String[] columnNames;
    private boolean autoFilterShown = true;
    private CellGrid cellGrid;
    private CellGrid tableView;

    public FilterDoor(SheetView sheet, int objectId, TableFunction manager) {
        this.sheet = sheet;
        this.objectId = objectId;
        this.manager = manager;
        Object[] items = sheet.getRecord(objectId);
        if (items == null) {
            this.range = new CellRange();
            return;
        }
        this.range = items.length > 0 && items[0] instanceof CellRange ? (CellRange) items[0] : new CellRange();
        if (items.length > 1 && items[1] instanceof String) {
            setName2((String) items[1]);
        }
        if (items.length > 2 && items[2] instanceof Integer) {
            int flags = (Integer) items[2];
            hasHeaderRow = (flags & FLAG_HEADER) != 0;
            hasTotalRow = (flags & FLAG_TOTAL) != 0;
            extended = (flags & FLAG_EXTENDED) != 0;
            enabled = (flags & FLAG_ENABLED) != 0;
            autoFilterShown = (flags & FLAG_SHOWN) != 0;
        }
        if (items.length > 3 && items[3] instanceof String[]) {
            columnNames = (String[]) items[3];
        }
        if (items.length > 4 && items[4] instanceof Integer && (Integer) items[4] > 0) {
            filterState = new AutoFilterData(sheet, (Integer) items[4]);
        }
        if (items.length > 5 && items[5] instanceof String) {
            description = (String) items[5];
        }
        if (columnNames == null) {
            rebuildColumnNames();
        }
    }

    /** Writes the table's state back into its record row. */
    private void store() {
        if (sheet == null || objectId <= 0) {
            return;
        }
        int flags = (hasHeaderRow ? FLAG_HEADER : 0) | (hasTotalRow ? FLAG_TOTAL : 0)
                | (extended ? FLAG_EXTENDED : 0) | (enabled ? FLAG_ENABLED : 0)
                | (autoFilterShown ? FLAG_SHOWN : 0);
        sheet.setItem(objectId, 0, range);
        sheet.setItem(objectId, 1, getName());
        sheet.setItem(objectId, 2, Integer.valueOf(flags));
        sheet.setItem(objectId, 3, columnNames);
        sheet.setItem(objectId, 4, Integer.valueOf(filterState != null ? filterState.setDoors(sheet) : 0));
        sheet.setItem(objectId, 5, description);
    }

    // ---- identity ----

    public SheetView getSheet() {
        return sheet;
    }

    /** The index of the table's sheet in its book. */
    public int getSheetIndex() {
        return sheet.getSheetIndex();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        store();
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        store();
    }

    /** Points the table's name at text (a formula such as "=*NAME?" once the table is gone). */
    public void setReferenceText(Workbook book, String text) {
        putItem(book, text);
    }

    /** Takes the table off its sheet's record store and drops its filter grid. */
    public void unregister() {
        if (filterState != null) {
            filterState.disposeDoors(sheet);
        }
        cellGrid = null;
        tableView = null;
    }

    // ---- ranges ----

    public CellRange getRange() {
        return range;
    }

    public void setRange(CellRange range) {
        this.range = range;
        if (filterState != null) {
            filterState.setRow(getBodyStartRow() - (hasHeaderRow ? 1 : 0));
            filterState.setEndRow(getBodyEndRow());
            filterState.setStartCol(range.getStartColumn());
            filterState.setEndCol(range.getEndColumn());
        }
        rebuildColumnNames();
        store();
    }

    private int getBodyStartRow() {
        return range.getStartRow() + (hasHeaderRow ? 1 : 0);
    }

    private int getBodyEndRow() {
        return range.getEndRow() - (hasTotalRow ? 1 : 0);
    }

    /** The data rows: the range without its header and total rows. */
    public CellRange getBodyRange() {
        return new CellRange(getBodyStartRow(), range.getStartColumn(),
                Math.max(getBodyStartRow(), getBodyEndRow()), range.getEndColumn());
    }

    /** The rows the filter works on: the header row and the data rows, without the total row. */
    public CellRange getDataRange() {
        return new CellRange(range.getStartRow(), range.getStartColumn(),
                Math.max(range.getStartRow(), getBodyEndRow()), range.getEndColumn());
    }

    public boolean containsCell(int row, int column) {
        return range.contains(row, column);
    }

    /** True when the table's range holds the whole given range. */
    public boolean containsRange(int r1, int c1, int r2, int c2) {
        return range.contains(r1, c1, r2, c2);
    }

    /** True when the given range is the table's range exactly. */
    public boolean matchesRange(int r1, int c1, int r2, int c2) {
        return range.getStartRow() == r1 && range.getStartColumn() == c1
                && range.getEndRow() == r2 && range.getEndColumn() == c2;
    }

    /**
     * How the given range on the given sheet stands to the table: {@link #OVERLAP},
     * {@link #COVERS_TABLE}, {@link #INSIDE_TABLE}, {@link #OUTSIDE} or {@link #OTHER_SHEET}.
     */
    public int getRelation(SheetView other, int r1, int c1, int r2, int c2) {
        if (other != null && sheet != null && other != sheet) {
            return OTHER_SHEET;
        }
        if (!range.overlap(r1, c1, r2, c2)) {
            return OUTSIDE;
        }
        if (r1 <= range.getStartRow() && c1 <= range.getStartColumn()
                && r2 >= range.getEndRow() && c2 >= range.getEndColumn()) {
            return COVERS_TABLE;
        }
        if (range.contains(r1, c1, r2, c2)) {
            return INSIDE_TABLE;
        }
        return OVERLAP;
    }

    public int getRelationToRange(SheetView other, CellRange r) {
        return getRelation(other, r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn());
    }

    /** True when a block of cells right below or right of the table can join it. */
    public boolean canExtendRange(int topRow, int bottomRow, int leftCol, int rightCol) {
        if (!extended) {
            return false;
        }
        boolean below = topRow == range.getEndRow() + 1 && leftCol <= range.getEndColumn()
                && rightCol >= range.getStartColumn();
        boolean right = leftCol == range.getEndColumn() + 1 && topRow <= range.getEndRow()
                && bottomRow >= range.getStartRow();
        return below || right;
    }

    /** Grows the table to take in the block next to it, logging the old range in edit. */
    public void adjustRangeOnInsert(int topRow, int bottomRow, int leftCol, int rightCol,
                                    CompoundEdit edit, boolean notify) {
        CellRange grown = new CellRange(range.getStartRow(), range.getStartColumn(),
                Math.max(range.getEndRow(), bottomRow), Math.max(range.getEndColumn(), rightCol));
        if (edit != null) {
            edit.addEdit(new PropertyUndoEdit(this, range, 0));
        }
        setRange(grown);
        if (notify) {
            sheet.markChanged(65536L);
        }
    }

    /** Grows the table down and right to the edited range's far corner. */
    public void extendRangeByRows(int topRow, int leftCol, int bottomRow, int rightCol,
                                  boolean forDelete, boolean move, CompoundEdit edit) {
        if (forDelete) {
            return;
        }
        CellRange grown = new CellRange(range.getStartRow(), range.getStartColumn(),
                Math.max(range.getEndRow(), bottomRow), Math.max(range.getEndColumn(), rightCol));
        if (!grown.equals(range)) {
            if (edit != null) {
                edit.addEdit(new PropertyUndoEdit(this, range, 0));
            }
            setRange(grown);
        }
    }

    /** Grows the table right to the edited range's last column when the edit starts next to it. */
    public void extendColumnsRight(int sourceCol, int editTopRow, int editLeftCol, int editBottomRow,
                                   int editRightCol, CompoundEdit edit) {
        if (editLeftCol > range.getEndColumn() + 1 || editRightCol <= range.getEndColumn()) {
            return;
        }
        extendRangeByRows(range.getStartRow(), range.getStartColumn(), range.getEndRow(), editRightCol, false, false, edit);
    }

    /** Changes the table range to the given corners (a drag of the table's resize handle). */
    public void resizeRange(int startRow, int startColumn, int endRow, int endColumn) {
        CellRange target = new CellRange(startRow, startColumn, endRow, endColumn);
        if (target.equals(range)) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        edit.addEdit(new PropertyUndoEdit(this, range, 0));
        setRange(target);
        edit.end();
        sheet.markChanged(65536L);
    }

    /**
     * Selects part of the table from the anchor cell: 0 the data column, 1 the whole data column
     * with its header, 2 the data row, 3 the whole column of the table, 4 the whole table.
     */
    public void updateRangeForValues(int anchorRow, int anchorColumn, CompoundEdit edit, int mode) {
        CellRange body = getBodyRange();
        CellRange selected;
        switch (mode) {
            case 0:
                selected = new CellRange(body.getStartRow(), anchorColumn, body.getEndRow(), anchorColumn);
                break;
            case 1:
            case 3:
                selected = new CellRange(range.getStartRow(), anchorColumn, range.getEndRow(), anchorColumn);
                break;
            case 2:
                selected = new CellRange(anchorRow, range.getStartColumn(), anchorRow, range.getEndColumn());
                break;
            default:
                selected = (CellRange) range.clone();
                break;
        }
        Vector<CellRange> ranges = new Vector<>();
        ranges.add(selected);
        sheet.setSelectedRanges(ranges, true);
    }

    // ---- header and values ----

    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] names) {
        this.columnNames = names;
        store();
    }

    /** True when the header row is on and shown. */
    public boolean showsHeaderRow() {
        return hasHeaderRow;
    }

    public boolean isHeaderRow() {
        return hasHeaderRow;
    }

    public boolean hasTotalRow() {
        return hasTotalRow;
    }

    /** Reads the column names from the header row cells; empty cells get "Column" and a number. */
    private void rebuildColumnNames() {
        if (range == null || sheet == null) {
            return;
        }
        int count = range.getEndColumn() - range.getStartColumn() + 1;
        if (count <= 0) {
            return;
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            Object value = hasHeaderRow ? sheet.getCellValue(range.getStartRow(), range.getStartColumn() + i) : null;
            String text = value == null ? "" : String.valueOf(value);
            names[i] = text.length() > 0 ? text : "\u5217" + (i + 1);
        }
        columnNames = names;
    }

    /**
     * Rebuilds the column names after the header cells in [leftCol, rightCol] changed (mode 1 a
     * deletion, 2 an insertion, 3 an edit), logging the old names.
     */
    public void rebuildValues(CompoundEdit edit, int leftCol, int rightCol, int mode) {
        if (rightCol < range.getStartColumn() || leftCol > range.getEndColumn()) {
            return;
        }
        String[] old = columnNames;
        rebuildColumnNames();
        if (edit != null && old != null) {
            edit.addEdit(new PropertyUndoEdit(this, old, 8));
        }
        store();
    }

    /** Re-reads the header names where the pasted range crosses the header row. */
    public void refreshHeader(CellRange pasted) {
        if (pasted == null || pasted.overlap(range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getEndColumn())) {
            rebuildColumnNames();
            store();
        }
    }

    /** Refreshes the table after cells in the given block changed. */
    public void refreshRange(int topRow, int leftCol, int bottomRow, int rightCol, CompoundEdit edit) {
        if (topRow <= range.getStartRow() && bottomRow >= range.getStartRow()) {
            rebuildValues(edit, leftCol, rightCol, 3);
        }
        sheet.markChanged(65536L);
    }

    /** The style of a row of the table: its header, data or total row style. */
    public TextStyle getRowStyle(int row) {
        if (!range.contains(row, range.getStartColumn())) {
            return null;
        }
        return sheet.getStyleAt(row, range.getStartColumn());
    }

    // ---- filter ----

    public AutoStatusHolder getFilterState() {
        return filterState;
    }

    public AutoStatusHolder getFilterData() {
        return filterState;
    }

    public void setFilterData(AutoStatusHolder data) {
        this.filterState = data;
        store();
    }

    public boolean hasFilterData() {
        return filterState != null;
    }

    /** Keeps the given filter state as the table's filter. */
    public void updateFilter(AutoStatusHolder holder) {
        this.filterState = holder;
        store();
        sheet.markChanged(65536L);
    }

    /** True when the filter hides rows or has a condition on a column. */
    public boolean isFilterActive() {
        if (filterState == null || !enabled) {
            return false;
        }
        int[] hides = filterState.getHides();
        return (hides != null && hides.length > 0) || !filterState.isShowAll();
    }

    public boolean hasActiveFilter() {
        return isFilterActive();
    }

    /** Shows every row the filter hid and drops its conditions, keeping the filter buttons. */
    public void removeFilter() {
        if (filterState == null) {
            return;
        }
        int[] hides = filterState.getHides();
        if (hides != null) {
            for (int row : hides) {
                sheet.setRowHidden(row, false, 0);
            }
        }
        int count = range.getEndColumn() - range.getStartColumn() + 1;
        filterState = new AutoFilterData(range.getStartRow(), getBodyEndRow(), range.getStartColumn(),
                range.getEndColumn(), new int[count], new emo.ss.model.data.FilterRule[count]);
        cellGrid = null;
        store();
        sheet.markChanged(65536L);
    }

    public void clearFilter() {
        removeFilter();
    }

    /** Hides the rows the current filter state lists again. */
    public void reapplyFilter() {
        if (filterState == null) {
            return;
        }
        int[] hides = filterState.getHides();
        if (hides != null) {
            for (int row : hides) {
                sheet.setRowHidden(row, true, 0);
            }
        }
        store();
    }

    public void enableAutoFilter() {
        if (filterState == null) {
            int count = range.getEndColumn() - range.getStartColumn() + 1;
            filterState = new AutoFilterData(range.getStartRow(), getBodyEndRow(), range.getStartColumn(),
                    range.getEndColumn(), new int[count], new emo.ss.model.data.FilterRule[count]);
        }
        autoFilterShown = true;
        store();
    }

    public void disableAutoFilter() {
        if (filterState != null) {
            removeFilter();
            filterState.disposeDoors(sheet);
        }
        filterState = null;
        autoFilterShown = false;
        cellGrid = null;
        tableView = null;
        store();
    }

    public boolean isAutoFilterShown() {
        return autoFilterShown;
    }

    public void setAutoFilterShown(Boolean shown) {
        this.autoFilterShown = shown != null && shown;
        if (!autoFilterShown) {
            tableView = null;
        }
        store();
    }

    /** Turns the table's filter buttons on or off. */
    public void setEnabled(boolean on) {
        setAutoFilterShown(on);
    }

    /** Turns the table on or off, logging the old state in edit. */
    public void setEnabledWithLog(boolean on, CompoundEdit edit) {
        if (enabled == on) {
            return;
        }
        if (edit != null) {
            edit.addEdit(new PropertyUndoEdit(this, Boolean.valueOf(enabled), 4));
        }
        enabled = on;
        store();
    }

    /** The filter buttons' grid of the table, made from its filter state on first use. */
    public CellGrid getPanel() {
        return getCellGrid();
    }

    public CellGrid getCellGrid() {
        return cellGrid;
    }

    public void setCellGrid(CellGrid grid) {
        this.cellGrid = grid;
    }

    public CellGrid getTableView() {
        return tableView;
    }

    public void setTableView(CellGrid view) {
        this.tableView = view;
        if (cellGrid == null) {
            cellGrid = view;
        }
    }

    /** The filter state the buttons' grid shows. */
    public AutoStatusHolder getSelection() {
        return filterState;
    }

    /** Moves the filter range with the table after cells in the given block moved or changed. */
    public void updateFilterRange(SheetView other, int topRow, int leftCol, int bottomRow, int rightCol,
                                  CompoundEdit edit, boolean move) {
        if (filterState == null || getRelation(other, topRow, leftCol, bottomRow, rightCol) >= OUTSIDE) {
            return;
        }
        filterState.setRow(range.getStartRow());
        filterState.setEndRow(getBodyEndRow());
        filterState.setStartCol(range.getStartColumn());
        filterState.setEndCol(range.getEndColumn());
        store();
    }

    // ---- copy and move ----

    /**
     * The table that a copy (16) or move (15) of the block [r1, c1, r2, c2] from source takes to
     * dest: this table itself on a move, a new table on dest for a copy that covers the whole
     * table, else null.
     */
    public FilterDoor mergeFilter(SheetView source, SheetView dest, int eventId, int r1, int c1, int r2, int c2,
                                  CompoundEdit edit) {
        int relation = getRelation(source, r1, c1, r2, c2);
        if (relation != COVERS_TABLE) {
            return null;
        }
        if (eventId == 15) {
            return this;
        }
        Object[] items = new Object[6];
        items[0] = range.clone();
        items[1] = getName();
        items[3] = columnNames == null ? null : columnNames.clone();
        items[5] = description;
        int id = dest.addRecord(items);
        TableFunction target = (TableFunction) dest.getWorkbook().getFunction(10);
        FilterDoor copy = new FilterDoor(dest, id, target != null ? target : manager);
        copy.hasHeaderRow = hasHeaderRow;
        copy.hasTotalRow = hasTotalRow;
        copy.extended = extended;
        copy.enabled = enabled;
        copy.autoFilterShown = autoFilterShown;
        if (filterState instanceof AutoFilterData) {
            copy.filterState = (AutoStatusHolder) ((AutoFilterData) filterState).clone();
        }
        copy.store();
        return copy;
    }

    /**
     * Places the copied tables of pairs (destination range, table) at their new ranges on dest.
     * Returns true when this table changed.
     */
    public boolean processRangeChanges(Vector<Object> pairs, SheetView dest, int r1, int c1, int r2, int c2,
                                       CompoundEdit edit, boolean move) {
        if (dest != sheet || getRelation(dest, r1, c1, r2, c2) >= OUTSIDE) {
            return false;
        }
        for (int i = 0; i + 1 < pairs.size(); i += 2) {
            if (pairs.get(i + 1) == this) {
                CellRange target = (CellRange) pairs.get(i);
                if (!target.equals(range)) {
                    if (edit != null) {
                        edit.addEdit(new PropertyUndoEdit(this, range, 0));
                    }
                    setRange(target);
                    return true;
                }
            }
        }
        return false;
    }

    /** Tells the table its copy landed at [r1, c1, r2, c2] on dest, and registers it there. */
    public void broadcastRangeEdit(int eventId, SheetView dest, int r1, int c1, int r2, int c2, CellRange source,
                                   CompoundEdit edit) {
        if (dest != sheet) {
            return;
        }
        setRange(new CellRange(r1, c1, r2, c2));
        TableFunction target = (TableFunction) dest.getWorkbook().getFunction(10);
        if (target != null && target.getTableByName(getName()) != this) {
            manager = target;
            if (target.getTableByName(getName()) != null) {
                setName2(target.newTableName(dest.getWorkbook()));
            }
            target.addTable(this);
            if (edit != null) {
                edit.addEdit(new GroupUndoEdit(target, this, true));
            }
        }
    }

    /**
     * Copies the table's row styles onto the block pasted at (destRow, destCol) of dest, for the
     * part of the table that the copied block [r1, c1, r2, c2] held.
     */
    public void copyFormatting(SheetView dest, int r1, int c1, int r2, int c2, int destRow, int destCol, int relation) {
        if (relation >= OUTSIDE) {
            return;
        }
        int top = Math.max(r1, range.getStartRow());
        int bottom = Math.min(r2, range.getEndRow());
        int left = Math.max(c1, range.getStartColumn());
        int right = Math.min(c2, range.getEndColumn());
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) {
                TextStyle style = sheet.getStyleAt(row, col);
                if (style != null) {
                    dest.setStyleAt(destRow + row - r1, destCol + col - c1, style, false);
                }
            }
        }
    }
}
