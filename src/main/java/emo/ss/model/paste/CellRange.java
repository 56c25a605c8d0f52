/*
 * A copied block of cells from one sheet, used as clipboard content, that records its top-left
 * corner, its size, a clipped visible size and flags for charts, special cells and record values
 * found while scanning the source. Until a snapshot exists, cell, attribute and style queries read
 * the source sheet live, or the sheet with the same id in a document passed in. bindSheet with no
 * document copies cells and row and column data into cellGrid and arrays, and later queries
 * without a document read that copy. rebind moves the copy into another document's sheet by
 * cloning each cell against it. checkEdit, checkMoveTo and checkAction test a bit mask and return
 * a message key or "CORRECT", while getContent, isType and operateContent map integer keys to the
 * getters and actions.
 */
package emo.ss.model.paste;

import com.javax.swing.SwingUtilities;

import emo.style.DoorRecord;
import emo.style.TextStyle;
import emo.api.content.ContentHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellCache;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.Mark;
import app.doors.Host;
import emo.doors.object.FormulaCommonError;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.SheetRangeHelper2;
import emo.sheet.StyledCell;
import emo.ss1.sparse.CellIterator;
import emo.ss1.attr.SheetRangeHelper;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 单元格选区
 */
public class CellRange implements ContentHolder, CellObject, Serializable, Cloneable {

    /**
     * Created on first use by getDocument through DocumentRegistry; transient, so it is not
     * serialized with the range.
     */
    private transient DoorsDocument context;
    /**
     * Clones of the sheet's selection ranges that fall inside this block, in absolute coordinates;
     * refreshRanges rebuilds them only when the cached vector or the sheet's list is null or their
     * sizes differ.
     */
    private Vector<app.doors.CellRange> ranges;
    /**
     * Row attribute position of each visible row, filled by loadAttrs with -1 where the row has
     * none; getAttr falls back to it when a snapshot cell has no attribute.
     */
    private int[] rowAttrs;
    /**
     * Column attribute position of each visible column, the fallback after rowAttrs in getAttr.
     */
    private int[] colAttrs;

    /**
     * The sheet's recovered view id, read by loadAttrs; the last fallback in getAttr when cell,
     * row and column all give -1.
     */
    private int defaultAttr;
    /**
     * Row heights of the visible rows as the sheet reports them; once set, getRowHeight answers
     * from here and gives 0 past its end.
     */
    private int[] rowHeights;
    private int[] colWidths;

    /**
     * Hidden state of each visible row; once set, isRowHidden gives false past its end.
     */
    private boolean[] rowHidden;
    private boolean[] colHidden;

    private int kind;

    /**
     * Cached result of buildCellLists: one inner list per row, each holding column offsets; built
     * on the first getCellLists call that is allowed to build it.
     */
    private ArrayList<ArrayList> cellLists;
    private transient boolean detached;
    /**
     * Extra values appended by encodeRange after a length character, when not null.
     */
    private int[] codes;

    private boolean flagged;

    /**
     * Returned unchanged by getSubRanges; transient, so it is lost on serialization.
     */
    private transient ContentHolder[] children;

    private boolean dirty;
    /**
     * Snapshot of cells indexed [row][column] relative to the corner, sized visibleRows by
     * visibleColumns; when present, lookups without a document read it and out-of-range indexes
     * give null or -1.
     */
    private transient CellAttribute[][] cellGrid;

    // 0
    /**
     * The row of top-left corner.
     */
    public int startRow = -1;
    // 1
    /**
     * The column of top-left corner.
     */
    public int startColumn = -1;
    // 2
    /**
     * The row count.
     */
    public int rowCount = -1;
    // 3
    /**
     * The column count.
     */
    public int columnCount = -1;

    /**
     * The visible row count.
     */
    int visibleRows = -1;
    /**
     * The visible column count.
     */
    int visibleColumns = -1;

    /**
     * -1 means unset; a set value makes getCellLists return null and, together with startRow -1,
     * makes isReferenceOnly true.
     */
    int refIndex = -1;

    /**
     * Set through setTag; per the comment on arrow it holds the top edge of copied objects.
     */
    int tag = -1;

    /**
     * Compared by intersects; both ranges must carry the same non-null name to intersect.
     */
    public String bookName;
    public int sheetId;

    /**
     * Transient, so after deserialization book and sheet are null until bindSheet or rebind set
     * them from a document.
     */
    private transient Workbook book;
    private transient SheetView sheet;

    /**
     * Taken from the sheet's page-break mode at construction, false when there is no sheet.
     */
    private boolean allowEdit;
    /**
     * True when the workbook has more than one selected sheet at construction.
     */
    private boolean multiSheet;

    /**
     * Sub-blocks passed to the grid constructor; its rows stack downwards and its columns side by
     * side.
     */
    private app.doors.CellRange[][] rangeGrid;
    /**
     * Number of sub-blocks, rows times columns of rangeGrid; stays 0 for the other constructors.
     */
    private int cellCount;
    /**
     * Picks the area-based path in buildCellLists and getPlainText; set true by the grid
     * constructor and by setRectangular.
     */
    private boolean rectangular;

    /**
     * Absolute ranges: one per sub-block from the grid constructor, in row-major order, or a
     * single range spanning the block from reset.
     */
    public app.doors.CellRange[] areas;
    /**
     * One link per sub-block, at the same index as its area.
     */
    protected ClipItem[] links;

    /**
     * Set when a StyledCell with an extended attribute is met while scanning; no shown code clears
     * it.
     */
    private boolean hasSpecialCell;
    private boolean hasChart;
    private boolean hasComplexValue;


    /**
     * Leaves every corner and size at -1 and book and sheet null, so isReferenceOnly then depends
     * only on refIndex.
     */
    public CellRange() {
    }

    public CellRange(Workbook book, SheetView sheet) {

        // Both arguments are dereferenced here before the sheet null test below, so neither may be
        // null; corner and size stay -1.
        bookName = book.getBookName();
        sheetId = sheet.getSheetIndex();
        this.book = book;
        this.sheet = sheet;
        allowEdit = (sheet != null) ? sheet.isPageBreakMode() : false;
    }

    public CellRange(Workbook book, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        // Ends are inclusive: rows 2 to 4 give rowCount 3.
        reset(book, sheet, startRow, startColumn, endRow, endColumn, true);
    }

