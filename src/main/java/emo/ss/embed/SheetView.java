package emo.ss.embed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.PointerIcon;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.android.a.a.ae;
import com.android.a.a.j;
import com.android.a.a.ac;
import com.android.a.a.e.w;
import com.android.a.a.d.a;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.book.model.CellAttribute;
import emo.editor.control.EditorView;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.iface.view.ViewModel;
import emo.book.model.Workbook;
import emo.chart.control.VChart;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.settings.AppSettings;
import emo.gui.control.ControlState;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.SystemConfig;
import emo.main.ThreadWorker;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.STWord;
import emo.simpletext.control.SimpleTextInputConnection;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.HeaderCorner;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.beans.sheet.SplitPane;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.dialog.menu.MenuHelper;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.edit.mediator.MediatorView;
import emo.ss.edit.mediator.SheetMediator;
import emo.ss.filter2.SelectionGesture;
import emo.ss.input.cursor.InputState;
import emo.ss.explain.CellGrid;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.sheet.WorkBook;
import emo.sheet.WorkSheet;
import emo.ui.sizes.SheetSizes;
import app.wp.control.TextObject;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener,
        View.OnKeyListener, View.OnTouchListener,
        com.android.a.a.e.w, Disposable, EventHandler,
        PivotModel, SheetChangeListener, IndexListener,
        FunctionHandler, TextDocumentListener, SelectionListener, Runnable {

    private static boolean modeFlagStatic;
    private static Float borderScale;
    // 鼠标指针类型对应的指针样式
    private static SparseIntArray pointerStyles;

    static {
        pointerStyles = new SparseIntArray();
        pointerStyles.put(1, R.style.yozo_office_ss_mouse_cell);
        pointerStyles.put(2, R.style.yozo_office_ss_mouse_row);
        pointerStyles.put(3, R.style.yozo_office_ss_mouse_column);
        pointerStyles.put(4, R.style.yozo_office_ss_mouse_fill);
        pointerStyles.put(5, R.style.yozo_office_ss_mouse_row_height);
        pointerStyles.put(6, R.style.yozo_office_ss_mouse_column_width);
    }

    private int pendingScrollY;
    private ControlState controlState;
    private ViewController activeView;
    private Handler uiHandler;
    private float zoomRatio;
    private boolean mFlinging;
    private CellRange activeCell;
    private boolean mInvalidated;
    private int mPendingColumn;
    private Scroller scroller;
    private int contentOffsetX;
    private int contentOffsetY;
    private boolean mHoldScroll;
    private int lastWidth;
    private com.android.a.a.d.a touchHelper;
    private UndoEditManager document;
    private int cellAnchorIndex;
    private int[] formulaSelectSheets;
    private int downX;
    private int downY;
    private STWord mCellWord;
    private boolean hyperlinkStatus;
    private UndoEditManager editDocument;
    private InputState inputState;
    private Bitmap backBitmap;
    private Canvas backCanvas;
    private FontGraphics fontGraphics;
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private int contentWidth;
    private int contentHeight;
    private int activeRow;
    private int activeColumn;
    private boolean hasFrozenTop;
    private boolean hasFrozenLeft;
    private boolean bottomEdgeVisible;
    private boolean hasBottomPane;
    private SheetMediator mediator;
    private MediatorView mediatorView;
    private ViewModel viewModel;
    private CellAttribute lastSheet;
    private PresentationModel mShapeModel;
    private int[] selectionBuffer;
    private int dragStartX;
    private int dragStartY;
    private VChart activeChart;
    SplitPane splitPane;
    private int bottomStartColumn;
    private int bottomEndColumn;
    private int freezeRow;
    private int freezeColumn;
    private int splitX;
    private int splitY;
    private int rowHeaderWidth;
    private int columnHeaderHeight;
    private int visibleRowCount;
    private int visibleColumnCount;
    private int leftEndColumn;
    private int rightStartRow;
    private int rightEndRow;
    private int rightStartColumn;
    private int rightEndColumn;
    private int topStartRow;
    private int topEndRow;
    private int topStartColumn;
    private int topEndColumn;
    private int bottomStartRow;
    private int bottomEndRow;
    private int firstVisibleRow;
    private int firstVisibleColumn;
    private int lastVisibleRow;
    private int lastVisibleColumn;
    private int scrollRow;
    private int leftPaneX;
    private int leftPaneY;
    private int leftPaneWidth;
    private int leftPaneHeight;
    private int rightPaneX;
    private int rightPaneY;
    private int rightPaneWidth;
    private int rightPaneHeight;
    private int topPaneX;
    private int topPaneY;
    private int topPaneWidth;
    private int topPaneHeight;
    private int bottomPaneX;
    private int bottomPaneY;
    private int bottomPaneWidth;
    private int bottomPaneHeight;
    private int leftStartRow;
    private int leftEndRow;
    private int leftStartColumn;
    private CellRange[] dashRanges;
    private String selectedRangeText;
    private IYozoApplication.AppScrollCallback mScrollCallback;
    private boolean fullRedraw;
    private SimpleTextInputConnection inputHelper;
    private int scrollColumn;
    private int scrollOffsetX;
    private int scrollOffsetY;
    private boolean enterKeyEvent;
    private boolean ctrlDown;
    private boolean mHeaderVisible;
    private long lastRedrawTime;
    private boolean disposed;
    protected boolean ignoreInput;
    int selectionLeft;
    int selectionTop;
    int selectionRight;
    int selectionBottom;
    protected MenuHelper menuHelper;
    protected Window window;
    protected Rect visibleRect;
    protected boolean mLocked2;
    private ScaleCacheSS scaleCache;
    private int x;
    private int y;
    private int pendingRow;

    private Runnable fullRefreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            // Does nothing once the app is missing or about to be disposed.
            if (instance != null && !instance.willDispose()) {
                // Redrawing runs on the worker thread under the view's monitor, the same lock
                // RefreshCallback holds, so the scroll accumulators are reset together.
                worker.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SheetView.this) {
                            prepareRedraw();
                            redrawAsync(true);
                            resetScrollState();
                            x = 0;
                            y = 0;
                            pendingRow = 0;
                            pendingScrollY = 0;
                            // The scale cache is cleared and the view invalidated back on the UI
                            // thread, after the worker-side redraw.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    setScaleCache((ScaleCacheSS) null, true);
                                    postInvalidate();
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance != null && !instance.willDispose()) {
                // Read into a local once because the exception handler can replace worker at any
                // time.
                ThreadWorker threadWorker = worker;
                if (threadWorker != null) {
                    // 12345 is the only code RefreshCallback accepts. TRUE asks for a full redraw.
                    threadWorker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };

    /**
     * 隐藏单元格编辑框。
     */
    private Runnable mHideEditorTask = new Runnable() {
        @Override
        public void run() {
            STWord word;
            if (showDialogAtSelection()) {
                EditorView editor = MainApp.getInstance().getMainControl().getSsMainControl().getActiveEditor();
                if (!(editor instanceof SheetCellEditor)) return;
                word = ((SheetCellEditor) editor).getEditBox().getEWord();
            } else {
                if (mediator == null || !mediator.isAnyViewEditing()) return;
                EditableObject editObject = mediator.getView().getEditObject();
                if (!(editObject.getEditingObject() instanceof TextObject)) return;
                word = ((TextObject) editObject.getEditingObject()).getEWord();
            }

            word.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 显示单元格编辑框。
     */
    private Runnable mShowEditorTask = new Runnable() {
        @Override
        public void run() {
            STWord word;
            if (showDialogAtSelection()) {
                EditorView editor = MainApp.getInstance().getMainControl().getSsMainControl().getActiveEditor();
                if (!(editor instanceof SheetCellEditor)) return;
                word = ((SheetCellEditor) editor).getEditBox().getEWord();
            } else {
                if (mediator == null || !mediator.isAnyViewEditing()) return;
                EditableObject editObject = mediator.getView().getEditObject();
                // Unlike hiding, showing the inline editor also requires its caret to be shown.
                if (!(editObject.getEditingObject() instanceof TextObject) || !editObject.isCaretShown()) return;
                word = ((TextObject) editObject.getEditingObject()).getEWord();
            }
            word.setVisibility(View.VISIBLE);
        }
    };

    public boolean dataChanged = false;
    protected boolean mLimit = false;
    private boolean touchGesturing = false;
    private int[] boundsBuffer = new int[4];
    private int mouseInt = -1;
    private int hoverTarget = -1;
    private int hoverRow = -1;
    private int hoverColumn = -1;
    private com.android.a.a.ae mSelectionBounds = new com.android.a.a.ae(0, 0, 0, 0);
    private Paint mGridPaint = new Paint();
    private Rect frozenLeftRect = new Rect();
    private Rect frozenTopLeftRect = new Rect();
    private Rect bottomEdgeRect = new Rect();
    private Rect bottomLeftBounds = new Rect();
    private Rect mTempRect5 = new Rect();
    private Rect leftPaneClip = new Rect();
    private Rect bottomLeftRect = new Rect();
    private Rect bottomRightRect = new Rect();
    private com.android.a.a.ac tmpPointA = new com.android.a.a.ac();
    private com.android.a.a.ac tmpPointB = new com.android.a.a.ac();
    private com.android.a.a.j tmpDimension = new com.android.a.a.j();
    private com.android.a.a.ae tmpBounds = new com.android.a.a.ae();
    private int bottomHandleX = -1;
    private int bottomHandleY = -1;
    private int columnPointerX = -1;
    private int columnHeaderCenter = -1;
    private int dashSheetID = -1;
    private boolean evaluatedVertical = false;
    private boolean usedVerticalScroll = false;

    /**
     * 将要显示的滚动条信息，对外发布。
     */
    private IYozoApplication.AppScrollInterface mScrollInterface = SystemConfig.DESK ? new IYozoApplication.AppScrollInterface() {

        private int rangeX;
        private int extentX;
        private int rangeY;
        private int extentY;

        @Override
        public int getScrollOffset(boolean horizontal) {
            int offset = horizontal ? getCurrStartX() : getCurrStartY();
            // 滚动到范围末端，或范围已超出默认大小而又离开末端时，需要重新发布滚动参数
            boolean changed;
            // Republish when the view has reached the end of the range, or when the range has
            // grown past the default and the view has moved back more than one extent from its
            // end. Both stay false until getThumbExtent and getScrollRange have stored a positive
            // extent and range.
            if (horizontal) {
                changed = extentX > 0 && rangeX > 0
                        && (offset + extentX >= rangeX
                        || rangeX > computeScrollRange(extentX) && offset + extentX < rangeX - extentX);
            } else {
                changed = extentY > 0 && rangeY > 0
                        && (offset + extentY >= rangeY
                        || rangeY > computeScrollRange(extentY) && offset + extentY < rangeY - extentY);
            }
            if (changed) {
                // Removing before posting merges repeated calls into a single pending republish.
                removeCallbacks(mScrollXTask);
                post(mScrollXTask);
            }
            return offset;
        }

        @Override
        public int getScrollRange(boolean horizontal) {
            // The offset is read before the extent is refreshed, so the republish check inside it
            // uses the extent from the previous call.
            int offset = getScrollOffset(horizontal);
            int extent = getThumbExtent(horizontal);
            int range = computeScrollRange(extent);
            if (offset + extent >= range) {
                // Rounds the range up to the next whole multiple of the extent above the current
                // end, so there is always room to scroll further. For example, extent 800 and
                // offset 1700 give (2500 / 800 + 1) * 800 = 3200.
                range = (offset + extent) / extent + 1;
                range *= extent;
            }

            if (horizontal) {
                this.rangeX = range;
            } else {
                this.rangeY = range;
            }
            return range;
        }

        @Override
        public int getThumbExtent(boolean horizontal) {
            int extent;
            if (horizontal) {
                extent = getWidth() - rowHeader2.c();
                this.extentX = extent;
            } else {
                extent = getHeight() - colHeader.c();
                this.extentY = extent;
            }

            return extent;
        }

        @Override
        public void scrollTo(int x, int y) {
            // The callback supplies absolute positions, but scrolling works in deltas from the
            // current start.
            x -= getCurrStartX();
            y -= getCurrStartY();

            scrollByDelta(x, y);
        }

        @Override
        public void setCallback(IYozoApplication.AppScrollCallback cb) {
            // A null callback throws NullPointerException here. A valid one is told at once that
            // both axes have changed.
            Objects.requireNonNull(cb, "不提供这个参数我很难办的。");
            mScrollCallback = cb;
            mScrollCallback.onAppScrollParamChanged(this, true, true);
        }
    } : null;

    private Runnable editorRefresher = new Runnable() {
        @Override
        public void run() {
            notifyScrollOffsetChanged();
        }
    };

    private Runnable mScrollXTask = new Runnable() {
        @Override
        public void run() {
            notifyScrollParamChanged();
        }
    };

    private Lock mLock = new ReentrantLock();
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
    private CellAttribute activeSheet;
    private int containerType;
    private ObjectLayout sheetModel;
    private float[] cachedSizes;
    private HeaderCorner cellEditorState;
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
    private SelectionGesture listView;

    public SheetView(Context context, Workbook bookModel, int viewId, int containerType) {
        super(context);
        drawMargin = context.getResources().getDimensionPixelSize(R.dimen.ss_drag_distance);
        leftHandle = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_left);
        leftDrawable = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_right);
        mArrowUp = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_up);
        background = getResources().getDrawable(R.drawable.yozo_office_ss_icon_arrow_down);

        // Each arrow's bounds are fixed at its intrinsic size with its origin at 0,0, so its
        // drawing position has to come from the canvas.
        leftHandle.setBounds(0, 0, leftHandle.getIntrinsicWidth(), leftHandle.getIntrinsicHeight());
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        mArrowUp.setBounds(0, 0, mArrowUp.getIntrinsicWidth(), mArrowUp.getIntrinsicHeight());
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());

        backgroundDrawable = getResources().getDrawable(android.R.color.white);

        mCacheCallback = new RefreshCallback();
        // A crash on the drawing thread quits that worker and starts a new one. The new worker
        // uses this same handler, so it is also replaced if it fails, and a full refresh is then
        // posted.
        Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                worker.quitAndWait();
                worker = new ThreadWorker(mCacheCallback, 5, "drawTableCacheThread", this);

                post(refreshTask);
            }
        };
        this.worker = new ThreadWorker(mCacheCallback, 5, "drawTableCacheThread", exceptionHandler);
        this.mMessageHandler = new MessageHandler();
        this.anchorOffsets = new int[36];

        this.workbook = bookModel;
        int oldViewId = bookModel.getActiveViewID();
        ViewSettings viewSettings = ((WorkBook) bookModel).addBookViewModel(viewId);
        // For a non-zero container type in app type 0, the book's active view is set back to the
        // one it had before this view's settings were added.
        if (containerType != 0 && MainApp.getInstance().getAppType() == 0) {
            bookModel.setActiveViewID(oldViewId);
        }
        int sheetId = viewSettings.getActiveSheetID();
        this.activeSheetIndex = sheetId;
        this.activeSheet = bookModel.getSheet(sheetId < 465537 ? viewSettings.getSheetID() : sheetId);
        // Falls back to the sheet at index 1 when the lookup finds nothing.
        if (this.activeSheet == null) {
            this.activeSheet = bookModel.getSheetFromIndex(1);
        }

        this.containerType = containerType;
        // Type 1 hides only the sheet tabs. Type 2 also hides both scroll bars and the headers of
        // this view's layout.
        if (containerType == 1) {
            viewSettings.setSheetTabFlag(false);
        } else if (containerType == 2) {
            viewSettings.setSheetTabFlag(false);
            viewSettings.setHorizontalBarFlag(false);
            viewSettings.setVerticalBarFlag(false);
            sheetModel = ((WorkSheet) activeSheet).getViewLayout(viewId);
            sheetModel.setHeadersVisible(false);
        }

        cachedSizes = new float[16384];
        resetCaches(true, 1, 1);
        this.cellEditorState = new HeaderCorner(this);
        this.rowHeader2 = new RowHeaderBean(this);
        this.colHeader = new ColumnHeader(this);
        this.cellCursor = new CellSelector(this);
        this.selectRange = new SelectionManager(this);
        this.scrollController = new SheetTouchHandler(this);
        // The auditing listener only exists when the sheet has an audit model.
        // notifyAuditingSelection returns early without it.
        if (((WorkSheet) activeSheet).getAuditModel() != null) {
            bookModel.addAuditingListener(this.auditingListener =
                    new FormulaTracer(this));
        }
        this.chartHost = new SheetLayout(this);

        (this.tabBar = new SheetTabBar(this)).getSheetsModel().addListener(this);
        addNamedView(tabBar, "SheetTab");
        getSsMainControl().attachSheetView(this);
        getSsMainControl().refreshControls();

        this.chartLayer = new SheetEventHandler(this);
        this.hSplitDivider = new SplitBar(this, 0);
        this.vSplitDivider = new SplitBar(this, 1);
        setMediator(new SheetMediator(activeSheet.getDrawingLayer()));
        bookModel.addTableModelListener(this);
        bindViewSettings(viewSettings);
        showRegionView();
        initInteraction();
        setBackgroundResource(R.drawable.yozo_ui_ss_bkg_selector);
        onWindowFocus(AppSettings.getFocusState());

        CellGrid.attach(this);
        setOnKeyListener(this);
        setOnTouchListener(this);
        setOnFocusChangeListener(this);
        this.gestureDetector = new GestureDetector(scrollController);
        // Long presses are turned off, so the gesture detector never reports them to the touch
        // handler.
        gestureDetector.setIsLongpressEnabled(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // listView stays null unless the book provides function 10.
        if (bookModel.getFunction(10) != null) {
            listView = new SelectionGesture(this);
        }
    }

    /**
     * Throws IllegalArgumentException when the style cannot be read or has no bitmap. Hot spots
     * default to 0.
     */
    private PointerIcon createPointerIcon(int resId) {
        int bitmapRes;
        float hotSpotX;
        float hotSpotY;
        try {
            TypedArray array = getResources().obtainTypedArray(resId);
            bitmapRes = array.getResourceId(R.styleable.pointer_icon_bitmap, 0);
            hotSpotX = array.getDimension(R.styleable.pointer_icon_hotSpotX, 0);
            hotSpotY = array.getDimension(R.styleable.pointer_icon_hotSpotY, 0);

            array.recycle();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Exception parsing pointer icon resource.", ex);
        }
        if (bitmapRes == 0) {
            throw new IllegalArgumentException("<pointer-icon> is missing bitmap attribute.");
        }
        return PointerIcon.create(drawableToBitmap(bitmapRes), hotSpotX, hotSpotY);
    }

    /**
     * Uses the drawable's intrinsic size. A drawable without one, such as a plain color, makes
     * Bitmap.createBitmap throw.
     */
    private Bitmap drawableToBitmap(int res) {
        Drawable drawable = getResources().getDrawable(res);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // type 为 1 时按全部选区通知公式审核，为 2 时按第一个选区，其它情况清除当前追踪
    private void notifyAuditingSelection(int type) {
        if (auditingListener == null) {
            return;
        }
        Vector<CellRange> selectVector = getSelectVector();
        if (type == 1) {
            for (int i = 0, length = selectVector.size(); i < length; i++) {
                CellRange cr = selectVector.elementAt(i);
                int startRow = cr.getStartRow();
                int endRow = cr.getEndRow();
                int startColumn = cr.getStartColumn();
                int endColumn = cr.getEndColumn();
                auditingListener.removeTracesInRange(startRow,
                        startColumn, endRow, endColumn);
            }
        } else if (type == 2) {
            CellRange cr = selectVector.elementAt(0);
            int startRow = cr.getStartRow();
            int endRow = cr.getEndRow();
            int startColumn = cr.getStartColumn();
            int endColumn = cr.getEndColumn();
            auditingListener.removeTracesInRange(startRow,
                    startColumn, endRow, endColumn);
        } else {
            auditingListener.removeCurrentTrace();
        }
    }

    /**
     * Only frozen values 0 to 3 give a width; any other value gives 0. When the vertical bar flag
     * is set, the bar's width is taken off.
     */
    private int getContentWidth(int frozen) {
        switch (frozen) {
            case 0:
            case 1:
            case 2:
            case 3:
                boolean scrollOff = workbook.getVerticalBarFlag(activeSheetIndex);
                if (scrollOff) {
                    return getWidth() - SheetSizes.verticalBarWidth;
                } else {
                    return getWidth();
                }
        }
        return 0;
    }

    /**
     * Only frozen values 0 to 3 give a height; any other value gives 0. The horizontal bar and the
     * tab bar share one bottom strip, so its height is taken off once when either is shown.
     */
    private int getContentHeight(int frozen) {
        switch (frozen) {
            case 0:
            case 1:
            case 2:
            case 3:
                boolean horizontalBarVisible = workbook.getHorizontalBarFlag(activeSheetIndex);
                boolean tabBarVisible = workbook.getSheetTabFlag(activeSheetIndex);
                if (horizontalBarVisible || tabBarVisible) {
                    return getHeight() - SheetSizes.bottomBarHeight;
                } else {
                    return getHeight();
                }
        }
        return 0;
    }

    /**
     * what 1 opens the hyperlink menu and what 2 scrolls to a cell. Both require obj to be an
     * Integer, and any other code throws.
     */
    private class MessageHandler extends Handler {

        MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    int flag = ((Integer) msg.obj).intValue();
                    showHyperlinkMenu(flag, msg.arg1, msg.arg2);
                    break;
                }
                case 2: {
                    int flag = ((Integer) msg.obj).intValue();
                    scrollToCell(flag, msg.arg1, msg.arg2);
                    break;
                }
                default: {
                    throw new RuntimeException("Unknown message " + msg);
                }
            }
        }
    }

    class RefreshCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Returning false for any other code lets the Handler's own handleMessage see the
            // message.
            if (msg.what != 12345) {
                return false;
            }
            // This uses the same monitor as fullRefreshTask. The x/y accumulators are turned into
            // pending row and scroll values and cleared in one step, so none are lost or applied
            // twice.
            synchronized (SheetView.this) {
                dataChanged = true;
                pendingRow = scrollController.getIndex(x);
                pendingScrollY = scrollController.getCount(y);
                scrollController.setRange(pendingRow, pendingScrollY);
                x = 0;
                y = 0;
            }

            boolean flag = false;
            // A message without an object gets a partial redraw. refreshTask sends TRUE for a full
            // one.
            if (msg.obj != null) {
                flag = (Boolean) msg.obj;
            }
            // The redraw runs outside the monitor, so other synchronized sections are not held for
            // its whole duration.
            redrawAsync(flag);
            synchronized (SheetView.this) {
                pendingRow = 0;
                pendingScrollY = 0;
                resetScrollState();
            }
            // Set again after the redraw because it runs outside the lock.
            dataChanged = true;
            postInvalidate();
            return true;
        }
    }

}
