/*
 * Keeps the cell selection of one sheet view, turns touch drags and arrow-key commands into new
 * selections, and paints the selection frame, fill, drag dots, resize arrows and comment marker.
 * Ranges, their pixel boxes and the active cell are written to SelectionModel, and
 * refreshSelection or updateRects then copies them into selections, cachedRects and rects, where
 * adjustRects cuts the active cell out of the filled area. Range builders grow each range until no
 * merged area crosses its edge, repeating the scan after every growth. A drag follows a fixed
 * order: hitTest sets dragHandle, ACTION_DOWN snapshots the range, each ACTION_MOVE maps the
 * finger to a row or column, auto-scrolls and calls onTouchDrag, and ACTION_UP commits a
 * handle-mode drag through RangeFiller or opens a context menu for the selection.
 */
package emo.ss.beans.selection;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.android.a.a.c_2;
import com.android.a.a.d_2;
import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;

import emo.sheet.Cell;
import emo.book.model.Sheet;
import emo.book.model.SizeListener;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.RectUtils;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.common.HashAttr;
import emo.ebeans.ThemeColors;
import app.shape.edit.CellChange;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.embed.SheetView;
import emo.ss.c.keys.CellNavigator;
import app.wp.control.ProtectionUtil;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.fill.RangeFiller;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;

import java.util.Iterator;
import java.util.Vector;

/**
 * Implements Disposable through dispose and SizeListener through onSizeChanged, which here
 * replaces the selection with a single cell.
 */
public class CellSelector implements Disposable, SizeListener {

    /**
     * Content extent cached by onTouchDown from getTotalHeight; onTouchMove ignores touches whose
     * content position reaches it, so a drag cannot run past the drawn sheet.
     */
    private int contentHeight;
    /**
     * Width counterpart of contentHeight, cached from getTotalWidth at touch down.
     */
    private int contentWidth;
    // 1 top, 2 right, 3 bottom, 4 left, 5 top-left corner, 6 bottom-right corner
    private byte dragHandle;
    /**
     * Bit set read by draw and onTouch (bits 1, 2 and 4) and by refreshRect (bits 256 and 512);
     * updateSelectFlags sets or clears bits, clearHandleRect drops 0x30a, and getSelectFlags hides
     * bit 1 on a protected sheet whose protection bit 1 is clear.
     */
    private int selectFlags;
    private boolean dragStarted;
    /**
     * Freeze region the finger started in, from SheetLayoutUtil.getFreezeRegion at touch down;
     * onTouchMove compares it with the split position to decide which pane a row or column is read
     * from.
     */
    private int touchRegion;
    /**
     * Row and column reached by the last keyboard move in moveActiveCell; the next keyboard move
     * out of a merged area uses them for the axis not being moved, so passing through a wide
     * merged cell keeps the original line. The value -1, set by resetSavedCell, means none.
     */
    private int savedRow;
    private int savedColumn;
    /**
     * Result of isNumericCell, taken at touch down when the selection is one single cell.
     */
    private boolean numericCell;
    /**
     * Last content-space touch position seen by onTouchDrag; cleared at touch up.
     */
    private com.android.a.a.ac lastTouchPoint;
    /**
     * Arrow drawables drawn beside each side in handle mode; loadHandleDrawables copies them from
     * the sheet view before they are drawn or their bounds read.
     */
    private Drawable leftHandle;
    private Drawable topHandle;
    private Drawable rightHandle;
    private Drawable bottomHandle;
    /**
     * Dot drawn at drag points; loaded lazily by getSelectPointDrawable, whose bounds set both the
     * drawn size and the hit tolerance in hitTestHandle.
     */
    private Drawable selectPointDrawable;
    /**
     * Single-comment and multi-comment markers, each fetched once from MainApp and cached.
     */
    private Drawable commentDrawable;
    private Drawable commentMultiDrawable;
    /**
     * Handle mode: while true a drag edits only dragRange and selectionRect, draw paints dragRange
     * with four arrows, and touch up commits through RangeFiller.fill; while false a drag changes
     * the selection itself and corner dots are drawn.
     */
    private boolean handleFlag;
    /**
     * Guards onTouchDown so a second down event before an up or move does not take a new snapshot
     * of the range.
     */
    private boolean mouseDown;
    /**
     * Visible area stored by setViewBounds as left, top, right, bottom and a flags value;
     * drawSelection and hitTestHandle place edges and dots against it, so setViewBounds must run
     * before the first draw.
     */
    private int[] viewBounds;
    /**
     * Row and column the finger points at during a drag, written by onTouchDrag only for the axis
     * hitTestResize lets move; -1 means that axis keeps startRange's edges.
     */
    private int anchorRow;
    private int anchorColumn;
    /**
     * Boxes exactly as SelectionModel returned them, before adjustRects splits them; updateRects
     * and recomputeRects rebuild rects from here.
     */
    private com.android.a.a.ae[] cachedRects;
    /**
     * Area refreshRect invalidated on its previous call, kept so the next call repaints both the
     * old and the new handle-mode area; null when nothing is outstanding.
     */
    private com.android.a.a.ae commentRect;
    /**
     * Region id last passed to refreshRect; clearHandleRect repaints in that region.
     */
    private int drawRow;
    /**
     * False between ACTION_DOWN and ACTION_UP; read through isActive.
     */
    private boolean active = true;
    /**
     * When false, draw paints nothing at all.
     */
    private boolean showSelection = true;
    /**
     * Auto-scroll margin in pixels: a drag within this distance of a region edge scrolls that
     * region. The constructor replaces 20 with 30 dp.
     */
    private int handleSize = 20;
    private SheetView sheetView;
    /**
     * Local copy of the model's ranges; selectIndex picks the active one, and index 0 is the one
     * drawn and dragged when only one exists.
     */
    private CellRange[] selections;
    /**
     * Box of dragRange while in handle mode; clearHandleRect sets it to zero.
     */
    private com.android.a.a.ae selectionRect;
    /**
     * Boxes to paint. With one range, entry 0 is its whole box and entries 1-4 surround the active
     * cell; with several, entries are pieces of all boxes minus overlaps and the active cell, and
     * may be null.
     */
    private com.android.a.a.ae[] rects;
    /**
     * Reused result object of computeActiveRect; its content changes on every call.
     */
    private com.android.a.a.ae rangeRect;
    /**
     * Working active cell; -1 before anything is selected. Selection methods write it before the
     * model, which is why getActiveRow reads the model instead.
     */
    private int activeRow;
    private int activeColumn;
    /**
     * Index of the active range in selections, copied from the model.
     */
    private int selectIndex;
    /**
     * Range being built by a drag; starts as selections[0] and is reshaped by updateDragRange.
     */
    private CellRange dragRange;
    /**
     * Range at touch down; updateDragRange keeps its edges opposite the moving handle fixed.
     */
    private CellRange startRange;
    private SelectionModel selectionHelper;

    /**
     * Starts with no ranges and no active cell (-1, -1). Registering the sheet view as model
     * listener is what lets the fireListeners calls reach the view.
     */
    public CellSelector(SheetView sv) {
        sheetView = sv;
        selections = new CellRange[0];
        selectionRect = new com.android.a.a.ae(0, 0, 0, 0);
        rects = new com.android.a.a.ae[0];
        rangeRect = new com.android.a.a.ae();
        activeRow = -1;
        activeColumn = -1;
        selectIndex = -1;
        dragRange = new CellRange(0, 0, 0, 0);
        startRange = new CellRange(0, 0, 0, 0);
        selectionHelper = new SelectionModel();
        selectionHelper.addListener(sv);
        handleSize = Utils.dip2px(sheetView.getContext(), 30.0F);
    }

    /**
     * Fetches the multi-comment drawable once from MainApp; drawComment uses it when the cell's
     * comment id equals mCommentId.
     */
    private Drawable getCommentMultiDrawable2() {
        if (this.commentMultiDrawable == null) {
            this.commentMultiDrawable = MainApp.getInstance().getCommentMultiDrawable();
        }

        return this.commentMultiDrawable;
    }

    /**
     * Returns the active cell's box in region 0, stretched to reach the far cell of a merged area
     * that contains it. The merge list is scanned from the end and the first hit wins. Example:
     * active cell a=100, b=40 and merged area ending in a cell with a=180, b=60, c=80, d=20 give c
     * = 80 + 180 - 100 = 160 and d = 20 + 60 - 40 = 40.
     */
    private com.android.a.a.ae computeActiveRect() {
        com.android.a.a.ae comment = sheetView.getCellBounds(0, activeRow, activeColumn, false);
        rangeRect.a = comment.a;
        rangeRect.b = comment.b;

        //跳过合并区域
        boolean contains = false;
        Vector<CellRange> areas = sheetView.getActiveSheet().getMergeAreas();
        if (areas != null && areas.size() != 0) {
            for (int i = areas.size() - 1; i >= 0; --i) {
                CellRange range1 = areas.get(i);
                if (range1.contains(activeRow, activeColumn)) {
                    int endRow = range1.getEndRow();
                    int endCol = range1.getEndColumn();
                    comment = sheetView.getCellBounds(0, endRow, endCol, false);
                    contains = true;
                    break;
                }
            }
        }

        if (contains) {
            rangeRect.c = comment.c + comment.a - rangeRect.a;
            rangeRect.d = comment.d + comment.b - rangeRect.b;
        } else {
            rangeRect.c = comment.c;
            rangeRect.d = comment.d;
        }
        return rangeRect;
    }

    //获取表格的渲染大小
    private int getTotalWidth() {
        // When region 0 reaches the last column (16383), the width is that column's offset plus
        // its own span; otherwise the view's size on axis 0 is used, taken zoomed above 100 %.
        if (sheetView.getEndColumn(0) >= 16383) {
            return sheetView.getColumnOffset(0, 16383, false) + sheetView.getColumnSpan(16383, 16383);
        }
        return sheetView.getZoom() > 1.0D ? sheetView.getZoomedSize(0) : sheetView.getSize(0);
    }

    //获取表格的渲染大小
    private int getTotalHeight() {
        // Same rule for rows: the last row index 1048575 is measured directly, otherwise the size
        // on axis 1, zoomed above 100 %.
        if (sheetView.getRowEnd(0) >= 1048575) {
            return sheetView.getRowY(0, 1048575, false) + sheetView.getRowSpan(1048575, 1048575);
        }
        return sheetView.getZoom() > 1.0D ? sheetView.getZoomedSize(1) : sheetView.getSize(1);
    }

    //跳过合并单元格 核心算法
    private int skipMergedIndex(int index, Vector<CellRange> areas, int skip) {
        // Pushes index off merged areas in one direction. Skip 0 (rows) and 1 (columns) move
        // backwards to just before an area's start whenever index lies inside it but not on its
        // last line; skip 2 (rows) and 3 (columns) move forwards to just past its end when index
        // lies inside but not on its first line. The other axis is not checked, and the loop
        // repeats until a pass changes nothing. Example: area rows 5-8, skip 0, index 6 becomes 4;
        // skip 2, index 6 becomes 9; index 8 with skip 0 and index 5 with skip 2 stay put. Null
        // areas return index unchanged.
        if (areas == null) {
            return index;
        } else {
            int repeat = 1;
            while (repeat != 0) {
                repeat = 0;
                for (int j = areas.size() - 1; j >= 0; --j) {
                    CellRange cr = areas.get(j);
                    int rs = cr.getStartRow();
                    int cs = cr.getStartColumn();
                    int re = cr.getEndRow();
                    int ce = cr.getEndColumn();
                    if (skip == 0) {
                        if (index < re && index >= rs) {
                            index = rs - 1;
                            repeat = 1;
                        }
                    } else if (skip == 1) {
                        if (index < ce && index >= cs) {
                            index = cs - 1;
                            repeat = 1;
                        }
                    } else if (skip == 2) {
                        if (index > rs && index <= re) {
                            index = re + 1;
                            repeat = 1;
                        }
                    } else if (skip == 3 && index > cs && index <= ce) {
                        index = ce + 1;
                        repeat = 1;
                    }
                }
            }

            return index;
        }
    }

    /**
     * Decides which axes of a drag should move: the result's x is set to 1 when the horizontal
     * position has left both edge bands of selRect, and its y to 1 likewise vertically; 0 keeps
     * that axis. Columns are tested only for handles 2, 4, 5, 6 or a range over all rows, rows
     * only for handles 1, 3, 5, 6 or a range over all columns. In handle mode a horizontal hit
     * returns before rows are tested.
     */
    private com.android.a.a.ac hitTestResize(int startRow, int endRow, int startColumn, int endColumn, com.android.a.a.ae selRect, int x, int y) {
        com.android.a.a.ac result = new com.android.a.a.ac();
        byte handle = dragHandle;
        if (handle == 2 || handle == 4 || handle == 5 || handle == 6 || startRow == 0 && endRow == 1048575) {
            int x1 = selRect.a;
            int x2 = selRect.a + selRect.c;
            // Each band is a sixth of the neighbouring column's width, capped at 20, on either
            // side of an edge. Example: two 60-wide columns with x1=100 and x2=220 give a right
            // band of 210-230 and a left band of 90-110, so x=250 counts as moved and x=215 does
            // not.
            int prevWidth = Math.min(sheetView.getColumnWidth(startColumn - 1) / 6, 20);
            int startWidth = Math.min(sheetView.getColumnWidth(startColumn) / 6, 20);
            int endWidth = Math.min(sheetView.getColumnWidth(endColumn) / 6, 20);
            int nextWidth = sheetView.getColumnWidth(endColumn + 1) / 6;
            int leftLimit = x1 - (startColumn > 0 ? prevWidth : 0);
            int rightLimit = (endColumn >= 16383 ? 0 : nextWidth <= 20 ? nextWidth : 20) + x2;
            // A one-column selection also counts any point inside it as not moved.
            if ((startColumn != endColumn || x < x1 || x > x2) && (x < x2 - (endColumn <= 0 ? 0 : endWidth) || x > rightLimit)
                    && (x < leftLimit || x > (startColumn >= 16383 ? 0 : startWidth) + x1)) {
                com.android.a.a.ac last = lastTouchPoint;
                if (last != null && (x <= rightLimit || x >= last.x) && x < leftLimit) {
                    int lastX = lastTouchPoint.x;
                }
                result.x = 1;
                if (handleFlag) {
                    return result;
                }
            }
        }
        handle = dragHandle;
        if (handle == 1 || handle == 3 || handle == 5 || handle == 6 || startColumn == 0 && endColumn == 16383) {
            int y1 = selRect.b;
            int y2 = selRect.b + selRect.d;
            // Row bands use a sixth of the neighbouring row's height, capped at 15.
            int prevHeight = Math.min(sheetView.getRowHeight(startRow - 1) / 6, 15);
            int startHeight = Math.min(sheetView.getRowHeight(startRow) / 6, 15);
            int endHeight = Math.min(sheetView.getRowHeight(endRow) / 6, 15);
            int nextHeight = sheetView.getRowHeight(endRow + 1) / 6;
            int topLimit = y1 - (startRow <= 0 ? 0 : prevHeight);
            int bottomLimit = (endRow < 1048575 ? nextHeight <= 15 ? nextHeight : 15 : 0) + y2;
            if ((startRow != endRow || y < y1 || y > y2) && (y < y2 - (endRow <= 0 ? 0 : endHeight) || y > bottomLimit)
                    && (y < topLimit || y > (startRow >= 1048575 ? 0 : startHeight) + y1)) {
                com.android.a.a.ac last = lastTouchPoint;
                if (last != null && (y <= bottomLimit || y >= last.y) && y < topLimit) {
                    int lastY = lastTouchPoint.y;
                }
                result.y = 1;
                return result;
            }
        }
        return result;
    }

    /**
     * Computes the range's box in the active region. When it shares its first column or first row
     * with selections[0], the matching fields of rects[0] are reused, and its extent too if the
     * far edge also matches, so a dragged box lines up with the frame already drawn; other sides
     * come from the sheet view's offsets and spans.
     */
    private com.android.a.a.ae getRangeBounds(CellRange range) {
        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        int endRow = range.getEndRow();
        int endColumn = range.getEndColumn();
        int activeRegion = this.sheetView.getActiveRegionViewID();
        int x;
        int y;
        int w;
        int h;
        if (this.selections != null && this.selections.length > 0) {
            if (startColumn == this.selections[0].c0()) {
                x = this.rects[0] == null ? this.sheetView.getColumnOffset(activeRegion, startColumn, false) : this.rects[0].a;
                if (endColumn == this.selections[0].c1()) {
                    w = this.rects[0] != null ? this.rects[0].c : this.sheetView.getColumnSpan(startColumn, endColumn);
                } else {
                    w = this.sheetView.getColumnSpan(startColumn, endColumn);
                }
            } else {
                x = this.sheetView.getColumnOffset(activeRegion, startColumn, false);
                w = this.sheetView.getColumnSpan(startColumn, endColumn);
            }

            if (startRow == this.selections[0].r0()) {
                y = this.rects[0] == null ? this.sheetView.getRowY(activeRegion, startRow, false) : this.rects[0].b;
                if (endRow == this.selections[0].r1()) {
                    h = this.rects[0] != null ? this.rects[0].d : this.sheetView.getRowSpan(startRow, endRow);
                } else {
                    h = this.sheetView.getRowSpan(startRow, endRow);
                }
            } else {
                y = this.sheetView.getRowY(activeRegion, startRow, false);
                h = this.sheetView.getRowSpan(startRow, endRow);
            }
        } else {
            x = this.sheetView.getColumnOffset(activeRegion, startColumn, false);
            w = this.sheetView.getColumnSpan(startColumn, endColumn);
            y = this.sheetView.getRowY(activeRegion, startRow, false);
            h = this.sheetView.getRowSpan(startRow, endRow);
        }

        return new com.android.a.a.ae(x, y, w, h);
    }

    /**
     * Adds one range to the model and makes it active. Corners outside the sheet are ignored.
     * buildRange orders the corners and grows the range over merged areas; an active cell outside
     * the grown range, including -1, falls back to its top-left. Callers wanting a fresh selection
     * clear the model first, as replaceRangeAt does.
     */
    private void selectRangeAt(int startRow, int startColumn, int endRow, int endColumn, int row, int column,
            boolean fireListeners, int flag) {
        if (startRow >= 0 && startColumn >= 0 && startRow <= 1048575 && startColumn <= 16383 && endRow >= 0
                && endColumn >= 0 && endRow <= 1048575 && endColumn <= 16383) {
            CellRange range = this.buildRange(startRow, startColumn, endRow, endColumn);
            com.android.a.a.ae bounds = this.getRangeBounds(range);
            if (row < startRow || row > endRow || column < startColumn || column > endColumn) {
                row = range.getStartRow();
                column = range.getStartColumn();
            }

            this.activeRow = row;
            this.activeColumn = column;
            this.selectionHelper.addRangeAt(range, bounds, row, column, flag);
            this.refreshSelection(fireListeners);
        }
    }

    /**
     * Variant with no explicit active cell, so the new range's top-left becomes active.
     */
    private void selectRange(int startRow, int startColumn, int endRow, int endColumn, boolean fireListeners, int flag) {
        selectRangeAt(startRow, startColumn, endRow, endColumn, -1, -1, fireListeners, flag);
    }

    /**
     * Replaces the model's active range instead of adding one. Corners are swapped into order
     * first.
     */
    private void selectRange(int startRow, int startColumn, int endRow, int endColumn, boolean fireListeners,
            boolean expandMerged, int flag) {
        if (startRow > endRow) {
            int temp = endRow;
            endRow = startRow;
            startRow = temp;
        }
        if (startColumn > endColumn) {
            int temp = endColumn;
            endColumn = startColumn;
            startColumn = temp;
        }
        // Merged areas are folded in when expandMerged is set or when the range covers neither all
        // rows nor all columns. Growing can make the range touch another area, so the scan repeats
        // until a pass changes nothing. Example: rows 3-3, columns 2-2 inside an area of rows 2-4,
        // columns 2-3 becomes rows 2-4, columns 2-3.
        if (expandMerged || (startRow != 0 || endRow != 1048575) && (startColumn != 0 || endColumn != 16383)) {
            Vector<CellRange> areas = sheetView.getActiveSheet().getMergeAreas();
            if (areas != null && areas.size() != 0) {
                boolean repeat = true;
                while (repeat) {
                    repeat = false;
                    for (int i = areas.size() - 1; i >= 0; i--) {
                        CellRange area = areas.get(i);
                        int areaStartRow = area.getStartRow();
                        int areaStartColumn = area.getStartColumn();
                        int areaEndRow = area.getEndRow();
                        int areaEndColumn = area.getEndColumn();
                        if (startRow <= areaEndRow && endRow >= areaStartRow && startColumn <= areaEndColumn
                                && endColumn >= areaStartColumn) {
                            if (areaStartRow < startRow) {
                                startRow = areaStartRow;
                                repeat = true;
                            }
                            if (areaStartColumn < startColumn) {
                                startColumn = areaStartColumn;
                                repeat = true;
                            }
                            if (areaEndRow > endRow) {
                                endRow = areaEndRow;
                                repeat = true;
                            }
                            if (areaEndColumn > endColumn) {
                                endColumn = areaEndColumn;
                                repeat = true;
                            }
                        }
                    }
                }
            }
        }
        // Unlike getRangeBounds, the box is computed from scratch in the active region.
        int activeRegion = sheetView.getActiveRegionViewID();
        com.android.a.a.ae bounds = new com.android.a.a.ae(sheetView.getColumnOffset(activeRegion, startColumn, false),
                sheetView.getRowY(activeRegion, startRow, false), sheetView.getColumnSpan(startColumn, endColumn),
                sheetView.getRowSpan(startRow, endRow));
        selectionHelper.replaceRange(new CellRange(startRow, startColumn, endRow, endColumn), bounds, flag);
        refreshSelection(fireListeners);
    }

