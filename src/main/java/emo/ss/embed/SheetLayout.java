/*
 * Lays out the parts of a sheet view for its current size: the model's view bounds, corner and
 * headers, drawing canvas, split dividers, sheet tab bar, a chart when panes are frozen, and an
 * open cell editor. layoutSheet drives the whole pass and calls the private helpers in that order.
 * The tab bar must be bound through bindView before a pass, while the draw canvas is optional, and
 * no pass may run after release.
 */
package emo.ss.embed;

import android.view.View;

import com.android.a.a.ae;

import emo.chart.control.VChart;
import emo.commonkit.ChartUtils;
import emo.commonkit.EditUndoHelper;
import emo.ui.sizes.SheetSizes;
import emo.autosave.DocumentSaver;
import app.table.action.TextEditor;
import emo.book.model.ControlObject;
import emo.main.MainApp;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.model.sheetconfig.ObjectLayout;

public class SheetLayout {

    /**
     * Size of the last pass, taken from the application's view size while the sheet view has no
     * size yet.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Active sheet view id of the last pass, used to read the pane flags.
     */
    private int sheetViewId;

    private SheetView sheetView;
    private SheetDrawView drawCanvas;
    private SheetTabBar tabBar;

    public SheetLayout(SheetView sheetView) {
        this.sheetView = sheetView;
    }

    /**
     * A chart that resizes with the window fills the whole area, except during format painting
     * when it is left alone. Otherwise it is fitted, scaled against its initial size and centered,
     * and with non-negative minimum offsets it is never placed left of or above the first cell.
     */
    private void layoutChart(int width, int height) {
        VChart chart = sheetView.getSheetChart();

        if (chart == null)
            return;

        if (chart.isResizingByWindow()) {
            if (EditUndoHelper.isFormatPainting())
                return;

            chart.layout(0, 0, width, height);
        } else {
            int _xpos = sheetView.getColumnX(0, 0, false);
            int _ypos = sheetView.getRowY(0, 0, false);

            com.android.a.a.ae rect = new com.android.a.a.ae();
            ChartUtils.fitChartToView(rect, sheetView, false);

            int baseWidth = chart.getInitWidth();
            int baseHeight = chart.getInitHeight();

            // Scales are set only for a positive initial size, so there is no division by zero.
            if (chart.getChartCanvas() != null && baseWidth > 0 && baseHeight > 0) {
                chart.getChartCanvas().setWidthScale((float) (rect.getWidth() / baseWidth));
                chart.getChartCanvas().setHeightScale((float) (rect.getHeight() / baseHeight));
            }

            int chartWidth = rect.c;
            int chartHeight = rect.d;
            // Example: area 800 wide and chart 600 give offsetX 100; with the first column at 40,
            // 100 > 40 and chartX becomes 140; with the first column at 120 the chart starts at
            // 120.
            int offsetX = (width - chartWidth) / 2;
            int offsetY = (height - chartHeight) / 2;
            int minOffsetX = sheetView.getMinOffsetX(0);
            int minOffsetY = sheetView.getMinOffsetY(0);

            int chartX = offsetX;
            int chartY = offsetY;
            // With a negative minimum offset, a chart at least as wide as the area is pinned to
            // that offset and a narrower one stays centered.
            if (minOffsetX < 0) {
                if (chartX <= 0)
                    chartX = minOffsetX;
            } else if (offsetX > _xpos) {
                chartX += _xpos;
            } else {
                chartX = _xpos;
            }

            // The vertical position follows the same rules with rows and minOffsetY.
            if (minOffsetY < 0) {
                if (chartY <= 0)
                    chartY = minOffsetY;
            } else if (offsetY > _ypos) {
                chartY += _ypos;
            } else {
                chartY = _ypos;
            }

            chart.layout(chartX, chartY, chartX + chartWidth, chartY + chartHeight);
        }
    }

