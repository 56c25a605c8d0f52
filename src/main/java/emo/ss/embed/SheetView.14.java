package emo.ss.embed;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.android.a.a.ac;
import com.android.a.a.ae;
import emo.book.model.EventHandler;
import com.android.a.a.d.a;

import emo.api.chart.ChartContext;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.book.model.CellAttribute;
import emo.book.model.CellEditor;
import emo.book.model.ControlObject;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReferenceMode;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.UndoManager;
import emo.graphics.ObjectEditView;
import app.shape.edit.CellChange;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.edit.mediator.SheetMediator;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.sheet.SheetSelectionHandler;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.explain.CellGrid;
import emo.ss.explain.DataValidator;
import emo.ss.filter2.SelectionGesture;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.reference.RangeFormatter;
import emo.sheet.SheetModel;
import emo.ui.sizes.SheetSizes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener,
        View.OnTouchListener, EventHandler, Disposable, ControlObject, PivotModel, SheetChangeListener, IndexListener,
        FunctionHandler, TextDocumentListener, SelectionListener, Runnable {
    private Handler uiHandler;
    private float baseZoom;
    private int rcRangeFlag;
    private int lastWidth;
    private com.android.a.a.d.a affineTransform2D;
    private int statusFlags;
    private UndoEditManager equUndoManager;
    private SheetMediator mediator;
    private SheetDrawView mediatorComponent;
    private CellAttribute cellAttribute;
    private Sheet editingSheet;
    private int[] formulaSelectSheets;
    private int preSheetID;
    private int previousState;
    SheetSelectionHandler freezeDivider;
    private int bufferState;
    private CellRange[] chartRange;
    private String currentSelectRange;
    protected CellGrid filterPanel;
    protected Rect globalRect;
    private ScaleCacheSS scaleCache;
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            // Nothing is sent while the app is missing or being disposed; code 12345 is the one
            // RefreshCallback accepts, and TRUE asks it to redraw shapes.
            if (instance != null && !instance.willDispose()) {
                ThreadWorker worker = SheetView.this.worker;
                if (worker != null) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    private int editingRow = -1;
    private int editingColumn = -1;
    private int mouseInt = -1;
    private int dashSheetID = -1;
    // Per pane: cached index, its start pixel and its size; slot +4 receives the end pixel on request.
    private int[] anchorOffsets;
    private Workbook workbook;
    private int activeSheetViewID;
    private Sheet activeSheet;
    private ObjectLayout sheetModel;
    private float[] cachedSizes;
    private SelectionBox corner;
    private RowHeaderBean rowHeader;
    private ColumnHeader columnHeader;
    private CellSelector cellCursor;
    private SheetTouchHandler eventProcessor;
    private FormulaTracer formulaTracer;
    private SplitBar hSplitDivider;
    private SelectionGesture listView;

    // Flag 0x20 stores the column's end pixel in the cache; with flag 0x10 a position past the
    // last column is marked by 0x40000000 in the result.
    public int columnAtPixelX(int flags, int pixel, boolean absolute) {
        // Pixels left of the vertical split scroll with the split pane's offset and the rest with
        // the main offset, so the pixel becomes a sheet coordinate before any search.
        int x = pixel + (pixel < getSplitX() ? getSplitOffsetX() : getOffsetX());
        // The low two bits pick the pane; panes 1 and 3 lie right of the split and use the column
        // cache at slot 27, panes 0 and 2 the one at slot 18.
        int region = flags & 3;
        RegionSettings regionSettings = (RegionSettings) sheetModel.getChild(region);
        if (absolute) {
            // Absolute coordinates count from the view edge: left panes drop the left margin,
            // right panes drop the split position plus the gap added when split bits are set.
            if (region != 1 && region != 3) {
                x -= sheetModel.getLeftMargin();
            } else {
                x -= getSplitX();
                if ((3 & sheetModel.getFlagBits()) != 0) {
                    x -= SheetSizes.splitGap;
                }
            }
        } else if (regionSettings != null) {
            x -= regionSettings.getOriginX();
        }
        int firstColumn = regionSettings != null ? regionSettings.getStartColumn() : 0;
        int cacheIndex = (region & 1) == 0 ? 18 : 27;
        int column = this.anchorOffsets[cacheIndex];
        int lastColumn = 16383;
        int columnX;
        int cachedColumn;
        // The cache is used only past the pane's first column; otherwise the scan starts at that
        // first column from offset 0.
        if (column > firstColumn) {
            columnX = this.anchorOffsets[cacheIndex + 1];
            // A hit inside the cached column returns at once; a hit beyond it resumes the forward
            // scan at the next column, with x measured from that column's start.
            if (x >= columnX) {
                columnX += this.anchorOffsets[cacheIndex + 2];
                x -= columnX;
                if (x < 0 || column == 16383) {
                    if ((flags & 0x20) != 0) {
                        this.anchorOffsets[cacheIndex + 4] = columnX + (regionSettings != null ? regionSettings.getOriginX() : 0);
                    }
                    // 1073741824 is 0x40000000, the past-the-end mark, added only when flag 0x10
                    // is set and x lies beyond the last column.
                    return x >= 0 && (flags & 0x10) != 0 ? column + 1073741824 : column;
                }
                cachedColumn = column++;
            } else if (x > columnX / 2) {
                x -= columnX;
                cachedColumn = column;
            } else {
                cachedColumn = firstColumn;
                column = cachedColumn;
                columnX = 0;
            }
        } else {
            cachedColumn = firstColumn;
            column = cachedColumn;
            columnX = 0;
        }
        int width = -1;
        if (x >= 0) {
            boolean trailingHidden = activeSheet.isTrailingColumnsHidden();
            int columnCount = activeSheet.getColumnCount();
            int lastIndex = columnCount - 1;
            // When the very last column is hidden, the count shrinks to the last visible index and
            // the tail is treated as hidden, so the scan stops there.
            if (lastIndex == 16383 && activeSheet.isColumnHidden(lastIndex)) {
                while (--lastIndex >= 0) {
                    if (!activeSheet.isColumnHidden(lastIndex)) {
                        columnCount = lastIndex;
                        break;
                    }
                }
                trailingHidden = true;
            }
            while (true) {
                width = getColumnWidth(column);
                x -= width;
                if (x >= 0) {
                    // Running past column 16383 leaves the result at 16383, the initial
                    // lastColumn, and sets the mark only under flag 0x10.
                    if (++column > 16383) {
                        if ((flags & 0x10) > 0) {
                            flags |= 0x40000000;
                        }
                    } else {
                        // With hidden trailing columns the result is clamped to columnCount
                        // instead of walking through the hidden tail.
                        if (!trailingHidden || column <= columnCount) {
                            columnX += width;
                            continue;
                        }
                        if ((flags & 0x10) > 0) {
                            flags |= 0x40000000;
                        }
                        lastColumn = columnCount;
                    }
                } else {
                    lastColumn = column;
                }
                column = lastColumn;
                break;
            }
        } else {
            // The backward walk stops at column 0 even if x is still negative.
            for (; x < 0 && column > 0; x += width) {
                column--;
                width = getColumnWidth(column);
                columnX -= width;
            }
        }
        // The cache is rewritten only when the answer moved and lies past the pane's first column,
        // so the next lookup near this column starts from here.
        if (cachedColumn != column && column > firstColumn) {
            this.anchorOffsets[cacheIndex] = column;
            this.anchorOffsets[cacheIndex + 1] = columnX;
            // width is still -1 when the backward loop did not run, so the size is fetched.
            this.anchorOffsets[cacheIndex + 2] = width >= 0 ? width : getColumnWidth(column);
        }
        if ((flags & 0x20) != 0) {
            this.anchorOffsets[cacheIndex + 4] = columnX + width + (regionSettings != null ? regionSettings.getOriginX() : 0);
        }
        // Column indexes stay below 16384, so the mark bit never collides with them; a mark
        // already present in the incoming flags is kept as well.
        return flags & 0x40000000 | column;
    }

    /**
     * R1C1 text only in RC reference mode, A1 text otherwise.
     */
    public String formatRange(int startRow, int startCol, int endRow, int endCol) {
        return !ReferenceMode.isRCMode() ? CellTextUtil.toA1Range(startRow, startCol, endRow, endCol) : RangeFormatter.toR1C1Range(startRow, startCol, endRow, endCol);
    }

    public void deactivate(boolean paint) {
        this.eventProcessor.hideCopyPasteDialog();
        if (this.cellCursor != null) {
            this.rowHeader.setMultiSelect(false);
            this.columnHeader.setWholeColumnSelect(false);
            // Only a cursor in the selected state (bit 1) is moved to state -2 and repainted.
            if ((this.cellCursor.getSelectFlags() & 1) != 0) {
                this.cellCursor.setSelectState(-2);
                if (paint) {
                    this.cellCursor.refreshBounds();
                }
            }

            if (this.corner.isEnabled()) {
                this.corner.setEnabled(false);
                if (paint) {
                    this.corner.refreshBounds();
                }
            }
        }

        // Status bit 4096 leaves validation, error checking and paste handling as they are.
        if ((this.statusFlags & 4096) == 0) {
            DataValidator.refreshValidation(this, false);
            this.workbook.getErrorCheckManager().setActive(false);
            this.workbook.getPasteManager().setActive(false);
        }
    }

    /**
     * Returns the first index whose running total of column widths reaches target; if all 16384
     * never reach it, the last index with a non-zero row height, or 0 if there is none.
     */
    public int resolveSplitRegion(int target) {
        int result = 0;
        int width = 0;
        for (int index = 0; index < 16384; index++) {
            width += getColumnWidth(index);
            if (getRowHeight(index) != 0) {
                result = index;
            }
            if (width >= target) {
                return index;
            }
        }
        return result;
    }

    /**
     * Both axes take an end edge and subtract the size, giving the start edge; any axis other than
     * 0 or 1 returns -1.
     */
    public int getCellExtent(int axis, int pos) {
        int end;
        int size;
        if (axis == 1) {
            end = getPaneEdge(pos, true);
            size = getRowSpan(pos);
        } else {
            if (axis != 0) {
                return -1;
            }
            end = computeRowPixel(pos, true);
            size = getColumnSize(pos);
        }
        return end - size;
    }

    // Row counterpart of columnAtPixelX, with the same flags.
    public int rowAtPixelY(int flags, int pixel, boolean absolute) {
        // Same steps as columnAtPixelX on the vertical axis: panes 2 and 3 lie below the split and
        // use cache slot 9, panes 0 and 1 slot 0, and the last row index is 1048575.
        int y = pixel + (pixel < getSplitY() ? getSplitOffsetY() : getOffsetY());
        int region = flags & 3;
        RegionSettings regionSettings = (RegionSettings) sheetModel.getChild(region);
        if (absolute) {
            if (region != 2 && region != 3) {
                y -= sheetModel.getTopMargin();
            } else {
                y -= getSplitY();
                if ((3 & sheetModel.getFlagBits()) != 0) {
                    y -= SheetSizes.splitGap;
                }
            }
        } else if (regionSettings != null) {
            y -= regionSettings.getOriginY();
        }
        int firstRow = regionSettings != null ? regionSettings.getStartRow() : 0;
        int cacheIndex = region < 2 ? 0 : 9;
        int row = this.anchorOffsets[cacheIndex];
        int lastRow = 1048575;
        int rowY;
        int cachedRow;
        if (row > firstRow) {
            rowY = this.anchorOffsets[cacheIndex + 1];
            if (y >= rowY) {
                rowY += this.anchorOffsets[cacheIndex + 2];
                y -= rowY;
                if (y < 0 || row == 1048575) {
                    if ((flags & 0x20) != 0) {
                        this.anchorOffsets[cacheIndex + 4] = rowY + (regionSettings != null ? regionSettings.getOriginY() : 0);
                    }
                    return y >= 0 && (flags & 0x10) != 0 ? row + 1073741824 : row;
                }
                cachedRow = row++;
            } else if (y > rowY / 2) {
                y -= rowY;
                cachedRow = row;
            } else {
                cachedRow = firstRow;
                row = cachedRow;
                rowY = 0;
            }
        } else {
            cachedRow = firstRow;
            row = cachedRow;
            rowY = 0;
        }
        int height = -1;
        if (y >= 0) {
            boolean trailingHidden = activeSheet.isTrailingRowsHidden();
            int rowCount = activeSheet.getRowCount();
            int lastIndex = rowCount - 1;
            if (lastIndex == 1048575 && activeSheet.isRowHidden(lastIndex)) {
                // Unlike the column search, the last visible row comes from one call; if none is
                // found, rowCount is left unchanged.
                int lastVisible = activeSheet.getLastVisibleRow(lastIndex);
                if (lastVisible >= 0) {
                    rowCount = lastVisible;
                }
                trailingHidden = true;
            }
            while (true) {
                height = getRowHeight(row);
                y -= height;
                if (y >= 0) {
                    if (++row > 1048575) {
                        if ((flags & 0x10) > 0) {
                            flags |= 0x40000000;
                        }
                    } else {
                        if (!trailingHidden || row <= rowCount) {
                            rowY += height;
                            continue;
                        }
                        if ((flags & 0x10) > 0) {
                            flags |= 0x40000000;
                        }
                        lastRow = rowCount;
                    }
                } else {
                    lastRow = row;
                }
                row = lastRow;
                break;
            }
        } else {
            for (; y < 0 && row > 0; y += height) {
                row--;
                height = getRowHeight(row);
                rowY -= height;
            }
        }
        if (cachedRow != row && row > firstRow) {
            this.anchorOffsets[cacheIndex] = row;
            this.anchorOffsets[cacheIndex + 1] = rowY;
            this.anchorOffsets[cacheIndex + 2] = height >= 0 ? height : getRowHeight(row);
        }
        if ((flags & 0x20) != 0) {
            this.anchorOffsets[cacheIndex + 4] = rowY + height + (regionSettings != null ? regionSettings.getOriginY() : 0);
        }
        return flags & 0x40000000 | row;
    }

    public void showCommentEditor() {
        Vector<CellRange> vector = this.getSelectVector();
        int size = vector.size();
        // Traces are cleared over each selected range only when the workbook merges across and a
        // tracer exists; the selection is set again either way.
        if (this.workbook.mergeAcross() && this.formulaTracer != null) {
            for (int i = 0; i < size; ++i) {
                CellRange range = vector.elementAt(i);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int rowCount = range.getEndRow() - startRow + 1;
                int columnCount = range.getEndColumn() - startColumn + 1;
                FormulaTracer tracer = this.formulaTracer;
                // This is the range's end row again; rows 3 to 5 give a count of 3 and an end of
                // 5.
                int endRow = rowCount + startRow - 1;
                int endColumn = columnCount + startColumn - 1;
                tracer.removeTracesInRange(startRow, startColumn, endRow, endColumn);
                this.formulaTracer.removeTracesInArea(startRow, startColumn, endRow, endColumn);
            }
        }
        setSelectVector(vector);
    }

    public boolean deactivateIfActive(boolean paint) {
        // If editing cannot be stopped, the view stays active and false is returned.
        if (!this.stopEditing()) {
            return false;
        } else {
            this.deactivate(paint);
            return true;
        }
    }

    /**
     * A negative entry means not computed yet; the first call stores the size at the current
     * baseZoom and this method reuses it afterwards, even if baseZoom changes.
     */
    public float getCachedSize(int index) {
        float[] sizes = this.cachedSizes;
        float size = sizes[index];
        if (size >= 0.0F) {
            return size;
        }
        return sizes[index] = activeSheet.getScaledSize(index, baseZoom);
    }

    public com.android.a.a.ae getCellBounds(int row, int column) {
        return getCellRect(getActiveRegionViewID(), row, column, true);
    }

    public void updateView() {
        updateView(false);
    }

    public void activate(boolean paint) {
        this.rowHeader.setMultiSelect(true);
        this.columnHeader.setWholeColumnSelect(true);
        // The cursor is selected only when status bit 8 is set and it is not already selected; as
        // in deactivate, bit 4096 suppresses validation.
        if ((this.statusFlags & 8) != 0 && (this.cellCursor.getSelectFlags() & 1) == 0) {
            this.cellCursor.setSelectState(1);
            if ((this.statusFlags & 4096) == 0) {
                DataValidator.showValidation(this);
            }
            if (paint) {
                this.cellCursor.refreshBounds();
            }
        }
        if (!this.corner.isEnabled()) {
            this.corner.setEnabled(true);
            if (paint) {
                this.corner.refreshBounds();
            }
        }
    }

    public boolean selectCellAt(int row, int col, boolean extend) {
        return this.selectCell(row, col, extend, false);
    }

    public com.android.a.a.ac getActiveCell() {
        return new com.android.a.a.ac(this.cellCursor.getSelectRow(), this.cellCursor.getSelectColumn());
    }

    public int getActiveColumn() {
        return this.activeSheet.getActiveColumn(this.activeSheetViewID);
    }

    public int getActiveRegionViewID() {
        return this.sheetModel.getState();
    }

    public int getActiveRow() {
        return this.activeSheet.getActiveRow(this.activeSheetViewID);
    }

    public Sheet getActiveSheet() {
        return this.activeSheet;
    }

    public int getActiveSheetIndex() {
        return this.workbook.getSheetIndex(this.activeSheet.getID());
    }

    public int getActiveSheetViewID() {
        return this.activeSheetViewID;
    }

    public Vector getAltDownList() {
        return new Vector();
    }

    /**
     * Mirrors x for right-to-left drawing: x maps to width - 1 - x, so with width 100, 0 becomes
     * 99 and 99 becomes 0. It is rebuilt only when the width changes; otherwise the same instance
     * is returned.
     */
    public com.android.a.a.d.a getArabicTran() {
        int width = this.getWidth();
        if (width != this.lastWidth) {
            this.affineTransform2D = com.android.a.a.d.a.getTranslateInstance((double) (width - 1), 0.0D);
            this.affineTransform2D.scale(-1.0D, 1.0D);
            this.lastWidth = width;
        }

        return this.affineTransform2D;
    }

    public CellEditor getCellEditor() {
        return this.getSsMainControl().getCellEditor();
    }

    public EditorController getChartMediator() {
        EditorController chartMediator;
        // Falls back to the sheet mediator when no chart is being edited or the chart has no
        // mediator of its own.
        if (this.mediatorComponent != null && this.mediatorComponent.isChartEditing()) {
            chartMediator = this.mediatorComponent.getChartMediator();
            if (chartMediator == null) {
                chartMediator = this.mediator;
            }
        } else {
            chartMediator = this.mediator;
        }

        return chartMediator;
    }

    public CellRange[] getChartRange() {
        return this.chartRange;
    }

    public ColumnHeader getColumnHeader() {
        return this.columnHeader;
    }

    public int getColumnHeaderHeight() {
        // Full-screen mode reports 0 regardless of the header setting.
        if (MainApp.getInstance().isFullScreen()) {
            return 0;
        }
        int height = 0;
        if (this.sheetModel.isShowHeader() && this.columnHeader != null) {
            height = this.columnHeader.getRowHeightForZoom(baseZoom);
        }
        return height;
    }

    public SelectionBox getCorner() {
        return this.corner;
    }

    public com.android.a.a.ac getCurrViewOffsetXY() {
        RegionSettings[] regionSettings = this.sheetModel.getCells();
        RegionSettings firstRegion = regionSettings[0];
        int[] offsets = this.getScrollOffsets((int[]) null);
        // Offset and scroll count only along an axis with no second pane; with a split on that
        // axis only the first pane's origin is used, and the sum is negated.
        int offsetX = regionSettings[1] == null ? getOffsetX() : 0;
        int offsetY = regionSettings[2] == null ? getOffsetY() : 0;
        int scrollX = regionSettings[1] == null ? offsets[0] : 0;
        int scrollY = regionSettings[2] == null ? offsets[1] : 0;
        return new com.android.a.a.ac(-firstRegion.getOriginX() - offsetX - scrollX, -firstRegion.getOriginY() - offsetY - scrollY);
    }

    public String getCurrentSelectRange() {
        return this.currentSelectRange;
    }

    public int getDashSheetID() {
        return this.dashSheetID;
    }

    public int getEditingColumn() {
        return this.editingColumn;
    }

    public int getEditingRow() {
        return this.editingRow;
    }

    public Sheet getEditingSheet() {
        return this.editingSheet;
    }

    public UndoManager getEquUndoManger() {
        return this.equUndoManager;
    }

    public SheetTouchHandler getEventProcessor() {
        return this.eventProcessor;
    }

    public CellGrid getFilterPanel() {
        return this.filterPanel;
    }

    public int[] getFormulaSelectSheets() {
        // Starts as a one-sheet range whose first and last IDs are both the active sheet.
        if (this.formulaSelectSheets == null) {
            this.formulaSelectSheets = new int[]{this.activeSheet.getID(), this.activeSheet.getID()};
        }

        return this.formulaSelectSheets;
    }

    public String getFormulaSheetsName() {
        Sheet sheet = this.workbook.getSheet(this.getFormulaSelectSheets()[0]);
        String name = "";
        String name1 = "";
        if (sheet != null) {
            name = sheet.getName();
        }

        // A second name is added as "First:Last" only when the IDs differ and that sheet exists;
        // the joined text then has its single quotes escaped.
        if (this.formulaSelectSheets[0] != this.formulaSelectSheets[1]) {
            sheet = this.workbook.getSheet(this.formulaSelectSheets[1]);
            if (sheet != null) {
                name1 = sheet.getName();
                name = name + ":" + name1;
            }
        }

        return escapeSingleQuotes(name);
    }

    public TraceCell[] getFormulaTraceCell() {
        return ((SheetModel) this.activeSheet).getTraceCells();
    }

    public SheetSelectionHandler getFreezeDivider() {
        if (this.freezeDivider == null) {
            this.freezeDivider = new SheetSelectionHandler(this);
        }

        return this.freezeDivider;
    }

    /**
     * Computed on the first call and kept; later moves or resizes are not picked up while
     * globalRect stays set.
     */
    public Rect getGlobleRect() {
        if (this.globalRect == null) {
            this.getGlobalVisibleRect(this.globalRect = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom()));
        }

        return this.globalRect;
    }

    public SplitBar getHSplitDivider() {
        return this.hSplitDivider;
    }

    public ChartContext getIVChart() {
        return this.getSheetChart();
    }

    public int getIndex() {
        return 0;
    }

    public SelectionGesture getListView() {
        return this.listView;
    }

    public SheetMediator getMediator() {
        return this.mediator;
    }

    public SheetDrawView getMediatorComponent() {
        return (SheetDrawView) this.mediator.getView();
    }

    public Workbook getModel() {
        return this.workbook;
    }

    public int getMouseInt() {
        return this.mouseInt;
    }

    public int getOffsetX() {
        return this.sheetModel.getOffsetX();
    }

    public int getOffsetY() {
        return this.sheetModel.getOffsetY();
    }

    // Pages are 20 rows by 8 columns; each entry holds {row page, column page}.
    public int[][] getPageArray() {
        CellChange mediator = this.getMediator();
        int maxColumn = this.getActiveSheet().getUsedArea().getLastColumn();
        int maxRow = this.getActiveSheet().getUsedArea().getLastRow();
        ArrayList rowEnds = new ArrayList();
        ArrayList columnEnds = new ArrayList();
        rowEnds.clear();

        for (int row = 0; row <= maxRow; ++row) {
            rowEnds.add(Integer.valueOf(this.activeSheet.getLastColumnInRow(row)));
        }

        // The widest row replaces the used area's last column; the column loop below stops before
        // maxColumn, so that column's last row is not counted.
        if (rowEnds.size() > 0) {
            maxColumn = ((Integer) Collections.max(rowEnds)).intValue();
        }

        for (int column = 0; column < maxColumn; ++column) {
            columnEnds.add(Integer.valueOf(((SheetModel) this.activeSheet).getLastRowInColumn(column)));
        }

        if (columnEnds.size() > 0) {
            maxRow = ((Integer) Collections.max(columnEnds)).intValue();
        }

        columnEnds.clear();
        EditableObject[] currentObjects = ((ObjectEditView) mediator.getView()).getCurrentObjects();
        // Drawn objects extend the paged area to their end cells.
        if (currentObjects != null) {
            for (int i = 0; i < currentObjects.length; ++i) {
                maxColumn = Math.max(currentObjects[i].getEndColumn(), maxColumn);
                maxRow = Math.max(currentObjects[i].getEndRow(), maxRow);
            }
        }

        // Pages round up: maxRow 45 gives 2 full pages plus a remainder, so 3 row pages; maxRow 0
        // or maxColumn 0 gives an empty array.
        int rowRemainder = maxRow % 20;
        int rowPages = maxRow / 20;
        if (rowRemainder != 0) {
            rowPages++;
        }

        int columnRemainder = maxColumn % 8;
        int columnPages = maxColumn / 8;
        if (columnRemainder != 0) {
            columnPages++;
        }

        int[][] pages = new int[columnPages * rowPages][];
        int index = 0;

        // Entries are row-major: a page sits at rowPage * columnPages + columnPage.
        for (int rowPage = 0; rowPage < rowPages; rowPage++) {
            for (int columnPage = 0; columnPage < columnPages; columnPage++) {
                pages[index] = new int[]{rowPage, columnPage};
                index++;
            }
        }

        return pages;
    }

    @Override
    public PivotCell[][] getPivotCell() {
        return new PivotCell[0][];
    }

    public int getPreSheetID() {
        return this.preSheetID;
    }

    public int getRCRangeFlag() {
        return this.rcRangeFlag;
    }

    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message message) {
            // obj must be an Integer, with arg1 and arg2 as the other two values; any other code
            // throws.
            switch (message.what) {
                case 1:
                    scrollToCell(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    break;
                case 2:
                    showHyperlinkMenu(((Integer) message.obj).intValue(), message.arg1, message.arg2);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + message);
            }
        }
    }

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Other codes return false so the handler's own handling still receives them.
            if (message.what != 12345) {
                return false;
            }

            // Accumulated scroll deltas are clamped, applied and zeroed in one step under the
            // view's lock.
            synchronized (SheetView.this) {
                SheetView.this.dataChanged = true;
                SheetView.this.pendingScrollX = SheetView.this.eventProcessor.clampScrollX(SheetView.this.scrollDeltaX);
                SheetView.this.pendingScrollY = SheetView.this.eventProcessor.clampScrollY(SheetView.this.scrollDeltaY);
                SheetView.this.eventProcessor.scrollView(SheetView.this.pendingScrollX, SheetView.this.pendingScrollY);
                SheetView.this.scrollDeltaX = 0;
                SheetView.this.scrollDeltaY = 0;
            }

            boolean displayShape = false;
            // A null obj leaves shapes undrawn.
            if (message.obj != null) {
                displayShape = ((Boolean) message.obj).booleanValue();
            }

            // Redrawing runs outside the lock; the pending scroll is reset only after it returns.
            SheetView.this.redrawAsync(displayShape);
            synchronized (SheetView.this) {
                SheetView.this.pendingScrollX = 0;
                SheetView.this.pendingScrollY = 0;
                SheetView.this.resetScrollState();
            }

            SheetView.this.dataChanged = true;
            SheetView.this.postInvalidate();
            return true;
        }
    }

}
