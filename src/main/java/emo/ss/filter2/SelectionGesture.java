/*
 * Turns presses, drags and releases on the tables of the active sheet into selection, resize and
 * total-row actions, and paints those tables. onPress works out which part of a table was hit and
 * stores the mode, the anchor cell and the table in fields. onTouchEvent then uses that state, so
 * onPress must run before the touch events of a gesture: a press goes to dispatchPress, a move to
 * adjustSelectionEdge, and a release ends a fill-handle drag. drawSelections and
 * invalidateSelections use the same table list from statFunction and share the highlight popup and
 * fillDragger, which are created lazily and then reused.
 */
package emo.ss.filter2;

import android.view.MotionEvent;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.ae;

import emo.book.model.AutoStatusHolder;
import emo.book.model.Sheet;
import app.doors.CellRange;
import emo.resource.option.FormulaStrings;
import emo.ss.explain.AutoFilterPopup;
import emo.ss.explain.CellGrid;
import emo.ss.explain.FilterPopup;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.embed.SheetView;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.event.ViewListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handles touch gestures on the tables of the active sheet and draws
 * their borders, fill handles and total-row popups.
 */

public class SelectionGesture {
    // Mode
    private static final int MODE_NONE = -1;

    /**
     * Set by onPress for a press in the top strip of the table's first row. A later move stretches
     * the selected columns from anchorColumn, and a press updates values with flag 0 or 1.
     */
    private static final int MODE_BODY = 0;

    /**
     * Set for a press in the strip from sw5+2 to sw5+19 of the table's first column. A later move
     * stretches the selected rows from anchorRow.
     */
    private static final int MODE_ROW_HEADER = 1;

    /**
     * Set for a press on the table's first cell within 19 pixels right of and 6 pixels below its
     * border corner. Moves in this mode change nothing.
     */
    private static final int MODE_COLUMN_HEADER = 2;

    /**
     * Set for presses on the thin left, top, bottom or right edges, and only while the active cell
     * is inside the table.
     */
    private static final int MODE_SELECTION_EDGE = 3;

    /**
     * Set for a press on the fill handle of a table on an unprotected sheet. Moves and the release
     * are then handed to fillDragger.
     */
    private static final int MODE_FILL_BORDER = 4;

    /**
     * Set when the press lands on a cell of the table's CellGrid. The press is then forwarded to
     * that cell.
     */
    private static final int MODE_TOTAL_ROW = 5;

    /**
     * Set when the editable highlight popup accepts the press through onCellTapped. This check
     * runs before any other.
     */
    private static final int MODE_TOTAL_STAT = 6;

    /**
     * Cell under the press, taken from getRowSize(y) and getColumnEnd(x). It stays the fixed end
     * of a row or column stretch during the drag.
     */
    private int anchorRow;
    private int anchorColumn;

    /**
     * Table found at the anchor cell by the last press that was not a popup tap. Every mode except
     * MODE_TOTAL_STAT is set only after this is non-null.
     */
    private FilterDoor selection;
    /**
     * Shared total-row popup. Its editable flag decides whether a press can enter MODE_TOTAL_STAT.
     */
    private AutoFilterPopup highlight;
    private int mode;

    /**
     * Created on the first fill-handle press and retargeted with setRange on later ones.
     */
    private SelectionTracker fillDragger;
    private SheetView sheetView;
    /**
     * Cached result of getStatItems, built once.
     */
    private Vector<Object> statItems;
    private TableFunction statFunction;

    /**
     * Constructor for selection handler.
     * @param view sheet control view
     */
    public SelectionGesture(SheetView view) {
        sheetView = view;
        // Fetched once here; every table lookup in this class goes through statFunction.
        statFunction = (TableFunction)view.getModel().getFunction(10);
    }

    /**
     * Puts each label before two null slots, so the list is three times the label count: the 9
     * labels of getStatItems give 27 entries.
     */
    private Vector<Object> buildItemList(Vector<String> statLabels) {
        int itemCount = statLabels.size();

        Vector<Object> itemList = new Vector<Object>();
        for (int i = 0; i < itemCount; i++) {
            itemList.addElement(statLabels.elementAt(i));
            itemList.addElement(null);
            itemList.addElement(null);
        }

        return itemList;
    }

