package emo.table.view;

import java.util.ArrayList;
import java.util.Vector;

import app.doors.CellRange;
import app.table.model.TableAttributes;
import app.table.model.TableElement;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import app.table.view.node.LayoutStrategy;
import app.table.view.node.TableView;
import app.table.view.node.ViewFactory;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutView;
import emo.interfacekit.table.RowList;
import emo.simpletext.control.STWord;

/**
 * The layout state that all parts (follow views) of one flow table share: the master view, the
 * table model, the column widths, the state bits that say what must be rebuilt, and the links to
 * the strategies of the tables around a nested table.
 */
public class FlowTableStrategy implements LayoutStrategy {

    /** Strategy of the outermost table; this one when the table is not nested. */
    FlowTableStrategy rootStrategy;
    /** Strategy of the table whose cell holds this table; null for an outer table. */
    FlowTableStrategy parent;
    /** Flow mode of the page the table flows in. */
    int flowMode;
    TableModel table;
    boolean needsRecalc = true;
    float totalWidth;
    float leftMargin;
    float rightMargin;
    float gap;
    float leftEdge;
    float offsetStart;
    boolean splitBorders;

    private final FTView master;
    private int state;
    private boolean inCell;
    private boolean cellMode;
    private boolean measured;
    private boolean relayoutNeeded;
    private boolean disposed;
    private boolean valid = true;
    private RowList rowList;
    private STWord word;
    private float[] columnWidths;
    private final ArrayList<LayoutView> addedViews = new ArrayList<LayoutView>();

    public FlowTableStrategy(FTView master) {
        this.master = master;
        this.table = master.getTable();
        this.rootStrategy = this;
    }

    // ---- state bits ---------------------------------------------------------------------------

    public boolean checkState(int bit) {
        return (state & (1 << bit)) != 0;
    }

    public void markState(int bit) {
        state |= 1 << bit;
    }

    public void resetState(int bit) {
        state &= ~(1 << bit);
    }

    public void setDirtyBit(int bit) {
        markState(bit);
        needsRecalc = true;
    }

    /** Records a change of the given kind; the cached widths are measured again. */
    public void notifyChange(int kind) {
        markState(kind);
        invalidateCache();
    }

    public void invalidateCache() {
        columnWidths = null;
        needsRecalc = true;
        measured = false;
    }

    public void invalidateAll(int kind) {
        markState(kind);
        invalidateCache();
        for (FTView view = master; view != null; view = (FTView) view.getNextFollow()) {
            view.setInvalidate(true);
        }
    }

    /** Marks for layout the rows whose text lies between start and end. */
    public void invalidateRange(long start, long end, int kind) {
        markState(kind);
        for (int i = 0; ; i++) {
            RowView row = getRowView(i);
            if (row == null) {
                break;
            }
            if (row.getElemEnd(null) >= start && row.getElemStart(null) <= end) {
                row.refresh();
            }
        }
    }

    public void setInCell(boolean inCell) {
        this.inCell = inCell;
    }

    public boolean isNested() {
        return inCell;
    }

    public boolean isNestedMode() {
        return inCell || cellMode;
    }

