package emo.ss.embed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;
import emo.doc.model.UndoManager;
import emo.book.model.BaseTableView;
import emo.book.model.DataEvent;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.book.model.SheetProvider;
import emo.book.model.Workbook;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.data.MemoryManager;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.outline.OutlineBar;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.DataValidator;
import emo.ss.data.explain.ExplainView;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.named.PageBreakHelper;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.main.SystemConfig;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener,
        View.OnHoverListener, View.OnKeyListener, View.OnTouchListener, w, Disposable,
        EventHandler, PivotModel, SheetChangeListener, IndexListener,
        FunctionHandler, TextDocumentListener, SelectionListener, Runnable {

    /** Undo undoEditManager */
    private UndoEditManager undoEditManager;

    private boolean mHeaderVisible;

    private SheetDrawView borderDrawer;

    private SheetProvider sheetProvider;

    private BaseTableView boundSheet;

    protected ExplainView outLineView;

    private ScaleCacheSS  scaleCache;

    private Runnable refreshTask = new Runnable(){
        @Override
        public void run() {
            MainApp localMainApp = MainApp.getInstance();
            // No refresh is queued once the app is missing or about to be disposed.
            if ((localMainApp != null) && (!localMainApp.willDispose())) {
                // worker is read once into a local so a concurrent reset of the field cannot cause
                // a null dereference between the check and the send.
                ThreadWorker localWorker = worker;
                if (localWorker != null) {
                    localWorker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };

    private boolean started = false;

    private int containerID = -1;

    public Drawable background;

    private Workbook workbook;

    private int activeSheetIndex;

    private BaseTableView activeSheet;

    private int containerType;

    private ObjectLayout sheetModel;

    private SelectionBox cellEditorState;

    private RowHeaderBean rowHeader2;

    private ColumnHeader colHeader;

    private CellSelector cellCursor;

    private SelectionManager selectRange;

    private ScrollController scrollController;

    private ChartHost chartHost;

    private SheetTabBar tabBar;

    class RefreshCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            // Only the 12345 message posted by refreshTask is handled here; returning false leaves
            // any other message to the handler.
            if (msg.what != 12345) {
                return false;
            }
            // Pending scroll offsets are clamped, applied and zeroed under the view lock, so
            // offsets added concurrently are either scrolled now or kept for the next message,
            // never lost. pendingRow2 is clamped as the X pixel and pendingScrollY as the Y pixel.
            synchronized(SheetView.this) {
                dataChanged = true;
                mPendingColumn = scrollController.clampScrollX(pendingRow2);//限制以滚动的像素位置
                pendingRow = scrollController.clampScrollY(pendingScrollY);
                scrollController.scrollView(mPendingColumn,pendingRow);
                pendingRow2 = 0;
                pendingScrollY = 0;
            }
            boolean refreshCache = false;
            // A message without an object redraws without refreshing the cache; refreshTask always
            // sends TRUE.
            if (msg.obj != null) {
                refreshCache = ((Boolean)msg.obj).booleanValue();
            }
            // The redraw runs outside the lock so it does not block other threads that touch the
            // pending scroll fields.
            redrawAsync(refreshCache);
            synchronized(SheetView.this) {
                mPendingColumn = 0;
                pendingRow = 0;
                resetScrollState();
            }
            dataChanged = true;
            postInvalidate();
            return true;
        }
    }

    @Override
    public void onTableChanged(DataEvent event) {
        // 根据事件的状态进行控件的调整和修改
        int sheetIdx = activeSheet.getID();
        // An event is ignored when either the active sheet ID or the event sheet ID lies in
        // 65537–99999 or 465537–475536 and the two IDs differ; other IDs pass this filter even
        // when they differ.
        int sheetIndex = event.getSheetID();
        int viewID = event.getViewID();
        // A view ID of -1 means the workbook's active view.
        if (viewID == -1) {
            viewID = workbook.getActiveViewID();
        }

        //只更新当前sheet的事件
        if (((sheetIdx >= 465537 && sheetIdx <= 475536) || (sheetIdx >= 65537 && sheetIdx <= 99999)) && sheetIdx != sheetIndex) {
            return;
        }
        if (((sheetIndex >= 465537 && sheetIndex <= 475536) || (sheetIndex >= 65537 && sheetIndex <= 99999)) && sheetIdx != sheetIndex) {
            return;
        }

        ConditionalFormatter.clearCache();

        // type is read once, so clearType calls below do not change which branches run, and commit
        // receives the original flag set.
        long type = event.getType();

        // mHeaderVisible serves as a "refresh needed" flag here: cleared now, set by any branch
        // that changed something, and checked at the end to post one async refresh per event.
        mHeaderVisible = false;

        long structureChanged = type & 0x200000L;
        if (structureChanged != 0L) {
            // Each clearType gets the same bit in decimal that its branch tests, e.g. 0x200000 =
            // 2097152.
            event.clearType(sheetIndex, 2097152L);
            borderDrawer.stopChartEdit();
            borderDrawer.stopEdit();
            int[] selectSheetsIndex = workbook.getSelectSheetsIndex(activeSheetIndex);
            tabBar.updateTabs(selectSheetsIndex, workbook.getSheetIndex(workbook.getViewSheet(activeSheetIndex)));
            setVisibleSheet(workbook.getSheet().getID());
            requestLayout();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
                stopScroll();
            }
        }

        boolean isProtectTable = ((AutoShapeManager) activeSheet.getAutoShapeManager()).isTableProtected();
        boolean isTableAction = false;
        if ((type & 0x400000L) != 0L) {
            event.clearType(sheetIndex, 4194304L);
            mHeaderVisible = true;
            isTableAction = true;
        }

        // Bits 0x40–0x800 mark row or column changes; 0x40, 0x80 and 0x100 form one group and
        // 0x200, 0x400 and 0x800 the other, which also refreshes the cursor.
        boolean rowColumnModeChanged =
                ((type & 0x40L) != 0) ||
                        ((type & 0x80L) != 0) ||
                        ((type & 0x100L) != 0) ||
                        ((type & 0x200L) != 0) ||
                        ((type & 0x400L) != 0) ||
                        ((type & 0x800L) != 0);
        if (rowColumnModeChanged || (type & 0x1000000L) != 0) {
            if (((type & 0x40L) != 0) ||
                    ((type & 0x80L) != 0) ||
                    ((type & 0x100L) != 0)) {
                resetCaches(false, 1, 1);
                event.clearType(sheetIndex, 64L);
                event.clearType(sheetIndex, 128L);
                event.clearType(sheetIndex, 256L);

                // With containerType 1 the parent must implement LayoutConfig, or the cast throws.
                if (containerType == 1) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        ((LayoutConfig) parent).relayout();
                    }
                }
            } else if (((type & 0x200L) != 0) ||
                    ((type & 0x400L) != 0)||
                    ((type & 0x800L) != 0)
            ) {
                resetCaches(false, 1, 1);
                cellCursor.refreshCursor();
                event.clearType(sheetIndex, 512L);
                event.clearType(sheetIndex, 1024L);
                event.clearType(sheetIndex, 2048L);
                if (containerType == 1) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        ((LayoutConfig) parent).relayout();
                    }
                }
            } else if ((type & 0x1000000L) != 0) {
                if(borderDrawer != null) {
                    borderDrawer.setChanged(true);
                }
            } else {
                event.clearType(sheetIndex, 16777216L);
            }

            //如果表格冻结了，需要滚动到有单元格的位置
            boolean cellPos = false;
            int splitFreezeType = activeSheet.getSplitFreezeState(activeSheetIndex);
            // This applies only when the split/freeze state has a bit in 0xc set and a row or
            // column change caused the event. 0x40/0x200 map to 30 and compare start rows with the
            // frozen row; 0x80/0x400 map to 10 and compare start columns with the frozen column;
            // 20 does no comparison.
            if ((splitFreezeType & 0xc) != 0 && rowColumnModeChanged) {
                if(((type & 0x40L) != 0) ||
                        ((type & 0x200L) != 0)) {
                    splitFreezeType = 30;
                }else if(((type & 0x80L) != 0) ||
                        ((type & 0x400L) != 0)) {
                    splitFreezeType = 10;
                }else {
                    splitFreezeType = 20;
                }
                if(splitFreezeType == 30 || splitFreezeType == 10) {
                    int freezeColumn = sheetModel.getFreezeColumn();
                    int freezeRow = sheetModel.getFreezeRow();
                    Vector<CellRange> range = sheetModel.getRanges(sheetModel.getActiveRegion());
                    int size = range.size();
                    for(int i = 0; i < size; i++) {
                        CellRange area = range.get(i);
                        // One range starting inside the frozen area is enough to scroll to the
                        // split position.
                        if ((splitFreezeType == 10 && area.getStartColumn() < freezeColumn)
                                || (splitFreezeType == 30 && area.getStartRow() < freezeRow)) {
                            cellPos = true;
                            break;
                        }
                    }
                }
            }
            if (cellPos) {
                scrollToSplit(true);
            } else {
                scrollToSplit(false);
            }

            processEditorState();
            if (!isEditorOpen()) {
                // setSelected is forced to false while the scroll state refreshes, then set back
                // to the value isDirty returned before.
                boolean isAnalysis2 = MainApp.getInstance().getMainControl().getSsMainControl().isDirty();
                MainApp.getInstance().getMainControl().getSsMainControl().setSelected(false);
                refreshScrollState(true);
                MainApp.getInstance().getMainControl().getSsMainControl().setSelected(isAnalysis2);
            }

            CellRange []selRanges =  sheetModel.getSelectedRanges();
            boolean islocked = MainApp.getInstance().getMainControl().getSsMainControl().isLocked();
            // A locked control keeps its current selection ranges; the selection is redrawn either
            // way.
            if (!islocked) {
                selectRange.setRanges(selRanges);
            }

            selectRange.refreshSelection();

            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }

            if(!activeSheet.isCalculating() && !isProtectTable) {
                DataValidator.checkActiveCell(this);
                if(getSsMainControl().getState() != 0) {
                    getSsMainControl().updateSelection(this.getSelectVector(),SheetView.this.activeSheet);
                }
            }
        }

        if (((type & 0x10L) != 0) || ((type & 0x20L) != 0)) {
            if ((type & 0x10L) != 0) {
                event.clearType(sheetIndex, 16L);
            } else {
                resetCaches(false, 1, 1);
                event.clearType(sheetIndex, 32L);
            }
            scrollToSplit(false);
            cellCursor.refreshCursor();
            selectRange.refreshSelection();

            int regionViewID = getActiveRegionViewID();
            // The cell is not reselected when the event also carries 0x400000000 or 0x2000000000.
            if ((type & 0x400000000L) == 0 && (type & 0x2000000000L) == 0) {
                selectCell(regionViewID, this.getActiveRow(), this.getActiveColumn());
            }

            if (containerType == 1) {
                ViewParent parent = getParent();
                if (parent != null) {
                    ((LayoutConfig) parent).relayout();
                }
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if (((type & 4L) != 0) || ((type & 8L) != 0)) {
            if ((type & 4L) != 0) {
                event.clearType(sheetIndex, 4L);
            }
            if ((type & 8L) != 0) {
                resetCaches(false, 1, 1);
                event.clearType(sheetIndex, 8L);
            }

            scrollToSplit(false);
            cellCursor.refreshCursor();
            selectRange.refreshSelection();

            if (containerType == 1) {
                ViewParent parent = getParent();
                if (parent != null) {
                    ((LayoutConfig) parent).relayout();
                }
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if (((type & 0x4000L) != 0) || ((type & 0x8000L) != 0)) {
            if ((type & 0x4000L) != 0) {
                event.clearType(sheetIndex, 16384L);
            } else {
                event.clearType(sheetIndex, 32768L);
            }
            cellCursor.refreshCursor();
            processEditorState();//修改编辑框位置
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        // These three editor cases are exclusive; 0x2000 wins over the others.
        if ((type & 0x2000L) != 0) {
            event.clearType(sheetIndex, 8192L);
            attachEditor();
            processEditorState();
        } else if (((type & 0x1000L) != 0) || ((type & 0x20000000000L) != 0)) {
            if ((type & 0x1000L) != 0) {
                event.clearType(sheetIndex, 4096L);
            } else {
                event.clearType(sheetIndex, 2199023255552L);
            }
            if (!isTableAction && !mHeaderVisible) {
                mHeaderVisible = true;
            }
            attachEditor();
            processEditorState();
        } else if ((type & 0x40000000L) != 0) {
            event.clearType(sheetIndex, 1073741824L);
            // Scrolling stops here only if the split/freeze type has one of its low two bits set.
            if (!isTableAction && !mHeaderVisible && (getSplitFreezeType() & 3) != 0) {
                mHeaderVisible = true;
                stopScroll();
            }
        }

        if ((type & 0x4000000L) != 0) {
            event.clearType(sheetIndex, 67108864L);
            cellCursor.refreshCursor();
            selectRange.refreshSelection();
            chartHost.refresh();
            if (containerType == 1) {
                ViewParent parent = getParent();
                if (parent != null) {
                    ((LayoutConfig) parent).relayout();
                }
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        } else if (((type & 0x800000L) != 0) || ((type & 0x8000000L) != 0) || ((type & 0x10000000L) != 0)) {
            // Only the first set bit of this group is cleared in this event.
            if ((type & 0x800000L) != 0) {
                event.clearType(sheetIndex, 8388608L);
            } else if ((type & 0x8000000L) != 0) {
                event.clearType(sheetIndex, 134217728L);
            } else {
                event.clearType(sheetIndex, 268435456L);
            }
            RowHeaderBean rowlabel = rowHeader2;
            if (rowlabel != null) {
                rowlabel.refresh();
            }
            ColumnHeader collabel = colHeader;
            if (collabel != null) {
                collabel.refresh();
            }
            this.requestLayout();
            chartHost.refresh();

            if (containerType == 1) {
                ViewParent parent = getParent();
                if (parent != null) {
                    ((LayoutConfig) parent).relayout();
                }
            }

            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        // Page breaks are updated for the event's sheet, not the active one, and only when it is a
        // worksheet.
        if ((type & 0x20000000L) != 0) {
            event.clearType(sheetIndex, 536870912L);
            BaseTableView sheet = workbook.getSheet(event.getSheetID());
            if (sheet.isWorksheet()) {// 如果是工作表
                PageBreakHelper.get(sheet).update(activeSheetIndex);
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 1L) != 0) {
            resetCaches(true, -1, 0);
            event.clearType(sheetIndex, 2147483648L);
            RowHeaderBean rowlabel = rowHeader2;
            if (rowlabel != null) {
                rowlabel.refresh();
            }
            ColumnHeader collabel = colHeader;
            if (collabel != null) {
                collabel.refresh();
            }
            this.scrollToSplit(false);
            cellCursor.refreshCursor();
            selectRange.refreshSelection();
            OutlineBar.refreshAll();
            chartHost.refresh();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        long formatChanged = type & 0x80000000L;
        // A format change applies only when the event's view is the active one.
        if (formatChanged != 0 && viewID == this.activeSheetIndex) {
            resetCaches(true, 1, 1);
            this.borderDrawer.reset();
            event.clearType(sheetIndex, 2147483648L);
            RowHeaderBean rowlabel = rowHeader2;
            if (rowlabel != null) {
                rowlabel.refresh();
            }
            ColumnHeader collabel = colHeader;
            if (collabel != null) {
                collabel.refresh();
            }

            this.scrollToSplit(false);
            cellCursor.refreshCursor();
            selectRange.refreshSelection();
            OutlineBar.refreshAll();
            chartHost.refresh();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x100000000L) != 0) {
            event.clearType(sheetIndex, 4294967296L);
            refreshState();
        }

        if ((type & 0x200000000L) != 0) {
            event.clearType(sheetIndex, 8589934592L);
            updateSplitState();
        }

        boolean chartChanged = (type & 0x400000000L) != 0;
        if (chartChanged) {
            event.clearType(sheetIndex, 17179869184L);
            updateChartState();
        }

        if ((type & 0x800000000L) != 0) {
            event.clearType(sheetIndex, 34359738368L);
            attachEditor();
        }

        if ((type & 0x1000000000L) != 0) {
            event.clearType(sheetIndex, 68719476736L);
            updateObjectViews();
        }

        if ((type & 0x40000L) != 0) {
            syncEditor();
            if (findFocus() != this) {
                requestSheetFocus();
            }
            event.clearType(sheetIndex, 262144L);
            // The same save-and-restore as above, except that setSelected is forced to true.
            boolean isAnalysis2 = MainApp.getInstance().getMainControl().getSsMainControl().isDirty();
            MainApp.getInstance().getMainControl().getSsMainControl().setSelected(true);
            refreshScrollState(true);
            MainApp.getInstance().getMainControl().getSsMainControl().setSelected(isAnalysis2);
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x100000L) != 0 && viewID == activeSheetIndex) {
            event.clearType(sheetIndex, 1048576L);
            int[] selectSheetsIndex = workbook.getSelectSheetsIndex(activeSheetIndex);
            tabBar.updateTabs(selectSheetsIndex, workbook.getSheetIndex(workbook.getViewSheet(activeSheetIndex)));
            setVisibleSheet(workbook.getSheet().getID());
        }

        // A structure change is handled twice: once before the other flags, with a relayout, and
        // again here after them, which also refreshes charts.
        if (structureChanged != 0) {
            event.clearType(sheetIndex, 2097152L);
            borderDrawer.stopChartEdit();
            borderDrawer.stopEdit();
            int[] selectSheetsIndex = workbook.getSelectSheetsIndex(activeSheetIndex);
            tabBar.updateTabs(selectSheetsIndex, workbook.getSheetIndex(workbook.getViewSheet(activeSheetIndex)));
            setVisibleSheet(workbook.getSheet().getID());
            chartHost.refresh();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x10000000000L) != 0) {
            resetCaches(false, 0, 1);
            event.clearType(sheetIndex, 1099511627776L);
            chartHost.refresh();
            if (getMediator().getView().isEditing()) {
                getMediator().getView().resetEditorBounds();
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x20000L) != 0) {
            event.clearType(sheetIndex, 131072L);
            this.borderDrawer.setChanged(true);
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x8000000000L) != 0) {
            event.clearType(sheetIndex, 549755813888L);
        }

        if ((type & 0x80000L) != 0) {
            event.clearType(sheetIndex, 524288L);
            cellCursor.moveTo(event.getRow(), event.getColumn());
        }

        BaseTableView sheetView;
        // The assignment inside the condition runs only when the earlier tests are false. The view
        // flag is copied from the active sheet when it is the active view, or unconditionally when
        // the table is protected.
        if ((type & 0x4000000000L) != 0 || isEditorOpen() || chartChanged || isProtectTable
                || (sheetView = activeSheet) == null || sheetView.isActiveView()) {
            if (!isProtectTable) {
                BaseTableView currentSheet = activeSheet;
                if (currentSheet != null && currentSheet.isActiveView()) {
                    SystemConfig.viewFlag = activeSheet.hasViewFlag() ? 1 : 0;
                }
            } else {
                SystemConfig.viewFlag = activeSheet.hasViewFlag() ? 1 : 0;
            }
        }

        if ((type & 0x40000000000L) != 0) {
            event.clearType(sheetIndex, 4398046511104L);
            chartHost.refresh();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 2L) != 0) {
            event.clearType(sheetIndex, 2L);
            this.processEditorState();
            CellRange[] selRanges = sheetModel.getSelectedRanges();
            if (!getSsMainControl().isLocked()) {
                selectRange.setRanges(selRanges);
            }
            selectRange.refreshSelection();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x100000000000L) != 0) {
            event.clearType(sheetIndex, 17592186044416L);
            CellRange[] selRanges = sheetModel.getSelectedRanges();
            if (!getSsMainControl().isLocked()) {
                selectRange.setRanges(selRanges);
            }
            selectRange.refreshSelection();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        // 有变化时重新安排异步刷新
        if (mHeaderVisible) {
            // Both runnables are removed before mRefreshTask is posted again, so only one refresh
            // is pending however many events arrive.
            mHeaderVisible = false;
            removeCallbacks(refreshTask);
            removeCallbacks(mRefreshTask);
            post(mRefreshTask);
        }

        //更新该event的状态
        event.commit(sheetIndex, type);
        // The table position is restored after commit, so it follows the cache resets above.
        if (formatChanged != 0 && viewID == activeSheetIndex) {
            ScaleCacheSS cache = scaleCache;
            if (cache != null) {
                cache.restoreTablePosition();
            }
        }
    }

    public void setScaleCache(ScaleCacheSS scaleCache, boolean isDestoryedCache) {
        ScaleCacheSS scaleCache2 = this.scaleCache;
        this.scaleCache = scaleCache;
        // The old cache is disposed only when asked, when it exists, and when it is not the one
        // just installed; the field is swapped first so the view never holds a disposed cache.
        if (!isDestoryedCache || scaleCache2 == null || scaleCache2 == scaleCache) {
            return;
        }
        scaleCache2.dispose();
    }

    //初始化Undo
    public void initUndoRecorder(STWord textControl) {
        // One UndoEditManager is kept per view: created on first use, later emptied rather than
        // replaced.
        if (undoEditManager == null) {
            undoEditManager = new UndoEditManager(MemoryManager.get(0));
        } else {
            undoEditManager.discardAllEdits();
        }
        UndoManager manager = textControl.getUndoManager();
        if (manager != null) {
            // The text control's current undo manager is detached from its document before this
            // one is installed.
            textControl.getDocument().removeUndoListener(manager);
        }
        textControl.installUndoManager(undoEditManager);
    }

}