    /**
     * Reached on each move. Only the first selected range is changed, and its bounds are kept in
     * ascending order. When the range is already correct the method returns before
     * setSelectedRanges, so an unmoved drag causes no update.
     */
    private void adjustSelectionEdge(int px, int py) {
        Vector<CellRange> rangeList;
        CellRange selectedRange;
        int newRow;
        int newColumn;

        switch (mode) {
            case MODE_BODY:
                newColumn = sheetView.getColumnEnd(px);
                rangeList = selection.getSheet().getSelectedRanges();
                selectedRange = rangeList.get(0);

                // Example: anchorColumn 5 dragged to column 2 takes the else branch and gives
                // columns 2 to 5.
                if (anchorColumn < newColumn) {
                    if (selectedRange.getStartColumn() == anchorColumn &&
                            selectedRange.getEndColumn() == newColumn) {
                        return;
                    }
                    selectedRange.setStartColumn(anchorColumn);
                    selectedRange.setEndColumn(newColumn);
                }
                else {
                    if (selectedRange.getStartColumn() == newColumn &&
                            selectedRange.getEndColumn() == anchorColumn) {
                        return;
                    }
                    selectedRange.setStartColumn(newColumn);
                    selectedRange.setEndColumn(anchorColumn);
                }
                break;

            case MODE_ROW_HEADER:
                newRow = sheetView.getRowSize(py);
                rangeList = selection.getSheet().getSelectedRanges();
                selectedRange = rangeList.get(0);

                if (anchorRow < newRow) {
                    if (selectedRange.getStartRow() == anchorRow &&
                            selectedRange.getEndRow() == newRow) {
                        return;
                    }
                    selectedRange.setStartRow(anchorRow);
                    selectedRange.setEndRow(newRow);
                }
                else {
                    if (selectedRange.getStartRow() == newRow &&
                            selectedRange.getEndRow() == anchorRow) {
                        return;
                    }
                    selectedRange.setStartRow(newRow);
                    selectedRange.setEndRow(anchorRow);
                }
                break;

            // Passes 2 as the third argument when the table has a header row, otherwise 1. The
            // method returns here, so the fill drag never writes the sheet selection.
            case MODE_FILL_BORDER: {
                if (fillDragger != null) {
                    fillDragger.updateSelection(px, py,
                            selection.isHeaderRow() ? 2 : 1,
                            1);
                }
                return;
            }

            default:
                return;
        }

        // Writes the changed list back. This is reached only in the two stretch modes and only
        // after a bound has changed.
        selection.getSheet().setSelectedRanges(rangeList, true);
    }

    /**
     * Rectangles with zero or negative width or height never overlap. Each "end < start" test only
     * holds when the sum has wrapped past the int range. Example: A(0,0,10,10) and B(9,9,5,5)
     * overlap, because 14>0 and 10>9 on both axes. B(10,0,5,5) only touches A and gives false,
     * because 10>10 fails.
     */
    private boolean rectsOverlap(int rectAx, int rectAy, int rectAw, int rectAh,
                                 int rectBx, int rectBy, int rectBw, int rectBh) {
        if (rectBw <= 0 || rectBh <= 0 || rectAw <= 0 || rectAh <= 0) {
            return false;
        }
        int rectBxe = rectBx + rectBw;
        int rectByb = rectBy + rectBh;
        int awAdjusted = rectAw + rectAx;
        int ahAdjusted = rectAh + rectAy;

        return (rectBxe < rectBx || rectBxe > rectAx) && (rectByb < rectBy || rectByb > rectAy) &&
                (awAdjusted < rectAx || awAdjusted > rectBx) && (ahAdjusted < rectAy || ahAdjusted > rectBy);
    }

    /**
     * Creates the popup or moves it to the touched cell. Either way it ends up editable.
     */
    private void updateHighlight(int touchRow, int touchColumn) {
        if (highlight == null) {
            highlight = new AutoFilterPopup(sheetView, touchRow, touchColumn);
        }
        else {
            highlight.setPosition(touchRow, touchColumn);
        }

        highlight.setEditable(true);
    }