    /**
     * The constructor for complex range selection.
     */
    public CellRange(Workbook book, SheetView sheet, app.doors.CellRange[][] rangeGrid, boolean dont) {
        // rangeGrid needs at least one row and one column and is read as a regular grid: the total
        // height sums the first column's sub-blocks and the total width sums the first row's.
        this.bookName = book.getBookName();
        this.sheetId = sheet.getSheetIndex();
        this.book = book;
        this.sheet = sheet;
        this.multiSheet = book.getSelectSheetID().size() > 1;
        this.allowEdit = (sheet != null) ? sheet.isPageBreakMode() : false;
        this.rangeGrid = rangeGrid;
        // A 2 by 3 grid gives 6 areas and 6 links.
        this.cellCount = rangeGrid.length * rangeGrid[0].length;
        this.rectangular = true;
        this.areas = new app.doors.CellRange[this.cellCount];
        this.links = new ClipItem[this.cellCount];

        int arrayRows = rangeGrid.length;
        int arrayCols = rangeGrid[0].length;
        this.startRow = rangeGrid[0][0].getStartRow();
        this.startColumn = rangeGrid[0][0].getStartColumn();
        // Example: grid rows of 5 and 3 rows, with a first row of widths 2 and 4, give rowCount 8
        // and columnCount 6.
        this.rowCount = 0;
        this.columnCount = 0;
        int n;
        for (n = 0; n < arrayRows; ++n) {
            this.rowCount += rangeGrid[n][0].getRowCount();
        }
        for (n = 0; n < arrayCols; ++n) {
            this.columnCount += rangeGrid[0][n].getColumnCount();
        }
        // Unlike reset, the grid constructor does not clamp the visible size, so it equals the
        // full size.
        this.visibleRows = this.rowCount;
        this.visibleColumns = this.columnCount;
        if (sheet != null) {
            int cnt = 0;
            for (n = 0; n < arrayRows; ++n) {
                for (int m = 0; m < arrayCols; ++m) {
                    app.doors.CellRange gridRange = rangeGrid[n][m];
                    int startRow = gridRange.getStartRow();
                    int startColumn = gridRange.getStartColumn();
                    int endRow = gridRange.getEndRow();
                    int endColumn = gridRange.getEndColumn();
                    // cnt runs row by row, so sub-block [n][m] lands at n times arrayCols plus m.
                    this.areas[cnt] = new app.doors.CellRange(startRow, startColumn, endRow, endColumn);
                    this.links[(cnt)] = AutoShapeDefaults.createLink(book, sheet, startRow, startColumn, gridRange.getRowCount(), gridRange.getColumnCount(), dont);
                    // The scan stops at the sheet's last row and column index, so cells past them
                    // are never visited; e.g. endRow 500 with last row index 40 scans rows 40 down
                    // to startRow.
                    int eRow = (sheet.getLastRowIndex() < endRow) ? sheet.getLastRowIndex() : endRow;
                    int eCol = (sheet.getLastColumnIndex() < endColumn) ? sheet.getLastColumnIndex() : endColumn;
                    // Any matching cell sets a flag; flags are only ever set here, so one chart
                    // anywhere in the grid marks the whole range.
                    for (int r = eRow; r >= startRow; --r) {
                        for (int c = eCol; c >= startColumn; --c) {
                            CellAttribute cellAttri = sheet.getCellAt(r, c);
                            if (cellAttri != null) {
                                if (cellAttri instanceof StyledCell && SheetRangeHelper2.hasExtAttrAt(sheet, r, c)) {
                                    this.hasSpecialCell = true;
                                }
                                // A chart value is checked first, so a cell whose value is a chart
                                // never sets hasComplexValue.
                                if (cellAttri.getCellValue() instanceof ChartObject) {
                                    this.hasChart = true;
                                } else if (cellAttri.getCellValue() instanceof DoorRecord) {
                                    this.hasComplexValue = true;
                                }
                            }
                        }
                    }
                    ++cnt;
                }
            }
        }
    }

    /**
     * Clamps the value of visibleRows and visibleColumns.
     */
    private void clampSize() {
        // Rows run from startRow to the sheet's last used row: lastUsedRow 20 and startRow 5 give
        // 15, then capped at rowCount and raised to at least 1.
        int rows = (this.sheet == null) ? this.rowCount :
                (this.sheet.lastUsedRow() - this.startRow);
        // Columns are measured from startColumn to the sheet's frozen column count, with the same
        // cap and floor.
        int cols = (this.sheet == null) ? this.columnCount :
                (this.sheet.getFrozenColumnCount() - this.startColumn);
        rows = (rows > this.rowCount) ?
                this.rowCount : rows;
        cols = (cols > this.columnCount) ?
                this.columnCount : cols;
        // The floor of 1 keeps the snapshot arrays and cellGrid from being empty when the block
        // starts past the used area.
        rows = (rows < 1) ? 1 : rows;
        cols = (cols < 1) ? 1 : cols;
        this.visibleRows = rows;
        this.visibleColumns = cols;
        // a row or column with its own attribute keeps the full width or height
        if ((this.sheet != null) && (this.columnCount != 16384)) {
            // If any row inside the clamped rows has its own row position, the full column count
            // is restored; blocks 16384 columns wide skip this and keep the clamped width.
            for (int i = rows - 1; i >= 0; --i) {
                if (this.sheet.getRowPosition(this.startRow + i) != -1) {
                    this.visibleColumns = this.columnCount;
                    break;
                }
            }
        }
        if ((this.sheet != null) && (this.rowCount != 1048576)) {
            // Scans the columns just decided, possibly restored to full width; any column with its
            // own position restores the full row count unless the block is 1048576 rows tall.
            for (int i = this.visibleColumns - 1; i >= 0; --i) {
                if (this.sheet.getColumnPosition(this.startColumn + i) != -1) {
                    this.visibleRows = this.rowCount;
                    break;
                }
            }
        }
    }

    /**
     * Finds the index of cell attribute.
     */
    private int lookupAttr(SheetView sheet, int row, int column, boolean kind) {
        // row and column are offsets from the corner; with kind true the index falls through cell
        // style, row position, column position and the recovered view id, each -1 passing to the
        // next.
        int i = -1;
        if (sheet != null) {
            if (kind) {
                i = sheet.findStyleIndex(this.startRow + row, this.startColumn + column);
                if (i == -1) {
                    i = sheet.getRowPosition(this.startRow + row);
                }
                if (i == -1) {
                    i = sheet.getColumnPosition(this.startColumn + column);
                }
                if (i == -1) {
                    i = sheet.getRecoveredViewId();
                }
            } else {
                // With kind false the cell's style object is looked up in the workbook's library
                // set, which gives the index.
                TextStyle style = sheet.getCellStyle(this.startRow + row, this.startColumn + column);
                i = sheet.getWorkbook().getLibSet().indexOf(style);
            }
        }
        // -1 when there is no sheet.
        return i;
    }

    /**
     * Fetchs the cell attributes.
     */
    private CellAttribute fetchCell(SheetView sheet, int row, int column) {
        // row and column are offsets from the corner; a null sheet gives null.
        CellAttribute cell = (sheet == null) ? null :
                sheet.getCellAt(this.startRow + row, this.startColumn + column);
        // A non-constant StyledCell is cloned against the sheet's host, so the clone, not the
        // sheet's own cell, goes to the caller; other cells are returned as the sheet holds them.
        if (cell instanceof StyledCell && !CellCache.isConstantCell(cell)) {
            Host host = sheet.getHost();
            CellAttribute newCell = (CellAttribute) cell.clone(host, -1, host, -1, 0, false);
            if (newCell != null && (newCell.getCellValue() instanceof DoorRecord)) {
                DoorRecord record = (DoorRecord) newCell.getCellValue();
                // A record value in the clone is replaced by what findName gives for the sheet's
                // document.
                return newCell.setCellValue(record.findName(sheet.getDocument()));
            }
            return newCell;
        }
        return cell;
    }

    private void releaseLink(DoorsDocument context, ClipItem link) {
        // With no document nothing happens; otherwise link must be non-null, and only temporary
        // links are passed on to SheetCopier2.paste.
        if (context == null) {
            return;
        }
        if (link.getTemporary()) {
            SheetCopier2.paste(link);
        }
    }

