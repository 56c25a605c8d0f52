/*
 * Holds one rectangular region of a sheet: its start row and column, height, width, a list of cell
 * ranges and a style, plus two more ints (kind and span) used for position. The state is read from
 * and written back to a host view's row store under rowId, with columns 0 to 5 in the same order
 * load reads and toArray writes. Setters for those stored fields write through to the host only
 * when a host is attached and rowId is above 250. Otherwise they change memory alone. copyFor and
 * attachTo/setHost move a region to another view.
 */
package emo.ss.model.sheetconfig;

import app.doors.CellRange;
import app.doors.Disposable;
import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.ss1.attr.SheetRangeHelper;

import java.util.Vector;

public class RegionSettings implements Disposable, PivotModel {

    /**
     * endRow and endCol are only set and read here; load, toArray and copyFor never touch them,
     * and the same goes for locked.
     */
    private int startRow, startCol, endRow, endCol, kind, span, height, width, rowId, style;
    private boolean locked;
    private Vector<CellRange> cells;
    private SheetView host;
    private Workbook owner;

    /**
     * This constructor leaves host and owner null, so no setter writes through until attachTo or
     * setHost is called. The region starts with one all-zero range.
     */
    public RegionSettings(int style) {
        this.style = style;
        cells = new Vector(1);
        cells.add(new CellRange(0, 0, 0, 0));
    }

    protected RegionSettings(SheetView view, int style) {
        owner = view.getWorkbook();
        host = view;
        this.style = style;
        cells = new Vector(1);
        cells.add(new CellRange(0, 0, 0, 0));
    }

    public int getStartRow() {
        return startRow;
    }

    @Override
    public Object getPivotValue(int i, Object o) {
        int v;
        switch (i) {
            case 0:
                v = getStartRow();
                break;
            case 1:
                v = getStartCol();
                break;
            default:
                return null;
        }
        return ConstantPool.internInteger(v);
    }

    public void load(Object[] values) {
        // A null argument means "fetch my stored row", which needs host and owner set first. The
        // array must have at least six entries.
        if (values == null) {
            values = owner.getDoorsRowObject(host.getSheetId(), rowId);
        }
        if (values == null) return;
        // Each slot is taken only if it has the expected type; otherwise the current value stays.
        if (values[0] instanceof Integer) {
            startRow = (int) values[0];
            // The start row is moved up over hidden rows directly above it. Example: values[0] = 5
            // with rows 4 and 3 hidden and row 2 shown gives startRow 3.
            for (int r = startRow - 1; r >= 0; r--) {
                if (host.isRowHidden(r)) {
                    startRow = r;
                } else {
                    break;
                }
            }
        }
        if (values[1] instanceof Integer)
            startCol = (int) values[1];
        if (values[2] instanceof Integer)
            height = (int) values[2];
        if (values[3] instanceof Integer)
            width = (int) values[3];
        if (values[4] instanceof CellRange[])
            cells = CellTextUtil.toVector((CellRange[]) values[4]);
        if (values[5] instanceof Integer)
            style = (int) values[5];
    }

    public int getStartCol() {
        return startCol;
    }

    /**
     * The copy gets its own cloned ranges, so changing one region's ranges does not affect the
     * other. rowId is not copied and stays 0, so the copy's setters do not write through until
     * setRowId gives it a stored row.
     */
    public RegionSettings copyFor(SheetView device) {
        RegionSettings rs = new RegionSettings(device, style);
        rs.kind = kind;
        rs.span = span;
        rs.startCol = startCol;
        rs.startRow = startRow;
        rs.width = width;
        rs.height = height;
        rs.style = style;
        int size = cells.size();
        rs.cells = new Vector(size);
        for (int i = 0; i < size; i++) {
            CellRange cr = (CellRange) cells.get(i).clone();
            rs.cells.add(cr);
        }
        return rs;
    }

    public void setStartCol(int start) {
        startCol = start;
        // Column 1 of the stored row holds startCol, matching load and toArray.
        if (host != null && rowId > 250) {
            host.setIntUnit(rowId, 1, start);
        }
    }

    /**
     * Despite the parameter names, the first value goes into kind and the second into span.
     */
    protected void setStart(int height, int width) {
        setKind(height);
        setSpan(width);
    }

    public void setStartRow(int start) {
        startRow = start;
        if (host != null && rowId > 250) {
            host.setIntUnit(rowId, 0, start);
        }
    }

    public void attachTo(SheetView attach) {
        owner = attach.getWorkbook();
        host = attach;
    }

    protected void setCells(Vector<CellRange> v) {
        // Null is turned into an empty list, so getCells returns non-null until dispose. The list
        // is kept by reference, not copied.
        cells = v == null ? new Vector(0) : v;
        if (host != null && rowId > 250) {
            host.setObjectUnit(rowId, 4, SheetRangeHelper.toRangeArray(cells));
        }
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    protected void setExtent(int height, int width) {
        setHeight(height);
        setWidth(width);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setHost(SheetView view) {
        owner = view.getWorkbook();
        host = view;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    @Override
    public void dispose() {
        // After dispose, getCells returns null.
        if(cells!=null){
            cells.clear();
            cells = null;
        }
    }

    public int getHeight() {
        return height;
    }

    protected void setHeight(int height) {
        this.height = height;
        // Column 2 holds height and column 3 holds width.
        if (host != null && rowId > 250) {
            host.setIntUnit(rowId, 2, height);
        }
    }

    public int getWidth() {
        return width;
    }

    protected void setWidth(int width) {
        this.width = width;
        if (host != null && rowId > 250) {
            host.setIntUnit(rowId, 3, width);
        }
    }

    public Vector<CellRange> getCells() {
        return cells;
    }

    public void setRowId(int row) {
        rowId = row;
    }

    @Override
    public PivotCell[][] getPivotCell() {
        return null;
    }

    public int getStyle() {
        return style;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getRowId() {
        return rowId;
    }

    public void setEndCol(int endCol) {
        this.endCol = endCol;
    }

    public Object[] toArray() {
        // The order here is the one load reads, so load(toArray()) restores these fields, except
        // that startRow may move up over hidden rows.
        return new Object[]{startRow, startCol, height, width, SheetRangeHelper.toRangeArray(cells), style};
    }

    public Workbook getOwner() {
        return owner;
    }

    public int getMaxRow() {
        return host != null ? host.getSheetId() : 0;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getEndCol() {
        return endCol;
    }

    public boolean isLocked() {
        return locked;
    }

    // ---- the names the layout and the views use ----

    /** Sets the pixel position of the region's first column (x) and row (y) on the sheet. */
    public void setSize(int x, int y) {
        // x ends up in kind and y in span, through setStart.
        setStart(x, y);
    }

    /** The sheet pixel position of the region's first column, kept in kind (getOriginY: first row, in span). */
    public int getOriginX() {
        return kind;
    }

    public int getOriginY() {
        return span;
    }

    /** How far the region is scrolled from the sheet's left edge, in pixels. */
    public int getOffsetX() {
        // Returns the same field as getOriginX; the two are always equal.
        return kind;
    }

    /** How far the region is scrolled from the sheet's top edge, in pixels. */
    public int getOffsetY() {
        // Returns the same field as getOriginY.
        return span;
    }
}