    /**
     * Returns true except in MODE_TOTAL_STAT and MODE_TOTAL_ROW, where the result comes from the
     * popup or cell that handled the event. MODE_NONE matches no case and also returns true.
     */
    private boolean dispatchPress(MotionEvent e, int touchX, int touchY) {
        switch (mode) {
            case MODE_BODY: {
                CellRange body = selection.getBodyRange();

                CellRange selectedRange = (CellRange)selection.getSheet().getSelectedRanges().get(0);
                // Flag 1 is used when the selected range covers exactly the body's rows, otherwise
                // flag 0.
                boolean fullDataBody = selectedRange.getStartRow() == body.getStartRow() &&
                        selectedRange.getEndRow() == body.getEndRow();

                selection.updateRangeForValues(anchorRow, anchorColumn, null, fullDataBody ? 1 : 0);
                break;
            }

            // The popup is checked again on the press itself. If it is gone, no longer editable or
            // misses the point, the press falls through to return true.
            case MODE_TOTAL_STAT: {
                AutoFilterPopup totalList = highlight;
                if (totalList == null || !totalList.isEditable() || !totalList.onCellTapped(touchX, touchY)) {
                    break;
                }

                int selectionR = sheetView.getActiveRow();
                int selectionC = sheetView.getActiveColumn();
                // selection may still be null here, because onPress sets this mode before looking
                // up any table. The table at the active cell is used instead.
                if (selection == null) {
                    selection = createSelection(sheetView.getActiveSheet(), selectionR, selectionC,
                            selectionR, selectionC);
                }

                totalList.setFilterCallback(selection);
                return totalList.handleTouchFull(e, selectionR, selectionC, selection, getStatItems());
            }

            case MODE_ROW_HEADER: {
                selection.updateRangeForValues(anchorRow, anchorColumn, null, 2);
                break;
            }

            case MODE_COLUMN_HEADER: {
                CellRange selectedRange = (CellRange)selection.getSheet().getSelectedRanges().get(0);
                // Flag 4 is used when matchesRange accepts the current selected range, otherwise
                // flag 3.
                boolean sameRange = selection.matchesRange(selectedRange.getStartRow(), selectedRange.getStartColumn(),
                        selectedRange.getEndRow(), selectedRange.getEndColumn());

                selection.updateRangeForValues(anchorRow, anchorColumn, null, !sameRange ? 3 : 4);
                break;
            }

            case MODE_SELECTION_EDGE: {
                selection.updateRangeForValues(anchorRow, anchorColumn, null, 4);
                // The select border gets the press too, but only when its own hitTest accepts the
                // point.
                if (sheetView.getSelectBorder().hitTest(touchX, touchY)) {
                    sheetView.getSelectBorder().onTouch(e, touchX, touchY);
                }
                break;
            }

            case MODE_FILL_BORDER: {
                if (fillDragger != null) {
                    fillDragger.beginSelection(touchX, touchY);
                }
                break;
            }

            case MODE_TOTAL_ROW: {
                // The selection is registered as the hit cell's listener before the touch is
                // passed on. A miss returns true without any action.
                CellGrid rowCellGrid = selection.getTableView();
                if (rowCellGrid != null) {
                    FilterPopup activeFormat = rowCellGrid.findCell(touchX, touchY);
                    if (activeFormat != null) {
                        activeFormat.setListener(selection);
                        return activeFormat.handleTouch(e, touchX, touchY);
                    }
                }
                break;
            }
        }

        return true;
    }

    /**
     * The same cached list is handed to every MODE_TOTAL_STAT press. Its labels mix literal
     * strings and FormulaStrings values.
     */
    private Vector<Object> getStatItems() {
        if (statItems == null) {
            Vector<String> statLabels = new Vector<String>();
            statLabels.addElement("\u65e0");
            statLabels.addElement("\u5e73\u5747\u6570");
            statLabels.addElement(FormulaStrings.count);
            statLabels.addElement("\u6570\u503c\u8ba1\u6570");
            statLabels.addElement(FormulaStrings.maximum);
            statLabels.addElement(FormulaStrings.minimum);
            statLabels.addElement(FormulaStrings.sum);
            statLabels.addElement(FormulaStrings.styleArray7);
            statLabels.addElement(FormulaStrings.styleArray9);

            statItems = buildItemList(statLabels);
        }

        return statItems;
    }