    /**
     * Loads row and column attributes, sizes and hidden flags.
     */
    private void loadAttrs(DoorsDocument context) {
        // Needs a sheet that belongs to a document, or the arrays stay as they were.
        if (this.sheet == null || this.sheet.getDocument() == null) {
            return;
        }
        // Arrays are sized by the visible counts, so reset or clampSize must have run first; rows
        // past visibleRows are not recorded.
        this.rowAttrs = new int[this.visibleRows];
        this.colAttrs = new int[this.visibleColumns];
        this.defaultAttr = this.sheet.getRecoveredViewId();
        SheetView targetSheet = null;
        Workbook sourceBook = null;
        // With a document, its workbook must contain a sheet with this sheetId, since the merged
        // attributes are written into it.
        if (context != null) {
            sourceBook = context.getWorkBook();
            targetSheet = sourceBook.getSheet(this.sheetId);
            // Indexes are merged from this range's book library into the document's library before
            // being set on the target sheet, starting with the print attribute from the default.
            targetSheet.setPrintAttr(AttributeTable.mergeAtWithDefault(book.getSharedAttrLib(), sourceBook.getSharedAttrLib(), 268435484, defaultAttr, 0));
        }
        this.rowHeights = new int[this.visibleRows];
        this.colWidths = new int[this.visibleColumns];
        this.rowHidden = new boolean[this.visibleRows];
        this.colHidden = new boolean[this.visibleColumns];
        for (int i = 0; i < this.visibleRows; ++i) {
            // The source row position is read from the original sheet; only the merged copy is
            // written to the target sheet.
            this.rowAttrs[i] = this.sheet.getRowPosition(this.startRow + i);
            if (context != null) {
                targetSheet.setRowValue(this.startRow + i, AttributeTable.mergeAtWithDefault(book.getSharedAttrLib(), sourceBook.getSharedAttrLib(), 268435484, rowAttrs[i], 0), 0);
            }
            this.rowHeights[i] = this.sheet.getRowIndexValue(this.startRow + i);
            this.rowHidden[i] = this.sheet.isRowHidden(this.startRow + i);
        }
        for (int i = 0; i < this.visibleColumns; ++i) {
            this.colAttrs[i] = this.sheet.getColumnPosition(this.startColumn + i);
            if (context != null) {
                targetSheet.setLineAttr(this.startColumn + i, AttributeTable.mergeAtWithDefault(book.getSharedAttrLib(), sourceBook.getSharedAttrLib(), 268435484, colAttrs[i], 0), 0);
            }
            this.colWidths[i] = this.sheet.getColumnIndexValue(this.startColumn + i);
            // Stores what isColumnVisible reports for the column; isColHidden returns this value.
            this.colHidden[i] = this.sheet.isColumnVisible(this.startColumn + i);
        }
    }

    /**
     * Lists column offsets row by row for the range that owns link, which need not be this object.
     */
    private ArrayList<ArrayList> buildCellLists(ClipItem link) {
        ArrayList<ArrayList> lists = new ArrayList<ArrayList>();
        CellRange range = (CellRange) link.getOwner();
        int n;
        int m;
        int row;
        int col;
        // Rectangular: height and width span from the first area's start to the last area's end;
        // areas (2,1)-(3,4) and (5,1)-(6,4) give 5 rows and 4 columns.
        if (range.isRectangular()) {
            app.doors.CellRange[] ranges = range.getAreas();
            n = ranges[0].getStartRow();
            m = ranges[0].getStartColumn();
            row = ranges[ranges.length - 1].getEndRow();
            col = ranges[ranges.length - 1].getEndColumn();
            n = row - n + 1;
            m = col - m + 1;
            // At most 63 columns are listed.
            m = (m > 63) ? 63 : m;
        } else {
            // Otherwise the visible size is used with columns capped at 63, and a count of 10 or
            // more is raised to at least 10: rowCount 50 with visibleRows 4 gives 10 rows,
            // rowCount 7 gives 7.
            row = range.getVisibleRows();
            col = range.getVisibleColumns();
            col = (col > 63) ? 63 : col;
            n = (range.getRowCount() < 10) ? range.getRowCount() : Math.max(10, row);
            m = (range.getColumnCount() < 10) ? range.getColumnCount() : Math.max(10, col);
        }
        // Selection ranges relative to the corner, used to find spans that an indented cell
        // covers.
        Vector<app.doors.CellRange> indentRanges = range.getRelativeRanges();
        int count = (indentRanges != null) ? indentRanges.size() : 0;
        // Inclusive last row and column offsets of the loops.
        row = 0 + n - 1;
        col = 0 + m - 1;
        DoorsDocument context = link.getDocument();
        for (int i = 0; i <= row; ++i) {
            ArrayList<Integer> list = new ArrayList<>();
            lists.add(list);
            nextColumn:
            for (int j = 0; j <= col; ++j) {
                if (range.getCellAt(context, i, j) != null) {
                    TextStyle style = range.getStyle(context, i, j);
                    if (style != null && style.indent) {
                        // an indented cell inside a range skips the rest of that range
                        for (int k = 0; k < count; ++k) {
                            app.doors.CellRange indentRange = indentRanges.get(k);
                            if (indentRange.contains(i, j)) {
                                // The span's first column is recorded, then j jumps by the span
                                // width so the loop's increment lands after it: a span over
                                // columns 2 to 5 hit at j 2 records 2 and the next column tried is
                                // 6.
                                list.add(j);
                                j += indentRange.getEndColumn() - indentRange.getStartColumn();
                                continue nextColumn;
                            }
                        }
                    }
                }
                // Empty cells, unindented cells and indented cells outside every span each record
                // their own column.
                list.add(j);
            }
        }
        return lists;
    }

    @Override
    public boolean isAllowEdit() {
        return this.allowEdit;
    }

    @Override
    public int getKind() {
        return this.kind;
    }

    public boolean isSingleChart() {
        // True only for a 1 by 1 block in which a chart was found while scanning.
        return this.hasChart && this.rowCount == 1 && this.columnCount == 1;
    }

    public String encodeRange() {
        StringBuffer cqb = new StringBuffer();
        // Each value below is cast to a char, so only its low 16 bits are kept: startRow 70000 is
        // stored as 4464.
        cqb.append(CellRangeUtils.packCodeString(this.sheetId));
        cqb.append((char) this.startRow);
        cqb.append((char) this.startColumn);
        cqb.append((char) this.rowCount);
        cqb.append((char) this.columnCount);
        if (this.codes != null) {
            int length = this.codes.length;
            // The count of codes comes first, so a reader can tell where they end.
            cqb.append((char) length);
            for (int i = 0; i < length; ++i) {
                cqb.append((char) this.codes[i]);
            }
        }
        return new String(cqb);
    }

    public boolean isWholeSelection() {
        // True only when exactly one selection range lies inside the block and it matches the
        // block's corner and inclusive end exactly.
        this.refreshRanges();
        if (this.sheet == null || this.sheet.getDocument() == null || this.ranges == null || this.ranges.size() != 1) {
            return false;
        }
        app.doors.CellRange range = this.ranges.get(0);
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        return this.startRow == startRow && this.startColumn == startCol && this.startRow + this.rowCount - 1 == endRow && this.startColumn + this.columnCount - 1 == endCol;
    }

    protected boolean isMultiSheet() {
        return this.multiSheet;
    }

