package emo.ss.embed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;

import com.android.a.a.ac;
import com.android.a.a.e.w;
import com.android.a.a.j;

import emo.book.model.BaseTableView;
import emo.book.model.CellAttribute;
import emo.book.model.ControlObject;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.STWord;
import emo.simpletext.control.STWordCache;
import emo.simpletext.control.SimpleTextInputConnection;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.cell.paint.BorderDrawer;
import emo.ss.cell.paint.CellMediator;
import emo.ss.explain.CellGrid;
import emo.ss.layout.LayoutUtil;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.pivot2.DragHintPainter;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.i.render.PreviewRenderer;
import emo.ss.render.SheetPainter;
import java.util.Vector;

/*
 * Spreadsheet view: draws the sheet panes and hosts the editing components of one sheet.
 */
public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener,
        View.OnTouchListener, w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener, FunctionHandler,
        TextDocumentListener, SelectionListener, Runnable {
    private int pendingRow;
    private float baseZoom;
    private int viewMode;
    private boolean disposed;
    private com.android.a.a.d.a touchHelper;
    private UndoEditManager document;
    private STWord mCellWord;
    private UndoEditManager backupDocument;
    private SheetPainter cellRenderer;
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private FontGraphics fontGraphics;
    private Bitmap backBitmap;
    private Canvas backCanvas;
    private int contentWidth;
    private int contentHeight;
    private boolean hasFrozenLeft;
    private boolean hasFrozenTop;
    private boolean hasBottomPane;
    private boolean bottomEdgeVisible;
    private CellMediator mediator;
    private BorderDrawer borderDrawer;
    private CellAttribute scrollController2;
    private BaseTableView layoutHelper;
    private PresentationModel mShapeModel;
    private int[] formulaSelectSheets;
    private VChart chartView;
    private int mScratchUpF;
    private int mScratchUpG;
    private int leftOffsetX;
    private int leftOffsetY;
    private int bottomOffsetX;
    private int bottomOffsetY;
    private int bottomEdgeOffsetX;
    private int bottomEdgeOffsetY;
    private int mScratchUpV;
    private int mScratchUpW;
    private int leftSrcX;
    private int leftSrcY;
    private int bottomSrcX;
    private int mScratchLowP;
    private int mScratchLowQ;
    private int leftScrollX;
    private int bufferState;
    private int bottomScrollX;
    private int bottomScrollY;
    private int mScratchLowV;
    private int mScratchLowW;
    private SimpleTextInputConnection caretHelper;
    private int bottomSrcY;
    private int bottomEdgeSrcX;
    private int bottomEdgeSrcY;
    private boolean mHoldScroll;
    private boolean mFlinging;
    private long lastRedrawTime;
    protected CellGrid sheetModel2;
    protected Window hostWindow;
    protected Rect globalRect;
    private ScaleCacheSS scaleCache;
    /**
     * pendingRow2 and pendingScrollY collect X and Y scroll not yet applied. mPendingColumn and
     * pendingRow hold the clamped amounts currently being applied. All four are changed only while
     * holding the view's monitor.
     */
    private int pendingRow2;
    private int pendingScrollY;
    private int mPendingColumn;
    // Posts a redraw request (message 12345) to the worker thread.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp app = MainApp.getInstance();
            if (app != null && !app.willDispose()) {
                ThreadWorker worker = SheetView.this.worker;
                if (worker != null) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    public boolean dataChanged = false;
    protected boolean ignoreInput = false;
    private int mouseInt = -1;
    private Paint mGridPaint = new Paint();
    private Rect frozenLeftRect = new Rect();
    private Rect frozenTopLeftRect = new Rect();
    private Rect bottomLeftBounds = new Rect();
    private Rect bottomEdgeRect = new Rect();
    private Rect mTempRect5 = new Rect();
    private Rect leftPaneClip = new Rect();
    private Rect bottomLeftRect = new Rect();
    private Rect bottomRightRect = new Rect();
    private ac scratchPointA = new ac();
    private ac scratchPointB = new ac();
    private j scratchSize = new j();
    private com.android.a.a.ae scratchRect = new com.android.a.a.ae();
    /**
     * -1 means the handle is not shown.
     */
    private int bottomHandleX = -1;
    private int bottomHandleY = -1;
    private int columnPointerX = -1;
    private int columnHeaderCenter = -1;
    private int drawMargin;
    public Drawable leftHandle;
    public Drawable leftDrawable;
    public Drawable mArrowUp;
    public Drawable background;
    private Drawable backgroundDrawable;
    private RefreshCallback mCacheCallback;
    private ThreadWorker worker;
    private MessageHandler mMessageHandler;
    private int[] anchorOffsets;
    private Workbook workbook;
    private int activeSheetIndex;
    private BaseTableView activeSheet;
    private ObjectLayout sheetModel;
    private SelectionBox cellEditorState;
    private RowHeaderBean rowHeader2;
    private ColumnHeader colHeader;
    private CellSelector cellCursor;
    private SelectionManager selectRange;
    private SheetTouchHandler scrollController;
    private FormulaTracer auditingListener;
    private SheetLayout chartHost;
    private SheetTabBar tabBar;
    private SheetEventHandler chartLayer;
    private SplitBar hSplitDivider;
    private SplitBar vSplitDivider;
    private GestureDetector gestureDetector;

    class RefreshCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Only message 12345 is handled here. Returning false for any other lets the Handler
            // process it normally.
            if (msg.what != 12345) {
                return false;
            }
            // Pending deltas are shared with dispatchDraw on the UI thread, so they are read and
            // cleared under the view's monitor. The deltas are clamped to the scrollable range,
            // applied, and then zeroed so the same scroll is not applied twice.
            synchronized (SheetView.this) {
                SheetView.this.dataChanged = true;
                SheetView.this.mPendingColumn = SheetView.this.scrollController.clampScrollX(SheetView.this.pendingRow2);
                SheetView.this.pendingRow = SheetView.this.scrollController.clampScrollY(SheetView.this.pendingScrollY);
                SheetView.this.scrollController.scrollView(SheetView.this.mPendingColumn, SheetView.this.pendingRow);
                SheetView.this.pendingRow2 = 0;
                SheetView.this.pendingScrollY = 0;
            }
            // A null obj means a full redraw. refreshTask always sends Boolean.TRUE.
            boolean layoutOnly = msg.obj != null ? ((Boolean) msg.obj).booleanValue() : false;
            // Runs outside the lock so dispatchDraw is not blocked for the length of the redraw.
            SheetView.this.redrawAsync(layoutOnly);
            // The applied amounts are cleared only after the buffers hold the new position;
            // otherwise the panes would be shifted twice.
            synchronized (SheetView.this) {
                SheetView.this.mPendingColumn = 0;
                SheetView.this.pendingRow = 0;
                SheetView.this.resetScrollState();
            }
            SheetView.this.dataChanged = true;
            SheetView.this.postInvalidate();
            return true;
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            // Only what 1 and 2 are valid; any other value throws. obj must be an Integer for
            // both.
            if (what != 1) {
                if (what != 2) {
                    throw new RuntimeException("Unknown message " + message);
                }
                SheetView.this.handleSecondaryRequest(((Integer) message.obj).intValue(), message.arg1, message.arg2);
            } else {
                SheetView.this.handlePrimaryRequest(((Integer) message.obj).intValue(), message.arg1, message.arg2);
            }
        }
    }

    public int getZoomedRowHeight(int row) {
        return this.activeSheet.getRowHeight(row, this.baseZoom);
    }

    public int sumRowHeights(int startRow, int endRow) {
        // Rows past 16383 are not summed. The range is inclusive, so startRow greater than endRow
        // gives 0. Rows 2..4 give the heights of rows 2, 3 and 4.
        if (endRow > 16383) {
            endRow = 16383;
        }
        int height = 0;
        int i = startRow;
        while (i <= endRow) {
            height += getRowHeight(i);
            i++;
        }
        return height;
    }

    public int getPaneRowPosition(int flag, int y, boolean v) {
        if (y < 0) {
            return 0;
        }
        // y is capped at 1048576, so y << 1 cannot overflow.
        if (y > 1048576) {
            y = 1048576;
        }
        // With v set, panes 2 and 3 start below the split; the header size is added when either of
        // the two low flag bits is set. Other panes start at the view Y. With v clear,
        // getRowSpan(flag) is used.
        int rows = v ? (flag == 2 || flag == 3) ? getSplitY() + ((this.sheetModel.getFlagBits() & 3) != 0 ? emo.ui.sizes.SheetSizes.fontSize : 0) : getViewY() : getRowSpan(flag);
        int startOffset = getCellFlags(flag);
        // Panes 0 and 1 use anchorOffsets slots 6 and 7; panes 2 and 3 use slots 15 and 16. Each
        // pair is the anchor index followed by its pixel offset.
        int posFlag = flag < 2 ? 6 : 15;
        // anchorOffsets caches the last computed row and its offset, so nearby lookups start from there
        int adjusted = this.anchorOffsets[posFlag];
        int offset = 0;
        // The cached anchor is reused only when it is at or past startOffset and y lies nearer the
        // anchor than startOffset. For example, with startOffset 0 and anchor 100, y 40 gives 80 <
        // 100, so the walk restarts from 0. For y 60, 120 >= 100, so the sizes of 60..99 are
        // subtracted from the cached offset.
        if (adjusted < startOffset || (y << 1) < adjusted + startOffset) {
            adjusted = startOffset;
        } else {
            offset = this.anchorOffsets[posFlag + 1];
        }
        if (y > adjusted) {
            offset += getColumnsWidth(adjusted, y - 1);
        } else if (y < adjusted) {
            offset -= getColumnsWidth(y, adjusted - 1);
        }
        // The cache is not updated for y at or below startOffset, or when y equals the anchor.
        if (y > startOffset && y != adjusted) {
            this.anchorOffsets[posFlag] = y;
            this.anchorOffsets[posFlag + 1] = offset;
        }
        return rows + offset;
    }

    /**
     * Drops any queued refreshTask before posting it again, so at most one copy is waiting on the
     * UI queue. Queued 12345 messages are also removed. A fresh one is sent straight to the worker
     * only when at least 50 ms have passed since lastRedrawTime. It carries no obj, so
     * RefreshCallback treats it as a full redraw (layoutOnly false).
     */
    public void onPause() {
        removeCallbacks(refreshTask);
        post(refreshTask);
        Handler handler = this.worker.getHandler();
        handler.removeMessages(12345);
        if (SystemClock.uptimeMillis() - this.lastRedrawTime >= 50) {
            handler.sendEmptyMessage(12345);
        }
    }

    public void invalidateArea2(int contentWidth, int contentHeight, int w, int h) {
        int x0 = this.sheetModel.getViewX();
        int y0 = this.sheetModel.getViewY();
        int x1 = getSplitX();
        int y1 = getSplitY();
        int y2 = (this.sheetModel.getFlagBits() & 3) != 0 ? emo.ui.sizes.SheetSizes.fontSize : 0;
        RegionSettings[] configs = this.sheetModel.getCells();
        int right1;
        int bottom1;
        // The far-right/bottom edge comes from the furthest pane present: pane 3 (both splits),
        // then 1, then 2, then 0. The split position and header size replace the view origin for
        // split axes. The parameters shadow the fields of the same name.
        if (configs[3] != null) {
            right1 = ((contentWidth - getColumnSize(3)) + x1) + y2;
            bottom1 = ((contentHeight - getRowSpan(3)) + y1) + y2;
        } else if (configs[1] != null) {
            right1 = ((contentWidth - getColumnSize(1)) + x1) + y2;
            bottom1 = y0 + (contentHeight - getRowSpan(1));
        } else if (configs[2] != null) {
            right1 = x0 + (contentWidth - getColumnSize(2));
            bottom1 = ((contentHeight - getRowSpan(2)) + y1) + y2;
        } else {
            right1 = x0 + (contentWidth - getColumnSize(0));
            bottom1 = y0 + (contentHeight - getRowSpan(0));
        }
        int[] rect = clipRect(0, 0, right1 + w, bottom1 + h, getLeft(), getTop(), getWidth(), getHeight());
        // clipRect yields {x, y, width, height}. Nothing is invalidated when it returns null.
        if (rect != null) {
            postInvalidate(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
        }
    }

    public void refreshScrollState(boolean clamp) {
        int curRow = this.activeSheet.getCursorRow(this.activeSheetIndex);
        int curCol = this.activeSheet.getCursorColumn(this.activeSheetIndex);
        // Moves the cell cursor to the active sheet's stored cursor cell and passes clamp through
        // unchanged.
        this.cellCursor.moveTo(this.activeSheet.getCursorTarget(this.activeSheetIndex), curRow, curCol, clamp);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            ScaleCacheSS cache = this.scaleCache;
            // While a scale cache exists, only the cached image is drawn and the live panes are
            // skipped.
            if (cache != null) {
                canvas.save();
                cache.drawCacheToCanvas(canvas, cache.getCacheScale());
                canvas.restore();
                cache.drawTemp(canvas, cache.getCacheScale());
                return;
            }
            FontGraphics g = FontGraphics.createGraphics(getContext(), canvas, this.mGridPaint);
            // Scroll offsets are read under the same monitor RefreshCallback writes them with.
            // Each offset is the pending delta plus the amount being applied, so the cached
            // bitmaps follow the finger before the worker finishes redrawing.
            synchronized (this) {
                int frozenOffsetX = this.pendingRow2 + this.mPendingColumn;
                int frozenOffsetY = this.pendingScrollY + this.pendingRow;
                int frozenLeftXOffset;
                int frozenLeftYOffset;
                int frozenTopYOffset;
                int bottomPaneXOffset;
                boolean measuring;
                if (!isMeasuring() && this.cellRenderer.drawSheetBase(g)) {
                    // Without a scroll hold, the buffers are rebuilt and redrawn at the current
                    // position, so every offset is zeroed and the panes draw at rest.
                    if (!this.mHoldScroll) {
                        rebuildBitmaps();
                        redrawAsync(true);
                        resetScrollState();
                        this.pendingRow2 = 0;
                        this.pendingScrollY = 0;
                        this.mPendingColumn = 0;
                        this.pendingRow = 0;
                        frozenOffsetX = 0;
                        frozenOffsetY = 0;
                    } else if (this.sheetModel.getViewWidth() != this.contentWidth || this.sheetModel.getViewHeight() != this.contentHeight) {
                        updateFrozenRegions();
                    }
                    this.mFlinging = false;
                    // For each pane, the code clips to the pane's screen rectangle, paints the
                    // background, and moves the origin to the pane's place in backBitmap. It then
                    // clips to the pane size and shifts by the pending offset. The pane ignores
                    // the X offset when hasFrozenTop is set and the Y offset when hasBottomPane is
                    // set.
                    if (this.hasFrozenLeft) {
                        frozenLeftXOffset = this.hasFrozenTop ? 0 : frozenOffsetX;
                        frozenLeftYOffset = this.hasBottomPane ? 0 : frozenOffsetY;
                        canvas.save();
                        canvas.clipRect(this.frozenTopLeftRect);
                        this.backgroundDrawable.draw(canvas);
                        canvas.translate(this.frozenTopLeftRect.left - (this.mScratchLowP - this.mScratchUpF), this.frozenTopLeftRect.top - (this.mScratchLowQ - this.mScratchUpG));
                        canvas.clipRect(0, 0, this.mTempRect5.width(), this.mTempRect5.height());
                        canvas.translate(-frozenLeftXOffset, -frozenLeftYOffset);
                        drawWrappedBitmap(canvas, this.backBitmap, this.mTempRect5, this.mScratchUpV, this.mScratchUpW);
                        canvas.restore();
                    } else {
                        frozenLeftXOffset = frozenOffsetX;
                        frozenLeftYOffset = frozenOffsetY;
                    }
                    if (this.hasFrozenTop) {
                        frozenTopYOffset = this.hasBottomPane ? 0 : frozenOffsetY;
                        canvas.save();
                        canvas.clipRect(this.frozenLeftRect);
                        this.backgroundDrawable.draw(canvas);
                        canvas.translate(this.frozenLeftRect.left - (this.leftScrollX - this.leftOffsetX), this.frozenLeftRect.top - (this.bufferState - this.leftOffsetY));
                        canvas.clipRect(0, 0, this.leftPaneClip.width(), this.leftPaneClip.height());
                        canvas.translate(-frozenOffsetX, -frozenTopYOffset);
                        drawWrappedBitmap(canvas, this.backBitmap, this.leftPaneClip, this.leftSrcX, this.leftSrcY);
                        canvas.restore();
                    } else {
                        frozenTopYOffset = frozenOffsetY;
                    }
                    if (this.hasBottomPane) {
                        bottomPaneXOffset = this.hasFrozenTop ? 0 : frozenOffsetX;
                        canvas.save();
                        canvas.clipRect(this.bottomLeftBounds);
                        this.backgroundDrawable.draw(canvas);
                        canvas.translate(this.bottomLeftBounds.left - (this.bottomScrollX - this.bottomOffsetX), this.bottomLeftBounds.top - (this.bottomScrollY - this.bottomOffsetY));
                        canvas.clipRect(0, 0, this.bottomLeftRect.width(), this.bottomLeftRect.height());
                        canvas.translate(-bottomPaneXOffset, -frozenOffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap, this.bottomLeftRect, this.bottomSrcX, this.bottomSrcY);
                        canvas.restore();
                    } else {
                        bottomPaneXOffset = frozenOffsetX;
                    }
                    if (this.bottomEdgeVisible) {
                        canvas.save();
                        canvas.clipRect(this.bottomEdgeRect);
                        this.backgroundDrawable.draw(canvas);
                        canvas.translate(this.bottomEdgeRect.left - (this.mScratchLowV - this.bottomEdgeOffsetX), this.bottomEdgeRect.top - (this.mScratchLowW - this.bottomEdgeOffsetY));
                        canvas.clipRect(0, 0, this.bottomRightRect.width(), this.bottomRightRect.height());
                        canvas.translate(-frozenOffsetX, -frozenOffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap, this.bottomRightRect, this.bottomEdgeSrcX, this.bottomEdgeSrcY);
                        canvas.restore();
                    }
                    measuring = true;
                } else {
                    frozenLeftXOffset = frozenOffsetX;
                    bottomPaneXOffset = frozenOffsetX;
                    frozenLeftYOffset = frozenOffsetY;
                    frozenTopYOffset = frozenOffsetY;
                    measuring = false;
                }
                // dataChanged triggers refreshView once per set; it is cleared before the call.
                if (this.dataChanged) {
                    this.dataChanged = false;
                    MainApp.getInstance().getIsfKit().refreshView();
                }
                // Child views draw over the pane bitmaps and under the cell overlays below.
                super.dispatchDraw(canvas);
                if (measuring) {
                    this.cellRenderer.drawViewport(g, g.getClipBounds(), this.pendingRow2, this.pendingScrollY);
                }
                if (measuring) {
                    // Cell overlays use the same per-pane offsets as the bitmaps so the two stay
                    // aligned. The last argument is the pane index, from 0 to 3.
                    if (this.hasFrozenLeft) {
                        drawClippedCells(g, this.frozenTopLeftRect, this.mScratchLowP, this.mScratchLowQ, frozenLeftXOffset, frozenLeftYOffset, 0);
                    }
                    if (this.hasFrozenTop) {
                        drawClippedCells(g, this.frozenLeftRect, this.leftScrollX, this.bufferState, frozenOffsetX, frozenTopYOffset, 1);
                    }
                    if (this.hasBottomPane) {
                        drawClippedCells(g, this.bottomLeftBounds, this.bottomScrollX, this.bottomScrollY, bottomPaneXOffset, frozenOffsetY, 2);
                    }
                    if (this.bottomEdgeVisible) {
                        drawClippedCells(g, this.bottomEdgeRect, this.mScratchLowV, this.mScratchLowW, frozenOffsetX, frozenOffsetY, 3);
                    }
                }
                if (measuring) {
                    this.cellRenderer.drawSplitDividers(g);
                }
            }
            // Handles are drawn outside the lock. A coordinate of -1 hides a handle, and both
            // drawables of a pair must be set.
            if (MainApp.getInstance().isEditView()) {
                int x = this.bottomHandleX;
                if (x >= 0 && this.bottomHandleY >= 0) {
                    Drawable arrowUp = this.mArrowUp;
                    if (arrowUp != null && this.background != null) {
                        // The arrow is centred on bottomHandleX and sits drawMargin above
                        // bottomHandleY; background sits drawMargin below it.
                        int left = x - arrowUp.getBounds().width() / 2;
                        int top = this.bottomHandleY - this.mArrowUp.getBounds().height() - this.drawMargin;
                        this.mArrowUp.setBounds(left, top, this.mArrowUp.getBounds().width() + left, this.mArrowUp.getBounds().height() + top);
                        this.mArrowUp.draw(canvas);
                        left = this.bottomHandleX - this.background.getBounds().width() / 2;
                        top = this.bottomHandleY + this.drawMargin;
                        this.background.setBounds(left, top, this.background.getBounds().width() + left, this.background.getBounds().height() + top);
                        this.background.draw(canvas);
                    }
                }
                x = this.columnPointerX;
                if (x >= 0 && this.columnHeaderCenter >= 0) {
                    Drawable handle = this.leftHandle;
                    if (handle != null && this.leftDrawable != null) {
                        // leftHandle sits left of columnPointerX and leftDrawable sits right of
                        // it. Both are centred on columnHeaderCenter.
                        int left = x - handle.getBounds().width() - this.drawMargin;
                        int top = this.columnHeaderCenter - this.leftHandle.getBounds().height() / 2;
                        this.leftHandle.setBounds(left, top, this.leftHandle.getBounds().width() + left, this.leftHandle.getBounds().height() + top);
                        this.leftHandle.draw(canvas);
                        left = this.columnPointerX + this.drawMargin;
                        top = this.columnHeaderCenter - this.leftDrawable.getBounds().height() / 2;
                        this.leftDrawable.setBounds(left, top, this.leftDrawable.getBounds().width() + left, this.leftDrawable.getBounds().height() + top);
                        this.leftDrawable.draw(canvas);
                    }
                }
            }
            g.dispose();
        } catch (Exception e) {
        }
    }

    @Override
    public void dispose() {
        DragHintPainter.clearHints(this);
        this.disposed = true;
        this.scrollController.stopScroll();
        this.worker.quitAndWait();
        this.worker = null;
        this.mCacheCallback = null;
        removeAllViewsInLayout();
        // A sheet whose special id type is 0 discards all undo edits of the book; any other
        // discards only this sheet's edits.
        if (CellTextUtil.getSpecialIdType(this.activeSheet.getSheetId()) == 0) {
            EditUndoHelper.getUndoManager().discardAllEditsInCertainBook(this.workbook.getBookName());
        } else {
            EditUndoHelper.getUndoManager().discardAllEditsInCertainSheet(this.workbook.getBookName(), this.activeSheet.getSheetId());
        }
        getSsMainControl().redo();
        if (this.document != null) {
            this.document.discardAllEdits();
            this.document = null;
        }
        this.chartHost.release();
        this.workbook.removeTableModelListener(this);
        this.workbook.removeAuditingListener(this.auditingListener);
        this.scrollController.dispose();
        this.scrollController = null;
        this.borderDrawer.dispose();
        this.borderDrawer = null;
        this.mediator.dispose();
        this.mediator = null;
        this.cellCursor.dispose();
        this.cellCursor = null;
        this.selectRange.dispose();
        this.selectRange = null;
        this.rowHeader2.dispose();
        this.rowHeader2 = null;
        this.colHeader.dispose();
        this.colHeader = null;
        this.cellEditorState.release();
        this.cellEditorState = null;
        if (this.tabBar != null) {
            this.tabBar.dispose();
            this.tabBar = null;
        }
        this.hSplitDivider.dispose();
        this.hSplitDivider = null;
        this.vSplitDivider.dispose();
        this.vSplitDivider = null;
        if (this.mShapeModel != null) {
            this.mShapeModel.dispose();
        }
        this.mShapeModel = null;
        if (this.chartLayer != null) {
            this.chartLayer.dispose();
            this.chartLayer = null;
        }
        if (this.auditingListener != null) {
            this.auditingListener.dispose();
            this.auditingListener = null;
        }
        this.sheetModel2 = null;
        this.formulaSelectSheets = null;
        getSsMainControl().removeSheetView(this);
        // Zoom 0 takes the path that also releases workbook-wide state: charts of every sheet,
        // layout and word caches, and the formula bar.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getZoom() == 0) {
            Vector<BaseTableView> sheetVec = this.workbook.getSheetVector();
            if (sheetVec != null) {
                int sheetCount = sheetVec.size();
                for (int i = 0; i < sheetCount; i++) {
                    BaseTableView sheet = sheetVec.elementAt(i);
                    if (sheet.hasCharts()) {
                        ChartObject chartObject = (ChartObject) this.workbook.getIApplicationChart(sheet.getSheetId());
                        if (chartObject != null) {
                            chartObject.dispose();
                        }
                    }
                }
            }
            if (this.chartView != null) {
                this.chartView.dispose();
                this.chartView = null;
            }
            getSsMainControl().endEdit();
            SheetLayoutUtil.disposeAll();
            STWordCache.disposeAll();
            this.activeSheet = null;
            this.workbook = null;
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.clearField();
                ((FormulaBar) MainApp.getInstance().getMainControl().formulaBar).dispose();
                MainApp.getInstance().getMainControl().formulaBar = null;
            }
            getSsMainControl().recalc();
        }
        if (this.mCellWord != null) {
            ControlObject cellEditor = SheetLayoutUtil.getCachedRenderer(SheetCellEditor.class);
            // mCellWord is disposed only when the cached cell editor is not showing it, since that
            // editor still holds the view.
            if (cellEditor == null || (cellEditor != null && cellEditor.getView() != this.mCellWord)) {
                this.mCellWord.dispose();
            }
        }
        this.mCellWord = null;
        this.touchHelper = null;
        this.scrollController2 = null;
        this.layoutHelper = null;
        this.hostWindow = null;
        this.backupDocument = null;
        if (this.cellRenderer != null) {
            this.cellRenderer.release();
            this.cellRenderer = null;
        }
        this.globalRect = null;
        if (this.fontGraphics != null) {
            this.fontGraphics.dispose();
            this.fontGraphics = null;
        }
        this.bufferCanvas = null;
        // Canvases are dropped before their bitmaps are recycled.
        if (this.bufferBitmap != null) {
            this.bufferBitmap.recycle();
            this.bufferBitmap = null;
        }
        this.backCanvas = null;
        if (this.backBitmap != null) {
            this.backBitmap.recycle();
            this.backBitmap = null;
        }
        this.scratchPointA = null;
        this.scratchPointB = null;
        this.scratchSize = null;
        this.scratchRect = null;
        this.gestureDetector = null;
        // Posted runnables are removed before their fields are nulled, so none runs after dispose.
        // removeCallbacksAndMessages(null) clears every pending message of mMessageHandler.
        removeCallbacks(this.mHideEditorTask);
        this.mHideEditorTask = null;
        removeCallbacks(this.mShowEditorTask);
        this.mShowEditorTask = null;
        removeCallbacks(this.refreshTask);
        this.refreshTask = null;
        removeCallbacks(this.mRefreshTask);
        this.mRefreshTask = null;
        if (this.mMessageHandler != null) {
            this.mMessageHandler.removeCallbacksAndMessages(null);
            this.mMessageHandler = null;
        }
        PreviewRenderer.releaseAll();
        LayoutUtil.initialize();
        this.backgroundDrawable = null;
        if (this.caretHelper != null) {
            this.caretHelper.release();
            this.caretHelper = null;
        }
    }

    public int dismissCommentPopup() {
        Vector<CellRange> styles = this.activeSheet.getCellRanges();
        Vector<CellRange> rngs = getSelectVector();
        // Returns 0 when nothing matches, 1 when several stored ranges lie wholly inside the
        // selection (or one does among several selection ranges), and 2 when the single selection
        // range is exactly the one stored range. An empty selection gives count 0, so selectRng is
        // never null at the final comparison.
        if (styles == null || rngs == null) {
            return 0;
        }
        int styleSize = styles.size();
        int rngSize = rngs.size();
        if (styleSize == 0) {
            return 0;
        }
        CellRange tempRng = null;
        CellRange selectRng = null;
        int count = 0;
        for (int i = 0; i < rngSize; i++) {
            selectRng = rngs.get(i);
            for (int b = 0; b < styleSize; b++) {
                CellRange range = styles.get(b);
                if (selectRng.getStartRow() <= range.getStartRow() && selectRng.getStartColumn() <= range.getStartColumn()
                        && selectRng.getEndRow() >= range.getEndRow() && selectRng.getEndColumn() >= range.getEndColumn()) {
                    if (++count >= 2) {
                        return 1;
                    }
                    tempRng = new CellRange(range);
                }
            }
        }
        if (count == 0) {
            return 0;
        }
        if (count == 1 && rngSize > 1) {
            return 1;
        }
        if (selectRng.getStartRow() == tempRng.getStartRow() && selectRng.getStartColumn() == tempRng.getStartColumn() && selectRng.getEndRow() == tempRng.getEndRow() && selectRng.getEndColumn() == tempRng.getEndColumn()) {
            return 2;
        }
        return 1;
    }

    public int computeHorizontalScroll(int px) {
        int t = 0;
        int w = 0;
        // Returns the first row whose cumulative zoomed height reaches px. With every row 20 px
        // high, px 50 gives rows 0, 1 and 2 (20, 40, 60), so the result is 2. If px is never
        // reached, the last row with non-zero height is returned, or 0 if there is none.
        for (int i = 0; i < 1048576; i++) {
            w += getZoomedRowHeight(i);
            if (getZoomedRowHeight(i) != 0) {
                t = i;
            }
            if (w >= px) {
                return i;
            }
        }
        return t;
    }

    public int getColumnsWidth(int head, int tail) {
        // 1048575 is the last index of 1048576 rows. The sum is inclusive of both ends and uses
        // baseZoom.
        if (tail > 1048575) {
            tail = 1048575;
        }
        return this.activeSheet.getRowsHeight(head, tail, this.baseZoom);
    }
}