    /**
     * Callers treat a null result as meaning there is no table at the range. The cast throws
     * ClassCastException if the Sheet is not an emo.book.model.SheetView.
     */
    public FilterDoor createSelection(Sheet sheetModel, int startRow, int startCol, int endRow, int endCol) {
        return statFunction.findTableAt((emo.book.model.SheetView) sheetModel, startRow, startCol, endRow, endCol);
    }

    /**
     * Keeps the popup editable only while a table is selected and contains the active cell.
     * Otherwise the popup is disabled but kept for reuse.
     */
    public void refreshHighlight() {
        if (selection == null) {
            AutoFilterPopup hl = highlight;
            if (hl != null) {
                hl.setEditable(false);
            }
            return;
        }

        int activeRow = sheetView.getActiveRow();
        int activeColumn = sheetView.getActiveColumn();

        if (selection.containsCell(activeRow, activeColumn)) {
            updateHighlight(activeRow, activeColumn);
        }
        else {
            AutoFilterPopup hl = highlight;
            if (hl != null) {
                hl.setEditable(false);
            }
        }
    }

    /**
     * Draw tables on screen.
     * @param g graphics context
     * @param highlightColor id of the region view being drawn
     */
    public void drawSelections(com.android.a.a.p g, int highlightColor) {
        // Tables whose pixel box misses the clip are skipped. The colour is saved only after the
        // empty-list check, so the early return leaves the colour untouched.
        Collection<FilterDoor> tables = statFunction.getTables(sheetView.getActiveSheet());
        if (tables == null || tables.isEmpty()) {
            return;
        }

        com.android.a.a.ae clipBounds = g.getClipBounds();
        float zoomFactor = sheetView.getZoom();
        int activeRowIdx = sheetView.getActiveRow();
        int activeColIdx = sheetView.getActiveColumn();

        Iterator it = tables.iterator();
        com.android.a.a.g oldColor = g.getColor();
        while (it.hasNext()) {
            FilterDoor table = (FilterDoor)it.next();
            CellRange btHelper = table.getRange();

            int topRow = btHelper.getStartRow();
            int leftCol = btHelper.getStartColumn();
            int btRow2 = btHelper.getEndRow();
            int btCol2 = btHelper.getEndColumn();

            // The box starts one pixel left of and above the first cell and ends at the right and
            // bottom edges of the last cell. Example: a first column at x 100 gives rpx 99.
            int rpx = sheetView.getColumnX(highlightColor, leftCol, false) - 1;
            int tpy = sheetView.getRowY(highlightColor, topRow, false) - 1;
            int rpx2 = sheetView.getColumnX(highlightColor, btCol2, false) + sheetView.getColumnWidth(btCol2);
            int cpy2 = sheetView.getRowY(highlightColor, btRow2, false) + sheetView.computeVerticalScroll(btRow2);
            int rw = rpx2 - rpx;
            int rh = cpy2 - tpy;

            if (clipBounds.intersects(rpx, tpy, rw, rh)) {
                boolean isLocked = table.getSheet().isProtected();

                g.setColor(com.android.a.a.g.TABLE_BORDER);
                int stroke;

                // A relation below 3 for the single active cell counts as the cell being inside
                // the table. That makes the border 2 pixels thick and adds the handle.
                boolean activeInside = table.getRelation(sheetView.getActiveSheet(),
                    activeRowIdx, activeColIdx, activeRowIdx, activeColIdx) < 3;

                if (activeInside) {
                    stroke = 2;
                    int bx = sheetView.getColumnX(highlightColor, btCol2, false) +
                        sheetView.getColumnWidth(btCol2) - 4;
                    int by = sheetView.getRowY(highlightColor, btRow2, false) +
                        sheetView.computeVerticalScroll(btRow2) - 4;
                    // The handle grows only for zoom above 1. At zoom 1.5 the arms are 6 by 3
                    // pixels; at zoom 0.5 they stay 4 by 2. The two bars meet at (bx, by), 4
                    // pixels inside the corner, and form an L.
                    int w0 = Math.round((zoomFactor > 1.0f ? zoomFactor : 1.0f) * 4);
                    int h0 = Math.round((zoomFactor > 1.0f ? zoomFactor : 1.0f) * 2);

                    // No handle is drawn on a protected sheet, matching onPress, which ignores
                    // handle presses there.
                    if (!isLocked) {
                        g.fillRect(bx - w0, by - h0, w0, h0);
                        g.fillRect(bx - h0, by - w0, h0, w0);
                    }
                }
                else {
                    stroke = 1;
                }

                // Bottom and right bars are moved in by the stroke, so all four bars stay inside
                // the box.
                g.fillRect(rpx, tpy, rw, stroke);
                g.fillRect(rpx, tpy, stroke, rh);
                g.fillRect(rpx, cpy2 - stroke, rw, stroke);
                g.fillRect(rpx2 - stroke, tpy, stroke, rh);

                // The table view is built only when the table has filter state. It is stored on
                // the table, so later draws and onPress's findCell reuse it.
                CellGrid tv = table.getTableView();
                AutoStatusHolder t = table.getFilterState();
                if (tv == null) {
                    if (t != null) {
                        tv = new CellGrid(sheetView, t);
                        table.setTableView(tv);
                        tv.applyFormat(new AutoFilter());

                        tv.drawCells(g, sheetView, highlightColor);
                    }
                }
                else if (t != null) {
                    tv.setSheet(sheetView);
                    tv.drawCells(g, sheetView, highlightColor);
                }

                // The first table with a total row creates the shared popup. After that, each
                // table with a total row refreshes that same popup.
                boolean showTotal = table.hasTotalRow();
                if (showTotal) {
                    if (highlight == null) {
                        // create the total-row popup, editable only when the active cell is on the last row
                        int curRow = sheetView.getActiveRow();
                        int curCol = sheetView.getActiveColumn();
                        highlight = new AutoFilterPopup(sheetView, curRow, curCol);

                        if (curRow == btRow2 && curCol >= leftCol && curCol <= btCol2) {
                            highlight.setEditable(true);
                        }
                        else {
                            highlight.setEditable(false);
                        }
                    }
                    else {
                        highlight.refresh(g, sheetView, highlightColor);
                    }
                }
            }
        }

        // The fill-drag preview is painted after every table, so it lies on top.
        if (fillDragger != null) {
            fillDragger.paintSelection(g, sheetView.getWidth(), sheetView.isRightToLeft()); // choice: third argument is the rtl flag paintSelection takes, not the view height
        }

        g.setColor(oldColor);
    }