    public Vector<app.doors.CellRange> refreshRanges() {
        // No sheet gives an empty vector.
        Vector<app.doors.CellRange> theRanges = (this.sheet != null) ? this.sheet.getSelectionRanges() : null;
        // The cached vector is kept whenever both lists exist and have the same size.
        if (this.ranges == null || theRanges == null || this.ranges.size() != theRanges.size()) {
            int index = 0;
            int s = (theRanges != null) ? theRanges.size() : 0;
            this.ranges = new Vector<app.doors.CellRange>();
            int endRow = this.startRow + this.rowCount - 1;
            int endCol = this.startColumn + this.columnCount - 1;
            while (index < s) {
                app.doors.CellRange range = theRanges.elementAt(index);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow_ = range.getEndRow();
                int endColumn = range.getEndColumn();
                // A range is kept when its start is at or past the corner and its end column is
                // inside the block, and either its end row is inside or the block's end row is
                // past its start row with the block ending before column 16383.
                if (startRow >= this.startRow && startColumn >= this.startColumn && endColumn <= endCol && (endRow_ <= endRow || (endRow > startRow && endCol < 16383))) {
                    this.ranges.add((app.doors.CellRange) range.clone());
                }
                ++index;
            }
        }
        return this.ranges;
    }

    protected boolean isFlagged() {
        return this.flagged;
    }

    protected int[] getColAttrs() {
        return this.colAttrs;
    }

    protected int[] getRowAttrs() {
        return this.rowAttrs;
    }

    protected app.doors.CellRange[][] getRangeGrid() {
        return this.rangeGrid;
    }

    @Override
    public int getAttr(DoorsDocument context, int row, int col, boolean b) {
        // Three sources: the document's sheet with the same id, then the snapshot, then the source
        // sheet.
        int attrIndex = -1;
        if (context != null) {
            SheetView targetSheet = (SheetView) context.getSheet(this.sheetId);
            // The document path returns at once and so skips the final no-sheet rule below.
            return lookupAttr(targetSheet, row, col, b);
        } else if (this.cellGrid != null) {
            if (row >= this.cellGrid.length || col >= this.cellGrid[0].length) {
                return -1;
            }
            // Snapshot fallback order is cell attribute, row attribute, column attribute, then
            // defaultAttr; rowAttrs and colAttrs are sized like cellGrid, so indexes that pass the
            // bounds test fit them too.
            attrIndex = (this.cellGrid[row][col] == null) ? -1 : this.cellGrid[row][col].getAttrIndex();
            if (attrIndex == -1) {
                attrIndex = (this.rowAttrs == null) ? -1 : this.rowAttrs[row];
            }
            if (attrIndex == -1) {
                attrIndex = (this.colAttrs == null) ? -1 : this.colAttrs[col];
            }
            if (attrIndex == -1) {
                attrIndex = this.defaultAttr;
            }
        } else {
            attrIndex = lookupAttr(this.sheet, row, col, b);
        }
        // Without a source sheet the result is always -1, even when the snapshot held an index.
        attrIndex = (attrIndex == -1 || this.sheet == null) ? -1 : attrIndex;
        return attrIndex;
    }

    @Override
    public CellAttribute getCellAt(DoorsDocument context, int row, int col) { // choice: the CellObject callers (CellCopier, RangeFiller, RangeMover) call getCellAt
        // Without a document, the snapshot is read directly if present, with indexes past its size
        // giving null; otherwise fetchCell reads the source sheet.
        CellAttribute targetCell = null;
        if (context != null) {
            SheetView targetSheet = (SheetView) context.getSheet(this.sheetId);
            return fetchCell(targetSheet, row, col);
        } else if (this.cellGrid != null) {
            if (row >= this.cellGrid.length || col >= this.cellGrid[0].length) {
                return null;
            }
            targetCell = this.cellGrid[row][col];
        } else {
            targetCell = fetchCell(this.sheet, row, col);
        }
        return targetCell;
    }

    @Override
    public String getBookName() {
        return this.bookName;
    }

    /** Whether the copied cells are protected on their sheet (the protection test of checkEdit). */
    @Override
    public boolean isProtected() {
        return this.book != null && this.book.isProtected(this.sheet, this.startRow, this.startColumn, this.rowCount, this.columnCount);
    }

    @Override
    public String checkEdit(byte b) {
        // Runs the checks with the lock-check flag set to true.
        return this.checkEdit(b, true);
    }

    protected String checkEdit(byte b, boolean c) {
        // Bits are tested in a fixed order and the first failing check's key is returned: bit 1
        // overlap, bit 2 edit permission, bit 16 protection.
        if ((b & 1) > 0 && CellClipboard.hasOverlappingRange(this.sheet, this.startRow, this.startColumn, this.rowCount, this.columnCount)) {
            return "w10008";
        }
        if ((b & 2) > 0) {
            // Records are cleared first; a failed check leaves checking disabled on the book and
            // success enables it.
            RangeEditChecker.clearRecords(this.book);
            // Ends are inclusive: startRow 3 with rowCount 4 checks rows 3 to 6.
            if (!RangeEditChecker.checkCanEdit(this.bookName, this.sheetId, this.startRow, this.startColumn, this.startRow + this.rowCount - 1, this.startColumn + this.columnCount - 1, c)) {
                RangeEditChecker.setCheckEnabled(this.book, false);
                return "w10013";
            }
            if (!RangeEditChecker.canEditRange(this.bookName, this.sheetId, this.startRow, this.startColumn, this.startRow + this.rowCount - 1, this.startColumn + this.columnCount - 1)) {
                RangeEditChecker.setCheckEnabled(this.book, false);
                return "w10203";
            }
            RangeEditChecker.setCheckEnabled(this.book, true);
        }
        if ((b & 16) > 0 && this.book != null && this.book.isProtected(this.sheet, this.startRow, this.startColumn, this.rowCount, this.columnCount)) {
            return "w21392";
        }
        return "CORRECT";
    }

    public String checkMoveTo(CellRange range, byte b) {
        // Both rectangles are built from corner and size in the same argument order.
        com.android.a.a.ae r1 = new com.android.a.a.ae(this.startRow, this.startColumn, this.rowCount, this.columnCount);
        com.android.a.a.ae r2 = new com.android.a.a.ae(range.startRow, range.startColumn, range.rowCount, range.columnCount);
        com.android.a.a.ae[] rects = SwingUtilities.computeDifference(r1, r2);
        // When computeDifference returns no pieces, the whole source block is checked instead.
        if (rects.length == 0) {
            rects = new com.android.a.a.ae[]{r1};
        }
        if ((b & 1) > 0 && CellClipboard.hasPartialOverlap(this.sheet, this.startRow, this.startColumn, this.rowCount, this.columnCount)) {
            return "w10008";
        }
        if ((b & 2) > 0) {
            RangeEditChecker.clearRecords(this.book);
            // Each piece is checked in turn and the first failure stops the loop, leaving checking
            // disabled.
            for (int i = 0; i < rects.length; ++i) {
                if (!RangeEditChecker.canEditCells(this.bookName, this.sheetId, rects[i].a, rects[i].b, rects[i].a + rects[i].c - 1, rects[i].b + rects[i].d - 1)) {
                    RangeEditChecker.setCheckEnabled(this.book, false);
                    return "w10013";
                }
                if (!RangeEditChecker.canEditRange(this.bookName, this.sheetId, rects[i].a, rects[i].b, rects[i].a + rects[i].c - 1, rects[i].b + rects[i].d - 1)) {
                    RangeEditChecker.setCheckEnabled(this.book, false);
                    return "w10203";
                }
            }
            RangeEditChecker.setCheckEnabled(this.book, true);
        }
        boolean checkProtection = true;
        // On a read-only range the protection test is skipped for a block of whole columns (row 0
        // to 1048575) when fill-mode bits 32 and 256 are both set, and for whole rows (column 0 to
        // 16383) with bits 64 and 512.
        if (this.sheet.isReadOnlyRange()) {
            int endRow = this.startRow + this.rowCount - 1;
            int endCol = this.startColumn + this.columnCount - 1;
            int fillMode = this.sheet.getFillMode();
            if ((fillMode & 32) != 0 && (fillMode & 256) != 0 && this.startRow == 0 && endRow == 1048575) {
                checkProtection = false;
            }
            if ((fillMode & 64) != 0 && (fillMode & 512) != 0 && this.startColumn == 0 && endCol == 16383) {
                checkProtection = false;
            }
        }
        // With bit 16 both the source block and the target range must be unprotected.
        if (checkProtection && (b & 16) > 0
                && (this.book.isProtected(this.sheet, this.startRow, this.startColumn, this.rowCount, this.columnCount)
                || this.book.isProtected(this.sheet, range.startRow, range.startColumn, range.rowCount, range.columnCount))) {
            return "w21392";
        }
        // Bit 32 only scans when record values were found at construction, and then rejects the
        // move if any cell in the pieces holds one.
        if ((b & 32) > 0 && this.hasComplexValue) {
            for (int j = 0, l = rects.length; j < l; ++j) {
                int startRow = rects[j].a;
                int startColumn = rects[j].b;
                for (int k = rects[j].c; k >= 0; --k) {
                    for (int r = rects[j].d; r >= 0; --r) {
                        Object obj = this.sheet.getCellData(startRow + k, startColumn + r);
                        if (obj instanceof DoorRecord) {
                            return "w10505";
                        }
                    }
                }
            }
        }
        return "CORRECT";
    }