    /**
     * Rebuilds dragRange from selections[0]; with end set it stops there, which is how
     * setHandleMode starts a handle drag. Otherwise each moving edge takes the anchor while
     * startRange's opposite edge stays fixed: handles 1 and 5 fix the end row, 3 and 6 the start
     * row, 2 and 6 the start column, 4 and 5 the end column. When the anchor passes the fixed edge
     * the two swap so start stays at or before end.
     */
    private void updateDragRange(int n, boolean end) {
        CellRange top = this.selections[0];
        this.dragRange.set(top.getStartRow(), top.getStartColumn(), top.getEndRow(), top.getEndColumn());
        if (end) {
            return;
        }

        if (this.anchorRow >= 0) {
            switch (this.dragHandle) {
                case 1:
                case 5:
                    if (this.anchorRow != this.startRange.getEndRow()) {
                        // Example: startRange rows 5-10 and the top handle dragged to row 12, past
                        // the fixed row 10, give rows 10-12; dragged to row 2 they give rows 2-10.
                        if (this.anchorRow < this.startRange.getEndRow()) {
                            this.dragRange.setStartRow(this.anchorRow);
                            this.dragRange.setEndRow(this.startRange.getEndRow());
                        } else {
                            this.dragRange.setStartRow(this.startRange.getEndRow());
                            this.dragRange.setEndRow(this.anchorRow);
                        }
                    } else {
                        this.dragRange.setStartRow(this.anchorRow);
                        this.dragRange.setEndRow(this.anchorRow);
                    }
                    break;
                case 3:
                case 6:
                    if (this.anchorRow != this.startRange.getStartRow()) {
                        if (this.anchorRow < this.startRange.getStartRow()) {
                            this.dragRange.setEndRow(this.startRange.getStartRow());
                            this.dragRange.setStartRow(this.anchorRow);
                        } else {
                            this.dragRange.setStartRow(this.startRange.getStartRow());
                            this.dragRange.setEndRow(this.anchorRow);
                        }
                    } else {
                        this.dragRange.setStartRow(this.anchorRow);
                        this.dragRange.setEndRow(this.anchorRow);
                    }
                    break;
            }
        }

        if (this.anchorColumn >= 0) {
            switch (this.dragHandle) {
                case 2:
                case 6:
                    if (this.anchorColumn != this.startRange.getStartColumn()) {
                        if (this.anchorColumn < this.startRange.getStartColumn()) {
                            this.dragRange.setEndColumn(this.startRange.getStartColumn());
                            this.dragRange.setStartColumn(this.anchorColumn);
                        } else {
                            this.dragRange.setStartColumn(this.startRange.getStartColumn());
                            this.dragRange.setEndColumn(this.anchorColumn);
                        }
                    } else {
                        this.dragRange.setStartColumn(this.anchorColumn);
                        this.dragRange.setEndColumn(this.anchorColumn);
                    }
                    break;
                case 4:
                case 5:
                    if (this.anchorColumn != this.startRange.getEndColumn()) {
                        if (this.anchorColumn < this.startRange.getEndColumn()) {
                            this.dragRange.setStartColumn(this.anchorColumn);
                            this.dragRange.setEndColumn(this.startRange.getEndColumn());
                        } else {
                            this.dragRange.setStartColumn(this.startRange.getEndColumn());
                            this.dragRange.setEndColumn(this.anchorColumn);
                        }
                    } else {
                        this.dragRange.setStartColumn(this.anchorColumn);
                        this.dragRange.setEndColumn(this.anchorColumn);
                    }
                    break;
            }
        }
    }

    /**
     * Fills var1 with ThemeColors.focusBorder, inset one pixel at the first two fields and
     * shortened by three in the last two. Empty boxes are skipped. A colour that isn't fully
     * opaque is drawn through c_2.getInstance(3, alpha / 255), for example alpha 64 gives 0.25,
     * and the previous composite is put back afterwards so later drawing is unaffected.
     */
    private void drawFill(com.android.a.a.ae var1, com.android.a.a.p var2) {
        com.android.a.a.q var3 = (com.android.a.a.q) var2;
        var2.setColor(ThemeColors.focusBorder);
        if (var1 != null && var1.c > 0 && var1.d > 0) {
            com.android.a.a.h var4 = var3.getComposite();
            int var5 = ThemeColors.focusBorder.getAlpha();
            if (var5 != 255) {
                var3.setComposite(com.android.a.a.c_2.getInstance(3, var5 / 255.0F));
            }

            var3.fillRect(var1.a + 1, var1.b + 1, var1.c - 3, var1.d - 3);
            if (var5 != 255) {
                var3.setComposite(var4);
            }
        }
    }

    /**
     * Draws the comment marker just beyond rects[0]. The cell's comment id picks the drawable:
     * equal to MainApp's mCommentId gives the multi drawable, anything else the single one, and
     * then any open comment popup is dismissed. A new SSCommentData with the cell, comment id and
     * current selections is stored in mSSCommentRect.
     */
    private void drawComment(com.android.a.a.p g, int row, int column) {
        Sheet activeSheet = this.sheetView.getActiveSheet();

        MainApp mainApp = MainApp.getInstance();
        int commentId = SheetRangeHelper2.getExtAttrAt((emo.book.model.SheetView) activeSheet, row, column);
        Drawable commentDrawable;
        if (commentId == mainApp.mCommentId) {
            commentDrawable = this.getCommentMultiDrawable2();
        } else {
            commentDrawable = this.getCommentDrawable2();
            this.sheetView.getEventProcessor().dismissCommentPopup();
        }

        SSCommentData data = new SSCommentData(commentDrawable.getBounds(), row, column, commentId);
        data.selectCell = this.selections;
        mainApp.mSSCommentRect = data;
        com.android.a.a.ae selRect = this.rects[0];
        Canvas canvas = ((FontGraphics) g).getCanvas();
        // Five pixels past the box's far side; the marker is 20 units scaled by the sheet's
        // default width or height ratio times the zoom, so ratio 1 at zoom 1.5 gives 30 px.
        int px = selRect.a + selRect.c + 5;
        float zoom = this.sheetView.getZoom();
        float zoomW = activeSheet.getDefaultWidthRatio() * zoom;
        float zoomH = activeSheet.getDefaultHeightRatio() * zoom;
        commentDrawable.setBounds(px, selRect.b, px + (int) (20.0F * zoomW), selRect.b + (int) (20.0F * zoomH));
        commentDrawable.draw(canvas);
    }

    /**
     * Paints a single selection: the frame, the translucent pieces around the active cell, and
     * either drag dots or, in handle mode, four resize arrows. Nothing is drawn while a formula is
     * being edited on a different sheet than the active one. rect is changed in place, so draw
     * passes a copy.
     */
    private void drawSelection(com.android.a.a.p graphics, CellRange range, com.android.a.a.ae rect) {
        if (MainApp.getInstance() == null) {
            return;
        }
        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaEditing()
                && this.sheetView.getEditingSheet() != null
                && this.sheetView.getActiveSheet().getSheetIndex() != this.sheetView.getEditingSheet().getSheetIndex()) {
            return;
        }

        Canvas canvas = ((FontGraphics) graphics).getCanvas();
        Drawable image = this.getSelectPointDrawable();
        int pointWidth = this.selectPointDrawable.getBounds().width() * 1;
        int pointHeight = this.selectPointDrawable.getBounds().height() * 1;

        // Widens the box by 3 on every side; splitRects and subtractRects build their pieces with
        // the same 3-pixel overlap.
        rect.a -= 3;
        rect.b -= 3;
        rect.c += 6;
        rect.d += 6;
        // Handle mode skips the fill and loads the arrows; otherwise entries from index 1 are
        // filled, which leaves the active cell clear.
        if (this.handleFlag) {
            this.loadHandleDrawables();
        } else {
            for (int i = this.rects.length - 1; i > 0; --i) {
                if (this.rects[i] != null) {
                    this.drawFill(this.rects[i], graphics);
                }
            }
        }

        // The frame colour comes from the column header's fill colour. cellX and cellY, the
        // range's first cell in the active region, are compared later with the view's top-left so
        // no dot is drawn when that cell begins before it.
        graphics.setColor(ColumnHeader.schemeFillColor);
        com.android.a.a.ae cellRect = this.sheetView.getCellBounds(this.sheetView.getActiveRegionViewID(), range.getStartRow(),
                range.getStartColumn(), false);
        int adjustX = this.viewBounds[0];
        int adjustY = this.viewBounds[1];
        int cellX = cellRect.a;
        int cellY = cellRect.b;
        ObjectLayout sheetViewModel = this.sheetView.getSheetViewModel();
        int pointPos = -1;
        if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
            int x1 = rect.a;
            int viewHeight = this.sheetView.getSheetViewModel().getViewHeight();
            // pointPos is the dot position along the edge: half the model's view height below the
            // view top when SplitBar.isAtMostOne(viewBounds[4]), else half that height above the
            // view bottom. It stays -1, and no dot is drawn, when the visible part is shorter than
            // half the view height. Example: view height 800, viewBounds top 0 and bottom 900,
            // isAtMostOne true give pointPos = 400.
            int half = viewHeight / 2;
            if (this.viewBounds[3] - this.viewBounds[1] >= half) {
                if (SplitBar.isAtMostOne(this.viewBounds[4])) {
                    pointPos = this.viewBounds[1] + half;
                } else {
                    pointPos = this.viewBounds[1] + (this.viewBounds[3] - this.viewBounds[1]) - half;
                }
            }