    /**
     * refreshHighlight runs even when there are no tables or regions. regions must hold at least 8
     * entries, as two x, y, width, height rectangles at indices 0 to 3 and 4 to 7.
     */
    public void invalidateSelections(int[] regions) {
        refreshHighlight();

        Collection<FilterDoor> tables = statFunction.getTables(sheetView.getActiveSheet());
        if (tables == null || tables.isEmpty()) {
            return;
        }

        if (regions == null) {
            return;
        }

        int drx = regions[4];
        int dry = regions[5];
        int drw = regions[6];
        int drh = regions[7];
        int r1x = regions[0];
        int r1y = regions[1];
        int r1w = regions[2];
        int r1h = regions[3];

        Iterator it = tables.iterator();
        int regionIndex = sheetView.getActiveRegionViewID();
        // Stays 0 without a popup. Otherwise the box is widened on the right by a value from the
        // popup's bounds.
        int fullWd = 0;

        if (highlight != null) {
            fullWd = highlight.getHelperBounds().c;
        }

        while (it.hasNext()) {
            FilterDoor table = (FilterDoor)it.next();
            if (table == null) {
                continue;
            }

            CellRange btHelper = table.getRange();

            int topRow = btHelper.getStartRow();
            int leftCol = btHelper.getStartColumn();
            int btRow2 = btHelper.getEndRow();
            int btCol2 = btHelper.getEndColumn();

            int rpx = sheetView.getColumnX(regionIndex, leftCol, false) - 1;
            int tpy = sheetView.getRowY(regionIndex, topRow, false) - 1;
            int rpx2 = sheetView.getColumnX(regionIndex, btCol2, false) + sheetView.getColumnWidth(btCol2) + fullWd;
            int cpy2 = sheetView.getRowY(regionIndex, btRow2, false) + sheetView.computeVerticalScroll(btRow2) + 1;
            int rw = rpx2 - rpx;
            int rh = cpy2 - tpy;

            // A table is repainted when its box meets either rectangle. All tables use the active
            // region id, not a passed-in one.
            if (rectsOverlap(r1x, r1y, r1w, r1h, rpx, tpy, rw, rh) ||
                    rectsOverlap(drx, dry, drw, drh, rpx, tpy, rw, rh)) {
                sheetView.onModelChanged(regionIndex, rpx, tpy, rw, rh, (byte)0);
            }
        }
    }