    @Override
    public ArrayList<ArrayList> getCellLists(ClipItem link) {
        // The lists are built once and cached; later calls return the cache whatever link is
        // passed.
        if (this.cellLists == null) {
            // A set refIndex, or no sheet model and no snapshot, gives null without caching, so a
            // later call may still build.
            if (this.refIndex != -1) {
                return null;
            }
            if ((this.sheet == null || ((emo.ss1.SheetView) this.sheet).getModel() == null) && this.cellGrid == null) {
                return null;
            }
            this.cellLists = buildCellLists(link);
        }
        return this.cellLists;
    }

    @Override
    public void setRefIndex(int i) {
        this.refIndex = i;
    }

    @Override
    public void bindSheet(DoorsDocument context) {
        // With a document, the paste is applied to it first, then book, sheet and name are taken
        // from that document by sheetId.
        if (context != null) {
            SheetCopier2.applyPaste(this, context);
            this.book = context.getWorkBook();
            this.sheet = this.book.getSheet(this.sheetId);
            this.bookName = this.book.getBookName();
        } else if (this.cellGrid == null) {
            // Reads the source sheet's row and column data without writing anywhere.
            loadAttrs((DoorsDocument) null);
            this.cellGrid = new CellAttribute[this.visibleRows][this.visibleColumns];
            for (int r = 0, rl = this.visibleRows; r < rl; ++r) {
                for (int c = 0, cl = this.visibleColumns; c < cl; ++c) {
                    // Holds the sheet's own cell objects, not clones, for the visible part only.
                    this.cellGrid[r][c] = this.sheet.getCellAt(this.startRow + r, this.startColumn + c);
                }
            }
        }
    }

    public void rebind(DoorsDocument context, DoorsDocument oldContext) {
        // A sheetless or reference-only range just drops its snapshot.
        if (this.sheet == null || this.isReferenceOnly()) {
            this.cellGrid = null;
            return;
        }
        // Acts only when the range still belongs to oldContext; otherwise it is left alone.
        if (this.sheet.getDocument() != oldContext) {
            return;
        }
        SheetView targetSheet = (SheetView) context.getSheet(this.sheetId);
        // A detached range only switches book, name and sheet; its cells are not copied.
        if (this.detached) {
            this.book = context.getWorkBook();
            this.bookName = this.book.getBookName();
            this.sheet = targetSheet;
            return;
        }
        if (this.cellGrid == null) {
            this.bindSheet(context);
        } else {
            // Each snapshot cell is cloned from the old sheet into the target sheet.
            for (int r = 0, rl = this.visibleRows; r < rl; ++r) {
                for (int c = 0, cl = this.visibleColumns; c < cl; ++c) {
                    if (this.cellGrid[r][c] != null) {
                        this.cellGrid[r][c] = (CellAttribute) this.cellGrid[r][c].clone(this.sheet, -1, targetSheet, -1, 0, true);
                    }
                }
            }
            // Runs while this.sheet is still the old sheet, so source row and column data are read
            // there and merged into the target; switching the sheet first would read the target
            // instead.
            this.loadAttrs(context);
        }
        // Book, name and sheet move to the new document only after the copy.
        this.book = context.getWorkBook();
        this.bookName = this.book.getBookName();
        this.sheet = targetSheet;
    }

