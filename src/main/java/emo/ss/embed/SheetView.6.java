package emo.ss.embed;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;
import com.android.a.a.ae;
import com.android.a.a.e.w;

import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import emo.chart.control.ChartCommage;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.SystemConfig;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.CellGrid;
import emo.ss.explain.FilterPopup;
import emo.ss.filter2.SelectionGesture;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener,
        View.OnKeyListener, View.OnTouchListener, com.android.a.a.e.w, Disposable, EventHandler, PivotModel,
        SheetChangeListener, IndexListener, FunctionHandler, TextDocumentListener, SelectionListener, Runnable {
    private static Float borderScale;
    private static SparseIntArray indexCache;
    private int scrollStepY;
    private boolean dragging;
    private Scroller scroller2;
    private int lastScrollX;
    private CellAttribute scrollController2;
    private Sheet sheet;
    private int[] formulaSelectSheets;
    private boolean chartActive;
    int downX3;
    int downY3;
    int mMarginRight;
    int mMarginBottom;
    protected CellGrid sheetModel2;
    private ScaleCacheSS scaleCache;
    private boolean enabled = false;
    private int activeRow = -1;
    private int activeColumn = -1;
    private int mouseInt = -1;
    private int hoverTarget = -1;
    public Drawable background;
    private int[] anchorOffsets;
    private Workbook workbook;
    private int activeSheetIndex;
    private Sheet activeSheet;
    private ObjectLayout sheetModel;
    private SelectionBox cellEditorState;
    private RowHeaderBean rowHeader2;
    private ColumnHeader colHeader;
    private CellSelector cellCursor;
    private SelectionManager selectRange;
    private SheetTouchHandler scrollController;
    private SheetTabBar tabBar;
    private SelectionGesture listView;

    class ScrollCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Only message code 12345 is handled here; returning false for any other code lets the
            // owning Handler process it instead.
            if (message.what != 12345) {
                return false;
            }
            // The pending deltas are turned into steps, applied and cleared under the view's lock,
            // so a delta queued meanwhile is neither lost nor applied twice.
            synchronized (SheetView.this) {
                SheetView.this.repaintRequested = true;
                SheetView.this.scrollStepX = SheetView.this.scrollController.computeScrollX(SheetView.this.pendingScrollX);
                SheetView.this.scrollStepY = SheetView.this.scrollController.computeScrollY(SheetView.this.pendingScrollY);
                SheetView.this.scrollController.scrollBy(SheetView.this.scrollStepX, SheetView.this.scrollStepY);
                SheetView.this.pendingScrollX = 0;
                SheetView.this.pendingScrollY = 0;
            }
            // A null obj counts as false, so senders may omit the redraw flag.
            boolean redraw = message.obj != null ? ((Boolean) message.obj).booleanValue() : false;
            // The steps are still set while redrawAsync runs outside the lock; they are cleared
            // only afterwards.
            SheetView.this.redrawAsync(redraw);
            synchronized (SheetView.this) {
                SheetView.this.scrollStepX = 0;
                SheetView.this.scrollStepY = 0;
                SheetView.this.resetScrollState();
            }
            SheetView.this.repaintRequested = true;
            SheetView.this.postInvalidate();
            return true;
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message message) {
            // Only codes 1 and 2 are valid, and obj must be an Integer; any other code throws, so
            // senders must use exactly these two.
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    throw new RuntimeException("Unknown message " + message);
                }
                SheetView.this.handleSecondaryAction(((Integer) message.obj).intValue(), message.arg1, message.arg2);
            } else {
                SheetView.this.handleAction(((Integer) message.obj).intValue(), message.arg1, message.arg2);
            }
        }
    }

    /**
     * Runs only when region 0 has rows and region 1 has columns, and scrolls region 1 so the cell
     * is visible. Always returns 0.
     */
    private int ensureCellVisible2(ObjectLayout layout, int row, int column) {
        int lastRow = getSplitSize(0);
        int lastColumn = getSplitBoundary(1);
        if (lastRow > 0 && lastColumn > 0) {
            RegionSettings topRegion = (RegionSettings) layout.getChild(0);
            RegionSettings rightRegion = (RegionSettings) layout.getChild(1);
            int startRow = topRegion.getStartRow();
            int splitColumn = layout.getSplitColumn();
            Rect rect = getCellRect(1);
            if (rect != null) {
                lastColumn = rect.right;
            }
            measureColumn(layout.getFlagBits());
            // A row above the first visible one is aligned to the top edge of the region.
            if (row < startRow && startRow > 0) {
                int top = topRegion.getSpan() + getOffsetY();
                scrollByDelta(0, getCellPosition(0, row, false) - top);
            } else if (row >= lastRow) {
                int top = topRegion.getSpan();
                int viewHeight = layout.getViewHeight();
                com.android.a.a.ae bounds = getCellBounds(0, row, 1, false);
                int distance;
                // A cell taller than the view is aligned by its top; otherwise its bottom is
                // brought to the bottom edge.
                if (bounds.height > viewHeight) {
                    distance = bounds.y - top;
                } else {
                    distance = bounds.y + bounds.height - top - viewHeight;
                }
                int newTop = top;
                // Whole rows are scrolled until the overshoot is covered, and the loop stops at
                // row 1048575. Example: 30 px to cover with 20 px rows takes two rows (30 to 10 to
                // -10), so the scroll is 40 px.
                for (; distance > 0 && startRow < 1048575; startRow++) {
                    int height = computeVerticalScroll(startRow);
                    distance -= height;
                    newTop += height;
                }
                scrollByDelta(0, newTop - top);
            }
            int startColumn = rightRegion.getStartCol();
            if (column >= splitColumn && column < startColumn) {
                int left = rightRegion.getKind() + getOffsetX();
                scrollByDelta(computeColumnPixel(1, column, false) - left, 0);
            } else if (column >= lastColumn) {
                int left = rightRegion.getKind();
                int viewWidth = layout.getViewWidth() - (getSplitX() - layout.getViewX());
                com.android.a.a.ae bounds = getCellBounds(1, 1, column, false);
                int distance;
                if (bounds.width > viewWidth) {
                    distance = bounds.x - left;
                } else {
                    distance = bounds.x + bounds.width - left - viewWidth;
                }
                int newLeft = left;
                // Same stepping for columns, using the widths returned by getRowHeight, up to
                // column 16383.
                for (; distance > 0 && startColumn < 16383; startColumn++) {
                    int width = getRowHeight(startColumn);
                    distance -= width;
                    newLeft += width;
                }
                scrollByDelta(newLeft - left, 0);
            }
        }
        return 0;
    }

    /**
     * The selection is stored before refresh() so that the refresh sees the new sheets.
     */
    private void applyScrollOffsets(int[] sheets, int[] formulaSheets) {
        tabBar.getSheetsModel().setSelection(sheets);
        this.formulaSelectSheets = formulaSheets;
        selectRange.refresh();
    }

    private boolean routeTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        boolean editView = MainApp.getInstance().isEditView();
        boolean result = false;
        if (!editView) {
            CellGrid grid = sheetModel2;
            FilterPopup popup;
            if (grid != null && (popup = grid.findCell(x, y)) != null) {
                if (action == 0) {
                    this.mouseInt = 10;
                    popup.handleTouch(event, x, y, null, null);
                    return false;
                }
            } else {
                SelectionGesture gesture = this.listView;
                if (gesture != null && gesture.onPress(activeSheet, x, y)) {
                    this.mouseInt = 14;
                    this.listView.onTouchEvent(event, x, y);
                }
            }
            if (!SystemConfig.PHONE) {
                return false;
            }
        }
        // in mirrored layout the x coordinate is measured from the right edge
        int touchX = isRowRangeSelected() ? getWidth() - x : x;
        // mouseInt holds the component that took the gesture on ACTION_DOWN (1 editor box, 2 row
        // header, 3 column header, 4 cell cursor, 8 or 9 selection range, 10 filter popup, 14
        // gesture). Later events go straight to it with no hit test. -1 means nothing has taken
        // the gesture.
        int target = this.mouseInt;
        CellSelector cursor;
        if (target >= 0) {
            if (target == 1) {
                SelectionBox box = cellEditorState;
                if (box == null) {
                    return result;
                }
                return box.onTouch(event, touchX, y);
            }
            if (target == 2) {
                RowHeaderBean rowHeader = this.rowHeader2;
                if (rowHeader == null) {
                    return result;
                }
                return rowHeader.onTouchEvent(event, touchX, y);
            }
            if (target == 3) {
                ColumnHeader header = colHeader;
                if (header == null) {
                    return result;
                }
                return header.onTouch(event, touchX, y);
            }
            // A captured value of 10 or 14 has no case here and ends at the check below with
            // false.
            if (target != 4) {
                if (target == 8) {
                    SelectionManager manager = this.selectRange;
                    if (manager != null) {
                        result = manager.onTouch(event, touchX, y);
                        if (action == 1 && ChartCommage.getActiveVChart() != null && this.selectRange.hasSelection()
                                && !MainApp.getInstance().getMainControl().getSsMainControl().isInEditMode()) {
                            mMarginRight = touchX;
                            mMarginBottom = y;
                            // a short tap on a chart selects the cell under it
                            if (Math.abs(touchX - downX3) <= getRowHeaderWidth()
                                    && Math.abs(mMarginBottom - downY3) <= getColumnHeaderHeight()) {
                                cancelMediatorEdit();
                                this.mouseInt = -1;
                                int row = rowAtPixelY(0, (int) event.getY(), true);
                                int column = columnAtPixelX(0, (int) event.getX(), true);
                                CellRange range = cellCursor.createRange(row, column, row, column);
                                cellCursor.select(range, 0);
                                setGainFocus(true);
                            }
                        }
                    }
                    return result;
                }
                if (target != 9) {
                    return result;
                }
                SelectionManager manager = this.selectRange;
                if (manager == null) {
                    return result;
                }
                return manager.onTouch(event, touchX, y);
            }
            cursor = cellCursor;
            if (cursor == null) {
                return result;
            }
        } else {
            // With no captured target, a hover target routes the event the same way, but only for
            // headers and the cell cursor.
            int hover = this.hoverTarget;
            if (hover >= 0) {
                if (hover == 2) {
                    RowHeaderBean rowHeader = this.rowHeader2;
                    if (rowHeader == null) {
                        return result;
                    }
                    return rowHeader.onTouchEvent(event, touchX, y);
                }
                if (hover == 3) {
                    ColumnHeader header = colHeader;
                    if (header == null) {
                        return result;
                    }
                    return header.onTouch(event, touchX, y);
                }
                if (hover != 4) {
                    return result;
                }
                cursor = cellCursor;
                if (cursor == null) {
                    return result;
                }
            } else {
                // The hit tests run in priority order: editor box, row header, column header,
                // chart range handles, selection range, cell cursor, then filter popup and
                // gesture. The first hit wins, and it is captured only on ACTION_DOWN.
                SelectionBox box = cellEditorState;
                if (box != null && box.isPointInBounds(touchX, y)) {
                    if (action == 0) {
                        this.mouseInt = 1;
                    }
                    return cellEditorState.onTouch(event, touchX, y);
                }
                RowHeaderBean rowHeader = this.rowHeader2;
                if (rowHeader != null && rowHeader.containsPoint(touchX, y)) {
                    if (action == 0) {
                        this.mouseInt = 2;
                    }
                    return this.rowHeader2.onTouchEvent(event, touchX, y);
                }
                ColumnHeader header = colHeader;
                if (header != null && header.contains(touchX, y)) {
                    if (action == 0) {
                        this.mouseInt = 3;
                    }
                    return colHeader.onTouch(event, touchX, y);
                }
                // While an auto-shape mode is active, touches outside the editor box and the
                // headers are ignored.
                if (AutoShapeDefaults.getMode() != 0) {
                    return result;
                }
                SelectionManager manager = this.selectRange;
                // Chart range handles are tested before the plain range body, so a handle drag (9)
                // wins over a range tap (8).
                if (manager != null && chartActive && manager.hitTest(touchX, y) != -1) {
                    if (action == 0) {
                        this.mouseInt = 9;
                    }
                    return this.selectRange.onTouch(event, touchX, y);
                }
                SelectionManager rangeManager = this.selectRange;
                if (rangeManager != null && rangeManager.contains(touchX, y)) {
                    if (action == 0) {
                        downX3 = touchX;
                        downY3 = y;
                        this.mouseInt = 8;
                    }
                    return this.selectRange.onTouch(event, touchX, y);
                }
                CellSelector selector = cellCursor;
                if (selector == null || !selector.contains(touchX, y)) {
                    CellGrid grid = sheetModel2;
                    if (grid != null) {
                        FilterPopup popup = grid.findCell(touchX, y);
                        if (popup != null) {
                            // A filter popup gets only the down event. It returns false so the
                            // touch is not consumed; later events for it come back false.
                            if (action == 0) {
                                this.mouseInt = 10;
                                popup.handleTouch(event, touchX, y, null, null);
                                return false;
                            }
                            return result;
                        }
                    }
                    SelectionGesture gesture = this.listView;
                    if (gesture != null && gesture.onPress(activeSheet, touchX, y)) {
                        this.mouseInt = 14;
                        result = this.listView.onTouchEvent(event, touchX, y);
                    }
                    return result;
                }
                if (action == 0) {
                    this.mouseInt = 4;
                }
                cursor = cellCursor;
            }
        }
        result = cursor.onTouch(event, touchX, y);
        return result;
    }

    private boolean setSplitPosition(ObjectLayout layout, int index, int offset, int value) {
        int flags = layout.getFlagBits();
        // The pair 0 and 2 is updated for flag values 0 and 4, or when either of the low two bits
        // is set; otherwise index 0 or 2 falls through and returns false.
        boolean horizontalSplit = flags == 4 || flags == 0 || (flags & 3) != 0;
        if ((index == 0 || index == 2) && horizontalSplit && layout.getChildSecond(index) != value) {
            int[] offsets = this.anchorOffsets;
            // Slots 18, 21 and 24 belong to regions 0 and 2, slots 27, 30 and 33 to regions 1 and
            // 3. Setting them to -1 drops the cached offsets, and the array must hold at least 34
            // entries.
            offsets[21] = -1;
            offsets[18] = -1;
            offsets[24] = -1;
            layout.setChildOffset(2, offset);
            layout.setChildValue(2, value);
            layout.setChildOffset(0, offset);
            layout.setChildValue(0, value);
        } else {
            // When the value is unchanged, or the index is outside the requested axis, nothing is
            // written and the workbook stays unmodified.
            if (index != 1 && index != 3 || layout.getChildSecond(index) == value) {
                return false;
            }
            int[] offsets = this.anchorOffsets;
            offsets[30] = -1;
            offsets[27] = -1;
            offsets[33] = -1;
            layout.setChildOffset(3, offset);
            layout.setChildValue(3, value);
            layout.setChildOffset(1, offset);
            layout.setChildValue(1, value);
        }
        // Only a real change marks the workbook as modified.
        workbook.getParent().setModified(true);
        return true;
    }

    // doubles every apostrophe; a full-width apostrophe gets an ASCII one appended
    private static String escapeSingleQuotes(String s) {
        StringBuffer buffer = new StringBuffer();
        int length = s.length();
        int start;
        int next;
        // Each pass copies up to the nearer apostrophe of either kind, then adds one more. For
        // example "it's" becomes "it''s".
        for (start = 0; start < length; start = next) {
            int quote = s.indexOf(39, start);
            int fullWidthQuote = s.indexOf(65287, start);
            if ((quote >= fullWidthQuote || quote == -1) && fullWidthQuote != -1) {
                quote = fullWidthQuote;
            }
            if (quote == -1) {
                break;
            }
            next = quote + 1;
            buffer.append(s.substring(start, next));
            buffer.append('\'');
        }
        // start is never -1 after the loop. This copies the tail after the last apostrophe, or the
        // whole string when there is none.
        if (start != -1 && start < length) {
            buffer.append(s.substring(start, length));
        }
        return buffer.toString();
    }

    /**
     * Brings the cell into view within one region. left and top include the clipped margins, while
     * scrolledX and scrolledY do not, so a partly clipped first cell is scrolled fully into view.
     * Always returns 0.
     */
    private int scrollCellIntoView(int region, int row, int column) {
        RegionSettings regionSettings = (RegionSettings) sheetModel.getChild(region);
        int lastColumn = getSplitBoundary(region);
        int lastRow = getSplitSize(region);
        if (lastRow >= 0 && lastColumn >= 0) {
            int[] margins = getClippedMargins(region);
            int startColumn = regionSettings.getStartCol();
            int startRow = regionSettings.getStartRow();
            int left = regionSettings.getKind() + margins[0];
            int top = regionSettings.getSpan() + margins[1];
            int scrolledX = regionSettings.getKind();
            int scrolledY = regionSettings.getSpan();
            int viewWidth = sheetModel.getViewWidth();
            int viewHeight = sheetModel.getViewHeight();
            Rect rect = getCellRect(region);
            if (rect != null) {
                lastColumn = rect.right;
            }
            // A row at or above the region's first row is aligned to its top. A zero delta skips
            // the scroll call.
            if (row <= startRow && startRow >= 0) {
                int delta = getCellPosition(region, row, false) - getOffsetY() - top;
                if (delta != 0) {
                    scrollByDelta(0, delta);
                }
            } else if (row >= lastRow) {
                getSsMainControl().isSelected();
                com.android.a.a.ae bounds = getCellBounds(region, row, 1, false);
                int distance;
                if (bounds.height > viewHeight) {
                    distance = bounds.y - scrolledY;
                } else {
                    distance = bounds.y + bounds.height - scrolledY - viewHeight;
                }
                for (; distance > 0 && startRow < 1048575; startRow++) {
                    int height = computeVerticalScroll(startRow);
                    distance -= height;
                    scrolledY += height;
                }
                int delta = scrolledY - top;
                if (delta != 0) {
                    scrollByDelta(0, delta);
                }
            }
            if (column <= startColumn && startColumn >= 0) {
                int delta = computeColumnPixel(region, column, false) - left;
                if (delta != 0) {
                    scrollByDelta(delta, 0);
                }
            } else if (column >= lastColumn) {
                // With isSelected true, the next column is measured too, so one extra column is
                // shown, but never past column 16383.
                Rect2 bounds = getCellBounds(region, 1,
                        getSsMainControl().isSelected() && column < 16383 ? column + 1 : column, false);
                int distance;
                if (bounds.width > viewWidth) {
                    distance = bounds.x - left;
                } else {
                    distance = bounds.x + bounds.width - left - viewWidth;
                }
                for (; distance > 0 && startColumn < 16383; startColumn++) {
                    int width = getRowHeight(startColumn);
                    distance -= width;
                    scrolledX += width;
                }
                int delta = scrolledX - left;
                if (delta != 0) {
                    scrollByDelta(delta, 0);
                }
            }
        }
        return 0;
    }

    private int scrollCellIntoViewCompat(int region, int row, int column) {
        return scrollCellIntoView(region, row, column);
    }

    private void layoutFloatingView(int x, int y, int width, int height) {
        // Acts only when the main control shows this view's sheet index and sheet id.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getSheetIndex() == activeSheetIndex
                && MainApp.getInstance().getMainControl().getSsMainControl().getSheetId() == activeSheet.getId()) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getView();
            int row = getActiveRow();
            int column = getActiveColumn();
            int regionId = getActiveRegionViewID();
            CellRange cellRange = SheetLayoutUtil.findRangeAt(activeSheet, row, column);
            // For a merged cell, the region is taken from the merge's top-left cell.
            if (cellRange != null) {
                regionId = SheetLayoutUtil.getFreezeRegion(this, true, cellRange.getStartColumn(),
                        cellRange.getStartRow());
            }
            int startRow = sheetModel.getChildFirst(regionId);
            int startColumn = sheetModel.getChildSecond(regionId);
            int endRow = getSplitSize(regionId);
            int endColumn = getSplitBoundary(regionId);
            CellRange mergeRange = SheetLayoutUtil.findRangeAt(activeSheet, row, column);
            if (mergeRange != null) {
                row = mergeRange.getStartRow();
                column = mergeRange.getStartColumn();
            }
            int viewX;
            int viewY;
            if (row >= startRow && row <= endRow && column >= startColumn && column <= endColumn) {
                viewX = getScreenPosition(regionId, this.activeColumn, true);
                if (isRowRangeSelected()) {
                    viewX = getWidth() - viewX - view.getWidth();
                }
                viewY = computeRowEndPixel(regionId, this.activeRow, true);
            } else {
                // the active cell is outside the region, so park the view off screen
                viewX = -view.getWidth();
                if (isRowRangeSelected()) {
                    viewX = getWidth() - viewX * 2;
                }
                viewY = height * 2 + y;
            }
            view.layout(viewX, viewY, view.getWidth() + viewX, view.getHeight() + viewY);
            // A text view is refreshed only when it overlaps the cell area, which is the given
            // size minus the row header width and the column header height.
            if (view instanceof STWord && CellTextUtil.rectsOverlap(x, y, width - getRowHeaderWidth(),
                    height - getColumnHeaderHeight(), view.getLeft(), view.getTop(), view.getWidth(),
                    view.getHeight())) {
                refreshView();
            }
        }
    }

    // direction: 1 left, 2 right, 3 up, 4 down
    private int keyScroll(int region, int row, int column, int direction) {
        RegionSettings regionSettings = (RegionSettings) sheetModel.getChild(region);
        int lastColumn = getSplitBoundary(region);
        int lastRow = getSplitSize(region);
        if (lastRow >= 0 && lastColumn >= 0) {
            int[] margins = getClippedMargins(region);
            int startColumn = regionSettings.getStartCol();
            int startRow = regionSettings.getStartRow();
            int left = regionSettings.getKind() + margins[0];
            int top = regionSettings.getSpan() + margins[1];
            int scrolledX = regionSettings.getKind();
            int scrolledY = regionSettings.getSpan();
            int viewWidth = sheetModel.getViewWidth();
            int viewHeight = sheetModel.getViewHeight();
            Rect rect = getCellRect(region);
            if (rect != null) {
                lastColumn = rect.right;
            }
            // When one row is both the first and the last visible row, a key step moves by a fixed
            // rule: up removes the clipped top margin, and down scrolls the remainder of the row.
            // If the row already fits exactly, down scrolls the next row's height, capped at 20
            // px.
            if (startRow >= 0 && row == startRow && row == lastRow) {
                com.android.a.a.ae bounds = getCellBounds(region, row, 1, false);
                int deltaY;
                if (direction == 3) {
                    deltaY = -margins[1];
                } else if (direction == 4) {
                    deltaY = bounds.y + bounds.height - (top + viewHeight);
                    if (deltaY == 0 && row < 1048575) {
                        deltaY = Math.min(getCellBounds(region, row + 1, 1, false).height, 20);
                    }
                } else {
                    deltaY = 0;
                }
                flingBy(0, deltaY);
            } else if (row > startRow || startRow < 0) {
                if (row >= lastRow) {
                    getSsMainControl().isSelected();
                    com.android.a.a.ae bounds = getCellBounds(region, row, 1, false);
                    int distance;
                    if (bounds.height > viewHeight) {
                        distance = bounds.y - scrolledY;
                    } else {
                        distance = bounds.y + bounds.height - scrolledY - viewHeight;
                    }
                    for (; distance > 0 && startRow < 1048575; startRow++) {
                        int height = computeVerticalScroll(startRow);
                        distance -= height;
                        scrolledY += height;
                    }
                    int deltaY = scrolledY - top;
                    if (deltaY != 0) {
                        flingBy(0, deltaY);
                    }
                }
            } else {
                // A row above the region's first row is aligned to the top.
                int deltaY = getCellPosition(region, row, false) - getOffsetY() - top;
                if (deltaY != 0) {
                    flingBy(0, deltaY);
                }
            }
            int deltaX;
            // Same rule for a single visible column: left removes the clipped margin, and right
            // scrolls the remainder or the next column's width, capped at 40 px.
            if (startColumn >= 0 && column == startColumn && column == lastColumn) {
                com.android.a.a.ae bounds = getCellBounds(region, 1, column, false);
                if (direction == 1) {
                    deltaX = -margins[0];
                } else if (direction == 2) {
                    deltaX = bounds.x + bounds.width - (left + viewWidth);
                    if (deltaX == 0 && column < 16383) {
                        deltaX = Math.min(getCellBounds(region, 1, column + 1, false).width, 40);
                    }
                } else {
                    deltaX = 0;
                }
            } else {
                // Columns to the right return early after their own fling, so only the other
                // branches reach the shared flingBy below.
                if (column > startColumn || startColumn < 0) {
                    if (column >= lastColumn) {
                        com.android.a.a.ae bounds = getCellBounds(region, 1,
                                getSsMainControl().isSelected() && column < 16383 ? column + 1 : column, false);
                        int distance;
                        if (bounds.width > viewWidth) {
                            distance = bounds.x - left;
                        } else {
                            distance = bounds.x + bounds.width - left - viewWidth;
                        }
                        for (; distance > 0 && startColumn < 16383; startColumn++) {
                            int width = getRowHeight(startColumn);
                            distance -= width;
                            scrolledX += width;
                        }
                        int delta = scrolledX - left;
                        if (delta != 0) {
                            flingBy(delta, 0);
                            return 0;
                        }
                    }
                    return 0;
                }
                deltaX = computeColumnPixel(region, column, false) - left;
                if (deltaX == 0) {
                    return 0;
                }
            }
            flingBy(deltaX, 0);
            return 0;
        }
        return 0;
    }

    /**
     * May return null until the static value has been set.
     */
    public static Float getBorderScale() {
        return borderScale;
    }

    /**
     * Returns {x, y} scroll offsets, zeroing an axis for the active region in these layouts. Flag
     * 12: region 0 zeroes both, region 1 zeroes y, region 2 zeroes x. Flag 8: region 0 zeroes x.
     * Flag 4: region 0 zeroes y. Without a view model both offsets are kept.
     */
    private int[] getCellOffset() {
        int offsetX = getOffsetX();
        int offsetY = getOffsetY();
        int[] offset = new int[2];
        ObjectLayout sheetViewModel = getSheetViewModel();
        if (sheetViewModel != null) {
            int flags = sheetViewModel.getFlagBits();
            if (flags == 12) {
                int activeRegion = sheetViewModel.getActiveRegion();
                if (activeRegion == 0) {
                    offsetX = 0;
                    offsetY = 0;
                } else if (activeRegion == 1) {
                    offsetY = 0;
                } else if (activeRegion == 2) {
                    offsetX = 0;
                }
            } else if (flags != 8) {
                if (flags == 4 && sheetViewModel.getActiveRegion() == 0) {
                    offsetY = 0;
                }
            } else if (sheetViewModel.getActiveRegion() == 0) {
                offsetX = 0;
            }
        }
        offset[0] = offsetX;
        offset[1] = offsetY;
        return offset;
    }
}