    /**
     * Handle touch event on table.
     * @param e touch event
     * @param touchX touch x coordinate
     * @param touchY touch y coordinate
     * @return true if event was handled
     */
    public boolean onTouchEvent(MotionEvent e, int touchX, int touchY) {
        // Depends on the mode, anchor and table stored by the preceding onPress. Actions other
        // than down, move and up return false.
        CellRange newRange;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                return dispatchPress(e, touchX, touchY);
            }

            case MotionEvent.ACTION_MOVE: {
                adjustSelectionEdge(touchX, touchY);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Only a fill drag acts on release. The table is resized to the dragger's range
                // and the popup is disabled. Row and column stretches were already applied during
                // the moves.
                if (mode == MODE_FILL_BORDER && fillDragger != null) {
                    SelectionTracker ftStats = fillDragger;
                    newRange = ftStats.getSelectedRange();

                    int startRow = newRange.getStartRow();
                    int startColumn = newRange.getStartColumn();
                    int endRow2 = newRange.getEndRow();
                    int endColumn2 = newRange.getEndColumn();

                    selection.resizeRange(
                            startRow, startColumn, endRow2, endColumn2);

                    AutoFilterPopup totalList = highlight;
                    if (totalList != null) {
                        totalList.setEditable(false);
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Works out which part of a table a press hits and records the gesture mode.
     * @param sheet active sheet
     * @param x touch x coordinate
     * @param y touch y coordinate
     * @return true if the press starts a table gesture
     */
    public boolean onPress(Sheet sheet, int x, int y) {
        // Checks run in a fixed order and the first match wins: popup, table-view cell, fill
        // handle, corner, left strip, top strip, bottom and right edges. A popup tap returns
        // before selection is replaced, so the previous table stays selected.
        int regionId;
        int regionIndex;
        int gpx;
        int bpx;
        FilterDoor table;
        int sw5;
        int sw4;

        AutoFilterPopup totalList = highlight;
        if (totalList != null && totalList.isEditable() && totalList.onCellTapped(x, y)) {
            mode = MODE_TOTAL_STAT;
            return true;
        }

        mode = MODE_NONE;
        regionId = SheetLayoutUtil.getFreezeRegion(sheetView, false, x, y);
        anchorRow = sheetView.getRowSize(y);
        anchorColumn = sheetView.getColumnEnd(x);

        // A miss leaves mode at MODE_NONE, so later moves and presses do nothing table-specific.
        selection = createSelection(sheet, anchorRow, anchorColumn, anchorRow, anchorColumn);
        if (selection == null) {
            return false;
        }

        table = selection;
        if (table.getTableView() != null) {
            if (table.getTableView().findCell(x, y) != null) {
                mode = MODE_TOTAL_ROW;
                return true;
            }
        }

        CellRange btHelper = table.getRange();
        int btRow2 = btHelper.getEndRow();
        int btCol2 = btHelper.getEndColumn();
        // rw5 is the last pixel column of the table's last column, and bpx is the last pixel row
        // of its last row.
        int rpx2 = sheetView.getColumnX(regionId, btCol2, true);
        int rw5 = rpx2 + sheetView.getColumnWidth(btCol2) - 1;

        regionIndex = sheetView.computeVerticalScroll(btRow2);
        gpx = sheetView.getRowY(regionId, btRow2, true);
        bpx = gpx + regionIndex - 1;

        boolean locked = table.getSheet().isProtected();
        if (!locked) {
            // Two small boxes at the corner are accepted. Example with rw5 200 and bpx 100: x 196
            // to 199 with y 98 to 99, or x 198 to 199 with y 96 to 98.
            boolean fillUR = rw5 - 4 <= x && x <= rw5 - 1 && bpx - 2 <= y && y <= bpx - 1;
            boolean fillLL = rw5 - 2 <= x && x <= rw5 - 1 && bpx - 4 <= y && y <= bpx - 2;

            if (fillUR || fillLL) {
                SelectionTracker ftStats = fillDragger;
                if (ftStats == null) {
                    fillDragger = new SelectionTracker(sheetView, btHelper);
                }
                else {
                    ftStats.setRange(btHelper);
                }

                mode = MODE_FILL_BORDER;
                return true;
            }
        }

        CellRange btRange = btHelper;
        int activeR = sheetView.getActiveRow();
        int activeC = sheetView.getActiveColumn();
        boolean activeCellInside = btRange.contains(activeR, activeC);

        int rpx = sheetView.getColumnX(regionId, btRange.getStartColumn(), true);
        int tpy = sheetView.getRowY(regionId, btRange.getStartRow(), true);
        // sw5 and sw4 are the border position one pixel outside the first cell, the same place
        // drawSelections draws it.
        sw5 = rpx - 1;
        sw4 = tpy - 1;

        if (anchorRow == btRange.getStartRow() && anchorColumn == btRange.getStartColumn() &&
                x <= sw5 + 19 && y <= sw4 + 6) {
            mode = MODE_COLUMN_HEADER;
            return true;
        }

        // At x = sw5+2 both strips match. The edge mode wins only when the active cell is inside
        // the table; otherwise the row mode applies.
        if (anchorColumn == btRange.getStartColumn()) {
            boolean headerRowLeft1 = activeCellInside && (sw5 <= x && x <= sw5 + 2);
            if (headerRowLeft1) {
                mode = MODE_SELECTION_EDGE;
                return true;
            }

            boolean headerRowLeft2 = sw5 + 2 <= x && x <= sw5 + 19;
            if (headerRowLeft2) {
                mode = MODE_ROW_HEADER;
                return true;
            }
        }

        if (anchorRow == btRange.getStartRow()) {
            boolean headerColTop1 = activeCellInside && (sw4 <= y && y <= sw4 + 2);
            if (headerColTop1) {
                mode = MODE_SELECTION_EDGE;
                return true;
            }

            boolean headerColTop2 = sw4 + 1 <= y && y <= sw4 + 5;
            if (headerColTop2) {
                mode = MODE_BODY;
                return true;
            }
        }

        // A press counts as a bottom or right edge only on the last row at or below bpx-1, or on
        // the last column at or right of rw5-1, and only while the active cell is inside the
        // table.
        boolean bottomEdge = activeCellInside && (btRow2 == anchorRow && y >= bpx - 1);
        boolean rightEdge = activeCellInside && (btCol2 == anchorColumn && x >= rw5 - 1);
        boolean shouldResize = bottomEdge || rightEdge;

        if (shouldResize) {
            mode = MODE_SELECTION_EDGE;
            return true;
        }

        // mode stays MODE_NONE, but selection keeps the table found for this press.
        return false;
    }

    /**
     * Returns the table from the last press. This may be null.
     */
    public FilterDoor getSelection() {
        return selection;
    }

    /**
     * Succeeds only when the cell lies in the table's CellGrid and that grid has a first cell. A
     * protected sheet blocks it unless bit 0x800 of its protect options is set.
     */
    public boolean onDoubleTap(Sheet sheet, int cellRow, int cellCol) {
        FilterDoor active = createSelection(sheet, cellRow, cellCol, cellRow, cellCol);
        if (active == null) {
            return false;
        }

        CellGrid rowCellGrid = active.getTableView();
        if (rowCellGrid == null || !rowCellGrid.containsCell(cellRow, cellCol)) {
            return false;
        }

        ViewListener activeFormat = rowCellGrid.getFirstCell();
        if (activeFormat == null) {
            return false;
        }

        boolean locked = sheet.isProtected();
        int av = sheet.getProtectOptions();

        if (locked && (av & 0x800) == 0) {
            return false;
        }

        activeFormat.onItemChanged(rowCellGrid, cellRow, cellCol);
        // The index is relative to the table's first column: a table starting at column 3 and a
        // tap on column 5 give 2.
        rowCellGrid.setCellActive(true, cellCol - (active.getRange()).getStartColumn());

        return true;
    }
}