    protected void reset(Workbook book, SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, boolean dont) {
        this.book = book;
        this.sheet = sheet;
        this.startRow = startRow;
        this.startColumn = startColumn;
        // Ends are inclusive: columns 0 to 9 give columnCount 10.
        this.rowCount = endRow - startRow + 1;
        this.columnCount = endColumn - startColumn + 1;
        this.multiSheet = book != null && book.getSelectSheetID().size() > 1;
        allowEdit = sheet != null ? sheet.isPageBreakMode() : false;
        // Book, sheet, corner and counts must be set first because clampSize reads them.
        this.clampSize();
        if (book != null) {
            this.bookName = book.getBookName();
        }
        if (sheet != null) {
            this.sheetId = sheet.getSheetIndex();
        }
        this.areas = new app.doors.CellRange[]{new app.doors.CellRange(startRow, startColumn, endRow, endColumn)};
        if (sheet != null) {
            // Only the clamped visible part is scanned, so charts or record values outside it set
            // no flag.
            CellIterator<CellAttribute> iter = sheet.getCellsRange(this.startRow, this.startColumn, this.startRow + this.visibleRows - 1, this.startColumn + this.visibleColumns - 1);
            while (iter.hasNext()) {
                CellAttribute obj = iter.next();
                // The flag tests use the iterator's current position, the absolute sheet row and
                // column.
                if (obj instanceof StyledCell && SheetRangeHelper2.hasExtAttrAt(sheet, iter.currentRowIndex(), iter.currentColIndex())) {
                    this.hasSpecialCell = true;
                }
                if (obj.getCellValue() instanceof ChartObject) {
                    this.hasChart = true;
                } else if (obj.getCellValue() instanceof DoorRecord) {
                    this.hasComplexValue = true;
                }
            }
        }
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void setChildren(ContentHolder[] children) {
        this.children = children;
    }

    @Override
    public boolean isSameRange(app.doors.CellRange area, boolean full) {
        // a single-cell area only needs the same top-left corner unless a full match is asked for
        if (!full && area.getRowCount() == 1 && area.getColumnCount() == 1) {
            return this.startRow == area.getStartRow() && this.startColumn == area.getStartColumn();
        }
        // Otherwise corner and both counts must all match.
        return this.startRow == area.getStartRow() && this.startColumn == area.getStartColumn()
                && this.rowCount == area.getRowCount() && this.columnCount == area.getColumnCount();
    }

    public boolean intersects(CellRange range) {
        // Ranges of different books or sheets never intersect.
        if (range.bookName == null || !range.bookName.equals(this.bookName) || range.sheetId != this.sheetId) {
            return false;
        }
        // Inclusive overlap on both axes: rows 2 to 5 and 5 to 8 share row 5 and count as
        // overlapping.
        boolean res = this.startRow + this.rowCount - 1 >= range.startRow &&
                range.startRow + range.rowCount - 1 >= this.startRow;
        return res && this.startColumn + this.columnCount - 1 >= range.startColumn &&
                range.startColumn + range.columnCount - 1 >= this.startColumn;
    }

    @Override
    public int getSheetId() {
        return this.sheetId;
    }

    @Override
    public TextStyle getStyle(DoorsDocument context, int row, int col) {
        // The document's sheet and library are preferred; when the sheet or library is missing,
        // the source sheet's library is used with an index read without a document.
        if (context != null) {
            SheetView docSheet = (SheetView) context.getSheet(this.sheetId);
            if (docSheet != null) {
                Workbook docBook = docSheet.getWorkbook();
                if (docBook != null && docBook.getLibSet() != null) {
                    // The index comes from getAttrAt, which always uses the attribute cascade.
                    int index = this.getAttrAt(context, row, col);
                    return docBook.getLibSet().cellAt(index);
                }
            }
        }
        if (this.sheet != null && this.sheet.getWorkbook() != null && this.sheet.getWorkbook().getLibSet() != null) {
            int index = this.getAttrAt(null, row, col);
            return this.sheet.getWorkbook().getLibSet().cellAt(index);
        }
        return null;
    }

    //当操作执行前应调用此方法判断操作能否进行
    @Override
    public String checkAction(byte b) {
        // Same order as checkEdit, but bit 1 tests partial overlap and bit 2 uses the cell
        // permission check.
        if ((b & 1) > 0 && CellClipboard.hasPartialOverlap(this.sheet, this.startRow, this.startColumn, this.rowCount, this.columnCount)) {
            return "w10008";
        }
        boolean lightState;
        if ((b & 2) > 0) {
            RangeEditChecker.clearRecords(this.book);
            if (!RangeEditChecker.canEditCells(this.bookName, this.sheetId, this.startRow, this.startColumn, this.startRow + this.rowCount - 1, this.startColumn + this.columnCount - 1)) {
                RangeEditChecker.setCheckEnabled(this.book, false);
                return "w10013";
            }
            if (!RangeEditChecker.canEditRange(this.bookName, this.sheetId, this.startRow, this.startColumn, this.startRow + this.rowCount - 1, this.startColumn + this.columnCount - 1)) {
                RangeEditChecker.setCheckEnabled(this.book, false);
                return "w10203";
            }
            RangeEditChecker.setCheckEnabled(this.book, true);
        }
        if ((b & 16) > 0) {
            int endRow = this.startRow + this.rowCount - 1;
            int endCol = this.startColumn + this.columnCount - 1;
            boolean checkProtection = true;
            // On a read-only range a whole-column block is exempt with fill-mode bit 32 alone and
            // a whole-row block with bit 64 alone, unlike checkMoveTo, which needs a second bit as
            // well.
            if (this.sheet.isReadOnlyRange()) {
                int fillMode = this.sheet.getFillMode();
                checkProtection = !((fillMode & 32) != 0 && this.startRow == 0 && endRow == 1048575)
                        && !((fillMode & 64) != 0 && this.startColumn == 0 && endCol == 16383);
            }
            // The byte values -72 and -71 both have bit 16 set and use the lock test with the
            // extra arguments; all others use the plain lock test.
            if (checkProtection && (b == -72 || b == -71)) {
                if (SheetRangeHelper.isRangeLocked(this.sheet, this.startRow, this.startColumn, endRow, endCol, 4, false, false)) { // choice: true means blocked, as with isRangeLocked below
                    return "w21392";
                }
            } else if (checkProtection && SheetRangeHelper.isRangeLocked(this.sheet, this.startRow, this.startColumn, endRow, endCol)) {
                return "w21392";
            }
        }
        // Bit 32 rejects whenever record values were found at construction, without rescanning the
        // sheet.
        if ((b & 32) > 0 && this.hasComplexValue) {
            return "w10505";
        }
        if ((b & 2) > 0) {
            lightState = MessageDialog.isDisabled();
            MessageDialog.setDisabled(true);
            MessageDialog.setDisabled(lightState);
        }
        return "CORRECT";
    }

    @Override
    public void setTag(int tag) {
        this.tag = tag;
    }

    @Override
    public void applyPasteDoc(DoorsDocument context) {
        if (context != null) {
            SheetCopier2.applyPaste(this, context);
        }
    }

    public void onLinkChanged(ClipItem link) {
    }

    @Override
    public void setRectangular(boolean rect) {
        this.rectangular = rect;
    }

    @Override
    public int getStartRow() {
        return this.startRow;
    }

    /** The block of the sheet the copied cells were taken from. */
    @Override
    public app.doors.CellRange getRange() {
        return new app.doors.CellRange(this.startRow, this.startColumn, this.startRow + this.rowCount - 1,
                this.startColumn + this.columnCount - 1);
    }

    @Override
    public int getRowHeight(int row) {
        // Snapshot first, where offsets past its end give 0; without a snapshot the source sheet
        // is asked, and no sheet gives 0.
        return (this.rowHeights != null) ?
                ((row >= this.rowHeights.length) ? 0 : this.rowHeights[row]) :
                (this.sheet != null) ? this.sheet.getRowIndexValue(this.startRow + row) : 0;
    }

    @Override
    public int getAttrAt(DoorsDocument context, int row, int col) {
        // Always the attribute cascade (kind true) of getAttr.
        return getAttr(context, row, col, true);
    }

    /**
     * Builds tab-separated text of the owner's cells with '\n' between rows; returns null when the
     * owner is no CellRange, has no visible size, or any exception is thrown.
     */
    public String getPlainText(ClipItem link) {
        try {
            if (link.getOwner() != null && link.getOwner() instanceof CellRange) {
                CellRange range = (CellRange) link.getOwner();
                int rows = range.visibleRows;
                int colums = range.visibleColumns;
                if (rows <= 0 || colums <= 0) {
                    return null;
                }
                StringBuffer buffer = new StringBuffer();
                SheetView sheet = range.getSheet();
                Workbook book = range.getWorkbook();
                // When the owner's workbook has no parent and the content type is not -1, text is
                // read from the link's document instead; no document gives an empty string.
                if (book.getParent() == null && link.getContentType() != -1) {
                    if (link.getDocument() == null) {
                        return "";
                    }
                    book = link.getDocument().getWorkBook();
                    if (book == null) {
                        return null;
                    }
                    sheet = book.getSheet(range.getSheetId());
                }
                // Snapshot path: getCellAt with the link's document reads that document's sheet
                // when the document exists, and the snapshot only when it is null.
                if (range.hasCellGrid()) {
                    int r;
                    int rl = range.getVisibleRows();
                    int cl = range.getVisibleColumns();
                    int startRow = range.getStartRow();
                    int startColumn = range.getStartColumn();
                    for (r = 0; r < rl; ++r) {
                        int c = 0;
                        while (c < cl) {
                            CellAttribute ca = range.getCellAt(link.getDocument(), r, c);
                            if (ca != null && ca.getCellValue() != null) {
                                Object fv = ca.getCellValue();
                                if (fv instanceof Boolean) {
                                    // Booleans are written in upper case, so true becomes TRUE.
                                    buffer.append(fv.toString().toUpperCase());
                                } else if (fv instanceof String) {
                                    buffer.append(fv);
                                } else {
                                    StringBuffer cb = CellClipboard.appendCellText(fv, false, startRow + r, startColumn + c, sheet, book, false, false);
                                    int t = cb.length() - 1;
                                    // Newlines inside a cell's text become '\r', so only the '\n'
                                    // added between rows separates them.
                                    while (t >= 0) {
                                        if (cb.charAt(t) == '\n') {
                                            cb.setCharAt(t, '\r');
                                        }
                                        --t;
                                    }
                                    buffer.append(cb);
                                }
                            }
                            // Empty cells still get their tab, so columns stay aligned; no tab
                            // follows the last column.
                            if (c != cl - 1) {
                                buffer.append('\t');
                            }
                            ++c;
                        }
                        // No newline follows the last row.
                        if (r == rl - 1) continue;
                        buffer.append('\n');
                    }
                    return buffer.toString();
                }
                if (book.getSheetVector() == null) {
                    return null;
                }
                // displayZero is on only when the book's setting equals 1.
                boolean displayZero = (book != null && book.getDisplayZero() == 1);
                boolean visibleOnly = (sheet == null) ? false : sheet.isAllVisible();
                if (range.isRectangular()) {
                    app.doors.CellRange[] rs = range.getAreas();
                    // Area ends are clamped to the last used row minus 1 and the frozen column
                    // count minus 1; an area starting past them adds no rows.
                    int maxEndRow = sheet.lastUsedRow() - 1;
                    int maxEndColumn = sheet.getFrozenColumnCount() - 1;
                    int rs_l = rs.length;
                    for (int rs_i = 0; rs_i < rs_l; ++rs_i) {
                        app.doors.CellRange range0 = rs[rs_i];
                        int startRow = range0.getStartRow();
                        int startColumn = range0.getStartColumn();
                        int endRow = range0.getEndRow();
                        int endColumn = range0.getEndColumn();
                        if (endRow > maxEndRow) {
                            endRow = maxEndRow;
                        }
                        if (endColumn > maxEndColumn) {
                            endColumn = maxEndColumn;
                        }
                        for (; startRow <= endRow; ++startRow) {
                            int c = startColumn;
                            while (c <= endColumn) {
                                CellAttribute ca = (CellAttribute) sheet.getRawCell(startRow, c);
                                if (ca != null && ca.getCellValue() != null) {
                                    Object fv = ca.getCellValue();
                                    if (fv instanceof Boolean) {
                                        buffer.append(fv.toString().toUpperCase());
                                    } else if (fv instanceof String) {
                                        buffer.append(fv);
                                    } else {
                                        StringBuffer cb = CellClipboard.appendCellText(fv, visibleOnly, startRow, c, sheet, book, displayZero, book.isCellLockOrHidden(sheet, startRow, c, 1, 1) == 2);
                                        int t = cb.length() - 1;
                                        while (t >= 0) {
                                            if (cb.charAt(t) == '\n') {
                                                cb.setCharAt(t, '\r');
                                            }
                                            --t;
                                        }
                                        buffer.append(cb);
                                    }
                                }
                                if (c != endColumn) {
                                    buffer.append('\t');
                                }
                                ++c;
                            }
                            // A newline separates rows and also areas; only the last row of the
                            // last area has none.
                            if (rs_i == rs_l - 1 && startRow == endRow) continue;
                            buffer.append('\n');
                        }
                    }
                    return new String(buffer);
                }
                // Table-data path: bounds start from the sheet's column offsets and limits,
                // 0x0FFFFF and 0x3FFF without a sheet.
                int[] transformOffset = sheet == null ? null : sheet.getColumnOffsets();
                int i = transformOffset == null ? 0 : transformOffset[0];
                int k = transformOffset == null ? 0 : transformOffset[1];
                int n = sheet == null ? 0x0FFFFF : sheet.firstCellIndex(0, 0x3FFF) - 1;
                int m = sheet == null ? 0x3FFF : sheet.maxLengthInRange(0, 0x0FFFFF) - 1;
                int[][][] rc = link.getTableData();
                for (int i2 = 0; i2 < rc.length; ++i2) {
                    int[][] rc0 = rc[i2];
                    for (int j = 0; j < rc0.length; ++j) {
                        int[] rc1 = rc0[j];
                        // Only entries whose second value is 983040 are used, and none when the
                        // content type is -1.
                        if (rc1[1] != 983040 || link.getContentType() == -1) continue;
                        // Bounds are narrowed entry by entry and never widened again, so each
                        // entry is limited by the ones before it.
                        i = Math.max(i, rc1[3]);
                        k = Math.max(k, rc1[4]);
                        n = Math.min(n, rc1[5]);
                        m = Math.min(m, rc1[6]);
                        // Cells are read from the host the link's document gives for the entry's
                        // third value.
                        Host host = link.getDocument().getHost(rc1[2]);
                        for (int r = i; r <= n; ++r) {
                            int c2 = k;
                            while (c2 <= m) {
                                CellAttribute ca = (CellAttribute) ((SheetView) host).getRawCell(r, c2);
                                if (ca != null && ca.getCellValue() != null) {
                                    // hidden rows and columns are skipped unless kept
                                    if (!link.getKeepTemp() && (((SheetView) host).isRowHidden(r) || ((SheetView) host).isColumnVisible(c2))) {
                                        ++c2;
                                        continue;
                                    }
                                    Object fv = ca.getCellValue();
                                    if (fv instanceof Boolean) {
                                        buffer.append(fv.toString().toUpperCase());
                                    } else if (fv instanceof String) {
                                        buffer.append(fv);
                                    } else {
                                        StringBuffer cb = CellClipboard.appendCellText(fv, visibleOnly, r, c2, sheet, book, displayZero, book.isCellLockOrHidden(sheet, r, c2, 1, 1) == 2);
                                        int t = cb.length() - 1;
                                        while (t >= 0) {
                                            if (cb.charAt(t) == '\n') {
                                                cb.setCharAt(t, '\r');
                                            }
                                            --t;
                                        }
                                        buffer.append(cb);
                                    }
                                }
                                // The tab and newline tests compare with the entry's own end
                                // values, not the narrowed bounds.
                                if (c2 != rc1[6]) {
                                    buffer.append('\t');
                                }
                                ++c2;
                            }
                            if (r == rc1[5]) continue;
                            buffer.append('\n');
                        }
                    }
                }
                return buffer.toString();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public int getStartColumn() {
        return this.startColumn;
    }

    @Override
    public int getColWidth(int column) {
        // Same order as getRowHeight: snapshot, then source sheet, then 0.
        return (this.colWidths != null) ?
                ((column >= this.colWidths.length) ? 0 : this.colWidths[column]) :
                (this.sheet != null) ? this.sheet.getColumnIndexValue(this.startColumn + column) : 0;
    }

    @Override
    public int getRowCount() {
        return this.rowCount;
    }

    @Override
    public boolean isRowHidden(int row) {
        // Snapshot first, with offsets past its end false; otherwise the source sheet.
        return (this.rowHidden != null) ?
                ((row >= this.rowHidden.length) ? false : this.rowHidden[row]) :
                (this.sheet != null) ? this.sheet.isRowHidden(this.startRow + row) : false;
    }

    @Override
    public int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public boolean isColHidden(int column) {
        // Returns the stored value or, without it, what the sheet's isColumnVisible reports.
        return (this.colHidden != null) ?
                ((column >= this.colHidden.length) ? false : this.colHidden[column]) :
                (this.sheet != null) ? this.sheet.isColumnVisible(this.startColumn + column) : false;
    }

    @Override
    public int getVisibleColumns() {
        return this.visibleColumns;
    }

    protected void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public Object getContent(int key, Object... args) {
        // Keys 0 to 3 match the markers on the corner and size fields; keys 7 and 9 read without a
        // document, and keys not listed, such as 5 or 8, return null.
        switch (key) {
            case 0:
                return this.getStartRow();
            case 1:
                return this.getStartColumn();
            case 2:
                return this.getRowCount();
            case 3:
                return this.getColumnCount();
            case 4:
                // args must hold the types the casts expect, a ClipItem or Integer offsets, or a
                // ClassCastException is thrown.
                return this.getCellLists((ClipItem) args[0]);
            case 6:
                return this.getWorkbook();
            case 7:
                return this.getCellAt(null, (Integer) args[0], (Integer) args[1]);
            case 9:
                return this.getAttrAt(null, (Integer) args[0], (Integer) args[1]);
            case 10:
                return this.getDefaultAttr();
            case 11:
                return this.getSheet();
            case 12:
                return this.getRelativeRanges();
            case 13:
                return this.getRowHeight((Integer) args[0]);
            case 14:
                return this.getColWidth((Integer) args[0]);
            case 15:
                return this.getAreas();
            case 16:
                return this.getVisibleRows();
            case 17:
                return this.getVisibleColumns();
            case 28:
                return this.getPlainText((ClipItem) args[0]);
        }
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getVisibleRows() {
        return this.visibleRows;
    }

    @Override
    public int getCellCount() {
        return this.cellCount;
    }

    @Override
    public boolean isType(int key) {
        // Keys 0 and 15 both ask isReferenceOnly; unlisted keys give false.
        switch (key) {
            case 0:
                return this.isReferenceOnly();
            case 1:
                return this.isSingleCellSelection();
            case 2:
                return this.hasObjectValue();
            case 3:
                return this.isSingleChart();
            case 4:
                return this.hasChart();
            case 5:
                return this.isAllowEdit();
            case 6:
                return this.isRectangular();
            case 15:
                return this.isReferenceOnly();
        }
        return false;
    }

    @Override
    public boolean isReferenceOnly() {
        // Needs both a set refIndex and no corner: refIndex 3 with startRow -1 is true, refIndex 3
        // with startRow 0 is false.
        return (this.refIndex != -1) && (this.startRow == -1);
    }

    @Override
    public boolean isWholeSheet() {
        // True only for exactly 1048576 rows by 16384 columns.
        return (this.rowCount == 1048576) && (this.columnCount == 16384);
    }

    @Override
    public boolean hasChart() {
        return this.hasChart;
    }

    @Override
    public boolean hasSpecialCell() {
        return this.hasSpecialCell;
    }

    @Override
    public SheetView getSheet() {
        return this.sheet;
    }

    @Override
    public Workbook getWorkbook() {
        return this.book;
    }

    @Override
    public void operateContent(int key, Object... args) {
        // Key 0 releases args[1] through args[0], key 1 passes args[1] to onLinkChanged unless
        // reference-only, and key 2 rebinds from args[1] to args[0].
        switch (key) {
            case 0:
                this.releaseLink((DoorsDocument) args[0], (ClipItem) args[1]);
                break;
            case 1:
                if (!this.isReferenceOnly()) {
                    this.onLinkChanged((ClipItem) args[1]);
                }
                break;
            case 2:
                this.rebind((DoorsDocument) args[0], (DoorsDocument) args[1]);
        }
    }

    @Override
    public boolean hasCellGrid() {
        return this.cellGrid != null;
    }

    @Override
    public app.doors.CellRange getBounds() {
        // Same block as getRange, as a new object on each call.
        return new app.doors.CellRange(this.startRow, this.startColumn, this.startRow + this.rowCount - 1, this.startColumn + this.columnCount - 1);
    }

    @Override
    public boolean isSingleCellSelection() {
        // Also true when the only inner selection range matches the block exactly, whatever its
        // size.
        return this.isWholeSelection() || (this.rowCount == 1 && this.columnCount == 1);
    }

    @Override
    public boolean hasObjectValue() {
        // Only the top-left cell is read, and a ValueWrapper is unwrapped once.
        if (!this.isSingleCellSelection() || this.sheet == null) {
            return false;
        }
        Object obj = this.sheet.getCellData(this.startRow, this.startColumn);
        if (obj instanceof ValueWrapper) {
            obj = ((ValueWrapper) obj).getValue();
        }
        // A null value matches none of these types, so an empty cell also gives true.
        return !(obj instanceof Number ||
                (obj instanceof Boolean) ||
                (obj instanceof String) ||
                (obj instanceof ComposeElement) ||
                (obj instanceof FormulaCommonError));
    }

    @Override
    public ContentHolder[] getSubRanges() {
        return this.children;
    }

    @Override
    public DoorsDocument getDocument() {
        // Created on first call and kept afterwards.
        if (this.context == null) {
            this.context = DocumentRegistry.createDocument();
        }
        return this.context;
    }

    @Override
    public boolean isRectangular() {
        return this.rectangular;
    }

    @Override
    public app.doors.CellRange[] getAreas() {
        return this.areas;
    }

    @Override
    public Vector<app.doors.CellRange> getRelativeRanges() {
        // Inner ranges become offsets from the corner in reverse order: corner (10,2) and range
        // (12,3)-(14,5) give (2,1)-(4,3).
        this.refreshRanges();
        if (this.ranges.size() > 0) {
            Vector<app.doors.CellRange> rel = new Vector<app.doors.CellRange>();
            for (int i = this.ranges.size() - 1; i >= 0; --i) {
                app.doors.CellRange range = this.ranges.get(i);
                int startRow = range.getStartRow() - this.startRow;
                int startColumn = range.getStartColumn() - this.startColumn;
                int endRow = range.getEndRow() - this.startRow;
                int endColumn = range.getEndColumn() - this.startColumn;
                rel.add(new app.doors.CellRange(startRow, startColumn, endRow, endColumn));
            }
            return rel;
        }
        // When none lie inside, the cached empty vector itself is returned, not a copy.
        return this.ranges;
    }

    @Override
    public boolean hasSelection() {
        // Refreshes first, so the answer follows the sheet's current selection.
        this.refreshRanges();
        return this.ranges != null && this.ranges.size() > 0;
    }

    @Override
    public int getDefaultAttr() {
        return this.defaultAttr;
    }

    /**
     * Horizontal offset stored with copied objects: SheetCopier2 sets the smallest left edge of
     * the copied shapes (0 for a chart sheet's chart), as setTag holds the top edge.
     */
    private int arrow;

    public void setArrow(int arrow) {
        this.arrow = arrow;
    }

    /**
     * Set by SheetCopier2 when the copied objects lie on a drawing canvas (the first selected
     * object has an owning canvas).
     */
    private boolean flacker;

    public void setFlacker(boolean flacker) {
        this.flacker = flacker;
    }

    /**
     * The copy mark of the range (the marked source of a copy); CellCopier clears it (null) when
     * a paste on the same sheet overlaps the source. Only set, kept as set.
     */
    private transient Mark copyMark;

    @Override
    public void setCopyMark(Mark mark) {
        this.copyMark = mark;
    }
}