            // left edge
            if (rect.a >= this.viewBounds[0] - 5 && rect.a <= this.viewBounds[2] + 8) {
                // An edge counts as visible from 5 px before the view start to 8 px past its end.
                graphics.fillRect(rect.a, this.viewBounds[1] - 1, 4, this.viewBounds[3] - this.viewBounds[1] - 4);
                // No dot when the range also covers all columns, or when its first cell begins
                // left of the view.
                if ((range.getStartColumn() != 0 || range.getEndColumn() != 16383) && cellX >= adjustX) {
                    com.android.a.a.q g2 = (com.android.a.a.q) graphics;
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
                    // The clip is widened by half the dot size plus one on each side so a dot
                    // centred on the edge is not cut off.
                    Rect clip = canvas.getClipBounds();
                    int left = clip.left - (image.getBounds().width() / 2 + 1);
                    int top = clip.top - (image.getBounds().height() / 2 + 1);
                    int right = clip.right + (image.getBounds().width() / 2 + 1);
                    int bottom = clip.bottom + (image.getBounds().height() / 2 + 1);
                    Matrix matrix;
                    Rect savedClip;
                    // When isClipReplaceRestricted() is true, Region.Op.REPLACE is not used: the
                    // current clip and matrix are saved, the caller's saved state is restored and
                    // saved again with the same matrix, and the widened rectangle is intersected
                    // instead. Afterwards the saved clip is applied again on a fresh save, so the
                    // canvas ends with the save depth it had on entry.
                    if (com.android.a.a.d_2.isClipReplaceRestricted()) {
                        savedClip = canvas.getClipBounds();
                        matrix = canvas.getMatrix();
                        canvas.restore();
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(left, top, right, bottom);
                    } else {
                        canvas.save();
                        canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
                        matrix = null;
                        savedClip = null;
                    }
                    if (pointPos > 0) {
                        int halfWidth = pointWidth / 2;
                        // The dot is centred on the left bar, half its width to the left and
                        // nudged one pixel in.
                        int imageLeft = x1 - halfWidth + 1;
                        int imageTop = pointPos - halfWidth;
                        image.setBounds(imageLeft, imageTop, imageLeft + pointWidth, imageTop + pointHeight);
                        image.draw(canvas);
                    }
                    canvas.restore();
                    if (savedClip != null) {
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(savedClip);
                    }
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_OFF);
                }
            }

            // right edge
            if (rect.a + rect.c >= this.viewBounds[0] - 5 && rect.a + rect.c <= this.viewBounds[2] + 8) {
                // The right bar sits 4 px inside the box's far side, and its dot is pulled in by
                // the same 4 px.
                graphics.fillRect(rect.a + rect.c - 4, this.viewBounds[1] - 1, 4,
                        this.viewBounds[3] - this.viewBounds[1] - 4);
                if (range.getStartColumn() != 0 || range.getEndColumn() != 16383) {
                    com.android.a.a.q g2 = (com.android.a.a.q) graphics;
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
                    int x2 = x1 + rect.c;
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
                    Rect clip = canvas.getClipBounds();
                    int left = clip.left - (image.getBounds().width() / 2 + 1);
                    int top = clip.top - (image.getBounds().height() / 2 + 1);
                    int right = clip.right + (image.getBounds().width() / 2 + 1);
                    int bottom = clip.bottom + (image.getBounds().height() / 2 + 1);
                    Matrix matrix;
                    Rect savedClip;
                    if (com.android.a.a.d_2.isClipReplaceRestricted()) {
                        savedClip = canvas.getClipBounds();
                        matrix = canvas.getMatrix();
                        canvas.restore();
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(left, top, right, bottom);
                    } else {
                        canvas.save();
                        canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
                        savedClip = null;
                        matrix = null;
                    }
                    if (pointPos > 0) {
                        int halfWidth = pointWidth / 2;
                        int imageLeft = x2 - halfWidth - 4;
                        int imageTop = pointPos - halfWidth;
                        image.setBounds(imageLeft, imageTop, pointWidth + imageLeft, pointHeight + imageTop);
                        image.draw(canvas);
                    }
                    canvas.restore();
                    if (savedClip != null) {
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(savedClip);
                    }
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_OFF);
                }
            }

            if (rect.b + rect.d >= this.viewBounds[3] + 8) {
                graphics.fillRect(rect.a + 1, rect.b + rect.d - 2, rect.c - 3, 4);
            }
        } else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
            int viewWidth = this.sheetView.getSheetViewModel().getViewWidth();
            int half = viewWidth / 2;
            if (this.viewBounds[2] - this.viewBounds[0] >= half) {
                if (SplitBar.isEven(this.viewBounds[4])) {
                    pointPos = this.viewBounds[0] + half;
                } else {
                    pointPos = this.viewBounds[0] + (this.viewBounds[2] - this.viewBounds[0]) - half;
                }
            }

            int y1 = rect.b;
            // top edge
            if (rect.b >= this.viewBounds[1] - 5 && rect.b <= this.viewBounds[3] + 8) {
                graphics.fillRect(this.viewBounds[0], rect.b, this.viewBounds[2] - this.viewBounds[0] - 6, 4);
                if (range.getStartRow() != 0 || range.getEndRow() != 1048575) {
                    com.android.a.a.q g2 = (com.android.a.a.q) graphics;
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
                    // Only when the range's first cell begins at or below the view top; here the
                    // clip is widened, and later restored, only when isClipText() is true.
                    if (cellY >= adjustY) {
                        Rect savedClip;
                        Matrix matrix;
                        if (sheetViewModel.isClipText()) {
                            Rect clip = canvas.getClipBounds();
                            int left = clip.left - (image.getBounds().width() / 2 + 1);
                            int top = clip.top - (image.getBounds().height() / 2 + 1);
                            int right = clip.right + (image.getBounds().width() / 2 + 1);
                            int bottom = clip.bottom + (image.getBounds().height() / 2 + 1);
                            if (com.android.a.a.d_2.isClipReplaceRestricted()) {
                                savedClip = canvas.getClipBounds();
                                matrix = canvas.getMatrix();
                                canvas.restore();
                                canvas.save();
                                canvas.setMatrix(matrix);
                                canvas.clipRect(left, top, right, bottom);
                            } else {
                                canvas.save();
                                canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
                                matrix = null;
                                savedClip = null;
                            }
                        } else {
                            matrix = null;
                            savedClip = null;
                        }
                        if (pointPos > 0) {
                            int halfWidth = pointWidth / 2;
                            int imageLeft = pointPos - halfWidth - 1;
                            int imageTop = y1 - halfWidth + 1;
                            image.setBounds(imageLeft, imageTop, imageLeft + pointWidth, imageTop + pointHeight);
                            image.draw(canvas);
                        }
                        if (sheetViewModel.isClipText()) {
                            canvas.restore();
                        }
                        if (savedClip != null) {
                            canvas.save();
                            canvas.setMatrix(matrix);
                            canvas.clipRect(savedClip);
                        }
                        g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_OFF);
                    }
                }
            }

            if (rect.a + rect.c >= this.viewBounds[2] + 8) {
                graphics.fillRect(rect.a + rect.c - 2, rect.b + 1, 4, rect.d - 3);
            }

            // bottom edge
            if (rect.b + rect.d >= this.viewBounds[1] - 5 && rect.b + rect.d <= this.viewBounds[3] + 8) {
                // The bottom bar and its dot mirror the top one, pulled 4 px inside the box.
                graphics.fillRect(this.viewBounds[0], rect.b + rect.d - 4,
                        this.viewBounds[2] - this.viewBounds[0] - 6, 4);
                if (range.getStartRow() != 0 || range.getEndRow() != 1048575) {
                    com.android.a.a.q g2 = (com.android.a.a.q) graphics;
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
                    int y2 = y1 + rect.d;
                    Rect clip = canvas.getClipBounds();
                    int left = clip.left - (image.getBounds().width() / 2 + 1);
                    int top = clip.top - (image.getBounds().height() / 2 + 1);
                    int right = clip.right + (image.getBounds().width() / 2 + 1);
                    int bottom = clip.bottom + (image.getBounds().height() / 2 + 1);
                    Matrix matrix;
                    Rect savedClip;
                    if (com.android.a.a.d_2.isClipReplaceRestricted()) {
                        savedClip = canvas.getClipBounds();
                        matrix = canvas.getMatrix();
                        canvas.restore();
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(left, top, right, bottom);
                    } else {
                        canvas.save();
                        canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
                        savedClip = null;
                        matrix = null;
                    }
                    if (pointPos > 0) {
                        int halfWidth = pointWidth / 2;
                        int imageLeft = pointPos - halfWidth - 1;
                        int imageTop = y2 - halfWidth - 4;
                        image.setBounds(imageLeft, imageTop, pointWidth + imageLeft, pointHeight + imageTop);
                        image.draw(canvas);
                    }
                    canvas.restore();
                    if (savedClip != null) {
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(savedClip);
                    }
                    g2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_OFF);
                }
            }
        } else {
            // Ordinary range: each edge is drawn only when it lies inside viewBounds, and its
            // length is cut to the view widened by 5 px before and 8 px after. Example: view 0-500
            // wide and a box with a=-40, c=200: left is clamped to -5, visibleWidth = 160 - (-5) =
            // 165, and the left bar is skipped because -40 lies outside the view.
            int left = rect.a;
            int top = rect.b;
            int minX = this.viewBounds[0] - 5;
            int minY = this.viewBounds[1] - 5;
            int right = rect.c + left;
            int bottom = rect.d + top;
            int maxX = this.viewBounds[2] + 8;
            int maxY = this.viewBounds[3] + 8;
            if (left < minX) {
                left = minX;
            }
            if (top < minY) {
                top = minY;
            }
            int visibleWidth = (right > maxX ? maxX : right) - left;
            int visibleHeight = (bottom > maxY ? maxY : bottom) - top;
            if (rect.b >= this.viewBounds[1] && rect.b <= this.viewBounds[3] && visibleWidth > 0) {
                graphics.fillRect(left, rect.b, visibleWidth, 4);
            }
            if (rect.a >= this.viewBounds[0] && rect.a <= this.viewBounds[2] && visibleHeight > 0) {
                graphics.fillRect(rect.a, top + 4, 4, visibleHeight - 8);
            }
            int rectRight = rect.a + rect.c;
            int rectBottom = rect.b + rect.d;
            if (rectRight >= this.viewBounds[0] && rectRight <= this.viewBounds[2] && visibleHeight > 0) {
                graphics.fillRect(rectRight - 4, top, 4, visibleHeight - 4);
            }
            if (rectBottom >= this.viewBounds[1] && rectBottom <= this.viewBounds[3] && visibleWidth > 0) {
                graphics.fillRect(left, rectBottom - 4, visibleWidth, 4);
            }

            // Drag dots: the top-left one only when the range's first cell begins at or after the
            // view's top-left, the bottom-right one always, pulled 4 px inside the far corner.
            if (!this.handleFlag) {
                if (visibleWidth > 0 && visibleHeight > 0) {
                    Matrix matrix;
                    Rect savedClip;
                    if (sheetViewModel.isClipText()) {
                        Rect clip = canvas.getClipBounds();
                        int clipLeft = clip.left - (image.getBounds().width() / 2 + 1);
                        int clipTop = clip.top - (image.getBounds().height() / 2 + 1);
                        int clipRight = clip.right + (image.getBounds().width() / 2 + 1);
                        int clipBottom = clip.bottom + (image.getBounds().height() / 2 + 1);
                        if (com.android.a.a.d_2.isClipReplaceRestricted()) {
                            savedClip = canvas.getClipBounds();
                            matrix = canvas.getMatrix();
                            canvas.restore();
                            canvas.save();
                            canvas.setMatrix(matrix);
                            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
                        } else {
                            canvas.save();
                            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom, Region.Op.REPLACE);
                            savedClip = null;
                            matrix = null;
                        }
                    } else {
                        savedClip = null;
                        matrix = null;
                    }

                    // top-left point
                    if (cellY >= adjustY && cellX >= adjustX) {
                        int imageLeft = rect.a - pointWidth / 2 + 1;
                        int imageTop = rect.b - pointHeight / 2 + 1;
                        image.setBounds(imageLeft, imageTop, imageLeft + pointWidth, imageTop + pointHeight);
                        image.draw(canvas);
                    }

                    // bottom-right point
                    int halfWidth = pointWidth / 2;
                    int imageLeft = rectRight - halfWidth - 4;
                    int imageTop = rectBottom - halfWidth - 4;
                    image.setBounds(imageLeft, imageTop, pointWidth + imageLeft, pointHeight + imageTop);
                    image.draw(canvas);
                    if (sheetViewModel.isClipText()) {
                        canvas.restore();
                    }

                    if (savedClip != null) {
                        canvas.save();
                        canvas.setMatrix(matrix);
                        canvas.clipRect(savedClip);
                    }
                }
            } else {
                // Handle mode: each arrow sits 10 px outside its side and is centred along it,
                // sized by its own bounds; hitTest looks for touches in boxes laid out by the same
                // rule.
                int width = this.leftHandle.getBounds().width();
                int height = this.leftHandle.getBounds().height();
                int handleX = rect.a - 10 - width;
                int handleY = rect.b + (rect.d - height) / 2;
                this.leftHandle.setBounds(handleX, handleY, width + handleX, height + handleY);
                this.leftHandle.draw(canvas);
                width = this.topHandle.getBounds().width();
                height = this.topHandle.getBounds().height();
                handleX = rect.a + (rect.c - width) / 2;
                handleY = rect.b - 10 - height;
                this.topHandle.setBounds(handleX, handleY, width + handleX, height + handleY);
                this.topHandle.draw(canvas);
                width = this.rightHandle.getBounds().width();
                height = this.rightHandle.getBounds().height();
                handleX = rect.a + rect.c + 10;
                handleY = rect.b + (rect.d - height) / 2;
                this.rightHandle.setBounds(handleX, handleY, width + handleX, height + handleY);
                this.rightHandle.draw(canvas);
                width = this.bottomHandle.getBounds().width();
                height = this.bottomHandle.getBounds().height();
                handleX = rect.a + (rect.c - width) / 2;
                handleY = rect.b + rect.d + 10;
                this.bottomHandle.setBounds(handleX, handleY, width + handleX, height + handleY);
                this.bottomHandle.draw(canvas);
            }
        }

        graphics.setPaintMode();
    }

    /**
     * Steps the active cell to the next cell of sel for the direction, wrapping at the edges: skip
     * 0 goes down then to the top of the next column, 1 right then to the start of the next row, 2
     * up then to the bottom of the previous column, 3 left then to the end of the previous row.
     * Example: sel rows 2-4, columns 1-3, active (4,1), skip 0: row 5 is past 4, so the candidate
     * is (2,2). Returns false when the step leaves sel; otherwise moveToNextCell settles merged,
     * hidden and filtered cells and decides.
     */
    private boolean moveCursor(CellRange sel, int skip, boolean skipFiltered) {
        int re = sel.getStartRow();
        int ce = sel.getStartColumn();
        int r1 = sel.getEndRow();
        int c1 = sel.getEndColumn();
        Vector<CellRange> v = this.getRangesInOrder(sel);
        int r;
        int c;
        if (skip == 0) {
            r = this.activeRow + 1;
            c = this.activeColumn;
            if (r > r1) {
                ++c;
                r = re;
            }
        } else if (skip == 1) {
            r = this.activeRow;
            c = this.activeColumn + 1;
            if (c > c1) {
                ++r;
                c = ce;
            }
        } else if (skip == 2) {
            r = this.activeRow - 1;
            c = this.activeColumn;
            if (r < re) {
                --c;
                r = r1;
            }
        } else if (skip == 3) {
            r = this.activeRow;
            c = this.activeColumn - 1;
            if (c < ce) {
                --r;
                c = c1;
            }
        } else {
            r = -1;
            c = -1;
        }

        if (r >= re && r <= r1 && c >= ce && c <= c1) {
            return this.moveToNextCell(v, skip, sel, r, c, skipFiltered);
        } else {
            return false;
        }
    }

    /**
     * True only when range1 crosses range2 partly: it sticks out on at least one side and still
     * intersects. A range1 wholly inside range2 gives false, as does one wholly outside. Example
     * with equal columns and range2 rows 0-9: range1 rows 8-12 gives true, rows 2-3 false, rows
     * 20-25 false.
     */
    private boolean overlaps(CellRange range1, CellRange range2) {
        boolean sr = range1.getStartRow() < range2.getStartRow() || range1.getStartColumn() < range2.getStartColumn();
        boolean er = range1.getEndRow() > range2.getEndRow() || range1.getEndColumn() > range2.getEndColumn();
        if (!sr && !er) {
            return false;
        } else {
            return range1.getStartRow() <= range2.getEndRow() && range1.getEndRow() >= range2.getStartRow()
                    && range1.getStartColumn() <= range2.getEndColumn() && range1.getEndColumn() >= range2.getStartColumn();
        }
    }

    /**
     * Counts a cell as blocked when its row is hidden (visibility 0), or when the sheet is
     * protected, protection bit 1 is clear and the cell style has hasSpacingBefore set.
     * moveActiveCell steps vertical moves past blocked cells.
     */
    private boolean isCellProtected(Sheet sheet, int r, int c) {
        if (sheet.getRowVisibility(r) == 0) {
            return true;
        } else {
            return sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0 && sheet.getCellStyle(r, c).hasSpacingBefore;
        }
    }

    /**
     * Settles a candidate cell (r, c) inside sel and, if it stays inside, makes it the active
     * cell. A candidate inside a merged area from v that isn't the area's top-left, or inside an
     * area that partly crosses sel, is pushed past the area in the walk direction, wrapping to the
     * next line as moveCursor does, and the scan restarts after each push. Moving up or left onto
     * the area's first column or row lands on the area's top-left instead.
     */
    private boolean moveToNextCell(Vector<CellRange> v, int skip, CellRange sel, int r, int c, boolean skipFiltered) {
        int startRow = sel.getStartRow();
        int startColumn = sel.getStartColumn();
        int endRow = sel.getEndRow();
        int endColumn = sel.getEndColumn();
        boolean repeat = v != null;
        while (repeat) {
            repeat = false;
            for (int i = v.size() - 1; i >= 0; --i) {
                CellRange area = v.get(i);
                int areaStartRow = area.getStartRow();
                int areaStartColumn = area.getStartColumn();
                int areaEndRow = area.getEndRow();
                int areaEndColumn = area.getEndColumn();
                if (area.contains(r, c)) {
                    boolean overlaps = this.overlaps(area, sel);
                    if (r != areaStartRow || c != areaStartColumn || overlaps) {
                        if (skip == 0) {
                            // Example, skip 0 in sel rows 0-9: candidate (3,2) inside an area of
                            // rows 2-5 moves to row 6; if the area ended at row 9 the walk would
                            // wrap to row 0 of column 3.
                            int next = areaEndRow + 1;
                            if (next > endRow) {
                                ++c;
                                next = startRow;
                            }
                            r = next;
                            repeat = true;
                            continue;
                        }
                        if (skip == 1) {
                            c = areaEndColumn + 1;
                            if (c > endColumn) {
                                ++r;
                                c = startColumn;
                            }
                            repeat = true;
                            continue;
                        }
                        if (skip == 2) {
                            if (c != areaStartColumn || overlaps) {
                                int next = overlaps ? r - 1 : areaStartRow - 1;
                                if (next < startRow) {
                                    --c;
                                    next = endRow;
                                }
                                r = next;
                                repeat = true;
                                continue;
                            }
                            r = areaStartRow;
                        } else if (skip == 3) {
                            if (r != areaStartRow || overlaps) {
                                int next = overlaps ? c - 1 : areaStartColumn - 1;
                                if (next < startColumn) {
                                    --r;
                                    next = endColumn;
                                }
                                c = next;
                                repeat = true;
                                continue;
                            }
                            c = areaStartColumn;
                        } else {
                            continue;
                        }
                    }
                    repeat = false;
                    break;
                }
            }
        }

        Sheet activeSheet = this.sheetView.getActiveSheet();
        // Hidden rows, and filtered rows when skipFiltered is set, are then passed: forwards for
        // directions 0 and 1, backwards for 2 and 3, stopping at row 0 and at the last row. Hidden
        // columns are passed the same way.
        while (r > 0 && r < 1048575
                && (activeSheet.getRowVisibility(r) == 0 || skipFiltered && activeSheet.getRowFilterFlag(r) < 0)) {
            if (skip == 0 || skip == 1) {
                ++r;
            } else if (skip == 2 || skip == 3) {
                --r;
            }
        }
        while (c > 0 && c < 16383 && activeSheet.getColumnVisibility(c) == 0) {
            if (skip == 1 || skip == 0) {
                ++c;
            } else if (skip == 3 || skip == 2) {
                --c;
            }
        }

        // A candidate pushed out of sel leaves the active cell unchanged and returns false.
        if (r >= startRow && r <= endRow && c >= startColumn && c <= endColumn) {
            this.activeRow = r;
            this.activeColumn = c;
            return true;
        } else {
            return false;
        }
    }

    /*
     * params:
     * rects 原区域范围集
     * row 当前活动单元格 row
     * col 当前活动单元格 col
     */
    private com.android.a.a.ae[] adjustRects(com.android.a.a.ae[] rects, int row, int col) {
        // Produces the boxes to paint from a copy of rects, so the caller's array isn't altered:
        // with one range splitRects surrounds the active cell with four pieces, with several
        // subtractRects removes overlaps and the active cell. No ranges give an empty array.
        if (rects != null && selections.length != 0) {
            int ss = rects.length;
            com.android.a.a.ae[] newRect = new com.android.a.a.ae[ss];
            System.arraycopy(rects, 0, newRect, 0, ss);
            return selections.length == 1 ? this.splitRects(newRect, row, col) : this.subtractRects(newRect, row, col);
        } else {
            return new com.android.a.a.ae[0];
        }
    }

    /**
     * Walks from (row, column) along one axis until the cell is no longer inside a merged area
     * that blocks the walk: byRow moves down past areas whose c0() and c1() differ, otherwise it
     * moves right past areas whose r0() and r1() differ. Areas that can no longer be met on this
     * line are dropped and the rest rescanned after each move. The result can pass the sheet end,
     * which callers treat as no free cell.
     */
    private int nextFreeIndex(Vector<CellRange> vector, int row, int column, boolean byRow) {
        if (vector != null) {
            int size = vector.size();
            if (size > 0) {
                CellRange[] ranges = new CellRange[size];
                CellRange[] remaining = new CellRange[size];
                vector.toArray(ranges);
                int i = size - 1;
                boolean keep = true;
                while (true) {
                    int count = 0;
                    boolean unchanged = true;
                    while (true) {
                        if (i >= 0) {
                            if (byRow) {
                                if (row > 1048575) {
                                    return byRow ? row : column;
                                }
                                if (ranges[i].getStartColumn() > column || column > ranges[i].getEndColumn()
                                        || ranges[i].getEndRow() < row) {
                                    keep = false;
                                } else if (ranges[i].contains(row, column) && ranges[i].c0() != ranges[i].c1()) {
                                    // Example, byRow at (0, 3) with areas rows 0-2 by columns 2-5
                                    // and rows 3-4 by columns 3-6: the first pass moves row to 3
                                    // past the first area, the rescan moves it to 5 past the
                                    // second, and 5 is returned.
                                    row = Math.max(row, ranges[i].getEndRow()) + 1;
                                    keep = false;
                                    unchanged = false;
                                }
                            } else {
                                if (column > 16383) {
                                    return byRow ? row : column;
                                }
                                if (ranges[i].getStartRow() > row || row > ranges[i].getEndRow()
                                        || ranges[i].getEndColumn() < column) {
                                    keep = false;
                                } else if (ranges[i].contains(row, column) && ranges[i].r0() != ranges[i].r1()) {
                                    column = Math.max(column, ranges[i].getEndColumn()) + 1;
                                    keep = false;
                                    unchanged = false;
                                }
                            }
                            if (keep) {
                                remaining[count] = ranges[i];
                                count++;
                            } else {
                                keep = true;
                            }
                            if (--i >= 0) {
                                continue;
                            }
                            if (!unchanged && count > 0) {
                                i = count - 1;
                                ranges = remaining;
                                break;
                            }
                        }
                        return byRow ? row : column;
                    }
                }
            }
        }
        return byRow ? row : column;
    }

    /**
     * Collects the merged areas inside range from SheetLayoutUtil in reverse order; callers scan
     * from the last element down, so they meet areas in the order SheetLayoutUtil returned them.
     * Null when there are none, which the skip methods treat as nothing to skip.
     */
    private Vector<CellRange> getRangesInOrder(CellRange range) {
        CellRange[] ranges = SheetLayoutUtil.findRangesInArea(this.sheetView.getActiveSheet(), range.getStartRow(),
                range.getStartColumn(), range.getEndRow(), range.getEndColumn());
        if (ranges != null && ranges.length >= 1) {
            Vector<CellRange> v = new Vector<>();

            for (int i = ranges.length - 1; i >= 0; --i) {
                v.add(ranges[i]);
            }

            return v;
        } else {
            return null;
        }
    }

    /**
     * Applies a finished handle drag: RangeFiller.fill works on dragRange with flag, a non-zero
     * result selects dragRange keeping the active cell, and zero only clears the handle box. Flag
     * 11 does nothing.
     */
    private void commitDragRange(int flag) {
        if (flag != 11) {
            if (RangeFiller.fill(sheetView.getModel(), dragRange, flag) != 0) {
                selectRangeAtCell(dragRange, activeRow, activeColumn);
            } else {
                clearHandleRect();
            }
        }
    }

    /**
     * Starts a drag unless selection is locked, a down is already in progress, or touch selection
     * is off. dragRange and startRange both become selections[0], so later moves reshape dragRange
     * while startRange keeps the original edges.
     */
    private void onTouchDown(MotionEvent event, int x, int y) {
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isSelectionLocked() && !this.mouseDown
                && this.sheetView.isTouchSelectEnabled()) {
            this.dragRange.set(this.selections[0].getStartRow(), this.selections[0].getStartColumn(),
                    this.selections[0].getEndRow(), this.selections[0].getEndColumn());
            this.startRange.set(this.selections[0].getStartRow(), this.selections[0].getStartColumn(),
                    this.selections[0].getEndRow(), this.selections[0].getEndColumn());
            this.sheetView.setMouseInt(4);
            // For an edge handle the point is moved 2 px toward the range's inside before
            // getFreezeRegion, so a touch on the edge line resolves on the range's side.
            switch (this.dragHandle) {
                case 1:
                    y += 2;
                    break;
                case 2:
                    x -= 2;
                    break;
                case 3:
                    y -= 2;
                    break;
                case 4:
                    x += 2;
                    break;
            }
            this.touchRegion = SheetLayoutUtil.getFreezeRegion(this.sheetView, false, x, y);
            this.anchorRow = -1;
            this.anchorColumn = -1;
            // The content size is taken once here; onTouchMove compares every later touch with it.
            this.contentWidth = this.getTotalWidth();
            this.contentHeight = this.getTotalHeight();
            this.mouseDown = true;
            if (this.selections.length == 1 && this.selections[0] != null && this.selections[0].getRowCount() == 1
                    && this.selections[0].getColumnCount() == 1) {
                this.isNumericCell(this.selections[0]);
            }
            this.mouseDown = true;
            this.dragStarted = false;
        }
    }

    /**
     * Outlines var1 with g.BORDER, inset one pixel and with 4 taken off the last two fields.
     */
    private void drawBorder(com.android.a.a.ae var1, com.android.a.a.p var2) {
        var2.setColor(com.android.a.a.g.BORDER);
        var2.drawRect(var1.a + 1, var1.b + 1, var1.c - 2 - 2, var1.d - 2 - 2);
    }

    /**
     * Multi-range painting: every non-null piece in rects is filled, then the active cell,
     * stretched over its merged area by computeActiveRect, is outlined on top.
     */
    private void drawAllBorders(com.android.a.a.p var1) {
        for (int var2 = this.rects.length - 1; var2 >= 0; --var2) {
            if (this.rects[var2] != null) {
                this.drawFill(this.rects[var2], var1);
            }
        }

        this.drawBorder(this.computeActiveRect(), var1);
    }

    /**
     * Unprotected sheets allow any range. On a protected sheet a range ProtectionUtil reports as
     * protected needs protection bit 1, and any other range needs bit 2. selectWholeSheet and
     * extendHeaderSelection stop when this returns false.
     */
    private boolean canSelect(int startRow, int startColumn, int endRow, int endColumn) {
        Sheet sheet = this.sheetView.getActiveSheet();
        if (sheet.isProtected()) {
            int flags = sheet.getProtectionFlags();
            return ProtectionUtil.isRangeProtected(sheet, startRow, startColumn, endRow, endColumn)
                    ? (flags & 1) != 0 : (flags & 2) != 0;
        } else {
            return true;
        }
    }

    /**
     * Turns one move into a new drag range. hitTestResize decides which axes have moved far
     * enough; only those get anchors, so a touch still near the edges changes nothing and returns
     * false. In handle mode the result goes to dragRange and selectionRect and is only repainted;
     * otherwise it becomes the selection at once. Returns true when the move was applied.
     */
    private boolean onTouchDrag(int region, int row, int col, int x, int y) {
        this.anchorRow = -1;
        this.anchorColumn = -1;
        CellRange range = this.dragRange;
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startColumn = range.getStartColumn();
        int endColumn = range.getEndColumn();
        com.android.a.a.ae rect = this.handleFlag ? this.selectionRect : this.rects[0];
        if (rect == null) {
            return false;
        }
        // The touch point is turned into content coordinates by adding the scroll offset, because
        // hitTestResize compares it with content-space boxes.
        com.android.a.a.ac point = SheetLayoutUtil.getCellViewOffset(this.sheetView, x, y);
        int[] offset = this.sheetView.getScrollOffset(x, y);
        point.x += offset[0];
        point.y += offset[1];
        com.android.a.a.ac hit = this.hitTestResize(startRow, endRow, startColumn, endColumn, rect, point.x, point.y);
        this.lastTouchPoint = point;
        if (hit.x == 0 && hit.y == 0) {
            return false;
        }
        if (hit.x == 1) {
            // Columns past the last one, and -2, are clamped to the last column.
            if (col > 16383 || col == -2) {
                col = 16383;
            }
            // In handle mode the left arrow accepts only columns at or before the range's first
            // column and the right arrow only at or after it; rows follow the same rule for the
            // top and bottom arrows.
            if (this.handleFlag) {
                if (this.dragHandle == 2 && col < startColumn || this.dragHandle == 4 && col > startColumn) {
                    return false;
                }
            }
            this.anchorColumn = col;
        }
        if (hit.y == 1) {
            if (row > 1048575 || row == -2) {
                row = 1048575;
            }
            if (this.handleFlag) {
                if (this.dragHandle == 1 && row > startRow || this.dragHandle == 3 && row < startRow) {
                    return false;
                }
            }
            this.anchorRow = row;
        }
        this.updateDragRange(region, false);
        if (this.handleFlag) {
            int sr = this.dragRange.getStartRow();
            int er = this.dragRange.getEndRow();
            int sc = this.dragRange.getStartColumn();
            int ec = this.dragRange.getEndColumn();
            // Out-of-sheet results are rejected before buildRange grows the range over merged
            // areas.
            if (sr < 0 || sc < 0 || sr > 1048575 || sc > 16383 || er < 0 || ec < 0 || er > 1048575 || ec > 16383) {
                return false;
            }
            this.dragRange = this.buildRange(sr, sc, er, ec);
            com.android.a.a.ae bounds = this.getRangeBounds(this.dragRange);
            // Repaints only when the box actually changed, avoiding an invalidation on every small
            // move.
            if (!bounds.equals(this.selectionRect)) {
                this.selectionRect = bounds;
                this.refreshRect(region);
            }
        } else if (!this.dragRange.equals(this.selections[0])) {
            this.setSelectedRange(this.dragRange, true);
        }
        return true;
    }

    /**
     * Column counterpart of isCellProtected: a hidden column (visibility 0) blocks, otherwise the
     * same protection and hasSpacingBefore test applies. moveActiveCell uses it for horizontal
     * moves.
     */
    private boolean isRowProtected(Sheet sheet, int row, int col) {
        if (sheet.getColumnVisibility(col) == 0) {
            return true;
        } else {
            return sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0 && sheet.getCellStyle(row, col).hasSpacingBefore;
        }
    }

    /**
     * Returns five boxes: source[0] unchanged at index 0, then the parts of it above, left of,
     * right of and below the active cell, each overlapping the cell by 3 px to match the 3 px
     * widening in drawSelection. drawSelection fills entries from 1 on, so the active cell shows
     * unfilled.
     */
    private com.android.a.a.ae[] splitRects(com.android.a.a.ae[] source, int row, int col) {
        int length = source.length;
        com.android.a.a.ae[] copy = new com.android.a.a.ae[length];
        System.arraycopy(source, 0, copy, 0, length);
        int activeRegion = this.sheetView.getActiveRegionViewID();
        com.android.a.a.ae rect = this.sheetView.getCellBounds(activeRegion, row, col, false);
        int count = this.selections.length;
        int startRow;
        int endRow;
        CellRange current;
        if (this.selectIndex >= 0 && this.selectIndex < count
                && (current = this.selections[this.selectIndex]).contains(row, col)) {
            startRow = current.getStartRow();
            endRow = current.getEndRow();
        } else {
            endRow = -1;
            startRow = -1;
        }
        if (startRow == -1 && endRow == -1) {
            for (int i = 0; i < count; i++) {
                if (this.selections[i].contains(row, col)) {
                    CellRange found = this.selections[i];
                }
            }
        }
        // If the active cell lies in a merged area, the cell box is stretched to the union of the
        // area's first and last cells so the whole merged cell stays clear.
        Vector<CellRange> areas = this.sheetView.getActiveSheet().getMergeAreas();
        if (areas != null && areas.size() != 0) {
            for (int i = areas.size() - 1; i >= 0; i--) {
                CellRange area = areas.get(i);
                if (area.contains(this.activeRow, this.activeColumn)) {
                    int areaEndRow = area.getEndRow();
                    int areaEndColumn = area.getEndColumn();
                    com.android.a.a.ae startBounds = this.sheetView.getCellBounds(0, area.getStartRow(), area.getStartColumn(), false);
                    com.android.a.a.ae union = this.sheetView.getCellBounds(0, areaEndRow, areaEndColumn, false).union(startBounds);
                    rect = new com.android.a.a.ae(rect.a, rect.b, union.a - rect.a + union.c, union.b - rect.b + union.d);
                    break;
                }
            }
        }

        com.android.a.a.ae[] newRects = new com.android.a.a.ae[5];
        System.arraycopy(copy, 0, newRects, 0, 1);
        // Example: source a=0, b=0, c=300, d=200 and cell a=100, b=50, c=60, d=20 give above (0,
        // 0, 300, 53), left (0, 50, 103, 20), right (157, 50, 143, 20) and below (0, 67, 300,
        // 133); right ends at 157 + 143 = 300 and below at 67 + 133 = 200.
        newRects[1] = new com.android.a.a.ae(newRects[0].a, newRects[0].b, newRects[0].c, rect.b - newRects[0].b + 3);
        newRects[2] = new com.android.a.a.ae(newRects[0].a, rect.b, rect.a - newRects[0].a + 3, rect.d);
        newRects[3] = new com.android.a.a.ae(rect.a + rect.c - 3, rect.b, newRects[0].c - newRects[2].c - rect.c + 6,
                rect.d);
        newRects[4] = new com.android.a.a.ae(newRects[0].a, rect.b + rect.d - 3, newRects[0].c,
                newRects[0].d - newRects[1].d - rect.d + 6);
        com.android.a.a.ae[] result = new com.android.a.a.ae[5];
        System.arraycopy(newRects, 0, result, 0, 5);
        return result;
    }

    /**
     * Invalidates the handle-mode box in region flag. It repaints the union of the new box and the
     * one from the previous call, kept in commentRect, so a box that moved or shrank leaves no
     * trace; an empty new box repaints only the old one and forgets it. Selection bit 512 widens
     * the box 6 px upwards, otherwise bit 256 widens it 6 px to the left.
     */
    private void refreshRect(int flag) {
        int x = this.selectionRect.a;
        int y = this.selectionRect.b;
        int w = this.selectionRect.c;
        int h = this.selectionRect.d;
        if (w > 0) {
            this.drawRow = flag;
            if ((this.selectFlags & 512) != 0) {
                y -= 6;
                h += 6;
            } else if ((this.selectFlags & 256) != 0) {
                x -= 6;
                w += 6;
            }
        }

        com.android.a.a.ae oldRect;
        if (this.commentRect == null) {
            if (w == 0) {
                return;
            }

            this.commentRect = new com.android.a.a.ae(x, y, w, h);
        } else {
            oldRect = new com.android.a.a.ae(this.commentRect);
            if (w == 0) {
                this.commentRect = null;
                w = oldRect.c;
                h = oldRect.d;
                x = oldRect.a;
                y = oldRect.b;
            } else {
                this.commentRect.setBounds(x, y, w, h);
                // Example: previous (10, 10, 50, 20) and new (30, 10, 50, 20) repaint (10, 10, 70,
                // 20).
                int minX = Math.min(x, oldRect.a);
                w = Math.max(x + w, oldRect.a + oldRect.c) - minX;
                int minY = Math.min(y, oldRect.b);
                h = Math.max(y + h, oldRect.b + oldRect.d) - minY;
                y = minY;
                x = minX;
            }
        }

        // Handle mode pads by 12 because the arrows sit outside the box; otherwise the padding is
        // 2.
        if (this.handleFlag) {
            this.sheetView.onModelChanged(flag, x - 12, y - 12, w + 24, h + 24, (byte) 0);
        } else {
            this.sheetView.onModelChanged(flag, x - 2, y - 2, w + 3, h + 3, (byte) 0);
        }
    }

    /**
     * Clamps the corners into the sheet and replaces the active range, always folding in merged
     * areas, with flag 8.
     */
    private void selectClamped(int startRow, int startColumn, int endRow, int endColumn) {
        startRow = Math.max(0, startRow);
        startColumn = Math.max(0, startColumn);
        endRow = Math.min(endRow, 1048575);
        endColumn = Math.min(endColumn, 16383);
        this.selectRange(startRow, startColumn, endRow, endColumn, true, true, 8);
    }

    /**
     * Ends a gesture. When selection isn't locked and the view isn't busy, the split-crossing
     * status values and anchors are reset; a handle drag that changed the range is committed,
     * while a normal drag may report the selection and then opens a menu for it.
     */
    private void onTouchUp(MotionEvent event, int x, int y) {
        this.lastTouchPoint = null;
        this.mouseDown = false;
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isSelectionLocked() && !this.sheetView.isBusy()) {
            // -65 and -129 equal ~64 and ~128, the two values onTouchMove passes to setStatusFlags
            // when a drag crosses a split.
            this.sheetView.setStatusFlags(-65);
            this.sheetView.setStatusFlags(-129);
            this.anchorRow = -1;
            this.anchorColumn = -1;
            this.mouseDown = false;
            if (this.handleFlag) {
                // Only a changed range is committed with commitDragRange(0); the box is then
                // recomputed and the application notified with the current mode.
                if (!this.dragRange.equals(this.selections[0])) {
                    this.commitDragRange(0);
                    this.selectionRect = this.getRangeBounds(this.dragRange);
                    YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, 10, this.handleFlag});
                }
            } else {
                // On phones and small pads with the formula bar hidden, the main control is told
                // about the new selection here.
                if ((SystemConfig.PHONE || SystemConfig.MINI_PAD) && !MainApp.getInstance().getMainControl()
                        .getFormulaBar().getFormulaBarViewInteractive().isShowFormulaBar()) {
                    MainApp.getInstance().getMainControl().getSsMainControl()
                            .onSelectionChanged(this.sheetView.getSelectVector(), this.sheetView.getActiveSheet());
                }

                CellRange first = this.getRanges()[0];
                // A whole-column selection opens the column menu and a whole-row one the row
                // popup, unless a range is being picked or a chart is being edited; either way no
                // cell menu follows. Any other selection opens the cell menu at its first cell.
                if (this.isWholeColumnSelected()) {
                    if (!MainApp.getInstance().getMainControl().isInSelectRange() && !this.sheetView.isChartEditing()) {
                        this.sheetView.getColumnHeader().showColumnMenu(x, first);
                    }
                    return;
                }
                if (this.isWholeRowSelected()) {
                    if (!MainApp.getInstance().getMainControl().isInSelectRange() && !this.sheetView.isChartEditing()) {
                        this.sheetView.getRowHeader().showPopup(x, y, first);
                    }
                    return;
                }
                int startRow = first.r0();
                int startColumn = first.c0();
                this.sheetView.getEventProcessor().showCellMenu(x, startRow, startColumn, first);
            }
        }
    }

    /**
     * A cell counts as numeric when its value is a Number and its format is not a date/time
     * format; the result is also stored in numericCell.
     */
    private boolean isNumericCell(CellRange range) {
        Sheet sheet = this.sheetView.getActiveSheet();
        int row = range.getStartRow();
        int column = range.getStartColumn();
        this.numericCell = sheet.getCellValue(row, column) instanceof Number
                && !sheet.getFormatter().isDateTimeFormate(sheet.getCellFormat(row, column));
        return this.numericCell;
    }

    //将所有范围剔除当前活动区域交集，用以显示非活动区域的灰色背景,也就是灰底区域
    private com.android.a.a.ae[] subtractRects(com.android.a.a.ae[] rects, int row, int col) {
        // Turns overlapping boxes into non-overlapping pieces and then cuts the active cell out.
        // Empty boxes are dropped and the rest cloned. For each earlier box (cut) and each later
        // box, the later one is replaced by its parts outside cut, with 3 px overlaps, chosen by
        // which sides of cut fall inside it; a box wholly covered by cut is removed. Sides are
        // compared shrunk by 3 px, so boxes that only share a frame line don't split. Removed
        // entries become null and stay in the array.
        int length = rects.length;
        int count = length;
        for (int i = 0; i < length; ++i) {
            if (rects[i].c == 0 || rects[i].d == 0) {
                rects[i] = null;
                --count;
            }
        }
        com.android.a.a.ae[] list = new com.android.a.a.ae[count];
        int index = 0;
        for (int i = 0; i < length; ++i) {
            if (rects[i] != null) {
                list[index] = (com.android.a.a.ae) rects[i].clone();
                ++index;
            }
        }
        System.arraycopy(list, 0, new com.android.a.a.ae[index], 0, index);

        for (int i = 0; i < list.length - 1; ++i) {
            if (list[i] != null) {
                com.android.a.a.ae cut = list[i];
                int cl = cut.a + 3;
                int ct = cut.b + 3;
                int cr = cut.a + cut.c - 3;
                int cb = cut.b + cut.d - 3;
                for (int j = i + 1; j < list.length; ++j) {
                    if (list[j] == null) {
                        continue;
                    }
                    com.android.a.a.ae rect = list[j];
                    int rl = rect.a + 3;
                    int rt = rect.b + 3;
                    int rr = rect.a + rect.c - 3;
                    int rb = rect.b + rect.d - 3;
                    // Cut strictly inside the later box gives four pieces. Example: box (0, 0,
                    // 200, 100) and cut (50, 30, 40, 20) give (0, 0, 200, 33), (0, 30, 53, 20),
                    // (87, 30, 113, 20) and (0, 47, 200, 53).
                    if (cl > rl && cr < rr && ct > rt && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 4];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j + 2] = new com.android.a.a.ae(rect.a, cut.b, cut.a - rect.a + 3, cut.d);
                        grown[j + 3] = new com.android.a.a.ae(cut.a + cut.c - 3, cut.b,
                                rect.a + rect.c - cut.a - cut.c + 3, cut.d);
                        grown[j + 4] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 5, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr >= rr && ct <= rt && cb >= rb) {
                        list[j] = null;
                    } else if (cl <= rl && ct > rt && cr >= rr && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 2];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j + 2] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 3, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl > rl && ct <= rt && cr < rr && cb >= rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 2];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c - rect.a - rect.c + cut.a + 3,
                                rect.d);
                        grown[j + 2] = new com.android.a.a.ae(cut.a + cut.c - 3, rect.b,
                                rect.a + rect.c - cut.a - cut.c + 3, rect.d);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 3, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl > rl && ct > rt && cl < rr && ct < rb && cr >= rr && cb >= rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 2];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j + 2] = new com.android.a.a.ae(rect.a, cut.b, cut.a - rect.a + 3, rect.b + rect.d - cut.b);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 3, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr > rl && ct < rb && cb >= rb && cr < rr && ct > rt) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 2];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j + 2] = new com.android.a.a.ae(cut.a - 3 + cut.c, cut.b,
                                rect.a + rect.c - cut.a - cut.c + 3, rect.b + rect.d - cut.b);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 3, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl < rr && cl > rl && cr >= rr && ct <= rt && cb > rt && cr > rl && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 2];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, cut.a - rect.a + 3, cut.b + cut.d - rect.b);
                        grown[j + 2] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 3, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr > rl && ct <= rt && cb > rt && cr < rr && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 2];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(cut.a + cut.c - 3, rect.b,
                                rect.a + rect.c - cut.a - cut.c + 3, cut.b + cut.d - rect.b);
                        grown[j + 2] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 3, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr >= rr && ct < rb && cb >= rb && ct > rt) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 1];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 2, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr > rl && cr < rr && ct <= rt && cb >= rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 1];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(cut.a + cut.c - 3, rect.b,
                                rect.a + rect.c - cut.a - cut.c + 3, rect.d);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 2, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl > rl && cl < rr && cr >= rr && ct <= rt && cb >= rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 1];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, cut.a - rect.a + 3, rect.d);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 2, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr >= rr && ct <= rt && cb > rt && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 1];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 2, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl > rl && cr < rr && ct > rt && ct < rb && cb >= rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 3];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, cut.a - rect.a + 3, rect.d);
                        grown[j + 2] = new com.android.a.a.ae(cut.a, rect.b, cut.c, cut.b - rect.b + 3);
                        grown[j + 3] = new com.android.a.a.ae(cut.a + cut.c - 3, rect.b,
                                rect.a + rect.c - cut.a - cut.c + 3, rect.d);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 4, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl > rl && cl < rr && cr >= rr && ct > rt && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 3];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j + 2] = new com.android.a.a.ae(rect.a, cut.b, cut.a - rect.a + 3, cut.d);
                        grown[j + 3] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 4, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl <= rl && cr > rl && cr < rr && ct > rt && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 3];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, rect.c, cut.b - rect.b + 3);
                        grown[j + 2] = new com.android.a.a.ae(cut.a + cut.c - 3, cut.b,
                                rect.a + rect.c - cut.a - cut.c + 3, cut.d);
                        grown[j + 3] = new com.android.a.a.ae(rect.a, cut.b + cut.d - 3, rect.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 4, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    } else if (cl > rl && cr < rr && ct <= rt && cb > rt && cb < rb) {
                        com.android.a.a.ae[] grown = new com.android.a.a.ae[list.length + 3];
                        System.arraycopy(list, 0, grown, 0, j);
                        grown[j + 1] = new com.android.a.a.ae(rect.a, rect.b, cut.a - rect.a + 3, rect.d);
                        grown[j + 2] = new com.android.a.a.ae(cut.a, cut.b + cut.d - 3, cut.c,
                                rect.b + rect.d - cut.b - cut.d + 3);
                        grown[j + 3] = new com.android.a.a.ae(cut.a + cut.c - 3, rect.b,
                                rect.a + rect.c - cut.a - cut.c + 3, rect.d);
                        grown[j] = null;
                        if (list.length > j) {
                            System.arraycopy(list, j + 1, grown, j + 4, list.length - j - 1);
                        }
                        list = new com.android.a.a.ae[grown.length];
                        System.arraycopy(grown, 0, list, 0, grown.length);
                    }
                }
            }
        }

        // Finds the first piece holding the active cell's box, with 3 px tolerance, and swaps it
        // for the four pieces splitRects makes around the cell, dropping the piece itself, so the
        // active cell isn't filled.
        com.android.a.a.ae cell = this.sheetView.getCellBounds(0, row, col, false);
        int size = list.length;
        int found = -1;
        for (int i = 0; i < size; i++) {
            if (list[i] != null && cell.a >= list[i].a - 3 && cell.b >= list[i].b - 3
                    && cell.a + cell.c <= list[i].a + list[i].c + 3
                    && cell.b + cell.d <= list[i].b + list[i].d + 3) {
                found = i;
                break;
            }
        }

        if (found != -1) {
            com.android.a.a.ae[] target = new com.android.a.a.ae[1];
            if (size == 0) {
                target[0] = cell;
            } else {
                target[0] = list[found];
            }

            if (target[0] != null && size != 0) {
                com.android.a.a.ae[] parts = this.splitRects(target, row, col);
                parts[0] = null;
                int partCount = parts.length;
                com.android.a.a.ae[] old = new com.android.a.a.ae[size];
                System.arraycopy(list, 0, old, 0, size);
                list = new com.android.a.a.ae[size + partCount - 1];
                System.arraycopy(old, 0, list, 0, found);
                System.arraycopy(parts, 0, list, found, partCount);
                System.arraycopy(old, found + 1, list, partCount + found, size - found - 1);
            }
        }

        return list;
    }

    /**
     * Turns a drag move into row and column indices, keeps split panes consistent, scrolls near
     * region edges and hands the result to onTouchDrag. Nothing happens when selection is locked,
     * the view is busy, no handle was hit (dragHandle outside 1-6) or the point is past the
     * content size cached at touch down.
     */
    private void onTouchMove(MotionEvent event, int x, int y) {
        if (SystemConfig.PHONE) {
            this.sheetView.refreshLayout();
        }
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isSelectionLocked() && !this.sheetView.isBusy()) {
            com.android.a.a.ac point = SheetLayoutUtil.getCellViewOffset(this.sheetView, x, y);
            int[] offset = this.sheetView.getScrollOffset(x, y);
            point.x = point.x + offset[0];
            point.y += offset[1];
            if (this.contentWidth > point.x && this.contentHeight > point.y) {
                int region = SheetLayoutUtil.getFreezeRegion(this.sheetView, false, x, y);
                byte handle = this.dragHandle;
                if (handle >= 1 && handle <= 6) {
                    int r;
                    int c;
                    // Top and bottom handles read only a row and left and right handles only a
                    // column, with -50 marking the axis not read; corner handles read both.
                    if (handle != 1 && handle != 3) {
                        if (handle != 2 && handle != 4) {
                            r = this.sheetView.getRowIndexAt(region, y, true);
                            c = this.sheetView.getColumnIndexAt(region, x, true);
                        } else {
                            // In handle mode the right arrow adds and the left arrow subtracts 10
                            // plus half the arrow's width from x before the column lookup; below,
                            // the top arrow adds and the bottom arrow subtracts 10 plus half its
                            // height from y.
                            if (this.handleFlag) {
                                if (handle == 2 && this.rightHandle != null) {
                                    x = x + 10 + this.rightHandle.getBounds().width() / 2;
                                } else if (handle == 4 && this.leftHandle != null) {
                                    x = x - 10 - this.leftHandle.getBounds().width() / 2;
                                }
                            }
                            c = this.sheetView.getColumnIndexAt(region, x, true);
                            r = -50;
                        }
                    } else {
                        if (this.handleFlag) {
                            if (handle == 1 && this.topHandle != null) {
                                y = y + 10 + this.topHandle.getBounds().height() / 2;
                            } else if (handle == 3 && this.bottomHandle != null) {
                                y = y - 10 - this.bottomHandle.getBounds().height() / 2;
                            }
                        }
                        r = this.sheetView.getRowIndexAt(region, y, true);
                        c = -50;
                    }

                    int splitFreezeType = this.sheetView.getSplitFreezeType();
                    int column;
                    int targetRegion;
                    // When bit 8 of getSplitFreezeType is set and a column was read, a drag
                    // starting in a pane for which SplitBar.isEven holds sets status value 64 once
                    // it reaches splitX; after that, moving back left of the split reads the
                    // column from the neighbouring pane and keeps it at or past the freeze column.
                    // Starting in the other pane, a touch left of the split is read in the
                    // starting pane with the same floor.
                    if (c >= 0 && (splitFreezeType & 8) != 0) {
                        column = this.sheetView.getSheetViewModel().getFreezeColumn();
                        int splitX = this.sheetView.getSplitX();
                        if (SplitBar.isEven(this.touchRegion)) {
                            if (x >= splitX) {
                                this.sheetView.setStatusFlags(64);
                                column = c;
                                targetRegion = region;
                            } else if (!this.sheetView.hasFlag(64) || this.sheetView.getColumnStart(1) == column) {
                                column = c;
                                targetRegion = region;
                            } else {
                                targetRegion = SplitBar.plusOne(this.touchRegion);
                                int index = this.sheetView.getColumnIndexAt(targetRegion, x, true);
                                if (index >= column) {
                                    column = index;
                                }
                            }
                        } else if (x >= splitX || this.sheetView.getColumnStart(this.touchRegion) == column) {
                            column = c;
                            targetRegion = region;
                        } else {
                            targetRegion = this.touchRegion;
                            int index = this.sheetView.getColumnIndexAt(targetRegion, x, true);
                            if (index >= column) {
                                column = index;
                            }
                        }
                    } else {
                        column = c;
                        targetRegion = region;
                    }

                    // Rows follow the same rule with bit 4, the freeze row, splitY,
                    // SplitBar.isAtMostOne and status value 128.
                    if (r >= 0 && (splitFreezeType & 4) != 0) {
                        int freezeRow = this.sheetView.getSheetViewModel().getFreezeRow();
                        int splitY = this.sheetView.getSplitY();
                        if (SplitBar.isAtMostOne(this.touchRegion)) {
                            if (y >= splitY) {
                                this.sheetView.setStatusFlags(128);
                            } else if (this.sheetView.hasFlag(128) && this.sheetView.getRowStart(2) != freezeRow) {
                                targetRegion = SplitBar.plusTwo(this.touchRegion);
                                r = this.sheetView.getRowIndexAt(targetRegion, y, true);
                                if (r < freezeRow) {
                                    r = freezeRow;
                                }
                            }
                        } else if (y < splitY && this.sheetView.getRowStart(this.touchRegion) != freezeRow) {
                            targetRegion = this.touchRegion;
                            r = this.sheetView.getRowIndexAt(targetRegion, y, true);
                            if (r < freezeRow) {
                                r = freezeRow;
                            }
                        }
                    }

                    // auto scroll when the touch is near the region border
                    com.android.a.a.ae area = this.sheetView.getRegionRect(targetRegion);
                    // Touches within handleSize of the target region's edge scroll it: 1 left, 2
                    // right, 3 top, 4 bottom, tested in that order. An unread axis (-50) is
                    // replaced by the touched region's first row or column before scrollBy.
                    int scrollFlag;
                    if (x < area.a + this.handleSize) {
                        scrollFlag = 1;
                    } else if (x > area.a + area.c - this.handleSize) {
                        scrollFlag = 2;
                    } else if (y < area.b + this.handleSize) {
                        scrollFlag = 3;
                    } else if (y > area.b + area.d - this.handleSize) {
                        scrollFlag = 4;
                    } else {
                        scrollFlag = 0;
                    }

                    boolean vertical = scrollFlag == 3 || scrollFlag == 4;
                    if (vertical || scrollFlag == 1 || scrollFlag == 2) {
                        if (r == -50) {
                            r = this.sheetView.getRowStart(region);
                        }

                        if (column == -50) {
                            column = this.sheetView.getColumnStart(region);
                        }

                        this.sheetView.scrollBy(targetRegion, r, column, scrollFlag);
                    }
                    this.onTouchDrag(targetRegion, r, column, x, y);
                }
            }
        }
    }

    /**
     * Reloads ranges, boxes and active index from the model after a change. cachedRects keeps the
     * boxes as returned and shares the box objects, since arraycopy copies references; rects is
     * then rebuilt around the current activeRow and activeColumn, so callers set those first.
     * Listeners are told only when asked.
     */
    private void refreshSelection(boolean fireListeners) {
        this.selections = this.selectionHelper.getCellRanges();
        com.android.a.a.ae[] bounds = this.selectionHelper.getRects();
        this.rects = bounds;
        this.cachedRects = new com.android.a.a.ae[bounds.length];
        System.arraycopy(bounds, 0, this.cachedRects, 0, bounds.length);
        this.selectIndex = this.selectionHelper.getActiveIndex();
        this.rects = this.adjustRects(this.rects, this.activeRow, this.activeColumn);
        if (fireListeners) {
            this.selectionHelper.fireListeners();
        }
    }

    /**
     * On a protected sheet with protection bit 1 clear, reports whether any cell in the area has
     * hasSpacingBefore set; otherwise false. Every cell is visited, and the callers pass a single
     * row or column.
     */
    private boolean hasLockedCell(int startRow, int startColumn, int endRow, int endColumn) {
        Sheet sheet = this.sheetView.getActiveSheet();
        if (sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0) {
            for (; startRow <= endRow; startRow++) {
                for (int c = startColumn; c <= endColumn; c++) {
                    if (sheet.getCellStyle(startRow, c).hasSpacingBefore) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Used when only the active cell moved inside the existing ranges: copies the active cell and
     * index from the model and rebuilds rects from cachedRects without re-reading ranges.
     */
    private void updateRects(boolean fireListeners) {
        this.activeRow = this.selectionHelper.getActiveRow();
        this.activeColumn = this.selectionHelper.getActiveColumn();
        this.selectIndex = this.selectionHelper.getActiveIndex();
        this.rects = this.adjustRects(this.cachedRects, this.activeRow, this.activeColumn);
        if (fireListeners) {
            this.selectionHelper.fireListeners();
        }
    }

    /**
     * Empties only the local copies; the model is cleared by the caller, as clearDrag does.
     */
    private void clearSelection(boolean fireListeners) {
        this.rects = new com.android.a.a.ae[0];
        this.selections = new CellRange[0];
        this.selectIndex = 0;
        if (fireListeners) {
            this.selectionHelper.fireListeners();
        }
    }

    /**
     * Finds which drag dot lies under (x, y) and stores it in dragHandle. The tolerance is half
     * the dot's width, 10 without a drawable and 0 when the dot is hidden. The top-left corner
     * gives 5 and the bottom-right 6; a range over all columns also tests dots on its top and
     * bottom edges (1 and 3), and a range over all rows dots on its left and right edges (4 and
     * 2).
     */
    private boolean hitTestHandle(int x, int y) {
        int[] offset = this.sheetView.getScrollOffset(x, y);
        com.android.a.a.ac point = SheetLayoutUtil.getCellViewOffset(this.sheetView, x, y);
        int px = point.x + offset[0];
        int py = point.y + offset[1];
        Drawable pointDrawable = this.selectPointDrawable;
        int radius;
        if (pointDrawable != null) {
            radius = pointDrawable.getBounds().width() / 2;
        } else {
            radius = 10;
        }
        com.android.a.a.ae rect = this.rects[0];
        int dx = px - rect.a;
        int dy = py - rect.b;
        int min = -radius * 1;
        int max = radius * 1;
        if (dx >= min && dx <= max && dy >= min && dy <= max) {
            this.dragHandle = 5;
            return true;
        }
        int ex = dx - rect.c;
        int ey = dy - rect.d;
        if (ex >= min && ex <= max && ey >= min && ey <= max) {
            this.dragHandle = 6;
            return true;
        }
        CellRange range = this.selections[0];
        if (range.getStartRow() != 0 || range.getEndRow() != 1048575) {
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                int viewWidth = this.sheetView.getSheetViewModel().getViewWidth();
                // The dot position along the edge is the view's far end minus half the model's
                // view size, or the view origin plus half when that falls before the view start.
                // Example: view 0-1200 wide and model width 800 give pos = 1200 - 400 = 800.
                int edge = this.viewBounds[0] + (this.viewBounds[2] - this.viewBounds[0]);
                int half = viewWidth / 2;
                int pos = edge - half;
                if (pos < this.viewBounds[0]) {
                    pos = this.sheetView.getViewX(0) + half;
                }
                int top = rect.b;
                int tolerance = radius * 1;
                int left = pos - tolerance;
                if (px >= left && px <= pos + tolerance && py >= top - tolerance && py <= top + tolerance) {
                    this.dragHandle = 1;
                    return true;
                }
                int bottom = top + rect.d;
                if (px >= left && px <= pos + tolerance && py >= bottom - tolerance && py <= bottom + tolerance) {
                    this.dragHandle = 3;
                    return true;
                }
            }
            return false;
        }
        int left = rect.a;
        int viewHeight = this.sheetView.getSheetViewModel().getViewHeight();
        int edge = this.viewBounds[1] + (this.viewBounds[3] - this.viewBounds[1]);
        int half = viewHeight / 2;
        int pos = edge - half;
        if (pos < this.viewBounds[1]) {
            pos = this.sheetView.getViewY(0) + half;
        }
        int tolerance = radius * 1;
        if (px < left - tolerance || px > left + tolerance || py < pos - tolerance || py > pos + tolerance) {
            int right = left + rect.c;
            if (px >= right - tolerance && px <= right + tolerance && py >= pos - tolerance && py <= pos + tolerance) {
                this.dragHandle = 2;
                return true;
            }
            return false;
        }
        this.dragHandle = 4;
        return true;
    }

    /**
     * Moves the active cell to the neighbouring data edge along each non-zero delta, using
     * SheetLayoutUtil's previous and next content searches from the current cell, then selects
     * that single cell. Returns the new row and column.
     */
    private int[] jumpToDataEdge(int rowDelta, int columnDelta) {
        int[] result = new int[2];
        int row = this.activeRow;
        int column = this.activeColumn;
        Sheet sheet = this.sheetView.getActiveSheet();
        if (rowDelta < 0) {
            row = SheetLayoutUtil.findPrevContentRow(sheet, this.activeRow, this.activeColumn);
        } else if (rowDelta > 0) {
            row = SheetLayoutUtil.getNextDataRow(sheet, this.activeRow, this.activeColumn);
        }
        if (columnDelta < 0) {
            column = SheetLayoutUtil.findPrevContentColumn(sheet, this.activeRow, this.activeColumn);
        } else if (columnDelta > 0) {
            column = SheetLayoutUtil.getNextDataColumn(sheet, this.activeRow, this.activeColumn);
        }
        this.onSizeChanged(row, column);
        result[0] = row;
        result[1] = column;
        return result;
    }

    /**
     * Takes the four arrow drawables from fields of the sheet view; call before the arrows are
     * drawn or their bounds read, as drawSelection and hitTest do.
     */
    private void loadHandleDrawables() {
        this.leftHandle = this.sheetView.leftHandle;
        this.topHandle = this.sheetView.mArrowUp;
        this.rightHandle = this.sheetView.leftDrawable;
        this.bottomHandle = this.sheetView.background;
    }

    /**
     * Loads the dot drawable on first use. Its bounds are reset on every call: intrinsic size
     * normally, zero when the sheet view hides select handles, which makes the dot draw nothing
     * and gives hitTestHandle a zero tolerance.
     */
    private Drawable getSelectPointDrawable() {
        if (this.selectPointDrawable == null) {
            this.selectPointDrawable = MainApp.getInstance().getResources()
                    .getDrawable(R.drawable.yozo_office_ss_select_point_color_circle);
        }

        if (this.sheetView != null && this.sheetView.isSelectHandleHidden()) {
            this.selectPointDrawable.setBounds(0, 0, 0, 0);
        } else {
            this.selectPointDrawable.setBounds(0, 0, this.selectPointDrawable.getIntrinsicWidth(),
                    this.selectPointDrawable.getIntrinsicHeight());
        }

        return this.selectPointDrawable;
    }

    /**
     * Fetches the single-comment drawable once from MainApp and caches it.
     */
    private Drawable getCommentDrawable2() {
        if (this.commentDrawable == null) {
            this.commentDrawable = MainApp.getInstance().getCommentDrawable();
        }

        return this.commentDrawable;
    }

    /**
     * Orders the corners and makes the range whole with respect to merged cells. For a range over
     * all rows or all columns nothing is expanded: a merged area holding the whole range is
     * returned as that very object from the merge list, else a new range. Otherwise the range
     * grows over each intersecting area until a pass changes nothing, as in selectRange.
     */
    public CellRange buildRange(int startRow, int startColumn, int endRow, int endColumn) {
        if (startRow > endRow) {
            int temp = endRow;
            endRow = startRow;
            startRow = temp;
        }
        if (startColumn > endColumn) {
            int temp = endColumn;
            endColumn = startColumn;
            startColumn = temp;
        }
        Vector<CellRange> areas = this.sheetView.getActiveSheet().getMergeAreas();
        if (startRow == 0 && endRow == 1048575 || startColumn == 0 && endColumn == 16383) {
            if (areas != null) {
                for (CellRange area : areas) {
                    if (startRow >= area.getStartRow() && endRow <= area.getEndRow()
                            && startColumn >= area.getStartColumn() && endColumn <= area.getEndColumn()) {
                        return area;
                    }
                }
            }
            return new CellRange(startRow, startColumn, endRow, endColumn);
        }
        if (areas != null && areas.size() != 0) {
            boolean repeat = true;
            while (repeat) {
                repeat = false;
                for (int i = areas.size() - 1; i >= 0; i--) {
                    CellRange area = areas.get(i);
                    int areaStartRow = area.getStartRow();
                    int areaStartColumn = area.getStartColumn();
                    int areaEndRow = area.getEndRow();
                    int areaEndColumn = area.getEndColumn();
                    if (startRow <= areaEndRow && endRow >= areaStartRow && startColumn <= areaEndColumn
                            && endColumn >= areaStartColumn) {
                        if (areaStartRow < startRow) {
                            startRow = areaStartRow;
                            repeat = true;
                        }
                        if (areaStartColumn < startColumn) {
                            startColumn = areaStartColumn;
                            repeat = true;
                        }
                        if (areaEndRow > endRow) {
                            endRow = areaEndRow;
                            repeat = true;
                        }
                        if (areaEndColumn > endColumn) {
                            endColumn = areaEndColumn;
                            repeat = true;
                        }
                    }
                }
            }
        }
        return new CellRange(startRow, startColumn, endRow, endColumn);
    }

    /**
     * Invalidates the union of all model boxes, built with RectUtils.unionRect, plus 5 px on the
     * far sides.
     */
    public void refreshRange() {
        com.android.a.a.ae[] bounds = this.selectionHelper.getRects();
        int[] ret = new int[]{0, 0, 0, 0};
        for (com.android.a.a.ae rect : bounds) {
            ret = RectUtils.unionRect(rect.a, rect.b, rect.c, rect.d, ret[0], ret[1], ret[2], ret[3]);
        }

        this.sheetView.invalidateRect(ret[0], ret[1], ret[2] + 5, ret[3] + 5);
    }

    /**
     * A positive flag is ORed in; zero or a negative flag is ANDed, so bits are cleared by passing
     * their complement. Example: 512 sets bit 512, and -513, which is ~512, clears it.
     */
    public void updateSelectFlags(int flag) {
        this.selectFlags = flag > 0 ? flag | this.selectFlags : flag & this.selectFlags;
    }

    /**
     * Replaces the selection with the single cell (row, column), grown over any merged area, and
     * notifies listeners; moveActiveCell, jumpToDataEdge and moveWithinSelection use it to place
     * the cursor.
     */
    @Override
    public void onSizeChanged(int row, int column) {
        this.setSelectedRange(this.buildRange(row, column, row, column), true);
    }

    /**
     * Adds the cell as a new range with the given flag, without clearing the model first.
     */
    public void selectCellWithFlag(int r, int c, int flag) {
        this.selectRange(r, c, r, c, true, flag);
    }

    /**
     * Stores the visible area as edges: left, top, right = x + width, bottom = y + height, then
     * flags. The array is allocated on first call and reused.
     */
    public void setViewBounds(int x, int y, int width, int height, int flags) {
        if (this.viewBounds == null) {
            this.viewBounds = new int[5];
        }

        this.viewBounds[0] = x;
        this.viewBounds[1] = y;
        this.viewBounds[2] = x + width;
        this.viewBounds[3] = y + height;
        this.viewBounds[4] = flags;
    }

    /**
     * Adds the single cell as a range with flag 8; the model isn't cleared here.
     */
    public void selectCell(int row, int column, boolean fireListeners) {
        this.selectRange(row, column, row, column, fireListeners, 8);
    }

    /**
     * Paints the selection unless a chart range is being edited or the sign view is shown. It
     * needs selection bit 4 clear and bit 1 set, at least one range and showSelection. Several
     * ranges get fills and an outlined active cell; a single range gets the full frame through
     * drawSelection, drawn from dragRange and selectionRect in handle mode.
     */
    public void draw(com.android.a.a.p graphics) {
        if (this.sheetView.isChartEditing() && this.sheetView.getChartRange() != null) {
            return;
        }

        if (MainApp.getInstance().isSignView()) {
            return;
        }

        int flags = this.getSelectFlags();
        if ((flags & 4) == 0 && (flags & 3) != 0) {
            if (this.selections.length != 0 && this.showSelection && (flags & 1) != 0) {
                if (this.selections.length > 1) {
                    this.drawAllBorders(graphics);
                } else {
                    com.android.a.a.ae var4;
                    CellRange cellRange;
                    if (this.handleFlag) {
                        cellRange = this.dragRange;
                        // drawSelection widens its box in place, so a copy keeps selectionRect and
                        // rects[0] intact.
                        var4 = new com.android.a.a.ae(this.selectionRect);
                    } else {
                        cellRange = this.selections[0];
                        var4 = new com.android.a.a.ae(this.rects[0]);
                    }

                    this.drawSelection(graphics, cellRange, var4);
                    emo.book.model.SheetView activeSheet = this.sheetView.getActiveSheet();
                    // The comment marker is drawn when HashAttr.getPageCopies() is non-zero and
                    // the first cell carries an extended attribute; otherwise the recorded marker
                    // is dropped and its popup dismissed.
                    if (HashAttr.getPageCopies() != 0 && SheetRangeHelper2.hasExtAttrAt(activeSheet,
                            this.selections[0].getStartRow(), this.selections[0].getStartColumn())) {
                        CellRange[] selectionCell = this.selections;
                        int flag = selectionCell.length;
                        this.drawComment(graphics, selectionCell[0].getStartRow(), this.selections[0].getStartColumn());
                    } else {
                        MainApp.getInstance().mSSCommentRect = null;
                        this.sheetView.getEventProcessor().dismissCommentPopup();
                    }
                }
            }
        }
    }

    /**
     * Replaces the selection with range, its top-left active, notifying listeners.
     */
    public void selectRangeOf(CellRange range, int flag) {
        this.replaceRangeAt(range, -1, -1, true, flag);
    }

    /**
     * Replaces the selection, keeping (ar, ac) active when it lies inside the grown range, with
     * flag 8.
     */
    public void selectRangeAtCell(CellRange cellRange, int ar, int ac) {
        this.replaceRangeAt(cellRange, ar, ac, true, 8);
    }

    /**
     * Replaces the selection without notifying, moves the active cell to (row, col), snapped to
     * the top-left of a merged area containing it, and notifies once at the end if asked. A null
     * range is ignored.
     */
    public void setSelectionRange(CellRange cellRange, int row, int col, boolean fireListeners) {
        if (cellRange == null) {
            return;
        }
        this.setSelectedRange(this.buildRange(cellRange.getStartRow(), cellRange.getStartColumn(),
                cellRange.getEndRow(), cellRange.getEndColumn()), false);
        this.activeRow = row;
        this.activeColumn = col;
        Vector<CellRange> areas = this.sheetView.getActiveSheet().getMergeAreas();
        if (areas != null && areas.size() != 0) {
            for (int i = areas.size() - 1; i >= 0; --i) {
                CellRange area = areas.get(i);
                if (area.contains(this.activeRow, this.activeColumn)) {
                    this.activeRow = area.getStartRow();
                    this.activeColumn = area.getStartColumn();
                }
            }
        }

        this.setActiveCellAt(this.activeRow, this.activeColumn, false);
        this.refreshSelection(fireListeners);
    }

    /**
     * Marks the document dirty, clears every range in the model and adds range as the only one. A
     * null range is ignored.
     */
    public void replaceRangeAt(CellRange range, int ar, int ac, boolean fireListeners, int flag) {
        if (range != null) {
            this.sheetView.getModel().getParent().setDirty(true);
            this.selectionHelper.clear();
            this.selectRangeAt(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(),
                    ar, ac, fireListeners, flag);
        }
    }

    /**
     * Replaces the selection with cellRange, grown over merges, top-left active, flag 8.
     */
    public void setSelectedRange(CellRange cellRange, boolean fireListeners) {
        this.replaceRangeAt(cellRange, -1, -1, fireListeners, 8);
    }

    /**
     * Replaces the selection with several ranges, each grown over merges, and puts the active cell
     * at (row, col) in the first range containing it; without such a range the last range is
     * active at its top-left. When the containing range covers whole rows or whole columns, a
     * multi-cell merged area under the active cell gets the handling below.
     */
    public void selectRanges(Vector<CellRange> vector, int row, int col, boolean fireListeners) {
        if (vector != null) {
            int size = vector.size();
            if (size != 0) {
                this.clearDrag();
                CellRange[] ranges = new CellRange[size];
                com.android.a.a.ae[] bounds = new com.android.a.a.ae[size];
                int index = -1;
                for (int i = 0; i < size; i++) {
                    CellRange cr = vector.get(i);
                    ranges[i] = this.buildRange(cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(), cr.getEndColumn());
                    bounds[i] = this.getRangeBounds(ranges[i]);
                    if (index == -1 && ranges[i].contains(row, col)) {
                        index = i;
                    }
                }
                if (index < 0) {
                    int last = size - 1;
                    this.selectionHelper.addRanges(ranges, bounds, last, 8);
                    this.activeRow = ranges[last].getStartRow();
                    this.activeColumn = ranges[last].getStartColumn();
                    this.refreshSelection(fireListeners);
                    return;
                }
                CellRange range = ranges[index];
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int endRow = range.getEndRow();
                int endColumn = range.getEndColumn();
                // 3 whole sheet, 1 whole columns, 2 whole rows
                int type;
                if (startRow == 0 && endRow == 1048575 && startColumn == 0 && endColumn == 16383) {
                    type = 3;
                } else if (startRow == 0 && endRow == 1048575) {
                    type = 1;
                } else if (startColumn == 0 && endColumn == 16383) {
                    type = 2;
                } else {
                    type = 0;
                }
                // merged is a copy of the first merged area containing (row, col). fullSpan is set
                // when that area itself covers all rows for a whole-column range or all columns
                // for a whole-row range, or when the sheet has no merges.
                Vector<CellRange> areas = this.sheetView.getActiveSheet().getMergeAreas();
                CellRange merged = null;
                boolean fullSpan;
                if (areas != null && areas.size() != 0) {
                    fullSpan = false;
                    Iterator<CellRange> iterator = areas.iterator();
                    while (iterator.hasNext()) {
                        CellRange area = iterator.next();
                        if (!area.contains(row, col)) {
                            continue;
                        }
                        merged = new CellRange(area);
                        if (type == 1 && area.getRowCount() == 1048576 || type == 2 && area.getColumnCount() == 16384) {
                            fullSpan = true;
                        }
                        break;
                    }
                } else {
                    fullSpan = true;
                }
                this.activeRow = row;
                this.activeColumn = col;
                if (merged != null) {
                    this.activeRow = merged.getStartRow();
                    this.activeColumn = merged.getStartColumn();
                }
                boolean moved;
                // For whole rows with a merged area over several rows, the active cell walks right
                // with nextFreeIndex to the first column not blocked by such an area; for whole
                // columns with an area over several columns, it walks down. Running off the sheet
                // puts it back on the area's top-left.
                if (type == 2) {
                    if (merged == null || merged.getStartRow() == merged.getEndRow() || fullSpan) {
                        moved = false;
                    } else if ((this.activeColumn = this.nextFreeIndex(areas, this.activeRow, this.activeColumn, false)) <= 16383) {
                        moved = true;
                    } else {
                        this.activeRow = merged.getStartRow();
                        this.activeColumn = merged.getStartColumn();
                        moved = false;
                    }
                } else if (type != 1 || merged == null || merged.getStartColumn() == merged.getEndColumn() || fullSpan) {
                    moved = false;
                } else if ((this.activeRow = this.nextFreeIndex(areas, this.activeRow, this.activeColumn, true)) <= 1048575) {
                    moved = true;
                } else {
                    this.activeRow = merged.getStartRow();
                    this.activeColumn = merged.getStartColumn();
                    moved = false;
                }
                // When the cell did not move off the area, the active range is widened to include
                // the whole merged area and its box recomputed.
                if (merged != null && !moved) {
                    range.setStartColumn(Math.min(merged.getStartColumn(), startColumn));
                    range.setStartRow(Math.min(merged.getStartRow(), startRow));
                    range.setEndColumn(Math.max(merged.getEndColumn(), endColumn));
                    range.setEndRow(Math.max(merged.getEndRow(), endRow));
                    bounds[index] = this.getRangeBounds(range);
                }
                this.selectionHelper.addRanges(ranges, bounds, index, 8);
                // When the active cell is not the active range's top-left it is set in the model
                // without notifying; refreshSelection then notifies once.
                if (this.activeRow != ranges[index].getStartRow() || this.activeColumn != ranges[index].getStartColumn()) {
                    this.setActiveCellAt(this.activeRow, this.activeColumn, false);
                }
                this.refreshSelection(fireListeners);
            }
        }
    }

    /**
     * Replaces the selection with all ranges from vector, grown over merges, making range i active
     * at its top-left; an out-of-range i picks the last range.
     */
    public void selectRangeIndex(Vector<CellRange> vector, int i, boolean fireListeners) {
        if (vector != null) {
            int vs = vector.size();
            if (vs != 0) {
                this.clearDrag();
                CellRange[] cellRange = new CellRange[vs];
                com.android.a.a.ae[] rects = new com.android.a.a.ae[vs];
                if (i < 0 || i >= vs) {
                    i = vs - 1;
                }
                for (int index = 0; index < vs; ++index) {
                    CellRange cr = vector.get(index);
                    cellRange[index] = this.buildRange(cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(), cr.getEndColumn());
                    rects[index] = this.getRangeBounds(cellRange[index]);
                    if (index == i) {
                        this.activeRow = cellRange[index].getStartRow();
                        this.activeColumn = cellRange[index].getStartColumn();
                    }
                }
                this.selectionHelper.addRanges(cellRange, rects, i, 8);
                this.refreshSelection(fireListeners);
            }
        }
    }

    /**
     * Moves the active cell up by the active range's first row through moveSelection, passing the
     * boolean as its extend argument. Example: range starting at row 7 with active row 9 targets
     * row 2, before the protection and hidden-row checks.
     */
    public void scrollRows(boolean fireListeners) {
        if (this.selections.length > 0) {
            this.moveSelection(0 - this.selections[this.selectIndex].getStartRow(), 0, fireListeners);
        }
    }

    /**
     * Selects every cell if canSelect allows it. A key call or a non-append call clears existing
     * ranges first; a touch call without keepActive puts the active cell on region 0's first row
     * and column, snapped to a merged area's top-left.
     */
    public void selectWholeSheet(boolean byKey, boolean append, boolean keepActive) {
        if (!this.canSelect(0, 0, 1048575, 16383)) {
            return;
        }
        CellRange range = new CellRange(0, 0, 1048575, 16383);
        if (byKey || !append) {
            this.clearDrag();
        }

        if (!byKey && !keepActive) {
            RegionSettings settings = (RegionSettings) this.sheetView.getSheetViewModel().getChild(0);
            this.activeRow = settings.getStartRow();
            this.activeColumn = settings.getStartCol();
            CellRange merged = SheetLayoutUtil.findRangeAt(this.sheetView.getActiveSheet(), this.activeRow,
                    this.activeColumn);
            if (merged != null) {
                this.activeRow = merged.getStartRow();
                this.activeColumn = merged.getStartColumn();
            }
        }

        // The range is added with the full content size as its box, flag 8 for key calls and 0
        // otherwise, and listeners are always notified.
        this.selectionHelper.addRangeAt(range, new com.android.a.a.ae(0, 0, this.getTotalWidth(), this.getTotalHeight()),
                this.activeRow, this.activeColumn, byKey ? 8 : 0);
        this.refreshSelection(true);
    }

    /**
     * Handles raw touch events only when selection bit 1 is set; otherwise it returns false.
     * Actions other than the four below are consumed without effect.
     */
    public boolean onTouch(MotionEvent event, int x, int y) {
        int action;
        if ((this.getSelectFlags() & 1) == 0) {
            return false;
        }
        action = event.getAction();
        switch (action) {
            case 0://MotionEvent.ACTION_DOWN
                this.onTouchDown(event, x, y);
                // active stays false while a gesture is in progress.
                this.active = false;
                return true;
            case 1://MotionEvent.ACTION_UP:
                this.active = true;
                this.onTouchUp(event, x, y);
                return true;
            case 2://MotionEvent.ACTION_MOVE:
                this.onTouchMove(event, x, y);
                // While a format painter mode is on, pasteFormat is applied to the model after
                // every move.
                CellChange var5 = MainApp.getInstance().getActiveMediator();
                if ((var5 != null && var5.getFormatPainterMode() != 0) || EditUndoHelper.getFormatPainterMode() != 0) {
                    AutoShapeDefaults.pasteFormat(this.sheetView.getModel());
                }
                // Clearing mouseDown after a move lets the next down event take a new snapshot.
                this.mouseDown = false;
                return true;
            case 7://MotionEvent.ACTION_HOVER_MOVE
                // Hovering shows icon 4 over the bottom-right dot and icon 1 elsewhere.
                if (this.dragHandle == 6) {
                    this.sheetView.setMouseIcon(4);
                } else {
                    this.sheetView.setMouseIcon(1);
                }
                return true;
        }

        return true;
    }

    /**
     * Moves the active cell by the deltas and selects it alone. Keyboard moves leave merged areas
     * by their far edge and keep the cross-axis line remembered in savedRow and savedColumn; moves
     * along a non-zero delta skip cells isCellProtected or isRowProtected reports, and touch moves
     * can be snapped into the active region. Returns the cell selected.
     */
    public int[] moveActiveCell(int rowDelta, int columnDelta, boolean byKey, boolean restoreColumn) {
        if (byKey) {
            this.sheetView.setInputFlag(4);
        }
        int mode = this.sheetView.getDefaultMargin(false);
        int row = 1048575;
        // With restoreColumn, status value 16 and a margin mode from getDefaultMargin(false) that
        // passes these tests, the column first goes back to CellNavigator's saved column.
        if (restoreColumn && mode % 2 != 1 && (mode != 0 || this.activeRow != 1048575)
                && (mode != 2 || this.activeRow != 0) && this.sheetView.hasFlag(16)) {
            this.activeColumn = CellNavigator.getSavedColumn();
            this.resetSavedCell();
        }
        int targetRow = this.activeRow + rowDelta;
        int targetColumn = this.activeColumn + columnDelta;
        Sheet sheet = this.sheetView.getActiveSheet();
        int[] result = new int[2];
        if (byKey) {
            CellRange merged = SheetLayoutUtil.findRangeAt(sheet, this.activeRow, this.activeColumn);
            if (merged != null) {
                if (rowDelta != 0 && this.savedColumn != -1) {
                    targetColumn = this.savedColumn;
                }
                if (columnDelta != 0 && this.savedRow != -1) {
                    targetRow = this.savedRow;
                }
            }
            // Example: merged area rows 3-5, columns 2-4, active (3, 2), moving down: target (4,
            // 2) is inside, so it becomes (6, 2).
            if (merged != null && merged.contains(targetRow, targetColumn)) {
                if (rowDelta < 0) {
                    targetRow = merged.getStartRow() - 1;
                }
                if (rowDelta > 0) {
                    targetRow = merged.getEndRow() + 1;
                }
                if (columnDelta < 0) {
                    targetColumn = merged.getStartColumn() - 1;
                }
                if (columnDelta > 0) {
                    targetColumn = merged.getEndColumn() + 1;
                }
            }
        }
        if (targetRow > 1048575) {
            targetRow = 1048575;
        } else if (targetRow < 0) {
            targetRow = 0;
        }
        int column = 16383;
        if (targetColumn > 16383) {
            targetColumn = 16383;
        } else if (targetColumn < 0) {
            targetColumn = 0;
        }

        // Vertical moves step past blocked cells in the move's direction until one is free or a
        // sheet edge stops the walk. Example: active row 4 moving down with rows 5 and 6 hidden
        // ends on row 7.
        if (rowDelta != 0) {
            boolean hitEdge;
            while (true) {
                if (!this.isCellProtected(sheet, targetRow, targetColumn)) {
                    hitEdge = false;
                    break;
                }
                targetRow += rowDelta > 0 ? 1 : -1;
                if (targetRow > 1048575) {
                    targetRow = 1048575;
                } else if (targetRow >= 0) {
                    continue;
                } else {
                    targetRow = 0;
                }
                hitEdge = true;
                break;
            }
            // If the walk hit an edge and the starting row is itself blocked in the target column,
            // the row stays put. Otherwise the walk goes back toward the start to the nearest free
            // row; finding none leaves row 0, or the last row when the walk ran past the end.
            if (this.isCellProtected(sheet, this.activeRow, targetColumn) && hitEdge) {
                row = this.activeRow;
            } else {
                // walk back to the nearest unprotected row
                boolean found = false;
                do {
                    if (!this.isCellProtected(sheet, targetRow, targetColumn)) {
                        found = true;
                        break;
                    }
                    targetRow -= rowDelta > 0 ? 1 : -1;
                    if (targetRow > 1048575) {
                        break;
                    }
                } while (targetRow >= 0);
                if (found) {
                    row = targetRow;
                } else if (targetRow <= 1048575) {
                    row = 0;
                }
            }
        } else {
            row = targetRow;
        }

        // Horizontal moves follow the same two walks with isRowProtected, which tests hidden
        // columns.
        if (columnDelta != 0) {
            boolean hitEdge;
            while (true) {
                if (!this.isRowProtected(sheet, row, targetColumn)) {
                    hitEdge = false;
                    break;
                }
                targetColumn += columnDelta > 0 ? 1 : -1;
                if (targetColumn > 16383) {
                    hitEdge = true;
                    targetColumn = 16383;
                    break;
                }
                if (targetColumn < 0) {
                    hitEdge = true;
                    targetColumn = 0;
                    break;
                }
            }
            if (this.isRowProtected(sheet, row, this.activeColumn) && hitEdge) {
                column = this.activeColumn;
            } else {
                // walk back to the nearest unprotected column
                boolean found = false;
                do {
                    if (!this.isRowProtected(sheet, row, targetColumn)) {
                        found = true;
                        break;
                    }
                    targetColumn -= columnDelta > 0 ? 1 : -1;
                    if (targetColumn > 16383) {
                        break;
                    }
                } while (targetColumn >= 0);
                if (found) {
                    column = targetColumn;
                } else if (targetColumn <= 16383) {
                    column = 0;
                }
            }
        } else {
            column = targetColumn;
        }

        int activeRegion = this.sheetView.getActiveRegionViewID();
        int splitFreezeType = this.sheetView.getSplitFreezeType();
        // Touch moves snap a target outside the active region's visible rows or columns to its
        // first one, unless bit 8 of getSplitFreezeType is set with SplitBar.isEven(region) or bit
        // 4 with SplitBar.isAtMostOne(region).
        if (!byKey && ((splitFreezeType & 8) == 0 || !SplitBar.isEven(activeRegion))
                && ((4 & splitFreezeType) == 0 || !SplitBar.isAtMostOne(activeRegion))) {
            if (rowDelta != 0) {
                int rowStart = this.sheetView.getRowStart(activeRegion);
                int rowEnd = this.sheetView.getRowEnd(activeRegion);
                if (row < rowStart || row > rowEnd) {
                    row = rowStart;
                }
            }
            if (columnDelta != 0) {
                int columnStart = this.sheetView.getColumnStart(activeRegion);
                int columnEnd = this.sheetView.getEndColumn(activeRegion);
                if (column < columnStart || column > columnEnd) {
                    column = columnStart;
                }
            }
        }
        // Only keyboard moves update savedRow and savedColumn.
        if (byKey) {
            this.savedRow = row;
            this.savedColumn = column;
        }
        this.onSizeChanged(row, column);
        result[0] = row;
        result[1] = column;
        return result;
    }

    /**
     * Moves one step beyond the run of hidden rows or columns next to the active cell, starting
     * from the far side of a merged area in the move direction, clamped to the sheet; for columns
     * the run continues while isColumnVisible reports true. Without selectOnly the result snaps to
     * a merged area's top-left and replaces the selection; with it the cell is added through
     * selectCell. Example: active row 4 with rows 5 and 6 hidden, moving down, ends on row 7.
     * Returns row and column.
     */
    public int[] moveByEndKey(boolean selectOnly, int rowDelta, int columnDelta) {
        int row = this.activeRow;
        int column = this.activeColumn;
        CellRange merged = SheetLayoutUtil.findRangeAt(this.sheetView.getActiveSheet(), this.activeRow, this.activeColumn);
        if (merged != null) {
            if (rowDelta < 0) {
                row = merged.getStartRow();
            }
            if (rowDelta > 0) {
                row = merged.getEndRow();
            }
            if (columnDelta < 0) {
                column = merged.getStartColumn();
            }
            if (columnDelta > 0) {
                column = merged.getEndColumn();
            }
        }
        int newColumn = 16383;
        int newRow = 1048575;
        if (rowDelta == 1 || rowDelta == -1) {
            Sheet sheet = this.sheetView.getActiveSheet();
            while (true) {
                int next = row + rowDelta;
                if (next < 0 || next > 1048575 || !sheet.isRowHidden(next)) {
                    break;
                }
                row = next;
            }
        } else if (columnDelta == 1 || columnDelta == -1) {
            Sheet sheet = this.sheetView.getActiveSheet();
            while (true) {
                int next = column + columnDelta;
                if (next < 0 || next > 16383 || !sheet.isColumnVisible(next)) {
                    break;
                }
                column = next;
            }
        }
        int nextRow = row + rowDelta;
        int nextColumn = column + columnDelta;
        if (nextRow < 0) {
            newRow = 0;
        } else if (nextRow <= 1048575) {
            newRow = nextRow;
        }
        if (nextColumn < 0) {
            newColumn = 0;
        } else if (nextColumn <= 16383) {
            newColumn = nextColumn;
        }
        if (!selectOnly) {
            CellRange area = SheetLayoutUtil.findRangeAt(this.sheetView.getActiveSheet(), newRow, newColumn);
            if (area != null) {
                newRow = area.getStartRow();
                newColumn = area.getStartColumn();
            }
            this.activeRow = newRow;
            this.activeColumn = newColumn;
            this.selectRange(newRow, newColumn, newRow, newColumn, true, false, 8);
            this.setActiveCell(newRow, newColumn);
        } else {
            this.selectCell(newRow, newColumn, true);
        }
        return new int[]{newRow, newColumn};
    }

    /**
     * Repaints the union of every cached box and selectionRect, padded by 9 px before and 7 px
     * after, passing byte 3 to onModelChanged. Nothing happens without cached boxes.
     */
    public void invalidateSelection() {
        com.android.a.a.ae[] bounds = this.cachedRects;
        if (bounds != null && bounds.length != 0) {
            int length = bounds.length;
            int maxX = -1;
            int maxY = -1;
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            // the last pass (index -1) covers the drag rectangle
            while (true) {
                int i = length - 1;
                if (length < 0) {
                    break;
                }
                com.android.a.a.ae rect;
                if (i < 0) {
                    rect = this.selectionRect;
                } else {
                    rect = this.cachedRects[i];
                }
                if (rect != null) {
                    if (minX > rect.a) {
                        minX = rect.a;
                    }
                    if (minY > rect.b) {
                        minY = rect.b;
                    }
                    int right = rect.a + rect.c;
                    if (maxX < right) {
                        maxX = right;
                    }
                    int bottom = rect.b + rect.d;
                    if (maxY < bottom) {
                        maxY = bottom;
                    }
                }
                length = i;
            }
            if (minX != Integer.MAX_VALUE) {
                this.sheetView.onModelChanged(this.sheetView.getActiveRegionViewID(), minX - 9, minY - 9,
                        maxX - minX + 16, maxY - minY + 16, (byte) 3);
            }
        }
    }

    /**
     * Replaces the active range with one spanning from the active cell to (row, column), grown
     * over merges. Targets outside the sheet are ignored; with no active cell yet, the target cell
     * is selected alone.
     */
    public void extendSelectionTo(int row, int column, int flag) {
        if (row >= 0 && column >= 0 && row <= 1048575 && column <= 16383) {
            int anchor = this.activeRow;
            if (anchor == -1 && this.activeColumn == -1) {
                this.selectCell(row, column, true);
                return;
            }
            this.selectRange(anchor, this.activeColumn, row, column, true, true, flag);
        }
    }

    /**
     * Adds a whole-row (type 0) or whole-column (type 1) range for header index. A merged area
     * spanning every column, or every row, and holding the index widens the range to that area.
     * The active cell goes on region 0's first row past hidden rows and its first column past
     * those isColumnVisible reports true, moved along the line by nextFreeIndex when it sits in a
     * multi-cell merged area. The document is marked dirty.
     */
    public void selectHeader(int index, int type, boolean fireListeners) {
        if (index < 0) {
            return;
        }
        if (type == 0 && index > 1048575 || type == 1 && index > 16383) {
            return;
        }
        Sheet sheet = this.sheetView.getActiveSheet();
        int firstRow = this.sheetView.getRowStart(0);
        int firstColumn = this.sheetView.getColumnStart(0);
        for (; sheet.isRowHidden(firstRow) && firstRow < 1048575; firstRow++) {
        }
        for (; sheet.isColumnVisible(firstColumn) && firstColumn < 16383; firstColumn++) {
        }
        CellRange merged = null;
        Vector<CellRange> areas = sheet.getMergeAreas();
        int start = index;
        boolean expanded;
        if (areas != null && areas.size() != 0) {
            expanded = false;
            for (int i = areas.size() - 1; i >= 0; i--) {
                CellRange area = areas.get(i);
                int areaStartRow = area.getStartRow();
                int areaStartColumn = area.getStartColumn();
                int areaEndRow = area.getEndRow();
                int areaEndColumn = area.getEndColumn();
                if (type == 0) {
                    if (area.contains(index, firstColumn)) {
                        merged = new CellRange(area);
                    }
                    // Example: selecting row 5 while rows 4-6 are merged across all columns gives
                    // rows 4-6 with expanded true.
                    if (areaStartColumn == 0 && areaEndColumn == 16383 && index <= areaEndRow && index >= areaStartRow) {
                        start = areaStartRow;
                        expanded = index > areaStartRow;
                        if (index < areaEndRow) {
                            index = areaEndRow;
                            expanded = true;
                        }
                        break;
                    }
                } else if (type == 1) {
                    if (area.contains(firstRow, index)) {
                        merged = new CellRange(area);
                    }
                    if (areaStartRow == 0 && areaEndRow == 1048575 && index <= areaEndColumn && index >= areaStartColumn) {
                        start = areaStartColumn;
                        expanded = index > areaStartColumn;
                        if (index < areaEndColumn) {
                            index = areaEndColumn;
                            expanded = true;
                        }
                        break;
                    }
                }
            }
        } else {
            expanded = true;
        }

        com.android.a.a.ae bounds;
        if (type == 0) {
            this.activeRow = start;
            this.activeColumn = firstColumn;
            // When that walk runs past the last column, the active cell returns to the first
            // column and the range instead covers the merged area's rows.
            if (merged != null && merged.getStartRow() != merged.getEndRow() && !expanded
                    && (this.activeColumn = this.nextFreeIndex(areas, this.activeRow, this.activeColumn, false)) > 16383) {
                this.activeColumn = firstColumn;
                if (merged != null) {
                    int mergedStart = merged.getStartRow();
                    index = merged.getEndRow();
                    if (start > mergedStart) {
                        this.activeRow = mergedStart;
                        start = mergedStart;
                    }
                }
            }
            // The box runs from row start's top in region 0 across the full content width down to
            // the bottom of row index.
            bounds = this.sheetView.getCellBounds(0, start, 0, false);
            bounds.c = this.getTotalWidth();
            if (start != index) {
                com.android.a.a.ae end = this.sheetView.getCellBounds(0, index, 0, false);
                bounds.d = end.b + end.d - bounds.b;
            }
        } else {
            if (type != 1) {
                return;
            }
            this.activeRow = firstRow;
            this.activeColumn = start;
            if (merged != null && merged.getStartColumn() != merged.getEndColumn() && !expanded
                    && (this.activeRow = this.nextFreeIndex(areas, this.activeRow, this.activeColumn, true)) > 1048575) {
                this.activeRow = firstRow;
                if (merged != null) {
                    int mergedStart = merged.getStartColumn();
                    index = merged.getEndColumn();
                    if (start > mergedStart) {
                        this.activeColumn = mergedStart;
                        start = mergedStart;
                    }
                }
            }
            // For columns the box runs from column start across to the far side of column index,
            // with the full content height.
            bounds = this.sheetView.getCellBounds(0, 0, start, false);
            bounds.d = this.getTotalHeight();
            if (start != index) {
                com.android.a.a.ae end = this.sheetView.getCellBounds(0, 0, index, false);
                bounds.c = end.a + end.c - bounds.a;
            }
        }
        this.sheetView.getModel().getParent().setDirty(true);
        if (type == 0) {
            this.selectionHelper.addRangeAt(new CellRange(start, 0, index, 16383),
                    new com.android.a.a.ae(bounds.a, bounds.b, bounds.c, bounds.d), this.activeRow, this.activeColumn, 0);
        } else {
            this.selectionHelper.addRangeAt(new CellRange(0, start, 1048575, index),
                    new com.android.a.a.ae(bounds.a, bounds.b, bounds.c, bounds.d), this.activeRow, this.activeColumn, 0);
        }
        this.refreshSelection(fireListeners);
    }

    /**
     * Moves the active cell left by the active range's first column through moveSelection, the
     * boolean being its extend argument.
     */
    public void scrollColumns(boolean fireListeners) {
        if (this.selections.length > 0) {
            this.moveSelection(0, 0 - this.selections[this.selectIndex].getStartColumn(), fireListeners);
        }
    }

    /**
     * Called before a drag to decide what is being dragged; only a single range can be dragged.
     * Outside handle mode the dots are tested; in handle mode the four arrows are, except for a
     * drag range over all rows or all columns. Sets dragHandle, 0 for no hit, and returns whether
     * something was hit.
     */
    public boolean hitTest(int x, int y) {
        if (this.selections.length != 1) {
            this.dragHandle = 0;
            return false;
        }
        if (!this.handleFlag) {
            if (this.hitTestHandle(x, y)) {
                return true;
            }
            this.dragHandle = 0;
            return false;
        }
        if (this.dragRange.getStartRow() == 0 && this.dragRange.getEndRow() == 1048575
                || this.dragRange.getStartColumn() == 0 && this.dragRange.getEndColumn() == 16383) {
            this.dragHandle = 0;
            return false;
        }
        com.android.a.a.ac point = SheetLayoutUtil.getCellViewOffset(this.sheetView, x, y);
        int px = point.x;
        int py = point.y;
        ObjectLayout sheetViewModel = this.sheetView.getSheetViewModel();
        // The point is moved into content space by the layout offsets, matching the space the
        // boxes are in.
        if (sheetViewModel != null) {
            px += sheetViewModel.getOffsetX();
            py += sheetViewModel.getOffsetY();
        }
        this.loadHandleDrawables();
        int width = this.leftHandle.getBounds().width();
        int height = this.leftHandle.getBounds().height();
        com.android.a.a.ae rect = new com.android.a.a.ae(this.rects[0]);
        if (new com.android.a.a.ae(rect.a - 10 - width, rect.b + (rect.d - height) / 2, width, height).contains(px, py)) {
            this.setHandleMode(true);
            this.dragHandle = 4;
            return true;
        }
        if (new com.android.a.a.ae(rect.a + (rect.c - width) / 2, rect.b - 10 - height, width, height).contains(px, py)) {
            this.setHandleMode(true);
            this.dragHandle = 1;
            return true;
        }
        if (new com.android.a.a.ae(rect.a + rect.c + 10, rect.b + (rect.d - height) / 2, width, height).contains(px, py)) {
            this.setHandleMode(true);
            this.dragHandle = 2;
            return true;
        }
        if (new com.android.a.a.ae(rect.a + (rect.c - width) / 2, rect.b + rect.d + 10, width, height).contains(px, py)) {
            this.setHandleMode(true);
            this.dragHandle = 3;
            return true;
        }
        this.dragHandle = 0;
        return false;
    }

    public SelectionModel getSelectionModel() {
        return this.selectionHelper;
    }

    /**
     * Replaces the active range with whole rows (type 0) or whole columns (type 1) from the active
     * cell's line to index. With no active cell it falls back to selectHeader.
     */
    public void extendHeaderSelection(int index, int type, boolean fireListeners) {
        if (index < 0) {
            return;
        }
        if (type == 0 && index > 1048575 || type == 1 && index > 16383) {
            return;
        }
        if (this.activeRow == -1 && this.activeColumn == -1) {
            this.selectHeader(index, type, fireListeners);
            return;
        }
        Vector<CellRange> areas = this.sheetView.getActiveSheet().getMergeAreas();
        boolean reversedRow;
        boolean reversedColumn;
        int startRow;
        int startColumn;
        if (type == 0) {
            startRow = this.activeRow;
            // Ends are put in order; reversedRow records that index was above the active row.
            if (startRow > index) {
                reversedRow = true;
                int temp = startRow;
                startRow = index;
                index = temp;
            } else {
                reversedRow = false;
            }
            // A merged area holding the far end in the active column and starting at or above
            // startRow pushes the far end to the area's last row.
            if (areas != null) {
                int size = areas.size();
                while (true) {
                    int i = size - 1;
                    if (size <= 0) {
                        break;
                    }
                    CellRange area = areas.get(i);
                    if (area.contains(index, this.activeColumn)) {
                        if (startRow >= area.getStartRow()) {
                            int endRow = area.getEndRow();
                            if (index < endRow) {
                                index = endRow;
                            }
                        }
                        break;
                    }
                    size = i;
                }
            }
            reversedColumn = false;
            startColumn = 0;
        } else {
            if (type != 1) {
                return;
            }
            startColumn = this.activeColumn;
            startRow = 0;
            reversedRow = false;
            if (startColumn > index) {
                reversedColumn = true;
                int temp = startColumn;
                startColumn = index;
                index = temp;
            } else {
                reversedColumn = false;
            }
        }
        // Every merged area covering the full other axis and holding the whole span is absorbed:
        // the span widens to the area's first and last line, and the scan repeats after a change.
        // In a reversed span, a far end inside such an area first moves to its last line.
        if (areas != null && areas.size() != 0) {
            boolean repeat = true;
            while (repeat) {
                repeat = false;
                for (int i = areas.size() - 1; i >= 0; i--) {
                    CellRange area = areas.get(i);
                    int areaStartRow = area.getStartRow();
                    int areaStartColumn = area.getStartColumn();
                    int areaEndRow = area.getEndRow();
                    int areaEndColumn = area.getEndColumn();
                    if (type == 0) {
                        if (areaStartColumn != 0 || areaEndColumn != 16383) {
                            continue;
                        }
                        if (reversedRow && index < areaEndRow && index >= areaStartRow) {
                            index = areaEndRow;
                        }
                        if (startRow > areaEndRow || index < areaStartRow || startRow < areaStartRow || index > areaEndRow) {
                            continue;
                        }
                        if (startRow > areaStartRow) {
                            startRow = areaStartRow;
                            repeat = true;
                        }
                        if (index >= areaEndRow) {
                            continue;
                        }
                        index = areaEndRow;
                    } else {
                        if (type != 1 || areaStartRow != 0 || areaEndRow != 1048575) {
                            continue;
                        }
                        if (reversedColumn && index < areaEndColumn && index >= areaStartColumn) {
                            index = areaEndColumn;
                        }
                        if (startColumn > areaEndColumn || index < areaStartColumn || startColumn < areaStartColumn
                                || index > areaEndColumn) {
                            continue;
                        }
                        if (startColumn > areaStartColumn) {
                            startColumn = areaStartColumn;
                            repeat = true;
                        }
                        if (index >= areaEndColumn) {
                            continue;
                        }
                        index = areaEndColumn;
                    }
                    repeat = true;
                }
            }
        }
        com.android.a.a.ae startBounds = this.sheetView.getCellBounds(0, startRow, startColumn, false);
        int x = startBounds.a;
        int y = startBounds.b;
        if (type == 0) {
            // canSelect is checked on the final span; a refusal leaves the selection unchanged.
            if (!this.canSelect(startRow, startColumn, index, 16383)) {
                return;
            }
            com.android.a.a.ae end = this.sheetView.getCellBounds(0, index, 0, false);
            int width = this.getTotalWidth();
            int height = end.b + end.d - y;
            // The box starts at the first cell in region 0 and ends at the far line's outer edge,
            // with the full content width, or height for columns.
            this.selectionHelper.replaceRange(new CellRange(startRow, startColumn, index, 16383),
                    new com.android.a.a.ae(x, y, width, height), 0);
        } else {
            if (!this.canSelect(startRow, startColumn, 1048575, index)) {
                return;
            }
            com.android.a.a.ae end = this.sheetView.getCellBounds(0, 0, index, false);
            int width = end.a + end.c - x;
            int height = this.getTotalHeight();
            this.selectionHelper.replaceRange(new CellRange(startRow, startColumn, 1048575, index),
                    new com.android.a.a.ae(x, y, width, height), 0);
        }
        this.refreshSelection(fireListeners);
    }

    /**
     * Switches handle mode. Turning it on sets dragRange to selections[0] with its box and
     * repaints; turning it off clears the box. Each real change is reported to the application
     * with the new mode.
     */
    public void setHandleMode(boolean mode) {
        if (this.handleFlag != mode) {
            this.handleFlag = mode;
            if (mode) {
                this.updateDragRange(this.sheetView.getActiveRegionViewID(), true);
                this.selectionRect = this.getRangeBounds(this.dragRange);
                this.refreshRect(this.sheetView.getActiveRegionViewID());
            } else {
                this.clearHandleRect();
            }
            YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, 10, this.handleFlag});
        }
    }

    /**
     * Grows or shrinks the active range to the next data edge, keeping the active cell as the
     * fixed corner. For each non-zero delta, when the range reaches past the active cell on the
     * side opposite the move, that edge is pulled toward the active cell; when that would cross
     * the active cell, or there is no such side, the edge on the move side is pushed out.
     * Zero-height rows and zero-width columns are stepped over. Returns the row and column of the
     * edge that moved; with no ranges the cell (0, 0) is selected.
     */
    public int[] extendToDataEdge(int rowDelta, int columnDelta) {
        int length = this.selections.length;
        int[] result = new int[2];
        if (length > 0) {
            Sheet sheet = this.sheetView.getActiveSheet();
            CellRange current = this.selections[this.selectIndex];
            int startRow = current.getStartRow();
            int startColumn = current.getStartColumn();
            int endRow = current.getEndRow();
            int endColumn = current.getEndColumn();
            Vector<CellRange> areas = this.getRangesInOrder(current);
            if (rowDelta < 0) {
                boolean fallback;
                if (this.activeRow < endRow) {
                    // Example, moving up on rows 2-9 with active row 2: when the previous content
                    // row above row 9 is 6, the range becomes rows 2-6.
                    rowDelta = SheetLayoutUtil.findPrevContentRow(sheet, endRow, this.activeColumn) - endRow;
                    int row = endRow + rowDelta;
                    if (row >= this.activeRow) {
                        for (; sheet.getRowHeight(row, false) == 0 && row > 0; row--) {
                        }
                        this.selectClamped(this.activeRow, startColumn, row, endColumn);
                        result[0] = row;
                        if (columnDelta == 0) {
                            result[1] = this.activeColumn;
                        } else {
                            result[1] = endColumn;
                        }
                        fallback = false;
                    } else {
                        fallback = true;
                    }
                } else {
                    fallback = true;
                }
                if (fallback) {
                    // Example: rows 5-5 with active row 5 and the previous content row above it at
                    // 1 give rows 1-5.
                    rowDelta = SheetLayoutUtil.findPrevContentRow(sheet, startRow, this.activeColumn) - startRow;
                    this.skipMergedIndex(endRow + rowDelta, areas, 0);
                    int row;
                    while (true) {
                        row = startRow + rowDelta;
                        if (row <= 0 || sheet.getRowHeight(row, false) != 0) {
                            break;
                        }
                        startRow--;
                    }
                    this.selectClamped(row, startColumn, this.activeRow, endColumn);
                    result[0] = row;
                    result[1] = startColumn;
                }
            } else if (rowDelta > 0) {
                boolean fallback;
                if (this.activeRow > startRow) {
                    rowDelta = SheetLayoutUtil.getNextDataRow(sheet, startRow, this.activeColumn) - startRow;
                    int row = this.skipMergedIndex(startRow + rowDelta, areas, 2);
                    if (row <= this.activeRow) {
                        for (; sheet.getRowHeight(row, false) == 0 && row < 1048575; row++) {
                        }
                        this.selectClamped(row, startColumn, this.activeRow, endColumn);
                        result[0] = row;
                        result[1] = startColumn;
                        fallback = false;
                    } else {
                        fallback = true;
                    }
                } else {
                    fallback = true;
                }
                if (fallback) {
                    // Moving down pushes the bottom edge to the next data row, capped at the last
                    // row, after first trying to pull the top edge down to the active row.
                    rowDelta = SheetLayoutUtil.getNextDataRow(sheet, endRow, this.activeColumn) - endRow;
                    if (endRow + rowDelta > 1048575) {
                        rowDelta = 1048575 - endRow;
                    }
                    int row;
                    while (true) {
                        row = endRow + rowDelta;
                        if (row >= 1048575 || sheet.getRowHeight(row, false) != 0) {
                            break;
                        }
                        endRow++;
                    }
                    this.selectClamped(this.activeRow, startColumn, row, endColumn);
                    result[0] = row;
                    if (columnDelta == 0) {
                        result[1] = startColumn;
                    } else {
                        result[1] = endColumn;
                    }
                }
            }
            if (columnDelta < 0) {
                int column;
                boolean fallback;
                // Columns work the same way, with skipMergedIndex directions 1 and 3 keeping a
                // pulled edge off the inside of a merged area.
                if (this.activeColumn < endColumn && (column = this.skipMergedIndex(
                        SheetLayoutUtil.findPrevContentColumn(sheet, this.activeRow, endColumn) - endColumn + endColumn,
                        areas, 1)) >= this.activeColumn) {
                    for (; sheet.getColumnWidth(column, false) == 0 && column > 0; column--) {
                    }
                    this.selectClamped(startRow, this.activeColumn, endRow, column);
                    result[1] = column;
                    if (rowDelta == 0) {
                        result[0] = this.activeRow;
                    } else {
                        result[0] = endRow;
                    }
                    fallback = false;
                } else {
                    fallback = true;
                }
                if (fallback) {
                    int delta = SheetLayoutUtil.findPrevContentColumn(sheet, this.activeRow, startColumn) - startColumn;
                    this.skipMergedIndex(endColumn + delta, areas, 1);
                    int col;
                    while (true) {
                        col = startColumn + delta;
                        if (col <= 0 || sheet.getColumnWidth(col, false) != 0) {
                            break;
                        }
                        startColumn--;
                    }
                    this.selectClamped(startRow, col, endRow, this.activeColumn);
                    result[1] = col;
                    result[0] = startRow;
                }
            } else if (columnDelta > 0) {
                int column;
                boolean fallback;
                if (this.activeColumn > startColumn && (column = this.skipMergedIndex(startColumn
                        + (SheetLayoutUtil.getNextDataColumn(sheet, this.activeRow, startColumn) - startColumn),
                        areas, 3)) <= this.activeColumn) {
                    for (; sheet.getColumnWidth(column, false) == 0 && column < 16383; column++) {
                    }
                    this.selectClamped(startRow, column, endRow, this.activeColumn);
                    result[1] = column;
                    result[0] = startRow;
                    fallback = false;
                } else {
                    fallback = true;
                }
                if (fallback) {
                    int delta = SheetLayoutUtil.getNextDataColumn(sheet, this.activeRow, endColumn) - endColumn;
                    if (endColumn + delta > 16383) {
                        delta = 16383 - endColumn;
                    }
                    int col;
                    while (true) {
                        col = endColumn + delta;
                        if (col >= 16383 || sheet.getColumnWidth(col, false) != 0) {
                            break;
                        }
                        endColumn++;
                    }
                    this.selectClamped(startRow, this.activeColumn, endRow, col);
                    result[1] = col;
                    if (rowDelta == 0) {
                        result[0] = this.activeRow;
                    } else {
                        result[0] = endRow;
                    }
                }
            }
            // The active cell is finally set on the model again, notifying listeners.
            this.setActiveCell(this.activeRow, this.activeColumn);
        } else {
            this.onSizeChanged(0, 0);
        }
        return result;
    }

    /**
     * Asks the model to notify its listeners; nothing local changes.
     */
    public void update() {
        this.selectionHelper.notifyChanged();
    }

    /**
     * Grows or shrinks the active range one step with the active cell as the fixed corner: the
     * edge away from the active cell moves, and when the range has no extent on that side the edge
     * on the move side grows instead. Steps skip merged areas and hidden lines. Returns the row
     * and column of the edge that moved, or null when the new line would hold a locked cell, so
     * callers must handle null.
     */
    public int[] extendSelectionBy(int rowDelta, int columnDelta) {
        int length = this.selections.length;
        int[] result = new int[2];
        Sheet sheet = this.sheetView.getActiveSheet();
        if (length > 0) {
            CellRange current = this.selections[this.selectIndex];
            int startRow = current.getStartRow();
            int startColumn = current.getStartColumn();
            int endRow = current.getEndRow();
            int endColumn = current.getEndColumn();
            Vector<CellRange> areas = this.getRangesInOrder(current);
            if (rowDelta != 0) {
                // A range over all rows whose active row is at neither end is not changed by a
                // vertical step; region 0's first row and column are returned instead.
                if (startRow == 0 && endRow == 1048575) {
                    int row = this.activeRow;
                    if (row != startRow && row != endRow) {
                        result[0] = this.sheetView.getRowStart(0);
                        result[1] = this.sheetView.getColumnStart(0);
                        return result;
                    }
                }
                if (rowDelta < 0) {
                    // Example, moving up: rows 3-6 with active row 3 give edge 5, not below the
                    // active row, so the bottom shrinks to 5; with active row 6 the edge 5 is
                    // below it, so the top grows to row 2.
                    int edge = this.skipMergedIndex(endRow + rowDelta, areas, 0);
                    if (edge < this.activeRow) {
                        int row;
                        for (row = rowDelta + startRow; row > 0 && sheet.isRowHidden(row); row--) {
                        }
                        // If the rows above are hidden all the way to row 0 nothing changes; a new
                        // row holding a locked cell refuses the step with null.
                        if (sheet.isRowHidden(row)) {
                            result[0] = startRow;
                        } else {
                            if (this.hasLockedCell(row, startColumn, row, endColumn)) {
                                return null;
                            }
                            this.selectClamped(row, startColumn, endRow, endColumn);
                            result[0] = this.selections[this.selectIndex].getStartRow();
                        }
                        result[1] = startColumn;
                    } else {
                        for (; sheet.getRowVisibility(edge) == 0 && edge > 0; edge--) {
                        }
                        this.selectClamped(startRow, startColumn, edge, endColumn);
                        result[0] = this.selections[this.selectIndex].getEndRow();
                        result[1] = endColumn;
                    }
                } else {
                    // Moving down mirrors this: the top edge moves down unless that would pass the
                    // active row, in which case the bottom grows.
                    int edge = this.skipMergedIndex(startRow + rowDelta, areas, 2);
                    if (edge > this.activeRow) {
                        int row;
                        for (row = rowDelta + endRow; row < 1048575 && sheet.isRowHidden(row); row++) {
                        }
                        if (sheet.isRowHidden(row)) {
                            result[0] = endRow;
                        } else {
                            if (this.hasLockedCell(row, startColumn, row, endColumn)) {
                                return null;
                            }
                            this.selectClamped(startRow, startColumn, row, endColumn);
                            result[0] = this.selections[this.selectIndex].getEndRow();
                        }
                        result[1] = endColumn;
                    } else {
                        for (; sheet.getRowVisibility(edge) == 0 && edge < 1048575; edge++) {
                        }
                        this.selectClamped(edge, startColumn, endRow, endColumn);
                        result[0] = this.selections[this.selectIndex].getStartRow();
                        result[1] = startColumn;
                    }
                }
            }
            // Columns work the same way; the loops that pass hidden columns here step while
            // isColumnVisible reports true.
            if (columnDelta != 0) {
                if (startColumn == 0 && endColumn == 16383) {
                    int column = this.activeColumn;
                    if (column != startColumn && column != endColumn) {
                        result[0] = this.sheetView.getRowStart(0);
                        result[1] = this.sheetView.getColumnStart(0);
                        return result;
                    }
                }
                if (columnDelta < 0) {
                    int edge = this.skipMergedIndex(endColumn + columnDelta, areas, 1);
                    if (edge < this.activeColumn) {
                        int column;
                        for (column = columnDelta + startColumn; column > 0 && sheet.isColumnVisible(column); column--) {
                        }
                        if (sheet.isColumnVisible(column)) {
                            result[1] = startColumn;
                        } else {
                            if (this.hasLockedCell(startRow, column, endRow, column)) {
                                return null;
                            }
                            this.selectClamped(startRow, column, endRow, endColumn);
                            result[1] = this.selections[this.selectIndex].getStartColumn();
                        }
                        result[0] = startRow;
                    } else {
                        for (; sheet.getColumnVisibility(edge) == 0 && edge > 0; edge--) {
                        }
                        this.selectClamped(startRow, startColumn, endRow, edge);
                        result[1] = this.selections[this.selectIndex].getEndColumn();
                        result[0] = endRow;
                    }
                } else {
                    int edge = this.skipMergedIndex(startColumn + columnDelta, areas, 3);
                    if (edge > this.activeColumn) {
                        int column;
                        for (column = columnDelta + endColumn; column < 16383 && sheet.isColumnVisible(column); column++) {
                        }
                        if (sheet.isColumnVisible(column)) {
                            result[1] = endColumn;
                        } else {
                            if (this.hasLockedCell(startRow, column, endRow, column)) {
                                return null;
                            }
                            this.selectClamped(startRow, startColumn, endRow, column);
                            result[1] = this.selections[this.selectIndex].getEndColumn();
                        }
                        result[0] = endRow;
                    } else {
                        for (; sheet.getColumnVisibility(edge) == 0 && edge < 16383; edge++) {
                        }
                        this.selectClamped(startRow, edge, endRow, endColumn);
                        result[1] = this.selections[this.selectIndex].getStartColumn();
                        result[0] = startRow;
                    }
                }
            }
            // For ranges over all rows or all columns the result takes region 0's first row or
            // column.
            if (startRow == 0 && endRow == 1048575) {
                result[0] = this.sheetView.getRowStart(0);
            }
            if (startColumn == 0 && endColumn == 16383) {
                result[1] = this.sheetView.getColumnStart(0);
            }
            // The active cell is applied to the model again, notifying listeners.
            this.setActiveCell(this.activeRow, this.activeColumn);
        }
        return result;
    }

    /**
     * Routes an arrow key by the main control's mode: jump mode goes to the data edge, extending
     * if asked, and ends jump mode; end mode 2 steps past hidden lines with moveByEndKey and marks
     * it handled; otherwise the range is extended one step or the active cell moved as a keyboard
     * move.
     */
    public int[] handleArrowKey(int rowDelta, int columnDelta, boolean extend) {
        if (MainApp.getInstance().getMainControl().getSsMainControl().isJumpMode()) {
            int[] result = extend ? this.extendToDataEdge(rowDelta, columnDelta) : this.jumpToDataEdge(rowDelta, columnDelta);
            MainApp.getInstance().getMainControl().getSsMainControl().endJumpMode();
            return result;
        }
        if (MainApp.getInstance().getMainControl().getSsMainControl().getEndMode() == 2) {
            int[] result = this.moveByEndKey(!MainApp.getInstance().getMainControl().getSsMainControl().isExtendMode(),
                    rowDelta, columnDelta);
            MainApp.getInstance().getMainControl().getSsMainControl().setEndModeHandled(true);
            return result;
        }
        if (extend) {
            return this.extendSelectionBy(rowDelta, columnDelta);
        }
        return this.moveActiveCell(rowDelta, columnDelta, true, false);
    }

    /**
     * Releases the model and drops references; afterwards the selector can't be used, since
     * methods such as getRanges and draw dereference these fields.
     */
    @Override
    public void dispose() {
        this.selectionHelper.dispose();
        this.selectionHelper = null;
        this.sheetView = null;
        this.selections = null;
        this.rects = null;
        this.selectionRect = null;
        this.dragRange = null;
        this.viewBounds = null;
        this.rangeRect = null;
    }

    /**
     * Reads the model, which can differ from the working activeRow while a selection method is
     * still running.
     */
    public int getActiveRow() {
        return this.selectionHelper.getActiveRow();
    }

    /**
     * Moves the model's active cell and notifies listeners.
     */
    public void setActiveCell(int row, int column) {
        this.setActiveCellAt(row, column, true);
    }

    /**
     * Like handleArrowKey's plain path but as a touch move, so moveActiveCell may snap into the
     * active region and savedRow and savedColumn stay untouched.
     */
    public int[] moveSelection(int rowDelta, int columnDelta, boolean extend) {
        if (extend) {
            return this.extendSelectionBy(rowDelta, columnDelta);
        }
        return this.moveActiveCell(rowDelta, columnDelta, false, false);
    }

    public int getActiveColumn() {
        return this.selectionHelper.getActiveColumn();
    }

    /**
     * Moves the active cell one step inside the selection without changing the ranges. At the end
     * of a range it continues in the next range, or the previous one when moving up or left,
     * wrapping round. Returns false when selection bit 1 is off, when there is no range, or for a
     * single cell or single merged cell; a zero delta returns true.
     */
    public boolean moveWithinSelection(int rowDelta, int columnDelta, boolean skipLocked) {
        if ((this.getSelectFlags() & 1) == 0) {
            return false;
        }
        // 0 down, 1 right, 2 up, 3 left
        int direction;
        if (rowDelta < 0) {
            direction = 2;
        } else if (rowDelta > 0) {
            direction = 0;
        } else if (columnDelta < 0) {
            direction = 3;
        } else {
            if (columnDelta <= 0) {
                return true;
            }
            direction = 1;
        }
        int length = this.selections.length;
        if (length <= 0) {
            return false;
        }
        int index = this.selectionHelper.getActiveIndex();
        CellRange range = this.selections[index];
        Sheet sheet = this.sheetView.getActiveSheet();
        boolean protectedSheet = sheet.isProtected();
        boolean wholeSheet;
        // A single unmerged cell on a protected sheet with skipLocked walks the whole sheet
        // instead, also skipping filtered rows, so the active cell reaches the next cell that
        // isn't locked.
        if (length == 1) {
            if (SheetLayoutUtil.isSingleMergedCell(this.sheetView.getActiveSheet(), range)) {
                return false;
            }
            if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
                if (!protectedSheet || !skipLocked) {
                    return false;
                }
                range = new CellRange(0, 0, sheet.getRowCount() - 1, sheet.getColumnCount() - 1);
                wholeSheet = true;
            } else {
                wholeSheet = false;
            }
        } else {
            wholeSheet = false;
        }
        boolean lockedSelectable = (sheet.getProtectionFlags() & 1) == 0;
        // attempts counts jumps to another range; once it exceeds length + 1 the method returns.
        int attempts = 1;
        while (true) {
            if (!this.moveCursor(range, direction, wholeSheet)) {
                int row;
                int column;
                if (direction != 0 && direction != 1) {
                    if (!wholeSheet) {
                        if (--index < 0) {
                            index = length - 1;
                        }
                        range = this.selections[index];
                    }
                    row = range.getEndRow();
                    column = range.getEndColumn();
                } else {
                    if (!wholeSheet) {
                        index++;
                        index %= length;
                        range = this.selections[index];
                    }
                    row = range.getStartRow();
                    column = range.getStartColumn();
                }
                attempts++;
                this.moveToNextCell(this.getRangesInOrder(range), direction, range, row, column, wholeSheet);
            }
            if (attempts > length + 1) {
                return true;
            }
            emo.style.TextStyle cell = sheet.getCellStyle(this.activeRow, this.activeColumn);
            // Locked cells are skipped; with skipLocked false they are skipped only while
            // protection bit 1 is clear.
            boolean locked = protectedSheet && cell.hasSpacingBefore;
            if (!skipLocked) {
                locked = locked && lockedSelectable;
            }
            if (!locked) {
                int oldRow = this.selectionHelper.getActiveRow();
                int oldColumn = this.selectionHelper.getActiveColumn();
                // Landing on the cell already active ends the loop with nothing to update.
                if (index == this.selectionHelper.getActiveIndex() && oldRow == this.activeRow && oldColumn == this.activeColumn) {
                    break;
                }
                if (wholeSheet) {
                    this.onSizeChanged(this.activeRow, this.activeColumn);
                    break;
                }
                // Within the same ranges the active cell moves through selectHit, given a box over
                // the old-to-new span adjusted to a+4, b+4, c-6, d-6; rects are then rebuilt from
                // cachedRects.
                com.android.a.a.ae rect = this.getRangeBounds(this.buildRange(oldRow, oldColumn, this.activeRow, this.activeColumn));
                rect.a += 4;
                rect.b += 4;
                rect.c -= 6;
                rect.d -= 6;
                this.selectionHelper.selectHit(index, this.activeRow, this.activeColumn, rect, true);
                this.updateRects(true);
                break;
            }
        }
        return true;
    }

    /**
     * Recomputes every cached box from current row heights and column widths in region 0 and
     * rebuilds rects. Ranges over all rows or all columns use the full content size on that axis.
     * Values are written into the existing cachedRects objects, so cachedRects must match
     * selections in length, as refreshSelection leaves it.
     */
    public void recomputeRects() {
        int length = this.selections.length;
        com.android.a.a.ae bounds = new com.android.a.a.ae(0, 0, 0, 0);
        for (int i = length - 1; i >= 0; i--) {
            int startRow = this.selections[i].getStartRow();
            int startColumn = this.selections[i].getStartColumn();
            bounds.a = 0;
            bounds.b = 0;
            bounds.d = 0;
            bounds.c = 0;
            bounds = this.sheetView.getCellRect(bounds, 0, startRow, startColumn, false);
            int x = bounds.a;
            int y = bounds.b;
            int endRow = this.selections[i].getEndRow();
            int endColumn = this.selections[i].getEndColumn();
            int height;
            int width;
            if (endRow == 1048575 && startRow == 0 && endColumn == 16383 && startColumn == 0) {
                height = this.getTotalHeight();
                width = this.getTotalWidth();
            } else if (endRow == 1048575 && startRow == 0) {
                height = this.getTotalHeight();
                bounds = this.sheetView.getCellBounds(0, 0, endColumn, false);
                width = bounds.a + bounds.c - x;
            } else if (endColumn == 16383 && startColumn == 0) {
                width = this.getTotalWidth();
                bounds = this.sheetView.getCellBounds(0, endRow, 0, false);
                height = bounds.b + bounds.d - y;
            } else {
                bounds = this.sheetView.getCellBounds(0, endRow, endColumn, false);
                width = bounds.a + bounds.c - x;
                height = bounds.b + bounds.d - y;
            }
            this.cachedRects[i].a = x;
            this.cachedRects[i].b = y;
            this.cachedRects[i].c = width;
            this.cachedRects[i].d = height;
        }
        this.rects = this.adjustRects(this.cachedRects, this.activeRow, this.activeColumn);
    }

    /**
     * Does nothing when the model's active cell already is (row, column); otherwise moves it there
     * and rebuilds rects.
     */
    public void setActiveCellAt(int row, int column, boolean fireListeners) {
        if (this.selectionHelper.getActiveRow() != row || this.selectionHelper.getActiveColumn() != column) {
            this.selectionHelper.selectAtPoint(row, column, fireListeners);
            this.updateRects(fireListeners);
        }
    }

    /**
     * End row of the last range in selections; 0 when there are none.
     */
    public int getLastEndRow() {
        CellRange[] ranges = this.selections;
        int length = ranges.length;
        if (length == 0) {
            return 0;
        }
        return ranges[length - 1].getEndRow();
    }

    /**
     * End column of the last range; 0 when there are none.
     */
    public int getLastEndColumn() {
        CellRange[] ranges = this.selections;
        int length = ranges.length;
        if (length == 0) {
            return 0;
        }
        return ranges[length - 1].getEndColumn();
    }

    /**
     * Last range, or a new (0,0,0,0) range when empty, so callers never get null.
     */
    public CellRange getLastRange() {
        CellRange[] ranges = this.selections;
        if (ranges != null && ranges.length > 0) {
            return ranges[ranges.length - 1];
        }
        return new CellRange(0, 0, 0, 0);
    }

    /**
     * Active range, or a new (0,0,0,0) range when selectIndex is not below the number of ranges.
     */
    public CellRange getActiveRange() {
        CellRange[] ranges = this.selections;
        if (ranges != null && ranges.length > this.selectIndex) {
            return ranges[this.selectIndex];
        }
        return new CellRange(0, 0, 0, 0);
    }

    /**
     * Reports the model's dirty state.
     */
    public boolean isSelecting() {
        return this.selectionHelper.isDirty();
    }

    /**
     * Start row of the last range; 0 when there are none.
     */
    public int getLastStartRow() {
        CellRange[] ranges = this.selections;
        int length = ranges.length;
        if (length == 0) {
            return 0;
        }
        return ranges[length - 1].getStartRow();
    }

    /**
     * Start column of the last range; 0 when there are none.
     */
    public int getLastStartColumn() {
        CellRange[] ranges = this.selections;
        int length = ranges.length;
        if (length == 0) {
            return 0;
        }
        return ranges[length - 1].getStartColumn();
    }

    /**
     * Reads the model rather than the local copy, so it reflects changes not yet pulled in by
     * refreshSelection.
     */
    public CellRange[] getRanges() {
        return this.selectionHelper.getCellRanges();
    }

    /**
     * Clears the model and the local copies without notifying; callers add the new ranges and
     * notify afterwards.
     */
    public void clearDrag() {
        this.selectionHelper.clear();
        this.clearSelection(false);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Drops selection bits 0x30a (512, 256, 8 and 2) and, when a handle box exists, repaints its
     * area and zeroes it. The bits go first so refreshRect doesn't add its 6 px widening.
     */
    public void clearHandleRect() {
        this.selectFlags &= ~0x30a;
        com.android.a.a.ae rect = this.selectionRect;
        if (rect != null && rect.c > 0) {
            this.refreshRect(this.drawRow);
            this.selectionRect.setBounds(0, 0, 0, 0);
        }
    }

    /**
     * Tests the active range, so at least one range must exist.
     */
    public boolean isWholeSheetSelected() {
        return this.selections[this.selectIndex].getStartColumn() == 0
                && this.selections[this.selectIndex].getEndColumn() == 16383
                && this.selections[this.selectIndex].getStartRow() == 0
                && this.selections[this.selectIndex].getEndRow() == 1048575;
    }

    /**
     * True for any active range over all columns, including the whole sheet.
     */
    public boolean isWholeRowSelected() {
        return this.selections[this.selectIndex].getStartColumn() == 0
                && this.selections[this.selectIndex].getEndColumn() == 16383;
    }

    /**
     * True for any active range over all rows, including the whole sheet.
     */
    public boolean isWholeColumnSelected() {
        return this.selections[this.selectIndex].getStartRow() == 0
                && this.selections[this.selectIndex].getEndRow() == 1048575;
    }

    /**
     * On a protected sheet whose protection bit 1 is clear, bit 1 is removed, which stops onTouch,
     * draw and moveWithinSelection from acting.
     */
    public int getSelectFlags() {
        Sheet sheet = this.sheetView.getActiveSheet();
        if (sheet.isProtected() && (sheet.getProtectionFlags() & 1) == 0) {
            return this.selectFlags & ~1;
        }
        return this.selectFlags;
    }

    /**
     * -1 tells moveActiveCell that no saved keyboard cell exists.
     */
    public void resetSavedCell() {
        this.savedRow = -1;
        this.savedColumn = -1;
    }

    // ---- the names the sheet view, touch handler, headers and key navigator use ----

    public void select(CellRange range, int flag) {
        // Replaces the selection with range, its top-left active, using flag.
        this.selectRangeOf(range, flag);
    }

    public void select(CellRange range, boolean fireListeners) {
        // Replaces the selection with range using flag 8.
        this.setSelectedRange(range, fireListeners);
    }

    public void setActive(boolean active) {
        // Sets the value isActive reports; onTouch also writes it on down and up.
        this.active = active;
    }

    public void moveTo(int row, int column) {
        // Adds the cell as a range through selectCell, notifying listeners.
        this.selectCell(row, column, true);
    }

    /** Grows the current range by the given rows and columns. */
    public int[] extendTo(int rowDelta, int columnDelta) {
        // Returns null when extendSelectionBy refuses a step onto a locked cell.
        return this.extendSelectionBy(rowDelta, columnDelta);
    }

    public void finishSelection() {
        // Pulls the model's state into the local copies and notifies listeners.
        this.refreshSelection(true);
    }

    public void clear() {
        // Empties the local copies and notifies, leaving the model's ranges in place.
        this.clearSelection(true);
    }

    /** The anchor cell of the selection, row then column. */
    public int[] getAnchor() {
        // Returns anchorRow and anchorColumn, which onTouchDrag sets and touch down and up reset
        // to -1; resetAnchor copies the active cell into them.
        return new int[]{this.anchorRow, this.anchorColumn};
    }

    public void resetAnchor() {
        // Copies the active cell into the anchor and forgets the saved keyboard cell.
        this.anchorRow = this.activeRow;
        this.anchorColumn = this.activeColumn;
        this.resetSavedCell();
    }

    public void setPointsVisible(boolean visible) {
        // Sets showSelection, which gates all painting in draw, not only the dots.
        this.showSelection = visible;
    }

    public void hide() {
        // Stops all selection painting until showSelection is set again.
        this.showSelection = false;
    }

    /** Add mode: grows the range keeping its anchor, or else moves the active cell. */
    public int[] extendBy(boolean keepAnchor, int rowDelta, int columnDelta) {
        // keepAnchor picks extendSelectionBy, which can return null; otherwise the active cell
        // moves as a keyboard move.
        if (keepAnchor) {
            return this.extendSelectionBy(rowDelta, columnDelta);
        }
        return this.moveActiveCell(rowDelta, columnDelta, true, false);
    }
}