    /**
     * Bit 1 of the pane flags governs the horizontal divider and bit 2 the vertical one; a divider
     * that is not shown gets bounds of -1. The tab bar is laid out last, from x 0 to left and from
     * top down by the bottom bar height.
     */
    private void layoutSplitDividers(int top, int left, int bottom, int right,
                                     boolean isSingleAreaLayout, boolean isLayoutChart) {
        int horizontalBarHeight = SheetSizes.bottomBarHeight;
        int verticalBarWidth = SheetSizes.splitBarSize;
        emo.book.model.SheetView model = sheetView.getActiveSheet();
        int pane = model.getPaneFlags(sheetViewId);
        int splitY = sheetView.getSplitY();
        if ((pane & 1) == 1) {
            // The horizontal divider goes to splitY only while splitY plus the bar size stays
            // above top.
            if (verticalBarWidth + splitY < top) {
                if (isLayoutChart)
                    sheetView.getHSplitDivider().setBounds(-1, -1, -1, -1);

                sheetView.getHSplitDivider().setBounds(0, splitY, right, verticalBarWidth);
            } else {
                if (!isLayoutChart) {
                    SplitBar hSplitDivider = sheetView.getHSplitDivider();
                    if (isSingleAreaLayout) {
                        hSplitDivider.setBounds(right - left - bottom, top - verticalBarWidth,
                                bottom, verticalBarWidth);
                    } else {
                        hSplitDivider.setBounds(left, top - verticalBarWidth,
                                bottom, verticalBarWidth);
                    }
                } else {
                    sheetView.getHSplitDivider().setBounds(-1, -1, -1, -1);
                }
            }
        } else {
            int flag = pane & 12;
            sheetView.getHSplitDivider().setBounds(-1, -1, -1, -1);
        }

        int splitX = sheetView.getSplitX();
        // With the single area layout the limit is the width left after the bottom bar height;
        // otherwise it is left.
        int base = isSingleAreaLayout ? right - left - SheetSizes.bottomBarHeight : left;
        if ((pane & 2) == 2
                && verticalBarWidth + splitX < base) {
            if (!isLayoutChart) {
                sheetView.getVSplitDivider().setBounds(splitX,
                        0, verticalBarWidth, sheetView.getHeight());
            } else {
                sheetView.getVSplitDivider().setBounds(-1, -1, -1, -1);
            }
        } else {
            int flag = pane & 12;
            sheetView.getVSplitDivider().setBounds(-1, -1, -1, -1);
        }

        // layoutSheet passes viewBottom as top and the view width as left, so a 1000 high view
        // with a 60 high bottom bar gets the tab bar from y 940 to 1000 across the full width.
        tabBar.layout(0, top, left, horizontalBarHeight + top);
    }

    /**
     * The corner spans from the origin to the end of both headers, the row header runs down from
     * the corner and the column header across from it. Example: a row header 50 wide and a column
     * header 30 high give a corner of 0,0 to 50,30, a row header at (0, 30) and a column header at
     * (50, 0). The sheet argument is not read.
     */
    private void layoutHeaders(emo.book.model.SheetView sheet, int x, int y,
                               int rowHeaderWidth, int columnHeaderHeight, int height, int width) {
        SelectionBox corner = sheetView.getCorner();
        int cornerRight = x + rowHeaderWidth;
        int cornerBottom = y + columnHeaderHeight;
        corner.setBounds(0, 0, cornerRight, cornerBottom);
        sheetView.getRowHeader().setHeaderRect(x, cornerBottom, rowHeaderWidth, height);
        sheetView.getColumnHeader().setRect(cornerRight, y, width, columnHeaderHeight);
    }


    /** Lays the children out again for the current view size and redraws the sheet. */
    public void refresh() {
        layoutSheet();
        sheetView.postInvalidate();
    }

    public void layoutSheet() {
        viewWidth = sheetView.getWidth();
        viewHeight = sheetView.getHeight();

        // An unmeasured view reports 0, so the application's view size is used instead.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = MainApp.getInstance().getViewWidth();
            viewHeight = MainApp.getInstance().getViewHeight();
        }

        sheetViewId = sheetView.getActiveSheetViewID();
        emo.book.model.SheetView subSheet = sheetView.getActiveSheet();
        // Without a sheet model nothing is laid out and the previous layout stays.
        if (subSheet.getSheetModel() == null)
            return;