    public void setCellMode(boolean cellMode) {
        this.cellMode = cellMode;
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    public boolean isRelayoutNeeded() {
        return relayoutNeeded;
    }

    public void setRelayoutNeeded(boolean relayoutNeeded) {
        this.relayoutNeeded = relayoutNeeded;
    }

    /** A second pass is allowed only once the first one has measured the table. */
    public boolean canRelayout() {
        return measured;
    }

    public boolean needsTableLayout() {
        return needsRecalc || checkState(3);
    }

    public boolean isLayoutPending() {
        return !measured || needsRecalc;
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Drops the master's shared state; only the master view releases it. */
    public void release() {
        disposed = true;
        valid = false;
        rowList = null;
        columnWidths = null;
        addedViews.clear();
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public boolean isValid() {
        return valid && !disposed;
    }

    public boolean isInvalid() {
        return !isValid();
    }

    @Override
    public boolean isComplete() {
        return measured && !needsRecalc;
    }

    @Override
    public boolean isDone() {
        return isComplete();
    }

    @Override
    public byte getMode() {
        return (byte) flowMode;
    }

    @Override
    public short getFlags() {
        return (short) state;
    }

    // ---- table and views -------------------------------------------------------------------------

    public FTView getMasterView() {
        return master;
    }

    @Override
    public TableModel getModel() {
        return table;
    }

    /** The layout measures of the table (its model), such as the level indents. */
    public LayoutInfo getLayoutInfo() {
        return table;
    }

    public Document2 getDocument() {
        return master.getDocument();
    }

    public Document2 getCurrentDocument() {
        return getDocument();
    }

    public Document2 getModelDocument() {
        return getDocument();
    }

    @Override
    public TableView getTableView() {
        return master;
    }

    /** The first part of the table that the given part belongs to. */
    public FTView getHeadView(FTView view) {
        FTView head = view;
        while (head != null && head.getPreFollow() != null) {
            head = (FTView) head.getPreFollow();
        }
        return head != null ? head : master;
    }

    public FlowTableStrategy getRootStrategy() {
        return rootStrategy != null ? rootStrategy : this;
    }

    /** The first part of the outermost table (the master view of the root strategy). */
    public FTView getRootView() {
        return getRootStrategy().getMasterView();
    }

    public FTView getOuterTableView() {
        return parent != null ? parent.getMasterView() : master;
    }

    public RowList getRowList() {
        return rowList;
    }

    public void setRowList(RowList rowList) {
        this.rowList = rowList;
    }

    public void addView(LayoutView view) {
        addedViews.add(view);
    }

    /** The row at the given index, counted over all parts of the table. */
    public RowView getRowView(int index) {
        if (index < 0) {
            return null;
        }
        int i = 0;
        for (FTView view = master; view != null; view = (FTView) view.getNextFollow()) {
            for (LayoutView row = view.getChildView(); row != null; row = row.getNextView()) {
                if (((RowView) row).isHeaderCopy()) {
                    continue;
                }
                if (i++ == index) {
                    return (RowView) row;
                }
            }
        }
        return null;
    }

    public RowView getRow(int index) {
        return getRowView(index);
    }

    @Override
    public RowView getRowAt(int rowIndex) {
        return getRowView(rowIndex);
    }

    public RowView getLastRow() {
        RowView last = null;
        for (FTView view = master; view != null; view = (FTView) view.getNextFollow()) {
            LayoutView row = view.getLastChild();
            if (row != null) {
                last = (RowView) row;
            }
        }
        return last;
    }

    /** The row whose text holds the offset; at a row boundary the row before when before is set. */
    public RowView findRowView(long offset, boolean before) {
        for (int i = 0; ; i++) {
            RowView row = getRowView(i);
            if (row == null) {
                return null;
            }
            long start = row.getElemStart(null);
            long end = row.getElemEnd(null);
            if (offset >= start && (offset < end || (before && offset == end))) {
                return row;
            }
        }
    }

    public TableCellView2 findCell(long offset, boolean before) {
        RowView row = findRowView(offset, before);
        if (row == null) {
            return null;
        }
        for (LayoutView cell = row.getChildView(); cell != null; cell = cell.getNextView()) {
            long start = cell.getElemStart(null);
            long end = cell.getElemEnd(null);
            if (offset >= start && (offset < end || (before && offset == end))) {
                return (TableCellView2) cell;
            }
        }
        return null;
    }

    public CellView getCellView(long offset) {
        return findCell(offset, false);
    }

    @Override
    public CellView getCellAt(long position) {
        return findCell(position, false);
    }

    @Override
    public CellView getCellBefore(long offset) {
        return findCell(offset, true);
    }

    /** The cell that holds the offset within the given part of the table. */
    public LayoutView getCellView(FTView view, long offset, boolean isEnd) {
        TableCellView2 cell = findCell(offset, isEnd);
        return cell != null && cell.getParent() != null && cell.getParent().getParent() == view ? cell : null;
    }

    public CellView findCellView(long offset, Paragraph paragraph) {
        return findCell(offset, false);
    }

    // ---- widths and sizes -------------------------------------------------------------------------

    private TableAttributes attrs() {
        return table != null ? table.getTableAttr() : null;
    }

    public boolean isBordered() {
        TableAttributes attrs = attrs();
        return attrs != null && attrs.getBorder() != null;
    }

    public boolean isFixedWidth() {
        TableAttributes attrs = attrs();
        return attrs != null && attrs.isFixedWidth();
    }

    public boolean isFixedLayout() {
        return isFixedWidth();
    }

    public boolean isAutoFit() {
        TableAttributes attrs = attrs();
        return attrs != null && attrs.isAutoFit();
    }

    public boolean isTableLocked() {
        TableAttributes attrs = attrs();
        return attrs != null && attrs.isLocked();
    }

    @Override
    public boolean isLocked() {
        return isTableLocked();
    }

    public byte getAlignMode() {
        TableAttributes attrs = attrs();
        return attrs != null ? attrs.getAlign() : 0;
    }

    public float getCellSpacing() {
        TableAttributes attrs = attrs();
        return attrs != null ? attrs.getSpacing() : 0.0F;
    }

    /** Default cell margins of the table, left and right. */
    public float getDefaultLeftMargin() {
        TableAttributes attrs = attrs();
        return attrs != null ? attrs.getLeft() : 0.0F;
    }

    public float getDefaultRightMargin() {
        TableAttributes attrs = attrs();
        return attrs != null ? attrs.getRight() : 0.0F;
    }

    /** With cell spacing the rows show between the cells, so their background is painted. */
    public boolean isPaintRowBackground() {
        return getCellSpacing() > 0.0F;
    }

    /** True when the first row is a header row, repeated at the top of each later part. */
    public boolean hasRepeatedHeader() {
        RowView first = getRowView(0);
        return first != null && first.isHeaderRow();
    }

    public float getGap() {
        return gap;
    }

    public float getColumnWidth(int column) {
        if (table == null || column < 0 || column >= table.getColumnCountForGrid()) {
            return -1.0F;
        }
        if (columnWidths == null || columnWidths.length != table.getColumnCountForGrid()) {
            int n = table.getColumnCountForGrid();
            columnWidths = new float[n];
            for (int i = 0; i < n; i++) {
                columnWidths[i] = table.getColumnWidthForGrid(i);
            }
        }
        return columnWidths[column];
    }

    /**
     * Width of the table, the sum of all its column widths. The cells that hold a nested table
     * read kind 0 as its minimum and kind 1 as its content width (TableCellView2); the columns keep
     * their widths, so both are the whole width.
     */
    public float computeTableWidth(int kind) {
        float w = 0.0F;
        int n = table != null ? table.getColumnCountForGrid() : 0;
        for (int i = 0; i < n; i++) {
            w += getColumnWidth(i);
        }
        totalWidth = w;
        return w;
    }

    @Override
    public float getMaxWidth() {
        return computeTableWidth(0);
    }

    @Override
    public float getMinWidth() {
        float min = 0.0F;
        int n = table != null ? table.getColumnCountForGrid() : 0;
        for (int i = 0; i < n; i++) {
            min = Math.max(min, getColumnWidth(i));
        }
        return min;
    }

    public float getLeftSpan() {
        return leftMargin;
    }

    public float getRightSpan() {
        return rightMargin;
    }

    public short getDirection() {
        return master.getDirection();
    }

    public boolean isRtl() {
        return getDirection() == 1;
    }

    @Override
    public float getTotalHeight() {
        float h = 0.0F;
        for (FTView view = master; view != null; view = (FTView) view.getNextFollow()) {
            h += view.getHeight();
        }
        return h;
    }

    @Override
    public float getSpan(boolean isColSpan, byte areaType) {
        return isColSpan ? computeTableWidth(0) : getTotalHeight();
    }

    @Override
    public float getOuterSpan(boolean isColSpan, byte areaType) {
        return getSpan(isColSpan, areaType) + (isColSpan ? leftMargin + rightMargin : 0.0F);
    }

    /**
     * The column widths of the table (CellMetrics.fillColumnWidths), in widths when it has the
     * column count's length: the callers of TableUtils2.adjustHeights take them as the grid
     * column widths (TableUtils.adjustTableSize, TableModelOps.scaleTable).
     */
    @Override
    public float[] adjust(float[] widths) {
        return CellMetrics.fillColumnWidths(widths, table);
    }

    @Override
    public float measureCell(CellView cell, float availHeight) {
        return Math.min(cell.getContentHeight(), availHeight);
    }

    @Override
    public boolean hasContent() {
        return getRowView(0) != null;
    }

    // ---- model changes --------------------------------------------------------------------------

    /** Rows were added to the model at the given position: the row views are rebuilt. */
    public void handleAdded(TableElement[] added, int position, CellRange range) {
        if (added != null && added.length > 0) {
            markState(3);
            invalidateCache();
        }
    }

    public void handleRemoved(TableElement[] removed, int position, CellRange range) {
        if (removed != null && removed.length > 0) {
            markState(3);
            invalidateCache();
        }
    }

    public void updateRange(long start, long end) {
        invalidateRange(start, end, 1);
    }

    @Override
    public void updateRange(long offset, long end, int operation) {
        invalidateRange(offset, end, operation);
    }

    @Override
    public void updateCells(CellView updatedCell, int index, LayoutView[] preRows, LayoutView[] fllowRows,
            int operation) {
        markState(operation);
        if (updatedCell != null) {
            updatedCell.invalidateTree(true);
        }
    }

    // ---- lookups through the table tree -----------------------------------------------------------

    @Override
    public TableView findView(long offset, TableModel table, Document2 doc) {
        return getTableView(offset, table, doc);
    }

    /** The part of this table, or of a table nested in it, that holds the offset. */
    public TableView getTableView(long offset, TableModel model, Document2 doc) {
        for (FTView view = master; view != null; view = (FTView) view.getNextFollow()) {
            if (view.getTable() == model && view.containPosition(offset, false)) {
                return view;
            }
        }
        return model == table ? master : null;
    }

    @Override
    public TableView getViewOf(FollowView fv) {
        return findTableView(fv);
    }

    /** The table part that holds the given row or cell. */
    public TableView findTableView(FollowView view) {
        LayoutView v = view;
        while (v != null && !(v instanceof FTView)) {
            v = v.getParent();
        }
        return (TableView) v;
    }

    public FTView getOwnerTableView(FollowView view) {
        return (FTView) findTableView(view);
    }

    public FollowView getRootFollow(FollowView view) {
        FollowView head = view;
        while (head != null && head.getPreFollow() != null) {
            head = head.getPreFollow();
        }
        return head;
    }

    @Override
    public LayoutView locateView(TableView tableView, long startPos, boolean isDrawLeft) {
        return findCell(startPos, isDrawLeft);
    }

    /** The word processor that last painted the table (see FTView.paint). */
    @Override
    public STWord getWord() {
        return word;
    }

    public void setWord(STWord word) {
        this.word = word;
    }

    /**
     * The rows and cells of a flow table are built by FTView.createView, so the strategy hands out
     * no separate view factory.
     */
    @Override
    public ViewFactory getFactory() {
        return null;
    }

    // ---- nesting and geometry helpers -------------------------------------------------------------

    /** Width the table may take: that of the view that holds the master, or the master's own. */
    public float getWindowWidth() {
        LayoutView holder = master.getParent();
        return holder != null ? holder.getWidth() : master.getWidth();
    }

    public float getAvailableWidth() {
        return getWindowWidth() - leftMargin - rightMargin;
    }

    /** Nested tables check only their first visible row for keep-with-next. */
    public boolean checksFirstRowOnly() {
        return isNested();
    }

    /** The table whose cell holds the given nested table; null for an outer table. */
    public FTView findParentView(FTView view) {
        return parent != null ? parent.getMasterView() : null;
    }

    /** A cell is continued when it is a later part of a cell split across pages. */
    public boolean isContinued(TableCellView2 cell) {
        return cell.getPreFollow() != null;
    }

    public boolean isCellHidden(CellView cell) {
        return cell.isHidden();
    }

    /** Sum of the heights of the rows from the first up to, not including, the second. */
    public float heightBetween(LayoutView from, LayoutView to) {
        float h = 0.0F;
        for (LayoutView row = from; row != null && row != to; row = row.getNextView()) {
            h += row.getHeight();
        }
        return h;
    }

    /** The part of the table that holds the cell at the given offset. */
    public FTView findCellInRange(long offset, boolean atStart) {
        TableCellView2 cell = findCell(offset, atStart);
        return cell != null ? getOwnerTableView(cell) : null;
    }

    // ---- layout engine and border model ----------------------------------------------------------

    /** The row layout engine of this table, made on first use and shared by all its cells. */
    private TableRowLayout rowLayout;

    public TableRowLayout getLayout() {
        if (rowLayout == null) {
            rowLayout = new TableRowLayout(this);
        }
        return rowLayout;
    }

    /**
     * True when the cells stand apart (the table has cell spacing): each cell then keeps its whole
     * border instead of sharing half of it with its neighbour, and its height takes the spacing.
     */
    public boolean isHeightAdjusted() {
        return getCellSpacing() > 0.0F;
    }

    /**
     * True when each cell draws its own border box (separated borders) rather than the shared grid
     * lines of a collapsed table; the space between the boxes is the table gap.
     */
    public boolean isInverted() {
        return isHeightAdjusted() || gap > 0.0F;
    }

    /** The view of the table whose cell holds this table; null for an outer table. */
    public FTView getAdjacentTable() {
        return findParentView(master);
    }

    /**
     * True while the column widths follow the cell contents (auto-fit): the cells are then measured
     * at their preferred widths and a column may widen while its cells are laid out.
     */
    public boolean isCollapsing() {
        // Choice: auto-fit is taken as the mode in which cell widths follow their content.
        return isAutoFit() && !isFixedWidth();
    }

    /**
     * Widens the column of the given cell to the cell's preferred width when the table fits its
     * contents and the content no longer fits the column. Returns true when the width changed,
     * so that the caller drops its pass and lays the cell out again.
     */
    public boolean updateCellWidth(TableCellView2 cell, boolean measured, Vector items) {
        if (cell == null || table == null || !isCollapsing()) {
            return false;
        }
        int column = cell.getStartColumn6();
        float width = getColumnWidth(column);
        float preferred = cell.getPrefWidth();
        if (width < 0.0F || preferred <= width) {
            return false;
        }
        columnWidths[column] = preferred;
        needsRecalc = true;
        if (measured) {
            relayoutNeeded = true;
        }
        return true;
    }

    // ---- layout modes and measures read by the cells and rows -------------------------------------

    /** Shared count of the paragraphs that the cells of this table have laid out. */
    private final TableCellView2.CellState counter = new TableCellView2.CellState();

    public TableCellView2.CellState getCounter() {
        return counter;
    }

    /** True while the word processor shows the document zoomed: line heights are then adjusted. */
    public boolean isScaled() {
        // choice: "scaled" is read as a zoom other than 100%.
        return word != null && word.getZoom() != 1.0F;
    }

    /** True when the cells may flow in their own directions rather than the page's. */
    public boolean isMixedFlow() {
        // choice: any flow mode of the outer table other than 0 is taken as mixed flow.
        return getRootStrategy().flowMode != 0;
    }

    /** True when hidden text is not shown: empty merged rows are then hidden too. */
    public boolean isHideMode() {
        // choice: hide mode is the word processor not showing hidden marks.
        return word != null && !word.isShowHiddenMark();
    }

    /** Nested tables measure their paragraphs compactly. */
    public boolean isCompactMode() {
        // choice: compact measuring is taken for nested tables.
        return isNestedMode();
    }

    /** True when the table was measured before and only the changed cells are laid out again. */
    public boolean isIncremental() {
        return measured && !checkState(3);
    }

    /** Width of the border line of the table, used when each cell draws its own border box. */
    public float getLineWidth() {
        TableAttributes attrs = attrs();
        // choice: the top border width stands for the table's border line width.
        return attrs != null && attrs.getBorder() != null ? attrs.getBorder().topWidth : 0.0F;
    }

    /** Space between the leading edge of a cell and its content: the table's default left margin. */
    public float getLeadingOffset(TableCellView2 cell) {
        return getDefaultLeftMargin();
    }

    /** Space between the content of a cell and its trailing edge: the default right margin. */
    public float getTrailingOffset(TableCellView2 cell) {
        return getDefaultRightMargin();
    }

    /** How far the table reaches past the width available to it (never below 0). */
    public float getRightOverflow(boolean isColSpan, byte areaType) {
        // choice: the overflow is the table span past the available width, the same on either side.
        return Math.max(0.0F, getSpan(isColSpan, areaType) - getAvailableWidth());
    }

    public float getLeftOverflow(boolean isColSpan, byte areaType) {
        return getRightOverflow(isColSpan, areaType);
    }

    /** The rows of the last table-wide layout pass; null until the table was laid out. */
    public RowList getLayoutResult() {
        return rowList;
    }

    /** Links a table nested in a cell to the strategies of the tables around it (state 11). */
    public void prepareInner(FTView view) {
        for (LayoutView v = view.getParent(); v != null; v = v.getParent()) {
            if (v instanceof FTView && v != view) {
                FlowTableStrategy outer = ((FTView) v).getStrategy();
                if (outer != null && outer != this) {
                    parent = outer;
                    rootStrategy = outer.getRootStrategy();
                }
                break;
            }
        }
        setInCell(true);
        resetState(11);
    }

    /** Marks a changed cell dirty (or clean) and, when dirty, for a new layout pass. */
    public void setCellState(TableCellView2 cell, boolean changed) {
        // choice: the cell state set by change events 10/11 is the cell's dirty mark.
        cell.setDirty(changed);
        if (changed) {
            cell.setInvalidate(true);
            needsRecalc = true;
        }
    }

    /** True when the table flows on in a following part (the master view has a next follow view). */
    @Override
    public boolean isSplit() {
        return master.getNextFollow() != null;
    }

    /** The width of the table border lines (TableAttributes.getBorderWidth); 0 without a table. */
    public float getBorderWidth() {
        TableAttributes attrs = attrs();
        return attrs != null ? attrs.getBorderWidth() : 0.0F;
    }

    /**
     * True when every line of the table border has one width, the state setBorderWidth leaves;
     * then getBorderWidth is the width of each of them.
     */
    public boolean isUniformBorder() {
        TableAttributes attrs = attrs();
        emo.style.BorderStyle b = attrs != null ? attrs.getAttrs() : null;
        if (b == null) {
            return false;
        }
        float w = b.line1Width;
        return b.line2Width == w && b.line3Width == w && b.line4Width == w
                && b.line5Width == w && b.line6Width == w && b.line7Width == w && b.line8Width == w;
    }
}