        ObjectLayout model = sheetView.getSheetViewModel();

        sheetView.resetCaches(false, 0, -1);

        int columnHeaderHeight = sheetView.getColumnHeaderHeight();
        // The cell area starts below the column header and ends above the bottom bar: with height
        // 1000, header 30 and bar 60 it is 910 high.
        int viewTop = 0 + columnHeaderHeight;
        int viewBottom = viewHeight - SheetSizes.bottomBarHeight;
        int viewHeight1 = viewBottom - viewTop;

        // The row header is refreshed between the two bounds writes, and its width is read only
        // after that refresh and then subtracted; both writes are under the model's write lock.
        model.lockWrite();
        model.setViewBounds(0, viewTop, viewWidth, viewHeight1);

        sheetView.getRowHeader().refresh();

        int rowHeaderWidth = sheetView.getRowHeaderWidth();
        int viewLeft = 0 + rowHeaderWidth;
        int viewWidth1 = viewWidth - viewLeft;

        model.setViewBounds(viewLeft, viewTop, viewWidth1, viewHeight1);
        model.unlockWrite();
        model.setOffset(0, 0);

        layoutHeaders(subSheet, 0, 0, rowHeaderWidth, columnHeaderHeight, viewHeight1, viewWidth1);
        // Frozen panes make this pass lay out the chart and change how the split dividers are
        // placed.
        boolean isLayoutChart = subSheet.hasFrozenPanes();
        if (drawCanvas != null) {
            final int left = viewLeft;
            final int top = viewTop;
            final int right = left + viewWidth1;
            final int bottom = top + viewHeight1;
            // The canvas layout is posted to run after this pass; the field is read again inside
            // the run because release may have cleared it by then.
            sheetView.post(new Runnable() {
                @Override
                public void run() {
                    View drawCanvas = SheetLayout.this.drawCanvas;
                    if (drawCanvas != null)
                        drawCanvas.layout(left, top, right, bottom);
                }
            });
        }
        layoutSplitDividers(viewBottom, viewWidth, 0, viewWidth, false, isLayoutChart);
        if (isLayoutChart)
            layoutChart(viewWidth1, viewHeight1);

        // While a cell is being edited, relayout must not mark the document as changed, so the
        // save flag is cleared and restored around the editor update.
        if (sheetView.showDialogAtSelection()) {
            // Only a current control that is a SheetCellEditor is updated.
            ControlObject obj = MainApp.getInstance().getMainControl().getSsMainControl().getCurrentControl();
            if (obj instanceof SheetCellEditor) {
                DocumentSaver mainSave = sheetView.getModel().getMainSave();
                boolean b = mainSave.isLocked2();
                mainSave.setSaveFlag(false);
                SheetCellEditor editor = (SheetCellEditor) obj;
                editor.updateWidth();
                TextEditor textEditor = editor.getEditBox();
                Boolean tag = (Boolean) textEditor.getEWord().getTag();
                textEditor.dolayout();
                // A missing tag counts as false for the caret update.
                final boolean finalB = tag != null && tag.booleanValue();
                // Posted so the caret is updated after the editor layout done here.
                sheetView.post(new Runnable() {
                    @Override
                    public void run() {
                        sheetView.updateCaret(finalB);
                    }
                });
                textEditor.scrollCaretVisible();
                mainSave.setSaveFlag(b);
            }
        }
    }

    /**
     * Only the keys SheetTab and drawCanvas are used and other keys are ignored; the view must be
     * of the matching type or the cast fails.
     */
    public void bindView(String key, View view) {
        if (key.equals("SheetTab"))
            tabBar = (SheetTabBar) view;
        else if (key.equals("drawCanvas"))
            drawCanvas = (SheetDrawView) view;
    }

    /**
     * Once sheetView is null, layoutSheet and refresh must not be called again.
     */
    public void release() {
        tabBar = null;
        drawCanvas = null;
        sheetView = null;
    }
}
